/*
 * Hosts a WebView whose page is chosen by the "ads_type" extra. Types 2 and 7 build a JSON of ids,
 * DES-encrypt it, Base64 it, URL-encode it and send it as the x query parameter. Type 8 loads the
 * "url" extra as is, and any other type shows a blank page. TMWebViewClient keeps followed links
 * inside this WebView. The back button and the back key both blank the page, then either finish or
 * open MainActivity, depending on whether MainActivity is still in KJActivityStack.
 */
package com.BravoZa.tuimao.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 打开任务页面的栏目, 不仅仅是问卷调查
 * 
 * 
 */
public class WebMissionActivity extends BaseActivity {
    private WebView webView;
    private TextView titleTv;

    private long missionId = 0;
    private String url;
    private int type = 0; // 2: 问答类,

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_web_misiion);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // Missing extras fall back to 0 for the id and type and to null for the url. Type 0
            // selects the default branch, which shows a blank page.
            missionId = getIntent().getLongExtra("missionId", 0);
            type = getIntent().getIntExtra("ads_type", 0);
            url = getIntent().getStringExtra("url");
            KJLoger.debug("missionId:" + missionId);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        webView = (WebView) findViewById(R.id.webView);
        WebSettings setting = webView.getSettings();
        setSettings(setting);

        webView.setWebViewClient(new TMWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        findViewById(R.id.back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title);

        /** 根据 type 显示不同的标题和页面 */
        JSONObject jsonObj = new JSONObject();
        switch (type) {
            case 2:

                titleTv.setText("答题红包");
                try {
                    jsonObj.put("adsid", missionId);
                    jsonObj.put("uid", readUID());
                    jsonObj.put("token", readToken());
                    // The steps run in this order: JSON text, its bytes, DES encryption, Base64,
                    // then UTF-8 URL encoding. The last step lets Base64 characters such as + / =
                    // travel safely in a query string.
                    webView.loadUrl("https://appapi.example/ads/taskaction?x="
                            + URLEncoder.encode(
                                    Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
                                            .toString().getBytes())), "utf-8"));
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                break;
            case 7:

                titleTv.setText("问卷调查");
                try {
                    // The survey payload uses the key "ads_id" rather than "adsid" and carries no
                    // token, unlike the type 2 branch.
                    jsonObj.put("ads_id", missionId);
                    jsonObj.put("uid", readUID());
                    webView.loadUrl("https://appapi.example/ads/survey?x="
                            + URLEncoder.encode(
                                    Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
                                            .toString().getBytes())), "utf-8"));
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                break;
            case 8:

                titleTv.setText("有奖活动");
                try {
                    webView.loadUrl(url);
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                break;

            default:
                titleTv.setText("任务详情");
                webView.loadUrl("about:blank");
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                // The page is replaced with a blank one before leaving, so the loaded page stops
                // showing.
                webView.loadUrl("about:blank");
                // If MainActivity is still on the stack, finishing returns to it. Otherwise
                // skipActivity opens it, so leaving this screen always ends at the main page.
                if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
                    finish();
                } else {
                    skipActivity(aty, MainActivity.class);
                }
                break;
            default:
                break;
        }
    }

    private void setSettings(WebSettings setting) {
        // JavaScript, DOM storage and database storage are switched on for the loaded task pages.
        // The wide viewport combined with overview mode fits a page to the screen width.
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        // Zoom stays available by gesture, but the on-screen zoom buttons are hidden.
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true); // 支持缩放
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);

        setting.setLoadWithOverviewMode(true);

        setting.setUseWideViewPort(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private class TMWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the url here keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.loadUrl("about:blank");
            if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
                finish();
            } else {
                skipActivity(aty, MainActivity.class);
            }
            // Consuming the key stops the default back handling. It also means WebView history is
            // never stepped back; the screen is always left.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
