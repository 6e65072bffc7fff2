/*
 * Lets every robot fall on level 2, then checks that the failure countdown runs and that the level
 * is rebuilt. The rebuilt level keeps its number and restores 4 lives and 4 robots to spawn.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelEndTest {

	@Test
	public void tooFewRobotsKeptShowsTheBannerThenRebuildsTheLevelWithItsStartingLives() {
		Phone.startToMenu();
		GameEngine.bestLevel = 2;
		Phone.startCampaign();
		Phone.dismissPanelAndMessage();
		// A different object in slot 0 later shows that the level was rebuilt.
		final Object door = GameEngine.actors.get(0);
		// with no key pressed every robot falls into the gap
		Phone.await("the failure countdown", () -> GameEngine.countdown > 1
				&& GameEngine.lives < GameEngine.requiredLives);
		Phone.await("the level to be rebuilt", () -> GameEngine.state == 5
				&& GameEngine.actors.get(0) != null && GameEngine.actors.get(0) != door);
		assertEquals(2, GameEngine.level);
		// Both counts return to their starting values, not to what was left when the level failed.
		assertEquals(4, GameEngine.lives);
		assertEquals(4, GameEngine.spawnsLeft);
	}
}
