/*
 * Decodes 4-byte little-endian device replies made of a 2-byte result followed by 2 reserve bytes.
 * Each constructor reads from the start of the array it is given, GetStructSize reports that size,
 * and Request treats result 1 as success.
 */
package com.selrivel.philipswelcomeeye.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResponseBean {
    public static class _TLV_V_Lock_Rsp {

        public static int GetStructSize() {
            return 4;
        }

        /**
         * result comes first and reserve second, two bytes each.
         */
        public short result;

        public short reserve;

        /**
         * Needs at least 4 bytes, or getShort throws BufferUnderflowException; e.g. 01 00 00 00
         * gives result 1 and reserve 0.
         */
        public _TLV_V_Lock_Rsp(byte[] bytes) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(bytes);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            result = infoBuffer.getShort();
            reserve = infoBuffer.getShort();
        }
    }

    public static class _TLV_V_EDIT_PWD_Rsp {

        public static int GetStructSize() {
            return 4;
        }

        public short result;

        public short reserve;

        /**
         * Same layout and reading as _TLV_V_Lock_Rsp; Request passes result to onFailed when it is
         * not 1.
         */
        public _TLV_V_EDIT_PWD_Rsp(byte[] bytes) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(bytes);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            result = infoBuffer.getShort();
            reserve = infoBuffer.getShort();
        }
    }

    public static class _TLV_V_TIMESYNRSP {

        public static int GetStructSize() {
            return 4;
        }

        /**
         * 响应结果
         */
        public short result;

        /**
         * 保留位
         */
        public byte[] reserve = new byte[2];


        /**
         * Consumes 4 bytes: a 2-byte result followed by 2 reserve bytes.
         */
        public _TLV_V_TIMESYNRSP(byte[] bytes) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(bytes);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            result = infoBuffer.getShort();
            // Fills the 2-byte reserve array in place, ending at byte 4.
            infoBuffer.get(reserve);
        }
    }
}
