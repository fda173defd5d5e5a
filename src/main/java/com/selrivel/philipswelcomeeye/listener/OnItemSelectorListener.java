/*
 * Callback for a list item chosen by position, with that item passed along.
 */
package com.selrivel.philipswelcomeeye.listener;

/**
 * 
 * 列表中的元素被选择时的回调
 */
public interface OnItemSelectorListener {
	public void onItemSelected(int position, Object selectedItem);
}
