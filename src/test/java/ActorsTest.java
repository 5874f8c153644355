import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The actor kinds placed on levels 1, 2 and 4..10 (see tools/MakeData.java), met inside the running game. */
public class ActorsTest
{
	private static int get(Object actor, String field) throws Exception
	{
		return ((Integer) Emulator.field(actor, field)).intValue();
	}

	/** The first level object of this type, or null when it is not loaded. */
	private static Object actor(Emulator emulator, int type) throws Exception
	{
		Object[] objects = (Object[]) emulator.get("s_gameObjectsActor");
		return ofType(objects, objects.length, type);
	}

	/** The first of these actors of this type, or null. */
	private static Object ofType(Object[] actors, int count, int type) throws Exception
	{
		for (int i = 0; i < count; i++) {
			if (actors[i] != null && get(actors[i], "m_actorType") == type) {
				return actors[i];
			}
		}
		return null;
	}

	/** Moves the player near x until the level object of this type is loaded; returns it. */
	private static Object near(Emulator emulator, int type, int x) throws Exception
	{
		for (int i = 0; i < 20 && actor(emulator, type) == null; i++) {
			moveTo(emulator, x + i % 2, 240, 300);
		}
		return actor(emulator, type);
	}

	/** Puts the player's feet at (x, y) with the game's MoveActorTo, then lets it run. */
	private static void moveTo(Emulator emulator, int x, int y, long millis) throws Exception
	{
		emulator.moveTo(x, y);
		Thread.sleep(millis);
	}

	/** Runs one of the game's own methods (static when target is a class), found by name and argument count. */
	private static Object run(Object target, String name, Object... args) throws Exception
	{
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits for a frame to end, so what follows runs while the game thread sleeps. */
	private static void frameEnd(Emulator emulator) throws Exception
	{
		Object frame = emulator.get("s_frameTime");
		Emulator.waitFor(() -> !frame.equals(emulator.get("s_frameTime")), 1000);
	}

	private static int speed(Emulator emulator) throws Exception
	{
		return ((int[]) Emulator.field(emulator.player(), "m_mech"))[2];
	}

	/** Holds up for a jump from where the player stands; returns the height it reached. */
	private static int jump(Emulator emulator) throws Exception
	{
		int start = emulator.playerY(), top = start;
		emulator.display().keyPressed(Emulator.UP);
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && emulator.playerY() <= top + 2; Thread.sleep(5)) {
			top = Math.min(top, emulator.playerY());
		}
		emulator.display().keyReleased(Emulator.UP);
		Thread.sleep(1000);
		return start - top;
	}

