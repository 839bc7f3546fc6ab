/*
 * Drives an answer-to-earn mission screen: initWidget requests the mission detail with code 1113,
 * and its callback fills in the like icon and count, share options, preview page and question
 * list. Tapping the award button opens a bottom sheet whose AnswerAdapter callback stores each
 * chosen answer in questionEntities and marks notAnswers. Once every question is marked, the
 * answers are posted with code 1114; a like posts 1116. onHttpSuccess routes every reply by these
 * codes. A successful submission shows the outcome in the PopuWindowUtil window, disables the
 * award button and returns result 100 with missionId to the caller.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.AnswerAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.QuestionEntity;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.ShareUtiles;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;

/**
 * 答题任务的页面
 * 
 */
public class AnswerMissionDetailActivity extends BaseActivity {

	/**
	 * Answer sheet, rebuilt on every showAnswerDialog call; it is null until the award button is
	 * first tapped, hence the null checks wherever it is dismissed.
	 */
	PopupWindow popupWindow;
	private WebView webview;
	private ImageView good_img;
	private TextView good_num_tv;
	private TextView answer_award;
	private ListView questionsList;
	private Dialog dialog1;

	View view;
	private long missionId;
	private int resultCode = 0;// 答题成功返回码为100 默认为0 表示失败

	private PopuWindowUtil popuWindowUtil;
	private ImageView tip_iv;
	private TextView tip_tv;
	private TextView tip_tv_01;

	private ShareUtiles shareUtiles;

	private HashMap<String, Boolean> sharlist;

	private ShareEntity shareEntity;
	private ArrayList<QuestionEntity> questionEntities;
	/**
	 * One flag per question, indexed like questionEntities; it is recreated all false each time
	 * detail loads and set true by the adapter callback once that row is answered.
	 */
	private boolean[] notAnswers;

	/**
	 * Shown in the sheet's income line as ads_price*income_percent; both stay "--" until detail
	 * data arrives.
	 */
	String income_percent = "--";
	String ads_price = "--";

	@Override
	public void setRootView() {
		view = LayoutInflater.from(aty).inflate(R.layout.activity_answer_detail,null);
		setContentView(view);
	}

