import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class cGame extends Canvas implements Runnable 
{
	// Other variables
	
    private static cSprite s_menuBackgroundSprite;
	
	private static cSprite s_IGPNewSprite;
	
	// Player
	
	/** Player actor */
	public static cActor s_player;
	private static boolean s_GingyCameraEnabled;
	private static int s_GingyCameraSpeedY;
	// Camera
	private static boolean s_isPlayingStartUpCinematic;
	
	/** Camera X coordinate */
	public static int s_cameraX;
	
	/** Camera Y coordinate */
	public static int s_cameraY;
	
	private static int s_cameraXOff;
	private static int s_cameraYOff;
	
	public static int s_cameraXMove;
	private static int s_cameraYMove;
	
	/**
	 * -1 means not stopped. A positive value is the number of frames left to stay stopped.
	 */
	private static int s_cameraStoppedTimer = -1;
	
	public static int s_cameraSpeedX;
	private static int s_cameraSpeedY;
	
	// Camera bounds 
	
	/** Camera bounds: x1, y1, x2, y2 */
	public static int [] s_cameraBounds = {120, 127, 120, 127};
	
	public static int s_cameraViewXOffset; 
	private static int s_cameraViewYOffset;
	
	/** Actor the camera looks towards when it is close enough */
	public static cActor s_actorCameraFocus;
	
	public static boolean s_FreezeCamera;
	
	public static int m_UpdateCameraMode = 9;
	
	//used to decrease offset y deppending on how close object is so that the camera centers actor faster in y
	public static int m_cameraAtenuateOffsetYScale = 0;
	
	/**
	 * 30001 means no static offset is set on that axis.
	 */
	private static int m_cameraStaticCameraOffsetX = 30001;
	private static int m_cameraStaticCameraOffsetY = 30001;
	/**
	 * 99 turns show-tree off. 66 looks the way the player faces until horizontal movement stops.
	 * -1 and 1 force a look to the left or right.
	 */
	public static int m_cameraStaticShowTree = 99;

	private static Image s_splashAlphaImage;
	

	//static image buffer to draw bg maps
	private static Image s_imgMapBuff; 
	
	
	// Map buffer graphics
	private static Graphics s_gMapBuff;

	//map dimensions
	static int s_mapWidth;
	static int s_mapHeight;
	
	private static int s_keyHoldFrame;

	/**
	 * Resets camera parameters in order to have them ready to use
	 */
	private static void ResetCamera() 
	{
		s_cameraX = 0;
		s_cameraY = 0;
		s_cameraXMove = 0;
		s_cameraYMove = 0;
		s_cameraViewXOffset = 0;
		s_cameraViewYOffset = 0;
		s_FreezeCamera = false;
		
		
		// Snaps to the target immediately instead of easing. It runs before the offsets and bounds
		// below are reset.
		UpdateCamera(false);

		m_cameraStaticShowTree = 99;
		
		SetCameraOffsets(30001, 30001);
		
		SetCameraBounds(0,0,s_mapWidth,s_mapHeight);
		
		s_GingyCameraEnabled = false;
		s_GingyCameraSpeedY = 0;
		
	}

	private static void SetCameraSpeed(int x , int y )
	{
		// Setting a speed also cancels any stop, so auto-moving restarts at once.
		s_cameraStoppedTimer = -1;
		s_cameraSpeedX = x;
		s_cameraSpeedY = y;
	}

	public static boolean IsCameraAutoMoving()
	{
		if( (m_UpdateCameraMode & 0x40) != 0 
		&&  s_cameraStoppedTimer == -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Update all camera parameters, setting its bounds and handling its static mode, if enabled
	 */
	public static void UpdateCamera(boolean smooth) 
	{
		int xoff = 0, yoff = 0;
		
		boolean targetMovingLeft;
		boolean targetMovingRight;
		boolean targetCenteredX;
		boolean targetMovingUpOrStill;
		boolean targetMovingDownOrStill;
		boolean targetSettledY;

		int prevCamX = s_cameraX;
		int prevCamY = s_cameraY;
		
		s_cameraXMove = 0;
		s_cameraYMove = 0;
		
		if( !s_FreezeCamera)
		{
			//add offset depending on direction the player is facing
			if(s_actorCameraFocus != null  &&   s_actorCameraFocus.m_RangeResult <= 1
					                                && (s_actorCameraFocus.m_ActorFlags & 0x20) != 0 ) 
			{
				// Aims midway between player and focus actor, capped so both can stay on screen.
				s_cameraXOff = (s_actorCameraFocus.m_pX - s_player.m_pX)/2;
				s_cameraXOff = ConstraintToRange(s_cameraXOff, -109 , 109 );
				
				s_cameraYOff = (s_actorCameraFocus.m_pY - s_player.m_pY)/2;
				s_cameraYOff = ConstraintToRange(s_cameraYOff, -148 , 148 );				
			}
			else
			{
				int targetVelX = s_player.m_mech[2];
				int targetVelY = s_player.m_mech[3];
				boolean targetHasCameraLocked = s_player.IsStandingOnItemThatCentersCam();
				boolean playerHasThrowable = cActor.HasThrowableObject();
				
				
								
				//static show-tree mode forces the look direction
				if((m_cameraStaticShowTree != 99 && m_cameraStaticShowTree != 66) 
						)
				{
						targetMovingLeft = m_cameraStaticShowTree == -1;
						targetMovingRight = m_cameraStaticShowTree == 1;
						targetCenteredX = false;
				}
				else //other case of moving the camera around (camera left, camera right, up, down)
				{		
					if(m_cameraStaticShowTree == 66
					   || (m_UpdateCameraMode & 2) != 0
					   || targetHasCameraLocked
					   || playerHasThrowable
					  )						
					{	
						
					
							targetMovingLeft = s_player.m_isFlippedX;   		
							targetMovingRight = !s_player.m_isFlippedX;						
							targetCenteredX = false;			
					}
					else
					{
							targetMovingLeft    = !targetHasCameraLocked && targetVelX < 0;
						    targetMovingRight   = !targetHasCameraLocked && targetVelX > 0;    
						    targetCenteredX = targetHasCameraLocked;

					}
				}    
				
				if( (m_UpdateCameraMode & 8) != 0)
				{
					// Looking up needs the key held for at least one frame while moving upward.
					targetMovingUpOrStill = !targetHasCameraLocked && IsKeyHold(16388) && (targetVelY < 0) && (s_keyHoldFrame > 0); 
					targetMovingDownOrStill = !targetHasCameraLocked && targetVelY > 0;  
					targetSettledY = targetVelX == 0 && targetVelY == 0 || targetHasCameraLocked; 
				}
				else
				{
					targetMovingUpOrStill = !targetHasCameraLocked && IsKeyHold(16388) && (targetVelY < 0) && (s_keyHoldFrame > 0); 
					targetMovingDownOrStill = !targetHasCameraLocked && targetVelY > 0;
					// Without flag 8, settled means running level (X speed set, no Y speed). With
					// flag 8 it means fully still.
					targetSettledY = !targetMovingUpOrStill && !targetMovingDownOrStill && targetVelX != 0 && targetVelY == 0  || targetHasCameraLocked;
				}
				
				int targetOffsetX = 0; //will be deduced depending on if the x veloc. is above critical speed 
				if( targetMovingLeft ||   targetMovingRight ||  targetCenteredX 
						|| m_cameraStaticCameraOffsetX != 30001)
				{
					
					
					// Above this speed the look-ahead grows from 31 to 51 px.
					boolean moving_xvelocity_isabove_critical = (Math.abs(targetVelX) > 3456); 

					if( m_cameraStaticCameraOffsetX != 30001)
					{
						 
						// This reduces to m_cameraStaticShowTree == -1, which mirrors the static
						// offset to the left.
						boolean mustFlipXCameraOffsets =  ( m_cameraStaticShowTree != 99  
								                        && m_cameraStaticShowTree == -1);
						
						targetOffsetX = mustFlipXCameraOffsets ? -m_cameraStaticCameraOffsetX : m_cameraStaticCameraOffsetX;
						
					}
					else
					if( targetMovingRight)
					{
						targetOffsetX = moving_xvelocity_isabove_critical ? 51 : 31;
					}
					else if( targetMovingLeft )
					{
						targetOffsetX = moving_xvelocity_isabove_critical ? -51 : -31;
					}
					else if( targetCenteredX)
					{
						targetOffsetX = 0;
					}
				
					// Eases by half the gap each frame, at most 12 px, and snaps once half the gap
					// is under 12. Example: from 0 toward 51 it goes 12, 24, 36, then snaps to 51.
					int  delta_off = ( targetOffsetX - s_cameraViewXOffset  ) / 2;
					if(Math.abs(delta_off) < 12)
					{
						s_cameraViewXOffset = targetOffsetX;
					}
					else
					{	
						
						s_cameraViewXOffset += ConstraintToRange(delta_off, -12, 12);
					}
			 
				}
			
				
				boolean  targetIsFallingCamera = s_player.IsFallingCamera(s_cameraY);
				
				if( targetMovingUpOrStill||   targetMovingDownOrStill||  targetIsFallingCamera || targetSettledY 
						|| m_cameraStaticCameraOffsetY != 30001)
				{
					int targetOffsetY = 0;
					
					if( m_cameraStaticCameraOffsetY != 30001)
					{
						targetOffsetY = m_cameraStaticCameraOffsetY;
					}
					
					else
					if( targetIsFallingCamera)
					{
						//move the camera down while falling
						targetOffsetY = 50;
					}
					else if( targetMovingUpOrStill)
					{
						targetOffsetY = 0;
						
									
					}
					else if( targetMovingDownOrStill)
					{
						targetOffsetY = 0;								
									
					}	else if( targetSettledY)
					{
						targetOffsetY = 0;
					}				
					int delta_off = ( targetOffsetY - s_cameraViewYOffset  ) / 2;
					if(Math.abs(delta_off) < 12)
						s_cameraViewYOffset = targetOffsetY;
					else
						s_cameraViewYOffset += ConstraintToRange(delta_off, -12, 12);					
				}
				
				
				s_cameraXOff = s_cameraViewXOffset;
				s_cameraYOff = s_cameraViewYOffset;
				
				
				// Update camera range
				int rx = s_player.GetCameraCenterX() - s_cameraX;
				int ry = s_player.GetCameraCenterY() - s_cameraY;
				
				
				//attenuate the vertical distance when the player is close in y
				if( ry != 0 && Math.abs(ry) < 127 && m_cameraAtenuateOffsetYScale !=0)
				{
					// Divides ry by the scale, with 8 bits of extra precision. Example: scale 2,
					// ry 100 gives 12800>>8 = 50. It applies only within 127 px vertically.
					ry = ((ry<<8) / (m_cameraAtenuateOffsetYScale))>> 8;
				}
				
				// Here xoff + s_cameraX equals the player's camera centre. In the focus branch
				// xoff stays 0, so the target is the current camera plus half the focus-to-player
				// distance.
				xoff = rx - 0;
				yoff = ry - 0;
			}
			
			
			
			int cameramode0_x = xoff + s_cameraX + s_cameraXOff;	
			int cameramode0_y = yoff + s_cameraY + s_cameraYOff;	
			
			
			// Flag 0x20 ignores look offsets and centres on the middle of the player's collision
			// height.
			if( (m_UpdateCameraMode & 0x20) != 0 )
			{
				cameramode0_x = s_player.m_pX;
				cameramode0_y = s_player.m_pY - (s_player.GetCollisionHeight()>>1);	
			}		
			
			// The X axis follows the player exactly. Y catches up a quarter of the smooth move
			// while the camera is below the player, and otherwise scrolls at a fixed speed.
			if(s_GingyCameraEnabled)
			{
				if( s_cameraY > s_player.m_pY)
				{
					s_cameraYMove = GetCamSmoothMove( s_player.m_pY - s_cameraY)>>2;
					s_cameraY += s_cameraYMove;
				}
				else
				{
					s_cameraY += s_GingyCameraSpeedY;
				}
				
				s_cameraX = s_player.m_pX;
				
				
			}
			else if( !smooth)
			{
				s_cameraX = cameramode0_x ;
				s_cameraY = cameramode0_y;
				s_cameraXMove = 0;
				s_cameraYMove = 0;	
				
			}
			else
			{
				
				
				s_cameraXMove = GetCamSmoothMove(cameramode0_x - s_cameraX);
				s_cameraYMove = GetCamSmoothMove(cameramode0_y - s_cameraY);
	    		
	    		s_cameraX += s_cameraXMove;
	    		s_cameraY += s_cameraYMove;
	    		
	    		if( (m_UpdateCameraMode & 0x40) != 0)
	    		{
	    			// The stop timer counts down to 0 and then returns to -1, which resumes
	    			// auto-moving. While it is positive the camera holds still.
	    			if(s_cameraStoppedTimer > 0)
	    			{
	    				if( -- s_cameraStoppedTimer == 0)	    				
	    					s_cameraStoppedTimer = -1;
	    			}
	    			
	    			if(s_cameraStoppedTimer < 0)
	    			{
	    				// Auto-move replaces whatever this frame moved, so the camera travels
	    				// exactly the set speed from its previous position.
	    				s_cameraX += s_cameraSpeedX - (s_cameraX - prevCamX);	    			
		    			s_cameraY += s_cameraSpeedY - (s_cameraY - prevCamY);
		    			s_cameraXMove = s_cameraSpeedX;
		    			s_cameraYMove = s_cameraSpeedY;
		    			
	    			}
	    			else
	    			{
	    				s_cameraX = prevCamX ;
		    			s_cameraY = prevCamY;
		    			s_cameraXMove = 0;
		    			s_cameraYMove = 0;	    				
	    			}
	    		}
	    		else
	    		{   		
	    		
	    		//special case used to force the camera to move to the right based on the playerspeed
	    			  if (cActor.m_MCCurrentState == 34){
					      int x = 0;
					      x = (int) (cActor.s_flyingAcceleration * 1344L >> 8);
					      x = x >> 8;
					      x -= s_cameraXMove;
					      s_cameraX += x;
					      
					      // A player more than 120 px left of the camera centre has left the
					      // 240-wide view and dies.
					      if (s_player.m_pX - s_cameraX < -120) {
					    	  s_player.Kill();
						    }
			    		}
	    		
	    		
	    		}
			}		
			
			// These are rebuilt every frame. The persistent look offsets live in
			// s_cameraViewXOffset and s_cameraViewYOffset.
			s_cameraXOff = 0;
			s_cameraYOff = 0;
			
		}
		
		// Clamping runs after every mode, frozen or not, so the view centre stays at least 120 px
		// inside the horizontal bounds and 127 px inside the vertical ones.
		s_cameraX = ConstraintToRange(s_cameraX, s_cameraBounds[0]+120, s_cameraBounds[2]-120);
		s_cameraY = ConstraintToRange(s_cameraY, s_cameraBounds[1]+127, s_cameraBounds[3]-127);
		
		// Mode 66 ends on the first frame with no horizontal camera move, including frames where
		// the camera is frozen.
		if(s_cameraXMove == 0 && m_cameraStaticShowTree == 66)
			m_cameraStaticShowTree = 99;
		
		// Type 51 dies once its top (63 px above m_pY) is past the bottom edge of the view, except
		// during the start-up cinematic.
		if(s_player.m_actorType == 51 && !s_isPlayingStartUpCinematic && (s_player.m_pY-63) > s_cameraY + 127)
			s_player.Kill();
		
	}

	//returns a distance to be added to the current camera corresponding to the carenx,y that would bring the camera to the middle
	private static int GetCamSmoothMove(int cx_or_cy)
	{
		// Moves half the distance, capped at 48. Example: 200 gives 48 and 30 gives 15. Truncation
		// means a 1 px gap gives 0.
		int dst = cx_or_cy / 2;
		return ConstraintToRange(dst, -48, 48);
	}

	private static void DisplayIGM()
	{
		s_menuIndex = 0;
		SwitchState(16);
	}

	private static int iTouchSelect = -1;
	private static boolean drawAgainArrow = false;	
	
	private static int s_menuTitleID;
	private static int s_menuTitlePosY;
	private static int s_menuTitleW;
	private static int s_menuTextPosX;
	private static int s_menuTextPosY;
	private static int s_menuTextPosFlags;
	
	private static int s_menuBox_X;
	private static int s_menuBox_Y;
	private static int s_menuBox_W;
	private static int s_menuBox_H;
	private static boolean s_useMenuBox;
	private static boolean s_useMenuTranspBox;
	private static boolean s_menuUseTitleBox;
	private static int s_menuTitleBox_X;
	private static int s_menuTitleBox_Y;
	private static int s_menuTitleBox_H;
	
	private static int s_menuTitleFont;
	private static int s_menuItemsFont;
	
	private static int[] s_menu;
	private static int s_menuID;
	private static int s_menuIndex;
	private static int s_menuType;
	
	private static int s_menuLength;
	
	private static int s_menuMaxDisplayedItems ;
	
	private static int s_menuHighlightColor;
	private static int s_menuHighlightBackColor;
	private static int s_menuNormalColor;
	private static int s_menuTitleColor;
	
	private static int[] s_menuFlags = new int[15];
	
	private static cSprite[] s_menuIcon = new cSprite[15];
	private static int[] s_menuIconAnim = new int[15];
	
	
	private static boolean s_needRedraw;
	private static boolean s_needFullRedraw;
	private static boolean s_redrawingParent;
	
	private static int s_highlightPosY;
	
	private static boolean s_menuEnableArrows;
	private static boolean s_menuFixedArrowX;
	
	private static cActor s_menuArrowLeft;
	private static int s_menuArrowLeftX;
	private static int s_menuArrowLeftY;
	private static cActor s_menuArrowRight;
	private static int s_menuArrowRightX;
	private static int s_menuArrowRightY;
	
	private static cActor s_menuLeftArrowActor;
	private static cActor s_menuRightArrowActor;
	private static int s_redraw;

	private static cActor s_menuSelectAnim;
	private static boolean s_menuUseSelectAnim;
	private static boolean s_menuLockControls;
	private static int s_savedKey;
	
	private static int s_menuScrollCounter;
	
	private static int s_menuStartChar;
	private static int s_menuStartStep;
	
	private static byte[] s_tmpString = new byte[64];
	private static int s_level;
	private static int s_nextLevel;
	public static int s_levelDifficulty;
	static cActor[] m_activeActors;
	static int m_activeActorsCount;

	
	private static void UpdateMenu()
	{
		if( !s_menuLockControls)
		{
			int menuLength = s_menuLength;
			// An empty menu skips navigation, which also avoids the modulo by zero below.
			if( menuLength > 0)
			{
				boolean dirChange = false;
				boolean movedUp = false;
				if(IsKeyPressed(16388))
				{			
					if( s_menuID != 8)	
					{
						PlaySound(8);
					}
					if( s_menuID == 7 ) 
					{
						// Menu 7 pages up by s_menuMaxDisplayedItems and never goes below the last
						// row of the first page. From that row it wraps to the last item.
						if( s_menuIndex == s_menuMaxDisplayedItems-1)
							s_menuIndex = s_menuLength-1;
						else
						{
							if( s_menuIndex-s_menuMaxDisplayedItems > s_menuMaxDisplayedItems-1)
								s_menuIndex -= s_menuMaxDisplayedItems;
							else
								s_menuIndex = s_menuMaxDisplayedItems-1;
						}
					}
					else	
						s_menuIndex = s_menuIndex+(s_menuLength - 1);
					dirChange = true;
					movedUp = true;
				}
				
				else if(IsKeyPressed(33024))
				{
					if( s_menuID != 8)
					{
						PlaySound(8);
					}	
					if( s_menuID == 7 )
					{
						if( s_menuIndex == s_menuLength-1)
							s_menuIndex = s_menuMaxDisplayedItems-1;
						else
						{
							// Menu 7 pages down, stopping at the last item. From the last item it
							// wraps to the last row of the first page.
							if( (s_menuIndex+s_menuMaxDisplayedItems) < s_menuLength)
								s_menuIndex += s_menuMaxDisplayedItems;
							else
								s_menuIndex = s_menuLength-1;
						}
					}
					else						
						s_menuIndex = s_menuIndex+1;

					dirChange = true;
				}
									
				if (dirChange)
				{
					s_needFullRedraw = true;
					
					s_menuScrollCounter = 0;			
					s_menuStartChar = 0;
					s_menuStartStep = 1;
				}	
				
				int i;
				i = s_menuIndex %= s_menuLength;
				// Skips items flagged 1, 2 or 4 in the direction of travel. If every item is
				// flagged, it stops after one full cycle back at the start.
				do
				{
					if ((s_menuFlags[s_menuIndex] & 2) == 0)
						if((s_menuFlags[s_menuIndex] & 1) == 0)
							if( (s_menuFlags[s_menuIndex] & 4) == 0)
								break;
					
					s_menuIndex = (s_menuIndex+(movedUp ? (s_menuLength - 1) : 1))%s_menuLength; //add or substract depending if arrowup or arrow down was pressed
					
					
				}
				//avoid endless loop
				while( s_menuIndex != i); 
			}
		}

		// Update selection animation, if enabled
		if(s_menuUseSelectAnim && s_menuSelectAnim != null)
			if(s_menuSelectAnim.m_nCurrentAnim == 4)
				if(s_menuSelectAnim.IsLastFrame())
					s_menuLockControls = false;
		
		cActor.UpdateAnimations();
	}

	private static void freeMenuRes()
	{
		s_menuBackgroundSprite = null;
		s_IGPNewSprite = null; 
		ClearMarkedSprites();
		FreeUnMarkedSprites();
		s_gMapBuff = null;
		s_imgMapBuff = null;
	}
	
	private static void DrawAlphaRect(Graphics g, int yPos, int size, int color)
	{
		//Save clip region
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipW = g.getClipWidth();
		int origClipH = g.getClipHeight();
		
		//Set new clip region
		g.setClip(0, yPos - 1, 240, size + 2);
		g.drawImage(s_splashAlphaImage, 0, yPos, 0);
		
		//Restore clip region
		g.setClip(origClipX, origClipY, origClipW, origClipH);
		
		g.setColor(color);
		g.drawLine(0, yPos, 240, yPos);
		g.drawLine(0, yPos + size, 240, yPos + size);
	}



	
}
