import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class cGame extends Canvas implements Runnable
{
	static GloftSHKP	s_midlet;

     // Font sprites.
	static cSprite[] s_sprFonts;

	public static cActor s_player;
	private static int s_playerPropertiesChanged;
	private static boolean s_isPlayingStartUpCinematic;

	private static int s_level;
	public static int s_levelDifficulty;

    // Sprite rectangle for transformed sprites.
    static int[] m_SpriteRect = new int[4];

	private static int GetParentState(int state) {
		// For the current state, the parent is the top of the stack. Otherwise it is the entry
		// below the first match. Index 0 is never matched because it has no entry below it.
		// Returns -1 when the state is not found.
		if (m_CurrentState == state) {
			return s_stack_state[s_stackPos];
		} else {
			for (int i = 1; i <= s_stackPos; i++) {
				if (s_stack_state[i] == state) {
					return s_stack_state[i - 1];
				}
			}
		}
		return -1;
	}

	// State log stack:
	private static int[] s_stack_state			= new int[8];
	private static int[] s_stack_menu			= new int[8];
	private static int[] s_stack_menu_pos		= new int[8];
	private static int s_stackPos				= -1;
	private static int s_menuID;
	private static int s_menuIndex;
	private static boolean s_needFullRedraw;

	private static void PushState(int state) {
		s_stackPos++;
		// The stack stores the state being left, together with its menu and menu position.
		s_stack_state[s_stackPos] = m_CurrentState;
		s_stack_menu[s_stackPos] = s_menuID;
		s_stack_menu_pos[s_stackPos] = s_menuIndex;
		
		m_CurrentState = state;
		m_StateTick = 0;
		UpdateState(m_CurrentState, 2);
	}

	private static void PopState() {
		UpdateState(m_CurrentState,	3);

		m_CurrentState = s_stack_state[s_stackPos];
		s_menuID = s_stack_menu[s_stackPos];
		int savedMenuIndex = s_stack_menu_pos[s_stackPos];

		s_stackPos--;
		m_StateTick = 0;
		SetMenuParams(s_menuID);
		// Assigned after SetMenuParams, so the saved position wins over anything that call puts in
		// s_menuIndex.
		s_menuIndex = savedMenuIndex;
		s_needFullRedraw = true;
	}

	private static int m_CurrentState = -1;
	static int m_StateTick;

	static Graphics s_g;

	public static void SwitchState(int state) {
		if (m_CurrentState >= 0) {
			UpdateState(m_CurrentState,	3);
		}

		m_CurrentState = state;
		m_StateTick = 0;
		// A plain switch resets the stack position to 0 rather than -1. Exit is only sent when a
		// valid state was current.
		s_stackPos = 0;
		UpdateState(m_CurrentState,	2);
	}

	private static long m_last = -1;
	private static int[] m_times = new int[10];
	private static int m_curtime = 0;

	public final void paint(Graphics g) {

		try {
			if (m_times != null) {
				long current = System.currentTimeMillis();
				// The first frame only sets m_last. Later frames fill a 10-entry ring of frame
				// times.
				if (m_last != -1) {
					m_times[m_curtime++] = (int) (current - m_last);
				}
				m_curtime %= m_times.length;
				m_last = current;
			}

			s_g = g;
			cActor.s_context = g;

			// UpdateState receives 1 to paint, 2 when a state is entered and 3 when it is left.
			UpdateState(m_CurrentState,	1);
			s_g = null;
			cActor.s_context = null;

			{
				Graphics clon = g;

				// Blacks out the frame just painted for s_fadeFrames frames. Afterwards the player
				// display and the whole screen are forced to redraw.
				if (s_fadeFrames > 0) {
					clon.setClip(0, 0, 240, 298);
					clon.setColor(0);
					clon.fillRect(0, 0, 240, 298);

					s_fadeFrames--;
					s_playerPropertiesChanged = -1;
					s_needFullRedraw = true;
				}
			}
		} catch (Error err) {
			Alert alert = new Alert("Exception");
			alert
			.setString(new StringBuffer().append("paint").append(
					err.toString()).toString());
			alert.setTimeout(3000);
			Display.getDisplay(s_midlet).setCurrent(alert);
		}
	}

	private static int s_fadeFrames = 0;

	private static void StartRadialFade() {
		s_fadeFrames = 4;
	}

	private static void CleanBackground(int color) {
		s_g.setColor(color);
		// Resets the clip first so the whole screen is filled.
		s_g.setClip(0, 0, 240, 298);
		s_g.fillRect(0, 0, 240, 298);
	}

	// The first argument is ignored; zero always takes part in the comparison.
	private static int Min(int a3, int a, int b, int c) {
		int min1 = (0 < a) ? 0 : a;
		int min2 = (b < c) ? b : c;
		if (min1 < min2) {
			return min1;
		}
		return min2;
	}

	// The first argument is ignored; zero always takes part in the comparison.
	private static int Max(int b3, int a, int b, int c) {
		int max1 = (0 > a) ? 0 : a;
		int max2 = (b > c) ? b : c;
		if (max1 > max2) {
			return max1;
		}
		return max2;
	}

	private static int[] s_zoomBuffer1 = null;
	private static int[] s_zoomBuffer2 = null;
	private static cActor s_pinocchioAnim;
	private static int s_endLevelState;
	private static int s_circleRadius;

	static void PaintZoomedAnimOrFrame(cSprite sprite, int anim, int frame, int x, int y, int modifiers, int scale,
			int rotation) {
		if (scale == 100 && rotation == 0) {
			if (anim != -1) {
				sprite.PaintAFrame(s_g, anim, frame, x, y, modifiers, 0, 0);
			} else {
				sprite.PaintFrame(s_g, frame, x, y, modifiers, 0, 0);
			}
		} else {
			GetAnimOrFrameRect(sprite, anim, frame, modifiers);
			int rx = m_SpriteRect[0];
			int ry = m_SpriteRect[1];
			int rw = m_SpriteRect[2];
			int rh = m_SpriteRect[3];
			if (rw <= 0 || rh <= 0) {
				return; // Nothing to paint.
			}
			Image frameHost = Image.createImage(rw, rh);
			Graphics graphics = frameHost.getGraphics();
			graphics.setColor(0xFF00FF); // Pink
			graphics.fillRect(0, 0, rw, rh);
			if (anim == -1) {
				sprite.PaintFrame(graphics, frame, -rx, -ry, modifiers, 0, 0);
			} else {
				sprite.PaintAFrame(graphics, anim, frame, -rx, -ry, modifiers, 0, 0);
			}
			// The zoom buffers are reused across calls and only grow when too small, so they can
			// be longer than rw * rh.
			if (s_zoomBuffer1 == null || s_zoomBuffer1.length < rw * rh)
				s_zoomBuffer1 = new int[rw * rh];
			frameHost.getRGB(s_zoomBuffer1, 0, rw, 0, 0, rw, rh);
			for (int i = 0; i < rw * rh; i++) {
				// The pink fill becomes fully transparent. The two darker magentas become black at
				// alpha 77, about 30% opacity. getDisplayColor is used because the device may
				// store a nearby colour.
				if ((s_zoomBuffer1[i] & 0xFFFFFF) == (graphics.getDisplayColor(0xFF00FF) & 0xFFFFFF)) // Pink
					s_zoomBuffer1[i] = 0;
				if ((s_zoomBuffer1[i] & 0xFFFFFF) == (graphics.getDisplayColor(0xBB00BB) & 0xFFFFFF)
						|| (s_zoomBuffer1[i] & 0xFFFFFF) == (graphics.getDisplayColor(0xB200B2) & 0xFFFFFF))
					s_zoomBuffer1[i] = (77 << 24);
			}

			int x1, y1, x2, y2;
			int sinr = Sin(rotation);
			// Cosine is taken as Sin shifted by 90, so rotation is in degrees.
			int cosr = Sin(rotation + 90);

			int sx = (sinr) * scale / 100;
			int sy = (cosr) * scale / 100;
			int isx = (sinr) * (100) / scale;
			int isy = (cosr) * (100) / scale;

			// The frame's corners are (0,0), (x1,y1), (x2,y2) and (x3,y3) in 1<<14 fixed point;
			// Min and Max always include zero so the corner at the origin counts in the bounding
			// box.
			x1 = rw * sy - 0 * sx;
			y1 = rw * sx + 0 * sy;
			x2 = 0 * sy - rh * sx;
			y2 = 0 * sx + rh * sy;

			int x3 = x1 + x2, y3 = y1 + y2;
			int minX = Min(0, x1, x2, x3);
			int minY = Min(0, y1, y2, y3);
			x2 = Max(0, x1, x2, x3) - minX;
			y2 = Max(0, y1, y2, y3) - minY;

			x1 = (minX) >> 14;
			y1 = (minY) >> 14;
			// Rounds the box size up to whole pixels and adds one. For example, 10 pixels at scale
			// 200 with a cosine term of 16384 gives 327680, which becomes 21.
			x2 = 1 + ((x2 + 16384 - 1) >> 14);
			y2 = 1 + ((y2 + 16384 - 1) >> 14);
			int[] buffer = s_zoomBuffer2;
			if (buffer == null || buffer.length < x2 * y2)
				buffer = s_zoomBuffer2 = new int[x2 * y2];
			// Map each destination pixel back into the source frame
			for (int _x = 0; _x < y2; _x++)
				for (int _y = 0; _y < x2; _y++) {
					int destX = _y + x1;
					int destY = _x + y1;
					// Each destination pixel is mapped back through the inverse scale (isx, isy),
					// so enlarging leaves no holes. Pixels that map outside the source stay
					// transparent.
					int srcX = ((destY * isx + destX * isy) >> 14);
					int srcY = ((destY * isy - destX * isx) >> 14);
					if ((0 <= srcX) && (srcX < rw) && (0 <= srcY)
							&& (srcY < rh)) {
						buffer[_y + x2 * _x] = s_zoomBuffer1[srcX + rw
						                                     * srcY];
					} else {
						buffer[_y + x2 * _x] = 0;
					}
				}
			int offX = rx * sy - ry * sx >> 14;
			int offY = rx * sx + ry * sy >> 14;
			try {
				s_g.drawRGB(buffer, 0, x2, x + offX + x1, y
						+ offY + y1, x2, y2, true);
			} catch (Exception e) {
			} catch (Error e) {
				int ax, ay;
				int aw, ah;
				int sx1, sy1;
				aw = x2;
				ah = y2;
				sx1 = 0;
				sy1 = 0;
				ax = x + offX + x1;
				ay = y + offY + y1;
				if (ax < 0) {
					aw += ax;
					sx1 = -ax;
					ax = 0;
				}
				if (ay < 0) {
					ah += ay;
					sy1 = -ay;
					ay = 0;
				}
				if (aw <= 0) {
					return; // Don't paint
				}
				if (ah <= 0) {
					return; // Don't paint
				}
				s_g.drawRGB(buffer, sx1 + sy1 * x2, x2, ax, ay, aw, ah, true);
			}
		}
	}

	private static int m_fwNum = 0;

	static final class Firework {
		Firework(int x, int y, int xv, int yv, int type, int t, int tw,
				int anim) {
			m_px = x;
			m_py = y;
			m_vx = xv;
			m_vy = yv;
			m_time = t;

			m_wait = tw;
			m_anim = anim;
			m_aframe = 0;
			m_ftime = 0;
			m_type = type;
		}

		final boolean Active() {
			return m_time > 0;
		}

		final void Update() {
			// If waiting for activation
			if (m_wait-- > 0)
				return;

			m_time--;

			cSprite sprite = cGame.GetSprite(47, 2);

			// Frame change
			int time = sprite.GetAFrameTime(m_anim, m_aframe);
			// A frame time of zero keeps the current frame forever.
			if (time > 0 && ++m_ftime >= time) {
				m_ftime = 0;
				m_aframe = (m_aframe + 1) % sprite.GetAFrames(m_anim);
			}

			// Moving
			m_px += m_vx;
			m_py += m_vy;
			// Each tick keeps 243/256 (about 95%) of the velocity and adds 25 to vy as gravity.
			// For example, vx 1024 becomes 972.
			m_vx = (int) ((m_vx * 243L) >> 8);
			m_vy = 25 + (int) ((m_vy * 243L) >> 8);
		}

		final void Draw(Graphics g) {
			if (m_wait > 0)
				return;

			cSprite spr = cGame.GetSprite(47, 2);

			// Positions use 8 fractional bits.
			spr.PaintAFrame(g, m_anim, m_aframe, m_px >> 8, m_py >> 8, 0,
					0, 0);
		}

		private int m_px;
		private int m_py;
		private int m_vx;
		private int m_vy;
		private int m_anim;
		private int m_aframe; // Anim frame
		private int m_ftime; // Frame time
		private int m_time;
		private int m_wait;
		int m_type;
	}

	private static int m_fwActive = 0;
	private static Firework[] m_fws = null;

	static int m_fwState;

	private static int[] RandomVec(int min, int max, int al, int ar) {
		int angle = Random(al, ar);
		long cos = Sin(angle + 90);
		long sin = Sin(angle);
		int length = Random(min, max);
		int x = (int) ((length * cos) >> 14);
		int y = (int) ((length * sin) >> 14);
		return new int[] { x, y };
	}

	private static void AddFirework(Firework fw) {
		if (m_fwNum < m_fws.length) {
			m_fws[m_fwNum++] = fw;
			++m_fwActive;
		}
	}

	private static boolean m_fwExplosion = false;

	private static void UpdateFireworks() {
		Firework fw;
		int time;

		switch (m_fwState) {
		case 0: // Initialization
			m_fwNum = 0;
			m_fwActive = 0;
			// This holds 5 rockets plus 50 sparks each, which is 255 entries. AddFirework drops
			// anything past the capacity.
			m_fws = new Firework[260];
			// Add some rockets
			for (int t = 0; t < 5; ++t) {
				int[] dir = RandomVec(4096, 4097, 250, 290); // Ascencion
				// vectors
				time = Random(10, 20);
				// 30720 >> 8 = 120 and 76288 >> 8 = 298, so rockets start at the bottom centre of
				// the 240x298 screen. Each one waits 10 ticks more than the one before.
				AddFirework(new Firework(30720, 76288, dir[0], dir[1],
						1, time, t * 10, 0));
			}
			m_fwState = 1;
			break;

		case 1: // Update
			// Do the explosion (Update)
			for (int i = m_fwNum - 1; i >= 0; --i) {
				fw = m_fws[i];
				if (fw.Active()) {
					fw.Update();
					if (!fw.Active()) {
						--m_fwActive; // Rocket deactivated
						if (fw.m_type == 1) {
							m_fwExplosion = true;
							// Populate the explosion when the rocket dies
							for (int e = 0; e < 50; ++e) {
								int[] dir = RandomVec(1024, 2048, 0, 360);
								cSprite sprite = cGame.GetSprite(47, 2);
								int anim = Random(sprite._anims_naf.length);
								AddFirework(new Firework(fw.m_px, fw.m_py,
										dir[0], dir[1], 0, 30,
										0, anim));
							}
						}
					}
				}
			}
			break;
		}
	}

	private static void FreeFireworks() {
		m_fwNum = 0;
		m_fwActive = 0;
		m_fws = null;
	}

	private static void DrawFireworks() {
		// An explosion paints one full white frame instead of the fireworks.
		if (m_fwExplosion) {
			m_fwExplosion = false;
			s_g.setClip(0, 0, 240, 298);
			s_g.setColor(0xFFFFFF);
			s_g.fillRect(0, 0, 240, 298);
			return;
		}

		// Last one is the on top
		for (int i = 0; i < m_fwNum; ++i)
			if (m_fws[i].Active())
				m_fws[i].Draw(s_g);
	}

	private static void GoToEndLevelNextState() {
		int cine;
		short cine_id;

		// Extra param 3 of the player selects an end cinematic. Without one, chapter-end levels go
		// to state 25 and others to 23.
		cine_id = (short) s_player.GetExtraParam(3);

		cine = GetCinematicIndex(cine_id);
		if (cine != -1) {
			ForceInstantBlackEdge(298);
			StartCinematic(cine);
			SwitchState(10);
		} else {
			boolean endChapter = false;
			for (int i = 0; i < k_chapterEndLevels.length; i++)
			{
				if (s_level == k_chapterEndLevels[i])
				{
					endChapter = true;
				}
			}

			int state;
			if (endChapter)
			{
				state = 25;
			}
			else
			{
				state = 23;
			}

			SwitchState(state);
		}
	}

	private static int[] k_chapterEndLevels = { 2, 5, 7, 9, 11 };

	private static void LevelEnd() {
		// Choose the end-state for the current level
		int state = 0;
		if (s_level == 3) {
			SwitchState(17);

			// The bonus level is not marked completed while the start-up cinematic plays.
			if (!s_isPlayingStartUpCinematic)
			{
				// We have finished the bonus level. Set that is has been
				// completed

				SetBonusLevelCompleted(1, s_levelDifficulty);
			}

			return;

		} else if (!(s_level + 1 < 11) && !s_isPlayingStartUpCinematic) {
			state = 14;
		} else {
			state = 17;
		}

		SwitchState(state);
	}

	///////////////////////////////////////////////////
	// Camera Management
	//
	public static int s_cameraX;
	public static int s_cameraY;
	private static int s_cameraXOff;
	private static int s_cameraYOff;
	public static int s_cameraXMove;
	private static int s_cameraYMove;
	private static int s_cameraStoppedTimer = -1;
	
	public static int s_cameraSpeedX;
	private static int s_cameraSpeedY;

	///////////////////////////////////////
	// Score
	private static int s_totalFairies;
	private static int s_totalLive;
	private static int s_totalGingies;
	
	static int[]							s_scoreData		= new int[12];
	private static int s_currentScoreToReach;
	private static int s_scoreState;

	private static void PaintScoreGroup(cSprite sprite, int scrAnim, int x, int y, int gold,
			int time, int a1, int a2, boolean format) {
		byte[] text;
		GetAnimOrFrameRect(sprite, 0, 0, 0);
		// Centres the icon on x = 33 and aligns its bottom to y + 30.
		int iconX = 33 - (m_SpriteRect[0] + (m_SpriteRect[2] >> 1));
		int y2 = y + 30
		- (m_SpriteRect[1] + m_SpriteRect[3]);
		sprite.PaintFrame(s_g, scrAnim, iconX, y2, 0, 0, 0);

		cSprite sprMenu = s_sprFonts[0];
		sprMenu.SetCurrentPalette(5);

		if (format) {
			// gold is split into m:ss in escape slots 3 to 5, and time into slots 0 to 2. For
			// example, 125 becomes 2, 0 and 5.
			int minute = gold / 60;
			int second = gold % 60;

			int mind = time / 60;
			int secd = time % 60 / 10;
			int segg = time % 60 % 10;

			cSprite.Str_SetEscapedDigitValue(minute, 3);
			cSprite.Str_SetEscapedDigitValue(second / 10, 4);
			cSprite.Str_SetEscapedDigitValue(second % 10, 5);

			cSprite.Str_SetEscapedDigitValue(mind, 0);
			cSprite.Str_SetEscapedDigitValue(secd, 1);
			cSprite.Str_SetEscapedDigitValue(segg, 2);
			text =  GetString(36);
		} else {
			cSprite.Str_SetEscapedDigitValue(gold, 0);
			cSprite.Str_SetEscapedDigitValue(time, 1);
			text =  GetString(33);
		}
		sprMenu.Str_DrawString(s_g, text, 57, y,
				20);

		cSprite.Str_SetEscapedDigitValue(a1, 0);
		text =  GetString(34);
		sprMenu.SetCurrentPalette(2);
		sprMenu.Str_DrawString(s_g, text, 57,
				y + 17, 20);
		cSprite.Str_SetEscapedDigitValue(a2, 0);
		text =  GetString(35);
		sprMenu.Str_DrawString(s_g, text,
				231, y
				+ 17, 24);
	}

	private static int ComputeTotalScore() {
		// Time bonus is 100 per unit under 300 of s_scoreData[10] / 16. For example, 1600 gives
		// 100 units and a bonus of 20000. Slot 4 is a 500-per-item penalty, and the total in slot
		// 5 never goes below 0.
		int temp = s_scoreData[10] / 16;
		s_scoreData[3] = 0;
		if (temp < 300) {
			s_scoreData[3] = 100 * (300 - temp);
		}

		s_scoreData[0] = 100 * s_scoreData[7];

		s_scoreData[1] = 300 * s_scoreData[8];

		s_scoreData[2] = 50 * cActor.s_rareCollectibles;

		s_scoreData[4] = 500 * s_scoreData[11];

		s_scoreData[5] = s_scoreData[3]
				+ s_scoreData[0]
				+ s_scoreData[1] + s_scoreData[2]
				- s_scoreData[4];

		if (s_scoreData[5] < 0)
			s_scoreData[5] = 0;

		return s_scoreData[5];
	}

	private static void SwitchScoreData() {
		// Slots 0 to 5 are counted up in order. Each slot's value becomes the target and the slot
		// restarts from 0.
		if (++s_scoreState < 6) {
			s_currentScoreToReach = s_scoreData[s_scoreState];
			s_scoreData[s_scoreState] = 0;
		}
	}

	public static void IncrementScoreTotalValue(int type, int param) {
		switch (type) {
		case 19:
			s_totalLive++;
			break;
		case 6:
			s_totalGingies++;
			break;

		case 2:
			switch (param) {
			// Param 8 counts as ten fairies and param 4 counts as none.
			case 8:
				s_totalFairies += 10;
				break;

			case 4:
				break;

			default:
				++s_totalFairies;
				break;
			}
			break;
		}
	}

	///////////////////////////////////////////////
	// Camera MANAGEMENT

	public static int[] s_cameraBounds = { 120, 127, 120, 127 }; // left, top,
	// right, bottom
	// in world
	// coordinates;
	// not
	// relative to
	// s_cameraX

	public static int s_cameraViewXOffset;
	private static int s_cameraViewYOffset;

	public static cActor s_actorCameraFocus;

	// Should the camera update normally, or should it stand still?
	public static boolean s_FreezeCamera;

	public static int m_UpdateCameraMode = 9;
	public static int m_cameraAtenuateOffsetXScale = 0;
	public static int m_cameraAtenuateOffsetYScale = 0;
	public static int m_cameraDelayTime = 0;
	private static int m_cameraStaticCameraOffsetX = 30001;
	private static int m_cameraStaticCameraOffsetY = 30001;
	
	public static int m_cameraStaticShowTree = 99;

	private static int[] s_cameraBoundsSaved = new int[4];
	private static int s_cameraXSaved;
	private static int s_cameraYSaved;

	public static void CheckpointSaveCamera() {
		System.arraycopy(s_cameraBounds, 0, s_cameraBoundsSaved, 0, 4);
		s_cameraXSaved = s_cameraX;
		s_cameraYSaved = s_cameraY;
	}

	public static void SetCameraOffsets(int x, int y) {
		// 30000 leaves that offset unchanged.
		if (x != 30000)
			m_cameraStaticCameraOffsetX = x;

		if (y != 30000)
			m_cameraStaticCameraOffsetY = y;
	}

	public static void SetCameraUpdateMode(int value) {
		m_UpdateCameraMode = value ;
	}

	public static void SetCameraBoundsToCurrentScreen() {
		// The bounds are a 240x255 box whose left edge is 120 left of s_cameraX and whose top is
		// 127 above s_cameraY.
		SetCameraBounds(s_cameraX - 120, s_cameraY
				- 127, s_cameraX - 120
				+ 240, s_cameraY - 127 + 255);
	}

	private static int s_refreshCount;

	private static int[] s_oldCameraBounds = new int[4];

	private static void SetCameraBounds(int left, int top, int right,
			int bottom) {
		// Only one previous set of bounds is kept. UnsetCameraBounds cannot go back more than one
		// call.
		s_oldCameraBounds[0] = s_cameraBounds[0];
		s_oldCameraBounds[1] = s_cameraBounds[1];
		s_oldCameraBounds[2] = s_cameraBounds[2];
		s_oldCameraBounds[3] = s_cameraBounds[3];
		s_cameraBounds[0] = left;
		s_cameraBounds[1] = top;
		s_cameraBounds[2] = right;
		s_cameraBounds[3] = bottom;
	}

	public static void UnsetCameraBounds() {
		s_cameraBounds[0] = s_oldCameraBounds[0];
		s_cameraBounds[1] = s_oldCameraBounds[1];
		s_cameraBounds[2] = s_oldCameraBounds[2];
		s_cameraBounds[3] = s_oldCameraBounds[3];
	}

}
