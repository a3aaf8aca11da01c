/*
 * Shows a captured picture with an editable label. On save or share, it snapshots the whole
 * layout, label included, into a JPEG and hands the bytes to the picture listener stored by
 * setPresenter, with mode recording which button was pressed. When onSaved receives a file path,
 * it wraps the path in a new Doc. In mode 1 it inserts that Doc into the database and opens it in
 * NineDocChildrenActivity; otherwise it shares it through DocExporter. Back, the close button and
 * the retake button all ask for confirmation first, and the activity closes at once if its intent
 * carries no doc with an origin path.
 */
package com.dorrotra.camerascanner.smart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.camera.PictureApi;
import com.dorrotra.camerascanner.camera.PictureSaver;
import com.dorrotra.camerascanner.comom.AdDoc;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.DocExporter;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.util.DateUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.view.MainDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NineSmartActivity extends BaseActivity implements View.OnClickListener, PictureApi.PictureProvider {

    @BindView(R.id.smart_label)
    EditText mLabelView;

    @BindView(R.id.smart_pic)
    ImageView mPicView;

    @BindView(R.id.smart_save)
    ImageView mSaveView;
    @BindView(R.id.smart_share)
    ImageView mShareView;
    @BindView(R.id.smart_re_photo)
    ImageView mRePhotoView;
    @BindView(R.id.smart_cancel_back)
    ImageView mCancelBackView;
    @BindView(R.id.smart_group_view)
    ConstraintLayout mLayout;


    /**
     * This is the doc passed in through the intent. Its image is displayed, but the database
     * insert uses the separate Doc that onSaved builds from the snapshot.
     */
    private Doc doc;
    private PictureApi.PictureListener saver;
    private boolean fromMain;
    /**
     * saveImage sets this before handing the bytes on, so it is already in place when onSaved
     * runs. 1 means save; any other value means share.
     */
    private int mode;
    private String label;
    private DocExporter exporter;
    /**
     * After onSaved, this list holds only the Doc built from the latest snapshot, at index 0.
     */
    ArrayList<Doc> docs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_smart);

        // Binding fills the view fields, so it must happen before the label and the image are set
        // below.
        ButterKnife.bind(this);
        readIntent();
        // the saver hands itself back through setListener
        new PictureSaver(this);
        // Without a doc or its origin path there is nothing to display. The return stops the rest
        // of setup from using doc.
        if (doc == null || TextUtils.isEmpty(doc.originPath)) {
            finish();
            return;
        }

        exporter = new DocExporter(this, editable -> setLabelEditable(editable));

        //初始化label
        mLabelView.setText(label);
        //初始化图片
        ImageLoader.getInstance().load(this, mPicView, new ImageOptions.Builder().path(FileUtils.getImagePath(doc)).build());

        //初始化按键
        setClickListeners();


        Analytics.getInstance().logEvent("vision_page_show");


    }
    /**
     * Turns focus and touch focus back on for the label; share and save turn them off before
     * taking the snapshot.
     */
    private void setLabelEditable(boolean editable) {
        mLabelView.setFocusable(true);
        mLabelView.setFocusableInTouchMode(true);
    }


    private void setClickListeners() {
        mSaveView.setOnClickListener(this);
        mRePhotoView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mCancelBackView.setOnClickListener(this);

    }

    private void readIntent() {
        Intent data = getIntent();
        // If the extras are missing, fromMain defaults to false and label to null, and a null
        // label leaves the text field empty.
        fromMain = data.getBooleanExtra("from_main", false);
        doc = data.getParcelableExtra("doc");
        //查询label
        label = data.getStringExtra("label");
    }

    public void showExitDialog() {
        MainDialog dialog = new MainDialog(this);
        dialog.setPositiveText(R.string.smart_dialog_ok);
        dialog.setNegativeText(R.string.smart_dialog_exit);
        dialog.setMessage(R.string.smart_dialog_exit_content);
        dialog.setCallback(new MainDialog.DialogCallback() {
            @Override
            public void onConfirm(String text) {
                // Confirming exit reports RESULT_OK to the caller. Cancelling only closes the
                // dialog and keeps the activity open.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();

    }

    public void showRetakeDialog() {
        MainDialog dialog = new MainDialog(this);
        dialog.setPositiveText(R.string.smart_dialog_ok);
        dialog.setNegativeText(R.string.smart_dialog_exit);
        dialog.setMessage(R.string.smart_dialog_re_open_content);
        dialog.setCallback(new MainDialog.DialogCallback() {
            @Override
            public void onConfirm(String text) {
                // Unlike the exit dialog, this sets no result, so the caller gets the default
                // RESULT_CANCELED unless a result was set earlier.
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void saveDoc() {
        Logger.debug(tag, "saveDoc");
        try {
            // A failed insert is only logged; the code still opens the doc screen and finishes
            // with RESULT_OK.
            MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(docs);
        } catch (Exception ex) {
            Logger.debug(tag, ex.toString());
        }

        Intent intent = new Intent(NineSmartActivity.this, NineDocChildrenActivity.class);
        // docs.get(0) is the Doc that onSaved has just added, so this must run only after onSaved
        // has filled the list.
        intent.putExtra("doc", docs.get(0));
        startActivity(intent);
        setResult(RESULT_OK);
        finish();

    }




    private byte[] captureView(View view) {
        // The view must have been laid out, because createBitmap throws when a measured size is 0.
        // RGB_565 uses 2 bytes per pixel with no alpha, so a 1080×1920 layout needs 1080 × 1920 ×
        // 2 = 4,147,200 bytes before compression.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return compressBitmap(bitmap);
    }
    public byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest JPEG. The whole result is held
        // in memory as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return  baos.toByteArray();
    }


    /**
     * 保存图片，mode 为 1 时保存文档，否则导出
     */
    private void saveImage(byte[] data, int mode) {
        // mode is stored first because onSaved reads it, and the listener may call back before
        // onPicture returns. The file name is "smart_vision_" followed by the current millisecond
        // count.
        this.mode = mode;
        String name =  "smart_vision_" + System.currentTimeMillis();
        this.saver.onPicture(data, name);
    }


    @Override
    public void onSaved(String path) {
        // An empty path means the save failed, so nothing is stored or exported and the label
        // can be edited again.
        if (TextUtils.isEmpty(path)) {
            Logger.debug(tag, "take pic failed");
            setLabelEditable(true);
            return;
        }

        long now = System.currentTimeMillis();
        Doc doc = new Doc();
        doc.originPath = path;
        doc.createTime = now;
        doc.folderName = "doc " + DateUtils.formatDate(now);
        doc.updateTime = System.currentTimeMillis();

        Logger.debug(tag, "doc :" + doc.toString());

        // Clearing first means only this snapshot is saved or shared, never one left over from an
        // earlier press.
        docs.clear();
        docs.add(0, doc);

        if (mode == 1) {
            saveDoc();
        } else {
            exportDocs();
        }
    }


    @Override
    public void setPresenter(PictureApi.PictureListener listener) {
        this.saver = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_share:

                // Focus is dropped before the capture. setLabelEditable turns it back on if the
                // save fails or when the exporter asks.
                mLabelView.setFocusable(false);
                mLabelView.setFocusableInTouchMode(false);

                saveImage(captureView(mLayout), 0);

                Analytics.getInstance().logEvent("vision_page_share");

                break;
            case R.id.smart_save:

                mLabelView.setFocusable(false);
                mLabelView.setFocusableInTouchMode(false);

                saveImage(captureView(mLayout), 1);

                // The save event's value is "false" only when the label is non-empty and equal to
                // the label from the intent. For example, "Receipt" kept as "Receipt" gives
                // "false", while editing it to "Bill" or clearing it gives "true".
                if (!TextUtils.isEmpty(mLabelView.getText().toString())) {
                    if (mLabelView.getText().toString().equals(label)) {
                        Analytics.getInstance().logEvent("vision_page_save",
                                new AnalyticsParam("vision_page_save", "false"));
                    } else {
                        Analytics.getInstance().logEvent("vision_page_save",
                                new AnalyticsParam("vision_page_save", "true"));
                    }
                } else {
                    Analytics.getInstance().logEvent("vision_page_save",
                            new AnalyticsParam("vision_page_save", "true"));
                }

                break;
            case R.id.smart_cancel_back:

                showExitDialog();

                Analytics.getInstance().logEvent("vision_page_close");


                break;
            case R.id.smart_re_photo:

                showRetakeDialog();

                Analytics.getInstance().logEvent("vision_page_repeat");

                break;
            default:
                break;
        }


    }

    public void exportDocs() {
        // Nothing is shared when docs is empty, for example before any snapshot has been saved.
        if (docs == null || docs.isEmpty()) return;
        List<String> res = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            // AdDoc entries are skipped. The share title is the first doc's folder name, and with
            // one snapshot in docs exactly one path is passed.
            if (doc instanceof AdDoc) continue;
            res.add(FileUtils.getImagePath(doc));
        }
        exporter.share(res, docs.get(0).getFolderName());
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here and routed to onBackPressed, so the exit dialog
            // appears. Every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
