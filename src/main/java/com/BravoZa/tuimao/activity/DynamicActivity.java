/*
 * Hosts three tabs chosen by a radio group; each tab's fragment is added once into
 * R.id.dymanic_frame under a tag and is afterwards only shown or hidden, so switching tabs keeps
 * each fragment's state. onCreate first takes back any fragments the framework restored under
 * those tags. It then wires the listener and checks the user tab, and that check makes the
 * listener display the first fragment.
 */
package com.BravoZa.tuimao.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.fragment.ShouYiFragment;
import com.BravoZa.tuimao.fragment.TiXianFragemnt;
import com.BravoZa.tuimao.fragment.UserFragment;

public class DynamicActivity extends BaseActivity {

	RadioGroup select_dynamic;
	RadioButton user_dynamic, tixian_dynamic, shouyi_dynamic;
	/**
	 * These default instances are replaced in onCreate by restored fragments when tags "user",
	 * "tixian" or "shouyi" are found.
	 */
	UserFragment userFragment = new UserFragment();
	TiXianFragemnt tiXianFragemnt = new TiXianFragemnt();
	ShouYiFragment shouYiFragment = new ShouYiFragment();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_dynamic);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时取回系统已恢复的fragment，不再重复添加
		if (getFragmentManager().findFragmentByTag("user") != null) {
			userFragment = (UserFragment) getFragmentManager().findFragmentByTag("user");
		}
		if (getFragmentManager().findFragmentByTag("tixian") != null) {
			tiXianFragemnt = (TiXianFragemnt) getFragmentManager().findFragmentByTag("tixian");
		}
		if (getFragmentManager().findFragmentByTag("shouyi") != null) {
			shouYiFragment = (ShouYiFragment) getFragmentManager().findFragmentByTag("shouyi");
		}
		select_dynamic = (RadioGroup) findViewById(R.id.select_dynamic);// 用户首页布局
		user_dynamic = (RadioButton) findViewById(R.id.user_dynamic);// 用户按钮
		tixian_dynamic = (RadioButton) findViewById(R.id.tixian_dynamic);// 提现按钮
		shouyi_dynamic = (RadioButton) findViewById(R.id.shouyi_dynamic);// 收益按钮
		select_dynamic.setOnCheckedChangeListener(listener);
		// The listener is attached before this call, so checking the user tab fires it and
		// displays the user fragment on first open.
		user_dynamic.setChecked(true);
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_dynamic:
			finish();
			break;

		default:
			break;
		}

	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// One transaction per selection: hide the other two fragments if they were added, then
			// show the chosen one or add it the first time. A single commit at the end applies the
			// whole swap together.
			FragmentTransaction ftranhp = getFragmentManager()
					.beginTransaction();// 得到fragment的管理器

			switch (checkedId) {
			case R.id.user_dynamic:

				if (tiXianFragemnt.isAdded()) {
					ftranhp.hide(tiXianFragemnt);
				}
				if (shouYiFragment.isAdded()) {
					ftranhp.hide(shouYiFragment);
				}
				if (userFragment.isAdded()) {
					// 当fragment已经设置，只需要将fragment显示出来
					ftranhp.show(userFragment);
				} else {
					// 首次创建fragment设置

					ftranhp.add(R.id.dymanic_frame, userFragment, "user").show(
							userFragment);
				}

				break;
			case R.id.tixian_dynamic:
				if (userFragment.isAdded()) {
					ftranhp.hide(userFragment);
				}
				if (shouYiFragment.isAdded()) {
					ftranhp.hide(shouYiFragment);
				}
				if (tiXianFragemnt.isAdded()) {
					// 当fragment已经设置，只需要将fragment显示出来
					ftranhp.show(tiXianFragemnt);
				} else {
					// 首次创建fragment设置

					ftranhp.add(R.id.dymanic_frame, tiXianFragemnt, "tixian").show(
							tiXianFragemnt);
				}

				break;
			case R.id.shouyi_dynamic:
				if (userFragment.isAdded()) {
					ftranhp.hide(userFragment);
				}
				if (tiXianFragemnt.isAdded()) {
					ftranhp.hide(tiXianFragemnt);
				}
				if (shouYiFragment.isAdded()) {
					// 当fragment已经设置，只需要将fragment显示出来
					ftranhp.show(shouYiFragment);
				} else {
					// 首次创建fragment设置
					ftranhp.add(R.id.dymanic_frame, shouYiFragment, "shouyi").show(
							shouYiFragment);
				}
				break;

			default:
				break;
			}
			ftranhp.commit();// 提交修改
		}
	};

}
