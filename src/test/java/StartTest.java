import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashForTwoSecondsThenLoadingThenSoundPrompt() {
		long launched = System.currentTimeMillis();
		Phone.launch();
		Phone.await("the splash to end", () -> GameEngine.state != 0);
		assertTrue(System.currentTimeMillis() - launched >= 2000);
		Phone.await("the sound prompt", () -> GameEngine.state == 1);
		assertEquals(7, GameEngine.loadStep);
		for (int index : new int[] {0, 1, 2, 3, 5, 6, 7, 8, 9, 10}) {
			assertNotNull("image " + index, GameEngine.images[index]);
		}
		assertNotNull(GameEngine.titleImage);
		assertNotNull(GameEngine.spriteSheet);
		assertNotNull(GameEngine.footerImage);
		assertEquals(GameEngine.strings[24], GameEngine.textBuffers[25].toString());
	}
}
