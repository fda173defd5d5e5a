/*
 * Renders each device map as a tile with its name, an online or offline icon and a thumbnail read
 * from that device's folder under the app's thumbnail directory. Each tile is sized so that two of
 * them fill the height left on screen below the bars. Tapping a thumbnail calls startActivity,
 * which opens PreviewActivity with the row's _id, _gid and _name as string extras.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;
import com.selrivel.philipswelcomeeye.utils.FileUtils;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListViewAdapter extends BaseAdapter {
	private static final String TAG = "DeviceListViewAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private String mDevThumbnailDir;

	private final int DEVICE_STATUS = 0;
	private int mListHeight;

	public static final String DEVICE_NAME = "device_name";

	private ArrayList<HashMap<String, Object>> mDevList= null;
	
	public DeviceListViewAdapter(Context context, ArrayList<HashMap<String, Object>> mDevList) {
		super();
		mContext = context;
		this.mDevList = mDevList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDevList == null ? 0 : mDevList.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder item;
        if (convertView == null) {
			item = new ViewHolder();
			convertView = mInflater.inflate(R.layout.device_list_item, null);
			item.devName = (TextView) convertView.findViewById(R.id.camera_name_text);
			item.thumbnailImage = (ImageView) convertView.findViewById(R.id.camera_thumbnail_image);
			item.stateImage = (ImageView) convertView.findViewById(R.id.state_image);
			item.camera = (RelativeLayout) convertView.findViewById(R.id.camera);
			item.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
			convertView.setTag(item);
		}else{
			item = (ViewHolder) convertView.getTag();
		}
		// Screen height minus 145 dp and the top bar height; computed on each getView call because
		// it depends only on the screen.
		mListHeight= ScreenUtils.getScreenHeight(mContext)-DensityUtil.dip2px(mContext, 145)-ScreenUtils.getTopBarHeight(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mListHeight / 2);
		item.camera.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams imageParams=item.thumbnailImage.getLayoutParams();
		RelativeLayout.LayoutParams relativeParams=(RelativeLayout.LayoutParams) item.titleLayout.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 700 px tile gives a 600 px image
		// (700*6/7) and a 100 px title bar (700*1/7).
		imageParams.height=layoutParams.height*6/7;
		relativeParams.height=layoutParams.height*1/7;
		item.thumbnailImage.setLayoutParams(imageParams);
		item.titleLayout.setLayoutParams(relativeParams);
		HashMap<String, Object> device = mDevList.get(position);
		item.devName.setText((String)device.get("_name"));
		int onLineStatus = (Integer) device.get("_status");
		// Any positive _status counts as online; zero or negative shows offline.
		if (onLineStatus > 0) {
			item.stateImage.setBackgroundResource(R.drawable.icotip_online);
		} else {
			item.stateImage.setBackgroundResource(R.drawable.icotip_offline);
		}
		
		// Each device's thumbnails live in its own folder, named by its _gid with a trailing slash
		// so a file name can be appended.
		mDevThumbnailDir = ((BellApplication)mContext.getApplicationContext()).getDevThumbnailDir()
				+ device.get("_gid").toString() + "/";
		if (!FileUtils.isEmpty(mDevThumbnailDir)) {
			File file=new File(mDevThumbnailDir);
			// Whichever file File.list returns first is shown, and File.list gives no order, so
			// with several files the chosen one can differ between runs.
			String listFiles[]=file.list();
			File f=new File(mDevThumbnailDir+listFiles[0]);
			String thumbnailName=f.getName();
			Bitmap bitmap=BitmapFactory.decodeFile(mDevThumbnailDir+thumbnailName);
			item.thumbnailImage.setImageBitmap(bitmap);
		} else {
			item.thumbnailImage.setImageResource(R.drawable.ico_no_preview);
		}
		// A new listener is set on every bind so a recycled view opens the device at its current
		// position.
		item.thumbnailImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity(position, PreviewActivity.class);
			}
		});
		
		return convertView;
	}
	
	private void startActivity(int position, Class<?> clazz) {
		HashMap<String, Object> map = mDevList.get(position);

		Intent intent = new Intent(mContext, clazz);
		// Concatenating with "" turns each value into a string, so a missing key becomes the text
		// "null" rather than a null extra.
		intent.putExtra("_id", "" + map.get("_id"));
		intent.putExtra("gid", "" + map.get("_gid"));		
		intent.putExtra(DEVICE_NAME, "" + map.get("_name"));		
		mContext.startActivity(intent);
	}
	
	static class ViewHolder {
		TextView devName;
		ImageView thumbnailImage,stateImage;
		RelativeLayout camera,titleLayout;
		LinearLayout linearLayout;
		
	}
	
}
