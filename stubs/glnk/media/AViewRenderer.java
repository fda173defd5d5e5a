// Stand-in for the doorbell's native P2P SDK (glnk): renderer that shows frames in an AView
// through its Matrix (callers change the Matrix to fit the frame into the window).
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
	private final AView view;
	private final Matrix matrix = new Matrix();

	public AViewRenderer(Context context, AView view) {
		this.view = view;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	@Override
	void render(Bitmap frame) {
		view.show(frame, matrix);
	}
}
