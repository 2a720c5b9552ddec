/*
 * Tests the player's cut rules on a 10 by 10 outline, starting at (5,10) on the bottom line; go()
 * sets a direction, then steps n times.
 */
package games.xonix;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class PlayerTest {
	Player p;

	@Before
	public void playerOnTheBottomOfATenByTenField() {
		p = new Player(LinesTest.rectangle(10, 10));
		p.init();
		p.x = 5;
		p.y = 10;
	}

	void go(int step, int n) {
		p.setNewStep(step);
		for (int i = 0; i < n; i++)
			p.step();
	}

	@Test
	public void aReversedDirectionDuringACutIsRefused() {
		// Three steps up leave the border at y = 7 and start a cut.
		go(Player.STEP_UP, 3);
		assertEquals(Player.MODE_CUT, p.mode);
		// Reversing down during a cut is refused: the player stops where he is, still cutting,
		// with no life lost.
		go(Player.STEP_DOWN, 1);
		assertEquals(7, p.y);
		assertEquals(Unit.STEP_STOP, p.step);
		assertEquals(Player.MODE_CUT, p.mode);
		assertEquals(3, p.lifeLeft);
	}

	@Test
	public void aCutRunningIntoItselfCostsALifeAndGoesBackToItsStart() {
		// The path goes up to (5,6), right to (7,6), down to (7,8), then left to (5,8), a cell of
		// its own path, which costs a life and returns the player to (5,10) with the cut cleared.
		go(Player.STEP_UP, 4);
		go(Player.STEP_RIGHT, 2);
		go(Player.STEP_DOWN, 2);
		go(Player.STEP_LEFT, 2);
		assertEquals(2, p.lifeLeft);
		assertEquals(5, p.x);
		assertEquals(10, p.y);
		assertEquals(Player.MODE_MOVE, p.mode);
		assertEquals(0, p.cutWay.length);
	}
}
