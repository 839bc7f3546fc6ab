/*
 * Shows the details of one notice. onCreate reads the notice id from the launching intent and the
 * saved uid and token, then infodata posts them to the server. The request is a JSON object that
 * is DES-encrypted through TMStringUtils, Base64-encoded and sent as the single "alldata" form
 * field; the reply carries an "alldata" field encoded the same way. The first noticeinfo entry of
 * the decrypted reply is wrapped in an HTML page and loaded into the WebView. A progress dialog
 * covers the request from onStart to onFinish, and messages go through one shared Toast.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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

public class NoticeInfoActivity extends Activity {
	/**
	 * id holds the "touid" extra, which is sent to the server as noticeid.
	 */
	String uid, token, id;
	TextView title, time, content;
	/**
	 * Holds the most recently decrypted reply; it is set in onSuccess.
	 */
	JSONObject object;
	String kApiURL = "https://api.example/";
	public SharedPreferences ud;
	/**
	 * Created in onStart and dismissed in onFinish, so the two callbacks share it through this
	 * field.
	 */
	Dialog progressDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		Bundle bunde = this.getIntent().getExtras();
		id = bunde.getString("touid");
		ud = getSharedPreferences("tuimao", MODE_PRIVATE);
		// Missing keys default to empty strings, which are sent as they are.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// Must run after the three assignments above, because infodata reads uid, token and id
		// when it builds the request.
		infodata();
	}

	/**
	 * Only the back_noinfo view is handled, and it closes the activity; any other view id does
	 * nothing.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_noinfo:
			this.finish();
			break;

		default:
			break;
		}
	}

	// 公告详情
	private void infodata() {
		// 添加参数
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json's put drops a key whose value is null instead of failing, so a missing
			// touid extra yields a request without noticeid.
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("noticeid", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "noticeid=" + id);
		// The serialized JSON text is turned into bytes with the platform default charset,
		// DES-encrypted and then Base64-encoded, so the server receives one opaque field.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		

		// 发送请求
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "main/Noticeinfo", params,
				new JsonHttpResponseHandler() {
					// 请求开始时调用
					public void onStart() {
						// The dialog uses the custom dialog layout with a transparent window and
						// ignores taps outside it, so it stays on screen until onFinish.
						progressDialog = new Dialog(NoticeInfoActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog
								.getWindow()
								.setBackgroundDrawableResource(
										android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("拼命加载中...");
						progressDialog.show();
					}

					// 服务器返回JSON对象时调用
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {

							// 加密的返回内容在 "alldata" 字段中
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" is ignored: no content is shown and no
							// toast appears.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								// Reverses the request encoding: Base64 decode first, then DES
								// decrypt to get the JSON text.
								byte[] de = com.BravoZa.tuimao.utils.Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								object = new JSONObject(realContent);
								Log.i("ysnaho11", "object=" + object);
								// A status of 1 renders the notice; any other value shows the
								// server's msg in a toast.
								if (object.getInt("status") == 1) {
									// Only the first element of data.noticeinfo is shown; an empty
									// array makes get(0) throw a JSONException, which is caught
									// and only printed.
									JSONObject jsonObject = (JSONObject) object
											.getJSONObject("data").getJSONArray(
													"noticeinfo").get(0);
									
									String infotime = "发布 : "+jsonObject.getString("releaseDate");
									
									// 显示webview
									String htmlstr = "<html>"
											+ "<header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">"
											+ "</header>" +

											"<style type=\"text/css\">" +
											"img{width:98%;}"+
											"body{" +
												"background-color:#ffffff;" +
												"font-size:18px;" +
												"font-weight:normal;" +
												"color:#404040;" +
												"display: block;" +
												"font-family: Helvetica, STHeiti, 'Droid Sans Fallback';" +
												"font-size: 18px;" +
												"line-height: 25px;" +
												"margin-bottom: 5px;" +
												"margin-left: 0px;" +
												"margin-right: 0px;" +
												"margin-top: 0px;" +
												"padding-bottom: 0px;" +
												"padding-left: 9px;" +
												"padding-right: 9px;" +
												"padding-top: 0px;" +
												"text-align: justify;" +
												"text-indent: 0px;" +
												"word-wrap: break-word;"+
											"}" +
												"</style>"+
											"<body>" +
											"<br/>" +
											"<h3 style=\"text-align:center;\">"
											+ jsonObject.getString("title")+

											"</h3>" +
											"<p style=\"font-size:14px;text-align:center;\">"
											+ infotime+
											"</p>" +
											jsonObject.getString("content")
											+ "<br>" + "</body>"
											+ "</html>";
									
									// The title, the prefixed releaseDate and the raw content
									// markup are inserted straight into the page, and the style
									// rule shrinks images to 98% width so they fit the view.
									WebView mywebview = (WebView) findViewById(R.id.webview);
									mywebview.getSettings().setDefaultTextEncodingName("utf-8");
									mywebview.loadDataWithBaseURL(null, htmlstr,
											"text/html", "utf-8", null);
								} else {
									String msg = object.getString("msg");
									showToast(NoticeInfoActivity.this, msg,
											Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							// Decode failures only print a stack trace; the dialog still closes in
							// onFinish.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// 服务器返回数组时调用
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// Array and string replies are only logged, so the page stays blank.
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response
								+ ",statusCode=" + statusCode);
					}

					// 服务器返回字符串时候调用
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					// 请求失败调用（与服务器连接失败 返回数组请求失败）
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					// 服务器返回Json 请求失败时候
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Only this failure variant shows the network toast; the array and string
						// failure variants only log.
						showToast(NoticeInfoActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					// 服务器返回字符串请求失败
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					// 完成后调用（success，failue）
					@Override
					public void onFinish() {
						// Runs after both success and failure, closing the dialog that onStart
						// opened.
						progressDialog.dismiss();
					}
				});
	}

	// 提示框
	private static Toast mToast = null;

	/**
	 * The first call creates mToast with the given context; later calls reuse it and only change
	 * its text and duration. A new message therefore replaces the one on screen instead of
	 * queueing behind it.
	 */
	public static void showToast(Context context, String text, int time) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, time);
		} else {
			mToast.setText(text);
			mToast.setDuration(time);
		}
		mToast.show();
	}
}
