package com.selrivel.philipswelcomeeye;

import android.os.Environment;

import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.common.Variable;

import java.util.HashMap;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What Robolectric's host lacks of a phone, set before each test starts the app: mounted external
 * storage, and the app's static state fresh, as in a new process.
 */
public class PhoneHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Variable.devicesState = new HashMap<>();
        Constants.curIsPlayin = false;
    }
}
