public final class cActor 
{
    
    private static cActor s_animHelper;
    private static short[] s_rect = new short[4];     
    
    public int m_RangeResult = 3;
    public int m_pX;
    public int m_pY;
    public short[] m_collisionRect = new short[4];
    public short[] m_detectionRect;
    private int m_angle;
    public int[] m_mech;
    public int m_ActorFlags;
    public boolean m_isFlippedX;
    private static boolean m_isSwimming;
    private static boolean m_isQuickSanding;
    private static boolean m_isLadder;
    private static boolean m_isSkating;        
    public int m_uniqueID;
    public int m_stateIndex;
    public int m_actorType;
    public int m_updateType;
    private short[] m_extraParams;
    private int m_CurrentDestWayPointId;
       
    public int[] m_instanceIntArray = null;
    public int m_State;
    public int m_Timer = 0;
    private int m_Timer2 = 0;
    private boolean m_hasShield;    
    private cActor m_AttachedActor; 
    /**
     * Bit 1 is always set. Enemy AI adds bits during a frame and resets to 1 at its end.
     */
    private int m_ReceivedEvents = 1;   
    private static int m_globalEvent;      
    private int m_startX;
    private int[] m_respawnParams;
        
    static int[] m_MCStateParams = new int[7];
    static int m_MCCurrentState = -1;
    private static int m_MCStateTick;        
    private static int m_CurrentControls;
    private static int m_LockedControls;
    private static int m_SpecialControlFlags;    

    /**
     * The value -1 means no timed death is pending.
     */
    static int m_PlayerDeathOnTimer = -1;
        
    private static cActor m_CurrentInteractionObj;        
    private static int m_modvX;
    private static int m_modvY;

    public int m_phyAttrib;
      
    private static int m_phyResult;
      
    private static cActor m_lastCollidedActor;
    
    int m_nCurrentAnim = -1;
    int m_nCurrentAFrame;
    
    private int m_CurrentAnimFlags;
    
    cSprite _sprite;
    
    private cActor m_effectActor;
    
    /**
     * The last 3 player frames, each holding x, y, anim, frame and flags.
     */
    private static int[][] s_mcPrevData = new int[3][5];
    
    static cSprite s_rareCollectiblesSprite = null;
    static int s_rareCollectibles = 0;
    static int s_rareCollectiblesTimer = 0;
    private static int s_rareCollectiblesAFrame = 0;
    private static int[] s_rcCollected = new int[5];
    
    // Destructible block parts
    private byte[][] m_destructibleParts;    
    private int m_StartupAnim;
    private static int[] m_lastGetWayPoint = new int[5];
    private static int m_slopeDashTimer = 0;

    private static cActor m_balanceActor = null;
    private static boolean m_goToBalance = false;

    private static boolean m_goInBarrel = false;
    private static cActor m_barrel = null;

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

    static int s_playerOnScreenX;
    
    static int s_playerOnScreenY;
    
    private static int s_interactionObjOnScreenX;
    private static int s_interactionObjOnScreenY;

    static int s_scareIconOnScreenX;
    static int s_scareIconOnScreenY;
    
    /**
     * The value -1 means no scare icon.
     */
    static int s_drawScareIcon = -1;
             
