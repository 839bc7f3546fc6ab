/*
 * Checks that the download area lists the two seeded apps, and that row 1 shows 推猫商家版 with a
 * rating of 4. Clicking that row must start an ACTION_VIEW intent for the app's download URL.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadPrefectureTest extends AppTestCase {

	@Test
	public void listsTheAppsAndOpensTheChosenDownload() throws Exception {
		DownloadPrefecture a = start(DownloadPrefecture.class);
		final ListView list = (ListView) a.findViewById(R.id.download_list);
		waitFor(new Check() {
			public boolean ok() {
				// Waits for exactly 2 rows, so an extra or missing app fails here.
				return list.getCount() == 2;
			}
		});
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("推猫商家版"));
		// The delta is 0, so the rating must be exactly 4.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
		list.performItemClick(row, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.sample-app.example/download/tuimao-business.apk", open.getDataString());
	}
}
