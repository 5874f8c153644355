import javax.microedition.lcdui.Canvas;

final class cGame extends Canvas implements Runnable {
    private static cSprite[] s_sprTilesets = new cSprite[5];
    public static cActor s_player;
    private static boolean s_GingyCameraEnabled;
    private static int s_GingyCameraSpeedY;
    private static int m_CountdownEndAction;
    /**
     * -1 means no countdown is running.
     */
    private static int m_CountdownTimer = -1;
    private static byte[] m_hiddenRegionsState;
    private static short[][] m_hiddenRegionsRects;
    /**
     * -1 means no boss-end cinematic is queued.
     */
    private static int s_bossEndCinematic = -1;
    static int m_nShakeScreenTimer;
    static int s_checkpointTimer;
    private static int s_fadeFrames = 0;

    private static int m_fwActive = 0;
    static int m_fwState;
    public static int s_cameraX;
    public static int s_cameraY;
    public static int s_cameraXMove;
    private static int s_cameraYMove;
    public static boolean s_FreezeCamera;
    public static int m_UpdateCameraMode = 9;
    private static int s_nextLevel;

    private static int m_dangerActorId = -1;
    private static boolean s_flashScreen = false;
    private static byte[] s_currentDialogString;
    private static int s_drawBlackEdge;
    private static boolean s_updateMapAll;
    private static byte[] s_gameObjectsModifiedActorFlags;
    private static byte[][][] s_cinematics;
    private static short[] s_cinematicsId;
    private static short[] s_cinematicsFrameTime;
    private static int[][] s_currentFramePos;
    private static boolean s_cinematicsPause;
    private static boolean s_cinematicsSkip;
    private static boolean s_enableUserSkipCinematic;
    private static boolean s_smoothCinematicRestoreCamera;

    /**
     * 8 means no cinematic wait is pending.
     */
    private static int s_cinematicWaitType = 8;
    private static int[][] s_runningCinematicTrackActors;
    /**
     * -1 means no follow-up cinematic is queued.
     */
    private static int s_nextCinematic = -1;
    public static int s_specialCineCommand;
    private static int m_cinematicWaitTimer = 0;

    private static boolean s_drawFireworks = false;
    static int s_mapWidth;
    static int s_mapHeight;

