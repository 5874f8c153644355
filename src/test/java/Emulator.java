import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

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
	private static Emulator s_last;

	static Emulator start(String... options) throws Exception
	{
		// One game at a time: the previous test's game loop ends on its own thread once its state is 12, as after the exit item.
		if (s_last != null && s_last.state() != 12) {
			set(s_last.game, null, "m_CurrentState", 12);
		}
		// Its thread ends by starting the emulator's launcher, which would take the display of a game started before.
		waitFor(() -> !gameThreadAlive(), 5000);
		System.setProperty("java.awt.headless", "true");
		String[] base = { "--resizableDevice", "240", "298", "--propertiesjad", "target/gloftshkp.jad",
				"--appclasspath", "target/classes", "GloftSHKP" };
		String[] args = new String[options.length + base.length];
		System.arraycopy(options, 0, args, 0, options.length);
		System.arraycopy(base, 0, args, options.length, base.length);
		Headless.main(args);
		Emulator emulator = s_last = new Emulator(MIDletBridge.getCurrentMIDlet());
		waitFor(() -> emulator.canvas() != null, 5000);
		// MicroEmulator makes its screen image at the first paint request, at the device's size of
		// that moment; a request that comes while a new device still has its 176x220 default leaves an
		// image that drawRGB writes past. It is dropped, and the next paint makes it at 240x298.
		Object component = ((EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context"))
				.getDisplayComponent();
		MutableImage image = (MutableImage) ((DisplayComponent) component).getDisplayImage();
		if (image != null && (image.getWidth() != 240 || image.getHeight() != 298)) {
			System.err.println("screen image made at " + image.getWidth() + "x" + image.getHeight() + ", made again");
			set(component.getClass(), component, "displayImage", null);
		}
		return emulator;
	}

	private static boolean gameThreadAlive()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("MIDletThread")) {
				return true;
			}
		}
		return false;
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
		return get(game, null, name);
	}

	/** A static field of another of the game's classes, such as cActor. */
	Object get(String type, String name) throws Exception
	{
		return get(game.getClassLoader().loadClass(type), null, name);
	}

	/** A field of one of the game's objects, such as an actor. */
	static Object field(Object target, String name) throws Exception
	{
		return get(target.getClass(), target, name);
	}

	private static Object get(Class<?> type, Object target, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	int level() throws Exception
	{
		return ((Integer) get("s_level")).intValue();
	}

	/** The save's bytes as the game holds them. */
	byte[] save() throws Exception
	{
		return (byte[]) get("s_saveFile");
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

	/** Waits up to the given time for the check to hold; true when it did. */
	static boolean waitFor(Check check, long millis) throws Exception
	{
		for (long end = System.currentTimeMillis() + millis; !check.done(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		return true;
	}

	/** Waits up to the given time for the game to reach a state; true when it did. */
	boolean waitState(int state, long millis) throws Exception
	{
		return waitFor(() -> state() == state, millis);
	}

	/**
	 * Presses and releases a key, a few frames apart, as a person would. The press lands as a frame
	 * ends (s_frameTime moves), while the game thread sleeps: a press between a frame's update and
	 * its key reset is lost.
	 */
	void press(int key) throws Exception
	{
		Object frame = get("s_frameTime");
		for (int i = 0; i < 100 && frame.equals(get("s_frameTime")); i++) {
			Thread.sleep(1);
		}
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
		if (!waitState(19, 40000)) {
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

	/** Confirms the loading tip and the level intro until play (state 10) starts. */
	void toPlay() throws Exception
	{
		for (int i = 0; i < 100 && state() != 10; i++) {
			if (state() == 9 || state() == 26) {
				press(FIRE);
			} else {
				Thread.sleep(200);
			}
		}
		if (state() != 10) {
			throw new AssertionError("no play, state " + state());
		}
	}

	/** From the start or the main menu: the level cheat (1, 1, 1, 3) unlocks every level, then select level plays this one. */
	void play(int level) throws Exception
	{
		if (state() != 6) {
			toMainMenu(false);
		}
		keys('1', '1', '1', '3');
		select(65539);
		if (!waitState(22, 5000)) {
			throw new AssertionError("no difficulty select");
		}
		press(FIRE);
		if (!waitState(21, 5000)) {
			throw new AssertionError("no level select");
		}
		select(65567 + level);
		toPlay();
	}

	Object player() throws Exception
	{
		return get("s_player");
	}

	int playerX() throws Exception
	{
		return ((Integer) field(player(), "m_pX")).intValue();
	}

	int playerY() throws Exception
	{
		return ((Integer) field(player(), "m_pY")).intValue();
	}

	/** Puts the player at a spot of the level (pixels, feet), as the game's own MoveActorTo does. */
	void moveTo(int x, int y) throws Exception
	{
		player().getClass().getMethod("MoveActorTo", int.class, int.class).invoke(player(), x << 8, y << 8);
	}

	/** The game's own answer to a static question, such as IsLevelUnlocked(level, difficulty). */
	Object ask(String name, int... args) throws Exception
	{
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = args[i];
		}
		return ask(name, types, values);
	}

	/** The game's own answer to a static question with other argument types, such as GetZoneFlags(rect). */
	Object ask(String name, Class<?>[] types, Object... args) throws Exception
	{
		Method method = game.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	/** Releases a key on this thread, as the platform calls the canvas, so the game holds the release at once. */
	void release(int key) throws Exception
	{
		Method method = game.getDeclaredMethod("keyReleased", int.class);
		method.setAccessible(true);
		method.invoke(canvas(), key);
	}

	/** Presses keys one after another, as for a cheat code. */
	void keys(int... keys) throws Exception
	{
		for (int key : keys) {
			press(key);
		}
	}

	/** Presses fire through loading tips, intros, fireworks and dialogs until the game reaches the state. */
	boolean fireUntil(int state, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			press(FIRE);
		}
		return true;
	}

	int property(int index) throws Exception
	{
		return ((int[]) get("s_playerProperties"))[index];
	}

	/** Holds a key down until the player's x passes the given value or the time runs out. */
	boolean holdUntilX(final int key, final int x, long millis) throws Exception
	{
		return holdUntil(key, new Check() {
			public boolean done() throws Exception
			{
				return key == RIGHT ? playerX() >= x : playerX() <= x;
			}
		}, millis);
	}

	/** The game's bit for a key, as cGame.GetDeviceKey gives it. */
	static int bit(int key)
	{
		int[] bits = { 0x4000, 0x8000, 0x1000, 0x2000, 0x10000, 0x40000, 0x20000 };
		return key < 0 ? bits[-key - 1] : key == '*' ? 0x800 : 1 << (key - '0');
	}

	interface Check
	{
		boolean done() throws Exception;
	}

	/** Holds a key down until the check holds or the time runs out; presses it again if the game let it go. */
	boolean holdUntil(int key, Check check, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		display().keyPressed(key);
		try {
			while (!check.done()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// The game drops held keys when it presses one itself (a tap on an object); press again.
				if ((((Integer) get("s_keyCurrent")).intValue() & bit(key)) == 0) {
					display().keyPressed(key);
				}
				Thread.sleep(20);
			}
			return true;
		} finally {
			display().keyReleased(key);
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
