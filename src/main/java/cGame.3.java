import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class cGame extends Canvas implements Runnable {

	// FONTS

	static cSprite[] s_sprFonts;

	// fonts

	private static cSprite[] s_sprTilesets = new cSprite[5];
	public static cSprite[] s_sprites = new cSprite[104];
	private static cSprite s_menuBackgroundSprite;

	private static boolean s_GingyCameraEnabled;
	private static int s_GingyCameraSpeedY;

	private static byte[] m_loadedActorsState;
	public static byte[] m_spawnPointsState = new byte[64];

	private static int m_LoaderDisplayMode;

	// REGIONS
	private static byte[] m_hiddenRegionsState;
	private static short[][] m_hiddenRegionsPatternsInfo;
	private static short[][] m_hiddenRegionsPatterns;
	private static short[][] m_hiddenRegionsRects;

	private static boolean s_disableStartUpCinematic;
	private static boolean s_isPlayingStartUpCinematic;
	static int s_secretLevelTimer = 0;

	private static int s_tutorial = -1;
	static int m_StateTick;
	static Graphics s_g;

	private static int s_fadeFrames = 0;
	public static cActor s_actorCameraFocus;
	private static int s_menuID;
	private static int s_level;
	private static int s_nextLevel;

	private static cActor[] s_zoomActor = null;
	private static int[] s_zoomTotalFrames = new int[5];
	private static boolean s_updateMapAll;

	private static boolean s_chestRewardEffect = false;

	private static short[] s_gameObjectsRawDataOffsets;
	static short[] s_gameObjectsRawData;
	private static byte[] s_gameObjectsModifiedActorFlags;
	private static short[] s_gameObjectsUniqueIDToActorID;
	private static long[] s_gameObjectsZoneFlags;

	static cActor[] s_gameObjectsActor;
	private static short[][] s_gameObjectsBoundingBox;

	private static byte[][][] s_cinematics;
	private static short[] s_cinematicsId;
	private static short[] s_cinematicsFrameTime;
	private static int[][] s_currentFramePos;
	private static int[][] s_runningCinematicTrackActors;

	private static boolean s_drawFireworks = false;

	private static short[][] s_TilesetMapData = new short[5][];
	private static short[] s_mapDataP;

	static int s_loopingSound = -1;

	static int[] m_SpriteRect = new int[4];

	private static int s_levelTilesetSpriteFiles[];

	private static int[][] TutorialsAnimsArray;
	private static int[][] TutorialsStringsArray;
	private static int[] TutorialOrder;
	private static int[] TutorialLevelOrder;

	/**
	 * Draws a text that blinks (visible during the first half of each cycle)
	 */
	private static void DrawBlinkingText(int unused0, int unused1, int posY, int anchor, int unused4,
			int fontIndex, int palette) {
		// The cycle is 16 ticks, and the text is visible on ticks 0 to 7.
		int timer = (m_StateTick % 16);

		if (timer < 8) {
			s_sprFonts[fontIndex].SetCurrentPalette(palette);
			s_sprFonts[fontIndex].Str_DrawString(s_g,
					GetString(0), 120, posY, anchor);
		}
	}

	/**
	 * Draws a horizontal progress bar (fill a defined percentage of a bar starting from the left)
	 * 
	 * @param width
	 *            : The complete bar width
	 */
	private static void DrawProgressBar(int x, int y, int width, int height, int maxValue,
			int currentValue, int color, int backgroundColor) {
		// Normalize current value
		if (currentValue > maxValue) {
			// Clamping keeps the fill within 0 to width pixels.
			currentValue = maxValue;
		} else if (currentValue < 0) {
			currentValue = 0;
		}

		// This uses 8-bit fixed point to scale the value to pixels. For example, width 100, max 3
		// and current 2 give (25600 / 3) * 2 >> 8 = 66. maxValue must be non-zero.
		int pbr_arrow = (((width << 8) / maxValue) * currentValue) >> 8;

		// Setup clipping
		s_g.setClip((x), (y), (width + 2), (height + 2));

		// Draw pbr
		s_g.setColor(color);
		s_g.fillRect((x + 1), (y), pbr_arrow, (height));

		// Draw box border
		s_g.setColor(backgroundColor);
		s_g.drawRect((x), (y), width, height);

	}

	/**
	 * Draws a boss health bar
	 */
	private static void DrawBossHealthBar(int unused0, int unused1, int unused2, int unused3,
			int maxValue, int value) {
		// The palette is rebuilt on every call, so the flash recolouring of entries 2 and 3 never
		// carries over to the next frame.
		int health_bar_clr[] = { 0x000000, 0xd45a04, 0xfcc204, 0xfcfe0c,
				0x54525c, 0x54525c, 0x747664 };

		// Flash health bar when the value is critic
		if (value <= 3) {
			final int time_for_complete_cycle_in_ms = 500;
			int current_flash_time = (int) (System.currentTimeMillis() % time_for_complete_cycle_in_ms);

			// Normalize time from 0 -> one_cycle_in_ms to 0->
			// half_cycle_in_ms->0
			final int half_cycle_in_ms = (time_for_complete_cycle_in_ms / 2);

			// This folds the 500 ms cycle into a triangle wave of 0 up to 250 and back to 0. For
			// example, 400 ms becomes 100.
			if (current_flash_time > (half_cycle_in_ms)) {
				current_flash_time = (time_for_complete_cycle_in_ms - current_flash_time);
			}

			// Update colour to flash effect, the 2nd (first number is 0) & 3rd
			// colour will be used (it's a blink effect)
			for (int i = 2; i <= 3; i++) {
				final int from_colour = health_bar_clr[i];
				final int to_colour = 0xff0000;

				final int red_component = (from_colour >> 16) & 0xff;
				final int green_component = (from_colour >> 8) & 0xff;
				final int blue_component = (from_colour) & 0xff;

				final int red_component_to = (to_colour >> 16) & 0xff;
				final int green_component_to = (to_colour >> 8) & 0xff;
				final int blue_component_to = (to_colour) & 0xff;

				// Calculate interpolated colour component in fix point 12bits
				// (0 -> 4096)
				final int red_component_interpolated = (red_component + (((((red_component_to - red_component) << 12))
						* (current_flash_time) / half_cycle_in_ms >> 12)));
				// With t at 250 the colour is fully red. At t 125, green 194 becomes 194 +
				// (-198656 >> 12) = 145.
				final int green_component_interpolated = (green_component + (((((green_component_to - green_component) << 12))
						* (current_flash_time) / half_cycle_in_ms >> 12)));
				final int blue_component_interpolated = (blue_component + (((((blue_component_to - blue_component) << 12))
						* (current_flash_time) / half_cycle_in_ms >> 12)));

				health_bar_clr[i] = (red_component_interpolated << 16)
						| (green_component_interpolated << 8)
						| (blue_component_interpolated);
			}
		}

		// Setup clipping
		s_g.setClip((79), (274), (159), (13));

		// Draw box border - Border colour
		s_g.setColor(health_bar_clr[0]);
		s_g.fillRect((79), (274), (159), (12));

		if (value < 0) {
			value = 0;
		}

		// Draw pbr
		int pbr_arrow = (((154 << 8) / maxValue)) * value;

		// Normalize arrow
		int width_in_integer = (pbr_arrow >> 8);
		s_g.setColor(health_bar_clr[1]);
		s_g.fillRect((81), (276), width_in_integer + 1, (8));

		// Draw health bar - Main health bar colour
		s_g.setColor(health_bar_clr[2]);
		// At value 0 this width is negative, and MIDP fillRect then draws nothing.
		s_g.fillRect((82), (277), width_in_integer - 1, (6));
		// Draw health bar border - Main health bar Border colour
		s_g.setColor(health_bar_clr[3]);
		s_g.fillRect((82), (277), width_in_integer - 1, (1));

		// Draw remaining health in an alternative color/shade
		int pbr_arrow_x = (81) + width_in_integer;
		int remaining_pbr_arrow_health = (154 - width_in_integer);

		// At full health the dimmed remainder is skipped. Otherwise a 2 px divider is drawn,
		// followed by the dark rest of the 154 px track.
		if (maxValue != value) {
			pbr_arrow_x--;
			remaining_pbr_arrow_health++;

			// Main alternative health bar colour
			s_g.setColor(health_bar_clr[4]);
			s_g.fillRect((pbr_arrow_x), (276), (2), (8));

			pbr_arrow_x += 2;
			remaining_pbr_arrow_health -= 2;

			// Draw health bar border - Alternative health bar border colour
			s_g.setColor(health_bar_clr[5]);
			s_g.fillRect((pbr_arrow_x), (276),
					(remaining_pbr_arrow_health), (2));

			// Draw health bar background - Dark alternative health bar
			// background colour
			s_g.setColor(health_bar_clr[6]);
			s_g.fillRect((pbr_arrow_x), (278),
					(remaining_pbr_arrow_health), (6));
		}

	}

	/**
	 * Initialize tutorial for this level. Picks a random tutorial when the
	 * level has none assigned
	 */
	private static void StartTutorial() {
		final int tutorial_index;
		// -1 means the level has no fixed tutorial. The random pick is kept in s_tutorial so that
		// DrawTutorial finds the same one.
		if (TutorialLevelOrder[s_level] == -1) {
			s_tutorial = Random(TutorialOrder.length);
			tutorial_index = TutorialOrder[s_tutorial];
		} else {
			tutorial_index = TutorialLevelOrder[s_level];
		}

		final int[] anims = TutorialsAnimsArray[tutorial_index];

		final int anims_total_frames = anims.length;

		// Entries come in groups of five, so the array length must be a multiple of 5.
		for (int i = 0; i < anims_total_frames; i += 5) {
			cActor.StartAnim(GetSprite(anims[i], anims[i + 1]), anims[i + 2], anims[i + 3], anims[i + 4],
					3,
					131072);
		}
	}

	/**
 	 * Draw line by line the text
 	 */
	private static void DrawTutorial() {
		cActor.DrawAnimations(3);

 		// This relies on StartTutorial having set s_tutorial for levels with no fixed tutorial.
 		final int tutorial_index = TutorialLevelOrder[s_level] == -1 ? TutorialOrder[s_tutorial]
				: TutorialLevelOrder[s_level];
 
		final int[] strings = TutorialsStringsArray[tutorial_index];

		final int tuto_total_strings = strings.length;

		// draw
		for (int i = 0; i < tuto_total_strings; i += 3) {
			int text_width_pixels = 220;
			if ((strings[i] >= 65632)
					&& (strings[i] <= 65637)) {
				text_width_pixels = 180;
			}

			s_sprFonts[0].SetCurrentPalette(6);

			s_sprFonts[0].Str_DrawText(s_g,
					GetString(strings[i]),
					strings[i + 1], strings[i + 2], 16777219,
					text_width_pixels, 0, -1);
		}

	}

	/**
	 * These sprites are marked so they stay loaded across the menu and all levels.
	 */
	private static void MarkGlobalSprite() {
		// global
		MarkSpriteForLoad(0, 2);
		MarkSpriteForLoad(0, 3);
		MarkSpriteForLoad(1, 2);
		MarkSpriteForLoad(45, 2);
		MarkSpriteForLoad(13, 2);
		MarkSpriteForLoad(14, 2);
		MarkSpriteForLoad(4, 2);
		MarkSpriteForLoad(12, 4);
		MarkSpriteForLoad(2, 2);
		MarkSpriteForLoad(55, 2);
		MarkSpriteForLoad(0, 5);
		MarkSpriteForLoad(16, 2);
	}

	private static void GoToMainMenu() {
		// This mode is kept only when no loading is queued; the branch below replaces it with 16.
		m_LoaderDisplayMode = 131076;

		// True means the background had to be queued, so we go through the loader (state 9).
		// Otherwise the splashes run directly (state 6).
		if (QueueLoading_MainMenu()) {
			// Free marked valid sprites
			ClearMarkedSprites();

			// Free unmarked global sprites
			FreeUnMarkedSprites();

			// Set loading mode for menu
			m_LoaderDisplayMode = 16;
			// Marking must happen before FreeUnMarkedSprites for the global sprites to survive.
			MarkGlobalSprite();

			AddLoadingStepParam(15, -1);
			AddLoadingStepParam(21, -1);
			AddLoadingStepParam(25, 6);

			// Set next state
			SwitchState(9);
			return;
		}

		// Create SPLASHES
		CreateAlphaSplash();
		CreateAlphaSplash_temp();
		// Set next state
		SwitchState(6);
	}

	/**
	 * Queues the main menu loading steps.
	 * 
	 * @return false if the menu background is already loaded
	 */
	private static boolean QueueLoading_MainMenu() {
		// All three levels are checked because StartLevel nulls only _modules_image[0], which
		// leaves the sprite object behind.
		if (s_menuBackgroundSprite == null
				|| (s_menuBackgroundSprite._modules_image == null)
				|| (s_menuBackgroundSprite._modules_image[0] == null)) {

			s_menuBackgroundSprite = null;

			AddLoadingStepParam(1, 1);
			AddLoadingStepParam(16, -1);
			AddLoadingStepParam(26, -1);
			AddLoadingStepParam(14, 16384);
			AddLoadingStepParam(14, 8192);

			return true;
		}

		return false;
	}

	private static void QueueLoading_Level(int currentLevelParam) {
		AddLoadingStepParam(4, 2);

		s_chestRewardEffect = false;

		cSprite spr;
		// On flying levels the cached images of sprite (0, 3) are freed before the gc call, which
		// gives the level load more room.
		if (IsFlyingLevel(currentLevelParam) && (spr = GetSprite(0, 3)) != null) {
			spr.FreeCacheImages();
		}
		System.gc();

		MarkGlobalSprite();
		MarkSpriteForLoad(47, 2);
		MarkSpriteForLoad(12, 2);
		MarkSpriteForLoad(15, 2);

		m_LoaderDisplayMode = 66305;

		AddLoadingStepParam(1, currentLevelParam + 7);
		AddLoadingStepParam(17, -1);
		AddLoadingStepParam(11, -1);
		AddLoadingStepParam(12, -1);
		AddLoadingStepParam(13, -1);
		AddLoadingStepParam(26, -1);
		AddLoadingStepParam(1, 31);

		// Tileset sprites: 4 (sprite, palette) pairs per level
		// packed as (tileset << 24) | (palette << 16) | sprite
		int index = currentLevelParam << 3;
		for (int tileset = 0; tileset < 4; tileset++) {
			int sprite = s_levelTilesetSpriteFiles[index];
			int palette = s_levelTilesetSpriteFiles[index + 1];
			index += 2;
			if (sprite >= 0) {
				// The packing is tileset << 24 | palette << 16 | sprite. For example, tileset 1,
				// palette 3 and sprite 20 give 0x01030014.
				AddLoadingStepParam(18, tileset << 24 | (palette & 0xff) << 16 | sprite & 0xffff);
			}
		}

		AddLoadingStepParam(26, -1);

		// The same pairs are walked again so that every step 18 is queued before any step 3, with
		// step 26 between the two passes.
		index = currentLevelParam << 3;
		for (int tileset = 0; tileset < 4; tileset++) {
			int sprite = s_levelTilesetSpriteFiles[index];
			int palette = s_levelTilesetSpriteFiles[index + 1];
			index += 2;
			if (sprite >= 0) {
				AddLoadingStepParam(3, tileset << 24 | (palette & 0xff) << 16 | sprite & 0xffff);
			}
		}

		// The shift binds looser than +, so this is 1 << (level + 1). For example, level 2 gives
		// 8.
		AddLoadingStepParam(14, 1 << currentLevelParam + 1);
		AddLoadingStepParam(15, -1);
		AddLoadingStepParam(9, -1);
		AddLoadingStepParam(6, -1);
		AddLoadingStepParam(10, -1);

		s_menuID = -1;

		// The startup cinematic finishes the queue with step 27 instead of step 25.
		if (s_isPlayingStartUpCinematic) {
			AddLoadingStepParam(27, 10);
			return;
		}

		AddLoadingStepParam(25, 26);
	}

	private static int getWord(byte[] raw, int offset) {
		// This reads a big-endian unsigned 16-bit value. For example, bytes 0x12 and 0x34 give
		// 4660.
		return (((raw[offset] & 0xff) << 8) + (raw[offset + 1] & 0xff));
	}

	private static void DestroyLevel() {
		s_secretLevelTimer = 0;
		s_GingyCameraEnabled = false;
		s_GingyCameraSpeedY = 0;
		// RestartLevel stops after this call, so hidden regions, level sounds and tilesets are
		// kept when a level restarts.
		DestroyLevelAlwaysNeedsReload();

		m_hiddenRegionsState = null;
		m_hiddenRegionsRects = null;
		m_hiddenRegionsPatternsInfo = null;
		m_hiddenRegionsPatterns = null;

		// SOUND MEMORY FREE

		FreeSounds(1 << (s_level + 1));

		for (int i = 0; i < 4; i++) {
				if( s_sprTilesets[i] !=null)
						s_sprTilesets[i] = null;
		}

		Gc();
	}

	private static boolean s_keepSounds = false;

	/**
	 * DestroyLevel but it still requires data loading!
	 */
	private static void DestroyLevelAlwaysNeedsReload() {

		SetPlayerProperty(2, 0, false);
		s_loopingSound = -1; // clean looping sound

		s_secretLevelTimer = 0;
		EndDialog();
		s_fadeFrames = 0;


		// DESTROY CINEMATICS
		if (s_cinematics != null) {
			for (int i = 0; i < s_cinematicsId.length; i++) {
				// free cinematic (if loaded)
				if (s_cinematicsFrameTime[i] >= 0) {
					EndCinematic(i);
				}
			}
		}

		s_drawFireworks = false;

		if (!s_keepSounds) {
			StopSound(-1);
		}

		// s_keepSounds covers a single destroy only.
		s_keepSounds = false;

		m_loadedActorsState = null;

		for (int i = 0; i < m_spawnPointsState.length; i++)
			m_spawnPointsState[i] = 0;

		RemoveEntities(true);

		// Free memory for objects in map
		s_gameObjectsModifiedActorFlags = null;
		s_gameObjectsRawDataOffsets = null;
		s_gameObjectsRawData = null;
		s_gameObjectsActor = null;

		s_gameObjectsBoundingBox = null;
		s_gameObjectsUniqueIDToActorID = null;

		s_gameObjectsZoneFlags = null;
		s_actorCameraFocus = null;
		s_cinematics = null;
		s_cinematicsId = null;
		s_cinematicsFrameTime = null;
		s_currentFramePos = null;
		s_runningCinematicTrackActors = null;

		// Free memory for map
		for (int i = 0; i < 5; i++) {
			s_TilesetMapData[i] = null;
		}

		s_mapDataP = null;

		// finally free gc
		Gc();
	}

	private static void StartLevel(int useLevel) {

		// Level 0 is replaced by level 6 while the startup cinematic is enabled.
		if (!s_disableStartUpCinematic && useLevel == 0) {
			s_isPlayingStartUpCinematic = true;
			useLevel = 6;
		}

		s_GingyCameraEnabled = false;
		s_GingyCameraSpeedY = 0;
		s_secretLevelTimer = 0;

		// Free main menu free sprite memories
		if (s_menuBackgroundSprite != null
				&& s_menuBackgroundSprite._modules_image != null
				&& s_menuBackgroundSprite._modules_image[0] != null) {
			// Only image 0 is dropped, and that is exactly what QueueLoading_MainMenu tests, so
			// the menu background is reloaded next time.
			s_menuBackgroundSprite._modules_image[0] = null;
			System.gc();
		}

		// Free sound channels
		try {
			for (int i = 0; i < 1; i++) {
				Snd_freeChannelExec(i);
			}
		} catch (Exception e) {
			// do nothing
		}
		FreeSounds(16384);

		// The target is stored before DestroyLevel, which still needs the old s_level.
		s_nextLevel = useLevel;

		DestroyLevel();

		// Free global marked sprites before changing
		MarkGlobalSprite();
		FreeUnMarkedSprites();

		s_updateMapAll = true;
		s_level = s_nextLevel;

		s_zoomActor = null;
		for (int i = 0; i < 5; i++)
			s_zoomTotalFrames[i] = (-1);

		// Change to load map state
		QueueLoading_Level(s_level);
		SwitchState(9);
	}

	private static void RestartLevel() {
		s_GingyCameraEnabled = false;
		s_GingyCameraSpeedY = 0;
		s_secretLevelTimer = 0;
		DestroyLevelAlwaysNeedsReload();

		QueueLoading_Level(s_level);

		SwitchState(9);
	}

	static void ResetActorFlagsPermanent(int actorID, int type) {
		cActor actor;

		if ((actor = GetActorByUID(actorID)) != null) {
			actor.m_ActorFlags &= (~type);
		}
		int solId;
		// Only UIDs below 9999 are mapped to map game objects; other actors get no persistent flag
		// record.
		if ((actorID < 9999)
				&& ((solId = GetActorIDFromUID(actorID)) != (-1))) {

			// Bits 4 to 7 of type become a nibble. They are cleared from the low "set" nibble and
			// stored in the high "reset" nibble, so a later set of the same bit must re-add it to
			// the low nibble. For example, type 0x30 gives tmp 3, which clears bits 0 and 1 and
			// stores 0x30.
			final int tmp = (type >> 4) & 0xf;
			final int tmpShift = tmp << 4;

			s_gameObjectsModifiedActorFlags[solId] &= (~tmp);// reset flags
			s_gameObjectsModifiedActorFlags[solId] |= (tmpShift);// set flags
																	// shifted
																	// to 4bits
		}
	}

	/**
	 * Forces loading of a static actor pointed out by the given entity UID.
	 * 
	 * @return cActor loaded
	 */
	static cActor ForceActorToBeLoaded(int entityUID) {
		// A UID of 0 or less never refers to an object.
		if (entityUID <= 0) {
			return null;
		}

		cActor aux;

		// Check if actor is part of entities. Else, create a new one
		if ((aux = GetActorByUID(entityUID)) == null) {
			int actorID;
			if ((actorID = GetActorIDFromUID(entityUID)) != -1) {
				// Extract data from solid object array index
				aux = LoadActorInPool(entityUID,
						s_gameObjectsRawDataOffsets[actorID],
						(s_gameObjectsRawDataOffsets[actorID + 1] - s_gameObjectsRawDataOffsets[actorID]),
						actorID);
			}

			// aux is non-null here only when actorID was found, so the flag lookup never sees -1.
			if (aux != null) {
				aux.m_ActorFlags = ApplyModifiedFlagsToActorFlags(actorID,
						aux.m_ActorFlags);
				aux.m_ActorFlags |= 0x80000;
			}
		}

		return aux;
	}

	/**
	 * Computes the bounding box of the given game object from its raw data
	 */
	static void GetBoundingRect(int actorID) {
		// The result is written into this object's stored box, and m_SpriteRect[2] and [3] serve
		// as the width/height scratch space.
		final short[] actorRect = s_gameObjectsBoundingBox[actorID];
		final short offset = s_gameObjectsRawDataOffsets[actorID];
		final short actorTypeID = s_gameObjectsRawData[offset];
		final short anim = s_gameObjectsRawData[offset + 5];

		int width = cActor.GetObjectParam2(actorTypeID, 6);
		int height = cActor.GetObjectParam2(actorTypeID, 7);

		// No predefined size: take it from the sprite or from the object params
		if (width < 0 || height < 0) {
			if (actorTypeID == 83 || actorTypeID == 84) {
				final short spriteId = s_gameObjectsRawData[offset + 7 + cActor.GetSpriteIdParamIndex(actorTypeID)];
				GetAnimOrFrameRect(s_sprites[spriteId], -1, anim, 0);
			} else if (actorTypeID == 2 || actorTypeID == 82) {
				final short spriteId = s_gameObjectsRawData[offset + 7 + cActor.GetSpriteIdParamIndex(actorTypeID)];
				GetAnimOrFrameRect(s_sprites[spriteId], anim, 0, 0);
			} else if (actorTypeID == 116) {
				// For example, a parameter of 2 gives height 20 + 72 = 92 and width 138.
				m_SpriteRect[3] = s_gameObjectsRawData[offset + 7] * 10 + 16 + 56;
				m_SpriteRect[2] = m_SpriteRect[3] * 3 / 2;
			} else if (actorTypeID == 158 || actorTypeID == 161) {
				cActor.GetInactiveLianaWH(offset, m_SpriteRect);
			} else if (actorTypeID == 117) {
				// For example, a parameter of 5 gives a 70 x 70 box.
				m_SpriteRect[2] = (s_gameObjectsRawData[offset + 7] << 1) + 60;
				m_SpriteRect[3] = (s_gameObjectsRawData[offset + 7] << 1) + 60;
			} else {
				cSprite spr = GetSprite(cActor.GetObjectParam2(actorTypeID, 2), cActor.GetObjectParam2(actorTypeID, 3));
				GetAnimOrFrameRect(spr, anim, 0, 0);
			}
			width = m_SpriteRect[2];
			height = m_SpriteRect[3];
		}

		final short posx = s_gameObjectsRawData[offset + 2];
		int posy = s_gameObjectsRawData[offset + 3];

		// These types store their top edge in posy, so posy is moved down to the bottom edge. Type
		// 117 stores its centre.
		if (actorTypeID == 116 || actorTypeID == 158) {
			posy += height;
		}
		if (actorTypeID == 117) {
			posy += height / 2;
		}

		// Default rect: horizontally centered, bottom aligned
		actorRect[0] = (short) (posx - (width >> 1));
		actorRect[1] = (short) (posy - height);
		actorRect[2] = (short) (posx + (width >> 1));
		actorRect[3] = (short) posy;

		final int type = cActor.GetObjectParam2(actorTypeID, 5);

		if (type == 10) {
			final short w = s_gameObjectsRawData[offset + 7];
			final short h = s_gameObjectsRawData[offset + 7 + 1];
			actorRect[0] = (short) posx;
			actorRect[1] = (short) posy;
			actorRect[2] = (short) (posx + w);
			actorRect[3] = (short) (posy + h);
			return;
		}

		if (type == 6 || type == 37) {
			final short offx = s_gameObjectsRawData[offset + 7 + 3];
			final short offy = s_gameObjectsRawData[offset + 7 + 4];
			final short w = s_gameObjectsRawData[offset + 7 + 1];
			final short h = s_gameObjectsRawData[offset + 7 + 2];
			actorRect[0] = (short) (posx + offx);
			actorRect[1] = (short) (posy + offy);
			actorRect[2] = (short) (actorRect[0] + w);
			actorRect[3] = (short) (actorRect[1] + h);
			return;
		}

		if (type == 46) {
			final short offx = s_gameObjectsRawData[offset + 7 + 2];
			final short offy = s_gameObjectsRawData[offset + 7 + 3];
			final short w = s_gameObjectsRawData[offset + 7];
			final short h = s_gameObjectsRawData[offset + 7 + 1];
			actorRect[0] = (short) (posx + offx);
			actorRect[1] = (short) (posy + offy);
			actorRect[2] = (short) (actorRect[0] + w);
			actorRect[3] = (short) (actorRect[1] + h);
			return;
		}

		// The origin snaps to the cell grid, so width and height must be non-zero. For example,
		// posx 130 with width 32 gives left 128.
		if (type == 4) {
			// Grid of repeated cells snapped to the cell size
			final short countX = s_gameObjectsRawData[offset + 7 + 3];
			final short countY = s_gameObjectsRawData[offset + 7 + 4];
			final int totalW = countX * width;
			final int totalH = countY * height;
			final int left = posx / width * width;
			final int top = (posy - (height >> 1)) / height * height;
			final int centerX = left + (totalW >> 1);
			final int bottom = top + totalH;
			actorRect[0] = (short) (centerX - (totalW >> 1));
			actorRect[1] = (short) (bottom - totalH);
			actorRect[2] = (short) (centerX + (totalW >> 1));
			actorRect[3] = (short) bottom;
			if (actorTypeID == 82) {
				actorRect[1] -= 72;
				return;
			}
			if (actorTypeID == 151) {
				actorRect[1] -= 24;
				return;
			}
		} else if (type == 8) {
			cActor.GetPlatformBoundRect(s_gameObjectsRawData, offset, actorRect, null, actorTypeID);
		}
	}

	private static int ApplyModifiedFlagsToActorFlags(int wActorId, int flags) {

		final short tmp1, tmp;

		tmp1 = (short) ((s_gameObjectsModifiedActorFlags[wActorId] & (0xf)));
		tmp = (short) (((s_gameObjectsModifiedActorFlags[wActorId] >> 4) & (0xf)));

		// The low nibble is ORed into flag bits 4 to 7 and the high nibble is then cleared from
		// them, so a reset wins over a set. For example, stored 0x21 on flags 0 gives (0x10) &
		// ~0x20 = 0x10.
		return ((flags | (tmp1 << 4)) & (~(tmp << 4)));
	}

	/**
	 * This folds pending set/reset nibbles into the raw flags word and zeroes them, so a change is
	 * never applied twice after a checkpoint.
	 */
	static void CheckPointSaveModifiedActorsFlags() {
		// Save actor flags in map object struct
		final int gameObjectsCount = s_gameObjectsRawDataOffsets.length - 1;
		for (int j = 0; j < gameObjectsCount; j++) {

			final int i = s_gameObjectsRawDataOffsets[j] + 6;

			s_gameObjectsRawData[i] = (short) ApplyModifiedFlagsToActorFlags(j,
					s_gameObjectsRawData[i]);

			// Reset flags permanently flagger for the next save
			s_gameObjectsModifiedActorFlags[j] = 0;
		}
	}

	private static cActor LoadActorInPool(int uid, int offset, int size, int actorId) {

		return LoadActorInPool$3d4b90c6(s_gameObjectsRawData, size, offset, actorId);
	}

}
