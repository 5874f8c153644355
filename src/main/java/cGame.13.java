import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////////
// Main game canvas class And Core Mechanics
////////////////////////////////////////////////////////////////////////////////////
final class cGame extends Canvas implements Runnable {

static cGame s_game;

static cSprite[] s_sprFonts;

public static cSprite[] s_sprites = new cSprite[104];

public static cActor s_player;

private static byte[] m_loadedActorsState; // byte buffer to be used for keeping the persistent state data for all loaded actors

public static byte[] m_spawnPointsState = new byte[64];

private static int[] s_savedPlayerProperties = new int[10],
						s_savedscoreData = new int[12],
						s_playerProperties = new int[10];

private static int s_playerPropertiesChanged, s_playerRewards;

private static int m_CountdownTimer = -1;

private static byte[] m_hiddenRegionsState; // state of the hidden regions of the level

// HUD

private static cActor[] s_hudAnims = new cActor[4]; // HUD items (4 max)

private static cActor s_hudShrekAnimActor;

private static int s_currentHudShrekAnim = -1;

private static int s_heartsToReplenish;

static int[] s_scoreData = new int[12];

private static int m_CurrentState = -1;

static Graphics s_g;

private static int s_fadeFrames = 0;

// Camera

public static int s_cameraX, s_cameraY;

public static int[] s_cameraBounds = new int[] { 120, 127, 120, 127 };

private static int[] s_cameraBoundsSaved = new int[4];

private static int s_cameraXSaved, s_cameraYSaved;

private static int s_menuTextPosY;

private static int s_menuID, s_level;

public static int s_levelDifficulty;

static cActor[] m_activeActors; // Actors that are allocated, active and currently onscreen

static int m_activeActorsCount;

// camera positions accounting for parallax

private static int[][] s_layerCameraPosition = new int[5][2];

private static short[] s_gameObjectsRawDataOffsets; // meta data for each game object

private static byte[] s_gameObjectsModifiedActorFlags; // used to record persistent flag change state for loaded actors

static int s_mapWidth, s_mapHeight;

private static byte[] s_currentDialogString; // current dialog lines (refernece to static string)

private static boolean s_dialogIsDirty;


private static int[] s_parallaxScaleFactors;

private static int[] s_dialogAuthorInfos;

private static int[][] Dialogs;

////////////////////////////////////////////////////////////////////////////////////
// Pointer
////////////////////////////////////////////////////////////////////////////////////

private static int s_pointerX, s_pointerY;

////////////////////////////////////////////////////////////////////////////////////
// Camera Code
////////////////////////////////////////////////////////////////////////////////////

private static void RefreshLayerCameraPosition() {
	// Figure out parallaxing scroll
	int cameraY, cameraX, mulX, divX, mulY, divY;
	// The main camera is clamped first so that every layer scales from a position already inside
	// the map; 120 and 127 are the offsets the clamps and the parallax formula measure from.
	cameraX = s_cameraX = ConstraintToRange(s_cameraX, 120, s_mapWidth - 120);
	cameraY = s_cameraY = ConstraintToRange(s_cameraY, 127, s_mapHeight - 127);
	for(int i = 0; i < 5; i++) {
		cameraX = s_cameraX;
		cameraY = s_cameraY;
		if(i < 3) {
			// Each level owns 12 factors, 4 per parallax layer in the order mulX, divX, mulY,
			// divY; only layers 0 to 2 scroll at their own rate, and layers 3 and 4 follow the
			// main camera.
			int offset = (s_level * 12) + (i * 4);
			mulX = s_parallaxScaleFactors[offset++];
			divX = s_parallaxScaleFactors[offset++];
			// The offset from the minimum is scaled, not the absolute position, so every layer
			// agrees at the left edge. With mulX 1, divX 2 and s_cameraX 320: (200 * 1 / 2) + 120
			// = 220.
			cameraX = (((s_cameraX - 120) * mulX) / divX) + 120;
			cameraX = ConstraintToRange(cameraX, 120, s_mapWidth - 120);
		}
		if(i < 3) {
			int offset = (s_level * 12) + (i * 4) + 2;
			mulY = s_parallaxScaleFactors[offset++];
			divY = s_parallaxScaleFactors[offset++];
			cameraY = (((s_cameraY - 127) * mulY) / divY) + 127;
			cameraY = ConstraintToRange(cameraY, 127, s_mapHeight - 127);
		}
		s_layerCameraPosition[i][0] = cameraX;
		s_layerCameraPosition[i][1] = cameraY;
	}
}

static int GetLayerCenterCameraX(int layer) {
	// Return camera co-ords for par rendering, or if invalid, the main camera
	if(layer < 5 && layer >= 0) {
		return s_layerCameraPosition[layer][0];
	}
	return s_cameraX;
}
static int GetLayerCenterCameraY(int layer) {
	// Return camera co-ords for par rendering, or if invalid, the main camera
	if(layer < 5 && layer >= 0) {
		return s_layerCameraPosition[layer][1];
	}
	return s_cameraY;
}

////////////////////////////////////////////////////////////////////////////////////
// Active Actor Storage, Manipulation, Painting
////////////////////////////////////////////////////////////////////////////////////

static void AddActorToActiveActorsList(cActor actor) {
	// Adds an actor to be painted in this frame
	if(actor == null)
		return;
	// Refresh the actor's range result before testing it
	actor.OnScreenTest();
	// Only actors with flag 0x20 are listed; out-of-range actors (m_RangeResult above 1) are kept
	// only if 0x10 or 0x20000 is also set.
	if((actor.m_ActorFlags & 0x20) == 0)
		return;
	if(actor.m_RangeResult > 1 && (actor.m_ActorFlags & 0x20010) == 0)
		return;
	m_activeActors[m_activeActorsCount++] = actor;
}

private static void PaintActiveActors(int layer) {
	// Paints all active actors who have the current tile layer as z_order. If layer is negative paint all.
	cActor actor;
	for(int a = 0; a < m_activeActorsCount; a++) {
		// Actors without flag 0x80 stay in the list but are not painted.
		if(((actor = m_activeActors[a]).m_ActorFlags & 0x80) == 0)
			continue;
		if(layer < 0 || layer == actor.m_z_order) {
			m_activeActors[a].Paint();
		}
	}
}

private static int m_dangerActorId = -1,
					m_dangerScaling = 15,
					m_dangerZoom = 20;
private static boolean s_flashScreen = false;


////////////////////////////////////////////////////////////////////////////////////
// Dialog Code
////////////////////////////////////////////////////////////////////////////////////

private static int s_currentDialogStringIndex, s_currentDialogID,
					s_dialogTimer, s_dialogTime, 
					s_dialogDisplayType, // -1 = none, 2 = in-game box, 3 = scrolling menu text
					s_dialogLineStart, s_dialogLineEnd, s_dialogLineDrawn;
private static int[][] s_DialogDisplayContexts;

private static int s_listBoxAnswer;
private static boolean s_isListBoxAnswered;
private static int s_listBoxTitleID;
private static Image s_splashAlphaImage, s_splashAlphaImage_temp;
private static int[][] TextPages;
private static boolean s_isScrolling;
private static int s_scrollingHeight, s_scrollingSpeed, s_dialogscrollingHeigt, s_scrollStrID, s_scrollTotalLines;
private static boolean s_isLeftPressed, s_isRightPressed;

private static void ReSpawnShrek() {
	// Restore the player and the level to the last saved state
	s_player = cActor.s_savedMC;
	cActor.StopAllAnims();
	m_CountdownTimer = -1;
	// All live actor and spawn state is rolled back to the last save before the player is
	// respawned.
	DemoteAllCurrentStateToSavedState(m_loadedActorsState, m_loadedActorsState.length);
	DemoteAllCurrentStateToSavedState(m_spawnPointsState, m_spawnPointsState.length);
	// The loop covers one entry fewer than the offsets table.
	int objectCount = s_gameObjectsRawDataOffsets.length - 1;
	for(int i = 0; i < objectCount; i++) {
		s_gameObjectsModifiedActorFlags[i] = 0;
	}
	cActor.ResetAllSavedSubBlockInfo();
	// The maximum health (property 8) must be restored before property 3 is refilled from it
	// below.
	SetPlayerProperty(8, s_savedPlayerProperties[8], false);
	SetPlayerProperty(1, GetRareItemPiecesFromSave(s_levelDifficulty), false);
	// Refill health to the maximum
	SetPlayerProperty(3, s_playerProperties[8], false);
	SetPlayerProperty(0, s_savedPlayerProperties[0], false);
	s_playerRewards = 0;
	// The counter is raised in the saved copy first so the increment survives the copy into
	// s_scoreData and later respawns.
	s_savedscoreData[11]++;
	System.arraycopy(s_savedscoreData, 0, s_scoreData, 0, s_savedscoreData.length);
	if(m_hiddenRegionsState != null) {
		for(int i = 0; i < m_hiddenRegionsState.length; i++) {
			m_hiddenRegionsState[i] = 0;
		}
	}
	// ResetCamera runs before the saved bounds and position are copied back, so those saved values
	// win.
	ResetCamera();
	s_player.MCReSpawn();
	System.arraycopy(s_cameraBoundsSaved, 0, s_cameraBounds, 0, 4);
	s_cameraX = s_cameraXSaved;
	s_cameraY = s_cameraYSaved;
	if(!IsFlyingLevel(s_level)) {
		UpdateCamera(false);
	}
	s_drawBlackEdge = 0;
	RemoveEntities(false);
}

private static void DrawDialog() {
	if(s_currentDialogString == null)
		return;
	// The in-game box is repainted only when dirty; scrolling text is redrawn every frame.
	if(!s_dialogIsDirty && s_dialogDisplayType == 2)
		return;
	cSprite highlightSprite, spr;
	int frame, wrappedLineCount;
	if(s_dialogDisplayType == 2) {
		// In game dialogs closed if selected on touch screen
		if(pointerIn(0, 0, 240, 298) && (s_pointerY <= 278 || s_pointerX >= 40 && s_pointerX <= 200) && m_CurrentState != 16 && ((s_menuID != 4) || (GetParentState(m_CurrentState) != 16))) {
			// A touch inside the play area acts as key code 53 (Canvas.KEY_NUM5), except over the
			// bottom corners below y 278 and outside the pause states.
			s_game.keyPressed(53);
		}
		// The box covers the bottom 52 rows, from y 246 to 298.
		s_g.setClip(0, 182 + 64, 240, 52);
		DrawGradient(s_g, 0, 182 + 64, 240, 52, 0, 0, false, false);
		s_g.setColor((0x8d << 16) | (0xC6 << 8) | (0x3F));
		s_g.drawLine(0, 182 + 64 + 1, 240, 182 + 64 + 1);
		s_g.setColor((0x8d << 16) | (0xC6 << 8) | (0x3F));
		s_g.drawLine(0, 182 + 64 + 50, 240, 182 + 64 + 50);

		// s_dialogAuthorInfos holds 3 ints per author (resource ID, sub ID, frame), indexed by the
		// second entry of the current pair; any negative value skips the portrait.
		int resID = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3)];
		int subID = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3) + 1];
		frame = s_dialogAuthorInfos[(Dialogs[s_currentDialogID][s_currentDialogStringIndex + 1] * 3) + 2];
		if(resID >= 0 && subID >= 0 && frame >= 0 && (spr = GetSprite(subID, resID)) != null) {
			spr.PaintAFrame(s_g, frame, 0, 46, 182 + 64 + 49, 0, 0, 0);
		}

		highlightSprite = GetSprite(1, 2);
		highlightSprite.PaintAFrame(s_g, 7, 0, 233, 261, 0, 0, 0);
		
	} else if(s_dialogDisplayType == 3) {
		if(pointerHW(0, 0, 240, 298) && (s_pointerY <= 278 || s_pointerX >= 40 && s_pointerX <= 200)) {
			s_game.keyPressed(53);
		}
	}
	int[] displayContext = s_DialogDisplayContexts[s_dialogDisplayType];
	spr = s_sprFonts[displayContext[0]];
	int gap = displayContext[8];
	int posY;
	if(s_dialogDisplayType == 3) {
		// Scrolling text draws every wrapped line from the start and moves it with
		// s_scrollingHeight instead of paging.
		wrappedLineCount = s_dialogLineEnd;
		posY = s_menuTextPosY + s_scrollingHeight;
	} else {
		int remainingLines = s_dialogLineEnd - s_dialogLineStart;
		wrappedLineCount = remainingLines;
		if (wrappedLineCount > displayContext[7]) {
			wrappedLineCount = displayContext[7];
		}
		// Never leave a single orphan line for the next page. With 5 lines left and a page of 4,
		// draw 3 so the final page holds 2.
		if(remainingLines - wrappedLineCount == 1)
			wrappedLineCount--;
		posY = displayContext[4];
	}
	spr.SetCurrentPalette(displayContext[1]);
	int posX = displayContext[3];
	int maxLineWidth = displayContext[5];
	
	if(s_dialogDisplayType == 3) {
		s_g.setClip(0, 35, 240, 228);
	}
	s_dialogLineDrawn = spr.Str_DrawDialogText(s_g, s_currentDialogString, posX, posY, gap, maxLineWidth, s_dialogLineStart, wrappedLineCount, displayContext[2]);
}

