/*
 * Explains the device reset, then lets the user scan a code from the device and routes the result
 * to the matching setup screen. The continue button swaps the reset panel for the scan panel. The
 * scan button asks for camera permission and opens the scanner, whose result comes back in
 * onActivityResult. There the text is matched to one of three formats: a portal link, a lone GID
 * or four space-separated fields. Each format leads to its own screen, and location permission is
 * asked before the Wi-Fi setup screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.AutoConnectWifiActivity;
import com.selrivel.philipswelcomeeye.activity.DeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.utils.OrdinalSuperscriptFormatter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.utils.DeviceInfoParser;
import com.taltalia.bell.view.ConfirmDialog;
import com.taltalia.core.util.PermissionHelper;
import com.zxing.activity.ScannerActivity;

public class DevConfigIntroduceActivity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.ll_reset_device)
	LinearLayout llResetDevice;
	@BindView(R.id.ll_scan_device)
	LinearLayout llScanDevice;
	private TextView titleView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_condig_intro);
		// Binds the @BindView fields and the @OnClick handler; it must run before initView or any
		// click handler touches those views.
		ButterKnife.bind(this);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleView = findViewById(R.id.tv_app_title_text);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		OrdinalSuperscriptFormatter formatter = new OrdinalSuperscriptFormatter(builder);
		formatter.format(titleView);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		// The device_type extra is only forwarded to AutoConnectWifiActivity for the single-GID
		// format.
		deviceType = getIntent().getStringExtra("device_type");
	}

	@Override
	@OnClick({R.id.ll_scan_device, R.id.ll_reset_device, R.id.btnContinue, R.id.btnContinue_scan, R.id.iv_back, R.id.iv_config_device_cancel})
	public void onClick(View v) {
		// ll_scan_device and ll_reset_device are bound for clicks but fall to default, so taps on
		// them do nothing.
		switch (v.getId()) {
			case R.id.btnContinue:
				llResetDevice.setVisibility(View.GONE);
				llScanDevice.setVisibility(View.VISIBLE);
				break;
			case R.id.btnContinue_scan:
				PermissionHelper.checkCameraPermission(activity, () -> openScanner());
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_config_device_cancel:
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	private void openScanner() {
		Intent intent = new Intent(activity, ScannerActivity.class);
		// function_type 1 and request code 0 are passed unchanged; onActivityResult handles any OK
		// result whatever its request code.
		intent.putExtra("function_type", 1);
		startActivityForResult(intent, 0);
	}

	private String deviceType = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bundle extras = data.getExtras();
		String scanResult = null;
		if (extras != null) {
			scanResult = extras.getString("device_add_info");
		}

		if (TextUtils.isEmpty(scanResult)) {
			return;
		}
		// Codes containing the fixed portal address go to DeviceAddActivity with the GID and name
		// from DeviceInfoParser, and this screen closes.
		if (scanResult.contains("https://portal.example/webs/invite_nologin/page_G0058/index.jsp")) {
			Intent deviceAddIntent = new Intent(DevConfigIntroduceActivity.this, DeviceAddActivity.class);
			deviceAddIntent.putExtra("GID", DeviceInfoParser.parse(scanResult).getGid());
			deviceAddIntent.putExtra("NAME", DeviceInfoParser.parse(scanResult).getName());
			startActivity(deviceAddIntent);
			finish();
			return;
		}

		// Splitting on single spaces means two spaces in a row give an empty field, so "g1  n1"
		// has three parts and matches neither branch; any count other than one or four is ignored
		// without a message.
		String[] deviceInfo = scanResult.split(" ");
		Intent intent = new Intent(DevConfigIntroduceActivity.this, AutoConnectWifiActivity.class);
		if (deviceInfo.length == 1) {
			intent.putExtra("device_type", deviceType);
			intent.putExtra("GID", deviceInfo[0]);
			startAfterPermission(intent);
		} else if (deviceInfo.length == 4) {
			DeviceAddInfo addDevInfo = new DeviceAddInfo();
			addDevInfo.setGid(deviceInfo[0]);
			addDevInfo.setDeviceName(deviceInfo[1]);
			// The second field fills both the display name and the device id, so "g1 n1 u1 p1"
			// gives gid g1, name and id n1, username u1 and password p1.
			addDevInfo.setDeviceId(deviceInfo[1]);
			addDevInfo.setUsername(deviceInfo[2]);
			addDevInfo.setPassword(deviceInfo[3]);
			// A GID that is already stored locally only shows the exists dialog, and nothing is
			// launched.
			if (DeviceManager.getInstance().findDevice(activity, addDevInfo.getGid(), DeviceDbHelper.BY_GID) != null) {
				ConfirmDialog confirmDialog = new ConfirmDialog(activity);
				confirmDialog.setMessage(getString(R.string.key_device_exist));
				confirmDialog.setPositiveButton(getString(R.string.CL_OK), confirmDialog::dismiss);
				confirmDialog.show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putParcelable("device_add_info", addDevInfo);
				intent.putExtras(bundle);
				startAfterPermission(intent);
			}
		}

	}

	private void startAfterPermission(Intent intent) {
		// The intent is launched from the callback passed to checkLocationPermission, not
		// directly.
		PermissionHelper.checkLocationPermission(this, () -> launchIntent(intent));
	}

	private void launchIntent(Intent intent) {
		startActivity(intent);
	}

}
