/*
 * Hosts four tab fragments behind a RadioGroup and selects the tab named by the judge extra, both
 * at creation and whenever a new Intent arrives. The FragmentTabAdapter constructor shows the
 * first fragment and listens to the group, so checking a button here switches fragments through
 * it.
 */
package com.BravoZa.tuimao.activity;

import android.app.Fragment;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.FragmentTabAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.fragment.MissionListFragment;
import com.BravoZa.tuimao.fragment.NavigationFragment;
import com.BravoZa.tuimao.fragment.PersonFragment;
import com.BravoZa.tuimao.fragment.SettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、任务、我的、设置四个标签。
 * Intent 参数 judge 选择标签，从1开始：1首页，2任务，3我的，4设置；没有时为首页。
 */
public class MainActivity extends BaseActivity {

	private RadioGroup tabs_rg;
	private RadioButton[] tabs;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
		tabs = new RadioButton[] { (RadioButton) findViewById(R.id.rdb_home),
				(RadioButton) findViewById(R.id.rdb_mission), (RadioButton) findViewById(R.id.rdb_person),
				(RadioButton) findViewById(R.id.rdb_set) };
		// The order must match the order of the buttons in the group, because the adapter maps
		// child index i to fragment i.
		fragments.add(NavigationFragment.getInstance(this));
		fragments.add(MissionListFragment.getInstance(false, 1));
		fragments.add(new PersonFragment());
		fragments.add(SettingFragment.getInstance(this));
		new FragmentTabAdapter(this, fragments, R.id.tab_content, tabs_rg);
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later readers. For example, judge 3 checks
		// tabs[2], the person tab.
		setIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		int judge = intent.getIntExtra("judge", 1);
		// Out-of-range values such as 0 or 5 leave the current tab unchanged.
		if (judge >= 1 && judge <= tabs.length) {
			tabs[judge - 1].setChecked(true);
		}
	}
}
