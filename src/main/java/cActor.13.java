// Rare-collectible HUD drawing, and the pickup, grab, chase and projectile handling for actors.
// Other members of cActor are declared in the other parts of the class.
public final class cActor {

	// Scratch rect used for the grab test
	private static short[] s_rect = new short[4];

	public int m_pX, m_pY;
	public short[] m_collisionRect = new short[4];
	public short[] m_detectionRect;	// May be null
	public int[] m_mech;
	public int m_ActorFlags;
	public boolean m_isFlippedX;
	public int m_stateIndex;
	public int m_actorType;
	public int[] m_instanceIntArray = null;
	public int m_State;
	public int m_Timer = 0;
	private int m_Timer2 = 0;
	private cActor m_AttachedActor;
	private int m_endX;
	private int[] m_respawnParams;
	static int m_MCCurrentState = -1;
	static int m_FartJumpTimer = -1;
	public int m_phyAttrib;

	int m_nCurrentAnim = -1;	// Current anim of this actor
	cSprite _sprite;		// Current sprite of this actor

	static cSprite s_rareCollectiblesSprite = null;
	static int s_rareCollectibles = 0;
	static int s_rareCollectiblesTimer = 0;
	private static int s_rareCollectiblesAFrame = 0;
	private static int [] s_rcCollected = new int [5];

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
			String escStr = s_rareCollectibles + "/" + 5;			
			for (int i = 0;i < s_rareCollectibles; i++) {
				// s_rareCollectibles indexes s_rcCollected, which holds five entries, so it must
				// stay in 0..5.
				s_rareCollectiblesSprite.PaintAFrame(cGame.s_g, s_rcCollected[i], s_rareCollectiblesAFrame, curX , y, 0, 0, 0);
				// The step of w-10 matches the 10-pixel overlap counted in totalX.
				curX += (cGame.m_SpriteRect[nSide + 2] - 10);
			}
			// String
			cGame.s_sprFonts[0].SetCurrentPalette( (s_rareCollectiblesTimer % 6) < 3 ? 3 : 6);
			cGame.s_sprFonts[0].Str_DrawString(cGame.s_g, escStr.getBytes(), 192, y + 20, 33);
			return;
		} else if (s_rareCollectiblesTimer > 24) {
			for (int i = 0;i < s_rareCollectibles; i++) {
				int nX = cGame.QuadraticInterp(curX, curX, 192, cGame.ConstraintToRange(s_rareCollectiblesTimer, 24, 48), 48, 24);
				s_rareCollectiblesSprite.PaintAFrame(cGame.s_g, s_rcCollected[i], s_rareCollectiblesAFrame, nX , y, 0, 0, 0);
				curX += (cGame.m_SpriteRect[nSide + 2] - 10);
			}
		} else {
			int zoomVal = cGame.Lerp(100, 200, cGame.ConstraintToRange(s_rareCollectiblesTimer, 0, 24), 24, 0);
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
					short nProd = GetExtraParam(0);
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
							cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + cGame.HealthModifier(nProd, false) , true);
						}
						break;
					case 5:
						cGame.GiveReward(1);
						// GiveReward(1) accounts for one unit, so only the remaining nProd-1 are
						// added.
						if (nProd > 1)
							cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + nProd -1 , true);
						break;
					case 7:
						cGame.SetShrekHudAnim(9);
						break;
					default:
						cGame.SetPlayerProperty(myType, cGame.GetPlayerProperty(myType) + nProd , true);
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
							int myLand = GetFloorYStartingAtThisPoint(fbX, cGame.s_player.m_pY, 8);
							// Throw it
							m_AttachedActor.MoveActorTo(fbX << 8, fbY << 8);
							cActor newActorShadow = m_AttachedActor.AttachProjectileShadow(fbX, myLand, 20);
							
							newActorShadow.m_ActorFlags |= 0x800;
							m_AttachedActor._sprite = cGame.GetSprite(12, 2);
							m_AttachedActor.SetAnim(16);

							// Launch toward the landing point
							if (m_AttachedActor.m_State == 0)
								m_AttachedActor.UpdateProjectile();
							m_AttachedActor.StopAllMovement();
							m_AttachedActor.m_State = 6;
							m_AttachedActor.SetSpeedToPoint(fbX, myLand, 512, 2304);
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

}
