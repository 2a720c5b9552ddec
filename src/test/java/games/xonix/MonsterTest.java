/*
 * Tests monster movement on a 10 by 10 outline. monster() calls init() before setting position,
 * direction and STEP_MOVE, so init cannot overwrite them.
 */
package games.xonix;

import org.junit.Test;

import static org.junit.Assert.*;

public class MonsterTest {

	static Monster monster(int type, int x, int y, int dx, int dy) {
		Monster m = new Monster(LinesTest.rectangle(10, 10), type);
		m.init();
		m.x = x;
		m.y = y;
		m.directX = dx;
		m.directY = dy;
		m.step = Monster.STEP_MOVE;
		return m;
	}

	static void assertAt(Monster m, int x, int y, int dx, int dy) {
		assertEquals("x", x, m.x);
		assertEquals("y", y, m.y);
		assertEquals("dx", dx, m.directX);
		assertEquals("dy", dy, m.directY);
	}

	@Test
	public void anAreaMonsterBouncesOffVerticalAndHorizontalLinesAndTurnsBackInACorner() {
		// At (9,5) the next cell x = 10 is the right line, so the step only flips dx, and the next
		// step goes to (8,6).
		Monster m = monster(Monster.TYPE_AREA, 9, 5, 1, 1);
		m.step();
		assertAt(m, 9, 5, -1, 1);
		m.step();
		assertAt(m, 8, 6, -1, 1);

		m = monster(Monster.TYPE_AREA, 5, 9, 1, 1);
		m.step();
		assertAt(m, 5, 9, 1, -1);

		// In a corner one step flips one direction and the next the other, then the monster moves
		// back diagonally to (8,8).
		m = monster(Monster.TYPE_AREA, 9, 9, 1, 1);
		m.step();
		m.step();
		assertAt(m, 9, 9, -1, -1);
		m.step();
		assertAt(m, 8, 8, -1, -1);
	}

	@Test
	public void aBorderMonsterTurnsAtACorner() {
		// A border monster reaches the corner (10,0) and turns down to (10,1); from (10,9) it
		// reaches (10,10) and turns left to (9,10).
		Monster m = monster(Monster.TYPE_BORDER, 9, 0, 1, 0);
		m.step();
		m.step();
		assertAt(m, 10, 1, 0, 1);
		m = monster(Monster.TYPE_BORDER, 10, 9, 0, 1);
		m.step();
		m.step();
		assertAt(m, 9, 10, -1, 0);
	}
}
