/*
 * A password-reset screen that takes a phone number, an SMS code and a new password entered twice.
 * Button clicks go through myclick, which checks the input before calling codepost to request the
 * SMS code or register to submit the reset. Both requests put JSON in a DES-encrypted,
 * Base64-encoded "alldata" form field, and both handlers decode their reply the same way into the
 * shared object field. A reset whose decoded status is 1 stores the returned uid, token and mobile
 * in the "tuimao" preferences and opens MainActivity.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.activity.MainActivity;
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

/**
 * Holds the form views and the countdown state that the SMS button's TimerTask reads and changes
 * on the UI thread.
 */
public class ForgetPasswordActivity extends Activity {
	Button code_forget;
	EditText phone_forget,code_edit_forget,password_forget,twopassword_forget;
	/**
	 * Seconds left before the SMS button is enabled again; set to 60 just before each countdown is
	 * scheduled.
	 */
	private int time;
	/**
	 * A single Timer serves every countdown; each click on the code button schedules a new task on
	 * it.
	 */
	private Timer timer = new Timer();
	TimerTask task;
	/**
	 * Static, so one Toast is reused by every call to showToast and a new message replaces the one
	 * on screen instead of queuing behind it.
	 */
	private static Toast mToast = null;
	SharedPreferences ud;	
	Dialog progressDialog;
	/**
	 * Holds the most recent decrypted server reply, written by the handlers of both codepost and
	 * register.
	 */
	JSONObject object;
	 String kApiURL = "https://api.example/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		code_forget=(Button) findViewById(R.id.code_forget);
		phone_forget=(EditText) findViewById(R.id.phone_forget);
		code_edit_forget=(EditText) findViewById(R.id.code_edit_forget);
		twopassword_forget=(EditText) findViewById(R.id.twopassword_forget);
		password_forget=(EditText) findViewById(R.id.password_forget);
	}
	/**
	 * Dispatches on the clicked view's id; the only checks before the network calls are the nested
	 * ones below.
	 */
	public void myclick(View v){
		switch (v.getId()) {
		case R.id.back_forget:
			finish();
			break;
		case R.id.code_forget:
			// An empty number and a badly formed number get different toasts, so the length check
			// must come before isMobileNum.
			if (phone_forget.getText().toString().length()>0) {
				if (isMobileNum(phone_forget.getText()
						.toString())) {
					// The request is sent before the countdown starts, and the countdown runs
					// whatever the server replies.
					codepost();
					// 60-second countdown before the code can be requested again
					task = new TimerTask() {
						
						@Override
						public void run() {
							// TimerTask.run executes on the Timer's own thread, so every change to
							// the button is posted to the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// With time starting at 60, the tick at 0 ms shows 60s and
									// each later tick shows one less; the tick after 60 seconds
									// sees 0, restores the button and cancels the task.
									if(time <= 0){
										code_forget.setEnabled(true);
										code_forget.setText("获取短信验证码");
										code_forget.setClickable(true);
										code_forget
												.setBackgroundResource(R.drawable.button_n);
										code_forget.setTextColor(Color
												.parseColor("#ffffff"));
										task.cancel();
									} else{
										code_forget.setText("重发验证码("+time+"s)");
										
										code_forget
												.setBackgroundResource(R.drawable.huise_btn);
										// While the countdown runs the button is not clickable, so
										// a second countdown cannot be started on top of this one.
										code_forget.setClickable(false);
										code_forget.setTextColor(Color
												.parseColor("#9d9d9d"));
										
									}
									time--;
								}
							});
						}
					};
					time = 60;
					// Zero delay makes the first tick fire at once, so the button greys out as
					// soon as it is clicked.
					timer.schedule(task,0,1000);	

				}else {
					showToast(ForgetPasswordActivity.this, "请输入正确的手机号码!",Toast.LENGTH_LONG);
				}
			}else{
				showToast(ForgetPasswordActivity.this, "请输入手机号码!",Toast.LENGTH_LONG);
			}	
			
			
			break;
		case R.id.forget_btn:
			if (phone_forget.getText().toString().length()>0) {
				if (isMobileNum(phone_forget.getText()
						.toString())) {
					if (code_edit_forget.getText().toString().length()>0) {
						if (password_forget.getText().toString().length()>0) {
							// Accepts lengths 6 through 12: a 5-character password fails the >5
							// test and a 13-character one fails <13.
							if(password_forget.getText().toString().length()>5 && password_forget.getText().toString().length()<13){
								// The confirmation is compared only after the length check, so a
								// mismatch is reported only for passwords of valid length.
								if (twopassword_forget.getText().toString()
										.equals(password_forget.getText().toString()) ) {
								
							    // register reads the phone, code and password straight from the
							    // fields again instead of taking them as arguments.
							    register();
								}else{
									showToast(ForgetPasswordActivity.this, "两次输入的密码不一致!",Toast.LENGTH_LONG);
								}
								
							}else{
								showToast(ForgetPasswordActivity.this, "请输入6-12位密码!",Toast.LENGTH_LONG);
							}
							
						}else{
							showToast(ForgetPasswordActivity.this, "请输入您的昵称!",Toast.LENGTH_LONG);
						}
					}else{
						showToast(ForgetPasswordActivity.this, "请输入手机验证码!",Toast.LENGTH_LONG);
					}

				}else {
					showToast(ForgetPasswordActivity.this, "请输入正确的手机号码!",Toast.LENGTH_LONG);
				}
			}else{
				showToast(ForgetPasswordActivity.this, "请输入手机号码!",Toast.LENGTH_LONG);
			}
			
			break;
			
		}
	}
	/**
	 * Asks the server to send a verification SMS to the entered number, with type "forgetsms".
	 */
	public void codepost(){
		JSONObject jsonObj = new JSONObject();
		// request body is DES-encrypted JSON, Base64-encoded under "alldata"
		try {
			jsonObj.put("phone", phone_forget.getText().toString());
			jsonObj.put("type", "forgetsms");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.i("++++++++++", ""+jsonObj);
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("devtag", ""+params);
		// AsyncHttpClient runs the post in the background and calls the handler methods below when
		// it completes.
		client.post(kApiURL + "user/verificationcode", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas"+datas);
							// A reply without "alldata" is ignored silently, with no toast and no
							// change to object.
							if (datas.has("alldata")) {
								String realContent = datas
										.getString("alldata").toString();
								Log.i("devtag11", ""+realContent);
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("devtag22", ""+realContent);
								object = new JSONObject(
										realContent);
								Log.i("devtag", ""+object);
								System.out.println(object);
								// Status 1 means the code was sent; any other status shows the
								// server's own msg text to the user.
								int status = object.getInt("status");
								if (status == 1) {
									showToast(
											ForgetPasswordActivity.this,
											"获取短信验证码成功!",Toast.LENGTH_LONG);
								} else {
									String msg = object.getString("msg");
									showToast(ForgetPasswordActivity.this,
											msg,Toast.LENGTH_LONG);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Array and plain-string replies are only logged; only a JSONObject reply is
					// decoded and acted on.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response="+response+",statusCode="+statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					// Of the failure overloads, only this JSONObject one tells the user about the
					// connection failure; the others only log.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(ForgetPasswordActivity.this,
								"连接失败，请检查网络或重试!",Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
					}

					@Override
					public void onFinish() {
					}
				});

	}
	/**
	 * Sends the phone, new password and validation code to the reset endpoint and, on success,
	 * signs the user in with the returned credentials.
	 */
	public void register() {
		JSONObject jsonObj = new JSONObject();
		// request body is DES-encrypted JSON, Base64-encoded under "alldata"
		try {
			jsonObj.put("phone", phone_forget.getText().toString());
			jsonObj.put("password", password_forget.getText().toString());
			jsonObj.put("validation_code", code_edit_forget.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.i("++++++++++", "phone="+phone_forget.getText().toString());
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "user/retrievepassword", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// The dialog is built here so that it exists before onFinish dismisses it;
						// it cannot be closed by touching outside it.
						progressDialog = new Dialog(ForgetPasswordActivity.this, R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);	
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("操作中...");
						progressDialog.show();
			
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						
						super.onSuccess(statusCode, headers, response);
						
						try {
							Log.i("5555555555555", "datas"+response+",statusCode="+statusCode+",headers="+headers);
							if (response.has("alldata")) {
								String realContent = response
										.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								object = new JSONObject(
										realContent);
								Log.i("devtag", "status"+object.optInt("status"));
								
								int status = object.getInt("status");
								if (status == 1) {
									// On success, data must contain uid, token and mobile; if any
									// is missing, getString throws and the catch below drops the
									// whole result, with nothing saved.
									String uid = object.getJSONObject("data").getString("uid");
									String token = object.getJSONObject("data").getString("token");
									String phone =object.getJSONObject("data").getString("mobile");											
										Context context = ForgetPasswordActivity.this;
										 // These are the same preferences file and keys that the
										 // saved session is stored under, so their names must
										 // match wherever they are read.
										 ud = context.getSharedPreferences("tuimao",MODE_PRIVATE);
										 SharedPreferences.Editor editer=ud.edit();										
										 editer.putString("kUID_KEY", uid);
										 editer.putString("kUTOKEN_KEY", token);
										 editer.putString("kPHONE_KEY", phone);										
										 // commit writes synchronously, so the values are on disk
										 // before MainActivity is started.
										 editer.commit();									
									showToast(
											ForgetPasswordActivity.this,
											"密码找回成功！",Toast.LENGTH_LONG);
									
									Intent intent=new Intent(ForgetPasswordActivity.this,MainActivity.class);
									startActivity(intent);
									// Finishing removes this screen, so going back from
									// MainActivity does not return to the reset form.
									finish();
								} else {
									String msg = object.getString("msg");
									showToast(ForgetPasswordActivity.this,
											msg,Toast.LENGTH_LONG);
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
						Log.i("JSONArray response", "response="+response+",statusCode="+statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					// As in codepost, only this failure overload shows the connection-failure
					// toast to the user.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(ForgetPasswordActivity.this,
								"连接失败，请检查网络或重试!",Toast.LENGTH_LONG);
						
						Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the dialog shown in onStart is
						// always closed.
						progressDialog.dismiss();
					}
				});

	}
	/**
	 * The first call creates the shared Toast with the given context; later calls only change its
	 * text and duration before showing it again.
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
	 * Accepts exactly 11 digits where the first is 1 and the second is 3 to 9: "13800000000"
	 * matches, while "12800000000" and a 10-digit number do not.
	 */
	public static boolean isMobileNum(String num) {
		// The pattern is compiled anew on every call, and matches() requires the whole string to
		// fit, so surrounding spaces make it fail.
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	

}
