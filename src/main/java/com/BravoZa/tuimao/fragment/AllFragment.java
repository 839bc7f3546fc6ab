/*
 * Shows a pull-to-refresh list of missions fetched from the ads/list endpoint, ordered by
 * whichever radio button is checked. listdata fetches page 1 and replaces the rows, while
 * loadMoreListView appends the next page each time the last row becomes visible. Both paths put
 * uid, token, page and order into a JSON body, DES-encrypt it with TMStringUtils and send it
 * Base64-encoded in an alldata form field, then decode replies in the reverse order. Rows live in
 * itemlist, which the adapter reads directly, so each change is followed by notifyDataSetChanged
 * or a fresh adapter over the same list. current_page is the state shared between the two paths,
 * and uid and token must be loaded before the first request goes out.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.AllmissionAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.R;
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

public class AllFragment extends Fragment {
    /**
     * Holds the same value as Context.MODE_PRIVATE; the preferences call below names the Context
     * constant rather than this field.
     */
    public static final int MODE_PRIVATE = 0x0000;
    RadioGroup select_group;
    RadioButton all_time, all_num, all_scale;
    /**
     * One HashMap per row, keyed mission_id, title, type, picurl, money, stutas, ison, time and
     * num; the adapter is built over this same list, so rows are cleared and added in place and
     * then announced to the adapter.
     */
    ArrayList<HashMap<String, String>> itemlist;
    Dialog progressDialog;
    ListView all_listveiw;
    View view;
    public SharedPreferences ud;
    PullToRefreshListView all_pulltorefresh;
    AllmissionAdapter missionAdapter;
    TextView zanwu_mission;
    /**
     * Read once in onCreateView from the tuimao preferences, defaulting to empty strings when
     * nothing is stored, and sent in every request body.
     */
    String token, uid;
    String kApiURL = "https://api.service.example/";
    /**
     * Sent as the order value; the radio listener sets it to time, persons or percent just before
     * reloading.
     */
    String type = "time";
    /**
     * Set to 1 only when a first-page load fails and leaves the list empty, which turns the
     * empty-state text into a retry button; every successful or empty reply resets it to 0.
     */
    int isclick = 0;
    /**
     * Page of the latest request: listdata resets it to 1, a load-more raises it before sending
     * and lowers it again when that request fails or its reply cannot be parsed, so with page 1
     * shown a failed load-more of page 2 leaves it at 1 and the next scroll asks for page 2 again.
     */
    int current_page = 1;
    /**
     * Holds the last decoded reply from whichever request path finished most recently.
     */
    JSONObject object;
    private static Toast mToast = null;

    /**
     * Wires the views and the two pull-to-refresh listeners, reads uid and token, and checks
     * all_time last, so the listener's first listdata call already carries the stored credentials.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_all_fragment, container, false);
        select_group = (RadioGroup) view.findViewById(R.id.select_group);
        select_group.setOnCheckedChangeListener(listener);
        all_listveiw = (ListView) view.findViewById(R.id.all_listveiw);
        all_listveiw.setVerticalScrollBarEnabled(false);
        all_time = (RadioButton) view.findViewById(R.id.all_time);
        zanwu_mission = (TextView) view.findViewById(R.id.zanwu_mission);
        itemlist = new ArrayList<HashMap<String, String>>();
        zanwu_mission.setOnClickListener(click);
        all_pulltorefresh = (PullToRefreshListView) view.findViewById(R.id.all_pulltorefresh);
        all_pulltorefresh.setVerticalScrollBarEnabled(false);
        // The adapter shares itemlist, so later clear and add calls reach the screen once
        // notifyDataSetChanged is called.
        missionAdapter = new AllmissionAdapter(getActivity(), itemlist);
        all_pulltorefresh.setAdapter(missionAdapter);
        all_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                current_page = 1;
                listdata();
                setLastUpdateTime();

            }

        });
        all_pulltorefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                System.out.println("............");
                // Every time the last row becomes visible a new task starts, and each task
                // advances current_page by one.
                new loadMoreListView().execute();
                setLastUpdateTime();
            }
        });
        ud = getActivity().getSharedPreferences("tuimao", Context.MODE_PRIVATE);
        token = ud.getString("kUTOKEN_KEY", "");
        uid = ud.getString("kUID_KEY", "");
        // Checking all_time fires listener with type time, which performs the initial load; this
        // must stay after the token and uid reads or the first request is sent without them.
        all_time.setChecked(true);
        return view;
    }

    /**
     * Each sort choice sets the order and reloads from page 1 through listdata, which replaces the
     * rows instead of appending them.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.all_time:
                    type = "time";
                    listdata();
                    break;
                case R.id.all_num:
                    type = "persons";
                    listdata();
                    break;
                case R.id.all_scale:
                    type = "percent";
                    listdata();
                    break;
            }
        }
    };
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zanwu_mission:
                    // Acts as a retry only after a failed first load set isclick; while the text
                    // shows the empty-data message, tapping it does nothing.
                    if (isclick == 1) {
                        listdata();
                    }
                    break;
            }
        }
    };

    //下面是请求网络加载列表
    public void listdata() {
        // Resetting here lets pull-to-refresh, sort changes and retries all restart paging, so the
        // next load-more asks for page 2.
        current_page = 1;
        //得到提交参数
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("page", 1);
            jsonObj.put("order", type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        Log.i("++++++++++", "order=" + type + ",page=1");
        // The body travels as a single form field: the JSON text's bytes are encrypted with
        // TMStringUtils.DES and then Base64-encoded; onSuccess undoes this in reverse, Base64
        // first and DES second.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(kApiURL + "ads/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // When the fragment is detached no dialog is created; onFinish makes the same
                // check before dismissing.
                if (getActivity() == null) {
                    return;
                }
                //使用一个透明的dialog 在加载中展示一个
                progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("拼命加载中...");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                if (getActivity() == null) {
                    return;
                }
                try {
                    Log.i("5555555555555", "datas" + datas);
                    // A reply without alldata is ignored, so rows, the empty-state text and
                    // isclick all keep their previous state.
                    if (datas.has("alldata")) {
                        //获得数据一次解码做取出需要的数据
                        String realContent = datas.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        object = new JSONObject(realContent);
                        //显示返回数据
                        Log.i("ysnaho11", "object=" + object);
                        // Status 1 carries a data array of rows; any other status carries a msg
                        // string instead.
                        int status = object.getInt("status");
                        if (status == 1) {
                            System.out.println("itemlist.size()=" + itemlist.size());
                            // Old rows are dropped before the new page is parsed, so page 1 always
                            // replaces what the list showed.
                            if (itemlist.size() > 0) {
                                itemlist.clear();
                                missionAdapter.notifyDataSetChanged();
                            }
                            zanwu_mission.setVisibility(View.GONE);
                            isclick = 0;
                            JSONArray missionlist = object.getJSONArray("data");
                            // Each field is read with getString, so a missing key throws
                            // JSONException after earlier rows were already added, and the adapter
                            // swap below is skipped; the local type here is the row's ads_type and
                            // shadows the order field only inside this loop.
                            for (int i = 0; i < missionlist.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject ject = (JSONObject) missionlist.get(i);
                                String mission_id = ject.getString("ads_id");
                                String type = ject.getString("ads_type");
                                String title = ject.getString("ads_name");
                                String picurl = ject.getString("ads_pic");
                                String money = ject.getString("ads_price");
                                String stutas = ject.getString("get");
                                String ison = ject.getString("is_on");
                                String time = ject.getString("start_time_ymd");
                                String num = ject.getString("free_times");

                                map.put("mission_id", mission_id);
                                map.put("title", title);
                                map.put("type", type);
                                map.put("picurl", picurl);
                                map.put("money", money);
                                map.put("stutas", stutas);
                                map.put("ison", ison);
                                map.put("time", time);
                                map.put("num", num);
                                itemlist.add(map);
                            }

                            // A new adapter over the same itemlist is attached to the inner
                            // ListView, and missionAdapter is reassigned so that later load-more
                            // calls notify the adapter that is actually on screen.
                            missionAdapter = new AllmissionAdapter(getActivity(), itemlist);
                            all_listveiw = all_pulltorefresh.getRefreshableView();
                            all_listveiw.setAdapter(missionAdapter);
                            // Records how many rows the first page produced.
                            currentPosition = itemlist.size();

                        } else {
                            String msg = object.getString("msg");
                            // Only this exact msg text counts as an empty result, which clears the
                            // rows and shows the empty-state text; any other msg is only toasted
                            // and the rows stay.
                            if (msg.equals("数据为空")) {
                                zanwu_mission.setVisibility(View.VISIBLE);
                                zanwu_mission.setText("暂无数据");
                                isclick = 0;
                                itemlist.clear();
                                missionAdapter.notifyDataSetChanged();
                            } else {
                                showToast(getActivity(), msg, Toast.LENGTH_LONG);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            // Array and plain-string replies are only logged; the list and the dialog state are
            // left to onFinish.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }

            // Only this JSON-object failure toasts and, when no rows are shown, turns the
            // empty-state text into a tap-to-retry prompt by setting isclick; the other failure
            // overloads only log.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (getActivity() == null) {
                    return;
                }
                showToast(getActivity(), "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                if (itemlist.size() < 1) {
                    zanwu_mission.setVisibility(View.VISIBLE);
                    zanwu_mission.setText("网络异常，请点击此处刷新！");
                    isclick = 1;
                }
                Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
            }

            // Runs after either success or failure, closing the dialog opened in onStart and
            // ending the pull-to-refresh spinner.
            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                all_pulltorefresh.onRefreshComplete();
            }
        });
    }

    /**
     * Stamps the pull-to-refresh header with the current time as formatted by formatDateTime.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        all_pulltorefresh.setLastUpdatedLabel(text);
    }

    /**
     * Zero yields an empty label; any other value becomes month-day plus 24-hour hour:minute in
     * the default locale and time zone.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    //弹出Toast，复用同一个实例
    public static void showToast(Context context, String text, int duration) {

        // One static Toast is made on first use and then reused with new text and duration, so a
        // new message replaces the one on screen instead of queueing behind it.
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();

    }

    /*
     * 下面是上拉加载更多
     * */
    private Handler mHandler = new Handler();
    private boolean mIsStart = true;
    /**
     * Set to the row count after each first-page load.
     */
    int currentPosition = 0;

    //在主线程中加载
    public final void runOnUiThread(Runnable action) {
        // A worker thread is never the thread stored in mUiThread, so calls from loadMoreListView
        // are posted to mHandler, which is bound to the thread that created this fragment; the
        // request setup and every field update therefore run there and not on the worker.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    private Thread mUiThread;

    /**
     * doInBackground does no network work itself: it hands the whole request to runOnUiThread and
     * returns at once, so onPostExecute can run before the reply arrives and the results are
     * handled only in the response callbacks.
     */
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raised before the body is built so it asks for the next page; the exception
                    // and failure paths below take it back down by one.
                    current_page++;
                    String URL = kApiURL + "ads/list";
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", uid);
                        jsonObj.put("token", token);
                        jsonObj.put("page", current_page);
                        jsonObj.put("order", type);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    RequestParams params = new RequestParams();
                    Log.i("++++++++++", "order=" + type + ",page=" + current_page);
                    params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                    Log.i("********", "" + params);
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.post(URL, params, new JsonHttpResponseHandler() {
                        // No loading dialog is shown for appended pages, so the list stays usable
                        // while the request runs.
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                            super.onSuccess(statusCode, headers, datas);
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                Log.i("5555555555555", "datas" + datas);
                                if (datas.has("alldata")) {
                                    //获得数据一次解码做取出需要的数据
                                    String realContent = datas.getString("alldata");
                                    Log.i("ysnaho11", realContent + "");
                                    byte[] de = Base64.decode(realContent);
                                    realContent = TMStringUtils.DES.decrypt(de);
                                    Log.i("ysnaho22", realContent + "");
                                    object = new JSONObject(realContent);
                                    //显示返回数据
                                    Log.i("ysnaho", object + "");
                                    int status = object.getInt("status");
                                    // Rows are appended instead of replaced, and the adapter
                                    // notified here is the one listdata last installed over
                                    // itemlist.
                                    if (status == 1) {
                                        System.out.println("itemlist.size()=" + itemlist.size());
                                        zanwu_mission.setVisibility(View.GONE);
                                        isclick = 0;
                                        JSONArray missionlist = object.getJSONArray("data");
                                        System.out.println("missionlist=" + missionlist.length());
                                        for (int i = 0; i < missionlist.length(); i++) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            JSONObject ject = (JSONObject) missionlist.get(i);
                                            String mission_id = ject.getString("ads_id");
                                            String type = ject.getString("ads_type");
                                            String title = ject.getString("ads_name");
                                            String picurl = ject.getString("ads_pic");
                                            String money = ject.getString("ads_price");
                                            String stutas = ject.getString("get");
                                            String ison = ject.getString("is_on");
                                            String time = ject.getString("start_time_ymd");
                                            String num = ject.getString("free_times");
                                            map.put("mission_id", mission_id);
                                            map.put("title", title);
                                            map.put("type", type);
                                            map.put("picurl", picurl);
                                            map.put("money", money);
                                            map.put("stutas", stutas);
                                            map.put("ison", ison);
                                            map.put("time", time);
                                            map.put("num", num);
                                            itemlist.add(map);
                                        }
                                        all_listveiw = all_pulltorefresh.getRefreshableView();
                                        missionAdapter.notifyDataSetChanged();
                                    } else {
                                        String msg = object.getString("msg");
                                        // Here the empty-data msg means every page is already
                                        // shown, so only a toast appears and the existing rows
                                        // stay.
                                        if (msg.equals("数据为空")) {
                                            showToast(getActivity(), "没有更多数据了", Toast.LENGTH_LONG);
                                        } else {
                                            showToast(getActivity(), msg, Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Undoes the pre-increment so the same page is requested again on
                                // the next scroll.
                                current_page--;
                                e.printStackTrace();
                            } catch (IOException e) {
                                current_page--;
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Every failure overload lowers current_page again, so a failed page
                            // is retried on the next scroll instead of being skipped.
                            current_page--;
                            Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // The page is restored before the detached check, so paging stays
                            // consistent even when no toast can be shown.
                            current_page--;
                            if (getActivity() == null) {
                                return;
                            }
                            showToast(getActivity(), "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                            Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            current_page--;
                            Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
                        }

                        @Override
                        public void onFinish() {
                            // Only the refresh spinner needs ending, since no dialog was opened
                            // for load-more.
                            all_pulltorefresh.onRefreshComplete();
                        }
                    });

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

}
