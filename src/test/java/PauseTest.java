/*
 * Starts play with sound on and then has the emulator pause the MIDlet. Pausing must stop the tune
 * and move the engine back to the menu state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void theHostPausingPlayStopsTheTuneAndOpensTheMenu() {
		Phone.start();
		// The left soft key at the sound prompt switches sound on, so the tune plays once play
		// starts.
		Phone.press(Phone.LS, () -> GameEngine.state == 3);
		Phone.startCampaign();
		assertEquals(Player.STARTED, Phone.tune().getState());
		MIDletBridge.getMIDletAccess(GameEngine.midlet).pauseApp();
		assertEquals(3, GameEngine.state);
		assertTrue(Phone.tune().getState() != Player.STARTED);
	}
}
