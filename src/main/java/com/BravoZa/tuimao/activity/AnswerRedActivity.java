/*
 * Loads one question task named by the missionId intent extra, lets the user pick an answer,
 * submits it and shows the result in a popup. Every onResume calls getData, which posts a request
 * tagged 1113. onHttpSuccess routes that reply to onGetDataCallback, which fills the price,
 * remaining count and question, and builds one radio button per answer. Checking a button stores
 * its tag in answerValue and sets isSelect. Tapping the submit text then posts the answer tagged
 * 1114, which is handled by onSubmitCallback. Both callbacks use setSubmitText to lock or unlock
 * the answer list from a status code.
 */
package com.BravoZa.tuimao.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.TMRadioGroup;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;

public class AnswerRedActivity extends BaseActivity
		implements RadioGroup.OnCheckedChangeListener {

	private ImageView end_icon, tip_iv;

	private TextView // 微信号
			weixin_num_tv,
			// 剩余次数
			last_num_tv,
			// 标题，价格，提交结果，弹窗提示
			quetion_title_tv,
			price_tv, submit_tv, tip_tv, tip_tv_01;

	/**
	 * Defaults to 0 when the intent has no extra, and is sent as adsid in both requests.
	 */
	private long missionId = 0;

	private TMRadioGroup anwser_list;

	private PopuWindowUtil popuWindowUtil;

	// 答案ID
	private int answerValue, questionId;

	// 选中了答案的标志,默认没有答案
	private boolean isSelect = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_answer_red);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			// The popup is built here because initWidget reads views from its content view; if
			// this block throws, popuWindowUtil stays null and initWidget fails.
			missionId = getIntent().getLongExtra("missionId", 0);
			popuWindowUtil = new PopuWindowUtil(this,
					R.layout.activity_answer_popu_layout);
			// Touches outside the popup do not dismiss it; only its submit button closes it,
			// through widgetClick.
			popuWindowUtil.setOutsideTouchable(false);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 微信
		weixin_num_tv = (TextView) findViewById(R.id.weixin_num);
		// 标题
		quetion_title_tv = (TextView) findViewById(R.id.quetion_title);
		// 答案列表
		anwser_list = (TMRadioGroup) findViewById(R.id.anwser_list);
		anwser_list.setVisibility(View.VISIBLE);
		// The listener also fires for the programmatic setChecked calls made while the answer list
		// is rebuilt.
		anwser_list.setOnCheckedChangeListener(this);
		// 价格
		price_tv = (TextView) findViewById(R.id.price);
		// 剩余次数
		last_num_tv = (TextView) findViewById(R.id.last_num);
		// 提交结果
		submit_tv = (TextView) findViewById(R.id.answer_tv);
		// 结束标志
		end_icon = (ImageView) findViewById(R.id.end_icon);
		// Stays hidden unless parsing the question fails in onGetDataCallback.
		end_icon.setVisibility(View.GONE);

		// 弹窗包含布局
		Button bt = (Button) popuWindowUtil.getContentView()
				.findViewById(R.id.submit);
		bt.setOnClickListener(this);
		// 弹窗尺寸
		int size = (int) (DensityUtils.getScreenW(this) * .7);
		popuWindowUtil.setPopuWH(size, size);
		// The cast requires the button's parent in the popup layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bt.getLayoutParams();
		params.width = (int) (size * .8);
		bt.setLayoutParams(params);

		tip_tv = (TextView) popuWindowUtil.getContentView()
				.findViewById(R.id.tip_tv);
		tip_iv = (ImageView) popuWindowUtil.getContentView()
				.findViewById(R.id.tip_iv);
		tip_tv_01 = (TextView) popuWindowUtil.getContentView()
				.findViewById(R.id.tip_tv_01);

		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Statuses 7 and 8 show the given text and lock the list. Status -6 ignores the text, shows a
	 * fixed label and locks the list. Any other status restores the submit background and listener
	 * and unlocks the list.
	 */
	private void setSubmitText(int type, String str) {
		switch (type) {
		// 已完成
		case 7:
		case 8:
			submit_tv.setText(str);
			submit_tv.setBackgroundDrawable(null);
			submit_tv.setOnClickListener(null);
			anwser_list.setTouchable(false);
			break;
		// 已结束
		case -6:
			submit_tv.setText("已结束");
			submit_tv.setBackgroundDrawable(null);
			submit_tv.setOnClickListener(null);
			anwser_list.setTouchable(false);
			break;
		// 未回答，未登录
		default:
			submit_tv.setText("提交");
			submit_tv.setBackgroundResource(R.drawable.mission_detail_bt);
			submit_tv.setOnClickListener(this);
			anwser_list.setTouchable(true);
			break;
		}
	}

	/**
	 * Runs on every onResume, so the task is reloaded and the answer list rebuilt each time the
	 * activity returns to the foreground.
	 */
	private void getData() {
		try {
			JSONObject js = new JSONObject();
			js.put("uid", readUID());
			js.put("token", readToken());
			js.put("adsid", missionId);
			// 1113 comes back as httpCode in onHttpSuccess and selects onGetDataCallback.
			httpPost(js, "https://api.app.example/ads/taskactionApp", 1113);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			// If MainActivity is still on the stack, finishing returns to it; otherwise
			// skipActivity opens it so the user lands there.
			if (KJActivityStack.create()
					.findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		case R.id.answer_tv:
			// Login is checked before the selection, so a logged-out user sees the login dialog
			// even after choosing an answer.
			if (!isLogin()) {
				showLoginDialog();
			} else if (!isSelect) {
				showToast("亲，您还没有选择答案哦...");
			} else {
				submitResult();
			}
			break;
		case R.id.submit:
			popuWindowUtil.close();
			break;
		default:
			break;
		}
	}

	/**
	 * questionId is the an_id of the first question in the last getData reply, and answerValue is
	 * the tag of the checked radio; both are 0 if never set.
	 */
	private void submitResult() {
		try {
			JSONObject js = new JSONObject();
			js.put("uid", readUID());
			js.put("token", readToken());
			js.put("adsid", missionId);
			js.put("answerID", questionId);
			js.put("answer", answerValue);
			httpPost(js, "https://api.app.example/ads/truefalseAPP", 1114);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			onGetDataCallback(response);
			break;
		case 1114:
			onSubmitCallback(response);
			break;
		default:
			break;
		}
	}

	private void onSubmitCallback(JSONObject response) {
		try {
			// Statuses 1 and -2 both read data and show the popup; only the image and text differ.
			int status = response.optInt("status", 0);
			switch (status) {
			case 1:
			case -2:
				JSONObject data = response.optJSONObject("data");
				double money = data.optDouble("money", 0);
				if (status == -2) {
					tip_iv.setImageResource(R.drawable.answer_error);
					tip_tv.setText("啊哦，回答错误!");
				} else {
					tip_iv.setImageResource(R.drawable.answer_right);
					tip_tv_01.setVisibility(View.GONE);
					tip_tv.setText("获得" + money + "元");
				}
				popuWindowUtil.show();
				last_num_tv.setText("剩余次数：" + data.optString("count", "--") + "次");
				showToast(response.optString("msg", ""));
				// After any answer the list is locked with status 7, matching the finished state
				// that getData would report.
				setSubmitText(7, "我的收益：" + money + "元");
				break;
			default:
				showToast(response.optString("msg", ""));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void onGetDataCallback(JSONObject response) {
		try {
			int status = response.optInt("status", 0);
			switch (status) {
			// 未回答
			case 1:
			case 7:
			case -6:
			case 8:
				JSONObject data = response.optJSONObject("data");
				price_tv.setText("单价：" + data.optString("adsmoney", "--") + "元");
				last_num_tv.setText("剩余次数：" + data.optString("count", "--") + "次");
				weixin_num_tv.setText(data.optString("wxNum", "----"));

				JSONArray questionArray = data.optJSONArray("answer");
				try {
					// Only the first entry of the answer array is shown.
					JSONObject js = questionArray.optJSONObject(0);
					questionId = js.optInt("an_id", 0);
					quetion_title_tv.setText(js.optString("question", ""));
					String str = data.optString("money", "--");
					setSubmitText(status, "我的收益：" + str + "元");

					JSONArray answerArray = js.optJSONArray("answer_list");
					// 已选答案
					int optionId = js.optInt("option", -1);
					// Clearing first keeps repeated loads on resume from stacking duplicate
					// buttons.
					anwser_list.removeAllViews();
					for (int i = 0, len = answerArray.length(); i < len; i++) {
						JSONObject answerObj = answerArray.optJSONObject(i);
						RadioButton radio = new RadioButton(aty);
						radio.setGravity(Gravity.CENTER);
						radio.setPadding((int) aty.getResources()
								.getDimension(R.dimen.radio_padding), 0, 0, 0);
						radio.setButtonDrawable(R.drawable.answer_radiobutton_select);
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, (int) aty.getResources()
								.getDimension(R.dimen.picture_album_item_title_height), 0,
								0);
						radio.setLayoutParams(params);
						int id = answerObj.optInt("id", 0);
						// onCheckedChanged reads this tag back into answerValue.
						radio.setTag(id);
						radio.setText(answerObj.optString("name", ""));
						radio.setTextSize(15);
						anwser_list.addView(radio, i);
						// Restoring the earlier choice also fires onCheckedChanged, which sets
						// isSelect.
						if (id == optionId)
							((RadioButton)anwser_list.getChildAt(i)).setChecked(true);
					}
				} catch (Exception e) {
					// Any failure in the block above, such as a missing answer array, hides the
					// list and shows the end icon; here the raw money string is shown without the
					// earnings prefix.
					setSubmitText(status, data.optString("money", "--"));
					end_icon.setVisibility(View.VISIBLE);
					// 题目为空
					anwser_list.setVisibility(View.GONE);
					KJLoger.exception(e);
				}
				break;
			// 未登录
			case -3:
				// Stores false under ISLOGIN and keeps the submit text clickable, so a tap reaches
				// the login check in widgetClick.
				writeShare("ISLOGIN", false);
				submit_tv.setOnClickListener(this);
				showToast(response.optString("msg", ""));
				break;
			default:
				showToast(response.optString("msg", ""));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag is the Integer set when the radio was built, unboxed here.
		answerValue = (int)(group.findViewById(checkedId)).getTag();
		isSelect = true;
	}



	@Override
	protected void onDestroy() {
		// The popup is closed before super.onDestroy, while the activity's window still exists.
		popuWindowUtil.close();
		super.onDestroy();
	}
}
