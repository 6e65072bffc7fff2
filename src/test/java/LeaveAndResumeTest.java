/*
 * Leaves play with each soft key and with '*', and checks that key 1 on the menu resumes it. The
 * door object and the robot on the field must be the very same objects afterwards, which shows the
 * level was resumed and not rebuilt.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LeaveAndResumeTest {

	@Test
	public void softKeysAndStarOpenTheMenuAndKey1ResumesTheSameLevel() {
		Phone.startToMenu();
		Phone.startCampaign();
		Phone.dismissPanelAndMessage();
		Enemy2 robot = Phone.firstRobot();
		Object door = GameEngine.actors.get(0);
		for (int key : new int[] {Phone.LS, Phone.RS, Phone.STAR}) {
			if (key == Phone.STAR) {
				// '*' acts when it is released
				GameEngine.midlet.engine.keyPressed(key);
				GameEngine.midlet.engine.keyReleased(key);
				Phone.await("the menu", () -> GameEngine.state == 3);
			} else {
				Phone.press(key, () -> GameEngine.state == 3);
			}
			Phone.press(Phone.digit(1), () -> GameEngine.state == 5);
			// A rebuilt level would hold a new door object in slot 0.
			assertSame(door, GameEngine.actors.get(0));
			assertSame(robot, Phone.robot());
		}
	}
}
