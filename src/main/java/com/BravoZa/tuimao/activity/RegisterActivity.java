/*
 * Registers a new account by phone number. The screen watches the SMS store through
 * SMSContentObserver, which is given the code field. A click handler drives two flows: the code
 * button sends a verification SMS through PostSMSUtil, and the register button validates every
 * field in order before register posts them. The response handler saves the returned user id,
 * name, token and phone, then opens PerfectLocationActivity. An ISREGISTER flag marks a device
 * that has already submitted an invite code, and CheckRegister locks the invite field on later
 * visits.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.recever.SMSContentObserver;
import com.BravoZa.tuimao.utils.PostSMSUtil;
import com.BravoZa.tuimao.widget.oversroll.AutoClearEditText;
import com.BravoZa.tuimao.widget.oversroll.ToastView;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public class RegisterActivity extends BaseActivity {
	AutoClearEditText phone_register;
	EditText twopassword;
	EditText code_register;
	AutoClearEditText name_register;
	EditText sharecode;
	EditText password;
	Button code_btn;
	CheckBox checkbox_register;
	EditText code_change;
	RelativeLayout sharecode_layout;
	Context context;
	JSONObject object;
	TextView chakan;
	
	private SMSContentObserver content;
	private PostSMSUtil postSMSUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		code_btn = (Button) findViewById(R.id.code_btn);
		code_change = (EditText) findViewById(R.id.code_change);
		checkbox_register = (CheckBox) findViewById(R.id.checkbox_register);
		checkbox_register.setChecked(true);
		phone_register = (AutoClearEditText) findViewById(R.id.phone_register);
		code_register = (EditText) findViewById(R.id.code_register);
		name_register = (AutoClearEditText) findViewById(R.id.name_register);
		password = (EditText) findViewById(R.id.password);
		twopassword = (EditText) findViewById(R.id.twopassword);
		sharecode = (EditText) findViewById(R.id.sharecode);
		sharecode_layout = (RelativeLayout) findViewById(R.id.sharecode_layout);
		chakan = (TextView) findViewById(R.id.chakan);
		chakan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		chakan.setOnClickListener(click);
		
		content = new SMSContentObserver(
				new Handler(), this, code_register);
		// Registered on the whole SMS tree including descendants; onDestroy must unregister this
		// same observer or it outlives the activity.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		
		CheckRegister();
	}

	private void CheckRegister() {
		// Reads the flag that register writes under the same key when an invite code is typed;
		// once it is set, the invite field becomes unfocusable and shows a hint instead.
		boolean isRegister = PreferenceHelper.readBoolean(aty, "tuimao",
				"ISREGISTER", false);
		if (isRegister) {
			sharecode_layout.setBackgroundResource(R.drawable.code_bg);
			sharecode.setFocusable(false);
			sharecode.setHint("该设备已填过邀请码");
		}

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_register);
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_register:
			finish();
			break;
		case R.id.code_btn:
			if (phone_register.getText().length() > 0) {
				if (isMobileNum(phone_register.getText().toString())) {
					// Created lazily and kept, so repeated taps reuse one PostSMSUtil.
					if (postSMSUtil == null)
						postSMSUtil = new PostSMSUtil();
					postSMSUtil.postCode(this, phone_register.getText()
							.toString(), "regsms", code_btn);
				} else
					showToast(this, "请输入正确的手机号码!", Toast.LENGTH_LONG);
			} else {
				showToast(this, "请输入手机号码!", Toast.LENGTH_LONG);
			}
			break;
		case R.id.register_btn:
			// Checks run in a fixed order and only the first failure is reported: phone present,
			// phone format, code, nickname, password present, length 6 to 12, passwords match,
			// then the agreement box.
			if (phone_register.getText().toString().length() > 0) {
				if (isMobileNum(phone_register.getText().toString())) {
					if (code_register.getText().toString().length() > 0) {
						if (name_register.getText().toString().length() > 0) {
							if (password.getText().toString().length() > 0) {
								// Length must be greater than 5 and less than 13, so 6 and 12 pass
								// while 5 or 13 fail.
								if (password.getText().toString().length() > 5
										&& password.getText().toString()
												.length() < 13) {
									if (twopassword
											.getText()
											.toString()
											.equals(
													password.getText()
															.toString())) {
										if (checkbox_register.isChecked())
											register();
										else
											showToast(this, "请勾选协议！", Toast.LENGTH_LONG);
									} else {
										showToast(this, "两次输入的密码不一致!", Toast.LENGTH_LONG);
									}
								} else
									showToast(this, "请输入6-12位密码!", Toast.LENGTH_LONG);
							} else {
								showToast(this, "请输入密码!", Toast.LENGTH_LONG);
							}
						} else {
							showToast(this, "请输入您的昵称!", Toast.LENGTH_LONG);
						}
					} else {
						showToast(this, "请输入手机验证码!", Toast.LENGTH_LONG);
					}
				} else {
					showToast(this, "请输入正确的手机号码!", Toast.LENGTH_LONG);
				}
			} else {
				showToast(this, "请输入手机号码!", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	public void register() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone",phone_register.getText().toString());
			jsonObj.put("password", password.getText().toString());
			jsonObj.put("username", name_register.getText().toString());
			jsonObj.put("validation_code", code_register.getText().toString());
			String code = sharecode.getText().toString();
			Random r = new Random();
			// Without an entered invite code, a default one may be filled in, depending on saved settings
			if(TextUtils.isEmpty(code)){
				if(readShareBoolean("control",false)){
					// nextInt(101) returns 0 to 100 inclusive, so with ratio 30 the draws 0 to 30
					// pass, 31 chances in 101; with ratio 0 a draw of 0 still passes, 1 in 101.
					int i = r.nextInt(101);
					if(i <= readShareInt("ratio",0)){
						// The choice between the two fixed codes is an even coin toss.
						boolean pickFirst = r.nextBoolean();
						if(pickFirst)
							code = "AAAAAA";
						else
							code = "MMMMMM";
					}
				}
			}else{
				// Only a code typed by the user sets the flag; a filled-in default does not.
				writeShare("ISREGISTER", true);
			}
			// share_code is always sent, even when empty, carrying whatever value the branches
			// above left.
			jsonObj.put("share_code",code);
			jsonObj.put("authType", "0");
			jsonObj.put("device_id", SystemTool.getPhoneIMEI(aty));
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://appapi.service.example/user/register");
	}

	@Override
	protected void onHttpStart(int httpCode) {
		showProgressDialog("注册账号中，请稍候...");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		doHttpRegisterCallBack(response);
	}

	private void doHttpRegisterCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject data = object.getJSONObject("data");
				// The optString defaults stop a missing field from throwing, so only status and
				// data are required; a missing field is saved as an empty string.
				String uid = data.optString("uid", "");
				String uname = data.optString("username", "");
				String token = data.optString("token", "");
				String phone = data.optString("mobile", "");
				// With no default given, a missing point becomes an empty string, which the check
				// below treats as nothing to show.
				String point = data.optString("point");
				writeShare("kUID_KEY", uid);
				writeShare("kUNAME_KEY", uname);
				writeShare("kUTOKEN_KEY", token);
				writeShare("kPHONE_KEY", phone);
				writeShare("ISLOGIN", true);
				showToast(this, "注册成功！", Toast.LENGTH_LONG);
				if(!"".equals(point))
					ToastView.makeText(context, point, 1.5).show();
				Intent intent = new Intent(context, PerfectLocationActivity.class);
				// This screen is not finished here, so it stays on the back stack beneath the next
				// one.
				startActivity(intent);
			} else {
				String msg = object.getString("msg");
				showToast(this, msg, Toast.LENGTH_LONG);
			}

		} catch (Exception e) {
			// A parse error is only logged; no message reaches the user.
			KJLoger.exception(e);
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chakan:
				startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getContentResolver().unregisterContentObserver(content);
	}

	public static boolean isMobileNum(String num) {
		// Matches exactly 11 digits, starting with 1 followed by 3 to 9: for example 13000000000
		// passes, while 12000000000 or a 10-digit number fails.
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
}
