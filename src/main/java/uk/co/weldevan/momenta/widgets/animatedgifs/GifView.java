/*
 * Draws a spinning indicator: each onDraw paints a 270-degree arc, advances the start angle and
 * schedules the next frame.
 */
package uk.co.weldevan.momenta.widgets.animatedgifs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The progress dialog's loading indicator: a rotating arc drawn in code.
 */
public class GifView extends View {

	private static final long FRAME_DELAY = 50;
	private static final int DEGREES_PER_FRAME = 15;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	/**
	 * Start angle of the arc in degrees; it steps by 15 and wraps modulo 360, so it runs from 0 to
	 * 345.
	 */
	private int mAngle;

	public GifView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(12);
		mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bounds are inset by the full stroke width on every side, so the stroked arc stays
		// inside the view.
		float inset = mPaint.getStrokeWidth();
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
		// At 15 degrees every 50 ms, one full turn takes 24 frames, or 1.2 seconds.
		mAngle = (mAngle + DEGREES_PER_FRAME) % 360;
		// Each frame schedules the next one, so the animation runs as long as the view keeps being
		// drawn.
		postInvalidateDelayed(FRAME_DELAY);
	}
}
