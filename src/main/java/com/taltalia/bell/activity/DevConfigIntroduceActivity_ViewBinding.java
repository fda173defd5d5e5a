/*
 * The constructor binds two required layouts and puts one debouncing click listener on each of six
 * views, all forwarding to the activity's onClick. unbind reverses both and can run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrivel.philipswelcomeeye.R;

/**
 * Wires DevConfigIntroduceActivity's panels and click handlers to the inflated views, as
 * DebugActivity_ViewBinding does for DebugActivity.
 */
public class DevConfigIntroduceActivity_ViewBinding implements Unbinder {
	/**
	 * Index i here matches clickedViews[i], so unbind clears listeners in the same order.
	 */
	private static final int[] CLICKED_IDS = {R.id.ll_scan_device, R.id.ll_reset_device, R.id.btnContinue,
			R.id.btnContinue_scan, R.id.iv_back, R.id.iv_config_device_cancel};

	private DevConfigIntroduceActivity target;

	private View[] clickedViews = new View[CLICKED_IDS.length];

	public DevConfigIntroduceActivity_ViewBinding(final DevConfigIntroduceActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when the id is missing from the layout or the view has
		// another type.
		target.llResetDevice = Utils.findRequiredViewAsType(source, R.id.ll_reset_device, "field 'llResetDevice'", LinearLayout.class);
		target.llScanDevice = Utils.findRequiredViewAsType(source, R.id.ll_scan_device, "field 'llScanDevice'", LinearLayout.class);
		for (int i = 0; i < CLICKED_IDS.length; i++) {
			clickedViews[i] = Utils.findRequiredView(source, CLICKED_IDS[i], "method 'onClick'");
			// The debouncing listener drops clicks that come too soon after one already handled.
			clickedViews[i].setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View clickedView) {
					// One handler for all six views; the activity tells them apart by the clicked
					// view.
					target.onClick(clickedView);
				}
			});
		}
	}

	@Override
	public void unbind() {
		DevConfigIntroduceActivity target = this.target;
		// A second unbind throws instead of silently clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the views, so the binding no longer refers to the activity.
		this.target = null;

		target.llResetDevice = null;
		target.llScanDevice = null;

		for (int i = 0; i < clickedViews.length; i++) {
			clickedViews[i].setOnClickListener(null);
			clickedViews[i] = null;
		}
	}
}