private static void ForceDialogRedraw() {
	if(s_dialogDisplayType == 3 && m_CurrentState != 19 && m_CurrentState != 24) {
		// States 19 and 24 keep their scroll position; all others restart the text at y 263.
		s_menuTextPosY = 263;
	}
	s_dialogIsDirty = true;
}

private static void StartDialog(int dialogID, int duration, int displayType) {
	// Launch a dialog
	cSprite.Str_InitHighlight();
	s_currentDialogID = dialogID;
	s_dialogTimer = duration;
	s_dialogTime = duration;
	s_dialogDisplayType = displayType;
	// Starts at -2 so that the NextDialogString call below lands on pair 0.
	s_currentDialogStringIndex = -2;
	s_dialogLineStart = 0;
	s_dialogLineEnd = 0;
	s_dialogLineDrawn = 0;
	if(s_dialogDisplayType == 3) {
		s_menuTextPosY = 263;
		s_scrollingHeight = 0;
		s_scrollingSpeed = 0;
		// Scrolling text starts with the whole 298-pixel screen blacked out at once.
		ForceInstantBlackEdge(298);
	}
	NextDialogString();
}

private static void EndDialog() {
	// End a dialog prematurely
	if(s_dialogDisplayType == 2) {
		// In game, force a full HUD redraw
		s_playerPropertiesChanged = ~0;
	} else if(s_dialogDisplayType == 3) {
		// Scrolling text, remove the black edge at once
		s_fadeFrames = 4;
		ForceInstantBlackEdge(0);
	}
	s_currentDialogString = null;
	s_dialogDisplayType = -1;
	cSprite.Str_InitHighlight();
}

