/*
 * Lists industries that the application object already holds and saves the tapped one as the
 * user's industry, so filling the list needs no network call. onCreate reads token and uid from
 * shared preferences, turns the JSONArray from MyApplication.getArray into row maps bound to
 * R.layout.city_list, and sets a click listener that stores the row's id in industry_id and calls
 * deituodata. deituodata posts the same encrypted "alldata" edit request as the city screen and
 * finishes on status 1.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.base.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectIndustryActivity extends Activity {

	Dialog progressDialog;
	ListView list_industry;
	String industry_id;
	String token, uid;
	public SharedPreferences ud;
	private static Toast mToast = null;
	JSONObject object;
	JSONArray jsonArray;
	String kApiURL="https://appapi.service.example/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_industry);
		list_industry=(ListView) findViewById(R.id.list_industry);
		 ud = getSharedPreferences("tuimao",
         Activity.MODE_PRIVATE);
         token = ud.getString("kUTOKEN_KEY", "");
         uid = ud.getString("kUID_KEY", "");
         // A short token only shows a warning; the list is still built and a tap still sends the
         // request with that token.
         if ((token.toString()).length() <= 5) {
			showToast(SelectIndustryActivity.this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
		}
         // The list shows whatever array the application object holds when this screen is created;
         // later changes to it are not picked up.
         jsonArray = ((MyApplication) getApplicationContext()).getArray();
         final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
			// A malformed entry throws before add, so it is skipped and the list can be shorter
			// than jsonArray. For example, three entries with the second missing "id" give two
			// rows, and tapping row 1 sends the third entry's id.
			try {
			 String province = jsonArray.getJSONObject(i).getString("name");
	         String province_id = jsonArray.getJSONObject(i).getString("id");
	                // "name" is the key the adapter binds to R.id.cityname.
	                map.put("name", province);
	                map.put("id", province_id);
	                listItem.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SimpleAdapter listItemAdapter=new SimpleAdapter(SelectIndustryActivity.this, listItem, R.layout.city_list, new String[]{"name"},
                new int[]{R.id.cityname});
		list_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
					HashMap<String, Object> cmap = listItem.get(position);
					industry_id=(String) cmap.get("id");
				deituodata();
			}
		});
		list_industry.setAdapter(listItemAdapter);
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_industry:
				// Back only finishes, returning to the previous activity on the stack.
				finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps its own static toast, separate from the city screen's, with the same replace-then-show
	 * behaviour.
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
	 * Builds {uid, token, edit 1, industry industry_id}, DES-encrypts and Base64-encodes it as
	 * "alldata", and posts it to user/userinfo.
	 */
	public void deituodata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("edit", 1);
			jsonObj.put("industry", industry_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "user/userinfo",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// The dialog is replaced on every request, and onFinish dismisses only the
						// latest one.
						progressDialog = new Dialog(SelectIndustryActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("努力加载中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas + "");
							// Without an "alldata" key the reply is ignored and the screen stays
							// open.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object=new JSONObject(realContent);
								int status=object.getInt("status");
								// Status 1 confirms the change and closes the screen; any other
								// status shows the server's msg so the user can pick again.
								if (status==1) {
									showToast(SelectIndustryActivity.this, "修改成功！", Toast.LENGTH_LONG);
									finish();
								} else {
									String msg=object.getString("msg");
									showToast(SelectIndustryActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						catch (IOException e) {
							e.printStackTrace();

						}

					}

					// Array or plain-text replies are only logged, so the screen stays open.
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Only a failure with a JSON object body shows the network message.
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(SelectIndustryActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					@Override
					public void onFinish() {
						// Called after success or failure, so the loading dialog never stays open
						// once the request ends.
						progressDialog.dismiss();
					}
				});
	}
}
