/*
 * Queues device commands and runs them one at a time, each over its own device connection.
 * `ProtocolSendData` wraps the payload in a `ProtocolTask` and appends it to the shared static
 * queue. It then starts a worker if none is running and schedules a 30-second timeout check. The
 * worker waits until the current task reports `complete`, then takes the next task and connects
 * it. Connection-thread callbacks post messages to `myHandler`. On authorization it sends the
 * task's data; on a response, failure or timeout it calls the task's callback and closes the
 * connection. `getInstanse` must run before `ProtocolSendData`, since only it creates the queue.
 */
package com.selrivel.philipswelcomeeye.protocol;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.MyThreadPool;

import glnk.client.DataSourceListener2;

import java.util.LinkedList;

public class NetRequest {
	private volatile static NetRequest singleton = null;
	private static final String TAG = "ProtocolRequest";
	private static LinkedList<ProtocolTask> mTasks;
	public static final int time_out_value = 8 * 1000;
	private static final int AUTHORIZED_SUCCEED = 0;
	private static final int AUTHORIZED_FAILED = -1;
	/**
	 * A `taskType` with this value makes `ProtocolTask` send the payload with `sendManuData`
	 * instead of a typed `sendData`.
	 */
	public static final int TYPE_BARE_DATA = -987;
	/**
	 * The constants from here down, plus `AUTHORIZED_SUCCEED` and `AUTHORIZED_FAILED`, are `what`
	 * codes for `myHandler`. They are all distinct, so the switch cases cannot collide.
	 */
	private static final int CONNECTED_FAILED = -10;
	private static final int RETURN_DATA = 1;
	private static final int RETURN_MANU_DATA = 2;
	private static final int TIME_OUT = 3;

	/**
	 * The task whose connection is open. The worker sets it, and `stopCurrentTask` clears it on
	 * the handler's thread.
	 */
	private ProtocolTask currentTask;
	private long lastTaskId = 0;
	/**
	 * True while no worker is running, which lets `executeTask` start one.
	 */
	private boolean taskCompleted = true;
	/**
	 * Copied into each task when it is queued, to choose encrypted or plain password for its
	 * connection.
	 */
	private boolean encryptDoorPwd = false;

	/**
	 * Double-checked locking on a volatile field. The queue is created inside the same lock on the
	 * first call.
	 */
	public static NetRequest getInstanse() {
		if (singleton == null) {
			synchronized (NetRequest.class) {
				if (singleton == null) {
					singleton = new NetRequest();
				}
				if (mTasks == null) {
					mTasks = new LinkedList<ProtocolTask>();
				}
			}
		}

		return singleton;
	}

