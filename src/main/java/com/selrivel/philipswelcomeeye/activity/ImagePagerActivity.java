/*
 * Shows a list of GridItem images full screen in a swipeable pager, one ImageDetailFragment per
 * item, with a position indicator, a title bar and a bottom bar holding share and delete buttons.
 * The list and start page come from the launching intent. pagerPosition tracks the page on screen
 * and is the index that share and delete use to pick the file. A confirmed single tap on the pager
 * switches between white mode (bars shown, white background) and black mode (bars hidden, black
 * background). Orientation handling resizes the bottom bar, and in landscape makes the window
 * fullscreen and switches to black mode after two seconds.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.selrivel.philipswelcomeeye.fragment.ImageDetailFragment;
import com.selrivel.philipswelcomeeye.utils.HackyViewPager;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;
import com.selrivel.philipswelcomeeye.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * White mode shows the title and bottom bars on a white background, and black mode hides them
	 * on black; changeMode flips between the two.
	 */
	public enum Mode {
		white, black
	}

	/**
	 * Screen size in pixels, read once in onCreate; only mHeight is used, to size the bottom bar.
	 */
	private int mWidth, mHeight;

	private TextView indicator;

	/**
	 * EXTRA_IMAGE_URLS carries a List of GridItem objects rather than strings, and onCreate reads
	 * it with an unchecked cast; EXTRA_IMAGE_INDEX is the start page and defaults to 0.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Replaced in onCreate by the list from the intent; the adapter and the share and delete
	 * handlers then all hold the same list object.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();

	/**
	 * Zero-based index of the shown page, set by onPageSelected or restored state and read by
	 * share and delete.
	 */
	private int pagerPosition;

	private ImageView ivBack;

	private HackyViewPager mPager;

	private LinearLayout llBottom;

	private ImageView ivShare;

	private ImageView ivDel;

	private Mode mode;

	private RelativeLayout rl;

	private RelativeLayout rlTitle;

	/**
	 * Layout params of llBottom, rewritten and reapplied by onCreate and setOrientation.
	 */
	private ViewGroup.LayoutParams lp;

	private GestureDetector gestureScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		setContentView(R.layout.image_detail_pager);

		mHeight = ScreenUtils.getScreenHeight(this);
		mWidth = ScreenUtils.getScreenWidth(this);

		// With no intent or no extras the activity finishes at once and none of the views are
		// looked up.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Bundle.get returns null when the key is absent; the adapter then reports 0
				// pages.
				mGirdList = (List<GridItem>) bundle.get(EXTRA_IMAGE_URLS);
				pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
				mPager = (HackyViewPager) findViewById(R.id.pager);
				ImagePagerAdapter mAdapter = new ImagePagerAdapter(
						getSupportFragmentManager(), mGirdList);
				mPager.setAdapter(mAdapter);
				indicator = (TextView) findViewById(R.id.indicator);
				// The indicator string resource is filled with page 1 and the total page count
				// before any page change fires.
				CharSequence text = getString(
						R.string.viewpager_indicator, 1, mPager.getAdapter()
								.getCount());
				indicator.setText(text);
				// Touches on the pager are fed to MySimpleGesture, whose single tap toggles the
				// mode.
				gestureScanner = new GestureDetector(this,
						new MySimpleGesture());
				mPager.setGestureDetector(gestureScanner);
				// 更新下标
				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// The position is zero-based, so 1 is added for display; the third of 5
						// pages passes 3 and 5.
						CharSequence text = getString(
								R.string.viewpager_indicator, position + 1,
								mPager.getAdapter().getCount());
						indicator.setText(text);
						pagerPosition = position;
					}
				});
				// A saved position overrides the intent's index, so after recreation the pager
				// returns to the page that was showing.
				if (savedInstanceState != null) {
					pagerPosition = savedInstanceState.getInt(STATE_POSITION);
				}
				mPager.setCurrentItem(pagerPosition);

				// Starts in white mode, so the first single tap hides the bars.
				mode = Mode.white;

				llBottom = (LinearLayout) findViewById(R.id.ll_edit);

				ivShare = (ImageView) findViewById(R.id.iv_file_share);
				ivDel = (ImageView) findViewById(R.id.iv_file_delete);
				ivShare.setOnClickListener(this);
				ivDel.setOnClickListener(this);

				rl = (RelativeLayout) findViewById(R.id.rl);
				ivBack = (ImageView) findViewById(R.id.iv_back);
				ivBack.setOnClickListener(this);

				rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

				// The portrait bar height is 23/264 of the screen height with integer division; a
				// 1920 px screen gives 44160 / 264 = 167 px.
				lp = llBottom.getLayoutParams();
				lp.height = mHeight * 23 / 264;
				llBottom.setLayoutParams(lp);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Returns an empty string when the indicator view was never found, for example after an early
	 * finish.
	 */
	public String getIndicator() {
		if (indicator == null)
			return "";
		else
			return getText(indicator);
	}

	/**
	 * EditText, Button and CheckBox are TextView subclasses, so the first instanceof check catches
	 * all of them. Any other object, null included, yields an empty string.
	 */
	public String getText(Object obj) {
		if (obj instanceof TextView) {
			return ((TextView) obj).getText().toString();
		} else if (obj instanceof EditText) {
			return ((EditText) obj).getText().toString();
		} else if (obj instanceof Button) {
			return ((Button) obj).getText().toString();
		} else if (obj instanceof CheckBox) {
			return ((CheckBox) obj).getText().toString();
		}

		return "";
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The detector calls this only after the double-tap timeout passes with no second tap, so
		 * a double tap does not toggle the mode.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			changeMode();
			return true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the layout for the current orientation on every resume, including the first.
		// onCreate only sets the portrait bar height.
		setOrientation(getResources().getConfiguration().orientation);
	}

	public void changeMode() {
		if (mode == Mode.white) {
			mode = Mode.black;
			rl.setBackgroundColor(Color.BLACK);
			llBottom.setVisibility(View.GONE);
			rlTitle.setVisibility(View.GONE);
		} else if (mode == Mode.black) {
			mode = Mode.white;
			rl.setBackgroundColor(Color.WHITE);
			llBottom.setVisibility(View.VISIBLE);
			rlTitle.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	/**
	 * Landscape gets fullscreen window flags and a bar height of mHeight / 7 (1920 gives 274).
	 * Portrait clears fullscreen and restores the 23/264 height without changing the mode, so
	 * hidden bars stay hidden.
	 */
	public void setOrientation(int newOrientation) {

		switch (newOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			lp = llBottom.getLayoutParams();
			lp.height = mHeight / 7;
			llBottom.setLayoutParams(lp);
			// The runnable checks the mode again when it runs 2000 ms later. A tap that already
			// switched to black in the meantime is therefore not undone.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mode == Mode.white)
						changeMode();
				}
			}, 2000);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp = llBottom.getLayoutParams();
			lp.height = mHeight * 23 / 264;
			llBottom.setLayoutParams(lp);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The current page is saved with the views' and fragments' state; the list is rebuilt
		// from the intent.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Compares view references rather than ids.
		if (v == ivBack) {
			finish();
		} else if (v == ivShare) {
			// Sends the file at pagerPosition as an ACTION_SEND stream with a file Uri and a MIME
			// type derived from its path. The activity is started only if Utils.hasApplication
			// returns true.
			Intent intent = new Intent(Intent.ACTION_SEND);
			File file = new File(mGirdList.get(pagerPosition).getPath());
			String type = Utils.getMimeType(file.getAbsolutePath());
			intent.setType(type);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			if (Utils.hasApplication(getApplicationContext(), intent)) {
				startActivity(intent);
			}
		} else if (v == ivDel) {
			// Deletion asks for confirmation first. The positive button deletes the current page's
			// file, returns result code 200 with an intent to the caller and finishes.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.DM_Confirm_to_delete))
					.setPositiveButton(
							getString(R.string.FM_DeleteFile),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									File f = new File(mGirdList
											.get(pagerPosition).getPath());
									f.delete();
									Intent intent = new Intent();
									intent.putExtra("key", "value");
									// 设置返回数据
									ImagePagerActivity.this.setResult(200,
											intent);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								// Cancel does nothing beyond the dialog's own dismissal.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * Builds one ImageDetailFragment per GridItem. FragmentStatePagerAdapter keeps only nearby
	 * fragments alive and saves the state of the others.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<GridItem> mGirdList;

		public ImagePagerAdapter(FragmentManager fm, List<GridItem> GirdList) {
			super(fm);
			this.mGirdList = GirdList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages, so the pager shows nothing instead of throwing.
			return mGirdList == null ? 0 : mGirdList.size();
		}

		@Override
		public Fragment getItem(int position) {
			GridItem item = mGirdList.get(position);
			return ImageDetailFragment.newInstance(item);
		}

	}
}
