/*
 * Eagerly built singleton over external storage: the path is the absolute external storage
 * directory when the state is mounted and null otherwise, so callers must handle null.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.os.Environment;

public class SdCard {

	private static SdCard instance = new SdCard();
	
	private SdCard(){
	}
	
	public static SdCard getInstance(){
		return instance;
	}
	
	public String getSdCardPath(){
		return isAvailable() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}
	
	public boolean isAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
