/*
 * Builds and serializes a Wi-Fi config request from a name, an SSID and a password. Each string's
 * bytes go into the request's name, ssid and password arrays before `serialize()` produces the
 * result.
 */
package com.selrivel.philipswelcomeeye.java;

import com.selrivel.philipswelcomeeye.common._TLV_V_WifiConfigRequest;

import java.io.IOException;

/**
 * 字符串操作
 */
public class StringUtils {

    /**
     * 序列化之后的数据
     * @return
     */
    public static  byte[] getByte(String name_,String ssid_,String passwd_) throws IOException {
        _TLV_V_WifiConfigRequest req = new _TLV_V_WifiConfigRequest();
        byte[] temp = name_.getBytes();
        int len = 0;
        // Bytes are in the platform default charset and capped at 64, so a 70-byte name keeps its
        // first 64 bytes and a 10-byte one fills indexes 0 to 9. A null argument throws
        // NullPointerException at `getBytes`.
        if(temp.length >= 64){
            len = 64;
        }else{
            len = temp.length;
        }
        for(int i = 0; i < len; i++){
            req.name[i] = temp[i];
        }

        temp = ssid_.getBytes();
        if(temp.length >= 64){
            len = 64;
        }else{
            len = temp.length;
        }
        for(int i = 0; i < len; i++){
            req.ssid[i] = temp[i];
        }

        temp = passwd_.getBytes();
        if(temp.length >= 64){
            len = 64;
        }else{
            len = temp.length;
        }
        for(int i = 0; i < len; i++){
            req.password[i] = temp[i];
        }

        return req.serialize();
    }
}
