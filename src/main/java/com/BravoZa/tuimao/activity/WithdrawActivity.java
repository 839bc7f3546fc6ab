/*
 * Shows the user's withdrawable balance, the minimum withdrawal amount and a paged history of
 * withdrawal records in a pull-to-refresh list, with the balance views and withdraw button in the
 * list header. The first page is requested by withdrawdata through the base class's httpPost. Its
 * reply comes back in onHttpSuccess under request code 1113 and is parsed into the shared records
 * list. Later pages are fetched directly with AsyncHttpClient, with the request encrypted and the
 * reply decrypted, and are appended to the same list. Pull-to-refresh and returning from
 * ApplyActivity both clear records and reset current_page to 1. A successful share from a record's
 * share view is reported to the server and marks that view as done.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.WithdrwAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.entity.WithRecord;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 提现记录
 */
public class WithdrawActivity extends BaseActivity {
    TextView money_withdraw;//可提现金额；
    TextView minmoney_text;//最低可提现金额；
    Button btn_withdraw;//提现；
    PullToRefreshListView refreshListView;
    WithdrwAdapter adapter;//适配器；
    /**
     * Shared by the adapter, the first-page callback and the load-more task; both parsing paths
     * only append to it, so it must be cleared before a fresh first-page fetch or page 1 would be
     * duplicated.
     */
    ArrayList<WithRecord>records;//接收实体数据；
    Context context;
    ProgressDialog progressDialog;//加载小圈圈；
    /**
     * Last page requested; load-more increments it before posting and decrements it on network
     * failure, while refresh and a return from ApplyActivity reset it to 1.
     */
    int current_page = 1;//加载第几页；
    /**
     * Both values are filled from the first-page reply and compared there to decide whether the
     * withdraw button is enabled.
     */
    double minmoney = 0;//最低提现金额；
    double money = 0;//可提现金额；
    private LinearLayout header;
    TextView shuoming;//提现说明；
    String strs = "2.汇款时间：周一至周日的提现申请，经审批通过后，将于下周二和周三逐笔汇出。";
    /**
     * Character indices into strs passed to setSpan, which colours the characters from start up to
     * but not including end; editing strs means checking that both still fall inside its length,
     * or setSpan throws.
     */
    int start = 28;//要点亮的起始字符位置；
    int end = 33;//要点亮的结束字符位置；
    /**
     * Holds the decrypted load-more reply and is overwritten on each successful load-more
     * callback.
     */
    JSONObject object;
    private ShareUtiles shareUtiles;

