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
		// level sprites: 3 player (anims 0..255 of 4 ticks: punches land at tick 2, chests and scares at 3;
		// anims 7 and 40 end), 4 coin (global, frame 3 on the HUD), 5 enemy, 6 checkpoint (anims 0 idle,
		// 1 activating, 2 active), 7 rare piece, 8 life, 9 rock, 10 the other kinds
		archive2[3] = sprite(4, FRAME0, null, box(26, 63, -13, -63, 0x30C030, 0));
		archive2[4] = sprite(4, FRAME0, null, box(12, 12, -6, -14, 0xFFE000, 0));
		archive2[5] = sprite(8, FRAME0, null, box(30, 50, -15, -50, 0xE03030, 0));
		archive2[6] = sprite(8, new int[] {0, 1, 2}, null, box(12, 48, -6, -48, 0x909090, 0, 0),
				box(12, 48, -6, -48, 0xFFFF60, 0, 1), box(12, 48, -6, -48, 0x40FF40, 0, 2));
		archive2[7] = sprite(8, FRAME0, null, box(14, 14, -7, -16, 0xFF8000, 0));
		archive2[8] = sprite(8, FRAME0, null, box(16, 16, -8, -16, 0xFF60C0, 0));
		archive2[9] = sprite(8, FRAME0, null, box(20, 20, -10, -20, 0xA0A0A0, 0));
		archive2[10] = sprite(4, 4, new int[40], null, box(24, 24, -12, -24, 0x8040C0, 0)); // anims of 4 aframes (liana, ball: 20)
		archive2[11] = sprite(4, 4, new int[40], null, box(60, 80, -30, -80, 0xC02080, 0)); // bosses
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
		byte[] tiles = sprite(0, FRAME0, null, tileBoxes());
		write(dir, "31", pack(tiles, tiles, tiles, tiles, tiles, tiles, tiles, tiles, tiles));
		for (int l = 0; l < 12; l++)
			write(dir, Integer.toString(7 + l), level(l));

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
		for (int l = 0; l < 12; l++) // level l's dialog l: one string of two lines
			texts[2 + l] = textPack(strings(1, (2 + l) + ":", "0 Level " + l + (l == 6 ? " start-up" : l == 10 ? " ending" : "")
					+ " dialog,\nline 2. Fire: next"));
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
		// every global sprite gets cached images of palettes 0..3 (drawn as images, clipped by the host)
		int[] cache = new int[104];
		Arrays.fill(cache, 0xF);
		short1(o, cache);
		int1(o, mapping);
		// min, max per player property: 0 collectables (100 gives a reward), 1 rare pieces mask, 2 jump power,
		// 3 health, 4 -, 5 lives, 6 invincibility timer, 7 -, 8 max health, 9 -
		int1(o, 0, 100, 0, 1023, 0, 1000, 0, 20, 0, 9999, 0, 99, -1, 9999, 0, 9999, 0, 20, 0, 9999);
		int2(o, tutorAnims);
		int2(o, tutorTexts);
		write(dir, "a0", bytes.toByteArray());

		bytes.reset();
		// /a1 in LoadArray(2) order. Player anim per MC state 0..18 (exactly 19: the effects table has 19)
		int1(o, 0, 3, 3, 10, 13, 4, 5, 18, 15, 9, 10, 25, 12, 33, 33, 16, 3, 0, 0);
		// the 13 enemy AI tables alike, states 0..9: in states 2 (stand) and 3 (patrol) a punch (0x800) runs
		// action 28 (hit, dies on the last); a stomp, pound or thrown object (0x22008) kills (state 1); a side or
		// below touch (0x14) runs action 4 (1 damage to the player, or the enemy dies to a dash or roll)
		// (the shield pirate's table, the 4th, drops the shield (action 55) on a punch instead: then the red table runs)
		int[][] ai = new int[10][0];
		for (int t = 0; t < 13; t++) {
			for (int st = 2; st < 4; st++)
				ai[st] = new int[] {(t == 3 ? 0x800DC0 : 0x800700) | st, 0, 0x22008001, 0, 0x14100 | st, 0x100};
			int2(o, ai);
		}
		int[][] aiAnims = new int[11][]; // per behaviour: the death anim (state 1), -1 keeps the anim
		int[] death = {3, 8, 2, 2, 8, 8, 8, 8, 8, 7, 14};
		for (int b = 0; b < 11; b++) {
			aiAnims[b] = new int[10];
			Arrays.fill(aiAnims[b], -1);
			aiAnims[b][1] = death[b];
		}
		int2(o, aiAnims);
		objectProperties(o);
		int[][] contexts = new int[4][]; // dialog boxes: font 0, palettes, x, y, width, -, lines, anchor
		Arrays.fill(contexts, new int[] {0, 0, 10, 120, 250, 220, 0, 3, 0x1000011});
		int2(o, contexts);
		int1(o, 4, 4, 4, 4, 4, 2, 2, 2, 2, 0, 2, 2, 4, 4, 0, 6, 4, 4, 2, 2, 6, 2, 0, 4, 2, 0, 2, 0, 0, 0); // bytes of commands 100..129
		int[] sin = new int[91];
		for (int d = 0; d <= 90; d++)
			sin[d] = (int) Math.round(16384 * Math.sin(Math.toRadians(d)));
		int1(o, sin);
		int1(o, -1, -1, -1); // dialog author 0: no portrait
		int[][] dialogs = new int[12][]; // dialog l: string 0 of level l's text pack
		for (int l = 0; l < 12; l++)
			dialogs[l] = new int[] {(2 + l) << 16, 0, -1};
		int2(o, dialogs);
		short2(o, new int[] {16, 120}, new int[] {16, 120}); // projectile rows (delay, x) for chasers
		short1(o);
		short1(o);
		short1(o);
		write(dir, "a1", bytes.toByteArray());
	}

	/** Tileset frames: 0 sky, then one flat 24x24 colour per map character of TILES from index 1. */
	static int[][] tileBoxes() {
		int[] rgb = {0x70A0E0, 0x806040, 0xC0A060, 0xC0F0FF, 0x3060E0, 0xD0B060, 0xA07030, 0x202020, 0xFF2020, 0xFF8000};
		int[][] b = new int[rgb.length][];
		for (int i = 0; i < b.length; i++)
			b[i] = box(24, 24, 0, 0, rgb[i], 0, i);
		return b;
	}

	/** Map characters: air, solid, jump-through, ice, water, quicksand, ladder, pit, kill, hurt; PHYS their layer-4 values. */
	static final String TILES = ".#=~wsHpkh";
	static final int[] PHYS = {0xFFFF, 6, 22, 23, 9, 20, 21, 15, 16, 17};
	static final int W = 58, H = 13, FLOOR = 240;

	static final int[] ENEMIES = {27, 41, 71, 55, 86, 87, 97, 150, 118, 119, 124, 148, 93, 155, 59, 64};

	/**
	 * Boss per boss level 2, 4, 6, 8: type and the position the boss cheat moves the player to (cGame.s_cheatBossPos).
	 * Level 9 ends in an arena too, with the horseman's second kind (update 55) under type 143: besides the bosses'
	 * types, only 106 and 143 get from cActor.Init the 27 ints UpdateHorseman uses, and 106 keeps the particles.
	 */
	static final int[][] BOSS = {{20, 4600, 620}, {66, 5200, 790}, {104, 3200, 1460}, {122, 9000, 400}, {143, 3000, 400}};

	/**
	 * Level pack l: 58x13 tiles, ground rows 10..12 (feet at y 240). Left of the start (x 396) a side part:
	 * hurt, pit, water, quicksand, kill; to the right coin, bag, enemy, rock, checkpoint, ice, a ladder hung
	 * from a jump-through ledge, rare collectible, rare piece, life and the end zone. Levels 2 and 4..10 go on
	 * with more actor kinds (from x 1428, 120 px apart) before the end zone; boss levels end in a sunken arena
	 * under the boss position. Level 11 is an unused slot.
	 */
	static byte[] level(int l) {
		boolean more = l == 2 || l > 3 && l < 11;
		int[] boss = l < 9 && l % 2 == 0 && l > 0 ? BOSS[l / 2 - 1] : l == 9 ? BOSS[4] : null;
		int[][] kinds = {{}, {}, {21, 22, 23, 24, 48, 28}, {}, {35, 37, 117, 116, 34, 31, 36},
				{27, 55, 86, 87, 97, 93, 64, 118, 119, 124, 59, 71, 150, 148, 155}, {49, 40, 39, 106},
				{45, 146, 147, 149, 152, 42, 30, 46, 47, 28, 28}, {72, 133, 158, 161}, {129, 44, 15, 83, 84, 14, 16},
				{65, 120, 156, 94, 96, 103, 98, 99, 100, 11}, {}};
		int w = boss != null ? boss[1] / 24 + 16 : more ? 60 + 6 * kinds[l].length : W, h = boss != null ? (boss[2] + 23) / 24 + 3 : H;
		char[][] m = new char[h][w];
		for (char[] r : m)
			Arrays.fill(r, '.');
		fill(m, 0, 10, w, h - 10, '#');
		if (boss != null) // the arena: drop off the edge to its floor
			fill(m, boss[1] / 24 - 14, 10, 30, h - 13, '.');
		fill(m, 14, 10, 1, 1, 'h');
		fill(m, 11, 10, 2, 3, 'p');
		fill(m, 7, l == 7 ? 7 : 10, 3, l == 7 ? 5 : 2, 'w'); // on level 7 the water stands three tiles higher
		fill(m, 4, 10, 2, 2, 's');
		fill(m, 1, 10, 2, 1, 'k');
		fill(m, 33, 10, 4, 1, '~');
		fill(m, 39, 4, 1, 4, 'H'); // hangs from the ledge: walking under it (middle row 8) does not grab it
		fill(m, 40, 5, 4, 1, '=');
		byte[] cells = new byte[w * h];
		for (int i = 0; i < cells.length; i++)
			cells[i] = (byte) TILES.indexOf(m[i / w][i % w]);
		int[] frames = new int[PHYS.length];
		for (int i = 0; i < frames.length; i++)
			frames[i] = i == 0 ? 0xFFFF : i;
		byte[][] e = new byte[18][];
		layer(e, 0, 10, 11, new byte[110], 0);
		if (l < 11) {
			layer(e, 1, 1, 1, new byte[1], 0xFFFF);
			layer(e, 2, w, h, cells, frames);
			layer(e, 3, 1, 1, new byte[1], 0xFFFF);
		}
		layer(e, 4, w, h, cells, PHYS);
		int piece = l < 3 ? l : l - 1; // one rare piece on every level but the bonus level 3: pieces 0..9
		LE o = new LE();
		// player; x0: boss levels' start cinematic 2, x4: start-up cinematic
		record(o, 0, 1, 396, FLOOR, -1, 0, 0xB0, boss != null ? 2 : -1, -1, -1, -1, l == 6 ? 4 : -1);
		record(o, 2, 2, 468, FLOOR, -1, 0, 0xA0, 1, 0, 4); // coin (kind 0, sprite 4)
		record(o, 13, 3, 684, FLOOR, -1, 0, 0xA0, 3, 0, 0); // rock to pick up and throw
		record(o, 2, 4, 564, FLOOR, -1, 0, 0xA0, 1, 8, 4); // bag of ten coins (kind 8)
		record(o, 41, 5, 636, FLOOR, -1, 0, 0xA0, 0, 64, 64, -32, -64); // enemy standing, 3 hits
		record(o, 26, 6, 732, FLOOR, -1, 0, 0xA0); // checkpoint
		record(o, 2, 7, 1020, FLOOR, -1, 0, 0xA0, 0, 4, 4); // rare collectible (kind 4)
		record(o, 2, 8, 996, 120, -1, 0, 0xA0, 1, 0, 4); // coin on the ledge
		if (l != 3)
			record(o, 6, 9, 1092, FLOOR, -1, piece, 0xA0, 1, 0, 0); // rare piece
		record(o, 19, 10, 1164, FLOOR, -1, 0, 0xA0, 1, 0, 0); // life
		record(o, 25, 11, more ? w * 24 - 96 : 1296, 0, -1, 0, 0xA0, 48, h * 24, 0, 1, 0, 0); // end zone: cinematic 1
		int x = 1428, u = 20; // next kind's x (a tile centre) and uid
		for (int t : kinds[l]) {
			int wp = 100 + u; // its waypoints, rects and spawn points
			if (in(t, 21, 22, 23)) // platforms: 21 moves on a loop of two waypoints, 22 falls, 23 sinks
				record(o, t, u, x, 216, -1, 0, 0xA0, 2, t == 21 ? wp : 0);
			else if (t == 48) // a block of 1x2 parts on the floor (y: top + 12, snapped): punch or pound breaks them; the lower one holds a life
				record(o, t, u, x, FLOOR - 36, -1, 0, 0xA0, 5, 0, 0, 1, 2, wp, -1);
			else if (t == 28) // chest: the reward (a life) is spawn point wp
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, wp, 60, 60, -30, -60);
			else if (t == 35 || t == 36) // wall spikes, ghost: 16 hurting ticks, 16 safe
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 16, 16, 0);
			else if (t == 37) // ceiling spike (down, base anim 6): drops a 126 when the player is under it
				record(o, t, u, x, 96, -1, 6, 0xA0, 48, 160, -24, 0, 8, 32);
			else if (t == 117) // two flames turning at radius 40 around (x, 170)
				record(o, t, u, x, 170, -1, 0, 0xA0, 40, 8, 2, 2);
			else if (t == 116 || t == 158 || t == 161) // swinging ball, lianas: hung from y 48
				record(o, t, u, x, 48, -1, 0, 0xA0, 4, t == 116 ? 60 : t == 158 ? 1 : -1, 6, 0);
			else if (t == 34 || t == 31 || t == 44) // wall press (24 ticks a phase), steam (up), switch potion
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, t == 34 ? 24 : t == 31 ? 0 : -1);
			else if (t == 49) { // chaser: the zone 120 px on starts it (cinematic 5), the one 600 px on stops it (6)
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 5, 0, 1, 1, -1);
				record(o, 25, u + 1, x + 120, 0, -1, 0, 0xA0, 24, h * 24, 0, 5, -1, 0);
				record(o, 25, u + 2, x + 600, 0, -1, 0, 0xA0, 24, h * 24, 0, 6, -1, 0);
			} else if (t == 40) // scary ghost: moves at 4 while the player in 240x120 looks away
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 240, 120, -120, -120, 4);
			else if (t == 39) // zoned anim: plays anim 1 once when the player passes under it
				record(o, t, u, x, 96, -1, 0, 0xA0, 1, 0);
			else if (in(t, 45, 146, 147, 149)) // followers on a loop of two waypoints, speed 2, 1 damage
				record(o, t, u, x, 200, -1, 0, 0xA0, wp, -1, 2, 1);
			else if (t == 152) { // shooter: lobs a 153 along waypoints wp, wp+1, wp+2 in 24 ticks every 48
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, wp, 24, 48);
				record(o, 2001, wp, x, 230, wp + 1, 0, 0);
				record(o, 2001, wp + 1, x - 60, 140, wp + 2, 0, 0);
				record(o, 2001, wp + 2, x - 120, 240, -1, 0, 0);
			} else if (t == 42) { // bouncing in rect wp (not the level's first rect: the code skips rect 0)
				record(o, 2000, wp + 50, 0, 0, 24, 24);
				record(o, 2000, wp, x - 60, 120, 120, 120);
				record(o, t, u, x, 200, -1, 0, 0xA0, 3, wp);
			} else if (t == 30) // barrel: angles 45, 90, 135, start 45
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 45, 90, 135, -1, -1, -1, -1, -1, 0, 45);
			else if (t == 129) // zoom potion: 50 % for 5 s, once
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 50, 5000, -1);
			else if (t == 83 || t == 84) // decorations: frame 0 of global sprite 10
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 10);
			else if (t == 14) // parallax decoration: repeats every 48 px
				record(o, t, u, x, 120, -1, 0, 0xA0, 48, 1, 1);
			else if (in(t, 46, 65, 120, 156, 94, 96, 103, 98, 99, 100)) // cat, projectiles: a 16x16 blast box
				record(o, t, u, x, 150, -1, 0, 0xA0, 16, 16, -8, -16, 0);
			else if (in(t, ENEMIES)) // enemies: standing, detection 64x64
				record(o, t, u, x, FLOOR, -1, 0, 0xA0, 0, 64, 64, -32, -64);
			else // particles, sign, acceleration ring, debris, balance
				record(o, t, u, x, t == 47 || t == 11 ? 200 : FLOOR, -1, 0, 0xA0);
			if (t == 21 || in(t, 45, 146, 147, 149)) {
				record(o, 2001, wp, x - 48, t == 21 ? 216 : 200, wp + 1, 0, 0);
				record(o, 2001, wp + 1, x + 48, t == 21 ? 216 : 200, wp, 0, 0);
			}
			if (t == 48 || t == 28)
				record(o, 2002, wp, x, t == 48 ? 228 : 200, 0, 19, 1, 0, 0, 0, 0);
			x += t == 21 || t == 49 ? 240 : 120;
			u += 3;
		}
		if (l == 7) { // a follower of the first follower (uid 20) on a path that ends; one still at the bottom of the water, hurting
			record(o, 45, 90, 1200, 160, -1, 0, 0xA0, 190, 20, 2, 1);
			record(o, 2001, 190, 1176, 160, 191, 0, 0);
			record(o, 2001, 191, 1224, 160, -1, 0, 0);
			record(o, 45, 91, 180, 288, -1, 0, 0xA0, 192, -1, 2, 1);
			record(o, 2001, 192, 180, 288, 192, 0, 0);
		}
		if (boss != null) { // the boss on the arena floor, rise/route points wp 100..102, the horseman's partner 31 (type 43)
			int bx = boss[1], fy = h * 24 - 72, fly = boss[0] == 66 ? 100 : 0;
			record(o, boss[0], 30, bx, fy, -1, 0, 0xA0, boss[0] == 104 ? 0 : 100, 200, 160, -100, -160, in(boss[0], 122, 143) ? 31 : -1);
			for (int i = 0; i < 3; i++)
				record(o, 2001, 100 + i, bx + (i == 1 ? 120 : i == 2 ? 0 : -120), fy - (i == 1 ? fly + 40 : fly), i < 2 ? 101 + i : -1, 0, 0);
			if (in(boss[0], 122, 143)) {
				record(o, 2000, 98, 0, 0, 24, 24);
				record(o, 2000, 99, bx - 200, fy - 200, 400, 200);
				record(o, 43, 31, bx + 100, fy - 60, -1, 0, 0xA0, 3, 99);
			}
		}
		e[15] = o.toByteArray();
		o = new LE();
		o.b(1 + (l == 6 ? 3 : 0) + (boss != null ? 2 : 0));
		cinematic(o, 1, l == 0 || l == 10 ? l : -1);
		if (l == 6) {
			cinematic(o, 4, 6);
			command(o, 5, 105, 20); // chaser 20 starts,
			command(o, 6, 106, 20); // and stops
		}
		if (boss != null) {
			command(o, 2, 39, 2, 3, 0); // start: the boss end cinematic is 3,
			command(o, 3, 37, 0); // which ends the level
		}
		e[16] = o.toByteArray();
		e[17] = new byte[1];
		return pack(e);
	}

	static void fill(char[][] m, int x, int y, int w, int h, char c) {
		for (int j = y; j < y + h; j++)
			Arrays.fill(m[j], x, x + w, c);
	}

	/** Map layer i: cells (indexes into values), size and value table, no flips. */
	static void layer(byte[][] e, int i, int w, int h, byte[] cells, int... values) {
		LE info = new LE();
		info.s(w).s(h).b(values.length);
		for (int v : values)
			info.s(v);
		e[3 * i] = cells;
		e[3 * i + 1] = info.toByteArray();
		e[3 * i + 2] = new byte[w * h];
	}

	static void record(LE o, int... words) {
		o.b(words.length);
		for (int w : words)
			o.s(w);
	}

	/** Cinematic id: one plain track; with a dialog, it shows it and waits until it is closed; then LevelEnd (37, 0). */
	static void cinematic(LE o, int id, int dialog) {
		o.s(id).b(1, 0, 0, 0, 0).s(dialog < 0 ? 1 : 2);
		if (dialog >= 0)
			o.s(0).b(2, 102).s(dialog).s(0).b(116).s(0).s(0);
		o.s(1).b(1, 37).s(0);
	}

	/** Cinematic id: one track, one keyframe at time 0 with command code and its 16-bit arguments. */
	static void command(LE o, int id, int code, int... args) {
		o.s(id).b(1, 0, 0, 0, 0).s(1).s(0).b(1, code);
		for (int a : args)
			o.s(a);
	}

	/** ObjectProperties rows (14 columns, shared) and ObjectPropertiesIndexes for types 0..161. */
	static void objectProperties(DataOutputStream o) throws IOException {
		int[][] type = new int[162][];
		Arrays.fill(type, row(-1, 1, 0, 0, 0, 0, -1)); // inert
		put(type, row(3, 0, 26, 63, 0x4000B0, 0, -1), 0, 50, 51, 113); // main actors
		put(type, row(-1, 2, 16, 16, 0, 0, 0), 2); // coin: sprite from the record, pickup anim 0 of (12,2)
		put(type, row(7, 2, 16, 16, 0, 1, -1), 6); // rare piece
		put(type, row(2, 2, 16, 16, 0xC00000, 2, -1), 7); // respawning item
		put(type, row(2, 2, 16, 16, 0x400000, 3, -1), 8); // potion
		put(type, row(8, 2, 16, 16, 0x400000, 5, -1), 19); // life
		put(type, row(9, 2, 20, 20, 0xC00000, 4, -1), 13, 33, 112, 144); // throwables
		put(type, row(2, 2, 20, 20, 0x400000, 4, -1), 29, 32);
		put(type, row(2, 53, 16, 16, 0x400000, 0, -1), 11); // debris
		put(type, row(5, 6, 30, 50, 0x400000, 0, -1), ENEMIES);
		int[] upd = {20, 24, 66, 21, 104, 25, 122, 33, 38, 34, 123, 34, 67, 16, 131, 16, 105, 26, 65, 36, 120, 36, 156, 50,
				94, 16, 96, 14, 103, 35, 98, 18, 99, 59, 100, 15, 14, 13, 16, 29, 46, 19, 126, 38, 129, 39, 44, 57, 153, 48, 116, 30, 117, 31, 158, 51, 161, 51,
				72, 41, 133, 41, 82, 4, 151, 4, 106, 28, 143, 55, 49, 17, 152, 47, 146, 45, 147, 45, 149, 45,
				21, 8, 22, 8, 23, 8, 24, 9, 25, 10, 26, 12, 28, 44, 30, 49, 31, 52, 34, 54, 35, 32, 36, 40, 37, 37, 39, 27,
				40, 46, 42, 56, 43, 56, 45, 45, 47, 58, 48, 4, 52, 17};
		for (int i = 0; i < upd.length; i += 2) { // the other kinds: sprite 10; kinds only spawned at run time: global sprite 2
			int t = upd[i], u = upd[i + 1];
			boolean boss = in(u, 21, 24, 25, 33, 55), mech = boss || in(u, 8, 14, 15, 16, 17, 18, 19, 26, 34, 35, 36, 38, 45, 46, 48, 50, 53, 56, 59);
			int sprite = in(t, 25, 152) ? -1 : boss ? 11 : in(t, 38, 44, 46, 65, 67, 94, 96, 98, 99, 100, 103, 105, 120, 123, 126, 129, 131, 153, 156) ? 2 : 10;
			int[] r = row(sprite, u, 24, 24, mech ? 0x400000 : 0, 0, -1);
			if (boss) {
				r[0] = r[1] = 400;
				r[6] = 60;
				r[7] = 80;
				r[8] |= 0x10;
			}
			type[t] = r;
		}
		type[25][6] = type[25][7] = type[14][6] = type[14][7] = 0; // trigger zone, parallax decoration
		type[72][6] = type[133][6] = 96; // balance planks 96x12, platforms 72x12, steam 24x72
		type[72][7] = type[133][7] = type[21][7] = type[22][7] = type[23][7] = 12;
		type[21][6] = type[22][6] = type[23][6] = 72;
		type[31][7] = 72;
		type[43][8] |= 0x80010; // the horseman's bouncing partner stays loaded: the horseman reads it without a null check
		type[43][0] = type[43][1] = 400;
		type[26] = row(6, 12, 24, 64, 0, 0, -1); // checkpoint
		type[15] = row(20, 1, 16, 16, 0, 0, -1); // sign: sprite (20, 2)
		type[82][2] = type[83][2] = type[84][2] = -1;
		type[82][12] = type[151][12] = type[48][12] = -1; // destructible: a broken part leaves air
		type[106][8] = 0x10;
		for (int t : new int[] {21, 22, 23}) { // platforms: bound height and width
			type[t][12] = 24;
			type[t][13] = 72;
		}
		type[22][8] |= 0x2000000;
		type[23][8] |= 0x10000;
		List<int[]> rows = new ArrayList<>();
		int[] index = new int[162];
		for (int t = 0; t < 162; t++) {
			int k = 0;
			while (k < rows.size() && !Arrays.equals(rows.get(k), type[t]))
				k++;
			if (k == rows.size())
				rows.add(type[t]);
			index[t] = 14 * k;
		}
		int[] flat = new int[14 * rows.size()];
		for (int k = 0; k < rows.size(); k++)
			System.arraycopy(rows.get(k), 0, flat, 14 * k, 14);
		int1(o, flat);
		int1(o, index);
	}

	/** A type row: ranges 200, sprite in archive 2, palette 0, update, box w h, flags, z 11, no effect, sub-type, pickup anim. */
	static int[] row(int sprite, int update, int w, int h, int flags, int sub, int pick) {
		return new int[] {200, 200, sprite, 2, 0, update, w, h, flags, 11, -1, 0, sub, pick};
	}

	static boolean in(int v, int... set) {
		for (int x : set)
			if (x == v)
				return true;
		return false;
	}

	static void put(int[][] type, int[] row, int... ids) {
		for (int t : ids)
			type[t] = row;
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
		return sprite(time, 1, anims, tint, boxes);
	}

	/** As above, with len aframes per anim: anim k shows aframes min(k, last-len+1) on. */
	static byte[] sprite(int time, int len, int[] anims, int[] tint, int[]... boxes) {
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
			o.b(len, 0).s(Math.min(k, anims.length - len));
		o.s(0x8088).b(PALETTES, 1 << bits);
		for (int p = 0; p < PALETTES; p++)
			for (int c = 0; c < 1 << bits; c++)
				o.i(c == 0 || c > rgb.size() ? 0 : 0xFF000000 | (c == 1 && tint != null ? tint[p] : rgb.get(c - 1)));
		return o.s(0x64F0).add(pixels).toByteArray();
	}

	/** Pack container: u16 count, one sub-pack from entry 0, u32 offsets; each entry starts with a skipped byte; null is absent. */
	static byte[] pack(byte[]... entries) {
		LE o = new LE();
		o.s(entries.length).s(1).s(0);
		int offset = 6 + 4 * (entries.length + 1);
		for (byte[] e : entries) {
			o.i(offset);
			offset += e == null ? 0 : e.length + 1;
		}
		o.i(offset);
		for (byte[] e : entries)
			if (e != null)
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
