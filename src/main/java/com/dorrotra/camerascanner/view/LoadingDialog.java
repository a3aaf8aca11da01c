/*
 * Fixes the ProgressDialog's second argument to true and adds nothing else.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;

/**
 * The spinner of a job the user may stop: back dismisses it, and the owner's dismiss listener ends
 * the job.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context, true);
    }
}
