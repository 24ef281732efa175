/*
 * Runs two image filters on a solid 24×24 bitmap, in the call order of
 * SevRecoderActivity.processImageTask: process on a wrapping Image, then copyPixelsFromBuffer,
 * then getImage. BlackWhiteFilter must give equal red, green and blue that differ from the input
 * colour. PaintBorderFilter must paint an edge pixel red and leave the centre pixel unchanged.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

	/** 与 SevRecoderActivity.processImageTask 相同的调用顺序 */
	private static Bitmap apply(IImageFilter filter, Bitmap in) {
		Image img = filter.process(new Image(in));
		img.copyPixelsFromBuffer();
		return img.getImage();
	}

	@Test
	public void blackWhiteGivesGreyAndBorderPaintsTheEdge() {
		Bitmap in = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		in.eraseColor(Color.rgb(200, 40, 90));

		int grey = apply(new BlackWhiteFilter(), in).getPixel(12, 12);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		assertNotEquals(in.getPixel(12, 12), grey);

		Bitmap border = apply(new PaintBorderFilter(0xff0000), in);
		// Pixel (0, 5) lies on the left edge. The filter is given 0xff0000, and that pixel is
		// expected to read as opaque Color.RED.
		assertEquals(Color.RED, border.getPixel(0, 5));
		assertEquals(in.getPixel(12, 12), border.getPixel(12, 12));
	}
}
