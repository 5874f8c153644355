public final class cActor {

    public int m_RangeResult = 3; // 0 means on range 1 short 2 long 3 invalid
    public int m_pX, m_pY;      //position x,y
    /**
     * Layout x1, y1, x2, y2. Width is [2] - [0] and height is [3] - [1].
     */
    public short[] m_collisionRect = new short[4];
    //used instead of the collision rect by the on-screen test when set
    public short[] m_detectionRect;
    public int[] m_mech;
    public int m_ActorFlags;
    private static boolean m_isSwimming = false;
    public int m_actorType;
    public int m_updateType;
    public int  m_z_order;
    private int m_CurrentDestWayPointId;
    public int m_State;
    public int m_Timer = 0;
    /**
     * Starts at 1, so event bit 1 reads as received from construction.
     */
    private int m_ReceivedEvents = 1;
    private static int m_globalEvent;
    private int m_endX; //x coordinate;
    // ------------------------------------------------------------------------
    // ----- MAIN CHARACTER
    // ------------------------------------------------------------------------
    static int[] m_MCStateParams = new int[7];
    static int m_MCCurrentState = -1;
    private static int m_MCStateTick;
    static boolean s_isAutoMoving = false;
    public int m_phyAttrib;
    static int s_codeTriggeredTurorial = 0;
    static int s_rareCollectiblesSpriteId = 0;

    private static int[] m_rectUniqueIDMap = new int[64];

    static int[] ObjectProperties;
    public static int[] ObjectPropertiesIndexes;

    private boolean Hurt(cActor yohm, int damage, boolean ignoreHitMeBreak) {

        // half widths of both collision rects
        int mchalfWidth = ((m_collisionRect[2] - m_collisionRect[0]) >> 1);
        int yohmhalfWidth = ((yohm.m_collisionRect[2] - yohm.m_collisionRect[0]) >> 1);

        int s_x = m_pX - yohm.m_pX;

        // Push-out distance in fixed point with 8 fractional bits: the overlap of the two half
        // widths plus a margin of 10 units, or 20 when swimming. For example, half widths 10 and
        // 12 with centers 15 apart give (22 - 15) << 8 + 2560 = 4352.
        int dx = ((mchalfWidth + yohmhalfWidth - Math.abs(s_x)) << 8) + ((m_isSwimming) ? 5120 : 2560);
        // The push is negative when this actor is left of yohm or level with it, so it always
        // points away from yohm.
        if (m_pX <= yohm.m_pX) {
            dx = -dx;
        }
        int dy = 0;
        if (m_isSwimming) {
            int s_y = m_pY - yohm.m_pY;
            int height = m_collisionRect[3] - m_collisionRect[1];
            int yohmHeight = yohm.m_collisionRect[3] - yohm.m_collisionRect[1];
            int s_overlap = 0;
            if (s_y > 0) {
                s_overlap = height - Math.abs(s_y);
            } else if (s_y < 0) {
                s_overlap = Math.abs(s_y) - yohmHeight;
            }

            dy = ((s_overlap << 8) + 5120);

            if (m_pY <= yohm.m_pY) {
                dy = -dy;
            }

            // Within 5 units of yohm's center on an axis, no push is applied on that axis.
            if ((Math.abs(m_pX - yohm.m_pX) <= 5)) dx = 0;
            if ((Math.abs(m_pY - yohm.m_pY) <= 5)) dy = 0;
        }

        return Hurt(dx, dy, damage, ignoreHitMeBreak);
    }
    private boolean Hurt(int dx, int dy, int damage, boolean ignoreHitMeBreak) {

        // A hit counts only while the player is alive and not already in state 9. It returns true
        // even when immunity skips the damage.
        if (m_MCCurrentState != 9 && cGame.GetPlayerProperty(3) > 0) {
            if (!IsMCImmuneToDamage() || ignoreHitMeBreak) {
                cGame.Vibrate(500);
                ApplyDamage(damage, 53);
                if (m_MCCurrentState == 34) {
                    SetAnim(9, 70, false);
                    cGame.PlaySound(28);
                } else {
                    int s_nextState;
                    // State 9 reads these params: [0] is the knockback target x in the same fixed
                    // point as m_mech[4].
                    m_MCStateParams[0] = (m_mech[4] + dx);
                    if (!m_isSwimming) {
                        m_MCStateParams[1] = m_MCStateMachineAnims[9];
                        m_MCStateParams[2] = CanStandUp() ? 0 : 4;
                        m_MCStateParams[3] = m_mech[5];
                    } else {
                        s_nextState = 34;
                        m_MCStateParams[1] = s_nextState;
                        m_MCStateParams[2] = 13;
                        m_MCStateParams[3] = m_mech[5] + dy;
                    }
                    SwitchMCState(9);
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Has no effect while immune or for zero damage. Both the flash timer and the health go to the
     * player, whatever actor calls this.
     */
    static void ApplyDamage(int damage, int flashTimer) {
        if (!IsMCImmuneToDamage() && damage != 0) {
            cGame.s_player.m_Timer = flashTimer;
            cGame.SetPlayerProperty(3, cGame.GetPlayerProperty(3) - cGame.HealthModifier(damage, true), false);
        }
    }
    static void SendGlobalEvent(int globalEvent) {
        m_globalEvent |= globalEvent;
    }
    private static boolean TestGlobalEvent(int globalEvent) {
        if ((m_globalEvent & globalEvent) != 0) {
            return true;
        }
        return false;
    }
    private void SendEvent(int event) {
        m_ReceivedEvents |= event;
    }
    private boolean TestEvent(int event) {
        if ((m_ReceivedEvents & event) != 0) {
            return true;
        }
        return false;
    }
// clears the event and returns true if it was set
    private boolean ConsumeEvent(int event) {
        if ((m_ReceivedEvents & event) != 0) {
            m_ReceivedEvents &= ~event;
            return true;
        }
        return false;
    }
    private static boolean IsDead() {
        if (cGame.GetPlayerProperty(3) > 0) {
            return false;
        }
        return true;
    }
    final void Kill() {
        // Runs only while health is above zero, so Die happens once per death.
        if (!IsDead()) {
            cGame.SetPlayerProperty(3, 0, false);
            cGame.Vibrate(500);
            Die();
        }
    }
    private void Die() {
        if (cGame.s_player == this) {
            cGame.SetPlayerProperty(3, 0, false);
            SetVelocityMinMaxX(0, 0);
            SetVelocityMinMaxY(0, 0);
            StopAllMovement();
            s_isAutoMoving = false;
            cGame.SetPlayerProperty(2, 0, false);
            cGame.StopSound(-1);
            cGame.PlaySound(9);
            if (m_updateType == 0) {
                cGame.Vibrate(500);
                StartTransition(!m_isSwimming ? 7 : 34, 16777234);
                cGame.s_player.m_Timer = 0;
                SendGlobalEvent(2);
                cGame.s_player.m_Timer = 53;
                cGame.s_loopingSound = -1;
            }
            m_ActorFlags &= ~0x202;
            cGame.EndCameraAutoMove();
            EndEffect();
        } else {
            m_State = 1;
        }
    }
    /**
     * Returns 0 on range, 1 short, 2 long or 3 invalid. Distances are measured from the layer's
     * camera center to the nearest rect edge, and bit 0x40000 in dynamicType ignores the vertical
     * distance.
     */
    public static int OnScreenTest(int actorID, short[] rect, int dynamicType, int z_order) {
        // this actor type is always treated as on screen
        if(actorID == 81)
            return 0;
        int halfWidth = ((rect[2] - rect[0]) >> 1);
        int halfHeight = ((rect[3] - rect[1]) >> 1);

        int posX = (rect[0] + halfWidth);
        int posY = (rect[1] + halfHeight);

        int layer = z_order;

        int cameraX = cGame.GetLayerCenterCameraX(layer);
        int cameraY = cGame.GetLayerCenterCameraY(layer);

        int dx = cameraX - posX;
        int dy = cameraY - posY;

        if (dx < 0) {
            dx = -dx;
        }

        if (dy < 0) {
            dy = -dy;
        }

        int actorProperty = ObjectProperties[ObjectPropertiesIndexes[actorID]];
        int actorPropery2 = ObjectProperties[ObjectPropertiesIndexes[actorID] + 1];

        // The per-type ranges get an extra 60/63 margin before the result becomes invalid.
        int xRange = actorProperty + 60;
        int yRange = actorPropery2 + 63;

        boolean ignoreY = (dynamicType & 0x40000) != 0;

        // distance between the camera center and the nearest edge of the rect
        int distX = dx - halfWidth;
        int distY = dy - halfHeight;

        if (distX >= xRange || (!ignoreY && distY >= yRange)) {
            return 3;
        }

        // Between the 170/177 screen band and the extended range, 1 means inside the per-type
        // range, otherwise 2. For example, range 200 and distX 234 gives 2, since 234 < 260 but
        // 234 >= 200.
        if (distX >= 170 || (!ignoreY && distY >= 177)) {
            return (distX < actorProperty && (ignoreY || distY < actorPropery2)) ? 1 : 2;
        }

        return 0;
    }
    final void OnScreenTest() {
        boolean isOnScreen = false;

        if ((m_ActorFlags & 0x400) != 0) {
            int width = GetCollisionWidth();
            int height = GetCollisionHeight();

            // Fixed screen box 0..240 across, 43..298 down. m_pY is the rect's bottom, so the top
            // is m_pY - height.
            isOnScreen = (m_pX + (width >> 1)) > 0 && (m_pX - (width >> 1)) < 240 && m_pY > 43 && (m_pY - height) < 298;
        }
        else
        {
            // Update type 6 uses the detection rect only when one is set.
            short[] rect = (m_updateType == 6 && m_detectionRect != null)? m_detectionRect:m_collisionRect;

            int halfWidth = ((rect[2] - rect[0]) >> 1);
            int halfHeight = ((rect[3] - rect[1]) >> 1);

            int posX = (rect[0] + halfWidth);
            int posY = (rect[1] + halfHeight);

            int layer = this.m_z_order;

            int cameraX = cGame.GetLayerCenterCameraX(layer);
            int cameraY = cGame.GetLayerCenterCameraY(layer);

            int dx = cameraX - posX;
            int dy = cameraY - posY;


            if (dx < 0) dx = -dx;
            if (dy < 0) dy = -dy;

            isOnScreen = dx < (halfWidth + 170);
            isOnScreen = ((m_ActorFlags & 0x40000) != 0) ? isOnScreen : isOnScreen && (dy < (halfHeight + 177));

            int actorProperty = ObjectProperties[ObjectPropertiesIndexes[m_actorType]];
            int actorPropery2 = ObjectProperties[ObjectPropertiesIndexes[m_actorType] + 1];

            if( !isOnScreen && (actorProperty > 170 || actorPropery2 > 177)) {
                boolean isInRange = dx < (actorProperty + halfWidth);
                isInRange = ((m_ActorFlags & 0x40000) != 0) ? isInRange : isInRange && (dy < (actorPropery2 + halfHeight));

                m_RangeResult = (isInRange) ? 1 : 3;
            } else {
                m_RangeResult = (isOnScreen) ? 0 : 3;
            }
        }

        m_RangeResult = (isOnScreen) ? 0 : 3;
    }

    final boolean IsStandingOnItemThatCentersCam() {
        // Reads the player's flags, not this actor's.
        if ((cGame.s_player.m_ActorFlags & 0x10000000) != 0) {
            return true;
        }
        return false;
    }
    
   
    static void CopyRectTo(short[] rect_src, short[] rect_dst)
    {        
       rect_dst[0] = rect_src[0];
       rect_dst[1] = rect_src[1];
       rect_dst[2] = rect_src[2];
       rect_dst[3] = rect_src[3];
    }

    private static void SetRect(short[] rect, short[] rectToCopy) {
        rect[0] = rectToCopy[0];
        rect[1] = rectToCopy[1];
        rect[2] = rectToCopy[2];
        rect[3] = rectToCopy[3];
    }
    private static void SetRect(short[] rect, int x1, int y1, int x2, int y2) {
        rect[0] = (short) x1;
        rect[1] = (short) y1;
        rect[2] = (short) x2;
        rect[3] = (short) y2;
    }
    private static void MoveRect(short[] rect, int dx, int dy) {
        rect[0] += (short) dx;
        rect[1] += (short) dy;
        rect[2] += (short) dx;
        rect[3] += (short) dy;
    }
            
     final int GetCollisionWidth() {
        return (m_collisionRect[2] - m_collisionRect[0]) ;
    }    
     
    final int GetCollisionHeight() {
        return (m_collisionRect[3] - m_collisionRect[1]) ;
    }
       

    private static boolean TestTutorial(int tutorialFlag) {
        // True while the flag has not been set yet. DeactivateTutorial sets it for good.
        return (s_codeTriggeredTurorial & tutorialFlag) == 0;
    }
    private static void DeactivateTutorial(int tutorialFlag) {
        s_codeTriggeredTurorial |= tutorialFlag;
    }
    //test control hint
    private static boolean TestControlsHint(int controlsHintFlag) {
        return (cGame.s_DisableControlsHint & controlsHintFlag) == 0;
    }
    private static void DeactivateControlsHint(int controlsHintFlag) {
        cGame.s_DisableControlsHint |= controlsHintFlag;
    }

    final void CinematicEvent(int event, int info1, int info2, int eventType) {
        switch (eventType) {
            case 1:
                switch (event) {
                    case 4:
                        EndEffect();
                        break;
                }
                break;
            case 3:
                switch (event) {
                    case 0:
                        cGame.s_checkpointTimer = 0;
                        // info1 = position x
                        // info2 = position y
                        MoveActorTo(info1 << 8, info2 << 8);

                        if (this == cGame.s_player) {
                            cGame.s_player.RemoveAttachedActorsAndInteractions();
                            this.SwitchMCState(0);
                        }

                        break;
                    case 1:
                        // The cast applies to info1 before the shift, so info1 is taken as a
                        // signed 16-bit pixel value and stored as fixed point horizontal
                        // acceleration.
                        m_mech[0] = (short) info1 << 8;
                        int s_wanderTime =(short) info2;
                        this.SetVelocityMinMaxX(-100 << 8, 100 << 8);
                        this.m_Timer = s_wanderTime;
                        // Remembers the start x for the wander state 31.
                        this.m_endX = m_pX;
                        this.m_State = 31;
                        break;
                        
                }
                break;
        }
    }

       /**
     * Rectangle Array
     */
    private static short[] m_rects = new short[128];

    private static int m_currentNumberOfRects;

    static void ResetAllRects() {
        m_currentNumberOfRects = 0;
    }

    /**
     * Four shorts per rect in a 128-entry array, so at most 32 rects fit before an index
     * exception. ResetAllRects must be called before reloading.
     */
    static int LoadRect(int x1, int y1, int x2, int y2, int unique) {
        int initial = m_currentNumberOfRects << 2;
        m_rects[initial] = (short) x1;
        m_rects[initial + 1] = (short) y1;
        m_rects[initial + 2] = (short) x2;
        m_rects[initial + 3] = (short) y2;
        m_rectUniqueIDMap[m_currentNumberOfRects] = unique;
        return m_currentNumberOfRects++;
    }
    /**
     * Contains the rect of the last call to GetRect
     */
    public static short[] m_lastGetRect = new short[4];
    /**
     * Gets a Rectangle by id and puts it into
     * m_lastGetRect
     *
     * @param id the id of the AABB
     */
    static void GetRect(int id) {
        // Writes into the shared m_lastGetRect, so each call overwrites the previous result.
        int Index = (id << 2);
        for (int i = 0; i < 4; ++i) {
            m_lastGetRect[i] = m_rects[Index + i];
        }
    }

    /**
     * Ids of zero or below never match. Duplicate ids return the first loaded rect, and no match
     * returns -1.
     */
    static int ConvertUniqueIdToRectID(int currentUniqueID) {
        if (currentUniqueID <= 0) {
            return -1;
        }
        for (int i = 0; i < m_currentNumberOfRects; ++i) {
            if (m_rectUniqueIDMap[i] == currentUniqueID) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Spawn point array
     */
    static void ResetAllSpawnPoints() {
        m_currentNumberOfSpawnPoints = 0;
    }

    static int LoadSpawnPoint(
            short x, short y, short data2, short spawnType, short extraParam, short sprite,
            short data6, short data7, short anim, short uniqueId) {

        // 9 values per spawn point
        int i = m_currentNumberOfSpawnPoints * 9;
        // Load into spawn point array
        m_spawnPoints[i] = x;
        m_spawnPoints[i + 1] = y;
        m_spawnPoints[i + 2] = data2;
        m_spawnPoints[i + 3] = spawnType;
        m_spawnPoints[i + 4] = extraParam;
        m_spawnPoints[i + 5] = sprite;
        m_spawnPoints[i + 6] = data6;
        m_spawnPoints[i + 7] = data7;
        m_spawnPoints[i + 8] = anim;
            
        // Every loaded spawn point adds to the score totals, so loading the same level twice
        // without reset counts it twice.
        cGame.IncrementScoreTotalValue(spawnType, extraParam);
            
            if(spawnType == 2 && extraParam == 4)
                    s_rareCollectiblesSpriteId = sprite;

        m_spawnPointUniqueIDMap[m_currentNumberOfSpawnPoints] = uniqueId;

        return m_currentNumberOfSpawnPoints++;
    }

   private static int GetSpawnPointSpawnType(int idx) {
        return m_spawnPoints[idx * 9 + 3];
    }
   private static int GetSpawnPointExtraParam(int idx) {
        return m_spawnPoints[idx * 9 + 4];
    }
   private static int GetSpawnPointSprite(int idx) {
        return m_spawnPoints[idx * 9 + 5];
    }
   private static int GetSpawnPointAnim(int idx){
       return m_spawnPoints[idx * 9 + 8];
   }
        
    private static int m_currentNumberOfSpawnPoints = 0;
    private static short[] m_spawnPoints = new short[576]; //9 values for each of 64 spawn points
    private static int[] m_spawnPointUniqueIDMap = new int[64];

       private static int ConvertUniqueIdToSpawnPointID(int currentUniqueID) {
            if (currentUniqueID <= 0) {
                return -1;
            }
            for (int i = 0; i < m_currentNumberOfSpawnPoints; ++i) {
                if (m_spawnPointUniqueIDMap[i] == currentUniqueID) {
                    return i;
                }
            }
            return -1;
    }
        
// ------------------------------------------------------------------------
    // ----- WAYPOINTS
    // ------------------------------------------------------------------------
    private static short[] m_wayPointUniqueIDMap = new short[46];
        
    private static short[] m_wayPoints = new short[230]; //5 values for each of 46 waypoints
    private static int m_currentNumberOfWayPoints;

    static void ResetAllWayPoints() {
        m_currentNumberOfWayPoints = 0;
    }

    /**
     * Capacity is 46 waypoints, 5 shorts each. Slot 2 holds the unique id of the next waypoint,
     * which NextWaypoint resolves.
     */
    static int LoadWayPoint(int x, int y, int internalPointId, int hp, int firstArgument, int externalPointId) {
        int i = m_currentNumberOfWayPoints * 5;
        // Load into waypoint array
        m_wayPoints[i] = (short) x;
        m_wayPoints[i + 1] = (short) y;
        m_wayPoints[i + 2] = (short) internalPointId;
        m_wayPoints[i + 3] = (short) hp;
        m_wayPoints[i + 4] = (short) firstArgument;
        // Stored as a short. ConvertUniqueIdToWaypointID compares it with an int, so unique ids
        // outside the short range never match.
        m_wayPointUniqueIDMap[m_currentNumberOfWayPoints] = (short) externalPointId; //the index of the external waypointid in the map will be the same as the internal id of the waypoint
       
        return m_currentNumberOfWayPoints++;
    }
    private static int[] m_lastGetWayPoint = new int[5];

    private static void GetWayPoint(int index) {
        int Index = index * 5;
        for (int i = 0; i < 5; ++i) {
            m_lastGetWayPoint[i] = m_wayPoints[Index + i];
        }
    }
    private void SafeSetCurrentDestWayPoint(int id) {
        // An invalid id leaves the destination at -1 instead of keeping the old one.
        m_CurrentDestWayPointId = -1;
        if (IsValidWayPoint(id)) {
            m_CurrentDestWayPointId = id;
        }
    }
    private static boolean IsValidWayPoint(int id) {
        if ((id >= 0) && (id < m_currentNumberOfWayPoints)) {
            return true;
        }
        return false;
    }
    private static int GetWayPointX(int index) {
        GetWayPoint(index);
        return m_lastGetWayPoint[0];
    }
    private static int GetWayPointY(int index) {
        GetWayPoint(index);
        return m_lastGetWayPoint[1];
    }
    private boolean HasReachCurrentPoint(int index) {
        GetWayPoint(index);
        int destX = m_lastGetWayPoint[0] << 8;
        int destY = m_lastGetWayPoint[1] << 8;

        //distance left after this frame's move
        int dx = destX - (m_mech[4] + m_mech[2]);
        int dy = destY - (m_mech[5] + m_mech[3]);

        boolean overShotX = false;
        boolean overShotY = false;

        // Only the axis with the larger remaining distance is checked for overshoot. Physics bit 1
        // forces the x axis.
        if ((Math.abs(dx) < Math.abs(dy)) && (m_phyAttrib & 1) == 0) {
            overShotY = ((m_mech[3] > 0) && (dy < 0)) || ((m_mech[3] < 0) && (dy > 0));
        } else {
            overShotX = ((m_mech[2] > 0) && (dx < 0)) || ((m_mech[2] < 0) && (dx > 0));
        }


        if ((overShotX || overShotY)) {
            // set the speed so we exactly reach the destination
            m_mech[2] = (destX - m_mech[4] - m_mech[0]);
            m_mech[3] = (destY - m_mech[5] - m_mech[1]);
        }

        // positions are fixed point with 8 fractional bits
        if (((m_pX << 8) == destX) && ((m_pY << 8) == destY)) {

            return true;
        }
        return false;
    }

    private boolean StopWhenReachingThisPos(int targetPos, int vCoord, int pos, boolean stopIfReached) {
        // Zero velocity counts as reached, so a stopped actor never waits here.
        if (m_mech[(vCoord)] == 0) {
            return true;
        }

        int vPosCoord = ((vCoord == 2) ? 0 : 1);

        // Predicted next position: position + velocity + acceleration, using m_mech index 0 or 1
        // as the acceleration for velocity index 2 or 3.
        int sX = m_mech[(pos)] + m_mech[(vCoord)] + m_mech[(vPosCoord)];

        if ((m_mech[(vCoord)] < 0 && sX < targetPos) || (m_mech[(vCoord)] > 0 && sX > targetPos)) {
            // With stopIfReached, the velocity is clamped to land on the target and the call
            // returns true only once it is there. Without it, crossing returns true at once.
            if (stopIfReached) {
                m_mech[(vCoord)] = (targetPos - m_mech[(pos)] - m_mech[(vPosCoord)]);
            } else {
                return true;
            }
        }

        return (targetPos == m_mech[(pos)]);
    }
    private boolean StopWhenReachingThisPosX(int posX, boolean autoStop) {
        return StopWhenReachingThisPos(posX, 2, 4, autoStop);
    }
    private boolean StopWhenReachingThisPosY(int posY, boolean autoStop) {
        return StopWhenReachingThisPos(posY, 3, 5, autoStop);
    }

    private static int ConvertUniqueIdToWaypointID(int currentUniqueID) {
        if (currentUniqueID <= 0) {
            return -1;
        }
        for (int i = 0; i < m_currentNumberOfWayPoints; ++i) {
            if (m_wayPointUniqueIDMap[i] == currentUniqueID) {
                return i;
            }
        }
        return -1;
    }

    private static int NextWaypoint(int index) {
        return ConvertUniqueIdToWaypointID(m_wayPoints[index * 5 + 2]);
    }


    // ------------------------------------------------------------------------
    // ----- MAIN CHARACTER
    // ------------------------------------------------------------------------

   
            static int m_MCStateMachineAnims[];

    private static int[] s_MCStateMachineEffects =
    {
        -1, -1, -1, -1, -1, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    private static int[] s_MCStateMachineEffectsParams =
    {
        0, 0, 0, 0, 0, 2105344, 0, 0, 2097152, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
 // Define the punch animations for each punch in the combo
 private static int[] m_punchAnimSequence =
{
	25,
        26,
       27
       
};
// Define the punch effects sequence for each punch in the combo
 private static int[] m_punchAnimSequenceEffects =
{
    -1,
    -1,
    29
};

// Define the punch impact times for each punch
 private static int[] m_punchAnimSequenceImpactTime =
{
    2,
    2,
   1
};

         static void SwitchToCurrentIdleState() {
        if (s_isAutoMoving) {
            // Auto-moving resumes in state 16 with param 2048 instead of the plain idle state 0.
            m_MCStateParams[0] = 2048;
            cGame.s_player.SwitchMCState(16);
        } else {
            cGame.s_player.SwitchMCState(0);
        }
    }
    private void StartBouncing(int face, int previousState, int maxSpeed, int verticalSpeed, int acceleration, int verticalAcceleration) {
        if (cGame.GetPlayerProperty(3) <= 0) {
            return;
        }

        // The state to return to must be stored before switching to state 10.
        m_MCStateParams[0] = previousState;
        SwitchMCState(10);

        if (face == -1) {
            m_mech[2] = -maxSpeed;
            // Acceleration opposes the velocity so that horizontal speed decays, and the X clamp
            // stops it from reversing direction.
            m_mech[0] = acceleration;
            SetVelocityMinMaxX(-maxSpeed, 0);
        } else {
            m_mech[2] = maxSpeed;
            m_mech[0] = -acceleration;
            SetVelocityMinMaxX(0, maxSpeed);
        }

        // Vertical speed starts at -verticalSpeed and stays within plus or minus verticalSpeed.
        m_mech[3] = -verticalSpeed;
        m_mech[1] = verticalAcceleration;
        SetVelocityMinMaxY(-verticalSpeed, verticalSpeed);
    }
    
     private static void JustStunnedSomeoneWithDash()
    {
        // Only ever extends the stun end tick to at least 5 ticks from now; it never shortens it.
        int newTime = m_MCStateTick + 5;
        if((m_MCStateParams[0] < newTime))
        {
           m_MCStateParams[0] = newTime;
        }
    }
}
