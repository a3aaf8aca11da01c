/*
 * Shows the document image from a preview wrapper and turns it when the rotation changes.
 * onCreateView binds the image view and reads the wrapper from the preview_wrapper argument, and
 * onViewCreated then loads the image path through ImageLoader. As an EditorCallback tab it acts
 * only on preview changes; filter and path notices do nothing.
 */
package com.dorrotra.camerascanner.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.filter.FilterItem;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.RotationAnimator;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;

public class NineEditFragment extends BaseFragment implements NineEditActivity.EditorCallback{
    @BindView(R.id.edit_img)
    ImageView imageView;

    private NinePreviewWrapper previewWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewWrapper = bundle.getParcelable("preview_wrapper");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs previewWrapper, which onCreateView has already read from the arguments.
        loadImage();
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadImage() {
        // Without a wrapper or doc, the image view is left empty.
        if (previewWrapper == null || previewWrapper.doc == null) {
            return;
        }
        String path = FileUtils.getImagePath(previewWrapper.doc);

        ImageLoader.getInstance()
                .load(getContext(),
                        imageView,
                        new ImageOptions.Builder()
                                .path(path)
                                .build());
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {

    }

    @Override
    public void onPreviewChanged(NinePreviewWrapper wrapper) {
        // Each call animates a 90-degree turn that ends at the wrapper's rotation, e.g. from 90 to
        // 180 when the rotation is 180.
        RotationAnimator.animateRotation(imageView,  wrapper.getRotation() - 90, wrapper.getRotation());
    }

    @Override
    public void onImagePathChanged(String path) {

    }
}
