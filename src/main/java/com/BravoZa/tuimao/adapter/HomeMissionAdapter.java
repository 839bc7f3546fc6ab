/*
 * Fills all_mission rows from mission records in the same way as the list that handles clicks, but
 * sets no click listener and never hides the status badge. The constructor prepares the static
 * inflater, which all instances share, and an ImageLoader. getView reads the record at its
 * position and writes the title, the count, the time with a label prefix and the money with a
 * currency suffix. It then chooses the badge, the type icon and the picture.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.base.ImageLoader;
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeMissionAdapter extends BaseAdapter {
	String urlpath;
	public ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	int i = 0;
	public Bitmap output;
	public Bitmap bitm;

	public HomeMissionAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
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
		// Returns the position rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row keeps its previous badge, icon and picture until the steps below
		// overwrite them.
		if (convertView == null)
			vi = inflater.inflate(R.layout.all_mission, null);
		TextView title = (TextView) vi.findViewById(R.id.title_allmission);
		TextView time = (TextView) vi.findViewById(R.id.time_allmission);
		TextView num = (TextView) vi.findViewById(R.id.num_allmission);
		TextView money = (TextView) vi.findViewById(R.id.money_allmission);
		TextView yesorno = (TextView) vi.findViewById(R.id.yesorno_allmission);
		ImageView icon_item = (ImageView) vi.findViewById(R.id.logo_allmission);
		TextView type_allmission = (TextView) vi
				.findViewById(R.id.type_allmission);
		HashMap<String, String> mission = new HashMap<String, String>();
		mission = data.get(position);
		
		title.setText(mission.get("title"));
		num.setText(mission.get("num"));
		time.setText("开始时间："+mission.get("time"));
		money.setText(mission.get("money") + "元");
		urlpath = mission.get("picurl");

		// ison, stutas and type are parsed with Integer.valueOf, so a missing or non-numeric value
		// throws NumberFormatException. Here stutas 1 makes the badge visible with no background.
		// The other branches only change its background.
		if (Integer.valueOf(mission.get("ison")) == 1) {
			if (Integer.valueOf(mission.get("stutas")) == 1) {
				yesorno.setVisibility(View.VISIBLE);
				yesorno.setBackgroundResource(0);
			} else if (Integer.valueOf(mission.get("stutas")) < 1) {
				yesorno.setBackgroundResource(R.drawable.mission_no);
			}
		} else {
			yesorno.setBackgroundResource(R.drawable.jieshu);
		}

		// Example: type 2 gets hongbao_icon and type 1 gets zhuanfa_icon. Any other code leaves
		// the previous background in place on a recycled row.
		if (Integer.valueOf(mission.get("type")) == 2) {
			type_allmission.setBackgroundResource(R.drawable.hongbao_icon);
		} else if (Integer.valueOf(mission.get("type")) == 1) {
			type_allmission.setBackgroundResource(R.drawable.zhuanfa_icon);
		}
		// An empty picurl shows the bundled avatar instead. A non-empty one is handed to
		// ImageLoader along with this row's image view.
		if (!urlpath.equals("") && !urlpath.isEmpty()) {
			icon_item.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(urlpath, icon_item);
		} else {
			icon_item.setVisibility(View.VISIBLE);
			icon_item.setImageResource(R.drawable.icon_avatar);

		}

		return vi;
	}
}
