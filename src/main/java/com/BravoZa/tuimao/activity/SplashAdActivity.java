/*
 * Shows a full-screen splash ad, counts down its show time once a second and then opens
 * MainActivity. initData reads the ad entity from the intent and seeds the countdown. initWidget
 * scales the cached ad bitmap and builds the countdown runnable. onResume posts the runnable and
 * onPause removes it, so a paused countdown picks up from the remaining value. Tapping the image
 * opens the ad url in a viewer, and the skip button cancels the countdown and moves on at once.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.SplashAdEntity;
import com.BravoZa.tuimao.utils.TMUtile;
import com.BravoZa.tuimao.widget.custom.FullImageView;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapHelper;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 闪屏广告
 * 
 */
public class SplashAdActivity extends BaseActivity {
	private FullImageView adIv;
	private TextView timeTv;

	private KJBitmap kjBitmap;
	private SplashAdEntity adEntity;

	private Handler handler;
	private int currentTime;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_splash_ad);
	}

	@Override
	public void initData() {
		super.initData();
		kjBitmap = new KJBitmap();
		handler = new Handler();
		try {
			adEntity = (SplashAdEntity) getIntent().getExtras().getSerializable(
					"ad");
			// If the extras hold no "ad" entry, the exception is logged and currentTime stays 0.
			// The first tick then shows "0s" and leaves straight away.
			currentTime = adEntity.showTime;
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}

	@Override
	public void initWidget() {
		super.initWidget();
		findViewById(R.id.skip_bt).setOnClickListener(this);
		timeTv = (TextView) findViewById(R.id.time);
		adIv = (FullImageView) findViewById(R.id.ad_iv);
		adIv.setOnClickListener(this);
		try {
			// Only the memory cache is consulted. If it returns null, the next line throws, the
			// catch logs it, and the image stays empty while the countdown still runs.
			Bitmap bitmap = kjBitmap.getMemoryCache(adEntity.img);
			float scaleX = Constans.SCREEN_WIDTH / bitmap.getWidth();
			float scaleY = Constans.SCREEN_HEIGHT / bitmap.getHeight();
			// The larger factor is used so the image covers both screen dimensions. For example, a
			// 1080x1920 screen and a 360x960 bitmap give 3 and 2, so the bitmap is scaled by 3.
			float scale = (scaleX > scaleY) ? scaleX : scaleY;
			bitmap = BitmapHelper.scaleWithXY(bitmap, scale, scale);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adIv.getLayoutParams();
			params.width = DensityUtils.getScreenW(SplashAdActivity.this);
			params.height = DensityUtils.getScreenH(SplashAdActivity.this);
			adIv.setLayoutParams(params);
			adIv.setBitmap(bitmap);
		} catch (Exception e) {
			KJLoger.exception(e);
		}

		runnable = new Runnable() {

			@Override
			public void run() {
				TMUtile.setText(timeTv, currentTime + "s", 0, (currentTime + "").length());
				if (currentTime > 0) {
					currentTime--;
					// The runnable shows the value first and then decrements it. A showTime of 3
					// displays 3, 2, 1 and 0, and getNext runs about three seconds after the first
					// tick.
					handler.postDelayed(runnable, 1000);
				} else {
					getNext();
				}
			}
		};
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ad_iv:
			try {
				if (!TextUtils.isEmpty(adEntity.url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(adEntity.url);
					intent.setData(content_url);
					startActivity(intent);
				}
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		case R.id.skip_bt:
			// The pending tick is removed first, so the countdown cannot call getNext a second
			// time after the skip.
			this.handler.removeCallbacks(runnable);
			getNext();
			break;
		default:
			break;
		}

	}

	/**
	 * 进入主页面
	 */
	private void getNext() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the ad from the back stack, so pressing back in MainActivity does not
		// return here.
		finish();
	}

	private Runnable runnable;

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The runnable is posted immediately, without a delay, so the current remaining value is
		// redrawn as soon as the screen comes back.
		handler.post(runnable);
	}

}