    /**
     * Share view that was tapped last; doHttpShareSuccessCallback restyles whichever view is
     * stored here when the server confirms.
     */
    private TextView textV;//分享
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is inflated without a parent and added to the ListView below, so its child
        // views are looked up on header rather than on the activity.
        header= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.with_header, null);
        context = this;
        refreshListView = (PullToRefreshListView) findViewById(R.id.mfreshListView);
        money_withdraw = (TextView) header.findViewById(R.id.money_withdraw);
        minmoney_text = (TextView) header.findViewById(R.id.minmoney);
        btn_withdraw = (Button) header.findViewById(R.id.btn_withdraw);
        shuoming = (TextView) header.findViewById(R.id.shuoming);
        SpannableStringBuilder style=new SpannableStringBuilder(strs);
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        shuoming.setText(style);
        records = new ArrayList<WithRecord>();
        View no_information = LayoutInflater.from(this).inflate(R.layout.no_information_layout, null);
        refreshListView.setEmptyView(no_information);
        ListView listView = refreshListView.getRefreshableView();
        // The header is added before setAdapter is called further down, which ListView requires
        // for header views on older Android versions.
        listView.addHeaderView(header);
        //滑到底部加载更多；
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    // Load-more starts only once at least 10 records are loaded. Example: if the
                    // first page returns 7 records, scrolling to the end posts nothing.
                    if(records.size()>=10){
                        new loadMoreListView().execute();
                        setLastUpdateTime();
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }

            }
        });
        //下拉刷新；
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // The list is emptied before the request, and the callback later appends page
                    // 1 to the empty list; the reset of current_page runs right away, before that
                    // reply arrives.
                    records.clear();
                    withdrawdata();
                    current_page = 1;
                    setLastUpdateTime();
                } catch (Exception e) {
                    KJLoger.exception(e);
                }

            }
        });
        adapter = new WithdrwAdapter(this, records);
        refreshListView.setAdapter(adapter);
        // A stored token longer than 5 characters is the logged-in check used throughout; without
        // one, no history is requested and the empty view stays.
        if (readToken().length() > 5) {
            withdrawdata();//提现历史记录；
        }

    }
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_withdraw);
    }
    //提现记录数据；
    private void withdrawdata() {
        // Always asks for page 1 with Constans.PAGE_SIZE rows; the reply is routed back by request
        // code 1113 to doHttpWithdrawDataCallBack.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("page", 1);
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, "https://api.sample-app.example/funds", 1113);
    }

    //更新刷新时间
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }
    private String formatDateTime(long time) {
        // A time of 0 gives an empty label; any other value is formatted in the default time zone
        // as month-day hour:minute, for example 03-15 14:07.
        if (0 == time) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the share view's id is handled here; other ids go no further than the base class.
        switch (v.getId()) {
            case R.id.show_off:
                showOff(v);
                break;
        }
    }
    //分享；
    private void showOff(View v) {
        try {
            // The tapped view is kept so the share-success reply can restyle it later.
            textV= (TextView) v;

            // The callback runs after a share completes and posts the ad id, share type, channel,
            // user credentials and app version; the reply arrives in onHttpSuccess under
            // Constans.SHARE_SUCCESS.
            shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {
                @Override
                public void shareSuccess(ShareEntity shareEntity, int channel) {
                    // 分享成功的回调
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("ads_id", shareEntity.adsId);
                        jsonObj.put("uid", readUID());
                        jsonObj.put("token", readToken());
                        jsonObj.put("channel",channel);
                        jsonObj.put("type",shareEntity.type);
                        jsonObj.put("phone_type", "android");
                        jsonObj.put("version", SystemTool.getAppVersionName(context));
                    } catch (JSONException e) {
                        KJLoger.exception(e);
                    }
                    httpPost(jsonObj, "https://api.sample-app.example/ads/sharesuccess", Constans.SHARE_SUCCESS);//分享成功的路由
                }
            });

            // The share content is read from the view's tag, which must be a ShareEntity; any
            // other tag throws ClassCastException, which is caught and logged below, so no dialog
            // is shown.
            shareUtiles.setShareEntity((ShareEntity) v.getTag());
            shareUtiles.showShareDialog();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        // Base-class replies are told apart by the request code passed to httpPost.
        switch (httpCode) {
            case 1113://历史数据；
                doHttpWithdrawDataCallBack(response);
                break;
            case Constans.SHARE_SUCCESS://分享成功；
                doHttpShareSuccessCallback(response);
                break;


        }

    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Stops the pull-to-refresh indicator once any base-class request finishes, whether it
            // succeeded or failed.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
    //历史数据回调；
    private void doHttpWithdrawDataCallBack(JSONObject object) {
        try {
            // Status 1 means success; for any other status the server's msg is shown, unless it is
            // the empty-data message, which is dropped silently.
            final int status = object.getInt("status");
            if (status == 1) {
                JSONArray missionlist = object.getJSONObject("data").getJSONArray("list");
                money_withdraw.setText("￥" + object.getJSONObject("data").getString("money"));
                minmoney_text.setText("￥" + object.getJSONObject("data").getString("lowest"));
                // The labels show the raw strings, but the comparison uses getInt, which parses a
                // numeric string and truncates it. Example: a lowest of "12.5" shows as ￥12.5 but
                // compares as 12.
                minmoney = object.getJSONObject("data").getInt("lowest");
                money = object.getJSONObject("data").getInt("money");
                // Equality counts as enough. Example: money 100 with lowest 100 enables the
                // button, while money 50 with lowest 100 greys it out and makes it unclickable.
                if (money >= minmoney) {
                    btn_withdraw.setBackgroundResource(R.drawable.button_onclick);
                    btn_withdraw.setClickable(true);
                    btn_withdraw.setWidth(35);
                } else {
                    btn_withdraw.setBackgroundResource(R.drawable.gray_bg_shape);
                    btn_withdraw.setClickable(false);
                    btn_withdraw.setWidth(35);
                }
                int count = missionlist.length();
                //把汇款历史数据添加进list；
                for (int i = 0; i < count; i++) {
                    WithRecord record = new WithRecord();
                    JSONObject item = (JSONObject) missionlist.get(i);
                    record.recordId = item.optString("id", "0");
                    record.money = item.optString("money", "0");
                    record.status = item.optString("status", "未通过");
                    record.applyDate = item.optString("apply_date", "1900-01-01");
                    record.isShare=item.optString("is_share","0");//分享
                    record.sharetitle=item.optString("sharetitle","提现分享");
                    record.shareurl=item.optString("shareurl","http://www.sample-app.example/");
                    record.shareimg=item.optString("shareimg","http://wap.sample-app.example/assets/images/logoss.png");
                    record.sharemsg=item.optString("sharemsg","提现记录...");
                    records.add(record);
                }
                //adapter用来更改和显示数据；
                adapter.refresh(records);
            }else{
                String msg = object.getString("msg");
                if (!msg.equals("数据为空")) {
                    showToast(this,msg,Toast.LENGTH_LONG);
                }
            }

        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 分享成功回调
     * @param response
     */
    private void doHttpShareSuccessCallback(JSONObject response)
    {
        try
        {
            // optInt with default 0 treats a missing status as failure, so the tapped view is left
            // unchanged.
            if (response.optInt( "status", 0) == 1)
            {
                // The confirmed share view is made unclickable and restyled, so the same record
                // cannot be shared again from this screen.
                textV.setClickable(false);
                textV.setTextColor(Color.WHITE);
                textV.setBackgroundResource(R.drawable.show_bg_n);

                showToast("分享成功！" );
            }
            else
            {
                String msg = response.optString( "msg", "");
                showToast(msg);
            }
        }
        catch (Exception e)
        {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shareUtiles stays null until the first share tap, hence the check.
        if(shareUtiles!=null){
            shareUtiles.closeDialog();
        }

    }
    //加载更多数据；
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Incremented before the request, and onFailure undoes it. Example: with page
                    // 1 loaded, the first scroll asks for page 2; if that fails, current_page
                    // drops back to 1 and the next scroll asks for page 2 again.
                    current_page++;
                    String URL = "https://api.sample-app.example/funds/list";
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", readUID());
                        jsonObj.put("token", readToken());
                        jsonObj.put("page", current_page);
                        jsonObj.put("pagesize", Constans.PAGE_SIZE);
                    } catch (JSONException e) {
                        KJLoger.exception(e);
                    }
                    RequestParams params = new RequestParams();
                    KJLoger.debug("post:page=" + current_page);
                    // The JSON body is encrypted with TMStringUtils.DES and Base64-encoded into
                    // the single alldata form field; the reply is unwrapped the same way in
                    // reverse below.
                    params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(URL, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                            super.onSuccess(statusCode, headers, datas);
                            try {
                                KJLoger.debug("datas" + datas);
                                // A reply without an alldata field is ignored without any message.
                                if (datas.has("alldata")) {
                                    String realContent = datas.getString("alldata");
                                    byte[] bytes = Base64.decode(realContent);
                                    realContent = TMStringUtils.DES.decrypt(bytes);
                                    object = new JSONObject(realContent);
                                    KJLoger.debug("结果：" + realContent);
                                    int status = object.getInt("status");
                                    if (status == 1) {
                                        JSONObject data = object.optJSONObject("data");
                                        if (data != null) {
                                            JSONArray missionlist = data.optJSONArray("list");
                                            // An empty page shows the no-more toast; otherwise its
                                            // rows are appended after the records already loaded,
                                            // and the adapter is refreshed.
                                            int count = missionlist.length();
                                            if (count<1){
                                                showToast(context,"没有更多数据了",Toast.LENGTH_LONG);
                                            }
                                            for (int i = 0; i < count; i++) {
                                                JSONObject item = (JSONObject) missionlist.get(i);
                                                WithRecord record = new WithRecord();
                                                record.recordId = item.optString("id", "0");
                                                record.money = item.optString("money", "0");
                                                record.status = item.optString("status", "未通过");
                                                record.applyDate = item.optString("apply_date", "1900-01-01");
                                                record.isShare=item.optString("is_share","0");//分享
                                                record.sharetitle=item.optString("sharetitle","提现分享");
                                                record.shareurl=item.optString("shareurl","http://www.sample-app.example/");
                                                record.shareimg=item.optString("shareimg","http://wap.sample-app.example/assets/images/logoss.png");
                                                record.sharemsg=item.optString("sharemsg","提现记录...");
                                                records.add(record);
                                            }
                                            adapter.refresh(records);
                                        } else {
                                            showToast(ctx, "没有更多数据了", Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        String msg = object.getString("msg");
                                        // The server's empty-data message is turned into the
                                        // no-more text; any other message is shown as it stands.
                                        if (msg.equals("数据为空")) {
                                            showToast(WithdrawActivity.this, "没有更多数据了", Toast.LENGTH_LONG);
                                        } else {
                                            showToast(WithdrawActivity.this, msg, Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                KJLoger.exception(e);
                            } catch (IOException e) {
                                KJLoger.exception(e);
                            }catch (Exception e) {
                                KJLoger.exception(e);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Rolls the counter back so the failed page is requested again on the
                            // next scroll to the end.
                            current_page--;
                            showToast(WithdrawActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                            KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
                        }
                        @Override
                        public void onFinish() {//无论成功或失败都会执行这个方法
                            //隐藏加载动画
                            refreshListView.onRefreshComplete();
                        }

                    });
                }
            });
            return null;
        }
    }

    public void myclick(View v) {
        // Back finishes the screen; withdraw opens ApplyActivity for a result with request code
        // 11, but only when the token check shows the user is logged in.
        switch (v.getId()) {
            case R.id.back_withdraw:
                finish();
                break;
            case R.id.btn_withdraw://提现按钮；
                if (readToken().length() > 5) {
                    Intent intent = new Intent(this, ApplyActivity.class);//提现申请页面；
                    startActivityForResult(intent, 11);//有请求应答；

                } else {
                    showToast(this, "请先登录后申请提现！", Toast.LENGTH_LONG);
                }
                break;
        }
    }
    //返回应答；
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from ApplyActivity with request code 11, whatever the result code, clears the
        // list and reloads page 1, so the balance and history are fetched again.
        if(requestCode==11){
            try {
                records.clear();
            } catch (Exception e) {
                KJLoger.exception(e);
            }
            withdrawdata();//更新数据；
            current_page = 1;

        }
    }
}
