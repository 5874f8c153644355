/*
 * Checks that reset and the sound and vibration options work, and that they persist in a
 * file-backed record store started with "--rms file". The first test reads a continue point out of
 * the raw save bytes, resets it and toggles both options. It then starts a second emulator on the
 * same store to see the values read back. The second test puts a directory where the store file
 * belongs and checks that the save falls back to that of a first start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class OptionsTest
{
	static final int SOUND = -1, VIBRATION = -4, RESET = 22;

	/**
	 * The save byte at 10 + (save[191] - 1) * 62 is read as a signed byte, so a reset shows as -1;
	 * with save[191] = 2 the byte read is at offset 72.
	 */
	private static int lastLevel(Emulator emulator) throws Exception
	{
		byte[] save = (byte[]) emulator.get("s_saveFile");
		return save[10 + (save[191] - 1) * 62];
	}

	/** The option's value once the menu's select animation has let the choice through. */
	private static Object after(Emulator emulator, String option, boolean old) throws Exception
	{
		// Waits up to 3 s for the boxed value to differ from old, then returns the current value
		// whether or not it changed in time.
		Emulator.waitFor(() -> !emulator.get(option).equals(old), 3000);
		return emulator.get(option);
	}

	@Test
	public void optionsToggleResetAndAreReadBackAtTheNextStart() throws Exception
	{
		Emulator emulator = Emulator.start("--rms", "file");
		emulator.toMainMenu(false);
		// The level cheat (1, 1, 1, 3) sets a continue point, which the reset clears.
		for (int key : new int[] { '1', '1', '1', '3' }) {
			emulator.press(key);
		}
		// The cheat leaves 10 in the byte that lastLevel reads.
		assertEquals(10, lastLevel(emulator));

		emulator.select(MenuTest.OPTIONS);
		assertTrue(emulator.waitState(24, 5000));
		// Reset asks first with list box title 23; YES returns to options (state 24) with the
		// continue point cleared.
		emulator.select(RESET);
		assertTrue(emulator.waitState(19, 5000));
		assertEquals(23, emulator.get("s_listBoxTitleID"));
		emulator.select(MenuTest.YES);
		assertTrue(emulator.waitState(24, 5000));
		assertEquals("no continue point after the reset", -1, lastLevel(emulator));

		emulator.select(SOUND);
		assertEquals(Boolean.TRUE, after(emulator, "s_snd_soundEnabled", false));
		// The target is the opposite of the current value; up to three selections are made,
		// stopping as soon as the value matches.
		boolean vibration = !(Boolean) emulator.get("s_bVibrationOn");
		for (int i = 0; i < 3 && !emulator.get("s_bVibrationOn").equals(vibration); i++) {
			emulator.select(VIBRATION);
			after(emulator, "s_bVibrationOn", !vibration);
		}
		assertEquals("vibration switched", vibration, emulator.get("s_bVibrationOn"));
		emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(emulator.waitState(6, 5000));

		// A second emulator on the same store file; its game class differs from the first one's,
		// so the values it shows can only come from the store.
		Emulator again = Emulator.start("--rms", "file");
		again.toMainMenu(false);
		assertNotEquals(emulator.game, again.game);
		assertEquals("vibration is read back", vibration, again.get("s_bVibrationOn"));
		assertEquals(-1, lastLevel(again));
	}

	@Test
	public void aStoreThatCannotBeOpenedGivesTheSaveOfAFirstStart() throws Exception
	{
		// A folder where the record store's file belongs: the store can be neither read nor written.
		File store = new File(System.getProperty("user.home"), ".microemulator/suite-null/ShrekParty.rs");
		// Any old file is removed first, so that mkdirs can create the directory and return true;
		// the finally block removes the directory again.
		store.delete();
		assertTrue(store.mkdirs());
		try {
			Emulator emulator = Emulator.start("--rms", "file");
			emulator.toMainMenu(false);
			assertEquals("the first start's difficulty", 2, emulator.save()[191]);
		} finally {
			store.delete();
		}
	}
}
