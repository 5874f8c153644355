import javax.microedition.lcdui.Graphics;

public final class cActor
{
	public int	m_RangeResult = 3;
	
	public int	m_pX, m_pY;
	public short[]			m_collisionRect = new short[4];


	public int				m_ActorFlags;

	public int				m_actorType;
	public int				m_updateType;
	public int				m_z_order;
	
	private short[]			m_extraParams;

	public int[]			m_instanceIntArray = null;



	static int				m_MCCurrentState = -1;



	private static cActor	m_CurrentInteractionObj;



	private int				m_palette = -1;

	int						m_nCurrentAnim = -1;
	int						m_nCurrentAFrame;
	private int				m_CurrentAnimFlags;
	
	cSprite					_sprite;
	
	static Graphics 	s_context;


	private static int[][] s_mcPrevData = new int[3][5];
	private byte[][]			m_destructibleParts;
	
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
				int s_xOff = (pActor.m_instanceIntArray[ i + 13 ] + w) % 240;
				int s_yOff = (pActor.m_instanceIntArray[ i + 25 ] + h + (pActor.m_instanceIntArray[0]>>8)) % 255 + 43;
				
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, s_xOff+120, s_yOff+127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, s_xOff-120, s_yOff+127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, s_xOff+120, s_yOff-127, 0, 0, nGlobalPaintOffset );
				pActor._sprite.PaintAFrame( s_context, nAnim, nFrame, s_xOff-120, s_yOff-127, 0, 0, nGlobalPaintOffset );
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
					pX = cGame.GetLayerCenterCameraY( pActor.m_z_order );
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
						int saveA = pActor.m_nCurrentAnim;
						int saveF = pActor.m_nCurrentAFrame;
						int saveT = pActor.m_CurrentAnimFlags;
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

						pActor.m_nCurrentAnim	= saveA;
						pActor.m_nCurrentAFrame	= saveF;
						pActor.m_CurrentAnimFlags = saveT;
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
						int		a;

						// s_m0Radius has 8 fractional bits and is shifted down to whole pixels.
						fX = paintAtX - (s_m0Radius>>8);
						fY = sY - (s_m0Radius>>8) - 99;
						int diam = 2 * (s_m0Radius >> 8) - 1;
						int pcktick_ns = 2000;
						
						// 2000*tick>>8 turns the ring by about 7.8 degrees per level tick.
						a = (( pcktick_ns * cGame.s_levelTick )>>8) % 360; //Slowly rotate to make effect

						for ( int i = 0; i < 5; i++ )
						{
							cGame.s_g.setColor(0xff0000);
							// Each pass draws a 27-degree arc and then a 45-degree arc (360/13 and
							// 360/8 in integer division), so five passes cover 5*72 = 360 degrees.
							cGame.s_g.drawArc(fX, fY, diam, diam, a, 360/13);
							a += (360/13);
							cGame.s_g.setColor((cGame.s_levelTick%2) == 0 ? 0xffff00 : 0x00ff00);
							cGame.s_g.drawArc(fX, fY, diam, diam, a, 360/8);
							a += (360/8);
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
}
