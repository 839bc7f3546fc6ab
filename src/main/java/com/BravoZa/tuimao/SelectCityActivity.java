/*
 * Shows the cities of one province, fetched from the server, and saves the one the user taps as
 * the user's province and city. onCreate reads the province id from the launching intent and the
 * login values from shared preferences. Only when the token is longer than five characters does it
 * call provincedata, which posts an encrypted request and fills list_city from the decrypted
 * reply. Tapping a row stores its id in city_id and calls deituodata, which posts the province and
 * city edit and closes the screen on status 1. Both requests share the progressDialog, uid, token
 * and object fields.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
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

public class SelectCityActivity extends Activity{
	
	ListView list_city;
	Dialog progressDialog;
	/**
	 * Shared by every call to showToast, so a new message replaces the one on screen instead of
	 * queueing behind it; being static, it keeps the Context of whichever activity first created
	 * it.
	 */
	private static Toast mToast = null;
	/**
	 * id is the province id received under "touid" and sent both as pid and as province; city_id
	 * is set only by a list tap, just before deituodata reads it.
	 */
	String id,city_id;
	public SharedPreferences ud;
	String token, uid;
	/**
	 * Holds the last decrypted reply and is overwritten by the success callback of each request.
	 */
	JSONObject object;
	/**
	 * kApiURL is the base that deituodata appends "user/userinfo" to, while url is the full region
	 * endpoint that provincedata posts to.
	 */
	String kApiURL="https://appapi.service.example/";
	String url = "https://appapi.service.example/comm/region";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		list_city=(ListView) findViewById(R.id.list_city);
		 Intent intent=getIntent();
         Bundle bundle=intent.getExtras();
         // getExtras returns null when the intent carries no extras, so this screen has to be
         // started with a bundle holding "touid".
         id=bundle.getString("touid");
         /**
          * 读取本地用户信息
          */
         ud = getSharedPreferences("tuimao",Activity.MODE_PRIVATE);
         token = ud.getString("kUTOKEN_KEY", "");
         uid = ud.getString("kUID_KEY", "");
         // A token of five characters or fewer, including the empty default, counts as not logged
         // in: no request is sent and the list stays empty.
         if ((token.toString()).length() > 5) {
 			provincedata();
 		} else {
 			showToast(SelectCityActivity.this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
 		}
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_city:
			// Back starts SelectProvinceActivity as a new activity and finishes this one, so the
			// province list is built again rather than resumed.
			Intent ProvinceList=new Intent(SelectCityActivity.this, SelectProvinceActivity.class);
			startActivity(ProvinceList);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Reuses the single shared toast by changing its text and duration, so rapid calls show only
	 * the latest message.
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
	 * Builds {uid, token, type "city", pid id}, turns it into bytes with the platform default
	 * charset, DES-encrypts them with TMStringUtils.DES, Base64-encodes the result and sends it as
	 * the only form field, "alldata".
	 */
	public void provincedata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", "city");
			jsonObj.put("pid", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is made for each request and stored in the shared field. onFinish
				// dismisses whatever that field holds, so it depends on onStart having run for the
				// same request.
				progressDialog = new Dialog(SelectCityActivity.this,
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
					// The payload has to arrive wrapped in an "alldata" string. Without that key
					// nothing happens and the list stays empty. Decoding reverses the request
					// path: Base64 decode, then DES decrypt to a JSON string holding status and
					// either data or msg.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("ysnaho11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						Log.i("ysnaho22", realContent + "");
					object=new JSONObject(realContent);
					int status=object.getInt("status");
					System.out.println("object="+object);
					// Status 1 means data is an array of objects with name and id. Any other
					// status shows the server's msg.
					if (status==1) {
						JSONArray data=object.getJSONArray("data");
						// Each row map stores the name under "province", the only key the adapter
						// binds to R.id.cityname. For example, data [{"name":"A","id":"7"}] gives
						// one row showing A, and tapping it sets city_id to "7" before the edit
						// request is sent.
						final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < data.length(); i++) {
			                HashMap<String, Object> map = new HashMap<String, Object>();
						 String province = data.getJSONObject(i).getString("name");
				         String province_id = data.getJSONObject(i).getString("id");
				                map.put("province", province);
				                map.put("id", province_id);
				                listItem.add(map);
						}
						SimpleAdapter listItemAdapter=new SimpleAdapter(SelectCityActivity.this, listItem, R.layout.city_list, new String[]{"province"},
				                new int[]{R.id.cityname});
						list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view,
									int position,
									long id) {
									// Rows are looked up by position in the same listItem the
									// adapter shows, so the tapped row and the id sent always
									// match.
									HashMap<String, Object> cmap = listItem.get(position);
									city_id=(String) cmap.get("id");
								deituodata();
							}
						});
						list_city.setAdapter(listItemAdapter);
					} else {
						String msg=object.getString("msg");
						showToast(SelectCityActivity.this, msg, Toast.LENGTH_LONG);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				}

			// A reply whose body is a JSON array or plain text only reaches these log-only
			// overloads, so the list is not filled.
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

			// Only this failure variant tells the user about the network; the array-body failure
			// above only logs.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(SelectCityActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, so the loading dialog closes whatever the
				// outcome.
				progressDialog.dismiss();
			}
		});
	}
	/**
	 * Sends edit 1 with the province id and the tapped city_id to user/userinfo, encrypted the
	 * same way as provincedata. On status 1 it confirms and finishes this screen; otherwise it
	 * shows the server's msg and stays open so another city can be picked.
	 */
	public void deituodata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("edit", 1);
			jsonObj.put("province", id);
			jsonObj.put("city", city_id);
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
						progressDialog = new Dialog(SelectCityActivity.this,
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
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								byte[] de = Base64.decode(realContent);
								// Decrypts the same way as the region reply; only the status and
								// msg fields are read here.
								realContent = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object=new JSONObject(realContent);
								int status=object.getInt("status");
								if (status==1) {
									showToast(SelectCityActivity.this, "修改成功！", Toast.LENGTH_LONG);
									finish();
								} else {
									String msg=object.getString("msg");
									showToast(SelectCityActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						catch (IOException e) {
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast(SelectCityActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}
}
