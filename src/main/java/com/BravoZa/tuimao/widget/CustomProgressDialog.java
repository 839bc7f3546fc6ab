/*
 * The layout must hold the loading_iv and loading_tv views, and touching outside the dialog does
 * not close it.
 */
package com.BravoZa.tuimao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

/**
 * Loading dialog: a message beside an image that plays the given animation while shown.
 */
public class CustomProgressDialog extends Dialog {

	private final ImageView image;
	private final TextView message;
	private final Animation animation;

	public CustomProgressDialog(Context context, String content, int animId) {
		super(context, R.style.progress_dialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		image = (ImageView) findViewById(R.id.loading_iv);
		image.setImageResource(R.drawable.loading_1);
		message = (TextView) findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(context, animId);
		setContent(content);
	}

	public void setContent(String content) {
		message.setText(content);
	}

	@Override
	public void show() {
		super.show();
		// Started after super.show so the image is on screen when the animation begins.
		image.startAnimation(animation);
	}

	@Override
	public void dismiss() {
		// Cancelling with the back key also ends here, since Dialog.cancel calls dismiss, so the
		// animation is always stopped.
		image.clearAnimation();
		super.dismiss();
	}
}
