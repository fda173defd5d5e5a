package com.taltalia.bell.command;

import android.content.Context;

import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;
import com.taltalia.bell.entity.DevicePush;

import glnk.media.GlnkDataSource;

/**
 * Single device commands (password, time, stream mode, unlock), sent with the program's protocol code (protocol.Request).
 */
public class CommandManager {
    private static CommandManager instance;
    private final Context context;
    private ByteResponseListener pendingUnlock;

    private CommandManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CommandManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommandManager(context);
        }
        return instance;
    }

    public void changePassword(DevicePush device, String newPassword, String oldPassword, ByteResponseListener listener) {
        Request.getInstanse(context).SendEditPwdCommand(device, oldPassword, newPassword, answer(listener));
    }

    public void syncTime(DevicePush device, ByteResponseListener listener) {
        Request.getInstanse(context).SendSyncTimeCommand(device, answer(listener));
    }

    /** Stream mode 0 normal, 1 low, 2 picture, as the program's stream-switch frame takes it. */
    public void switchStream(int type, DevicePush device, ByteResponseListener listener) {
        Request.getInstanse(context).SendBitStreamSwitchingCommand(type, device, answer(listener));
    }

    /** Unlocks lock number lockNum over the open stream's channel; password as the device takes it. */
    public void unlock(GlnkDataSource dataSource, String password, int lockNum, boolean secure, ByteResponseListener listener) {
        pendingUnlock = listener;
        Request.getInstanse(context).SendUnlockCommand(dataSource, null, password, answer(listener), lockNum);
    }

    /** The device's answer (IO-control 426) to the pending unlock: result 1 is its success, any other its failure. */
    public void unlockAnswered(int result) {
        ByteResponseListener listener = pendingUnlock;
        pendingUnlock = null;
        if (listener == null) {
            return;
        }
        if (result == 1) {
            listener.onSuccess(result);
        } else {
            listener.onFailure(result);
        }
    }

    /** Marks that the device answered an unlock, so the program's unlock time-out does not fire. */
    public void setUnlockResponse(boolean answered) {
        Request.getInstanse(context).setUnlock_response(answered);
    }

    private static IResultCallBack answer(ByteResponseListener listener) {
        return new IResultCallBack() {
            @Override
            public void onSuccessed(Object obj) {
                listener.onSuccess(obj);
            }

            @Override
            public void onFailed(int failType) {
                listener.onFailure(failType);
            }
        };
    }
}
