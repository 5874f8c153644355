public final class cActor
{
	private static short[] s_rect = new short[4];
	
	public int m_pX;
	public int m_pY;
						
	public short[] m_collisionRect = new short[4];

	public int m_zoom;
	public int[] m_mech = null;
	public int m_ActorFlags = 0;
	public boolean m_isFlippedX;
	public int[] m_instanceIntArray = null;
	public int m_State;
	private int m_NextState;
	public int m_Timer = 0;
	
	static int m_MCCurrentState = -1;
	private static int m_nCurrentAnimInPunchSequence;
	
	public int m_phyAttrib;
	
	int m_nCurrentAnim = -1;
	int m_nCurrentAFrame;
	
	private int m_nCurrentAnimTime;
	cSprite _sprite = null;
	
	// Effect attached to this actor (smoke, splashes...)
	private cActor m_effectActor;
	
	private static int s_currentCurrentStunnedHPLost;
	
	private void UpdateEffect(int dt)
	{
		int idEffet;
		// A frame longer than one tick ends the effect unless either flag in 0x20010 keeps it.
		if(dt > 1 
			&& (m_ActorFlags & 0x20010) == 0)
		{
			if(m_effectActor != null)
				EndEffect();
			return;
		}
		if((idEffet = GetObjectParam(10)) != -1
				&& m_effectActor == null 
				&& (m_ActorFlags & 0x80) != 0
				&& m_State == 0	) 
		{
			if((m_ActorFlags & 8) == 0)
				StartEffect(idEffet, GetObjectParam(11), 0);
			else 
			{
				// Grounded effects are anchored to the floor below the actor rather than to its Y.
				int y = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);
				StartEffect(idEffet,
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
	
	private cActor AttachProjectileShadow(int ndOArticleX, int ndOArticleY, int zoom)
	{
		StartEffect(20, ndOArticleX, ndOArticleY, 
				13, // zorder
				540672);
		return m_effectActor;
	}

	private void BossCyclopeGotoIdle()
	{
		s_currentCurrentStunnedHPLost = 0;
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
		s_currentCurrentStunnedHPLost = 0;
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
			s_currentCurrentStunnedHPLost += hpToLose;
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
				getCurvePoints(11, 9);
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
				if(s_currentCurrentStunnedHPLost <= 3)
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
					int val = 0;
					switch(attackCount)
					{
						case 0: val = 2;break;
						case 1: val = 3;break;
						case 2: val = 4;break;
						default: val = 0;
					}
					// The attack picked when the counter equals val-2 is the second-to-last of the
					// cycle and uses variant 2. With attackCount 1 (val 3), counters 0,1,2 give
					// variants 1,2,1, and the counter reaches 3 for the idle.
					if(m_instanceIntArray[26] == val-2)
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
}
