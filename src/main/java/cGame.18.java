import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class cGame extends Canvas implements Runnable
{
	static GloftSHKP s_midlet;

	private static int[] s_playerProperties = new int[10];


	// screen shake
	static int								m_nShakeScreenTimer;

	// STATIC FUNCTIONS ----------------------------------------------------------------------
	static int Lerp(int a, int b, int x, int x1, int x2)
    {
        // Gives a at x1 and b at x2. The long products keep large coordinates from overflowing
        // int. x1 must differ from x2. Example: Lerp(0,100,5,0,10) = 50.
        return (int)((((long)a)*(x2-x) + (long)b*(x-x1)) / (x2-x1));
	}

	/**
	 * Assumes x1 is 0 and ignores it. This suits SegmentIntersect, which passes 0..D. D may be
	 * negative because the sign cancels. Example: a=10, b=20, x=1, x2=4 gives (30+20)/4 = 12.
	 */
	private static int Lerp(int a, int b, long x, long x1, long x2)
    {
        return (int)((a*(x2-x) + b*x) / x2);
	}

	static int QuadraticInterp(int a, int b, int c, int x, int x1, int x2)
    {
		int h, l;
        final int mid = 192;

        // The curve is fixed with x running from 48 down to 24. It gives a at x=48 and 192 at
        // x=24, with b as the control value. Example: x=36 gives (a + 2b + 192)/4.
        l = Lerp(a, b, x, 48, 24);
        h = Lerp(b, mid, x, 48, 24);
        return Lerp(l, h, x, 48, 24);
	}

    private static long m_segT1 = 0, m_segT2 = 0, m_segD = 0;
    private static int m_segX = 0, m_segY = 0;

    /**
     * Tests segment (x1,y1)-(x2,y2) against (x3,y3)-(x4,y4). Results go to the static m_seg
     * fields, so each call overwrites the last. Segment 1 is hit at parameter T1/D and segment 2
     * at T2/D. Both must lie in 0..1, ends included. D may be negative, hence the two-sided range
     * tests. Longs keep the cross products from overflowing. Example: (0,0)-(10,0) against
     * (5,-5)-(5,5) gives T1=-50, T2=-50, D=-100, so the hit is (5,0).
     */
    private static boolean SegmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
    {
        long dx1 = x2 - x1;
        long dy1 = y2 - y1;
        long dx2 = x4 - x3;
        long dy2 = y4 - y3;

        m_segT1 = dy2*(x1-x3) - dx2*(y1-y3);		//U
        m_segT2 = dy1*(x1-x3) - dx1*(y1-y3);		//T
        m_segD = dx2*dy1 - dx1*dy2;		//D

        // D of 0 means the segments are parallel or collinear, and this always returns false then,
        // even if they overlap.
        if (m_segD != 0
         && ((0 <= m_segT1 && m_segT1 <= m_segD) || (m_segD <= m_segT1 && m_segT1 <= 0))
         && ((0 <= m_segT2 && m_segT2 <= m_segD) || (m_segD <= m_segT2 && m_segT2 <= 0)))
        {
            m_segX = Lerp(x1, x2, m_segT1, 0, m_segD);
            m_segY = Lerp(y1, y2, m_segT1, 0, m_segD);
            return true;
        }
        return false;
    }

    // rc holds left, top, right, bottom
    private static boolean SegmentRectIntersect(int x1, int y1, int x2, int y2, short rc[])
    {
        // Checks the edges in order: top, right, bottom, left. It stops at the first hit, so
        // m_segX/m_segY hold that hit. A segment lying wholly inside the rectangle crosses no edge
        // and gives false.
        return (SegmentIntersect(x1, y1, x2, y2, rc[0], rc[1], rc[2], rc[1])
             || SegmentIntersect(x1, y1, x2, y2, rc[2], rc[1], rc[2], rc[3])
             || SegmentIntersect(x1, y1, x2, y2, rc[2], rc[3], rc[0], rc[3])
             || SegmentIntersect(x1, y1, x2, y2, rc[0], rc[3], rc[0], rc[1]));
    }

	static private int s_seed;

	public static int Random(int max)
    {
        // The seed product can overflow int, and Java's % keeps the sign, so a negative result is
        // flipped. The result's magnitude is below |max|. max 0 returns 0 without advancing the
        // seed.
        return (max != 0 ? ( ((max = (s_seed = (s_seed*59051 + 177149) % 14348907) % max) < 0) ? -max : max ) : 0);
	}

	private static int Random(int first, int last)
    {
		// Range is first..last-1. If first equals last, it returns first.
		return Random(last - first)+first;
	}
	//-----------------------------------------------------------------------------------------

	
	
	// INPUT ---------------------------------------------------------------------------------
	private static int s_keyPressed;
	private static int s_keyCurrent;
	private static int s_keyHold;
	private static int s_keyHoldFrame;
	private static int s_keyReleased;
	private static int s_keyPrevFrame;

    	
	// Maps a device key code to the game's key bit mask
	private static int GetDeviceKey(int deviceKey)
    {
        int key;

        // Negative codes are folded onto positive ones, so -1..-7 land on the same cases as 1..7.
        // Unknown codes give 0, which leaves every mask unchanged.
        if (deviceKey < 0)
            deviceKey = -deviceKey;

        switch (deviceKey)
        {
            case Canvas.KEY_NUM0:
                key = 0x0001;
                break;
            case Canvas.KEY_NUM1:
                key = 0x0002;
                break;
            case Canvas.KEY_NUM2:
                key = 0x0004;
                break;
            case Canvas.KEY_NUM3:
                key = 0x0008;
                break;
            case Canvas.KEY_NUM4:
                key = 0x0010;
                break;
            case Canvas.KEY_NUM5:
                key = 0x0020;
                break;
            case Canvas.KEY_NUM6:
                key = 0x0040;
                break;
            case Canvas.KEY_NUM7:
                key = 0x0080;
                break;
            case Canvas.KEY_NUM8:
                key = 0x0100;
                break;
            case Canvas.KEY_NUM9:
                key = 0x0200;
                break;
            case Canvas.KEY_POUND:
                key = 0x0400;
                break;
            case Canvas.KEY_STAR:
                key = 0x0800;
                break;
            case 1:
                key = 0x4000;
                break;
            case 2:
                key = 0x8000;
                break;
            case 3:
                key = 0x1000;
                break;
            case 4:
                key = 0x2000;
                break;
            case 5:
                key = 0x10000;
                break;
            case 6:
                key = 0x40000;
                break;
            case 7:
                key = 0x20000;
                break;
            default:
                key = 0;
                break;
        }

		return key;
	}


    // key sequences, as bit masks from GetDeviceKey
    static private int[][] s_cheatCodes =
    {
		{ 512, 128, 2, 8 },
		{ 16, 16, 64, 64 },
		{ 1, 1, 1, 4 },
		{ 2, 2, 2, 8 },
    	{ 8, 8, 8, 2 },
		{ 128, 8, 2, 512 },
		{ 4, 1, 1, 1 },
		{ 256, 4, 8, 8 },
    };
    
	private static int[][] s_cheatBossPos =
    {
		{-1, -1},
		{-1, -1},
		{ 4600,  620 },
		{-1, -1},
		{ 5200,  790 },
		{-1, -1},
		{ 3200,  1460},
		{-1, -1},
		{ 9000,  400 },
		{-1, -1},
		{ -1, -1 },
	};

	private static int				 s_isCheatActiveFlag;

	private static int s_currentKey = 0;
	private static int s_currentCheat = -1;


	private static void CheatKeyPressed()
    {
		// touching the top-left corner activates cheat 4
		if (pointerIn(0, 0, 20, 20))
        {
			s_currentCheat = 4;
			ActivateCurrentCheat();
		}
	
		if (IsAnyKeyPressed())
        {
			if (s_currentCheat == -1)
            {
				for (int i = 0; i < s_cheatCodes.length; i++)
                {
					if (IsKeyPressed(s_cheatCodes[i][0]))
                    {
						s_currentCheat = i;
						s_currentKey++;
						// Returns so the same press is not also checked as the row's second key.
						return;
					}
				}
			}
			else
            {
				if (IsKeyPressed(s_cheatCodes[s_currentCheat][s_currentKey]))
                {
					s_currentKey++;
					if (s_cheatCodes[s_currentCheat].length == s_currentKey)
						ActivateCurrentCheat();
				}
				else
                {
					// A wrong key abandons the sequence. That press is not retried as the first
					// key of another row.
					s_currentKey  = 0;
					s_currentCheat = -1;
				}
			}
		}
	}


	private static void ActivateCurrentCheat()
    {
		switch (s_currentCheat)
        {
            case 0:
                {
                    // Cheat 0 toggles on each completion. The other cheats only set their bit here
                    // and are never cleared.
                    s_isCheatActiveFlag ^= 1;
                    if ((s_isCheatActiveFlag & 1) != 0)
                        s_playerProperties[6] = -1;
                    else
                        s_playerProperties[6] = 0;
                }
                break;

            case 7:
                cActor.use_Cheat = true;
                break;

            default:
                s_isCheatActiveFlag |= 1 << s_currentCheat;
                break;
		}
		// Resets so that the next press starts a new sequence.
		s_currentKey = 0;
		s_currentCheat = -1;
	}


	protected final void keyPressed(int keyCode)
    {
		// Clearing first means only the newest key counts as held. A key still physically down
		// from earlier is dropped, and so is the pointer press.
		ClearKey();

		// Convert key code
		s_keyPressed |= GetDeviceKey(keyCode);
	    s_keyHold |= s_keyPressed;
        s_keyCurrent |= s_keyPressed;
	}


	protected final void keyReleased(int keyCode)
    {
		// Release bits build up until ClearKey runs.
		s_keyReleased |= GetDeviceKey(keyCode);
	    s_keyCurrent &= ~s_keyReleased;
	    s_keyHold &= ~s_keyReleased;
		s_keyPressed &= ~s_keyReleased;
	}
	
	public static boolean IsKeyHold(int key)
    {
		if ((s_keyHold & key) != 0)
			return true;

		return false;
	}


	public static boolean IsKeyPressed(int key)
    {
		if ((s_keyPressed & key) != 0)
			return true;

		return false;
	}

	
	public static boolean IsKeyReleased(int key)
    {
		if ((s_keyReleased & 0xA) != 0)
			return true;

		return false;
	}

	public static boolean IsAnyKeyHold()
    {
		// 0x1FFFF covers bits up to 0x10000. The 0x20000 and 0x40000 bits do not count here.
		if ((s_keyHold & 0x1FFFF) != 0)
			return true;
		
		return false;
	}

	
	public static boolean IsAnyKeyPressed()
    {
		// A pointer hit over the 240 by 298 area counts as a key press too. Because of this,
		// touches also feed CheatKeyPressed.
		if (s_keyPressed != 0 || pointerHW(0,0,240,298))
			return true;

		return false;
	}

	
	public static void ClearKey()
    {
	    s_keyReleased = 0;
		s_keyPressed = 0;
	    s_keyHold = 0;
        s_keyCurrent = 0;
		s_pointerPressX = -1;
		s_pointerPressY = -1;
	}
	//-----------------------------------------------------------------------------------------------------------------

	// SOUND --------------------------------------------------------------------------------------------
	// Commands: 0 none, 1 init, 2 play, 3 stop, 4 pause, 5 resume
	// States:   0 none, 1 prepared, 2 playing, 3 paused

	private static String[] m_pContentTypeStrings =
	{
		"audio/midi",
		"audio/x-wav",
		"audio/amr",
		"audio/mp3"
	};

	/**
	 * These are parallel to m_pContentTypeStrings. The first byte of a sound's data picks its MIME
	 * type, and an unmatched byte gives "".
	 */
	private static byte[] m_pContentTypeHeaders =
	{
		'M', 'R', '#', 'I'				// "MThd"//MIDI   //"RIFF" //WAV  //"#!AM" //AMR
		};

	private static boolean s_snd_soundEnabled;
	private static int s_snd_maxNbSoundSlot;

	private static byte[][] s_snd_sndSlot;
	private static int s_snd_sndType[];
	private static Hashtable s_snd_sndSlotHash;
	private static Player s_snd_Player[];
	private static int s_snd_command[];
	private static int s_snd_index[];
	private static int s_snd_priority[];
	private static int s_snd_state[];
	private static int s_snd_volume[];

	private static int s_snd_loop[];

	private static String getMIME(byte header) throws Exception
    {
		int i;

		for (i = 0; i < m_pContentTypeHeaders.length && m_pContentTypeHeaders[i] != header; i++)
			;

		if (i < m_pContentTypeHeaders.length)
			return m_pContentTypeStrings[i];
		else
			return "";
	}

	private static int Snd_getSoundSlot(int nid) throws Exception
    {
		Integer id;

		id = new Integer(nid);
		if ((id = (Integer) s_snd_sndSlotHash.get(id)) == null)
			return -1;
		return id.intValue();
	}

	private static void Snd_stop(int slot) throws Exception
    {
		// Only queues the stop; Snd_update carries it out. Priority 16 is above the 0..15 range
		// PlaySound can set, so a stopped slot never blocks a new sound.
		s_snd_priority[slot] = 16;
		s_snd_command[slot] = 3;
	}

	private static void Snd_prepareExec(int slot) throws Exception
    {
		if (!s_snd_soundEnabled)
			return;

		int index = s_snd_index[slot];
		s_snd_Player[slot] = Manager.createPlayer(new ByteArrayInputStream(s_snd_sndSlot[index]), getMIME(s_snd_sndSlot[index][0]));
		s_snd_Player[slot].realize();
		s_snd_Player[slot].prefetch();
		if (s_snd_Player[slot] == null)
			return;

		s_snd_state[slot] = 1;
	}
	
	private static int[] chan = new int[1];
	private static int[] s_soundsMapping;
		
	private static void Snd_update()
    {
		int index;

		if (s_snd_command == null)
			return;

		// An exception skips the command reset below, so a failed command stays queued and is
		// retried on the next update.
		try
        {
			for (int slot = 0; slot < 1; slot++)
            {
				if (s_snd_command[slot] == 0) continue;

				switch (s_snd_command[slot])
                {
                    case 1:
                        Snd_prepareExec(slot);
                        break;

                    case 2:
                        {
                            int delta = 0;

                            if (s_snd_soundEnabled)
                            {
                                index = s_snd_index[slot];

                                if (s_snd_index[slot] != index || s_snd_state[slot] != 1)
                                    Snd_prepareExec(slot);

                                if (s_snd_state[slot] == 1
                                    && s_snd_Player[slot] != null)
                                {
                                    // Loop value 0 means play forever, using a MMAPI loop count of
                                    // -1. Any other value is the number of plays.
                                    if ((delta = s_snd_loop[slot]) == 0)
                                        s_snd_Player[slot].setLoopCount(-1);
                                    else
                                        s_snd_Player[slot].setLoopCount(delta);

                                    chan[slot] = 0;
                                    s_snd_Player[chan[slot]].start();
                                        
                                    s_snd_state[slot] = 2;
                                }
                            }
                        }
                        break;

                    case 3:
                        if (s_snd_Player[slot] != null)
                        {
                            s_snd_Player[slot].stop();
                            s_snd_state[slot] = 1;
                        }
                        break;

                    case 4:
                        if (s_snd_Player[slot] != null)
                        {
                            if (s_snd_Player[slot].getState() == Player.STARTED)
                                s_snd_Player[slot].stop();

                            s_snd_state[slot] = 3;
                        }
                        break;

                    case 5:
                        if (s_snd_Player[slot] != null)
                        {
                            s_snd_Player[slot].start();
                            s_snd_state[slot] = 2;
                        }
                        break;
				}
				s_snd_command[slot] = 0;
			}
		}
        catch (Exception ex) { }
	}
	
	private static void Snd_freeChannelExec(int slot) throws Exception
    {
		if (s_snd_Player[slot] != null)
        {
			s_snd_Player[slot].stop();
			s_snd_Player[slot].close();
			s_snd_Player[slot] = null;
			System.gc();
		}

		s_snd_state[slot] = 0;
		s_snd_command[slot] = 0;
	}
	
	static int s_loopingSound = -1;
	private static int s_lastStartedMusic = -1;

	private static void FreeSounds(int flags)
    {
		for (int i = 0; i < s_soundsMapping.length; i++)
        {
			if (s_soundsMapping[i] == -1 || (i == 0 && flags == 0x1000))
				continue;

			// Mapping layout: bits 16-31 hold type flags, bits 8-11 priority, bit 12 looping, and
			// the low 8 bits the sound id. With flags exactly 0x1000, entry 0 is kept.
			int typeflags = (s_soundsMapping[i] >> 16) & 0xFFFF;
			int j = s_soundsMapping[i] & 0xFF;	// Id of a sound
			if ((typeflags & flags) != 0)
            {
				if (s_loopingSound == i)
					s_loopingSound = -1;

				try
                {
					int nid;
					if ((nid = j) >= 0)
					{
						Integer id = new Integer(nid);
						// An unregistered id gives -1, and the store below then throws. The catch
						// skips that entry only.
						int index = Snd_getSoundSlot(nid);

						for (int slot = 0; slot < 1; slot++)
							if (s_snd_index[slot] == index)
								s_snd_index[slot] = -1;

						s_snd_sndSlotHash.remove(id);
						s_snd_sndSlot[index] = null;
						System.gc();
					}
				}
                catch (Exception ex) { }
			}
		}

		s_lastStartedMusic = -1;
	}

	static void PlaySound(int idx)
    {
		if (!s_snd_soundEnabled)
			return;

        if (idx < 0 || idx >= s_soundsMapping.length)
            return;

        if (s_soundsMapping[idx] == -1)
            return;

		// The meaning of 0 here matches Snd_update: it loops forever.
		int loop = (s_soundsMapping[idx] & 0x1000) != 0 ? 0 : 1;
		int prioritySlot = (s_soundsMapping[idx] >> 8) & 0xF;
		int soundIdx = s_soundsMapping[idx] & 0xFF;

		try 
		{
			if (loop == 0)
				cGame.s_loopingSound = idx;

            // Id 0xFF marks an entry with no sound data. s_loopingSound is still set above.
            if (soundIdx == 0xFF)
                return;
			
			int slot;
			int id;
			int volume = 100;

            int priority = prioritySlot;
            slot = 0;
            id = soundIdx;

            int index;
            if (id >= 0 && (index = Snd_getSoundSlot(id)) >= 0)
            {
                boolean isAlreadyPlaying;
                // The slot is reused without recreating its player only when the same data is
                // already prepared and not started.
                if (!(isAlreadyPlaying = (s_snd_index[slot] == index && s_snd_state[slot] == 1)))
                {
                    // A started sound keeps the channel if its priority number is lower than the
                    // new one, or if it is the same sound. Example: playing at 2, requested at 5,
                    // so the request is dropped.
                    if (s_snd_Player[slot] != null
                        && s_snd_Player[slot].getState() == Player.STARTED
                        && (s_snd_priority[slot] < priority
                            || s_snd_index[slot] == index))
                    {
                        s_lastStartedMusic = idx;
                        return;
                    }

                    if (slot == 0)
                        Snd_freeChannelExec(slot);
                }
                s_snd_command[slot] = 2;
                s_snd_index[slot] = index;
                s_snd_priority[slot] = priority;
                s_snd_loop[slot] = loop;
                s_snd_volume[slot] = volume;           

                if (!isAlreadyPlaying)
                    s_snd_state[slot] = 0;
            }

			s_lastStartedMusic = idx;
		}
		catch (Exception ex) { }

	}
		
	static void StopSound(int idx)
    {
		try
        {
			// Both branches stop channel 0, whatever idx is.
			if (idx == -1)
            {
				Snd_stop(0);
			}
            else
            {
				Snd_stop(0);
			}
			s_lastStartedMusic = -1;
		}
        catch (Exception ex) { }
	}
	//-----------------------------------------------------------------------------------------------------------------

	
	
	private static DataInputStream s_dis;

	private static boolean s_bVibrationOn;


	static void Vibrate(int duration)
    {
		try
        {
            // The length is fixed at 500 ms, whatever duration is given.
            if (s_bVibrationOn)
				Display.getDisplay(s_midlet).vibrate(500);
		}
		catch (Exception ex) { }
	}

	private static int m_nIsLoaded;
	
	static int m_SpriteRect[] = { 0, 0, 0, 0 };


	static void StartShakeScreen(int time)
    {
		m_nShakeScreenTimer = time;
	}


    private static int[] s_dialogAuthorInfos;
    private static int[][] Dialogs;

    private static boolean IsFlyingLevel(int levelId)
    {
		// A level info value of 1 marks a flying level. levelId must be a valid index.
		if (s_levelInfo[levelId] == 1)
			return true;

		return false;
	}

    private static short[] s_LanguagePackNames;

	// ---------------------------------------------------------------------------------
	
	private static int[] SpriteArchiveBegin;
	
	static void GetAnimOrFrameRect(cSprite sprite, int anim, int frame) { GetAnimOrFrameRect(sprite, anim, frame, 0); }
	
	static void GetAnimOrFrameRect(cSprite sprite, int anim, int frame, int flags)
    {
		if (anim >= 0)
			sprite.GetAFrameRect(m_SpriteRect, anim, frame, 0, 0, flags, 0, 0);
		else
			sprite.GetFrameRect(m_SpriteRect, frame, 0, 0, flags, 0, 0);

        // Sprite rectangles are in 8-bit fixed point; for example, 2560 becomes 10 pixels. The
        // result lands in the shared m_SpriteRect, which the next call overwrites.
        for (int i = 0; i < 4; i++)
            m_SpriteRect[i] >>= 8;

        // turn right/bottom into width/height
        m_SpriteRect[2] -= m_SpriteRect[0];
		m_SpriteRect[3] -= m_SpriteRect[1];
	}

	static int ConstraintToRange(int value, int min, int max)
    {
		if (value < min)
			value = min;
		else if (value > max)
			value = max;

		return value;
	}

	// Fills the screen black outside the circle of the given radius around (cx, cy)
	private static void DrawCircle(Graphics g, int cx, int cy, int radius, int reserved, int[] reservedData)
    {
		int left = cx - radius;
		int right = cx + radius;
		int top = cy - radius;
		int bottom = cy + radius;

		g.setColor(0);
		// These four fills blacken everything outside the circle's bounding square on the 240 by
		// 298 screen. The line loop below then fills the corners row by row.
		g.fillRect(0, 0, 240, top + 1);
		g.fillRect(0, bottom, 240, 298 - bottom);
		g.fillRect(0, top, left, bottom - top);
		g.fillRect(right, top, 240 - right, bottom - top);

		for (int dy = 0; dy < radius; dy++)
        {
			// The byte cast keeps only the low 8 bits, so dx is exact only while it stays below
			// 256.
			int dx = (byte) Sqrt(radius * radius - dy * dy) & 0xFF;

			int y = cy + dy;
			g.drawLine(left, y, cx - dx, y);
			g.drawLine(cx + dx, y, right, y);

			y = cy - dy;
			g.drawLine(left, y, cx - dx, y);
			g.drawLine(cx + dx, y, right, y);
		}
	}
	
	private static int[] s_levelTilesetSpriteFiles;
	private static int[] s_tilesetToUseForHiddenRegion;
	private static int[] s_levelInfo;

	private static int[] s_parallaxScaleFactors;

	private static int[] s_menu_main;
	private static int[] s_menu_inGame;
	private static int[] s_menu_levelSelect;
	private static int[] s_menu_levelSelectShort;
	private static int[] s_menu_help;
	private static int[] s_menu_options;
	private static int[] s_menu_confirm;
	private static int[] s_menu_difficulty;

	private static int TutorialsAnimsArray[][];

	private static int TutorialsStringsArray[][];
	
	private static int[] k_chapterEndLevels = { 2, 5, 7, 9, 11 };

	/**
	 * The table is symmetric around index 7, which holds 0.
	 */
	private static int[] s_jumpingVelocitiesY = { -6912, -4608, -3072, -2048, -1280, -768, -256, 0, 256, 768, 1280, 2048, 3072, 4608, 6912 };
	private static int[] m_nShakeArray = { -3, 3, -3, 3, -2, 2, 0 };
	private static int[] PlayerPropertiesMinMax;

	static byte[] s_witchChaseFireballProjectileID = { 0, 0, 1 };
	static byte[] s_cupidPotionProbability = { 50, 40, 30 };
	static byte[] s_bossDifficultyPercent = { 60, 80, 100 };
	static byte[][] s_bossWitchAttackSequence = { { 1, 0, 1 }, { 1, 0 }, { 1 } };

	static short[][] s_projectileTypes;
	static short[] s_shrekPickupRock;
	static short[] s_donkeyPickupRock;
	static short[] s_pickupPirate;

	private static int[] DifficultyDamageModifier = { 0, 1, 2 };
	private static int[] HealthPotionModifier = { 2, 2, 2 };

	private static int[] SplashSprite;
	static final int[] SignsSprite;
	
	private static int TutorialOrder[];
	
	private static int TutorialLevelOrder[];

////////////////////////////////////
	
	//Touch management
	static private cActor s_touchChain;
	static private cActor s_touchChainItem;
	static private int isItemPressed;
	static private boolean isItemChoosed;
	
////////////////////////////////////
	
	private static int s_pointerX_temp;
	private static int s_pointerY_temp;
	
	private static int s_pointerX;
	private static int s_pointerY;

    private static int s_pointerCurrentX;
    private static int s_pointerCurrentY;

	private static int s_pointerPressX;
	private static int s_pointerPressY;

	private static int s_pointerDraggingX;
	private static int s_pointerDraggingY;

	private static boolean s_bPointerReleased;

	static boolean s_bSoftKeyPressed;
}
