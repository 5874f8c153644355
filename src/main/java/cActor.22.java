public final class cActor
{

    // State machine config: default animation per state
    static int [] m_MCStateMachineAnims;
	public int		m_pX;
	public int		m_pY;
    public int m_ActorFlags;
	private short [] m_extraParams;
	public int [] m_instanceIntArray = null;
    private cActor m_effectActor;

    public int m_State;

    private int m_Timer2 = 0;

    public int m_phyAttrib;


    /**
     * Static, so every instance shares these five whirls.
     */
    private static int [] m_whirlTime=new int[5];
    private static int [] m_whirlIndex=new int[5];
	private static int [] m_whirlStartAngle=new int[5];
	
    static int m_MCCurrentState = -1;
    private static int m_MCStateTick;

    private static int [] s_MCStateMachineEffects = 
    {
        -1,
        -1,
        -1,
        -1,
        -1,
        5,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1
    };

    private static int [] s_MCStateMachineEffectsParams =
    {
        0,
        0,
        0,
        0,
        0,
        2105344,
        0,
        0,
        2097152,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    // Liana the player is currently hanging on
    private static cActor s_liana = null;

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

    int m_nCurrentAnim = -1;

    private int m_CurrentAnimFlags;
    
    cSprite _sprite;
	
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


     static int s_playerOnScreenX;
     static int s_playerOnScreenY;

     private static int s_interactionObjOnScreenX;
     private static int s_interactionObjOnScreenY;

     static int s_scareIconOnScreenX;
     static int s_scareIconOnScreenY;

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
        int awindSpeedX = 10;
        // Particle data: [0] wind offset, [1..12] anim, [37..48] frame, [49..60] frame time. The
        // offset grows by 10 << 6 = 640 per update.
        m_instanceIntArray[0] += awindSpeedX<<6;//wind speed
        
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
        int rotAngle;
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
        rotAngle = bInvDisplacement ? cGame.Cosf(m_instanceIntArray[1]) :  (-cGame.Cosf(m_instanceIntArray[1])) ;
        // Non-zero only when the flags are not 0, so a flags value of 0 keeps the chain at rest.
        variation = bTopPin ? 0:(int)((long)(nNbPins * 153) * rotAngle >> 8);
        
        posY = bTopPin ? 0:(int)((long)(nNbPins * 153) * rotAngle >> 8);
        posX = 0;

        m_instanceIntArray[firstElem+0]=posX;
        m_instanceIntArray[firstElem+1]=0;
        // The first pin sits at the anchor, pointing 90 degrees plus the swing offset.
        m_instanceIntArray[firstElem+2]=(256 * 90) + posY;
        int nTempX;
        int nTempY;
        int nTempA;
        // Each pin is placed 21 units along the previous pin's angle, and each angle adds the same
        // variation again.
        for ( n = 1; n < nNbPins; ++n)
        {
            posX = (m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1)))] + nDistBetweenPins * cGame.Cosf(m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]));
            posY = (m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 1] + nDistBetweenPins * cGame.Sinf(m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]));
            
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) ] = posX;
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) + 1] = posY;
            m_instanceIntArray[((firstElem+nbElemPerNode * n)) + 2] = (int)((m_instanceIntArray[((firstElem+nbElemPerNode * (n - 1))) + 2]) + variation);
            
            
        }
        
        // Activate the player's hanging state (state 29) on the closest touched pin

        if (m_MCCurrentState != 29 && cGame.s_player.m_actorType == 0 && m_Timer2 <= 0)
        {
            m_instanceIntArray[0] = -1;
            int nBestDist = -1;
            n = 0;
            while (n < nNbPins)
            {
                nTempX = m_pX + (m_instanceIntArray[firstElem+nbElemPerNode * n] >>8);
                nTempY = m_pY + (m_instanceIntArray[firstElem+nbElemPerNode * n + 1]>>8);

                
                short [] collRect = new short[] { (short) (nTempX - 10), (short) (nTempY - 10), (short) (nTempX + 10), (short) (nTempY + 10) };
                if (cActor.IsRectCrossing(collRect, cGame.s_player.m_collisionRect))
                {
                    int nTempX2 = cGame.s_player.m_pX;
                    int nTempY2 = cGame.s_player.m_pY - cGame.s_player.GetCollisionHeight();
                    // Squared distance to the point one collision height above the player's
                    // position. The pin closest to it wins.
                    nTempA = (nTempX - nTempX2) * (nTempX - nTempX2) + (nTempY - nTempY2) * (nTempY - nTempY2);
                    if (nBestDist == -1 || nTempA < nBestDist)
                    {
                        m_instanceIntArray[0] = n << 8;
                        
                        nBestDist = nTempA;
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

    
	static int s_drawScareIcon = -1;

}
