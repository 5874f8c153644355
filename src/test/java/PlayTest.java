import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing level 1 (layout: tools/MakeData.java), left to right, as a person would. */
public class PlayTest
{
	static final int ROCK = 2, ENEMY = 4;

	private static Object object(Emulator emulator, int index) throws Exception
	{
		return ((Object[]) emulator.get("s_gameObjectsActor"))[index];
	}

	private static int state(Object actor) throws Exception
	{
		return ((Integer) Emulator.field(actor, "m_State")).intValue();
	}

	/** Walks right into the enemy, which hurts, then punches it until it is beaten. */
	static void walkPastTheEnemy(final Emulator emulator) throws Exception
	{
		final int health = emulator.property(3);
		assertTrue("the enemy is met", emulator.holdUntil(Emulator.RIGHT, new Emulator.Check() {
			public boolean done() throws Exception
			{
				return emulator.property(3) < health || object(emulator, ENEMY) == null || state(object(emulator, ENEMY)) == 1;
			}
		}, 8000));
		Thread.sleep(1500);
		for (int i = 0; i < 6 && object(emulator, ENEMY) != null && state(object(emulator, ENEMY)) != 1; i++) {
			emulator.press(Emulator.FIRE);
			Thread.sleep(400);
		}
		Thread.sleep(1000);
	}

	@Test
	public void walkJumpCollectFightCarryAndTakeTheCheckpoint() throws Exception
	{
		final Emulator emulator = Emulator.start();
		emulator.play(1);
		final int floor = emulator.playerY();
		assertTrue("jumps", emulator.holdUntil(Emulator.UP, new Emulator.Check() {
			public boolean done() throws Exception
			{
				return emulator.playerY() < floor;
			}
		}, 3000));
		Thread.sleep(1500);
		assertEquals("lands", floor, emulator.playerY());

		assertTrue(emulator.holdUntilX(Emulator.RIGHT, 460, 5000));
		Thread.sleep(300);
		assertEquals("the coin counts", 1, emulator.property(0));
		assertEquals("and shows in the level's score", 1, ((int[]) emulator.get("s_scoreData"))[7]);

		walkPastTheEnemy(emulator);
		assertTrue("the enemy hurts", emulator.property(3) < 6);
		assertTrue("the enemy is beaten", object(emulator, ENEMY) == null || state(object(emulator, ENEMY)) == 1);

		Object rock = object(emulator, ROCK);
		assertTrue(emulator.holdUntilX(Emulator.RIGHT, 655, 3000));
		emulator.press(Emulator.FIRE);
		Thread.sleep(500);
		assertEquals("picked up: carried at the player", emulator.playerX(), Emulator.field(rock, "m_pX"));
		emulator.press(Emulator.FIRE);
		Thread.sleep(300);
		assertEquals("thrown", 5, state(rock));

		assertTrue(emulator.holdUntilX(Emulator.RIGHT, 715, 5000));
		Thread.sleep(300);
		assertTrue("the checkpoint is taken", ((Integer) emulator.get("s_checkpointTimer")).intValue() > 0);
	}

	private static int get(Object actor, String field) throws Exception
	{
		return ((Integer) Emulator.field(actor, field)).intValue();
	}

	/** The first loaded actor with this unique id (or, below 0, of type -id), else null. */
	private static Object loaded(Emulator emulator, int id) throws Exception
	{
		Object[] actors = (Object[]) emulator.get("m_loadedActors");
		for (int i = 0; i < ((Integer) emulator.get("m_loadedActorsCount")).intValue(); i++) {
			if (id >= 0 ? get(actors[i], "m_uniqueID") == id : get(actors[i], "m_actorType") == -id) {
				return actors[i];
			}
		}
		return null;
	}

	/** The game loop still runs frames (an exception in an update ends its thread). */
	private static boolean runs(Emulator emulator) throws Exception
	{
		Object frame = emulator.get("s_frameTime");
		Thread.sleep(500);
		return !frame.equals(emulator.get("s_frameTime"));
	}

