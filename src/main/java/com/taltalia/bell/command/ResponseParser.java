package com.taltalia.bell.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The device's answers to QueryRequests (transparent-channel frames: 3 header bytes, then the
 * data) and to command 469.
 */
public class ResponseParser {

    public static class CctvStatusResponse {
        private final int status;

        public CctvStatusResponse(byte[] frame) {
            status = frame[3];
        }

        /** The cameras online plus 10 for an online CCTV camera. */
        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "CctvStatusResponse{status=" + status + '}';
        }
    }

    public static class AbilityResponse {
        private final int bits;
        /** The frame's data, or null when a device too old for the query answered it empty. */
        public final byte[] data;

        /** The bit field in bytes 3 to 6, little-endian, as the program's HandleResponseData reads it. */
        public AbilityResponse(byte[] frame) {
            data = frame.length >= 7 ? Arrays.copyOfRange(frame, 3, 7) : null;
            bits = data != null ? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
        }

        public boolean isSupportCctv() {
            return (bits & 1) != 0;
        }

        @Override
        public String toString() {
            return "AbilityResponse{bits=" + Integer.toBinaryString(bits) + '}';
        }
    }

    /** Answer to QueryRequests.QueryChannelCommand: the number of cameras, then of CCTV cameras. */
    public static class ChannelInfoResponse {
        /** The frame's data, or null when a device too old for the query answered it empty. */
        public final byte[] data;

        public ChannelInfoResponse(byte[] frame) {
            data = frame.length >= 5 ? Arrays.copyOfRange(frame, 3, 5) : null;
        }

        public int getCamCount() {
            return data[0];
        }

        public int getCctvCount() {
            return data[1];
        }
    }

    /** Answer to command 469: two 16-byte texts, the firmware build the device runs and the newest version offered. */
    public static class VersionResponse {
        public final String build;
        public final String version;

        public VersionResponse(byte[] data) {
            build = text(data, 0);
            version = text(data, 16);
        }

        private static String text(byte[] data, int offset) {
            int end = offset;
            while (end < offset + 16 && data[end] != 0) {
                end++;
            }
            return new String(data, offset, end - offset);
        }

        @Override
        public String toString() {
            return "VersionResponse{build='" + build + "', version='" + version + "'}";
        }
    }
}
