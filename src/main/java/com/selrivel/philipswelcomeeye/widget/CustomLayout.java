package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds two panels in the same place and shows one at a time: the first (the preview tools) at
 * start, the second (the PIN pad) after srollToShowRight.
 */
public class CustomLayout extends FrameLayout {

	public CustomLayout(Context context) {
		super(context);
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void srollToShowRight() {
		getChildAt(0).setVisibility(GONE);
		getChildAt(1).setVisibility(VISIBLE);
	}

	public void srollToShowLeft() {
		getChildAt(1).setVisibility(GONE);
		getChildAt(0).setVisibility(VISIBLE);
	}
}
