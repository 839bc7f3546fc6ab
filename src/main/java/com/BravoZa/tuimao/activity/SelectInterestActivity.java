/*
 * Lets the user tick several interests from the application's JSON array and either return them to
 * the caller or save them to the profile. onCreate builds name/id maps and hands them to
 * InterestAdapter together with the interest name passed in the intent. The submit button reads
 * the adapter's per-position state and joins the chosen names and ids into comma-separated
 * strings. The tag extra then decides between returning them with result 201 and posting the ids
 * through deituodata. onHttpSuccess reports the outcome and closes the screen on success.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.InterestAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class SelectInterestActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_select_interest);
    }

    ListView list_interest;
    JSONArray jsonArray;
    InterestAdapter adapter;
    /**
     * Both strings are rebuilt on each submit, with a comma after every entry.
     */
    String options="";// 爱好名称
    String methid="";//  爱好id
    Context context ;
    String interest_id;
    int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list_interest = (ListView) findViewById(R.id.list_interest);
        context = SelectInterestActivity.this;
        String  interestname = getIntent().getStringExtra("interestname");
        // Read once here and checked in myclick to choose between returning the selection and
        // posting it.
        tag = getIntent().getIntExtra("tag",0);

        //保存token值为String
        String tk = readToken().toString();
        // 有token值
        if (tk.length() > 5) {

        } else {
            showToast(SelectInterestActivity.this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
        }

        // A null array leaves listItem empty, so the adapter shows no rows.
        jsonArray = ((MyApplication) getApplicationContext()).getArray();

        // 生成动态数组，并且转载数据
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    // Elements missing "name" or "id" are logged and skipped, so the adapter's
                    // positions follow listItem, not the raw array.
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
        // The adapter is given the same listItem, so getItem(j) below returns these maps.
        adapter = new InterestAdapter(this, listItem,interestname);
        list_interest.setAdapter(adapter);
    }

    public void myclick(View v){
        switch (v.getId()) {
            case R.id.back_interest:
                this.finish();
                break;
            case R.id.btn_interest:
                // 每次提交重新收集选中项
                options = "";
                methid = "";
                // The map is keyed by row position, and a row counts as chosen whenever any value
                // is stored for it. The Boolean itself is never checked.
                HashMap<Integer, Boolean> state=adapter.state;
                for (int j = 0; j < adapter.getCount(); j++) {
                    KJLoger.debug("state.get(" + j + ")==" + state.get(j));
                    if (state.get(j) != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) adapter
                                .getItem(j);
                        String name = map.get("name")
                                .toString();
                        String id = map.get("id").toString();
                        // Example: rows 0 and 2 chosen, with names A and C and ids 3 and 7, give
                        // options "A,C," and methid "3,7,".
                        options = options+name+",";
                        methid  = methid+id+",";
                    }
                }
                if(tag == 1){
                    // When nothing is chosen, options stays empty, and this guard avoids
                    // substring(0, -1), which would throw.
                    if(options.length()>0){
                        // Only options loses its trailing comma. In the example it becomes "A,C",
                        // while methid stays "3,7,".
                        options = options.substring(0,options.length()-1);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("options",options);
                    intent.putExtra("methid",methid);
                    //返回201代表修改了爱好
                    setResult(201, intent);
                    finish();
                } else {
                    // For callers that did not pass tag 1, the selection goes straight to the
                    // server.
                    deituodata();
                }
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
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            // hobby carries methid exactly as built, with its trailing comma, or an empty string
            // when no row was chosen.
            jsonObj.put("hobby", methid);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }

        // The reply is handled in onHttpSuccess below.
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
                showToast("修改成功！");
                // On success the screen closes without calling setResult.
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
