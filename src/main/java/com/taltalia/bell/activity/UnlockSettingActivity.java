/*
 * Builds a plain vertical list of text rows in code: title, device name and lock count, taken from
 * the DeviceBean passed in the intent under "dev_info". There is no input and nothing is saved.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.bell.entity.DeviceBean;

/**
 * The device's unlock settings as the settings screen hands the device over: its name and the
 * number of locks it drives (1 while unset).
 */
public class UnlockSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the "dev_info" extra; without it device is null and the next calls fail.
        DeviceBean device = getIntent().getParcelableExtra("dev_info");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density units.
        layout.setPadding(48, 48, 48, 48);
        addText(layout, getString(R.string.DM_Unlock_Setting));
        addText(layout, device.getName());
        addText(layout, getString(R.string.DM_Lock_Number) + ": "
                + (TextUtils.isEmpty(device.getLockNum()) ? "1" : device.getLockNum()));
        setContentView(layout);
    }

    /**
     * Rows appear in the order addText is called; each is 16sp text with 16 pixels above and
     * below.
     */
    private void addText(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(0, 16, 0, 16);
        layout.addView(view);
    }
}
