/*
 * Shows a ranking screen. On creation, and each time the radio group selection changes, infodata
 * posts an encrypted first-page request. The asynchronous handler decrypts the reply, fills three
 * title/value summary pairs and rebuilds the list. It takes the list from either the daily or the
 * total array, depending on which radio button is checked when the reply arrives. Row data lives
 * in itemlist, which the handler shares with the RankingAdapter, and a single static Toast is
 * reused for every message.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.RankingAdapter;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity {
    ListView ranking_list;
    String kApiURL = "https://appapi.example/";
    RankingAdapter adapter;
    /**
     * Holds the most recent decrypted reply; it is overwritten on every successful response.
     */
    JSONObject object;
    JSONArray exarr;
    TextView content3, content2, content1, title3, title2, title1;
    RadioGroup rgroup;
    RadioButton today_ranking, mouth_ranking;
    /**
     * Each row map uses the keys name, time and picurl, filled in onSuccess and read by the
     * adapter.
     */
    ArrayList<HashMap<String, String>> itemlist;
    LinearLayout layout;
    Dialog progressDialog;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Shared across all instances so that a new message replaces the visible toast instead of
     * queuing behind it.
     */
    private static Toast mToast = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        ranking_list = (ListView) findViewById(R.id.ranking_list);
        content3 = (TextView) findViewById(R.id.content3);
        content2 = (TextView) findViewById(R.id.content2);
        content1 = (TextView) findViewById(R.id.content1);
        title3 = (TextView) findViewById(R.id.title3);
        title2 = (TextView) findViewById(R.id.title2);
        title1= (TextView) findViewById(R.id.title1);
        rgroup = (RadioGroup) findViewById(R.id.rgroup);
        today_ranking = (RadioButton) findViewById(R.id.today_ranking);
        mouth_ranking = (RadioButton) findViewById(R.id.mouth_ranking);
        itemlist = new ArrayList<HashMap<String, String>>();
        // This is called before the listener is registered, so the initial check does not fire
        // onCheckedChanged and the only startup request is the infodata call below.
        today_ranking.setChecked(true);
        rgroup.setOnCheckedChangeListener(listener);
        infodata();
    }
    /**
     * Both cases send the identical request; the selection matters only later, when onSuccess
     * checks which button is checked to pick the array.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.today_ranking:
                    infodata();
                    break;
                case R.id.mouth_ranking:
                    infodata();
                    break;
            }
        }
    };

    public void infodata() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The body always asks for page 1, so the list shows only the first page the server
            // returns.
            jsonObj.put("page",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        Log.i("++++++++++", "" + jsonObj);
        // The request body is DES-encrypted and Base64-encoded
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        // The post returns at once; all screen updates happen later in the handler callbacks
        // below.
        client.post(kApiURL + "main/earday", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // A new dialog is built for each request and kept in the field so that onFinish
                // can dismiss this same instance.
                progressDialog = new Dialog(RankingActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("努力加载中...");
                progressDialog.show();
            }
            @Override
            public void onFinish() {
                // The library calls onFinish after either a success or a failure callback, so the
                // dialog closes in both cases.
                progressDialog.dismiss();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode , headers , datas);
                try {
                    Log.i("5555555555555","datas"+datas);
                    // If the reply has no alldata key, nothing on screen changes and the old list
                    // stays.
                    if (datas.has("alldata")){
                        String realContent = datas.getString("alldata");
                        Log.i("ysnaho11",""+realContent);
                        byte[] encrypted = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(encrypted);
                        object = new JSONObject(realContent);
                        if (object.getInt("status")==1) {
                            // The adapter exists whenever itemlist is non-empty, because rows are
                            // only added right before an adapter is created, so
                            // notifyDataSetChanged here has a target.
                            if (itemlist.size() > 0) {
                                itemlist.clear();
                                adapter.notifyDataSetChanged();
                            }
                            title1.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("title1"));
                            title2.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("title2"));
                            title3.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("title3"));
                            content1.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("value1"));
                            content2.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("value2"));
                            content3.setText(object.getJSONObject("data").getJSONObject("totalArray").getString("value3"));
                            // For example, if the decrypted data holds eardayList
                            // [{"username":"a","money":"5","headimg":"u"}] and today_ranking is
                            // checked, the loop adds one map {name=a, time=5, picurl=u}. If
                            // mouth_ranking is checked, totalList is read instead.
                            if (today_ranking.isChecked()){
                            exarr = object.getJSONObject("data").getJSONArray("eardayList");}else
                            if (mouth_ranking.isChecked()){
                            exarr = object.getJSONObject("data").getJSONArray("totalList");}
                            for (int i = 0; i < exarr.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject item = (JSONObject) exarr.get(i);
                                String user_name = item.getString("username");
                                // The money value is stored under the key time, which is the key
                                // the adapter reads for this column.
                                String time = item.getString("money");
                                String picurl = item.getString("headimg");
                                map.put("name", user_name);
                                map.put("time", time);
                                map.put("picurl", picurl);
                                itemlist.add(map);
                                }
                            // A fresh adapter is attached on every successful load rather than
                            // reusing the previous one.
                            adapter = new RankingAdapter(RankingActivity.this, itemlist);
                            ranking_list.setAdapter(adapter);
                        } else {
                            // Any status other than 1 leaves the list and summary untouched and
                            // shows the server's msg text instead.
                            String msg = object.getString("msg");
                            showToast(RankingActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode , headers , response);
                Log.i("JSONArray response","response="+response+",statusCode="+statusCode);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("String responseString","responseString="+responseString+",statusCode="+statusCode);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("JSONArray errorResponse" ,"errorResponse="+errorResponse+",statusCode="+statusCode);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The user sees a fixed network-failure message, while the status code and body go
                // only to the log.
                showToast(RankingActivity.this, "连接失败，请检查网络或重试!",Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse","errorResponse="+errorResponse+",statusCode="+statusCode);
            }
        });
    }
    /**
     * If no toast exists yet, one is created from the given context; later calls reuse it and
     * change only its text and duration before showing it again.
     */
    public static void showToast(Context context,String text, int duration)
    {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
    /**
     * Handles view clicks by id: only back_ranking acts, finishing the activity, and any other id
     * is ignored.
     */
    public void myclick(View v){
        switch (v.getId()){
            case R.id.back_ranking:
                finish();
                break;
        }
    }
}