    /**
     * -1 means no looping sound is playing.
     */
    static int s_loopingSound = -1;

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
                boolean isDialog = s_currentDialogString != null ? true : false;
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
                        short xDiff;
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
                        xDiff = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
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
                                if (timelinePoint == xDiff) {
                                    switch (cmd) {
                                        case 100: {
                                            short targetRect;
                                            short xValue;
                                            targetRect = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            xValue = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            int rectId = cActor.ConvertUniqueIdToRectID(targetRect);
                                            if (rectId != -1) {
                                                cActor.GetRect(rectId);
                                                // GetRect fills the shared m_lastGetRect as x, y,
                                                // width, height. This turns it in place into two
                                                // corners, so x 10 and width 30 give right edge 40.
                                                // The next GetRect overwrites it.
                                                cActor.m_lastGetRect[2] = (short) (cActor.m_lastGetRect[0] + cActor.m_lastGetRect[2]);
                                                cActor.m_lastGetRect[3] = (short) (cActor.m_lastGetRect[1] + cActor.m_lastGetRect[3]);
                                                cGame.SetTileValueToRect(xValue, -1, cActor.m_lastGetRect);
                                            }
                                            break;
                                        }
                                        case 101: {
                                            short UID;
                                            int flags;
                                            cActor tmpActor;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            flags = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Only the exact value 16 also gets 0x80000; a
                                            // combination that includes 16 does not.
                                            if (flags == 16) {
                                                flags |= 0x80000;
                                            }

                                            if ((tmpActor = cGame.GetActorByUID(UID)) != null) {
                                                tmpActor.m_ActorFlags |= flags; // UPDATE ACTOR FLAG HERE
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
                                            int unClearFlag;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            unClearFlag = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            // Same rule as command 101: only the exact value 16
                                            // also gets 0x80000.
                                            if (unClearFlag == 16) {
                                                unClearFlag |= 0x80000;
                                            }
                                            ResetActorFlagsPermanent(value, unClearFlag);
                                            break;
                                        }
                                        case 105: {
                                            short UID;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            cActor tmpActor = GetActorByUID(UID);
                                            // Flag 0x20000 marks the actor as chasing. Command 106
                                            // clears it.
                                            tmpActor.StartChasing();
                                            tmpActor.m_ActorFlags |= 0x20000;
                                            break;
                                        }
                                        case 106: {
                                            short UID;
                                            UID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            cActor tmpActor = GetActorByUID(UID);
                                            if (tmpActor != null) {
                                                tmpActor.StopChasing();
                                                tmpActor.m_ActorFlags &= ~0x20000;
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
                                            cActor tempActor;
                                            velUID = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            velPower = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            tempActor = GetActorByUID(velUID);
                                            if (tempActor != null) {
                                                tempActor.StartItemFalling(velPower);
                                            }
                                        }
                                        break;
                                        case 115: {
                                            short value;
                                            short type;
                                            short value2;
                                            value = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            value2 = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            idx += 2;
                                            type = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                            if (!s_cinematicsSkip) {
                                                // Uses the same rounding as command 102: value2 * 16
                                                // / 1000 rounded to nearest, with an explicit dialog
                                                // type.
                                                cGame.StartDialog(value, ((value2 << 4) + 500) / 1000, type);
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
                                        if (timelinePoint <= xDiff) {
                                            timelineLockPoint = xDiff;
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
                                        int actor_id;
                                        short offX, offY;
                                        // actor_id is a one-byte index into this cinematic's
                                        // tracked-actor table, not a UID.
                                        actor_id = (short) (timeline[idx++] & 255);
                                        offX = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        offY = (short) ((timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8));
                                        idx += 2;
                                        if (timelinePoint <= xDiff) {
                                            cActor targetActor2 = GetActorByUID(s_runningCinematicTrackActors[i][actor_id]);
                                            int actorX = targetActor2.m_pX;
                                            int actorY = targetActor2.m_pY;
                                            timelineLockPoint = xDiff;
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
                                        if (xDiff <= timelinePoint) {
                                            timelineActor.SetAnim(timeline[idx++]);
                                        } else {
                                            idx++;
                                        }
                                        continue;
                                    case 23:
                                    case 43: {
                                        if (xDiff <= timelinePoint) {
                                            int orientation;
                                            orientation = (timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8) + (timeline[idx + 2] & 255) << 16 + ((timeline[idx + 3] & 255) << 24);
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
                                        if (xDiff <= timelinePoint) {
                                            int orientation;
                                            orientation = (timeline[idx] & 255) + ((timeline[idx + 1] & 255) << 8) + (timeline[idx + 2] & 255) << 16 + ((timeline[idx + 3] & 255) << 24);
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
                                    if (timelinePoint == xDiff) {
                                        targetActor.CinematicEvent(arg1, arg2, arg3, argCount);
                                    }
                                    targetActor = null;
                                } else if (cinematicMode == 0) { // MAIN ACTOR
                                    if (timelinePoint == xDiff) {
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
                                                        cGame.SetCameraSpeed(arg2, (short) arg3);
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
                        if (timelinePoint == xDiff) {
                            s_currentFramePos[i][tl] = idx;
                        } else if (xDiff < timelinePoint) {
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
                                    s_cameraX = cGame.ConstraintToRange(newCamX, 120, s_mapWidth - 120);
                                    s_cameraY = cGame.ConstraintToRange(newCamY, 127, s_mapHeight - 127);
                                } else {
                                    // Each frame covers an equal share of the remaining distance,
                                    // so the move lands on the target at the lock point. Example:
                                    // camera at 100, target 200, lock point 10, now 6 gives 100 /
                                    // 5 = 20 per frame; at frame 10 the divisor is 1. Integer
                                    // division truncates, so early steps can fall short, and the
                                    // last frame closes the gap.
                                    int moveX = (newCamX - s_cameraX) / (timelineLockPoint - timelinePoint + 1);
                                    int moveY = (newCamY - s_cameraY) / (timelineLockPoint - timelinePoint + 1);
                                    s_cameraX = cGame.ConstraintToRange(s_cameraX + moveX, 120, s_mapWidth - 120);
                                    s_cameraY = cGame.ConstraintToRange(s_cameraY + moveY, 127, s_mapHeight - 127);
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

}
