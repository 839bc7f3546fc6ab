/*
 * Stand-in for KJFrame's CJAdapter, written for this project from its callers: a KJAdapter whose
 * subclasses must fill the row and that can serve as the list's item click listener.
 */
package org.kymjs.kjframe.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.Collection;

public abstract class CJAdapter<T> extends KJAdapter<T> implements AdapterView.OnItemClickListener {

	public CJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
