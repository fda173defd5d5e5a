/*
 * Finds the device recording that covers a given moment. `connectDev` opens a channel from the
 * record info, and a successful authorization triggers `searchFile` over the hour of the record
 * date. Each returned item is checked for whether the record's minute and second fall inside its
 * start-to-end span. A match goes to `onSuccessed` and any other ending to
 * `onFailed(NO_FILE_FOUND)`, each followed by disconnect. Listener callbacks hop to `handler`, and
 * a `dataSource` identity check drops reports from earlier listeners.
 */
package com.selrivel.philipswelcomeeye.protocol;

import android.os.Handler;
import android.os.Message;

import com.selrivel.philipswelcomeeye.entity.PlayBackRecordInfo;
import com.selrivel.philipswelcomeeye.entity.SingleRemoteRecordFileInfo;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.util.Calendar;

/**
 * Singleton running one record-file search at a time; a new connectDev drops any previous channel.
 */
public class RemoteVideoFileTask {

	/**
	 * `what` codes for `handler`. `NO_FILE_FOUND` is also the failure code given to the callback.
	 */
	public static final int CONNCECT_FAILED = 1;
	public static final int CONNECT_SUCCESS = 2;
	public static final int SEARCH_FILE_SUCCESS = 3;
	public static final int NO_FILE_FOUND = 0;

