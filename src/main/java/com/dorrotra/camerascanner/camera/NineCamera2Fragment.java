/*
 * Declares only mBgView, left package-private so that a binding class in this package can assign
 * it.
 */
package com.dorrotra.camerascanner.camera;

import android.view.View;

import com.dorrotra.camerascanner.base.BaseFragment;

/**
 * Camera2 screen fragment; holds the white flash overlay bound by its _ViewBinding.
 */
public class NineCamera2Fragment extends BaseFragment {
    View mBgView;
}
