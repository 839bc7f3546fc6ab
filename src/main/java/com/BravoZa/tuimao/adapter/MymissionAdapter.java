/*
 * Lists the user's own missions in rows of the my_mission layout. Tapping a row's info element
 * opens MyinfoActivity with the mission id. The constructor stores the activity, the list, the
 * static inflater and an ImageLoader. getView builds a row, fills it from the record at its
 * position and wires up the tap.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.base.ImageLoader;
import com.BravoZa.tuimao.MyinfoActivity;
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MymissionAdapter extends BaseAdapter {
	String urlpath;
	String id;
	public ImageLoader imageLoader;
	private Activity activity;
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	int i = 0;
	public Bitmap output;
	public Bitmap bitm;

	/**
	 * Groups the views of one row. getView creates a new holder on each call and does not store it
	 * on the row.
	 */
	class ViewHolder {
		TextView title;
		TextView type_allmission;
		TextView time;
		TextView num;
		TextView money;
		TextView info_my;
		ImageView icon_item;
	}

	public MymissionAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// always inflates a fresh row; convertView is not reused
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout vi = null;
		ViewHolder item = null;

		item = new ViewHolder();
		vi = (RelativeLayout) inflater.inflate(R.layout.my_mission, null);
		item.title = (TextView) vi.findViewById(R.id.title_my);
		item.type_allmission = (TextView) vi.findViewById(R.id.type_my);
		item.time = (TextView) vi.findViewById(R.id.time_my);
		item.num = (TextView) vi.findViewById(R.id.num_my);
		item.money = (TextView) vi.findViewById(R.id.money_my);
		item.icon_item = (ImageView) vi.findViewById(R.id.logo_my);
		item.info_my = (TextView) vi.findViewById(R.id.info_my);
		HashMap<String, String> mission = new HashMap<String, String>();
		mission = data.get(position);
		item.title.setText(mission.get("title"));
		item.num.setText(mission.get("num"));
		item.money.setText(mission.get("money"));
		item.time.setText(mission.get("time"));

		// type is compared as a string: "1" gets zhuanfa_icon and "2" gets hongbao_icon. Any other
		// value leaves the layout's default background. A missing type makes equals throw
		// NullPointerException.
		if (mission.get("type").equals("1")) {
			item.type_allmission
					.setBackgroundResource(R.drawable.zhuanfa_icon);
		} else if (mission.get("type").equals("2")) {
			item.type_allmission
					.setBackgroundResource(R.drawable.hongbao_icon);
		}
		urlpath = mission.get("picurl");
		// An empty picurl shows the bundled avatar. Otherwise ImageLoader loads the URL into this
		// row's image.
		if (!urlpath.equals("") && !urlpath.isEmpty()) {
			item.icon_item.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(urlpath, item.icon_item);
		} else {
			item.icon_item.setVisibility(View.VISIBLE);
			item.icon_item.setImageResource(R.drawable.icon_avatar);
		}
		// Only the info element reacts to taps, not the whole row. The mission_id is printed to
		// standard output and then sent under the key touid.
		item.info_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("position="
						+ data.get(position).get("mission_id"));
				Intent it = new Intent(activity, MyinfoActivity.class);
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
