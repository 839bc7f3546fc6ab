package com.BravoZa.tuimao.widget.tmpull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the pull, release, refreshing and last-updated labels, the loading drawable and the
 * text typeface.
 */
public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);
}
