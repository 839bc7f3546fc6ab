/*
 * Checks the level web page for a logged-in user with 120 points and for a logged-out visitor.
 * page takes the URL the WebView last loaded, fetches it over the network and reads the whole body
 * as UTF-8. The assertions therefore run against the served HTML rather than the view.
 */
package com.BravoZa.tuimao.activity;

import android.webkit.WebView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LevelActivityTest extends AppTestCase {

	private static String page(LevelActivity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.webview_level)).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// With the \A delimiter, the Scanner's single token is the whole stream.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void pageShowsTheUsersLevel() throws Exception {
		logIn();
		user().put("point", 120);
		String html = page(start(LevelActivity.class));
		assertTrue(html, html.contains("LV1 白银会员") && html.contains("经验值：120"));
	}

	@Test
	public void pageAsksToLogInWithoutLogin() throws Exception {
		String html = page(start(LevelActivity.class));
		assertTrue(html, html.contains("请先登录"));
	}
}
