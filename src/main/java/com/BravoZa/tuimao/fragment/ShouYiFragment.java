/*
 * Shows a paged, pull-to-refresh list of one day's top earners and lets the user step that day
 * backward or forward. The chosen day lives in mYear, mMouth (zero-based, like Calendar.MONTH) and
 * mDay. The header text and every request read these fields, so the click handler must update them
 * before it calls listdata. listdata sends the user id, token, page, page size and date as
 * encrypted, Base64-encoded JSON, decodes the reply the same way in reverse, and appends each
 * profitList entry to itemlist, the list the adapter shares. current_page goes up when the last
 * row becomes visible, goes back to 1 on refresh or a date change, and goes down by one when a
 * request fails.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.ShouYiAdapter;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.config.Constans;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class ShouYiFragment extends BaseFragment {

	TextView last_shouyi_dynamic, day_shouyi_dynamic, next_shouyi_dynamic;//收益界面点击进行查询的文本控件
	ShouYiAdapter adapter;//收益adapter
	ListView user_listview;//收益ListView
	/**
	 * Next page to request: the last-item listener pre-increments it and onFailure decrements it,
	 * so a page that failed is asked for again on the next scroll.
	 */
	int current_page = 1;
	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file is opened private to the app.
	 */
	public static final int MODE_PRIVATE = 0x0000;
	public SharedPreferences ud;
	View view;
	Dialog progressDialog;
	ArrayList<HashMap<String, String>> itemlist;//绑定ListView的 Map值
	JSONObject object;//服务器传过来的json值的容器
	/**
	 * Day being shown and requested; the month is zero-based, so January is 0 and December is 11.
	 */
	int mYear;
	int mMouth;
	int mDay;
	/**
	 * Day just stepped to, as "yyyy-MM-dd" text, written by both date buttons.
	 */
	String currdata;
	/**
	 * Today's date, read again on each "next" click to decide whether the next button should hide.
	 */
	int dmYear;
	int dmMouth;
	int dmDay;
	PullToRefreshListView refreshListView;//收益刷新ListView

	/**
	 * 绘制界面
	 */
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		view=inflater.inflate(R.layout.activity_shou_yi_fragment,container,false);

		// Must exist before the adapter is built, because the adapter and the response handler
		// both work on this same list instance.
		itemlist = new ArrayList<HashMap<String, String>>();
		last_shouyi_dynamic = (TextView) view.findViewById(R.id.last_shouyi_dynamic);
		day_shouyi_dynamic = (TextView) view.findViewById(R.id.day_shouyi_dynamic);
		next_shouyi_dynamic = (TextView) view.findViewById(R.id.next_shouyi_dynamic);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.user_pullistview);
		View no_information = inflater.inflate(R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {                     //自动加载时调用的方法
				try{
					// Later pages are fetched only once at least 10 rows are loaded; with, say, 7
					// rows the first page is taken as the whole list and no request is sent.
					if (itemlist.size() >= 10) {
						// Pre-increment so that page 2 follows page 1; onFailure takes the step
						// back if the request fails.
						listdata(++current_page);
					}
				}catch (Exception e){
					KJLoger.exception(e);
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				current_page = 1;     //重置页数为1
				// Cleared before the request because onSuccess appends rows rather than replacing
				// them.
				itemlist.clear();
				listdata(current_page);
				// The label is stamped when the request is sent, not when the reply arrives.
				setLastUpdateTime();
			}
		});
		adapter = new ShouYiAdapter(context, itemlist);
		refreshListView.setAdapter(adapter);
		// The shown day starts as today.
		Calendar c = Calendar.getInstance();
		mDay = c.get(Calendar.DATE);
		mMouth = c.get(Calendar.MONTH);
		mYear = c.get(Calendar.YEAR);
		// mMouth below 9 means display months 1 to 9, which get a leading zero; month index 2 with
		// day 5 becomes "03月05日".
		if (mMouth < 9) {
			if (mDay < 10) {
				day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + "0" + mDay + "日" + "收益前十名");
			} else {
				day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
			}
		} else {
			day_shouyi_dynamic.setText(mYear + "年" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
		}
		last_shouyi_dynamic.setOnClickListener(click);//查看前一天的收益
		next_shouyi_dynamic.setOnClickListener(click);//查看后一天的收益
		// The first load always asks for page 1 of today, which matches current_page's starting
		// value.
		listdata(1);
		return view;
	}

	/**
	 * 将控件的刷新时间进行绑定
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);

	}

	//格式化时间
	private String formatDateTime(long time) {
		// A zero time gives an empty label; this class only passes the current time.
		if (0 == time) {
			return "";
		}

		// Month-day hour:minute in the default locale and time zone; a new formatter is built on
		// each call.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**请求服务器，获取收益排行下的数据展示*/
	private void listdata(int currentPage) {
		ud = context.getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// POST的参数
		// 使用key－value的键值对
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());    //此处为用户唯一标识id
			jsonObj.put("token", readToken());//此处为校验识别码
			jsonObj.put("page", currentPage);
			jsonObj.put("pagesize", Constans.PAGE_SIZE);
			// Sent without zero padding and with the month moved back to 1-based: month index 2
			// and day 5 go out as "-3-5" after the year.
			jsonObj.put("date",mYear+"-"+(mMouth+1)+"-"+mDay);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		RequestParams params = new RequestParams();

		KJLoger.debug("post:page=" + currentPage);

		// The JSON text is turned into bytes in the platform charset, encrypted by
		// TMStringUtils.DES, Base64-encoded, and sent as the single form field alldata.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://appapi.example/dynamic/userdynamic", params, new  JsonHttpResponseHandler() {
			@Override
			public void onStart() {   //在http请求开始时调用的方法
				// Paired with closeProgress in onFinish, which runs after both success and
				// failure.
				showProgress("拼命加载中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				//定义Http得到服务器返回值时应该干什么事
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					// A reply without alldata is ignored: the list stays as it was and onFinish
					// still stops the spinner.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						// This reverses the request encoding: Base64-decode, then DES-decrypt to
						// JSON text.
						byte[] de = Base64.decode(realContent);//对返回值进行解密
						realContent = TMStringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						KJLoger.debug("object=" + object);
						int status = object.getInt("status");
						// Status 1 carries data.profitList; any other status carries a msg text
						// instead.
						if (status == 1) {
							KJLoger.debug("itemlist.size()=" + itemlist.size());
							JSONObject data = object.getJSONObject("data");
							JSONArray missionlist = data.getJSONArray("profitList");
							// Rows are appended after the existing ones, so pages build up until a
							// refresh or date change clears the list.
							for (int i = 0; i < missionlist.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject ject = (JSONObject) missionlist.get(i);
								String picurl = ject.getString("headimg");
								String name = ject.getString("userName");
								String money = ject.getString("money");
								map.put("name", name);
								map.put("money", money);
								map.put("picurl", picurl);
								itemlist.add(map);
							}
							// Hands the adapter the same list instance it was built with, now
							// holding the new rows.
							adapter.refresh(itemlist);
						} else {
							String msg = object.getString("msg");           //提示出错信息
							// "数据为空" (empty data) is not shown, so an empty day or the end of
							// paging raises no toast.
							if (!msg.equals("数据为空")) {
								showToast(context, msg, Toast.LENGTH_LONG);
							}
						}
					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Undoes the pre-increment made by the last-item listener.
				current_page--;
				showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				// Ends the pull indicator whether the request came from a pull, a scroll, or a
				// date click.
				closeProgress();
				//listview刷新结束
				refreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * One listener serves both arrows and picks the branch by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {//点击响应事件
			switch (v.getId()) {
				case R.id.last_shouyi_dynamic://点击后查询前一天的收益
					Calendar ca = Calendar.getInstance();
					// Steps from the day shown, not from today, so repeated clicks walk back one
					// day each; Calendar.add crosses month and year, so day 1 of month 0 becomes
					// day 31 of month 11 of the year before.
					ca.set(mYear, mMouth, mDay);
					ca.add(Calendar.DAY_OF_MONTH, -1);
					Date previousDay = ca.getTime();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					currdata = sf.format(previousDay);
					KJLoger.debug(ca.get(Calendar.YEAR) + "+++" + ca.get(Calendar.MONTH) + "---" + ca.get(Calendar.DAY_OF_MONTH));
					// Copied back before the header and the request are updated, because listdata
					// reads these fields.
					mYear = ca.get(Calendar.YEAR);
					mMouth = ca.get(Calendar.MONTH);
					mDay = ca.get(Calendar.DAY_OF_MONTH);
					if (mMouth < 9) {
						if (mDay < 10) {
							day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + "0" + mDay + "日" + "收益前十名");
						} else {
							day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
						}
					} else {
						day_shouyi_dynamic.setText(mYear + "年" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
					}
					// After a step back a later day always exists, so the next button is shown
					// again.
					next_shouyi_dynamic.setVisibility(View.VISIBLE);
					// Paging restarts for the new day.
					current_page = 1;
					itemlist.clear();
					listdata(1);
					break;
				case R.id.next_shouyi_dynamic://点击后查询后一天的收益
					// Today's date is read fresh so that the check below uses the current day.
					Calendar c = Calendar.getInstance();
					dmDay = c.get(Calendar.DATE);
					dmMouth = c.get(Calendar.MONTH);
					dmYear = c.get(Calendar.YEAR);

					Calendar ca1 = Calendar.getInstance();
					ca1.set(mYear, mMouth, mDay);
					ca1.add(Calendar.DAY_OF_MONTH, 1);
					Date nextDay = ca1.getTime();
					SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
					currdata = sf1.format(nextDay);
					KJLoger.debug(ca1.get(Calendar.YEAR) + "+++" + ca1.get(Calendar.MONTH) + "---" + ca1.get(Calendar.DAY_OF_MONTH));
					mYear = ca1.get(Calendar.YEAR);
					mMouth = ca1.get(Calendar.MONTH);
					mDay = ca1.get(Calendar.DAY_OF_MONTH);
					if (mMouth < 9) {
						if (mDay < 10) {
							day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + "0" + mDay + "日" + "收益前十名");
						} else {
							day_shouyi_dynamic.setText(mYear + "年" + "0" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
						}
					} else {
						day_shouyi_dynamic.setText(mYear + "年" + (mMouth + 1) + "月" + mDay + "日" + "收益前十名");
					}
					// Hides the next button once the shown day equals today, so the user cannot
					// step past today.
					if (mYear == dmYear && mMouth == dmMouth && mDay == dmDay) {
						next_shouyi_dynamic.setVisibility(View.GONE);
					}
					current_page = 1;
					itemlist.clear();
					listdata(1);
					break;

				default:
					break;
			}
		}
	};

}
