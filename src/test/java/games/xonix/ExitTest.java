package games.xonix;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static games.xonix.Emulator.*;
import static org.junit.Assert.*;

/** Exit ends the MIDlet, so it has a test JVM of its own. */
public class ExitTest {

	@Test
	public void exitOnTheCanvasAsksToConfirmBackReturnsAndExitEndsTheMIDlet() {
		Xonix_game g = newPausedGame();
		command(canvas(), "Exit");
		shown(Xonix_MIDlet.confirmScreen);
		command(Xonix_MIDlet.confirmScreen, "Back");
		shown(canvas());

		command(canvas(), "Exit");
		command(Xonix_MIDlet.confirmScreen, "Exit");
		assertTrue(g.gameOver);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
