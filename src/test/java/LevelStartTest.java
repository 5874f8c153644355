/*
 * Starts levels from the main menu in the three ways it offers, driving the menus by their string
 * ids and checking the level played and the save bytes each path writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, continue and select level, from the main menu. */
public class LevelStartTest
{
	@Test
	public void newGamePlaysTheStartUpCinematicOnceThenLevel0() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		emulator.select(MenuTest.NEW_GAME);
		assertTrue("difficulty select", emulator.waitState(22, 5000));
		emulator.press(Emulator.FIRE);
		emulator.toPlay();
		assertEquals("the start-up cinematic level", 6, emulator.level());
		// Fire is pressed up to 60 times, first through the cinematic level 6, until level 0 is in
		// play.
		for (int i = 0; i < 60 && !(emulator.level() == 0 && emulator.state() == 10); i++) {
			emulator.press(Emulator.FIRE);
		}
		assertEquals(0, emulator.level());
		assertEquals(10, emulator.state());
		// Save byte 193 remembers the cinematic, so the second new game skips it.
		assertEquals("the cinematic is marked as seen", 1, emulator.save()[193]);

		emulator.press(Emulator.LEFT_SOFT);
		assertTrue("pause menu", emulator.waitState(16, 5000));
		// This pause item opens a question titled 6; yes leaves for the main menu.
		emulator.select(65536);
		assertEquals(6, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.YES);
		assertTrue(emulator.waitState(6, 10000));
		emulator.select(MenuTest.NEW_GAME);
		assertTrue(emulator.waitState(19, 5000));
		assertEquals("overwrite the saved game?", 7, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.YES);
		assertTrue(emulator.waitState(22, 5000));
		emulator.press(Emulator.FIRE);
		emulator.toPlay();
		assertEquals("straight to level 0", 0, emulator.level());
	}

	@Test
	public void continueStartsTheSavedLevel() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		// The level cheat saves level 10 as the continue point of the saved difficulty.
		emulator.keys('1', '1', '1', '3');
		// Opening options and leaving it with the right soft key rebuilds the main menu, which
		// then shows Continue.
		emulator.select(MenuTest.OPTIONS);
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("the main menu again, now with Continue", emulator.waitState(6, 5000));
		emulator.select(MenuTest.CONTINUE);
		emulator.toPlay();
		assertEquals(10, emulator.level());
		// The byte is widened to int so it compares equal with the Integer field.
		assertEquals((int) emulator.save()[191], emulator.get("s_levelDifficulty"));
	}

	@Test
	public void selectLevelHidesLockedLevelsAndPlaysTheChosenOne() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		emulator.select(65539);
		assertTrue(emulator.waitState(22, 5000));
		emulator.press(Emulator.FIRE);
		assertTrue(emulator.waitState(21, 5000));
		// Bit 2 of a level's menu flags marks it locked and hidden.
		int[] flags = (int[]) emulator.get("s_menuFlags");
		assertEquals("level 0 is open", 0, flags[0]);
		assertEquals("level 4 is locked and hidden", 2, flags[4] & 2);
		// The first right soft key leaves level select, the second the difficulty select.
		emulator.press(Emulator.RIGHT_SOFT);
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(emulator.waitState(6, 5000));

		emulator.play(4);
		assertEquals(4, emulator.level());
	}
}
