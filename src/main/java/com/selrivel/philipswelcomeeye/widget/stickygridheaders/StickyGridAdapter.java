/*
 * Feeds a sticky-header grid, where items with the same section number in a row share one header.
 * Thumbnails come from NativeImageLoader and are matched to their view through the view's tag. A
 * global-layout listener on the grid turns off the fade-in once cells exist; it stays registered
 * until removeLayoutListener. Selection is a list of paths, changed by handleClick, selectAll and
 * clear, each of which redraws and then reports through the listener.
 */
package com.selrivel.philipswelcomeeye.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.selrivel.philipswelcomeeye.entity.Mode;
import com.selrivel.philipswelcomeeye.utils.NativeImageLoader;
import com.selrivel.philipswelcomeeye.utils.OnItemSelectorListener;
import com.selrivel.philipswelcomeeye.utils.Utils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshots and recordings of the files tab, grouped under one header per day. In Edit mode a tap
 * selects or unselects a file, and the listener gets the count and the selected paths.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context context;
	private List<GridItem> list;
	private StickyGridHeadersGridView gridView;
	private Mode mode;
	/**
	 * Paths, not positions, so selection follows files when the list changes order.
	 */
	private List<String> selectedList = new ArrayList<String>();
	private OnItemSelectorListener listener;
	/**
	 * The size asked of the image loader for each thumbnail, 240 by 240.
	 */
	private Point thumbSize = new Point(240, 240);
	/** Set by the caller for a new list: thumbnails fade in until the grid has laid it out. */
	public boolean isFirstEnter = true;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Runs on every layout; once the grid shows any cell, later binds no longer fade in.
			if (gridView.getChildCount() > 0) {
				isFirstEnter = false;
			}
		}
	};

	public StickyGridAdapter(Context context, List<GridItem> list, StickyGridHeadersGridView gridView, Mode mode) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.mode = mode;
		// Registered here, so the owner must call removeLayoutListener when done with the grid.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * No redraw here; the caller must notify the change itself.
	 */
	public void setList(List<GridItem> list) {
		this.list = list;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setOnItemSelectorListener(OnItemSelectorListener listener) {
		this.listener = listener;
	}

	/**
	 * Unselects everything; the list stays.
	 */
	public void clear() {
		selectedList.clear();
		notifyDataSetChanged();
		report();
	}

	public void handleClick(int position) {
		String path = list.get(position).getPath();
		// remove returns true when the path was selected, so one tap toggles: selected paths are
		// removed, others added.
		if (!selectedList.remove(path)) {
			selectedList.add(path);
		}
		notifyDataSetChanged();
		report();
	}

	/**
	 * Selects every file, or none when allSelected says all are selected already.
	 */
	public void selectAll(boolean allSelected) {
		// Cleared first, so a select-all never holds duplicates.
		selectedList.clear();
		if (!allSelected) {
			for (GridItem item : list) {
				selectedList.add(item.getPath());
			}
		}
		notifyDataSetChanged();
		report();
	}

	public void removeLayoutListener() {
		gridView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}

	private void report() {
		if (listener != null) {
			// The listener gets the live list, so later taps change what it holds.
			listener.onItemSelected(selectedList.size(), selectedList);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GridItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_file_grid, parent, false);
		}
		GridItem item = list.get(position);
		final ImageView ivThumb = (ImageView) convertView.findViewById(R.id.iv_file_thumb);
		ImageView ivVideo = (ImageView) convertView.findViewById(R.id.iv_file_video);
		ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_file_select);
		// Type 1 items get the video badge.
		ivVideo.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
		ivSelect.setVisibility(mode == Mode.Edit ? View.VISIBLE : View.GONE);
		ivSelect.setSelected(selectedList.contains(item.getPath()));

		ivThumb.setTag(item.getPath());
		// A recycled cell may still show another file's image, so the placeholder goes up until
		// the load arrives.
		ivThumb.setImageResource(R.drawable.friends_sends_pictures_no);
		// Captured now, so a thumbnail that arrives later still fades only if the cell was bound
		// before the first layout.
		final boolean fadeIn = isFirstEnter;
		Bitmap bitmap = NativeImageLoader.getInstance(context).loadNativeImage(item.getType(), item.getPath(),
				thumbSize, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// The view may show another file by now.
						if (bitmap != null && path.equals(ivThumb.getTag())) {
							Utils.setImageBitmap(ivThumb, bitmap, fadeIn);
						}
					}
				});
		// A bitmap returned at once is set without fading; otherwise the callback sets it later.
		if (bitmap != null) {
			ivThumb.setImageBitmap(bitmap);
		}

		if (mode == Mode.Edit) {
			// The listener keeps this cell's current position, so a recycled cell is re-bound with
			// the new one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(position);
				}
			});
		} else {
			// Taps go back to the grid's item click.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive items with the same section number fall under one header.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_file_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_file_day)).setText(list.get(position).getTime());
		return convertView;
	}
}
