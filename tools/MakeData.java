import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the game's data files, plain placeholders in the formats the code reads (see DATA.md):
 * java tools/MakeData.java src/main/resources
 */
public class MakeData {
	static final int N = 256, PALETTES = 16;
	/** Glyph j of the font is the character at position j of string 0:67. */
	static final String CHARS = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,:;!?'\"-+*/=()<>%&_";
	/** Font colour per palette: 2 yellow, 3 orange, 5 and 12 grey (headers, locked), 9 cyan, 10 green (highlight). */
	static final int[] FONT = {0xFFFFFF, 0xC0C0C0, 0xFFE040, 0xFF9020, 0xFF5050, 0x909090, 0xFFFFFF, 0xFFE040,
			0xFFFFFF, 0x60E0FF, 0x40FF40, 0xA0C0FF, 0x606060, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
	static final int[] FRAME0 = {0};

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();
		write(dir, "0", pack(sprite(1, FRAME0, FONT, box(6, 10, 0, 0, 0xFFFFFF, 1))));
		write(dir, "1", pack(
				sprite(1, FRAME0, null, box(160, 60, -80, -30, 0x2040A0, 0)), // splash
				sprite(30, FRAME0, null, box(100, 100, -50, -50, 0x80C0FF, 0)), // boot anim, ends after 30 ticks
				sprite(8, FRAME0, null, box(40, 40, -20, -40, 0x80C0FF, 0)), // state 5 anim
				sprite(4, FRAME0, null, box(20, 10, 0, -10, 0xFFD040, 0)), // loader anims
				sprite(1, FRAME0, null, box(200, 80, -100, -135, 0xC08020, 0), // menu: logo (frame 1),
						box(240, 298, -120, -149, 0x203060, 0, 0)), // opaque background (frame 0)
				sprite(1, FRAME0, null, box(8, 8, 0, 0, 0x808080, 0)), // unused
				sprite(1, FRAME0, null, box(20, 7, 0, 0, 0xFF4020, 0)))); // IGP "new" arrow
		byte[] any = sprite(4, FRAME0, null, box(16, 16, -8, -16, 0x40A040, 0));
		byte[][] archive2 = new byte[56][];
		Arrays.fill(archive2, any);
		// buttons: arrows left/right (anims 0..3), menu item back (frames 4, 5), up/down arrows (anims 4, 5), soft keys (8, 9, 14, 15)
		archive2[0] = sprite(4, new int[] {0, 0, 2, 2, 6, 7}, null, box(12, 12, -6, -6, 0xFFD040, 0),
				box(10, 14, -11, 2, 0xFFD040, 0, 0), box(10, 14, 1, 2, 0xFFD040, 0, 2),
				box(184, 26, -92, 0, 0x6080C0, 0, 4), box(184, 26, -92, 0, 0x4060A0, 0, 5),
				box(21, 13, 4, 4, 0xFFD040, 0, 6, 7), box(43, 17, 0, 0, 0x6080C0, 0, 8, 9, 14, 15));
		// HUD: band (frame 0), soft-key bar (3), title box (41), icons; anims show the icon box
		archive2[1] = sprite(4, new int[] {1}, null, box(12, 12, 0, 0, 0xE0A040, 0),
				box(240, 43, 0, 0, 0x406030, 0, 0), box(240, 20, 0, 0, 0x102040, 0, 3), box(240, 32, 0, 0, 0x305080, 0, 41));
		write(dir, "2", pack(archive2));
		write(dir, "3", pack(any));
		byte[][] archive4 = new byte[42][];
		Arrays.fill(archive4, any);
		write(dir, "4", pack(archive4));
		write(dir, "5", pack(sprite(2, FRAME0, null, box(16, 16, -8, -8, 0xFFD040, 0)))); // menu select marker, anims 3 and 4
		write(dir, "6", pack(any, any, any, any));

		byte[][] texts = new byte[14][];
		texts[0] = textPack(strings(69, "0:", "0 Press a key", "2 Resume", "3 Restart level", "4 Exit game?", "5 Enable sound?",
				"6 Quit to main menu?", "7 Overwrite saved game?", "9 Sound", "11 On", "12 Off", "13 Yes", "15 Pause", "16 No",
				"17 Next", "18 Back", "19 Next", "21 Restart level?", "22 Reset data", "23 Reset all data?", "24 ^d",
				"25 ^d:^d^d", "26 ^d", "29 ----", "30 ^s", "31 Rare piece", "32 x", "33 ^d/^d", "34 ^d", "35 ^d",
				"36 ^d:^d^d/^d:^d^d", "37 Time bonus", "38 ^d of ^d", "39 ^d", "40 Total", "41 Best", "42 Level complete",
				"43 Well done", "44 The end", "45 Hard unlocked", "46 Hard text 1", "47 Hard text 2", "66 Checkpoint",
				"67 " + CHARS, "68 Secret found"));
		List<String> one = new ArrayList<>(List.of("0 Main menu", "1 New game", "2 Continue", "3 Select level", "4 Options",
				"5 High scores", "6 Help", "7 About", "8 Exit", "9 Select level", "11 More games new", "12 More games",
				"13 More games", "14 More games screen", "16 Difficulty", "17 Easy", "18 Normal", "19 Hard", "83 Page ^d/^d",
				"84 About\nPlaceholder text\nVersion ^s\nLine 4\nLine 5\nLine 6\nLine 7\nLine 8\nEnd", "102 Boot text",
				"104 Game over", "108 State 5 text", "109 More games promo", "146 Goal", "147 Reward", "148 Rare piece",
				"149 Chapter reward", "150 Chapter reward text", "151 You got", "159 Vibration"));
		for (int i = 0; i < 12; i++) {
			one.add((42 + i) + " Help page " + (i / 2 + 1) + " text " + (i % 2 + 1));
			one.add((110 + i) + " Level " + i + " title");
			one.add((122 + i) + " Level " + i + " name");
			one.add((134 + i) + " Level " + i + " goal");
		}
		for (int i = 0; i < 11; i++) {
			one.add((20 + i) + " Lv " + i);
			one.add((31 + i) + " Level " + i);
		}
		for (int i = 0; i < 14; i++)
			one.add((88 + i) + " Tip " + i);
		texts[1] = textPack(strings(160, "1:", one.toArray(new String[0])));
		for (int l = 0; l < 12; l++)
			texts[2 + l] = textPack(strings(8, (2 + l) + ":"));
		write(dir, "20", pack(texts));

		// game sound i plays sound entry i, a silent WAV (a MIDI player prints errors where there is no sound
		// device); 0 (menu music) loads with mask 0x4000, the others with 0x2000; 0 and 24 (music) loop
		byte[][] sounds = new byte[39][];
		int[] mapping = new int[39];
		Arrays.fill(sounds, wav());
		for (int i = 0; i < 39; i++)
			mapping[i] = (i == 0 ? 0x4000 : 0x2000) << 16 | (i == 0 || i == 24 ? 0x1000 : 0) | i;
		write(dir, "32", pack(sounds));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		int[][] pages = new int[6][], tutorAnims = new int[14][], tutorTexts = new int[14][];
		for (int p = 0; p < 6; p++) // help page: a plain text, then a text beside an icon
			pages[p] = new int[] {65536 + 42 + 2 * p, -1, 0, 0, 65536 + 43 + 2 * p, 13, 2, 0};
		for (int t = 0; t < 14; t++) {
			tutorAnims[t] = new int[] {13, 2, 0, 30, 160};
			tutorTexts[t] = new int[] {65536 + 88 + t, 120, 110};
		}
		int2(o, pages);
		short1(o, new int[104]);
		int1(o, mapping);
		// min, max per player property: 0 collectables (100 gives a reward), 1 rare pieces mask, 2 jump power,
		// 3 health, 4 -, 5 lives, 6 invincibility timer, 7 -, 8 max health, 9 -
		int1(o, 0, 100, 0, 1023, 0, 1000, 0, 20, 0, 9999, 0, 99, -1, 9999, 0, 9999, 0, 20, 0, 9999);
		int2(o, tutorAnims);
		int2(o, tutorTexts);
		write(dir, "a0", bytes.toByteArray());
	}

