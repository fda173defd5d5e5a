/*
 * Wraps AlertDialog so each button takes a no-argument listener, and the dialog and button
 * arguments are dropped. Setting the same button again replaces its earlier text and listener,
 * because setButton keeps one slot per button.
 */
package com.taltalia.bell.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a confirm and an optional cancel button.
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmListener {
        void onClick();
    }

    public interface CancelListener {
        void onClick();
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, ConfirmListener listener) {
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> listener.onClick());
    }

    public void setNegativeButton(String text, CancelListener listener) {
        setButton(BUTTON_NEGATIVE, text, (dialog, which) -> listener.onClick());
    }
}
