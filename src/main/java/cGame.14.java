import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class cGame extends Canvas implements Runnable {
    static cSprite[] s_sprFonts;
    private static cSprite[] s_sprTilesets = new cSprite[5];

    // Main player
    public static cActor s_player;

    private static int[] s_playerProperties = new int[10];
    private static int s_playerPropertiesChanged;
    private static int s_playerRewards;

    private static int[] m_mapZBuffer = new int[32];
    static int m_nCurrentShakeOffset;
    private static int m_Timer;

    // HUD timers
    static int s_checkpointTimer;
    static int s_secretLevelTimer = 0;
    private static int s_currentHudShrekAnim = -1;
    static boolean s_optionsIsTutorialEnabled;

    private static int m_CurrentState = -1;
    static int m_StateTick;
    static Graphics s_g;
    private static int s_menuID;
    private static int s_menuIndex;
    private static int s_level;
    public static int s_levelDifficulty;
    private static int s_listBoxAnswer;
    private static int s_listBoxTitleID;
    private static Image s_splashAlphaImage;
    private static Image s_splashAlphaImage_temp;

    private static boolean s_drawFireworks = false;

    private static short[][] s_TilesetMapData = new short[5][];
    private static short[][] s_TilesetMapDataInfo = new short[5][2];
    static int s_mapHeight;
    private static boolean s_snd_soundEnabled;

    static int s_loopingSound = -1;
    private static int[] PlayerPropertiesMinMax;
    private static int[] DifficultyDamageModifier = {0, 1, 2};
    private static int[] HealthPotionModifier = {2, 2, 2};
    private static int[] s_parallaxScaleFactors;

    public static void SetShrekHudAnim(int shrekAnim) {
        s_currentHudShrekAnim = 9;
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
        if ((clamped = ConstraintToRange(value,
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

    private static void CreateAlphaSplash_temp() {
        // 54000 = 240 * 225 pixels.
        int[] rgb = new int[54000];
        for (int y = 0; y < 225; y++) {
            for (int x = 0; x < 240; x++) {
                rgb[y * 240 + x] = 0x90000000; // semi-transparent black
            }
        }
        s_splashAlphaImage_temp = Image.createRGBImage(rgb, 240, 225, true);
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

    // ========== Level Intro ==========
    private static int s_levelIntroShrekAFrame = 0;
    private static int s_levelIntroShrekTime = 0;
    private static int s_levelIntroCollectibleAFrame = 0;
    private static int s_levelIntroCollectibleTime = 0;

    // ========== Softkeys ==========
    private static int[] m_CurrentSoftKeyLabels = new int[2];
    private static int m_SoftKeysDirtyFlags;
    private static int m_SoftKeysBGTopColor = -1;
    private static boolean m_showIGMInGameArrow = false;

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
        int lineSpacing;
        // The band is line spacing + 4 pixels tall. With spacing 12 it is 16 pixels tall, starting
        // at y 282.
        int softKeyHeight = ((lineSpacing = s_sprFonts[0].Str_GetLineSpacing()) + 1) + 3;
        int screenHeight = 298;
        int screenWidth = 240;
        int y = screenHeight - softKeyHeight;
        s_g.setClip(0, y, screenWidth, softKeyHeight);

        if (m_SoftKeysBGTopColor != -1 && m_SoftKeysBGTopColor != -1) {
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
            Object igmArrow = null;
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

    // ========== Map Buffer (off-screen tile rendering with scroll) ==========
    private static Image s_imgMapBuff;
    private static Graphics s_gMapBuff;
    private static boolean s_updateMapAll;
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
        int[] iterator = None_Parallax_Background_Layers;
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
        for (i = 0; i < iterator.length; i++) {
            int layerID;
            if ((layerID = iterator[i]) < 0)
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
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, bufTop, 0, 43);
            } else {
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, 0, 0, 298 - bufBottom);
            }
        } else {
            if (bufBottom > bufTop) {
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen$6046c8d5(0, bufTop, 240 - bufRight, 43);
            } else {
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, bufTop, 0, 43);
                DrawMap_DrawBuff2Screen$6046c8d5(bufLeft, 0, 0, 298 - bufBottom);
                DrawMap_DrawBuff2Screen$6046c8d5(0, bufTop, 240 - bufRight, 43);
                DrawMap_DrawBuff2Screen$6046c8d5(0, 0, 240 - bufRight, 298 - bufBottom);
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

    // ========== Chest Reward Effect ==========
    private static boolean s_chestRewardEffect = false;
    private static int k_rewardMainHeight = 184;

    static void StartChestRewardEffect() {
        if (!s_chestRewardEffect) {
            s_chestRewardEffect = true;
        }
    }

    static void EndChestRewardEffect() {
        s_chestRewardEffect = false;
    }

    private static int k_rewardTraspHeight = 6;
    private static int k_rewardInnerWidth = 22;
    private static int k_rewardInnerToOuterWidth = 6;
    private static int k_rewardOuterWidth = 7;
    private static int k_rewardOuterToTranspWidth = 6;
    private static boolean s_isFirstLoading = false;

    private static short[] s_gameObjectsRawDataOffsets;
    static short[] s_gameObjectsRawData;
    private static byte[] s_gameObjectsModifiedActorFlags;
    private static short[] s_gameObjectsUniqueIDToActorID;
    private static long[] s_gameObjectsZoneFlags;

    static cActor[] s_gameObjectsActor;       // Current actors in the level
    private static short[][] s_gameObjectsBoundingBox;

    private static void DrawLayers(int firstLayer, int lastLayer) {
        int layerId;

        for (layerId = firstLayer; layerId <= lastLayer; layerId++) {
            if (s_TilesetMapData[layerId] != null) {
                boolean isFrontLayer = layerId == 3;
                int cellW = 24;
                int cellH = 24;
                int mSCellX = GetLayerCenterCameraX(layerId) - 120;
                int mSCellY = GetLayerStartY(layerId, true);
                int bufLeft = mSCellX / cellW;
                int bufTop = mSCellY / cellH;
                int bufRight = (mSCellX + 240 - 1) / cellW;
                int bufBottom = (mSCellY + 255 - 1) / cellH;
                int w = s_TilesetMapDataInfo[layerId][0];
                int h = s_TilesetMapDataInfo[layerId][1];
                short[] shortData = s_TilesetMapData[layerId];
                cSprite sprTileset = s_sprTilesets[layerId];
                int rowStartX = bufLeft * cellW - mSCellX;
                int drawY = bufTop * cellH - mSCellY;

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
        int iFlash;
        // The player is painted when not immune or when in a running cinematic. Otherwise it is
        // painted when the counter % 3 < 2, so it is hidden one tick in three. The counter is
        // m_Timer when m_updateType is 0, and property 6 otherwise.
        if (!cActor.IsMCImmuneToDamage()
                || IsActorInRunningCinematic(s_player.m_uniqueID)
                || (iFlash = s_player.m_updateType == 0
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
            int iPLI = s_level * 12 + (layerId << 2);
            int f0 = s_parallaxScaleFactors[iPLI];
            int f1 = s_parallaxScaleFactors[iPLI + 1];
            int f2 = s_parallaxScaleFactors[iPLI];
            int f3 = s_parallaxScaleFactors[iPLI + 3];
            if (f0 != 1 || f2 != 1 || f1 != 1 || f3 != 1) {
                isParallax = true;
            }
        }

        int posY = screenCenterOffset;
        if (!isParallax) {
            posY = ConstraintToRange(posY - m_nCurrentShakeOffset, 0, s_mapHeight - 255);
        }

        return posY;
    }

    // ========== Draw buffer to screen (scroll recycle) ==========
    private static void DrawMap_DrawBuff2Screen$6046c8d5(int srcX, int srcY, int destX, int destY) {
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
}
