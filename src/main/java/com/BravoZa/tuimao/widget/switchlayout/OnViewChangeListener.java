package com.BravoZa.tuimao.widget.switchlayout;

/**
 * Single callback reporting a view change as an integer index.
 */
public interface OnViewChangeListener {
	public void onViewChange(int viewIndex);
}
