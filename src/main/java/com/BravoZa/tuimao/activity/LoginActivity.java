/*
 * Logs the user in by phone and password or by WeChat authorization, and finishes with
 * LOGIN_SUCCESS once the credentials are stored. Both paths post to the same login endpoint with
 * different request codes. onHttpSuccess saves uid, token and phone on status 1; for WeChat,
 * STATUS_WEIXIN_UNBOUND opens the bind-phone screen with the WeChat profile. Success after
 * binding, registering or recovering a password is detected on return, by comparing the stored
 * token or checking the login flag.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.utils.TMStringUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 登录：手机号+密码，或微信登录(微信未绑定手机时转到绑定手机页)。
 * 登录成功返回结果码 Constans.LOGIN_SUCCESS(1000)。
 */
public class LoginActivity extends BaseActivity {

	/** 微信登录时服务器返回此状态表示该微信还没有绑定手机 */
	private static final int STATUS_WEIXIN_UNBOUND = 2;

	private EditText phone_login, password_login;
	/**
	 * The WeChat profile map from the last successful authorization, reused by bindPhone to
	 * prefill the bind screen. It is set before the login request is sent, so it is present when
	 * the unbound status arrives.
	 */
	private HashMap<String, Object> weixinUser;
	/**
	 * The token stored just before the bind screen opens. A different, non-empty token afterwards
	 * means the bind screen logged the user in.
	 */
	private String tokenBeforeBind;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		phone_login = (EditText) findViewById(R.id.phone_login);
		password_login = (EditText) findViewById(R.id.password_login);
		((Button) findViewById(R.id.back_login)).setOnClickListener(this);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.weixin_login)).setOnClickListener(this);
		((TextView) findViewById(R.id.register_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.retrieve_text)).setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back_login:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.weixin_login:
			loginByWeixin();
			break;
		case R.id.register_text:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.retrieve_text:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		String phone = phone_login.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are sent as typed.
		String password = password_login.getText().toString();
		if (phone.length() == 0) {
			showToast("请输入手机号码!");
		} else if (!TMStringUtils.isMobileNum(phone)) {
			showToast("请输入正确的手机号码!");
		} else if (password.length() == 0) {
			showToast("请输入密码!");
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("phone", phone);
				jsonObj.put("password", password);
			} catch (JSONException e) {
				KJLoger.exception(e);
			}
			httpPost(jsonObj, "https://appapi.example/user/login", Constans.LOGIN_BY_COMMON);
		}
	}

	/**
	 * 微信授权取得用户信息后，用openid登录
	 */
	private void loginByWeixin() {
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, final HashMap<String, Object> res) {
				// ShareSDK callbacks can arrive off the main thread, so each one moves to the UI
				// thread before touching fields, showing toasts or starting the request.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						weixinUser = res;
						JSONObject jsonObj = new JSONObject();
						try {
							// String.valueOf turns a missing value into the text "null" rather
							// than throwing.
							jsonObj.put("openid", String.valueOf(res.get("openid")));
							jsonObj.put("unionid", String.valueOf(res.get("unionid")));
							jsonObj.put("authType", "2");
						} catch (JSONException e) {
							KJLoger.exception(e);
						}
						httpPost(jsonObj, "https://appapi.example/user/login", Constans.LOGIN_BY_WEIXIN);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("微信授权失败");
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("取消微信授权");
					}
				});
			}
		});
		showToast("正在启动微信中...");
		wechat.showUser(null);
	}

	@Override
	protected void onHttpStart(int httpCode) {
		showProgressDialog("登录中...");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		int status = response.optInt("status", 0);
		if (status == 1) {
			JSONObject data = response.optJSONObject("data");
			// Missing uid, token or phone values are stored as empty strings.
			writeShare(Constans.kUID_KEY, data.optString("uid", ""));
			writeShare(Constans.kUTOKEN_KEY, data.optString("token", ""));
			writeShare(Constans.kPHONE_KEY, data.optString("phone", ""));
			writeShare(Constans.ISLOGIN, true);
			showToast("登录成功！");
			loginSuccess();
		} else if (status == STATUS_WEIXIN_UNBOUND && httpCode == Constans.LOGIN_BY_WEIXIN) {
			bindPhone();
		} else {
			showToast(response.optString("msg"));
		}
	}

	/**
	 * 微信用户绑定手机(注册)
	 */
	private void bindPhone() {
		int sex = 0;
		try {
			// A missing sex value becomes the string "null", which fails to parse and leaves sex
			// at 0.
			sex = Integer.parseInt(String.valueOf(weixinUser.get("sex")));
		} catch (NumberFormatException e) {
			KJLoger.exception(e);
		}
		Intent intent = new Intent(this, WxPhoneActivity.class);
		intent.putExtra("sex", sex);
		intent.putExtra("openid", String.valueOf(weixinUser.get("openid")));
		intent.putExtra("unionid", String.valueOf(weixinUser.get("unionid")));
		intent.putExtra("nickname", String.valueOf(weixinUser.get("nickname")));
		intent.putExtra("headimgurl", String.valueOf(weixinUser.get("headimgurl")));
		tokenBeforeBind = readToken();
		startActivityForResult(intent, Constans.BIND_WEIXIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定页注册成功时只写入了新的uid和token，没有结果码
		if (requestCode == Constans.BIND_WEIXIN) {
			String token = readToken();
			// tokenBeforeBind holds the old token. If the bind screen wrote a new one, the two
			// differ and login completes. If the user backed out, the token is unchanged and this
			// screen stays open.
			if (!TextUtils.isEmpty(token) && !token.equals(tokenBeforeBind)) {
				writeShare(Constans.ISLOGIN, true);
				loginSuccess();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从注册页、找回密码页回来时已登录
		if (isLogin() && !isFinishing()) {
			loginSuccess();
		}
	}

	/**
	 * The result is set before finish, so the caller receives it in onActivityResult.
	 */
	private void loginSuccess() {
		setResult(Constans.LOGIN_SUCCESS);
		finish();
	}
}
