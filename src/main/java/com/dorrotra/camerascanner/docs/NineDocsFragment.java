/*
 * Shows a three-column grid that holds either top-level documents or, when the "children" argument
 * is set, the pages of one parent document. Each onResume asks the presenter to load. The result
 * comes back through onDocsLoaded, which refills the docs list shared with the adapter and
 * notifies registered listeners. Long press enters edit mode, which shows a bottom bar with a
 * selected count. Delete first asks for confirmation, then calls the presenter, which answers
 * through onDocsDeleted. The fragment also builds or shares a PDF from the current pages.
 * setPresenter must run before resume, or loading is skipped.
 */
package com.dorrotra.camerascanner.docs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.async.AsyncRunner;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.comom.AdDoc;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.pdf.PdfConfig;
import com.dorrotra.camerascanner.pdf.PdfCreateTask;
import com.dorrotra.camerascanner.pdf.PdfGenerator;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.preview.NinePreviewOptions;
import com.dorrotra.camerascanner.system.AppIntent;
import com.dorrotra.camerascanner.ui.NinePreviewActivity;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.util.UiUtils;
import com.dorrotra.camerascanner.view.DragCallback;
import com.dorrotra.camerascanner.view.MainDialog;
import com.dorrotra.camerascanner.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class NineDocsFragment extends BaseFragment implements DocsAdapter.ItemListener, DocsContract.DocsView {

    /**
     * Observers added with addListener get the freshly loaded list and every edit-mode switch.
     */
    public interface DocsListener{

        void onDataChanged(List<Doc> docs);

        void onEditModeChanged(boolean editMode);

    }

    @BindView(R.id.documents_data)
    RecyclerView mDataView;
    @BindView(R.id.docs_bottombar)
    View mBottomBarView;
    @BindView(R.id.docs_bottombar_count)
    TextView mCountView;
    @BindView(R.id.empty_bg_layout)
    View mEmptyBgView;
    @BindView(R.id.bg_gradient_cover)
    View mBgCover;

    /**
     * Read once from the arguments. It chooses loadChildren or loadDocs, preview or opening the
     * child screen, the analytics event names, and whether getChildDocs returns anything.
     */
    private boolean children;
    private boolean editMode;
    private DocsContract.DocsPresenter mPresenter;
    /**
     * The same list instance is handed to the adapter, so reloads clear and refill it in place
     * rather than replacing it.
     */
    private List<Doc> docs;
    private List<DocsListener> listeners;
    private DocsAdapter adapter;
    private Doc parentDoc;
    private DragCallback dragCallback;
    /**
     * Ensures the ItemTouchHelper is attached once; without it every reload would stack another
     * drag helper on the grid.
     */
    private boolean touchHelperAttached=false;
    private ProgressDialog loadingDialog;
    private boolean pendingStatEvent = false; //分享完成上报
    private DocExporter shareHelper;
    private boolean pdfCreated = false; //生成PDF标记

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_docs, container, false);
        ButterKnife.bind(this, view);
        int gridNum = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridNum);
        mDataView.setLayoutManager(layoutManager);
        mDataView.addItemDecoration(new SpacingItemDecoration());
        loadingDialog = new ProgressDialog(getContext(), true);
        // A successful share only arms the flag, so the event fires on the next onResume after the
        // user comes back; a failed share reports at once and disarms it.
        shareHelper = new DocExporter(getContext(), shareSuc -> {
            pendingStatEvent = true;
            //分享失败立即上报
            if (!shareSuc) {
                pendingStatEvent = false;
                com.renrazo.stats.StatsAgent.getInstance().onEvent("17457_38309", null);
            }
        });
        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            children = bundle.getBoolean("children", false);
            parentDoc = bundle.getParcelable("doc");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in preview or child screens show up when
        // returning.
        loadDocs();
        if (pdfCreated) { //生成完成上报
            pdfCreated = false;
            // pdfCreated is set after the PDF has been opened externally; coming back reports the
            // event 1000 ms later and clears the flag so it fires once.
            AsyncRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.renrazo.stats.StatsAgent.getInstance().onEvent("17457_33226", null);
                }
            }, 1000);
        }
        if (pendingStatEvent) {
            pendingStatEvent = false;
            AsyncRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.renrazo.stats.StatsAgent.getInstance().onEvent("17457_38309", null);
                }
            }, 1000);
        }
    }

    private void loadDocs(){
        // Without a presenter, nothing loads.
        if(mPresenter == null) return;
        if(children) {
            mPresenter.loadChildren(parentDoc);
        }else {
            mPresenter.loadDocs();
        }
    }

    @Override
    public void setPresenter(DocsContract.DocsPresenter presenter) {
        mPresenter = presenter;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean edit) {
        // Setting the same mode is a no-op, so listeners are not notified and the count is not
        // reset.
        if(edit == editMode) return;
        editMode = edit;
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
        // On every mode switch the count display is reset to 0 in black, and the bottom bar shows
        // only while editing.
        mCountView.setText(String.valueOf(0));
        mCountView.setTextColor(getResources().getColor(R.color.textBlack));
        mBottomBarView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if(listeners != null) {
            for (DocsListener listener : listeners) {
                if(listener != null) {
                    listener.onEditModeChanged(editMode);
                }
            }
        }
        updateDragCallback();
    }

    public void toggleSelectAll() {
        if (adapter != null) {
            adapter.toggleSelectAll();
        }
    }

    public void createPdf(){
        // Null or empty data makes no PDF.
        if(docs == null || docs.isEmpty()) return;
        List<String> paths = new ArrayList<>(docs.size());
        for(Doc doc : docs) {
            // AdDoc entries are skipped, so only real documents' image paths go into the PDF, in
            // grid order.
            if(doc instanceof AdDoc) continue;
            paths.add(FileUtils.getImagePath(doc));
        }
        // Cancelling the progress dialog cancels the pending PDF tasks.
        loadingDialog.show(0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdfConfig.cancelAll();
            }
        });

        String pdfName = parentDoc.getFolderName();
        // The file name is capped at 30 characters: a 42-character folder name keeps its first 30,
        // then ".pdf" is appended.
        int max = 30;
        if (pdfName.length() > max) {
            pdfName = pdfName.substring(0, max);
        }

        PdfConfig.execute(new PdfCreateTask(paths, pdfName + ".pdf", new PdfGenerator.Listener() {
            @Override
            public void onResult(boolean succeed, String path) {
                // The dialog is dismissed either way. On success the preview pref is set, the file
                // is opened and pdfCreated arms the delayed event for the next resume; on failure
                // an error toast is shown.
                loadingDialog.dismiss();
                if (succeed) {
                    com.renrazo.stats.StatsAgent.getInstance().onEvent("17457_33226", "17457_33226", null, 3);
                    Prefs.getInstance().putBoolean("is_previewd", true);
                    PdfConfig.open(getContext(), path);
                    pdfCreated = true;
                } else {
                    ToastUtils.show(getActivity(), R.string.pdf_create_error);
                }
            }
        }));
    }

    public void sharePdf(){
        // This event is logged before the empty check, so it fires even when there is nothing to
        // share.
        com.renrazo.stats.StatsAgent.getInstance().onEvent("17457_38309", "17457_38309", null, 3);
        if(docs == null || docs.isEmpty()) return;
        List<String> paths = new ArrayList<>(docs.size());
        for(Doc doc : docs) {
            if(doc instanceof AdDoc) continue;
            paths.add(FileUtils.getImagePath(doc));
        }
        shareHelper.share(paths, parentDoc.getFolderName());
        Analytics.getInstance().logEvent("doc_pdf_share");
    }

    @OnClick(R.id.docs_bottombar_back)
    void clickBottomBack(){
        setEditMode(false);
        if(children)
        	Analytics.getInstance().logEvent("doc_edit_back");
        else
            Analytics.getInstance().logEvent("main_docedit_back");
    }

    @OnClick(R.id.docs_bottombar_delete)
    void clickBottomDelete(){
        if(adapter == null) return;
        // Each selected id is matched to the first non-AdDoc entry with that id. Ids with no match
        // are dropped, so selectedDocs can be shorter than ids.
        List<Long> ids = adapter.getSelectedIds();
        if(ids == null) return;
        final List<Doc> selectedDocs = new ArrayList<>(ids.size());
        for(Long id : ids) {
            long delId = id;
            for(Doc doc : docs) {
                if(doc instanceof AdDoc) continue;
                if(doc.getId() == delId) {
                    selectedDocs.add(doc);
                    break;
                }
            }
        }
        // If nothing matched, no dialog is shown.
        if(selectedDocs.isEmpty()) return;
        Context context = getContext();
        if(context == null) return;
        if(children)
        	Analytics.getInstance().logEvent("doc_edit_delete");
        else
            Analytics.getInstance().logEvent("main_docedit_delete");
        MainDialog dialog = new MainDialog(getContext());
        dialog.setMessage(R.string.doc_delete_prompt_text);
        dialog.setPositiveText(R.string.delete);
        dialog.setCallback(new MainDialog.DialogCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                if(mPresenter == null) return;
                // Deletion runs only on confirm; the presenter reports back through onDocsDeleted,
                // which leaves edit mode and reloads.
                mPresenter.deleteDocs(children, selectedDocs);
            }
        });
        dialog.show();
    }

    @Override
    public void onDocsLoaded(List<Doc> data) {
        // In children mode the first loaded page supplies the screen title and the parentDoc used
        // to name PDFs.
        if(children && data != null && !data.isEmpty()) {
            Doc doc = data.get(0);
            if(doc != null) {
                setActivityTitle(doc.getFolderName());
                parentDoc = doc; // a page of the same document, renamed with the others
            }
        }
        // Logs the size before the refill, so it shows the previous count.
        Logger.debug(tag, "show mData:" + (docs == null ? 0 : docs.size()));
        if(docs == null) {
            docs = new ArrayList<>();
        }
        docs.clear();
        // data must not be null here, since addAll throws on null.
        docs.addAll(data);
        if(adapter == null) {
            // The first load creates the adapter around the shared list; later loads hand it the
            // list again and refresh.
            adapter = new DocsAdapter(getActivity(), docs, children, this);
            mDataView.setAdapter(adapter);
        }else {
            adapter.setDocs(docs);
            adapter.refresh();
        }
        if(listeners != null) {
            for (DocsListener listener : listeners) {
                if(listener != null) {
                    // Listeners get the presenter's list itself, not the fragment's copy.
                    listener.onDataChanged(data);
                }
            }
        }
        updateEmptyView();
        // The drag callback wraps the adapter, so it can only be built after the first load has
        // created the adapter.
        if(!touchHelperAttached) {
            dragCallback = new DragCallback(adapter);
            updateDragCallback();
            ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(mDataView);
            touchHelperAttached = true;
        }
    }

    private void updateEmptyView() {
        if(docs == null || docs.isEmpty()) {
            mEmptyBgView.setVisibility(View.VISIBLE);
        }else {
            mEmptyBgView.setVisibility(View.GONE);
        }
    }

    private void updateDragCallback() {
        // Before the first load there is no callback, and the mode is applied when it is created.
        if(dragCallback != null) {
            dragCallback.setChildrenMode(children);
        }
    }

    @Override
    public void onDocsDeleted(List<Doc> deleted) {
        if(children)
        	Analytics.getInstance().logEvent("doc_edit_deletesure");
        else
            Analytics.getInstance().logEvent("main_docedit_deletesure");
        setEditMode(false);
        loadDocs();
    }

    @Override
    public void onDocClick(Doc doc) {
        if(children) {
            // A tap on a page opens the preview over all docs at the tapped index with request
            // code 20; a tap on a top-level doc opens its children screen.
            Analytics.getInstance().logEvent("editor_page_show", new AnalyticsParam("editor_page_show" , 2));
            Analytics.getInstance().logEvent("doc_photo_click"); //点击进入doc预览
            Intent intent = new AppIntent(getActivity(), NinePreviewActivity.class);
            NinePreviewOptions options = new NinePreviewOptions.Builder()
                    .setMode(1)
                    .setDocs(docs)
                    .setIndex(docs.indexOf(doc)).build();
            intent.putExtra("TO_PREVIEW_OPTIONS", options);
            startActivityForResult(intent, 20);
        }else {
            Intent intent = new AppIntent(getActivity(), NineDocChildrenActivity.class);
            Analytics.getInstance().logEvent("main_doc_click");
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled.
        if(resultCode != Activity.RESULT_OK) return;
        if(data != null) {
            switch (requestCode) {
                case 20: {
                    // If the preview deleted the document, the host screen closes. A new name is
                    // still passed to the children activity when one is returned.
                    boolean deleted = data.getBooleanExtra("pre_delete_doc", false);
                    if (deleted) {
                        closeActivity();
                    }
                    String newName = data.getStringExtra("new_name");
                    if (!TextUtils.isEmpty(newName)) {
                        Activity activity = getHostActivity();
                        if (activity instanceof NineDocChildrenActivity) {
                            ((NineDocChildrenActivity)activity).updateDocName(newName);
                        }
                    }
                } break;
            }
        }
    }

    @Override
    public void onDocUpdated(Doc doc) {
        // Adapter events that can change the selection all just redraw the count.
        updateCount();
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        updateCount();
    }

    @Override
    public void onDocAdded(Doc doc) {
        updateCount();
    }

    @Override
    public void onDocsRefreshed() {
        updateCount();
    }

    @Override
    public void onItemLongPress() {
        // A long press while already editing does nothing.
        if (editMode) {
            return;
        }
        UiUtils.clearPending(); //长按清除点击标记
        setEditMode(true);
    }

    private void updateCount(){
        if (adapter != null) {
            // The count comes from the adapter's selected ids, with null counted as 0. Above 99 it
            // shows "99+" with a superscript plus at size 9; otherwise the plain number at size
            // 15. For example, 120 selected shows "99+" in the select colour.
            int count = adapter.getSelectedIds() == null ? 0 : adapter.getSelectedIds().size();
            mCountView.setTextColor(getResources().getColor(count == 0 ? R.color.textBlack : R.color.color_edit_select_count));
            if (count > 99) {
                mCountView.setTextSize(9);
            } else {
                mCountView.setTextSize(15);
            }
            mCountView.setText(count > 99 ? Html.fromHtml("99<sup>+</sup>") : String.valueOf(count));
        }
    }

    @Override
    public void onRefresh() {
        if(mPresenter == null) return;
        // Called after a drag reorder; the current order of the shared list is sent to the
        // presenter.
        mPresenter.updateOrder(docs);
    }

    public List<Doc> getChildDocs() {
        // In top-level mode this returns null, not the list.
        return children ? docs : null;
    }

    public void addListener(DocsListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are not checked, so a listener added twice is notified twice and needs two
        // removals.
        listeners.add(listener);
    }

    public void removeListener(DocsListener listener) {
        if(listeners == null) return;
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Pending PDF work is cancelled along with the dialog when the fragment is destroyed.
        PdfConfig.cancelAll();
    }
    
}
