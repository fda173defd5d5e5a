/*
 * Shows and edits the settings of one doorbell device, found through DeviceManager by the GID in
 * the intent extra "dev_info_gid". On creation it opens a command session that queries online
 * status, abilities and firmware version, stores parts of the replies on the device and in the
 * database, and then checks for a firmware upgrade. One click handler dispatches to selection
 * dialogs, push alarm toggles, time sync, stream switching, deletion and other screens. The
 * device's type field doubles as the push state: 0 means ring alerts only, 1 motion alerts only, 2
 * both, and any other value neither; each toggle writes a new value through AlarmPushManager and
 * redraws both switches from the device. The device is looked up again in onResume and whenever an
 * EventBus push state message with the same GID arrives, which is why the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.DoorPasswordActivity;
import com.selrivel.philipswelcomeeye.activity.EditActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.selrivel.philipswelcomeeye.adapter.AddDevDialogAdapter;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.taltalia.lib.util.BusyDialog;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.PermissionHelper;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.BaseDialog.OnSelectListener;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.msg.MessagePushState;
import com.taltalia.bell.presenter.OperationCallback;
import com.taltalia.bell.command.ByteResponseListener;
import com.taltalia.bell.command.CommandManager;
import com.taltalia.bell.command.CommandResultListener;
import com.taltalia.bell.command.CommandSession;
import com.taltalia.bell.command.QueryRequests;
import com.taltalia.bell.command.ResponseParser;
import com.taltalia.bell.presenter.impl.LoadingDialogPresenter;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.share.view.ShareDeviceActivity;
import com.taltalia.bell.utils.DialogUtils;
import com.taltalia.bell.view.DeviceDialogManager;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备配置界面
 * 
 * @note 封装修改设备参数、时间同步、设备删除类
 */
