/*
 * Checks that starting the MIDlet makes a cGame canvas whose game thread reaches state 1 within 5
 * s and keeps raising m_StateTick over the next half second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void midletCreatesTheGameAndRunsItsFirstState() throws Exception
	{
		Emulator emulator = Emulator.start();
		assertEquals("cGame", emulator.canvas().getClass().getName());
		assertTrue("the game thread enters the splash state", emulator.waitState(1, 5000));
		int tick = ((Integer) emulator.get("m_StateTick")).intValue();
		Thread.sleep(500);
		assertTrue("the game thread advances its state", ((Integer) emulator.get("m_StateTick")).intValue() > tick);
	}
}
