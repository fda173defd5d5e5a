/*
 * Sorts items newest first: comparing rhs's time to lhs's reverses the ascending order of getTime.
 */
package com.selrivel.philipswelcomeeye.utils;

import com.selrivel.philipswelcomeeye.entity.BaseItem;

import java.util.Comparator;

public class YMComparator implements Comparator<BaseItem> {

	@Override
	public int compare(BaseItem lhs, BaseItem rhs) {
		return rhs.getTime().compareTo(lhs.getTime());
	}

}
