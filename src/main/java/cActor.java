public final class cActor {
	private static cActor s_animHelper;

	// Static scratch rects, reused instead of allocating new ones.
	private static short[] s_aoeRect = new short[4];
	private static short[] s_rect = new short[4];
	private static short[] s_rect2 = new short[4];

	public int m_PoolIndex; // To do fast lookups
	public int m_RangeResult = 3; // in player range by default
	public int m_pX;
	public int m_pY;
	public short[] m_collisionRect = new short[4];
	public short[] m_detectionRect; // Detection rectangle.
	public int m_zoom;
	private int m_angle;
	// Mechanical params: [2..3] velocity, [4..5] position in 1/256 units, [6..9] velocity limits.
	public int[] m_mech;
	public int m_ActorFlags;
	public boolean m_isFlippedX;
	private static boolean m_isSwimming;
	private static boolean m_isQuickSanding;
	private static boolean m_isLadder;
	private static boolean m_isSkating;
	public int m_uniqueID; // Used for more easy reference
	public int m_stateIndex;
	public int m_actorType;
	public int m_updateType;
	private static short m_lastUniqueID = 9999;
	public int m_z_order;
	private short[] m_extraParams;
	private int m_CurrentDestWayPointId;
	public int[] m_instanceIntArray = null;
	private cActor[] m_instanceActorArray = null;
	public int m_State;
	private int m_NextState;
	public int m_Timer = 0;
	private int m_Timer2 = 0;
	private boolean m_hasShield;
	private cActor m_AttachedActor;
	private int m_ReceivedEvents = 1;
	private static int m_globalEvent;
	private static int s_gameEvents;
	private int m_startX;
	private int m_endX;
	private int m_startY;
	private int[] m_respawnParams;
	// state parameters
	static int m_MCStateParams[] = new int[7]; // state specific values
	// current main character state
	static int m_MCCurrentState = -1;
	// main character state timer
	private static int m_MCStateTick;
	// main character's currently available controls
	private static int m_CurrentControls;
	// controls disabled during special actions (hang, etc)
	private static int m_LockedControls;
	private static int m_SpecialControlFlags;
	// Death on Timer.
	static int m_PlayerDeathOnTimer = -1;
	private static cActor m_ActiveInteractionObj;
	private static int m_ActiveInteractionType = 7;
	private static cActor m_CurrentInteractionObj;
	private static int m_CurrentInteractionType;
	private static int m_StateInitialVx;
	private static int m_nCurrentJumpingStep;
	private static int m_nCurrentJumpingTotalTime;
	private static int m_usedJumpVelocitiesY[];
	private static boolean m_jumpKeepMaxVelocityX;
	private static boolean m_jumpKeepMaxVelocityY;
	private static boolean m_jumpStartedGoingDown;
	static int m_FartJumpTimer = -1;
	private static int m_lastPoundedBlock = -1;
	private static int m_nTransitionAnimID;
	private static int m_nTransitionNextState;
	// MP punches
	private static int m_nCurrentAnimInPunchSequence;
	private static int s_nLastPunchAnim = -1;
	private static boolean m_nDoPunchCombo;
	static boolean s_isAutoMoving;
	private static cActor s_targetAnim;
	private static int s_targetAngle;
	private static int s_targetDirection;
	private static int m_modvX;
	private static int m_modvY;
	private short[] m_colBox = new short[4];
	private static short[] m_moveArea = new short[4];
	public int m_phyAttrib;
	private static int m_phyResult;
	private static int m_phyColObjectIdY;
	private static cActor m_lastCollidedActor;
	private static cActor m_lastCollidedPhysicalActor;
	private static int[] s_phyMoveBox = new int[4];
	private static int[] s_phyRealBox = new int[4];
	private static short[] _ld_nextbox = new short[4];
	private int m_palette = -1;
	private boolean cheat_fly;
	public static boolean use_Cheat;

	private boolean HasMechModel() {
		if (m_mech != null) {
			return true;
		} else {
			return false;
		}
	}

	private void AllocateMechModel() {
		// Allocates only once, so existing mech values are kept.
		if (!HasMechModel()) {
			m_mech = new int[10];
		}
	}

	// Here we move the actor and test col.
	// This is used when just moving the actor and test col with other actors.
	private void MoveActorAndTestCollision(int aVelx, int aVely) {
		// Save important params.
		int auxResult = cActor.m_phyResult;
		int auxPhyAtrib = m_phyAttrib;
		int auxVx = m_mech[2];
		int auxVy = m_mech[3];
		// IMPORTANT!!!!! If there is collision with objects, do not react.
		// Reaction is not desired in this case.
		m_phyAttrib &= ~0x200;
		// Not interested in collision with w.hills and objects.
		m_phyAttrib &= ~1;
		// Set desired moving values.
		m_mech[2] = aVelx;
		m_mech[3] = aVely;
		// Any nonzero speed under one pixel is raised to a full pixel (256), so the physics probe
		// always tests at least one pixel in that direction.
		if (aVelx != 0 && Math.abs(aVelx) < 256) {
			m_mech[2] = (aVelx < 0) ? -256
				: 256;
		}
		if (aVely != 0 && Math.abs(aVely) < 256) {
			m_mech[3] = (aVely < 0) ? -256
				: 256;
		}
		// Run PHY engine.
		DoPhysics();

		if (cActor.m_phyResult == 0) {
			// Free movement.
			MoveActor(aVelx, aVely);
		} else // Physics modified the move.
		{
			int velx = aVelx;
			int vely = aVely;
			if ((cActor.m_phyResult & 4) != 0) // Hit W.
			{
				velx = m_modvX;
			}
			if ((cActor.m_phyResult & 8) != 0) // Hit G
			{
				vely = m_modvY;
			}
			MoveActor(velx, vely);
		}
		// Restore.
		cActor.m_phyResult = auxResult;
		m_phyAttrib = auxPhyAtrib;
		m_mech[2] = auxVx;
		m_mech[3] = auxVy;
	}

	/**
	 * Pushes the actor back by whatever part of its last move the physics rejects. It does nothing
	 * unless flag 0x1000000 is set. m_mech must already be allocated.
	 */
	private void CheckCollisionBox(int aVelx, int aVely) {
		// Check that the actor is in the collision box state. This is
		// more a fast check instead of a safe check. If the actor isn't
		// moving inside a collision box this function will not work,
		// because there is no reference to actor where this actor
		// should move. The actor can start outside a collision box.
		if ((m_phyAttrib & 0x1000000) == 0) {
			return;
		}

		// Save important params.
		int auxResult = cActor.m_phyResult;
		int auxPhyAtrib = m_phyAttrib;
		int auxVx = m_mech[2];
		int auxVy = m_mech[3];
		// IMPORTANT!!!!! Reaction must be taken into account.
		m_phyAttrib &= ~0x200;
		// Not interested in collision with w.hills and objects.
		m_phyAttrib &= ~1;
		// Set desired moving values.
		m_mech[2] = aVelx;
		m_mech[3] = aVely;
		if (aVelx != 0 && Math.abs(aVelx) < 256) {
			m_mech[2] = (aVelx < 0) ? -256
				: 256;
		}
		if (aVely != 0 && Math.abs(aVely) < 256) {
			m_mech[3] = (aVely < 0) ? -256
				: 256;
		}
		// Run PHY engine.
		DoPhysics();

		if (cActor.m_phyResult != 0) // Physics modified the move.
		{
			int velx = aVelx;
			int vely = aVely;
			if ((cActor.m_phyResult & 4) != 0) // Hit W.
			{
				velx = m_modvX;
			}
			if ((cActor.m_phyResult & 8) != 0) // Hit G
			{
				vely = m_modvY;
			}
			// Only the correction is applied, so the caller must already have moved by
			// aVelx/aVely. Example: aVelx = 512 and a wall gives m_modvX = 256, so the actor moves
			// back by 256.
			MoveActor(velx - aVelx, vely - aVely);
		}
		// Restore.
		cActor.m_phyResult = auxResult;
		m_phyAttrib = auxPhyAtrib;
		m_mech[2] = auxVx;
		m_mech[3] = auxVy;
	}

	// In this function no physics engine will return info about velocity reaction, etc.
	// It is supposed that the velocity is already adjusted in case of reaction.
	public final void MoveActor(int aVelx, int aVely) {
		// If any move of position, update the collision rect.
		// Save the current position
		int ox = m_pX;
		int oy = m_pY;

		if (HasMechModel()) {
			// Before updating floating position, make sure both
			// m_pX/m_mech[4] are the same (care about floating point error).
			m_mech[4] += (m_pX - (m_mech[4] >> 8)) << 8;
			m_mech[5] += (m_pY - (m_mech[5] >> 8)) << 8;
			// Perform the move.
			m_mech[4] += aVelx;
			m_mech[5] += aVely;
			// Save into m_pX, m_pY.
			m_pX = m_mech[4] >> 8;
			m_pY = m_mech[5] >> 8;

			// Keep the actor inside the stage or camera bounds if enabled.
			if ((m_ActorFlags & 0x202) != 0) {
				// Clear the screen edge events before testing again.
				ConsumeEvent(16);
				ConsumeEvent(32);

				int newPX;
				int newPY;
				int w = GetCollisionWidth() >> 1;
				// Width is halved because m_pX is the horizontal centre. Height is used whole
				// because m_pY is the bottom edge.
				int h = GetCollisionHeight();

				if ((m_ActorFlags & 2) != 0) {
					// Clamp to stage.
					newPX = cGame.ConstraintToRange(m_pX, cGame.s_cameraBounds[0] + w, cGame.s_cameraBounds[2] - w);
					newPY = cGame.ConstraintToRange(m_pY, cGame.s_cameraBounds[1] + h, cGame.s_cameraBounds[3]);
				} else {
					// Clamp to the visible camera area.
					newPX = cGame.ConstraintToRange(m_pX, cGame.s_cameraX - 120 + w, cGame.s_cameraX + 120 - w);
					newPY = cGame.ConstraintToRange(m_pY, cGame.s_cameraY - 127 + h, cGame.s_cameraY + 127);
				}

				if (newPX != m_pX) {
					SendEvent(16);
					m_pX = newPX;
					// Sync floating position to new position.
					m_mech[4] = m_pX << 8;
				}
				if (newPY != m_pY) {
					SendEvent(32);
					m_pY = newPY;
					// Sync floating position to new position
					m_mech[5] = m_pY << 8;
				}
			}
		} else
		// Mechnical not present, Do pure integer creep move.
		{
			// Without a mech model the fraction is dropped on every call and never builds up.
			m_pX += (aVelx >> 8);
			m_pY += (aVely >> 8);
		}

		// Offset the collision rect if the actor has changed positions.
		if (ox != m_pX || oy != m_pY) {
			MoveRect(m_collisionRect, m_pX - ox, m_pY - oy);
		}
	}

	// Set the current movement to 0.
	private void StopAllMovement() {
		if (HasMechModel()) {
			// Clears slots 0..3, including velocity; the position and limits are kept.
			m_mech[1] = m_mech[3] = m_mech[2] = m_mech[0] = 0;
		}
	}

	public final void MoveActorTo(int i, int i1) {
		// Targets are in 1/256 pixel units, the same as m_mech[4..5].
		MoveActor(i - (HasMechModel() ? (m_mech[4]) : (m_pX << 8)),
			i1 - (HasMechModel() ? (m_mech[5]) : (m_pY << 8)));
	}

	private void SetVelocityMinMaxX(int min, int max) {
		// m_mech must already be allocated; call AllocateMechModel first.
		m_mech[6] = min;
		m_mech[7] = max;
	}

	private void SetVelocityMinMaxY(int min, int max) {
		m_mech[8] = min;
		m_mech[9] = max;
	}

	int m_nCurrentAnim = -1;
	int m_nCurrentAFrame;
	private int m_nCurrentFTime;
	private int m_nCurrentAnimTime;
	private int m_CurrentAnimFlags;
	private int m_nNextAnim;
	private int m_nAnimLoopCpt;
	private boolean m_IsSynchingActorPositionWithAnim;
	cSprite _sprite;
	private cActor m_effectActor;
	private static short[] s_animMovement;

	final void FreeSprite() {
		_sprite = null;
		m_nCurrentAnim = -1;
	}

	/**
	 * Returns true only when the anim changes. Setting the same anim again keeps its frame, timers
	 * and loop count.
	 */
	final boolean SetAnim(int anim) {
		if (anim != m_nCurrentAnim) {
			m_IsSynchingActorPositionWithAnim = false;
			m_nCurrentAnim = anim;
			m_nNextAnim = -1;
			m_nCurrentAFrame = m_nCurrentAnimTime = m_nCurrentFTime = m_nAnimLoopCpt = 0;
			m_ActorFlags &= ~0x40;
			m_CurrentAnimFlags &= ~0x20;

			return true;
		}
		return false;
	}

	/**
	 * Fast-forwards j ticks only when the anim actually changed.
	 */
	private boolean SetAnimAndAdvance(int i, int j) {
		if (SetAnim(i)) {
			for (int k = j; k-- > 0;)
				UpdateSpriteAnim();

			return true;
		}
		return false;
	}

	private void ResetAnim() {
		m_nCurrentAnim = m_nNextAnim = -1;
		m_nCurrentAFrame = m_nCurrentAnimTime = m_nCurrentFTime = m_nAnimLoopCpt = 0;
		m_ActorFlags &= ~0x40;
		m_CurrentAnimFlags &= ~0x20;
	}

	final void SetAnimPosition(int x, int y) {
		m_pX = x;
		m_pY = y;
	}

	/**
	 * The next anim is updated even when the current anim is unchanged.
	 */
	private boolean SetAnim(int animId, int next, boolean sync) {
		if (animId != m_nCurrentAnim) {
			SetAnim(animId);
			m_nNextAnim = next;
			m_IsSynchingActorPositionWithAnim = sync;
			return true;
		}

		m_nNextAnim = next;
		return false;
	}

	/**
	 * True only on the tick that wraps to frame 0 after a full loop. Switching to m_nNextAnim
	 * resets the loop count, so such an anim never reports ended.
	 */
	final boolean IsAnimEnded() {
		return (m_nAnimLoopCpt >= 1 && m_nCurrentAFrame == 0 && m_nCurrentFTime == 0) ? true : false;
	}

	final boolean IsLastFrame() {
		return (_sprite != null && m_nCurrentAnim >= 0 && m_nCurrentAFrame >= _sprite.GetAFrames(m_nCurrentAnim) - 1) ? true : false;
	}

	private static cActor[] s_animPlayers = new cActor[64];

	private void PaintSprite(int nX, int nY, int nTransform) {
		if (_sprite == null)
			return;

		// These types are painted as a single frame instead of an animation.
		if (m_actorType == 83 || m_actorType == 84) {
			// For these types the current anim value is passed as a frame index of the sprite.
			cGame.PaintZoomedAnimOrFrame(_sprite, -1, m_nCurrentAnim, nX, nY, nTransform, m_zoom, m_angle);
			return;
		}

		// The zoomed player animations are stored after the first 75 animations.
		if (this == cGame.s_player && m_zoom != 100) {
			int animIdx = 75;
			if (m_nCurrentAnim != 75 && m_actorType == 0)
				animIdx = 75 + m_nCurrentAnim > 150 ? 75 : 75 + m_nCurrentAnim;
			if (m_nCurrentAnim != 75 && m_actorType == 113)
				animIdx = 75 + m_nCurrentAnim >= 149 ? 75 : 75 + m_nCurrentAnim;
			cGame.PaintZoomedAnimOrFrame(_sprite, animIdx, m_nCurrentAFrame, nX, nY, nTransform, 100, m_angle);
			return;
		}

		if (this == cGame.s_player && m_angle != 0) {
			cGame.PaintZoomedAnimOrFrame(_sprite, m_nCurrentAnim, m_nCurrentAFrame, nX, nY, nTransform, m_zoom, 0);
			return;
		}

		// These types pick a tilted animation from the angle instead of being rotated.
		if ((m_actorType == 133 || m_actorType == 72) && m_angle != 0) {
			int angleval = m_angle < 0 ? -m_angle : m_angle;
			if (angleval > 5)
				m_nCurrentAnim = m_angle > 0 ? (angleval / 16) + 3 : (angleval / 16) + 1;

			cGame.PaintZoomedAnimOrFrame(_sprite, m_nCurrentAnim, m_nCurrentAFrame, nX, nY, nTransform, m_zoom, 0);
			return;
		}
		// Paint anim or frame
		cGame.PaintZoomedAnimOrFrame(_sprite, m_nCurrentAnim, m_nCurrentAFrame, nX, nY, nTransform, m_zoom, m_angle);
	}

	// Adjust actor position to have camera follow it and paints it
	final void PaintSprite(boolean bLayer) {

		if (_sprite == null) return;

		// Try to paint it at its expected position
		int nX = m_pX;
		int nY = m_pY;

		if (bLayer) {
			// Get associated layer
			int nLayerCenterX = cGame.GetLayerCenterCameraX(m_z_order);
			int nLayerCenterY = cGame.GetLayerCenterCameraY(m_z_order);

			// Adjust to middle
			nX -= nLayerCenterX - 120;
			// Adjust to middle, plus the camera pan offset
			nY = nY - (nLayerCenterY - 127) + 43;
		}

		// Adjust screen shake offset, if need be
		if ((m_ActorFlags & 0x100000) != 0)
			nY += cGame.m_nCurrentShakeOffset;

		// Paint the sprite with offset
		PaintSprite(nX, nY, m_CurrentAnimFlags);
	}

	final void UpdateSpriteAnim() {
		// Skip released actors
		if ((m_ActorFlags & 0x40) != 0 || _sprite == null)
			return;

		if (m_actorType == 83 || m_actorType == 84)
			return;

		int frameTime = _sprite.GetAFrameTime(m_nCurrentAnim, m_nCurrentAFrame);
		// A frame time of 0 freezes the anim on this frame.
		if (frameTime == 0)
			return;

		m_nCurrentFTime++;
		m_nCurrentAnimTime++;

		if (m_nCurrentFTime >= frameTime) {
			m_nCurrentFTime = 0;
			m_nCurrentAFrame++;
			if (m_nCurrentAFrame >= _sprite.GetAFrames(m_nCurrentAnim)) {

				// We want to switch anims, do so
				if (m_nNextAnim >= 0 && m_nNextAnim != m_nCurrentAnim) {
					SetAnim(m_nNextAnim);
				} else {
					// Reset to first frame
					m_nCurrentAFrame = 0;
					m_nCurrentAnimTime = 0;
					// Increment loop count
					m_nAnimLoopCpt++;
					// Reset next anim (-1 = Repeat)
					m_nNextAnim = -1;
				}
			}

			// If we are using the movement of the current anim for the current frame, do so now
			int nAnimIdx;
			// Movement data holds x,y pairs indexed by anim time, and it is applied only on frame
			// changes.
			if (m_IsSynchingActorPositionWithAnim && s_animMovement != null && ((nAnimIdx = m_nCurrentAnimTime << 1) + 1 < s_animMovement.length)) {
				// Get the movement offsets
				int nXM = s_animMovement[nAnimIdx] << 8;
				int nYM = s_animMovement[nAnimIdx + 1] << 8;
				// Check if the movement offsets must be mirrored acordingly
				if ((!cGame.s_player.m_isFlippedX && IsEnemy()) || (cGame.s_player.m_isFlippedX && !IsEnemy())) {
					nXM = -nXM;
				}
				// Update the actor's position according to the movement
				MoveActor(nXM, nYM);
			}
		}
	}

	private static int s_numPlayers = 0;

	static cActor StartAnim(cSprite sprite, int anim, int nX, int nY, int nLayer) {
		return StartAnim(sprite, anim, nX, nY, nLayer, 0, 0);
	}

	static cActor StartAnim(cSprite sprite, int anim, int nX, int nY, int nLayer, int flags) {
		return StartAnim(sprite, anim, nX, nY, nLayer, flags, 0);
	}

	/**
	 * Needs a free or reusable slot among the 64; when none is found, i equals the pool length. A
	 * released slot is reused only after UpdateAnim has cleared its 0x1000 cleanup flag, so it is
	 * not handed out in the same tick it was stopped.
	 */
	private static cActor StartAnim(cSprite sprite, int anim, int nX, int nY, int nLayer, int flags, int cut) {
		// Allocate player and return agent
		int i;
		for (i = 0; i < s_animPlayers.length; i++) {
			if (s_animPlayers[i] == null) {
				s_animPlayers[i] = new cActor();
				s_animPlayers[i].m_uniqueID = GenerateUniqueID();
				// Slots are filled in order, so indices below s_numPlayers are always non-null;
				// the loops over the pool rely on this.
				s_numPlayers++;
				break;
			} else if ((s_animPlayers[i].m_ActorFlags & 0x40) != 0 && ((s_animPlayers[i].m_ActorFlags & 0x1000) == 0)) {
				// Reuse a released player
				s_animPlayers[i].m_ActorFlags &= ~0x40;
				break;
			}
		}
		cActor agent;
		(agent = s_animPlayers[i]).m_ActorFlags &= ~0x800;
		agent._sprite = sprite;
		agent.SetAnim(anim);
		agent.m_pX = nX;
		agent.m_pY = nY;
		agent.m_z_order = nLayer;
		agent.m_CurrentAnimFlags = flags;
		agent.m_ReceivedEvents = 0;
		// -1 disables the timed stop.
		agent.m_Timer = -1;
		agent.m_palette = 0;
		agent.m_zoom = 100;
		agent.m_angle = 0;

		return agent;
	}

	final void StopAnim() {
		if (m_ReceivedEvents != 0) {
			// Pending received events are passed on to the global game events before the actor is
			// cleared.
			s_gameEvents |= m_ReceivedEvents;
			m_ReceivedEvents = 0;
		}
		// All actor flags are cleared here; ReleaseAnimPlayerInstance then sets only 0x40 and
		// 0x1000.
		m_ActorFlags = 0;
		m_CurrentAnimFlags = 0;
		ResetAnim();
		EndEffect();
		m_isFlippedX = false;
		ReleaseAnimPlayerInstance(this);
	}

	static void StopAllAnims() {
		for (int i = 0; i < s_numPlayers; i++) {
			s_animPlayers[i].StopAnim();
			// Clearing the cleanup flag makes every slot reusable at once.
			s_animPlayers[i].m_ActorFlags &= ~0x1000;
		}
	}

	// Set the current animator instance as being ready to be reused, and signal a cleanup
	private static void ReleaseAnimPlayerInstance(cActor pAnimPlayer) {
		pAnimPlayer.m_ActorFlags |= 0x40;
		pAnimPlayer.m_ActorFlags |= 0x1000;
	}

	static void UpdateAnimations() {
		for (int i = 0; i < s_numPlayers; i++) {
			cActor actor = s_animPlayers[i];
			actor.UpdateAnim();
		}
	}

	private void UpdateAnim() {
		// If we should be cleaned up, do it now
		if ((m_ActorFlags & 0x1000) != 0) {
			m_ActorFlags &= ~0x1000;
		}

		// With 0x80000 set, the anim holds on its last frame.
		if ((m_CurrentAnimFlags & 0x80000) == 0 || !IsLastFrame())
			UpdateSpriteAnim();

		// Timer
		if (m_Timer >= 0) {
			m_Timer--;
			// A timer of 1 stops the anim this tick. A timer of 0 becomes -1 and never stops it.
			if (m_Timer == 0) {
				StopAnim();
				m_Timer = -1;
			}
		}

		// With 0x2000 set, the anim is stopped once it has played through once.
		if ((m_CurrentAnimFlags & 0x2000) != 0 && IsAnimEnded())
			StopAnim();
	}

	// Updates only the players on layer 11.
	static void UpdateAnimations(int i) {
		for (int k = 0; k < s_numPlayers; k++) {
			cActor a;
			if ((a = s_animPlayers[k]).m_z_order == 11) {
				a.UpdateAnim();
			}
		}
	}

	final void DrawAnim(boolean bLayer) {
		// If the player's not using this anim, return immediately
		if ((m_ActorFlags & 0x40) != 0)
			return;

		// If the player's flipping, signal this to the player
		if (m_isFlippedX) {
			m_CurrentAnimFlags |= 1;
		} else {
			m_CurrentAnimFlags &= ~1;
		}

		// _sprite must be non-null here.
		_sprite.SetCurrentPalette(m_palette);

		PaintSprite(false);
	}

	static void DrawAnimations(int layer) {
		for (int i = 0; i < s_numPlayers; i++) {
			cActor actor;
			if ((actor = s_animPlayers[i]).m_z_order == layer && (actor.m_ActorFlags & 0x40) == 0) {
				//Set flipping of sprite	
				if (actor.m_isFlippedX) {
					actor.m_CurrentAnimFlags |= 1;
				} else {
					actor.m_CurrentAnimFlags &= ~1;
				}
				//Do not draw end detecting anim, and if they end
				if (!actor.IsAnimEnded() || (actor.m_CurrentAnimFlags & 0x2000) == 0) {

					// Clip to the sprite's rect
					if ((actor.m_CurrentAnimFlags & 0x40000) != 0) {
						cGame.GetAnimOrFrameRect(actor._sprite, actor.m_nCurrentAnim, s_animPlayers[i].m_nCurrentAFrame);
						// The clip is centred horizontally on m_pX and has its bottom edge at
						// m_pY.
						cGame.SetClipScreen(actor.m_pX - (cGame.m_SpriteRect[2] >> 1), actor.m_pY - (cGame.m_SpriteRect[3]),
							cGame.m_SpriteRect[2] + 1, cGame.m_SpriteRect[3]);
					}

					//If you want to draw in screen even if we scroll the map
					boolean bAdjustPosition = ((actor.m_CurrentAnimFlags & 0x20000) == 0) && ((actor.m_ActorFlags & 0x400) == 0);
					//Scroll the position of the actor according to the map
					if ((actor.m_ActorFlags & 0x800) != 0) {
						actor.MoveActor(cGame.s_cameraXMove << 8, 0);
					}

					actor._sprite.SetCurrentPalette(actor.m_palette);
					actor.PaintSprite(bAdjustPosition);

					// Restore the clip
					if ((actor.m_CurrentAnimFlags & 0x40000) != 0) {
						cGame.SetClipViewport(cGame.s_g);
					}
				}
			}
		}
	}

	private static void StartUsingLateralJumpingInputAsWalking() {
		m_SpecialControlFlags |= 1;
	}

	private static void EndUsingLateralJumpingInputAsWalking() {
		m_SpecialControlFlags &= ~1;
	}

	static boolean IsAllPlayerControlsLocked() {
		// Integer.MAX_VALUE in m_LockedControls marks every control as locked.
		return (((cGame.s_specialCineCommand & 1) != 0) || m_LockedControls == Integer.MAX_VALUE) ? true : false;
	}


}
