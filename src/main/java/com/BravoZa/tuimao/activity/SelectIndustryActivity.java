/*
 * Shows a list of industries taken from the JSON array held by the application object and acts on
 * the one the user taps. onCreate turns each array element into a name/id map, and a SimpleAdapter
 * binds the name to each row. A tap stores the id in industry_id. If the launching intent carried
 * tag 1, the id and name go back to the caller. Otherwise deituodata posts the id to the profile
 * endpoint, and onHttpSuccess reports the server's answer and closes the screen on success.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class SelectIndustryActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_select_industry);
    }

    ListView list_industry;
    /**
     * Written by the item click and read by deituodata, so the click must set it before the
     * request is built.
     */
    String industry_id;
    Dialog progressDialog;
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list_industry = (ListView) findViewById(R.id.list_industry);

        //保存token值为String
        String tk = readToken().toString();
        // 有token值
        if (tk.length() > 5) {

        } else {
            // A token of five characters or fewer only triggers this toast; the list is still
            // built and a tap still sends the request.
            showToast(SelectIndustryActivity.this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
        }

        // A null array leaves listItem empty, so the list shows no rows and nothing can be tapped.
        jsonArray = ((MyApplication) getApplicationContext()).getArray();

        // 生成动态数组，并且转载数据
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    // An element without a string "name" or "id" throws here; it is logged and
                    // never added, so listItem can be shorter than the array.
                    String name = jsonArray.getJSONObject(i).getString("name");
                    String id = jsonArray.getJSONObject(i).getString("id");

                    map.put("name", name);
                    map.put("id", id);
                    listItem.add(map);
                } catch (JSONException e) {
                    KJLoger.exception(e);
                }
            }
        }


        // 生成适配器的Item和动态数组对应的元素
        final SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.city_list,// ListItem的XML实现
                new String[] { "name" },
                new int[] {
                        R.id.cityname });

        // 监听点击事件
        list_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listItem, the same list the adapter displays, so elements
                // skipped above do not shift the lookup.
                HashMap<String, Object> cmap = listItem.get(position);
                industry_id = (String) cmap.get("id");
                // The extra defaults to 0 when absent, so only a caller that passes tag 1 gets the
                // choice back; every other caller sends it straight to the server.
                if(getIntent().getIntExtra("tag", 0)==1){
                    String industry_name = (String) cmap.get("name");
                    Intent intent = new Intent();
                    intent.putExtra("industry_id", industry_id);
                    intent.putExtra("industry_name", industry_name);
                    //返回200代表修改了行业
                    setResult(200, intent);
                    finish();
                }else{
                    deituodata();
                }
            }
        });

        //添加并且显示
        list_industry.setAdapter(listItemAdapter);
    }

    /**
     * Only the back button is handled; any other view id falls through and does nothing.
     */
    public void myclick(View v){
        switch (v.getId()) {
            case R.id.back_industry:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 修改资料
     */
    public void deituodata(){

        // 设置请求数据TOKEN，uid,edit
        JSONObject jsonObj = new JSONObject();
        // If any put fails, the exception is only logged and the request is still sent with the
        // fields that did go in.
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            jsonObj.put("industry", industry_id);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }

        // The reply arrives in onHttpSuccess below.
        httpPost(jsonObj, "https://api.app.example/user/userinfo");
    }


    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        try {
            // A reply without "status" throws; the catch logs it and no toast is shown.
            int status = response.getInt("status");
            if (status == 1) {
                //修改成功
                showToast("修改成功!");
                // The screen closes without calling setResult, so a caller gets no industry data
                // on this path.
                this.finish();
            } else {
                String msg = response.getString("msg");
                //弹出编辑失败
                showToast(msg);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
}
