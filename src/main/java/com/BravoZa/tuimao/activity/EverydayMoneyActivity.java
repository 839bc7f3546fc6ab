/*
 * Shows the daily-earning task list with a banner carousel in its header and reloads both from the
 * server. onResume calls getInfo, which posts uid and token through the inherited httpPost.
 * onHttpSuccess rebuilds the task rows, adds a download row, sets a new adapter, and then fills
 * and starts the banner. A pull-to-refresh clears both lists and calls getInfo again, and
 * onHttpFinish ends the refresh animation. onPause stops the banner cycling.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.EverdayMoneyAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.ImageCycleView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 天赚界面
 *
 */
public class EverydayMoneyActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private ListView everday_listview;
    private Button back;
    private ImageCycleView advpager;
    // 通过KJBitmap来加载图片
    private KJBitmap kjBitmap;
    private Intent intent;
    View header;
    List<HashMap<String, String>> list = new ArrayList<>();
    /**
     * One map per banner slide. It is replaced in getInfo and onHttpSuccess and read by position
     * in the click listener.
     */
    List<HashMap<String, String>> adv_list;
    /**
     * 轮播图监听
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // Positions at or past the current list size are ignored, so a click after the list
            // was cleared or replaced does nothing.
            if (position >= adv_list.size())
                return;
            HashMap<String, String> hashMap = adv_list.get(position);
            String url = hashMap.get("url");
            String urlType = hashMap.get("urlType");
            String img = hashMap.get("img");
            String title = hashMap.get("title");
            String description = hashMap.get("description");
            // Only urlType "1" opens PreviewActivity, passing the slide's url, img, title and
            // description with isHome=true. Any other type is ignored on click.
            if (urlType.equals("1")) {
                intent = new Intent(ctx, PreviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isHome", true);
                intent.putExtra("img", img);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Slides load through KJBitmap, with icon_nopic as the drawable passed for the
            // placeholder.
            kjBitmap.display(imageView, imageURL, 0, 0, R.drawable.icon_nopic);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_everdaymoney);
        // The header is inflated without a parent so that initData can add it to the list as a
        // header view.
        header= LayoutInflater.from(this).inflate(R.layout.activity_everday_money_header,null);
        advpager=(ImageCycleView) header.findViewById(R.id.advpager);
        back = (Button) findViewById(R.id.back);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshlistView);
        kjBitmap = new KJBitmap();

    }
    public void initData() {
        super.initData();
        back.setOnClickListener(this);
        everday_listview = refreshListView.getRefreshableView();
        // The header goes in before any adapter is set, because the adapter only arrives later in
        // onHttpSuccess.
        everday_listview.addHeaderView(header);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            //通过getInfo()重新加载每日赚钱数据
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // adv_list is first created by getInfo during onResume, so it already exists when
                // a pull can start.
                adv_list.clear();
                list.clear();
                getInfo();
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
    //网络请求
    private void getInfo() {
        // A fresh banner list is created for each request, and onHttpSuccess replaces it again
        // when the status is 1.
        adv_list=new ArrayList<>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // httpPost is inherited, and its outcome arrives in onHttpSuccess and onHttpFinish below.
        httpPost(jsonObj, "https://appapi.app.example/main/everyearn");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        int status = response.optInt("status");
        if (status == 1) {
            // Both lists are rebuilt from scratch and a new adapter is set each time, so repeated
            // loads replace the rows rather than append to them.
            adv_list=new ArrayList<>();
            list = new ArrayList<>();
            JSONArray things = response.optJSONObject("data").optJSONArray("things");
            int length = things.length();
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject ject = (JSONObject) things.opt(i);
                String tagname = ject.optString("tagname");
                String msg = ject.optString("msg");
                String is_done = ject.optString("is_done");
                map.put("tagname", tagname);
                map.put("msg", msg);
                map.put("is_done", is_done);
                list.add(map);
            }
            //额外加一条下载项
            HashMap<String,String> download_data=new HashMap<>();
            download_data.put("tagname","下载");
            download_data.put("msg","无限制");
            download_data.put("is_done","-1");
            list.add(download_data);
            EverdayMoneyAdapter adapter = new EverdayMoneyAdapter(this, list);
            refreshListView.setAdapter(adapter);
            refreshListView.setOnItemClickListener(adapter);
            //获取广告数据
            JSONArray advlist = response.optJSONObject("data").optJSONObject("slide").optJSONArray("800");
            int size = advlist.length();
            for (int i=0;i<size;i++){
                HashMap<String,String> map=new HashMap<String, String>();
                JSONObject data = (JSONObject) advlist.opt(i);
                String id=data.optString("id");
                String img=data.optString("img");
                String url=data.optString("url");
                String urlType=data.optString("urlType");
                String title=data.optString("title");
                String description=data.optString("description");
                map.put("id",id);
                map.put("img",img);
                map.put("url",url);
                map.put("urlType",urlType);
                map.put("title",title);
                map.put("description",description);
                adv_list.add(map);
            }
            advpager.setImageResources(adv_list, mAdCycleViewListener);
            // Cycling restarts after every successful load, matching pushImageCycle in onPause.
            advpager.startImageCycle();
        }else {
            String msg=response.optString("msg");
            showToast(ctx,msg,Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        // Runs after every request, whatever the outcome, to end the pull-to-refresh animation;
        // any exception here is only logged.
        try {
            refreshListView.onRefreshComplete();
        }catch (Exception e){
            KJLoger.exception(e);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //页面启动或重启的时候自动请求网络
        getInfo();
    }
    @Override
    protected void onPause() {
        super.onPause();
//退出或者进入其他界面的时候停止滚动
        if(advpager != null)
            advpager.pushImageCycle();
    }
}
