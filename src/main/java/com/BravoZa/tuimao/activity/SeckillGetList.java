/*
 * Shows the paged list of people who received a seckill payout for one pid, with the page total
 * and the current user's state, and lets the user share an image. onCreate reads pid, isfirst and
 * type from the intent. initView then wires the pull-to-refresh list to itemlist through
 * SeckillAdapter, and getList fetches page 1. Every successful list reply (request code 1113)
 * fires seckillShare, and its reply (1115) fills imageurl, which the share button later hands to
 * ShareUtiles. Pull-down refresh resets current_page and clears itemlist before refetching,
 * scrolling to the bottom requests the next page, and onHttpFinish ends the refresh animation
 * after each request.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.SeckillAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class SeckillGetList extends BaseActivity {
    Context context;
    PullToRefreshListView get_list;
    /**
     * Rows shared with SeckillAdapter; each map holds username, money, headimg and date strings,
     * and each page's rows are appended rather than replacing earlier ones.
     */
    ArrayList<HashMap<String, String>> itemlist;
    /**
     * 1-based page counter: reset to 1 on pull-down refresh and pre-incremented before loading
     * more.
     */
    int current_page = 1;
    String pid;
    SeckillAdapter adapter;
    TextView money;
    ProgressDialog progressDialog;
    int status;
    /**
     * Taken from the intent; when true, the first list reply with userstatus 2 shows mask_layer
     * once and then sets this false.
     */
    boolean isfirst;
    ImageView mask_layer, seckill_info_title_no;
    TextView share;
    RelativeLayout seckill_info_title_yes;
    /**
     * Set only by a share reply with status 1, so it stays null until that reply has arrived.
     */
    String imageurl;
    ShareUtiles shareUtiles;
    ShareEntity shareEntity;
    String title, url;
    String moneys, msg;
    /**
     * Chooses the endpoint in getList: 4 and 9 each have one, and any other value sends no
     * request.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        pid = getIntent().getStringExtra("pid");
        isfirst = getIntent().getBooleanExtra("isfirst", false);
        type = getIntent().getIntExtra("type", 0);
        // This local msg hides the field of the same name; a non-empty value is shown as a toast
        // on entry.
        String msg = getIntent().getStringExtra("msg");
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
        shareUtiles = new ShareUtiles(this, null);

        // initView creates itemlist and adapter, which the list reply writes into, so it runs
        // before the first getList.
        initView();
        getList(current_page);
    }

    @Override
    public void setRootView() {
        // initView and the callbacks use these views without null checks, so they must be bound
        // here before onCreate reaches initView.
        setContentView(R.layout.activity_seckill_get_list);
        seckill_info_title_no = (ImageView) findViewById(R.id.seckill_info_title_no);
        get_list = (PullToRefreshListView) findViewById(R.id.get_list);
        money = (TextView) findViewById(R.id.money);
        seckill_info_title_yes = (RelativeLayout) findViewById(R.id.seckill_info_title_yes);
        share = (TextView) findViewById(R.id.share);
        mask_layer = (ImageView) findViewById(R.id.mask_layer);
    }

    protected void initView() {
        itemlist = new ArrayList<HashMap<String, String>>();
        get_list.setVerticalScrollBarEnabled(false);
        View no_information = LayoutInflater.from(this).inflate(
                R.layout.no_information_layout, null);
        get_list.setEmptyView(no_information);
        adapter = new SeckillAdapter(this, itemlist);
        get_list.setAdapter(adapter);
        get_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The clear is needed because doHttpGetListCallback only appends; without it, page
                // 1 would be added again after the rows already shown.
                current_page = 1;
                itemlist.clear();
                getList(current_page);
            }
        });
        get_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    // More rows are requested only once at least 10 are held, so a first page
                    // shorter than 10 counts as the whole list. Example: with 10 rows,
                    // current_page goes from 1 to 2 and page 2 is requested.
                    if (itemlist.size() >= 10) {
                        getList(++current_page);
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });

    }

    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                if (shareEntity == null) shareEntity = new ShareEntity();

                // imageurl serves as both the image and the link, with a blank title and message.
                shareEntity.imageurl = imageurl;
                shareEntity.title = " ";
                shareEntity.msg = " ";
                shareEntity.url = imageurl;
                shareUtiles.setWXShareType(2);
                shareUtiles.setShareEntity(shareEntity);
                shareUtiles.showShareDialog();
                break;
            case R.id.mask_layer:
                mask_layer.setVisibility(View.GONE);
                break;
        }
    }

	/*
     * 调用网络
	 */

    private void getList(int current_page) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("pid", pid);
            jsonObj.put("page", current_page);
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // The same request code 1113 is used for both endpoints, so onHttpSuccess handles their
        // replies alike.
        if (type == 4) {
            httpPost(jsonObj, "https://api.app.example/ads/SpikeRedPacketsList",
                    1113);
        } else if (type == 9) {
            httpPost(jsonObj, "https://api.app.example/ads/RewardList",
                    1113);
        }
    }

    private void seckillShare() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("adsid", pid);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://api.app.example/ads/seckillShare", 1115);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case 1113:
                // The share request is sent before the rows are parsed, and again on every
                // successful list reply, including refreshes and later pages.
                seckillShare();
                doHttpGetListCallback(response);
                break;
            case 1115:
                doHttpGetShareCallback(response);
                break;
        }
    }

    private void doHttpGetListCallback(JSONObject response) {
        int status = response.optInt("status");
        if (status == 1) {
            JSONArray array = null;
            try {
                // A missing data object makes this chain throw inside the try, leaving array null,
                // which is treated as an empty page.
                array = response.optJSONObject("data").optJSONArray(
                        "spikelist");
            } catch (Exception e) {
                KJLoger.exception(e);
            }
            int length = 0;
            // An empty or missing spikelist shows the no-more-data toast, but the header and
            // pagemoney below are still updated.
            if (array == null || array.length() == 0) {
                showToast("没有更多数据了");
            } else {
                length = array.length();
            }

            JSONObject data = response.optJSONObject("data");
            int userstatus = data.optInt("userstatus");
            // userstatus 1 shows the "no" title and hides share; 2 shows the "yes" title; any
            // other value leaves visibility unchanged.
            if (userstatus == 1) {
                seckill_info_title_yes.setVisibility(View.GONE);
                seckill_info_title_no.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
            } else if (userstatus == 2) {
                if (isfirst == true) {//第一次进入弹出遮罩
                    mask_layer.setVisibility(View.VISIBLE);
                    isfirst = false;
                }
                seckill_info_title_yes.setVisibility(View.VISIBLE);
                seckill_info_title_no.setVisibility(View.GONE);
            }
            String pagemoney = data.optString("pagemoney");
            money.setText(pagemoney);
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject ject = (JSONObject) array.opt(i);
                String username = ject.optString("username");
                String money = ject.optString("money");
                String headimg = ject.optString("headimg");
                String date = ject.optString("date");
                map.put("username", username);
                map.put("money", money);
                map.put("headimg", headimg);
                map.put("date", date);
                itemlist.add(map);
            }
            // The same itemlist instance goes back to the adapter after the rows are appended, so
            // the adapter can redraw.
            if (adapter != null) {
                adapter.setData(itemlist);
            }
        } else {
            String msg = response.optString("msg");
            // The server's empty-data message gets the same toast as an empty page; -3 opens the
            // login dialog, and anything else shows the server's message.
            if (msg.equals("数据为空")) {
                showToast("没有更多数据了");
            } else if (status == -3) {
                showLoginDialog();
            } else {
                showToast(msg);
            }
        }
    }

    private void doHttpGetShareCallback(JSONObject response) {
        int status = response.optInt("status");
        String msg = response.optString("msg");
        switch (status) {
            case 1:
                // Only status 1 replaces imageurl; all other statuses keep the previous value.
                imageurl = response.optJSONObject("data").optString("url");
                break;
            case -2:
                showToast(ctx, msg, Toast.LENGTH_SHORT);
                break;
            case -3:
                showLoginDialog();
                break;
            default:
                showToast(ctx, msg, Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Runs after every request, including the 1115 share request, so a refresh indicator
            // left open by any call is closed.
            get_list.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
}
