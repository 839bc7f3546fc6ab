/*
 * Sends an SMS or voice verification code request for a phone number, and locks the request button
 * into a 180-second countdown. postCode starts the countdown TimerTask on the shared Timer, then
 * sends a request based on type. Both request methods send the same DES-encrypted, Base64-encoded
 * JSON and decode the reply the same way. They differ in endpoint and in how they read the status.
 * The progress dialog is created on the first request and reused for every later one.
 */
package com.BravoZa.tuimao.utils;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * <发送验证码类>
 * 
 */
public class PostSMSUtil {

	private CustomProgressDialog progressDialog;
	Activity activity;

	public void postCode(final Activity activity, String phone, String type,
			final Button button) {
		this.activity = activity;
		// The timer thread only posts work here, and every change to the button runs on the
		// activity's UI thread.
		task = new TimerTask() {
			public void run() {
				activity.runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						// Each tick shows the current value and then decrements it. The first tick
						// (delay 0) shows 180s, and the 181st tick, 180 seconds later, finds 0 and
						// restores the button.
						if (time <= 0) {
							button.setEnabled(true);
							button.setText("获取验证码");
							button.setClickable(true);
							button.setBackgroundResource(R.drawable.button_n);
							button.setTextColor(Color.parseColor("#ffffff"));
							// Cancelling the task ends its ticks but leaves the Timer itself alive
							// for later postCode calls.
							task.cancel();
						} else {
							button.setText("重发验证码(" + time + "s)");
							button.setBackgroundResource(R.drawable.huise_btn);
							button.setClickable(false);
							button.setTextColor(Color.parseColor("#9d9d9d"));
						}
						time--;
					}
				});
			}
		};
		// The counter is reset before scheduling, so the first tick always reads the new value.
		time = 180;
		timer.schedule(task, 0, 1000);
		// 请求判断
		if ("voicesms".equals(type)) {
			postVoiceCode(phone, type);
		} else
			postSMSCode(phone, type);
	}

	private Timer timer = new Timer();
	TimerTask task;
	private int time;

	// 发送短信验证码
	private void postSMSCode(String phone, String type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", type);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params = new RequestParams();
		KJLoger.debug("post:" + jsonObj);
		// The request body is the JSON {phone, type} as default-charset bytes, DES-encrypted, then
		// Base64-encoded, sent as the single form field "alldata".
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.sms-app.example/user/verificationcode", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// The dialog is built lazily with the activity from the first call and kept for
				// every later request.
				if (progressDialog == null) {
					progressDialog = new CustomProgressDialog(activity,
							"发送验证码中...", R.anim.runing_anim);
				}
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					// A reply without "alldata" is ignored silently, with no toast.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						byte[] de = Base64.decode(realContent);
						// The reply is decoded in reverse of the request: Base64 to bytes, then
						// DES-decrypted to a JSON string.
						realContent = TMStringUtils.DES.decrypt(de);
						KJLoger.debug("结果:" + realContent);
						JSONObject object = new JSONObject(realContent);
						// getInt throws when status is missing, and the catch below only logs it,
						// so the user sees nothing.
						int status = object.getInt("status");
						// Status 1 shows a fixed success text; any other status shows the server's
						// msg.
						if (status == 1) {
							Toast.makeText(activity, "获取短信验证码成功!",
									Toast.LENGTH_LONG).show();
						} else {
							String msg = object.getString("msg");
							Toast.makeText(activity, msg, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "连接失败，请检查网络或重试!",
						Toast.LENGTH_LONG).show();
				KJLoger.debug("JSONObject errorResponse", "errorResponse="
						+ errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the dialog is always closed.
				progressDialog.dismiss();
			}
		});
	}

	// 发送语音验证码
	private void postVoiceCode(String phone, String type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", type);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params = new RequestParams();
		KJLoger.debug("post:" + jsonObj);
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.sms-app.example/user/voiceCode", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = new CustomProgressDialog(activity,
									"发送验证码中...", R.anim.runing_anim);
						}
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							KJLoger.debug("datas" + datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								KJLoger.debug("结果:" + realContent);
								JSONObject object = new JSONObject(realContent);
								// optInt turns a missing or non-numeric status into 0, which falls
								// into the default branch instead of throwing.
								int status = object.optInt("status");
								switch (status) {
								// For 1, -4, -3 and -2 the server's msg is shown as it is;
								// optString gives an empty toast if msg is absent.
								case 1:
									String msg = object.optString("msg");
									Toast.makeText(activity, msg,
											Toast.LENGTH_LONG).show();
									break;
								case -4:
									String msg1 = object.optString("msg");
									Toast.makeText(activity, msg1,
											Toast.LENGTH_LONG).show();
									break;
								case -3:
									String msg2 = object.optString("msg");
									Toast.makeText(activity, msg2,
											Toast.LENGTH_LONG).show();
									break;
								case -2:
									String msg3 = object.optString("msg");
									Toast.makeText(activity, msg3,
											Toast.LENGTH_LONG).show();
									break;
								// Any other status, 0 included, gets a fixed fallback text.
								default:
									Toast.makeText(activity, "推猫走神了...",
											Toast.LENGTH_LONG).show();
									break;
								}
							}
						} catch (JSONException e) {
							KJLoger.exception(e);
						} catch (IOException e) {
							KJLoger.exception(e);
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A connection or HTTP failure toasts a network error, and the button
						// countdown keeps running regardless.
						Toast.makeText(activity, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG).show();
						KJLoger.debug("JSONObject errorResponse",
								"errorResponse=" + errorResponse
										+ ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

}
