package com.taltalia.bell.db;

import android.content.Context;
import android.database.Cursor;

import com.selrivel.philipswelcomeeye.database.DBService;
import com.taltalia.bell.entity.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The devices as DeviceBeans, kept in the program's tb_device. Columns the program does not use
 * hold this version's extra fields: _reserve2 the lock count, _reserve3 the current channel,
 * _reserve4 the packed channel value (the program's _channels stays its camera count).
 */
public class DeviceDbHelper {
    /** findDevice types: by GID, by name. */
    public static final int BY_GID = 2, BY_NAME = 3;
    private static final String COLUMNS = "_name,_gid,_ip,_port,_username,_passwd,_alarmSW,"
            + "_alarmCount,_validation,_status,_version,_type,_descrip,_delay_time,_seekbar_position,"
            + "_unlock_time,_reserve2,_reserve3,_reserve4";

    private final DBService db;

    public DeviceDbHelper(Context context) {
        db = new DBService(context);
    }

    /** All devices, added to list when one is given. */
    public ArrayList<DeviceBean> getDevices(ArrayList<DeviceBean> list) {
        ArrayList<DeviceBean> devices = list != null ? list : new ArrayList<>();
        Cursor c = db.query("select * from tb_device order by _id", null);
        while (c.moveToNext()) {
            devices.add(read(c));
        }
        c.close();
        return devices;
    }

    /** The device with the GID (type 2) or name (type 3), or null. */
    public DeviceBean findDevice(DeviceDbHelper dbHelper, String id, int type) {
        String column = type == BY_NAME ? "_name" : "_gid";
        Cursor c = dbHelper.db.query("select * from tb_device where " + column + "=?", new String[]{id});
        DeviceBean bean = c.moveToNext() ? read(c) : null;
        c.close();
        return bean;
    }

    public void insertDevice(DeviceBean bean) {
        db.executeSQL("insert into tb_device (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values(bean, false));
    }

    public void updateDevice(DeviceBean bean) {
        db.executeSQL("update tb_device set " + COLUMNS.replace(",", "=?,") + "=? where _id=?", values(bean, true));
    }

    /** Stores the bean's (new) password; old is the one it replaces. */
    public void updatePassword(DeviceBean bean, String old) {
        db.executeSQL("update tb_device set _passwd=? where _gid=? and _passwd=?", new Object[]{bean.getPassword(), bean.getGid(), old});
    }

    public void deleteDevice(String id) {
        db.executeSQL("delete from tb_device where _id=?", new Object[]{id});
    }

    /** The device's firmware build and version, kept as "build,version" where read() takes the version. */
    public void saveVersion(String gid, String build, String version) {
        db.executeSQL("update tb_device set _version=? where _gid=?", new Object[]{build + "," + version, gid});
    }

    public void updateLockNum(String gid, int lockNum) {
        db.executeSQL("update tb_device set _reserve2=? where _gid=?", new Object[]{String.valueOf(lockNum), gid});
    }

    /** The packed channel value (count and flag digits) of the device with row id deviceId. */
    public void updateChannels(String deviceId, int channels) {
        db.executeSQL("update tb_device set _reserve4=? where _id=?", new Object[]{channels, deviceId});
    }

    /** The push type (0 ring, 1 motion, 2 both, 3 none) of the device with the GID. */
    public void updatePushType(String gid, int type) {
        db.executeSQL("update tb_device set _type=? where _gid=?", new Object[]{type, gid});
    }

    /** The channel the device's live view shows. */
    public void updateChannel(String gid, int channel) {
        db.executeSQL("update tb_device set _reserve3=? where _gid=?", new Object[]{channel, gid});
    }

    /** Marks that the device's channels were read from the device itself. */
    public void updateFlag(String deviceId, String flag) {
        db.executeSQL("update tb_device set _reserve1=? where _id=?", new Object[]{flag, deviceId});
    }

    public void close() {
        db.close();
    }

    private static Object[] values(DeviceBean b, boolean withId) {
        Object[] v = {b.getName(), b.getGid(), b.getIp(), b.getPort(), b.getUserName(), b.getPassword(),
                b.getPushSetting(), b.getAlarmCount(), b.getValidation(), b.getStatus(),
                b.getVersion(), b.getType(), b.getDescrip(), b.getDelayTime(), b.getSeekbarPosition(),
                b.getUnlockTime(), b.getLockNum(), b.getCurrentChannel(), b.getChannels(), b.getDeviceId()};
        return withId ? v : Arrays.copyOf(v, v.length - 1);
    }

    private static DeviceBean read(Cursor c) {
        DeviceBean b = new DeviceBean();
        b.setDeviceId(c.getString(c.getColumnIndexOrThrow("_id")));
        b.setName(c.getString(c.getColumnIndexOrThrow("_name")));
        b.setGid(c.getString(c.getColumnIndexOrThrow("_gid")));
        b.setIp(c.getString(c.getColumnIndexOrThrow("_ip")));
        b.setPort(c.getInt(c.getColumnIndexOrThrow("_port")));
        b.setUserName(c.getString(c.getColumnIndexOrThrow("_username")));
        b.setPassword(c.getString(c.getColumnIndexOrThrow("_passwd")));
        // Until this version stores its own value, the program's camera count is the channel index.
        int packed = c.getColumnIndexOrThrow("_reserve4");
        int channels = c.getInt(c.isNull(packed) ? c.getColumnIndexOrThrow("_channels") : packed);
        b.setChannelIndex(channels % 100);
        b.setFlagHundreds((channels % 1000) / 100 != 0);
        b.setFlagThousands(channels >= 1000);
        b.setPushSetting(c.getInt(c.getColumnIndexOrThrow("_alarmSW")));
        b.setAlarmCount(c.getInt(c.getColumnIndexOrThrow("_alarmCount")));
        b.setValidation(c.getString(c.getColumnIndexOrThrow("_validation")));
        b.setStatus(c.getInt(c.getColumnIndexOrThrow("_status")));
        b.setVersion(c.getString(c.getColumnIndexOrThrow("_version")));
        b.setType(c.getInt(c.getColumnIndexOrThrow("_type")));
        b.setDescrip(c.getString(c.getColumnIndexOrThrow("_descrip")));
        b.setDelayTime(c.getString(c.getColumnIndexOrThrow("_delay_time")));
        b.setSeekbarPosition(c.getString(c.getColumnIndexOrThrow("_seekbar_position")));
        b.setUnlockTime(c.getString(c.getColumnIndexOrThrow("_unlock_time")));
        b.setLockNum(c.getString(c.getColumnIndexOrThrow("_reserve2")));
        int currentChannel = c.getInt(c.getColumnIndexOrThrow("_reserve3"));
        if (currentChannel > 0) {
            b.setCurrentChannel(currentChannel);
        }
        return b;
    }
}
