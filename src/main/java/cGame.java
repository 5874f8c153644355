import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class cGame extends Canvas implements Runnable
{
	static cGame s_game;
	static GloftSHKP s_midlet;

		private static int m_CurrentState = -1;

		static int m_StateTick;

		// Variables for storing which keys are pressed
		private static boolean s_needFullRedraw;
		private static int s_redraw;
		private static int s_keyPressed;
		private static int s_keyCurrent;
		private static int s_keyHold;
		private static int s_keyHoldFrame;
		
		private static int s_keyReleased;
		private static int s_keyPrevFrame;

		// Sound commands
		private static int[] s_snd_command=null;
		
		private static int[] s_snd_state=null;

		private static int s_lastStartedMusic = -1;

		// Pointer state
		private static int s_pointerX;
		private static int s_pointerY;
		private static int s_pointerCurrentX;
		private static int s_pointerCurrentY;
		private static int s_pointerPressX;
		private static int s_pointerPressY;
		private static int s_pointerDraggingX;
		private static int s_pointerDraggingY;
		private static boolean s_bPointerReleased;

		private static int HelpBackGroundColor = 6074720;

		static cSprite[] s_sprFonts;
		private static cActor m_animPlayer = new cActor();

		private static cSprite[] s_sprTilesets = new cSprite[5];
		public static cSprite[] s_sprites = new cSprite[104];

		private static cSprite s_menuBackgroundSprite;

		static int s_breakSoundDelay;

		private static boolean s_bVibrationOn;

		public static int m_lastDroppedObjectX;
		public static int m_lastDroppedObjectY;
		public static int m_lastPickedObjectX;
		public static int m_lastPickedObjectY;

		private static cSprite s_IGPNewSprite;
		private static int s_IGPNewY;
		private static boolean s_IGPIsNewDrawed; 

		public static cActor s_player;
		public static cActor s_boss;
		
		private static boolean s_GingyCameraEnabled;
		private static int s_GingyCameraSpeedY;
		public static boolean s_fallingParticlesEnabled;

		public static boolean s_KeepCameraState;
		
		public static cActor[] m_loadedActors;
		private static int m_loadedActorsCount;
		public static cActor[] s_loadedMainActors;
		
		private static byte[] m_loadedActorsState;
		public static byte[] m_spawnPointsState = new byte[64];

		private static int[] s_savedPlayerProperties = new int[10];
		private static int[] s_savedscoreData = new int[12];

		private static int[] s_playerProperties = new int[10];
		private static int s_playerPropertiesChanged;

		private static int s_playerRewards;

		private static byte[][][] m_TextsTable;

		//Loader is a state machine
		private static byte[] m_LoaderSteps = new byte[64];
		private static int[] m_LoaderStepParams = new int[64];
		private static byte m_LoaderNumSteps;
		private static byte m_LoaderCurrentStep;
		private static int m_LoaderDisplayMode;
		
		//Delayed action after countdown
		private static int m_CountdownEndAction;
		private static int m_CountdownTimer = -1;

		private static byte[] m_hiddenRegionsState;

		private static short[][] m_hiddenRegionsPatternsInfo;
		private static short[][] m_hiddenRegionsPatterns;
		private static short[][] m_hiddenRegionsRects;
		
		private static int[] m_mapZBuffer = new int[32];

		private static int s_bossEndCinematic = -1;

		private static boolean s_disableStartUpCinematic;
		private static boolean s_isPlayingStartUpCinematic;
		
		static int s_DisableControlsHint;
		// Shaking screen
		static int m_nCurrentShakeOffset;
		static int m_nShakeScreenTimer;

		private static int m_Timer;

		// Checkpoint timer
		static int s_checkpointTimer;

		// Secret level timer
		static int s_secretLevelTimer = 0;		

		// convertables jumping velocities
		static int[] m_convJumpingVelocitiesY;

		private static cActor[] s_hudAnims = new cActor[4];
		private static cActor s_pointsAnimActor;
		private static cActor s_hudShrekAnimActor;
		private static int s_currentHudShrekAnim = -1;

		private static int s_heartsToReplenish;

		static boolean s_optionsIsTutorialEnabled;

		private static int s_totalFairies;
		private static int s_totalLive;
		private static int s_totalGingies;
		private static int s_totalScore;
		static int[] s_scoreData = new int[12];
		private static int s_currentScoreToReach;
		private static int s_scoreState;

		private static boolean s_pause;
		private static boolean s_resume;
		private static boolean s_setCurrDisplay;

		private static long s_frameTime;
		private static long m_time_from_last_frame = 0;

		
		/**
		 * There is no bounds check; at most 64 steps fit in the step arrays.
		 */
		private static void AddLoadingStepParam( int actionId, int param )
		{
			m_LoaderSteps[m_LoaderNumSteps] = (byte)actionId;
			m_LoaderStepParams[m_LoaderNumSteps] = param;
			m_LoaderNumSteps++;
		}
		
		
		// True when the loader waits for a key press (mode flag 0x200) on its last step
		private static boolean IsLoaderWaitingForKeyPress()
		{
			if( ( m_LoaderDisplayMode & 0x200 ) != 0 && m_LoaderCurrentStep + 1 == m_LoaderNumSteps )
			{
				return true;
			}
			return false;
		}
		
		// Loading screen variables
		private static int m_LoaderAnimatedFixedStepValue;
		private static int m_LoaderAnimatedCurrentFixedStep;
		private static int m_LoaderRandomSeed;


		/**
		 * Yields up to 10 times after the collect request. It stops early once free memory reads
		 * below the amount measured before the call.
		 */
		private static void Gc()
		{
			long prevFreeMemory = Runtime.getRuntime().freeMemory();
			
			System.gc();
			
			for ( int i = 0; i < 10; i++ )
			{
				Thread.yield();
	
				if ( Runtime.getRuntime().freeMemory() < prevFreeMemory )
				{
					return;
				}
			}
		}


		private static int s_tutorial = -1;
		private static boolean s_DrawTutorial;
		
		private static boolean s_loadingDrawedOnce;

		private static byte[] s_entities;

		/**
		 * The static references are set and state 1 is entered before the game thread starts, so
		 * run never sees state -1.
		 */
		cGame() {
                    GloftSHKP.s_game = this;
                    s_midlet = GloftSHKP.s_midlet;
                    s_game = this;
                    s_pause = true;
                    m_lastDroppedObjectX = -1;
                    m_lastDroppedObjectY = -1;
                    m_lastPickedObjectX = -1;
                    m_lastPickedObjectY = -1;
                    s_fallingParticlesEnabled = true;
                    s_GingyCameraEnabled = false;
                    s_GingyCameraSpeedY = 0;
                    setFullScreenMode(true);
                    SwitchState(1);
                    new Thread(this).start();
		}

		/**
		 * Makes this canvas the current screen.
		 */
		public final void start() {
			Display.getDisplay(s_midlet).setCurrent(this);
		}

		public static void pause()
		{
			// This acts only once until showNotify clears s_pause. It sends command 4 to sound
			// slot 0 and flushes it before state 4 is notified.
			if (!s_pause)
			{
				s_pause = true;
				int s_loopingSound=0;
								
				if (s_snd_state != null)
				{
					s_snd_command[s_loopingSound] = 4;			
				}
				Snd_update();
				UpdateState(m_CurrentState, 4);
			}
		}

		public static void destroy() {
			StopSound(-1);
		}

		protected final void hideNotify() {
			System.out.println("hidenoftify");
			
			if(s_game != null)
				pause();
			s_pause = true;

			// A synthetic press and release ends any touch in progress, so no stale press survives
			// hiding.
			pointerPressed(0, 0);
			pointerReleased(0, 0);
		}
		

	protected final void showNotify()
	{
		
		m_time_from_last_frame = System.currentTimeMillis();
		
		if (s_pause)
		{
			s_resume = true;
			s_pause = false;
			// All bits are set, marking every player property as changed.
			s_playerPropertiesChanged = -1;
			
			if (!s_setCurrDisplay)
			{
				Display.getDisplay(s_midlet).setCurrent(this);
			}
			
			s_setCurrDisplay = true;
			s_needFullRedraw = true;
			s_redraw = 3;
		}
		
		ClearKey();
	}


	public final void run()
	{
		m_time_from_last_frame = System.currentTimeMillis();
		
		// The loop runs until state 12 is reached, then the midlet is destroyed. Paused frames
		// still sleep but update nothing.
		while (m_CurrentState != 12)
		{
			long currentTime = System.currentTimeMillis();
			
			try
			{
				// Frames are paced to 62 ms, but the sleep never drops below 10 ms, so the else
				// branch below is never taken. A 50 ms frame sleeps 12 ms; a 100 ms frame still
				// sleeps 10 ms.
				long delta = 62 - (currentTime - m_time_from_last_frame);

							if (delta < 10)
								delta = 10;

				if (delta > 0)
				{
					Thread.sleep(delta);
					m_time_from_last_frame = System.currentTimeMillis();
				}
				else
				{
					m_time_from_last_frame = currentTime;
				}
			}
			catch (Exception e) {
			}

			if (!s_pause)
			{
				// Resume work runs here on the game thread, not in showNotify. Music 0 or 24 is
				// stopped and restarted so it plays again after the interruption.
				if (s_resume)
				{
					ForceDialogRedraw();
					if (s_lastStartedMusic == 0
							|| s_lastStartedMusic == 24) {
						try {
							Snd_stop(0);
						} catch (Exception e) {
							
						}
						Snd_update();
						PlaySound(s_lastStartedMusic);
					}

					UpdateState(m_CurrentState, 5);
					s_resume = false;
				}

								if (((Displayable)this).getWidth() == 240) {
									((Displayable)this).getHeight();
								}

								UpdateState(m_CurrentState, 0);
								m_StateTick++;

				Snd_update();

								// A press this frame restarts the count of frames since the last
								// press.
								if (s_keyPressed != 0)
				{
					s_keyPrevFrame = 0;  
				}

								s_keyPrevFrame++;

								// A key change sets -1, so the increment below makes the first
								// held frame 0.
								if (s_keyHold != s_keyCurrent)
				{
					s_keyHoldFrame = -1;
				}

								if (s_keyHold != 0)
				{  
					s_keyHoldFrame++;
				}

								// Per-frame edge flags are cleared only after the state update has
								// read them.
								s_keyHold = s_keyCurrent;
				s_keyReleased = 0;
				s_keyPressed = 0;
				
				// A release seen last frame clears the press and drag origins and any held keys
				// before new pointer input is taken.
				if(s_bPointerReleased)
				{
					s_pointerPressX = -1;
					s_pointerPressY = -1;
					s_pointerDraggingX = -1;
					s_pointerDraggingY = -1;
					ClearKey();
					s_bPointerReleased = false;
				}
				
				
				// Each pointer position is used for one frame only, then reset to -1.
				s_pointerX = s_pointerCurrentX;
				s_pointerY = s_pointerCurrentY;
				s_pointerCurrentX = -1;
				s_pointerCurrentY = -1;

				if( pointerHW( 0, 283, 40, 25 ) ) {	// emulate left key
					s_game.keyPressed( 6 );
				}
				if( pointerHW( 200, 283, 40, 25 ) ) {	// emulate right key
					s_game.keyPressed( 7 );
				}

				repaint();
				serviceRepaints();
				// This advances by the nominal 62 ms per frame, not by the time actually elapsed.
				s_frameTime += 62;
			}
		}

		s_midlet.destroyApp(true);
	}
		
}
