/*
 * Shows missions as list rows and, as the list's click listener, opens the screen that matches
 * each mission's adsType. isMyMission switches a row between the user's own view and the public
 * view. The own view shows income, a count of valid or remaining times and a clickable income
 * label. The public view shows unit price and remaining times. getView fills the text and icon,
 * then setTypeLable sets the type badge and starts a countdown for adsType 4, setStatusLable sets
 * the status badge, and hanldeIncomeLable decides on the income label. Each row stores its
 * MissionEntity under R.id.entity for onItemClick, and because the list is held by reference,
 * addMissions and clearData change the caller's list.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.AnswerMissionDetailActivity;
import com.BravoZa.tuimao.activity.AnswerRedActivity;
import com.BravoZa.tuimao.activity.AwardsActivity;
import com.BravoZa.tuimao.activity.BountyRedActivity;
import com.BravoZa.tuimao.activity.MissionDetailsActivity;
import com.BravoZa.tuimao.activity.PraiseMissionInfoActivity;
import com.BravoZa.tuimao.activity.ScanCodeMissionActivity;
import com.BravoZa.tuimao.activity.SeckillPackegeActivity;
import com.BravoZa.tuimao.activity.WebMissionActivity;
import com.BravoZa.tuimao.entity.MissionEntity;
import com.BravoZa.tuimao.fragment.HomeFragment;
import com.BravoZa.tuimao.utils.TMUtile;
import com.BravoZa.tuimao.widget.CountdownView;

import java.util.ArrayList;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *TODO 公用适配器
 */
