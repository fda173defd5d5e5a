/*
 * Collects app-wide constants: playback state flags, alarm mode values with their zone strings,
 * key strings, supported model names, and the drawable pages shown as each model's setup guide.
 * The arrays are final references, so only their contents could change.
 */
package com.selrivel.philipswelcomeeye.common;

import com.selrivel.philipswelcomeeye.R;

/**
 * 全局常量
 * 
 *
 */
public class Final {
	public final static boolean IS_VIDEO_PLAYING = true;
	public final static boolean IS_VIDEO_STOP = false;
	
	/**
	 * The values 0 to 3 match the positions of the four entries in mAlarmType, so
	 * ALARM_TYPE_close_14_2 (3) lines up with "26,2,14".
	 */
	public static final int ALARM_TYPE_open_14 = 0;  // 门口开,摄像头开
	public static final int ALARM_TYPE_open_2 = 1;
	public static final int ALARM_TYPE_open_14_2 = 2;
	public static final int ALARM_TYPE_close_14_2 = 3; 

	// 对应 StateParmSet 结构体中的u8AlarmMode字段，值为0~3
	// 括号内表示值的表示:14（门口机），2（红外）
    public static final String[] mAlarmType = {"14,26", "2", "14,2,26", "26,2,14" };
	
	public final static String DEVICE_GID = "GID"; 
	public final static String WIFI_SSID = "SSID";
	public final static String DEVICETYPE = "device_type";
	
	/**
	 * There are two model names; the 7410 guide array reuses the first 9440 setup image as its
	 * only page.
	 */
	public final static String DEVICE_TYPE_NAME[] = {"7410", "9440"};
	
    public static final int ACTIVITY_TITLE_FLAG_PRODUCE_CHOOSE = 0; // 产品型号选择
    
    /** 9440 设备配置引导页面*/
    public final static int DEVICE_CONFIG_INTRODUCE_LV_9440[] = {
        R.drawable.device9440_setup1, R.drawable.device9440_setup2,
        R.drawable.device9440_setup3, R.drawable.device9440_setup4
    };
    
    /** 7410 设备配置引导页面*/
    public final static int DEVICE_CONFIG_INTRODUCE_LV_7410[] = {
        R.drawable.device9440_setup1
    };
    
    public final static String INTENT_BEFORE_ACTIVITY = "before";
}
