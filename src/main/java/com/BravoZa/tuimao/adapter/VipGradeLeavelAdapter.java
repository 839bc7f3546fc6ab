/*
 * Shows the VIP levels, one row per map, and highlights the row whose "name" equals the level
 * string given to the constructor. Each row shows "LV" plus its position, the name, and the
 * "condition" value after an upgrade-condition label. The "do" value follows a privilege label and
 * is formatted through TMUtile.setText. Both colour branches always set the background and text
 * colours, so a recycled highlighted row is reset to grey.
 */
package com.BravoZa.tuimao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.utils.TMUtile;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class VipGradeLeavelAdapter extends BaseAdapter  {
	private LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> list;
	ViewHolder holder;
	String leavel;
	Activity activity;

	/**
	 * 
	 * @param level_list
	 *            列表集合
	 * @param leavel
	 *            级别
	 */
	public VipGradeLeavelAdapter(Activity activity,
			ArrayList<HashMap<String, String>> level_list,String leavel) {
		this.activity = activity;
		list = level_list;
		this.leavel = leavel;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, but on reuse the one stored in the view's tag
		// replaces it. Only freshly inflated rows keep the new holder.
		holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_vipgrade_listview_item, null);
			holder.leavel = (TextView) convertView.findViewById(R.id.leavel);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.condition = (TextView) convertView
					.findViewById(R.id.condition);
			holder.dos = (TextView) convertView.findViewById(R.id.dos);
			holder.leavel_bg = (LinearLayout) convertView.findViewById(R.id.leavel_bg);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		String name=map.get("name");
		// The label comes from the position, not the data, so the first row reads "LV0".
		holder.leavel.setText("LV"+ (position));
		holder.name.setText(name);
		holder.condition.setText("升级条件:"+map.get("condition"));
		String dos="特权:"+map.get("do");

		// indexOf searches the full string, including the three-character prefix. Example: a "do"
		// value of "*5" gives indexOf 3, so 4 is passed on. Without a "*", indexOf is -1 and 0 is
		// passed.
		int indexOf = dos.indexOf("*");
		TMUtile.setText(holder.dos, dos, indexOf+1, 3);
		// leavel must be non-null, since equals is called on it. A null "name" just gets the grey
		// style.
		if (leavel.equals(name)) {
			holder.leavel_bg.setBackgroundResource(R.drawable.draw_leavel_orange);
			holder.leavel.setTextColor(activity.getResources().getColor(R.color.white));
			holder.name.setTextColor(activity.getResources().getColor(R.color.white));
		}else
		{
			holder.leavel_bg.setBackgroundResource(R.drawable.draw_leavel_gray);
			holder.leavel.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.name.setTextColor(activity.getResources().getColor(R.color.gray));
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView leavel;
		TextView name;
		TextView condition;
		TextView dos;
		LinearLayout leavel_bg;

	}
}
