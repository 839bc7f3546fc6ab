/*
 * Shows the signed-in user's task activity as a pull-to-refresh list loaded page by page from a
 * server. findViewById sets up the list, its empty view and two listeners, then asks for page 1.
 * Pulling down resets to page 1 and clears the list, and reaching the last row asks for the next
 * page. listdata sends an encrypted request and appends each decoded row to itemlist, the same
 * list the adapter shows. current_page and itemlist are therefore shared between the listeners and
 * the network callbacks.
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
import com.BravoZa.tuimao.adapter.UserDymanicAdapter;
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

/**
 * 我的界面
 * 
 */
public class UserFragment extends BaseFragment {

	PullToRefreshListView refreshListView;

	JSONObject object;
	/**
	 * Page number of the latest request. The load-more listener raises it before asking, and a
	 * failed request lowers it again so the next scroll asks for the same page. E.g. page 2 fails,
	 * the value goes back to 1, and the next scroll asks for 2 again.
	 */
	int current_page = 1;
	View view;

	/**
	 * Rows shown by the adapter, each a map with keys mission_id, title, content, picurl, name and
	 * time. The adapter holds this same list, so appending here and then calling refresh updates
	 * the screen.
	 */
	ArrayList<HashMap<String, String>> itemlist;

	UserDymanicAdapter adapter;
	public static final int MODE_PRIVATE = 0;

	/**
	 * Handler used by runOnUiThread to post actions
	 */
	private Handler mHandler = new Handler();

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// view must be set before findViewById runs, because that method looks up the list inside
		// it.
		view = inflater.inflate(R.layout.activity_user_fragment, container, false);
		findViewById(inflater);
		return view;

	}

	protected void findViewById(LayoutInflater inflater) {

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.user_pullistview);

		itemlist = new ArrayList<HashMap<String, String>>();
		View no_information = inflater
				.inflate(R.layout.no_information_layout, null);
		refreshListView.setEmptyView(no_information);

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						try {

							// Paging only starts once at least ten rows are loaded. E.g. a first
							// page of 7 rows never triggers a request for page 2.
							if (itemlist.size() >= 10) {

								listdata(++current_page);
								setLastUpdateTime();

							}

						} catch (Exception e) {
							KJLoger.exception(e);
						}

					}
				});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Clearing before the request leaves the list empty while page 1 loads; the
				// response then appends to it.
				current_page = 1;
				itemlist.clear();
				listdata(current_page);
				setLastUpdateTime();

			}
		});

		adapter = new UserDymanicAdapter(context, itemlist);
		refreshListView.setAdapter(adapter);
		// The first load is requested only after the adapter is attached, so the response has a
		// list to fill.
		listdata(1);

	}

	private void setLastUpdateTime() {

		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label rather than the epoch.
		if (0 == time) {
			return "";
		}

		// Gives month and day, then the 24-hour time, with no year.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 服务器报文： json {alldata:...} 客户端报文： json { uid :用户ID， page
	 * :页码 , pagesize :每页的记录数量 , token:口令 }
	 */
	public void listdata(int currentPage) {

		// If building this object throws, the error is logged and the request is still sent with
		// whatever fields were added.
		JSONObject jsonObj = new JSONObject();

		try {

			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", currentPage);
			jsonObj.put("pagesize", Constans.PAGE_SIZE);

		} catch (JSONException e1) {
			KJLoger.exception(e1);
		} catch (Exception e) {
			KJLoger.exception(e);
		}

		RequestParams params = new RequestParams();
		KJLoger.debug("post: page=" + currentPage);
		// The JSON text's bytes are DES-encrypted through TMStringUtils, Base64-encoded and sent
		// as the single form field alldata; the reply is unwrapped in reverse order.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/dynamic/userdynamic", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress("拼命加载中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject datas) {

						super.onSuccess(statusCode, headers, datas);

						try {
							KJLoger.debug("datas" + datas);

							// A reply without alldata is ignored, with no message to the user.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								byte[] decoded = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(decoded);
								object = new JSONObject(realContent);

								KJLoger.debug("object=" + object);
								int status = object.getInt("status");

								// On status 1 each taskList entry is appended. A refresh, which
								// cleared the list, ends up showing only page 1, while a load-more
								// adds rows to the end.
								if (status == 1) {

									KJLoger.debug("itemlist.size()="
											+ itemlist.size());

									JSONArray missionlist = object
											.getJSONObject("data")
											.getJSONArray("taskList");

									for (int i = 0; i < missionlist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();

										// Server fields map to adapter keys: adsid to mission_id,
										// adsname to title, type to content, headimg to picurl,
										// username to name, accepttime to time. A missing field
										// throws JSONException, which ends the loop and is logged.
										JSONObject ject = (JSONObject) missionlist
												.get(i);

										String mission_id = ject
												.getString("adsid");
										String content = ject.getString("type");
										String title = ject
												.getString("adsname");
										String picurl = ject
												.getString("headimg");
										String name = ject
												.getString("username");
										String time = ject
												.getString("accepttime");

										map.put("mission_id", mission_id);
										map.put("title", title);
										map.put("content", content);
										map.put("picurl", picurl);
										map.put("name", name);
										map.put("time", time);

										itemlist.add(map);
									}
									adapter.refresh(itemlist);
								} else {
									String msg = object.getString("msg");
									// Any other status shows the server's msg as a toast, except
									// the server's empty-data message, which is not shown.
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
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Undoes the page increment made by the load-more listener.
						current_page--;
						showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
					}

					@Override
					public void onFinish() {

						// Runs after both success and failure, so the progress dialog and the pull
						// header are stopped either way.
						closeProgress();
						refreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Runs the action at once when on mUiThread; otherwise it is posted to mHandler, whose looper
	 * is that of the thread that created this fragment.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);

		} else {
			action.run();
		}
	}

	private Thread mUiThread;

}
