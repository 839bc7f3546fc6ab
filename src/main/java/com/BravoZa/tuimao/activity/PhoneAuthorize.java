/*
 * Verifies the user's phone number with a voice code. The user requests a call through
 * PostSMSUtil, types the code, and submit posts it with uid, token and phone. The response comes
 * back through onHttpSuccess under request code 1114 and goes to doSubmitCallBack, which reports
 * errors or moves on to MainActivity. The intent's type extra decides whether the screen offers a
 * back button or a skip dialog that also leads to MainActivity.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.PostSMSUtil;
import com.BravoZa.tuimao.utils.TMUtile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/***
 * 手机认证，语音验证码
 *  参数uid, token， 手机号phone，验证类型为voicesms
 */
public class PhoneAuthorize extends BaseActivity {

	private TextView skip;
	private TextView call_phone;
	private EditText auth_code;
	private Button get_voice_code;
	private Button submit;
	private Button back;
	private PostSMSUtil postSMSUtil;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_phone_authorize);
		skip = (TextView) findViewById(R.id.skip);
		call_phone = (TextView) findViewById(R.id.call_phone);
		auth_code = (EditText) findViewById(R.id.auth_code);
		get_voice_code = (Button) findViewById(R.id.get_voice_code);
		submit = (Button) findViewById(R.id.submit);
		back = (Button) findViewById(R.id.back);
	}

	@Override
	public void initData() {
		super.initData();
		String type = getIntent().getStringExtra("type");
		// For any other type value, including a missing one, both views keep the visibility set in
		// the layout.
		if ("perfect".equals(type)) { // 来自完善资料的来电认证activity
			back.setVisibility(View.GONE);
			skip.setVisibility(View.VISIBLE);
		} else if ("info".equals(type)) {// 来自个人资料的来电认证页面
			back.setVisibility(View.VISIBLE);
			skip.setVisibility(View.GONE);
		}
		String phone = readPhone();
		String msg = "手机号:" +phone;
		TMUtile.setText(call_phone,msg,4,11);

	}

	public void myclick(View view) {
		switch (view.getId()) {
		case R.id.back: // 完善资料入口，不显示
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.skip:
			setdialog();
			break;
		case R.id.get_voice_code:// 获取验证码
			postCode();
			break;
		}
	}

	private void postCode() {
		// Created on the first tap and reused for later requests.
		if (postSMSUtil == null) {
			postSMSUtil = new PostSMSUtil();
		}
		postSMSUtil.postCode(PhoneAuthorize.this, readPhone(), "voicesms",
				get_voice_code);
	}

	private void submit() {
		String codeString = auth_code.getText().toString();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("phone", readPhone());
			jsonObj.put("type", "voicesms");
			jsonObj.put("voice_code", codeString);
		} catch (JSONException e1) {
			// A failed put is only logged; the request is still sent with whatever fields were
			// added before it.
			KJLoger.exception(e1);
		}
		// 1114 tags this request so onHttpSuccess can pick out its response; responses with other
		// codes are ignored there.
		httpPost(jsonObj, "https://api.example/user/checkVoiceCode",
				1114);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		switch (httpCode) {
		case 1114:
			doSubmitCallBack(object);
			break;

		default:
			break;
		}
	}

	private void doSubmitCallBack(JSONObject object) {
		int status = object.optInt("status");
		String msg = object.optString("msg");
		// Statuses -8 through -1 show the server's message in a long toast. Status 1 shows the
		// message, opens MainActivity with judge 3 and closes this screen. Anything else,
		// including a missing status that optInt reads as 0, gets a generic toast.
		switch (status) {
		case -8:
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
			showToast(ctx, msg, Toast.LENGTH_LONG);
			break;
		case 1:
			showToast(msg);
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.putExtra("judge", 3);
			startActivity(intent);
			finish();
			break;
		default:
			showToast("推猫走神了...");
			break;
		}
	}

	AlertDialog dialog;
	Intent intent;
	public void setdialog() {
		dialog = new AlertDialog.Builder(PhoneAuthorize.this).create();
		// show() comes before the content is replaced, because an AlertDialog builds its own
		// layout when first shown and would otherwise overwrite the custom one.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.custom_dialog);
		((TextView) dialog.getWindow().findViewById(R.id.editext))
				.setText("完成手机认证将获取1元奖励，是否跳过？");
		Button confrim = ((Button) dialog.getWindow().findViewById(R.id.login));
		confrim.setText("确定");
		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Unlike a successful submit, skipping starts MainActivity without calling finish,
				// so this screen stays on the back stack.
				intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("judge", 3);
				startActivity(intent);
			}
		});
		dialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

	}
}
