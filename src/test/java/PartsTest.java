/*
 * Unit checks on single objects, run without stepping a game loop. The door and bonus actors
 * release robots, the breaker scores and blows up its platform, and platforms widen to reach
 * off-screen doors. The file also covers hit tests, the list's slot reuse, effect lifetimes, the
 * tethered device, robots dying below the screen, the crusher cycle and building the score upload.
 * Each test starts from the empty field set up before it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules of the game's parts, run on their own without the emulator. */
public class PartsTest {

	/**
	 * The fixed seed keeps random choices the same on every run. The screen height and view
	 * offsets are the values the numbers in the tests below are derived from.
	 */
	@Before
	public void emptyField() {
		Phone.clearField();
		GameEngine.scoreDigits = new int[6];
		GameEngine.random = new Random(1);
		GameEngine.screenHeight = 208;
		GameEngine.viewOffsetX = 24;
		GameEngine.viewOffsetY = 16;
		GameEngine.spawnsLeft = 6;
		GameEngine.spawnCount = 0;
		GameEngine.panelTimer = 0;
	}

	@Test
	public void theDoorReleasesARobotEvery32TicksAndStopsAtFourOnTheField() {
		// A kind-0 actor acts as the door. Its first update releases a robot at its own position,
		// moving at its velocity.
		Enemy door = new Enemy(-48, 41, 1, 0, (byte) 0, 5);
		door.update();
		Enemy2 robot = (Enemy2) GameEngine.characters.get(0);
		assertEquals(-1, robot.digit);
		assertEquals(0, robot.kind);
		assertEquals(-48, robot.posX);
		assertEquals(41, robot.posY);
		assertEquals(1, robot.velX);
		// 160 updates in all give five 32-tick release slots, but only four robots come out, so
		// spawnsLeft falls from 6 to 2.
		for (int tick = 1; tick < 32 * 5; tick++) {
			door.update();
		}
		assertEquals(4, GameEngine.spawnCount);
		assertEquals(4, GameEngine.characters.size);
		assertEquals(2, GameEngine.spawnsLeft);
	}

	@Test
	public void theDoorWaitsForTheIntroPanelAndTheMessage() {
		// A running intro panel blocks the release, and so does a pending message (index 11 here);
		// either one alone is enough.
		GameEngine.panelTimer = 64;
		new Enemy(-48, 41, 1, 0, (byte) 0, 5).update();
		GameEngine.panelTimer = 0;
		GameEngine.pendingMessage = 11;
		new Enemy(-48, 41, 1, 0, (byte) 0, 5).update();
		assertEquals(0, GameEngine.characters.size);
	}

	@Test
	public void theBonusActorReleasesRobotsAtShrinkingIntervals() {
		// A kind-12 actor releases robots on its own timer; its phase holds the current gap
		// between releases.
		Enemy actor = new Enemy(-48, 13, 1, 8, (byte) 12, 5);
		int last = 0;
		int previousGap = Integer.MAX_VALUE;
		for (int tick = 1; tick <= 800; tick++) {
			actor.update();
			if (GameEngine.characters.size > last) {
				last = GameEngine.characters.size;
				Enemy2 robot = (Enemy2) GameEngine.characters.get(last - 1);
				assertTrue(robot.digit < 0);
				// The first two gaps are not checked, so the test only requires that each later
				// gap is no larger than the one before and never below 8.
				if (last > 2) {
					assertTrue(actor.phase <= previousGap && actor.phase >= 8);
				}
				previousGap = actor.phase;
			}
		}
		// After 800 ticks the gap has shrunk to its floor of 8.
		assertEquals(8, previousGap);
		assertTrue(last > 30);
		// the bonus releases do not count against the campaign's robots
		assertEquals(6, GameEngine.spawnsLeft);
	}

	@Test
	public void theBreakerCountsDownAdds500ThenBlowsUpItsPlatform() {
		// Phase 0 waits; the test sets phase 1 by hand, as freeing a trapped robot would.
		Enemy breaker = new Enemy(40, 56, 0, 0, (byte) 6, 9);
		breaker.stage = new Widget(36, 80, 32, 12, 0, (byte) 1);
		// The hundreds digit starts at 7 so the reward must carry: 700 + 500 = 1200, read as {0,
		// 0, 1, 2, 0, 0}.
		GameEngine.scoreDigits[3] = 7;
		// phase 0 waits for a trapped robot
		breaker.update();
		assertArrayEquals(new int[] {0, 0, 0, 7, 0, 0}, GameEngine.scoreDigits);
		breaker.phase = 1;
		// After 81 updates in phase 1 the points are added and phase 2 begins; 13 more updates
		// remove the platform and the breaker and mark the stage done.
		for (int tick = 0; tick < 81; tick++) {
			breaker.update();
		}
		assertEquals(2, breaker.phase);
		assertArrayEquals(new int[] {0, 0, 1, 2, 0, 0}, GameEngine.scoreDigits);
		for (int tick = 0; tick < 13; tick++) {
			breaker.update();
		}
		assertTrue(breaker.stage.removed);
		assertTrue(breaker.dead);
		assertTrue(GameEngine.stageDone);
		// Four blasts, one per corner of the platform.
		assertEquals(4, GameEngine.effects.size);
	}

