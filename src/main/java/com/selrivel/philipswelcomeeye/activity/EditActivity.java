/*
 * Shows one stored device in read-only fields and lets the user edit it and write it back to the
 * tb_device table. The device arrives as the "dev" map extra. onCreate fills the fields from that
 * map, then wires the back, edit and save buttons and the channel picker. Editing unlocks only
 * when SpUtil reports the push flag set for this gid. The channel picker is a bottom dialog
 * listing "1" and "2"; it updates channelNum and also stores the choice in SpUtil under
 * "channel:"+gid, which onResume and later openings of the picker read back.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.AddDevDialogAdapter;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.util.HashMap;

public class EditActivity extends Activity {
	private EditText mEtGid;
	private ImageView mIvBack;
	private ImageView mIvEdit;
	private EditText mEtDevName;
	private EditText mEtUsername;
	private EditText mEtPwd;
	/**
	 * The empty map is replaced in initView by the intent extra; the code reads the keys _id,
	 * _name, _gid, _username, _passwd and _channels from it.
	 */
	private HashMap<String, Object> mDev = new HashMap<String, Object>();
	private TextView mTvChannel;
	// 选择频道
	private int mChannelNumber = 1;
	/**
	 * Entries of the channel dialog; a row's position plus one becomes channelNum, so row 0 is
	 * channel 1.
	 */
	private String[] mChannelArray = {"1", "2"};
	private ImageView mIvSave;
	private Dialog alertDialog;
	/**
	 * channelNum is the channel chosen on screen; oldChannelNum keeps the value loaded from the
	 * map so save() can tell whether the channel changed.
	 */
	private int channelNum;
	private int oldChannelNum;
	/**
	 * Set once save() has run the UPDATE; after that the channel click listener takes the picker
	 * position from mDev's _channels instead of SpUtil.
	 */
	private boolean saveData = false;
	DBService db;
	private static final String TAG = "EditActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit);
		initView();
		setListener();
		setChannelClickListener();
	}

	private void initView() {
		// Every later read calls toString() on these map values directly, so each key must be
		// present in the extra.
		mDev = (HashMap<String, Object>) getIntent().getSerializableExtra("dev");
		mIvBack = (ImageView) findViewById(R.id.iv_back_edit);
		mIvEdit = (ImageView) findViewById(R.id.iv_edit);
		mIvSave = (ImageView) findViewById(R.id.iv_save);
		mEtDevName = (EditText) findViewById(R.id.et_dev_name);
		mEtDevName.setText(mDev.get("_name").toString());
		mEtGid = (EditText) findViewById(R.id.et_dev_gid);
		mEtGid.setText(mDev.get("_gid").toString());
		mEtUsername = (EditText) findViewById(R.id.et_dev_user);
		mEtUsername.setText(mDev.get("_username").toString());
		mEtPwd = (EditText) findViewById(R.id.et_dev_pwd);
		mEtPwd.setText(mDev.get("_passwd").toString());
		mTvChannel = (TextView) findViewById(R.id.device_add_activity_tv_dev_channel);
		//通道
		Log.i(TAG, "mTvChannel set Text ==> " + mDev.get("_channels"));
		mTvChannel.setText(mDev.get("_channels").toString());
		// All fields start disabled; only the edit button, when allowed, enables them (gid stays
		// disabled).
		mEtDevName.setEnabled(false);
		mEtGid.setEnabled(false);
		mEtUsername.setEnabled(false);
		mEtPwd.setEnabled(false);
		mTvChannel.setEnabled(false);
		db = new DBService(this);
		// The unboxing cast needs _channels stored as an Integer; the same value becomes
		// oldChannelNum, the baseline save() compares against.
		channelNum = (int) mDev.get("_channels");
		oldChannelNum = channelNum;
	}

	private void setListener() {
		// 返回
		mIvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are reset to the map's values before finishing, so on-screen edits are
				// discarded and nothing is written to the database.
				mEtDevName.setText(mDev.get("_name").toString());
				mEtGid.setText(mDev.get("_gid").toString());
				mEtUsername.setText(mDev.get("_username").toString());
				mEtPwd.setText(mDev.get("_passwd").toString());
				mTvChannel.setText(mDev.get("_channels").toString());
				EditActivity.this.finish();
			}
		});
		// 编辑
		mIvEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing is allowed only when SpUtil's push flag for this gid is true; otherwise
				// only a toast is shown and the fields stay locked.
				if (SpUtil.getInstance(EditActivity.this).getPushButtonIsChecked(mDev.get("_gid").toString())) {
					mIvEdit.setVisibility(View.GONE);
					mIvSave.setVisibility(View.VISIBLE);
					mEtDevName.setEnabled(true);
					mEtDevName.requestFocus();
					mEtGid.setEnabled(false);
					mEtUsername.setEnabled(true);
					mEtPwd.setEnabled(true);
					mTvChannel.setEnabled(true);
					// 设备密码提示
					mEtPwd.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Toast.makeText(getApplicationContext(), getString(R.string.DM_Pwd_Only_Number), Toast.LENGTH_SHORT).show();
							}
							return false;
						}
					});
				} else {
					Toast.makeText(EditActivity.this, EditActivity.this.getString(R.string.DM_Turn_Off_Ring_Alerts_First), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 完成
		mIvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen stays open when the name was rejected, so the user can correct it.
				if (save()) {
					EditActivity.this.finish();
				}
			}
		});
	}

	// 通道选择对话框
	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds a new Dialog on each call and stores it in alertDialog, so the cancel and row
	 * handlers dismiss the one most recently shown. Its window is pinned to the bottom at full
	 * width.
	 */
	private void showSelectDialog(String title, String[] strings, int position) {
		LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
		final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_adddev);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ListView lv = (ListView) dialogView.findViewById(R.id.lv_adddev);
		setDialogList(lv, strings, position);
		alertDialog = new Dialog(this, R.style.CustomDialogTheme);
		alertDialog.setContentView(dialogView);

		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	// 对话框列表
	private void setDialogList(ListView lv, String[] strings, int position) {
		// The highlighted row comes from channelNum - 1; for example channelNum 2 highlights row
		// 1, labelled "2".
		final AddDevDialogAdapter adapter = new AddDevDialogAdapter(this, strings, channelNum
				- 1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();
				mTvChannel.setText(adapter.getItem(position));
				// Tapping row 1 sets the label to "2", channelNum to 2 and stores 2 under
				// "channel:<gid>". The database is only touched when save() runs.
				channelNum = position + 1;
				mChannelNumber = position;
				SpUtil.getInstance(EditActivity.this).setEditChnNum("channel:" + mDev.get("_gid")
						.toString(), position + 1);
			}
		});

	}

	/**
	 * Returns true when the update ran or nothing changed; false for an empty gid or a new name
	 * already used by a row.
	 */
	private boolean save() {
		boolean saved = false;
		String gid = mEtGid.getText().toString();
		String user = mEtUsername.getText().toString();
		String pwd = mEtPwd.getText().toString();
		String name = mEtDevName.getText().toString();
		// The whole update is skipped when the gid text is blank, leaving saved false.
		if (null != gid && !"".equals(gid.trim())) {
			/* 判断有些字段不允许修改 */
			// 判断其他字段
			LogUtils.e("---" + mDev.get("_username") + "--user-" + user
					+ "---oldChannelNum" + oldChannelNum + "---channelNum" + channelNum);
			// When the name, user and password all match the map and the channel is unchanged, it
			// returns true without writing; any difference falls through to the UPDATE.
			if (mDev.get("_name").equals(name)) {// 名字是一样的
				LogUtils.i("name is same");
				if (!(mDev.get("_username").equals(user) && mDev.get("_passwd")
						.equals(pwd)) || oldChannelNum != channelNum) {
				} else {
					LogUtils.i("nothing change");
					return true;
				}

			} else {// 名字不一样，需要判断名字在数据库中是否存在
				LogUtils.i("name is not same");
				// A changed name is looked up in tb_device; any row found means the name is taken,
				// so a toast is shown and false is returned without writing.
				if (db.queryDevice("select * from tb_device where _name=?", new String[]{name}) != null) { // 若存在，则提示
					Toast.makeText(this, R.string.DM_Device_exist, Toast.LENGTH_SHORT).show();
					return saved;
				}
			}
			// Only name, gid, user, password and channels are edited here; the row's other columns
			// keep their values.
			db.executeSQL("update tb_device set _name=?,_gid=?," +
					"_username=?,_passwd=?,_channels=? where _id=?",
					new Object[]{name, gid, user, pwd, channelNum, mDev.get("_id")});
			// The DBService is closed right after the single update.
			db.close();

			saveData = true;
			saved = true;
		}
		return saved;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String gid = mEtGid.getText().toString();
		// A stored channel for the shown gid (any value but -1) becomes mChannelNumber before the
		// click listener is attached again.
		if (null != gid && !gid.equals("") && SpUtil.getInstance(EditActivity.this).getEditChnNum("channel:" + gid) != -1) {
			mChannelNumber = SpUtil.getInstance(EditActivity.this).getEditChnNum("channel:" + gid);
            Log.i(TAG, "onResume mChannelNumber = " + mChannelNumber);
		}
		setChannelClickListener();
	}

	private void setChannelClickListener() {
		mTvChannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a save the picker position comes from mDev's _channels. Otherwise it comes
				// from the SpUtil entry when one exists (not -1); if not, mChannelNumber keeps its
				// current value.
				if (saveData) {
					mChannelNumber = (int) mDev.get("_channels");
				} else {
					int channelNum = SpUtil.getInstance(EditActivity.this).getEditChnNum("channel:" + mEtGid.getText().toString());
					if (channelNum != -1) {
						mChannelNumber = SpUtil.getInstance(EditActivity.this).getEditChnNum("channel:" + mEtGid.getText().toString());
					}
				}
				Log.i(TAG, "mTvChannel set OnClickListener ==> " + mChannelNumber);
				showSelectDialog(getString(R.string.DM_Device_Channel), mChannelArray, mChannelNumber - 1);
			}
		});
	}

}
