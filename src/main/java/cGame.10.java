import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu setup for cGame: resets the menu state, configures the menu chosen by id,
// draws the backdrop and box, and places the arrows and select animation.
final class cGame extends Canvas implements Runnable {
	private static int HelpBackGroundColor = 6074720;

	static cSprite[] s_sprFonts;

	private static int m_CurrentState = -1;
	
	//Sprites
	private static cSprite s_menuBackgroundSprite;
	private static Image s_splashAlphaImage_temp;

	private static boolean s_disableStartUpCinematic;

	private static int s_menuTitleID;
	private static int s_menuTitlePosY;
	private static int s_menuTitleW;
	
	private static int s_menuTextPosX, s_menuTextPosY, s_menuTextPosFlags;
	private static int s_menuBox_X, s_menuBox_Y, s_menuBox_W, s_menuBox_H;
	private static boolean s_useMenuBox;
	private static boolean s_useMenuTranspBox;
	private static boolean s_menuUseTitleBox;
	private static int s_menuTitleBox_X, s_menuTitleBox_Y, s_menuTitleBox_H;
	private static int s_menuTitleFont, s_menuItemsFont;
	private static int s_menuID;
	private static int s_menuType;
	private static int s_menuLength;
	private static int s_menuMaxDisplayedItems;
	private static int s_menuNormalColor, s_menuHighlightColor, s_menuHighlightBackColor, s_menuTitleColor;
	private static boolean s_needFullRedraw;
	private static boolean s_menuEnableArrows;
	private static boolean s_menuFixedArrowX;
	private static int s_menuArrowLeftX, s_menuArrowLeftY;
	private static int s_menuArrowRightX, s_menuArrowRightY;
	private static boolean s_menuUseSelectAnim;
	private static boolean s_menuLockControls;
	private static int s_menuScrollCounter;
	private static int s_menuStartChar;
	private static int s_menuStartStep;
	private static int s_listBoxTitleID;
	private static boolean s_isScrolling;
	private static int s_scrollStrID;

	private static Graphics s_gMapBuff;
	private static byte[] s_saveFile;
	
	private static int s_menu_main[];
	private static int s_menu_inGame[];
	private static int s_menu_levelSelect[];
	private static int s_menu_options[];
	private static int s_menu_confirm[];
	private static int s_menu_difficulty[];

	private static int s_menu[];

