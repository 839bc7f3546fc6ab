/*
 * Follows app start-up from the welcome screen. On the first run it goes through the lead pages to
 * main. Later runs show the server's full-screen ad first, or go straight to main when there is no
 * ad or the server's answer fails. First and later runs are told apart by the count preference in
 * the tuimao store, and laterRun() sets it to 1 before the welcome screen starts. The last test
 * checks that MainActivity's judge extra picks the starting tab and that checking another tab
 * shows that tab's fragment.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.entity.SplashAdEntity;
import com.BravoZa.tuimao.fragment.NavigationFragment;
import com.BravoZa.tuimao.fragment.SettingFragment;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

	private static void laterRun() {
		// Must run before WelcomeActivity starts, since the count decides between the lead pages
		// and the ad path.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "count", 1);
	}

	@Test
	public void firstRunShowsLeadPagesThenMain() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		Intent lead = waitForStarted(welcome);
		assertEquals(LeadActivity.class.getName(), lead.getComponent().getClassName());
		LeadActivity leadActivity = start(LeadActivity.class, lead);
		leadActivity.findViewById(R.id.skip).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(leadActivity).getComponent().getClassName());
		// the lead pages are shown once
		assertEquals(1, PreferenceHelper.readInt(leadActivity, "tuimao", "count", 0));
	}

	@Test
	public void laterRunShowsScreenAdFromServer() throws Exception {
		laterRun();
		WelcomeActivity welcome = start(WelcomeActivity.class);
		Intent splash = waitForStarted(welcome);
		assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());
		SplashAdEntity ad = (SplashAdEntity) splash.getSerializableExtra("ad");
		assertEquals("推猫：转发赚钱", ad.title);
		// The ad's showTime of 3 is what the countdown text shows as 3s below.
		assertEquals(3, ad.showTime);
		// the ad fills the screen with the seconds left and 跳过, then the main screen
		SplashAdActivity splashActivity = start(SplashAdActivity.class, splash);
		View root = splashActivity.getWindow().getDecorView();
		// Draws the whole window once into an off-screen bitmap of its own size, as a device would
		// draw the screen.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals("3s", ((TextView) splashActivity.findViewById(R.id.time)).getText().toString());
		splashActivity.findViewById(R.id.skip_bt).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(splashActivity).getComponent().getClassName());
	}

	@Test
	public void laterRunWithoutAdGoesToMain() throws Exception {
		laterRun();
		// An empty ad list leaves nothing to show, so welcome goes on to main.
		TuimaoServer.store().root().put("screen_ads", new org.json.JSONArray());
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void badServerAnswerGoesToMain() throws Exception {
		laterRun();
		// an ad entry the server can't read makes it answer 500
		TuimaoServer.store().root().put("screen_ads", new org.json.JSONArray().put("broken"));
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void judgeExtraPicksTheTab() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("judge", 4));
		// judge 4 checks the settings tab and puts SettingFragment in the tab container.
		assertEquals(R.id.rdb_set, ((RadioGroup) main.findViewById(R.id.tabs_rg)).getCheckedRadioButtonId());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.tab_content) instanceof SettingFragment);
		((RadioButton) main.findViewById(R.id.rdb_home)).setChecked(true);
		// After the switch, the shown fragment is found by visibility among all fragments the
		// manager holds.
		assertTrue(visibleFragment(main) instanceof NavigationFragment);
	}

	private static Fragment visibleFragment(Activity activity) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			// Returns the first visible fragment, or null when none is visible.
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}
}
