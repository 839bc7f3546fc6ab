/*
 * Keeps a RadioGroup and a list of fragments in step. The constructor adds fragment 0 and checks
 * the first button. onCheckedChanged then maps the checked button's child index to a fragment, and
 * showTab swaps it in with one hide/show transaction.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.base.BaseFragment;

import java.util.List;

/**
 * RadioGroup 切换 Fragment：选中第 i 个 RadioButton 显示第 i 个 Fragment。
 * 每个 Fragment 只添加一次，之后显示/隐藏；再次显示时刷新。
 * 首次显示时也收到 onHiddenChanged(false)，与之后的每次显示一样。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<? extends Fragment> fragments;
	private RadioGroup rgs;
	private FragmentManager fragmentManager;
	private int fragmentContentId;
	private int currentTab;

	public FragmentTabAdapter(Activity activity, List<? extends Fragment> fragments, int fragmentContentId,
			RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentContentId = fragmentContentId;
		fragmentManager = activity.getFragmentManager();

		// 默认显示第一页
		fragmentManager.beginTransaction().add(fragmentContentId, fragments.get(0)).commit();
		// Running the pending transaction attaches the fragment before onHiddenChanged is
		// delivered by hand.
		fragmentManager.executePendingTransactions();
		fragments.get(0).onHiddenChanged(false);
		if (rgs.getChildCount() > 0) {
			// The listener is registered after this check, so the initial check does not call
			// showTab; currentTab is already 0.
			rgs.check(rgs.getChildAt(0).getId());
		}
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				return;
			}
		}
	}

	private void showTab(int idx) {
		// Re-selecting the current tab, or a button beyond the end of the list, does nothing.
		if (idx == currentTab || idx >= fragments.size()) {
			return;
		}
		Fragment fragment = fragments.get(idx);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.hide(fragments.get(currentTab));
		boolean added = fragment.isAdded();
		if (added) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		fragmentManager.executePendingTransactions();
		// Updated after the commit, so the next switch hides this fragment.
		currentTab = idx;
		if (!added) {
			// Newly added fragments get the manual onHiddenChanged(false). Fragments shown again
			// get refresh instead, when they extend BaseFragment.
			fragment.onHiddenChanged(false);
		} else if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).refresh();
		}
	}
}
