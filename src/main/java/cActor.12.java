/**
 * An actor in the game world. Positions shifted left by 8 are the units passed to MoveActor and
 * MoveActorTo. performAction dispatches numbered actions and returns a result code.
 */
public final class cActor
{

	public int                  m_pX;
    
    public int                  m_pY;
    
    public short[]              m_collisionRect = new short[ 4 ];

    public int[]                m_mech;

    public int                  m_ActorFlags;

    public boolean              m_isFlippedX;

    /**
     * Static, so the value is shared by every actor.
     */
    private static boolean      m_isSwimming;

    public int                  m_actorType;
    
    public int                  m_updateType;

    private int                 m_CurrentDestWayPointId;

    public int[]                m_instanceIntArray = null;

    private cActor[]            m_instanceActorArray = null;

    public int                  m_State;

    public int                  m_Timer = 0;

    private boolean m_hasShield;

    private int m_startX;

    private int[]               m_respawnParams;

    /**
     * Static parameters read by the MC state switch. All actors write the same array.
     */
    static int[]                m_MCStateParams = new int[ 7 ];

    static int                  m_MCCurrentState = -1;

    public int                  m_phyAttrib;

	
    int m_nCurrentAnim = -1;
        
    cSprite _sprite;
    
	private static int[] m_lastGetWayPoint;
	
	/**
	 * Shared waypoint buffer. Indices 0 and 1 hold the position and index 2 the unique id of the
	 * next waypoint.
	 */
	static 
	{
		m_lastGetWayPoint = new int[ 5 ];
	}


	  private int performAction( final int u16ActorTypeToEvent, final int u16ActionToEvent, final int u32Param )
    {
        // 63 is returned for every action that sets no result of its own.
        int res = 63;

        switch( u16ActionToEvent )
        {
            case 2:
                {
                    // Enemy hits MC
                    cGame.s_player.Hurt(this, u32Param, false);
                }
                break;

            case 3:
                {
                    if( ( u16ActorTypeToEvent & 8 ) != 0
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
                                this.performAction( u16ActorTypeToEvent, 2, damage );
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
                if( u16ActionToEvent == 6 )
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

                        final int unextWP = ConvertUniqueIdToWaypointID( m_lastGetWayPoint[2] );
                        // The walk also stops when the next id returns to the first waypoint or is
                        // -1. This bounds the loop. If no waypoint qualifies, the actor heads for
                        // the last waypoint visited.
                        bFoundWay = unextWP == firstWP || unextWP == -1;
                        if( !bFoundWay )
                        {
                            SafeSetCurrentDestWayPoint(unextWP);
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
                    if( ( u16ActorTypeToEvent & 4 ) != 0 )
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
                        // it follows the sign of the player's speed.
                        if(     cGame.s_player.m_mech[2] == 0 )
                            u32Dir = cGame.s_player.m_pX > m_pX ? 1 : -1;
                        else
                            u32Dir = cGame.s_player.m_mech[2] > 0 ? 1 : -1;
                        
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
                        if( ( u16ActorTypeToEvent & 0x800 ) != 0 )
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
                                performAction( u16ActorTypeToEvent, 12, 0x20 );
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
                        performAction(u16ActorTypeToEvent,2,1);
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
                        performAction(u16ActorTypeToEvent,2,1);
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
		int u8MidWayUpOfMC = ( cGame.s_player.m_collisionRect[ 1 ] + 2 * cGame.s_player.m_collisionRect[ 3 ] ) / 3;
			
		// While the MC is invincible, event 8192 is sent whatever the relative position.
		if( IsMCInvincible() )
			SendEvent( 8192 );
		else
		{
			// A top contact needs the reference point at or above this actor's rect[1] and a
			// non-negative vertical speed. Anything that is neither top nor bottom counts as
			// mid-collision.
			if( u8MidWayUpOfMC <= m_collisionRect[ 1 ]
				&&
				cGame.s_player.m_mech[ 3 ] >= 0 )
			{ 
				// MC lands on top of the actor
				SendEvent( 8 );
			}
			else
			{
				if( u8MidWayUpOfMC >= m_collisionRect[ 3 ]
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

	private void DestroyThrowedObject()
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
					final int respawnTime = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 5 );
					m_respawnParams[ 0 ] = respawnTime;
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
					final int respawnTime = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 12 );
					m_respawnParams[ 0 ] = respawnTime;
					StartPlayAnimAndDeSpawn( 12 );
					return;
				}

			case 144:
				{
					StopAllMovement();
					final int respawnTime = GetExtraParam( 2 ) + _sprite.GetAnimTotalTime( 4 );
					m_respawnParams[ 0 ] = respawnTime;
					StartPlayAnimAndDeSpawn( 4 );
					return;
				}

			default:
				break;
		}
	}

    static cSprite s_rareCollectiblesSprite = null;

    static int s_rareCollectiblesSpriteId = 0;

    static int s_rareCollectibles = 0;

    static int s_rareCollectiblesTimer = 0;

    private static int s_rareCollectiblesAFrame = 0;

    private static int[] s_rcCollected = new int[ 5 ];

    private byte[][] m_destructibleParts;

    public static int s_generalCollectableSpriteId;

    private static short[] s_blockUniqueIDToSavedID;

    private static int[] s_destructibleSubBlockSavedInfo;

};
