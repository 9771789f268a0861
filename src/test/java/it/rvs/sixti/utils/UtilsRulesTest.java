package it.rvs.sixti.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of Encryption and BackgroundMapper. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void encryptionRoundTripsOnlyWithItsKeyAndSha1IsStandard() throws Exception {
		String enc = Encryption.encrypt("device-key", "CPU 0000abcd");
		assertNotEquals("CPU 0000abcd", enc);
		assertEquals("CPU 0000abcd", Encryption.decrypt("device-key", enc));
		String other;
		try {
			other = Encryption.decrypt("other-key", enc); // AES/CBC: a wrong key almost always throws
		} catch (Exception expected) {
			other = null;
		}
		assertNotEquals("CPU 0000abcd", other);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encryption.sha1Hex("abc"));
	}

	@Test
	public void bestResourceFollowsItsDocumentedCases() {
		SparseArray<int[][]> map = new SparseArray<int[][]>();
		map.put(480, new int[][] { { 640, 1 }, { 800, 2 }, { 854, 3 } });
		assertEquals(2, BackgroundMapper.getBestResource(map, 480, 800, 9)); // exact height
		assertEquals(3, BackgroundMapper.getBestResource(map, 480, 700, 9)); // under the tallest
		assertEquals(1, BackgroundMapper.getBestResource(map, 480, 900, 9)); // taller than all
		assertEquals(9, BackgroundMapper.getBestResource(map, 320, 480, 9)); // unknown width
	}
}
