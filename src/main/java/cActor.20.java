public final class cActor
{
	public int m_pX;
	public int m_pY;
	public short[] m_collisionRect = new short[4];
	public int m_zoom;
	public int[] m_mech;
	public int m_ActorFlags;
	public boolean m_isFlippedX;
	private static boolean m_isSwimming;
	private static boolean m_isQuickSanding;
	private static boolean m_isLadder;
	private static boolean m_isSkating;
	public int m_actorType;
	public int m_updateType;
	public int m_State;
	public int m_Timer = 0;
	private cActor m_AttachedActor;
	static int[] m_MCStateParams = new int[7];
	static int m_MCCurrentState = -1;
	private static cActor m_ActiveInteractionObj;
	private static int m_ActiveInteractionType = 7;
	private static cActor m_CurrentInteractionObj;
	private static int m_CurrentInteractionType;
	private static int m_modvY;
	public int m_phyAttrib;
	private static int m_phyResult;
	private static cActor m_lastCollidedActor;
	int m_nCurrentAnim = -1;
	private static short[] s_animMovement;
	private static boolean m_keepJumpXSpeed = false;
	private static boolean s_attenuateJump = true;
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
		if (IsControl(128) && (m_CurrentInteractionType == 2 ? 1 : 0) != 0)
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
					cActor pickup = cActor.m_ActiveInteractionObj;
					cActor self = this;
					cActor picked = pickup;
					cGame.m_lastPickedObjectX = pickup.m_pX;
					cGame.m_lastPickedObjectY = picked.m_pY;
					short[] s_pickupPirate;
					switch (picked.m_actorType)
					{
						case 13:
						{
							// When the player is type 0, the object is raised by 6400 from the
							// mech point.
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(self.m_mech[4], self.m_mech[5] + offsetY);
							picked.SetAnim(4, picked.m_nCurrentAnim, true);
							picked.m_phyAttrib &= ~1;
							short[] anim;
							s_animMovement = anim = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
						case 29:
						{
							picked.MoveActorTo(self.m_mech[4], self.m_mech[5]);
							picked.SetAnim(7, 8, true);
							picked.EndEffect();
							s_pickupPirate = cGame.s_pickupPirate;
							short[] anim = s_pickupPirate;
							s_animMovement = s_pickupPirate;
							break;
						}
						case 32:
						case 33:
						{
							picked.m_Timer = 0;
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(self.m_mech[4], self.m_mech[5] + offsetY);
							picked.SetAnim(11, picked.m_nCurrentAnim, true);
							picked.m_State = 6;
							DeactivateControlsHint(2);
							picked.m_phyAttrib &= ~1;
							s_pickupPirate = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							short[] anim = s_pickupPirate;
							s_animMovement = s_pickupPirate;
							break;
						}
						case 112:
						{
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(self.m_mech[4], self.m_mech[5] + offsetY);
							picked.SetAnim(4, picked.m_nCurrentAnim, true);
							picked.m_phyAttrib &= ~1;
							short[] anim;
							s_animMovement = anim = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
							break;
						}
						case 144:
						{
							picked.m_Timer = 0;
							int offsetY = cGame.s_player.m_actorType == 0 ? -6400 : 0;
							picked.MoveActorTo(self.m_mech[4], self.m_mech[5] + offsetY);
							picked.SetAnim(1, 2, true);
							picked.m_phyAttrib &= ~1;
							short[] anim;
							s_animMovement = anim = cGame.s_player.m_actorType == 0 ? cGame.s_shrekPickupRock : cGame.s_donkeyPickupRock;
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
	private boolean TestAutoRoll(boolean updateFacing, boolean m_isFlippedX)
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
					cActor self = this;
					// Tiles are 24 units wide. The +1 and -1 keep a tile that the rectangle only
					// touches at its edge out of the scan. With rect[2]=72, (72-1)/24 gives tile
					// 2, so tile 3 is not tested.
					int tileX = (m_collisionRect[0] + 1) / 24;
					int lastTileX = (self.m_collisionRect[2] - 1) / 24;
					int tileY = self.GetCharacterTileY(2);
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
					// The parameter hides the field, so facing changes only through this and only
					// when updateFacing is set.
					this.m_isFlippedX = m_isFlippedX;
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
		if (IsControl(4))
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
		int slopeFlag;
		if ((slopeFlag = ((m_phyResult & 64) == 0 && (m_phyResult & 128) == 0) ? 0 : 1) != 0)
		{
			int tileIndex = 0;
			cActor self = this;
			int tile;
			// The results pack two 16-bit halves. 65537 is 1<<16|1 and 196610 is 3<<16|2. Slope
			// tiles outside these ranges give 0.
			if ((tile = self.GetCharacterTile(0, 2)) >= 0 && tile <= 3)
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
}
