/*
 * Runs the MIDlet once in the headless host that Emulator starts, and checks each job a player
 * sees: the title form, drawing, movement, cuts, monsters, lives, level completion, game over,
 * high scores, pausing, the game menu and the code keys. Most tests start a paused game with
 * newPausedGame, park or aim the monsters with place, and advance the game by hand with steps or
 * stepUntil, so each outcome comes from a known number of steps. All tests share one JVM, so
 * static game state and the "xonixini" record store carry over from test to test.
 */
package games.xonix;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static games.xonix.Emulator.*;
import static org.junit.Assert.*;

/** One test a job of the MIDlet (exit has its own JVM in ExitTest). */
public class JobsTest {

	@BeforeClass
	public static void startMIDlet() {
		// start() returns at once if a MIDlet is already running, so this is harmless when another
		// class in the JVM has started it.
		start();
	}

	@After
	public void endRunningGame() {
		// Stops a game thread left alive, so no test's thread keeps running into the next test or
		// past the last one.
		endGame();
	}

	@Test
	public void titleFormShowsImageWithStartAndExit() {
		// firstScreen is whatever the host showed first, as recorded by start().
		assertSame(Xonix_MIDlet.titleScreen, firstScreen);
		assertEquals("Mobile XONIX", Xonix_MIDlet.titleScreen.getTitle());
		assertEquals("Start Exit", labels(Xonix_MIDlet.titleScreen));
		assertNotNull(((ImageItem) Xonix_MIDlet.titleScreen.get(0)).getImage());
	}

	@Test
	public void newGameDrawsBorderPlayerMonstersAndInfoLine() {
		Xonix_game g = newPausedGame();
		shown(canvas());
		// A new game puts the player in the middle of the bottom line, for example at (20, 29)
		// when nX = 40 and nY = 30.
		assertEquals(g.nX / 2, g.player.x);
		assertEquals(g.nY - 1, g.player.y);

		Recorder r = paint();
		// The info line reads captured percent, target percent, score, then one star per life:
		// three stars here and two after a life is lost in the border monster test.
		assertEquals("0%(65%)  0 ***", r.text);
		// cell() samples the pixel just inside a cell's top left corner, so only the last fill
		// over that cell counts.
		assertEquals(Xonix_canvas.col_border, r.cell(g.nX - 1, g.nY / 2));
		assertEquals(Xonix_canvas.col_playermove, r.cell(g.player.x, g.player.y));
		assertEquals(2, g.monstersNum);
		for (int i = 0; i < g.monstersNum; i++)
			assertEquals(g.monsters[i].color, r.cell(g.monsters[i].x, g.monsters[i].y));
	}

	@Test
	public void directionsMoveAlongTheBorderAndTheSameOneStops() {
		Xonix_game g = newPausedGame();
		// Both monsters stand still far from the player, so only the keys decide where the player
		// goes.
		place(monster(Monster.TYPE_BORDER), g.nX - 1, 0, 0, 0, false);
		place(monster(Monster.TYPE_AREA), g.nX / 2, g.nY / 2, 0, 0, false);
		int x = g.player.x, bottom = g.nY - 1;

		key(Canvas.LEFT);
		steps(3);
		assertEquals(x - 3, g.player.x);
		// Pressing the direction the player already moves in stops him, so the next two steps
		// leave x unchanged.
		key(Canvas.LEFT);
		steps(2);
		assertEquals(x - 3, g.player.x);
		// On the border a reversed direction is taken at once, unlike during a cut (see
		// PlayerTest).
		key(Canvas.RIGHT);
		steps(1);
		assertEquals(x - 2, g.player.x);
		key(Canvas.LEFT);
		steps(x - 2);
		// After x - 2 steps left the player is in the bottom left corner, and UP takes him up the
		// left line.
		key(Canvas.UP);
		steps(2);
		assertEquals(0, g.player.x);
		assertEquals(bottom - 2, g.player.y);
		key(Canvas.DOWN);
		steps(1);
		assertEquals(bottom - 1, g.player.y);
		// The player never left the outline, so he is still in MODE_MOVE and no cut began.
		assertEquals(Player.MODE_MOVE, g.player.mode);
	}

