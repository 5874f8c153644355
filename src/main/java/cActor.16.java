public final class cActor {

	private static cActor s_animHelper;
	public int m_pX;
	public int m_pY;
	public short[] m_collisionRect = new short[4];
	public short[] m_detectionRect;
	public int m_zoom;
	private int m_angle;
	public int[] m_mech;
	public int m_ActorFlags;
	public boolean m_isFlippedX;
	public int m_stateIndex;
	public int m_actorType;
	public int m_updateType;
	private short[] m_extraParams;
	private int m_CurrentDestWayPointId;
	public int[] m_instanceIntArray = null;
	public int m_State;
	private int m_NextState;
	public int m_Timer = 0;
	private int m_Timer2 = 0;
	private int m_ReceivedEvents = 1;
	private int[] m_respawnParams;
	private static cActor m_ActiveInteractionObj;
	private static cActor m_CurrentInteractionObj;
	private static int m_CurrentInteractionType;
	public int m_phyAttrib;

	int m_nCurrentAnim = -1;
	int m_nCurrentAFrame;
	private int m_nCurrentAnimTime;
	private int m_CurrentAnimFlags;
	cSprite _sprite;

	// 5 shorts per waypoint: x, y, next point id, action type, extra param
	private static short[] m_wayPoints = new short[230];

	static int s_flyingAcceleration = 256;
	private static int s_flyingAccelerationTimer = 0;



	private void UpdateChest() {
	    switch (m_State) {
	    case 0:
	        {
	            StopAllMovement();
	            int spawnPoint;
	            // Replaces the unique id in slot 0 with the spawn point index. If the conversion
	            // fails, the original id stays.
	            if ((spawnPoint = ConvertUniqueIdToSpawnPointID(this.GetExtraParam(0))) > -1) {
	                this.SetExtraParam(0, spawnPoint);
	            }
	            // Slots 3 and 4 are the rect offset, and 1 and 2 its width and height.
	            this.UpdateDetectionRect(this.GetExtraParam(3), this.GetExtraParam(4), this.GetExtraParam(1), this.GetExtraParam(2));
	            if (spawnPoint >= 0) {
	                int spawnType = GetSpawnPointSpawnType(spawnPoint);
	                int spawnExtraParam = GetSpawnPointExtraParam(spawnPoint);
	                if (spawnType == 6) {
	                    if ((cGame.GetPlayerProperty(1) & (1 << spawnExtraParam)) != 0) {
	                        m_phyAttrib &= ~4;
	                        this.SetAnim(2);
	                        m_State = 37;
	                        break;
	                    }
	                }
	            }
	            // Spawn points that can no longer load leave the chest in the emptied state 37.
	            if ((spawnPoint >= 0) && (!cGame.IsObjectLoadable(cGame.m_spawnPointsState, spawnPoint, -1))) {
	                m_phyAttrib &= ~4;
	                this.SetAnim(2);
	                m_State = 37;
	                break;
	            }
	            m_State = 2;
	        }
	        break;
	    case 2:
	        if ((m_ReceivedEvents & 0x20000) != 0) {
	            AddInteractiveObject(this, 2);
	            StartInteraction();
	            cGame.s_player.SwitchMCState(18);
	            m_phyAttrib &= ~4;
	        }

	        if (IsRectCrossing(m_detectionRect, cGame.s_player.m_collisionRect))
	        {
	        	// The hint anim lives in a static, so all chests share one. It starts only if none
	        	// is playing.
	        	if (s_animHelper == null)
	        	{
		            if (TestControlsHint(1))
		            {
		                s_animHelper = StartAnim(cGame.GetSprite(14, 2), 61, m_pX, m_pY - 65, 3);
		            }
	        	}
	            AddInteractiveObject(this, 2);
	        }
	        else if (s_animHelper != null)
	        {
	            s_animHelper.StopAnim();
	            s_animHelper = null;
	        }
	        break;
	    case 6:
	        {
	            short spawnId;
	            // The item spawns only on the update where anim time equals 2, 24 pixels above the
	            // chest.
	            if ((this.m_nCurrentAnimTime == 2) && ((spawnId = this.GetExtraParam(0)) >= 0) && (cGame.IsObjectLoadable(cGame.m_spawnPointsState, (int) spawnId, -1))) {
	                int spawnType = GetSpawnPointSpawnType(spawnId);
	                int spawnExtra = GetSpawnPointExtraParam(spawnId);
	                cActor actor = CreateDefaultActorOfType(spawnType, this.m_pX, (this.m_pY - 24));
	                if (spawnType == 6) {
	                    actor.SetAnim(spawnExtra);
	                }
	                else if (spawnType == 2) {
	                    if (spawnExtra == 4) {
	                        actor.m_extraParams[1] = 4;
	                        actor.m_extraParams[2] = (short) GetSpawnPointSprite(spawnId);
	                        actor._sprite = cGame.s_sprites[actor.m_extraParams[2]];
	                        actor.SetAnim(GetSpawnPointAnim(spawnId));
	                    }
	                }
	                actor.SetStatePointor(33554432, spawnId);
	                actor.AllocateMechModel();
	                // Caps speed at 1536, which is 6 pixels in the <<8 units.
	                actor.SetVelocityMinMaxX(-1536, 1536);
	                actor.SetVelocityMinMaxY(-1536, 1536);
	                actor.m_State = 19;
	            }
	            if (IsAnimEnded()) {
	                cGame.SetCheckpointActorState((int) this.m_stateIndex, 1, false);
	                this.m_phyAttrib &= ~4;
	                this.SetAnim(2);
	                m_State = 37;
	            }
	        }
	        break;
	    }
	}

	/**
	 * Aims m_mech[2..3] at the waypoint with length speed<<8. For an offset of 30, 40 pixels at
	 * speed 2: raw 7680, 10240, dist 12800, result 307, 409 (length about 512).
	 */
	private void GoToWaypoint(int waypointId, int speed) {
	    int waypointIndex = waypointId;
	    int offset = waypointIndex * 5;
	    short wayX = m_wayPoints[offset];
	    short wayY = m_wayPoints[offset + 1];
	    short wayType;
	    // action type 9 plays an anim, 10 changes the speed and skips to the next point
	    if ((wayType = m_wayPoints[offset + 3]) == 9) {
	        this.SetAnim(m_wayPoints[offset + 4]);
	    }
	    else if (wayType == 10) {
	        // Type 10 stores its extra param as the new speed. It then heads for the point linked
	        // from m_CurrentDestWayPointId, which stays unchanged.
	        this.m_extraParams[2] = m_wayPoints[offset + 4];
	        int destWaypointId;
	        GoToWaypoint(ConvertUniqueIdToWaypointID(m_wayPoints[(destWaypointId = this.m_CurrentDestWayPointId) * 5 + 2]), (int) this.m_extraParams[2]);
	        return;
	    }
	    this.SetVelocityMinMaxY(-(speed << 8), (speed << 8));
	    this.SetVelocityMinMaxX(-(speed << 8), (speed << 8));
	    this.m_mech[2] = ((wayX - this.m_pX) << 8);
	    this.m_mech[3] = ((wayY - this.m_pY) << 8);
	    int dist;
	    // A zero distance leaves both raw offsets, already 0, in place, so the actor stops instead
	    // of dividing by zero.
	    if ((dist = (int) cGame.Sqrt(((long) this.m_mech[2] * this.m_mech[2]) + ((long) this.m_mech[3] * this.m_mech[3]))) != 0) {
	        this.m_mech[2] = (int) ((((long) (speed * this.m_mech[2])) << 8) / dist);
	        this.m_mech[3] = (int) ((((long) (speed * this.m_mech[3])) << 8) / dist);
	    }
	}

	private void UpdateFollowWaypoint() {
	    short waypointUniqueId = this.m_extraParams[0];
	    short followActorId = this.m_extraParams[1];
	    short speed = this.m_extraParams[2];
	    short damage = this.m_extraParams[3];
	    switch (this.m_State) {
	    case 0:
	        {
	            this.m_CurrentDestWayPointId = ConvertUniqueIdToWaypointID(waypointUniqueId);
	            int followIndex;
	            // Records where the followed actor is once. Later updates move this actor and its
	            // path by how far that actor has moved since.
	            if (followActorId != -1 && this.m_instanceIntArray == null && (followIndex = cGame.GetActorInPoolIndex(followActorId)) >= 0) {
	                cActor actor = cGame.m_loadedActors[followIndex];
	                this.m_instanceIntArray = new int[] { actor.m_pX, actor.m_pY };
	            }
	            // Type 146 keeps whatever physics attributes it already has.
	            if (this.m_actorType != 146) {
	                this.m_phyAttrib = 16777220;
	            }
	            GoToWaypoint(this.m_CurrentDestWayPointId, (int) speed);
	            m_State = 2;
	        }
	        break;
	    case 2:
	        {
	            int followIndex;
	            if (followActorId != -1 && (followIndex = cGame.GetActorInPoolIndex(followActorId)) >= 0) {
	                cActor actor;
	                int dx = (actor = cGame.m_loadedActors[followIndex]).m_pX - this.m_instanceIntArray[0];
	                int dy = actor.m_pY - this.m_instanceIntArray[1];
	                if (dx != 0 || dy != 0) {
	                    this.MoveActor(dx << 8, dy << 8);
	                    // shift the whole waypoint loop along with the followed actor
	                    int wayId = (this.m_CurrentDestWayPointId);
	                    int wayIndex;
	                    do {
	                        int currentWayId = wayId;
	                        wayIndex = wayId * 5;
	                        m_wayPoints[wayIndex] += dx;
	                        m_wayPoints[wayIndex + 1] += dy;
	                    }
	                    while ((wayId = ConvertUniqueIdToWaypointID(m_wayPoints[wayIndex + 2])) != this.m_CurrentDestWayPointId);
	                    this.m_instanceIntArray[0] = actor.m_pX;
	                    this.m_instanceIntArray[1] = actor.m_pY;
	                }
	            }
	            // Taken before advancing, so the update that reaches the last point still deals
	            // the full damage. Only later updates deal 1.
	            boolean atEnd = this.m_CurrentDestWayPointId == -1;
	            if (this.m_CurrentDestWayPointId != -1 && this.HasReachCurrentPoint(this.m_CurrentDestWayPointId)) {
	            	int destWayId;
	                // The link field holds a unique id, and -1 ends the path with the velocity
	                // zeroed.
	                this.m_CurrentDestWayPointId = m_wayPoints[((destWayId = this.m_CurrentDestWayPointId) * 5) + 2];
	                if (this.m_CurrentDestWayPointId != -1) {
	                    this.m_CurrentDestWayPointId = ConvertUniqueIdToWaypointID(this.m_CurrentDestWayPointId);
	                    GoToWaypoint(this.m_CurrentDestWayPointId, (int) speed);
	                }
	                else {
	                    int[] mech = this.m_mech;
	                    this.m_mech[3] = 0;
	                    mech[2] = 0;
	                }
	            }
	            if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
	                cGame.s_player.Hurt(this, atEnd ? 1 : (int) damage, false);
	            }
	            // Runs on every update while frame 0 of anim 1 shows, not once per loop.
	            if (this.m_actorType == 147 && this.m_nCurrentAnim == 1 && this.m_nCurrentAFrame == 0) {
	                cGame.StartShakeScreen(3);
	            }
	            if (this.m_actorType == 149) {
	                this.GrabCollisionBoxInfoFromSprite();
	                // Facing follows the sign of horizontal velocity.
	                this.FlipX(this.m_mech[2] > 0);
	            }
	        }
	        break;
	    }
	}

	private static int Length(int x, int y) {
	    // Squares are taken in long so fixed-point values do not overflow int.
	    return (int) cGame.Sqrt(((long) x * x) + ((long) y * y));
	}

	private void UpdateScaryGhost() {
	    if (this.m_State == 0) {
	        this.SetVelocityMinMaxX(-1000000, 1000000);
	        this.SetVelocityMinMaxY(-1000000, 1000000);
	        m_State = 2;
	    }

	    this.UpdateDetectionRect(this.m_extraParams[2], this.m_extraParams[3], this.m_extraParams[0], this.m_extraParams[1]);
	    // extraParams[4] of 25 gives 25·256/10 = 640.
	    int speed = ((this.m_extraParams[4] << 8) / 10);
	    int mechLength;
	    // Caps the length of m_mech[2..3] at 1024 while keeping its direction.
	    if ((mechLength = Length(this.m_mech[2], this.m_mech[3])) > 1024) {
	        this.m_mech[2] = (int) ((((long) 1024) * this.m_mech[2]) / mechLength);
	        this.m_mech[3] = (int) ((((long) 1024) * this.m_mech[3]) / mechLength);
	    }
	    // Zero horizontal movement keeps the last facing.
	    if (this.m_mech[2] != 0) {
	        this.m_isFlippedX = this.m_mech[2] > 0;
	    }
	    boolean facingPlayer = (!cGame.s_player.m_isFlippedX && cGame.s_player.m_pX < this.m_pX)
	        || (cGame.s_player.m_isFlippedX && cGame.s_player.m_pX > this.m_pX);
	    boolean playerInRange = IsRectCrossing(cGame.s_player.m_collisionRect, this.m_detectionRect);

	    // the ghost only chases while the player looks away
	    if (!facingPlayer && playerInRange) {
	        this.SetAnim(0);
	        this.m_mech[0] = ((cGame.s_player.m_pX - this.m_pX) << 8);
	        this.m_mech[1] = ((cGame.s_player.m_pY - this.m_pY) << 8);
	        int len = Length(this.m_mech[0], this.m_mech[1]);
	        this.m_mech[0] = (int) ((((long) speed) * this.m_mech[0]) / len);
	        this.m_mech[1] = (int) ((((long) speed) * this.m_mech[1]) / len);
	    }
	    else {
	        this.SetAnim(1);
	        int[] mech = this.m_mech;
	        this.m_mech[3] = 0;
	        mech[2] = 0;
	        int[] mech1 = this.m_mech;
	        this.m_mech[1] = 0;
	        mech1[0] = 0;
	    }

	    if (IsRectCrossing(cGame.s_player.m_collisionRect, this.m_collisionRect)) {
	        cGame.s_player.Hurt(this, 1, false);
	    }
	}

	private void UpdateParabolicShooter() {
	    short waypointUniqueId = this.m_extraParams[0];
	    int arcHeight = this.m_extraParams[1];
	    short interval = this.m_extraParams[2];
	    switch ((int) this.m_State) {
	    case 0:
	        {
	            // fit a parabola through three consecutive waypoints
	            int wayId;
	            int wayId1;
	            int wayId2 = NextWaypoint(wayId1 = NextWaypoint(wayId = ConvertUniqueIdToWaypointID(waypointUniqueId)));
	            int x0 = GetWayPointX(wayId);
	            int y0 = GetWayPointY(wayId);
	            int x1 = GetWayPointX(wayId1);
	            int y1 = GetWayPointY(wayId1);
	            int x2 = GetWayPointX(wayId2);
	            int y2 = GetWayPointY(wayId2);
	            x0 <<= 8;
	            y0 <<= 8;
	            x1 <<= 8;
	            y1 <<= 8;
	            x2 <<= 8;
	            y2 <<= 8;
	            arcHeight <<= 8;
	            // Fits p(s) = p0 + b·s + c·s². It hits the second point at s = t and the third at
	            // s = arcHeight. ax/ay hold b·256 and vx/vy hold 2c·65536.
	            long dx1 = (x1 - x0);
	            long dy1 = (y1 - y0);
	            long dx2 = (x2 - x0);
	            long dy2 = (y2 - y0);
	            long dx21 = (x2 - x1);
	            long dy21 = (y2 - y1);
	            long len1 = cGame.Sqrt((dx1 * dx1) + (dy1 * dy1));
	            // t splits arcHeight by the first leg's share of the path length. Legs of 100 and
	            // 300 with arcHeight 40 give t = 10.
	            long t = ((len1) * arcHeight) / ((len1) + cGame.Sqrt((dx21 * dx21) + (dy21 * dy21)));
	            // denom is zero when arcHeight is 0 or either leg has zero length, and the
	            // divisions below then throw.
	            long denom = (((((arcHeight) * (arcHeight - t))) * t) >> 8);
	            long ax = ((((((arcHeight) * (arcHeight))) * dx1) - ((t * t) * dx2)) / denom);
	            long ay = ((((((arcHeight) * (arcHeight))) * dy1) - ((t * t) * dy2)) / denom);
	            long vx = ((-2) * ((((((arcHeight) * dx1) - (t * dx2))) << 8))) / denom;
	            long vy = ((-2) * ((((((arcHeight) * dy1) - (t * dy2))) << 8))) / denom;
	            // Layout: start x, y, ax, ay, vx, vy, end x, y, all shifted left by 8.
	            this.m_instanceIntArray = new int[] { (int) x0, (int) y0, (int) ax, (int) ay, (int) vx, (int) vy, (int) x2, (int) y2 };
	            m_Timer2 = 0;
	            m_State = 2;
	        }
	        break;
	    case 2:
	        // Fires once every interval+1 updates; interval 30 gives one shot per 31 updates.
	        if (++m_Timer2 > interval) {
	            m_Timer2 = 0;
	            cActor actor;
	            (actor = CreateDefaultActorOfType(this.m_actorType + 1, (this.m_instanceIntArray[0] >> 8), (this.m_instanceIntArray[1] >> 8))).SetVelocityMinMaxX(-1000000, 1000000);
	            actor.SetVelocityMinMaxY(-1000000, 1000000);
	            // Every projectile gets this same array, not a copy, so a write through any of
	            // them is seen by all.
	            actor.m_instanceIntArray = this.m_instanceIntArray;
	        }
	        break;
	    }
	}

	private void UpdateParabolicProjectile() {
	    switch (this.m_State) {
	    case 0:
	        {
	            this.SetAnim(1);
	            this.m_angle = 90 + cGame.ArcTan(this.m_instanceIntArray[2], this.m_instanceIntArray[3]);
	            m_State = 2;
	        }
	        break;
	    case 2:
	        if (this.IsAnimEnded()) {
	            this.SetAnim(0);
	            this.GrabCollisionBoxInfoFromSprite();
	            m_State = 9;
	            this.MoveActorTo(this.m_instanceIntArray[0], this.m_instanceIntArray[1]);
	            // m_mech[2..3] take ax/ay and m_mech[0..1] take vx/vy.
	            this.m_mech[2] = this.m_instanceIntArray[2];
	            this.m_mech[3] = this.m_instanceIntArray[3];
	            this.m_mech[0] = this.m_instanceIntArray[4];
	            this.m_mech[1] = this.m_instanceIntArray[5];
	        }
	        break;
	    case 9:
	        {
	            this.m_angle = 90 + cGame.ArcTan(this.m_mech[2], this.m_mech[3]);
	            if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
	                cGame.s_player.Hurt(this, 1, false);
	            }
	            int yDelta;
	            // Index 7 is already shifted, hence m_pY << 8. The projectile dies only once below
	            // the end point while still moving down.
	            if ((yDelta = (this.m_pY << 8) - this.m_instanceIntArray[7]) > 0 && this.m_mech[3] > 0) {
	                this.m_angle += 180;
	                this.StopAllMovement();
	                this.StartPlayAnimAndDie(2);
	            }
	        }
	        break;
	    }
	}

	private void UpdateAcceleration() {

	    switch ((int) this.m_State) {
	    case 0:
	        {
	            m_State = 2;
	        }
	        break;
	    case 2:
	        {
	            if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
	                // The boost is static and shared by all actors. State 6 has no case here, so
	                // each actor applies it only once.
	                s_flyingAcceleration = 563;
	                s_flyingAccelerationTimer = 32;
	                this.SetAnim(16);
	                m_State = 6;
	            }
	        }
	        break;
	    }
	}

	/**
	 * Resets the per-update interaction choice; 7 is the value held when nothing is selected.
	 */
	static void PreUpdate() {
	    m_CurrentInteractionObj = null;
	    m_CurrentInteractionType = 7;
	}

	private void DeSpawn(int respawnValue) {
	    this.CreateSpawnPoint(-1, -1, -1);
	    this.DeSpawn();
	    // Written after CreateSpawnPoint. A value >= 0 here keeps HasInactiveUpdateActions true
	    // until Spawn resets it to -1.
	    this.m_respawnParams[0] = respawnValue;
	}

	private void DeSpawn() {
	    // Clears the flags Spawn sets.
	    this.m_ActorFlags &= ~0x20;
	    this.m_ActorFlags &= ~0x80;
	    this.EndEffect();
	}

	private void Spawn() {

	    this.m_ActorFlags |= 0x20;
	    this.m_ActorFlags |= 0x80;
	    cActor actor = this;
	    // Slots 1 and 2 hold position in pixels, 3 the anim, 5 the flip and 6 the zoom; -1 in slot
	    // 1 keeps the current state.
	    if (this.m_respawnParams[1] != -1) {
	        this.MoveActorTo((this.m_respawnParams[1]) << 8, (this.m_respawnParams[2]) << 8);
	        this.SetAnim(actor.m_respawnParams[3]);
	        this.m_zoom = actor.m_respawnParams[6];
	        this.m_isFlippedX = actor.m_respawnParams[5] != 0;
			this.FlipX( this.m_isFlippedX );
	        this.StopAllMovement();
	        m_State = 0;
	        m_phyAttrib = 0;
	    }
	    if (actor.m_respawnParams != null) {
	        actor.m_respawnParams[0] = -1;
	    }
	    // Type 7 always restarts in state 28, overriding the reset above.
	    if (this.m_actorType == 7) {
	        if (this.m_mech == null) {
	            this.AllocateMechModel();
	        }
	        this.m_phyAttrib = 16777217;
	        m_State = 28;
	    }
	}

	/**
	 * True while a respawn is pending, while a state 8 wait has time left (except update type 6),
	 * or while this actor holds an interaction.
	 */
	final boolean HasInactiveUpdateActions() {
	    if ((this.m_respawnParams != null && this.m_respawnParams[0] >= 0)
	        || (this.m_updateType != 6 && (this.m_State == 8 && this.m_Timer > 0))
	        || this == m_ActiveInteractionObj
	        || (this == m_CurrentInteractionObj)) {
	        return true;
	    }

	    return false;
	}

	/**
	 * The parameters shadow the fields, so the field writes need this.
	 */
	private void StartStateSwitchWait(int m_Timer, int m_NextState) {
	    this.m_Timer = m_Timer;
	    this.m_NextState = m_NextState;
	    m_State = 8;
	}

	/**
	 * Bit 0 of the anim flags mirrors m_isFlippedX.
	 */
	final void FlipX(boolean m_isFlippedX) {
	    this.m_isFlippedX = m_isFlippedX;
	    if (this.m_isFlippedX) {
	        this.m_CurrentAnimFlags |= 1;
	    }
	    else {
	        this.m_CurrentAnimFlags &= ~1;
	    }
	}

	final short GetExtraParam(int index) {
		int zero = 0;
	    short value;
	    return value = this.m_extraParams[index];
	}

	private void SetExtraParam(int index, int value) {
	    this.m_extraParams[index] = (short) value;
	}

	/**
	 * Sizes are percentages of m_zoom. Width is rounded up to even so both sides change equally;
	 * 26 at zoom 150 gives 39, then 40.
	 */
	final void SetCollisionBox(int width, int height) {
	    int scaledWidth = (width * this.m_zoom) / 100;
	    int scaledHeight = (height * this.m_zoom) / 100;
	    int evenWidth;
	    int widthDelta = (evenWidth = scaledWidth + (scaledWidth % 2)) - this.GetCollisionWidth();
	    int heightDelta = scaledHeight - this.GetCollisionHeight();
	    // Space is probed only when growing, for update type 0 with a box already set.
	    if (this.m_updateType == 0 && this.GetCollisionWidth() != 0) {
	        if (widthDelta > 0 && heightDelta > 0) {
	            this.CheckCollisionBox((widthDelta >> 1) << 8, -heightDelta << 8);
	            this.CheckCollisionBox(-(widthDelta >> 1) << 8, -heightDelta << 8);
	        }
	        else if (widthDelta > 0) {
	            this.CheckCollisionBox((widthDelta >> 1) << 8, 0);
	            this.CheckCollisionBox(-(widthDelta >> 1) << 8, 0);
	        }
	        else if (heightDelta > 0) {
	            this.CheckCollisionBox(0, -heightDelta << 8);
	        }
	    }
	    this.m_collisionRect[0] -= (short) (widthDelta >> 1);
	    // Height grows upward only; the bottom edge stays put.
	    this.m_collisionRect[1] -= (short) heightDelta;
	    this.m_collisionRect[2] += (short) (widthDelta >> 1);
	}

	private void SetMainCharacterCollisionBox(int boxIndex) {
	    if (this.m_actorType == 0 || this.m_actorType == 50) {
	        switch (boxIndex) {
	        case 0:
	            this.SetCollisionBox(26, 63);
	            break;
	        case 1:
	            this.SetCollisionBox(26, 40);
	            break;
	        case 2:
	            this.SetCollisionBox(40, 33);
	            break;
	        case 3:
	            this.SetCollisionBox(80, 33);
	            break;
	        case 4:
	            this.SetCollisionBox(64, 26);
	            break;
	        }
	    }
	    else if (this.m_actorType == 113) {
	        switch (boxIndex) {
	        case 0:
	            this.SetCollisionBox(28, 40);
	            break;
	        case 1:
	            this.SetCollisionBox(40, 26);
	            break;
	        case 2:
	            this.SetCollisionBox(55, 25);
	            break;
	        case 3:
	            this.SetCollisionBox(55, 25);
	            break;
	        case 4:
	            this.SetCollisionBox(64, 26);
	            break;
	        }
	    }
	    else if (this.m_actorType == 51) {
	    	this.SetCollisionBox( this.GetObjectParam(6), this.GetObjectParam( 7 ) );
	    }
	}

	private void UpdateDetectionRect(int offsetX, int offsetY, int width, int height) {
	    if (this.m_detectionRect == null) {
	        this.m_detectionRect = new short[4];
	    }
	    // Mirrors the rect across m_pX when facing differs from flag bit 0. An offset of 10 with
	    // width 30 becomes -40.
	    if (this.m_isFlippedX != ((this.m_ActorFlags & 0x00000001) != 0)) {
	        offsetX = -(width) - offsetX;
	    }
	    this.m_detectionRect[0] = (short) (this.m_pX + offsetX);
	    // The top sits 3 pixels above the given offset.
	    this.m_detectionRect[1] = (short) ((this.m_pY + offsetY) - 3);
	    this.m_detectionRect[2] = (short) (this.m_detectionRect[0] + width);
	    this.m_detectionRect[3] = (short) (this.m_detectionRect[1] + height);
	}

	/**
	 * Rects are left, top, right, bottom, and touching edges count as crossing.
	 */
	static boolean IsRectCrossing(short[] rectA, short[] rectB) {
	    if (rectA[0] > rectB[2]) {
	        return false;
	    }
	    if (rectA[2] < rectB[0]) {
	        return false;
	    }
	    if (rectA[1] > rectB[3]) {
	        return false;
	    }
	    if (rectA[3] < rectB[1]) {
	        return false;
	    }
	    return true;
	}

	private static boolean IsContaining(short[] rect, int x, int y) {
	    if (((rect[0] <= x) && (rect[2] >= x)) && rect[1] <= y && rect[3] >= y) {
	        return true;
	    }
	    return false;
	}

}
