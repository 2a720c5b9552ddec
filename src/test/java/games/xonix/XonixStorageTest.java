/*
 * Tests the high score table in its own store, "xonixcheck", apart from the game's "xonixini".
 */
package games.xonix;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules of the high score table. */
public class XonixStorageTest {

	@Test
	public void checkAndUpdateRankTiesBelowAndDropTheLastPlace() {
		XonixStorage s = new XonixStorage("xonixcheck");
		int[] scores = { 50, 40, 30, 20, 10 };
		for (int i = 0; i < scores.length; i++) {
			s.username = "p" + i;
			assertTrue(s.update(scores[i]));
		}
		// check() gives the place a score would take: a tie ranks below the existing score, so 40
		// gets index 2, and 10 ties the last place and gets -1.
		assertEquals(2, s.check(40));
		assertEquals(-1, s.check(10));
		assertFalse(s.update(5));

		s.username = "new";
		// The new 40 goes in below the old 40, and the last place (10) drops out.
		assertTrue(s.update(40));
		assertArrayEquals(new int[] { 50, 40, 40, 30, 20 }, s.highScores);
		assertEquals("new", s.highNames[2]);
		assertEquals("p3", s.highNames[4]);
	}
}
