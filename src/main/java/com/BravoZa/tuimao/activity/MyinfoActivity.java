/*
 * Shows a task's earnings detail: a header with the task name, unit price, click count and total
 * money, above a pull-to-refresh list of per-click income rows. onCreate reads the task id and
 * ads_type from the intent and requests page 1. Pulling down resets current_page and clears
 * itemlist before refetching, while reaching the last item requests the next page. Every response
 * goes to onHttpSuccess, which rewrites the header and appends rows to the shared itemlist.
 * onHttpFinish always ends the refresh animation.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.MyinfoAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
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

public class MyinfoActivity extends BaseActivity {

    PullToRefreshListView refreshListView;
    LinearLayout header;
    MyinfoAdapter adapter;
    /**
     * Backing rows for the adapter. Each map holds the keys money, time and income_percent, and
     * pages accumulate here until a pull-down clears the list.
     */
    ArrayList<HashMap<String, String>> itemlist;
    String id;
    Dialog progressDialog;
    TextView title, pricem, click, total_money;
    /**
     * Read from the intent; the values 6, 3 and 12 hide the click counter in the header.
     */
    int ads_type;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    String ads_url = "";
    /**
     * The page last requested, starting at 1. Scrolling to the end increments it and pulling down
     * resets it.
     */
    int current_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListView = (PullToRefreshListView) findViewById(R.id.myPulltolist);
        header = (LinearLayout) View.inflate(this, R.layout.my_info_head, null);
        title = (TextView) header.findViewById(R.id.title);
        pricem = (TextView) header.findViewById(R.id.price);
        click = (TextView) header.findViewById(R.id.click);
        total_money = (TextView) header.findViewById(R.id.total_money);
        ListView listView = refreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xaa000000));
        listView.setDividerHeight(1);
        // The header is added before the adapter is set further down, so it sits above the rows
        // and scrolls with them.
        listView.addHeaderView(header);
        itemlist = new ArrayList<>();
        // The adapter is given the same itemlist instance that onHttpSuccess appends to and later
        // passes back through refresh.
        adapter = new MyinfoAdapter(listView, itemlist, R.layout.shouyi_dynamic_item);

        //上拉监听
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    // Paging only starts once at least 10 rows are loaded, so a first page shorter
                    // than that never triggers a second request.
                    if (itemlist.size() >= 10) {
                        current_page++;
                        infodata(current_page);
                        setLastUpdateTime();
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });

        //下拉监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Clearing before the request leaves the list empty until the response
                    // arrives; onHttpSuccess then appends page 1 from scratch.
                    current_page = 1;
                    itemlist.clear();
                    infodata(current_page);
                    setLastUpdateTime();
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });

        refreshListView.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras with touid and ads_type; getInt yields 0 if
        // ads_type is absent.
        id = bundle.getString("touid");
        ads_type = bundle.getInt("ads_type");
        infodata(current_page);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.my_info);
    }

    /**
     * Builds the request from the task id, page, page size and the stored uid and token, then
     * posts it through httpPost; the reply comes back to onHttpSuccess and onHttpFinish. A
     * JSONException is only logged, and the post still goes out with whatever fields were set.
     */
    public void infodata(int current_page) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("task_id", id);
            jsonObj.put("page", current_page);
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());

        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://appapi.sample-service.example/ads/taskinfo");
    }


    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
        super.onHttpSuccess(statusCode, headers, object, httpCode);
        try {
            // Status 1 means success; any other value shows the server's msg as a toast.
            if (object.getInt("status") == 1) {
                String price = object.getJSONObject("data").getString("ads_price");
                String name = object.getJSONObject("data").getString("ads_name");
                String num = object.getJSONObject("data").getString("times");
                // money is read with optString, so a missing field does not abort the header
                // update, unlike the getString fields above.
                String money = object.getJSONObject("data").optString("money");
                title.setText(name);
                if (ads_type != 6 && ads_type != 3 && ads_type != 12) {
                    click.setVisibility(View.VISIBLE);
                    click.setText("点击：" + num + "次");
                } else {
                    click.setVisibility(View.GONE);
                }
                pricem.setText("￥" + price + "/次");
                total_money.setText("￥" + money);
                // Rows are appended, not replaced, so page 2 adds to page 1's rows. If click_info
                // is absent, the loop throws, the catch logs it and the adapter is not refreshed.
                JSONArray exarr = object.optJSONObject("data").optJSONArray("click_info");
                for (int i = 0; i < exarr.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject ject = (JSONObject) exarr.get(i);
                    String money1 = ject.optString("money");
                    String accept_time = ject.optString("click_time");
                    String income_percent = ject.optString("income_percent");
                    map.put("money", money1);
                    map.put("time", accept_time);
                    map.put("income_percent", income_percent);
                    itemlist.add(map);
                }
                adapter.refresh(itemlist);
            } else {
                String msg = object.getString("msg");
                showToast(msg);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Runs after every request, on success or failure, so the pull indicator always stops.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Zero maps to an empty label. Any other time is formatted as month-day hour:minute; for
     * example, 5 March at 14:05 gives 03-05 14:05.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_myinfo:
                finish();
                break;
        }
    }
}
