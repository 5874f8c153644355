/*
 * Exercises cSprite's sprite loader, module cache and text drawing by calling its private members
 * by reflection through the running game's class loader. A single emulator, started once and
 * paused, provides the class and the game's font 0. bytes() builds a synthetic sprite for the
 * loader tests. draw() renders text to a 240x60 image so that pixel arrays can be compared or
 * scanned. Str_SetEscapedStringID changes static state of cSprite that later text drawing in the
 * same run sees.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** cSprite's loader, cache and text calls, made through the running game's class loader. */
public class SpriteTest
{
	/**
	 * Shared by every test; it is set once in game() and never restarted.
	 */
	private static Emulator emulator;
	private static Class<?> sprite;

	/** Starts the game up to the main menu, then holds its loop so it shares no decode buffer with the test. */
	@BeforeClass
	public static void game() throws Exception
	{
		emulator = Emulator.start();
		emulator.toMainMenu(false);
		// Sets the game's static s_pause to true; the 200 ms sleep gives the loop time to stop
		// before any test decodes.
		Field pause = emulator.game.getDeclaredField("s_pause");
		pause.setAccessible(true);
		pause.set(null, true);
		Thread.sleep(200);
		sprite = emulator.game.getClassLoader().loadClass("cSprite");
	}

	/**
	 * Looks the method up on cSprite only, with exact parameter types; a null target calls a
	 * static method.
	 */
	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception
	{
		Method method = sprite.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	/**
	 * The parameter list for the two-int methods called below.
	 */
	private static final Class<?>[] INTS = { int.class, int.class };

	/**
	 * A sprite as DATA.md gives it, with n 2x2 modules: frame k and anim k show module k, and anim k's
	 * aframe lasts k + 1 ticks. Flag 0x20 writes the module positions as 16-bit values.
	 */
	private static byte[] bytes(int flags, int n)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Two leading bytes, then the 32-bit flags in little-endian order: 0x01000020 gives 0x20,
		// 0, 0, 0x01.
		o.write(0);
		o.write(0);
		for (int i = 0; i < 4; i++) {
			o.write(flags >> 8 * i);
		}
		// Module count as 16 bits; each module is a 0 byte, then with flag 0x20 a position of x
		// 2k, y 3 as two 16-bit values, then width 2 and height 2.
		o.write(n);
		o.write(0);
		for (int k = 0; k < n; k++) {
			o.write(0);
			if ((flags & 0x20) != 0) {
				o.write(new byte[] { (byte) (2 * k), 0, 3, 0 }, 0, 4);
			}
			o.write(2);
			o.write(2);
		}
		// n frame modules, each pointing at module k; then the frames, each holding one frame
		// module starting at k.
		o.write(new byte[] { (byte) n, 0 }, 0, 2);
		for (int k = 0; k < n; k++) {
			o.write(new byte[] { (byte) k, 0, 0, 0 }, 0, 4);
		}
		o.write(new byte[] { 0, 0, (byte) n, 0 }, 0, 4);
		for (int k = 0; k < n; k++) {
			o.write(new byte[] { 1, 0, (byte) k, 0, 0 }, 0, 5);
		}
		// n aframes, each showing frame k for k + 1 ticks; then n anims, each holding one aframe
		// starting at k.
		o.write(new byte[] { (byte) n, 0 }, 0, 2);
		for (int k = 0; k < n; k++) {
			o.write(new byte[] { (byte) k, (byte) (k + 1), 0, 0, 0 }, 0, 5);
		}
		o.write(new byte[] { (byte) n, 0 }, 0, 2);
		for (int k = 0; k < n; k++) {
			o.write(new byte[] { 1, 0, (byte) k, 0 }, 0, 4);
		}
		// A palette header followed by two 4-byte colours, then the pixel block, in which each
		// module has a 16-bit length of 4 and four data bytes.
		o.write(new byte[] { (byte) 0x88, (byte) 0x80, 1, 2, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF }, 0, 12);
		o.write(new byte[] { 2, 0x56 }, 0, 2);
		for (int k = 0; k < n; k++) {
			o.write(new byte[] { 4, 0, 1, 1, 1, 1 }, 0, 6);
		}
		return o.toByteArray();
	}

