package com.BravoZa.tuimao.widget.tmpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh {@link ListView}. Scrolling to the end of the list calls the
 * {@link PullToRefreshBase.OnLastItemVisibleListener}.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mLastItemListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mLastItemListener != null)
					mLastItemListener.onLastItemVisible();
			}

			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				mLastItemVisible = totalCount > 0 && first + visibleCount >= totalCount - 1;
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		if (list.getVisibility() != VISIBLE || list.getCount() == 0) return true;
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mLastItemListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** Shows the view instead of the list while the list is empty; a view without a parent goes in its place. */
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() == null) addViewInternal(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mRefreshableView.setEmptyView(emptyView);
	}
}
