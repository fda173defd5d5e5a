/*
 * Lists the call-log rows of tb_call_log for the all-activity page and switches between a Normal
 * mode, where tapping a row plays it, and an Edit mode for multi-select deletion. On view creation
 * it registers with the parent DialInfoFragment, which then calls updateArraylist and toNormalMode
 * on it. A long press enters Edit mode, and the adapter then reports the current selection through
 * onItemSelected. Entering Edit mode hides the activity's tab bar and shows a delete/select-all
 * bar. onResume reloads the list and starts an image scan.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.CallLogAdapter;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.selrivel.philipswelcomeeye.entity.Mode;
import com.selrivel.philipswelcomeeye.listener.OnItemSelectorListener;
import com.selrivel.philipswelcomeeye.utils.ImageScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialInfoSlideAllActivityFragment extends Fragment implements AdapterView.OnItemClickListener,OnItemSelectorListener,DialInfoFragment.OnDiaInfoSideAllActivityListener {

	protected static final String TAG =  DialInfoSlideAllActivityFragment.class.getSimpleName();
	private Activity mActivity;
	private ListView mCallListview;
	private ArrayList<HashMap<String,Object>> mCallLogList=new ArrayList<HashMap<String,Object>>();
	private CallLogAdapter mCallLogAdapter;
	private ImageScanner mScanner;
	/**
	 * Selection handed over by the adapter through onItemSelected; the reference is replaced, not
	 * merged. The delete button does nothing while it is empty.
	 */
	private SparseArray<HashMap<String,Object>> mSelectedInfo = new SparseArray<HashMap<String,Object>>();
	public TextView mIvDevice;
	public TextView mIvDiaInfo;
	public TextView mIvFile;
	public TextView mIvSetting;
	public TextView mTvIsNullPrompt;
	public ImageView mIvDelAll;
	public ImageView mIvBackToNormalMode;
	public ImageView mIvDel;
	public ImageView mIvSelectAll;
	private DialInfoFragment fragment;
	private RelativeLayout rlBottom;
	private LinearLayout llBottomMain;
	/**
	 * Set to Normal on each view creation and changed afterwards only by setMode.
	 */
	public Mode mode;
	private List<GridItem> mGirdList=new ArrayList<GridItem>();
	DialInfoFragment dialInfoFragment = new DialInfoFragment();
	private boolean isAllSelected = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The parent must be a DialInfoFragment, or the cast fails. Registering here lets the
		// parent's tabs and pager reload this page or take it out of edit mode.
		fragment=(DialInfoFragment)getParentFragment();
		fragment.setOnDiaInfoSideAllActivityListener(this);
	    View view=View.inflate(mActivity, R.layout.fragment_dial_info_slide_allactivity, null);
	    // These views, and the later bar views, are looked up in the hosting activity, not in this
	    // fragment's layout, because the mode switch toggles the activity's own tab bar.
	    mIvDevice = (TextView) mActivity.findViewById(R.id.iv_device);
        mIvDiaInfo = (TextView) mActivity.findViewById(R.id.iv_callLog);
        mIvFile = (TextView) mActivity.findViewById(R.id.iv_file);
        mIvSetting = (TextView) mActivity.findViewById(R.id.iv_setting_main);
        
	    mTvIsNullPrompt=(TextView)view.findViewById(R.id.fm_allactivity_isnull_prompt);
	    mTvIsNullPrompt.setText(R.string.FM_AllActivity_ListViewIsNull_Prompt);
	    mCallListview=(ListView)view.findViewById(R.id.calllist);
	    
	    mode=Mode.Normal;
        mCallLogAdapter=new CallLogAdapter(mCallLogList, mActivity, mode);
        mCallListview.setAdapter(mCallLogAdapter);
		//set item listener
		mCallListview.setOnItemClickListener(this);
        // In Edit mode the long press returns false and is not consumed. In Normal mode it makes
        // this fragment the adapter's selection listener, enters Edit mode, and selects the
        // pressed row.
        mCallListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode == Mode.Edit) {
					return false;
				} else if (mode == Mode.Normal) {
					//设置adapter中view的监听器为当前fragment
					mCallLogAdapter.setOnItemSelectorListener(DialInfoSlideAllActivityFragment.this);
					//修改状态至编辑状态
					DialInfoSlideAllActivityFragment.this.setMode(Mode.Edit);
					//修改选中状态
					mCallLogAdapter.handleClick(position);
					return true;
				}
				return true;
			}
        	
		});
				
        mScanner=new ImageScanner(mActivity);
        
        mIvDelAll = (ImageView) mActivity.findViewById(R.id.iv_del_all);
        
	    return view;
	}
	//删除选中的通话记录
	private void deleteAlarmInfo() {
		mCallLogAdapter.removeAlarmInfo(mSelectedInfo);
	}
	/**
	 * 设置模式，普通模式和编辑模式
	 * @param mode
	 */
	public void setMode(Mode mode){
		// Normal clears the adapter's selection, resets the select-all toggle and restores the
		// bars; any other mode shows the edit bars. The adapter is told the new mode last, after
		// the bars have been switched.
		this.mode = mode;
    	if(mode == Mode.Normal){
    		//切换至普通模式时，清理选中列表
    		mCallLogAdapter.clear();
    		isAllSelected = false;
    		showNormalMode();
    	}
    	else{
    		showEditMode();
    	}
    	mCallLogAdapter.setMode(mode);
    }	
	
	/**
	 * Looks up the bar views and reattaches their click listeners on every entry to edit mode.
	 * showNormalMode uses these fields, so it relies on this method having run at least once. The
	 * code here reaches Normal only from Edit.
	 */
	public void showEditMode(){
        mIvBackToNormalMode=  (ImageView)mActivity.findViewById(R.id.iv_back_to_normal);
        mIvDel      	= (ImageView) mActivity.findViewById(R.id.iv_del_main);
        mIvSelectAll	= (ImageView) mActivity.findViewById(R.id.iv_select_all_main);
        rlBottom 		= (RelativeLayout) mActivity.findViewById(R.id.ll_bottom_diainfo);
        llBottomMain 	= (LinearLayout) mActivity.findViewById(R.id.tab_menu);
		rlBottom.setVisibility(View.VISIBLE);
		llBottomMain.setVisibility(View.GONE);
        
        mIvDel.setVisibility(View.VISIBLE);
        mIvSelectAll.setVisibility(View.VISIBLE);

        mIvDevice.setVisibility(View.GONE);
        mIvDiaInfo.setVisibility(View.GONE);
        mIvFile.setVisibility(View.GONE);
        mIvSetting.setVisibility(View.GONE);
        mIvDelAll.setVisibility(View.GONE);
        mIvDel.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// The confirmation dialog opens only when at least one row is selected. Confirming
				// removes the selection through the adapter and then updates the empty-list
				// prompt.
				if(mSelectedInfo==null) return;
            	if (mSelectedInfo.size()== 0){
            		return;
            	}
            	AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.DM_Confirm_to_delete))
					.setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAlarmInfo();
							changeUIWithDelete();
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
        mIvSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选中所有条目
				mCallLogAdapter.selectAll(isAllSelected);
				if (isAllSelected) {
					isAllSelected = false;
				} else {
					isAllSelected = true;
				}
			}
		});
        mIvBackToNormalMode.setVisibility(View.VISIBLE);
        mIvBackToNormalMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//change mode
				setMode(Mode.Normal);
			}
		});
	}
	
	/**
	 * Reverses showEditMode: the edit bar is hidden and the activity's tab bar, tab texts and
	 * delete-all icon return.
	 */
	public void showNormalMode(){
		rlBottom.setVisibility(View.GONE);
		llBottomMain.setVisibility(View.VISIBLE);
        
        mIvDel.setVisibility(View.GONE);
        mIvSelectAll.setVisibility(View.GONE);

        mIvDevice.setVisibility(View.VISIBLE);
        mIvDiaInfo.setVisibility(View.VISIBLE);
        mIvFile.setVisibility(View.VISIBLE);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvBackToNormalMode.setVisibility(View.GONE);
        
        mIvDelAll.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    updateCallLog();
	    loadFiles();
	}

	/**
	 * Opens a DBService for each reload and closes it once the list has been filled.
	 */
	private void updateCallLog() {
	    DBService db=new DBService(mActivity);
	    updateStatus(db);
	    db.close();
	}
	
	private void updateStatus(DBService db) {
	    // The query fills mCallLogList, which is then reversed, so rows show in the opposite order
	    // to the query result. The empty prompt is updated last.
	    db.queryCallLog(mCallLogList, "select * from "+ "tb_call_log", null);
		Collections.reverse(mCallLogList);
	    mCallLogAdapter.notifyDataSetChanged();
	    changeUIWithDelete();
	}

	/**
	 *  select an item to show 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int indexPostion,
			long id) {
		//已经处于编辑状态,处理点击事件
		if(mode == Mode.Edit){
			// Edit mode toggles the row's selection; Normal mode plays the row's recording.
			mCallLogAdapter.handleClick(indexPostion);
		}
		else{
			mCallLogAdapter.playRecord(indexPostion);
		}
	}
	
	public void loadFiles(){
		// The scan callback stores the list it receives in mGirdList, replacing the earlier list.
		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
			
			@Override
			public void scanComplete(List<GridItem> fileList) {
				mGirdList.clear();
				mGirdList=fileList;
			}
		});
	}
	
	/**
	 * Shows the empty prompt when the list is empty and then leaves edit mode.
	 */
	private void changeUIWithDelete(){	
		// An empty list shows the prompt. If it is empty while in Edit mode, it also drops back to
		// Normal, since there is nothing left to select.
		if(mCallLogList.size()==0){
			mTvIsNullPrompt.setVisibility(View.VISIBLE);
			if(mode == Mode.Edit){
				setMode(Mode.Normal);
			}
		}else{
			mTvIsNullPrompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(int selected, Object list) {
		// 获取目标数据
		mSelectedInfo = (SparseArray<HashMap<String,Object>>) list;
	}

	@Override
	public void updateArraylist() {
		// Called by the parent on tab changes and after delete-all; it runs the same reload as
		// onResume.
		updateCallLog();
	}

	@Override
	public void toNormalMode() {
		// Called by the parent when a swipe leaves this page. It acts only in Edit mode, because
		// setMode(Normal) needs the views that showEditMode looks up.
		if(mode == Mode.Edit) {
			setMode(Mode.Normal);
		}
	}
}
