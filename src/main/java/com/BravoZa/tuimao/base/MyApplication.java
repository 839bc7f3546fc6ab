/*
 * Sets up the app's third-party services once per process: ShareSDK, AVOSCloud with crash
 * reporting and push, and silenced KJLoger output. It then registers this installation for push,
 * tagged with the saved user id when there is one. It also holds a few process-wide values that
 * any component can reach through the Application object; these are not persisted and reset when
 * the process restarts.
 */
package com.BravoZa.tuimao.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.BravoZa.tuimao.activity.WelcomeActivity;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;

import org.json.JSONArray;
import org.kymjs.kjframe.utils.KJLoger;

public class MyApplication extends Application {
	JSONArray array;
	String[] ss;
	String edit;

	public String getEdit() {
		return edit;
	}

	public void setEdit(String edit) {
		this.edit = edit;
	}

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	@Override
	public void onCreate() {
		ShareSDK.initSDK(this);
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID",
				"YOUR_AVOS_APP_KEY");
		KJLoger.DEBUG_LOG = false;
		KJLoger.IS_DEBUG = false;
		KJLoger.openActivityState(false);
		AVAnalytics.enableCrashReport(this, true);
		// A return within 180000 ms, three minutes, counts as the same analytics session.
		AVAnalytics.setSessionContinueMillis(180000);
		PushService.setDefaultPushCallback(this, WelcomeActivity.class);
		PushService.subscribe(this, "public", WelcomeActivity.class);
		SharedPreferences share = getSharedPreferences("tuimao", Activity.MODE_PRIVATE);
		// Same file name and key as readUID in the base classes; when no id is saved, the
		// installation is saved without the kuserid tag.
		String userid = share.getString("kUID_KEY", "");
		if (!TextUtils.isEmpty(userid)) {
			AVInstallation pushObject = AVInstallation.getCurrentInstallation();
			pushObject.put("kuserid", userid);
			pushObject.saveInBackground();
		} else {
			AVInstallation.getCurrentInstallation().saveInBackground();
		}
		super.onCreate();
	}

	private int curIndex;

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

}
