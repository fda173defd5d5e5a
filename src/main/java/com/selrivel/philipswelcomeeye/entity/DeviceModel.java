/*
 * Mutable record of one device in which every attribute, including the channel count and each
 * flag, is held as a String, so callers parse any numeric or yes/no meaning themselves.
 * DeviceInterfaceImp.hashMapToDeviceModel builds instances from a database row and fills five of
 * the sixteen fields, leaving the rest null. The device operations then receive the model as their
 * target.
 */
package com.selrivel.philipswelcomeeye.entity;

public class DeviceModel {

    /**
     * Protected, unlike most fields below, so subclasses and same-package code can reach did,
     * devno and devname directly; hashMapToDeviceModel fills did from the row key _id and devno
     * from _gid, while devname stays unset there.
     */
    protected String did;
    protected String devno;
    protected String devname;
    /**
     * Filled from the row keys _username and _passwd by hashMapToDeviceModel.
     */
    private String devuser;
    private String devpwd;
    /**
     * Kept as text: hashMapToDeviceModel copies the _channels value, so a missing column shows up
     * as the string "null" rather than a number.
     */
    private String chanums; // channel nums

    /**
     * None of these flags is parsed here or set by hashMapToDeviceModel, so they stay null unless
     * a caller sets them.
     */
    private String pushflag;
    private String shareflag;
    private String talkflag;
    private String voiceflag;
    private String pubflag;

    private String recflag;
    private String comid;
    private String gwflag; // gateway flag
    private String ownerflag; // device own flag
    private String gidtype; // device type

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getDevuser() {
        return devuser;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public String getDevpwd() {
        return devpwd;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    public String getChanums() {
        return chanums;
    }

    public void setChanums(String chanums) {
        this.chanums = chanums;
    }

    public String getPushflag() {
        return pushflag;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    public String getShareflag() {
        return shareflag;
    }

    public void setShareflag(String shareflag) {
        this.shareflag = shareflag;
    }

    public String getTalkflag() {
        return talkflag;
    }

    public void setTalkflag(String talkflag) {
        this.talkflag = talkflag;
    }

    public String getVoiceflag() {
        return voiceflag;
    }

    public void setVoiceflag(String voiceflag) {
        this.voiceflag = voiceflag;
    }

    public String getPubflag() {
        return pubflag;
    }

    public void setPubflag(String pubflag) {
        this.pubflag = pubflag;
    }

    public String getRecflag() {
        return recflag;
    }

    public void setRecflag(String recflag) {
        this.recflag = recflag;
    }

    public String getComid() {
        return comid;
    }

    public void setComid(String comid) {
        this.comid = comid;
    }

    public String getGwflag() {
        return gwflag;
    }

    public void setGwflag(String gwflag) {
        this.gwflag = gwflag;
    }

    public String getOwnerflag() {
        return ownerflag;
    }

    public void setOwnerflag(String ownerflag) {
        this.ownerflag = ownerflag;
    }

    public String getGidtype() {
        return gidtype;
    }

    public void setGidtype(String gidtype) {
        this.gidtype = gidtype;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields in declaration order with each value in single quotes; a null
        // field prints as null inside the quotes.
        return "DeviceModel{" +
                "did='" + did + '\'' +
                ", devno='" + devno + '\'' +
                ", devname='" + devname + '\'' +
                ", devuser='" + devuser + '\'' +
                ", devpwd='" + devpwd + '\'' +
                ", chanums='" + chanums + '\'' +
                ", pushflag='" + pushflag + '\'' +
                ", shareflag='" + shareflag + '\'' +
                ", talkflag='" + talkflag + '\'' +
                ", voiceflag='" + voiceflag + '\'' +
                ", pubflag='" + pubflag + '\'' +
                ", recflag='" + recflag + '\'' +
                ", comid='" + comid + '\'' +
                ", gwflag='" + gwflag + '\'' +
                ", ownerflag='" + ownerflag + '\'' +
                ", gidtype='" + gidtype + '\'' +
                '}';
    }
}
