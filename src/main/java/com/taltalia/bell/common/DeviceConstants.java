/*
 * Static tables shared by device screens: default password candidates, alarm type strings, model
 * codes and drawable id arrays for setup guides and channel icons.
 */
package com.taltalia.bell.common;

import com.selrivel.philipswelcomeeye.R;

public class DeviceConstants {

    public final static String[] defaultPasswords = new String[]{"1234", "123456"};
    /**
     * Always the first entry of defaultPasswords, so reordering that array changes the default.
     */
    public final static String   defaultPassword  = defaultPasswords[0];

    public final static String[] alarmTypes = new String[]{"14,26", "2", "14,2,26", "26,2,14"};

    public final static String[] modelCodes = {"7410", "9440"};

    public final static int[] setupGuideImages = new int[]{R.drawable.device9440_setup1,
            R.drawable.device9440_setup2, R.drawable.device9440_setup3, R.drawable.device9440_setup4};
    public final static int[] firstSetupImage = new int[]{R.drawable.device9440_setup1};

    public final static int[] channelIconsTwo = new int[]{R.drawable.icon_channel1, R.drawable.icon_channel2};
    public final static int[] channelIconsFour = new int[]{
            R.drawable.icon_channel1, R.drawable.icon_channel2,
            R.drawable.icon_channel3, R.drawable.icon_channel4};
    /**
     * Same length as channelIconsFour, but the third and fourth slots hold disabled icons.
     */
    public final static int[] channelIconsDisabled = new int[]{
            R.drawable.icon_channel1, R.drawable.icon_channel2,
            R.drawable.icon_channel3_dis, R.drawable.icon_channel4_dis};

}
