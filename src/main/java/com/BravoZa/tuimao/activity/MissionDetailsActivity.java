/*
 * Shows a mission's detail page and drives sharing it. initData reads missionId and builds a
 * ShareUtiles whose success callback posts the share channel back to the server. initWidget wires
 * the views and requests the detail with code 1113. onHttpSuccess routes each reply by its request
 * code. The detail reply fills the texts, loads the preview page and limits the share platforms.
 * The take reply either opens the share dialog or reacts to errors, such as offering location on
 * status -1, after which a successful area update retries the take request.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.LocationUitls;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.widget.oversroll.ToastView;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 任务详情页
 */
public class MissionDetailsActivity extends BaseActivity {

	private WebView webview;
	private TextView price, area, times, rule, share_tv;
	private RelativeLayout rule_group;
	/**
	 * Request code passed to httpPost and matched in onHttpSuccess to route the take reply.
	 */
	public static final int HTTP_REQ_SHARE_MISSION = 203;
	private ShareUtiles shareUtiles;
	private HashMap<String, Boolean> sharlist;
	/**
	 * Stays 0 when the intent carries no missionId, and that 0 is then sent as ads_id in every
	 * request.
	 */
	private long missionId = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_mission_detail);
	}

	@Override
	public void initData() {
		super.initData();
		sharlist = new HashMap<String, Boolean>();
		try {
			missionId = getIntent().getLongExtra("missionId", 0);
			KJLoger.debug("missionId:" + missionId);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// The callback fires after a share succeeds and hands the channel to sharesuccess, which
		// posts it for the server to check.
		shareUtiles = new ShareUtiles(this,
				new ShareUtiles.ShareListenerCallback() {
					@Override
					public void shareSuccess(ShareEntity shareEntity,
							int channel) {
						sharesuccess(channel);
					}
				});
	}

	@Override
	public void initWidget() {
		super.initWidget();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.show_detail_iv).setOnClickListener(this);
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setOnClickListener(this);
		findViewById(R.id.rl).setOnClickListener(this);
		rule_group = (RelativeLayout) findViewById(R.id.rule_group);
		rule_group.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings setting = webview.getSettings();
		setSettings(setting);
		webview.setWebViewClient(new TMWebViewClient());
		area = (TextView) findViewById(R.id.area);
		rule = (TextView) findViewById(R.id.rule);
		price = (TextView) findViewById(R.id.price);
		times = (TextView) findViewById(R.id.times);
		// The detail request is sent only after the WebView and text views are found, because its
		// reply writes to them.
		getMissionDetailByHttp();
	}

	private class TMWebViewClient extends WebViewClient {
		/**
		 * 和Activity绑定的webView如果在原有的界面上定向网页时就 不会从webview跳出去直接在里面执行了
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);//设置是否显示缩放按钮
		setting.setDisplayZoomControls(false);//是否显示webview默认的缩放按钮
		setting.setSupportZoom(true);//设置是否支持缩放
		setting.setDomStorageEnabled(true);//是否启用dom缓存
		setting.setDatabaseEnabled(true);
		// With both wide viewport and overview mode on, a page that declares a wide viewport is
		// zoomed out to fit the screen width.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The page is blanked and the activity leaves the same way as the
		// back button in widgetClick, while other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 重点：WebView加载空白页
			webview.loadUrl("about:blank");
			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			webview.loadUrl("about:blank");
			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		case R.id.share_tv:
			shareByHttp();
			break;
		case R.id.show_detail_iv:
			// Toggles the rule panel. A state that is neither GONE nor VISIBLE, such as INVISIBLE,
			// leaves the panel unchanged.
			if (rule_group.getVisibility() == View.GONE) {
				rule_group.setVisibility(View.VISIBLE);
			} else if (rule_group.getVisibility() == View.VISIBLE) {
				rule_group.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 进入分享界面，JSON：ads_id,uid,token,系统类型和版本
	 */
	private void shareByHttp() {
		// Besides the share button, this is also called by setAreaOperation after a location
		// update succeeds, so a region-blocked share is retried.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("system_type", "android");
			jsonObj.put("system_version", SystemTool.getSystemVersion());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/ads/take", HTTP_REQ_SHARE_MISSION);
	}

	private void getMissionDetailByHttp() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ads_id", missionId);
			jsonObject.put("page", 1);
			jsonObject.put("uid", readUID());
			jsonObject.put("token", readToken());
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// 1113 is the request code that onHttpSuccess matches for the detail reply.
		httpPost(jsonObject, "https://appapi.example/ads/detail", 1113);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// Replies with any other code are ignored here once the superclass has handled them.
		switch (httpCode) {
		case HTTP_REQ_SHARE_MISSION:
			doHttpShareCallback(response);
			break;
		case 1113:
			doHttpGetMissionInfoCallback(response);
			break;
		case Constans.UPDATE_USER_INFO:
			setAreaOperation(response);
			break;
		case Constans.SHARE_SUCCESS:
			doHttpShareSuccessCallback(response);
			break;
		}
	}

	private void setAreaOperation(JSONObject datas) {
		try {
			// On status 1, the province name is saved under is_location in the tuimao preferences
			// and the take request is retried. On -3 the server message is shown, and other
			// statuses do nothing.
			if (datas.optInt("status", 0) == 1) {
				int status = datas.optInt("status", 0);
				KJLoger.debug("状态:" + status);
				if (status == 1) {
					// optJSONObject returns null for a missing data or userinfo, so the next call
					// throws. The catch then logs it and the retry is skipped.
					JSONObject userinfo = datas.optJSONObject("data").optJSONObject("userinfo");
					String locationName = userinfo.optString("provincename");
					showToast("定位成功！");
					PreferenceHelper.write(aty, "tuimao", "is_location", locationName);
					shareByHttp();
				} else {
					String msg = datas.optString("msg", "");
					showToast(msg);
				}
			} else if (datas.optInt("status", 0) == -3) {
				showToast(datas.optString("msg"));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpShareSuccessCallback(JSONObject response) {
		try {
			if (response.optInt("status", 0) == 1) {
				String point = response.getJSONObject("data").optString("point");
				// A point of "0" shows no points toast. Any other value, for example "5", is
				// passed to ToastView with 1.5.
				if (!"0".equals(point)) {
					ToastView.makeText(aty, point,
							1.5).show();
				}
				Intent intent = new Intent();
				intent.putExtra("missionId", missionId);
				// Result code 100 with missionId goes back to the starting activity. It equals
				// REFRESH_REQUEST in MissionListActivity.
				setResult(100, intent);
				showToast(ctx, "分享成功！", Toast.LENGTH_LONG);
			} else {
				String msg = response.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpShareCallback(JSONObject response) {
		try {
			// Status 1 opens the share dialog. -3 asks the user to log in, and -1 offers location.
			// -2 and ±13 to ±17 only show the server message, and any other status shows a generic
			// error.
			switch (response.optInt("status", 0)) {
			case 1:
				// 开启分享SDK
				JSONObject data = response.optJSONObject("data");
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.title = data.optString("wel_tle", "");
				shareEntity.msg = data.optString("wel_desc", "");
				shareEntity.imageurl = data.optString("wel_pic", "");
				shareEntity.url = data.optString("ads_url", "");
				shareUtiles.setShareEntity(shareEntity);
				shareUtiles.showShareDialog();
				/* 分享之后的逻辑，开放接口方法，回调执行分享成功API */
				break;
			case -2:
				showToast(response.optString("msg", ""));
				break;
			case -3:
				showLoginDialog();
				showToast(response.optString("msg", ""));
				break;
			case -17:
			case -16:
			case -15:
			case -14:
			case -13:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				showToast(response.optString("msg", ""));
				break;
			case -1:
				// Status -1 is the region-limit case. The dialog lets the user run location, and
				// setArea then posts the result.
				showLocationDialog(response.optString("msg", ""));
				showToast(response.optString("msg", ""));
				break;
			default:
				showToast("请求数据错误...");
				break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 任务数据回调方法
	 * @param response
	 */
	private void doHttpGetMissionInfoCallback(JSONObject response) {
		try {
			if (response.optInt("status", 0) == 1) {
				JSONObject data = response.optJSONObject("data");
				if (data == null) {
					showToast("数据获取失败");
				} else {
					// Both the share list and the platform flags are reset before this reply
					// applies them. This way a repeated detail reply, such as the one after login,
					// does not keep the previous limits.
					sharlist.clear();
					shareUtiles.resetPlats();

					// A missing is_on reads as 0, so the share button is disabled in that case
					// too.
					if (data.optInt("is_on") != 1) {
						share_tv.setClickable(false);
						share_tv.setBackgroundResource(R.drawable.button);
						showToast(ctx, "任务已结束！", Toast.LENGTH_SHORT);
					}

					String preview_url = data.optString("preview_url", "about:blank");
					webview.loadUrl(preview_url);

					String income_percent = data.optString("income_percent", "--");
					String ads_price = data.optString("ads_price", "--");
					// For ads_price 2 and income_percent 0.5 this shows 单价：2*0.5元/次. A missing
					// field shows -- in its place.
					price.setText(new StringBuilder("单价：" ).append(ads_price).append("*").append(income_percent).append("元/次").toString());

					String ads_area = data.optString("ads_area", "");
					// The test is whether the nationwide label contains ads_area. So an ads_area
					// equal to that label shows no limit, while a province name is shown as given.
					if ("全国".contains(ads_area)) {
						area.setText("有效区域：无限制");
					} else {
						area.setText(new StringBuilder("有效区域：").append(ads_area).toString());
					}

					String free_times = data.optString("free_times", "--");
					times.setText(new StringBuilder("剩余次数：").append(free_times).toString());

					String task_regular = data.optString("task_regular", "--");
					rule.setText(new StringBuilder("任务规则：") .append(task_regular).toString());

					// A missing share_plat is null, so the next line throws and the catch skips
					// all the platform limits below.
					JSONObject share_plat = data.optJSONObject("share_plat");
					shareUtiles.resetPlats();
					int qzone = share_plat.optInt("qzone", 0);// QQ空间
					int micromessenger = share_plat.optInt("micromessenger", 0);// 微信好友
					int circleoffriends = share_plat.optInt("circleoffriends", 0);// 微信朋友圈
					int webp = share_plat.optInt("webp", 0);// QQ好友
					// Each platform is hidden unless its flag is exactly 1. A missing flag reads
					// as 0 and also hides it.
					if (qzone != 1) {
						shareUtiles.setShowQQSpace(false);
					}
					if (micromessenger != 1) {
						shareUtiles.setShowMicroFriends(false);
					}
					if (circleoffriends != 1) {
						shareUtiles.setShowMicroCircle(false);
					}
					if (webp != 1) {
						shareUtiles.setShowQQFriends(false);
					}
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 地区限制显示的dialog
	 * @param msg
	 */
	private void showLocationDialog(String msg) {
		// The loginDialog field is reused for this location prompt, so a dialog it already holds
		// is dismissed before being replaced.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		loginDialog = new AlertDialog.Builder(aty).create();
		// The dialog is shown before its window content is swapped for the custom layout, since
		// AlertDialog sets up its own content when shown.
		loginDialog.show();
		View view = LayoutInflater.from(aty).inflate(R.layout.login_dialog,null);
		loginDialog.getWindow().setContentView(view);
		TextView text = (TextView) view.findViewById(R.id.exit_text);
		TextView set = (TextView) view.findViewById(R.id.login);
		text.setText(msg);
		// The confirm button of the reused login layout is relabelled as the location action. It
		// dismisses the dialog and then starts location.
		set.setText("定位");
		loginDialog.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginDialog.dismiss();
				location();
			}
		});
		loginDialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginDialog.dismiss();
			}
		});
	}

	/**
	 * 获取位置信息
	 */
	public void location() {
		// The progress dialog is closed in locationHandle when the result message arrives.
		showProgressDialog("定位中...");
		LocationUitls location = new LocationUitls();
		location.location(aty, this.locationHandle);
	}

	/**
	 * 定位结果
	 */
	public Handler locationHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			// msg.obj is read as a String of the form province-city, so "A-B" gives province A and
			// city B. The failure text shows a toast, and an address without a dash is ignored.
			String address = (String) msg.obj;
			if ("定位失败".equals(address)) {
				showToast("定位失败");
			} else {
				KJLoger.debug("定位结果:" + address);
				if (address.contains("-")) {
					String[] split = address.split("-");
					String p = split[0] == null ? "-" : split[0];
					String c = split[1] == null ? "-" : split[1];
					setArea(p, c);
				}
			}
		}
	};

	/**
	 * 提交定位结果
	 * @param province
	 * @param city
	 */
	public void setArea(String province, String city) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// edit 1 is sent with province_name and city_name. The reply returns under
			// UPDATE_USER_INFO and goes to setAreaOperation.
			jsonObj.put("edit", 1);
			jsonObj.put("province_name", province);
			jsonObj.put("city_name", city);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/user/userinfo", Constans.UPDATE_USER_INFO);
	}

	/**
	 * 分享成功，开放接口，向服务器进行验证
	 * @param channel
	 */
	private void sharesuccess(int channel) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// channel is the value handed to the ShareUtiles callback. The reply is routed by
			// SHARE_SUCCESS to doHttpShareSuccessCallback.
			jsonObj.put("channel", channel);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/ads/sharesuccess", Constans.SHARE_SUCCESS);
	}

	@Override
	protected void doLoginSuccess() {
		// After login the detail is fetched again, which sends the fresh uid and token.
		getMissionDetailByHttp();
	}

	@Override
	protected void onDestroy() {
		try {
			// Dialogs are dismissed before super.onDestroy. Errors here are only logged, so
			// destruction still continues.
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			shareUtiles.closeDialog();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		super.onDestroy();
	}

}
