import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class UnlockTest {

	@Test
	public void level18UnlocksTheModeListAndSavesAtOnce() throws Exception {
		Phone.startToMenu();
		GameEngine.bestLevel = 18;
		Phone.startCampaign();
		// level setup unlocks, saves, then opens message 20
		Phone.await("the unlock", () -> GameEngine.unlockedStage == 1 && GameEngine.pendingMessage == 20);
		DataInputStream record = Phone.saveRecord();
		assertEquals(18, record.readInt());
		record.readInt();
		record.readUTF();
		assertEquals(1, record.readInt());
		Phone.press(Phone.RS, () -> GameEngine.state == 3);
		Phone.press(Phone.digit(1), () -> GameEngine.menuMode == 1);
		Phone.await("the mode list", () -> GameEngine.menuLines == 3);
	}
}
