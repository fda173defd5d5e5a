package com.selrivel.philipswelcomeeye.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class HandlerUtils {

	public static void sendMsg(Handler handler, int what) {
		sendMsg(handler, what, null);
	}

	/**
	 * The object travels both as msg.obj and in the data bundle under "result", where
	 * ImageScanner reads it.
	 */
	public static void sendMsg(Handler handler, int what, Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		Bundle data = new Bundle();
		data.putSerializable("result", (Serializable) obj);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
