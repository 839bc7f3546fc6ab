/*
 * Shared helpers for the task-screen tests: they build the launch intent that carries a task id,
 * read an ad from the stub server's store, and find a view inside whichever dialog is showing,
 * with a polling variant for dialogs that appear asynchronously.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.BravoZa.tuimao.AppTestCase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TuimaoServer;

/** Helpers of the tests of the task screens (issue 4). */
public abstract class TaskTestCase extends AppTestCase {

	/** The intent the mission lists start a task screen with. */
	static Intent mission(Class<?> screen, long adsId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("missionId", adsId);
	}

	/**
	 * The stub server's ads record whose ads_id matches, or whatever the store gives when none
	 * does.
	 */
	static JSONObject ad(long adsId) {
		return TuimaoServer.store().find("ads", "ads_id", adsId);
	}

	/** The view with this id in a dialog that shows, or null. */
	static View shown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and later dismissed stay in the shown list, so only those
			// still showing are searched.
			View v = d.isShowing() ? d.getWindow().findViewById(id) : null;
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Waits for the view with this id to show in a dialog. */
	static View waitShown(final int id) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return shown(id) != null;
			}
		});
		// The view is looked up again once the check passes, because the check keeps no result.
		return shown(id);
	}
}
