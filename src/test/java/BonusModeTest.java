/*
 * Drives both bonus modes from the menu and checks that each one clears the score, plays until the
 * lives are gone, then opens the score prompt with a six-digit, zero-padded score text. With stage
 * 2 unlocked, key 1 opens the mode list, and the second and third entries start levels 99 and 100.
 * Closing the prompt with the right soft key returns to the menu and prepares nothing to send.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusModeTest {

	@Test
	public void bothModesRunUntilTheirLivesAreGoneThenTheScorePromptOpens() {
		Phone.startToMenu();
		// Key 1 opens the mode list only once a stage is unlocked, and 2 is enough to list both
		// bonus entries.
		GameEngine.unlockedStage = 2;
		Phone.press(Phone.digit(1), () -> GameEngine.menuMode == 1);
		// Key 4 leaves the mode list, so each pass of the loop below starts from the plain menu.
		Phone.press(Phone.digit(4), () -> GameEngine.menuMode == 0);
		for (int mode : new int[] {99, 100}) {
			// A nonzero leading digit proves that starting the mode resets the score, which the
			// assertion below checks.
			GameEngine.scoreDigits[0] = 9;
			Phone.press(Phone.digit(1), () -> GameEngine.menuMode == 1);
			// Mode 99 is entry 2 and mode 100 is entry 3: for example 99 - 97 = 2.
			Phone.press(Phone.digit(mode - 97), () -> GameEngine.state == 5);
			assertEquals(mode, GameEngine.level);
			assertEquals(0, GameEngine.scoreDigits[0]);
			Phone.await("the score prompt", () -> GameEngine.state == 9);
			assertTrue(GameEngine.lives <= 0);
			// every robot that left the field is worth 10
			assertTrue(GameEngine.scoreValue >= 10 && GameEngine.scoreValue % 10 == 0);
			// For example, a score of 120 must read "000120".
			assertEquals(String.format("%06d", GameEngine.scoreValue), GameEngine.scoreText);
			Phone.press(Phone.RS, () -> GameEngine.state == 3);
			assertNull(ScoreSubmitter.requestBody);
		}
	}
}