	/**
	 * `executeType` is a TLV command type or `TYPE_BARE_DATA`. `chn` is handed to the connection
	 * when this task's turn comes. `callBack` receives exactly the outcomes `myHandler` dispatches
	 * for this task.
	 */
	public synchronized void ProtocolSendData(int executeType, DeviceModel device, byte[] data, int chn, IProtocolResponse callBack) {
		ProtocolTask task = new ProtocolTask();
		// Ids count up, so tasks queued in the same millisecond still have their own.
		task.taskId = ++lastTaskId;
		task.taskType = executeType;
		task.taskDevice = device;
		task.dataArr = data;
		task.callBack = callBack;
		task.dataSoureListener = new DataSourcListener();
		task.setEncryDoor(encryptDoorPwd);

		// Queue access uses the `mTasks` lock, which is separate from this object's monitor.
		// `hasTask`, the worker and the timeout thread take that same lock.
		synchronized (mTasks) {
			mTasks.addLast(task);
		}
		// Starts a worker only if none is running; otherwise the running worker picks this task up
		// later.
		executeTask(chn);

		// 超时检测：等待后任务仍在队列中或仍在执行，则按超时处理
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(30000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A task still queued after 30 seconds gets a timeout and is removed, so the
				// worker never connects it.
				if (hasTask(task.taskId)) {
					Log.v(TAG, "\ufffd\ufffd\u03b4\u05b4\ufffd\ufffd");
					Message msg = new Message();
					msg.what = TIME_OUT;
					// The callback rides in `obj` so the TIME_OUT case can tell, by identity,
					// whether the timed-out task is the one now connected.
					msg.obj = callBack;
					myHandler.sendMessage(msg);
					synchronized (mTasks) {
						mTasks.remove(task);
					}
				}
				// If the task already finished, `currentTask` is null or another task, and nothing
				// is reported.
				if (currentTask != null) {
					if (currentTask.taskId == task.taskId) {
						Message msg = new Message();
						msg.what = TIME_OUT;
						msg.obj = callBack;
						myHandler.sendMessage(msg);
					}
				}

			}
		});

	}

	/**
	 * Linear scan under the queue lock, matching by the id given in `ProtocolSendData`.
	 */
	private boolean hasTask(long taskId) {
		synchronized (mTasks) {
			for (ProtocolTask t : mTasks) {
				if (t.taskId == taskId) {
					return true;
				}
			}
		}
		return false;
	}

	// 依次取出队列中的任务，等上一个任务结束后连接设备执行
	private synchronized void executeTask(final int chn) {
		// An empty queue marks the worker slot free and starts nothing.
		if (mTasks.size() <= 0) {
			taskCompleted = true;
			return;
		}
		if (!taskCompleted) {
			return;
		}
		// Set before the worker starts, so a second command queued meanwhile starts no second
		// worker.
		taskCompleted = false;

		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				while (hasQueuedTask()) {
					// Polls every 50 ms until the previous task's connection has been stopped or
					// never started.
					while (currentTask != null) {
						if (!currentTask.complete()) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
					// Taking the task under the queue lock keeps a task the timeout thread just
					// removed from being connected. `stopCurrentTask` closes any connection still
					// open before the next one begins.
					synchronized (mTasks) {
						if (mTasks.size() > 0) {
							stopCurrentTask();
							currentTask = mTasks.removeFirst();
							currentTask.connectToDev(chn);
							taskCompleted = false;
						}
					}
				}
			}
		});

	}

	/**
	 * The worker's loop test, taken under the lock that queues tasks: with none left the worker
	 * ends and marks itself done at once, so a command queued after that starts a new worker.
	 */
	private synchronized boolean hasQueuedTask() {
		taskCompleted = mTasks.size() <= 0;
		return !taskCompleted;
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTHORIZED_SUCCEED:
				Log.v(TAG, "authorized succeed");
				// Authorization only opens the session. The payload goes out now, and the reply
				// arrives later through `onIOCtrl` or `onIOCtrlByManu`.
				if (currentTask != null) {
					currentTask.sendData();
				}
				break;
			case RETURN_MANU_DATA:
				byte[] manuData = (byte[]) msg.obj;
				if (currentTask != null) {
					// `arg1` is never set for manufacturer data, so it stays 0. The callback
					// therefore gets type 0, which equals `TLV_T_SEND_SUCCESS`.
					currentTask.callBack.onSuccessed(msg.arg1, manuData);
				}
				stopCurrentTask();
				break;
			case RETURN_DATA:
				LogUtils.e("------RETURN_DATA1");
				byte[] data = (byte[]) msg.obj;

				if (currentTask != null) {
					// `arg1` carries the response type, for example 0x3F0 for time sync.
					currentTask.callBack.onSuccessed(msg.arg1, data);
				}
				stopCurrentTask();
				break;
			case AUTHORIZED_FAILED:
				Log.w(TAG, "login fail");
				if (currentTask != null) {
					// `arg1` is the authorization result, which is any value other than 1.
					currentTask.callBack.onFailed(msg.arg1);
				}
				stopCurrentTask();
				break;
			case TIME_OUT:
				Log.w(TAG, "time out");
				((IProtocolResponse) msg.obj).onFailed(IProtocolResponse.TLV_T_TIME_OUT);
				// Only the timed-out task's own connection is closed; a queued task that never
				// started leaves the running one alone.
				if (currentTask != null && currentTask.callBack == msg.obj) {
					stopCurrentTask();
				}
				break;
			case CONNECTED_FAILED:
				Log.w(TAG, "connected fail");
				if (currentTask != null) {
					// `arg1` is the error code from `onDisconnected`.
					currentTask.callBack.onFailed(msg.arg1);
				}
				stopCurrentTask();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * One instance per task, attached to that task's channel. It runs on the connection library's
	 * thread and forwards everything through `myHandler`, which acts on whatever `currentTask` is
	 * at that moment.
	 */
	class DataSourcListener extends DataSourceListener2 {

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			LogUtils.i("onAuthorized result:" + result);
			// Only result 1 counts as authorized here; every other value is a failure.
			if (result == 1) {
				Message msg = new Message();
				msg.what = AUTHORIZED_SUCCEED;
				myHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = AUTHORIZED_FAILED;
				msg.arg1 = result;
				myHandler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);

			LogUtils.e("onDisconnected-errcode" + errcode);

			Message msg = new Message();
			msg.what = CONNECTED_FAILED;
			msg.arg1 = errcode;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			LogUtils.e("onDisconnected-mode:" + mode + "ip:" + ip + "port:" + port);
			super.onConnected(mode, ip, port);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			LogUtils.e("onIOCtrl-type" + type);
			// Only time-sync and unlock-password responses finish a task here. Any other type is
			// just logged, and the task stays open until a timeout or disconnect.
			if (type == IProtocolResponse.TLV_T_TIMESYNRSP || type == IProtocolResponse.TLV_T_RENEW_UNGLKPWD_RSP) {
				Message msg = new Message();
				msg.what = RETURN_DATA;
				msg.arg1 = type;
				msg.obj = data;
				myHandler.sendMessage(msg);
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			LogUtils.e("onIOCtrlByManu-data:" + data);
			Message msg = new Message();
			msg.what = RETURN_MANU_DATA;
			msg.obj = data;
			myHandler.sendMessage(msg);
			super.onIOCtrlByManu(data);
		}

		@Override
		public void onPermision(int permit) {
			LogUtils.e("onPermision-permit:" + permit);
		}

	}

	/**
	 * `disconnectDev` clears `taskExecuted`, so the worker's `complete()` poll sees the task as
	 * done and moves on.
	 */
	private void stopCurrentTask() {
		if (currentTask != null) {
			currentTask.disconnectDev();
			currentTask = null;
		}
	}

}
