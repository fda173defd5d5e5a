/*
 * Holds the current playback target in mutable static fields; refreshInfo overwrites the gid, the
 * channel and the playing flag together and logs the result, while curVideoPlayingMode is read and
 * written directly.
 */
package com.selrivel.philipswelcomeeye.common;

import com.selrivel.philipswelcomeeye.utils.LogUtils;

/**
 * 全局常量
 * 
 *
 */
public class Constants {
    public static int curVideoPlayingMode = 0; // 0 为默认 1为流畅优先  2为画质优先
    public static String curDeviceGid = "";
    public static String curDeviceChannel;
    public static boolean curIsPlayin = false;
    
    /**
     * 刷新播放信息 目前有用的 gid ,channel ,isplay
     * @param gid
     * @param channel
     * @param isplay
     */
    public static void refreshInfo(String gid, int channel, boolean isplay){
        Constants.curDeviceGid = gid;
        // Channels arrive one-based and are stored zero-based as text, so channel 1 becomes "0".
        Constants.curDeviceChannel = String.valueOf(channel - 1);
        Constants.curIsPlayin = isplay;
        LogUtils.i("curDeviceGid: " + curDeviceGid + " curDeviceChannel: " + curDeviceChannel + "  curIsPlayin: " + curIsPlayin);
    }
}
