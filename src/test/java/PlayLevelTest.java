/*
 * Plays the first level: the intro panel shows and the lives icon bounces before play starts. The
 * first robot falls from the door and lands on the floor at y 75. Key 5 opens the middle column as
 * the robot reaches it and closes it once the robot is past, and the robot then walks into the
 * exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayLevelTest {

	@Test
	public void aRobotFromTheDoorReachesTheExitWhenKey5SwitchesTheColumns() {
		Phone.startToMenu();
		Phone.startCampaign();
		assertEquals(0, GameEngine.level);
		assertTrue(GameEngine.panelTimer > 0);
		// The icon rises above its rest position 20 pixels from the bottom while the panel shows.
		Phone.await("the lives icon to bounce", () -> GameEngine.livesIconY < GameEngine.screenHeight - 20);
		Phone.dismissPanelAndMessage();
		final Enemy2 robot = Phone.firstRobot();
		// it falls from the door and lands on the floor at y 75
		Phone.await("the robot to land", () -> robot.posY + robot.height == 75 && robot.posX > 0);
		final Enemy2 middle = column(64);
		// The middle column starts in state 1 and blocks the robot's way.
		assertEquals(1, middle.state);
		Phone.await("the robot past the first column", () -> robot.posX >= 30);
		Phone.press(Phone.digit(5), () -> middle.state == 0);
		Phone.await("the robot past the middle column", () -> robot.posX >= 70);
		Phone.press(Phone.digit(5), () -> middle.state == 1);
		Phone.await("the exit to take the robot", () -> robot.dead);
		// The robot was taken off the right of the screen while still above the bottom, so it left
		// through the exit and did not fall.
		assertTrue(robot.posX > 128 && robot.posY < 128);
	}

	/**
	 * Finds the kind-7 device at exactly this x, or fails the test.
	 */
	private static Enemy2 column(int x) {
		for (int i = 0; i < GameEngine.characters.size; i++) {
			Enemy2 sprite = (Enemy2) GameEngine.characters.get(i);
			if (sprite != null && sprite.kind == 7 && sprite.posX == x) {
				return sprite;
			}
		}
		throw new AssertionError("no column at " + x);
	}
}
