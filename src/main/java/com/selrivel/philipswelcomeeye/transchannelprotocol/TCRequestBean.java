/*
 * Builds transparent-channel packets through TCParamsFormat: marker byte 0x01, a length byte, a
 * command byte, then the payload. In both packets the length byte equals the whole packet size, 5
 * for the switch and 4 for the query; Request sends them as bare data.
 */
package com.selrivel.philipswelcomeeye.transchannelprotocol;

import java.io.IOException;

public class TCRequestBean {
    public static byte[] initTCBitStrSwitch(int mode) throws IOException {
        byte[] first_byte = new byte[]{0x01};
        byte[] length = new byte[]{0x05};
        byte[] command = new byte[]{0x04};
        byte[] data = null;
        // Mode 0 gives payload 00 00, mode 1 gives 02 00 and mode 2 gives 01 00, so mode 1 yields
        // 01 05 04 02 00; other modes leave data null.
        switch (mode) {
            case 0:
                data = new byte[2];
                break;
            case 1:
                data = new byte[2];
                data[0] = 2;
                break;
            case 2:
                data = new byte[2];
                data[0] = 1;
                break;
        }
        return new TCParamsFormat(first_byte,length,command,data).serialize();
    }

    public static byte[] initTCGetBitStrMode() throws IOException {
        byte[] first_byte = new byte[]{0x01};
        byte[] length = new byte[]{0x04};
        byte[] command = new byte[]{0x03};
        // The single payload byte is zero.
        byte[] data = new byte[1];
        return new TCParamsFormat(first_byte,length,command,data).serialize();
    }
}
