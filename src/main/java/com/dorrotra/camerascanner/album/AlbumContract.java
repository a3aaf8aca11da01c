/*
 * Pairs the album picker's presenter with its view: the view asks for albums and toggles picks,
 * and the presenter answers with albums, redraw requests and saved docs.
 */
package com.dorrotra.camerascanner.album;

import android.content.Context;

import com.dorrotra.camerascanner.base.Callback;
import com.dorrotra.camerascanner.comom.Doc;

import java.util.ArrayList;
import java.util.List;

public interface AlbumContract {
    interface Presenter{
        void detach();

        void loadAlbums(Context context, AlbumContract.AlbumView callback);

        void selectPhoto(Photo photoSelected);

        void deselectPhoto(Photo photo);
    }

    interface AlbumView extends Callback<Presenter> {

        void refreshGallery();

        void onAlbumSaved(ArrayList<Doc> albumSaved);

        void showAlbums(List<Album> albums);
    }
}
