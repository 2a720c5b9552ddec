/*
 * Tests the life rules of Xonix_game on a paused game stepped by hand, ending any running game
 * after each test.
 */
package games.xonix;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static games.xonix.Emulator.*;
import static org.junit.Assert.*;

/** The game's rules on lives, on a paused game stepped by hand. */
public class XonixGameTest {

	@After
	public void endRunningGame() {
		endGame();
	}

	@Test
	public void anAreaMonsterTouchingTheCutTakesALifeAndSendsThePlayerBack() {
		Xonix_game g = newPausedGame();
		place(monster(Monster.TYPE_BORDER), 0, 0, 0, 0, false);
		Monster area = monster(Monster.TYPE_AREA);
		place(area, 2, 2, 0, 0, false);
		int x = g.player.x, y = g.player.y;
		key(Canvas.UP);
		steps(8);
		// Pressing UP again stops the player, so he stands in his cut eight cells above the
		// border.
		key(Canvas.UP);
		steps(1);
		assertEquals(Player.MODE_CUT, g.player.mode);
		assertEquals(y - 8, g.player.y);

		// Moving by (+1, +1) from (x - 1, y - 5), the monster reaches (x, y - 4), a cell of the
		// cut column, in one step.
		place(area, x - 1, y - 5, 1, 1, true);
		steps(1);
		assertEquals(2, g.player.lifeLeft);
		assertEquals(x, g.player.x);
		assertEquals(y, g.player.y);
		assertEquals(Player.MODE_MOVE, g.player.mode);
		assertEquals(0, g.player.cutWay.length);
	}

	@Test
	public void losingTheLastLifeWinsOverCompletingTheLevelInTheSameStep() {
		Xonix_game g = newPausedGame();
		place(monster(Monster.TYPE_AREA), 2, 2, 0, 0, false);
		place(monster(Monster.TYPE_BORDER), g.player.x + 1, g.nY - 1, -1, 0, true);
		g.player.lifeLeft = 1;
		// 70% is above the 65% target, yet the lost last life must leave levelCompleted false.
		Xonix_game.squareCurPercent = 70;
		steps(1);
		assertTrue(g.gameOver);
		assertFalse(g.levelCompleted);
	}
}
