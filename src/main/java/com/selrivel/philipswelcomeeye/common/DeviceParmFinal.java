package com.selrivel.philipswelcomeeye.common;

/**
 * Constants only; the values run 0 to 2 to match the wNPCSpeakOnOff range.
 */
public class DeviceParmFinal {  
    // 对应 StateParmSet 结构体中的wNPCSpeakOnOff，值为0~2
    /** 括号中字符为形象记忆标识 */
    /** 视频、语音双向通话， 28（双） */
    public static final int VIDEO_AUDIO_DEFAULT = 0;
    /** 视频、语音单向通话（到主机），画面低清 （单到机） */

    public static final int VIDEO_AUDIO_LOW = 1;
    /** 视频、语音单向通话（到主机），画质优先 （单到主机） */
    public static final int VIDEO_AUDIO_PICTURE = 2;
}
