/*
 * Drives whole levels to their end through the emulator: walking out, the level end cheat (0, 0,
 * 0, 2) and dying, then reads the save bytes and the game's own save queries to check unlocks,
 * scores, rare pieces and continue points. Each test starts its own game, and each fireUntil
 * presses fire through the states between fireworks (17), any reward screen and the score screen
 * (23). Leaving the score screen with the left soft key leads to state 9, which toPlay confirms to
 * reach the next level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Finishing, losing and unlocking levels, and the end of the game. */
public class LevelEndTest
{
	private static int difficulty(Emulator emulator) throws Exception
	{
		return ((Integer) emulator.get("s_levelDifficulty")).intValue();
	}

	private static int pieces(Emulator emulator) throws Exception
	{
		// Rare pieces form a bit mask per difficulty, ten pieces in all, so a complete set reads
		// 1023.
		return ((Integer) emulator.ask("GetRareItemPiecesFromSave", difficulty(emulator))).intValue();
	}

	@Test
	public void walkingToTheEndFinishesTheLevelAndSavesIt() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.play(1);
		// Read while playing, since the save holds one 62-byte block per difficulty, indexed by d
		// - 1.
		int d = difficulty(emulator);
		PlayTest.walkPastTheEnemy(emulator);
		assertTrue("the end zone", emulator.holdUntilX(Emulator.RIGHT, 1300, 20000));
		assertTrue("fireworks", emulator.waitState(17, 5000));
		assertTrue("score screen", emulator.fireUntil(23, 20000));
		emulator.press(Emulator.LEFT_SOFT);
		assertTrue(emulator.waitState(9, 10000));
		assertEquals("the next level is unlocked", Boolean.TRUE, emulator.ask("IsLevelUnlocked", 2, d));
		assertTrue("the high score is saved", ((Integer) emulator.ask("GetHighestScoreFromSave", 1, d)).intValue() > 0);
		// The continue point sits at byte 10 of the difficulty's block: for d 1 that is byte 10,
		// for d 2 byte 72.
		assertEquals("the continue point", 2, emulator.save()[10 + (d - 1) * 62]);
		emulator.toPlay();
		assertEquals(2, emulator.level());
	}

	@Test
	public void aChapterEndGivesItsReward() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.play(5);
		int lives = emulator.property(5);
		// Lives are read before the cheat so the chapter reward can be measured as exactly one
		// more.
		emulator.keys('0', '0', '0', '2');
		assertTrue("fireworks", emulator.waitState(17, 5000));
		assertTrue("chapter reward", emulator.fireUntil(25, 20000));
		assertTrue("score screen", emulator.fireUntil(23, 20000));
		assertEquals("the reward is a life", lives + 1, emulator.property(5));
	}

	@Test
	public void dyingRespawnsAtTheCheckpointUntilTheLivesAreGone() throws Exception
	{
		final Emulator emulator = Emulator.start();
		emulator.play(1);
		// Standing at x 732 sets the checkpoint, shown by a running s_checkpointTimer, so each
		// respawn below lands within 30 px of it.
		emulator.moveTo(732, 240);
		Thread.sleep(1000);
		assertTrue("checkpoint", ((Integer) emulator.get("s_checkpointTimer")).intValue() > 0);
		int lives = emulator.property(5);
		// Either a death (18) or game over (15) ends a walk to the left.
		Emulator.Check dead = new Emulator.Check() {
			public boolean done() throws Exception
			{
				return emulator.state() == 18 || emulator.state() == 15;
			}
		};
		// One death per life: each costs a life and returns play (10) at the checkpoint.
		for (int life = lives; life > 0; life--) {
			assertTrue("walking left dies (enemy, hurt tiles, pit) with " + life + " lives", emulator.holdUntil(Emulator.LEFT, dead, 20000));
			assertTrue("respawns", emulator.waitState(10, 10000));
			Thread.sleep(500);
			assertEquals(life - 1, emulator.property(5));
			assertTrue("at the checkpoint", Math.abs(emulator.playerX() - 732) < 30);
		}
		// With no lives left the next death leads to game over, whose yes answer restarts level 1
		// with two lives.
		assertTrue(emulator.holdUntil(Emulator.LEFT, dead, 20000));
		assertTrue("game over", emulator.waitState(15, 10000));
		emulator.press(Emulator.FIRE);
		assertTrue(emulator.waitState(19, 5000));
		emulator.select(MenuTest.YES);
		emulator.toPlay();
		assertEquals("retry plays the level again", 1, emulator.level());
		assertEquals(2, emulator.property(5));
	}

	@Test
	public void theTenthRarePieceUnlocksTheBonusLevel() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		// Every piece but level 1's is already held.
		int d = emulator.save()[191];
		// Bytes 3 and 0xFD make the mask 0x3FD (1021), missing only the bit worth 2; taking level
		// 1's piece sets it and gives 1023.
		emulator.save()[8 + (d - 1) * 62] = 3;
		emulator.save()[9 + (d - 1) * 62] = (byte) 0xFD;
		emulator.play(1);
		emulator.moveTo(1060, 240);
		assertTrue(emulator.holdUntilX(Emulator.RIGHT, 1110, 5000));
		Thread.sleep(500);
		// Bit 2 of player property 1 marks the piece picked up in this level.
		assertEquals("the piece is taken", 2, emulator.property(1) & 2);
		assertTrue(emulator.holdUntilX(Emulator.RIGHT, 1300, 10000));
		assertTrue(emulator.fireUntil(23, 20000));
		emulator.press(Emulator.LEFT_SOFT);
		assertTrue(emulator.waitState(9, 10000));
		assertEquals(1023, pieces(emulator));
		emulator.toPlay();
		// The cheat finishes level 2 at once; with all ten pieces the next level is the bonus
		// level 3.
		emulator.keys('0', '0', '0', '2');
		assertTrue(emulator.fireUntil(23, 30000));
		emulator.press(Emulator.LEFT_SOFT);
		emulator.toPlay();
		assertEquals("the bonus level follows level 2", 3, emulator.level());
	}

	@Test
	public void finishingLevel10EndsTheGame() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.play(10);
		// Level 10 is three 960-pixel zones wide: a rectangle at its right edge is in the last zone alone.
		assertEquals(2880, emulator.get("s_mapWidth"));
		// Zone flags hold one bit per 960-pixel zone, so the third zone alone gives 1 << 2, that
		// is 4.
		assertEquals(4L, emulator.ask("GetZoneFlags", new Class<?>[] { short[].class }, new short[] { 2800, 0, 2880, 200 }));
		emulator.keys('0', '0', '0', '2');
		assertTrue("ending", emulator.fireUntil(14, 30000));
		assertTrue("hard unlocked", emulator.fireUntil(13, 10000));
		assertEquals(Boolean.TRUE, emulator.ask("IsLevelUnlocked", 0, 3));
		assertTrue("score", emulator.fireUntil(23, 10000));
		emulator.press(Emulator.LEFT_SOFT);
		assertTrue("high scores", emulator.waitState(7, 10000));
		emulator.press(Emulator.FIRE);
		assertTrue("credits", emulator.waitState(20, 10000));
		emulator.press(Emulator.FIRE);
		// After the credits the game returns to state 14, allowed up to a minute.
		assertTrue(emulator.waitState(14, 60000));
		emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the promotion", emulator.waitState(8, 5000));
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("the main menu", emulator.waitState(6, 10000));
	}
}
