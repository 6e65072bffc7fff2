/*
 * Key 0 opens the restart popup. Closing it with the right soft key, after paging through its
 * text, leaves the robot as it was. Confirming it with the left soft key flags a restart and sends
 * the robot into state 3, and the level is then rebuilt at the same number.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartTest {

	@Test
	public void key0OpensThePopupRightSoftKeyClosesItLeftSoftKeyRestartsTheLevel() {
		Phone.startToMenu();
		Phone.startCampaign();
		Phone.dismissPanelAndMessage();
		final Enemy2 robot = Phone.firstRobot();
		final Object door = GameEngine.actors.get(0);
		Phone.press(Phone.digit(0), () -> GameEngine.popupId == 15);
		while (GameEngine.popupId == 15) {
			final int page = GameEngine.pageStart;
			// Each press turns a page until the last one closes the popup.
			Phone.press(Phone.RS, () -> GameEngine.popupId == -1 || GameEngine.pageStart != page);
		}
		assertEquals(0, robot.state);
		Phone.press(Phone.digit(0), () -> GameEngine.popupId == 15);
		Phone.press(Phone.LS, () -> GameEngine.skipAdvance);
		// State 3 is the leaving state, in which a robot's death costs no life.
		assertEquals(3, robot.state);
		// rebuilt without advancing; setup ends by clearing the restart flag
		Phone.await("the level to end", () -> GameEngine.state == 5 && GameEngine.actors.get(0) != null
				&& GameEngine.actors.get(0) != door && !GameEngine.skipAdvance);
		// The level was rebuilt but not advanced.
		assertEquals(0, GameEngine.level);
	}
}
