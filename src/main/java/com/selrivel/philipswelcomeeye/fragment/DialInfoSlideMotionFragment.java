/*
 * Shows the call-log rows whose _reserve1 column is "2" and switches between a normal mode, where
 * tapping a row plays its record, and an edit mode, where taps select rows for deletion. onResume
 * and the parent's updateArraylist reload the rows from the database into the list the adapter
 * holds, then refresh the empty prompt. A long press enters edit mode, which hides the activity's
 * tab bar and tab labels and shows its delete, select-all and back buttons. The adapter reports
 * the selection back through onItemSelected, and a confirmed delete removes those rows through the
 * adapter.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

/**
 * Registered with the parent DialInfoFragment as its motion-side listener, so the parent can ask
 * for a reload or a return to normal mode.
 */
public class DialInfoSlideMotionFragment extends Fragment implements
		AdapterView.OnItemClickListener, OnItemSelectorListener,
		DialInfoFragment.OnDiaInfoSideMotionListener {
	protected static final String TAG = "DialInfoSlideMotionFragment";
	private DialInfoFragment fragment;
	private Activity mActivity;

	private CallLogAdapter mCallLogAdapter;

	/**
	 * The adapter is built on this same list object, so every refresh must change it in place; its
	 * size of zero drives the empty prompt.
	 */
	private ArrayList<HashMap<String, Object>> mCallLogList = new ArrayList<HashMap<String, Object>>();

	public ImageView mIvDel;
	public ImageView mIvDelAll;
	public ImageView mIvSelectAll;
	public ImageView mIvBackToNormalMode;

	public TextView mIvDevice;
	public TextView mIvDiaInfo;
	public TextView mIvFile;
	public TextView mIvSetting;

	/**
	 * Starts as Normal in onCreateView; after that it changes only through setMode, so the adapter
	 * and the activity's views follow it.
	 */
	public Mode mode;// 是否处于删除模式

	/**
	 * Holds the selection last reported by the adapter through onItemSelected; while it is null or
	 * empty the delete button does nothing.
	 */
	private SparseArray<HashMap<String, Object>> mSelectedInfo = new SparseArray<HashMap<String, Object>>();
	private List<GridItem> mGirdList = new ArrayList<GridItem>();

	DialInfoFragment dialInfoFragment = new DialInfoFragment();

	/**
	 * Passed to the adapter's selectAll and then flipped; reset to false whenever normal mode is
	 * entered.
	 */
	private boolean isAllSelected = false;
	private ListView mCallListview;
	private LinearLayout llisNullPrompt;
	public TextView tvContentDown;
	private RelativeLayout rlBottom;
	private LinearLayout llBottomMain;
	private View view;
	private ImageScanner mScanner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		Log.i(TAG, "motionFragment onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires this fragment to be nested in a DialInfoFragment, otherwise it throws
		// ClassCastException; registering here lets the parent call updateArraylist and
		// toNormalMode.
		fragment = (DialInfoFragment) getParentFragment();
		fragment.setOnDiaInfoSideMotionListener(this);
		Log.i(TAG, "motionFragment onCreateView()");

		view = View.inflate(mActivity,
				R.layout.fragment_dial_info_slide_motion, null);
		// These tab labels, like the buttons found later, come from the activity's layout rather
		// than this fragment's view, so this fragment changes views shared with the rest of the
		// screen.
		mIvDevice = (TextView) mActivity.findViewById(R.id.iv_device);
		mIvDiaInfo = (TextView) mActivity.findViewById(R.id.iv_callLog);
		mIvFile = (TextView) mActivity.findViewById(R.id.iv_file);
		mIvSetting = (TextView) mActivity.findViewById(R.id.iv_setting_main);

		llisNullPrompt = (LinearLayout) view.findViewById(R.id.llisNullPrompt);
		tvContentDown = (TextView) view.findViewById(R.id.tvContentDown);
		mCallListview = (ListView) view.findViewById(R.id.calllist);

		mode = Mode.Normal;
		mCallLogAdapter = new CallLogAdapter(mCallLogList, mActivity);
		mCallListview.setAdapter(mCallLogAdapter);

		mCallListview.setOnItemClickListener(this);
		mCallListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A long press in edit mode is left unhandled and changes nothing here.
				if (mode == Mode.Edit) {
					return false;
				}

				if (mode == Mode.Normal) {
					// The listener is set before handleClick so the first selection already
					// reaches onItemSelected; the pressed row is then handled as an edit-mode tap.
					mCallLogAdapter.setOnItemSelectorListener(DialInfoSlideMotionFragment.this); // 设置Fragment为被监听者
					setMode(Mode.Edit);

					mCallLogAdapter.handleClick(position);
				}
				return true;
			}
		});

		mScanner = new ImageScanner(mActivity);

		mIvDelAll = (ImageView) mActivity.findViewById(R.id.iv_del_all);

		return view;
	}

	private void deleteAlarmInfo() {

		mCallLogAdapter.removeAlarmInfo(mSelectedInfo);
	}

	/**
	 * 设置模式
	 * 
	 * @param mode
	 *            Mode
	 */
	public void setMode(Mode mode) {
		// Normal mode clears the adapter's state and the select-all flag before restoring the
		// views; in both cases the adapter is told the new mode last.
		this.mode = mode;

		// showNormalMode uses views first looked up in showEditMode, so Normal is reached here
		// only after edit mode was shown: every caller in this class checks for Edit or is a
		// button set up in edit mode.
		if (mode == Mode.Normal) {
			mCallLogAdapter.clear();
			isAllSelected = false;
			showNormalMode();
		} else {
			showEditMode();
		}

		mCallLogAdapter.setMode(mode);
	}

	public void showEditMode() {
		// The edit-mode buttons and bars are fetched again on each entry, and showNormalMode
		// reuses these references.
		mIvBackToNormalMode = (ImageView) mActivity
				.findViewById(R.id.iv_back_to_normal);
		mIvDel = (ImageView) mActivity.findViewById(R.id.iv_del_main);
		mIvSelectAll = (ImageView) mActivity.findViewById(R.id.iv_select_all_main);
		rlBottom = (RelativeLayout) mActivity.findViewById(R.id.ll_bottom_diainfo);
		llBottomMain = (LinearLayout) mActivity.findViewById(R.id.tab_menu);

		rlBottom.setVisibility(View.VISIBLE);
		llBottomMain.setVisibility(View.GONE);

		mIvDel.setVisibility(View.VISIBLE);

		mIvSelectAll.setVisibility(View.VISIBLE);

		mIvDevice.setVisibility(View.GONE);
		mIvDiaInfo.setVisibility(View.GONE);
		mIvFile.setVisibility(View.GONE);
		mIvSetting.setVisibility(View.GONE);

		mIvDelAll.setVisibility(View.GONE);

		// Each entry to edit mode sets this listener again, replacing the previous one on the same
		// view.
		mIvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedInfo == null || mSelectedInfo.size() == 0) {
					return;
				}

				AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle(
								getString(R.string.DM_Confirm_to_delete))
						.setPositiveButton(
								getString(R.string.FM_DeleteFile),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Removes the selected rows through the adapter, then
										// shows the empty prompt and leaves edit mode if no rows
										// remain.
										deleteAlarmInfo();
										changeUIWithDelete();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				dialog.show();
			}
		});
		
		mIvSelectAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // The adapter gets the flag before it flips: the first tap passes false and sets
                // it to true, the second passes true and sets it back to false.
                mCallLogAdapter.selectAll(isAllSelected);
				
				if(isAllSelected){
					isAllSelected = false;
				}else{
					isAllSelected = true;
				}
			}
			
		});

		mIvBackToNormalMode.setVisibility(View.VISIBLE);
		mIvBackToNormalMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(Mode.Normal);
			}
		});

	}

	public void showNormalMode() {

		// Undoes showEditMode view by view.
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
		Log.i(TAG, "motionFragment onResume()");
		// Reloads the rows and restarts the image scan on every resume.
		updateCallLog();
		loadFiles();
	}

	private void updateCallLog() {
		// A new DBService is opened for each refresh and closed once the list has been filled.
		DBService db = new DBService(mActivity);
		updateStatus(db);
		db.close();
	}

	private void updateStatus(DBService db) {
		// 查询报警记录数据
		String rawSQL = "select * from tb_call_log where _reserve1=?";
		String[] rawCondition = { "2" };

		db.queryCallLog(mCallLogList, rawSQL, rawCondition);

		// Reverses the query's order in place, so the first row returned is shown last.
		Collections.reverse(mCallLogList);

		// The adapter exists only after onCreateView; a refresh before that fills the list without
		// touching any views.
		if (mCallLogAdapter != null) {
			mCallLogAdapter.notifyDataSetChanged();

			changeUIWithDelete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// In edit mode a tap goes to the adapter's selection handling; in normal mode it plays
		// that row's record.
		if (mode == Mode.Edit) {
			mCallLogAdapter.handleClick(position);
		} else {
			if (mode == Mode.Normal) {
				mCallLogAdapter.playRecord(position);
			}
		}
	}

	public void loadFiles() {

		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {

			@Override
			public void scanComplete(List<GridItem> fileList) {
				// Empties the old list, then replaces the stored reference with the scan result.
				mGirdList.clear();
				mGirdList = fileList;
			}
		});
	}

	// 删除后ui的变化
	private void changeUIWithDelete() {
		// An empty list shows the prompt and, from edit mode only, returns to normal mode because
		// nothing is left to select.
		if (mCallLogList.size() == 0) {
			llisNullPrompt.setVisibility(View.VISIBLE);

			if (mode == Mode.Edit) {
				setMode(Mode.Normal);
			}
		} else {
			llisNullPrompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(int selected, Object list) {
		// Stores the adapter's selection object as given; the unchecked cast expects a SparseArray
		// of row maps.
		mSelectedInfo = (SparseArray<HashMap<String, Object>>) list;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "motionFragment onDestroyView()");
	}

	@Override
	public void updateArraylist() {
		// Called by the parent DialInfoFragment through the listener registered in onCreateView.
		updateCallLog();

	}

	@Override
	public void toNormalMode() {
		// Leaves edit mode only; in normal mode the call changes nothing.
		if (mode == Mode.Edit) {
			setMode(Mode.Normal);
		}
	}
}
