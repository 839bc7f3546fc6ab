/*
 * Only ACTION_DOWN is reported through the listener. The event then continues through normal
 * dispatch, so the listener cannot consume it.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports every touch that starts anywhere inside it, before its children
 * get it.
 */
public class MissionRelaoutInfo extends RelativeLayout {

	private OnTmTouchListener listener;

	public MissionRelaoutInfo(Context context) {
		super(context);
	}

	public MissionRelaoutInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnTmTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction is compared whole, so a second finger's ACTION_POINTER_DOWN is not reported.
		if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			listener.hand(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnTmTouchListener {
		void hand(View view, MotionEvent event);
	}
}
