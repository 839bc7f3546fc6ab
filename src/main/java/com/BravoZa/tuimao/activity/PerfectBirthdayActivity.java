/*
 * First profile step, where a birthday is picked from a date dialog. The chosen text is stored in
 * birthday and shown in place of the label. The province and city from the launch intent are
 * passed on with it to the sex step.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.oversroll.DateDialog;

public class PerfectBirthdayActivity extends BaseActivity implements View.OnClickListener{
	private Button back_titile,back,next;
	private LinearLayout birthday_click;//点击整个生日布局
	private ImageView img;//箭头icon
	private TextView text;//“生日”
	Intent intent;
	/**
	 * Starts empty so the next button can use the length alone to tell that no date has been
	 * chosen yet.
	 */
	String birthday = "";
	String province, city;//省份、城市
	AlertDialog dialog;
	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perfect_birthday);
		next = (Button) findViewById(R.id.next);
		back_titile = (Button) findViewById(R.id.back_titile);
		back = (Button) findViewById(R.id.back);
		birthday_click = (LinearLayout) findViewById(R.id.birthday_click);
		text = (TextView) findViewById(R.id.text);
		img = (ImageView) findViewById(R.id.img);
	}

	@Override
	public void initData() {
		super.initData();
		back_titile.setOnClickListener(this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		birthday_click.setOnClickListener(this);
		province = getIntent().getStringExtra("province");//所在省份
		city = getIntent().getStringExtra("city");//所在城市

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.back_titile:
			finish();
			break;
		case R.id.next:
			// Blocks moving on until the dialog's confirm button has set a date.
			if (birthday.length() == 0){
				showToast("必须选择一项才可点击下一步");
				return;
			} else {
				intent = new Intent(this,PerfectSexActivity.class);
				intent.putExtra("birthday", birthday);
				intent.putExtra("province", province);//所在省份
				intent.putExtra("city", city);//所在城市
				startActivity(intent);
			}
			break;
		case R.id.birthday_click:	
			// The arrow icon is hidden once the picker has been opened.
			img.setVisibility(View.GONE);
			// A new dialog is built on every tap and receives the current birthday string.
			final DateDialog dialog = new DateDialog(aty, true, birthday);
			dialog.show();
			dialog.confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The value is read before the dialog is dismissed. It replaces both the
					// stored birthday and the label text, which is enlarged to 18.
					String time = dialog.getTime();
					dialog.dismiss();
					birthday = time;
					text.setText(birthday);
					text.setTextSize(18);
				}
			});
			break;
		}
		
	}
}
