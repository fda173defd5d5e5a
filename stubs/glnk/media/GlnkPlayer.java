// Stand-in for the doorbell's native P2P SDK (glnk): the player. start() opens its data source on
// its display (player type 1 = remote recording, else live); frames, position and pause live in
// the data source.
package glnk.media;

import android.graphics.Bitmap;

public class GlnkPlayer {
	private GlnkDataSource source;
	private VideoRenderer display;
	private int playerType = 0;
	private boolean speakerMute = false;
	private boolean microphoneMute = false;

	public GlnkPlayer() {
	}

	public void prepare() {
	}

	public void setDataSource(GlnkDataSource source) {
		this.source = source;
	}

	public GlnkDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer display) {
		this.display = display;
	}

	public void setPlayerType(int type) {
		playerType = type;
	}

	public void start() {
		if (source != null) {
			source.open(display, playerType == 1);
		}
	}

	public void stop() {
		if (source != null) {
			source.close();
		}
	}

	public void release() {
		stop();
		source = null;
	}

	public void pause() {
		if (source != null) {
			source.setPaused(true);
		}
	}

	public void resume() {
		if (source != null) {
			source.setPaused(false);
		}
	}

	/** The last frame, or null before the first one. */
	public Bitmap getFrame() {
		return source == null ? null : source.frame();
	}

	public boolean isPlaying() {
		return source != null && source.playing();
	}

	/** Milliseconds from the start of the remote file. */
	public int getCurrentPosition() {
		return source == null ? 0 : source.position();
	}

	/** Milliseconds. */
	public int getDuration() {
		return source == null ? 0 : source.duration();
	}

	/** percent of the remote file. */
	public void seekTo(int percent) {
		if (source != null) {
			source.seek(percent);
		}
	}

	public void setSpeakerMute(boolean mute) {
		speakerMute = mute;
	}

	public void setMicrophoneMute(boolean mute) {
		microphoneMute = mute;
	}
}
