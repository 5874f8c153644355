import static org.junit.Assert.assertEquals;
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
