package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrivel.philipswelcomeeye.listener.LoadListener;

/**
 * Turns the codes sent through HandlerUtils.sendMsg into LoadListener calls on the main thread:
 * 0 start, 1 success with msg.obj, -1 failure.
 */
public class LoadHandler extends Handler {

	private LoadListener listener;

	public LoadHandler(LoadListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			listener.onStart();
			break;
		case 1:
			listener.onSuccess(msg.obj);
			break;
		case -1:
			listener.onFail();
			break;
		default:
			break;
		}
	}
}
