package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose first child is a toggle: a tap on it slides the second child in, or out
 * again. setAction picks the state the next handleAnim moves to.
 */
public class TMAnimReLayout extends RelativeLayout {

	private boolean action;
	private boolean show;

	public TMAnimReLayout(Context context) {
		super(context);
	}

	public TMAnimReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			return;
		}
		getChildAt(1).setVisibility(GONE);
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAction(!show);
				handleAnim();
			}
		});
	}

	public boolean isShow() {
		return show;
	}

	/** true: the next handleAnim shows the second child; false: hides it. */
	public void setAction(boolean action) {
		this.action = action;
	}

	public void handleAnim() {
		if (action == show || getChildCount() < 2) {
			return;
		}
		show = action;
		final View target = getChildAt(1);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? 1 : 0,
				Animation.RELATIVE_TO_SELF, show ? 0 : 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0));
		set.addAnimation(new AlphaAnimation(show ? 0 : 1, show ? 1 : 0));
		set.setDuration(300);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(show ? VISIBLE : GONE);
			}
		});
		target.setVisibility(VISIBLE);
		target.startAnimation(set);
	}
}
