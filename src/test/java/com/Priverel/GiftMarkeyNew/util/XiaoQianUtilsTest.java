package com.Priverel.GiftMarkeyNew.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XiaoQianUtilsTest {

	@Test
	public void mimaShufflesTheDigitsOfIdPlus62341() {
		// 62341: digits (hundred-thousands .. ones) 0 6 2 3 4 1, taken in the order 6 2 5 3 4 1
		assertEquals("046321", XiaoQianUtils.updateMima(0));
		// 123456 + 62341 = 185797
		assertEquals("198757", XiaoQianUtils.updateMima(123456));
		// 937659 + 62341 = 1000000: only the low six digits count
		assertEquals("000000", XiaoQianUtils.updateMima(937659));
	}
}