	/** A box {w, h, ox, oy, rgb, inset, frames...} for sprite(). */
	static int[] box(int... v) {
		return v;
	}

	/**
	 * A placeholder sprite of 256 frames and 256 anims. Each box is a flat rgb rectangle (transparent within
	 * inset pixels of its edges) drawn at (ox, oy) from the anchor by the frames it lists; box 0 also by every
	 * frame no box lists. Boxes over 20480 pixels are split into strips. Anim k shows frame anims[min(k, last)]
	 * for time ticks (0 freezes it, else it ends after one run). 16 palettes; tint, if given, recolours
	 * colour 1 per palette.
	 */
	static byte[] sprite(int time, int[] anims, int[] tint, int[]... boxes) {
		List<Integer> rgb = new ArrayList<>();
		for (int[] b : boxes)
			if (!rgb.contains(b[4]))
				rgb.add(b[4]);
		int bits = 1;
		while (1 << bits <= rgb.size())
			bits++;
		LE mods = new LE(), fmods = new LE(), pixels = new LE();
		int[] first = new int[boxes.length], count = new int[boxes.length];
		int nm = 0;
		for (int k = 0; k < boxes.length; k++) {
			int[] b = boxes[k];
			int w = b[0], h = b[1], c = rgb.indexOf(b[4]) + 1, in = b[5], rows = Math.min(h, 20480 / w);
			first[k] = nm;
			for (int y0 = 0; y0 < h; y0 += rows, nm++) {
				int sh = Math.min(rows, h - y0), run = 0, last = 0;
				mods.b(0, w, sh);
				fmods.b(nm).s(b[2]).s(b[3] + y0).b(0);
				LE rle = new LE();
				for (int y = y0; y < y0 + sh; y++)
					for (int x = 0; x < w; x++) {
						int p = x < in || y < in || x >= w - in || y >= h - in ? 0 : c;
						if (run > 0 && (p != last || run == 256 >> bits)) {
							rle.b(run - 1 << bits | last);
							run = 0;
						}
						last = p;
						run++;
					}
				rle.b(run - 1 << bits | last);
				pixels.s(rle.size()).writeBytes(rle.toByteArray());
			}
			count[k] = nm - first[k];
		}
		LE o = new LE();
		o.b(0, 0).i(0x01000400).s(nm).add(mods).s(nm).add(fmods).s(0).s(N);
		for (int f = 0; f < N; f++) {
			int k = 0;
			for (int j = 0; j < boxes.length; j++)
				for (int i = 6; i < boxes[j].length; i++)
					if (boxes[j][i] == f)
						k = j;
			o.b(count[k], 0).s(first[k]).b(0);
		}
		o.s(anims.length);
		for (int f : anims)
			o.b(f, time, 0, 0, 0);
		o.s(N);
		for (int k = 0; k < N; k++)
			o.b(1, 0).s(Math.min(k, anims.length - 1));
		o.s(0x8088).b(PALETTES, 1 << bits);
		for (int p = 0; p < PALETTES; p++)
			for (int c = 0; c < 1 << bits; c++)
				o.i(c == 0 || c > rgb.size() ? 0 : 0xFF000000 | (c == 1 && tint != null ? tint[p] : rgb.get(c - 1)));
		return o.s(0x64F0).add(pixels).toByteArray();
	}

