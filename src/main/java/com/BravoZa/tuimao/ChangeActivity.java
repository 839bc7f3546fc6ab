/*
 * Screen for changing the account password: it checks the form locally, asks the server to send an
 * SMS verification code, and then submits the change. Both requests put their fields in a JSON
 * object, DES-encrypt it with TMStringUtils.DES, Base64-encode the result into one "alldata" form
 * parameter and post it. Replies carry an "alldata" field that is decoded the same way in reverse;
 * a "status" of 1 means success, and otherwise the server's "msg" is shown. The phone comes from
 * the launching intent, and uid and token come from the "tuimao" preferences read in onCreate.
 * progressDialog is shared: each request's onStart creates it and onFinish dismisses it.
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends Activity {

	EditText phone_change, code_change, old_change, password_change,
			twopassword_change;// 手机号，验证码，旧密码，新密码，再次输入新密码
	Button code_btn;// 获取验证码按钮
	String phone, token, uid;
	JSONObject object;
	SharedPreferences ud;
	/**
	 * Seconds left in the resend countdown; it is set to 60 just before the task is scheduled and
	 * is decremented once per tick on the UI thread.
	 */
	private int time;// 发送验证码计时
	/**
	 * One Timer serves the whole activity; each successful code request schedules a new TimerTask
	 * on it.
	 */
	private Timer timer = new Timer();
	TimerTask task;

	/**
	 * Each request's onStart reassigns this field, so onFinish dismisses the dialog of the most
	 * recent request.
	 */
	Dialog progressDialog;
	String kApiURL = "https://api.app.example/";// 接口开头参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		phone_change = (EditText) findViewById(R.id.phone_change);// 手机号
		code_btn = (Button) findViewById(R.id.code_btn);// 获取验证码
		code_change = (EditText) findViewById(R.id.code_change);// 验证码
		old_change = (EditText) findViewById(R.id.old_change);//旧密码
		password_change = (EditText) findViewById(R.id.password_change);// 新密码
		twopassword_change = (EditText) findViewById(R.id.twopassword_change);// 再次输入新密码

		// The activity must be started with a "phone" extra; this value, not any later edit of
		// phone_change, is what both requests send.
		phone = getIntent().getExtras().getString("phone");
		phone_change.setText(phone);
		ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);// 取数据
		// Missing keys default to empty strings, which changedata then sends as uid and token.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

	}

	/**
	 * Handles clicks for the back, get-code and submit buttons, dispatched by view id.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_change:
			finish();
			break;
		case R.id.code_btn:// 获取验证码
			codepost();
			break;
		case R.id.change_btn:// 修改按钮
			// Checks run in order: code present, old password present, new password length, then
			// matching confirmation; the first failure shows its toast and stops, and only a form
			// that passes all four reaches changedata. For example, "abc12" (5 chars) fails the
			// length test, while "abcdef" (6) and a 12-char password pass and a 13-char one fails.
			if (code_change.getText().toString().length()>0) {
				// 判断是否原密码不为空
				if (old_change.getText().toString().length() > 0) {
					// 判断新密码是否为6-12个字符
					if (password_change.getText().toString().length() > 5
							&& password_change.getText().toString().length() < 13) {
						//判断新密码是否一致
						if(twopassword_change.getText().toString().equals(password_change.getText().toString())){
							changedata();
						}else{
							showToast(this, "两次输入的新密码不一致！", Toast.LENGTH_LONG);
						}
						
					}else{
						showToast(this, "请输入6-12位新密码！", Toast.LENGTH_LONG);
					}
				}else{
					showToast(this, "请输入原密码！", Toast.LENGTH_LONG);
				}
			}else{
				
				showToast(this, "请输入验证码！", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码方法
	 */
	public void codepost() {
		JSONObject jsonObj = new JSONObject();
		try {
			// 往json对象中添加数据
			jsonObj.put("phone", phone);
			// "type" is sent as "updatepwd" in the code request.
			jsonObj.put("type", "updatepwd");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Wrapping order: JSON text to bytes, DES-encrypt, Base64-encode, store as "alldata"; the
		// server sees only this one field.
		RequestParams params = new RequestParams();
		Log.i("++++++++++", "" + jsonObj);
		// 建议此处使用压缩加密这里采用加密
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("yanshao", "" + params);
		client.post(kApiURL + "user/verificationcode", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progressDialog = new Dialog(ChangeActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("发送验证码中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555","datas" + datas);
							// A reply without "alldata" is ignored with no toast; onFinish still
							// closes the dialog.
							if(datas.has("alldata")){
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								// Reverses the request wrapping: Base64-decode first, then
								// DES-decrypt, then parse the plain text as JSON.
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho",""+object);

								System.out.println(object);
								int status = object.getInt("status");
								if (status == 1) {
									showToast(ChangeActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);
									// Timer tasks run on the timer's own thread, so each tick
									// posts its button changes to the UI thread with
									// runOnUiThread.
									task = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() { // UI thread
												@Override
												public void run() {
													// At zero the button is restored and the task
													// cancels itself. With time starting at 60, ticks
													// show 60s down to 1s, and the 61st tick (time 0)
													// re-enables it. time then drops to -1, which stays
													// unused until the next reset.
													if(time <= 0){
														code_btn.setEnabled(true);
														code_btn.setText("获取短信验证码");
														code_btn.setClickable(true);
														code_btn.setBackgroundResource(R.drawable.button_n);
														code_btn.setTextColor(Color.parseColor("#ffffff"));
														task.cancel();
													}else{
														code_btn.setText("重发验证码(" + time + "s)");
														code_btn.setBackgroundResource(R.drawable.gray_bg_shape);
														code_btn.setClickable(false);
														code_btn.setTextColor(Color.parseColor("#9d9d9d"));
													}
													time --;
												}
											});
										}
									};
									// Set before scheduling because the first tick runs at once
									// (delay 0) and must read 60.
									time = 60;
									timer.schedule(task, 0, 1000);
								} else {
									String msg = object.getString("msg");
									showToast(ChangeActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Array and string replies are only logged; the user sees no message for them.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response
								+ ",statusCode=" + statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					// Only this failure overload shows a toast; array and string failures are just
					// logged.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(ChangeActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);

						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					// Runs after any success or failure, so the dialog opened in onStart always
					// closes.
					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * One static toast is reused so that quick repeated messages replace its text instead of
	 * queueing.
	 */
	private static Toast mToast = null;

	/**
	 * The first caller's context creates the toast; later calls only change its text and duration
	 * before showing it again.
	 */
	public static void showToast(Context context, String str, int showTime) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, showTime);
		} else {
			mToast.setText(str);
			mToast.setDuration(showTime);
		}
		mToast.show();
	}
	/**
	 * Sends uid, token, old password, new password, verification code and phone, wrapped the same
	 * way as codepost; it is called only after myclick has validated the form.
	 */
	private void changedata() {
		JSONObject jsonObj = new JSONObject();
		try {
				// 往json对象中添加数据

				jsonObj.put("uid", uid);
				jsonObj.put("token", token);
				jsonObj.put("oldpwd", old_change.getText().toString());
				jsonObj.put("pwd", password_change.getText().toString());
				jsonObj.put("validation_code", code_change.getText().toString());
				jsonObj.put("phone", phone);

				} catch (JSONException e) {
					e.printStackTrace();
					}

					RequestParams params = new RequestParams();
					// 建议此处使用压缩加密这里采用加密
					params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
							.toString().getBytes())));
					Log.i("********", "" + params);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(kApiURL + "user/editPwd", params,
							new JsonHttpResponseHandler() {

								@Override
								public void onStart() {
									progressDialog = new Dialog(ChangeActivity.this,
											R.style.progress_dialog);
									progressDialog.setContentView(R.layout.dialog);
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog.getWindow()
											.setBackgroundDrawableResource(
													android.R.color.transparent);
									TextView msg = (TextView) progressDialog
											.findViewById(R.id.id_tv_loadingmsg);
									msg.setText("提交数据中...");
									progressDialog.show();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									try {
										Log.i("5555555555555","datas" + 
												response + ",statusCode=" + statusCode
												+ ",headers=" + headers);
										if (response.has("alldata")) {
											String realContent = response
													.getString("alldata");
											byte[] de = Base64.decode(realContent);
											realContent = TMStringUtils.DES.decrypt(de);

											object = new JSONObject(realContent);
											Log.i("yanshao", "object" + object);
											int status = object.getInt("status");
											// Status 1 shows a success toast and closes the
											// screen; any other status shows the server's msg and
											// keeps the entered values for another try.
											if (status == 1) {
												showToast(ChangeActivity.this,"修改成功！" , Toast.LENGTH_LONG);
												finish();
											} else {
												String msg = object.getString("msg");
												showToast(ChangeActivity.this, msg,Toast.LENGTH_LONG);
										
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										JSONArray response) {
									super.onSuccess(statusCode, headers, response);
									Log.i("JSONArray response", "response=" + response +",statusCode=" + statusCode);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									super.onSuccess(statusCode, headers, responseString);
									Log.i("String responseString", "responseString="
											+ responseString + ",statusCode="
											+ statusCode);
								}

								@Override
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

									showToast(ChangeActivity.this, "连接失败，请检查网络或重试!",
											Toast.LENGTH_LONG);
									Log.i("JSONObject errorResponse", "errorResponse="
											+ errorResponse + ",statusCode=" + statusCode);
								}

								@Override
								public void onFinish() {
									progressDialog.dismiss();
								}

							});

					}

					
}
