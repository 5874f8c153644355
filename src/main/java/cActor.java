import javax.microedition.lcdui.Graphics;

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
	public boolean m_isFlippedX;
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
	private static short[] s_nextBox = new short[4];
	private int m_palette = -1;
	private boolean cheat_fly;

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
		int savedResult = cActor.m_phyResult;
		int savedPhyAttrib = m_phyAttrib;
		int savedVx = m_mech[2];
		int savedVy = m_mech[3];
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
		cActor.m_phyResult = savedResult;
		m_phyAttrib = savedPhyAttrib;
		m_mech[2] = savedVx;
		m_mech[3] = savedVy;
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
		int savedResult = cActor.m_phyResult;
		int savedPhyAttrib = m_phyAttrib;
		int savedVx = m_mech[2];
		int savedVy = m_mech[3];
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
		cActor.m_phyResult = savedResult;
		m_phyAttrib = savedPhyAttrib;
		m_mech[2] = savedVx;
		m_mech[3] = savedVy;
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
					newPX = cGame.ConstrainToRange(m_pX, cGame.s_cameraBounds[0] + w, cGame.s_cameraBounds[2] - w);
					newPY = cGame.ConstrainToRange(m_pY, cGame.s_cameraBounds[1] + h, cGame.s_cameraBounds[3]);
				} else {
					// Clamp to the visible camera area.
					newPX = cGame.ConstrainToRange(m_pX, cGame.s_cameraX - 120 + w, cGame.s_cameraX + 120 - w);
					newPY = cGame.ConstrainToRange(m_pY, cGame.s_cameraY - 127 + h, cGame.s_cameraY + 127);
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

	public final void MoveActorTo(int x, int y) {
		// Targets are in 1/256 pixel units, the same as m_mech[4..5].
		MoveActor(x - (HasMechModel() ? (m_mech[4]) : (m_pX << 8)),
			y - (HasMechModel() ? (m_mech[5]) : (m_pY << 8)));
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
	private int m_nAnimLoopCount;
	private boolean m_IsSynchingActorPositionWithAnim;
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
			m_nCurrentAFrame = m_nCurrentAnimTime = m_nCurrentFTime = m_nAnimLoopCount = 0;
			m_ActorFlags &= ~0x40;
			m_CurrentAnimFlags &= ~0x20;

			return true;
		}
		return false;
	}

	/**
	 * Fast-forwards the given number of ticks only when the anim actually changed.
	 */
	private boolean SetAnimAndAdvance(int anim, int ticks) {
		if (SetAnim(anim)) {
			for (int k = ticks; k-- > 0;)
				UpdateSpriteAnim();

			return true;
		}
		return false;
	}

	private void ResetAnim() {
		m_nCurrentAnim = m_nNextAnim = -1;
		m_nCurrentAFrame = m_nCurrentAnimTime = m_nCurrentFTime = m_nAnimLoopCount = 0;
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
		return (m_nAnimLoopCount >= 1 && m_nCurrentAFrame == 0 && m_nCurrentFTime == 0);
	}

	final boolean IsLastFrame() {
		return (_sprite != null && m_nCurrentAnim >= 0 && m_nCurrentAFrame >= _sprite.GetAFrames(m_nCurrentAnim) - 1);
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
					m_nAnimLoopCount++;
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
	 * Takes a free or reusable slot among the 64; when none is found, the anim gets an actor outside
	 * the pool, which is neither updated nor drawn. A released slot is reused only after UpdateAnim
	 * has cleared its 0x1000 cleanup flag, so it is not handed out in the same tick it was stopped.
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
		(agent = i < s_animPlayers.length ? s_animPlayers[i] : new cActor()).m_ActorFlags &= ~0x800;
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
			s_animPlayers[i].UpdateAnim();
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
		return (((cGame.s_specialCineCommand & 1) != 0) || m_LockedControls == Integer.MAX_VALUE);
	}

	private byte[][] m_destructibleParts;
	public static int s_generalCollectableSpriteId;
	private static int[] s_destructibleSubBlockSavedInfo;
	static int[] ObjectProperties;
	public static int[] ObjectPropertiesIndexes;

	/**
	 * Control masks are static, so locking or unlocking affects every actor.
	 */
	static void LockControl(int flags) {
		m_LockedControls |= flags;
	}

	static void UnlockControl(int flags) {
		m_LockedControls &= ~flags;
	}

	static void ResetAllLockedControls() {
		m_LockedControls = 0;
	}

	private static void AddControl(int flags) {
		m_CurrentControls |= flags;
	}

	/**
	 * This checks only current controls, not locked ones. It is true if any bit of flags is set.
	 */
	private static boolean IsControl(int flags) {
		if ((m_CurrentControls & flags) != 0) {
			return true;
		}
		return false;
	}
	final int GetCameraCenterX() {
		return m_pX;
	}

	final int GetCameraCenterY() {
		// This is the vertical midpoint of the collision rect raised by 21. For top 100 and bottom
		// 160 it gives 109.
		return ((m_collisionRect[1] + m_collisionRect[3]) >> 1) - 21;
	}
	/**
	 * Applies only after main-character state 2 has lasted at least 2 ticks. It probes the floor
	 * at the actor's x and again 24 units ahead in the facing direction (left when flipped). It
	 * returns true only if both floors lie at least 177 below referenceY.
	 */
	final boolean IsFallingCamera(int referenceY) {
		if (m_MCCurrentState == 2 && m_MCStateTick >= 2) {
			int offsetX = 0;
			for (int n = 0; n < 2; n++) {
				int floorY;
				if ((floorY = GetFloorYStartingAtThisPoint(m_pX + offsetX, m_pY, 0x800008)) - referenceY < 177) {
					return false;
				}
				offsetX += m_isFlippedX ? -24 : 24;
			}
			return true;
		}
		return false;
	}

	public cActor() {
		m_zoom = 100;
		m_angle = 0;
	}

	public cActor(short[] data, int paramCount, int offset, int gameObjectID) {
		Load(data, paramCount, offset, gameObjectID);
	}

	private int m_GameObjectID = -1;

	final void Load(short[] data, int paramCount, int offset, int gameObjectID) {
		this.m_GameObjectID = gameObjectID;
		// Only non-negative IDs are registered in cGame.s_gameObjectsActor. Free clears that slot
		// and resets the ID to -1.
		if (this.m_GameObjectID >= 0) {
			cGame.s_gameObjectsActor[this.m_GameObjectID] = this;
		}
		m_zoom = 100;
		m_angle = 0;
		m_actorType = data[offset];
		m_uniqueID = data[offset + 1];
		if (m_actorType == 86) {
			m_hasShield = true;
		}
		m_ActorFlags = 0;
		// data[offset + 6] is a short, so the mask keeps sign extension out of the high bits. For
		// example, 0x8001 (-32767) stays 0x00008001 rather than 0xFFFF8001, which would also
		// switch on 0x400000, 0x800000 and 0x1000000. The per-type flags from object param 8 are
		// then OR-ed in.
		m_ActorFlags |= data[offset + 6] & 0xffff;
		m_ActorFlags |= GetObjectParam(8);
		m_isFlippedX = (m_ActorFlags & 1) != 0;
		m_updateType = GetObjectParam(5);
		if ((m_ActorFlags & 0x400000) != 0) {
			AllocateMechModel();
		}
		SetCollisionBox(GetObjectParam(6), GetObjectParam(7));
		// Positions are kept with 8 fractional bits, so a stored x of 50 becomes 12800.
		MoveActorTo(data[offset + 2] << 8, data[offset + 3] << 8);
		SetAnim(data[offset + 5]);
		m_z_order = GetObjectParam(9);
		// parameters after the first 7 are stored as extra params
		int extraCount;
		// Values past the first 7 of a record become extra params. A 12-value record gives 5,
		// copied from data[offset + 7] to data[offset + 11]. With 7 or fewer, m_extraParams is not
		// assigned here.
		if ((extraCount = paramCount - 7) > 0) {
			m_extraParams = new short[extraCount];
			for (int n = 0; n < extraCount; n++) {
				m_extraParams[n] = data[offset + 7 + n];
			}
		}
		if (IsEnemy()) {
			UpdateDetectionRect(GetExtraParam(3), GetExtraParam(4), GetExtraParam(1), GetExtraParam(2));
		} else if (m_updateType == 17) {
			m_startX = m_pX;
			m_startY = m_pY;
		}
		if ((m_ActorFlags & 0x1000000) != 0) {
			m_phyAttrib |= 4;
		}
		// This runs after m_isFlippedX, m_updateType and m_zoom are set, because the spawn point
		// records all three.
		if ((m_ActorFlags & 0x800000) != 0) {
			CreateSpawnPoint(m_pX, m_pY, data[offset + 5]);
		}
		m_State = 0;
		// Extra params 0 and 1 are a width and height. The collision rect starts at the placed
		// point, then the position moves to its bottom centre. For example, placed at (100,200)
		// with 40x20, the rect is 100,200,140,220 and the position becomes (120,220). Extra param
		// 3 is swapped from its stored value to the cinematic index.
		if (m_updateType == 10) {
			short width = GetExtraParam(0);
			short height = GetExtraParam(1);
			SetRect(m_collisionRect, m_pX, m_pY, m_pX + width, m_pY + height);
			m_pX += width >> 1;
			m_pY += height;
			SetExtraParam(3, cGame.GetCinematicIndex(GetExtraParam(3)));
			cGame.ResetCinematic(GetExtraParam(3));
			m_State = 2;
		}
		// Each type gets its own per-instance arrays. Slot 2 starts at the boss total HP or at 3
		// where set. Every case returns, so nothing after the switch runs.
		switch (m_actorType) {
			case 0:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 20:
				m_instanceActorArray = new cActor[1];
				m_instanceIntArray = new int[28];
				m_instanceIntArray[2] = GetBossTotalHP();
				return;
			case 27:
				m_instanceIntArray = new int[9];
				m_instanceActorArray = new cActor[1];
				return;
			case 41:
			case 55:
			case 59:
			case 64:
			case 71:
			case 86:
			case 87:
			case 97:
			case 118:
			case 119:
			case 124:
			case 150:
			case 155:
				m_instanceIntArray = new int[9];
				m_instanceIntArray[2] = 3;
				return;
			case 50:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 66:
				m_instanceIntArray = new int[34];
				m_instanceIntArray[2] = GetBossTotalHP();
				return;
			case 67:
				m_instanceIntArray = new int[9];
				return;
			case 93:
			case 148:
				m_instanceIntArray = new int[9];
				m_instanceIntArray[2] = 3;
				return;
			case 94:
				m_instanceIntArray = new int[9];
				return;
			case 96:
			case 103:
				m_instanceIntArray = new int[9];
				return;
			case 104:
				m_instanceIntArray = new int[14];
				m_instanceIntArray[2] = GetBossTotalHP();
				m_instanceActorArray = new cActor[1];
				return;
			case 105:
				m_instanceIntArray = new int[9];
				m_instanceActorArray = new cActor[1];
				return;
			case 106:
			case 143:
				{
					m_instanceIntArray = new int[61];
					m_instanceIntArray[0] = 0;
					// Twelve entries are kept in five parallel blocks of 12, at indexes 1-12,
					// 13-24, 25-36, 37-48 and 49-60, with index 0 separate, so the array needs 61
					// slots. X bases from n % 4 * 240 / 5 are 0, 48, 96 and 144. Y bases from n /
					// 3 * 255 / 4 are 0, 63, 127 and 191. Only type 106 adds cGame.Random(8) to
					// them.
					for (int n = 0; n < 12; n++) {
						m_instanceIntArray[n + 1] = cGame.Random(m_actorType == 106 ? 7 : 2);
						m_instanceIntArray[n + 13] = n % 4 * 240 / 5
								+ (m_actorType == 106 ? cGame.Random(8) : 0);
						m_instanceIntArray[n + 25] = n / 3 * 255 / 4
								+ (m_actorType == 106 ? cGame.Random(8) : 0);
						m_instanceIntArray[n + 37] = 0;
						m_instanceIntArray[n + 49] = 0;
					}
					return;
				}
			case 113:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 122:
				m_instanceIntArray = new int[27];
				m_instanceIntArray[2] = GetBossTotalHP();
				m_instanceActorArray = new cActor[1];
				return;
			case 123:
			case 131:
				m_instanceIntArray = new int[9];
				return;
			case 126:
				m_instanceIntArray = new int[9];
				return;
			case 132:
				m_instanceIntArray = new int[2];
				break;
			default:
				break;
		}
	}

	final void Free() {
		EndEffect();
		if (m_GameObjectID >= 0) {
			// The registry slot is cleared before the sprite is dropped.
			cGame.GetBoundingRect(m_GameObjectID);
			cGame.s_gameObjectsActor[m_GameObjectID] = null;
			m_GameObjectID = -1;
		}
		_sprite = null;
		if (m_updateType == 4) {
			int savedId;
			if ((savedId = GetDestructibleSubBlockSavedID(m_uniqueID)) != -1) {
				// one bit per sub-block, set when that part is destroyed (-2 or -3)
				s_destructibleSubBlockSavedInfo[savedId] = 0;
				// Parts are numbered row by row. With 3 columns, row 1 col 0 is bit 3. Java masks
				// an int shift count to 5 bits, so part 32 would reuse bit 0. Only the first 32
				// parts get distinct bits.
				int bitIndex = 0;
				for (int row = 0; row < m_destructibleParts.length; row++) {
					for (int col = 0; col < m_destructibleParts[row].length; col++) {
						int bit = 1 << bitIndex;
						if (m_destructibleParts[row][col] == -2 || m_destructibleParts[row][col] == -3) {
							s_destructibleSubBlockSavedInfo[savedId] |= bit;
						}
						bitIndex++;
					}
				}
			}
		}
	}

	/**
	 * Fields that Load always assigns are left as they are here. These are type, unique ID, zoom,
	 * angle, flip, update type and z order.
	 */
	final void ReInitActor() {
		EndEffect();
		m_RangeResult = 3;
		m_respawnParams = null;
		m_CurrentDestWayPointId = 0;
		m_phyAttrib = 0;
		m_pX = 0;
		m_pY = 0;
		// The collision rect array is zeroed in place rather than replaced.
		m_collisionRect[0] = m_collisionRect[1] = m_collisionRect[2] = m_collisionRect[3] = 0;
		m_detectionRect = null;
		m_mech = null;
		m_ActorFlags = 0;
		m_extraParams = null;
		m_instanceIntArray = null;
		m_instanceActorArray = null;
		m_Timer = 0;
		m_Timer2 = 0;
		m_AttachedActor = null;
		m_ReceivedEvents = 0;
		m_State = 0;
		m_NextState = 0;
		m_stateIndex = 0;
		m_palette = -1;
		m_nCurrentAnim = -1;
		m_nCurrentAFrame = 0;
		m_nCurrentFTime = 0;
		m_nCurrentAnimTime = 0;
		m_CurrentAnimFlags = 0;
		m_nNextAnim = 0;
		m_nAnimLoopCount = 0;
		_sprite = null;
	}

	/**
	 * The first call returns 10000. Past 32767 the short wraps to -32768.
	 */
	private static short GenerateUniqueID() {
		return ++m_lastUniqueID;
	}

	/**
	 * Builds the same record layout Load reads: type, unique ID, x, y, an unset slot 4, anim, then
	 * the flags word. params.length is passed as the count, so slots 7 and up become extra params.
	 * x and y are truncated to short before Load shifts them. Unlisted types return null.
	 */
	private static cActor CreateDefaultActorOfType(int type, int x, int y) {
		switch (type) {
			case 2:
				{
					short[] params = new short[10];
					params[0] = 2;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					// In a 10-value record, slot 9 is read back as extra param 2.
					params[9] = (short) s_generalCollectableSpriteId;
					return cGame.CreateActor(params, params.length);
				}
			case 6:
				{
					short[] params = new short[10];
					params[0] = 6;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 7:
				{
					short[] params = new short[10];
					params[0] = 7;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 3;
					params[8] = 3;
					params[9] = 10;
					return cGame.CreateActor(params, params.length);
				}
			case 8:
				{
					short[] params = new short[10];
					params[0] = 8;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 11:
				{
					short[] params = new short[7];
					params[0] = 11;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 1;
					params[6] = 160;
					return cGame.CreateActor(params, params.length);
				}
			case 13:
				{
					short[] params = new short[10];
					params[0] = 13;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = 0;
					return cGame.CreateActor(params, params.length);
				}
			case 19:
				{
					short[] params = new short[10];
					params[0] = 19;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 29:
				{
					short[] params = new short[10];
					params[0] = 29;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 6;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 32:
				{
					short[] params = new short[10];
					params[0] = 32;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 10;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = 0;
					return cGame.CreateActor(params, params.length);
				}
			case 38:
				{
					short[] params = new short[12];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 12;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 44:
				{
					short[] params = new short[10];
					params[0] = 44;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 46:
				{
					short[] params = new short[12];
					params[0] = 46;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 5;
					params[6] = 160;
					params[7] = 13;
					params[8] = 13;
					params[9] = -6;
					params[10] = -13;
					return cGame.CreateActor(params, params.length);
				}
			case 50:
				{
					short[] params = new short[11];
					params[0] = 50;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 78;
					params[6] = 160;
					params[7] = 100;
					params[8] = 20;
					params[9] = -50;
					params[10] = -20;
					return cGame.CreateActor(params, params.length);
				}
			case 65:
				{
					short[] params = new short[12];
					params[0] = 65;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 2;
					params[6] = 160;
					params[7] = 25;
					params[8] = 12;
					params[9] = -12;
					params[10] = -12;
					return cGame.CreateActor(params, params.length);
				}
			case 67:
				{
					short[] params = new short[12];
					params[0] = 67;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 9;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 105:
				{
					short[] params = new short[12];
					params[0] = 105;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 3;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 120:
				{
					short[] params = new short[12];
					params[0] = 120;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 5;
					params[6] = 160;
					params[7] = 87;
					params[8] = 12;
					params[9] = -43;
					params[10] = -12;
					return cGame.CreateActor(params, params.length);
				}
			case 123:
			case 131:
				{
					short[] params = new short[12];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 7;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 126:
				{
					short[] params = new short[7];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					// Only type 126 reaches this case, so the animation is always 9.
					params[5] = (short) (type == 126 ? 9 : 0);
					params[6] = 176;
					return cGame.CreateActor(params, params.length);
				}
			case 129:
				{
					short[] params = new short[10];
					params[0] = 129;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 50;
					params[8] = 5000;
					params[9] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 153:
				{
					short[] params = new short[7];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 176;
					return cGame.CreateActor(params, params.length);
				}
			case 156:
				{
					short[] params = new short[12];
					params[0] = 156;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 9;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			default:
				return null;
		}
	}

	/**
	 * ObjectPropertiesIndexes gives each type's start in one flat table. If a type starts at 40,
	 * GetObjectParam(8) reads ObjectProperties[48].
	 */
	private int GetObjectParam(int index) {
		return ObjectProperties[ObjectPropertiesIndexes[m_actorType] + index];
	}

	/**
	 * The table is shared by type, so writing here changes the value for every actor of this type.
	 */
	private void SetObjectParam(int index, int value) {
		ObjectProperties[ObjectPropertiesIndexes[m_actorType] + index] = value;
	}

	public static int GetObjectParam2(int actorType, int index) {
		return ObjectProperties[ObjectPropertiesIndexes[actorType] + index];
	}

	/**
	 * An existing array is reused. Slot 1 holds x, slot 2 y, slot 3 anim, slot 4 update type, slot
	 * 5 flip (1 or 0) and slot 6 zoom. Slot 0 is always reset to -1.
	 */
	private void CreateSpawnPoint(int x, int y, int anim) {
		if (m_respawnParams == null) {
			m_respawnParams = new int[7];
		}
		m_respawnParams[1] = x;
		m_respawnParams[2] = y;
		m_respawnParams[3] = anim;
		m_respawnParams[5] = m_isFlippedX ? 1 : 0;
		m_respawnParams[6] = m_zoom;
		m_respawnParams[4] = m_updateType;
		m_respawnParams[0] = -1;
	}
	private static short[] s_blockUniqueIDToSavedID;
	private static int s_destructibleSubBlockSavedInfoCount = 0;
	private static int m_currentNumberOfSpawnPoints = 0;
	private static short[] m_spawnPoints = new short[576];
	final void Init()
	{
		//Sprite
		if(m_actorType == 83 || m_actorType == 84 || m_actorType == 2 || m_actorType == 82)
		{
			// The short cast keeps negative values, so a negative ID leaves no sprite.
			int spriteIndex = GetExtraParam(GetSpriteIdParamIndex(m_actorType));
			if(spriteIndex >= 0)
			{
				_sprite = cGame.s_sprites[spriteIndex];
			}
		}
		else
		{
			int spriteID = (m_actorType == 15 ? cGame.SignsSprite[0] : GetObjectParam(2));
			if(spriteID >= 0)
			{
				int defaultSpeed = GetObjectParam(3);
				_sprite = cGame.GetSprite(spriteID,defaultSpeed);
			}
		}
		//collision box
		if(GetCollisionWidth() < 0 || GetCollisionHeight() < 0)
		{
			if(null != _sprite)
			{
				// setdefaultcollisionbox
				{
					if(m_actorType != 83 && m_actorType != 84)
					{
						cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, 0);
					}
					else
					{
						cGame.GetAnimOrFrameRect(_sprite, -1, m_nCurrentAnim);
					}
					SetCollisionBox(cGame.m_SpriteRect[2], cGame.m_SpriteRect[3]);
				}
			}
		}
		OnScreenTest();
		if(m_updateType == 4)
		{
			final int countX = GetExtraParam(3);
			final int countY = GetExtraParam(4);
			final int width  = GetObjectParam(6);
			final int height = GetObjectParam(7);
			final int totalWidth  = countX * width;
			final int totalHeight = countY * height;
			final int clampedX = (m_pX / width) * width;
			// Snaps to the grid after moving up half a cell, so a Y within half a cell past a line
			// stays in the cell above; with height 16, m_pY 40 gives (40-8)/16*16 = 32.
			final int clampedY = (m_pY - (height >> 1)) / height * height;
			// The actor ends up at the bottom-centre of the block; width 16, pX 37, countX 3 gives
			// 32 + 24 = 56.
			m_pX = clampedX + (totalWidth >> 1);
			m_pY = clampedY + totalHeight;
			SetRect(m_collisionRect,
			        m_pX - (totalWidth >> 1),
			        m_pY - totalHeight,
			        m_pX + (totalWidth >> 1),
			        m_pY);
			if(GetExtraParam(0) != 0)
			{
				// The block's unique ID goes into its tiles with 0x4000 set.
				cGame.SetTileValueToRect(4,
				                         0x4000 | m_uniqueID,
				                         m_collisionRect);
			}
			m_destructibleParts = new byte[countX][];
			for(int i = 0; i < countX; i++)
			{
				m_destructibleParts[i] = new byte[countY];
				for(int j = 0; j < countY; j++)
				{
					// -1 means no spawn point is linked to this sub-block.
					m_destructibleParts[i][j] = -1;
				}
			}
			// walk the chain of linked spawn points and map each one to its sub-block
			int spawnPointsTrueID = ConvertUniqueIdToSpawnPointID(GetExtraParam(5));
			if(spawnPointsTrueID > -1)
			{
				do
				{
					if(spawnPointsTrueID < m_currentNumberOfSpawnPoints)
					{
						// Each spawn point takes 9 shorts: X at +0, Y at +1, the unique ID of the
						// next linked point at +2.
						int spawnerMapX = (m_spawnPoints[spawnPointsTrueID * 9] - m_collisionRect[0]) / width;
						int spawnerMapY = (m_spawnPoints[spawnPointsTrueID * 9 + 1] - m_collisionRect[1]) / height;
						// Only spawn points that map inside the parts grid are recorded.
						if((spawnerMapX < m_destructibleParts.length) && (spawnerMapY < m_destructibleParts[spawnerMapX].length))
						{
							m_destructibleParts[spawnerMapX][spawnerMapY] = (byte)spawnPointsTrueID;
						}
					}
				}
				while((spawnPointsTrueID = ConvertUniqueIdToSpawnPointID(m_spawnPoints[spawnPointsTrueID * 9 + 2])) > -1);
			}
			int savedID = GetDestructibleSubBlockSavedID(m_uniqueID);
			// The first time this block is seen it gets a slot with nothing destroyed, and the
			// lookup is repeated to get that slot.
			if(savedID == -1)
			{
				s_blockUniqueIDToSavedID[s_destructibleSubBlockSavedInfoCount] = (short)m_uniqueID;
				s_destructibleSubBlockSavedInfo[s_destructibleSubBlockSavedInfoCount] = 0;
				s_destructibleSubBlockSavedInfoCount++;
			}
			savedID = GetDestructibleSubBlockSavedID(m_uniqueID);
			// each set bit marks an already destroyed sub-block
			int mask = s_destructibleSubBlockSavedInfo[savedID];
			int bitmapIt = 0;
			for(int i = 0; i < m_destructibleParts.length; i++)
			{
				for(int j = 0; j < m_destructibleParts[i].length; j++)
				{
					// Bits run column by column, bit = i*countY + j; with countY 2, part (1,0) is
					// bit 2. The int mask holds 32 bits, and Java uses only the low 5 bits of the
					// shift count.
					if((mask & 1 << bitmapIt) != 0)
					{
						// -3 marks a destroyed part, and its area is filled with the tile value
						// from object param 12.
						m_destructibleParts[i][j] = (byte)-3;
						int x = m_collisionRect[0] + i * width;
						int y = m_collisionRect[1] + j * height;
						SetRect(s_rect,x,y,x + width,y + height);
						cGame.SetTileValueToRect(4,
						                         GetObjectParam(12),
						                         s_rect);
					}
					bitmapIt++;
				}
			}
		}
		else if(m_actorType == 6)
		{
			int iAbilities = cGame.GetPlayerProperty(1);
			if((iAbilities & (1 << m_nCurrentAnim)) != 0)
			{
				SetAnim(m_nCurrentAnim);
			}
		}
		else if(m_updateType == 2)
		{
			if((GetExtraParam(1) & 8) != 0)
			{
				SetAnim(3);
			}
		}
	}
	public static int GetSpriteIdParamIndex(int actorType)
	{
		return (actorType == 2 ? 2 : (actorType == 82 ? 7 : 0));
	}
	private static int[] s_TempBox = new int[4];
	static Graphics s_context;
	private static int s_currentEnumActorCol;
	private void GrabCollisionBoxInfoFromSprite()
	{
		_sprite.GetAFrameRect(s_TempBox, m_nCurrentAnim, m_nCurrentAFrame, 0, 0, (m_isFlippedX ? 1 : 0), 0, 0);
		// frame rect values are fixed point (8 fractional bits)
		m_collisionRect[0] = (short)((s_TempBox[0] >> 8) + m_pX);
		m_collisionRect[1] = (short)((s_TempBox[1] >> 8) + m_pY);
		m_collisionRect[2] = (short)((s_TempBox[2] >> 8) + m_pX);
		m_collisionRect[3] = (short)((s_TempBox[3] >> 8) + m_pY);
	}
	private static void AddInteractiveObject(cActor actor, int type)
	{
		// Lower type wins, and ties keep the first actor; 7 means no interaction.
		if(type < m_CurrentInteractionType)
		{
			m_CurrentInteractionType = type;
			m_CurrentInteractionObj = actor;
		}
	}
	// sets the current interaction without checking its priority
	private static void AddInteractiveObjectNoPriority(cActor actor, int type)
	{
		m_CurrentInteractionType = type;
		m_CurrentInteractionObj = actor;
	}
	static boolean HasThrowableObject()
	{
		return (m_ActiveInteractionType == 3);
	}
	private static boolean HasActiveInteraction()
	{
		return (m_ActiveInteractionObj != null);
	}
	static void EndInteraction()
	{
		m_ActiveInteractionType = 7;
		m_ActiveInteractionObj = null;
	}
	private static void StartInteraction()
	{
		m_ActiveInteractionType = m_CurrentInteractionType;
		m_ActiveInteractionObj = m_CurrentInteractionObj;
	}
	private static final short[] s_tileOffset = {1, 1, 0, 0};
	private static int s_currentStunnedHPLost;


	private static int[][] s_mcPrevData = new int[3][5];
	
	private static boolean	s_blurMainActor = false;
	
	private static int		s_m0Radius = 0;
	private static int[] m_whirlTime = new int[5];
	private static int[] m_whirlIndex = new int[5];
	private static int[] m_whirlStartAngle = new int[5];
	
	static int			s_playerOnScreenX;
	static int			s_playerOnScreenY;
	
	private static int s_interactionObjOnScreenX;
	private static int s_interactionObjOnScreenY;
	
	static int s_scareIconOnScreenX;
	static int s_scareIconOnScreenY;
	
	static int				s_drawScareIcon = -1;


	final void Paint()
	{
		cActor pActor = this;
		int saveAnim;
		saveAnim = pActor.m_nCurrentAnim;
		
		int nGlobalPaintOffset   = 0;
		
		int pX = pActor.m_pX;
		int pY = pActor.m_pY;

		if ( pActor.m_updateType == 28 )
		{
			if ( !cGame.s_fallingParticlesEnabled )
			{
				return;
			}

			int w = cGame.s_mapWidth - 120 - cGame.GetLayerCenterCameraX( pActor.m_z_order );
			int h = cGame.s_mapHeight - 127 - cGame.GetLayerCenterCameraY( pActor.m_z_order );
			
			final int whirl_dist = 35;
			final int whirl_ticks = 15;
			
			int		whirl_old_pos_x[] = new int[5];
			int		whirl_old_pos_y[] = new int[5];
			
			if ( pActor.m_actorType == 106 )
			{
				//BACKUp particle equations depending on particles position
				for ( int i = 0; i < 5; i++ )
				{
					if (m_whirlTime[i] <= whirl_ticks)
					{
						// The angle runs 0..360 over 15 ticks, so d = 35*Sin(angle/2) is 0 at tick
						// 0, peaks near tick 7-8 (half-angle 90) and returns to 0 at tick 15,
						// ending the whirl back on the particle's path.
						int angle = cGame.Lerp( 0, 360, m_whirlTime[i], 0, whirl_ticks );
						
						long d = ( whirl_dist * cGame.Sin(angle/2) );
						whirl_old_pos_x[i] = (int) ( ( d * cGame.Cos(angle+m_whirlStartAngle[i]) ) >> 28 );
						whirl_old_pos_y[i] = (int) ( ( d * cGame.Sin(angle+m_whirlStartAngle[i]) ) >> 28 );
						
						// The whirl offset is added to the stored particle position only for this
						// paint and taken off again after drawing, so every add here needs a
						// matching subtract below.
						pActor.m_instanceIntArray[13+m_whirlIndex[i]] += whirl_old_pos_x[i];
						pActor.m_instanceIntArray[25+m_whirlIndex[i]] += whirl_old_pos_y[i];
					}
				}
			}
			else
			{
				for ( int i = 0; i < 5; i++ )
				{
					whirl_old_pos_x[i] = 0;
					whirl_old_pos_y[i] = 0;
				}
			}

			// Layout for this update type: [0] is the vertical scroll with 8 fractional bits,
			// [1..12] anims, [13..24] x, [25..36] y, [37..48] frames, one slot of each for 12
			// particles. Whirl indices must stay in 0..11.
			for ( int i = 0; i < 12; i++ )
			{
				int		nAnim, nFrame;

				nAnim	= pActor.m_instanceIntArray[ i + 1 ];
				nFrame	= pActor.m_instanceIntArray[ i + 37 ];
				
				// Java % keeps the sign of the left operand, so an offset can be negative. The
				// four copies at +/-120 and +/-127 fill the screen either way, for example x = -10
				// is drawn at 110 and -130.
				int particleX = (pActor.m_instanceIntArray[ i + 13 ] + w) % 240;
				int particleY = (pActor.m_instanceIntArray[ i + 25 ] + h + (pActor.m_instanceIntArray[0]>>8)) % 255 + 43;
				
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, particleX+120, particleY+127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, particleX-120, particleY+127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, particleX+120, particleY-127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, particleX-120, particleY-127, 0, 0, nGlobalPaintOffset );
			}
			
			// This subtract uses the same m_whirlTime and m_whirlIndex tests as the add, so
			// neither may change between the two loops. For other actor types the arrays hold
			// zeros, so nothing changes.
			for ( int i = 0; i < 5; i++ )
			{
				//RESTORE old particle equations
				if (m_whirlTime[i] <= whirl_ticks)
				{
					pActor.m_instanceIntArray[13+m_whirlIndex[i]] -= whirl_old_pos_x[i];
					pActor.m_instanceIntArray[25+m_whirlIndex[i]] -= whirl_old_pos_y[i];
				}
			}
		}
		else
		if ( pActor.m_updateType == 29 )
		{
			int pSprScreenX;
			int pSprScreenY;

			int originX		= cGame.s_mapWidth - 120 - cGame.GetLayerCenterCameraX( 0 );

			int moduleX = pActor.m_pX;

			// m_pX is the repeat width here, and a zero throws ArithmeticException. Two copies,
			// one width apart, cover the strip.
			int posX1 = (originX) % moduleX;

			pSprScreenX	= posX1;
			pSprScreenY	= pActor.m_pY - cGame.GetLayerCenterCameraY( 0 );

			pActor.PaintSprite( pSprScreenX, pSprScreenY, 0 );

			pActor.PaintSprite( posX1 - moduleX, pSprScreenY, 0 );
		}
		else
		if ( pActor.m_updateType == 13 )
		{
			// Width and height are cached in object params 6/7 on the first paint; 0/0 means not
			// cached yet.
			if ( pActor.GetObjectParam(6) == 0
				 &&
				 pActor.GetObjectParam(7) == 0 )
			{
				cGame.GetAnimOrFrameRect( pActor._sprite, pActor.m_nCurrentAnim, pActor.m_nCurrentAFrame );
				
				pActor.SetObjectParam(6, cGame.m_SpriteRect[2]);
				pActor.SetObjectParam(7, cGame.m_SpriteRect[3]);
			}
			
			int spriteAddY = 0;
			
			// Parallax: the camera moves this layer by param1/param2, so 1/2 scrolls at half
			// speed. Param 2 must not be zero.
			int spriteScreenX = pActor.m_pX - (cGame.s_cameraX - 120) * pActor.GetExtraParam(1) / pActor.GetExtraParam(2);
			int spriteScreenY = pActor.m_pY - (cGame.s_cameraY - 127);
			
			int moduleX = pActor.GetExtraParam(0);
			int spriteWidth = (pActor.GetObjectParam(6))>>1;
			
			int posX1 = spriteScreenX % moduleX;
			
			// moduleX must be positive or this loop never ends. Copies lying wholly left of the
			// screen are skipped.
			for ( int x = posX1; x < (240 + spriteWidth); x += moduleX )
			{
				if ( (x+spriteWidth) >= 0 )
				{
					pActor.PaintSprite( x, spriteScreenY + spriteAddY, pActor.m_CurrentAnimFlags );
				}
			}
		}
		else
		if ( ( pActor.m_RangeResult <= 0 )
				 &&
				 ( pActor.m_ActorFlags & 0x80 ) != 0
				 )
		{
			if ( pActor._sprite == null )
			{
				return;
			}
			else
			if ( pActor.m_updateType == 51 )
			{
				int		sX, sY, a, pcount;
				
				pcount = pActor.m_extraParams[0];
				a = 0;
				
				sX = a + ( pActor.m_pX - (cGame.s_cameraX - 120) );
				sY = 43 + ( pActor.m_pY - (cGame.s_cameraY - 127) );
				
				if ( pActor.m_actorType == 161 )
				{
					for ( int i = 0; i < pcount; i++ )
					{
						int pX2 = sX + (pActor.m_instanceIntArray[2 + i * 3 +0]  >> 8);
						int pY2 = sY + (pActor.m_instanceIntArray[2 + i * 3 +1]  >> 8);
						cGame.PaintZoomedAnimOrFrame( pActor._sprite, 2, 0, pX2, pY2, 0, 100, 0 );
					}
				}
					
				for ( int i = 0; i < pcount; i++ )
				{
					int pX2 = sX + (pActor.m_instanceIntArray[2 + i * 3 +0]  >> 8);
					int pY2 = sY + (pActor.m_instanceIntArray[2 + i * 3 +1]  >> 8);
					int ang = (pActor.m_instanceIntArray[2 + i * 3 +2]  >> 8) - 90;

					if (ang >= -2 && ang <= 2) ang = 0;
						
					if (pActor.m_actorType == 158)
					{
						int pParticleAnim = a + (i % 2);	
						
						// Maps the angle to one of 20 frames: 90 gives 0, 0 gives 9, -90 gives 19.
						// Angles within 2 degrees of 0 are snapped to 0 above so they use the
						// middle frame.
						int pParticleFrame = (19 * (90-ang))/180;

						cGame.PaintZoomedAnimOrFrame( pActor._sprite, pParticleAnim, pParticleFrame, pX2, pY2, 0, 100, 0 );
					}
					else
					if (pActor.m_actorType == 161)
					{
						int pParticleFrame = (19 * (90-ang))/180;
						cGame.PaintZoomedAnimOrFrame( pActor._sprite, 4, pParticleFrame, pX2, pY2, 0, 100, 0 );
					}
				}
			}
			else
			if ( pActor.m_updateType == 31 )
			{
				int		sX, sY, pcount;
				
				int prevSX = GetScreenX(pActor.m_pX, pActor.m_z_order);
				int prevSY = GetScreenY(pActor.m_pY, pActor.m_z_order);
				sX = prevSX;
				sY = prevSY;
			
				if ( (pcount = pActor.m_extraParams[2]) > (pActor.m_instanceIntArray.length / 2) ) return;
			
				for ( int i = 0; i < pcount; i++ )
				{
					int pX2 = sX + pActor.m_instanceIntArray[i*2];
					int pY2 = sY + pActor.m_instanceIntArray[i*2+1];

					cGame.PaintZoomedAnimOrFrame( pActor._sprite, pActor.m_nCurrentAnim, pActor.m_nCurrentAFrame, pX2, pY2, pActor.m_CurrentAnimFlags, 100, 0 );
				}
			}
			else
			if ( pActor.m_updateType == 30 )
			{
				int		pX2, pY2, nAnim, nFrame, sX, sY, a, pcount;
				
				int prevSX = GetScreenX(pActor.m_pX, pActor.m_z_order);
				int prevSY = GetScreenY(pActor.m_pY, pActor.m_z_order);
				sX = prevSX;
				sY = prevSY;
			
				int params 	= 3;
				a = 0;
				
				pcount = pActor.m_extraParams[0];
				
				// Point pcount is the source and needs slots pcount*3..pcount*3+2, so the array
				// must hold pcount+1 triples.
				if ( (pcount + 1) > (pActor.m_instanceIntArray.length / params) ) return;
				
				pX2 = sX + pActor.m_instanceIntArray[pcount*params +0];
				pY2 = sY + pActor.m_instanceIntArray[pcount*params +1];
				
				//Lightning source ON
				cGame.PaintZoomedAnimOrFrame( pActor._sprite, 0+a, 0, pX2, pY2, 0, 100, 0 );
				
				// Entries below the source alternate: one parity is drawn with anim 2, the other
				// with anim 5 and a frame from its stored angle.
				for ( int i = pcount - 2; i >= 0; i -= 2 )
				{
					pX2 = sX + pActor.m_instanceIntArray[i*params +0];
					pY2 = sY + pActor.m_instanceIntArray[i*params +1];
				
					cGame.PaintZoomedAnimOrFrame( pActor._sprite, 2+a, 0, pX2, pY2, 0, 100, 0 );
				}
				
				for ( int i = pcount - 1; i >= 0; i -= 2 )
				{
					pX2 = sX + pActor.m_instanceIntArray[i*params +0];
					pY2 = sY + pActor.m_instanceIntArray[i*params +1];
					nAnim = 5 + a;
					nFrame = (19 * (90-pActor.m_instanceIntArray[i*params +2]))/180;
					
					cGame.PaintZoomedAnimOrFrame( pActor._sprite, nAnim, nFrame, pX2, pY2, 0, 100, 0 );
				}
			}
			else
			{
				if ( (pActor.m_ActorFlags & 0x800) != 0 )
					pActor.MoveActor( (cGame.s_cameraXMove) << 8, 0 );
				
				if ( (pActor.m_ActorFlags & 0x40000) != 0 )
				{
					pY = cGame.GetLayerCenterCameraY( pActor.m_z_order );
					cGame.GetAnimOrFrameRect( pActor._sprite, pActor.m_nCurrentAnim, pActor.m_nCurrentAFrame );
					pY += (cGame.m_SpriteRect[3] >> 1);
				}

				int paintAtX = pX;
				int paintAtY = pY;

				// With flag 0x400 the position is already in screen coordinates.
				if ( ( pActor.m_ActorFlags & 0x400 ) == 0 )
				{
					int cX = cGame.GetLayerCenterCameraX( pActor.m_z_order );				
					int cY = cGame.GetLayerCenterCameraY( pActor.m_z_order );
					paintAtX -= ( cX - 120 );
					paintAtY -= ( cY - 127 );
					paintAtY += 43;
				}

				int sY = paintAtY + ( (pActor.m_ActorFlags & 0x100000) != 0 ? cGame.m_nCurrentShakeOffset : 0 );

				int palette = -1;
				// A set m_palette overrides the low byte of object param 4; the next byte of the
				// same param selects the mapping.
				if ( pActor.m_palette >= 0 ) palette = pActor.m_palette;
				else palette = pActor.GetObjectParam(4) & 255;

				// If there is a palette selected, use it.
				if (palette != -1)
				{
					pActor._sprite.SetCurrentPalette(palette);
				}

				// The mapping is restored after painting. The palette is not restored.
				int oldMMapping = pActor._sprite.GetCurrentMMapping();
				pActor._sprite.SetCurrentMMapping( ((pActor.GetObjectParam(4)>>8) & 255) );

				if ( pActor.m_updateType == 4 )
				{
					int dX = pX - pActor.m_pX;
					int dY = pY - pActor.m_pY;
					
					// The collision rect is moved by the same shift as the paint position and
					// moved back at the end of this branch, so stored values stay in world space.
					pActor.m_collisionRect[0] += dX;
					pActor.m_collisionRect[1] += dY;

					int wi = pActor.GetObjectParam(6);
					int hi = pActor.GetObjectParam(7);
					
					int initX = 0;
					int initY = 0;
					
					int xEnd   = pActor.GetExtraParam(3);
					int yEnd   = pActor.GetExtraParam(4);
					
					//check start and end + clamp
					int pXStart = cGame.GetLayerStartX( 3 );
					int pYStart = cGame.GetLayerStartY( 3, true );
					int xoff = pActor.m_collisionRect[0] - pXStart;
					int yoff = pActor.m_collisionRect[1] - pYStart;
					
					if ( xoff < 0 )
					{
						// Whole parts left of the layer start are skipped. For example xoff -50
						// with wi 16 gives initX 3 and xoff -2. wi and hi must not be zero.
						initX = (-xoff) / wi;
						xoff = xoff % wi;
					}
					
					// Types 82 and 151 are not clipped vertically
					if ( yoff < 0 &&
						 pActor.m_actorType != 82
						 &&
						 pActor.m_actorType != 151
					)
					{
						initY = (-yoff) / hi;
						yoff = yoff % hi;
					}
					
					if ( pActor.m_collisionRect[2] - pXStart > 240 )
					{
						// Parts past the 240-pixel right edge are dropped from xEnd.
						xEnd -= (pActor.m_collisionRect[2] - pXStart - 240) / wi;
					}
					
					if ( (pActor.m_collisionRect[3] - pYStart > 255)
						 &&
						 pActor.m_actorType != 82
						 &&
						 pActor.m_actorType != 151
						)
					{
						yEnd -= (pActor.m_collisionRect[3] - pYStart - 255) / hi;
					}
					
					yoff += 43;
					
					int centerX = xoff + (wi>>1);
					int saveY = yoff + hi;
					
					int saveDestAnim = pActor.m_nCurrentAnim;
					
					int destroyAnim = pActor.GetExtraParam(6);
					
					if (pActor.m_actorType == 82)
					{
						int anim = pActor.m_nCurrentAnim;
						int saveAFrame = pActor.m_nCurrentAFrame;
						int aframe_count = pActor._sprite.GetAFrames(anim);
						int aframe = saveAFrame;
						
						for ( int x = initX, posX = 0; x < xEnd; x++, posX += wi )
						{
							// A part value of -1 or above is drawn; anything below counts as
							// destroyed.
							if ( pActor.m_destructibleParts[x][0] >= -1 )
							{
								pActor.m_nCurrentAnim = anim;
								pActor.m_nCurrentAFrame = aframe;
								short[] rect = {
									(short) ( pActor.m_collisionRect[0] + x*wi ), 										 // Left
									pActor.m_collisionRect[1], 															 // Top
									(short) ( pActor.m_collisionRect[0] + (x+1)*wi ),			  					 // Right
									pActor.m_collisionRect[3] 															 // Bottom
								};
								// The player standing on this part gets it painted with the hit anim.
								boolean collides = IsRectCrossing(cGame.s_player.m_collisionRect, rect) && cGame.s_player.m_collisionRect[3] <= rect[1];
								if (collides)
								{
									pActor.m_nCurrentAnim = 2;
									pActor.m_nCurrentAFrame = 0;
								}
								pActor.PaintSprite(centerX + posX, saveY, 0);
							}
							// Each part is drawn 3 frames further into the animation.
							aframe = (aframe + 3) % aframe_count;
						}
						pActor.m_nCurrentAnim = anim;
						pActor.m_nCurrentAFrame = saveAFrame;
					}
					else
					{
						for ( int x = initX, posX = 0; x < xEnd; x++, posX += wi )
						{
							int posY = saveY;
							
							byte[] fragsX = pActor.m_destructibleParts[x];
							
							for ( int y = initY; y < yEnd; y++, posY += hi )
							{	
								// The top row uses the destroy anim when one is set.
								pActor.SetAnim( y == 0 && destroyAnim != -1 ? destroyAnim : saveDestAnim );
								
								if ( fragsX[y] >= -1 )
								{
									pActor.PaintSprite(centerX + posX, posY, 0);	
								}
							}
						}
					}

					// Edge pieces beside destroyed parts
					if (pActor.m_actorType == 151)
					{
						int posX = centerX;
						for ( int x = initX; x < xEnd; x++, posX += wi )
						{
							// Only destroyed parts get edge pieces: anim 5 where the left
							// neighbour stands and anim 6 where the right one does. The array ends
							// count as standing.
							if (pActor.m_destructibleParts[x][0] >= -1) continue;
							
							// Previous part still standing
							if (x == 0 || pActor.m_destructibleParts[x-1][0] >= -1) {
								pActor.SetAnim( 5 );
								pActor.PaintSprite( posX, saveY, 0 );
							}

							// Next part still standing
							if (x == pActor.m_destructibleParts.length - 1 || pActor.m_destructibleParts[x+1][0] >= -1) {
								pActor.SetAnim( 6 );
								pActor.PaintSprite( posX, saveY, 0 );
							}

						}
					}

					
					pActor.SetAnim(saveDestAnim);
					pActor.m_collisionRect[0] -= dX;
					pActor.m_collisionRect[1] -= dY;
				}
				else
				{	
					if ( s_blurMainActor && cGame.s_player == pActor )
					{
						int savedAnim = pActor.m_nCurrentAnim;
						int savedFrame = pActor.m_nCurrentAFrame;
						int savedFlags = pActor.m_CurrentAnimFlags;
						int oldPal = pActor._sprite.GetCurrentPalette();
						
						// Paints the three stored previous poses, halfway between their old
						// position and the current one. Palettes 1..3 are used, so the sprite must
						// have them.
						for ( int i = 0; i < s_mcPrevData.length; i++ )
						{
							int xM = (s_mcPrevData[i][0] - pActor.m_pX)/2;
							int yM = (s_mcPrevData[i][1] - pActor.m_pY)/2;
							
							pActor.m_nCurrentAnim	= s_mcPrevData[i][2];
							pActor.m_nCurrentAFrame	= s_mcPrevData[i][3];
							pActor.m_CurrentAnimFlags = s_mcPrevData[i][4];
							pActor._sprite.SetCurrentPalette( i+1 );
							
							pActor.PaintSprite( paintAtX + xM, sY + yM, pActor.m_CurrentAnimFlags );
						}

						pActor.m_nCurrentAnim	= savedAnim;
						pActor.m_nCurrentAFrame	= savedFrame;
						pActor.m_CurrentAnimFlags = savedFlags;
						pActor._sprite.SetCurrentPalette( oldPal );
					}


					//Get main actor's screen coords, always.
					if ( cGame.s_player == pActor )
					{
						s_playerOnScreenX = paintAtX;
						s_playerOnScreenY = sY;
						
						if (s_drawScareIcon != -1)
						{
							s_scareIconOnScreenX = paintAtX-5;
							s_scareIconOnScreenY = sY-110;
						}
					}
					

					if ( m_CurrentInteractionObj != null && m_CurrentInteractionObj == pActor )
					{
						if (pActor.m_actorType == 86 && pActor.m_nCurrentAnim != 3)
						{
							if ( paintAtX <= 240 )
							{
								s_drawScareIcon = 42;
							}	
						}
						
						s_interactionObjOnScreenX = paintAtX;
						s_interactionObjOnScreenY = sY;
					}
					
					//Paint actor
					pActor.PaintSprite( paintAtX, sY, pActor.m_CurrentAnimFlags );
				
					if ( ( cGame.s_player == pActor ) && ( m_MCCurrentState == 33 ) )
					{
						int		fX, fY;
						int		arcAngle;

						// s_m0Radius has 8 fractional bits and is shifted down to whole pixels.
						fX = paintAtX - (s_m0Radius>>8);
						fY = sY - (s_m0Radius>>8) - 99;
						int diam = 2 * (s_m0Radius >> 8) - 1;
						int rotationSpeed = 2000;
						
						// 2000*tick>>8 turns the ring by about 7.8 degrees per level tick.
						arcAngle = (( rotationSpeed * cGame.s_levelTick )>>8) % 360; //Slowly rotate to make effect

						for ( int i = 0; i < 5; i++ )
						{
							cGame.s_g.setColor(0xff0000);
							// Each pass draws a 27-degree arc and then a 45-degree arc (360/13 and
							// 360/8 in integer division), so five passes cover 5*72 = 360 degrees.
							cGame.s_g.drawArc(fX, fY, diam, diam, arcAngle, 360/13);
							arcAngle += (360/13);
							cGame.s_g.setColor((cGame.s_levelTick%2) == 0 ? 0xffff00 : 0x00ff00);
							cGame.s_g.drawArc(fX, fY, diam, diam, arcAngle, 360/8);
							arcAngle += (360/8);
						}
					}
				}

				pActor._sprite.SetCurrentMMapping(oldMMapping);
			}
		}
		
		// SetAnim calls above change the current anim, so it is reset for the next update.
		pActor.m_nCurrentAnim = saveAnim;
	}



	/**
	 * Must match the inline camera transforms used above so all actors line up.
	 */
	private static int GetScreenX(int worldX, int layer) {
		return worldX - (cGame.GetLayerCenterCameraX( layer ) - 120);
	}

	private static int GetScreenY(int worldY, int layer) {
		return worldY - (cGame.GetLayerCenterCameraY( layer ) - 127) + 43;
	}
    
    /**
     * Returns true when the tile gives way to this actor and the move continues, and false when it
     * stays solid. Setting a tile on fire also returns false.
     */
    private boolean ModifyBreakable( int tile_x, int tile_y )
    {
        // Layer 0 of the tileset holds the UID of the block that owns the tile.
        final int block_uid = cGame.GetTilesetP( tile_x, tile_y, 0 );
        final cActor block = cGame.GetActorByUID( block_uid );
        
        final int obj_width = block.GetObjectParam(6);
        final int obj_height = block.GetObjectParam(7);
        // Index of the sub-block inside the block. For example, tile 10 (x 240) in a block whose
        // left edge is 192, with a width of 24, gives index 2.
        final int tile_x_inobj = (tile_x*24 - block.m_collisionRect[0]) / obj_width;
        final int tile_y_inobj = (tile_y*24 - block.m_collisionRect[1]) / obj_height;
    
    
       // -3 marks a sub-block that is already gone.
       if( block.m_destructibleParts[ tile_x_inobj ][ tile_y_inobj ] == -3 )
       {
	   return true;
       }
    
    	final short blockFlags = block.GetExtraParam( 0 );
        if( this == cGame.s_player )
        {
            if( (blockFlags & 1) != 0 && IsDamagingStuff() )
            {
		    final short subBlockRect[] = new short[4];


		    int x1 = block.m_collisionRect[0] + tile_x_inobj*obj_width;
		    int y1 = block.m_collisionRect[1] + tile_y_inobj*obj_height;
		    SetRect( subBlockRect, x1, y1, x1 + obj_width, y1 + obj_height );

		    // This reads s_nextBox, the box DoPhysics is moving right now. A player whose y is
		    // at or above the sub-block top stands on it instead of breaking it.
		    if( IsRectCrossing( subBlockRect, s_nextBox ) && ( cGame.s_player.m_pY <= subBlockRect[1]))
		    {
			return false;
		    }

		    if( m_MCCurrentState == 5 )
		    {
			cGame.s_player.SendEvent( 1 );
			cGame.s_player.m_ActorFlags |= 0x40;
		    }
			
		    block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1, 12 );
		    return true;
	    }

            if( (blockFlags & 2) != 0 )
            {
    
                final int obj_w = block.GetObjectParam(6);
                final int obj_h = block.GetObjectParam(7);
                final int x = block.m_collisionRect[0] + tile_x_inobj*obj_w;
                final int y = block.m_collisionRect[1] + tile_y_inobj*obj_h;    
    
                SetRect( s_rect,
                    x,
                    y,
                    x + obj_w,
                    y + obj_h
                    );
    
    
                // Bit 2 breaks the sub-block only when the player moves up into it from below. The
                // second test shifts the player by one step of horizontal speed.
                boolean bIsUnder = IsUnder( cGame.s_player.m_collisionRect, s_rect )
                        && (cGame.s_player.m_mech[3] < 0);
    
                if( !bIsUnder )
                {
                    // second test with the player rect shifted by its horizontal speed
                    SetRect( s_rect2,
                            cGame.s_player.m_collisionRect[0] + (cGame.s_player.m_mech[2] >> 8),
                            cGame.s_player.m_collisionRect[1],
                            cGame.s_player.m_collisionRect[2] + (cGame.s_player.m_mech[2] >> 8),
                            cGame.s_player.m_collisionRect[3]);
    
                    bIsUnder = (IsUnder( s_rect2, s_rect ) && (cGame.s_player.m_mech[3] < 0));
                }
    
                if( bIsUnder )
                {
                    block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1, 12 );
                    return true;
                }
            }
    
            // Bit 4 lets a ground pound (state 7) break the sub-block, and the block UID is
            // recorded.
            if( (blockFlags & 4) != 0 )
            {
                    if( (m_updateType==0) )
                    {
                        if (m_MCCurrentState == 7)
                        {
                            m_lastPoundedBlock = block.m_uniqueID;
                            
                            block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1, 12 );
                            return true;
                        }
                    }
            }
        }
    
    
        if( ( m_actorType == 13 || m_actorType == 29 )  &&
             m_State == 5
            )
        {
            block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1,12 );
            return true;
        }
    
        else if( m_actorType == 92 || m_actorType == 147	)
        {
    	block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1, 12 );
    	return true;
        }
    
        else if( m_actorType == 20 &&
    	block.m_nCurrentAnim == 4
    	)
        {
    	block.DestroySubBlock( tile_x_inobj, tile_y_inobj, -1, 12 );
    	return true;
        }
    
    
        // Types 33 and 32 set the sub-block on fire and are destroyed themselves, but the tile
        // stays solid.
        if( m_actorType == 33	||
                m_actorType == 32	)
        {
                    block.SetSubBlockOnFire( tile_x_inobj, tile_y_inobj );
                    block.m_ActorFlags |= 0xa0000;
                    
                    block.m_State = 6;
                    DestroyThrownObject();
        }
    
        return false;
        
    }

    // attaches the player to a floating platform it lands on, detaches it otherwise
    private static int pcbCollideWithFloating( cActor player,cActor floating )
    {
        int nRes = 0;
    
        // The player must not be rising, or must rise no faster than the platform.
        if( player.m_mech[3] >= 0 || player.m_mech[3] >= floating.m_mech[3] )
            // we can collide with next platform...
        {
            // The player must be at or above the platform y less its vertical step in pixels.
            if( player.m_pY <=  (floating.m_pY - (floating.m_mech[3] >> 8)) )
            {
                if( floating.m_updateType == 8
                    && !HasLanded()
                    )
                {
                    int state = floating.m_State;
                    // Drops the top byte, where 0x80000000 is set below.
                    state &= 0xffffff;
    
                    boolean bCanGrabShrek = (floating.m_AttachedActor == null);
                    if( bCanGrabShrek )
                    {
                        bCanGrabShrek = floating.CanGrabShrek();
                    }
    
                    if( bCanGrabShrek )
                    {
                        // This attaches cGame.s_player, not the player argument.
                        floating.m_AttachedActor = cGame.s_player;
                        cGame.s_player.m_ActorFlags |= 0x10000000;
                        if( (floating.m_ActorFlags & 0x2000000) != 0
                            && ( state == 2 || state == 3)
                            )
                        {
                            floating.m_State |= 0x80000000;
                            floating.SetAnim(1);
                        }
                        else if( (floating.m_ActorFlags & 0x10000) != 0
                                 && ( state == 2 || state == 3) )
                        {
                            floating.m_State |= 0x80000000;
                        }
                    }
                }
    
                if( floating.m_AttachedActor == cGame.s_player )
                {
                    // 1056 is 0x420: a collision with vertical blocking only, so the player stands
                    // on the platform but is not pushed sideways.
                    nRes = 1056;
                }
    
            }
        }
    
        // Any contact that does not land the player detaches it.
        if( (nRes & 0x400) == 0 )
        {
            floating.DetachShrekFromPlatform();
        }
    
        return nRes;
    }
    

    /**
     * isfirst restarts at slot 0. Type 41 actors are returned without a box test. Platforms (type
     * 8) that the player's box misses detach the player.
     */
    private cActor pcbEnumNextActorCol( boolean isfirst,
	    short[] ref_box )
    {

        if( isfirst )
        {
            s_currentEnumActorCol = 0;
        }
    
      if( (m_phyAttrib & 0x100) != 0
          && cGame.s_player.pcbIntersectColBox( ref_box ) )
   	{
            return cGame.s_player;
        }


        if( (m_phyAttrib & 0x200) != 0 )
        {
            while( s_currentEnumActorCol<cGame.m_activeActorsCount )
            {
        	final cActor actor = cGame.m_activeActors[ s_currentEnumActorCol++ ];
        	if( actor == null || actor == this )
        	{
        	    continue;
        	}
        	
        	if( actor.m_updateType == 41 )
        	{
        	    return actor;
        	}
	        if( (actor.m_phyAttrib & 4) != 0 
                	    && actor.pcbIntersectColBox(ref_box) )
                {
                        return actor;
                }
        	else if( actor.m_updateType == 8
        	                   && this == cGame.s_player )
                {
                    	actor.DetachShrekFromPlatform();
                }
            }
        }

        return null;
    }

    private void GetActorBoxInfo(short[] box)
    {
	box[0] =	m_collisionRect[0];
	box[1] =	m_collisionRect[1];
	box[2] =	m_collisionRect[2];
	box[3] =	m_collisionRect[3];
    }

    private static boolean m_goToBalance = false;
    private static cActor m_balanceActor = null;
    private static boolean m_goInBarrel = false;
    private static cActor m_barrel = null;
    private static cActor m_barrelToGo = null;
    private static int m_barrelFlyingStep = -1;
   
    private  void	DoPhysics()
    {
	// This is cleared before the early return, so no balance request is left over from an earlier
	// call.
	m_goToBalance = false;
	
	if( (m_phyAttrib & 0x1000000) == 0 )
	{
            return;
        }
	
        m_lastCollidedActor = null;
	m_lastCollidedPhysicalActor = null;

        m_modvX = m_modvY = 0;

        GetActorBoxInfo( m_colBox );

	if( !cheat_fly )
	{
	        m_phyResult = 0;
	
	        // A box with zero width or height gets no physics; only types 0 and 113 get a new one.
	        if( m_colBox[0] == m_colBox[2]
	             ||
	             m_colBox[1] == m_colBox[3])
	        {
	            // empty collision box: only the main characters get a new one
	            if( m_actorType == 0 || m_actorType == 113 )
	            {
	                SetMainCharacterCollisionBox(0);
	            }
	            else
		    {
	                return;
	            }
	        }
	
	        int xdir,ydir; // 0left, 2right, 1up, 3down...
	        int dx,dy;
	
	        int origx = m_mech[2];
	        int origy = m_mech[3];
	
	        if( m_mech[3] >= 0 && (m_phyAttrib & 1) != 0
	                && !cGame.IsCinematicRunning()
	            )
	        {
	            m_phyResult |= 1;
	            // A grounded probe: the speed is forced to 0x1200 (18 px) to look for ground
	            // below.
	            m_mech[3] = origy = 0x1200;
	        }
	    
	        xdir = ( origx >= 0 ) ? 2 : 0;
	        ydir = ( origy >= 0 ) ? 3 : 1;
	
	        // Speeds are 8.8 fixed point, and the shift keeps whole pixels. For example, -0x280
	        // gives xdir 0 and dx -2.
	        dx = Math.abs( origx ) >> 8;
	        dy = Math.abs( origy ) >> 8;
	
	        // dx = (xdir-1)*dx:
	        if( xdir == 0 ) dx = -dx;
	        // dy = (ydir-2)*dy:
	        if( ydir == 1 ) dy = -dy;
	    
	        System.arraycopy( m_colBox, 0, s_nextBox, 0, 4 );
	
	        // Only the leading edges move, so the box is stretched over the whole path. For
	        // example, a right edge of 96 with a speed of 5 px gives 101.
	        s_nextBox[xdir] += dx;
	        s_nextBox[ydir] += dy;
	
	        {
	        	int nResult = 0;
			boolean bTestTile = s_nextBox[xdir] != m_colBox[xdir]
			    ||		s_nextBox[ydir] != m_colBox[ydir];
	
			if( bTestTile )
			{
			    // tile test collision...
			    final int padX = xdir >> 1;
			    final int padY = ydir >> 1;
			        
			    // The right and bottom edges are exclusive, so the pad takes one pixel off before
			    // dividing by 24. For example, a bottom of 96 moving down 5 gives start row 3 and
			    // target row 4.
			    int startX = m_colBox[ xdir ] - padX;
			    int startY = m_colBox[ ydir ] - padY;
			        
			    int endX = m_colBox[ 2-xdir ] - 1 + padX;
			    int endY = m_colBox[ 4-ydir ] - 1 + padY;
			        
			    int targetX = s_nextBox[xdir] - padX;
			    int targetY = s_nextBox[ ydir ] - padY;

			    startX /= 24;
			    endX /= 24;
				                      
			    targetX /= 24;
				                          
			    startY /= 24;
			    endY /= 24;
				                
			    targetY /= 24;
				        
			    int x,j;
				
			    int stepX = xdir - 1;
			    int stepY = ydir - 2;
				
			    int nLastTestedBlockForDamage = -1;

			    // line where the vertical test stops, moved up when a solid tile is hit
			    int y = targetY + stepY;

			    boolean bOkForX = false;
			    boolean bOkForY = false;

			    if( startY == targetY )
			    {
				bOkForX = true;
				// stay on the same line
				x = startX + stepX;
			    }
			    else
			    {
				// When the move crosses rows, the sweep starts at the trailing column so every
				// covered column gets the vertical test.
				x = endX;
			    }

			    tileLoop:
			    for( ; x!= targetX+stepX; x += stepX )
			    {
				if( !bOkForX )
				{
				    // Columns the box already covers are tested only vertically. From startX+stepX
				    // on, the whole height is also tested for walls.
				    bOkForX = (x == startX + stepX);
				}
				bOkForY = !bOkForX;

				// we shouldn't check "Y" if we use "X"
				j = bOkForX ? endY : startY+stepY;
				
				while( j != y )
				{
				    if( !bOkForY )
				    {
					bOkForY = (j == startY+stepY);
				    }
	
				    int dwAttrib = pcbGetTileAttrib(x,j);
				                
				    // tiles with bit 0x40000000 don't block upward moves
				    if( m_mech[3] < 0 && ( dwAttrib & 0x40000000) != 0  )
				    {
					dwAttrib &= ~8;
				    }
				
				    // drop bit 0x100000 before the collision tests
				    final int attrib = dwAttrib & (~0x100000);
				    if( bOkForY && ( attrib & 8) != 0  )
				    {
					if( (attrib & 0x80000) != 0 &&
					    ( m_phyAttrib & 0x8000 ) != 0 )
					{
					    if( j == startY + stepY )
					    {
						// Breakables are only tried on the first row beyond the current edge.
						if( ModifyBreakable( x,j ) )
						{
						    nResult |= 0x80000;
				                                
						    if( m_mech[3] < 0 )
						    {
							nResult |= 8;
						    }
						    // step to the next line
						    else if( j != nLastTestedBlockForDamage
							    && m_mech[3] > 0
							    && m_updateType != 45 )
						    {
							// j advances before the snap below, so a falling actor that breaks the
							// tile lands one row further, on top of the row past it.
							j += stepY;
						    }
						}
						else
						{
						    nResult |= 8;
						}
					    }
					}
					else	{
					    nLastTestedBlockForDamage = j;
					    nResult |= 8;
					}

					if( m_updateType != 45 )
					{
					    // Snap the leading vertical edge to the hit tile. Moving down (offset 0),
					    // row 5 puts the bottom at 120. Moving up (offset 1), it puts the top at
					    // 144. Later columns test no further than row j.
					    s_nextBox[ydir] = (short)((j + s_tileOffset[ydir])*24);
					    y = j + stepY;
					    break;
					}
				    }
				    else
				    if( bOkForX && ( attrib & 4) != 0  )
				    {
					if( (attrib & 0x40000) != 0
					    && ( m_phyAttrib & 0x8000) != 0 )
					{
					    // A broken wall tile does not stop the move; testing goes on with the next
					    // row.
					    if( ModifyBreakable( x,j ) )
					    {
						nResult |= 0x40000;
						j += stepY;
						continue;
					    }
					    nResult |= 4;
					}
					else	{
					    nResult |= 4;
					}

					// Type 2 with object parameter 12 equal to 4 reports the wall but is not
					// stopped. Type 45 is never stopped, and its result is cleared below.
					if( m_updateType != 45
					    && (m_updateType != 2
						|| GetObjectParam(12)!= 4 )
					)
					{
					    // Same snap for the horizontal edge. Moving right into column 4 puts the
					    // right edge at 96, and moving left puts the left edge at 120. Leaving
					    // tileLoop stops all further tile tests.
					    s_nextBox[xdir] = (short)((x + s_tileOffset[xdir])*24);
					    break tileLoop;
					}
				    }
				    j += stepY; // next step-line 
				}
			    }
				
			    if( m_updateType == 45 )
			    {
				nResult =	0;
			    }
			}
	
			m_phyResult |= nResult; 
	        }

	        // compute real movement ( we have block movement )
	        s_phyMoveBox[0] = s_nextBox[0];
	        s_phyMoveBox[1] = s_nextBox[1];
	        s_phyMoveBox[2] = s_nextBox[2];
	        s_phyMoveBox[3] = s_nextBox[3];
	

    	        if( (m_phyAttrib & 0x300) != 0 )
    	        {
	            int nResult = 0;
      
      		    // Re-measure the moves after tile clipping, so actors can only shorten them
      		    // further.
      		    dx = s_nextBox[xdir] - m_colBox[xdir];
    		    dy = s_nextBox[ydir] - m_colBox[ydir];
    		
    		    m_phyColObjectIdY = -1;	// reset y collision object value (clear value)
        
		    if( dx != 0 || dy != 0 
			|| (m_phyAttrib & 0x100000) != 0
		        )
	            {
			cActor actor;
	
	        	// The enumerator keeps its position in a static index shared by all actors.
	        	actor = pcbEnumNextActorCol( true,s_nextBox );
			while( actor != null )
	        	{
				int collisionResult = 0;
	            		
	            		// Actors without flag 0x80 give no result and are passed over.
	            		if( (actor.m_ActorFlags & 0x80) != 0 )
		        	{
		    	    	    if( actor == cGame.s_player )
		    		    {
		    		        switch( m_updateType )
		    		        {
		    		        case 8:
			    	            pcbCollideWithFloating( actor, this );
			    	            break;
			    	        }
			            }
	
			            switch( actor.m_updateType )
			            {
		    	    	    case 6:
	            		    case 21:
	            		    case 24:
	            		    case 33:
			            {
				        cActor shrek = cGame.s_player;
				        if( this == shrek )
				        {
				    	    if( actor.IsBoss() )
				    	    {
				    		if( shrek == this )
				    		{
				    		    if( m_MCCurrentState == 5)
				    		    {
				    			actor.SendEvent( 1048576 );
				    		    }
				    		    else if( m_MCCurrentState == 15)
				    		    {
					    	          actor.SendEvent( 4194304 );
				    		    }
				    		    else
				    		    {
					    		actor.CheckForTouchEvents();
					    		
					    		if( actor.ConsumeEvent( 8 ) )
					    		{
					    		    if( m_MCCurrentState == 7)
					    		    {
					    			actor.SendEvent( 131072 );
					    		    }
					    		    else
					    		    {
					    		        actor.SendEvent( 2097152 );
					    		    }
					    		}
				    		    }
				    		}
				    	    }
				    	    else
				    	    {
				    		actor.CheckForTouchEvents();
				    	    }
		    		        }
				        // 1072 is 0x430: a collision (0x400) that blocks both vertically (0x20)
				        // and horizontally (0x10).
				        collisionResult = 1072;
				        break;
			    	    }
			    	    case 8:
			    	        collisionResult = pcbCollideWithFloating( this, actor );
			    	        break;
			    	    case 18:
				        if( this == cGame.s_player
				            && actor.m_pY < cGame.s_player.m_pY - ((cGame.s_player.GetCollisionHeight()>>1)) )
				        {
    		            	            actor.StartProjectileExplosion( true );
				        }
				        break;
			    	    case 41:
				    {
				        if( actor.m_Timer2 <= 0 )
	            		        {
					    // compute relative speed of object, against "balance" walls....
	            		            long cos_wall = cGame.Cos( actor.m_angle );
	            		            long sin_wall = cGame.Sin( actor.m_angle );
	            		    
	            		            // Only a positive velocity component across the wall can start
	            		            // a balance.
	            		            long acrossSpeed = m_mech[3]*cos_wall - m_mech[2]*sin_wall;
				
	            		            if( acrossSpeed > 0	)
	            		            {
	            		                int wallX = actor.m_pX << 8;
	                		        int wallY = actor.m_pY << 8;
	                		        
	                		        int sx = (m_mech[4] + m_mech[2]) - (wallX);
	                		        int sy = (m_mech[5] + m_mech[3]) - (wallY);
	            		    
						// Rotate the next position, relative to the wall centre, into the wall's
						// frame. Cos and Sin are scaled by 2^14, hence the >>14. Being within the
						// half sizes (in 8.8) means balance.
						int newx = (int)((sx*cos_wall+sy*sin_wall)>>14);
						int newy = (int)((-sx*sin_wall+sy*cos_wall)>>14);
					
						int px = (actor.GetObjectParam(6)/2);
						int py = (actor.GetObjectParam(7)/2);
					
						if( Math.abs( newx)  < ((px) << 8))
						{
						    if( Math.abs( newy ) < ((py) << 8))
						    {
							m_goToBalance = true;
							m_balanceActor = actor;                    	
						    }   
						}
	            		            }
	            		        }
				        collisionResult = 0;
				    } 
				    break;
				    case 49:
				    {
	                                // can we go into barrel
	                                if( ( ( cGame.s_player == this && m_MCCurrentState != 27 ) ||
	                                      ( m_barrel != actor ) ||
	                                      ( m_barrel == actor && m_barrelFlyingStep > 5 )
	                                    )
	                                  )
	                                {
	                                    m_barrelToGo = actor;
	                                    m_goInBarrel = true;                	
	                                }
				    }
				    break;                	
				    default:
		    	                collisionResult = 1072;
		    	                break;
		    	            }
	        	        }	

				if( collisionResult != 0 )
				{
		    	            m_lastCollidedActor = actor;
				}
	            
				// process result...
				if( (collisionResult & 0x400) != 0 )
	                        {
	                            int intersect_dy;
	          
	                            if( (collisionResult & 0x20) != 0 &&
					    dy != 0	)
		                    {
	                                // This is the gap from our leading edge to the facing edge of
	                                // the other actor's m_colBox. It replaces dy only if it has
	                                // the same sign and a smaller size; bit 0x20000 forces it. For
	                                // example, dy 10 down with a top 4 px away gives 4.
	                                intersect_dy = actor.m_colBox[4-ydir] - m_colBox[ydir];

					// compute the correct dy ...
	                                if( ( (intersect_dy < dy && intersect_dy >= 0) ||
			    		      (intersect_dy > dy && intersect_dy <= 0) ) ||
	                                    ((collisionResult&0x20000) != 0)
				    	)
				    	{
	                                    dy = intersect_dy;
	                                    s_nextBox[ydir] = (short)(m_colBox[ydir] + dy);
			    	            nResult |= 0x28;
	                                    m_phyColObjectIdY = actor.m_uniqueID;
					} 
				    }

	                            // After a vertical clip on this same actor, the horizontal clip is
	                            // skipped, so landing on its edge does not also stop the sideways
	                            // move.
	                            if( m_phyColObjectIdY != actor.m_uniqueID 
	                                && ( collisionResult & 0x10) != 0
	                                && dx != 0
					    )
		        	    {
	                                int dvx = actor.m_colBox[2-xdir] - m_colBox[xdir];
	                                if( dvx < dx && dvx >= 0 
	                                    ||
	                                    dvx > dx && dvx <= 0	)
		        		{
	                                    dx = dvx;
	                                    s_nextBox[xdir] = (short)(m_colBox[ xdir ] + dx);
			    	            nResult |= 0x14;
				    	}
		        	    }
				}
	                        else if( (collisionResult & 0x200) != 0	)
		    		{
	                            nResult |= 0x200;
		    		}
				
				// The enumerator returns the player on every call while it overlaps, so the loop
				// has to end after handling it.
				if( actor != cGame.s_player )
				{
				    actor = pcbEnumNextActorCol( false, s_nextBox );
				}
				else
				{
				    actor = null;
				}
	                }	// enum actor collision
	            }
					
		    m_phyResult |= nResult;
    	        }
    	
	        s_phyRealBox[0] = m_colBox[0];
	        s_phyRealBox[1] = m_colBox[1];
	        s_phyRealBox[2] = m_colBox[2];
	        s_phyRealBox[3] = m_colBox[3];

		s_phyMoveBox[0] = s_nextBox[0];
		s_phyMoveBox[1] = s_nextBox[1];
		s_phyMoveBox[2] = s_nextBox[2];
		s_phyMoveBox[3] = s_nextBox[3];
	        
	        int movx = s_phyMoveBox[xdir] - s_phyRealBox[xdir];
	    		int movy = s_phyMoveBox[ydir] - s_phyRealBox[ydir];
	    		
	    		if( (m_phyResult & 1) != 0 )
	    		{// ensure we get a full collision....
	    		    // An unclipped 18 px probe means nothing is below. With phyAttrib bit 8, the
	    		    // move is cancelled and bit 2 is reported instead of bit 1. Any clip clears
	    		    // bit 1.
	    		    if( movy == (origy>>8) )
	    		    {
	    			// cancel movement...
	    			if( (m_phyAttrib&8) != 0	)
	    			{
					m_phyResult &= (~1);
					m_phyResult |= 2;
								
					movx = movy = 0;
	    			}
	    		    }
	    		    else
	    		    {
	    			m_phyResult &= (~1);
	    		    }
	    		}
	    		if( m_mech[3] >= 0 )
	    		{
	    		    // << 8 >> 8 keeps the low 24 bits with the sign extended.
	    		    final int nextY = (m_pY << 8 >> 8) + movy;
	    		    final int slope_y = pcbGetSlopePos(
	    			(m_pX << 8 >> 8) + movx,
	    			nextY
	    			);
	    		    
				// A negative slope position means no slope. With phyAttrib bit 1 the actor sticks
				// to the slope; otherwise it is only lifted when it is below the surface.
				if( slope_y >= 0 && 
				( ( m_phyAttrib & 1) != 0 ||
					( (m_phyAttrib & 1) == 0
					&&
				nextY > slope_y) )
				)
				{
					movy += slope_y - nextY;
					m_phyResult |=	8 ;
				}
	    		}

			if( m_phyAttrib != 0 )
			{
			    m_modvX = movx<<8;
			    m_modvY = movy<<8;
			}

			// fix down effect... (if we have effect)
			if( (m_phyResult & 8) != 0
			&& origy > 0 )
			{
		    		m_phyResult |= 0x100000;
			}
    	}
    }

	// Walks down from the given point until a tile with the requested attribute is found
	private int GetFloorYStartingAtThisPoint(int pointXInPixel, int pointYInPixel, int floorAttrib)
	{
		int currentTileY = pointYInPixel / 24;
		int currentTileX = pointXInPixel / 24;
		int resultY = 0;
		// With no match, this stops at the map bottom and returns s_mapPHeight * 24.
		while (currentTileY < cGame.s_mapPHeight && (pcbGetTileAttrib(currentTileX, currentTileY) & floorAttrib) == 0)
		{
			currentTileY++;
		}
		resultY = currentTileY * 24;

		if(floorAttrib == 8)
		{
			int slopePos;
			if ((slopePos = pcbGetSlopePos(currentTileX * 24, currentTileY * 24)) != -1)
			{
				resultY = slopePos;
			}
		}
		return resultY;
	}

	private boolean pcbIntersectColBox(short[] colBox)
	{
		GetActorBoxInfo(m_colBox);
		// Boxes are left, top, right, bottom; comparisons are strict, so boxes that only touch
		// edges do not intersect.
		if ( m_colBox[0] < colBox[2] && m_colBox[1] < colBox[3] && m_colBox[2] > colBox[0] && m_colBox[3] > colBox[1] )
		{
			return true;
		}
		return false;
	}

	// Maps the tile type at the given tile position to physical attribute flags
	private int pcbGetTileAttrib(int tileX, int tileY)
	{
		int tileSet = 1;

		// The swimming and quicksand flags are static and shared, but only the player reads them.
		if (this == cGame.s_player && m_isSwimming)
		{
			tileSet = 3;
		}
		if (this == cGame.s_player && m_isQuickSanding)
		{
			tileSet = 3;
		}
		int tile = cGame.GetTilesetP(tileX, tileY, tileSet);
		int tileBit = 1 << tile;
		int attrib = 0;

		// 1 << 31 is negative, so tile id 31 never takes the object branch.
		if (cGame.IsObjectTile(tileX, tileY) && tileBit > 0)
		{
			cActor physicalObject = cGame.ForceActorToBeLoaded(cGame.GetTilesetP(tileX, tileY, 0));
			m_lastCollidedPhysicalActor = physicalObject;
			switch (physicalObject.m_updateType)
			{
				case 4:

					// Side effect: this actor's own attributes are flagged, not just the returned
					// value.
					m_phyAttrib = m_phyAttrib | 0x8000;
					if (physicalObject.m_actorType == 151)
					{
						attrib = attrib | 0x12c000c;
					}
					else
					{
						attrib = attrib | 0x002c000c;
					}

					break;
				default:
					attrib = attrib | 0xc;
			}
			return attrib;
		}

		if (false)
		{
			attrib = attrib | 0xc0000;
		}

		if ((tileBit & 0x000380c0) != 0)
		{
			attrib = attrib | 0x4;
		}

		if ((tileBit & 0x00038140) != 0)
		{
			if (this == cGame.s_player || tile != 15)
			{
				attrib = attrib | 0x8;
			}
		}

		if ((tileBit & 0x40400000) != 0)
		{
			attrib = attrib | 0x40000008;
		}

		if ((tileBit & 0x20000000) != 0)
		{
			attrib = attrib | 0x400000;
		}

		if ((tileBit & 0x00003e00) != 0)
		{
			attrib = attrib | 0x800000;
		}

		if ((tileBit & 0x00100000) != 0)
		{
			attrib = attrib | 0x80000000;
		}

		if ((tileBit & 0x00800000) != 0)
		{
			attrib = attrib | 0x41000008;
		}

		if ((tileBit & 0x00200000) != 0)
		{
			attrib = attrib | 0x4000000;
		}

		return attrib;
	}

	// Returns the surface Y on a slope tile at the given pixel position, or -1 if there is none
	private static int pcbGetSlopePos(int mapPixelPosX, int mapPixelPosY)
	{
		int tileX = mapPixelPosX / 24;
		// Subtracting one makes a point exactly on a tile border, such as y = 48, read the tile
		// above (tile 1).
		int tileY = (mapPixelPosY - 1) / 24;
		int tileId = cGame.GetTilesetP(tileX, tileY, 1);
		int tileBit = 1 << tileId;
		// Each tile id becomes one bit of an int, so a mask tests membership in a group of ids;
		// Java masks the shift count to five bits, so ids of 32 and above repeat earlier bits.
		if ((tileBit & 0x1e0c01bf) == 0)
		{
			int offset = mapPixelPosY % 24;

			// Only look at the tile below when close to a tile border
			if (offset > 1 && offset < 23)
			{
				return -1;
			}

			tileY = (mapPixelPosY + 1) / 24;
			tileId = cGame.GetTilesetP(tileX, tileY, 1);
			tileBit = 1 << tileId;
			if ((tileBit & 0x1e0c01bf) == 0)
			{
				return -1;
			}
		}
		else if((tileBit & 0x100 ) != 0)
		{
			// Prefer the slope tile above, fall back to the original one
			tileY--;
			tileId = cGame.GetTilesetP(tileX, tileY, 1);
			tileBit = 1 << tileId;
			if ((tileBit & 0x1e0c01bf) == 0)
			{
				tileY++;
				tileId = cGame.GetTilesetP(tileX, tileY, 1);
				tileBit = 1 << tileId;
			}
		}

		int resultY = tileY * 24;
		if ((tileBit & 0x1e0c00bf) != 0)
		{
			int offset = mapPixelPosX % 24;

			if (cGame.m_isLastGetPhysicalFlipped)
			{
				// Mirrors the offset so a flipped slope is read from the other edge.
				offset = 23 - offset;
				m_phyResult = m_phyResult | 0x40;
			}
			else
			{
				m_phyResult = m_phyResult | 0x80;
			}

			if ((tileBit & 0x1e00000f) != 0)
			{
				int correction = (tileBit & 0xf) != 0 ? 0 : 25;
				// Ids 0-3 (or 25-28 after the correction) make one quarter-rise run across four
				// tiles, for example id 2 at offset 12 gives (48 + 12) / 4 = 15 pixels down; the
				// result always stays within 0-23.
				resultY = resultY + ((tileId - correction) * 24 + offset) / 4;
			}
			else if ((tileBit & 0x000c0030) != 0)
			{
				int correction = (tileBit & 0x30) != 0 ? 4 : 18;
				// Two ids per group split 24 pixels at half rate, for example id 5 at offset 6
				// gives (24 + 6) / 2 = 15.
				resultY = resultY + ((tileId - correction) * 24 + offset) / 2;
				m_phyResult = m_phyResult | 0x100;
			}
			else
			{
				resultY = resultY + 24 / 2;
			}
		}
		return resultY;
	}

	private int GetCharacterTileY(int kind)
	{
		int y;
		// 0: above the head, 1: middle, otherwise: feet
		if (kind == 0)
		{
			// Java division truncates toward zero, so a point just above the map top still gives
			// tile 0.
			y = m_collisionRect[1] - 12;
		}
		else
		{
			if (kind == 1)
			{
				y = m_collisionRect[1] + (m_collisionRect[3] - m_collisionRect[1] >> 1);
			}
			else
			{
				y = m_collisionRect[3];
			}
		}
		return y / 24;
	}

	private int GetCharacterTileX(int kind)
	{
		int x = m_pX;
		// 1: front edge, -1: back edge, otherwise: position
		if (kind == 1)
		{
			x = m_isFlippedX ? m_collisionRect[0] : m_collisionRect[2];
		}
		else if (kind == -1)
		{
			x = m_isFlippedX ? m_collisionRect[2] : m_collisionRect[0];
		}
		return x / 24;
	}

	private int GetCharacterTile(int xKind, int yKind)
	{
		int tileX = GetCharacterTileX(xKind);
		int tileY = GetCharacterTileY(yKind);

		return cGame.GetTilesetP(tileX, tileY, 1);
	}

	private int GetStepTile(int stepTileDir)
	{
		return GetCharacterTile(0, 2);
	}

	private int GetStepTilePhy(int stepTileDir)
	{
		int tileX = GetCharacterTileX(0);
		int tileY = GetCharacterTileY(2);

		return pcbGetTileAttrib(tileX, tileY);
	}

	final void InactiveUpdate()
	{
		if (m_respawnParams != null &&  m_respawnParams[0] >= 0)
		{
			m_respawnParams[0]--;
			if (m_respawnParams[0] <= 0)
			{
				int width = m_collisionRect[2] - m_collisionRect[0];
				int height = m_collisionRect[3] - m_collisionRect[1];
				int diffX = Math.abs(cGame.s_cameraX - m_respawnParams[1]);
				int diffY = Math.abs(cGame.s_cameraY - m_respawnParams[2]);
				if (diffX > (120 + (width / 2)) || diffY > (255 + (height / 2)))
				{
					Spawn();
				}
				else
				{
					// The camera is still close, so the countdown goes back to 1 and the check
					// repeats on every call.
					m_respawnParams[0]++;
				}
			}
		}

		if (m_updateType != 6)
		{
			if (m_State == 8)
			{
				// State 8 waits out m_Timer, then switches to the queued next state.
				if ( --m_Timer <= 0)//Timer
				{
					m_State = m_NextState;
				}
			}
		}

		if (m_isFlippedX)
		{
			m_CurrentAnimFlags |= 1;
		}
		else
		{
			m_CurrentAnimFlags &= ~1;
		}

		if (cGame.s_player != this)
		{
			UpdateEffect(m_RangeResult);
		}
	}
    
    static cSprite s_rareCollectiblesSprite = null;
    static int s_rareCollectibles = 0;
    static int s_rareCollectiblesTimer = 0;
    private static int s_rareCollectiblesAFrame = 0;
    private static int[] s_rcCollected = new int[5];    
    private int m_StartupAnim;
    private static int[] m_lastGetWayPoint = new int[5];
    private static int m_slopeDashTimer = 0;

    // Enemy AI
    static int[][] EnemyAI_Fish_Behavior;
    static int[][] EnemyAI_Villager_Behavior;
    static int[][] EnemyAI_SwordPirate_Behavior;
    static int[][] EnemyAI_SwordPirateWithShield_Behavior;
    static int[][] EnemyAI_SwordPirateRed_Behavior;
    static int[][] EnemyAI_SwordPirateGreen_Behavior;
    static int[][] EnemyAI_Villager_Guard_Behavior;
    static int[][] EnemyAI_Bear_Behavior;
    static int[][] EnemyAI_Axe_thrower_Behavior;
    static int[][] EnemyAI_PumpkinMelee_Behavior;
    static int[][] EnemyAI_PumpkinMeleeCandle_Behavior;
    static int[][] EnemyAI_PumpkinThrower_Behavior;
    static int[][] EnemyAI_MoleThrower_Behavior;
    static int[][] EnemyAI_Animation;
             
    /**
     * Order per frame: record the player history, animate, integrate velocity and move with any
     * attached actor, then run the logic for the update type, then sync the flip flags.
     */
    final void update()
    {           
        if( m_updateType == 0 )            
        {            
            // Keep the last frames of the main character
            int[] oldestFrame = s_mcPrevData[0];
            for( int i = 0; i < s_mcPrevData.length - 1; i++ ){
                s_mcPrevData[i] = s_mcPrevData[i+1];
            }
            s_mcPrevData[s_mcPrevData.length - 1] = oldestFrame;
            s_mcPrevData[s_mcPrevData.length - 1][0] = m_pX;
            s_mcPrevData[s_mcPrevData.length - 1][1] = m_pY;
            s_mcPrevData[s_mcPrevData.length - 1][2] = m_nCurrentAnim;
            s_mcPrevData[s_mcPrevData.length - 1][3] = m_nCurrentAFrame;
            s_mcPrevData[s_mcPrevData.length - 1][4] = m_CurrentAnimFlags;
        }

        UpdateSpriteAnim();

        if( HasMechModel() ) 
        {
            m_phyResult = 0;
             
            // Index 0/1 is added into index 2/3 every frame, then clamped to [index 6, index 7]
            // and [index 8, index 9]. Movement is in 1/256 pixel units, so 3072 is 12 pixels per
            // frame.
            m_mech[2] += m_mech[0];
            m_mech[2] = cGame.ConstrainToRange( m_mech[2] , m_mech[6] , m_mech[7] );
            
            m_mech[3] += m_mech[1];
            m_mech[3] = cGame.ConstrainToRange( m_mech[3] , m_mech[8] , m_mech[9] );            
             
            DoPhysics(); 
            // Only with bit 0x1000000 set and bit 0x40 clear does the actor move by
            // m_modvX/m_modvY instead of its own velocity.
            boolean applyModv = ( m_phyAttrib & 0x1000000 ) != 0 && ( m_phyAttrib & 0x40 )==0;
            int moveX = applyModv ? m_modvX : m_mech[2];
            int moveY = applyModv ? m_modvY : m_mech[3];            
             
            // These are static and shared by every actor, so they are cleared right after use.
            // Otherwise the next actor updated would move by this actor's values.
            m_modvX = 0;
            m_modvY = 0;
             
            int oldX = m_pX;
            int oldY = m_pY;    

            MoveActor(moveX, moveY );    
            
            // With event 16 or 32, the attached actor follows the displacement actually applied,
            // converted back to 1/256 units, rather than the requested one.
            if( TestEvent( 16 ) )
            {                                                          
                moveX = (m_pX - oldX) << 8 ;                    
            }
             
            if( TestEvent( 32 ) )
            {                                                          
                moveY = (m_pY - oldY) << 8 ;                    
            }   
            
            if(m_AttachedActor != null)
            {                               
                if( m_AttachedActor == cGame.s_player && ( cGame.IsCinematicActive() == false ) )
                {    
                    // The player is moved with collision tests so a carrier cannot push it into
                    // walls. During a cinematic the player is moved like any other passenger.
                    m_AttachedActor.MoveActorAndTestCollision( moveX , moveY );
                    // The remainder of m_mech[4] below one pixel is compared between carrier and
                    // passenger. The second move runs only when they differ, so the passenger
                    // keeps the same offset below one pixel.
                    int offsetX = m_mech[4] - (m_pX << 8) - (m_AttachedActor.m_mech[4] - (m_AttachedActor.m_pX << 8));
                    int offsetY = m_mech[5] - (GetCollisionHeight() << 8);                                        
                    int mainOffset = (m_AttachedActor.m_mech[5] - offsetY);

                    if( offsetX != 0 || mainOffset != 0 )
                    {
                        m_AttachedActor.MoveActorAndTestCollision( offsetX , mainOffset );
                    }
                }
                else
                {
                    m_AttachedActor.MoveActor( moveX , moveY );
                    int offsetX = m_mech[4] - (m_pX << 8) - (m_AttachedActor.m_mech[4] - (m_AttachedActor.m_pX << 8));
                    int offsetY = m_mech[5] - (m_pY << 8) - (m_AttachedActor.m_mech[5] - (m_AttachedActor.m_pY << 8));
                    if( offsetX != 0 || offsetY != 0 )
                    {
                        m_AttachedActor.MoveActor( offsetX , offsetY );
                    }  
                }
            }        
        }

        updateByType:
        switch( m_updateType ) 
        {            
            case 0:                 
            {
                // Static and shared, so the player resets it once per frame before other actors
                // can raise it again.
                m_globalEvent = 0;
                m_Timer--;
                cGame.UpdateInvincibilityTimer();
                short[] detectionRect;
                int offset = 0;
                int width = 66;
                int height = 90;
                
                if( m_detectionRect == null )
                    m_detectionRect = new short[4];
                detectionRect = m_detectionRect;
               
                // The 66x90 box extends in the facing direction. At x=100 it spans 100..166, or
                // 34..100 when flipped. Vertically it spans y-93 to y-3.
                if( m_isFlippedX ) 
                    offset = width;

                detectionRect[0] = (short)( m_pX - offset );
                detectionRect[1] = (short)( m_pY - height - 3 );
                detectionRect[2] = (short)( detectionRect[0] + width );
                detectionRect[3] = (short)( detectionRect[1] + height );
                
                if( cGame.IsKeyReleased( 10 ) ) 
                    EndUsingLateralJumpingInputAsWalking();
                
                // Controls are rebuilt from scratch every frame from the held or pressed keys.
                m_CurrentControls = 0;
                                              
                if( (m_SpecialControlFlags & 2) != 0 ) 
                {
                    AddControl( 2 );
                }
                                        
                // Interaction an objet
                if( m_CurrentInteractionObj != null )
                {
                    // GetAnimOrFrameRect writes into the shared cGame.m_SpriteRect, so every tap
                    // test must come straight after its own rect fetch.
                    cGame.GetAnimOrFrameRect( m_CurrentInteractionObj._sprite , m_CurrentInteractionObj.m_nCurrentAnim , m_CurrentInteractionObj.m_nCurrentAFrame );
                }
                if( m_CurrentInteractionObj != null &&                         
                        cGame.pointerPressIn( s_interactionObjOnScreenX + cGame.m_SpriteRect[0] , 
                        s_interactionObjOnScreenY + cGame.m_SpriteRect[1] , 
                        s_interactionObjOnScreenX + cGame.m_SpriteRect[0] + cGame.m_SpriteRect[2] , 
                        s_interactionObjOnScreenY + cGame.m_SpriteRect[1] + cGame.m_SpriteRect[3] ) ) {
                    // A tap on the interaction object is turned into the '5' key.
                    cGame.s_game.keyPressed( 53 );  
                }

                if( m_MCCurrentState == 27 && m_barrel != null && m_barrel._sprite != null )
                {
                    // Inside a barrel, a fixed 50x60 box anchored bottom-centre replaces the
                    // player's frame rect.
                    cGame.m_SpriteRect[0] = -25;
                    cGame.m_SpriteRect[1] = -60;
                    cGame.m_SpriteRect[2] = 50;
                    cGame.m_SpriteRect[3] = 60;
                }
                else
                {
                    cGame.GetAnimOrFrameRect( cGame.s_player._sprite , cGame.s_player.m_nCurrentAnim , cGame.s_player.m_nCurrentAFrame );
                }
                  
                // The box corners are taken now because the scare icon fetch below overwrites
                // m_SpriteRect. The zones span x 0..240 and y 43..298 around this box.
                int box_topLeft_x = s_playerOnScreenX + cGame.m_SpriteRect[0];
                int box_bottomRight_x = s_playerOnScreenX + cGame.m_SpriteRect[0] + cGame.m_SpriteRect[2];
                int box_top_y = s_playerOnScreenY + cGame.m_SpriteRect[1];
                int box_bottom_y = s_playerOnScreenY + cGame.m_SpriteRect[1] + cGame.m_SpriteRect[3];

                if( s_drawScareIcon != -1 )
                {
                    cGame.GetAnimOrFrameRect( cGame.GetSprite( 14 , 2 ) , s_drawScareIcon , 0 );
                 
                    if( cGame.pointerPressIn( s_scareIconOnScreenX + cGame.m_SpriteRect[0] , 
                            s_scareIconOnScreenY + cGame.m_SpriteRect[1] , 
                            s_scareIconOnScreenX + cGame.m_SpriteRect[0] + cGame.m_SpriteRect[2] , 
                            s_scareIconOnScreenY + cGame.m_SpriteRect[1] + cGame.m_SpriteRect[3] ) ) {
                        // A tap on the scare icon is turned into the '0' key.
                        cGame.s_game.keyPressed( 48 );
                    }                                            
                }

                // The screen around the player is split in a 3x3 grid mapped to the keys 1..9
                if( cGame.pointerPressIn( 0 , 43 , box_topLeft_x , box_top_y ) &&
                      cGame.IsCurrentKey( 2 )== false ) {
                    // A zone does not inject its key again while that key's bit is already
                    // current.
                    cGame.s_game.keyPressed( 49 );                    
                }
                  
                if( cGame.pointerPressIn( box_topLeft_x , 43 , 
                  box_topLeft_x + ( box_bottomRight_x - box_topLeft_x) , box_top_y ) &&
                  cGame.IsCurrentKey( 4 )== false ) {
                    cGame.s_game.keyPressed( 50 );
                }
                  
                if( cGame.pointerPressIn( box_bottomRight_x , 43 , 240 , box_top_y ) &&
                  cGame.IsCurrentKey( 8 )== false ) {
                    cGame.s_game.keyPressed( 51 );                    
                }
                
                if( cGame.pointerPressIn( 0 , box_top_y , box_topLeft_x , box_bottom_y ) &&
                  cGame.IsCurrentKey( 16 )== false ) {
                    cGame.s_game.keyPressed( 52 );                    
                }
                
                if( cGame.pointerPressIn( box_topLeft_x , box_top_y , box_topLeft_x + ( box_bottomRight_x - box_topLeft_x) , box_bottom_y ) &&
                  cGame.IsCurrentKey( 32 )== false ) {
                    cGame.s_game.keyPressed( 53 );                    
                }
                
                if( cGame.pointerPressIn( box_bottomRight_x , box_top_y , 240 , box_bottom_y ) &&
                  cGame.IsCurrentKey( 64 )== false ) {
                    cGame.s_game.keyPressed( 54 );                    
                }
                
                if( cGame.pointerPressIn( 0 , box_bottom_y , box_topLeft_x , 298 ) &&
                  cGame.s_bSoftKeyPressed == false    &&     
                cGame.IsCurrentKey( 128 ) == false ) {
                    // The bottom row is ignored while a soft key is pressed.
                    cGame.s_game.keyPressed( 55 );                    
                }

                 if( cGame.pointerPressIn( box_topLeft_x , box_bottom_y , box_topLeft_x + ( box_bottomRight_x - box_topLeft_x) , 298 ) &&
                   cGame.s_bSoftKeyPressed == false &&
                 cGame.IsCurrentKey( 256 ) == false ) {
                    cGame.s_game.keyPressed( 56 );                    
                }

                  if( cGame.pointerPressIn( box_bottomRight_x , box_bottom_y , 240 , 298 ) &&
                    cGame.s_bSoftKeyPressed == false &&
                  cGame.IsCurrentKey( 512 ) == false ) {
                     cGame.s_game.keyPressed( 57 );
                 }

                if( cGame.IsKeyPressed( 4240 ) ){
                    AddControl( 1024 );
                }
                else if( cGame.IsKeyHold( 4240 ) ){
                    AddControl( 1025 );
                }
                if( cGame.IsKeyPressed( 8768 ) ){
                    AddControl( 2048 );
                }
                else if( cGame.IsKeyHold( 8768 ) ){
                    AddControl( 2050 );
                }
                if( cGame.IsKeyHold( 16384 ) ){
                    AddControl( 4 );
                }
                if( cGame.IsKeyHold( 4 ) ){
                    AddControl( 4 );
                }
                if( cGame.IsKeyHold( 2 ) ) {
                    if( (m_SpecialControlFlags & 1) != 0 ) 
                    {
                        AddControl( 1 );                        
                    }
                    AddControl( 8 );
                }
                if( cGame.IsKeyHold( 8 ) ) {
                    if( (m_SpecialControlFlags & 1) != 0 ) 
                    {
                        AddControl( 2 );                        
                    }
                    AddControl( 16 );
                }
                if( cGame.IsKeyHold( 33024 ) ){
                    AddControl( 32 );
                }
                if( cGame.IsKeyHold( 65568 ) ){
                    AddControl( 128 );
                }
                if( cGame.IsKeyHold( 1 ) ){
                    AddControl( 1048576 );
                }
                if( cGame.IsKeyHold( 13008 ) ){
                    AddControl( 256 );
                }
                if( cGame.IsKeyHold( 33024 ) ){
                    AddControl( 512 );
                }
                if( cGame.IsKeyHold( 16398 ) ){
                    AddControl( 64 );
                }
                if( cGame.IsKeyHold( 16398 ) ){
                    AddControl( 4096 );
                }
                if( cGame.IsKeyHold( 33664 ) ){
                    AddControl( 8192 );
                }
                if( cGame.IsKeyHold( 4242 ) ){
                    AddControl( 16384 );
                }
                if( cGame.IsKeyHold( 8776 ) ){
                    AddControl( 32768 );
                }
                if( cGame.IsKeyHold( 33664 ) ){
                    AddControl( 65536 );
                }
                if( cGame.IsKeyHold( 128 ) ) {
                    AddControl( 131072 );
                }
                if( cGame.IsKeyHold( 512 ) ) {
                    AddControl( 262144 );
                }

                // Locked controls are masked out only after all controls are added. A special
                // cinematic command or the black edges then drop every control.
                m_CurrentControls = ( m_CurrentControls & ~( m_LockedControls ));

                if( (cGame.s_specialCineCommand & 1) != 0 ||
                   cGame.HasBlackEdgeActive() )
                {
                    m_CurrentControls = 0;
                }
                // The value -1 disables this countdown. A positive value kills the player when it
                // reaches zero and ends this frame's update.
                if( m_PlayerDeathOnTimer > 0 && --m_PlayerDeathOnTimer == 0 )
                {
                    Kill(); 
                    break;                    
                }

                //check dead
                if( m_MCCurrentState != 9 &&
                    m_MCCurrentState != 10 &&
                    m_MCCurrentState != 19 &&
                    cGame.GetPlayerProperty( 3 ) <= 0 )
                {
                    // Death is not retriggered while already in state 9, 10 or 19.
                    Die();
                    break;
                }    
                if( !IsDead() )
                {
                    int currentTile = GetCharacterTile( 0 , 2 );
                    // Each tile index selects one bit. 0x18000 is tiles 15 and 16, 0x20000 tile
                    // 17, 0x3e00 tiles 9-13, 0x100000 tile 20, 0x200000 tile 21. Java masks the
                    // shift count, so a tile index of 32 or more would wrap to a low bit.
                    int currentTileMask = ( 1 << currentTile );

                    if( ( currentTileMask & 0x18000 ) != 0 ){
                        if( currentTile == 15 ) {
                            int animation = m_nCurrentAnim;
                            cGame.SetCameraBoundsToCurrentScreen();

                            StartFallThrough();
                            // StartFallThrough changes the animation, so animation 19 or 36 is put
                            // back. The kill follows 8 frames later.
                            if( animation == 19 || animation == 36 ){
                                SetAnim( animation );
                            }                                                              

                            m_PlayerDeathOnTimer = 8;
                            break;
                        }
                        if( currentTile == 16 ) {
                            Kill();
                        }
                        break;
                    }
                    if( ( currentTileMask & 0x20000 ) != 0 &&
                        !IsMCImmuneToDamage() ){     
                        Hurt( 0 , 0 , 2 , true );
                    }
                      
                    if( !IsSwimming() && !IsQuickSanding()
                         && !IsLadder() &&
                        !IsSkating() ){
                        // Water is entered only while not moving up. The splash is placed 24
                        // pixels below the floor found from the collision top, and the vertical
                        // speed starts at 1024 (4 px per frame).
                        if( ( (1 << GetCharacterTile( 0 , 1 )) & 0x3e00 ) != 0 &&
                           m_mech[3] >= 0 ) {
                            SwitchMCState( 13 );
                            m_isSwimming = true;

                            int posY = GetFloorYStartingAtThisPoint( m_pX , m_collisionRect[1] , 8388608 );
                            StartEffect( 13 , m_pX , posY + 24 , 11 , 57344 );
                            m_mech[3] = 1024;
                            // Every break in this block skips UpdateMCState, the state tick and
                            // UpdateEffect for this frame, so the newly entered state first runs
                            // on the next frame.
                            break;
                        }
                        if( ( (1 << GetCharacterTile( 0 , 1 )) & 0x100000 ) != 0 
                            && m_mech[3] >= 0 ) {
                            SwitchMCState( 22 );
                            m_isQuickSanding = true;
                            // Quicksand starts with a downward speed of 1280 (5 px per frame).
                            m_mech[3] = 1280;
                            break;
                        }
                        int topTile = GetCharacterTile( 0 , 1 );
                        if( m_actorType != 113 && ( (1 << topTile) & 0x200000 ) != 0 ) {
                            SwitchMCState( 23 );
                            m_isLadder = true;                        
                            break;
                        }
                        // Skating is not entered from any of these player states.
                        if( ( GetStepTilePhy( 0 ) & 0x1000000 ) != 0 &&
                            m_MCCurrentState != 3 &&
                            m_MCCurrentState != 19 &&
                            m_MCCurrentState != 5 &&
                            m_MCCurrentState != 11 &&
                            m_MCCurrentState != 4 &&
                            m_MCCurrentState != 15 &&
                            m_MCCurrentState != 17 ) {
                            SwitchMCState( 24 );
                            m_isSkating = true;                            
                            break;
                        }
                        int slopeType = GetSteppingSlopeType();
                        if( slopeType != 196611 && slopeType != 196612 )
                        {
                            if( ( slopeType == 65537 || slopeType == 196610 ) && slopeType != 0 &&
                                cGame.m_isLastGetPhysicalFlipped == m_isFlippedX &&
                                TestAutoRoll( true, cGame.m_isLastGetPhysicalFlipped ) )
                            {
                                break;
                            }
                        }
                        else
                        {
                            if( m_modvY == 0 && m_MCCurrentState != 8 && 
                                m_MCCurrentState != 3 &&  
                                m_MCCurrentState != 19 &&   
                                m_MCCurrentState != 10 && 
                                m_MCCurrentState != 9 )
                            {                        
                                // Slope type 196611 uses a larger third parameter (5760) than
                                // 196612 (4800).
                                if( slopeType == 196611 )
                                {
                                    m_MCStateParams[0] = 48; m_MCStateParams[1] = 384; m_MCStateParams[2] = 5760;
                                }
                                else{
                                    m_MCStateParams[0] = 48; m_MCStateParams[1] = 384; m_MCStateParams[2] = 4800;
                                }
                                // Coming from state 5 starts the slope dash timer at 13 frames,
                                // otherwise at 0.
                                if( m_MCCurrentState == 5 )
                                {
                                    m_slopeDashTimer = 13;
                                }
                                else
                                {
                                    m_slopeDashTimer = 0;
                                }
                                SwitchMCState( 8 );                        
                            }
                            // On type 196611 the control for one direction is locked, chosen by
                            // the slope's flip.
                            if( slopeType == 196611 )
                            {
                                if( cGame.m_isLastGetPhysicalFlipped )
                                {
                                    LockControl( 16 );
                                }
                                else
                                {
                                    LockControl( 8 );
                                }
                            }
                        }
                    }

                    // Skating and ladder end as soon as the tile no longer matches, returning to
                    // state 1.
                    if( IsSkating() && ( GetStepTilePhy( 0 ) & 0x1000000 ) == 0 )
                    {
                        m_isSkating = false;
                        SwitchMCState( 1 );
                    }

                    if( IsLadder() && ( (1 << GetCharacterTile( 0 , 1 )) & 0x200000 ) == 0 )
                    {
                        m_isLadder = false;
                        SwitchMCState( 1 );
                    }

                    // These flags are requests from elsewhere, each consumed once here.
                    if( m_goToBalance && m_MCCurrentState != 26 )                
                    {
                        m_goToBalance = false;
                        SwitchMCState( 26 );
                    }

                    if( m_goInBarrel )
                    {
                        m_goInBarrel = false;
                        SwitchMCState( 27 );
                    }
                }
                UpdateMCState( m_MCCurrentState , 1 );
                m_MCStateTick++;    

                UpdateEffect( m_RangeResult );
                break;
            }
            case 2: 
                { 
                    switch( m_State )
                    {                        
                        case 5:
                            if( m_lastCollidedActor != null )
                            {
                                m_lastCollidedActor.HitByThrowable( this );
                                // Type 144 hitting a type 148 or 93 actor does not vanish. It
                                // snaps onto the target, spawns a type 8 actor 60 pixels above,
                                // freezes the camera and plays animation 7 in state 41.
                                if( m_actorType == 144 )
                                {
                                    if( m_lastCollidedActor.m_actorType != 148 &&
                                        m_lastCollidedActor.m_actorType != 93 )
                                    {
                                        if( m_actorType == 144 )
                                        {
                                            cGame.s_actorCameraFocus = null;
                                        }
                                        DestroyThrownObject();
                                    }
                                    else
                                    {
                                        StopAllMovement();
                                        MoveActorTo( m_lastCollidedActor.m_pX << 8, m_lastCollidedActor.m_pY << 8 );
                                        m_State = 41;
                                        SetAnim( 7 );
                                        cGame.s_FreezeCamera = true;
                                        cGame.s_KeepCameraState = true;
                                        cActor enemy = CreateDefaultActorOfType( 8, m_pX, m_pY - 60 );
                                        enemy.m_isFlippedX = m_isFlippedX;                                        
                                    }
                                }
                                else
                                {
                                    DestroyThrownObject();
                                }
                                                                                                
                                // Static and shared, so it is cleared to stop the next actor from
                                // seeing this hit.
                                m_lastCollidedActor = null;
                                // A labelled break skips the CheckGrab/CheckScare that follow the
                                // inner switch. Only the plain breaks (states 18 and 28) reach
                                // that shared tail.
                                break updateByType;
                            }

                            // Any physics result bit outside 0xc0000 ends the flight. Bit 0x200000
                            // keeps the object alive.
                            if( ( m_phyResult & ~0xc0000 ) != 0 )
                            {
                                if( ( m_phyResult & 0x200000 ) == 0 )
                                {
                                    if( m_actorType == 144 )
                                    {
                                        cGame.s_actorCameraFocus = null;
                                    }
                                    DestroyThrownObject();
                                }
                                break updateByType;
                            }

                            // A throw is destroyed after 180 pixels of horizontal travel from
                            // m_startX.
                            if( Math.abs( m_pX - m_startX ) >= 180 )
                            {
                                if( m_actorType == 144 )
                                {
                                    cGame.s_actorCameraFocus = null;
                                }
                                DestroyThrownObject();
                            }
                            break updateByType;
                        case 6:
                            break updateByType;
                        case 7:
                        {
                            // Homing speed is capped per axis at 3072 and never overshoots. A 5 px
                            // gap gives 1280, so it stops exactly on the player.
                            int speed = 3072;
                            if( m_pX > cGame.s_player.m_pX )
                            {                                                                
                                int diff = (m_pX - cGame.s_player.m_pX) << 8;
                                m_mech[2] = -Math.min( speed, diff );                                                                                                
                            }
                            else
                            {
                                int diff = (cGame.s_player.m_pX - m_pX) << 8;
                                m_mech[2] = Math.min( speed, diff );                                                                                                
                            }                            
                            if( m_pY > cGame.s_player.m_pY )
                            {
                                int diff = (m_pY - cGame.s_player.m_pY) << 8;
                                m_mech[3] = -Math.min( speed, diff );                                                                
                            }
                            else
                            {
                                int diff = (cGame.s_player.m_pY - m_pY) << 8;
                                m_mech[3] = Math.min( speed, diff );                                                                
                            }

                            CheckGrab( true );
                            break updateByType;
                        }
                        case 9:
                            if( IsAnimEnded() )
                            {
                                // The object lands 15 pixels to the side (3840/256), on the side
                                // chosen by animation 1, and 5 pixels down.
                                int xOff = m_nCurrentAnim == 1 ? -3840 : 3840;
                                MoveActor( xOff, 1280 );
                                SetAnim( 3 );
                                AllocateMechModel();
                                m_phyAttrib = 16777217;
                                m_State = 18;
                            }
                            break updateByType;
                        case 18:
                            // A plain break, so it falls through to CheckGrab and CheckScare after
                            // the switch.
                            break;
                        case 19:
                        {
                            int speed = 1536;
                            if( m_pX > cGame.s_player.m_pX )
                            {
                                int diff = (m_pX - cGame.s_player.m_pX) << 8;
                                m_mech[2] = -Math.min( speed, diff );
                            }
                            else
                            {
                                int diff = (cGame.s_player.m_pX - m_pX) << 8;
                                m_mech[2] = Math.min( speed, diff );
                            }
                            // It targets a point 85 pixels above the player at up to 1536 per
                            // axis. Only an exact match on both axes attaches it to the player.
                            int targetY = cGame.s_player.m_pY - 85;
                            if( m_pY > targetY )
                            {
                                int diff = (m_pY - targetY) << 8;
                                m_mech[3] = -Math.min( speed, diff );
                            }
                            else
                            {
                                int diff = (targetY - m_pY) << 8;
                                m_mech[3] = Math.min( speed, diff );
                            }
                            if( m_mech[2] == 0 && m_mech[3] == 0 )
                            {
                                StopAllMovement();
                                cGame.s_player.m_AttachedActor = this;
                                cGame.s_player.SetAnim( 60 );
                                m_State = 2;
                            }
                            break updateByType;
                        }
                        case 25:
                        {
                            int pickupAnim;
                            // Screen coordinates use the camera minus 120/127. The collectible is
                            // finished once its screen y is at or above 43 and it has a pickup
                            // animation.
                            if( m_pY - ( cGame.s_cameraY - 127 ) <= 43 && ( pickupAnim = GetObjectParam( 13 ) ) >= 0 )
                            {
                                short extraFlags = GetExtraParam( 1 );
                                if( ( extraFlags & 4 ) != 0 )
                                {
                                    // Rare collectible reached the counter
                                    m_phyAttrib &= 0xfeffffff;
                                    // A 5-slot ring: the sixth rare collectible overwrites slot 0.
                                    // It is shown for 48 frames.
                                    if( s_rareCollectibles >= 5 )
                                    {
                                        s_rareCollectibles = 0;
                                    }
                                    s_rareCollectiblesSprite = _sprite;
                                    s_rcCollected[s_rareCollectibles++] = m_nCurrentAnim;
                                    s_rareCollectiblesTimer = 48;
                                    s_rareCollectiblesAFrame = 0;
                                }
                                _sprite = cGame.GetSprite( 12, 2 );
                                ResetAnim();
                                StartPlayAnimAndDie( pickupAnim );
                                break updateByType;
                            }
                            // Fly towards the collectible counter on screen
                            int screenX = m_pX - ( cGame.s_cameraX - 120 );
                            int screenY = m_pY - ( cGame.s_cameraY - 127 );
                            int distX = 193 - screenX;
                            int distY = 43 - screenY;
                            // The longer axis moves at 5120 (20 px per frame), and the other axis
                            // is scaled to arrive together. The +1 avoids dividing by zero under
                            // 20 px. With distX=100 and distY=-40, the divisor is 6 and the y
                            // speed is -1706.
                            if( Math.abs( distX ) > Math.abs( distY ) )
                            {
                                m_mech[2] = ( distX < 0 ? -1 : 1 ) * 5120;
                                m_mech[3] = ( distY << 8 ) / ( ( Math.abs( distX ) << 8 ) / 5120 + 1 );
                                break updateByType;
                            }
                            m_mech[2] = ( distX << 8 ) / ( ( Math.abs( distY ) << 8 ) / 5120 + 1 );
                            m_mech[3] = ( distY < 0 ? -1 : 1 ) * 5120;
                            break updateByType;
                        }
                        case 27:
                            if( m_mech == null )
                            {
                                AllocateMechModel();
                            }
                            m_phyAttrib = 16777217;
                            m_State = 28;
                            break updateByType;
                        case 28:
                            if( !HasLanded() && m_RangeResult <= 1 )
                            {
                                // A plain break: while still falling, the actor keeps running
                                // CheckGrab and CheckScare. When m_RangeResult is above 1 it stops
                                // without waiting for a landing.
                                break;
                            }
                            StopAllMovement();
                            m_State = 2;
                            m_phyAttrib &= ~1;
                            // After landing, types 7 and 144 return to state 0 with no physics,
                            // and type 13 is destroyed.
                            if( m_actorType == 7 )
                            {
                                m_State = 0;
                                m_phyAttrib = 0;
                                break;
                            }
                            if( m_actorType == 144 )
                            {
                                SetAnim( 4, 0, false );
                                m_State = 0;
                                m_phyAttrib = 0;
                                m_Timer = 0;
                                break;
                            }
                            if( m_actorType == 13 )
                            {
                                DestroyThrownObject();
                                break updateByType;
                            }
                            if( m_actorType == 32 )
                            {
                                m_Timer = 0;
                            }
                            break;
                        case 36:
                            if( m_lastCollidedActor != null )
                            {
                                m_lastCollidedActor.HitByThrowable( this );
                                StopAllMovement();
                                MoveActorTo( m_lastCollidedActor.m_pX << 8, m_lastCollidedActor.m_pY << 8 );
                                m_State = 41;
                                SetAnim( 7 );
                                cGame.s_FreezeCamera = true;
                                cGame.s_KeepCameraState = true;
                                // Unlike state 5, any hit here spawns a type 19 actor over the
                                // target.
                                cActor enemy = CreateDefaultActorOfType( 19, m_pX, m_pY - 60 );
                                enemy.m_isFlippedX = m_isFlippedX;
                                break updateByType;
                            }
                            if( ( m_phyResult & ~0xc0000 ) != 0 )
                            {
                                if( ( m_phyResult & 0x200000 ) == 0 )
                                {
                                    cGame.s_actorCameraFocus = null;
                                    DestroyThrownObject();
                                }
                                break updateByType;
                            }
                            if( Math.abs( m_pX - m_startX ) >= 180 )
                            {
                                cGame.s_actorCameraFocus = null;
                                DestroyThrownObject();
                            }
                            break updateByType;
                        case 40:
                            if( ( m_phyResult & 4 ) != 0 )
                            {
                                if( m_mech[2] > 0 )
                                {
                                    m_mech[2] = -1958;
                                }
                                else
                                {
                                    m_mech[2] = 1958;
                                }
                            }
                            if( ( m_phyResult & 8 ) != 0 )
                            {
                                m_Timer2++;
                                // Each bounce is stronger than the previous one: -4698 on the
                                // first bounce, -5774 on the second. The speed is capped at
                                // ±10240.
                                int bounceSpeed = -3622 + m_Timer2 * -1076;
                                if( m_mech[3] > 0 )
                                {
                                    m_mech[3] = bounceSpeed;
                                }
                                else
                                {
                                    m_mech[3] = -bounceSpeed;
                                }
                                SetVelocityMinMaxY( -10240, 10240 );
                            }
                            // The actor despawns after 10 bounces, once it is falling.
                            if( m_Timer2 >= 10 && m_mech[3] > 0 )
                            {
                                DeSpawn();
                                break updateByType;
                            }
                            CheckGrab( true );
                            break updateByType;
                        case 41:
                            // When animation 7 ends, the camera focus, freeze and keep flags set
                            // on the hit are released.
                            if( m_nCurrentAnim == 7 && IsAnimEnded() )
                            {
                                m_State = 18;
                                m_phyAttrib = 16777216;
                                StopAllMovement();
                                cGame.s_actorCameraFocus = null;
                                cGame.s_FreezeCamera = false;
                                cGame.s_KeepCameraState = false;
                                SetAnim( 0 );
                            }
                            break updateByType;
                        case 42:
                            if( m_nCurrentAnim == 5 && IsAnimEnded() )
                            {
                                SetVelocityMinMaxX( -5120, 5120 );
                                // The throw starts at 5120 in the facing direction. m_startX is
                                // reset so the 180 px range counts from here.
                                m_mech[2] = m_isFlippedX ? -5120 : 5120;
                                m_phyAttrib = 16777734;
                                m_startX = m_pX;
                                cGame.s_actorCameraFocus = this;
                                m_State = 36;
                                SetAnim( 8 );
                            }
                            break updateByType;
                        default:
                            // Global event 32 removes only actors with a unique id of 9999 or
                            // more.
                            if( TestGlobalEvent( 32 ) && m_uniqueID >= 9999 )
                            {
                                cGame.RemoveActor( this );
                                break updateByType;
                            }
                            if( m_actorType == 32 )
                            {
                                m_Timer++;
                                // A type 32 object lasts 96 frames.
                                if( m_Timer > 96 )
                                {
                                    DestroyThrownObject();
                                }
                            }
                            m_ActorFlags &= ~0x20000;
                            // Against boss type 104, a type 13 object with a negative extra param
                            // 2 is dropped and detached from the player.
                            if( cGame.s_boss != null && cGame.s_boss.m_actorType == 104 && m_actorType == 13
                                && GetExtraParam( 2 ) < 0 )
                            {
                                m_State = 27;
                                cGame.s_player.RemoveAttachedActorsAndInteractions();
                                break updateByType;
                            }
                            if( m_State != 8 )
                            {
                                CheckGrab( true );
                            }
                            if( m_actorType == 144 )
                            {
                                CheckScare();
                            }
                            break updateByType;
                    }
                    CheckGrab( true );
                    if( m_actorType == 144 )
                    {
                        CheckScare();
                    }
                }
                break;  
            case 3:
                if( IsAnimEnded() )
                {
                    cGame.RemoveActor( this );
                }
                break;
            case 4:
                {
                    // The first frame only moves to state 2.
                    if( m_State == 0 )
                    {
                        m_State = 2;
                        break;
                    }
                    if( m_State == 2 )
                    {
                        short columns = GetExtraParam( 3 );
                        short rows = GetExtraParam( 4 );
                        int partWidth = GetObjectParam( 6 );
                        int partHeight = GetObjectParam( 7 );
                        for( int col = 0; col < columns; col++ )
                        {
                            // The row stops one short because the part below is read. A part
                            // marked -1 resting on a -2 part becomes -2 once the player is neither
                            // under nor overlapping it.
                            for( int row = 0; row < rows - 1; row++ )
                            {
                                if( m_destructibleParts[col][row] == -1 && m_destructibleParts[col][row + 1] == -2 )
                                {
                                    // s_rect is a static scratch rect shared by every actor.
                                    int partX = m_collisionRect[0] + col * partWidth;
                                    int partY = m_collisionRect[1] + row * partHeight;
                                    SetRect( s_rect, partX, partY, partX + partWidth, partY + partHeight );
                                    if( !IsUnder( cGame.s_player.m_collisionRect, s_rect ) &&
                                        !IsRectCrossing( cGame.s_player.m_collisionRect, s_rect ) )
                                    {
                                        m_destructibleParts[col][row] = -2;
                                        EndEffect();
                                        cGame.SetTileValueToRect( 4, GetObjectParam( 12 ), s_rect );
                                        // The new actor is placed at the bottom centre of the
                                        // part.
                                        cGame.AddActorToActiveActorsList( CreateDefaultActorOfType( 11,
                                                partX + ( partWidth >> 1 ), partY + partHeight ) );
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if( m_State == 6 )
                    {
                        short columns = GetExtraParam( 3 );
                        short rows = GetExtraParam( 4 );
                        boolean burning = false;
                        for( int col = 0; col < columns; col++ )
                        {
                            for( int row = 0; row < rows; row++ )
                            {
                                // Every -2 part ignites its four neighbours and becomes -3. When
                                // no -2 part is left, the flags clear and the block returns to
                                // state 2.
                                if( m_destructibleParts[col][row] == -2 )
                                {
                                    SetSubBlockOnFire( col + 1, row );
                                    SetSubBlockOnFire( col - 1, row );
                                    SetSubBlockOnFire( col, row + 1 );
                                    SetSubBlockOnFire( col, row - 1 );
                                    m_destructibleParts[col][row] = -3;
                                    burning = true;
                                }
                            }
                        }
                        if( !burning )
                        {
                            m_ActorFlags &= ~0xa0000;
                            m_State = 2;
                        }
                    }
                }
                break;
            case 6:
            {
                // The detection rect is updated even when the rest of the AI is skipped.
                UpdateDetectionRect( GetExtraParam( 3 ) , GetExtraParam( 4 ) , GetExtraParam( 1 ) , GetExtraParam( 2 ) );
                // Bosses in state 30 and every enemy during a cinematic skip the AI.
                if( IsBoss() && m_State == 30 || cGame.IsCinematicActive() )
                {
                    break;
                }
                int behaviorIndex;
                int[] eventBehavior;                    
                if( m_actorType == 27 )
                {                                        
                    behaviorIndex = 0;
                    eventBehavior = EnemyAI_Fish_Behavior[m_State];                
                }                 
                else if( m_actorType == 41 || m_actorType == 71 )
                {
                    behaviorIndex = 1;
                    eventBehavior = EnemyAI_Villager_Behavior[m_State];                
                }
                else if( m_actorType == 64 )
                {
                    behaviorIndex = 5;
                    eventBehavior = EnemyAI_Axe_thrower_Behavior[m_State];                
                }                                
                else if( m_actorType == 55 )                    
                {
                    behaviorIndex = 2;
                    eventBehavior = EnemyAI_SwordPirate_Behavior[m_State];
                }                 
                else if( m_actorType == 86 )
                {
                    if( m_hasShield )
                    {
                        behaviorIndex = 3;                
                        eventBehavior = EnemyAI_SwordPirateWithShield_Behavior[m_State];
                    }
                    else
                    {
                        behaviorIndex = 2;
                        eventBehavior = EnemyAI_SwordPirateRed_Behavior[m_State];
                    }
                }                 
                else if( m_actorType == 87 )
                {
                    behaviorIndex = 2;                
                    eventBehavior = EnemyAI_SwordPirateGreen_Behavior[m_State];
                }                                
                else if( m_actorType == 97 || m_actorType == 150 )
                {
                    behaviorIndex = 4;
                    eventBehavior = EnemyAI_Villager_Guard_Behavior[m_State];                
                }
                else if( m_actorType == 118 )
                {
                    behaviorIndex = 6;
                    eventBehavior = EnemyAI_PumpkinMelee_Behavior[m_State];                                    
                }
                else if( m_actorType == 119 )
                {
                    behaviorIndex = 7;
                    eventBehavior = EnemyAI_PumpkinThrower_Behavior[m_State];                                    
                }
                else if( m_actorType == 124 )
                {
                    behaviorIndex = 10;
                    eventBehavior = EnemyAI_PumpkinMeleeCandle_Behavior[m_State];                                    
                }
                else if( m_actorType == 148 || m_actorType == 93 )
                {
                    behaviorIndex = 8;
                    eventBehavior = EnemyAI_Bear_Behavior[m_State];                
                }
                else if( m_actorType == 155 || m_actorType == 59 )
                {
                    behaviorIndex = 9;
                    eventBehavior = EnemyAI_MoleThrower_Behavior[m_State];                                    
                }
                else
                {
                    // Types with no behaviour table stop here.
                    break;
                }
                if( IsDetectingActor( cGame.s_player ) ){
                    m_ReceivedEvents |= 2;
                }
                // The other types react when within 165x80 pixels of the player.
                if( m_State != 1 && 
                    Math.abs(m_pX - cGame.s_player.m_pX) < 165 && Math.abs(m_pY - cGame.s_player.m_pY) < 80 &&
                    m_actorType != 41 && 
                    m_actorType != 71 &&
                    m_actorType != 55 && 
                    m_actorType != 86 && 
                    m_actorType != 87 &&                         
                    m_actorType != 97 && 
                    m_actorType != 150 &&
                    m_actorType != 118 && 
                    m_actorType != 124 &&
                    m_actorType != 64 ){                                        
                    performAction( 1 , 44 , 0 );
                }                        
                if( IsTouchingActor( cGame.s_player ) ){
                    CheckForTouchEvents();    
                }

                m_Timer--;
                if( m_Timer <= 0 )
                {
                    m_ReceivedEvents |= 0x20;
                    if( IsBoss() && s_animHelper != null ){
                        s_animHelper.StopAnim();
                        s_animHelper = null;
                    }
                }
                else
                {
                    m_ReceivedEvents |= 0x80;
                }            
                if( !IsValidWayPoint( m_CurrentDestWayPointId ) )
                {
                    m_ReceivedEvents |= 0x400;                  
                }                
                if( m_instanceIntArray != null )
                {                    
                    // Bit 0x1000 is raised when the position after this frame's move has passed
                    // the target in instanceIntArray[0..1] on the longer axis, or when stopped
                    // exactly on it.
                    int distX = m_instanceIntArray[0] - ( m_pX + ( m_mech[2] >> 8 ) );
                    int distY = m_instanceIntArray[1] - ( m_pY + ( m_mech[3] >> 8 ) );
                    if( Math.abs( distX ) >= Math.abs( distY ) )
                    {
                        if( ( m_mech[2] > 0 && distX < 0 ) ||
                            ( m_mech[2] < 0 && distX > 0 ) ||
                            ( m_mech[2] == 0 && distX == 0 ) )
                        {
                            m_ReceivedEvents |= 0x1000;
                        }                        
                    }
                    else
                    {
                        if( ( m_mech[3] > 0 && distY < 0 ) ||
                            ( m_mech[3] < 0 && distY > 0 ) ||
                            ( m_mech[3] == 0 && distY == 0 ) )
                        {
                            m_ReceivedEvents |= 0x1000;
                        }                                                
                    }
                }
                int camRelX = m_pX - cGame.s_cameraX;
                if( camRelX < 0 )
                {
                    camRelX = -camRelX;
                }                
                // Bit 0x4000 is raised when the actor is more than 127 plus half its width from
                // the camera horizontally.
                if( camRelX > ( 127 + (GetCollisionWidth() >> 1) ) )
                {
                    m_ReceivedEvents |= 0x4000;
                }
                
                // Bit 0x8000 is raised when the last fetched waypoint links to the current
                // destination.
                if( IsValidWayPoint( m_CurrentDestWayPointId ) && ConvertUniqueIdToWaypointID( m_lastGetWayPoint[2] ) == m_CurrentDestWayPointId )
                {                                                    
                    m_ReceivedEvents |= 0x8000;                  
                }                
                if( m_instanceIntArray != null )
                {
                    // Bit 0x40000 is raised when the next x leaves the [index 5, index 6] range of
                    // instanceIntArray, or sits on an edge without moving.
                    int posXAfterMove = m_mech[4] + m_mech[2] + m_mech[0];
                    if( ( posXAfterMove < ( m_instanceIntArray[5] << 8 ) || posXAfterMove > ( m_instanceIntArray[6] << 8 ) ) ||
                        ( posXAfterMove == m_mech[4] && ( posXAfterMove == ( m_instanceIntArray[5] << 8 ) || posXAfterMove == ( m_instanceIntArray[6] << 8 ) ) ) )
                        m_ReceivedEvents |= 0x40000;                        
                }
                if( HasLanded() )
                {
                    m_ReceivedEvents |= 0x80000;
                }                                                 
                if( m_instanceIntArray != null )
                {
                    // Half a pixel (128) is added. Bit 0x200 is raised when the actor can still
                    // step towards the player inside its range.
                    int posXAfterMove = m_mech[4] + 128;                                        
                    if( ( posXAfterMove > (cGame.s_player.m_pX << 8) && posXAfterMove > ( m_instanceIntArray[5] << 8 ) ) ||
                        ( posXAfterMove < (cGame.s_player.m_pX << 8) && posXAfterMove < ( m_instanceIntArray[6] << 8 ) ) )
                    {
                        m_ReceivedEvents |= 0x200;
                    }                        
                }
                                
                // On initialisation, behaviour 5 drops physics bit 4. Reaching state 3 snaps the
                // actor onto its first waypoint, otherwise bit 0x1000000 is cleared.
                if( m_State == 0 )
                {            
                    m_phyAttrib = 16777220;
                    if( behaviorIndex == 5 )
                    {
                        m_phyAttrib &= ~4;
                    }
                    SafeSetCurrentDestWayPoint( ConvertUniqueIdToWaypointID( GetExtraParam(0) ) );
                    EnemyGotoWayPoint();
                    if( m_State == 3 )
                    {                        
                        GetWayPoint( m_CurrentDestWayPointId );
                        MoveActorTo( m_lastGetWayPoint[0] << 8 , m_lastGetWayPoint[1] << 8 );
                        StopAllMovement();                            
                    }   
                    else
                    {
                        m_phyAttrib &= 0xfeffffff;
                    }
                    // An animation of -1 means the current animation is kept.
                    int newAnim = EnemyAI_Animation[behaviorIndex][m_State];
                    if( newAnim != -1 )                        
                    {
                        SetAnim( newAnim );                            
                    }                                                                
                }     
                
                int savedCurrentState = m_State;
                // Pairs are scanned two ints at a time. When no mask intersects m_ReceivedEvents,
                // the state and animation stay as they are this frame.
                int actionListIndex = 0;
                // Find the first entry whose event mask matches the received events
                while( actionListIndex < eventBehavior.length &&
                      ( m_ReceivedEvents & ( (eventBehavior[actionListIndex] >> 12) & 0xfffff ) ) == 0 )
                {
                    actionListIndex += 2;
                }
                if( actionListIndex < eventBehavior.length )
                {
                    int finalState;
                    // A next state of 63 chains to the following action of the list
                    do
                    {
                        // Each pair in a behaviour list is a packed word and a parameter. Bits
                        // 12-31 are the event mask, bits 6-11 the action type, bits 0-5 the next
                        // state. For example 0x200C5 means mask 0x20, action 3, next state 5, so
                        // it fires once the timer has run out.
                        int packedAction = eventBehavior[actionListIndex];
                        int actionType = (packedAction >> 6) & 0x3f;
                        int nextState = packedAction & 0x3f;
                        int actionParam = eventBehavior[actionListIndex+1];
                        
                        int result = performAction( m_ReceivedEvents, actionType, actionParam );
                        // A result of 63 from performAction leaves the table's next state in
                        // force. Any other value overrides it, and that value can itself be 63 to
                        // keep chaining.
                        if( result != 63 ) {
                            nextState = result;
                        }
                        // The loop never checks the end of the list, so the last pair of a list
                        // must not chain with state 63, or the next read goes past the array.
                        actionListIndex += 2;
                        finalState = nextState;
                    } while( finalState == 63 );                    
                    // A pirate that lost its shield uses the animations of behaviour 2.
                    if( behaviorIndex == 3 && !m_hasShield )
                    {
                        behaviorIndex = 2;
                    }
                    m_State = finalState;                    
                    int newAnim = EnemyAI_Animation[behaviorIndex][finalState];
                    if( newAnim != -1 )                        
                    {
                        SetAnim( newAnim );                        
                    }                                        
                    // These steps run only on the frame death is entered.
                    if( savedCurrentState != finalState && finalState == 1 )
                    {
                        m_ActorFlags |= 0x20000;
                        m_phyAttrib &= ~4;
                        performAction( m_ReceivedEvents, 3 , -1 );
                        EndEffect();                        
                    }                                                            
                }                                 
                if( m_State == 1 )
                {                    
                    m_ActorFlags &= ~0xa0010;
                    StopAllMovement();                    
                    cGame.SetCheckpointActorState( m_stateIndex, 1 , false );
                    
                    // A pumpkin enemy drops a type 32 actor while on the last frame of animation
                    // 8.
                    if( ( behaviorIndex == 6 || behaviorIndex == 7 ) &&
                        m_nCurrentAnim == 8 && IsLastFrame() )
                    {
                        cActor pumpkin = CreateDefaultActorOfType( 32, m_pX, m_pY );
                        pumpkin.m_ActorFlags |= 0x20000;
                    }                                        
                    boolean animEnded = false;
                    // Only behaviour 3 with a shield can reach the else branch, and only when its
                    // death animation is -1.
                    if( EnemyAI_Animation[behaviorIndex][m_State] != -1 || 
                        behaviorIndex == 1 || 
                        behaviorIndex == 4 || 
                        behaviorIndex == 5 ||    
                        behaviorIndex == 2 ||                            
                        behaviorIndex == 6 ||
                        behaviorIndex == 10 ||                            
                        behaviorIndex == 0 ||
                        behaviorIndex == 7 || 
                        behaviorIndex == 9 ||
                        behaviorIndex == 8 )
                    {
                        animEnded = IsAnimEnded();
                    }
                    else 
                    {
                        animEnded = true;
                        performAction( m_ReceivedEvents, 3 , -1 );
                    }                    
                    if( animEnded )
                    {  
                        if( IsBoss() )
                        {
                            EndBossFight();
                            break;
                        }
                        // With flag 0x80000000 and m_RangeResult at most 1, the dead actor is kept
                        // instead of removed.
                        if( m_RangeResult <= 1 && ( m_ActorFlags & 0x80000000 ) != 0 )
                        {
                            break;
                        }
                        cGame.RemoveActor( this );
                    }                        
                    break;
                }
                else if( m_State != 5 &&
                     m_State != 4 )
                {
                    if( m_State == 3 ) 
                    {
                        if( HasReachedCurrentPoint( m_CurrentDestWayPointId ) )
                        {
                            SafeSetCurrentDestWayPoint( ConvertUniqueIdToWaypointID( m_lastGetWayPoint[2] ) );
                            EnemyGotoWayPoint();
                            if( m_State == 3 )
                            {                             
                                GetWayPoint( m_CurrentDestWayPointId );
                                
                                int defaultSpeed = 128;
                                int maxOffset = 512;
                                
                                if( m_actorType == 27 )
                                {
                                    defaultSpeed = 288;
                                    maxOffset = 960;
                                }                             
                                SetSpeedToPoint( m_lastGetWayPoint[0] , m_lastGetWayPoint[1] , defaultSpeed , maxOffset );
                            } 
                            else
                            {
                                // Rounds value*16/1000 to the nearest whole number: 1500 gives 24
                                // frames. Zero skips the wait.
                                int timeToStop = (( m_lastGetWayPoint[4] << 4 ) + 500) / 1000;
                                if( timeToStop > 0 )
                                {
                                    m_Timer = timeToStop;
                                    m_State = 5;
                                }                                
                                int newAnim = EnemyAI_Animation[behaviorIndex][m_State];
                                if( newAnim != -1 )                        
                                {
                                    SetAnim( newAnim );                                    
                                }                                    
                            }
                        }
                        else if( savedCurrentState != 3 )
                        {
                            GetWayPoint( m_CurrentDestWayPointId );
                            if( m_actorType != 27 )
                            {
                                SetSpeedToPoint( m_lastGetWayPoint[0] , m_lastGetWayPoint[1] , 128 , 512 );
                            }
                            else
                            {
                                SetSpeedToPoint( m_lastGetWayPoint[0] , m_lastGetWayPoint[1] , 288 , 960 );
                            }
                        }                                                  
                    }
                    else if( m_State != 7 && 
                             m_State != 6 )
                    {
                        if( m_State == 8 )
                        {
                            // The effect restarts when absent, when it has ended on an animation
                            // other than 10 or 11, or when it has no animation.
                            if( m_effectActor == null || ( ( m_effectActor.IsAnimEnded() && 
                                  m_effectActor.m_nCurrentAnim != 10 && 
                                  m_effectActor.m_nCurrentAnim != 11 ) || m_effectActor.m_nCurrentAnim == -1 ) )
                            {                                                    
                                StartEffect( 10 , 11 , 0 );
                            }
                            
                        }
                    }                        
                }                                
                else
                {
                    StopAllMovement();                                        
                }
                // The effect is kept only in state 8, or for a dead actor with flag 0x80000000.
                if( m_State != 8 && m_effectActor != null &&
                  ( m_State != 1 || ( m_ActorFlags & 0x80000000 ) == 0 ) )
                {                    
                    EndEffect();
                }

                // Zero horizontal speed keeps the current facing.
                if( m_mech[2] != 0 )
                {
                    m_isFlippedX = ( m_mech[2] > 0 );                    
                }
            
                // Bit 1 is the event that is always present, so every entry whose mask holds bit 1
                // can match. The early breaks above, including the death path, skip this reset.
                m_ReceivedEvents = 1;

                if( cGame.s_player.m_detectionRect != null &&
                    IsRectCrossing( m_collisionRect, cGame.s_player.m_detectionRect ) &&
                    m_State != 1 && !IsBoss() )
                {
                    AddInteractiveObject( this, 1 );                    
                }   
                break;
            }
            case 8:
                UpdatePlatform();
                break;
            case 9:
                {
                    switch( m_State )
                    {
                        case 0:
                        {
                            // Snap onto the floor when it is close
                            int collisionHeight = GetCollisionHeight();
                            int middleY = m_pY - ( collisionHeight >> 1 );
                            // The floor is searched from the middle of the collision box, and the
                            // trampoline snaps onto it only when within 3 pixels.
                            int floorY = GetFloorYStartingAtThisPoint( m_pX, middleY, -2122317816 );
                            int diffY = floorY - m_pY;
                            if( diffY != 0 && Math.abs( diffY ) < 4 )
                            {
                                MoveActor( 0, diffY << 8 );
                            }
                            AllocateMechModel();
                            m_phyAttrib = 17826304;
                            m_State = 2;
                            m_StartupAnim = m_nCurrentAnim;
                            break;
                        }
                        case 2:
                            if( !cGame.IsCinematicActive() )
                            {
                                // The player is launched only when at or above, overlapping, not
                                // moving up and not in animation 7.
                                if( cGame.s_player.m_pY <= m_pY && cGame.s_player.m_nCurrentAnim != 7 &&
                                    IsRectCrossing( m_collisionRect, cGame.s_player.m_collisionRect ) &&
                                    cGame.s_player.m_mech[3] >= 0 )
                                {
                                    ActivateTrampoline( cGame.s_player );
                                    break;
                                }
                                if( m_lastCollidedActor != null && m_lastCollidedActor.m_updateType == 2 &&
                                    m_lastCollidedActor.GetObjectParam( 12 ) == 4 )
                                {
                                    ActivateTrampoline( m_lastCollidedActor );
                                }
                            }
                            break;
                        case 27:
                            if( m_mech == null )
                            {
                                AllocateMechModel();
                            }
                            m_phyAttrib |= 1;
                            m_State = 28;
                            break;
                        case 28:
                            if( HasLanded() )
                            {
                                StopAllMovement();
                                MoveActor( 0, -256 );
                                m_phyAttrib &= ~1;
                                m_State = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    // When the launch animation (startup + 1) ends, the trampoline returns to its
                    // startup animation.
                    if( m_nCurrentAnim == m_StartupAnim + 1 && IsAnimEnded() )
                    {
                        SetAnim( m_StartupAnim );
                    }
                }
                break;
            case 10:
                UpdateTriggerZone();            
                break;                
            case 11:
                if( IsAnimEnded() )
                {
                    // The update type is restored from the respawn params before DeSpawn.
                    m_updateType = m_respawnParams[4];
                    DeSpawn();
                }
                break;
            case 12:
                UpdateCheckPoint();
                break;                                                        
            case 14:
            case 15:        
            case 16:
            case 18:
            case 26:
            case 34:
            case 35:
            case 36:
            case 50:
            case 53:
            case 59:
                UpdateProjectile();            
                break;
            case 17:
                UpdateChasing();
                break;
            case 19: 
                UpdateCat();
                break;                  
            case 21:
                UpdateCupid();
                break;
            case 24:
                UpdateBossCyclope();
                break;            
            case 25:
                UpdateBossWitch();            
                break;
            case 27:
                UpdateZonedAnim();            
                break;
            case 28:
                UpdateFallingParticles();                            
                break;
            case 30:
                UpdateSwingingBall();       
                break;
            case 31:
                UpdateRotatingFlame();
                break;
            case 32:
                UpdateWallSpikes();
                break; 
            case 33:
            case 55:
                UpdateHorseman();
                break;
            case 37:
                UpdateCeilingSpike();            
                break;          
            case 38:
                UpdateCeilingSpikeProjectile();
                break;                        
            case 39:
                UpdateZoomPotion();            
                break;                 
            case 40:
                UpdateGhost();
                break;
            case 41:
                {
                    m_Timer2--;
                    // The angle is frozen while the player balances on this actor. Otherwise it
                    // moves back towards 0 by its square root each frame.
                    if( m_MCCurrentState == 26 && m_balanceActor == this )
                    {
                        break;
                    }
                    // Swing back towards the rest position
                    if( m_angle > 0 )
                    {
                        m_angle -= cGame.Sqrt( m_angle );
                    }
                    if( m_angle < 0 )
                    {
                        m_angle += cGame.Sqrt( -m_angle );
                    }
                }
                break;
            case 44: 
                UpdateChest();
                break;
            case 45:
                UpdateFollowWaypoint();            
                break;
            case 46:
                UpdateScaryGhost();
                break;
            case 47:
                UpdateParabolicShooter();            
                break;
            case 48:
                UpdateParabolicProjectile();
                break;
            case 49:
                {
                    if( m_State == 0 )
                    {
                        m_State = 2;    
                        
                        // Slot 0 starts at 0 and slot 1 takes extra param 9.
                        m_instanceIntArray = new int[2];    
                        m_instanceIntArray[0] = 0;                                    
                        m_instanceIntArray[1] = m_extraParams[9];                                                                          
                        SetBarrelAnim( 0 , 0 , false );
                    }
                }
                break;
            case 51: 
                UpdateSwingingLiana();            
                break;        
            case 52:
                UpdateSteam();                       
                break;             
            case 54:
                UpdateWallPress();
                break;
            case 56:
                UpdateBouncing();
                break;                
            case 57:
                UpdateSwitchPotion();            
                break;              
            case 58:
                UpdateAcceleration();            
                break;
            default:
                break;
        }
        
        // Bit 1 of the animation flags mirrors the facing after every update.
        if( m_isFlippedX ) {
            m_CurrentAnimFlags |= 1;
        }
        else {
            m_CurrentAnimFlags &= ~1;
        }
        
        // Unless flag 0x4000000 is set, the attached actor takes the carrier's facing when the
        // carrier is a platform or physics bit 1 is clear.
        if( m_AttachedActor != null && ( m_updateType == 8 || ( m_phyResult & 1 ) == 0 ) )
        {
            if( (m_ActorFlags & 0x4000000 ) == 0 )
            {
                m_AttachedActor.FlipX( m_isFlippedX );            
                if( m_isFlippedX )
                {
                    m_AttachedActor.m_CurrentAnimFlags |= 1;
                }
                else
                {
                    m_AttachedActor.m_CurrentAnimFlags &= ~1;
                }            
            }
        }
    }
	public int[] m_mech = null;
	public int m_ActorFlags = 0;
	cSprite _sprite = null;
	
	private void UpdateEffect(int dt)
	{
		int effectId;
		// A frame longer than one tick ends the effect unless either flag in 0x20010 keeps it.
		if(dt > 1 
			&& (m_ActorFlags & 0x20010) == 0)
		{
			if(m_effectActor != null)
				EndEffect();
			return;
		}
		if((effectId = GetObjectParam(10)) != -1
				&& m_effectActor == null 
				&& (m_ActorFlags & 0x80) != 0
				&& m_State == 0	) 
		{
			if((m_ActorFlags & 8) == 0)
				StartEffect(effectId, GetObjectParam(11), 0);
			else 
			{
				// Grounded effects are anchored to the floor below the actor rather than to its Y.
				int y = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);
				StartEffect(effectId,
						m_pX,
						y,
						GetObjectParam(11), 
						16384);	
			}
		}
		else if(m_effectActor != null 
				&& (m_effectActor.m_ActorFlags & 0x1000) != 0
				&& (m_effectActor.m_CurrentAnimFlags & 0x80000) == 0)
			EndEffect();
		else if(m_effectActor != null 
				&& (m_effectActor.m_CurrentAnimFlags & 0x4000) == 0)
		{
			// Update the pos & flip of the effect
			m_effectActor.m_pX = m_pX; 
			if((m_effectActor.m_CurrentAnimFlags & 0x100000) == 0)
				m_effectActor.m_pY = m_pY;
			if((m_effectActor.m_CurrentAnimFlags & 0x400000) == 0)
				m_effectActor.FlipX(m_isFlippedX);
			if((m_effectActor.m_CurrentAnimFlags & 0x800000) != 0)
				m_effectActor.m_zoom = m_zoom;
		}
		// Effects may own their own effect, so the chain is updated recursively.
		if(m_effectActor != null
				&& m_effectActor.m_effectActor != null)
			m_effectActor.UpdateEffect(dt);
	}

	final void StartEffect(int type, int zOrder, int effectFlags)
	{
		StartEffect(cGame.GetSprite(12, 2), type, 0, m_pX, m_pY, zOrder, effectFlags);	
	}

	private void StartEffect(int type, int x, int y, int zOrder, int effectFlags)
	{
		StartEffect(cGame.GetSprite(12, 2), type, 0, x, y, zOrder, effectFlags);	
	}		
	
	private void StartEffect(cSprite spr, int type, int animIndex, int x, int y, int zOrder, int effectFlags)
	{
		// A running effect is replaced only once it has ended, is marked switchable (0x200000) or
		// does not hold (lacks 0x8000).
		if(CanSwitchEffect())
		{
			EndEffect();
			m_effectActor = cActor.StartAnim(spr , type, x, y, zOrder, effectFlags);
			m_effectActor.m_palette = 0;
			if((m_effectActor.m_CurrentAnimFlags & 0x400000) == 0)
				m_effectActor.FlipX(m_isFlippedX);
		}
	}
	
	final void EndEffect()
	{
		if(m_effectActor != null)
		{
			m_effectActor.StopAnim();
			// Zoom is restored to 100 because the effect actor may have copied the owner's zoom.
			m_effectActor.m_zoom = 100;
			m_effectActor = null;
		}
	}

	private boolean CanSwitchEffect() 
	{
		if(m_effectActor == null)
			return true;
		
		if(m_effectActor.IsAnimEnded()
				|| (m_effectActor.m_CurrentAnimFlags & 0x200000) != 0
				|| (m_effectActor.m_CurrentAnimFlags & 0x8000) == 0)
			return true;
		
		return false;
	}
	
	private static cActor StartProjectileAlert(int x, int above, int type, boolean top)
	{
		cSprite spr;
		if((spr = cGame.GetSprite(14, 2)) == null)
			return null;
				
		cGame.GetAnimOrFrameRect(spr, 0, 0);
		
		cActor obj = cActor.StartAnim(spr, 0, x, cGame.m_SpriteRect[3] + 5 + above
					+ (cGame.s_cameraY - 127)
				,12, 0, 0);
		obj.m_Timer = 32;
		return obj; 
	}
	
	private cActor AttachProjectileShadow(int x, int y, int zoom)
	{
		StartEffect(20, x, y, 
				13, // zorder
				540672);
		return m_effectActor;
	}

	private void BossCyclopeGotoIdle()
	{
		s_currentStunnedHPLost = 0;
		BossStartBeingStunned();
		SetAnim(8);
		m_State = 2;
	}
	
	private void ForceEnemyToFaceShrek()
	{
		if(m_State != 38)
			m_isFlippedX = m_pX < cGame.s_player.m_pX;
	}
	
	private int BossCharmingGetBounceBackDirection()
	{
		int dir = m_pX < cGame.s_player.m_pX ? 1 : -1;
		int distToEdge = 0;
		
		if(dir == -1)
			distToEdge = cGame.s_player.m_pX - cGame.s_cameraBounds[0];
		else
			distToEdge = cGame.s_cameraBounds[2] - cGame.s_player.m_pX;

		// Too close to the camera edge: bounce the other way
		if(distToEdge < 50)
			dir = (dir == -1 ? 1 : -1);
		return dir;
	}
	
	private void BossCharmingBounceBackShrek(int hp)
	{
		if(IsDead())
			return;
		
		if(hp == 0)
			cGame.s_player.StartBouncing(BossCharmingGetBounceBackDirection(), 16, 1536, 4096, 0, 1024);
		else 
		{
			ApplyDamage(hp, 0x35);
			cGame.PlaySound(28);
			// In player state 10 the hit is applied without the bounce.
			if(m_MCCurrentState != 10)
				cGame.s_player.StartBouncing(BossCharmingGetBounceBackDirection(), 9, 2048, 4096, 128, 512);
		}
	}
	
	private void BossStartBeingStunned()
	{
		s_currentStunnedHPLost = 0;
		// Clears hit events queued before the stun so they do not count as damage in it.
		ConsumeEvent(131072);
		ConsumeEvent(2097152);
		ConsumeEvent(1048576);
		ConsumeEvent(2048);
	}

	private boolean BossReceiveDamage(int damageAnim, int deadAnim, int button1HitAnim, int button2HitAnim)
	{
		boolean isCurrentAnim = m_nCurrentAnim == damageAnim;
		int hpToLose = 0;
		if(ConsumeEvent(2048))
			hpToLose = m_nCurrentAnimInPunchSequence == 1 ? 2 : 1;
		else if(ConsumeEvent(131072) && isCurrentAnim)
		{
			cGame.s_player.StartStepOnEnemyJump(BossCharmingGetBounceBackDirection());
			hpToLose = 1;
		}
		else if(ConsumeEvent(2097152) && isCurrentAnim)
		{
			cGame.s_player.StartStepOnEnemyJump(BossCharmingGetBounceBackDirection());
			hpToLose = 1;
		}
		else if(ConsumeEvent(1048576) && isCurrentAnim)
		{
			hpToLose = 1;
			cGame.s_player.StartBouncing(cGame.s_player.m_isFlippedX ? 1 : -1, 16, 2048, 2560, 128, 512);
		}
		else if(ConsumeEvent(4194304) && isCurrentAnim)
		{
			hpToLose = 1;
			cGame.s_player.StartBouncing(cGame.s_player.m_isFlippedX ? 1 : -1, 16, 2048, 2560, 128, 512);
		}

		if(hpToLose > 0)
		{
			m_isFlippedX = m_pX < cGame.s_player.m_pX;
			s_currentStunnedHPLost += hpToLose;
			if(DecrementEnemyHP(hpToLose))
			{
				// Die
				EndEffect();
				StartEffect(10, 11, 0);
				SetAnim(deadAnim);
				m_State = 1;
				cGame.PlaySound(1);
				return true;
			}
			else
			{
				int animToPlay = button1HitAnim;
				if(hpToLose > 1)
					animToPlay = button2HitAnim;
				SetAnim(animToPlay, damageAnim, false);
				return false;
			}
		}
		else
			return false;
	}
	
	private void UpdateBossCyclope()
	{
		// Set before the early return so the boss reference exists during cinematics and after the
		// fight ends.
		cGame.s_boss = this;
		if(m_State == 30 || cGame.IsCinematicActive())
			return;
		
		// Decremented before the switch, so case 4 waits 9 updates after m_Timer = 8 before it
		// attacks.
		--m_Timer;
		switch (m_State)
		{
			case 0:	// *****  Init
				cGame.s_boss = this;
				m_ActorFlags |= 0x20000;
				StopAllMovement();
				SetVelocityMinMaxX(-10000, 10000);
				SetVelocityMinMaxY(-10000, 10000);
				m_phyAttrib = 16777286;
				GetCurvePoints(11, 9);
				m_instanceIntArray[26] = 0;	// Attack counter
				m_Timer = 64;
				m_State = 42;
				break;
			case 1:	// *****  Die
				if(IsAnimEnded())
				{
					EndBossFight();
					SetAnim(5);
				}
				break;
			case 2:	// ****** Stunned: Shrek can punch the boss
				ForceEnemyToFaceShrek();
				TestToSendShrekPunchableEvent();
				// One stun allows more than 3 HP of damage only through the hit that crosses the
				// limit; after that the timer is zeroed so the boss hides this same frame.
				if(s_currentStunnedHPLost <= 3)
				{
					if(BossReceiveDamage(8, 4, 3, 3))
					{
						EndInteraction();
						break;
					}
				}
				else
					m_Timer = 0;
			
				if(m_Timer == 0)
					HideBossCyclope();
				break;
				 
			case 3:	// ***** Move to the target position
				ForceEnemyToFaceShrek();
				if(m_NextState != 42 
					&& IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect))
					BossCharmingBounceBackShrek(0);
				boolean stopX = StopWhenReachingThisPosX(m_instanceIntArray[0], false);
				boolean stopY = StopWhenReachingThisPosY(m_instanceIntArray[1], false);
				if(stopX && stopY)
				{
					StopAllMovement();
					if(m_NextState == 42)
					{
						m_Timer = 32;
						m_State = 42;
					}
					else
					{
						if(m_instanceIntArray[27] == 1)
							SetAnim(0);
						else
							SetAnim(9);
						m_Timer = 8;
						m_State = 4;
					}
				}
				break;
				
			case 4:	// ***** Before the attack
				if(IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect))
					BossCharmingBounceBackShrek(0);
				if(m_Timer < 0)
				{
					++m_instanceIntArray[26];
					if(m_instanceIntArray[27] == 1)
						SetAnim(2);
					else
						SetAnim(11);
					m_State = 20;
				}
				break;
			
			case 20:	// ****** Attacking
				if(IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect))
					BossCharmingBounceBackShrek(1);
				if(m_nCurrentAnim == 2)
				{
					if(m_nCurrentAnimTime >= 7
						&& m_nCurrentAnimTime <= 10)
					{
						int xSign =  m_isFlippedX ? 1 : -1;
						SetRect(s_rect, m_collisionRect);
						// Frames 7 to 10 test a box shifted 32 in front of the boss; from frame 14
						// the shift is behind it.
						MoveRect(s_rect, xSign << 5, 0);
						if(IsRectCrossing(s_rect, cGame.s_player.m_collisionRect))
							BossCharmingBounceBackShrek(1);
					}
					else if(m_nCurrentAnimTime >= 14)
					{
						int xSign =  m_isFlippedX ? -1 : 1;
						SetRect(s_rect, m_collisionRect);
						MoveRect(s_rect, xSign << 5, 0);
						if(IsRectCrossing(s_rect, cGame.s_player.m_collisionRect))
							BossCharmingBounceBackShrek(1);
					}
				}
				else if(m_nCurrentAFrame == _sprite.GetAFrames(m_nCurrentAnim) - 2)
				{
					// init projectile
					int xSign = m_isFlippedX ? 1 : -1;
					cActor proj	= CreateDefaultActorOfType(38, m_pX + 25 * xSign, m_pY - 40);
					proj.m_ActorFlags |= 0x20000;	
					proj.SetVelocityMinMaxX(-25600, 25600);
					// Horizontal speed of ±2048 toward the facing side.
					proj.m_mech[2] = xSign << 11;
				}
				if(IsAnimEnded())
				{
					// Grows by one for every 4 between the total HP and m_instanceIntArray[2],
					// e.g. 12 and 7 give 1, so three attacks run before the stun.
					int attackCount = (GetBossTotalHP()-m_instanceIntArray[2]) / 4;
					if(attackCount == 0)
					{							
						if(m_instanceIntArray[26] == 2)
						{
							m_instanceIntArray[26] = 0;
							BossCyclopeGotoIdle();
							m_Timer = 80;
						}
						else
							HideBossCyclope();
						return;
					}
					if(attackCount == 1)
					{
						if(m_instanceIntArray[26] == 3)
						{
							m_instanceIntArray[26] = 0;
							BossCyclopeGotoIdle();
							m_Timer = 80;
						}
						else
							HideBossCyclope();
						return;
					}
					if(attackCount == 2)
					{
						if(m_instanceIntArray[26] == 4)
						{
							m_instanceIntArray[26] = 0;
							BossCyclopeGotoIdle();
							m_Timer = 64;
						}
						else
							HideBossCyclope();
					}
				}
				break;
				
			case 42:	// ***** Hidden, choose the next position
				if(m_Timer <= 0)
				{
					StopAllMovement();
					int attackCount = (GetBossTotalHP()-m_instanceIntArray[2]) / 4;
					int attacksInCycle = 0;
					switch(attackCount)
					{
						case 0: attacksInCycle = 2;break;
						case 1: attacksInCycle = 3;break;
						case 2: attacksInCycle = 4;break;
						default: attacksInCycle = 0;
					}
					// The attack picked when the counter equals attacksInCycle-2 is the second-to-last of the
					// cycle and uses variant 2. With attackCount 1 (attacksInCycle 3), counters 0,1,2 give
					// variants 1,2,1, and the counter reaches 3 for the idle.
					if(m_instanceIntArray[26] == attacksInCycle-2)
					{
						m_instanceIntArray[27] = 2;
						SetAnim(10);
					}
					else
					{
						m_instanceIntArray[27] = 1;
						SetAnim(1);
					}

					int index;
					if (m_instanceIntArray[27] == 1)
						index = cGame.Random(m_instanceIntArray[9]);
					else
						index = cGame.Random(2) == 0 ? 0 : m_instanceIntArray[9] - 1;
					
					// Each curve point packs X in the upper 16 bits and Y in the lower 16, e.g.
					// 0x00A00050 gives X=160, Y=80.
					int targetX = m_instanceIntArray[index + 11] >> 16;
					int targetY = m_instanceIntArray[index + 11] & 0xFFFF;
					// Positions are 8.8 fixed point; the boss appears 120 below the target and
					// rises to it, e.g. target (160,80) places it at (40960, 51200).
					MoveActorTo(targetX<<8, (targetY+120)<<8);	// Start 120 below the target Y
					m_instanceIntArray[0] = targetX<<8;
					m_instanceIntArray[1] = targetY<<8;
					// Negative Y velocity (-2560) makes it rise; HideBossCyclope uses +2560 to
					// sink back 120.
					m_mech[3] = -10*(1<<8);
					
					m_State = 3;
					m_NextState = 4;
					StartProjectileAlert(targetX, 50, 32, false);	// Warning above the enemy to warn shrek
				}
				break;
		}
	}
	
	private void EndBossFight()
	{
		SendGlobalEvent(32);
		cGame.EndBossFight();
		StopAllMovement();
		m_State = 30;
	}

	private void HideBossCyclope()
	{
		StopAllMovement();
		m_instanceIntArray[0] = m_pX << 8;
		m_instanceIntArray[1] = (m_pY + 120) << 8;
		m_mech[3] = 10*(1<<8);
		if(m_instanceIntArray[27] == 1)
			SetAnim(1);
		else
			SetAnim(10);
		
		m_State = 3;
		m_NextState = 42;
	}

	private static int s_witchFromY = 0;

    private void UpdateBossWitch() {
        UpdateDetectionRect(
            this.GetExtraParam(3),
            this.GetExtraParam(4),
            this.GetExtraParam(1),
            this.GetExtraParam(2)
        );
        // The detection rect is updated before this early return, so it stays current during state
        // 30 and cinematics.
        if (this.m_State == 30 || cGame.IsCinematicActive()) {
            return;
        }
        switch (this.m_State) {
            case 0:
                cGame.s_boss = this;
                this.m_ActorFlags |= 131072;
                this.m_phyAttrib = 16777222;
                this.BossWitchStartNormalSequence();
                this.m_Timer = this.GetBossWitchDifficultyParam(88);
                return;
            case 1:
                if (this.IsAnimEnded()) {
                    this.EndBossFight();
                }

                return;
            case 2: {
                boolean isBlocking = false;
                this.TestToSendShrekPunchableEvent();
                this.ForceEnemyToFaceShrek();
                --this.m_Timer;
                if (this.m_Timer == 0) {
                    // Starts the attack sequence at entry 0. m_instanceIntArray[11] chooses the
                    // spell: 1 fires a wrist shot, anything else drops three bullets.
                    this.m_instanceIntArray[12] = 0;
                    this.m_instanceIntArray[11] = cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()][0];
                    this.BossWitchCastSpell();
                    this.m_instanceIntArray[9] = 3 + cGame.Random(3);
                    isBlocking = true;
                } else if (IsRectCrossing(
                    this.m_detectionRect,
                    cGame.s_player.m_collisionRect
                )) {
                    this.CheckForTouchEvents();
                    if (this.ConsumeEvent(8)) {
                        this.BossCharmingBounceBackShrek(0);
                        isBlocking = true;
                    } else {
                        // Net rule for the next three branches: Shrek is bounced back unless
                        // m_MCCurrentState is 7 and his collision rect does not overlap the
                        // witch's horizontally. A consumed event 8 always bounces.
                        boolean isShrekInPlayerState = IsDamagingStuff() || m_MCCurrentState == 7;
                        if (!isShrekInPlayerState) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        } else if (m_MCCurrentState != 7) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        } else if (cGame.s_player.m_collisionRect[2] >= this.m_collisionRect[0] && cGame.s_player.m_collisionRect[0] <= this.m_collisionRect[2]) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        }
                    }
                }

                if (isBlocking) {
                    return;
                }
                break;
            }
            case 3: {
                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.StopAllMovement();
                    if (this.m_NextState == 2) {
                        this.BossWitchStartNormalSequence();
                    }
                }

                return;
            }
            case 4:
                if (IsRectCrossing(
                    this.m_detectionRect,
                    cGame.s_player.m_collisionRect
                )) {
                    this.BossCharmingBounceBackShrek(0);
                }

                --this.m_Timer;
                if (this.m_Timer < 0) {
                    // Casts repeat while m_instanceIntArray[9] is positive. After that,
                    // m_instanceIntArray[12] moves to the next sequence entry. Running past the
                    // end starts the rise in state 12.
                    if (this.m_instanceIntArray[9] > 0) {
                        this.BossWitchCastSpell();
                    } else {
                        ++this.m_instanceIntArray[12];
                        if (this.m_instanceIntArray[12] >= cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()].length) {
                            this.SetAnim(5);
                            this.m_State = 12;
                        } else {
                            this.m_instanceIntArray[11] = cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()][this.m_instanceIntArray[12]];
                            this.m_instanceIntArray[9] = 3 + cGame.Random(3);
                        }
                    }
                }
            // Case 4 falls through to the shared break on purpose.
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            default:
                break;
            case 9:
                if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(1);
                    this.BossWitchMoveToInitialPosition();
                } else if (HasLanded()) {
                    this.StopAllMovement();
                    this.SetAnim(8);
                    this.BossStartBeingStunned();
                    this.StartEffect(11, 11, 0);
                    // The stun lasts 128 updates unless the HP-lost cap below ends it early.
                    this.m_Timer = 128;
                    this.m_State = 21;
                }

                return;
            case 12:
                if (this.m_nCurrentAnim == 5) {
                    if (this.IsAnimEnded()) {
                        // Clears bit value 4; state 23 sets it again before the drop.
                        this.m_phyAttrib &= -5;
                        this.EndEffect();
                        // Operator precedence makes this (m_pX ± 120) << 8, since + binds tighter
                        // than <<. Targets are kept in 1/256-pixel units; e.g. m_pX 100 facing +X
                        // gives 220 << 8 = 56320.
                        this.m_instanceIntArray[0] = this.m_pX + (this.m_isFlippedX ? 120 : -120) << 8;
                        this.m_instanceIntArray[1] = this.m_pY - 300 << 8;
                        this.SetVelocityMinMaxX(-10000, 10000);
                        this.SetVelocityMinMaxY(-10000, 10000);
                        // The gap from m_mech[4]/m_mech[5] to the target is split into 37 equal
                        // per-update velocities. Integer division truncates, so the stop checks
                        // below finish the approach.
                        this.m_mech[2] = (this.m_instanceIntArray[0] - this.m_mech[4]) / 37;
                        this.m_mech[3] = (this.m_instanceIntArray[1] - this.m_mech[5]) / 37;
                        s_witchFromY = this.m_pY;
                        // One pass while HP is above half of GetBossTotalHP(), two at half or
                        // below; e.g. total 12 and HP 6 gives 2.
                        this.m_instanceIntArray[9] = 1 + (this.m_instanceIntArray[2] > this.GetBossTotalHP() >> 1 ? 0 : 1);
                        this.SetAnim(6);
                        this.m_State = 12;
                        cGame.PlaySound(31);
                    }

                    return;
                }

                // m_zoom follows m_pY between s_witchFromY and the target Y. The target is stored
                // shifted by 8, so it is shifted back. It is reset to 100 on arrival.
                this.m_zoom = cGame.Lerp(100, 10, this.m_pY, s_witchFromY, this.m_instanceIntArray[1] >> 8);
                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.m_zoom = 100;
                    this.StopAllMovement();
                    this.m_State = 23;
                    this.m_Timer = 8;
                }

                return;
            case 20:
                if (IsRectCrossing(this.m_detectionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                if (this.IsLastFrame()) {
                    cGame.PlaySound(27);
                    --this.m_instanceIntArray[9];
                    // m_isFlippedX means facing +X, so offsets and velocities take +1 when
                    // flipped.
                    int kFlipScale = this.m_isFlippedX ? 1 : -1;
                    if (this.m_instanceIntArray[11] == 1) {
                        cActor uWrist;
                        if (this.m_nCurrentAnim == 1) {
                            uWrist = CreateDefaultActorOfType(105, this.m_pX + kFlipScale * 45, this.m_pY - 55);
                        } else {
                            uWrist = CreateDefaultActorOfType(105, this.m_pX + kFlipScale * 45, this.m_pY - 24);
                        }

                        uWrist.m_instanceActorArray[0] = this;
                        uWrist.m_ActorFlags |= 131072;
                        uWrist.SetVelocityMinMaxX(-25600, 25600);
                        // Base speed 3264 is reduced by the difficulty-scaled 1632. At 100% that
                        // gives 1632, signed by facing.
                        uWrist.m_mech[2] = kFlipScale * (3264 - this.GetBossWitchDifficultyParam(1632));
                        uWrist.m_isFlippedX = this.m_isFlippedX;
                    } else {
                        int kAreaMinX = cGame.s_cameraX - 120 + 15;
                        int kAreaMaxX = cGame.s_cameraX + 120 - 15;
                        // s_levelDifficulty is 1-based for this table.
                        boolean applyCupidPotion = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1];
                        int potionIndex = cGame.Random(3);
                        // The area is 210 px wide, so kStep is 105. Each gap is 70 plus
                        // cGame.Random(kStep - 70), which keeps the three drops at least 70 px
                        // apart.
                        int kStep = (kAreaMaxX - kAreaMinX) / 2;
                        int[] kXPositions = new int[3];
                        kXPositions[0] = 0;

                        for (int i = 1; i < 3; ++i) {
                            kXPositions[i] = kXPositions[i - 1] + 70 + cGame.Random(kStep - 70);
                        }

                        // The start is offset so the whole spread, kXPositions[2] wide, begins
                        // inside the area.
                        int kStartX = kAreaMinX + cGame.Random(kAreaMaxX - kAreaMinX - kXPositions[2]);

                        for (int i = 0; i < 3; ++i) {
                            cActor uBullet = CreateDefaultActorOfType(105, kXPositions[i] + kStartX, this.m_pY - 200 - cGame.Random(50));
                            uBullet.m_ActorFlags |= 131072;
                            uBullet.SetVelocityMinMaxY(-25600, 25600);
                            uBullet.m_mech[3] = 2016;
                            uBullet.SetAnim(10);
                            // At most one of the three drops carries the potion flag, and only
                            // when the roll above succeeded.
                            uBullet.m_instanceIntArray[6] = applyCupidPotion && i == potionIndex ? 1 : 0;
                            StartProjectileAlert(
                                kXPositions[i] + kStartX,
                                0,
                                32,
                                false
                            );
                        }

                        // A rain cast uses up every remaining cast of this sequence entry at once.
                        this.m_instanceIntArray[9] = 0;
                    }
                }

                if (this.IsAnimEnded()) {
                    this.m_State = 4;
                    this.SetAnim(0);
                    this.m_Timer = this.GetBossWitchDifficultyParam(32);
                    // After an entry's last cast, 48 extra updates are added. Anim 14 plays only
                    // if another entry follows.
                    if (this.m_instanceIntArray[9] == 0) {
                        this.m_Timer += 48;
                        if (this.m_instanceIntArray[12] + 1 < cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()].length) {
                            this.SetAnim(14);
                        }
                    }
                }

                return;
            case 21:
                if (this.m_nCurrentAnim == 8 && this.IsAnimEnded()) {
                    this.SetAnim(9);
                }

                // s_currentStunnedHPLost is static, so every boss shares it. Once it
                // exceeds 3, no more damage is taken and the timer is zeroed when anim 9 plays.
                if (s_currentStunnedHPLost <= 3) {
                    if (this.BossReceiveDamage(9, 11, 12, 12)) {
                        return;
                    }
                } else if (this.m_nCurrentAnim == 9) {
                    this.m_Timer = 0;
                }

                if (this.m_Timer > 0) {
                    this.TestToSendShrekPunchableEvent();
                }

                --this.m_Timer;
                if (this.m_Timer <= 0 && this.m_nCurrentAnim == 9) {
                    this.BossWitchMoveToInitialPosition();
                    this.EndEffect();
                }

                return;
            case 23:
                --this.m_Timer;
                if (this.m_Timer == 0) {
                    this.m_phyAttrib |= 4;
                    // Repositions above the player's X at the current height, then sets up the
                    // fall. The alert marks that X.
                    this.MoveActorTo(cGame.s_player.m_pX << 8, this.m_pY << 8);
                    this.m_mech[2] = 0;
                    this.m_mech[3] = 576;
                    this.m_mech[0] = 0;
                    this.m_mech[1] = 192;
                    this.SetVelocityMinMaxX(-10000, 10000);
                    this.SetVelocityMinMaxY(-10000, 10000);
                    StartProjectileAlert(this.m_pX, 0, 32, false);
                    this.SetAnim(7);
                    this.m_State = 9;
                }
        }

    }

    private void BossWitchStartNormalSequence() {
        this.m_phyAttrib |= 4;
        this.ConsumeEvent(65536);
        this.StopAllMovement();
        // Resets the shared stun HP counter for the next stun window.
        s_currentStunnedHPLost = 0;
        this.m_State = 2;
        this.SetAnim(14);
    }

    private void BossWitchMoveToInitialPosition() {
        // Picks the screen edge away from the player, 24 px inside the 120 px camera half-width. A
        // player left of the witch sends her to the right edge.
        int dstx = cGame.s_player.m_pX < this.m_pX ? cGame.s_cameraX + 120 - 24 : cGame.s_cameraX - 120 + 24;
        int dsty = this.GetFloorYStartingAtThisPoint(this.m_pX, this.m_pY, 8);
        this.m_instanceIntArray[0] = dstx << 8;
        this.m_instanceIntArray[1] = dsty << 8;
        int distX = Math.abs(dstx - this.m_pX);
        // Aims for about 8 px per update; e.g. 100 px gives 12 steps. Clamped to 1 so a
        // destination within 8 px does not divide by zero.
        int steps = distX / 8;
        if (steps == 0) {
            steps = 1;
        }

        this.SetVelocityMinMaxX(-10000, 10000);
        this.SetVelocityMinMaxY(-10000, 10000);
        this.m_mech[2] = (this.m_instanceIntArray[0] - this.m_mech[4]) / steps;
        this.m_mech[3] = (this.m_instanceIntArray[1] - this.m_mech[5]) / steps;
        // Facing is kept when there is no horizontal move. Elsewhere a flipped actor faces +X.
        this.m_isFlippedX = this.m_pX != dstx ? this.m_pX < dstx : this.m_isFlippedX;
        this.m_Timer = this.GetBossWitchDifficultyParam(32);
        this.SetAnim(6);
        this.m_State = 3;
        this.m_NextState = 2;
    }

    private void BossWitchCastSpell() {
        this.m_State = 20;
        if (this.m_instanceIntArray[11] == 1) {
            this.SetAnim(1 + cGame.Random(2));
        } else {
            this.SetAnim(17);
        }

    }

    private int GetBossDifficultyIndex() {
        // Remaining HP in m_instanceIntArray[2] maps to a tier of 4: HP 1–4 gives 0, 5–8 gives 1.
        // The result is clamped to the table, so 0 or large HP still index safely.
        int index = (this.m_instanceIntArray[2] - 1) / 4;
        index = cGame.ConstrainToRange(index, 0, cGame.s_bossDifficultyPercent.length - 1);
        return index;
    }

    private int GetBossWitchDifficultyParam(int value) {
        // Scales a base value by the tier percentage with truncation; e.g. 150% of 32 is 48.
        return cGame.s_bossDifficultyPercent[this.GetBossDifficultyIndex()] * value / 100;
    }

    private void UpdateHorseman() {
        if (this.m_State == 30 || cGame.IsCinematicActive()) {
            return;
        }
        // The timer drops once per update before any state runs, so a state that sets it is
        // already one lower on its next update.
        --this.m_Timer;
        switch (this.m_State) {
            case 0:
                this.m_ActorFlags |= 131072;
                this.StopAllMovement();
                this.SetVelocityMinMaxX(-10000, 10000);
                this.SetVelocityMinMaxY(-10000, 10000);
                cGame.s_boss = this;
                this.m_phyAttrib = 16777222;
                this.GetCurvePoints(11, 9);
                this.m_instanceIntArray[26] = 0;
                this.m_Timer = 64;
                this.m_State = 42;
                this.m_phyAttrib |= 64;
                return;
            case 1:
                if (this.IsAnimEnded()) {
                    this.EndBossFight();
                }

                return;
            case 2:
                this.ForceEnemyToFaceShrek();
                this.TestToSendShrekPunchableEvent();
                if (s_currentStunnedHPLost <= 3) {
                    if (this.BossReceiveDamage(8, 2, 3, 3)) {
                        EndInteraction();
                        return;
                    }
                } else {
                    this.m_Timer = 0;
                }

                // Zeroing the timer above makes the horseman hide on the same update the HP cap is
                // reached.
                if (this.m_Timer == 0) {
                    this.HideHorseman();
                }
                break;
            case 3:
                this.ForceEnemyToFaceShrek();
                // No bounce while sinking to hide, since m_NextState is 42.
                if (this.m_NextState != 42 && IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.StopAllMovement();
                    if (this.m_NextState == 42) {
                        this.m_Timer = 32;
                        this.m_State = 42;
                        return;
                    } else {
                        // Stage counts HP lost in steps of 4; e.g. total 12 and HP 7 gives stage
                        // 1.
                        int stage = (this.GetBossTotalHP() - this.m_instanceIntArray[2]) / 4;
                        if (stage == 0) {
                            this.GoToIdle();
                            this.m_Timer = 80;
                        } else if (stage == 1) {
                            this.SetAnim(4);
                            this.m_State = 20;
                        } else {
                            ++this.m_instanceIntArray[26];
                            this.SetAnim(4 + cGame.Random(2));
                            this.m_State = 20;
                        }

                        if (this.m_State == 20) {
                            // The actor named by extra param 5 must exist; its result is used
                            // without a null check.
                            cActor linkedActor = cGame.GetActorByUID(this.GetExtraParam(5));
                            linkedActor.SetAnim(1);
                            linkedActor.StopAllMovement();
                            linkedActor.m_State = 43;
                        }
                    }
                }
            // Case 3 falls through to the shared break on purpose.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            default:
                break;
            case 20:
                if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                // Projectiles spawn 3 frames before the animation's last frame.
                if (this.m_nCurrentAFrame == this._sprite.GetAFrames(this.m_nCurrentAnim) - 3) {
                    if (this.m_nCurrentAnim == 4) {
                        int kFlipScale = this.m_isFlippedX ? 1 : -1;
                        cActor uAx = CreateDefaultActorOfType(123, this.m_pX + kFlipScale * 25, this.m_pY - 33);
                        uAx.m_ActorFlags |= 131072;
                        uAx.SetVelocityMinMaxX(-25600, 25600);
                        // kFlipScale << 11 gives ±2048.
                        uAx.m_mech[2] = kFlipScale << 11;
                    } else if (this.m_nCurrentAnim == 5) {
                        // This area is 190 px wide, so kStep is 95 and each random gap part is
                        // cGame.Random(25).
                        int kAreaMinX = cGame.s_cameraX - 120 + 25;
                        int kAreaMaxX = cGame.s_cameraX + 120 - 25;
                        boolean applyCupidPotion = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1];
                        int potionIndex = cGame.Random(3);
                        int kStep = (kAreaMaxX - kAreaMinX) / 2;
                        int[] kXPositions = new int[3];
                        kXPositions[0] = 0;

                        for (int i = 1; i < 3; ++i) {
                            kXPositions[i] = kXPositions[i - 1] + 70 + cGame.Random(kStep - 70);
                        }

                        int kStartX = kAreaMinX + cGame.Random(kAreaMaxX - kAreaMinX - kXPositions[2]);

                        for (int i = 0; i < 3; ++i) {
                            cActor uFruit = CreateDefaultActorOfType(131, kXPositions[i] + kStartX, this.m_pY - 200 - cGame.Random(50));
                            uFruit.m_ActorFlags |= 131072;
                            uFruit.m_instanceIntArray[6] = applyCupidPotion && i == potionIndex ? 1 : 0;
                            StartProjectileAlert(
                                kXPositions[i] + kStartX,
                                0,
                                32,
                                false
                            );
                        }
                    }
                }

                if (this.IsAnimEnded()) {
                    int stage = (this.GetBossTotalHP() - this.m_instanceIntArray[2]) / 4;
                    if (stage == 1) {
                        this.GoToIdle();
                        this.m_Timer = 64;
                    } else if (stage == 2) {
                        // In stage 2, after m_instanceIntArray[26] reaches 3 emergences, the
                        // horseman rests in idle for 48 updates. Otherwise it hides again at once.
                        if (this.m_instanceIntArray[26] == 3) {
                            this.m_instanceIntArray[26] = 0;
                            this.GoToIdle();
                            this.m_Timer = 48;
                        } else {
                            this.HideHorseman();
                        }
                    }

                    // State 2 means idle was entered above. The linked actor, if idle too, is sent
                    // back to state 42.
                    if (this.m_State == 2) {
                        cActor linkedActor = cGame.GetActorByUID(this.GetExtraParam(5));
                        if (linkedActor.m_State == 2) {
                            linkedActor.m_Timer = 32;
                            linkedActor.m_State = 42;
                        }
                    }
                }
                break;
            case 42:
                if (this.m_Timer > 0) {
                    return;
                }

                if (this.m_Timer == 0) {
                    this.StopAllMovement();
                    // m_instanceIntArray[9] is the count of packed points stored from index 11, as
                    // filled by GetCurvePoints(11, 9) in state 0. A count of zero is not valid
                    // input for Random here.
                    int index = cGame.Random(this.m_instanceIntArray[9]);
                    // Curve points are packed as (x << 16) | y
                    int x = this.m_instanceIntArray[index + 11] >> 16;
                    int y = this.m_instanceIntArray[index + 11] & 0xffff;

                    // Steps the index, wrapping at both ends, until the point is at least 60 px
                    // from the player's X. y is refreshed in the loop header and x in the body, so
                    // they stay paired. At least one stored point must be 60 px or more from the
                    // player, or this never exits.
                    for (; Math.abs(x - cGame.s_player.m_pX) < 60; y = this.m_instanceIntArray[index + 11] & 0xffff) {
                        if (x < cGame.s_player.m_pX) {
                            ++index;
                            if (index >= this.m_instanceIntArray[9]) {
                                index = 0;
                            }
                        } else {
                            --index;
                            if (index < 0) {
                                index = this.m_instanceIntArray[9] - 1;
                            }
                        }

                        x = this.m_instanceIntArray[index + 11] >> 16;
                    }

                    // Starts 120 px below the chosen point and rises to it with velocity -2560.
                    // HideHorseman does the reverse.
                    this.MoveActorTo(x << 8, y + 120 << 8);
                    this.m_instanceIntArray[0] = x << 8;
                    this.m_instanceIntArray[1] = y << 8;
                    this.m_mech[3] = -2560;
                    this.SetAnim(1);
                    this.m_State = 3;
                    this.m_NextState = 2;
                }
        }

    }

    private void HideHorseman() {
        this.StopAllMovement();
        this.m_instanceIntArray[0] = this.m_pX << 8;
        // Sinks 120 px from the current spot, mirroring the rise in state 42.
        this.m_instanceIntArray[1] = this.m_pY + 120 << 8;
        this.m_mech[3] = 2560;
        this.SetAnim(1);
        this.m_State = 3;
        this.m_NextState = 42;
    }

    private void GoToIdle() {
        // Resets the shared stun HP counter before each idle window.
        s_currentStunnedHPLost = 0;
        this.BossStartBeingStunned();
        this.SetAnim(8);
        this.m_State = 2;
    }

    private void UpdateCat() {
        UpdateDetectionRect(
            this.GetExtraParam(2),
            this.GetExtraParam(3),
            this.GetExtraParam(0),
            this.GetExtraParam(1)
        );
        --this.m_Timer;
        switch (this.m_State) {
            case 0:
                // Waits until the partner actor in slot 0 is assigned.
                if (this.m_instanceActorArray == null || this.m_instanceActorArray[0] == null) {
                    this.m_ActorFlags = this.m_ActorFlags;
                    return;
                }

                this.m_phyAttrib = 16777219;
                // Drops 35 px to the side of the partner facing the camera, 150 px above it.
                int kOffset = cGame.s_cameraX >= this.m_instanceActorArray[0].m_pX ? 1 : -1;
                this.MoveActorTo(this.m_instanceActorArray[0].m_pX + kOffset * 35 << 8, this.m_instanceActorArray[0].m_pY - 150 << 8);
                this.m_isFlippedX = this.m_pX > this.m_instanceActorArray[0].m_pX;
                this.StopAllMovement();
                this.SetAnim(78, 79, false);
                // Only one of these tutorials starts per entry, tutorial 1 taking precedence.
                if (TestTutorial(1)) {
                    DeactivateTutorial(1);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(8);
                } else if (TestTutorial(4)) {
                    DeactivateTutorial(4);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(10);
                }

                this.m_State = 9;
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            default:
                break;
            case 4:
                if (this.m_Timer < 0) {
                    this.SetAnim(80);
                    if (this.m_instanceActorArray[1] != null) {
                        this.m_instanceActorArray[1].StopAnim();
                    }

                    this.m_State = 12;
                }
                break;
            case 12:
                if (this.IsAnimEnded()) {
                    // -161 is ~160, which clears bit values 32 and 128.
                    this.m_ActorFlags &= -161;
                    this.m_State = 1;
                }
                break;
            case 9:
                // Waits out cinematics and the fall before landing logic.
                if (cGame.IsCinematicActive() || !HasLanded()) {
                    return;
                }

                this.StopAllMovement();
                this.m_instanceActorArray[0].m_isFlippedX = this.m_pX > this.m_instanceActorArray[0].m_pX;
                if (TestTutorial(2)) {
                    DeactivateTutorial(2);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(9);
                }

                if (this.IsTouchingActor(cGame.s_player)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                this.m_phyAttrib = 16777223;
                this.m_State = 6;
                SendGlobalEvent(32);
                this.m_instanceActorArray[0].SendEvent(65536);
        }
    }

    private static void ApplyBombDamage(cActor bomb, int extra) {
        ApplyDamage(1, 53);
        cGame.PlaySound(28);
        // Pushes the player away from the bomb's side.
        int direction = cGame.s_player.m_pX < bomb.m_pX ? -1 : 1;
        cGame.s_player.StartBouncing(direction, 9, 2048, 4096, 128, 512);
    }

    private void UpdateProjectile() {
        // Global event 16 overrides every state: the projectile swaps sprite, plays animation 7
        // and dies.
        if (TestGlobalEvent(16)) {
            _sprite = cGame.GetSprite(12, 2);
            StartPlayAnimAndDie(7);
            return;
        }
        if (m_actorType != 11) {
            UpdateDetectionRect(GetExtraParam(2), GetExtraParam(3), GetExtraParam(0), GetExtraParam(1));
        }
        // m_Timer counts down on every update, even before state 0 sets it. Types 14, 36 and 50
        // time out once it goes below zero, e.g. 40 frames after launch for type 14.
        m_Timer--;

        switch (m_State) {
            case 0:
                // Type 38 does not get these two physics flags.
                if (m_actorType != 38) {
                    m_phyAttrib |= 0x1000000;
                    m_phyAttrib |= 2;
                }

                // Limits are 0x6400 = 25600 = 100 << 8, the same 8-bit fixed point used for
                // MoveActor offsets, e.g. 55 << 8 = 14080.
                SetVelocityMinMaxX(-0x6400, 0x6400);
                SetVelocityMinMaxY(-0x6400, 0x6400);

                if (m_updateType == 14) {
                    // The signs here and below depend on which side of the player the projectile
                    // starts.
                    m_mech[2] = (m_pX < cGame.s_player.m_pX ? 5 << 8 : -(5 << 8));
                    m_mech[3] = 25;
                    m_mech[0] = (m_pX < cGame.s_player.m_pX ? 1 << 8 : -(1 << 8));
                    m_mech[1] = 25;

                    // Moves the spawn point 55 units toward the player and 25 up, in 8-bit fixed
                    // point.
                    if (m_pX < cGame.s_player.m_pX) {
                        MoveActor(55 << 8, -25 << 8);
                    } else {
                        MoveActor(-55 << 8, -25 << 8);
                    }

                    SetExtraParam(4, 0);
                    m_Timer = 40;
                    m_State = 6;
                    return;
                } else if (m_updateType == 26) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 16) {
                    if (m_actorType == 94) {
                        m_mech[3] = 5 * 256 + 128;
                    } else {
                        m_mech[3] = 7 * 256 + 128;
                    }

                    m_mech[1] = 89;
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 34) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 35) {
                    m_mech[2] = 0;
                    m_mech[3] = 6 * 256;
                    m_mech[1] = 89;
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 59) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 15) {
                    m_mech[2] = 0;
                    m_mech[3] = 10 * 256;

                    if (m_isFlippedX != (cGame.s_player.m_pX > m_pX)) {
                        m_mech[2] = -m_mech[2];
                    }

                    m_mech[0] = 0;
                    m_mech[1] = 256;
                    SetExtraParam(4, 0);
                    int bottomY = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);
                    AttachProjectileShadow(m_pX, bottomY, 20);
                    m_State = 6;
                    return;
                } else if (m_updateType == 36) {
                    m_mech[2] = (m_pX < cGame.s_player.m_pX ? 12 << 8 : -(12 << 8));
                    m_mech[3] = -256;
                    m_mech[0] = (m_pX < cGame.s_player.m_pX ? 76 : -76);
                    m_mech[1] = 128;
                    MoveActor((m_pX < cGame.s_player.m_pX ? 70 * 256 : -70 * 256), -38 * 256);
                    SetExtraParam(4, 0);
                    m_Timer = 56;
                    m_State = 6;
                    return;
                } else if (m_updateType == 50) {
                    m_mech[2] = (m_isFlippedX ? 12 << 8 : -(12 << 8));
                    m_mech[3] = -256;
                    m_mech[0] = (m_isFlippedX ? 76 : -76);
                    m_mech[1] = 128;
                    MoveActor((m_isFlippedX ? 46 * 256 : -46 * 256), -30 * 256);
                    SetExtraParam(4, 0);
                    m_Timer = 56;
                    m_State = 6;
                    return;
                } else if (m_updateType == 53) {
                    m_mech[3] = 10 * 256;
                    m_State = 6;
                    return;
                }

                // Any update type not handled above parks in state 2 and falls through into case
                // 2, which returns, so such a projectile does nothing until another path changes
                // its state.
                m_State = 2;
            case 2:
                return;
            case 1:
                // m_instanceActorArray[0] is the owner. Its m_instanceIntArray[6] counts
                // projectiles still alive, and the owner gets event 524288 only when the last one
                // is removed.
                if (m_instanceActorArray != null) {
                    if (m_instanceActorArray[0] != null && m_instanceActorArray[0].m_instanceIntArray != null && m_instanceActorArray[0].m_instanceIntArray.length > 6) {
                        if (--m_instanceActorArray[0].m_instanceIntArray[6] == 0) {
                            m_instanceActorArray[0].SendEvent(524288);
                        }
                    }
                }

                cGame.RemoveActor(this);
                break;
            case 5:
                m_mech[0] = 1 * 256 * 4;
                m_mech[1] = -2 * 256 * 4;
                SetVelocityMinMaxX(0, 3 * 256 * 4);
                SetVelocityMinMaxY(-6 * 256 * 4, 0);
                return;
            case 6:
                if (m_updateType == 14) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                    } else {
                        // Event 0x0800 knocks the projectile back the way the player faces and
                        // sets mode 2, so it can now hit its owner instead of the player.
                        if (ConsumeEvent(0x0800)) {
                            if (m_isFlippedX) {
                                MoveActor(-60 * 256, 0);
                            } else {
                                MoveActor(60 * 256, 0);
                            }

                            m_mech[2] = (cGame.s_player.m_isFlippedX ? -(10 << 8) : 10 << 8);
                            m_mech[3] = 25;
                            m_mech[0] = (cGame.s_player.m_isFlippedX ? -(6 << 8) / 4 : (6 << 8) / 4);
                            m_mech[1] = 25;
                            m_instanceIntArray[0] = 2;
                        }

                        // m_instanceIntArray[0] is the type 14 mode: 0 in flight, 1 touching the
                        // player, 2 knocked back. Damage is held until the player's rect stops
                        // crossing or the projectile lands.
                        if (m_instanceIntArray[0] == 0 && !IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            m_instanceIntArray[0] = 1;
                        }

                        if (m_instanceIntArray[0] == 1 && !IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            m_State = 1;
                            ApplyBombDamage(this, 1);
                            SetExtraParam(4, 1);
                            StopAllMovement();
                            return;
                        }

                        // Mode 2 hits the owner only when there is one; without one, the
                        // projectile flies on until it lands or times out.
                        if (m_instanceIntArray[0] == 2 && m_instanceActorArray != null && m_instanceActorArray[0] != null && IsRectCrossing(m_instanceActorArray[0].m_collisionRect, m_collisionRect)) {
                            m_instanceActorArray[0].performAction(53, 53, -1);
                            StopAllMovement();
                            m_State = 1;
                            return;
                        }

                        if (HasLanded()) {
                            if (m_instanceIntArray[0] == 1) {
                                ApplyBombDamage(this, 1);
                                SetExtraParam(4, 1);
                            }

                            StopAllMovement();
                            m_State = 1;
                        }
                    }

                    // A projectile still in flight is offered as punchable unless it already is
                    // the active interaction object.
                    if (m_State == 6) {
                        if (m_ActiveInteractionObj != this) {
                            TestToSendShrekPunchableEvent();
                        }
                    }
                } else if (m_updateType == 26) {
                    boolean bExit = false;

                    // With an owner, the projectile leaves once it is more than 120 units past the
                    // camera on the side away from the owner. Without one, it waits to land.
                    if (m_instanceActorArray != null && m_instanceActorArray[0] != null) {
                        if (m_instanceActorArray[0].m_pX > cGame.s_player.m_pX) {
                            bExit = ((m_pX - cGame.s_cameraX) < -120);
                        } else {
                            bExit = ((m_pX - cGame.s_cameraX) > 120);
                        }

                        if (bExit) {
                            m_State = 1;
                            return;
                        }
                    } else if (HasLanded()) {
                        StopAllMovement();
                        m_State = 11;
                    }

                    // A hit in flight moves to state 11 with ExtraParam 4 already at 1, so the
                    // landing blast skips its own damage.
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 11;
                        cGame.s_player.Hurt(this, 1, false);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }
                } else if (m_updateType == 16) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    if (HasLanded()) {
                        cGame.PlaySound(27);
                        StopAllMovement();
                        m_State = 11;
                        EndEffect();
                        return;
                    }
                } else if (m_updateType == 34 || m_updateType == 35) {
                    boolean bExit = false;
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    // Type 34 leaves once it is more than 240 units past the camera in the
                    // direction set by the sign of m_mech[2]. Type 35 ends when it lands instead.
                    if (m_updateType == 34) {
                        if (m_mech[2] < 0) {
                            bExit = ((m_pX - cGame.s_cameraX) < -240);
                        } else {
                            bExit = ((m_pX - cGame.s_cameraX) > 240);
                        }

                        if (bExit) {
                            m_State = 1;
                            return;
                        }
                    } else if (HasLanded()) {
                        EndEffect();
                        StopAllMovement();
                        m_State = 11;
                        return;
                    }
                } else if (m_updateType == 59) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    boolean bExit = false;
                    if (m_mech[2] < 0) {
                        bExit = ((m_pX - cGame.s_cameraX) < -240);
                    } else {
                        bExit = ((m_pX - cGame.s_cameraX) > 240);
                    }

                    if (bExit) {
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 15) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        EndInteraction();
                        return;
                    }

                    if (HasLanded()) {
                        EndEffect();
                        StopAllMovement();
                        m_State = 11;
                        return;
                    }
                } else if (m_updateType == 36) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                        return;
                    }

                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        ApplyBombDamage(this, 1);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }

                    if (HasLanded()) {
                        StopAllMovement();
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 50) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                        return;
                    }

                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        ApplyBombDamage(this, 1);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }

                    if (HasLanded()) {
                        StopAllMovement();
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 53) {
                    if (HasLanded()) {
                        StopAllMovement();
                        StartPlayAnimAndDie(0);
                        return;
                    }
                } else {
                    if (HasLanded()) {
                        // Whether the blast lands on the player depends on m_lastCollidedActor, a
                        // static shared by every actor, so it must be read on the frame the
                        // collision is recorded.
                        StartProjectileExplosion((m_lastCollidedActor == cGame.s_player));
                        return;
                    }
                }

                break;
            case 11:
                // These types damage once per projectile: ExtraParam 4 is set to 1 after a hit,
                // and the in-flight hit paths set it too, so the landing blast cannot hit a second
                // time.
                if (m_updateType == 16 || m_updateType == 26 || m_updateType == 35 || m_updateType == 15) {
                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_detectionRect) && GetExtraParam(4) == 0 && m_nCurrentAnim != 26) {
                        if (m_updateType != 15) {
                            ApplyBombDamage(this, 1);
                        } else {
                            cGame.s_player.Hurt(this, 1, false);
                        }

                        SetExtraParam(4, 1);
                    }

                    // Landing plays a type-specific animation on the first frame in state 11: 38
                    // for 16, 3 for 15, 42 for 26, 25 otherwise. 25 and 38 chain into 26, which
                    // removes the actor when it ends, while 3 and 42 remove it directly.
                    if (m_nCurrentAnim != 25 && m_nCurrentAnim != 38 && m_nCurrentAnim != 3 && m_nCurrentAnim != 42) {
                        if (m_nCurrentAnim == 26) {
                            if (IsAnimEnded()) {
                                cGame.RemoveActor(this);
                            }
                        } else if (m_updateType == 16) {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(38);
                        } else if (m_updateType == 15) {
                            SetAnim(3);
                        } else if (m_updateType == 26) {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(42);
                        } else {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(25);
                        }
                    } else {
                        if (IsAnimEnded()) {
                            if (m_nCurrentAnim != 42 && m_nCurrentAnim != 3) {
                                SetAnim(26);
                            } else {
                                cGame.RemoveActor(this);
                            }

                            // Spawns one type 8 actor when slot 6 is 1, at most while the boss
                            // counter in slot 10 is below 3. With 3 already counted, nothing more
                            // spawns.
                            if ((m_updateType == 16 || m_updateType == 26 || m_updateType == 35) && (m_instanceIntArray[6] == 1) && cGame.s_boss.m_instanceIntArray[10] < 3) {
                                cGame.s_boss.m_instanceIntArray[10]++;
                                CreateDefaultActorOfType(8, m_pX, m_pY);
                            }
                        }
                    }
                } else {
                    StopAllMovement();

                    // Animation 2 is set by StartProjectileExplosion for a landing not on the
                    // player. Only other animations hurt by contact, and they do so on every frame
                    // the rects cross.
                    boolean bDamaged = (m_nCurrentAnim == 2);
                    if (!bDamaged) {
                        CopyRectTo(m_collisionRect, s_aoeRect);

                        if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            cGame.s_player.Hurt(5 * 1024, 0, 1, false);
                        }
                    }

                    if (IsAnimEnded()) {
                        m_State = 1;
                    }
                }

                // Bit 4 of m_phyAttrib is cleared on every frame the projectile spends in state
                // 11.
                m_phyAttrib = m_phyAttrib & ~4;
                break;
        }
    }

    /**
     * Ends a generic projectile. A landing animation (anim 1) on the player goes straight to state
     * 1 for removal. Otherwise it plays animation 2. An airborne projectile switches to the
     * explosion sprite and animation 8.
     */
    private void StartProjectileExplosion(boolean bExplodeOnPlayer) {
        EndEffect();

        boolean bIsLand = (m_nCurrentAnim == 1);
        m_State = 11;

        if (bIsLand) {
            if (bExplodeOnPlayer) {
                m_State = 1;
            } else {
                SetAnim(2);
            }

            // Tells whatever physical actor was last hit that a projectile struck it.
            if (m_lastCollidedPhysicalActor != null) {
                m_lastCollidedPhysicalActor.SendEvent(0x00010000);
            }
        } else {
            _sprite = cGame.GetSprite(12, 2);
            SetAnim(8);
        }

        if (bExplodeOnPlayer) {
            cGame.s_player.Hurt(this, 1, true);
        }

        // Clears actor flag 0x800 once the projectile has exploded.
        m_ActorFlags = m_ActorFlags & ~0x800;
    }

    /**
     * Registers this projectile as an interactive object only while it crosses the player's
     * detection rect. A null detection rect never matches.
     */
    private void TestToSendShrekPunchableEvent() {
        if (cGame.s_player.m_detectionRect != null && IsRectCrossing(m_collisionRect, cGame.s_player.m_detectionRect)) {
            AddInteractiveObject(this, 1);
        }
    }

    /**
     * Follows the waypoint chain from the id in ExtraParam 0 and stores each point from index
     * offset on, then writes the count to index 9. The chain must end on an id that converts to
     * -1, and offset plus count must stay below 9 or the count overwrites a point.
     */
    private void GetCurvePoints(int offset, int countIndex) {
        int wpIndex = ConvertUniqueIdToWaypointID(GetExtraParam(0));

        SafeSetCurrentDestWayPoint(wpIndex);

        int count = 0;
        int nextWayPointId;

        do {
            // GetWayPoint fills the shared static m_lastGetWayPoint, so it is read right after the
            // call, before anything else can refill it.
            GetWayPoint(m_CurrentDestWayPointId);

            // x in the high 16 bits, y in the low 16 bits
            m_instanceIntArray[offset + count] = (m_lastGetWayPoint[0] << 16) + m_lastGetWayPoint[1];

            // Packing adds rather than ORs, so y must be in 0..65535. For example x = 100, y = 50
            // gives 100 * 65536 + 50 = 6553650.
            count++;

            nextWayPointId = ConvertUniqueIdToWaypointID(m_lastGetWayPoint[2]);

            if (nextWayPointId != -1) {
                SafeSetCurrentDestWayPoint(nextWayPointId);
            }
        } while (nextWayPointId != -1);

        // Slot 9 holds the number of points stored.
        m_instanceIntArray[9] = count;
    }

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
                GetCurvePoints(13, 9);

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
                boolean stopX = StopWhenReachingThisPosX(m_instanceIntArray[0], false);
                boolean stopY = StopWhenReachingThisPosY(m_instanceIntArray[1], false);

                // Contact knockback is skipped while slot 11 is 0, which state 21 sets for the
                // flight away after a stun.
                if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect) && m_instanceIntArray[11] != 0) {
                    BossCharmingBounceBackShrek(1);
                }

                if (stopX && stopY) {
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
                    int stage = (GetBossTotalHP() - m_instanceIntArray[2]) / 4;

                    if (stage > 0) {
                        if (m_instanceIntArray[29] == -1) {
                            m_instanceIntArray[29] = 0;
                            m_instanceIntArray[28] = 7;
                            m_instanceIntArray[30] = 3;
                        } else if ((stage > 1) && m_instanceIntArray[29] != 1) {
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

                if (m_pX > cGame.s_player.m_pX) {
                    // Chase speed is 8.8 fixed point toward the player, capped at 8 pixels per
                    // update.
                    m_mech[2] = Math.max((cGame.s_player.m_pX - m_pX) << 8, -(8 << 8));
                } else {
                    m_mech[2] = Math.min((cGame.s_player.m_pX - m_pX) << 8, (8 << 8));
                }

                if (m_nCurrentAnim != 2) {
                    SetAnim(2);
                }

                // When exactly aligned, the current facing is kept.
                m_isFlippedX = m_pX == cGame.s_player.m_pX ? m_isFlippedX : m_pX < cGame.s_player.m_pX;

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
                    final int iCarriesPotion = rand < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1] ? 1 : 0;
                    final int iDirFactor = m_isFlippedX ? 1 : -1;

                    cActor arrow = CreateDefaultActorOfType(67, m_pX + iDirFactor * 14, m_pY - 4);
                    arrow.m_isFlippedX = m_isFlippedX;
                    arrow.m_ActorFlags |= 0x20000;
                    arrow.SetVelocityMinMaxX(-100 << 8, 100 << 8);
                    arrow.m_mech[2] = iDirFactor * 384 * (5 - m_instanceIntArray[28]);
                    // The volley's last arrow (count 1) carries the potion when the roll succeeds.
                    arrow.m_instanceIntArray[6] = iCarriesPotion != 0 && m_instanceIntArray[28] == 1 ? 1 : 0;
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
                                int iMinGap = 80;
                                int iPotionArrowIndex;
                                int iGivesPotion;

                                // Zeroing the count lets this volley fire only once.
                                m_instanceIntArray[28] = 0;

                                iGivesPotion = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1] ? 1 : 0;
                                iPotionArrowIndex = cGame.Random(iArrowCount);

                                int[] xPositions = new int[iArrowCount];
                                xPositions[0] = 0;
                                for (int i = 1; i < iArrowCount; i++) {
                                    // Each gap is 80 plus a random share, so iAreaSide must exceed
                                    // 80 for the random range to be positive.
                                    xPositions[i] = xPositions[i - 1] + iMinGap + cGame.Random(iAreaSide - iMinGap);
                                }

                                // The whole spread is shifted by a random amount within the room
                                // left between its width and iXEnd.
                                int iRandomPos = iXStart + cGame.Random(iXEnd - iXStart - xPositions[iArrowCount - 1]);

                                for (int i = 0; i < iArrowCount; i++) {
                                    cActor arrow = CreateDefaultActorOfType(67, xPositions[i] + iRandomPos, m_pY - 50 - cGame.Random(50));

                                    arrow.m_ActorFlags |= 0x20000;
                                    arrow.m_instanceIntArray[6] = iGivesPotion != 0 && i == iPotionArrowIndex ? 1 : 0;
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
                if (s_currentStunnedHPLost <= 3) {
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
        int iPointX = m_instanceIntArray[13 + m_instanceIntArray[11]] >> 16;
        int iPointY = m_instanceIntArray[13 + m_instanceIntArray[11]] & 0xffff;
        int iTotalTime;
        // Arithmetic shift, so x is a signed 16-bit value, while y is read back unsigned.
        m_isFlippedX = iPointX > m_pX;
        // Travel time scales with x distance only, e.g. dx 70 gives 11 updates and dx 0 gives 1,
        // which avoids dividing by zero.
        iTotalTime = Math.abs(iPointX - m_pX) / 7 + 1;

        // Targets are stored in the same <<8 scale as m_mech[4] and m_mech[5], and states 3 and 21
        // compare against them.
        m_instanceIntArray[0] = iPointX << 8;
        m_instanceIntArray[1] = iPointY << 8;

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
                final int iFloorY = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);

                CreateSpawnPoint(m_pX + 12, iFloorY, 0);
            }
        }

        cGame.SaveCheckpointInformation();

        cGame.CheckpointSaveCamera();
        cGame.CheckPointSaveModifiedActorsFlags();
    }

    final void SetStatePointer(int iFlags, int iPointer) {
        // The top 8 bits hold flags and the low 24 bits the pointer, e.g. flags 0x01000000 and
        // pointer 0x123 give 0x01000123.
        m_stateIndex = (iFlags & 0xFF000000) | (iPointer & 0xFFFFFF);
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

    private void SetSpeedToPoint(int iX, int iY, int iAcceleration, int iMaxSpeed) {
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

        m_mech[0] = ((iAcceleration * iNormalX) >> 8);
        m_mech[1] = ((iAcceleration * iNormalY) >> 8);

        // iMaxSpeed caps each axis in proportion to the direction, so a straight horizontal move
        // gets a vertical cap of zero.
        int iSpeedX = Math.abs((iMaxSpeed * iNormalX) >> 8);
        int iSpeedY = Math.abs((iMaxSpeed * iNormalY) >> 8);

        SetVelocityMinMaxX(-iSpeedX, iSpeedX);
        SetVelocityMinMaxY(-iSpeedY, iSpeedY);
    }

/**
 * An actor in the game world. Positions shifted left by 8 are the units passed to MoveActor and
 * MoveActorTo. performAction dispatches numbered actions and returns a result code.
 */
	
	/**
	 * Shared waypoint buffer. Indices 0 and 1 hold the position and index 2 the unique id of the
	 * next waypoint.
	 */
	static 
	{
		m_lastGetWayPoint = new int[ 5 ];
	}


	  private int performAction( final int receivedEvents, final int actionType, final int u32Param )
    {
        // 63 is returned for every action that sets no result of its own.
        int res = 63;

        switch( actionType )
        {
            case 2:
                {
                    // Enemy hits MC
                    cGame.s_player.Hurt(this, u32Param, false);
                }
                break;

            case 3:
                {
                    if( ( receivedEvents & 8 ) != 0
                        && m_actorType != 27
                     )
                    {
                        cGame.s_player.StartStepOnEnemyJump(99);
                    }

                    if( m_instanceActorArray != null )
                    {
                        for(int i = 0; i < m_instanceActorArray.length; i++)
                        {
                            if( m_instanceActorArray[i]  != null)
                            {
                                ReleaseAnimPlayerInstance(m_instanceActorArray[i]);
                            }
                        }
                    }                   
                }
                break;

            case 4:
                {
                    if( !IsDamagingStuff() && m_MCCurrentState != 8 )
                    {
                        if( m_State != 8 )
                        {
                            // Contact damage is packed in the second byte of the parameter
                            final int damage = u32Param >> 8 & 0xFF;
                            if( damage > 0 )
                            {
                                // Re-enters with action 2 to hurt the player. The break leaves the
                                // switch, so no bounce back happens and the result stays 63.
                                this.performAction( receivedEvents, 2, damage );
                                break;
                            }
                            BossCharmingBounceBackShrek( 0 );
                        }
                        break;
                    }

                    // A returning result of 63 leaves the actor unstunned while the MC is in state
                    // 11 and the actor has HP.
                    if( m_MCCurrentState == 11 && m_instanceIntArray != null && m_instanceIntArray[2] > 0 )
                    {
                        break;
                    }

                    StopAllMovement();     
                    // A stunned actor returns 1 instead of the default 63.
                    res = 1;
               
                    if(m_MCCurrentState == 5)
                        JustStunnedSomeoneWithDash();

                    if( m_actorType == 41 ||
                        m_actorType == 71
                      )
                    {
                        SetAnim(8, 9, false);
                    }
                    else if( m_actorType == 97 ||
                             m_actorType == 150
                           )
                    {
                        SetAnim(8, 9, false);
                    }
                    else if( m_actorType == 119 )
                    {
                        SetAnim(8, 9, false);
                    }
                    else if( m_actorType == 27 )
                    {
                        SetAnim(3, 4, false);
                    }
                    else if( m_actorType == 155 ||
                             m_actorType == 59
                           )
                    {
                        SetAnim(7, 8, false);
                    }
                }
                break;

            case 5:
            case 6:  
                // Action 5 sets the flip flag when the player is to the right. Action 6 inverts
                // that result.
                m_isFlippedX = m_pX < cGame.s_player.m_pX;
                if( actionType == 6 )
                m_isFlippedX = !m_isFlippedX;
                break;                      
                
            case 7:
                {
                    final int eventActorId = u32Param;
                    boolean moveToLastFrame = false;

                    if( m_actorType == 64 )
                        moveToLastFrame = true;
                    if( ( m_actorType == 41 || m_actorType == 71 ) && m_nCurrentAnim == 7 )
                        moveToLastFrame = true;
                    if( ( m_actorType == 97 || m_actorType == 150 ) && m_nCurrentAnim == 7 )
                        moveToLastFrame = true;
                    if( m_actorType == 118 && m_nCurrentAnim == 7 )
                        moveToLastFrame = true;
                    if( m_actorType == 119 && m_nCurrentAnim == 7 )
                        moveToLastFrame = true;
                    if( m_actorType == 124 && m_nCurrentAnim == 7 )
                        moveToLastFrame = true;

                    if( moveToLastFrame )
                    {
                        // Move the actor to the middle of the last frame of its current animation
                        cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, _sprite.GetAFrames(m_nCurrentAnim) - 1 );
                        
                        // Offset to the middle of the frame: rect x plus half its width, negated
                        // when flipped. Shifting left by 8 matches MoveActor's units. Example: x
                        // 10 and width 20 give 20, or -20 when flipped, which becomes 5120 or
                        // -5120.
                        final int u32PosFlipX = (m_isFlippedX ? -cGame.m_SpriteRect[0] - (cGame.m_SpriteRect[2] >> 1) : cGame.m_SpriteRect[0] + (cGame.m_SpriteRect[2] >> 1));
                        MoveActor(u32PosFlipX << 8, 0);
                    }

                    cActor spawned = CreateDefaultActorOfType(eventActorId , m_pX, m_pY);
                    SetDestroyedSpawnActorParams( spawned, 0 );

                    if( eventActorId == 29 )
                    {
                        spawned.m_isFlippedX = m_isFlippedX;
                        spawned.StartEffect(11, 11, 0);
                    }
                }
                break;

            case 8:
                {
                    final int u32TargetPosX  =  cGame.s_player.m_pX;
                    // When not swimming, the target keeps the actor's own Y, so the actor moves
                    // only horizontally.
                    final int u32TargetPosY  =  m_isSwimming ? cGame.s_player.m_pY : m_pY;
                  
                    m_instanceIntArray[0] = u32TargetPosX;
                    m_instanceIntArray[1] = u32TargetPosY;
                    
                    int modifiedSpeed = 1024;                    
                    // A zero parameter keeps the default speed of 1024.
                    if( u32Param != 0)
                        modifiedSpeed = u32Param;
                    SetSpeedToPoint(u32TargetPosX, u32TargetPosY, 128, modifiedSpeed);
                }
                break;

            case 9:
                {
                    final int u32DiffX  = cGame.s_player.m_pX - m_pX;
                    final int u32DiffY  = cGame.s_player.m_pY - m_pY;
                         
                    boolean bFoundWay = false;

                    // The search always restarts from the waypoint named by extra parameter 0.
                    SafeSetCurrentDestWayPoint(ConvertUniqueIdToWaypointID(GetExtraParam(0)));
                    final int firstWP = m_CurrentDestWayPointId;

                    // Follow the waypoint chain until a waypoint lies away from the player, the chain ends or loops
                    while( !bFoundWay )
                    {
                        // m_lastGetWayPoint is a static buffer shared by all actors, so its fields
                        // are read right after each GetWayPoint call.
                        GetWayPoint(m_CurrentDestWayPointId);

                        // The sign of the dot product of (actor to waypoint) and (actor to player)
                        // picks the direction. A negative value means the waypoint lies more than
                        // 90 degrees away from the player. Example: player at +100 on X, waypoint
                        // at -50 on X, same Y, gives -5000, so that waypoint is taken.
                        bFoundWay = ((m_lastGetWayPoint[0] - m_pX) * u32DiffX + (m_lastGetWayPoint[1] - m_pY) * u32DiffY) < 0;
                        if( bFoundWay )
                            continue;

                        final int nextWP = ConvertUniqueIdToWaypointID( m_lastGetWayPoint[2] );
                        // The walk also stops when the next id returns to the first waypoint or is
                        // -1. This bounds the loop. If no waypoint qualifies, the actor heads for
                        // the last waypoint visited.
                        bFoundWay = nextWP == firstWP || nextWP == -1;
                        if( !bFoundWay )
                        {
                            SafeSetCurrentDestWayPoint(nextWP);
                        }
                    }
                    
                    // Refills the shared buffer for the chosen destination before its coordinates
                    // are used.
                    GetWayPoint(m_CurrentDestWayPointId);
                    SetSpeedToPoint(m_lastGetWayPoint[0], m_lastGetWayPoint[1], 128, 512);
                }
                break;      
                
            case 10:
                 m_phyAttrib = 16777479;
                break;       
                    
            case 11:
                cGame.m_nShakeScreenTimer = u32Param;
                break;

            case 12:
                {
                    // The high 16 bits choose the target: 1 writes m_instanceIntArray[8], any
                    // other value writes m_Timer. Example: 0x00010040 stores 64 in
                    // m_instanceIntArray[8]. A value of 0x8005 copies m_instanceIntArray[5]
                    // instead.
                    final int timerTypeID        =   ( u32Param >> 16 ) & 0xFFFF;
                    int timerValue      =   u32Param & 0xFFFF;
                    
                    // High bit set: the value is an index into the instance array
                    if( ( timerValue & 0x8000 ) != 0 )
                    {
                        timerValue = m_instanceIntArray[ timerValue & 0x7FFF ];
                    }

                    if( timerTypeID != 1 )
                    {
                        m_Timer = timerValue;
                    }
                    else
                    {
                        m_instanceIntArray[ 8 ] =  timerValue;
                    }
                }
                break;

            case 13:
                {
                    SetAnim( u32Param );
                }
                break;
                
            case 14:
                {
                    m_ActorFlags |= 0x20000;
                    
                    m_instanceIntArray[ 0 ] = m_pX + 800;
                    m_instanceIntArray[ 1 ] = m_pY;

                    SetSpeedToPoint(m_pX + 800, m_pY, 128 << 2, 1 << 12);
                }
                break;
                
            case 16:
                {
                    m_ActorFlags |= 0x20000;
                    
                    // Offsets 27 beyond the collision rect: past rect[2] when flipped, before
                    // rect[0] otherwise.
                    final int u32FxTargetPositionX = m_isFlippedX ? m_collisionRect[2] + 27 : m_collisionRect[0] - 27;
                    final int u32FxTargetPositionY = m_pY;
                    
                    m_instanceIntArray[ 0 ] = u32FxTargetPositionX;
                    m_instanceIntArray[ 1 ] = u32FxTargetPositionY;
                }
                break;
                
            case 17:
                BossCharmingBounceBackShrek( 0 );
                EndInteraction();     
                break;

            case 18:
                SetCollisionBox( GetObjectParam(6), GetObjectParam(7) );
                break;

            case 19:
                {
                    m_ActorFlags |= 0x20000;
    
                    cActor stuntFx = CreateDefaultActorOfType(46,m_pX,m_pY);
                    stuntFx.m_instanceIntArray = new int[1];
                    stuntFx.m_instanceIntArray[0] = 0;
                    stuntFx.m_instanceActorArray = new cActor[1];
                    stuntFx.m_instanceActorArray[0] = this;
                    stuntFx.m_isFlippedX = m_isFlippedX;
                }
                break;

            case 21:
                cGame.RemoveActor(this);
                if( m_instanceActorArray != null )
                {
                    for(int i = 0; i < m_instanceActorArray.length; i++)
                    {
                        if( m_instanceActorArray[i]  != null)
                        {
                            ReleaseAnimPlayerInstance(m_instanceActorArray[i]);
                        }
                    }
                }             
                break;

            case 22:
                {
                    // HP drops before the test. Zero or less plays the death animation and returns
                    // 1. Otherwise the hit animation plays and 8 is returned.
                    m_instanceIntArray[2]--;

                    int hitAnim = 7;
                    int hitNextAnim = 0;
                    int deadAnim = 8;
                    int deadNextAnim = 9;

                    if( m_actorType == 119 )
                    {
                        hitAnim = 7;
                        hitNextAnim = 7;
                        deadAnim = 8;
                        deadNextAnim = 9;
                    }
                    else if( m_actorType == 155 || m_actorType == 59 )
                    {
                        hitAnim = 5;
                        hitNextAnim = 6;
                        deadAnim = 7;
                        deadNextAnim = 8;
                    }

                    if( m_instanceIntArray[2] <= 0 )
                    {
                        m_isFlippedX = cGame.s_player.m_isFlippedX;
                        SetAnim( deadAnim, deadNextAnim, false );
                        res = 1;
                    }
                    else
                    {
                        SetAnim( hitAnim, hitNextAnim, false );
                        res = 8;
                    }
                }
                break;

            case 23:
                {
                    m_mech[0] = 0;
                    m_mech[1] = 0;
                    // The parameter holds two 16-bit halves. The high half goes through an
                    // arithmetic shift and keeps its sign, while the low half is masked to
                    // 0..65535. Example: 0xFFFF0010 gives m_mech[2] = -1 and m_mech[3] = 16.
                    m_mech[2] = u32Param >> 16;
                    m_mech[3] = u32Param & 0xFFFF;
                }
                break;

            case 25:
                {
                    if( ( receivedEvents & 4 ) != 0 )
                    {
                        if( m_MCCurrentState != 10 &&
                                        m_MCCurrentState != 11 )
                        {
                            int u32Dir = cGame.s_player.m_isFlippedX ? -1 : 1;
                            cGame.s_player.StartBouncing( u32Dir, 16, 0x600, 0x1000, 0, 0x400);
                        }
                    }
                    else
                    {
                        // Bounce the MC back, away from the actor or against its own movement
                        int u32Dir = 0;                         
                        // With no horizontal speed the push goes away from this actor. Otherwise
                        // it opposes the sign of the player's speed.
                        if(     cGame.s_player.m_mech[2] == 0 )
                            u32Dir = cGame.s_player.m_pX > m_pX ? 1 : -1;
                        else
                            u32Dir = cGame.s_player.m_mech[2] > 0 ? -1 : 1;
                        
                        // SwitchMCState(3) reads these static parameters, so they are written
                        // before the switch.
                        m_MCStateParams[ 0 ] = u32Dir;
                        m_MCStateParams[ 1 ] = 1 << 10;
                        m_MCStateParams[ 2 ] = 1 << 10;
                        // 48 << 1 = 96, and 1 << 10 = 1024 above.
                        m_MCStateParams[ 3 ] = 48 << 1;
                        m_MCStateParams[ 4 ] = 48 << 1;
                    
                        cGame.s_player.SwitchMCState(3);
                    }
                }
                break;

            case 28:
                {
                    // Ignored unless this actor is damaging or the MC is in state 8. It is also
                    // ignored unless the player's flip flag equals whether the player is right of
                    // this actor.
                    if( ( !IsDamagingStuff() && m_MCCurrentState != 8 )
                        || cGame.s_player.m_isFlippedX != ( cGame.s_player.m_pX > m_pX )
                       )
                    {
                        break;
                    }

                    if( m_MCCurrentState == 11 )
                    {
                        if( ( receivedEvents & 0x800 ) != 0 )
                        {
                            m_isFlippedX = cGame.s_player.m_isFlippedX;
                            // 15 << 8 = 3840 units.
                            int uBouncePXDelta = 15 << 8; // 15 pixels forward
                            
                            if( m_actorType != 155 && m_actorType != 59 )
                            {
                                if( m_isFlippedX ) uBouncePXDelta = -uBouncePXDelta;
                                MoveActor( uBouncePXDelta, 0 );
                            }
                           
                            // Also true when the actor has no instance array, so such actors fall
                            // on the first hit.
                            if( DecrementEnemyHP(1))
                            {
                                switch( m_actorType )
                                {
                                    case 41:
                                    case 71:
                                        {
                                            SetAnim( 8, 9, false);
                                        }
                                        break;

                                    case 55:
                                    case 86:
                                    case 87:
                                        {
                                            SetAnim( 2, 3, false);
                                        }
                                        break;

                                    case 97:
                                    case 150:
                                        {
                                            SetAnim( 8, 9, false);
                                        }
                                        break;

                                    case 118:
                                        {
                                            SetAnim( 8, 9, false);
                                        }
                                        break;

                                    case 124:
                                        {
                                            SetAnim( 14, 15, false);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                               
                                res = 1;
                                break;
                            }

                            switch( m_actorType )
                            {
                                case 41:
                                case 71:
                                    {
                                        SetAnim( 7, 0, false);
                                    }
                                    break;

                                case 55:
                                case 86:
                                case 87:
                                    {
                                        SetAnim( 27, 0, false);
                                    }
                                    break;

                                case 97:
                                case 150:
                                    {
                                        SetAnim( 7, 1, false);
                                    }
                                    break;

                                case 118:
                                case 124:
                                    {
                                        SetAnim( 7, 1, false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            // A hit that leaves HP in state 6 returns 9 and sets m_Timer to 32
                            // through action 12.
                            if( m_State == 6 )
                            {
                                res = 9;
                                // 0x20 has timer type 0, so m_Timer becomes 32.
                                performAction( receivedEvents, 12, 0x20 );
                            }
                        }
                        break;
                    }

                    switch( m_actorType )
                    {
                        case 41:
                        case 71:
                            {
                                SetAnim( 8, 9, false);
                            }
                            break;

                        case 55:
                        case 86:
                        case 87:
                            {
                                SetAnim( 2, 3, false);
                            }
                            break;

                        case 97:
                        case 150:
                            {
                                SetAnim( 8, 9, false);
                            }
                            break;

                        case 118:
                            {
                                SetAnim( 8, 9, false);
                            }
                            break;

                        case 124:
                            {
                                SetAnim( 14, 15, false);
                            }
                            break;

                        default:
                            break;
                    }                           
                    res = 1;
                }
                break;

            case 29:
                {
                    if(IsDetectingActor(cGame.s_player))
                    {
                        performAction(receivedEvents,2,1);
                    }
                }
                break;
                
            case 34:
                {
                    // Skips restarting the running animation. The current one is passed as the
                    // next animation.
                    if( m_nCurrentAnim != u32Param )
                        SetAnim( u32Param, m_nCurrentAnim, false );
                }
                break;
                
            case 35:
                {
                    m_ActorFlags |= 0x20000;
                    
                    // Spawned with a Y offset of 40 from this actor and the same flip flag.
                    cActor pitBot = CreateDefaultActorOfType(65,m_pX,m_pY + 40);
                    pitBot.m_isFlippedX = m_isFlippedX;
                }
                break;

            case 38:
                {
                    // The high 16 bits carry the tutorial id and the low byte the extra parameter
                    // index of the cinematic. The tutorial is deactivated only when the cinematic
                    // really started.
                    final int tutorialId = u32Param >> 16 & 0xFFFF;
                    if( TestTutorial( tutorialId )
                        && StartInGameTutorialCinematic( u32Param & 0xFF ) )
                    {
                        DeactivateTutorial( tutorialId );
                    }
                }
                break;

            case 43:
                if( m_instanceActorArray[1] != null )
                {
                    m_instanceActorArray[1].StopAnim();
                    m_instanceActorArray[2].StopAnim();
                }
                break;

            case 44:
                // Stores 1 when the actor is right of the player, -1 otherwise.
                cGame.m_cameraStaticShowTree = m_pX > cGame.s_player.m_pX ? 1 : -1;
                cGame.SetCameraOffsets( 75, 30000 );
                break;

            case 45:
                // Only the values set by action 44 are replaced, so repeating this event does
                // nothing.
                if( cGame.m_cameraStaticShowTree == -1 || cGame.m_cameraStaticShowTree == 1 )
                {
                    cGame.m_cameraStaticShowTree = 66;
                    cGame.SetCameraOffsets( 30001, 30000 );
                }
                break;

            case 46:
                m_phyAttrib |= 4;
                break;

            case 47:
                m_phyAttrib &= ~4;
                break;

            case 48:
            case 49:
            case 50:
            case 51:
                {
                    if(IsDetectingActor(cGame.s_player))
                    {
                        performAction(receivedEvents,2,1);
                    }
                }
                break;

            case 52:
                {
                    m_ActorFlags |= 0x20000;
                    
                    cActor spawned = CreateDefaultActorOfType(120,m_pX,m_pY);
                    spawned.m_isFlippedX = m_isFlippedX;
                }
                break;

            case 53:
                {
                    SetAnim( 8, 9, false);
                    m_State = 1;
                }
                break;
                
            case 54:
                {
                    m_ActorFlags |= 0x20000;
                    
                    cActor spawned = CreateDefaultActorOfType(156,m_pX,m_pY);
                    spawned.m_isFlippedX = m_isFlippedX;
                }
                break;

            case 55:
                m_hasShield = false;
                res = IsValidWayPoint(m_CurrentDestWayPointId) ? 3 : 2;
                break;  

            default:
                break;
        }

        return res;
    }
    
        
	/**
	 * Returns -1 for any actor type without a boss HP total.
	 */
	final int GetBossTotalHP()
	{
		int toReturn = -1;

		if( m_actorType == 66 )
		{
			toReturn =  12;
		}
		else if( m_actorType == 20 )
		{
			toReturn =  12;
		}
		else if( m_actorType == 104 )
		{
			toReturn =  12;
		}
		else if( m_actorType == 122 )
		{
			toReturn = 12;
		}

		return toReturn;
	}

	/**
 	* Subtracts the given amount from the enemy HP; returns true when the enemy has no HP left
 	*/
	private boolean DecrementEnemyHP(int value)
	{
		// With no instance array the enemy counts as out of HP at once and nothing is subtracted.
		if( m_instanceIntArray != null )
		{
			m_instanceIntArray[ 2 ] -= value;

			if( m_instanceIntArray[ 2 ] <= 0 )
			{
				return true;
			}
			else
				return false;
		}

		return true;
	}

	/**
 	* One method for sending touch events
 	*/
	private void CheckForTouchEvents()
	{
		// Point two thirds of the way from rect[1] to rect[3], using integer division. Example: 30
		// and 60 give (30 + 120) / 3 = 50.
		int playerRefY = ( cGame.s_player.m_collisionRect[ 1 ] + 2 * cGame.s_player.m_collisionRect[ 3 ] ) / 3;
			
		// While the MC is invincible, event 8192 is sent whatever the relative position.
		if( IsMCInvincible() )
			SendEvent( 8192 );
		else
		{
			// A top contact needs the reference point at or above this actor's rect[1] and a
			// non-negative vertical speed. Anything that is neither top nor bottom counts as
			// mid-collision.
			if( playerRefY <= m_collisionRect[ 1 ]
				&&
				cGame.s_player.m_mech[ 3 ] >= 0 )
			{ 
				// MC lands on top of the actor
				SendEvent( 8 );
			}
			else
			{
				if( playerRefY >= m_collisionRect[ 3 ]
					&&  cGame.s_player.m_mech[ 3 ] < 0 
				 )
				{
					// MC hits the actor from below
					SendEvent( 16 );
				}
				else	// mid-collision
					SendEvent( 4 );
			}
		}
	}

	private boolean StartInGameTutorialCinematic( int extraParamIndex )
	{
		if( cGame.s_optionsIsTutorialEnabled )
		{
			// Returns false when tutorials are off or the extra parameter is -1. The cinematic is
			// reset before it starts.
			final short cinematicId = GetExtraParam( extraParamIndex );
			if( cinematicId != -1 )
			{
				cGame.ResetCinematic( cinematicId );
				cGame.StartCinematic( cinematicId );
				return true;
			}
			return false;
		}
		return false;
	}

	private void Throw( int throwType, int direction, int targetX, int targetY )
	{
		// Clears flag 0x200 and ends any running effect before the throw is applied.
		m_ActorFlags &= ~0x200;
		EndEffect();

		if( throwType == 1 )
		{
			// Subtraction binds tighter than the shift, so the actor is placed 28 above the
			// player's Y before conversion.
			MoveActorTo( cGame.s_player.m_pX << 8, cGame.s_player.m_pY - 28 << 8 );
			SetVelocityMinMaxX( -5120, 5120 );
			m_mech[ 2 ] = direction == -1 ? -5120 : 5120;
			m_phyAttrib = 16777734;
			cGame.ClearKey();
			m_State = 5;
			m_startX = m_pX;
			m_ActorFlags |= 0x20000;

			if( m_actorType == 144 )
			{
				cGame.s_actorCameraFocus = this;
			}
		}
		else if( throwType == 2 )
		{
			SetVelocityMinMaxX( -10000, 10000 );
			SetVelocityMinMaxY( -10000, 10000 );

			// Number of steps needed to reach the target
			final int steps = Math.abs( targetX - m_pX ) / 20 + 1;
			// The shift applies to the whole difference: (targetX - m_pX) << 8.
			m_mech[ 2 ] = ( targetX - m_pX << 8 ) / steps;
			m_mech[ 3 ] = ( targetY - m_pY << 8 ) / steps;
			m_phyAttrib = 16777734;
			cGame.ClearKey();
			m_State = 5;
			m_startX = m_pX;
			m_ActorFlags |= 0x20000;
		}
		else
		{
			MoveActorTo( cGame.s_player.m_pX << 8, cGame.s_player.m_pY << 8 );
			cGame.m_lastDroppedObjectX = m_pX;
			cGame.m_lastDroppedObjectY = m_pY;
		}

		// Set after the branches because throw types 1 and 2 overwrite m_phyAttrib completely.
		m_phyAttrib |= 0x200;

		if( m_actorType == 29 )
		{
			SetAnim( 9 );
			return;
		}

		if( m_actorType == 144 )
		{
			SetAnim( 3 );
			return;
		}

		if( m_actorType == 33 || m_actorType == 32 )
		{
			DeactivateControlsHint( 4 );
		}
	}

	private boolean HitByThrowable( cActor thrower )
	{
		// Update type 6 gets event 8192, every other actor gets 65536. The method always returns
		// true.
		if( m_updateType == 6 )
		{
			if( m_actorType == 148 || m_actorType == 93 )
			{
				m_isFlippedX = thrower.m_isFlippedX;
			}
			SendEvent( 8192 );
			return true;
		}

		SendEvent( 65536 );
		return true;
	}

	private void DestroyThrownObject()
	{
		switch( m_actorType )
		{
			case 13:
				{
					// For type 13 under boss 104 with a negative extra parameter 2, -1 is stored
					// instead of a respawn time.
					if( cGame.s_boss != null && cGame.s_boss.m_actorType == 104 && m_actorType == 13
						&& GetExtraParam( 2 ) < 0 )
					{
						StartPlayAnimAndDeSpawn( 7 );
						m_respawnParams[ 0 ] = -1;
						return;
					}

					StopAllMovement();
					// The respawn time is extra parameter 2 plus the length of the destruction
					// animation that is about to play.
					m_respawnParams[ 0 ] = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 5 );
					StartPlayAnimAndDeSpawn( 5 );
					return;
				}

			case 29:
				StartPlayAnimAndDie( 5 );
				return;

			// Type 32 dies outright and stores no respawn time.
			case 32:
				StopAllMovement();
				StartPlayAnimAndDie( 12 );
				break;

			case 33:
				{
					StopAllMovement();
					m_respawnParams[ 0 ] = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 12 );
					StartPlayAnimAndDeSpawn( 12 );
					return;
				}

			case 144:
				{
					StopAllMovement();
					m_respawnParams[ 0 ] = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 4 );
					StartPlayAnimAndDeSpawn( 4 );
					return;
				}

			default:
				break;
		}
	}

    static int s_rareCollectiblesSpriteId = 0;

// Rare-collectible HUD drawing, and the pickup, grab, chase and projectile handling for actors.
// Other members of cActor are declared in the other parts of the class.

	static void DrawRareCollectibles() {
		// Draw Collectibles
		s_rareCollectiblesTimer--;
		if (s_rareCollectiblesTimer <= 0 || s_rareCollectiblesSprite == null) {
			return;
		}

		// Paint at the middle
		int nSide= 0;
		cGame.GetAnimOrFrameRect(s_rareCollectiblesSprite, 0, 0, 0);

		s_rareCollectiblesAFrame = ((s_rareCollectiblesAFrame + 1) % (s_rareCollectiblesSprite.GetAFrames(0)));

		// Width of n icons that overlap by 10 pixels each: n*w - 10*(n-1). For example, w=30 and
		// n=3 give 90-20=70.
		int totalX = cGame.m_SpriteRect[nSide + 2] * s_rareCollectibles + 10  * (1 - s_rareCollectibles);
		// Centers the row on x=192, with the frame's left offset taken into account.
		int initialX = cGame.m_SpriteRect[nSide] + 192 - totalX / 2;
		int curX = initialX;
		int y = 74;
		
		if (s_rareCollectibles < 5) {
			String countText = s_rareCollectibles + "/" + 5;			
			for (int i = 0;i < s_rareCollectibles; i++) {
				// s_rareCollectibles indexes s_rcCollected, which holds five entries, so it must
				// stay in 0..5.
				s_rareCollectiblesSprite.PaintAFrame(cGame.s_g, s_rcCollected[i], s_rareCollectiblesAFrame, curX , y, 0, 0, 0);
				// The step of w-10 matches the 10-pixel overlap counted in totalX.
				curX += (cGame.m_SpriteRect[nSide + 2] - 10);
			}
			// String
			cGame.s_sprFonts[0].SetCurrentPalette( (s_rareCollectiblesTimer % 6) < 3 ? 3 : 6);
			cGame.s_sprFonts[0].Str_DrawString(cGame.s_g, countText.getBytes(), 192, y + 20, 33);
			return;
		} else if (s_rareCollectiblesTimer > 24) {
			for (int i = 0;i < s_rareCollectibles; i++) {
				int nX = cGame.QuadraticInterp(curX, curX, 192, cGame.ConstrainToRange(s_rareCollectiblesTimer, 24, 48), 48, 24);
				s_rareCollectiblesSprite.PaintAFrame(cGame.s_g, s_rcCollected[i], s_rareCollectiblesAFrame, nX , y, 0, 0, 0);
				curX += (cGame.m_SpriteRect[nSide + 2] - 10);
			}
		} else {
			int zoomVal = cGame.Lerp(100, 200, cGame.ConstrainToRange(s_rareCollectiblesTimer, 0, 24), 24, 0);
			cGame.PaintZoomedAnimOrFrame(s_rareCollectiblesSprite, 0, s_rareCollectiblesAFrame, 192, y, 0, zoomVal , 0);
		}

		// String
		cGame.s_sprFonts[0].SetCurrentPalette( (s_rareCollectiblesTimer % 4) < 2 ? 3 : 6);
		cGame.s_sprFonts[0].Str_DrawString(cGame.s_g, cGame.GetString(31), 192, y + 20, 33);

		// The timer passes 1 only once per countdown, so the reward is given once. This is reached
		// only with all five collected, because the other path returns early.
		if (s_rareCollectiblesTimer == 1) {
			if (cGame.s_loopingSound == -1)
				cGame.PlaySound(14);
			// Reward
			int propVal = cGame.GetPlayerProperty(5);
			propVal += 1;
			cGame.SetPlayerProperty(5, propVal, false);
		}
	}
	
	private void CheckGrab(boolean requireContact) {
		if (m_actorType == 144
				&& cGame.s_player.m_detectionRect != null
				&& IsRectCrossing(m_collisionRect, cGame.s_player.m_detectionRect)
				&& (m_State == 18 || m_State == 0)
				&& !cGame.IsActorInRunningCinematic(this))
		{
			if (HasMechModel() && m_mech[2] == 0 && m_mech[3] == 0) {
				// Not moving, can be grabbed
				cActor.AddInteractiveObjectNoPriority(this, 0);
			}
		}

		// s_rect is shared static scratch, so its contents are valid only during this call.
		cActor.CopyRectTo(cGame.s_player.m_collisionRect, s_rect);
		if (m_actorType == 0) {
			s_rect[1] = (short)(s_rect[3] - 63);
		} else if (m_actorType == 113) {
			s_rect[1] = (short)(s_rect[3] - 40);
		}

		// When requireContact is false, the pickup is granted without any overlap.
		if (!requireContact || IsRectCrossing(m_collisionRect, s_rect)) {
			int myType = GetObjectParam(12);
			short mySpecialId = GetExtraParam(1);

			// With contact, type 7 returns here and skips counting, removal and the movement stop.
			if (myType == 7 && requireContact) {
				this.AllocateMechModel();
				this.SetVelocityMinMaxX(-1536, 1536);
				this.SetVelocityMinMaxY(-1536, 1536);
				
				// Start animation
				this.SetAnim(1);
				this.m_State = 19;
				
				cGame.s_player.SwitchMCState(18);
				
				cGame.StartChestRewardEffect();
				cGame.s_player.SetAnim(0);
				return;
			} else if ((mySpecialId & 4) != 0) {
				cGame.s_player.StartEffect(cGame.GetSprite(15, 2),
						0, 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 40960);
				cGame.SetCheckpointActorState(m_stateIndex, 1, true);
			} else {
				// Count the pickup
				switch (myType) {
					case 0:
						// Special ids of exactly 4 or 8 are not counted.
						if (mySpecialId != 4 && mySpecialId != 8)
							cGame.s_scoreData[7]++;
						break;
					case 1:
						cGame.s_scoreData[9]++;
						break;
					case 5:
						cGame.s_scoreData[8]++;
						break;
					default:
						break;
				}
			}

			// Update the boss counter
			if (this.m_actorType == 8
				&& cGame.s_boss != null
				&& (cGame.s_boss.m_actorType == 66 || cGame.s_boss.m_actorType == 104))
					cGame.s_boss.m_instanceIntArray[0x0a]--;

			// Type 4 is never collected here. It only becomes interactive at zero X and Y
			// velocity, and the actor is kept.
			if (myType == 4) {
				if (m_State != 5
					&& m_State != 27
					&& m_State != 28
					&& !cGame.IsActorInRunningCinematic(this))
				{
					if (HasMechModel() && m_mech[2] == 0 && m_mech[3] == 0) {
						if (m_actorType == 144) {
							cActor.AddInteractiveObjectNoPriority(this, 3);
							return;
						} else
							cActor.AddInteractiveObject(this, 3);
					}
				}
				return;
			} else if ((mySpecialId & 4) == 0) {
				if ((mySpecialId & 8) != 0) {
					// Spawn ten actors
					for (int i = 0;i < 10; i++) {
						cActor newActor = cActor.CreateDefaultActorOfType(2, m_pX, m_pY);
						newActor.m_phyAttrib = 16777280;
						newActor.AllocateMechModel();
						newActor.SetVelocityMinMaxX(-3072, 3072);
						newActor.SetVelocityMinMaxY(-3072, 3072);
						newActor.m_ActorFlags |= 0xa0010;
						newActor.StartStateSwitchWait(i, 7);
						cGame.AddActorToActiveActorsList(newActor);
					}
				} else {
					short amount = GetExtraParam(0);
					switch (myType) {
					case 1:
						if (m_nCurrentAnim <= 9) {
							boolean wasCompleted = false;
							// Property 1 holds one bit per piece; 0x3ff means all ten are set. The
							// limit of 9 keeps the shift inside those ten bits.
							if (cGame.GetPlayerProperty(1) == 0x3ff)
								wasCompleted = true;
							
							// Set the bit of this piece
							cGame.SetPlayerProperty(1, cGame.GetPlayerProperty(1) | 1 << m_nCurrentAnim, true);
							
							// The secret-level timer starts only when this pickup completes the
							// set, not on later pickups.
							if (cGame.GetPlayerProperty(1) == 0x3ff && !wasCompleted) {
								cGame.s_secretLevelTimer = 96;
								cGame.m_fwState = 0;
							}

							// Set rare stuff to save
							cGame.SetRareItemPiecesToSave(cGame.GetPlayerProperty(1), cGame.s_levelDifficulty);
							cGame.SaveToRecordStore();
						}
						break;
					case 3:
						int maxFlies = cGame.GetPlayerProperty(3);
						// Type 3 adds nothing while property 3 is zero or negative.
						if (maxFlies > 0) {
							if (maxFlies < cGame.GetPlayerProperty(8)) {
								cGame.GiveReward(3);
							}
							cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + cGame.HealthModifier(amount, false) , true);
						}
						break;
					case 5:
						cGame.GiveReward(1);
						// GiveReward(1) accounts for one unit, so only the remaining amount-1 are
						// added.
						if (amount > 1)
							cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + amount -1 , true);
						break;
					case 7:
						cGame.SetShrekHudAnim(9);
						break;
					default:
						cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + amount , true);
						break;
					}
				}
			}
			
			if (myType == 1) {
				if (cGame.s_loopingSound == -1)
					cGame.PlaySound(3);
				cGame.SetCheckpointActorState(m_stateIndex, 1, myType == 5);
				cGame.RemoveActor(this);
				return;
			} else if ((mySpecialId & 2) != 0) {
				int hp = cGame.GetPlayerProperty(2);
				// hp*16/1000, rounded. For example, 1000 gives (16000+500)/1000=16, and 100 gives
				// 2. The result also sets the jump timer.
				cGame.SetPlayerProperty(2, ((hp << 4) + 500) / 1000, false);
				m_FartJumpTimer = cGame.GetPlayerProperty(2);
				cGame.s_player.SwitchMCState(12);
			}

			if ((mySpecialId & 1) != 0) {
				// Bit 1 despawns rather than removes; m_respawnParams must be allocated.
				m_respawnParams[0] = GetExtraParam(2);
				DeSpawn();
			} else {
				if (myType == 0) {
					if ((mySpecialId & 4) == 0 && (mySpecialId & 8) == 0) {
						cGame.PlaySound(2);
					} else {
						if (cGame.s_loopingSound == -1)
							cGame.PlaySound(3);
						if ((mySpecialId & 8) != 0)
							m_ActorFlags &= ~0x80;
					}
					// Type 0 stays alive and moves in state 25, and it returns before the stop at
					// the end.
					AllocateMechModel();
					SetVelocityMinMaxX(-5120, 5120);
					SetVelocityMinMaxY(-5120, 5120);
					m_phyAttrib |= 0x40;
					m_ActorFlags |= 0x20000;
					m_State = 25;
					EndEffect();
					return;
				} else {
					int animId = 0;
					if ((animId = GetObjectParam(13)) >= 0) {
						_sprite = cGame.GetSprite(12, 2);
						ResetAnim();
						StartPlayAnimAndDie(animId);
					} else {
						cGame.SetCheckpointActorState(m_stateIndex, 1, myType == 5);
						cGame.RemoveActor(this);
					}
				}

				// Ping
				if (myType == 7
						|| myType == 3
						|| myType == 5) {
					cGame.s_player.StartEffect(cGame.GetSprite(15, 2),
							0, 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 40960);
				}

				// Sound
				if (myType == 5) {
					if (cGame.s_loopingSound == -1)
						cGame.PlaySound(14);
				} else if (cGame.s_loopingSound == -1)
					cGame.PlaySound(3);
			}
			
			// Stops the remaining item so it does not keep moving after pickup.
			StopAllMovement();
			this.m_phyAttrib = 0;
		}
	}
	
	static void ResetImmunity() {
		cGame.s_player.m_Timer = 0;
		cGame.SetPlayerProperty(6, 0, false);
	}

	static boolean IsMCImmuneToDamage() {
		// The player is immune while the hurt timer is running or property 6 is nonzero.
		if (cGame.s_player.m_Timer <= 0 && !IsMCInvincible())
			return false;
		return true;
	}

	private static boolean IsMCInvincible() {
		if (cGame.GetPlayerProperty(6) != 0)
			return true;
		return false;
	}
	
	final void StartItemFalling(int type) {
		if (m_State != 18) {
			m_ActorFlags |= 0x20000;
			m_State = 9;
			SetAnim(type == 1 ? 2 : 1);
		}
	}
	
	private void CheckScare() {
		if (ConsumeEvent(64))
		{
			EndEffect();
			cGame.ClearKey();
			this.m_isFlippedX = cGame.s_player.m_isFlippedX;
			m_State = 42;
			m_ActorFlags |= 0x20000;
			SetAnim(5);
		}
	}
	
	private void UpdateChasing() {
		short projId = GetExtraParam(2);

		if (cGame.s_player.m_detectionRect != null
				&& IsRectCrossing(m_collisionRect, cGame.s_player.m_detectionRect)
				&& this.m_actorType == 49)
			cActor.AddInteractiveObject(this, 0);

		switch (m_State)
		{
			case 0:
				StopAllMovement();
				m_phyAttrib = 16777220;
				m_State = 2;
				return;
			case 32:
				// m_endX moves left by the X speed each tick. State 32 returns to chasing once it
				// reaches the actor, and it falls through so it still chases this tick.
				m_endX -= GetExtraParam(0) >> 8;
				if (m_endX <= m_pX)
					m_State = 7;
				//$FALL-THROUGH$
			case 7:
				if (this.m_actorType == 49) {
					cGame.s_player.StartEffect(cGame.GetSprite(14, 2),
							39 , 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 40960);
				}

				if (this.m_actorType == 49
						&& ConsumeEvent(64)) {
					cGame.UnsetCameraBounds();
					cGame.s_player.EndEffect();
					this.SetAnim(12);
					m_State = 36;
					return;
				}
				
				// X velocity
				int nTargetX = 0;
				short myChaseOffset = GetExtraParam(4);
				// In state 32 this reduces to nTargetX = m_endX.
				if (m_State == 32)
					nTargetX = cGame.s_cameraX  - 120 + (m_endX - (cGame.s_cameraX  - 120));
				else if (myChaseOffset == -1)
					nTargetX = cGame.s_player.m_pX;
				else
					nTargetX = cGame.s_cameraX  - 120 + myChaseOffset;
						
				if (m_pX > nTargetX) {
					// Velocity is in 8.8 fixed point and clamped to the speed in extra param 0.
					// For example, 10 pixels gives 2560 before clamping.
					m_mech[2] = Math.max(( nTargetX - m_pX) << 8, -GetExtraParam(0));
				} else {
					m_mech[2] = Math.min(( nTargetX - m_pX) << 8, GetExtraParam(0));
					if (m_State != 32)
						FlipX(true);
				}
				
				// Y velocity, toward the player
				if (m_pY > cGame.s_player.m_pY + 0) {
					m_mech[3] = Math.max(( cGame.s_player.m_pY + 0 - m_pY) << 8, -GetExtraParam(1));
				} else {
					m_mech[3] = Math.min(( cGame.s_player.m_pY + 0 - m_pY) << 8, GetExtraParam(1));
				}
				
				CheckCatch();
				
				if (projId >= 0) {
					TestForProjectileSpawn(projId);
					
					// Throw the waiting projectile once its timer runs out
					if (m_AttachedActor != null && m_Timer > 0) {
						if (cGame.IsCameraAutoMoving())
							m_Timer--;
						
						if (m_Timer == 0) {
							int fbX = GetCurrentProjectileWorldX(projId);
							int fbY = cGame.s_cameraY - 127;

							// Get place to land
							int landY = GetFloorYStartingAtThisPoint(fbX, cGame.s_player.m_pY, 8);
							// Throw it
							m_AttachedActor.MoveActorTo(fbX << 8, fbY << 8);
							cActor newActorShadow = m_AttachedActor.AttachProjectileShadow(fbX, landY, 20);
							
							newActorShadow.m_ActorFlags |= 0x800;
							m_AttachedActor._sprite = cGame.GetSprite(12, 2);
							m_AttachedActor.SetAnim(16);

							// Launch toward the landing point
							if (m_AttachedActor.m_State == 0)
								m_AttachedActor.UpdateProjectile();
							m_AttachedActor.StopAllMovement();
							m_AttachedActor.m_State = 6;
							m_AttachedActor.SetSpeedToPoint(fbX, landY, 512, 2304);
							m_AttachedActor.m_ActorFlags |= 0x800;
							m_AttachedActor = null;

							// Next projectile
							m_Timer2++;
						}
					}
				}
				break;
			// The end marker keeps moving while the wait runs out, and then chasing resumes as
			// state 32.
			case 31:
				CheckCatch();
				m_endX -= GetExtraParam(0) >> 8;
				if (m_Timer > 0) {
					m_Timer--;
					return;
				}
				m_mech[0] = 0;
				m_State = 32;
				SetVelocityMinMaxX(-GetExtraParam(0), GetExtraParam(0));
				SetAnim(2);
				return;
			case 36:
				if (IsAnimEnded()) {
					// Clears the 0x80 and 0x20 flags that StartChasing set through 0xa0.
					m_ActorFlags &= ~0x20;
					m_ActorFlags &= ~0x80;
					m_State = 2;
					return;
				}
				break;
			default:
				break;
		}
	}
	
	private void CheckCatch() {
		if (IsRectCrossing(m_collisionRect, cGame.s_player.m_collisionRect)) {
			short myDmg = GetExtraParam(3);
			if (myDmg >= 0) {
				if (this.m_actorType  == 49) {
					cActor.ApplyDamage(myDmg, 53);
					cGame.PlaySound(28);
					// The player bounces only when not in state 10.
					if (m_MCCurrentState != 10) {
						cGame.s_player.StartBouncing(1, 9, 3072, 4096, 0, 512);
						return;
					}
				} else if (myDmg > 0) {
					cGame.s_player.Hurt(this, myDmg, false);
				}
			}
		}
	}

	private int GetCurrentProjectileWorldX(int projId) {
		// Each projectile uses a pair in its row: [2k] is the delay and [2k+1] is the X offset
		// from cameraX-120. The row must hold a pair for every projectile thrown.
		return cGame.s_projectileTypes[projId][((m_Timer2 << 1) + 1)] + (cGame.s_cameraX - 120);
	}

	private void TestForProjectileSpawn(int projId) {
		short[] proj = cGame.s_projectileTypes[projId];
		
		if (m_AttachedActor == null) {
			if (m_Timer > 0) {
				if (cGame.IsCameraAutoMoving())
					m_Timer--;
				if (m_Timer == 0) {
					m_AttachedActor = cActor.CreateDefaultActorOfType(46, m_pX + 15, m_pY - 10);
					m_AttachedActor.m_updateType = 18;
					m_AttachedActor.m_ActorFlags |= 0x20000;
					m_AttachedActor._sprite = cGame.GetSprite(14, 2);
					m_AttachedActor.SetAnim(0);
					
					int fbX = GetCurrentProjectileWorldX(projId);
					int fbY = cGame.s_cameraY - 127;
					
					// Get the bottom of the sprite
					cGame.GetAnimOrFrameRect(m_AttachedActor._sprite, 0, 0);
					fbY += cGame.m_SpriteRect[3];

					m_AttachedActor.MoveActorTo(fbX << 8, fbY << 8);
					m_Timer = 8;
					return;
				}
			} else {
				m_Timer = proj[ (m_Timer2 << 1)];
				// Zero is raised to 1. Otherwise the countdown branch never runs and the same
				// delay would be reread every tick.
				if (m_Timer == 0)	// Just in case
					m_Timer = 1;
			}
		}
	}
	
	final void StartChasing() {
		m_ActorFlags |= 0xa0;
		m_State = 7;
		
		if (this.m_actorType == 49) {
			// Converts the speed to 8.8 in place, so a second call would scale it again.
			SetExtraParam(0, GetExtraParam(0) << 8);
			SetExtraParam(1, 0);
			// Zero selects the fireball for the current difficulty, with difficulty counted from
			// 1. Any other value disables projectiles.
			if (GetExtraParam(2) == 0)
				SetExtraParam(2, cGame.s_witchChaseFireballProjectileID[cGame.s_levelDifficulty - 1]);
			else
				SetExtraParam(2, -1);
		}
		
		SetVelocityMinMaxX(-GetExtraParam(0), GetExtraParam(0));
		SetVelocityMinMaxY(-GetExtraParam(1), GetExtraParam(1));
		m_phyAttrib |= 0x40;
		
		// Reset projectile Id
		m_Timer2 = 0;

		// Pre fire
		short projId;
		if ((projId = GetExtraParam(2)) >= 0) {
			TestForProjectileSpawn(projId);
		}
	}
	
	final void StopChasing() {
		m_State = 2;
		StopAllMovement();
		
		// Removes a projectile that is still being held, so it does not stay behind.
		if (m_AttachedActor != null) {
			cGame.RemoveActor(m_AttachedActor);
			m_AttachedActor = null;
		}
	}
    /**
     * Shared output of GetRect; the next call overwrites it, so copy out any values needed later.
     */
    public static short m_lastGetRect[] = new short[4];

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
    private static int GetDestructibleSubBlockSavedID(int uniqueID) {
        for (int i = 0; i < s_destructibleSubBlockSavedInfoCount; ++i) {
            if (s_blockUniqueIDToSavedID[i] == uniqueID) {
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
                int sideX = (m_mech[2] >= 0 ? 2 : 0);
                int sideY = (m_mech[3] >= 0 ? 3 : 1);

                // Gives +1 for the right side and -1 for the left, so overshootX is positive only when
                // the collision rect has passed the detection side it is moving toward; signY
                // does the same with bottom (+1) and top (-1).
                int signX = sideX - 1;
                int signY = sideY - 2;

                // Example: moving right with collision right 110 and detection right 100 gives
                // overshootX = 10, an overshoot of 10.
                int overshootX = signX * (m_collisionRect[sideX] - m_detectionRect[sideX]);
                int overshootY = signY * (m_collisionRect[sideY] - m_detectionRect[sideY]);

                // bounce off the side that was crossed the most
                if (overshootX > 0 || overshootY > 0) {
                    // On a tie the vertical velocity is the one reversed.
                    if (overshootX > overshootY) {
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
        cActor spawned = CreateDefaultActorOfType(otype, posX, posY);
        spawned.SetStatePointer(0x02000000, savedID); // tell who create me the object condition index
        int param = GetSpawnPointExtraParam(savedID);
        SetDestroyedSpawnActorParams(spawned, param);
        if (otype == 2 && param == 4) {
            spawned.m_extraParams[1] = 4;
            spawned.m_extraParams[2] = (short) GetSpawnPointSprite(savedID);
            spawned._sprite = cGame.s_sprites[spawned.m_extraParams[2]];
            spawned.SetAnim(GetSpawnPointAnim(savedID));
        }
        if (otype == 2 && param == 8) {
            spawned.m_extraParams[1] = 8;
            spawned.SetAnim(3);
        }
        if (otype == 7) {
            spawned.m_extraParams[1] = (short) param;
            // Record savedID starts at savedID * 9; slots 6 and 7 are read here.
            spawned.m_extraParams[0] = m_spawnPoints[savedID * 9 + 6];
            spawned.m_extraParams[2] = m_spawnPoints[savedID * 9 + 7];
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

    private static void SetDestroyedSpawnActorParams(cActor actor, int param) {
        actor.AllocateMechModel();
        switch (actor.m_actorType) {
            case 2:
                if ((param & 0x0008) != 0) {
                    SetBounce(actor);
                } else {
                    actor.StartStateSwitchWait(13, 7);
                    actor.m_phyAttrib = 0x01000040;
                    actor.SetVelocityMinMaxX(-1536 * 2, 1536 * 2);
                    actor.SetVelocityMinMaxY(-1536 * 2, 1536 * 2);
                    actor.m_ActorFlags |= 0x000A0010;
                }
                break;
            case 7:
            case 8:
                actor.m_phyAttrib = 0x01000001;
                break;
            case 19:
                SetBounce(actor);
                actor.SetAnim(1);
                break;
            default:
                break;
        }
        actor.DeSpawn(8);
        actor.m_ActorFlags |= 0x80;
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
        int nextWayPointId = ConvertUniqueIdToWaypointID(m_lastGetWayPoint[2]);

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
                if (HasReachedCurrentPoint(m_CurrentDestWayPointId)) {
                    StopAllMovement();

                    SafeSetCurrentDestWayPoint(nextWayPointId);// set the next waypoint as current for waiting state.
                    // The waypoint wait is multiplied by 16 and divided by 1000, rounding to
                    // nearest, to give a count of state 4 updates; e.g. 100 gives (500 + 1600) /
                    // 1000 = 2. Waits below 32 round to 0.
                    int waitTicks = (500 + (m_lastGetWayPoint[4] << 4/*mult 16*/)) / 1000;

                    // A wait that rounds to 0 goes straight on to the next waypoint.
                    if (waitTicks > 0) {
                        m_Timer = waitTicks;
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
                int accelY = m_mech[1];
                int distanceVel = cGame.Sqrt((m_mech[0] * m_mech[0]) + (accelY * accelY));
                // A zero length gives no direction, so the divide is skipped and the values are
                // kept.
                if (distanceVel != 0) {
                    // The long product keeps component times speed from overflowing an int.
                    m_mech[2] = (int) (((long) m_mech[0] * speed) / distanceVel);
                    m_mech[3] = (int) (((long) m_mech[1] * speed) / distanceVel);
                    accelY = 0;
                    m_mech[1] = accelY;
                    m_mech[0] = accelY;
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
        int x, y, width, height;
        if (source != null) {
            x = source.m_pX;
            y = source.m_pY;
        } else {
            x = anim[2 + off];
            y = anim[3 + off];
        }
        width = GetObjectParam2(id, 13);
        height = GetObjectParam2(id, 12);

        dest[0] = (short) (x - (width >> 1));
        dest[1] = (short) (y - (height));
        dest[2] = (short) (x + (width >> 1));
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
            other.StartTrampolineJump(jumpDir, jumpForce);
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

  private void UpdateTriggerZone()
  {
    int dataParam;
    boolean trigger = false;
    int reqKey;
    m_ActorFlags &= ~0x80;

    // test against the player's center point
    int PlayerCenterX = cGame.s_player.m_pX;
    // m_pY is the bottom of the player, so half the collision height up gives the center.
    int PlayerCenterY = (cGame.s_player.m_pY-(cGame.s_player.GetCollisionHeight() >> 1));
    boolean playerOnTrigger = IsContaining(m_collisionRect, PlayerCenterX, PlayerCenterY);

    // State 6 waits for the cinematic started here to end, then resets it and goes back to state
    // 2.
    if (m_State == 6) {
      if (cGame.IsCinematicActive())
      {
        return;
      }
      cGame.ResetCinematic(GetExtraParam(3));

      m_State = 2;
      return;
    }
    dataParam = GetExtraParam(2);
    trigger  = false;
    if (playerOnTrigger)
    {
      // 99999 means no key is required.
      reqKey = 99999;
      switch(dataParam)
      {
        // cutscene trigger
        case 0:
          trigger = true;
          break;
        case 1:
          reqKey = 327712;
          break;
        case 2:
          if(m_MCCurrentState == 0 || m_MCCurrentState == 6 )
            reqKey = 16388;
          break;
        case 3:
          trigger = TestGlobalEvent(1);
          break;
        case 4:
          // handled when the player leaves the zone
          break;
        case 5:
          // triggers when the player enters the zone
          trigger = !m_isFlippedX;
          break;
        case 6:
          trigger = (m_MCCurrentState == 5);
          break;
        case 7:
          trigger = (m_MCCurrentState == 10);
          break;
        case 8:
          // from last dropped object on this spot
          if(cGame.m_lastDroppedObjectX != -1)
          {
            trigger =IsContaining(m_collisionRect, cGame.m_lastDroppedObjectX,  cGame.m_lastDroppedObjectY );
            // Reset whether or not it hit, so a drop is tested by only the first such zone updated
            // afterwards.
            cGame.m_lastDroppedObjectX = -1;
            cGame.m_lastDroppedObjectY = -1;
          }
          break;
        case 9:
          // from last picked object on this spot
          if(cGame.m_lastPickedObjectX != -1)
          {
            trigger = IsContaining(m_collisionRect, cGame.m_lastPickedObjectX, cGame.m_lastPickedObjectY);
            cGame.m_lastPickedObjectX = -1;
            cGame.m_lastPickedObjectY = -1;
          }
          break;
        case 10:
          if (cGame.s_player.m_nCurrentAnim == 25
              ||cGame.s_player.m_nCurrentAnim == 26
              ||cGame.s_player.m_nCurrentAnim == 27
                  )
          {
            trigger = true;
          }

          break;
      }

      // check required key
      if (reqKey !=99999)
      {
        cGame.GetAnimOrFrameRect(cGame.s_player._sprite,cGame.s_player.m_nCurrentAnim,cGame.s_player.m_nCurrentAFrame);
        // A press inside the area over the player's sprite is turned into key 50.
        if(cGame.pointerPressIn(s_playerOnScreenX + cGame.m_SpriteRect[0]  ,
            43,
            s_playerOnScreenX + cGame.m_SpriteRect[0]+cGame.m_SpriteRect[2],
            s_playerOnScreenY + cGame.m_SpriteRect[1]
            )) cGame.s_game.keyPressed(50);
        if (cGame.IsKeyPressed(reqKey))
        {
          trigger = true;
          cGame.ClearKey();
        }
      }
    }
    else if (dataParam == 4)
    {
      trigger = m_isFlippedX;
    }

    // m_isFlippedX holds whether the player was inside the zone on the previous update. It must be
    // stored after the switch: case 5 fires only on entry (inside now, outside before) and case 4
    // only on exit (outside now, inside before).
    m_isFlippedX = playerOnTrigger;

    short sTutEnabled;
    if (trigger)
    {
      // Tutorial-only triggers are dropped when tutorials are off. The entry edge is still
      // consumed.
      if(((sTutEnabled = GetExtraParam(5)) == 1) && cGame.s_optionsIsTutorialEnabled == false)
      {
        return;
      }

      if (IsDead())
      {
        return;
      }

      // A trigger that arrives while another cinematic runs is dropped, not queued.
      if (cGame.IsCinematicActive()) return;

      cGame.StartCinematic(GetExtraParam(3));

      m_State = 6;

      int despawnTime;

      // Param 4 times 16, rounded to the nearest thousand, gives the de-spawn delay in ticks; 1000
      // gives (16000+500)/1000 = 16, and 31 or less gives 0. A negative param takes the branch
      // below, which resets the permanent flags and de-spawns with -1.
      if ((despawnTime = (((sTutEnabled = GetExtraParam(4)) << 4) + 500) / 1000) > 0)
      {
        // de-spawn the cinematic trigger
        DeSpawn(despawnTime);
      }
      else if (sTutEnabled < 0)
      {
        cGame.ResetActorFlagsPermanent(m_uniqueID, 160);
        DeSpawn(-1);
      }
    }
  }

  private void UpdateSwingingBall() {
    int i ,cosVal,sinVal;
    long pX, pY, newPX, newPY;
    int width,height;
    short segments = m_extraParams[0];
    short amplitude = m_extraParams[1];
    short increment = m_extraParams[2];
    int offset= m_extraParams[3];

    // Each of the segments+1 links takes three ints: x, y, and the angle at that link. segments must be at least
    // 1, since the step below divides by segments.
    if (m_instanceIntArray == null || m_instanceIntArray.length < (segments + 1) * 3)
      m_instanceIntArray = new int[(segments + 1) * 3];

    int endAngle =  amplitude * cGame.Sin(m_angle);
    int baseAngle =  cGame.Lerp(0,endAngle,offset,100,0);

    int step = (endAngle - baseAngle) / segments;
    int sStep = cGame.SinFixed(step);
    int cStep = cGame.CosFixed(step);

    // 64-bit intermediates keep the fixed-point products from overflowing
    long xFixed,yFixed,cy = (1 * 2560) << 6 ;
    xFixed = 0;
    yFixed = 0;
    for (i = 0; i < segments + 1 ; ++i) {
      m_instanceIntArray[i * 3] = (int) xFixed;
      m_instanceIntArray[i * 3 + 1] = (int) yFixed;
      m_instanceIntArray[i * 3 + 2] = cGame.Lerp(baseAngle , endAngle , i, 0, segments) >> 14;
      newPX = (xFixed * cStep - (yFixed + cy) * sStep) >> 14;
      newPY = ((yFixed + cy) * cStep + xFixed * sStep) >> 14;
      xFixed = newPX;
      yFixed = newPY;
    }

    cosVal = cGame.CosFixed(baseAngle);
    sinVal = cGame.SinFixed(baseAngle);

    for (i = 0; i < segments + 1; ++i) {
      pX = m_instanceIntArray[i*3];
      pY =  m_instanceIntArray[i*3+1];
      newPX = (pX * cosVal - pY * sinVal) >> 14;
      newPY = (pY * cosVal + pX * sinVal) >> 14;
      // The product was already shifted by 14 above, so this second shift turns fixed point into
      // whole units relative to m_pX/m_pY.
      m_instanceIntArray[i*3] = (int) (newPX >> 14);
      m_instanceIntArray[i*3+1] = (int) (newPY >> 14);
    }
    // Java % keeps the sign, so a negative increment gives negative angles.
    m_angle = (m_angle + increment) % 360;
    cGame.GetAnimOrFrameRect(_sprite, 0, 0);
    int cosRet = cGame.Cos(m_instanceIntArray[segments * 3+2]);
    int sinRet = cGame.Sin(m_instanceIntArray[segments*3 + 2]);
    width = cGame.m_SpriteRect[0] + cGame.m_SpriteRect[2] / 2;
    height = cGame.m_SpriteRect[1] + cGame.m_SpriteRect[3] / 2;
    m_collisionRect[0] = (short)(m_pX + m_instanceIntArray[segments*3] + (width*cosRet - height * sinRet >> 14) - cGame.m_SpriteRect[2] / 2);
    m_collisionRect[1] = (short)(m_pY + m_instanceIntArray[segments*3 + 1] + (width*sinRet + height * cosRet >> 14) - cGame.m_SpriteRect[2] / 2);
    m_collisionRect[2] = (short)(m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short)(m_collisionRect[1] + cGame.m_SpriteRect[2]);
    if (IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect)) {
      cGame.s_player.Hurt(this, 1, false);
    }
  }

  private void UpdateRotatingFlame() {
    int i;
    long refPx = 0;
    long refPy = 0;
    long cosVal,sinVal,newPX,newPY;
    short radius = m_extraParams[0];
    short degree = m_extraParams[1];
    short nbFlames = m_extraParams[2];
    short ignoreFlames = m_extraParams[3];
    m_angle = (cGame.s_levelTick * degree) % 360;

    if (m_instanceIntArray == null || m_instanceIntArray.length < nbFlames * 2)
      m_instanceIntArray = new int[nbFlames * 2];

    // Flames sit in nbFlames of nbFlames+ignoreFlames evenly spaced slots, leaving a gap. For
    // example, 4 flames and 2 ignored gives 60 degrees per slot. The sum must not be zero.
    int offset = 360 / (nbFlames + ignoreFlames);
    refPx = radius * cGame.Cos(m_angle);
    refPy = radius * cGame.Sin(m_angle);
    cosVal = cGame.Cos(offset);
    sinVal = cGame.Sin(offset);

    for (i = 0; i < nbFlames; ++i) {
      m_instanceIntArray[i * 2] = (int) (refPx >> 14);
      m_instanceIntArray[i * 2 + 1] = (int) (refPy >> 14);
      newPX = (refPx * cosVal - refPy * sinVal) >> 14;
      newPY = (refPy * cosVal + refPx * sinVal) >> 14;
      refPx = newPX;
      refPy = newPY;
    }

    int w = GetObjectParam(6);
    int h = GetObjectParam(7);
    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    for (i = 0; i < nbFlames; ++i) {
      m_collisionRect[0] = (short) (m_pX + m_instanceIntArray[i * 2] - (w >> 1));
      m_collisionRect[1] = (short) (m_pY + m_instanceIntArray[1 + i * 2] - h);
      m_collisionRect[2] = (short) (m_collisionRect[0] + w);
      m_collisionRect[3] = (short) (m_collisionRect[1] + h);
      if (IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect)) {
        cGame.PlaySound(27);
        cGame.s_player.Hurt(this, 1, false);
        // Stop at the first flame that hits, so the player is hurt at most once per update.
        return;
      }
    }


  }

  private void UpdateWallSpikes() {
    boolean active;
    short nbDeadFrames = m_extraParams[0];
    short nbAliveFrames = m_extraParams[1];
    short timeDesynchro = m_extraParams[2];

    // The starting animation is cached once because SetAnim overwrites m_nCurrentAnim.
    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    // active is true for the first nbDeadFrames ticks of each cycle. With 30 and 20 and no shift,
    // ticks 0-29 show the base animation and ticks 30-49 show base+1. The two counts must not sum
    // to zero.
    active = ((cGame.s_levelTick + timeDesynchro) % (nbDeadFrames + nbAliveFrames)) < nbDeadFrames;
    SetAnim(active? m_instanceIntArray[0] : m_instanceIntArray[0] +1);
    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    m_collisionRect[0] = (short)(m_pX + cGame.m_SpriteRect[0]);
    m_collisionRect[1] = (short) (m_pY + cGame.m_SpriteRect[1]);
    m_collisionRect[2] = (short) (m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short) (m_collisionRect[1] + cGame.m_SpriteRect[3]);
    boolean canHurt = true;
    // Animation 21 does no damage during its first 8 time units.
    if (m_nCurrentAnim ==21)
    {
      if (m_nCurrentAnimTime < 8)
      {
        canHurt = false;
      }
    }

    if ( canHurt &&  active  && IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect) )
    {
      cGame.s_player.Hurt(this, 1, false);
    }

    return;
  }

  private void UpdateGhost() {
    boolean harmless;
    int framesNeeded;

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    int nAnimNormal = m_instanceIntArray[0];
    int nAnimfirstPart = nAnimNormal + 1;
    int nAnimInitiation = nAnimfirstPart + 1;
    int nAnimSecondPart = nAnimInitiation + 1;

    framesNeeded = _sprite.GetAnimTime(nAnimSecondPart);
    int duration = _sprite.GetAnimTime(nAnimfirstPart);

    // The cycle length comes out as activeFrames + param 0. For example, param 0 of 100 with anim
    // times 20 and 10 leaves 70 for the normal phase.
    int normalFrames = m_extraParams[0] - duration - framesNeeded;

    short activeFrames = m_extraParams[1];
    short shiftFrames = m_extraParams[2];

    int objTotalFrames = (cGame.s_levelTick + shiftFrames) %
        (activeFrames + framesNeeded + normalFrames + duration);


    harmless = objTotalFrames < activeFrames;
    if (objTotalFrames < activeFrames){
      SetAnimAndAdvance(nAnimInitiation,objTotalFrames);
    }
    else if (objTotalFrames < (activeFrames + framesNeeded)) {
      SetAnimAndAdvance(nAnimSecondPart,objTotalFrames - activeFrames);
    }
    else if (objTotalFrames < (activeFrames + framesNeeded + normalFrames)) {
      SetAnimAndAdvance(nAnimNormal,objTotalFrames - activeFrames - framesNeeded);
    }
    else
    {
      SetAnimAndAdvance(nAnimfirstPart,objTotalFrames - activeFrames - framesNeeded - normalFrames);
    }

    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    m_collisionRect[0] = (short)(m_pX + cGame.m_SpriteRect[0]);
    m_collisionRect[1] = (short) (m_pY + cGame.m_SpriteRect[1]);
    m_collisionRect[2] = (short) (m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short) (m_collisionRect[1] + cGame.m_SpriteRect[3]);
    // The ghost hurts in every phase except the first activeFrames ticks.
    if (!harmless && IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect) ) {
      cGame.s_player.Hurt(this, 2, false);
    }
    return;
  }

  private void UpdateCeilingSpike()
  {
    int nAnimBase, nAnimFall, nAnimReady, nAnimFalling,  nTimeWait, nTimeRespawn;

    nTimeWait = m_extraParams[4];
    nTimeRespawn = m_extraParams[5];

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    nAnimBase = m_instanceIntArray[0];
    nAnimFall  = nAnimBase + 2;
    nAnimReady = nAnimBase + 1;
    nAnimFalling  = nAnimBase + 3;

    switch(m_State)
    {
      case 0:
      {
        // The trigger box is fixed once from params 2,3 (offset) and 0,1 (size).
        m_collisionRect[0] = (short)(m_pX + m_extraParams[2]);
        m_collisionRect[1] = (short)(m_pY + m_extraParams[3]);
        m_collisionRect[2] = (short)(m_collisionRect[0] + m_extraParams[0]);
        m_collisionRect[3] = (short)(m_collisionRect[1] + m_extraParams[1]);

        m_State = 2;
      }
      break;

      case 2:
      {
        SetAnim(nAnimBase);

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect) )
        {
          m_State = 23;
          m_Timer2 = nTimeWait;
          return;
        }
      }
      break;

      case 23:{
        SetAnim(nAnimReady);


        // The post-decrement means the spike drops on the (nTimeWait+1)th update in this state.
        if(m_Timer2-- == 0)
        {
          cActor pproj = CreateDefaultActorOfType(126,m_pX,m_pY);
          pproj.SetAnim(nAnimFalling);
          pproj.GrabCollisionBoxInfoFromSprite();
          // start wait to fall again
          m_State = 9;
          m_Timer2 = nTimeRespawn;

          return;
        }
      }
      break;

      case 9:{
        SetAnim(nAnimFall);

        if (m_Timer2-- <= 0)
        {
          // After the respawn wait, the spike stays here until m_RangeResult is non-zero.
          if ( m_RangeResult == 0) return;
          m_State = 2;
        }
      }
      break;
    }
  }

  private void UpdateCeilingSpikeProjectile()  {

    boolean bCol ;

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[9];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    if (TestGlobalEvent(16))
    {
      StartPlayAnimAndDie(m_nCurrentAnim  + 1);
      return;
    }

    switch(m_State)
    {
      case 0:
      {
        m_phyAttrib |= 0x1000000;

        m_phyAttrib |= 2;
        SetVelocityMinMaxX(-100 << 8, 100 << 8);
        SetVelocityMinMaxY(-100 << 8, 100 << 8);

        switch (m_nCurrentAnim)
        {
          case 9:
            // drop down
            m_mech[2] = 0;
            // 4352 is 17 << 8, in the same scale as the ±100 << 8 velocity limits. Any animation
            // other than 9, 14 or 19 leaves the velocity unchanged.
            m_mech[3] = 4352;
            break;

          case 14:
            // move to the right
            m_mech[2] = 4352;
            m_mech[3] = 0;
            break;

          case 19:
            // move to the left
            m_mech[2] = -4352;
            m_mech[3] = 0;
            break;
        }

        m_mech[0] = m_mech[1]= 0;
        m_State = 9;
      }
      break;

      case 9:
      {
        bCol = IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect);

        if( bCol || ((m_phyResult & 0x100000) != 0 )|| ((m_phyResult & 4) != 0  ))
        {
          StopAllMovement();
          StartPlayAnimAndDie(m_nCurrentAnim+1);
          if (bCol)
          {
            cGame.s_player.Hurt(this, 1, false);
          }
          if ( cGame.s_boss !=  null && m_instanceIntArray !=  null)
            if( m_instanceIntArray[6] == 1&& cGame.s_boss.m_instanceIntArray[10] < 3)
            {
              cGame.s_boss.m_instanceIntArray[10]++;
              CreateDefaultActorOfType(8,m_pX,m_pY);
            }
        }
      }
      break;
    }
  }

  static int m_zoomTimer = -1;

  private void UpdateZoomPotion() {
    int objX;
    int distY = 0;
    int dataParam = m_extraParams[2];

    switch (m_State) {
      case 0: {
        m_State = 2;
      }
      break;

      case 2 :

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect))
          GrabZoomPotion();
        break;

      case 19:
        objX = 0;

        // The distance is shifted by 8 into velocity units. Near the target, the velocity equals
        // the remaining distance, so the potion lands exactly. The speed is capped at 1536 (6 <<
        // 8).
        if (m_pX > cGame.s_player.m_pX) {
          objX = m_pX - cGame.s_player.m_pX;
          objX = objX << 8;
          m_mech[2] = -Math.min(1536, objX);
        } else {
          objX = cGame.s_player.m_pX - m_pX;
          objX = objX << 8;
          m_mech[2] = Math.min(1536, objX);
        }

        boolean bXReached;
        boolean bYReached ;
        // The target point is 85 units above the player's m_pY.
        objX = cGame.s_player.m_pY - 85;

        if (m_pY > objX) {
          distY = m_pY - objX;
          distY = distY << 8;
          m_mech[3] = -Math.min(1536, distY);
        } else {
          distY = objX - m_pY;
          distY = distY << 8;
          m_mech[3] = Math.min(1536, distY);
        }

        if (bXReached = m_mech[2] == 0)
          if (bYReached = m_mech[3] == 0) {
            StopAllMovement();

            cGame.s_player.m_AttachedActor = this;
            cGame.s_player.SetAnim(60);
            m_State = 2;
          }
        break;

      case 23:
        if(m_Timer2 > 0)
        {
          // This is m_Timer2 / 16 rounded up; 17 ticks shows 2.
          m_zoomTimer = (((m_Timer2 * 1000 / 16) + 999 ) / 1000);
        }
        else
        {
          m_zoomTimer = 0;
        }

        SetAnim(1);
        m_Timer2--;

        // The saved zoom is restored when the countdown hits zero. A dataParam of -1 makes the
        // potion single-use.
        if (m_Timer2 == 0) {
          cGame.ZoomActor(cGame.s_player, m_instanceIntArray[0], 10);

          if (dataParam == -1) cGame.RemoveActor(this);
        }

        // Below zero, the timer runs as a re-arm delay of round(dataParam × 16 / 1000) ticks. 2000
        // gives 32 ticks before returning to state 2.
        if (dataParam == -1 || m_Timer2 !=  -(((dataParam << 4) + 500) / 1000))
          return;

        SetAnim(0);
        m_State = 2;
        return;
    }
  }

  private void GrabZoomPotion() {
    short zoomPlayer = m_extraParams[0];
    // This converts param 1 to ticks the same way, rounded to nearest; 3000 gives 48.
    int zoomTime = m_extraParams[1] << 4;
    zoomTime = (zoomTime + 500) / 1000;
    m_State = 23;
    m_Timer2 = zoomTime;
    // remember the player's zoom to restore it when the effect ends
    m_instanceIntArray = new int[1];

    m_instanceIntArray[0] = cGame.s_player.m_zoom;

    for (int i = 0; i < 2; i++) {
      if (cGame.s_loadedMainActors[i] != null)
        cGame.ZoomActor(cGame.s_loadedMainActors[i], zoomPlayer, 10);
    }
  }

  private void UpdateSwitchPotion() {
    int objX;
    int dataParam = m_extraParams[0];

    switch (m_State) {
      case 0:
        m_State = 2;
        break;

      case 2:

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect)) {
          m_MCStateParams[0] = 0;
          cGame.s_player.SwitchMCState(28);

          if (dataParam == -1) {
            cGame.RemoveActor(this);
            return;
          }

          m_Timer2 = 0;
          m_State = 23;
        }

        break;

      case 19:
        objX = 0;

        if (m_pX > cGame.s_player.m_pX) {
          objX = m_pX - cGame.s_player.m_pX;
          objX = objX << 8;
          m_mech[2] = -Math.min(1536, objX);
        } else {
          objX = cGame.s_player.m_pX - m_pX;
          objX = objX << 8;
          m_mech[2] = Math.min(1536, objX);
        }

        boolean bXReached;
        boolean bYReached;
        objX = cGame.s_player.m_pY - 85;

        if (m_pY > objX) {
          int y = m_pY - objX;
          y = y << 8;
          m_mech[3] =  -Math.min(1536, y);
        } else {
          int y = objX - m_pY;
          y = y << 8;
          m_mech[3] = Math.min(1536, y);
        }

        if (bXReached = m_mech[2] == 0)
          if (bYReached = m_mech[3] == 0) {
            StopAllMovement();

            cGame.s_player.m_AttachedActor = this;
            cGame.s_player.SetAnim(60);
            m_State = 2;
          }
        break;

      case 23:
        SetAnim(1);
        // The timer counts up from 0. The potion re-arms once it reaches round(dataParam × 16 /
        // 1000).
        m_Timer2++;

        if (dataParam != -1 && m_Timer2 ==  (((dataParam << 4) + 500) / 1000)) {
          SetAnim(0);
          m_State = 2;
          return;
        }

        break;
    }
  }

  private static int[] m_rectUniqueIDMap = new int[128 >> 1];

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
	        	// is playing, and only the chest it stands over stops it.
	        	if (s_animHelper == null)
	        	{
		            if (TestControlsHint(1))
		            {
		                s_animHelper = StartAnim(cGame.GetSprite(14, 2), 61, m_pX, m_pY - 65, 3);
		            }
	        	}
	            AddInteractiveObject(this, 2);
	        }
	        else if (s_animHelper != null && s_animHelper.m_pX == m_pX && s_animHelper.m_pY == m_pY - 65)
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
	            if ((this.m_nCurrentAnimTime == 2) && ((spawnId = this.GetExtraParam(0)) >= 0) && (cGame.IsObjectLoadable(cGame.m_spawnPointsState, spawnId, -1))) {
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
	                actor.SetStatePointer(33554432, spawnId);
	                actor.AllocateMechModel();
	                // Caps speed at 1536, which is 6 pixels in the <<8 units.
	                actor.SetVelocityMinMaxX(-1536, 1536);
	                actor.SetVelocityMinMaxY(-1536, 1536);
	                actor.m_State = 19;
	            }
	            if (IsAnimEnded()) {
	                cGame.SetCheckpointActorState(this.m_stateIndex, 1, false);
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
	    int offset = waypointId * 5;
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
	        GoToWaypoint(ConvertUniqueIdToWaypointID(m_wayPoints[this.m_CurrentDestWayPointId * 5 + 2]), this.m_extraParams[2]);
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
	            GoToWaypoint(this.m_CurrentDestWayPointId, speed);
	            m_State = 2;
	        }
	        break;
	    case 2:
	        {
	            int followIndex;
	            if (followActorId != -1 && (followIndex = cGame.GetActorInPoolIndex(followActorId)) >= 0) {
	                cActor actor;
	                // A followed actor loaded after state 0 is recorded on its first update here.
	                if (this.m_instanceIntArray == null) {
	                    this.m_instanceIntArray = new int[] { cGame.m_loadedActors[followIndex].m_pX, cGame.m_loadedActors[followIndex].m_pY };
	                }
	                int dx = (actor = cGame.m_loadedActors[followIndex]).m_pX - this.m_instanceIntArray[0];
	                int dy = actor.m_pY - this.m_instanceIntArray[1];
	                if (dx != 0 || dy != 0) {
	                    this.MoveActor(dx << 8, dy << 8);
	                    // shift the rest of the path (the whole loop, or up to its end) along with
	                    // the followed actor
	                    int wayId = (this.m_CurrentDestWayPointId);
	                    int wayIndex;
	                    if (wayId >= 0) do {
	                        wayIndex = wayId * 5;
	                        m_wayPoints[wayIndex] += dx;
	                        m_wayPoints[wayIndex + 1] += dy;
	                    }
	                    while ((wayId = ConvertUniqueIdToWaypointID(m_wayPoints[wayIndex + 2])) != this.m_CurrentDestWayPointId && wayId >= 0);
	                    this.m_instanceIntArray[0] = actor.m_pX;
	                    this.m_instanceIntArray[1] = actor.m_pY;
	                }
	            }
	            // Taken before advancing, so the update that reaches the last point still deals
	            // the full damage. Only later updates deal 1.
	            boolean atEnd = this.m_CurrentDestWayPointId == -1;
	            if (this.m_CurrentDestWayPointId != -1 && this.HasReachedCurrentPoint(this.m_CurrentDestWayPointId)) {
	                // The link field holds a unique id, and -1 ends the path with the velocity
	                // zeroed.
	                this.m_CurrentDestWayPointId = m_wayPoints[(this.m_CurrentDestWayPointId * 5) + 2];
	                if (this.m_CurrentDestWayPointId != -1) {
	                    this.m_CurrentDestWayPointId = ConvertUniqueIdToWaypointID(this.m_CurrentDestWayPointId);
	                    GoToWaypoint(this.m_CurrentDestWayPointId, speed);
	                }
	                else {
	                    this.m_mech[3] = 0;
	                    this.m_mech[2] = 0;
	                }
	            }
	            if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
	                cGame.s_player.Hurt(this, atEnd ? 1 : damage, false);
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
	        // At the player's very position both offsets are 0 and stay so.
	        if (len != 0) {
	            this.m_mech[0] = (int) ((((long) speed) * this.m_mech[0]) / len);
	            this.m_mech[1] = (int) ((((long) speed) * this.m_mech[1]) / len);
	        }
	    }
	    else {
	        this.SetAnim(1);
	        this.m_mech[3] = 0;
	        this.m_mech[2] = 0;
	        this.m_mech[1] = 0;
	        this.m_mech[0] = 0;
	    }

	    if (IsRectCrossing(cGame.s_player.m_collisionRect, this.m_collisionRect)) {
	        cGame.s_player.Hurt(this, 1, false);
	    }
	}

	private void UpdateParabolicShooter() {
	    short waypointUniqueId = this.m_extraParams[0];
	    int arcHeight = this.m_extraParams[1];
	    short interval = this.m_extraParams[2];
	    switch (this.m_State) {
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
	            this.m_instanceIntArray = new int[] { x0, y0, (int) ax, (int) ay, (int) vx, (int) vy, x2, y2 };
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
	            // Index 7 is already shifted, hence m_pY << 8. The projectile dies only once below
	            // the end point while still moving down.
	            if ((this.m_pY << 8) - this.m_instanceIntArray[7] > 0 && this.m_mech[3] > 0) {
	                this.m_angle += 180;
	                this.StopAllMovement();
	                this.StartPlayAnimAndDie(2);
	            }
	        }
	        break;
	    }
	}

	private void UpdateAcceleration() {

	    switch (this.m_State) {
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
	    // Slots 1 and 2 hold position in pixels, 3 the anim, 5 the flip and 6 the zoom; -1 in slot
	    // 1 keeps the current state.
	    if (this.m_respawnParams[1] != -1) {
	        this.MoveActorTo((this.m_respawnParams[1]) << 8, (this.m_respawnParams[2]) << 8);
	        this.SetAnim(this.m_respawnParams[3]);
	        this.m_zoom = this.m_respawnParams[6];
	        this.m_isFlippedX = this.m_respawnParams[5] != 0;
			this.FlipX( this.m_isFlippedX );
	        this.StopAllMovement();
	        m_State = 0;
	        m_phyAttrib = 0;
	    }
	    if (this.m_respawnParams != null) {
	        this.m_respawnParams[0] = -1;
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

	private void StartStateSwitchWait(int timer, int nextState) {
	    this.m_Timer = timer;
	    this.m_NextState = nextState;
	    m_State = 8;
	}

	/**
	 * Bit 0 of the anim flags mirrors m_isFlippedX.
	 */
	final void FlipX(boolean flipped) {
	    this.m_isFlippedX = flipped;
	    if (this.m_isFlippedX) {
	        this.m_CurrentAnimFlags |= 1;
	    }
	    else {
	        this.m_CurrentAnimFlags &= ~1;
	    }
	}

	final short GetExtraParam(int index) {
	    return this.m_extraParams[index];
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
	    int widthDelta = (scaledWidth + (scaledWidth % 2)) - this.GetCollisionWidth();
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
    private static boolean m_isSwimming = false;
    static boolean s_isAutoMoving = false;
    static int s_codeTriggeredTutorial = 0;

    private boolean Hurt(cActor attacker, int damage, boolean ignoreHitMeBreak) {

        // half widths of both collision rects
        int halfWidth = ((m_collisionRect[2] - m_collisionRect[0]) >> 1);
        int attackerHalfWidth = ((attacker.m_collisionRect[2] - attacker.m_collisionRect[0]) >> 1);

        int offsetX = m_pX - attacker.m_pX;

        // Push-out distance in fixed point with 8 fractional bits: the overlap of the two half
        // widths plus a margin of 10 units, or 20 when swimming. For example, half widths 10 and
        // 12 with centers 15 apart give (22 - 15) << 8 + 2560 = 4352.
        int dx = ((halfWidth + attackerHalfWidth - Math.abs(offsetX)) << 8) + ((m_isSwimming) ? 5120 : 2560);
        // The push is negative when this actor is left of the attacker or level with it, so it always
        // points away from the attacker.
        if (m_pX <= attacker.m_pX) {
            dx = -dx;
        }
        int dy = 0;
        if (m_isSwimming) {
            int offsetY = m_pY - attacker.m_pY;
            int height = m_collisionRect[3] - m_collisionRect[1];
            int attackerHeight = attacker.m_collisionRect[3] - attacker.m_collisionRect[1];
            int overlap = 0;
            if (offsetY > 0) {
                overlap = height - Math.abs(offsetY);
            } else if (offsetY < 0) {
                overlap = attackerHeight - Math.abs(offsetY);
            }

            dy = ((overlap << 8) + 5120);

            if (m_pY <= attacker.m_pY) {
                dy = -dy;
            }

            // Within 5 units of the attacker's center on an axis, no push is applied on that axis.
            if ((Math.abs(m_pX - attacker.m_pX) <= 5)) dx = 0;
            if ((Math.abs(m_pY - attacker.m_pY) <= 5)) dy = 0;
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
                    // State 9 reads these params: [0] is the knockback target x in the same fixed
                    // point as m_mech[4].
                    m_MCStateParams[0] = (m_mech[4] + dx);
                    if (!m_isSwimming) {
                        m_MCStateParams[1] = m_MCStateMachineAnims[9];
                        m_MCStateParams[2] = CanStandUp() ? 0 : 4;
                        m_MCStateParams[3] = m_mech[5];
                    } else {
                        m_MCStateParams[1] = 34;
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
    public static int OnScreenTest(int actorID, short[] rect, int dynamicType, int layer) {
        // this actor type is always treated as on screen
        if(actorID == 81)
            return 0;
        int halfWidth = ((rect[2] - rect[0]) >> 1);
        int halfHeight = ((rect[3] - rect[1]) >> 1);

        int posX = (rect[0] + halfWidth);
        int posY = (rect[1] + halfHeight);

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
        int actorProperty2 = ObjectProperties[ObjectPropertiesIndexes[actorID] + 1];

        // The per-type ranges get an extra 60/63 margin before the result becomes invalid.
        int xRange = actorProperty + 60;
        int yRange = actorProperty2 + 63;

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
            return (distX < actorProperty && (ignoreY || distY < actorProperty2)) ? 1 : 2;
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
            m_RangeResult = (isOnScreen) ? 0 : 3;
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
            int actorProperty2 = ObjectProperties[ObjectPropertiesIndexes[m_actorType] + 1];

            if( !isOnScreen && (actorProperty > 170 || actorProperty2 > 177)) {
                boolean isInRange = dx < (actorProperty + halfWidth);
                isInRange = ((m_ActorFlags & 0x40000) != 0) ? isInRange : isInRange && (dy < (actorProperty2 + halfHeight));

                m_RangeResult = (isInRange) ? 1 : 3;
            } else {
                m_RangeResult = (isOnScreen) ? 0 : 3;
            }
        }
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
        return (s_codeTriggeredTutorial & tutorialFlag) == 0;
    }
    private static void DeactivateTutorial(int tutorialFlag) {
        s_codeTriggeredTutorial |= tutorialFlag;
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
                        int wanderTime =(short) info2;
                        this.SetVelocityMinMaxX(-100 << 8, 100 << 8);
                        this.m_Timer = wanderTime;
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
     * Gets a Rectangle by id and puts it into
     * m_lastGetRect
     *
     * @param id the id of the AABB
     */
    static void GetRect(int id) {
        // Writes into the shared m_lastGetRect, so each call overwrites the previous result.
        int offset = (id << 2);
        for (int i = 0; i < 4; ++i) {
            m_lastGetRect[i] = m_rects[offset + i];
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
   } //9 values for each of 64 spawn points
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
    private static short[] m_wayPointUniqueIDMap = new short[46]; //5 values for each of 46 waypoints
    private static int m_currentNumberOfWayPoints;

    static void ResetAllWayPoints() {
        m_currentNumberOfWayPoints = 0;
    }

    /**
     * Capacity is 46 waypoints, 5 shorts each. Slot 2 holds the unique id of the next waypoint,
     * which NextWaypoint resolves.
     */
    static int LoadWayPoint(int x, int y, int nextPointId, int actionType, int firstArgument, int externalPointId) {
        int i = m_currentNumberOfWayPoints * 5;
        // Load into waypoint array
        m_wayPoints[i] = (short) x;
        m_wayPoints[i + 1] = (short) y;
        m_wayPoints[i + 2] = (short) nextPointId;
        m_wayPoints[i + 3] = (short) actionType;
        m_wayPoints[i + 4] = (short) firstArgument;
        // Stored as a short. ConvertUniqueIdToWaypointID compares it with an int, so unique ids
        // outside the short range never match.
        m_wayPointUniqueIDMap[m_currentNumberOfWayPoints] = (short) externalPointId; //the index of the external waypointid in the map will be the same as the internal id of the waypoint
       
        return m_currentNumberOfWayPoints++;
    }

    private static void GetWayPoint(int index) {
        int offset = index * 5;
        for (int i = 0; i < 5; ++i) {
            m_lastGetWayPoint[i] = m_wayPoints[offset + i];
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
    private boolean HasReachedCurrentPoint(int index) {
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

        int aCoord = ((vCoord == 2) ? 0 : 1);

        // Predicted next position: position + velocity + acceleration, using m_mech index 0 or 1
        // as the acceleration for velocity index 2 or 3.
        int nextPos = m_mech[(pos)] + m_mech[(vCoord)] + m_mech[(aCoord)];

        if ((m_mech[(vCoord)] < 0 && nextPos < targetPos) || (m_mech[(vCoord)] > 0 && nextPos > targetPos)) {
            // With stopIfReached, the velocity is clamped to land on the target and the call
            // returns true only once it is there. Without it, crossing returns true at once.
            if (stopIfReached) {
                m_mech[(vCoord)] = (targetPos - m_mech[(pos)] - m_mech[(aCoord)]);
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
  private static boolean          m_isQuickSanding          = false;
  private static boolean          m_isLadder                = false;
  private static boolean          m_isSkating               = false;

  // ----------------------------------------------
  // USER's life/death
  // ----------------------------------------------

  /**
   * Respawns the main character after losing a life.
   */
  public final void MCReSpawn()
  {
    SetCollisionBox(0, 0);

    m_Timer = 0;

    Spawn();

    // Property 3 is reset from property 8, and one life is taken with no lower bound here.
    cGame.SetPlayerProperty(3, cGame.GetPlayerProperty(8), false);
    cGame.SetPlayerProperty(5, GetRemainingLives() - 1, false);

    // Control is unlocked before the state switch so the new state starts with input enabled.
    UnlockControl(Integer.MAX_VALUE);
    if (s_spawnFlying)
    {
      SwitchMCState(34);
    }
    else
    {
      SwitchMCState(0);
    }
  }

  public static int GetRemainingLives()
  {
    return cGame.GetPlayerProperty(5);
  }

  private void RemoveAttachedActorsAndInteractions()
  {
    // Remove eventual user interaction
    if (HasActiveInteraction())
    {
      switch (m_ActiveInteractionType)
      {
      case 3:
        EndInteraction();
        break;

      default:
        break;
      }
    }

    if (m_AttachedActor != null)
    {
      if (m_AttachedActor.m_actorType == 112)
      {
        // Actor type 112 is thrown in the facing direction and also ends the interaction; other
        // actors are released by flag and state 27.
        m_AttachedActor.Throw(0, m_isFlippedX ? -1 : 1, 0, 0);
        m_AttachedActor = null;
        EndInteraction();
      }
      else
      {
        // Standard release
        m_AttachedActor.m_ActorFlags |= 0x20000;
        m_AttachedActor.m_State = 27;
        m_AttachedActor = null;
      }
    }

    UnlockControl(Integer.MAX_VALUE);

    // Reset the animation of the current state if needed
    if (m_MCCurrentState == 1)
    {
      SetAnim(GetWalkAnim(0));
    }
    else
    if (m_MCCurrentState == 0)
    {
      SetAnim(GetIdleAnim());
    }
  }

  // ----------------------------------------------
  // Trip
  // ----------------------------------------------
  private static boolean   s_tripped = false;

  private int GetTripAnim(boolean back)
  {
    if (m_ActiveInteractionType == 3)
    {
      // True when the trip goes toward the side the actor faces. Interaction type 3 selects the
      // 72/74 pair.
      if ((back && m_isFlippedX) || (!back && !m_isFlippedX))
      {
        return 72;
      }
      else
      {
        return 74;
      }
    }
    else
    {
      if ((back && m_isFlippedX) || (!back && !m_isFlippedX))
      {
        return 71;
      }
      else
      {
        return 73;
      }
    }
  }

  // ----------------------------------------------
  // Tile status test
  // ----------------------------------------------
  private static boolean TestTile(int x_center, int y_center, int flags)
  {
    // Tiles are 24 units square and layer 1 holds the block id. Division truncates toward zero, so
    // x from -23 to -1 maps to column 0.
    int id_block = cGame.GetTilesetP(x_center / 24, y_center / 24, 1);
    // flags is a bit set indexed by block id. Java masks an int shift count to 5 bits, so only ids
    // 0..31 map to distinct bits.
    flags &= (1 << (id_block));
    if (flags != 0)
      return true;
    else
      return false;
  }

  private boolean TestLeftTile(int flags)
  {
    return TestTile(m_collisionRect[0], m_pY, flags);
  }

  private boolean TestCenterTile(int flags)
  {
    return TestTile(m_pX, m_pY, flags);
  }

  private boolean TestRightTile(int flags)
  {
    return TestTile(m_collisionRect[2], m_pY, flags);
  }

  private boolean IsNearEdge(int vxSign)
  {
    if ((m_ActorFlags & 0x10000000) != 0) return false;

    // Testing if we have a solid under the center of Cain
    if (TestCenterTile(504103103)) return false;

    boolean isMechOnLeftEdge = TestLeftTile(1590657535);
    boolean isMechOnRightEdge = TestRightTile(1590657535);

    if (isMechOnLeftEdge || isMechOnRightEdge)
    {
      // Testing for a precise direction
      if ((vxSign < 0 && !isMechOnLeftEdge) || (vxSign > 0 && !isMechOnRightEdge))
        return true;
    }
    return false;
  }

  // ----------------------------------------------
  // Jump
  // ----------------------------------------------
  private void UpdateJumpVelocityY(boolean useMaxVelocity)
  {
    int factor = (!useMaxVelocity && !m_jumpKeepMaxVelocityY) ? m_MCStateParams[3] : m_MCStateParams[4];
    int velocity = 0;
    if (m_nCurrentJumpingStep < m_usedJumpVelocitiesY.length)
    {
      velocity = m_usedJumpVelocitiesY[m_nCurrentJumpingStep];
    }
    // factor is 8-bit fixed point, so 256 keeps the table value. Velocity 1000 with factor 384
    // gives 1500, and steps past the table end give 0.
    m_mech[3] = (velocity * factor) >> 8;
  }

  private static boolean m_keepJumpXSpeed = false;
  private boolean m_jumpControlWasReleased;

  private void UpdateJumpVelocityX(boolean useMaxVelocity)
  {
    if (m_MCStateParams[1] == 3302 && m_MCStateParams[2] == 3302 && m_MCStateParams[0] != 0)
    {
      if (m_mech[3] < 0)
      {
        if (useMaxVelocity)
        {
          m_mech[0] = 0;
        }
      }
      else if (useMaxVelocity)
      {
        m_mech[0] = 0;
      }
      else
      {
        m_mech[0] = -(1152 * m_MCStateParams[0]);
      }

      int speed;
      if (!useMaxVelocity && !m_jumpKeepMaxVelocityX)
      {
        speed = m_MCStateParams[1];
      }
      else
      {
        speed = m_MCStateParams[2];
      }
      // With speed 3302 and initial speed 500, the sum 3802 is capped to 3456.
      int maxSpeed = cGame.ConstrainToRange(speed + m_StateInitialVx, -3456, 3456);
      if (m_MCStateParams[0] < 0)
      {
        // The speed magnitude is kept between 384 and maxSpeed in the jump direction.
        SetVelocityMinMaxX(-maxSpeed, -384);
      }
      else if (m_MCStateParams[0] > 0)
      {
        SetVelocityMinMaxX(384, maxSpeed);
      }
    }
    else
    {
      m_mech[2] = (!useMaxVelocity && !m_jumpKeepMaxVelocityX) ? m_MCStateParams[1] : m_MCStateParams[2];
      m_mech[2] += m_StateInitialVx;
      // m_MCStateParams[0] acts as the direction multiplier; 0 leaves no horizontal speed.
      m_mech[2] *= m_MCStateParams[0];
      m_mech[0] = 0;
    }
  }

  private boolean TestJumpMovement(int minSpeed, int maxSpeed, boolean unusedFlag)
  {
    // With both directions held, the current velocity decides. At velocity 0 left wins.
    boolean left = IsControl(9) && (!IsControl(18) || m_mech[2] <= 0);
    boolean right = IsControl(18) && (!IsControl(9) || m_mech[2] >= 0);
    if (left)
    {
      m_isFlippedX = true;
      // If the actor is already faster than maxSpeed, it returns false and leaves the limits
      // unchanged.
      if (m_mech[2] < -maxSpeed)
      {
        return false;
      }
      // A velocity still pointing the other way is kept as the bound, so turning decelerates
      // instead of snapping.
      SetVelocityMinMaxX(-maxSpeed, m_mech[2] > 0 ? m_mech[2] : -minSpeed);
    }
    else
    {
      if (!right)
      {
        return false;
      }
      m_isFlippedX = false;
      if (m_mech[2] > maxSpeed)
      {
        return false;
      }
      SetVelocityMinMaxX(m_mech[2] < 0 ? m_mech[2] : minSpeed, maxSpeed);
    }
    return true;
  }

  private static boolean s_attenuateJump = true;

  // ----------------------------------------------
  // States (phase: 0 on entering, 1 each frame, 2 on leaving)
  // ----------------------------------------------
  private void StartPunching()
  {
    s_nLastPunchAnim = -1;
    m_nCurrentAnimInPunchSequence = 0;
    if (m_ActiveInteractionObj != null && m_ActiveInteractionObj.m_actorType != 46
        && m_ActiveInteractionObj.m_instanceIntArray != null && m_ActiveInteractionObj.m_instanceIntArray[2] > 0
        && m_ActiveInteractionObj.m_instanceIntArray[2] < 3)
    {
      // An interaction object value of 1 or 2 starts the sequence at step 2 or 1.
      m_nCurrentAnimInPunchSequence = 3 - m_ActiveInteractionObj.m_instanceIntArray[2];
    }
    SwitchMCState(11);
  }

  private void State_Scaring(int phase)
  {
    if (phase == 1)
    {
      if (HasActiveInteraction() && m_nCurrentAnimTime == 3)
      {
        // The event is sent once, at anim time 3.
        m_ActiveInteractionObj.SendEvent(64);
        EndInteraction();
      }
      if (IsAnimEnded())
      {
        EndInteraction();
        SwitchMCState(0);
      }
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      if (m_actorType == 113)
      {
        StartAnim(cGame.GetSprite(12, 2), m_isFlippedX ? 44 : 43, m_pX, m_pY, 11, 8192);
      }
      // Clearing comes before StartInteraction, so the interaction started here is not the one
      // removed.
      RemoveAttachedActorsAndInteractions();
      StartInteraction();
      cGame.StartShakeScreen(10);
      SetMainCharacterCollisionBox(0);
    }
  }

  private void State_Aiming(int phase)
  {
    if (phase == 1)
    {
      if ((m_ActiveInteractionObj.m_actorType == 32 || m_ActiveInteractionObj.m_actorType == 33)
          && TestControlsHint(4))
      {
        StartEffect(cGame.GetSprite(14, 2), 63, 0, m_pX, m_pY - 120, 11, 5283840);
      }
      if (IsControl(128))
      {
        // The throw aims at the target position.
        m_ActiveInteractionObj.Throw(2, m_isFlippedX ? -1 : 1, s_targetAnim.m_pX, s_targetAnim.m_pY);
        StartTransition(30, 0);
        m_AttachedActor = null;
        EndInteraction();
        return;
      }
      if (!TestLookDirection() && IsControl(3075))
      {
        SwitchMCState(1);
        return;
      }
      // Sweep the target between -60 and 60 degrees
      if (s_targetDirection == 0)
      {
        s_targetAngle -= 5;
        // Steps of 5 from 0 land exactly on ±60, which the equality tests rely on.
        if (s_targetAngle == -60)
        {
          s_targetDirection = 2;
        }
      }
      else if (s_targetDirection == 2)
      {
        s_targetAngle += 5;
        if (s_targetAngle == 60)
        {
          s_targetDirection = 0;
        }
      }
      int dir = m_isFlippedX ? -1 : 1;
      // The target sits 100 units from the held object along the sweep angle and mirrors with
      // facing. At angle 0 it is 100 ahead.
      s_targetAnim.m_pX = m_ActiveInteractionObj.m_pX + dir * (100 * cGame.Cos(s_targetAngle) >> 14);
      s_targetAnim.m_pY = m_ActiveInteractionObj.m_pY + (100 * cGame.Sin(s_targetAngle) >> 14);
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      int dir = m_isFlippedX ? -1 : 1;
      s_targetAnim = StartAnim(cGame.GetSprite(12, 2), 46, m_ActiveInteractionObj.m_pX + dir * 100,
          m_ActiveInteractionObj.m_pY, 12);
      s_targetAngle = 0;
      s_targetDirection = 0;
      cGame.ClearKey();
      SetAnim(32);
    }
    else if (phase == 2 && s_targetAnim != null)
    {
      s_targetAnim.StopAnim();
      s_targetAnim = null;
    }
  }

  private void State_OpenChest(int phase)
  {
    if (phase == 1)
    {
      if (HasActiveInteraction() && m_nCurrentAnimTime == 3)
      {
        cActor chest = m_ActiveInteractionObj;
        if (s_animHelper != null)
        {
          s_animHelper.StopAnim();
          s_animHelper = null;
        }
        DeactivateControlsHint(1);
        chest.SetAnim(1);
        chest.m_State = 6;
        EndInteraction();
      }
      if (m_nCurrentAnim == 0 || m_nCurrentAnim == 27 || m_nCurrentAnim == 20)
      {
        if (IsAnimEnded())
        {
          cGame.StartChestRewardEffect();
          SetAnim(0);
        }
      }
      else if (m_nCurrentAnim == 60 && IsAnimEnded())
      {
        // m_AttachedActor must be set whenever anim 60 plays here.
        if (m_AttachedActor.m_updateType == 2)
        {
          m_AttachedActor.CheckGrab(false);
        }
        else if (m_AttachedActor.m_updateType == 39)
        {
          m_AttachedActor.GrabZoomPotion();
        }
        m_AttachedActor = null;
        EndInteraction();
        SwitchMCState(0);
      }
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      m_ActorFlags |= 0x4000000;
      if (m_ActiveInteractionObj != null)
      {
        StartAnim(cGame.GetSprite(12, 2), 34, m_ActiveInteractionObj.m_pX,
            m_ActiveInteractionObj.m_pY, 11, 8192).FlipX(m_isFlippedX);
      }
      cGame.PlaySound(11);
    }
    else if (phase == 2)
    {
      // This undoes the flag set on entering and ends the reward effect started earlier.
      m_ActorFlags &= ~0x4000000;
      cGame.EndChestRewardEffect();
    }
  }

  private static int m_slidingMinX = 0;
  private static int m_slidingMaxX = 0;

  private static boolean m_SlopeFlip;

  private void SetSwimAnim()
  {
    int idx = m_effectActor!=null ? m_effectActor.m_nCurrentAnim : -1;
    if (m_mech[2] == 0 && m_mech[3] == 0)
    {
      if (idx != 13 && idx != 17)
      {
        StartEffect(17, 11, 0);
      }
    }
    else
    {
      if (idx != 13 && idx != 18)
      {
        StartEffect(18, 11, 0);
      }
    }
  }

  private static int nbMiss    = 0;
  private static int maxMiss   = 3;

  private int m_iQuickSandCounter;

  private void StartTransition(int animId, int nextState)
  {
    // State 19 reads these two values, so they are stored before switching.
    m_nTransitionAnimID = animId;
    m_nTransitionNextState = nextState;
    SwitchMCState(19);
  }

  private void AttenuateMovingSpeedWhenCameraMoving()
  {
    if (cGame.IsCameraAutoMoving())
    {
      int cameraSpeedX = cGame.s_cameraSpeedX;
      if (cameraSpeedX > 0)
      {
        // Camera speed is shifted into the 8-bit fixed point used by m_mech, raising only the
        // minimum velocity.
        SetVelocityMinMaxX(m_mech[6] + (cameraSpeedX << 8), m_mech[7]);
      }
    }
  }

  private void State_Tower(int phase)
  {
    if (phase == 1)
    {
      if (IsControl(1))
      {
        m_mech[3] = 512;
        m_isFlippedX = true;
      }
      else if (IsControl(2))
      {
        m_mech[3] = -512;
        m_isFlippedX = false;
      }
      else
      {
        m_mech[3] = 0;
      }
      SetAnim(m_mech[3] != 0 ? 2 : 0);
    }
    else if (phase == 0)
    {
      // All four movement values are cleared, so the tower starts from rest.
      m_mech[1] = 0;
      m_mech[0] = 0;
      m_mech[3] = 0;
      m_mech[2] = 0;
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(-512, 512);
      m_phyAttrib &= ~1;
      cGame.s_cameraViewXOffset = -31;
    }
  }
  private static int     m_balancePos    = 0;
  private static int     m_balanceVel    = 0;
  private static int     m_balanceAngle  = 0;
  private static int     m_lastDash      = 0;
  private static int     m_balanceDelay  = 0;

  private void State_Balance(int phase)
  {
    // Every phase reads m_balanceActor here, including leaving, so it must be set before this
    // state is entered.
    long cos = cGame.Cos(m_balanceActor.m_angle);
    long sin = cGame.Sin(m_balanceActor.m_angle);
    int balanceX = m_balanceActor.m_pX;
    int balanceY = m_balanceActor.m_pY;
    int width = m_balanceActor.GetObjectParam(6);
    int height = m_balanceActor.GetObjectParam(7);
    int halfWidth = width / 2;
    int halfHeight = height / 2;
    if (phase == 1)
    {
      // Keep the actor on the plank at its current position
      MoveActorTo((balanceX << 8) + (cGame.Lerp((int) (-cos * halfWidth), (int) (cos * halfWidth), m_balancePos, -25600, 25600) >> 6)
          - (int) ((halfHeight << 8) * -sin >> 14),
          (balanceY << 8) + (cGame.Lerp((int) (-sin * halfWidth), (int) (sin * halfWidth), m_balancePos, -25600, 25600) >> 6)
          - (int) ((halfHeight << 8) * cos >> 14));
      // The tilt alone makes the actor drift; walking adds 1792 per frame and a dash adds 2688.
      m_balanceVel = m_balanceActor.m_angle * 51;
      if (IsControl(1))
      {
        m_isFlippedX = true;
        m_balanceVel -= 1792;
        SetAnim(2);
      }
      else if (IsControl(2))
      {
        m_isFlippedX = false;
        m_balanceVel += 1792;
        SetAnim(2);
      }
      else if (IsControl(128))
      {
        if (m_isFlippedX)
        {
          m_balanceVel -= 2688;
        }
        else
        {
          m_balanceVel += 2688;
        }
        SetAnim(5);
        m_lastDash = cGame.s_levelTick;
      }
      else
      {
        SetAnim(0);
      }

      m_balancePos += m_balanceVel;
      // m_balancePos spans -25600..25600 between the plank ends; leaving that range means a fall
      // instead of a jump.
      if (m_balancePos >= -25600 && m_balancePos <= 25600)
      {
        if (IsControl(8))
        {
          m_isFlippedX = true;
          // A jump within 2 ticks of a dash becomes a long jump.
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(-1);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, -1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
        else if (IsControl(16))
        {
          m_isFlippedX = false;
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(1);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, 1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
        else if (IsControl(4))
        {
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(0);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, m_isFlippedX ? -1 : 1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
      }
      else
      {
        // Fell off the end of the plank
        m_mech[3] = 3840;
        SwitchMCState(2);
        m_balanceActor.m_Timer2 = 2;
      }

      // m_balanceDelay starts at 4, so the tilt is frozen for the first 4 frames and only updates
      // from the fifth frame on.
      if (m_balanceDelay-- <= 0)
      {
        // The tilt grows in proportion to the offset. At the plank end it grows by 947 per frame
        // and reaches the 7680 limit in about 9 frames.
        m_balanceAngle = (int) (m_balanceAngle + m_balancePos * 947L / 25600L);
        if (m_balanceAngle < -7680)
        {
          m_balanceAngle = -7680;
        }
        else if (m_balanceAngle > 7680)
        {
          m_balanceAngle = 7680;
        }
      }
      // m_balanceAngle keeps 8 fractional bits, so the ±7680 limit is ±30 in plank angle units.
      m_balanceActor.m_angle = m_balanceAngle >> 8;
    }
    else if (phase == 0)
    {
      m_isSwimming = false;
      m_isQuickSanding = false;
      m_isLadder = false;
      m_isSkating = false;
      SetAnim(GetIdleAnim());
      StopAllMovement();
      m_phyAttrib &= ~1;
      // Projects the actor offset onto the plank axis and maps -halfWidth..halfWidth to
      // -25600..25600. With halfWidth 50, a point 25 along the axis gives 12800.
      m_balancePos = cGame.Lerp(-25600, 25600, (int) ((m_pX - balanceX) * cos + (m_pY - balanceY) * sin >> 14),
          -halfWidth, halfWidth);
      // Stored with 8 fractional bits so small per-frame increments accumulate.
      m_balanceAngle = m_balanceActor.m_angle << 8;
      m_balanceDelay = 4;
    }
  }

  // Wraps an angle into [0, 360); the modulus argument is ignored
  private static int Mod(int value, int modulus)
  {
    if (value >= 0)
    {
      return value % 360;
    }
    // Negative values are wrapped by adding whole turns: -1 gives 359, -360 gives 0 and -361 gives
    // 359. Java division truncates toward zero, which is why (value + 1) is used.
    return value + 360 * (1 - (value + 1) / 360);
  }

  // Picks one of 8 rotated variants (4 anims apart) from the barrel angle
  private int GetRotatedBarrelAnim(int baseAnim)
  {
    // Adding 22 centres each 45-unit sector on its angle. Angles -22..22 use baseAnim, 23 uses
    // baseAnim+28, and 90 becomes 292 after wrapping, which selects sector 6, so baseAnim+24.
    return baseAnim + 4 * (Mod(-m_instanceIntArray[1] + 22, 360) / 45);
  }

  private void SetBarrelAnim(int anim, int nextAnim, boolean syncPosition)
  {
    SetAnim(GetRotatedBarrelAnim(anim), GetRotatedBarrelAnim(nextAnim), false);
  }

	private void State_Barrel(int phase)
	{
		if (phase == 1)
		{
			if (m_barrelFlyingStep == -1) //barrel rotation
			{
				if (IsControl(128))
				{
					//animaçao de salto do barril
	                m_barrel.StartEffect((53 + ((Mod(22+(-m_barrel.m_instanceIntArray[1]), 360) / 45))), 11, 57344);
					m_barrel.SetBarrelAnim(3,0,false);
					cGame.SetCameraOffsets(30001,30001);
					cGame.s_actorCameraFocus = null;
					m_barrelFlyingStep = 0;
					this.SetAnim(36);
					// Launch speed is 6400 (25 px per tick in 24:8) along the barrel angle minus
					// 90. Angle 0 gives m_mech[3] = -6400, straight up, and angle 90 gives
					// m_mech[2] = 6400, to the right.
					this.m_mech[2] = (int)((6400L*cGame.Cosf(((m_barrel.m_instanceIntArray[1]-90)<<8)))>>8);
					this.m_mech[3] = (int)((6400L*cGame.Sinf(((m_barrel.m_instanceIntArray[1]-90)<<8)))>>8);
					this.m_mech[0] = 0;
					this.m_mech[1] = 256;
					if (this.m_mech[2]>0)
						m_isFlippedX = false;
					else if (this.m_mech[2]<0)
						m_isFlippedX = true;
					// Cosf/Sinf results are on the 256 scale here, so this starts the actor 20 px
					// out from the barrel centre along the firing direction.
					int offX = 20*cGame.Cosf(((m_barrel.m_instanceIntArray[1]-90)<<8));
					int offY = 20*cGame.Sinf(((m_barrel.m_instanceIntArray[1]-90)<<8));
					MoveActorTo((m_barrel.m_pX<<8)+offX, ((m_barrel.m_pY+20)<<8)+offY);
					s_blurMainActor = true;
				}
				else if(m_barrel.m_Timer2-- <= 0)
				{
					m_barrel.m_Timer2 = 13;
					// Indices 0..7 of m_extraParams are the barrel's angle list, and a negative
					// entry ends it early and wraps back to index 0. Index 8 is read separately as
					// the camera target.
					m_barrel.m_instanceIntArray[0] = ++m_barrel.m_instanceIntArray[0] % 8;
					if(m_barrel.m_extraParams[m_barrel.m_instanceIntArray[0]] < 0)
						m_barrel.m_instanceIntArray[0] = 0;
					m_barrel.m_instanceIntArray[1] = m_barrel.m_extraParams[m_barrel.m_instanceIntArray[0]]; //angulo do barril vira a rodar
					m_barrel.SetBarrelAnim(2,2,false);
				}
			}
			else  //barrel fired, player flying
			{
				cGame.s_FreezeCamera=false;
				m_barrelFlyingStep++;
				if (this.CollidedWithLandformX())	//"bateu" nalguma parede lateral  terminar voo
				{
					this.m_mech[2] = 0;
					this.SwitchMCState(2);
				}
				else if (m_barrelFlyingStep > 25) //tempo do voo terminado...
				{
					this.SwitchMCState(2);
				}
				else if (this.HasLanded()) //already has landed
				{
					this.StartEffect(12, 11, 57344);
					if (this.m_mech[2] == 0)
					{
						this.SetVelocityMinMaxX(0,0);
						this.SwitchMCState(0);
					}
					else{//clamp the horizontal speed and slide
						// Landing speed is clamped to +-384 (1.5 px) before handing over to the
						// sliding state.
						this.m_mech[2] = cGame.ConstrainToRange(this.m_mech[2], -384, 384);
						this.SwitchMCState(6);
					}
				}
			}
		}
		else if (phase == 0)	//iniciaçao estado do barril ...
		{
			m_isSwimming=false;
			m_isQuickSanding=false;
			m_isLadder=false;
			m_isSkating=false;
			SetAnim(GetIdleAnim());
			StopAllMovement();
			this.SetVelocityMinMaxX(-25600, 25600);
			this.SetVelocityMinMaxY(-25600, 25600);
			m_barrelFlyingStep = -1;
			this.SetAnim(56);
			this.m_phyAttrib &= ~1;
			// m_barrelToGo must be set before entering this state, since it is consumed here and
			// every later tick dereferences m_barrel.
			m_barrel = m_barrelToGo;
			m_barrelToGo = null;
			MoveActorTo(m_barrel.m_pX<<8, (m_barrel.m_pY+20)<<8);
			int targetRect=m_barrel.m_extraParams[8];			
			//barril animaçao
			m_barrel.m_instanceIntArray[1] = m_barrel.m_extraParams[m_barrel.m_instanceIntArray[0]];
			m_barrel.m_Timer2 = 13;
			m_barrel.SetBarrelAnim(1,2,false);
			// A positive target id centres the camera on that rect's midpoint, relative to the
			// barrel. Otherwise it uses the default offset (0, 30).
			if (targetRect > 0)
			{
				//centre the camera on the target rect
				targetRect = this.ConvertUniqueIdToRectID(targetRect);
				GetRect(targetRect);
				int left = m_lastGetRect[0];
				GetRect(targetRect);
				int midX = left + (m_lastGetRect[2]/2);
				GetRect(targetRect);
				int top = m_lastGetRect[1];
				GetRect(targetRect);
				int midY = top + (m_lastGetRect[3]/2);
				cGame.SetCameraOffsets(midX-m_barrel.m_pX,midY-m_barrel.m_pY+30);
			}else
			{
				cGame.SetCameraOffsets(0,30);
			}
			cGame.s_actorCameraFocus = null;
		}
		else if (phase == 2)
		{
			s_blurMainActor  = false;
		}
	}

	private void State_Switching(int phase)
	{
		System.out.println("hahahehehahahehe");
		if (phase == 1)
		{
			if (IsAnimEnded())
			{
				this.SwitchMCState(0);
				cGame.SwitchMainActors();
			}
		}
		else if (phase == 0)
		{
			StopAllMovement();
			this.SetVelocityMinMaxX(0, 0);
			this.SetVelocityMinMaxY(0, 0);
			cGame.SetCameraUpdateMode(9);
			this.RemoveAttachedActorsAndInteractions();
			this.SetAnim(62);

			this.StartEffect(cGame.GetSprite(15, 2), 2, 0, m_pX, m_pY, 11, 40960);
		}
	}

	private static cActor s_liana = null;
	private void State_SwingingLiana(int phase){
		if (phase == 1){
			this.StopAllMovement();
			// Position along the liana is 24:8: the integer part selects a segment, whose three
			// ints from index 2 are x offset, y offset and angle, and the fraction moves along it.
			// fpart 128 lengthens Sz by 2688 (10.5 px).
			int ipart = s_liana.m_instanceIntArray[0]>>8;
			int fpart = (s_liana.m_instanceIntArray[0])&255;
			int angle = s_liana.m_instanceIntArray[2+(ipart*3)+2];
			int vecx = s_liana.m_instanceIntArray[2+(ipart*3)];
			int vecy = s_liana.m_instanceIntArray[2+(ipart*3)+1];
			int Sz = ((this.GetCollisionHeight()<<8) + (fpart*21));
			int positionX = (int)( ((long)Sz*cGame.Cosf(angle))>>8 );
			int positionY = (int)( ((long)Sz*cGame.Sinf(angle))>>8 );
			// Only 1/30 of the horizontal swing offset is applied, while the vertical offset is
			// applied in full.
			int swingOffsetX = positionX/30;
			this.MoveActorTo((s_liana.m_pX<<8)+vecx+swingOffsetX, (s_liana.m_pY<<8)+vecy+positionY);
			// This converts the angle to degrees from vertical, and tilting beyond +-15 selects
			// the lean animations.
			m_angle = (angle>>8)-90;
			int anim = 57;
			if (m_angle < -15) anim = 69;
			else if (m_angle > 15) anim = 68;
			boolean UnderAccel = (s_liana.m_extraParams[1] ==0);
			boolean SwingBackward = (s_liana.m_extraParams[1]<0);
			boolean SwingForward = (s_liana.m_extraParams[1]>0);
			if (UnderAccel)
			{
				//touch areas around the player are mapped to key presses
				cGame.GetAnimOrFrameRect(cGame.s_player._sprite, cGame.s_player.m_nCurrentAnim, cGame.s_player.m_nCurrentAFrame);
				int left = cGame.m_SpriteRect[0];
				left += s_playerOnScreenX;
				int right = cGame.m_SpriteRect[0]+cGame.m_SpriteRect[2];
				right += s_playerOnScreenX;
				int top = cGame.m_SpriteRect[1];
				top += s_playerOnScreenY;
				int bottom = cGame.m_SpriteRect[1]+cGame.m_SpriteRect[3];
				bottom += s_playerOnScreenY;
				if (cGame.pointerIn( 0, 43, left, 298)) cGame.s_game.keyPressed(52);
				if (cGame.pointerIn( right, 43, 240, 298)) cGame.s_game.keyPressed(54);
				if (cGame.pointerPressIn( left, 43, right, top)) cGame.s_game.keyPressed(50);
				if (cGame.pointerPressIn( left, bottom, right, 298)) cGame.s_game.keyPressed(56);
				if( cGame.IsKeyHold( 4112 ) ) 		m_isFlippedX	= true;
	            else if( cGame.IsKeyHold( 8256 ) ) 	m_isFlippedX	= false;
				//swinging
				else if ( cGame.IsKeyHold(16388) )
				{
					// Climbing only happens above 170 and moves 102 per tick, never going below 0.
					if (s_liana.m_instanceIntArray[0] > 170){
						anim = 53;
						s_liana.m_instanceIntArray[0] = Math.max(s_liana.m_instanceIntArray[0]-102, 0);
					}
				}
				else if ( cGame.IsKeyHold(33024) )
				{
					// Climbing down moves 153 per tick, capped at the last fraction of the last
					// segment. With m_extraParams[0] = 3 the cap is 767. Reaching the cap drops
					// the player into falling and returns before SetAnim.
					s_liana.m_instanceIntArray[0] = Math.min(s_liana.m_instanceIntArray[0]+153,(s_liana.m_extraParams[0]<<8)-1);
					if (s_liana.m_instanceIntArray[0] == (s_liana.m_extraParams[0]<<8)-1)
					{
						cGame.s_player.m_mech[3] = 15<<8;
						cGame.s_player.SwitchMCState(2);
						return;
					}
				}
			}else{
				// On a liana that swings by itself, the actor slides down 204 per tick with the
				// same cap.
				s_liana.m_instanceIntArray[0] = Math.min(s_liana.m_instanceIntArray[0]+204,(s_liana.m_extraParams[0]<<8)-1);
			}
			SetAnim(anim);
			// A player-controlled release waits until the liana's Timer2 is at or below 0, and
			// Timer2 is set to 8 on entry and exit. A self-swinging liana releases automatically
			// once m_instanceIntArray[1] reaches 46080 on its swing side.
			if	(
					(UnderAccel && IsControl(8) && s_liana.m_Timer2<= 0 )
					|| (SwingForward && s_liana.m_instanceIntArray[1] >= 46080)
				)
			{ //jump
				m_isFlippedX = true;
				MoveActorTo((s_liana.m_pX<<8)+vecx+(swingOffsetX*23), (s_liana.m_pY<<8)+vecy+positionY);
				if (UnderAccel)
					StartNormalJump(-1);
				else
					StartLianaJump(-1);
			}else if	(
						(UnderAccel && IsControl(16) && s_liana.m_Timer2<=0 )
						|| (SwingBackward && s_liana.m_instanceIntArray[1] >= 46080)
					)
			{
				m_isFlippedX = false;
				MoveActorTo((s_liana.m_pX<<8)+vecx+(swingOffsetX*23), (s_liana.m_pY<<8)+vecy+positionY);
				if (UnderAccel)
					StartNormalJump(1);
				else
					StartLianaJump(1);
			}
        }
        else if (phase == 0)
        {
			s_liana.m_Timer2 = 8;
            this.m_phyAttrib &= ~1;
			this.SetVelocityMinMaxX(0, 0);
            this.SetVelocityMinMaxY(0, 0);
			this.SetAnim(57);
			if(s_liana.m_extraParams[1] < 0)
                this.m_isFlippedX = false;
            if(s_liana.m_extraParams[1] > 0)
                this.m_isFlippedX = true;
		}
        else if (phase == 2)
		{
            this.EndEffect();
			s_liana.m_Timer2 = 8;
			// Clearing s_liana means state 1 needs a new liana assigned before re-entry.
			s_liana = null;
			m_angle = 0;
        }
	}

	private void State_Steaming(int phase)
	{
		if (phase == 1)
		{
            if (this.TestMovement(358, 1126, false, true))
            {
				this.m_mech[0] = this.m_isFlippedX ? -153:153;
            }
            // A positive vertical speed means the actor is moving down, so it leaves for the
            // falling state.
            if (this.m_mech[3] > 0)
            {
                this.SwitchMCState(2);
                return;
            }
            if (this.m_mech[0] > 0)
                this.m_mech[0] -= 25;
            if (this.m_mech[0] < 0)
                this.m_mech[0] += 25;
            if (this.m_mech[1] < 256)
                this.m_mech[1] += 25;
			if (this.m_mech[2] != 0)
				this.SetAnim(6);
			else
				this.SetAnim(63);
        }
        else if (phase == 0)
        {
			cGame.m_cameraAttenuateOffsetYScale = 0;
            this.RemoveAttachedActorsAndInteractions();
			this.m_phyAttrib &= ~1;
			this.SetMainCharacterCollisionBox(0);
			this.SetVelocityMinMaxX(-2048, 2048);
            this.SetVelocityMinMaxY(-2048, 2048);
			if(this.m_actorType == 51)
			{
				if ( this.m_mech[2] != 0)
					this.SetAnim(3);
				else
				this.SetAnim(63);
			}
        }
    }

	private void State_GingyJumping(int phase)
	{
	    if(phase ==1)
        {
			boolean hitCeiling = false;
			// The rising phase ends on a ceiling hit or after 4 ticks in the state, and a ceiling
			// hit also cancels vertical speed.
			if (!m_jumpStartedGoingDown)
			{
				hitCeiling = IsPhyResultCollidedGoingUp();
				if (hitCeiling || m_MCStateTick>=4){
					if (hitCeiling)
						this.m_mech[3] = 0;
					m_jumpStartedGoingDown = true;
				}
			}

			if (this.TestJumpMovement(358, 1126, true))
			{
				this.m_mech[0] = this.m_isFlippedX ? -153: 153;
				this.m_MCStateParams[0] = 0;
				if (IsControl(28))
	                this.StartUsingLateralJumpingInputAsWalking();
			}
			if (this.m_mech[3] < 0 && IsPhyResultCollidedGoingUp())
			{
				 // Hitting a ceiling while rising boosts horizontal speed by 281/256, so 1126
				 // becomes 1235.
				 this.m_mech[2] = (this.m_mech[2]*281)>>8;
				 this.SetVelocityMinMaxY(0, 100<<8);
			}
			// The landing check starts once the actor rises slower than 2 px per tick, or when
			// flag 0x100000 is set.
			if (this.m_mech[3] > -512
					|| ((m_phyResult & 0x100000) != 0))
			{
				if (!this.HasLanded()) // did not land
				{
					this.SetAnim(10);
					this.SwitchMCState(2);
					if( m_MCStateParams[5] != -1 )
	                    this.SetAnim(m_MCStateParams[5] );
	                return;
				}
				else
				{
					if (!this.TestLookDirection() && IsControl(3))
						this.SwitchMCState(1);
					else if (this.m_mech[2] == 0)
					{
	                    this.SetVelocityMinMaxX(0, 0);
	                    this.SwitchMCState(0);
	                }
	                else
	                {
	                    this.m_mech[2] = cGame.ConstrainToRange( this.m_mech[2], -384, 384 );
						this.SwitchMCState(6);
	                }
	            }
	        }
	        if (this.m_mech[2] != 0)
        		this.SetAnim(6);
        	else
				this.SetAnim(63);
        }
        else if (phase == 0)
        {
            this.EndInteraction();
            this.StartUsingLateralJumpingInputAsWalking();
			m_jumpStartedGoingDown = false;
            m_StateInitialVx = Math.abs( this.m_mech[2] );
			this.m_phyAttrib &= ~1;
            this.SetVelocityMinMaxX(-100<<8, 100<<8);
            this.SetVelocityMinMaxY(-100<<8, 100<<8);
			this.m_mech[0] = 0;
			this.m_mech[2] = 0;
            if (this.m_MCStateParams[0]>0)
                this.m_mech[2] = 1126;
            if (this.m_MCStateParams[0]<0)
                this.m_mech[2] = -1126;
            this.m_mech[1]=256;
			// -4096 is 16 px per tick upward, and m_MCStateParams[0] only supplies the sign of the
			// initial 1126 horizontal speed.
			this.m_mech[3] = -16<<8; //initial jump velocity
			this.SetMainCharacterCollisionBox(0);
			this.RemoveAttachedActorsAndInteractions();
        }
        else if (phase == 2)
        {
            s_blurMainActor = false;
            // Lateral walking input is only ended if the descent had started.
            if( m_jumpStartedGoingDown )
			{
				EndUsingLateralJumpingInputAsWalking();
			}
        }
	}
	static int s_m0WinCinematic = 0;
	static int s_m0LoseCinematic = 0;
	private  void State_Minigame0(int phase)
    {
		if (phase == 1)
		{
			if( IsControl(1048576) )
            {
                // The press is judged on the radius before this tick's shrink.
                if( s_m0Radius < 15<<8 )
				{
					cGame.ResetCinematic(cGame.GetCinematicIndex(s_m0WinCinematic));
                    cGame.StartCinematic(cGame.GetCinematicIndex(s_m0WinCinematic));
				}
                else
				{
					cGame.ResetCinematic(cGame.GetCinematicIndex(s_m0LoseCinematic));
                    cGame.StartCinematic(cGame.GetCinematicIndex(s_m0LoseCinematic));
				}
                cGame.BlockPlayer();
            }

            //shrinking radius, restarts when it reaches zero
            if ((s_m0Radius-=998) <= 0)
			{
                s_m0Radius = 50<<8;
			}
			if (s_m0Radius < 15<<8)
				StartEffect(cGame.GetSprite(14, 2), 43, 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 4227072);
			else
				StartEffect(cGame.GetSprite(14, 2), 42, 0, cGame.s_player.m_pX, cGame.s_player.m_pY, 11, 4227072);
        }
        else if (phase == 0)
        {
			EndEffect();
			StopAllMovement();
        }
        else if (phase == 2)
        {
			EndEffect();
        }
    }

	private void State_Fly(int phase)
    {
		if (phase == 1)
		{
			if(s_flyingAccelerationTimer-- <= 0)
			{
				s_flyingAcceleration = 256;
			}
			int playerX = this.m_pX - cGame.s_cameraX;
			// The base forward speed is 1344 (5.25 px). Faster (2496) and slower (384) speeds only
			// apply while the screen-relative x stays under 69 or above -103.
			this.m_mech[2] = (int) (s_flyingAcceleration * 1344L >> 8);
			if  (IsControl(32768)&&(playerX<69))
			{
				this.m_mech[2] = (int) (s_flyingAcceleration * 2496L >> 8);
			}
			else if  (IsControl(16384)&&(playerX>-103))
				this.m_mech[2] = (int) (s_flyingAcceleration * 384L >> 8);

			if  (IsControl(4096))
				this.m_mech[3] = (int) (s_flyingAcceleration * -2304L >> 8);
			else if  (IsControl(8192))
				this.m_mech[3] = (int) (s_flyingAcceleration * 2304L >> 8);
			else
				this.m_mech[3] = 0;

			// Bit 1 of the cinematic command freezes all flying movement.
			if( (cGame.s_specialCineCommand & 1) != 0 )
				this.m_mech[3] = this.m_mech[2] = 0;

			if  (IsControl(128))
			{
                	this.SetAnim(25, 70, false);
			}

        }
        else if (phase == 0)
        {
			EndEffect();
			StopAllMovement();
			this.SetVelocityMinMaxX(-10000, 10000);
			this.SetVelocityMinMaxY(-10000, 10000);
			this.m_phyAttrib &= ~1;
			this.SetAnim(70);
			this.SetMainCharacterCollisionBox(4);
			s_flyingAcceleration = 256;
			s_flyingAccelerationTimer = 0;

        }
        else if (phase == 2)
        {
			EndEffect();
        }
    }

	private boolean TestLookDirection()
	{
		// Returns true only when this call turned the actor around.
		if( !m_isFlippedX && IsControl(1024) )
		{
			m_isFlippedX = true;
		}
		else if( m_isFlippedX && IsControl(2048) )
		{
			m_isFlippedX = false;
		}
		else
		{
			return false;
		}
		return true;
	}

	static boolean IsPlayerFullyIdle()
	{
		if (m_MCCurrentState == 0	|| m_MCCurrentState == 13
			|| m_MCCurrentState == 34)
			return true;
		return false;
	}

	private static boolean CollidedWithLandformX()
	{
		// A side hit counts as landform unless it came from an actor collision (0x10) with an
		// actor whose update type is 6.
		if( (m_phyResult & 4) != 0
				&& ((m_phyResult & 0x10) == 0
					|| m_lastCollidedActor == null || m_lastCollidedActor.m_updateType != 6 ) )
		{
			return true;
		}
		return false;
	}



	public static int GetIdleAnim()
	{
		if( m_ActiveInteractionType == 3 )
			return 32;
			return m_MCStateMachineAnims[0];
	}

	private static int GetWalkAnim( int velocity )
	{
		if( m_ActiveInteractionType == 3 ) 
			return 31;
			// Speeds above 1632 (6.375 px) use animation 2.
			if( Math.abs(velocity) > 51*32 )
				return 2;
			return  m_MCStateMachineAnims[1];

	}


	private boolean TestMovement(int minVelocity, int maxVelocity, boolean DoPreserveHorVelocity, boolean DoFalsePositive)
	{
		int moveKeyLeft = 1;
        int moveKeyRight = 2;

		if( DoFalsePositive )
        {
            moveKeyLeft = 9;
            moveKeyRight = 18;
        }
		// With both keys held, the current velocity sign picks the direction, and at zero velocity
		// left wins.
		boolean isMovingLeft = IsControl(moveKeyLeft) && (!IsControl(moveKeyRight) || this.m_mech[2] <= 0);
        boolean isMovingRight = IsControl(moveKeyRight) && (!IsControl(moveKeyLeft) || this.m_mech[2] >= 0);

		if( isMovingLeft )
		{
			m_isFlippedX = true;
			int newMinVelX = -maxVelocity;
			// Preserving keeps an opposite-direction speed as the bound, so the actor decelerates
			// instead of snapping.
			int newMaxVelX = (this.m_mech[2] > 0 && DoPreserveHorVelocity) ? this.m_mech[2] : -minVelocity;
			SetVelocityMinMaxX(newMinVelX, newMaxVelX);
		}
		else if( isMovingRight )
		{
			m_isFlippedX = false;
			int newMinVelX = (this.m_mech[2] < 0 && DoPreserveHorVelocity) ? this.m_mech[2] : minVelocity;
			int newMaxVelX = maxVelocity;
			SetVelocityMinMaxX(newMinVelX, newMaxVelX);
		}
		else
		{
            return false;
        }
		return true;
	}

	private boolean TestFalling()
	{
		// Falling starts only when bit 1 is set and bits 0xc0 and 0x100000 are clear, with an
		// initial downward speed of 3840 (15 px).
		if (((m_phyResult & 1) != 0) && ((m_phyResult & 0xc0) == 0) && ((m_phyResult & 0x100000) == 0))
        {
            this.m_mech[3] = 15<<8;
			this.SwitchMCState(2);
            return true;
        }
        return false;
	}
	private boolean HaveSomethingToPunch()
	{
		if (m_CurrentInteractionType == 1)
		{
			if (m_CurrentInteractionObj.m_pX < m_pX && m_isFlippedX)
			{
				return true;
			}
			if (m_CurrentInteractionObj.m_pX > m_pX && !m_isFlippedX)
			{
				return true;
			}
		}
		return false;
	}
	private boolean TestAttack()
	{
		if (m_actorType == 51)
		{
			return false;
		}
		// This only starts an effect and does not return, so the checks below still run.
		if (HasActiveInteraction() && m_ActiveInteractionType == 3 && (cActor.m_ActiveInteractionObj.m_actorType == 33 || cActor.m_ActiveInteractionObj.m_actorType == 32) && TestControlsHint(4))
		{
			StartEffect(cGame.GetSprite(14, 2), 63, 0, m_pX, m_pY - 120, 11, 5283840);
		}
		// Control 128 on an interaction of type 2 wins over throwing, picking up and punching.
		if (IsControl(128) && m_CurrentInteractionType == 2)
		{
			StartInteraction();
			SetAnim(27);
			SwitchMCState(18);
			return true;
		}
		if (!cGame.IsCinematicActive() && HasActiveInteraction() && (cActor.m_ActiveInteractionObj.m_actorType == 33 || cActor.m_ActiveInteractionObj.m_actorType == 32))
		{
			SwitchMCState(31);
			return true;
		}
		if (IsControl(1048576))
		{
			SwitchMCState(17);
			return true;
		}
		if (IsControl(128))
		{
			if (HasActiveInteraction())
			{
				if (m_ActiveInteractionType == 3)
				{
					int transition = 29;
					if (cActor.m_ActiveInteractionObj.m_actorType == 112)
					{
						// Type 112 is thrown with mode 0 and transition 29. Every other held
						// object uses mode 1 and transition 30.
						cActor.m_ActiveInteractionObj.Throw(0, m_isFlippedX ? -1 : 1, 0, 0);
					}
					else
					{
						cActor.m_ActiveInteractionObj.Throw(1, m_isFlippedX ? -1 : 1, 0, 0);
						transition = 30;
					}
					StartTransition(transition, 0);
					m_AttachedActor = null;
					EndInteraction();
					return true;
				}
			}
			else
			{
				if (m_CurrentInteractionType == 3)
				{
					StartInteraction();
					// The pick-up target is read only after StartInteraction has run.
					cActor picked = cActor.m_ActiveInteractionObj;
					cGame.m_lastPickedObjectX = picked.m_pX;
					cGame.m_lastPickedObjectY = picked.m_pY;
					switch (picked.m_actorType)
					{
						case 13:
						{
							// When the player is type 0, the object is raised by 6400 from the
							// mech point.
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(m_mech[4], m_mech[5] + offsetY);
							picked.SetAnim(4, picked.m_nCurrentAnim, true);
							picked.m_phyAttrib &= ~1;
							s_animMovement = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
						case 29:
						{
							picked.MoveActorTo(m_mech[4], m_mech[5]);
							picked.SetAnim(7, 8, true);
							picked.EndEffect();
							s_animMovement = cGame.s_pickupPirate;
							break;
						}
						case 32:
						case 33:
						{
							picked.m_Timer = 0;
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(m_mech[4], m_mech[5] + offsetY);
							picked.SetAnim(11, picked.m_nCurrentAnim, true);
							picked.m_State = 6;
							DeactivateControlsHint(2);
							picked.m_phyAttrib &= ~1;
							s_animMovement = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
						case 112:
						{
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(m_mech[4], m_mech[5] + offsetY);
							picked.SetAnim(4, picked.m_nCurrentAnim, true);
							picked.m_phyAttrib &= ~1;
							s_animMovement = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
						case 144:
						{
							picked.m_Timer = 0;
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(m_mech[4], m_mech[5] + offsetY);
							picked.SetAnim(1, 2, true);
							picked.m_phyAttrib &= ~1;
							s_animMovement = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
					}
					// Types not listed in the switch still get attached, but s_animMovement keeps
					// its previous value.
					m_AttachedActor = cActor.m_ActiveInteractionObj;
					StopAllMovement();
					SetVelocityMinMaxX(0, 0);
					StartTransition(28, 0);
					return true;
				}
				// A punch starts only when the target is on the side being faced. Equal X never
				// counts.
				if (HaveSomethingToPunch())
				{
					StartInteraction();
					StartPunching();
				}
				else
				{
					SwitchMCState(5);
				}
			}
			return true;
		}
		return false;
	}
	private static boolean HasLanded()
	{
		if ((m_phyResult & 1048576) != 0)
		{
			return true;
		}
		return false;
	}
	private boolean TestCrouch()
	{
		if (IsControl(32) && m_actorType != 51)
		{
			SetMainCharacterCollisionBox(1);
			RemoveAttachedActorsAndInteractions();
			StartTransition(11, 4);
			return true;
		}
		return false;
	}
	private boolean StartFallThrough()
	{
		// Returns true so callers can return the result directly.
		MoveActor(0, 1024);
		SwitchMCState(2);
		cGame.ClearKey();
		return true;
	}
	private boolean IsRollAllowed()
	{
		if (m_actorType != 0)
		{
			return false;
		}
		// Only actor type 0 may roll, and not while the last collided actor has flag 32768.
		if (m_lastCollidedActor != null)
		{
			if ((m_lastCollidedActor.m_ActorFlags & 32768) == 0)
			{
				return true;
			}
			return false;
		}
		return true;
	}
	private boolean TestAutoRoll(boolean updateFacing, boolean flipped)
	{
		boolean grabbed = false;
		if (m_actorType == 51)
		{
			return false;
		}
		if (IsControl(65536))
		{
			// grabbed is assigned inside the condition. If flag 16384 is set but the update type
			// is not 8, it stays true and this ends in StartFallThrough.
			if (m_lastCollidedActor != null && (grabbed = (m_lastCollidedActor.m_ActorFlags & 16384) != 0) && m_lastCollidedActor.m_updateType == 8)
			{
				grabbed = m_lastCollidedActor.CanGrabShrek();
				m_lastCollidedActor.DetachShrekFromPlatform();
			}
			if (!grabbed)
			{
				if (m_lastCollidedActor == null)
				{
					// Tiles are 24 units wide. The +1 and -1 keep a tile that the rectangle only
					// touches at its edge out of the scan. With rect[2]=72, (72-1)/24 gives tile
					// 2, so tile 3 is not tested.
					int tileX = (m_collisionRect[0] + 1) / 24;
					int lastTileX = (m_collisionRect[2] - 1) / 24;
					int tileY = GetCharacterTileY(2);
					// Fall through only when every tile under the character is passable
					for (; tileX <= lastTileX; tileX++)
					{
						int tileType = cGame.GetTilesetP(tileX, tileY, 1);
						if (tileType != 22 && tileType != -1)
						{
							break;
						}
					}
					// The loop runs past lastTileX only when every scanned tile is type 22 or -1,
					// or when the range is empty. In both cases the actor falls through.
					if (tileX > lastTileX)
					{
						return StartFallThrough();
					}
				}
				if (!IsRollAllowed())
				{
					return false;
				}
				if (IsControl(32))
				{
					return false;
				}
				if (updateFacing)
				{
					// Facing changes only when updateFacing is set.
					this.m_isFlippedX = flipped;
				}
				m_MCStateParams[0] = 3456;
				SwitchMCState(15);
				return true;
			}
			return StartFallThrough();
		}
		return false;
	}
	private boolean TestRoll()
	{
		if (IsControl(393216) && m_actorType != 51)
		{
			if (!IsRollAllowed())
			{
				return false;
			}
			// 393216 is 131072|262144, and only the 131072 bit turns the actor to face left.
			m_isFlippedX = IsControl(131072);
			m_MCStateParams[0] = 3456;
			SwitchMCState(15);
			return true;
		}
		return false;
	}
	private boolean CanStandUp()
	{
		int l = m_collisionRect[0] / 24;
		int r = (m_collisionRect[2] - 1) / 24;
		int t = 0;
		if (m_actorType == 0)
		{
			// This tests the tile row a fixed height above the rectangle bottom, scaled by zoom.
			// With rect[3]=240 and zoom=100, (240-63)/24 gives row 7. Actor types other than 0 and
			// 113 test row 0.
			t = (m_collisionRect[3] - (63 * m_zoom) / 100) / 24;
		}
		else if (m_actorType == 113)
		{
			t = (m_collisionRect[3] - (40 * m_zoom) / 100) / 24;
		}
		int attrib;
		// A tile blocks standing when bit 8 is set and bit 1073741824 is clear. Both the left and
		// right columns must be free.
		if (((attrib = pcbGetTileAttrib(l, t)) & 8) != 0 && (attrib & 1073741824) == 0)
		{
			return false;
		}
		if (((attrib = pcbGetTileAttrib(r, t)) & 8) != 0 && (attrib & 1073741824) == 0)
		{
			return false;
		}
		return true;
	}
	private static boolean IsPhyResultCollidedGoingUp()
	{
		// 192 is the two slope bits, 64|128. Bit 8 counts only when the actor has neither landed
		// nor touched a slope.
		if ((m_phyResult & 8) != 0 && (m_phyResult & 1048576) == 0 && (m_phyResult & 192) == 0)
		{
			return true;
		}
		return false;
	}
	private boolean TestPound()
	{
		if (IsControl(512) && m_actorType != 51)
		{
			SwitchMCState(7);
			return true;
		}
		return false;
	}
	private int GetJumpDirection(boolean useFacing)
	{
		int direction = 0;
		if (!IsControl(28))
		{
			return direction;
		}
		if (IsControl(4))
		{
			direction = 0;
			if (m_mech[2] != 0 && useFacing)
			{
				direction = m_isFlippedX ? -1 : 1;
			}
		}
		else
		{
			direction = IsControl(8) ? -1 : 1;
			m_isFlippedX = direction == -1;
		}
		return direction;
	}
	private void StartNormalJump(int direction)
	{
		// 99 means no direction was given, and the direction then comes from input and facing.
		m_MCStateParams[0] = direction != 99 ? direction : GetJumpDirection(true);
		m_MCStateParams[1] = 3302;
		m_MCStateParams[2] = 3302;
		m_MCStateParams[3] = 204;
		m_MCStateParams[4] = m_actorType == 0 ? 384 : 307;
		m_MCStateParams[5] = -1;
		m_MCStateParams[6] = 0;
		StartTransition(3, 3);
		StartEffect(6, 11, 24576);
	}
	private void StartLianaJump(int direction)
	{
		m_MCStateParams[0] = direction != 99 ? direction : GetJumpDirection(true);
		m_MCStateParams[1] = 3302;
		m_MCStateParams[2] = 3302;
		m_MCStateParams[3] = 204;
		m_MCStateParams[4] = m_actorType == 0 ? 384 : 307;
		m_MCStateParams[5] = 6;
		m_MCStateParams[6] = 1;
		SwitchMCState(3);
		m_keepJumpXSpeed = true;
	}
	private void StartLongJump(int jumpType, int direction)
	{
		int defaultDirection = m_isFlippedX ? -1 : 1;
		m_MCStateParams[0] = direction != 99 ? direction : defaultDirection;
		m_MCStateParams[1] = 4096;
		m_MCStateParams[2] = 4096;
		m_MCStateParams[3] = 256;
		m_MCStateParams[4] = 256;
		m_MCStateParams[5] = 41;
		m_MCStateParams[6] = 0;
		SwitchMCState(3);
	}
	private void StartWaterJump()
	{
		m_MCStateParams[0] = GetJumpDirection(false);
		m_MCStateParams[1] = 3302;
		m_MCStateParams[2] = 3302;
		m_MCStateParams[3] = 204;
		m_MCStateParams[4] = 384;
		m_MCStateParams[5] = -1;
		m_MCStateParams[6] = 0;
		SwitchMCState(3);
	}
	private void StartTrampolineJump(int mode, int variant)
	{
		// Trampoline jumps clear s_attenuateJump and keep the X speed. Modes 2 and 3 force the
		// facing.
		s_attenuateJump = false;
		switch (mode)
		{
			case 0:
			{
				m_MCStateParams[0] = 0;
				break;
			}
			case 1:
			{
				if (!IsControl(27))
				{
					m_MCStateParams[0] = 0;
				}
				else
				{
					m_MCStateParams[0] = m_isFlippedX ? -1 : 1;
				}
				break;
			}
			case 2:
			{
				m_isFlippedX = true;
				m_MCStateParams[0] = -1;
				break;
			}
			case 3:
			{
				m_isFlippedX = false;
				m_MCStateParams[0] = 1;
				break;
			}
		}
		m_MCStateParams[1] = 2688;
		m_MCStateParams[2] = 2688;
		m_MCStateParams[3] = 460;
		m_MCStateParams[4] = 460;
		if (m_actorType == 0)
		{
			m_MCStateParams[5] = 36;
		}
		else
		{
			m_MCStateParams[5] = -1;
		}
		m_MCStateParams[6] = variant;
		// Actor type 51 takes state 32 instead of 3. This type is excluded from attack, crouch,
		// roll, pound and jump.
		if (m_actorType == 51)
		{
			SwitchMCState(32);
		}
		else
		{
			SwitchMCState(3);
		}
		m_keepJumpXSpeed = true;
	}
	private void StartStepOnEnemyJump(int direction)
	{
		// With direction 99, the player's facing is used even when this actor is not the player.
		StartBouncing(direction != 99 ? direction : cGame.s_player.m_isFlippedX ? -1 : 1, 19, 2048, 6553, 0, 819);
	}
	private int GetSteppingSlopeType()
	{
		if ((m_phyResult & 64) != 0 || (m_phyResult & 128) != 0)
		{
			int tile;
			// The results pack two 16-bit halves. 65537 is 1<<16|1 and 196610 is 3<<16|2. Slope
			// tiles outside these ranges give 0.
			if ((tile = GetCharacterTile(0, 2)) >= 0 && tile <= 3)
			{
				return 65537;
			}
			if (tile >= 4 && tile <= 5)
			{
				return 196610;
			}
			if (tile >= 25 && tile <= 28)
			{
				return 196611;
			}
			if (tile >= 18 && tile <= 19)
			{
				return 196612;
			}
		}
		return 0;
	}
	private boolean TestJump()
	{
		// A jump starts only while m_modvY is zero. 28 is 4|8|16.
		if (m_modvY == 0 && IsControl(28) && m_actorType != 51)
		{
			return true;
		}
		return false;
	}
	private static boolean IsDamagingStuff()
	{
		// && binds tighter than ||, so the anim 25 check applies only to state 34.
		if (m_MCCurrentState == 5 || m_MCCurrentState == 15 || m_MCCurrentState == 14 || m_MCCurrentState == 11 || m_MCCurrentState == 34 && cGame.s_player.m_nCurrentAnim == 25)
		{
			return true;
		}
		return false;
	}
	static boolean IsSwimming()
	{
		return m_isSwimming;
	}
	private static boolean IsQuickSanding()
	{
		return m_isQuickSanding;
	}
	private static boolean IsLadder()
	{
		return m_isLadder;
	}
	private static boolean IsSkating()
	{
		return m_isSkating;
	}

    public static boolean use_Cheat = false;

// <<<<<<<<<<<<<<<<<<<<< Main Character States >>>>>>>>>>>>>>>>>>>>>
// <editor-fold defaultstate="collapsed" desc="STATES">
    /**
     * Updates the main character state.
     * event: 0 = initialize, 1 = update, 2 = terminate
     */
    private void UpdateMCState(int state, int event) {

        // The cheat toggles on each fresh press of key 2048 (pressed, not held). While it is on,
        // the early return below skips the whole state machine, so no state gets an update,
        // initialize or terminate event.
        if (use_Cheat) {
            if ((cGame.IsKeyPressed(2048)) && (!cheat_fly)) {
                cheat_fly = true;
            } else if ((cGame.IsKeyPressed(2048)) && (cheat_fly)) {
                cheat_fly = false;
            }
        }
        // Each held direction moves the actor 7000 units per tick, about 27 pixels (7000 / 256),
        // with no collision test.
        if (cheat_fly) {
            if (cGame.IsKeyHold(16384) || cGame.IsKeyHold(4)) {
                MoveActor(0, -7000);
            }
            if (cGame.IsKeyHold(32768) || cGame.IsKeyHold(256)) {
                MoveActor(0, 7000);
            }
            if (cGame.IsKeyHold(4096) || cGame.IsKeyHold(16)) {
                MoveActor(-7000, 0);
            }
            if (cGame.IsKeyHold(8192) || cGame.IsKeyHold(64)) {
                MoveActor(7000, 0);
            }

            return;
        }

        // Any state number without a case, such as 20, is silently ignored for every event.
        switch (state) {
            default:
                break; // do nothing

            // <editor-fold defaultstate="collapsed" desc="STATE_IDLE">
            case 0:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestRoll() || TestCrouch()) { // test events that will interrupt movement
                        break;
                    }

                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestLookDirection() && IsControl(3075)) {
                        SwitchMCState(1); // walk is ignored if looking
                        break;
                    }

                    /* TRIP */
                    if ((m_actorType == 0) || (m_actorType == 113)) {
                        // 1590657535 is a tile mask tested on the center, left and right tiles.
                        // Trip holds when the center tile fails the test and at least one side
                        // fails too.
                        boolean trip = ((m_ActorFlags & 0x10000000) == 0)
                                && !TestCenterTile(1590657535)
                                && (!TestLeftTile(1590657535) || !TestRightTile(1590657535));

                        if (trip) {
                            if (TestRightTile(1590657535)) {
                                // Snaps right to the next 24-pixel tile boundary. For m_pX = 50
                                // the remainder is 2, so it moves 22 pixels to x = 72. The shift
                                // by 8 converts pixels to fixed point.
                                MoveActorAndTestCollision((24 - (m_pX - m_pX / 24 * 24)) << 8, 0);
                            } else if (TestLeftTile(1590657535)) {
                                // Snaps left to one pixel before the current tile boundary. For
                                // m_pX = 50 it moves -3 pixels to x = 47.
                                MoveActorAndTestCollision((m_pX / 24 * 24 - m_pX - 1) << 8, 0);
                            }
                        }

                        // near edge ?
                        if (!s_tripped && IsNearEdge(-1)) {
                            SetAnim(GetTripAnim(true));
                            if (IsAnimEnded()) {
                                s_tripped = true;
                                // The same boundary snap as above, but measured from the collision
                                // box's left edge, m_collisionRect[0]. It runs only once per idle
                                // entry, because s_tripped latches until the state initializes
                                // again.
                                MoveActorAndTestCollision((24 - (m_collisionRect[0] - m_collisionRect[0] / 24 * 24)) << 8, 0);
                            }
                        } else if (!s_tripped && IsNearEdge(1)) {
                            // near right edge
                            SetAnim(GetTripAnim(false));
                            if (IsAnimEnded()) {
                                s_tripped = true;
                                // Moves the right edge of the collision box, m_collisionRect[2],
                                // to one pixel before its tile boundary.
                                MoveActorAndTestCollision((m_collisionRect[2] / 24 * 24 - m_collisionRect[2] - 1) << 8, 0);
                            }
                        } else if ((m_nCurrentAnim == 71)
                                || (m_nCurrentAnim == 73)
                                || (m_nCurrentAnim == 72)
                                || (m_nCurrentAnim == 74)) {
                            SetAnim(GetIdleAnim());
                        }
                    }

                    int idleAnim = GetDefaultStateAnim(0);

                    // The idle animation is restarted through SetAnim(1, idleAnim, false) at ticks
                    // 160, 320 and so on, but never at tick 0 and never during a cinematic.
                    if ((m_nCurrentAnim == idleAnim)
                            && (m_MCStateTick > 0)
                            && ((m_MCStateTick % 160) == 0) && (!cGame.IsCinematicActive())) {
                        SetAnim(1, idleAnim, false);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_isSwimming = false;
                    m_isQuickSanding = false;
                    m_isLadder = false;
                    m_isSkating = false;

                    SetAnim(GetIdleAnim());
                    StopAllMovement();
                    SetVelocityMinMaxX(0, 0);
                    SetVelocityMinMaxY(-25600, 25600);
                    SetMainCharacterCollisionBox(0);
                    s_tripped = false;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_WALK">
            case 1:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // get acceleration threshold speed
                    int VX_MIN, VX_MED;

                    if (m_actorType == 51) {
                        VX_MIN = 512;
                        VX_MED = 1536;
                    } else {
                        VX_MIN = 960;
                        VX_MED = 2304;
                    }

                    if (TestFalling()) {
                        break;
                    }

                    if ((m_SpecialControlFlags & 2) != 0 && TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestMovement(VX_MIN, VX_MED, true, false) && (m_MCStateTick >= 3)) {
                        // After at least 3 ticks of walking with no movement input, the actor goes
                        // to idle if |vx| ≤ 1152 and otherwise to run-stop so it slides out.
                        // Interaction type 3 forces idle.
                        int newState = Math.abs(m_mech[2]) <= 1152 ? 0 : 6;

                        if (m_ActiveInteractionType == 3) {
                            newState = 0;
                        }

                        SwitchMCState(newState);
                        break;
                    }

                    // moving against the facing direction: stop
                    if (((m_mech[2] > 0) && m_isFlippedX) || ((m_mech[2] < 0) && !m_isFlippedX)) {
                        // Accel and velocity are zeroed together. Clearing only the accel would
                        // let the old velocity keep pushing the wrong way.
                        m_mech[0] = 0;
                        m_mech[2] = 0;
                    } else if (m_actorType == 51) {
                        m_mech[0] += m_isFlippedX ? -256 : 256;
                    } else {
                        m_mech[0] += m_isFlippedX ? -134 : 134;
                    }

                    AttenuateMovingSpeedWhenCameraMoving();
                    SetAnim(GetWalkAnim(m_mech[2]));
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;

                    // apply boost in order to initiate quick animation blend
                    m_mech[0] = m_isFlippedX ? -256 : 256;

                    SetVelocityMinMaxX(-1536, 1536);
                    SetAnim(GetWalkAnim(0));
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FALL">
            case 2:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestPound()) {
                        break;
                    }

                    if (m_actorType == 51) {
                        if (TestMovement(358, 1126, false, true)) {
                            m_mech[0] = m_isFlippedX ? -153 : 153;
                        }
                    } else if (TestMovement(1824, 1824, false, true)) {
                        m_mech[0] = m_isFlippedX ? -288 : 288;
                    }

                    if (HasLanded()) {
                        StartEffect(12, 11, 57344);  // landing effect

                        if (!TestLookDirection() && IsControl(3)) {
                            SwitchMCState(1);
                        } else if (m_mech[2] == 0) {
                            SetVelocityMinMaxX(0, 0);
                            SwitchMCState(0);
                        } else {
                            // Landing speed is clamped to ±384 before run-stop takes it over.
                            m_mech[2] = cGame.ConstrainToRange(m_mech[2], -384, 384);
                            SwitchMCState(6);
                        }
                    }

                    if (m_actorType == 51) {
                        if (m_mech[2] != 0) {
                            SetAnim(3);
                        } else {
                            SetAnim(10);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    if (m_actorType != 51 && s_attenuateJump) {
                        cGame.m_cameraAttenuateOffsetYScale = 16;
                    }

                    RemoveAttachedActorsAndInteractions();
                    SetMainCharacterCollisionBox(0);

                    if (m_actorType == 51) {
                        m_phyAttrib &= ~1;
                        m_mech[1] = 256;
                        m_mech[3] = 0;
                        SetVelocityMinMaxY(0, 2048);

                        if (m_mech[2] != 0) {
                            SetAnim(3);
                        } else {
                            SetAnim(10);
                        }
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    s_attenuateJump = true;
                    cGame.m_cameraAttenuateOffsetYScale = 0;
                    m_mech[3] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_JUMP">
            case 3:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (s_attenuateJump) {
                        cGame.m_cameraAttenuateOffsetYScale = 16;
                    }

                    // run pound test event
                    if (TestPound()) {
                        break;
                    }

                    // force to continue jumping if holding jump key or a jump transition is played
                    boolean continueJump = IsControl(4
                            | (m_MCStateParams[0] == 0 ? 0 : m_MCStateParams[0] < 0 ? 8 : 16));

                    // The mask tested above is 4 alone when m_MCStateParams[0] is 0, 4|8 when it
                    // is negative and 4|16 when it is positive. So the jump key or the held
                    // direction matching the jump sign keeps the jump rising. Anims 9 and 19 also
                    // keep it rising whatever the input.
                    if (m_nCurrentAnim == 9 || m_nCurrentAnim == 19) {
                        continueJump = true;
                    }

                    // test if must stop jump acceleration
                    if (!m_jumpStartedGoingDown) {
                        boolean collidedGoingUp = IsPhyResultCollidedGoingUp();

                        // The rise lasts at least 4 ticks even if the input is released at once.
                        // It ends early only when the actor hits something going up.
                        if (collidedGoingUp || ((m_MCStateTick >= 4) && !continueJump)) {
                            if (collidedGoingUp) {
                                // must kill jumping speed
                                m_mech[3] = 0;
                            }

                            m_jumpStartedGoingDown = true;
                        }
                    }

                    if (!continueJump) {
                        m_jumpControlWasReleased = true;
                    }

                    // apply push-back control
                    if (m_jumpControlWasReleased && (m_MCStateParams[6] == 0)
                            && TestJumpMovement(1824, 1824, true)) {
                        // Runs only when m_MCStateParams[6] is 0. Clearing m_MCStateParams[0] also
                        // turns off the sign-based control mask above for the rest of the jump.
                        m_mech[0] = m_isFlippedX ? -288 : 288;
                        m_MCStateParams[0] = 0; // anim no longer depends on state velocity

                        if (IsControl(28)) {
                            StartUsingLateralJumpingInputAsWalking();
                        }
                    }

                    // Once descending (unless m_keepJumpXSpeed), X speed is held at least 384 in
                    // the jump direction. For a leftward jump the range is
                    // -m_MCStateParams[1]..-384.
                    if (m_jumpStartedGoingDown && !m_keepJumpXSpeed) {
                        // adjust vx movement range by slowing max speed
                        if (m_MCStateParams[0] < 0) {
                            SetVelocityMinMaxX(-m_MCStateParams[1], -384);
                        } else if (m_MCStateParams[0] > 0) {
                            SetVelocityMinMaxX(384, m_MCStateParams[1]);
                        }

                        if (m_jumpControlWasReleased) {
                            // Braking accel opposes the jump direction. For m_MCStateParams[0] =
                            // -1 this gives +512.
                            m_mech[0] = -(512 * m_MCStateParams[0]);
                        }

                        m_mech[1] = 768;
                    } else {
                        UpdateJumpVelocityX(m_keepJumpXSpeed || continueJump);
                        UpdateJumpVelocityY(continueJump);
                    }

                    m_nCurrentJumpingStep++;

                    // update anim
                    if ((m_mech[3] > 0) && (m_MCStateParams[5] == -1)) {
                        SetAnim(10);
                    }

                    if ((m_mech[3] < 0) && IsPhyResultCollidedGoingUp()) {
                        // A ceiling hit while rising scales vx by 281/256, about +9.8% (1024
                        // becomes 1124). The Y range 0..25600 then stops any further upward speed.
                        m_mech[2] = ((m_mech[2] * 281) >> 8);
                        SetVelocityMinMaxY(0, 25600);
                    }

                    // test if must cancel jump movement
                    if ((m_nCurrentJumpingStep > m_nCurrentJumpingTotalTime)
                            || ((m_mech[3] > 0) && ((m_phyResult & 0x100000) != 0))) {
                        // switch to fall when not landed
                        if (!HasLanded()) {
                            // A jump that ends or is cut short in the air goes to fall, and the
                            // jump anim in m_MCStateParams[5] is reapplied after the switch.
                            SwitchMCState(2);

                            if (m_MCStateParams[5] != -1) {
                                SetAnim(m_MCStateParams[5]);
                            }
                            break;
                        }

                        StartEffect(12, 11, 57344);  // landing effect

                        if (!TestLookDirection() && IsControl(3)) {
                            s_attenuateJump = true;
                            SwitchMCState(1);
                        } else if (m_mech[2] == 0) {
                            // landing with no speed
                            s_attenuateJump = true;
                            SetVelocityMinMaxX(0, 0);
                            SwitchMCState(0);
                        } else {
                            // landing with speed
                            s_attenuateJump = true;
                            m_mech[2] = cGame.ConstrainToRange(m_mech[2], -384, 384);
                            SwitchMCState(6);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_keepJumpXSpeed = false;
                    m_jumpControlWasReleased = false;

                    SetVelocityMinMaxX(0, 0);

                    if (m_MCStateParams[5] != -1) {
                        SetAnim(m_MCStateParams[5]);  // set default jump anim
                    }

                    StartUsingLateralJumpingInputAsWalking();

                    m_jumpKeepMaxVelocityX = false;
                    m_jumpKeepMaxVelocityY = false;
                    m_jumpStartedGoingDown = false;

                    // keep max speed if above threshold
                    if (Math.abs(m_mech[2]) > 2432) {
                        // Above 2432 units of |vx| the jump keeps its max velocity on both axes.
                        m_jumpKeepMaxVelocityX = true;
                        m_jumpKeepMaxVelocityY = true;
                    }

                    // m_nCurrentJumpingTotalTime takes the length of this table. The step counter
                    // compared against it is advanced once during initialization, so updates start
                    // at step 1.
                    m_usedJumpVelocitiesY = cGame.m_convJumpingVelocitiesY;

                    m_StateInitialVx = Math.abs(m_mech[2]);

                    if (m_StateInitialVx > 0) {
                        m_StateInitialVx = 0;
                    }

                    m_nCurrentJumpingStep = 0;  // reset jumping step
                    m_nCurrentJumpingTotalTime = m_usedJumpVelocitiesY.length; // store jumping sequence time
                    m_phyAttrib &= ~1;
                    // reset accel
                    m_mech[0] = 0;
                    m_mech[1] = 0;

                    SetMainCharacterCollisionBox(0);

                    if ((m_MCStateParams[1] == 3302) && (m_MCStateParams[2] == 3302)) {
                        // When both speed limits equal 3302, vx is fixed at 2278 times
                        // m_MCStateParams[0], e.g. -2278 for direction -1. Otherwise the X range
                        // is opened to ±25600 for the launch.
                        m_mech[2] = 2278 * m_MCStateParams[0];
                    } else {
                        SetVelocityMinMaxX(-25600, 25600);
                    }

                    // update launch vector
                    UpdateJumpVelocityY(true);
                    // X and Y launch velocities are computed before the step counter advances, so
                    // both read step 0.
                    UpdateJumpVelocityX(true);
                    m_nCurrentJumpingStep++;

                    if (s_attenuateJump) {
                        cGame.m_cameraAttenuateOffsetYScale = 16;
                    }

                    SetVelocityMinMaxY(-25600, 25600);
                    EndInteraction();
                    RemoveAttachedActorsAndInteractions();
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    s_blurMainActor = false;
                    cGame.m_cameraAttenuateOffsetYScale = 0;

                    // Lateral input is handed back only if the jump reached its descent. It was
                    // taken at initialization and possibly again by the push-back control.
                    if (m_jumpStartedGoingDown) {
                        EndUsingLateralJumpingInputAsWalking();
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_CRAWL">
            case 4:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    boolean testExit;

                    if (CanStandUp() && IsControl(64)) {
                        // stop crouching
                        SetMainCharacterCollisionBox(0);
                        StartTransition(14, 0);
                        testExit = true;
                    } else {
                        testExit = false;
                    }

                    if (testExit) {
                        // Clears the key so the press that triggered the stand-up transition is
                        // not also read by the next state.
                        cGame.ClearKey();
                        break;
                    }

                    if (!TestRoll()) {
                        TestAutoRoll(false, false);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    StopAllMovement();
                    RemoveAttachedActorsAndInteractions();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_DASH">
            case 5:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // control movement
                    if (IsControl(1024)) {
                        m_isFlippedX = true;
                    }

                    if (IsControl(2048)) {
                        m_isFlippedX = false;
                    }

                    if (TestFalling()) {
                        break;
                    }

                    boolean punched;

                    if (IsControl(128) && (m_actorType != 51) && HaveSomethingToPunch()) {
                        StartInteraction();
                        StartPunching();
                        punched = true;
                    } else {
                        punched = false;
                    }

                    if (punched || TestAutoRoll(false, false)) {
                        break;
                    }

                    if (!IsControl(128) && IsControl(256)) {
                        SwitchMCState(6);
                        break;
                    }

                    if (TestJump()) {
                        StartLongJump(41, 99);
                        break;
                    }

                    if (m_MCStateTick >= m_MCStateParams[0]) {
                        SwitchMCState(6);
                        break;
                    }

                    int velocity;

                    // On a tile with flag 0x1000000 the dash adds ±384 to the current vx, clamped
                    // to ±3456. For example, 3200 facing right gives 3584, which is clamped to
                    // 3456. Elsewhere speed is fixed at ±3456. The initialize branch repeats this
                    // calculation.
                    if ((GetStepTilePhy(0) & 0x1000000) != 0) {
                        velocity = (m_isFlippedX ? -384 : 384) + m_mech[2];

                        if (velocity > 3456) {
                            velocity = 3456;
                        }

                        if (velocity < -3456) {
                            velocity = -3456;
                        }
                    } else {
                        velocity = m_isFlippedX ? -3456 : 3456;
                    }

                    // hit something while dashing
                    if (ConsumeEvent(1)) {
                        // Event 1 signals a dash hit. Speed reverses to 192 against the facing
                        // direction and flag 0x40 is cleared.
                        cGame.s_player.SetAnim(4);
                        JustStunnedSomeoneWithDash();
                        velocity = m_isFlippedX ? 192 : -192;
                        m_ActorFlags &= ~0x40;
                    }

                    // set speed
                    SetVelocityMinMaxX(velocity, velocity);

                    AttenuateMovingSpeedWhenCameraMoving();

                    if (CollidedWithLandformX()) {
                        // the actor bounces away
                        StartBouncing(m_isFlippedX ? 1 : -1, 16, 512, 2560, 0, 512);
                        cGame.StartShakeScreen(4);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // The update branch switches to run-stop once m_MCStateTick reaches this
                    // value, so the dash lasts 13 ticks.
                    m_MCStateParams[0] = 13; // dash duration
                    // Discards any pending event 1 so a hit from before the dash does not count as
                    // a dash hit.
                    ConsumeEvent(1);

                    int velocity;

                    if ((GetStepTilePhy(0) & 0x1000000) != 0) {
                        velocity = (m_isFlippedX ? -384 : 384) + m_mech[2];

                        if (velocity > 3456) {
                            velocity = 3456;
                        }

                        if (velocity < -3456) {
                            velocity = -3456;
                        }
                    } else {
                        velocity = m_isFlippedX ? -3456 : 3456;
                    }

                    SetVelocityMinMaxX(velocity, velocity);
                    SetMainCharacterCollisionBox(0);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_RUN_STOP">
            case 6:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestAutoRoll(false, false)) {
                        break;
                    }

                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestLookDirection() && IsControl(3)) {
                        SwitchMCState(1); // walk is ignored if looking
                        break;
                    }

                    // apply friction
                    if (m_mech[2] > 0) {
                        // Friction accel grows by 768 per tick against the motion and is capped at
                        // 1536. Starting from the initial -96 it becomes -864, then -1536.
                        m_mech[0] -= 768;

                        if (m_mech[0] < -1536) {
                            m_mech[0] = -1536;
                        }
                    } else {
                        m_mech[0] += 768;

                        if (m_mech[0] > 1536) {
                            m_mech[0] = 1536;
                        }
                    }

                    // exit state if friction halted
                    if (Math.abs(m_mech[2]) <= 768) {
                        // The 768 exit threshold matches the speed floor set at initialization, so
                        // friction cannot carry the actor past zero into reverse.
                        SwitchMCState(0);
                        break;
                    }

                    // keep sliding only on a sliding tile
                    int tileAttrib = pcbGetTileAttrib(GetCharacterTileX(1), GetCharacterTileY(2));

                    // Tile attribute bit 8 under the actor's feet is what keeps the slide going.
                    // Without it the actor goes straight to idle.
                    if ((tileAttrib & 8) == 0) {
                        SwitchMCState(0);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    if (m_mech[2] > 0) {
                        m_mech[0] = -96;
                        // The range keeps speed between 768 and the entry speed, so it can only
                        // fall. A negative entry speed gets the mirrored range.
                        SetVelocityMinMaxX(768, m_mech[2]);
                    } else {
                        m_mech[0] = 96;
                        SetVelocityMinMaxX(m_mech[2], -768);
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_POUND">
            case 7:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (HasLanded()) {
                        SendGlobalEvent(1);

                        // Both last-collided actors may be null, or may be the same object, in
                        // which case it receives event 131072 twice.
                        if (m_lastCollidedActor != null) {
                            m_lastCollidedActor.SendEvent(131072);
                        }

                        if (m_lastCollidedPhysicalActor != null) {
                            m_lastCollidedPhysicalActor.SendEvent(131072);
                        }

                        StartTransition(20, 0);
                        StartEffect(28, 3, 8192);
                        // The screen shakes for exactly the length of anim 20, the landing
                        // transition.
                        cGame.StartShakeScreen(_sprite.GetAnimTotalTime(20));
                    } else if (m_lastPoundedBlock != -1 && m_lastCollidedPhysicalActor == null) {
                        // A pounded block with no physical actor left underneath means the support
                        // is gone, so the actor falls.
                        SwitchMCState(2);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_lastPoundedBlock = -1;
                    SetVelocityMinMaxX(0, 0);
                    // Starts the pound at a fixed downward speed of 6336, about 24.75 pixels per
                    // tick.
                    m_mech[3] = 6336;
                    SetAnim(18, 19, false);
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[3] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SLOPE">
            case 8:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsControl(32)) {
                        SetAnim(36);
                    }

                    // The two exit controls swap with the slope's orientation: on an unflipped
                    // slope 2 follows the slope and 1 turns against it.
                    int slopeExitControl = m_SlopeFlip ? 1 : 2;
                    int overrideExitControl = m_SlopeFlip ? 2 : 1;

                    // dash test
                    if (IsControl(128)) {
                        m_mech[0] = m_isFlippedX ? -192 : 192;
                        SetVelocityMinMaxX(-2304, 2304);
                        // The dash overrides slope steering for 13 ticks, during which speed is
                        // limited to ±2304.
                        m_slopeDashTimer = 13; // start dash timer
                    }

                    // update speed limits (direction and speed)
                    if (m_slopeDashTimer < 1) {
                        if (IsControl(slopeExitControl)) {
                            m_isFlippedX = m_SlopeFlip;
                            SetAnim(15);
                            // The boost range is 7/5 of the base sliding range, e.g. 1000 becomes
                            // 1400.
                            SetVelocityMinMaxX((m_slidingMinX * 7 / 5), (m_slidingMaxX * 7 / 5));
                        }

                        if (IsControl(overrideExitControl)) {
                            m_isFlippedX = !m_SlopeFlip;
                            SetAnim(GetWalkAnim(m_mech[2]));
                            m_mech[0] = m_SlopeFlip ? 192 : -192;
                            SetVelocityMinMaxX(-2304, 2304);
                        } else if (!IsControl(slopeExitControl)) {
                            m_isFlippedX = m_SlopeFlip;
                            SetAnim(15);
                            SetVelocityMinMaxX(m_slidingMinX, m_slidingMaxX);
                        }
                    } else {
                        SetAnim(5);
                        m_slopeDashTimer--;
                    }

                    // jump test
                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    // accelerate
                    if (!IsControl(overrideExitControl) && (m_slopeDashTimer < 1)) {
                        if (m_mech[2] > 0) {
                            m_mech[0] += m_MCStateParams[0];
                            // Per-tick slope acceleration comes from m_MCStateParams[0] and stays
                            // between 0 and 768 in the direction of travel.
                            m_mech[0] = cGame.ConstrainToRange(m_mech[0], 0, 768);
                        } else {
                            m_mech[0] -= m_MCStateParams[0];
                            m_mech[0] = cGame.ConstrainToRange(m_mech[0], -768, 0);
                        }
                    }

                    int slopeType = GetSteppingSlopeType();

                    // check exit
                    if ((slopeType != 196611) && (slopeType != 196612)) {
                        // Only slope types 196611 and 196612 keep the slide going. Any other type,
                        // including flat ground, hands off to run-stop.
                        SwitchMCState(6);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // These two calls are made for their side effect of setting
                    // cGame.m_isLastGetPhysicalFlipped, which is read below. They must stay first.
                    GetSteppingSlopeType();
                    GetStepTile(0);

                    // A flipped slope negates and swaps the limits. With params 256 and 1024, the
                    // range becomes -1024..-256.
                    int slidingMinX = cGame.m_isLastGetPhysicalFlipped ? -m_MCStateParams[2] : m_MCStateParams[1];
                    int slidingMaxX = cGame.m_isLastGetPhysicalFlipped ? -m_MCStateParams[1] : m_MCStateParams[2];

                    m_SlopeFlip = cGame.m_isLastGetPhysicalFlipped;

                    SetVelocityMinMaxX(slidingMinX, slidingMaxX);
                    m_slidingMinX = slidingMinX;
                    m_slidingMaxX = slidingMaxX;
                    cGame.SetCameraUpdateMode(25);
                    EndEffect();

                    // start dust effect
                    StartEffect(27, 3, 0);

                    // keep the dash going when entering the slope while dashing
                    if (m_slopeDashTimer > 0) {
                        m_mech[0] = m_isFlippedX ? -192 : 192;
                        SetVelocityMinMaxX(-2304, 2304);
                    } else {
                        m_isFlippedX = m_SlopeFlip;
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    EndEffect();
                    UnlockControl(8);
                    UnlockControl(16);
                    // Resets the timer so a later slope entry is not treated as entered while
                    // dashing.
                    m_slopeDashTimer = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_MOVE_TO">
            case 9:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // Speed on each axis is half the remaining gap each tick: 4000 gives 2000,
                    // the next tick about 1000. Below 256 it snaps to zero.
                    int deltaY = m_MCStateParams[3] - m_mech[5];

                    m_mech[2] = (m_MCStateParams[0] - m_mech[4]) / 2;
                    m_mech[3] = deltaY / 2;

                    if (Math.abs(m_mech[2]) < 256) {
                        m_mech[2] = 0;
                    }

                    if (Math.abs(m_mech[3]) < 256) {
                        m_mech[3] = 0;
                    }

                    // While flag 0x10000000 is set, the target is replaced by the current
                    // position, so the move ends as soon as the anim does.
                    if ((m_ActorFlags & 0x10000000) != 0) {
                        m_MCStateParams[0] = m_mech[4];
                        m_MCStateParams[3] = m_mech[5];
                    }

                    boolean reachedX = StopWhenReachingThisPosX(m_MCStateParams[0], true) || (m_phyResult & 4) != 0
                            || ConsumeEvent(16);
                    boolean reachedY = StopWhenReachingThisPosY(m_MCStateParams[3], true) || (m_phyResult & 8) != 0
                            || ConsumeEvent(32);

                    // Any key press or hold ends the move at once, even before the target is
                    // reached.
                    if ((reachedX && reachedY && IsAnimEnded()) || cGame.IsAnyKeyPressed() || cGame.IsAnyKeyHold()) {
                        // m_MCStateParams[2] holds the follow-up state. 0 means the current idle
                        // state.
                        if (m_MCStateParams[2] == 0) {
                            SwitchToCurrentIdleState();
                        } else {
                            SwitchMCState(m_MCStateParams[2]);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    EndInteraction();
                    m_phyAttrib &= ~0x201;
                    SetAnim(m_MCStateParams[1]);
                    StopAllMovement();
                    SetVelocityMinMaxX(-4096, 4096);
                    SetVelocityMinMaxY(-4096, 4096);
                    RemoveAttachedActorsAndInteractions();
                    cGame.PlaySound(28);
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[2] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_ANIM_UNTIL_LANDED">
            case 10:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (HasLanded()) {
                        SwitchToCurrentIdleState();
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(m_MCStateParams[0]);
                    RemoveAttachedActorsAndInteractions();
                    EndInteraction();
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    StopAllMovement();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_PUNCH">
            case 11:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (cGame.IsKeyPressed(65568)) {
                        // chain the punch when hitting the key
                        m_nDoPunchCombo = true;
                    }

                    if (HasActiveInteraction()) {
                        // The hit lands on the tick given by the impact-time table for the current
                        // punch (2, 2, 1). s_nLastPunchAnim prevents a second hit from the same
                        // punch index.
                        if (m_nCurrentAnimTime == m_punchAnimSequenceImpactTime[m_nCurrentAnimInPunchSequence]) {
                            if (m_nCurrentAnimInPunchSequence != s_nLastPunchAnim) {
                                // send event to actor that interacted with the punch
                                m_ActiveInteractionObj.SendEvent(2048);
                                s_nLastPunchAnim = m_nCurrentAnimInPunchSequence;

                                if (m_actorType != 113) {
                                    StartAnim(cGame.GetSprite(12, 2), (32 + m_nCurrentAnimInPunchSequence),
                                            m_ActiveInteractionObj.m_pX, m_ActiveInteractionObj.m_pY, 11, 0x2000)
                                            .FlipX(m_isFlippedX);
                                }
                            }
                            // stop interaction (after sending hit event)
                            EndInteraction();
                        }
                    } else if (HaveSomethingToPunch()) {
                        // try restarting the interaction if player moves around
                        StartInteraction();
                    }

                    if (IsAnimEnded()) {
                        boolean startNewPunch;

                        // test if another animation is needed
                        if (m_nDoPunchCombo && HasActiveInteraction()) {
                            // A combo needs a key press during the punch and a still-active
                            // interaction. Past the third entry the sequence ends.
                            if (++m_nCurrentAnimInPunchSequence >= m_punchAnimSequence.length) {
                                startNewPunch = false;
                            } else {
                                // Switching back to state 11 runs the initialize branch again,
                                // which reads the advanced index for the anim and the effect.
                                SwitchMCState(11);
                                startNewPunch = true;
                            }
                        } else {
                            startNewPunch = false;
                        }

                        if (!startNewPunch) {
                            // stop punch interaction and switch back to idle
                            EndInteraction();
                            SwitchMCState(0);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetVelocityMinMaxX(-1824, 1824);

                    // if interacting, re position the player
                    if (m_ActiveInteractionObj != null) {
                        int gapX;

                        if (m_pX < m_ActiveInteractionObj.m_pX) {
                            // Puts the player's facing collision edge flush with the target's
                            // edge. For example, a target left edge at 200 and a player right edge
                            // at 190 give gapX = 10.
                            gapX = m_ActiveInteractionObj.m_collisionRect[0] - m_collisionRect[2];
                        } else {
                            gapX = m_ActiveInteractionObj.m_collisionRect[2] - m_collisionRect[0];
                        }

                        int floorY = m_pY;

                        // The floor is searched only when the vertical gap exceeds 2 pixels.
                        if (Math.abs(m_pY - m_ActiveInteractionObj.m_pY) > 2) {
                            floorY = GetFloorYStartingAtThisPoint((m_pX + gapX), m_collisionRect[1], 8);
                        }

                        if ((cGame.s_player.m_ActorFlags & 0x10000000) == 0) {
                            MoveActorAndTestCollision((gapX << 8), ((floorY - m_pY) << 8));
                        }
                    }

                    StopAllMovement();
                    SetAnim(m_punchAnimSequence[m_nCurrentAnimInPunchSequence]);

                    // apply the effect if needed
                    int effID = m_punchAnimSequenceEffects[m_nCurrentAnimInPunchSequence];

                    if (effID != -1) {
                        StartEffect(effID, 3, 24576);
                    }

                    m_nDoPunchCombo = false;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FART_JUMP">
            case 12:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsControl(1)) {
                        m_isFlippedX = true;
                    } else if (IsControl(2)) {
                        m_isFlippedX = false;
                    }

                    if (IsControl(3)) {
                        m_mech[0] = m_isFlippedX ? -768 : 768;
                    } else {
                        m_mech[0] = 0;
                        m_mech[2] = 0;
                    }

                    // When the timer reaches zero the actor goes to idle, or to crawl if there is
                    // no room to stand.
                    if (--m_FartJumpTimer <= 0) {
                        SwitchMCState(CanStandUp() ? 0 : 4);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_phyAttrib &= ~1;
                    m_mech[0] = m_isFlippedX ? -768 : 768;
                    // Vertical speed is held in -1248..-480, so the actor keeps rising for the
                    // whole fart jump.
                    m_mech[1] = -480;
                    m_mech[3] = 0;
                    m_mech[2] = 0;
                    SetVelocityMinMaxX(-1536, 1536);
                    SetVelocityMinMaxY(-1248, -480);

                    // The sound is skipped while a looping sound is playing.
                    if (cGame.s_loopingSound == -1) {
                        cGame.PlaySound(3);
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.SetPlayerProperty(2, 0, false);
                    // -1 is the resting value, the same as the field initializer.
                    m_FartJumpTimer = -1;
                    StopAllMovement();
                    SetVelocityMinMaxY(-25600, 25600);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM">
            case 13:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // 0x3000 covers tiles 12 and 13 (horizontal currents) and 0xc00 covers tiles
                    // 10 and 11 (vertical currents). Java masks the shift count to 5 bits, so tile
                    // -1 shifts to bit 31 and matches neither.
                    int tile = GetCharacterTile(0, 1);
                    // water currents
                    boolean horizontalCurrent = ((1 << tile) & 0x3000) != 0;
                    boolean verticalCurrent = ((1 << tile) & 0xc00) != 0;

                    // The swim dash is allowed only in still water.
                    if (!horizontalCurrent && !verticalCurrent && IsControl(128)) {
                        SwitchMCState(14);
                        break;
                    }

                    SetVelocityMinMaxY(-1536, 1536);
                    SetVelocityMinMaxX(-1536, 1536);

                    if (verticalCurrent) {
                        SetVelocityMinMaxY(-2880, 2880);

                        // Tile 10 pushes up and tile 11 pushes down. Tile 13 pushes left and tile
                        // 12 pushes right.
                        if (tile == 10) {
                            m_mech[1] = -768;
                        } else if (tile == 11) {
                            m_mech[1] = 768;
                        }
                    } else if (IsControl(8192) && !horizontalCurrent) {
                        m_mech[1] = 576;
                    } else if (IsControl(4096) && !horizontalCurrent) {
                        m_mech[1] = -576;
                    } else if (m_mech[0] == 0) {
                        // With no input the actor sinks slowly: upward accel is dropped, 96 is
                        // added per tick, and the downward speed is capped at 576.
                        SetVelocityMinMaxY(-1536, 576);

                        if (m_mech[1] < 0) {
                            m_mech[1] = 0;
                        }

                        m_mech[1] += 96;
                    } else {
                        m_mech[3] = 0;
                        m_mech[1] = 0;
                    }

                    if (horizontalCurrent) {
                        SetVelocityMinMaxX(-2880, 2880);

                        if (tile == 13) {
                            m_mech[0] = -768;
                        } else if (tile == 12) {
                            m_mech[0] = 768;
                        }

                        // 61440 is 4096|8192|16384|32768. With none of these held, or at full
                        // current speed, the actor turns to face the drift.
                        if (Math.abs(m_mech[2]) == 2880 || !IsControl(61440)) {
                            m_isFlippedX = m_mech[2] < 0;
                        }
                    } else if (IsControl(16384) && !verticalCurrent) {
                        m_isFlippedX = true;
                        m_mech[0] = -576;

                        // When the tile beside the actor is not 9 and control 8 is not held, a
                        // downward push of 768 is applied.
                        if (cGame.GetTilesetP(GetCharacterTileX(0) - 1, GetCharacterTileY(1), 1) != 9
                                && !IsControl(8)) {
                            m_mech[1] = 768;
                        }
                    } else if (IsControl(32768) && !verticalCurrent) {
                        m_isFlippedX = false;
                        m_mech[0] = 576;

                        if (GetCharacterTile(1, 1) != 9 && !IsControl(16)) {
                            m_mech[1] = 768;
                        }
                    } else {
                        // slow down
                        boolean movingRight = m_mech[2] > 0;
                        int speed = Math.abs(m_mech[2]);

                        if (speed > 128) {
                            // Deceleration is one sixth of the current speed against the motion,
                            // e.g. 1200 gives 200. Speeds of 128 or less stop at once.
                            m_mech[0] = speed / 6;
                            m_mech[0] = movingRight ? -m_mech[0] : m_mech[0];
                        } else {
                            m_mech[2] = 0;
                            m_mech[0] = 0;
                        }
                    }

                    SetSwimAnim();

                    // jump out of the water
                    if (GetCharacterTile(0, 0) == -1 && m_mech[3] <= 0 && IsControl(28)) {
                        // Leaving is allowed only when the tile at the head reads -1 and the actor
                        // is not moving down.
                        m_isSwimming = false;
                        EndEffect();
                        StartWaterJump();
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(33);
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-1536, 1536);
                    SetVelocityMinMaxY(-1536, 1536);
                    SetMainCharacterCollisionBox(2);
                    cGame.SetCameraUpdateMode(41);
                    RemoveAttachedActorsAndInteractions();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM_DASH">
            case 14:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    int backControl = m_isFlippedX ? 32768 : 16384;

                    // A collision with result bit 4 stops the dash unless bit 0x10 is also set.
                    if ((m_phyResult & 4) != 0 && (m_phyResult & 0x10) == 0) {
                        StopAllMovement();
                    }

                    // The swim dash lasts up to 16 ticks. Pressing the opposite direction ends it
                    // early.
                    if (m_MCStateTick >= 16 || IsControl(backControl)) {
                        SwitchMCState(13);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_phyAttrib &= ~1;
                    SetMainCharacterCollisionBox(3);
                    cGame.SetCameraUpdateMode(41);
                    StopAllMovement();
                    m_mech[2] = m_isFlippedX ? -2304 : 2304;
                    SetVelocityMinMaxX(-2304, 2304);
                    SetVelocityMinMaxY(0, 0);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_ROLL">
            case 15:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // Camera freezing ends on the fifth rolling tick unless
                    // cGame.s_KeepCameraState holds it.
                    if (++cGame.m_cameraDelayTime == 5 && !cGame.s_KeepCameraState) {
                        cGame.s_FreezeCamera = false;
                    }

                    int accel = 0;
                    boolean slowingDown = false;
                    boolean canStandUp = CanStandUp();

                    // Slope accel is computed only when the actor can stand or had no accel.
                    // Otherwise accel stays 0.
                    if (canStandUp || m_mech[0] == 0) {
                        int slopeType = GetSteppingSlopeType();
                        int slopeAccel;

                        // Flat ground slows by 57 per tick and uphill by 48. Downhill speeds up by
                        // 1152 on slopes with bit 0x10000, or by 1536 otherwise.
                        if (slopeType == 0) {
                            slopeAccel = -57;
                            slowingDown = true;
                        } else {
                            // rolling uphill slows down
                            slowingDown = m_isFlippedX != cGame.m_isLastGetPhysicalFlipped;

                            if ((slopeType & 0x10000) != 0) {
                                slopeAccel = slowingDown ? -48 : 1152;
                            } else {
                                slopeAccel = slowingDown ? -48 : 1536;
                            }
                        }

                        accel = m_isFlippedX ? -slopeAccel : slopeAccel;
                    }

                    // Turning mirrors velocity and accel, so the roll keeps its speed in the new
                    // direction.
                    if (IsControl(1)) {
                        if (m_mech[0] > 0) {
                            m_mech[0] = -m_mech[0];
                        }

                        if (m_mech[2] > 0) {
                            m_mech[2] = -m_mech[2];
                        }

                        m_isFlippedX = true;
                    } else if (IsControl(2)) {
                        if (m_mech[0] < 0) {
                            m_mech[0] = -m_mech[0];
                        }

                        if (m_mech[2] < 0) {
                            m_mech[2] = -m_mech[2];
                        }

                        m_isFlippedX = false;
                    }

                    m_mech[0] = accel;

                    // A roll that is slowing and under 768 stops. The actor ends crouched if there
                    // is no room to stand.
                    if (slowingDown && Math.abs(m_mech[2]) < 768) {
                        m_mech[2] = 0;

                        if (canStandUp) {
                            SwitchMCState(0);
                        } else {
                            SwitchMCState(4);
                        }
                        break;
                    }

                    if ((cGame.IsKeyPressed(16398) || IsControl(64)) && canStandUp) {
                        cGame.ClearKey();
                        m_mech[2] = 0;
                        SwitchMCState(0);
                        break;
                    }

                    if (CollidedWithLandformX()) {
                        m_mech[2] = 0;
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // The start speed only ever raises |vx|. With a start speed of 2000 and a
                    // current vx of -2500, the -2500 is kept.
                    int startSpeed = m_isFlippedX ? -m_MCStateParams[0] : m_MCStateParams[0];

                    if (Math.abs(startSpeed) > Math.abs(m_mech[2])) {
                        m_mech[2] = startSpeed;
                    }

                    SetVelocityMinMaxX(-3456, 3456);
                    SetMainCharacterCollisionBox(1);
                    RemoveAttachedActorsAndInteractions();
                    cGame.m_cameraDelayTime = 0;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.m_cameraAttenuateOffsetXScale = 0;
                    cGame.s_FreezeCamera = false;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FORCED_MOVE">
            case 16:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    int speed = m_MCStateParams[0];

                    // Holding a key group changes the forced speed by 1024 for this tick only; the
                    // base stays in m_MCStateParams[0]. For example, 2048 becomes 1024 or 3072.
                    if (cGame.IsKeyHold(4240)) {
                        speed -= 1024;
                    } else if (cGame.IsKeyHold(8768)) {
                        speed += 1024;
                    }

                    SetVelocityMinMaxX(speed, speed);
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // Facing follows the sign of the forced speed.
                    m_isFlippedX = m_MCStateParams[0] < 0;
                    SetVelocityMinMaxX(m_MCStateParams[0], m_MCStateParams[0]);
                }

                break;
            // </editor-fold>

            case 17:
                State_Scaring(event);
                break;

            case 18:
                State_OpenChest(event);
                break;

            // <editor-fold defaultstate="collapsed" desc="STATE_TRANSITION">
            case 19:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsAnimEnded()) {
                        // The low 16 bits hold the target state. Bit 0x1000000 sends it to cGame
                        // as a game state instead, e.g. 0x1000005 calls cGame.SwitchState(5) and
                        // the character returns to idle.
                        int nextState = m_nTransitionNextState & 0xffff;

                        // high flag: the next state is a game state
                        if ((m_nTransitionNextState & 0x1000000) != 0) {
                            cGame.SwitchState(nextState);
                            SwitchMCState(0);
                        } else {
                            SwitchMCState(nextState);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(m_nTransitionAnimID);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM_AGAINST_CURRENT">
            case 21:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (!IsControl(128) && !IsControl(16384)) {
                        // lose speed after missing too many strokes
                        if (++nbMiss >= maxMiss) {
                            // After maxMiss ticks without a stroke, speed drains toward zero by up
                            // to 256 per tick without crossing it.
                            if (m_isFlippedX && m_mech[2] < 0) {
                                m_mech[2] += Math.min(-m_mech[2], 256);
                            } else if (!m_isFlippedX && m_mech[2] > 0) {
                                m_mech[2] -= Math.min(m_mech[2], 256);
                            }
                        }
                    } else {
                        nbMiss = 0;
                        // Each stroke adds 1280 in the facing direction. ClearKey keeps a single
                        // press from counting on later ticks.
                        m_mech[2] += m_isFlippedX ? -1280 : 1280;
                        cGame.ClearKey();
                    }

                    SetSwimAnim();

                    // The helper anim is created once and then follows the actor at an offset of
                    // (+15, -65). Terminate stops it and clears it.
                    if (s_animHelper == null) {
                        s_animHelper = StartAnim(cGame.GetSprite(14, 2), 25, m_pX + 15, m_pY - 65, 3);
                    } else {
                        s_animHelper.SetAnimPosition(m_pX + 15, m_pY - 65);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(33);
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-1920, -1280);
                    SetVelocityMinMaxY(0, 0);
                    SetMainCharacterCollisionBox(2);
                    // The miss limit here is 2, and nbMiss counts from wherever it was left.
                    maxMiss = 2;
                    m_mech[2] = -1280;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.SetCameraUpdateMode(9);
                    cGame.UpdateCamera(true);

                    if (s_animHelper != null) {
                        s_animHelper.StopAnim();
                        s_animHelper = null;
                    }

                    EndEffect();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_QUICKSAND">
            case 22:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    SetVelocityMinMaxY(-576, 576);
                    SetVelocityMinMaxX(-384, 384);

                    if (IsControl(1)) {
                        m_isFlippedX = true;
                        m_mech[0] = -192;
                    } else if (IsControl(2)) {
                        m_isFlippedX = false;
                        m_mech[0] = 192;
                    } else {
                        // slow down
                        boolean movingRight = m_mech[2] > 0;
                        int speed = Math.abs(m_mech[2]);

                        if (speed > 128) {
                            // Deceleration is one tenth of the speed, e.g. 1200 gives 120. Speeds
                            // of 128 or less stop at once.
                            m_mech[0] = speed / 10;
                            m_mech[0] = movingRight ? -m_mech[0] : m_mech[0];
                        } else {
                            m_mech[2] = 0;
                            m_mech[0] = 0;
                        }
                    }

                    if (IsControl(28)) {
                        m_mech[3] = -192;
                        m_mech[1] = -96;
                    } else {
                        m_mech[1] = 96;
                    }

                    m_iQuickSandCounter++;

                    // jump out of the quicksand
                    if (GetCharacterTile(0, 0) == -1 && m_mech[3] < 0 && IsControl(28)
                            && m_iQuickSandCounter > 10) {
                        // Escape needs more than 10 ticks in the sand, an upward speed and the
                        // tile at the head reading -1.
                        m_isQuickSanding = false;
                        EndEffect();
                        StartWaterJump();
                        break;
                    }

                    SetAnim(GetWalkAnim(m_mech[2]));
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-384, 384);
                    SetVelocityMinMaxY(-576, 576);
                    SetMainCharacterCollisionBox(2);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();
                    SetAnim(GetWalkAnim(0));
                    m_iQuickSandCounter = 0;
                    // Sinks the actor 30 pixels (7680 / 256) on entry.
                    m_mech[5] += 7680;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_LADDER">
            case 23:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (m_actorType == 0) {
                        if (IsControl(8)) {
                            m_isLadder = false;
                            m_isFlippedX = true;
                            // 6144 is one 24-pixel tile, so the actor steps clear of the ladder
                            // before jumping.
                            MoveActor(-6144, 0);
                            StartNormalJump(-1);
                            break;
                        }

                        if (IsControl(16)) {
                            m_isLadder = false;
                            m_isFlippedX = false;
                            MoveActor(6144, 0);
                            StartNormalJump(1);
                            break;
                        }

                        // move up / down
                        if (IsControl(28) && GetCharacterTile(0, 0) == 21) {
                            // Climbing up needs tile 21 at the head. Climbing down has no tile
                            // check.
                            m_mech[3] = -960;
                            m_mech[1] = -960;
                        } else if (IsControl(32)) {
                            m_mech[3] = 960;
                            m_mech[1] = 960;
                        } else {
                            m_mech[3] = 0;
                            m_mech[1] = 0;
                        }

                        if (m_mech[3] != 0) {
                            SetAnim(53);
                        } else {
                            SetAnim(54);
                        }
                    }

                    if (m_actorType == 51) {
                        // top of the ladder reached
                        if (GetCharacterTile(0, 2) == 21 && GetCharacterTile(0, 0) != 21) {
                            System.out.println("Jump Up");
                            // The top of the ladder is where tile 21 is under the feet but not at
                            // the head.
                            MoveActor(0, -6144);
                            StartTrampolineJump(0, 0);
                            m_isLadder = false;
                            break;
                        }

                        if (IsControl(1)) {
                            m_isLadder = false;
                            m_isFlippedX = true;
                            MoveActor(-6144, 0);
                            StartTrampolineJump(2, 0);
                            break;
                        }

                        if (IsControl(2)) {
                            m_isLadder = false;
                            m_isFlippedX = false;
                            MoveActor(6144, 0);
                            StartTrampolineJump(3, 0);
                            break;
                        }

                        // This type rises with no input, gaining 768 upward per tick up to the
                        // -960 limit.
                        m_mech[3] -= 768;
                        m_mech[1] -= 768;
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                    m_phyAttrib &= ~1;
                    StopAllMovement();
                    SetVelocityMinMaxX(0, 0);
                    SetVelocityMinMaxY(-960, 960);
                    // The centering move below sets x to column * 24 + 12 pixels (column 5 gives
                    // 132), shifted to fixed point. Y keeps m_mech[5].
                    SetMainCharacterCollisionBox(0);
                    // center on the ladder tile
                    MoveActorTo((GetCharacterTileX(0) * 24 + 12) << 8, m_mech[5]);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();
                    SetAnim(54);

                    if (m_actorType == 51) {
                        SetAnim(54);
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SKATE">
            case 24:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestRoll() || TestCrouch()) {
                        break;
                    }

                    // Controls are tested in priority order: a jump with a side takes precedence
                    // over a straight jump, which takes precedence over skating left or right.
                    if (IsControl(8)) {
                        m_isSkating = false;
                        m_isFlippedX = true;
                        StartNormalJump(-1);
                        break;
                    }

                    if (IsControl(16)) {
                        m_isSkating = false;
                        m_isFlippedX = false;
                        StartNormalJump(1);
                        break;
                    }

                    if (IsControl(28)) {
                        m_isSkating = false;
                        StartNormalJump(99);
                        break;
                    }

                    if (IsControl(1)) {
                        m_mech[0] = -179;
                        m_isFlippedX = true;
                        SetAnim(GetWalkAnim(m_mech[2]));
                        break;
                    }

                    if (IsControl(2)) {
                        m_mech[0] = 179;
                        m_isFlippedX = false;
                        SetAnim(GetWalkAnim(m_mech[2]));
                        break;
                    }

                    // no input: slow down
                    m_mech[0] = 0;

                    // Without input, speed drops by 192 per tick and snaps to zero inside ±192.
                    if (m_mech[2] > 0) {
                        m_mech[2] -= 192;
                    }

                    if (m_mech[2] < 0) {
                        m_mech[2] += 192;
                    }

                    if (m_mech[2] < 192 && m_mech[2] > -192) {
                        m_mech[2] = 0;
                        m_mech[0] = 0;
                    }

                    SetAnim(0);
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetVelocityMinMaxY(0, 0);
                    SetVelocityMinMaxX(-2304, 2304);
                    SetMainCharacterCollisionBox(0);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();

                    if (m_mech[2] != 0) {
                        SetAnim(GetWalkAnim(m_mech[2]));
                    } else {
                        SetAnim(0);
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_isSkating = false;
                }

                break;
            // </editor-fold>

            case 25:
                State_Tower(event);
                break;

            case 26:
                State_Balance(event);
                break;

            case 27:
                State_Barrel(event);
                break;

            case 28:
                State_Switching(event);
                break;

            case 29:
                State_SwingingLiana(event);
                break;

            case 30:
                State_Steaming(event);
                break;

            case 31:
                State_Aiming(event);
                break;

            case 32:
                State_GingyJumping(event);
                break;

            case 33:
                State_Minigame0(event);
                break;

            case 34:
                State_Fly(event);
                break;
        }
    }

    private static int GetDefaultStateAnim( int state ) 
    {
        return m_MCStateMachineAnims[ state ];
    }

    final void SwitchMCState( int state )
    {
        // Leaves the old state before the new one is entered. This runs even when the state is
        // unchanged, so re-entering resets the tick and calls both updates again.
        UpdateMCState( m_MCCurrentState, 2 );

        if (m_MCCurrentState != state)
        {
            // Physics attributes reset only on a real change of state.
            m_phyAttrib = 0x1000000 | 0x0200 | 0x0002 | 0x0001;
            // States past the end of the anim table keep the current anim and effect.
            if (state < m_MCStateMachineAnims.length)
            {
                if (cActor.GetDefaultStateAnim(state) >= 0)
                {
                    SetAnim(cActor.GetDefaultStateAnim(state));
                }
                if (CanSwitchEffect())
                {
                    if (s_MCStateMachineEffects[state] != -1)
                    {
                        StartEffect(s_MCStateMachineEffects[state], 3, s_MCStateMachineEffectsParams[state]);
                    }
                    else if ((m_effectActor != null) && ((m_effectActor.m_CurrentAnimFlags & (1<<21)) != 0))
                    {
                        EndEffect();
                    }
                }
            }
        }
        m_MCCurrentState = state;
        m_MCStateTick = 0;
        // Camera mode 74 and state 3 keep their own camera mode.
        if (cGame.m_UpdateCameraMode != 74 && state != 3)
        {
            cGame.SetCameraUpdateMode(9);
        }
        UpdateMCState(m_MCCurrentState, 0);
    }
	
    private void UpdateZonedAnim()
    {
        // State 0 only moves to 2, so the player check starts one update after spawning.
        if ((m_State == 0) || (m_State == 2))
        {
            if (m_State == 0)
            {
                m_State = 2;
            }
            else if (cGame.s_player.m_collisionRect[1] < m_pY && Math.abs(cGame.s_player.m_pX - m_pX) < 40 && Math.abs(cGame.s_player.m_pY - m_pY) < 120 + 7 && !cGame.IsCinematicActive())
            {
 
                SetAnim(GetExtraParam(0), m_nCurrentAnim, false);
                m_State = 6;

                
                m_ActorFlags |= 1<<17;
                m_ActorFlags |= 1<<19;
            }
        }
        else if (m_State == 6)
        {
            // The trigger animation has ended or been replaced, so the zone clears its flags and
            // despawns.
            if (m_nCurrentAnim != GetExtraParam(0))
            {
                // Rounds the param scaled by 16 to whole units: 100 gives (1600 + 500) / 1000 = 2,
                // and any value below 32 gives 0, which removes the actor at once.
                int nDeSpawnTime = ((GetExtraParam(1)<<4) + 500) / 1000;
                if (nDeSpawnTime <= 0)
                {
                    cGame.RemoveActor(this);
                }
                else
                {
                    m_ActorFlags &= ~(1<<17);
                    m_ActorFlags &= ~(1<<19);
					
                    m_State = 2;
                    DeSpawn(nDeSpawnTime);
                }
            }
        }
    }

    private void UpdateFallingParticles()
    {
        if (!cGame.s_fallingParticlesEnabled)
            return ;
        for (int i = 0; i < 5; i++)
        {
            m_whirlTime[i]--;
            if (m_whirlTime[i] <= 0)
            {
                m_whirlTime[i] = 15 + cGame.Random(20);
                m_whirlIndex[i] = cGame.Random(12);
                m_whirlStartAngle [i]= cGame.Random(360);
                
            }
        }
        int windSpeedX = 10;
        // Particle data: [0] wind offset, [1..12] anim, [37..48] frame, [49..60] frame time. The
        // offset grows by 10 << 6 = 640 per update.
        m_instanceIntArray[0] += windSpeedX<<6;//wind speed
        
        for (int i = 0; i < 12; ++i)
        {
            int nAnimToUse = m_instanceIntArray[i + 1];
            int nNbFrames = _sprite.GetAFrames(nAnimToUse);
            
            int nanimFrame = m_instanceIntArray[i + 37];
            int nanimTime = m_instanceIntArray[i + 49];
            
            int fFrameMaxTime = _sprite.GetAFrameTime(nAnimToUse,nanimFrame);
            
            nanimTime++;
            if (nanimTime >= fFrameMaxTime)
            {
                nanimTime = 0;
                nanimFrame++;
                if (nanimFrame >= nNbFrames)
                {
                    nanimFrame = 0;
                }
            }
            m_instanceIntArray[i + 37] = nanimFrame;
            m_instanceIntArray[i + 49] = nanimTime;
        }
        
    }
    private void UpdateSwingingLiana()
    {
        int nDistBetweenPins = 21;
        int n=0;
        // [0] = grabbed pin (<<8), [1] = swing angle, then X, Y, angle per pin
        int firstElem=2;
        int nbElemPerNode=3;
        int posX;
        int posY;
        int swingCos;
        int variation;
        short nNbPins = m_extraParams[0];
        short nPhysFlags = m_extraParams[1];
        boolean bTopPin=(nPhysFlags==0);
        boolean bInvDisplacement = nPhysFlags<0;


        if (m_State == 0)
        {
            // Layout: [0] grabbed pin << 8 or -1, [1] swing angle, then X, Y and angle for each
            // pin.
            m_instanceIntArray=new int[firstElem+nbElemPerNode*nNbPins];
            m_State = 2;
            m_Timer2 = 0;
        }
        m_Timer2--;
		
			
        // Angles are in 1/256 degree, so this turns 12 degrees per update modulo 360. Once past
        // 3072 it keeps turning after release until the wrap lands at or below 3072.
        if (cActor.s_liana == this || m_instanceIntArray[1]>3072)
        {
            m_instanceIntArray[1]=(m_instanceIntArray[1] + 3072) % (256 * 360);
        }
        swingCos = bInvDisplacement ? cGame.Cosf(m_instanceIntArray[1]) :  (-cGame.Cosf(m_instanceIntArray[1])) ;
        // Non-zero only when the flags are not 0, so a flags value of 0 keeps the chain at rest.
        variation = bTopPin ? 0:(int)((long)(nNbPins * 153) * swingCos >> 8);
        
        posY = bTopPin ? 0:(int)((long)(nNbPins * 153) * swingCos >> 8);
        posX = 0;

        m_instanceIntArray[firstElem+0]=posX;
        m_instanceIntArray[firstElem+1]=0;
        // The first pin sits at the anchor, pointing 90 degrees plus the swing offset.
        m_instanceIntArray[firstElem+2]=(256 * 90) + posY;
        int nPinX;
        int nPinY;
        int nDist;
        // Each pin is placed 21 units along the previous pin's angle, and each angle adds the same
        // variation again.
        for ( n = 1; n < nNbPins; ++n)
        {
            posX = (m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1)))] + nDistBetweenPins * cGame.Cosf(m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]));
            posY = (m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 1] + nDistBetweenPins * cGame.Sinf(m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]));
            
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) ] = posX;
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) + 1] = posY;
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) + 2] = ((m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]) + variation);
            
            
        }
        
        // Activate the player's hanging state (state 29) on the closest touched pin

        if (m_MCCurrentState != 29 && cGame.s_player.m_actorType == 0 && m_Timer2 <= 0)
        {
            m_instanceIntArray[0] = -1;
            int nBestDist = -1;
            n = 0;
            while (n < nNbPins)
            {
                nPinX = m_pX + (m_instanceIntArray[firstElem+nbElemPerNode * n] >>8);
                nPinY = m_pY + (m_instanceIntArray[firstElem+nbElemPerNode * n + 1]>>8);

                
                short [] collRect = new short[] { (short) (nPinX - 10), (short) (nPinY - 10), (short) (nPinX + 10), (short) (nPinY + 10) };
                if (cActor.IsRectCrossing(collRect, cGame.s_player.m_collisionRect))
                {
                    int nPlayerX = cGame.s_player.m_pX;
                    int nPlayerY = cGame.s_player.m_pY - cGame.s_player.GetCollisionHeight();
                    // Squared distance to the point one collision height above the player's
                    // position. The pin closest to it wins.
                    nDist = (nPinX - nPlayerX) * (nPinX - nPlayerX) + (nPinY - nPlayerY) * (nPinY - nPlayerY);
                    if (nBestDist == -1 || nDist < nBestDist)
                    {
                        m_instanceIntArray[0] = n << 8;
                        
                        nBestDist = nDist;
                    }
                }
                n++;
            }
            if (m_instanceIntArray[0] != -1)
            {
                // Set before the switch so entering state 29 sees this liana, and set again after
                // so it still points here when the switch returns.
                cActor.s_liana = this;
                cGame.s_player.SwitchMCState(29);
                cActor.s_liana = this;
            }
        }
        
    }
    final void GetSwingingLianaBoundingRect(short [] aCollisionRect)
    {
        short nNbPins = m_extraParams[0];
        int i = 0;
        

        // A 20 by 20 box around the anchor, used alone until the pin array exists.
        aCollisionRect[0] = (short)(m_pX - 10);
        aCollisionRect[1] = (short)(m_pY - 10);
        aCollisionRect[2] = (short)(m_pX + 10);
        aCollisionRect[3] = (short)(m_pY + 10);

        if (m_instanceIntArray != null)
        {
            for (i = 0; i < nNbPins; ++i)
            {
                int nPinX = m_pX + (m_instanceIntArray[2 + 3 * i] >> 8);
                int nPinY = m_pY + (m_instanceIntArray[2 + 3 * i + 1] >> 8);
                
                aCollisionRect[0] = (short) Math.min(aCollisionRect[0], nPinX - 10);
                aCollisionRect[1] = (short) Math.min(aCollisionRect[1], nPinY - 10);
                aCollisionRect[2] = (short) Math.max(aCollisionRect[2], nPinX + 10);
                aCollisionRect[3] = (short) Math.max(aCollisionRect[3], nPinY + 10);
            }
        }


    }
    
    static void GetInactiveLianaWH(int liana, int[] wh)
    {
        int nNbPins = cGame.s_gameObjectsRawData[liana + 7];
        // Only indexes 2 and 3 are written, so wh needs at least 4 entries. 5 pins gives a height
        // of 105.
        wh[2]=21;
        wh[3]=21 * nNbPins;
    }
}
