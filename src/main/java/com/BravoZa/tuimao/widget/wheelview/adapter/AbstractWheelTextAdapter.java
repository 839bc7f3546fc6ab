/*
 * Supplies a wheel with an item count and a text for each index. Subclasses implement both, and
 * getText just forwards to getItemText.
 */
package com.BravoZa.tuimao.widget.wheelview.adapter;

import android.content.Context;

/**
 * The items of a {@link com.BravoZa.tuimao.widget.wheelview.WheelView}: their count and the text
 * the wheel draws for each.
 */
public abstract class AbstractWheelTextAdapter {

	/**
	 * Kept for subclasses; this class never reads it.
	 */
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The text the wheel shows for the item at index. */
	public CharSequence getText(int index) {
		return getItemText(index);
	}
}
