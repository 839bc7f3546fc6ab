/*
 * Hosts two tabs, notices and messages, as fragments in R.id.layout that are shown and hidden
 * rather than replaced, so each keeps its state once added. The intent extra panduan picks the
 * starting tab. Clicks on the notice and message labels switch tabs and restyle the labels: the
 * active one gets the select_miss background and orange text, and the other gets no background and
 * white text.
 */
package com.BravoZa.tuimao.activity;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.fragment.MessageFragment;
import com.BravoZa.tuimao.fragment.NoticeFragment;

import org.kymjs.kjframe.utils.KJLoger;

public class NoticeActivity extends BaseActivity {
	TextView notice,message;
	int is;
	/**
	 * Both fragments are created with the activity but are only added to the container the first
	 * time their tab is shown.
	 */
	NoticeFragment noticeFragment = new NoticeFragment();
	MessageFragment messageFragment = new MessageFragment();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notice = (TextView)findViewById(R.id.notice);
		message=(TextView)findViewById(R.id.message);
		notice.setOnClickListener(click);
		message.setOnClickListener(click);
		Bundle bundle = this.getIntent().getExtras();
		is = bundle.getInt("panduan");
		FragmentTransaction ftranhp = getFragmentManager().beginTransaction();
		// message和notice显示隐藏切换
		if (is == 1) {
			notice.setBackgroundResource(R.drawable.select_miss);
			message.setBackgroundDrawable(null);
			notice.setTextColor(Color.parseColor("#eb8249"));
			message.setTextColor(Color.parseColor("#ffffff"));
			if (!messageFragment.isHidden()) {
				ftranhp.hide(messageFragment);
			}
			if (noticeFragment.isAdded()) {
				ftranhp.show(noticeFragment);
			} else {
				// add plus show runs only the first time; later selections find isAdded true and
				// just show the existing instance.
				ftranhp.add(R.id.layout, noticeFragment).show(noticeFragment);
			}
		} else if (is == 2) {
			message.setBackgroundResource(R.drawable.select_miss);
			notice.setBackgroundDrawable(null);
			message.setTextColor(Color.parseColor("#eb8249"));
			notice.setTextColor(Color.parseColor("#ffffff"));
			if (!noticeFragment.isHidden()) {
				ftranhp.hide(noticeFragment);
			}
			if (messageFragment.isAdded()) {
				ftranhp.show(messageFragment);
			} else {
				ftranhp.add(R.id.layout, messageFragment).show(messageFragment);
			}
		}
		ftranhp.commit();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_notice);
	}

	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new transaction is made per click. It is committed after the switch even when
			// neither id matches, in which case it is empty.
			FragmentTransaction ftranhp = getFragmentManager().beginTransaction();
			switch (v.getId()) {
			case R.id.notice:
				KJLoger.debug("++++++++++++");
				notice.setBackgroundResource(R.drawable.select_miss);
				message.setBackgroundDrawable(null);
				notice.setTextColor(Color.parseColor("#eb8249"));
				message.setTextColor(Color.parseColor("#ffffff"));
				if (!messageFragment.isHidden()) {
					ftranhp.hide(messageFragment);
				}
				if (noticeFragment.isAdded()) {
					ftranhp.show(noticeFragment);
				} else {
					ftranhp.add(R.id.layout, noticeFragment).show(noticeFragment);
				}
				break;
			case R.id.message:
				message.setBackgroundResource(R.drawable.select_miss);
				notice.setBackgroundDrawable(null);
				message.setTextColor(Color.parseColor("#eb8249"));
				notice.setTextColor(Color.parseColor("#ffffff"));
				if (!noticeFragment.isHidden()) {
					ftranhp.hide(noticeFragment);
				}
				if (messageFragment.isAdded()) {
					ftranhp.show(messageFragment);
				} else {
					ftranhp.add(R.id.layout, messageFragment).show(messageFragment);
				}
				break;
			}
			ftranhp.commit();
		}
	};
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_notice:
			finish();
			break;
		}
	}
}
