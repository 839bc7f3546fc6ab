/*
 * Stand-in for KJFrame's KJActivityStack, written for this project from its callers: the one
 * list of live KJActivity screens (added on create, removed on destroy), searched by class.
 */
package org.kymjs.kjframe.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class KJActivityStack {

	private static final KJActivityStack instance = new KJActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	private KJActivityStack() {
	}

	public static KJActivityStack create() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The most recently created live activity of exactly this class, or null. */
	public synchronized Activity findActivity(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}
}
