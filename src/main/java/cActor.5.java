public final class 	cActor
{
    private static short[] s_rect = new short[4];
    private static short[] s_rect2 = new short[4];
    public int m_pX;
    public int m_pY;
    public short[] m_collisionRect = new short[4];
    private int m_angle;
    public int[] m_mech;
    public int m_ActorFlags;
    public int m_uniqueID;
    public int m_actorType;
    public int m_updateType;
    public int m_State;
    private int m_Timer2 = 0;
    private cActor m_AttachedActor;

    int m_nCurrentAnim = -1;
    private static int s_currentEnumActorCol;
    private byte[][] m_destructibleParts;
    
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
    
    	final short ssm_param = block.GetExtraParam( 0 );
        if( this == cGame.s_player )
        {
            if( (ssm_param & 1) != 0 && IsDamagingStuff() )
            {
		    final short temp_rect[] = new short[4];


		    int x1 = block.m_collisionRect[0] + tile_x_inobj*obj_width;
		    int y1 = block.m_collisionRect[1] + tile_y_inobj*obj_height;
		    SetRect( temp_rect, x1, y1, x1 + obj_width, y1 + obj_height );

		    // This reads _ld_nextbox, the box DoPhysics is moving right now. A player whose y is
		    // at or above the sub-block top stands on it instead of breaking it.
		    if( IsRectCrossing( temp_rect, _ld_nextbox ) && ( cGame.s_player.m_pY <= temp_rect[1]))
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

            if( (ssm_param & 2) != 0 )
            {
    
                    cActor blk = block;
                    final int ox = tile_x_inobj;
                    final int oy = tile_y_inobj;

                final int obj_w = blk.GetObjectParam(6);
                final int obj_h = blk.GetObjectParam(7);
                final int x = blk.m_collisionRect[0] + ox*obj_w;
                final int y = blk.m_collisionRect[1] + oy*obj_h;    
    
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
            if( (ssm_param & 4) != 0 )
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
                    DestroyThrowedObject();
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

    
    static int m_MCCurrentState = -1;
    private static int m_lastPoundedBlock =	-1;
    
    
    
    private static int m_modvX;
    private static int m_modvY;
    
    
    private short[] m_colBox =	new short[4];
    
    public int m_phyAttrib;

    private static int m_phyResult;
    private static int m_phyColObjectIdY;
    
    private static cActor m_lastCollidedActor;
    private static cActor m_lastCollidedPhysicalActor;
    
    private static int[] s_phyMoveBox = new int[4];
    private static int[] s_phyRealBox = new int[4];
    private static short[] _ld_nextbox = new short[4];
    
    private boolean cheat_fly;
    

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
   
    private static final short[] _ldcst_tileoffset = {1,1,0,0};
   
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
	        cActor _this = this;
	        m_phyResult = 0;
	
	        // A box with zero width or height gets no physics; only types 0 and 113 get a new one.
	        if( _this.m_colBox[0] == _this.m_colBox[2]
	             ||
	             _this.m_colBox[1] == _this.m_colBox[3])
	        {
	            // empty collision box: only the main characters get a new one
	            if( _this.m_actorType == 0 || _this.m_actorType == 113 )
	            {
	                _this.SetMainCharacterCollisionBox(0);
	            }
	            else
		    {
	                return;
	            }
	        }
	
	        int xdir,ydir; // 0left, 2right, 1up, 3down...
	        int dx,dy;
	
	        int origx = _this.m_mech[2];
	        int origy = _this.m_mech[3];
	
	        if( _this.m_mech[3] >= 0 && (_this.m_phyAttrib & 1) != 0
	                && !cGame.IsCinematicRunning()
	            )
	        {
	            m_phyResult |= 1;
	            // A grounded probe: the speed is forced to 0x1200 (18 px) to look for ground
	            // below.
	            _this.m_mech[3] = origy = 0x1200;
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
	    
	        System.arraycopy( _this.m_colBox, 0, _ld_nextbox, 0, 4 );
	
	        // Only the leading edges move, so the box is stretched over the whole path. For
	        // example, a right edge of 96 with a speed of 5 px gives 101.
	        _ld_nextbox[xdir] += dx;
	        _ld_nextbox[ydir] += dy;
	
	        short[] nextbox = _ld_nextbox;
	        
	        {
	        	int nResult = 0;
			boolean bTestTile = nextbox[xdir] != _this.m_colBox[xdir]
			    ||		nextbox[ydir] != _this.m_colBox[ydir];
	
			if( bTestTile )
			{
			    // tile test collision...
			    final int padX = xdir >> 1;
			    final int padY = ydir >> 1;
			        
			    // The right and bottom edges are exclusive, so the pad takes one pixel off before
			    // dividing by 24. For example, a bottom of 96 moving down 5 gives start row 3 and
			    // target row 4.
			    int startX = _this.m_colBox[ xdir ] - padX;
			    int startY = _this.m_colBox[ ydir ] - padY;
			        
			    int endX = _this.m_colBox[ 2-xdir ] - 1 + padX;
			    int endY = _this.m_colBox[ 4-ydir ] - 1 + padY;
			        
			    int targetX = nextbox[xdir] - padX;
			    int targetY = nextbox[ ydir ] - padY;

			    startX /= 24;
			    endX /= 24;
				                      
			    targetX /= 24;
				                          
			    startY /= 24;
			    endY /= 24;
				                
			    targetY /= 24;
				        
			    int x,j;
				
			    int s_x = xdir - 1;
			    int s_y = ydir - 2;
				
			    int nLastTestedBlockForDamage = -1;

			    // line where the vertical test stops, moved up when a solid tile is hit
			    int y = targetY + s_y;

			    boolean bOkForX = false;
			    boolean bOkForY = false;

			    if( startY == targetY )
			    {
				bOkForX = true;
				// stay on the same line
				x = startX + s_x;
			    }
			    else
			    {
				// When the move crosses rows, the sweep starts at the trailing column so every
				// covered column gets the vertical test.
				x = endX;
			    }

			    tileLoop:
			    for( ; x!= targetX+s_x; x += s_x )
			    {
				if( !bOkForX )
				{
				    // Columns the box already covers are tested only vertically. From startX+s_x
				    // on, the whole height is also tested for walls.
				    bOkForX = (x == startX + s_x);
				}
				bOkForY = !bOkForX;

				// we shouldn't check "Y" if we use "X"
				j = bOkForX ? endY : startY+s_y;
				
				while( j != y )
				{
				    if( !bOkForY )
				    {
					bOkForY = (j == startY+s_y);
				    }
	
				    int dwAttrib = _this.pcbGetTileAttrib(x,j);
				                
				    // tiles with bit 0x40000000 don't block upward moves
				    if( _this.m_mech[3] < 0 && ( dwAttrib & 0x40000000) != 0  )
				    {
					dwAttrib &= ~8;
				    }
				
				    // drop bit 0x100000 before the collision tests
				    final int attrib = dwAttrib & (~0x100000);
				    if( bOkForY && ( attrib & 8) != 0  )
				    {
					if( (attrib & 0x80000) != 0 &&
					    ( _this.m_phyAttrib & 0x8000 ) != 0 )
					{
					    if( j == startY + s_y )
					    {
						// Breakables are only tried on the first row beyond the current edge.
						if( _this.ModifyBreakable( x,j ) )
						{
						    nResult |= 0x80000;
				                                
						    if( _this.m_mech[3] < 0 )
						    {
							nResult |= 8;
						    }
						    // step to the next line
						    else if( j != nLastTestedBlockForDamage
							    && _this.m_mech[3] > 0
							    && _this.m_updateType != 45 )
						    {
							// j advances before the snap below, so a falling actor that breaks the
							// tile lands one row further, on top of the row past it.
							j += s_y;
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

					if( _this.m_updateType != 45 )
					{
					    // Snap the leading vertical edge to the hit tile. Moving down (offset 0),
					    // row 5 puts the bottom at 120. Moving up (offset 1), it puts the top at
					    // 144. Later columns test no further than row j.
					    nextbox[ydir] = (short)((j + _ldcst_tileoffset[ydir])*24);
					    y = j + s_y;
					    break;
					}
				    }
				    else
				    if( bOkForX && ( attrib & 4) != 0  )
				    {
					if( (attrib & 0x40000) != 0
					    && ( _this.m_phyAttrib & 0x8000) != 0 )
					{
					    // A broken wall tile does not stop the move; testing goes on with the next
					    // row.
					    if( _this.ModifyBreakable( x,j ) )
					    {
						nResult |= 0x40000;
						j += s_y;
						continue;
					    }
					    nResult |= 4;
					}
					else	{
					    nResult |= 4;
					}

					// Type 2 with object parameter 12 equal to 4 reports the wall but is not
					// stopped. Type 45 is never stopped, and its result is cleared below.
					if( _this.m_updateType != 45
					    && (_this.m_updateType != 2
						|| _this.GetObjectParam(12)!= 4 )
					)
					{
					    // Same snap for the horizontal edge. Moving right into column 4 puts the
					    // right edge at 96, and moving left puts the left edge at 120. Leaving
					    // tileLoop stops all further tile tests.
					    nextbox[xdir] = (short)((x + _ldcst_tileoffset[xdir])*24);
					    break tileLoop;
					}
				    }
				    j += s_y; // next step-line 
				}
			    }
				
			    if( _this.m_updateType == 45 )
			    {
				nResult =	0;
			    }
			}
	
			m_phyResult |= nResult; 
	        }

	        // compute real movement ( we have block movement )
	        s_phyMoveBox[0] = _ld_nextbox[0];
	        s_phyMoveBox[1] = _ld_nextbox[1];
	        s_phyMoveBox[2] = _ld_nextbox[2];
	        s_phyMoveBox[3] = _ld_nextbox[3];
	

    	        if( (_this.m_phyAttrib & 0x300) != 0 )
    	        {
	            int nResult = 0;
      
      		    // Re-measure the moves after tile clipping, so actors can only shorten them
      		    // further.
      		    dx = nextbox[xdir] - _this.m_colBox[xdir];
    		    dy = nextbox[ydir] - _this.m_colBox[ydir];
    		
    		    m_phyColObjectIdY = -1;	// reset y collision object value (clear value)
        
		    if( dx != 0 || dy != 0 
			|| (_this.m_phyAttrib & 0x100000) != 0
		        )
	            {
			cActor actor;
	
	        	// The enumerator keeps its position in a static index shared by all actors.
	        	actor = _this.pcbEnumNextActorCol( true,_ld_nextbox );
			while( actor != null )
	        	{
				int test_resultundocumentedassert = 0;
	            		
	            		// Actors without flag 0x80 give no result and are passed over.
	            		if( (actor.m_ActorFlags & 0x80) != 0 )
		        	{
		    	    	    if( actor == cGame.s_player )
		    		    {
		    		        switch( _this.m_updateType )
		    		        {
		    		        case 8:
			    	            pcbCollideWithFloating( actor, _this );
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
				        if( _this == shrek )
				        {
				    	    if( actor.IsBoss() )
				    	    {
				    		if( shrek == _this )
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
				        test_resultundocumentedassert = 1072;
				        break;
			    	    }
			    	    case 8:
			    	        test_resultundocumentedassert = pcbCollideWithFloating( _this, actor );
			    	        break;
			    	    case 18:
				        if( _this == cGame.s_player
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
	            		            long cos_wall = cGame.Cos( (int)(actor.m_angle) );
	            		            long sin_wall = cGame.Sin( (int)actor.m_angle );
	            		    
	            		            // Only a positive velocity component across the wall can start
	            		            // a balance.
	            		            long temp = _this.m_mech[3]*cos_wall - _this.m_mech[2]*sin_wall;
				
	            		            if( temp > 0	)
	            		            {
	            		                int produitvx = actor.m_pX << 8;
	                		        int produitvy = actor.m_pY << 8;
	                		        
	                		        int sx = (_this.m_mech[4] + _this.m_mech[2]) - (produitvx);
	                		        int sy = (_this.m_mech[5] + _this.m_mech[3]) - (produitvy);
	            		    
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
				        test_resultundocumentedassert = 0;
				    } 
				    break;
				    case 49:
				    {
	                                // can we go into barrel
	                                if( ( ( cGame.s_player == _this && m_MCCurrentState != 27 ) ||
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
		    	                test_resultundocumentedassert = 1072;
		    	                break;
		    	            }
	        	        }	

				if( test_resultundocumentedassert != 0 )
				{
		    	            m_lastCollidedActor = actor;
				}
	            
				// process result...
				if( (test_resultundocumentedassert & 0x400) != 0 )
	                        {
	                            int intersect_dy;
	          
	                            if( (test_resultundocumentedassert & 0x20) != 0 &&
					    dy != 0	)
		                    {
	                                // This is the gap from our leading edge to the facing edge of
	                                // the other actor's m_colBox. It replaces dy only if it has
	                                // the same sign and a smaller size; bit 0x20000 forces it. For
	                                // example, dy 10 down with a top 4 px away gives 4.
	                                intersect_dy = actor.m_colBox[4-ydir] - _this.m_colBox[ydir];

					// compute the correct dy ...
	                                if( ( (intersect_dy < dy && intersect_dy >= 0) ||
			    		      (intersect_dy > dy && intersect_dy <= 0) ) ||
	                                    ((test_resultundocumentedassert&0x20000) != 0)
				    	)
				    	{
	                                    dy = intersect_dy;
	                                    nextbox[ydir] = (short)(_this.m_colBox[ydir] + dy);
			    	            nResult |= 0x28;
	                                    m_phyColObjectIdY = actor.m_uniqueID;
					} 
				    }

	                            // After a vertical clip on this same actor, the horizontal clip is
	                            // skipped, so landing on its edge does not also stop the sideways
	                            // move.
	                            if( m_phyColObjectIdY != actor.m_uniqueID 
	                                && ( test_resultundocumentedassert & 0x10) != 0
	                                && dx != 0
					    )
		        	    {
	                                int dvx = actor.m_colBox[2-xdir] - _this.m_colBox[xdir];
	                                if( dvx < dx && dvx >= 0 
	                                    ||
	                                    dvx > dx && dvx <= 0	)
		        		{
	                                    dx = dvx;
	                                    nextbox[xdir] = (short)(_this.m_colBox[ xdir ] + dx);
			    	            nResult |= 0x14;
				    	}
		        	    }
				}
	                        else if( (test_resultundocumentedassert & 0x200) != 0	)
		    		{
	                            nResult |= 0x200;
		    		}
				
				// The enumerator returns the player on every call while it overlaps, so the loop
				// has to end after handling it.
				if( actor != cGame.s_player )
				{
				    actor = _this.pcbEnumNextActorCol( false, nextbox );
				}
				else
				{
				    actor = null;
				}
	                }	// enum actor collision
	            }
					
		    m_phyResult |= nResult;
    	        }
    	
	        s_phyRealBox[0] = _this.m_colBox[0];
	        s_phyRealBox[1] = _this.m_colBox[1];
	        s_phyRealBox[2] = _this.m_colBox[2];
	        s_phyRealBox[3] = _this.m_colBox[3];

		s_phyMoveBox[0] = _ld_nextbox[0];
		s_phyMoveBox[1] = _ld_nextbox[1];
		s_phyMoveBox[2] = _ld_nextbox[2];
		s_phyMoveBox[3] = _ld_nextbox[3];
	        
	        int movx = s_phyMoveBox[xdir] - s_phyRealBox[xdir];
	    		int mov = s_phyMoveBox[ydir] - s_phyRealBox[ydir];
	    		
	    		if( (m_phyResult & 1) != 0 )
	    		{// ensure we get a full collision....
	    		    // An unclipped 18 px probe means nothing is below. With phyAttrib bit 8, the
	    		    // move is cancelled and bit 2 is reported instead of bit 1. Any clip clears
	    		    // bit 1.
	    		    if( mov == (origy>>8) )
	    		    {
	    			// cancel movement...
	    			if( (_this.m_phyAttrib&8) != 0	)
	    			{
					m_phyResult &= (~1);
					m_phyResult |= 2;
								
					movx = mov = 0;
	    			}
	    		    }
	    		    else
	    		    {
	    			m_phyResult &= (~1);
	    		    }
	    		}
	    		if( _this.m_mech[3] >= 0 )
	    		{
	    		    // << 8 >> 8 keeps the low 24 bits with the sign extended.
	    		    final int plonge = (_this.m_pY << 8 >> 8) + mov;
	    		    final int slope_y = pcbGetSlopePos(
	    			(_this.m_pX << 8 >> 8) + movx,
	    			plonge
	    			);
	    		    
				// A negative slope position means no slope. With phyAttrib bit 1 the actor sticks
				// to the slope; otherwise it is only lifted when it is below the surface.
				if( slope_y >= 0 && 
				( ( _this.m_phyAttrib & 1) != 0 ||
					( (_this.m_phyAttrib & 1) == 0
					&&
				plonge > slope_y) )
				)
				{
					mov += slope_y - plonge;
					m_phyResult |=	8 ;
				}
	    		}

			if( _this.m_phyAttrib != 0 )
			{
			    m_modvX = movx<<8;
			    m_modvY = mov<<8;
			}

			// fix down effect... (if we have effect)
			if( (m_phyResult & 8) != 0
			&& origy > 0 )
			{
		    		m_phyResult |= 0x100000;
			}
    	}
    }
}
