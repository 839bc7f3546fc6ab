/*
 * Collects the user's interests and then submits the whole profile gathered by the earlier
 * screens. initData reads sex, industry, income, education, birthday, province and city from the
 * launching intent, then requests the option list. onHttpSuccess routes each response by its
 * request code: GET_DATA goes to getInfo, which fills the grid and installs a toggle listener, and
 * UPDATE_USER_INFO goes to submitData. The shared field list holds the ids of the chosen
 * interests, and a "next" tap joins those ids into the submitted hobby value.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.PerfectAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.widget.MyGridview;
import com.BravoZa.tuimao.widget.oversroll.ToastView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class PerfectHobbyActivity extends BaseActivity implements View.OnClickListener{

    private Button next;
    private MyGridview gridview;
    private TextView title;
    private Button back_titile;
    private Button back;
    private TextView hint;
    /**
     * One map per interest, with keys "id" and "name", in the order the server returned them. A
     * grid position indexes straight into this list.
     */
    ArrayList<HashMap<String, String>> itemlist;
    /**
     * Ids the user has picked, in tap order. The item click handler keeps it at five or fewer, and
     * getInfo replaces it with an empty list whenever the options load.
     */
    ArrayList<String> list = new ArrayList<String>();
    private int sex;
    private String industryID;
    private String incomeID;
    private String educationID;
    /**
     * Comma-joined selected ids with a trailing comma, for example "3,7," for picks "3" then "7".
     * It is rebuilt from list on every submit.
     */
    private String hobbyID="";
    String birthday;
    String province;
    String city;
    @Override
    public void setRootView() {
        setContentView(R.layout.perfect_data_select);
        gridview = (MyGridview) findViewById(R.id.gridview);
        back_titile = (Button) findViewById(R.id.back_titile);
        back = (Button) findViewById(R.id.back);
        next = (Button) findViewById(R.id.next);
        title = (TextView) findViewById(R.id.title);
        hint = (TextView) findViewById(R.id.hint);
        next.setText("完成");
        title.setText("您关心的领域");
        hint.setVisibility(View.VISIBLE);
        // Interests are laid out three per row, unlike the other selection screens that share this
        // layout.
        gridview.setNumColumns(3);

    }
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // If the extra is missing, sex defaults to 0; the string extras default to null.
        sex = intent.getIntExtra("sex", 0);
        industryID = intent.getStringExtra("industryID");
        incomeID = intent.getStringExtra("incomeID");
        educationID = intent.getStringExtra("educationID");
        birthday = intent.getStringExtra("birthday");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        back_titile.setOnClickListener(this);
        // The GET_DATA request code is what makes onHttpSuccess hand this response to getInfo; the
        // request is sent with no body.
        httpPost(null, "https://api.app.example/comm/enumlist", Constans.GET_DATA);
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
                //每次提交都重新拼接，避免重复点击时累加
                hobbyID = "";
                // Every id is followed by a comma, so two picks "3" and "7" give "3,7,", and no
                // picks give an empty string.
                for(int i = 0;i<list.size();i++){
                    hobbyID += list.get(i)+",";
                }
                JSONObject jsonObj = new JSONObject();
                // If any put fails, the exception is only logged, and the request still goes out
                // with whatever fields were added before the failure.
                try {
                    jsonObj.put("uid", readUID());
                    jsonObj.put("token", readToken());
                    jsonObj.put("edit", 1);
                    jsonObj.put("sex", sex);
                    jsonObj.put("industry", industryID);
                    jsonObj.put("birthday", birthday);
                    jsonObj.put("monthlyIncome", incomeID);
                    jsonObj.put("education", educationID);
                    jsonObj.put("hobby", hobbyID);
                    jsonObj.put("province_name", province);
                    jsonObj.put("city_name", city);
                } catch (JSONException e1) {
                    KJLoger.exception(e1);
                }
                httpPost(jsonObj, "https://api.app.example/user/userinfo", Constans.UPDATE_USER_INFO);
                break;
        }
    }
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response,int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // The code given to httpPost comes back here, which is how one callback serves both the
        // option list and the profile update.
        switch (httpCode) {
            case Constans.UPDATE_USER_INFO:
                submitData(response);
                break;
            case Constans.GET_DATA:
                getInfo(response);
                break;
        }
        
    }

    private void getInfo(JSONObject response) {
        // optInt gives 0 when "status" is absent, so a missing status is handled like a failure
        // and the server's "msg" is shown.
        int status = response.optInt("status");
        if(status ==1){
            itemlist = new ArrayList<HashMap<String, String>>();
            //解析返回的数据，并添加到数据源列表集合当中
            JSONArray interest = response.optJSONObject("data").optJSONArray("interest");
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
            PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_hobby_item);
            gridview.setAdapter(adapter);
            // Selections are cleared because the fresh adapter draws every item unselected, so old
            // ids would no longer match what is highlighted.
            list = new ArrayList<String>();
            //gridview的点击事件
             gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view,
                         int position, long id) {
                     //ViewHolder--获取实例
                    PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder)view.getTag();
                    //集合的大小
                    int size = list.size();
                    KJLoger.debug("集合大小："+size);
                    // A tap on an item that is already chosen removes its id, greys it out and
                    // returns early, so the same tap cannot add it back.
                    for(int i = 0;i < size;i++){
                        if(itemlist.get(position).get("id").equals(list.get(i))){
                            list.remove(i);
                            holder.layout.setBackgroundResource(R.drawable.draw_bead_gray);
                        return;
                        }
                    }
                    // A size above 4 means five are already chosen. A sixth tap only shows the
                    // limit message; the item stays grey and is not recorded.
                    if(list.size() > 4){
                        showToast("最多选择5项");
                    }else{
                        holder.layout.setBackgroundResource(R.drawable.hobby_corner);
                        list.add(itemlist.get(position).get("id"));
                    }
                     
                 }
             });
        }else{
            
            String  msg = response.optString("msg");
             showToast(ctx, msg, Toast.LENGTH_LONG);
        }
    
    }
    private void submitData(JSONObject response) {
        int status = response.optInt("status");
        if(status ==1){
            JSONObject data = null;
            try {
                data = response.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // data stays null if "data" is missing, because the JSONException is only printed.
            final int add_point = data.optInt("add_point");//增加积分
            // The points value is shown only when it is non-zero; 0 also covers an absent key.
            if(add_point != 0){
                ToastView.makeText(ctx, add_point + "", 1.5).show();
            }
            // The next screen opens with type "perfect", and this activity is left on the back
            // stack.
            Intent intent = new Intent(ctx,PhoneAuthorize.class);
            intent.putExtra("type", "perfect");
            startActivity(intent);
        }else{
            String  msg = response.optString("msg");
             showToast(ctx, msg, Toast.LENGTH_LONG);
        }
        
    }
    
}
