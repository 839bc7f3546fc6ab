/*
 * Plain stand-in for Baidu's MapView (map renderer), written for this project from its caller: an
 * empty FrameLayout that draws no map and holds the BaiduMap its caller configures.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * onResume, onPause and onDestroy do nothing in this stub, unlike Baidu's MapView, which
	 * starts, pauses and frees its map rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