    /**
     * Order per frame: record the player history, animate, integrate velocity and move with any
     * attached actor, then run the logic for the update type, then sync the flip flags.
     */
    final void update()
    {           
        if( m_updateType == 0 )            
        {            
            // Keep the last frames of the main character
            int[] temp = s_mcPrevData[0];
            for( int i = 0; i < s_mcPrevData.length - 1; i++ ){
                s_mcPrevData[i] = s_mcPrevData[i+1];
            }
            s_mcPrevData[s_mcPrevData.length - 1] = temp;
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
            m_mech[2] = cGame.ConstraintToRange( m_mech[2] , m_mech[6] , m_mech[7] );
            
            m_mech[3] += m_mech[1];
            m_mech[3] = cGame.ConstraintToRange( m_mech[3] , m_mech[8] , m_mech[9] );            
             
            DoPhysics(); 
            // Only with bit 0x1000000 set and bit 0x40 clear does the actor move by
            // m_modvX/m_modvY instead of its own velocity.
            boolean applyModv = ( m_phyAttrib & 0x1000000 ) != 0 && ( m_phyAttrib & 0x40 )==0;
            int tempX = applyModv ? m_modvX : m_mech[2];
            int tempY = applyModv ? m_modvY : m_mech[3];            
             
            // These are static and shared by every actor, so they are cleared right after use.
            // Otherwise the next actor updated would move by this actor's values.
            m_modvX = 0;
            m_modvY = 0;
             
            int oldX = m_pX;
            int oldY = m_pY;    

            MoveActor(tempX, tempY );    
            
            // With event 16 or 32, the attached actor follows the displacement actually applied,
            // converted back to 1/256 units, rather than the requested one.
            if( TestEvent( 16 ) )
            {                                                          
                tempX = (m_pX - oldX) << 8 ;                    
            }
             
            if( TestEvent( 32 ) )
            {                                                          
                tempY = (m_pY - oldY) << 8 ;                    
            }   
            
            if(m_AttachedActor != null)
            {                               
                if( m_AttachedActor == cGame.s_player && ( cGame.IsCinematicActive() == false ) )
                {    
                    // The player is moved with collision tests so a carrier cannot push it into
                    // walls. During a cinematic the player is moved like any other passenger.
                    m_AttachedActor.MoveActorAndTestCollision( tempX , tempY );
                    // The remainder of m_mech[4] below one pixel is compared between carrier and
                    // passenger. The second move runs only when they differ, so the passenger
                    // keeps the same offset below one pixel.
                    int offsetX = m_mech[4] - (m_pX << 8) - (m_AttachedActor.m_mech[4] - (m_AttachedActor.m_pX << 8));
                    int offsetY = m_mech[5] - GetCollisionHeight();                                        
                    int mainOffset = (m_AttachedActor.m_mech[5] - offsetY);

                    if( offsetX != 0 || mainOffset != 0 )
                    {
                        m_AttachedActor.MoveActorAndTestCollision( offsetX , mainOffset );
                    }
                }
                else
                {
                    m_AttachedActor.MoveActor( tempX , tempY );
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
                                        DestroyThrowedObject();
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
                                    DestroyThrowedObject();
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
                                    DestroyThrowedObject();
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
                                DestroyThrowedObject();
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
                                    cSprite sprite = _sprite;
                                    int collectedAnim = m_nCurrentAnim;
                                    // A 5-slot ring: the sixth rare collectible overwrites slot 0.
                                    // It is shown for 48 frames.
                                    if( s_rareCollectibles >= 5 )
                                    {
                                        s_rareCollectibles = 0;
                                    }
                                    s_rareCollectiblesSprite = sprite;
                                    s_rcCollected[s_rareCollectibles++] = collectedAnim;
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
                                DestroyThrowedObject();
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
                                    DestroyThrowedObject();
                                }
                                break updateByType;
                            }
                            if( Math.abs( m_pX - m_startX ) >= 180 )
                            {
                                cGame.s_actorCameraFocus = null;
                                DestroyThrowedObject();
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
                                    DestroyThrowedObject();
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
                    int posXAfterDeplacement = m_mech[4] + m_mech[2] + m_mech[0];
                    if( ( posXAfterDeplacement < ( m_instanceIntArray[5] << 8 ) || posXAfterDeplacement > ( m_instanceIntArray[6] << 8 ) ) ||
                        ( posXAfterDeplacement == m_mech[4] && ( posXAfterDeplacement == ( m_instanceIntArray[5] << 8 ) || posXAfterDeplacement == ( m_instanceIntArray[6] << 8 ) ) ) )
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
                    int posXAfterDeplacement = m_mech[4] + 128;                                        
                    if( ( posXAfterDeplacement > (cGame.s_player.m_pX << 8) && posXAfterDeplacement > ( m_instanceIntArray[5] << 8 ) ) ||
                        ( posXAfterDeplacement < (cGame.s_player.m_pX << 8) && posXAfterDeplacement < ( m_instanceIntArray[6] << 8 ) ) )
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
                
                int callback1 = 0;
                int callback2 = 0;
                int callback3 = 0;
                int callback4 = 0;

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
                        int infos = eventBehavior[actionListIndex];
                        int actionType = (infos >> 6) & 0x3f;
                        int nextState = infos & 0x3f;
                        int param1 = eventBehavior[actionListIndex+1];
                        
                        int result = performAction( m_ReceivedEvents, actionType, param1 );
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
                        if( HasReachCurrentPoint( m_CurrentDestWayPointId ) )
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

}
