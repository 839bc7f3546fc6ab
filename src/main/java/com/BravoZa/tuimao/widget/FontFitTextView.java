/*
 * Treats the text size it had at construction as the largest size, and refits whenever the text or
 * the width changes.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size, never below a third of the size it was
 * given, until the text fits its width.
 */
public class FontFitTextView extends TextView {

	private float maxSize;

	public FontFitTextView(Context context) {
		super(context);
		maxSize = getTextSize();
		setSingleLine();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		setSingleLine();
	}

	private void refit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxSize == 0) {
			return;
		}
		// A copy of the view's paint measures candidate sizes without changing what is drawn.
		Paint paint = new Paint(getPaint());
		String text = getText().toString();
		float size = maxSize;
		paint.setTextSize(size);
		// Shrinks one pixel at a time, so a 30 px start stops at 10 px at the latest, even if the
		// text still does not fit.
		while (size > maxSize / 3 && paint.measureText(text) > available) {
			size--;
			paint.setTextSize(size);
		}
		// This sets only the view's size; maxSize keeps the constructor's value.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refit(w);
		}
	}
}
