/*
 * Fills ranking_item rows with a name, a time and a round avatar taken from each record, with no
 * click handling. The constructor prepares the static inflater, which all instances share, and an
 * ImageLoader. getView reuses a recycled row whenever one is offered.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.base.ImageLoader;
import org.kymjs.kjframe.widget.RoundImageView;
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingAdapter extends BaseAdapter {

	public ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	int i = 0;
	public Bitmap output;
	public Bitmap bitm;

	public RankingAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Inflates only when no recycled row is offered. All three fields are rewritten below, so
		// nothing from an earlier row carries over.
		if (convertView == null)
			vi = inflater.inflate(R.layout.ranking_item, null);
		TextView time_item = (TextView) vi.findViewById(R.id.time_item);
		RoundImageView icon_item = (RoundImageView) vi
				.findViewById(R.id.icon_item);
		TextView name_item = (TextView) vi.findViewById(R.id.name_item);
		HashMap<String, String> mission = new HashMap<String, String>();
		mission = data.get(position);
		name_item.setText(mission.get("name"));
		time_item.setText(mission.get("time"));
		// urlpath is a local variable here. An empty value shows the bundled avatar; otherwise
		// ImageLoader loads that URL into the round image view.
		String urlpath = mission.get("picurl");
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