	@Test
	public void platformsTouchingTheBorderReachUnderTheOffScreenDoorsAndExits() {
		// Border platforms (fifth argument 4) grow by 48 on each side and by 16 in height: x 0
		// becomes -48, width 128 becomes 224, height 53 becomes 69.
		Widget floor = new Widget(0, 75, 128, 53, 4, (byte) 5);
		assertEquals(-48, floor.x);
		assertEquals(128 + 48 + 48, floor.width);
		assertEquals(53 + 16, floor.height);
		// a robot stands on it under the door at -(24 + viewOffsetX) and the exit at 152 + viewOffsetX
		assertTrue(floor.hitTest(-48, 54, 16, 21, 0));
		assertTrue(floor.hitTest(176, 54, 16, 21, 0));
		// At the top edge the platform grows upward instead: y -16 becomes -32 and height 24
		// becomes 40.
		Widget ceiling = new Widget(10, -16, 20, 24, 4, (byte) 5);
		assertEquals(-32, ceiling.y);
		assertEquals(40, ceiling.height);
		Widget inner = new Widget(36, 80, 32, 12, 0, (byte) 1);
		assertEquals(36, inner.x);
		assertEquals(32, inner.width);
	}

	@Test
	public void hitTestCountsTouchingEdgesAndWavesIgnoreType5() {
		Widget block = new Widget(36, 80, 32, 12, 0, (byte) 1);
		// The block spans x 36..68 and y 80..92. A box touching its bottom-right corner or its
		// top-left corner hits, while one a pixel to the right or below misses.
		assertTrue(block.hitTest(68, 92, 5, 5, 0));
		assertTrue(block.hitTest(20, 64, 16, 16, 0));
		assertFalse(block.hitTest(69, 80, 5, 5, 0));
		assertFalse(block.hitTest(36, 93, 5, 5, 0));
		Widget waves = new Widget(36, 80, 32, 12, 0, (byte) 3);
		assertTrue(waves.hitTest(40, 80, 16, 21, 0));
		// With 5 as the last argument, a type-3 platform is ignored, while a type-1 block still
		// hits.
		assertFalse(waves.hitTest(40, 80, 16, 21, 5));
		assertTrue(block.hitTest(40, 80, 16, 21, 5));
	}

	@Test
	public void objectListReusesTheLastFreedSlot() {
		ObjectList list = new ObjectList();
		Object a = "a", b = "b", c = "c", d = "d";
		list.add(a);
		list.add(b);
		list.add(c);
		assertEquals(3, list.size);
		// Removing nulls the slot and keeps the size, so indices of the other entries stay valid.
		list.remove(1);
		assertNull(list.get(1));
		// The next add fills the freed slot 1 instead of growing the list.
		list.add(d);
		assertSame(d, list.get(1));
		assertEquals(3, list.size);
		list.add("e");
		assertEquals(4, list.size);
		list.clear();
		assertEquals(0, list.size);
	}

	@Test
	public void bulletLifetimesByKind() {
		assertEquals(11, ticksToDie(new Bullet(0, 0, (byte) 0)));
		assertEquals(9, ticksToDie(new Bullet(0, 0, (byte) 1)));
		assertEquals(20, ticksToDie(new Bullet(0, 0, (byte) 5)));
		assertEquals(12, ticksToDie(new Bullet(0, 0, (byte) 6)));
		// a kind-3 bullet holds for 30 ticks, then plays the rising kind-2 animation
		Bullet splash = new Bullet(0, 10, (byte) 3);
		assertEquals(39, ticksToDie(splash));
		assertEquals(2, splash.kind);
		assertTrue(splash.posY < 10);
		// kind 10 turns into kind 7 and plays once more
		Bullet blast = new Bullet(0, 0, (byte) 10);
		assertEquals(30, ticksToDie(blast));
		assertEquals(7, blast.kind);
		// Kind 8 does not die within the 500-tick limit.
		assertEquals(-1, ticksToDie(new Bullet(0, 0, (byte) 8)));
	}

