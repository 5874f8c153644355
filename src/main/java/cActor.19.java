public final class cActor {

	//Position
	public int		m_pX;
	public int		m_pY;
	private int		m_angle;
	//Movement/Physics
	public int[]	m_mech;			//Fixedpoint 24:8, mechanical info				mecX[2]	| mecY[3]
	public boolean	m_isFlippedX;
	private static boolean m_isSwimming;
	private static boolean m_isQuickSanding;
	private static boolean m_isLadder;
	private static boolean m_isSkating;
	public int		m_actorType;
	static int[] 	m_MCStateParams =  new int[7];
	static int		m_MCCurrentState = -1;
	private static int m_MCStateTick;
	private static int m_ActiveInteractionType = 7;
	private static int m_StateInitialVx;
	private static boolean m_jumpStartedGoingDown ;
	public int 		m_phyAttrib;

	//Collision with Actors
	private static int m_phyResult;
	private static cActor m_lastCollidedActor;
	public static short[] m_lastGetRect = new short[4];
	static int[] m_MCStateMachineAnims;
	private static cActor m_barrel = null;
	private static cActor m_barrelToGo = null;
	private static int m_barrelFlyingStep = -1;
	private static boolean s_blurMainActor = false;
	static int s_playerOnScreenX;
	static int s_playerOnScreenY;

	private void State_Barrel(int state)
	{
		if (state == 1)
		{
			if (m_barrelFlyingStep == -1) //barrel rotation
			{
				if (IsControl(128))
				{
					//animaçao de salto do barril
	                m_barrel.StartEffect((int)(53 + ((Mod(22+(-m_barrel.m_instanceIntArray[1]), 360) / 45))), 11, 57344);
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
						this.m_mech[2] = cGame.ConstraintToRange(this.m_mech[2], -384, 384);
						this.SwitchMCState(6);
					}
				}
			}
		}
		else if (state == 0)	//iniciaçao estado do barril ...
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
			int range=m_barrel.m_extraParams[8];			
			//barril animaçao
			m_barrel.m_instanceIntArray[1] = m_barrel.m_extraParams[m_barrel.m_instanceIntArray[0]];
			m_barrel.m_Timer2 = 13;
			m_barrel.SetBarrelAnim(1,2,false);
			// A positive target id centres the camera on that rect's midpoint, relative to the
			// barrel. Otherwise it uses the default offset (0, 30).
			if (range > 0)
			{
				//centre the camera on the target rect
				range = this.ConvertUniqueIdToRectID(range);
				GetRect(range);
				int left = m_lastGetRect[0];
				GetRect(range);
				int midX = left + (m_lastGetRect[2]/2);
				GetRect(range);
				int top = m_lastGetRect[1];
				GetRect(range);
				int midY = top + (m_lastGetRect[3]/2);
				cGame.SetCameraOffsets(midX-m_barrel.m_pX,midY-m_barrel.m_pY+30);
			}else
			{
				cGame.SetCameraOffsets(0,30);
			}
			cGame.s_actorCameraFocus = null;
		}
		else if (state == 2)
		{
			s_blurMainActor  = false;
		}
	}

	private void State_Switching(int state)
	{
		System.out.println("hahahehehahahehe");
		if (state == 1)
		{
			if (IsAnimEnded())
			{
				this.SwitchMCState(0);
				cGame.SwitchMainActors();
			}
		}
		else if (state == 0)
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
	private void State_SwingingLiana(int state){
		if (state == 1){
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
			int acceleration = positionX/30;
			this.MoveActorTo((s_liana.m_pX<<8)+vecx+acceleration, (s_liana.m_pY<<8)+vecy+positionY);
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
				int zero = cGame.m_SpriteRect[0];
				zero += s_playerOnScreenX;
				int one = cGame.m_SpriteRect[0]+cGame.m_SpriteRect[2];
				one += s_playerOnScreenX;
				int two = cGame.m_SpriteRect[1];
				two += s_playerOnScreenY;
				int three = cGame.m_SpriteRect[1]+cGame.m_SpriteRect[3];
				three += s_playerOnScreenY;
				if (cGame.pointerIn( 0, 43, zero, 298)) cGame.s_game.keyPressed(52);
				if (cGame.pointerIn( one, 43, 240, 298)) cGame.s_game.keyPressed(54);
				if (cGame.pointerPressIn( zero, 43, one, two)) cGame.s_game.keyPressed(50);
				if (cGame.pointerPressIn( zero, three, one, 298)) cGame.s_game.keyPressed(56);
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
				MoveActorTo((s_liana.m_pX<<8)+vecx+(acceleration*23), (s_liana.m_pY<<8)+vecy+positionY);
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
				MoveActorTo((s_liana.m_pX<<8)+vecx+(acceleration*23), (s_liana.m_pY<<8)+vecy+positionY);
				if (UnderAccel)
					StartNormalJump(1);
				else
					StartLianaJump(1);
			}
        }
        else if (state == 0)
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
        else if (state == 2)
		{
            this.EndEffect();
			s_liana.m_Timer2 = 8;
			// Clearing s_liana means state 1 needs a new liana assigned before re-entry.
			s_liana = null;
			m_angle = 0;
        }
	}

	private void State_Steaming(int state)
	{
		if (state == 1)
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
        else if (state == 0)
        {
			cGame.m_cameraAtenuateOffsetYScale = 0;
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

	private void State_GingyJumping(int state)
	{
	    if(state ==1)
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
	                    this.m_mech[2] = cGame.ConstraintToRange( this.m_mech[2], -384, 384 );
						this.SwitchMCState(6);
	                }
	            }
	        }
	        if (this.m_mech[2] != 0)
        		this.SetAnim(6);
        	else
				this.SetAnim(63);
        }
        else if (state == 0)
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
        else if (state == 2)
        {
            s_blurMainActor = false;
            // Lateral walking input is only ended if the descent had started.
            if( m_jumpStartedGoingDown )
			{
				EndUsingLateralJumpingInputAsWalking();
			}
        }
	}

	private static int s_m0Radius = 0;
	static int s_m0WinCinematic = 0;
	static int s_m0LoseCinematic = 0;
	private  void State_Minigame0(int state)
    {
		if (state == 1)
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
        else if (state == 0)
        {
			EndEffect();
			StopAllMovement();
        }
        else if (state == 2)
        {
			EndEffect();
        }
    }

	static int s_flyingAcceleration = 256;
    private static int s_flyingAccelerationTimer = 0;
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
	static int[] ObjectProperties;
	public static int[] ObjectPropertiesIndexes;

	private void State_Fly(int state)
    {
		if (state == 1)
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
        else if (state == 0)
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
        else if (state == 2)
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


	private boolean TestMovement(int minVelocity, int maxVelocity, boolean DoPreserveHorVelcoity, boolean DoFalsePositive)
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
			int newMaxVelX = (this.m_mech[2] > 0 && DoPreserveHorVelcoity) ? this.m_mech[2] : -minVelocity;
			SetVelocityMinMaxX(newMinVelX, newMaxVelX);
		}
		else if( isMovingRight )
		{
			m_isFlippedX = false;
			int newMinVelX = (this.m_mech[2] < 0 && DoPreserveHorVelcoity) ? this.m_mech[2] : minVelocity;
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
}
