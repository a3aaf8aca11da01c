/*
 * Photo picker screen that hosts the album fragment once storage read access is granted, and saves
 * the chosen photos when OK is tapped. onCreate decides whether a target doc comes from the
 * intent. It then sets up the fragment at once, or requests read and write access and waits for
 * onRequestPermissionsResult. The presenter built around the fragment supplies the selected photos
 * and does the saving, receiving the crop checkbox state. The progress dialog shown at save time
 * is dismissed in onStop or through hideProgress.
 */
package com.dorrotra.camerascanner.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.album.AlbumPresenter;
import com.dorrotra.camerascanner.album.NineAlbumFragment;
import com.dorrotra.camerascanner.album.Photo;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.view.ProgressDialog;
import com.dorrotra.camerascanner.view.TopBar;

import java.util.List;

public class NineAlbumSelectActivity extends BaseActivity implements View.OnClickListener, TopBar.SpinnerListener {
    private boolean fromMain;
    private Doc doc;
    private NineAlbumFragment albumFragment;
    /**
     * Created only in setupAlbumFragment, so it stays null until storage access is granted.
     */
    private AlbumPresenter selection;
    private ProgressDialog progressDialog;
    /**
     * Filled by setFolderTitles; spinner positions index into it.
     */
    private String[] folderTitles;
    /**
     * Mirrors the crop checkbox and stays false until the box is toggled.
     */
    private boolean cropEnabled = false;

    @BindView(R.id.album_select_crop)
    CheckBox checkBox;
    @BindView(R.id.titlebar)
    TopBar topBar;
    /**
     * Id returned by topBar.addAction; onClick uses it to tell the OK action apart from the back
     * button.
     */
    private int okMenuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        ButterKnife.bind(this);

        fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        // When opened from the home screen there is no target document, so doc stays null and is
        // saved as null.
        if (!fromMain) {
            doc = getIntent().getParcelableExtra("doc");
        }

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            setupAlbumFragment();
        } else {
            // Request code 1 is matched in onRequestPermissionsResult, which sets up the fragment
            // only after both permissions come back granted.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1);
        }

        topBar.setBackButton(R.drawable.abc_ic_cancel, this);
        okMenuId = topBar.addAction(R.drawable.selector_ic_ok, this);
        topBar.setOnMenuItemClickListener(this);

        Analytics.getInstance().logEvent("photo_page_show");
    }


    @Override
    public void onClick(View v) {
        // Clicks with any other id are ignored.
        if(v.getId() == okMenuId){
            saveSelection();
        } else if (v.getId() == R.id.iv_back) {
            Analytics.getInstance().logEvent("photo_page_close");
            finish();
        }
    }

    @Override
    public void onSpinnerItemSelected(int position) {
        // Relies on setFolderTitles having run first; position indexes folderTitles and also
        // selects the album at that index.
        topBar.setTitle(folderTitles[position]);
        albumFragment.selectAlbum(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any denied permission, read or write, closes the screen. An empty result array (the
            // request was interrupted) grants nothing and closes it too.
            if (grantResults.length == 0) {
                finish();
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this, R.string.permission_deny);
                    finish();
                    return;
                }
            }
            setupAlbumFragment();
        }
    }

    private void setupAlbumFragment() {
        // A fragment restored after a configuration change is reused; only a missing one is
        // created, with the from-main flag as an argument.
        albumFragment = (NineAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.album_content);
        if (albumFragment == null) {
            albumFragment = new NineAlbumFragment();
            Bundle args = new Bundle();
            args.putBoolean("orgin_from_main", fromMain);
            albumFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.album_content, albumFragment).
                    commit();
        }

        // A new presenter is built each time this runs, whether the fragment is new or restored.
        selection = new AlbumPresenter(albumFragment);
    }

    public void setFolderTitles(String[] folderTitles) {
        // Expects at least one title; the first becomes the bar title, matching spinner position
        // 0.
        topBar.setTitle(folderTitles[0]);
        topBar.setSpinner(folderTitles);
        this.folderTitles = folderTitles;
    }

    @OnCheckedChanged(R.id.album_select_crop)
    void cropSelect() {
        cropEnabled = checkBox.isChecked();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any progress dialog once the screen is no longer visible.
        hideProgress();
    }

    private void saveSelection() {
        List<Photo> selectedPhotos = selection.getSelectedPhotos();
        // Null and empty selections both count as nothing picked: the event is logged with count
        // 0, a toast is shown, and no save starts.
        if (null == selectedPhotos || 0 == selectedPhotos.size()) {
            Analytics.getInstance().logEvent("photo_page_sure",
                    new AnalyticsParam("photo_page_sure", 0));
            ToastUtils.show(this, R.string.no_img_selected);
            return;
        }
        Analytics.getInstance().logEvent("photo_page_sure",
                new AnalyticsParam("photo_page_sure", selectedPhotos.size()));
        // The dialog is shown before saveAlbums, which receives the doc (null when opened from
        // main) and the crop flag.
        showProgress();
        selection.saveAlbums(selectedPhotos, doc, cropEnabled);
    }


    private void showProgress() {
        // The dialog is created lazily and reused on later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Public so other code can end the progress; does nothing if no dialog was ever created.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