	@Override
	public void initData() {
		super.initData();
		sharlist = new HashMap<String, Boolean>();

		questionEntities = new ArrayList<QuestionEntity>();
		try {
			// Defaults to 0 when the caller passed no id; this value is sent as ads_id in all
			// three requests.
			missionId = this.getIntent().getLongExtra("missionId", 0);

			popuWindowUtil = new PopuWindowUtil(this, R.layout.activity_answer_popu_layout);
			popuWindowUtil.setOutsideTouchable(false);
			KJLoger.debug("missionId:" + missionId);

			shareEntity = new ShareEntity();
			shareUtiles = new ShareUtiles(this, null);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();

		answer_award = (TextView) findViewById(R.id.answer_award);
		answer_award.setOnClickListener(this);

		good_img = (ImageView) findViewById(R.id.good_img);
		good_img.setOnClickListener(this);

		this.findViewById(R.id.share_tv).setOnClickListener(this);

		this.findViewById(R.id.back).setOnClickListener(this);

		Button button = (Button) popuWindowUtil.getContentView().findViewById(R.id.submit);
		button.setOnClickListener(this);
		// 设置弹出窗口大小
		int w = (int) (DensityUtils.getScreenW(this) * 0.7);
		// w is 70% of the screen width, so on a 1080 px screen the result window is 756 by 756 and
		// the submit button gets 604 (756*0.8, truncated).
		popuWindowUtil.setPopuWH(w, w);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		params.width = (int) (w * 0.8);
		button.setLayoutParams(params);

		tip_tv = (TextView) popuWindowUtil.getContentView().findViewById(R.id.tip_tv);
		tip_iv = (ImageView) popuWindowUtil.getContentView().findViewById(R.id.tip_iv);
		tip_tv_01 = (TextView) popuWindowUtil.getContentView().findViewById(R.id.tip_tv_01);

		good_num_tv = (TextView) findViewById(R.id.good_num_tv);

		webview = (WebView) findViewById(R.id.webview); // 网页
		WebSettings setting = webview.getSettings();
		setSettings(setting);
		webview.setWebViewClient(new TMWebViewClient());

		// Sent as soon as the widgets exist; the reply arrives later in onHttpSuccess under code
		// 1113.
		getMissionDetailByHttp();

	}

	// 设置webView一些参数
	private void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true); // 让安卓支持js,直接影响页面显示
		setting.setBuiltInZoomControls(true); // 启用内置缩放
		setting.setDisplayZoomControls(false); // 隐藏缩放按钮
		setting.setSupportZoom(true);// 可以缩放
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		// 加载页面适用于window
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sheet is dismissed while paused, so on return it stays closed until the award button
		// is tapped again.
		webview.onPause();

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	private class TMWebViewClient extends WebViewClient {
		// 在内部对当前的链接地址进行打开,就不会提示调用浏览器或第三方浏览器了
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		case R.id.back:
			webview.loadUrl("about:blank");// 清除可能存在的媒体
			// If MainActivity is still on the stack, this screen just closes; otherwise
			// skipActivity moves to MainActivity.
			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;

		case R.id.share_tv:
			/* 分享 */
			shareUtiles.showShareDialog();

			break;
		case R.id.good_img:
			clickZan();
			break;
		case R.id.answer_award:
			// showAnswerDialog must run first, because it builds the popupWindow shown next, which
			// is null before the first tap.
			showAnswerDialog();
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.answer_tv:
			try {
				// Finds the first unanswered question; for example, flags {true,false,true} scroll
				// to row 1 and stop with a toast. The answers are posted only when every flag is
				// true.
				int len = notAnswers.length;
				for (int i = 0; i < len; i++) {
					if (!notAnswers[i]) {
						questionsList.smoothScrollToPosition(i);
						showToast("未答完...");
						return;
					}
				}
				submitAnswer();

			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		case R.id.dialog_close:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.submit:
			// Closes the result window opened by doSubmitAnswerCallback.
			popuWindowUtil.close();
			break;
		default:
			break;
		}
	}

