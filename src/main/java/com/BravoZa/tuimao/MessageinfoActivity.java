/*
 * Shows one news item fetched from the server. onCreate reads the item id from the launching
 * Intent and the stored uid and token from the private "tuimao" preferences, then infodata posts
 * them as one encrypted field. The JSON-object success callback reverses that encoding; on status
 * 1 it builds an HTML page from the item's title, release date and content and loads it into the
 * WebView, and on any other status it shows the server's msg in a toast. onStart creates a loading
 * dialog in the progressDialog field and onFinish dismisses it, so those two callbacks share that
 * field.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class MessageinfoActivity extends Activity {
	/**
	 * One static toast is reused across calls, so a new message replaces the text of the one
	 * already showing instead of queuing another.
	 */
	private static Toast mToast = null;
	TextView title;
	TextView time;
	TextView content;
	String id;
	Dialog progressDialog;
	/**
	 * Holds the decrypted reply of the last request and is assigned in the JSON-object success
	 * callback.
	 */
	JSONObject object;
	public SharedPreferences ud;
	String token;
	String uid;
	String kApiURL = "https://api.sample-service.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageinfo);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// The "touid" extra carries the news id, which is sent as newsid.
		id = bundle.getString("touid");
		ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings, so the request is still sent with empty uid and
		// token.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// Must run after id, uid and token are set, since infodata reads all three.
		infodata();
	}

	/**
	 * Only the back_message view finishes the activity; any other id is ignored.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_message:
			finish();
			break;

		default:
			break;
		}
	}

	private void infodata() {
		JSONObject jsonObj = new JSONObject();

		// If put throws, the error is only printed and the request is sent with whatever fields
		// were added before it.
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("newsid", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "newsid=" + id);
		// request body is DES-encrypted, then Base64-encoded
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		// The reply is expected as a JSON object whose alldata field holds Base64 text of the
		// DES-encrypted answer.
		client.post(kApiURL + "main/newsinfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// A new dialog is built on every request start; touching outside does not
						// cancel it, so it stays until onFinish.
						progressDialog = new Dialog(MessageinfoActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow()
								.setBackgroundDrawableResource(
										android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("拼命加载中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without alldata is ignored, which leaves the page blank.
							if (datas.has("alldata")) {
								String realContent = datas
										.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								object = new JSONObject(realContent);
								Log.i("ysnaho11", "object=" + object);
								// For example, a decrypted {"status":1,"data":{...}} is rendered,
								// while {"status":0,"msg":"..."} only shows msg.
								if (object.getInt("status") == 1) {
									JSONObject jsonObject = object
											.getJSONObject("data");
									String infotime = "发布 : "
											+ jsonObject
													.getString("releasedate");
									// The content string is inserted as raw HTML after the centred
									// title and date; the style caps images at 98% width so they
									// fit the screen.
									String htmlstr = "<html>"
											+ "<header>"
											+ "<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">"
											+ "</header>"
											+ "<style type=\"text/css\">img{width:98%;}"
											+ "body{background-color:#ffffff;font-size:18px;font-weight:normal;color:#404040;"
											+ "display: block;font-family: Helvetica, STHeiti, 'Droid Sans Fallback';font-size: 18px;line-height: 25px;margin-bottom: 5px;margin-left: 0px;margin-right: 0px;"
											+ "margin-top: 0px;padding-bottom: 0px;padding-left: 9px;padding-right: 9px;padding-top: 0px;"
											+ "text-align: justify;text-indent: 0px;word-wrap: break-word;}"
											+ "</style>"
											+ "<body><br/>"
											+ "<h3 style=\"text-align:center;\">"
											+ jsonObject.getString("title")
											+ "</h3>"
											+ "<p style=\"font-size:14px;text-align:center;\">"
											+ infotime
											+ "</p>"
											+ jsonObject.getString("content")
											+ "<br></body>" + "</html>";
									WebView mywebview = (WebView) findViewById(R.id.webview);
									mywebview.getSettings()
											.setDefaultTextEncodingName("utf-8");
									// With a null base URL the page loads as about:blank, so
									// relative links in the content resolve against no server.
									mywebview.loadDataWithBaseURL(null, htmlstr,
											"text/html", "utf-8", null);
								} else {
									String msg = object.getString("msg");
									showToast(MessageinfoActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Array and plain-string replies are only logged and leave the page empty.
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

					// Only this JSON-object failure form shows a toast; the other failure forms
					// just log.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(MessageinfoActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG);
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

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the dialog closes either
						// way.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * The first call creates the toast with the given context; later calls update the text and
	 * duration of that same instance.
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

}