	/** Pack container: u16 count, one sub-pack from entry 0, u32 offsets; each entry starts with a skipped byte. */
	static byte[] pack(byte[]... entries) {
		LE o = new LE();
		o.s(entries.length).s(1).s(0);
		int offset = 6 + 4 * (entries.length + 1);
		for (byte[] e : entries) {
			o.i(offset);
			offset += e.length + 1;
		}
		o.i(offset);
		for (byte[] e : entries)
			o.b(0).writeBytes(e);
		return o.toByteArray();
	}

	/** Text pack: u32 count, u32 cumulative ends, the single-byte text. */
	static byte[] textPack(String... s) {
		LE o = new LE(), text = new LE();
		o.i(s.length);
		for (String t : s) {
			text.writeBytes(t.getBytes(StandardCharsets.ISO_8859_1));
			o.i(text.size());
		}
		return o.add(text).toByteArray();
	}

	/** n strings from "index text" items; the others say their id. Checks every drawn character is in CHARS. */
	static String[] strings(int n, String name, String... items) {
		String[] s = new String[n];
		for (String item : items) {
			int space = item.indexOf(' ');
			s[Integer.parseInt(item.substring(0, space))] = item.substring(space + 1);
		}
		for (int i = 0; i < n; i++) {
			if (s[i] == null)
				s[i] = "Text " + name + i;
			for (char c : s[i].replaceAll("\\^.|\n", "").toCharArray())
				if (CHARS.indexOf(c) < 0)
					throw new IllegalArgumentException("not in the character map: " + s[i]);
		}
		return s;
	}

	/** A silent 8-bit mono WAV ('R' picks audio/x-wav). */
	static byte[] wav() {
		LE o = new LE();
		o.writeBytes("RIFF".getBytes());
		o.i(44).writeBytes("WAVEfmt ".getBytes());
		o.i(16).s(1).s(1).i(8000).i(8000).s(1).s(8).writeBytes("data".getBytes());
		return o.i(8).b(128, 128, 128, 128, 128, 128, 128, 128).toByteArray();
	}

	static void int1(DataOutputStream o, int... v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeInt(x);
	}

	static void short1(DataOutputStream o, int... v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeShort(x);
	}

	static void int2(DataOutputStream o, int[]... rows) throws IOException {
		o.writeShort(rows.length);
		for (int[] r : rows)
			int1(o, r);
	}

	static void short2(DataOutputStream o, int[]... rows) throws IOException {
		o.writeShort(rows.length);
		for (int[] r : rows)
			short1(o, r);
	}

	static void write(File dir, String name, byte[] data) throws IOException {
		Files.write(new File(dir, name).toPath(), data);
	}

	/** Little-endian bytes. */
	static class LE extends ByteArrayOutputStream {
		LE b(int... v) {
			for (int x : v)
				write(x);
			return this;
		}

		LE s(int v) {
			return b(v, v >> 8);
		}

		LE i(int v) {
			return s(v).s(v >> 16);
		}

		LE add(LE other) {
			writeBytes(other.toByteArray());
			return this;
		}
	}
}
