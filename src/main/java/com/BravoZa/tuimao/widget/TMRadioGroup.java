package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioGroup;

/**
 * RadioGroup whose answers can be locked: while not touchable, touches do not reach them.
 */
public class TMRadioGroup extends RadioGroup {

	private boolean touchable = true;

	public TMRadioGroup(Context context) {
		super(context);
	}

	public TMRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !touchable || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !touchable || super.onTouchEvent(event);
	}
}