public class ConfigActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;// 返回按钮
	private LinearLayout editLayout;// 设备编辑
	private LinearLayout doorPasswordLayout;// 门锁密码界面
	private LinearLayout lockNumLayout;// 锁的数量
	private LinearLayout configWifiLayout;// 配置无线网
	private LinearLayout upgradeLayout;// 设备升级
	private LinearLayout shareLayout;// 设备分享
	private LinearLayout unlockSettingLayout;//开锁设置
	private TextView syncTimeButton;// 同步时间
	private TextView deleteButton;  // 删除设备
	private ImageView ringAlertIcon;// 门铃报警开关
	private ImageView moveAlertIcon;// 移动侦测开关
	private ImageView upgradeIcon;
	private TextView bitStreamText;// 码流选择
	private TextView lockNumText;// 锁的数量显示
	private TextView deviceNameText;// 设备昵称
	private LinearLayout bitStreamLayout;// 码流

	private RelativeLayout ringAlertLayout;// 门铃报警布局
	/**
	 * These two flags mirror what refreshPushSwitches last drew, and the toggle methods read them
	 * to work out the combined push type to send.
	 */
	private boolean moveAlertOn;// 是否开启移动侦测报警
	private boolean ringAlertOn;// 是否开启门铃报警
	/**
	 * Created by queryDeviceInfo; the loading dialog's cancel handler stops it and sets it back to
	 * null.
	 */
	private CommandSession commandSession;// 命令请求对象
	/**
	 * Reassigned in onResume and onPushMessageReceive, so callbacks read it through
	 * ConfigActivity.this.device rather than a copy taken earlier.
	 */
	private DeviceBean device;// 当前设备对象
	private String deviceGid;// 设备GID
	/**
	 * Holds the most recent select dialog so its cancel text and list item clicks can dismiss it;
	 * each showSelectDialog call replaces it with a new one.
	 */
	private Dialog selectDialog;// 选择对话框
	private String[] streamNames;// 码流的名字
	private String firmwareVersion;// 固件版本号
	private String firmwareBuild;// 固件编译日期
	/**
	 * Changed only after the device confirms a stream switch, and used to preselect the row when
	 * the stream dialog opens.
	 */
	private int streamModeIndex = 0; //码流模式的下标
	/**
	 * Set before the switch request is sent; the success handler compares it against streamNames
	 * to find the new index.
	 */
	private String currentStreamName;//当前码流模式名称
	/**
	 * Row p stands for p + 1 locks, which is the number stored in the database and on the device.
	 */
	private String[] lockNumOptions = {"1", "2"};

	private String[] pushModeNames = new String[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.debug("onCreate()");
		setContentView(R.layout.activity_config);
		// initView must run before initData, which sets click listeners on the views it finds;
		// initListener then loads the device that every later handler reads.
		initView();
		initData();
		initListener();
		// Registered last, so onPushMessageReceive can only run once device has been set.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		this.upgradeIcon = findViewById(R.id.upgrade_icon);
		this.lockNumLayout = findViewById(R.id.ll_select_lock_num);
		this.backButton = findViewById(R.id.iv_back);
		this.editLayout = findViewById(R.id.linearLayout1);
		this.doorPasswordLayout = findViewById(R.id.linearLayout2);
		this.syncTimeButton = findViewById(R.id.bt_syn_time);
		this.deleteButton = findViewById(R.id.bt_del_device);
		this.configWifiLayout = findViewById(R.id.llConfigWIFI);
		this.ringAlertLayout = findViewById(R.id.rl_ring_alert);
		this.ringAlertIcon = findViewById(R.id.iv_ring_alert);
		this.moveAlertIcon = findViewById(R.id.iv_move_alert);
		this.deviceNameText = findViewById(R.id.tv_dev_name);
		this.lockNumText = findViewById(R.id.tv_lock_num);
		this.bitStreamLayout = findViewById(R.id.ll_bit_str_switch);
		this.bitStreamText = findViewById(R.id.tv_bit_str_cur);
		this.upgradeLayout = findViewById(R.id.upgrade_linearLayout);
		this.shareLayout = findViewById(R.id.ll_share_device);
		this.unlockSettingLayout = findViewById(R.id.ll_unlock_setting);
	}

	@Override
	protected void initData() {
		// Every clickable row and switch routes to onClick, which dispatches by view id.
		this.backButton.setOnClickListener(this);
		this.editLayout.setOnClickListener(this);
		this.doorPasswordLayout.setOnClickListener(this);
		this.syncTimeButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.lockNumLayout.setOnClickListener(this);
		this.configWifiLayout.setOnClickListener(this);
		this.ringAlertIcon.setOnClickListener(this);
		this.moveAlertIcon.setOnClickListener(this);
		this.bitStreamLayout.setOnClickListener(this);
		this.upgradeLayout.setOnClickListener(this);
		this.shareLayout.setOnClickListener(this);
		this.unlockSettingLayout.setOnClickListener(this);
	}

	@Override
	protected void initListener() {
		Intent intent = getIntent();
		// The GID is kept so onResume and push messages can look the device up again; the rest of
		// the screen assumes this lookup returns a device.
		deviceGid = intent.getStringExtra("dev_info_gid");
		device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);
		Logger.debug(device.toString());

		// Indexes 0 to 2 match both the rows of the stream dialog and the stream type passed to
		// switchBitStream.
		streamNames = new String[3];
		streamNames[0] = this.getResources().getString(R.string.DM_Preview_AoWithVo_20);
		streamNames[1] = this.getResources().getString(R.string.DM_Preview_AoWithVo_10);
		streamNames[2] = this.getResources().getString(R.string.DM_Preview_PicWithVo);

		pushModeNames[0] = this.getResources().getString(R.string.DM_Push_Talk);
		pushModeNames[1] = this.getResources().getString(R.string.DM_Full_duplex_Speech);
		refreshPushSwitches();
		// Queries with node 0 and the CCTV flag off; cancelling the loading dialog stops the
		// session and clears the field.
		queryDeviceInfo(device.getPassword(), 0, false, new LoadingDialogPresenter(this) {
			@Override
			public void onCancelled() {
				super.onCancelled();
				commandSession.stop();
				commandSession = null;
			}
		});

		// 显示分享信息
		shareLayout.setVisibility(View.VISIBLE);
		upgradeLayout.setVisibility(View.VISIBLE);

		// The unlock setting row is shown only when BusyDialog.isEnabled() returns true.
		unlockSettingLayout.setVisibility(BusyDialog.isEnabled() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks the device up again on each resume, then redraws lock number, name, upgrade icon
		// and switches; an empty lock number displays as 1.
		device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);
		if (!TextUtils.isEmpty(device.getLockNum())) {
			lockNumText.setText(device.getLockNum());
		} else {
			lockNumText.setText("1");
		}

		deviceNameText.setText(device.getName());

		// Passing false means a cancelled upgrade check only shows the upgrade icon and never
		// opens the device dialog.
		refreshDevice(false);

		refreshPushSwitches();
	}

	private void refreshPushSwitches() {
		// For example, type 2 turns both switches on, while type 3 turns both off because it
		// matches neither test.
		if (device.getType() == 0 || device.getType() == 2) {
			ringAlertIcon.setImageResource(R.drawable.btn_switch_on);
			ringAlertOn = true;
		} else {
			ringAlertIcon.setImageResource(R.drawable.btn_switch_off);
			ringAlertOn = false;
		}

		if (device.getType() == 1 || device.getType() == 2) {
			moveAlertIcon.setImageResource(R.drawable.btn_switch_on);
			moveAlertOn = true;
		} else {
			moveAlertIcon.setImageResource(R.drawable.btn_switch_off);
			moveAlertOn = false;
		}
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 对话框
	 *
	 * @param title 主题
	 * @param options
	 * @param currentIndex
	 * @param listener
	 */
	protected void showSelectDialog(String title, String[] options, int currentIndex, final OnSelectListener listener) {
		View layout = getInflater().inflate(R.layout.adddev_dialog, null);
		TextView cancelTextView = layout.findViewById(R.id.tv_adddev);
		TextView titleTextView = layout.findViewById(R.id.tv_dialog_title);
		titleTextView.setText(title);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		ListView listView = layout.findViewById(R.id.lv_adddev);
		setupListView(listView, options, currentIndex, listener);

		// The dialog is created after the list is set up, but the field is only read by the click
		// handlers, which cannot fire before show is called.
		selectDialog = new Dialog(this, R.style.CustomDialogTheme);
		selectDialog.setContentView(layout);// 自定义对话框
		Window dialogWindow = selectDialog.getWindow();
		// Anchored to the bottom edge and stretched to full width, with the height following the
		// list content.
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		selectDialog.show();
	}

	private void setupListView(final ListView listView, String[] options, int currentIndex, final OnSelectListener listener) {
		final AddDevDialogAdapter adapter = new AddDevDialogAdapter(this, options, currentIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Marks the tapped row, dismisses the dialog and only then reports the position to the
			// caller.
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				adapter.selectedPosition = pos;
				adapter.notifyDataSetChanged();
				selectDialog.dismiss();
				listener.onSelect(pos);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 选择锁的数量
			case R.id.ll_select_lock_num: {
				// Dialog rows start at 0 while the stored count starts at 1, so a stored "2"
				// preselects row 1 and an empty value preselects row 0.
				int selection = TextUtils.isEmpty(device.getLockNum()) ? 1 : Integer.valueOf(device.getLockNum());
				showSelectDialog(getString(R.string.DM_Lock_Number), lockNumOptions, selection - 1, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						lockNumText.setText(lockNumOptions[position]);
						// 保存配置
						DeviceDbHelper dbHelper = new DeviceDbHelper(ConfigActivity.this);
						// Choosing row 1 saves 2 to the database and to the in-memory device, so
						// the next time the dialog opens it preselects the same row.
						dbHelper.updateLockNum(deviceGid, position + 1);
						dbHelper.close();
						device.setLockNum(String.valueOf(position + 1));
					}
				});
			}
			break;

			// 重新配置wifi
			case R.id.llConfigWIFI:

				// The WiFi screen opens only through the location permission check's callback.
				PermissionHelper.checkLocationPermission(this, this::openWifiSetting);

				break;

			// 点击移动侦测报警开关按钮
			case R.id.iv_move_alert:
				// Which way the switch goes depends on the flag last drawn by refreshPushSwitches,
				// not on a fresh query to the device.
				Logger.debug("按下移动侦测开关按钮");
				if (moveAlertOn) {// 开启了，所以按下关闭
					disableMotionAlert();
				} else {
					enableMotionAlert();
				}
				break;

			// 点击铃声报警开关按钮
			case R.id.iv_ring_alert:
				Logger.debug("按下铃声开关按钮");
				if (ringAlertOn) {// 开启了，所以按下关闭
					disableRingAlert();
				} else {
					enableRingAlert();
				}
				break;

			// 点击返回按钮
			case R.id.iv_back:
				finish();
				break;

			// 点击了同步时间按钮
			case R.id.bt_syn_time:
				// On success or failure a toast follows the loading presenter's own handling;
				// cancelling clears the manager's subscriptions.
				DeviceManager.getInstance().syncTime(this, device, new LoadingDialogPresenter(this) {
					@Override
					public void onSuccess(Object data) {
						super.onSuccess(data);
						showToast(R.string.DM_Synchronization_Success);
					}

					@Override
					public void onFailure(Object errorType) {
						super.onFailure(errorType);
						showToast(R.string.DM_Synchronization_Fail);
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						DeviceManager.getInstance().clearSubscriptions();
					}
				});
				break;


			// 打开设备编辑界面
			case R.id.linearLayout1:
				openActivity(EditActivity.class);
				break;

			// 门锁密码
			case R.id.linearLayout2:
				openActivity(DoorPasswordActivity.class);
				break;

			// 门铃码流码流切换
			case R.id.ll_bit_str_switch:
				// The current stream index preselects the row, and the chosen position goes
				// straight to switchBitStream as the stream type.
				showSelectDialog(getResources().getString(R.string.DM_PreviewMode), streamNames, streamModeIndex, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						switchBitStream(position, new LoadingDialogPresenter(ConfigActivity.this) {

							@Override
							public void onSuccess(Object data) {
								super.onSuccess(data);

							}

							@Override
							public void onNext(Object errorType) {
								super.onNext(errorType);
							}
						});
					}
				});
				break;

			// 点击了删除设备按钮
			case R.id.bt_del_device: {
				// Deletion runs only from the positive button; the negative button's handler does
				// nothing.
				DialogUtils.createBuilder(this)
						.setTitle(getString(R.string.DM_Confirm_to_delete))
						.setPositiveButton(getString(R.string.DM_Device_Delete), (d, w)->onConfirmDelete(d,w))
						.setNegativeButton(getString(R.string.cancel), (d,w)->onCancelDelete(d,w))
						.create()
						.show();
			}
			break;

			// 版本升级
			case R.id.upgrade_linearLayout:
				openActivity(DeviceUpgradeActivity.class);
				break;

			// 设备分享
			case R.id.ll_share_device:
				// 开始分享设备
				shareDevice(device);
				break;

			// 开锁设置
			case R.id.ll_unlock_setting:
				openActivity(UnlockSettingActivity.class);
				break;
			default:
				break;
		}

	}

	/**
	 * The extras name this screen as the caller and pass the device GID to the WiFi screen.
	 */
	private void openWifiSetting() {
		Intent intent = new Intent(ConfigActivity.this, WifiInfoActivity.class);
		intent.putExtra("before", "ConfigActivity");
		intent.putExtra("GID", device.getGid());
		startActivity(intent);
	}

	private void onConfirmDelete(DialogInterface dialog, int which) {
		// Type 3 means both alarms are already off, so the device is deleted at once; otherwise
		// push is first set to 3 and deletion waits until that succeeds.
		if (device.getType() == 3) {
			deleteDeviceAndReturn();
		} else {
			togglePush(3, result -> onDeleteResult(result));
		}
	}

	/**
	 * When the push change fails, a timeout toast is shown and the device is kept.
	 */
	private void onDeleteResult(boolean result) {
		if (result) {
			deleteDeviceAndReturn();
		} else {
			showToast(R.string.DM_Connection_Timeout);
		}
	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(ConfigActivity.this, cls);
		// The bean goes under "dev_info", so the started screen receives both it and the database
		// row.
		intent.putExtra("dev_info", device);
		// The program's edit and door password screens read the tb_device row under "dev".
		DBService db = new DBService(this);
		// The DBService is closed right after the query, before the activity starts.
		intent.putExtra("dev", db.queryDevice("select * from tb_device where _gid=?", new String[]{deviceGid}));
		db.close();
		startActivity(intent);
	}

	/**
	 * 分享设备
	 *
	 * @param device
	 */
	public void shareDevice(final DeviceBean device) {
		// The invite address is fixed and reaches the share screen as the "intent_url" extra.
		String inviteUrl = "https://invite.example/webs/invite_nologin/page_G0058/index.jsp";

		startShareActivity(device, inviteUrl);
	}

	/**
	 * 启动发起分享界面
	 *
	 * @param device
	 * @param inviteUrl
	 */
	private void startShareActivity(DeviceBean device, String inviteUrl) {
		// Starts the share screen through the inherited activity reference, passing the GID
		// instead of the whole bean.
		Intent intent = new Intent(activity, ShareDeviceActivity.class);
		intent.putExtra("dev_info_gid", device.getGid());
		intent.putExtra("intent_url", inviteUrl);
		activity.startActivity(intent);
	}

	private static void onCancelDelete(DialogInterface dialog, int which) {
	}

	/**
	 * Deletes through DeviceManager, opens the main tab screen and finishes this one, so back does
	 * not return to the deleted device.
	 */
	private void deleteDeviceAndReturn() {
		DeviceManager.getInstance().deleteDevice(this, device);
		Intent intent = new Intent(ConfigActivity.this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Synchronized on the activity, so two calls cannot run their setup at the same time; the
	 * loading dialog starts before the request is sent.
	 */
	protected synchronized void switchBitStream(final int type, final LoadingDialogPresenter presenter) {
		presenter.onStart();
		// A type outside 0 to 2 leaves currentStreamName as it was, so a later success would show
		// the previous name.
		switch (type) {
			case 0:
				currentStreamName = streamNames[0];
				break;
			case 1:
				currentStreamName = streamNames[1];
				break;
			case 2:
				currentStreamName = streamNames[2];
				break;
			default:
				break;
		}

		Logger.debug("switchBitStreamMode--开始切换码流" + type);

		CommandManager.getInstance(this).switchStream(type, device.toPushDevice(), new ByteResponseListener() {

			@Override
			public void onSuccess(Object outObject) {
				presenter.onSuccess(outObject);
				byte[] data = (byte[]) outObject;
				Logger.debug("onsuccess" + Arrays.toString(data));
				// Compared by reference, which matches because currentStreamName is always one of
				// the streamNames elements; the label and index change only here.
				if (currentStreamName == streamNames[0]) {
					streamModeIndex = 0;
					bitStreamText.setText(streamNames[0]);
				} else if (currentStreamName == streamNames[1]) {
					streamModeIndex = 1;
					bitStreamText.setText(streamNames[1]);
				} else if (currentStreamName == streamNames[2]) {
					streamModeIndex = 2;
					bitStreamText.setText(streamNames[2]);
				}
			}

			@Override
			public void onFailure(final int errCode) {
				// Failure is moved onto the UI thread before the presenter is told and a toast is
				// shown.
				ConfigActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						presenter.onNext(errCode);
						// 4 表示超时
						if (errCode == 4) {
							showToast(getString(R.string.DM_ModifyInfo_Timeout));
						} else {
							showToast(getString(R.string.DM_EditPwd_Fail));
						}
						Logger.debug("onFailed" + "   errCode:" + errCode);
					}
				});
			}
		});

	}

	private void enableRingAlert() {
		// Turning ring alerts on keeps motion alerts as they are: 2 if motion is on, otherwise 0.
		int pushType = moveAlertOn ? 2 :
				0;
		togglePush(pushType, result -> onRingPushOpened(result));
	}

	private void onRingPushOpened(boolean result) {
		showToast(result ? R.string.DM_OpenPush_Success : R.string.DM_OpenPush_Fail);
	}


	private void disableRingAlert() {
		// Turning ring alerts off leaves 1 when motion is still on, otherwise 3 so that both are
		// off.
		int pushType = moveAlertOn ? 1 : 3;
		togglePush(pushType, result -> onRingPushClosed(result));
	}

	private void onRingPushClosed(boolean result) {
		showToast(result ? R.string.DM_ClosePush_Success : R.string.DM_ClosePush_Fail);
	}

	private void enableMotionAlert() {
		// Turning motion alerts on keeps ring alerts: 2 if ring is on, otherwise 1.
		int pushType = ringAlertOn ? 2 :
				1;
		togglePush(pushType, result -> onMotionPushOpened(result));
	}

	private void onMotionPushOpened(boolean result) {
		showToast(result ? R.string.DM_OpenMotionPush_Success : R.string.DM_OpenMotionPush_Fail);
	}

	private void disableMotionAlert() {
		// Turning motion alerts off leaves 0 when ring is still on, otherwise 3.
		int pushType = ringAlertOn ? 0 : 3;
		togglePush(pushType, result -> onMotionPushClosed(result));
	}

	private void onMotionPushClosed(boolean result) {
		showToast(result ? R.string.DM_CloseMotionPush_Success : R.string.DM_CloseMotionPush_Fail);
	}

	/**
	 * Shows progress, then sends the new type; the result handler hides progress and redraws both
	 * switches before the caller's callback shows its toast.
	 */
	private void togglePush(int type, AlarmPushManager.ResultCallback callback) {
		showProgress();
		AlarmPushManager.getInstance().setPushState(this, device, type, result -> onPushResult(callback, result));
	}

	private void onPushResult(AlarmPushManager.ResultCallback callback, boolean result) {
		dismissProgressDialog();
		refreshPushSwitches();
		callback.onResult(result);
	}

	/**
	 * Sets up a session in mode 1, connects, queues three requests on it and only then starts it;
	 * the loading callback succeeds only on the version reply, while a failed connection or
	 * version query reports an error and rechecks the upgrade as offline.
	 */
	private void queryDeviceInfo(String password, int nodeId, boolean cctv, OperationCallback callback) {
		callback.onStart();

		// Stores the given password on the device before the session is built from
		// device.toPushDevice().
		final DeviceBean device = this.device;
		device.setPassword(password);

		commandSession = new CommandSession();
		commandSession.setMode(1);
		commandSession.connect(device.toPushDevice(), nodeId, cctv, new CommandResultListener() {
			@Override
			public void onSuccess(int cmd, Object object) {
			}

			@Override
			public void onFailure(int code) {
				callback.onError();
				refreshDevice(false);
			}
		});

		QueryRequests.OnlineStatusRequest cctvRequest = new QueryRequests.OnlineStatusRequest();
		commandSession.send(cctvRequest.getBytes(), false, new CommandResultListener() {
			@Override
			public void onSuccess(int cmd, Object object) {
				// The online status reply is kept on the device as its channel index.
				ResponseParser.CctvStatusResponse response = new ResponseParser.CctvStatusResponse((byte[]) object);
				Logger.debug(response.toString());
				ConfigActivity.this.device.setChannelIndex(response.getStatus());
				Logger.debug("CCTV在线状态: " + response.getStatus());
			}

			@Override
			public void onFailure(int code) {
				Logger.debug("查询CCTV在线状态失败: " + code);
			}
		});

		QueryRequests.AbilityRequest abilityRequest = new QueryRequests.AbilityRequest();
		commandSession.send(abilityRequest.getBytes(), false, new CommandResultListener() {
			@Override
			public void onSuccess(int cmd, Object object) {
				ResponseParser.AbilityResponse response = new ResponseParser.AbilityResponse((byte[]) object);
				Logger.debug(response.toString());
				Logger.debug("是否支持CCTV: " + response.isSupportCctv());
				// The CCTV ability is set on the device, and the channel count read back
				// afterwards is saved to the database by device id.
				ConfigActivity.this.device.setFlagThousands(response.isSupportCctv());
				Logger.debug("channels = " + ConfigActivity.this.device.getChannels());
				DeviceDbHelper dbHelper = new DeviceDbHelper(ConfigActivity.this);
				dbHelper.updateChannels(ConfigActivity.this.device.getDeviceId(), ConfigActivity.this.device.getChannels());
				dbHelper.close();
			}

			@Override
			public void onFailure(int code) {
				Logger.debug("查询能力集失败: " + code);
			}
		});

		// Four zero bytes are sent with command code 469, and the reply is parsed as a version
		// response.
		byte[] versionQuery = new byte[4];
		commandSession.send(469, versionQuery, false, new CommandResultListener() {
			@Override
			public void onSuccess(int cmd, Object object) {
				// The loading callback succeeds as soon as this reply arrives, even if the parsing
				// below throws and is only logged.
				callback.onSuccess(null);
				byte[] response = (byte[]) object;
				ResponseParser.VersionResponse versionResponse = null;
				try {
					versionResponse = new ResponseParser.VersionResponse(response);

					firmwareVersion = versionResponse.version;
					firmwareBuild = versionResponse.build;
					DeviceManager manager = DeviceManager.getInstance();
					manager.saveVersion(ConfigActivity.this, ConfigActivity.this.device, firmwareBuild, firmwareVersion);
					// Stored as the build, then a comma, then the version.
					ConfigActivity.this.device.setVersion(firmwareBuild + "," + firmwareVersion);
					ConfigActivity.this.device.setPassword(device.getPassword());

					// A parsed version counts as online, so a cancelled upgrade check may open the
					// device dialog.
					refreshDevice(true);
				} catch (Exception e) {
					Logger.error(e);
				}
				Logger.debug("版本查询成功 : " + (versionResponse != null ? versionResponse.toString() : null));
			}

			@Override
			public void onFailure(int code) {
				refreshDevice(false);
				callback.onError();
			}
		});
		commandSession.start();
	}

	/**
	 * An available upgrade shows the icon, failure hides it, and cancel shows it and, when online
	 * is true, also opens the device dialog.
	 */
	private void refreshDevice(final boolean online) {
		DeviceManager.getInstance().checkFirmwareUpgrade(this, device, new DeviceManager.DeviceStepListener() {
			@Override
			public void onSuccess() {
				upgradeIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure() {
				upgradeIcon.setVisibility(View.GONE);
			}

			@Override
			public void onCancel() {
				upgradeIcon.setVisibility(View.VISIBLE);
				if (online) {
					DeviceDialogManager.getInstance().show(ConfigActivity.this, device);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so EventBus stops delivering push messages to this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPushMessageReceive(MessagePushState messagePushState) {
		Logger.debug(messagePushState.toString());
		// Only messages whose uid equals this device's GID look the device up again and redraw the
		// switches.
		if (device.getGid().equals(messagePushState.getUid())) {
			Logger.debug("update device push status");
			device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);
			refreshPushSwitches();
		}
	}

}
