/*
 * Adapts a list of maps to dropdown rows: each row shows the entry's "name" as text, and the item
 * id comes from its "id" value, so a selection listener receives the option's id rather than its
 * row position.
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
 * 任务列表的分类/状态下拉选项，getItemId 返回选项的"id"
 */
public class MissionListTabAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public MissionListTabAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The "id" value must be a boxed Number of some kind (Integer, Long or Double all work). A
		// missing key or a String there throws instead of returning an id.
		return ((Number) list.get(position).get("id")).longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mission_tab_select_item, null);
		}
		TextView type_item = (TextView) convertView.findViewById(R.id.type_item);
		type_item.setText(String.valueOf(list.get(position).get("name")));
		return convertView;
	}
}
