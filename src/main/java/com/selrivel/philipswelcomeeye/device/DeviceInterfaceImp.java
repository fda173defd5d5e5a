/*
 * Implements the device operations by handing each call straight to the Request instance obtained
 * for the given context, with the callback passed on untouched. It also turns a device row held as
 * a HashMap into a DeviceModel, which is the form those operations take.
 */
package com.selrivel.philipswelcomeeye.device;

import android.content.Context;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;

import java.util.HashMap;

public class DeviceInterfaceImp implements DeviceInterface {

    //hashmap转换成devicemodel
    public DeviceModel hashMapToDeviceModel(HashMap<String, Object> dev) {
        // Concatenation with an empty string turns each map value into its string form, so an
        // absent key yields the text "null" rather than a null field; only five fields are filled
        // here, and the rest of the model stays null.
        DeviceModel deviceModel = new DeviceModel();
        // 当前设备
        deviceModel.setDid("" + dev.get("_id"));
        deviceModel.setDevno("" + dev.get("_gid"));
        deviceModel.setDevuser("" + dev.get("_username"));
        deviceModel.setDevpwd("" + dev.get("_passwd"));
        deviceModel.setChanums("" + dev.get("_channels"));
        return deviceModel;
    }

    /**
     * 更新相应设备的画质
     */
    @Override
    public void SwitchVideoPlayMode(Context context, int streamstate, DeviceModel model, IResultCallBack callback) {
        Request.getInstanse(context).SendBitStreamSwitchingCommand(streamstate, model, callback);
    }

    /**
     * 获取设备当期的画质
     */
    @Override
    public void getVideoPlayMode(Context context, DeviceModel model, IResultCallBack callback) {
        Request.getInstanse(context).sendGetBitStrCommand(model, callback);
    }

}