	/** Cuts from the bottom border straight up to the top. */
	static void cutUp(Xonix_game g) {
		key(Canvas.UP);
		// 2 * nY steps is ample for a straight cut across the height; the cut is over when the
		// player is back in MODE_MOVE on the top line.
		stepUntil(() -> g.player.y == 0 && g.player.mode == Player.MODE_MOVE, 2 * g.nY);
	}

	@Test
	public void aCutAcrossTheFieldKeepsTheLargerPartAndScoresItsPercent() {
		Xonix_game g = newPausedGame();
		place(monster(Monster.TYPE_BORDER), 0, 2, 0, 0, false);
		place(monster(Monster.TYPE_AREA), 2, g.nY / 2, 0, 0, false);
		// The field is checked by identity below: a finished cut must replace it with a new Lines.
		Lines before = g.field;
		int w = g.nX - 1, x = g.player.x;

		key(Canvas.UP);
		steps(1);
		assertEquals(Player.MODE_CUT, g.player.mode);
		stepUntil(() -> g.player.mode == Player.MODE_MOVE, 2 * g.nY);

		assertEquals(0, g.player.y);
		assertNotSame(before, g.field);
		// The larger part is kept; for example nX = 40, nY = 30 gives w = 39 and x = 20, so kept =
		// max(20, 19) * 29 = 580 of 39 * 29 = 1131 cells.
		int kept = Math.max(x, w - x) * (g.nY - 1);
		assertEquals(kept, g.field.calculateSquare());
		// Integer percent of the captured cells: 100 * (1131 - 580) / 1131 = 55100 / 1131 = 48 in
		// the example above.
		assertEquals(100 * (w * (g.nY - 1) - kept) / (w * (g.nY - 1)), Xonix_game.squareCurPercent);
		assertTrue(Xonix_game.squareCurPercent > 0);
		assertEquals(Xonix_game.squareCurPercent, canvas().getScore());
		assertEquals(3, g.player.lifeLeft);
	}

	@Test
	public void monstersKeepToAreaAndBorderAndCapturedOnesAreRemoved() {
		Xonix_game g = newPausedGame();
		Monster area = monster(Monster.TYPE_AREA), border = monster(Monster.TYPE_BORDER);
		// The border monster starts one cell right of the player and moves right, away from him.
		place(border, g.player.x + 1, g.nY - 1, 1, 0, true);
		int ax = area.x, ay = area.y, bx = border.x;
		for (int i = 0; i < 150; i++) {
			g.step();
			// pointBelongArea is false on the outline, so the area monster must stay strictly
			// inside the field; a non-zero pointBelongLine puts the border monster on some line.
			assertTrue(g.field.pointBelongArea(area.x, area.y));
			assertTrue(g.field.pointBelongLine(border.x, border.y) > 0);
		}
		assertTrue(area.x != ax || area.y != ay);
		assertTrue(border.x != bx);

		// With both monsters to the right of the cut, the test expects both to be captured and
		// removed and the whole field to count as 100%.
		place(area, g.nX - 5, g.nY / 2, 0, 0, false);
		place(border, g.nX - 3, 0, 0, 0, false);
		cutUp(g);
		assertEquals(0, g.monstersNum);
		assertEquals(100, Xonix_game.squareCurPercent);
	}

	@Test
	public void theBorderMonsterTakesALifeAndIsThrownToTheOppositeLine() {
		Xonix_game g = newPausedGame();
		place(monster(Monster.TYPE_AREA), 2, 2, 0, 0, false);
		Monster border = monster(Monster.TYPE_BORDER);
		// Aimed left at the player from two cells away, the border monster meets him within two
		// steps.
		place(border, g.player.x + 2, g.nY - 1, -1, 0, true);
		int x = g.player.x;

		steps(2);
		assertEquals(2, g.player.lifeLeft);
		assertEquals(x, g.player.x);
		// After the hit the border monster is expected on the top line, opposite the bottom line
		// where it was.
		assertEquals(0, border.y);
		assertEquals("0%(65%)  0 **", paint().text);
	}

	@Test
	public void everyHundredAndTwentyPointsGiveALife() {
		Xonix_game g = newPausedGame();
		place(monster(Monster.TYPE_AREA), 2, 2, 0, 0, false);
		place(monster(Monster.TYPE_BORDER), 0, 2, 0, 0, false);
		// One point short of 120 gives no life; at 120 the test allows two steps for the extra
		// life.
		g.score = 119;
		steps(1);
		assertEquals(3, g.player.lifeLeft);
		g.score = 120;
		steps(2);
		assertEquals(4, g.player.lifeLeft);
	}

