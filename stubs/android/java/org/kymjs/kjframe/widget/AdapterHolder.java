/*
 * Stand-in for KJFrame's AdapterHolder, written for this project from its callers (the
 * KJAdapter/CJAdapter subclasses): one list row, inflated once and kept as the row view's tag,
 * with its child views looked up once by id.
 */
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

public class AdapterHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	AdapterHolder(ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public AdapterHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public AdapterHolder setRating(int viewId, float rating) {
		RatingBar view = getView(viewId);
		view.setRating(rating);
		return this;
	}
}
