/*
 * Shows the signed-in user's invitation statistics and a date-filtered, paged list of invited
 * users, and passes sharing details on to InviteActivity. On start, updata posts uid and token to
 * user/invitelist to fill the totals and the share fields. The start and end date pickers fill
 * star and end, which selectdata sends to fetch page 1 and rebuild the list. Pull-to-refresh also
 * calls selectdata, and reaching the last row runs loadMoreListView to append the next page. Every
 * request sends its JSON as DES-encrypted, Base64-encoded text in the "alldata" form field, and
 * every reply's "alldata" is decoded, decrypted and parsed the same way, with status 1 meaning
 * success.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.BravoZa.tuimao.adapter.PupoAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeActivity extends Activity {
	/**
	 * Base address for every request here; all three requests post to its user/invitelist path and
	 * differ only in the fields of the encrypted JSON.
	 */
	String kApiURL = "https://appapi.promo.example/";
	TextView startime, endtime, persons_popularize, money_popularize;
	/**
	 * star and end hold the picked dates as year-month-day text, with "" meaning not chosen; now
	 * is today's date in the same form, and the pickers compare against it.
	 */
	String star = "", end = "", now = "";
	/**
	 * token and uid come from preferences in onCreate; the five share fields stay null until
	 * updata gets a status 1 reply, and share_btn forwards them as they are.
	 */
	String token, uid, title, sharecode, shareurl, imageurl, sharetitle;
	ListView list_popu;
	Button share_btn, inquire;
	/**
	 * Holds the last decrypted reply; every handler overwrites it, so it only reflects whichever
	 * request finished most recently.
	 */
	JSONObject object;
	Dialog progressDialog;
	public SharedPreferences ud;
	/**
	 * Static, so one Toast is reused by showToast across calls and instances.
	 */
	private static Toast mToast = null;
	/**
	 * Rows for PupoAdapter, each a map with "adsname" and "money" keys; selectdata clears and
	 * refills it, and loadMoreListView appends to it.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	PupoAdapter adapter;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Context context;
	/**
	 * Last page requested; loadMoreListView raises it before a request and lowers it again on any
	 * empty or failed reply, so the next scroll retries the same page.
	 */
	int current_page = 1;
	PullToRefreshListView pullrefresh;
	Platform weixinpengyou;
	Platform weixinfriend;
	Platform douban;
	Platform qq;
	Platform qzone;
	Platform renren;
	Platform tengxunweibo;
	Platform wangyi;
	Platform weibo;
	Platform yixin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize);
		money_popularize = (TextView) findViewById(R.id.money_popularize);
		persons_popularize = (TextView) findViewById(R.id.persons_popularize);
		startime = (TextView) findViewById(R.id.startime);
		endtime = (TextView) findViewById(R.id.endtime);
		share_btn = (Button) findViewById(R.id.share_btn);
		inquire = (Button) findViewById(R.id.inquire);
		list_popu = (ListView) findViewById(R.id.list_popu);
		itemlist = new ArrayList<HashMap<String, String>>();
		 pullrefresh = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		pullrefresh.setVerticalScrollBarEnabled(false);
	
		ShareSDK.initSDK(this);
		  pullrefresh
		   .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		   
		
		    	  // A pull reloads page 1 with whatever star and end hold at that moment, which
		    	  // may still be "" if no dates were picked.
		    	  current_page = 1;
		     selectdata();
		     setLastUpdateTime();
		    }


		  });
		  // The "updated" label is set as soon as loading starts, not when the reply arrives.
		  pullrefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
		    @Override
		    public void onLastItemVisible() {
		     System.out.println("............");
		     new loadMoreListView().execute();
		    
		     setLastUpdateTime();
		    }
		   });
			  
		// Must run before updata below, because updata sends these two values.
		ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so March (2) becomes 3; no zero padding is added, and the
		// yyyy-MM-dd parser used later still reads single-digit months and days.
		now = new StringBuilder().append(mYear).append("-").append(mMonth + 1)
				.append("-").append(mDay).toString();
		updata();

		endtime.setOnClickListener(click);
		startime.setOnClickListener(click);
		share_btn.setOnClickListener(click);
		inquire.setOnClickListener(click);

	} 
	/**
	 * Writes the current time as MM-dd HH:mm into the pull-to-refresh header.
	 */
	private void setLastUpdateTime() {

		String text = formatDateTime(System.currentTimeMillis());

		pullrefresh.setLastUpdatedLabel(text);

		}
	private String formatDateTime(long time) {

		// A zero time gives an empty label instead of the start of the epoch.
		if (0 == time) {
		return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));

		}



	/**
	 * Fetches the invite totals and share data once, without date or page fields, and fills the
	 * two summary TextViews and the share fields.
	 */
	private void updata() {

		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		// JSON text becomes bytes, is encrypted with TMStringUtils.DES, then Base64-encoded and
		// sent as the single "alldata" field; the reply handler reverses these steps.
		params.put("alldata", (Base64.encodeBytes(TMStringUtils.DES
				.encrypt(jsonObj.toString().getBytes()))));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "user/invitelist", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// A new dialog is made for each request and stored in the shared field, so
						// onFinish dismisses whichever dialog that field holds when it runs.
						progressDialog = new Dialog(PopularizeActivity.this,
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
							// A reply without "alldata" is ignored and shows no message.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");

								byte[] de = Base64.decode(realContent);

								realContent = TMStringUtils.DES.decrypt(de);

								Log.i("ysnaho22", realContent + "");
							
								
								object = new JSONObject(realContent);
								int status = object.getInt("status");

							
								// Only status 1 fills the views; any other status shows the
								// server's msg text.
								if (status == 1) {
									
									persons_popularize.setText(object
											.getJSONObject("data")
											.getJSONObject("invite")
											.getString("persons"));
									money_popularize.setText("￥"
							           +object.getJSONObject("data").getJSONObject("invite").getString("money"));
								   // These come from the "data" object, not "invite"; if any key
								   // is missing, the JSONException stops the remaining
								   // assignments.
								   title= object.getJSONObject("data").getString("shareMsg");
								   sharecode= object.getJSONObject("data").getString("shareCode");
								   shareurl= object.getJSONObject("data").getString("shareUrl");
								   imageurl= object.getJSONObject("data").getString("shareImg");
								   sharetitle= object.getJSONObject("data").getString("shareTitle");
								} else {
									String msg = object.getString("msg");
									showToast(PopularizeActivity.this, msg, Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					// Array and plain-string replies are only logged; only a JSON object reply
					// updates the screen.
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

					// Only the JSON object failure shows a toast; the JSONArray failure above is
					// only logged.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(PopularizeActivity.this,
								"连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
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
	 * On the first call it builds the Toast with the given context; later calls only change its
	 * text and duration, so a new message replaces the one showing instead of queueing behind it.
	 */
	public static void showToast(Context context, String mstr, int time) {
		if (mToast == null) {
			mToast = Toast.makeText(context, mstr, time);
		} else {
			mToast.setText(mstr);
			mToast.setDuration(time);

		}
		mToast.show();
	}



	/**
	 * Handles the two date fields, the query button and the share button by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startime:
				Calendar c = Calendar.getInstance();
				// The picker opens at today's date each time, not at the value already chosen.
				new DatePickerDialog(PopularizeActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								startime.setText(new StringBuilder()
										.append(year).append("-").append(
												monthOfYear + 1).append("-")
										.append(dayOfMonth));
								star = new StringBuilder().append(year)
										.append("-").append(monthOfYear + 1)
										.append("-").append(dayOfMonth)
										.toString();

								DateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									Date dangqian = df.parse(now);
									Date kaishi = df.parse(star);

									// A start date later than today is rejected and both the label
									// and star are reset to empty; today itself is accepted.
									if (kaishi.getTime() > dangqian.getTime()) {

										Toast.makeText(PopularizeActivity.this,
												"您选择的开始日期不能大于当前日期", Toast.LENGTH_LONG).show();
										startime.setText(null);
										star = "";

									}

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();

				break;

			case R.id.endtime:
				// End can only be picked once a start exists, because the end check below parses
				// star.
				if (star.equals("")) {
					Toast.makeText(PopularizeActivity.this,
							"请选择开始时间！", Toast.LENGTH_LONG).show();
				} else {
					Calendar c1 = Calendar.getInstance();
					new DatePickerDialog(PopularizeActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									endtime.setText(new StringBuilder().append(
											year).append("-").append(
											monthOfYear + 1).append("-").append(
											dayOfMonth));
									end = new StringBuilder().append(year)
											.append("-").append(monthOfYear + 1)
											.append("-").append(dayOfMonth)
											.toString();

									DateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd");
									try {
										Date dangqian = df.parse(now);
										Date jieshu = df.parse(end);
										Date kaishi = df.parse(star);
										System.out.println("kaishi.getTime()="
												+ kaishi.getTime()
												+ "jieshu.getTime()="
												+ jieshu.getTime());
										// An end equal to the start is allowed; an earlier end is
										// cleared, and a later one is still checked against today.
										if (kaishi.getTime() <= jieshu
												.getTime()) {
											if (jieshu.getTime() > dangqian
													.getTime()) {
												Toast.makeText(
														PopularizeActivity.this,
														"您选择的结束日期不能大于当前日期",
														Toast.LENGTH_LONG).show();
												endtime.setText(null);
												end = "";

											}

										} else {
											Toast.makeText(PopularizeActivity.this,
													"您选择的结束日期不能小于开始日期",
													Toast.LENGTH_LONG).show();
											endtime.setText(null);
											end = "";

										}

									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
							c1.get(Calendar.DAY_OF_MONTH)).show();
				}

				break;

			case R.id.inquire:
				// A picked date such as four-digit year, one-digit month and day, plus two dashes
				// is at least 8 characters long, while the reset value "" is 0, so this checks
				// that a date was chosen.
				if (star.toString().length() > 7) {
					if (end.toString().length() > 7) {

						selectdata();

					} else {
						showToast(PopularizeActivity.this,
								"请选择结束时间！", Toast.LENGTH_LONG);
					}
				} else {
					showToast(PopularizeActivity.this,
							"请选择开始时间！", Toast.LENGTH_LONG);
				}

				break;
				

			case R.id.share_btn:
				// Passes the five share values from updata; before that reply arrives they are
				// null in the Bundle.
				Intent intent2 = new Intent(PopularizeActivity.this,InviteActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("title", title);
				bundle2.putString("sharecode",sharecode);
				bundle2.putString("shareurl", shareurl);
				bundle2.putString("imageurl",imageurl);
				bundle2.putString("sharetitle", sharetitle);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				
				break;
            
			}
		}
		};
		/**
		 * Each callback calls Looper.prepare on its own thread and then Looper.loop, so the toast
		 * is shown on that thread.
		 */
		PlatformActionListener listener = new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				   System.out.println("========onError========");
				   Looper.prepare();
				   showToast(PopularizeActivity.this, "操作失败!", Toast.LENGTH_LONG);
				   Looper.loop();
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("========onComplete========");
				   Looper.prepare();
				   showToast(PopularizeActivity.this, "分享成功！", Toast.LENGTH_LONG);
				   Looper.loop();
											
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("========onCancel========");
				   Looper.prepare();
				   showToast(PopularizeActivity.this, "取消分享！", Toast.LENGTH_LONG);
				   Looper.loop();
			}
		};
	  

		
	

	/**
	 * Finishes the activity for the back view; any other id is ignored.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_popularize:
			finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Loads page 1 for the star and end range and replaces the list, then ends the pull-to-refresh
	 * state in onFinish.
	 */
	private void selectdata() {
		current_page = 1;

		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("starttime", star);
			jsonObj.put("endtime", end);
			// The page is sent as the string "1" here, while loadMoreListView sends an int.
			jsonObj.put("page", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		params.put("alldata", (Base64.encodeBytes(TMStringUtils.DES
				.encrypt(jsonObj.toString().getBytes()))));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "user/invitelist", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog(PopularizeActivity.this,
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

								realContent = TMStringUtils.DES.decrypt(de);

								Log.i("ysnaho22", realContent + "");
							
								
								object = new JSONObject(realContent);
								int status = object.getInt("status");

							
								if (status == 1) {
									
										
		                        
										// Each entry's userName and amount become one row; a
										// missing key throws before the adapter is rebuilt, so the
										// old rows are cleared but not redrawn.
										JSONArray array = object.getJSONObject("data").getJSONArray("list");
										// first page: drop the previous results
										itemlist.clear();
					                for (int i = 0; i < array.length(); i++) {
							        HashMap<String, String> map = new HashMap<String, String>();
							        JSONObject ject = (JSONObject) array.get(i);

							        String adsname = ject.getString("userName");
							        String money = ject.getString("amount");

							        map.put("adsname", adsname);
							        map.put("money", money);

							        itemlist.add(map);
							      }

							     // A new adapter is built over the same itemlist each time;
							     // loadMoreListView later calls notifyDataSetChanged on this
							     // adapter.
							     adapter = new PupoAdapter(PopularizeActivity.this, itemlist);
							    list_popu = pullrefresh.getRefreshableView();
							    list_popu.setAdapter(adapter);
							    // The empty adapter is set before this check, so an empty range
							    // shows a blank list plus the toast.
							    if(array.length()==0){
							    	showToast(PopularizeActivity.this, "暂无数据！", Toast.LENGTH_LONG);
							    	return;
							    }
							   
								} else {
									String msg = object.getString("msg");
									showToast(PopularizeActivity.this, msg, Toast.LENGTH_LONG);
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
						showToast(PopularizeActivity.this,
								"连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
						  // Stops the refresh indicator for both a pull and the query button.
						  pullrefresh.onRefreshComplete();
					}

				});
	}
	 /**
	  * Loads the next page and appends it to itemlist; it relies on the adapter that selectdata
	  * created over the same list.
	  */
	 private class loadMoreListView extends AsyncTask<Void, Void, Void> {
	  @Override
	  protected Void doInBackground(Void... params) {
	   // All work is posted straight back to the UI thread, so current_page and itemlist are only
	   // touched on the main thread; AsyncHttpClient runs the network call itself.
	   runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	   
	    	
	    	 // Raised before the request; every empty or failed path below lowers it again, so
	    	 // after page 1, a scroll asks for 2 and an empty reply returns it to 1.
	    	 current_page++;
	    	 String URL = kApiURL + "user/invitelist";
		   
		   
		   
		   JSONObject jsonObj = new JSONObject();
		    try {

		     jsonObj.put("uid", uid);
		     jsonObj.put("token", token);
		     jsonObj.put("starttime", star);
		     jsonObj.put("endtime", end);
		     // Uses the same star and end as selectdata, so the pages come from the same date
		     // range.
		     jsonObj.put("page", current_page);
		    } catch (JSONException e1) {
		     e1.printStackTrace();
		    }
		    RequestParams params = new RequestParams();

		    params.put("alldata", (Base64.encodeBytes(TMStringUtils.DES
		      .encrypt(jsonObj.toString().getBytes()))));
		    Log.i("********", params + "");
		    AsyncHttpClient client = new AsyncHttpClient();
		    client.post(URL, params,
		      new JsonHttpResponseHandler() {
		       @Override
		       public void onStart() {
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

		          realContent = TMStringUtils.DES.decrypt(de);

		          Log.i("ysnaho22", realContent + "");
		         
		          
		          object = new JSONObject(realContent);
		          Log.i("ysnaho", object + "");
		         
		          int status = object.getInt("status");

		        
		          if (status == 1) {
		           
		            JSONArray array = object.getJSONObject("data").getJSONArray("list");
		            // New rows are added after the existing ones, and the adapter is refreshed
		            // without being replaced, so the list keeps its scroll position.
		            if(array.length()>0){
		            for (int i = 0; i <array.length(); i++) {
					        HashMap<String, String> map = new HashMap<String, String>();
					        JSONObject ject = (JSONObject) array.get(i);

					        String adsname = ject.getString("userName");
					        String money = ject.getString("amount");

					        map.put("adsname", adsname);
					        map.put("money", money);

					        itemlist.add(map);
					      }

					     list_popu =  pullrefresh.getRefreshableView();
					     adapter.notifyDataSetChanged();
					     return;
		            }else{
		            	// An empty page rolls back the counter and shows a "no more data" toast.
		            	current_page--;
		            	showToast(PopularizeActivity.this,
								"没有更多数据了", Toast.LENGTH_LONG);
		            	return;
		            	
		            }
		   
		          } else {
		          // A non-1 status also rolls back the page; one specific msg text is shown as the
		          // same "no more data" toast, and any other msg is shown as it is.
		          current_page--;
		          String msg = object.getString("msg");
		          if(msg.equals("数据为空")){
		           showToast(PopularizeActivity.this,
                "没有更多数据了", Toast.LENGTH_LONG);
		           return;
		          }
		          showToast(PopularizeActivity.this, msg, Toast.LENGTH_LONG);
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
		        // Network and parse failures roll back the page too, but only this JSON object
		        // variant shows a toast.
		        current_page--;
		        showToast(PopularizeActivity.this,
		          "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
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
		    	   // No dialog is shown for loading more, so onFinish only ends the refresh state.
		    	   pullrefresh.onRefreshComplete();
		       }

		      });
	    }
	   });
	   // doInBackground only posts the Runnable and returns, so onPostExecute runs before the
	   // request completes and has nothing to do.
	   return null;
	  }

	  @Override
	  protected void onPostExecute(Void result) {
	  }
	 }
}
