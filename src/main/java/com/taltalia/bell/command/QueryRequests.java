package com.taltalia.bell.command;

import com.selrivel.philipswelcomeeye.transchannelprotocol.TCParamsFormat;

import java.io.IOException;

/**
 * The device queries sent over the transparent channel, framed as the program's stream-mode
 * frames are (transchannelprotocol): first byte 1, the frame's length, the command, one data byte.
 * The device answers with a frame of the same command whose data holds the answer.
 */
public class QueryRequests {
    /** Ability: four bytes, a little-endian bit field (bit 0: a CCTV camera is supported). */
    public static final int ABILITY = 0x01;
    /** Online status: one byte, the cameras online plus 10 for an online CCTV camera. */
    public static final int ONLINE_STATUS = 0x02;
    /** Config code: the text of the device's client-isolation code. */
    public static final int CONFIG_CODE = 0x05;
    /** Channels: two bytes, the number of cameras and of CCTV cameras. */
    public static final int CHANNEL_INFO = 0x06;

    private static byte[] frame(int command) {
        try {
            return new TCParamsFormat(new byte[]{0x01}, new byte[]{0x04}, new byte[]{(byte) command}, new byte[1]).serialize();
        } catch (IOException e) {
            // written to memory only
            throw new IllegalStateException(e);
        }
    }

    public static class OnlineStatusRequest {
        public byte[] getBytes() {
            return frame(ONLINE_STATUS);
        }
    }

    public static class AbilityRequest {
        public byte[] getBytes() {
            return frame(ABILITY);
        }
    }

    /** Sent by every session once the device has accepted its login. */
    public static class ConfigCodeRequest {
        public byte[] getBytes() {
            return frame(CONFIG_CODE);
        }
    }

    public static class QueryChannelCommand {
        public byte[] getBytes() {
            return frame(CHANNEL_INFO);
        }
    }
}
