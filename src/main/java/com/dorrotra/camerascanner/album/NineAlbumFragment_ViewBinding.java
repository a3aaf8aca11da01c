/*
 * Binds NineAlbumFragment's recyclerView to the album_gallery view of the inflated layout and
 * clears it on unbind; the lookup fails when the layout lacks that ID, and unbinding twice throws.
 */
package com.dorrotra.camerascanner.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineAlbumFragment_ViewBinding implements Unbinder {
    private NineAlbumFragment target;

    public NineAlbumFragment_ViewBinding(NineAlbumFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.album_gallery, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NineAlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
