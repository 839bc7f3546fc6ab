/*
 * Shows a pull-to-refresh list of news items that are fetched page by page. inflaterView builds
 * the list and wires pull-down refresh and scroll-to-end paging to listdata, then loads page 1.
 * listdata posts the login and page number through the base class's httpPost. A successful reply
 * is parsed in doHttpListDataCallBack and appended to itemlist, the same list the adapter was
 * built on. Failures and parse errors step current_page back, and onHttpFinish ends the refresh
 * animation.
 */
package com.BravoZa.tuimao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.MessageAdapter;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class MessageFragment extends BaseFragment {
	PullToRefreshListView refreshListView;
	MessageAdapter adapter;
	View view;

	/**
	 * One map per news item, with keys mission_id, title, type and time. The adapter is built on
	 * this list and is redrawn from it after each reply.
	 */
	ArrayList<HashMap<String, String>> itemlist;

	int isclick = 0;
	/**
	 * Page most recently requested, starting at 1. Paging, refresh and the failure paths all move
	 * it.
	 */
	int current_page = 1;

	public static final int MODE_PRIVATE = 0x0000;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		view = inflater.inflate(R.layout.activity_message_fragment, container,
				false);
		itemlist = new ArrayList<HashMap<String, String>>();
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.notice_pull);
		View no_information = inflater.inflate(
				R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);
		adapter = new MessageAdapter(context, itemlist, 2);

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						try {

							// Asks for the next page only once the list holds at least 10 entries.
							// current_page is raised before the request and lowered again when it
							// fails, so each trigger asks for the first page not yet had.
							if (itemlist.size() >= 10) {

								listdata(++current_page);
								setLastUpdateTime();
							}
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}
				});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Refresh goes back to page 1 and empties the list before asking. It
						// notifies the adapter at once, so the old rows disappear while the
						// request runs.
						current_page = 1;
						itemlist.clear();
						adapter.notifyDataSetChanged();
						listdata(current_page);
						setLastUpdateTime();
					}

				});
		refreshListView.setAdapter(adapter);
		listdata(current_page);

		return view;
	}

	/**
	 * Sets the refresh header label to the current time, right after a refresh or paging request
	 * is sent.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label. Any other value is shown as month-day and 24-hour
		// hour:minute in the device's default time zone.
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	private Handler mHandler = new Handler();

	private Thread mUiThread;

	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);

		} else {
			action.run();
		}
	}

	JSONObject object;

	int currentPosition = 0;

	public void listdata(int currentPage) {

		// The body holds uid and token from the base class, the page, the platform name and the
		// app's version name. A JSONException is only logged, and the partly filled body is still
		// posted.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", currentPage);
			jsonObj.put("phone_type", "android");
			jsonObj.put("version", SystemTool.getAppVersionName(context));
		} catch (JSONException e) {
			KJLoger.exception(e);
		}

		httpPost(jsonObj, "https://appapi.example/main/news");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);

		doHttpListDataCallBack(response);
	}

	@Override
	protected void onHttpFailure(int httpCode) {
		super.onHttpFailure(httpCode);
		current_page--;
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		try {
			// Ends the pull-to-refresh animation after every request, whether it succeeded or
			// failed. An exception from the widget is only logged.
			refreshListView.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpListDataCallBack(JSONObject object) {
		try {
			// Only status 1 carries rows. Each element of data.news becomes a map appended after
			// the rows already held, so page 2 follows page 1.
			if (object.getInt("status") == 1) {
				KJLoger.debug("itemlist.size()=" + itemlist.size());
				String msg = object.getString("msg");
				isclick = 0;
				JSONObject outer_obj = object.getJSONObject("data");
				JSONArray missionlist = outer_obj.getJSONArray("news");
				int count = missionlist.length();

				// An empty page shows the no-data toast, but the adapter is still refreshed with
				// the rows already held.
				if (count <= 0) {
					showToast(context, "暂无数据", Toast.LENGTH_LONG);
				} else {
					for (int i = 0; i < count; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject ject = (JSONObject) missionlist.get(i);
						String mission_id = ject.optString("newsid");
						String title = ject.optString("title");
						String time = ject.optString("releaseDate");
						String type = ject.optString("new");
						map.put("mission_id", mission_id);
						map.put("title", title);
						map.put("type", type);
						map.put("time", time);
						itemlist.add(map);
					}
				}

				adapter.refresh(itemlist);
			} else if (object.getString("msg").equals("数据为空")) {

				// A non-1 status with the server's empty-data msg shows nothing. Any other msg
				// falls through to the no-data toast below.
				isclick = 0;
			} else {
				showToast(context, "暂无数据", Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			// A missing status, msg, data or news field steps the page back like a failed request,
			// so the next trigger asks for the same page.
			current_page--;
			KJLoger.exception(e);
		}
	}
}
