/*
 * Shows the industry options as a single-choice grid and starts PerfectIncomeActivity with the
 * chosen id. Unlike its sibling screens, it does not use BaseActivity's httpPost. getInfo posts
 * with AsyncHttpClient, expects the reply wrapped in an "alldata" field, decodes and decrypts it,
 * then parses the inner JSON into itemlist and the grid. Sex, province, city and birthday come in
 * through the intent and are passed along unchanged.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.PerfectAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.MyGridview;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 完善资料
 */
public class PerfectIndustryActivity extends BaseActivity implements View.OnClickListener{

    private Button next;
    private MyGridview gridview;
    private TextView title;
    private Button back_titile;
    private Button back;
    ArrayList<HashMap<String, String>> itemlist;
    private int sex;
    /**
     * Starts as an empty string, so the length check in onClick blocks "next" until an item is
     * tapped.
     */
    private String industryID = "";//行业
    String province;
    String city;
    String birthday;
    @Override
    public void setRootView() {
        setContentView(R.layout.perfect_data_select);
        gridview = (MyGridview) findViewById(R.id.gridview);
        back_titile = (Button) findViewById(R.id.back_titile);
        back = (Button) findViewById(R.id.back);
        next = (Button) findViewById(R.id.next);
        title = (TextView) findViewById(R.id.title);
        title.setText("您的行业是");

    }

    @Override
    public void initData() {
        super.initData();
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        back_titile.setOnClickListener(this);
        
        sex = getIntent().getIntExtra("sex", 0);
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        birthday = getIntent().getStringExtra("birthday");
        // The request starts only after the listeners are set; until its reply arrives the grid is
        // empty, and "next" only shows a toast.
        getInfo();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.back_titile:
                finish();
                break;
            case R.id.next:
                if(industryID != null  && industryID.length() != 0){
                    Intent  intent =new Intent(ctx, PerfectIncomeActivity.class);
                    intent.putExtra("industryID", industryID);
                    intent.putExtra("sex", sex);
                    intent.putExtra("birthday", birthday);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }else{
                    showToast("必须选择一项才可点击下一步");
                }
                break;
        }
    
    }

    private void getInfo() {
        // Empty parameters: the request carries no fields.
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app.example/comm/enumlist", params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // The dialog opened here is closed in onFinish, which runs after both success and
                // failure.
                showProgressDialog("努力加载中...");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {  
                super.onSuccess(statusCode, headers, datas);
                try {
                    KJLoger.debug("datas"+datas);
                    // A reply without "alldata" is dropped silently: no grid is built and no
                    // message is shown.
                    if (datas.has("alldata")) {
                        //返回内容经Base64编码并DES加密，先解码再解密
                        String realContent = datas.getString("alldata");
                        byte[] decode64 = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(decode64);
                        // The decrypted text must itself be JSON. A missing "status" makes getInt
                        // throw, and that lands in the JSONException handler below.
                        JSONObject object = new JSONObject(realContent);
                        KJLoger.debug("结果:" + realContent);
                        int status = object.getInt("status");
                        if(status ==1){
                            itemlist = new ArrayList<HashMap<String, String>>();
                            //解析返回的数据，并添加到数据源列表集合当中
                            JSONObject data = object.getJSONObject("data");
                            JSONArray industry = data.getJSONArray("industry");
                            // get, unlike opt, throws JSONException on a bad index or a missing
                            // array, so a malformed list ends the parse in the catch below.
                            for(int i = 0; i<industry.length() ;i++){
                                HashMap<String, String > map = new HashMap<String, String>();
                                JSONObject ject = (JSONObject) industry.get(i);
                                String id = ject.optString("id");
                                String name = ject.optString("name");
                                map.put("id", id);
                                map.put("name", name);
                                itemlist.add(map);
                            }
                            PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_industry_item);
                            gridview.setAdapter(adapter);
                            //gridview的点击事件
                             gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                                 @Override
                                 public void onItemClick(AdapterView<?> parent, View view,
                                         int position, long id) {
                                     // All children are greyed before the tapped one is
                                     // highlighted, so only one industry is ever marked, matching
                                     // the single value kept in industryID.
                                     int size = itemlist.size();
                                     for(int i=0;i<size;i++){
                                         LinearLayout layout1 = 
                                                 (LinearLayout) gridview.getChildAt(i).findViewById(R.id.layout);
                                         layout1.setBackgroundResource(R.drawable.draw_bead_gray);
                                     }
                                     //ViewHolder--获取实例
                                    PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder)view.getTag();
                                    holder.layout.setBackgroundResource(R.drawable.industry_corner);
                                    // A later tap replaces this id; only the last choice is passed
                                    // to the income screen.
                                    industryID = itemlist.get(position).get("id");

                                     
                                 }
                             });
                        }else{
                            
                            // getString throws when "msg" is absent, so in that case no toast
                            // appears and the exception is only logged.
                            String  msg = object.getString("msg");
                             showToast(PerfectIndustryActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    } 
                } catch (JSONException e) {
                    KJLoger.exception(e);
                }catch (IOException e1) {
                    KJLoger.exception(e1);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // onFailure covers network errors and non-success HTTP replies; the user is told
                // to check the network and retry.
                showToast(ctx, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }
            @Override
            public void onFinish() {
                closeProgressDialog();
                    
            } 
        });
    }
    
}
