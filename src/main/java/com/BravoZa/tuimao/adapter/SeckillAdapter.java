/*
 * Lists seckill winners from string maps, showing an avatar, a username, an amount and a date in
 * each row. getView reuses rows through the Hoder tag and loads the "headimg" URL with KJBitmap,
 * passing icon_nopic as well. setData replaces the list and redraws.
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

public class SeckillAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;// ListView的数据
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	private KJBitmap kjBitmap;

	public SeckillAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		kjBitmap = new KJBitmap();
	}
	
	/**
	 * No null check is made; passing null makes the next getCount throw.
	 */
	public void setData(ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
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
		Hoder hoder;
		if (convertView == null) {
			hoder = new Hoder();
			convertView = inflater.inflate(R.layout.activity_seckill_get_list_item, null);
			hoder.head_img = (RoundImageView) convertView.findViewById(R.id.head_img);
			hoder.username = (TextView) convertView.findViewById(R.id.username);
			hoder.money = (TextView) convertView.findViewById(R.id.money);
			hoder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(hoder);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);
		String headimg_url = postdata.get("headimg");
		// Set to visible on every bind, so a recycled row always shows the avatar view.
		hoder.head_img.setVisibility(View.VISIBLE);
		kjBitmap.display(hoder.head_img, headimg_url, 0, 0,R.drawable.icon_nopic);
		
		hoder.username.setText(postdata.get("username"));
		hoder.money.setText(postdata.get("money"));
		// The "date" key fills the view with the id time.
		hoder.time.setText(postdata.get("date"));
		return convertView;
	}

	class Hoder {
		RoundImageView head_img;
		TextView username, money, time;
	}
}
