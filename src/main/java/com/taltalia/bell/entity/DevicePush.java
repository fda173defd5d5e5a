/*
 * Adapts DeviceModel to the setter names used elsewhere: every setter except setDescrip passes its
 * value unchanged to the matching DeviceModel setter.
 */
package com.taltalia.bell.entity;

import com.selrivel.philipswelcomeeye.entity.DeviceModel;

/**
 * The device as commands address it: the program's DeviceModel under the names this version sets.
 */
public class DevicePush extends DeviceModel {
    private String descrip;

    public void setDeviceId(String deviceId) {
        setDid(deviceId);
    }

    public void setComId(String comId) {
        setComid(comId);
    }

    public void setGid(String gid) {
        setDevno(gid);
    }

    public void setUserName(String userName) {
        setDevuser(userName);
    }

    public void setPassword(String password) {
        setDevpwd(password);
    }

    public void setChannels(String channels) {
        setChanums(channels);
    }

    public void setType(String type) {
        setGidtype(type);
    }

    /**
     * Only this subclass keeps descrip; it is not handed to DeviceModel, and nothing here reads it
     * back.
     */
    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }
}
