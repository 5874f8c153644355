public final class cActor {

    // Static temp
    //---------------

    private static short[] s_rect = new short[4];

    public int m_pX;
    public int m_pY;
    public short[] m_collisionRect = new short[4];
    public short[] m_detectionRect;
    public int[] m_mech;
    public int m_ActorFlags;
    private static boolean m_isSwimming; // swim flag
    private static boolean m_isQuickSanding;
    private static boolean m_isLadder;

    public int m_actorType;
    public int m_updateType;
    public int m_z_order;
    private short[] m_extraParams;
    private int m_CurrentDestWayPointId;
    /** Used for platforms: m_instanceIntArray[0] is the start anim. */
    public int[] m_instanceIntArray = null;
    public int m_State; // upper byte holds flags, the lower 3 bytes hold the state
    public int m_Timer = 0;
    private int m_Timer2 = 0;
    int m_nCurrentAnim = -1;
    cSprite _sprite;

    private cActor m_AttachedActor;
    private int m_startX;
    private int m_startY;

    private int[] m_respawnParams;

    static int m_MCCurrentState = -1;

    private byte[][] m_destructibleParts;

    /**Actor Collision Box Info*/
    private short[] m_colBox = new short[4];
    public int m_phyAttrib;
    private static cActor m_lastCollidedActor;

    private int m_StartupAnim;

    private static short s_blockUniqueIDToSavedID[];

    private static int s_destructibleSubBlockSavedInfo[];
    /**
     * Shared output of GetRect; the next call overwrites it, so copy out any values needed later.
     */
    public static short m_lastGetRect[] = new short[4];

    private static int s_destructibleSubBlockSavedInfoCount = 0;

    /**
     * Holds 64 spawn point records of 9 shorts each (64 × 9 = 576).
     */
    private static short[] m_spawnPoints = new short[576];
    /**
     * Shared output of GetWayPoint, overwritten by every call: [0] and [1] are the target
     * coordinates, [2] the next waypoint's unique ID and [4] the wait value.
     */
    private static int[] m_lastGetWayPoint = new int[5];

    /**
     * Both tables are allocated once with 64 entries and kept across calls; only the count is
     * reset.
     */
    static void InitDestructibleSubBlockSavedInfo() {
        if (s_blockUniqueIDToSavedID == null) {
            s_blockUniqueIDToSavedID = new short[64];
        }
        if (s_destructibleSubBlockSavedInfo == null) {
            s_destructibleSubBlockSavedInfo = new int[64];
        }
        s_destructibleSubBlockSavedInfoCount = 0;
    }

    /**
     * Only the used prefix is zeroed; the ID map keeps old entries, but lookups never read past
     * the count.
     */
    static void ResetAllSavedSubBlockInfo() {
        for (int i = 0; i < s_destructibleSubBlockSavedInfoCount; ++i) {
            s_destructibleSubBlockSavedInfo[i] = 0;
        }
        s_destructibleSubBlockSavedInfoCount = 0;
    }

    /**
     * Linear search of the used entries; returns the slot index, or -1 when the ID is not stored.
     */
    private static int GetDestructibleSubBlockSavedID(int _uniqueID) {
        for (int i = 0; i < s_destructibleSubBlockSavedInfoCount; ++i) {
            if (s_blockUniqueIDToSavedID[i] == _uniqueID) {
                return i;
            }
        }
        return -1;
    }

    private void UpdateBouncing() {
        if (cGame.IsCinematicActive()) {
            return;
        }
        switch (m_State) {
            case 0:

                short bounceSpeed = GetExtraParam(0);
                int uid = GetExtraParam(1);
                uid = ConvertUniqueIdToRectID(uid);

                StopAllMovement();
                // Speeds use 256 units per pixel, so speed 3 becomes ±768.
                SetVelocityMinMaxX(-(bounceSpeed << 8), bounceSpeed << 8);
                SetVelocityMinMaxY(-(bounceSpeed << 8), bounceSpeed << 8);

                m_mech[2] = bounceSpeed << 8;
                m_mech[3] = -(bounceSpeed << 8);
                // Allocated only on the first pass.
                if (m_detectionRect == null)
                {
                    m_detectionRect = new short[4];
                }

                if (uid > 0) {
                    // the bounce area: convert width/height into right/bottom
                    GetRect(uid);
                    m_lastGetRect[2] += m_lastGetRect[0];
                    m_lastGetRect[3] += m_lastGetRect[1];
                    SetRect(m_detectionRect, m_lastGetRect[0], m_lastGetRect[1], m_lastGetRect[2], m_lastGetRect[3]);
                }
                m_startX = m_pX;
                m_startY = m_pY;

                m_ActorFlags |= 0x20000;
                m_State = 3;
                break;
            case 3:
                if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                    cGame.s_player.Hurt(this, 1, false);// hurt the player on contact
                }

                // pick the rect side in the direction of movement
                int arrayIdx1 = (m_mech[2] >= 0 ? 2 : 0);
                int arrayIdx2 = (m_mech[3] >= 0 ? 3 : 1);

                // Gives +1 for the right side and -1 for the left, so diff1 is positive only when
                // the collision rect has passed the detection side it is moving toward; duration
                // does the same with bottom (+1) and top (-1).
                int tempChangeSign = arrayIdx1 - 1;
                int duration = arrayIdx2 - 2;

                // Example: moving right with collision right 110 and detection right 100 gives
                // diff1 = 10, an overshoot of 10.
                int diff1 = tempChangeSign * (m_collisionRect[arrayIdx1] - m_detectionRect[arrayIdx1]);
                int diff2 = duration * (m_collisionRect[arrayIdx2] - m_detectionRect[arrayIdx2]);

                // bounce off the side that was crossed the most
                if (diff1 > 0 || diff2 > 0) {
                    // On a tie the vertical velocity is the one reversed.
                    if (diff1 > diff2) {
                        m_mech[2] = -m_mech[2];
                    } else {
                        m_mech[3] = -m_mech[3];
                    }
                }

                break;
            // State 42 counts m_Timer down, then restores the bounce speed and returns the actor
            // to the position recorded in state 0.
            case 42:
                m_Timer--;
                if (m_Timer < 0) {
                    // re set bounce speed.
                    short param = GetExtraParam(0);
                    m_mech[2] = param << 8;
                    m_mech[3] = -(param << 8);

                    m_ActorFlags |= 0x80;

                    SetAnim(0);
                    MoveActorTo(m_startX << 8, m_startY << 8);

                    m_State = 3;
                }
                break;
            case 43:
                if (IsAnimEnded()) {
                    m_ActorFlags &= ~0x80;
                    // No case here handles state 2, so the actor stays idle after this.
                    m_State = 2;
                }
                break;
        }
    }

    private void StartPlayAnimAndDie(int anim) {
        m_ActorFlags |= 0x20000;
        SetAnim(anim);
        m_updateType = 3;
        m_phyAttrib = 0;
    }

    private void StartPlayAnimAndDeSpawn(int anim) {
        m_ActorFlags |= 0x20000;
        SetAnim(anim);
        m_updateType = 11;
        m_phyAttrib = 0;
    }

    private void SetSubBlockOnFire(int dieX, int dieY) {
        // Ignore indices outside the GetExtraParam(3) by GetExtraParam(4) grid and any part not at
        // -1, so a destroyed part (-2) cannot burn again.
        if (dieX < 0 || dieX >= GetExtraParam(3) || dieY < 0 || dieY >= GetExtraParam(4) || m_destructibleParts[dieX][dieY] != -1) {
            return;
        }
        // Bit 0x0008 of extra param 0 selects particle effect 15 at the actor's depth; otherwise
        // no particles, at depth 12.
        if ((GetExtraParam(0) & 0x0008) != 0) {
            DestroySubBlock(dieX, dieY, 15, m_z_order);
        } else {
            DestroySubBlock(dieX, dieY, -1, 12);
        }
    }

    /**
     * True when rect1's top is at or below rect2's bottom and the two are horizontally close.
     */
    private static boolean IsUnder(short rect1[], short rect2[]) {
        if (rect1[1] < rect2[3]) // large y = down
        {
            return false;
        }

        int Width1 = ((rect1[2] - rect1[0]));
        int Width2 = ((rect2[2] - rect2[0]));

        // Passes when the larger of the right-edge and left-edge offsets is within either rect's
        // width.
        if ((Math.abs(Math.max((rect2[2] - rect1[2]), (rect2[0] - rect1[0]))) <= Width1) || (Math.abs(Math.max((rect2[2] - rect1[2]), (rect2[0] - rect1[0]))) <= Width2)) {
            return true;
        }

        return false;

    }

    private void DestroySubBlock(int dieX, int dieY, int particles, int z) {
        // Rearm only after the delay has run out, so breaking several parts in a row does not keep
        // pushing it back.
        if (cGame.s_breakSoundDelay <= 0) {
            cGame.s_breakSoundDelay = 6;
        }
        int width = GetObjectParam(6);
        int height = GetObjectParam(7);

        // dieX/dieY are index into sub-blocks , convert to cords
        int posX = (m_collisionRect[0] + (dieX * width));
        int posY = (m_collisionRect[1] + (dieY * height));
        posX += width >> 1;// horizontal centre of the sub-block
        posY += height;// bottom of the sub-block

        // create particle sprite
        short uniqueID = GetExtraParam(1); // fx uniqueID
        cActor fx = StartAnim(_sprite, uniqueID, posX, posY, z, 8192);
        EndEffect();
        if (particles >= 0) {
            fx.StartEffect(particles, posX, posY, z, 8192);
        }
        // Rebuild the part's box from its bottom-centre anchor; with posX 140 and width 16 it
        // spans 132 to 148.
        SetRect(s_rect, posX, posY, width, height);
        s_rect[0] -= s_rect[2] >> 1; //left, X
        s_rect[1] -= s_rect[3];//top, Y
        s_rect[2] += s_rect[0]; //right, Width + start pixel X
        s_rect[3] += s_rect[1];//bottom, Height + top (start) Y

        cGame.SetTileValueToRect(4, GetObjectParam(12), s_rect);
        // Read the saved ID before the slot is overwritten with -2; a negative ID means nothing to
        // spawn.
        byte savedID = m_destructibleParts[dieX][dieY];
        m_destructibleParts[dieX][dieY] = -2; // mark as destroyed
        if (savedID < 0 || !cGame.IsObjectLoadable(cGame.m_spawnPointsState, savedID, -1)) {
            return;
        }
        int otype = GetSpawnPointSpawnType(savedID);
        cActor tempActor = CreateDefaultActorOfType(otype, posX, posY);
        tempActor.SetStatePointor(0x02000000, savedID); // tell who create me the object condition index
        int param = GetSpawnPointExtraParam(savedID);
        SetDestroyedSpawnActorParams(tempActor, param);
        if (otype == 2 && param == 4) {
            tempActor.m_extraParams[1] = 4;
            tempActor.m_extraParams[2] = (short) GetSpawnPointSprite(savedID);
            tempActor._sprite = cGame.s_sprites[tempActor.m_extraParams[2]];
            tempActor.SetAnim(GetSpawnPointAnim(savedID));
        }
        if (otype == 2 && param == 8) {
            tempActor.m_extraParams[1] = 8;
            tempActor.SetAnim(3);
        }
        if (otype == 7) {
            tempActor.m_extraParams[1] = (short) param;
            // Record savedID starts at savedID * 9; slots 6 and 7 are read here.
            tempActor.m_extraParams[0] = (short) m_spawnPoints[savedID * 9 + 6];
            tempActor.m_extraParams[2] = (short) m_spawnPoints[savedID * 9 + 7];
        }
    }

    private static void SetBounce(cActor target) {
        target.StartStateSwitchWait(13, 40);
        target.m_phyAttrib = 0x01000000;
        target.SetVelocityMinMaxX(-1958, 1958);
        target.SetVelocityMinMaxY(-10240, 10240);

        if (cGame.Random(100) <= 50) {
            target.m_mech[2] = 1958;
        } else {
            target.m_mech[2] = -1958;
        }
        // Launches upward with m_mech[1] at 435 pulling the other way, the horizontal direction
        // chosen at random.
        target.m_mech[3] = -3622;
        target.m_mech[0] = 0;
        target.m_mech[1] = 435;
        target.m_Timer2 = 0;

        target.m_ActorFlags |= 0x000A0010;

    }

    private static void SetDestroyedSpawnActorParams(cActor tempActor, int param) {
        tempActor.AllocateMechModel();
        switch (tempActor.m_actorType) {
            case 2:
                if ((param & 0x0008) != 0) {
                    SetBounce(tempActor);
                } else {
                    tempActor.StartStateSwitchWait(13, 7);
                    tempActor.m_phyAttrib = 0x01000040;
                    tempActor.SetVelocityMinMaxX(-1536 * 2, 1536 * 2);
                    tempActor.SetVelocityMinMaxY(-1536 * 2, 1536 * 2);
                    tempActor.m_ActorFlags |= 0x000A0010;
                }
                break;
            case 7:
            case 8:
                tempActor.m_phyAttrib = 0x01000001;
                break;
            case 19:
                SetBounce(tempActor);
                tempActor.SetAnim(1);
                break;
            default:
                break;
        }
        tempActor.DeSpawn(8);
        tempActor.m_ActorFlags |= 0x80;
    }

