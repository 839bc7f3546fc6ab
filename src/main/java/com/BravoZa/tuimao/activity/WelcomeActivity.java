/*
 * Entry screen that stores the screen size in Constans and then routes the user. A stored count of
 * 0 sends the user to LeadActivity after one second. Otherwise the count is incremented, and with
 * a network connection the splash ad is requested; without one, MainActivity opens after one
 * second. onHttpSuccess preloads the ad image and on success passes the ad to SplashAdActivity. A
 * bad status, an empty image, an image failure, a parse error or an HTTP failure all fall back to
 * MainActivity.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.SplashAdEntity;

import org.apache.http.Header;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * welcome界面
 * 
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Delay in milliseconds before leaving when no ad request is made.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒

    private ImageView cache_img;

    private KJBitmap kjBitmap;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void initData() {
        super.initData();

        kjBitmap = new KJBitmap();
        cache_img = (ImageView) findViewById(R.id.cache_img);

        // SplashAdActivity reads these sizes to scale the ad image, so they must be set before it
        // starts.
        Constans.SCREEN_WIDTH = DensityUtils.getScreenW(WelcomeActivity.this);
        Constans.SCREEN_HEIGHT = DensityUtils.getScreenH(WelcomeActivity.this);

        checkIsFirstLogin();
    }

    /**
     * 检查是否第一次登录
     */
    public void checkIsFirstLogin() {
        int count = readShareInt("count", 0);
        // 是否第一次登录应用
        if (count == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(WelcomeActivity.this, LeadActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGHT);
        } else {
            count++;
            writeShare("count", count);

            if (SystemTool.checkNet(aty)) {
                try {
                    // An empty body is posted. The outcome arrives in onHttpSuccess or
                    // onHttpFailure, and every path through them leaves this screen.
                    httpPost(new JSONObject(), "https://appapi.example/main/ScreenAds");
                } catch (Exception e) {
                    KJLoger.exception(e);
                }

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startOtherActivity();
                    }
                }, SPLASH_DISPLAY_LENGHT);
            }

        }
    }

    private void startOtherActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        try {
            if (response.optInt("status", 0) == 1) {
                // A missing "data" or "android" object causes a null dereference. The catch below
                // then logs it and opens MainActivity.
                JSONObject data = response.optJSONObject("data").optJSONObject("android");
                final SplashAdEntity adEntity = new SplashAdEntity();
                adEntity.img = data.optString("img", "");
                // show_time defaults to 0, which makes SplashAdActivity leave on its first tick.
                adEntity.showTime = data.optInt("show_time", 0);
                adEntity.title = data.optString("title", "");
                adEntity.url = data.optString("url", "");
                if (!TextUtils.isEmpty(adEntity.img)) {
                    // Displaying into cache_img makes KJBitmap download the image.
                    // SplashAdActivity later looks up the same url with getMemoryCache, so it is
                    // started only from onSuccess.
                    kjBitmap.display(cache_img, adEntity.img, new BitmapCallBack() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            super.onSuccess(bitmap);
                            KJLoger.debug("闪屏广告加载成功...");
                            Intent mainIntent = new Intent(WelcomeActivity.this,
                                    SplashAdActivity.class);
                            // The entity travels as the Serializable extra "ad", which
                            // SplashAdActivity reads with getSerializable("ad").
                            mainIntent.putExtra("ad", adEntity);
                            startActivity(mainIntent);
                            finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            KJLoger.debug("闪屏广告加载失败...");
                            startOtherActivity();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish only logs. Navigation has already been decided in onSuccess
                            // or onFailure.
                            KJLoger.debug("闪屏广告加载完成...");
                        }

                    });
                } else {
                    startOtherActivity();
                }
            } else {
                startOtherActivity();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
            startOtherActivity();
        }
    }

    @Override
    protected void onHttpFailure(int httpCode) {
        super.onHttpFailure(httpCode);
        // A failed request, whatever its code, goes straight to MainActivity without the
        // one-second delay.
        startOtherActivity();
    }

}
