package com.BravoZa.tuimao.widget.oversroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear mark at its right end while it has focus and text; tapping the mark
 * empties it.
 */
public class AutoClearEditText extends EditText {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;

	public AutoClearEditText(Context context) {
		this(context, null);
	}

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		size = (int) (20 * getResources().getDisplayMetrics().density);
		// room for the mark at the right
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + size, getPaddingBottom());
	}

	private boolean showsClear() {
		return isFocused() && length() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showsClear()) return;
		// a grey disc with a white cross, drawn at the right end of the visible area
		float r = size / 2f, cx = getScrollX() + getWidth() - getPaddingRight() + r, cy = getScrollY() + getHeight() / 2f;
		paint.setColor(0xffbbbbbb);
		canvas.drawCircle(cx, cy, r * 0.8f, paint);
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(r * 0.18f);
		float a = r * 0.35f;
		canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
		canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showsClear() && event.getX() >= getWidth() - getPaddingRight()) {
			if (event.getAction() == MotionEvent.ACTION_UP) setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
