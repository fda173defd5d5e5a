/*
 * Receives alarm pushes and acts on each by type. A call-in alarm is ignored while the same device
 * and channel is already playing. Otherwise, if the device is still stored and the push is not a
 * repeat, the call-in screen opens and a call log row is written. A motion alarm goes through the
 * same device and repeat checks, then is logged and shown as a notification. An alarm-accepted
 * push for the device whose call is ringing is rebroadcast as "Ring Alert Accepted". The check
 * stores device details in fields that the call-in start step then reads, so the check must run
 * first.
 */
package com.selrivel.philipswelcomeeye.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrivel.philipswelcomeeye.activity.CallinActivity;
import com.selrivel.philipswelcomeeye.app.HandleAlarmPush;
import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.ActivityUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.goolink.service.AlarmMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    private static final int TIME_INTERVAL = 15000;

    /**
     * Filled by isStartCallInActivityAndInsertDB from the push and the device row, then used for
     * the call log insert and the CallinActivity extras.
     */
    private String gid;
    private String password;
    private String username;
    private String date;
    private String name;
    private String channelId;
    private String alarmType;

    private AlarmMessage message;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        message = AlarmMessage.getAlarmMessage(intent);
        Log.i(TAG, "call in message info (Time:" + message.getAlarmTime() + ";Gid:" + message.getGid() + ";deviceName:"
                + message.getDeviceName() + ";channelsId:" + message.getChannelId() + ";alarmType:"
                + message.getTypeCode() + ")");

        if (message.getTypeCode().equals(HandleAlarmPush.CALL_IN)) {

            boolean curDevice = message.getGid().equals(Constants.curDeviceGid);
            boolean curChannel = message.getChannelId().equals(Constants.curDeviceChannel);

            LogUtils.i(Constants.curIsPlayin + "  " + curDevice + "   " + curChannel);

            // Constants hold what is currently playing; a call from that same gid and channel
            // returns before any of the later checks.
            if (Constants.curIsPlayin) {

                if (message.getGid().equals(Constants.curDeviceGid)
                        && message.getChannelId().equals(Constants.curDeviceChannel)) {
                    LogUtils.d("when is playing,call in don't break.");
                    return;
                }
            }

            // True only for a known, new, non-motion alarm; the DBService created here is closed
            // by the insert step.
            if (isStartCallInActivityAndInsertDB(context, intent, message)) {
                startCallInActivityAndInsertDB(context, new DBService(context));
            }
        }

        // The gid is matched against the one SpUtil saved as the ringing call, so an acceptance
        // for another device is ignored.
        if ((message.getTypeCode().equals(HandleAlarmPush.ALERTS_ALREADY_ACCEPTED))
                && ((message.getGid()).equals(SpUtil.getInstance(context).getCallInUid()))) {
            Log.i(TAG, "CallInActivity AlertAcceptedBroadCast Action == Ring Alert Accepted; " + "SpUtil.getInstance(context).getCallInUid() == "
                    + SpUtil.getInstance(context).getCallInUid());
            context.sendBroadcast(new Intent("Ring Alert Accepted"));
        }

        if (message.getTypeCode().equals(HandleAlarmPush.MOVE_DETECTION)) {
            // The result is unused, because for motion alarms the check itself logs the alarm and
            // posts the notification.
            isStartCallInActivityAndInsertDB(context, intent, message);
        }
    }

    private boolean isStartCallInActivityAndInsertDB(Context context, Intent intent, AlarmMessage message) {

        boolean isStart = false;

        if (message == null) {
            return false;
        }

        DBService db = new DBService(context);

        HashMap<String, Object> devMap = db.queryDevice("select * from tb_device where _gid=?",
                new String[]{message.getGid()});

        // A push for a device that has been deleted from tb_device is dropped.
        if (devMap == null) {
            LogUtils.i("device had be delete");
            isStart = false;
            db.close();
        } else {
            ArrayList<HashMap<String, Object>> callInHistory = new ArrayList<HashMap<String, Object>>();
            // History is filtered by gid, channel and type; the type is what the inserts store in
            // _reserve1.
            db.queryCallLog(callInHistory,
                    "select * from tb_call_log where _gid=? and _channelId=?" + " and _reserve1=?",
                    new String[]{message.getGid(), message.getChannelId(), message.getTypeCode()});

            date = message.getAlarmTime();
            gid = message.getGid();
            name = (String) devMap.get("_name");
            username = (String) devMap.get("_username");
            password = (String) devMap.get("_passwd");
            channelId = message.getChannelId();
            alarmType = message.getTypeCode();

			// A repeat is detected only against the last returned row. An equal _date, e.g. the
			// same alarm time pushed twice, ends processing with false.
			if (callInHistory.size() > 0) {
				HashMap<String, Object> callInHistoryItem = callInHistory.get(callInHistory.size() - 1);

				if (callInHistoryItem.get("_date").equals(message.getAlarmTime())) {
					LogUtils.i("二次推送，收到message time： " + message.getAlarmTime() + "已经存在推送" + " message time： "
							+ callInHistoryItem.get("_date"));
					db.close();
					return false;
				}
			}

			if (alarmType.equals(HandleAlarmPush.MOVE_DETECTION)) {

                // Row values: the name gets a 1-based channel, so "Door" on channel "0" becomes
                // "Door(1)"; _is_call_in is 0, _is_refuse is 1, the channel is stored as an int,
                // the current millis go into _accept_or_refuse_time as text, and the type goes
                // into _reserve1.
                db.executeSQL("insert into tb_call_log (_id,_name,_gid,_date,_is_call_in,_is_refuse," +
                        "_file_name,_channelId,_accept_or_refuse_time,_username,_passwd,_reserve1," +
                        "_reserve2,_reserve3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]
                        {null, name + "(" + (Integer.parseInt(channelId) + 1) + ")", gid, date, 0, 1, null,
                                Integer.parseInt(channelId), System.currentTimeMillis() + "", username, password,
                                alarmType, null, null});

                db.close();
                HandleAlarmPush.handleMoveDeectionPush(context, message);
                isStart = false;
            } else {
                // The only other type that reaches here is a call-in, which just returns true.
                // Opening the screen and logging happen in startCallInActivityAndInsertDB.
                isStart = true;
                Log.i(TAG, "channelId ==> " + message.getChannelId());
                db.close();
            }
        }
        return isStart;
    }

    private void startCallInActivityAndInsertDB(Context context, DBService db) {
        // The screen opens before the row is written; both read the fields set by the check.
        startCallInActivity(context);

        db.executeSQL("insert into tb_call_log (_id,_name,_gid,_date,_is_call_in,_is_refuse," +
                "_file_name,_channelId,_accept_or_refuse_time,_username,_passwd,_reserve1,_reserve2," +
                "_reserve3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]
                {null, name + "(" + (Integer.parseInt(channelId) + 1) + ")", gid, date, 0, 1, null,
                        Integer.parseInt(channelId), System.currentTimeMillis() + "", username, password, alarmType,
                        null, null});
        db.close();
    }

    /**
     * 启动CallInActivity
     * @param context
     */
    private void startCallInActivity(Context context) {
        Intent myIntent = new Intent(context, CallinActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("date", date);
        myIntent.putExtra("name", name);
        myIntent.putExtra("gid", gid);
        myIntent.putExtra("channelId", channelId);
        // flag carries the ActivityUtils.isApplicationBackground result for this context.
        myIntent.putExtra("flag", ActivityUtils.isApplicationBackground(context));
        Log.i(TAG, "channelId ==> " + channelId);

        context.startActivity(myIntent);
    }

}
