package com.jaldezo.ltfbapush.util;

import java.util.HashMap;
import java.util.List;

/**
 * The JSON shapes the alarm server takes; field names are the server's keys.
 */
public class BeanCollection {

    /** A device whose alarms the phone wants: company id, name, GID and its alarm type codes ("14,26"). */
    public static class DeviceBean {
        public String comid;
        public String devname;
        public String devno;
        public String alarmtype;
    }

    /** One push channel's token: the channel's access key, the token and the platform code. */
    public static class TokenBean {
        public String app_key;
        public String app_token;
        public String push_platform;

        @Override
        public String toString() {
            return "TokenBean{app_key=" + app_key + ", app_token=" + app_token + ", push_platform=" + push_platform + "}";
        }
    }

    /** An alarm-set request: act_type 5 register, 3 modify, 1 resume, 2 cancel. */
    public static class AlarmSetBean {
        public String act_type;
        public int push_mode;
        public String phone_type;
        public String phone_lang;
        public String account;
        public String log_sys_id;
        public String phone_imei;
        public List<DeviceBean> dev_list;
        public String popupActivity;
        public int parse_type;
        public String web_expansion;
        public String app_expansion;
        public HashMap<String, TokenBean> app_token_list;
        public String pem;
    }
}
