import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class cGame extends Canvas implements Runnable {
    private static int[] TutorialOrder;

    private static int[] TutorialLevelOrder;

    public static int s_levelTick = 0;
    static int s_loopingSound = -1;


    /**
     * Five tileset slots, indexed like s_TilesetMapData.
     */
    private static cSprite[] s_sprTilesets = new cSprite[5];
    static GloftSHKP s_midlet;
    private static cActor m_animPlayer = new cActor();
    private static cSprite s_IGPNewSprite;
    public static cActor s_player;
    public static cActor[] m_loadedActors;
    private static int m_loadedActorsCount;
    public static cActor[] s_loadedMainActors;
    private static byte[] m_loadedActorsState;
    private static cSprite s_menuBackgroundSprite;
    public static int s_cameraY;
    static Graphics s_g;
    static final int[] SignsSprite;
    static short[] s_gameObjectsRawData;
    private static byte m_LoaderNumSteps;
    private static byte m_LoaderCurrentStep;
    private static int m_LoaderDisplayMode;
    private static int m_LoaderAnimatedFixedStepValue;
    private static int m_LoaderAnimatedCurrentFixedStep;
    private static boolean s_loadingDrawedOnce;
    public static int s_levelDifficulty;
    public static int s_cameraX;
    static int[] s_scoreData = new int[12];
    private static int s_level;
    private static int s_drawBlackEdge;
    private static Image s_splashAlphaImage;
    /**
     * Holds up to 64 loader steps; a step's type and its param share an index.
     */
    private static byte[] m_LoaderSteps = new byte[64];
    private static int[] m_LoaderStepParams = new int[64];
    private static byte[] s_saveFile;
    private static byte[] s_entities;
    static cSprite[] s_sprFonts;
    static cGame s_game;
    private static int[] SplashSprite;
    private static int SpriteArchiveBegin[];
    private static int m_LoaderRandomSeed;
    private static boolean s_updateMapAll;
    private static int s_fadeFrames = 0;
    private static boolean s_isFirstLoading= false;

    private static int s_tutorial = -1;


    private static int s_redraw;

    private static short[] s_gameObjectsRawDataOffsets;
    private static byte[] s_gameObjectsModifiedActorFlags;
    private static short[] s_gameObjectsUniqueIDToActorID;
    private static long[] s_gameObjectsZoneFlags;
    static cActor[] s_gameObjectsActor;
    private static short s_gameObjectsBoundingBox[][];
    private static byte[] m_CharacterMap;
    private static boolean s_DrawTutorial;

    /**
     * Scratch copy of one record's words; a record longer than 24 words does not fit.
     */
    private static short[] s_paramsCopy = new short[24];

    private static cActor s_pointsAnimActor;
    private static cActor s_hudShrekAnimActor;
    private static int s_currentHudShrekAnim = -1;
    private static int s_totalFairies;
    private static int s_totalLive;
    private static int s_totalGingies;
    private static int s_totalScore;
    private static int s_seed;
    private static short[][] s_TilesetMapData = new short[5][];
    private static byte[][][] m_TextsTable;
    /**
     * Entries [0] and [2] bound x, and [1] and [3] bound y.
     */
    public static int s_cameraBounds[] = {120, 127, 120, 127};
    private static Hashtable s_snd_sndSlotHash;


    private static byte[][][] s_cinematics;

    static int m_nShakeScreenTimer;

    private static short[] s_cinematicsId;
    private static short[] s_cinematicsFrameTime;
    private static int[][] s_currentFramePos;
    private static boolean s_cinematicsPause;
    private static int[][] s_runningCinematicTrackActors;
    private static int s_nextCinematic = -1;
    public static int s_specialCineCommand;
    private static boolean s_savePlayerPositionAfterCinematic;
    private static int s_playerProperties[] = new int[10];
    private static int s_playerPropertiesChanged;
    private static int s_playerRewards;
    private static int s_ActiveCinematicCount;
    private static Player[] s_snd_Player;
    private static boolean s_snd_soundEnabled;
    private static int s_snd_maxNbSoundSlot;
    private static byte s_snd_sndSlot[][];
    private static int s_snd_sndType[];
    private static int s_snd_command[];
    private static int s_snd_index[];
    private static int s_snd_priority[];
    private static int s_snd_state[];
    private static int s_snd_volume[];
    private static int s_snd_loop[];
    private static int[] s_soundsMapping;

    private static int m_CountdownTimer = -1;

    private static byte[] m_hiddenRegionsState;
    private static short[][] m_hiddenRegionsPatternsInfo;
    private static short[][] m_hiddenRegionsPatterns;
    private static short[][] m_hiddenRegionsRects;

    private static boolean s_isPlayingStartUpCinematic;
    public static cActor s_boss;
    private static int s_drawBlackEdgeCur;
    private static long s_frameTime;

    /**
     * Drives the loading screen. Event 0 runs one queued step per call, 1 draws the screen, 2
     * starts a load, 3 ends it and 5 refreshes the display; other values do nothing.
     */
    private static void UpdateLoader(int loaderEvent) {
        if (loaderEvent == 0)          // UPDATE
        {
            // No step runs until event 1 has drawn the loading screen once, so the first frame
            // shows the screen before any heavy step.
            if (!s_loadingDrawedOnce) return;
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
                        int i = param >> 24;
                        int j = param >> 16 & 0xFF;
                        s_sprTilesets[i].SetCurrentPalette(j);
                        for (int k = 0, l = s_TilesetMapData[i].length; k < l; k++) {
                            short frameIdx;
                            // -1 map entries are empty and skipped. The top two bits of an entry
                            // are not part of the frame index.
                            if ((frameIdx = s_TilesetMapData[i][k]) != -1) {
                                s_sprTilesets[i].BuildCacheFrame(j, frameIdx & 0x3FFF);
                                // Level 10 also caches tileset 0 in palette 2.
                                if (s_level == 10 && i == 0) {
                                    s_sprTilesets[i].BuildCacheFrame(2, frameIdx & 0x3FFF);
                                }
                            }
                        }
                        // The compressed data is dropped only after every used frame has been
                        // cached in this palette.
                        s_sprTilesets[i].ClearCompressedImageData();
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
                            int mainActorIndex;
                            // Objects whose param 5 is 0 are main actors. At most two fit, and the
                            // first one becomes the player.
                            if (((mainActorIndex = cActor.GetObjectParam2(id = s_gameObjectsRawData[offset], 5)) == 0) && s_isFirstLoading) {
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
                        s_totalLive = 0;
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
                                s_gameObjectsRawData[rawDataIdx++] = (short) id;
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
                        short triggersQty = (short) data[dataPtr++];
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
                            for (int x = 0; x < trackQty; x++) {
                                int trackStart = dataPtr;
                                byte trackType = data[dataPtr++];
                                // The byte after the track type is skipped; only type 2 tracks
                                // carry an actor word.
                                dataPtr++;
                                if (trackType == 2) {
                                    s_runningCinematicTrackActors[i][x] = (data[dataPtr] & 0xFF) + ((data[dataPtr + 1] & 0xFF) << 8);
                                    dataPtr += 2;
                                }
                                short qty = (short) ((data[dataPtr] & 0xFF) + ((data[dataPtr + 1] & 0xFF) << 8));
                                dataPtr += 2;
                                int keyFramesStart = dataPtr;
                                // skip the key frames to find the track length
                                for (int z = 0; z < qty; z++) {
                                    // Each key frame starts with two bytes, then a command count
                                    // byte.
                                    dataPtr += 2;
                                    byte commandsQty = data[dataPtr++];
                                    for (int y = 0; y < commandsQty; y++) {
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
                                s_cinematics[i][x] = new byte[trackLength + 2];
                                s_currentFramePos[i][x] = keyFramesStart - trackStart;
                                System.arraycopy(data, trackStart, s_cinematics[i][x], 0, trackLength);
                                // the key frames offset is stored in the last two bytes of the track
                                s_cinematics[i][x][trackLength] = (byte) s_currentFramePos[i][x];
                                s_cinematics[i][x][trackLength + 1] = (byte) (s_currentFramePos[i][x] >> 8);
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
                            for (int i3 = 0; i3 < tracks.length; i3++) {
                                byte[] d = tracks[i3];
                                // The track copies store their key frame offset in their last two
                                // bytes; the read below takes the offset back from there.
                                s_currentFramePos[i][i3] = (d[d.length - 2] & 0xFF) + (d[d.length - 1] << 8 & 0xFF);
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
                        int k = param >> 24;
                        int spriteId = param & 0xFFFF;
                        int m = param >> 16 & 0xFF;
                        // A filled tileset slot is kept along with its palette. Param 0x01030007
                        // selects tileset 1, palette 3, sprite 7.
                        if (s_sprTilesets[k] == null) {
                            s_sprTilesets[k] = LoadSprite(spriteId, false, true, 0);
                            s_sprTilesets[k].SetCurrentPalette(m);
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
                        int i = 39;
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
                        int j = param;
                        try {
                            pack_open("/32");
                            for (int i = 0; i < s_soundsMapping.length; i++) {
                                if (s_soundsMapping[i] != -1) {
                                    // Each entry packs a 16-bit mask in the top half and a sound
                                    // id in the low byte, where 255 means no sound. The sound
                                    // loads when its mask shares a bit with param.
                                    int needed = s_soundsMapping[i] >> 16 & 0xFFFF;
                                    int soundID = s_soundsMapping[i] & 0xFF;
                                    if ((needed & j) != 0) {
                                        if (soundID != 255) {
                                            Integer loopSound = new Integer(soundID);
                                            // The hash keeps a sound that already has a slot from
                                            // being loaded twice.
                                            if (s_snd_sndSlotHash.get(loopSound) == null) {
                                                int k = 0;
                                                if (soundID >= 0) {
                                                    // find the first free sound slot
                                                    for (k = 0; s_snd_sndSlot[k] != null; k++) {
                                                        continue;
                                                    }
                                                    s_snd_sndSlot[k] = pack_readData(soundID);
                                                    s_snd_sndType[k] = soundID;
                                                    s_snd_sndSlotHash.put(loopSound, new Integer(k));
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
                        CreateAlphaSplash_temp();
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
                            s_cameraX = ConstraintToRange(camX, s_cameraBounds[0] + 120, s_cameraBounds[2] - 120);
                            s_cameraY = ConstraintToRange(camY, s_cameraBounds[1] + 127, s_cameraBounds[3] - 127);
                        }

                        cActor.s_codeTriggeredTurorial = 0;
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
            s_loadingDrawedOnce = true;
            s_g.setClip(0, 0, 240, 298);
            int y = 0;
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
            s_loadingDrawedOnce = false;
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
                m_LoaderAnimatedFixedStepValue = (int) ((256 * m_animPlayer._sprite.GetAFrames(m_animPlayer.m_nCurrentAnim)) / m_LoaderNumSteps);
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
}
