import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet inside MicroEmulator, headless, the way the emulator itself constructs and starts it,
 * and reads the game's state through the MIDlet's own class loader.
 */
final class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final MIDlet midlet;
	final Class<?> game;
	private final DisplayAccess display;

	private Emulator(MIDlet midlet) throws Exception
	{
		this.midlet = midlet;
		this.game = midlet.getClass().getClassLoader().loadClass("cGame");
		this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Starts GloftSHKP from the build's classes and descriptor; extra emulator options may come first. */
	static Emulator start(String... options) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		String[] base = { "--resizableDevice", "240", "298", "--propertiesjad", "target/gloftshkp.jad",
				"--appclasspath", "target/classes", "GloftSHKP" };
		String[] args = new String[options.length + base.length];
		System.arraycopy(options, 0, args, 0, options.length);
		System.arraycopy(base, 0, args, options.length, base.length);
		Headless.main(args);
		Emulator emulator = new Emulator(MIDletBridge.getCurrentMIDlet());
		for (int i = 0; i < 250 && emulator.canvas() == null; i++) {
			Thread.sleep(20);
		}
		return emulator;
	}

	Object canvas()
	{
		return display().getCurrent();
	}

	DisplayAccess display()
	{
		return display;
	}

	Object get(String name) throws Exception
	{
		Field field = game.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	int state() throws Exception
	{
		return ((Integer) get("m_CurrentState")).intValue();
	}

	Object call(Object target, String name) throws Exception
	{
		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Method method = type.getDeclaredMethod(name);
				method.setAccessible(true);
				return method.invoke(target);
			} catch (NoSuchMethodException e) {
				type = type.getSuperclass();
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits up to the given time for the game to reach a state; true when it did. */
	boolean waitState(int state, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** Presses and releases a key, a few frames apart, as a person would. */
	void press(int key) throws Exception
	{
		display().keyPressed(key);
		Thread.sleep(200);
		display().keyReleased(key);
		Thread.sleep(200);
	}

	int[] menu() throws Exception
	{
		return (int[]) get("s_menu");
	}

	int menuItem() throws Exception
	{
		return menu()[((Integer) get("s_menuIndex")).intValue()];
	}

	/** Moves down the current menu to the item with this string id and confirms it. */
	void select(int item) throws Exception
	{
		for (int i = 0; i < 20 && menuItem() != item; i++) {
			press(DOWN);
		}
		if (menuItem() != item) {
			throw new AssertionError("no menu item " + item);
		}
		press(FIRE);
	}

	/** From the start: answers the sound question, leaves the title and waits for the main menu. */
	void toMainMenu(boolean sound) throws Exception
	{
		if (!waitState(19, 20000)) {
			throw new AssertionError("no sound question, state " + state());
		}
		select(sound ? 13 : 16);
		if (!waitState(3, 10000)) {
			throw new AssertionError("no title, state " + state());
		}
		press(FIRE);
		if (!waitState(6, 10000)) {
			throw new AssertionError("no main menu, state " + state());
		}
	}

	void tap(int x, int y) throws Exception
	{
		display().pointerPressed(x, y);
		Thread.sleep(200);
		display().pointerReleased(x, y);
		Thread.sleep(200);
	}
}
