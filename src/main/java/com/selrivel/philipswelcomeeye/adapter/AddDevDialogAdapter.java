/*
 * Feeds a dialog list one text row per string in items and recycles row views. The row whose index
 * equals selectedPosition is drawn in its activated state. Because that field is public, a caller
 * can move the mark and then refresh the list.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;

/**
 * Rows of a bottom choice dialog; the row at selectedPosition is marked.
 */
public class AddDevDialogAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	public int selectedPosition;

	public AddDevDialogAdapter(Context context, String[] items, int selectedPosition) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching it, so the row keeps its layout params; a
			// recycled view skips this step.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, parent, false);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_dialog_item);
		tvItem.setText(items[position]);
		// Set on every call, so a recycled row that was marked earlier is cleared again.
		tvItem.setActivated(position == selectedPosition);
		return convertView;
	}
}
