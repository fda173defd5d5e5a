/*
 * Binds call-log rows, each a HashMap read by keys such as _name, _date, _is_refuse and _reserve1,
 * to list items, and tracks a multi-selection in Edit mode. Two position-keyed SparseArrays hold
 * that selection: typeList gives each checkbox its state and mSelectedInfo holds the selected row
 * maps. The checkbox listener and selectAll update both and report the count to the
 * OnItemSelectorListener. removeAlarmInfo deletes selected rows from tb_call_log and from items,
 * matching by _date, and playRecord asks Request for a row's recording and opens
 * PlayVideoRemoteActivity with it.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.PlayVideoRemoteActivity;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.entity.Mode;
import com.selrivel.philipswelcomeeye.entity.PlayBackRecordInfo;
import com.selrivel.philipswelcomeeye.entity.SingleRemoteRecordFileInfo;
import com.selrivel.philipswelcomeeye.listener.OnItemSelectorListener;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**Call Log Adapter */
public class CallLogAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Told the selection count and mSelectedInfo after each checkbox change and after selectAll;
	 * null means nobody is told.
	 */
	private OnItemSelectorListener listener;

	/**Save all the call logs */
	public ArrayList<HashMap<String, Object>> items = null;
	private LayoutInflater mInflater;
	/**Store Display Type */
	private SparseArray<Type> typeList = new SparseArray<CallLogAdapter.Type>();
	/**
	 * Keys are list positions, so entries only stay valid while items keeps its order.
	 */
	private SparseArray<HashMap<String, Object>> mSelectedInfo = new SparseArray<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> mCallList = new ArrayList<HashMap<String,Object>>();

	/**Display mode */
	private Mode mode;

	/**
	 * Leaves mode null, so getView hides the checkboxes until setMode(Mode.Edit) is called.
	 */
	public CallLogAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
		this.items = items;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public CallLogAdapter(ArrayList<HashMap<String, Object>> items, Context context,Mode mode) {
		this.items = items;
		this.context = context;
		this.mode = mode;
		mInflater = LayoutInflater.from(context);
	}
	
	public void clear(){
		typeList.clear();
	}
	
	/**
	 * Redraws at once so checkboxes appear or disappear without a data change.
	 */
	public void setMode(Mode mode){
		this.mode = mode;
		notifyDataSetChanged();
	}
	
	/**
	 * Handling click event
	 * 
	 * @param position
	 */
	public void handleClick(int position) {
		// A position never stored counts as UnCheck, so the first click marks it Checked; only
		// typeList changes, mSelectedInfo is left as is.
		boolean checked = typeList.get(position, Type.UnCheck) == Type.Checked;
		//Toggle the type at the position
		typeList.put(position, checked ? Type.UnCheck : Type.Checked);
		notifyDataSetChanged();
	}
	
	/**
	 * Set up ListView listening interface
	 * 
	 * @param listener
	 */
	public void setOnItemSelectorListener(
			OnItemSelectorListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder item;
        if (convertView == null) {
			item = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_call_log_list, null);
			item.tvName = (TextView) convertView.findViewById(R.id.tv_dev_name_call_log_list);
			item.tvTime = (TextView) convertView.findViewById(R.id.tv_call_time_call_log_list);
			item.ivType = (ImageView) convertView.findViewById(R.id.iv_call_log_list);
			item.ivRight = (ImageView) convertView.findViewById(R.id.iv_all_activity_right);
			item.cb = (CheckBox) convertView.findViewById(R.id.cb_diainfo);
			convertView.setTag(item);
		}else{
			item = (ViewHolder) convertView.getTag();
		}
        final HashMap<String, Object> map = items.get(position);
		
		// Checkbox state is restored only in Edit mode; other modes show the arrow image instead.
		if (mode == Mode.Edit) {
			item.cb.setVisibility(View.VISIBLE);
			item.ivRight.setVisibility(ImageView.GONE);
			// The listener is replaced before setChecked below, so a recycled row's old listener,
			// bound to another position, is not triggered by restoring this row's state.
			item.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Adding only when absent keeps one entry per position, so repeated checked
					// events do not change the count reported to the listener.
					HashMap<String, Object> selected = mSelectedInfo.get(position, null);
					if (isChecked) {
						//如果没被选中，就把当前信息添加到列表
						typeList.put(position, Type.Checked);
						if (selected == null) {
							mSelectedInfo.put(position, map);
						}
					}else {
						if (selected != null) {
							mSelectedInfo.delete(position);
						}
						typeList.put(position, Type.UnCheck);
					}
					if (listener != null) {
						listener.onItemSelected(mSelectedInfo.size(),mSelectedInfo);
					}
				}
			});
			//默认显示没有勾选
			Type type = typeList.get(position, Type.UnCheck);
			if (type == Type.Checked) {
				item.cb.setChecked(true);
			}else if (type == Type.UnCheck) {
				item.cb.setChecked(false);
			}
		}else {
			item.cb.setVisibility(View.INVISIBLE);
			item.ivRight.setVisibility(ImageView.VISIBLE);
		}
        item.tvName.setText((String) map.get("_name"));
		// A null _date leaves the time text null rather than calling formatString.
		String date = (String) map.get("_date");
		String time = null;
		if(date!=null){
			time = formatString(date) ;
		}
		item.tvTime.setText(time);
		int refuse = (Integer) items.get(position).get("_is_refuse");
		String reserve = (String) items.get(position).get("_reserve1");
		// _reserve1 equal to "2" marks a motion event and wins over _is_refuse; otherwise 0 shows
		// the answered icon and 1 the refused icon, and other values set no image.
		if(reserve != null) {
			if (reserve.equals("2")) {
				item.ivType.setImageResource(R.drawable.ico_motion);
			} else {
				if (refuse == 0) {
					item.ivType.setImageResource(R.drawable.ico_ring_answer);
				} else if (refuse == 1) {
					item.ivType.setImageResource(R.drawable.ico_calling_refuse);
				}
			}
		} else {
			if (refuse == 0) {
				item.ivType.setImageResource(R.drawable.ico_ring_answer);
			} else if (refuse == 1) {
				item.ivType.setImageResource(R.drawable.ico_calling_refuse);
			}
		}
		item.tvName.setTextColor(context.getResources().getColor(R.color.black_bg));
		return convertView;
	}
	
	/**
	 * 時間格式轉換
	 * @param s 時間原始字串
	 * @return 返回"時間   日期"
	 */
	private String formatString(String s) {
		// Expects at least 14 characters laid out as yyyyMMddHHmmss and returns "HH:mm:ss
		// yyyy-MM-dd"; a shorter string throws from substring.
		String str_year = s.substring(0, 4);
		String str_month = s.substring(4, 6);
		String str_day = s.substring(6, 8);
		String str_hour = s.substring(8, 10);
		String str_minute = s.substring(10, 12);
		String str_second = s.substring(12, 14);
		return str_hour + ":" + str_minute + ":" + str_second + "   "
				+ str_year + "-" + str_month + "-" + str_day;
	}
	
	/**
	 * Select all
	 * 
	 * @param allSelected
	 */
	public void selectAll(boolean allSelected) {
		HashMap<String, Object> info;
		HashMap<String, Object> selected;
		// With allSelected false every row is marked Checked and added to mSelectedInfo; with true
		// every row is marked UnCheck and removed, and the listener gets the resulting count.
		for (int i = 0; i < items.size(); i++) {
			selected = mSelectedInfo.get(i, null);
			info = items.get(i);
			if (!allSelected) {
				typeList.put(i, Type.Checked);
				if (selected == null) {
					mSelectedInfo.put(i, info);
				}
			}else {
				typeList.put(i, Type.UnCheck);
				if (selected != null) {
					mSelectedInfo.delete(i);
				}
			}
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onItemSelected(mSelectedInfo.size(),mSelectedInfo);
		}
	}
	

	/**
	 * For each selected row, finds the first entry in items with the same _date, deletes rows with
	 * that _date from tb_call_log and removes the entry from items; _date serves as the row's key.
	 */
	public void removeAlarmInfo(SparseArray<HashMap<String, Object>> selectedList) {
		int size = selectedList.size();
		//要刪除的元素的时间列表
		for (int i = 0; i < size; i++) {
			String date = (String) selectedList.valueAt(i).get("_date");
			//每一個元素的ui數據
			for (int j = 0; j < items.size(); j++) {
				HashMap<String, Object> callLog = items.get(j);//每个item中的数据hashmap
				// break stops after one match, which also avoids going on with an index that
				// shifted after items.remove.
				if (callLog.get("_date").equals(date)) {
					DBService dbs = new DBService(context);
					dbs.executeSQL("delete from tb_call_log where _date="+"?", new Object[] {date});
					items.remove(callLog);
					break;
				}				
			}
		}
		// Positions in typeList no longer fit the shortened list, so the display states and the
		// caller's selection are both cleared.
		clear();
		selectedList.clear();		
		notifyDataSetChanged();			
		
	}
	
	/**
	 * Normal-mode tap on a row: the row's device is searched for the recording made at the alarm
	 * time, which PlayVideoRemoteActivity then plays; without one, a toast says so.
	 */
	public void playRecord(int position) {
		HashMap<String, Object> map = items.get(position);
		// Device identity, login and the row's _date as the record time go into recordInfo, which
		// is also passed to the player.
		final PlayBackRecordInfo recordInfo = new PlayBackRecordInfo();
		recordInfo.setDevGid((String) map.get("_gid"));
		recordInfo.setDevName((String) map.get("_name"));
		recordInfo.setUserName((String) map.get("_username"));
		recordInfo.setPwd((String) map.get("_passwd"));
		recordInfo.setRecordDate((String) map.get("_date"));
		// On success the result is cast to SingleRemoteRecordFileInfo and passed on as fileInfo;
		// any failure type just shows the no-record toast.
		Request.getInstanse(context).getDevVideoFile(recordInfo, new IResultCallBack() {
			@Override
			public void onSuccessed(Object obj) {
				Intent intent = new Intent(context, PlayVideoRemoteActivity.class);
				intent.putExtra("recordInfo", recordInfo);
				intent.putExtra("fileInfo", (SingleRemoteRecordFileInfo) obj);
				context.startActivity(intent);
			}

			@Override
			public void onFailed(int failType) {
				Toast.makeText(context, R.string.FM_No_Record_File, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static enum Type{
		/**Selected */
		Checked,
		/**Unselected */
		UnCheck
	}
	
	
	static class ViewHolder {
		TextView tvName, tvTime;
		ImageView ivRight,ivType;
		CheckBox cb;
	}

}
