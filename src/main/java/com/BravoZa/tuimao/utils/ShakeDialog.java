/*
 * Dialog using the caller's theme and the shake_dialog layout; its text view always shows the
 * fixed signing-in message.
 */
package com.BravoZa.tuimao.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

/**
 * Small dialog telling the user the shake is signing them in.
 */
public class ShakeDialog extends Dialog {

	public ShakeDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.shake_dialog);
		((TextView) findViewById(R.id.text)).setText("签到中...");
	}
}
