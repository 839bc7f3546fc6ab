/*
 * Stand-in for KJFrame's KJActivity, written for this project from its callers (base.BaseActivity
 * and the screens under activity/): onCreate runs setRootView(), fills the @BindView fields, then
 * initData() and initWidget(); clicks on views given this activity as listener reach
 * widgetClick(View). The activity is kept in KJActivityStack while it lives.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class KJActivity extends Activity implements View.OnClickListener {

	/** This activity, for the subclasses' anonymous classes. */
	public Activity aty;

	/** Sets the content view. */
	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aty = this;
		KJActivityStack.create().addActivity(this);
		super.onCreate(savedInstanceState);
		logState("onCreate");
		setRootView();
		bindViews();
		initData();
		initWidget();
	}

	private void bindViews() {
		for (Class<?> c = getClass(); c != null && c != KJActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = findViewById(bind.id());
				if (view != null && bind.click()) {
					view.setOnClickListener(this);
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Starts cls from aty and finishes aty. */
	public void skipActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
		aty.finish();
	}

	@Override
	protected void onDestroy() {
		KJActivityStack.create().removeActivity(this);
		logState("onDestroy");
		super.onDestroy();
	}

	private void logState(String state) {
		KJLoger.state(getClass().getName(), " ---------" + state);
	}
}
