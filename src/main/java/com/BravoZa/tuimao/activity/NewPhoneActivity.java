/*
 * Changes the user's bound mobile number. One button sends an SMS verification code to the new
 * number, and the other submits the number and code to the server. Both paths first check the
 * number with isMobileNum. The server's reply lands in onHttpSuccess, which closes the screen on
 * status 1.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.PostSMSUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class NewPhoneActivity extends BaseActivity {
	JSONObject object;
	Dialog progressDialog;
	PostSMSUtil postSMSUtil;
	Button new_code_btn, old_btn;
	EditText new_code, phone_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new_code_btn = (Button) findViewById(R.id.new_code_btn);
		old_btn = (Button) findViewById(R.id.old_btn);
		phone_new = (EditText) findViewById(R.id.phone_new);
		new_code = (EditText) findViewById(R.id.new_code);
		old_btn.setOnClickListener(click);
		new_code_btn.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons check, in order, that the number is non-empty and well formed;
			// submitting also requires a non-empty code. Each failed check shows its own toast and
			// stops.
			switch (v.getId()) {
				case R.id.new_code_btn://获取验证码
					if (phone_new.getText().toString().length() > 0) {
						if (isMobileNum(phone_new.getText().toString())) {
							code();
						} else {
							showToast(NewPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
						}
					} else {
						showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
					}
					break;
				case R.id.old_btn:
					if (phone_new.getText().toString().length() > 0) {
						if (isMobileNum(phone_new.getText().toString())) {
							if (new_code.getText().toString().length() > 0) {
								updata();
							} else {
								showToast(NewPhoneActivity.this, "请输入手机验证码！", Toast.LENGTH_LONG);
							}
						} else {
							showToast(NewPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
						}
					} else {
						showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
					}
					break;
			}
		}
	};

	public void myclick(View v) {
		switch (v.getId()) {
			case R.id.back_new:
				finish();
				break;
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_new_phone);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9. For example,
	 * 13812345678 matches, but 12812345678 and 1381234567 do not. The pattern is compiled again on
	 * every call.
	 */
	public static boolean isMobileNum(String num) {
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	private void code() {
		// Created on the first code request and reused for later ones.
		if (postSMSUtil == null) {
			postSMSUtil = new PostSMSUtil();
		}
		// The button is handed to PostSMSUtil along with the number and the code type updatesms2.
		postSMSUtil.postCode(this, phone_new.getText().toString(),
				"updatesms2", new_code_btn);
	}

	/**
	 * Posts the new number, its code and the stored token and uid. A JSONException is only logged,
	 * and the post still goes out.
	 */
	private void updata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("newphone", phone_new.getText().toString());
			jsonObj.put("validation_code_new", new_code.getText().toString());
			jsonObj.put("token", readToken());
			jsonObj.put("uid", readUID());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://appapi.sample-service.example/user/editphone");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		doHttpUpdataCallBack(response);
	}

	/**
	 * Status 1 shows a success toast and finishes; otherwise the server's msg is shown and the
	 * screen stays open. Parse errors are only logged.
	 */
	private void doHttpUpdataCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				showToast(this, "修改手机成功！", Toast.LENGTH_LONG);
				finish();
			} else {
				String msg = object.getString("msg");
				showToast(this, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
