package com.BravoZa.tuimao.widget.oversroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that lets its content be dragged past either end by up to a fifth of its height and
 * springs back when released.
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context) {
		this(context, null);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// a drag goes past the ends by at most a fifth of the height
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, isTouchEvent ? getHeight() / 5 : maxOverScrollY, isTouchEvent);
	}
}
