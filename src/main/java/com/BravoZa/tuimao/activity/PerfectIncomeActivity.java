/*
 * Shows the monthly income options as a single-choice grid and passes the chosen id forward.
 * initData reads industry, sex, birthday, province and city from the intent and requests the
 * option list. onHttpSuccess builds the grid from the "income" array. The item listener stores the
 * tapped id in incomeID. "Next" then forwards every received value, plus incomeID, to
 * PerfectEducationActivity.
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
import com.BravoZa.tuimao.widget.MyGridview;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PerfectIncomeActivity extends BaseActivity implements View.OnClickListener{

    private Button next;
    private MyGridview gridview;
    private TextView title;
    private Button back_titile;
    private Button back;
    ArrayList<HashMap<String, String>> itemlist;
    private String industryID;//行业
    private int sex;
    /**
     * Null until the user taps an item; while it is null or empty, the next button only shows a
     * toast.
     */
    private String incomeID;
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
        title.setText("您的月收入是");

    }

    @Override
    public void initData() {
        super.initData();
        industryID = getIntent().getStringExtra("industryID");
        sex = getIntent().getIntExtra("sex", 0);
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        birthday = getIntent().getStringExtra("birthday");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        back_titile.setOnClickListener(this);
        // No request code is passed, so onHttpSuccess treats every successful response as the
        // income list.
        httpPost(null, "https://api.app.example/comm/enumlist");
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
                // This check requires one tap on the grid before the user can go on.
                if(incomeID != null  && incomeID.length() != 0 ){
                    Intent intent =new Intent(this, PerfectEducationActivity.class);
                    intent.putExtra("sex", sex);
                    intent.putExtra("industryID", industryID);
                    intent.putExtra("incomeID", incomeID);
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
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // optInt returns 0 for a missing status, so that case shows the server's "msg" instead of
        // a grid.
        int status = response.optInt("status");
        if(status ==1){
            itemlist = new ArrayList<HashMap<String, String>>();
            //解析返回的数据，并添加到数据源列表集合当中
            JSONArray interest = response.optJSONObject("data").optJSONArray("income");
            int length = interest.length();
            for(int i = 0; i<length ;i++){
                HashMap<String, String > map = new HashMap<String, String>();
                JSONObject ject = (JSONObject) interest.opt(i);
                String id = ject.optString("id");
                String name = ject.optString("name");
                map.put("id", id);
                map.put("name", name);
                itemlist.add(map);
            }
            // The income items reuse the industry item layout, so both screens look the same.
            PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_industry_item);
            gridview.setAdapter(adapter);
            //gridview的点击事件
             gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view,
                         int position, long id) {
                     // Every child's background is reset to grey before the tapped one is
                     // highlighted. This makes the choice exclusive: only the latest tap stays
                     // marked.
                     int size = itemlist.size();
                     for(int i=0;i<size;i++){
                         LinearLayout layout1 = 
                                 (LinearLayout) gridview.getChildAt(i).findViewById(R.id.layout);
                         layout1.setBackgroundResource(R.drawable.draw_bead_gray);
                     }
                     //ViewHolder--获取实例
                    PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder)view.getTag();
                    holder.layout.setBackgroundResource(R.drawable.industry_corner);
                    // Each tap overwrites the earlier choice, so only the most recent item is
                    // forwarded.
                    incomeID = itemlist.get(position).get("id");

                     
                 }
             });
        }else{
            
            String  msg = response.optString("msg");
             showToast(ctx, msg, Toast.LENGTH_LONG);
        }
    }
    
}
