/*
 * Both constructors force horizontal orientation; the second does so after the superclass reads
 * the attributes, so an orientation set in XML is overridden.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of authentication steps: its children, one a step, stand side by side.
 */
public class AuthProgressView extends LinearLayout {

	public AuthProgressView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public AuthProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
