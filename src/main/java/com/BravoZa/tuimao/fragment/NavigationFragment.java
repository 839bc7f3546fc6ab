/*
 * Builds the home navigation screen: five buttons that open task lists, a download area or a
 * preview page, above an image carousel filled from a server request. initWidget wires the views
 * and a pull-to-refresh handler; onResume calls fresh, which either requests banners or, when
 * offline, shows a disconnected layout with a DisnetUtils animation. The banner reply is parsed
 * into the shared list, which both the carousel and TMCicleListener read by position. onPause
 * pauses the carousel and stops the offline animation if the device is still offline.
 */
package com.BravoZa.tuimao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.DownloadPrefecture;
import com.BravoZa.tuimao.activity.MissionListActivity;
import com.BravoZa.tuimao.activity.PreviewActivity;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.utils.DisnetUtils;
import com.BravoZa.tuimao.widget.ImageCycleView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshScrollView;
import com.avos.avoscloud.AVAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

@SuppressLint("ValidFragment")
public class NavigationFragment extends BaseFragment {
    /**
     * Page opened in PreviewActivity when the make_money button is tapped.
     */
    private String url = "http://wap.portal.example/article-index-article-gongnue.html";

    private PullToRefreshScrollView mPullRefreshScrollView;// 刷新控件

    LinearLayout disner_layout;// 断网布局

    ImageView progress_view;// 断网layout中的进度

    /**
     * Created on the first offline pass through fresh and reused afterwards; onPause closes it
     * only while the network is still down.
     */
    DisnetUtils disnet;

    private TMCicleListener listener;

    /**
     * Request code handed to httpPost and matched again in onHttpSuccess, so the reply is routed
     * to doHttpGetBinnerCallBack.
     */
    private static final int HTTP_REQ_GET_BINNER = 205;

    /**
     * Banner entries, each a map with the keys img, url, urlType, title and description;
     * doHttpGetBinnerCallBack writes them and TMCicleListener reads them by carousel position.
     */
    private List<HashMap<String, String>> list;

    private KJBitmap kjBitmap;

    /* 顶部图片控件 */
    private ImageCycleView cycleView;

