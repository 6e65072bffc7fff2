/*
 * Calls the engine's private frame steps directly on a started MIDlet whose loop thread has been
 * stopped, so each call runs alone and in order. Each test builds robots, devices, actors and
 * platforms by hand in freshly emptied lists, runs one or two frames, and checks positions,
 * states, lives and effects. The last test checks how the message pager splits text into pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The play frame's steps (platforms, characters, actors) and the message pager, run one at a
 * time on the started MIDlet after its loop has stopped, drawing into an off-screen image.
 */
public class PlayFrameTest {

	/**
	 * Joining the loop thread makes sure no engine frame runs at the same time as the direct
	 * calls. The off-screen graphics give the draw steps a surface to draw on.
	 */
	@BeforeClass
	public static void stopTheLoop() throws Exception {
		Phone.startToMenu();
		Thread loop = (Thread) Phone.field(GameEngine.class, "gameThread");
		GameEngine.running = false;
		loop.join();
		GameEngine.graphics = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight).getGraphics();
	}

	/**
	 * Ten key slots, one per digit: a pressed key stays pressed until a device consumes it.
	 */
	@Before
	public void emptyField() {
		Phone.clearField();
		GameEngine.keyPressed = new boolean[10];
		GameEngine.keyConsumed = new boolean[10];
		GameEngine.level = 0;
		GameEngine.spawnCount = 1;
	}

	/**
	 * A robot has digit -1 and kind 0; the helper also puts it into the character list.
	 */
	private static Enemy2 robot(int x, int y, int velX) {
		Enemy2 robot = new Enemy2(x, y, velX, 0, (byte) 0, 0, -1);
		GameEngine.characters.add(robot);
		return robot;
	}

	/**
	 * The digit is the key that fires the device.
	 */
	private static Enemy2 device(int kind, int x, int y, int digit) {
		Enemy2 device = new Enemy2(x, y, 0, 0, (byte) kind, 1, digit);
		GameEngine.characters.add(device);
		return device;
	}

	/**
	 * Same order as a play frame: platforms, then characters, then actors.
	 */
	private static void frame() {
		Phone.call("updatePlatforms");
		Phone.call("updateCharacters");
		Phone.call("updateActors");
	}

	@Test
	public void aDigitFiresEveryDeviceOnItOnceAndTheColumnTurnsARobotBack() {
		// The robot spans x 50..66 and overlaps the column at x 60.
		Enemy2 robot = robot(50, 40, 1);
		Enemy2 column = device(7, 60, 28, 5);
		column.targetY = 75;
		Enemy2 other = device(7, 100, 28, 5);
		GameEngine.keyPressed[5] = true;
		frame();
		assertEquals(1, column.state);
		assertEquals(1, other.state);
		assertTrue(GameEngine.keyConsumed[5]);
		assertEquals(-1, robot.velX);
		// The robot is pushed out one pixel left of the column: 60 - 16 - 1 = 43.
		assertEquals(60 - 16 - 1, robot.posX);
		// The key is still down but already consumed, so the columns do not toggle back.
		frame();
		assertEquals(1, column.state);
	}

	@Test
	public void devicesWaitWhileAMessageIsOpen() {
		Enemy2 column = device(7, 60, 28, 5);
		GameEngine.keyPressed[5] = true;
		GameEngine.pendingMessage = 11;
		frame();
		assertEquals(0, column.state);
		// The key is not consumed, so the devices still fire once the message closes.
		assertFalse(GameEngine.keyConsumed[5]);
	}

	@Test
	public void theLiftSendsOneRestingRobotTowardItsTarget() {
		// A velocity of 0 makes this a resting robot, the only kind the lift sends.
		Enemy2 robot = robot(50, 43, 0);
		Enemy2 lift = device(3, 53, 43, 5);
		lift.targetX = 104;
		lift.targetY = 12;
		// ten ticks after its key it is in state 2 for eight more
		lift.state = 2;
		lift.timer = 8;
		frame();
		assertEquals(1, robot.state);
		assertEquals(104, robot.targetX);
		assertEquals(12, robot.targetY);
		assertNotNull(robot.attachedEffect);
		assertEquals(1, GameEngine.actors.size);
		// It sends the robot toward the lift's target, attaches an effect, adds one actor and
		// returns the lift to state 0.
		assertEquals(0, lift.state);
	}

	@Test
	public void theTeleporterMovesARobotToItsPointAndRests() {
		Enemy2 robot = robot(96, 10, 1);
		Enemy2 teleporter = device(4, 96, 10, 5);
		teleporter.altX = 20;
		teleporter.altY = 72;
		teleporter.activate();
		frame();
		assertEquals(20, robot.posX);
		assertEquals(72, robot.posY);
		// The robot lands on the teleporter's alternate point, in state 99; the teleporter rests
		// in state 2 and one effect is added.
		assertEquals(99, robot.state);
		assertEquals(2, teleporter.state);
		assertEquals(1, GameEngine.effects.size);
	}

	@Test
	public void theTrapBubblesARestingRobotAndTheShrinkerTogglesItsSize() {
		Enemy2 robot = robot(90, 45, 0);
		Enemy2 trap = device(8, 108, 59, 6);
		trap.targetX = 90;
		trap.targetY = 45;
		trap.activate();
		frame();
		assertEquals(2, robot.state);
		assertNotNull(robot.attachedBullet);
		// The shrinker also acts on a resting robot: it enters state 4 and becomes 8 by 14.
		Enemy2 small = robot(20, 40, 0);
		Enemy2 shrinker = device(10, 20, 40, 6);
		shrinker.activate();
		frame();
		assertEquals(4, small.state);
		assertEquals(8, small.width);
		assertEquals(14, small.height);
	}

	@Test
	public void theTetheredDeviceActsOnContactWithoutAKey() {
		robot(64, 100, 0);
		// Digit 99 matches no key in the ten-slot arrays, so only contact with the robot can fire
		// this device.
		Enemy2 device = device(11, 64, 102, 99);
		frame();
		assertEquals(1, device.state);
	}

	@Test
	public void theExitAndTheKind11ActorTakeRobotsWithoutCostingALife() {
		Enemy2 saved = robot(170, 41, 1);
		// The kind-1 actor at x 176 is the exit, and the robot at 170 already touches it.
		GameEngine.actors.add(new Enemy(176, 41, 0, 0, (byte) 1, 5));
		Enemy2 taken = robot(80, 43, 1);
		GameEngine.actors.add(new Enemy(64, 0, 0, 0, (byte) 11, 10));
		// One count per robot on the field; both leave, so it reaches 0.
		GameEngine.spawnCount = 2;
		frame();
		assertTrue(saved.dead && taken.dead);
		// The second frame clears the dead robots from their slots.
		frame();
		assertEquals(4, GameEngine.lives);
		assertEquals(0, GameEngine.spawnCount);
		assertEquals(0, count());
	}

	private static int count() {
		int robots = 0;
		for (int i = 0; i < GameEngine.characters.size; i++) {
			if (GameEngine.characters.get(i) != null) {
				robots++;
			}
		}
		return robots;
	}

	@Test
	public void hazardsKillRobotsAndCostALifeButNeverTouchDevices() {
		// a dropping crusher and a turret's shot
		Enemy2 crushed = robot(72, 20, 0);
		Enemy2 device = device(1, 72, 20, 5);
		Enemy crusher = new Enemy(72, 16, 0, 64, (byte) 3, 6);
		crusher.phase = 2;
		crusher.solid = true;
		GameEngine.actors.add(crusher);
		Enemy2 shot = robot(10, 40, 0);
		// The kind-5 actor at the robot's position shoots it.
		GameEngine.actors.add(new Enemy(10, 40, 0, 128, (byte) 5, 1));
		frame();
		assertTrue(crushed.dead && shot.dead);
		assertFalse(device.dead);
		// Two robots lost: lives fall from 4 to 2.
		assertEquals(2, GameEngine.lives);
		// the door and the resting crusher are no hazard
		GameEngine.actors = new ObjectList();
		Enemy2 passer = robot(80, 16, 1);
		GameEngine.actors.add(new Enemy(80, 16, 1, 0, (byte) 0, 5));
		GameEngine.actors.add(new Enemy(72, 16, 0, 64, (byte) 3, 6));
		frame();
		assertFalse(passer.dead);
	}

	@Test
	public void thePusherSetsTheRobotsVelocityAndTheBubbleActorActsOnce() {
		Enemy2 robot = robot(0, 43, -1);
		// A kind-2 actor overwrites the robot's x velocity with its own, -1 becoming 1.
		GameEngine.actors.add(new Enemy(0, 43, 1, 0, (byte) 2, -1));
		frame();
		assertEquals(1, robot.velX);
		Enemy2 first = robot(72, 54, 0);
		Enemy bubble = new Enemy(72, 54, 0, 0, (byte) 7, 3);
		GameEngine.actors.add(bubble);
		frame();
		assertEquals(5, first.state);
		assertNotNull(first.attachedBullet);
		// The bubble actor puts the robot in state 5 with a bubble attached and then removes
		// itself.
		assertTrue(bubble.dead);
	}

	@Test
	public void robotsLandOnPlatformsTurnAtWallsAndDieOnWaves() {
		// Both platforms touch the lower border, so they widen as in the unit test above.
		GameEngine.platforms.add(new Widget(20, 75, 60, 53, 4, (byte) 5));
		GameEngine.platforms.add(new Widget(20, 30, 10, 40, 4, (byte) 5));
		Enemy2 faller = robot(50, 56, 1);
		faller.velY = 6;
		Enemy2 walker = robot(5, 40, 1);
		Phone.call("updatePlatforms");
		// Falling at 6 per frame, the robot stops with its bottom on y 75: 75 - 21 = 54, and its
		// fall speed is cleared.
		assertEquals(75 - 21, faller.posY);
		assertEquals(0, faller.velY);
		assertEquals(-1, walker.velX);
		// The wall starts at x 20, so the walker is placed at 20 - 16 - 1 = 3 and turns left.
		assertEquals(20 - 16 - 1, walker.posX);
		// A type-3 platform is water: touching it kills the robot and costs a life.
		GameEngine.platforms.add(new Widget(64, 114, 64, 14, 0, (byte) 3));
		Enemy2 swimmer = robot(90, 100, 1);
		Phone.call("updatePlatforms");
		assertTrue(swimmer.dead);
		assertEquals(3, GameEngine.lives);
	}

	@Test
	public void aMarkedPlatformGoesWithFourBlastsUnlessItIsWaves() {
		Widget block = new Widget(36, 80, 32, 12, 0, (byte) 1);
		block.removed = true;
		GameEngine.platforms.add(block);
		Phone.call("updatePlatforms");
		// A removed platform's slot is cleared and four blasts are added.
		assertEquals(null, GameEngine.platforms.get(0));
		assertEquals(4, GameEngine.effects.size);
		Widget waves = new Widget(36, 100, 32, 12, 0, (byte) 3);
		waves.removed = true;
		GameEngine.platforms.add(waves);
		Phone.call("updatePlatforms");
		// A removed water platform adds no blasts.
		assertEquals(4, GameEngine.effects.size);
	}

	@Test
	public void messagesWrapAtSpacesBreakAtSemicolonsAndPage() {
		GameEngine.textBuffers[1] = new StringBuffer("AB CD;EF");
		// The call returns -1 when the rest of the text fits on the page.
		assertEquals(-1, Phone.call("drawWrappedText", 36, 4, 1, 132, 52, 0));
		StringBuilder words = new StringBuilder();
		for (int word = 10; word < 70; word++) {
			words.append("word").append(word).append(' ');
		}
		String text = words.append("end").toString();
		GameEngine.textBuffers[1] = new StringBuffer(text);
		int start = 0;
		int pages = 0;
		while (start >= 0) {
			// Each call returns the index of the space where the next page begins, or -1 on the
			// last page.
			int next = (Integer) Phone.call("drawWrappedText", 36, 4, 1, 132, 30, start);
			// a page ends before a word that does not fit
			assertTrue(next == -1 || (next > start && text.charAt(next) == ' '));
			start = next;
			pages++;
		}
		// With the smaller fifth argument, 30 instead of 52, the 60 words need more than two
		// pages.
		assertTrue(pages > 2);
	}
}
