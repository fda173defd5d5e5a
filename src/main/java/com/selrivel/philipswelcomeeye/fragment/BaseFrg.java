/*
 * Base fragment that subclasses extend for shared title-bar setup, orientation handling on resume
 * and small helpers for toasts, formatting, inflating and empty checks. Title-bar icons are looked
 * up from the view handed to initAppTitle and kept in fields, so a later call can hide icons an
 * earlier call showed. The isPortrait flag, which subclasses may change, decides on every resume
 * whether the activity is locked to portrait.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;

public class BaseFrg extends Fragment {
    protected TextView tvTitle;
    protected TextView tvLeft;
    protected TextView tvRight;
    private ImageView ivBack;
    private ImageView ivSetting;
    private Button btRegist;
    private Toast toast;
    public ImageView ivDevice;
    public ImageView ivMenu;

    public ImageView ivFileEdit;
    public ImageView ivFileEditCancel;

    /**
     * Read on every resume: true locks the activity to portrait, false hands orientation back to
     * the system.
     */
    protected boolean isPortrait = true;

    /**
     * One shared instance created when the class loads; until it is attached to an activity,
     * isAdded is false and toast on it does nothing.
     */
    public static BaseFrg instance = new BaseFrg();

    public ImageView ivDeleteAll;
    public ImageView ivSave;
    public ImageView ivAddDev;

    /**
     * The view must contain tv_app_title_text; otherwise findViewById returns null and the next
     * line throws.
     */
    public void initAppTitle(View mView, String title) {
        tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
        tvTitle.requestFocus();
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Type 6 shows the edit icon and hides the cancel icon; type 7 shows cancel and hides edit and
     * the menu; any other type only finds and focuses the title, leaving its text and visibility
     * unchanged. The null checks exist because the icon to hide is only known if an earlier call
     * looked it up.
     */
    public void initAppTitle(View mView, String title, int type) {

        tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
        tvTitle.requestFocus();

        switch (type) {
            case 6:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);

                ivFileEdit = (ImageView) mView.findViewById(R.id.iv_file_edit);
                ivFileEdit.setVisibility(View.VISIBLE);

                if (ivFileEditCancel != null) {
                    ivFileEditCancel.setVisibility(View.GONE);
                }
                break;

            case 7:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivFileEditCancel = (ImageView) mView.findViewById(R.id.iv_file_eidt_cancel);
                ivFileEditCancel.setVisibility(View.VISIBLE);

                if (ivFileEdit != null) {
                    ivFileEdit.setVisibility(View.GONE);
                }

                if (ivMenu != null) {
                    ivMenu.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests portrait only when another orientation is currently requested, skipping a
        // redundant call; the else branch resets to unspecified on every resume.
        if (isPortrait) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

    }

    public void toast(String msg) {
        // Null or empty messages are dropped, and the isAdded check skips a detached fragment,
        // where getActivity would return null.
        if (msg == null || msg.equals("")) {
            return;
        }

        if (isAdded()) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Supplies exactly one string argument, so a format with two specifiers such as "%s-%s" throws
     * MissingFormatArgumentException.
     */
    public String format(String format, String args) {
        return String.format(format, args);
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Consumes every touch by returning true; the class does not implement View.OnTouchListener,
     * so this only takes effect where a subclass or caller wires it in.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
