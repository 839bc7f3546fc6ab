/*
 * Shows a login prompt over the given activity. Choosing login starts LoginActivity, whose result
 * arrives in that activity's onActivityResult with request code 1000, and either button closes the
 * dialog.
 */
package com.BravoZa.tuimao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.LoginActivity;

/**
 * The ask-to-log-in dialog; its login button opens LoginActivity for result 1000.
 */
public class ShowLoginDialog {

	public static void showLoginDialog(final Activity aty) {
		final AlertDialog dialog = new AlertDialog.Builder(aty).create();
		dialog.show();
		// The content view is set after show because AlertDialog installs its own layout when
		// first shown, and that would replace a view set earlier.
		dialog.getWindow().setContentView(LayoutInflater.from(aty).inflate(R.layout.login_dialog, null));
		TextView login = (TextView) dialog.getWindow().findViewById(R.id.login);
		TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.quxiao);
		login.setText("登录");
		cancel.setText("取消");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aty.startActivityForResult(new Intent(aty, LoginActivity.class), 1000);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
