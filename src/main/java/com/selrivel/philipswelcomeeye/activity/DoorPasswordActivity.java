/*
 * Changes a device's password. Save checks the three fields, then sends the old and new passwords
 * to the device through Request.SendEditPwdCommand. On success the new password is stored in
 * tb_device. The device comes from the serializable "dev" map in the intent, whose _id, _gid,
 * _username and _channels entries fill a DeviceModel. Failures are shown as toasts chosen by error
 * code.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import java.util.HashMap;

public class DoorPasswordActivity extends Activity {

	private ImageView mIvBack;
	private ImageView mIvSave;
	private EditText mEtOld;
	private EditText mEtNew;
	private EditText mEtConfirm;
	private String mNewPwd;
	private String mConfirPwd;
	/**
	 * The device row arrives as a map of column names to values, and both Save and editPass read
	 * it.
	 */
	private HashMap<String, Object> mDev = null;
	private String mOldPwd;
	private String mSavedPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_door_password);
		initView();
		setListener();
	}
	
	private void setListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DBService service = new DBService(DoorPasswordActivity.this);
				mSavedPwd = service.queryPass("select _passwd from tb_device where _gid=?",new String[]{(String) mDev.get("_gid")});
				mOldPwd = mEtOld.getText().toString();
				mNewPwd = mEtNew.getText().toString();
				mConfirPwd = mEtConfirm.getText().toString();
				
				LogUtils.e("------mNewPwd.length"+mNewPwd.length() + "-----mOldPwd.length"+ mOldPwd.length() +"------mConfirPwd.length"+mConfirPwd.length() );
				
				// Old and new must be non-empty; an empty confirm with a non-empty new value falls
				// to the mismatch check, so new "1234" with confirm "" shows DM_Pwd_Not_Match.
				if(mOldPwd.equals("") || mNewPwd.equals("")){
					Toast.makeText(DoorPasswordActivity.this,
							getString(R.string.DM_Input_Pwd), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!mNewPwd.equals(mConfirPwd)){
					Toast.makeText(DoorPasswordActivity.this,
							getString(R.string.DM_Pwd_Not_Match), Toast.LENGTH_LONG).show();
					return;
				}else{
					// The request goes out only after both checks pass.
					editPass();
				}
			}
		});
	}
	
	/** 向设备发送修改密码命令 */
	protected void editPass() {

		DeviceModel devModel = new DeviceModel();
		// Concatenating with "" turns a missing map entry into the string "null".
		devModel.setDid("" + mDev.get("_id"));
		devModel.setDevno("" + mDev.get("_gid"));
		devModel.setDevuser("" + mDev.get("_username"));
		// The typed old password is sent, not the one stored in the database.
		devModel.setDevpwd(mOldPwd);
		devModel.setChanums("" + mDev.get("_channels"));

		// The dialog cannot be closed by touch or by the back key, so it stays until a callback
		// dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false); // 按屏幕其它地方不能使对话框消失
		progressDialog.setCancelable(false); // 按返回键不能使对话框消失
		progressDialog.show();
		// This is set after show() because showing a ProgressDialog builds its own layout, which
		// this call replaces.
		progressDialog.setContentView(R.layout.custom_progress_dlg);

		Request.getInstanse(DoorPasswordActivity.this).SendEditPwdCommand(
				devModel, mOldPwd, mNewPwd, new IResultCallBack() {

					@Override
					public void onSuccessed(Object result) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The database is updated only after the device reports success, so the
						// stored password follows the device.
						DBService service = new DBService(DoorPasswordActivity.this);
						service.executeSQL(
								"update tb_device set _passwd=? where _gid=?",
								new Object[] { mNewPwd, mDev.get("_gid") });
						finish();
						Toast.makeText(DoorPasswordActivity.this,
								getString(R.string.DM_EditPwd_Success),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailed(final int errCode) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						DoorPasswordActivity.this.runOnUiThread(new Runnable() {

							public void run() {
								// Codes -4101, -20 and -2 get specific messages, and any other
								// code shows DM_EditPwd_Fail.
								switch (errCode) {
									case -4101:
										Toast.makeText(DoorPasswordActivity.this,
												getString(R.string.OT_Net_error),Toast.LENGTH_SHORT).show();
										break;
									case -20:
										Toast.makeText(DoorPasswordActivity.this,
												getString(R.string.DM_Device_OldPwd_Error),Toast.LENGTH_SHORT).show();
										break;
									case -2:
										Toast.makeText(DoorPasswordActivity.this,
												getString(R.string.DM_Preview_Devices_Off_Line),Toast.LENGTH_SHORT).show();
										break;
									default:
										Toast.makeText(DoorPasswordActivity.this,
												getString(R.string.DM_EditPwd_Fail),Toast.LENGTH_SHORT).show();
										break;
								}
							}
						});
					}
				});
	}

	
	private void initView() {
		// The "dev" extra is cast to a HashMap of column names, and the old-password field takes
		// focus first.
		mDev = (HashMap<String, Object>) getIntent().getSerializableExtra("dev");
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvSave = (ImageView) findViewById(R.id.iv_save);
		mEtOld = (EditText) findViewById(R.id.et_input_old_pass);
		mEtOld.requestFocus();
		mEtNew = (EditText) findViewById(R.id.et_input_pass);
		mEtConfirm = (EditText) findViewById(R.id.et_confirm_pass);
		
	}
}
