package games.xonix;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, and drives it as the host
 * does: commands on the displayable that offers them, and key presses on the canvas.
 */
final class Emulator {
	static Xonix_MIDlet midlet;
	static Displayable firstScreen;

	static synchronized void start() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					Xonix_MIDlet.class.getName() });
			waitFor(() -> Xonix_MIDlet.display != null && Xonix_MIDlet.display.getCurrent() != null,
					"the MIDlet shows its first screen");
			midlet = (Xonix_MIDlet) MIDletBridge.getCurrentMIDlet();
			firstScreen = Xonix_MIDlet.display.getCurrent();
		}
	}

	static Vector commands(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector) m.invoke(d);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The labels of the commands d offers, in the order they were added. */
	static String labels(Displayable d) {
		String s = "";
		for (Enumeration e = commands(d).elements(); e.hasMoreElements();)
			s += (s.length() > 0 ? " " : "") + ((Command) e.nextElement()).getLabel();
		return s;
	}

	/** Fires the command labelled label that d offers. */
	static void command(Displayable d, String label) {
		for (Enumeration e = commands(d).elements(); e.hasMoreElements();) {
			Command c = (Command) e.nextElement();
			if (c.getLabel().equals(label)) {
				midlet.commandAction(c, d);
				return;
			}
		}
		fail(d + " offers no command " + label);
	}

	/** Chooses entry i of the game menu. */
	static void menu(int i) {
		Xonix_MIDlet.gamemenuScreen.setSelectedIndex(i, true);
		command(Xonix_MIDlet.gamemenuScreen, "Select");
	}

	/** Waits for the host to show d: Display.setCurrent takes effect a little later. */
	static void shown(Displayable d) {
		waitFor(() -> Xonix_MIDlet.display.getCurrent() == d, "the host shows " + d);
	}

	static void key(int gameAction) {
		canvas().keyPressed(canvas().getKeyCode(gameAction));
	}

	static Xonix_canvas canvas() {
		return Xonix_MIDlet.gameScreen;
	}

	static Xonix_game game() {
		return canvas().game;
	}

	static boolean running() {
		return canvas().gameThread != null && canvas().gameThread.isAlive();
	}

	static void endGame() {
		if (running())
			Xonix_MIDlet.endGame();
	}

	/** Start on the title form, then pause the new game with FIRE. */
	static Xonix_game newPausedGame() {
		start();
		endGame();
		command(Xonix_MIDlet.titleScreen, "Start");
		return paused();
	}

	/** Waits for the game thread's level to begin, then pauses it with FIRE until it stays paused. */
	static Xonix_game paused() {
		final Xonix_game g = game();
		waitFor(() -> g.monstersNum > 0, "the level starts");
		for (int i = 0; i < 200; i++) {
			if (!g.pauseflag)
				key(Canvas.FIRE);
			sleep(20);
			if (g.pauseflag && canvas().gameThread.getState() == Thread.State.WAITING)
				return g;
		}
		fail("the game does not stay paused");
		return null;
	}

	static Monster monster(int type) {
		Xonix_game g = game();
		for (int i = 0; i < g.monstersNum; i++)
			if (g.monsters[i].type == type)
				return g.monsters[i];
		return null;
	}

	/** Places m; a monster that does not move stands still at (x, y). */
	static void place(Monster m, int x, int y, int dx, int dy, boolean moves) {
		m.x = x;
		m.y = y;
		m.directX = dx;
		m.directY = dy;
		m.step = moves ? Monster.STEP_MOVE : Unit.STEP_STOP;
	}

	/** Steps the paused game until done holds, at most max times. */
	static void stepUntil(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++)
			game().step();
		if (!done.getAsBoolean())
			fail("not reached in " + max + " steps");
	}

	static void steps(int n) {
		for (int i = 0; i < n; i++)
			game().step();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean())
				return;
			sleep(10);
		}
		fail("timed out: " + what);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A Graphics that remembers the text drawn and the colour of each filled rectangle. */
	static class Recorder extends Graphics {
		String text;
		int color;
		Vector rects = new Vector();

		public void setColor(int rgb) { color = rgb; }
		public void setFont(Font f) { }
		public void drawLine(int x1, int y1, int x2, int y2) { }
		public void drawString(String s, int x, int y, int anchor) { text = s; }
		public void fillRect(int x, int y, int w, int h) { rects.addElement(new int[] { x, y, w, h, color }); }

		/** The colour last filled over the pixel (x, y), or -1. */
		int colorAt(int x, int y) {
			for (int i = rects.size() - 1; i >= 0; i--) {
				int[] r = (int[]) rects.elementAt(i);
				if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3])
					return r[4];
			}
			return -1;
		}

		/** The colour at the field cell (cx, cy). */
		int cell(int cx, int cy) {
			Xonix_canvas c = canvas();
			return colorAt(c.fieldX + cx * c.pieceSize + 1, c.fieldY + cy * c.pieceSize + 1);
		}
	}

	/** Paints the whole canvas, as after a full redraw, into a Recorder. */
	static Recorder paint() {
		Recorder r = new Recorder();
		Xonix_canvas.p_all = true;
		canvas().paint(r);
		return r;
	}
}
