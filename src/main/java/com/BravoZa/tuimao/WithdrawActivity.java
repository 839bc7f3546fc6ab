/*
 * Shows the signed-in user's balance, withdrawal minimum and withdrawal history, and lets them
 * open ApplyActivity to request a withdrawal. onCreate reads uid and token from preferences and,
 * if the token is long enough, withdrawdata loads page 1 and rebuilds the list. Pull-to-refresh
 * reloads page 1 and resets the page counter, and reaching the last row runs loadMoreListView to
 * append the next page. Both requests send a JSON body encrypted with TMStringUtils.DES and
 * Base64-encoded in an "alldata" form field, and decode the "alldata" reply the same way in
 * reverse. Both share itemlist, adapter and current_page.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.WithdrwAdapter;
import com.BravoZa.tuimao.entity.WithRecord;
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

public class WithdrawActivity extends Activity implements View.OnClickListener{

	String kApiURL = "https://appapi.service.example/"; 
	ListView mlistview;
	PullToRefreshListView mfreshListView;
	
	/**
	 * Filled by tokendata; both default to an empty string when no value is stored.
	 */
	String token, uid;
	public SharedPreferences ud;
	/**
	 * Static so that every showToast call reuses one Toast, and a new message replaces the one on
	 * screen instead of queuing behind it.
	 */
	private static Toast mToast = null; 
	/**
	 * Set to 1 only when the first-page request fails while the list is empty, and reset to 0 on
	 * every other outcome.
	 */
	int isclick = 0;
	JSONObject object;
	/**
	 * Page last requested; withdrawdata always asks for page 1, and loadMoreListView increments
	 * this before each request.
	 */
	int current_page = 1;//计入pageindex
	/**
	 * Set to the number of rows after a first-page load.
	 */
	int currentPosition = 0 ;//记入子爬位置
	TextView money_withdraw, zanwu_mission, minmoney_text, shuoming;
	Dialog progressDialog;
	WithdrwAdapter adapter;
	Button btn_withdraw;
	ArrayList<WithRecord> itemlist;
	/**
	 * Lowest withdrawable amount and current balance from the first-page reply; together they
	 * decide whether the withdraw button is enabled.
	 */
	int minmoney=0;
	int money=0;
	String strs = "审核通过后，每周二统一打款，到账时间会因银行规定存在差异，请耐心等待！";
	/**
	 * Span bounds into strs, end exclusive, so characters 7 and 8 are drawn in red.
	 */
	int start = 7;
	int end = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		mlistview = (ListView)findViewById(R.id.mlistview);
		mfreshListView = (PullToRefreshListView)findViewById(R.id.mfreshListView);
		money_withdraw = (TextView)findViewById(R.id.money_withdraw);
		zanwu_mission = (TextView) findViewById(R.id.zanwu_withdraw);
		minmoney_text = (TextView) findViewById(R.id.minmoney);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		shuoming = (TextView) findViewById(R.id.shuoming);
		 SpannableStringBuilder style=new SpannableStringBuilder(strs);
		 style.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		 shuoming.setText(style);
		itemlist = new ArrayList<WithRecord>();
		mfreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The spinner is closed at once, before withdrawdata starts. current_page is reset
				// after the call, so the next load-more asks for page 2.
				mfreshListView.onRefreshComplete();
				withdrawdata();
				current_page=1;
				setLastUpdateTime();
			}

		});
		// Fires on each scroll to the end, so one scroll can start one request for the next page.
		mfreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				System.out.println("............");
				new loadMoreListView().execute();
				setLastUpdateTime();
			}
			
		});
		tokendata();
		// A stored token of five characters or fewer, including the empty default, counts as
		// signed out, so no request is made and the list stays empty.
		if(token.length()>5){
			withdrawdata();
		}
	}
	
	/**
	 * Loads the first page and the balance figures, replacing whatever the list held. On success
	 * it creates a new adapter, which loadMoreListView then relies on to append later pages.
	 */
	private void withdrawdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid",  uid);
			jsonObj.put("token", token);
			// The page is fixed at 1 here whatever current_page holds.
			jsonObj.put("page", 1); 
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Request pipeline: JSON text to bytes, through TMStringUtils.DES.encrypt, then Base64,
		// sent as the single "alldata" field.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "funds", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// The dialog is created here, so onFinish can dismiss it only after this
						// callback has run.
						progressDialog = new Dialog(
								WithdrawActivity.this,
								R.style.progress_dialog);
						progressDialog
								.setContentView(R.layout.dialog);
						progressDialog
								.setCanceledOnTouchOutside(false);
						progressDialog.getWindow()
								.setBackgroundDrawableResource(
										android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("拼命加载中...");
						progressDialog.show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" is ignored: no list change, no message.
							if(datas.has("alldata")){
								String realContent = datas.getString("alldata");
								byte[] decoded = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(decoded);
								object=new JSONObject(realContent);
								Log.i("ysnaho11", "object=" + object);
								// A status of 1 means success. Any other value carries a "msg"
								// that is either shown as a toast or, if it equals the empty-data
								// text, shown as the empty placeholder.
								if (object.getInt("status") == 1) {						
									System.out.println("itemlist.size()="+itemlist.size());
									// Clears the old rows so that a refresh replaces the list
									// instead of adding duplicates to it.
									if(itemlist.size()>0)
									{	
										itemlist.clear();
										adapter.notifyDataSetChanged();
									}
									zanwu_mission.setVisibility(View.GONE);
									isclick=0;
									
									JSONArray missionlist = object.getJSONObject("data").getJSONArray("list");
									money_withdraw.setText(object.getJSONObject("data").getString("money")+"元");
									minmoney_text.setText(object.getJSONObject("data").getString("lowest")+"元");					
									minmoney = object.getJSONObject("data").getInt("lowest");
									money = object.getJSONObject("data").getInt("money");
									// Strictly greater: with a balance of 10 and a lowest amount
									// of 10, the button turns grey and stops responding to clicks.
									if(money>minmoney)
									{
										btn_withdraw.setBackgroundResource(R.drawable.button_onclick);
										btn_withdraw.setClickable(true);
										btn_withdraw.setWidth(35);
									}
									else{
										btn_withdraw.setBackgroundResource(R.drawable.gray_bg_shape);
										btn_withdraw.setClickable(false);
										btn_withdraw.setWidth(35);
									}
									// An empty page still goes on to create an empty adapter
									// below, so a later load-more has an adapter to notify.
									if(missionlist.length()<1)
									{
										zanwu_mission.setVisibility(View.VISIBLE);
										zanwu_mission.setText("暂无数据");
										isclick = 0;
									}
									for (int i = 0; i < missionlist.length(); i++) {
										WithRecord record = new WithRecord();
										JSONObject ject = (JSONObject) missionlist.get(i);
										// Inside this loop, money is the local string from the
										// record, and it hides the int field of the same name.
										String money = ject.getString("money");
										String state = ject.getString("status");
										String time = ject.getString("apply_date");
										record.money = money;
										record.applyDate = time;
										record.status = state;
										itemlist.add(record);
									}
									// A new adapter is attached on every first-page load, taking
									// the place of any earlier one.
									adapter = new WithdrwAdapter(WithdrawActivity.this,itemlist);
									mlistview = mfreshListView.getRefreshableView();				
									mlistview.setAdapter(adapter);
									currentPosition = itemlist.size();
								}else{
									String msg = object.getString("msg");
									if(msg.equals("数据为空")){
										zanwu_mission.setVisibility(View.VISIBLE);
										zanwu_mission.setText("暂无数据");
										isclick = 0;
									}else{
										showToast(WithdrawActivity.this, msg, Toast.LENGTH_LONG);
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
					public void onSuccess(int statusCode,
							Header[] headers, JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("JSONArray response", "response=" + response
								+ ",statusCode=" + statusCode);
	
					}
	
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}
	
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("JSONArray errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}
	
					// Only this failure overload shows a toast. The JSONArray and String overloads
					// just log, so those failures leave the screen unchanged.
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast(WithdrawActivity.this,"连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
						// The retry text appears only when nothing has loaded yet. If rows are
						// already shown, they stay and only the toast appears.
						if(itemlist.size()<1)
						{
							zanwu_mission.setVisibility(View.VISIBLE);
							zanwu_mission.setText("网络异常，请点击此处刷新！");
							isclick=1;
						}
						Log.i("JSONObject errorResponse", "errorResponse="
								+ errorResponse + ",statusCode=" + statusCode);
					}
	
					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("String responseString", "responseString="
								+ responseString + ",statusCode=" + statusCode);
					}
	
					// Runs after success or failure, closing the dialog opened in onStart and any
					// pull-to-refresh spinner.
					@Override
					public void onFinish() {
						progressDialog.dismiss();
						mfreshListView.onRefreshComplete();
					}		
				});
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mfreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Returns "" for 0. Any other time is formatted as month-day and 24-hour hour:minute in the
	 * device's default locale and time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	
	/**
	 * The first call creates the shared Toast with that caller's context. Later calls only change
	 * its text and duration, then show it again.
	 */
	public static void showToast(Context context, String str, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, duration);
		} else {
			mToast.setText(str);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	
	/**
	 * Fetches the next page of history and appends it to itemlist. All of the work is posted to
	 * the UI thread, and the HTTP client delivers its callbacks asynchronously.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		
		protected Void doInBackground(Void... unused) {
			
			runOnUiThread(new Runnable() {
				public void run() {
					// Incremented before the request, so page 1 loaded by withdrawdata is followed
					// by page 2, then 3, and so on. The counter also advances when a request fails
					// or returns no rows.
					current_page++;
					// Later pages come from the "funds/list" path, while the first page and the
					// balance come from "funds".
					String URL = kApiURL + "funds/list";
					
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid",  uid);
						jsonObj.put("token", token);
						jsonObj.put("page", current_page); 
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
							.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					
					client.post(URL, params,
							new JsonHttpResponseHandler() {
								@Override
								public void onStart() {
								}
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
									super.onSuccess(statusCode, headers, datas);
									try {
										Log.i("5555555555555", "datas" + datas);
										if(datas.has("alldata")){
											String realContent = datas.getString("alldata");
											Log.i("ysnaho11", "" + realContent);
											byte[] decoded = Base64.decode(realContent);
											realContent = TMStringUtils.DES.decrypt(decoded);
											Log.i("ysnaho22", "" + realContent);
											object=new JSONObject(realContent);
											Log.i("ysnaho", "" + object);
											// Unlike the first-page handler, this branch does not
											// read money or lowest, so the balance and button
											// state stay as the first page set them.
											if (object.getInt("status") == 1) {
												System.out.println("itemlist.size()="+itemlist.size());
												zanwu_mission.setVisibility(View.GONE);
												isclick=0;
												
												JSONArray missionlist = object.getJSONObject("data").getJSONArray("list");
												System.out.println("missionlist="+missionlist.length());								
												int i = 0;
												// Rows are appended to the existing itemlist, so
												// page 2's items follow page 1's in the same
												// adapter.
												for ( i = 0; i < missionlist.length(); i++) {
													WithRecord record = new WithRecord();
													JSONObject ject = (JSONObject) missionlist.get(i);
													String money = ject.getString("money");
													String state = ject.getString("status");
													String time = ject.getString("apply_date");
													record.money = money;
													record.applyDate = time;
													record.status = state;
													itemlist.add(record);
												}
												mlistview = mfreshListView.getRefreshableView();
												// Uses the adapter created by withdrawdata, so a
												// first-page load must have succeeded before this
												// point.
												adapter.notifyDataSetChanged();
											}else{
												String msg = object.getString("msg");
												// When the server reports no data here, the user is
												// told there is nothing more, and the list keeps
												// what it has.
												if(msg.equals("数据为空")){
													showToast(WithdrawActivity.this,"没有更多数据了", Toast.LENGTH_LONG);
												}else{
													showToast(WithdrawActivity.this,msg, Toast.LENGTH_LONG);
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
								public void onSuccess(int statusCode,
										Header[] headers, JSONArray response) {
									super.onSuccess(statusCode, headers, response);
									Log.i("JSONArray response", "response=" + response
											+ ",statusCode=" + statusCode);
				
								}
				
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									super.onSuccess(statusCode, headers, responseString);
									Log.i("String responseString", "responseString="
											+ responseString + ",statusCode=" + statusCode);
								}
				
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONArray errorResponse) {
									super.onFailure(statusCode, headers, throwable,
											errorResponse);
									Log.i("JSONArray errorResponse", "errorResponse="
											+ errorResponse + ",statusCode=" + statusCode);
								}
				
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable,
											errorResponse);
									showToast(WithdrawActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
									Log.i("JSONObject errorResponse", "errorResponse="
											+ errorResponse + ",statusCode=" + statusCode);
								}
				
								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers, responseString,
											throwable);
									Log.i("String responseString", "responseString="
											+ responseString + ",statusCode=" + statusCode);
								}
				
								// This request opened no dialog, so only the refresh spinner is
								// cleared.
								@Override
								public void onFinish() {
									mfreshListView.onRefreshComplete();
								}
							});
				}
			});
			return (null);
		}
		protected void onPostExecute(Void unused){
			
		}
	}
	
	/**
	 * Reads the stored credentials from the private "tuimao" preferences. It runs again on each
	 * withdraw click, so a login made after onCreate is seen there.
	 */
	public void tokendata(){
		ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
	}
	
	/**
	 * Delegates to myclick, so both click routes handle views the same way.
	 */
	public void onClick(View v) {
		myclick(v);
	}

	public void myclick(View v){
		switch(v.getId()){
		case R.id.btn_withdraw:
			tokendata();
			// Uses the same length rule as onCreate. A signed-out user gets a toast instead of the
			// apply screen.
			if(token.length()>5)
			{
				Intent intent=new Intent(WithdrawActivity.this, ApplyActivity.class);	
				// Starts ApplyActivity with request code 11, which identifies its result when this
				// activity gets it back.
				startActivityForResult(intent,11 );
			}
			else
				showToast(WithdrawActivity.this,"请先登录后申请提现！", Toast.LENGTH_LONG);
			break;
		case R.id.back_withdraw:
			finish();
			break;
		}
	}
		

}
