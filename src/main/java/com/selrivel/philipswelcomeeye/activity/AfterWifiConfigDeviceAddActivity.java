/*
 * Final step of adding a device after Wi-Fi setup. The form is filled in three steps: first
 * default strings, then the stored row whose _id arrives in the intent, then any GID extra.
 * Confirm runs save(), which validates the four fields, rejects a name or GID already in
 * tb_device, inserts the row with the chosen channel count and starts a timer. The timer keeps
 * asking LTPushSevices to open alarm push for the GID and records each outcome through SpUtil.
 * Only when save() returns true is the GID registered with GlnkClientUtils and MainTabActivity
 * started. Cancel and Back also lead to MainTabActivity.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.AddDevDialogAdapter;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配置WiFi完成后，添加设备
 */
public class AfterWifiConfigDeviceAddActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "AfterWifiConfigDeviceAddActivity";

	private EditText mEtDevName = null;
	private EditText mEtGID = null;
	private EditText mEtDevUsername = null;
	private EditText mEtDevUserpwd = null;

	private Button mBtnConfirm = null;
	private ImageView mIVShowPwd = null;
	private ImageView mIVCancel = null;

	/**
	 * Row loaded from tb_device when the intent carries a non-blank _id; used only in onCreate to
	 * fill in the GID and credentials.
	 */
	private HashMap<String, Object> dev = null;

	/**
	 * True while the password is shown as plain text; showOrHidePwd flips it and uses it to pick
	 * both the transformation and the eye icon.
	 */
	private boolean isPwdShowIconSelect = false;
	
	/**
	 * Failed push attempts per GID; set to 0 at the start of every save() and whenever the timer
	 * stops, then read and raised from the push callback.
	 */
	private HashMap<String, Integer> mRetryMap = new HashMap<String, Integer>();

	private Dialog alertDialog;
	private TextView mTvDevChannel;
	
	private LTPushSevices mInstancePushSet;

	/**
	 * Holds the most recently started retry timer so onDestroy can cancel it; a timer started by
	 * an earlier save() is no longer referenced here.
	 */
	private Timer mTimer;

	/**
	 * 通道数，默认为2
	 */
	private int channels = 2;// 通道数默认选择2

	/**
	 * 当前选中的通道（从1开始），默认为2
	 */
	private int mChannelNumber = 2;
	
	//通道选择选项
	private String[] mChannelArray = {"1", "2"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_add_after_config_wifi);

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.getDeviceId();

		BellApplication.getInstance().addActivity(this);
		mEtDevName = (EditText) findViewById(R.id.et_dev_name);
		mEtGID = (EditText) findViewById(R.id.et_GID);
		mEtDevUsername = (EditText) findViewById(R.id.et_dev_username);
		mEtDevUserpwd = (EditText) findViewById(R.id.et_dev_userpwd);
		mTvDevChannel = (TextView) findViewById(R.id.tv_after_wifi_config_dev_channel);
		// The label text "2" matches the defaults of channels and mChannelNumber, so the screen
		// and the inserted value agree until the user picks another option.
		mTvDevChannel.setText("2");

		mEtDevName.setText(getString(R.string.OT_Default_DeviceName));
		mEtDevUsername.setText(getString(R.string.OT_Default_Username));
		mEtDevUserpwd.setText(getString(R.string.OT_Default_Password));
		mEtDevUserpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//默认隐藏密码

		mIVShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
		mIVShowPwd.setOnClickListener(this);

		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);

		Intent intent = getIntent();
		String _id = intent.getStringExtra("_id");

		// A blank or whitespace-only _id skips the lookup and keeps the defaults; otherwise the
		// stored GID, username and password replace them, while the device name keeps its default.
		if (_id != null && !"".equals(_id.trim())) {
			DBService dbService = new DBService(this);
			dev = dbService.queryDevice("select * from tb_device where _id=?", new String[] {_id});
			dbService.close();
			mEtGID.setText("" + dev.get("_gid"));
			mEtDevUsername.setText("" + dev.get("_username"));
			mEtDevUserpwd.setText("" + dev.get("_passwd"));
		}

		// Applied after the stored row, so a GID extra takes precedence over the one read from the
		// database.
		String gid = intent.getStringExtra("GID");
		if (gid != null) {
			mEtGID.setText(gid);
		}

		//params监听
		mBtnConfirm.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		mTvDevChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mChannelNumber is 1-based while the adapter takes a 0-based index, so the
				// default 2 opens the list with "2" (index 1) marked.
				showSelectDialog(getString(R.string.DM_Device_Channel), mChannelArray, mChannelNumber - 1);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_config_device_cancel:
				startActivityToMainTabActivity();
				break;
			case R.id.iv_show_pwd:
				// show or hide password
				showOrHidePwd();
				break;
			case R.id.btn_confirm:
				// save() shows its own toast for each failure; only a true result registers the
				// GID and moves to the main tab, and this screen is not finished here.
				boolean isAddSuccess = save();
				if (isAddSuccess) {
					GlnkClientUtils.getInstance().addGID(mEtGID.getText().toString());
					setResult(RESULT_OK);
					//新添加设备后导航到首页
					startActivity(new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取LayoutInflater实例
	 *
	 * @return
	 */
	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * show select device channel dialog
	 * 构造弹窗
	 */
	private void showSelectDialog(String title, String[] strings, int position) {
		// A new dialog is built on every tap and stored in alertDialog, which both the cancel text
		// and item clicks dismiss.
		LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_adddev);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		ListView lv = (ListView) dialogView.findViewById(R.id.lv_adddev);
		setDialogList(lv, strings, position);

		alertDialog = new Dialog(this, R.style.CustomDialogTheme);
		alertDialog.setContentView(dialogView);
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 设置显示Dialog的位置
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * @param lv
	 * 设置listview item选项
	 * @param strings
	 * @param position
	 */
	private void setDialogList(final ListView lv, final String[] strings,
                               final int position) {
		//传入上下文对象,获取样式,数据源,初始化
		final AddDevDialogAdapter adapter = new AddDevDialogAdapter(AfterWifiConfigDeviceAddActivity.this, strings, position);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();
				mTvDevChannel.setText(adapter.getItem(position));//将设备通道数设置给控件显示
				// The count is parsed from the item text, not the position, so every entry of
				// mChannelArray must be an integer string.
				channels = Integer.parseInt(adapter.getItem(position));
				Log.i(TAG, "onItemChlick() = " + channels);
				// Stored 1-based: picking position 0 ("1") gives channels = 1 and mChannelNumber =
				// 1, and the next showSelectDialog passes 0 back as the marked index.
				mChannelNumber = position + 1;
			}
		});
	}

	/**
	 * 启动主界面
	 */
	private void startActivityToMainTabActivity(){
		Intent intent = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示隐藏密码
	 */
	private void showOrHidePwd() {
		if (isPwdShowIconSelect) {
			isPwdShowIconSelect = false;
			// hide password
			mEtDevUserpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mIVShowPwd.setImageResource(R.drawable.btn_show_password_big);
		} else {
			isPwdShowIconSelect = true;
			// show password
			mEtDevUserpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mIVShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
		}
		// Switching the transformation method moves the cursor, so it is put back at the end of
		// the text.
		mEtDevUserpwd.setSelection(mEtDevUserpwd.getText().length());
	}

	/**
	 * 保存设备信息
	 *
	 * @return
	 */
	private boolean save() {
		// Fields are checked in the order name, GID, username, password. Each is trimmed only for
		// the empty test, so the untrimmed text is what gets stored. The retry counter for this
		// GID is cleared before validation, even when validation then fails.
		final String gid = mEtGID.getText().toString();
		String username = mEtDevUsername.getText().toString();
		String userpwd = mEtDevUserpwd.getText().toString();
		String name = mEtDevName.getText().toString();

		// 初始化设备信息的键值对
		mRetryMap.put(gid, 0);

		// validation
		if (name == null || "".equals(name.trim())) {
			Toast.makeText(AfterWifiConfigDeviceAddActivity.this, R.string.DM_Input_Device_Name, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (gid == null || "".equals(gid.trim())) {
			Toast.makeText(AfterWifiConfigDeviceAddActivity.this, R.string.DM_Input_GID, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (username == null || "".equals(username.trim())) {
			Toast.makeText(AfterWifiConfigDeviceAddActivity.this, R.string.DM_Input_Username, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (userpwd == null || "".equals(userpwd.trim())) {
			Toast.makeText(AfterWifiConfigDeviceAddActivity.this, R.string.DM_Input_Pwd, Toast.LENGTH_SHORT).show();
			return false;
		}

		//补全数据库中数据表中到字段
		int alarmSW = 0;// 不开启报警
		// Fixed starting values for the other columns of a new row: alarm off, no alarms counted,
		// not verified online, empty version and type.
		int alarmCount = 0;//0
		int validation = 0;//未联网验证
		String version = "";// 版本号
		String type = "";// 设备类型
		// 保存
		DBService dbService = new DBService(this);
		// Both lookups are exact matches on the untrimmed text; a non-null map means a row with
		// that name or GID exists. When both exist, only the name message is shown.
		HashMap<String, Object> devNameResultMap = dbService.queryDevice("select * from tb_device where _name=?", new String[] {name});
		HashMap<String, Object> devGidResultMap = dbService.queryDevice("select * from tb_device where _gid=?", new String[] {gid});

		if (devNameResultMap != null || devGidResultMap != null) {
			// 设备已经存在/GID已经存在
			// toast message
			if (devNameResultMap != null) {
				Toast.makeText(this, R.string.DM_Device_exist, Toast.LENGTH_SHORT).show();
				dbService.close();
				return false;
			}
			if (devGidResultMap != null) {
				Toast.makeText(this, R.string.DM_GID_Exist, Toast.LENGTH_SHORT).show();
				dbService.close();
				return false;
			}
		} else {
			// New row: empty IP and port, status 0, and channels as last picked in the dialog, or
			// 2 if it was never changed.
			String _ip = "";
			String _port = "";
			Log.i(TAG, "insert channels AfterWifiConfigDeviceAddActivity ==> " + channels);
			int _status = 0;
			String _descrip = "";
			String _reserve1 = "";
			// 只绑定前16个参数，其余字段为null
			dbService.executeSQL("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{null, name, gid, _ip, _port, username, userpwd, channels, alarmSW, alarmCount, validation, _status, version, type, _descrip, _reserve1});

			/**
			 * 开启设备报警推送，失败时定时重试
			 */
			final BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
			device.comid = "COM_ID_PLACEHOLDER";
			device.devname = name;
			device.devno = gid;
			device.alarmtype = Final.mAlarmType[0];

			// Runs every 5 s from now until one response cancels it, either on success or after
			// the fifth failure, or until the screen is destroyed. Each run asks again whatever
			// the previous request returned.
			final Timer timer = new Timer();
			mTimer = timer;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The singleton is fetched again on each tick and kept in a field, while the
					// device bean is built once and reused for every request.
					mInstancePushSet = LTPushSevices.getSingleton();
					mInstancePushSet.openDevicePushSever(device, new INetResponse() {
						
						@Override
						public void onResult(int result) {
							// Only 1 counts as success. The push switch for this GID is stored as
							// unchecked and motion detection as checked, then the counter is
							// cleared and the timer stopped.
							if(result == 1){
								toastMessage(result);
								SpUtil.getInstance(AfterWifiConfigDeviceAddActivity.this).setPushButtonIsChecked(gid, false);
								SpUtil.getInstance(AfterWifiConfigDeviceAddActivity.this).setMoveDetectionButtonIsChecked(gid, true);
								LogUtils.e("-------gid"+gid + SpUtil.getInstance(AfterWifiConfigDeviceAddActivity.this).getPushButtonIsChecked(gid));
								//开启成功就重置重试次数
								mRetryMap.put(gid, 0);
								//并停止定时器
								timer.cancel();
							}else{
								// For any other result the push switch and motion detection are
								// both stored as checked before the retry count decides whether to
								// go on.
								SpUtil.getInstance(AfterWifiConfigDeviceAddActivity.this).setPushButtonIsChecked(gid, true);
								SpUtil.getInstance(AfterWifiConfigDeviceAddActivity.this).setMoveDetectionButtonIsChecked(gid, true);
								int retryNum = mRetryMap.get(gid);
								// The counter goes 0→1→2→3→4 on the first four failures. On the
								// fifth, the stored 4 fails this test, so the failure toast shows,
								// the counter resets and the timer stops. Ticks keep firing every
								// 5 s meanwhile, so responses are counted, not ticks.
								if(retryNum <= 3){//失败后继续重试
									mRetryMap.put(gid, ++retryNum);
								}else{
									toastMessage(result);
									mRetryMap.put(gid, 0);
									timer.cancel();
								}
							}
						}
					});
				}
			};
			//五秒执行一次
			timer.scheduleAtFixedRate(task, 0, 5000);
		}

		// Reached only after the insert; the duplicate branches close the service themselves and
		// return false.
		dbService.close();
		return true;
	}

	/**
	 * @param result
	 * 判断报警推送的开启与否状态
	 * 弹出提示信息
	 */
	private void toastMessage(int result){
		// Only 1 means success; any other code, including the last failure after retries, shows
		// the failure text.
		if(result == 1){
			toast(getResources().getString(R.string.DM_OpenPush_Success));
		}else {
			toast(getResources().getString(R.string.DM_OpenPush_Fail));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that comes back with RESULT_OK is read as a scan whose "result" extra
		// becomes the GID; the request code is not checked.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			mEtGID.setText(scanResult);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTimer stays null until a save() passes validation and the duplicate checks; cancelling
		// stops further ticks once the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass handling runs first, then MainTabActivity is started, as with the cancel
		// icon.
		super.onBackPressed();
		startActivityToMainTabActivity();
	}
}
