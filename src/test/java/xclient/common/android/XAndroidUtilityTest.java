/*
 * Checks XAndroidUtility's static helpers on plain inputs: the length-prefixed argument packing
 * and how decoding handles broken input, the power-of-two bitmap sample size, and single-field
 * lookup in JSON text.
 */
package xclient.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the engine's messages rest on: the argument packing, bitmap sampling and JSON fields.
 */
@RunWith(RobolectricTestRunner.class)
public class XAndroidUtilityTest
{
	@Test
	public void packingRoundTripsAnyText()
	{
		// Empty strings at both ends and text that looks like length headers: the round trip works
		// only if decoding follows the lengths, not separators.
		String[] args = {"", "a:b", "12:", "3:x", "", "ünï|,;\n", ""};
		assertArrayEquals(args, XAndroidUtility.StrDecodeArgs(XAndroidUtility.StrEncodeArgs(args)));
		// Each argument is packed as its length, a colon and its text; an empty one becomes "0:".
		assertEquals("2:ab0:3:x:1", XAndroidUtility.StrEncodeArgs("ab", "", "x:1"));
		assertEquals("", XAndroidUtility.StrEncodeArgs());
		assertEquals(0, XAndroidUtility.StrDecodeArgs(null).length);
		assertEquals(0, XAndroidUtility.StrDecodeArgs("").length);
		// A null argument comes back as an empty string.
		assertArrayEquals(new String[] {"OnNotchFit", "true", "", "0"},
				XAndroidUtility.StrDecodeArgs(XAndroidUtility.StrEncodeMethodWithArg("OnNotchFit", "true", null, "0")));
		assertArrayEquals(new String[] {"OnWebViewCreate"},
				XAndroidUtility.StrDecodeArgs(XAndroidUtility.StrEncodeMethodWithArg("OnWebViewCreate")));
	}

	@Test
	public void decodingStopsAtBrokenPacking()
	{
		// "9:xy" claims nine characters where two remain, so decoding keeps "ab" and stops.
		assertArrayEquals(new String[] {"ab"}, XAndroidUtility.StrDecodeArgs("2:ab9:xy"));
		assertEquals(0, XAndroidUtility.StrDecodeArgs("true").length);
		assertEquals(0, XAndroidUtility.StrDecodeArgs("-1:x").length);
		assertEquals(0, XAndroidUtility.StrDecodeArgs(":x").length);
	}

	@Test
	public void bitmapScaleIsTheLargestPowerOfTwoKeepingTheTarget()
	{
		// Unknown source sizes or a zero target give no downsampling.
		assertEquals(1, XAndroidUtility.BitmapComputeScale(-1, -1, 320, 470));
		assertEquals(1, XAndroidUtility.BitmapComputeScale(2048, 2048, 0, 0));
		assertEquals(1, XAndroidUtility.BitmapComputeScale(100, 100, 320, 470));
		assertEquals(1, XAndroidUtility.BitmapComputeScale(320, 470, 320, 470));
		// 1280 / 4 = 320 and 1880 / 4 = 470 still meet the target, while 8 would undershoot.
		assertEquals(4, XAndroidUtility.BitmapComputeScale(1280, 1880, 320, 470));
		// At 4, 1279 / 4 = 319.75 falls below 320, so the scale drops to 2.
		assertEquals(2, XAndroidUtility.BitmapComputeScale(1279, 1880, 320, 470));
		// Halving 600 gives 300, below the 470 target height, so the scale stays 1.
		assertEquals(1, XAndroidUtility.BitmapComputeScale(4000, 600, 320, 470));
	}

	@Test
	public void jsonFieldOrEmpty()
	{
		assertEquals("u42", XAndroidUtility.StrArgFromJson("{\"user_key\":\"u42\",\"n\":7}", "user_key"));
		assertEquals("7", XAndroidUtility.StrArgFromJson("{\"user_key\":\"u42\",\"n\":7}", "n"));
		// A missing key, text that isn't JSON and null all give "".
		assertEquals("", XAndroidUtility.StrArgFromJson("{\"n\":7}", "user_key"));
		assertEquals("", XAndroidUtility.StrArgFromJson("not json", "user_key"));
		assertEquals("", XAndroidUtility.StrArgFromJson(null, "user_key"));
	}
}
