/*
 * Shows the pages of one document folder inside a NineDocsFragment and drives the title bar around
 * it. The fragment reports edit-mode switches and list changes through DocsListener, and both
 * paths end in refreshToolbar. That method builds either the normal bar (PDF preview, share, edit,
 * tap the title to rename) or the edit bar (select all). Renaming writes the new name to every
 * child page in one transaction. The camera and album buttons open other screens with the current
 * folder, and each resume schedules a delayed dialog. A small handler hides the keyboard shortly
 * after the rename dialog closes.
 */
package com.dorrotra.camerascanner.docs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.async.AsyncRunner;
import com.dorrotra.camerascanner.util.DateUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.NotifyDialog;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.ui.NineAlbumSelectActivity;
import com.dorrotra.camerascanner.view.InputDialog;
import com.dorrotra.camerascanner.view.MainDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class NineDocChildrenActivity extends BaseActivity implements NineDocsFragment.DocsListener, NotifyDialog.NotifyListener {

    @BindView(R.id.doc_children_camera)
    ImageView mCameraView;
    @BindView(R.id.doc_children_album)
    ImageView mAlbumView;
    @BindView(R.id.main_bridge)
    View mBridgeView;

    /**
     * Folder read from the doc extra; it stays null without that extra, which is why the title and
     * rename code check it.
     */
    private Doc doc;
    private NineDocsFragment childrenFragment;
    private ChildrenHandler handler;
    /**
     * True only when launched with show_rating set; it selects the rating branch on resume.
     */
    private boolean showRating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_children);
        ButterKnife.bind(this);
        // Must run before the title is set and the fragment is built, since both read doc.
        readIntent();

        addTitleButton(R.drawable.abc_ic_back, this::onBackClicked);// setup back button
        setTitle(doc == null ? "" : doc.getFolderName());// setup title

        handler = new ChildrenHandler(this);

        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up first and only created and added when none exists.
        childrenFragment = (NineDocsFragment) getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
        if (childrenFragment == null) {
            childrenFragment = new NineDocsFragment();
            Bundle b = new Bundle();
            b.putBoolean("children", true);
            b.putParcelable("doc", doc);
            childrenFragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().add(R.id.doc_children_content, childrenFragment).commit();
        }

        new DocsController(childrenFragment);
        // The listener added here is removed in onDestroy.
        childrenFragment.addListener(this);
        Analytics.getInstance().logEvent("doc_page_show");
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen can schedule another dialog.
        showRatingOrNotify();
    }

    /**
     * Shows the rating dialog after a capture, otherwise the notify dialog, each after a short delay.
     */
    private void showRatingOrNotify() {
        // The rating path needs both the show_rating extra and the pref still false; the pref is
        // set only once NotifyDialog.show returns a dialog, so if none appeared the next resume
        // tries again.
        if (showRating && !Prefs.getInstance().getBoolean("showed_rating_after_capture", false)) {
            AsyncRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task runs a second later, when the activity may already be closing; in
                    // that case no dialog is shown.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (null != NotifyDialog.show(NineDocChildrenActivity.this,
                            NotifyDialog.NotifyType.SHOW_NOTIFY_MORE_THAN_2_TIMES, NineDocChildrenActivity.this)) { // dialog is showing
                        Prefs.getInstance().putBoolean("showed_rating_after_capture", true);
                    }
                }
            }, 1000L);
        } else {
            AsyncRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // An install older than a day with the first-open pref still true (its
                    // default) takes priority over the previewed or shared flags; none of these
                    // prefs are changed here, so the same dialog can be requested on each resume.
                    if (DateUtils.isMoreThanOneDay(Prefs.getInstance().getLong("install_time", 0l))
                            && Prefs.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                        NotifyDialog.show(NineDocChildrenActivity.this, NotifyDialog.NotifyType.INSTALL_TIME_IS_MORE_THAN_24_HOURS, NineDocChildrenActivity.this);
                    } else if (Prefs.getInstance().getBoolean("is_previewd", false) || Prefs.getInstance().getBoolean("is_shared", false)) {
                        NotifyDialog.show(NineDocChildrenActivity.this, NotifyDialog.NotifyType.SHOW_NOTIFY_MORE_THAN_2_TIMES, NineDocChildrenActivity.this);
                    }
                }
            }, 1200L);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            doc = intent.getParcelableExtra("doc");
            showRating = intent.getBooleanExtra("show_rating", false);
        }
    }

    public void updateDocName(String name) {
        // Empty names and a missing folder are ignored; this changes only the in-memory doc and
        // the title, not the database.
        if (TextUtils.isEmpty(name) || doc == null) {
            return;
        }
        doc.setFolderName(name);
        setTitle(name);
    }

    @OnClick(R.id.doc_children_camera)
    void clickCamera() {
        Analytics.getInstance().logEvent("doc_camera_click");
        Intent intent = new Intent(this, NineCameraActivity.class);
        // Both launch methods pass the same extras: the current doc, possibly null, and
        // orgin_from_main set to false.
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        startActivity(intent);
    }

    @OnClick(R.id.doc_children_album)
    void clickAlbum() {
        Analytics.getInstance().logEvent("doc_local_click");
        Intent intent = new Intent(this, NineAlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode; the activity finishes on the next press.
        if (childrenFragment != null && childrenFragment.isEditMode()) {
            childrenFragment.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // childrenFragment is always assigned in onCreate, so it is not null-checked here.
        childrenFragment.removeListener(this);

        if (handler != null) {
            // Drops a pending hide-keyboard message and nulls the handler, so the rename dialog's
            // dismiss listener stops posting to it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // The bridge view is hidden while editing and shown again afterwards.
        mBridgeView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        refreshToolbar();
    }

    @Override
    public void onDataChanged(List<Doc> docs) {
        // Actions are cleared first; an empty list leaves the bar without actions, otherwise
        // refreshToolbar rebuilds them for the current mode.
        clearTitleActions();
        if (docs == null || docs.isEmpty()) { //if no child
            clearTitleActions();
        } else {
            refreshToolbar();
        }
    }

    private void showRenameDialog() {
        final InputDialog inputDialog = new InputDialog(this);
        inputDialog.setDismissOnOutsideTouch(false);
        inputDialog.setInputText(doc == null ? "" : doc.folderName);
        inputDialog.setPositiveText(R.string.save);
        inputDialog.setCallback(new MainDialog.DialogCallback() {
            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }

            @Override
            public void onConfirm(final String text) {
                // Returning without calling dismiss keeps the dialog open so the name can be
                // corrected; the same holds for invalid file names below.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(NineDocChildrenActivity.this, R.string.doc_name_empty);
                    return;
                }
                Logger.debug(tag, "change folder name:" + text);
                if (!FileUtils.isValidFileName(text)) {
                    ToastUtils.show(NineDocChildrenActivity.this, R.string.not_available_filename);
                    return;
                }
                if (doc != null) {
                    doc.setFolderName(text);
                }
                // Every child page gets the new folder name, since each page row stores its own
                // FOLDER_NAME. The loop variable shadows the doc field, which was updated just
                // above.
                List<Doc> docs = childrenFragment.getChildDocs();

                for (Doc doc : docs) {
                    doc.folderName = text;
                }

                // All pages are updated in one transaction; if that fails the error is only logged
                // and the title and dialog still change, so the screen can show a name the
                // database does not hold.
                try {
                    MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
                } catch (DaoException e) {
                    Logger.error(tag, "db do not contains this data", e);
                } catch (Exception e) {
                    Logger.error(tag, e);
                }

                getTitleBar().setTitle(text);
                inputDialog.dismiss();
                Analytics.getInstance().logEvent("doc_name_sure");
            }
        });
        // After the dialog closes, message 1 reaches ChildrenHandler 50 ms later and hides the
        // keyboard.
        inputDialog.setOnDismissListener(dialog -> {
            Logger.debug(tag, "showing:" + inputDialog.isShowing());
            Logger.debug(tag, "onDismiss");
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 50L);
            }
        });
        inputDialog.show();
    }

    private void refreshToolbar() {
        if (childrenFragment == null || !childrenFragment.isEditMode()) {// non edit mode
            showNormalToolbar();
        } else {
            showEditToolbar();
        }
    }

    @SuppressWarnings("deprecation")
    private void showNormalToolbar() {
        // Rebuilt from scratch each time: back button, folder title with a pencil icon that opens
        // rename, then PDF, share and edit actions; the title view is enabled again because the
        // edit bar disables it.
        setupBackButton();
        setTitle(doc == null ? "" : doc.getFolderName());
        setTitleFontSize(20);

        setupTitleClick();

        clearTitleActions();

        addTitleAction(R.drawable.abc_ic_pdf, this::onPdfPreviewClick);
        addTitleAction(R.drawable.abc_ic_share, this::onShareClick);
        addTitleAction(R.drawable.abc_ic_doc_child_edit, this::onEditClick);

        getTitleBar().getTitleView().setEnabled(true);
    }

    private void onPdfPreviewClick(View v) {
        childrenFragment.createPdf();
        Analytics.getInstance().logEvent("doc_pdf_preview");
    }

    private void onShareClick(View v) {
        childrenFragment.sharePdf();
    }

    private void onEditClick(View v) {
        if (childrenFragment != null) {
            Analytics.getInstance().logEvent("doc_edit_click");
            childrenFragment.setEditMode(true);
        }
    }

    private void setupTitleClick() {
        TextView titleView = getTitleBar().getTitleView();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not show.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.abc_ic_write);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, rightDrawable, null);
        titleView.setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(View v) {
        // Renaming is blocked in edit mode, where the edit bar also disables the title view.
        if (childrenFragment.isEditMode()) {// edit mode, do nothing
            return;
        }
        Logger.debug(tag, "click title,change title");
        showRenameDialog();
        Analytics.getInstance().logEvent("doc_name_click");
    }

    private void showEditToolbar() {
        // Disables title clicks and removes the pencil icon that showNormalToolbar added.
        getTitleBar().getTitleView().setEnabled(false);
        setupBackButton();
        setTitle(R.string.doc_edit);

        getTitleBar().getTitleView().setCompoundDrawables(null, null, null, null);
        clearTitleActions();
        addTitleAction(R.drawable.abc_ic_doc_child_editting, this::onMultiSelectClick);
    }

    private void onMultiSelectClick(View v) {
        if (childrenFragment != null) {
            childrenFragment.toggleSelectAll();
        }
    }

    private void setupBackButton() {
        addTitleButton(R.drawable.abc_ic_back, this::onBackButtonClick);
    }

    private void onBackButtonClick(View v) {
        // Follows the same rule as onBackPressed, but each path logs its own analytics event.
        if (childrenFragment != null && childrenFragment.isEditMode()) {
            childrenFragment.setEditMode(false);
            Analytics.getInstance().logEvent("doc_edit_back");
        } else {
            Analytics.getInstance().logEvent("doc_page_back");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 with RESULT_OK: a true pre_delete_doc extra closes this screen.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            boolean isAllDeleted = data.getBooleanExtra("pre_delete_doc", false);
            if (isAllDeleted) {
                finish();// delete doc and finish activity
            }
        }
    }

    @Override
    public void onPromptClosed() {
        // Hides the keyboard 50 ms after a notify prompt closes.
        AsyncRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 50);
    }

    /**
     * Static and holding only a weak reference, so a delayed message cannot keep a destroyed
     * activity alive; message 1 hides the keyboard.
     */
    private static class ChildrenHandler extends Handler {
        private final WeakReference<NineDocChildrenActivity> activityRef;

        private ChildrenHandler(NineDocChildrenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NineDocChildrenActivity activity = activityRef.get();

            // Skips the message once the activity has been collected, is finishing or is
            // destroyed.
            if (activity == null || activity.isFinishingOrDestroyed()) {
                return;
            }

            if (msg.what == 1) {
                activity.hideKeyboard();
            }
        }
    }
}
