/*
 * ButterKnife binding for DebugActivity. The constructor fills its three view fields from the
 * inflated layout and routes clicks on the back and send-log views to onViewClicked, and unbind
 * undoes all of it.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrivel.philipswelcomeeye.R;

public class DebugActivity_ViewBinding implements Unbinder {
	private DebugActivity target;

	private View backView;

	private View sendLogView;

	public DebugActivity_ViewBinding(final DebugActivity target, View source) {
		this.target = target;

		View view;
		// Each required lookup throws if the id is missing or the view has another type, so the
		// layout and these fields must stay in step.
		target.tvToken = Utils.findRequiredViewAsType(source, R.id.tv_token, "field 'tvToken'", TextView.class);
		target.cbDebugMode = Utils.findRequiredViewAsType(source, R.id.cb_debug_mode, "field 'cbDebugMode'", CheckBox.class);
		target.cbPingTest = Utils.findRequiredViewAsType(source, R.id.cb_ping_test, "field 'cbPingTest'", CheckBox.class);
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
		backView = view;
		// The debouncing listener drops clicks that arrive right after one already handled, so a
		// quick double tap fires the action once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.bt_send_log, "method 'onViewClicked'");
		sendLogView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		DebugActivity target = this.target;
		// A second unbind throws, because the first one already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvToken = null;
		target.cbDebugMode = null;
		target.cbPingTest = null;

		backView.setOnClickListener(null);
		backView = null;
		sendLogView.setOnClickListener(null);
		sendLogView = null;
	}
}
