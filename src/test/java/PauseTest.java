/*
 * Tests the pause menu during play on level 1. An interruption (hideNotify then showNotify) or the
 * left soft key opens it in state 16. From there the test checks resume, the options and help
 * screens, restart with its confirmation, and quit or exit with their confirmations, asserting
 * states and list box titles along the way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in play: left soft key, or the canvas hidden and shown again. */
public class PauseTest
{
	/**
	 * Pause menu item ids for select(), used alongside the ids in MenuTest.
	 */
	static final int RESUME = 2, RESTART = 3, QUIT = 65536;

	private static void pause(Emulator emulator) throws Exception
	{
		emulator.press(Emulator.LEFT_SOFT);
		assertTrue("pause menu", emulator.waitState(16, 5000));
	}

	@Test
	public void pauseMenuItems() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.play(1);
		// Both notifications are called on the canvas by name, in the order the platform uses when
		// it hides and then shows a screen.
		emulator.call(emulator.canvas(), "hideNotify");
		emulator.call(emulator.canvas(), "showNotify");
		assertTrue("an interruption brings the pause menu up", emulator.waitState(16, 5000));
		emulator.select(RESUME);
		assertTrue(emulator.waitState(10, 5000));

		pause(emulator);
		emulator.select(MenuTest.OPTIONS);
		assertTrue(emulator.waitState(24, 5000));
		emulator.press(Emulator.RIGHT_SOFT);
		// The right soft key from options or help returns to the pause menu (16), not to the main
		// menu.
		assertTrue(emulator.waitState(16, 5000));
		emulator.select(MenuTest.HELP);
		assertTrue(emulator.waitState(20, 5000));
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(emulator.waitState(16, 5000));

		// A look offset still set (as by the barrel) is reset with the camera when the level starts again.
		emulator.ask("SetCameraOffsets", 100, 30000);
		// Restart asks first with list box title 21; after YES the level is still 1 and the camera
		// offset set above is back at 0.
		emulator.select(RESTART);
		assertTrue(emulator.waitState(19, 5000));
		assertEquals(21, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.YES);
		emulator.toPlay();
		assertEquals("the level starts again", 1, emulator.level());
		assertEquals("the camera starts on the player", 0, emulator.get("s_cameraViewXOffset"));

		pause(emulator);
		emulator.select(QUIT);
		// Quit shows list box title 6 at once; NO returns to state 16, and EXIT from the pause
		// menu leads through title 4 and YES to state 12.
		assertEquals(6, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.NO);
		assertTrue("no keeps the pause menu", emulator.waitState(16, 5000));
		emulator.select(MenuTest.EXIT);
		assertTrue(emulator.waitState(19, 5000));
		assertEquals(4, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.YES);
		assertTrue("exit ends the game", emulator.waitState(12, 5000));
	}
}
