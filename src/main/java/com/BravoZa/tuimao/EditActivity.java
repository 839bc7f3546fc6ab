/*
 * Lets the user edit one profile field, chosen by the integer extra "is" (1 WeChat ID, 2 address,
 * 3 age, 4 monthly income, 5 nickname), and sends it to the server. onCreate sets the title and
 * fills in the current value from the "content" extra. It also loads uid and token from the
 * "tuimao" preferences. Pressing the submit button calls deituodata, which encrypts the request,
 * posts it and shows a loading dialog until the request finishes. Success closes the screen; a
 * server error message is shown while the screen stays open.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends Activity {
	TextView title_text_edit;
	EditText text_edit;
	 /**
	  * Field selector read once in onCreate. It picks both the title and the JSON key in
	  * deituodata; any value outside 1..5 leaves the title unset and makes deituodata send an
	  * empty JSON object.
	  */
	 int is=0;
	 /**
	  * Holds the most recent decrypted server reply parsed in onSuccess.
	  */
	 JSONObject object;

	 public SharedPreferences ud;
	 String token;
	 String uid;
	 Dialog progressDialog;
	 /**
	  * Static, so one Toast instance is shared by every EditActivity and reused by showToast.
	  */
	 private static Toast mToast = null;
		String kApiURL="https://appapi.example/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		title_text_edit=(TextView) findViewById(R.id.title_text_edit);
		text_edit=(EditText) findViewById(R.id.text_edit);
		is=getIntent().getExtras().getInt("is");
		if (is==1) {
			title_text_edit.setText("修改微信号");
			// A non-empty current value is prefilled for editing; an empty one shows a hint prompt
			// instead.
			if (getIntent().getExtras().getString("content").toString().length()>0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			}else{
				text_edit.setHint("请输入你的微信号");
			}

		}else if (is==2) {
			title_text_edit.setText("修改地址");
			if (getIntent().getExtras().getString("content").toString().length()>0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			}else{

				text_edit.setHint("请输入你的地址");
			}

		}else if (is==3) {
			title_text_edit.setText("修改年龄");
			if (getIntent().getExtras().getString("content").toString().length()>0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			}else{
				text_edit.setHint("请输入你的年龄");
			}

		}else if (is==4) {
			title_text_edit.setText("修改月收入");
			if (getIntent().getExtras().getString("content").toString().length()>0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			}else{
				text_edit.setHint("请输入你的约收入");
			}

		}else if (is==5) {
			title_text_edit.setText("修改昵称");
			if (getIntent().getExtras().getString("content").toString().length()>0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			}else{
				text_edit.setHint("请输入你的昵称");
			}

		}
		// uid and token are read here so that deituodata can send them; missing keys default to
		// empty strings.
		ud=getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
	}


	/**
	 * Dispatches clicks by view id: the back view closes the screen and the submit button starts
	 * the upload.
	 */
	public void  myclick(View view) {
		//获得view的id
		switch (view.getId()) {
		case R.id.back_edit://返回
			finish();
			break;
		case R.id.edit_btn://提交修改
			deituodata();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds {uid, token, edit:1, <field>: text}, with the key chosen by is; for example, is=3
	 * with text "25" adds "age":"25". The value is always sent as a string, even for age and
	 * income.
	 */
	public void deituodata() {
		JSONObject jsonObj = new JSONObject();
		//设置请求参数项
		if (is==1) {


			// A JSONException is only printed; the request is still sent with whatever keys were
			// put before it.
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("edit", 1);
				jsonObj.put("wxNum",text_edit.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if (is==2) {
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("edit", 1);
				jsonObj.put("address",text_edit.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if (is==3) {
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("edit", 1);
				jsonObj.put("age",text_edit.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if (is==4) {
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("edit", 1);
				jsonObj.put("monthlyIncome",text_edit.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if (is==5) {
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("edit", 1);
				jsonObj.put("userName",text_edit.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		RequestParams params = new RequestParams();
		// The JSON text becomes bytes in the platform default charset, is DES-encrypted by
		// TMStringUtils.DES, then Base64-encoded and sent as the single form parameter "alldata".
		params.put("alldata",Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"user/userinfo", params, new JsonHttpResponseHandler(){
			// 请求开始前调用方法
			@Override
			public void onStart() {
				// A new dialog is built for each request, and onFinish dismisses it.
				progressDialog = new Dialog(EditActivity.this, R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("努力加载中...");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				//成功返回JSONObject时调用此方法
				try {
					Log.i("5555555555555", "datas"+datas);
					// Decoding reverses the request encoding: Base64 decode, DES decrypt, then
					// JSON parse. A reply without "alldata" is ignored and the user sees nothing.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("ysnaho11", ""+realContent);
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						Log.i("ysnaho22", ""+realContent);
						object = new JSONObject(realContent);
						int status=object.getInt("status");
						// A status of 1 means the change was accepted, so the screen closes. Any
						// other status shows the server's "msg" and keeps the screen open so the
						// user can retry.
						if (status==1) {
							showToast(EditActivity.this,"修改成功！",
									Toast.LENGTH_LONG);
							finish();
						}else {
							String msg=object.getString("msg");
							showToast(EditActivity.this,msg,
									Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					// Parse and decode errors are only logged, so the user gets no feedback.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				//成功时返回一个JSONArray时会调用的方法
				Log.i("JSONArray response", "response="+response+",statusCode="+statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				//成功时返回一个String时会调用的方法
				Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				//失败时返回一个JSONArray时会调用的方法
				Log.i("JSONArray errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				//失败时返回一个JSONObject时会调用的方法
				showToast(EditActivity.this,"连接失败，请检查网络或重试!",
						Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}

			@Override
			public void onFinish() {
				//请求完成时会调用到此方法，无论成功和失败
				progressDialog.dismiss();

			}

		});
	}
	/**
	 * The first call creates the Toast with that context. Later calls only change its text and
	 * duration, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public static void showToast(Context context, String text, int duration) {
		//这里只维护一个Toast
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
