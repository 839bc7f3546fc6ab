/*
 * Shows a mission's cash red-packet tiers in a pull-to-refresh list, under a header with the
 * invite count and the invite period. The text of the bottom button works as its state: SELECT_RED
 * until the user picks a tier in the adapter, SPLIT_RED once one is picked, and RED_INFO once the
 * packet can only be viewed. Each onResume and each pull re-fetches the tiers with request code
 * 1113, and that reply resets the button text. Splitting posts code 1114, but first asks for
 * confirmation whenever persons is above zero. onHttpFinish ends the refresh animation after any
 * request.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.BoundtyAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.BoundtyEntity;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 拆现金红包
 */
public class BountyRedActivity extends BaseActivity{
	private PullToRefreshListView refreshListView;
	private BoundtyAdapter adapter;
	private TextView timeTv,splitRedTv,personCountTv;
	private ArrayList<BoundtyEntity> entities;
	private Dialog tipDialog;

	private long missionId = 0;
	/**
	 * Set only by the adapter's selection callback; splitting sends whatever tier was last
	 * selected.
	 */
	private int reward_id;
	/**
	 * Invitees still missing for a bigger packet, from the last data reply; any value above 0
	 * makes splitRed ask for confirmation first.
	 */
	private int persons;
	/**
	 * Becomes true once any fetched tier has isNeed 1; it only chooses which hint the SELECT_RED
	 * click shows.
	 */
	private boolean hasRed = false;
	/**
	 * widgetClick compares the button's current text with these constants, so the shown labels and
	 * the click behaviour must stay identical strings.
	 */
	private final String SPLIT_RED = "拆红包",RED_INFO = "查看红包详情",SELECT_RED = "选择红包";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bounty_red);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			missionId = getIntent().getLongExtra("missionId", 0);
			entities = new ArrayList<BoundtyEntity>();
			adapter = new BoundtyAdapter(aty, entities);
			adapter.setCallback(new BoundtyAdapter.OnItemSelectCallback(){
				@Override
				public void onItemSelect(int entityId) {
					reward_id = entityId;
					splitRedTv.setText(SPLIT_RED);
				}
			});

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		refreshListView = (PullToRefreshListView) findViewById(R.id.boundty_list);
		View no_information = LayoutInflater.from(this).inflate(R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);
		ListView boundtyList =refreshListView.getRefreshableView();
		boundtyList.setDividerHeight(5);
		// 列表头部
		View header = LayoutInflater.from(aty).inflate(R.layout.bounty_red_list_header, null);
		timeTv = (TextView) header.findViewById(R.id.time);
		personCountTv = (TextView) header.findViewById(R.id.person_count);
		RelativeLayout rl = (RelativeLayout) header.findViewById(R.id.rl);
		LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
		// Header height scales with screen height at 440/1280; on a 1920-pixel-tall screen it is
		// 660 px.
		rlParams.height = (int)(DensityUtils.getScreenH(aty) * 440 / 1280f);
		rl.setLayoutParams(rlParams);
		TextView person_txt = (TextView) header.findViewById(R.id.person_txt);
		RelativeLayout.LayoutParams person_txtParams = (RelativeLayout.LayoutParams)person_txt.getLayoutParams();
		// Margins scale the same way: 250/1280 of the height from the top and 120/720 of the width
		// from the right, so a 1080-wide screen gives a right margin of 180 px.
		person_txtParams.topMargin = (int)(DensityUtils.getScreenH(aty) * 250 / 1280f);
		person_txtParams.rightMargin = (int)(DensityUtils.getScreenW(aty) * 120 / 720f);
		person_txt.setLayoutParams(person_txtParams);
		boundtyList.addHeaderView(header);

		refreshListView.setAdapter(adapter);

		refreshListView.setOnItemClickListener(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is cleared before the new request; onGetDataCallback clears it again
				// before adding the new tiers.
				entities.clear();
				getData();
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share_tv).setOnClickListener(this);
		splitRedTv = (TextView) findViewById(R.id.split_red);
		splitRedTv.setText(SELECT_RED);
		splitRedTv.setOnClickListener(this);
	}


	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.back:
				if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
					finish();
				} else {
					skipActivity(aty, MainActivity.class);
				}
				break;
			case R.id.share_tv:
				if (isLogin()) {
					startActivity(new Intent(aty,PopularizeActivity.class));
				} else {
					showLoginDialog();
				}
				break;
			case R.id.split_red:
				String str = ((TextView)v).getText().toString();
				// Login is checked before the label is read, so a logged-out user only gets the
				// login dialog whatever the button shows.
				if(!isLogin()) {
					showLoginDialog();
					return;
				}
				if(SPLIT_RED.equals(str)) {
					splitRed();
				}else if(SELECT_RED.equals(str)) {
					if(!hasRed) {
						showToast("没有可以拆取得红包，赶紧去邀请小伙伴吧-_-");
					} else {
						showToast("选择要拆的红包...");
					}
				} else {
					// Any label other than SPLIT_RED or SELECT_RED, in practice RED_INFO, opens
					// the packet details.
					lookInfo(false);
				}
				break;
			default:
				break;
		}
	}

	private void lookInfo(boolean isfirst) {
		Intent intent = new Intent(aty,SeckillGetList.class);
		// SeckillGetList gets the mission id as a string with type 9; isfirst is true only right
		// after a successful split.
		intent.putExtra("pid", missionId+"");
		intent.putExtra("isfirst", isfirst);
		intent.putExtra("type", 9);
		startActivity(intent);
	}

	private void getData() {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", readUID());
			params.put("token", readToken());
			params.put("ads_id", missionId);
			httpPost(params, "https://api.example/ads/reward", 1113);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void splitRed() {
		if(persons <= 0) {
			httpRequestSplitRed();
		} else {
			showTipDialog();
		}
	}

	private void httpRequestSplitRed() {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", readUID());
			params.put("token", readToken());
			params.put("ads_id", missionId);
			params.put("reward_id", reward_id);
			httpPost(params, "https://api.example/ads/getReward", 1114);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
			case 1113:
				onGetDataCallback(response);
				break;
			case 1114:
				onSplitRedCallback(response);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		try {
			refreshListView.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void onGetDataCallback(JSONObject response) {
		try {
			// Status -3 marks the user as logged out but still renders the data; -2 and 1 render
			// normally; any other status shows "msg" and stops.
			switch (response.optInt("status", 0)) {
			case -3:
				writeShare("ISLOGIN",false);
				break;
			case -2:
			case 1:
				break;
			default:
				showToast(response.optString("msg", ""));
				return;
			}
			JSONObject data = response.optJSONObject("data");
			personCountTv.setText(data.optInt("inviteNum", 0)+"");
			timeTv.setText(data.optString("inviteStart", "0000-00-00 00:00")+"　至　"+data.optString("inviteEnd", "0000-00-00 00:00"));
			persons = data.optInt("persons", 0);
			JSONArray dataArr = data.optJSONArray("rewardInfo");
			// The inner try means a missing rewardInfo array is only logged, and the button label
			// below is still updated.
			try {
				int len = dataArr.length();
				entities.clear();
				for(int i = 0;i < len;i++){
					JSONObject jsonObject = dataArr.optJSONObject(i);
					BoundtyEntity entity = new BoundtyEntity();
					entity.id = jsonObject.optInt("id", 0);
					entity.invite_num = jsonObject.optInt("invite_num", 0);
					entity.isGet = jsonObject.optInt("isGet", 0);
					entity.reward = jsonObject.optString("reward", "--");
					entity.remain_num = jsonObject.optInt("remain_num", 0);
					entity.isNeed = jsonObject.optInt("isNeed", 0);
					if(entity.isNeed == 1) hasRed = true;
					entities.add(entity);
					// Any tier already taken (isGet 1) calls setFocus(false) on the adapter.
					if(entity.isGet == 1) adapter.setFocus(false);
				}
				adapter.setData(entities);
			}catch(Exception e) {
				KJLoger.exception(e);
			}

			// After each fetch the button shows SELECT_RED when logged out or when the event is on
			// and nothing is taken yet, otherwise RED_INFO; a tier must be chosen again to reach
			// SPLIT_RED.
			if(response.optInt("status", 0) == -3) {
				splitRedTv.setText(SELECT_RED);
			}else {
				if(data.optInt("isOn", 0) == 1 && data.optInt("isGet", 0) == 0) {
					splitRedTv.setText(SELECT_RED);
				}else {
					splitRedTv.setText(RED_INFO);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void onSplitRedCallback(JSONObject response) {
		try {
			switch (response.optInt("status", 0)) {
				case -3:
					showToast(response.optString("msg", ""));
					writeShare("ISLOGIN",false);
					showLoginDialog();
					break;
				case 1:
					// On success the label moves to RED_INFO and details open with isfirst true.
					splitRedTv.setText(RED_INFO);
					lookInfo(true);
					break;
				default:
					showToast(response.optString("msg", ""));
					break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}


	private void showTipDialog() {
		if(tipDialog == null) {
			// The dialog is built once and reused; it is shown before its window content is
			// replaced, since the window content is set only after show.
			tipDialog = new AlertDialog.Builder(aty).create();
			tipDialog.show();
			tipDialog.getWindow().setContentView(LayoutInflater.from(aty).inflate(R.layout.login_dialog, null));

			((TextView)tipDialog.getWindow().findViewById(R.id.login)).setText("再争取下");
			((TextView)tipDialog.getWindow().findViewById(R.id.quxiao)).setText("就要这个");
			((TextView)tipDialog.getWindow().findViewById(R.id.title)).setText("还差"+persons+"人");
			TextView msgTv = (TextView) tipDialog.getWindow().findViewById(R.id.exit_text);
			msgTv.setText("就可以开启更大的红包，确定不再争取吗？");
			msgTv.setGravity(Gravity.LEFT);

			// "再争取下" only closes the dialog, while "就要这个" closes it and sends the split request
			// anyway.
			tipDialog.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});

			tipDialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					httpRequestSplitRed();
				}
			});
		}else {
			tipDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the destroyed activity.
		if(tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is re-fetched each time the screen returns to the foreground, for example after
		// SeckillGetList or PopularizeActivity, so counts and the button label stay current.
		getData();
	}

}
