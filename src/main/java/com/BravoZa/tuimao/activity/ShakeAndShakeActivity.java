/*
 * Runs the shake-to-sign-in screen. initData creates the shake listener and registers a callback.
 * The first shake stops the listener, starts a two-part panel animation, and plays a sound with a
 * vibration. When the upper animation starts, the sign-in request is posted and a dialog is placed
 * over the panels. When it ends, the dialog closes, SinginActivity opens and this screen finishes.
 * onHttpSuccess reports the reply and re-arms the listener only for one specific failure message,
 * and onPause and onResume stop and restart the listener.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.ShakeDialog;
import com.BravoZa.tuimao.utils.ShakeListener;
import com.BravoZa.tuimao.widget.flake.FlakeView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 摇一摇界面
 */
public class ShakeAndShakeActivity extends BaseActivity {
	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	ImageView yao_bg;
	ImageView yao_text;
	ImageView catcoin;
	FlakeView flakeView;
	Context context;
	PopupWindow popwindow;
	private RelativeLayout shakeImgUp;
	private RelativeLayout shakeImgDown;
	ShakeDialog dialog;
	boolean isSkip = true;

	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_shake);
		// Views are looked up right after the layout is set, because startAnim later reads their
		// heights.
		findViewById();
	}

	/**
	 * A no-argument helper, separate from Activity's findViewById(int) that it calls.
	 */
	public void findViewById(){
		yao_bg = (ImageView) findViewById(R.id.yao_bg);
		yao_text = (ImageView) findViewById(R.id.yao_text);
		catcoin = (ImageView) findViewById(R.id.catcoin);
		shakeImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		shakeImgDown = (RelativeLayout) findViewById(R.id.shakeImgDown);
	}

	@Override
	public void initData() {
		super.initData();
		context = ShakeAndShakeActivity.this;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.shakeimg_up);
		BitmapFactory.decodeResource(getResources(),
				R.drawable.singin_yao_bg);


		// onResume creates a listener too, but only when this field is still null.
		mShakeListener = new ShakeListener(this);
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		shake();
	}
	
	public void myclick(View v){
		switch (v.getId()) {
		case R.id.back_singin:
			this.finish();
			break;
		default:
			break;
		}
	}



	/**
	 * 摇动
	 */
	private void shake() {
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						// The listener is stopped first so further shakes cannot start the
						// animation again while it runs.
						mShakeListener.stop();
						try {

							startAnim(); // 开始 摇一摇手掌动画

							// 开始播放声音
							MediaPlayer player = MediaPlayer.create(context,
									R.raw.shake_sound);
							player.start();

							// 震动
							mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 执行摇一摇动画
	 */
	public void startAnim() {
		// Each panel moves half of yao_bg's height and then back. With a height of 800, the upper
		// panel goes to -400 and returns to 0.
		AnimationSet animup = new AnimationSet(true);

		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(0, 0, 0,
				-yao_bg.getHeight() / 2);
		mytranslateanimup0.setDuration(1000);
		mytranslateanimup0.setFillAfter(true);

		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(0, 0, 0,
				yao_bg.getHeight() / 2);
		mytranslateanimup1.setFillAfter(true);
		// The 1000 ms offset starts the return move after the first move ends, so each set runs
		// for 2 seconds.
		mytranslateanimup1.setStartOffset(1000);
		mytranslateanimup1.setDuration(1000);
		animup.addAnimation(mytranslateanimup0);// 添加动画，可以是多个
		animup.addAnimation(mytranslateanimup1);// 添加动画，可以是多个
		shakeImgUp.startAnimation(animup);

		AnimationSet animdown = new AnimationSet(true);

		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(0, 0, 0,
				yao_bg.getHeight() / 2);
		mytranslateanimdn0.setDuration(1000);
		mytranslateanimdn0.setFillAfter(true);

		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(0, 0, 0,
				-yao_bg.getHeight() / 2);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		mytranslateanimdn1.setFillAfter(true);
		animdown.addAnimation(mytranslateanimdn0);// 添加动画，可以是多个
		animdown.addAnimation(mytranslateanimdn1);// 添加动画，可以是多个

		shakeImgDown.startAnimation(animdown);

		// Only the upper set has a listener, and the lower set runs with the same timing.
		animup.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始
				////////////////////// 签到方法在这里
				singupdatd();

				yao_text.setVisibility(View.GONE);
				catcoin.setVisibility(View.VISIBLE);
				// 摇签到弹窗
				try {
					dialog = new ShakeDialog(context
							, R.style.shake_dialog);
					dialog.show();
					// 获取Dialog布局
					Window dialogWindow = dialog.getWindow();
					// 获取对话框当前的参数
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// With TOP|LEFT gravity, lp.x and lp.y are offsets from the screen's top-left
					// corner.
					dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
					// 获取屏幕尺寸
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay();
					// The dialog sits 150 px left of the centre and is a third of the screen wide.
					// A 1080-px screen gives x = 390 and width = 360.
					lp.x = d.getWidth()/2-150; // 设置X位置
					lp.y = shakeImgDown.getHeight(); // 设置Y位置
					lp.height = shakeImgDown.getHeight();
					lp.width = d.getWidth()/3;
					dialogWindow.setAttributes(lp);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//动画结束
				dialog.dismiss();
				Intent intent = new Intent(context, SinginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_out, R.anim.translate_in);
				// Finishing here keeps Back from returning to the shake screen once the calendar
				// opens.
				finish();
			}
		});
	}

	/**
	 * 改变view的位置（通过layout）
	 * 
	 * @param view
	 * @param x
	 *            ,点x坐标
	 * @param y
	 *            ，点y坐标
	 */
	public static void setLayout(View view, int x, int y) {
		// Copies the view's current size into margin params and sets margins left x, top y, right
		// x+width, bottom y+height. For x=10, y=20 and a 100×50 view, that gives margins 10, 20,
		// 110, 70.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				view.getLayoutParams());
		margin.setMargins(x, y, x + margin.width, y + margin.height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);
	}

	public void singupdatd(){

		// 设置请求数据uid,token,version
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// The installed app's version code goes with each sign-in request.
			jsonObj.put("version", SystemTool.getAppVersionCode(this));
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://api.app.example/user/usersign");
	}
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);

		try {
			// A reply without "status" throws before any toast, and the catch only logs it.
			int status = response.getInt("status");
			isSkip = true;
			if (status == 1) {
				showToast(context,"签到成功！",Toast.LENGTH_LONG);
				String msg = response.getString("msg");
				KJLoger.debug("签到金额："+msg);
			}else if(status == -3){
				showToast(context,"请登录后操作！",Toast.LENGTH_LONG);
				isSkip = false;
			}else {
				String msg = response.getString("msg");
				// Only this exact message re-arms the listener and registers the shake callback
				// again. Any other failure message is just shown.
				if(msg.equals("签到失败")){
					showToast(context,"签到失败,请重新签到!",Toast.LENGTH_LONG);
					mShakeListener.start();
					shake();
				}else {
					showToast(context, msg,Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}


	/*
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (flakeView != null) {
			flakeView.pause();
		}

		if (mShakeListener != null) {
			mShakeListener.stop();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Creates a listener if none exists yet. Otherwise it restarts the one stopped in onPause
		// or by a shake.
		if (mShakeListener == null) {
			mShakeListener = new ShakeListener(this);
		} else {
			mShakeListener.start();
		}
	}
}
