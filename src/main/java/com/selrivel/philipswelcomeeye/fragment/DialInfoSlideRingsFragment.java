/*
 * Lists every call-log row whose _reserve1 column is not "2", the rows the motion fragment leaves
 * out, and lets the user play one or select and delete several. Each refresh reads the whole table
 * into one list, copies the matching rows into a second list that the adapter holds, and reverses
 * that second list. A long press switches to edit mode, which swaps the activity's tab bar for a
 * delete bar. The adapter reports selected rows through onItemSelected, and a confirmed delete
 * removes them and rechecks the empty prompt. The parent DialInfoFragment can trigger a reload or
 * a return to normal mode through the listener this fragment registers.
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
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the parent's ring-side listener, so the parent can ask for a reload through
 * updateArraylist or leave edit mode through toNormalMode.
 */
public class DialInfoSlideRingsFragment extends Fragment implements AdapterView.OnItemClickListener, OnItemSelectorListener, DialInfoFragment.OnDiaInfoSideRingsListener {
	protected static final String TAG = "DialInfoSlideRingsFragment";
	private DialInfoFragment fragment;
	private Activity mActivity;

	private ListView mCallListview;
	private CallLogAdapter mCallLogAdapter;

	/**
	 * Receives the whole tb_call_log table on each refresh; the list is only a source for
	 * filtering and is never shown.
	 */
	private ArrayList<HashMap<String, Object>> mCallLogListAll = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapter is built on; updateStatus clears and refills this same object so the
	 * adapter keeps seeing it.
	 */
	private ArrayList<HashMap<String, Object>> mCallLogListRings = new ArrayList<HashMap<String, Object>>();

	public ImageView mIvDel;
	public ImageView mIvDelAll;
	public ImageView mIvSelectAll;
	public ImageView mIvBackToNormalMode;

	public TextView mIvDevice;
	public TextView mIvDiaInfo;
	public TextView mIvFile;
	public TextView mIvSetting;

	/**
	 * Normal on view creation, then changed only through setMode so the adapter and the activity's
	 * buttons stay in step.
	 */
	public Mode mode;// 是否处于删除模式

	/**
	 * Replaced by each onItemSelected call from the adapter; a null or empty value makes the
	 * delete button return at once.
	 */
	private SparseArray<HashMap<String, Object>> mSelectedInfo = new SparseArray<HashMap<String, Object>>();
	private List<GridItem> mGirdList = new ArrayList<GridItem>();

	DialInfoFragment dialInfoFragment = new DialInfoFragment();