	@Test
	public void sixtyFivePercentCompletesTheLevelAndNextStartsTheNextOne() {
		Xonix_game g = newPausedGame();
		// x1 lies 35% of the width left of x0; with w = 39 and x0 = 20, x1 = 20 - 1365 / 100 = 7,
		// and the area monster stands between them at x = 13.
		int w = g.nX - 1, x0 = g.player.x, x1 = x0 - w * 35 / 100;
		place(monster(Monster.TYPE_AREA), (x0 + x1) / 2, g.nY / 2, 0, 0, false);
		place(monster(Monster.TYPE_BORDER), 0, 0, 0, 0, false);
		// The first cut alone captures too little, so the level goes on.
		cutUp(g);
		assertFalse(g.levelCompleted);
		key(Canvas.LEFT);
		steps(x0 - x1);
		key(Canvas.DOWN);
		// The second cut, down at x1, also captures the part left of x1, leaving only the strip
		// that holds the monster: in the example 26 of 39 columns, 66%.
		stepUntil(() -> g.player.y == g.nY - 1 && g.player.mode == Player.MODE_MOVE, 2 * g.nY);
		assertTrue(Xonix_game.squareCurPercent >= 65);
		assertTrue(g.levelCompleted);
		int score = canvas().getScore();

		key(Canvas.FIRE);
		shown(Xonix_MIDlet.levelScreen);
		String text = ((StringItem) Xonix_MIDlet.levelScreen.get(0)).getText();
		assertTrue(text, text.startsWith("Level 1 completed.\n" + Xonix_game.squareCurPercent + "% of 65%\nscore: " + score));
		// Exit on the level form asks for confirmation, and Back returns to the level form rather
		// than to the canvas.
		command(Xonix_MIDlet.levelScreen, "Exit");
		shown(Xonix_MIDlet.confirmScreen);
		command(Xonix_MIDlet.confirmScreen, "Back");
		shown(Xonix_MIDlet.levelScreen);

		command(Xonix_MIDlet.levelScreen, "Next");
		paused();
		shown(canvas());
		assertEquals(2, g.level);
		assertEquals(2, g.areaMonstersNum);
		// Level 2 is expected with two area monsters and with the score carried over from level 1.
		assertEquals(score, canvas().getScore());
		// The level form is emptied once the next level starts.
		assertEquals(0, Xonix_MIDlet.levelScreen.size());
	}

	/** Loses the last life with score points, then lets the game thread end the game. */
	static void gameOver(int score, boolean toggleSound) {
		Xonix_game g = newPausedGame();
		// Toggling sound first makes the saved settings hold a changed value that the caller can
		// check.
		if (toggleSound) {
			command(canvas(), "Menu");
			menu(1);
			shown(canvas());
		}
		place(monster(Monster.TYPE_AREA), 2, 2, 0, 0, false);
		// With one life left and the border monster one cell away and coming, a single step ends
		// the game.
		place(monster(Monster.TYPE_BORDER), g.player.x + 1, g.nY - 1, -1, 0, true);
		g.score = score;
		g.player.lifeLeft = 1;
		steps(1);
		assertTrue(g.gameOver);
		// FIRE after the game ends lets the game thread finish, and the test waits for it.
		key(Canvas.FIRE);
		waitFor(() -> !running(), "the game thread ends");
	}

