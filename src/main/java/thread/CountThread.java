package thread;

/**
 * Counts seconds from start up to limit, then calls stopConnect once; setFlag(false) stops the
 * count at any time, also from inside the callback.
 */
public class CountThread extends Thread {

	private int count;
	private int limit;
	private ThreadListener listener;
	private volatile boolean flag = true;

	public interface ThreadListener {
		void stopConnect();
	}

	public CountThread(int start, int limit, ThreadListener listener) {
		this.count = start;
		this.limit = limit;
		this.listener = listener;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		while (flag) {
			if (count >= limit) {
				flag = false;
				listener.stopConnect();
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			count++;
		}
	}
}
