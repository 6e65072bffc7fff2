/*
 * Seeds a save at level 29 and checks that passing it plays the ending. The ending unlocks stage
 * 2, writes a record that starts again from level 0, and leaves the menu with a third mode line.
 * On the intro panel, keys 9 and 4 then step the start level up and down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.Test;

public class EndingTest {

	@Test
	public void passingLevel29ShowsTheEndingUnlocksStage2AndLevelStepping() throws Exception {
		Phone.startToMenu();
		// Record fields: level 29, 4 lives, an empty name, unlocked stage 1.
		Phone.seedSave(29, 4, "", 1);
		Phone.startCampaign();
		Phone.await("the ending to unlock stage 2",
				() -> GameEngine.state == 6 && GameEngine.unlockedStage == 2);
		Phone.await("the closing text", () -> GameEngine.panelX > GameEngine.screenWidth - 48);
		// Each press of 5 turns a page; the last one returns to the menu.
		while (GameEngine.state == 6) {
			final int page = GameEngine.pageStart;
			Phone.press(Phone.digit(5), () -> GameEngine.state == 3 || GameEngine.pageStart != page);
		}
		assertFalse(GameEngine.inLevel);
		// Record fields are read in the order they are written: level, lives, name, stage.
		DataInputStream record = Phone.saveRecord();
		assertEquals(0, record.readInt());
		record.readInt();
		record.readUTF();
		assertEquals(2, record.readInt());

		// the mode list has its third line, and the intro panel's arrows step the level
		Phone.press(Phone.digit(1), () -> GameEngine.menuMode == 1);
		Phone.await("the mode list", () -> GameEngine.menuLines == 4);
		GameEngine.bestLevel = 5;
		Phone.press(Phone.digit(1), () -> GameEngine.state == 5 && GameEngine.panelTimer > 0);
		// Starting from best level 5, key 9 raises the level to 6 and key 4 lowers it back to 5,
		// and play stays open throughout.
		Phone.press(Phone.digit(9), () -> GameEngine.level == 6 && GameEngine.state == 5);
		Phone.press(Phone.digit(4), () -> GameEngine.level == 5 && GameEngine.state == 5);
	}
}
