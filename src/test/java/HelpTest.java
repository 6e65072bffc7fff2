import org.junit.Test;

public class HelpTest {

	@Test
	public void key5PagesTheHelpAndThePressAfterTheLastPageReturns() {
		Phone.startToMenu();
		// twice: a page turned with 5 must not leave key 5 spent for the next visit
		for (int visit = 0; visit < 2; visit++) {
			Phone.press(Phone.digit(2), () -> GameEngine.state == 7);
			Phone.await("the first page", () -> !GameEngine.needsRedraw);
			while (GameEngine.state == 7) {
				final int page = GameEngine.midlet.engine.helpPageStart;
				Phone.press(Phone.digit(5), () -> GameEngine.state == 3
						|| (GameEngine.midlet.engine.helpPageStart != page && !GameEngine.needsRedraw));
			}
		}
	}
}
