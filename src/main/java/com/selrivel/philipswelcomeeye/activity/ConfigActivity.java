/*
 * Shows and edits the settings of one stored device. Its database row arrives as a map in the
 * "dev_info" extra and is read again by _id on each resume. Clicks open other screens with that
 * map, send device commands through Request (time sync, stream mode) or change push alerts through
 * SdkUtils. The two alert switches together pick one of four Final.mAlarmType entries. The SDK
 * result code then reaches handler, which updates the icons and the SpUtil flags that
 * queryCurrentAlarmTypeState reads back on the next start. Lock number and stream mode are chosen
 * in a shared bottom list dialog built by showSelectDialog.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.AddDevDialogAdapter;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.app.SdkUtils;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.common.SelectListDialog;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.listener.impl.LoadListenerImpl;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;
import com.selrivel.philipswelcomeeye.utils.HandlerUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.BeanCollections.DeviceBean;
import com.goolink.net.INetResponse;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Registers itself as click listener for the lock, Wi-Fi, stream-mode and both switch views; the
 * remaining buttons get anonymous listeners in setListener.
 */
public class ConfigActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "ConfigActivity";
	private ImageView mIvBack;
	private LinearLayout mLlEditDev;
	private LinearLayout mLlDoorPassword;
	private TextView mTvSynTime;
	private TextView mTvDeleteDev;
	private LinearLayout llConfigWIFI;
	private RelativeLayout mRlRingAlert;
	private ImageView mIvRingAlert;
	private ImageView iv_move_alert;
	private TextView mTvDevName;
	private LoadListenerImpl implDialog;
	private BeanCollections.DeviceBean deviceBean;
	private String mGid;
	/**
	 * mIsRingAlertOpen and mIsMoveDetectionOpen mirror the two switch icons; both config methods
	 * read them to pick the next alarm type, so they must change together with the icons.
	 */
	private boolean mIsRingAlertOpen;
	private boolean mIsMoveDetectionOpen;
	private TextView mTvLockNum;
	private LinearLayout mLlLockNumber;
	private String[] mBitStreamMode;
	private TextView tv_bit_str_cur;
	private LinearLayout mLlBitStrSwitch;

	/**
	 * Index into mBitStreamMode that the stream dialog preselects; it changes only after the
	 * device confirms a switch.
	 */
	private int curBitStream = 0;// 默认当前码流模式
	private int mLockNumber = 1;
	/**
	 * Choices shown for the lock number; list position p corresponds to saved lock number p + 1.
	 */
	private String[] mLockArray = { "1", "2" };
	/**
	 * Holds the label chosen in switchBitStreamMode so the success callback can map it back to an
	 * index.
	 */
	private String mStrBitStream;
	private String[] mStrVoiceModel = new String[2];
	/**
	 * True when the last switch tap was the ring alert, false for motion detection; toastMessage
	 * uses it to choose which message set to show.
	 */
	private boolean isPressRingSwtich = true; // 是否点击的报警开关

	/**
	 * Row of tb_device keyed by column names such as _id, _gid, _name, _username, _passwd and
	 * _channels; it is also passed whole to EditActivity and DoorPasswordActivity.
	 */
	private HashMap<String, Object> dev = null;

	/**
	 * Created on the main thread together with the activity, so SDK result codes posted through
	 * HandlerUtils.sendMsg are handled there; msg.what carries the response code, with 1 meaning
	 * success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// toastMessage runs first for every code, so any code other than 1 shows the failure
			// text for the switch that was tapped.
			toastMessage(msg.what);
			switch (msg.what) {
			case 1:
				implDialog.onSuccess(null);

				// deviceBean.alarmtype was set by initDeviceBean to one Final.mAlarmType entry
				// before the request, so these reference checks read the requested mode, not a
				// value returned by the server.
				if (deviceBean.alarmtype == Final.mAlarmType[0]) {
					mIvRingAlert.setImageResource(R.drawable.btn_switch_on);
					iv_move_alert
							.setImageResource(R.drawable.btn_switch_off);
					mIsRingAlertOpen = true;
					mIsMoveDetectionOpen = false;

					// Saved flags are inverted relative to the icons: false means the switch is
					// on, which is how queryCurrentAlarmTypeState and the delete check read them.
					// Example: ring only (index 0) saves push false and motion true.
					SpUtil.getInstance(ConfigActivity.this)
							.setPushButtonIsChecked(mGid, false);
					SpUtil.getInstance(ConfigActivity.this)
							.setMoveDetectionButtonIsChecked(mGid, true);

				} else if (deviceBean.alarmtype == Final.mAlarmType[1]) {
					mIvRingAlert.setImageResource(R.drawable.btn_switch_off);
					iv_move_alert.setImageResource(R.drawable.btn_switch_on);
					mIsRingAlertOpen = false;
					mIsMoveDetectionOpen = true;

					SpUtil.getInstance(ConfigActivity.this)
							.setPushButtonIsChecked(mGid, true);
					SpUtil.getInstance(ConfigActivity.this)
							.setMoveDetectionButtonIsChecked(mGid, false);

				} else if (deviceBean.alarmtype == Final.mAlarmType[2]) {
					mIvRingAlert.setImageResource(R.drawable.btn_switch_on);
					iv_move_alert.setImageResource(R.drawable.btn_switch_on);
					mIsRingAlertOpen = true;
					mIsMoveDetectionOpen = true;

					SpUtil.getInstance(ConfigActivity.this)
							.setPushButtonIsChecked(mGid, false);
					SpUtil.getInstance(ConfigActivity.this)
							.setMoveDetectionButtonIsChecked(mGid, false);

				} else if (deviceBean.alarmtype == Final.mAlarmType[3]) {
					mIvRingAlert.setImageResource(R.drawable.btn_switch_off);
					iv_move_alert
							.setImageResource(R.drawable.btn_switch_off);
					mIsRingAlertOpen = false;
					mIsMoveDetectionOpen = false;

					SpUtil.getInstance(ConfigActivity.this)
							.setPushButtonIsChecked(mGid, true);
					SpUtil.getInstance(ConfigActivity.this)
							.setMoveDetectionButtonIsChecked(mGid, true);

				}
				break;
			// These codes close the loading dialog as a failure without touching icons or saved
			// flags, so both switches keep their previous state.
			case -1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				implDialog.onFail(null);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_config);

		// The extra must hold the device map; mGid is read from it at once because init restores
		// the saved switch states by that id.
		dev = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"dev_info");
		mGid = (String) dev.get("_gid");

		LogUtils.i("devinfo " + " id:" + dev.get("_id") + " gid: "
				+ dev.get("_gid") + " username: " + dev.get("_username")
				+ " channel: " + dev.get("_channels"));

		// init must run before setListener, since setListener attaches to views that init looks
		// up.
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新读数据库
		String id = dev.get("_id").toString();
		if (id == null || "".equals(id.trim())) {
		} else {
			DBService db = new DBService(this);
			dev = db.queryDevice("select * from tb_device where _id=?",
					new String[] { id });
			mGid = (String) dev.get("_gid");
			db.close();
		}

		// getLockNumber returns -1 when nothing is saved for this device; the label then shows 1
		// without saving it.
		if (SpUtil.getInstance(this).getLockNumber(mGid) != -1) {
			mLockNumber = SpUtil.getInstance(this).getLockNumber(mGid);
			mTvLockNum.setText(String.valueOf(mLockNumber));
		} else {
			mTvLockNum.setText("1");
		}
		mTvDevName.setText((String) dev.get("_name"));
	}

	/**
	 * toast 报警开关信息
	 * */
	private void toastMessage(int msgType) {
		// alarmtype already holds the new mode. For the ring switch, indices 0 and 2 mean it was
		// turned on and 1 and 3 mean off; for the motion switch, 1 and 2 mean on and 0 and 3 mean
		// off. Example: tapping motion while ring is on sends index 2, so code 1 shows the
		// open-motion success text.
		if (isPressRingSwtich) {
			if (deviceBean.alarmtype == Final.mAlarmType[0]
					|| deviceBean.alarmtype == Final.mAlarmType[2]) {
				// 点击报警开关后报警为开启状态，提示开启报警结果
				if (msgType == 1) {
					toast(getResources()
							.getString(R.string.DM_OpenPush_Success));// 开启报警推送
				} else {
					toast(getResources().getString(
							R.string.DM_OpenPush_Fail));// 开启报警推送失败
				}
			} else if (deviceBean.alarmtype == Final.mAlarmType[1]
					|| deviceBean.alarmtype == Final.mAlarmType[3]) {
				// 点击报警开关后报警为关闭状态，提示关闭报警结果
				if (msgType == 1) {
					toast(getResources()
							.getString(R.string.DM_ClosePush_Success));// 关闭报警推送
				} else {
					toast(getResources().getString(
							R.string.DM_ClosePush_Fail));// 关闭报警推送失败
				}
			}
		} else {
			if (deviceBean.alarmtype == Final.mAlarmType[1]
					|| deviceBean.alarmtype == Final.mAlarmType[2]) {
				// 点击移动侦测开关后移动侦测为开启状态，提示开启移动侦测结果
				if (msgType == 1) {
					toast(getResources().getString(
							R.string.DM_OpenMotionPush_Success));// 开启移动推送成功
				} else {
					toast(getResources().getString(
							R.string.DM_OpenMotionPush_Fail));// 开启移动推送失败
				}
			} else if (deviceBean.alarmtype == Final.mAlarmType[0]
					|| deviceBean.alarmtype == Final.mAlarmType[3]) {
				// 点击移动侦测开关后移动侦测为关闭状态，提示关闭移动侦测结果
				if (msgType == 1) {
					toast(getResources().getString(
							R.string.DM_CloseMotionPush_Success));// 关闭移动推送成功
				} else {
					toast(getResources().getString(
							R.string.DM_CloseMotionPush_Fail));// 关闭移动推送失败
				}
			}
		}
	}

	/**
	 * Fills the bean passed in, or a new one when null, with the device name and gid from dev and
	 * the requested alarm type. The single deviceBean field is reused for every request, so its
	 * alarmtype holds the type of the latest tap.
	 */
	private DeviceBean initDeviceBean(DeviceBean deviceBean, String alarmType) {
		if (deviceBean == null) {
			deviceBean = new DeviceBean();
		}
		deviceBean.comid = "YOUR_COMPANY_ID"; // 推送服务公司ID
		deviceBean.devname = (String) dev.get("_name");
		deviceBean.devno = (String) dev.get("_gid");
		deviceBean.alarmtype = alarmType;
		return deviceBean;
	}

	/**
	 * Restores both icons and open flags from SpUtil; a false saved flag means the switch is on,
	 * matching what handler writes.
	 */
	private void queryCurrentAlarmTypeState() {
		// 当前通知开关图标
		if (!SpUtil.getInstance(this).getPushButtonIsChecked(mGid)) {
			mIvRingAlert.setImageResource(R.drawable.btn_switch_on);
			mIsRingAlertOpen = true;
		} else {
			mIvRingAlert.setImageResource(R.drawable.btn_switch_off);
			mIsRingAlertOpen = false;
		}
		// 当前动检开关图标
		if (!SpUtil.getInstance(this).getMoveDetectionButtonIsChecked(mGid)) {
			iv_move_alert.setImageResource(R.drawable.btn_switch_on);
			mIsMoveDetectionOpen = true;
		} else {
			iv_move_alert.setImageResource(R.drawable.btn_switch_off);
			mIsMoveDetectionOpen = false;
		}
	}

	private void setListener() {
		mIvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLlEditDev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this,
						EditActivity.class);
				intent.putExtra("dev", dev);
				startActivity(intent);
			}
		});

		mLlDoorPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this,
						DoorPasswordActivity.class);
				intent.putExtra("dev", dev);
				startActivity(intent);
			}
		});

		mTvSynTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSyncTime();
			}
		});

		mTvDeleteDev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is offered only when the saved push flag is true, the state handler
				// writes when the ring alert ends off (alarm types 1 and 3).
				if (SpUtil.getInstance(ConfigActivity.this)
						.getPushButtonIsChecked(mGid)) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							ConfigActivity.this)
							.setTitle(getString(R.string.DM_Confirm_to_delete))
							.setPositiveButton(
									getString(R.string.DM_Device_Delete),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// MainTabActivity is started first and the tb_device
											// row is removed right after, both on this one click.
											startActivity(new Intent(
													ConfigActivity.this,
													MainTabActivity.class));
											deleteDev();
										}
									})
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					alertDialog.show();
				} else {
					toast(getString(R.string.DM_Turn_Off_Ring_Alerts_First));
				}
			}
		});
	}

	/**
	 * Holds the list dialog currently shown; the cancel and item listeners dismiss whatever this
	 * field refers to when they fire, and each showSelectDialog call replaces it.
	 */
	private Dialog alertDialog;// 系统弹出框

	/**
	 * 获取布局加载器
	 */
	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 创建对话框选择列表提示 title，标题 strings，列表内容 position，列表默认选中位置
	 * dialogListener，列表项被选中的监听
	 * */
	protected void showSelectDialog(String title, String[] strings,
			int position,
			final SelectListDialog.SelectListDialogListener dialogListener) {
		LinearLayout dialogView;

		// Inflates adddev_dialog, sets the title and fills the list through setDialogList. The
		// dialog then shows full-width at the bottom, with position as the row first marked
		// selected.
		dialogView = (LinearLayout) getInflater().inflate(
				R.layout.adddev_dialog, null);

		// 取消按钮
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_adddev);
		// 标题文本
		TextView tvTitle = (TextView) dialogView
				.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ListView lv = (ListView) dialogView.findViewById(R.id.lv_adddev);
		// The list listeners are attached before alertDialog is assigned below; they read the
		// field only when clicked, after it has been set.
		setDialogList(lv, strings, position, dialogListener);

		// 更改弹出框样式
		alertDialog = new Dialog(this, R.style.CustomDialogTheme);

		alertDialog.setContentView(dialogView);
		Window window = alertDialog.getWindow(); // 得到对话框
		window.setGravity(Gravity.BOTTOM); // 底部显示

		// Window attributes are changed after setContentView so the width and height apply to the
		// dialog window.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	/**
	 * 设置列表内容
	 * */
	private void setDialogList(ListView lv, String[] strings, int position,
			final SelectListDialog.SelectListDialogListener dialogListener) {
		// 定义一个数组适配器
		final AddDevDialogAdapter adapter = new AddDevDialogAdapter(this,
				strings, position);
		// The adapter marks the row at position as selected. A tap moves that mark, redraws the
		// list and dismisses the dialog, and only then passes the zero-based position to
		// dialogListener.
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中位置
				adapter.selectedPosition = position;
				// 触发重绘
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();

				dialogListener.selectItem(position);
			}
		});
	}

	/**
	 * Shows the loading dialog, builds a DeviceModel from the map and sends a time-sync command;
	 * both results close the dialog and toast, and the failure path posts to the UI thread first.
	 */
	protected void startSyncTime() {
		implDialog.onStart();
		DeviceModel device = new DeviceModel();
		// Map values become strings through + "", so a missing key turns into the text null rather
		// than a null reference.
		device.setDid(dev.get("_id") + "");
		device.setDevno(dev.get("_gid") + "");
		device.setDevuser(dev.get("_username") + "");
		device.setDevpwd(dev.get("_passwd") + "");
		device.setChanums(dev.get("_channels") + "");
		Request.getInstanse(this).SendSyncTimeCommand(device,
				new IResultCallBack() {
					@Override
					public void onSuccessed(Object bytes) {
						implDialog.onSuccess(bytes);
						Toast.makeText(ConfigActivity.this,
								getString(R.string.DM_Synchronization_Success),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailed(int errCode) {
						ConfigActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								implDialog.onFail();
								Toast.makeText(
										ConfigActivity.this,
										getString(R.string.DM_Synchronization_Fail),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * Builds the loading helper, an empty deviceBean and the localized stream and voice labels,
	 * looks up the views and ends by restoring the switch icons from SpUtil.
	 */
	private void init() {

		implDialog = new LoadListenerImpl(this);

		deviceBean = new DeviceBean();

		// The order of mBitStreamMode matches the mode numbers 0 to 2 passed to
		// SendBitStreamSwitchingCommand and the curBitStream index.
		mBitStreamMode = new String[3];
		mBitStreamMode[0] = getResources().getString(
				R.string.DM_Preview_AoWithVo_20);
		mBitStreamMode[1] = getResources().getString(
				R.string.DM_Preview_AoWithVo_10);
		mBitStreamMode[2] = getResources().getString(
				R.string.DM_Preview_PicWithVo);

		mStrVoiceModel[0] = getResources().getString(R.string.DM_Push_Talk);
		mStrVoiceModel[1] = getResources().getString(
				R.string.DM_Full_duplex_Speech);

		mLlLockNumber = (LinearLayout) findViewById(R.id.ll_select_lock_num);
		mLlLockNumber.setOnClickListener(this);
		mIvBack = (ImageView) findViewById(R.id.iv_back);

		mLlEditDev = (LinearLayout) findViewById(R.id.linearLayout1);
		mLlDoorPassword = (LinearLayout) findViewById(R.id.linearLayout2);
		mTvSynTime = (Button) findViewById(R.id.bt_syn_time);
		mTvDeleteDev = (Button) findViewById(R.id.bt_del_device);
		llConfigWIFI = (LinearLayout) findViewById(R.id.llConfigWIFI);
		llConfigWIFI.setOnClickListener(this);

		mRlRingAlert = (RelativeLayout) findViewById(R.id.rl_ring_alert);
		mIvRingAlert = (ImageView) findViewById(R.id.iv_ring_alert);// 推送报警开关
		iv_move_alert = (ImageView) findViewById(R.id.iv_move_alert);// 移动侦测开关
		mIvRingAlert.setOnClickListener(this);
		iv_move_alert.setOnClickListener(this);

		mTvDevName = (TextView) findViewById(R.id.tv_dev_name);
		mTvLockNum = (TextView) findViewById(R.id.tv_lock_num);

		// 码流模式切换
		mLlBitStrSwitch = (LinearLayout) findViewById(R.id.ll_bit_str_switch);
		tv_bit_str_cur = (TextView) findViewById(R.id.tv_bit_str_cur);
		mLlBitStrSwitch.setOnClickListener(this);

		// Must come after both switch ImageViews are found, since it sets their images.
		queryCurrentAlarmTypeState();
	}

	/**
	 * 从数据库删除设备
	 */
	private boolean deleteDev() {
		// Deletes the tb_device row whose _id matches this device and returns true once the
		// statement has run.
		DeviceModel device = new DeviceModel();
		device.setDid(dev.get("_id") + "");
		device.setDevno(dev.get("_gid") + "");
		device.setDevuser(dev.get("_username") + "");
		device.setDevpwd(dev.get("_passwd") + "");
		device.setChanums(dev.get("_channels") + "");
		DBService db = new DBService(this);
		db.executeSQL("delete from tb_device where _id=?",
				new Object[] { device.getDid() });
		db.close();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the views init registered with this listener; any other id
		// falls to default and does nothing.
		switch (v.getId()) {
		// 当前码流模式
		case R.id.ll_bit_str_switch:

			showSelectDialog(
					getResources().getString(R.string.DM_PreviewMode),
					mBitStreamMode,
					curBitStream,
					new SelectListDialog.SelectListDialogListener() {
						@Override
						public void selectItem(int position) {
							// The listener handed on only defers to the LoadListenerImpl behaviour
							// for start, success and failure.
							switchBitStreamMode(position, new LoadListenerImpl(
									ConfigActivity.this) {
								@Override
								public void onSuccess(Object result) {
									super.onSuccess(result);

								}

								@Override
								public void onFail(Object result) {
									super.onFail(result);
								}
							});
						}
					});

			break;
		case R.id.ll_select_lock_num:

			// Re-reads the saved number each time so the dialog preselects it; -1 means unset and
			// falls back to lock 1, whose list position is 0.
			if (SpUtil.getInstance(this).getLockNumber(mGid) != -1) {
				mLockNumber = SpUtil.getInstance(this).getLockNumber(mGid);
			} else {
				mLockNumber = 1;
			}
			showSelectDialog(getString(R.string.DM_Lock_Number), mLockArray,
					mLockNumber - 1,
					new SelectListDialog.SelectListDialogListener() {
						@Override
						public void selectItem(int position) {
							// Example: tapping the second row gives position 1, shows "2" and
							// saves 2, following the +1 rule of mLockArray.
							mTvLockNum.setText(mLockArray[position]);
							mLockNumber = position;
							SpUtil.getInstance(ConfigActivity.this)
									.setLockNumber(mGid, position + 1);
						}
					});
			break;
		case R.id.llConfigWIFI:
			Intent intent = new Intent(this, WifiInfoActivity.class);
			// GID and the before marker tell WifiInfoActivity which device it serves and which
			// screen opened it.
			intent.putExtra("GID", mGid);// 当前设备GID
			intent.putExtra("before", "ConfigActivity");// WifiInfoActivity的前一个Activity是ConfigActivity
			startActivity(intent);
			break;
		case R.id.iv_ring_alert:
			configRingAlertSwitch();
			break;
		case R.id.iv_move_alert:
			configMoveDetectionSwitch();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param mode
	 *            What bitstream mode
	 * @param listenerImpl
	 */
	protected synchronized void switchBitStreamMode(final int mode,
			final LoadListenerImpl listenerImpl) {
		// A mode outside 0 to 2 leaves mStrBitStream at its last value but still sends the command
		// with that mode.
		listenerImpl.onStart();
		switch (mode) {
		case 0:
			mStrBitStream = mBitStreamMode[0];
			break;
		case 1:
			mStrBitStream = mBitStreamMode[1];
			break;
		case 2:
			mStrBitStream = mBitStreamMode[2];
			break;
		}

		LogUtils.i("switchBitStreamMode--开始切换码流" + mode);

		DeviceModel device = new DeviceModel();
		device.setDid(dev.get("_id") + "");
		device.setDevno(dev.get("_gid") + "");
		device.setDevuser(dev.get("_username") + "");
		device.setDevpwd(dev.get("_passwd") + "");
		device.setChanums(dev.get("_channels") + "");
		Request.getInstanse(this).SendBitStreamSwitchingCommand(
				mode,
				device,
				new IResultCallBack() {
					@Override
					public void onSuccessed(Object bytes) {
						listenerImpl.onSuccess(bytes);
						LogUtils.i("onsuccess"
								+ Arrays.toString((byte[]) bytes));
						// Compares references with the mBitStreamMode entries stored before the
						// request to recover the index; curBitStream and the label change only
						// here, after the device replies.
						if (mStrBitStream == mBitStreamMode[0]) {
							curBitStream = 0;
							tv_bit_str_cur.setText(mBitStreamMode[0]);
						} else if (mStrBitStream == mBitStreamMode[1]) {
							curBitStream = 1;
							tv_bit_str_cur.setText(mBitStreamMode[1]);
						} else if (mStrBitStream == mBitStreamMode[2]) {
							curBitStream = 2;
							tv_bit_str_cur.setText(mBitStreamMode[2]);
						}
					}

					@Override
					public void onFailed(int errCode) {
						listenerImpl.onFail(errCode);
						// Error code 4 is reported as a timeout; every other code gets the generic
						// failure text.
						if (errCode == 4) {
							Toast.makeText(getApplicationContext(),
									R.string.DM_ModifyInfo_Timeout,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.DM_EditPwd_Fail,
									Toast.LENGTH_SHORT).show();
						}
						LogUtils.i("onFailed   errCode:" + errCode);
					}
				});

	}

	/**
	 * Sends a query for the current stream mode with the device credentials and hands the raw
	 * response or error code to listenerImpl; nothing on this screen is updated by it directly.
	 */
	protected synchronized void getBitStreamMode(
			final LoadListenerImpl listenerImpl) {
        LogUtils.i("getBitStreamMode--开始获取码流模式");
        listenerImpl.onStart();

        DeviceModel device = new DeviceModel();
        device.setDid(dev.get("_id") + "");
        device.setDevno(dev.get("_gid") + "");
        device.setDevuser(dev.get("_username") + "");
        device.setDevpwd(dev.get("_passwd") + "");
        device.setChanums(dev.get("_channels") + "");
        Request.getInstanse(this).sendGetBitStrCommand(device, new IResultCallBack() {
            @Override
            public void onSuccessed(Object response) {
                listenerImpl.onSuccess(response);
            }
            @Override
            public void onFailed(int errCode) {
                listenerImpl.onFail(errCode);
            }
        });
    }

	/**
	 * Push service singleton, fetched again on each switch tap and passed to SdkUtils.
	 */
	private LTPushSevices mInstancePushSet;

	/** 报警开关 **/
	private void configRingAlertSwitch() {
		// Alarm type indices used by both switch methods: 0 ring only, 1 motion only, 2 both, 3
		// none. Only a change ending at 3 calls closeDevicePushSever; every other result calls
		// openDevicePushSever with the new type.
		isPressRingSwtich = true;
		implDialog.onStart();
		mInstancePushSet = LTPushSevices.getSingleton();
		String alarmType;
		if (mIsRingAlertOpen) {
			// 报警开关当前打开,则关闭报警开关
			if (mIsMoveDetectionOpen) {
				// 动检开关当前打开,由报警+动检<改为>动检模式
				alarmType = Final.mAlarmType[1];
				// Turning ring off while motion stays on still opens push, now with type 1, so
				// motion events keep being pushed.
				SdkUtils.openDevicePushSever(mInstancePushSet, initDeviceBean(
						deviceBean, alarmType), new INetResponse() {
					@Override
					public void onResult(int responseCode) {
						HandlerUtils.sendMsg(handler, responseCode, null);
					}
				});
			} else {
				// 动检开关当前关闭,由报警<改为>无推送模式
				alarmType = Final.mAlarmType[3];
				SdkUtils.closeDevicePushSever(mInstancePushSet, initDeviceBean(
						deviceBean, alarmType), new INetResponse() {
					@Override
					public void onResult(int responseCode) {
						HandlerUtils.sendMsg(handler, responseCode, null);
					}
				});

			}
		} else {
			// 报警开关当前关闭,则打开报警开关
			if (mIsMoveDetectionOpen) {
				// 动检开关当前打开,由动检<改为>报警+动检 模式
				alarmType = Final.mAlarmType[2];
			} else {
				// 动检开关当前关闭,由无推送<改为>报警 模式
				alarmType = Final.mAlarmType[0];
			}
			// Both on-paths share one open call; alarmType is 2 if motion is already on, otherwise
			// 0.
			SdkUtils.openDevicePushSever(mInstancePushSet, initDeviceBean(
					deviceBean, alarmType), new INetResponse() {
				@Override
				public void onResult(int responseCode) {
					HandlerUtils.sendMsg(handler, responseCode, null);
				}
			});
		}

	}

	/** 动检开关 **/
	private void configMoveDetectionSwitch() {
		// Mirrors configRingAlertSwitch with the roles swapped; isPressRingSwtich false makes
		// handler's toast describe motion detection.
		isPressRingSwtich = false;
		implDialog.onStart();
		mInstancePushSet = LTPushSevices.getSingleton();
		String alarmType;
		if (mIsMoveDetectionOpen) {
			// 动检开关当前打开,则关闭动检开关
			if (mIsRingAlertOpen) {
				// 报警开关当前打开,由报警+动检<改为>报警 模式
				alarmType = Final.mAlarmType[0];
				// Turning motion off with ring on reopens push with type 0 instead of closing it.
				SdkUtils.openDevicePushSever(mInstancePushSet, initDeviceBean(
						deviceBean, alarmType), new INetResponse() {
					@Override
					public void onResult(int responseCode) {
						HandlerUtils.sendMsg(handler, responseCode, null);
					}
				});

			} else {
				// 报警开关当前关闭,由动检<改为>无推送模式
				alarmType = Final.mAlarmType[3];
				// Push is closed only when both switches end off, type 3.
				SdkUtils.closeDevicePushSever(mInstancePushSet, initDeviceBean(
						deviceBean, alarmType), new INetResponse() {
					@Override
					public void onResult(int responseCode) {
						HandlerUtils.sendMsg(handler, responseCode, null);
					}
				});
			}
		} else {
			// 动检开关当前关闭,则打开动检开关
			if (mIsRingAlertOpen) {
				// 报警开关当前打开,由报警<改为>报警+动检 模式
				alarmType = Final.mAlarmType[2];
			} else {
				// 报警开关当前关闭,由无推送<改为>动检 模式
				alarmType = Final.mAlarmType[1];
			}
			// Example: ring off and motion off gives type 1; ring on and motion off gives type 2.
			SdkUtils.openDevicePushSever(mInstancePushSet, initDeviceBean(
					deviceBean, alarmType), new INetResponse() {
				@Override
				public void onResult(int responseCode) {
					// Every path ends in this callback, so the icons and saved flags change only
					// once handler receives code 1.
					HandlerUtils.sendMsg(handler, responseCode, null);
				}
			});
		}

	}

}
