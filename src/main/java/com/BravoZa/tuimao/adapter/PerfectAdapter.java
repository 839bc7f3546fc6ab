/*
 * Shows each map's "name" in a grid cell built from the layout id the caller passes, and that
 * layout must contain views with the ids layout and text. Rows are recycled through a ViewHolder
 * kept in the view's tag. The holder's layout field is public so the screen can restyle a chosen
 * cell; the adapter itself never touches it.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完善资料的选项格子，每项显示"name"，选中效果由页面设置 holder.layout 的背景
 */
public class PerfectAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private int layoutId;

	public PerfectAdapter(Context context, ArrayList<HashMap<String, String>> list, int layoutId) {
		this.list = list;
		this.layoutId = layoutId;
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
		// Ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(list.get(position).get("name"));
		return convertView;
	}

	public static class ViewHolder {
		public LinearLayout layout;
		public TextView text;
	}
}
