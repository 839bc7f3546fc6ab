package com.BravoZa.tuimao.widget.oversroll;

import android.content.Context;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.CustomProgressDialog;

/**
 * Loading dialog with the given message and the app's spinning image.
 */
public class ProgressDialog extends CustomProgressDialog {

	public ProgressDialog(Context context, String message) {
		super(context, message, R.anim.runing_anim);
	}
}
