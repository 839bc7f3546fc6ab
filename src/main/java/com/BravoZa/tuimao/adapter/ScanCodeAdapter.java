/*
 * Shows a grid of images loaded from each ImageEntity's httpUrl and lets the user toggle up to
 * five of them. onItemClick flips entity.selected and keeps selectCount in step with it. saveImage
 * and getSelectImages later walk the same entities and take only the selected ones. isAble reports
 * whether exactly five are selected.
 */
package com.BravoZa.tuimao.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.ScanCodeMissionActivity;
import com.BravoZa.tuimao.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class ScanCodeAdapter extends CJAdapter<ImageEntity> {

	/**
	 * Matches the number of selected entities as long as selections change only through
	 * onItemClick, and stays within 0 to 5.
	 */
	private int selectCount = 0;
	private KJBitmap kjBitmap;

	public ScanCodeAdapter(AbsListView view, Collection<ImageEntity> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
		this.kjBitmap = new KJBitmap();
	}

	@Override
	public void convert(AdapterHolder helper, ImageEntity item, boolean isSliding) {
		try {
			kjBitmap.display(helper.getView(R.id.icon), item.httpUrl);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		try {
			ImageEntity entity = getItem(position);
			ImageView selectedTv = (ImageView) view.findViewById(R.id.selected);
			if (entity.selected) {
				selectCount--;
				selectedTv.setImageResource(R.drawable.item_not_selected);
				entity.selected = false;
			} else {
				// A sixth selection is refused with a toast, and nothing changes. mCxt must be a
				// ScanCodeMissionActivity, otherwise the cast exception is caught and logged.
				if (selectCount >= 5) {
					((ScanCodeMissionActivity) mCxt).showToast("亲，够了*_*");
					return;
				}
				selectCount++;
				selectedTv.setImageResource(R.drawable.item_yes_selected);
				entity.selected = true;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public ArrayList<String> saveImage() {
		ArrayList<String> paths = new ArrayList<String>();
		try {
			// The data collection must be an ArrayList; otherwise the cast fails, the exception is
			// logged and an empty list is returned.
			ArrayList<ImageEntity> entities = (ArrayList<ImageEntity>)mDatas;
			int count = entities.size();
			for (int i = 0; i < count; i++) {
				ImageEntity entity = entities.get(i);
				if(entity.selected){
					// Each path is added before its save is started, so a save that throws stops
					// the loop with that path already in the result.
					paths.add(entity.nativePath);
					kjBitmap.saveImage(mCxt,entity.httpUrl,entity.nativePath,false,false);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return paths;
	}
	
	public ArrayList<Bitmap> getSelectImages(){
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			ArrayList<ImageEntity> entities = (ArrayList<ImageEntity>)mDatas;
			int count = entities.size();
			for (int i = 0; i < count; i++) {
				ImageEntity entity = entities.get(i);
				if(entity.selected){
					// Only the memory cache is read; nothing is loaded from the network or from
					// disk here.
					bitmaps.add(kjBitmap.getMemoryCache(entity.httpUrl));
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return bitmaps;
	}
	
	public boolean isAble(){
		// Only exactly five counts. For example, 4 selected returns false.
		if(selectCount == 5){
			return true;
		}else{
			return false;
		}
	}
}
