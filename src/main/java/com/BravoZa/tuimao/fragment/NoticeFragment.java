/*
 * Shows a paged list of notices fetched by POST requests. Each response is appended to itemlist,
 * which MessageAdapter displays. onResume and pull-to-refresh both reset to page 1 and clear the
 * list. Scrolling to the last row asks for the next page once at least 10 rows are loaded.
 * onHttpFinish closes the pull indicator after each request.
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
import com.BravoZa.tuimao.adapter.MessageAdapter;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.config.Constans;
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

public class NoticeFragment extends BaseFragment {
    MessageAdapter adapter;
    JSONObject object;
    public static final int MODE_PRIVATE = 0x0000;
    PullToRefreshListView refreshListView;// 刷新控件
    ArrayList<HashMap<String, String>> itemlist;

    /**
     * Page numbers start at 1; the last-row listener increments this before requesting.
     */
    int current_page = 1;
    private Thread mUiThread;
    private Handler mHandler = new Handler();
    int currentPosition = 0;
    Dialog progressDialog;
    View view;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        view = inflater.inflate(R.layout.activity_notice_fragment, container,
                false);

        itemlist = new ArrayList<HashMap<String, String>>();
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.notice_pull);
        View no_information = inflater.inflate(R.layout.no_information_layout,
                null);
        // Shown by the list widget whenever the adapter has no rows.
        refreshListView.setEmptyView(no_information);
        refreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        try {
                            // Uses the total loaded so far as the test: if a first page returns 7
                            // rows, no further page is requested; with 20 rows loaded, page 3 is
                            // requested.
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
                        // The page is reset and the list emptied before the request, so the reply
                        // is appended to an empty list.
                        current_page = 1;
                        itemlist.clear();
                        listdata(current_page);
                        setLastUpdateTime();
                    }
                });
        // The adapter is built on the same itemlist object that the callback appends to.
        adapter = new MessageAdapter(context, itemlist, 1);
        refreshListView.setAdapter(adapter);
        // the first page loads in onResume
        return view;
    }

    /**
     * 最后刷新时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label; otherwise the label shows month-day and hour:minute
        // in the default locale.
        if (0 == time) {
            return "";
        }

        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return mDateFormat.format(new Date(time));
    }

    public final void runOnUiThread(Runnable action) {
        // Runs the action inline only when called on mUiThread; any other thread posts it to
        // mHandler.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * 列表数据
     */
    public void listdata(int current_page) {
        // The body carries uid, token, the requested page and Constans.PAGE_SIZE as the page size.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("page", current_page);
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // No request code is passed, so onHttpSuccess treats every successful reply as notice
        // data.
        httpPost(jsonObj, "https://appapi.portal.example/main/notice");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        doHttpListDataCallBack(response);
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Closes the pull indicator when a request ends, whether or not its data was parsed.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 处理列表返回数据
     */
    private void doHttpListDataCallBack(JSONObject object) {
        try {
            //加载网络数据
            if (object.getInt("status") == 1) {
                int count = 0;
                KJLoger.debug("itemlist.size()=" + itemlist.size());
                JSONArray missionlist = object.getJSONObject("data")
                        .getJSONArray("noticeList");
                // An empty page still leads to adapter.refresh below, after a "暂无数据" toast.
                if ((count = missionlist.length()) <= 0) {
                    showToast(context, "暂无数据", Toast.LENGTH_LONG);
                }
                for (int i = 0; i < missionlist.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The strict getters throw on the first entry missing a field. Entries before
                    // it stay in itemlist, but adapter.refresh is skipped for that reply.
                    JSONObject ject = (JSONObject) missionlist.get(i);
                    String mission_id = ject.getString("noticeID");
                    String title = ject.getString("title");
                    String time = ject.getString("releasedate");
                    // The server field "new" is stored under the map key "type".
                    String type = ject.getString("new");
                    map.put("mission_id", mission_id);
                    map.put("title", title);
                    map.put("type", type);
                    map.put("time", time);
                    itemlist.add(map);
                }
                adapter.refresh(itemlist);
            } else {
                String msg = object.getString("msg");
                // The server message "数据为空" is suppressed; any other failure message is toasted.
                if (!msg.equals("数据为空")) {
                    showToast(context, msg, Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume discards loaded pages and reloads from page 1.
            itemlist.clear();
            current_page = 1;
            listdata(current_page);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

}
