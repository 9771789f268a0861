/*
 * Checks that Encryption round-trips only with its key and gives the usual SHA-1 digest, that
 * JSONClient.callHTTP decodes UTF-8 correctly across read boundaries, and how
 * BackgroundMapper.getBestResource picks a resource by screen width and height.
 */
package it.rvs.sixti.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.SparseArray;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of Encryption, BackgroundMapper and JSONClient. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void encryptionRoundTripsOnlyWithItsKeyAndSha1IsStandard() throws Exception {
		String enc = Encryption.encrypt("device-key", "CPU 0000abcd");
		assertNotEquals("CPU 0000abcd", enc);
		assertEquals("CPU 0000abcd", Encryption.decrypt("device-key", enc));
		// A wrong key may throw or decode to other text; either way the result must differ from
		// the plaintext.
		String other;
		try {
			other = Encryption.decrypt("other-key", enc); // AES/CBC: a wrong key almost always throws
		} catch (Exception expected) {
			other = null;
		}
		assertNotEquals("CPU 0000abcd", other);
		// The well-known SHA-1 digest of 'abc', as lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encryption.sha1Hex("abc"));
	}

	@Test
	public void answerKeepsACharacterSplitBetweenTwoReads() throws Exception {
		final String text = "{testo:'" + "a".repeat(1015) + "\u00e8 gi\u00e0'}"; // the \u00e8 spans bytes 1024-1025
		// Port 0 lets the system choose a free loopback port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Decoding each read on its own would break the split character, so the whole text
			// must come back unchanged.
			assertEquals(text, JSONClient.callHTTP("http://127.0.0.1:" + server.getAddress().getPort() + "/").getData());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bestResourceFollowsItsDocumentedCases() {
		SparseArray<int[][]> map = new SparseArray<int[][]>();
		// Width 480 lists the heights 640, 800 and 854, each paired with the resource id returned
		// for it; 9 is the fallback.
		map.put(480, new int[][] { { 640, 1 }, { 800, 2 }, { 854, 3 } });
		assertEquals(2, BackgroundMapper.getBestResource(map, 480, 800, 9)); // exact height
		assertEquals(3, BackgroundMapper.getBestResource(map, 480, 700, 9)); // under the tallest
		assertEquals(1, BackgroundMapper.getBestResource(map, 480, 900, 9)); // taller than all
		assertEquals(9, BackgroundMapper.getBestResource(map, 320, 480, 9)); // unknown width
	}
}
