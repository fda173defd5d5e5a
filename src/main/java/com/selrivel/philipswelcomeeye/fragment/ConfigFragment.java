/*
 * Settings screen that mirrors two stored preferences, alarm sound and vibration, in checkboxes
 * and writes each toggle straight back through SpUtil. It also opens the about screen and asks for
 * confirmation before handing app exit to the application object. onCreateView must find every
 * view and load the stored values before setListener runs, because the listeners are attached to
 * those fields.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.AboutActivity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

public class ConfigFragment extends Fragment {
    private final static String TAG = "ConfigFragment";
    private LinearLayout mLlAbout;
    private LinearLayout ll_exit;
    private CheckBox mAlarmSound;
    private CheckBox mAlarmVibration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // Inflated with a null root, so layout parameters on the root element of fragment_config
        // are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_config, null);

        mAlarmSound = (CheckBox) view.findViewById(R.id.cb_alarm_sound);
        // The stored value is applied before setListener attaches the listeners, so this initial
        // setChecked does not fire a listener and write the same value back.
        mAlarmSound.setChecked(SpUtil.getInstance(getActivity()).getNotificationSound());
        mAlarmVibration = (CheckBox) view.findViewById(R.id.cb_alarm_vibration);
        mAlarmVibration.setChecked(SpUtil.getInstance(getActivity()).getVibration());
        mLlAbout = (LinearLayout) view.findViewById(R.id.ll_about);
        ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);

        setListener();
        return view;
    }

    private void setListener() {
        mAlarmSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store isChecked itself, so each toggle is saved at once with
                // nothing batched.
                if (isChecked) {
                    SpUtil.getInstance(getActivity()).setNotificationSound(true);
                } else {
                    SpUtil.getInstance(getActivity()).setNotificationSound(false);
                }
            }
        });

        mAlarmVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SpUtil.getInstance(getActivity()).setVibration(true);
                } else {
                    SpUtil.getInstance(getActivity()).setVibration(false);
                }
            }
        });

        mLlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        ll_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts; the negative button's empty handler lets the
                // dialog simply dismiss, as dialog buttons do by default.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.OT_IsExit);
                builder.setPositiveButton(R.string.CL_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // Exit is delegated entirely to the application object; this fragment
                         // does no cleanup of its own.
                         BellApplication.getInstance().onTerminate();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
    }
}
