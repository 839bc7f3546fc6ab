/*
 * Shows income records in a table-like list whose first row is a fixed header of column titles.
 * Record rows are offset by one to make room for it. refresh swaps in a new list and asks the list
 * view to redraw.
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
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IncomeAdapter extends BaseAdapter {
	String urlpath;
	public ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	int i = 0;
	public Bitmap output;
	public Bitmap bitm;

	public IncomeAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void loadData() {

	}

	public void refresh(ArrayList<HashMap<String, String>> d) {
		data = d;
		notifyDataSetChanged();
	}

	// one extra row for the header
	@Override
	public int getCount() {
		// Example: three records give a count of four, so position 1 shows record 0 and position 3
		// shows record 2. An empty list shows only the header.
		return data.size() + 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// The header is inflated fresh every time, so a recycled record row never carries its data
		// into it.
		if (position == 0) {
			vi = inflater.inflate(R.layout.income_item, null);
			TextView money_item = (TextView) vi.findViewById(R.id.money_item);
			TextView type_item = (TextView) vi.findViewById(R.id.type_item);
			TextView name_item = (TextView) vi.findViewById(R.id.name_item);
			money_item.setText("金额");
			name_item.setText("日期");
			type_item.setText("来源");
		} else {
			if (convertView == null) {
				vi = inflater.inflate(R.layout.income_item, null);
			}
			TextView money_item = (TextView) vi.findViewById(R.id.money_item);
			TextView type_item = (TextView) vi.findViewById(R.id.type_item);
			TextView name_item = (TextView) vi.findViewById(R.id.name_item);
			HashMap<String, String> mission = new HashMap<String, String>();
			// Subtracting one skips the header. The money, adsname and adstype values fill the
			// three columns.
			mission = data.get(position - 1);
			money_item.setText(mission.get("money"));
			name_item.setText(mission.get("adsname"));
			type_item.setText(mission.get("adstype"));
		}

		return vi;
	}
}
