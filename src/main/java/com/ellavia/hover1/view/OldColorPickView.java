/*
 * Paints from shaders built in onSizeChanged plus a thumb position held in fields. onTouchEvent
 * moves the thumb and, when the finger lifts, turns the touch's angle and distance from the centre
 * into an HSV colour for the one registered listener.
 */
package com.ellavia.hover1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色盘: a hue wheel drawn in code (hue by angle, clockwise from 3 o'clock; white at the centre,
 * full saturation at the rim) with its own thumb. When a touch ends it reports the opaque colour
 * under the thumb; a drag outside the wheel keeps the thumb on the rim.
 */
public class OldColorPickView extends View {

	public interface OnColorChangedListener {
		void onColorChange(int color);
	}

	/**
	 * Red at both ends closes the sweep without a seam at 0°/360°.
	 */
	private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private float thumbX = -1, thumbY = -1;
	private OnColorChangedListener listener;

	public OldColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp; at density 2 that is a 20-pixel thumb with a ring about 6.7 pixels wide.
		thumbRadius = 10 * getResources().getDisplayMetrics().density;
		thumbPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setStrokeWidth(thumbRadius / 3);
		thumbPaint.setColor(Color.DKGRAY);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The wheel stops one thumb radius short of the shorter half-side so a thumb on the rim stays
	 * inside the view: 200×300 at density 2 gives 100 − 20 = 80.
	 */
	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f - thumbRadius;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		wheelPaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
		// Opaque white at the centre fading to transparent at the rim; the max with 1 keeps the
		// gradient radius positive in a view too small for a wheel.
		whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(radius(), 1), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
		// Any size change puts the thumb back at the centre.
		thumbX = w / 2f;
		thumbY = h / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), wheelPaint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), whitePaint);
		canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		float distance = (float) Math.hypot(dx, dy), r = radius();
		// A press outside the wheel is refused, so the rest of that gesture does not come here.
		if (event.getAction() == MotionEvent.ACTION_DOWN && distance > r) {
			return false;
		}
		// Saturation is the fraction of the radius, capped at 1; past the rim the thumb is pulled
		// onto the rim along the same line.
		float s = Math.min(distance / r, 1f);
		thumbX = getWidth() / 2f + (distance > r ? dx * r / distance : dx);
		thumbY = getHeight() / 2f + (distance > r ? dy * r / distance : dy);
		invalidate();
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// With y pointing down, atan2 gives degrees clockwise from 3 o'clock, matching the
			// sweep: a release far left of centre gives 180° and s = 1, opaque cyan 0xFF00FFFF,
			// and a release at the centre gives s = 0, white.
			float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
			listener.onColorChange(Color.HSVToColor(0xFF, new float[]{hue, s, 1f}));
		}
		return true;
	}
}
