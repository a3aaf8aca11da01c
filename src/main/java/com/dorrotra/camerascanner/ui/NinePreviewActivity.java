/*
 * Shows a batch of scanned pages as a swipeable pager kept in step with a horizontal thumbnail
 * strip. From here the user can rename the batch, open the editor on the current page, run text
 * recognition on it or delete it, and then save. One list of wrappers backs both adapters, and
 * currentPage plus each wrapper's selected flag are updated together through switchPage. Edits
 * come back from the editor as a temp path on the page's Doc, and deleted docs collect in
 * deletedDocs. saveAndExit commits both to files and the database, sets the result and finishes.
 */
package com.dorrotra.camerascanner.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.OCR.OcrHelper;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.preview.NinePreviewOptions;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.preview.PreviewCallbacks;
import com.dorrotra.camerascanner.preview.PreviewManager;
import com.dorrotra.camerascanner.ui.adapter.PreviewAdapter;
import com.dorrotra.camerascanner.ui.adapter.PreviewPagerAdapter;
import com.dorrotra.camerascanner.util.DisplayUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.view.AppRecyclerView;
import com.dorrotra.camerascanner.view.InputDialog;
import com.dorrotra.camerascanner.view.LoadingDialog;
import com.dorrotra.camerascanner.view.MainDialog;
import com.dorrotra.camerascanner.view.TopBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * The activity is its own click listener for the three action buttons, and it is passed to the
 * pager adapter as that adapter's callback.
 */
