/*
 * Shows each view in the list as one page: instantiateItem adds the view itself to the pager and
 * returns it as the page key, and destroyItem removes it again.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are ready-made views, one per list entry; the context is not needed for them.
 */
public class MyPagerAdapter<T extends View> extends PagerAdapter {

	private List<T> views;

	public MyPagerAdapter(Context context, List<T> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
