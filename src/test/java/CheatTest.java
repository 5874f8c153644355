import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The eight digit sequences of cGame.s_cheatCodes and what ActivateCurrentCheat does with each. */
public class CheatTest
{
	@Test
	public void menuCheatsUnlockLevelsAndRarePieces() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		int d = emulator.save()[191];
		emulator.keys('1', '1', '1', '3');
		assertEquals("every level of the saved difficulty", Boolean.TRUE, emulator.ask("IsLevelUnlocked", 9, d));
		assertEquals(Boolean.FALSE, emulator.ask("IsLevelUnlocked", 9, 3));
		emulator.keys('3', '3', '3', '1');
		assertEquals("every level of every difficulty", Boolean.TRUE, emulator.ask("IsLevelUnlocked", 9, 3));
		assertEquals("and every rare piece", 1023, emulator.ask("GetRareItemPiecesFromSave", 1));
	}

	/**
	 * Keys in a sequence until its effect shows, three tries at most: in play the game may press '5'
	 * by itself (a tap on a new interaction object), or miss keys while the player respawns, which breaks a sequence.
	 */
	private static boolean cheat(Emulator emulator, Emulator.Check effect, int... keys) throws Exception
	{
		for (int i = 0; i < 3 && !effect.done(); i++) {
			// A key in no sequence drops a sequence begun by a broken try, and each try starts right of
			// the pit by the start (x 264..311), which the moves of its digit keys would reach.
			emulator.holdUntilX(Emulator.RIGHT, 440, 3000);
			if ((Integer) emulator.get("s_currentCheat") != -1) {
				emulator.press('#');
			}
			emulator.keys(keys);
		}
		return effect.done();
	}

	@Test
	public void playCheats() throws Exception
	{
		final Emulator emulator = Emulator.start();
		emulator.play(2);
		assertTrue("invincible", cheat(emulator, () -> emulator.property(6) == -1, '9', '7', '1', '3'));
		assertTrue("and back", cheat(emulator, () -> emulator.property(6) == 0, '9', '7', '1', '3'));
		int lives = emulator.property(5);
		assertTrue("a life", cheat(emulator, () -> emulator.property(5) > lives, '4', '4', '6', '6'));
		assertTrue("falling particles off", cheat(emulator, () -> !(Boolean) emulator.get("s_fallingParticlesEnabled"), '2', '0', '0', '0'));

		assertTrue(cheat(emulator, () -> (Boolean) emulator.get("cActor", "use_Cheat"), '8', '2', '3', '3'));
		for (int i = 0; i < 3 && !(Boolean) Emulator.field(emulator.player(), "cheat_fly"); i++) {
			emulator.press('*');
		}
		assertEquals("'*' switches flying on", Boolean.TRUE, Emulator.field(emulator.player(), "cheat_fly"));
		final int y = emulator.playerY();
		assertTrue("flies up", emulator.holdUntil(Emulator.UP, new Emulator.Check() {
			public boolean done() throws Exception
			{
				return emulator.playerY() < y - 50;
			}
		}, 3000));
		emulator.press('*');

		final int boss = ((int[][]) emulator.get("s_cheatBossPos"))[2][0];
		assertTrue("at the boss", cheat(emulator, () -> Math.abs(boss - emulator.playerX()) < 100, '7', '3', '1', '9'));
		// The level end cheat (0, 0, 0, 2) finishes the levels of LevelEndTest.
	}
}
