/*
 * Shows a one-time guide: three full-screen images in a ViewFlipper with a matching row of dots.
 * Flings are detected for the whole activity in dispatchTouchEvent. Left flings advance, or enter
 * the main screen from the last page, and right flings go back. onViewChange keeps the dots and
 * the skip label in step with the shown page, and enterMain records that the guide was seen before
 * starting MainActivity.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.switchlayout.OnViewChangeListener;

/**
 * 第一次启动的引导页，左右滑动翻页，最后一页点击或点"跳过"进入主页
 */
public class LeadActivity extends BaseActivity implements OnViewChangeListener {

	private static final int[] PAGES = { R.drawable.guide_350_01, R.drawable.guide_350_02,
			R.drawable.guide_350_03 };

	private ViewFlipper flipper;
	private LinearLayout viewGroup;
	private Button skip;
	private ImageView[] dots;
	private GestureDetector detector;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_lead);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		flipper = (ViewFlipper) findViewById(R.id.viewpager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(this);
		// Dots are created one per page in the same loop, so dot i always matches page i.
		dots = new ImageView[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[i]);
			flipper.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dots[i] = new ImageView(this);
			dots[i].setPadding(8, 0, 8, 0);
			viewGroup.addView(dots[i]);
		}
		// 最后一页点击进入
		flipper.getChildAt(PAGES.length - 1).setOnClickListener(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// dx is end X minus start X, so a leftward swipe is negative. For example, a swipe
				// from 400 to 300 gives -100, which passes the 50-pixel threshold and advances. On
				// the first page a right swipe returns false and does nothing.
				if (dx < -50) {
					if (flipper.getDisplayedChild() == PAGES.length - 1) {
						enterMain();
					} else {
						flipper.showNext();
						onViewChange(flipper.getDisplayedChild());
					}
					return true;
				} else if (dx > 50 && flipper.getDisplayedChild() > 0) {
					flipper.showPrevious();
					onViewChange(flipper.getDisplayedChild());
					return true;
				}
				return false;
			}
		});
		onViewChange(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 翻页的滑动不再当作点击
		if (detector.onTouchEvent(ev)) {
			// A consumed fling is turned into a cancel before normal dispatch, so the last page's
			// click listener does not also fire.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onViewChange(int viewIndex) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == viewIndex ? R.drawable.lead_yes : R.drawable.lead_no);
		}
		skip.setText(viewIndex == PAGES.length - 1 ? "立即体验" : "跳过");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Every view registered here, the skip button and the last page, leads into the main
		// screen.
		enterMain();
	}

	/**
	 * 记下已看过引导页(count不再为0)，进入主页
	 */
	private void enterMain() {
		// Both a fling and a click can reach here. The finishing check keeps MainActivity from
		// being started twice.
		if (isFinishing()) {
			return;
		}
		writeShare("count", 1);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
