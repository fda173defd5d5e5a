/*
 * Base activity that registers each instance with BellApplication on creation, so the application
 * can finish it on terminate, and shows short or long messages through one Toast kept per
 * activity.
 */
package com.selrivel.philipswelcomeeye.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	/**
	 * Created on first use and then only updated with setText, so a new message replaces the
	 * visible one rather than queuing behind it.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把activity放到application中管理
		BellApplication.getInstance().addActivity(this);
	}

	/**
	 * 
	 * @param activityTitle
	 *            标题字符串
	 * @param type
	 */
	public void initAppTitle(String activityTitle, int type) {
	}

	/**
	 * 短时
	 * 
	 * @param msg
	 */
	public void toast(String msg) {
		if (msg != null) {
			if (toast == null)
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			else
				toast.setText(msg);
			toast.show();
		}
	}

	public void toast(String msg, int margin) {
		if (msg != null) {
			if (toast == null)
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			else
				toast.setText(msg);
			// The gravity stays on the shared toast, so later toast(String) calls on this activity
			// keep this bottom offset.
			toast.setGravity(Gravity.BOTTOM, 0, margin);
			toast.show();
		}
	}

	/**
	 * 长时
	 * 
	 * @param msg
	 */
	public void toastL(String msg) {
		if (msg != null) {
			if (toast == null)
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			else
				toast.setText(msg);
			toast.show();
		}
	}
}
