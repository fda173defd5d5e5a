/*
 * Sends device commands and turns their replies into IResultCallBack calls. The unlock command
 * goes straight through the GlnkDataSource channel, and its callback hears only from an 8-second
 * timeout that fails unless setUnlock_response(true) was called first. Password change and time
 * sync serialize a RequestBean struct, send it through NetRequest and decode the matching
 * ResponseBean, with result 1 meaning success. The two bit-stream commands send TCRequestBean
 * packets as bare data and pass the reply on undecoded. The shared singleton keeps the unlock
 * flag, the unlock timer and the last Context given to getInstanse.
 */
package com.selrivel.philipswelcomeeye.protocol;

import android.content.Context;
import android.text.format.DateFormat;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.entity.PlayBackRecordInfo;
import com.selrivel.philipswelcomeeye.transchannelprotocol.TCRequestBean;
import com.selrivel.philipswelcomeeye.utils.DateUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import glnk.media.GlnkDataSource;

import java.io.IOException;
import java.sql.Date;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class Request {
    /**
     * Created lazily by getInstanse; volatile so the double-checked lock there publishes a fully
     * built instance.
     */
    private static volatile Request singleton;

    public static final int ACCEPT_UNLOCK_RESPOSE = 100;

    private int result = -1;
    /**
     * Cleared before each unlock send and read by the timeout task; only setUnlock_response sets
     * it true, which stops the pending timeout from reporting failure.
     */
    private boolean unlockResponse = false;

    private Context mContext;

    /**
     * Timer of the latest unlock request; replaced on each unlock so only the newest timeout can
     * fire.
     */
    private Timer timer = null;

    public boolean isUnlock_respose() {
        return unlockResponse;
    }

    public void setUnlock_response(boolean received) {
        this.unlockResponse = received;
    }

    /**
     * Returns the one shared instance and stores the given Context on it on every call, so
     * SendSyncTimeCommand uses whichever Context was passed last.
     */
    public static Request getInstanse(Context mContext) {
        if (singleton == null) {
            synchronized (Request.class) {
                if (singleton == null) {
                    singleton = new Request();
                }
            }
        }
        singleton.mContext = mContext;
        return singleton;
    }

    /**
     * Reports error code 4 after 8000 ms unless unlockResponse became true; this method never
     * reports success. The timer ends with its one task, so its thread does not stay.
     */
    private void unlockTimeOut(final Timer timer, final IResultCallBack callBack) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!unlockResponse) {
                    callBack.onFailed(IProtocolResponse.TLV_T_TIME_OUT);

                }
                timer.cancel();
            }
        }, 8000);

    }

    /**
     * 开锁
     */
    public void SendUnlockCommand(GlnkDataSource dataSource, DeviceModel device, String pwd, final IResultCallBack callBack, int lockNum) {
        // Cuts the password bytes (platform default charset) to 32 or pads them with zeros; for
        // example "1234" gives 4 bytes, then 28 zeros.
        byte[] lockPwd = new byte[32];
        byte[] src = pwd.getBytes();
        System.arraycopy(src, 0, lockPwd, 0, (src.length > lockPwd.length ? lockPwd.length : src.length));

        RequestBean._TLV_V_Lock_Req lockReq = new RequestBean._TLV_V_Lock_Req();
        lockReq.deviceId = 0;
        lockReq.action = 1;
        lockReq.delayTime = 0;
        lockReq.channel = (byte) lockNum;
        lockReq.lockPwd = lockPwd;
        lockReq.reserve = new byte[2];
        byte[] data = lockReq.serialize();
        // Reset before sending so a flag left over from an earlier unlock cannot suppress this
        // request's timeout.
        unlockResponse = false;
        // Cancelling drops the previous request's pending timeout, so it cannot report a failure
        // for this one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // With no channel nothing is sent, no timeout is scheduled and the callback is never
        // called.
        if (dataSource.getGlnkChannel() != null) {
            result = dataSource.getGlnkChannel().sendData(IProtocolResponse.TLV_T_LOCK_REQ, data);
            // The timeout starts whatever sendData returned; that value is only kept in result.
            unlockTimeOut(timer, callBack);
        }


    }

    /*
    修改device的密码
     */
    public void SendEditPwdCommand(DeviceModel device, String oldpwd, String newpwd, final IResultCallBack callBack) {
        // Each password is cut or zero-padded to the request's 32-byte field.
        byte[] oldbyte = new byte[32];
        byte[] oldsrc = oldpwd.getBytes();
        System.arraycopy(oldsrc, 0, oldbyte, 0, (oldsrc.length > oldbyte.length ? oldbyte.length : oldsrc.length));

        byte[] newbyte = new byte[32];
        byte[] newsrc = newpwd.getBytes();
        System.arraycopy(newsrc, 0, newbyte, 0, (newsrc.length > newbyte.length ? newbyte.length : newsrc.length));

        RequestBean._TLV_V_EDIT_PWD_Req request = new RequestBean._TLV_V_EDIT_PWD_Req();
        request.newPwd = newbyte;
        request.oldPwd = oldbyte;
        request.reserve = new byte[2];
        byte[] command = request.serialize();

        // The reply arrives asynchronously through NetRequest; onFailed forwards its error code
        // unchanged.
        NetRequest.getInstanse().ProtocolSendData(IProtocolResponse.TLV_T_RENEW_GLOCKPWD_REQ, device, command, 0, new IProtocolResponse() {
            @Override
            public void onFailed(int errCode) {
                callBack.onFailed(errCode);

            }

            @Override
            public void onSuccessed(int cmd, Object object) {

                // Replies carrying any other command are ignored, so the callback is not called
                // for them.
                if (cmd == IProtocolResponse.TLV_T_RENEW_UNGLKPWD_RSP) {
                    byte[] result = (byte[]) object;
                    ResponseBean._TLV_V_EDIT_PWD_Rsp response = new ResponseBean._TLV_V_EDIT_PWD_Rsp(result);
                    // Result 1 means success; any other value is reported as the error code
                    // itself.
                    if (response.result == 1) {
                        callBack.onSuccessed(response);
                    } else {
                        callBack.onFailed(response.result);
                    }
                }

            }
        });
    }

    /**
     * 同步时间
     */
    public void SendSyncTimeCommand(DeviceModel device, final IResultCallBack callBack) {
        RequestBean._TLV_V_TIMESYNREQ request = new RequestBean._TLV_V_TIMESYNREQ();
        // istwelve is 0 for a 24-hour clock setting and 1 for a 12-hour one.
        boolean is24Hour = DateFormat.is24HourFormat(mContext);
        if (is24Hour == true) {
            request.istwelve = 0;
        } else {
            request.istwelve = 1;
        }
        request.timezone = (int) DateUtils.dateChange();

        TimeZone tz = TimeZone.getDefault();
        boolean usesdayTime = tz.inDaylightTime(new Date(System.currentTimeMillis()));
        // dst stays 0 outside daylight time; inside it, getDSTSavings milliseconds become seconds,
        // e.g. 3600000 gives 3600.
        if (usesdayTime) {
            request.dst = tz.getDSTSavings() / 1000;
        }

        // Splits the current epoch milliseconds into whole seconds and leftover milliseconds; e.g.
        // 12345 ms gives sec 12 and usec 345.
        request.sec = Integer.parseInt(System.currentTimeMillis() / 1000 + "");
        request.usec = Integer.parseInt(System.currentTimeMillis() % 1000 + "");
        byte[] command = request.serialize();
        NetRequest.getInstanse().ProtocolSendData(IProtocolResponse.TLV_T_TIMESYNREQ, device, command, 0, new IProtocolResponse() {
            @Override
            public void onFailed(int errCode) {
                callBack.onFailed(errCode);
            }

            @Override
            public void onSuccessed(int cmd, Object object) {
                // Only the time-sync reply is decoded; result 1 is success and other values go to
                // onFailed.
                if (cmd == IProtocolResponse.TLV_T_TIMESYNRSP) {
                    byte[] result = (byte[]) object;
                    ResponseBean._TLV_V_TIMESYNRSP response = new ResponseBean._TLV_V_TIMESYNRSP(result);
                    if (response.result == 1) {
                        callBack.onSuccessed(response);
                    } else {
                        callBack.onFailed(response.result);
                    }
                }
            }
        });
    }

    public void sendGetBitStrCommand(DeviceModel device, final IResultCallBack callBack){
        byte[] request= null;
        // If the packet cannot be built the error is logged and the callback is never called.
        try{
            request = TCRequestBean.initTCGetBitStrMode();
        }catch (IOException e){
            e.printStackTrace();
            return;
        }
        LogUtils.i("ProtocolSendData"+Arrays.toString(request));
        // Sent as bare data, so the reply object goes to onSuccessed undecoded, whatever cmd it
        // carries.
        NetRequest.getInstanse().ProtocolSendData(NetRequest.TYPE_BARE_DATA,device,request,0,new IProtocolResponse() {
            @Override
            public void onSuccessed(int cmd, Object object) {
                callBack.onSuccessed(object);
            }

            @Override
            public void onFailed(int errCode) {
                callBack.onFailed(errCode);
            }
        });
    }

    public void SendBitStreamSwitchingCommand(int mode,DeviceModel device, final IResultCallBack callBack){
        byte[] request= null;
        try{
            // TCRequestBean turns mode into the packet payload; only modes 0, 1 and 2 give a
            // payload.
            request = TCRequestBean.initTCBitStrSwitch(mode);
        }catch (IOException e){
            e.printStackTrace();
            return;
        }
        LogUtils.i("ProtocolSendData"+Arrays.toString(request));
        NetRequest.getInstanse().ProtocolSendData(NetRequest.TYPE_BARE_DATA,device,request,0,new IProtocolResponse() {
            @Override
            public void onSuccessed(int cmd, Object object) {
                callBack.onSuccessed(object);
            }

            @Override
            public void onFailed(int errCode) {
                callBack.onFailed(errCode);
            }
        });

    }

    /*
   获取remote device的视频文件
   */
    public void getDevVideoFile(PlayBackRecordInfo devInfo,IResultCallBack callBack){
        // Delegates entirely to the RemoteVideoFileTask singleton, which receives the callback.
        RemoteVideoFileTask.getInstance().connectDev(devInfo,callBack);

    }


}
