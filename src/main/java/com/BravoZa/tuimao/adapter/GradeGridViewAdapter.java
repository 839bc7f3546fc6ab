/*
 * Shows grade rules as grid cells, each built from one comma-separated string split into four text
 * fields, and makes the first three cells open other screens. The constructor stores the rule
 * strings and an is_done flag that only affects the badge on the first cell. getView sizes each
 * newly inflated cell by screen width, fills the texts, sets the badge and attaches a click
 * listener chosen by position.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.InfoActivity;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.PopularizeActivity;
import com.BravoZa.tuimao.utils.BitmapFillet;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.KJLoger;

public class GradeGridViewAdapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater inflater = null;
	ArrayList<String> list;
	public static class ViewHolder {
		TextView text1,text2,text3,text4;
		ImageView unfinshed;
	}
	/**
	 * A value of -1 shows the unfinished badge on cell 0; any other value hides it.
	 */
	int is_done;
	public GradeGridViewAdapter(Activity act,ArrayList<String> list,int is_done) {
		activity = act;
		this.list = list;
		this.is_done = is_done;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared holder field, overwritten by every getView call.
	 */
	ViewHolder holder;
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_vipgrade_gridview_item, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			holder.unfinshed = (ImageView) convertView.findViewById(R.id.unfinshed);
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// The test is strict. A 1080-pixel-wide screen gives 240-pixel cells, and a 720-pixel
			// screen gives 180.
			if (width > 720) { // 高にあう
				width = 240;
			} else {
				// 低にあう
				width = 180;
			}
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.MATCH_PARENT);
			// Layout params are set only on a fresh inflate, so a recycled cell keeps the width it
			// was given when it was first inflated.
			convertView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String string = list.get(position);
		KJLoger.debug("规则:" + string);
		// A null or empty string leaves the four texts as they were, which on a recycled cell
		// means the previous row's text.
		if (string != null && !"".equals(string)) {
			
			// There must be at least four parts. split drops trailing empty strings, so "a,b,c,"
			// yields three parts and split[3] throws.
			String[] split = string.split(",");
			holder.text1.setText(split[0]);
			holder.text2.setText(split[1]);
			holder.text3.setText(split[2]);
			holder.text4.setText(split[3]);
		}
		
		// Visibility is set on every bind so a recycled cell never keeps the badge from cell 0.
		if (position == 0) {
			if(is_done == -1) {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unfinished);
				Bitmap scr = BitmapFillet.fillet(3, bitmap, 20);
				holder.unfinshed.setImageBitmap(scr);
				holder.unfinshed.setVisibility(View.VISIBLE);
			}else{
				holder.unfinshed.setVisibility(View.GONE);
			}
		}else {
			holder.unfinshed.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cell 0 opens InfoActivity and keeps this screen. Cells 1 and 2 open their target
				// and finish the current activity; MainActivity gets judge=2. Other cells do
				// nothing.
				switch (position) {
				case 0:
					intent = new Intent(activity, InfoActivity.class);
					activity.startActivity(intent);
					break;
				case 1:
					intent = new Intent(activity, MainActivity.class);
					intent.putExtra("judge", 2);
					activity.startActivity(intent);
					activity.finish();
					break;
				case 2:
					intent = new Intent(activity, PopularizeActivity.class);
					activity.startActivity(intent);
					activity.finish();
					break;

				default:
					break;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Shared by all click listeners; each click reassigns it before use.
	 */
	Intent intent;
	

}
