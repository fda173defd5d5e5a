/*
 * Serializes request structs into fixed-size little-endian byte arrays for the device protocol.
 * Each serialize method allocates a zeroed buffer of Data_Size and writes the public fields in
 * wire order, so the lengths of the array fields must fit that layout; Request fills the fields
 * and sends the result.
 */
package com.selrivel.philipswelcomeeye.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RequestBean {
    /**
     * Fixed 44-byte little-endian layout: deviceId 4, lockPwd 32, delayTime 4, channel 1, action
     * 1, reserve 2.
     */
    public static class _TLV_V_Lock_Req {
        public static final int Data_Size = 44;

        public int deviceId;
        /**
         * 开锁密码
         */
        public byte[] lockPwd = new byte[32];

        public int delayTime;
        /**
         * 第几路解锁
         */
        public byte channel;
        /**
         * 开关，1 为开
         */
        public byte action;

        /**
         * 保留位
         */
        public byte[] reserve = new byte[2];


        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.putInt(deviceId);
            // Writes exactly the first 32 bytes, so lockPwd must hold at least 32.
            byteBuffer.put(lockPwd, 0, 32);
            byteBuffer.putInt(delayTime);
            byteBuffer.put(channel);
            byteBuffer.put(action);
            // reserve must be 2 bytes long to end exactly at byte 44; a longer array overflows the
            // buffer.
            byteBuffer.put(reserve);

            return byteBuffer.array();
        }
    }

    /**
     * 66 bytes: oldPwd 32, newPwd 32, reserve 2; the arrays are written whole, so their lengths
     * must add up to 66, and byte order has no effect because only bytes are written.
     */
    public static class _TLV_V_EDIT_PWD_Req {
        public static final int Data_Size = 66;
        public byte[] oldPwd = new byte[32];
        public byte[] newPwd = new byte[32];
        public byte[] reserve = new byte[2];


        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.put(oldPwd);
            byteBuffer.put(newPwd);
            byteBuffer.put(reserve);

            return byteBuffer.array();
        }

    }

    public static class _TLV_V_TIMESYNREQ {
        public static final int Data_Size = 40;
        public byte istwelve;
        public byte[] reserve8 = new byte[3];
        /**
         * 时区差
         */
        int timezone;
        /**
         * 夏令时,单位秒
         */
        int dst;
        /**
         * 时间秒部分,UTC时间
         */
        int sec;
        /**
         * 时间毫秒部分
         */
        int usec;


        /**
         * Writes 20 bytes, istwelve 1, reserve8 3, then four little-endian ints; the other 20 of
         * the 40 bytes stay zero.
         */
        public byte[] serialize() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.put(istwelve);
            byteBuffer.put(reserve8);
            byteBuffer.putInt(timezone);
            byteBuffer.putInt(dst);
            byteBuffer.putInt(sec);
            byteBuffer.putInt(usec);

            return byteBuffer.array();
        }
    }


}
