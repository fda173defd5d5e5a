/*
 * Shows three pages of call-log data in a ViewPager under a row of three radio-button tabs, plus a
 * delete-all icon and a shared progress dialog. Each child page registers itself through one of
 * the three setters and is then driven through the OnDiaInfoListener contract. Tab clicks, page
 * selection and delete-all call updateArraylist on the page concerned so it reloads. When a swipe
 * settles on a different page, the page that was left gets toNormalMode. The drag-start index in
 * oldViewPagerIndex connects those two scroll states.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.DialInfoSlideFragmentAdapter;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.listener.impl.LoadListenerImpl;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import java.lang.reflect.Field;

public class DialInfoFragment extends Fragment implements View.OnClickListener{

	/**
	 * Page positions in the pager. The delete handler, the page-selected switch and the
	 * scroll-state switch compare getCurrentItem() or the tracked index against these values.
	 */
	public static final int TAB_ALL_ACTIVITY = 0; 
	public static final int TAB_RINGS = 1;
	public static final int TAB_MOTION = 2;
    public RadioButton mTvAllActivity;
    public RadioButton mTvRings;
    public RadioButton mTvMotion;
	/**
	 * Each listener is set by a child page via its setter. Every tab action below calls through
	 * them directly, so the matching page must have registered before its tab is refreshed,
	 * selected or left.
	 */
	private OnDiaInfoSideAllActivityListener diaInfoSideAllActivityListener ;
	private OnDiaInfoSideRingsListener diaInfoSideRingsListener ;
	private OnDiaInfoSideMotionListener diaInfoSideMotionListener ;
	private Activity mActivity;
	private Dialog mProgressDialog;
	/**
	 * Page index captured when a drag starts. It is -1 until the first drag, and is reset to the
	 * current page whenever a settled scroll lands on a different page.
	 */
	private int oldViewPagerIndex = -1;

	public ViewPager dial_Info_viewPager;
	public ImageView mIvLineAllActivity;
	public ImageView mIvLineRings;
	public ImageView mIvLineMotion;
	public ImageView mIvDelAll;
	public LoadListenerImpl loadListenerImpl;
	
	private static final String TAG = "DialInfoFragment";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity=activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_dial_info, null);
        dial_Info_viewPager =(ViewPager)view.findViewById(R.id.dial_info_viewpager);
        
        loadListenerImpl=new LoadListenerImpl(getActivity());
        
		mTvAllActivity = (RadioButton) view.findViewById(R.id.tv_all_activity);
		mTvRings = (RadioButton) view.findViewById(R.id.tv_rings);
		mTvMotion = (RadioButton) view.findViewById(R.id.tv_motion);
		mIvLineAllActivity = (ImageView) view.findViewById(R.id.line_all_activity);
		mIvLineRings = (ImageView) view.findViewById(R.id.line_rings);
		mIvLineMotion = (ImageView) view.findViewById(R.id.line_motion);
        mIvDelAll = (ImageView) view.findViewById(R.id.iv_del_all);
        // Delete-all asks for confirmation, then removes every row of tb_call_log, since the where
        // 1=1 condition matches all rows. Only the page on screen is asked to reload; the others
        // reload when they are next selected.
        mIvDelAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.CL_ConfirmDelete))
			    .setPositiveButton(getString(R.string.CL_OK), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	DBService db=new DBService(mActivity);
			        	db.executeSQL("delete from "+ "tb_call_log" +  " where 1=1");
						switch(dial_Info_viewPager.getCurrentItem()){
						case TAB_ALL_ACTIVITY:
							LogUtils.e("0");
							diaInfoSideAllActivityListener.updateArraylist();
							break;
						case TAB_RINGS:
							LogUtils.e("1");
							diaInfoSideRingsListener.updateArraylist();
							break;
						case TAB_MOTION:
							LogUtils.e("2");
							diaInfoSideMotionListener.updateArraylist();
							break;
						}
			        }
			    })
			    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    })
			    .create();
		        dialog.show();
			}
		});
        // Both helpers use the views and pager found above, so they must run after the lookups.
        initView();
        addListener();
        return view;
	}

	private void initView() {
		mTvAllActivity.setOnClickListener(this);
		mTvRings.setOnClickListener(this);
		mTvMotion.setOnClickListener(this);
		// The adapter gets the child fragment manager, so the pages are children of this fragment
		// and can reach it with getParentFragment to register their listeners.
		dial_Info_viewPager.setAdapter(new DialInfoSlideFragmentAdapter(getChildFragmentManager()));
	}
	
	private void addListener() {
		dial_Info_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						// Each branch reloads the newly selected page and checks its radio button.
						// It colours that tab's label and underline as selected and puts the other
						// two back to the normal colours. Tab clicks also arrive here, because
						// setCurrentItem reports a page change to this listener.
						switch(position) {
						case TAB_ALL_ACTIVITY:
							diaInfoSideAllActivityListener.updateArraylist();
							mTvAllActivity.setChecked(true);
							mTvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
							mTvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							mTvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							
							mIvLineAllActivity.setBackgroundColor(mActivity.getResources().getColor(R.color.fm_fragment_text_selected));
							mIvLineRings.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
	                        mIvLineMotion.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
	                        
							break;
						case TAB_RINGS:
							diaInfoSideRingsListener.updateArraylist();
							mTvRings.setChecked(true);
							mTvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
							mTvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							mTvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							
							mIvLineAllActivity.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
	                        mIvLineRings.setBackgroundColor(mActivity.getResources().getColor(R.color.fm_fragment_text_selected));
	                        mIvLineMotion.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
							break;
						case TAB_MOTION:
							diaInfoSideMotionListener.updateArraylist();
							mTvMotion.setChecked(true);
							mTvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
							mTvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							mTvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
							
							mIvLineAllActivity.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
	                        mIvLineRings.setBackgroundColor(mActivity.getResources().getColor(R.color.clr_normal));
	                        mIvLineMotion.setBackgroundColor(mActivity.getResources().getColor(R.color.fm_fragment_text_selected));
							break;
						}
					}
					
					@Override
					public void onPageScrolled(int position, float offset, int offsetPixels) {
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						// Example: dragging from page 0 to page 1 stores 0 here. When the pager
						// goes idle on page 1, 0 differs from 1, so page 0's toNormalMode runs and
						// the index becomes 1.
						if(state == ViewPager.SCROLL_STATE_DRAGGING){
							oldViewPagerIndex=dial_Info_viewPager.getCurrentItem();
						}
						if(state==ViewPager.SCROLL_STATE_IDLE){
							LogUtils.e("---进入正常模式"+oldViewPagerIndex);
							//进入正常模式
							if(oldViewPagerIndex!=dial_Info_viewPager.getCurrentItem()){
								switch(oldViewPagerIndex){
								case TAB_ALL_ACTIVITY:
									diaInfoSideAllActivityListener.toNormalMode();
									break;
								case TAB_RINGS:
									diaInfoSideRingsListener.toNormalMode();
									break;
								case TAB_MOTION:
									diaInfoSideMotionListener.toNormalMode();
								}
								
								oldViewPagerIndex=dial_Info_viewPager.getCurrentItem();
							}
						}
					}
				});
		
	}
	
	@Override
	public void onClick(View v) {
		// Tab clicks reload the chosen page and move the pager. The restyling happens in
		// onPageSelected.
		switch(v.getId()) {
		case R.id.tv_all_activity:
			diaInfoSideAllActivityListener.updateArraylist();
			dial_Info_viewPager.setCurrentItem(TAB_ALL_ACTIVITY);
			break;
		case R.id.tv_rings:
			diaInfoSideRingsListener.updateArraylist();
			dial_Info_viewPager.setCurrentItem(TAB_RINGS);
			break;
		case R.id.tv_motion:
			if(dial_Info_viewPager.getCurrentItem()!=TAB_ALL_ACTIVITY)
				diaInfoSideMotionListener.updateArraylist();
			dial_Info_viewPager.setCurrentItem(TAB_MOTION);
			break;
		}
	}
	
	   /**
	    * Each setter replaces any earlier listener for that page slot.
	    */
	   public void setOnDiaInfoSideAllActivityListener(OnDiaInfoSideAllActivityListener diaInfoSideAllActivityListener) {
		   this.diaInfoSideAllActivityListener = diaInfoSideAllActivityListener;
	   }
	   
	   public void setOnDiaInfoSideRingsListener(OnDiaInfoSideRingsListener diaInfoSideRingsListener) {
		   this.diaInfoSideRingsListener = diaInfoSideRingsListener;
	   }
	   
	   public void setOnDiaInfoSideMotionListener(OnDiaInfoSideMotionListener diaInfoSideMotionListener) {
		   this.diaInfoSideMotionListener = diaInfoSideMotionListener;
	   }
	
	   /**
	    * Contract for every page: toNormalMode leaves edit mode and updateArraylist reloads the
	    * page's data. The three sub-interfaces add no methods; they only give each page slot its
	    * own type.
	    */
	   public interface OnDiaInfoListener {
		   void toNormalMode();
		   void updateArraylist();
	   }
	   
	   public interface OnDiaInfoSideAllActivityListener extends OnDiaInfoListener {
	   }
	   
	   public interface OnDiaInfoSideRingsListener extends OnDiaInfoListener {
       }
	   
	   public interface OnDiaInfoSideMotionListener extends OnDiaInfoListener {
	   }

	/**
	* set child FragmentManager to null when it  through onDetach()
	*/
	@Override
	public void onDetach() {
		super.onDetach();
		
		try {
	       // Reaches the support Fragment's private mChildFragmentManager field by reflection. If
	       // the field is absent or cannot be written, the failure is rethrown as a
	       // RuntimeException from onDetach.
	       Field childFragmentManager =Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	                childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
	       throw new RuntimeException(e);
	           }
	}
	
	/**
	 * 初始化进度对话框
	 */
	public void initProgressDialog(String msg)
	{
		// The dialog is built only on the first call; later calls keep that instance. It can be
		// dismissed by the back key or by touching outside it.
		if(mProgressDialog==null)
		{
			ProgressDialog pro=new ProgressDialog(getActivity());
			pro.setCanceledOnTouchOutside(true);
			pro.setCancelable(true);
			mProgressDialog = pro;
		}
	}
	/**
	 * Does nothing when the dialog was never created or is not showing. Any exception thrown by
	 * dismiss is printed and swallowed.
	 */
	public void dimiss()
	{
		try {
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}catch(Exception e){
				e.printStackTrace();
		}	
	}
	public void show()
	{
		// Needs initProgressDialog to have run first; otherwise nothing is shown. The custom
		// layout is set after show, replacing the content that show put in place.
		if(mProgressDialog!=null && !mProgressDialog.isShowing())
		{
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.custom_progress_dlg);
		}
	}

}
