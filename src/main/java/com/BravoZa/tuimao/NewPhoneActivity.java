/*
 * Lets the user bind a new phone number in two steps: request an SMS code with code(), then submit
 * the number and code with updata(). Both requests put their fields in a JSON object, DES-encrypt
 * it, Base64-encode it into one "alldata" form parameter, and POST it with AsyncHttpClient. A
 * JSONObject reply is decoded and decrypted the same way, then read for "status" and "msg".
 * onStart loads token and uid from SharedPreferences, and updata sends them. After a code request
 * succeeds, a one-second TimerTask counts down 60 seconds on the code button.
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

public class NewPhoneActivity extends Activity {
	Button new_code_btn,old_btn;
	EditText phone_new,new_code;
	String kApiURL = "https://api.service.example/";//APP接口
	JSONObject object;
	/**
	 * A single Timer runs every countdown. Each successful code request schedules a new task on
	 * it.
	 */
	private Timer timer = new Timer();
	/**
	 * The Toast is static, so every call to showToast reuses one instance. A new message replaces
	 * the one on screen instead of queueing behind it.
	 */
	private static Toast mToast = null;
	public SharedPreferences ud; // 定义保存对象
	TimerTask task;
	String token,uid;
	/**
	 * Seconds left in the countdown. It is set to 60 before the task is scheduled and lowered by
	 * one on each tick, on the UI thread.
	 */
	private int time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_phone);
		new_code_btn = (Button) findViewById(R.id.new_code_btn);
		old_btn = (Button) findViewById(R.id.old_btn);
		phone_new = (EditText) findViewById(R.id.phone_new);
		new_code = (EditText) findViewById(R.id.new_code);
		old_btn.setOnClickListener(click);
		new_code_btn.setOnClickListener(click);
	}

	/**
	 * Only back_new is handled here. It closes the screen, and any other id does nothing.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_new:
			finish();
			break;
		}
	}
	/**
	 * Runs every time the screen becomes visible, so token and uid are current when updata reads
	 * them. A missing key gives an empty string, which is still sent.
	 */
	protected void onStart() {
		super.onStart();
		ud = getSharedPreferences("tuimao", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

	}
	//判断手机格式是否正确
	static public boolean isMobileNum(String num) {
		Pattern p = Pattern
				.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	/**
	 * Both requests share this dialog. Each request's onStart creates it and onFinish dismisses
	 * it.
	 */
	Dialog progressDialog;
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: the field is not empty, then its format, then (for old_btn)
			// that a code was typed. A network call starts only after every check passes. Each
			// failure shows its own toast.
			switch (v.getId()) {

			case R.id.new_code_btn:
				if (phone_new.getText().toString().length() > 0) {
					if (isMobileNum(phone_new.getText().toString())) {
						code();
					}else{
						showToast(NewPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);

					}

				} else {
					showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
				}
				break;
			// old_btn submits the change. It checks the number again because the field may have
			// been edited after the code was sent.
			case R.id.old_btn:
				if (phone_new.getText().toString().length() > 0) {
					if (isMobileNum(phone_new.getText().toString())) {
						if (new_code.getText().toString().length() > 0) {
							updata();
						}else{
							showToast(NewPhoneActivity.this, "请输入手机验证码！", Toast.LENGTH_LONG);

						}

					}else{
						showToast(NewPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);

					}
				}else{
					showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
				}
				
				
				break;

			}
		}
	};
	private void code() {

		// "phone" is the target number and "type" tells the server which SMS flow to use. A
		// JSONException here would leave those keys unset, but the request is still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_new.getText().toString());
			jsonObj.put("type", "updatesms2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.i("++++++++++", "" + jsonObj);
		// The whole JSON text is encrypted as bytes and Base64-encoded, so the server receives a
		// single "alldata" value instead of separate fields.
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("yanshao", "" + params);
		client.post(kApiURL + "user/verificationcode", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Builds a new dialog for each request, with a transparent window, that
						// cannot be closed by tapping outside it.
						progressDialog = new Dialog(NewPhoneActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("发送验证码中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" shows no message. Only the dialog closes,
							// in onFinish.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								System.out.println(object);
								int status = object.getInt("status");

								// A status of 1 means the SMS was sent. Any other value shows the
								// server's "msg" text.
								if (status == 1) {

									showToast(NewPhoneActivity.this,
											"获取短信验证码成功!", Toast.LENGTH_LONG);
									/**
									 * 获取验证码成功,倒计时开始
									 */

									task = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {

													if (time <= 0) {
														new_code_btn.setEnabled(true);
														new_code_btn
																.setText("获取短信验证码");
														new_code_btn
																.setClickable(true);
														new_code_btn
																.setBackgroundResource(R.drawable.button_n);
														new_code_btn
																.setTextColor(Color
																		.parseColor("#ffffff"));
														task.cancel();
													} else {

														new_code_btn
																.setText("重发验证码("
																		+ time
																		+ "s)");
														new_code_btn
																.setBackgroundResource(R.drawable.huise_btn);
														new_code_btn
																.setClickable(false);
														new_code_btn
																.setTextColor(Color
																		.parseColor("#9d9d9d"));
													}
													// The count drops after the display step, so the
													// value shown is the one the tick started with.
													// After the restore tick it falls to -1 until the
													// next success sets it back.
													time--;
												}
											});
										}
									};
									// time is set before scheduling because a delay of 0 lets the
									// first tick come at once, and that tick must read 60.
									time = 60;
									timer.schedule(task, 0, 1000);
								} else {
									String msg = object.getString("msg");
									showToast(NewPhoneActivity.this, msg,
											Toast.LENGTH_LONG);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The JSONArray and String success variants only log the status code and body.
					// They show nothing to the user.
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response
								+ ",statusCode=" + statusCode);
					}

					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);

					}

					// Only the JSONObject failure variant shows a connection-failure toast. The
					// other failure variants just log.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(NewPhoneActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					// Runs after every success or failure, so the dialog created in onStart is
					// always dismissed.
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}
	/**
	 * The first call creates the Toast with the given context. Later calls only swap its text and
	 * duration, then show it again.
	 */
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
	 * Sends the new number, the SMS code, and the token and uid loaded in onStart. It uses the
	 * same encryption and reply format as code().
	 */
	private void updata() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("newphone", phone_new.getText().toString());
			jsonObj.put("validation_code_new", new_code.getText().toString());
			jsonObj.put("token", token);
			jsonObj.put("uid", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("yanshao", "" + params);
		client.post(kApiURL + "user/editphone", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog(NewPhoneActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("操作中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								System.out.println(object);
								int status = object.getInt("status");

								// On success the activity finishes and returns to the previous
								// screen. On failure it stays open so the user can retry.
								if (status == 1) {
									showToast(NewPhoneActivity.this,
											"修改手机成功！", Toast.LENGTH_LONG);
									finish();
								} else {
									String msg = object.getString("msg");
									showToast(NewPhoneActivity.this, msg,
											Toast.LENGTH_LONG);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response
								+ ",statusCode=" + statusCode);
					}

					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(NewPhoneActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}
}
