/*
 * Draws a waveform as joined line segments from the byte array last given to updateVisualizer.
 * Each update stores the array and asks for a redraw. onDraw spreads sample i evenly across the
 * full width and maps its unsigned value onto the height.
 */
package app.ear.mate.hearthemate.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ear.mate.hearthemate.R;

public class VisualizerViewMic extends View {
	private byte[] mBytes;
	private float[] mPoints;
	private final Paint mForePaint = new Paint();

	public VisualizerViewMic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mForePaint.setStrokeWidth(3f);
		mForePaint.setColor(getResources().getColor(R.color.colorPrimary));
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null || mBytes.length < 2) {
			return;
		}
		// The points array is reused across frames and only grows. Each of the n - 1 segments
		// needs 4 floats, so 4n is always enough.
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}
		// Waveform samples are unsigned 8-bit: 0 at the bottom, 128 (silence) in the middle
		for (int i = 0; i < mBytes.length - 1; i++) {
			mPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
			// Example: a value of 64 lands at (255 - 64) / 255 = 191/255 of the height, below the
			// middle. A value of 255 lands at the very top.
			mPoints[i * 4 + 1] = getHeight() * (255 - (mBytes[i] & 0xff)) / 255f;
			mPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
			mPoints[i * 4 + 3] = getHeight() * (255 - (mBytes[i + 1] & 0xff)) / 255f;
		}
		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
	}
}
