/*
 * Shows a month calendar of the user's daily sign-ins along with a sign-in money total. onCreate
 * reads token and uid from preferences, derives the current year and month, marks today on
 * MFCalendarView and calls getcheck. getcheck posts an encrypted request to the everydaysign
 * endpoint; on status 1 it writes month_money into the text view and marks every signDate day on
 * the calendar. Whenever the displayed month changes, the listener updates yy and mm and calls
 * getcheck again, so the returned days are marked in the month currently on screen.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.utils.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.BravoZa.tuimao.widget.mustafaferhan.MFCalendarView;
import com.BravoZa.tuimao.widget.mustafaferhan.MFCalendarViewListener;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class SinginActivity extends Activity {
	private String yymm;
	/**
	 * Year and two-digit month of the displayed month; getcheck prefixes every returned sign-in
	 * day with them.
	 */
	private String yy;
	private String mm;
	/**
	 * Shows the month_money value from the sign-in reply.
	 */
	TextView money_singin; //累积签到赠送
	MFCalendarView mFCalendarView;
	public SharedPreferences ud;
	String token;
	String uid;
	Dialog progressDialog;
	JSONObject object;
	String kApiURL="https://api.example/";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singin);
        mFCalendarView=(MFCalendarView) findViewById(R.id.mFCalendarView);
        money_singin=(TextView) findViewById(R.id.money_singin);
        
        ud=this.getSharedPreferences("tuimao", Context.MODE_PRIVATE);  
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		String ymd = TimeUtil.getCurrentDate();
		// Takes the year from characters 0 to 3 and the month from characters 5 and 6 of the
		// current date text; shorter text falls back to fixed values.
		if (ymd.length() >= 10) {
			yymm=ymd;
			yy=ymd.substring(0, 4).trim();
			mm=ymd.substring(5, 7).trim();
		}else{
			yymm="2014-08";
			yy="2014";
			mm="08";
		}
		mFCalendarView.setOnCalendarViewListener(new MFCalendarViewListener() {

			@Override
			public void onDisplayedMonthChanged(int month, int year,
					String monthStr) {
				StringBuffer sb = new StringBuffer();
				sb.append(" month:").append(month).append(" year:").append(year)
						.append(" monthStr: ").append(monthStr);
				// Month 3 of a year gives mm "03", so the marks built in getcheck keep the same
				// zero-padded year-month-day shape as the current-date text added for today.
				yymm=year+"-"+month;
				String yearstr=String.valueOf(year);
				String monthnewstr=String.valueOf(month);
				if (monthnewstr.length()<2) {
					monthnewstr="0"+monthnewstr;
				}				
				yy=yearstr;
				mm=monthnewstr;
				//重新获取签到接口 更新日历显示签到结果
				getcheck();
			}

			@Override
			public void onDateChanged(String date) {
				System.out.println(date);
			}
		});
		mFCalendarView.setDate(TimeUtil.getCurrentDate(), "1");

		/**
		 * 先标记当天日期
		 */
		ArrayList<String> eventDays = new ArrayList<String>();
		// Today is marked before any reply arrives; a successful getcheck replaces this list with
		// one that again starts with today.
		eventDays.add(TimeUtil.getCurrentDate());
		mFCalendarView.setEvents(eventDays);
		Log.e("","locale:"+TimeUtil.getCurrentDate());
		
		/**
		 * 获取签到接口 用于获取当月签到结果 及累积签到金额数
		 */
		getcheck();
    }
    
    /**
     * click event
     * @param v
     */
    public void myclick(View v){
    	switch (v.getId()) {
		case R.id.back_singin:
			finish();
			break;

		default:
			break;
		}
    }
    
    /**
	 * 签到接口
	 */
	private void getcheck(){
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
		RequestParams params = new RequestParams();  
		// JSON text is DES-encrypted through TMStringUtils, Base64-encoded and sent as form field
		// alldata; the reply is unwrapped the same way below.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes()))); 
		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();    
		
		client.post(kApiURL+"main/everydaysign", params,
			    new JsonHttpResponseHandler() {
			        @Override
			        public void onStart() {
			        	// Built on each request and dismissed in onFinish, which the library calls
			        	// after success or failure, so onFinish relies on this having run first.
			        	progressDialog = new Dialog(SinginActivity.this, R.style.progress_dialog);   
		    			progressDialog.setContentView(R.layout.dialog);    
		    			progressDialog.setCanceledOnTouchOutside(false);    
		    			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);    
		    			TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);    
		    			msg.setText("正在登录...");    
		    			progressDialog.show();
			        }
			        @Override
			        public void onSuccess(int statusCode, Header[] headers,
			        		JSONObject datas) {
			        	super.onSuccess(statusCode, headers, datas);
						try {
							Log.i("5555555555555", "datas"+datas);
							// A reply without alldata is ignored; the decrypted object must carry
							// status, and data on success or msg otherwise.
							if (datas.has("alldata")) {
								String realContent=datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								String aa = TMStringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + aa);
								object=new JSONObject(aa);
								int status=object.getInt("status");
								
								if (status==1) {
									// data must hold month_money, shown between a currency sign
									// and a unit, and the everydaysign array of sign-in records.
									money_singin.setText("￥"+object.getJSONObject("data").getString("month_money")+"元");
									JSONArray singlist=object.getJSONObject("data").getJSONArray("everydaysign");
									int count =singlist.length();
									// A fresh list drops marks from a previously displayed month,
									// and today is always its first entry.
									ArrayList<String> eventDays = new ArrayList<String>();
									eventDays.add(TimeUtil.getCurrentDate());
									System.out.println("list:"+singlist);
									 for(int i=0;i<count;i++){
										 String time=((JSONObject)singlist.get(i)).getString("signDate");
										 System.out.println("=========="+time.substring(time.indexOf("-"), time.length()));
										 // Only the last two characters of signDate are read, as a
										 // day number: an ending of 05 parses to 5, is padded back
										 // to 05 and becomes yy-mm-05 for the month on screen. A
										 // non-numeric ending throws NumberFormatException, which
										 // the catch blocks below do not handle.
										 Integer caldate=Integer.valueOf(time.substring(time.length()-2, time.length()));
										 String caldatestr=String.valueOf(caldate);
										 if (caldatestr.length()<2) {
												caldatestr="0"+caldatestr;
											}
										 eventDays.add(yy+"-"+mm+"-"+caldatestr);
										 System.out.println(yy+"-"+mm+"-"+caldatestr);
									 }
									// Replaces every mark on the calendar, including the ones set
									// in onCreate.
									mFCalendarView.setEvents(eventDays);
								}else{
									// Any status other than 1 shows the server's msg and leaves
									// the calendar and total unchanged.
									String msg=object.getString("msg");
									showToast(SinginActivity.this, msg, Toast.LENGTH_LONG);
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
			            Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
			        }

			        @Override
			        public void onSuccess(int statusCode, Header[] headers, String responseString) {
			            super.onSuccess(statusCode, headers, responseString);
			            Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
			        }

			        @Override
			        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			            super.onFailure(statusCode, headers, throwable, errorResponse);
			            Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			        }

			        @Override
			        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			            super.onFailure(statusCode, headers, throwable, errorResponse);
			            showToast(SinginActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
			            Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			        }

			        @Override
			        public void onFinish() {
			        	progressDialog.dismiss();
			        }
			    });
	}
	
	/*
	 * 提示信息
	 * * 将text显示为Toast, 时长为duration
	 * @param context
	 * @param text
	 * @param duration
	 */
	private static Toast mToast = null;
	/**
	 * One static Toast per class is reused so a new message replaces the visible one; it keeps the
	 * first caller's context and later calls change only text and duration.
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
