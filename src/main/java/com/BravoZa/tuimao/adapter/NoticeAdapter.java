/*
 * Lists notices in notice_item rows with a title, a time and a new-marker, and opens
 * NoticeInfoActivity when a row is tapped. The constructor stores the activity as both activity
 * and context. getView reads the record at its position, sets the marker from its type and
 * attaches the click handler.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.base.ImageLoader;
import com.BravoZa.tuimao.NoticeInfoActivity;
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeAdapter extends BaseAdapter {
	String urlpath;
	public ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	private Context context;
	int i = 0;
	public Bitmap output;
	public Bitmap bitm;

	public NoticeAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		context = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void loadData() {

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.notice_item, null);
		TextView title = (TextView) vi.findViewById(R.id.title_notice);
		TextView time = (TextView) vi.findViewById(R.id.time_notice);
		TextView news = (TextView) vi.findViewById(R.id.new_notice);
	    
		HashMap<String, String> mission = new HashMap<String, String>();
		mission = data.get(position);
		title.setText(mission.get("title"));
		time.setText(mission.get("time"));

		// type "1" shows the marker and "-2" hides it. Any other value leaves the marker as a
		// recycled row last had it. A missing type throws NullPointerException.
		if (mission.get("type").equals("1")) {
			news.setVisibility(View.VISIBLE);
		} else if (mission.get("type").equals("-2")) {
			news.setVisibility(View.GONE);
		}

		// The listener is replaced on each bind. At click time the record's mission_id is looked
		// up again and sent under the key touid.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, NoticeInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("touid", data.get(position).get("mission_id"));
				it.putExtras(bundle);
				if (context != null) {
					context.startActivity(it);
				}
			}
		});

		return vi;
	}
}
