/*
 * Shows a calendar that marks the signed-in days, with today's and this month's sign-in amounts.
 * onCreate plays a sound, finds the views, sets up the calendar and its month-change listener, and
 * calls getcheck. getcheck posts uid and token, and onHttpSuccess fills in the month total. It
 * then turns each returned signDate into a yyyy-MM-dd string and passes the list to the calendar
 * as events. Each month change refreshes the displayed month fields and fetches again.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.TimeUtil;
import com.BravoZa.tuimao.widget.mustafaferhan.MFCalendarView;
import com.BravoZa.tuimao.widget.mustafaferhan.MFCalendarViewListener;
import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 签到界面
 */
public class SinginActivity extends BaseActivity {

	MFCalendarView mFCalendarView;
	ArrayList<String> eventDays;
	Context context;
	String isSign;
	LinearLayout singin_money_day;
	TextView money_day;  //签到金额
	TextView money_month;  //月签到金额
	ProgressDialog progressDialog;
	ImageView singin_title;
	/**
	 * yymm, yy and mm follow the displayed month, but in this code yy and mm only feed a debug
	 * log.
	 */
	private String yymm;
	private String yy;
	private String mm;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_singin);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSign = getIntent().getStringExtra("isSign");
		context = SinginActivity.this;
		// A new MediaPlayer is created and started each time the screen opens.
		MediaPlayer player = MediaPlayer.create(context,
				R.raw.shake_match);
		player.start();
		findViewById();
		initView();
		getcheck();
	}

	protected void findViewById(){

		mFCalendarView = (MFCalendarView) findViewById(R.id.mFCalendarView);
		singin_money_day = (LinearLayout) findViewById(R.id.singin_money_day);
		money_day = (TextView) findViewById(R.id.money_day);
		money_month = (TextView) findViewById(R.id.money_month);
	}


	protected void initView() {

		String ymd = TimeUtil.getCurrentDate();

		// A yyyy-MM-dd string yields yy from characters 0–3 and mm from characters 5–6. Shorter
		// strings fall back to the fixed values below.
		if(ymd.length()>=10){
			yymm = ymd;
			yy = ymd.substring(0,4).trim();
			mm = ymd.substring(5,7).trim();
		} else {
			yymm = "2014-08";
			yy = "2014";
			mm = "08";
		}
		mFCalendarView.setOnCalendarViewListener(new MFCalendarViewListener() {

			@Override
			public void onDisplayedMonthChanged(int month, int year,
					String monthStr) {
				String end = new StringBuffer().append(" month:").append(month)
						.append(" year:").append(year).append(" monthStr: ")
						.append(monthStr).toString();

				// yymm is not zero-padded, so month 3 gives "...-3", while mm below becomes "03".
				yymm = year+"-"+month;
				String yearstr = String.valueOf(year);
				String monthnewstr = String.valueOf(month);
				if(monthnewstr.length()<2){
					monthnewstr = "0"+monthnewstr;
				}
				yy = yearstr;
				mm = monthnewstr;
				// The request carries only uid and token. The days that come back keep their
				// own year and month.
				getcheck();
			}

			@Override
			public void onDateChanged(String date) {
			KJLoger.debug(date);
			}
		});
		mFCalendarView.setDate(TimeUtil.getCurrentDate(), "1");

		// The calendar starts with an empty event list until the server reply arrives.
		ArrayList<String> eventDays = new ArrayList<String>();
		mFCalendarView.setEvents(eventDays);
	}

	public void myclick(View v){
		switch (v.getId()) {
		case R.id.back_singin:
			this.finish();
			break;
		default:
			break;
		}
	}



	/**
	 * Sends only uid and token, so every call asks the same question whatever month is displayed.
	 */
	private void getcheck() {
		// 设置请求数据uid,token
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {

			KJLoger.exception(e1);
		}

		httpPost(jsonObj, "https://api.app.example/main/everydaysign");
	}



	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			int status = object.getInt("status");

			if (status == 1) {

				// 本月的总签到金额

				if("".equals(object.getJSONObject("data").optString("month_money", "0"))){
					money_month.setText("￥0元");
				}else{
					money_month.setText("￥"+object.getJSONObject("data").optString("month_money", "0")+"元");
				}

				// 签到的日期数组
				JSONArray singlist = object.getJSONObject("data").getJSONArray("everydaysign");
				// A missing "data" object or "everydaysign" array throws here, and the catch logs
				// it and skips setEvents.
				int count = singlist.length();
				eventDays = new ArrayList<String>();
				KJLoger.debug("list:"+singlist);
				for(int i = 0 ; i < count;i++){
					JSONObject obj = (JSONObject) singlist.get(i);
					String time = obj.getString("signDate");
					boolean today =	TimeUtil.isToday(time);

					// A today entry sets today's amount and adds the current date. The same day is
					// also added again below, so it can appear twice in the list.
					if(today){
						String money = obj.getString("money");
						money_day.setText("￥"+money);

						eventDays.add(TimeUtil.getCurrentDate());
					}
					// A signDate with no "-" makes this substring throw, which abandons the whole
					// loop.
					KJLoger.debug("=========="+time.substring(time.indexOf("-"),time.length()));

					// Only the last two characters of signDate give the day. They are re-padded to
					// two digits and placed in the year and month signDate names.
					Integer caldate = Integer.valueOf(time.substring(time.length()-2,time.length()));
					String caldatestr = String.valueOf(caldate);
					if(caldatestr.length()<2){
						caldatestr = "0" +caldatestr;
					}
					eventDays.add(time.substring(0,7)+"-"+caldatestr);
					KJLoger.debug(yy+"-"+mm+"-"+caldatestr);

				}
				// Events are passed to the calendar only when every entry parsed.
				mFCalendarView.setEvents(eventDays);
			} else {
				String msg = object.getString("msg");
				// Any status other than 1 shows the server's msg; a reply without "msg" is just
				// logged.
				showToast(this,msg,Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}
	
}
