/*
 * Binds a list of string maps to rows of the user_dynamic_item layout. Each row shows the "time",
 * "name", "title" and "content" values and a round icon that KJBitmap loads from "picurl". Rows
 * are recycled: the child views are looked up once and kept in a ViewHolder set as the row's tag.
 * refresh replaces the backing list and triggers a redraw through notifyDataSetChanged.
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

public class UserDymanicAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	private KJBitmap kjBitmap;

	public UserDymanicAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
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
	 * A recycled convertView already carries its ViewHolder tag, so only fresh inflations pay for
	 * the findViewById lookups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_dynamic_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_user_dynamic);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_user_dynamic);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_user_dynamic);
			holder.icon = (RoundImageView) convertView
					.findViewById(R.id.icon_user_dynamic);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_user_dynamic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> postdata = new HashMap<String, String>();
		// The map for this position is read directly; the HashMap created on the line above is
		// discarded.
		postdata = data.get(position);

		holder.time.setText(postdata.get("time"));
		holder.name.setText(postdata.get("name"));
		holder.title.setText(postdata.get("title"));
		holder.content.setText(postdata.get("content"));

		String urlpath = postdata.get("picurl");
		// R.drawable.icon_nopic is passed along with the URL on every bind, including when
		// "picurl" is absent and urlpath is null.
		kjBitmap.display(holder.icon, urlpath, 0, 0,R.drawable.icon_nopic);

		return convertView;
	}

	private static class ViewHolder {
		public TextView content;
		public TextView time;
		public TextView name;
		public TextView title;
		public RoundImageView icon;

	}
	
	/**
	 * 刷新
	 */
	public void refresh(ArrayList<HashMap<String, String>> datas) {
		// Null becomes an empty list, so the adapter then reports zero rows rather than failing in
		// getCount.
		if (datas == null) {
			datas = new ArrayList<HashMap<String,String>>();
		}
		data = datas;
		notifyDataSetChanged();
	}

}
