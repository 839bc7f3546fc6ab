/*
 * Binds each income map to a CJAdapter row, writing "money", "time" and "income_percent" into
 * three text views.
 */
package com.BravoZa.tuimao.adapter;

import android.widget.AbsListView;

import com.BravoZa.tuimao.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MyinfoAdapter extends CJAdapter<HashMap<String, String>> {

	public MyinfoAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
		
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item, boolean isScrolling) {
		helper.setText(R.id.shouyi_money,item.get("money"));
		// The "time" value goes into the view with the id shouyi_name.
		helper.setText(R.id.shouyi_name, item.get("time"));
		helper.setText(R.id.read_income, item.get("income_percent"));
	}
}
