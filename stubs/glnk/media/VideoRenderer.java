// Stand-in for the doorbell's native P2P SDK (glnk): where a player draws its frames; reports the
// frame size once the first frame is decoded.
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}

	private OnVideoSizeChangedListener sizeListener;

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	void sizeChanged(int width, int height) {
		if (sizeListener != null) {
			sizeListener.onVideoSizeChanged(this, width, height);
		}
	}

	abstract void render(Bitmap frame);
}