public class CommonMissionAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	//实体类集合
	private ArrayList<MissionEntity> missions;

	//定义上下文
	private Activity activity;

	//收益标签点击回调接口
	private ItemHandleCallback callback;

	//KJFrame网络请求框架
	private KJBitmap kjBitmap;

	//是否为个人中心自己的任务
	private boolean isMyMission = false;

	/**
	 *TODO 构造方法，初始化
	 *@param activity
	 *@param missions
	 *@param callback  
	 */
	public CommonMissionAdapter(Activity activity,
			ArrayList<MissionEntity> missions, ItemHandleCallback callback,
			boolean isMyMission) {
		super();
		this.missions = missions;
		this.activity = activity;
		this.callback = callback;
		this.kjBitmap = new KJBitmap();
		this.isMyMission = isMyMission;
	}

	@Override
	public int getCount() {
		return (missions == null) ? 0 : missions.size();
	}

	@Override
	public Object getItem(int position) {
		return missions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return missions.get(position).adsId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MissionEntity mission = missions.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.all_mission, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_allmission);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_allmission);
			holder.num = (TextView) convertView
					.findViewById(R.id.num_allmission);
			holder.money = (TextView) convertView
					.findViewById(R.id.money_allmission);
			holder.yesorno = ((TextView) convertView
					.findViewById(R.id.yesorno_allmission));
			holder.icon_item = (ImageView) convertView
					.findViewById(R.id.logo_allmission);
			holder.type_allmission = (TextView) convertView
					.findViewById(R.id.type_allmission);
			holder.countdown = (CountdownView) convertView
					.findViewById(R.id.countdown);
			holder.countdown.init(activity, R.layout.widget_countdown_view);
			holder.incomeInfo = (TextView) convertView.findViewById(R.id.info_my);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row may still be running the previous mission's countdown. Stopping and
			// resetting it first keeps two missions from ticking in one view.
			holder.countdown.stopTiming();
			holder.countdown.resetUI();
		}
		
		// The keyed tag leaves the Holder in the plain tag intact, and onItemClick reads the
		// mission back from here.
		convertView.setTag(R.id.entity,mission);
		holder.title.setText(mission.adsName);
		
		if (isMyMission) {
			//设置收益金额
			TMUtile.setText(holder.money,
					"我的收益：￥" + mission.income, 5, mission.income.length()+1);
			// adsType 1, 3, 6, 11 and 12 label the count as valid times, and every other type
			// labels it as remaining times. freeTimes and income are Strings whose length() sets
			// the span, so a null value throws here.
			if (mission.adsType == 1 || mission.adsType==3
					||mission.adsType == 11||mission.adsType==12
					||mission.adsType==6) {
				//设置任务总次数
				TMUtile.setText(holder.num,
						"有效次数：" + mission.freeTimes + "次", 5,
						mission.freeTimes.length());
			}else {
				//设置任务总次数
				TMUtile.setText(holder.num,
						"剩余次数：" + mission.freeTimes + "次", 5,
						mission.freeTimes.length());
			}
			//设置任务开始时间
			holder.time.setText("发布时间："+mission.startTimeYMD);
			
		}else {
			//设置任务单价
			if (mission.adsType==3&&mission.isSeckill!=1) {
				// Only a non-seckill adsType 3 leaves out the "/次" suffix. Start 5 skips the
				// five-character label "任务单价：", and length+1 also covers the ￥ sign. For example,
				// adsPrice "0.30" marks "￥0.30", six characters from index 5.
				TMUtile.setText(holder.money,
						"任务单价：￥" + mission.adsPrice, 5, mission.adsPrice.length()+1);
			}else {
				TMUtile.setText(holder.money,
						"任务单价：￥" + mission.adsPrice+"/次", 5, mission.adsPrice.length()+1);
			}
			//设置任务剩余次数
			TMUtile.setText(holder.num,
					"剩余次数："+mission.freeTimes+"次", 5, mission.freeTimes.length());
			//设置任务开始时间
			holder.time.setText("发布时间："+mission.startTimeYMD);
		}
		
		  
		kjBitmap.display(holder.icon_item, mission.adsPic, 0, 0,
				R.drawable.icon_nopic);
		// The countdown is hidden by default, and setTypeLable, called next, shows it again only
		// for adsType 4, so this call must come first.
		holder.countdown.setVisibility(View.GONE);
		setTypeLable(mission, holder);
		setStatusLable(mission, holder);
		hanldeIncomeLable(mission, holder,position);
		return convertView;

	}

	/**
	 *TODO 是否显示有效收益标签及事件造成
	 *@param mission
	 *@param holder
	 *@param position  
	 */
	private void hanldeIncomeLable(final MissionEntity mission, Holder holder, final int position) {
		// The income label applies to adsType 6, 1, 12 and non-seckill 3, and only in the user's
		// own view. Every other case hides it, which also clears a label left visible on a
		// recycled row.
		if (mission.adsType == 6
				|| mission.adsType == 1
				|| (mission.adsType==3&&mission.isSeckill!=1)
				|| mission.adsType == 12) {
			if (isMyMission) {
				holder.incomeInfo.setVisibility(View.VISIBLE);
				holder.incomeInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (callback != null) {
							// Reports the mission captured when the row was bound.
							callback.handIncomeLable(mission.taskId, mission.adsType);
						}
					}
				});
			}else {
				holder.incomeInfo.setVisibility(View.GONE);
			}
		}else {
			holder.incomeInfo.setVisibility(View.GONE);
		}
		
	}

	/**
	 *TODO 设置任务是否结束标签
	 *@param mission
	 *@param holder  
	 */
	private void setStatusLable(MissionEntity mission, Holder holder) {
		switch (mission.isOn) {
		case -2:
			holder.yesorno.setVisibility(View.VISIBLE);
			holder.yesorno.setBackgroundResource(R.drawable.jieshu);
			break;
		case 1:
			// For isOn 1, the badge shows only in the public view and only when isdone is not 1.
			if (mission.isdone == 1) {
				holder.yesorno.setVisibility(View.GONE);
			}else {
				if (!isMyMission) {
					holder.yesorno.setVisibility(View.VISIBLE);
					holder.yesorno.setBackgroundResource(R.drawable.unfinished);
				}else {
					holder.yesorno.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 *TODO 设置任务类型标签
	 *@param mission
	 *@param holder  
	 */
	private void setTypeLable(MissionEntity mission, Holder holder) {
		switch (mission.adsType) {
		case 1:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_zhuanfa);
			break;
		case 2:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_dati);
			break;
		case 3:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_single_share);
			break;
		case 4:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_miaoshahongbao);
			holder.countdown.setVisibility(View.VISIBLE);
			holder.time.setText("距离开始：");
			// The countdown value is the server start time minus the current time in seconds,
			// corrected by HomeFragment.mistake. For example, startTime "1000600", a current time
			// of 1000000 and a mistake of 0 give 600.
			long countMills = getTimeDifference(mission.startTime, System.currentTimeMillis()
					/ 1000 - HomeFragment.mistake + "");
			holder.countdown.setCountMills(countMills);
			holder.countdown
					.setTimingListener(new CountdownView.TimingListener() {

						@Override
						public void timingComplete(View view) {
							KJLoger.log("syso", "========结束了==========");
						}

						@Override
						public void timingBefore(View view) {

						}
					});
			holder.countdown.startTiming();
			break;
		case 5:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_jizan);
			break;
		case 6:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_yuedu);
			break;
		case 7:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_wenjuan);
			break;
		case 8:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_youjiang);
			break;
		case 9:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_shangjin);
			break;
		case 11:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_gongyi);
			break;
		case 12:
			holder.type_allmission
					.setBackgroundResource(R.drawable.mission_type_saoma);
			break;
		}
	}

	/**
	 *TODO 添加数据源
	 *@param missions  
	 */
	public void addMissions(ArrayList<MissionEntity> missions) {
		// Adds to the list held by reference, so the caller's list grows too, and a null list from
		// the constructor throws here.
		this.missions.addAll(missions);
		notifyDataSetChanged();
	}

	/**
	 *TODO 设置数据源
	 *@param missions  
	 */
	public void setMissions(ArrayList<MissionEntity> missions) {
		// Swaps the reference without copying, so later changes to the passed list appear after
		// the next notify.
		this.missions = missions;
		notifyDataSetChanged();
	}

	/**
	 * Empties the shared list in place and notifies the view.
	 */
	public void clearData() {
		// Does nothing for a null or empty list, so no redraw is requested then.
		if (missions != null && missions.size() > 0) {
			missions.clear();
			notifyDataSetChanged();
		}
	}

	public class Holder {
		TextView title;
		TextView time;
		TextView num;
		TextView money;
		TextView yesorno;
		ImageView icon_item;
		TextView type_allmission;
		CountdownView countdown;
		TextView incomeInfo;
	}

	/**
	 * Returns serverTime minus localTime as parsed longs, or 0 when either one fails to parse.
	 */
	private long getTimeDifference(String serverTime, String localTime) {
		long time = 0;
		try {
			long server = Long.parseLong(serverTime);
			long local = Long.parseLong(localTime);
			time = server - local;
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return time;
	}

	/**
	 * 收益标签点击回调接口
	 */
	public interface ItemHandleCallback {
		public void handIncomeLable(long taskId, int adsType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The mission comes from the keyed tag set in getView, while id is the item id, which
		// getItemId takes from adsId.
		MissionEntity mission = (MissionEntity) view.getTag(R.id.entity);
		// Types 1, 11, 3 and 6 start their screen for a result with request code 100, and the
		// others start it plainly. Types 4 and 5 pass the id as a String under pid and ads_id, and
		// the rest pass it as a long under missionId. Type 10 and any unlisted value open nothing.
		switch (mission.adsType) {
		case 1:
		case 11:
			Intent intent = new Intent(activity,
					MissionDetailsActivity.class);
			intent.putExtra("missionId", id);
			activity.startActivityForResult(intent, 100);
			break;
		case 2:
			Intent answerRedIntent = new Intent(activity,
					AnswerRedActivity.class);
			answerRedIntent.putExtra("missionId", id);
			answerRedIntent.putExtra("ads_type", 2);
			activity.startActivity(answerRedIntent);
			break;
		case 3:
			Intent detailsIntent = new Intent(activity,
					MissionDetailsActivity.class);
			detailsIntent.putExtra("missionId", id);
			activity.startActivityForResult(detailsIntent, 100);
			break;
		case 4:
			Intent seckillIntent = new Intent(activity,
					SeckillPackegeActivity.class);
			seckillIntent.putExtra("pid", id + "");
			activity.startActivity(seckillIntent);
			break;
		case 5:
			Intent praiseIntent = new Intent(activity,
					PraiseMissionInfoActivity.class);
			praiseIntent.putExtra("ads_id", id + "");
			activity.startActivity(praiseIntent);
			break;
		case 6:
			Intent answerDetailIntent = new Intent(activity,
					AnswerMissionDetailActivity.class);
			answerDetailIntent.putExtra("missionId", id);
			activity.startActivityForResult(answerDetailIntent, 100);
			break;
		case 7:
			Intent webIntent = new Intent(activity,
					WebMissionActivity.class);
			webIntent.putExtra("missionId", id);
			webIntent.putExtra("ads_type", 7);
			activity.startActivity(webIntent);
			break;
		case 8:
			Intent awardsIntent = new Intent(activity, AwardsActivity.class);
			awardsIntent.putExtra("missionId", id);
			activity.startActivity(awardsIntent);
			break;
		case 9:
			Intent bountyIntent = new Intent(activity,
					BountyRedActivity.class);
			bountyIntent.putExtra("missionId", id);
			activity.startActivity(bountyIntent);
			break;
		case 12:
			Intent scanCodeIntent = new Intent(activity,
					ScanCodeMissionActivity.class);
			scanCodeIntent.putExtra("missionId", id);
			activity.startActivity(scanCodeIntent);
			break;
		}
		KJLoger.debug("id:" + id);
	}
}
