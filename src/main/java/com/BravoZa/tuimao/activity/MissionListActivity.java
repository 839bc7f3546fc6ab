/*
 * Hosts two MissionListFragment tabs, a general list and the user's own list, which
 * FragmentTabAdapter switches through the RadioGroup. setRootView finds the tab views and initData
 * reads the mission type from the intent. initWidget then uses that type to label both tabs and to
 * pick the adsNature passed to each fragment, so setRootView and initData must run before it.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.FragmentTabAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.fragment.MissionListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表页面
 */
public class MissionListActivity extends BaseActivity {

	private FragmentTabAdapter adapter;

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private RadioGroup rgs;
	private RadioButton mission_list_tb;
	private RadioButton my_mission_list_tb;
	public static final int REFRESH_REQUEST = 100;
	public static final String MISSION_TYPE = "mission_type";
	public static final int TYPE_MISSION_RED = 1;
	public static final int TYPE_MISSION_COMMON = 2;
	public static final int TYPE_MISSION_ACTIVITY = 3;

	private int type;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_mission);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		mission_list_tb = (RadioButton) findViewById(R.id.mission_list_rb);
		my_mission_list_tb = (RadioButton) findViewById(R.id.my_mission_list_rb);
	}

	@Override
	public void initData() {
		super.initData();
		// A missing extra gives 0, which matches no type. The tab labels then stay as the layout
		// sets them, and adsNature stays 1.
		type = getIntent().getIntExtra(MISSION_TYPE, 0);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		int adsNature = 1;
		// Maps type to adsNature: red gives 2, common gives 1 and activity gives 3.
		switch (type) {
		case TYPE_MISSION_RED:
			mission_list_tb.setText("红包列表");
			my_mission_list_tb.setText("我的红包");
			adsNature = 2;
			break;
		case TYPE_MISSION_COMMON:
			mission_list_tb.setText("任务列表");
			my_mission_list_tb.setText("我的任务");
			adsNature = 1;
			break;
		case TYPE_MISSION_ACTIVITY:
			mission_list_tb.setText("活动列表");
			my_mission_list_tb.setText("我的活动");
			adsNature = 3;
			break;
		default:
			break;
		}

		this.findViewById(R.id.back).setOnClickListener(this);
		// The false fragment is added first and the true one second. This list order is what
		// FragmentTabAdapter receives along with the radio group.
		fragments.add(MissionListFragment.getInstance(false, adsNature));
		fragments.add(MissionListFragment.getInstance(true, adsNature));
		adapter = new FragmentTabAdapter(this, fragments, R.id.mission_content,
				rgs);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
