/*
 * Stand-in for KJFrame's KJAdapter, written for this project from its callers: a BaseAdapter over
 * a Collection whose rows are one layout; subclasses fill a row in convert(...). isScrolling is
 * always false here: the adapter does not take the list's scroll listener.
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class KJAdapter<T> extends BaseAdapter {

	protected Collection<T> mDatas;
	protected final int mItemLayoutId;
	protected Context mCxt;

	public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
		this.mCxt = view.getContext();
		this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/** Shows datas instead of the current items. */
	public void refresh(Collection<T> datas) {
		mDatas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		if (mDatas instanceof List) {
			return ((List<T>) mDatas).get(position);
		}
		Iterator<T> it = mDatas.iterator();
		for (int i = 0; i < position; i++) {
			it.next();
		}
		return it.next();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder = convertView == null ? new AdapterHolder(parent, mItemLayoutId)
				: (AdapterHolder) convertView.getTag();
		convert(holder, getItem(position), false);
		return holder.getConvertView();
	}

	/** Fills one row with item. */
	public void convert(AdapterHolder helper, T item, boolean isScrolling) {
	}
}
