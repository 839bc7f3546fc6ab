/*
 * Binds each string map to a KJAdapter row, filling the name text, the rating and a picture loaded
 * through KJBitmap from the keys "name", "start" and "image".
 */
package com.BravoZa.tuimao.adapter;

import android.widget.AbsListView;

import com.BravoZa.tuimao.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 *TODO 应用下载列表适配器
 */
public class DownloadAdapter extends KJAdapter<HashMap<String, String>> {
	
	//KJFrame网络请求框架
	private KJBitmap kjBitmap = new KJBitmap();
	
	/**
	 *TODO 构造方法 ，初始化
	 *@param view
	 *@param mDatas
	 *@param itemLayoutId  
	 */
	public DownloadAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas,
			int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		super.convert(helper, item, isScrolling);
		helper.setText(R.id.name, item.get("name"));
		// The "start" value is parsed as an int, so a missing or non-numeric value throws
		// NumberFormatException here.
		helper.setRating(R.id.ratingBar, Integer.parseInt(item.get("start")));
		String urlpath = item.get("image");
		kjBitmap.display(helper.getView(R.id.img), urlpath, 0, 0, R.drawable.icon_nopic);
	}

}
