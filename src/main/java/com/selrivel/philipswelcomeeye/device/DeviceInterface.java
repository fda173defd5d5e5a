/*
 * Declares the two device operations, switching a device's video quality and reading its current
 * quality, each reporting its outcome through an IResultCallBack instead of a return value.
 */
package com.selrivel.philipswelcomeeye.device;

import android.content.Context;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;

public interface DeviceInterface {

    /**
     * 更新设备的画质
     */
    void SwitchVideoPlayMode(Context context, int streamstate, DeviceModel model, IResultCallBack callback);

    /**
     * 获取设备当期的画质
     */
    void getVideoPlayMode(Context context, DeviceModel model, IResultCallBack callback);

}
