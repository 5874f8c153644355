import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class cGame extends Canvas implements Runnable
{
	static GloftSHKP s_midlet; 
	
	static cGame s_game;
	
	static cSprite[] s_sprFonts;

	private static cActor m_animPlayer = new cActor();

	public static cSprite[] s_sprites = new cSprite[104];
	
	private static cSprite s_menuBackgroundSprite;
	
	private static cSprite s_IGPNewSprite;
	private static int s_IGPNewY;	
	private static boolean s_IGPIsNewDrawed;
	
	public static cActor s_player;

	private static int s_playerPropertiesChanged;
	
	private static int m_LoaderDisplayMode;
	
	private static boolean s_disableStartUpCinematic;
	private static boolean s_isPlayingStartUpCinematic;
	
	static int s_DisableControlsHint;

	private static int m_Timer;
	
	static int[] m_convJumpingVelocitiesY;
	
	static boolean s_optionsIsTutorialEnabled;

	private static int s_totalFairies;
	private static int s_totalLive ;

	private static int s_totalScore;

	static int[] s_scoreData = new int[12];
	private static int s_currentScoreToReach;
	private static int s_scoreState;
	
	private static boolean s_keepSounds = false;

	private static int[] s_stack_state = new int[8];
	private static int[] s_stack_menu_pos = new int[8];

	private static int s_stackPos = -1;

	private static int m_CurrentState = -1;

	static int m_StateTick;
	static Graphics s_g;

	private static cActor s_pinocchioAnim;

	private static int s_endLevelState;

	private static int s_circleRadius;

	private static int m_fwActive = 0;
	static int m_fwState;

	public static int s_cameraX;
	public static int s_cameraY;
	
	public static cActor s_actorCameraFocus;

	public static int m_UpdateCameraMode = 9;

	private static int s_refreshCount;
	private static boolean drawAgainArrow = false;

	private static int s_menuTextPosY;

	private static int s_menuBox_Y;
	private static int s_menuBox_H;
	private static int s_menuTitleBox_Y;

	private static int s_menuIndex;

	private static int s_menuLength;
	private static int s_menuMaxDisplayedItems;
	private static int[] s_menuFlags = new int[15];

	private static boolean s_needRedraw;

	private static boolean s_needFullRedraw;
	private static boolean s_redrawingParent;

	private static cActor s_menuSelectAnim;
	private static boolean s_menuUseSelectAnim;
	private static boolean s_menuLockControls;
	private static int s_savedKey;

	private static int s_level;
	
	public static int s_levelDifficulty;

	public static int s_levelTick = 0;

	private static int s_dialogDisplayType;

	private static int s_drawBlackEdge;

	private static int s_listBoxAnswer;
	private static boolean s_isListBoxAnswered;

	private static int s_listBoxTitleID;

	private static Image s_splashAlphaImage;

	private static boolean s_isScrolling;
	private static int s_scrollingHeight;
	private static int s_scrollingSpeed;
	private static int s_dialogscrollingHeigt;

	private static int s_scrollTotalLines;

	private static boolean s_isLeftPressed;

	private static boolean s_isRightPressed;

	private static int s_levelIntroShrekAFrame = 0;
	private static int s_levelIntroShrekTime = 0;
	
	private static int s_levelIntroCollectibleAFrame = 0;
	private static int s_levelIntroCollectibleTime = 0;
	
	private static Graphics s_gMapBuff;
	
	private static boolean s_updateMapAll;
	
	private static boolean s_cinematicsPause;
	
	private static byte[] s_saveFile;
	
	private static int s_isCheatActiveFlag;

	static int s_loopingSound = -1;

	/**
	 * The table is symmetric around 0: seven rising values, 0, then the same magnitudes falling.
	 */
	private static int[] s_jumpingVelocitiesY = {-6912, -4608, -3072, -2048, -1280, -768, -256, 0, 256, 768, 1280, 2048,
			3072, 4608, 6912};

	private static int[] s_menu_main;

	// event: 0 = update, 1 = paint, 2 = enter, 3 = leave, 5 = back on top of the stack; 4 is ignored
	private static void UpdateState(int state, int event) {
		
		// Event 4 is dropped before the redraw flag below, so it never forces a repaint.
		if (event == 4) {
			return;
		}
		
		switch (state) {
		case 0:
			switch (event) {
			case 0:
				if (s_isListBoxAnswered == true) {
					s_isListBoxAnswered = false;

					if (s_listBoxAnswer == 0) {
						TurnSoundOn();
					} else {
						TurnSoundOff();
					}
					SwitchState(3);
				} else {
					PushState(19);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);
					s_g.setColor(0x000000);
					s_g.fillRect(0, 0, 240, 298);
				}
				break;
			}
			break;
		case 1:
			switch (event) {
			case 0:
				// The splash stays up for more than 48 ticks before any loading is queued.
				if (m_StateTick > 48) {
					m_LoaderDisplayMode = 4;
					AddLoadingStepParam(24, -1);
					AddLoadingStepParam(5, -1);
					MarkSpriteForLoad(0, 2);
					AddLoadingStepParam(15, -1);
					AddLoadingStepParam(19, -1);
					AddLoadingStepParam(25, 2);
					
					SwitchState(9);
				}
				break;
			case 1:
				CleanBackground(0xffffff);
				s_sprites[0].PaintAFrame(s_g, 0, 0, 120, 149, 0, 0, 0);
				break;
			case 2:
				LoadArray(1);
				
				// The velocities are copied into a new array, so changes to the copy leave the
				// source table untouched.
				m_convJumpingVelocitiesY = new int[s_jumpingVelocitiesY.length];
				for (int i = 0; i < m_convJumpingVelocitiesY.length; i++) {
					int value = s_jumpingVelocitiesY[i];
					m_convJumpingVelocitiesY[i] = value;
				}
				try {
					pack_open("/1");
					s_sprites[0] = LoadSprite(0, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				break;
			case 3:
				s_sprites[0] = null;
				m_animPlayer.FreeSprite();
				m_animPlayer.m_zoom = 100;
				break;
			}
			break;
		case 2:
			switch (event) {
			case 0:
				m_animPlayer.UpdateSpriteAnim();
				if (m_animPlayer.IsAnimEnded()) {

					MarkGlobalSprite();
					m_LoaderDisplayMode = 131076;
					
					AddLoadingStepParam(23, -1);
					AddLoadingStepParam(14, 8192);
					AddLoadingStepParam(0, -1);
					AddLoadingStepParam(15, -1);

					IGP.initialize(s_midlet, s_game, 240, 298);
					
					AddLoadingStepParam(7, -1);
					QueueLoading_MainMenu();
					s_listBoxTitleID = 5;
					AddLoadingStepParam(25, 4);
					
					m_LoaderDisplayMode = 8; 
					
					SwitchState(9);
				}
				break;
			case 1:
				CleanBackground(0x000000);
				m_animPlayer.PaintSprite(false);
				break;
			case 2:
				try {
					pack_open("/1");
					m_animPlayer._sprite = LoadSprite(1, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				m_animPlayer.SetAnim(0);
				m_animPlayer.SetAnimPosition(120, 149);
				break;
			}
			break;
		case 3:
			switch (event) {
			case 0:
				if (IsAnyKeyPressed()) {
					GoToMainMenu();
				}
				break;
			case 1: {
				// The text width plus 10 bounds the partial repaint. For example, a width of 100
				// gives a 110-pixel strip from x 65 to 175, starting at y 258.
				int w = s_sprFonts[0].Str_GetStringWidth(GetString(0)) + 10;
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
					s_menuBackgroundSprite.PaintFrame(s_g, 1, 120, 149, 0, 0, 0);
					s_needFullRedraw = false;
				} else {
					s_g.setClip(120 - (w >> 1), 258, w, 20);
					s_menuBackgroundSprite
							.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
				}
				DrawBlinkingText(8, 120, 268, 3, 0, 0, 3);
				break;
			}
			case 2:
				m_Timer = 0;
				PlaySound(0);
				break;
			}
			break;
		case 4:
			switch (event) {
			case 0:
				// Enter sets the timer to 40, so state 0 follows on the 41st update, when the
				// timer drops below 0.
				--m_Timer;
				if (m_Timer < 0) {
					SwitchState(0);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					CleanBackground(0x000000);
				}
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(65638), 120, 149, 16777219, 220, 0, -1);
				break;
			case 2:
				m_Timer = 40;
				break;
			}
			break;
		case 5:
			switch (event) {
			case 0:
				m_animPlayer.UpdateSpriteAnim();
				--m_Timer;
				if (m_Timer < 0) {
					SwitchState(0);
				}
				break;
			case 1:
				if (s_needFullRedraw) {
					CleanBackground(0x000000);
				}
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(65644), 120, 25, 16777233, 220, 0, -1);
				m_animPlayer.PaintSprite(false);
				break;
			case 2:
				try {
					pack_open("/1");
					m_animPlayer._sprite = LoadSprite(2, true, false, 0);
					pack_close();
				} catch (Exception e) {
				}
				m_animPlayer.SetAnim(0);
				m_animPlayer.SetAnimPosition(120, 268);
				m_Timer = 40;
				break;
			case 3:
				m_animPlayer.FreeSprite();
				break;
			}
			break;
		case 6:
			switch (event) {
			case 0: {
				// The flags are captured before the menu runs so that only a change made during
				// this tick triggers the unlocks below.
				int oldTypes = s_isCheatActiveFlag;
				UpdateMenu();
				UpdateMenuInput();
				
				// a newly activated cheat unlocks every level of the current difficulty
				if (oldTypes != s_isCheatActiveFlag 
						&& (s_isCheatActiveFlag & 0x08) != 0) {
					s_isCheatActiveFlag &= ~0x04;
					byte difficulty = s_saveFile[191];
					for (int i = 0; i < 11; ++i) {
						UnlockLevel(i, difficulty);
					}
					
					SetLastLevel(10, difficulty);
					SaveToRecordStore();
				}
				// a newly activated cheat unlocks every level and rare item of all difficulties
				if (oldTypes != s_isCheatActiveFlag 
						&& (s_isCheatActiveFlag & 0x10) != 0) {
					s_isCheatActiveFlag &= ~0x10;
					// Levels run 0 to 10 and difficulties 1 to 3. A mask of 1023 sets all ten rare
					// item bits.
					for (int i = 0; i < 11; ++i) for (int j = 1; j <= 3; ++j) {
						UnlockLevel(i, j);
					}
					for (int j = 1; j <= 3; ++j) {
						SetLastLevel(10, j);
						SetRareItemPiecesToSave(1023, j);
					}
					SaveToRecordStore();
				}
				break;
			}
			case 1: {
				DrawMenu();
				// This gives the window of visible menu items. For example, with index 5 and 4
				// visible items, the window is 2 to 6. The new arrow is drawn only while item 3
				// falls inside it.
				int firstDisplayed = ConstraintToRange(s_menuIndex + 1 - s_menuMaxDisplayedItems, 0, s_menuLength);
				int lastDisplayed = ConstraintToRange(firstDisplayed + s_menuMaxDisplayedItems, 0, s_menuLength);
				if (IGP.IsAvailable() && s_IGPNewSprite != null && m_CurrentState == 6 && firstDisplayed <= 3
						&& lastDisplayed >= 3) {
					s_g.setClip(216, s_IGPNewY - 3, 21, 7);
					s_IGPIsNewDrawed = IGP.drawNewArrow(s_g, s_IGPNewSprite._modules_image[0][0], 216,
							s_IGPNewY, 6);
				}
				break;
			}
			case 2:
				ClearKey();
				SetMenuParams(0);
				s_sprFonts[0].FreeCacheImages();
				s_sprFonts[0].m_bUseLazyCaching = false;
				break;
			case 3:
				StopSound(0);
				DestroyMenu();
				break;
			}
			break;
		case 7:
			switch (event) {
			case 0:
				// Press state is tracked only to mark arrow redraws on changes. Key codes 52 and
				// 54 are the standard codes for keys 4 and 6, injected when a touch area is hit.
				if (pointerHW_temp(0, 33, 90, 23)) {
					if (!s_isLeftPressed) {
						drawAgainArrow = true;
					}
					s_isLeftPressed = true;
				} else {
					if (s_isLeftPressed) {
						drawAgainArrow = true;
					}
					s_isLeftPressed = false;
				}
				if (pointerHW_temp(150, 33, 90, 23)) {
					if (!s_isRightPressed) {
						drawAgainArrow = true;
					}
					s_isRightPressed = true;
				} else {
					if (s_isRightPressed) {
						drawAgainArrow = true;
					}
					s_isRightPressed = false;
				}
				if (pointerHW(0, 33, 90, 23)) {
					s_game.keyPressed(52);
				}
				if (pointerHW(150, 33, 90, 23)) {
					s_game.keyPressed(54);
				}
				// The key that leaves depends on the parent: one key mask applies under state 14
				// and another under state 6.
				if (GetParentState(m_CurrentState) == 14 && IsKeyPressed(327712)
						|| GetParentState(m_CurrentState) == 6 && IsKeyPressed(131072)) {
					PopState();
					break;
				}
				if (IsKeyPressed(8256) || IsKeyPressed(65568)) {
					// Difficulty cycles through 1 to 3 in both directions and wraps at each end.
					if (s_levelDifficulty < 3) {
						s_levelDifficulty++;
					} else {
						s_levelDifficulty = 1;
					}
					ComputeTotalHighScores();
					s_needRedraw = true;
				} else if (IsKeyPressed(4112)) {
					if (s_levelDifficulty > 1) {
						s_levelDifficulty--;
					} else {
						s_levelDifficulty = 3;
					}
					ComputeTotalHighScores();
					s_needRedraw = true;
				} else {
					UpdateMenu();
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(7);
				ComputeTotalHighScores();
				break;
			case 3:
				DestroyMenu();
				s_updateMapAll = true;
				break;
			}
			break;
		case 8:
			switch (event) {
			case 0: {
				int keyCode = 0;
				// Key masks map to IGP key codes. The first match wins, and 0 is passed when
				// nothing is pressed.
				if (IsKeyPressed(16388)) {
					keyCode = 21;
				} else if (IsKeyPressed(33024)) {
					keyCode = 32;
				} else if (IsKeyPressed(4240)) {
					keyCode = 23;
				} else if (IsKeyPressed(8768)) {
					keyCode = 24;
				} else if (IsKeyPressed(327712)) {
					keyCode = 25;
				} else if (IsKeyPressed(131072)) {
					keyCode = 26;
				}
				
				// IGP.update returning true ends this state. The map buffer image is rebuilt
				// before the main menu is shown.
				if (IGP.update(keyCode)) {
					CreateMapBuffImage();
					GoToMainMenu();
				}
				break;
			}
			case 1:
				IGP.paint(s_g);
				break;
			case 2:
				try {
					String msg = null;
					
					byte[] data = GetString(65550);

					int l = data.length;
					StringBuffer buff = new StringBuffer(l / 2 + 2);

					int i = 0;

					// decode the UTF-8 bytes of the string
					while (i < l) {
						if ((data[i] & 0x80) == 0) {
							buff.append((char) (data[i++] & 0xFF));
						} else if ((data[i] & 0xE0) == 0xC0) {
							if (i + 1 < l && (data[i + 1] & 0xc0) == 0x80) {
								buff.append((char) ((data[i++] & 0x1F) << 6
										| data[i++] & 0x3F));
							} else {
								throw new Exception();
							}
						} else if ((data[i] & 0xF0) == 0xE0) {
							if (i + 2 < l && (data[i + 1] & 0xC0) == 0x80
									&& (data[i + 2] & 0xC0) == 0x80) {
								buff.append((char) ((data[i++] & 0x0F) << 12
										| (data[i++] & 0x3F) << 6 | data[i++] & 0x3F));
							} else {
								throw new Exception();
							}
						} else {
							throw new Exception();
						}
						// The upper-cased text is rebuilt after every character, and only the
						// value after the last one is used.
						msg = buff.toString().toUpperCase();
					}

					IGP.enterIGP(msg, 0);
				} catch (Exception e) {
				}
				break;
			}
			break;
		case 9:
			try {
				// Exceptions from the loader are dropped, and the state stays in place.
				UpdateLoader(event);
			} catch (Exception e) {
			}
			break;
		case 10:
			UpdateLevel(event);
			break;
		case 13:
			switch (event) {
			case 0:
				if (IsAnyKeyPressed()) {
					PopState();
				}
				break;
			case 1:
				CleanBackground(0x000000);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawString(s_g, GetString(45), 120, 40, 3);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(47), 120, 144, 16777219, 230, 0, -1);
				s_sprFonts[0].SetCurrentPalette(8);
				s_sprFonts[0].Str_DrawText(s_g, GetString(46), 120, 189, 16777219, 230, 0, -1);

				DrawBlinkingText(8, 120, 293, 33, 0, 0, 3);	
				break;
			case 2:
				UnlockLevel(0, 3);
				if (s_optionsIsTutorialEnabled) {
					ToggleTutorialOnOff();
					SaveOptions();
				}
				break;
			}
			break;
		case 14:
			// The timer counts every event, paints included, so the 32 and 80 thresholds pass
			// faster than update ticks alone. The enter handler then resets it to 0.
			++m_Timer;
			switch (event) {
			case 0:
				switch (s_endLevelState) {
				case 0:
					// A key press continues only after 32 timer counts. After 80 counts the
					// sequence moves on without input.
					if (IsAnyKeyPressed() && m_Timer > 32 || m_Timer > 80) {
						++s_endLevelState;
						// Byte 191 of the save holds the current difficulty. On difficulty 2, with
						// level 0 of difficulty 3 still locked, state 13 is pushed, and its enter
						// handler unlocks that level. Otherwise step 1 is skipped by the second
						// increment.
						if (s_saveFile[191] == 2
								&& !IsLevelUnlocked(0, 3)) {
							PushState(13);
						} else {
							++s_endLevelState;
						}
					}
					break;
				case 1:
					++s_endLevelState;
					break;
				case 2:
					// Each pushed state returns here when it pops, and the already advanced step
					// then moves the sequence on.
					++s_endLevelState; 
					PushState(23);
					break;
				case 3:
					++s_endLevelState; 
					PushState(7);
					break;
				case 4:
					s_sprFonts[0].m_bUseLazyCaching = true;
					++s_endLevelState;
					PushAbout();
					break;
				case 5:
					++s_endLevelState;
					break;
				case 6:
					SetSoftKeysLabels(-1, 17);

					if (IGP.IsAvailable()) {
						if (IsKeyPressed(262144)) {
							freeMenuRes();
							PushState(8);
							++s_endLevelState;
						}
					} else {
						++s_endLevelState;
					}
					break;
				case 7:
					GoToMainMenu();
					break;
				}
				break;
			case 1:
				switch (s_endLevelState) {
				case 0:
					CleanBackground(0);
					s_sprFonts[0].SetCurrentPalette(8);
					s_sprFonts[0].Str_DrawText(s_g, GetString(44), 120, 149, 3, 240, 0, -1);
					break;
				case 5:
					if (s_menuBackgroundSprite != null) {
						s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
					} else {
						s_g.setColor(-3153872);
						s_g.fillRect(0, 0, 240, 298);
					}
					break;
				case 6:
					if (IGP.IsAvailable()) {
						if (s_menuBackgroundSprite != null) {
							s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
						} else {
							s_g.setColor(-3153872);
							s_g.fillRect(0, 0, 240, 298);
						}
						
						s_sprFonts[0].SetCurrentPalette(2);
						s_sprFonts[0].Str_DrawText(s_g, GetString(65645), 120, 149, 16777219, 230, 0, -1);

						DrawSoftKeys();
					}
					break;
				}
				break;
			case 2:
				StopSound(-1);
				s_endLevelState = 0;
				m_Timer = 0;
				
				{
					byte difficulty = s_saveFile[191];
					// Byte 192 keeps one bit per difficulty. For example, difficulty 3 sets bit
					// value 8.
					s_saveFile[192] |= 1 << difficulty;	
				}
				break;
			}
			break;
		case 15:
			switch (event) {
			case 0:
				if (!s_isListBoxAnswered) {
					// The screen advances after 80 ticks or on a key press by opening list box 19.
					// Answer 0 restarts the level, and any other answer returns to the main menu.
					if (m_StateTick >= 80 || IsAnyKeyPressed()) {
						cActor.StopAllAnims();
						s_needFullRedraw = true;
						PushState(19);
					}
					cActor.UpdateAnimations(11);
					break;
				}
				s_isListBoxAnswered = false;
				if (s_listBoxAnswer == 0) {
					RestartLevel();
					break;
				}
				s_menuIndex = 0;
				DestroyLevel();
				GoToMainMenu();
				break;
			case 1:
				CleanBackground(0);
				if (!s_redrawingParent && !s_isListBoxAnswered) {
					byte[] text = GetString(65640);
					s_sprFonts[0].SetCurrentPalette(3);
					s_sprFonts[0].Str_DrawString(s_g, text, 120, 74, 17);
					if (s_player.m_updateType == 0) {
						int anim = 51;
						if (s_player.m_actorType == 51) {
							anim = 52;
						}
						s_player._sprite.PaintAFrame(s_g, anim, 0, 120, 223, 0, 0, 0);
						cActor.DrawAnimations(11);
					}
				}
				break;
			case 2:
				// Stored lives for the current difficulty are reset to 2 as this screen opens.
				SetLivesToSave(2, s_saveFile[191]);
				s_listBoxTitleID = 21;
				s_isListBoxAnswered = false;
				if (s_player.m_updateType == 0) {
					cActor.StartAnim(GetSprite(12, 2), 10, 120, 223, 11, 131072);
				}
				break;
			}
			break;
		case 16:
			switch (event) {
			case 0:
				// Enter sets the count to 2, so the next two updates also force a full redraw of
				// the game view behind the menu.
				if (s_refreshCount > 0) {
					s_needFullRedraw = true;
					s_refreshCount--;
				}
				UpdateMenu();
				UpdateMenuInput();
				break;
			case 1:
				if (s_needFullRedraw) {
					s_g.setClip(0, 0, 240, 298);

					s_playerPropertiesChanged = -1;
					DrawInterface();

					cActor.s_context = s_g;
					DrawMap_UpdateViewBuff(GetLayerCenterCameraX(0) - 120,
							GetLayerStartY(0, true));

					DrawGamePlay();
					cActor.s_context = s_g;
					DrawBlackEdge();

					if (s_dialogDisplayType != 3) {
						DrawDialog();
					}
				}
				if (!s_redrawingParent) {
					DrawMenu();
				}
				break;
			case 2:
				s_refreshCount = 2;
				SetMenuParams(1);
				s_cinematicsPause = true;
				StopSound(0);
				break;
			case 3:
				ClearKey();
				DestroyMenu();
				ResumeCinematics();
				ForceDialogRedraw();

				if (s_loopingSound != -1) {
					PlaySound(s_loopingSound);
				}
				
				// The map buffer clip is restored to the whole 264 by 312 buffer.
				s_gMapBuff.setClip(0, 0, 264, 312);
				break;
			case 5:
				s_refreshCount = 2;
				StopSound(-1);
				SetMenuParams(1);
				s_menuIndex = 0;
				break;
			}
			break;
		case 17:
			switch (event) {
			case 0:
				m_UpdateCameraMode = 48;
				UpdateCamera(false);
				cActor.UpdateAnimations();
				if (!s_player.IsLastFrame()) {
					s_player.UpdateSpriteAnim();
					break;
				}
				switch (s_endLevelState) {
				case 0:
					// A radius of -1 holds the wipe while the timer runs down. Otherwise the
					// radius shrinks by 10 per tick: starting at 176, it goes past 0 after 18
					// ticks.
					if (s_circleRadius == -1 && m_Timer > 0) {
						m_Timer--;
						break;
					}
					s_circleRadius -= 10;
					if (s_circleRadius <= 0) {
						m_Timer = 0;
						// In the start-up cinematic, level 6 is played next. After it, save byte
						// 193 records that the cinematic was seen, and level 0 starts with sounds
						// kept.
						if (!s_isPlayingStartUpCinematic) {
							s_endLevelState = 1;
							m_fwState = 0;
							s_pinocchioAnim = cActor.StartAnim(GetSprite(16, 2), 1, s_cameraX, s_cameraY, 3,
									524288);
						} else if (s_level != 6) {
							StartLevel(6);
						} else {
							s_keepSounds = true;
							s_isPlayingStartUpCinematic = false;
							s_disableStartUpCinematic = true;
							s_saveFile[193] = 1;
							SaveToRecordStore();
							StartLevel(0);
						}
					}
					break;
				case 1:
					m_Timer++;
					UpdateFireworks();
					// Fireworks end on a key press after 48 ticks, or at once when none are
					// active.
					if (IsAnyKeyPressed() && m_Timer >= 48 || m_fwActive == 0) {
						FreeFireworks();
						GoToEndLevelNextState();
					}
					break;
				}
				break;
			case 1:
				RefreshLayerCameraPosition();
				DrawInterface();
				cActor.s_context = s_g;
				DrawMap_UpdateViewBuff(GetLayerStartX(0), GetLayerStartY(0, true));
				DrawGamePlay();
				cActor.s_context = s_g;
				SetClipScreen(0, 0, 240, 298);
				if (s_player.IsLastFrame()) {
					if (s_isPlayingStartUpCinematic) {
						DrawCircle(s_g, 120, 149, s_circleRadius, 0, null);
					} else {
						// The circle is centred on the player in screen coordinates: the world
						// position minus the camera origin.
						DrawCircle(s_g, s_player.m_pX + 10 - (s_cameraX - 120),
								s_player.m_pY - 50 - (s_cameraY - 127), s_circleRadius, 0, null);
					}
				}
				cActor.DrawAnimations(3);
				if (s_endLevelState == 1) {
					s_sprFonts[0].SetCurrentPalette(6);
					s_sprFonts[0].Str_DrawString(s_g, GetString(42), 120, 25, 17);
					s_sprFonts[0].Str_DrawString(s_g, GetString(43), 120, 255, 17);
					DrawBlinkingText(8, 120, 293, 33, 0, 0, 3);
					DrawFireworks();
				}
				break;
			case 2:
				try {
					cActor.StopAllAnims();
					s_player.EndEffect();
					m_UpdateCameraMode = 48;
					s_actorCameraFocus = s_player;
					// Controls are locked with the largest mask so that no input reaches the
					// player during the end sequence.
					cActor.LockControl(Integer.MAX_VALUE);
					if (cActor.m_MCCurrentState != 34) {
						s_player.SwitchMCState(0);
					}
					if (!s_isPlayingStartUpCinematic) {
						if (s_player.m_actorType == 51) {
							s_player.SetAnim(41);
						} else {
							s_player.SetAnim(40);
						}
						if (cActor.m_MCCurrentState != 34) {
							s_player.StartEffect(30, 3, 24576);
						}
						PlaySound(10);
					}
					s_circleRadius = 176;
					m_Timer = 0;
					s_endLevelState = 0;
				} catch (Exception e) {
				}
				break;
			case 3:
				if (s_pinocchioAnim != null) {
					cActor.ResetImmunity();
					cActor.StopAllAnims();
					s_pinocchioAnim.FreeSprite();
					s_pinocchioAnim = null;
					cActor.UnlockControl(Integer.MAX_VALUE);
				}
				break;
			}
			break;
		case 18:
			switch (event) {
			case 0:
				// The check comes before UpdateBlackEdge, so the edge finishes a full tick before
				// the player respawns or the game over state starts.
				if (!IsUpdatingBlackEdge()) {
					if (cActor.GetRemainingLives() > 0) {
						ReSpawnShrek();
						SwitchState(10);
					} else {
						SwitchState(15);
					}
				}
				UpdateBlackEdge();
				break;
			case 1:
				DrawBlackEdge();
				break;
			case 2:
				// 149 is half the 298-pixel screen height.
				s_drawBlackEdge = 149;
				break;
			case 3:
				ClearKey();
				break;
			}
			break;
		case 19:
			switch (event) {
			case 0:
				// While select animation 4 plays, input is ignored. The answer is committed only
				// when the animation ends, so a confirm press never returns before the animation
				// finishes.
				if (s_menuUseSelectAnim
						&& s_menuSelectAnim.m_nCurrentAnim == 4) {
					UpdateMenu();
					if (s_menuSelectAnim.IsAnimEnded()) {
						s_menuLockControls = false;
						s_listBoxAnswer = s_menuIndex;
						PopState();
						PerformReaction();
					}
				} else {
					if (IsKeyPressed(65568)) {
						PlaySound(27);
						if (s_menuUseSelectAnim
								&& s_menuSelectAnim.m_nCurrentAnim != 4) {
							s_menuSelectAnim.SetAnim(4);
							s_menuLockControls = true;
						} else {
							s_listBoxAnswer = s_menuIndex;
							PopState();
							PerformReaction();
						}
					} else {
						UpdateMenu();
					}
				}
				break;
			case 1:
				// the list box is drawn over its parent state
				if (s_needFullRedraw) {
					s_redrawingParent = true;
					// The parent state sits one slot below the top of the stack. It is painted
					// with s_redrawingParent set, so parents such as states 15 and 16 skip their
					// own menu and text and the list box is drawn over them.
					UpdateState(s_stack_state[s_stackPos], 1);
					s_redrawingParent = false;
				}
				DrawMenu();
				break;
			case 2:
				SetMenuParams(4);
				break;
			case 3:
				// This flag is how the answer reaches the parent. States 0 and 15 test it on their
				// next update and clear it before acting on s_listBoxAnswer.
				s_isListBoxAnswered = true;
				DestroyMenu();
				break;
			case 5:
				// Returning to the top resets the default answer: item 0 for title 21 outside the
				// pause state, item 1 otherwise.
				if (s_listBoxTitleID == 21 && GetParentState(m_CurrentState) != 16) {
					s_menuIndex = 0;
				} else {
					s_menuIndex = 1;
				}
				
				s_needFullRedraw = true;
				break;
			}
			break;
		case 20:
			switch (event) {
			case 0:
				if (s_isScrolling) {
					int ySize = s_sprFonts[0].Str_GetLineSpacing();

					if (GetParentState(m_CurrentState) == 14 && IsKeyPressed(327712)
							|| GetParentState(m_CurrentState) == 6 && IsKeyPressed(131072)
							|| s_menuTextPosY + s_scrollingHeight <= -ySize * s_scrollTotalLines) {
						PopState();
					}

					// Speed stays within -8 to 8. With no key held, it climbs back toward 2.
					if (IsKeyHold(16388)) {
						if (s_scrollingSpeed > -8) {
							--s_scrollingSpeed;
						}
					} else if (IsKeyHold(33024)) {
						if (s_scrollingSpeed < 8) {
							++s_scrollingSpeed;
						}
					} else {
						if (s_scrollingSpeed < 2) {
							++s_scrollingSpeed;
						}
					}

					s_scrollingHeight -= s_scrollingSpeed;

					// The offset never goes above 0, so the text cannot scroll below its start.
					if (s_scrollingHeight > 0) {
						s_scrollingHeight = 0;
					}
					s_needFullRedraw = true;

				} else {
					if (pointerHW_temp(0, s_menuBox_Y + s_menuBox_H - 20, 120,
							278 - s_menuBox_Y - s_menuBox_H + 25)) {
						if (!s_isLeftPressed) {
							drawAgainArrow = true;
						}
						s_isLeftPressed = true;
					} else {
						if (s_isLeftPressed) {
							drawAgainArrow = true;
						}
						s_isLeftPressed = false;
					}
					if (pointerHW_temp(+120, s_menuBox_Y + s_menuBox_H - 20,
							120, 278 - s_menuBox_Y - s_menuBox_H + 25)) {
						if (!s_isRightPressed) {
							drawAgainArrow = true;
						}
						s_isRightPressed = true;
					} else {

						if (s_isRightPressed) {
							drawAgainArrow = true;
						}
						s_isRightPressed = false;
					}

					if (pointerHW(0, s_menuBox_Y + s_menuBox_H - 20, 120, 278
							- s_menuBox_Y - s_menuBox_H + 25)) {
						s_game.keyPressed(52);
					}

					if (pointerHW(+120, s_menuBox_Y + s_menuBox_H - 20, 120,
							278 - s_menuBox_Y - s_menuBox_H + 25)) {
						s_game.keyPressed(54);
					}

					if (IsKeyPressed(4112)) {
						--s_menuIndex;
						s_needFullRedraw = true;

						if (s_menuIndex == -1) {
							s_menuIndex = s_menuLength - 1;
						}
					} else if (IsKeyPressed(8256) || IsKeyPressed(65568)) {
						++s_menuIndex;
						s_needFullRedraw = true;
						if (s_menuIndex == s_menuLength) {
							// Confirming on the last item closes the list, while moving down from
							// it wraps to item 0.
							if (IsKeyPressed(65568)) {
								PopState();
								break;

							} else {
								s_menuIndex = 0;
							}
						}
					} else if (IsKeyPressed(131072)) {
						PopState();
						break;
					} else {
						cActor.UpdateAnimations();
					}
				}
				cActor.UpdateAnimations();
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(5);
				
				s_dialogscrollingHeigt = s_scrollingHeight;
				s_scrollingHeight = 0;
				s_scrollingSpeed = 0;
				break;
			case 3:
				s_isScrolling = false;
				ForceDialogRedraw();
				DestroyMenu();
				s_updateMapAll = true;
				s_scrollingHeight = s_dialogscrollingHeigt;
				break;
			}
			break;
		case 21:
			switch (event) {
			case 0:
				UpdateMenu();
				if (!s_menuLockControls
						&& (IsKeyPressed(65568) || s_savedKey == 327712)) {
					if (CheckForSelectAnim()) {
						s_savedKey = 327712;
						break;
					}
					s_savedKey = 0;
					if (s_menuUseSelectAnim) {
						s_menuSelectAnim.SetAnim(3);
					}
					// The selected menu index is used directly as the level number.
					s_level = s_menuIndex;
					PopState();
					StartLevel(s_level);
					break;
				}
				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(2);
				s_menuIndex = 0;

				// The loop walks down from level 10, so s_menuIndex lands on the highest unlocked
				// level. If only level 0 is unlocked, the index stays 0. Locked levels get flag 2.
				// Level 3 gets its flags replaced by 1 while the rare item mask is below 1023.
				for (int i = 10; i >= 0; --i) {
					if (!IsLevelUnlocked(i, s_levelDifficulty)) {
						s_menuFlags[i] |= 2;
					} else if (i == 3
							&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023) {
						s_menuFlags[i] = 1;
					} else if (s_menuIndex == 0) {
						s_menuIndex = i;
					}
				}
				break;
			case 3:
				DestroyMenu();
				break;
			}
			break;
		case 22:
			switch (event) {
			case 0:
				UpdateMenu();

				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
					break;
				}
				if (!s_menuLockControls
						&& (IsKeyPressed(65568) || s_savedKey == 327712)) {
					if (CheckForSelectAnim()) {
						s_savedKey = 327712;
						break;
					}
					s_savedKey = 0;
					if (s_menuUseSelectAnim) {
						s_menuSelectAnim.SetAnim(3);
					}
					
					// The main menu item that opened this state, taken from the saved menu
					// position, decides whether level select follows.
					boolean selectLevel = s_menu_main[s_stack_menu_pos[s_stackPos]] == 65539;
					s_levelDifficulty = s_menuIndex + 1;
					if (selectLevel) {
						PushState(21);
						break;
					}
					SetDifficulty(s_levelDifficulty);
					StartLevel(0);
				}
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(6);
				break;
			case 3:				
				// On leaving, the difficulty is taken from the 1-based menu index even when
				// backing out.
				s_levelDifficulty = s_menuIndex + 1;
				DestroyMenu();
				break;
			}
			break;
		case 23:
			switch (event) {
			case 0: {
				cActor.UpdateAnimations();
				// Until a skip key is pressed, the current score line counts up by 1000 per tick,
				// clamped to its target.
				if (!IsKeyPressed(262144) && !IsKeyPressed(32)) {
					// count the current score line up to its final value
					if (s_scoreState < 6) {
						if (s_scoreData[s_scoreState] == s_currentScoreToReach) {
							SwitchScoreData();
							break;
						}
						s_scoreData[s_scoreState] += 1000;
						if (s_scoreData[s_scoreState] >= s_currentScoreToReach) {
							s_scoreData[s_scoreState] = s_currentScoreToReach;
						}
					}
					break;
				}
				
				// When the next level is 3 and the rare item mask is not complete (1023, ten
				// bits), level 3 is passed over. Levels 3 and 4 are both unlocked and the last
				// level becomes 4. For example, finishing level 2 unlocks 3 and 4 and records 4.
				if (s_level + 1 == 3
						&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023
						&& s_level < 8) {
					UnlockLevel(s_level + 1, s_levelDifficulty);
					UnlockLevel(s_level + 2, s_levelDifficulty);
					SetLastLevel(s_level + 2, s_levelDifficulty);
				} else {
					UnlockLevel(s_level + 1, s_levelDifficulty);
					SetLastLevel(s_level + 1, s_levelDifficulty);
				}

				SetIntToSaveFile(194, s_DisableControlsHint);

				SetDifficulty(s_levelDifficulty);
				int playerProperty = GetPlayerProperty(0);
				// Byte 4 of the difficulty block holds player property 0, truncated to a byte.
				s_saveFile[4 + GetDifficultyInfosOffset(s_levelDifficulty)] = (byte) playerProperty;
				if (!IsFlyingLevel(s_level)) {
					SetMaxHealthToSave(GetPlayerProperty(8), s_levelDifficulty);
					SetLivesToSave(GetPlayerProperty(5), s_levelDifficulty);
				}
				
				int totalScore = ComputeTotalScore();
				if (totalScore > GetHighestScoreFromSave(s_level, s_levelDifficulty)) {
					// The high score of a level sits at level * 5 + 12 plus the difficulty offset.
					// For example, level 2 writes at offset 22 plus the offset.
					SetIntToSaveFile(s_level * 5 + 11 + 1 + GetDifficultyInfosOffset(s_levelDifficulty),
							totalScore);
				}

				SaveToRecordStore();
				SaveToRecordStore();
				
				DestroyLevel();
				// After level 10, or after level 3, there is no next level to start from here.
				if (s_level == 10) {
					s_menuIndex = 0;
					PopState();
					break;
				}
				if (s_level == 3) {
					s_menuIndex = 0;
					GoToMainMenu();
					break;
				}
				// This keeps the same skip as the unlock above. Incrementing s_level here makes
				// the next StartLevel call start level 4 instead of 3.
				if (s_level + 1 == 3
						&& GetRareItemPiecesFromSave(s_levelDifficulty) != 1023) {
					++s_level;
				}

				// The next level starts only while it is below 11. Otherwise control returns to
				// the parent state.
				if (s_level + 1 < 11) {
					StartLevel(s_level + 1);
					break;
				}

				s_menuIndex = 0;
				PopState();
				break;
			}
			case 1: {
				cSprite sp = s_sprFonts[0];
				sp.SetCurrentPalette(3);
				
				s_g.setClip(0, 0, 240, 298);
				
				DrawBackBuffer(s_g, 0, 0);
				
				GetSprite(1, 2).PaintFrame(s_g, 41, 0, s_menuTitleBox_Y, 0, 0, 0);

				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(42), 120, 14, 3);
				
				DrawSoftKeys();
				
				s_g.setClip(0, 0, 240, 298);

				// Levels 3 and 11 have no rare collectibles row, so their three rows get a
				// 50-pixel step instead of 40.
				int rowStep = s_level != 3 && s_level != 11 ? 40 : 50;
				PaintScoreGroup(GetSprite(4, 2), 4, 33, 37, s_scoreData[7], s_totalFairies, 100, s_scoreData[0],
						false);
				int y = 37 + rowStep;
				PaintScoreGroup(GetSprite(13, 2), 5, 33, y, s_scoreData[8], s_totalLive, 300, s_scoreData[1],
						false);
				y += rowStep;
				if (s_level != 3 && s_level != 11) {
					PaintScoreGroup(s_sprites[cActor.s_rareCollectiblesSpriteId], 0, 33, y,
							cActor.s_rareCollectibles, 5, 50, s_scoreData[2], false);
					y += rowStep;
				}
				// For example, a stored value of 480 shows as 30.
				int timeValue = s_scoreData[10] / 16;
				PaintScoreGroup(GetSprite(1, 2), 28, 33, y, timeValue, 300, 100, s_scoreData[3], true);
				y += rowStep + 20;

				sp.SetCurrentPalette(2);
				sp.Str_DrawString(s_g, GetString(37), 26, y - 15, 20);
				cSprite.Str_SetEscapedDigitValue(s_scoreData[11], 0);
				cSprite.Str_SetEscapedDigitValue(500, 1);
				sp.Str_DrawString(s_g, GetString(38), 26, y, 20);
				if (s_scoreData[4] == 0) {
					cSprite.Str_SetEscapedDigitValue(0, 0);
					sp.Str_DrawString(s_g, GetString(24), 231, y, 24);
				} else {
					sp.SetCurrentPalette(3);
					cSprite.Str_SetEscapedDigitValue(s_scoreData[4], 0);
					sp.Str_DrawString(s_g, GetString(39), 231, y, 24);
				}

				s_g.setColor(-131166);
				s_g.fillRect(25, 236, 192, 4);
				s_g.setColor(-16721408);
				s_g.drawLine(26, 237, 214, 237);

				sp.SetCurrentPalette(2);
				sp.Str_DrawString(s_g, GetString(40), 26, 248, 20);
				// The total shows only once the count has passed state 4, and 0 before that.
				if (s_scoreState > 4) {
					cSprite.Str_SetEscapedDigitValue(s_scoreData[5], 0);
				} else {
					cSprite.Str_SetEscapedDigitValue(0, 0);
				}
				sp.Str_DrawString(s_g, GetString(35), 231, 248, 24);
				
				sp.SetCurrentPalette(8);
				sp.Str_DrawString(s_g, GetString(41), 26, 262, 20);

				int prevHigh = GetHighestScoreFromSave(s_level, s_levelDifficulty);
				// The best score counts up toward a beaten total by 1000 per paint. Otherwise it
				// shows the stored best.
				if (s_scoreState == 6
						&& prevHigh < s_scoreData[5]) {
					s_scoreData[6] += 1000;
					if (s_scoreData[6] > s_scoreData[5]) {
						s_scoreData[6] = s_scoreData[5];
					}
				} else {
					s_scoreData[6] = prevHigh;
				}
				cSprite.Str_SetEscapedDigitValue(s_scoreData[6], 0);
				sp.Str_DrawString(s_g, GetString(35), 231, 262, 24);
				break;
			}
			case 2:
				ClearKey();
				s_totalScore = ComputeTotalScore();
				// -1 is set just before SwitchScoreData runs, so counting starts from before the
				// first score line.
				s_scoreState = -1;
				SwitchScoreData();
				SetSoftKeysLabels(-1, 17);
		
				PlaySound(24);

				if (s_menuBackgroundSprite != null) {
					DrawFrameToBackBuffer(s_menuBackgroundSprite, 0, 120, 149, 1);
				}
				break;
			}
			break;
		case 24:
			switch (event) {
			case 0:
				if (!s_menuLockControls && IsKeyPressed(131072)) {
					PopState();
					break;
				}

				UpdateMenu();
				UpdateMenuInput();
				break;
			case 1:
				DrawMenu();
				break;
			case 2:
				SetMenuParams(3);
				break;
			case 3:
				s_playerPropertiesChanged = -1;
				DestroyMenu();
				ForceDialogRedraw();
				SaveOptions();
				s_updateMapAll = true;
				break;
			}
			break;
		case 25: {
			cSprite rewardSprite = GetSprite(0, 3);
			cSprite shrekSprite = GetSprite(13, 2);

			switch (event) {
			case 0: {
				int shrekFrameCount = shrekSprite.GetAFrames(0);

				// The time restarts at 1 because the post-increment has already counted this tick.
				if (s_levelIntroShrekTime++ >= shrekSprite.GetAFrameTime(0, s_levelIntroShrekAFrame)) {
					s_levelIntroShrekTime = 1;

					s_levelIntroShrekAFrame++;
					if (s_levelIntroShrekAFrame >= shrekFrameCount) {
						s_levelIntroShrekAFrame = 0;
					}
				}

				if (IsAnyKeyPressed()) {
					SwitchState(23);
				}

				s_levelTick++;
				break;
			}
			case 1: {
				s_g.setClip(0, 0, 240, 298);

				if (s_menuBackgroundSprite != null) {
					s_menuBackgroundSprite.SetCurrentPalette(1);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0); 
				} else {
					s_g.setColor(-3153872);
					s_g.fillRect(0, 0, 240, 298);
				}

				cSprite sp = s_sprFonts[0];
				
				cSprite decorative_cartouche;
				decorative_cartouche = GetSprite(1, 2);
				decorative_cartouche.PaintFrame(s_g, 41, 0, 0, 0, 0, 0);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65685), 120, 4, 17);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65658 + s_level), 120, 17, 17);
				
				sp.SetCurrentPalette(6);
				sp.Str_DrawString(s_g, GetString(65687), 120, 80, 17);

				shrekSprite.PaintAFrame(s_g, 0, s_levelIntroShrekAFrame, 120, 147, 0, 0, 0);
				
				int rewardFrameCount = rewardSprite.GetAFrames(60);
				rewardSprite.PaintAFrame(s_g, 60, rewardFrameCount - 1, 120, 230, 0, 0, 0);

				sp.SetCurrentPalette(6);
				sp.Str_DrawText(s_g, GetString(65686), 120, 250, 16777233, 240, 0, -1);

				decorative_cartouche.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
				DrawBlinkingText(8, 120, 283, 17, 0, 0, 6);
				break;
			}
			case 2:
				s_levelIntroShrekAFrame = 0;
				s_levelIntroShrekTime = 0;
				GiveReward(1);
				StartChestRewardEffect();
				break;
			case 3:
				EndChestRewardEffect();
				break;
			}
			break;
		}
		case 26: {
			cSprite collectibleSprite = s_sprites[cActor.s_rareCollectiblesSpriteId];
			switch (event) {
			case 0:
				if (s_level != 3 && s_level != 11) {
					int collectibleFrameCount = collectibleSprite.GetAFrames(0);
	
					if (s_levelIntroCollectibleTime++ >= collectibleSprite.GetAFrameTime(0,
							s_levelIntroCollectibleAFrame)) {
						s_levelIntroCollectibleTime = 1;
	
						s_levelIntroCollectibleAFrame++;
						if (s_levelIntroCollectibleAFrame >= collectibleFrameCount) {
							s_levelIntroCollectibleAFrame = 0;
						}
					}
				}
				
				if (IsAnyKeyPressed()) {
					boolean skipFade;
					// These levels start without the radial fade.
					switch (s_level) {
					case 0:
					case 3:
					case 4:
					case 6:
					case 8:
					case 10:
					case 11:
						skipFade = true;
						break;
					default:
						skipFade = false;
					}
					
					if (skipFade == false) {
						StartRadialFade();
					}
					SwitchState(10);
				}
				break;
			case 1: {
				s_g.setClip(0, 0, 240, 298);

				if (s_menuBackgroundSprite != null) {
					s_menuBackgroundSprite.SetCurrentPalette(1);
					s_menuBackgroundSprite.PaintFrame(s_g, 0, 120, 149, 0, 0, 0);
				} else {
					DrawBackBuffer(s_g, 0, 0);
				}
				
				s_g.setClip(0, 151, 240, 124);
				s_g.drawImage(s_splashAlphaImage, 0, 152, 0);
				s_g.setColor(0xaaaaaa);
				s_g.drawLine(0, 152, 240, 152);
				s_g.drawLine(0, 274, 240, 274);
				
				s_g.setClip(0, 0, 240, 298);
				
				cSprite decorative_cartouche;
				decorative_cartouche = GetSprite(1, 2);
				decorative_cartouche.PaintFrame(s_g, 41, 0, 0, 0, 0, 0);

				cSprite spr = s_sprFonts[0];
				spr.SetCurrentPalette(6);
				spr.Str_DrawString(s_g, GetString(65646 + s_level), 120, 3, 17);

				int translation_id = 65556 + s_level;
				// Levels 3 and 11 have no rare collectible, so that part of the intro is not
				// drawn.
				if (s_level != 3 && s_level != 11) {
					spr.Str_DrawString(s_g, GetString(translation_id), 120, 45, 17);
				}
				
				spr.SetCurrentPalette(9);
				spr.Str_DrawString(s_g, GetString(65658 + s_level), 120, 17, 17);
	
				spr.Str_DrawText(s_g, GetString(65567 + s_level), 120, 58, 16777233, 230, 0, -1);
				
				if (s_level != 3 && s_level != 11) {	
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65682), 120, 159, 17);
	
					spr.SetCurrentPalette(0);
					spr.Str_DrawText(s_g, GetString(65670 + s_level), 120, 174, 17, 240, 0, -1);
	
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65683), 120, 203, 17);

					spr.SetCurrentPalette(0);
					spr.Str_DrawString(s_g, GetString(65684), 120, 218, 17);
	
					spr.SetCurrentPalette(9);
					cSprite.Str_SetEscapedDigitValue(5, 0);
					spr.Str_DrawString(s_g, GetString(24), 95, 258, 17);
					spr.Str_DrawString(s_g, GetString(32), 105, 258, 17);
	
					collectibleSprite.PaintAFrame(s_g, 0,
							s_levelIntroCollectibleAFrame, 131, 268, 0, 0, 0);
				} else {
					spr.SetCurrentPalette(9);
					spr.Str_DrawString(s_g, GetString(65682), 120, 195, 17);
	
					spr.SetCurrentPalette(0);
					spr.Str_DrawText(s_g, GetString(65670 + s_level), 120, 210, 17, 240, 0, -1);
				}
 
				decorative_cartouche.PaintFrame(s_g, 3, 0, 280, 0, 0, 0);
				
				DrawBlinkingText(8, 120, 283, 17, 0, 0, 6);	
				break;
			}
			case 2:
				s_levelIntroShrekAFrame = 0;
				s_levelIntroShrekTime = 0;
				s_levelIntroCollectibleAFrame = 0;
				s_levelIntroCollectibleTime = 0;
				break;
			}
			break;
		}
		default:
			break;
		}
		
		// Runs after the state switch, so every enter handler is followed by a full repaint on the
		// next paint, even if the handler cleared the flag itself.
		if (event == 2)
			s_needFullRedraw = true;
	}
}
