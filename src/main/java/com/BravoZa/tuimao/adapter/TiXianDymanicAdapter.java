/*
 * Binds a list of string maps to rows of the tixian_dynamic_item layout, one row per map. The
 * constructor takes the first list, and refresh swaps in a new one and calls notifyDataSetChanged,
 * after which the list asks getCount and getView again. getView fills four text views from the
 * keys "type", "time", "name" and "money". It hands the "picurl" value to KJBitmap for the round
 * icon.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.RoundImageView;

public class TiXianDymanicAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	private String urlpath;
	private KJBitmap kjBitmap;

	public TiXianDymanicAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		kjBitmap = new KJBitmap();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated only when the list offers no recycled view. Otherwise the ViewHolder
	 * stored as the view's tag supplies the child views, so findViewById runs once per row view,
	 * not on every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tixian_dynamic_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_tixian_dynamic);
			holder.money = (TextView) convertView
					.findViewById(R.id.money_tixian_dynamic);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_tixian_dynamic);
			holder.type = (TextView) convertView
					.findViewById(R.id.type_tixian_dynamic);
			holder.icon = (RoundImageView) convertView
					.findViewById(R.id.icon_tixian_dynamic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);
		// A missing key shows as "null:", because string concatenation turns null into "null".
		holder.type.setText(postdata.get("type") + ":");
		holder.time.setText(postdata.get("time"));
		holder.name.setText(postdata.get("name"));
		// Example: a "money" value of "12.50" is shown as "￥12.50".
		holder.money.setText("￥"+postdata.get("money"));

		urlpath = postdata.get("picurl");
		kjBitmap.display(holder.icon, urlpath, 0, 0,R.drawable.icon_nopic);

		return convertView;
	}

	private static class ViewHolder {
		public TextView type;
		public TextView time;
		public TextView name;
		public TextView money;
		public RoundImageView icon;

	}
	
	/**
	 * 刷新
	 */
	public void refresh(ArrayList<HashMap<String, String>> datas) {
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing on
		// null.
		if (datas == null) {
			datas = new ArrayList<HashMap<String,String>>();
		}
		data = datas;
		notifyDataSetChanged();
	}

}
