/*
 * Shows one of two fragment tabs, notices or messages, inside the R.id.layout container. Switching
 * uses hide and show instead of replace, so each fragment is added only once and keeps its view
 * between switches. The intent extra "panduan" picks the first tab: 1 means notices, 2 means
 * messages. Tapping a tab header restyles the headers: the selected one gets the select_miss
 * background and orange text, and the other is cleared to white text.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BravoZa.tuimao.fragment.MessageFragment;
import com.BravoZa.tuimao.fragment.NoticeFragment;

public class NoticeActivity extends Activity {
	TextView notice, message;
	/**
	 * The two fragments are created with the activity and added to the container only the first
	 * time their tab is chosen.
	 */
	NoticeFragment noticeFragment = new NoticeFragment();
	MessageFragment messageFragment = new MessageFragment();
	int is;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// null is passed instead of savedInstanceState, so no earlier fragment state is restored.
		// These two fields stay the only fragment instances.
		super.onCreate(null);
		setContentView(R.layout.activity_notice);
		notice = (TextView) findViewById(R.id.notice);
		message = (TextView) findViewById(R.id.message);
		notice.setOnClickListener(click);
		message.setOnClickListener(click);
		is = getIntent().getExtras().getInt("panduan");
		FragmentTransaction ftranhp = getFragmentManager().beginTransaction();
		// A "panduan" value other than 1 or 2 matches neither branch. The commit then runs an
		// empty transaction and no tab is shown.
		if (is == 1) {
			// 点击通知
			notice.setBackgroundResource(R.drawable.select_miss);
			message.setBackgroundDrawable(null);
			notice.setTextColor(Color.parseColor("#eb8249"));
			message.setTextColor(Color.parseColor("#ffffff"));
			// The other fragment is hidden only if it is showing. This fragment is added on its
			// first use and just shown after that.
			if (!messageFragment.isHidden()) {
				ftranhp.hide(messageFragment);
			}
			if (noticeFragment.isAdded()) {
				ftranhp.show(noticeFragment);
			} else {
				ftranhp.add(R.id.layout, noticeFragment).show(noticeFragment);
			}

		} else if (is == 2) {// 点击消息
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

	/**
	 * Only back_notice is handled here, and it closes the screen.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_notice:
			finish();
			break;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap builds one transaction, and it is committed after the switch. A tap on a
			// view other than these two commits an empty one.
			FragmentTransaction ftranhp = getFragmentManager()
					.beginTransaction();
			switch (v.getId()) {

			case R.id.notice:
				System.out.println("++++++++++++");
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
					ftranhp.add(R.id.layout, noticeFragment).show(
							noticeFragment);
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
					ftranhp.add(R.id.layout, messageFragment).show(
							messageFragment);
				}
				break;
			}
			ftranhp.commit();
		}
	};

}
