import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
			final int page = GameEngine.selectedIndex;
			Phone.press(Phone.RS, () -> GameEngine.popupId == -1 || GameEngine.selectedIndex != page);
		}
		assertEquals(0, robot.state);
		Phone.press(Phone.digit(0), () -> GameEngine.popupId == 15);
		Phone.press(Phone.LS, () -> GameEngine.skipAdvance);
		assertEquals(3, robot.state);
		Phone.await("the level to end", () -> GameEngine.state == 5 && GameEngine.actors.get(0) != door);
		assertEquals(0, GameEngine.level);
		assertFalse(GameEngine.skipAdvance);
	}
}
