/*
 * Gives a list one image row per drawable id in icons and reuses recycled rows; getItem returns
 * the id. The row at selectedPosition, fixed when the adapter is made, is drawn activated so the
 * layout can mark the current mode.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;

/**
 * The stream mode choices of the preview popup, one icon each; the current mode is marked.
 */
public class VideoPlayingModeAdapter extends BaseAdapter {

	private Context context;
	private int[] icons;
	private int selectedPosition;

	public VideoPlayingModeAdapter(Context context, int[] icons, int selectedPosition) {
		this.context = context;
		this.icons = icons;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Integer getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mode_list, parent, false);
		}
		ImageView ivMode = (ImageView) convertView.findViewById(R.id.iv_mode_item);
		ivMode.setImageResource(icons[position]);
		// Set on every call so a recycled row loses an earlier mark; there is no setter, so a new
		// selection needs a new adapter.
		ivMode.setActivated(position == selectedPosition);
		return convertView;
	}
}
