import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode (one per test JVM) and works it the way
 * the host does: keys through the engine's own handlers, states awaited with a generous time-out.
 */
final class Phone {

	static final int LS = -6;
	static final int RS = -7;
	static final int STAR = 42;

	private Phone() {
	}

	/** Has the host create and start the MIDlet; it returns at once. */
	static void launch() {
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Startup"});
	}

	/** Starts the MIDlet and waits for the sound prompt. */
	static void start() {
		launch();
		await("the sound prompt", () -> GameEngine.state == 1);
	}

	/** Starts the MIDlet and picks "sound off" at the prompt. */
	static void startToMenu() {
		start();
		press(RS, () -> GameEngine.state == 3);
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/** Holds a key until its effect shows, then releases it. */
	static void press(int key, BooleanSupplier effect) {
		GameEngine.midlet.engine.keyPressed(key);
		await("the effect of key " + key, effect);
		GameEngine.midlet.engine.keyReleased(key);
	}

	static int digit(int n) {
		return Canvas.KEY_NUM0 + n;
	}

	/** From the menu: key 1 (through the mode list once it is unlocked) into play. */
	static void startCampaign() {
		if (GameEngine.unlockedStage > 0) {
			press(digit(1), () -> GameEngine.menuMode == 1);
		}
		press(digit(1), () -> GameEngine.state == 5);
	}

	/** Dismisses the intro panel and pages through the opening message with 5. */
	static void dismissPanelAndMessage() {
		while (GameEngine.panelTimer > 0 || GameEngine.pendingMessage >= 0) {
			final int panel = GameEngine.panelTimer;
			final int page = GameEngine.pageStart;
			final int message = GameEngine.pendingMessage;
			press(digit(5), () -> GameEngine.panelTimer != panel || GameEngine.pageStart != page
					|| GameEngine.pendingMessage != message);
		}
	}

	/** Empty object lists, four lives, no message and no restart pending. */
	static void clearField() {
		GameEngine.characters = new ObjectList();
		GameEngine.platforms = new ObjectList();
		GameEngine.actors = new ObjectList();
		GameEngine.effects = new ObjectList();
		GameEngine.lives = 4;
		GameEngine.pendingMessage = -1;
		GameEngine.skipAdvance = false;
	}

	/** The first robot (digit < 0) that the door releases. */
	static Enemy2 firstRobot() {
		final Enemy2[] found = new Enemy2[1];
		await("a robot on the field", () -> (found[0] = robot()) != null);
		return found[0];
	}

	static Enemy2 robot() {
		for (int i = 0; i < GameEngine.characters.size; i++) {
			Enemy2 sprite = (Enemy2) GameEngine.characters.get(i);
			if (sprite != null && sprite.digit < 0) {
				return sprite;
			}
		}
		return null;
	}

	/** Reads the save record: start level, lives, player name, unlocked stage. */
	static DataInputStream saveRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Mechanics", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Writes a save record, then lets the host resume the MIDlet, which reads it again. */
	static void seedSave(int level, int lives, String name, int stage) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(level);
		out.writeInt(lives);
		out.writeUTF(name);
		out.writeInt(stage);
		RecordStore store = RecordStore.openRecordStore("Mechanics", true);
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		MIDletBridge.getMIDletAccess(GameEngine.midlet).startApp();
	}

	static Player tune() {
		return (Player) field(GameEngine.soundPlayer, "player");
	}

	/** A private field; a Class as owner reads a static one. */
	static Object field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Calls one of the engine's private static steps, as its own frame code would. */
	static Object call(String name, Object... args) {
		for (Method method : GameEngine.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException ex) {
					throw new AssertionError(ex.getCause());
				} catch (ReflectiveOperationException ex) {
					throw new AssertionError(ex);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}
}
