package com.selrivel.philipswelcomeeye.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideAllActivityFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideMotionFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideRingsFragment;

/**Page adapter for the dial info fragments */
public class DialInfoSlideFragmentAdapter extends FragmentPagerAdapter {

	/**Fragment arrays */
	private Fragment[] dialInfoSlideFragments ={
			new DialInfoSlideAllActivityFragment(),
			new DialInfoSlideRingsFragment(),
			new DialInfoSlideMotionFragment(),
	};
	
	public DialInfoSlideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Fragments are created once with the adapter and returned as they are, in the order of
	 * DialInfoFragment's tabs: all, rings, motion.
	 */
	@Override
	public Fragment getItem(int position) {
		return dialInfoSlideFragments[position];
	}

	@Override
	public int getCount() {
		return dialInfoSlideFragments.length;
	}

}
