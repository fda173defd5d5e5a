/*
 * Collects the app's saved photos and videos from its image and video folders on the SD card on a
 * pooled thread, then hands the list back through a callback. Items are sorted, grouped into
 * numbered sections by day, and posted to a Handler made on the calling thread, so the callback
 * runs on that thread's Looper.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.entity.GridItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class ImageScanner {

	private Context mContext;

	public interface ScanCompleteCallBack {
		void scanComplete(List<GridItem> fileList);

	}

	public ImageScanner(Context context) {
		this.mContext = context;
	}

	public void scanImages(final ScanCompleteCallBack callback) {
		// A Handler made without a Looper binds to the calling thread's, so scanImages needs a
		// thread that has one. Both codes deliver the list; code 0 means the card was unavailable
		// and the list is empty.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 0:
					callback.scanComplete((List<GridItem>) bundle.get("result"));
					break;
				case 1:
					callback.scanComplete((List<GridItem>) bundle.get("result"));
					break;

				default:
					break;
				}
			}
		};

		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				String sdCardPath = SdCard.getInstance().getSdCardPath();
				String videoDir = sdCardPath + "/"
						+ mContext.getString(R.string.app_name) + "/video/";
				String imageDir = sdCardPath + "/"
						+ mContext.getString(R.string.app_name) + "/image/";
				List<GridItem> fileList = new ArrayList<GridItem>();
				if (SdCard.getInstance().isAvailable()) {
					SearchImageAndVideo(videoDir, fileList);
					SearchImageAndVideo(imageDir, fileList);
					Collections.sort(fileList, new YMComparator());
					// Sections are numbered from 1 in the order each day first appears in the
					// sorted list; days A, A, B, A give 1, 1, 2, 1.
					int section = 1;
					Map<String, Integer> sectionMap = new HashMap<String, Integer>();
					ListIterator<GridItem> it = fileList.listIterator();
					while (it.hasNext()) {
						GridItem item = it.next();
						String day =  item.getTime();
						if (!sectionMap.containsKey(day)) {
							item.setSection(section);
							sectionMap.put(day, section);
							section++;
						} else {
							item.setSection(sectionMap.get(day));
						}
					}

					HandlerUtils.sendMsg(mHandler, 1, fileList);
				} else {
					HandlerUtils.sendMsg(mHandler, 0, fileList);
				}

			}
		});
	}

	private void SearchImageAndVideo(String folderPath, List<GridItem> fileList) {
		File dir = new File(folderPath);
		// listFiles returns null when the folder is missing, and then nothing is added.
		File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					if (file.getName().endsWith("jpeg")
							|| file.getName().endsWith("mp4")) {
						String path = file.getAbsolutePath();
						GridItem item = new GridItem(null, null);
						item.setPath(path);
						// Files for which strToDate returns null are skipped.
						Date date = Utils.strToDate(file.getName(),
								"yyyyMMddHHmmssSSS");
						if (date != null) {
							try {
								item.setTime(Utils.date2Str(date, "yyyy-MM-dd"));
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							if (Utils.isImageFileUri(path)) {
								item.setType(0);
								fileList.add(item);
							} else if (Utils.isVideoFileUri(path)) {
								item.setType(1);
								fileList.add(item);
							}
						}
					}
				}
			}
		}

	}

	public static String paserTimeToYM(long time) {
		// Changes the process-wide default time zone, so later default-zone formatting anywhere in
		// the app also uses Asia/Shanghai.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(time));
	}
}
