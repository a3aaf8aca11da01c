/*
 * Groups the settings dialogs' listener interface in a holder that cannot be instantiated.
 */
package com.dorrotra.camerascanner.view;

/**
 * Listeners of the settings dialogs.
 */
public final class DialogListeners {

    private DialogListeners() {
    }

    /**
     * Told the index of the option just chosen, after it is stored.
     */
    public interface DialogListener {
        void onSettingChanged(int index);
    }
}
