package com.taltalia.bell.command;

import android.os.Handler;
import android.os.Looper;

import com.selrivel.philipswelcomeeye.protocol.IProtocolResponse;
import com.selrivel.philipswelcomeeye.protocol.NetRequest;
import com.taltalia.bell.entity.DevicePush;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.LinkedList;

/**
 * One connection to a device, opened by start(): it logs in with the device's user and password
 * on the channel given to connect, asks the device for its config code (the client-isolation
 * code, handed to the ConfigCodeListener), then sends the requests queued with send, one at a
 * time, each answered or timed out before the next goes, and closes. Requests without a command
 * go over the transparent channel (sendManuData), the others as IO control commands (sendData),
 * as the program's ProtocolTask sends them. A failed connection or login reaches the connect
 * listener's onFailure and drops the queue; a request that fails or gets no answer within the
 * program's command timeout reaches its own listener's onFailure (4 = time out).
 */
public class CommandSession {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> requests = new LinkedList<>();
    private int mode;
    private DevicePush device;
    private int channel;
    private CommandResultListener listener;
    private ConfigCodeListener configCodeListener;
    private GlnkChannel glnkChannel;
    private Request current;
    private int retryCount;
    private int retries;

    public interface ConfigCodeListener {
        void onConfigCode(String configCode);
    }

    private static class Request {
        final int command;
        final byte[] data;
        final CommandResultListener listener;

        Request(int command, byte[] data, CommandResultListener listener) {
            this.command = command;
            this.data = data;
            this.listener = listener;
        }
    }

    private final Runnable timeout = () -> {
        Request request = current;
        current = null;
        request.listener.onFailure(IProtocolResponse.TLV_T_TIME_OUT);
        sendNext();
    };

    /** How often a failed connection or login is tried again before it is reported. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** 2 = a login session, which only checks the device's login and config code. */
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

    /** Queues a transparent-channel frame. */
    public void send(byte[] data, boolean keepAlive, CommandResultListener listener) {
        requests.add(new Request(NetRequest.TYPE_BARE_DATA, data, listener));
    }

    /** Queues an IO control command; its answer is the command's type + 1. */
    public void send(int command, byte[] data, boolean keepAlive, CommandResultListener listener) {
        requests.add(new Request(command, data, listener));
    }

    public void start() {
        // The login's own request comes first: its answer is the config code.
        requests.addFirst(new Request(NetRequest.TYPE_BARE_DATA, new QueryRequests.ConfigCodeRequest().getBytes(),
                new CommandResultListener() {
                    @Override
                    public void onSuccess(int command, Object reply) {
                        byte[] frame = (byte[]) reply;
                        String configCode = new String(frame, 3, frame.length - 3);
                        if (mode == 2) {
                            requests.clear();
                        }
                        if (listener != null) {
                            listener.onSuccess(command, configCode);
                        }
                        if (configCodeListener != null) {
                            configCodeListener.onConfigCode(configCode);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        fail(errorCode);
                    }
                }));
        openChannel();
    }

    private void openChannel() {
        glnkChannel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onAuthorized(int result) {
                handler.post(() -> {
                    if (result == 1) {
                        sendNext();
                    } else {
                        fail(result);
                    }
                });
            }

            @Override
            public void onDisconnected(int errcode) {
                handler.post(() -> fail(errcode));
            }

            @Override
            public void onIOCtrl(int type, byte[] data) {
                handler.post(() -> {
                    if (current != null && current.command + 1 == type) {
                        answered(type, data);
                    }
                });
            }

            @Override
            public void onIOCtrlByManu(byte[] data) {
                handler.post(() -> {
                    if (current != null && current.command == NetRequest.TYPE_BARE_DATA) {
                        answered(IProtocolResponse.TLV_T_SEND_SUCCESS, data);
                    }
                });
            }
        });
        glnkChannel.setMetaData(device.getDevno(), device.getDevuser(), device.getDevpwd(), channel, 3, 0);
        glnkChannel.start();
    }

    private void sendNext() {
        if (glnkChannel == null) {
            return;
        }
        current = requests.poll();
        if (current == null) {
            stop();
            return;
        }
        int result = current.command == NetRequest.TYPE_BARE_DATA ? glnkChannel.sendManuData(current.data)
                : glnkChannel.sendData(current.command, current.data);
        if (result != 0) {
            Request request = current;
            current = null;
            request.listener.onFailure(result);
            sendNext();
            return;
        }
        handler.postDelayed(timeout, NetRequest.time_out_value);
    }

    private void answered(int command, byte[] data) {
        handler.removeCallbacks(timeout);
        Request request = current;
        current = null;
        request.listener.onSuccess(command, data);
        sendNext();
    }

    private void fail(int errorCode) {
        if (glnkChannel == null) {
            return;
        }
        if (retries < retryCount) {
            // The request under way goes again first, on a new connection.
            retries++;
            handler.removeCallbacks(timeout);
            if (current != null) {
                requests.addFirst(current);
                current = null;
            }
            glnkChannel.release();
            openChannel();
            return;
        }
        stop();
        if (listener != null) {
            listener.onFailure(errorCode);
        }
    }

    /** Closes the connection; queued requests are dropped and nothing more is reported. */
    public void stop() {
        handler.removeCallbacks(timeout);
        requests.clear();
        current = null;
        if (glnkChannel != null) {
            glnkChannel.release();
            glnkChannel = null;
        }
    }
}
