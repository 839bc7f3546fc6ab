/*
 * Stand-in for KJFrame's KJFragment, written for this project from its callers (base.BaseFragment
 * and the fragments under fragment/): onCreateView takes the root view from inflaterView(...),
 * then runs initData() and initWidget(root); clicks on views given this fragment as listener
 * reach widgetClick(View).
 */
package org.kymjs.kjframe.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class KJFragment extends Fragment implements View.OnClickListener {

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle);

	protected void initData() {
	}

	protected void initWidget(View parentView) {
	}

	protected void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		initData();
		initWidget(view);
		return view;
	}
}
