package com.selrivel.philipswelcomeeye.listener.impl;

import android.app.ProgressDialog;
import android.content.Context;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.listener.LoadListener;

/**
 * Shows the loading dialog from onStart until a result arrives; subclasses add what the result
 * means for their screen.
 */
public class LoadListenerImpl implements LoadListener {

	private Context context;
	private ProgressDialog progressDialog;

	public LoadListenerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void onStart() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			// Set after show(), which installs ProgressDialog's own layout.
			progressDialog.setContentView(R.layout.custom_progress_dlg);
		}
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onSuccess(Object obj) {
		dismiss();
	}

	@Override
	public void onLittleData(Object obj) {
		dismiss();
	}

	@Override
	public void onHalfLoad(Object obj) {
	}

	@Override
	public void onFail() {
		dismiss();
	}

	@Override
	public void onFail(Object obj) {
		dismiss();
	}

	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
