/*
 * Hosts the album picker's photo grid and acts as the presenter's view. Each onResume asks the
 * presenter for albums; showAlbums builds every album's photos, shows the first album and gives
 * the folder names to the hosting select activity, which later switches folder by index through
 * selectAlbum. Pick changes redraw the whole grid, and a finished save either reports failure or,
 * when opened from the main screen, opens the first saved doc before closing.
 */
package com.dorrotra.camerascanner.album;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.system.AppIntent;
import com.dorrotra.camerascanner.ui.NineAlbumSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class NineAlbumFragment extends BaseFragment implements AlbumContract.AlbumView {

    @BindView(R.id.album_gallery)
    RecyclerView recyclerView;
    NineAlbumAdapter adapter;
    AlbumContract.Presenter presenter;
    List<Album> albums;
    private Unbinder unbinder;
    private boolean fromMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Read from the orgin_from_main argument; false when the fragment has no arguments.
        fromMain = getArguments() != null && getArguments().getBoolean("orgin_from_main");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setupGallery();
    }

    private void setupGallery() {
        if (this.recyclerView == null) {
            Logger.error(this.tag, "initGallery: recyclerView is null.Ignore it.");
            return;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter takes the presenter set through setPresenter, so the presenter must exist
        // before the view is built; the grid starts empty.
        this.adapter = new NineAlbumAdapter(presenter, null);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void showAlbum(Album album) {
        if (this.recyclerView == null) {
            Logger.error(this.tag, "showGalerry: recyclerView is null.Ignore it.");
            return;
        }

        if (this.adapter == null) {
            Logger.error(this.tag, "showGalerry: adapter is null.Ignore it.");
            return;
        }

        this.adapter.setData(album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so images added meanwhile appear; the presenter puts earlier
        // picks back into the fresh lists.
        loadAlbums();
    }

    public void loadAlbums() {
        presenter.loadAlbums(getContext(), this);
    }

    @Override
    public void refreshGallery() {
        // A full refresh rebinds every cell, redrawing each indicator and the pick numbers that
        // deselectPhoto shifted.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumSaved(ArrayList<Doc> albumSaved) {
        Logger.debug(tag, "Album is saved:" + (albumSaved == null || albumSaved.size() < 1));
        // A null or empty list is how the presenter signals a failed save; hiding the progress
        // assumes the host is a NineAlbumSelectActivity.
        if (albumSaved == null || albumSaved.size() < 1) {
            ToastUtils.show(getActivity(), R.string.save_fail);
            ((NineAlbumSelectActivity) getActivity()).hideProgress();
        } else {
            if (fromMain) {
                AppIntent appIntent = new AppIntent(getActivity(), NineDocChildrenActivity.class);
                // Only the first saved doc is passed on.
                appIntent.putExtra("doc", albumSaved.get(0));
                startActivity(appIntent);
            }
            closeActivity();
        }
    }

    public void selectAlbum(int index) {
        // index follows the order of the names given to setFolderTitles; albums is null until the
        // first load arrives.
        showAlbum(this.albums.get(index));
    }

    @Override
    public void showAlbums(List<Album> albums) {
        this.albums = albums;
        List<String> items = new ArrayList<>();
        for (Album album : this.albums) {
            // Each album's Photo list is built here from its file names, replacing any from an
            // earlier load.
            album.loadPhotos();
            items.add(album.name);
        }

        if (this.albums.size() > 0) {
            showAlbum(this.albums.get(0));

            FragmentActivity activity = getActivity();
            if (activity instanceof NineAlbumSelectActivity) {
                NineAlbumSelectActivity selectActivity = (NineAlbumSelectActivity) activity;
                // Folder names reach the activity only when at least one album exists and the host
                // is the select activity.
                selectActivity.setFolderTitles(items.toArray(new String[0]));
            }
        } else {
            showAlbum(null);
        }
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching the presenter makes any load still in flight be dropped rather than reach
        // views that unbind has cleared.
        unbinder.unbind();
        presenter.detach();
    }
}
