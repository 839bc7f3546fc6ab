/*
 * Drives a two-step phone-number change: the user asks for an SMS code for the currently bound
 * number, asks for a second code for the new number typed in, then submits both codes. Each of the
 * three requests builds a JSON object, encrypts and Base64-encodes it into a single "alldata" form
 * field, and posts it with AsyncHttpClient. Each reply's "alldata" field is decoded in reverse and
 * checked for status 1. A modal progress dialog covers each request from onStart to onFinish, and
 * a successful code request starts a 60-second countdown that blocks its button. The old number
 * comes from the launching intent, while token and uid are read from shared preferences in
 * onStart, before any click can reach updata.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class OldChangePhoneActivity extends Activity {

	Button old_code_btn;
	Button old_btn;
	Button back_old;
	Button new_code_btn;
	EditText phone_old;
	EditText old_code;
	EditText new_code;
	/**
	 * The currently bound number taken from the intent extra "phone"; only code() sends it.
	 */
	String phone;
	/**
	 * token and uid are reloaded in every onStart and are empty strings when the preferences lack
	 * the keys; only updata sends them.
	 */
	String token;
	String uid;
	public SharedPreferences ud;
	/**
	 * One dialog field is shared by all three requests: each request's onStart replaces it, and
	 * its onFinish dismisses whichever dialog is current.
	 */
	Dialog progressDialog;
	/**
	 * Holds the most recently decrypted reply from any of the three requests.
	 */
	JSONObject object;
	/**
	 * Countdown state for the old-number code button; time is the number of seconds left and is
	 * drawn on the button on each tick.
	 */
	private Timer timer=new Timer();
	private int time;
	TimerTask task;
	/**
	 * A second, independent countdown for the new-number code button, so the two countdowns can
	 * run at the same time.
	 */
	private Timer timer1=new Timer();
	private int time1;
	TimerTask task1;

	/**
	 * Base URL with a trailing slash; the endpoint paths are appended directly.
	 */
	String kApiURL ="https://api.service.example/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_change_phone);
		initwidget();
	}

	private void initwidget() {
		old_code_btn=(Button) findViewById(R.id.old_code_btn);
		new_code_btn=(Button) findViewById(R.id.new_code_btn);
		old_btn=(Button) findViewById(R.id.old_btn);
		phone_old=(EditText) findViewById(R.id.phone_old);
		old_code=(EditText) findViewById(R.id.old_code);
		new_code=(EditText) findViewById(R.id.new_code);
		back_old=(Button) findViewById(R.id.back_old);
		// The activity must be started with extras that include "phone"; getExtras() returns null
		// when the intent has no extras, and this line would then throw.
		phone=this.getIntent().getExtras().getString("phone");

		old_btn.setOnClickListener(click);
		old_code_btn.setOnClickListener(click);
		new_code_btn.setOnClickListener(click);
		back_old.setOnClickListener(click);
	}
	/**
	 * A single listener serves all four buttons and dispatches on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_old:
					finish();
					break;
				// Needs no input, because the old number comes from the intent.
				case R.id.old_code_btn:
					code();
					break;
				case R.id.new_code_btn:
					// The new number must be non-empty and pass isMobileNum before a code is
					// requested for it; each failure shows its own toast and sends nothing.
					if(phone_old.getText().toString().length()>0){
						if(isMobileNum(phone_old.getText().toString())){
							codedata();
						}else{
							showToast(OldChangePhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
						}

					}else{
						showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
					}

					break;
				case R.id.old_btn:
					// Checks run in order: old code, new number present, number format, then new
					// code. Only the first failure is reported, and updata runs only when all four
					// pass. Nothing checks that either code was actually requested.
					if(old_code.getText().toString().length()>0){
						if(phone_old.getText().toString().length()>0){
							if(isMobileNum(phone_old.getText().toString())){
								if(new_code.getText().toString().length()>0){
									updata();
								}else{
									showToast(OldChangePhoneActivity.this, "请输入您需要绑定手机的验证码！", Toast.LENGTH_LONG);
								}
							}else{
								showToast(OldChangePhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
							}

						}else{
							showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
						}

					}else{
						showToast(OldChangePhoneActivity.this, "请输入当前绑定手机的验证码！", Toast.LENGTH_LONG);
					}

					break;
				default:
					break;

			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Reading these here rather than in onCreate refreshes token and uid each time the
		// activity comes back to the foreground.
		ud = getSharedPreferences("tuimao", MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
	}
	/**
	 * Asks the server to text a code to the currently bound number; the type "updatesms1"
	 * separates this from codedata's "updatesms2" on the same endpoint.
	 */
	private void code(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", "updatesms1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		Log.i("++++++++++",""+jsonObj);
		// the request body is DES-encrypted and Base64-encoded into the "alldata" field
		params.put("alldata",com.BravoZa.tuimao.utils.Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		Log.i("********",""+params);


		AsyncHttpClient client=new AsyncHttpClient();
		Log.i("yanshao", ""+params);
		client.post(kApiURL + "user/verificationcode", params, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						// A fresh dialog is built for every request, and
						// setCanceledOnTouchOutside(false) keeps it on screen until onFinish
						// dismisses it.
						progressDialog = new Dialog(OldChangePhoneActivity.this, R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("发送验证码中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555","datas"+datas);
							// A reply without "alldata" is ignored: no toast and no countdown.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								// Reverses the request encoding: Base64 text to bytes, then DES
								// decryption back to JSON text.
								byte[] de = com.BravoZa.tuimao.utils.Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho",""+object);
								System.out.println(object);
								int status=object.getInt("status");
								// Only status 1 counts as success; any other status shows the
								// server's "msg" text.
								if(status==1){

									showToast(OldChangePhoneActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);
									// A new TimerTask is created on each success because a
									// cancelled TimerTask cannot be scheduled again. Each tick
									// hops to the UI thread, because views may only be touched
									// there.
									task = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Trace: time starts at 60, so the first tick shows
													// 60s, then 59s, and so on. After 60 ticks time
													// reaches 0, and the 61st tick restores the button
													// and cancels the task, about 60 seconds later.
													if(time<=0){
														old_code_btn.setEnabled(true);
														old_code_btn.setText("获取短信验证码");
														old_code_btn.setClickable(true);
														old_code_btn.setBackgroundResource(R.drawable.button_n);
														old_code_btn.setTextColor(Color.parseColor("#ffffff"));
														// Cancelling only the task leaves the Timer usable,
														// so a later successful request can schedule a new
														// task on it.
														task.cancel();
													}else{
														old_code_btn.setText("重发验证码("+time+"s)");
														old_code_btn.setBackgroundResource(R.drawable.huise_btn);
														old_code_btn.setClickable(false);
														old_code_btn.setTextColor(Color.parseColor("#9d9d9d"));
													}
													// This also runs on the final tick, leaving time at
													// -1; that does no harm, because time is set to 60
													// again before each schedule.
													time--;
												}
											});
										}
									};
									// time is set before scheduling because, with a delay of 0,
									// the first tick can run at once.
									time = 60;
									timer.schedule(task, 0, 1000);



								}else{
									String msg = object.getString("msg");
									showToast(OldChangePhoneActivity.this, msg, Toast.LENGTH_LONG);

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The array and string success overloads only log, because these endpoints are
					// handled as returning a JSON object.
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					// Only this failure overload tells the user about the connection failure; the
					// array and string failure overloads only log.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(OldChangePhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				}
		);

	}
	/**
	 * Works the same way as code(), but sends the number typed into phone_old with type
	 * "updatesms2" and drives the second countdown on new_code_btn.
	 */
	private void codedata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_old.getText().toString());
			jsonObj.put("type", "updatesms2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		Log.i("++++++++++",""+jsonObj);
		params.put("alldata",com.BravoZa.tuimao.utils.Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		Log.i("********",""+params);


		AsyncHttpClient client=new AsyncHttpClient();
		Log.i("yanshao", ""+params);
		client.post(kApiURL + "user/verificationcode", params, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						progressDialog = new Dialog(OldChangePhoneActivity.this, R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("发送验证码中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555","datas"+datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								byte[] de = com.BravoZa.tuimao.utils.Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho",""+object);
								System.out.println(object);
								int status=object.getInt("status");
								if(status==1){

									showToast(OldChangePhoneActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);

									// Uses the same 60-tick countdown as the old-number button,
									// but with time1 and task1, so the two countdowns never share
									// state.
									task1 = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(time1<=0){
														new_code_btn.setEnabled(true);
														new_code_btn.setText("获取短信验证码");
														new_code_btn.setClickable(true);
														new_code_btn.setBackgroundResource(R.drawable.button_n);
														new_code_btn.setTextColor(Color.parseColor("#ffffff"));
														task1.cancel();
													}else{
														new_code_btn.setText("重发验证码("+time1+"s)");
														new_code_btn.setBackgroundResource(R.drawable.huise_btn);
														new_code_btn.setClickable(false);
														new_code_btn.setTextColor(Color.parseColor("#9d9d9d"));
													}
													time1--;
												}
											});
										}
									};
									time1 = 60;
									timer1.schedule(task1, 0, 1000);

								}else{
									String msg = object.getString("msg");
									showToast(OldChangePhoneActivity.this, msg, Toast.LENGTH_LONG);

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(OldChangePhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				}
		);

	}
	/**
	 * A single static Toast is reused, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private static Toast mToast = null;

	/**
	 * The Toast is created from the first context passed; later calls only change its text and
	 * duration, whatever context they pass.
	 */
	public static void showToast(Context context, String text, int duration){
		if(mToast==null){
			mToast = Toast.makeText(context, text, duration);
		}else{
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	/**
	 * The number must be exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example,
	 * "13912345678" matches, "12912345678" fails on its second digit, and the 10-digit
	 * "1391234567" fails on length. A null argument throws.
	 */
	public static boolean isMobileNum(String num) {
		Pattern p = Pattern
				.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	/**
	 * Submits the new number, both codes, token and uid to "user/editphone". The current number is
	 * not in this payload, so only uid and token identify the account.
	 */
	private void updata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("newphone", phone_old.getText().toString());
			jsonObj.put("validation_code_old", old_code.getText().toString());
			jsonObj.put("validation_code_new", new_code.getText().toString());
			jsonObj.put("token", token);
			jsonObj.put("uid", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		params.put("alldata", com.BravoZa.tuimao.utils.Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		Log.i("********", "" + params);


		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("yanshao", "" + params);
		client.post(kApiURL + "user/editphone", params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog(OldChangePhoneActivity.this, R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("操作中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = com.BravoZa.tuimao.utils.Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								System.out.println(object);
								int status = object.getInt("status");
								// On success the toast is shown and the activity closes; a toast
								// stays visible after its activity finishes. On failure the fields
								// are kept so the user can retry.
								if (status == 1) {
									showToast(OldChangePhoneActivity.this, "修改手机成功！", Toast.LENGTH_LONG);
									finish();
								} else {
									String msg = object.getString("msg");
									showToast(OldChangePhoneActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					// As with the code requests, only a JSON-object failure shows the connection
					// toast; the other failures are only logged.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(OldChangePhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				}
		);

	}
}