	private void submitAnswer() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());

			// Builds two parallel comma lists in question order: an_ids 5 and 7 answered with 12
			// and 20 give "5,7" and "12,20". Commas go only between items, so an empty list sends
			// empty strings.
			StringBuilder question_ids = new StringBuilder();
			StringBuilder answer_ids = new StringBuilder();
			int len = questionEntities.size();
			for (int i = 0; i < len; i++) {
				question_ids.append(questionEntities.get(i).an_id);
				answer_ids.append(questionEntities.get(i).answerEntityId);
				if (i < len - 1) {
					question_ids.append(",");
					answer_ids.append(",");
				}
			}
			jsonObj.put("question_ids", question_ids.toString());
			jsonObj.put("answer_ids", answer_ids.toString());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		// The reply comes back through onHttpSuccess as 1114.
		httpPost(jsonObj, "https://appapi.site.example/ads/readAnswer", 1114);
	}

	/** 点赞接口 */
	private void clickZan() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// The reply is handled by doClickZanCallback under code 1116.
		httpPost(jsonObj, "https://appapi.site.example/ads/adsLike", 1116);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webview.loadUrl("about:blank");// 清除可能存在的媒体

			// The caller receives missionId with resultCode, which is 100 after a successful
			// submission and 0 otherwise.
			Intent data = new Intent();
			data.putExtra("missionId", missionId);
			setResult(resultCode, data);

			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/***
	 * 1.加载地址: adsId 传过来的id page 1 uid token
	 */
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
		httpPost(jsonObject, "https://appapi.site.example/ads/detail", 1113);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// Routes by the request code given to httpPost, not by the HTTP status.
		switch (httpCode) {
		case 1113:
			doHttpGetMissionInfoCallback(response);
			break;
		case 1114:
			doSubmitAnswerCallback(response);
			break;
		case 1116:
			doClickZanCallback(response);
			break;
		default:
			break;
		}
	}

	/* 提交回答结果回调 */
	private void doSubmitAnswerCallback(JSONObject response) {
		try {
			// status defaults to 0, so a reply without it falls to the default branch and only
			// shows msg.
			switch (response.optInt("status", 0)) {

			case -3:// token 过期
				// The return still runs the finally block below.
				showLoginDialog();
				showToast(response.optString("msg", ""));
				return;
			case 1:
				showToast(response.optString("msg", ""));
				// A money of 0 is shown as a wrong answer and any other amount as earnings; 0.5,
				// for example, shows 获得0.5元.
				double money = response.optJSONObject("data").optDouble("money", 0);
				if (money == 0) {
					tip_iv.setImageResource(R.drawable.answer_error);
					tip_tv.setText("啊哦，回答错误!");
				} else {
					tip_iv.setImageResource(R.drawable.answer_right);
					tip_tv_01.setVisibility(View.GONE);
					tip_tv.setText("获得" + money + "元");
				}
				popuWindowUtil.show();

				// The award button becomes a plain, unclickable label carrying the message and
				// amount, so the sheet cannot be opened again.
				answer_award.setText(response.optString("msg", "") + " 获得￥" + money);
				answer_award.setTextSize(14);
				answer_award.setBackgroundDrawable(null);
				answer_award.setClickable(false);
				resultCode = 100;
				Intent data = new Intent();
				data.putExtra("missionId", missionId);
				// Once set here, the caller gets 100 however this screen is later finished.
				setResult(resultCode, data);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			default:
				showToast(response.optString("msg", ""));
				break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		} finally {
			if (dialog1 != null && dialog1.isShowing()) {
				dialog1.dismiss();
			}
		}
	}

	/* 点赞回调 */
	private void doClickZanCallback(JSONObject response) {
		try {
			if (response.optInt("status", 0) == 1) {
				// On status 1 the icon switches to liked and the count comes from data.nums; any
				// other status only shows msg.
				good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
				JSONObject data = response.optJSONObject("data");
				good_num_tv.setText(data.optString("nums", ""));
				good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
				showToast("点赞成功！");
			} else {
				showToast(response.optString("msg", ""));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpGetMissionInfoCallback(JSONObject response) {
		try {
			// Any status other than 1 is ignored without a message.
			if (response.optInt("status", 0) == 1) {
				JSONObject data = response.optJSONObject("data");
				if (data == null) {
					showToast("数据获取失败");
				} else {
					sharlist.clear();

					income_percent = data.optString("income_percent", "--");
					ads_price = data.optString("ads_price", "--");

					// is_like defaults to -2, so a missing flag shows the not-liked icon.
					if (data.optInt("is_like", -2) == 1) {
						good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
					} else {
						good_img.setImageResource(R.drawable.mission_detail_dianzan);
					}

					// getInt throws when is_on is absent, which jumps to the outer catch and skips
					// all setup below. A finished mission disables the award button, while an
					// already answered one turns it into a label.
					if (data.getInt("is_on") != 1) {
						answer_award.setClickable(false);
						answer_award.setBackgroundResource(R.drawable.button);
						showToast(ctx, "任务已结束！", Toast.LENGTH_SHORT);
					} else if (data.optInt("is_done", -2) == 1) {
						answer_award.setText("你已经答过了");
						answer_award.setTextSize(14);
						answer_award.setBackgroundDrawable(null);
						answer_award.setClickable(false);

					}
					
					//题目
					JSONArray questionArray = data.optJSONArray("question_list");
					//答案
					try {
						// This parsing has its own try, so a missing or malformed question list
						// stops only this loop and the page and share setup below still run.
						// Questions are appended, so earlier entries stay unless cleared first, as
						// doLoginSuccess does.
						int quesLen = questionArray.length();
						notAnswers = new boolean[quesLen];
						for (int i = 0; i < quesLen; i++) {
							QuestionEntity questionE = new QuestionEntity();
							JSONObject questionObject = questionArray.optJSONObject(i);

							questionE.an_id = questionObject.optInt("an_id", 0);
							questionE.question = questionObject.optString("question", "无标题");
							questionE.answerEntities = new ArrayList<QuestionEntity.AnswerEntity>();

							JSONArray answerArray = questionObject.optJSONArray("answer_list");
							int lengAn = answerArray.length();
							for (int j = 0; j < lengAn; j++) {
								QuestionEntity.AnswerEntity anwserE = new QuestionEntity.AnswerEntity();
								JSONObject answerObj = answerArray.optJSONObject(j);
								anwserE.id = answerObj.optInt("id", 0);
								anwserE.answer = answerObj.optString("name", "");

								questionE.answerEntities.add(anwserE);
							}
							questionEntities.add(questionE);
						}
					} catch (Exception e) {
						KJLoger.exception(e);
					}

					String preview_url = data.optString("preview_url", "about:blank");
					String ads_url = data.optString("ads_url", "about:blank");
					// The WebView shows preview_url, while sharing uses ads_url; both fall back to
					// about:blank.
					webview.loadUrl(preview_url);

					shareEntity.title = data.optString("welTitle", "标题");
					shareEntity.msg = data.optString("welDesc", "内容");
					shareEntity.imageurl = data.optString("welPic", "");
					shareEntity.url = ads_url;

					shareUtiles.setShareEntity(shareEntity);
					String like_times = data.optString("like_times", "0");
					good_num_tv.setText(like_times);

					JSONObject share_plat = data.optJSONObject("share_plat");
					shareUtiles.resetPlats();

					// 设置是否显示平台 这里是关闭指定的平台
					int qzone = share_plat.optInt("qzone", 0);
					int micromessenger = share_plat.optInt("micromessenger", 0);
					int circleoffriends = share_plat.optInt("circleoffriends", 0);
					int webp = share_plat.optInt("webp", 0);

					// A platform stays offered only when its flag is exactly 1; a missing flag
					// reads as 0 and hides it. The webp flag controls QQ friends.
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
	 * 创建popup - answerDialog
	 */
	private PopupWindow showAnswerDialog() {
		// Any open sheet is dismissed before a new PopupWindow and adapter replace it, so only one
		// sheet exists at a time.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View popView = LayoutInflater.from(aty).inflate(R.layout.activity_answer_layout, null);
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.answer_dialog_height));
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.getContentView().findViewById(R.id.answer_tv).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.dialog_close).setOnClickListener(this);

		((TextView) popupWindow.getContentView().findViewById(R.id.income)).setText("我的收益:" + ads_price + "*" + income_percent);

		questionsList = (ListView) popupWindow.getContentView().findViewById(R.id.answer_list);
		questionsList.setAdapter(new AnswerAdapter(aty, questionEntities, new AnswerAdapter.CheckedCallback() {

			@Override
			public void callback(int questionId, int answerId, int position) {
				KJLoger.debug("questionId:" + questionId + ",answerId:" + answerId + ",position:" + position);
				int len = questionEntities.size();
				// position marks the notAnswers row, while the answer is stored on the first
				// entity whose an_id equals questionId.
				notAnswers[position] = true;
				for (int i = 0; i < len; i++) {
					if (questionEntities.get(i).an_id == questionId) {
						questionEntities.get(i).answerEntityId = answerId;
						break;
					}
				}
			}
		}));

		return popupWindow;
	}

	@Override
	protected void onDestroy() {
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Called unconditionally, since popuWindowUtil is created in initData.
		popuWindowUtil.close();

		super.onDestroy();
	}

	@Override
	protected void doLoginSuccess() {
		// Clearing first keeps the reload from appending the same questions a second time.
		questionEntities.clear();
		getMissionDetailByHttp();
	}

}