	@Test
	public void gameOverAsksANameForAHighScoreAndShowsThePlainFormOtherwise() {
		// Score 0 expects the plain game over form, with no name to enter.
		gameOver(0, false);
		shown(Xonix_MIDlet.gameOverScreen1);
		assertEquals("SCORE: 0", Xonix_MIDlet.scorestr1.getText());
		command(Xonix_MIDlet.gameOverScreen1, "Next");
		shown(Xonix_MIDlet.highScoresScreen);

		// Score 30 expects the high score form with its name field.
		gameOver(30, true);
		shown(Xonix_MIDlet.gameOverScreen);
		assertEquals("HIGHSCORE: 30", Xonix_MIDlet.scorestr.getText());
		command(Xonix_MIDlet.gameOverScreen, "Clear");
		assertEquals("", Xonix_MIDlet.DDX.recordname.getString());
		Xonix_MIDlet.DDX.recordname.setString("eve");
		command(Xonix_MIDlet.gameOverScreen, "Save");
		shown(Xonix_MIDlet.highScoresScreen);

		XonixStorage stored = new XonixStorage("xonixini");
		stored.load();
		// Other tests in this JVM may have stored higher scores, so the new entry is found by
		// name, not by place.
		int place = Arrays.asList(stored.highNames).indexOf("eve");
		assertEquals(30, stored.highScores[place]);
		assertEquals("eve", stored.username);
		assertEquals(Xonix_game.playSound, stored.SETTINGS[0]);
		// Names are padded to eleven characters before the score, as in "eve" followed by eight
		// spaces.
		assertEquals("eve        30\n", ((StringItem) Xonix_MIDlet.highScoresScreen.get(place)).getText());
		command(Xonix_MIDlet.highScoresScreen, "Back");
		shown(Xonix_MIDlet.titleScreen);
	}

