/*
 * Reads the doc and single_mode extras and closes at once when no doc came. Otherwise it makes
 * sure exactly one cropper fragment sits in cropper_content. The title bar gets a back button and
 * a done action, and onClick passes done on to the fragment, which does the cropping work.
 */
package com.dorrotra.camerascanner.cropper;

import android.os.Bundle;
import android.view.View;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;

/**
 * Crops one doc. Hosts NineCropperFragment with the extras single_mode, doc and from_main as its
 * arguments; done crops and goes on to the filter screen in single mode, else saves the crop.
 */
public class NineCropperActivity extends BaseActivity implements View.OnClickListener {

    private Doc doc;
    private boolean singleMode;
    private NineCropperFragment cropperFragment;

    private int doneButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        doc = getIntent().getParcelableExtra("doc");
        singleMode = getIntent().getBooleanExtra("single_mode", false);
        // A doc is required; without one the screen closes before any fragment is added.
        if (doc == null) {
            finish();
            return;
        }
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first. Adding one unconditionally would stack a second cropper on top.
        cropperFragment = (NineCropperFragment) getSupportFragmentManager().findFragmentById(R.id.cropper_content);
        if (cropperFragment == null) {
            cropperFragment = new NineCropperFragment();
            Bundle args = new Bundle();
            args.putBoolean("single_mode", singleMode);
            args.putParcelable("doc", doc);
            // from_main is not read here; it is only passed through to the fragment and defaults
            // to false.
            args.putBoolean("from_main", getIntent().getBooleanExtra("from_main", false));
            cropperFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cropper_content, cropperFragment)
                    .commit();
        }
        addTitleButton(R.drawable.abc_ic_back, this);
        // The id returned for the done action is kept because onClick has no other way to
        // recognise that button.
        doneButtonId = addTitleAction(R.drawable.selector_ic_ok, this);
        setTitle("");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == doneButtonId) {
            if (singleMode) {
                cropperFragment.cropDoc(doc);
            } else {
                cropperFragment.saveCropped();
            }
        } else if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
