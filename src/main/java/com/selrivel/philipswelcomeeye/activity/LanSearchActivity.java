/*
 * Searches the local network for devices with a LanSearcher bound to the shared glnk client and
 * lists each one by its gid; tapping an entry opens DeviceAddActivity for that gid. Each onResume
 * clears the list, shows a progress bar and posts RESEARCH. The handler then starts the search and
 * arms a 10 second TIME_OUT. The searcher callbacks add entries through onSearched, and
 * onSearchFinish cancels the timeout and posts REFRESH. REFRESH either toasts a failure for an
 * empty list or notifies the adapter. The activity and the adapter share one list object, so the
 * new rows appear only after notifyDataSetChanged.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.Utils;

import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LanSearchActivity extends Activity implements OnLanSearchListener,View.OnClickListener {

	private static final String TAG = "LanSearchActivity";
	/**
	 * What codes handled by the handler below: RESEARCH starts a search, REFRESH shows the results
	 * and TIME_OUT ends a search that never reported finishing.
	 */
	private static final int REFRESH = 5;
	private static final int RESEARCH = 6;
	private static final int TIME_OUT = 7;
	private ListView listview = null;
	private LanSearchListViewAdapter adapter = null;
	/**
	 * Each entry maps "gid" and "ip" to the strings reported by onSearched. The same list object
	 * is handed to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> mLanDeviceList = new ArrayList<HashMap<String, Object>>();
	private LanSearcher lanSearcher = null;
	private ImageView mIVBack;
	private ImageView mIVCancel;
	private RelativeLayout mLanListViewRelativieLayout;

	/**
	 * Created during field initialisation on the thread that constructs the activity, so messages
	 * are handled on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESEARCH:
				// The searcher's return code is only logged; the timeout is armed whatever it
				// returns.
				int ret = lanSearcher.start();
				Log.d(TAG,"lanSearcher.start:  ret ="+ ret);
				//搜索时间为10S
				handler.sendEmptyMessageDelayed(TIME_OUT,10000);
				break;
			case REFRESH:
				Utils.removeProgressBar(mLanListViewRelativieLayout);
				// An empty list after the search finishes counts as failure and gets the same
				// toast as a timeout.
				if (mLanDeviceList != null && mLanDeviceList.size() == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT).show();
                }else{
                	updateStatus();
                }
				break;
			// Reached only if onSearchFinish has not removed this message within 10 s.
			case TIME_OUT:
				Utils.removeProgressBar(mLanListViewRelativieLayout);
				Toast.makeText(getApplicationContext(),
						getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lansearch);
		mLanListViewRelativieLayout = (RelativeLayout)findViewById(R.id.lanListView_RelativieLayout);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.lanListview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LanSearchActivity.this,
						DeviceAddActivity.class);
				// Map values are typed Object, so the gid is cast to CharSequence to pick the
				// putExtra overload.
				intent.putExtra("GID", (CharSequence) mLanDeviceList.get(position)
						.get("gid"));
				startActivity(intent);
			}
		});
		adapter = new LanSearchListViewAdapter(this, mLanDeviceList);
		listview.setAdapter(adapter);
		lanSearcher = new LanSearcher(GlnkClientUtils.getInstance()
				.getGlnkClient(), this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
			//取消
		case R.id.iv_config_device_cancel:
			// Cancel leaves the whole flow by opening MainTabActivity before finishing this
			// screen.
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Clearing and then notifying the adapter in updateStatus empties the visible list before
		// each new search.
		mLanDeviceList.clear();
		Utils.showProgressBar(mLanListViewRelativieLayout, getApplicationContext());
		handler.sendEmptyMessage(RESEARCH);
		updateStatus();
	}

	/**
	 * Opens a DBService, passes it to the overload and closes it. The overload only calls
	 * notifyDataSetChanged.
	 */
	private void updateStatus() {
		DBService db = new DBService(this);
		updateStatus(db);
		db.close();
	}

	private void updateStatus(DBService db) {
		adapter.notifyDataSetChanged();
	}

    @Override
    protected void onDestroy() {
    	// The searcher is released and every pending message is removed (a null token matches
    	// all), so no queued RESEARCH, REFRESH or TIME_OUT runs after destruction.
    	lanSearcher.release();
    	lanSearcher = null;
    	handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
	@Override
	public void onSearchFinish() {
		Log.d(TAG,"onSearchFinish");
		// TIME_OUT is removed first so a late timeout cannot report failure after results arrive.
		handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessage(REFRESH);
	}

	@Override
	public void onSearched(String gid, String ip) {
		 Log.d(TAG,"onSearched");
	     // Adds one map per report with no duplicate check, so a device reported twice appears
	     // twice.
	     HashMap<String,Object>  device= new HashMap<String,Object>();
	     device.put("gid", gid);
	     device.put("ip", ip);
	     mLanDeviceList.add(device);
	}

	@Override
	public void onSearched2(String ticket, String gid) {

	}

	class LanSearchListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context = null;
		private ArrayList<HashMap<String, Object>> items = null;

		public LanSearchListViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> items) {
			this.context = context;
			this.items = items;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag. Only new rows are inflated
			// and have their views looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_lan_search_device, null);
				holder.tvDevName = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.tvDevName.setText((CharSequence) items.get(position)
					.get("gid"));
			holder.ivDeviceIcon.setImageResource(R.drawable.newdevice_list_icon);
			return convertView;
		}

		private class ViewHolder {
			private TextView tvDevName;
			private ImageView ivDeviceIcon;
		}

	}

}