	private GlnkChannel channel;
	private IResultCallBack callBack;
	private PlayBackRecordInfo recordInfo;
	private Calendar calendarDate;
	private MyGlnkVodSearchDataSource dataSource;
	/**
	 * Minute and second taken from characters 10–11 and 12–13 of the yyyyMMddHHmmss record date.
	 */
	private int callMinute, callSecond;
	/**
	 * Set on a match. It stops a later disconnect or end of listing from reporting not found.
	 */
	private boolean isHasFile = false;
	/**
	 * Every outcome it handles ends the search by disconnecting.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_SUCCESS:
				searchFile();
				break;
			case CONNCECT_FAILED:
				callBack.onFailed(NO_FILE_FOUND);
				disconnectDev();
				break;
			case SEARCH_FILE_SUCCESS:
				callBack.onSuccessed(msg.obj);
				disconnectDev();
				break;
			case NO_FILE_FOUND:
				callBack.onFailed(NO_FILE_FOUND);
				disconnectDev();
				break;
			}
		}
	};

	private static class RemoteVideoFileTaskHolder {
		private static final RemoteVideoFileTask instance = new RemoteVideoFileTask();
	}

	private RemoteVideoFileTask() {
	};

	public static RemoteVideoFileTask getInstance() {
		return RemoteVideoFileTaskHolder.instance;
	}

	public void connectDev(PlayBackRecordInfo recordInfo, IResultCallBack callBack) {
		disconnectDev();
		// Messages the previous search left queued must not reach this search's callback.
		handler.removeCallbacksAndMessages(null);
		LogUtils.i("Remote \n>uid == > " + recordInfo.getDevGid() + " \n>userName == > " + recordInfo.getUserName() + " \n>password == > "
				+ "******");
		// Requires a record date of at least 14 digits; otherwise `substring` or `parseInt` throws
		// before any connection opens.
		callMinute = Integer.parseInt(recordInfo.getRecordDate().substring(10, 12));
		callSecond = Integer.parseInt(recordInfo.getRecordDate().substring(12, 14));
		isHasFile = false;
		this.callBack = callBack;
		this.recordInfo = recordInfo;
		calendarDate = Calendar.getInstance();
		calendarDate.setTime(DateUtil.getDateFromString(recordInfo.getRecordDate(), "yyyyMMddHHmmss"));
		dataSource = new MyGlnkVodSearchDataSource();
		channel = new GlnkChannel(dataSource);
		channel.setMetaData(recordInfo.getDevGid(), recordInfo.getUserName(), recordInfo.getPwd(), 0, 2,0);
		channel.start();
	}

	public void searchFile() {
		// Start and end are the same year, month, day and hour, so the search covers that single
		// hour. `Calendar.MONTH` counts from 0, hence the +1.
		int rs = channel.searchRemoteFile(1L, 255, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH) + 1,
				calendarDate.get(Calendar.DAY_OF_MONTH), calendarDate.get(Calendar.HOUR_OF_DAY), calendarDate.get(Calendar.YEAR),
				calendarDate.get(Calendar.MONTH) + 1, calendarDate.get(Calendar.DAY_OF_MONTH), calendarDate.get(Calendar.HOUR_OF_DAY));
		LogUtils.i("searchFile :" + (rs + 1));
	}

	public void disconnectDev() {
		LogUtils.i("disconnectDev");
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	class MyGlnkVodSearchDataSource extends DataSourceListener2 {
		/**
		 * Item total from `onRemoteFileSearchResp` and items seen so far. These start at zero
		 * because every search creates a new listener.
		 */
		private int fileCount = 0, curFileNum = 0;

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "onConnected:  mode: " + mode + ", ip: " + ip + ", port: " + port;
			LogUtils.i("onConnected :" + s);
		}

		@Override
		public void onAuthorized(int result) {
			LogUtils.i("onAuthorized: result:" + result);
			// A listener of an earlier search reports nothing.
			if (dataSource != this) {
				return;
			}
			if (result == 1) {
				LogUtils.i("onAuthorized: CONNECT_SUCCESS");
				handler.sendEmptyMessage(CONNECT_SUCCESS);
			} else {
				handler.sendEmptyMessage(NO_FILE_FOUND);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			LogUtils.i("onDisconnected: errcode:" + errcode);
			// A disconnect before any match counts as not found; after a match it reports nothing.
			if (!isHasFile && dataSource == this) {
				handler.sendEmptyMessage(NO_FILE_FOUND);
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			LogUtils.i("onIOCtrlByManu: data:");
		}

		@Override
		public void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
				int endMs) {

			String fitem = String.format(
					"onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d", fileName,
					recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute,
					endSecond, endMs);
			LogUtils.i("fitem:" + fitem);
			LogUtils.i("----startMinute:" + startMinute + "endMinute:" + endMinute + "callMinute:" + callMinute);
			if (dataSource != this) {
				return;
			}
			SingleRemoteRecordFileInfo fileInfo;
			int startTimeFile, endTimeFile, recordTime, itemCallMinute = callMinute;
			// A file starting at minute 58 and ending at minute 2 gets end minute 62, so the span
			// stays increasing.
			if (endMinute < startMinute) {
				endMinute += 60;
			}

			// Shifted for this item only; callMinute stays as recorded for the next item.
			if (itemCallMinute < startMinute)
				itemCallMinute += 60;

			// Example: file 58:30 to 2:10, record at 1:20. Start is 3510 and end is 62*60+10 =
			// 3730. The record time is 61*60+20 = 3680, which lies inside, giving a file length of
			// 220 and an offset of 170.
			startTimeFile = startMinute * 60 + startSecond;
			endTimeFile = endMinute * 60 + endSecond;
			recordTime = itemCallMinute * 60 + callSecond;
			LogUtils.i("startTimeFile:" + startTimeFile + "endTimeFile:" + endTimeFile + "recordTime:" +recordTime );
			// Half-open span: a record time equal to a file's end belongs to the next file.
			if (recordTime >= startTimeFile && recordTime < endTimeFile) {
				isHasFile = true;
				fileInfo = new SingleRemoteRecordFileInfo();
				fileInfo.setRecordType(recordType);
				fileInfo.setFileName(fileName);
				fileInfo.setIntervalTimeFile(endTimeFile - startTimeFile);
				fileInfo.setIntervalTimeRecord(recordTime - startTimeFile);
				handler.sendMessage(handler.obtainMessage(SEARCH_FILE_SUCCESS,fileInfo));
			}

			curFileNum++;
			// 如果遍历结束，未查询到目标录像, 返回没有文件.
			if (curFileNum == fileCount && !isHasFile) {
				handler.sendEmptyMessage(NO_FILE_FOUND);
			}
		}

		@Override
		public void onRemoteFileSearchResp(int result, int count) {

			LogUtils.i("onRemoteFileSearchResp: result : " + result + "count:" + count);
			if (dataSource != this) {
				return;
			}
			// A zero count means no items will follow, so not found is reported at once.
			if (count == 0) {
				handler.sendEmptyMessage(NO_FILE_FOUND);
			}
			fileCount = count;
		}

		@Override
		public void onPermision(int permit) {
			LogUtils.i("onPermision: arg0 :" + permit);
		}
	}

}
