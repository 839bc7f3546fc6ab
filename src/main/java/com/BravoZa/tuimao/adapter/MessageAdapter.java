/*
 * Lists notices or messages from string maps, showing the title, the time and a "new" marker
 * driven by the "type" key, and opens a detail screen on tap. The constructor's val picks the
 * detail screen for every row: 1 opens NoticeInfoActivity and any other value opens
 * MessageinfoActivity. The row's "mission_id" is passed as the extra "touid". refresh swaps in a
 * new list and redraws.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.MessageinfoActivity;
import com.BravoZa.tuimao.activity.NoticeInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;

public class MessageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;// ListView的数据
	private static LayoutInflater inflater = null;
	private Context context;
	/**
	 * Fixed at construction; it decides the detail activity for all rows.
	 */
	private int type = 1;

	public MessageAdapter(Activity a, ArrayList<HashMap<String, String>> d,int val) {
		activity = a;
		context = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		type = val;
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
			convertView = inflater.inflate(R.layout.notice_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_notice);
			holder.time = (TextView) convertView.findViewById(R.id.time_notice);
			holder.news = (TextView) convertView.findViewById(R.id.new_notice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);
		holder.title.setText(postdata.get("title"));
		holder.time.setText(postdata.get("time"));
		// Type "1" shows the marker and "-2" hides it. Any other value leaves the visibility the
		// recycled view already had, and a missing "type" key throws NullPointerException.
		if(postdata.get("type").equals("1"))
		{
			holder.news.setVisibility(View.VISIBLE);
		}
		else if(postdata.get("type").equals("-2"))
		{
			holder.news.setVisibility(View.GONE);
		}
		// The listener captures position and reads data when it is clicked, so after refresh it
		// uses the new list's entry at that index.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = null;
				if(type == 1)
				{
					it = new Intent(activity, NoticeInfoActivity.class);	
				}
				else
				{
					it = new Intent(activity, MessageinfoActivity.class);	
				}
				Bundle bundle = new Bundle();
				long touid = 0;
				try {
					// A missing or non-numeric "mission_id" is logged and 0 is sent as touid.
					touid = Long.parseLong(data.get(position).get("mission_id"));
				} catch (Exception e) {
					KJLoger.exception(e);
				}
				bundle.putLong("touid", touid);
				it.putExtras(bundle);
				if (context != null) {
					context.startActivity(it);
				}
			}
		});
		return convertView;
	}

	public void refresh(ArrayList<HashMap<String, String>> datas) {
		// A null list is replaced by an empty one so that getCount returns 0 instead of throwing.
		if (datas == null) {
			datas = new ArrayList<HashMap<String, String>>();
		}
		data = datas;
		notifyDataSetChanged();
	}

	static private class ViewHolder {
		TextView  news;
		TextView title;
		TextView time;
	}
}