private static void NextDialogString() {
	// Calls to advance the string
	s_dialogIsDirty = true;
	// Lines remain in the current string, so turn the page by the number of lines actually drawn
	// last time.
	if((s_dialogLineStart + s_dialogLineDrawn) < s_dialogLineEnd) {
		s_dialogLineStart += s_dialogLineDrawn;
		return;
	}
	// Dialogs holds pairs of (string ID, author index), so each step skips 2; a negative string ID
	// ends the dialog and leaves s_currentDialogString null.
	s_currentDialogStringIndex += 2;
	s_currentDialogString = null;
	if(Dialogs[s_currentDialogID][s_currentDialogStringIndex] >= 0) {
		s_currentDialogString = GetString(Dialogs[s_currentDialogID][s_currentDialogStringIndex]);
	}
	if(s_currentDialogString != null) {
		// Wrap text
		int[] displayContext = s_DialogDisplayContexts[s_dialogDisplayType];
		cSprite spr = s_sprFonts[displayContext[0]];
		s_dialogLineEnd = spr.Str_WrapText(s_currentDialogString, 0, (cSprite.Str_GetStringLen(s_currentDialogString) - 1), displayContext[5], cSprite.s_linesBuffer);
		s_dialogLineStart = 0;
		s_dialogLineDrawn = 0;
	}
}

