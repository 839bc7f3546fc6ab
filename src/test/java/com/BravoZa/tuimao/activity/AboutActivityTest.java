/*
 * Checks that the about and agreement screens show pages served by the server. It fetches the URL
 * each web view last loaded and searches the body for expected text.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestCase {

	/** The page the screen's web view loads, as the server answers it. */
	private static String page(WebView web) throws Exception {
		// Opens the URL the shadow recorded as last loaded. This works only after the screen has
		// loaded a URL.
		InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// UTF-8 body.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void aboutAndAgreementPagesComeFromServer() throws Exception {
		// The "is" extra set to 1 is expected to select the about page and its title.
		AboutActivity about = start(AboutActivity.class, new Intent().putExtra("is", 1));
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
		assertTrue(page((WebView) about.findViewById(R.id.webv)).contains("推猫是一个转发广告赚钱的平台"));

		AgreementActivity agreement = start(AgreementActivity.class);
		assertTrue(page((WebView) agreement.findViewById(R.id.webv)).contains("<h3>推猫用户协议</h3>"));
	}
}
