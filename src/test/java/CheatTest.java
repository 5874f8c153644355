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

	@Test
	public void playCheats() throws Exception
	{
		final Emulator emulator = Emulator.start();
		emulator.play(2);
		emulator.keys('9', '7', '1', '3');
		assertEquals("invincible", -1, emulator.property(6));
		emulator.keys('9', '7', '1', '3');
		assertEquals("and back", 0, emulator.property(6));

		int lives = emulator.property(5);
		emulator.keys('4', '4', '6', '6');
		assertTrue("a life", emulator.property(5) > lives);

		boolean particles = (Boolean) emulator.get("s_fallingParticlesEnabled");
		for (int i = 0; i < 3 && emulator.get("s_fallingParticlesEnabled").equals(particles); i++) {
			emulator.keys('2', '0', '0', '0');
		}
		assertEquals("falling particles switched", !particles, emulator.get("s_fallingParticlesEnabled"));

		emulator.keys('8', '2', '3', '3');
		assertEquals(Boolean.TRUE, emulator.get("cActor", "use_Cheat"));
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

		emulator.keys('7', '3', '1', '9');
		assertTrue("at the boss", Math.abs(((int[][]) emulator.get("s_cheatBossPos"))[2][0] - emulator.playerX()) < 100);
		// The level end cheat (0, 0, 0, 2) finishes the levels of LevelEndTest.
	}
}
