/*
 * Shows one ad task, identified by the "touid" intent extra, and lets the user take it. It loads a
 * header plus a paged list of people who accepted the task, and for share-type tasks it opens a
 * bottom sheet of social share targets. Every request wraps a JSON object as DES-encrypted,
 * Base64-encoded text in a single "alldata" form field, and every reply's "alldata" is decoded and
 * decrypted the same way before its "status" is checked. infodata loads page 1 and builds the
 * header; loadMoreListView appends later pages; getmission picks sharing or an answer screen by
 * ads_type. A finished share reaches sharesuccess through listener and mHandler. The fields id,
 * uid, token, sty and the share texts are written by one callback and read by later ones.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.BravoZa.tuimao.activity.AnswerMissionDetailActivity;
import com.BravoZa.tuimao.activity.LoginActivity;
import com.BravoZa.tuimao.activity.PreviewActivity;
import com.BravoZa.tuimao.adapter.RankingAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.base.ImageLoader;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase.OnRefreshListener;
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

public class HomeMissioninfoActivity extends Activity {

	Button getmission_homeinfo;
	/**
	 * Base address for all four requests; the paths "ads/detail", "ads/tasker", "ads/take" and
	 * "ads/sharesuccess" are appended to it.
	 */
	String kApiURL = "https://appapi.example/";
	RelativeLayout layout;
	RankingAdapter adapter;
	ListView mlist;
	/**
	 * Holds the last decrypted reply from any request and is overwritten by each one, so it is
	 * only meaningful inside the callback that set it.
	 */
	JSONObject object;
	/**
	 * Backing rows for RankingAdapter. Each map has the keys "name", "time" and "picurl", and
	 * "picurl" is always an empty string here. A page 1 load replaces the rows; later pages append
	 * to them.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	Context context;
	/**
	 * Created in onStart of the detail, take and share requests and dismissed in their onFinish;
	 * the load-more request never shows it.
	 */
	Dialog progressDialog;
	AlertDialog dialog1;
	/**
	 * Each platform is looked up in its own share button handler inside setAlertDialog1, just
	 * before sharing.
	 */
	Platform weixin, weixinfriend, weibo, tengxunweibo, qq, weixinpengyou,
			renren, wangyi, douban, yixin, qzone;
	ImageLoader imageLoader;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Formats the pull-to-refresh "last updated" label as month-day hour:minute, with no year or
	 * seconds.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	SharedPreferences.Editor editor;
	/**
	 * One Toast is shared by every showToast call, so a new message replaces the text of the one
	 * on screen instead of queuing behind it.
	 */
	private static Toast mToast = null;
	/**
	 * ads_type from the last detail or take reply. A value of 1 shows the preview button and, on
	 * take, opens the share sheet; a value of 2 opens the answer screen.
	 */
	int sty;
	/**
	 * Share content filled by getmission when ads_type is 1; the share buttons read these values
	 * when they are tapped.
	 */
	String title, text, imageurl, url;
	/**
	 * id is the ad id from the launching intent and goes into every request. uid and token are
	 * reread from preferences by infodata and getmission. yulanurl is the preview address passed
	 * to PreviewActivity.
	 */
	String id, token, uid, yulanurl = "";
	/**
	 * The 1-based page of accepted persons that was last requested. Pull-to-refresh resets it to
	 * 1. loadMoreListView raises it before sending and lowers it again on an error status or
	 * failure, so the next attempt asks for the same page.
	 */
	int current_page=1;
	int currentPosition=0;
	String fileurl = "https://file.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_missioninfo);
		context = this;
		getmission_homeinfo = (Button) this
				.findViewById(R.id.getmission_homeinfo);
		mlist = (ListView) findViewById(R.id.mlist);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);

		// The share SDK is initialised here, before any ShareSDK.getPlatform call in the share
		// sheet can run.
		ShareSDK.initSDK(this);
		imageLoader = new ImageLoader(getApplicationContext());
		itemlist = new ArrayList<HashMap<String, String>>();
		// Pull-to-refresh reloads from page 1 only when an active network exists; otherwise it
		// shows a toast and sends no request.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.i("+++++++++++++++++++++++++", "++++++++++++++++");
						ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo();
						if ((info == null || !info.isAvailable())) {
							Toast.makeText(HomeMissioninfoActivity.this,
									"请链接网络或刷新重试！", Toast.LENGTH_SHORT).show();
						} else {
							current_page=1;
							infodata();
							setLastUpdateTime();
						}

					}

		});
		// Reaching the bottom of the list asks for the next page through loadMoreListView. Only a
		// page 1 load creates adapter, so this path needs infodata to have succeeded first.
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						System.out.println("............");
						new loadMoreListView().execute();
						setLastUpdateTime();
					}

				});
		Intent intent = getIntent();
		// The launching intent must carry a "touid" string extra. getmission also parses it with
		// Long.parseLong, so it has to be numeric for answer-type tasks.
		id = intent.getExtras().getString("touid");
		System.out.println("id=" + id);
		// ud has to be assigned before infodata runs, because infodata reads the token and uid
		// from it.
		ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		infodata();
	}

	/**
	 * Preferences file "tuimao", holding the login values under "kUTOKEN_KEY" and "kUID_KEY";
	 * getmission blanks both when the server returns status -3.
	 */
	public SharedPreferences ud;

	/**
	 * Fetches the ad detail together with the first page of accepted persons, then rebuilds the
	 * list header and rows. The token and uid are refreshed from preferences first, and later
	 * load-more and share requests reuse them.
	 */
	public void infodata() {

		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", id);
			// The page number here is always 1, whatever current_page holds; later pages come only
			// from loadMoreListView.
			jsonObj.put("page", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "" + jsonObj);
		// The JSON text is encrypted as bytes, Base64-encoded, and sent as the only form field,
		// "alldata".
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "ads/detail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						progressDialog = new Dialog(
								HomeMissioninfoActivity.this,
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
							Log.i("5555555555555", "datas" + datas);
							// A reply without an "alldata" key is dropped without any message;
							// only the dialog is dismissed.
							if (datas.has("alldata")) {
								String datas2 = datas.getString("alldata");
								Log.i("ysnaho11", "" + datas2);
								byte[] aa = Base64.decode(datas2);
								datas2 = TMStringUtils.DES.decrypt(aa);
								object = new JSONObject(datas2);
								int status = object.getInt("status");
								if (status == 1) {
									// On a refresh, the header from the previous load is still
									// attached. It is removed and the rows are cleared before
									// rebuilding, so the header and the persons do not appear
									// twice.
									if (mlist.getHeaderViewsCount() > 0) {
										mlist.removeHeaderView(layout);
										itemlist.clear();
										adapter.notifyDataSetChanged();
									}

									Log.i("ysnaho22", "object=" + object);
									// Every field below is read from the reply's "data" object. A
									// missing key throws JSONException, which skips the rest of
									// the rebuild.
									String price = object.getJSONObject("data")
											.getString("ads_price");
									String name = object.getJSONObject("data")
											.getString("customer_name");
									String num = object.getJSONObject("data")
											.getString("free_times");
									String ads_url = object.getJSONObject(
											"data").getString("ads_pic");
									layout = (RelativeLayout) View.inflate(
											HomeMissioninfoActivity.this,
											R.layout.homeinfo_head, null);
									final ImageView pic = (ImageView) layout
											.findViewById(R.id.pic_homeinfo);
									TextView title_homeinfo = (TextView) layout
											.findViewById(R.id.title_homeinfo);
									TextView num_homeinfo = (TextView) layout
											.findViewById(R.id.num_homeinfo);
									TextView money = (TextView) layout
											.findViewById(R.id.money_homeinfo);
									Button preview = (Button) layout
											.findViewById(R.id.preview);
									title_homeinfo.setText(name);
									num_homeinfo.setText(num + "次");
									money.setText(price + "元/次");
									yulanurl = object.getJSONObject("data")
											.getString("preview_url");
									sty = object.getJSONObject("data").getInt(
											"ads_type");
									// The preview button is shown only for share-type ads, where
									// ads_type is 1.
									if (sty == 1) {
										preview.setVisibility(View.VISIBLE);
									} else {
										preview.setVisibility(View.GONE);
									}
									preview.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent it = new Intent(
													HomeMissioninfoActivity.this,
													PreviewActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("url", yulanurl);
											it.putExtras(bundle);
											startActivity(it);
										}
									});
									int isonbtn = object.getJSONObject("data")
											.getInt("is_on");
									// When is_on is 1, the take button gets the other background
									// and a height of 35 pixels; other values leave the button as
									// it is.
									if (isonbtn == 1) {
										getmission_homeinfo
												.setBackgroundResource(R.drawable.button_onclick);
										getmission_homeinfo
												.setHeight(35);
									}
									// An empty ads_pic shows the built-in avatar icon; otherwise
									// ImageLoader fetches the picture into the view.
									if (!ads_url.equals("") && !ads_url.isEmpty()) {
										pic.setVisibility(View.VISIBLE);
										imageLoader.DisplayImage(ads_url, pic);
									} else {
										pic.setVisibility(View.VISIBLE);
										pic.setImageResource(R.drawable.icon_avatar);
									}

									layout.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
										}
									});
									// The persons for page 1 sit under data.persons_list, while
									// the load-more reply returns them directly as data.
									JSONArray exarr = object.getJSONObject(
											"data").getJSONArray(
											"persons_list");
									for (int i = 0; i < exarr.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject ject = (JSONObject) exarr
												.get(i);
										String user_name = ject
												.getString("user_name");
										String accept_time = ject
												.getString("accept_time");
										map.put("name", user_name);
										map.put("time", accept_time);
										map.put("picurl", "");
										itemlist.add(map);
									}

									// A new adapter is made on every page 1 load. loadMoreListView
									// then calls notifyDataSetChanged on this same adapter after
									// appending to the shared itemlist.
									adapter = new RankingAdapter(
											HomeMissioninfoActivity.this,
											itemlist);
									// From here on, mlist points at the list inside the
									// pull-to-refresh view, which is where the header is added and
									// later removed.
									mlist = mPullToRefreshListView
											.getRefreshableView();
									mlist.addHeaderView(layout);
									mlist.setAdapter(adapter);
									currentPosition=itemlist.size();
								} else {
									String msg = object.getString("msg");
									showToast(HomeMissioninfoActivity.this,
											msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Array-shaped and plain-text replies are only logged, so they change nothing
					// on screen.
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

					// Only the JSONObject failure variant shows a connection toast; the array
					// variant just logs.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(HomeMissioninfoActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						// Runs after either success or failure, closing both the loading dialog
						// and the pull-to-refresh spinner.
						progressDialog.dismiss();
						mPullToRefreshListView.onRefreshComplete();
					}

				});
	}

	/**
	 * Loads the next page of accepted persons and appends it to itemlist. doInBackground only
	 * posts the work to the UI thread, so current_page and itemlist are changed there, and
	 * AsyncHttpClient delivers the reply asynchronously.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The page number rises before sending. For example, after page 1 the first
					// load-more asks for page 2; if that fails, it drops back to 1.
					current_page++;
					String URL = kApiURL + "ads/tasker";
					
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("ads_id", id);
						// Unlike the detail request, this one carries the uid and token last read
						// by infodata or getmission.
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", current_page);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					RequestParams params = new RequestParams();
					Log.i("++++++++++", "ads_id=" + id + ",page=" + current_page);
					params.put("alldata",
							Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
					Log.i("********", "" + params);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject datas) {
							super.onSuccess(statusCode, headers, datas);
							try {
								Log.i("5555555555555", "datas" + datas);
								if (datas.has("alldata")) {
									String datas2 = datas.getString("alldata");
									Log.i("ysnaho11", "" + datas2);
									byte[] aa = Base64.decode(datas2);
									datas2 = TMStringUtils.DES.decrypt(aa);
									Log.i("ysnaho22", "" + datas2);
									object = new JSONObject(datas2);
									Log.i("ysnaho", "" + object);
									int status = object.getInt("status");
									if (status == 1) {
										System.out.println("itemlist.size()="
												+ itemlist.size());

										// Here data is itself the array of persons, each with
										// "user_name" and "accept_time".
										JSONArray exarr = object
												.getJSONArray("data");
										for (int i = 0; i < exarr.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject ject = (JSONObject) exarr
													.get(i);
											String user_name = ject
													.getString("user_name");
											String accept_time = ject
													.getString("accept_time");
											map.put("name", user_name);
											map.put("time", accept_time);
											map.put("picurl", "");
											itemlist.add(map);
										}
										
										mlist = mPullToRefreshListView
												.getRefreshableView();
										// The new rows sit in the same itemlist the page 1 adapter
										// holds, so a notify is enough to show them.
										adapter.notifyDataSetChanged();
										
									} else {
										// An error status undoes the page increment. The server
										// message "数据为空" is replaced by a toast saying there is no
										// more data, and any other message is shown as it is.
										current_page--;
										String msg = object.getString("msg");
										if(msg.equals("数据为空")){
											showToast(HomeMissioninfoActivity.this, "没有更多数据了",
													Toast.LENGTH_LONG);
										}else{
										showToast(HomeMissioninfoActivity.this,
												msg, Toast.LENGTH_LONG);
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

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// JSONObject and String failures undo the page increment; the
							// JSONArray failure variant does not.
							current_page--;
							showToast(HomeMissioninfoActivity.this, "连接失败，请检查网络或重试!",
									Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse", "errorResponse="
									+ errorResponse + ",statusCode=" + statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							current_page--;
							Log.i("String responseString", "responseString="
									+ responseString + ",statusCode=" + statusCode);
						}

						@Override
						public void onFinish() {
							// There is no loading dialog for this request, so only the
							// pull-to-refresh spinner is stopped.
							mPullToRefreshListView.onRefreshComplete();
						}

					});
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * 更新时间
	 */
	private void setLastUpdateTime() {
		// Stamps the current time when a refresh or load-more starts, not when its reply arrives.
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label. System.currentTimeMillis is never zero, so only other
		// callers could reach this branch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * The first call creates the shared Toast from the given context; later calls only change its
	 * text and duration before showing it again.
	 */
	public static void showToast(Context context, String text,
			int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * Shared click handler that dispatches by view id: the back view closes the screen and the
	 * take button starts getmission.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_homeinfo:
			finish();
			break;
		case R.id.getmission_homeinfo:
			getmission();
			break;

		}
	}

	/**
	 * 获取任务
	 */
	public void getmission() {
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "ads_id=" + id);
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "ads/take", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				progressDialog = new Dialog(HomeMissioninfoActivity.this,
						R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				TextView msg = (TextView) progressDialog
						.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("操作中...");
				progressDialog.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					Log.i("5555555555555", "datas" + datas);
					if (datas.has("alldata")) {
						String datas2 = datas.getString("alldata");
						Log.i("ysnaho11", "" + datas2);
						byte[] aa = Base64.decode(datas2);
						datas2 = TMStringUtils.DES.decrypt(aa);
						object = new JSONObject(datas2);
						int status = object.getInt("status");
						if (status == 1) {
							sty = object.getJSONObject("data").getInt(
									"ads_type");

							if (sty == 1) {
								System.out.println("object=" + object);
								// The title, description, picture and link saved here are read
								// later by the share buttons in setAlertDialog1.
								title = object.getJSONObject("data").getString(
										"wel_tle");
								text = object.getJSONObject("data").getString(
										"wel_desc");
								imageurl = object.getJSONObject("data")
										.getString("wel_pic");
								url = object.getJSONObject("data").getString(
										"ads_url");

								setAlertDialog1();
							} else if (sty == 2) {
								Intent intent = new Intent(
										HomeMissioninfoActivity.this,
										AnswerMissionDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", object.getJSONObject(
										"data").getString("ads_url"));
								// The ad id goes on as a long, so a non-numeric "touid" throws
								// NumberFormatException at this point.
								bundle.putLong("missionId", Long.parseLong(id));
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else if (status == -3) {
							String msg = object.getString("msg");
							showToast(HomeMissioninfoActivity.this, msg,
									Toast.LENGTH_LONG);
							// Blanking both keys means the next request reads empty credentials
							// from preferences until the user logs in again.
							editor = ud.edit();
							editor.putString("kUTOKEN_KEY", "");
							editor.putString("kUID_KEY", "");
							editor.commit();
							setAlertDialog();

						} else {
							String msg = object.getString("msg");
							showToast(HomeMissioninfoActivity.this, msg,
									Toast.LENGTH_LONG);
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
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse="
						+ errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(HomeMissioninfoActivity.this, "连接失败，请检查网络或重试!",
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

	/**
	 * 分享成功
	 */
	private void sharesuccess() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ads_id", id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", "ads_id=" + id);
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "ads/sharesuccess", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						progressDialog = new Dialog(
								HomeMissioninfoActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("分享中...");
						progressDialog.show();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								String datas2 = datas.getString("alldata");
								Log.i("ysnaho11", "" + datas2);
								byte[] aa = Base64.decode(datas2);
								datas2 = TMStringUtils.DES.decrypt(aa);
								object = new JSONObject(datas2);
								int status = object.getInt("status");
								if (status == 1) {
									showToast(HomeMissioninfoActivity.this,
											"分享成功！", Toast.LENGTH_LONG);
								} else {
									String msg = object.getString("msg");
									showToast(HomeMissioninfoActivity.this,
											msg, Toast.LENGTH_LONG);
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(HomeMissioninfoActivity.this, "连接失败，请检查网络或重试!",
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

	/**
	 * Shows a login prompt. Its custom content is set after show(), because an AlertDialog
	 * installs its own layout while it is first shown and would replace content set earlier.
	 */
	public void setAlertDialog() {
		dialog1 = new AlertDialog.Builder(this).create();
		dialog1.show();
		dialog1.getWindow().setContentView(R.layout.login_dialog);

		dialog1.getWindow().findViewById(R.id.login)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(HomeMissioninfoActivity.this,
								LoginActivity.class);
						// LoginActivity is started with request code 100, and the prompt is closed
						// straight away.
						startActivityForResult(intent, 100);
						dialog1.dismiss();
					}
				});

		dialog1.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog1.dismiss();
					}
				});
	}

	/**
	 * Opens a share sheet anchored to the bottom of the screen. Gravity and animation are set
	 * before show(); the width and content are applied after show() so the dialog's own layout
	 * does not override them. Every button shares with the title, text, imageurl and url saved by
	 * getmission, and reports back through listener.
	 */
	public void setAlertDialog1() {
		dialog1 = new AlertDialog.Builder(this).create();
		Window window = dialog1.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog1.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog1.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The dialog width is set to the full display width, taken from the default display at the
		// moment the sheet opens.
		p.width = d.getWidth(); // 宽度设置为全屏
		dialog1.getWindow().setAttributes(p);

		dialog1.getWindow().setContentView(R.layout.share_item);
		dialog1.getWindow().findViewById(R.id.weixin_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Toast.makeText(HomeMissioninfoActivity.this, "正在启动微信中...",
								Toast.LENGTH_LONG).show();
						// Shares to WeChat Moments as a web page card built from the stored title,
						// description, picture and link.
						WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
						sp.setShareType(Platform.SHARE_WEBPAGE);
						sp.setTitle(title);
						sp.setText(text);
						sp.setImageUrl(imageurl);
						sp.setUrl(url);
						Log.i("ysnaho", "sp=" + sp);
						weixin = ShareSDK.getPlatform(context,
								WechatMoments.NAME);

						// 执行分享

						weixin.setPlatformActionListener(listener);
						weixin.share(sp);
					}
				});

		dialog1.getWindow().findViewById(R.id.weixinhaoyou_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						weixinfriend = ShareSDK.getPlatform(context,
								Wechat.NAME);
						// The params object is created from WechatFavorite.ShareParams but is sent
						// through the Wechat platform looked up just above.
						WechatHelper.ShareParams share = new WechatFavorite.ShareParams();
						share.setShareType(Platform.SHARE_WEBPAGE);
						share.setTitle(title);
						share.setText(text);
						share.setImageUrl(imageurl);
						share.setUrl(url);
						Log.i("ysnaho", "sp=" + share);

						// 执行图文分享
						weixinfriend.setPlatformActionListener(listener);
						weixinfriend.share(share);
					}
				});
		dialog1.getWindow().findViewById(R.id.renren_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						renren = ShareSDK.getPlatform(context, Renren.NAME);
						Renren.ShareParams she = new Renren.ShareParams();
						// Renren receives the link through the title URL; it gets no separate page
						// URL or body text.
						she.setTitleUrl(url); // 标题的超链接
						she.setImageUrl(imageurl);
						she.setTitle(title);
						she.setSite("示例应用");
						renren.setPlatformActionListener(listener);
						renren.share(she);
					}
				});

		dialog1.getWindow().findViewById(R.id.douban_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						douban = ShareSDK.getPlatform(context, Douban.NAME);
						Douban.ShareParams shp = new Douban.ShareParams();
						shp.setTitleUrl(url); // 标题的超链接
						shp.setImageUrl(imageurl);
						shp.setTitle(title);
						shp.setText(text);
						Log.i("11111", "sh" + shp);
						shp.setSite("示例应用");
						douban.setPlatformActionListener(listener);
						douban.share(shp);
					}
				});

		dialog1.getWindow().findViewById(R.id.weibo_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TencentWeibo.ShareParams sh = new TencentWeibo.ShareParams();
						tengxunweibo = ShareSDK.getPlatform(context,
								TencentWeibo.NAME);
						sh.setTitle(title);
						sh.setText(text);
						sh.setImageUrl(imageurl);
						sh.setUrl(url);
						// followFriend is called on the Tencent Weibo account "example_account"
						// before the share request is made.
						tengxunweibo.followFriend("example_account");
						tengxunweibo.setPlatformActionListener(listener);
						tengxunweibo.share(sh);
					}
				});

		dialog1.getWindow().findViewById(R.id.qq_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Toast.makeText(HomeMissioninfoActivity.this,"正在启动QQ...", Toast.LENGTH_LONG).show();
						qq = ShareSDK.getPlatform(context, QQ.NAME);
						QQ.ShareParams sha = new QQ.ShareParams();
						sha.setTitle(title);
						sha.setTitleUrl(url); // 标题的超链接
						sha.setImageUrl(imageurl); // 网络图片的url
						sha.setText(text);
						sha.setSite("示例应用");
						qq.setPlatformActionListener(listener);
						qq.share(sha);
					}
				});

		dialog1.getWindow().findViewById(R.id.qzone_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Toast.makeText(HomeMissioninfoActivity.this, "正在启动QQ空间...", Toast.LENGTH_LONG).show();
						qzone = ShareSDK.getPlatform(context, QZone.NAME);
						QZone.ShareParams sh = new QZone.ShareParams();
						sh.setTitle(title);
						sh.setTitleUrl(url); // 标题的超链接
						sh.setImageUrl(imageurl);
						sh.setText(text);
						sh.setUrl(url);
						sh.setSite("示例应用");
						Log.i("88878878", "sh=" + sh);
						qzone.setPlatformActionListener(listener);
						qzone.share(sh);
					}
				});

		dialog1.getWindow().findViewById(R.id.sina_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// This lookup has no context argument, unlike the others. Single sign-on
						// is enabled, and the link is folded into the text together with an
						// attribution, because only text and image are set for Sina Weibo.
						weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
						SinaWeibo.ShareParams sp1 = new SinaWeibo.ShareParams();
						sp1.setText(title + "(来自 @示例应用 " + ")" + ","
								+ url);
						sp1.setImageUrl(imageurl);
						weibo.SSOSetting(true);
						Log.i("88878878", "sh=" + sp1);
						weibo.setPlatformActionListener(listener);
						weibo.share(sp1);
					}
				});

		dialog1.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
					}
				});

	}

	/**
	 * Turns each share SDK callback into a message for mHandler: -1 for an error, 0 for a cancel
	 * and 1 for a completion. The toast and any follow-up request then run on the handler's
	 * thread.
	 */
	PlatformActionListener listener = new PlatformActionListener() { // 回调信息
		public void onError(Platform platform, int action, Throwable t) {
			System.out.println("==========onError================");
			Message msg = new Message();
			msg.what = -1;
			mHandler.sendMessage(msg);
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			System.out.println("==========onComplete================");
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {
			System.out.println("==========onCancel================");
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created with no looper argument while the activity is being built, so messages are handled
	 * on the thread that constructed the activity. Unknown message codes are ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case -1:
				showToast(HomeMissioninfoActivity.this, "操作失败", Toast.LENGTH_LONG);
				break;
			case 0:
				showToast(HomeMissioninfoActivity.this, "取消分享", Toast.LENGTH_LONG);
				break;
			case 1:
				// Each completed share on any platform sends one "ads/sharesuccess" request, so
				// sharing twice reports twice.
				sharesuccess();
				break;
			default:
				break;
			}
		}

	};

}
