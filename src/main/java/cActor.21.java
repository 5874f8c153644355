public final class cActor {
    // <editor-fold defaultstate="collapsed" desc="definitions">
    private static cActor s_animHelper;
    // <editor-fold defaultstate="collapsed" desc="physics">
    public int m_pX;
    /**
     * Position in pixels. The tile math in this class uses 24-pixel tiles.
     */
    public int m_pY;

    public short[] m_collisionRect = new short[4];

    /**
     * Layout used by the states: [0] and [1] are X and Y acceleration, [2] and [3] are X and Y
     * velocity, [4] and [5] are X and Y position. All are fixed point with 8 fractional bits, so
     * 256 units are one pixel. Negative Y points up.
     */
    public int[] m_mech;

    public int m_ActorFlags;

    public boolean m_isFlippedX;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="MainPjStates">
    private static boolean m_isSwimming;
    /**
     * These main-character flags are static, shared by every instance.
     */
    private static boolean m_isQuickSanding;
    private static boolean m_isLadder;
    private static boolean m_isSkating;

    public int m_actorType;

// </editor-fold>
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="MainPjStateVars">
    static int[] m_MCStateParams = new int[7];
    /**
     * m_MCStateParams is reused by every state and its slots change meaning from state to state:
     * dash duration in the dash, target position in move-to, start speed in the roll. A state may
     * only read the slots that whoever switched to it filled in.
     */
    private static int m_MCStateTick;
    private static int m_SpecialControlFlags;
    // <editor-fold defaultstate="collapsed" desc="ActorInteraction">
    private static cActor m_ActiveInteractionObj;
    /**
     * Starts at 7. The walk state tests it against 3.
     */
    private static int m_ActiveInteractionType = 7;
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Jump">
    private static int m_StateInitialVx;
    private static int m_nCurrentJumpingStep;
    private static int m_nCurrentJumpingTotalTime;
    private static int[] m_usedJumpVelocitiesY;

    private static boolean m_jumpKeepMaxVelocityX;
    private static boolean m_jumpKeepMaxVelocityY;
    private static boolean m_jumpStartedGoingDown;

    /**
     * -1 means no fart jump is timing.
     */
    static int m_FartJumpTimer = -1;
    // </editor-fold>

    private static int m_lastPoundedBlock = -1;
    /**
     * Packed transition target: the low 16 bits are the state, and bit 0x1000000 marks a game
     * state.
     */
    private static int m_nTransitionAnimID;
    private static int m_nTransitionNextState;
    private static int m_nCurrentAnimInPunchSequence;
    /**
     * -1 means no punch has landed yet, so the first impact always registers.
     */
    private static int s_nLastPunchAnim = -1;
    private static boolean m_nDoPunchCombo;
    public int m_phyAttrib;
    private static int m_phyResult;
    private static cActor m_lastCollidedActor;
    private static cActor m_lastCollidedPhysicalActor;
    private boolean cheat_fly;

    public static boolean use_Cheat = false;
    int m_nCurrentAnim = -1;
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Sprite">
    private int m_nCurrentAnimTime;
    cSprite _sprite;

    /**
     * These three tables are read in parallel by punch index and must keep the same length. Only
     * the third punch starts an effect.
     */
    private static int[] m_punchAnimSequence
            = {
                    25,
                    26,
                    27
            };
    private static int[] m_punchAnimSequenceEffects
            = {
                    -1,
                    -1,
                    29
            };
    private static int[] m_punchAnimSequenceImpactTime
            = {
                    2,
                    2,
                    1
            };
// </editor-fold>

    private static boolean s_tripped = false;

    private static boolean m_keepJumpXSpeed = false;
    private boolean m_jumpControlWasReleased;

    private static boolean s_attenuateJump = true;

    /**
     * The sliding range saved on slope entry. The slope update restores it, or 7/5 of it, every
     * tick.
     */
    private static int m_slidingMinX = 0;
    private static int m_slidingMaxX = 0;
    private static boolean m_SlopeFlip;
    private static int m_slopeDashTimer = 0;
    /**
     * nbMiss counts consecutive ticks without a stroke. maxMiss is its limit.
     */
    private static int nbMiss = 0;
    private static int maxMiss = 3;
    private int m_iQuickSandCounter;
    private static boolean s_blurMainActor = false;

// <<<<<<<<<<<<<<<<<<<<< Main Character States >>>>>>>>>>>>>>>>>>>>>
// <editor-fold defaultstate="collapsed" desc="STATES">
    /**
     * Updates the main character state.
     * event: 0 = initialize, 1 = update, 2 = terminate
     */
    private void UpdateMCState(int state, int event) {

        // The cheat toggles on each fresh press of key 2048 (pressed, not held). While it is on,
        // the early return below skips the whole state machine, so no state gets an update,
        // initialize or terminate event.
        if (use_Cheat) {
            if ((cGame.IsKeyPressed(2048)) && (!cheat_fly)) {
                cheat_fly = true;
            } else if ((cGame.IsKeyPressed(2048)) && (cheat_fly)) {
                cheat_fly = false;
            }
        }
        // Each held direction moves the actor 7000 units per tick, about 27 pixels (7000 / 256),
        // with no collision test.
        if (cheat_fly) {
            if (cGame.IsKeyHold(16384) || cGame.IsKeyHold(4)) {
                MoveActor(0, -7000);
            }
            if (cGame.IsKeyHold(32768) || cGame.IsKeyHold(256)) {
                MoveActor(0, 7000);
            }
            if (cGame.IsKeyHold(4096) || cGame.IsKeyHold(16)) {
                MoveActor(-7000, 0);
            }
            if (cGame.IsKeyHold(8192) || cGame.IsKeyHold(64)) {
                MoveActor(7000, 0);
            }

            return;
        }

        // Any state number without a case, such as 20, is silently ignored for every event.
        switch (state) {
            default:
                break; // do nothing

            // <editor-fold defaultstate="collapsed" desc="STATE_IDLE">
            case 0:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestRoll() || TestCrouch()) { // test events that will interrupt movement
                        break;
                    }

                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestLookDirection() && IsControl(3075)) {
                        SwitchMCState(1); // walk is ignored if looking
                        break;
                    }

                    /* TRIP */
                    if ((m_actorType == 0) || (m_actorType == 113)) {
                        // 1590657535 is a tile mask tested on the center, left and right tiles.
                        // Trip holds when the center tile fails the test and at least one side
                        // fails too.
                        boolean trip = ((m_ActorFlags & 0x10000000) == 0)
                                && !TestCenterTile(1590657535)
                                && (!TestLeftTile(1590657535) || !TestRightTile(1590657535));

                        if (trip) {
                            if (TestRightTile(1590657535)) {
                                // Snaps right to the next 24-pixel tile boundary. For m_pX = 50
                                // the remainder is 2, so it moves 22 pixels to x = 72. The shift
                                // by 8 converts pixels to fixed point.
                                MoveActorAndTestCollision((24 - (m_pX - m_pX / 24 * 24)) << 8, 0);
                            } else if (TestLeftTile(1590657535)) {
                                // Snaps left to one pixel before the current tile boundary. For
                                // m_pX = 50 it moves -3 pixels to x = 47.
                                MoveActorAndTestCollision((m_pX / 24 * 24 - m_pX - 1) << 8, 0);
                            }
                        }

                        // near edge ?
                        if (!s_tripped && IsNearEdge(-1)) {
                            SetAnim(GetTripAnim(true));
                            if (IsAnimEnded()) {
                                s_tripped = true;
                                // The same boundary snap as above, but measured from the collision
                                // box's left edge, m_collisionRect[0]. It runs only once per idle
                                // entry, because s_tripped latches until the state initializes
                                // again.
                                MoveActorAndTestCollision((24 - (m_collisionRect[0] - m_collisionRect[0] / 24 * 24)) << 8, 0);
                            }
                        } else if (!s_tripped && IsNearEdge(1)) {
                            // near right edge
                            SetAnim(GetTripAnim(false));
                            if (IsAnimEnded()) {
                                s_tripped = true;
                                // Moves the right edge of the collision box, m_collisionRect[2],
                                // to one pixel before its tile boundary.
                                MoveActorAndTestCollision((m_collisionRect[2] / 24 * 24 - m_collisionRect[2] - 1) << 8, 0);
                            }
                        } else if ((m_nCurrentAnim == 71)
                                || (m_nCurrentAnim == 73)
                                || (m_nCurrentAnim == 72)
                                || (m_nCurrentAnim == 74)) {
                            SetAnim(GetIdleAnim());
                        }
                    }

                    int idleAnim = GetDefaultStateAnim(0);

                    // The idle animation is restarted through SetAnim(1, idleAnim, false) at ticks
                    // 160, 320 and so on, but never at tick 0 and never during a cinematic.
                    if ((m_nCurrentAnim == idleAnim)
                            && (m_MCStateTick > 0)
                            && ((m_MCStateTick % 160) == 0) && (!cGame.IsCinematicActive())) {
                        SetAnim(1, idleAnim, false);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_isSwimming = false;
                    m_isQuickSanding = false;
                    m_isLadder = false;
                    m_isSkating = false;

                    SetAnim(GetIdleAnim());
                    StopAllMovement();
                    SetVelocityMinMaxX(0, 0);
                    SetVelocityMinMaxY(-25600, 25600);
                    SetMainCharacterCollisionBox(0);
                    s_tripped = false;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_WALK">
            case 1:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // get acceleration threshold speed
                    int VX_MINT, VX_MED;

                    if (m_actorType == 51) {
                        VX_MINT = 512;
                        VX_MED = 1536;
                    } else {
                        VX_MINT = 960;
                        VX_MED = 2304;
                    }

                    if (TestFalling()) {
                        break;
                    }

                    if ((m_SpecialControlFlags & 2) != 0 && TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestMovement(VX_MINT, VX_MED, true, false) && (m_MCStateTick >= 3)) {
                        // After at least 3 ticks of walking with no movement input, the actor goes
                        // to idle if |vx| ≤ 1152 and otherwise to run-stop so it slides out.
                        // Interaction type 3 forces idle.
                        int newState = Math.abs(m_mech[2]) <= 1152 ? 0 : 6;

                        if (m_ActiveInteractionType == 3) {
                            newState = 0;
                        }

                        SwitchMCState(newState);
                        break;
                    }

                    // moving against the facing direction: stop
                    if (((m_mech[2] > 0) && m_isFlippedX) || ((m_mech[2] < 0) && !m_isFlippedX)) {
                        // Accel and velocity are zeroed together. Clearing only the accel would
                        // let the old velocity keep pushing the wrong way.
                        m_mech[0] = 0;
                        m_mech[2] = 0;
                    } else if (m_actorType == 51) {
                        m_mech[0] += m_isFlippedX ? -256 : 256;
                    } else {
                        m_mech[0] += m_isFlippedX ? -134 : 134;
                    }

                    AttenuateMovingSpeedWhenCameraMoving();
                    SetAnim(GetWalkAnim(m_mech[2]));
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;

                    // apply boost in order to initiate quick animation blend
                    m_mech[0] = m_isFlippedX ? -256 : 256;

                    SetVelocityMinMaxX(-1536, 1536);
                    SetAnim(GetWalkAnim(0));
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FALL">
            case 2:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestPound()) {
                        break;
                    }

                    if (m_actorType == 51) {
                        if (TestMovement(358, 1126, false, true)) {
                            m_mech[0] = m_isFlippedX ? -153 : 153;
                        }
                    } else if (TestMovement(1824, 1824, false, true)) {
                        m_mech[0] = m_isFlippedX ? -288 : 288;
                    }

                    if (HasLanded()) {
                        StartEffect(12, 11, 57344);  // landing effect

                        if (!TestLookDirection() && IsControl(3)) {
                            SwitchMCState(1);
                        } else if (m_mech[2] == 0) {
                            SetVelocityMinMaxX(0, 0);
                            SwitchMCState(0);
                        } else {
                            // Landing speed is clamped to ±384 before run-stop takes it over.
                            m_mech[2] = cGame.ConstraintToRange(m_mech[2], -384, 384);
                            SwitchMCState(6);
                        }
                    }

                    if (m_actorType == 51) {
                        if (m_mech[2] != 0) {
                            SetAnim(3);
                        } else {
                            SetAnim(10);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    if (m_actorType != 51 && s_attenuateJump) {
                        cGame.m_cameraAtenuateOffsetYScale = 16;
                    }

                    RemoveAttachedActorsAndInteractions();
                    SetMainCharacterCollisionBox(0);

                    if (m_actorType == 51) {
                        m_phyAttrib &= ~1;
                        m_mech[1] = 256;
                        m_mech[3] = 0;
                        SetVelocityMinMaxY(0, 2048);

                        if (m_mech[2] != 0) {
                            SetAnim(3);
                        } else {
                            SetAnim(10);
                        }
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    s_attenuateJump = true;
                    cGame.m_cameraAtenuateOffsetYScale = 0;
                    m_mech[3] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_JUMP">
            case 3:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (s_attenuateJump) {
                        cGame.m_cameraAtenuateOffsetYScale = 16;
                    }

                    // run pound test event
                    if (TestPound()) {
                        break;
                    }

                    // force to continue jumping if holding jump key or a jump transition is played
                    boolean continueJump = IsControl(4
                            | (m_MCStateParams[0] == 0 ? 0 : m_MCStateParams[0] < 0 ? 8 : 16));

                    // The mask tested above is 4 alone when m_MCStateParams[0] is 0, 4|8 when it
                    // is negative and 4|16 when it is positive. So the jump key or the held
                    // direction matching the jump sign keeps the jump rising. Anims 9 and 19 also
                    // keep it rising whatever the input.
                    if (m_nCurrentAnim == 9 || m_nCurrentAnim == 19) {
                        continueJump = true;
                    }

                    // test if must stop jump acceleration
                    if (!m_jumpStartedGoingDown) {
                        boolean collidedGoingUp = IsPhyResultCollidedGoingUp();

                        // The rise lasts at least 4 ticks even if the input is released at once.
                        // It ends early only when the actor hits something going up.
                        if (collidedGoingUp || ((m_MCStateTick >= 4) && !continueJump)) {
                            if (collidedGoingUp) {
                                // must kill jumping speed
                                m_mech[3] = 0;
                            }

                            m_jumpStartedGoingDown = true;
                        }
                    }

                    if (!continueJump) {
                        m_jumpControlWasReleased = true;
                    }

                    // apply push-back control
                    if (m_jumpControlWasReleased && (m_MCStateParams[6] == 0)
                            && TestJumpMovement(1824, 1824, true)) {
                        // Runs only when m_MCStateParams[6] is 0. Clearing m_MCStateParams[0] also
                        // turns off the sign-based control mask above for the rest of the jump.
                        m_mech[0] = m_isFlippedX ? -288 : 288;
                        m_MCStateParams[0] = 0; // anim no longer depends on state velocity

                        if (IsControl(28)) {
                            StartUsingLateralJumpingInputAsWalking();
                        }
                    }

                    // Once descending (unless m_keepJumpXSpeed), X speed is held at least 384 in
                    // the jump direction. For a leftward jump the range is
                    // -m_MCStateParams[1]..-384.
                    if (m_jumpStartedGoingDown && !m_keepJumpXSpeed) {
                        // adjust vx movement range by slowing max speed
                        if (m_MCStateParams[0] < 0) {
                            SetVelocityMinMaxX(-m_MCStateParams[1], -384);
                        } else if (m_MCStateParams[0] > 0) {
                            SetVelocityMinMaxX(384, m_MCStateParams[1]);
                        }

                        if (m_jumpControlWasReleased) {
                            // Braking accel opposes the jump direction. For m_MCStateParams[0] =
                            // -1 this gives +512.
                            m_mech[0] = -(512 * m_MCStateParams[0]);
                        }

                        m_mech[1] = 768;
                    } else {
                        UpdateJumpVelocityX(m_keepJumpXSpeed || continueJump);
                        UpdateJumpVelocityY(continueJump);
                    }

                    m_nCurrentJumpingStep++;

                    // update anim
                    if ((m_mech[3] > 0) && (m_MCStateParams[5] == -1)) {
                        SetAnim(10);
                    }

                    if ((m_mech[3] < 0) && IsPhyResultCollidedGoingUp()) {
                        // A ceiling hit while rising scales vx by 281/256, about +9.8% (1024
                        // becomes 1124). The Y range 0..25600 then stops any further upward speed.
                        m_mech[2] = ((m_mech[2] * 281) >> 8);
                        SetVelocityMinMaxY(0, 25600);
                    }

                    // test if must cancel jump movement
                    if ((m_nCurrentJumpingStep > m_nCurrentJumpingTotalTime)
                            || ((m_mech[3] > 0) && ((m_phyResult & 0x100000) != 0))) {
                        // switch to fall when not landed
                        if (!HasLanded()) {
                            // A jump that ends or is cut short in the air goes to fall, and the
                            // jump anim in m_MCStateParams[5] is reapplied after the switch.
                            SwitchMCState(2);

                            if (m_MCStateParams[5] != -1) {
                                SetAnim(m_MCStateParams[5]);
                            }
                            break;
                        }

                        StartEffect(12, 11, 57344);  // landing effect

                        if (!TestLookDirection() && IsControl(3)) {
                            s_attenuateJump = true;
                            SwitchMCState(1);
                        } else if (m_mech[2] == 0) {
                            // landing with no speed
                            s_attenuateJump = true;
                            SetVelocityMinMaxX(0, 0);
                            SwitchMCState(0);
                        } else {
                            // landing with speed
                            s_attenuateJump = true;
                            m_mech[2] = cGame.ConstraintToRange(m_mech[2], -384, 384);
                            SwitchMCState(6);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_keepJumpXSpeed = false;
                    m_jumpControlWasReleased = false;

                    SetVelocityMinMaxX(0, 0);

                    if (m_MCStateParams[5] != -1) {
                        SetAnim(m_MCStateParams[5]);  // set default jump anim
                    }

                    StartUsingLateralJumpingInputAsWalking();

                    m_jumpKeepMaxVelocityX = false;
                    m_jumpKeepMaxVelocityY = false;
                    m_jumpStartedGoingDown = false;

                    // keep max speed if above threshold
                    if (Math.abs(m_mech[2]) > 2432) {
                        // Above 2432 units of |vx| the jump keeps its max velocity on both axes.
                        m_jumpKeepMaxVelocityX = true;
                        m_jumpKeepMaxVelocityY = true;
                    }

                    // m_nCurrentJumpingTotalTime takes the length of this table. The step counter
                    // compared against it is advanced once during initialization, so updates start
                    // at step 1.
                    m_usedJumpVelocitiesY = cGame.m_convJumpingVelocitiesY;

                    m_StateInitialVx = Math.abs(m_mech[2]);

                    if (m_StateInitialVx > 0) {
                        m_StateInitialVx = 0;
                    }

                    m_nCurrentJumpingStep = 0;  // reset jumping step
                    m_nCurrentJumpingTotalTime = m_usedJumpVelocitiesY.length; // store jumping sequence time
                    m_phyAttrib &= ~1;
                    // reset accel
                    m_mech[0] = 0;
                    m_mech[1] = 0;

                    SetMainCharacterCollisionBox(0);

                    if ((m_MCStateParams[1] == 3302) && (m_MCStateParams[2] == 3302)) {
                        // When both speed limits equal 3302, vx is fixed at 2278 times
                        // m_MCStateParams[0], e.g. -2278 for direction -1. Otherwise the X range
                        // is opened to ±25600 for the launch.
                        m_mech[2] = 2278 * m_MCStateParams[0];
                    } else {
                        SetVelocityMinMaxX(-25600, 25600);
                    }

                    // update launch vector
                    UpdateJumpVelocityY(true);
                    // X and Y launch velocities are computed before the step counter advances, so
                    // both read step 0.
                    UpdateJumpVelocityX(true);
                    m_nCurrentJumpingStep++;

                    if (s_attenuateJump) {
                        cGame.m_cameraAtenuateOffsetYScale = 16;
                    }

                    SetVelocityMinMaxY(-25600, 25600);
                    EndInteraction();
                    RemoveAttachedActorsAndInteractions();
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    s_blurMainActor = false;
                    cGame.m_cameraAtenuateOffsetYScale = 0;

                    // Lateral input is handed back only if the jump reached its descent. It was
                    // taken at initialization and possibly again by the push-back control.
                    if (m_jumpStartedGoingDown) {
                        EndUsingLateralJumpingInputAsWalking();
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_CRAWL">
            case 4:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    boolean testExit;

                    if (CanStandUp() && IsControl(64)) {
                        // stop crouching
                        SetMainCharacterCollisionBox(0);
                        StartTransition(14, 0);
                        testExit = true;
                    } else {
                        testExit = false;
                    }

                    if (testExit) {
                        // Clears the key so the press that triggered the stand-up transition is
                        // not also read by the next state.
                        cGame.ClearKey();
                        break;
                    }

                    if (!TestRoll()) {
                        TestAutoRoll(false, false);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    StopAllMovement();
                    RemoveAttachedActorsAndInteractions();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_DASH">
            case 5:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // control movement
                    if (IsControl(1024)) {
                        m_isFlippedX = true;
                    }

                    if (IsControl(2048)) {
                        m_isFlippedX = false;
                    }

                    if (TestFalling()) {
                        break;
                    }

                    boolean punched;

                    if (IsControl(128) && (m_actorType != 51) && HaveSomethingToPunch()) {
                        StartInteraction();
                        StartPunching();
                        punched = true;
                    } else {
                        punched = false;
                    }

                    if (punched || TestAutoRoll(false, false)) {
                        break;
                    }

                    if (!IsControl(128) && IsControl(256)) {
                        SwitchMCState(6);
                        break;
                    }

                    if (TestJump()) {
                        StartLongJump(41, 99);
                        break;
                    }

                    if (m_MCStateTick >= m_MCStateParams[0]) {
                        SwitchMCState(6);
                        break;
                    }

                    int velocity;

                    // On a tile with flag 0x1000000 the dash adds ±384 to the current vx, clamped
                    // to ±3456. For example, 3200 facing right gives 3584, which is clamped to
                    // 3456. Elsewhere speed is fixed at ±3456. The initialize branch repeats this
                    // calculation.
                    if ((GetStepTilePhy(0) & 0x1000000) != 0) {
                        velocity = (m_isFlippedX ? -384 : 384) + m_mech[2];

                        if (velocity > 3456) {
                            velocity = 3456;
                        }

                        if (velocity < -3456) {
                            velocity = -3456;
                        }
                    } else {
                        velocity = m_isFlippedX ? -3456 : 3456;
                    }

                    // hit something while dashing
                    if (ConsumeEvent(1)) {
                        // Event 1 signals a dash hit. Speed reverses to 192 against the facing
                        // direction and flag 0x40 is cleared.
                        cGame.s_player.SetAnim(4);
                        JustStunnedSomeoneWithDash();
                        velocity = m_isFlippedX ? 192 : -192;
                        m_ActorFlags &= ~0x40;
                    }

                    // set speed
                    SetVelocityMinMaxX(velocity, velocity);

                    AttenuateMovingSpeedWhenCameraMoving();

                    if (CollidedWithLandformX()) {
                        // the actor bounces away
                        StartBouncing(m_isFlippedX ? 1 : -1, 16, 512, 2560, 0, 512);
                        cGame.StartShakeScreen(4);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // The update branch switches to run-stop once m_MCStateTick reaches this
                    // value, so the dash lasts 13 ticks.
                    m_MCStateParams[0] = 13; // dash duration
                    // Discards any pending event 1 so a hit from before the dash does not count as
                    // a dash hit.
                    ConsumeEvent(1);

                    int velocity;

                    if ((GetStepTilePhy(0) & 0x1000000) != 0) {
                        velocity = (m_isFlippedX ? -384 : 384) + m_mech[2];

                        if (velocity > 3456) {
                            velocity = 3456;
                        }

                        if (velocity < -3456) {
                            velocity = -3456;
                        }
                    } else {
                        velocity = m_isFlippedX ? -3456 : 3456;
                    }

                    SetVelocityMinMaxX(velocity, velocity);
                    SetMainCharacterCollisionBox(0);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_RUN_STOP">
            case 6:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestAutoRoll(false, false)) {
                        break;
                    }

                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    if (!TestLookDirection() && IsControl(3)) {
                        SwitchMCState(1); // walk is ignored if looking
                        break;
                    }

                    // apply friction
                    if (m_mech[2] > 0) {
                        // Friction accel grows by 768 per tick against the motion and is capped at
                        // 1536. Starting from the initial -96 it becomes -864, then -1536.
                        m_mech[0] -= 768;

                        if (m_mech[0] < -1536) {
                            m_mech[0] = -1536;
                        }
                    } else {
                        m_mech[0] += 768;

                        if (m_mech[0] > 1536) {
                            m_mech[0] = 1536;
                        }
                    }

                    // exit state if friction halted
                    if (Math.abs(m_mech[2]) <= 768) {
                        // The 768 exit threshold matches the speed floor set at initialization, so
                        // friction cannot carry the actor past zero into reverse.
                        SwitchMCState(0);
                        break;
                    }

                    // keep sliding only on a sliding tile
                    int tileAttrib = pcbGetTileAttrib(GetCharacterTileX(1), GetCharacterTileY(2));

                    // Tile attribute bit 8 under the actor's feet is what keeps the slide going.
                    // Without it the actor goes straight to idle.
                    if ((tileAttrib & 8) == 0) {
                        SwitchMCState(0);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    if (m_mech[2] > 0) {
                        m_mech[0] = -96;
                        // The range keeps speed between 768 and the entry speed, so it can only
                        // fall. A negative entry speed gets the mirrored range.
                        SetVelocityMinMaxX(768, m_mech[2]);
                    } else {
                        m_mech[0] = 96;
                        SetVelocityMinMaxX(m_mech[2], -768);
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_POUND">
            case 7:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (HasLanded()) {
                        SendGlobalEvent(1);

                        // Both last-collided actors may be null, or may be the same object, in
                        // which case it receives event 131072 twice.
                        if (m_lastCollidedActor != null) {
                            m_lastCollidedActor.SendEvent(131072);
                        }

                        if (m_lastCollidedPhysicalActor != null) {
                            m_lastCollidedPhysicalActor.SendEvent(131072);
                        }

                        StartTransition(20, 0);
                        StartEffect(28, 3, 8192);
                        // The screen shakes for exactly the length of anim 20, the landing
                        // transition.
                        cGame.StartShakeScreen(_sprite.GetAnimTotalTime(20));
                    } else if (m_lastPoundedBlock != -1 && m_lastCollidedPhysicalActor == null) {
                        // A pounded block with no physical actor left underneath means the support
                        // is gone, so the actor falls.
                        SwitchMCState(2);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_lastPoundedBlock = -1;
                    SetVelocityMinMaxX(0, 0);
                    // Starts the pound at a fixed downward speed of 6336, about 24.75 pixels per
                    // tick.
                    m_mech[3] = 6336;
                    SetAnim(18, 19, false);
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[3] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SLOPE">
            case 8:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsControl(32)) {
                        SetAnim(36);
                    }

                    // The two exit controls swap with the slope's orientation: on an unflipped
                    // slope 2 follows the slope and 1 turns against it.
                    int slopeExitControl = m_SlopeFlip ? 1 : 2;
                    int overrideExitControl = m_SlopeFlip ? 2 : 1;

                    // dash test
                    if (IsControl(128)) {
                        m_mech[0] = m_isFlippedX ? -192 : 192;
                        SetVelocityMinMaxX(-2304, 2304);
                        // The dash overrides slope steering for 13 ticks, during which speed is
                        // limited to ±2304.
                        m_slopeDashTimer = 13; // start dash timer
                    }

                    // update speed limits (direction and speed)
                    if (m_slopeDashTimer < 1) {
                        if (IsControl(slopeExitControl)) {
                            m_isFlippedX = m_SlopeFlip;
                            SetAnim(15);
                            // The boost range is 7/5 of the base sliding range, e.g. 1000 becomes
                            // 1400.
                            SetVelocityMinMaxX((m_slidingMinX * 7 / 5), (m_slidingMaxX * 7 / 5));
                        }

                        if (IsControl(overrideExitControl)) {
                            m_isFlippedX = !m_SlopeFlip;
                            SetAnim(GetWalkAnim(m_mech[2]));
                            m_mech[0] = m_SlopeFlip ? 192 : -192;
                            SetVelocityMinMaxX(-2304, 2304);
                        } else {
                            m_isFlippedX = m_SlopeFlip;
                            SetAnim(15);
                            SetVelocityMinMaxX(m_slidingMinX, m_slidingMaxX);
                        }
                    } else {
                        SetAnim(5);
                        m_slopeDashTimer--;
                    }

                    // jump test
                    if (TestJump()) {
                        StartNormalJump(99);
                        break;
                    }

                    // accelerate
                    if (!IsControl(overrideExitControl) && (m_slopeDashTimer < 1)) {
                        if (m_mech[2] > 0) {
                            m_mech[0] += m_MCStateParams[0];
                            // Per-tick slope acceleration comes from m_MCStateParams[0] and stays
                            // between 0 and 768 in the direction of travel.
                            m_mech[0] = cGame.ConstraintToRange(m_mech[0], 0, 768);
                        } else {
                            m_mech[0] -= m_MCStateParams[0];
                            m_mech[0] = cGame.ConstraintToRange(m_mech[0], -768, 0);
                        }
                    }

                    int slopeType = GetSteppingSlopeType();

                    // check exit
                    if ((slopeType != 196611) && (slopeType != 196612)) {
                        // Only slope types 196611 and 196612 keep the slide going. Any other type,
                        // including flat ground, hands off to run-stop.
                        SwitchMCState(6);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // These two calls are made for their side effect of setting
                    // cGame.m_isLastGetPhysicalFlipped, which is read below. They must stay first.
                    GetSteppingSlopeType();
                    GetStepTile(0);

                    // A flipped slope negates and swaps the limits. With params 256 and 1024, the
                    // range becomes -1024..-256.
                    int slidingMinX = cGame.m_isLastGetPhysicalFlipped ? -m_MCStateParams[2] : m_MCStateParams[1];
                    int slidingMaxX = cGame.m_isLastGetPhysicalFlipped ? -m_MCStateParams[1] : m_MCStateParams[2];

                    m_SlopeFlip = cGame.m_isLastGetPhysicalFlipped;

                    SetVelocityMinMaxX(slidingMinX, slidingMaxX);
                    m_slidingMinX = slidingMinX;
                    m_slidingMaxX = slidingMaxX;
                    cGame.SetCameraUpdateMode(25);
                    EndEffect();

                    // start dust effect
                    StartEffect(27, 3, 0);

                    // keep the dash going when entering the slope while dashing
                    if (m_slopeDashTimer > 0) {
                        m_mech[0] = m_isFlippedX ? -192 : 192;
                        SetVelocityMinMaxX(-2304, 2304);
                    } else {
                        m_isFlippedX = m_SlopeFlip;
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    EndEffect();
                    UnlockControl(8);
                    UnlockControl(16);
                    // Resets the timer so a later slope entry is not treated as entered while
                    // dashing.
                    m_slopeDashTimer = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_MOVE_TO">
            case 9:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // Vertical speed is half the remaining gap each tick: 4000 gives 2000, the
                    // next tick about 1000. Below 256 it snaps to zero.
                    int deltaY = m_MCStateParams[3] - m_mech[5];

                    m_mech[2] = 0;
                    m_mech[3] = deltaY / 2;

                    if (Math.abs(m_mech[2]) < 256) {
                        m_mech[2] = 0;
                    }

                    if (Math.abs(m_mech[3]) < 256) {
                        m_mech[3] = 0;
                    }

                    // While flag 0x10000000 is set, the target is replaced by the current
                    // position, so the move ends as soon as the anim does.
                    if ((m_ActorFlags & 0x10000000) != 0) {
                        m_MCStateParams[0] = m_mech[4];
                        m_MCStateParams[3] = m_mech[5];
                    }

                    boolean reachedX = StopWhenReachingThisPosX(m_MCStateParams[0], true) || (m_phyResult & 4) != 0
                            || ConsumeEvent(16);
                    boolean reachedY = StopWhenReachingThisPosY(m_MCStateParams[3], true) || (m_phyResult & 8) != 0
                            || ConsumeEvent(32);

                    // Any key press or hold ends the move at once, even before the target is
                    // reached.
                    if ((reachedX && reachedY && IsAnimEnded()) || cGame.IsAnyKeyPressed() || cGame.IsAnyKeyHold()) {
                        // m_MCStateParams[2] holds the follow-up state. 0 means the current idle
                        // state.
                        if (m_MCStateParams[2] == 0) {
                            SwitchToCurrentIdleState();
                        } else {
                            SwitchMCState(m_MCStateParams[2]);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    EndInteraction();
                    m_phyAttrib &= ~0x201;
                    SetAnim(m_MCStateParams[1]);
                    StopAllMovement();
                    SetVelocityMinMaxX(-4096, 4096);
                    SetVelocityMinMaxY(-4096, 4096);
                    RemoveAttachedActorsAndInteractions();
                    cGame.PlaySound(28);
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[2] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_ANIM_UNTIL_LANDED">
            case 10:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (HasLanded()) {
                        SwitchToCurrentIdleState();
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(m_MCStateParams[0]);
                    RemoveAttachedActorsAndInteractions();
                    EndInteraction();
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    StopAllMovement();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_PUNCH">
            case 11:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (cGame.IsKeyPressed(65568)) {
                        // chain the punch when hitting the key
                        m_nDoPunchCombo = true;
                    }

                    if (HasActiveInteraction()) {
                        // The hit lands on the tick given by the impact-time table for the current
                        // punch (2, 2, 1). s_nLastPunchAnim prevents a second hit from the same
                        // punch index.
                        if (m_nCurrentAnimTime == m_punchAnimSequenceImpactTime[m_nCurrentAnimInPunchSequence]) {
                            if (m_nCurrentAnimInPunchSequence != s_nLastPunchAnim) {
                                // send event to actor that interacted with the punch
                                m_ActiveInteractionObj.SendEvent(2048);
                                s_nLastPunchAnim = m_nCurrentAnimInPunchSequence;

                                if (m_actorType != 113) {
                                    StartAnim(cGame.GetSprite(12, 2), (32 + m_nCurrentAnimInPunchSequence),
                                            m_ActiveInteractionObj.m_pX, m_ActiveInteractionObj.m_pY, 11, 0x2000)
                                            .FlipX(m_isFlippedX);
                                }
                            }
                            // stop interaction (after sending hit event)
                            EndInteraction();
                        }
                    } else if (HaveSomethingToPunch()) {
                        // try restarting the interaction if player moves around
                        StartInteraction();
                    }

                    if (IsAnimEnded()) {
                        boolean startNewPunch;

                        // test if another animation is needed
                        if (m_nDoPunchCombo && HasActiveInteraction()) {
                            // A combo needs a key press during the punch and a still-active
                            // interaction. Past the third entry the sequence ends.
                            if (++m_nCurrentAnimInPunchSequence >= m_punchAnimSequence.length) {
                                startNewPunch = false;
                            } else {
                                // Switching back to state 11 runs the initialize branch again,
                                // which reads the advanced index for the anim and the effect.
                                SwitchMCState(11);
                                startNewPunch = true;
                            }
                        } else {
                            startNewPunch = false;
                        }

                        if (!startNewPunch) {
                            // stop punch interaction and switch back to idle
                            EndInteraction();
                            SwitchMCState(0);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetVelocityMinMaxX(-1824, 1824);

                    // if interacting, re position the player
                    if (m_ActiveInteractionObj != null) {
                        int savex;

                        if (m_pX < m_ActiveInteractionObj.m_pX) {
                            // Puts the player's facing collision edge flush with the target's
                            // edge. For example, a target left edge at 200 and a player right edge
                            // at 190 give savex = 10.
                            savex = m_ActiveInteractionObj.m_collisionRect[0] - m_collisionRect[2];
                        } else {
                            savex = m_ActiveInteractionObj.m_collisionRect[2] - m_collisionRect[0];
                        }

                        int savey = m_pY;

                        // The floor is searched only when the vertical gap exceeds 2 pixels.
                        if (Math.abs(m_pY - m_ActiveInteractionObj.m_pY) > 2) {
                            savey = GetFloorYStartingAtThisPoint((m_pX + savex), m_collisionRect[1], 8);
                        }

                        if ((cGame.s_player.m_ActorFlags & 0x10000000) == 0) {
                            MoveActorAndTestCollision((savex << 8), ((savey - m_pY) << 8));
                        }
                    }

                    StopAllMovement();
                    SetAnim(m_punchAnimSequence[m_nCurrentAnimInPunchSequence]);

                    // apply the effect if needed
                    int effID = m_punchAnimSequenceEffects[m_nCurrentAnimInPunchSequence];

                    if (effID != -1) {
                        StartEffect(effID, 3, 24576);
                    }

                    m_nDoPunchCombo = false;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FART_JUMP">
            case 12:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsControl(1)) {
                        m_isFlippedX = true;
                    } else if (IsControl(2)) {
                        m_isFlippedX = false;
                    }

                    if (IsControl(3)) {
                        m_mech[0] = m_isFlippedX ? -768 : 768;
                    } else {
                        m_mech[0] = 0;
                        m_mech[2] = 0;
                    }

                    // When the timer reaches zero the actor goes to idle, or to crawl if there is
                    // no room to stand.
                    if (--m_FartJumpTimer <= 0) {
                        SwitchMCState(CanStandUp() ? 0 : 4);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_phyAttrib &= ~1;
                    m_mech[0] = m_isFlippedX ? -768 : 768;
                    // Vertical speed is held in -1248..-480, so the actor keeps rising for the
                    // whole fart jump.
                    m_mech[1] = -480;
                    m_mech[3] = 0;
                    m_mech[2] = 0;
                    SetVelocityMinMaxX(-1536, 1536);
                    SetVelocityMinMaxY(-1248, -480);

                    // The sound is skipped while a looping sound is playing.
                    if (cGame.s_loopingSound == -1) {
                        cGame.PlaySound(3);
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.SetPlayerProperty(2, 0, false);
                    // -1 is the resting value, the same as the field initializer.
                    m_FartJumpTimer = -1;
                    StopAllMovement();
                    SetVelocityMinMaxY(-25600, 25600);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM">
            case 13:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // 0x3000 covers tiles 12 and 13 (horizontal currents) and 0xc00 covers tiles
                    // 10 and 11 (vertical currents). Java masks the shift count to 5 bits, so tile
                    // -1 shifts to bit 31 and matches neither.
                    int tile = GetCharacterTile(0, 1);
                    // water currents
                    boolean horizontalCurrent = ((1 << tile) & 0x3000) != 0;
                    boolean verticalCurrent = ((1 << tile) & 0xc00) != 0;

                    // The swim dash is allowed only in still water.
                    if (!horizontalCurrent && !verticalCurrent && IsControl(128)) {
                        SwitchMCState(14);
                        break;
                    }

                    SetVelocityMinMaxY(-1536, 1536);
                    SetVelocityMinMaxX(-1536, 1536);

                    if (verticalCurrent) {
                        SetVelocityMinMaxY(-2880, 2880);

                        // Tile 10 pushes up and tile 11 pushes down. Tile 13 pushes left and tile
                        // 12 pushes right.
                        if (tile == 10) {
                            m_mech[1] = -768;
                        } else if (tile == 11) {
                            m_mech[1] = 768;
                        }
                    } else if (IsControl(8192) && !horizontalCurrent) {
                        m_mech[1] = 576;
                    } else if (IsControl(4096) && !horizontalCurrent) {
                        m_mech[1] = -576;
                    } else if (m_mech[0] == 0) {
                        // With no input the actor sinks slowly: upward accel is dropped, 96 is
                        // added per tick, and the downward speed is capped at 576.
                        SetVelocityMinMaxY(-1536, 576);

                        if (m_mech[1] < 0) {
                            m_mech[1] = 0;
                        }

                        m_mech[1] += 96;
                    } else {
                        m_mech[3] = 0;
                        m_mech[1] = 0;
                    }

                    if (horizontalCurrent) {
                        SetVelocityMinMaxX(-2880, 2880);

                        if (tile == 13) {
                            m_mech[0] = -768;
                        } else if (tile == 12) {
                            m_mech[0] = 768;
                        }

                        // 61440 is 4096|8192|16384|32768. With none of these held, or at full
                        // current speed, the actor turns to face the drift.
                        if (Math.abs(m_mech[2]) == 2880 || !IsControl(61440)) {
                            m_isFlippedX = m_mech[2] < 0;
                        }
                    } else if (IsControl(16384) && !verticalCurrent) {
                        m_isFlippedX = true;
                        m_mech[0] = -576;

                        // When the tile beside the actor is not 9 and control 8 is not held, a
                        // downward push of 768 is applied.
                        if (cGame.GetTilesetP(GetCharacterTileX(0) - 1, GetCharacterTileY(1), 1) != 9
                                && !IsControl(8)) {
                            m_mech[1] = 768;
                        }
                    } else if (IsControl(32768) && !verticalCurrent) {
                        m_isFlippedX = false;
                        m_mech[0] = 576;

                        if (GetCharacterTile(1, 1) != 9 && !IsControl(16)) {
                            m_mech[1] = 768;
                        }
                    } else {
                        // slow down
                        boolean movingRight = m_mech[2] > 0;
                        int speed = Math.abs(m_mech[2]);

                        if (speed > 128) {
                            // Deceleration is one sixth of the current speed against the motion,
                            // e.g. 1200 gives 200. Speeds of 128 or less stop at once.
                            m_mech[0] = speed / 6;
                            m_mech[0] = movingRight ? -m_mech[0] : m_mech[0];
                        } else {
                            m_mech[2] = 0;
                            m_mech[0] = 0;
                        }
                    }

                    SetSwimAnim();

                    // jump out of the water
                    if (GetCharacterTile(0, 0) == -1 && m_mech[3] <= 0 && IsControl(28)) {
                        // Leaving is allowed only when the tile at the head reads -1 and the actor
                        // is not moving down.
                        m_isSwimming = false;
                        EndEffect();
                        StartWaterJump();
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(33);
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-1536, 1536);
                    SetVelocityMinMaxY(-1536, 1536);
                    SetMainCharacterCollisionBox(2);
                    cGame.SetCameraUpdateMode(41);
                    RemoveAttachedActorsAndInteractions();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM_DASH">
            case 14:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    int backControl = m_isFlippedX ? 32768 : 16384;

                    // A collision with result bit 4 stops the dash unless bit 0x10 is also set.
                    if ((m_phyResult & 4) != 0 && (m_phyResult & 0x10) == 0) {
                        StopAllMovement();
                    }

                    // The swim dash lasts up to 16 ticks. Pressing the opposite direction ends it
                    // early.
                    if (m_MCStateTick >= 16 || IsControl(backControl)) {
                        SwitchMCState(13);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_phyAttrib &= ~1;
                    SetMainCharacterCollisionBox(3);
                    cGame.SetCameraUpdateMode(41);
                    StopAllMovement();
                    m_mech[2] = m_isFlippedX ? -2304 : 2304;
                    SetVelocityMinMaxX(-2304, 2304);
                    SetVelocityMinMaxY(0, 0);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_ROLL">
            case 15:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    // Camera freezing ends on the fifth rolling tick unless
                    // cGame.s_KeepCameraState holds it.
                    if (++cGame.m_cameraDelayTime == 5 && !cGame.s_KeepCameraState) {
                        cGame.s_FreezeCamera = false;
                    }

                    int accel = 0;
                    boolean slowingDown = false;
                    boolean canStandUp = CanStandUp();

                    // Slope accel is computed only when the actor can stand or had no accel.
                    // Otherwise accel stays 0.
                    if (canStandUp || m_mech[0] == 0) {
                        int slopeType = GetSteppingSlopeType();
                        int slopeAccel;

                        // Flat ground slows by 57 per tick and uphill by 48. Downhill speeds up by
                        // 1152 on slopes with bit 0x10000, or by 1536 otherwise.
                        if (slopeType == 0) {
                            slopeAccel = -57;
                            slowingDown = true;
                        } else {
                            // rolling uphill slows down
                            slowingDown = m_isFlippedX != cGame.m_isLastGetPhysicalFlipped;

                            if ((slopeType & 0x10000) != 0) {
                                slopeAccel = slowingDown ? -48 : 1152;
                            } else {
                                slopeAccel = slowingDown ? -48 : 1536;
                            }
                        }

                        accel = m_isFlippedX ? -slopeAccel : slopeAccel;
                    }

                    // Turning mirrors velocity and accel, so the roll keeps its speed in the new
                    // direction.
                    if (IsControl(1)) {
                        if (m_mech[0] > 0) {
                            m_mech[0] = -m_mech[0];
                        }

                        if (m_mech[2] > 0) {
                            m_mech[2] = -m_mech[2];
                        }

                        m_isFlippedX = true;
                    } else if (IsControl(2)) {
                        if (m_mech[0] < 0) {
                            m_mech[0] = -m_mech[0];
                        }

                        if (m_mech[2] < 0) {
                            m_mech[2] = -m_mech[2];
                        }

                        m_isFlippedX = false;
                    }

                    m_mech[0] = accel;

                    // A roll that is slowing and under 768 stops. The actor ends crouched if there
                    // is no room to stand.
                    if (slowingDown && Math.abs(m_mech[2]) < 768) {
                        m_mech[2] = 0;

                        if (canStandUp) {
                            SwitchMCState(0);
                        } else {
                            SwitchMCState(4);
                        }
                        break;
                    }

                    if ((cGame.IsKeyPressed(16398) || IsControl(64)) && canStandUp) {
                        cGame.ClearKey();
                        m_mech[2] = 0;
                        SwitchMCState(0);
                        break;
                    }

                    if (CollidedWithLandformX()) {
                        m_mech[2] = 0;
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // The start speed only ever raises |vx|. With a start speed of 2000 and a
                    // current vx of -2500, the -2500 is kept.
                    int startSpeed = m_isFlippedX ? -m_MCStateParams[0] : m_MCStateParams[0];

                    if (Math.abs(startSpeed) > Math.abs(m_mech[2])) {
                        m_mech[2] = startSpeed;
                    }

                    SetVelocityMinMaxX(-3456, 3456);
                    SetMainCharacterCollisionBox(1);
                    RemoveAttachedActorsAndInteractions();
                    cGame.m_cameraDelayTime = 0;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.m_cameraAtenuateOffsetXScale = 0;
                    cGame.s_FreezeCamera = false;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_FORCED_MOVE">
            case 16:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    int speed = m_MCStateParams[0];

                    // Holding a key group changes the forced speed by 1024 for this tick only; the
                    // base stays in m_MCStateParams[0]. For example, 2048 becomes 1024 or 3072.
                    if (cGame.IsKeyHold(4240)) {
                        speed -= 1024;
                    } else if (cGame.IsKeyHold(8768)) {
                        speed += 1024;
                    }

                    SetVelocityMinMaxX(speed, speed);
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    // Facing follows the sign of the forced speed.
                    m_isFlippedX = m_MCStateParams[0] < 0;
                    SetVelocityMinMaxX(m_MCStateParams[0], m_MCStateParams[0]);
                }

                break;
            // </editor-fold>

            case 17:
                State_Scaring(event);
                break;

            case 18:
                State_OpenChest(event);
                break;

            // <editor-fold defaultstate="collapsed" desc="STATE_TRANSITION">
            case 19:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (IsAnimEnded()) {
                        // The low 16 bits hold the target state. Bit 0x1000000 sends it to cGame
                        // as a game state instead, e.g. 0x1000005 calls cGame.SwitchState(5) and
                        // the character returns to idle.
                        int nextState = m_nTransitionNextState & 0xffff;

                        // high flag: the next state is a game state
                        if ((m_nTransitionNextState & 0x1000000) != 0) {
                            cGame.SwitchState(nextState);
                            SwitchMCState(0);
                        } else {
                            SwitchMCState(nextState);
                        }
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(m_nTransitionAnimID);
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SWIM_AGAINST_CURRENT">
            case 21:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (!IsControl(128) && !IsControl(16384)) {
                        // lose speed after missing too many strokes
                        if (++nbMiss >= maxMiss) {
                            // After maxMiss ticks without a stroke, speed drains toward zero by up
                            // to 256 per tick without crossing it.
                            if (m_isFlippedX && m_mech[2] < 0) {
                                m_mech[2] += Math.min(-m_mech[2], 256);
                            } else if (!m_isFlippedX && m_mech[2] > 0) {
                                m_mech[2] -= Math.min(m_mech[2], 256);
                            }
                        }
                    } else {
                        nbMiss = 0;
                        // Each stroke adds 1280 in the facing direction. ClearKey keeps a single
                        // press from counting on later ticks.
                        m_mech[2] += m_isFlippedX ? -1280 : 1280;
                        cGame.ClearKey();
                    }

                    SetSwimAnim();

                    // The helper anim is created once and then follows the actor at an offset of
                    // (+15, -65). Terminate stops it and clears it.
                    if (s_animHelper == null) {
                        s_animHelper = StartAnim(cGame.GetSprite(14, 2), 25, m_pX + 15, m_pY - 65, 3);
                    } else {
                        s_animHelper.SetAnimPosition(m_pX + 15, m_pY - 65);
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetAnim(33);
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-1920, -1280);
                    SetVelocityMinMaxY(0, 0);
                    SetMainCharacterCollisionBox(2);
                    // The miss limit here is 2, and nbMiss counts from wherever it was left.
                    maxMiss = 2;
                    m_mech[2] = -1280;
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    cGame.SetCameraUpdateMode(9);
                    cGame.UpdateCamera(true);

                    if (s_animHelper != null) {
                        s_animHelper.StopAnim();
                        s_animHelper = null;
                    }

                    EndEffect();
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_QUICKSAND">
            case 22:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    SetVelocityMinMaxY(-576, 576);
                    SetVelocityMinMaxX(-384, 384);

                    if (IsControl(1)) {
                        m_isFlippedX = true;
                        m_mech[0] = -192;
                    } else if (IsControl(2)) {
                        m_isFlippedX = false;
                        m_mech[0] = 192;
                    } else {
                        // slow down
                        boolean movingRight = m_mech[2] > 0;
                        int speed = Math.abs(m_mech[2]);

                        if (speed > 128) {
                            // Deceleration is one tenth of the speed, e.g. 1200 gives 120. Speeds
                            // of 128 or less stop at once.
                            m_mech[0] = speed / 10;
                            m_mech[0] = movingRight ? -m_mech[0] : m_mech[0];
                        } else {
                            m_mech[2] = 0;
                            m_mech[0] = 0;
                        }
                    }

                    if (IsControl(28)) {
                        m_mech[3] = -192;
                        m_mech[1] = -96;
                    } else {
                        m_mech[1] = 96;
                    }

                    m_iQuickSandCounter++;

                    // jump out of the quicksand
                    if (GetCharacterTile(0, 0) == -1 && m_mech[3] < 0 && IsControl(28)
                            && m_iQuickSandCounter > 10) {
                        // Escape needs more than 10 ticks in the sand, an upward speed and the
                        // tile at the head reading -1.
                        m_isQuickSanding = false;
                        EndEffect();
                        StartWaterJump();
                        break;
                    }

                    SetAnim(GetWalkAnim(m_mech[2]));
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                    m_phyAttrib &= ~1;
                    SetVelocityMinMaxX(-384, 384);
                    SetVelocityMinMaxY(-576, 576);
                    SetMainCharacterCollisionBox(2);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();
                    SetAnim(GetWalkAnim(0));
                    m_iQuickSandCounter = 0;
                    // Sinks the actor 30 pixels (7680 / 256) on entry.
                    m_mech[5] += 7680;
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_LADDER">
            case 23:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (m_actorType == 0) {
                        if (IsControl(8)) {
                            m_isLadder = false;
                            m_isFlippedX = true;
                            // 6144 is one 24-pixel tile, so the actor steps clear of the ladder
                            // before jumping.
                            MoveActor(-6144, 0);
                            StartNormalJump(-1);
                            break;
                        }

                        if (IsControl(16)) {
                            m_isLadder = false;
                            m_isFlippedX = false;
                            MoveActor(6144, 0);
                            StartNormalJump(1);
                            break;
                        }

                        // move up / down
                        if (IsControl(28) && GetCharacterTile(0, 0) == 21) {
                            // Climbing up needs tile 21 at the head. Climbing down has no tile
                            // check.
                            m_mech[3] = -960;
                            m_mech[1] = -960;
                        } else if (IsControl(32)) {
                            m_mech[3] = 960;
                            m_mech[1] = 960;
                        } else {
                            m_mech[3] = 0;
                            m_mech[1] = 0;
                        }

                        if (m_mech[3] != 0) {
                            SetAnim(53);
                        } else {
                            SetAnim(54);
                        }
                    }

                    if (m_actorType == 51) {
                        // top of the ladder reached
                        if (GetCharacterTile(0, 2) == 21 && GetCharacterTile(0, 0) != 21) {
                            System.out.println("Jump Up");
                            // The top of the ladder is where tile 21 is under the feet but not at
                            // the head.
                            MoveActor(0, -6144);
                            StartTrampolineJump$4868d30e(0, 0);
                            m_isLadder = false;
                            break;
                        }

                        if (IsControl(1)) {
                            m_isLadder = false;
                            m_isFlippedX = true;
                            MoveActor(-6144, 0);
                            StartTrampolineJump$4868d30e(2, 0);
                            break;
                        }

                        if (IsControl(2)) {
                            m_isLadder = false;
                            m_isFlippedX = false;
                            MoveActor(6144, 0);
                            StartTrampolineJump$4868d30e(3, 0);
                            break;
                        }

                        // This type rises with no input, gaining 768 upward per tick up to the
                        // -960 limit.
                        m_mech[3] -= 768;
                        m_mech[1] -= 768;
                    }
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    m_mech[0] = 0;
                    m_mech[2] = 0;
                    m_phyAttrib &= ~1;
                    StopAllMovement();
                    SetVelocityMinMaxX(0, 0);
                    SetVelocityMinMaxY(-960, 960);
                    // The centering move below sets x to column * 24 + 12 pixels (column 5 gives
                    // 132), shifted to fixed point. Y keeps m_mech[5].
                    SetMainCharacterCollisionBox(0);
                    // center on the ladder tile
                    MoveActorTo((GetCharacterTileX(0) * 24 + 12) << 8, m_mech[5]);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();
                    SetAnim(54);

                    if (m_actorType == 51) {
                        SetAnim(54);
                    }
                }

                break;
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="STATE_SKATE">
            case 24:
                if (event == 1) { // <<<<<<<<<<<<< UPDATE
                    if (TestFalling() || TestAttack() || TestRoll() || TestCrouch()) {
                        break;
                    }

                    // Controls are tested in priority order: a jump with a side takes precedence
                    // over a straight jump, which takes precedence over skating left or right.
                    if (IsControl(8)) {
                        m_isSkating = false;
                        m_isFlippedX = true;
                        StartNormalJump(-1);
                        break;
                    }

                    if (IsControl(16)) {
                        m_isSkating = false;
                        m_isFlippedX = false;
                        StartNormalJump(1);
                        break;
                    }

                    if (IsControl(28)) {
                        m_isSkating = false;
                        StartNormalJump(99);
                        break;
                    }

                    if (IsControl(1)) {
                        m_mech[0] = -179;
                        m_isFlippedX = true;
                        SetAnim(GetWalkAnim(m_mech[2]));
                        break;
                    }

                    if (IsControl(2)) {
                        m_mech[0] = 179;
                        m_isFlippedX = false;
                        SetAnim(GetWalkAnim(m_mech[2]));
                        break;
                    }

                    // no input: slow down
                    m_mech[0] = 0;

                    // Without input, speed drops by 192 per tick and snaps to zero inside ±192.
                    if (m_mech[2] > 0) {
                        m_mech[2] -= 192;
                    }

                    if (m_mech[2] < 0) {
                        m_mech[2] += 192;
                    }

                    if (m_mech[2] < 192 && m_mech[2] > -192) {
                        m_mech[2] = 0;
                        m_mech[0] = 0;
                    }

                    SetAnim(0);
                } else if (event == 0) { // <<<<<<<<<<<<< INITIALIZE
                    SetVelocityMinMaxY(0, 0);
                    SetVelocityMinMaxX(-2304, 2304);
                    SetMainCharacterCollisionBox(0);
                    cGame.SetCameraUpdateMode(9);
                    RemoveAttachedActorsAndInteractions();

                    if (m_mech[2] != 0) {
                        SetAnim(GetWalkAnim(m_mech[2]));
                    } else {
                        SetAnim(0);
                    }
                } else if (event == 2) { // <<<<<<<<<<<<< TERMINATE
                    m_isSkating = false;
                }

                break;
            // </editor-fold>

            case 25:
                State_Tower(event);
                break;

            case 26:
                State_Balance(event);
                break;

            case 27:
                State_Barrel(event);
                break;

            case 28:
                State_Switching(event);
                break;

            case 29:
                State_SwingingLiana(event);
                break;

            case 30:
                State_Steaming(event);
                break;

            case 31:
                State_Aiming(event);
                break;

            case 32:
                State_GingyJumping(event);
                break;

            case 33:
                State_Minigame0(event);
                break;

            case 34:
                State_Fly(event);
                break;
        }
    }

    // </editor-fold>
}
