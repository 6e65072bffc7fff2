import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class SavedProgressTest {

	@Test
	public void defaultsAreWrittenTheRecordIsReadAtStartAndAPassedLevelIsSaved() throws Exception {
		Phone.startToMenu();
		DataInputStream record = Phone.saveRecord();
		assertEquals(0, record.readInt());
		assertEquals(4, record.readInt());
		assertEquals("", record.readUTF());
		assertEquals(0, record.readInt());

		Phone.seedSave(29, 3, "Ann", 2);
		Phone.startCampaign();
		assertEquals(29, GameEngine.level);
		// level 29 takes every robot off the field: passed, so level 30 is saved
		Phone.await("the ending", () -> GameEngine.state == 6);
		record = Phone.saveRecord();
		assertEquals(30, record.readInt());
		assertEquals(4, record.readInt());
		assertEquals("Ann", record.readUTF());
		assertEquals(2, record.readInt());
	}
}
