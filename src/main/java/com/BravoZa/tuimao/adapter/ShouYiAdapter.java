/*
 * Lists income entries from string maps, each with an icon loaded by KJBitmap from "picurl", a
 * name, and an amount prefixed with ￥. Rows are reused through a static ViewHolder tag. refresh
 * replaces the list, turning null into an empty list, and redraws.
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

public class ShouYiAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;// ListView的数据
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	
	private KJBitmap kjBitmap;

	public ShouYiAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shouyi_item, null);
			holder.icon = (RoundImageView) convertView.findViewById(R.id.icon_tixian_dynamic);
			holder.shouyi_name = (TextView) convertView.findViewById(R.id.shouyi_name);
			holder.shouyi_money = (TextView) convertView.findViewById(R.id.shouyi_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);
		holder.shouyi_name.setText(postdata.get("name"));
		// For example, money "12.5" shows "￥12.5". A missing key shows "￥null", because string
		// concatenation turns null into "null".
		holder.shouyi_money.setText("￥" + postdata.get("money"));
		
		String url = postdata.get("picurl");
		// KJBitmap loads the icon from "picurl", and R.drawable.icon_nopic is passed along with
		// the URL.
		kjBitmap.display(holder.icon, url, 0, 0,R.drawable.icon_nopic);

		return convertView;
	}

	private static class ViewHolder {
		TextView shouyi_money;
		TextView shouyi_name;
		RoundImageView icon;
	}

	public void refresh(ArrayList<HashMap<String, String>> datas) {
		// Null becomes an empty list so that getCount returns 0 instead of throwing.
		if (datas == null) {
			datas = new ArrayList<HashMap<String, String>>();
		}
		data = datas;
		notifyDataSetChanged();
	}
}
