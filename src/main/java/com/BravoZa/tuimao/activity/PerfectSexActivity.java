/*
 * Second step of a profile-completion flow: it collects a sex choice and forwards it with the
 * province, city and birthday received from the previous screen. setRootView binds the views, and
 * initData attaches the listeners and reads the incoming extras. onClick then either closes the
 * screen or starts PerfectIndustryActivity with all four values.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;

public class PerfectSexActivity extends BaseActivity implements
		View.OnClickListener {

	private RadioGroup sex_radiogroup;
	private RadioButton man;
	private RadioButton woman;
	private Button next;
	private Button back,back_titile;
	Intent intent;

	String province, city, birthday;
	/**
	 * Starts at 1, the value the man button maps to, so 1 is forwarded even if the user never
	 * touches the group.
	 */
	int sex = 1;

	@Override
	public void setRootView() {
		setContentView(R.layout.perfect_sex);
		sex_radiogroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
		next = (Button) findViewById(R.id.next);
		back = (Button) findViewById(R.id.back);
		back_titile=(Button)findViewById(R.id.back_titile);
	}

	@Override
	public void initData() {
		super.initData();
		sex_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to 1 or 2; any other id keeps the previous
						// value.
						if (checkedId == man.getId()) {
							sex =1;
						} else if (checkedId == woman.getId()) {
							sex =2;
						}
					}
				});
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		back_titile.setOnClickListener(this);

		// A missing extra comes back as null and is passed on unchanged.
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		birthday = getIntent().getStringExtra("birthday");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next:
			if (sex < 0) {
				showToast("必须选择一项才可点击下一步");
			} else {
				intent = new Intent(PerfectSexActivity.this,
						PerfectIndustryActivity.class);
				// The same keys are reused, so the next screen receives the accumulated data plus
				// sex as an int.
				intent.putExtra("sex", sex);
				intent.putExtra("birthday", birthday);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				startActivity(intent);

			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.back_titile:
			finish();
			break;
		default:
			break;
		}
	}
}
