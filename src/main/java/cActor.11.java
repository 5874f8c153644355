public final class cActor {
    public int m_pX;
    public int m_pY;
    public int m_ActorFlags;
    public short[] m_collisionRect = new short[4];
    public short[] m_detectionRect;
    public boolean m_isFlippedX;
    public int m_stateIndex;
    public int m_actorType;
    public int m_updateType;
    public int m_phyAttrib;
    public int m_State;
    private int m_CurrentDestWayPointId;
    private int m_NextState;
    public int m_Timer = 0;
    private int m_Timer2 = 0;
    public int[] m_instanceIntArray = null;
    public int[] m_mech;

    static int m_MCCurrentState = -1;

    int m_nCurrentAnim = -1;
    int m_nCurrentAFrame;

    private cActor m_effectActor;

    private static int s_currentCurrentStunnedHPLost;

    private void UpdateCupid() {
        // State 30 and any active cinematic freeze Cupid entirely, including both timers below.
        if (m_State == 30 || cGame.IsCinematicActive()) {
            return;
        }

        // Timers count down once per update; state 4 subtracts again, so its wait of 80 lasts
        // about 40 updates.
        m_Timer--;
        m_Timer2--;

        switch (m_State) {
            case 0: {
                cGame.s_boss = this;
                m_phyAttrib = 0x1000006;
                StopAllMovement();
                SetVelocityMinMaxX(-10000, 10000);
                SetVelocityMinMaxY(-10000, 10000);
                m_instanceIntArray[29] = -1;

                // Fills the waypoint slots from index 13 that MoveToWaypoint reads through
                // m_instanceIntArray[11].
                getCurvePoints(13, 9);

                // Runs only for extra param 5, and rewrites it only when it names a known
                // cinematic.
                for (int i = 5; i <= 5; i++) {
                    int cinematicId = cGame.GetCinematicIndex(GetExtraParam(i));

                    if (cinematicId != -1) {
                        SetExtraParam(i, cinematicId);
                    }
                }

                // The left and right camera bounds are kept in slots 5 and 6 as the x span for the
                // arrow rain in state 20.
                m_instanceIntArray[5] = cGame.s_cameraBounds[0];
                m_instanceIntArray[6] = cGame.s_cameraBounds[2];

                m_ActorFlags |= 0x20000;

                SetAnim(0);
                m_Timer = 32;
                m_State = 2;
                break;
            }
            case 1:
                if (IsAnimEnded()) {
                    EndBossFight();
                }
                break;
            case 2: {
                if (m_nCurrentAnim == 0 && IsAnimEnded()) {
                    SetAnim(2);
                }

                if (!(m_Timer < 0 && m_nCurrentAnim == 2)) {
                    break;
                }

                m_instanceIntArray[11] = 1;

                MoveToWaypoint();
                SetAnim(14);
                m_State = 3;
                m_NextState = 29;
                break;
            }
            case 3: {
                boolean posX = StopWhenReachingThisPosX(m_instanceIntArray[0], false);
                boolean posY = StopWhenReachingThisPosY(m_instanceIntArray[1], false);

                // Contact knockback is skipped while slot 11 is 0, which state 21 sets for the
                // flight away after a stun.
                if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect) && m_instanceIntArray[11] != 0) {
                    BossCharmingBounceBackShrek(1);
                }

                if (posX && posY) {
                    StopAllMovement();

                    if (m_NextState == 29) {
                        m_State = 29;
                        // Re-entering at once lets state 29 choose the next waypoint in this same
                        // update.
                        UpdateCupid();
                    } else if (m_NextState == 4) {
                        GoToWaitState();
                        m_State = m_NextState;
                    } else {
                        // Clears the 0x40 attribute that state 21 set when the stun ended.
                        m_phyAttrib &= ~0x40;

                        SetAnim(0);
                        m_Timer = 32;
                        m_State = 2;

                        ForceEnemyToFaceShrek();

                        m_State = m_NextState;
                    }
                }
                break;
            }
            case 4:
                m_Timer--;
                if (m_Timer <= 0) {
                    // Every 4 HP lost unlocks a pattern, e.g. total 12 and slot 2 at 7 gives 1.
                    // Slot 29 steps -1, 0 (aimed volley of 7), then 1 (rain of 3) once the result
                    // exceeds 1, then back to -1, which falls through to the chase in state 7.
                    int iCupidMinion = (GetBossTotalHP() - m_instanceIntArray[2]) / 4;

                    if (iCupidMinion > 0) {
                        if (m_instanceIntArray[29] == -1) {
                            m_instanceIntArray[29] = 0;
                            m_instanceIntArray[28] = 7;
                            m_instanceIntArray[30] = 3;
                        } else if ((iCupidMinion > 1) && m_instanceIntArray[29] != 1) {
                            m_instanceIntArray[29] = 1;
                            m_instanceIntArray[28] = 3;
                            SetAnim(m_instanceIntArray[30]);
                            m_instanceIntArray[30] = 4;
                        } else {
                            m_instanceIntArray[29] = -1;
                        }

                        if (m_instanceIntArray[29] != -1) {
                            SetAnim(m_instanceIntArray[30]);

                            m_State = 20;
                            break;
                        }
                    }

                    SetAnim(2);

                    m_State = 7;
                }
                break;
            case 7: {
                cActor actor = this;

                if (actor.m_pX > cGame.s_player.m_pX) {
                    // Chase speed is 8.8 fixed point toward the player, capped at 8 pixels per
                    // update.
                    actor.m_mech[2] = Math.max((cGame.s_player.m_pX - actor.m_pX) << 8, -(8 << 8));
                } else {
                    actor.m_mech[2] = Math.min((cGame.s_player.m_pX - actor.m_pX) << 8, (8 << 8));
                }

                if (actor.m_nCurrentAnim != 2) {
                    actor.SetAnim(2);
                }

                // When exactly aligned, the current facing is kept.
                actor.m_isFlippedX = actor.m_pX == cGame.s_player.m_pX ? actor.m_isFlippedX : actor.m_pX < cGame.s_player.m_pX;

                // Within 20 pixels the chase turns into the jump of states 23 and 9, and landing
                // from it starts the stun.
                if (Math.abs(m_pX - cGame.s_player.m_pX) < 20) {
                    StopAllMovement();
                    SetAnim(13);
                    m_State = 23;
                }
                break;
            }
            case 9: {
                if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect)) {
                    BossCharmingBounceBackShrek(1);
                }

                if (HasLanded()) {
                    StopAllMovement();

                    SetAnim(6);
                    BossStartBeingStunned();
                    m_Timer = 80;
                    m_State = 21;
                }
                break;
            }
            case 20:
                if (m_nCurrentAFrame == 2 && m_instanceIntArray[28] != 0 && m_instanceIntArray[29] == 0) {
                    final int rand = cGame.Random(100);
                    // Difficulty is 1-based, hence the -1 on the table index.
                    final int iIsPotentialProbability = rand < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1] ? 1 : 0;
                    final int iDirFactor = m_isFlippedX ? 1 : -1;

                    cActor arrow = CreateDefaultActorOfType(67, m_pX + iDirFactor * 14, m_pY - 4);
                    arrow.m_isFlippedX = m_isFlippedX;
                    arrow.m_ActorFlags |= 0x20000;
                    arrow.SetVelocityMinMaxX(-100 << 8, 100 << 8);
                    arrow.m_mech[2] = iDirFactor * 384 * (5 - m_instanceIntArray[28]);
                    arrow.m_instanceIntArray[6] = iIsPotentialProbability != 0 && m_instanceIntArray[28] == 0 ? 1 : 0;
                }

                if (IsAnimEnded()) {
                    if (m_instanceIntArray[29] == 0) {
                        m_instanceIntArray[28]--;
                    }

                    if (m_instanceIntArray[28] <= 0) {
                        GoToWaitState();
                    } else {
                        SetAnim(m_instanceIntArray[30]);

                        if (m_instanceIntArray[29] != 0) {
                            if (m_instanceIntArray[29] == 1) {
                                // Drop a spread of arrows from above, across the camera bounds
                                int iOriginEdgeDistance = 5;
                                int iXStart = m_instanceIntArray[5] + iOriginEdgeDistance;
                                int iXEnd = m_instanceIntArray[6] - iOriginEdgeDistance;
                                int iArrowCount = m_instanceIntArray[28];
                                // Needs at least two arrows. For bounds 0 to 330 the span is 5 to
                                // 325 and iAreaSide is 160.
                                int iAreaSide = (iXEnd - iXStart) / (iArrowCount - 1);
                                int iDistance_01 = 80;
                                int iPotentialIndex;
                                int iPotentialProbability;

                                // Zeroing the count lets this volley fire only once.
                                m_instanceIntArray[28] = 0;

                                iPotentialProbability = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1] ? 1 : 0;
                                iPotentialIndex = cGame.Random(iArrowCount);

                                int[] xPositions = new int[iArrowCount];
                                xPositions[0] = 0;
                                for (int i = 1; i < iArrowCount; i++) {
                                    // Each gap is 80 plus a random share, so iAreaSide must exceed
                                    // 80 for the random range to be positive.
                                    xPositions[i] = xPositions[i - 1] + iDistance_01 + cGame.Random(iAreaSide - iDistance_01);
                                }

                                // The whole spread is shifted by a random amount within the room
                                // left between its width and iXEnd.
                                int iRandomPos = iXStart + cGame.Random(iXEnd - iXStart - xPositions[iArrowCount - 1]);

                                for (int i = 0; i < iArrowCount; i++) {
                                    cActor arrow = CreateDefaultActorOfType(67, xPositions[i] + iRandomPos, m_pY - 50 - cGame.Random(50));

                                    arrow.m_ActorFlags |= 0x20000;
                                    arrow.m_instanceIntArray[6] = iPotentialProbability != 0 && i == iPotentialIndex ? 1 : 0;
                                    arrow.SetAnim(10);

                                    StartProjectileAlert(xPositions[i] + iRandomPos, 0, 32, false);
                                }

                                GoToWaitState();
                            }
                        }
                    }
                }
                break;
            case 21:
                TestToSendShrekPunchableEvent();

                // The stun ends early once more than 3 HP have been lost during it.
                if (s_currentCurrentStunnedHPLost <= 3) {
                    if (BossReceiveDamage(6, 8, 7, 7)) {
                        EndInteraction();
                        return;
                    }
                } else {
                    m_Timer = 0;
                }

                if (m_Timer > 0) {
                    TestToSendShrekPunchableEvent();
                }

                if (m_Timer <= 0) {
                    m_phyAttrib |= 0x40;

                    SetAnim(1);
                    EndEffect();

                    // Slot 11 at 0 sends Cupid to the first waypoint. State 2 later restarts from
                    // waypoint 1, and state 29 moves to waypoint 2 and then waits.
                    m_instanceIntArray[11] = 0;
                    MoveToWaypoint();

                    SetAnim(1);
                    m_State = 3;
                    m_NextState = 2;
                } else if (m_effectActor == null) {
                    StartEffect(11, 11, 0);
                }
                break;

            case 23: {
                if (IsAnimEnded()) {
                    m_mech[3] = 13 << 8;
                    SetAnim(14);
                    m_State = 9;
                }
                break;
            }
            case 29:
                m_instanceIntArray[11]++;

                MoveToWaypoint();

                // The second waypoint ends the route, and the arrival goes to the wait state.
                if (m_instanceIntArray[11] == 2) {
                    m_NextState = 4;
                } else {
                    m_NextState = 29;
                }

                m_State = 3;
                break;
            default:
                break;
        }
    }

    private void MoveToWaypoint() {
        // Waypoints are packed as (x << 16) | y
        int iTempPoint = m_instanceIntArray[13 + m_instanceIntArray[11]] >> 16;
        int iTempPoint2 = m_instanceIntArray[13 + m_instanceIntArray[11]] & 0xffff;
        int iTotalTime;
        // Arithmetic shift, so x is a signed 16-bit value, while y is read back unsigned.
        m_isFlippedX = iTempPoint > m_pX;
        // Travel time scales with x distance only, e.g. dx 70 gives 11 updates and dx 0 gives 1,
        // which avoids dividing by zero.
        iTotalTime = Math.abs(iTempPoint - m_pX) / 7 + 1;

        // Targets are stored in the same <<8 scale as m_mech[4] and m_mech[5], and states 3 and 21
        // compare against them.
        m_instanceIntArray[0] = iTempPoint << 8;
        m_instanceIntArray[1] = iTempPoint2 << 8;

        m_mech[2] = (m_instanceIntArray[0] - m_mech[4]) / (iTotalTime);
        m_mech[3] = (m_instanceIntArray[1] - m_mech[5]) / (iTotalTime);

        // Speeds below one pixel per update are dropped to zero.
        if (Math.abs(m_mech[2]) < 256) {
            m_mech[2] = 0;
        }

        if (Math.abs(m_mech[3]) < 256) {
            m_mech[3] = 0;
        }
    }

    private void GoToWaitState() {
        SetAnim(5);
        m_Timer = 80;
        m_State = 4;
    }

    private static boolean s_spawnFlying = false;

    static cActor s_savedMC = null;

    final void CheckPointSaveAllInformation() {
        s_savedMC = this;

        if (m_updateType == 0) {
            // A flying player respawns at the exact spot. Otherwise the spawn point is moved 12
            // pixels right and dropped onto the floor found below.
            if (m_MCCurrentState == 34)   // Flying
            {
                s_spawnFlying = true;

                CreateSpawnPoint(m_pX, m_pY, 0);
            } else {
                s_spawnFlying = false;
                final int iTempY = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);

                CreateSpawnPoint(m_pX + 12, iTempY, 0);
            }
        }

        cGame.SaveCheckpointInformation();

        cGame.CheckpointSaveCamera();
        cGame.CheckPointSaveModifiedActorsFlags();
    }

    final void SetStatePointor(int iFlags, int iPointor) {
        // The top 8 bits hold flags and the low 24 bits the pointer, e.g. flags 0x01000000 and
        // pointer 0x123 give 0x01000123.
        m_stateIndex = (iFlags & 0xFF000000) | (iPointor & 0xFFFFFF);
    }

    final boolean IsObjectNonRespawnableWithCheckpoint() {
        if (m_updateType == 2 &&
                GetObjectParam(12) == 5) {
            return true;
        }

        return false;
    }

    private void UpdateCheckPoint() {
        switch (m_State) {
            case 0:
                // A checkpoint already marked 2 opens directly in its activated animation.
                if (cGame.GetCheckpointActorState(m_stateIndex, 15) == 2) {
                    m_State = 6;

                    SetAnim(2);
                } else {
                    SetAnim(0);

                    m_State = 2;
                }

                // Flag 0x40000 stretches the trigger over the full map height, so the player
                // passes it at any height.
                if ((m_ActorFlags & 0x40000) != 0) {
                    m_collisionRect[1] = 0;
                    m_collisionRect[3] = (short) cGame.s_mapHeight;
                }
                break;

            case 2:
                if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect)) {
                    // The checkpoint timer starts only on first activation; the save below runs on
                    // every touch.
                    if (cGame.GetCheckpointActorState(m_stateIndex, 15) != 2) {
                        cGame.s_checkpointTimer = 64;
                    }

                    cGame.SetCheckpointActorState(m_stateIndex, 2, true);

                    m_State = 6;

                    cGame.s_player.CheckPointSaveAllInformation();

                    SetAnim(1);

                    cGame.s_player.StartEffect(cGame.GetSprite(15, 2), 0, 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 10 << 12);
                }
                break;

            case 6:
                if (m_nCurrentAnim == 1 && IsAnimEnded()) {
                    SetAnim(2);
                }
                break;

            default:
                break;
        }
    }

    private static int[][] s_mcPrevData = new int[3][5];

    private boolean IsEnemy() {
        if (m_actorType == 27 ||
                m_actorType == 41 ||
                m_actorType == 71 ||
                m_actorType == 64 ||
                m_actorType == 55 ||
                m_actorType == 86 ||
                m_actorType == 87 ||
                m_actorType == 97 ||
                m_actorType == 150 ||
                m_actorType == 118 ||
                m_actorType == 119 ||
                m_actorType == 124 ||
                m_actorType == 155 ||
                m_actorType == 59 ||
                m_actorType == 148 ||
                m_actorType == 93 ||
                IsBoss()) {
            return true;
        }

        return false;
    }

    final boolean IsBoss() {
        if (m_actorType == 20 ||
                m_actorType == 66 ||
                m_actorType == 104 ||
                m_actorType == 122) {
            return true;
        }

        return false;
    }

    private boolean IsDetectingActor(cActor actor) {
        if (IsRectCrossing(m_detectionRect, actor.m_collisionRect)) {
            return true;
        }

        return false;
    }

    private boolean IsTouchingActor(cActor actor) {
        if (IsRectCrossing(m_collisionRect, actor.m_collisionRect)) {
            return true;
        }

        return false;
    }

    private void EnemyGotoWayPoint() {
        // An invalid waypoint id falls back to state 2.
        m_State = IsValidWayPoint(m_CurrentDestWayPointId) ? 3 : 2;
    }

    private void SetSpeedToPoint(int iX, int iY, int iSpeed, int iSpeed2) {
        int iDX = iX - m_pX;
        int iDY = iY - m_pY;
        // Squared distance overflows int beyond about 46340 pixels per axis.
        int iDistance = iDX * iDX + iDY * iDY;

        StopAllMovement();

        // Zero distance would make the normalisation below divide by zero; the actor is left
        // stopped.
        if (iDistance == 0) {
            return;
        }

        int iDistance2 = cGame.Sqrt(iDistance);
        // Unit vector in 8.8 fixed point, e.g. dx 3 and dy 4 give 153 and 204.
        int iNormalX = (iDX << 8) / iDistance2;
        int iNormalY = (iDY << 8) / iDistance2;

        m_mech[0] = ((iSpeed * iNormalX) >> 8);
        m_mech[1] = ((iSpeed * iNormalY) >> 8);

        // iSpeed2 caps each axis in proportion to the direction, so a straight horizontal move
        // gets a vertical cap of zero.
        int iSpeedX = Math.abs((iSpeed2 * iNormalX) >> 8);
        int iSpeedY = Math.abs((iSpeed2 * iNormalY) >> 8);

        SetVelocityMinMaxX(-iSpeedX, iSpeedX);
        SetVelocityMinMaxY(-iSpeedY, iSpeedY);
    }
}
