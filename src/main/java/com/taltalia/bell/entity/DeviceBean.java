/*
 * Parcelable model of one device: its connection details, its push and alarm state, and its
 * lock-related text fields. channels packs two decimal flag digits (thousands and hundreds) above
 * a two-digit channel index in its lowest digits. switchStatus packs on/off bits, of which bits 0
 * and 1 have accessors. toPushDevice and toGoolinkBean copy a subset of the fields into other bean
 * types. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltalia.core.util.PermissionBits;

public class DeviceBean implements Parcelable{
    private String deviceId;// 设备ID
    private String name;//设备名称
    private String gid;//设备GID
    private String ip;//IP地址
    private int port;//端口
    private String userName;//用户名
    private String password;//密码
    /**
     * Packed decimal value: for example, 1102 has the thousands flag set, the hundreds flag set
     * and channel index 2.
     */
    private int channels; //支持的通道数
    /**
     * Starts at 1; the Parcel constructor replaces it with the parcelled value.
     */
    private int currentChannel = 1;//当前选中的通道位置
    private int pushSetting;
    private int status;
    private String version;
    private int playMode;
    /**
     * -1 means not yet known, and DevicePushManager.checkPushEnabled resolves it. After that, 0
     * means disabled and any other value means enabled. The value is parcelled, so it survives
     * being passed between components.
     */
    private int alarmCount = -1;
    private String validation;
    private int type;
    private String descrip;
    private String delayTime;
    private String seekbarPosition; // 进度条位置
    /**
     * Defaults to "0" only for beans built with the no-arg constructor; parcelled beans take
     * whatever was written.
     */
    private String unlockTime="0";
    private String lockNum;
    private String reserve4;
    /**
     * Bit 0 and bit 1 are read and written through isSwitchFlag0/1 and setSwitchFlag0/1.
     */
    private long switchStatus = 0L; // 各Bit位为开关标志
    /**
     * channels is copied as the whole packed value, flags included, so 1102 becomes "1102". type
     * is also converted to a decimal string.
     */
    public DevicePush toPushDevice(){
        DevicePush devicePush = new DevicePush();
        devicePush.setDeviceId(deviceId);
        devicePush.setComId("YOUR_COMPANY_ID");
        devicePush.setGid(gid);
        devicePush.setUserName(userName);
        devicePush.setPassword(password);
        devicePush.setChannels(String.valueOf(channels));
        devicePush.setType(String.valueOf(type));
        devicePush.setDescrip(descrip);
        return devicePush;
    }

    public DeviceBean() {
    }

    /**
     * Carries only name (as devname), gid (as devno) and the company id; every other field is left
     * at the target bean's defaults.
     */
    public com.goolink.net.BeanCollections.DeviceBean toGoolinkBean() {
        com.goolink.net.BeanCollections.DeviceBean deviceBean = new com.goolink.net.BeanCollections.DeviceBean();
        deviceBean.comid = "YOUR_COMPANY_ID";
        deviceBean.devname = this.name;
        deviceBean.devno = this.gid;
        return deviceBean;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go in the same position in the other.
     */
    protected DeviceBean(Parcel in) {
        deviceId = in.readString();
        name = in.readString();
        gid = in.readString();
        ip = in.readString();
        port = in.readInt();
        userName = in.readString();
        password = in.readString();
        channels = in.readInt();
        currentChannel = in.readInt();
        pushSetting = in.readInt();
        status = in.readInt();
        version = in.readString();
        playMode = in.readInt();
        alarmCount = in.readInt();
        validation = in.readString();
        type = in.readInt();
        descrip = in.readString();
        delayTime = in.readString();
        seekbarPosition = in.readString();
        unlockTime = in.readString();
        lockNum = in.readString();
        reserve4 = in.readString();
        switchStatus = in.readLong();
    }

    /**
     * Used by the Parcelable machinery to rebuild beans and bean arrays from a Parcel.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * 去掉千位和百位后的通道数
     */
    public int getChannelIndex() {
        // For example, 1102 gives 2. Only values 0-99 can be represented.
        return channels % 100;
    }

    public void setChannelIndex(int channelIndex) {
        // Keeps the flag digits and replaces the index: 1102 with index 5 gives 11*100+5 = 1105.
        // An index of 100 or more spills into the flag digits, so callers must stay within 0-99.
        this.channels = (this.channels /100) * 100 + channelIndex;
    }

    /**
     * 千位标志位
     * @param flag true：千位值为1，否则为0
     */
    public void setFlagThousands(boolean flag) {
        // channels%1000 keeps the hundreds flag and the index but drops anything above. For
        // example, 102 with true gives 1102, and 1102 with false gives 102.
        this.channels = this.channels%1000 + (flag? 1000:0);
    }

    /**
     * 千位标志位
     * @return true:表示千位值为1，否则表示为0
     */
    public boolean isFlagThousands() {
        // Any value of 1000 or more counts as set, so 2005 also returns true.
        return this.channels/1000 != 0;
    }

    /**
     * 百位标志位
     * @param flag true：百位值为1，否则为0
     */
    public void setFlagHundreds(boolean flag) {
        // Rebuilds the value from the index, the new hundreds digit and the old thousands part:
        // 1102 with false gives 2+0+1000 = 1002.
        this.channels = this.channels%100 + (flag? 100:0) + (this.channels/1000)*1000;
    }

    /**
     * 百位标志位
     * @return true:表示百位值不为0，否则表示百位值为0
     */
    public boolean isFlagHundreds() {
        // For example, 1205 gives 205/100 = 2, which returns true; 1002 gives 0, which returns
        // false.
        return (this.channels%1000)/100 != 0;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    public int getPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(int pushSetting) {
        this.pushSetting = pushSetting;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public String getSeekbarPosition() {
        return seekbarPosition;
    }

    public void setSeekbarPosition(String seekbarPosition) {
        this.seekbarPosition = seekbarPosition;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getLockNum() {
        return lockNum;
    }

    public void setLockNum(String lockNum) {
        this.lockNum = lockNum;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public long getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(long switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isSwitchFlag0() {
        return readSwitchFlag(0);
    }

    public void setSwitchFlag0(boolean isSet) {
        writeSwitchFlag(0, isSet);
    }

    public boolean isSwitchFlag1() {
        return readSwitchFlag(1);
    }

    public void setSwitchFlag1(boolean status) {
        writeSwitchFlag(1, status);
    }

    /**
     * switchStatus中第idx位的值
     * 若第idx位为1，则返回true
     * 若第idx位为0，则返回false
     */
    private boolean readSwitchFlag(int idx) {
        return PermissionBits.isBitSet(switchStatus, idx);
    }

    /**
     * 将switchStatus中第idx位设置为status指定的bit值
     * @param status 若status为true，则表示设置这一位为1，否则表示设置这一位为0
     */
    private void writeSwitchFlag(int idx, boolean status) {
        this.switchStatus = PermissionBits.setBit(switchStatus, idx, status);
    }

    @Override
    public String toString() {
        // The password is printed as a fixed mask, so the device.toString() call logged in
        // DevicePushManager does not contain it.
        return "DeviceBean{" +
                "id='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", gid='" + gid + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", userName='" + userName + '\'' +
                ", password='***'" +
                ", channels=" + channels +
                ", currentChannel=" + currentChannel +
                ", pushSetting=" + pushSetting +
                ", status=" + status +
                ", version='" + version + '\'' +
                ", playMode=" + playMode +
                ", lockNum='" + lockNum + '\'' +
                ", type=" + type +
                ", alarmCount=" + alarmCount +
                ", descrip='" + descrip + '\'' +
                ", validation='" + validation + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", seekbarPosition='" + seekbarPosition + '\'' +
                ", unlockTime='" + unlockTime + '\'' +
                ", reserve4='" + reserve4 + '\'' +
                ", switchStatus=" + switchStatus +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is the contract with the Parcel constructor; switchStatus goes last, as a
        // long.
        parcel.writeString(deviceId);
        parcel.writeString(name);
        parcel.writeString(gid);
        parcel.writeString(ip);
        parcel.writeInt(port);
        parcel.writeString(userName);
        parcel.writeString(password);
        parcel.writeInt(channels);
        parcel.writeInt(currentChannel);
        parcel.writeInt(pushSetting);
        parcel.writeInt(status);
        parcel.writeString(version);
        parcel.writeInt(playMode);
        parcel.writeInt(alarmCount);
        parcel.writeString(validation);
        parcel.writeInt(type);
        parcel.writeString(descrip);
        parcel.writeString(delayTime);
        parcel.writeString(seekbarPosition);
        parcel.writeString(unlockTime);
        parcel.writeString(lockNum);
        parcel.writeString(reserve4);
        parcel.writeLong(switchStatus);
    }
}
