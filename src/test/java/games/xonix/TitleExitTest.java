package games.xonix;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static games.xonix.Emulator.*;
import static org.junit.Assert.*;

/** Exit on the title form ends the MIDlet at once, so it has a test JVM of its own. */
public class TitleExitTest {

	@Test
	public void exitOnTheTitleEndsTheMIDletAtOnce() {
		start();
		command(Xonix_MIDlet.titleScreen, "Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
