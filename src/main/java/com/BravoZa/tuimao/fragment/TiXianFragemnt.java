/*
 * Shows a paged, pull-to-refresh list of withdrawal applications, each with an amount, type,
 * avatar, user name and apply date. listdata posts the user id, token, page and page size as
 * encrypted, Base64-encoded JSON and decodes the reply the same way. It appends each applyList
 * entry to itemlist, the list the adapter shares. current_page goes up when the last row becomes
 * visible, goes back to 1 on pull-to-refresh, and goes down by one when a request fails.
 * runOnUiThread runs a task inline or posts it to mHandler, depending on the calling thread.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.TiXianDymanicAdapter;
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
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class TiXianFragemnt extends BaseFragment {

	public static final int MODE_PRIVATE = 0x0000;
	/**
	 * Next page to request: it is pre-increments on scroll and decremented in onFailure.
	 */
	int current_page = 1;
	ArrayList<HashMap<String, String>> itemlist;
	TiXianDymanicAdapter adapter;
	View view;
	PullToRefreshListView refreshListView;
	Dialog progressDialog;
	JSONObject object;
	/**
	 * Number of rows held after the last page that loaded successfully.
	 */
	int currentPosition = 0;
	/**
	 * 绘制界面
	 */
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		view = inflater.inflate(R.layout.activity_ti_xian_fragemnt, container,false);

		refreshListView = (PullToRefreshListView)view. findViewById(R.id.user_pullistview);
		View no_information = inflater.inflate(R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);
		// Built before the adapter because the adapter and onSuccess share this one list.
		itemlist = new ArrayList<HashMap<String, String>>();
		adapter = new TiXianDymanicAdapter(context, itemlist);
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				try{
					// Paging starts only after 10 or more rows; a shorter first page is treated as
					// the whole list.
					if(itemlist.size()>=10){
						listdata(++current_page);
						// Here the label is also stamped when more rows are loaded, not only on a
						// pull.
						setLastUpdateTime();
					}
				}catch (Exception e){
					KJLoger.exception(e);
				}

			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Stops the indicator at once; onFinish calls onRefreshComplete again when the
					// request ends.
					refreshListView.onRefreshComplete();// 停止刷新！！！！！！！！！！
					current_page = 1;     //重置页数为1
					// Cleared first because onSuccess appends rather than replaces.
					itemlist.clear();
					listdata(current_page);
					setLastUpdateTime();
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}
		});
		refreshListView.setAdapter(adapter);
		listdata(1);
		return view;
	}
	private void setLastUpdateTime() { //拉动刷新
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);

	}

	//格式化时间
	private String formatDateTime(long time) {
		// A zero time gives an empty label; only the current time is passed here.
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	/** 获得提现动态列表 */
	public void listdata(int currentPage) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());        //用户唯一标识id
			jsonObj.put("token", readToken());    //校验识别码
			jsonObj.put("page", currentPage);
			// No date field is sent, so the list does not depend on a chosen day.
			jsonObj.put("pagesize", Constans.PAGE_SIZE);           //每页展示item条目数
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		RequestParams params = new RequestParams();

		KJLoger.debug("post:page=" + currentPage);
		// The JSON text is encrypted by TMStringUtils.DES, Base64-encoded, and sent as the single
		// form field alldata.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://appapi.example/dynamic/userdynamic", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {   //在http请求开始时调用的方法
				showProgress("拼命加载中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				//定义Http得到服务器返回值时应该干什么事
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					// A reply without alldata is ignored; onFinish still closes the progress
					// dialog.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						// This reverses the request encoding: Base64-decode, then decrypt to JSON
						// text.
						byte[] de = Base64.decode(realContent);         //对返回值进行解密
						realContent = TMStringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						KJLoger.debug("object=" + object);
						int status = object.getInt("status");
						if (status == 1) {
							KJLoger.debug("itemlist.size()=" + itemlist.size());
							JSONObject data = object.getJSONObject("data");
							// Status 1 replies hold their rows under data.applyList.
							JSONArray missionlist = data.getJSONArray("applyList");
							for (int i = 0; i < missionlist.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject ject = (JSONObject) missionlist.get(i);
								String money = ject.getString("money");
								String type = ject.getString("type");
								String picurl = ject.getString("headimg");
								String name = ject.getString("username");
								String time = ject.getString("applydate");
								map.put("money", money);
								map.put("picurl", picurl);
								map.put("name", name);
								map.put("time", time);
								map.put("type", type);
								// Appended after earlier pages; rows added before a failing entry
								// are kept.
								itemlist.add(map);
							}
							adapter.refresh(itemlist);
							// Taken after the append, so it counts rows from all pages loaded so
							// far.
							currentPosition=itemlist.size();
						} else {
							String msg = object.getString("msg");       //提示出错信息
							// The "数据为空" (empty data) message is not shown, so reaching the end of
							// the list raises no toast.
							if (!msg.equals("数据为空")) {
								showToast(context, msg, Toast.LENGTH_LONG);
							}
						}

					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Rolls back the pre-increment from the scroll listener so the same page is asked
				// for next time.
				current_page--;
				showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				closeProgress();
				// Stops the pull indicator once the request ends, whether it succeeded or failed.
				refreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 不在UI线程时通过Handler投递到主线程执行，否则直接执行
	 */
	private Thread mUiThread;
	/**
	 * A Handler made with no arguments binds to the Looper of the thread that creates the
	 * fragment, so posted tasks run there, in order.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Runs the action at once only when the calling thread is mUiThread; otherwise the action is
	 * queued on mHandler and runs later.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}
}
