package com.taltalia.bell.command;

import com.taltalia.bell.entity.DevicePush;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**
 * One connection to a device, opened by start(): it logs in with the device's user and password
 * on the channel given to connect. A failed connection or login reaches the listener's onError.
 */
public class CommandSession {
    private int mode;
    private DevicePush device;
    private int channel;
    private CommandResultListener listener;
    private ConfigCodeListener configCodeListener;
    private GlnkChannel glnkChannel;

    public interface ConfigCodeListener {
        void onConfigCode(String configCode);
    }

    /** 2 = a login session, which only checks the device's login. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void connect(DevicePush device, int channel, boolean keepAlive, CommandResultListener listener) {
        this.device = device;
        this.channel = channel;
        this.listener = listener;
    }

    public void setConfigCodeListener(ConfigCodeListener configCodeListener) {
        this.configCodeListener = configCodeListener;
    }

    public void start() {
        glnkChannel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onAuthorized(int result) {
                if (result != 1) {
                    fail(result);
                }
            }

            @Override
            public void onDisconnected(int errcode) {
                fail(errcode);
            }
        });
        glnkChannel.setMetaData(device.getDevno(), device.getDevuser(), device.getDevpwd(), channel, 3, 0);
        glnkChannel.start();
    }

    private void fail(int errorCode) {
        stop();
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    private void stop() {
        if (glnkChannel != null) {
            glnkChannel.release();
            glnkChannel = null;
        }
    }
}
