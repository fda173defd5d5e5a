/*
 * Lets the user enter a new device's name, GID, login and channel count, store it in the local
 * tb_device table and then turn on push for it. onCreate fills in default values and any "GID" or
 * "NAME" intent extras. A tap on the GID field's right-hand icon opens CaptureActivity, and
 * onActivityResult writes the scanned value back into that field. The channel dialog sets channels
 * and mChannelNumber, which save() reads later. Confirm runs save(), which validates the fields,
 * rejects a duplicate name or GID, inserts the row and starts a timer that retries the push
 * request every five seconds; onDestroy cancels the latest timer.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAddActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "DeviceAddActivity";
    private HashMap<String, Object> dev = null;
    private EditText mEtDevName, mEtGID, mEtDevUsername, mEtDevUserpwd;
    private TextView mTvDevChannel;
    private ImageView mIvBack, mIVShowPwd;
    private Button mBtnConfirm;
    private Dialog alertDialog;
    private String gid;
    private boolean isPwdShowIconSelect = false;
    /**
     * Counts failed push-open attempts for each GID; the timer callback reads and updates it, and
     * save() resets the entry to 0 on every call, even when validation fails.
     */
    private HashMap<String, Integer> mRetryMap = new HashMap<String, Integer>();
    private LTPushSevices mInstancePushSet;
    /**
     * Holds only the most recently created timer, so that onDestroy can cancel it; each new
     * successful save replaces it.
     */
    private Timer mTimer;
    //channel number
    private int mChannelNumber = 2;
    /**
     * Channel count written to the _channels column; it stays 2 unless the user picks an item in
     * the dialog, which parses the item text into it.
     */
    private int channels = 2;
    /**
     * Options for the channel dialog; the item at index i matches mChannelNumber i + 1, so the
     * default of 2 preselects "2".
     */
    private String[] mChannelArray = {"1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add);
        BellApplication.getInstance().addActivity(this);
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getDeviceId();
        mEtDevName = (EditText) findViewById(R.id.et_dev_name);
        mEtGID = (EditText) findViewById(R.id.et_GID);
        mEtDevUsername = (EditText) findViewById(R.id.et_dev_username);
        mEtDevUserpwd = (EditText) findViewById(R.id.et_dev_userpwd);
        mTvDevChannel = (TextView) findViewById(R.id.et_dev_channel);
        //default channel: 2
        mTvDevChannel.setText("2");
        // These defaults come from string resources; a "NAME" extra read below replaces the device
        // name.
        mEtDevName.setText(getString(R.string.OT_Default_DeviceName));
        mEtDevUsername.setText(getString(R.string.OT_Default_Username));
        mEtDevUserpwd.setText(getString(R.string.OT_Default_Password));
        mEtDevUserpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mIVShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
        mIVShowPwd.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        Intent intent = getIntent();
        intent.getStringExtra("_id");
        String addedGID = intent.getStringExtra("GID");
        // A GID passed in by the caller fills the field; without the extra the field keeps its
        // layout contents.
        if (addedGID != null) {
            mEtGID.setText(addedGID);
        }
        String addedName = intent.getStringExtra("NAME");
        if (addedName != null) {
            mEtDevName.setText(addedName);
        }

        // Only an ACTION_DOWN that falls inside the right compound drawable opens the scanner;
        // every other touch returns false so the field edits normally.
        mEtGID.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    //if the right drawable exists, check whether it was touched
                    if (mEtGID.getCompoundDrawables()[2] != null) {
                        boolean touchable = false;
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        Rect rightDrawableRect = mEtGID.getCompoundDrawables()[2].getBounds();
                        int rightDrawableHeight = rightDrawableRect.height();
                        //top of the vertically centred drawable
                        int drawRightY = (mEtGID.getHeight() - rightDrawableHeight) / 2;
                        // The hit band runs from where the total right padding starts to where the
                        // plain padding starts, which is the drawable plus its padding; e.g. width
                        // 600, totalPaddingRight 80 and paddingRight 10 accept x from 521 to 589.
                        if ((x > (mEtGID.getWidth() - mEtGID.getTotalPaddingRight()))
                                && (x < (mEtGID.getWidth() - mEtGID.getPaddingRight()))) {
                            touchable = true;
                        }
                        //judge vertical direction
                        if (touchable && y > drawRightY && y
                                < drawRightY + rightDrawableHeight) {
                            // Request code 0; onActivityResult does not check the code, so any OK
                            // result from a launched activity is treated as a scan.
                            Intent openCameraIntent = new Intent(DeviceAddActivity.this,
                                    CaptureActivity.class);
                            startActivityForResult(openCameraIntent, 0);
                            // Consuming the down event stops the EditText from also handling the
                            // touch.
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        mBtnConfirm.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvDevChannel.setOnClickListener(new OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // mChannelNumber is 1-based, so subtracting one
                                                 // gives the list position to highlight.
                                                 showSelectDialog(getString(R.string.DM_Device_Channel), mChannelArray, mChannelNumber - 1);
                                             }
                                         }
        );
    }

    @Override
    public void onClick(View v) {
        boolean ret = false;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_show_pwd:
                showOrHidePwd();
                break;
            // The follow-up runs only when save() returns true; this screen is not finished here,
            // it only sets its result and opens the main tab screen.
            case R.id.btn_confirm:
                ret = save();
                if (ret) {
                    // The GID is read again from the field, which save() has just checked is not
                    // blank.
                    GlnkClientUtils. getInstance().addGID(mEtGID.getText().toString());
                    setResult(Activity.RESULT_OK);
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                break;
            default:
                break;
        }
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a list dialog that is pinned to the bottom of the screen at full width. The dialog is
     * kept in alertDialog so that the cancel text and the item listener can dismiss it.
     */
    private void showSelectDialog(String title, String[] strings, int position) {
        LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
        TextView tvCancle = (TextView) layout.findViewById(R.id.tv_adddev);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ListView listView = (ListView) layout.findViewById(R.id.lv_adddev);
        setDialogList(listView, strings, position);
        // alertDialog is assigned before show(), so the listeners attached above see this dialog
        // when they are clicked.
        alertDialog = new Dialog(this, R.style.CustomDialogTheme);
        alertDialog.setContentView(layout);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        LayoutParams lp = window.getAttributes();
        // Full width and content height; the gravity set above anchors the dialog to the bottom
        // edge.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Each item click updates the adapter highlight, closes the dialog, shows the chosen value and
     * stores it as the channel count and as a 1-based channel number.
     */
    private void setDialogList(ListView listView, final String[] list, int position) {
        final AddDevDialogAdapter adapter = new AddDevDialogAdapter(this, list, position);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
                mTvDevChannel.setText(adapter.getItem(position));
                // The items come from mChannelArray, so they parse as numbers; an item that isn't
                // numeric would throw NumberFormatException.
                channels = Integer.parseInt(adapter.getItem(position));
                mChannelNumber = position + 1;
                //addDevChnNum:GID=>position+1
                SpUtil.getInstance(DeviceAddActivity.this).
                        setAddDevChnNumber("addDevChnNum:" + mEtGID.getText().toString(), position + 1);
            }
        });
    }

    /**
     * Toggles between a masked and a plain password field and swaps the icon to match the state.
     */
    private void showOrHidePwd() {
        if (isPwdShowIconSelect) {
            isPwdShowIconSelect = false;
            mEtDevUserpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIVShowPwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            isPwdShowIconSelect = true;
            mEtDevUserpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIVShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Puts the cursor back at the end of the text after the transformation changes.
        mEtDevUserpwd.setSelection(mEtDevUserpwd.getText().length());
    }

    /**
     * Checks the fields in this order: name, GID, username, password. The first blank one shows a
     * toast and returns false, and trim() makes a value of only spaces count as blank. On success
     * it inserts the device, schedules the push requests and returns true before any push result
     * has arrived.
     */
    private boolean save() {
        String name = null;
        String gid = mEtGID.getText().toString();
        String username = mEtDevUsername.getText().toString();
        String userpwd = mEtDevUserpwd.getText().toString();
        name = mEtDevName.getText().toString();
        mRetryMap.put(gid, 0);
        if (name == null || "".equals(name.trim())) {
            Toast.makeText(this, R.string.DM_Input_Device_Name, Toast.LENGTH_SHORT).show();
            return false;
        } else if (gid == null || "".equals(gid.trim())) {
            Toast.makeText(this, R.string.DM_Input_GID, Toast.LENGTH_SHORT).show();
            return false;
        } else if (username == null || "".equals(username.trim())) {
            Toast.makeText(this, R.string.DM_Input_Username, Toast.LENGTH_SHORT).show();
            return false;
        } else if (userpwd == null || "".equals(userpwd.trim())) {
            Toast.makeText(this, R.string.DM_Input_Pwd, Toast.LENGTH_SHORT).show();
            return false;
        }

        String ip = "";
        String port = "";

        int alarmSw = 0, alarmCount = 0, validation = 0, status = 0;
        String version = "";
        String type = "";
        String description = "";
        String reserve1 = "";

        DBService db = new DBService(this);
        Log.i(TAG, "save() channels = " + channels);
        // Both lookups run before the branch; a row is inserted only when neither the name nor the
        // GID is already in use.
        HashMap<String, Object> devWithName = db.queryDevice("select * from tb_device where _name=?", new String[]{name});
        HashMap<String, Object> devWithGid = db.queryDevice("select * from tb_device where _gid=?", new String[]{gid});
        if (devWithName == null && devWithGid == null) {
            Log.i(TAG, "insert channels DeviceAddActivity ==> " + channels);
            // The channels value is the one picked in the dialog, or the default 2.
            db.executeSQL("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{null, name, gid, ip, port, username,
                    userpwd, channels, alarmSw, alarmCount, validation, status, version, type, description,
                    reserve1});

            // Describes the device to the push service, using the first alarm type in
            // Final.mAlarmType.
            final BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
            device.comid = "YOUR_COMPANY_ID";
            device.devname = name;
            device.devno = gid;
            device.alarmtype = Final.mAlarmType[0];

            // A new timer is made for each saved device and is stopped from inside the push
            // callback, or when the screen is destroyed.
            Timer timer = new Timer();
            mTimer = timer;
            // The task fires on the timer's own thread; runOnUiThread moves each push request onto
            // the main thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInstancePushSet = LTPushSevices.getSingleton();
                            mInstancePushSet.openDevicePushSever(device, new INetResponse() {
                                @Override
                                public void onResult(int resultCode) {
                                    Log.d(TAG, "openDevicePushSever() -> onResult(), resultCode = " + resultCode);
                                    // A result code of 1 counts as success: push is stored as off,
                                    // motion detection as on, the retry count is reset and the
                                    // timer is stopped.
                                    if (resultCode == 1) {
                                        toastMessage(resultCode);
                                        //default: off
                                        SpUtil.getInstance(DeviceAddActivity.this).setPushButtonIsChecked(gid, false);
                                        //default: on
                                        SpUtil.getInstance(DeviceAddActivity.this).setMoveDetectionButtonIsChecked(gid, true);
                                        mRetryMap.put(gid, 0);
                                        timer.cancel();
                                    } else {
                                        //default: on
                                        SpUtil.getInstance(DeviceAddActivity.this).setPushButtonIsChecked(gid, true);
                                        //default: on
                                        SpUtil.getInstance(DeviceAddActivity.this).setMoveDetectionButtonIsChecked(gid, true);
                                        // The count goes up while it is 3 or less, so four
                                        // failures raise it from 0 to 4 and the fifth failure
                                        // shows the failure toast and stops the timer. At a 5 s
                                        // period that makes five attempts, at 0, 5, 10, 15 and 20
                                        // s.
                                        int retryNum = mRetryMap.get(gid);
                                        if (retryNum <= 3) {
                                            mRetryMap.put(gid, retryNum + 1);
                                        } else {
                                            toastMessage(resultCode);
                                            mRetryMap.put(gid, 0);
                                            timer.cancel();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            };
            //every 5s
            timer.scheduleAtFixedRate(task, 0, 5000);
        } else {
            // The name check comes first, so when both the name and the GID already exist only the
            // duplicate-name message is shown.
            if (devWithName != null) {
                Toast.makeText(this, R.string.DM_Device_exist, Toast.LENGTH_SHORT).show();
                db.close();
                return false;
            } else if (devWithGid != null) {
                Toast.makeText(this, R.string.DM_GID_Exist, Toast.LENGTH_SHORT).show();
                db.close();
                return false;
            }
        }
        //close db
        db.close();
        return true;
    }

    /**
     * Picks the success text only for a result code of 1; any other code shows the failure text.
     */
    private void toastMessage(int resultCode) {
        if (resultCode == 1) {
            toast(getResources().getString(R.string.DM_OpenPush_Success));
        } else {
            toast(getResources().getString(R.string.DM_OpenPush_Fail));
        }
    }

    /**
     * On RESULT_OK the "result" string from the returned extras replaces the GID field; cancelled
     * or failed results leave the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            mEtGID.setText(scanResult);
        }
    }

    /**
     * Stops further push attempts after the screen is gone; only the latest save's timer is
     * referenced here, and a task that is already running is not interrupted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
