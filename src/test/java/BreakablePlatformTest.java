/*
 * Plays level 12 until a robot walks left under the kind-8 trap, traps it with key 6, and waits
 * for the kind-6 actor to free it. The test then checks that the reward is 500 points, that the
 * actor's platform leaves the platform list, and that one effect appears at each of its four
 * corners. Standard output is captured for the whole exchange, because the vibration request only
 * shows up there. The helpers scan the engine's live object lists, whose slots can be null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BreakablePlatformTest {

	@Test
	public void theActorThatFreesATrappedRobotScores500AndBlowsUpItsPlatform() {
		Phone.startToMenu();
		// The campaign starts at the best level, so this opens level 12, which the test expects to
		// hold a kind-6 actor.
		GameEngine.bestLevel = 12;
		Phone.startCampaign();
		Phone.dismissPanelAndMessage();
		Enemy actor = null;
		// The loop does not stop at the first match, so it keeps the last kind-6 actor in the
		// list.
		for (int i = 0; i < GameEngine.actors.size; i++) {
			Enemy enemy = (Enemy) GameEngine.actors.get(i);
			if (enemy != null && enemy.kind == 6) {
				actor = enemy;
			}
		}
		// A final copy lets the lambdas below read the actor and its platform.
		final Enemy breaker = actor;
		final Widget platform = breaker.stage;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush makes each printed line reach the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			// key 6 traps a robot walking left under the kind-8 device
			final Enemy2[] trapped = new Enemy2[1];
			Phone.await("a robot under the trap", () -> (trapped[0] = underTrap()) != null);
			Phone.press(Phone.digit(6), () -> trapped[0].state == 2);
			Phone.await("the actor to free it", () -> breaker.phase == 1 && trapped[0].state == 0);
			Phone.await("500 points", () -> GameEngine.scoreDigits[3] == 5);
			Phone.await("the platform to go", () -> !contains(platform));
			for (int[] corner : new int[][] {{platform.x, platform.y}, {platform.x + platform.width, platform.y},
					{platform.x + platform.width, platform.y + platform.height},
					{platform.x, platform.y + platform.height}}) {
				assertTrue(effectAt(corner[0], corner[1]));
			}
		} finally {
			// Standard output is restored even if a wait times out, so later tests print normally.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("DeviceControl.startVibra(100, 500)"));
		// The hundreds digit reads 5 and the thousands digit is still 0, so the reward did not
		// carry: the total is exactly 500.
		assertEquals(0, GameEngine.scoreDigits[2]);
	}

	/**
	 * Returns the first robot (digit < 0) in state 0 that walks left below y 50 with its x in
	 * 82..98, or null if there is none.
	 */
	private static Enemy2 underTrap() {
		for (int i = 0; i < GameEngine.characters.size; i++) {
			Enemy2 sprite = (Enemy2) GameEngine.characters.get(i);
			if (sprite != null && sprite.digit < 0 && sprite.state == 0 && sprite.velX < 0
					&& sprite.posY > 50 && sprite.posX >= 82 && sprite.posX <= 98) {
				return sprite;
			}
		}
		return null;
	}

	/**
	 * Compares references, so only this very platform object counts, not an equal one.
	 */
	private static boolean contains(Widget platform) {
		for (int i = 0; i < GameEngine.platforms.size; i++) {
			if (GameEngine.platforms.get(i) == platform) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs an exact match of the effect's position with the corner.
	 */
	private static boolean effectAt(int x, int y) {
		for (int i = 0; i < GameEngine.effects.size; i++) {
			Bullet bullet = (Bullet) GameEngine.effects.get(i);
			if (bullet != null && bullet.posX == x && bullet.posY == y) {
				return true;
			}
		}
		return false;
	}
}