////////////////////////////////////////////////////////////////////////////////////
// Gradient Drawing
////////////////////////////////////////////////////////////////////////////////////

private static void DrawGradient(Graphics g, int x, int y, int width, int height, int colorA, int colorB, boolean axis, boolean mirror) {
	// NOTE: THIS FUNCTION DOES NOT SET CLIPRECT TO THE FULL SCREEN!!!
	int r, b, gb;
	int stepR, stepB, stepG, colorAr, colorAb, colorAg;
	if(colorA == colorB) {
		g.setColor(colorA);
		// Rows are always filled across the full 240 width from the left edge; x and width are not
		// used for filling.
		g.fillRect(0, y, 240, height);
		return;
	}
	
	int count = height;
	int endY = y + height;
	int mirrorThreshold = endY;
	
	// Extract the rgb components from each color
	colorAr = (colorA >> 16) & 0xFF;
	colorAg = (colorA >> 8) & 0xFF;
	colorAb = colorA & 0xFF;
	
	// Calculate the init rgb step values
	stepR = ((((colorB >> 16) & 0xFF) - colorAr) << 7) / count;
	stepG = ((((colorB >> 8) & 0xFF) - colorAg) << 7) / count;
	stepB = (((colorB & 0xFF) - colorAb) << 7) / count;
	
	// Running color components in fixed point (<< 7)
	r = colorAr << 7;
	gb = colorAg << 7;
	b = colorAb << 7;
	
	for(int i = y; i < endY; i++) {
		if(i > mirrorThreshold) {
			mirrorThreshold = endY;
			stepR *= -1;
			stepG *= -1;
			stepB *= -1;
		}
		g.setColor(0xFF000000 | (r >> 7) << 16 | (gb >> 7) << 8 | (b >> 7));
		g.fillRect(0, i, 240, 1);
		r += stepR;
		gb += stepG;
		b += stepB;
	}
}

