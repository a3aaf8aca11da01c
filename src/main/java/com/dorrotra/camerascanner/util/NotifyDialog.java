/*
 * Shows a rating prompt as an AlertDialog, at most one per activity at a time, tracked in the
 * static showing field. show builds the dialog and marks it on screen. For the one-day type it
 * also stores the preference that stops it coming again. The dismiss listener clears the mark and
 * tells the listener whichever way the dialog closed, and the rate button goes through
 * openStorePage.
 */
package com.dorrotra.camerascanner.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.prefs.Prefs;

/**
 * The two prompts that ask the user to rate the app: one a day after installing, one after the
 * user made or shared PDFs. Rating opens the app's store page.
 */
public class NotifyDialog {

    public enum NotifyType {
        INSTALL_TIME_IS_MORE_THAN_24_HOURS,
        SHOW_NOTIFY_MORE_THAN_2_TIMES
    }

    public interface NotifyListener {
        /** Called when the prompt has closed. */
        void onPromptClosed();
    }

    /** The prompt on screen, so that a second one is not stacked on it. */
    private static Dialog showing;

    /**
     * Shows the prompt of the given type. Returns it, or null when none was shown (the activity is
     * finishing or a prompt is already on its screen).
     */
    public static Dialog show(final Activity activity, NotifyType type, final NotifyListener listener) {
        // Only a prompt showing over this same activity blocks; one left over another activity
        // does not.
        if (activity == null || activity.isFinishing() || (showing != null && showing.isShowing() && showing.getOwnerActivity() == activity)) {
            return null;
        }
        int message = type == NotifyType.INSTALL_TIME_IS_MORE_THAN_24_HOURS
                ? R.string.notify_message_over_day : R.string.notify_message_rate;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.notify_title)
                .setMessage(message)
                .setPositiveButton(R.string.notify_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.notify_later, null)
                .create();
        // The owner activity is what the guard above compares against.
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismiss follows both buttons, back and outside taps, so showing is cleared and
                // the listener told once per prompt.
                showing = null;
                if (listener != null) {
                    listener.onPromptClosed();
                }
            }
        });
        dialog.show();
        // Assigned only after show returns, so the field never names a prompt that did not reach
        // the screen.
        showing = dialog;
        if (type == NotifyType.INSTALL_TIME_IS_MORE_THAN_24_HOURS) {
            // The one-day prompt comes once.
            Prefs.getInstance().putBoolean("install_app_over_day_frist_open", false);
        }
        return dialog;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
