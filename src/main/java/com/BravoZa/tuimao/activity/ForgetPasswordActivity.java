/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password
 * entered twice. The layout's click handler routes to myclick: the code button validates the phone
 * and asks PostSMSUtil to send a code, and the submit button checks every field before
 * forgetPassword posts them. The reply comes back through the BaseActivity callbacks keyed by
 * request code 1113. On success the user is stored as logged in and MainActivity opens. An
 * SMSContentObserver watches the SMS provider from onCreate until onDestroy and is given the code
 * field.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.recever.SMSContentObserver;
import com.BravoZa.tuimao.utils.PostSMSUtil;
import com.BravoZa.tuimao.widget.oversroll.AutoClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class ForgetPasswordActivity extends BaseActivity {
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_forget_password);
	}

	Button code_forget;
	EditText code_edit_forget, twopassword_forget, password_forget;
	AutoClearEditText phone_forget;
	private PostSMSUtil postSMSUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code_forget = (Button) findViewById(R.id.code_forget);
		phone_forget = (AutoClearEditText) findViewById(R.id.phone_forget);
		code_edit_forget = (EditText) findViewById(R.id.code_edit_forget);
		twopassword_forget = (EditText) findViewById(R.id.twopassword_forget);
		password_forget = (EditText) findViewById(R.id.password_forget);
		// The observer is registered on the whole SMS provider with descendants included, so
		// changes under any sub-URI reach it; onDestroy unregisters the same instance.
		content = new SMSContentObserver(new Handler(), this, code_edit_forget);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_forget:
			finish();
			break;
		case R.id.code_forget:
			// Checks run in order (non-empty, then pattern) so an empty field gets its own message
			// before the format check.
			if (phone_forget.getText().toString().length() > 0) {
				if (isMobileNum(phone_forget.getText().toString())) {
					// Created on first use and then reused for later code requests.
					if (postSMSUtil==null) {
						postSMSUtil = new PostSMSUtil();
					}
					// The code button is passed along with the phone and the "forgetsms" type.
					postSMSUtil.postCode(this,phone_forget.getText().toString(), "forgetsms",code_forget);
					
				} else {
					showToast(ctx, "请输入正确的手机号码!", Toast.LENGTH_LONG);
				}
			} else {
				showToast(ctx, "请输入手机号码!", Toast.LENGTH_LONG);
			}
			break;
		case R.id.forget_btn:
			if (phone_forget.getText().toString().length() > 0) {
				if (isMobileNum(phone_forget.getText().toString())) {
					if (code_edit_forget.getText().toString().length() > 0) {
						if (password_forget.getText().toString().length() > 0) {
							// Both bounds are exclusive, so only passwords of 6 to 12 characters
							// pass.
							if (password_forget.getText().toString().length() > 5
									&& password_forget.getText().toString()
											.length() < 13) {
								// The confirmation must match exactly, case and spaces included,
								// before the request is sent.
								if (twopassword_forget.getText().toString()
										.equals(password_forget.getText().toString())) {
									forgetPassword();
								}else {
									showToast(ctx, "两次输入的密码不一致!", Toast.LENGTH_LONG);
								}

							} else {
								showToast(ctx, "请输入6-12位密码!", Toast.LENGTH_LONG);
							}

						} else {
							showToast(ctx, "请输入您的昵称!", Toast.LENGTH_LONG);

						}

					} else {
						showToast(ctx, "请输入手机验证码!", Toast.LENGTH_LONG);

					}

				} else {
					showToast(ctx, "请输入正确的手机号码!", Toast.LENGTH_LONG);

				}
			} else {
				showToast(ctx, "请输入手机号码!", Toast.LENGTH_LONG);
			}
			break;
		}
	}

	JSONObject object;

	/**
	 * Builds the request from the current field text; a JSONException is only logged, and the post
	 * still goes out with whatever keys were set.
	 */
	public void forgetPassword() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_forget.getText().toString());
			jsonObj.put("password", password_forget.getText().toString());
			jsonObj.put("validation_code", code_edit_forget.getText().toString());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// 1113 is the request code that onHttpStart and onHttpSuccess switch on to recognise this
		// call.
		httpPost(jsonObj, "https://appapi.service.example/user/retrievepassword", 1113);
	}
	Dialog progressDialog;

	@Override
	protected void onHttpStart(int httpCode) {
		super.onHttpStart(httpCode);
		// Only request 1113 shows the progress dialog; other codes fall through to the base
		// behaviour.
		switch (httpCode) {
		case 1113:
			showProgressDialog("加载中...");
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			doHttpForgetPasswordCallback(response);
			break;
		}
	}

	/**
	 * A status of 1 stores uid, token, mobile and the ISLOGIN flag, then replaces this screen with
	 * MainActivity; any other status shows the server's msg. A missing data object or key throws
	 * and is only logged, so the user sees nothing in that case.
	 */
	private void doHttpForgetPasswordCallback(JSONObject object) {
		try {
			int status = object.optInt("status");
			if (status == 1) {
				String uid = object.getJSONObject("data").optString("uid");
				String token = object.getJSONObject("data").getString("token");
				String phone = object.getJSONObject("data").getString("mobile");
				writeShare("kUID_KEY", uid);
				writeShare("kUTOKEN_KEY", token);
				writeShare("kPHONE_KEY", phone);
				writeShare("ISLOGIN", true);
					showToast(ctx, "密码找回成功！", Toast.LENGTH_LONG);
					Intent intent = new Intent(this,MainActivity.class);
					startActivity(intent);
					finish();
				
			}else {
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}

	/**
	 * Accepts exactly 11 digits starting with 1 and then 3 to 9; for example "13812345678"
	 * matches, while "12812345678" fails on its second digit and a 10-digit number fails on
	 * length.
	 */
	public static boolean isMobileNum(String num) {
		Pattern p = Pattern
				.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);

		return m.matches();

	}

	private SMSContentObserver content;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the observer would keep receiving SMS changes after the activity is gone.
		getContentResolver().unregisterContentObserver(content);
	}
}
