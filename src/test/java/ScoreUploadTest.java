import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

public class ScoreUploadTest {

	private Process server;

	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void theNicknameFormsOkUploadsTheScoreThenSavesTheName() throws Exception {
		final List<String> lines = startServer();
		Phone.await("the score server", () -> lines.size() > 0);
		String port = lines.get(0).substring(lines.get(0).lastIndexOf(':') + 1);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);

		Phone.startToMenu();
		Phone.seedSave(7, 4, "Zoë", 2);
		Phone.press(Phone.digit(1), () -> GameEngine.menuMode == 1);
		Phone.press(Phone.digit(2), () -> GameEngine.state == 5);
		Phone.await("the score prompt", () -> GameEngine.state == 9);
		// a run that ends with exactly no lives left still saves the whole record
		GameEngine.lives = 0;
		final Display display = Display.getDisplay(GameEngine.midlet);
		Phone.press(Phone.LS, () -> display.getCurrent() instanceof NicknameForm && GameEngine.state == 10);
		assertEquals("Zoë", NicknameForm.nicknameField.getString());

		NicknameForm.nicknameField.setString("Zoë Park");
		GameEngine.midlet.engine.commandAction(NicknameForm.okCommand, display.getCurrent());
		Phone.await("the upload screen", () -> display.getCurrent() == GameEngine.midlet.engine);
		Phone.await("the upload", () -> lines.size() > 1);
		String upload = lines.get(1);
		assertTrue(upload, upload.startsWith("score 1: "));
		assertTrue(upload, upload.contains("pid=Zoë Park,"));
		assertTrue(upload, upload.contains("score=" + GameEngine.scoreValue + ","));
		assertTrue(upload, upload.contains("scp=" + GameEngine.scoreText + ","));
		assertTrue(upload, upload.contains("sgd=1,"));
		Phone.await("the menu", () -> GameEngine.state == 3);
		DataInputStream record = Phone.saveRecord();
		// the campaign's start level stays, not the mode's 99
		assertEquals(7, record.readInt());
		assertEquals(0, record.readInt());
		assertEquals("Zoë Park", record.readUTF());
		assertEquals(2, record.readInt());
	}

	private List<String> startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/scoreserver/ScoreServer.java", "0").redirectErrorStream(true).start();
		final List<String> lines = new CopyOnWriteArrayList<String>();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					lines.add(line);
				}
			} catch (java.io.IOException ex) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return lines;
	}
}