////////////////////////////////////////////////////////////////////////////////////
// Black Edge
////////////////////////////////////////////////////////////////////////////////////

private static int s_drawBlackEdge, s_drawBlackEdgeCur;

private static boolean IsUpdatingBlackEdge() {
	return (s_drawBlackEdgeCur != s_drawBlackEdge);
}

private static void ForceInstantBlackEdge(int depth) {
	s_drawBlackEdge = s_drawBlackEdgeCur = depth;
}

public static boolean HasBlackEdgeActive() {
	return (s_drawBlackEdgeCur != 0);
}

private static void UpdateBlackEdge() {
	if(s_drawBlackEdge == s_drawBlackEdgeCur) return;
	
	int delta = s_drawBlackEdge - s_drawBlackEdgeCur;
	// The edge moves 10 pixels per frame and snaps once within 10. Growing from 0 to 298 takes 30
	// calls: 29 steps to 290, then a snap.
	if(delta > -10 && delta < 10) {
		s_drawBlackEdgeCur = s_drawBlackEdge;
	} else {
		s_drawBlackEdgeCur += (delta > 0 ? 10 : -10);
	}
	
	if(delta < 0) {
		// The black edge is shrinking and uncovers the status panel, so force a refresh of the status panel
		s_playerPropertiesChanged = ~0;
	}
}

private static void DrawBlackEdge() {
	if(s_drawBlackEdgeCur <= 0) return;

		
	s_g.setClip(0, 0, 240, 298);
	s_g.setColor(0);
	s_g.fillRect(0, 0, 240, s_drawBlackEdgeCur);
	// The bottom bar is skipped while a clean in-game dialog is shown, because that box is not
	// repainted until dirty and the bar would cover it.
	if(s_dialogIsDirty || s_dialogDisplayType != 2)
		s_g.fillRect(0, (298 - s_drawBlackEdgeCur), 240, s_drawBlackEdgeCur);
}


