/*
 * From the menu reached with sound off, key 3 starts the tune and then stops it, and key 4 quits.
 * Quitting stops the engine loop and removes the MIDlet's context from the emulator.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void soundOffAtThePromptThenKey3TogglesTheTuneAndKey4Quits() {
		Phone.startToMenu();
		assertFalse(GameEngine.soundOn);
		// No player exists until sound is first switched on.
		assertNull(Phone.tune());
		Phone.press(Phone.digit(3), () -> GameEngine.soundOn && Phone.tune() != null
				&& Phone.tune().getState() == Player.STARTED);
		Phone.press(Phone.digit(3), () -> !GameEngine.soundOn && Phone.tune().getState() != Player.STARTED);
		Phone.press(Phone.digit(4), () -> !GameEngine.running
				&& MIDletBridge.getMIDletContext(GameEngine.midlet) == null);
	}
}