	/**
	 * Builds a cSprite through its private no-argument constructor, then lets Load read the data
	 * from the given offset.
	 */
	private static Object load(byte[] data, int offset) throws Exception
	{
		Constructor<?> constructor = sprite.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object result = constructor.newInstance();
		call(result, "Load", new Class<?>[] { byte[].class, int.class }, data, offset);
		return result;
	}

	@Test
	public void loadReadsASpriteAtItsOffsetWith16BitModulePositions() throws Exception
	{
		// Three padding bytes in front test that Load honours the offset; with n = 2, anim 1 lasts
		// 1 + 1 = 2 ticks.
		byte[] data = bytes(0x01000020, 2);
		byte[] pack = new byte[data.length + 3];
		System.arraycopy(data, 0, pack, 3, data.length);
		Object loaded = load(pack, 3);
		assertEquals("anim 1's time", 2, call(loaded, "GetAnimTime", new Class<?>[] { int.class }, 1));
	}

	@Test
	public void animCacheBuildsTheAnimAsked() throws Exception
	{
		// Anim 1 shows only frame 1 and therefore only module 1, so the cache must fill slot 1 and
		// leave slot 0 null.
		Object loaded = load(bytes(0x01000000, 2), 0);
		call(loaded, "BuildCacheAnim", INTS, 0, 1);
		Object[] images = ((Object[][]) Emulator.field(loaded, "_modules_image"))[0];
		assertNull("module 0 is not in anim 1", images[0]);
		assertNotNull("module 1 is", images[1]);
	}

	/** Draws text with the game's font, palette 0, at x 0 on black, and gives the pixels. */
	private static int[] draw(byte[] text, int y, int anchor) throws Exception
	{
		// Uses the game's font 0 from s_sprFonts; the image is filled black first, so any lit
		// pixel was drawn by the text.
		Object font = ((Object[]) emulator.get("s_sprFonts"))[0];
		Image image = Image.createImage(240, 60);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 60);
		call(font, "SetCurrentPalette", new Class<?>[] { int.class }, 0);
		call(font, "Str_DrawText", new Class<?>[] { Graphics.class, byte[].class, int.class, int.class, int.class,
				int.class, int.class, int.class }, g, text, 0, y, anchor, 240, 0, -1);
		// Pixels are read row by row with a scan length of 240, so index / 240 gives the row.
		int[] rgb = new int[240 * 60];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 60);
		return rgb;
	}

	@Test
	public void escapedStringsShowTheIdsSetForTheirIndex() throws Exception
	{
		// The expected image is strings 11 and 12 drawn back to back; anchor 0x14 is Graphics.TOP
		// | Graphics.LEFT.
		byte[] on = (byte[]) emulator.ask("GetString", 11), off = (byte[]) emulator.ask("GetString", 12);
		byte[] both = new byte[on.length + off.length];
		System.arraycopy(on, 0, both, 0, on.length);
		System.arraycopy(off, 0, both, on.length, off.length);
		int[] expected = draw(both, 0, 0x14);
		// Escape index 0 now stands for string 11 and index 1 for string 12, so "^s^s" must draw
		// the same pixels.
		call(null, "Str_SetEscapedStringID", INTS, 11, 0);
		call(null, "Str_SetEscapedStringID", INTS, 12, 1);
		assertArrayEquals(expected, draw("^s^s".getBytes(), 0, 0x14));
	}

	@Test
	public void bottomAnchoredTextEndsAtY() throws Exception
	{
		// Anchor 0x24 is Graphics.BOTTOM | Graphics.LEFT; two lines bottom-anchored at y 50 must
		// put the lowest lit row between 40 and 49.
		int[] rgb = draw("A\nA".getBytes(), 50, 0x24);
		int last = -1;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) != 0) {
				last = i / 240;
			}
		}
		// The last line's glyphs are 10 pixels high.
		assertTrue("last lit row " + last, last >= 40 && last < 50);
	}
}
