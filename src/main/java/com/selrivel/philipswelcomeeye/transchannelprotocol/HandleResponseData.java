/*
 * Handles transparent-channel replies by logging them; nothing is returned or stored. The
 * capability handler first unpacks a 32-bit field from bytes 3 to 6 into booleans.
 */
package com.selrivel.philipswelcomeeye.transchannelprotocol;

import android.content.Context;

import com.selrivel.philipswelcomeeye.utils.LogUtils;

import java.util.Arrays;

public class HandleResponseData {
    public void handleCapabilitySetResponse(Context mcontext,byte[] response,String did){
        boolean[] bitArray = new boolean[32];
        // Bytes 6, 5, 4 and 3 fill bitArray 0–7, 8–15, 16–23 and 24–31, most significant bit
        // first; e.g. if response[6] is 0x80, bitArray[0] is true and bitArray[1..7] are false.
        // response needs at least 7 bytes.
        for (int i = 6;i >= 3;i--){
            LogUtils.i("----"+response[i]);
            for (int j = 7;j >= 0;j--){
                bitArray[(6-i)*8+j] = (response[i] &1) == 1;
                LogUtils.i("----bitArray"+bitArray[(6-i)*8+j]);
                // Shifts the caller's array in place, so afterwards bytes 3–6 are 0 where they
                // were non-negative and -1 where negative.
                response[i] >>= 1;
            }
        }
        LogUtils.i("------bitarray"+Arrays.toString(bitArray));
        LogUtils.i("-----31 30 29 28"+bitArray[31]+bitArray[30]+bitArray[29]+bitArray[28]);
    }
    public void handleBitStrSwitchingResponse(Context mcontext,byte[] result,String did){
        LogUtils.i("handleBitStrSwitchingResponse: result"+Arrays.toString(result));
    }

    public void handleGetCurBitStrResponse(Context mcontext,byte[] result,String did){
        LogUtils.i("handleGetCurBitStrResponse: result"+Arrays.toString(result));

    }
}
