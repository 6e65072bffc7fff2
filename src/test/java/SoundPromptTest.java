import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPromptTest {

	@Test
	public void leftSoftKeyStartsTheTuneAndOpensTheMenu() {
		Phone.start();
		Phone.press(Phone.LS, () -> GameEngine.state == 3);
		assertTrue(GameEngine.soundOn);
		assertEquals("audio/midi", Phone.tune().getContentType());
		assertEquals(Player.STARTED, Phone.tune().getState());
	}
}
