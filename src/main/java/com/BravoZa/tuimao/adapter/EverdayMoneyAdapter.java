/*
 * Lists daily earning entries held as string maps with the keys "tagname", "msg" and "is_done",
 * and sends taps on them to other screens. The constructor may drop the first entry. getView binds
 * each row and stores its map on the row view under R.id.entity. onItemClick reads that map back
 * from the tapped view to choose the Intent. The adapter has to be set as the list's item-click
 * listener for onItemClick to run.
 */
package com.BravoZa.tuimao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.DownloadPrefecture;
import com.BravoZa.tuimao.activity.InfoActivity;
import com.BravoZa.tuimao.activity.MissionListActivity;
import com.BravoZa.tuimao.activity.PopularizeActivity;
import com.BravoZa.tuimao.activity.ShakeAndShakeActivity;

import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Lint is suppressed here because getView passes R.color.ltgray to setBackgroundResource.
 */
@SuppressLint("ResourceAsColor")
public class EverdayMoneyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Activity activity;
	/**
	 * This is the caller's own list object, so the constructor's removal of the first entry is
	 * also seen by the caller.
	 */
	private List<HashMap<String, String>> data;// ListView的数据
	private static LayoutInflater inflater = null;
	public Bitmap bitm;
	public Bitmap output;
	String urlpath;
	Intent intent;
	/**
	 * A single holder field that every getView call overwrites, so it only reflects the row bound
	 * last.
	 */
	ViewHolder holder;

	/**
	 * The list must be non-empty and its first map must hold an integer "is_done". Otherwise
	 * get(0) or parseInt throws out of the constructor.
	 */
	public EverdayMoneyAdapter(Activity a, List<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//资料已完善时移除首位的“完善资料”一项
		HashMap<String, String> map = data.get(0);
		String tagname = map.get("tagname");
		String is_done = map.get("is_done");
		int isdone = Integer.parseInt(is_done);
		// The first entry is dropped only when both conditions hold. For example, "完善资料" with
		// is_done "0" stays, and any other tag with is_done "1" also stays.
		if(isdone == 1 && "完善资料".equals(tagname)){
			data.remove(0);
		}
		
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the map; code that needs the map reads it from the row's
		// R.id.entity tag.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_everday_money_item,
					null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			holder.tagname = (TextView) convertView.findViewById(R.id.tagname);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A recycled row may have been disabled earlier as a finished "签到" row, so it is
			// re-enabled before the new data is bound.
			holder.layout.setEnabled(true);
			holder.layout.setClickable(true);
		}
		HashMap<String, String> map = data.get(position);
		// A keyed tag is used so the map can sit alongside the ViewHolder stored with
		// setTag(holder).
		convertView.setTag(R.id.entity, map);
		String tagname = map.get("tagname");
		String msg = map.get("msg");
		String is_done = map.get("is_done");
		holder.tagname.setText(tagname);
		holder.msg.setText(msg);
		// "is_done" must parse as an integer, or NumberFormatException escapes getView.
		int isdone = Integer.parseInt(is_done);
		if("签到".equals(tagname) && isdone == 1){    //已签到则置灰并禁用该项
			holder.layout.setBackgroundResource(R.color.ltgray);
			holder.layout.setEnabled(false);
			holder.layout.setClickable(false);
		}
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		try {
			Object map = view.getTag(R.id.entity);
			// If the tag is missing or not a map, the exception is caught by the outer handler and
			// only logged.
			String tagName = ((HashMap<String, String>) map).get("tagname");
			if ("完善资料".equals(tagName)) {
				intent = new Intent(activity,InfoActivity.class);
			}else if ("签到".equals(tagName)) {
				//在打开签到页面之前应该先判读之前是否做过
				int is_done = 0;
				if("签到".equals(((HashMap<String, String>) map).get("tagname"))){
					try {
						// A missing or non-numeric "is_done" is logged and leaves is_done at 0,
						// which opens ShakeAndShakeActivity.
						is_done = Integer.parseInt(((HashMap<String, String>) map).get("is_done"));
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					// A finished sign-in disables the tapped row and returns before startActivity,
					// so no screen opens.
					if (is_done == 1) {
						((ViewHolder) view.getTag()).layout.setEnabled(false);
						((ViewHolder) view.getTag()).layout.setClickable(false);
						return;
					}else {
						intent = new Intent(activity,ShakeAndShakeActivity.class);
					}
				}
				
			}else if ("任务".equals(tagName)) {
				intent = new Intent(activity,MissionListActivity.class);
				// "任务", "活动" and "红包" all open MissionListActivity and differ only in
				// mission_type: 2, 3 and 1.
				intent.putExtra("mission_type", 2);
			}else if ("活动".equals(tagName)) {
				intent = new Intent(activity,MissionListActivity.class);
				intent.putExtra("mission_type", 3);
			}else if ("红包".equals(tagName)) {
				intent = new Intent(activity,MissionListActivity.class);
				intent.putExtra("mission_type", 1);
			}else if ("邀请好友".equals(tagName)) {
				intent = new Intent(activity,PopularizeActivity.class);
			}else if ("下载".equals(tagName)) {
				intent = new Intent(activity,DownloadPrefecture.class);
			}
			// intent is a field, so a tag that matches no branch leaves in place whatever the
			// field held before this tap.
			activity.startActivity(intent);
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}


	public static class ViewHolder {
		public TextView tagname,msg;
		RelativeLayout layout;
	}

}
