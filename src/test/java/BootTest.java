/*
 * Boots the game in the emulator and follows its states from the boot animation, boot text and
 * sound question to the title and main menu, checking that the answer to the sound question sets
 * s_snd_soundEnabled and decides whether music starts (s_lastStartedMusic stays -1 when none has).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest
{
	@Test
	public void splashAnimationTextSoundQuestionTitleAndMenu() throws Exception
	{
		Emulator emulator = Emulator.start();
		assertTrue("boot animation", emulator.waitState(2, 10000));
		assertTrue("boot text", emulator.waitState(4, 10000));
		assertTrue("sound question", emulator.waitState(19, 10000));
		assertEquals(5, emulator.get("s_listBoxTitleID"));
		// Item 13 is the yes answer, the one toMainMenu(true) also picks; the second test goes
		// through toMainMenu(false), which picks 16.
		emulator.select(13);
		assertTrue("title", emulator.waitState(3, 10000));
		assertEquals(Boolean.TRUE, emulator.get("s_snd_soundEnabled"));
		assertTrue("a sound is started", ((Integer) emulator.get("s_lastStartedMusic")).intValue() >= 0);
		emulator.press(Emulator.FIRE);
		assertTrue("main menu", emulator.waitState(6, 10000));
	}

	@Test
	public void noToTheSoundQuestionTurnsSoundOff() throws Exception
	{
		Emulator emulator = Emulator.start();
		emulator.toMainMenu(false);
		assertFalse((Boolean) emulator.get("s_snd_soundEnabled"));
		assertEquals("no sound is started", -1, emulator.get("s_lastStartedMusic"));
	}
}
