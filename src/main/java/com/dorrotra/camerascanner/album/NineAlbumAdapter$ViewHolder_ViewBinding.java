/*
 * Wires a NineAlbumAdapter.ViewHolder to its inflated item layout: the constructor looks up the
 * two pick indicator views and routes taps on the image to the holder's onClick, and unbind undoes
 * both.
 */
package com.dorrotra.camerascanner.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineAlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NineAlbumAdapter.ViewHolder target;

    private View clickView;

    public NineAlbumAdapter$ViewHolder_ViewBinding(final NineAlbumAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        // Required lookups fail at bind time when the layout lacks the ID, naming the field in the
        // message.
        target.unselectView = Utils.findRequiredViewAsType(source, R.id.item_album_photo_unselect, "field 'unselectView'", ImageView.class);
        target.selectText = Utils.findRequiredViewAsType(source, R.id.item_album_photo_select, "field 'selectText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.item_album_photo_image_view, "method 'onClick'");
        clickView = view;
        // The debouncing listener drops a further tap that arrives before the previous one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        NineAlbumAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.unselectView = null;
        target.selectText = null;

        // Removing the listener stops the item view from keeping this holder reachable.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
