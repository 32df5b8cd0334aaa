package com.ss.aris.open.dialog;

import android.content.Context;

/**
 * Shows the app's dialogs; a listener hears its button.
 */
public interface IDialog {

    void show(Context context, int titleRes, int messageRes, OnClickListener listener);

    /** A dialog with a positive and, unless its name is null, a negative button. */
    void show(Context context, String title, String message, String positiveButton, OnClickListener positiveListener,
              String negativeButton, OnClickListener negativeListener);

    interface OnClickListener {
        void onClick();
    }
}