	@Test
	public void witchBossShowsItsBarIsBeatenAndItsEndCinematicEndsTheLevel() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(6);
		e.keys('9', '7', '1', '3'); // invincible: the fight is about the boss, not the player's lives
		moveTo(e, 3050, 1464, 2000);
		Object boss = e.get("s_boss");
		assertNotNull("the boss fight (and its health bar) is on", boss);
		assertEquals(104, get(boss, "m_actorType"));
		int[] hp = (int[]) Emulator.field(boss, "m_instanceIntArray");
		assertEquals("full bar", 12, hp[2]);
		hp[2] = 1; // one hit left: the test shortens the fight to its last stun
		for (long end = System.currentTimeMillis() + 90000; hp[2] > 0 && System.currentTimeMillis() < end;) {
			if (get(boss, "m_State") == 21 && get(boss, "m_Timer") > 20) { // stunned: punch it from its left
				moveTo(e, get(boss, "m_pX") - 45, 1464, 100);
				e.press(Emulator.RIGHT);
				e.press(Emulator.FIRE);
			} else if (Math.abs(e.playerX() - get(boss, "m_pX")) < 100 || e.playerX() > 3300) {
				moveTo(e, get(boss, "m_pX") > 3100 ? 2990 : 3300, 1464, 300); // keep out of the drop
			} else {
				Thread.sleep(100);
			}
		}
		assertEquals("beaten", 0, hp[2]);
		assertTrue("the end cinematic runs LevelEnd", e.waitState(17, 20000));
	}

	/** Level 9's boss is the horseman's second kind (update 55, type 143), whose HP starts at 1 or 0. */
	@Test
	public void horsemansSecondKindRisesFallsToAPunchAndEndsTheLevel() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(9);
		e.keys('9', '7', '1', '3'); // invincible
		moveTo(e, 2900, 408, 1000);
		Object boss = e.get("s_boss");
		assertNotNull("the boss fight is on", boss);
		assertEquals(55, get(boss, "m_updateType"));
		assertTrue("risen and idle", Emulator.waitFor(() -> get(boss, "m_State") == 2, 20000));
		moveTo(e, get(boss, "m_pX") - 45, 408, 100);
		e.press(Emulator.RIGHT);
		e.press(Emulator.FIRE);
		assertTrue("beaten: the end cinematic runs LevelEnd", e.waitState(17, 20000));
	}

	/** Cupid shoots arrows (type 67) once it has lost 4 HP; the horseman throws fruit (131) once it has lost 8. */
	@Test
	public void hurtBossesThrowTheirProjectiles() throws Exception
	{
		for (final int[] boss : new int[][] { { 4, 67, 8 }, { 8, 131, 4 } }) { // level, projectile type, HP left
			final Emulator e = Emulator.start();
			e.play(boss[0]);
			e.keys('9', '7', '1', '3'); // invincible
			int[] spot = ((int[][]) e.get("s_cheatBossPos"))[boss[0]];
			moveTo(e, spot[0], spot[1], 1000);
			assertTrue("thrown: type " + boss[1], Emulator.waitFor(() -> {
				Object fighting = e.get("s_boss");
				int[] hp = fighting == null ? null : (int[]) Emulator.field(fighting, "m_instanceIntArray");
				if (hp != null && hp[2] > boss[2]) {
					hp[2] = boss[2];
				}
				return ofType((Object[]) e.get("m_loadedActors"), (Integer) e.get("m_loadedActorsCount"), boss[1]) != null;
			}, 60000));
		}
	}

	@Test
	public void platformCarriesThePlayerAndTheChestGivesItsLife() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(2);
		Object platform = near(e, 21, 1500);
		int px = 0;
		for (int i = 0; i < 5 && (i == 0 || get(e.player(), "m_pY") != 204); i++) { // drop onto it
			moveTo(e, px = get(platform, "m_pX"), 190, 1500);
		}
		assertEquals("stands on the platform top", 204, get(e.player(), "m_pY"));
		assertTrue("carried", Math.abs(e.playerX() - get(platform, "m_pX")) < 14 && e.playerX() != px);
		int fromPlatform = jump(e);
		moveTo(e, 1300, 240, 1500);
		assertEquals("a jump from it rises as high as one from the floor", jump(e), fromPlatform);
		int lives = e.property(5);
		Object chest = near(e, 28, 2120);
		e.press(Emulator.RIGHT);
		e.press(Emulator.FIRE);
		assertTrue("opened", Emulator.waitFor(() -> get(chest, "m_nCurrentAnim") == 2, 5000));
		assertTrue("its reward, a life", Emulator.waitFor(() -> e.property(5) == lives + 1, 5000));
	}

	@Test
	public void aDashBreaksTheBlock() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(2);
		near(e, 48, 1990);
		e.press(Emulator.RIGHT);
		e.press(Emulator.FIRE); // a dash into it
		assertTrue("the way through the block is open", e.holdUntilX(Emulator.RIGHT, 2060, 5000));

	}

	@Test
	public void wallSpikesHurt() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(4);
		int health = e.property(3);
		moveTo(e, 1428, 240, 3000);
		assertTrue("hurt", e.property(3) < health);
	}

	@Test
	public void anEnemyOfEveryTableDiesWhenStomped() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(5);
		int[] types = { 27, 55, 86, 87, 97, 93, 64, 118, 119, 124, 59, 71 }; // one per table, 120 px apart
		for (int i = types.length - 1; i >= 0; i--) { // from the right: the stomp bounce lands on dead ones
			int type = types[i];
			Object enemy = near(e, type, 1428 + 120 * i + 70);
			assertNotNull("loaded " + type, enemy);
			Emulator.waitFor(() -> get(e.player(), "m_pY") == 240, 3000); // done bouncing
			moveTo(e, get(enemy, "m_pX"), 150, 0);
			assertTrue("stomped " + type, Emulator.waitFor(() -> get(enemy, "m_State") == 1 || actor(e, type) == null, 3000));
		}
	}

	/** A jump (up) while running right goes on to the right; a bounce off an actor (action 25) goes back, to the left. */
	@Test
	public void aRunningJumpKeepsItsWayAndABounceGoesBack() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(1);
		int floor = e.playerY();
		e.display().keyPressed(Emulator.RIGHT);
		assertTrue("runs", Emulator.waitFor(() -> speed(e) > 0 && e.playerX() > 420, 3000));
		e.display().keyPressed(Emulator.UP);
		assertTrue("jumps", Emulator.waitFor(() -> e.playerY() < floor, 2000));
		int x = e.playerX();
		Emulator.waitFor(() -> e.playerY() == floor, 2000);
		e.display().keyReleased(Emulator.UP);
		e.display().keyReleased(Emulator.RIGHT);
		assertTrue("the jump went on to the right", e.playerX() > x + 24);

		moveTo(e, 420, 240, 1000);
		e.display().keyPressed(Emulator.RIGHT);
		Emulator.waitFor(() -> speed(e) > 0, 3000);
		e.display().keyReleased(Emulator.RIGHT);
		frameEnd(e);
		assertTrue("still moving right", speed(e) > 0);
		run(actor(e, 41), "performAction", 0, 25, 0);
		x = e.playerX();
		Thread.sleep(500);
		assertTrue("bounced back to the left", e.playerX() < x);
	}

	/** A swimmer that stops shows the idle swim effect (anim 17) in place of the moving one (18). */
	@Test
	public void aSwimmerThatStopsShowsTheIdleEffect() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(1);
		moveTo(e, 204, 280, 1500); // in the water left of the start
		assertTrue("swims", (Boolean) e.get("cActor", "m_isSwimming"));
		e.press(Emulator.RIGHT);
		assertTrue("idle effect", Emulator.waitFor(() -> {
			Object effect = Emulator.field(e.player(), "m_effectActor");
			return effect != null && get(effect, "m_nCurrentAnim") == 17;
		}, 3000));
	}

	/**
	 * An actor spawned just past the screen's edge, inside its type's range (200 px), stays in range;
	 * animations started past the pool's 64 slots leave the game running.
	 */
	@Test
	public void spawnedActorsAndAnimationsPastThePool() throws Exception
	{
		Emulator e = Emulator.start();
		e.play(1);
		Thread.sleep(1500); // the camera settles
		Class<?> actors = e.game.getClassLoader().loadClass("cActor");
		int x = (Integer) e.get("s_cameraX") + 188, y = (Integer) e.get("s_cameraY");
		Object coin = run(actors, "CreateDefaultActorOfType", 2, x, y); // 16 px wide: 180 px off the centre
		assertTrue("in range", Emulator.waitFor(() -> get(coin, "m_RangeResult") == 1, 2000));

		Object sprite = e.ask("GetSprite", 12, 2);
		for (int i = 0; i < 70; i++) {
			assertNotNull(run(actors, "StartAnim", sprite, 0, 0, 0, 3));
		}
		Thread.sleep(500);
		assertEquals("still playing", 10, e.state());
	}
}
