/*
 * Decodes a UTF-8 byte buffer as a JSON object and reports its numeric type plus one int through
 * the callback. Type 3 reports 0 when devType is 0 and 1 otherwise. Type 4 passes result through
 * unchanged, and type 1 reports 1 only when result is exactly 1. Other types, encoding failures
 * and JSON errors invoke no callback, and only the log shows them.
 */
package com.taltalia.bell.sharing;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltalia.core.util.Logger;

public class JsonMessageParser {

    public static void parseJsonData(byte[] buffer, ParseCallback callback) {
        Logger.info("json parseJsonData = " + buffer);

        String json = null;
        try {
            json = new String(buffer, 0, buffer.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.exception(e);
        }


        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 for a missing or non-numeric key, so a message without a type
                // matches no case.
                int type = jsonObject.optInt("type");
                switch (type) {
                    case 3:
                        int devType = jsonObject.optInt("devType");
                        // A devType of 0 maps to 0 and is logged as an old, unencrypted device;
                        // any other value, negatives included, maps to 1 and is logged as new and
                        // encrypted.
                        if (devType == 0) {
                            Logger.info("老设备,不加密");
                            callback.onParsed(type, 0);
                        } else {
                            Logger.info("新设备,加密");
                            callback.onParsed(type, 1);
                        }
                        break;
                    case 4:
                        int result = jsonObject.optInt("result");
                        Logger.info("开锁响应: " + result);
                        callback.onParsed(type, result);
                        break;
                    case 1:
                        int ret = jsonObject.optInt("result");
                        boolean setStream = false;
                        // Collapses result to a flag: for example, result 2 is reported as 0, not
                        // 2.
                        if (ret == 1) {
                            setStream = true;
                        }
                        Logger.info("start stream " + setStream);
                        callback.onParsed(type, setStream ? 1 : 0);
                        break;

                }
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
        Logger.info("json = " + json);
    }

    public interface ParseCallback {
        void onParsed(int type, int result);
    }
}
