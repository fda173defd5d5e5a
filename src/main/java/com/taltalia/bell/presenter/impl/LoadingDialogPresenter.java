/*
 * An OperationCallback that shows a spinner ProgressDialog when an operation starts and dismisses
 * it on every result callback except onComplete. The dialog is created lazily and only when a
 * Context was given, so the no-arg form never shows anything. Cancelling the dialog with back
 * calls the onCancelled hook, which by default only logs.
 */
package com.taltalia.bell.presenter.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.core.util.Logger;
import com.taltalia.bell.presenter.OperationCallback;

public class LoadingDialogPresenter implements OperationCallback {
    /**
     * Null whenever no Context was supplied; subclasses can reach it directly.
     */
    protected ProgressDialog progressDialog;
    private Context context;

    /**
     * Leaves context null, so every dialog call in this class does nothing.
     */
    public LoadingDialogPresenter() {
    }

    public LoadingDialogPresenter(Context context) {
        this.context = context;
        if (this.context != null) {
            createDialog();
        }
    }

    public void showProgress() {
        createDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            // Set after show() because the first show creates the dialog's own content, which
            // would replace a layout set earlier.
            progressDialog.setContentView(R.layout.custom_progress_dlg);
        }
    }

    public void dismissProgress() {
        // Exceptions thrown by dismiss are logged and swallowed, so a result callback never fails
        // because of the dialog.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void createDialog() {
        // Builds the dialog at most once and reuses it for later showProgress calls.
        if (this.context != null && this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.context, R.style.CustomDialogTheme);
            this.progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but a touch outside it cannot.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only the hook runs; whatever operation is in progress is not stopped here.
                    onCancelled();
                }
            });
        }
    }

    @Override
    public void onStart() {
        showProgress();
    }

    @Override
    public void onSuccess(Object o) {
        dismissProgress();
    }

    @Override
    public void onFailure(Object o) {
        dismissProgress();
    }

    @Override
    public void onResult(Object o) {
        dismissProgress();
    }

    @Override
    public void onCancelRequest(Object o) {
        dismissProgress();
    }

    @Override
    public void onNext(Object o) {
        dismissProgress();
    }

    @Override
    public void onError() {
        dismissProgress();
    }

    @Override
    public void onComplete() { }

    /**
     * The default only logs; a subclass overrides it to react to the user cancelling.
     */
    public void onCancelled() {
        Logger.info("load cancel");
    }
}
