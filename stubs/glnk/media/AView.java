// Stand-in for the doorbell's native P2P SDK (glnk): the video surface; draws the last frame it
// was given through the renderer's Matrix.
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class AView extends View {
	private Bitmap frame;
	private Matrix matrix;

	public AView(Context context) {
		super(context);
	}

	void show(Bitmap frame, Matrix matrix) {
		this.frame = frame;
		this.matrix = matrix;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			canvas.drawBitmap(frame, matrix, null);
		}
	}
}