////////////////////////////////////////////////////////////
//				ACTOR Platform
////////////////////////////////////////////////////////////

    private void UpdatePlatform() {
        // These flags are static and shared by all actors, so while any is set every platform lets
        // go of the player.
        if (m_isSwimming) {
            DetachShrekFromPlatform();
        }
        if (m_isQuickSanding || m_isLadder) {
            DetachShrekFromPlatform();
        }

        // Loads the current destination into the shared waypoint buffer; its [2] names the
        // waypoint to head for next.
        GetWayPoint(m_CurrentDestWayPointId);
        int tempNextWayPointId = ConvertUniqueIdToWaypointID(m_lastGetWayPoint[2]);

        // check if we need to trigger some object behaviour here like falling platform,spikes...
        if ((m_State & 0x80000000) != 0 && (m_State & 0x00FFFFFF) != 9 && (m_State & 0x00FFFFFF) != 13) {
            m_Timer2--;// use Timer2 because m_Timer can be used in the standard machine states

            if (m_Timer2 <= 0) {
                // check object type
                if ((m_ActorFlags & 0x2000000) != 0) {
                    m_phyAttrib = 0x01000107;
                    SetVelocityMinMaxY(-10 * 256, 10 * 256);
                    SwitchObjectState(9, true);
                    StopAllMovement();
                    m_ActorFlags |= 0x20000;

                    EndEffect(); // stop particle effect
                } else if ((m_ActorFlags & 0x10000) != 0) {
                    final int anim1 = m_instanceIntArray[0];
                    // The animations are offsets from the start anim in m_instanceIntArray[0];
                    // state 0 fills it if it is still null.
                    SetAnim(anim1 + 1, anim1 + 3, false);
                    StopAllMovement();
                    m_phyAttrib = 68;
                    SetVelocityMinMaxY(-20 * 256, 20 * 256);
                    SetVelocityMinMaxX(0, 0);
                    // Starts at 6 × 256 with -64 added per step, so vertical speed reaches 0 after
                    // 1536 / 64 = 24 steps, when state 13 hands over to state 14.
                    m_mech[3] = 6 * 256;
                    m_mech[1] = -64;
                    SwitchObjectState(13, true);
                    m_State &= ~0x80000000; // remove wait switch (80000000)
                    // State 14 climbs back to this height.
                    m_startY = m_pY;
                }
            }
        }

        switch (m_State & 0x00FFFFFF) {
			////// INITIALISATION
            case 0:
                // initialise physic states
                m_phyAttrib = 0;
                m_phyAttrib |= 0x40;
                m_phyAttrib |= 4;

                int uid = GetExtraParam(1);
                uid = ConvertUniqueIdToWaypointID(uid);

                StopAllMovement();

                if (IsValidWayPoint(uid)) {
                    SafeSetCurrentDestWayPoint(uid);// uid is the current waypoint to move in this update
                    PlatformGotoWayPoint();
                } else {
                    m_State = 2;
                }

                if ((m_ActorFlags & 0x2000000) != 0) {
                    m_Timer2 = 16;
                } else if ((m_ActorFlags & 0x10000) != 0) {
                    m_Timer2 = 8;
                }
                // we create a sprite waypoint to save the sprite used
                CreateSpawnPoint(m_pX, m_pY, m_nCurrentAnim);
                // Only the first value is kept, so re-entering state 0 does not replace the start
                // anim with the current one.
                if (m_instanceIntArray == null) {

                    m_instanceIntArray = new int[1];

                    m_instanceIntArray[0] = m_nCurrentAnim;
                }
                break;
            case 2:
                m_phyAttrib |= 4;
                StopAllMovement();
                break;
			////// UPDATE
            case 3:
                // Set only while travelling between waypoints and cleared on arrival.
                m_phyAttrib |= 0x100;
                m_phyAttrib |= 0x1000000;
                // check if the current WayPoint has been reached
                if (HasReachCurrentPoint(m_CurrentDestWayPointId)) {
                    StopAllMovement();

                    SafeSetCurrentDestWayPoint(tempNextWayPointId);// set the next waypoint as current for waiting state.
                    // The waypoint wait is multiplied by 16 and divided by 1000, rounding to
                    // nearest, to give a count of state 4 updates; e.g. 100 gives (500 + 1600) /
                    // 1000 = 2. Waits below 32 round to 0.
                    int waitTimerMS = (500 + (m_lastGetWayPoint[4] << 4/*mult 16*/)) / 1000;

                    // A wait that rounds to 0 goes straight on to the next waypoint.
                    if (waitTimerMS > 0) {
                        m_Timer = waitTimerMS;
                        SwitchObjectState(4, false);
                    } else {
                        PlatformGotoWayPoint();
                    }
                    m_phyAttrib &= ~0x100;
                    m_phyAttrib &= ~0x1000000;
                }
                break;

            case 4:
                m_Timer--;
                if (m_Timer <= 0) {
                    PlatformGotoWayPoint();
                }
                break;
            case 9:
                SetAnim(4);

                SetVelocityMinMaxY(-1, 1);
                GetActorBoxInfo(m_colBox);
                if (IsContaining(m_colBox, cGame.s_player.m_pX, cGame.s_player.m_collisionRect[1])) // is the player just under X?
                {
                    m_lastCollidedActor = cGame.s_player;
                    m_phyAttrib &= ~0x100;
                }

                if (m_lastCollidedActor != null && m_lastCollidedActor != cGame.s_player) {
                    switch (m_lastCollidedActor.m_updateType) {
                        case 0:
                            if ((m_ActorFlags & 0x40000000) != 0) {
                                m_lastCollidedActor.Hurt(this, 1, false);
                            }

                            PlatformLands();
                            break;
                        case 6:
                            m_lastCollidedActor.SendEvent(8);
                            break;
                        default:
                            break;
                    }
                }

                if (HasLanded()) {
                    m_phyAttrib &= ~4;
                    PlatformLands();
                }
                break;
            case 13:
                if (HasLanded()) {
                    PlatformLands();
                }

                if (m_mech[3] <= 0) {
                    StopAllMovement();
                    m_phyAttrib = 64;
                    SetVelocityMinMaxY(-4 * 256, 4 * 256);
                    SetVelocityMinMaxX(0, 0);
                    m_mech[3] = -4 * 256;
                    m_mech[1] = -4 * 256;
                    SwitchObjectState(14, true);
                }
                break;

            case 14:

                if (m_pY == m_startY) {
                    // we are on the starting position
                    StopAllMovement();
                    SwitchObjectState(0, false);
                } else if ((m_pY + (m_mech[3] >> 8)) <= m_startY) {
					// the next step would pass the starting position
                    StopAllMovement();
                    // Set the last step to the exact remaining distance; e.g. m_pY 105, start 102
                    // and speed -4 × 256 would reach 101, so the velocity becomes (102 - 105) << 8
                    // = -768.
                    m_mech[3] = (m_startY - m_pY) << 8;
                    SwitchObjectState(0, false);
                } else {
                    if (m_pY <= (m_startY + m_collisionRect[3] - m_collisionRect[1])) {
                        final int anim = m_instanceIntArray[0];
                        SetAnim(anim + 2, anim, false);
                    }
				}
                break;
        }
    }

    private void PlatformGotoWayPoint() {
        StopAllMovement();

        if (IsValidWayPoint(m_CurrentDestWayPointId)) {
            GetWayPoint(m_CurrentDestWayPointId);

            // get speed of platform. unit 256 (int)
            int speed = GetExtraParam(0);
            speed <<= 8;

            // set speed
            SetVelocityMinMaxY(-speed, speed);
            SetVelocityMinMaxX(-speed, speed);

            SetSpeedToPoint(m_lastGetWayPoint[0], m_lastGetWayPoint[1], 1 << 8, speed);

            // with no wait time on the waypoint, move at constant speed instead of accelerating
            if (m_lastGetWayPoint[4] == 0) {
                int mechVY = m_mech[1];
                int distanceVel = cGame.Sqrt((m_mech[0] * m_mech[0]) + (mechVY * mechVY));
                // A zero length gives no direction, so the divide is skipped and the values are
                // kept.
                if (distanceVel != 0) {
                    // The long product keeps component times speed from overflowing an int.
                    m_mech[2] = (int) (((long) m_mech[0] * speed) / distanceVel);
                    m_mech[3] = (int) (((long) m_mech[1] * speed) / distanceVel);
                    mechVY = 0;
                    m_mech[1] = mechVY;
                    m_mech[0] = mechVY;
                }
            }
            SwitchObjectState(3, false);
        } else {
            SwitchObjectState(2, false);
        }
    }

    private void DetachShrekFromPlatform() {

        if (m_AttachedActor != null) {
            m_AttachedActor = null;
            cGame.s_player.m_ActorFlags &= ~0x10000000;
        }
    }

    private boolean CanGrabShrek() {
        switch (m_State & 0x00FFFFFF) {
            case 9:
            case 13:
            case 14:
                return (false);
        }
        return (true);
    }

    private void PlatformLands() {
        DetachShrekFromPlatform();
        // Respawn waits the length of anim 2 plus 16, so the platform returns only after its
        // landing animation has played.
        m_respawnParams[0] = _sprite.GetAnimTotalTime(2) + 16;
        StartPlayAnimAndDeSpawn(2);
        StartEffect(6, 11, 57344);
    }

    /**
     * With onlyActorState true the whole of m_State is replaced, which also drops flag bits such
     * as 0x80000000; otherwise the upper byte stays, e.g. 0x80000003 switched to 4 becomes
     * 0x80000004.
     */
    private void SwitchObjectState(int newState, boolean onlyActorState) {
        if (onlyActorState) {
            m_State = newState;
        } else {
            // keep the upper flag byte
            m_State &= ~0x00FFFFFF;
            m_State |= newState;
        }
    }

    /**
     * Builds a box anchored at bottom centre from a live actor, or from anim[off + 2] and anim[off
     * + 3] when source is null; e.g. x 100 with width 40 spans 80 to 120.
     */
    public static void GetPlatformBoundRect(short anim[], int off, short dest[], cActor source, int id) {
        int x, y, width2, height2;
        if (source != null) {
            x = source.m_pX;
            y = source.m_pY;
        } else {
            x = anim[2 + off];
            y = anim[3 + off];
        }
        width2 = GetObjectParam2(id, 13);
        height2 = GetObjectParam2(id, 12);

        dest[0] = (short) (x - (width2 >> 1));
        dest[1] = (short) (y - (height2));
        dest[2] = (short) (x + (width2 >> 1));
        dest[3] = (short) (y);

    }

    private void ActivateTrampoline(cActor other) {
        if (m_nCurrentAnim == m_StartupAnim + 1) {
            return;//avoid rewinding
        }
        SetAnim(m_StartupAnim + 1);

        short jumpDir = GetExtraParam(0);

        short jumpForce = GetExtraParam(1);

        // centre the actor on the trampoline
        if (cGame.s_player.m_actorType != 51 && other.m_updateType != 2 && (other.m_ActorFlags & 0x202) == 0) {
            // Average the edges for the centre, then shift into 256 units per pixel.
            other.MoveActorTo(((m_collisionRect[0] + m_collisionRect[2]) / 2) << 8, ((m_collisionRect[1] + m_collisionRect[3]) / 2) << 8);
        }
        other.StopAllMovement();

        if (other == cGame.s_player) {
            other.StartTrampolineJump$4868d30e(jumpDir, jumpForce);
        } else
        {
            // Directions 0, 2 and 3 launch up, up-left and up-right at 10 × 256; any other value
            // leaves the actor stopped.
            switch (jumpDir) {
                case 0:
                    other.SetVelocityMinMaxX(0, 0);
                    other.SetVelocityMinMaxY(-10 * 256, 10 * 256);
                    other.m_mech[3] = -10 * 256;

                    break;
                case 2:
                    other.SetVelocityMinMaxX(-10 * 256, 10 * 256);
                    other.m_mech[2] = -10 * 256;

                    other.SetVelocityMinMaxY(-10 * 256, 10 * 256);
                    other.m_mech[3] = -10 * 256;
                    break;
                case 3:
                    other.SetVelocityMinMaxX(-10 * 256, 10 * 256);
                    other.m_mech[2] = 10 * 256;

                    other.SetVelocityMinMaxY(-10 * 256, 10 * 256);
                    other.m_mech[3] = -10 * 256;
                    break;
                default:
                    break;
            }
        }
    }

    private void UpdateSteam() {
        if (cGame.IsCinematicActive()) {
            return;
        }

        if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect)) {
            final short direction = GetExtraParam(0);// 0 for up,1 for down,2 for left,3 for right
            switch (direction) {
                case 0:
                    cGame.s_player.m_mech[1] = -1 << 7;//DBFYI: '1 << 7' is half a pixel
                    break;
                case 1:
                    cGame.s_player.m_mech[1] = 1 << 7;//DBFYI: '1 << 7' is half a pixel
                    break;
                case 2:
                    cGame.s_player.m_mech[0] = -1 << 7;//DBFYI: '1 << 7' is half a pixel
                    break;
                case 3:
                    cGame.s_player.m_mech[0] = 1 << 7;//DBFYI: '1 << 7' is half a pixel
                    break;
            }
            // Switch only on entry so state 30 is not restarted every update.
            if (m_MCCurrentState != 30) {
                cGame.s_player.SwitchMCState(30);
            }
        }
    }

    private void UpdateWallPress() {
        if (cGame.IsCinematicActive()) {
            return;
        }

        // initializing the wall properties
        if (m_State == 0) {
            m_Timer = 0;
            m_State = 2;
            SetAnim(0);

            m_phyAttrib = 4;
        }
        if (m_State == 2) {
            // crush the player when caught under the wall
            if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect) && cGame.s_player.m_pY > (m_collisionRect[1] + 20)) {
                cGame.s_player.m_phyAttrib &= ~1;
                cGame.s_player.StopAllMovement();
                cGame.s_player.Kill();
            }

            m_Timer++;

            // The wall flips after GetExtraParam(0) + 1 updates in each state; e.g. 30 switches on
            // the 31st.
            if (m_Timer > GetExtraParam(0)) {
                SetAnim(1, 3, false);
                m_State = 3;
                m_Timer = 0;
                m_phyAttrib = 0;
            }
        }
        if (m_State == 3) {
            m_Timer++;

            if (m_Timer > GetExtraParam(0)) {
                SetAnim(2, 0, false);
                m_State = 2;
                m_Timer = 0;
                m_phyAttrib = 4;
            }
        }
    }
}
