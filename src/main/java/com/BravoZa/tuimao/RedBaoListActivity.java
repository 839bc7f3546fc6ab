/*
 * Shows a paged, sortable list of ads from the server's ads/list endpoint, with pull-to-refresh
 * and load-more when the last row comes into view. The radio group sets the sort order in the type
 * field and calls listdata, which fetches page 1 and replaces itemlist and the adapter. Reaching
 * the last row runs loadMoreListView, which requests the next page and appends it to the same
 * itemlist. Requests and replies are JSON wrapped in a single "alldata" field, passed through
 * TMStringUtils.DES and Base64. The TextView zanwu_mission doubles as the empty-list message and,
 * after a failed first load, as a retry button gated by isclick.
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

import com.BravoZa.tuimao.adapter.RedAdapter;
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

public class RedBaoListActivity extends Activity {

	String kApiURL = "https://appapi.example/";
	// ======================================================================
	public SharedPreferences ud;

	/**
	 * Value 0, passed to getSharedPreferences so the "tuimao" preferences file is opened in
	 * private mode.
	 */
	public static final int MODE_PRIVATE = 0x0000;

	// 获取用户登录信息
	String token;
	/**
	 * Read from preferences in onCreate, falling back to empty strings when nothing is stored, and
	 * sent with every request.
	 */
	String uid;
	/**
	 * Sort order sent as "order": "time", "persons" or "percent", set by the radio listener;
	 * load-more reuses it, so appended pages follow the same order.
	 */
	String type = "time";
	// ======================================================================
	View view;
	Button back_redbao;
	RadioGroup select_group;
	RadioButton all_time, all_num, all_scale;
	PullToRefreshListView all_pulltorefresh;
	ListView all_listveiw;
	TextView zanwu_mission;
	RedAdapter missionAdapter;
	/**
	 * Row data shared by both loaders: a page-1 load clears and refills it, load-more appends to
	 * it, and the adapter reads the keys mission_id, title, type, picurl, money, stutas, ison,
	 * time and num.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	/**
	 * Last decrypted reply, overwritten by whichever response handler ran most recently.
	 */
	JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bao_list);
		select_group = (RadioGroup) findViewById(R.id.select_group);
		select_group.setOnCheckedChangeListener(listener);
		all_listveiw = (ListView) findViewById(R.id.all_listveiw);
		all_listveiw.setVerticalScrollBarEnabled(false);
		all_time = (RadioButton) findViewById(R.id.all_time);
		zanwu_mission = (TextView) findViewById(R.id.zanwu_mission);
		back_redbao = (Button) findViewById(R.id.back_redbao);
		itemlist = new ArrayList<HashMap<String, String>>();

		zanwu_mission.setOnClickListener(click);
		back_redbao.setOnClickListener(click);
		all_pulltorefresh = (PullToRefreshListView) findViewById(R.id.all_pulltorefresh);
		all_pulltorefresh.setVerticalScrollBarEnabled(false);
		// 刷新监听
		all_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listdata();
				current_page = 1;
				setLastUpdateTime();
			}

		});
		// Reaching the last row runs loadMoreListView, which moves current_page forward and
		// appends the reply to the list.
		all_pulltorefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				System.out.println("............");
				mIsStart = false;
				new loadMoreListView().execute();
				setLastUpdateTime();

			}

		});

		// Token and uid must be read before the line that checks all_time, because that check
		// fires the radio listener, which calls listdata at once and sends both values.
		ud = getSharedPreferences("tuimao", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

		// This is the initial load: checking the time button fires the listener with
		// R.id.all_time, so the first request is page 1 sorted by "time".
		all_time.setChecked(true);
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {

			case R.id.all_time:
				type = "time";
				listdata();
				break;
			case R.id.all_num:
				type = "persons";
				listdata();
				break;
			case R.id.all_scale:
				type = "percent";
				listdata();
				break;

			}
		}
	};

	/**
	 * Fetches page 1 for the current type and, on success, replaces the list instead of appending;
	 * it serves the initial load, sort changes, pull-to-refresh and the retry tap.
	 */
	public void listdata() {
		current_page = 1;
		// 任务列表
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", 1);
			 jsonObj.put("order", type);
			 jsonObj.put("ads_type", 2);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The request JSON is serialised, encrypted by TMStringUtils.DES, Base64-encoded and sent
		// as the single form field "alldata"; onSuccess unwraps the reply in the reverse order.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "ads/list", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// Each request opens its own dialog that a touch outside can't close, so the
				// screen stays blocked until onFinish dismisses it after success or failure.
				progressDialog = new Dialog(RedBaoListActivity.this, R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("拼命加载中...");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					Log.i("5555555555555", "datas" + datas);
					// Replies without "alldata" are dropped: no rows change and no message shows,
					// though onFinish still clears the dialog.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						byte[] decoded = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(decoded);
						object = new JSONObject(realContent);
						Log.i("ysnaho11", "object=" + object);
						int status = object.getInt("status");
						// Status 1 means rows follow; any other status carries a msg, and "数据为空"
						// (no data) goes into the empty-view text instead of a toast.
						if (status == 1) {
							System.out.println("itemlist.size()=" + itemlist.size());
							// Old rows are cleared first, so switching sort from a 10-row list to
							// 8 results leaves 8 rows, not 18; the notify call uses the adapter
							// made by the previous page-1 load.
							if (itemlist.size() > 0) {
								itemlist.clear();
								missionAdapter.notifyDataSetChanged();
							}
							zanwu_mission.setVisibility(View.GONE);
							// A successful load disarms the retry tap on zanwu_mission.
							isclick = 0;
							JSONArray missionlist = object.getJSONArray("data");
							for (int i = 0; i < missionlist.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject ject = (JSONObject) missionlist.get(i);
								String mission_id = ject.getString("ads_id");
								// This local holds the ad's ads_type and shadows the field, so the
								// sort order in the field stays unchanged.
								String type = ject.getString("ads_type");
								String title = ject.getString("ads_name");
								String picurl = ject.getString("ads_pic");
								String money = ject.getString("ads_price");
								// The server's "get" value is stored under the key "stutas"; the
								// adapter reads these key names, so renaming one here needs a
								// matching change there.
								String stutas = ject.getString("get");
								String ison = ject.getString("is_on");
								String time = ject.getString("start_time_ymd");
								String num = ject.getString("free_times");

								map.put("mission_id", mission_id);
								map.put("title", title);
								map.put("type", type);
								map.put("picurl", picurl);
								map.put("money", money);
								map.put("stutas", stutas);
								map.put("ison", ison);
								map.put("time", time);
								map.put("num", num);
								itemlist.add(map);
							}
							// A fresh adapter is set on the pull-to-refresh view's inner ListView,
							// replacing the all_listveiw found in onCreate; currentPosition then
							// holds the row count, e.g. 10 after a 10-row page.
							missionAdapter = new RedAdapter(RedBaoListActivity.this, itemlist);
							all_listveiw = all_pulltorefresh.getRefreshableView();
							all_listveiw.setAdapter(missionAdapter);
							currentPosition = itemlist.size();
						} else {
							String msg = object.getString("msg");
							if (msg.equals("数据为空")) {
								zanwu_mission.setVisibility(View.VISIBLE);
								zanwu_mission.setText("暂无数据");
								isclick = 0;
							} else {
								showToast(RedBaoListActivity.this, msg, Toast.LENGTH_LONG);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("JSONArray response", "response="+response+",statusCode="+statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The empty view turns into a retry prompt with isclick set to 1 only when the
				// list is still empty; if rows are already shown, only the toast appears.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(RedBaoListActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				if(itemlist.size()<1){
					zanwu_mission.setVisibility(View.VISIBLE);
					zanwu_mission.setText("网络异常，请点击此处刷新！");
					isclick = 1;
				}
				
				Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
			}

			@Override
			public void onFinish() {
				// Runs after success and failure alike, so the dialog and the pull-to-refresh
				// header are reset either way.
				progressDialog.dismiss();
				all_pulltorefresh.onRefreshComplete();
			}
		});

	}

	/**
	 * Page last requested: listdata resets it to 1, load-more increments it before sending and
	 * decrements it when a page returns no rows or the request fails, so after pages 1 to 3 a
	 * failed fourth try leaves it at 3.
	 */
	int current_page = 1;
	private Handler mHandler = new Handler();
	private boolean mIsStart = true;
	int currentPosition = 0;

	/**
	 * doInBackground does no work off the UI thread: it posts the whole request through
	 * runOnUiThread, so the page counter and itemlist are only changed on the UI thread, while the
	 * HTTP call itself runs asynchronously.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Incremented before building the body so the request carries the next page
					// number, e.g. 2 after the first page.
					current_page++;
					String URL = kApiURL + "ads/list";
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", current_page);
						jsonObj.put("order", type);
						jsonObj.put("ads_type", 2);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
					Log.i("********", "" + params);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {
						// No dialog is opened for load-more, so the list stays usable while the
						// next page loads.
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
							super.onSuccess(statusCode, headers, datas);
							try {
								Log.i("5555555555555", "datas" + datas);
								if (datas.has("alldata")) {
									String realContent = datas.getString("alldata");
									Log.i("ysnaho11", "" + realContent);
									byte[] decoded = Base64.decode(realContent);
									realContent = TMStringUtils.DES.decrypt(decoded);
									Log.i("ysnaho22", "" + realContent);

									object = new JSONObject(realContent);
									Log.i("ysnaho", "" + object);
									int status = object.getInt("status");
									// Rows are appended to the existing itemlist and the existing
									// adapter is notified; this relies on missionAdapter having
									// been created by an earlier successful page-1 load.
									if (status == 1) {
										System.out.println("itemlist.size()=" + itemlist.size());
										zanwu_mission.setVisibility(View.GONE);
										isclick = 0;
										JSONArray missionlist = object.getJSONArray("data");
										System.out.println("missionlist=" + missionlist.length());
										for (int i = 0; i < missionlist.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject ject = (JSONObject) missionlist.get(i);
											String mission_id = ject.getString("ads_id");
											String type = ject.getString("ads_type");
											String title = ject.getString("ads_name");
											String picurl = ject.getString("ads_pic");
											String money = ject.getString("ads_price");
											String stutas = ject.getString("get");
											String ison = ject.getString("is_on");
											String time = ject.getString("start_time_ymd");
											String num = ject.getString("free_times");

											map.put("mission_id", mission_id);
											map.put("title", title);
											map.put("type", type);
											map.put("picurl", picurl);
											map.put("money", money);
											map.put("stutas", stutas);
											map.put("ison", ison);
											map.put("time", time);
											map.put("num", num);
											itemlist.add(map);
										}
										all_listveiw = all_pulltorefresh.getRefreshableView();
										missionAdapter.notifyDataSetChanged();
									} else {
										// A status other than 1 steps the counter back, so the
										// same page is requested on the next scroll to the end;
										// "数据为空" is shown as "没有更多数据了" (no more data).
										current_page--;
										String msg = object.getString("msg");
										if (msg.equals("数据为空")) {
											showToast(RedBaoListActivity.this, "没有更多数据了", Toast.LENGTH_LONG);
										} else {
											showToast(RedBaoListActivity.this, msg, Toast.LENGTH_LONG);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("JSONArray response", "response="+response+",statusCode="+statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.i("JSONArray errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							// The same rollback on connection failure, so the next scroll to the
							// end asks again for the page that failed.
							current_page--;
							showToast(RedBaoListActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							current_page--;
							Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
						}

						@Override
						public void onFinish() {
							// Only the refresh header is reset here, because load-more opened no
							// dialog.
							all_pulltorefresh.onRefreshComplete();
						}
					});

				}
			});

			return null;
		}

		protected void onPostExecute(Void unused) {

		}
	}

	Dialog progressDialog;
	private Thread mUiThread;

	/**
	 * Labels the pull-to-refresh header with the current time.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		all_pulltorefresh.setLastUpdatedLabel(text);
	}

	/**
	 * Formats as two-digit month-day and 24-hour time, so 9:05 in the morning ends in "09:05"; a
	 * zero timestamp yields an empty label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	/**
	 * One static Toast is reused for all messages: a new message replaces the text and duration of
	 * the one showing instead of queueing another, and it keeps the context it was first made
	 * with.
	 */
	private static Toast mToast = null;

	/**
	 * Set to 1 only after a failed page-1 load leaves the list empty; a successful load or an
	 * empty-data reply sets it back to 0.
	 */
	int isclick = 0;
	public static void showToast(Context context, String info, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, info, duration);
		} else {
			mToast.setText(info);
			mToast.setDuration(duration);
		}

		mToast.show();
	}

	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.zanwu_mission:
				//当前网络异常时才可点击，刷新
				if(isclick == 1){
					listdata();
				}
				break;
			// The back button closes this screen.
			case R.id.back_redbao:
				finish();
				break;
			}
		}
	};
}