	//Menu
	private static int s_menuIndex;
	private static int[] s_menuFlags = new int[15];
	private static cSprite[] s_menuIcon = new cSprite[15];
	private static int[] s_menuIconAnim = new int[15];
	private static cActor s_menuArrowLeft, s_menuArrowRight;
	private static cActor s_menuSelectAnim;
	
/**
 * Configures the menu for id and draws its backdrop into s_gMapBuff. A negative id returns before
 * anything changes. Ids 6 and 0 read s_saveFile, so it must be loaded before these menus open.
 */
private static void SetMenuParams(int id)
	{
		if (id < 0)
		{
			return;
		}
		
		int leftSoftkey = -1;
		int rightSoftKey = -1;
		
		// Reset per-menu state first so flags, icons and scroll position from the previous menu
		// never carry over. The menu cases below then set only what differs.
		s_menuScrollCounter = 0;
		s_menuStartChar = 0;
		s_menuStartStep = 1;
		
		//clear menu items flags
		for (int i = 0; i < s_menuFlags.length; ++i)
			s_menuFlags[i] = 0;
		
		//clear icons
		for (int i = 0; i < s_menuIcon.length; ++i)
		{
			s_menuIcon[i] = null;
			s_menuIconAnim[i] = -1;
		}
		
		// A value of -1 means "show every item"; it is replaced by s_menuLength after the switch
		// unless a case sets its own limit.
		s_menuMaxDisplayedItems = -1;

		switch (id)
		{
			case 6:

				s_menu = s_menu_difficulty;
				s_menuTitleID = 65552;
				s_menuType = 0;

				s_menuNormalColor = 0x06;
				s_menuHighlightColor = 0x06;
				s_menuHighlightBackColor = -13148160;
				s_menuTitleColor = 0x06;

				leftSoftkey = 18;
				rightSoftKey = -1;

				s_menuTitlePosY = 16;

				s_menuTextPosX = 120;
				s_menuTextPosY = 75;
				s_menuTextPosFlags = 17;
				s_menuBox_X = 0;
				s_menuBox_Y = 0;
				s_menuBox_W = 240;
				s_menuBox_H = 298;

				// Save byte 191 holds a 1-based difficulty, so a stored 2 selects item 1.
				s_menuIndex = s_saveFile[191] - 1;
				
				s_menuEnableArrows = false;
				s_menuFixedArrowX = false;
				s_useMenuBox = false;
				s_useMenuTranspBox = false;
				s_menuUseTitleBox = true;
				s_menuTitleBox_X = 0;
				s_menuTitleBox_Y = 0;
				s_menuTitleBox_H = 32;
				s_menuTitleFont = 0;
				s_menuItemsFont = 0;
				s_menuUseSelectAnim = true;
				
				
				// Item 2 gets bit 2 while level (0,3) is still locked.
				if (!IsLevelUnlocked(0,3))
					s_menuFlags[2] |= 2;				

				// mark completed difficulties with an icon
				{
					cSprite tmp = GetSprite(1, 2);
					// Difficulties 1 to 3 map to items 0 to 2; only completed ones get the icon,
					// the others keep the null/-1 reset above.
					for (int diff = 1; diff <= 3; ++diff)
					{
						if (IsDifficultyCompleted(diff))
						{
							s_menuIcon[diff - 1] = tmp;
							s_menuIconAnim[diff - 1] = 5;
						}
					}
				}
				
			break;

		case 2:
			
			leftSoftkey = 18;
			rightSoftKey = -1;

			s_menu = s_menu_levelSelect;
			s_menuTitleID = 65545;
			s_menuType = 0;

			s_menuNormalColor = 11;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = 21759;
			s_menuTitleColor = 0x06;
			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 63;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 0;
			s_menuBox_W = 240;
			s_menuBox_H = 298;
			
			s_menuEnableArrows = true;
			s_menuFixedArrowX = false;
			s_menuMaxDisplayedItems = 8;
			s_useMenuBox = false;
			s_useMenuTranspBox = false;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_needFullRedraw = true;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = true;
			
			break;

		case 7:

			leftSoftkey = -1;
			rightSoftKey = -1;

			s_menu = s_menu_levelSelect;
			s_menuTitleID = 65541;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = 12963361;
			s_menuTitleColor = 0x06;

			// Under parent state 14 the right softkey is offered instead of the left one.
			if (GetParentState(m_CurrentState) == 14)
				rightSoftKey = 19;
			else
				leftSoftkey = 18;

			s_menuTitlePosY = 16;

			s_menuTextPosX = 10;
			s_menuTextPosY = 76;
			s_menuTextPosFlags = 20;
			s_menuBox_X = 0;
			s_menuBox_Y = 55;
			s_menuBox_W = 240;
			s_menuBox_H = 190;

			s_menuEnableArrows = true;
			s_menuFixedArrowX = true;
			s_menuMaxDisplayedItems = 7;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuArrowLeftX = 96;
			s_menuArrowRightX = 96;
			// The selection starts on the last visible row, index 6.
			s_menuIndex = s_menuMaxDisplayedItems - 1;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = false;

			break;
			
		case 3:

			s_menu = s_menu_options;
			s_menuTitleID = 65540;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;

			leftSoftkey = 18;
			rightSoftKey = -1;
			
			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 45;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 0;
			s_menuBox_W = 240;
			s_menuBox_H = 298;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_menuMaxDisplayedItems = 10;
			s_useMenuBox = false;
			s_useMenuTranspBox = false;
			s_menuUseTitleBox = true;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_needFullRedraw = true;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuIndex = 1;
			
			//flag section items and the item after them
			for (int i = 0; i < s_menu.length; ++i)
			{
				if (s_menu[i] == 9 || 
					s_menu[i] == 8 || 
					s_menu[i] == 10 || 
					s_menu[i] == 65695)
				{
					s_menuFlags[i] |= 4;
					// Marks the entry after a section item with bit 8. A section item must
					// therefore never be the last entry; at index 14 this write runs past the
					// 15-slot flag array.
					s_menuFlags[i + 1] |= 8;
				} else if (s_menu[i] == 29)
				{
					s_menuFlags[i] |= 4;
				} else if (s_menu[i] == 22)
				{
					if (GetParentState(m_CurrentState) == 16)
						s_menuFlags[i] |= 2;
				}
			}
			s_menuUseSelectAnim = true;
			break;
			
		case 5:
			s_menuType = 0;
			
			s_menuBox_X = 0;
			s_menuBox_W = 240;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_menuTextPosFlags = 17;
			
			// The help screen has two layouts. The scrolling one drops the title (id -1) and the
			// box, and puts the text near the bottom at y 282.
			if (!s_isScrolling)
			{	
				s_menuBox_Y = 34;
				s_menuBox_H = 225;
				s_menuIndex = 0;
				leftSoftkey = 18;
				rightSoftKey = -1;
				s_menuTextPosY = 45;
				s_menuTitlePosY = 10;
				s_menuUseTitleBox = true;
				s_menuNormalColor = 0x06;	
				s_useMenuTranspBox = true;
				
			}
			else
			{
				s_menuBox_Y = 0;
				s_menuBox_H = 298;
				rightSoftKey = -1;
				leftSoftkey = -1;
				s_menuTextPosY = 282;
				s_menuUseTitleBox = false;
				s_menuTitleID = -1;
				s_menuNormalColor = 0x08;
				s_useMenuTranspBox = false;
				
				if (s_scrollStrID == 65620)
				{
					if (GetParentState(m_CurrentState) == 14)
						rightSoftKey = 19;
					else
						leftSoftkey = 18;
				}
				else
				{
					leftSoftkey = 18;
				}
				
			}
			
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;

			s_menuUseSelectAnim = false;
			break;
			case 4:
			{

				s_menuTitleID = s_listBoxTitleID;
				s_menuType = 0;

				s_menuNormalColor = 0x06;
				s_menuHighlightColor = 0x06;
				s_menuHighlightBackColor = -13148160;
				s_menuTitleColor = 0x06;
				
				leftSoftkey = -1;
				rightSoftKey = -1;
			
				s_menuEnableArrows = false;
				s_menuFixedArrowX = false;

				s_menuTextPosFlags = 17;		
				switch (GetParentState(m_CurrentState))
				{
				case 0:
					s_useMenuBox = true;	
					s_useMenuTranspBox = false;
					break;
				
				
				default:				
					s_useMenuBox = false;
					s_useMenuTranspBox = true;
					break;
				}
				
				s_menuBox_X = 0;
				s_menuBox_W = 240;
				
				s_menuIndex = 1;
				s_menu = s_menu_confirm;
				
				// Title 21 starts on item 0 unless the parent state is 16; every other confirm box
				// starts on item 1.
				if (s_listBoxTitleID == 21)
				{
					if ((GetParentState(m_CurrentState) != 16))
					{
						s_menuIndex = 0;
						s_menu = s_menu_confirm;
					}
				}
						
				s_menuLength = s_menu.length;
				
				int maxlines;
				
				s_menuTextPosX = 120;
				s_menuTitleW = 230;
				
				{
					byte[] title = GetString(s_menuTitleID);
					maxlines = s_sprFonts[0].Str_WrapText(title, 0, cSprite.Str_GetStringLen(title) - 1, s_menuTitleW, cSprite.s_linesBuffer);
				}
				
				// Half the wrapped title height at 30 px per line, used to centre the title and
				// push the items below it.
				int titleHeight = (maxlines * (30)) >> 1;

				// One 30 px row per item and per title line, plus padding. Two items and one title
				// line give 132, so Y = 149 - 66 = 83, the title sits at 114 and the items at 139.
				s_menuBox_H = (s_menuLength + maxlines) * 30 + 10 + 32;
				
				//fixed offset box y
				s_menuBox_Y = 149 - (s_menuBox_H >> 1);
				
				s_menuTitlePosY = s_menuBox_Y + titleHeight + 16;
				s_menuTextPosY = s_menuTitlePosY + titleHeight + 10;

				s_menuUseTitleBox = false;
				s_menuTitleBox_X = 0;
				s_menuTitleBox_Y = -10;
				s_menuTitleBox_H = 32;
				s_menuTitleFont = 0;
				s_menuItemsFont = 0;
				s_menuUseSelectAnim = true;
				
				break;
			}
		case 1:
		{
			s_menu = s_menu_inGame;
			s_menuLength = s_menu_inGame.length;
			s_menuTitleID = -1;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x06;
			s_menuHighlightBackColor = -13148160;
			s_menuTitleColor = 0x06;

			leftSoftkey = -1;
			rightSoftKey = -1;
			
			s_menuTextPosX = 120;
			
			s_menuBox_X = 40;
			s_menuBox_W = 160;
			
			s_menuEnableArrows = false;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuUseTitleBox = false;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = 0;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			s_menuUseSelectAnim = true;
			
			
			int maxlines;
			s_menuIndex = 0;

			
			s_menuTextPosX = 120;
			s_menuTitleW = 150;
			
			{
				
				if (s_menuTitleID != -1)
				{
					byte[] title = GetString(s_menuTitleID);
					maxlines = s_sprFonts[0].Str_WrapText(title, 0, cSprite.Str_GetStringLen(title) - 1, s_menuTitleW, cSprite.s_linesBuffer);
				}
				else
					maxlines = 0;
			}
			
			int titleHeight = (maxlines * (30)) >> 1;

			// The title id was just set to -1, so maxlines is 0 and the height is items * 30 + 45.
			s_menuBox_H = (s_menuLength + maxlines) * 30 + 5 + 32 + 8;
			
			//fixed offset box y
			s_menuBox_Y = 149 - (s_menuBox_H >> 1);
			
			s_menuTitlePosY = s_menuBox_Y + titleHeight + 16;
			s_menuTextPosY = s_menuTitlePosY + titleHeight + 5;
			
			break;
		}

		case 0:
		{
			s_menu = s_menu_main;
			s_menuTitleID = 65536;
			s_menuType = 0;

			s_menuNormalColor = 0x06;
			s_menuHighlightColor = 0x0A;
			s_menuHighlightBackColor = 12963361;
			s_menuTitleColor = 0x06;

			leftSoftkey = -1;
			rightSoftKey = -1;

			s_menuTitlePosY = 16;

			s_menuTextPosX = 120;
			s_menuTextPosY = 143;
			s_menuTextPosFlags = 17;
			s_menuBox_X = 0;
			s_menuBox_Y = 118;
			s_menuBox_W = 240;
			s_menuBox_H = 158;
			
			s_menuEnableArrows = true;
			s_menuFixedArrowX = false;
			s_useMenuBox = false;
			s_useMenuTranspBox = true;
			s_menuMaxDisplayedItems = 4;
			s_menuIndex = 0;
			s_menuUseTitleBox = false;
			s_menuTitleBox_X = 0;
			s_menuTitleBox_Y = -10;
			s_menuTitleBox_H = 32;
			s_menuTitleFont = 0;
			s_menuItemsFont = 0;
			
			
			if (m_CurrentState == 6)
			{
				s_menuTitleBox_H = 32;
				s_menuTitlePosY = s_menuTitleBox_H / 2;
				s_menuTextPosY = 143;
				s_menuBox_Y = 118;
				s_menuBox_H = 158;
			}			
			
			// With no current level and the start-up cinematic enabled, item 0 always gets bit 2.
			// Otherwise it gets bit 2 only when the chosen difficulty's save byte at 7 + (d - 1) *
			// 62 is positive and that difficulty is completed. For d = 2 that byte is 69. Either
			// way the selection moves to item 1.
			if (GetCurrentLevel() != -1 || s_disableStartUpCinematic)
			{
				if (s_saveFile[7 + (s_saveFile[191] - 1) * 62] > 0 && 
					IsDifficultyCompleted(s_saveFile[191]))
				{
					s_menuFlags[0] |= 2;
					
					//select the second item
					s_menuIndex = 1;
				}
			}
			else
			{
				s_menuFlags[0] |= 2;
				
				//select the second item
				s_menuIndex = 1;
			}
			
			if (!IGP.IsAvailable())
			{
				//flag the IGP entry when IGP is unavailable
				for (int i = 0; i < s_menu.length; ++i)
				{
					if (s_menu[i] == 65548)
					{
						s_menuFlags[i] |= 2;
					}
				}
			}
			
			s_menuUseSelectAnim = true;
			
			
			break;
		}
		
		default:
		break;
		}
		
		// Open the clip to the full 264x312 buffer so the backdrop below is not cut by a clip left
		// over from earlier drawing.
		if (s_gMapBuff != null)
			s_gMapBuff.setClip(0,0,264, 312);
		
		//draw menu background
		if (id != 8 && 
			id != 1 && 
			!(id == 4 && GetParentState(m_CurrentState) == 16))
		{
			// A confirm box over parent state 0 gets a plain black screen instead of the
			// background sprite.
			if (id == 4 && GetParentState(m_CurrentState) == 0)
			{
				s_gMapBuff.setColor(0);
				s_gMapBuff.fillRect(0,0,240,298);
			}
			else
			{
				if (s_menuBackgroundSprite != null)
				{
					// The main menu uses background frame 0; every other menu uses frame 1.
					if (id == 0)
						DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 0);
					else
						DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 1);
				}
				else
				{
					s_gMapBuff.setColor(HelpBackGroundColor);
					s_gMapBuff.fillRect(0, 0, 240, 298);
				}
			}
				
