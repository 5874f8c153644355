import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

final class cGame extends Canvas implements Runnable
{
	static cGame s_game;
	static GloftSHKP s_midlet;

		private static int m_CurrentState = -1;

		static int m_StateTick;

		// Variables for storing which keys are pressed
		private static boolean s_needFullRedraw;
		private static int s_redraw;
		private static int s_keyPressed;
		private static int s_keyCurrent;
		private static int s_keyHold;
		private static int s_keyHoldFrame;
		
		private static int s_keyReleased;
		private static int s_keyPrevFrame;

		// Sound commands
		private static int[] s_snd_command=null;
		
		private static int[] s_snd_state=null;

		private static int s_lastStartedMusic = -1;

		private static int HelpBackGroundColor = 6074720;
		private static cActor m_animPlayer = new cActor();

		private static cSprite[] s_sprTilesets = new cSprite[5];
		public static cSprite[] s_sprites = new cSprite[104];

		private static cSprite s_menuBackgroundSprite;

		static int s_breakSoundDelay;

		private static boolean s_bVibrationOn;

		public static int m_lastDroppedObjectX;
		public static int m_lastDroppedObjectY;
		public static int m_lastPickedObjectX;
		public static int m_lastPickedObjectY;

		private static cSprite s_IGPNewSprite;
		private static int s_IGPNewY;
		private static boolean s_IGPIsNewDrawn; 

		public static cActor s_player;
		public static cActor s_boss;
		
		private static boolean s_GingyCameraEnabled;
		private static int s_GingyCameraSpeedY;
		public static boolean s_fallingParticlesEnabled;

		public static boolean s_KeepCameraState;
		
		public static cActor[] m_loadedActors;
		private static int m_loadedActorsCount;
		public static cActor[] s_loadedMainActors;
		
		private static byte[] m_loadedActorsState;
		public static byte[] m_spawnPointsState = new byte[64];

		private static int[] s_savedPlayerProperties = new int[10];
		private static int[] s_savedScoreData = new int[12];

		private static int[] s_playerProperties = new int[10];
		private static int s_playerPropertiesChanged;

		private static int s_playerRewards;

		private static byte[][][] m_TextsTable;

		//Loader is a state machine
		private static byte[] m_LoaderSteps = new byte[64];
		private static int[] m_LoaderStepParams = new int[64];
		private static byte m_LoaderNumSteps;
		private static byte m_LoaderCurrentStep;
		private static int m_LoaderDisplayMode;
		
		//Delayed action after countdown
		private static int m_CountdownEndAction;
		private static int m_CountdownTimer = -1;

		private static byte[] m_hiddenRegionsState;

		private static short[][] m_hiddenRegionsPatternsInfo;
		private static short[][] m_hiddenRegionsPatterns;
		private static short[][] m_hiddenRegionsRects;
		
		private static int[] m_mapZBuffer = new int[32];

		private static int s_bossEndCinematic = -1;

		private static boolean s_disableStartUpCinematic;
		private static boolean s_isPlayingStartUpCinematic;
		
		static int s_DisableControlsHint;
		// Shaking screen
		static int m_nCurrentShakeOffset;
		static int m_nShakeScreenTimer;

		private static int m_Timer;

		// Checkpoint timer
		static int s_checkpointTimer;

		// Secret level timer
		static int s_secretLevelTimer = 0;		

		// convertables jumping velocities
		static int[] m_convJumpingVelocitiesY;

		private static cActor[] s_hudAnims = new cActor[4];
		private static cActor s_pointsAnimActor;
		private static cActor s_hudShrekAnimActor;
		private static int s_currentHudShrekAnim = -1;

		private static int s_heartsToReplenish;

		private static int s_totalFairies;
		private static int s_totalLives;
		private static int s_totalGingies;
		private static int s_totalScore;
		static int[] s_scoreData = new int[12];
		private static int s_currentScoreToReach;
		private static int s_scoreState;

		private static boolean s_pause;
		private static boolean s_resume;
		private static boolean s_setCurrDisplay;

		private static long s_frameTime;
		private static long m_time_from_last_frame = 0;

		
		/**
		 * There is no bounds check; at most 64 steps fit in the step arrays.
		 */
		private static void AddLoadingStepParam( int actionId, int param )
		{
			m_LoaderSteps[m_LoaderNumSteps] = (byte)actionId;
			m_LoaderStepParams[m_LoaderNumSteps] = param;
			m_LoaderNumSteps++;
		}
		
		
		// True when the loader waits for a key press (mode flag 0x200) on its last step
		private static boolean IsLoaderWaitingForKeyPress()
		{
			if( ( m_LoaderDisplayMode & 0x200 ) != 0 && m_LoaderCurrentStep + 1 == m_LoaderNumSteps )
			{
				return true;
			}
			return false;
		}
		
		// Loading screen variables
		private static int m_LoaderAnimatedFixedStepValue;
		private static int m_LoaderAnimatedCurrentFixedStep;
		private static int m_LoaderRandomSeed;


		/**
		 * Yields up to 10 times after the collect request. It stops early once free memory reads
		 * below the amount measured before the call.
		 */
		private static void Gc()
		{
			long prevFreeMemory = Runtime.getRuntime().freeMemory();
			
			System.gc();
			
			for ( int i = 0; i < 10; i++ )
			{
				Thread.yield();
	
				if ( Runtime.getRuntime().freeMemory() < prevFreeMemory )
				{
					return;
				}
			}
		}


		private static int s_tutorial = -1;
		private static boolean s_DrawTutorial;
		
		private static boolean s_loadingDrawnOnce;

		private static byte[] s_entities;

		/**
		 * The static references are set and state 1 is entered before the game thread starts, so
		 * run never sees state -1.
		 */
		cGame() {
                    GloftSHKP.s_game = this;
                    s_midlet = GloftSHKP.s_midlet;
                    s_game = this;
                    s_pause = true;
                    m_lastDroppedObjectX = -1;
                    m_lastDroppedObjectY = -1;
                    m_lastPickedObjectX = -1;
                    m_lastPickedObjectY = -1;
                    s_fallingParticlesEnabled = true;
                    s_GingyCameraEnabled = false;
                    s_GingyCameraSpeedY = 0;
                    setFullScreenMode(true);
                    SwitchState(1);
                    new Thread(this).start();
		}

		/**
		 * Makes this canvas the current screen.
		 */
		public final void start() {
			s_setCurrDisplay = true;
			Display.getDisplay(s_midlet).setCurrent(this);
		}

		public static void pause()
		{
			// This acts only once until showNotify clears s_pause. It sends command 4 to sound
			// slot 0 and flushes it before state 4 is notified.
			if (!s_pause)
			{
				s_pause = true;
								
				if (s_snd_state != null)
				{
					s_snd_command[0] = 4;			
				}
				Snd_update();
				UpdateState(m_CurrentState, 4);
			}
		}

		public static void destroy() {
			StopSound(-1);
		}

		protected final void hideNotify() {
			System.out.println("hidenoftify");
			
			if(s_game != null)
				pause();
			s_pause = true;

			// A synthetic press and release ends any touch in progress, so no stale press survives
			// hiding.
			pointerPressed(0, 0);
			pointerReleased(0, 0);
		}
		

	protected final void showNotify()
	{
		
		m_time_from_last_frame = System.currentTimeMillis();
		
		if (s_pause)
		{
			s_resume = true;
			s_pause = false;
			// All bits are set, marking every player property as changed.
			s_playerPropertiesChanged = -1;
			
			if (!s_setCurrDisplay)
			{
				Display.getDisplay(s_midlet).setCurrent(this);
			}
			
			s_setCurrDisplay = true;
			s_needFullRedraw = true;
			s_redraw = 3;
		}
		
		ClearKey();
	}


	public final void run()
	{
		m_time_from_last_frame = System.currentTimeMillis();
		
		// The loop runs until state 12 is reached, then the midlet is destroyed. Paused frames
		// still sleep but update nothing.
		while (m_CurrentState != 12)
		{
			long currentTime = System.currentTimeMillis();
			
			try
			{
				// Frames are paced to 62 ms, but the sleep never drops below 10 ms, so the else
				// branch below is never taken. A 50 ms frame sleeps 12 ms; a 100 ms frame still
				// sleeps 10 ms.
				long delta = 62 - (currentTime - m_time_from_last_frame);

							if (delta < 10)
								delta = 10;

				if (delta > 0)
				{
					Thread.sleep(delta);
					m_time_from_last_frame = System.currentTimeMillis();
				}
				else
				{
					m_time_from_last_frame = currentTime;
				}
			}
			catch (Exception e) {
			}

			if (!s_pause)
			{
				// Resume work runs here on the game thread, not in showNotify. Music 0 or 24 is
				// stopped and restarted so it plays again after the interruption.
				if (s_resume)
				{
					ForceDialogRedraw();
					if (s_lastStartedMusic == 0
							|| s_lastStartedMusic == 24) {
						try {
							Snd_stop(0);
						} catch (Exception e) {
							
						}
						Snd_update();
						PlaySound(s_lastStartedMusic);
					}

					UpdateState(m_CurrentState, 5);
					s_resume = false;
				}

								if (getWidth() == 240) {
									getHeight();
								}

								UpdateState(m_CurrentState, 0);
								m_StateTick++;

				Snd_update();

								// A press this frame restarts the count of frames since the last
								// press.
								if (s_keyPressed != 0)
				{
					s_keyPrevFrame = 0;  
				}

								s_keyPrevFrame++;

								// A key change sets -1, so the increment below makes the first
								// held frame 0.
								if (s_keyHold != s_keyCurrent)
				{
					s_keyHoldFrame = -1;
				}

								if (s_keyHold != 0)
				{  
					s_keyHoldFrame++;
				}

								// Per-frame edge flags are cleared only after the state update has
								// read them.
								s_keyHold = s_keyCurrent;
				s_keyReleased = 0;
				s_keyPressed = 0;
				
				// A release seen last frame clears the press and drag origins and any held keys
				// before new pointer input is taken.
				if(s_bPointerReleased)
				{
					s_pointerPressX = -1;
					s_pointerPressY = -1;
					s_pointerDraggingX = -1;
					s_pointerDraggingY = -1;
					ClearKey();
					s_bPointerReleased = false;
				}
				
				
				// Each pointer position is used for one frame only, then reset to -1.
				s_pointerX = s_pointerCurrentX;
				s_pointerY = s_pointerCurrentY;
				s_pointerCurrentX = -1;
				s_pointerCurrentY = -1;

				if( pointerHW( 0, 283, 40, 25 ) ) {	// emulate left key
					s_game.keyPressed( 6 );
				}
				if( pointerHW( 200, 283, 40, 25 ) ) {	// emulate right key
					s_game.keyPressed( 7 );
				}

				repaint();
				serviceRepaints();
				// This advances by the nominal 62 ms per frame, not by the time actually elapsed.
				s_frameTime += 62;
			}
		}

		s_midlet.destroyApp(true);
	}

    public static int s_levelTick = 0;
    static int s_loopingSound = -1;
    public static int s_cameraY;
    static Graphics s_g;
    static short[] s_gameObjectsRawData;
    public static int s_cameraX;
    private static int s_level;
    private static int s_drawBlackEdge;
    private static Image s_splashAlphaImage;
    private static byte[] s_saveFile;
    private static boolean s_updateMapAll;
    private static int s_fadeFrames = 0;
    private static boolean s_isFirstLoading= false;

    private static short[] s_gameObjectsRawDataOffsets;
    private static byte[] s_gameObjectsModifiedActorFlags;
    private static short[] s_gameObjectsUniqueIDToActorID;
    private static long[] s_gameObjectsZoneFlags;
    static cActor[] s_gameObjectsActor;
    private static short s_gameObjectsBoundingBox[][];
    private static byte[] m_CharacterMap;

    /**
     * Scratch copy of one record's words; a record longer than 24 words does not fit.
     */
    private static short[] s_paramsCopy = new short[24];
    private static int s_seed;
    private static short[][] s_TilesetMapData = new short[5][];
    /**
     * Entries [0] and [2] bound x, and [1] and [3] bound y.
     */
    public static int s_cameraBounds[] = {120, 127, 120, 127};
    private static Hashtable s_snd_sndSlotHash;


    private static byte[][][] s_cinematics;

    private static short[] s_cinematicsId;
    private static short[] s_cinematicsFrameTime;
    private static int[][] s_currentFramePos;
    private static boolean s_cinematicsPause;
    private static int[][] s_runningCinematicTrackActors;
    private static int s_nextCinematic = -1;
    public static int s_specialCineCommand;
    private static boolean s_savePlayerPositionAfterCinematic;
    private static int s_ActiveCinematicCount;
    private static Player[] s_snd_Player;
    private static boolean s_snd_soundEnabled;
    private static int s_snd_maxNbSoundSlot;
    private static byte s_snd_sndSlot[][];
    private static int s_snd_sndType[];
    private static int s_snd_index[];
    private static int s_snd_priority[];
    private static int s_snd_volume[];
    private static int s_snd_loop[];
    private static int[] s_soundsMapping;
    private static int s_drawBlackEdgeCur;

    /**
     * Drives the loading screen. Event 0 runs one queued step per call, 1 draws the screen, 2
     * starts a load, 3 ends it and 5 refreshes the display; other values do nothing.
     */
    private static void UpdateLoader(int loaderEvent) {
        if (loaderEvent == 0)          // UPDATE
        {
            // No step runs until event 1 has drawn the loading screen once, so the first frame
            // shows the screen before any heavy step.
            if (!s_loadingDrawnOnce) return;
            // Collect garbage before the first and the last step.
            if (m_LoaderCurrentStep == 0 || m_LoaderCurrentStep == m_LoaderNumSteps - 1) {
                System.gc();
            }
            byte type = m_LoaderSteps[m_LoaderCurrentStep];
            int param = m_LoaderStepParams[m_LoaderCurrentStep];
            // Bit 2 asks for the bottom strip to be redrawn after every step.
            s_redraw |= 2;
            int frames;
            if ((m_LoaderDisplayMode & 0x10000) != 0) {
                // advance the loading animation proportionally to the loader progress (8.8 fixed point)
                int oldFrame = m_LoaderAnimatedCurrentFixedStep >> 8;
                // With 12 animation frames over 24 steps the value is 128, so the animation
                // advances one frame every second step.
                m_LoaderAnimatedCurrentFixedStep += m_LoaderAnimatedFixedStepValue;
                int newFrame = m_LoaderAnimatedCurrentFixedStep >> 8;
                frames = newFrame - oldFrame;
                while (frames-- > 0) {
                    m_animPlayer.UpdateSpriteAnim();
                }
                if (s_DrawTutorial) {
                    cActor.UpdateAnimations();
                }
            }
            // While waiting for a key, the step is neither run nor counted.
            if (IsLoaderWaitingForKeyPress() && !IsAnyKeyPressed()) {
                return;
            }
            // An exception ends only the current step; the counter below still advances, so
            // loading moves on to the next step.
            try {
                switch (type) {
                    case 0:
                        CreateMapBuffImage();
                        break;
                    case 1:
                        CacheArchive(param);
                        break;
                    case 19:
                        LoadRecordStore();
                        break;
                    case 2:
                        s_sprFonts[0].m_bUseLazyCaching = false;
                        s_sprFonts[0].FreeCacheImages();
                        s_sprFonts[0].BuildCacheImages(8, 0, -1, -1);
                        break;
                    case 3: {
                        // param: tileset index in bits 24+, palette in bits 16..23
                        int tileset = param >> 24;
                        int palette = param >> 16 & 0xFF;
                        s_sprTilesets[tileset].SetCurrentPalette(palette);
                        for (int k = 0, l = s_TilesetMapData[tileset].length; k < l; k++) {
                            short frameIdx;
                            // -1 map entries are empty and skipped. The top two bits of an entry
                            // are not part of the frame index.
                            if ((frameIdx = s_TilesetMapData[tileset][k]) != -1) {
                                s_sprTilesets[tileset].BuildCacheFrame(palette, frameIdx & 0x3FFF);
                                // Level 10 also caches tileset 0 in palette 2.
                                if (s_level == 10 && tileset == 0) {
                                    s_sprTilesets[tileset].BuildCacheFrame(2, frameIdx & 0x3FFF);
                                }
                            }
                        }
                        // The compressed data is dropped only after every used frame has been
                        // cached in this palette.
                        s_sprTilesets[tileset].ClearCompressedImageData();
                        break;
                    }
                    case 4:
                        LoadArray(param);
                        break;
                    case 5:
                        try {
                            // A failure anywhere in this step is swallowed and leaves
                            // s_sprFonts[0] null.
                            s_sprFonts = new cSprite[1];
                            if (m_CharacterMap == null) m_CharacterMap = new byte[256];
                            byte[] str;
                            int len = (str = GetString(67)).length;
                            // Every byte not in string 67 maps to -1. A byte's glyph index is its
                            // position in that string, and a repeated byte keeps its last
                            // position.
                            for (int j = 0; j < 256; j++) {
                                m_CharacterMap[j] = -1;
                            }
                            for (int j = 0; j < len; j++) {
                                byte ch = str[j];
                                // Masking keeps bytes above 127 from giving a negative index.
                                m_CharacterMap[ch & 0xFF] = (byte) j;
                            }
                            pack_open("/0");
                            s_sprFonts[0] = LoadSprite(0, true, true, 8);
                            pack_close();
                            s_sprFonts[0].m_fontType = 1;
                            s_sprFonts[0]._map_char = m_CharacterMap;
                            s_sprFonts[0].Str_Init();
                            s_sprFonts[0].Str_SetCharSpacing(-1);
                            s_sprFonts[0].Str_SetLineSpacing(s_sprFonts[0].Str_GetLineSpacing() + 4);
                        } catch (Exception e) {
                        }
                        break;
                    case 6: {
                        cActor.s_rareCollectibles = 0;
                        cActor.s_rareCollectiblesSprite = null;
                        cActor.s_rareCollectiblesTimer = 0;
                        s_boss = null;
                        cActor.m_PlayerDeathOnTimer = -1;
                        cActor.m_MCCurrentState = -1;
                        cActor.s_isAutoMoving = false;
                        // Main actors are built only on the first load, when no player exists yet;
                        // later loads reuse them.
                        s_isFirstLoading = (s_player == null);
                        for (int j = 0; j < s_gameObjectsActor.length; j++) {
                            s_gameObjectsActor[j] = null;
                        }
                        for (int j = 0; j < s_gameObjectsBoundingBox.length; j++) {
                            GetBoundingRect(j);
                        }
                        int j = 0;
                        int mainActorsC = 0;
                        // The offsets array carries one end sentinel, so this is the object count;
                        // case 11 must have run first.
                        int gameObjectCount = s_gameObjectsRawDataOffsets.length - 1;
                        if (s_loadedMainActors == null) {
                            s_loadedMainActors = new cActor[2];
                        }
                        for (; j < gameObjectCount; j++) {
                            short offset = s_gameObjectsRawDataOffsets[j];
                            int paramQty = s_gameObjectsRawDataOffsets[j + 1] - s_gameObjectsRawDataOffsets[j];
                            short id;
                            int objectType;
                            // Objects whose param 5 is 0 are main actors. At most two fit, and the
                            // first one becomes the player.
                            if (((objectType = cActor.GetObjectParam2(id = s_gameObjectsRawData[offset], 5)) == 0) && s_isFirstLoading) {
                                s_loadedMainActors[mainActorsC++] = new cActor(s_gameObjectsRawData, paramQty, offset, j);
                            }
                        }
                        s_player = s_loadedMainActors[0];
                        break;
                    }

                    case 11: {
                        s_entities = pack_readData(15);
                        byte paramQty;
                        // first pass: mark the sprites used by the level's entities
                        for (int i = 0; i < s_entities.length; i += paramQty << 1) {
                            paramQty = s_entities[i++];
                            short id;
                            // Each record is a count byte followed by that many little-endian
                            // 16-bit words, the first being the id. Ids 2000, 2001 and 2002 are
                            // rects, waypoints and spawn points and carry no sprite. The high byte
                            // is not masked, so a word is sign-extended: bytes FF FF read as -1.
                            if ((id = (short) ((s_entities[i] & 0xFF) + (s_entities[i + 1] << 8))) != 2001 && id != 2000 && id != 2002) {
                                if (id == 83 || id == 84 || id == 2 || id == 82) {
                                    // i is on the id word, so +14 skips seven words; with a param
                                    // index of 3 the sprite word starts at i + 20.
                                    int spritePos = i + 14 + (cActor.GetSpriteIdParamIndex(id) << 1);
                                    short spriteIndex = (short) ((s_entities[spritePos] & 0xFF) + (s_entities[spritePos + 1] << 8));
                                    if (id == 2) {
                                        short collectableType;
                                        // The collectable type is the word just before the sprite
                                        // word. Type 4 selects the rare collectible sprite, and
                                        // any other type selects the general one.
                                        if ((collectableType = (short) ((s_entities[spritePos - 2] & 0xFF) + (s_entities[spritePos - 1] << 8))) == 4) {
                                            cActor.s_rareCollectiblesSpriteId = spriteIndex;
                                        } else {
                                            cActor.s_generalCollectableSpriteId = spriteIndex;
                                        }
                                    }
                                    if (spriteIndex >= 0) {
                                        for (int j = 0; j < SpriteArchiveBegin.length; j++) {
                                            // SpriteArchiveBegin holds ascending global start
                                            // indexes. The first entry above the index names the
                                            // archive, and the index is rebased on the previous
                                            // entry: with starts {0, 40, 90}, index 57 becomes
                                            // sprite 17 of archive 3. An index past the last start
                                            // is not marked, and the first entry must not exceed
                                            // any index.
                                            if (spriteIndex < SpriteArchiveBegin[j]) {
                                                MarkSpriteForLoad(spriteIndex - SpriteArchiveBegin[j - 1], j + 2 - 1);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    int spriteIndex;
                                    if (id == 15) {
                                        spriteIndex = SignsSprite[0];
                                    } else {
                                        spriteIndex = cActor.GetObjectParam2(id, 2);
                                    }
                                    if (spriteIndex >= 0) {
                                        MarkSpriteForLoad(spriteIndex, cActor.GetObjectParam2(id, 3));
                                    }
                                }
                            }
                        }
                        cActor.ResetAllWayPoints();
                        cActor.ResetAllRects();
                        cActor.ResetAllSpawnPoints();
                        s_totalFairies = 0;
                        s_totalLives = 0;
                        s_totalGingies = 0;
                        s_totalScore = 0;
                        // second pass: load waypoints, rects and spawn points, count the game objects
                        int i = 0;
                        int gameObjectCount = 0;
                        int gameObjectRawDataLength = 0;
                        while (i < s_entities.length) {
                            paramQty = s_entities[i++];
                            short actorID = (short) ((s_entities[i++] & 0xFF) + (s_entities[i++] << 8));
                            s_paramsCopy[0] = actorID;
                            if (actorID != 2001 && actorID != 2000 && actorID != 2002) {
                                for (int q = 1; q < paramQty; q++) {
                                    s_paramsCopy[q] = (short) ((s_entities[i++] & 0xFF) + (s_entities[i++] << 8));
                                }
                                gameObjectCount++;
                                gameObjectRawDataLength += paramQty;
                                if (actorID == 2) {
                                    // Collectables add their value from param 8 of the record;
                                    // every other object counts with 0.
                                    IncrementScoreTotalValue(actorID, s_paramsCopy[8]);
                                } else {
                                    IncrementScoreTotalValue(actorID, 0);
                                }
                            } else {
                                for (int q = 1; q < paramQty; q++) {
                                    s_paramsCopy[q] = (short) ((s_entities[i++] & 0xFF) + (s_entities[i++] << 8));
                                }
                                if (actorID == 2001) {
                                    cActor.LoadWayPoint(s_paramsCopy[2], s_paramsCopy[3], s_paramsCopy[4], s_paramsCopy[5], s_paramsCopy[6], s_paramsCopy[1]);
                                } else {
                                    if (actorID == 2000) {
                                        cActor.LoadRect(s_paramsCopy[2], s_paramsCopy[3], s_paramsCopy[4], s_paramsCopy[5], s_paramsCopy[1]);
                                    } else {
                                        if (actorID == 2002) {
                                            cActor.LoadSpawnPoint(s_paramsCopy[2], s_paramsCopy[3], s_paramsCopy[4], s_paramsCopy[5], s_paramsCopy[6], s_paramsCopy[7], s_paramsCopy[8], s_paramsCopy[9], s_paramsCopy[10], s_paramsCopy[1]);
                                        }
                                    }
                                }
                            }
                        }
                        s_gameObjectsModifiedActorFlags = new byte[gameObjectCount];
                        // One extra offset holds the end of the data, so object j spans offsets[j]
                        // to offsets[j + 1]. Case 6 relies on this for object lengths and the
                        // object count. Offsets are shorts, so the total word count must stay
                        // below 32768.
                        s_gameObjectsRawDataOffsets = new short[gameObjectCount + 1];
                        s_gameObjectsRawData = new short[gameObjectRawDataLength];
                        m_loadedActorsState = new byte[gameObjectCount];
                        s_gameObjectsUniqueIDToActorID = new short[gameObjectCount];
                        s_gameObjectsZoneFlags = new long[gameObjectCount];
                        for (int j = 0; j < gameObjectCount; j++) {
                            // All zone bits start set.
                            s_gameObjectsZoneFlags[j] = -1L;
                        }
                        // third pass: copy the raw data of the game objects
                        i = 0;
                        int objectIdx = 0;
                        int rawDataIdx = 0;
                        s_gameObjectsActor = new cActor[gameObjectCount];
                        s_gameObjectsBoundingBox = new short[gameObjectCount][4];
                        while (i < s_entities.length) {
                            paramQty = s_entities[i++];
                            short id;
                            if ((id = (short) ((s_entities[i++] & 0xFF) + (s_entities[i++] << 8))) != 2001 && id != 2000 && id != 2002) {
                                s_gameObjectsRawDataOffsets[objectIdx] = (short) rawDataIdx;
                                s_gameObjectsRawData[rawDataIdx++] = id;
                                for (int j = 1; j < paramQty; j++) {
                                    s_gameObjectsRawData[rawDataIdx++] = (short) ((s_entities[i++] & 0xFF) + (s_entities[i++] << 8));
                                }
                                // The word after the id is the object's unique id, so every object
                                // needs at least two words.
                                s_gameObjectsUniqueIDToActorID[objectIdx] = s_gameObjectsRawData[s_gameObjectsRawDataOffsets[objectIdx] + 1];
                                objectIdx++;
                            } else {
                                // The id word is already consumed, so only the remaining paramQty
                                // - 1 words are skipped.
                                i += (paramQty - 1 << 1);
                            }
                        }
                        s_gameObjectsRawDataOffsets[objectIdx] = (short) rawDataIdx;
                        s_entities = null;
                        break;
                    }
                    case 12: {
                        byte[] data;
                        data = pack_readData(16);
                        s_specialCineCommand = 0;
                        s_nextCinematic = -1;
                        int dataPtr = 0;
                        // Read as a signed byte, so at most 127 triggers.
                        short triggersQty = data[dataPtr++];
                        s_cinematics = new byte[triggersQty][][];
                        s_cinematicsId = new short[triggersQty];
                        s_currentFramePos = new int[triggersQty][];
                        s_runningCinematicTrackActors = new int[triggersQty][];
                        for (int i = 0; i < triggersQty; i++) {
                            s_cinematicsId[i] = (short) ((data[dataPtr] & 0xFF) + ((data[dataPtr + 1] & 0xFF) << 8));
                            dataPtr += 2;
                            byte trackQty = data[dataPtr++];
                            // The two bytes after the track count are skipped unread.
                            dataPtr += 2;
                            s_cinematics[i] = new byte[trackQty][];
                            s_currentFramePos[i] = new int[trackQty];
                            s_runningCinematicTrackActors[i] = new int[trackQty];
                            for (int trackIdx = 0; trackIdx < trackQty; trackIdx++) {
                                int trackStart = dataPtr;
                                byte trackType = data[dataPtr++];
                                // The byte after the track type is skipped; only type 2 tracks
                                // carry an actor word.
                                dataPtr++;
                                if (trackType == 2) {
                                    s_runningCinematicTrackActors[i][trackIdx] = (data[dataPtr] & 0xFF) + ((data[dataPtr + 1] & 0xFF) << 8);
                                    dataPtr += 2;
                                }
                                short qty = (short) ((data[dataPtr] & 0xFF) + ((data[dataPtr + 1] & 0xFF) << 8));
                                dataPtr += 2;
                                int keyFramesStart = dataPtr;
                                // skip the key frames to find the track length
                                for (int keyFrameIdx = 0; keyFrameIdx < qty; keyFrameIdx++) {
                                    // Each key frame starts with two bytes, then a command count
                                    // byte.
                                    dataPtr += 2;
                                    byte commandsQty = data[dataPtr++];
                                    for (int commandIdx = 0; commandIdx < commandsQty; commandIdx++) {
                                        int command = data[dataPtr++] & 0xFF;
                                        if (command >= 100) {
                                            // Custom commands (100 and up) report their own
                                            // parameter byte count. Codes below 100 not listed
                                            // here carry no parameters.
                                            dataPtr += GetCustomCinematicCommandNumParams(command);
                                        } else {
                                            switch (command) {
                                                case 11:
                                                case 12:
                                                case 21:
                                                case 31:
                                                case 41:
                                                    dataPtr += 2;
                                                    dataPtr += 2;
                                                    break;
                                                case 13:
                                                    dataPtr++;
                                                    dataPtr += 2;
                                                    dataPtr += 2;
                                                    break;
                                                case 22:
                                                case 32:
                                                case 42:
                                                    dataPtr++;
                                                    break;
                                                case 23:
                                                case 24:
                                                case 43:
                                                case 44:
                                                    dataPtr += 4;
                                                    break;
                                                case 34:
                                                case 35:
                                                case 36:
                                                    // Commands 34, 35 and 36 take one, two or three
                                                    // words plus two bytes, giving 4, 6 and 8 bytes.
                                                    dataPtr += (((command - 34) % 3 + 1) << 1) + 2;
                                                    break;
                                                case 37:
                                                case 38:
                                                case 39:
                                                    // Commands 37, 38 and 39 take one, two or three
                                                    // words, giving 2, 4 and 6 bytes.
                                                    dataPtr += (((command - 34) % 3 + 1) << 1);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                int trackLength = dataPtr - trackStart;
                                // Two spare bytes past the copied track hold the key frame offset.
                                s_cinematics[i][trackIdx] = new byte[trackLength + 2];
                                s_currentFramePos[i][trackIdx] = keyFramesStart - trackStart;
                                System.arraycopy(data, trackStart, s_cinematics[i][trackIdx], 0, trackLength);
                                // the key frames offset is stored in the last two bytes of the track
                                s_cinematics[i][trackIdx][trackLength] = (byte) s_currentFramePos[i][trackIdx];
                                s_cinematics[i][trackIdx][trackLength + 1] = (byte) (s_currentFramePos[i][trackIdx] >> 8);
                            }
                        }
                        s_cinematicsFrameTime = new short[triggersQty];
                        s_cinematicsPause = false;
                        for (int i = 0; i < s_cinematicsFrameTime.length; i++) {
                            // -1 marks a cinematic that is not running.
                            s_cinematicsFrameTime[i] = -1;
                        }
                        s_ActiveCinematicCount = 0;
                        for (int i = 0; i < s_cinematicsId.length; i++) {
                            byte[][] tracks = s_cinematics[i];
                            for (int trackIdx = 0; trackIdx < tracks.length; trackIdx++) {
                                byte[] d = tracks[trackIdx];
                                // The track copies store their key frame offset in their last two
                                // bytes; the read below takes the offset back from there.
                                s_currentFramePos[i][trackIdx] = (d[d.length - 2] & 0xFF) + (d[d.length - 1] << 8 & 0xFF);
                            }
                        }
                        break;
                    }
                    case 13: {
                        byte[] data;
                        data = pack_readData(17);
                        // Without data nothing is reset, and the region arrays from before stay in
                        // place.
                        if (data != null) {
                            int dataPtr = 0;
                            byte areasCount = 0;
                            areasCount = data[dataPtr++];
                            m_hiddenRegionsState = new byte[areasCount];
                            m_hiddenRegionsRects = new short[areasCount][4];
                            m_hiddenRegionsPatternsInfo = new short[areasCount][2];
                            m_hiddenRegionsPatterns = new short[areasCount][];
                            for (int i = 0, i2 = areasCount; i < i2; i++) {
                                m_hiddenRegionsState[i] = 0;
                                int x;
                                x = getWord(data, dataPtr);
                                dataPtr += 2;
                                int y = getWord(data, dataPtr);
                                dataPtr += 2;
                                // Region bounds come in 24-pixel tiles. The right and bottom
                                // values are the last tile's corner, so x = 3 with width 4 gives
                                // 72 to 144.
                                m_hiddenRegionsRects[i][0] = (short) (x * 24);
                                m_hiddenRegionsRects[i][1] = (short) (y * 24);
                                m_hiddenRegionsRects[i][2] = (short) ((x + (data[dataPtr++] & 0xFF) - 1) * 24);
                                m_hiddenRegionsRects[i][3] = (short) ((y + (data[dataPtr++] & 0xFF) - 1) * 24);
                                int iw = data[dataPtr++] & 0xFF;
                                int ih = data[dataPtr++] & 0xFF;
                                m_hiddenRegionsPatternsInfo[i][0] = (short) iw;
                                m_hiddenRegionsPatternsInfo[i][1] = (short) ih;
                                m_hiddenRegionsPatterns[i] = new short[iw * ih];
                                int j = 0;
                                // Patterns are stored row by row, iw cells per row.
                                for (int k = 0; k < ih; k++) {
                                    for (int q = 0; q < iw; q++) {
                                        int pattern = getWord(data, dataPtr);
                                        dataPtr += 2;
                                        // 0xFFFF marks an empty pattern cell, stored as -1.
                                        if ((pattern & 0xFFFF) == 65535) {
                                            m_hiddenRegionsPatterns[i][j++] = -1;
                                        } else {
                                            m_hiddenRegionsPatterns[i][j++] = (short) pattern;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 16:
                        if (s_menuBackgroundSprite == null) {
                            s_menuBackgroundSprite = LoadSprite(SplashSprite[0], true, true, 0);
                            s_menuBackgroundSprite.BuildCacheImages(0, 0, -1, -1);
                            s_menuBackgroundSprite.BuildCacheImages(1, 0, -1, -1);
                            s_menuBackgroundSprite.ClearCompressedImageData();
                        }
                        if (s_IGPNewSprite == null) {
                            s_IGPNewSprite = LoadSprite(6, true, false, 0);
                        }
                        break;
                    case 17:
                        LoadResMap(s_level);
                        break;
                    case 18: {
                        // param: tileset index in bits 24+, palette in bits 16..23, sprite id in bits 0..15
                        int tileset = param >> 24;
                        int spriteId = param & 0xFFFF;
                        int palette = param >> 16 & 0xFF;
                        // A filled tileset slot is kept along with its palette. Param 0x01030007
                        // selects tileset 1, palette 3, sprite 7.
                        if (s_sprTilesets[tileset] == null) {
                            s_sprTilesets[tileset] = LoadSprite(spriteId, false, true, 0);
                            s_sprTilesets[tileset].SetCurrentPalette(palette);
                        }
                        break;
                    }
                    case 21:
                        StopSound(-1);
                        s_loopingSound = -1;
                        PlaySound(0);
                        break;
                    case 22:
                        PopState();
                        break;
                    case 23: {
                        s_snd_Player = new Player[1];
                        s_snd_command = new int[1];
                        s_snd_index = new int[1];
                        s_snd_priority = new int[1];
                        s_snd_state = new int[1];
                        s_snd_volume = new int[1];
                        s_snd_loop = new int[1];
                        // There are 39 sound slots and a single player, and sound starts disabled.
                        s_snd_maxNbSoundSlot = 39;
                        s_snd_sndSlotHash = new Hashtable(s_snd_maxNbSoundSlot);
                        s_snd_sndSlot = new byte[s_snd_maxNbSoundSlot][];
                        s_snd_sndType = new int[s_snd_maxNbSoundSlot];
                        s_snd_soundEnabled = false;
                        break;
                    }
                    case 24:
                        LoadGameStrings();
                        break;
                    case 14: {
                        try {
                            pack_open("/32");
                            for (int i = 0; i < s_soundsMapping.length; i++) {
                                if (s_soundsMapping[i] != -1) {
                                    // Each entry packs a 16-bit mask in the top half and a sound
                                    // id in the low byte, where 255 means no sound. The sound
                                    // loads when its mask shares a bit with param.
                                    int needed = s_soundsMapping[i] >> 16 & 0xFFFF;
                                    int soundID = s_soundsMapping[i] & 0xFF;
                                    if ((needed & param) != 0) {
                                        if (soundID != 255) {
                                            Integer soundKey = new Integer(soundID);
                                            // The hash keeps a sound that already has a slot from
                                            // being loaded twice.
                                            if (s_snd_sndSlotHash.get(soundKey) == null) {
                                                int k = 0;
                                                if (soundID >= 0) {
                                                    // find the first free sound slot
                                                    for (k = 0; s_snd_sndSlot[k] != null; k++) {
                                                        continue;
                                                    }
                                                    s_snd_sndSlot[k] = pack_readData(soundID);
                                                    s_snd_sndType[k] = soundID;
                                                    s_snd_sndSlotHash.put(soundKey, new Integer(k));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            pack_close();
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 15:
                        // Unused sprites are freed before the marked ones load, so both sets never
                        // need memory at the same time.
                        FreeUnMarkedSprites();
                        LoadMarkedSprites();
                        ClearMarkedSprites();
                        break;
                    case 25:
                        SwitchState(param);
                        break;
                    case 26:
                        try {
                            pack_close();
                        } catch (Exception e) {
                        }
                        break;
                    case 27:
                        s_fadeFrames = 4;
                        SwitchState(param);
                        break;
                    case 7:
                        s_seed = (int) s_frameTime;
                        // The pool of 128 actors is allocated once and reused on later loads; only
                        // its count is reset.
                        if (m_loadedActors == null) {
                            m_loadedActors = new cActor[128];
                            for (int j = 0; j < m_loadedActors.length; j++) {
                                m_loadedActors[j] = new cActor();
                            }
                        }
                        m_loadedActorsCount = 0;
                        CreateAlphaSplash();
                        CreateMenuBoxAlphaSplash();
                        break;
                    case 8:
                        IGP.initialize(s_midlet, s_game, 240, 298);
                        break;
                    case 9: {
                        int textNum = 2 + s_level;
                        m_TextsTable[textNum] = LoadStringPack(textNum, 0);
                        break;
                    }
                    case 10: {
                        ResetCamera();
                        s_pointsAnimActor = null;
                        s_hudShrekAnimActor = null;
                        s_currentHudShrekAnim = -1;
                        s_levelTick = 0;
                        m_nShakeScreenTimer = 0;
                        EndCameraAutoMove();
                        UpdateCamera(false);
                        EndWitchChase();
                        SetSoftKeysLabels(-1, -1);
                        s_drawBlackEdgeCur = 149;
                        s_drawBlackEdge = 0;
                        s_playerPropertiesChanged = -1;
                        // Each difficulty has a 62-byte save block, with difficulty counted from
                        // 1. For difficulty 2, properties 0, 8 and 5 come from bytes 66, 67 and
                        // 68.
                        SetPlayerProperty(8, s_saveFile[5 + (s_levelDifficulty - 1) * 62], false);
                        SetPlayerProperty(5, s_saveFile[6 + (s_levelDifficulty - 1) * 62], false);
                        SetPlayerProperty(1, GetRareItemPiecesFromSave(s_levelDifficulty), false);
                        // Property 3 copies property 8, so this call must follow that setter.
                        SetPlayerProperty(3, s_playerProperties[8], false);
                        SetPlayerProperty(0, s_saveFile[4 + (s_levelDifficulty - 1) * 62], false);
                        s_playerRewards = 0;
                        s_scoreData[7] = 0;
                        s_scoreData[8] = 0;
                        s_scoreData[9] = 0;
                        s_scoreData[10] = 0;
                        s_scoreData[11] = 0;
                        m_CountdownTimer = -1;
                        s_updateMapAll = true;
                        // Only pool actors in use are re-initialised.
                        for (int i = 0; i < m_loadedActorsCount; i++) {
                            if (m_loadedActors[i] != null) {
                                m_loadedActors[i].Init();
                            }
                        }
                        for (int i = 0; i < 2; i++) {
                            if (s_loadedMainActors[i] != null) {
                                s_loadedMainActors[i].Init();
                            }
                        }
                        cActor.ResetAllLockedControls();
                        short trigger;
                        // The start-up cinematic uses extra param 4 instead of param 0 as its
                        // trigger.
                        if (!s_isPlayingStartUpCinematic) {
                            trigger = s_player.GetExtraParam(0);
                        } else {
                            trigger = s_player.GetExtraParam(4);
                        }
                        int cineID;
                        // When a cinematic starts, a flag is set in place of saving the checkpoint
                        // now.
                        if ((cineID = GetCinematicIndex(trigger)) != -1) {
                            StartCinematic(cineID);
                            s_savePlayerPositionAfterCinematic = true;
                        } else {
                            s_player.CheckPointSaveAllInformation();
                        }
                        short camX = s_player.GetExtraParam(1);
                        short camY = s_player.GetExtraParam(2);
                        // -1 in either coordinate leaves the camera where ResetCamera and
                        // UpdateCamera put it.
                        if (camX != -1 && camY != -1) {
                            // The camera centre stays 120 by 127 pixels inside the bounds; with x
                            // bounds 0 to 1000 it stays in 120..880.
                            s_cameraX = ConstrainToRange(camX, s_cameraBounds[0] + 120, s_cameraBounds[2] - 120);
                            s_cameraY = ConstrainToRange(camY, s_cameraBounds[1] + 127, s_cameraBounds[3] - 127);
                        }

                        cActor.s_codeTriggeredTutorial = 0;
                        cActor.EndInteraction();
                        cSprite pointsSprite = GetSprite(1, 2);
                        pointsSprite.BuildCacheAnim(0, 4);
                        cActor.InitDestructibleSubBlockSavedInfo();
                        break;
                    }
                }
            } catch (Exception exc)
            {
            }
            // Advances even when the step threw.
            m_LoaderCurrentStep++;
            // When the loader now waits for a key, the whole screen is marked for redraw and the
            // call ends.
            if (IsLoaderWaitingForKeyPress()) {
                s_redraw = 3;
                return;
            }
        }
        else if (loaderEvent == 1) {
            // Marks the screen as drawn, which lets event 0 start running steps.
            s_loadingDrawnOnce = true;
            s_g.setClip(0, 0, 240, 298);
            if ((m_LoaderDisplayMode & 0x8) != 0) {
                CleanBackground(0);
                m_animPlayer.PaintSprite(false);
            }
            if ((m_LoaderDisplayMode & 0x10) != 0 && s_menuBackgroundSprite != null) {
                s_menuBackgroundSprite.SetCurrentPalette(0);
                s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
                s_menuBackgroundSprite.PaintFrame(s_g, 1, 120, 149, 0, 0, 0);
            }
            if ((m_LoaderDisplayMode & 1) != 0) {
                // Bit 1 covers the area above y 230 and bit 2 the 68-pixel strip below it; each is
                // repainted only when its bit is set.
                if ((s_redraw & 1) != 0) {
                    s_g.setClip(0, 0, 240, 230);
                    if (!s_isPlayingStartUpCinematic && s_menuBackgroundSprite != null) {
                        s_menuBackgroundSprite.SetCurrentPalette(1);
                        s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
                    } else {
                        s_g.setColor(0);
                        s_g.fillRect(0, 0, 240, 298);
                    }
                    if (!s_isPlayingStartUpCinematic && (m_LoaderDisplayMode & 0x100) != 0) {
                        int frameID;
                        // The tutorial frame id comes from the level's entry, or from the tutorial
                        // order when that entry is -1. Frames below 8 draw the image from y 37;
                        // the others are clipped to y 69..228.
                        if ((frameID = (TutorialLevelOrder[s_level] == -1) ? TutorialOrder[s_tutorial] : TutorialLevelOrder[s_level]) < 8) {
                            System.out.println("hehehehehe");
                            s_g.drawImage(s_splashAlphaImage, 0, 37, 0);
                        } else {
                            s_g.setClip(0, 69, 240, 160);
                            System.out.println("hihihihihi");
                            s_g.drawImage(s_splashAlphaImage, 0, 69, 0);
                        }
                    }
                }
                if ((s_redraw & 2) != 0) {
                    s_g.setClip(0, 230, 240, 68);
                    if (!s_isPlayingStartUpCinematic && s_menuBackgroundSprite != null) {
                        s_menuBackgroundSprite.SetCurrentPalette(1);
                        s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
                    } else {
                        s_g.setColor(0);
                        s_g.fillRect(0, 0, 240, 298);
                    }
                    if (!s_isPlayingStartUpCinematic && (m_LoaderDisplayMode & 0x100) != 0) {
                        int frameID;
                        if ((frameID = (TutorialLevelOrder[s_level] == -1) ? TutorialOrder[s_tutorial] : TutorialLevelOrder[s_level]) < 8) {
                            System.out.println("huhuhuhuhu");
                        }
                    }
                }
            } else {
                if ((m_LoaderDisplayMode & 0x2) != 0 && (m_LoaderDisplayMode & 0x1) != 0) {
                    // Both colours are opaque black.
                    DrawGradient(s_g, 0, 0, 240, 298, -16777216, -16777216, false, false);
                }
            }
            s_g.setClip(0, 0, 240, 298);
            if ((m_LoaderDisplayMode & 0x100) != 0) {
                if ((s_redraw & 1) != 0 && !s_isPlayingStartUpCinematic) {
                    cSprite pointsSprite = GetSprite(1, 2);
                    pointsSprite.PaintFrame(s_g, 41, 0, 0, 0, 0, 0);
                    s_sprFonts[0].SetCurrentPalette(6);
                    s_sprFonts[0].Str_DrawString(s_g, GetString(65646 + s_level), 120, 10, 1 | 16);
                    if (s_DrawTutorial) {
                        DrawTutorial();
                    }
                } else if ((s_redraw & 1) != 0 && s_isPlayingStartUpCinematic && s_level == 6) {
                    s_sprFonts[0].SetCurrentPalette(6);
                }
            }
            if ((s_redraw & 2) != 0) {
                if (IsLoaderWaitingForKeyPress()) {
                    cSprite pointsSprite = GetSprite(1, 2);
                    pointsSprite.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
                    DrawBlinkingText(8, 120, 288, 3, 0, 0, 6);
                } else {
                    if ((m_LoaderDisplayMode & 0x10000) != 0) {
                        cSprite pointsSprite = GetSprite(1, 2);
                        pointsSprite.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
                        m_animPlayer._sprite.PaintAFrame(s_g, 1, 0, 0, 285, 0, 0, 0);
                        m_animPlayer.PaintSprite(false);
                    } else {
                        if (m_LoaderDisplayMode != 4) {
                            // Shows the current step out of the last step index.
                            DrawProgressBar(20, 273, 200, 5, m_LoaderNumSteps - 1, m_LoaderCurrentStep, 0xFF0000, 0xFFFFFF);
                        }
                    }
                }
            }
            // After the first two steps, only what the next update marks gets redrawn, so the full
            // background is painted only on the early frames.
            if (m_LoaderCurrentStep >= 2) {
                s_redraw = 0;
            }
        } else if (loaderEvent == 2) {
            // The cleared flag holds back step execution until the screen has been drawn.
            s_loadingDrawnOnce = false;
            cActor.StopAllAnims();
            m_LoaderCurrentStep = 0;

            if ((m_LoaderDisplayMode & 0x10000) != 0) {

                try {
                    pack_open("/1");
                    m_animPlayer._sprite = LoadSprite(3, true, false, 0);
                    pack_close();
                } catch (Exception e) {
                }

                m_animPlayer.SetAnim(0);
                m_animPlayer.SetAnimPosition(0, 285);
                // 8.8 fixed-point advance per step: animation frames times 256 over the step
                // count, which must be non-zero here.
                m_LoaderAnimatedFixedStepValue = (256 * m_animPlayer._sprite.GetAFrames(m_animPlayer.m_nCurrentAnim)) / m_LoaderNumSteps;
                m_LoaderAnimatedCurrentFixedStep = 0;
            }

            if ((m_LoaderDisplayMode & 0x8) != 0) {
                try {
                    // Sprite 1 loads only if the animated mode has not already set a sprite.
                    if (m_animPlayer._sprite == null) {
                        pack_open("/1");
                        m_animPlayer._sprite = LoadSprite(1, true, false, 0);
                        pack_close();
                    }
                } catch (Exception e) {
                }
                m_animPlayer.SetAnim(0);
                m_animPlayer.SetAnimPosition(120, 149);
            }
            m_LoaderRandomSeed = Math.abs(m_LoaderRandomSeed = (int)s_frameTime);
            s_redraw = 3;
            s_DrawTutorial = false;
            if ((m_LoaderDisplayMode & 0x100) != 0) {
                s_DrawTutorial = true;
                StartTutorial();
            }
        } else if (loaderEvent == 3) {
            // Ending a load stops animations, frees the loader sprite for either animated mode and
            // clears the step count.
            cActor.StopAllAnims();
            m_LoaderNumSteps = 0;
            if ((m_LoaderDisplayMode & 0x10000) != 0 || (m_LoaderDisplayMode & 0x8) != 0) {
                m_animPlayer.FreeSprite();
            }
            s_redraw = 0;
        } else {

            if (loaderEvent == 5) {
                // With mode bit 4 set, this event turns on bit 1; the whole screen is then marked
                // for redraw.
                if ((m_LoaderDisplayMode & 0x4) != 0) {
                    m_LoaderDisplayMode |= 1;
                }

                s_redraw = 3;
            }
        }
    }
	public static cActor s_actorCameraFocus;
	private static int s_nextLevel;

	private static cActor[] s_zoomActor = null;
	private static int[] s_zoomTotalFrames = new int[5];

	private static boolean s_chestRewardEffect = false;

	private static boolean s_drawFireworks = false;
	private static short[] s_mapDataP;

	static int[] m_SpriteRect = new int[4];

	private static int[][] TutorialsAnimsArray;
	private static int[][] TutorialsStringsArray;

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

		// Entries come in groups of five, so the array length must be a multiple of 5.
		for (int i = 0; i < anims.length; i += 5) {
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
		CreateMenuBoxAlphaSplash();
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

	static void ResetActorFlagsPermanent(int uid, int flags) {
		cActor actor;

		if ((actor = GetActorByUID(uid)) != null) {
			actor.m_ActorFlags &= (~flags);
		}
		int objectIndex;
		// Only UIDs below 9999 are mapped to map game objects; other actors get no persistent flag
		// record.
		if ((uid < 9999)
				&& ((objectIndex = GetActorIDFromUID(uid)) != (-1))) {

			// Bits 4 to 7 of flags become a nibble. They are cleared from the low "set" nibble and
			// stored in the high "reset" nibble, so a later set of the same bit must re-add it to
			// the low nibble. For example, flags 0x30 gives nibble 3, which clears bits 0 and 1 and
			// stores 0x30.
			final int nibble = (flags >> 4) & 0xf;
			final int shiftedNibble = nibble << 4;

			s_gameObjectsModifiedActorFlags[objectIndex] &= (~nibble);// reset flags
			s_gameObjectsModifiedActorFlags[objectIndex] |= (shiftedNibble);// set flags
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

		cActor actor;

		// Check if actor is part of entities. Else, create a new one
		if ((actor = GetActorByUID(entityUID)) == null) {
			int actorID;
			if ((actorID = GetActorIDFromUID(entityUID)) != -1) {
				// Extract data from solid object array index
				actor = LoadActorInPool(entityUID,
						s_gameObjectsRawDataOffsets[actorID],
						(s_gameObjectsRawDataOffsets[actorID + 1] - s_gameObjectsRawDataOffsets[actorID]),
						actorID);
			}

			// actor is non-null here only when actorID was found, so the flag lookup never sees -1.
			if (actor != null) {
				actor.m_ActorFlags = ApplyModifiedFlagsToActorFlags(actorID,
						actor.m_ActorFlags);
				actor.m_ActorFlags |= 0x80000;
			}
		}

		return actor;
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
			actorRect[0] = posx;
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

	private static int ApplyModifiedFlagsToActorFlags(int objectIndex, int flags) {

		final short setNibble, resetNibble;

		setNibble = (short) ((s_gameObjectsModifiedActorFlags[objectIndex] & (0xf)));
		resetNibble = (short) (((s_gameObjectsModifiedActorFlags[objectIndex] >> 4) & (0xf)));

		// The low nibble is ORed into flag bits 4 to 7 and the high nibble is then cleared from
		// them, so a reset wins over a set. For example, stored 0x21 on flags 0 gives (0x10) &
		// ~0x20 = 0x10.
		return ((flags | (setNibble << 4)) & (~(resetNibble << 4)));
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

		return LoadActorInPool(s_gameObjectsRawData, size, offset, actorId);
	}
    static int s_mapWidth;
    static int s_mapHeight;

    /**
     * Reuses the preallocated actor at the first free slot.
     */
    private static cActor LoadActorInPool(short[] data, int paramCount, int offset, int gameObjectID) {
        m_loadedActors[m_loadedActorsCount].ReInitActor();
        m_loadedActors[m_loadedActorsCount].Load(data, paramCount, offset, gameObjectID);
        m_loadedActors[m_loadedActorsCount].Init();
        m_loadedActors[m_loadedActorsCount].m_PoolIndex = m_loadedActorsCount;
        m_loadedActorsCount++;
        return m_loadedActors[m_loadedActorsCount-1];
    }
    static int GetActorInPoolIndex(int UniqueID) {
        for ( int i = 0; i < m_loadedActorsCount; i++ ) {
            if ( m_loadedActors[i] != null && m_loadedActors[i].m_uniqueID == UniqueID ) {
                return i;
            }
        }
        return -1;
    }
    private static void FreeActorInPool(int PoolIndex) {
        if ( m_loadedActorsCount < 1 ) {
            return;
        }
        cActor loadedActor = m_loadedActors[m_loadedActorsCount - 1];
        // Swap-remove: the freed actor moves into the last slot, so its object stays in the array
        // for reuse, and the last actor fills the hole.
        m_loadedActors[m_loadedActorsCount - 1] = m_loadedActors[PoolIndex];
        // -524289 is ~(1 << 19), so this clears only bit 19.
        m_loadedActors[PoolIndex].m_ActorFlags &= -524289;
        m_loadedActors[PoolIndex].EndEffect();
        m_loadedActors[PoolIndex].Free();
        m_loadedActors[PoolIndex] = loadedActor;
        // The moved actor's stored index must follow it, or later frees would hit the wrong slot.
        m_loadedActors[PoolIndex].m_PoolIndex = PoolIndex;
        m_loadedActorsCount--;
    }
    private static int GetActorIDFromUID(int UID) {
        int i = -1;
        int j = 0;
        while ( j < s_gameObjectsUniqueIDToActorID.length ) {
            if ( s_gameObjectsUniqueIDToActorID[j] == UID ) {
                i = j;
                break; // Actor id found
            }
            j++;
        }
        return i;
    } // get list id from unique id
    private static short[] s_currentZoneRect = new short[4];
    // Clamps the rectangle to the map and returns a bit mask of the 960x764 zones it covers
    private static long GetZoneFlags(short[] zoneRect) {
        // Clamping writes back into the caller's array.
        if ( zoneRect[0] < 0 ) {
            zoneRect[0] = 0;
        }
        if ( zoneRect[1] < 0 ) {
            zoneRect[1] = 0;
        }
        if ( zoneRect[2] > s_mapWidth ) {
            zoneRect[2] = (short) s_mapWidth;
        }
        if ( zoneRect[3] > s_mapHeight ) {
            zoneRect[3] = (short) s_mapHeight;
        }
        long flags = 0L;
        // Zone bits are row-major with maxZoneX+1 bits per row, e.g. width 2880 gives 3 per row,
        // so zone (1,1) is bit 4.
        int maxZoneX = (s_mapWidth - 1) / 960;
        // A right edge on the map's edge stays in the last zone column, even when the width is a
        // multiple of 960.
        int endZoneX = Math.min(zoneRect[2] / 960, maxZoneX);
        int beginZoneX = zoneRect[0] / 960;
        int beginZoneY = 0;
        int endZoneY = 0;
        // Flying levels use only zone row 0.
        if ( !IsFlyingLevel(s_level) ) {
            beginZoneY = zoneRect[1] / 764;
            endZoneY = zoneRect[3] / 764;
        }
        long rowBit = 1L << beginZoneY*(maxZoneX+1);
        int z = beginZoneY;
        while ( z <= endZoneY ) {
            int k = beginZoneX;
            long firstBit = rowBit;
            while ( k <= endZoneX ) {
                flags |= firstBit << k;
                k++;
            }
            rowBit <<= maxZoneX+1;
            z++;
        }

        return flags;
    }

    private static int[] s_stack_state = new int[8];
    private static int[] s_stack_menu = new int[8];
    private static int[] s_stack_menu_pos = new int[8];
    /**
     * -1 means the three parallel stacks are empty.
     */
    private static int s_stackPos = -1;

	private static cActor s_pinocchioAnim;

	private static int s_endLevelState;

	private static int s_circleRadius;

	private static int m_fwActive = 0;
	static int m_fwState;

	public static int m_UpdateCameraMode = 9;

	private static int s_refreshCount;
	private static boolean drawAgainArrow = false;

	private static int s_menuBox_Y;
	private static int s_menuBox_H;
	private static int s_menuTitleBox_Y;

	private static int s_menuIndex;

	private static int s_menuLength;
	private static int s_menuMaxDisplayedItems;
	private static int[] s_menuFlags = new int[15];

	private static boolean s_needRedraw;
	private static boolean s_redrawingParent;

	private static cActor s_menuSelectAnim;
	private static boolean s_menuUseSelectAnim;
	private static boolean s_menuLockControls;
	private static int s_savedKey;

	private static int s_dialogDisplayType;

	private static int s_listBoxAnswer;
	private static boolean s_isListBoxAnswered;

	private static int s_listBoxTitleID;

	private static boolean s_isScrolling;
	private static int s_scrollingHeight;
	private static int s_scrollingSpeed;
	private static int s_dialogScrollingHeight;

	private static int s_scrollTotalLines;

	private static boolean s_isLeftPressed;

	private static boolean s_isRightPressed;

	private static int s_levelIntroShrekAFrame = 0;
	private static int s_levelIntroShrekTime = 0;
	
	private static int s_levelIntroCollectibleAFrame = 0;
	private static int s_levelIntroCollectibleTime = 0;
	
	private static Graphics s_gMapBuff;
	
	private static int s_isCheatActiveFlag;

	/**
	 * The table is symmetric around 0: seven rising values, 0, then the same magnitudes falling.
	 */
	private static int[] s_jumpingVelocitiesY = {-6912, -4608, -3072, -2048, -1280, -768, -256, 0, 256, 768, 1280, 2048,
			3072, 4608, 6912};

	// event: 0 = update, 1 = paint, 2 = enter, 3 = leave, 5 = back on top of the stack; 4 is ignored
	private static void UpdateState(int state, int event) {
		
		// Event 4 is dropped before the redraw flag below, so it never forces a repaint.
		if (event == 4) {
			return;
		}
		
		switch (state) {
		case 0:
			switch (event) {
			case 0:
				if (s_isListBoxAnswered) {
					s_isListBoxAnswered = false;

					if (s_listBoxAnswer == 0) {
						TurnSoundOn();
					} else {
						TurnSoundOff();
					}
					SwitchState(3);
				} else {
					PushState(19);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);
					s_g.setColor(0x000000);
					s_g.fillRect(0, 0, 240, 298);
				}
				break;
			}
			break;
		case 1:
			switch (event) {
			case 0:
				// The splash stays up for more than 48 ticks before any loading is queued.
				if (m_StateTick > 48) {
					m_LoaderDisplayMode = 4;
					AddLoadingStepParam(24, -1);
					AddLoadingStepParam(5, -1);
					MarkSpriteForLoad(0, 2);
					AddLoadingStepParam(15, -1);
					AddLoadingStepParam(19, -1);
					AddLoadingStepParam(25, 2);
					
					SwitchState(9);
				}
				break;
			case 1:
				CleanBackground(0xffffff);
				s_sprites[0].PaintAFrame(s_g, 0, 0, 120, 149, 0, 0, 0);
				break;
			case 2:
				LoadArray(1);
				
				// The velocities are copied into a new array, so changes to the copy leave the
				// source table untouched.
				m_convJumpingVelocitiesY = new int[s_jumpingVelocitiesY.length];
				for (int i = 0; i < m_convJumpingVelocitiesY.length; i++) {
					m_convJumpingVelocitiesY[i] = s_jumpingVelocitiesY[i];
				}
				try {
					pack_open("/1");
					s_sprites[0] = LoadSprite(0, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				break;
			case 3:
				s_sprites[0] = null;
				m_animPlayer.FreeSprite();
				m_animPlayer.m_zoom = 100;
				break;
			}
			break;
		case 2:
			switch (event) {
			case 0:
				m_animPlayer.UpdateSpriteAnim();
				if (m_animPlayer.IsAnimEnded()) {

					MarkGlobalSprite();
					m_LoaderDisplayMode = 131076;
					
					AddLoadingStepParam(23, -1);
					AddLoadingStepParam(14, 8192);
					AddLoadingStepParam(0, -1);
					AddLoadingStepParam(15, -1);

					IGP.initialize(s_midlet, s_game, 240, 298);
					
					AddLoadingStepParam(7, -1);
					QueueLoading_MainMenu();
					s_listBoxTitleID = 5;
					AddLoadingStepParam(25, 4);
					
					m_LoaderDisplayMode = 8; 
					
					SwitchState(9);
				}
				break;
			case 1:
				CleanBackground(0x000000);
				m_animPlayer.PaintSprite(false);
				break;
			case 2:
				try {
					pack_open("/1");
					m_animPlayer._sprite = LoadSprite(1, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				m_animPlayer.SetAnim(0);
				m_animPlayer.SetAnimPosition(120, 149);
				break;
			}
			break;
		case 3:
			switch (event) {
			case 0:
				if (IsAnyKeyPressed()) {
					GoToMainMenu();
				}
				break;
			case 1: {
				// The text width plus 10 bounds the partial repaint. For example, a width of 100
				// gives a 110-pixel strip from x 65 to 175, starting at y 258.
				int w = s_sprFonts[0].Str_GetStringWidth(GetString(0)) + 10;
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
					s_menuBackgroundSprite.PaintFrame(s_g, 1, 120, 149, 0, 0, 0);
					s_needFullRedraw = false;
				} else {
					s_g.setClip(120 - (w >> 1), 258, w, 20);
					s_menuBackgroundSprite
							.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
				}
				DrawBlinkingText(8, 120, 268, 3, 0, 0, 3);
				break;
			}
			case 2:
				m_Timer = 0;
				PlaySound(0);
				break;
			}
			break;
		case 4:
			switch (event) {
			case 0:
				// Enter sets the timer to 40, so state 0 follows on the 41st update, when the
				// timer drops below 0.
				--m_Timer;
				if (m_Timer < 0) {
					SwitchState(0);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					CleanBackground(0x000000);
				}
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(65638), 120, 149, 16777219, 220, 0, -1);
				break;
			case 2:
				m_Timer = 40;
				break;
			}
			break;
		case 5:
			switch (event) {
			case 0:
				m_animPlayer.UpdateSpriteAnim();
				--m_Timer;
				if (m_Timer < 0) {
					SwitchState(0);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					CleanBackground(0x000000);
				}
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(65644), 120, 25, 16777233, 220, 0, -1);
				m_animPlayer.PaintSprite(false);
				break;
			case 2:
				try {
					pack_open("/1");
					m_animPlayer._sprite = LoadSprite(2, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				m_animPlayer.SetAnim(0);
				m_animPlayer.SetAnimPosition(120, 268);
				m_Timer = 40;
				break;
			case 3:
				m_animPlayer.FreeSprite();
				break;
			}
			break;
		case 6:
			switch (event) {
			case 0: {
				// The flags are captured before the menu runs so that only a change made during
				// this tick triggers the unlocks below.
				int oldCheatFlags = s_isCheatActiveFlag;
				UpdateMenu();
				UpdateMenuInput();
				
				// a newly activated cheat unlocks every level of the current difficulty
				if (oldCheatFlags != s_isCheatActiveFlag 
						&& (s_isCheatActiveFlag & 0x08) != 0) {
					s_isCheatActiveFlag &= ~0x08;
					byte difficulty = s_saveFile[191];
					for (int i = 0; i < 11; ++i) {
						UnlockLevel(i, difficulty);
					}
					
					SetLastLevel(10, difficulty);
					SaveToRecordStore();
				}
				// a newly activated cheat unlocks every level and rare item of all difficulties
				if (oldCheatFlags != s_isCheatActiveFlag 
						&& (s_isCheatActiveFlag & 0x10) != 0) {
					s_isCheatActiveFlag &= ~0x10;
					// Levels run 0 to 10 and difficulties 1 to 3. A mask of 1023 sets all ten rare
					// item bits.
					for (int i = 0; i < 11; ++i) for (int j = 1; j <= 3; ++j) {
						UnlockLevel(i, j);
					}
					for (int j = 1; j <= 3; ++j) {
						SetLastLevel(10, j);
						SetRareItemPiecesToSave(1023, j);
					}
					SaveToRecordStore();
				}
				break;
			}
			case 1: {
				DrawMenu();
				// This gives the window of visible menu items. For example, with index 5 and 4
				// visible items, the window is 2 to 6. The new arrow is drawn only while item 3
				// falls inside it.
				int firstDisplayed = ConstrainToRange(s_menuIndex + 1 - s_menuMaxDisplayedItems, 0, s_menuLength);
				int lastDisplayed = ConstrainToRange(firstDisplayed + s_menuMaxDisplayedItems, 0, s_menuLength);
				if (IGP.IsAvailable() && s_IGPNewSprite != null && m_CurrentState == 6 && firstDisplayed <= 3
						&& lastDisplayed >= 3) {
					s_g.setClip(216, s_IGPNewY - 3, 21, 7);
					s_IGPIsNewDrawn = IGP.drawNewArrow(s_g, s_IGPNewSprite._modules_image[0][0], 216,
							s_IGPNewY, 6);
				}
				break;
			}
			case 2:
				ClearKey();
				SetMenuParams(0);
				s_sprFonts[0].FreeCacheImages();
				s_sprFonts[0].m_bUseLazyCaching = false;
				break;
			case 3:
				StopSound(0);
				DestroyMenu();
				break;
			}
			break;
		case 7:
			switch (event) {
			case 0:
				// Press state is tracked only to mark arrow redraws on changes. Key codes 52 and
				// 54 are the standard codes for keys 4 and 6, injected when a touch area is hit.
				if (pointerRawHW(0, 33, 90, 23)) {
					if (!s_isLeftPressed) {
						drawAgainArrow = true;
					}
					s_isLeftPressed = true;
				} else {
					if (s_isLeftPressed) {
						drawAgainArrow = true;
					}
					s_isLeftPressed = false;
				}
				if (pointerRawHW(150, 33, 90, 23)) {
					if (!s_isRightPressed) {
						drawAgainArrow = true;
					}
					s_isRightPressed = true;
				} else {
					if (s_isRightPressed) {
						drawAgainArrow = true;
					}
					s_isRightPressed = false;
				}
				if (pointerHW(0, 33, 90, 23)) {
					s_game.keyPressed(52);
				}
				if (pointerHW(150, 33, 90, 23)) {
					s_game.keyPressed(54);
				}
				// The key that leaves depends on the parent: one key mask applies under state 14
				// and another under state 6.
				if (GetParentState(m_CurrentState) == 14 && IsKeyPressed(327712)
						|| GetParentState(m_CurrentState) == 6 && IsKeyPressed(131072)) {
					PopState();
					break;
				}
				if (IsKeyPressed(8256) || IsKeyPressed(65568)) {
					// Difficulty cycles through 1 to 3 in both directions and wraps at each end.
					if (s_levelDifficulty < 3) {
						s_levelDifficulty++;
					} else {
						s_levelDifficulty = 1;
					}
					ComputeTotalHighScores();
					s_needRedraw = true;
				} else if (IsKeyPressed(4112)) {
					if (s_levelDifficulty > 1) {
						s_levelDifficulty--;
					} else {
						s_levelDifficulty = 3;
					}
					ComputeTotalHighScores();
					s_needRedraw = true;
				} else {
					UpdateMenu();
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(7);
				ComputeTotalHighScores();
				break;
			case 3:
				DestroyMenu();
				s_updateMapAll = true;
				break;
			}
			break;
		case 8:
			switch (event) {
			case 0: {
				int keyCode = 0;
				// Key masks map to IGP key codes. The first match wins, and 0 is passed when
				// nothing is pressed.
				if (IsKeyPressed(16388)) {
					keyCode = 21;
				} else if (IsKeyPressed(33024)) {
					keyCode = 32;
				} else if (IsKeyPressed(4240)) {
					keyCode = 23;
				} else if (IsKeyPressed(8768)) {
					keyCode = 24;
				} else if (IsKeyPressed(327712)) {
					keyCode = 25;
				} else if (IsKeyPressed(131072)) {
					keyCode = 26;
				}
				
				// IGP.update returning true ends this state. The map buffer image is rebuilt
				// before the main menu is shown.
				if (IGP.update(keyCode)) {
					CreateMapBuffImage();
					GoToMainMenu();
				}
				break;
			}
			case 1:
				IGP.paint(s_g);
				break;
			case 2:
				try {
					String msg = null;
					
					byte[] data = GetString(65550);

					int l = data.length;
					StringBuffer buff = new StringBuffer(l / 2 + 2);

					int i = 0;

					// decode the UTF-8 bytes of the string
					while (i < l) {
						if ((data[i] & 0x80) == 0) {
							buff.append((char) (data[i++] & 0xFF));
						} else if ((data[i] & 0xE0) == 0xC0) {
							if (i + 1 < l && (data[i + 1] & 0xc0) == 0x80) {
								buff.append((char) ((data[i++] & 0x1F) << 6
										| data[i++] & 0x3F));
							} else {
								throw new Exception();
							}
						} else if ((data[i] & 0xF0) == 0xE0) {
							if (i + 2 < l && (data[i + 1] & 0xC0) == 0x80
									&& (data[i + 2] & 0xC0) == 0x80) {
								buff.append((char) ((data[i++] & 0x0F) << 12
										| (data[i++] & 0x3F) << 6 | data[i++] & 0x3F));
							} else {
								throw new Exception();
							}
						} else {
							throw new Exception();
						}
						// The upper-cased text is rebuilt after every character, and only the
						// value after the last one is used.
						msg = buff.toString().toUpperCase();
					}

					IGP.enterIGP(msg, 0);
				} catch (Exception e) {
				}
				break;
			}
			break;
		case 9:
			try {
				// Exceptions from the loader are dropped, and the state stays in place.
				UpdateLoader(event);
			} catch (Exception e) {
			}
			break;
		case 10:
			UpdateLevel(event);
			break;
		case 13:
			switch (event) {
			case 0:
				if (IsAnyKeyPressed()) {
					PopState();
				}
				break;
			case 1:
				CleanBackground(0x000000);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawString(s_g, GetString(45), 120, 40, 3);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(47), 120, 144, 16777219, 230, 0, -1);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(46), 120, 189, 16777219, 230, 0, -1);

				DrawBlinkingText(8, 120, 293, 33, 0, 0, 3);	
				break;
			case 2:
				UnlockLevel(0, 3);
				if (s_optionsIsTutorialEnabled) {
					ToggleTutorialOnOff();
					SaveOptions();
				}
				break;
			}
			break;
		case 14:
			// The timer counts every event, paints included, so the 32 and 80 thresholds pass
			// faster than update ticks alone. The enter handler then resets it to 0.
			++m_Timer;
			switch (event) {
			case 0:
				switch (s_endLevelState) {
				case 0:
					// A key press continues only after 32 timer counts. After 80 counts the
					// sequence moves on without input.
					if (IsAnyKeyPressed() && m_Timer > 32 || m_Timer > 80) {
						++s_endLevelState;
						// Byte 191 of the save holds the current difficulty. On difficulty 2, with
						// level 0 of difficulty 3 still locked, state 13 is pushed, and its enter
						// handler unlocks that level. Otherwise step 1 is skipped by the second
						// increment.
						if (s_saveFile[191] == 2
								&& !IsLevelUnlocked(0, 3)) {
							PushState(13);
						} else {
							++s_endLevelState;
						}
					}
					break;
				case 1:
					++s_endLevelState;
					break;
				case 2:
					// Each pushed state returns here when it pops, and the already advanced step
					// then moves the sequence on.
					++s_endLevelState; 
					PushState(23);
					break;
				case 3:
					++s_endLevelState; 
					PushState(7);
					break;
				case 4:
					s_sprFonts[0].m_bUseLazyCaching = true;
					++s_endLevelState;
					PushAbout();
					break;
				case 5:
					++s_endLevelState;
					break;
				case 6:
					SetSoftKeysLabels(-1, 17);

					if (IGP.IsAvailable()) {
						if (IsKeyPressed(262144)) {
							freeMenuRes();
							PushState(8);
							++s_endLevelState;
						}
					} else {
						++s_endLevelState;
					}
					break;
				case 7:
					GoToMainMenu();
					break;
				}
				break;
			case 1:
				switch (s_endLevelState) {
				case 0:
					CleanBackground(0);
					s_sprFonts[0].SetCurrentPalette(8);
					s_sprFonts[0].Str_DrawText(s_g, GetString(44), 120, 149, 3, 240, 0, -1);
					break;
				case 5:
					if (s_menuBackgroundSprite != null) {
						s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
					} else {
						s_g.setColor(-3153872);
						s_g.fillRect(0, 0, 240, 298);
					}
					break;
				case 6:
					if (IGP.IsAvailable()) {
						if (s_menuBackgroundSprite != null) {
							s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
						} else {
							s_g.setColor(-3153872);
							s_g.fillRect(0, 0, 240, 298);
						}
						
						s_sprFonts[0].SetCurrentPalette(2);
						s_sprFonts[0].Str_DrawText(s_g, GetString(65645), 120, 149, 16777219, 230, 0, -1);

						DrawSoftKeys();
					}
					break;
				}
				break;
			case 2:
				StopSound(-1);
				s_endLevelState = 0;
				m_Timer = 0;
				
				{
					byte difficulty = s_saveFile[191];
					// Byte 192 keeps one bit per difficulty. For example, difficulty 3 sets bit
					// value 8.
					s_saveFile[192] |= 1 << difficulty;	
				}
				break;
			}
			break;
		case 15:
			switch (event) {
			case 0:
				if (!s_isListBoxAnswered) {
					// The screen advances after 80 ticks or on a key press by opening list box 19.
					// Answer 0 restarts the level, and any other answer returns to the main menu.
					if (m_StateTick >= 80 || IsAnyKeyPressed()) {
						cActor.StopAllAnims();
						s_needFullRedraw = true;
						PushState(19);
					}
					cActor.UpdateAnimations(11);
					break;
				}
				s_isListBoxAnswered = false;
				if (s_listBoxAnswer == 0) {
					RestartLevel();
					break;
				}
				s_menuIndex = 0;
				DestroyLevel();
				GoToMainMenu();
				break;
			case 1:
				CleanBackground(0);
				if (!s_redrawingParent && !s_isListBoxAnswered) {
					byte[] text = GetString(65640);
					s_sprFonts[0].SetCurrentPalette(3);
					s_sprFonts[0].Str_DrawString(s_g, text, 120, 74, 17);
					if (s_player.m_updateType == 0) {
						int anim = 51;
						if (s_player.m_actorType == 51) {
							anim = 52;
						}
						s_player._sprite.PaintAFrame(s_g, anim, 0, 120, 223, 0, 0, 0);
						cActor.DrawAnimations(11);
					}
				}
				break;
			case 2:
				// Stored lives for the current difficulty are reset to 2 as this screen opens.
				SetLivesToSave(2, s_saveFile[191]);
				s_listBoxTitleID = 21;
				s_isListBoxAnswered = false;
				if (s_player.m_updateType == 0) {
					cActor.StartAnim(GetSprite(12, 2), 10, 120, 223, 11, 131072);
				}
				break;
			}
			break;
		case 16:
			switch (event) {
			case 0:
				// Enter sets the count to 2, so the next two updates also force a full redraw of
				// the game view behind the menu.
				if (s_refreshCount > 0) {
					s_needFullRedraw = true;
					s_refreshCount--;
				}
				UpdateMenu();
				UpdateMenuInput();
				break;
			case 1:
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);

					s_playerPropertiesChanged = -1;
					DrawInterface();

					cActor.s_context = s_g;
					DrawMap_UpdateViewBuff(GetLayerCenterCameraX(0) - 120,
							GetLayerStartY(0, true));

					DrawGamePlay();
					cActor.s_context = s_g;
					DrawBlackEdge();

					if (s_dialogDisplayType != 3) {
						DrawDialog();
					}
				}
				if (!s_redrawingParent) {
					DrawMenu();
				}
				break;
			case 2:
				s_refreshCount = 2;
				SetMenuParams(1);
				s_cinematicsPause = true;
				StopSound(0);
				break;
			case 3:
				ClearKey();
				DestroyMenu();
				ResumeCinematics();
				ForceDialogRedraw();

				if (s_loopingSound != -1) {
					PlaySound(s_loopingSound);
				}
				
				// The map buffer clip is restored to the whole 264 by 312 buffer.
				s_gMapBuff.setClip(0, 0, 264, 312);
				break;
			case 5:
				s_refreshCount = 2;
				StopSound(-1);
				SetMenuParams(1);
				s_menuIndex = 0;
				break;
			}
			break;
		case 17:
			switch (event) {
			case 0:
				m_UpdateCameraMode = 48;
				UpdateCamera(false);
				cActor.UpdateAnimations();
				if (!s_player.IsLastFrame()) {
					s_player.UpdateSpriteAnim();
					break;
				}
				switch (s_endLevelState) {
				case 0:
					// A radius of -1 holds the wipe while the timer runs down. Otherwise the
					// radius shrinks by 10 per tick: starting at 176, it goes past 0 after 18
					// ticks.
					if (s_circleRadius == -1 && m_Timer > 0) {
						m_Timer--;
						break;
					}
					s_circleRadius -= 10;
					if (s_circleRadius <= 0) {
						m_Timer = 0;
						// In the start-up cinematic, level 6 is played next. After it, save byte
						// 193 records that the cinematic was seen, and level 0 starts with sounds
						// kept.
						if (!s_isPlayingStartUpCinematic) {
							s_endLevelState = 1;
							m_fwState = 0;
							s_pinocchioAnim = cActor.StartAnim(GetSprite(16, 2), 1, s_cameraX, s_cameraY, 3,
									524288);
						} else if (s_level != 6) {
							StartLevel(6);
						} else {
							s_keepSounds = true;
							s_isPlayingStartUpCinematic = false;
							s_disableStartUpCinematic = true;
							s_saveFile[193] = 1;
							SaveToRecordStore();
							StartLevel(0);
						}
					}
					break;
				case 1:
					m_Timer++;
					UpdateFireworks();
					// Fireworks end on a key press after 48 ticks, or at once when none are
					// active.
					if (IsAnyKeyPressed() && m_Timer >= 48 || m_fwActive == 0) {
						FreeFireworks();
						GoToEndLevelNextState();
					}
					break;
				}
				break;
			case 1:
				RefreshLayerCameraPosition();
				DrawInterface();
				cActor.s_context = s_g;
				DrawMap_UpdateViewBuff(GetLayerStartX(0), GetLayerStartY(0, true));
				DrawGamePlay();
				cActor.s_context = s_g;
				SetClipScreen(0, 0, 240, 298);
				if (s_player.IsLastFrame()) {
					if (s_isPlayingStartUpCinematic) {
						DrawCircle(s_g, 120, 149, s_circleRadius, 0, null);
					} else {
						// The circle is centred on the player in screen coordinates: the world
						// position minus the camera origin.
						DrawCircle(s_g, s_player.m_pX + 10 - (s_cameraX - 120),
								s_player.m_pY - 50 - (s_cameraY - 127), s_circleRadius, 0, null);
					}
				}
				cActor.DrawAnimations(3);
				if (s_endLevelState == 1) {
					s_sprFonts[0].SetCurrentPalette(6);
					s_sprFonts[0].Str_DrawString(s_g, GetString(42), 120, 25, 17);
					s_sprFonts[0].Str_DrawString(s_g, GetString(43), 120, 255, 17);
					DrawBlinkingText(8, 120, 293, 33, 0, 0, 3);
					DrawFireworks();
				}
				break;
			case 2:
				try {
					cActor.StopAllAnims();
					s_player.EndEffect();
					m_UpdateCameraMode = 48;
					s_actorCameraFocus = s_player;
					// Controls are locked with the largest mask so that no input reaches the
					// player during the end sequence.
					cActor.LockControl(Integer.MAX_VALUE);
					if (cActor.m_MCCurrentState != 34) {
						s_player.SwitchMCState(0);
					}
					if (!s_isPlayingStartUpCinematic) {
						if (s_player.m_actorType == 51) {
							s_player.SetAnim(41);
						} else {
							s_player.SetAnim(40);
						}
						if (cActor.m_MCCurrentState != 34) {
							s_player.StartEffect(30, 3, 24576);
						}
						PlaySound(10);
					}
					s_circleRadius = 176;
					m_Timer = 0;
					s_endLevelState = 0;
				} catch (Exception e) {
				}
				break;
			case 3:
				if (s_pinocchioAnim != null) {
					cActor.ResetImmunity();
					cActor.StopAllAnims();
					s_pinocchioAnim.FreeSprite();
					s_pinocchioAnim = null;
					cActor.UnlockControl(Integer.MAX_VALUE);
				}
				break;
			}
			break;
		case 18:
			switch (event) {
			case 0:
				// The check comes before UpdateBlackEdge, so the edge finishes a full tick before
				// the player respawns or the game over state starts.
				if (!IsUpdatingBlackEdge()) {
					if (cActor.GetRemainingLives() > 0) {
						ReSpawnShrek();
						SwitchState(10);
					} else {
						SwitchState(15);
					}
				}
				UpdateBlackEdge();
				break;
			case 1:
				DrawBlackEdge();
				break;
			case 2:
				// 149 is half the 298-pixel screen height.
				s_drawBlackEdge = 149;
				break;
			case 3:
				ClearKey();
				break;
			}
			break;
		case 19:
			switch (event) {
			case 0:
				// While select animation 4 plays, input is ignored. The answer is committed only
				// when the animation ends, so a confirm press never returns before the animation
				// finishes.
				if (s_menuUseSelectAnim
						&& s_menuSelectAnim.m_nCurrentAnim == 4) {
					UpdateMenu();
					if (s_menuSelectAnim.IsAnimEnded()) {
						s_menuLockControls = false;
						s_listBoxAnswer = s_menuIndex;
						PopState();
						PerformReaction();
					}
				} else {
					if (IsKeyPressed(65568)) {
						PlaySound(27);
						if (s_menuUseSelectAnim
								&& s_menuSelectAnim.m_nCurrentAnim != 4) {
							s_menuSelectAnim.SetAnim(4);
							s_menuLockControls = true;
						} else {
							s_listBoxAnswer = s_menuIndex;
							PopState();
							PerformReaction();
						}
					} else {
						UpdateMenu();
					}
				}
				break;
			case 1:
				// the list box is drawn over its parent state
				if (s_needFullRedraw) {
					s_redrawingParent = true;
					// The parent state sits one slot below the top of the stack. It is painted
					// with s_redrawingParent set, so parents such as states 15 and 16 skip their
					// own menu and text and the list box is drawn over them.
					UpdateState(s_stack_state[s_stackPos], 1);
					s_redrawingParent = false;
				}
				DrawMenu();
				break;
			case 2:
				SetMenuParams(4);
				break;
			case 3:
				// This flag is how the answer reaches the parent. States 0 and 15 test it on their
				// next update and clear it before acting on s_listBoxAnswer.
				s_isListBoxAnswered = true;
				DestroyMenu();
				break;
			case 5:
				// Returning to the top resets the default answer: item 0 for title 21 outside the
				// pause state, item 1 otherwise.
				if (s_listBoxTitleID == 21 && GetParentState(m_CurrentState) != 16) {
					s_menuIndex = 0;
				} else {
					s_menuIndex = 1;
				}
				
				s_needFullRedraw = true;
				break;
			}
			break;
		case 20:
			switch (event) {
			case 0:
				if (s_isScrolling) {
					int ySize = s_sprFonts[0].Str_GetLineSpacing();

					if (GetParentState(m_CurrentState) == 14 && IsKeyPressed(327712)
							|| GetParentState(m_CurrentState) == 6 && IsKeyPressed(131072)
							|| s_menuTextPosY + s_scrollingHeight <= -ySize * s_scrollTotalLines) {
						PopState();
					}

					// Speed stays within -8 to 8. With no key held, it climbs back toward 2.
					if (IsKeyHold(16388)) {
						if (s_scrollingSpeed > -8) {
							--s_scrollingSpeed;
						}
					} else if (IsKeyHold(33024)) {
						if (s_scrollingSpeed < 8) {
							++s_scrollingSpeed;
						}
					} else {
						if (s_scrollingSpeed < 2) {
							++s_scrollingSpeed;
						}
					}

					s_scrollingHeight -= s_scrollingSpeed;

					// The offset never goes above 0, so the text cannot scroll below its start.
					if (s_scrollingHeight > 0) {
						s_scrollingHeight = 0;
					}
					s_needFullRedraw = true;

				} else {
					if (pointerRawHW(0, s_menuBox_Y + s_menuBox_H - 20, 120,
							278 - s_menuBox_Y - s_menuBox_H + 25)) {
						if (!s_isLeftPressed) {
							drawAgainArrow = true;
						}
						s_isLeftPressed = true;
					} else {
						if (s_isLeftPressed) {
							drawAgainArrow = true;
						}
						s_isLeftPressed = false;
					}
					if (pointerRawHW(+120, s_menuBox_Y + s_menuBox_H - 20,
							120, 278 - s_menuBox_Y - s_menuBox_H + 25)) {
						if (!s_isRightPressed) {
							drawAgainArrow = true;
						}
						s_isRightPressed = true;
					} else {

						if (s_isRightPressed) {
							drawAgainArrow = true;
						}
						s_isRightPressed = false;
					}

					if (pointerHW(0, s_menuBox_Y + s_menuBox_H - 20, 120, 278
							- s_menuBox_Y - s_menuBox_H + 25)) {
						s_game.keyPressed(52);
					}

					if (pointerHW(+120, s_menuBox_Y + s_menuBox_H - 20, 120,
							278 - s_menuBox_Y - s_menuBox_H + 25)) {
						s_game.keyPressed(54);
					}

					if (IsKeyPressed(4112)) {
						--s_menuIndex;
						s_needFullRedraw = true;

						if (s_menuIndex == -1) {
							s_menuIndex = s_menuLength - 1;
						}
					} else if (IsKeyPressed(8256) || IsKeyPressed(65568)) {
						++s_menuIndex;
						s_needFullRedraw = true;
						if (s_menuIndex == s_menuLength) {
							// Confirming on the last item closes the list, while moving down from
							// it wraps to item 0.
							if (IsKeyPressed(65568)) {
								PopState();
								break;

							} else {
								s_menuIndex = 0;
							}
						}
					} else if (IsKeyPressed(131072)) {
						PopState();
						break;
					} else {
						cActor.UpdateAnimations();
					}
				}
				cActor.UpdateAnimations();
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(5);
				
				s_dialogScrollingHeight = s_scrollingHeight;
				s_scrollingHeight = 0;
				s_scrollingSpeed = 0;
				break;
			case 3:
				s_isScrolling = false;
				ForceDialogRedraw();
				DestroyMenu();
				s_updateMapAll = true;
				s_scrollingHeight = s_dialogScrollingHeight;
				break;
			}
			break;
		case 21:
			switch (event) {
			case 0:
				UpdateMenu();
				if (!s_menuLockControls
						&& (IsKeyPressed(65568) || s_savedKey == 327712)) {
					if (CheckForSelectAnim()) {
						s_savedKey = 327712;
						break;
					}
					s_savedKey = 0;
					if (s_menuUseSelectAnim) {
						s_menuSelectAnim.SetAnim(3);
					}
					// The selected menu index is used directly as the level number.
					s_level = s_menuIndex;
					PopState();
					StartLevel(s_level);
					break;
				}
				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(2);
				s_menuIndex = 0;

				// The loop walks down from level 10, so s_menuIndex lands on the highest unlocked
				// level. If only level 0 is unlocked, the index stays 0. Locked levels get flag 2.
				// Level 3 gets its flags replaced by 1 while the rare item mask is below 1023.
				for (int i = 10; i >= 0; --i) {
					if (!IsLevelUnlocked(i, s_levelDifficulty)) {
						s_menuFlags[i] |= 2;
					} else if (i == 3
							&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023) {
						s_menuFlags[i] = 1;
					} else if (s_menuIndex == 0) {
						s_menuIndex = i;
					}
				}
				break;
			case 3:
				DestroyMenu();
				break;
			}
			break;
		case 22:
			switch (event) {
			case 0:
				UpdateMenu();

				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
					break;
				}
				if (!s_menuLockControls
						&& (IsKeyPressed(65568) || s_savedKey == 327712)) {
					if (CheckForSelectAnim()) {
						s_savedKey = 327712;
						break;
					}
					s_savedKey = 0;
					if (s_menuUseSelectAnim) {
						s_menuSelectAnim.SetAnim(3);
					}
					
					// The main menu item that opened this state, taken from the saved menu
					// position, decides whether level select follows.
					boolean selectLevel = s_menu_main[s_stack_menu_pos[s_stackPos]] == 65539;
					s_levelDifficulty = s_menuIndex + 1;
					if (selectLevel) {
						PushState(21);
						break;
					}
					SetDifficulty(s_levelDifficulty);
					StartLevel(0);
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(6);
				break;
			case 3:				
				// On leaving, the difficulty is taken from the 1-based menu index even when
				// backing out.
				s_levelDifficulty = s_menuIndex + 1;
				DestroyMenu();
				break;
			}
			break;
		case 23:
			switch (event) {
			case 0: {
				cActor.UpdateAnimations();
				// Until a skip key is pressed, the current score line counts up by 1000 per tick,
				// clamped to its target.
				if (!IsKeyPressed(262144) && !IsKeyPressed(32)) {
					// count the current score line up to its final value
					if (s_scoreState < 6) {
						if (s_scoreData[s_scoreState] == s_currentScoreToReach) {
							SwitchScoreData();
							break;
						}
						s_scoreData[s_scoreState] += 1000;
						if (s_scoreData[s_scoreState] >= s_currentScoreToReach) {
							s_scoreData[s_scoreState] = s_currentScoreToReach;
						}
					}
					break;
				}
				
				// When the next level is 3 and the rare item mask is not complete (1023, ten
				// bits), level 3 is passed over. Levels 3 and 4 are both unlocked and the last
				// level becomes 4. For example, finishing level 2 unlocks 3 and 4 and records 4.
				if (s_level + 1 == 3
						&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023
						&& s_level < 8) {
					UnlockLevel(s_level + 1, s_levelDifficulty);
					UnlockLevel(s_level + 2, s_levelDifficulty);
					SetLastLevel(s_level + 2, s_levelDifficulty);
				} else {
					UnlockLevel(s_level + 1, s_levelDifficulty);
					SetLastLevel(s_level + 1, s_levelDifficulty);
				}

				SetIntToSaveFile(194, s_DisableControlsHint);

				SetDifficulty(s_levelDifficulty);
				int playerProperty = GetPlayerProperty(0);
				// Byte 4 of the difficulty block holds player property 0, truncated to a byte.
				s_saveFile[4 + GetDifficultyInfosOffset(s_levelDifficulty)] = (byte) playerProperty;
				if (!IsFlyingLevel(s_level)) {
					SetMaxHealthToSave(GetPlayerProperty(8), s_levelDifficulty);
					SetLivesToSave(GetPlayerProperty(5), s_levelDifficulty);
				}
				
				int totalScore = ComputeTotalScore();
				if (totalScore > GetHighestScoreFromSave(s_level, s_levelDifficulty)) {
					// The high score of a level sits at level * 5 + 12 plus the difficulty offset.
					// For example, level 2 writes at offset 22 plus the offset.
					SetIntToSaveFile(s_level * 5 + 11 + 1 + GetDifficultyInfosOffset(s_levelDifficulty),
							totalScore);
				}

				SaveToRecordStore();
				SaveToRecordStore();
				
				DestroyLevel();
				// After level 10, or after level 3, there is no next level to start from here.
				if (s_level == 10) {
					s_menuIndex = 0;
					PopState();
					break;
				}
				if (s_level == 3) {
					s_menuIndex = 0;
					GoToMainMenu();
					break;
				}
				// This keeps the same skip as the unlock above. Incrementing s_level here makes
				// the next StartLevel call start level 4 instead of 3.
				if (s_level + 1 == 3
						&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023) {
					++s_level;
				}

				// The next level starts only while it is below 11. Otherwise control returns to
				// the parent state.
				if (s_level + 1 < 11) {
					StartLevel(s_level + 1);
					break;
				}

				s_menuIndex = 0;
				PopState();
				break;
			}
			case 1: {
				cSprite sp = s_sprFonts[0];
				sp.SetCurrentPalette(3);
				
				s_g.setClip(0, 0, 240, 298);
				
				DrawBackBuffer(s_g, 0, 0);
				
				GetSprite(1, 2).PaintFrame(s_g, 41, 0, s_menuTitleBox_Y, 0, 0, 0);

				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(42), 120, 14, 3);
				
				DrawSoftKeys();
				
				s_g.setClip(0, 0, 240, 298);

				// Levels 3 and 11 have no rare collectibles row, so their three rows get a
				// 50-pixel step instead of 40.
				int rowStep = s_level != 3 && s_level != 11 ? 40 : 50;
				PaintScoreGroup(GetSprite(4, 2), 4, 33, 37, s_scoreData[7], s_totalFairies, 100, s_scoreData[0],
						false);
				int y = 37 + rowStep;
				PaintScoreGroup(GetSprite(13, 2), 5, 33, y, s_scoreData[8], s_totalLives, 300, s_scoreData[1],
						false);
				y += rowStep;
				if (s_level != 3 && s_level != 11) {
					PaintScoreGroup(s_sprites[cActor.s_rareCollectiblesSpriteId], 0, 33, y,
							cActor.s_rareCollectibles, 5, 50, s_scoreData[2], false);
					y += rowStep;
				}
				// For example, a stored value of 480 shows as 30.
				int timeValue = s_scoreData[10] / 16;
				PaintScoreGroup(GetSprite(1, 2), 28, 33, y, timeValue, 300, 100, s_scoreData[3], true);
				y += rowStep + 20;

				sp.SetCurrentPalette(2);
				sp.Str_DrawString(s_g, GetString(37), 26, y - 15, 20);
				cSprite.Str_SetEscapedDigitValue(s_scoreData[11], 0);
				cSprite.Str_SetEscapedDigitValue(500, 1);
				sp.Str_DrawString(s_g, GetString(38), 26, y, 20);
				if (s_scoreData[4] == 0) {
					cSprite.Str_SetEscapedDigitValue(0, 0);
					sp.Str_DrawString(s_g, GetString(24), 231, y, 24);
				} else {
					sp.SetCurrentPalette(3);
					cSprite.Str_SetEscapedDigitValue(s_scoreData[4], 0);
					sp.Str_DrawString(s_g, GetString(39), 231, y, 24);
				}

				s_g.setColor(-131166);
				s_g.fillRect(25, 236, 192, 4);
				s_g.setColor(-16721408);
				s_g.drawLine(26, 237, 214, 237);

				sp.SetCurrentPalette(2);
				sp.Str_DrawString(s_g, GetString(40), 26, 248, 20);
				// The total shows only once the count has passed state 4, and 0 before that.
				if (s_scoreState > 4) {
					cSprite.Str_SetEscapedDigitValue(s_scoreData[5], 0);
				} else {
					cSprite.Str_SetEscapedDigitValue(0, 0);
				}
				sp.Str_DrawString(s_g, GetString(35), 231, 248, 24);
				
				sp.SetCurrentPalette(8);
				sp.Str_DrawString(s_g, GetString(41), 26, 262, 20);

				int prevHigh = GetHighestScoreFromSave(s_level, s_levelDifficulty);
				// The best score counts up toward a beaten total by 1000 per paint. Otherwise it
				// shows the stored best.
				if (s_scoreState == 6
						&& prevHigh < s_scoreData[5]) {
					s_scoreData[6] += 1000;
					if (s_scoreData[6] > s_scoreData[5]) {
						s_scoreData[6] = s_scoreData[5];
					}
				} else {
					s_scoreData[6] = prevHigh;
				}
				cSprite.Str_SetEscapedDigitValue(s_scoreData[6], 0);
				sp.Str_DrawString(s_g, GetString(35), 231, 262, 24);
				break;
			}
			case 2:
				ClearKey();
				s_totalScore = ComputeTotalScore();
				// -1 is set just before SwitchScoreData runs, so counting starts from before the
				// first score line.
				s_scoreState = -1;
				SwitchScoreData();
				SetSoftKeysLabels(-1, 17);
		
				PlaySound(24);

				if (s_menuBackgroundSprite != null) {
					DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 1);
				}
				break;
			}
			break;
		case 24:
			switch (event) {
			case 0:
				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
					break;
				}

				UpdateMenu();
				UpdateMenuInput();
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(3);
				break;
			case 3:
				s_playerPropertiesChanged = -1;
				DestroyMenu();
				ForceDialogRedraw();
				SaveOptions();
				s_updateMapAll = true;
				break;
			}
			break;
		case 25: {
			cSprite rewardSprite = GetSprite(0, 3);
			cSprite shrekSprite = GetSprite(13, 2);

			switch (event) {
			case 0: {
				int shrekFrameCount = shrekSprite.GetAFrames(0);

				// The time restarts at 1 because the post-increment has already counted this tick.
				if (s_levelIntroShrekTime++ >= shrekSprite.GetAFrameTime(0, s_levelIntroShrekAFrame)) {
					s_levelIntroShrekTime = 1;

					s_levelIntroShrekAFrame++;
					if (s_levelIntroShrekAFrame >= shrekFrameCount) {
						s_levelIntroShrekAFrame = 0;
					}
				}

				if (IsAnyKeyPressed()) {
					SwitchState(23);
				}

				s_levelTick++;
				break;
			}
			case 1: {
				s_g.setClip(0, 0, 240, 298);

				if (s_menuBackgroundSprite != null) {
					s_menuBackgroundSprite.SetCurrentPalette(1);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0); 
				} else {
					s_g.setColor(-3153872);
					s_g.fillRect(0, 0, 240, 298);
				}

				cSprite sp = s_sprFonts[0];
				
				cSprite decorative_cartouche;
				decorative_cartouche = GetSprite(1, 2);
				decorative_cartouche.PaintFrame(s_g, 41, 0, 0, 0, 0, 0);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65685), 120, 4, 17);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65658 + s_level), 120, 17, 17);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65687), 120, 80, 17);

				shrekSprite.PaintAFrame(s_g, 0, s_levelIntroShrekAFrame, 120, 147, 0, 0, 0);
				
				int rewardFrameCount = rewardSprite.GetAFrames(60);
				rewardSprite.PaintAFrame(s_g, 60, rewardFrameCount - 1, 120, 230, 0, 0, 0);

				sp.SetCurrentPalette(6);
				sp.Str_DrawText(s_g, GetString(65686), 120, 250, 16777233, 240, 0, -1);

				decorative_cartouche.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
				DrawBlinkingText(8, 120, 283, 17, 0, 0, 6);
				break;
			}
			case 2:
				s_levelIntroShrekAFrame = 0;
				s_levelIntroShrekTime = 0;
				GiveReward(1);
				StartChestRewardEffect();
				break;
			case 3:
				EndChestRewardEffect();
				break;
			}
			break;
		}
		case 26: {
			cSprite collectibleSprite = s_sprites[cActor.s_rareCollectiblesSpriteId];
			switch (event) {
			case 0:
				if (s_level != 3 && s_level != 11) {
					int collectibleFrameCount = collectibleSprite.GetAFrames(0);
	
					if (s_levelIntroCollectibleTime++ >= collectibleSprite.GetAFrameTime(0,
							s_levelIntroCollectibleAFrame)) {
						s_levelIntroCollectibleTime = 1;
	
						s_levelIntroCollectibleAFrame++;
						if (s_levelIntroCollectibleAFrame >= collectibleFrameCount) {
							s_levelIntroCollectibleAFrame = 0;
						}
					}
				}
				
				if (IsAnyKeyPressed()) {
					boolean skipFade;
					// These levels start without the radial fade.
					switch (s_level) {
					case 0:
					case 3:
					case 4:
					case 6:
					case 8:
					case 10:
					case 11:
						skipFade = true;
						break;
					default:
						skipFade = false;
					}
					
					if (!skipFade) {
						StartRadialFade();
					}
					SwitchState(10);
				}
				break;
			case 1: {
				s_g.setClip(0, 0, 240, 298);

				if (s_menuBackgroundSprite != null) {
					s_menuBackgroundSprite.SetCurrentPalette(1);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
				} else {
					DrawBackBuffer(s_g, 0, 0);
				}
				
				s_g.setClip(0, 151, 240, 124);
				s_g.drawImage(s_splashAlphaImage, 0, 152, 0);
				s_g.setColor(0xaaaaaa);
				s_g.drawLine(0, 152, 240, 152);
				s_g.drawLine(0, 274, 240, 274);
				
				s_g.setClip(0, 0, 240, 298);
				
				cSprite decorative_cartouche;
				decorative_cartouche = GetSprite(1, 2);
				decorative_cartouche.PaintFrame(s_g, 41, 0, 0, 0, 0, 0);

				cSprite spr = s_sprFonts[0];
				spr.SetCurrentPalette(6);
				spr.Str_DrawString(s_g, GetString(65646 + s_level), 120, 3, 17);

				int translation_id = 65556 + s_level;
				// Levels 3 and 11 have no rare collectible, so that part of the intro is not
				// drawn.
				if (s_level != 3 && s_level != 11) {
					spr.Str_DrawString(s_g, GetString(translation_id), 120, 45, 17);
				}
				
				spr.SetCurrentPalette(9);
				spr.Str_DrawString(s_g, GetString(65658 + s_level), 120, 17, 17);
	
				spr.Str_DrawText(s_g, GetString(65567 + s_level), 120, 58, 16777233, 230, 0, -1);
				
				if (s_level != 3 && s_level != 11) {	
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65682), 120, 159, 17);
	
					spr.SetCurrentPalette(0);
					spr.Str_DrawText(s_g, GetString(65670 + s_level), 120, 174, 17, 240, 0, -1);
	
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65683), 120, 203, 17);

					spr.SetCurrentPalette(0);
					spr.Str_DrawString(s_g, GetString(65684), 120, 218, 17);
	
					spr.SetCurrentPalette(9);
					cSprite.Str_SetEscapedDigitValue(5, 0);
					spr.Str_DrawString(s_g, GetString(24), 95, 258, 17);
					spr.Str_DrawString(s_g, GetString(32), 105, 258, 17);
	
					collectibleSprite.PaintAFrame(s_g, 0,
							s_levelIntroCollectibleAFrame, 131, 268, 0, 0, 0);
				} else {
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65682), 120, 195, 17);
	
					spr.SetCurrentPalette(0);
					spr.Str_DrawText(s_g, GetString(65670 + s_level), 120, 210, 17, 240, 0, -1);
				}
 
				decorative_cartouche.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
				
				DrawBlinkingText(8, 120, 283, 17, 0, 0, 6);	
				break;
			}
			case 2:
				s_levelIntroShrekAFrame = 0;
				s_levelIntroShrekTime = 0;
				s_levelIntroCollectibleAFrame = 0;
				s_levelIntroCollectibleTime = 0;
				break;
			}
			break;
		}
		default:
			break;
		}
		
		// Runs after the state switch, so every enter handler is followed by a full repaint on the
		// next paint, even if the handler cleared the flag itself.
		if (event == 2)
			s_needFullRedraw = true;
	}

	private static int GetParentState(int state) {
		// For the current state, the parent is the top of the stack. Otherwise it is the entry
		// below the first match. Index 0 is never matched because it has no entry below it.
		// Returns -1 when the state is not found.
		if (m_CurrentState == state) {
			return s_stack_state[s_stackPos];
		} else {
			for (int i = 1; i <= s_stackPos; i++) {
				if (s_stack_state[i] == state) {
					return s_stack_state[i - 1];
				}
			}
		}
		return -1;
	}

	private static void PushState(int state) {
		s_stackPos++;
		// The stack stores the state being left, together with its menu and menu position.
		s_stack_state[s_stackPos] = m_CurrentState;
		s_stack_menu[s_stackPos] = s_menuID;
		s_stack_menu_pos[s_stackPos] = s_menuIndex;
		
		m_CurrentState = state;
		m_StateTick = 0;
		UpdateState(m_CurrentState, 2);
	}

	private static void PopState() {
		UpdateState(m_CurrentState,	3);

		m_CurrentState = s_stack_state[s_stackPos];
		s_menuID = s_stack_menu[s_stackPos];
		int savedMenuIndex = s_stack_menu_pos[s_stackPos];

		s_stackPos--;
		m_StateTick = 0;
		SetMenuParams(s_menuID);
		// Assigned after SetMenuParams, so the saved position wins over anything that call puts in
		// s_menuIndex.
		s_menuIndex = savedMenuIndex;
		s_needFullRedraw = true;
	}

	public static void SwitchState(int state) {
		if (m_CurrentState >= 0) {
			UpdateState(m_CurrentState,	3);
		}

		m_CurrentState = state;
		m_StateTick = 0;
		// A plain switch resets the stack position to 0 rather than -1. Exit is only sent when a
		// valid state was current.
		s_stackPos = 0;
		UpdateState(m_CurrentState,	2);
	}

	private static long m_last = -1;
	private static int[] m_times = new int[10];
	private static int m_curtime = 0;

	public final void paint(Graphics g) {

		try {
			if (m_times != null) {
				long current = System.currentTimeMillis();
				// The first frame only sets m_last. Later frames fill a 10-entry ring of frame
				// times.
				if (m_last != -1) {
					m_times[m_curtime++] = (int) (current - m_last);
				}
				m_curtime %= m_times.length;
				m_last = current;
			}

			s_g = g;
			cActor.s_context = g;

			// UpdateState receives 1 to paint, 2 when a state is entered and 3 when it is left.
			UpdateState(m_CurrentState,	1);
			s_g = null;
			cActor.s_context = null;

			{
				// Blacks out the frame just painted for s_fadeFrames frames. Afterwards the player
				// display and the whole screen are forced to redraw.
				if (s_fadeFrames > 0) {
					g.setClip(0, 0, 240, 298);
					g.setColor(0);
					g.fillRect(0, 0, 240, 298);

					s_fadeFrames--;
					s_playerPropertiesChanged = -1;
					s_needFullRedraw = true;
				}
			}
		} catch (Error err) {
			Alert alert = new Alert("Exception");
			alert
			.setString(new StringBuffer().append("paint").append(
					err.toString()).toString());
			alert.setTimeout(3000);
			Display.getDisplay(s_midlet).setCurrent(alert);
		}
	}

	private static void StartRadialFade() {
		s_fadeFrames = 4;
	}

	private static void CleanBackground(int color) {
		s_g.setColor(color);
		// Resets the clip first so the whole screen is filled.
		s_g.setClip(0, 0, 240, 298);
		s_g.fillRect(0, 0, 240, 298);
	}

	// The first argument is ignored; zero always takes part in the comparison.
	private static int Min(int unused, int a, int b, int c) {
		int min1 = (0 < a) ? 0 : a;
		int min2 = (b < c) ? b : c;
		if (min1 < min2) {
			return min1;
		}
		return min2;
	}

	// The first argument is ignored; zero always takes part in the comparison.
	private static int Max(int unused, int a, int b, int c) {
		int max1 = (0 > a) ? 0 : a;
		int max2 = (b > c) ? b : c;
		if (max1 > max2) {
			return max1;
		}
		return max2;
	}

	private static int[] s_zoomBuffer1 = null;
	private static int[] s_zoomBuffer2 = null;

	static void PaintZoomedAnimOrFrame(cSprite sprite, int anim, int frame, int x, int y, int modifiers, int scale,
			int rotation) {
		if (scale == 100 && rotation == 0) {
			if (anim != -1) {
				sprite.PaintAFrame(s_g, anim, frame, x, y, modifiers, 0, 0);
			} else {
				sprite.PaintFrame(s_g, frame, x, y, modifiers, 0, 0);
			}
		} else {
			GetAnimOrFrameRect(sprite, anim, frame, modifiers);
			int rx = m_SpriteRect[0];
			int ry = m_SpriteRect[1];
			int rw = m_SpriteRect[2];
			int rh = m_SpriteRect[3];
			if (rw <= 0 || rh <= 0) {
				return; // Nothing to paint.
			}
			Image frameHost = Image.createImage(rw, rh);
			Graphics graphics = frameHost.getGraphics();
			graphics.setColor(0xFF00FF); // Pink
			graphics.fillRect(0, 0, rw, rh);
			if (anim == -1) {
				sprite.PaintFrame(graphics, frame, -rx, -ry, modifiers, 0, 0);
			} else {
				sprite.PaintAFrame(graphics, anim, frame, -rx, -ry, modifiers, 0, 0);
			}
			// The zoom buffers are reused across calls and only grow when too small, so they can
			// be longer than rw * rh.
			if (s_zoomBuffer1 == null || s_zoomBuffer1.length < rw * rh)
				s_zoomBuffer1 = new int[rw * rh];
			frameHost.getRGB(s_zoomBuffer1, 0, rw, 0, 0, rw, rh);
			for (int i = 0; i < rw * rh; i++) {
				// The pink fill becomes fully transparent. The two darker magentas become black at
				// alpha 77, about 30% opacity. The colours are compared as they are: the host
				// stores them exactly and has no getDisplayColor.
				if ((s_zoomBuffer1[i] & 0xFFFFFF) == 0xFF00FF) // Pink
					s_zoomBuffer1[i] = 0;
				if ((s_zoomBuffer1[i] & 0xFFFFFF) == 0xBB00BB
						|| (s_zoomBuffer1[i] & 0xFFFFFF) == 0xB200B2)
					s_zoomBuffer1[i] = (77 << 24);
			}

			int x1, y1, x2, y2;
			int sinr = Sin(rotation);
			// Cosine is taken as Sin shifted by 90, so rotation is in degrees.
			int cosr = Sin(rotation + 90);

			int sx = (sinr) * scale / 100;
			int sy = (cosr) * scale / 100;
			int isx = (sinr) * (100) / scale;
			int isy = (cosr) * (100) / scale;

			// The frame's corners are (0,0), (x1,y1), (x2,y2) and (x3,y3) in 1<<14 fixed point;
			// Min and Max always include zero so the corner at the origin counts in the bounding
			// box.
			x1 = rw * sy - 0 * sx;
			y1 = rw * sx + 0 * sy;
			x2 = 0 * sy - rh * sx;
			y2 = 0 * sx + rh * sy;

			int x3 = x1 + x2, y3 = y1 + y2;
			int minX = Min(0, x1, x2, x3);
			int minY = Min(0, y1, y2, y3);
			x2 = Max(0, x1, x2, x3) - minX;
			y2 = Max(0, y1, y2, y3) - minY;

			x1 = (minX) >> 14;
			y1 = (minY) >> 14;
			// Rounds the box size up to whole pixels and adds one. For example, 10 pixels at scale
			// 200 with a cosine term of 16384 gives 327680, which becomes 21.
			x2 = 1 + ((x2 + 16384 - 1) >> 14);
			y2 = 1 + ((y2 + 16384 - 1) >> 14);
			int[] buffer = s_zoomBuffer2;
			if (buffer == null || buffer.length < x2 * y2)
				buffer = s_zoomBuffer2 = new int[x2 * y2];
			// Map each destination pixel back into the source frame
			for (int row = 0; row < y2; row++)
				for (int col = 0; col < x2; col++) {
					int destX = col + x1;
					int destY = row + y1;
					// Each destination pixel is mapped back through the inverse scale (isx, isy),
					// so enlarging leaves no holes. Pixels that map outside the source stay
					// transparent.
					int srcX = ((destY * isx + destX * isy) >> 14);
					int srcY = ((destY * isy - destX * isx) >> 14);
					if ((0 <= srcX) && (srcX < rw) && (0 <= srcY)
							&& (srcY < rh)) {
						buffer[col + x2 * row] = s_zoomBuffer1[srcX + rw
						                                     * srcY];
					} else {
						buffer[col + x2 * row] = 0;
					}
				}
			int offX = rx * sy - ry * sx >> 14;
			int offY = rx * sx + ry * sy >> 14;
			try {
				s_g.drawRGB(buffer, 0, x2, x + offX + x1, y
						+ offY + y1, x2, y2, true);
			} catch (Exception e) {
			} catch (Error e) {
				int ax, ay;
				int aw, ah;
				int sx1, sy1;
				aw = x2;
				ah = y2;
				sx1 = 0;
				sy1 = 0;
				ax = x + offX + x1;
				ay = y + offY + y1;
				if (ax < 0) {
					aw += ax;
					sx1 = -ax;
					ax = 0;
				}
				if (ay < 0) {
					ah += ay;
					sy1 = -ay;
					ay = 0;
				}
				if (aw <= 0) {
					return; // Don't paint
				}
				if (ah <= 0) {
					return; // Don't paint
				}
				s_g.drawRGB(buffer, sx1 + sy1 * x2, x2, ax, ay, aw, ah, true);
			}
		}
	}

	private static int m_fwNum = 0;

	static final class Firework {
		Firework(int x, int y, int xv, int yv, int type, int time, int wait,
				int anim) {
			m_px = x;
			m_py = y;
			m_vx = xv;
			m_vy = yv;
			m_time = time;

			m_wait = wait;
			m_anim = anim;
			m_aframe = 0;
			m_ftime = 0;
			m_type = type;
		}

		final boolean Active() {
			return m_time > 0;
		}

		final void Update() {
			// If waiting for activation
			if (m_wait-- > 0)
				return;

			m_time--;

			cSprite sprite = cGame.GetSprite(47, 2);

			// Frame change
			int time = sprite.GetAFrameTime(m_anim, m_aframe);
			// A frame time of zero keeps the current frame forever.
			if (time > 0 && ++m_ftime >= time) {
				m_ftime = 0;
				m_aframe = (m_aframe + 1) % sprite.GetAFrames(m_anim);
			}

			// Moving
			m_px += m_vx;
			m_py += m_vy;
			// Each tick keeps 243/256 (about 95%) of the velocity and adds 25 to vy as gravity.
			// For example, vx 1024 becomes 972.
			m_vx = (int) ((m_vx * 243L) >> 8);
			m_vy = 25 + (int) ((m_vy * 243L) >> 8);
		}

		final void Draw(Graphics g) {
			if (m_wait > 0)
				return;

			cSprite spr = cGame.GetSprite(47, 2);

			// Positions use 8 fractional bits.
			spr.PaintAFrame(g, m_anim, m_aframe, m_px >> 8, m_py >> 8, 0,
					0, 0);
		}

		private int m_px;
		private int m_py;
		private int m_vx;
		private int m_vy;
		private int m_anim;
		private int m_aframe; // Anim frame
		private int m_ftime; // Frame time
		private int m_time;
		private int m_wait;
		int m_type;
	}
	private static Firework[] m_fws = null;

	private static int[] RandomVec(int min, int max, int minAngle, int maxAngle) {
		int angle = Random(minAngle, maxAngle);
		long cos = Sin(angle + 90);
		long sin = Sin(angle);
		int length = Random(min, max);
		int x = (int) ((length * cos) >> 14);
		int y = (int) ((length * sin) >> 14);
		return new int[] { x, y };
	}

	private static void AddFirework(Firework fw) {
		if (m_fwNum < m_fws.length) {
			m_fws[m_fwNum++] = fw;
			++m_fwActive;
		}
	}

	private static boolean m_fwExplosion = false;

	private static void UpdateFireworks() {
		Firework fw;
		int time;

		switch (m_fwState) {
		case 0: // Initialization
			m_fwNum = 0;
			m_fwActive = 0;
			// This holds 5 rockets plus 50 sparks each, which is 255 entries. AddFirework drops
			// anything past the capacity.
			m_fws = new Firework[260];
			// Add some rockets
			for (int t = 0; t < 5; ++t) {
				int[] dir = RandomVec(4096, 4097, 250, 290); // Ascencion
				// vectors
				time = Random(10, 20);
				// 30720 >> 8 = 120 and 76288 >> 8 = 298, so rockets start at the bottom centre of
				// the 240x298 screen. Each one waits 10 ticks more than the one before.
				AddFirework(new Firework(30720, 76288, dir[0], dir[1],
						1, time, t * 10, 0));
			}
			m_fwState = 1;
			break;

		case 1: // Update
			// Do the explosion (Update)
			for (int i = m_fwNum - 1; i >= 0; --i) {
				fw = m_fws[i];
				if (fw.Active()) {
					fw.Update();
					if (!fw.Active()) {
						--m_fwActive; // Rocket deactivated
						if (fw.m_type == 1) {
							m_fwExplosion = true;
							// Populate the explosion when the rocket dies
							for (int e = 0; e < 50; ++e) {
								int[] dir = RandomVec(1024, 2048, 0, 360);
								cSprite sprite = cGame.GetSprite(47, 2);
								int anim = Random(sprite._anims_naf.length);
								AddFirework(new Firework(fw.m_px, fw.m_py,
										dir[0], dir[1], 0, 30,
										0, anim));
							}
						}
					}
				}
			}
			break;
		}
	}

	private static void FreeFireworks() {
		m_fwNum = 0;
		m_fwActive = 0;
		m_fws = null;
	}

	private static void DrawFireworks() {
		// An explosion paints one full white frame instead of the fireworks.
		if (m_fwExplosion) {
			m_fwExplosion = false;
			s_g.setClip(0, 0, 240, 298);
			s_g.setColor(0xFFFFFF);
			s_g.fillRect(0, 0, 240, 298);
			return;
		}

		// Last one is the on top
		for (int i = 0; i < m_fwNum; ++i)
			if (m_fws[i].Active())
				m_fws[i].Draw(s_g);
	}

	private static void GoToEndLevelNextState() {
		int cine;
		short cine_id;

		// Extra param 3 of the player selects an end cinematic. Without one, chapter-end levels go
		// to state 25 and others to 23.
		cine_id = s_player.GetExtraParam(3);

		cine = GetCinematicIndex(cine_id);
		if (cine != -1) {
			ForceInstantBlackEdge(298);
			StartCinematic(cine);
			SwitchState(10);
		} else {
			boolean endChapter = false;
			for (int i = 0; i < k_chapterEndLevels.length; i++)
			{
				if (s_level == k_chapterEndLevels[i])
				{
					endChapter = true;
				}
			}

			int state;
			if (endChapter)
			{
				state = 25;
			}
			else
			{
				state = 23;
			}

			SwitchState(state);
		}
	}

	private static int[] k_chapterEndLevels = { 2, 5, 7, 9, 11 };

	private static void LevelEnd() {
		// Choose the end-state for the current level
		int state = 0;
		if (s_level == 3) {
			SwitchState(17);

			// The bonus level is not marked completed while the start-up cinematic plays.
			if (!s_isPlayingStartUpCinematic)
			{
				// We have finished the bonus level. Set that is has been
				// completed

				SetBonusLevelCompleted(1, s_levelDifficulty);
			}

			return;

		} else if (!(s_level + 1 < 11) && !s_isPlayingStartUpCinematic) {
			state = 14;
		} else {
			state = 17;
		}

		SwitchState(state);
	}
	private static int s_cameraXOff;
	private static int s_cameraYOff;
	public static int s_cameraXMove;
	private static int s_cameraYMove;
	private static int s_cameraStoppedTimer = -1;
	
	public static int s_cameraSpeedX;
	private static int s_cameraSpeedY;

	private static void PaintScoreGroup(cSprite sprite, int iconFrame, int x, int y, int count,
			int total, int pointsEach, int points, boolean format) {
		byte[] text;
		GetAnimOrFrameRect(sprite, 0, 0, 0);
		// Centres the icon on x = 33 and aligns its bottom to y + 30.
		int iconX = 33 - (m_SpriteRect[0] + (m_SpriteRect[2] >> 1));
		int iconY = y + 30
		- (m_SpriteRect[1] + m_SpriteRect[3]);
		sprite.PaintFrame(s_g, iconFrame, iconX, iconY, 0, 0, 0);

		cSprite sprMenu = s_sprFonts[0];
		sprMenu.SetCurrentPalette(5);

		if (format) {
			// count is split into m:ss in escape slots 3 to 5, and total into slots 0 to 2. For
			// example, 125 becomes 2, 0 and 5.
			int minute = count / 60;
			int second = count % 60;

			int totalMinutes = total / 60;
			int totalTens = total % 60 / 10;
			int totalUnits = total % 60 % 10;

			cSprite.Str_SetEscapedDigitValue(minute, 3);
			cSprite.Str_SetEscapedDigitValue(second / 10, 4);
			cSprite.Str_SetEscapedDigitValue(second % 10, 5);

			cSprite.Str_SetEscapedDigitValue(totalMinutes, 0);
			cSprite.Str_SetEscapedDigitValue(totalTens, 1);
			cSprite.Str_SetEscapedDigitValue(totalUnits, 2);
			text =  GetString(36);
		} else {
			cSprite.Str_SetEscapedDigitValue(count, 0);
			cSprite.Str_SetEscapedDigitValue(total, 1);
			text =  GetString(33);
		}
		sprMenu.Str_DrawString(s_g, text, 57, y,
				20);

		cSprite.Str_SetEscapedDigitValue(pointsEach, 0);
		text =  GetString(34);
		sprMenu.SetCurrentPalette(2);
		sprMenu.Str_DrawString(s_g, text, 57,
				y + 17, 20);
		cSprite.Str_SetEscapedDigitValue(points, 0);
		text =  GetString(35);
		sprMenu.Str_DrawString(s_g, text,
				231, y
				+ 17, 24);
	}

	private static int ComputeTotalScore() {
		// Time bonus is 100 per unit under 300 of s_scoreData[10] / 16. For example, 1600 gives
		// 100 units and a bonus of 20000. Slot 4 is a 500-per-item penalty, and the total in slot
		// 5 never goes below 0.
		int time = s_scoreData[10] / 16;
		s_scoreData[3] = 0;
		if (time < 300) {
			s_scoreData[3] = 100 * (300 - time);
		}

		s_scoreData[0] = 100 * s_scoreData[7];

		s_scoreData[1] = 300 * s_scoreData[8];

		s_scoreData[2] = 50 * cActor.s_rareCollectibles;

		s_scoreData[4] = 500 * s_scoreData[11];

		s_scoreData[5] = s_scoreData[3]
				+ s_scoreData[0]
				+ s_scoreData[1] + s_scoreData[2]
				- s_scoreData[4];

		if (s_scoreData[5] < 0)
			s_scoreData[5] = 0;

		return s_scoreData[5];
	}

	private static void SwitchScoreData() {
		// Slots 0 to 5 are counted up in order. Each slot's value becomes the target and the slot
		// restarts from 0.
		if (++s_scoreState < 6) {
			s_currentScoreToReach = s_scoreData[s_scoreState];
			s_scoreData[s_scoreState] = 0;
		}
	}

	public static void IncrementScoreTotalValue(int type, int param) {
		switch (type) {
		case 19:
			s_totalLives++;
			break;
		case 6:
			s_totalGingies++;
			break;

		case 2:
			switch (param) {
			// Param 8 counts as ten fairies and param 4 counts as none.
			case 8:
				s_totalFairies += 10;
				break;

			case 4:
				break;

			default:
				++s_totalFairies;
				break;
			}
			break;
		}
	} // left, top,
	// right, bottom
	// in world
	// coordinates;
	// not
	// relative to
	// s_cameraX

	public static int s_cameraViewXOffset;
	private static int s_cameraViewYOffset;

	// Should the camera update normally, or should it stand still?
	public static boolean s_FreezeCamera;
	public static int m_cameraAttenuateOffsetXScale = 0;
	public static int m_cameraAttenuateOffsetYScale = 0;
	public static int m_cameraDelayTime = 0;
	private static int m_cameraStaticCameraOffsetX = 30001;
	private static int m_cameraStaticCameraOffsetY = 30001;
	
	public static int m_cameraStaticShowTree = 99;

	private static int[] s_cameraBoundsSaved = new int[4];
	private static int s_cameraXSaved;
	private static int s_cameraYSaved;

	public static void CheckpointSaveCamera() {
		System.arraycopy(s_cameraBounds, 0, s_cameraBoundsSaved, 0, 4);
		s_cameraXSaved = s_cameraX;
		s_cameraYSaved = s_cameraY;
	}

	public static void SetCameraOffsets(int x, int y) {
		// 30000 leaves that offset unchanged.
		if (x != 30000)
			m_cameraStaticCameraOffsetX = x;

		if (y != 30000)
			m_cameraStaticCameraOffsetY = y;
	}

	public static void SetCameraUpdateMode(int value) {
		m_UpdateCameraMode = value ;
	}

	public static void SetCameraBoundsToCurrentScreen() {
		// The bounds are a 240x255 box whose left edge is 120 left of s_cameraX and whose top is
		// 127 above s_cameraY.
		SetCameraBounds(s_cameraX - 120, s_cameraY
				- 127, s_cameraX - 120
				+ 240, s_cameraY - 127 + 255);
	}

	private static int[] s_oldCameraBounds = new int[4];

	private static void SetCameraBounds(int left, int top, int right,
			int bottom) {
		// Only one previous set of bounds is kept. UnsetCameraBounds cannot go back more than one
		// call.
		s_oldCameraBounds[0] = s_cameraBounds[0];
		s_oldCameraBounds[1] = s_cameraBounds[1];
		s_oldCameraBounds[2] = s_cameraBounds[2];
		s_oldCameraBounds[3] = s_cameraBounds[3];
		s_cameraBounds[0] = left;
		s_cameraBounds[1] = top;
		s_cameraBounds[2] = right;
		s_cameraBounds[3] = bottom;
	}

	public static void UnsetCameraBounds() {
		s_cameraBounds[0] = s_oldCameraBounds[0];
		s_cameraBounds[1] = s_oldCameraBounds[1];
		s_cameraBounds[2] = s_oldCameraBounds[2];
		s_cameraBounds[3] = s_oldCameraBounds[3];
	}
	

	//static image buffer to draw bg maps
	private static Image s_imgMapBuff;

	/**
	 * Resets camera parameters in order to have them ready to use
	 */
	private static void ResetCamera() 
	{
		s_cameraX = 0;
		s_cameraY = 0;
		s_cameraXMove = 0;
		s_cameraYMove = 0;
		s_cameraViewXOffset = 0;
		s_cameraViewYOffset = 0;
		s_FreezeCamera = false;
		
		
		m_cameraStaticShowTree = 99;
		
		SetCameraOffsets(30001, 30001);
		
		SetCameraBounds(0,0,s_mapWidth,s_mapHeight);
		
		s_GingyCameraEnabled = false;
		s_GingyCameraSpeedY = 0;
		
		// Snaps to the target immediately instead of easing, within the bounds and offsets just
		// reset.
		UpdateCamera(false);
	}

	private static void SetCameraSpeed(int x , int y )
	{
		// Setting a speed also cancels any stop, so auto-moving restarts at once.
		s_cameraStoppedTimer = -1;
		s_cameraSpeedX = x;
		s_cameraSpeedY = y;
	}

	public static boolean IsCameraAutoMoving()
	{
		if( (m_UpdateCameraMode & 0x40) != 0 
		&&  s_cameraStoppedTimer == -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Update all camera parameters, setting its bounds and handling its static mode, if enabled
	 */
	public static void UpdateCamera(boolean smooth) 
	{
		int xoff = 0, yoff = 0;
		
		boolean targetMovingLeft;
		boolean targetMovingRight;
		boolean targetCenteredX;
		boolean targetMovingUpOrStill;
		boolean targetMovingDownOrStill;
		boolean targetSettledY;

		int prevCamX = s_cameraX;
		int prevCamY = s_cameraY;
		
		s_cameraXMove = 0;
		s_cameraYMove = 0;
		
		if( !s_FreezeCamera)
		{
			//add offset depending on direction the player is facing
			if(s_actorCameraFocus != null  &&   s_actorCameraFocus.m_RangeResult <= 1
					                                && (s_actorCameraFocus.m_ActorFlags & 0x20) != 0 ) 
			{
				// Aims midway between player and focus actor, capped so both can stay on screen.
				s_cameraXOff = (s_actorCameraFocus.m_pX - s_player.m_pX)/2;
				s_cameraXOff = ConstrainToRange(s_cameraXOff, -109 , 109 );
				
				s_cameraYOff = (s_actorCameraFocus.m_pY - s_player.m_pY)/2;
				s_cameraYOff = ConstrainToRange(s_cameraYOff, -148 , 148 );				
			}
			else
			{
				int targetVelX = s_player.m_mech[2];
				int targetVelY = s_player.m_mech[3];
				boolean targetHasCameraLocked = s_player.IsStandingOnItemThatCentersCam();
				boolean playerHasThrowable = cActor.HasThrowableObject();
				
				
								
				//static show-tree mode forces the look direction
				if((m_cameraStaticShowTree != 99 && m_cameraStaticShowTree != 66) 
						)
				{
						targetMovingLeft = m_cameraStaticShowTree == -1;
						targetMovingRight = m_cameraStaticShowTree == 1;
						targetCenteredX = false;
				}
				else //other case of moving the camera around (camera left, camera right, up, down)
				{		
					if(m_cameraStaticShowTree == 66
					   || (m_UpdateCameraMode & 2) != 0
					   || targetHasCameraLocked
					   || playerHasThrowable
					  )						
					{	
						
					
							targetMovingLeft = s_player.m_isFlippedX;   		
							targetMovingRight = !s_player.m_isFlippedX;						
							targetCenteredX = false;			
					}
					else
					{
							targetMovingLeft    = !targetHasCameraLocked && targetVelX < 0;
						    targetMovingRight   = !targetHasCameraLocked && targetVelX > 0;    
						    targetCenteredX = targetHasCameraLocked;

					}
				}    
				
				if( (m_UpdateCameraMode & 8) != 0)
				{
					// Looking up needs the key held for at least one frame while moving upward.
					targetMovingUpOrStill = !targetHasCameraLocked && IsKeyHold(16388) && (targetVelY < 0) && (s_keyHoldFrame > 0); 
					targetMovingDownOrStill = !targetHasCameraLocked && targetVelY > 0;  
					targetSettledY = targetVelX == 0 && targetVelY == 0 || targetHasCameraLocked; 
				}
				else
				{
					targetMovingUpOrStill = !targetHasCameraLocked && IsKeyHold(16388) && (targetVelY < 0) && (s_keyHoldFrame > 0); 
					targetMovingDownOrStill = !targetHasCameraLocked && targetVelY > 0;
					// Without flag 8, settled means running level (X speed set, no Y speed). With
					// flag 8 it means fully still.
					targetSettledY = !targetMovingUpOrStill && !targetMovingDownOrStill && targetVelX != 0 && targetVelY == 0  || targetHasCameraLocked;
				}
				
				int targetOffsetX = 0; //will be deduced depending on if the x veloc. is above critical speed 
				if( targetMovingLeft ||   targetMovingRight ||  targetCenteredX 
						|| m_cameraStaticCameraOffsetX != 30001)
				{
					
					
					// Above this speed the look-ahead grows from 31 to 51 px.
					boolean moving_xvelocity_isabove_critical = (Math.abs(targetVelX) > 3456); 

					if( m_cameraStaticCameraOffsetX != 30001)
					{
						 
						// This reduces to m_cameraStaticShowTree == -1, which mirrors the static
						// offset to the left.
						boolean mustFlipXCameraOffsets =  ( m_cameraStaticShowTree != 99  
								                        && m_cameraStaticShowTree == -1);
						
						targetOffsetX = mustFlipXCameraOffsets ? -m_cameraStaticCameraOffsetX : m_cameraStaticCameraOffsetX;
						
					}
					else
					if( targetMovingRight)
					{
						targetOffsetX = moving_xvelocity_isabove_critical ? 51 : 31;
					}
					else if( targetMovingLeft )
					{
						targetOffsetX = moving_xvelocity_isabove_critical ? -51 : -31;
					}
					else if( targetCenteredX)
					{
						targetOffsetX = 0;
					}
				
					// Eases by half the gap each frame, at most 12 px, and snaps once half the gap
					// is under 12. Example: from 0 toward 51 it goes 12, 24, 36, then snaps to 51.
					int  delta_off = ( targetOffsetX - s_cameraViewXOffset  ) / 2;
					if(Math.abs(delta_off) < 12)
					{
						s_cameraViewXOffset = targetOffsetX;
					}
					else
					{	
						
						s_cameraViewXOffset += ConstrainToRange(delta_off, -12, 12);
					}
			 
				}
			
				
				boolean  targetIsFallingCamera = s_player.IsFallingCamera(s_cameraY);
				
				if( targetMovingUpOrStill||   targetMovingDownOrStill||  targetIsFallingCamera || targetSettledY 
						|| m_cameraStaticCameraOffsetY != 30001)
				{
					int targetOffsetY = 0;
					
					if( m_cameraStaticCameraOffsetY != 30001)
					{
						targetOffsetY = m_cameraStaticCameraOffsetY;
					}
					
					else
					if( targetIsFallingCamera)
					{
						//move the camera down while falling
						targetOffsetY = 50;
					}
					else if( targetMovingUpOrStill)
					{
						targetOffsetY = 0;
						
									
					}
					else if( targetMovingDownOrStill)
					{
						targetOffsetY = 0;								
									
					}	else if( targetSettledY)
					{
						targetOffsetY = 0;
					}				
					int delta_off = ( targetOffsetY - s_cameraViewYOffset  ) / 2;
					if(Math.abs(delta_off) < 12)
						s_cameraViewYOffset = targetOffsetY;
					else
						s_cameraViewYOffset += ConstrainToRange(delta_off, -12, 12);					
				}
				
				
				s_cameraXOff = s_cameraViewXOffset;
				s_cameraYOff = s_cameraViewYOffset;
				
				
				// Update camera range
				int rx = s_player.GetCameraCenterX() - s_cameraX;
				int ry = s_player.GetCameraCenterY() - s_cameraY;
				
				
				//attenuate the vertical distance when the player is close in y
				if( ry != 0 && Math.abs(ry) < 127 && m_cameraAttenuateOffsetYScale !=0)
				{
					// Divides ry by the scale, with 8 bits of extra precision. Example: scale 2,
					// ry 100 gives 12800>>8 = 50. It applies only within 127 px vertically.
					ry = ((ry<<8) / (m_cameraAttenuateOffsetYScale))>> 8;
				}
				
				// Here xoff + s_cameraX equals the player's camera centre. In the focus branch
				// xoff stays 0, so the target is the current camera plus half the focus-to-player
				// distance.
				xoff = rx - 0;
				yoff = ry - 0;
			}
			
			
			
			int cameramode0_x = xoff + s_cameraX + s_cameraXOff;	
			int cameramode0_y = yoff + s_cameraY + s_cameraYOff;	
			
			
			// Flag 0x20 ignores look offsets and centres on the middle of the player's collision
			// height.
			if( (m_UpdateCameraMode & 0x20) != 0 )
			{
				cameramode0_x = s_player.m_pX;
				cameramode0_y = s_player.m_pY - (s_player.GetCollisionHeight()>>1);	
			}		
			
			// The X axis follows the player exactly. Y catches up a quarter of the smooth move
			// while the camera is below the player, and otherwise scrolls at a fixed speed.
			if(s_GingyCameraEnabled)
			{
				if( s_cameraY > s_player.m_pY)
				{
					s_cameraYMove = GetCamSmoothMove( s_player.m_pY - s_cameraY)>>2;
					s_cameraY += s_cameraYMove;
				}
				else
				{
					s_cameraY += s_GingyCameraSpeedY;
				}
				
				s_cameraX = s_player.m_pX;
				
				
			}
			else if( !smooth)
			{
				s_cameraX = cameramode0_x ;
				s_cameraY = cameramode0_y;
				s_cameraXMove = 0;
				s_cameraYMove = 0;	
				
			}
			else
			{
				
				
				s_cameraXMove = GetCamSmoothMove(cameramode0_x - s_cameraX);
				s_cameraYMove = GetCamSmoothMove(cameramode0_y - s_cameraY);
	    		
	    		s_cameraX += s_cameraXMove;
	    		s_cameraY += s_cameraYMove;
	    		
	    		if( (m_UpdateCameraMode & 0x40) != 0)
	    		{
	    			// The stop timer counts down to 0 and then returns to -1, which resumes
	    			// auto-moving. While it is positive the camera holds still.
	    			if(s_cameraStoppedTimer > 0)
	    			{
	    				if( -- s_cameraStoppedTimer == 0)	    				
	    					s_cameraStoppedTimer = -1;
	    			}
	    			
	    			if(s_cameraStoppedTimer < 0)
	    			{
	    				// Auto-move replaces whatever this frame moved, so the camera travels
	    				// exactly the set speed from its previous position.
	    				s_cameraX += s_cameraSpeedX - (s_cameraX - prevCamX);	    			
		    			s_cameraY += s_cameraSpeedY - (s_cameraY - prevCamY);
		    			s_cameraXMove = s_cameraSpeedX;
		    			s_cameraYMove = s_cameraSpeedY;
		    			
	    			}
	    			else
	    			{
	    				s_cameraX = prevCamX ;
		    			s_cameraY = prevCamY;
		    			s_cameraXMove = 0;
		    			s_cameraYMove = 0;	    				
	    			}
	    		}
	    		else
	    		{   		
	    		
	    		//special case used to force the camera to move to the right based on the playerspeed
	    			  if (cActor.m_MCCurrentState == 34){
					      int x = 0;
					      x = (int) (cActor.s_flyingAcceleration * 1344L >> 8);
					      x = x >> 8;
					      x -= s_cameraXMove;
					      s_cameraX += x;
					      
					      // A player more than 120 px left of the camera centre has left the
					      // 240-wide view and dies.
					      if (s_player.m_pX - s_cameraX < -120) {
					    	  s_player.Kill();
						    }
			    		}
	    		
	    		
	    		}
			}		
			
			// These are rebuilt every frame. The persistent look offsets live in
			// s_cameraViewXOffset and s_cameraViewYOffset.
			s_cameraXOff = 0;
			s_cameraYOff = 0;
			
		}
		
		// Clamping runs after every mode, frozen or not, so the view centre stays at least 120 px
		// inside the horizontal bounds and 127 px inside the vertical ones.
		s_cameraX = ConstrainToRange(s_cameraX, s_cameraBounds[0]+120, s_cameraBounds[2]-120);
		s_cameraY = ConstrainToRange(s_cameraY, s_cameraBounds[1]+127, s_cameraBounds[3]-127);
		
		// Mode 66 ends on the first frame with no horizontal camera move, including frames where
		// the camera is frozen.
		if(s_cameraXMove == 0 && m_cameraStaticShowTree == 66)
			m_cameraStaticShowTree = 99;
		
		// Type 51 dies once its top (63 px above m_pY) is past the bottom edge of the view, except
		// during the start-up cinematic.
		if(s_player.m_actorType == 51 && !s_isPlayingStartUpCinematic && (s_player.m_pY-63) > s_cameraY + 127)
			s_player.Kill();
		
	}

	//returns a distance to be added to the current camera corresponding to the carenx,y that would bring the camera to the middle
	private static int GetCamSmoothMove(int cx_or_cy)
	{
		// Moves half the distance, capped at 48. Example: 200 gives 48 and 30 gives 15. Truncation
		// means a 1 px gap gives 0.
		return ConstrainToRange(cx_or_cy / 2, -48, 48);
	}

	private static void DisplayIGM()
	{
		s_menuIndex = 0;
		SwitchState(16);
	}

	private static int iTouchSelect = -1;	
	
	private static int s_menuTitleID;
	private static int s_menuTitlePosY;
	private static int s_menuTitleW;
	private static int s_menuTextPosFlags;
	
	private static int s_menuBox_X;
	private static int s_menuBox_W;
	private static boolean s_useMenuBox;
	private static boolean s_useMenuTranspBox;
	private static boolean s_menuUseTitleBox;
	private static int s_menuTitleBox_X;
	private static int s_menuTitleBox_H;
	
	private static int s_menuTitleFont;
	private static int s_menuItemsFont;
	
	private static int[] s_menu;
	private static int s_menuType;
	
	private static int s_menuHighlightColor;
	private static int s_menuHighlightBackColor;
	private static int s_menuNormalColor;
	private static int s_menuTitleColor;
	
	private static cSprite[] s_menuIcon = new cSprite[15];
	private static int[] s_menuIconAnim = new int[15];
	
	private static int s_highlightPosY;
	
	private static boolean s_menuEnableArrows;
	private static boolean s_menuFixedArrowX;
	
	private static cActor s_menuArrowLeft;
	private static int s_menuArrowLeftX;
	private static int s_menuArrowLeftY;
	private static cActor s_menuArrowRight;
	private static int s_menuArrowRightX;
	private static int s_menuArrowRightY;
	
	private static cActor s_menuLeftArrowActor;
	private static cActor s_menuRightArrowActor;
	
	private static int s_menuScrollCounter;
	
	private static int s_menuStartChar;
	private static int s_menuStartStep;
	
	private static byte[] s_tmpString = new byte[64];
	static cActor[] m_activeActors;
	static int m_activeActorsCount;

	
	private static void UpdateMenu()
	{
		if( !s_menuLockControls)
		{
			int menuLength = s_menuLength;
			// An empty menu skips navigation, which also avoids the modulo by zero below.
			if( menuLength > 0)
			{
				boolean dirChange = false;
				boolean movedUp = false;
				if(IsKeyPressed(16388))
				{			
					if( s_menuID != 8)	
					{
						PlaySound(8);
					}
					if( s_menuID == 7 ) 
					{
						// Menu 7 pages up by s_menuMaxDisplayedItems and never goes below the last
						// row of the first page. From that row it wraps to the last item.
						if( s_menuIndex == s_menuMaxDisplayedItems-1)
							s_menuIndex = s_menuLength-1;
						else
						{
							if( s_menuIndex-s_menuMaxDisplayedItems > s_menuMaxDisplayedItems-1)
								s_menuIndex -= s_menuMaxDisplayedItems;
							else
								s_menuIndex = s_menuMaxDisplayedItems-1;
						}
					}
					else	
						s_menuIndex = s_menuIndex+(s_menuLength - 1);
					dirChange = true;
					movedUp = true;
				}
				
				else if(IsKeyPressed(33024))
				{
					if( s_menuID != 8)
					{
						PlaySound(8);
					}	
					if( s_menuID == 7 )
					{
						if( s_menuIndex == s_menuLength-1)
							s_menuIndex = s_menuMaxDisplayedItems-1;
						else
						{
							// Menu 7 pages down, stopping at the last item. From the last item it
							// wraps to the last row of the first page.
							if( (s_menuIndex+s_menuMaxDisplayedItems) < s_menuLength)
								s_menuIndex += s_menuMaxDisplayedItems;
							else
								s_menuIndex = s_menuLength-1;
						}
					}
					else						
						s_menuIndex = s_menuIndex+1;

					dirChange = true;
				}
									
				if (dirChange)
				{
					s_needFullRedraw = true;
					
					s_menuScrollCounter = 0;			
					s_menuStartChar = 0;
					s_menuStartStep = 1;
				}	
				
				int startIndex;
				startIndex = s_menuIndex %= s_menuLength;
				// Skips items flagged 1, 2 or 4 in the direction of travel. If every item is
				// flagged, it stops after one full cycle back at the start.
				do
				{
					if ((s_menuFlags[s_menuIndex] & 2) == 0)
						if((s_menuFlags[s_menuIndex] & 1) == 0)
							if( (s_menuFlags[s_menuIndex] & 4) == 0)
								break;
					
					s_menuIndex = (s_menuIndex+(movedUp ? (s_menuLength - 1) : 1))%s_menuLength; //add or substract depending if arrowup or arrow down was pressed
					
					
				}
				//avoid endless loop
				while( s_menuIndex != startIndex); 
			}
		}

		// Update selection animation, if enabled
		if(s_menuUseSelectAnim && s_menuSelectAnim != null)
			if(s_menuSelectAnim.m_nCurrentAnim == 4)
				if(s_menuSelectAnim.IsLastFrame())
					s_menuLockControls = false;
		
		cActor.UpdateAnimations();
	}

	private static void freeMenuRes()
	{
		s_menuBackgroundSprite = null;
		s_IGPNewSprite = null; 
		ClearMarkedSprites();
		FreeUnMarkedSprites();
		s_gMapBuff = null;
		s_imgMapBuff = null;
	}
	
	private static void DrawAlphaRect(Graphics g, int yPos, int size, int color)
	{
		//Save clip region
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipW = g.getClipWidth();
		int origClipH = g.getClipHeight();
		
		//Set new clip region
		g.setClip(0, yPos - 1, 240, size + 2);
		g.drawImage(s_splashAlphaImage, 0, yPos, 0);
		
		//Restore clip region
		g.setClip(origClipX, origClipY, origClipW, origClipH);
		
		g.setColor(color);
		g.drawLine(0, yPos, 240, yPos);
		g.drawLine(0, yPos + size, 240, yPos + size);
	}
    private static int s_menuTextPosX = 0, s_menuTextPosY = 0;
    private static int s_menuID = 0;
    public static int s_levelDifficulty = 0;
    private static byte[] m_CharacterMapOld;
    static cSprite[] s_sprFonts = null;
    static boolean s_optionsIsTutorialEnabled = false;

    // Draws one menu entry; returns false if the entry is hidden and takes no line
    private static boolean DrawMenuItem(int i,int firstVisibleIndex,int skipped)
    {
        int startx = s_menuTextPosX, starty = s_menuTextPosY;
        // Entries with flag 2 are hidden and take no row, so the caller must not advance its row
        // count for them. The character map is not saved yet, so returning here needs no restore.
        if ((s_menuFlags[i] & 2) != 0)//sub-menu, hide entry, dont increase y
        {
            return false;
        }
        //paint text
        if ((s_menuFlags[i] & 1) != 0) {
            s_sprFonts[0].SetCurrentPalette(12);
        } else if ((s_menuFlags[i] & 4) != 0)
        {
            s_sprFonts[0].SetCurrentPalette(5);
        } else if ((((s_menuIndex == i) && (iTouchSelect == -1)) ||(iTouchSelect == i)) && (s_menuID != 7)) {
            s_sprFonts[0].SetCurrentPalette(s_menuHighlightColor);
            if (s_menuID == 7) {
                s_g.setColor(s_menuHighlightBackColor);
                s_highlightPosY = ((i - skipped - firstVisibleIndex) * 30) + starty - 8;
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
            if (s_menuSelectAnim != null) {
                System.out.println("numItemsToSkip = " + skipped);
                if (iTouchSelect != -1) {
                    // count hidden entries between the first visible one and the touched one
                    int hiddenBefore = 0;
                    // Hidden entries between the first visible entry and the touched one take no
                    // row, so they are subtracted. Without this the selection marker would sit one
                    // row low for each hidden entry.
                    for (int skipIndex = firstVisibleIndex; skipIndex < iTouchSelect; skipIndex++) {
                        if ((s_menuFlags[skipIndex] & 2) != 0) {
                            hiddenBefore++;
                        }
                    }
                    System.out.println("??? numskipdraw = " + hiddenBefore);
                    s_menuSelectAnim.SetAnimPosition(19, 7 + (((iTouchSelect - hiddenBefore - firstVisibleIndex) * 30) + starty));
                } else {
                    s_menuSelectAnim.SetAnimPosition(19, 7 + (((i - skipped - firstVisibleIndex) * 30) + starty));
                }
            }
            // The y of this entry is recorded whether or not it is highlighted.
            if ((s_menuID == 0) && (s_menu[i] == 65548)) {
                s_IGPNewY = s_menuTextPosY + ((i - skipped - firstVisibleIndex) * 30) + s_sprFonts[0].Str_GetLineSpacing() / 2 + 5;
            }
        } else if((s_menuID == 0) && (s_menu[i] == 65548))
        {
            s_sprFonts[0].SetCurrentPalette(3);
            s_IGPNewY = s_menuTextPosY + ((i - skipped - firstVisibleIndex) * 30) + s_sprFonts[0].Str_GetLineSpacing() / 2 + 5;
        }
        else {
            s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
        }

        byte[] text = null;
        if(s_menu[i] == 65548)
        {
            switch(IGP.getMenuEntry())
                {
                case 0:
                    text = GetString(65548);
                    break;
                case 1:
                    text = GetString(65549);
                    break;
                case 2:
                    text = GetString(65547);
                    break;
            }
        } else if (s_menu[i] >= 0)
        {
            text = GetString(s_menu[i]);
        } else {
            text = GetString(30);
        }
        // The character map is restored at the end, after every draw in this method has used it.
        m_CharacterMapOld = s_sprFonts[0]._map_char;

        switch (s_menu[i]) {
            // Negative ids are option toggles drawn with text 30. The escaped value becomes 11
            // when the setting is on and 12 when it is off.
            case -1://Sound
             {
                cSprite.Str_SetEscapedStringID(s_snd_soundEnabled ? 11 : 12, 0);
                break;
            }
            case -2://Tutorial
            {
                cSprite.Str_SetEscapedStringID(s_optionsIsTutorialEnabled ? 11 : 12, 0);
                break;
            }
            case -4://Vibration
            {
                cSprite.Str_SetEscapedStringID(s_bVibrationOn ? 11 : 12, 0);
                break;
            }
        }

        int font_height = 30;
        if (s_menuID == 7) {
            font_height = 25;
        }
        // For example, i=5, skipped=1, firstVisibleIndex=2 and starty=40 give (5-1-2)*30+40+5 =
        // 105.
        int y = ((i - skipped - firstVisibleIndex) * font_height) + starty + 5;
        if ((s_menuID != 7) && ((s_menuFlags[i] & 4) == 0)) {
            cSprite sprite = cGame.GetSprite(0, 2);
            // Frame 4 shows the pressed entry and frame 5 every other one, both centred at x 120.
            if(s_pressedItemIndex == i) {
                sprite.PaintFrame(cGame.s_g, 4, 120, y - 8, 0, 0, 0);
            } else {
                sprite.PaintFrame(cGame.s_g, 5, 120, y - 8, 0, 0, 0);
            }
        }

        if (((s_menuIndex == i) && (iTouchSelect == -1)) ||(iTouchSelect == i))
        {
           if(s_menuID != 7) {
                cSprite.s_wavyText = true;
            }
            // s_tmpString holds 64 bytes. Only 22 characters plus a zero terminator are copied, so
            // longer texts show through a 22-character window.
            if (text.length > 22)
            {
                // text longer than 22 chars scrolls back and forth
                if (s_menuID != 7) {
                    s_menuScrollCounter++;
                    // The window moves one character every 6 calls. At either end the counter is
                    // set to -20, which holds the text for 26 calls. While the step is still 0,
                    // the start is below 1, so the step becomes 1.
                    if (s_menuScrollCounter > 5)
                    {
                        s_menuScrollCounter = 0;
                        s_menuStartChar += s_menuStartStep;
                        if (s_menuStartChar >= (text.length - 22))
                        {
                            s_menuStartStep = -1;
                            s_menuScrollCounter = -20;
                        }
                        if (s_menuStartChar < 1)
                        {
                            s_menuStartStep = 1;
                            s_menuScrollCounter = -20;
                        }
                    }
                }
                System.arraycopy(text, s_menuStartChar, s_tmpString, 0, 22);
                s_tmpString[22] = 0;
            } else {
                System.arraycopy(text, 0, s_tmpString, 0, text.length);
                s_tmpString[text.length] = 0;
            }

            if ((s_menuFlags[i] & 8) != 0)
            {
                s_sprFonts[0].Str_GetStringWidth(s_tmpString);
                s_sprFonts[0].Str_DrawString(s_g, s_tmpString, startx, y, s_menuTextPosFlags);
            }
            else
            {
                if (s_menuID != 7) {
                    // The arrow actors are stopped and dropped whenever a highlighted entry
                    // without flag 8 is drawn.
                    if(s_menuLeftArrowActor != null)
                    {
                        s_menuLeftArrowActor.StopAnim();
                        s_menuLeftArrowActor = null;
                    }
                    if(s_menuRightArrowActor != null)
                    {
                        s_menuRightArrowActor.StopAnim();
                        s_menuRightArrowActor = null;
                    }
                }
                s_sprFonts[0].Str_DrawString(cGame.s_g, cGame.s_tmpString, startx, y, cGame.s_menuTextPosFlags);
            }
            cSprite.s_wavyText = false;
        } else {
            if (text.length > 22)
            {
                System.arraycopy(text, 0, s_tmpString, 0, 22);
                s_tmpString[22] = 0;
            } else {
                System.arraycopy(text, 0, s_tmpString, 0, text.length);
                s_tmpString[text.length] = 0;
            }
            s_sprFonts[0].Str_DrawString(s_g, s_tmpString, startx, y, s_menuTextPosFlags);
        }
        if (s_menuIcon[i] != null)
        {
            s_menuIcon[i].PaintAFrame(s_g, s_menuIconAnim[i], 0, (startx + 40), y, 0, 0, 0);
        }
        if (s_menuID == 7) {

            // Menu 7 adds the entry's saved high score at x 230 for the current difficulty.
            // Palette 6 is set afterwards.
            byte[] scoreString = GetString(24);
            int highScore = GetHighestScoreFromSave(i, s_levelDifficulty);
            s_sprFonts[0].SetCurrentPalette(7);
            cSprite.Str_SetEscapedDigitValue(highScore, 0);
            s_sprFonts[0].Str_DrawString(s_g, scoreString, 230, y, 8);
            s_sprFonts[0].SetCurrentPalette(6);
        }
        s_sprFonts[0]._map_char = m_CharacterMapOld;
        return true;
    }

    private static int[][] TextPages;
    private static int s_scrollStrID;

    private static void DrawMenu() {
        if (s_needFullRedraw || s_needRedraw || s_isScrolling) {
            s_g.setClip(0, 0, 240, 298);
            // These menus lay a translucent box over what is already on screen instead of
            // restoring the back buffer. In state 16 the box is 35 px shorter.
            if (s_menuID == 8
                    || s_menuID == 1
                    || (s_menuID == 4 && GetParentState(m_CurrentState) == 16)) {
                if (s_useMenuTranspBox) {
                    if (m_CurrentState == 16) {
                        DrawAlphaRect(s_g, s_menuBox_Y + 10, s_menuBox_H - 35, 0xffaaaaaa);
                    } else {
                        DrawAlphaRect(s_g, s_menuBox_Y + 10, s_menuBox_H, 0xffaaaaaa);
                    }
                }
            } else if (s_menuID == 0) {
                DrawBackBuffer(s_g, 0, 0);
            } else {
                DrawBackBuffer(s_g, 0, 0);
            }
        }
        
        // On incremental frames the back buffer is restored under both 29x21 arrow areas before
        // the arrows are drawn again at the end.
        if (s_menuEnableArrows && (!s_needRedraw && !s_needFullRedraw)) {
            s_g.setClip(s_menuArrowLeftX, s_menuArrowLeftY, 29, 21);
            DrawBackBuffer(s_g, 0, 0);
            s_g.setClip(s_menuArrowRightX, s_menuArrowRightY, 29, 21);
            DrawBackBuffer(s_g, 0, 0);
        }
        if (s_menuLeftArrowActor != null && !s_needRedraw && !s_needFullRedraw) {
            if ((s_menuID == 3 && GetParentState(m_CurrentState) == 16) ||
                    GetParentState(m_CurrentState) == 14) {
            } else {
                // Same 16x19 box, starting 11 px left of m_pX, that the left arrow is later drawn
                // into, so the restored area matches the drawn one.
                s_g.setClip(s_menuLeftArrowActor.m_pX - 16 + 5, s_menuLeftArrowActor.m_pY, 16, 19);
                DrawBackBuffer(s_g, 0, 0);
            }
            // The fill is limited by the arrow clip, so only the highlight band inside the
            // restored area is painted again.
            if (s_menuUseSelectAnim) {
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
        }
        if (s_menuRightArrowActor != null && !s_needRedraw && !s_needFullRedraw) {
            if ((s_menuID == 3 && GetParentState(m_CurrentState) == 16) ||
                    GetParentState(m_CurrentState) == 14) {
            } else {
                s_g.setClip(s_menuRightArrowActor.m_pX, s_menuRightArrowActor.m_pY, 16, 19);
                DrawBackBuffer(s_g, 0, 0);
            }
            if (s_menuUseSelectAnim) {
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
        }

        if (IGP.IsAvailable()) {
            // In state 6 the 21x7 area at x 216 is restored, and the highlight is repainted when
            // the selected entry is that item.
            if (m_CurrentState == 6 && s_IGPIsNewDrawn) {
                s_g.setClip(216, s_IGPNewY - 3, 21, 7);
                DrawBackBuffer(s_g, 0, 0);
                if (s_menuUseSelectAnim && s_menu[s_menuIndex] == 0x0001000c) {
                    s_g.setColor(s_menuHighlightBackColor);
                    s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
                }
            }
        }
        // Only animation 3 is patched in place, in a 38x34 box around the actor; any other
        // animation forces a full redraw.
        if (s_menuUseSelectAnim && !s_needRedraw && !s_needFullRedraw) {
            if (s_menuSelectAnim.m_nCurrentAnim == 3) {
                SetClipScreen(s_menuSelectAnim.m_pX - 19, s_menuSelectAnim.m_pY - 17, 38, 34);
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30); 
            } else {
                s_needFullRedraw = true;
            }
        }
        // set to 1 once every menu item has been drawn in the full redraw
        int itemsDrawn = 0;
        // && binds tighter than ||, so drawAgainArrow forces this full repaint even while
        // s_redrawingParent is set; the other flags only count when it is false.
        if ((s_needRedraw || s_needFullRedraw || s_isScrolling) && !s_redrawingParent || drawAgainArrow) {
            int textX = s_menuTextPosX;
            s_g.setClip(0, 0, 240, 298);
            if (s_menuTitleID != -1) {
                cSprite titleBoxSprite;
                byte titleText[];
                if (s_menuUseTitleBox) {
                    titleBoxSprite = GetSprite(1, 2);

                    titleBoxSprite.PaintFrame(s_g, 41, 0, s_menuTitleBox_Y, 0, 0, 0);
                }
                if (s_menuID == 0) {
                    s_menuBackgroundSprite.PaintFrame(s_g, 1, 120, 149, 0, 0, 0);
                } else {
                    s_sprFonts[0].SetCurrentPalette(s_menuTitleColor);
                    titleText = GetString(s_menuTitleID);
                    s_sprFonts[0].Str_DrawText(s_g, titleText, 120, s_menuTitlePosY, 0x1000003, s_menuTitleW, 0, -1);
                }
            }
            if (s_menuID != 5) {
                itemsDrawn = 1;
                int hiddenCount = 0;
                // Visible window ends on the selected item. Example: index 5, 4 visible, length 8
                // gives items 2..5; if one of them is hidden, the end grows to 7, and if the
                // window already reaches the end, the start moves back instead.
                int firstItem = ConstrainToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
                int lastItem = ConstrainToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
                for (int item = firstItem; item < lastItem; item++) {
                    if ((s_menuFlags[item] & 0x2) != 0) {
                        hiddenCount++;
                    }
                }
                if (lastItem < s_menuLength) {
                    lastItem += hiddenCount;
                } else {
                    firstItem -= hiddenCount;
                }
                // Clamped again because adding or subtracting the hidden count can leave
                // 0..s_menuLength.
                firstItem = ConstrainToRange(firstItem, 0, s_menuLength);
                lastItem = ConstrainToRange(lastItem, 0, s_menuLength);
                int skipped = 0;
                for (int item = firstItem; item < lastItem; item++) {
                    // skipped counts the items DrawMenuItem reports as not drawn, so
                    // later items move up into their rows.
                    if (!DrawMenuItem(item, firstItem, skipped)) {
                        skipped++;
                    }
                }
                if (s_menuID == 7) {
                    // Menu 7 shows a score row in the 30 px band at y 259, with the label at textX
                    // and the score right-aligned at x 230.
                    s_g.setColor(s_menuHighlightBackColor);
                    s_g.fillRect(0, 259, 240, 30);
                    byte[] scoreText = GetString(24);
                    s_sprFonts[0].SetCurrentPalette(2);
                    s_sprFonts[0].Str_DrawString(s_g, GetString(40), textX, 264, 0);
                    s_sprFonts[0].SetCurrentPalette(7);
                    cSprite.Str_SetEscapedDigitValue(s_totalScore, 0);
                    s_sprFonts[0].Str_DrawString(s_g, scoreText, 230, 264, 8);
                    s_sprFonts[0].SetCurrentPalette(0);
                    if (s_isLeftPressed) {
                        // s_levelDifficulty is 1-based here: difficulty 1 reads string 65553. The
                        // left or right arrow frame changes while that side is pressed.
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 1, 2);
                    } else if (s_isRightPressed) {
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 0, 3);
                    } else {
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 0, 2);
                    }
                }
            } else if (s_isScrolling) {
                int strID = s_scrollStrID;
                byte[] text = null;
                text = GetString(strID);
                if (strID == 65620) {
                    cSprite.Str_SetEscapedStringID(-1, 0);

                }
                s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
                // The line count of the scrolled text is kept in s_scrollTotalLines.
                s_scrollTotalLines = s_sprFonts[0].Str_DrawText(s_g, text, 120, s_menuTextPosY + s_scrollingHeight, 0x1000011, 214, 0, -1);
            } else {
                int page_id = s_menu[s_menuIndex];
                // The page shown is chosen by the id stored in the selected menu entry, not by
                // s_menuIndex itself.
                int[] tuts = TextPages[page_id];
                int textY = 0;
                byte[] text = null;
                s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
                // each entry: string id, sprite id, sprite palette, frame id
                for (int j = 0; j < tuts.length; j += 4) {
                    int stringID = tuts[j + 0];
                    text = GetString(stringID);
                    int frame;
                    int textPosX;
                    int anchor;

                    cSprite sprite;
                    // Entries with an icon start the text at x 52 and wrap it at 185 px. Entries
                    // without one are centred at 120 and wrap at 237 px.
                    if (tuts[j + 1] != -1) {
                        sprite = GetSprite(tuts[j + 1], tuts[j + 2]);
                        frame = tuts[j + 3];
                        textPosX = 52;
                        anchor = 0x1000014;
                    } else {
                        sprite = null;
                        frame = -1;
                        textPosX = 120;
                        anchor = 0x1000011;
                    }
                    int lineY = textY + 40;

                    s_scrollTotalLines = s_sprFonts[0].Str_DrawText(s_g, text, textPosX, lineY + s_scrollingHeight, 0x1000000 | anchor, (sprite != null ? 240 - textPosX : 240) - 3, 0, -1);
                    if (sprite != null) {

                        // The icon is centred on x 25 and on the middle of its text block. The
                        // frame's offset in m_SpriteRect is cancelled so that its box, not its
                        // origin, lands on that point.
                        textPosX -= 27;
                        int centerY = lineY + (s_scrollTotalLines * s_sprFonts[0].Str_GetLineSpacing() >> 1);
                        GetAnimOrFrameRect(sprite, -1, frame, 0);

                        int offsetX = textPosX - m_SpriteRect[0];
                        int offsetY = centerY - m_SpriteRect[1];
                        int spriteX = offsetX - (m_SpriteRect[2] >> 1);
                        int spriteY = offsetY - (m_SpriteRect[3] >> 1);
                        m_SpriteRect[0] = spriteX;
                        m_SpriteRect[1] = spriteY;
                        sprite.PaintFrame(s_g, frame, m_SpriteRect[0], m_SpriteRect[1], 0, 0, 0);
                    }
                    // The next entry starts below this entry's lines plus a 4 px gap.
                    textY += s_scrollTotalLines * s_sprFonts[0].Str_GetLineSpacing();
                    textY += 4;
                }
                // Page counter: escaped digit 0 is the 1-based page and digit 1 is the page count,
                // both used in string 65619.
                cSprite.Str_SetEscapedDigitValue(s_menuIndex + 1, 0);
                cSprite.Str_SetEscapedDigitValue(s_menuLength, 1);
                s_sprFonts[0].SetCurrentPalette(2);
                if (s_isLeftPressed) {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 1, 2);
                } else if (s_isRightPressed) {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 0, 3);
                } else {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 0, 2);
                }
            }
            DrawSoftKeys();
            // State 16 keeps s_needFullRedraw set, so it repaints fully on every frame.
            s_needFullRedraw = false;
            if (m_CurrentState == 16) {
                s_needFullRedraw = true;
            }
            // drawAgainArrow applies to one repaint only.
            drawAgainArrow = false;

        }
        // Incremental frame: only the selected item is repainted. Hidden items before it are still
        // counted so its row matches the full redraw.
        if (s_menuID != 5 && itemsDrawn == 0) {
            s_g.setClip(0, 0, 240, 298);
            int hiddenCount = 0;
            int firstItem = ConstrainToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
            int lastItem = ConstrainToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
            for (int item = firstItem; item < lastItem; item++) {
                if ((s_menuFlags[item] & 0x2) != 0) {
                    hiddenCount++;
                }
            }

            if (lastItem < s_menuLength) {
                lastItem += hiddenCount;
            } else {
                firstItem -= hiddenCount;
            }
            firstItem = ConstrainToRange(firstItem, 0, s_menuLength);
            lastItem = ConstrainToRange(lastItem, 0, s_menuLength);
            for (int item = firstItem, skipped = 0; item < lastItem; item++) {
                if ((s_menuFlags[item] & 0x2) != 0) {
                    skipped++;
                } else if (s_menuIndex == item) {
                    DrawMenuItem(item, firstItem, skipped);
                    break;
                }
            }
        }
        DrawSoftKeys();

        // touch handling for the visible menu items
        int firstItem = ConstrainToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
        int lastItem = ConstrainToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
        int hiddenCount = 0;
        for (int item = firstItem; item < lastItem; item++) {
            if ((s_menuFlags[item] & 0x2) != 0) {
                hiddenCount++;
            }
        }
        if (lastItem < s_menuLength) {
            lastItem += hiddenCount;
        } else {
            firstItem -= hiddenCount;
        }
        int first = ConstrainToRange(firstItem, 0, s_menuLength);
        int last = ConstrainToRange(lastItem, 0, s_menuLength);
        int numSkip = 0;
        // Reset every frame; s_pressedItemIndex goes back to -1 when no row was pressed this frame.
        isItemChosen = false;
        for (int i = first; i < last; i++) {
            if ((s_menuFlags[i] & 0x2) != 0) {
                numSkip++;
            }
            // Menus 7 and 5 get no per-item touch boxes, but hidden items are still counted.
            if (s_menuID == 7 || s_menuID == 5) {
                continue;
            } 
            // Items with any flag set get no touch box unless bit 0x8 is among the flags.
            if (s_menuFlags[i] != 0 && (s_menuFlags[i] & 8) == 0) {
                continue;
            }
            
            // Rows are 30 px tall and hidden items take no row. Example: first 2, i 4, one
            // hidden, s_menuTextPosY 100 gives a touch box at y 127, x 28..211.
            if (pointerPressHW(28, 30 * (i - numSkip - first) + s_menuTextPosY - 8 + 5, 184, 30)) {
                System.out.println("numSkip = " + numSkip + "\nfirstItem = " + first + "\nlastItem = " + last);
                s_pressedItemIndex = i;
                if (s_pressedItemIndex != -1) {
                    cGame.iTouchSelect = i;
                }
                isItemChosen = true;
                s_needFullRedraw = true;
            }
            // A hit sends KEY_NUM5 through keyPressed, so touch uses the same path as key
            // selection.
            if (pointerHW(28, (30 * (i - numSkip - first) + s_menuTextPosY - 8 + 5), 184, 30)) {
                s_game.keyPressed(Canvas.KEY_NUM5);
                s_needFullRedraw = true;
            }
        }
        if (!isItemChosen) {
            s_pressedItemIndex = -1;
        }

        // Menus 3, 4 and 6 always ask for a full redraw on the next frame.
        if (s_menuID == 3 || s_menuID == 4 || s_menuID == 6
        ) {
            s_needFullRedraw = true;
        }

        if (s_menuEnableArrows) {
            s_g.setClip(0, 0, 240, 298);
            // The arrows' Y positions are set for each state before hit testing. A press moves the
            // arrow 2 px and sends KEY_NUM2 or KEY_NUM8.
            if (m_CurrentState == 7) {
                s_menuArrowLeft.m_pY = 56;
                s_menuArrowRight.m_pY = 278;
            }
            if (m_CurrentState == 6) {
                s_menuArrowLeft.m_pY = 118;
                s_menuArrowRight.m_pY = 259;
            }else if(m_CurrentState == 21){
                s_menuArrowLeft.m_pY = 38;
                s_menuArrowRight.m_pY = 264;         
            }
            s_needFullRedraw = true;
            // The left hit box starts 5 px above the arrow and is 26 tall; the right one starts at
            // its Y and is 31 tall.
            if (pointerHW(s_menuArrowLeft.m_pX, s_menuArrowLeft.m_pY - 5, 29, 26)) {
                s_menuArrowLeft.m_pY -= 2;
                s_game.keyPressed(Canvas.KEY_NUM2);
                
            }
            if (pointerHW(s_menuArrowRight.m_pX, s_menuArrowRight.m_pY, 29, 31)) {
                s_menuArrowRight.m_pY += 2;
                s_game.keyPressed(Canvas.KEY_NUM8);
                
            }

            s_menuArrowLeft.DrawAnim(false);
            s_menuArrowRight.DrawAnim(false);
        }
        s_g.setClip(0, 0, 240, 298);
        if (s_menuLeftArrowActor != null) {
            if (s_menuID == 1) {
                // Menu 1 fills two 20x14 patches in a fixed colour, using the full-screen clip,
                // before the left arrow is drawn.
                s_g.setColor(0x00cfe030);
                s_g.fillRect(83, 271, 20, 14);
                s_g.fillRect(148, 271, 20, 14);
            }
            s_g.setClip(s_menuLeftArrowActor.m_pX - 16 + 5, s_menuLeftArrowActor.m_pY, 16, 19);
            s_menuLeftArrowActor.DrawAnim(false);
        }
        if (s_menuRightArrowActor != null) {

            s_g.setClip(s_menuRightArrowActor.m_pX, s_menuRightArrowActor.m_pY, 16, 19);
            s_menuRightArrowActor.DrawAnim(false);
        }
        if (s_menuUseSelectAnim) {
            s_g.setClip(0, 0, 240, 298);
            s_menuSelectAnim.DrawAnim(false);
        }
    }

// Menu setup for cGame: resets the menu state, configures the menu chosen by id,
// draws the backdrop and box, and places the arrows and select animation.
	private static Image s_menuBoxAlphaImage;
	
/**
 * Configures the menu for id and draws its backdrop into s_gMapBuff. A negative id returns before
 * anything changes. Ids 6 and 0 read s_saveFile, so it must be loaded before these menus open.
 */
private static void SetMenuParams(int id)
	{
		if (id < 0)
		{
			return;
		}
		
		int leftSoftkey = -1;
		int rightSoftKey = -1;
		
		// Reset per-menu state first so flags, icons and scroll position from the previous menu
		// never carry over. The menu cases below then set only what differs.
		s_menuScrollCounter = 0;
		s_menuStartChar = 0;
		s_menuStartStep = 1;
		
		//clear menu items flags
		for (int i = 0; i < s_menuFlags.length; ++i)
			s_menuFlags[i] = 0;
		
		//clear icons
		for (int i = 0; i < s_menuIcon.length; ++i)
		{
			s_menuIcon[i] = null;
			s_menuIconAnim[i] = -1;
		}
		
		// A value of -1 means "show every item"; it is replaced by s_menuLength after the switch
		// unless a case sets its own limit.
		s_menuMaxDisplayedItems = -1;

		switch (id)
		{
			case 6:

				s_menu = s_menu_difficulty;
				s_menuTitleID = 65552;
				s_menuType = 0;

				s_menuNormalColor = 0x06;
				s_menuHighlightColor = 0x06;
				s_menuHighlightBackColor = -13148160;
				s_menuTitleColor = 0x06;

				leftSoftkey = 18;
				rightSoftKey = -1;

				s_menuTitlePosY = 16;

				s_menuTextPosX = 120;
				s_menuTextPosY = 75;
				s_menuTextPosFlags = 17;
				s_menuBox_X = 0;
				s_menuBox_Y = 0;
				s_menuBox_W = 240;
				s_menuBox_H = 298;

				// Save byte 191 holds a 1-based difficulty, so a stored 2 selects item 1.
				s_menuIndex = s_saveFile[191] - 1;
				
				s_menuEnableArrows = false;
				s_menuFixedArrowX = false;
				s_useMenuBox = false;
				s_useMenuTranspBox = false;
				s_menuUseTitleBox = true;
				s_menuTitleBox_X = 0;
				s_menuTitleBox_Y = 0;
				s_menuTitleBox_H = 32;
				s_menuTitleFont = 0;
				s_menuItemsFont = 0;
				s_menuUseSelectAnim = true;
				
				
				// Item 2 gets bit 2 while level (0,3) is still locked.
				if (!IsLevelUnlocked(0,3))
					s_menuFlags[2] |= 2;				

				// mark completed difficulties with an icon
				{
					cSprite icon = GetSprite(1, 2);
					// Difficulties 1 to 3 map to items 0 to 2; only completed ones get the icon,
					// the others keep the null/-1 reset above.
					for (int diff = 1; diff <= 3; ++diff)
					{
						if (IsDifficultyCompleted(diff))
						{
							s_menuIcon[diff - 1] = icon;
							s_menuIconAnim[diff - 1] = 5;
						}
					}
				}
				
			break;

		case 2:
			
			leftSoftkey = 18;
			rightSoftKey = -1;

			s_menu = s_menu_levelSelect;
			s_menuTitleID = 65545;
			s_menuType = 0;

			s_menuNormalColor = 11;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = 21759;
			s_menuTitleColor = 0x06;
			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 63;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 0;
			s_menuBox_W = 240;
			s_menuBox_H = 298;
			
			s_menuEnableArrows = true;
			s_menuFixedArrowX = false;
			s_menuMaxDisplayedItems = 8;
			s_useMenuBox = false;
			s_useMenuTranspBox = false;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_needFullRedraw = true;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = true;
			
			break;

		case 7:

			leftSoftkey = -1;
			rightSoftKey = -1;

			s_menu = s_menu_levelSelect;
			s_menuTitleID = 65541;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = 12963361;
			s_menuTitleColor = 0x06;

			// Under parent state 14 the right softkey is offered instead of the left one.
			if (GetParentState(m_CurrentState) == 14)
				rightSoftKey = 19;
			else
				leftSoftkey = 18;

			s_menuTitlePosY = 16;

			s_menuTextPosX = 10;
			s_menuTextPosY = 76;
			s_menuTextPosFlags = 20;
			s_menuBox_X = 0;
			s_menuBox_Y = 55;
			s_menuBox_W = 240;
			s_menuBox_H = 190;

			s_menuEnableArrows = true;
			s_menuFixedArrowX = true;
			s_menuMaxDisplayedItems = 7;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuArrowLeftX = 96;
			s_menuArrowRightX = 96;
			// The selection starts on the last visible row, index 6.
			s_menuIndex = s_menuMaxDisplayedItems - 1;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = false;

			break;
			
		case 3:

			s_menu = s_menu_options;
			s_menuTitleID = 65540;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;

			leftSoftkey = 18;
			rightSoftKey = -1;
			
			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 45;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 0;
			s_menuBox_W = 240;
			s_menuBox_H = 298;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_menuMaxDisplayedItems = 10;
			s_useMenuBox = false;
			s_useMenuTranspBox = false;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_needFullRedraw = true;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuIndex = 1;
			
			//flag section items and the item after them
			for (int i = 0; i < s_menu.length; ++i)
			{
				if (s_menu[i] == 9 || 
					s_menu[i] == 8 || 
					s_menu[i] == 10 || 
					s_menu[i] == 65695)
				{
					s_menuFlags[i] |= 4;
					// Marks the entry after a section item with bit 8. A section item must
					// therefore never be the last entry; at index 14 this write runs past the
					// 15-slot flag array.
					s_menuFlags[i + 1] |= 8;
				} else if (s_menu[i] == 29)
				{
					s_menuFlags[i] |= 4;
				} else if (s_menu[i] == 22)
				{
					if (GetParentState(m_CurrentState) == 16)
						s_menuFlags[i] |= 2;
				}
			}
			s_menuUseSelectAnim = true;
			break;
			
		case 5:
			s_menuType = 0;
			
			s_menuBox_X = 0;
			s_menuBox_W = 240;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_menuTextPosFlags = 17;
			
			// The help screen has two layouts. The scrolling one drops the title (id -1) and the
			// box, and puts the text near the bottom at y 282.
			if (!s_isScrolling)
			{	
				s_menuBox_Y = 34;
				s_menuBox_H = 225;
				s_menuIndex = 0;
				leftSoftkey = 18;
				rightSoftKey = -1;
				s_menuTextPosY = 45;
				s_menuTitlePosY = 10;
				s_menuUseTitleBox = true;
				s_menuNormalColor = 0x06;	
				s_useMenuTranspBox = true;
				
			}
			else
			{
				s_menuBox_Y = 0;
				s_menuBox_H = 298;
				rightSoftKey = -1;
				leftSoftkey = -1;
				s_menuTextPosY = 282;
				s_menuUseTitleBox = false;
				s_menuTitleID = -1;
				s_menuNormalColor = 0x08;
				s_useMenuTranspBox = false;
				
				if (s_scrollStrID == 65620)
				{
					if (GetParentState(m_CurrentState) == 14)
						rightSoftKey = 19;
					else
						leftSoftkey = 18;
				}
				else
				{
					leftSoftkey = 18;
				}
				
			}
			
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;

			s_menuUseSelectAnim = false;
			break;
			case 4:
			{

				s_menuTitleID = s_listBoxTitleID;
				s_menuType = 0;

				s_menuNormalColor = 0x06;
				s_menuHighlightColor = 0x06;
				s_menuHighlightBackColor = -13148160;
				s_menuTitleColor = 0x06;
				
				leftSoftkey = -1;
				rightSoftKey = -1;
			
				s_menuEnableArrows = false;
				s_menuFixedArrowX = false;

				s_menuTextPosFlags = 17;		
				switch (GetParentState(m_CurrentState))
				{
				case 0:
					s_useMenuBox = true;	
					s_useMenuTranspBox = false;
					break;
				
				
				default:				
					s_useMenuBox = false;
					s_useMenuTranspBox = true;
					break;
				}
				
				s_menuBox_X = 0;
				s_menuBox_W = 240;
				
				s_menuIndex = 1;
				s_menu = s_menu_confirm;
				
				// Title 21 starts on item 0 unless the parent state is 16; every other confirm box
				// starts on item 1.
				if (s_listBoxTitleID == 21)
				{
					if ((GetParentState(m_CurrentState) != 16))
					{
						s_menuIndex = 0;
						s_menu = s_menu_confirm;
					}
				}
						
				s_menuLength = s_menu.length;
				
				int maxlines;
				
				s_menuTextPosX = 120;
				s_menuTitleW = 230;
				
				{
					byte[] title = GetString(s_menuTitleID);
					maxlines = s_sprFonts[0].Str_WrapText(title, 0, cSprite.Str_GetStringLen(title) - 1, s_menuTitleW, cSprite.s_linesBuffer);
				}
				
				// Half the wrapped title height at 30 px per line, used to centre the title and
				// push the items below it.
				int titleHeight = (maxlines * (30)) >> 1;

				// One 30 px row per item and per title line, plus padding. Two items and one title
				// line give 132, so Y = 149 - 66 = 83, the title sits at 114 and the items at 139.
				s_menuBox_H = (s_menuLength + maxlines) * 30 + 10 + 32;
				
				//fixed offset box y
				s_menuBox_Y = 149 - (s_menuBox_H >> 1);
				
				s_menuTitlePosY = s_menuBox_Y + titleHeight + 16;
				s_menuTextPosY = s_menuTitlePosY + titleHeight + 10;

				s_menuUseTitleBox = false;
				s_menuTitleBox_X = 0;
				s_menuTitleBox_Y = -10;
				s_menuTitleBox_H = 32;
				s_menuTitleFont = 0;
				s_menuItemsFont = 0;
				s_menuUseSelectAnim = true;
				
				break;
			}
		case 1:
		{
			s_menu = s_menu_inGame;
			s_menuLength = s_menu_inGame.length;
			s_menuTitleID = -1;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;

			leftSoftkey = -1;
			rightSoftKey = -1;
			
			s_menuTextPosX = 120;
			
			s_menuBox_X = 40;
			s_menuBox_W = 160;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuUseTitleBox = false;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = true;
			
			
			int maxlines;
			s_menuIndex = 0;

			
			s_menuTextPosX = 120;
			s_menuTitleW = 150;
			
			{
				
				if (s_menuTitleID != -1)
				{
					byte[] title = GetString(s_menuTitleID);
					maxlines = s_sprFonts[0].Str_WrapText(title, 0, cSprite.Str_GetStringLen(title) - 1, s_menuTitleW, cSprite.s_linesBuffer);
				}
				else
					maxlines = 0;
			}
			
			int titleHeight = (maxlines * (30)) >> 1;

			// The title id was just set to -1, so maxlines is 0 and the height is items * 30 + 45.
			s_menuBox_H = (s_menuLength + maxlines) * 30 + 5 + 32 + 8;
			
			//fixed offset box y
			s_menuBox_Y = 149 - (s_menuBox_H >> 1);
			
			s_menuTitlePosY = s_menuBox_Y + titleHeight + 16;
			s_menuTextPosY = s_menuTitlePosY + titleHeight + 5;
			
			break;
		}

		case 0:
		{
			s_menu = s_menu_main;
			s_menuTitleID = 65536;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x0A;
			s_menuHighlightBackColor = 12963361;
			s_menuTitleColor = 0x06;

			leftSoftkey = -1;
			rightSoftKey = -1;

			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 143;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 118;
			s_menuBox_W = 240;
			s_menuBox_H = 158;
			
			s_menuEnableArrows = true;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuMaxDisplayedItems = 4;
			s_menuIndex = 0;
			s_menuUseTitleBox = false;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = -10;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			
			
			if (m_CurrentState == 6)
			{
				s_menuTitleBox_H = 32;
				s_menuTitlePosY = s_menuTitleBox_H / 2;
				s_menuTextPosY = 143;
				s_menuBox_Y = 118;
				s_menuBox_H = 158;
			}			
			
			// With no current level and the start-up cinematic enabled, item 0 always gets bit 2.
			// Otherwise it gets bit 2 only when the chosen difficulty's save byte at 7 + (d - 1) *
			// 62 is positive and that difficulty is completed. For d = 2 that byte is 69. Either
			// way the selection moves to item 1.
			if (GetCurrentLevel() != -1 || s_disableStartUpCinematic)
			{
				if (s_saveFile[7 + (s_saveFile[191] - 1) * 62] > 0 && 
					IsDifficultyCompleted(s_saveFile[191]))
				{
					s_menuFlags[0] |= 2;
					
					//select the second item
					s_menuIndex = 1;
				}
			}
			else
			{
				s_menuFlags[0] |= 2;
				
				//select the second item
				s_menuIndex = 1;
			}
			
			if (!IGP.IsAvailable())
			{
				//flag the IGP entry when IGP is unavailable
				for (int i = 0; i < s_menu.length; ++i)
				{
					if (s_menu[i] == 65548)
					{
						s_menuFlags[i] |= 2;
					}
				}
			}
			
			s_menuUseSelectAnim = true;
			
			
			break;
		}
		
		default:
		break;
		}
		
		// Open the clip to the full 264x312 buffer so the backdrop below is not cut by a clip left
		// over from earlier drawing.
		if (s_gMapBuff != null)
			s_gMapBuff.setClip(0,0,264, 312);
		
		//draw menu background
		if (id != 8 && 
			id != 1 && 
			!(id == 4 && GetParentState(m_CurrentState) == 16))
		{
			// A confirm box over parent state 0 gets a plain black screen instead of the
			// background sprite.
			if (id == 4 && GetParentState(m_CurrentState) == 0)
			{
				s_gMapBuff.setColor(0);
				s_gMapBuff.fillRect(0,0,240,298);
			}
			else
			{
				if (s_menuBackgroundSprite != null)
				{
					// The main menu uses background frame 0; every other menu uses frame 1.
					if (id == 0)
						DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 0);
					else
						DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 1);
				}
				else
				{
					s_gMapBuff.setColor(HelpBackGroundColor);
					s_gMapBuff.fillRect(0, 0, 240, 298);
				}
			}
				
			if (s_useMenuBox)
			{
				// filled box with a one pixel border around it
				s_gMapBuff.setColor(-13148160);
				s_gMapBuff.fillRect(s_menuBox_X, s_menuBox_Y, s_menuBox_W, s_menuBox_H);
				s_gMapBuff.setColor(-4466345);
				s_gMapBuff.drawLine(s_menuBox_X - 1, s_menuBox_Y - 1, s_menuBox_X + s_menuBox_W, s_menuBox_Y - 1);
				s_gMapBuff.drawLine(s_menuBox_X, s_menuBox_Y + s_menuBox_H, s_menuBox_X + s_menuBox_W, s_menuBox_Y + s_menuBox_H);
				s_gMapBuff.drawLine(s_menuBox_X - 1, s_menuBox_Y, s_menuBox_X - 1, s_menuBox_Y + s_menuBox_H);
				s_gMapBuff.drawLine(s_menuBox_X + s_menuBox_W, s_menuBox_Y, s_menuBox_X + s_menuBox_W, s_menuBox_Y + s_menuBox_H);
			}
			else
			if (s_useMenuTranspBox)
			{
				if (id == 5)
				{
					// draw the alpha image clipped to the box, then restore the clip
					int clipX = s_gMapBuff.getClipX();
					int clipY = s_gMapBuff.getClipY();
					int clipWidth = s_gMapBuff.getClipWidth();
					int clipHeight = s_gMapBuff.getClipHeight();
					s_gMapBuff.setClip(0, s_menuBox_Y - 1, 240, s_menuBox_H + 2);
					s_gMapBuff.drawImage(s_menuBoxAlphaImage, 0, s_menuBox_Y, 0);
					s_gMapBuff.setClip(clipX, clipY, clipWidth, clipHeight);
					s_gMapBuff.setColor(-5592406);
					s_gMapBuff.drawLine(0, s_menuBox_Y, 240, s_menuBox_Y);
					s_gMapBuff.drawLine(0, s_menuBox_Y + s_menuBox_H, 240, s_menuBox_Y + s_menuBox_H);
				}
				else
					DrawAlphaRect(s_gMapBuff, s_menuBox_Y, s_menuBox_H, -5592406);
			}
		}			
		
		s_menuID = id;
		
		// Recomputed for every id. For an id no case handles, such as 8, s_menu and most settings
		// keep the previous menu's values.
		s_menuLength = s_menu.length;
		
		if (s_menuMaxDisplayedItems == -1)
			s_menuMaxDisplayedItems = s_menuLength;
		
		SetSoftKeysLabels(leftSoftkey, rightSoftKey);
				
		if (s_menuEnableArrows)
		{
			if (!s_menuFixedArrowX)
			{
				// Both arrows share one column 24 px left of the text anchor. For x = 120 that
				// gives 96, the same column menu 7 fixes by hand.
				s_menuArrowLeftX = s_menuTextPosX - 14 - 10;
				s_menuArrowRightX = s_menuTextPosX - 14 - 10;				
			}
			
			// With the main menu's text at y 143 and 4 rows, the up arrow sits at 117 and the down
			// arrow at 143 + 120 - 6 = 257.
			s_menuArrowLeftY = s_menuTextPosY - 5 - 15 - 6;
			s_menuArrowRightY = s_menuTextPosY + s_menuMaxDisplayedItems * 30 + 5 - 15 + 4;
			
			// Runs only when arrows are enabled, before the two arrow actors are recreated.
			DestroyMenu();
			
			cSprite arrowSprite = GetSprite(0, 2);
			// The actors start at y 0; their heights are kept in s_menuArrowLeftY and
			// s_menuArrowRightY.
			s_menuArrowLeft =  cActor.StartAnim(arrowSprite, 4, s_menuArrowLeftX, 0, 0);
			s_menuArrowRight =  cActor.StartAnim(arrowSprite, 5, s_menuArrowRightX, 0, 0);
		}
		
		if (s_menuUseSelectAnim && !s_menuLockControls)
		{
			// Stop the old select animation before starting a new one so only one runs. While
			// controls are locked the existing one is kept untouched.
			if (s_menuSelectAnim != null)
			{
				s_menuSelectAnim.StopAnim();
				s_menuSelectAnim = null;
			}
			
			s_menuSelectAnim = cActor.StartAnim(GetSprite(0, 5), 3, 0, 0, 0);
		}
	}

	private static void UpdateMenuInput() {
        CheatKeyPressed();
        if (s_menuLockControls) {
            return;
        }

        if (IsKeyPressed(65568) || s_savedKey == 327712)
        {
            s_savedKey = 0;
            // Entries flagged with bit 1, 2 or 4 cannot be confirmed; the press is dropped and any
            // saved confirm is cleared.
            if ((s_menuFlags[s_menuIndex] & 2) != 0 || (s_menuFlags[s_menuIndex] & 1) != 0 || (s_menuFlags[s_menuIndex] & 4) != 0) {
                return;
            } else if (CheckForSelectAnim()) {
                s_savedKey = 327712;
                return;
            }
            if (s_menuUseSelectAnim) {
                s_menuSelectAnim.SetAnim(3);
            }

			if( s_menuID != 8 )		// no click sound on this menu
				PlaySound(27);
            switch (s_menu[s_menuIndex]) {
                case 65541:
                    s_menuTitleID = 65541;
                    s_menu = s_menu_levelSelect;
                    s_levelDifficulty = 1;
                    PushState(7);
                    return;
                case 65537: {
                    if (s_disableStartUpCinematic) {
                        s_listBoxTitleID = 7;
                        PushState(19);
                    } else {
                        PushState(22);
                    }
                    return;
                }
                case 65539:
                    PushState(22);
                    return;
                case 65538: {
                    s_levelDifficulty =s_saveFile[ 191 ];
					int startLevel;
					// Save layout: difficulty at byte 191, then one 62-byte block per difficulty
					// starting at byte 10; difficulty 2 reads byte 72. A negative value means
					// there is no continue point.
					if( ( startLevel = s_saveFile[ 10 + (s_saveFile[ 191 ] - 1)*62 ] ) >= 0 )	// check if we have continue point
					{
						// 1023 has the low ten bits set, so level 3 opens only once every rare
						// item piece bit is set; otherwise the previous level starts.
						if( startLevel == 3 && GetRareItemPiecesFromSave( s_levelDifficulty ) != 1023 )	// not all pieces of the rare item collected yet
							startLevel--;	// start previous level

						if( GetRareItemPiecesFromSave( s_levelDifficulty ) == 1023 )	// we have collect all pieces of rare item
						{
							// With all pieces and the difficulty completed, level 3 is used
							// whatever the continue point held.
							if( IsDifficultyCompleted( s_saveFile[ 191 ] ) )
								startLevel = 3;
						}
						
						StartLevel( startLevel );	
					}
					else
					{
						// With no continue point, the current level is used; a negative one
						// becomes level 0 and is saved so later continues find it.
						if( ( startLevel = GetCurrentLevel() ) < 0 )
						{
							// make sure we have a continue point
							startLevel = 0;
							SetLastLevel( 0, s_levelDifficulty );
						}

						if( startLevel == 3 && GetRareItemPiecesFromSave( s_levelDifficulty ) != 1023 )	// not all pieces of the rare item collected yet
							startLevel--;	// start previous level
						
						StartLevel( startLevel );
					}
                    return;
                }
                case 3:
                    s_listBoxTitleID = 21;
                    PushState(19);
                    return;
                case 22:
                    s_listBoxTitleID = 23;
                    PushState(19);
                    return;
                case 65536:
                    s_listBoxTitleID = 6;
                    PushState(19);
                    return;
                case 65543:
                    PushAbout();
                    return;
                case 65540: {
                    s_menu = s_menu_options;
                    PushState(24);
                }
                break;
                case 65542:
                    s_menuTitleID = 65542;
                    s_menu = s_menu_help;
                    PushState(20);
                    return;
				case 65544:
                	s_needFullRedraw = true;
                    s_listBoxTitleID = 4;
                    PushState(19);
                    return;

                case 2:
					s_playerPropertiesChanged = -1;
					SwitchState( 10 );
                	return;

                case 65548:
                	freeMenuRes();
                    PushState(8);
                	StopSound(-1);
                	return;

				/////////////////////////////////////////////////////
				////////////   O P T I O N   M E N U   //////////////
                case -1:
					s_needFullRedraw = true;
                    ToggleSoundOnOff();
                	return;
				case -4:
					s_needFullRedraw = true;
					s_bVibrationOn = !s_bVibrationOn;
					Vibrate( 500 );
					return;
				case -2:
					s_needFullRedraw = true;
					ToggleTutorialOnOff();
					return;

			}                                                                             
        } else if (IsKeyPressed(4112) || IsKeyPressed(8256)
                || s_savedKey == 4240 || s_savedKey == 8768) {

            // Left/right only waits on the select animation for option entries (-1 to -4); the key
            // is saved to replay once it finishes.
            if (((s_menu[s_menuIndex] == -1 || s_menu[s_menuIndex] == -2 || s_menu[s_menuIndex] == -3 ||  s_menu[s_menuIndex] == -4))
                    && CheckForSelectAnim()) {

                if (IsKeyPressed(4240)) {
                    s_savedKey = 4240;
                } else {
                    s_savedKey = 8768;
                }
                return;
            }

            if (s_menuUseSelectAnim) {
                s_menuSelectAnim.SetAnim(3);
            }

            switch (s_menu[s_menuIndex]) {
            /////////////////////////////////////////////////////
            ////////////   O P T I O N   M E N U   //////////////
                case -1: 
                	s_needFullRedraw = true;
                    ToggleSoundOnOff();
                	break;
                case -4: s_needFullRedraw = true;
                	s_bVibrationOn = !s_bVibrationOn;
                    Vibrate( 500 );
                    break;
                case -2: 
	                s_needFullRedraw = true;
                    ToggleTutorialOnOff();
                    break;
            }

            // Cleared after handling so a replayed key acts only once.
            s_savedKey = 0;

        }

    }

    private static void DestroyMenu() {
        // Both arrows are created together, so checking the left one covers the right.
        if (s_menuArrowLeft != null) {
            s_menuArrowLeft.StopAnim();
            s_menuArrowLeft = null;

            s_menuArrowRight.StopAnim();
            s_menuArrowRight = null;
        }

        if (s_menuLeftArrowActor != null) {
            s_menuLeftArrowActor.StopAnim();
            s_menuLeftArrowActor = null;
        }
        if (s_menuRightArrowActor != null) {
            s_menuRightArrowActor.StopAnim();
            s_menuRightArrowActor = null;
        }
        if (s_menuSelectAnim != null) {
            s_menuSelectAnim.StopAnim();
            s_menuSelectAnim = null;
        }

    }

    /**
     * Returns true only when the select animation has just been started, and locks controls.
     * Returns false once it is already in anim 4, or when no select animation is used.
     */
    private static boolean CheckForSelectAnim() {
        boolean control;
        if (s_menuUseSelectAnim) {
            if (s_menuSelectAnim.m_nCurrentAnim != 4) {
                s_menuSelectAnim.SetAnim(4);
                control = (s_menuLockControls = true);
            } else {
                control = false;
            }
        } else {
            control = s_menuUseSelectAnim;
        }
        return control;
    }

    private static void PushAbout() {
        s_isScrolling = true;
        s_scrollStrID = 65620;
        PushState(20);
    }

    private static void DrawStringWithLRArrows(Graphics g, final byte[] str, cSprite font, int x, int y, int flag, cSprite spr, int leftAnim, int rightAnim) {
        int width = font.Str_GetStringWidth(str);
        // Arrows sit 15 pixels outside half the text width around x = 120; an 80-pixel string puts
        // them at 65 and 175.
        width = (width >> 1) + 15;

        int arrowY = flag & 2;
        if (arrowY != 0) {
            arrowY = y - (font.Str_GetFontHeight() >> 1);
        } else {
            arrowY = y;
        }

        arrowY -= 4;

        // An arrow is restarted only when its sprite, anim or position changes, so its animation
        // keeps running across frames.
        if (s_menuLeftArrowActor != null && (s_menuLeftArrowActor._sprite != spr || s_menuLeftArrowActor.m_nCurrentAnim != leftAnim
                || s_menuLeftArrowActor.m_pX != 120 - width || s_menuLeftArrowActor.m_pY != arrowY)) {
            s_menuLeftArrowActor.StopAnim();
            s_menuLeftArrowActor = null;
        }
        if (s_menuLeftArrowActor == null) {
            s_menuLeftArrowActor = cActor.StartAnim(spr, leftAnim, 120 - width, arrowY, 3, 0);
        }

        if (s_menuRightArrowActor != null && (s_menuRightArrowActor._sprite != spr || s_menuRightArrowActor.m_nCurrentAnim != rightAnim
                || s_menuRightArrowActor.m_pX != 120 + width || s_menuRightArrowActor.m_pY != arrowY)) {
            s_menuRightArrowActor.StopAnim();
            s_menuRightArrowActor = null;
        }
        if (s_menuRightArrowActor == null) {
            s_menuRightArrowActor = cActor.StartAnim(spr, rightAnim, 120 + width, arrowY, 3, 0);
        }

        font.Str_DrawString(g, str, 120, y, flag);
    }

    private static void ComputeTotalHighScores() {
        s_totalScore = 0;
        // Sums the best scores of levels 0 to 10 at the current difficulty.
        for (int i = 0; i < 11; i++) {
            s_totalScore += GetHighestScoreFromSave(i, s_levelDifficulty);
        }
    }
    private static int[] s_zoomFrom = new int[5];
    private static int[] s_zoomTo = new int[5];
    private static int[] s_zoomFrame = new int[5];
    private static int[] s_zoomColW = new int[5];
    private static int[] s_zoomColH = new int[5];

	// Switch between the 2 loaded main actors
	public static void SwitchMainActors()
	{
		// Position, physics, zoom and timer are read before s_player is reassigned, so the new
		// actor takes them over.
		int curActor = 0;
		int x = s_player.m_pX;
		// Raised by 70 percent of zoom; at zoom 100 that is 70 pixels.
		int y = s_player.m_pY - (70*s_player.m_zoom/100);
		int phyAtt = s_player.m_phyAttrib;
		int zoom = s_player.m_zoom;
		int timer = s_player.m_Timer;

		for( int i = 0; i < 2; i++ )
		{
			if( cGame.s_player == cGame.s_loadedMainActors[ i ] )
			{
				curActor = i;
				break;
			}
		}

		// pick the next loaded actor
		while(true)
		{
			curActor++;
			if( curActor >= 2 )
				curActor = 0;

			if( cGame.s_loadedMainActors[ curActor ] != null )
				break;
		};

		// The outgoing actor is left idle.
		cGame.s_player.SetAnim( cActor.GetIdleAnim() );

		cGame.s_player = cGame.s_loadedMainActors[ curActor ];
		// MoveActorTo takes coordinates with 8 fraction bits, hence the shifts.
		s_player.MoveActorTo( x << 8, y << 8 );
		
		s_player.m_phyAttrib = phyAtt;
		s_player.m_zoom = zoom;
		s_player.m_Timer = timer;

		s_player.SwitchMCState(0);

		s_playerPropertiesChanged = -1;


	}

	private static int s_layerCameraPosition[][] = new int[5][2];

    private static int m_dangerActorId = -1;
    private static int m_dangerScaling = 15;
    private static int m_dangerZoom = 20;
    private static boolean s_flashScreen = false;
    private static byte[] s_currentDialogString;
    private static int s_currentDialogStringIndex;
    private static int s_currentDialogID;
    private static int s_dialogTimer;
    private static int s_dialogTime;
    private static int s_dialogLineDrawn;
    private static int[][] s_DialogDisplayContexts;
    private static int m_SoftKeysBGTopColor = -1;
    private static boolean m_showIGMInGameArrow = false;
    private static boolean s_cinematicsSkip;
    private static boolean s_enableUserSkipCinematic;
    private static int m_segX = 0;
    private static int m_segY = 0;
    private static int[][] s_cheatBossPos = {{-1, -1}, {-1, -1}, {4600, 620}, {-1, -1}, {5200, 790}, {-1, -1}, {3200, 1460}, {-1, -1}, {9000, 400}, {-1, -1}, {-1, -1}};
    private static int[][] Dialogs;
    private static int[] m_nShakeArray = {-3, 3, -3, 3, -2, 2, 0};

    /**
     * Runs one pass of the level selected by updateType: 0 advances game logic, 1 draws the frame,
     * 2 binds the touch-chain sprites, 4 stops all sound, 5 opens the in-game menu, and any other
     * value does nothing. Only Error is caught here, and it is shown in an Alert; exceptions are
     * not caught.
     */
    private static void UpdateLevel(int updateType) {
        try {
            boolean cinematicActive = IsCinematicActive();
            if (updateType == 0) {
                // Only -1 and 1 trigger this. Switching to 66 makes the camera offsets apply once,
                // until something sets the value back to -1 or 1.
                if (m_cameraStaticShowTree == -1 || m_cameraStaticShowTree == 1) {
                    m_cameraStaticShowTree = 66;
                    SetCameraOffsets(30001, 30000);
                }
                s_levelTick++;
                // There are five zoom slots. A slot is free when its total frame count is -1 or it
                // has no actor. Zoom is interpolated from s_zoomFrom to s_zoomTo as the frame runs
                // from 0 to the total.
                for (int i = 0; i < 5; i++) {
                    if (s_zoomActor != null && s_zoomActor[i] != null && s_zoomTotalFrames[i] >= 0) {
                        s_zoomActor[i].m_zoom = Lerp(s_zoomFrom[i], s_zoomTo[i], s_zoomFrame[i], 0, s_zoomTotalFrames[i]);
                        s_zoomActor[i].SetCollisionBox(s_zoomColW[i], s_zoomColH[i]);
                        // The slot is released only after the final frame has been applied.
                        // Incrementing the frame afterwards has no effect because the slot is now
                        // marked -1.
                        if (s_zoomFrame[i] == s_zoomTotalFrames[i]) {
                            s_zoomActor[i] = null;
                            s_zoomTotalFrames[i] = -1;
                        }
                        s_zoomFrame[i]++;
                    }
                }
                if (s_breakSoundDelay > 0) {
                    s_breakSoundDelay--;
                }
                // When skipping is not allowed, or a skip is already in progress, only the menu
                // key is handled. Setting s_cinematicsSkip makes the cinematic branch further down
                // drain every running cinematic in this same tick.
                if (!s_enableUserSkipCinematic || s_cinematicsSkip) {
                    SetSoftKeysLabels(-1, -1);
                    m_SoftKeysBGTopColor = -1;
                    if (IsKeyPressed(262144)) {
                        DisplayIGM();
                        return;
                    }
                } else {
                    if (IsKeyPressed(131072)) {
                        s_cinematicsSkip = true;
                        EndCinematicWait();
                        EndDialog();
                    } else if (IsKeyPressed(262144)) {
                        DisplayIGM();
                        return;
                    }
                    SetSoftKeysLabels(15, -1);
                    m_SoftKeysBGTopColor = -1;
                }
                m_showIGMInGameArrow = true;
                RefreshLayerCameraPosition();
                int objectIndex = 0;
                int actorFlags = 0;
                int zOrder = 0;
                // The offsets table has one more entry than there are objects. The extra last
                // entry marks where the last object's data ends, and the data size at
                // LoadActorInPool relies on it.
                int objectCount = s_gameObjectsRawDataOffsets.length - 1;
                // The zone rectangle reaches 360 to each side and 255 up and down from the camera,
                // which is wider than the 240-pixel screen. For example, a camera at (1000, 500)
                // gives 640..1360 by 245..755. The values are cast to short, so coordinates above
                // 32767 wrap.
                s_currentZoneRect[0] = (short) (s_cameraX - 360);
                s_currentZoneRect[1] = (short) (s_cameraY - 255);
                s_currentZoneRect[2] = (short) (s_cameraX + 360);
                s_currentZoneRect[3] = (short) (s_cameraY + 255);
                long zoneFlags = GetZoneFlags(s_currentZoneRect);
                // Frame time of the first running cinematic track, or -1 if none
                short cinematicFrameTime = -1;
                if (s_cinematicsFrameTime != null) {
                    for (int i = 0; i < s_cinematicsFrameTime.length; i++) {
                        if (s_cinematicsFrameTime[i] >= 0) {
                            cinematicFrameTime = s_cinematicsFrameTime[i];
                            break;
                        }
                    }
                }
                short[] rawDataOffsets = s_gameObjectsRawDataOffsets;
                short[] rawData = s_gameObjectsRawData;
                short[] boundsBuffer = new short[4];
                while (objectIndex < objectCount) {
                    short[] bounds = boundsBuffer;
                    short objectOffset = rawDataOffsets[objectIndex];
                    short uniqueId = rawData[objectOffset + 1];
                    boolean loadable = true;
                    int actorType;
                    cActor actor = s_gameObjectsActor[objectIndex];
                    if (actor != null) {
                        if ((actor.m_updateType == 6 || actor.m_updateType == 46) && actor.m_detectionRect != null) {
                            cActor.CopyRectTo(actor.m_detectionRect, bounds);
                        } else if (actor.m_updateType == 8) {
                            cActor.GetPlatformBoundRect(rawData, objectOffset, bounds, actor, actor.m_actorType);
                        } else if (actor.m_updateType == 30) {
                            // The box hangs downward from pY and is 72 + 10*param tall and 1.5
                            // times as wide. For example, param 3 gives a height of 102 and a
                            // width of 153, centred on pX.
                            int height = actor.GetExtraParam(0) * 10 + 16 + 56;
                            int width = height * 3 / 2;
                            bounds[0] = (short) (actor.m_pX - width / 2);
                            bounds[1] = (short) actor.m_pY;
                            bounds[2] = (short) (actor.m_pX + width / 2);
                            bounds[3] = (short) (actor.m_pY + height);
                        } else if (actor.m_updateType == 31) {
                            // A square around the actor, grown by the parameter plus 30 on every
                            // side.
                            bounds[0] = (short) (actor.m_pX - actor.GetExtraParam(0) - 30);
                            bounds[1] = (short) (actor.m_pY - actor.GetExtraParam(0) - 30);
                            bounds[2] = (short) (actor.m_pX + actor.GetExtraParam(0) + 30);
                            bounds[3] = (short) (actor.m_pY + actor.GetExtraParam(0) + 30);
                        } else if (actor.m_updateType == 51) {
                            actor.GetSwingingLianaBoundingRect(bounds);
                        } else {
                            cActor.CopyRectTo(actor.m_collisionRect, bounds);
                            if (actor.m_actorType == 82) {
                                bounds[1] -= 72;
                            } else if (actor.m_actorType == 151) {
                                bounds[1] -= 24;
                            }
                        }
                        actorType = actor.m_actorType;
                        actorFlags = actor.m_ActorFlags;
                        zOrder = actor.m_z_order;
                    } else {
                        // An unloaded object is skipped only if its zone flags are already cached
                        // and miss the current zone. When the running cinematic is at frame time
                        // 0, every object is examined anyway.
                        if (s_gameObjectsZoneFlags[objectIndex] != -1L && (zoneFlags & s_gameObjectsZoneFlags[objectIndex]) == 0L && cinematicFrameTime != 0) {
                            objectIndex++;
                            continue;
                        }
                        actorType = rawData[objectOffset];
                        if (cActor.GetObjectParam2(actorType, 5) != 0) {
                            short loadState = rawData[objectOffset + 4];
                            loadable = IsObjectLoadable(m_loadedActorsState, objectIndex, loadState);
                            if (loadable) {
                                bounds = s_gameObjectsBoundingBox[objectIndex];
                                int objectFlags = rawData[objectOffset + 6] & 0xffff;
                                actorFlags = ApplyModifiedFlagsToActorFlags(objectIndex, objectFlags | cActor.GetObjectParam2(actorType, 8));
                                zOrder = cActor.GetObjectParam2(actorType, 9);
                            }
                        }
                        // Zone flags are computed lazily, once, from the object's own bounding
                        // box on the first tick that reaches it. After that the cached value is
                        // reused.
                        if (s_gameObjectsZoneFlags[objectIndex] == -1L) {
                            s_gameObjectsZoneFlags[objectIndex] = GetZoneFlags(s_gameObjectsBoundingBox[objectIndex]);
                        }
                    }
                    if (loadable) {
                        // The default of 3 means out of range. Only objects with flag 0x20 are
                        // tested on screen. Any of the bits in 0x20010 caps a result of 1 or more
                        // at 1, so such an object stays active whenever it is tested.
                        int rangeResult = 3;
                        if ((actorFlags & 0x20) != 0) {
                            rangeResult = cActor.OnScreenTest(actorType, bounds, actorFlags, zOrder);
                            if (rangeResult >= 1 && (actorFlags & 0x20010) != 0) {
                                rangeResult = 1;
                            }
                        }
                        // An actor used by a running cinematic is capped at 2, so it is loaded
                        // even when far away. A cap of 2 does not make it active.
                        if (rangeResult > 2 && IsCinematicActive() && IsActorInRunningCinematic(uniqueId)) {
                            rangeResult = cActor.OnScreenTest(actorType, bounds, actorFlags, zOrder);
                            if (rangeResult > 2) {
                                rangeResult = 2;
                            }
                        }
                        // A result of 2 or less keeps the actor loaded, but only 1 or less makes
                        // it active (see the loaded-actor loop). Above 2, the actor is freed
                        // unless it has flag 0x80000 or pending inactive updates.
                        if (rangeResult <= 2) {
                            if (actor == null) {
                                actor = LoadActorInPool(uniqueId, objectOffset, s_gameObjectsRawDataOffsets[objectIndex + 1] - s_gameObjectsRawDataOffsets[objectIndex], objectIndex);
                                actor.SetStatePointer(16777216, objectIndex);
                                actor.m_ActorFlags = actorFlags;
                            }
                            actor.m_RangeResult = rangeResult;
                        } else if (actor != null) {
                            int poolIndex = actor.m_PoolIndex;
                            if ((m_loadedActors[poolIndex].m_ActorFlags & 0x80000) == 0 && !m_loadedActors[poolIndex].HasInactiveUpdateActions()) {
                                FreeActorInPool(poolIndex);
                            } else {
                                actor.m_RangeResult = rangeResult;
                            }
                        }
                    }
                    objectIndex++;
                }
                // The active list is allocated once with room for 128 entries and is refilled from
                // zero every tick.
                if (m_activeActors == null) {
                    m_activeActors = new cActor[128];
                }
                m_activeActorsCount = 0;
                for (int i = 0; i < m_loadedActorsCount; i++) {
                    boolean active = false;
                    cActor actor = m_loadedActors[i];
                    actor.InactiveUpdate();
                    // Actors with uniqueID 9999 or above are re-tested here every tick. Other
                    // actors rely on the m_RangeResult set by the object loop above.
                    if (actor.m_uniqueID >= 9999) {
                        actor.OnScreenTest();
                        if ((actor.m_ActorFlags & 0x20) != 0 && (actor.m_RangeResult <= 1 || (actor.m_ActorFlags & 0x20010) != 0)) {
                            active = true;
                        } else if (IsCinematicActive() && IsActorInRunningCinematic(actor.m_uniqueID)) {
                            active = true;
                        }
                    } else {
                        active = actor.m_RangeResult <= 1;
                    }
                    if (active) {
                        m_activeActors[m_activeActorsCount++] = actor;
                    }
                }
                if (IsUpdatingBlackEdge()) {
                    UpdateBlackEdge();
                }
                boolean dialogBlocking = false;
                if (s_currentDialogString != null) {
                    // A dialog advances only while all player controls are locked. Display type 3
                    // listens only to key 131072. The other types use key mask 327712.
                    boolean advancePressed = cActor.IsAllPlayerControlsLocked() && (s_dialogDisplayType != 3 && IsKeyPressed(327712) || s_dialogDisplayType == 3 && IsKeyPressed(131072));
                    if (advancePressed && s_dialogDisplayType == 3) {
                        EndDialog();
                    } else {
                        if (advancePressed) {
                            NextDialogString();
                            s_dialogTimer = s_dialogTime;
                            ClearKey();
                        }
                        if (s_dialogDisplayType == 3) {
                            SetSoftKeysLabels(15, -1);
                            m_SoftKeysBGTopColor = -1;
                            m_showIGMInGameArrow = true;
                            // Holding one key group lowers the scroll speed to no less than -5,
                            // and the other group raises it to at most 5. With no key held, a
                            // speed below 2 drifts back up to 2, while a speed above 2 is kept.
                            if (IsKeyHold(16388)) {
                                if (s_scrollingSpeed > -5) {
                                    s_scrollingSpeed--;
                                }
                            } else if (IsKeyHold(33024)) {
                                if (s_scrollingSpeed < 5) {
                                    s_scrollingSpeed++;
                                }
                            } else if (s_scrollingSpeed < 2) {
                                s_scrollingSpeed++;
                            }
                            s_scrollingHeight -= s_scrollingSpeed;
                            // Clamped at 0 so the text can never scroll back past its starting
                            // position.
                            if (s_scrollingHeight > 0) {
                                s_scrollingHeight = 0;
                            }
                            int lineSpacing = s_sprFonts[s_DialogDisplayContexts[3][0]].Str_GetLineSpacing();
                            // Advances once the text's bottom has scrolled past the limit. For
                            // example, with 5 lines, a spacing of 12 and s_menuTextPosY of 200,
                            // the limit is -25, which is reached when s_scrollingHeight is -225 or
                            // less.
                            if (s_menuTextPosY + s_scrollingHeight <= s_dialogLineDrawn * -lineSpacing + 35) {
                                NextDialogString();
                                s_dialogTimer = s_dialogTime;
                            }
                        } else if (IsKeyPressed(327712)) {
                            NextDialogString();
                            ClearKey();
                        }
                        // A negative entry in the Dialogs table ends the dialog.
                        if (Dialogs[s_currentDialogID][s_currentDialogStringIndex] <= -1 || s_currentDialogString == null) {
                            EndDialog();
                        }
                        // While a dialog is shown and its timer has run out, the rest of the tick
                        // is skipped, so gameplay stays frozen.
                        dialogBlocking = s_currentDialogString != null && s_dialogTimer <= 0;
                    }
                }
                if (dialogBlocking) {
                    return;
                }
                CheatKeyPressed();
                // Masking with -65 clears bit 64. Likewise, -5 clears bit 4, -3 clears bit 2 and
                // -33 clears bit 32. Each cheat fires once per key press.
                if ((s_isCheatActiveFlag & 64) != 0 && !IsCinematicActive()) {
                    s_fallingParticlesEnabled = !s_fallingParticlesEnabled;
                    s_isCheatActiveFlag &= -65;
                    return;
                } else if ((s_isCheatActiveFlag & 4) != 0 && !IsCinematicActive()) {
                    LevelEnd();
                    s_isCheatActiveFlag &= -5;
                    return;
                } else {
                    if ((s_isCheatActiveFlag & 2) != 0) {
                        s_isCheatActiveFlag &= -3;
                        SetPlayerProperty(5, s_playerProperties[5] + 1, false);
                    }
                    if ((s_isCheatActiveFlag & 32) != 0 && !IsCinematicActive()) {
                        s_isCheatActiveFlag &= -33;
                        // Levels whose entry is -1 have no boss position. The table is indexed by
                        // s_level, so it needs one row per level.
                        if (s_cheatBossPos[s_level][0] != -1) {
                            // Shifting by 8 scales the table coordinates by 256. For example, 4600
                            // becomes 1177600.
                            s_player.MoveActorTo(s_cheatBossPos[s_level][0] << 8, s_cheatBossPos[s_level][1] << 8);
                        }
                    }
                    if (cinematicActive) {
                        if (s_cinematicsSkip) {
                            // A skip runs each cinematic to its end within a single tick, closing
                            // waits and dialogs until nothing is running.
                            while (IsCinematicRunning()) {
                                UpdateCinematic();
                                EndCinematicWait();
                                EndDialog();
                            }
                            TryToStartQueuedCinematic();
                            s_cinematicsSkip = false;
                        } else {
                            UpdateCinematic();
                            TryToStartQueuedCinematic();
                        }
                    } else {
                        // The countdown runs only outside cinematics. When it drops below zero,
                        // the end action runs once (0 kills the player) and the timer goes back to
                        // -1, which means inactive.
                        if (m_CountdownTimer >= 0 && (m_CountdownTimer = m_CountdownTimer - 1) < 0) {
                            switch (m_CountdownEndAction) {
                                case 0:
                                    s_player.Kill();
                                    break;
                                default:
                                    break;
                            }
                            m_CountdownTimer = -1;
                        }
                        // Counts ticks spent outside cinematics.
                        s_scoreData[10]++;
                    }
                    if (m_nShakeScreenTimer > 0) {
                        m_nShakeScreenTimer--;
                        // The offset cycles through the seven-entry table until the timer reaches
                        // 0, and then returns to 0.
                        m_nCurrentShakeOffset = m_nShakeArray[m_nShakeScreenTimer % m_nShakeArray.length];
                    } else {
                        m_nCurrentShakeOffset = 0;
                    }
                    // While a scrolling dialog (type 3) is shown, actors, the player and the
                    // camera are not updated.
                    if (s_currentDialogString == null || s_dialogDisplayType != 3) {
                        cActor.UpdateAnimations();
                        cActor.PreUpdate();
                        for (int i = 0; i < m_activeActorsCount; i++) {
                            m_activeActors[i].update();
                        }
                        s_player.InactiveUpdate();
                        s_player.OnScreenTest();
                        s_player.update();
                        UpdateCamera(true);
                    }
                    // A level change is applied only after all of this tick's updates have run.
                    if (s_nextLevel != s_level) {
                        StartLevel(s_nextLevel);
                    }
                    s_touchChain.UpdateSpriteAnim();
                    s_touchChainItem.UpdateSpriteAnim();
                    return;
                }
            } else if (updateType == 1) {
                cActor.s_drawScareIcon = -1;
                RefreshLayerCameraPosition();
                DrawInterface();
                if (s_currentDialogString == null || s_dialogDisplayType != 3) {
                    cActor.s_context = s_g;
                    DrawMap_UpdateViewBuff(GetLayerCenterCameraX(0) - 120, GetLayerStartY(0, true));
                    DrawGamePlay();
                    if (cActor.s_drawScareIcon != -1) {
                        GetSprite(14, 2).PaintAFrame(s_g, cActor.s_drawScareIcon, 0, cActor.s_scareIconOnScreenX, cActor.s_scareIconOnScreenY, 0, 0, 0);
                    }
                    // The chain is drawn only while the pointer is inside the play area, which
                    // spans x 0..240 and y 43..298 and is offset 43 from the top. It is not drawn
                    // while a soft key is pressed or during cinematics.
                    if (s_pointerDraggingX > 0 && s_pointerDraggingX < 240 && s_pointerDraggingY > 43 && s_pointerDraggingY < 298 && !s_bSoftKeyPressed && !cinematicActive) {
                        GetAnimOrFrameRect(s_player._sprite, s_player.m_nCurrentAnim, s_player.m_nCurrentAFrame, 0);
                        // Chain links from the touch point towards the player's center
                        int stepX = (cActor.s_playerOnScreenX - s_pointerDraggingX) / 4;
                        int stepY = (cActor.s_playerOnScreenY - m_SpriteRect[3] / 2 - s_pointerDraggingY) / 4;
                        for (int i = 1; i < 4; i++) {
                            s_touchChainItem.SetAnimPosition(s_pointerDraggingX + stepX * i, s_pointerDraggingY + stepY * i);
                            s_touchChainItem.PaintSprite(false);
                        }
                        s_touchChain.SetAnimPosition(s_pointerDraggingX, s_pointerDraggingY);
                        s_touchChain.PaintSprite(false);
                    }
                    cActor.s_context = s_g;
                }
                if (s_playerProperties[2] > 0) {
                    DrawProgressBar(60, 45, 120, 11, s_playerProperties[2], cActor.m_FartJumpTimer, -16711936, -1);
                }
                if (cActor.m_zoomTimer > 0) {
                    int zoomTimer = cActor.m_zoomTimer;
                    // Two digits for values below 100. For example, 7 is shown as "07" and 123 as
                    // "123".
                    String zoomText = new StringBuffer().append("").append(zoomTimer / 10).append(zoomTimer % 10).toString();
                    cSprite iconSprite = GetSprite(45, 2);
                    GetAnimOrFrameRect(iconSprite, 0, 0, 0);
                    iconSprite.PaintAFrame(s_g, 0, 0, 200, 69, 0, 0, 0);
                    s_sprFonts[0].Str_DrawString(s_g, zoomText.getBytes(), 200 + m_SpriteRect[2], 69, 36);
                }
                cActor.DrawRareCollectibles();
                cActor dangerActor;
                // SegmentRectIntersect leaves its hit point in m_segX/m_segY. The first call gives
                // the point where the player-to-danger line leaves the player's box, and the
                // second gives the point where it enters the danger actor's box.
                if (m_dangerActorId >= 0 && (dangerActor = GetActorByUID(m_dangerActorId)) != null) {
                    int playerCenterX = (s_player.m_collisionRect[0] + s_player.m_collisionRect[2]) / 2;
                    int playerCenterY = (s_player.m_collisionRect[1] + s_player.m_collisionRect[3]) / 2;
                    int dangerCenterX = (dangerActor.m_collisionRect[0] + dangerActor.m_collisionRect[2]) / 2;
                    int dangerCenterY = (dangerActor.m_collisionRect[1] + dangerActor.m_collisionRect[3]) / 2;
                    if (SegmentRectIntersect(playerCenterX, playerCenterY, dangerCenterX, dangerCenterY, s_player.m_collisionRect)) {
                        int startX = m_segX;
                        int startY = m_segY;
                        if (SegmentRectIntersect(startX, startY, dangerCenterX, dangerCenterY, dangerActor.m_collisionRect)) {
                            int endX = m_segX;
                            int endY = m_segY;
                            // The view box reaches 95 to each side and 102 up and down from the
                            // camera.
                            int[] viewRect = {s_cameraX - 95, s_cameraY - 102, s_cameraX + 95, s_cameraY + 102};
                            // Show the indicator where the segment leaves the view
                            if (SegmentIntersect(startX, startY, endX, endY, viewRect[0], viewRect[1], viewRect[2], viewRect[1])
                                    || SegmentIntersect(startX, startY, endX, endY, viewRect[2], viewRect[1], viewRect[2], viewRect[3])
                                    || SegmentIntersect(startX, startY, endX, endY, viewRect[2], viewRect[3], viewRect[0], viewRect[3])
                                    || SegmentIntersect(startX, startY, endX, endY, viewRect[0], viewRect[3], viewRect[0], viewRect[1])) {
                                // Converts world coordinates to the screen: the camera is at
                                // screen (120, 127), plus the 43-pixel top offset.
                                int screenX = m_segX - (s_cameraX - 120);
                                int screenY = m_segY - (s_cameraY - 127) + 43;
                                // Rounds to the nearest multiple of 45 degrees. For example, 30
                                // becomes 45 and 350 becomes 0.
                                int arrowAngle = (ArcTan(endX - startX, endY - startY) + 360 + 22) % 360 / 45 * 45;
                                PaintZoomedAnimOrFrame(GetSprite(14, 2), 15, 0, screenX + 5, screenY + 13, 0, 40, arrowAngle);
                                PaintZoomedAnimOrFrame(dangerActor._sprite, dangerActor.m_nCurrentAnim, dangerActor.m_nCurrentAFrame, screenX, screenY, 0, m_dangerZoom, 0);
                                String distanceText = new StringBuffer().append("")
                                        .append(Sqrt((long) (endX - m_segX) * (endX - m_segX) + (long) (endY - m_segY) * (endY - m_segY)) / m_dangerScaling)
                                        .toString();
                                // The distance is divided by m_dangerScaling. Its palette
                                // alternates every 3 ticks.
                                s_sprFonts[0].SetCurrentPalette(s_levelTick % 6 < 3 ? 3 : 6);
                                s_sprFonts[0].Str_DrawString(s_g, distanceText.getBytes(), screenX - 5, screenY + 7, 24);
                            }
                        }
                    }
                }
                // The boss bar is drawn only in state 10 with no black edge active. It also needs
                // either a flying level, or a boss with flag 32 that is not in state 30.
                if (!HasBlackEdgeActive() && s_boss != null && (IsFlyingLevel(s_level) || (s_boss.m_ActorFlags & 32) != 0 && s_boss.m_State != 30) && m_CurrentState == 10) {
                    DrawBossHealthBar(79, 274, 158, 12, s_boss.GetBossTotalHP(), s_boss.m_instanceIntArray[2]);
                    SetClipViewport(s_g);
                    cSprite bossIconSprite = s_boss._sprite;
                    bossIconSprite.SetCurrentPalette(0);
                    int bossIconFrame = 14;
                    if (s_boss.m_actorType == 66) {
                        bossIconFrame = 11;
                    } else if (s_boss.m_actorType == 20) {
                        bossIconFrame = 6;
                    } else if (s_boss.m_actorType == 104) {
                        bossIconSprite = GetSprite(1, 2);
                        bossIconFrame = 13;
                    } else if (s_boss.m_actorType == 122) {
                        bossIconSprite = GetSprite(1, 2);
                        bossIconFrame = 15;
                    }
                    bossIconSprite.PaintAFrame(s_g, bossIconFrame, 0, 20, 286, 0, 0, 0);
                }
                // Cleared only after drawing, so the move values cover everything since the last
                // frame was drawn.
                s_cameraXMove = 0;
                s_cameraYMove = 0;
                if (m_CountdownTimer > 0) {
                    // 960 ticks make a minute and 16 ticks make a second. For example, 1000 ticks
                    // shows 1 minute and 2 seconds.
                    int minutes = m_CountdownTimer / 960;
                    int seconds = m_CountdownTimer % 960 / 16;
                    cSprite.Str_SetEscapedDigitValue(minutes, 0);
                    cSprite.Str_SetEscapedDigitValue(seconds < 10 ? 0 : seconds / 10, 1);
                    cSprite.Str_SetEscapedDigitValue(seconds < 10 ? seconds : seconds % 10, 2);
                    s_sprFonts[0].Str_DrawString(s_g, GetString(25), 105, 49, 20);
                }
                // The white flash lasts a single drawn frame.
                if (s_flashScreen) {
                    s_g.setClip(0, 0, 240, 298);
                    s_g.setColor(16777215);
                    s_g.fillRect(0, 0, 240, 298);
                    s_flashScreen = false;
                }
                DrawBlackEdge();
                DrawDialog();
                DrawSoftKeys();
                return;
            } else if (updateType == 4) {
                StopSound(-1);
                Snd_update();
                return;
            } else if (updateType == 5) {
                DisplayIGM();
                return;
            } else if (updateType == 2) {
                m_SoftKeysBGTopColor = -1;
                // The chain and its links share one sprite and differ only in animation (0 and
                // 61).
                cSprite chainSprite = GetSprite(12, 2);
                s_touchChain._sprite = chainSprite;
                s_touchChain.SetAnim(0);
                s_touchChainItem._sprite = chainSprite;
                s_touchChainItem.SetAnim(61);
                return;
            } else {
                return;
            }
        } catch (Error e) {
            Alert alert = new Alert("Exception");
            alert.setString(new StringBuffer().append("update").append(e.toString()).toString());
            alert.setTimeout(3000);
            Display.getDisplay(s_midlet).setCurrent(alert);
        }
    }

////////////////////////////////////////////////////////////////////////////////////
// Main game canvas class And Core Mechanics
//////////////////////////////////////////////////////////////////////////////////// // current dialog lines (refernece to static string)

private static boolean s_dialogIsDirty;

private static int[] s_dialogAuthorInfos;

////////////////////////////////////////////////////////////////////////////////////
// Camera Code
////////////////////////////////////////////////////////////////////////////////////

private static void RefreshLayerCameraPosition() {
	// Figure out parallaxing scroll
	int cameraY, cameraX, mulX, divX, mulY, divY;
	// The main camera is clamped first so that every layer scales from a position already inside
	// the map; 120 and 127 are the offsets the clamps and the parallax formula measure from.
	cameraX = s_cameraX = ConstrainToRange(s_cameraX, 120, s_mapWidth - 120);
	cameraY = s_cameraY = ConstrainToRange(s_cameraY, 127, s_mapHeight - 127);
	for(int i = 0; i < 5; i++) {
		cameraX = s_cameraX;
		cameraY = s_cameraY;
		if(i < 3) {
			// Each level owns 12 factors, 4 per parallax layer in the order mulX, divX, mulY,
			// divY; only layers 0 to 2 scroll at their own rate, and layers 3 and 4 follow the
			// main camera.
			int offset = (s_level * 12) + (i * 4);
			mulX = s_parallaxScaleFactors[offset++];
			divX = s_parallaxScaleFactors[offset++];
			// The offset from the minimum is scaled, not the absolute position, so every layer
			// agrees at the left edge. With mulX 1, divX 2 and s_cameraX 320: (200 * 1 / 2) + 120
			// = 220.
			cameraX = (((s_cameraX - 120) * mulX) / divX) + 120;
			cameraX = ConstrainToRange(cameraX, 120, s_mapWidth - 120);
		}
		if(i < 3) {
			int offset = (s_level * 12) + (i * 4) + 2;
			mulY = s_parallaxScaleFactors[offset++];
			divY = s_parallaxScaleFactors[offset++];
			cameraY = (((s_cameraY - 127) * mulY) / divY) + 127;
			cameraY = ConstrainToRange(cameraY, 127, s_mapHeight - 127);
		}
		s_layerCameraPosition[i][0] = cameraX;
		s_layerCameraPosition[i][1] = cameraY;
	}
}

static int GetLayerCenterCameraX(int layer) {
	// Return camera co-ords for par rendering, or if invalid, the main camera
	if(layer < 5 && layer >= 0) {
		return s_layerCameraPosition[layer][0];
	}
	return s_cameraX;
}
static int GetLayerCenterCameraY(int layer) {
	// Return camera co-ords for par rendering, or if invalid, the main camera
	if(layer < 5 && layer >= 0) {
		return s_layerCameraPosition[layer][1];
	}
	return s_cameraY;
}

////////////////////////////////////////////////////////////////////////////////////
// Active Actor Storage, Manipulation, Painting
////////////////////////////////////////////////////////////////////////////////////

static void AddActorToActiveActorsList(cActor actor) {
	// Adds an actor to be painted in this frame
	if(actor == null)
		return;
	// Refresh the actor's range result before testing it
	actor.OnScreenTest();
	// Only actors with flag 0x20 are listed; out-of-range actors (m_RangeResult above 1) are kept
	// only if 0x10 or 0x20000 is also set.
	if((actor.m_ActorFlags & 0x20) == 0)
		return;
	if(actor.m_RangeResult > 1 && (actor.m_ActorFlags & 0x20010) == 0)
		return;
	m_activeActors[m_activeActorsCount++] = actor;
}

private static void PaintActiveActors(int layer) {
	// Paints all active actors who have the current tile layer as z_order. If layer is negative paint all.
	cActor actor;
	for(int a = 0; a < m_activeActorsCount; a++) {
		// Actors without flag 0x80 stay in the list but are not painted.
		if(((actor = m_activeActors[a]).m_ActorFlags & 0x80) == 0)
			continue;
		if(layer < 0 || layer == actor.m_z_order) {
			m_activeActors[a].Paint();
		}
	}
}


////////////////////////////////////////////////////////////////////////////////////
// Dialog Code
////////////////////////////////////////////////////////////////////////////////////

private static int s_dialogLineStart, s_dialogLineEnd;

private static void ReSpawnShrek() {
	// Restore the player and the level to the last saved state
	s_player = cActor.s_savedMC;
	cActor.StopAllAnims();
	m_CountdownTimer = -1;
	// All live actor and spawn state is rolled back to the last save before the player is
	// respawned.
	DemoteAllCurrentStateToSavedState(m_loadedActorsState, m_loadedActorsState.length);
	DemoteAllCurrentStateToSavedState(m_spawnPointsState, m_spawnPointsState.length);
	// The loop covers one entry fewer than the offsets table.
	int objectCount = s_gameObjectsRawDataOffsets.length - 1;
	for(int i = 0; i < objectCount; i++) {
		s_gameObjectsModifiedActorFlags[i] = 0;
	}
	cActor.ResetAllSavedSubBlockInfo();
	// The maximum health (property 8) must be restored before property 3 is refilled from it
	// below.
	SetPlayerProperty(8, s_savedPlayerProperties[8], false);
	SetPlayerProperty(1, GetRareItemPiecesFromSave(s_levelDifficulty), false);
	// Refill health to the maximum
	SetPlayerProperty(3, s_playerProperties[8], false);
	SetPlayerProperty(0, s_savedPlayerProperties[0], false);
	s_playerRewards = 0;
	// The counter is raised in the saved copy first so the increment survives the copy into
	// s_scoreData and later respawns.
	s_savedScoreData[11]++;
	System.arraycopy(s_savedScoreData, 0, s_scoreData, 0, s_savedScoreData.length);
	if(m_hiddenRegionsState != null) {
		for(int i = 0; i < m_hiddenRegionsState.length; i++) {
			m_hiddenRegionsState[i] = 0;
		}
	}
	// ResetCamera runs before the saved bounds and position are copied back, so those saved values
	// win.
	ResetCamera();
	s_player.MCReSpawn();
	System.arraycopy(s_cameraBoundsSaved, 0, s_cameraBounds, 0, 4);
	s_cameraX = s_cameraXSaved;
	s_cameraY = s_cameraYSaved;
	if(!IsFlyingLevel(s_level)) {
		UpdateCamera(false);
	}
	s_drawBlackEdge = 0;
	RemoveEntities(false);
}

private static void DrawDialog() {
	if(s_currentDialogString == null)
		return;
	// The in-game box is repainted only when dirty; scrolling text is redrawn every frame.
	if(!s_dialogIsDirty && s_dialogDisplayType == 2)
		return;
	cSprite highlightSprite, spr;
	int frame, wrappedLineCount;
	if(s_dialogDisplayType == 2) {
		// In game dialogs closed if selected on touch screen
		if(pointerIn(0, 0, 240, 298) && (s_pointerY <= 278 || s_pointerX >= 40 && s_pointerX <= 200) && m_CurrentState != 16 && ((s_menuID != 4) || (GetParentState(m_CurrentState) != 16))) {
			// A touch inside the play area acts as key code 53 (Canvas.KEY_NUM5), except over the
			// bottom corners below y 278 and outside the pause states.
			s_game.keyPressed(53);
		}
		// The box covers the bottom 52 rows, from y 246 to 298.
		s_g.setClip(0, 182 + 64, 240, 52);
		DrawGradient(s_g, 0, 182 + 64, 240, 52, 0, 0, false, false);
		s_g.setColor((0x8d << 16) | (0xC6 << 8) | (0x3F));
		s_g.drawLine(0, 182 + 64 + 1, 240, 182 + 64 + 1);
		s_g.setColor((0x8d << 16) | (0xC6 << 8) | (0x3F));
		s_g.drawLine(0, 182 + 64 + 50, 240, 182 + 64 + 50);

		// s_dialogAuthorInfos holds 3 ints per author (resource ID, sub ID, frame), indexed by the
		// second entry of the current pair; any negative value skips the portrait.
		int resID = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3)];
		int subID = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3) + 1];
		frame = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3) + 2];
		if(resID >= 0 && subID >= 0 && frame >= 0 && (spr = GetSprite(subID, resID)) != null) {
			spr.PaintAFrame(s_g, frame, 0, 46, 182 + 64 + 49, 0, 0, 0);
		}

		highlightSprite = GetSprite(1, 2);
		highlightSprite.PaintAFrame(s_g, 7, 0, 233, 261, 0, 0, 0);
		
	} else if(s_dialogDisplayType == 3) {
		if(pointerHW(0, 0, 240, 298) && (s_pointerY <= 278 || s_pointerX >= 40 && s_pointerX <= 200)) {
			s_game.keyPressed(53);
		}
	}
	int[] displayContext = s_DialogDisplayContexts[s_dialogDisplayType];
	spr = s_sprFonts[displayContext[0]];
	int gap = displayContext[8];
	int posY;
	if(s_dialogDisplayType == 3) {
		// Scrolling text draws every wrapped line from the start and moves it with
		// s_scrollingHeight instead of paging.
		wrappedLineCount = s_dialogLineEnd;
		posY = s_menuTextPosY + s_scrollingHeight;
	} else {
		int remainingLines = s_dialogLineEnd - s_dialogLineStart;
		wrappedLineCount = remainingLines;
		if (wrappedLineCount > displayContext[7]) {
			wrappedLineCount = displayContext[7];
		}
		// Never leave a single orphan line for the next page. With 5 lines left and a page of 4,
		// draw 3 so the final page holds 2.
		if(remainingLines - wrappedLineCount == 1)
			wrappedLineCount--;
		posY = displayContext[4];
	}
	spr.SetCurrentPalette(displayContext[1]);
	int posX = displayContext[3];
	int maxLineWidth = displayContext[5];
	
	if(s_dialogDisplayType == 3) {
		s_g.setClip(0, 35, 240, 228);
	}
	s_dialogLineDrawn = spr.Str_DrawDialogText(s_g, s_currentDialogString, posX, posY, gap, maxLineWidth, s_dialogLineStart, wrappedLineCount, displayContext[2]);
}

private static void ForceDialogRedraw() {
	if(s_dialogDisplayType == 3 && m_CurrentState != 19 && m_CurrentState != 24) {
		// States 19 and 24 keep their scroll position; all others restart the text at y 263.
		s_menuTextPosY = 263;
	}
	s_dialogIsDirty = true;
}

private static void StartDialog(int dialogID, int duration, int displayType) {
	// Launch a dialog
	cSprite.Str_InitHighlight();
	s_currentDialogID = dialogID;
	s_dialogTimer = duration;
	s_dialogTime = duration;
	s_dialogDisplayType = displayType;
	// Starts at -2 so that the NextDialogString call below lands on pair 0.
	s_currentDialogStringIndex = -2;
	s_dialogLineStart = 0;
	s_dialogLineEnd = 0;
	s_dialogLineDrawn = 0;
	if(s_dialogDisplayType == 3) {
		s_menuTextPosY = 263;
		s_scrollingHeight = 0;
		s_scrollingSpeed = 0;
		// Scrolling text starts with the whole 298-pixel screen blacked out at once.
		ForceInstantBlackEdge(298);
	}
	NextDialogString();
}

private static void EndDialog() {
	// End a dialog prematurely
	if(s_dialogDisplayType == 2) {
		// In game, force a full HUD redraw
		s_playerPropertiesChanged = ~0;
	} else if(s_dialogDisplayType == 3) {
		// Scrolling text, remove the black edge at once
		s_fadeFrames = 4;
		ForceInstantBlackEdge(0);
	}
	s_currentDialogString = null;
	s_dialogDisplayType = -1;
	cSprite.Str_InitHighlight();
}

private static void NextDialogString() {
	// Calls to advance the string
	s_dialogIsDirty = true;
	// Lines remain in the current string, so turn the page by the number of lines actually drawn
	// last time.
	if((s_dialogLineStart + s_dialogLineDrawn) < s_dialogLineEnd) {
		s_dialogLineStart += s_dialogLineDrawn;
		return;
	}
	// Dialogs holds pairs of (string ID, author index), so each step skips 2; a negative string ID
	// ends the dialog and leaves s_currentDialogString null.
	s_currentDialogStringIndex += 2;
	s_currentDialogString = null;
	if(Dialogs[s_currentDialogID][s_currentDialogStringIndex] >= 0) {
		s_currentDialogString = GetString(Dialogs[s_currentDialogID][s_currentDialogStringIndex]);
	}
	if(s_currentDialogString != null) {
		// Wrap text
		int[] displayContext = s_DialogDisplayContexts[s_dialogDisplayType];
		cSprite spr = s_sprFonts[displayContext[0]];
		s_dialogLineEnd = spr.Str_WrapText(s_currentDialogString, 0, (cSprite.Str_GetStringLen(s_currentDialogString) - 1), displayContext[5], cSprite.s_linesBuffer);
		s_dialogLineStart = 0;
		s_dialogLineDrawn = 0;
	}
}

////////////////////////////////////////////////////////////////////////////////////
// Gradient Drawing
////////////////////////////////////////////////////////////////////////////////////

private static void DrawGradient(Graphics g, int x, int y, int width, int height, int colorA, int colorB, boolean axis, boolean mirror) {
	// NOTE: THIS FUNCTION DOES NOT SET CLIPRECT TO THE FULL SCREEN!!!
	int r, b, gb;
	int stepR, stepB, stepG, colorAr, colorAb, colorAg;
	if(colorA == colorB) {
		g.setColor(colorA);
		// Rows are always filled across the full 240 width from the left edge; x and width are not
		// used for filling.
		g.fillRect(0, y, 240, height);
		return;
	}
	
	int count = height;
	int endY = y + height;
	int mirrorThreshold = endY;
	
	// Extract the rgb components from each color
	colorAr = (colorA >> 16) & 0xFF;
	colorAg = (colorA >> 8) & 0xFF;
	colorAb = colorA & 0xFF;
	
	// Calculate the init rgb step values
	stepR = ((((colorB >> 16) & 0xFF) - colorAr) << 7) / count;
	stepG = ((((colorB >> 8) & 0xFF) - colorAg) << 7) / count;
	stepB = (((colorB & 0xFF) - colorAb) << 7) / count;
	
	// Running color components in fixed point (<< 7)
	r = colorAr << 7;
	gb = colorAg << 7;
	b = colorAb << 7;
	
	for(int i = y; i < endY; i++) {
		if(i > mirrorThreshold) {
			mirrorThreshold = endY;
			stepR *= -1;
			stepG *= -1;
			stepB *= -1;
		}
		g.setColor(0xFF000000 | (r >> 7) << 16 | (gb >> 7) << 8 | (b >> 7));
		g.fillRect(0, i, 240, 1);
		r += stepR;
		gb += stepG;
		b += stepB;
	}
}

private static boolean IsUpdatingBlackEdge() {
	return (s_drawBlackEdgeCur != s_drawBlackEdge);
}

private static void ForceInstantBlackEdge(int depth) {
	s_drawBlackEdge = s_drawBlackEdgeCur = depth;
}

public static boolean HasBlackEdgeActive() {
	return (s_drawBlackEdgeCur != 0);
}

private static void UpdateBlackEdge() {
	if(s_drawBlackEdge == s_drawBlackEdgeCur) return;
	
	int delta = s_drawBlackEdge - s_drawBlackEdgeCur;
	// The edge moves 10 pixels per frame and snaps once within 10. Growing from 0 to 298 takes 30
	// calls: 29 steps to 290, then a snap.
	if(delta > -10 && delta < 10) {
		s_drawBlackEdgeCur = s_drawBlackEdge;
	} else {
		s_drawBlackEdgeCur += (delta > 0 ? 10 : -10);
	}
	
	if(delta < 0) {
		// The black edge is shrinking and uncovers the status panel, so force a refresh of the status panel
		s_playerPropertiesChanged = ~0;
	}
}

private static void DrawBlackEdge() {
	if(s_drawBlackEdgeCur <= 0) return;

		
	s_g.setClip(0, 0, 240, 298);
	s_g.setColor(0);
	s_g.fillRect(0, 0, 240, s_drawBlackEdgeCur);
	// The bottom bar is skipped while a clean in-game dialog is shown, because that box is not
	// repainted until dirty and the bar would cover it.
	if(s_dialogIsDirty || s_dialogDisplayType != 2)
		s_g.fillRect(0, (298 - s_drawBlackEdgeCur), 240, s_drawBlackEdgeCur);
}


////////////////////////////////////////////////////////////////////////////////////
// Draw Interface Code
////////////////////////////////////////////////////////////////////////////////////


private static void DrawInterface() {
	cSprite spr;
	// Draw the bgbar always
	s_g.setClip(0, 0, 240, 43);
	if(s_playerPropertiesChanged == ~0) {
		DrawInterfaceBG(0, 0, 240, 43);
	}
	
	// Hearts
	System.out.println("hanghanghang");
	if((s_playerRewards & 8) != 0 || (s_heartsToReplenish > 0 && s_hudAnims[3] == null)) { // Give a life point
		int health = s_playerProperties[3];
		// Health counts half hearts, 2 per heart. With health 5 and nothing pending this gives 1,
		// so the animation targets the heart at index (5 - 2) / 2 = 1, x = 80 + 13 + 6 = 99.
		s_heartsToReplenish = (health % 2) - s_heartsToReplenish;
		if(s_heartsToReplenish != 0)
			health -= (s_heartsToReplenish << 1);
		else
			health -= 1;
		int x, y;
		// Hearts 0 to 2 sit on the top row at x = 80 + 13 * index; later hearts go on a second row
		// at y 12, shifted right by 6.
		if(health / 2 < 3) {
			x = 80 + (health / 2) * 13 + 6;
			y = 0;
		} else {
			x = 86 + ((health - 6) / 2) * 13 + 6;
			y = 12;
		}
		s_hudAnims[3] = cActor.StartAnim(GetSprite(12, 2), 19, x , y + 13, 3, 401408);
		s_playerRewards &= ~8;
	}
	cActor anim;
	if((anim = s_hudAnims[3]) != null) {
		// Whether the animation ends or is flagged 0x1000, the hearts are marked dirty so the
		// final frame is replaced by the static one.
		if(anim.IsAnimEnded() || (anim.m_ActorFlags & 0x1000) != 0) {
			s_playerPropertiesChanged |= 8;
			s_hudAnims[3].StopAnim();
			s_hudAnims[3] = null;
		} else {
			s_playerPropertiesChanged |= 8;
		}
	}
	if(s_playerPropertiesChanged == ~0 || s_hudShrekAnimActor != null) { // Changes??
		if(s_hudShrekAnimActor != null && s_hudShrekAnimActor.m_nCurrentAnim == -1) // Has the HUD animation ended?
		{
			s_hudShrekAnimActor.StopAnim();
			s_hudShrekAnimActor = null;
		}
		if(s_hudShrekAnimActor == null && s_currentHudShrekAnim != -1) // Restart?
		{
			s_hudShrekAnimActor = cActor.StartAnim(GetSprite(1, 2), s_currentHudShrekAnim, 2 /*LEFTOFFSET*/, 0, 14, 401408);
			// Cleared so the requested animation starts only once.
			s_currentHudShrekAnim = -1;
		}
		
		DrawInterfaceBG(18, 0, 53, 40);

		// Draw the HUD animation or the static frames
		// Check whether we are in the pause menu or in game
		s_g.setClip(0, 0, 240, 43);
		if(s_hudShrekAnimActor != null) {
			s_hudShrekAnimActor.DrawAnim(false);
		} else if(s_player.m_actorType != 50 && s_player.m_actorType != 51) {
			int givenFrame = 0;
			if (m_CurrentState != 16 && (s_menuID != 4 || GetParentState(m_CurrentState) != 16)) {
				// In game
				givenFrame = s_player.m_actorType == 0 ? 15 : 18;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 2 /*LEFTOFFSET*/, 0, 0, 0, 0);
				givenFrame = s_player.m_actorType == 0 ? 20 : 19;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 47, 16, 0, 0, 0);
			} else {
				// In menu
				givenFrame = s_player.m_actorType == 0 ? 39 : 38;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 0, 0, 0, 0, 0);
				givenFrame = s_player.m_actorType == 0 ? 38 : 39;
				int offset = s_player.m_actorType == 0 ? 47 : 35;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, (offset-2), 0, 0, 0, 0);
			}
		} else if (m_CurrentState != 16 && (s_menuID != 4 || GetParentState(m_CurrentState) != 16)) {
			// In game
			int givenFrame = s_player.m_actorType == 50 ? 42 : 43;
			GetSprite(1, 2).PaintFrame(s_g, givenFrame, 10, 0, 0, 0, 0);
		} else {
			// In menu
			int givenFrame = s_player.m_actorType == 50 ? 44 : 45;
			GetSprite(1, 2).PaintFrame(s_g, givenFrame, 10, 0, 0, 0, 0);
		}
		s_g.setClip(0, 0, 240, 43);
	}
	
	if (HasPlayerPropertyChanged(0) || 
		HasPlayerPropertyChanged(1) || 
		HasPlayerPropertyChanged(3) || 
		HasPlayerPropertyChanged(8)) { // Status panel changed??
		int i, halfHeart =0, frame, shownHealth, b;
		i = s_playerProperties[1];
		spr = GetSprite(1, 2);
		DrawInterfaceBG(110, -2, 130, 42);

		// Draw the rare item frame
		spr.PaintFrame(s_g, 4, 135, 3, 0, 0, 0);
		
		// Draw the rare item pieces that are collected
		for (b = 0; b < 10; b++) {
			// Bit b of property 1 marks rare item piece b as collected, for up to 10 pieces.
			if ((i & (1<<b)) != 0) {
				spr.PaintFrame(s_g, 5 + b, 135, 3, 0, 0, 0);
			}
		}
		
		// Next draw the collectable count
		i = s_playerProperties[0];
		s_g.setClip(0, 0, 240, 43);
		spr = s_sprites[cActor.s_generalCollectableSpriteId];
		frame = 3;
		
		spr.PaintFrame(s_g, frame, 210, 11, 0, 0, 0);
		s_g.setClip(0, 0, 240, 43);
		s_sprFonts[0].SetCurrentPalette(6);
		s_sprFonts[0].Str_DrawString(s_g, GetString(32), 193, 27, 0);
		cSprite.Str_SetEscapedDigitValue(i,0);
		s_sprFonts[0].Str_DrawString(s_g, GetString(26), 193, 27, 8);
		
		// Finally draw the hp level of the player
		i = s_playerProperties[8];
		DrawInterfaceBG(70, 0, 59, 14);
		frame = shownHealth = b = 0;
		spr = GetSprite(1, 2);
		shownHealth = s_playerProperties[3] - (s_heartsToReplenish << 1);
		for (halfHeart=0; halfHeart < i; halfHeart+=2) {
			// Frame 31 is a full heart, 33 a half heart and 32 an empty one; health still pending
			// replenishment is drawn as missing.
			if (halfHeart < shownHealth) {
				if (halfHeart + 1 < shownHealth) {
					frame = 31;
				} else {
					frame = 33;
				}
			} else {
				frame = 32;
			}
			int x, y;
			if (b < 3) {
				x = 80 + (b) * 13;
				y = 0;
			} else {
				x = 86 + (b-3) * 13;
				y = 12;
			}
			spr.PaintFrame(s_g, frame, x, y, 0, 0, 0);
			b++;
		}
	}// end hp
	
	if (HasPlayerPropertyChanged(5)) {
		int x = 0, y = 0;
		
		if (s_player.m_actorType != 50 && s_player.m_actorType != 51) {
			x = 78;
			y = 90;
		} else {
			x = 58;
			y = 70;
		}
		DrawInterfaceBG(x, 26, 13, 12);
		s_sprFonts[0].SetCurrentPalette(6);
		s_sprFonts[0].Str_DrawString(s_g, GetString(32), x, 28, 0);
		cSprite.Str_SetEscapedDigitValue(s_playerProperties[5],0);
		DrawInterfaceBG(y, 28, 17, 20);
		s_sprFonts[0].Str_DrawString(s_g, GetString(24), y, 28, 0);
	}
	
	// Change flags are cleared only after drawing, so the next frame repaints just what changes
	// again.
	s_playerPropertiesChanged = 0;
}
    private static short[][] s_TilesetMapDataInfo = new short[5][2];
    private static int[] PlayerPropertiesMinMax;
    private static int[] DifficultyDamageModifier = {0, 1, 2};
    private static int[] HealthPotionModifier = {2, 2, 2};

    public static void SetShrekHudAnim(int shrekAnim) {
        s_currentHudShrekAnim = shrekAnim;
    }

    private static void DrawInterfaceBG(int x, int y, int width, int height) {
        s_g.setClip(x, y, width, height);
        cSprite sprHUD = GetSprite(1, 2);
        sprHUD.PaintFrame(s_g, 0, 20, 0, 0, 0, 0);
    }

    static void GiveReward(int rewardId) {
        switch (rewardId) {
            case 1:
                // Sound 14 plays only when no looping sound is active.
                if (s_loopingSound == -1) {
                    PlaySound(14);
                }
                SetPlayerProperty(5, s_playerProperties[5] + 1, false);
                // falls through: reward 1 also sets its reward bit
            case 3:
                // Reward 1 sets bit 1 (value 2) and reward 3 sets bit 3 (value 8). Any other id
                // changes nothing.
                s_playerRewards |= 1 << rewardId;
                break;
        }
    }

    static void SetPlayerProperty(int index, int value, boolean checkMax) {
        // PlayerPropertiesMinMax holds a min/max pair per property. Index 3 uses entries 6 and 7.
        int minIdx = index << 1;
        // Reaching 100 on property 0 grants reward 1 and resets the property
        if (checkMax && index == 0 && value == 100) {
            // This runs before clamping. GiveReward raises property 5 with checkMax false, so this
            // branch is not re-entered.
            GiveReward(1);
            value = 0;
        }
        int clamped;
        // The value is stored clamped. The change bit is set only when the clamped value differs
        // from the current one, so repeated equal writes do not flag a change.
        if ((clamped = ConstrainToRange(value,
                PlayerPropertiesMinMax[minIdx],
                PlayerPropertiesMinMax[minIdx + 1])) != s_playerProperties[index]) {
            s_playerPropertiesChanged |= 1 << index;
            s_playerProperties[index] = clamped;
        }
    }

    static int GetPlayerProperty(int index) {
        return s_playerProperties[index];
    }

    private static boolean HasPlayerPropertyChanged(int index) {
        if ((s_playerPropertiesChanged & 1 << index) != 0) {
            return true;
        }
        return false;
    }

    static void UpdateInvincibilityTimer() {
        // The counter stops at 0 and never goes negative.
        if (s_playerProperties[6] > 0) {
            s_playerProperties[6]--;
        }
    }

    // Damage gets a per-difficulty bonus; healing is scaled by a per-difficulty factor
    static int HealthModifier(int amount, boolean isDamage) {
        if (isDamage) {
            // s_levelDifficulty is 1-based, 1 to 3. At difficulty 3, damage 5 becomes 7. Healing
            // of 10 becomes 20 at every difficulty, since all factors are 2.
            return amount + DifficultyDamageModifier[s_levelDifficulty - 1];
        }
        return amount * HealthPotionModifier[s_levelDifficulty - 1];
    }

    // Confirm dialog response handler
    private static void PerformReaction() {
        // Any nonzero answer cancels: only m_StateTick is reset and no action runs.
        if (s_listBoxAnswer != 0) {
            m_StateTick = 0;
            return;
        }
        switch (s_listBoxTitleID) {
            case 4:
                SwitchState(12);
                return;
            case 21:
                RestartLevel();
                return;
            case 6:
                s_menuIndex = 0;
                DestroyLevel();
                GoToMainMenu();
                return;
            case 23:
                ResetRecordStore(false);
                break;
            case 7:
                // The record store is reset before saving, so the save starts from the reset
                // state.
                ResetRecordStore(false);
                SaveToRecordStore();
                PushState(22);
                break;
        }
    }

    private static void CreateAlphaSplash() {
        // 45600 = 240 * 190 pixels, each 0x90 alpha black.
        int[] rgb = new int[45600];
        for (int y = 0; y < 190; y++) {
            for (int x = 0; x < 240; x++) {
                rgb[y * 240 + x] = 0x90000000; // semi-transparent black
            }
        }
        s_splashAlphaImage = Image.createRGBImage(rgb, 240, 190, true);
        System.gc();
    }

    private static void CreateMenuBoxAlphaSplash() {
        // 54000 = 240 * 225 pixels.
        int[] rgb = new int[54000];
        for (int y = 0; y < 225; y++) {
            for (int x = 0; x < 240; x++) {
                rgb[y * 240 + x] = 0x90000000; // semi-transparent black
            }
        }
        s_menuBoxAlphaImage = Image.createRGBImage(rgb, 240, 225, true);
        System.gc();
    }

    private static void TurnSoundOn() {
        s_snd_soundEnabled = true;
        PlaySound(11);
    }

    private static void TurnSoundOff() {
        StopSound(-1);
        s_snd_soundEnabled = false;
    }

    private static void ToggleSoundOnOff() {
        if (s_snd_soundEnabled) {
            TurnSoundOff();
        } else {
            TurnSoundOn();
        }
    }

    private static void ToggleTutorialOnOff() {
        s_optionsIsTutorialEnabled = !s_optionsIsTutorialEnabled;
    }

    // ========== Softkeys ==========
    private static int[] m_CurrentSoftKeyLabels = new int[2];
    private static int m_SoftKeysDirtyFlags;

    private static void SetSoftKeyLabel(int keyIndex, int labelId) {
        // keyIndex 0 writes slot 1, and every other index writes slot 0. The dirty bit matches the
        // slot written.
        int i = (keyIndex == 0 ? 1 : 0);
        if (m_CurrentSoftKeyLabels[i] != labelId) {
            m_CurrentSoftKeyLabels[i] = labelId;
            m_SoftKeysDirtyFlags |= 1 << i;
        }
    }

    private static void SetSoftKeysLabels(int leftLabel, int rightLabel) {
        SetSoftKeyLabel(0, leftLabel);
        SetSoftKeyLabel(1, rightLabel);
        m_showIGMInGameArrow = false;
        m_SoftKeysBGTopColor = -13148160;
    }

    private static void DrawSoftKeys() {
        // The band is line spacing + 4 pixels tall. With spacing 12 it is 16 pixels tall, starting
        // at y 282.
        int softKeyHeight = (s_sprFonts[0].Str_GetLineSpacing() + 1) + 3;
        int screenHeight = 298;
        int screenWidth = 240;
        int y = screenHeight - softKeyHeight;
        s_g.setClip(0, y, screenWidth, softKeyHeight);

        if (m_SoftKeysBGTopColor != -1) {
            if ((s_menuID != 4 || GetParentState(m_CurrentState) != 0) && s_menuID != 8) {
                cSprite sprHUD = GetSprite(1, 2);
                sprHUD.PaintFrame(s_g, 3, 0, y, 0, 0, 0);
            }
        }

        cSprite sprButtons = GetSprite(0, 2);
        if (m_showIGMInGameArrow) {
            if (pointerPressHW(0, 283, 43, 25)) {
                sprButtons.PaintFrame(s_g, 14, 0, 281, 0, 0, 0);
            } else {
                sprButtons.PaintFrame(s_g, 15, 0, 281, 0, 0, 0);
            }
        }

        s_sprFonts[0].SetCurrentPalette(6);

        // Left softkey
        if (m_CurrentSoftKeyLabels[0] > 0) {
            if (pointerPressHW(0, 283, 43, 25)) {
                sprButtons.PaintFrame(s_g, 8, 0, 281, 0, 0, 0);
            } else {
                sprButtons.PaintFrame(s_g, 9, 0, 281, 0, 0, 0);
            }
            byte[] str = GetString(m_CurrentSoftKeyLabels[0]);
            s_sprFonts[0].Str_DrawString(s_g, str, 2, screenHeight - 3, 36);
        }

        // Right softkey
        if (m_CurrentSoftKeyLabels[1] > 0) {
            if (pointerPressHW(197, 283, 43, 25)) {
                sprButtons.PaintFrame(s_g, 8, screenWidth, 281, 1, 0, 0);
            } else {
                sprButtons.PaintFrame(s_g, 9, screenWidth, 281, 1, 0, 0);
            }
            byte[] str = GetString(m_CurrentSoftKeyLabels[1]);
            s_sprFonts[0].Str_DrawString(s_g, str, screenWidth - 2, screenHeight - 3, 40);
        }
    }
    private static int s_mapBuffTX0, s_mapBuffTY0, s_mapBuffTX1, s_mapBuffTY1;

    private static void CreateMapBuffImage() {
        // 264 x 312 is 11 x 13 tiles of 24 pixels, one tile column wider than the 240-pixel view.
        int buffW = 264;
        int buffH = 312;
        // The image and its Graphics are created once and then reused. s_updateMapAll forces the
        // next view update to redraw every tile.
        if (s_imgMapBuff == null) {
            s_imgMapBuff = Image.createImage(buffW, buffH);
        }
        if (s_gMapBuff == null) {
            s_gMapBuff = s_imgMapBuff.getGraphics();
        }
        s_updateMapAll = true;
    }

    private static void DrawFrameToBackBuffer(cSprite sprFrame, int frameID, int x, int y,
                                              int palette) {
        sprFrame.SetCurrentPalette(palette);
        // Always paints frame 0 at (120, 149) in the back buffer
        sprFrame.PaintFrame(s_gMapBuff, 0, 120, 149, 0, 0, 0);
    }

    private static void DrawBackBuffer(Graphics g, int x, int y) {
        g.drawImage(s_imgMapBuff, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // None_Parallax_Background_Layers: only layer 0 renders into the view buffer
    private static int[] None_Parallax_Background_Layers = {0};

    // Redraws the tiles that scrolled into view, then copies the wrapped buffer to the screen
    private static void DrawMap_UpdateViewBuff(int x, int y) {
        int[] layers = None_Parallax_Background_Layers;
        int cellLeft = x;
        int cellTop = y;
        int cellWidth = 24;
        int cellHeight = 24;
        // This is the visible tile range. For x = 50, mapX0 = 2 and mapX1 = (50 + 239) / 24 = 12,
        // which is 11 columns and exactly fits the 11-column buffer.
        int mapX0 = cellLeft / cellWidth;
        int newMapX0 = mapX0;
        int mapX1 = (cellLeft + 240 - 1) / cellWidth;
        int newMapX1 = mapX1;
        int mapY0 = cellTop / cellHeight;
        int mapY1 = (cellTop + 255 - 1) / cellHeight;
        int i;
        for (i = 0; i < layers.length; i++) {
            int layerID;
            if ((layerID = layers[i]) < 0)
                continue;
            if (s_updateMapAll || (mapX0 == s_mapBuffTX0 && mapX1 == s_mapBuffTX1)) {
                // Full update or no X change
            } else if (mapX1 >= s_mapBuffTX0 && mapX0 <= s_mapBuffTX1) {
                // Partial update (recycle buffer)
                if (mapX0 < s_mapBuffTX0) {
                    // The new columns are drawn at full height here. Narrowing newMapX0 or
                    // newMapX1 stops the row strip below from drawing the same columns again.
                    newMapX0 = s_mapBuffTX0;
                    DrawMap_DrawTiles(layerID, mapX0, mapY0, s_mapBuffTX0 - 1, mapY1);
                } else if (mapX1 > s_mapBuffTX1) {
                    newMapX1 = s_mapBuffTX1;
                    DrawMap_DrawTiles(layerID, s_mapBuffTX1 + 1, mapY0, mapX1, mapY1);
                }
            } else {
                // With no overlap at all, nothing in the buffer can be reused, so the whole range
                // is redrawn.
                s_updateMapAll = true;
            }

            if (!s_updateMapAll && (mapY0 != s_mapBuffTY0 || mapY1 != s_mapBuffTY1)) {
                if (mapY1 >= s_mapBuffTY0 && mapY0 <= s_mapBuffTY1) {
                    if (mapY0 < s_mapBuffTY0) {
                        DrawMap_DrawTiles(layerID, newMapX0, mapY0, newMapX1, s_mapBuffTY0 - 1);
                    } else if (mapY1 > s_mapBuffTY1) {
                        DrawMap_DrawTiles(layerID, newMapX0, s_mapBuffTY1 + 1, newMapX1, mapY1);
                    }
                } else {
                    s_updateMapAll = true;
                }
            }
            if (s_updateMapAll) {
                DrawMap_DrawTiles(layerID, mapX0, mapY0, mapX1, mapY1);
            }
        }

        // The drawn range is stored only after all layers are done, because the next call compares
        // against it to find the tiles that newly appeared.
        s_updateMapAll = false;
        s_mapBuffTX0 = mapX0;
        s_mapBuffTY0 = mapY0;
        s_mapBuffTX1 = mapX1;
        s_mapBuffTY1 = mapY1;

        // Draw from buffer to screen
        int bufW = 264;
        int bufH = 312;
        // These are buffer positions after wrapping. For cellLeft 300, bufLeft = 36 and bufRight =
        // 540 % 264 = 12. Because right is less than left, the view wraps and is copied in pieces.
        int bufLeft = cellLeft % bufW;
        int bufTop = cellTop % bufH;
        int bufRight = (cellLeft + 240) % bufW;
        int bufBottom = (cellTop + 255) % bufH;

        if (bufRight > bufLeft) {
            if (bufBottom > bufTop) {
                DrawMap_DrawBuff2Screen(bufLeft, bufTop, 0, 43);
            } else {
                DrawMap_DrawBuff2Screen(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen(bufLeft, 0, 0, 298 - bufBottom);
            }
        } else {
            if (bufBottom > bufTop) {
                DrawMap_DrawBuff2Screen(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen(0, bufTop, 240 - bufRight, 43);
            } else {
                DrawMap_DrawBuff2Screen(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen(bufLeft, 0, 0, 298 - bufBottom);
                DrawMap_DrawBuff2Screen(0, bufTop, 240 - bufRight, 43);
                DrawMap_DrawBuff2Screen(0, 0, 240 - bufRight, 298 - bufBottom);
            }
        }
    }

    // ========== Draw tiles into the map buffer ==========
    private static void DrawMap_DrawTiles(int layerID, int startX, int startY, int endX, int endY) {
        short[] mapData;
        if ((mapData = s_TilesetMapData[layerID]) == null)
            return;

        cSprite sprTile = s_sprTilesets[layerID];
        int cellWidth = 24;
        int cellHeight = 24;
        int mapWidth = s_TilesetMapDataInfo[layerID][0];
        int mapHeight = s_TilesetMapDataInfo[layerID][1];

        // When the range runs past the map's right or bottom edge, idx is recomputed per tile with
        // modulo so the map repeats. Otherwise idx just advances linearly.
        boolean loopAround = endX >= mapWidth || endY >= mapHeight;
        int idx = startX + (startY * mapWidth);
        // endIdxOffset is used with the -1 applied after each row. With mapWidth 100, startX 2 and
        // endX 12, a row leaves idx at its start plus 11; adding 100 - 10 - 1 = 89 lands on column
        // 2 of the next row.
        int endIdxOffset = mapWidth - (endX - startX);

        for (int y = startY; y <= endY; y++) {
            // The modulo by 13 rows and 11 columns matches the 264x312 buffer at 24 pixels per
            // tile, so each map tile always lands in the same buffer cell.
            int drawY = (y % 13);  // the buffer is 13 tiles tall
            for (int x = startX; x <= endX; x++) {
                int drawX = (x % 11);  // the buffer is 11 tiles wide
                if (loopAround)
                    idx = (x % mapWidth) + ((y % mapHeight) * mapWidth);
                DrawTile(s_gMapBuff, sprTile, drawX * cellWidth, drawY * cellHeight,
                        (mapData[idx] == -1) ? -1 : mapData[idx] & 0x3FFF,
                        mapData[idx] & 0x8000);
                idx++;
            }
            idx += endIdxOffset - 1;
        }
    }
    private static int k_rewardMainHeight = 184;

    static void StartChestRewardEffect() {
        if (!s_chestRewardEffect) {
            s_chestRewardEffect = true;
        }
    }

    static void EndChestRewardEffect() {
        s_chestRewardEffect = false;
    }

    private static int k_rewardTranspHeight = 6;
    private static int k_rewardInnerWidth = 22;
    private static int k_rewardInnerToOuterWidth = 6;
    private static int k_rewardOuterWidth = 7;
    private static int k_rewardOuterToTranspWidth = 6;

    private static void DrawLayers(int firstLayer, int lastLayer) {
        int layerId;

        for (layerId = firstLayer; layerId <= lastLayer; layerId++) {
            if (s_TilesetMapData[layerId] != null) {
                boolean isFrontLayer = layerId == 3;
                int cellW = 24;
                int cellH = 24;
                int cameraX = GetLayerCenterCameraX(layerId) - 120;
                int cameraY = GetLayerStartY(layerId, true);
                int bufLeft = cameraX / cellW;
                int bufTop = cameraY / cellH;
                int bufRight = (cameraX + 240 - 1) / cellW;
                int bufBottom = (cameraY + 255 - 1) / cellH;
                int w = s_TilesetMapDataInfo[layerId][0];
                int h = s_TilesetMapDataInfo[layerId][1];
                short[] shortData = s_TilesetMapData[layerId];
                cSprite sprTileset = s_sprTilesets[layerId];
                int rowStartX = bufLeft * cellW - cameraX;
                int drawY = bufTop * cellH - cameraY;

                for (int row = bufTop; row <= bufBottom; row++) {
                    int drawX = rowStartX;
                    // Rows wrap with row % h and columns with destX % w, so a camera past the map
                    // edge repeats the map.
                    int srcIdx = (row % h * w);

                    for (int destX = bufLeft; destX <= bufRight; destX++) {
                        int destIdx = (destX % w + srcIdx);
                        // On layer 3, tiles flagged in the z-buffer are skipped
                        if (!isFrontLayer
                                || (m_mapZBuffer[row - bufTop] & 1 << destX - bufLeft) == 0) {
                            // The same 43-pixel vertical offset is used as destY when copying the
                            // map buffer to the screen.
                            DrawTile(s_g, sprTileset, drawX, drawY + 43,
                                    shortData[destIdx] == -1 ? -1 : shortData[destIdx] & 0x3fff,
                                    shortData[destIdx] & 0x8000);
                        }

                        drawX += cellW;
                    }

                    drawY += cellH;
                }
            }

            cActor.DrawAnimations(layerId);
            PaintActiveActors(layerId);
        }
    }

    // ========== Gameplay Rendering ==========
    private static void DrawGamePlay() {
        ResetMapZBuffer();
        LoopOnHiddenRegionsGeneric(0);
        SetClipViewport(s_g);
        PaintActiveActors(0);

        DrawLayers(1, 1);
        DrawLayers(2, 2);

        cActor.DrawAnimations(10);
        PaintActiveActors(10);

        if (m_CurrentState == 17) {
            int layerId = 0;
            int srcX = GetLayerCenterCameraX(layerId) - 120;
            int srcY = GetLayerStartY(layerId, true);

            DrawMap_UpdateViewBuff(srcX, srcY);

            ResetMapZBuffer();
            LoopOnHiddenRegionsGeneric(layerId);
            SetClipViewport(s_g);
            DrawLayers(1, 2);

            cActor.DrawAnimations(10);
            SetClipViewport(s_g);
        }

        cActor.DrawAnimations(13);

        // While immune to damage, the player blinks
        // The player is painted when not immune or when in a running cinematic. Otherwise it is
        // painted when the counter % 3 < 2, so it is hidden one tick in three. The counter is
        // m_Timer when m_updateType is 0, and property 6 otherwise.
        if (!cActor.IsMCImmuneToDamage()
                || IsActorInRunningCinematic(s_player.m_uniqueID)
                || (s_player.m_updateType == 0
                ? s_player.m_Timer
                : s_playerProperties[6]) % 3 < 2) {
            s_player.Paint();
        }

        PaintActiveActors(11);
        cActor.DrawAnimations(11);
        DrawLayers(3, 3);

        LoopOnHiddenRegionsGeneric(1);
        PaintActiveActors(12);
        cActor.DrawAnimations(12);

        if (s_drawFireworks) {
            UpdateFireworks();
            DrawFireworks();
        }

        // Checkpoint hit display
        if (s_checkpointTimer > 0) {
            s_sprFonts[0].SetCurrentPalette(3);
            s_sprFonts[0].Str_DrawString(s_g, GetString(66), 120, 285 + 8, 33);
            // The checkpoint message shows for as many frames as the timer holds.
            s_checkpointTimer--;
        }

        if (s_secretLevelTimer <= 0) {
            return;
        }

        // Secret level unlocked message with fireworks
        s_sprFonts[0].SetCurrentPalette(3);
        int hudX = 120;
        // The timer counts down. Above 64 the text slides in from the left, for example 96 gives
        // -60 and 65 gives 115. It holds at 120 from 64 to 32. Below 32 it slides right, for
        // example 31 gives 126 and 1 gives 295.
        if (s_secretLevelTimer < 32) {
            hudX = 300 - ((s_secretLevelTimer * 180) / 32);
        }
        if (s_secretLevelTimer > 64) {
            hudX = 120 - (((s_secretLevelTimer - 32) - 32) * 180) / 32;
        }

        // Blinks while held in the center
        if (s_secretLevelTimer >= 64 || s_secretLevelTimer <= 32 || s_secretLevelTimer % 5 <= 2) {
            s_sprFonts[0].Str_DrawText(s_g, GetString(68), hudX, 285 + 8, 33,
                    240, 0, -1);
        }
        s_secretLevelTimer--;

        // Fireworks while unlocking secret level
        UpdateFireworks();
        DrawFireworks();
        // Fireworks are freed only on the tick the timer reaches 0.
        if (s_secretLevelTimer == 0) {
            FreeFireworks();
        }
        // Setting every bit marks all properties as changed. This is reached only while the
        // secret-level timer is running, since the early return above skips it.
        s_playerPropertiesChanged = -1;
    }

    static int GetLayerStartX(int layerId) {
        return GetLayerCenterCameraX(layerId) - 120;
    }

    static int GetLayerStartY(int layerId, boolean bAddShake) {
        // The camera center Y is offset by 127 to give the top row of the view. Non-parallax
        // layers then have the shake subtracted and are clamped to 0..s_mapHeight - 255.
        int screenCenterOffset = GetLayerCenterCameraY(layerId) - 127;

        boolean isParallax = false;
        if (layerId < 3) { // Layers 0-2 may scroll with parallax scale factors
            // Each level has 12 factors, 4 per layer. Level 2, layer 1 starts at 2*12 + 4 = 28.
            int factorIndex = s_level * 12 + (layerId << 2);
            int mulX = s_parallaxScaleFactors[factorIndex];
            int divX = s_parallaxScaleFactors[factorIndex + 1];
            int mulY = s_parallaxScaleFactors[factorIndex + 2];
            int divY = s_parallaxScaleFactors[factorIndex + 3];
            if (mulX != 1 || mulY != 1 || divX != 1 || divY != 1) {
                isParallax = true;
            }
        }

        int posY = screenCenterOffset;
        if (!isParallax) {
            posY = ConstrainToRange(posY - m_nCurrentShakeOffset, 0, s_mapHeight - 255);
        }

        return posY;
    }

    // ========== Draw buffer to screen (scroll recycle) ==========
    private static void DrawMap_DrawBuff2Screen(int srcX, int srcY, int destX, int destY) {
        SetClipViewport(s_g);
        // Offsetting by destX - srcX places buffer pixel srcX at screen x destX. The viewport clip
        // set just before limits what is drawn.
        s_g.drawImage(s_imgMapBuff, destX - srcX, destY - srcY, 0);
    }

    private static void ResetMapZBuffer() {
        for (int i = 0; i < 32; i++) {
            m_mapZBuffer[i] = 0;
        }
    }

    // pass 0 marks the hidden regions' tiles in the z-buffer, any other pass draws them
    private static void LoopOnHiddenRegionsGeneric(int pass) {
        if (m_hiddenRegionsRects == null) {
            return;
        }
        // Flying levels have no hidden regions to mask or draw.
        if (IsFlyingLevel(s_level)) {
            return;
        }
        int cameraX = GetLayerCenterCameraX(3) - 120;
        int cameraY = GetLayerStartY(3, true);
        int firstCol = cameraX / 24;
        int firstRow = cameraY / 24;
        int lastCol = (cameraX + 240 - 1) / 24;
        // Example: cameraY 30 gives rows 1 to 11, because (30 + 254) / 24 = 11.
        int lastRow = (cameraY + 255 - 1) / 24;
        int regionCount = m_hiddenRegionsRects.length;
        int tileset = s_tilesetToUseForHiddenRegion[s_level];
        cSprite sprite = s_sprTilesets[tileset];
        SetClipViewport(s_g);
        for (int region = 0; region < regionCount; region++) {
            short[] rect = m_hiddenRegionsRects[region];
            // Regions in state 1 are skipped by both passes.
            if (m_hiddenRegionsState[region] != 1) {
                int left = rect[0] / 24;
                int top = rect[1] / 24;
                int right = rect[2] / 24;
                int bottom = rect[3] / 24;
                // Rectangle-overlap test in tile units, so a region that is only partly on screen
                // is still handled.
                if (left <= lastCol && right >= firstCol && top <= lastRow && bottom >= firstRow) {
                    int drawX = rect[0] - cameraX;
                    int startY = rect[1] - cameraY + 43;
                    short patternWidth = m_hiddenRegionsPatternsInfo[region][0];
                    short patternHeight = m_hiddenRegionsPatternsInfo[region][1];
                    // Aligns the repeating pattern to the region's first tile, so pattern cell 0
                    // always lands on the left and top edge.
                    int patternOffsetX = left % patternWidth;
                    int patternOffsetY = top % patternHeight;
                    short[] pattern = m_hiddenRegionsPatterns[region];
                    for (int col = left; col <= right; col++) {
                        int drawY = startY;
                        int patternCol = (col - patternOffsetX) % patternWidth;
                        // drawX still advances for off-screen columns below, which keeps later
                        // columns aligned.
                        if (drawX <= 240 && drawX + 24 >= 0) {
                            for (int row = top; row <= bottom; row++) {
                                if (pass == 0) {
                                    int bufferCol = col - firstCol;
                                    int bufferRow = row - firstRow;
                                    // The z-buffer holds one int per visible row and one bit per
                                    // visible column, so only the first 32 rows and columns can be
                                    // marked.
                                    if (bufferCol < 32 && bufferRow < 32 && bufferCol >= 0 && bufferRow >= 0) {
                                        m_mapZBuffer[bufferRow] |= 1 << bufferCol;
                                    }
                                } else {
                                    short tile;
                                    // A pattern value of -1 leaves the cell empty. Otherwise the
                                    // low 14 bits are the tile index and bit 15 is the horizontal
                                    // flip.
                                    if ((tile = pattern[patternCol + (row - patternOffsetY) % patternHeight * patternWidth]) != -1) {
                                        DrawTile(s_g, sprite, drawX, drawY, tile & 0x3fff, tile & 0x8000);
                                    }
                                    // drawY only matters in the draw pass, so it is advanced only
                                    // there.
                                    drawY += 24;
                                }
                            }
                        }
                        drawX += 24;
                    }
                }
            }
        }
    }

    /**
     * Adding 12 (half a tile) rounds each edge to the nearest tile boundary, and right and bottom
     * are exclusive. Example: x 30..78 becomes columns 1 and 2. Indices are not bounds-checked
     * against the map.
     */
    public static void SetTileValueToRect(int layer, int value, short[] rect) {
        int left = (rect[0] + 12) / 24;
        int top = (rect[1] + 12) / 24;
        int right = (rect[2] + 12) / 24;
        int bottom = (rect[3] + 12) / 24;
        short mapWidth = s_TilesetMapDataInfo[layer][0];
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                s_TilesetMapData[layer][col + row * mapWidth] = (short) value;
            }
        }
    }

    private static void DrawTile(Graphics graphics, cSprite sprite, int x, int y, int tile, int flipped) {
        if (tile != -1) {
            if (sprite._frames_nfm != null) {
                int flags;
                // On the frame path a flipped tile is moved one tile (24 px) right. The module
                // path below draws at x unchanged.
                if (flipped != 0) {
                    flags = 1;
                    x += 24;
                } else {
                    flags = 0;
                }
                sprite.PaintFrame(graphics, tile, x, y, flags, 0, 0);
                return;
            }
            int flags = 0;
            if (flipped != 0) {
                flags = 1;
            }
            sprite.PaintModule(graphics, tile, x, y, flags);
        }
    }

    public static void SetClipViewport(Graphics graphics) {
        // Must match the 43 px offset and the 240 by 255 size used when drawing map layers.
        graphics.setClip(0, 43, 240, 255);
    }

    public static void SetClipScreen(int x, int y, int width, int height) {
        s_g.setClip(x, y, width, height);
    }

    public static cActor CreateActor(short[] params, int paramCount) {
        cActor actor = LoadActorInPool(params, paramCount, 0, -1);
        actor.m_ActorFlags |= 0x80000;
        return actor;
    }

    public static void RemoveActor(cActor actor) {
        if (actor != null) {
            for (int index = 0; index < m_loadedActorsCount; index++) {
                if (m_loadedActors[index] == actor) {
                    // The removal is recorded before Free. When the object is non-respawnable with
                    // checkpoints, the saved nibble is written too, so restoring a checkpoint does
                    // not bring it back.
                    SetCheckpointActorState(m_loadedActors[index].m_stateIndex, 1,
                            m_loadedActors[index].IsObjectNonRespawnableWithCheckpoint());
                    // Clears the boss reference so nothing keeps using a freed boss.
                    if (actor.IsBoss()) {
                        s_boss = null;
                    }
                    actor.EndEffect();
                    actor.Free();
                    actor.m_ActorFlags &= ~0x80;
                    FreeActorInPool(m_loadedActors[index].m_PoolIndex);
                    return;
                }
            }
        }
    }

    public static cActor GetActorByUID(int uid) {
        cActor actor;
        // Main actors take precedence over pooled actors with the same uid.
        if ((actor = GetMainActorByUID(uid)) != null) {
            return actor;
        }
        for (int index = 0; index < m_loadedActorsCount; index++) {
            if (m_loadedActors[index] != null && m_loadedActors[index].m_uniqueID == uid) {
                return m_loadedActors[index];
            }
        }
        return null;
    }

    private static cActor GetMainActorByUID(int uid) {
        for (int index = 0; index < 2; index++) {
            if (s_loadedMainActors[index] != null && s_loadedMainActors[index].m_uniqueID == uid) {
                return s_loadedMainActors[index];
            }
        }
        return null;
    }

    private static void RemoveEntities(boolean removeMainActors) {
        // This loop ends only because FreeActorInPool lowers m_loadedActorsCount. It frees slot 0
        // each time until the pool is empty.
        while (m_loadedActorsCount > 0) {
            FreeActorInPool(0);
        }
        if (s_gameObjectsZoneFlags != null) {
            for (int index = 0; index < s_gameObjectsZoneFlags.length; index++) {
                // All bits set (-1) for every zone.
                s_gameObjectsZoneFlags[index] = -1L;
            }
        }
        // The two main-actor slots survive unless the caller asks for them to be removed.
        if (removeMainActors && s_loadedMainActors != null) {
            s_player = null;
            for (int index = 0; index < 2; index++) {
                if (s_loadedMainActors[index] != null) {
                    s_loadedMainActors[index].EndEffect();
                    s_loadedMainActors[index].Free();
                    s_loadedMainActors[index] = null;
                }
            }
        }
        m_loadedActorsCount = 0;
        if (m_activeActors != null) {
            for (int index = 0; index < m_activeActors.length; index++) {
                m_activeActors[index] = null;
            }
        }
        m_activeActorsCount = 0;
        s_boss = null;
    }

    public static cSprite GetSprite(int sprite, int archive) {
        // Archive numbers start at 2, and SpriteArchiveBegin gives each archive's first global
        // slot. Example: with SpriteArchiveBegin[1] = 40, GetSprite(3, 3) returns s_sprites[43].
        return s_sprites[sprite + SpriteArchiveBegin[archive - 2]];
    }

    public static boolean IsObjectLoadable(byte[] data, int offset, int difficultyMask) {
        // A negative mask loads on every difficulty. Otherwise bit (difficulty - 1) must be set,
        // e.g. difficulty 2 tests value 2.
        if (difficultyMask >= 0 && (difficultyMask & 1 << (s_levelDifficulty - 1)) == 0) {
            return false;
        }
        // Data whose low nibble is 1 is never loaded.
        if ((data[offset] & 0xf) != 1) {
            return true;
        }
        return false;
    }

    public static void SaveCheckpointInformation() {
        System.arraycopy(s_playerProperties, 0, s_savedPlayerProperties, 0, s_savedPlayerProperties.length);
        System.arraycopy(s_scoreData, 0, s_savedScoreData, 0, s_savedScoreData.length);
        PromoteAllCurrentStateToSavedState(m_loadedActorsState, m_loadedActorsState.length);
        PromoteAllCurrentStateToSavedState(m_spawnPointsState, m_spawnPointsState.length);
    }

    // the low nibble holds the current state, the high nibble the saved one
    private static void PromoteAllCurrentStateToSavedState(byte[] states, int count) {
        for (int index = 0; index < count; index++) {
            int current = states[index] & 0xf;
            states[index] = (byte) (current << 4 | current);
        }
    }

    /**
     * Restores each saved high nibble into the current low nibble, undoing progress since the last
     * checkpoint.
     */
    private static void DemoteAllCurrentStateToSavedState(byte[] states, int count) {
        for (int index = 0; index < count; index++) {
            int saved = (states[index] & 0xf0) >> 4;
            states[index] = (byte) (saved << 4 | saved);
        }
    }

    public static int GetCheckpointActorState(int stateIndex, int unused) {
        // Bit 24 selects the loaded-actor table over spawn points, and the low 24 bits are the
        // index.
        int index = stateIndex & 0xffffff;
        int state;
        if ((stateIndex & 0x1000000) != 0) {
            state = m_loadedActorsState[index] & 0xf;
        } else {
            state = m_spawnPointsState[index] & 0xf;
        }
        return state;
    }

    public static void SetCheckpointActorState(int stateIndex, int state, boolean alsoSaved) {
        // A stateIndex of 0 means the object has no tracked state.
        if (stateIndex == 0) {
            return;
        }
        int index = stateIndex & 0xffffff;
        byte[] states;
        if ((stateIndex & 0x1000000) != 0) {
            states = m_loadedActorsState;
        } else {
            states = m_spawnPointsState;
        }
        // Example: state 3 with alsoSaved gives 0x33. Without alsoSaved the old high nibble is
        // kept.
        states[index] = (byte) ((alsoSaved ? state << 4 & 0xf0 : states[index] & 0xf0) | state & 0xf);
    }

    private static cSprite LoadSprite(int dataIndex, boolean buildCache, boolean keepCompressedData, int palette) {
        try {
            cSprite sprite = new cSprite();
            sprite.Load(pack_readData(dataIndex), 0, palette);
            // When neither flag is set, the image is stored as a PNG-style blob in the next data
            // entry. Setting 0x20000000 stops it from being attached twice.
            if ((sprite._bs_flags & 0x1000000) == 0 && (sprite._bs_flags & 0x20000000) == 0) {
                sprite._bs_flags |= 0x20000000;
                byte[] imageData = pack_readData(dataIndex + 1);
                sprite._modules_image = new Image[1][1];
                sprite._modules_image[0][0] = Image.createImage(imageData, 0, imageData.length);
            }
            if (buildCache) {
                sprite.BuildCacheImages(palette, 0, -1, -1);
                if (!keepCompressedData) {
                    sprite.ClearCompressedImageData();
                }
            }
            return sprite;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean[] s_spritesToLoad = new boolean[104];
    private static short[] SpriteCacheInfos;
    private static boolean s_smoothCinematicRestoreCamera;

    private static void MarkSpriteForLoad(int sprite, int archive) {
        s_spritesToLoad[sprite + SpriteArchiveBegin[archive - 2]] = true;
    }

    private static void ClearMarkedSprites() {
        for (int index = 0; index < s_spritesToLoad.length; index++) {
            s_spritesToLoad[index] = false;
        }
    }

    private static void FreeUnMarkedSprites() {
        for (int index = 0; index < s_sprites.length; index++) {
            if (!s_spritesToLoad[index] && s_sprites[index] != null) {
                s_sprites[index].ClearCompressedImageData();
                s_sprites[index] = null;
                ResetSpriteCacheInfoFlag(index, 128);
            }
        }
        System.gc();
    }

    private static void LoadMarkedSprites() {
        int index = 0;
        // index carries across archives, and each archive covers slots up to the next archive's
        // begin (the last one up to 104).
        for (int archive = 0; archive < SpriteArchiveBegin.length; archive++) {
            boolean archiveOpened = false;
            int archiveEnd;
            if (archive < SpriteArchiveBegin.length - 1) {
                archiveEnd = SpriteArchiveBegin[archive + 1];
            } else {
                archiveEnd = 104;
            }
            for (; index < archiveEnd; index++) {
                if (s_spritesToLoad[index] && s_sprites[index] == null) {
                    try {
                        // An archive is opened only if one of its sprites actually needs loading.
                        // The close below is attempted either way, and its failure is ignored.
                        if (!archiveOpened) {
                            CacheArchive(archive + 2);
                            archiveOpened = true;
                        }
                        // Entries inside an archive are numbered from 0, so the global slot is
                        // made relative to the archive's begin.
                        byte[] data = pack_readData(index - SpriteArchiveBegin[archive]);
                        s_sprites[index] = new cSprite();
                        s_sprites[index].Load(data, 0);
                        cSprite sprite;
                        if (((sprite = s_sprites[index])._bs_flags & 0x1000000) == 0 && (sprite._bs_flags & 0x20000000) == 0) {
                            sprite._bs_flags |= 0x20000000;
                            byte[] imageData = pack_readData(index - SpriteArchiveBegin[archive] + 1);
                            sprite._modules_image = new Image[1][1];
                            sprite._modules_image[0][0] = Image.createImage(imageData, 0, imageData.length);
                        }
                        short cacheInfo;
                        if (((cacheInfo = SpriteCacheInfos[index]) & 0x200) != 0) {
                            // build three extra palettes with decreasing alpha on the opaque colors
                            int[] alphas = {0x40000000, 0x60000000, 0x80000000};
                            int[] basePalette = sprite._pal[0];
                            sprite._palettes = 4;
                            sprite._pal = new int[sprite._palettes][];
                            sprite._pal[0] = basePalette;
                            for (int pal = 1; pal < sprite._palettes; pal++) {
                                sprite._pal[pal] = new int[basePalette.length];
                                for (int color = 0; color < basePalette.length; color++) {
                                    if (basePalette[color] >>> 24 >= 240) {
                                        sprite._pal[pal][color] = basePalette[color] & 0xffffff | alphas[pal - 1];
                                    } else {
                                        sprite._pal[pal][color] = basePalette[color];
                                    }
                                }
                            }
                        }
                        if ((cacheInfo & 0x100) != 0) {
                            // the last palette holds the alpha channel of the others
                            int alphaPalette = sprite._palettes - 1;
                            sprite._alpha = true;
                            for (int pal = 0; pal < sprite._palettes - 1; pal++) {
                                for (int color = 0; color < sprite._pal[pal].length; color++) {
                                    sprite._pal[pal][color] = sprite._pal[pal][color] & 0xffffff
                                            | (sprite._pal[alphaPalette][color] & 0xff) << 24;
                                }
                            }
                        }
                        // Bits 0-3 select which palettes get cached images. Bit 0x80 marks a
                        // sprite already cached, so its cache is not built again.
                        if (cacheInfo != 0 && (cacheInfo & 0x80) == 0) {
                            for (int pal = 0; pal < 4; pal++) {
                                if ((cacheInfo & 1 << pal) != 0) {
                                    s_sprites[index].BuildCacheImages(pal, 0, -1, -1);
                                    SpriteCacheInfos[index] |= 0x80;
                                }
                            }
                            // 0x10 drops the compressed data once it is cached. Otherwise 0x40
                            // turns off lazy caching.
                            if ((cacheInfo & 0x10) != 0) {
                                s_sprites[index].ClearCompressedImageData();
                            } else if ((cacheInfo & 0x40) != 0) {
                                s_sprites[index].m_bUseLazyCaching = false;
                            }
                        }
                    } catch (Exception e) {}
                } else if (!s_spritesToLoad[index] && s_sprites[index] != null) {
                    s_sprites[index].ClearCompressedImageData();
                    s_sprites[index] = null;
                    ResetSpriteCacheInfoFlag(index, 128);
                }
            }
            try {
                pack_close();
            } catch (Exception e) {}
        }
    }

    private static void CacheArchive(int archive) {
        // Example: archive 3 opens "/3". Open failures are ignored, so later reads fail instead.
        String fileName = new String(new StringBuffer().append("/").append(archive).toString());
        try {
            pack_open(fileName);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void ResetSpriteCacheInfoFlag(int sprite, int flag) {
        // Clearing 0x80 lets a later reload build its cache again.
        SpriteCacheInfos[sprite] &= ~0x80;
    }

    private static void LoadGameStrings() {
        if (m_TextsTable == null) {
            // Room for 14 packs, but only packs 0 and 1 of language 0 are loaded here.
            m_TextsTable = new byte[14][][];
        }
        for (int pack = 0; pack < 2; pack++) {
            m_TextsTable[pack] = LoadStringPack(pack, 0);
        }
    }

    // the pack holds a string count, then each string's end offset, then the string bytes (little-endian ints)
    private static byte[][] LoadStringPack(int pack, int language) {
        byte[][] strings = null;
        try {
            CacheArchive(s_LanguagePackNames[language]);
            byte[] data = pack_readData(pack);
            int offset = 0;
            int count = data[0] & 0xff | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
            offset += 4;
            strings = new byte[count][];
            int previousEnd = 0;
            for (int index = 0; index < count; index++) {
                // Offsets are cumulative. Example: ends 5 and 12 give strings of 5 and 7 bytes
                // after a header of 4 + 4 * count bytes.
                int end = data[offset] & 0xff | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                        | (data[offset + 3] & 0xff) << 24;
                offset += 4;
                strings[index] = new byte[end - previousEnd];
                previousEnd = end;
            }
            for (int index = 0; index < count; index++) {
                System.arraycopy(data, offset, strings[index], 0, strings[index].length);
                offset += strings[index].length;
            }
            try {
                pack_close();
            } catch (Exception e) {}
        } catch (Exception e) {}
        return strings;
    }

    static byte[] GetString(int id) {
        // High 16 bits select the pack and low 16 bits the string. Example: 0x00010005 is pack 1,
        // string 5. A missing pack or an index out of range returns null.
        int pack = id >> 16 & 0xffff;
        int index = id & 0xffff;
        try {
            return m_TextsTable[pack][index];
        } catch (Exception e) {
            return null;
        }
    }

    private static int s_cinematicWaitType = 8;

    public static void ResetCinematic(int cinematic) {
        byte[][] tracks = s_cinematics[cinematic];
        for (int track = 0; track < tracks.length; track++) {
            byte[] trackData = tracks[track];
            // The last two bytes of each track hold its start position, little-endian.
            s_currentFramePos[cinematic][track] = (trackData[trackData.length - 2] & 0xff)
                    + ((trackData[trackData.length - 1] & 0xff) << 8);
        }
    }

    public static void StartCinematic(int cinematic) {
        // A negative frame time means inactive. The count rises only on that transition, so
        // restarting a running cinematic is not counted twice.
        if (s_cinematicsFrameTime[cinematic] < 0) {
            s_ActiveCinematicCount++;
        }
        s_cinematicsFrameTime[cinematic] = 0;
    }

    private static boolean TryToStartQueuedCinematic() {
        if (!IsCinematicActive() && s_nextCinematic >= 0) {
            // A queued cinematic starts only once none is active.
            ResetCinematic(s_nextCinematic);
            StartCinematic(s_nextCinematic);
            s_nextCinematic = -1;
            return true;
        }
        return false;
    }

    private static void EndCinematic(int cinematic) {
        if (s_cinematicsFrameTime[cinematic] >= 0) {
            s_ActiveCinematicCount--;
        }
        s_cinematicsFrameTime[cinematic] = -2;
        // Camera, input and player restoration happen only when nothing is queued, so chained
        // cinematics keep the camera frozen.
        if (s_nextCinematic == -1) {
            if ((s_specialCineCommand & 1) != 0) {
                s_specialCineCommand &= ~1;
            }
            if (s_FreezeCamera && !s_smoothCinematicRestoreCamera) {
                UpdateCamera(false);
            }
            s_FreezeCamera = false;
            s_smoothCinematicRestoreCamera = false;
            if (IsFlyingLevel(s_level)) {
                s_playerPropertiesChanged = -1;
            }
            s_enableUserSkipCinematic = false;
            s_specialCineCommand = 0;
            if (s_savePlayerPositionAfterCinematic) {
                s_player.CheckPointSaveAllInformation();
                s_savePlayerPositionAfterCinematic = false;
            }
        }
    }

    private static void ResumeCinematics() {
        // Wait type 8 means no pending wait, and only then is the pause lifted.
        if (s_cinematicWaitType == 8) {
            s_cinematicsPause = false;
        }
    }

    public static int GetCinematicIndex(int id) {
        for (int index = 0; index < s_cinematicsId.length; index++) {
            if (s_cinematicsId[index] == id) {
                return index;
            }
        }
        return -1;
    }

    public static boolean IsCinematicActive() {
        if (s_ActiveCinematicCount > 0) {
            return true;
        }
        return false;
    }

    public static boolean IsCinematicRunning() {
        // A paused cinematic still counts as active but not as running.
        if (s_cinematicsPause) {
            return false;
        }
        return IsCinematicActive();
    }

    private static boolean IsActorInRunningCinematic(int uid) {
        if (s_ActiveCinematicCount <= 0) {
            return false;
        }
        for (int cinematic = 0; cinematic < s_cinematicsId.length; cinematic++) {
            // Paused cinematics count here, since only the frame time is checked.
            if (s_cinematicsFrameTime[cinematic] >= 0) {
                for (int track = 0; track < s_cinematics[cinematic].length; track++) {
                    if (s_runningCinematicTrackActors[cinematic][track] == uid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean IsActorInRunningCinematic(cActor actor) {
        return IsActorInRunningCinematic(actor.m_uniqueID);
    }

    private static void EndCinematicWait() {
        // The wait type is reset first so that ResumeCinematics actually lifts the pause.
        s_cinematicWaitType = 8;
        ResumeCinematics();
    }

    private static int m_cinematicWaitTimer = 0;
    private static int[] m_CustomCommandNumBytesParams;

    /**
     * Runs every cinematic once per frame: resolves pending waits, then runs each track's due
     * keyframe and moves the camera or track actor toward it.
     */
    private static void UpdateCinematic() {
        // While follow bit 2 is set, the camera updates every frame. A freeze is lifted just for
        // this call and then restored.
        if ((s_specialCineCommand & 2) != 0) {
            boolean savedFreeze = cGame.s_FreezeCamera;
            cGame.s_FreezeCamera = false;
            UpdateCamera(true);
            cGame.s_FreezeCamera = savedFreeze;
        }

        // Wait type 8 means no wait is pending. Each other type ends its wait when its condition
        // clears.
        if (s_cinematicWaitType != 8) {
            if (s_cinematicWaitType == 0) {
                boolean isDialog = s_currentDialogString != null;
                if (!isDialog) {
                    EndCinematicWait();
                }
            } else if (s_cinematicWaitType == 1) {
                boolean isInAction = IsUpdatingBlackEdge();
                if (!isInAction) {
                    EndCinematicWait();
                }
            } else if (s_cinematicWaitType == 2) {
                boolean isUpdatingCamera = s_cameraXMove != 0 || s_cameraYMove != 0;
                if (!isUpdatingCamera) {
                    EndCinematicWait();
                    // Once the camera stops, follow mode set by command 118 action 2 is turned
                    // off.
                    s_specialCineCommand &= ~2;
                }
            } else if (s_cinematicWaitType == 6) {
                // Halving every frame drives this value toward 0 while waiting. Integer division
                // rounds toward zero, so it reaches 0 after a few frames.
                s_player.m_mech[2] /= 2;
                if (cActor.IsPlayerFullyIdle()) {
                    EndCinematicWait();
                } else {
                    // Camera freeze is released while waiting for the player to settle.
                    s_FreezeCamera = false;
                }
            } else if (s_cinematicWaitType == 3) {
                // Post-decrement means a timer of N ends the wait on the (N+1)th frame. Example: 2
                // counts 2, then 1, then ends at 0.
                if (m_cinematicWaitTimer-- <= 0) {
                    EndCinematicWait();
                }
            } else if (s_cinematicWaitType == 4) {
                if (s_fadeFrames <= 0) {
                    EndCinematicWait();
                }
            } else if (s_cinematicWaitType == 5 && m_fwActive <= 0) {
                // Fireworks are hidden and freed before the wait ends.
                s_drawFireworks = false;
                FreeFireworks();
                EndCinematicWait();
            }
        }

        // Waits are checked before the pause test, so a pending wait can still end and release a
        // paused cinematic.
        if (s_cinematicsPause) {
            return;
        }

        cActor targetActor = null;
        int cinematicMode = 0;
        // Each slot is one running cinematic. A negative frame time means the slot is idle.
        for (int i = 0; i < s_cinematicsId.length; i++) {
            if (s_cinematicsFrameTime[i] >= 0) {
                // Stays true only if every track of this cinematic has reached its end. Any
                // unfinished track clears it.
                boolean endCinematic = true;
                byte[][] cine = s_cinematics[i];
                // timelinePoint is this frame's time. The stored counter moves on by one for the
                // next call.
                short timelinePoint = s_cinematicsFrameTime[i]++;

                for (int tl = 0; tl < cine.length; tl++) {
                    cActor timelineActor = null;
                    int startIndex = 0;
                    byte[] timeline = cine[tl];
                    // A track counts as finished once its read position is within 2 bytes of the
                    // end.
                    if (s_currentFramePos[i][tl] < timeline.length - 2) {
                        int idx = 0;
                        short timelineLockPoint;
                        short keyframeTime;
                        int params;
                        byte trackType;
                        // A camera track freezes normal camera updates. An actor track resolves
                        // its actor each frame from the tracked UID table.
                        switch (trackType = timeline[0]) {
                            case 1:
                                s_FreezeCamera = true;
                                break;
                            case 2:
                                timelineActor = GetActorByUID(s_runningCinematicTrackActors[i][tl]);
                                break;
                            default:
                                break;
                        }

                        idx = s_currentFramePos[i][tl];
                        int newCamX = 0;
                        int newCamY = 0;
                        timelineLockPoint = -1;
                        // Keyframe header: a 16-bit little-endian time, sign-extended through the
                        // short cast, then a command-count byte. Example: bytes 0x34 0x12 give
                        // 0x1234, and 0xFF 0xFF give -1.
                        keyframeTime = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                        idx += 2;
                        // The count is a signed byte, so a value of 128 or more reads as negative
                        // and runs no commands.
                        int commandCount = timeline[idx++];
                        int cmd = 0;

                        for (int command = 0; command < commandCount; command++) {
                            // Codes 100 and above are custom commands with a fixed parameter size,
                            // and they run only on the exact frame their keyframe is due. Lower
                            // codes carry their own parameter layout.
                            if ((cmd = timeline[idx++] & 0xFF) >= 100) {
                                // custom commands have a fixed parameter size
                                int paramStart = idx;
                                params = cGame.GetCustomCinematicCommandNumParams(cmd);
                                if (timelinePoint == keyframeTime) {
                                    switch (cmd) {
                                        case 100: {
                                            short targetRect;
                                            short layer;
                                            targetRect = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            layer = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            int rectId = cActor.ConvertUniqueIdToRectID(targetRect);
                                            if (rectId != -1) {
                                                cActor.GetRect(rectId);
                                                // GetRect fills the shared m_lastGetRect as x, y,
                                                // width, height. This turns it in place into two
                                                // corners, so x 10 and width 30 give right edge 40.
                                                // The next GetRect overwrites it.
                                                cActor.m_lastGetRect[2] = (short) (cActor.m_lastGetRect[0] + cActor.m_lastGetRect[2]);
                                                cActor.m_lastGetRect[3] = (short) (cActor.m_lastGetRect[1] + cActor.m_lastGetRect[3]);
                                                cGame.SetTileValueToRect(layer, -1, cActor.m_lastGetRect);
                                            }
                                            break;
                                        }
                                        case 101: {
                                            short UID;
                                            int flags;
                                            cActor actor;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            flags = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Only the exact value 16 also gets 0x80000; a
                                            // combination that includes 16 does not.
                                            if (flags == 16) {
                                                flags |= 0x80000;
                                            }

                                            if ((actor = cGame.GetActorByUID(UID)) != null) {
                                                actor.m_ActorFlags |= flags; // UPDATE ACTOR FLAG HERE
                                            }
                                            // Only UIDs below 9999 keep a persistent flag byte.
                                            // Bits 4 to 7 of flags are set as bits 0 to 3 and
                                            // cleared as bits 4 to 7. Example: flags 0x30 sets
                                            // bits 0 and 1 and clears 0x30.
                                            if (UID < 9999) {
                                                int actorId = GetActorIDFromUID(UID);
                                                int addFlag = flags >> 4 & 15;
                                                int removeFlag = addFlag << 4;
                                                s_gameObjectsModifiedActorFlags[actorId] |= (byte) addFlag;
                                                s_gameObjectsModifiedActorFlags[actorId] &= (byte) (~removeFlag);
                                            }
                                            break;
                                        }
                                        case 102: {
                                            short value;
                                            short duration;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            duration = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            if (!s_cinematicsSkip) {
                                                // Converts duration as duration * 16 / 1000, rounded
                                                // to nearest. Example: 1000 gives 16, 100 gives 2.
                                                cGame.StartDialog(value, ((duration << 4) + 500) / 1000, 2);
                                            }
                                            break;
                                        }
                                        case 103: {
                                            short stopAction = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            short duration = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            m_CountdownEndAction = stopAction;
                                            // The countdown runs in units of 16 per duration step.
                                            // Example: 5 gives 80.
                                            m_CountdownTimer = duration << 4;
                                            break;
                                        }
                                        case 104: {
                                            short value;
                                            int flags;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            flags = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Same rule as command 101: only the exact value 16
                                            // also gets 0x80000.
                                            if (flags == 16) {
                                                flags |= 0x80000;
                                            }
                                            ResetActorFlagsPermanent(value, flags);
                                            break;
                                        }
                                        case 105: {
                                            short UID;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            cActor actor = GetActorByUID(UID);
                                            // Flag 0x20000 marks the actor as chasing. Command 106
                                            // clears it.
                                            if (actor != null) {
                                                actor.StartChasing();
                                                actor.m_ActorFlags |= 0x20000;
                                            }
                                            break;
                                        }
                                        case 106: {
                                            short UID;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            cActor actor = GetActorByUID(UID);
                                            if (actor != null) {
                                                actor.StopChasing();
                                                actor.m_ActorFlags &= ~0x20000;
                                            }
                                            break;
                                        }
                                        case 107: {
                                            short value;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Stores a cinematic index, not the id read from the
                                            // data.
                                            s_nextCinematic = GetCinematicIndex(value);
                                            break;
                                        }
                                        case 108: {
                                            short soundId;
                                            if (!s_cinematicsSkip) {
                                                soundId = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                                PlaySound(soundId);
                                            }
                                            break;
                                        }
                                        case 109:
                                            // -1 stops every sound, and the looping-sound record
                                            // is cleared to match.
                                            StopSound(-1);
                                            s_loopingSound = -1;
                                            break;
                                        case 110: {
                                            short mcState;
                                            mcState = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            s_player.SwitchMCState(mcState);
                                            break;
                                        }
                                        case 111: {
                                            short rectUID;
                                            int rectId;
                                            rectUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            rectId = cActor.ConvertUniqueIdToRectID(rectUID);
                                            if (rectId != -1) {
                                                cActor.GetRect(rectId);
                                                cActor.m_lastGetRect[2] = (short) (cActor.m_lastGetRect[0] + cActor.m_lastGetRect[2]);
                                                cActor.m_lastGetRect[3] = (short) (cActor.m_lastGetRect[1] + cActor.m_lastGetRect[3]);
                                                cGame.SetCameraBounds(cActor.m_lastGetRect[0], cActor.m_lastGetRect[1], cActor.m_lastGetRect[2], cActor.m_lastGetRect[3]);
                                            } else {
                                                ResetCamera();
                                            }
                                            break;
                                        }
                                        case 112: {
                                            short rectUID;
                                            short state;
                                            rectUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            state = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            int rectId = cActor.ConvertUniqueIdToRectID(rectUID);
                                            cActor.GetRect(rectId);
                                            cActor.m_lastGetRect[2] = (short) (cActor.m_lastGetRect[0] + cActor.m_lastGetRect[2]);
                                            cActor.m_lastGetRect[3] = (short) (cActor.m_lastGetRect[1] + cActor.m_lastGetRect[3]);
                                            short[] rect = cActor.m_lastGetRect;
                                            // Every hidden region that crosses the rect gets the
                                            // new state, which may be several regions or none.
                                            int n = m_hiddenRegionsRects.length;

                                            for (int j = 0; j < n; j++) {
                                                if (cActor.IsRectCrossing(rect, m_hiddenRegionsRects[j])) {
                                                    m_hiddenRegionsState[j] = (byte) state;
                                                }
                                            }
                                            break;
                                        }
                                        case 113: {
                                            short velUID;
                                            short velPower;
                                            cActor actor;
                                            velUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            velPower = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            actor = GetActorByUID(velUID);
                                            if (actor != null) {
                                                actor.StartItemFalling(velPower);
                                            }
                                        }
                                        break;
                                        case 115: {
                                            short value;
                                            short type;
                                            short duration;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            duration = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            type = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            if (!s_cinematicsSkip) {
                                                // Uses the same rounding as command 102: duration * 16
                                                // / 1000 rounded to nearest, with an explicit dialog
                                                // type.
                                                cGame.StartDialog(value, ((duration << 4) + 500) / 1000, type);
                                            }
                                            break;
                                        }
                                        case 116: {
                                            short value;
                                            short count;
                                            if (!s_cinematicsSkip) {
                                                count = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                                idx += 2;
                                                value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                                // A skipped cinematic starts no waits, so it cannot
                                                // stall on them.
                                                StartCinematicWait(count, value);
                                            }
                                            break;
                                        }
                                        case 117: {
                                            short ofsX;
                                            short ofsY;
                                            ofsX = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            ofsY = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            SetCameraOffsets(ofsX, ofsY);
                                            break;
                                        }
                                        case 118: {
                                            short action;
                                            action = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Action 0 moves the camera once. Any other action
                                            // turns on per-frame following, and action 2 also
                                            // waits until the camera stops moving.
                                            if (action == 0) {
                                                boolean savedFreeze = cGame.s_FreezeCamera;
                                                cGame.s_FreezeCamera = false;
                                                UpdateCamera(false);
                                                cGame.s_FreezeCamera = savedFreeze;
                                            } else {
                                                s_specialCineCommand |= 2;
                                                if (action == 2) {
                                                    StartCinematicWait(2, 0);
                                                }
                                            }
                                            break;
                                        }
                                        case 119: {
                                            short playerUID;
                                            playerUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            s_player = GetMainActorByUID(playerUID);
                                            break;
                                        }
                                        case 120: {
                                            short zoomDuration;
                                            short zoomFactor;
                                            short targetUID;
                                            targetUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            zoomFactor = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            zoomDuration = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // When skipping, the zoom is applied with duration 0.
                                            if (!s_cinematicsSkip) {
                                                cGame.ZoomActor(GetActorByUID(targetUID), zoomFactor, zoomDuration);
                                            } else {
                                                cGame.ZoomActor(GetActorByUID(targetUID), zoomFactor, 0);
                                            }
                                            break;
                                        }
                                        case 121: {
                                            short UID;
                                            // Stores the UID itself, not an actor index.
                                            m_dangerActorId = UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            break;
                                        }
                                        case 122:
                                            if (!s_cinematicsSkip) {
                                                s_flashScreen = true;
                                            }
                                            break;
                                        case 123:
                                            // The win and lose cinematic ids are set before the
                                            // player enters state 33.
                                            cActor.s_m0WinCinematic = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            cActor.s_m0LoseCinematic = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            s_player.SwitchMCState(33);
                                            break;
                                        case 124: {
                                            short UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            cActor.ApplyDamage(UID, 53);
                                            if (!s_cinematicsSkip) {
                                                cGame.PlaySound(28);
                                            }
                                            break;
                                        }
                                        case 125:
                                            s_player.CheckPointSaveAllInformation();
                                            s_checkpointTimer = 64;
                                            break;
                                        case 126:
                                            if (!s_cinematicsSkip) {
                                                short time = 0;
                                                time = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                                m_nShakeScreenTimer = time;
                                            }
                                            break;
                                        case 127:
                                            s_player.SwitchMCState(34);
                                            break;
                                        case 128:
                                            s_updateMapAll = true;
                                            // The whole map is redrawn after tileset 0 switches to
                                            // palette 2.
                                            s_sprTilesets[0].SetCurrentPalette(2);
                                            break;
                                        case 129:
                                            s_drawFireworks = true;
                                            m_fwState = 0;
                                            break;
                                    }
                                }
                                // Custom commands always resume at paramStart plus the fixed size
                                // from GetCustomCinematicCommandNumParams, whatever their case
                                // read, so 109, a skipped 108 or an unlisted code stay in step.
                                // That size must match the bytes stored for the command.
                                idx = paramStart + params;
                            } else {
                                // Each standard command must consume exactly its own parameter
                                // bytes. An unlisted code reads none, so the data must give it
                                // none or the rest of the keyframe is misread.
                                switch (cmd) {
                                    case 34:
                                    case 35:
                                    case 36: {
                                        short UID;
                                        UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        targetActor = GetActorByUID(UID);
                                        // 34 to 36 leave the switch with break, not continue, so
                                        // the argument reading below runs for them too. The UID is
                                        // read first, then the arguments.
                                        cinematicMode = 1;
                                        break;
                                    }
                                    case 37:
                                    case 38:
                                    case 39:
                                        cinematicMode = 0;
                                        break;
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: { // move to a point
                                        int newX, newY;
                                        newX = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        newY = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        // -1 keeps the track actor's coordinate, or the camera's
                                        // when there is no actor. Command 11 then adds no offset
                                        // on that axis.
                                        boolean isCenterX = newX == -1;
                                        boolean isCenterY = newY == -1;
                                        if (isCenterX) // -1 keeps the current X
                                        {
                                            if (timelineActor != null) {
                                                newX = timelineActor.m_pX;
                                            } else {
                                                newX = s_cameraX;
                                            }
                                        }
                                        if (isCenterY) // -1 keeps the current Y
                                        {
                                            if (timelineActor != null) {
                                                newY = timelineActor.m_pY;
                                            } else {
                                                newY = s_cameraY;
                                            }
                                        }
                                        // A move target is kept only while its keyframe time is
                                        // still ahead or current. Its time becomes the lock point
                                        // the interpolation aims at.
                                        if (timelinePoint <= keyframeTime) {
                                            timelineLockPoint = keyframeTime;
                                            newCamX = newX;
                                            newCamY = newY;
                                            if (cmd == 11) {
                                                if (!isCenterX) {
                                                    // Command 11 adds 120 and 127 only to coordinates
                                                    // given explicitly, never to a kept one.
                                                    newCamX += 120;
                                                }
                                                if (!isCenterY) {
                                                    newCamY += 127;
                                                }
                                            }
                                        }

                                        continue;
                                    }
                                    case 13: { // move to a tracked actor plus an offset
                                        int trackIndex;
                                        short offX, offY;
                                        // trackIndex is a one-byte index into this cinematic's
                                        // tracked-actor table, not a UID.
                                        trackIndex = timeline[idx++] & 255;
                                        offX = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        offY = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        if (timelinePoint <= keyframeTime) {
                                            cActor trackedActor = GetActorByUID(s_runningCinematicTrackActors[i][trackIndex]);
                                            int actorX = trackedActor.m_pX;
                                            int actorY = trackedActor.m_pY;
                                            timelineLockPoint = keyframeTime;
                                            newCamX = actorX + offX;
                                            newCamY = actorY + offY;
                                        }
                                        continue;
                                    }
                                    case 22:
                                    case 32:
                                    case 42:
                                        // The animation byte is skipped when not yet due, so the
                                        // read position stays aligned.
                                        if (keyframeTime <= timelinePoint) {
                                            timelineActor.SetAnim(timeline[idx++]);
                                        } else {
                                            idx++;
                                        }
                                        continue;
                                    case 23:
                                    case 43: {
                                        if (keyframeTime <= timelinePoint) {
                                            int orientation;
                                            orientation = (timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8) + ((timeline[idx + 2] & 255) << 16) + ((timeline[idx + 3] & 255) << 24);
                                            if ((orientation & 0x10000) != 0) {
                                                timelineActor.FlipX(true);
                                            } else if ((orientation & 0x800000) != 0) {
                                                timelineActor.m_ActorFlags &= ~0x80;
                                            }
                                        }
                                        // The four orientation bytes are skipped whether or not
                                        // the command fired.
                                        idx += 4;
                                        continue;
                                    }
                                    case 24:
                                    case 44: {
                                        if (keyframeTime <= timelinePoint) {
                                            int orientation;
                                            orientation = (timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8) + ((timeline[idx + 2] & 255) << 16) + ((timeline[idx + 3] & 255) << 24);
                                            if ((orientation & 0x10000) != 0) {
                                                timelineActor.FlipX(false);
                                            } else if ((orientation & 0x800000) != 0) {
                                                timelineActor.m_ActorFlags |= 0x80;
                                            }
                                        }
                                        idx += 4;
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                                int argCount;
                                short arg2;
                                short arg3;
                                short arg1;
                                // Codes 34 and 37 take 1 argument, 35 and 38 take 2, and 36 and 39
                                // take 3. Example: (38 - 34) % 3 + 1 = 2.
                                argCount = (cmd - 34) % 3 + 1;
                                arg1 = arg2 = arg3 = -1;

                                if (argCount >= 1) {
                                    arg1 = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                    idx += 2;
                                }
                                if (argCount >= 2) {
                                    arg2 = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                    idx += 2;
                                }

                                if (argCount >= 3) {
                                    arg3 = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                    idx += 2;
                                }

                                // A selected target takes exactly one event and is then cleared.
                                // cinematicMode stays 1, so later events go to no one until a 37
                                // to 39 sets it back to 0. A UID that finds no actor also leaves
                                // the event unused.
                                if (targetActor != null) {
                                    if (timelinePoint == keyframeTime) {
                                        targetActor.CinematicEvent(arg1, arg2, arg3, argCount);
                                    }
                                    targetActor = null;
                                } else if (cinematicMode == 0) { // MAIN ACTOR
                                    if (timelinePoint == keyframeTime) {
                                        switch (argCount) {
                                            case 1:
                                                switch (arg1) {
                                                    case 0:
                                                        LevelEnd();
                                                        break;
                                                    case 1:
                                                        s_drawBlackEdge = 50;
                                                        break;
                                                    case 2:
                                                        s_enableUserSkipCinematic = false;
                                                        s_drawBlackEdge = 0;
                                                        break;
                                                    case 3:
                                                        EndCameraAutoMove();
                                                        s_smoothCinematicRestoreCamera = true;
                                                        break;
                                                    case 4:
                                                        s_enableUserSkipCinematic = true;
                                                        break;
                                                    case 5:
                                                        s_enableUserSkipCinematic = false;
                                                        break;
                                                    case 6:
                                                        // 0x7fffffff locks every control bit. Command 7
                                                        // unlocks the same mask.
                                                        cActor.LockControl(0x7fffffff);
                                                        break;
                                                    case 7:
                                                        cActor.UnlockControl(0x7fffffff);
                                                        break;
                                                    case 8:
                                                        EndWitchChase();
                                                        break;
                                                    case 9: {
                                                        boolean savedFreeze = cGame.s_FreezeCamera;
                                                        cGame.s_FreezeCamera = false;
                                                        UpdateCamera(false);
                                                        cGame.s_FreezeCamera = savedFreeze;
                                                        break;
                                                    }
                                                    case 10:
                                                        BlockPlayer();
                                                        break;
                                                    case 11:
                                                        SwitchState(23);
                                                        break;
                                                    case 13:
                                                        // Only applies when the player's actor type is
                                                        // non-zero.
                                                        if (s_player.m_actorType != 0) {
                                                            cActor.m_MCStateParams[0] = 0;
                                                            s_player.SwitchMCState(28);
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (arg1) {
                                                    case 0:
                                                        s_drawBlackEdge = 149;
                                                        break;
                                                    case 1:
                                                        EndDialog();
                                                        s_drawBlackEdge = 0;
                                                        break;
                                                    case 2:
                                                        // Only level indices 0 to 10 are accepted. Anything
                                                        // else leaves the next level unchanged.
                                                        if (arg2 >= 0 && arg2 < 11) {
                                                            s_nextLevel = arg2;
                                                        }
                                                        break;
                                                    case 3:
                                                        s_GingyCameraSpeedY = arg2;
                                                        s_GingyCameraEnabled = true;
                                                        break;
                                                    case 4:
                                                        s_GingyCameraEnabled = false;
                                                        break;
                                                }
                                                break;
                                            case 3:
                                                switch (arg1) {
                                                    case 0: {
                                                        cGame.SetCameraSpeed(arg2, arg3);
                                                        // Sets the camera speed from the arguments, switches
                                                        // to camera mode 74 and marks the player with 0x200.
                                                        m_UpdateCameraMode = 74;
                                                        s_player.m_ActorFlags |= 0x200;
                                                        break;
                                                    }
                                                    case 1:
                                                        // Like case 0, but with a fixed speed of 8, 0, and
                                                        // the player first put into its idle state.
                                                        cActor.s_isAutoMoving = true;
                                                        cActor.SwitchToCurrentIdleState();
                                                        cGame.SetCameraSpeed(8, 0);
                                                        m_UpdateCameraMode = 74;
                                                        s_player.m_ActorFlags |= 0x200;
                                                        break;
                                                    case 2:
                                                        // Stores a cinematic index for the boss end, or -1
                                                        // if not found.
                                                        s_bossEndCinematic = GetCinematicIndex(arg2);
                                                        break;
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        // The read position moves past this keyframe only once its time is reached
                        // or passed. Before that it stays put, so the same keyframe is parsed
                        // again next frame and its move targets keep steering the interpolation.
                        if (timelinePoint == keyframeTime) {
                            s_currentFramePos[i][tl] = idx;
                        } else if (keyframeTime < timelinePoint) {
                            s_currentFramePos[i][tl] = idx;
                        }
                        if (s_currentFramePos[i][tl] < timeline.length - 2) {
                            endCinematic = false;
                        }
                        if (timelineLockPoint >= 0) {
                            // A camera track moves the camera only while the follow bit (2) is
                            // clear. With the bit set, UpdateCamera drives it at the top of this
                            // method.
                            if (trackType == 1 && (s_specialCineCommand & 2) == 0) { // camera track
                                // cmd holds the last command parsed in this keyframe, so a 13
                                // there snaps straight to the target instead of interpolating.
                                if (cmd == 13) {
                                    // The clamp keeps the camera 120 and 127 away from the map
                                    // edges, the same margins command 11 adds to explicit
                                    // coordinates.
                                    s_cameraX = cGame.ConstrainToRange(newCamX, 120, s_mapWidth - 120);
                                    s_cameraY = cGame.ConstrainToRange(newCamY, 127, s_mapHeight - 127);
                                } else {
                                    // Each frame covers an equal share of the remaining distance,
                                    // so the move lands on the target at the lock point. Example:
                                    // camera at 100, target 200, lock point 10, now 6 gives 100 /
                                    // 5 = 20 per frame; at frame 10 the divisor is 1. Integer
                                    // division truncates, so early steps can fall short, and the
                                    // last frame closes the gap.
                                    int moveX = (newCamX - s_cameraX) / (timelineLockPoint - timelinePoint + 1);
                                    int moveY = (newCamY - s_cameraY) / (timelineLockPoint - timelinePoint + 1);
                                    s_cameraX = cGame.ConstrainToRange(s_cameraX + moveX, 120, s_mapWidth - 120);
                                    s_cameraY = cGame.ConstrainToRange(s_cameraY + moveY, 127, s_mapHeight - 127);
                                }
                            } else if (timelineActor != null) {
                                int moveX = (newCamX - timelineActor.m_pX) / (timelineLockPoint - timelinePoint + 1);
                                int moveY = (newCamY - timelineActor.m_pY) / (timelineLockPoint - timelinePoint + 1);
                                // The per-frame step is passed shifted left by 8 (times 256).
                                timelineActor.MoveActor(moveX << 8, moveY << 8);
                                timelineActor.OnScreenTest();

                                // Only the player is turned to face its direction of travel. A
                                // zero step leaves its facing unchanged.
                                if (timelineActor == s_player) { // player faces its direction of travel
                                    if (moveX < 0) {
                                        timelineActor.FlipX(true);
                                    } else if (moveX > 0) {
                                        timelineActor.FlipX(false);
                                    }
                                }
                            }
                        }
                    }
                }
                // The cinematic ends only once all its tracks are finished, not when the first one
                // ends.
                if (endCinematic) {
                    EndCinematic(i);
                }
            }
        }

    }
  private static String s_pack_filename;
  private static InputStream s_pack_is;
  private static int s_pack_curOffset;
  private static short s_pack_nbData;
  private static int[] s_pack_offset;
  private static short s_pack_subPack_nbOf;
  private static short[] s_pack_subPack_fat;
  private static int s_pack_subPack_curSubPack;

  static void EndCameraAutoMove()
  {
    SetCameraSpeed(0, 0);
    m_UpdateCameraMode = 9;
    // Clears only flag bit 0x200.
    s_player.m_ActorFlags &= -513;
  }

  private static void EndWitchChase()
  {
    cActor.s_isAutoMoving = false;
    s_player.SwitchMCState(0);
    EndCameraAutoMove();
    s_player.m_ActorFlags &= -513;
    cActor.SendGlobalEvent(32);
  }

  static void BlockPlayer()
  {
    // A swimmer is forced to state 13. Other players return to state 0 unless in state 2, 3 or 34.
    if (cActor.IsSwimming())
      s_player.SwitchMCState(13);
    else if ((cActor.m_MCCurrentState != 2) && (cActor.m_MCCurrentState != 3) && (cActor.m_MCCurrentState != 34))
      s_player.SwitchMCState(0);
    StartCinematicWait(6, 0);
    s_player.EndEffect();
    s_specialCineCommand |= 1;
  }

  static void EndBossFight()
  {
    if (s_bossEndCinematic != -1)
    {
      StopSound(-1);
      // Cleared so the stopped loop is not treated as still playing.
      s_loopingSound = -1;
      PlaySound(11);
      ResetCinematic(s_bossEndCinematic);
      StartCinematic(s_bossEndCinematic);
    }
  }

  private static void StartCinematicWait(int type, int duration)
  {
    s_cinematicsPause = true;
    s_cinematicWaitType = type;
    switch (type)
    {
    default:
      break;
    case 3:
      // Scales duration by 16/1000, rounded to nearest: 250 gives (4000 + 500) / 1000 = 4.
      m_cinematicWaitTimer = ((duration << 4) + 500) / 1000;
      break;
    }
  }

  private static int GetCustomCinematicCommandNumParams(int command)
  {
    // Custom command numbers start at 100, so command 100 reads index 0.
    return m_CustomCommandNumBytesParams[(command - 100)];
  }

  static void ZoomActor(cActor actor, int zoom, int duration)
  {
    if (s_zoomActor == null)
      s_zoomActor = new cActor[5];
    if (actor == null)
      return;
    // A zero frame count applies the zoom at once, without using a slot.
    if (duration == 0)
    {
      actor.m_zoom = zoom;
      actor.SetCollisionBox(actor.GetCollisionWidth(), actor.GetCollisionHeight());
      return;
    }
    if ((actor == s_player) && (actor.m_zoom != zoom))
      PlaySound(actor.m_zoom > zoom ? 36 : 38);
    // find a free zoom slot (negative total frames)
    int i = -1;
    for (int j = 0; j < 5; j++)
    {
      if (s_zoomTotalFrames[j] < 0)
      {
        i = j;
        break;
      }
    }
    s_zoomActor[i] = actor;
    s_zoomFrom[i] = actor.m_zoom;
    s_zoomTo[i] = zoom;
    s_zoomFrame[i] = 0;
    s_zoomTotalFrames[i] = duration;
    // Collision size is scaled back to zoom 100: width 30 at zoom 150 stores 20.
    s_zoomColW[i] = actor.GetCollisionWidth() * 100 / actor.m_zoom;
    s_zoomColH[i] = actor.GetCollisionHeight() * 100 / actor.m_zoom;
  }

  private static void pack_open(String filename)
    throws Exception
  {
    // Reopening the same name does nothing, so the current stream and position are kept.
    if ((s_pack_filename != null) && (filename.compareTo(s_pack_filename) == 0))
      return;
    if (s_pack_is != null)
      pack_close();
    s_pack_filename = filename;
    s_pack_is = filename.getClass().getResourceAsStream(s_pack_filename);
    s_pack_curOffset = 0;
    // The header is little-endian 16-bit values: the entry count, the sub-pack count, then the
    // first entry index of each sub-pack.
    s_pack_nbData = (short)pack_read16();
    s_pack_subPack_fat = new short[s_pack_subPack_nbOf = (short)pack_read16()];
    for (int i = 0; i < s_pack_subPack_nbOf; i++)
      s_pack_subPack_fat[i] = (short)pack_read16();
    s_pack_subPack_curSubPack = 0;
    pack_getDataOffset();
  }

  private static void pack_getDataOffset()
    throws Exception
  {
    int count;
    // Entry count of the current sub-pack. With a table {0, 10} and 25 entries, sub-pack 0 holds
    // 10 entries and sub-pack 1 holds 15. One extra little-endian 32-bit offset is read so the
    // last entry also has an end.
    if (s_pack_subPack_curSubPack == s_pack_subPack_nbOf - 1)
      count = s_pack_nbData - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    else
      count = s_pack_subPack_fat[(s_pack_subPack_curSubPack + 1)] - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    s_pack_offset = new int[count + 1];
    for (int j = 0; j < count + 1; j++)
      s_pack_offset[j] = (pack_read() & 0xFF | (pack_read() & 0xFF) << 8 | (pack_read() & 0xFF) << 16 | (pack_read() & 0xFF) << 24);
  }

  private static void pack_close()
    throws Exception
  {
    if (s_pack_is != null)
    {
      s_pack_is.close();
      s_pack_is = null;
    }
    s_pack_curOffset = 0;
    System.gc();
  }

  private static int pack_positionAtData(int index)
    throws Exception
  {
    int i = 0;
    // Picks the last sub-pack whose first entry index is not above index. Sub-pack 0 is the
    // base file; sub-pack N is the file with ".N" appended.
    for (i = s_pack_subPack_nbOf - 1; (i >= 0) && (s_pack_subPack_fat[i] > index); i--);
    if (s_pack_subPack_curSubPack != i)
    {
      s_pack_subPack_curSubPack = i;
      pack_close();
      if (s_pack_subPack_curSubPack == 0)
      {
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
        // Only the base file starts with the pack header, so its offset table begins after 4 + 2 *
        // sub-pack count bytes. The other files start with their table at byte 0.
        pack_seek(4 + (s_pack_subPack_nbOf << 1));
      }
      else
      {
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
      }
      pack_getDataOffset();
    }
    else if (s_pack_is == null)
    {
      if (s_pack_subPack_curSubPack == 0)
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
      else
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
    }
    // Each entry's first byte is skipped, so the size returned is one less than the gap between
    // offsets. With offsets 100 and 110, the data is 9 bytes starting at byte 101. Equal offsets
    // give -1, which marks an empty entry.
    int entry = index - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    int offset = s_pack_offset[entry];
    i = s_pack_offset[(entry + 1)] - s_pack_offset[entry] - 1;
    pack_seek(offset);
    pack_read();
    return i;
  }

  private static byte[] pack_readData(int index)
    throws Exception
  {
    int size;
    if ((size = pack_positionAtData(index)) < 0)
      return null;
    byte[] data;
    pack_readFully(data = new byte[size], 0, data.length);
    return data;
  }

  private static void pack_seek(int offset)
    throws Exception
  {
    if (s_pack_curOffset == offset)
      return;
    // The stream cannot go backward, so a backward seek reopens the file and skips from byte 0.
    // pack_close resets s_pack_curOffset, which keeps offset an absolute position.
    if (s_pack_curOffset > offset)
    {
      pack_close();
      if (s_pack_subPack_curSubPack == 0)
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
      else
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
    }
    else
    {
      offset -= s_pack_curOffset;
    }
    pack_skip(offset);
  }

  private static byte[] s_pack_skipBuffer = new byte[256];

  private static void pack_skip(int count)
    throws Exception
  {
    if (count == 0)
      return;
    if (s_pack_skipBuffer == null)
      s_pack_skipBuffer = new byte[256];
    // Skips by reading 256-byte chunks into a scratch buffer: 600 bytes are read as 256, 256 and
    // 88.
    while (count > 256)
    {
      pack_readFully(s_pack_skipBuffer, 0, 256);
      count -= 256;
    }
    if (count > 0)
      pack_readFully(s_pack_skipBuffer, 0, count);
  }

  private static int pack_read()
    throws Exception
  {
    int i;
    if ((i = s_pack_is.read()) >= 0)
      s_pack_curOffset += 1;
    return i;
  }

  private static int pack_read16()
    throws Exception
  {
    // Java evaluates the operands left to right, so the low byte is read first: 0x34, 0x12 gives
    // 0x1234.
    return pack_read() & 0xFF | (pack_read() & 0xFF) << 8;
  }

  private static int pack_readFully(byte[] buffer, int offset, int length)
    throws Exception
  {
    int filled = 0;
    int remaining = length;
    while (remaining > 0)
    {
      // read may return fewer bytes than asked for, so this loops until the whole length has
      // arrived.
      int count = s_pack_is.read(buffer, filled, remaining);
      remaining -= count;
      filled += count;
    }
    s_pack_curOffset += length;
    return length;
  }
  private static int s_mapPWidth;
  static int s_mapPHeight;
  static boolean m_isLastGetPhysicalFlipped;
  private static int[] m_sincos_table;

  private static void LoadResMap(int levelId)
    throws Exception
  {
    System.gc();
    s_mapWidth = 0;
    s_mapHeight = 0;
    for (int i = 0; i < 5; i++)
    {
      // each tileset layer uses three pack entries: data, infos, collision flags
      int entry = i * 3;
      s_TilesetMapDataInfo[i][0] = 0;
      s_TilesetMapDataInfo[i][1] = 0;
      byte[] cells;
      if ((cells = pack_readData(entry)) == null)
      {
        s_TilesetMapData[i] = null;
      }
      else
      {
        pack_positionAtData(entry + 1);
        short width = s_TilesetMapDataInfo[i][0] = (short)pack_read16();
        short height = s_TilesetMapDataInfo[i][1] = (short)pack_read16();
        byte[] tileTable;
        pack_readFully(tileTable = new byte[pack_read() << 1], 0, tileTable.length);
        pack_close();
        s_TilesetMapData[i] = new short[width * height];
        for (int k = 0; k < s_TilesetMapData[i].length; k++)
        {
          int tileOffset = (cells[k] & 0xFF) << 1;
          s_TilesetMapData[i][k] = (short)((tileTable[tileOffset] & 0xFF) + ((tileTable[(tileOffset + 1)] & 0xFF) << 8));
        }
        System.gc();
        byte[] flips = pack_readData(entry + 2);
        for (int k = 0; k < s_TilesetMapData[i].length; k++)
        {
          if (flips[k] != 0)
            s_TilesetMapData[i][k] |= 0x8000;
        }
      }
      // Tiles are 24 pixels, and the largest layer sets the map size: 40x20 tiles give 960x480.
      int pixelWidth = s_TilesetMapDataInfo[i][0] * 24;
      int pixelHeight = s_TilesetMapDataInfo[i][1] * 24;
      if (s_mapWidth < pixelWidth)
        s_mapWidth = pixelWidth;
      if (s_mapHeight < pixelHeight)
        s_mapHeight = pixelHeight;
      // Layer 4 is the physical layer that GetTilesetP reads. Flying levels drop its cells but
      // keep its size.
      if ((IsFlyingLevel(levelId)) && (i == 4))
        s_TilesetMapData[i] = null;
    }
    s_mapPWidth = s_TilesetMapDataInfo[4][0];
    s_mapPHeight = s_TilesetMapDataInfo[4][1];
    s_mapDataP = s_TilesetMapData[4];
    pack_close();
    System.gc();
  }

  /**
   * Bit 0 of flags makes object tiles solid, and bit 1 makes empty cells solid; 6 is the solid
   * value. Cells left or right of the map are solid. Cells above it are empty. Cells below stay
   * empty for 72 rows, then become solid.
   */
  public static int GetTilesetP(int x, int y, int flags)
  {
    if ((x < 0) || (x >= s_mapPWidth))
      return 6;
    if (y < 0)
      return -1;
    if (y >= s_mapPHeight)
    {
      if (y - s_mapPHeight > 72)
        return 6;
      return -1;
    }
    if ((IsObjectTile(x, y)) && ((flags & 0x1) != 0))
      return 6;
    short cell;
    if ((cell = s_mapDataP[(x + y * s_mapPWidth)]) == -1)
    {
      if ((flags & 0x2) != 0)
        return 6;
      return -1;
    }
    // Only updated for non-empty cells inside the map. The returned value drops the flip bit
    // 0x8000 and the object bit 0x4000.
    m_isLastGetPhysicalFlipped = (cell & 0x8000) != 0;
    return cell & 0x3FFF;
  }

  public static boolean IsObjectTile(int x, int y)
  {
    if ((x >= 0) && (x < s_mapPWidth) && (y < s_mapPHeight) && (y >= 0))
    {
      short cell;
      // Flipped cells are negative shorts, so they never count as object tiles.
      return ((cell = s_mapDataP[(x + y * s_mapPWidth)]) > 0) && ((cell & 0x4000) != 0);
    }
    return false;
  }

  public static boolean SaveToRecordStore()
  {
    RecordStore store = null;
    try
    {
      // The whole 266-byte save lives in record 1; the first save adds it. A failure returns
      // false and the bytes in memory stay as they are.
      if ((store = RecordStore.openRecordStore("ShrekParty", true)).getNumRecords() <= 0)
        store.addRecord(s_saveFile, 0, 266);
      else
        store.setRecord(1, s_saveFile, 0, 266);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      try
      {
        if (store != null)
          store.closeRecordStore();
        System.gc();
      }
      catch (Exception e)
      {
      }
    }
  }

  private static void LoadRecordStore()
  {
    try
    {
      RecordStore store;
      if ((store = RecordStore.openRecordStore("ShrekParty", true)).getNumRecords() <= 0)
      {
        store.closeRecordStore();
        System.gc();
        ResetRecordStore(true);
        return;
      }
      s_saveFile = new byte[266];
      store.getRecord(1, s_saveFile, 0);
      store.closeRecordStore();
      System.gc();
    }
    catch (Exception e)
    {
      // A store that cannot be opened or read gives the save of a first start.
      ResetRecordStore(true);
    }
    s_optionsIsTutorialEnabled = s_saveFile[1] != 0;
    s_bVibrationOn = s_saveFile[3] != 0;
    s_disableStartUpCinematic = s_saveFile[193] != 0;
    s_DisableControlsHint = GetIntFromSaveFile(194);
  }

  private static void ResetRecordStore(boolean fullReset)
  {
    byte vibration = 0;
    byte cinematicSeen = 0;
    // A partial reset keeps bytes 193 and 3: the start-up cinematic stays seen, and byte 3 is the
    // vibration option.
    if (!fullReset)
    {
      vibration = s_saveFile[3];
      cinematicSeen = s_saveFile[193];
    }
    s_saveFile = new byte[266];
    for (int i = 0; i < s_saveFile.length; i++)
      s_saveFile[i] = 0;
    for (int i = 1; i <= 3; i++)
    {
      SetMaxHealthToSave(6, i);
      SetLivesToSave(2, i);
      SetLastLevel(-1, i);
      s_saveFile[192] &= ~(1 << i);
      SetBonusLevelCompleted(0, i);
      SetRareItemPiecesToSave(0, i);
    }
    s_saveFile[191] = 2;
    s_saveFile[1] = 1;
    s_saveFile[192] = 0;
    for (int i = 1; i <= 2; i++)
      UnlockLevel(0, i);
    if (!fullReset)
    {
      s_saveFile[3] = vibration;
      s_saveFile[193] = cinematicSeen;
    }
    // Read back only what was written: a failed save keeps the bytes in memory.
    if (SaveToRecordStore())
      LoadRecordStore();
  }

  private static void SaveOptions()
  {
    s_saveFile[1] = (byte)(s_optionsIsTutorialEnabled ? 1 : 0);
    s_saveFile[3] = (byte)(s_bVibrationOn ? 1 : 0);
    SaveToRecordStore();
  }

  /**
   * The save holds one 62-byte block per difficulty 1..3. Each block has max health at +5, lives
   * at +6, bonus at +7, rare pieces at +8..9, last level at +10, and 4-byte scores at +12 + 5 *
   * level. Level 2 on difficulty 3 uses bytes 146..149.
   */
  private static int GetDifficultyInfosOffset(int difficulty)
  {
    return (difficulty - 1) * 62;
  }

  private static void SetMaxHealthToSave(int maxHealth, int difficulty)
  {
    s_saveFile[(5 + (difficulty - 1) * 62)] = (byte)maxHealth;
  }

  private static void SetLivesToSave(int lives, int difficulty)
  {
    s_saveFile[(6 + (difficulty - 1) * 62)] = (byte)lives;
  }

  private static int GetRareItemPiecesFromSave(int difficulty)
  {
    return ((s_saveFile[(8 + (difficulty - 1) * 62)] & 0xFF) << 8) + (s_saveFile[(9 + (difficulty - 1) * 62)] & 0xFF);
  }

  public static void SetRareItemPiecesToSave(int pieces, int difficulty)
  {
    s_saveFile[(8 + (difficulty - 1) * 62)] = (byte)(pieces >> 8);
    s_saveFile[(9 + (difficulty - 1) * 62)] = (byte)pieces;
  }

  private static int GetHighestScoreFromSave(int level, int difficulty)
  {
    return GetIntFromSaveFile(level * 5 + 11 + 1 + (difficulty - 1) * 62);
  }

  private static int GetIntFromSaveFile(int offset)
  {
    return (s_saveFile[offset] & 0xFF) << 24 | (s_saveFile[(offset + 1)] & 0xFF) << 16 | (s_saveFile[(offset + 2)] & 0xFF) << 8 | s_saveFile[(offset + 3)] & 0xFF;
  }

  private static void SetIntToSaveFile(int offset, int value)
  {
    s_saveFile[offset] = (byte)(value >> 24);
    s_saveFile[(offset + 1)] = (byte)(value >> 16 & 0xFF);
    s_saveFile[(offset + 2)] = (byte)(value >> 8 & 0xFF);
    s_saveFile[(offset + 3)] = (byte)value;
  }

  /**
   * Byte 199 + level is a bitmask of the difficulties that have unlocked the level. Byte 191 is
   * the current difficulty and byte 192 a bitmask of completed difficulties.
   */
  private static boolean IsLevelUnlocked(int level, int difficulty)
  {
    return (s_saveFile[(level + 199)] & 1 << difficulty) != 0;
  }

  private static boolean IsDifficultyCompleted(int difficulty)
  {
    return (s_saveFile[192] & 1 << difficulty) != 0;
  }

  private static int GetCurrentLevel()
  {
    byte difficulty = s_saveFile[191];
    // Level 0 is never returned; with no higher level unlocked the result is -1.
    for (int i = 10; i > 0; i--)
    {
      if (IsLevelUnlocked(i, difficulty))
        return i;
    }
    return -1;
  }

  private static void UnlockLevel(int level, int difficulty)
  {
    s_saveFile[(level + 199)] |= 1 << difficulty;
  }

  private static void SetDifficulty(int difficulty)
  {
    s_saveFile[191] = (byte)difficulty;
  }

  private static void SetLastLevel(int level, int difficulty)
  {
    // 11 or more is stored as 10. A value of -1 is stored as byte 0xFF.
    if (level >= 11)
      level = 10;
    s_saveFile[(10 + (difficulty - 1) * 62)] = (byte)level;
  }

  private static void SetBonusLevelCompleted(int completed, int difficulty)
  {
    s_saveFile[(7 + (difficulty - 1) * 62)] = (byte)completed;
  }

  /**
   * Bit-by-bit floor square root: Sqrt(10) is 3. The start bit is the highest even power of two
   * that fits, and negative input gives 0.
   */
  static long Sqrt(long value)
  {
    long root = 0L;
    for (long bit = 1152921504606846976L; bit != 0L; bit >>= 2)
    {
      long trial = root + bit;
      root >>= 1;
      if (trial <= value)
      {
        value -= trial;
        root += bit;
      }
    }
    return root;
  }

  static int Sqrt(int value)
  {
    int root = 0;
    for (int bit = 268435456; bit != 0; bit >>= 2)
    {
      int trial = root + bit;
      root >>= 1;
      if (trial <= value)
      {
        value -= trial;
        root += bit;
      }
    }
    return root;
  }

  /**
   * Integer degrees, folded onto the 0..90 table by symmetry.
   */
  static int Sin(int angle)
  {
    if (angle >= 360)
      return Sin(angle - 360);
    if (angle < 0)
      return Sin(angle + 360);
    if (angle > 180)
      return -Sin(angle - 180);
    if (angle > 90)
      return Sin(180 - angle);
    return m_sincos_table[angle];
  }

  static int Cos(int angle)
  {
    return Sin(angle + 90);
  }

  static int SinFixed(int angle)
  {
    // The angle has 14 fraction bits, 16384 per degree. Lerp blends the whole degree with the
    // next. CosFixed adds 90 << 14 = 1474560.
    return Lerp(Sin(angle >> 14), Sin((angle >> 14) + 1), angle & 0x3FFF, 0, 16384);
  }

  static int CosFixed(int angle)
  {
    return SinFixed(angle + 1474560);
  }

  static int Sinf(int angle)
  {
    // 8 fraction bits in, scaled up by 64 to 14 bits; the result is 64 times smaller than the
    // table.
    return SinFixed(angle << 6) >> 6;
  }

  static int Cosf(int angle)
  {
    return CosFixed(angle << 6) >> 6;
  }

  private static int[] m_tan_table = null;

  static int ArcTan(int x, int y)
  {
    if (m_tan_table == null)
    {
      m_tan_table = new int[46];
      for (int i = 0; i <= 45; i++)
        m_tan_table[i] = ((m_sincos_table[i] << 14) / m_sincos_table[(90 - i)]);
    }
    int absX = x >= 0 ? x : -x;
    int absY = y >= 0 ? y : -y;
    if ((absX == 0) && (absY == 0))
      return 0;
    // Smaller over larger, so the ratio stays within 0..16384 and the 0..45 table covers it.
    // Steeper vectors use 90 minus the angle.
    int ratio = absX > absY ? (absY << 14) / absX : (absX << 14) / absY;
    // binary search of the tangent table for the closest angle in 0..45
    int low = 0;
    int high = 45;
    while (low + 1 < high)
    {
      int mid = (low + high) / 2;
      if (m_tan_table[mid] > ratio)
        high = mid;
      else
        low = mid;
    }
    int angle = m_tan_table[high] - ratio < ratio - m_tan_table[low] ? high : low;
    if (absY > absX)
      angle = 90 - angle;
    // Quadrants map to 0..359 degrees: (1, 1) gives 45, and (-1, -1) gives 225.
    if (x >= 0)
    {
      if (y >= 0)
        return angle;
      return 360 - angle;
    }
    if (y >= 0)
      return 180 - angle;
    return angle + 180;
  }

	// STATIC FUNCTIONS ----------------------------------------------------------------------
	static int Lerp(int a, int b, int x, int x1, int x2)
    {
        // Gives a at x1 and b at x2. The long products keep large coordinates from overflowing
        // int. x1 must differ from x2. Example: Lerp(0,100,5,0,10) = 50.
        return (int)((((long)a)*(x2-x) + (long)b*(x-x1)) / (x2-x1));
	}

	/**
	 * Assumes x1 is 0 and ignores it. This suits SegmentIntersect, which passes 0..D. D may be
	 * negative because the sign cancels. Example: a=10, b=20, x=1, x2=4 gives (30+20)/4 = 12.
	 */
	private static int Lerp(int a, int b, long x, long x1, long x2)
    {
        return (int)((a*(x2-x) + b*x) / x2);
	}

	static int QuadraticInterp(int a, int b, int c, int x, int x1, int x2)
    {
		int h, l;
        final int mid = 192;

        // The curve is fixed with x running from 48 down to 24. It gives a at x=48 and 192 at
        // x=24, with b as the control value. Example: x=36 gives (a + 2b + 192)/4.
        l = Lerp(a, b, x, 48, 24);
        h = Lerp(b, mid, x, 48, 24);
        return Lerp(l, h, x, 48, 24);
	}

    private static long m_segT1 = 0, m_segT2 = 0, m_segD = 0;

    /**
     * Tests segment (x1,y1)-(x2,y2) against (x3,y3)-(x4,y4). Results go to the static m_seg
     * fields, so each call overwrites the last. Segment 1 is hit at parameter T1/D and segment 2
     * at T2/D. Both must lie in 0..1, ends included. D may be negative, hence the two-sided range
     * tests. Longs keep the cross products from overflowing. Example: (0,0)-(10,0) against
     * (5,-5)-(5,5) gives T1=-50, T2=-50, D=-100, so the hit is (5,0).
     */
    private static boolean SegmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
    {
        long dx1 = x2 - x1;
        long dy1 = y2 - y1;
        long dx2 = x4 - x3;
        long dy2 = y4 - y3;

        m_segT1 = dy2*(x1-x3) - dx2*(y1-y3);		//U
        m_segT2 = dy1*(x1-x3) - dx1*(y1-y3);		//T
        m_segD = dx2*dy1 - dx1*dy2;		//D

        // D of 0 means the segments are parallel or collinear, and this always returns false then,
        // even if they overlap.
        if (m_segD != 0
         && ((0 <= m_segT1 && m_segT1 <= m_segD) || (m_segD <= m_segT1 && m_segT1 <= 0))
         && ((0 <= m_segT2 && m_segT2 <= m_segD) || (m_segD <= m_segT2 && m_segT2 <= 0)))
        {
            m_segX = Lerp(x1, x2, m_segT1, 0, m_segD);
            m_segY = Lerp(y1, y2, m_segT1, 0, m_segD);
            return true;
        }
        return false;
    }

    // rc holds left, top, right, bottom
    private static boolean SegmentRectIntersect(int x1, int y1, int x2, int y2, short rc[])
    {
        // Checks the edges in order: top, right, bottom, left. It stops at the first hit, so
        // m_segX/m_segY hold that hit. A segment lying wholly inside the rectangle crosses no edge
        // and gives false.
        return (SegmentIntersect(x1, y1, x2, y2, rc[0], rc[1], rc[2], rc[1])
             || SegmentIntersect(x1, y1, x2, y2, rc[2], rc[1], rc[2], rc[3])
             || SegmentIntersect(x1, y1, x2, y2, rc[2], rc[3], rc[0], rc[3])
             || SegmentIntersect(x1, y1, x2, y2, rc[0], rc[3], rc[0], rc[1]));
    }

	public static int Random(int max)
    {
        // The seed product can overflow int, and Java's % keeps the sign, so a negative result is
        // flipped. The result's magnitude is below |max|. max 0 returns 0 without advancing the
        // seed.
        return (max != 0 ? ( ((max = (s_seed = (s_seed*59051 + 177149) % 14348907) % max) < 0) ? -max : max ) : 0);
	}

	private static int Random(int first, int last)
    {
		// Range is first..last-1. If first equals last, it returns first.
		return Random(last - first)+first;
	}

    	
	// Maps a device key code to the game's key bit mask
	private static int GetDeviceKey(int deviceKey)
    {
        int key;

        // Negative codes are folded onto positive ones, so -1..-7 land on the same cases as 1..7.
        // Unknown codes give 0, which leaves every mask unchanged.
        if (deviceKey < 0)
            deviceKey = -deviceKey;

        switch (deviceKey)
        {
            case Canvas.KEY_NUM0:
                key = 0x0001;
                break;
            case Canvas.KEY_NUM1:
                key = 0x0002;
                break;
            case Canvas.KEY_NUM2:
                key = 0x0004;
                break;
            case Canvas.KEY_NUM3:
                key = 0x0008;
                break;
            case Canvas.KEY_NUM4:
                key = 0x0010;
                break;
            case Canvas.KEY_NUM5:
                key = 0x0020;
                break;
            case Canvas.KEY_NUM6:
                key = 0x0040;
                break;
            case Canvas.KEY_NUM7:
                key = 0x0080;
                break;
            case Canvas.KEY_NUM8:
                key = 0x0100;
                break;
            case Canvas.KEY_NUM9:
                key = 0x0200;
                break;
            case Canvas.KEY_POUND:
                key = 0x0400;
                break;
            case Canvas.KEY_STAR:
                key = 0x0800;
                break;
            case 1:
                key = 0x4000;
                break;
            case 2:
                key = 0x8000;
                break;
            case 3:
                key = 0x1000;
                break;
            case 4:
                key = 0x2000;
                break;
            case 5:
                key = 0x10000;
                break;
            case 6:
                key = 0x40000;
                break;
            case 7:
                key = 0x20000;
                break;
            default:
                key = 0;
                break;
        }

		return key;
	}


    // key sequences, as bit masks from GetDeviceKey
    static private int[][] s_cheatCodes =
    {
		{ 512, 128, 2, 8 },
		{ 16, 16, 64, 64 },
		{ 1, 1, 1, 4 },
		{ 2, 2, 2, 8 },
    	{ 8, 8, 8, 2 },
		{ 128, 8, 2, 512 },
		{ 4, 1, 1, 1 },
		{ 256, 4, 8, 8 },
    };

	private static int s_currentKey = 0;
	private static int s_currentCheat = -1;


	private static void CheatKeyPressed()
    {
		// touching the top-left corner activates cheat 4
		if (pointerIn(0, 0, 20, 20))
        {
			s_currentCheat = 4;
			ActivateCurrentCheat();
		}
	
		if (IsAnyKeyPressed())
        {
			if (s_currentCheat == -1)
            {
				for (int i = 0; i < s_cheatCodes.length; i++)
                {
					if (IsKeyPressed(s_cheatCodes[i][0]))
                    {
						s_currentCheat = i;
						s_currentKey++;
						// Returns so the same press is not also checked as the row's second key.
						return;
					}
				}
			}
			else
            {
				if (IsKeyPressed(s_cheatCodes[s_currentCheat][s_currentKey]))
                {
					s_currentKey++;
					if (s_cheatCodes[s_currentCheat].length == s_currentKey)
						ActivateCurrentCheat();
				}
				else
                {
					// A wrong key abandons the sequence. That press is not retried as the first
					// key of another row.
					s_currentKey  = 0;
					s_currentCheat = -1;
				}
			}
		}
	}


	private static void ActivateCurrentCheat()
    {
		switch (s_currentCheat)
        {
            case 0:
                {
                    // Cheat 0 toggles on each completion. The other cheats only set their bit here
                    // and are never cleared.
                    s_isCheatActiveFlag ^= 1;
                    if ((s_isCheatActiveFlag & 1) != 0)
                        s_playerProperties[6] = -1;
                    else
                        s_playerProperties[6] = 0;
                }
                break;

            case 7:
                cActor.use_Cheat = true;
                break;

            default:
                s_isCheatActiveFlag |= 1 << s_currentCheat;
                break;
		}
		// Resets so that the next press starts a new sequence.
		s_currentKey = 0;
		s_currentCheat = -1;
	}


	protected final void keyPressed(int keyCode)
    {
		// Clearing first means only the newest key counts as held. A key still physically down
		// from earlier is dropped, and so is the pointer press.
		ClearKey();

		// Convert key code
		s_keyPressed |= GetDeviceKey(keyCode);
	    s_keyHold |= s_keyPressed;
        s_keyCurrent |= s_keyPressed;
	}


	protected final void keyReleased(int keyCode)
    {
		// Release bits build up until ClearKey runs.
		s_keyReleased |= GetDeviceKey(keyCode);
	    s_keyCurrent &= ~s_keyReleased;
	    s_keyHold &= ~s_keyReleased;
		s_keyPressed &= ~s_keyReleased;
	}
	
	public static boolean IsKeyHold(int key)
    {
		if ((s_keyHold & key) != 0)
			return true;

		return false;
	}


	public static boolean IsKeyPressed(int key)
    {
		if ((s_keyPressed & key) != 0)
			return true;

		return false;
	}

	
	public static boolean IsKeyReleased(int key)
    {
		if ((s_keyReleased & key) != 0)
			return true;

		return false;
	}

	public static boolean IsAnyKeyHold()
    {
		// 0x1FFFF covers bits up to 0x10000. The 0x20000 and 0x40000 bits do not count here.
		if ((s_keyHold & 0x1FFFF) != 0)
			return true;
		
		return false;
	}

	
	public static boolean IsAnyKeyPressed()
    {
		// A pointer hit over the 240 by 298 area counts as a key press too. Because of this,
		// touches also feed CheatKeyPressed.
		if (s_keyPressed != 0 || pointerHW(0,0,240,298))
			return true;

		return false;
	}

	
	public static void ClearKey()
    {
	    s_keyReleased = 0;
		s_keyPressed = 0;
	    s_keyHold = 0;
        s_keyCurrent = 0;
		s_pointerPressX = -1;
		s_pointerPressY = -1;
	}
	//-----------------------------------------------------------------------------------------------------------------

	// SOUND --------------------------------------------------------------------------------------------
	// Commands: 0 none, 1 init, 2 play, 3 stop, 4 pause, 5 resume
	// States:   0 none, 1 prepared, 2 playing, 3 paused

	private static String[] m_pContentTypeStrings =
	{
		"audio/midi",
		"audio/x-wav",
		"audio/amr",
		"audio/mp3"
	};

	/**
	 * These are parallel to m_pContentTypeStrings. The first byte of a sound's data picks its MIME
	 * type, and an unmatched byte gives "".
	 */
	private static byte[] m_pContentTypeHeaders =
	{
		'M', 'R', '#', 'I'				// "MThd"//MIDI   //"RIFF" //WAV  //"#!AM" //AMR
		};

	private static String getMIME(byte header) throws Exception
    {
		int i;

		for (i = 0; i < m_pContentTypeHeaders.length && m_pContentTypeHeaders[i] != header; i++)
			;

		if (i < m_pContentTypeHeaders.length)
			return m_pContentTypeStrings[i];
		else
			return "";
	}

	private static int Snd_getSoundSlot(int soundId) throws Exception
    {
		Integer id;

		id = new Integer(soundId);
		if ((id = (Integer) s_snd_sndSlotHash.get(id)) == null)
			return -1;
		return id.intValue();
	}

	private static void Snd_stop(int slot) throws Exception
    {
		// Only queues the stop; Snd_update carries it out. Priority 16 is above the 0..15 range
		// PlaySound can set, so a stopped slot never blocks a new sound.
		s_snd_priority[slot] = 16;
		s_snd_command[slot] = 3;
	}

	private static void Snd_prepareExec(int slot) throws Exception
    {
		if (!s_snd_soundEnabled)
			return;

		int index = s_snd_index[slot];
		// A player left by a failed try is closed before the next one is made.
		if (s_snd_Player[slot] != null)
		{
			s_snd_Player[slot].close();
			s_snd_Player[slot] = null;
		}
		s_snd_Player[slot] = Manager.createPlayer(new ByteArrayInputStream(s_snd_sndSlot[index]), getMIME(s_snd_sndSlot[index][0]));
		s_snd_Player[slot].realize();
		s_snd_Player[slot].prefetch();
		if (s_snd_Player[slot] == null)
			return;

		s_snd_state[slot] = 1;
	}
	
	private static int[] chan = new int[1];
		
	private static void Snd_update()
    {
		int index;

		if (s_snd_command == null)
			return;

		// An exception skips the command reset below, so a failed command stays queued and is
		// retried on the next update.
		try
        {
			for (int slot = 0; slot < 1; slot++)
            {
				if (s_snd_command[slot] == 0) continue;

				switch (s_snd_command[slot])
                {
                    case 1:
                        Snd_prepareExec(slot);
                        break;

                    case 2:
                        {
                            int loopCount = 0;

                            if (s_snd_soundEnabled)
                            {
                                index = s_snd_index[slot];

                                if (s_snd_index[slot] != index || s_snd_state[slot] != 1)
                                    Snd_prepareExec(slot);

                                if (s_snd_state[slot] == 1
                                    && s_snd_Player[slot] != null)
                                {
                                    // Loop value 0 means play forever, using a MMAPI loop count of
                                    // -1. Any other value is the number of plays.
                                    if ((loopCount = s_snd_loop[slot]) == 0)
                                        s_snd_Player[slot].setLoopCount(-1);
                                    else
                                        s_snd_Player[slot].setLoopCount(loopCount);

                                    chan[slot] = 0;
                                    s_snd_Player[chan[slot]].start();
                                        
                                    s_snd_state[slot] = 2;
                                }
                            }
                        }
                        break;

                    case 3:
                        if (s_snd_Player[slot] != null)
                        {
                            s_snd_Player[slot].stop();
                            s_snd_state[slot] = 1;
                        }
                        break;

                    case 4:
                        if (s_snd_Player[slot] != null)
                        {
                            if (s_snd_Player[slot].getState() == Player.STARTED)
                                s_snd_Player[slot].stop();

                            s_snd_state[slot] = 3;
                        }
                        break;

                    case 5:
                        if (s_snd_Player[slot] != null)
                        {
                            s_snd_Player[slot].start();
                            s_snd_state[slot] = 2;
                        }
                        break;
				}
				s_snd_command[slot] = 0;
			}
		}
        catch (Exception ex) { }
	}
	
	private static void Snd_freeChannelExec(int slot) throws Exception
    {
		if (s_snd_Player[slot] != null)
        {
			s_snd_Player[slot].stop();
			s_snd_Player[slot].close();
			s_snd_Player[slot] = null;
			System.gc();
		}

		s_snd_state[slot] = 0;
		s_snd_command[slot] = 0;
	}

	private static void FreeSounds(int flags)
    {
		for (int i = 0; i < s_soundsMapping.length; i++)
        {
			if (s_soundsMapping[i] == -1 || (i == 0 && flags == 0x1000))
				continue;

			// Mapping layout: bits 16-31 hold type flags, bits 8-11 priority, bit 12 looping, and
			// the low 8 bits the sound id. With flags exactly 0x1000, entry 0 is kept.
			int typeflags = (s_soundsMapping[i] >> 16) & 0xFFFF;
			int soundId = s_soundsMapping[i] & 0xFF;	// Id of a sound
			if ((typeflags & flags) != 0)
            {
				if (s_loopingSound == i)
					s_loopingSound = -1;

				try
                {
					if (soundId >= 0)
					{
						Integer id = new Integer(soundId);
						// An unregistered id gives -1, and the store below then throws. The catch
						// skips that entry only.
						int index = Snd_getSoundSlot(soundId);

						for (int slot = 0; slot < 1; slot++)
							if (s_snd_index[slot] == index)
								s_snd_index[slot] = -1;

						s_snd_sndSlotHash.remove(id);
						s_snd_sndSlot[index] = null;
						System.gc();
					}
				}
                catch (Exception ex) { }
			}
		}

		s_lastStartedMusic = -1;
	}

	static void PlaySound(int idx)
    {
		if (!s_snd_soundEnabled)
			return;

        if (idx < 0 || idx >= s_soundsMapping.length)
            return;

        if (s_soundsMapping[idx] == -1)
            return;

		// The meaning of 0 here matches Snd_update: it loops forever.
		int loop = (s_soundsMapping[idx] & 0x1000) != 0 ? 0 : 1;
		int priority = (s_soundsMapping[idx] >> 8) & 0xF;
		int soundIdx = s_soundsMapping[idx] & 0xFF;

		try 
		{
			if (loop == 0)
				cGame.s_loopingSound = idx;

            // Id 0xFF marks an entry with no sound data. s_loopingSound is still set above.
            if (soundIdx == 0xFF)
                return;
			
			int slot;
			int volume = 100;

            slot = 0;

            int index;
            if (soundIdx >= 0 && (index = Snd_getSoundSlot(soundIdx)) >= 0)
            {
                boolean isAlreadyPlaying;
                // The slot is reused without recreating its player only when the same data is
                // already prepared and not started.
                if (!(isAlreadyPlaying = (s_snd_index[slot] == index && s_snd_state[slot] == 1)))
                {
                    // A started sound keeps the channel if its priority number is lower than the
                    // new one, or if it is the same sound. Example: playing at 2, requested at 5,
                    // so the request is dropped.
                    if (s_snd_Player[slot] != null
                        && s_snd_Player[slot].getState() == Player.STARTED
                        && (s_snd_priority[slot] < priority
                            || s_snd_index[slot] == index))
                    {
                        s_lastStartedMusic = idx;
                        return;
                    }

                    if (slot == 0)
                        Snd_freeChannelExec(slot);
                }
                s_snd_command[slot] = 2;
                s_snd_index[slot] = index;
                s_snd_priority[slot] = priority;
                s_snd_loop[slot] = loop;
                s_snd_volume[slot] = volume;           

                if (!isAlreadyPlaying)
                    s_snd_state[slot] = 0;
            }

			s_lastStartedMusic = idx;
		}
		catch (Exception ex) { }

	}
		
	static void StopSound(int idx)
    {
		try
        {
			// Both branches stop channel 0, whatever idx is.
			if (idx == -1)
            {
				Snd_stop(0);
			}
            else
            {
				Snd_stop(0);
			}
			s_lastStartedMusic = -1;
		}
        catch (Exception ex) { }
	}
	//-----------------------------------------------------------------------------------------------------------------

	
	
	private static DataInputStream s_dis;


	static void Vibrate(int duration)
    {
		try
        {
            // The length is fixed at 500 ms, whatever duration is given.
            if (s_bVibrationOn)
				Display.getDisplay(s_midlet).vibrate(500);
		}
		catch (Exception ex) { }
	}

	private static int m_nIsLoaded;


	static void StartShakeScreen(int time)
    {
		m_nShakeScreenTimer = time;
	}

    private static boolean IsFlyingLevel(int levelId)
    {
		// A level info value of 1 marks a flying level. levelId must be a valid index.
		if (s_levelInfo[levelId] == 1)
			return true;

		return false;
	}
	
	static void GetAnimOrFrameRect(cSprite sprite, int anim, int frame) { GetAnimOrFrameRect(sprite, anim, frame, 0); }
	
	static void GetAnimOrFrameRect(cSprite sprite, int anim, int frame, int flags)
    {
		if (anim >= 0)
			sprite.GetAFrameRect(m_SpriteRect, anim, frame, 0, 0, flags, 0, 0);
		else
			sprite.GetFrameRect(m_SpriteRect, frame, 0, 0, flags, 0, 0);

        // Sprite rectangles are in 8-bit fixed point; for example, 2560 becomes 10 pixels. The
        // result lands in the shared m_SpriteRect, which the next call overwrites.
        for (int i = 0; i < 4; i++)
            m_SpriteRect[i] >>= 8;

        // turn right/bottom into width/height
        m_SpriteRect[2] -= m_SpriteRect[0];
		m_SpriteRect[3] -= m_SpriteRect[1];
	}

	static int ConstrainToRange(int value, int min, int max)
    {
		if (value < min)
			value = min;
		else if (value > max)
			value = max;

		return value;
	}

	// Fills the screen black outside the circle of the given radius around (cx, cy)
	private static void DrawCircle(Graphics g, int cx, int cy, int radius, int reserved, int[] reservedData)
    {
		int left = cx - radius;
		int right = cx + radius;
		int top = cy - radius;
		int bottom = cy + radius;

		g.setColor(0);
		// These four fills blacken everything outside the circle's bounding square on the 240 by
		// 298 screen. The line loop below then fills the corners row by row.
		g.fillRect(0, 0, 240, top + 1);
		g.fillRect(0, bottom, 240, 298 - bottom);
		g.fillRect(0, top, left, bottom - top);
		g.fillRect(right, top, 240 - right, bottom - top);

		for (int dy = 0; dy < radius; dy++)
        {
			// The byte cast keeps only the low 8 bits, so dx is exact only while it stays below
			// 256.
			int dx = (byte) Sqrt(radius * radius - dy * dy) & 0xFF;

			int y = cy + dy;
			g.drawLine(left, y, cx - dx, y);
			g.drawLine(cx + dx, y, right, y);

			y = cy - dy;
			g.drawLine(left, y, cx - dx, y);
			g.drawLine(cx + dx, y, right, y);
		}
	}

	static byte[] s_witchChaseFireballProjectileID = { 0, 0, 1 };
	static byte[] s_cupidPotionProbability = { 50, 40, 30 };
	static byte[] s_bossDifficultyPercent = { 60, 80, 100 };
	static byte[][] s_bossWitchAttackSequence = { { 1, 0, 1 }, { 1, 0 }, { 1 } };

	static short[][] s_projectileTypes;
	static short[] s_shrekPickupRock;
	static short[] s_donkeyPickupRock;
	static short[] s_pickupPirate;

    protected final void pointerPressed(int x, int y) {
        IGP.updatePointerPressed(x, y);
        s_pointerPressX = x;
        s_pointerDraggingX = s_pointerPressX;
        // Press and drag store Y shifted down by 7, but the raw copies keep the unshifted Y, so the
        // two kinds of hit test can disagree by 7 pixels near an edge.
        s_pointerPressY = y + 7;
        s_pointerDraggingY = s_pointerPressY;
        s_pointerRawX = x;
        s_pointerRawY = y;
        // The soft-key zone is tested on raw coordinates: Y above 278 and X either below 40 or
        // above 200, so the middle strip of the bottom band does not count.
        if (s_pointerRawY > 278 && (s_pointerRawX < 40 || s_pointerRawX > 200)) {
            s_bSoftKeyPressed = true;
        }

        return;
    }

    protected final void pointerReleased(int x, int y) {
        // A pending touch selection only becomes the menu index on release; -1 means nothing is
        // pending.
        if (iTouchSelect != -1) {
            s_menuIndex = iTouchSelect;
            iTouchSelect = -1;
        }
        IGP.updatePointerReleased(x, y);
        // Resetting to -1 makes pointerPressIn false, so a released pointer stops matching.
        s_pointerPressX = -1;
        s_pointerPressY = -1;
        s_pointerCurrentX = x;
        // The release point gets the same +7 Y shift as the press point.
        s_pointerCurrentY = y + 7;
        s_bPointerReleased = true;
        s_bSoftKeyPressed = false;
        s_pointerRawX = -1;
        s_pointerRawY = -1;
        // Runs last, after every pointer field has been updated.
        ClearKey();
        return;
    }

    protected final void pointerDragged(int x, int y) {
        IGP.updatePointerDragged(x, y);
        s_pointerPressX = x;
        s_pointerDraggingX = s_pointerPressX;
        s_pointerPressY = y + 7;
        s_pointerDraggingY = s_pointerPressY;
        s_pointerRawX = x;
        s_pointerRawY = y;
        return;
    }

    /**
     * Box is given by corners (left, top, right, bottom); all bounds are exclusive, so a press
     * exactly on an edge misses. With no press (-1) no box matches.
     */
    public static boolean pointerPressIn(int left, int top, int right, int bottom) {
        if (s_pointerPressX >= 0 && s_pointerPressX > left && s_pointerPressX < right && s_pointerPressY > top && s_pointerPressY < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Box is given as (x, y, width, height) with exclusive edges. For example, (10, 20, 30, 40)
     * matches X 11 to 39 and Y 21 to 59.
     */
    private static boolean pointerPressHW(int x, int y, int width, int height) {
        if (s_pointerPressX > x && s_pointerPressX < x + width && s_pointerPressY > y && s_pointerPressY < y + height) {
            return true;
        }
        return false;
    }

    /**
     * Same corner form as pointerPressIn, but tests s_pointerX/s_pointerY instead of the press
     * position.
     */
    public static boolean pointerIn(int left, int top, int right, int bottom) {
        if (s_pointerX > left && s_pointerX < right && s_pointerY > top && s_pointerY < bottom) {
            return true;
        }
        return false;
    }

    private static boolean pointerHW(int x, int y, int width, int height) {
        if (s_pointerX > x && s_pointerX < x + width && s_pointerY > y && s_pointerY < y + height) {
            return true;
        }
        return false;
    }

    /**
     * Uses the unshifted coordinates, which are -1 after release.
     */
    private static boolean pointerRawHW(int x, int y, int width, int height) {
        if (s_pointerRawX > x && s_pointerRawX < x + width && s_pointerRawY > y && s_pointerRawY < y + height) {
            return true;
        }
        return false;
    }

    public static boolean IsCurrentKey(int mask) {
        // A mask with several bits returns true if any one of them is held.
        if ((s_keyCurrent & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The argument is a bit flag (1 or 2), and m_nIsLoaded collects the flags already loaded, so a
     * repeated call does nothing. The reads must follow the exact order in which the resource
     * stores the arrays, because every loader consumes the shared stream in sequence.
     */
    private static void LoadArray(int part) {
        try {
            if ((part & m_nIsLoaded) != 0) // already loaded
            {
                return;
            }
            if (part == 1) {
                s_dis = new DataInputStream("".getClass().getResourceAsStream("/a0"));
                TextPages = intLoadPackData2();
                SpriteCacheInfos = shortLoadPackData1();
                s_soundsMapping = intLoadPackData1();
                PlayerPropertiesMinMax = intLoadPackData1();
                TutorialsAnimsArray = intLoadPackData2();
                TutorialsStringsArray = intLoadPackData2();
            } else if (part == 2) {
                s_dis = new DataInputStream("".getClass().getResourceAsStream("/a1"));

                cActor.m_MCStateMachineAnims = intLoadPackData1();
                cActor.EnemyAI_Fish_Behavior = intLoadPackData2();
                cActor.EnemyAI_Villager_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirate_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateWithShield_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateRed_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateGreen_Behavior = intLoadPackData2();
                cActor.EnemyAI_Villager_Guard_Behavior = intLoadPackData2();
                cActor.EnemyAI_Bear_Behavior = intLoadPackData2();
                cActor.EnemyAI_Axe_thrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinMelee_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinMeleeCandle_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinThrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_MoleThrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_Animation = intLoadPackData2();
                cActor.ObjectProperties = intLoadPackData1();
                cActor.ObjectPropertiesIndexes = intLoadPackData1();
                s_DialogDisplayContexts = intLoadPackData2();
                m_CustomCommandNumBytesParams = intLoadPackData1();
                m_sincos_table = intLoadPackData1();
                s_dialogAuthorInfos = intLoadPackData1();
                Dialogs = intLoadPackData2();
                s_projectileTypes = shortLoadPackData2();
                s_shrekPickupRock = shortLoadPackData1();
                s_donkeyPickupRock = shortLoadPackData1();
                s_pickupPirate = shortLoadPackData1();
            }
            // Runs only if nothing threw before it. The helper loaders catch their own read errors
            // and return null, so the flag can still be set while some arrays are null.
            m_nIsLoaded |= part;
            s_dis.close();
            s_dis = null;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Format: a signed 16-bit count followed by that many 32-bit ints. For example, count 2 takes
     * 2 + 2*4 = 10 bytes. A negative count or a short read returns null.
     */
    private static int[] intLoadPackData1() {
        try {
            int[] data = new int[s_dis.readShort()];
            for (int i = 0; i < data.length; i++) {
                data[i] = s_dis.readInt();
            }

            return data;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Format: a signed 16-bit count followed by that many 16-bit values. For example, count 3
     * takes 2 + 3*2 = 8 bytes.
     */
    private static short[] shortLoadPackData1() {
        try {
            short count = s_dis.readShort();
            short[] data = new short[count];
            for (int i = 0; i < count; i++) {
                data[i] = s_dis.readShort();
            }

            return data;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Format: a 16-bit row count, then each row in the intLoadPackData1 format. Rows can differ in
     * length, and a failed row becomes null while reading continues.
     */
    private static int[][] intLoadPackData2() {
        try {
            short count;
            int[][] data = new int[count = s_dis.readShort()][];
            for (int i = 0; i < count; i++) {
                data[i] = intLoadPackData1();
            }

            return data;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Same layout as intLoadPackData2, but each row is read with shortLoadPackData1.
     */
    private static short[][] shortLoadPackData2() {
        try {
            short count;
            short[][] data = new short[count = s_dis.readShort()][];
            for (int i = 0; i < count; i++) {
                data[i] = shortLoadPackData1();
            }

            return data;
        } catch (Exception exception) {
        }
        return null;
    }
    private static int[]                SplashSprite                     = { 4 };
    static final int[]                SignsSprite                      = { 20 };
    private static short[]              s_LanguagePackNames              = { 20 };
    private static int[]                SpriteArchiveBegin               = { 0, 56, 57, 99, 100 };
    private static int[]                s_levelTilesetSpriteFiles        = { 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 0, 0, 1, 0, 2, 0, 3, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 2, 1, 0, 7, 0, 8, 0, 4, 2, 1, 0, 7, 0, 8, 0, 0, 1, 1, 1, 2, 1, 3, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 4, 0, 5, 1, 6, 1, 4, 0, -1, 0, -1, 0, -1, 0 };
    private static int[]                s_tilesetToUseForHiddenRegion    = new int[]{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
    private static int[]                s_levelInfo                      =  new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static int[]                s_parallaxScaleFactors           = { 7, 16, 4, 30, 1, 1, 1, 1, 1, 1, 1, 1, 6, 14, 5, 30, 1, 1, 1, 1, 1, 1, 1, 1, 2, 16, 2, 85, 1, 8, 1, 8, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 14, 2, 60, 6, 16, 3, 60, 1, 1, 1, 1, 4, 14, 2, 80, 6, 16, 3, 80, 1, 1, 1, 1, 6, 16, 1, 50, 1, 1, 1, 1, 1, 1, 1, 1, 6, 16, 2, 16, 4, 8, 4, 8, 1, 1, 1, 1, 4, 14, 2, 65, 6, 16, 3, 65, 1, 1, 1, 1, 4, 14, 2, 40, 6, 16, 3, 40, 1, 1, 1, 1, 1, 21, 1, 32, 1, 16, 1, 16, 1, 1, 1, 1, 1, 1, 4, 180, 1, 1, 1, 1, 1, 1, 1, 1 };
    private static int[]                s_menu_main                      = new int[]{ 65538, 65537, 65539, 65548, 65540, 65541, 65542, 65543, 65544 };
    private static int[]                s_menu_inGame                    = new int[]{ 2, 3, 65540, 65542, 65536, 65544 };
    private static int[]                s_menu_levelSelect               = new int[]{ 65567, 65568, 65569, 65570, 65571, 65572, 65573, 65574, 65575, 65576, 65577 };
    private static int[]                s_menu_levelSelectShort          = new int[]{ 65556, 65557, 65558, 65559, 65560, 65561, 65562, 65563, 65564, 65565, 65566 };
    private static int[]                s_menu_help                      = new int[]{ 0, 1, 2, 3, 4, 5 };
    private static int[]                s_menu_options                   = new int[]{ 9, -1, 29, 65695, -4, 29, 22 };
    private static int[]                s_menu_confirm                   = new int[]{ 13, 16 };
    private static int[]                s_menu_difficulty                = new int[]{ 65553, 65554, 65555 };
    private static int[]                TutorialOrder                    = new int[]{ 0, 6, 2, 4, 5, 1, 3, 7, 8, 9, 10, 11, 12, 13 };
    private static int[]                TutorialLevelOrder               = new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1 };
    private static cActor               s_touchChain                     = new cActor();
    private static cActor               s_touchChainItem                 = new cActor();
    private static int                  s_pressedItemIndex                    = -1;
    private static boolean              isItemChosen                    = false;
    /**
     * All pointer coordinates use -1 for "no active touch".
     */
    private static int                  s_pointerRawX                    = -1;
    private static int                  s_pointerRawY                    = -1;
    private static int                  s_pointerX                       = -1;
    private static int                  s_pointerY                       = -1;
    private static int                  s_pointerCurrentX                = -1;
    private static int                  s_pointerCurrentY                = -1;
    private static int                  s_pointerPressX                  = -1;
    private static int                  s_pointerPressY                  = -1;
    private static int                  s_pointerDraggingX               = -1;
    private static int                  s_pointerDraggingY               = -1;
    private static boolean              s_bPointerReleased               = false;
    static boolean                s_bSoftKeyPressed                = false;
}
