/*
 * Shows a paged list of tasks from the ads/tasks endpoint, sorted by time, persons or percent as
 * chosen in a radio group. Every request puts uid, token, page and order into JSON, DES-encrypts
 * it, Base64-encodes it and posts it as the alldata parameter. Each reply's alldata field is
 * reversed the same way before it is parsed. listdata reloads page one and rebuilds the adapter,
 * while loadMoreListView advances current_page and appends rows to the shared itemlist.
 * zanwu_mission serves as both the empty-state label and, after a network failure, a retry button
 * gated by isclick.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.MymissionAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionInfoActivity extends Activity {

	JSONObject object;
	RadioButton all_scale;
	RadioButton all_num;
	ListView all_listveiw;
	RadioButton all_time;
	MymissionAdapter adapter;
	/**
	 * Rows shown by the adapter, each keyed mission_id, title, type, picurl, money, time and num;
	 * the same instance is cleared on reload and appended to on load-more.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	Dialog progressDialog;
	String token;
	String uid;
	View view;
	TextView zanwu_mission;
	Button back_mission;

	RadioGroup select_group;

	public SharedPreferences ud;
	String kApiURL = "https://api.example/";

	private static Toast mToast = null;
	/**
	 * Set to 1 only by listdata's JSONObject failure callback and back to 0 by any status reply,
	 * so tapping zanwu_mission retries only after that kind of failure.
	 */
	int isclick = 0;
	/**
	 * Reset to 1 by refresh and listdata; load-more increments before sending, so the first
	 * load-more asks for page 2.
	 */
	int current_page = 1;
	int currentPosition = 0;
	private Handler mHandler = new Handler();
	private Thread mUiThread;
	PullToRefreshListView all_pulltorefresh;
	/**
	 * Sort order sent as "order"; it starts as "time" to match the button checked in onCreate.
	 */
	String type = "time";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_info);

		select_group = (RadioGroup) findViewById(R.id.select_group);
		// The listener is attached before all_time is checked below, so that check can reach it.
		select_group.setOnCheckedChangeListener(listener);

		all_listveiw = (ListView) findViewById(R.id.my_listveiw);
		all_time = (RadioButton) findViewById(R.id.my_time);
		zanwu_mission = (TextView) findViewById(R.id.zanwu_mission);
		back_mission = (Button) findViewById(R.id.back_mission);

		itemlist = new ArrayList<HashMap<String, String>>();

		zanwu_mission.setOnClickListener(click);
		back_mission.setOnClickListener(click);

		all_pulltorefresh = (PullToRefreshListView) findViewById(R.id.my_pulltorefresh);

		all_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新操作
				current_page = 1;
				listdata();
				// The label is stamped when the request starts, not when its reply arrives.
				setLastUpdateTime();
			}

		});
		// Every time the last row becomes visible a new task starts, so current_page advances once
		// per trigger.
		all_pulltorefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 上拉加载操作
				new loadMoreListView().execute();
				setLastUpdateTime();
			}

		});

		ud = getSharedPreferences("tuimao", MODE_PRIVATE);
		// These must be read before setChecked, since any load it triggers sends them; missing
		// keys fall back to empty strings.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// If this changes the group's checked button, listener runs with my_time and calls
		// listdata, which is how the first page is requested.
		all_time.setChecked(true);

	}

	public void listdata() {

		// 总是请求第一页，重置分页
		current_page = 1;

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", 1);
			jsonObj.put("order", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.i("++++++++++", "page=1,order=" + type);
		// The JSON text is DES-encrypted and Base64-encoded, and the result is the only form field
		// sent.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "ads/tasks", params,

		new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// A new dialog is built for each request; onFinish dismisses whichever one is
				// current.
				progressDialog = new Dialog(MissionInfoActivity.this,
						R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);

				progressDialog.getWindow().setBackgroundDrawableResource(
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

					// A reply without alldata is dropped with no message, though onFinish still
					// closes the dialog.
					if (!datas.has("alldata"))
						return;

					String realContent = datas.getString("alldata");

					byte[] de = Base64.decode(realContent);
					realContent = TMStringUtils.DES.decrypt(de);
					object = new JSONObject(realContent);
					int status = object.getInt("status");
					if (status == 1) {
						Log.i("ysnaho11", "object=" + object);

						zanwu_mission.setVisibility(View.GONE);
						isclick = 0;
						System.out.println("itemlist.size()="
								+ itemlist.size());
						// Old rows are removed and the old adapter told, so a reload replaces the
						// list instead of adding page one twice.
						if (itemlist.size() > 0) {
							itemlist.clear();
							adapter.notifyDataSetChanged();
						}

						zanwu_mission.setVisibility(View.GONE);
						isclick = 0;

						// 获取广告投放列表
						JSONArray missionlist = object.getJSONArray("data");
						// If any row lacks one of these keys, getString throws and the catch below
						// ends the loop, so later rows are skipped and no new adapter is built.
						for (int i = 0; i < missionlist.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject ject = (JSONObject) missionlist.get(i);
							String mission_id = ject.getString("task_id");
							String title = ject.getString("ads_name");
							// This local shadows the field, so the map's "type" is ads_type and
							// the sort order stays unchanged.
							String type = ject.getString("ads_type");
							String picurl = ject.getString("ads_pic");
							String money = ject.getString("money");
							String time = ject.getString("end_time");
							String num = ject.getString("times");
							
							map.put("mission_id", mission_id);
							map.put("title", title);
							map.put("type", type);
							map.put("picurl", picurl);
							map.put("money", money);
							map.put("time", time);
							map.put("num", num);

							itemlist.add(map);
						}

						// A fresh adapter wraps the same itemlist each reload; load-more relies on
						// this adapter to show appended rows.
						adapter = new MymissionAdapter(
								MissionInfoActivity.this, itemlist);
						all_listveiw = all_pulltorefresh.getRefreshableView();
						all_listveiw.setAdapter(adapter);

						currentPosition = itemlist.size();

					} else {
						// 服务器返回失败
						String msg = object.getString("msg");
						// Only this exact empty-data message shows the empty label; every failure
						// message is still toasted.
						if (msg.equals("数据为空")) {
							zanwu_mission.setVisibility(View.VISIBLE);
							isclick = 0;
						}
						Toast.makeText(MissionInfoActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONArray response) {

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
					Throwable throwable, org.json.JSONArray errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);

				Log.i("JSONArray errorResponse", "errorResponse="
						+ errorResponse + ",statusCode=" + statusCode);
			}

			// Only this failure variant turns the empty label into a retry prompt and sets isclick
			// to 1; the JSONArray and String variants just log.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(MissionInfoActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				zanwu_mission.setVisibility(View.VISIBLE);
				zanwu_mission.setText("网络异常，请点击此处刷新！");
				isclick = 1;

				Log.i("JSONObject errorResponse", "errorResponse="
						+ errorResponse + ",statusCode=" + statusCode);
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);

				Log.i("String responseString", "responseString="
						+ responseString + ",statusCode=" + statusCode);
			}

			// Runs after success or failure, ending the pull animation and closing the dialog
			// opened in onStart.
			public void onFinish() {
				all_pulltorefresh.onRefreshComplete();
				progressDialog.dismiss();
			};
		});
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each selection stores a new order and reloads from page one; unknown ids do nothing.
			switch (checkedId) {
			case R.id.my_time:
				type = "time";
				listdata();

				break;
			case R.id.my_num:
				type = "persons";
				listdata();
				break;
			case R.id.my_scale:
				type = "percent";
				listdata();
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Taps are ignored unless the last listdata call failed with a JSONObject error.
			case R.id.zanwu_mission:
				if (isclick == 1)
					listdata();
				break;
			case R.id.back_mission:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * doInBackground only posts a Runnable to the UI thread, so the counter, itemlist and adapter
	 * are all changed on the main thread; the HTTP call itself is asynchronous.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {

					// With current_page at 1 after a reload, this sends page 2, then 3 on the next
					// trigger.
					current_page++;

					String URL = kApiURL + "ads/tasks";

					JSONObject jsonObj = new JSONObject();

					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", current_page);
						jsonObj.put("order", type);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					Log.i("++++++++++", "page=" + current_page + ",order=" + type);
					params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
							.toString().getBytes())));
					Log.i("********", "" + params);

					AsyncHttpClient client = new AsyncHttpClient();

					client.post(URL, params,

					new JsonHttpResponseHandler() {

						// Left empty so load-more shows no dialog; onFinish therefore only ends
						// the refresh animation.
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject datas) {

							super.onSuccess(statusCode, headers, datas);

							try {
								Log.i("5555555555555", "datas" + datas);

								if (!datas.has("alldata"))
									return;

								String realContent = datas.getString("alldata");

								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);

								Log.i("ysnaho22", "" + realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								int code = object.getInt("status");

								// Rows are appended rather than replaced, and the adapter created
								// by a successful listdata is notified so the new rows appear.
								if (code == 1) {
									System.out.println("itemlist.size()="
											+ itemlist.size());
									zanwu_mission.setVisibility(View.GONE);
									isclick = 0;

									// 获取发布的广告
									JSONArray missionlist = object
											.getJSONArray("data");
									System.out.println("missionlist="
											+ missionlist.length());
									for (int i = 0; i < missionlist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject ject = (JSONObject) missionlist
												.get(i);
										String mission_id = ject
												.getString("task_id");
										String title = ject
												.getString("ads_name");
										String type = ject
												.getString("ads_type");
										String picurl = ject
												.getString("ads_pic");
										String money = ject.getString("money");
										String time = ject.getString("end_time");
										String num = ject.getString("times");

										map.put("mission_id", mission_id);
										map.put("title", title);
										map.put("type", type);
										map.put("picurl", picurl);
										map.put("money", money);
										map.put("time", time);
										map.put("num", num);

										itemlist.add(map);
									}
									all_listveiw = all_pulltorefresh
											.getRefreshableView();
									adapter.notifyDataSetChanged();
									return;
								} else {
									String msg = object.getString("msg");
									// The empty-data message here means the last page was passed,
									// so a "no more data" toast is shown instead of the empty
									// label.
									if (msg.equals("数据为空")) {
										showToast(MissionInfoActivity.this,
												"没有更多数据了", Toast.LENGTH_LONG);
									} else
										showToast(MissionInfoActivity.this,
												msg, Toast.LENGTH_LONG);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONArray response) {

							super.onSuccess(statusCode, headers, response);

							Log.i("JSONArray response", "response=" + response
									+ ",statusCode=" + statusCode);
						}

						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {

							super.onSuccess(statusCode, headers,
									responseString);

							Log.i("String responseString", "responseString="
									+ responseString + ",statusCode="
									+ statusCode);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								org.json.JSONArray errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);

							Log.i("JSONArray errorResponse", "errorResponse="
									+ errorResponse + ",statusCode="
									+ statusCode);
						}

						// Unlike listdata, a failure here only toasts; the list and isclick are
						// left as they were.
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							showToast(MissionInfoActivity.this,
									"连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse",
									"errorResponse=" + errorResponse
											+ ",statusCode=" + statusCode);
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							super.onFailure(statusCode, headers,
									responseString, throwable);

							Log.i("String responseString", "responseString="
									+ responseString + ",statusCode="
									+ statusCode);
						}

						public void onFinish() {
							all_pulltorefresh.onRefreshComplete();
						};
					});
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		all_pulltorefresh.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label; otherwise the format is month-day and 24-hour time, e.g.
	 * 5 March 14:07 gives "03-05 14:07".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}

	/**
	 * One static Toast is reused, so a new message replaces the visible text and duration instead
	 * of queuing behind it; the first call fixes the context it was created with.
	 */
	public static void showToast(Context context, String str, int showtime) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, showtime);
		} else {
			mToast.setText(str);
			mToast.setDuration(showtime);
		}
		mToast.show();
	}
}
