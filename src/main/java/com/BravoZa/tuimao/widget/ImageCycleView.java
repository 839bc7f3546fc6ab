/*
 * Each page is a full-size ImageView stacked in the frame, and only the current one is visible.
 * The dot row is added last so it sits on top, at the bottom. setImageResources rebuilds
 * everything and stops paging, so startImageCycle must be called afterwards. Swipes are caught in
 * onInterceptTouchEvent and finished in onTouchEvent.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Banner carousel: one page an entry of the list (its "img" is the picture), a row of dots for
 * the pages, a swipe or every 4 s moves to the next page, a tap reports the page's position.
 */
public class ImageCycleView extends FrameLayout {

	private static final long DELAY = 4000;
	private final ArrayList<ImageView> pages = new ArrayList<ImageView>();
	private final LinearLayout dots;
	private int current;
	private float downX;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Each run shows the next page and reposts itself, so one pending callback keeps the
			// cycle going until it is removed.
			show(current + 1, 1);
			postDelayed(this, DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
	}

	public void setImageResources(List<HashMap<String, String>> list,
			final ImageCycleViewListener listener) {
		// Stopping first keeps a pending tick from paging through views that are about to be
		// removed.
		pushImageCycle();
		removeAllViews();
		dots.removeAllViews();
		pages.clear();
		// A dot is 6 dp on each side. At density 3 that is 18 px, with 9 px side margins and 18 px
		// top and bottom margins.
		int dot = (int) (getResources().getDisplayMetrics().density * 6);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pages.add(page);
			listener.displayImage(list.get(i).get("img"), page);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
			params.setMargins(dot / 2, dot, dot / 2, dot);
			dots.addView(new View(getContext()), params);
		}
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		show(0, 0);
	}

	/** Starts moving to the next page every few seconds. */
	public void startImageCycle() {
		removeCallbacks(next);
		// A single page has nowhere to move, so no timer is started.
		if (pages.size() > 1) {
			postDelayed(next, DELAY);
		}
	}

	/** Stops the automatic paging. */
	public void pushImageCycle() {
		removeCallbacks(next);
	}

	private void show(int index, int direction) {
		if (pages.isEmpty()) {
			return;
		}
		// Wraps both ways: with 3 pages, index 3 becomes 0 and index -1 becomes 2.
		current = (index + pages.size()) % pages.size();
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == current ? VISIBLE : GONE);
			dots.getChildAt(i).setBackgroundColor(i == current ? 0xffff681d : 0xccffffff);
		}
		if (direction != 0) {
			// For direction 1 the new page slides in from one width to the right, and for -1 from
			// the left.
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, direction,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			slide.setDuration(300);
			pages.get(current).startAnimation(slide);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pages.size() > 1
				&& Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// Once the finger moves sideways past the touch slop, the parent is told not to
			// intercept, so an enclosing scroller cannot take the swipe. Returning true sends the
			// rest of the gesture to onTouchEvent.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && pages.size() > 1) {
			// A leftward release advances to the next page and a rightward one goes back.
			// Restarting the timer gives the new page a full 4 s.
			int direction = ev.getX() < downX ? 1 : -1;
			show(current + direction, direction);
			startImageCycle();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		pushImageCycle();
		super.onDetachedFromWindow();
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}
}
