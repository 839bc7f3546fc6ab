/*
 * Shows interests as a checkbox list and tracks the selected positions in the public state map,
 * which callers read once the user is done. The constructor preselects items whose name appears in
 * the comma-separated interestname. Each bound row keeps its checkbox and the state map in step.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 爱好多选列表，state 中有值的位置为已选
 */
public class InterestAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position. A present key means selected and an absent key means not; the value
	 * is never false.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	/**
	 * @param interestname 已选爱好名称，逗号分隔，可为null
	 */
	public InterestAdapter(Context context, ArrayList<HashMap<String, Object>> list, String interestname) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		if (interestname != null) {
			// Matching is exact on each comma-separated part, so in "a, b" the part " b" with its
			// space does not match "b".
			List<String> names = Arrays.asList(interestname.split(","));
			for (int i = 0; i < list.size(); i++) {
				if (names.contains(String.valueOf(list.get(i).get("name")))) {
					state.put(i, true);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interest_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_interest);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_interest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(String.valueOf(list.get(position).get("name")));
		// The old listener is removed first; otherwise setChecked on a recycled row would fire the
		// previous row's listener and change the wrong position.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(state.get(position) != null);
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					state.put(position, true);
				} else {
					state.remove(position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the checkbox, which updates state through
				// its listener.
				holder.checkbox.toggle();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkbox;
	}
}
