/*
 * Lists invited friends from maps holding "adsname" and "money", with a yuan sign shown before the
 * money. The whole list can be swapped through setData, which refreshes the attached list view.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邀请好友列表：好友名称(adsname)和奖励(money)
 */
public class PupoAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public PupoAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The new list replaces the old reference and is not copied, so later changes the caller makes
	 * to it show after the next notify.
	 */
	public void setData(ArrayList<HashMap<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused, but both TextViews are looked up on every call because no holder
			// is stored.
			convertView = inflater.inflate(R.layout.popu_item, null);
		}
		TextView name_item = (TextView) convertView.findViewById(R.id.name_item);
		TextView money_item = (TextView) convertView.findViewById(R.id.money_item);
		HashMap<String, String> map = data.get(position);
		name_item.setText(map.get("adsname"));
		money_item.setText("￥" + map.get("money"));
		return convertView;
	}
}
