package com.BravoZa.tuimao.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.BravoZa.tuimao.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: draws the adapter's items around the current one in the middle, moves them with
 * the finger or a fling and comes to rest on the item nearest the middle. A cyclic wheel goes on
 * from the last item to the first.
 */
public class WheelView extends View {

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5, currentItem, lastScrollY;
	private boolean cyclic, scrolling;
	/** How far, in pixels, the items stand moved up from the current item's rest place. */
	private float offset;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll(distanceY);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x3fffffff, 0x3fffffff);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item at index: wrapped round on a cyclic wheel, else kept within the items. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) return;
		scroller.forceFinished(true);
		offset = 0;
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
		}
	}

	private void doScroll(float delta) {
		int count = count();
		if (count == 0) return;
		float pos = currentItem * itemHeight + offset + delta;
		if (cyclic) {
			float total = count * itemHeight;
			pos = (pos % total + total) % total;
		} else {
			pos = Math.max(0, Math.min(pos, (count - 1) * itemHeight));
		}
		int item = Math.round(pos / itemHeight);
		offset = pos - item * itemHeight;
		currentItem = item % count;
		invalidate();
	}

	/** Moves the nearest item to the middle; once there, the scrolling has finished. */
	private void justify() {
		if (Math.abs(offset) > 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
			invalidate();
		} else {
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (!scrolling || !scroller.computeScrollOffset()) return;
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (scroller.isFinished()) justify();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) return false;
		if (!gestures.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < count(); i++) width = Math.max(width, paint.measureText(adapter.getText(i).toString()));
		setMeasuredDimension(resolveSize((int) width + 2 * itemHeight, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float cy = getHeight() / 2f, half = itemHeight / 2f;
		paint.setColor(0xffcccccc);
		canvas.drawLine(0, cy - half, getWidth(), cy - half, paint);
		canvas.drawLine(0, cy + half, getWidth(), cy + half, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float base = -(fm.ascent + fm.descent) / 2;
		int n = getHeight() / itemHeight / 2 + 1;
		for (int i = -n; i <= n; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) index = (index % count + count) % count;
			else if (index < 0 || index >= count) continue;
			float y = cy + i * itemHeight - offset;
			// items fade towards the edges
			float fade = Math.min(1, Math.abs(y - cy) / cy);
			paint.setColor(0xff333333);
			paint.setAlpha((int) (255 * (1 - 0.75f * fade)));
			canvas.drawText(adapter.getText(index).toString(), getWidth() / 2f, y + base, paint);
		}
	}
}
