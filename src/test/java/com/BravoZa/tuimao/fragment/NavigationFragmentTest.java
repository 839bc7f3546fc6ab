/*
 * Tests the home tab. Its banner carousel loads from the stub server, and a banner that opens
 * shows its link in the preview screen with sharing available. The three list entries open the
 * task list with types 1, 2 and 3, the download and strategy entries open their screens, and a
 * pull reloads the banners. Without a network, the no-network layout and its running progress
 * animation show and the carousel stays empty.
 */
package com.BravoZa.tuimao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.DownloadPrefecture;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.MissionListActivity;
import com.BravoZa.tuimao.activity.PreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationFragmentTest extends AppTestCase {

	/**
	 * Passes when the carousel holds n pages plus its dot row; n = -1 asks for no children at all.
	 */
	private static Check pages(final ViewGroup cycle, final int n) {
		return new Check() {
			public boolean ok() {
				return cycle.getChildCount() == n + 1; // the pages and the row of dots
			}
		};
	}

	@Test
	public void homeShowsBannersAndOpensItsEntries() throws Exception {
		MainActivity main = start(MainActivity.class);
		ViewGroup cycle = (ViewGroup) main.findViewById(R.id.cycle_view);
		waitFor(pages(cycle, 2));
		cycle.getChildAt(0).performClick();
		Intent banner = waitForStarted(main);
		assertEquals("http://wap.portal.example/article-index-article-xinshou.html", banner.getStringExtra("url"));
		// The preview screen is started by hand with the banner's intent, because the click only
		// records the start.
		PreviewActivity preview = start(PreviewActivity.class, banner);
		assertEquals(banner.getStringExtra("url"), shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.share).getVisibility());
		// a banner whose urlType is not 1 opens nothing
		cycle.getChildAt(1).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		int[] entries = { R.id.red_bt, R.id.mission_bt, R.id.activity_bt };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(MissionListActivity.class.getName(), list.getComponent().getClassName());
			// The entries, in the order red, task and activity, give types 1, 2 and 3, which is i
			// + 1.
			assertEquals(i + 1, list.getIntExtra(MissionListActivity.MISSION_TYPE, 0));
		}
		main.findViewById(R.id.download_bt).performClick();
		assertEquals(DownloadPrefecture.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.make_money).performClick();
		Intent strategy = shadowOf(main).getNextStartedActivity();
		preview = start(PreviewActivity.class, strategy);
		assertEquals("http://wap.portal.example/article-index-article-gongnue.html",
				shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());
		// The strategy page is shown without the share button, unlike the banner's page.
		assertEquals(View.GONE, preview.findViewById(R.id.share).getVisibility());

		// pulling the page down reloads the banners
		TuimaoServer.store().array("banners").remove(1);
		pull(main.findViewById(R.id.pull_fresh), 10, 60, 500, 500);
		// One banner was removed, so after the reload one page remains.
		waitFor(pages(cycle, 1));
	}

	@Test
	public void offlineShowsTheNoNetworkLayoutInsteadOfBanners() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the main screen starts offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.disner_layout).getVisibility());
		AnimationDrawable progress = (AnimationDrawable) ((ImageView) main.findViewById(R.id.progress_view)).getDrawable();
		assertTrue(progress.isRunning());
		// Lets real time pass before polling that the carousel has stayed empty.
		Thread.sleep(500);
		waitFor(pages((ViewGroup) main.findViewById(R.id.cycle_view), -1));
	}
}