	@Test
	public void fireAndTheHostPauseAndResumeTheGame() {
		Xonix_game g = newPausedGame();
		Monster area = monster(Monster.TYPE_AREA);
		place(monster(Monster.TYPE_BORDER), 0, 0, 0, 0, false);
		int ax = area.x, ay = area.y;
		sleep(100);
		// While paused, the area monster keeps its cell for 100 ms.
		assertTrue(area.x == ax && area.y == ay);
		key(Canvas.FIRE);
		waitFor(() -> area.x != ax || area.y != ay, "the game goes on");

		// The host's pause sets pauseflag, and the game thread goes on to wait.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(g.pauseflag);
		waitFor(() -> canvas().gameThread.getState() == Thread.State.WAITING, "the game thread stops");
		// The area monster is stopped so its cell stays known across the resume; it moves again
		// once step is STEP_MOVE.
		place(area, area.x, area.y, area.directX, area.directY, false);
		try {
			MIDletBridge.getMIDletAccess().startApp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertFalse(g.pauseflag);
		// Resuming asks for a full redraw through p_all, which a painted frame clears.
		assertTrue(Xonix_canvas.p_all);
		int bx = area.x, by = area.y;
		area.step = Monster.STEP_MOVE;
		waitFor(() -> (area.x != bx || area.y != by) && !Xonix_canvas.p_all, "a full redraw");

		// A frame that ends after the game thread has seen paint_flag set, but before it waits,
		// must not stop the game. The canvas is hidden, so only the painter below ends frames.
		paused();
		// With the level form shown the host does not paint the canvas.
		Xonix_MIDlet.display.setCurrent(Xonix_MIDlet.levelScreen);
		shown(Xonix_MIDlet.levelScreen);
		final Xonix_canvas c = canvas();
		final Thread t = c.gameThread;
		// The painter holds g, waits until the game thread blocks on g inside waitForPaint, then
		// does what a painted frame does: clears paint_flag and notifies g.
		Thread painter = new Thread(() -> {
			synchronized (g) {
				waitFor(() -> blockedIn(t, "waitForPaint"), "the game thread has seen paint_flag");
				c.paint_flag = false;
				g.notify();
			}
		});
		// Holding synchPaint blocks the resumed game thread in run before it reads paint_flag; the
		// block ends only once the painter holds g, as TIMED_WAITING in its waitFor shows.
		synchronized (c.synchPaint) {
			c.paint_flag = true;
			g.resume();
			waitFor(() -> blockedIn(t, "run"), "the game thread waits for synchPaint");
			painter.start();
			waitFor(() -> painter.getState() == Thread.State.TIMED_WAITING, "the painter holds the game");
		}
		try {
			waitFor(() -> !painter.isAlive(), "the painter ends the frame");
			// The game thread setting paint_flag again proves it went on to its next frame and did
			// not stay waiting.
			waitFor(() -> c.paint_flag, "the game thread goes on to its next frame");
		} finally {
			// The canvas is shown again even on failure, so later tests find it current.
			Xonix_MIDlet.display.setCurrent(c);
			shown(c);
		}
	}

	static boolean blockedIn(Thread t, String method) {
		StackTraceElement[] s = t.getStackTrace();
		// True only while t waits to enter a monitor and its top frame is the named method.
		return t.getState() == Thread.State.BLOCKED && s.length > 0 && s[0].getMethodName().equals(method);
	}

	@Test
	public void theGameMenuOffersNewGameSoundHighScoresHelpAboutAndBack() {
		Xonix_game g = newPausedGame();
		Thread first = canvas().gameThread;
		// Menu entries 2, 3 and 4 open high scores, help and about; Back on each returns to the
		// canvas.
		int[] entries = { 2, 3, 4 };
		Displayable[] screens = { Xonix_MIDlet.highScoresScreen, Xonix_MIDlet.helpScreen, Xonix_MIDlet.aboutScreen };
		for (int i = 0; i < entries.length; i++) {
			command(canvas(), "Menu");
			shown(Xonix_MIDlet.gamemenuScreen);
			menu(entries[i]);
			shown(screens[i]);
			command(screens[i], "Back");
			shown(canvas());
		}

		for (int i = 0; i < 2; i++) {
			boolean sound = Xonix_game.playSound;
			// Entry 1's label names the opposite of the current setting and changes with it; the
			// test runs twice so sound ends as it began.
			assertEquals(sound ? "Sound Off" : "Sound On", Xonix_MIDlet.gamemenuScreen.getString(1));
			command(canvas(), "Menu");
			menu(1);
			assertEquals(!sound, Xonix_game.playSound);
			assertEquals(sound ? "Sound On" : "Sound Off", Xonix_MIDlet.gamemenuScreen.getString(1));
			XonixStorage stored = new XonixStorage("xonixini");
			stored.load();
			// A fresh storage load shows the new setting already saved.
			assertEquals(!sound, stored.SETTINGS[0]);
			shown(canvas());
		}

		g.score = 50;
		command(canvas(), "Menu");
		// Entry 0 ends the old game thread and starts a new game with score 0, level 1 and three
		// lives.
		menu(0);
		assertFalse(first.isAlive());
		paused();
		shown(canvas());
		assertEquals(0, g.score);
		assertEquals(1, g.level);
		assertEquals(3, g.player.lifeLeft);
	}

	@Test
	public void highScoresKeepFivePaddedPlacesInTheRecordStoreAndClearResetsThem() {
		newPausedGame();
		Xonix_MIDlet.STORE.username = "ann";
		// 9999 puts "ann" in first place; save() writes the table so a fresh load can read it
		// back.
		Xonix_MIDlet.STORE.update(9999);
		Xonix_MIDlet.STORE.save();
		command(canvas(), "Menu");
		menu(2);
		assertEquals(5, Xonix_MIDlet.highScoresScreen.size());
		assertEquals("ann        9999\n", ((StringItem) Xonix_MIDlet.highScoresScreen.get(0)).getText());
		XonixStorage stored = new XonixStorage("xonixini");
		stored.load();
		assertEquals("ann", stored.highNames[0]);

		// Clear resets every place, on the form and in the store, to ten dashes and score 0.
		command(Xonix_MIDlet.highScoresScreen, "Clear");
		for (int i = 0; i < 5; i++)
			assertEquals("---------- 0\n", ((StringItem) Xonix_MIDlet.highScoresScreen.get(i)).getText());
		stored.load();
		assertEquals("----------", stored.highNames[0]);
		assertEquals(0, stored.highScores[0]);
	}

	@Test
	public void theCodeKeysUnlockScoreLineSwitchAndImmortality() {
		Xonix_game g = newPausedGame();
		canvas().keyPressed(Canvas.KEY_NUM1);
		// KEY_NUM1 alone leaves the score unchanged.
		assertEquals(0, g.score);

		int[] code = { Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM1 };
		for (int i = 0; i < code.length; i++)
			canvas().keyPressed(code[i]);
		// After the five key code, KEY_NUM1 adds 100, KEY_NUM2 sets LineFuncSwith to 1, and each
		// KEY_NUM3 flips immortality.
		assertEquals(100, g.score);
		canvas().keyPressed(Canvas.KEY_NUM2);
		assertEquals(1, Xonix_game.LineFuncSwith);
		canvas().keyPressed(Canvas.KEY_NUM3);
		assertTrue(Xonix_canvas.special_immortality);
		canvas().keyPressed(Canvas.KEY_NUM3);
		assertFalse(Xonix_canvas.special_immortality);
	}
}