////////////////////////////////////////////////////////////////////////////////////
// Draw Interface Code
////////////////////////////////////////////////////////////////////////////////////


private static void DrawInterface() {
	cSprite spr;
	// Draw the bgbar always
	s_g.setClip(0, 0, 240, 43);
	if(s_playerPropertiesChanged == ~0) {
		DrawInterfaceBG(0, 0, 240, 43);
	}
	
	// Hearts
	System.out.println("hanghanghang");
	if((s_playerRewards & 8) != 0 || (s_heartsToReplenish > 0 && s_hudAnims[3] == null)) { // Give a life point
		int health = s_playerProperties[3];
		// Health counts half hearts, 2 per heart. With health 5 and nothing pending this gives 1,
		// so the animation targets the heart at index (5 - 2) / 2 = 1, x = 80 + 13 + 6 = 99.
		s_heartsToReplenish = (health % 2) - s_heartsToReplenish;
		if(s_heartsToReplenish != 0)
			health -= (s_heartsToReplenish << 1);
		else
			health -= 1;
		int x, y;
		// Hearts 0 to 2 sit on the top row at x = 80 + 13 * index; later hearts go on a second row
		// at y 12, shifted right by 6.
		if(health / 2 < 3) {
			x = 80 + (health / 2) * 13 + 6;
			y = 0;
		} else {
			x = 86 + ((health - 6) / 2) * 13 + 6;
			y = 12;
		}
		s_hudAnims[3] = cActor.StartAnim(GetSprite(12, 2), 19, x , y + 13, 3, 401408);
		s_playerRewards &= ~8;
	}
	cActor anim;
	if((anim = s_hudAnims[3]) != null) {
		// Whether the animation ends or is flagged 0x1000, the hearts are marked dirty so the
		// final frame is replaced by the static one.
		if(anim.IsAnimEnded() || (anim.m_ActorFlags & 0x1000) != 0) {
			s_playerPropertiesChanged |= 8;
			s_hudAnims[3].StopAnim();
			s_hudAnims[3] = null;
		} else {
			s_playerPropertiesChanged |= 8;
		}
	}
	if(s_playerPropertiesChanged == ~0 || s_hudShrekAnimActor != null) { // Changes??
		if(s_hudShrekAnimActor != null && s_hudShrekAnimActor.m_nCurrentAnim == -1) // Has the HUD animation ended?
		{
			s_hudShrekAnimActor.StopAnim();
			s_hudShrekAnimActor = null;
		}
		if(s_hudShrekAnimActor == null && s_currentHudShrekAnim != -1) // Restart?
		{
			s_hudShrekAnimActor = cActor.StartAnim(GetSprite(1, 2), s_currentHudShrekAnim, 2 /*LEFTOFFSET*/, 0, 14, 401408);
			// Cleared so the requested animation starts only once.
			s_currentHudShrekAnim = -1;
		}
		
		DrawInterfaceBG(18, 0, 53, 40);

		// Draw the HUD animation or the static frames
		// Check whether we are in the pause menu or in game
		s_g.setClip(0, 0, 240, 43);
		if(s_hudShrekAnimActor != null) {
			s_hudShrekAnimActor.DrawAnim(false);
		} else if(s_player.m_actorType != 50 && s_player.m_actorType != 51) {
			int givenFrame = 0;
			if (m_CurrentState != 16 && (s_menuID != 4 || GetParentState(m_CurrentState) != 16)) {
				// In game
				givenFrame = s_player.m_actorType == 0 ? 15 : 18;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 2 /*LEFTOFFSET*/, 0, 0, 0, 0);
				givenFrame = s_player.m_actorType == 0 ? 20 : 19;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 47, 16, 0, 0, 0);
			} else {
				// In menu
				givenFrame = s_player.m_actorType == 0 ? 39 : 38;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, 0, 0, 0, 0, 0);
				givenFrame = s_player.m_actorType == 0 ? 38 : 39;
				int offset = s_player.m_actorType == 0 ? 47 : 35;
				GetSprite(1, 2).PaintFrame(s_g, givenFrame, (offset-2), 0, 0, 0, 0);
			}
		} else if (m_CurrentState != 16 && (s_menuID != 4 || GetParentState(m_CurrentState) != 16)) {
			// In game
			int givenFrame = s_player.m_actorType == 50 ? 42 : 43;
			GetSprite(1, 2).PaintFrame(s_g, givenFrame, 10, 0, 0, 0, 0);
		} else {
			// In menu
			int givenFrame = s_player.m_actorType == 50 ? 44 : 45;
			GetSprite(1, 2).PaintFrame(s_g, givenFrame, 10, 0, 0, 0, 0);
		}
		s_g.setClip(0, 0, 240, 43);
	}
	
	if (HasPlayerPropertyChanged(0) || 
		HasPlayerPropertyChanged(1) || 
		HasPlayerPropertyChanged(3) || 
		HasPlayerPropertyChanged(8)) { // Status panel changed??
		int i, v =0, f, a, b;
		i = s_playerProperties[1];
		spr = GetSprite(1, 2);
		DrawInterfaceBG(110, -2, 130, 42);

		// Draw the rare item frame
		spr.PaintFrame(s_g, 4, 135, 3, 0, 0, 0);
		
		// Draw the rare item pieces that are collected
		for (b = 0; b < 10; b++) {
			// Bit b of property 1 marks rare item piece b as collected, for up to 10 pieces.
			if ((i & (1<<b)) != 0) {
				spr.PaintFrame(s_g, 5 + b, 135, 3, 0, 0, 0);
			}
		}
		
		// Next draw the collectable count
		i = s_playerProperties[0];
		s_g.setClip(0, 0, 240, 43);
		spr = s_sprites[cActor.s_generalCollectableSpriteId];
		f = 3;
		
		spr.PaintFrame(s_g, f, 210, 11, 0, 0, 0);
		s_g.setClip(0, 0, 240, 43);
		s_sprFonts[0].SetCurrentPalette(6);
		s_sprFonts[0].Str_DrawString(s_g, GetString(32), 193, 27, 0);
		cSprite.Str_SetEscapedDigitValue(i,0);
		s_sprFonts[0].Str_DrawString(s_g, GetString(26), 193, 27, 8);
		
		// Finally draw the hp level of the player
		i = s_playerProperties[8];
		DrawInterfaceBG(70, 0, 59, 14);
		f = a = b = 0;
		spr = GetSprite(1, 2);
		a = s_playerProperties[3] - (s_heartsToReplenish << 1);
		for (v=0; v < i; v+=2) {
			// Frame 31 is a full heart, 33 a half heart and 32 an empty one; health still pending
			// replenishment is drawn as missing.
			if (v < a) {
				if (v + 1 < a) {
					f = 31;
				} else {
					f = 33;
				}
			} else {
				f = 32;
			}
			int x, y;
			if (b < 3) {
				x = 80 + (b) * 13;
				y = 0;
			} else {
				x = 86 + (b-3) * 13;
				y = 12;
			}
			spr.PaintFrame(s_g, f, x, y, 0, 0, 0);
			b++;
		}
	}// end hp
	
	if (HasPlayerPropertyChanged(5)) {
		int x = 0, y = 0;
		
		if (s_player.m_actorType != 50 && s_player.m_actorType != 51) {
			x = 78;
			y = 90;
		} else {
			x = 58;
			y = 70;
		}
		DrawInterfaceBG(x, 26, 13, 12);
		s_sprFonts[0].SetCurrentPalette(6);
		s_sprFonts[0].Str_DrawString(s_g, GetString(32), x, 28, 0);
		cSprite.Str_SetEscapedDigitValue(s_playerProperties[5],0);
		DrawInterfaceBG(y, 28, 17, 20);
		s_sprFonts[0].Str_DrawString(s_g, GetString(24), y, 28, 0);
	}
	
	// Change flags are cleared only after drawing, so the next frame repaints just what changes
	// again.
	s_playerPropertiesChanged = 0;
}
}
