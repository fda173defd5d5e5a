/*
 * Callback reporting a selected position along with the value chosen there.
 */
package com.selrivel.philipswelcomeeye.utils;

public interface OnItemSelectorListener {
	public void onItemSelected(int position, Object value);
}