			if (s_useMenuBox)
			{
				// filled box with a one pixel border around it
				s_gMapBuff.setColor(-13148160);
				s_gMapBuff.fillRect(s_menuBox_X, s_menuBox_Y, s_menuBox_W, s_menuBox_H);
				s_gMapBuff.setColor(-4466345);
				s_gMapBuff.drawLine(s_menuBox_X - 1, s_menuBox_Y - 1, s_menuBox_X + s_menuBox_W, s_menuBox_Y - 1);
				s_gMapBuff.drawLine(s_menuBox_X, s_menuBox_Y + s_menuBox_H, s_menuBox_X + s_menuBox_W, s_menuBox_Y + s_menuBox_H);
				s_gMapBuff.drawLine(s_menuBox_X - 1, s_menuBox_Y, s_menuBox_X - 1, s_menuBox_Y + s_menuBox_H);
				s_gMapBuff.drawLine(s_menuBox_X + s_menuBox_W, s_menuBox_Y, s_menuBox_X + s_menuBox_W, s_menuBox_Y + s_menuBox_H);
			}
			else
			if (s_useMenuTranspBox)
			{
				if (id == 5)
				{
					// draw the alpha image clipped to the box, then restore the clip
					int clipX = s_gMapBuff.getClipX();
					int clipY = s_gMapBuff.getClipY();
					int clipWidth = s_gMapBuff.getClipWidth();
					int clipHeight = s_gMapBuff.getClipHeight();
					s_gMapBuff.setClip(0, s_menuBox_Y - 1, 240, s_menuBox_H + 2);
					s_gMapBuff.drawImage(s_splashAlphaImage_temp, 0, s_menuBox_Y, 0);
					s_gMapBuff.setClip(clipX, clipY, clipWidth, clipHeight);
					s_gMapBuff.setColor(-5592406);
					s_gMapBuff.drawLine(0, s_menuBox_Y, 240, s_menuBox_Y);
					s_gMapBuff.drawLine(0, s_menuBox_Y + s_menuBox_H, 240, s_menuBox_Y + s_menuBox_H);
				}
				else
					DrawAlphaRect(s_gMapBuff, s_menuBox_Y, s_menuBox_H, -5592406);
			}
		}			
		
		s_menuID = id;
		
		// Recomputed for every id. For an id no case handles, such as 8, s_menu and most settings
		// keep the previous menu's values.
		s_menuLength = s_menu.length;
		
		if (s_menuMaxDisplayedItems == -1)
			s_menuMaxDisplayedItems = s_menuLength;
		
		SetSoftKeysLabels(leftSoftkey, rightSoftKey);
				
		if (s_menuEnableArrows)
		{
			if (!s_menuFixedArrowX)
			{
				// Both arrows share one column 24 px left of the text anchor. For x = 120 that
				// gives 96, the same column menu 7 fixes by hand.
				s_menuArrowLeftX = s_menuTextPosX - 14 - 10;
				s_menuArrowRightX = s_menuTextPosX - 14 - 10;				
			}
			
			// With the main menu's text at y 143 and 4 rows, the up arrow sits at 117 and the down
			// arrow at 143 + 120 - 6 = 257.
			s_menuArrowLeftY = s_menuTextPosY - 5 - 15 - 6;
			s_menuArrowRightY = s_menuTextPosY + s_menuMaxDisplayedItems * 30 + 5 - 15 + 4;
			
			// Runs only when arrows are enabled, before the two arrow actors are recreated.
			DestroyMenu();
			
			cSprite arrowSprite = GetSprite(0, 2);
			// The actors start at y 0; their heights are kept in s_menuArrowLeftY and
			// s_menuArrowRightY.
			s_menuArrowLeft =  cActor.StartAnim(arrowSprite, 4, s_menuArrowLeftX, 0, 0);
			s_menuArrowRight =  cActor.StartAnim(arrowSprite, 5, s_menuArrowRightX, 0, 0);
		}
		
		if (s_menuUseSelectAnim && !s_menuLockControls)
		{
			// Stop the old select animation before starting a new one so only one runs. While
			// controls are locked the existing one is kept untouched.
			if (s_menuSelectAnim != null)
			{
				s_menuSelectAnim.StopAnim();
				s_menuSelectAnim = null;
			}
			
			s_menuSelectAnim = cActor.StartAnim(GetSprite(0, 5), 3, 0, 0, 0);
		}
	}


}
