/*
 * Runs the scan-code mission for ad 9004. The six-image grid must load, sharing is refused until
 * images are chosen, and a sixth pick is refused. A share then pays the user, uses one of the ad's
 * free_times, and writes the combined picture to the cache.
 */
package com.BravoZa.tuimao.activity;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.kymjs.kjframe.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ScanCodeMissionActivityTest extends TaskTestCase {

	@Test
	public void fiveImagesAndTheCodeAreSharedToMoments() throws Exception {
		logIn();
		final ScanCodeMissionActivity a = start(ScanCodeMissionActivity.class, mission(ScanCodeMissionActivity.class, 9004));
		final GridView grid = (GridView) a.findViewById(R.id.images_table);
		waitFor(new Check() {
			public boolean ok() {
				// Six children means the whole image grid of mission 9004 has loaded.
				return grid.getChildCount() == 6;
			}
		});
		assertEquals("扫码关注推猫公众号", ((TextView) a.findViewById(R.id.mission_title)).getText().toString());
		a.findViewById(R.id.share_tv).performClick();
		// Sharing with no images chosen is refused and asks for five.
		assertEquals("请任选5张图片...", latestToast());
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		// Clicking all six makes the sixth click hit the five-image limit, so five stay chosen.
		assertEquals("亲，够了*_*", latestToast());
		a.findViewById(R.id.share_tv).performClick();
		((ViewGroup) waitShown(R.id.line_01)).getChildAt(0).performClick();
		waitToast("分享成功！");
		// The share pays 0.30 into the user's balance.
		assertEquals("0.30", user().getString("money"));
		assertEquals(29, ad(9004).getInt("free_times"));
		// the five pictures and the code went out as one puzzle picture
		assertNotNull(BitmapFactory.decodeFile(FileUtils.getSDCardPath() + "/kjframe/cache/tuwen/puzzle_bitmap.jpg"));
	}
}
