import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class cGame extends Canvas implements Runnable {
    private static boolean s_bVibrationOn;

	public static cActor s_player;

	public static cActor[] s_loadedMainActors; // array holding all player (and or variations thereof :)) main resources

	private static int s_playerPropertiesChanged;

	private static boolean s_disableStartUpCinematic;

	private static int s_totalScore;

	private static int s_menuTitleID;

	private static int[] s_menu;

	private static int s_menuID;

	private static int s_menuIndex;

	private static int[] s_menuFlags = new int[15];

	private static boolean s_needFullRedraw;

	private static cActor s_menuArrowLeft, s_menuArrowRight;

	private static cActor s_menuLeftArrowActor, s_menuRightArrowActor;

	private static cActor s_menuSelectAnim;

	private static boolean s_menuUseSelectAnim;

	private static boolean s_menuLockControls;

	private static int s_savedKey;

	public static int s_levelDifficulty;

	private static int s_listBoxTitleID;

	private static boolean s_isScrolling;

	private static int s_scrollStrID;

	private static byte[] s_saveFile;

	private static int[] s_menu_levelSelect;

	private static int[] s_menu_help;

	private static int[] s_menu_options;

	private static void UpdateMenuInput() {
        CheatKeyPressed();
        if (s_menuLockControls) {
            return;
        }

        if (IsKeyPressed(65568) || s_savedKey == 327712)
        {
            s_savedKey = 0;
            // Entries flagged with bit 1, 2 or 4 cannot be confirmed; the press is dropped and any
            // saved confirm is cleared.
            if ((s_menuFlags[s_menuIndex] & 2) != 0 || (s_menuFlags[s_menuIndex] & 1) != 0 || (s_menuFlags[s_menuIndex] & 4) != 0) {
                return;
            } else if (CheckForSelectAnim()) {
                s_savedKey = 327712;
                return;
            }
            if (s_menuUseSelectAnim) {
                s_menuSelectAnim.SetAnim(3);
            }

			if( s_menuID != 8 )		// no click sound on this menu
				PlaySound(27);
            switch (s_menu[s_menuIndex]) {
                case 65541:
                    s_menuTitleID = 65541;
                    s_menu = s_menu_levelSelect;
                    s_levelDifficulty = 1;
                    PushState(7);
                    return;
                case 65537: {
                    if (s_disableStartUpCinematic) {
                        s_listBoxTitleID = 7;
                        PushState(19);
                    } else {
                        PushState(22);
                    }
                    return;
                }
                case 65539:
                    PushState(22);
                    return;
                case 65538: {
                    s_levelDifficulty =s_saveFile[ 191 ];
					int startLevel;
					// Save layout: difficulty at byte 191, then one 62-byte block per difficulty
					// starting at byte 10; difficulty 2 reads byte 72. A negative value means
					// there is no continue point.
					if( ( startLevel = s_saveFile[ 10 + (s_saveFile[ 191 ] - 1)*62 ] ) >= 0 )	// check if we have continue point
					{
						// 1023 has the low ten bits set, so level 3 opens only once every rare
						// item piece bit is set; otherwise the previous level starts.
						if( startLevel == 3 && GetRareItemPiecesFromSave( s_levelDifficulty ) != 1023 )	// not all pieces of the rare item collected yet
							startLevel--;	// start previous level

						if( GetRareItemPiecesFromSave( s_levelDifficulty ) == 1023 )	// we have collect all pieces of rare item
						{
							// With all pieces and the difficulty completed, level 3 is used
							// whatever the continue point held.
							if( IsDifficultyCompleted( s_saveFile[ 191 ] ) )
								startLevel = 3;
						}
						
						StartLevel( startLevel );	
					}
					else
					{
						// With no continue point, the current level is used; a negative one
						// becomes level 0 and is saved so later continues find it.
						if( ( startLevel = GetCurrentLevel() ) < 0 )
						{
							// make sure we have a continue point
							startLevel = 0;
							SetLastLevel( 0, s_levelDifficulty );
						}

						if( startLevel == 3 && GetRareItemPiecesFromSave( s_levelDifficulty ) != 1023 )	// not all pieces of the rare item collected yet
							startLevel--;	// start previous level
						
						StartLevel( startLevel );
					}
                    return;
                }
                case 3:
                    s_listBoxTitleID = 21;
                    PushState(19);
                    return;
                case 22:
                    s_listBoxTitleID = 23;
                    PushState(19);
                    return;
                case 65536:
                    s_listBoxTitleID = 6;
                    PushState(19);
                    return;
                case 65543:
                    PushAbout();
                    return;
                case 65540: {
                    s_menu = s_menu_options;
                    PushState(24);
                }
                break;
                case 65542:
                    s_menuTitleID = 65542;
                    s_menu = s_menu_help;
                    PushState(20);
                    return;
				case 65544:
                	s_needFullRedraw = true;
                    s_listBoxTitleID = 4;
                    PushState(19);
                    return;

                case 2:
					s_playerPropertiesChanged = -1;
					SwitchState( 10 );
                	return;

                case 65548:
                	freeMenuRes();
                    PushState(8);
                	StopSound(-1);
                	return;

				/////////////////////////////////////////////////////
				////////////   O P T I O N   M E N U   //////////////
                case -1:
					s_needFullRedraw = true;
                    ToggleSoundOnOff();
                	return;
				case -4:
					s_needFullRedraw = true;
					s_bVibrationOn = !s_bVibrationOn;
					Vibrate( 500 );
					return;
				case -2:
					s_needFullRedraw = true;
					ToggleTutorialOnOff();
					return;

			}                                                                             
        } else if (IsKeyPressed(4112) || IsKeyPressed(8256)
                || s_savedKey == 4240 || s_savedKey == 8768) {

            // Left/right only waits on the select animation for option entries (-1 to -4); the key
            // is saved to replay once it finishes.
            if (((s_menu[s_menuIndex] == -1 || s_menu[s_menuIndex] == -2 || s_menu[s_menuIndex] == -3 ||  s_menu[s_menuIndex] == -4))
                    && CheckForSelectAnim()) {

                if (IsKeyPressed(4240)) {
                    s_savedKey = 4240;
                } else {
                    s_savedKey = 8768;
                }
                return;
            }

            if (s_menuUseSelectAnim) {
                s_menuSelectAnim.SetAnim(3);
            }

            switch (s_menu[s_menuIndex]) {
            /////////////////////////////////////////////////////
            ////////////   O P T I O N   M E N U   //////////////
                case -1: 
                	s_needFullRedraw = true;
                    ToggleSoundOnOff();
                	break;
                case -4: s_needFullRedraw = true;
                	s_bVibrationOn = !s_bVibrationOn;
                    Vibrate( 500 );
                    break;
                case -2: 
	                s_needFullRedraw = true;
                    ToggleTutorialOnOff();
                    break;
            }

            // Cleared after handling so a replayed key acts only once.
            s_savedKey = 0;

        }

    }

    private static void DestroyMenu() {
        // Both arrows are created together, so checking the left one covers the right.
        if (s_menuArrowLeft != null) {
            s_menuArrowLeft.StopAnim();
            s_menuArrowLeft = null;

            s_menuArrowRight.StopAnim();
            s_menuArrowRight = null;
        }

        if (s_menuLeftArrowActor != null) {
            s_menuLeftArrowActor.StopAnim();
            s_menuLeftArrowActor = null;
        }
        if (s_menuRightArrowActor != null) {
            s_menuRightArrowActor.StopAnim();
            s_menuRightArrowActor = null;
        }
        if (s_menuSelectAnim != null) {
            s_menuSelectAnim.StopAnim();
            s_menuSelectAnim = null;
        }

    }

    /**
     * Returns true only when the select animation has just been started, and locks controls.
     * Returns false once it is already in anim 4, or when no select animation is used.
     */
    private static boolean CheckForSelectAnim() {
        boolean control;
        if (s_menuUseSelectAnim) {
            if (s_menuSelectAnim.m_nCurrentAnim != 4) {
                s_menuSelectAnim.SetAnim(4);
                control = (s_menuLockControls = true);
            } else {
                control = false;
            }
        } else {
            control = s_menuUseSelectAnim;
        }
        return control;
    }

    private static void PushAbout() {
        s_isScrolling = true;
        s_scrollStrID = 65620;
        PushState(20);
    }

    private static void DrawStringWithLRArrows(Graphics g, final byte[] str, cSprite font, int nFirst, int nY, int flag, cSprite spr, int anim, int anim2) {
        int width = font.Str_GetStringWidth(str);
        // Arrows sit 15 pixels outside half the text width around x = 120; an 80-pixel string puts
        // them at 65 and 175.
        width = (width >> 1) + 15;

        int dy = flag & 2;
        if (dy != 0) {
            dy = nY - (font.Str_GetFontHeight() >> 1);
        } else {
            dy = nY;
        }

        dy -= 4;

        // An arrow is restarted only when its sprite, anim or position changes, so its animation
        // keeps running across frames.
        if (s_menuLeftArrowActor != null && (s_menuLeftArrowActor._sprite != spr || s_menuLeftArrowActor.m_nCurrentAnim != anim
                || s_menuLeftArrowActor.m_pX != 120 - width || s_menuLeftArrowActor.m_pY != dy)) {
            s_menuLeftArrowActor.StopAnim();
            s_menuLeftArrowActor = null;
        }
        if (s_menuLeftArrowActor == null) {
            s_menuLeftArrowActor = cActor.StartAnim(spr, anim, 120 - width, dy, 3, 0);
        }

        if (s_menuRightArrowActor != null && (s_menuRightArrowActor._sprite != spr || s_menuRightArrowActor.m_nCurrentAnim != anim2
                || s_menuRightArrowActor.m_pX != 120 + width || s_menuRightArrowActor.m_pY != dy)) {
            s_menuRightArrowActor.StopAnim();
            s_menuRightArrowActor = null;
        }
        if (s_menuRightArrowActor == null) {
            s_menuRightArrowActor = cActor.StartAnim(spr, anim2, 120 + width, dy, 3, 0);
        }

        font.Str_DrawString(g, str, 120, nY, flag);
    }

    private static void ComputeTotalHighScores() {
        s_totalScore = 0;
        // Sums the best scores of levels 0 to 10 at the current difficulty.
        for (int i = 0; i < 11; i++) {
            s_totalScore += GetHighestScoreFromSave(i, s_levelDifficulty);
        }
    }

    private static cActor[] s_zoomActor = null;
    private static int[] s_zoomFrom = new int[5];
    private static int[] s_zoomTo = new int[5];
    private static int[] s_zoomFrame = new int[5];
    private static int[] s_zoomTotalFrames = new int[5];
    private static int[] s_zoomColW = new int[5];
    private static int[] s_zoomColH = new int[5];

    public static int s_levelTick = 0;

	// Switch between the 2 loaded main actors
	public static void SwitchMainActors()
	{
		// Position, physics, zoom and timer are read before s_player is reassigned, so the new
		// actor takes them over.
		int curActor = 0;
		int x = s_player.m_pX;
		// Raised by 70 percent of zoom; at zoom 100 that is 70 pixels.
		int y = s_player.m_pY - (70*s_player.m_zoom/100);
		int phyAtt = s_player.m_phyAttrib;
		int zoom = s_player.m_zoom;
		int timer = s_player.m_Timer;

		for( int i = 0; i < 2; i++ )
		{
			if( cGame.s_player == cGame.s_loadedMainActors[ i ] )
			{
				curActor = i;
				break;
			}
		}

		// pick the next loaded actor
		while(true)
		{
			curActor++;
			if( curActor >= 2 )
				curActor = 0;

			if( cGame.s_loadedMainActors[ curActor ] != null )
				break;
		};

		// The outgoing actor is left idle.
		cGame.s_player.SetAnim( cActor.GetIdleAnim() );

		cGame.s_player = cGame.s_loadedMainActors[ curActor ];
		// MoveActorTo takes coordinates with 8 fraction bits, hence the shifts.
		s_player.MoveActorTo( x << 8, y << 8 );
		
		s_player.m_phyAttrib = phyAtt;
		s_player.m_zoom = zoom;
		s_player.m_Timer = timer;

		s_player.SwitchMCState(0);

		s_playerPropertiesChanged = -1;


	}

	private static int s_layerCameraPosition[][] = new int[5][2];



}