public class NinePreviewActivity extends BaseActivity
    implements View.OnClickListener, PreviewCallbacks.PreviewListener, PreviewPagerAdapter.Callback {

  @BindView(R.id.pre_viewpager)
  ViewPager mViewPager;
  @BindView(R.id.edit_pre)
  View mEdit;
  @BindView(R.id.ocr_pre)
  View mOCR;
  @BindView(R.id.delete_preview)
  View mDeleteView;

  @BindView(R.id.which_page)
  TextView mWhichPage;
  @BindView(R.id.pre_listview)
  AppRecyclerView mListView;
  @BindView(R.id.titlebar)
  TopBar mTopBar;

  @BindView(R.id.ocr_loading)
  View mOcrLoadingView;
  @BindView(R.id.ocr_loading_layout)
  View mOcrLoadingLayout;

  private PreviewPagerAdapter pagerAdapter;
  private PreviewAdapter listAdapter;
  private PreviewManager previewManager;

  /**
   * Holds one wrapper per Doc from the options, in the same order; both adapters read this list,
   * so every removal must be followed by notifications on both.
   */
  private ArrayList<NinePreviewWrapper> wrappers;
  LoadingDialog loadingDialog;
  private NinePreviewOptions options;
  /**
   * Index into wrappers of the page on screen; it is seeded from options.position before
   * initWrappers uses it to preselect a wrapper.
   */
  private int currentPage = 0;
  /**
   * Set only after a valid rename; when it is non-empty, saveAndExit returns it as the new_name
   * extra.
   */
  private String newName;
  AnimatorSet loadingAnimator;
  /**
   * Filled on the first OCR loading as 42 * 3 = 126 pixels; zero means it has not been measured
   * yet.
   */
  int loadingOffset;
  /**
   * Captured together with loadingOffset, so the scan bar travels from -loadingOffset to
   * viewPagerHeight + loadingOffset.
   */
  int viewPagerHeight;

  /**
   * 是否要同步viewpager的滑动
   */
  private boolean syncPager = true;
  /**
   * 文档是否改变过？
   */
  private boolean modified = false;
  /**
   * Created on the first deletion, so it is null while no page has been deleted; saveAndExit and
   * finishWithDeletion hand it to previewManager as it is.
   */
  private ArrayList<Doc> deletedDocs;
  /**
   * 当前看到的缩略图
   */
  private int[] visibleRange = new int[2];
  /**
   * Guards startOcr against starting twice; cancelOcr and the loading dialog's dismissal clear it.
   */
  private boolean ocrRunning = false;
  /**
   * Keeps the scan animation looping: onAnimationEnd restarts the set only while this is true.
   */
  private boolean ocrLoading;
  private OcrHelper ocrHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    ButterKnife.bind(this);
    // Must come before initWrappers, because it sets options and currentPage, which initWrappers
    // uses to build and preselect the list.
    readIntentOptions();
    previewManager = new PreviewManager(this);
    messageHandler = new MessageHandler(this);
    initWrappers();
    bindListeners();
    // Reads wrappers.get(0), so the options must carry at least one doc.
    setupTopBar();
    setTitleFontSize(20);

    pagerAdapter = new PreviewPagerAdapter(this, wrappers, this);
    mViewPager.setAdapter(pagerAdapter);
    // Keeps up to three pages on either side of the current one alive instead of recreating them.
    mViewPager.setOffscreenPageLimit(3);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {

      }

      @Override public void onPageSelected(final int position) {
        Logger.debug(NinePreviewActivity.this.tag, "onPageSelected position:" + position);
        // syncPager is false only after onThumbnailSelected or deletePage has already updated the
        // selection; this branch consumes the flag and resets it, so later swipes sync again.
        if (syncPager) {
          switchPage(currentPage, position);
        } else {
          syncPager = true;
        }
        // Assigned after switchPage so that the old value still names the page to deselect.
        currentPage = position;
        updatePageIndicator();
        scrollListToCurrent();

        messageHandler.postDelayed(new Runnable() {
          @Override public void run() {
          }
        }, 30);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    initThumbnailList();
    updatePageIndicator();
    // Runs after initThumbnailList has created listAdapter, because a page change reaches
    // switchPage, which notifies that adapter.
    mViewPager.setCurrentItem(currentPage);
  }

  private void scrollListToCurrent() {
    // scroll the thumbnail list when the current page is outside the visible range
    if (visibleRange[0] == 0 && visibleRange[1] == 0) {
      // 0..0 is also the array's initial value before any scroll-state change fills it, so it is
      // treated as unknown and the strip scrolls anyway.
      mListView.smoothScrollToPosition(currentPage);
    }
    // For example, with range 2..5, currentPage 7 scrolls the strip and currentPage 4 does not.
    if (currentPage < visibleRange[0] || currentPage > visibleRange[1]) {
      mListView.smoothScrollToPosition(currentPage);
    }
  }

  private void setupTopBar() {
    mTopBar.setTitle(wrappers.get(0).doc.folderName);
    TextView titleView = mTopBar.getTitleView();
    titleView.setEnabled(true);
    final Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_write);
    // setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
    // size first.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    titleView.setCompoundDrawables(null, null, drawable, null);

    titleView.setOnClickListener(this::onTitleClick);

    mTopBar.setBackButton(R.drawable.abc_ic_back, this::onBackClick);
    mTopBar.addAction(R.drawable.selector_ic_ok, this::onSureClick);
  }

  private void onTitleClick(View v) {
    Logger.debug(tag, "click title,change title");
    Analytics.getInstance().logEvent("editor_name_click");
    showRenameDialog();
  }

  /**
   * Follows the same rule as the back key in onKeyDown: unsaved edits or deletions bring up the
   * quit prompt, otherwise the screen just finishes.
   */
  private void onBackClick(View v) {
    Analytics.getInstance().logEvent("editor_page_back");
    if (modified) {
      showQuitDialog();
    } else {
      finish();
    }
  }

  private void onSureClick(View v) {
    Analytics.getInstance().logEvent("editor_page_sure");
    saveAndExit();
  }

  /**
   * Choosing cancel finishes without saving, so pending temp edits and deletions are not
   * committed; a rename has already been written by then.
   */
  private void showQuitDialog() {
    final MainDialog dialog = new MainDialog(this);
    dialog.setMessage(R.string.confirm_quit);
    dialog.setPositiveText(R.string.save);
    dialog.setNegativeText(R.string.cancel);
    dialog.setCallback(new MainDialog.DialogCallback() {
      @Override public void onCancel() {
        dialog.dismiss();
        finish();
      }

      @Override public void onConfirm(String result) {
        saveAndExit();
      }
    });
    dialog.show();
  }

  /**
   * 输入新名字的dialog
   */
  private void showRenameDialog() {
    final InputDialog dialog = new InputDialog(this);
    // Keeps a stray touch outside the dialog from discarding the typed name.
    dialog.setDismissOnOutsideTouch(false);
    dialog.setInputText(wrappers == null ? "" : wrappers.get(0).doc.folderName);
    dialog.setPositiveText(R.string.save);
    dialog.setCallback(new MainDialog.DialogCallback() {
      @Override public void onCancel() {
        dialog.dismiss();
      }

      @Override public void onConfirm(String text) {
        // Returning without dismissing leaves the dialog open so the user can try again.
        if (TextUtils.isEmpty(text)) {
          ToastUtils.show(NinePreviewActivity.this, R.string.doc_name_empty);
          return;
        }
        Logger.debug(tag, "change folder name:" + text);
        //check the eligibility of folder name
        if (!FileUtils.isValidFileName(text)) {
          //not available name
          ToastUtils.show(NinePreviewActivity.this, R.string.not_available_filename);
          return;
        }
        Analytics.getInstance().logEvent("editor_name_sure");
        newName = text;

        // All pages share the folder name, so every non-null doc is renamed and written to the
        // database right away rather than in saveAndExit.
        ArrayList<Doc> docs = new ArrayList<>();
        for (NinePreviewWrapper wrapper : wrappers) {
          if (wrapper.doc != null) {
            wrapper.doc.folderName = text;
            docs.add(wrapper.doc);
          }
        }
        // Failures are only logged; the title and the result below are updated either way.
        try {
          //direct save to db
          MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
        } catch (DaoException e) {
          Logger.error(tag, "db do not contains this data", e);
        } catch (Exception e) {
          Logger.error(tag, e);
        }
        mTopBar.setTitle(text);
        dialog.dismiss();
        // Setting the result now means the caller still gets the new name if the user later leaves
        // without saving.
        Intent data = new Intent();
        data.putExtra("new_name", newName);
        setResult(RESULT_OK, data);
      }
    });

    dialog.setOnDismissListener(di -> this.onRenameDismiss(dialog, di));
    dialog.show();
  }

  private void onRenameDismiss(InputDialog dialog, DialogInterface di) {
    Logger.debug(tag, "showing:" + dialog.isShowing());
    Logger.debug(tag, "onDismiss");
    // Posts message 1, which hides the keyboard 50 ms later; messageHandler is null once onDestroy
    // has run.
    if (messageHandler != null) {
      messageHandler.sendEmptyMessageDelayed(1, 50);
    }
  }

  /**
   * update the thumbnail selector according to current showing page
   *
   * @param oldPage previous page
   * @param newPage current page
   */
  private void switchPage(int oldPage, int newPage) {
    // Marks newPage before unmarking oldPage. The bound check lets an oldPage that lies past the
    // end after a deletion be skipped; for example, oldPage 3 when only 3 wrappers remain.
    Logger.debug(tag, "oldPage:" + oldPage);
    wrappers.get(newPage).selected = true;
    listAdapter.notifyItemChanged(newPage);
    if (oldPage != newPage && oldPage < wrappers.size()) {
      wrappers.get(oldPage).selected = false;
      listAdapter.notifyItemChanged(oldPage);
    }
  }

  /**
   * Exactly one wrapper, the one at currentPage, starts selected; if currentPage is out of range,
   * none does.
   */
  private void initWrappers() {
    wrappers = new ArrayList<>();
    List<Doc> docs = options.docs;
    for (int i = 0; i < docs.size(); i++) {
      NinePreviewWrapper wrapper = new NinePreviewWrapper();
      wrapper.doc = docs.get(i);
      if (i == currentPage) {
        wrapper.selected = true;
      } else {
        wrapper.selected = false;
      }
      wrappers.add(wrapper);
    }
  }

  private void initThumbnailList() {
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mListView.setLayoutManager(manager);
    mListView.setHorizontalDivider(DisplayUtils.dpToPx(7f));
    // Thumbnail clicks come back through onThumbnailSelected.
    listAdapter = new PreviewAdapter(this, wrappers, this::onThumbnailSelected);
    mListView.setAdapter(listAdapter);
  }

  /**
   * update current viewpager's page to show clicked
   *
   * @param wrapper which thumbnail was selected
   */
  private void onThumbnailSelected(NinePreviewWrapper wrapper) {
    wrapper.selected = true;
    // indexOf finds the clicked wrapper in the shared list, so the pager and the strip agree on
    // its index.
    int newPos = wrappers.indexOf(wrapper);
    switchPage(currentPage, newPos);
    // Cleared so the onPageSelected triggered by setCurrentItem does not repeat the selection
    // switch; the page already shown triggers none.
    if (newPos != currentPage) {
      syncPager = false;
    }
    currentPage = newPos;
    // Moves the pager last, after the selection and currentPage are already updated.
    mViewPager.setCurrentItem(currentPage);
  }

  private void bindListeners() {
    mEdit.setOnClickListener(this);
    mOCR.setOnClickListener(this);
    mDeleteView.setOnClickListener(this);
    // Only scroll-state changes record visibleRange, using the first and last visible adapter
    // positions that scrollListToCurrent compares against.
    mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
          LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
          visibleRange[0] = layoutManager.findFirstVisibleItemPosition();
          visibleRange[1] = layoutManager.findLastVisibleItemPosition();
        }
      }
    });
  }

  private void updatePageIndicator() {
    // The display is one-based: currentPage 0 of 5 pages shows "1/5".
    String pageText = (currentPage + 1) + "/" + wrappers.size();
    mWhichPage.setText(pageText);
  }

  private void readIntentOptions() {
    // If the extra is missing, options stays null and currentPage stays 0.
    options = getIntent().getParcelableExtra("TO_PREVIEW_OPTIONS");
    if (options != null) {
      currentPage = options.position;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Request code 101 matches the one used by openEditor.
      case 101:
        Logger.debug(tag, "edit BACK");
        if (resultCode == RESULT_OK && data != null) {
          String tempPath = data.getStringExtra("temp_path");
          if (!TextUtils.isEmpty(tempPath)) {
            // Only the temp path is stored here; cropPath is swapped in saveAndExit, so quitting
            // without saving keeps the old crop.
            modified = true;
            wrappers.get(currentPage).doc.tempPath = tempPath;
            // The pager is rebuilt as a whole, while the strip refreshes only the edited
            // thumbnail.
            pagerAdapter.notifyDataSetChanged();
            listAdapter.notifyItemChanged(currentPage);
          }
        }
        break;
      default:
        break;
    }
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // Cleared first because this runs each time the menu is prepared.
    menu.clear();
    menu.add(Menu.FIRST, R.id.menu_save, 1, getString(R.string.save))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_save:
        saveAndExit();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void saveAndExit() {
    // Deletions are handed over first, before the remaining docs are written.
    previewManager.removeDocs(deletedDocs, options);
    ArrayList<Doc> docs = new ArrayList<>();
    for (NinePreviewWrapper wrapper : wrappers) {
      docs.add(wrapper.doc);
    }
    // For each edited page, the old crop (the app's own file) is passed to deleteFile and the temp
    // file becomes doc.cropPath; the original stays. tempPath is reset to "", so a second pass
    // changes nothing.
    for (Doc doc1 : docs) {
      if (!TextUtils.isEmpty(doc1.tempPath)) {
        FileUtils.deleteFile(doc1.cropPath);
        doc1.cropPath = doc1.tempPath;
        doc1.tempPath = "";
        Logger.debug(tag, doc1.toString());
      }
    }
    // With showRating set, every doc is inserted and the first one opens the doc children screen.
    // Otherwise origin 0 inserts new rows and any other origin updates existing ones. docs is
    // non-empty here because deleting the last page goes through finishWithDeletion instead.
    if (options.showRating) {
      MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(docs);
      //直接保存好图文，进入图文界面
      Intent intent = new Intent(this, NineDocChildrenActivity.class);
      intent.putExtra("doc", docs.get(0));
      intent.putExtra("show_rating", options.showRating);
      startActivity(intent);
    } else {
      if (options.origin == 0) {
        MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(docs);
      } else {
        MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
      }
    }
    // The new name is returned only if a rename happened in this session.
    if (!TextUtils.isEmpty(newName)) {
      Intent data = new Intent();
      data.putExtra("new_name", newName);
      setResult(RESULT_OK, data);
    } else {
      setResult(RESULT_OK);
    }
    finish();
  }

  @Override public void onBackPressed() {
    // Only origin 2 stops the default back handling and shows a confirmation dialog instead;
    // origins 0 and 1 just log.
    switch (options.origin) {
      case 0:
        Logger.debug(tag, "ORIGIN_CAMERA_BATCH");
        break;
      case 1:
        Logger.debug(tag, "docs");
        break;
      case 2:
        Logger.debug(tag, "album");
        showConfirmDialog(this, NinePreviewActivity::onConfirmClick, "test");
        return;
      default:
        break;
    }
    super.onBackPressed();
  }

  /**
   * Both buttons share clickListener, which tells them apart by the which argument it receives; a
   * cancel by back key or outside touch calls neither.
   */
  public void showConfirmDialog(Context context, DialogInterface.OnClickListener clickListener,
      final CharSequence msg) {
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

    dialog.setMessage(msg);
    dialog.setCancelable(true);
    dialog.setPositiveButton(R.string.delete, clickListener);
    dialog.setNegativeButton(R.string.cancel, clickListener);
    dialog.create().show();
  }

  private static void onConfirmClick(DialogInterface dialog, int type) {
  }

  @Override public void onClick(View v) {
    // Each action works on the page at currentPage.
    switch (v.getId()) {
      case R.id.ocr_pre:
        startOcr(wrappers.get(currentPage));
        break;
      case R.id.edit_pre:
        openEditor(wrappers.get(currentPage));
        break;
      case R.id.delete_preview:
        confirmDeletePage();
        break;
      default:
        break;
    }
  }

  private void startOcr(NinePreviewWrapper wrapper) {
    // A second tap while recognition is running is ignored.
    if (ocrRunning) {
      return;
    }
    ocrRunning = true;
    if (ocrHelper == null) {
      // The helper is created once and reused on later runs; its listener is set again on each run
      // to cancelOcr.
      ocrHelper = new OcrHelper(this, OcrHelper.SOURCE_EDITOR);
    }
    ocrHelper.setListener(this::cancelOcr);

    showOcrLoading();
    loadingDialog = new LoadingDialog(this);
    // Any dismissal of the dialog, whether by the user or by cancelOcr, leads to onOcrDismiss,
    // which cancels the helper's requests.
    loadingDialog.setOnDismissListener(this::onOcrDismiss);
    loadingDialog.show();
    ocrHelper.recognize(FileUtils.getImagePath(wrapper.doc));
    Analytics.getInstance().logEvent("editor_ocr_click");
  }

  /**
   * Nulling loadingDialog makes a repeated call, such as the one from onDestroy, skip the
   * dismissal.
   */
  private void cancelOcr() {
    hideOcrLoading();
    ocrRunning = false;
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  /**
   * Runs however the dialog closes, so the running flag and the scan bar are always reset
   * together.
   */
  private void onOcrDismiss(DialogInterface dialog) {
    ocrRunning = false;
    if (ocrHelper != null) {
      ocrHelper.cancelRequests();
    }
    hideOcrLoading();
  }

  public void showOcrLoading() {
    mOcrLoadingView.setVisibility(View.VISIBLE);
    // Both values are captured once, at the first show, and reused on later runs.
    if (loadingOffset == 0) {
      loadingOffset = 42 * 3;
      viewPagerHeight = mViewPager.getHeight();
    }
    startLoadingAnimation();
  }

  /**
   * Each cycle flips the bar to 180 degrees in 1 ms, sweeps it down for 1500 ms, flips it back and
   * sweeps it up for 1500 ms. With an offset of 126 and a height of 1000, the bar goes from -126
   * to 1126 and back in about 3002 ms.
   */
  private void startLoadingAnimation() {
    ocrLoading = true;
    ObjectAnimator viewObjectAnimatorOpenRotation =
        ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 0f, 180f);
    viewObjectAnimatorOpenRotation.setDuration(1);

    ObjectAnimator viewObjectAnimatorOpen =
        ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", -loadingOffset,
            viewPagerHeight + loadingOffset);
    viewObjectAnimatorOpen.setDuration(1500);

    ObjectAnimator viewObjectAnimatorOpenRotation180 =
        ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 180f, 0f);
    viewObjectAnimatorOpenRotation180.setDuration(1);

    ObjectAnimator viewObjectAnimatorClose =
        ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", viewPagerHeight + loadingOffset,
            -loadingOffset);
    viewObjectAnimatorClose.setDuration(1500);

    // A fresh set is built on each show because hideOcrLoading nulls the field, so only one end
    // listener is attached.
    if (loadingAnimator == null) {
      loadingAnimator = new AnimatorSet();
    }
    loadingAnimator.playSequentially(viewObjectAnimatorOpenRotation, viewObjectAnimatorOpen,
        viewObjectAnimatorOpenRotation180, viewObjectAnimatorClose);
    loadingAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      @Override public void onAnimationEnd(Animator animator) {
        if (ocrLoading) {
          // Restarting from the end listener is what makes the sequence loop until hideOcrLoading
          // clears ocrLoading.
          loadingAnimator.start();
        }
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    loadingAnimator.start();
  }

  public void hideOcrLoading() {
    if (loadingAnimator != null) {
      // The flag must be cleared before end(), because end() fires onAnimationEnd, which would
      // otherwise start the set again.
      ocrLoading = false;
      loadingAnimator.end();
      loadingAnimator.cancel();
      loadingAnimator = null;
    }
    // The view is hidden even when no animator exists.
    mOcrLoadingView.setVisibility(View.GONE);
  }

  private void openEditor(NinePreviewWrapper wrapper) {
    // The analytics parameter is 1 for origin 0 and 2 for origin 1; other origins log nothing.
    if (options.origin == 0) {
      Analytics.getInstance()
          .logEvent("editor_edit_click",
              new AnalyticsParam("editor_edit_click", 1));
    } else if (options.origin == 1) {
      Analytics.getInstance()
          .logEvent("editor_edit_click",
              new AnalyticsParam("editor_edit_click", 2));
    }
    Intent intent = new Intent(this, NineEditActivity.class);
    intent.putExtra("preview_wrapper", wrapper);
    // The result returns to onActivityResult under request code 101.
    startActivityForResult(intent, 101);
  }

  private void confirmDeletePage() {
    Analytics.getInstance()
        .logEvent("editor_page_delete", new AnalyticsParam(
            "editor_page_delete",
            options.origin == 0 ? 1 : 2));
    // Evaluated when the dialog is built: true when only one page remains.
    final boolean allDeleted = wrappers.size() == 1;
    final MainDialog dialog = new MainDialog(this);
    dialog.setNegativeText(R.string.cancel);
    dialog.setPositiveText(R.string.delete);
    dialog.setMessage(R.string.comfirm_delete_pre_img);
    dialog.setCallback(new MainDialog.DialogCallback() {
      @Override public void onCancel() {
        dialog.dismiss();
      }

      @Override public void onConfirm(String result) {
        Analytics.getInstance().logEvent("editor_page_deletesure");
        modified = true;
        deletePage(allDeleted);
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * remove thumbnail from the list and update pager to display at {@link #currentPage}
   *
   * @param allDeleted are all pages deleted ?
   */
  private void deletePage(boolean allDeleted) {
    if (deletedDocs == null) {
      deletedDocs = new ArrayList<>();
    }
    // The doc is recorded before its wrapper is removed, so saveAndExit or finishWithDeletion can
    // pass it to previewManager.
    deletedDocs.add(wrappers.get(currentPage).doc);
    int selectedPos = currentPage;
    Logger.debug(tag, "seletePage:" + selectedPos);
    if (allDeleted) {
      //full delete
      finishWithDeletion();
    } else {
      int nextSelectedPos;
      // Example for the last page: with 4 pages and currentPage 3, index 2 becomes selected and
      // index 3 is removed. syncPager is then cleared so the resulting onPageSelected does not
      // switch the selection again.
      if (selectedPos == wrappers.size() - 1) {
        //delete the last one
        nextSelectedPos = currentPage - 1;
        wrappers.get(nextSelectedPos).selected = true;
        listAdapter.notifyItemRemoved(nextSelectedPos + 1);
        listAdapter.notifyItemChanged(nextSelectedPos);

        //update pager
        syncPager = false;
      } else {
        // Example for any other page: with 4 pages, deleting index 1 selects index 2, and after
        // the removal that wrapper sits at index 1, so currentPage names it without changing.
        nextSelectedPos = selectedPos + 1;
        wrappers.get(nextSelectedPos).selected = true;
        listAdapter.notifyItemChanged(nextSelectedPos);
        listAdapter.notifyItemRemoved(selectedPos);
      }

      wrappers.remove(selectedPos);
      pagerAdapter.notifyDataSetChanged();

      //update ui
      updatePageIndicator();
    }
  }

  /**
   * Consumes the back key and applies the same modified check as the top bar's back button.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (modified) {
        showQuitDialog();
      } else {
        finish();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onDestroy() {
    if (messageHandler != null) {
      // Removes any pending keyboard-hide message; nulling the field also stops onRenameDismiss
      // from posting new ones.
      messageHandler.removeCallbacksAndMessages(null);
      messageHandler = null;
    }
    // Stops the scan bar's loop and closes the loading dialog of a recognition still running.
    cancelOcr();
    // Also covers a helper that exists while no recognition is running.
    if (ocrHelper != null) {
      ocrHelper.cancelRequests();
    }
    super.onDestroy();
  }

  /**
   * Used when the only page is deleted: no insert or update happens, and pre_delete_doc tells the
   * caller that every page is gone.
   */
  private void finishWithDeletion() {
    previewManager.removeDocs(deletedDocs, options);
    Intent data = new Intent();
    data.putExtra("pre_delete_doc", true);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override public void onPreviewEvent(PreviewCallbacks.PreviewEvent event) {

  }

  /**
   * Keeps only a weak reference, so pending messages do not hold the activity, and it drops
   * messages once the activity is finishing or destroyed. What 1 means is handled in
   * handleMessage: it hides the keyboard.
   */
  private static class MessageHandler extends Handler {

    private WeakReference<NinePreviewActivity> activityRef;

    private MessageHandler(NinePreviewActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      NinePreviewActivity activity = activityRef.get();
      if (activity == null || activity.isFinishingOrDestroyed()) {
        return;
      }
      switch (msg.what) {
        case 1:
          activity.hideKeyboard();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Created in onCreate and nulled in onDestroy; callers check it for null.
   */
  private MessageHandler messageHandler;
}
