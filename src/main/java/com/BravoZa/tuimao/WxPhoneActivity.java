/*
 * Collects a phone number, SMS code, password and optional share code to register an account
 * linked to the third-party identity passed in by the launching Intent. Tapping the code button
 * calls codepost() and starts a 60-second countdown on the shared Timer. Tapping register runs a
 * chain of form checks and then register(). Both requests wrap their JSON in one encrypted,
 * Base64-encoded "alldata" field and unwrap replies the same way. A successful registration stores
 * the returned session in SharedPreferences and closes the screen.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.activity.AgreementActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPhoneActivity extends Activity {

	EditText phone_wx, code_wx, password, twopassword,sharecode;
	CheckBox checkbox_wx;
	TextView chakan;
	Button code_wx_btn,register_btn;
	private static Toast mToast = null;
	/**
	 * Countdown seconds left before the code button re-enables; written by the click handler and
	 * decremented by the timer task on the UI thread.
	 */
	private int time;
	/**
	 * One Timer shared by every countdown; each press of the code button schedules a new task on
	 * it.
	 */
	private Timer timer = new Timer();
	/**
	 * Base prefix joined to the "user/verificationcode" and "user/register" paths.
	 */
	String kApiURL = "https://api.shop.example/";
	TimerTask task;
	Dialog progressDialog;
	int sex;
	String unionid,openid,nickname,headimgurl;
	/**
	 * Last decrypted server reply; both request handlers overwrite it.
	 */
	JSONObject object;
	SharedPreferences ud;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_phone);
		// Reads the third-party identity from the launching Intent's extras, which this screen
		// expects to be present; openid, nickname and headimgurl are later sent by register().
		sex=getIntent().getExtras().getInt("sex");
		openid=getIntent().getExtras().getString("openid");
		unionid=getIntent().getExtras().getString("unionid");
		nickname=getIntent().getExtras().getString("nickname");
		headimgurl=getIntent().getExtras().getString("headimgurl");
		phone_wx = (EditText) findViewById(R.id.phone_wx);
		code_wx = (EditText) findViewById(R.id.code_wx);
		sharecode = (EditText) findViewById(R.id.sharecode);
		password = (EditText) findViewById(R.id.password);
		twopassword = (EditText) findViewById(R.id.twopassword);
		checkbox_wx = (CheckBox) findViewById(R.id.checkbox_wx);
		chakan = (TextView) findViewById(R.id.chakan);
		chakan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		code_wx_btn = (Button) findViewById(R.id.code_wx_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		code_wx_btn.setOnClickListener(click); //验证码
		chakan.setOnClickListener(click);//查看协议
		register_btn.setOnClickListener(click);//注册账号
	}

	/**
	 * Handles only back_wx, which just closes the screen; any other id is ignored.
	 */
	public void myclick(View v) { // 点击事件
		switch (v.getId()) {
		case R.id.back_wx:
			finish();// 返回
			break;
		default:
			break;
		}
	}

	/**
	 * One listener serves three views and dispatches on the clicked view's id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			case R.id.chakan://查看协议
				startActivity(new Intent(WxPhoneActivity.this,AgreementActivity.class));
				break;
			case R.id.register_btn://注册账号
				// Checks run in a fixed order and only the first failing one shows its message;
				// for example phone "13800000000", a code, and password "abc12" (5 chars) stops at
				// the 6-12 length message.
				if(phone_wx.getText().toString().length()>0){
					if(isMobileNum(phone_wx.getText().toString())){
						if(code_wx.getText().toString().length()>0){
							if(password.getText().toString().length()>0){
								// Accepts lengths 6 to 12 inclusive.
								if(password.getText().toString().length()>5&&password.getText().toString().length()<13){
									// Confirmation must match exactly; only after that is the
									// agreement checkbox required.
									if(twopassword.getText().toString().equals(password.getText().toString())){
										if(checkbox_wx.isChecked()){
											register();
										}else{
											showToast(WxPhoneActivity.this, "请勾选协议！", Toast.LENGTH_LONG);
										}
									}else{					
										showToast(WxPhoneActivity.this, "两次输入的密码不一致!", Toast.LENGTH_LONG);
									}								
								}else{								
									showToast(WxPhoneActivity.this, "请输入6-12位密码!", Toast.LENGTH_LONG);
								}
							}else{
								showToast(WxPhoneActivity.this, "请输入密码!", Toast.LENGTH_LONG);
							}
						}else{
							showToast(WxPhoneActivity.this, "请输入手机验证码!", Toast.LENGTH_LONG);
						}
					}else{					
						showToast(WxPhoneActivity.this, "请输入正确的手机号码!", Toast.LENGTH_LONG);
					}
				}else{
					showToast(WxPhoneActivity.this, "请输入手机号码!", Toast.LENGTH_LONG);
				}
				break;
			case R.id.code_wx_btn:
				if(phone_wx.getText().length()>0){
					if(isMobileNum(phone_wx.getText().toString())){
							//请求验证码接口
						codepost();
						task = new TimerTask() {						
							@Override
							public void run() {								
								runOnUiThread(new Runnable() {// UI thread
									@Override
									public void run() {
										// At zero the button is restored and this task cancels
										// itself, while the Timer stays usable for the next press.
										if (time <= 0) {
											code_wx_btn.setEnabled(true);
											code_wx_btn.setText("获取短信验证码");								
											code_wx_btn.setClickable(true);
											code_wx_btn.setBackgroundResource(R.drawable.button_n);
											code_wx_btn.setTextColor(Color.parseColor("#ffffff"));
											task.cancel();
										} else {
											code_wx_btn.setText("重发验证码(" + time + "s)");
											code_wx_btn.setBackgroundResource(R.drawable.huise_btn);
											code_wx_btn.setClickable(false);		
											code_wx_btn.setTextColor(Color.parseColor("#9d9d9d"));
										}
										// Decrement happens after display; with time 60 and a 1000
										// ms period the first tick shows "60s", and about sixty
										// ticks later a tick sees 0 and restores the button.
										time--;
									}
								});
							}
						};
						// Set before scheduling because the first tick runs with zero delay.
						time = 60;						
						timer.schedule(task, 0, 1000);
					}else{
						showToast(WxPhoneActivity.this, "请输入正确的手机号码!", Toast.LENGTH_LONG);
					}
				}else{
					showToast(WxPhoneActivity.this, "请输入手机号码!", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
	};
	// 复用同一个 Toast 显示提示
	public static void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);

		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
			
		}
		mToast.show();
	}

	/**
	 * 手机号验证
	 * 
	 * @param  str
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNum(String str) {
		// Requires exactly 11 digits starting with 1 and a second digit of 3-9; "13800000000"
		// passes and "12345678901" fails.
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	
	// 获取验证码
	public void codepost() {
		// A JSONException here is only printed, so the request is still sent with whatever fields
		// were added.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_wx.getText().toString());
			jsonObj.put("type", "regsms");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "" + jsonObj);
		// The JSON is turned into bytes with the platform default charset, encrypted with
		// TMStringUtils.DES, Base64-encoded, and sent as the single form field "alldata".
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("devtag", "" + params);
		client.post(kApiURL + "user/verificationcode", params, new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {

			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					Log.i("5555555555555", "datas" + datas);
					// A reply without "alldata" produces no message at all.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("devtag11", "" + realContent);
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						Log.i("devtag22", "" + realContent);
						object = new JSONObject(realContent);
						Log.i("devtag", "" + object);
						System.out.println(object);
						// Status 1 means the code was sent; any other status shows the server's
						// "msg" text.
						int status = object.getInt("status");
						if (status == 1) {
							showToast(WxPhoneActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);
						} else {
							String msg = object.getString("msg");						
							showToast(WxPhoneActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
			}

			// 获取数据失败会调用这里
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			// 获取数据失败会调用这里
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(WxPhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
			}
		});
	}
	
	
	//注册账号 
	public void register() {
		// nickname fills both "username" and "openname"; share_code is sent even when empty;
		// authType is the fixed string "2".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_wx.getText().toString());
			jsonObj.put("password", password.getText().toString());
			jsonObj.put("username", nickname);
			jsonObj.put("validation_code", code_wx.getText().toString());
			jsonObj.put("share_code", sharecode.getText().toString());
			jsonObj.put("openid", openid);
			jsonObj.put("openimage", headimgurl);
			jsonObj.put("openname", nickname);
			jsonObj.put("authType", "2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "user/register", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// The progress dialog is created when the request starts and is dismissed in
				// onFinish, so onFinish depends on onStart having set progressDialog.
				progressDialog = new Dialog(WxPhoneActivity.this, R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("提交数据中...");
				progressDialog.show();
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("5555555555555",
							"datas" + response + ",statusCode=" + statusCode + ",headers=" + headers);
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						if (status == 1) {
							// On success the "data" object must hold uid, username, token and
							// mobile; a missing key throws JSONException, which skips saving and
							// leaves the screen open.
							String uid = object.getJSONObject("data").getString("uid");
							String uname = object.getJSONObject("data").getString("username");
							String token = object.getJSONObject("data").getString("token");
							String phone = object.getJSONObject("data").getString("mobile");
							Context ctx = WxPhoneActivity.this;
							// Session values go into the private "tuimao" preferences under the
							// kUID_KEY, kUNAME_KEY, kUTOKEN_KEY and kPHONE_KEY keys.
							ud = ctx.getSharedPreferences("tuimao", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = ud.edit();
							editor.putString("kUID_KEY", uid);
							editor.putString("kUNAME_KEY", uname);
							editor.putString("kUTOKEN_KEY", token);
							editor.putString("kPHONE_KEY", phone);
							// commit() writes synchronously, so the values are stored before
							// finish() closes the screen.
							editor.commit();
							showToast(WxPhoneActivity.this, "注册成功！", Toast.LENGTH_LONG);
							finish();
						} else {
							String msg = object.getString("msg");
							showToast(WxPhoneActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
			}

			// 获取数据失败会调用这里
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			// 获取数据失败会调用这里
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(WxPhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});
	}
}
