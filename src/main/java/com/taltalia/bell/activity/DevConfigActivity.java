/*
 * Lists nearby Wi-Fi access points from a device scan, joins the one the user taps, then opens the
 * next setup screen or a failure path. A tap on a secured network runs connectWifi, which may arm
 * a timeout and passes the work to connectWithCallback on a pool thread. That thread fills
 * deviceBean and asks WifiConnector to join the target. The timer, the STATE_CHANGE receiver, the
 * presenter callbacks and the worker all end in endConnectAttempt on the main thread, which
 * compares the live wifiInfo with targetSsid. onStart registers the receiver and rescans; onStop
 * undoes both.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.HandleConnectWifiActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.NoFindDeviceActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.selrivel.philipswelcomeeye.adapter.NewDeviceListAdapter;
import com.selrivel.philipswelcomeeye.utils.HandlerUtils;
import com.selrivel.philipswelcomeeye.utils.MyThreadPool;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AppConfig;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.common.WifiUtils;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.presenter.OperationCallback;
import com.taltalia.bell.presenter.impl.LoadingDialogPresenter;
import com.taltalia.bell.view.ConfirmDialog;
import com.taltalia.core.util.AppStateUtil;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.WifiConnector;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DevConfigActivity extends BaseActivity implements View.OnClickListener {
	private ListView devList;
	private NewDeviceListAdapter adapter;
	private DeviceBean deviceBean;
	// The worker thread in connectWithCallback and the main thread both use the fields marked
	// volatile.
	private volatile WifiInfo wifiInfo;

	/**
	 * Public, and replaced as a whole by each scan; click positions and the worker thread index
	 * into whatever list it holds at that moment.
	 */
	public List<ScanResult> scanResults = new ArrayList<>();
	private ImageView backView;
	private ImageView cancelView;
	private volatile boolean attemptEnded = false;
	private volatile String targetSsid;
	private WifiUtils cipherHelper;
	/**
	 * Set on each tap; endConnectAttempt reads it to choose the failure path for secured or open
	 * networks.
	 */
	private boolean needPassword;
	private volatile WifiUtils.WifiCipher cipherType;
	/**
	 * Disposable of the timeout timer from connectWifi; it stays null until the first timer is
	 * armed.
	 */
	private Disposable timerDisposable;
	/**
	 * GID from the launching intent, passed to the scan and to WifiConnector.
	 */
	private String gid;
	private BroadcastReceiver wifiReceiver;
	private LoadingDialogPresenter connectHelper;
	private SwipeRefreshLayout swipeRefresh;
	private CompositeDisposable disposables = new CompositeDisposable();
	private Boolean pending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the framework enforces by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config_device);
		// connectHelper is only created in initListener, so it is ready once onCreate returns;
		// item clicks can only arrive after that.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		devList = findViewById(R.id.devList);
		backView = findViewById(R.id.iv_back);
		cancelView = findViewById(R.id.iv_config_device_cancel);
		swipeRefresh = findViewById(R.id.srl_main);
		// The shared layout keeps pulling off for the screens that do not refresh.
		swipeRefresh.setEnabled(true);
	}

	@Override
	protected void initData() {
		swipeRefresh.setOnRefreshListener(this::loadDeviceList);
		backView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		adapter = new NewDeviceListAdapter(scanResults, this);
		devList.setAdapter(adapter);
		devList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops any scan still running, so a late result cannot swap scanResults while
				// position is used by the connection work.
				cancelPendingRequests();
				cipherType = WifiUtils.getCipherType(scanResults.get(position));
				Logger.debug("type = " + cipherType.toString());
				// Any cipher other than WIFICIPHER_NOPASS counts as secured; open networks skip
				// the automatic join and go straight to the manual connection screen.
				needPassword = cipherType != WifiUtils.WifiCipher.WIFICIPHER_NOPASS;
				if (needPassword) {
					connectWifi(position, gid);
				} else {
					startActivity(new Intent(activity, HandleConnectWifiActivity.class));
				}
			}
		});
	}

	private void connectWifi(int position, String gid) {
		connectHelper.onStart();
		// 10秒后超时处理
		if (!AppStateUtil.isActive()) {
			// The timeout is only armed while AppStateUtil.isActive() is false; otherwise the
			// attempt ends through the callbacks or the worker.
			Observable.timer(10, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<Long>() {

						@Override
						public void onSubscribe(Disposable d) {
							// Kept so that onStop and endConnectAttempt can cancel the timer.
							timerDisposable = d;
						}

						@Override
						public void onNext(Long value) {
							onTimeout(value);
						}

						public void onTimeout(Long value) {
							endConnectAttempt();
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					});
		}

		connectWithCallback(new LoadingDialogPresenter() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				// Success ends the attempt only once the live connection is on the target and
				// COMPLETED; otherwise the attempt stays open for the receiver or the timer.
				if (WifiUtils.normalizeSsid(wifiInfo.getSSID()).equals(targetSsid) &&
						wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
					endConnectAttempt();
				}
			}

			@Override
			public void onError() {
				super.onError();
				// Errors also go through endConnectAttempt, so the failure dialog or toast is shown.
				endConnectAttempt();
			}
		}, getApplicationContext(), position, gid);
	}

	@Override
	protected void initListener() {
		initWifiCipherHelper();
		connectHelper = new LoadingDialogPresenter(this);
		deviceBean = new DeviceBean();
		deviceBean.setUserName("admin");
		// This may be null when the intent carries no GID; it is passed on unchanged to the scan
		// and the connector.
		gid = getIntent().getStringExtra("GID");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("onStart");
		registerWifiReceiver();
		// Skips starting a second scan while the refresh spinner is already on.
		if (!swipeRefresh.isRefreshing()) {
			loadDeviceList();
		}
	}

	/**
	 * 检测网络及监听网络广播
	 */
	private void registerWifiReceiver() {
		wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
				if (wifiManager != null) {
					// wifiInfo is refreshed on every broadcast and shared with the worker thread
					// and endConnectAttempt, which both read this latest value.
					wifiInfo = wifiManager.getConnectionInfo();
				}
				if (wifiInfo == null || wifiInfo.getSSID() == null) {
					return;
				}
				Logger.debug("getSSID()=" + wifiInfo.getSSID()
						+ "\ngetBSSID()=" + wifiInfo.getBSSID()
						+ "\ngetHiddenSSID()=" + wifiInfo.getHiddenSSID()
						+ "\ngetLinkSpeed()=" + wifiInfo.getLinkSpeed()
						+ "\ngetMacAddress()=" + wifiInfo.getMacAddress()
						+ "\ngetNetworkId()=" + wifiInfo.getNetworkId()
						+ "\ngetRssi()=" + wifiInfo.getRssi()
						+ "\ngetSupplicantState()=" + wifiInfo.getSupplicantState()
						+ "\ngetDetailedStateOf()=" + WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()));

				// Events with a null or all-zero BSSID stop here, so neither end condition below
				// is checked for them.
				if (wifiInfo.getBSSID() == null || wifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
					return;
				}
				// 通过接受广播判断连接到AP
				if (wifiInfo.getSupplicantState().toString().equals("COMPLETED") && !AppStateUtil.isActive()) {
					// A COMPLETED state on any network ends the attempt, and endConnectAttempt
					// then decides success or failure by comparing the SSID with targetSsid. Both
					// end conditions require AppStateUtil.isActive() to be false.
					endConnectAttempt();
				}
				if (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()).toString().equals("DISCONNECTED") &&
						WifiUtils.normalizeSsid(wifiInfo.getSSID()).equals(targetSsid) && !AppStateUtil.isActive()) {
					endConnectAttempt();
				}
			}
		};
		// Only network STATE_CHANGE broadcasts reach the receiver. It is registered in onStart and
		// removed in onStop, so it runs only between those two calls.
		IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
		registerReceiver(wifiReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("onStop");
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}

		// Disposing the timer cancels the pending timeout, so endConnectAttempt does not fire
		// after the screen is left.
		if (timerDisposable != null) {
			timerDisposable.dispose();
		}

		cancelPendingRequests();
	}

	/**
	 * 连接选中的wifi
	 */
	private void connectWithCallback(OperationCallback operationCallback, Context context, int position, String gid) {
		// The handler is built around operationCallback and receives message 0 when the work
		// starts, 1 on onConnect and -1 on onDisconnect.
		final Handler handler = new ConnectHandlers.ConnectHandler(operationCallback);

		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);
				// Runs on the executor thread; the fields it shares with the main thread are
				// volatile, and the dialog and endConnectAttempt are left to the main thread.
				targetSsid = scanResults.get(position).SSID;
				Logger.info("select ssid: " + targetSsid);
				// Resetting attemptEnded lets endConnectAttempt run again for this new attempt.
				attemptEnded = false;
				cipherType = WifiUtils.getCipherType(scanResults.get(position));
				// WPA networks get type 0 and defaultPasswords[1]; every other cipher type gets
				// type 1 and defaultPasswords[0].
				if (cipherType == WifiUtils.WifiCipher.WIFICIPHER_WPA) {
					deviceBean.setType(0);
					deviceBean.setPassword(DeviceConstants.defaultPasswords[1]);
				} else {
					deviceBean.setType(1);
					deviceBean.setPassword(DeviceConstants.defaultPasswords[0]);
				}

				// 只有当wifi连接上才执行下一步操作，否则连接wifi
				if (attemptEnded || TextUtils.isEmpty(targetSsid) ||
						!WifiUtils.normalizeSsid(wifiInfo.getSSID()).equals(targetSsid) ||
						!wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
					// attemptEnded can only be true in the check above if another caller ended the
					// attempt after the reset. A missing target, a different SSID or an unfinished
					// link all lead here: connectHelper is told of a failure on the main thread,
					// then the join request is made.
					runOnUiThread(() -> connectHelper.onFailure(null));
					// 连接Wifi
					WifiConnector.getInstance().connect(activity, targetSsid, DevConfigActivity.this.gid, true, new WifiConnector.WifiConnectionListener() {

						// The listener only posts message codes to the handler and touches no
						// activity state itself.
						@Override
						public void onConnect() {
							Logger.debug("onConnect: ");
							HandlerUtils.sendMsg(handler, 1);
						}

						@Override
						public void onDisconnect(int errorCode) {
							Logger.debug("onDisConnect: " + errorCode);
							HandlerUtils.sendMsg(handler, -1);
						}
					});
				} else {
					// Posted to the main thread, where the timer, the receiver and the callbacks
					// also call it.
					runOnUiThread(() -> endConnectAttempt());
				}
			}
		});
	}

	private void initWifiCipherHelper() {
		if (cipherHelper == null) {
			cipherHelper = new WifiUtils(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_config_device_cancel:
				// Cancel returns to the main tabs and closes this screen; back only closes it.
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 显示wifi扫描结果
	 */
	private void loadDeviceList() {
		Logger.debug("delayShowDeviceList");
		// The spinner is cleared in onError or onComplete, or by cancelPendingRequests when a tap
		// or onStop cancels the scan.
		swipeRefresh.setRefreshing(true);
		DeviceManager.getInstance().scanWifi(10, gid)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<ScanResult>>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						// Collected so that cancelPendingRequests and onStop can stop the scan.
						disposables.add(disposable);
					}

					@Override
					public void onNext(List<ScanResult> scanResults) {
						showScanResults(scanResults);
					}

					public void showScanResults(List<ScanResult> scanResults) {
						// A null swipeRefresh skips the update; initView sets it before any scan
						// starts.
						if (swipeRefresh == null) return;
						DevConfigActivity.this.scanResults = scanResults;
						adapter.setData(DevConfigActivity.this.scanResults);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Throwable e) {
						Logger.error(e);
						if (swipeRefresh == null) return;
						swipeRefresh.setRefreshing(false);
					}

					@Override
					public void onComplete() {
						if (swipeRefresh == null) return;
						swipeRefresh.setRefreshing(false);

						// This reads the activity field, not a callback argument, so it sees the
						// latest emitted list, or the starting empty list if the scan emitted
						// nothing. With no results, Wi-Fi off leads to an enable request, and
						// Wi-Fi on leads to the no-device screen with device_type passed on.
						if (scanResults != null && (scanResults.size() < 1)) {
							if (!WifiConnector.isEnabled()) {
								WifiConnector.requestEnable(DevConfigActivity.this);
							} else {
								Intent intent = new Intent(DevConfigActivity.this, NoFindDeviceActivity.class);
								intent.putExtra("device_type", getIntent().getStringExtra("device_type"));
								startActivity(intent);
							}
						}
					}
				});
	}

	private void cancelPendingRequests() {
		// clear, unlike dispose, keeps the CompositeDisposable usable, so later scans can still
		// add their subscriptions.
		disposables.clear();
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ends one connection attempt. Because of attemptEnded, it acts once until connectWithCallback
	 * resets the flag, even though the timer, the receiver, the callbacks and the worker thread
	 * all call it, each on the main thread.
	 */
	private void endConnectAttempt() {
		if (attemptEnded) return;
		attemptEnded = true;

		// Cancel timer.
		if (timerDisposable != null) {
			timerDisposable.dispose();
		}
		// If targetSsid is empty, nothing happens and attemptEnded stays true.
		if (!TextUtils.isEmpty(targetSsid)) {
			Logger.debug("target : " + targetSsid + " current : " + WifiUtils.normalizeSsid(wifiInfo.getSSID()));
			if (WifiUtils.normalizeSsid(wifiInfo.getSSID()).equals(targetSsid) &&
					wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
				// Success hands the prepared deviceBean and the target SSID to WifiInfoActivity,
				// and the "before" extra names this screen as the caller. A target of "UIDabc"
				// yields the GID "abc".
				connectHelper.onSuccess(null);
				Intent mIntent = new Intent(this, WifiInfoActivity.class);
				mIntent.putExtra("dev_info", deviceBean);
				mIntent.putExtra("before", "DevConfigActivity");
				mIntent.putExtra("intent_target_ssid", targetSsid);
				// WifiInfoActivity reads the GID: the access point is named "UID" + GID.
				mIntent.putExtra("GID", targetSsid.substring("UID".length()));
				startActivity(mIntent);
			} else {
				// Any other state, including a different network or an unfinished link, counts as
				// a failure.
				connectHelper.onError();
				// Secured networks get either the manual connection screen or the settings dialog,
				// depending on AppConfig.manualWifiConnect. Open networks only get a toast.
				if (needPassword) {
					if (AppConfig.manualWifiConnect) {
						// openHandleConnectWifi also finishes this screen, while the dialog keeps
						// it open.
						openHandleConnectWifi();
					} else {
						showConnectFailDialog();
					}
				} else {
					showToast(R.string.DM_Connect_fail);
				}
			}
		}
	}


	private void openHandleConnectWifi() {
		startActivity(new Intent(activity, HandleConnectWifiActivity.class));
		finish();
	}


	/**
	 * 连接AP失败--弹框提示
	 */
	private void showConnectFailDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		// The message names the target SSID on its own line.
		dialog.setMessage(getString(R.string.K2702_connect_wifi_fail_no_access) + "\n" + targetSsid);
		dialog.setPositiveButton(getString(R.string.yes),
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
						try {
							// Caught because a device may have no activity for the Wi-Fi settings
							// action; the error is only logged.
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						} catch (Exception ex) {
							Logger.error(ex);
						}
					}
				});
		dialog.setNegativeButton(getString(R.string.no),
				new ConfirmDialog.CancelListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
}
