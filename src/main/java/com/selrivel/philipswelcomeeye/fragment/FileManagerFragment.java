/*
 * Shows scanned photos and videos in a grid with sticky headers, and lets the user open, share or
 * delete them. Each load runs ImageScanner, whose callback swaps the fresh list into the fragment
 * and the StickyGridAdapter. Loads run when the hosting activity reports its content shown, on
 * resume while nothing is selected, after the pager returns result code 200, and after deletion.
 * The mode field, kept in step with the adapter by setMode, decides whether a tap opens the pager
 * or the grid is in selection. In Edit mode the adapter reports selections through onItemSelected,
 * which stores the selected paths that share and delete act on.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.ImagePagerActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.selrivel.philipswelcomeeye.entity.Mode;
import com.selrivel.philipswelcomeeye.utils.ImageScanner;
import com.selrivel.philipswelcomeeye.utils.OnItemSelectorListener;
import com.selrivel.philipswelcomeeye.utils.Utils;
import com.selrivel.philipswelcomeeye.widget.stickygridheaders.StickyGridAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFrg implements  
View.OnClickListener, OnItemSelectorListener, MainTabActivity.OnContentShowCompletedListener {

	private static final String TAG = "FileManagerFragment";
	private ImageScanner mScanner;
	private StickyGridHeadersGridView mGridView;
	private StickyGridAdapter adapter;
	/**
	 * Backing list given to the adapter and passed whole to the pager; each scan result replaces
	 * it rather than refilling it.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private LinearLayout mTabMenu;
	private LinearLayout llBottom;
	public Mode mode;
	private View mView;
	private MainTabActivity activity;
	private ImageView ivShare;
	private ImageView ivDel;
	private ImageView ivAllSelected;
	/**
	 * Paths of the selected files, set only by onItemSelected from the adapter; null until the
	 * first selection report.
	 */
	private List<String> selectedList;
	/**
	 * Value handed to the adapter's selectAll on the next select-all press; it flips after each
	 * press and resets to false when edit mode is cancelled.
	 */
	private boolean isAllSelected = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		mView = inflater.inflate(R.layout.fragment_filemanager, null);
		activity = (MainTabActivity) getActivity();
		mode = Mode.Normal;
		initAppTitle(mView,getString(R.string.TB_File),6);
		initView();
		// Registers for the activity's show-completed callback, which triggers the first load
		// through onShowCompleted.
		activity.setOnContentShowCompletedListener(this);
		return mView;
	}


	@Override
	public void onShowCompleted() {
		loadFiles();
	}
	
	private void initView(){
		mTabMenu = (LinearLayout) getActivity().findViewById(R.id.tab_menu);
		ivFileEdit.setOnClickListener(this);
		ivFileEditCancel = (ImageView) mView.findViewById(R.id.iv_file_eidt_cancel);
		mGridView = (StickyGridHeadersGridView) mView.findViewById(R.id.file_grid);
		llBottom = (LinearLayout) mView.findViewById(R.id.ll_edit);
		ivShare = (ImageView) mView.findViewById(R.id.iv_file_share);
		ivDel = (ImageView) mView.findViewById(R.id.iv_file_delete);
		ivAllSelected = (ImageView) mView.findViewById(R.id.iv_all_select_file);
		
		ivAllSelected.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivDel.setOnClickListener(this);
		
		mScanner = new ImageScanner(getActivity());
		
		// The adapter takes the mode at construction; later changes reach it through setMode.
		adapter = new StickyGridAdapter(getActivity(), mGirdList, mGridView,mode);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Taps open the pager only in Normal mode; in Edit mode this listener does
				// nothing.
				if(mode==Mode.Normal){
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					// The pager gets the whole list plus the tapped position, so a tap on position
					// 3 opens the fourth item; the list must be Serializable for this cast to
					// succeed.
					bundle.putSerializable("image_urls", (Serializable) mGirdList);
					intent.putExtra("image_index", position);
					intent.putExtras(bundle);
					// Request code 100 is not checked on return; onActivityResult reacts only to
					// result code 200.
					startActivityForResult(intent,100);
				}
			}
			
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In Edit mode the long press is reported as not consumed.
				if(mode==Mode.Edit){
					return false;
				}else if(mode==Mode.Normal){
					// A long press in Normal mode enters Edit mode and passes the pressed position
					// to the adapter's handleClick, so the press acts on that item in the new
					// mode.
					setMode(Mode.Edit);
					adapter.handleClick(position);
					return true;
				}else{
					return true;
				}
			}
		});
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Skips the rescan while a selection exists, so coming back mid-edit keeps the grid and
		// the selected paths as they were.
		if(selectedList==null || selectedList.isEmpty()){
			loadFiles();
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding or showing a fragment through a transaction does not run onPause or onResume, so
		// they are called here to reuse the reload logic in onResume.
		if(hidden){
			onPause();
		}else{
			onResume();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 with a non-null Intent triggers a rescan; any other result leaves
		// the grid as it is.
		if(resultCode==200){
			if(data!=null){
				loadFiles();
			}
		}
	}
	
	/**
	 * 加载照片列表数据到GridView
	 */
	public void loadFiles(){
		
		ImageScanner.ScanCompleteCallBack callback = new ImageScanner.ScanCompleteCallBack() {
			
			@Override
			public void scanComplete(List<GridItem> fileList) {
				// The old list is emptied and then replaced by the scan result, so the field and
				// the adapter both end up on the new list.
				mGirdList.clear();
				mGirdList = fileList;
				adapter.clear();
				adapter.setList(mGirdList);
				adapter.isFirstEnter = true;
				adapter.notifyDataSetChanged();
			}
		};
		mScanner.scanImages(callback);
	}

	@Override
	public void onClick(View v) {
		if(v == ivMenu){
			
		}else if(v == ivFileEdit){
			setMode(Mode.Edit);
		}else if(v == ivFileEditCancel){
			setMode(Mode.Normal);
			isAllSelected = false;
		}else if(v== ivShare){
			if(selectedList==null || selectedList.isEmpty()){
				return;
			}else{
				// Holds the MIME type of the last file in the loop; only the single-file branch
				// uses it.
				String type = null;
				boolean isMultiple;
				ArrayList<Uri> uris = new ArrayList<Uri>();
				boolean isAllImage = true;
				// Add data to the intent, the receiving app will decide
				// what to do with it.
				for(int i = 0; i<selectedList.size();i++){
					File f = new File(selectedList.get(i));
					type = Utils.getMimeType(f.getAbsolutePath());
					if(!type.startsWith("image/")){
						isAllImage = false;
					}
					uris.add(Uri.fromFile(f));
				}
				
				// One file uses ACTION_SEND with a single Uri in EXTRA_STREAM; two or more use
				// ACTION_SEND_MULTIPLE with a Uri list.
				isMultiple = uris.size()>1;
				Intent intent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
				if(isMultiple){
					if(isAllImage){
						intent.setType("image/*");
					}else{
						intent.setType("*/*");
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}else{
					intent.setType(type);
					intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				}
				
				// The share starts only when Utils.hasApplication reports an app for the intent;
				// otherwise the press does nothing.
				if(Utils.hasApplication(getActivity(), intent)){
					startActivity(intent);
				}
			}
		}else if(v==ivDel){
			if(selectedList==null || selectedList.isEmpty()){
				return;
			}else{
				// Deletion waits for confirmation; the negative button only closes the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.DM_Confirm_to_delete))
				.setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFiles();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				})
				.create();
				alertDialog.show();
			}
		}else if(v==ivAllSelected){
			// The adapter receives the flag before it flips: the first press passes false, the
			// second true.
			adapter.selectAll(isAllSelected);
			if(isAllSelected){
				isAllSelected = false;
			}else{
				isAllSelected = true;
			}
		}
	}
	/**
	 * Deletes each selected path, ignoring the result of File.delete, then rescans so the grid
	 * shows what remains.
	 */
	protected void deleteFiles() {
		if(selectedList !=null && !selectedList.isEmpty()){
			File f ;
			for(String name:selectedList){
				f = new File(name);
				f.delete();
			}
		}
		loadFiles();
	}
	/**
	 * Switches the fragment, adapter and title together: Edit hides the tab menu, shows the bottom
	 * bar with share and delete disabled, and subscribes to selection reports, while Normal
	 * reverses this and clears the adapter.
	 */
	public void setMode(Mode mode){
		this.mode = mode;
		adapter.setMode(mode);
		if(mode==Mode.Edit){
			mTabMenu.setVisibility(View.GONE);
			adapter.setOnItemSelectorListener(this);
			// Title starts at a count of (0); onItemSelected rewrites it with each new count.
			initAppTitle(mView,getString(R.string.TB_File)+"(0)",7);
			ivFileEditCancel.setOnClickListener(this);
			llBottom.setVisibility(View.VISIBLE);
			WindowManager wm = getActivity().getWindowManager();  
			Display display = wm.getDefaultDisplay();  
			int height = display.getHeight();
			ViewGroup.LayoutParams params = llBottom.getLayoutParams();
			// Bottom bar height is 23/264 of the screen height; on a 1920-pixel display that is
			// 1920*23/264 = 167 after integer division.
			params.height = height*23/264;
			llBottom.setLayoutParams(params);
			ivShare.setEnabled(false);
			ivDel.setEnabled(false);
		}else if(mode == Mode.Normal){
			mTabMenu.setVisibility(View.VISIBLE);
			adapter.setOnItemSelectorListener(null);
			initAppTitle(mView,getString(R.string.TB_File),6);
			llBottom.setVisibility(View.GONE);
			adapter.clear();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView()");
		// Empties the list and adapter and removes the adapter's layout listener as the view is
		// torn down.
		mGirdList.clear();
		adapter.clear();
		adapter.removeLayoutListener();
	}


	@Override
	public void onItemSelected(int selected, Object selectedList) {
		initAppTitle(mView,getString(R.string.TB_File)+"("+selected+")",7);
		// The adapter's selection arrives as Object and is cast to the list of path strings that
		// share and delete use.
		this.selectedList = (List<String>) selectedList;
		// Share and delete are enabled only while at least one item is selected.
		if(selected>0){
			ivShare.setEnabled(true);
			ivDel.setEnabled(true);
		}else if(selected==0){
			ivShare.setEnabled(false);
			ivDel.setEnabled(false);
		}
	}

}
