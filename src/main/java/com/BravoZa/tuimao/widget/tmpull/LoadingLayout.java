package com.BravoZa.tuimao.widget.tmpull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header shown above the refreshable view while it is pulled down: an optional icon, the
 * label of the current state and the last-updated text. Built in code.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView icon;
	private final TextView label, time;
	private CharSequence pullLabel = "下拉刷新", releaseLabel = "松开立即刷新", refreshingLabel = "正在刷新...";

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		icon = new ImageView(context);
		addView(icon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		int h = (int) (60 * getResources().getDisplayMetrics().density);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, h));
		label = new TextView(context);
		label.setTextColor(Color.DKGRAY);
		time = new TextView(context);
		time.setTextColor(Color.GRAY);
		time.setTextSize(12);
		time.setVisibility(GONE);
		texts.addView(label);
		texts.addView(time);
		setState(PullToRefreshBase.STATE_RESET);
	}

	/** Shows the label of a {@link PullToRefreshBase} state. */
	void setState(int state) {
		label.setText(state == PullToRefreshBase.STATE_REFRESHING ? refreshingLabel
				: state == PullToRefreshBase.STATE_RELEASE ? releaseLabel : pullLabel);
	}

	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setLoadingDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setLastUpdatedLabel(CharSequence text) {
		time.setText(text);
		time.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	public void setTextTypeface(Typeface tf) {
		label.setTypeface(tf);
		time.setTypeface(tf);
	}
}
