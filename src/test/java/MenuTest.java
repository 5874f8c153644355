/*
 * Drives the main menu the way a person would, starting each test from a fresh emulator brought to
 * the main menu by menu(). Keys, taps and item selection go in through the emulator, and the
 * game's static fields are read back by name to check the menu index, difficulty, page and
 * scrolling. A screen change is checked by waiting, with a timeout, for the game's state number to
 * reach a given value, for example 6 for the main menu and 24 for options. The item ids below are
 * also used by OptionsTest and PauseTest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens, driven from the start as a person would. */
public class MenuTest
{
	/**
	 * Ids compared with emulator.menuItem() and passed to select(); YES and NO answer the
	 * confirmation list box that opens in state 19.
	 */
	static final int CONTINUE = 65538, NEW_GAME = 65537, MORE_GAMES = 65548, OPTIONS = 65540,
			HIGH_SCORES = 65541, HELP = 65542, ABOUT = 65543, EXIT = 65544, YES = 13, NO = 16;

	private static Emulator menu() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		return emulator;
	}

	/**
	 * Reads s_menuIndex and unboxes it; on the help screen this index is the current page.
	 */
	private static int index(Emulator emulator) throws Exception
	{
		return ((Integer) emulator.get("s_menuIndex")).intValue();
	}

	@Test
	public void mainMenuMovesWithKeysAndOpensATappedItem() throws Exception
	{
		Emulator emulator = menu();
		assertEquals("Continue is hidden until there is a continue point", NEW_GAME, emulator.menuItem());
		// A released key is told from the others until the frame ends (tried again if one ends in between).
		boolean one = false, fire = true;
		// Up to five tries, stopping once '1' reads as released; fire is read in the same try, so
		// both answers come from the same frame.
		for (int i = 0; i < 5 && !one; i++) {
			emulator.release('1');
			fire = (Boolean) emulator.ask("IsKeyReleased", Emulator.bit(Emulator.FIRE));
			one = (Boolean) emulator.ask("IsKeyReleased", Emulator.bit('1'));
		}
		assertTrue("the released key", one);
		assertFalse("another key", fire);
		emulator.press(Emulator.DOWN);
		// One press down moves to the item that follows NEW_GAME.
		assertEquals(65539, emulator.menuItem());
		emulator.press(Emulator.UP);
		assertEquals(NEW_GAME, emulator.menuItem());
		emulator.press(Emulator.UP);
		assertEquals("moving up from the first item wraps", EXIT, emulator.menuItem());
		// Moves back down from EXIT before the tap, so the tap below, and not the highlight, is
		// what opens Options.
		emulator.press(Emulator.DOWN);
		// Options is the fourth visible row, rows are 30 pixels apart.
		int top = ((Integer) emulator.get("s_menuTextPosY")).intValue();
		// With rows at top, top+30, top+60 and top+90, the tap lands at y = top + 95, 5 pixels
		// into the fourth row.
		emulator.tap(120, top + 3 * 30 + 5);
		assertTrue("options", emulator.waitState(24, 5000));
	}

	@Test
	public void moreGamesShowsThePromotionAndBackReturns() throws Exception
	{
		Emulator emulator = menu();
		// The promotion screen is state 8; the right soft key leaves it, and up to 10 s is allowed
		// for the way back to state 6.
		emulator.select(MORE_GAMES);
		assertTrue("promotion screen", emulator.waitState(8, 5000));
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("back to the main menu", emulator.waitState(6, 10000));
	}

	@Test
	public void highScoresSwitchDifficultyWithLeftAndRight() throws Exception
	{
		Emulator emulator = menu();
		emulator.select(HIGH_SCORES);
		assertTrue(emulator.waitState(7, 5000));
		// Difficulty starts at 1; right gives 2; two lefts give 1 and then wrap to 3.
		assertEquals(1, emulator.get("s_levelDifficulty"));
		emulator.press(Emulator.RIGHT);
		assertEquals(2, emulator.get("s_levelDifficulty"));
		emulator.press(Emulator.LEFT);
		emulator.press(Emulator.LEFT);
		assertEquals("left from easy wraps to hard", 3, emulator.get("s_levelDifficulty"));
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(emulator.waitState(6, 5000));
	}

	@Test
	public void helpTurnsPagesWithLeftAndRight() throws Exception
	{
		Emulator emulator = menu();
		emulator.select(HELP);
		assertTrue(emulator.waitState(20, 5000));
		// The page count comes from s_menuLength; from page 0, right gives 1, and two lefts give 0
		// and then pages - 1.
		int pages = ((Integer) emulator.get("s_menuLength")).intValue();
		assertTrue(pages > 1);
		assertEquals(0, index(emulator));
		emulator.press(Emulator.RIGHT);
		assertEquals(1, index(emulator));
		emulator.press(Emulator.LEFT);
		emulator.press(Emulator.LEFT);
		assertEquals("left from the first page wraps", pages - 1, index(emulator));
	}

	@Test
	public void aboutScrollsTheTextWithTheVersionAndReturns() throws Exception
	{
		Emulator emulator = menu();
		emulator.select(ABOUT);
		assertTrue(emulator.waitState(20, 5000));
		// About opens the same state 20 as help, but with s_isScrolling set; after a second the
		// scroll offset has gone below 0.
		assertEquals(Boolean.TRUE, emulator.get("s_isScrolling"));
		Thread.sleep(1000);
		assertTrue("scrolled", ((Integer) emulator.get("s_scrollingHeight")).intValue() < 0);
		// cSprite is loaded through the game's own class loader so that the Field belongs to the
		// class the running game uses.
		Class<?> sprite = emulator.game.getClassLoader().loadClass("cSprite");
		java.lang.reflect.Field version = sprite.getDeclaredField("versionNumber");
		Object font = ((Object[]) emulator.get("s_sprFonts"))[0];
		version.setAccessible(true);
		// Font 0 must hold exactly the bytes of "1.0.0" as its version number.
		assertArrayEquals("1.0.0".getBytes(), (byte[]) version.get(font));
		// Allows up to 60 s for the whole text to scroll past before the game returns to state 6.
		assertTrue("back to the menu at the end of the text", emulator.waitState(6, 60000));
	}

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() throws Exception
	{
		Emulator emulator = menu();
		emulator.select(EXIT);
		assertTrue(emulator.waitState(19, 5000));
		// Exit opens list box title 4; NO returns to state 6, and YES leads to state 12.
		assertEquals(4, emulator.get("s_listBoxTitleID"));
		emulator.select(NO);
		assertTrue("no keeps the menu", emulator.waitState(6, 5000));
		emulator.select(EXIT);
		assertTrue(emulator.waitState(19, 5000));
		emulator.select(YES);
		assertTrue(emulator.waitState(12, 5000));
		Thread.sleep(500);
		// After half a second for the shutdown, the MIDlet no longer has a context in the bridge.
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(emulator.midlet));
	}
}
