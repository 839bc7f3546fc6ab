package com.BravoZa.tuimao.widget.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Flakes (gold circles) falling down the view and starting again at the top, until paused.
 */
public class FlakeView extends View {

	private static final int COUNT = 20;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();
	private final float[] x = new float[COUNT], y = new float[COUNT], size = new float[COUNT],
			speed = new float[COUNT];
	private boolean paused;
	private boolean placed;
	private long last;

	public FlakeView(Context context) {
		super(context);
		paint.setColor(0xffffc125);
	}

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffffc125);
	}

	/** Stops the flakes where they are. */
	public void pause() {
		paused = true;
	}

	private void place(int i, boolean top) {
		size[i] = 4 + random.nextFloat() * 12;
		x[i] = random.nextFloat() * getWidth();
		y[i] = top ? -size[i] : random.nextFloat() * getHeight();
		speed[i] = 100 + random.nextFloat() * 200;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		float seconds = last == 0 ? 0 : (now - last) / 1000f;
		last = now;
		for (int i = 0; i < COUNT; i++) {
			if (!placed) {
				place(i, false);
			} else if (!paused) {
				y[i] += speed[i] * seconds;
				if (y[i] - size[i] > getHeight()) {
					place(i, true);
				}
			}
			canvas.drawCircle(x[i], y[i], size[i], paint);
		}
		placed = getWidth() > 0;
		if (!paused) {
			postInvalidateDelayed(16);
		}
	}
}
