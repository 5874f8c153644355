import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class cGame extends Canvas implements Runnable {
    static GloftSHKP s_midlet;
    static cSprite[] s_sprFonts;
    static int s_breakSoundDelay;
    public static cActor s_player;
    public static cActor s_boss;
    public static boolean s_fallingParticlesEnabled;
    public static cActor[] m_loadedActors;
    private static int m_loadedActorsCount;
    private static byte[] m_loadedActorsState;
    private static int[] s_playerProperties = new int[10];
    private static int m_CountdownEndAction;
    private static int m_CountdownTimer = -1;
    static int m_nCurrentShakeOffset;
    static int m_nShakeScreenTimer;
    static int[] s_scoreData = new int[12];

    private static short[] s_currentZoneRect = new short[4];

    private static int m_CurrentState = -1;
    static Graphics s_g;
    public static int s_cameraX;
    public static int s_cameraY;
    public static int s_cameraXMove;
    private static int s_cameraYMove;
    public static int m_cameraStaticShowTree = 99;
    private static int s_menuTextPosY;
    private static int s_level;
    private static int s_nextLevel;
    static cActor[] m_activeActors;
    static int m_activeActorsCount;

    private static cActor[] s_zoomActor = null;
    private static int[] s_zoomFrom = new int[5];
    private static int[] s_zoomTo = new int[5];
    private static int[] s_zoomFrame = new int[5];
    private static int[] s_zoomTotalFrames = new int[5];
    private static int[] s_zoomColW = new int[5];
    private static int[] s_zoomColH = new int[5];
    public static int s_levelTick = 0;

    private static int m_dangerActorId = -1;
    private static int m_dangerScaling = 15;
    private static int m_dangerZoom = 20;
    private static boolean s_flashScreen = false;
    private static byte[] s_currentDialogString;
    private static int s_currentDialogStringIndex;
    private static int s_currentDialogID;
    private static int s_dialogTimer;
    private static int s_dialogTime;
    private static int s_dialogDisplayType;
    private static int s_dialogLineDrawn;
    private static int[][] s_DialogDisplayContexts;
    private static int s_scrollingHeight;
    private static int s_scrollingSpeed;
    private static int m_SoftKeysBGTopColor = -1;
    private static boolean m_showIGMInGameArrow = false;
    private static short[] s_gameObjectsRawDataOffsets;
    static short[] s_gameObjectsRawData;
    private static long[] s_gameObjectsZoneFlags;
    static cActor[] s_gameObjectsActor;
    private static short[][] s_gameObjectsBoundingBox;
    private static short[] s_cinematicsFrameTime;
    private static boolean s_cinematicsSkip;
    private static boolean s_enableUserSkipCinematic;
    private static int m_segX = 0;
    private static int m_segY = 0;
    private static int[][] s_cheatBossPos = {{-1, -1}, {-1, -1}, {4600, 620}, {-1, -1}, {5200, 790}, {-1, -1}, {3200, 1460}, {-1, -1}, {9000, 400}, {-1, -1}, {-1, -1}};
    private static int s_isCheatActiveFlag;

    static int[] m_SpriteRect = new int[4];
    private static int[][] Dialogs;
    private static int[] m_nShakeArray = {-3, 3, -3, 3, -2, 2, 0};
    private static cActor s_touchChain;
    private static cActor s_touchChainItem;
    private static int s_pointerDraggingX;
    private static int s_pointerDraggingY;
    static boolean s_bSoftKeyPressed;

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
                        // Zone flags are computed lazily, once, on the first tick that reaches
                        // this object. After that the cached value is reused.
                        if (s_gameObjectsZoneFlags[objectIndex] == -1L) {
                            s_gameObjectsZoneFlags[objectIndex] = GetZoneFlags(bounds);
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
                                actor.SetStatePointor(16777216, objectIndex);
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
}
