/*
 * Shows one task's summary and its paged click records in a pull-to-refresh list, all fetched from
 * the "ads/taskinfo" endpoint. Each request puts task_id, page, uid and token into JSON, encrypts
 * the bytes with TMStringUtils.DES, Base64-encodes them and posts them as the single form field
 * "alldata"; a reply's "alldata" field is decoded the same way in reverse into an object with
 * "status", "msg" and "data". onCreate reads the task id and stored credentials and calls
 * infodata, which loads page 1 and builds the header and adapter. Pulling down repeats infodata,
 * while reaching the last row runs loadMoreListView to fetch the next page and append it. Both
 * paths share current_page, itemlist, adapter and mlist, so load-more relies on infodata having
 * created the adapter first.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.MyinfoAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.base.ImageLoader;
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

public class MyinfoActivity extends Activity {
	/**
	 * Base address; each request appends its endpoint path to it.
	 */
	String kApiURL = "https://appapi.example/";
	PullToRefreshListView mPullToRefreshListView;
	ListView mlist;
	/**
	 * Row data for the adapter, one map per click with keys "money" and "time"; page 1 fills it
	 * and load-more appends to the same list.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	MyinfoAdapter adapter;
	String id;
	/**
	 * Inflated summary header, kept so that a refresh can remove it before a new one is added.
	 */
	LinearLayout layout;
	/**
	 * Last decrypted reply; every response overwrites it.
	 */
	JSONObject object;
	Dialog progressDialog;
	ImageLoader imageLoader;
	/**
	 * Static so that one toast is reused across calls and a new message replaces the shown text
	 * instead of queueing another toast.
	 */
	private static Toast mToast = null;
	String token,uid;
	 public SharedPreferences ud;
	/**
	 * Label format for the last-update time: month-day and 24-hour time, with no year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_info);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myPulltolist);
		mlist = (ListView) findViewById(R.id.mylistview);
		itemlist = new ArrayList<HashMap<String, String>>();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    	// Resets paging so that the next load-more asks for page 2 again; infodata
                    	// itself always sends page 1.
                    	current_page = 1;
                    	infodata();
                        // Stamps the label when the request is sent, not when it completes.
                        setLastUpdateTime();
                    }

		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    	System.out.println("............");
                    	// Every last-item event starts another task, and each task advances
                    	// current_page once.
                    	new loadMoreListView().execute();
                    	setLastUpdateTime();
                    }
                });
		// The launching intent must carry extras with "touid"; that value is sent as task_id.
		Bundle b=MyinfoActivity.this.getIntent().getExtras();
		id=b.getString("touid");
		System.out.println("id="+id);
		ud=getSharedPreferences("tuimao", MODE_PRIVATE);
		// Missing preference keys give empty strings, and those are still sent as uid and token.
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		infodata();
	}
	
	/**
	 * Loads page 1 and rebuilds the whole list: header from data's summary fields, rows from
	 * data.click_info.
	 */
	public void infodata(){
		String URL=kApiURL;
		URL+="ads/taskinfo";
		JSONObject jsonObj=new JSONObject();
			try {
				jsonObj.put("task_id", id);
				jsonObj.put("page", 1);
				jsonObj.put("uid", uid);
				jsonObj.put("token", token);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		RequestParams params=new RequestParams();
		// The plain JSON never goes on the wire; only its encrypted, Base64 form is sent in
		// "alldata".
		params.put("alldata",Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********",""+params);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URL, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				// A new dialog is made per request here and dismissed in onFinish, which the
				// handler reaches after success and failure alike.
				progressDialog = new Dialog(MyinfoActivity.this, R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("努力加载中...");
				progressDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					Log.i("5555555555555", "datas"+datas);
					// A reply with no "alldata" field changes nothing; onFinish still closes the
					// dialog.
					if(datas.has("alldata")){
						String stu=datas.getString("alldata");
						Log.i("ysnaho11", stu+"");
						byte[]b=Base64.decode(stu);
						String s=TMStringUtils.DES.decrypt(b);
						object = new JSONObject(s);
						int status = object.getInt("status");
						// Status 1 means data is present; any other status shows the server's
						// "msg" text.
						if (status == 1) {
							// On a refresh the old header and rows are removed first, so page 1
							// replaces them rather than being added twice; on the first load there
							// is no header and this is skipped.
							if (mlist.getHeaderViewsCount() > 0) {
								mlist.removeHeaderView(layout);
								itemlist.clear();
								adapter.notifyDataSetChanged();
							}
							Log.i("ysnaho22", "object="+object);
							String price=object.getJSONObject("data").getString("ads_price");
							String name=object.getJSONObject("data").getString("ads_name");
							String num=object.getJSONObject("data").getString("times");
							String money=object.getJSONObject("data").getString("money");
							layout = (LinearLayout)View.inflate(MyinfoActivity.this, R.layout.my_info_head, null);
							TextView title=(TextView)layout.findViewById(R.id.title);
							TextView pricem=(TextView)layout.findViewById(R.id.price);
							TextView click=(TextView)layout.findViewById(R.id.click);
							TextView income=(TextView)layout.findViewById(R.id.income);
							title.setText(name);
							click.setText("点击："+num+"次");
							pricem.setText(price+"元/次");
							income.setText("收益："+money);
							// Example: a click_info array of 3 entries adds 3 maps to itemlist,
							// and currentPosition becomes 3.
							JSONArray exarr = object.getJSONObject("data").getJSONArray("click_info");
						    for(int i=0;i<exarr.length();i++){
						    	HashMap<String, String> map=new HashMap<String, String>();
								JSONObject ject=(JSONObject)exarr.get(i);
								String money1=ject.getString("money");
								String accept_time=ject.getString("click_time");
								map.put("money", money1);
								map.put("time", accept_time);
								itemlist.add(map);
							}
							// A new adapter is built each time, bound to the same itemlist that
							// load-more appends to later.
							adapter = new MyinfoAdapter(mPullToRefreshListView.getRefreshableView(), itemlist, R.layout.shouyi_dynamic_item);
							mlist = mPullToRefreshListView.getRefreshableView();
							// The header is added before setAdapter because older Android versions
							// refuse addHeaderView on a ListView that already has an adapter.
							mlist.addHeaderView(layout);
							mlist.setAdapter(adapter);
							currentPosition =itemlist.size();
							
						}
						else{
							String msg = object.getString("msg");
							showToast(MyinfoActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			// Array and plain-string bodies are only logged; nothing is shown to the user.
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
			 // Only this failure overload shows the connection-failed toast; the JSONArray one
			 // only logs.
			 @Override  
			    public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {  
			        super.onFailure(statusCode, headers, throwable, errorResponse);  
			        showToast(MyinfoActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);  
			        Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			    }  
			@Override
			public void onFinish() {
				// Runs after every outcome, so the dialog closes and the pull indicator resets
				// even on error.
				progressDialog.dismiss();
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Writes the current time to the pull-to-refresh header label.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero gives an empty label instead of a formatted epoch time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * The first call creates the toast with its context and later calls reuse it, so the static
	 * field holds that first context.
	 */
	public static void showToast(Context context, String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
		} else {
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	/**
	 * Only back_myinfo has an action, which closes this screen; other ids are ignored.
	 */
	public void myclick(View v)
    {
    	switch (v.getId()) {
		case R.id.back_myinfo:
			this.finish();
			break;
		default:
			break;
		}
    }
	/**
	 * Last page requested: 1 after load or pull-down, one higher after each load-more.
	 */
	int current_page = 1;
	int currentPosition = 0;
	String ads_url = "";
	/**
	 * Loads the next page and appends its rows. The HTTP call is itself asynchronous, so the task
	 * only posts the work to the UI thread and returns.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The request itself is started from the UI thread
			runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	// Raised before the request is built, so the first load-more asks for page
                    	// 2; it stays raised even if the request fails.
                    	current_page++;
                		String URL=kApiURL;
                		URL+="ads/taskinfo";
                		JSONObject jsonObj=new JSONObject();
            			try {
            				jsonObj.put("task_id", id);
            				jsonObj.put("uid", uid);
            				jsonObj.put("token", token);
            				jsonObj.put("page", current_page);
            			} catch (JSONException e1) {
            				e1.printStackTrace();
            			}
                		RequestParams params=new RequestParams();
                		params.put("alldata",Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                		Log.i("********",""+params);
                		AsyncHttpClient client=new AsyncHttpClient();
                		client.post(URL, params, new JsonHttpResponseHandler(){
                			// No loading dialog here; only the list's refresh indicator is used.
                			@Override
                			public void onStart() {

                			}
                			@Override
                			public void onSuccess(int statusCode, Header[] headers,
                					JSONObject datas) {
                				super.onSuccess(statusCode, headers, datas);
                				try {
                					Log.i("5555555555555", "datas"+datas);
                					if(datas.has("alldata")){
                						String str=datas.getString("alldata");
                						Log.i("ysnaho11", str+"");
                						byte[]b=Base64.decode(str);
                						String s=TMStringUtils.DES.decrypt(b);
                						Log.i("ysnaho22", s+"");
                						object = new JSONObject(s);
                						Log.i("ysnaho", object+"");
                						int status = object.getInt("status");
                						if (status == 1) {
                							JSONArray exarr = object.getJSONObject("data").getJSONArray("click_info");
                						    // An empty page adds nothing and shows the
                						    // no-more-data toast, while current_page stays
                						    // advanced.
                						    if(exarr.length()>0){
                						    	for(int i=0;i<exarr.length();i++){
                						    		HashMap<String, String> map=new HashMap<String, String>();
                									JSONObject ject=(JSONObject)exarr.get(i);
                									String money=ject.getString("money");
                									String accept_time=ject.getString("click_time");
                									map.put("money", money);
                									map.put("time", accept_time);
                									itemlist.add(map);
                								}
                							}
                							else{
                								showToast(MyinfoActivity.this, "没有更多数据了", Toast.LENGTH_LONG);
                							}
                							mlist = mPullToRefreshListView.getRefreshableView();
                							// Redraws the rows with the adapter made by infodata;
                							// that adapter must exist by now.
                							adapter.notifyDataSetChanged();
                						}
                						else{
                							String strs = object.getString("msg");
                	                    	// The server's empty-data message is mapped to the
                	                    	// same no-more-data toast as an empty array.
                	                    	if (strs.equals("数据为空")) {
                								showToast(MyinfoActivity.this, "没有更多数据了", Toast.LENGTH_LONG);
                							} else {
                	                    		showToast(MyinfoActivity.this, strs, Toast.LENGTH_LONG);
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
                			    public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {  
                			        super.onFailure(statusCode, headers, throwable, errorResponse);  
                			        showToast(MyinfoActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);  
                			        Log.i("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
                			  
                			    }  
                			 // String-body failures are only logged, with no toast.
                			 @Override
                			public void onFailure(int statusCode, Header[] headers,
                					String responseString, Throwable throwable) {
                				super.onFailure(statusCode, headers, responseString, throwable);
                				Log.i("String responseString", "responseString="+responseString+",statusCode="+statusCode);
                			}
                			@Override
                			public void onFinish() {
                				// Ends the refresh indicator whatever the outcome.
                				mPullToRefreshListView.onRefreshComplete();
                			}
                		});
                    }
                }
            );

			// Returns at once, so the task ends before the request does; onPostExecute has nothing
			// to act on.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			
		}
}
}
