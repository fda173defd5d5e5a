/*
 * Holds one device's push endpoint (id, IP string and port), filled by constructor or setters and
 * compared field by field.
 */
package com.taltalia.bell.entity;

public class DevPushInfo {

    private String sDevId = null;
    private String sPushIp = null;
    /**
     * -1 marks a port not yet assigned; the no-argument constructor resets it to this.
     */
    private int nPushPort = -1;

    public DevPushInfo() {
        sDevId = null;
        sPushIp = null;
        nPushPort = -1;
    }

    public DevPushInfo(String sDevId, String sPushIpString, int nPushPort) {
        this.sDevId = sDevId;
        this.sPushIp = sPushIpString;
        this.nPushPort = nPushPort;
    }

    public String getDevId() {
        return sDevId;
    }

    public String getPushIp() {
        return sPushIp;
    }

    public int getPushPort() {
        return nPushPort;
    }

    public void setDevId(String sDevId) {
        this.sDevId = sDevId;
    }

    public void setPushIp(String sIp) {
        this.sPushIp = sIp;
    }

    public void setPushPort(int nPort) {
        this.nPushPort = nPort;
    }

    /**
     * True only when a non-null argument has equal id and IP strings and the same port; identical
     * id and IP with ports 80 and 81 give false.
     */
    public boolean cmpPusInfo(DevPushInfo pushInfo) {
        if (pushInfo != null
                && pushInfo.getDevId().equals(this.getDevId())
                && pushInfo.getPushIp().equals(this.getPushIp())
                && pushInfo.getPushPort() == this.getPushPort()) {
            return true;
        }
        return false;
    }
}
