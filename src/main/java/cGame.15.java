import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class cGame extends Canvas implements Runnable {
    private static cSprite[] s_sprTilesets = new cSprite[5];
    public static cSprite[] s_sprites = new cSprite[104];
    public static cActor s_player;
    public static cActor s_boss;
    public static cActor[] m_loadedActors;
    private static int m_loadedActorsCount;
    public static cActor[] s_loadedMainActors;
    private static byte[] m_loadedActorsState;
    public static byte[] m_spawnPointsState = new byte[64];
    private static int[] s_savedPlayerProperties = new int[10];
    private static int[] s_savedscoreData = new int[12];
    private static int[] s_playerProperties = new int[10];
    private static int s_playerPropertiesChanged;
    private static byte[][][] m_TextsTable;
    private static byte[] m_hiddenRegionsState;
    private static short[][] m_hiddenRegionsPatternsInfo;
    private static short[][] m_hiddenRegionsPatterns;
    private static short[][] m_hiddenRegionsRects;
    private static int[] m_mapZBuffer = new int[32];
    static int[] s_scoreData = new int[12];
    static Graphics s_g;
    public static boolean s_FreezeCamera;
    private static int s_level;
    public static int s_levelDifficulty;
    static cActor[] m_activeActors;
    static int m_activeActorsCount;
    private static long[] s_gameObjectsZoneFlags;

    private static short[][] s_TilesetMapData = new short[5][];
    private static short[][] s_TilesetMapDataInfo = new short[5][2];
    private static short[] s_LanguagePackNames;
    private static int[] SpriteArchiveBegin;
    private static int[] s_tilesetToUseForHiddenRegion;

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

    public static cActor CreateActor(short[] params, int type) {
        cActor actor = LoadActorInPool$3d4b90c6(params, type, 0, -1);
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

    private static short[] s_paramsCopy = new short[24];
    private static byte[] m_CharacterMap;
    private static byte[] m_CharacterMapOld;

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
        System.arraycopy(s_scoreData, 0, s_savedscoreData, 0, s_savedscoreData.length);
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
    private static byte[][][] s_cinematics;
    private static short[] s_cinematicsId;
    private static short[] s_cinematicsFrameTime;
    private static int[][] s_currentFramePos;
    private static boolean s_cinematicsPause;
    private static boolean s_cinematicsSkip;
    private static boolean s_enableUserSkipCinematic;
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
    private static int[][] s_runningCinematicTrackActors;
    private static int s_nextCinematic = -1;
    public static int s_specialCineCommand;
    private static boolean s_savePlayerPositionAfterCinematic;
    private static int s_ActiveCinematicCount;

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
}
