// Stand-in for the doorbell's native P2P SDK (glnk): LAN search. start() reports every device of
// the setting file marked lan=true with its ip (onSearched), then onSearchFinish, on the main
// looper; release() drops what is still pending.
package glnk.client;

public class LanSearcher {
	private static final long STEP_MS = 200;

	private final OnLanSearchListener listener;
	private int generation = 0;

	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		this.listener = listener;
	}

	public int start() {
		final int gen = ++generation;
		long delay = 0;
		for (final SimDevice d : SimDevice.all()) {
			if (!d.lan) {
				continue;
			}
			delay += STEP_MS;
			SimDevice.post(new Runnable() {
				@Override
				public void run() {
					if (gen == generation) {
						listener.onSearched(d.gid, d.ip);
					}
				}
			}, delay);
		}
		SimDevice.post(new Runnable() {
			@Override
			public void run() {
				if (gen == generation) {
					listener.onSearchFinish();
				}
			}
		}, delay + STEP_MS);
		return 0;
	}

	public void release() {
		generation++;
	}
}
