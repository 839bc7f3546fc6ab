/*
 * Shows a paged list of fund records for the logged-in user, filtered by a start and end date.
 * Pull-down refresh reloads page 1, and reaching the last row loads the next page. Both go through
 * getData, which posts uid, token, the date range and the page. Date pickers write the shared
 * fields star and end, and the query button reloads with them. Every successful response is parsed
 * by doHttpGetDataCallBack, which appends rows to itemlist and refreshes the IncomeAdapter.
 * onHttpFinish stops the refresh indicator.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.IncomeAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.widget.oversroll.DateDialog;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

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
import org.kymjs.kjframe.utils.KJLoger;

public class IncomeActivity extends BaseActivity {
	TextView startime, endtime;
	/**
	 * When true, the first query is limited to today; otherwise star and end stay empty and the
	 * first request sends empty dates.
	 */
	boolean isNow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNow = getIntent().getBooleanExtra("isNow", false);
		context = this;
		findViewById();
		initView();
	}

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_income);
	}

	Button inquire;
	private int mYear, mMonth, mDay;
	Context context;
	/**
	 * star and end are the dates sent to the server; now is today's date built in initView.
	 */
	String star = "", end = "", now = "";
	/**
	 * Shared page counter; getData reads this field, not its argument, so it must be set before
	 * each call.
	 */
	int current_page = 1;
	/**
	 * Used to parse picked dates and today's date for comparisons.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	protected void findViewById() {
		startime = (TextView) findViewById(R.id.startime);
		endtime = (TextView) findViewById(R.id.endtime);
		inquire = (Button) findViewById(R.id.inquire);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pullliset);

	}

	protected void initView() {
		itemlist = new ArrayList<HashMap<String, String>>();
		View no_information = LayoutInflater.from(this).inflate(
				R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);

		// 设置上拉加载更多监听
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						try {
							// A next page is only requested once at least 10 rows are loaded, so a
							// short first page never triggers paging.
							if (itemlist.size() >= 10) {
								getData(++current_page);
								setLastUpdateTime();
							}
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}
				});
		// 设置下拉刷新监听
		refreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Clearing the list and resetting the page must come before getData,
							// or fresh rows would be appended to old ones.
							itemlist.clear();
							current_page = 1;
							getData(current_page);
							setLastUpdateTime();
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}

				});
		adapter = new IncomeAdapter(this, itemlist);
		refreshListView.setAdapter(adapter);
		endtime.setOnClickListener(click);
		startime.setOnClickListener(click);
		inquire.setOnClickListener(click);
		final Calendar c = Calendar.getInstance();
		// 获取当前年份
		mYear = c.get(Calendar.YEAR);
		// 获取当前月份 //这里面的月份， 0-11
		mMonth = c.get(Calendar.MONTH);
		// 获取当前月份的日期号码
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Month is 0-11 from Calendar, hence the +1; day and month are not zero-padded.
		now = mYear + "-" + (mMonth + 1) + "-" + mDay;
		startime.setText(now);
		endtime.setText(now);
		if (isNow) {
			star = now;
			end = now;
		}
		getData(current_page);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label; otherwise the label is shown as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_income:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Handles the start picker, the end picker and the query button; exceptions raised while the
	 * dialogs are being set up are logged here.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.startime:
					final DateDialog dialog = new DateDialog(context);
					dialog.show();
					dialog.confirm.setOnClickListener(new View.OnClickListener() {
						          
								@Override
								public void onClick(View v) {
									String time = dialog.getTime();
									dialog.dismiss();
									startime.setText(time);
									star = time;
									Date kaishi = null;
									try {
										kaishi = df.parse(star);
									} catch (ParseException e) {
										KJLoger.exception(e);
									}
									// A start in an earlier month than the current one is moved to
									// the 1st of the current month; with mMonth 5 and a picked
									// month of 3, star becomes mYear + "-6-01".
									if (kaishi.getMonth() < mMonth ) {
										star = mYear + "-" + (mMonth + 1) + "-"+"01";
										startime.setText(star);
									}
								
								}
							});
					break;
				case R.id.endtime:
					// The end picker opens only after a start date has been chosen.
					if (!star.equals("")) {
						final DateDialog dialog2 = new DateDialog(context);
						dialog2.show();
						dialog2.confirm
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										
										String time2 = dialog2.getTime();
										Date jieshu = null;
										Date dangqian = null;
										Date kaishi = null;
										try {
											jieshu = df
													.parse(time2);
											kaishi = df.parse(star);
											dangqian = df.parse(now);
										} catch (ParseException e) {
											KJLoger.exception(e);
										}catch (Exception e) {
											KJLoger.exception(e);
										}
										// The same earlier-month rule as the start picker is
										// applied again against the current start.
										if (kaishi.getMonth() < mMonth ) {
											star = mYear + "-" + (mMonth + 1) + "-"+"01";
											startime.setText(star);
										}
										// The end is accepted only if start ≤ end ≤ today;
										// otherwise a toast is shown, the end text is cleared and
										// the dialog stays open so another date can be picked.
										if (kaishi.getTime() <= jieshu
												.getTime()) {
											if (jieshu.getTime() <= dangqian
													.getTime()) {
												dialog2.dismiss();
												endtime.setText(time2);
												end = time2;
											} else {
												showToast("您选择的结束日期不能大于当前日期");
												endtime.setText(null);
											}

										} else {
											showToast("您选择的结束日期不能小于开始日期");
											endtime.setText(null);
										}
									}
								});

					} else {
						showToast("请选择开始时间！");
					}
					break;
				case R.id.inquire:
				
						// A date of the form year-M-d with a four-digit year has at least 8
						// characters, so this test rejects dates that were never chosen.
						if (star.toString().length() > 7) {
							if (end.toString().length() > 7) {
								// Resets paging and the list so the new range starts from page 1.
								current_page = 1;
								itemlist.clear();
								getData(current_page);
							} else {
								showToast(ctx, "请选择结束时间！", Toast.LENGTH_LONG);
							}
						} else {
							showToast(ctx, "请选择开始时间！", Toast.LENGTH_LONG);
						}
				
					break;
				}
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}
	};
	Dialog progressDialog;

	/**
	 * Sends pagesize from Constans.PAGE_SIZE and the current_page field; a JSONException is only
	 * logged and the request is still sent.
	 */
	private void getData(int currentPage) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("starttime", star);
			jsonObj.put("endtime", end);
			jsonObj.put("pagesize", Constans.PAGE_SIZE);
			jsonObj.put("page", current_page);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://appapi.service.example/user/fundslist");
	}

	IncomeAdapter adapter;
	ArrayList<HashMap<String, String>> itemlist;
	PullToRefreshListView refreshListView;
	JSONObject object;

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// No httpCode filter: every successful response from this activity is parsed as a funds
		// list.
		doHttpGetDataCallBack(response);
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		try {
			// Runs after every request, whatever the outcome, so the pull indicator never stays
			// spinning.
			refreshListView.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Each record maps add_date to "adsname", act_type to "adstype" and amount to "money" for the
	 * adapter, appended to itemlist. A missing key aborts the rest of the page and is only logged.
	 */
	private void doHttpGetDataCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject ject = (JSONObject) array.get(i);
					String adsname = ject.getString("add_date");
					String money = ject.getString("amount");
					String type = ject.getString("act_type");
					map.put("adsname", adsname);
					map.put("adstype", type);
					map.put("money", money);
					itemlist.add(map);
				}
				adapter.refresh(itemlist);
				// An empty list overall means no data at all; a non-empty list with an empty page
				// means paging reached the end.
				if (itemlist.size() == 0) {
					showToast(ctx, "暂无数据！", Toast.LENGTH_LONG);
				} else {
					if (array.length() == 0) {
						showToast(ctx, "没有更多数据!", Toast.LENGTH_LONG);
					}
				}

			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}
}
