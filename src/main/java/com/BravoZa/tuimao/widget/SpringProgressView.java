/*
 * Draws a grey pill over the whole view, then an orange pill of the same height from the left,
 * whose length follows the ratio.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal rounded progress bar filled to currentCount / maxCount.
 */
public class SpringProgressView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float maxCount = 100;
	private float currentCount;

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(0xffe6e6e6);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The ratio is clamped to 0..1, and a maxCount of zero or below draws the bar full.
		float ratio = maxCount > 0 ? Math.max(0, Math.min(1, currentCount / maxCount)) : 1;
		if (ratio > 0) {
			// The fill is never shorter than the height, so it keeps a full round cap: width 300,
			// height 20 and ratio 0.03 give 9, which is raised to 20.
			rect.right = Math.max(getHeight(), getWidth() * ratio);
			paint.setColor(0xffff681d);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
