package com.taltalia.bell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.bell.entity.DeviceBean;

/**
 * The device's firmware: the build it runs and the newest version on offer, as the settings
 * screen hands them over (the device's version "build,version", empty while unknown).
 */
public class DeviceUpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceBean device = getIntent().getParcelableExtra("dev_info");
        String[] versions = (device.getVersion() == null ? "" : device.getVersion()).split(",");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        addText(layout, getString(R.string.DM_Device_Upgrade));
        addText(layout, device.getName());
        addText(layout, getString(R.string.DM_Firmware_Build, versions[0]));
        addText(layout, getString(R.string.DM_Firmware_Newest, versions.length > 1 ? versions[1] : ""));
        setContentView(layout);
    }

    private void addText(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(0, 16, 0, 16);
        layout.addView(view);
    }
}
