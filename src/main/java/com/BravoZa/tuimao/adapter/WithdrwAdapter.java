/*
 * Shows a table of WithRecord entries whose first row is a fixed header of time, amount, status
 * and share labels. The type parameter requires a Context that is also a View.OnClickListener. The
 * constructor uses it to get the inflater, and getView registers it on the "show" view of paid,
 * unshared records. That view is tagged with a ShareEntity the listener can read. refresh replaces
 * the list and redraws.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.entity.WithRecord;

import java.util.ArrayList;

public class WithdrwAdapter<A extends Context & View.OnClickListener> extends BaseAdapter {
	private A activity;
	private ArrayList<WithRecord> data;
	private static LayoutInflater inflater = null;

	public WithdrwAdapter(A a, ArrayList<WithRecord> d) {
		activity = a;
		data = d;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// One extra row for the header: three records give four rows, and row i (i ≥ 1) shows
		// record i − 1.
		return data.size()+1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.withdraw_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.show = (TextView) convertView.findViewById(R.id.show_off);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			holder.time.setText("时间");
			holder.money.setText("金额");
			holder.status.setText("状态");
			holder.status.setTextColor(Color.BLACK);
			holder.show.setText("炫一下");
			holder.show.setTextColor(Color.BLACK);
			// The header clears the background so a recycled record row loses its button look.
			// Record rows set gravity, colour, enabled state and background again on every bind
			// for the same reason.
			holder.show.setBackgroundDrawable(null);
		}else{
			WithRecord postdata = data.get(position-1);
			holder.time.setText(postdata.applyDate);
			holder.money.setText("￥"+postdata.money);
			holder.show.setGravity(Gravity.CENTER);
			holder.show.setTextColor(Color.WHITE);
			holder.show.setEnabled(false);
			holder.show.setBackgroundResource(R.drawable.show_bg_selector);
			String status = postdata.status;
			// status must be non-null, since equals is called on it. The shown labels map "-1" to
			// pending, "0" to approved, "1" to rejected in review, "2" to paid out and "3" to
			// refused.
			if (status.equals("-1")) {
				holder.status.setText("待处理");
				holder.status.setTextColor(Color.parseColor("#ff681d"));
			} else if (status.equals("0")) {
				holder.status.setText("审核通过");
				holder.status.setTextColor(Color.parseColor("#8bfa48"));
			} else if (status.equals("1")) {
				holder.status.setText("审核不通过");
				holder.status.setTextColor(Color.parseColor("#cdcdcd"));
			} else if (status.equals("2")) {
				holder.status.setText("已发放");
				holder.status.setTextColor(Color.parseColor("#2afc00"));
				// The share view is enabled only for paid records whose isShare is "0". The
				// activity's click handler gets the record's id and share fields from the
				// ShareEntity tag, with type "apply".
				if("0".equals(postdata.isShare)){
					holder.show.setEnabled(true);
					holder.show.setOnClickListener(activity);
					ShareEntity shareEntity = new ShareEntity();
					shareEntity.adsId = postdata.recordId;
					shareEntity.title = postdata.sharetitle;
					shareEntity.imageurl = postdata.shareimg;
					shareEntity.msg = postdata.sharemsg;
					shareEntity.url = postdata.shareurl;
					shareEntity.type = "apply";
					holder.show.setTag(shareEntity);					
				}
			} else if (status.equals("3")) {
				holder.status.setText("拒发");
				holder.status.setTextColor(Color.parseColor("#fd091a"));
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView time;
		public TextView money;
		public TextView status;
		public TextView show;

	}
	
	/**
	 * 刷新
	 */
	public void refresh(ArrayList<WithRecord> datas) {
		// A null list becomes empty, leaving only the header row.
		if (datas == null) {
			datas = new ArrayList<WithRecord>();
		}
		data = datas;
		notifyDataSetChanged();
	}

}
