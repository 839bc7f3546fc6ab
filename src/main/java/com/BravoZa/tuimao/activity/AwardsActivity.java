/*
 * Shows one reward mission's details and lets a logged-in user join it or share it. initWidget
 * binds the views and calls getInfo, which posts the mission id with the user's uid and token.
 * onHttpSuccess routes each reply by its request code: the detail reply fills the texts and
 * banner, stores the join URL and share fields, and enables or disables the buttons. The
 * participation and share clicks read those stored fields, so they only hold real values after a
 * detail reply has arrived. A completed share comes back through the ShareUtiles callback into
 * sharesuccess, which reports the channel to the server.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.widget.oversroll.ToastView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshScrollView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 中奖活动详情
 */
public class AwardsActivity extends BaseActivity {

	private PullToRefreshScrollView refresh_scrollview;
	private ShareUtiles shareUtiles;
	/**
	 * Taken from the launching intent's "missionId" extra; it stays 0 when the extra is absent,
	 * and that 0 is still sent as ads_id.
	 */
	private long missionId = 0;
	// 活动数据
	private TextView name, validity_time, residue_number, activity_price, activity_rule, activity_step;
	private Button participation, share;
	private ImageView banner_img;
	
	/**
	 * url, imageurl, title, text and ads_type are filled only by doHttpGetInfo; until then they
	 * are null or 0, and myClick passes them on as they are.
	 */
	private String url;
	private String imageurl;
	private String title;
	private String text;
	private KJBitmap kjBitmap;
	private int ads_type;
	
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_awards_info);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			this.missionId = getIntent().getLongExtra("missionId", 0);
			// The callback runs once a share through the dialog succeeds, and hands the entity and
			// chosen channel to sharesuccess so the server is told.
			shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {
				@Override
				public void shareSuccess(ShareEntity shareEntity, int channel) {
					sharesuccess(shareEntity, channel);
				}
			});// 分享
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		banner_img = (ImageView) findViewById(R.id.banner_img);
		name = (TextView) findViewById(R.id.name);
		validity_time = (TextView) findViewById(R.id.validity_time);
		residue_number = (TextView) findViewById(R.id.residue_number);
		activity_price = (TextView) findViewById(R.id.activity_price);
		activity_rule = (TextView) findViewById(R.id.activity_rule);
		activity_step = (TextView) findViewById(R.id.activity_step);
		refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		participation = (Button) findViewById(R.id.participation);
		share = (Button) findViewById(R.id.share);
		kjBitmap=new KJBitmap();
		
		// 下拉刷新
		refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The refresh indicator is closed right after getInfo returns, not in the response
				// handler.
				getInfo();
				refresh_scrollview.onRefreshComplete();
			}
		});
		
		// 获取数据
		getInfo();
	}

	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.back_titile:
			// If MainActivity is still on the KJActivityStack, finishing returns to it; otherwise
			// skipActivity opens MainActivity, so leaving this screen always lands on the main
			// screen.
			if (KJActivityStack.create().findActivity(MainActivity.class ) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		case R.id.participation:
			//立即参与
			if (isLogin()) {
				Intent intent=new Intent(ctx, WebMissionActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("ads_type", ads_type);
				startActivity(intent);
			} else {
				showLoginDialog();
			}
			break;
		case R.id.share:
			//分享
			if (isLogin()) {
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.adsId =missionId + "";
				shareEntity.title =title;
				shareEntity.imageurl =imageurl;
				shareEntity.msg = text;
				shareEntity.url = url;
				// Every share from this screen is tagged "apply", and adsId carries the mission id
				// as a string.
				shareEntity.type = "apply";
				shareUtiles.setShareEntity(shareEntity);
				shareUtiles.showShareDialog();
			} else {
				showLoginDialog();
			}
			break;

		}
	}
	
	
	
	/**
	 * 请求活动详情
	 */
	private void getInfo() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		// Request code 1113 is how onHttpSuccess routes this reply to doHttpGetInfo, so it must
		// stay different from Constans.SHARE_SUCCESS.
		httpPost(jsonObj, "https://api.example/ads/detail", 1113);
	}

	/**
	 * 分享成功
	 */
	private void sharesuccess(ShareEntity shareEntity,int channel) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", shareEntity.adsId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("channel", channel);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://api.example/ads/sharesuccess", Constans.SHARE_SUCCESS);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
			case 1113:
				doHttpGetInfo(response);
				break;
			case Constans.SHARE_SUCCESS:
				doHttpShareSuccessCallback(response);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理活动详情返回
	 * 
	 * @param response
	 */
	public void doHttpGetInfo(JSONObject response) {
		try {
			// Only status 1 counts as success; any other status shows the server's "msg" text
			// instead.
			if (response.optInt("status", 0) == 1) {
				JSONObject data = response.getJSONObject("data");
				if (data == null) {
					showToast("数据获取失败");
				} else {
					// When is_on is anything but 1, including missing, both buttons become
					// unclickable and grey; the fields below are still filled.
					if (!(data.optInt("is_on")==1)) {
						showToast(ctx, "活动已结束！", Toast.LENGTH_SHORT);
						participation.setClickable(false);
						participation.setBackgroundResource(R.drawable.draw_bead_gray);
						share.setClickable(false);
						share.setBackgroundResource(R.drawable.draw_bead_gray);
					}
					
					//有效期
					String start_time_ymd = data.optString("start_time_ymd");
					String close_time_ymd = data.optString("close_time_ymd");
					// "有效期：" is 4 characters, so the span starts at 4 and spans both dates plus
					// the "-" between them; with two 10-character dates it colours characters 4 to
					// 25.
					setText(validity_time, "有效期："+start_time_ymd+"-"+close_time_ymd, 4,4+start_time_ymd.length()+1+close_time_ymd.length());
					
					//剩余次数
					String free_times = data.optString("free_times","--");
					// The span starts after the 5-character "剩余次数：" and its end adds 1 so the
					// trailing "次" is coloured too; free_times "3" colours positions 5 to 7, "3次".
					setText(residue_number, "剩余次数："+free_times+"次", 5,5+free_times.length()+1);
					
					//活动单价
					String ads_price = data.optString("ads_price","--");
					setText(activity_price, "活动单价："+ads_price+"元", 5,5+ads_price.length()+1);
					
					//活动规则
					String task_regular = data.optString("task_regular","--");
					String task_step = data.optString("task_step","--");
					activity_rule.setText(task_regular);
					activity_step.setText(task_step);
					//名称
					name.setText(data.optString("customer_name"));
					
					//活动类型
					ads_type = Integer.parseInt(data.optString("ads_type"));
					//分享头部参数
					url = data.optString("ads_url");
					imageurl =  data.optString("ads_pic");
					title = data.optString("welTitle");
					text = data.optString("welDesc");
					
					// A missing is_login defaults to -1 as well, so the stored login flag is
					// cleared and a login toast is shown in that case too.
					if (data.optInt("is_login",-1)==-1) {
						writeShare("ISLOGIN",false);
						showToast("请登录");
					}
					
					//Banner图片
					if (imageurl.equals("")||imageurl.isEmpty()) {
						banner_img.setVisibility(View.VISIBLE);
						banner_img.setImageResource(R.drawable.icon_nopic);
						
					}else{
						kjBitmap.display(banner_img, imageurl, 0, 0, R.drawable.icon_nopic);
					}
					
					//是否能够参与 0：不能
					int can_join =data.optInt("can_join");
					// can_join 0, or a missing key, greys out and disables participation,
					// independent of the is_on check above.
					if (can_join == 0) {
						participation.setBackgroundResource(R.drawable.draw_bead_gray);
						participation.setClickable(false);
					}
					
					//是否能分享，以及可分享的平台
					if (data.optInt("can_shared")==-1) {
						share.setBackgroundResource(R.drawable.draw_bead_gray);
						share.setClickable(false);
					} else {
						JSONObject share_plat = data.optJSONObject("share_plat");
						// The platform list is reset first, so each reply sets the platforms
						// afresh; a platform stays visible only when its flag is exactly 1, and a
						// missing flag defaults to 0 and hides it.
						shareUtiles.resetPlats();
						int qzone = share_plat.optInt("qzone",0);
						int micromessenger = share_plat.optInt("micromessenger",0);
						int circleoffriends = share_plat.optInt("circleoffriends",0);
						int webp = share_plat.optInt("webp",0);
						
						if (!(qzone==1)) {
							shareUtiles.setShowQQSpace(false);
						}
						if (!(micromessenger==1)) {
							shareUtiles.setShowMicroFriends(false);
						}
						if (!(circleoffriends==1)) {
							shareUtiles.setShowMicroCircle(false);
						}
						if (!(webp==1)) {
							shareUtiles.setShowQQFriends(false);
						}
					}
				}
			 } else {
				 String msg = response.getString("msg");
				 showToast(ctx, msg, Toast.LENGTH_LONG);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doHttpShareSuccessCallback(JSONObject response) {
		try {
			if (response.optInt("status", 0) == 1) {
				JSONObject jo = response.getJSONObject("data");
				String point = jo.optString("point");
				// The points popup is skipped only for the exact string "0"; the success toast
				// shows either way.
				if (!"0".equals(point)) {
					ToastView.makeText(aty, point, 1.5).show();
				}
				showToast(ctx, "分享成功！", Toast.LENGTH_LONG);
			} else {
				String msg = response.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	/**
	 * 设置字体颜色
	 * @param mTV
	 * @param msg
	 */
	@Override
	public void setText(TextView mTV, String msg,int start,int end) {
		SpannableString text = new SpannableString(msg);
		text.setSpan(new ForegroundColorSpan(0xffff681d), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTV.setText(text);
	}
}
