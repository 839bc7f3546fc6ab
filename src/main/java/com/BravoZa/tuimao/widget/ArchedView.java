/*
 * Draws a square-fitted gauge ring: a background arc over everything but the gap, then a front
 * arc. The front arc's sweep rises by step degrees each frame until it reaches the target set by
 * setRatio. Each onDraw still short of the target reschedules itself 16 ms later, so the arc grows
 * without a separate timer.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a gap of setAngle degrees at the bottom. The front arc covers setRatio of the ring
 * and grows towards it by setDegreeY degrees a frame.
 */
public class ArchedView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int width = 20;
	private float step = 5;
	private int angle;
	private int bgColor = 0xffe6e6e6;
	private int frontColor = 0xffff681d;
	private float target;
	private float sweep;

	public ArchedView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public ArchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** Stroke width of the arc in pixels. */
	public void setWidth(int width) {
		this.width = width;
		invalidate();
	}

	/** Degrees the front arc grows each frame. */
	public void setDegreeY(float step) {
		this.step = step;
	}

	/** Size of the gap at the bottom, in degrees. */
	public void setAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	public void setProgressBgColor(int color) {
		bgColor = color;
		invalidate();
	}

	public void setProgressFrontColor(int color) {
		frontColor = color;
		invalidate();
	}

	/** Share of the ring to fill, 0 to 1. */
	public void setRatio(float ratio) {
		// Target in degrees of the open ring: angle 90 and ratio 0.5 give 270 * 0.5 = 135. Sweep
		// restarts from zero so the arc grows again.
		target = (360 - angle) * Math.max(0, Math.min(1, ratio));
		sweep = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = width / 2f;
		float size = Math.min(getWidth(), getHeight());
		// Inset by half the stroke so the thick line stays inside the square.
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		// 90 degrees points down, so starting half the gap past it centres the gap at the bottom.
		// For angle 90, the ring runs clockwise from 135 degrees through 270 degrees.
		float start = 90 + angle / 2f;
		paint.setStrokeWidth(width);
		paint.setColor(bgColor);
		canvas.drawArc(oval, start, 360 - angle, false, paint);
		paint.setColor(frontColor);
		canvas.drawArc(oval, start, sweep, false, paint);
		if (sweep < target) {
			sweep = Math.min(target, sweep + step);
			postInvalidateDelayed(16);
		}
	}
}