	/** Level 7 (tools/MakeData.java): followers, one more at the bottom of deep water, a follower of a follower, two chests. */
	@Test
	public void aHurtPushesThePlayerAwayOnLandAndInTheWater() throws Exception
	{
		final Emulator e = Emulator.start();
		e.play(7);
		final int health = e.property(3);
		e.moveTo(1668, 240); // under the loop of a follower (x 1620..1716, feet 200)
		assertTrue("hurt", Emulator.waitFor(() -> e.property(3) < health, 5000));
		Thread.sleep(1000);
		assertTrue("pushed away: " + e.playerX(), Math.abs(e.playerX() - 1668) >= 8);

		e.moveTo(220, 250); // into the water, beside the hurting actor (x 180, 24 px high) at its bottom
		Thread.sleep(4000); // the hurt flash ends
		assertEquals("swims", Boolean.TRUE, e.get("cActor", "m_isSwimming"));
		int hp = e.property(3), top = 276;
		e.moveTo(190, top); // feet 12 px into the actor below
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			top = Math.min(top, e.playerY());
		}
		assertTrue("hurt", e.property(3) < hp);
		assertTrue("pushed up out of it: " + top, top <= 276 - 24);
	}

	@Test
	public void aFollowerRidesAlongWithTheFollowerItFollows() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(7);
		e.moveTo(1000, 240); // the follower (uid 90) loads, the one it follows (uid 20), 228 px on, not yet
		Thread.sleep(1000);
		assertTrue(loaded(e, 90) != null && loaded(e, 20) == null);
		e.moveTo(1300, 240);
		Thread.sleep(2000);
		assertTrue(loaded(e, 20) != null);
		assertTrue("the game runs on", runs(e));
	}

	@Test
	public void theHintOfTheNearChestPlaysBesideAnotherChest() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(7);
		e.moveTo(2440, 240); // left of the first of two chests 120 px apart (x 2508, 2628)
		assertTrue(Emulator.waitFor(() -> Math.abs((Integer) e.get("s_cameraX") - 2440) < 20, 8000));
		assertTrue(e.holdUntilX(Emulator.RIGHT, 2490, 3000)); // to it
		assertTrue("the hint plays on", Emulator.waitFor(() -> {
			Object hint = e.get("cActor", "s_animHelper");
			return hint != null && get(hint, "m_nAnimLoopCount") > 0;
		}, 3000));
	}

	@Test
	public void theScaryGhostReachingThePlayerRunsOn() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(6);
		e.moveTo(1600, 240); // facing the ghost: it stays
		assertTrue(Emulator.waitFor(() -> loaded(e, -40) != null, 5000));
		Object ghost = loaded(e, -40);
		Thread.sleep(500);
		e.moveTo(get(ghost, "m_pX"), get(ghost, "m_pY")); // right at it, so no longer facing it
		assertTrue("the game runs on", runs(e));
	}

	/** Level 10's projectile (type 96) has no thrower: knocked back by a punch, it flies on. */
	@Test
	public void aPunchedProjectileWithNoThrowerFliesOn() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(10);
		e.keys('9', '7', '1', '3'); // invincible: its hit would end its flight
		e.moveTo(1840, 240);
		e.press(Emulator.RIGHT);
		for (int i = 0; i < 20 && mode(loaded(e, -96)) != 2; i++) {
			e.press(Emulator.FIRE);
		}
		assertEquals("knocked back", 2, mode(loaded(e, -96)));
		assertTrue("the game runs on", runs(e));
	}

	private static int mode(Object projectile) throws Exception
	{
		return projectile == null ? -1 : ((int[]) Emulator.field(projectile, "m_instanceIntArray"))[0];
	}

	/** Walking up to the enemy and the rock, the game presses no key of its own (a tap on the object is '5'). */
	@Test
	public void walkingUpToObjectsPressesNoKey() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(1);
		boolean[] pressed = new boolean[1];
		e.holdUntil(Emulator.RIGHT, () -> (pressed[0] |= ((Integer) e.get("s_keyCurrent") & Emulator.bit('5')) != 0) || e.playerX() >= 700, 10000);
		assertFalse("'5' pressed", pressed[0]);
	}

	@Test
	public void aTapBesideThePlayerMovesIt() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.play(1);
		int x = emulator.playerX();
		int y = ((Integer) emulator.get("cActor", "s_playerOnScreenY")).intValue();
		emulator.display().pointerPressed(235, y - 20);
		for (int i = 0; i < 100 && emulator.playerX() <= x + 20; i++) {
			Thread.sleep(30);
		}
		emulator.display().pointerReleased(235, y - 20);
		assertTrue("moved right", emulator.playerX() > x + 20);
	}
}
