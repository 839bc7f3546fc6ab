/*
 * Feeds a wheel view with income options, returning each map's name entry by index; it keeps a
 * reference to the caller's list rather than a copy.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;

import com.BravoZa.tuimao.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 月收入滚轮的数据，每项显示"name"
 */
public class IncomeSelectAdapter extends AbstractWheelTextAdapter {

	private List<HashMap<String, String>> list;

	public IncomeSelectAdapter(Context context, List<HashMap<String, String>> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return list.get(index).get("name");
	}
}
