/*
 * Debug screen that toggles two stored debug flags, shows whether a push token exists, logs the
 * saved devices and exports packed logs for sharing. The checkboxes write straight to DebugPrefs,
 * and the new values are only read at the next app start. Sending logs follows a chain: first a
 * storage permission check, then LogExporter packs the logs, and the emitted file name becomes a
 * share intent built from the exporter's log directory.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.selrivel.philipswelcomeeye.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.DebugPrefs;
import com.taltalia.core.log.LogExporter;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.PermissionHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class DebugActivity extends BaseActivity {
	@BindView(R.id.tv_token)
	TextView tvToken;
	@BindView(R.id.cb_debug_mode)
	CheckBox cbDebugMode;
	@BindView(R.id.cb_ping_test)
	CheckBox cbPingTest;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_debug;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// Each box is set from the stored value before its listener is attached, so restoring the
		// state neither writes the preference back nor shows the restart toast.
		cbDebugMode.setChecked(DebugPrefs.getInstance().isDebugMode());
		cbDebugMode.setOnCheckedChangeListener((button, isChecked) -> updateDebugMode(button, isChecked));

		cbPingTest.setChecked(DebugPrefs.getInstance().isPushPingEnabled());
		cbPingTest.setOnCheckedChangeListener((buttonView, isChecked) -> updatePingTest(buttonView, isChecked));
	}

	private void updateDebugMode(CompoundButton buttonView, boolean isChecked) {
		DebugPrefs.getInstance().setDebugMode(isChecked);
		showToast("Restart the application to take effect");
	}

	private void updatePingTest(CompoundButton buttonView, boolean isChecked) {
		DebugPrefs.getInstance().setPushPingEnabled(isChecked);
		showToast("Restart the application to take effect");
	}

	@Override
	protected void initListener() {
		// The text becomes "available" only for a non-empty token; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
			tvToken.setText("available");
		}

		// The device list is only written to the debug log, one entry per device, and is never
		// shown on screen.
		List<DeviceBean> deviceLists = DeviceManager.getInstance().loadDevices(this);
		for (DeviceBean deviceBean : deviceLists) {
			Logger.debug(deviceBean.toString());
		}
	}

	@OnClick({R.id.iv_back, R.id.bt_send_log})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.bt_send_log:
				sendLog();
				break;
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	public void sendLog() {
		// 先判断权限，然后导出日志
		PermissionHelper.checkStoragePermission(activity, () -> exportLog());
	}

	private void exportLog() {
		showProgress();
		// Results are moved to the main thread because both callbacks touch the progress dialog
		// and start UI work.
		LogExporter.getInstance().packLogs()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(String value) {
						handleLogFile(value);
					}

					public void handleLogFile(String fileName) {
						dismissProgressDialog();
						shareLogFile(fileName, LogExporter.getInstance().getLogDir());
					}

					@Override
					public void onError(Throwable e) {
						dismissProgressDialog();
						showToast("error: " + e.toString());
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void shareLogFile(String fileName, String logDir) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/octet-stream");
		// The subject drops the last four characters of the file name, so "logs.zip" gives the app
		// name plus "-logs"; a name shorter than four characters throws here.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.app_name) + "-" + fileName.substring(0, fileName.length() - 4));
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File file = new File(logDir + "/" + fileName);
			if (!file.exists()) {
				showToast("file not found");
				return;
			}
			shareIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			uri = FileProvider.getUriForFile(activity,
					"com.selrivel.philipswelcomeeye.file_provider",
					file);
		} else {
			uri = Uri.parse("file://" + logDir + "/" + fileName);
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(shareIntent, 4);
	}
}