	private RelativeLayout rlBottom;
	private LinearLayout llBottomMain;
	/**
	 * Holds the _reserve1 value of the row being checked in updateStatus; after a refresh it keeps
	 * the last row's value.
	 */
	private String mAlarmType;
	public TextView mTvIsNullPrompt;
	private ImageScanner mScanner;
	/**
	 * Passed to selectAll before it flips, and reset to false when normal mode is entered.
	 */
	private boolean isAllSelected = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		Log.i(TAG, "ringsFragment onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Throws ClassCastException unless the parent is a DialInfoFragment; registering gives the
		// parent a way to reach updateArraylist and toNormalMode.
		fragment = (DialInfoFragment) getParentFragment();
		fragment.setOnDiaInfoSideRingsListener(this);

		Log.i(TAG, "ringsFragment onCreateView()");

		View view = View.inflate(mActivity, R.layout.fragment_dial_info_slide_allactivity, null);

		// Looked up in the activity's layout, not this fragment's view, because the tab labels sit
		// outside the fragment.
		mIvDevice = (TextView) mActivity.findViewById(R.id.iv_device);
		mIvDiaInfo = (TextView) mActivity.findViewById(R.id.iv_callLog);
		mIvFile = (TextView) mActivity.findViewById(R.id.iv_file);
		mIvSetting = (TextView) mActivity.findViewById(R.id.iv_setting_main);

		mTvIsNullPrompt = (TextView) view.findViewById(R.id.fm_allactivity_isnull_prompt);
		// The shared layout's empty-prompt text is replaced with the ring-specific message.
		mTvIsNullPrompt.setText(R.string.FM_Rings_ListViewIsNull_Prompt);

		mCallListview = (ListView) view.findViewById(R.id.calllist);

		mode = Mode.Normal;
		mCallLogAdapter = new CallLogAdapter(mCallLogListRings, mActivity);
		LogUtils.e("put CallLogRingsAdapter mCallLogListRings == " + mCallLogListRings.size());
		mCallListview.setAdapter(mCallLogAdapter);

		mCallListview.setOnItemClickListener(this);
		mCallListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// A long press already in edit mode is not consumed and changes nothing here.
				if (mode == Mode.Edit) {
					return false;
				}

				if (mode == Mode.Normal) {

					// The fragment must be the adapter's listener before handleClick, so the
					// pressed row's selection is reported back to onItemSelected.
					mCallLogAdapter.setOnItemSelectorListener(DialInfoSlideRingsFragment.this); // 设置Fragment为被监听者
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

		// changeUIWithDelete follows so an emptied list shows the prompt and drops out of edit
		// mode.
		mCallLogAdapter.removeAlarmInfo(mSelectedInfo);
		changeUIWithDelete();

	}

	/*
	 * 设置模式
	 */
	public void setMode(Mode mode) {
		// Normal mode clears the adapter's state and the select-all flag and restores the tab bar;
		// the adapter learns the new mode last.
		this.mode = mode;

		// showNormalMode reads views that are looked up only in showEditMode, so this branch is
		// reached only after edit mode was shown; each caller here either checks for Edit or is a
		// button created in edit mode.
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
		// The buttons and bars are fetched on each entry to edit mode, and showNormalMode then
		// reuses these references.
		mIvBackToNormalMode = (ImageView) mActivity.findViewById(R.id.iv_back_to_normal);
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

		// Setting the listener again on each entry replaces the previous one on the same view.
		mIvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the tap is ignored and no dialog appears.
				if (mSelectedInfo == null || mSelectedInfo.size() == 0) {
					return;
				}

				AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle(getString(R.string.DM_Confirm_to_delete))
						.setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAlarmInfo();
							}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
			}
		});

		mIvSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: the first tap passes false and sets the flag to true, the next passes
				// true and sets it back to false.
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
				setMode(Mode.Normal);
			}
		});

	}

	// 删除时，UI的变化
	private void changeUIWithDelete() {
		LogUtils.e("-----------changeUIWithDelete----" + mCallLogListAll.size());
		// The ring list, not the full table, decides the prompt: an empty ring list shows it and,
		// only from edit mode, returns to normal mode.
		if (mCallLogListRings.size() == 0) {
			mTvIsNullPrompt.setVisibility(View.VISIBLE);

			if (mode == Mode.Edit) {
				LogUtils.e("-----------changeUIWithDelete----");
				setMode(Mode.Normal);
			}
		} else {
			mTvIsNullPrompt.setVisibility(View.GONE);
		}
	}

	public void showNormalMode() {
		// Undoes each visibility change made in showEditMode.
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
		Log.i(TAG, "ringsFragment onResume()");
		// Reloads the rows and restarts the image scan each time the fragment resumes.
		updateCallLog();
		loadFiles();
	}

	private void updateCallLog() {
		// Opens a DBService for this one refresh and closes it once updateStatus returns.
		DBService db = new DBService(mActivity);
		updateStatus(db);
		db.close();
	}

	private void updateStatus(DBService db) {
		// 查询报警记录数据
		String rawSQL = "select * from tb_call_log";

		// Queries the whole table without a condition; the filtering happens in the loop below.
		db.queryCallLog(mCallLogListAll, rawSQL, null);
		// Cleared rather than replaced, because the adapter holds this exact list object.
		mCallLogListRings.clear();
		for (int i = 0; i < mCallLogListAll.size(); i++) {
			mAlarmType = (String) mCallLogListAll.get(i).get("_reserve1");

			// A null _reserve1 counts as a ring row; for example, rows with _reserve1 null, "1"
			// and "2" leave the first two here.
			if (mAlarmType == null) {
				mCallLogListRings.add(mCallLogListAll.get(i));
			} else {
				if (!mAlarmType.equals("2")) {
					mCallLogListRings.add(mCallLogListAll.get(i));
				}
			}
		}

		// Reverses only the filtered rows, so the first matching row from the query is shown last.
		Collections.reverse(mCallLogListRings);

		// Before onCreateView builds the adapter, a refresh only fills the lists.
		if (mCallLogAdapter != null) {
			mCallLogAdapter.notifyDataSetChanged();

			changeUIWithDelete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Edit mode sends the tap to the adapter's selection handling; normal mode plays that
		// row's record.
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
				// Empties the previous list, then keeps the scan's list in its place.
				mGirdList.clear();
				mGirdList = fileList;
			}
		});
	}

	@Override
	public void onItemSelected(int selected, Object list) {
		// Keeps the adapter's selection as given; the unchecked cast expects a SparseArray of row
		// maps.
		mSelectedInfo = (SparseArray<HashMap<String, Object>>) list;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "ringsFragment onDestroyView()");
	}

	@Override
	public void updateArraylist() {
		// Entry point for the parent DialInfoFragment; it runs the same reload as onResume without
		// restarting the image scan.
		updateCallLog();
	}

	@Override
	public void toNormalMode() {
		// Only edit mode is left here; a call in normal mode does nothing.
		if (mode == Mode.Edit) {
			setMode(Mode.Normal);
		}
	}

}
