/*
 * Carries one queued command and owns its own `GlnkChannel`. `connectToDev` opens the channel with
 * the device number, user and password, and `sendData` sends the payload once authorized.
 * `disconnectDev` stops and releases the channel. `complete()` is true before a successful start
 * and again after disconnect, and `NetRequest`'s worker polls it to know when to move on.
 */
package com.selrivel.philipswelcomeeye.protocol;

import android.util.Log;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.utils.Encrypt;

import glnk.client.GlnkChannel;

/**
 * 
 * 设备连接与数据发送封装
 * 
 */
public class ProtocolTask {

	private static final String TAG = "ProtocolTask";
	public long taskId;
	public int taskType;
	public byte[] dataArr;// 需要发送的数据
	public IProtocolResponse callBack;
	public DeviceModel taskDevice;// 需操作的设备
	public NetRequest.DataSourcListener dataSoureListener;
	private GlnkChannel channel = null;
	private boolean encryptDoorPwd = false;
	/**
	 * True from a successful `channel.start()` until `disconnectDev`.
	 */
	private boolean taskExecuted = false;// 是否在发送指令

	/**
	 * `connectToDev`, `sendData` and `disconnectDev` are synchronized, so the worker thread and
	 * handler thread cannot change the channel at the same time.
	 */
	public synchronized void connectToDev(int chn) {
		if (channel == null) {
			channel = new GlnkChannel(dataSoureListener);

		}
		if (encryptDoorPwd) {//开锁密码加密后发送
			byte[] encryptedPwd = Encrypt.getEncryPwdByte(taskDevice.getDevpwd());
			channel.setMetaData(taskDevice.getDevno().getBytes(), taskDevice.getDevuser().getBytes(), encryptedPwd, chn, 3, 0);
		} else {
			channel.setMetaData(taskDevice.getDevno().getBytes(), taskDevice.getDevuser().getBytes(), taskDevice.getDevpwd().getBytes(), chn,
					3, 0);
		}

		Log.v(TAG, "start to connect device");
		channel.setModeChangeable(false);
		int ret = channel.start();
		// Any nonzero start result reports `TLV_T_CONNECT_FAILED` (3) and releases the channel,
		// leaving `complete()` true so the next task can run.
		if (ret == 0) {
			taskExecuted = true;
		} else {
			callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
			disconnectDev();
		}
	}

	/**
	 * 断开设备连接
	 */
	public synchronized void disconnectDev() {
		Log.v(TAG, "close connected");
		taskExecuted = false;
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	public synchronized void sendData() {
		// After a disconnect, for example following a timeout, the channel is null and nothing is
		// sent.
		if (channel != null) {
			int sendResult = 0;
			if (NetRequest.TYPE_BARE_DATA == taskType) {
				sendResult = channel.sendManuData(dataArr);
			} else {
				sendResult = channel.sendData(taskType, dataArr);
			}
			Log.v(TAG, "start send data");
			if (sendResult != 0) {
				Log.w(TAG, "send data fail");
				// The library's nonzero send result itself becomes the failure type passed to the
				// callback.
				callBack.onFailed(sendResult);
				disconnectDev();
			} else {
				Log.v(TAG, "send data successed");
			}
		} else {
			Log.w(TAG, "channel is null");
		}
	}

	public void setEncryDoor(boolean need) {
		encryptDoorPwd = need;
	}

	/**
	 * 判断任务是否执行结束 true表示结束 false 表示未结束
	 * 
	 * @return
	 */
	public boolean complete() {
		return !taskExecuted;
	}
}