    /**
     * 获取当前Fragment实例
     */
    public static NavigationFragment getInstance(BaseActivity ctx) {
        NavigationFragment fragment = new NavigationFragment();
        // Stores the activity in the inherited context field, which widgetClick and the carousel
        // listener use to build intents.
        fragment.context = ctx;
        return fragment;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        // No request is made here; the first banner load comes from onResume through fresh.
        View view = inflater.inflate(R.layout.activity_navigation_fragment,
                null);
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The listener and the list are created before any reply can arrive, because the callback
        // passes both to cycleView.
        listener = new TMCicleListener();
        list = new ArrayList<HashMap<String, String>>();

        kjBitmap = new KJBitmap();

        progress_view = (ImageView) parentView.findViewById(R.id.progress_view);

        disner_layout = (LinearLayout) parentView
                .findViewById(R.id.disner_layout);

        // Taps on these five buttons are delivered to widgetClick.
        parentView.findViewById(R.id.red_bt).setOnClickListener(this);

        parentView.findViewById(R.id.mission_bt).setOnClickListener(this);

        parentView.findViewById(R.id.activity_bt).setOnClickListener(this);

        parentView.findViewById(R.id.download_bt).setOnClickListener(this);

        parentView.findViewById(R.id.make_money).setOnClickListener(this);

        cycleView = (ImageCycleView) parentView.findViewById(R.id.cycle_view);

        mPullRefreshScrollView = (PullToRefreshScrollView) parentView
                .findViewById(R.id.pull_fresh);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The pull indicator is closed at once rather than when the reply arrives; the
                // banner request then runs in the background.
                mPullRefreshScrollView.onRefreshComplete();
                getBinnerByHttp();
            }
        });
    }

    /**
     * 添加Binner数据
     */
    private void getBinnerByHttp() {
        JSONObject jsonObj = new JSONObject();
        try {
            // If building the body fails, the error is only logged and the request is still sent
            // with whatever fields were added.
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // The reply comes back through onHttpSuccess carrying HTTP_REQ_GET_BINNER.
        httpPost(jsonObj, "https://appapi.portal.example/main/guide", HTTP_REQ_GET_BINNER);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        Intent intent = null;
        // MissionListActivity is reused for three lists that differ only in the mission_type
        // extra: 1 for red_bt, 2 for mission_bt, 3 for activity_bt.
        switch (v.getId()) {
            case R.id.make_money:
                intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("url", url);
                break;
            case R.id.red_bt:
                intent = new Intent(context, MissionListActivity.class);
                intent.putExtra("mission_type", 1);
                break;
            case R.id.mission_bt:
                intent = new Intent(context, MissionListActivity.class);
                intent.putExtra("mission_type", 2);

                break;
            case R.id.activity_bt:
                intent = new Intent(context, MissionListActivity.class);
                intent.putExtra("mission_type", 3);
                break;
            case R.id.download_bt:
                intent = new Intent(context, DownloadPrefecture.class);
                break;
            default:
                break;
        }
        context.startActivity(intent);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Only the banner request code is handled; other codes are ignored here.
        switch (httpCode) {
            case HTTP_REQ_GET_BINNER:
                doHttpGetBinnerCallBack(response);
                break;
            default:
                break;
        }
    }

    /**
     * 处理banner返回数据
     */
    private void doHttpGetBinnerCallBack(JSONObject response) {
        try {
            // Success is status 1; a missing status defaults to 0 and takes the else branch, which
            // toasts the server msg.
            int stutus = response.optInt("status", 0);
            if (stutus == 1) {
                // The array sits at data, then slide, then key "800"; if any level is missing the
                // resulting NullPointerException is caught below and the current banners stay as
                // they are.
                JSONArray binners = response.optJSONObject("data")
                        .optJSONObject("slide").optJSONArray("800");
                int length = binners.length();
                // The old banners are cleared only when the new array has entries, so a reply with
                // zero items keeps, say, three earlier banners and hands those same three to the
                // carousel again.
                if (length != 0) {
                    list.clear();
                }
                for (int i = 0; i < length; i++) {
                    // Each entry has its own try, so an element that is not an object is skipped
                    // while the remaining entries are still added.
                    try {
                        JSONObject data = binners.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Absent fields become empty strings, so onImageClick can read every key
                        // without a null check on the map value.
                        map.put("img", data.optString("img", ""));
                        map.put("url", data.optString("url", ""));
                        map.put("urlType", data.optString("urlType", ""));
                        map.put("title", data.optString("title", ""));
                        map.put("description", data.optString("description", ""));
                        list.add(map);
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
                // The carousel is given the whole list and the listener, then cycling starts.
                cycleView.setImageResources(list, listener);
                cycleView.startImageCycle();
            } else {
                String msg = response.optString("msg", "");
                showToast(msg);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the banners, or shows the offline layout.
        fresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.debug("onPause");
        try {
            if (cycleView != null) {
                // Pauses the carousel; it restarts when a later banner reply calls
                // startImageCycle.
                cycleView.pushImageCycle();
            }
            if (!SystemTool.checkNet(context)) {
                if (disnet != null) {
                    disnet.close();
                }
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }

    /**
     * 刷新页面
     */
    private void fresh() {
        // Online: the offline layout is hidden and banners are requested. Offline: the layout is
        // shown and the progress animation starts, creating DisnetUtils only the first time.
        if (SystemTool.checkNet(this.getActivity())) {
            if (disner_layout != null) {
                disner_layout.setVisibility(View.GONE);
            }
            getBinnerByHttp();
        } else {
            if (disner_layout != null) {
                disner_layout.setVisibility(View.VISIBLE);
            }
            if (disnet == null) {
                disnet = new DisnetUtils(progress_view);
                disnet.start();
            } else {
                disnet.start();
            }
        }
    }

    @Override
    public void refresh() {
        // Outside callers get the same behaviour as onResume.
        fresh();
    }

    /**
     * 顶部滚动条的监听
     */
    private class TMCicleListener implements ImageCycleView.ImageCycleViewListener {

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Loads the image at imageURL into the carousel view through kjBitmap, passing
            // R.drawable.icon_nopic as the default drawable.
            kjBitmap.display(imageView, imageURL, 0, 0, R.drawable.icon_nopic);
        }

        /**
         * 页面跳转，仅urlType为1时打开预览页
         */
        @Override
        public void onImageClick(int position, View imageView) {
            // position indexes list directly, so it relies on the carousel holding the same list
            // that was passed to setImageResources.
            HashMap<String, String> item_animation = list.get(position);
            String url = item_animation.get("url");
            String urlType = item_animation.get("urlType");
            String img = item_animation.get("img");
            String title = item_animation.get("title");
            String description = item_animation.get("description");
            if (urlType.equals("1")) {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("url", url);
                // Besides the url, the preview page receives isHome true plus the banner image,
                // title and description.
                intent.putExtra("isHome", true);
                intent.putExtra("img", img);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                // The event name includes the banner title, so each banner is counted under its
                // own name.
                AVAnalytics.onEvent(context, "导航binner：" + title);
                startActivity(intent);

            }
        }
    }
}
