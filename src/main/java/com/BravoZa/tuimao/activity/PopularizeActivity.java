/*
 * Shows the user's invite totals, invite code and a paged list of invited users, and shares the
 * invite through ShareUtiles. onCreate binds the views, wires the adapter and pull listeners, then
 * loads page 1. Every response lands in onHttpSuccess, which fills the summary and share fields
 * and appends rows to itemlist, the list the adapter displays. Pulling down resets to page 1 and
 * clears the list, and reaching the last row requests the next page. onHttpFinish ends the refresh
 * animation after each request.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.PupoAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class PopularizeActivity extends BaseActivity {
	TextView money_popularize, persons_popularize;
	TextView code;
	Button share_btn;
	/**
	 * 下拉刷新listView
	 */
	PullToRefreshListView pullrefresh;
	/**
	 * Shared by the adapter and onHttpSuccess; each row map holds the keys adsname and money.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	/**
	 * 当前显示页号
	 */
	int current_page = 1;

	PupoAdapter adapter;

	/*****************************************************************************************************
	 * 平台名字对象
	 ***********************/
	Platform qzone, weixinfriend, weixinpengyou, qq, douban, tengxunweibo,
			weibo, renren, yixin, wangyi;
	/**
	 * Filled only by a status-1 response; until one arrives they are null, and showShare's string
	 * concatenation renders them as the text null.
	 */
	String sharemsg, sharecode, shareurl, imageurl, sharetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		initView();
		getListData(current_page);

	}

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popularize);

	}

	protected void findViewById() {
		money_popularize = (TextView) findViewById(R.id.money_popularize);
		persons_popularize = (TextView) findViewById(R.id.persons_popularize);
		code = (TextView) findViewById(R.id.code);
		share_btn = (Button) findViewById(R.id.share_btn);
		pullrefresh = (PullToRefreshListView) findViewById(R.id.pullrefresh);

	}

	protected void initView() {
		itemlist = new ArrayList<HashMap<String, String>>();
		pullrefresh.setVerticalScrollBarEnabled(false);
		adapter = new PupoAdapter(this, itemlist);
		pullrefresh.setAdapter(adapter);
		pullrefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				current_page = 1;
				// Clearing first matters because onHttpSuccess appends rows rather than replacing
				// them.
				itemlist.clear();
				getListData(current_page);

			}
		});

		pullrefresh
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        try {
                            // With fewer than 10 rows the first page was short, so no further page
                            // is requested; with 10 rows, reaching the end sends page 2. The
                            // counter is incremented before the request and is not rolled back if
                            // the request fails.
                            if (itemlist.size() >= 10) {
                                getListData(++current_page);
                            }
                        } catch (Exception e) {
                            KJLoger.exception(e);
                        }

                    }
                });

	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_popularize:
			finish();
			break;
		case R.id.share_btn:
			showShare();
			break;

		default:
			break;
		}
	}

	private void showShare() {

		ShareEntity record = new ShareEntity();
		record.title = sharetitle + ",邀请码：" + sharecode;
		record.msg = sharemsg + ",邀请码：" + sharecode;
		record.url = shareurl;
		record.imageurl = imageurl;
		ShareUtiles shareUtiles = new ShareUtiles(this, null);
		shareUtiles.setShareEntity(record);
		shareUtiles.showShareDialog();

	}

	/**
	 * The parameter shadows the field: callers pass the page they want, and this method never
	 * changes current_page.
	 */
	private void getListData(int current_page) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", current_page);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://api.example/user/invitelist");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		int status = object.optInt("status");

		if (status == 1) {
			// The summary and share fields are overwritten by every successful page, not only the
			// first.
			persons_popularize.setText(object.optJSONObject("data")
					.optJSONObject("invite").optString("persons"));
			money_popularize.setText("￥"
					+ object.optJSONObject("data").optJSONObject("invite")
							.optString("money"));
			sharemsg = object.optJSONObject("data").optString("shareMsg");
			sharecode = object.optJSONObject("data").optString("shareCode");
			shareurl = object.optJSONObject("data").optString("shareUrl");
			imageurl = object.optJSONObject("data").optString("shareImg");
			sharetitle = object.optJSONObject("data").optString("shareTitle");
			code.setText(sharecode);
			JSONArray array = object.optJSONObject("data").optJSONArray("list");
			int length = 0;
	        // An empty or absent list shows a no-more-data toast and leaves length at 0, so
	        // nothing is appended.
	        if (array == null || array.length() == 0) {
	            showToast("没有更多数据了");
	        } else {
	            length = array.length();
	        }
	        for (int i = 0; i < length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject ject = (JSONObject) array.opt(i);
				String adsname = ject.optString("userName");
				String money = ject.optString("amount");
				map.put("adsname", adsname);
				map.put("money", money);
				itemlist.add(map);
			}
			if (adapter != null) {
				// Passes the same list instance the adapter was built with.
				adapter.setData(itemlist);
			}

		} else {
			String msg = object.optString("msg");
			// The empty-data message is checked first, so it wins even when status is -3. Status
			// -3 opens the login dialog, and any other failure shows the server's message.
			if (msg.equals("数据为空")) {
				showToast("没有更多数据了");
			} else if (status == -3) {
				showLoginDialog();
			} else {
				showToast(msg);
			}
		}
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		try {
			// Runs after every request, so the pull indicator also stops after a failed request or
			// a last-row load.
			pullrefresh.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

}
