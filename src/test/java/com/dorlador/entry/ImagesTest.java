/*
 * Checks two image helpers. ImageUtil.loadImage downloads a picture from the test server into a
 * cache file named by the MD5 of its URL, reports it through a callback, and afterwards serves it
 * from that file.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorlador.entry.utils.GetBitMap;
import com.dorlador.entry.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	@Test
	public void imageIsDownloadedOnceThenServedFromTheCache() throws Exception {
		String url = TestSupport.server().base() + "/pic/p1.png";
		final Bitmap[] loaded = new Bitmap[1];
		final String path = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(url));
		// Deleting any cached copy forces a download, so the first call returns null and delivers
		// the bitmap only through the callback.
		new File(path).delete();
		assertNull(ImageUtil.loadImage(url, new ImageUtil.ImageCallback() {
			public void loadImage(Bitmap bitmap, String imagePath) {
				assertEquals(path, imagePath);
				loaded[0] = bitmap;
			}
		}));
		TestSupport.waitFor(() -> loaded[0] != null);
		assertEquals(150, loaded[0].getWidth());
		assertTrue(new File(path).exists());
		// Once the file exists, a call returns the bitmap at once, even with a null callback.
		assertEquals(210, ImageUtil.loadImage(url, null).getHeight());
	}

	@Test
	public void montageDrawsThePictureInsideACopyOfTheFrame() {
		Bitmap frame = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		Bitmap src = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		// GetBitMap.montageBitmap returns a bitmap the size of the frame.
		Bitmap m = GetBitMap.montageBitmap(frame, src, 4, 5);
		assertEquals(100, m.getWidth());
		assertEquals(80, m.getHeight());
		assertEquals(Color.RED, m.getPixel(2, 2));
		assertEquals(Color.BLUE, m.getPixel(50, 40));
		// The frame is still red at the centre, so the picture was drawn on a copy and not on the
		// frame itself.
		assertEquals(Color.RED, frame.getPixel(50, 40));
	}
}
