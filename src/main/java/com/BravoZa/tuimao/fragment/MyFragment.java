/*
 * Shows the signed-in user's task list from the ads/tasks endpoint in a pull-to-refresh list that
 * can be sorted by time, persons or percent through a radio group. listdata() fetches page 1 and
 * replaces the list, and loadMoreListView appends the next page when the last row becomes visible.
 * Both share itemlist, adapter, current_page and the sort field type, and both read token and uid
 * from the "tuimao" preferences. Each request is a JSON object encrypted with TMStringUtils.DES
 * and Base64-encoded into one "alldata" form field, and replies are decoded in reverse. A status
 * of -3 wipes the stored credentials and offers a login dialog whose result triggers a reload.
 */
package com.BravoZa.tuimao.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.MymissionAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.activity.LoginActivity;
import com.BravoZa.tuimao.R;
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

public class MyFragment extends Fragment {
	View view;
	/**
	 * A single Toast shared by every instance, so that showToast replaces the visible message
	 * instead of queuing a new one.
	 */
	private static Toast mToast = null;
	/**
	 * Compared against the current thread by runOnUiThread to decide between running inline and
	 * posting to mHandler.
	 */
	private Thread mUiThread;
	/**
	 * Holds the most recently decrypted reply; both the refresh and the load-more handlers
	 * overwrite it.
	 */
	JSONObject object;
	RadioGroup select_group;
	RadioButton all_time, all_scale, all_num;
	Dialog progressDialog;
	public SharedPreferences ud;
	/**
	 * The value passed to getSharedPreferences comes from the Activity's own MODE_PRIVATE, not
	 * from this field.
	 */
	public static final int MODE_PRIVATE = 0x0000;
	SharedPreferences.Editor editor;
	AlertDialog dialog1;
	TextView zanwu_mission;
	String token, uid;
	MymissionAdapter adapter;
	PullToRefreshListView all_pulltorefresh;
	ListView all_listveiw;
	ArrayList<HashMap<String, String>> itemlist;
	/**
	 * Base address that "ads/tasks" is appended to for both the first-page and next-page requests.
	 */
	String kApiURL = "https://appapi.example/";
	/**
	 * Sort order sent as "order"; it starts as "time" to match the radio button checked during
	 * onCreateView.
	 */
	String type = "time";
	/**
	 * Set to 1 only after a failed first-page request, so that tapping the placeholder text
	 * retries; every successful or empty reply sets it back to 0.
	 */
	int isclick = 0;
	/**
	 * Page number of the last requested page; listdata resets it to 1, and load-more raises it
	 * before each request and lowers it again on failure.
	 */
	int current_page = 1;
	/**
	 * Records how many rows the last full reload produced; nothing in this class reads it.
	 */
	int currentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_my_fragment, container, false);
		select_group = (RadioGroup) view.findViewById(R.id.select_group);
		select_group.setOnCheckedChangeListener(listener);
		// The loaded reply later replaces this reference with the pull-to-refresh widget's own
		// inner ListView.
		all_listveiw = (ListView) view.findViewById(R.id.my_listveiw);
		all_time = (RadioButton) view.findViewById(R.id.my_time);
		zanwu_mission = (TextView) view.findViewById(R.id.zanwu_mission);
		itemlist = new ArrayList<HashMap<String, String>>();
		zanwu_mission.setOnClickListener(click);
		all_pulltorefresh = (PullToRefreshListView) view
				.findViewById(R.id.my_pulltorefresh);
		all_pulltorefresh.setVerticalScrollBarEnabled(false);
		// The adapter wraps itemlist by reference, so adding to or clearing the list followed by
		// notifyDataSetChanged updates the rows.
		adapter = new MymissionAdapter(getActivity(), itemlist);
		all_pulltorefresh.setAdapter(adapter);
		// 设置刷新监听器
		all_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting here keeps a later load-more request at page 2, even though listdata
				// also resets the page.
				current_page = 1;
				listdata();
				setLastUpdateTime();

			}

		});
		all_pulltorefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 上拉加载更多
				new loadMoreListView().execute();
				setLastUpdateTime();

			}
		});
		// When this changes the checked state, the group listener fires, sets type to "time" and
		// loads the first page.
		all_time.setChecked(true);
		return view;
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each option stores its order keyword and reloads from page 1, so changing the sort
			// always discards the rows already loaded.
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
			}
		}
	};
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zanwu_mission:

				// After a failed load the placeholder reads as a retry prompt; in other states
				// tapping it does nothing.
				if (isclick == 1) {
					
					listdata();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads page 1 for the current sort order and, on success, rebuilds the whole list. The
	 * progress dialog opened in onStart is closed in onFinish together with the pull-to-refresh
	 * indicator.
	 */
	public void listdata() {
		current_page = 1;
		// Credentials are read again on every call, so a login that finished after the fragment
		// was created is picked up.
		ud = getActivity().getSharedPreferences("tuimao",
				getActivity().MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// Always page 1 here; current_page is set to 1 above so that load-more continues from
			// page 2.
			jsonObj.put("page", 1);
			jsonObj.put("order", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes, encrypted, and Base64-encoded, and the result is
		// sent as the only form field.
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "ads/tasks", params,
				new JsonHttpResponseHandler() {

					public void onStart() {
						// The reply can arrive after the fragment has been detached; without an
						// Activity no dialog can be built, so the callback stops.
						if (getActivity() == null) {
							return;
						}
						progressDialog = new Dialog(getActivity(),
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("拼命加载中...");
						progressDialog.show();
					};

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						if (getActivity() == null) {
							return;
						}
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" is ignored without any message; otherwise
							// the field is Base64-decoded and decrypted into the JSON that carries
							// "status", "msg" and "data".
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								object = new JSONObject(realContent);
								int status = object.getInt("status");

								if (status == 1) {
									Log.i("ysnaho11", "object=" + object);
									zanwu_mission.setVisibility(View.GONE);
									isclick=0;
									System.out.println("itemlist.size()="+itemlist.size());
									// Old rows are removed before the new page is added, so a
									// refresh replaces the content instead of appending a second
									// copy of page 1.
									if (itemlist.size()>0) {
										itemlist.clear();
										adapter.notifyDataSetChanged();
									}
									zanwu_mission.setVisibility(View.GONE);
									isclick=0;
									JSONArray missionlist = object
											.getJSONArray("data");
									for (int i = 0; i < missionlist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject ject = (JSONObject) missionlist
												.get(i);
										String mission_id = ject
												.getString("task_id");
										String title = ject
												.getString("ads_name");
										// This local shadows the sort field of the same name, so
										// the field keeps its order keyword while each row stores
										// its own ads_type.
										String type = ject
												.getString("ads_type");
										String picurl = ject
												.getString("ads_pic");
										String money = ject.getString("money");
										String time = ject
												.getString("end_time");
										String num=ject.getString("times");
										map.put("mission_id", mission_id);
										map.put("title", title);
										map.put("type", type);
										map.put("picurl", picurl);
										map.put("money", money);
										map.put("time", time);
										map.put("num", num);
										itemlist.add(map);
									}

									// A fresh adapter is set on the widget's inner ListView; later
									// appends from load-more notify this new adapter through the
									// adapter field.
									adapter = new MymissionAdapter(
											getActivity(), itemlist);
									all_listveiw = all_pulltorefresh
											.getRefreshableView();
									all_listveiw.setAdapter(adapter);
									currentPosition=itemlist.size();

								} else if (status == -3) {
									String msg = object.getString("msg");
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_LONG).show();
									editor = ud.edit();
									editor.putString("kUTOKEN_KEY", "");
									editor.putString("kUID_KEY", "");
									editor.commit();
									setAlertDialog();
								} else {
									String msg = object.getString("msg");
									// Only the empty-data message shows the placeholder and
									// empties the list; any other message is just shown as a Toast
									// and leaves the current rows in place.
									if (msg.equals("数据为空")) {
										zanwu_mission.setVisibility(View.VISIBLE);
										isclick=0;
										itemlist.clear();
										adapter.notifyDataSetChanged();
									}
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_LONG).show();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Only the JSONObject reply overload acts on data; this one and the String one
					// only log what arrived.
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
							Throwable throwable,
							org.json.JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (getActivity() == null) {
							return;
						}
						showToast(getActivity(), "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						// The placeholder doubles as a retry button: with isclick at 1, the click
						// listener calls listdata again.
						zanwu_mission.setVisibility(View.VISIBLE);
						zanwu_mission.setText("网络异常，请点击此处刷新！");
						isclick = 1;
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}

					// Stops the pull-to-refresh spinner and closes the dialog opened in onStart,
					// whether the request succeeded or failed.
					public void onFinish() {
						if (getActivity() == null) {
							return;
						}
						all_pulltorefresh.onRefreshComplete();
						progressDialog.dismiss();
					};

				});

	}

	/*
	 * 上拉加载更多
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on a worker thread but hands all of its work to runOnUiThread, because it touches
		 * views and fields; the HTTP client is asynchronous, so this method returns right after
		 * posting.
		 */
		@Override
		protected Void doInBackground(Void... unused) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context ctx = getActivity();
					// 以私有方式打开保存登录信息的sp
					ud = ctx.getSharedPreferences("tuimao", ctx.MODE_PRIVATE);
					// sp.getString有两个参数，一个是key。一个是默认值，如果取不到数据，就返回所给的默认值
					token = ud.getString("kUTOKEN_KEY", "");
					uid = ud.getString("kUID_KEY", "");
					/*
					 * 请求加载下个页面数据
					 */
					current_page = current_page + 1;
					final String URL = kApiURL + "ads/tasks";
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
					params.put(
							"alldata",
							Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
									.toString().getBytes())));
					Log.i("********", "" + params);

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {

						public void onStart() {

						};

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject datas) {
							super.onSuccess(statusCode, headers, datas);
							if (getActivity() == null) {
								return;
							}
							try {
								Log.i("5555555555555", "datas" + datas);
								if (datas.has("alldata")) {
									String realContent = datas
											.getString("alldata");
									Log.i("ysnaho11", "" + realContent);
									byte[] de = Base64.decode(realContent);
									realContent = TMStringUtils.DES.decrypt(de);
									Log.i("ysnaho22", "" + realContent);
									object = new JSONObject(realContent);
									Log.i("ysnaho", "" + object);
									int status = object.getInt("status");

									// Unlike listdata, rows are appended to itemlist without
									// clearing it, and the adapter already attached is only
									// notified.
									if (status == 1) {
										System.out
												.println("itemlist.size()="
														+ itemlist.size());
										zanwu_mission
												.setVisibility(View.GONE);
										isclick = 0;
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
											String money = ject
													.getString("money");
											String time = ject
													.getString("end_time");
											String num=ject.getString("times");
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
									} else if (status == -3) {
										String msg = object.getString("msg");
										Toast.makeText(getActivity(), msg,
												Toast.LENGTH_LONG).show();
										editor = ud.edit();
										editor.putString("kUTOKEN_KEY", "");
										editor.putString("kUID_KEY", "");
										editor.commit();
										setAlertDialog();
									} else {
										String msg = object.getString("msg");
										// An empty page is the normal end of the list and is
										// reported as having no more data; the page counter stays
										// raised here.
										if (msg.equals("数据为空")) {
											showToast(getActivity(),"没有更多数据了",
													Toast.LENGTH_LONG);
										} else {
											showToast(getActivity(),msg,
													Toast.LENGTH_LONG);
										}
									}

								}
							} catch (JSONException e) {
								// A reply that cannot be parsed or decrypted counts as a failed
								// page, so the counter is stepped back.
								current_page--;
								e.printStackTrace();
							} catch (IOException e) {
								current_page--;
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
									+ responseString + ",statusCode="
									+ statusCode);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								org.json.JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							current_page--;
							Log.i("JSONArray errorResponse", "errorResponse="
									+ errorResponse + ",statusCode="
									+ statusCode);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							current_page--;
							if (getActivity() == null) {
								return;
							}
							showToast(getActivity(),"连接失败，请检查网络或重试!",Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse", "errorResponse="
									+ errorResponse + ",statusCode="
									+ statusCode);
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							current_page--;
							Log.i("String responseString", "responseString="
									+ responseString + ",statusCode="
									+ statusCode);
						}

						@Override
						public void onFinish() {
							// Load-more never opens the progress dialog, so finishing only stops
							// the pull-to-refresh indicator.
							all_pulltorefresh.onRefreshComplete();
						}

					});

				}

			});

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

		}

	}

	/**
	 * Called right after a refresh or load-more starts, so the label shows when the request was
	 * sent, not when it finished.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		all_pulltorefresh.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; any other value is shown as two-digit month-day and
		// 24-hour hour:minute.
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/*
	 * Toast自定义
	 */
	public static void showToast(Context context, String text, int duration) {
		// The first call creates the shared Toast with the given context; later calls only change
		// its text and duration and show it again.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * Runs the action at once when called on the thread held in mUiThread, and otherwise posts it
	 * to mHandler.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}

	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructs the
	 * fragment, and posted actions run there.
	 */
	private Handler mHandler = new Handler();

	public void setAlertDialog() {

		dialog1 = new AlertDialog.Builder(getActivity()).create();
		dialog1.show();
		// The layout is set after show() because an AlertDialog installs its own content when
		// first shown, which would replace a view set earlier.
		dialog1.getWindow().setContentView(R.layout.login_dialog);

		dialog1.getWindow().findViewById(R.id.login)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						// Request code 109 is the one that onActivityResult checks before
						// reloading.
						startActivityForResult(intent, 109);
						dialog1.dismiss();
					}
				});
		dialog1.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded for code 109 whatever the resultCode is, so cancelling the login
		// still sends a request with the current stored credentials.
		if (requestCode == 109) {
			listdata();
		}
	}

}
