/*
 * Shows a guide as a ViewPager of three full-screen images, with a description line and a dot
 * indicator below them. init() turns the static resource ids into strings and drawables, builds
 * one ImageView per drawable and hands the views to MyPagerAdapter. Swiping to a page updates the
 * indicator and the text. The start button opens MainTabActivity and closes the guide.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.MyPagerAdapter;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.widget.BtnBeginEp;
import com.selrivel.philipswelcomeeye.widget.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPagerIndicatorView indicatorView;
	private BtnBeginEp btnStart;
	private TextView tvDescribe;
	private ImageView[] views;

	/**
	 * mIntDrawables and mIntDes must have the same length: init() indexes both in one loop bounded
	 * by the string count, and onPageSelected indexes the strings by page number.
	 */
	private static int[] mIntDrawables = {R.drawable.guide_display1,
			R.drawable.guide_display2, R.drawable.guide_display3
			};

	private static int[] mIntDes = {R.string.GUIDE_More_locks,
			R.string.GUIDE_More_cameras, R.string.GUIDE_Quick_playback};


	private ViewPager mVp;
	private String[] mStrDes;
	private Drawable[] mDrawables;

	private List<View> viewDatas;
	private MyPagerAdapter<View> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		// The window feature must be requested before setContentView; Android throws if content
		// was already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_guide);
		init();
	}

	private void init() {
		mStrDes = new String[mIntDes.length];
		mDrawables = new Drawable[mIntDrawables.length];
		for (int i = 0; i < mStrDes.length; i++) {
			mStrDes[i] = getResources().getString(mIntDes[i]);
			mDrawables[i] = getResources().getDrawable(mIntDrawables[i]);
		}
		mVp = (ViewPager) this.findViewById(R.id.vp);
		indicatorView = (ViewPagerIndicatorView) this
				.findViewById(R.id.vpIndicator);
		// The indicator gets one dot per description string, three here.
		indicatorView.setNumber(mIntDes.length);
		btnStart = (BtnBeginEp) this.findViewById(R.id.btnStart);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
		tvDescribe.setTextColor(getResources().getColor(R.color.guide_blue_tv));
		// The first page's text is set here because the ViewPager does not report page 0 through
		// onPageSelected when the adapter is attached.
		tvDescribe.setText(mStrDes[0]);
		btnStart.setOnClickListener(this);

		views = new ImageView[mDrawables.length];
		viewDatas = new ArrayList<>();

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(this);
			views[i].setLayoutParams(layoutParams);
			views[i].setImageDrawable(mDrawables[i]);
			viewDatas.add(views[i]);
		}

		adapter = new MyPagerAdapter<View>(this, viewDatas);
		mVp.setAdapter(adapter);
		mVp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the indicator and the text in step with the page the user lands on; index runs
		// from 0 to 2.
		indicatorView.refreshView(index);
		tvDescribe.setText(mStrDes[index]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 进入主界面
			case R.id.btnStart:
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so pressing back in
				// MainTabActivity does not return here.
				finish();
				break;
			default:
				break;
		}
	}
}
