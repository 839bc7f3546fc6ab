/*
 * Maps each wheel index to minValue plus that index, so the wheel runs over an inclusive integer
 * range, each value formatted and then suffixed with the label.
 */
package com.BravoZa.tuimao.widget.wheelview.adapter;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, each formatted with the format (if any) and followed by
 * the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue, maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so minValue 1 and maxValue 12 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Index 0 is minValue. With minValue 1 and format "%02d", index 4 shows "05" followed by
		// the label.
		int value = minValue + index;
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}
}