	/**
	 * Returns the tick on which the effect died, or -1 if it is still alive after 500 advances.
	 */
	private static int ticksToDie(Bullet bullet) {
		for (int tick = 1; tick <= 500; tick++) {
			bullet.advance();
			if (bullet.dead) {
				return tick;
			}
		}
		return -1;
	}

	@Test
	public void aTetheredDeviceShrinksItsPlatformFromTheTopThenDropsIt() {
		Widget tether = new Widget(60, 88, 68, 3, 3, (byte) 3);
		Enemy2 device = new Enemy2(64, 102, 0, 0, (byte) 11, 1, 99);
		device.tether = tether;
		device.activate();
		// Each update lowers the top by one: height 3 becomes 2 and y 88 becomes 89.
		device.update();
		assertEquals(2, tether.height);
		assertEquals(89, tether.y);
		device.update();
		device.update();
		assertFalse(tether.removed);
		// On the fourth update the platform is marked removed, the tether link is cleared and the
		// device goes to state 2.
		device.update();
		assertTrue(tether.removed);
		assertNull(device.tether);
		assertEquals(2, device.state);
	}

	@Test
	public void aRobotBelowTheScreenDiesAndCostsALifeUnlessARestartIsPending() {
		// y 208 equals the screen height set before the test, so the robot is below the screen.
		Enemy2 robot = new Enemy2(10, 208, 0, 0, (byte) 0, 0, -1);
		robot.update();
		assertTrue(robot.dead);
		// One life lost (4 to 3) and one effect added.
		assertEquals(3, GameEngine.lives);
		assertEquals(1, GameEngine.effects.size);
		GameEngine.skipAdvance = true;
		Enemy2 leaving = new Enemy2(10, 208, 0, 0, (byte) 0, 0, -1);
		// With a restart pending, a new robot starts in state 3, and its death costs no life.
		assertEquals(3, leaving.state);
		leaving.update();
		assertTrue(leaving.dead);
		assertEquals(3, GameEngine.lives);
	}

	@Test
	public void theCrusherShakesDropsToItsTargetSplashesAndRises() {
		Enemy crusher = new Enemy(72, 16, 0, 64, (byte) 3, 6);
		// The drop target is computed from the constructor's arguments.
		assertEquals(48, crusher.targetY);
		int tick = 0;
		while (crusher.phase != 2) {
			crusher.update();
			tick++;
			// The crusher stays harmless while it shakes.
			assertFalse(crusher.solid && crusher.phase < 2);
		}
		// It shakes for 32 ticks and drops for 48 before reaching phase 2.
		assertEquals(32 + 48, tick);
		assertTrue(crusher.solid);
		while (crusher.phase == 2) {
			crusher.update();
		}
		// It ends phase 2 at its target, no longer solid, with two effects.
		assertEquals(48, crusher.posY);
		assertFalse(crusher.solid);
		assertEquals(2, GameEngine.effects.size);
		while (crusher.phase != 0) {
			crusher.update();
		}
		assertEquals(16, crusher.posY);
		// Back at its start, the timer is set again to the constructor's fourth argument, 64.
		assertEquals(64, crusher.timer);
	}

	@Test
	public void prepareScoreSendsNothingWithoutClientData() {
		ScoreSubmitter.requestBody = null;
		// A negative client id stops the upload even with a password; an empty password stops it
		// even with a valid id.
		ScoreSubmitter.setClientId(-99);
		ScoreSubmitter.setPassword("secret");
		ScoreSubmitter.setGameId(38);
		ScoreSubmitter.prepareScore("Ann", 20, "000020");
		assertNull(ScoreSubmitter.requestBody);
		ScoreSubmitter.setClientId(1);
		ScoreSubmitter.setPassword("");
		ScoreSubmitter.prepareScore("Ann", 20, "000020");
		assertNull(ScoreSubmitter.requestBody);
	}

	@Test
	public void prepareScoreEncodesNamesWithSpacesAndNonAsciiLetters() {
		ScoreSubmitter.setClientId(1);
		ScoreSubmitter.setPassword("a b&c");
		ScoreSubmitter.setGameId(38);
		ScoreSubmitter.setSubGameId(2);
		ScoreSubmitter.prepareScore("Zoë Park", 120, "000120");
		// Spaces become '+', '&' becomes %26, and a non-ASCII letter becomes its UTF-8 bytes in
		// percent form; the fields follow a fixed order and end with a constant rxv field.
		assertEquals("gid=38&cid=1&cpw=a+b%26c&sgd=2&pid=Zo%C3%AB+Park&score=120&scp=000120&rxv=11",
				ScoreSubmitter.requestBody);
	}
}
