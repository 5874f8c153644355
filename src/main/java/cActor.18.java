public final class cActor
{
  private static cActor           s_animHelper;
  public int                      m_pX, m_pY;
  public short[]                  m_collisionRect           = new short[4];
  public int[]                    m_mech;
  public int                      m_ActorFlags;
  public boolean                  m_isFlippedX;

  private static boolean          m_isSwimming              = false;
  private static boolean          m_isQuickSanding          = false;
  private static boolean          m_isLadder                = false;
  private static boolean          m_isSkating               = false;

  public int                      m_actorType;
  public int                      m_updateType;
  public int[]                    m_instanceIntArray        = null;
  public int                      m_State;
  public int                      m_Timer                   = 0;
  private cActor                  m_AttachedActor;

  //-----------------------------------
  // Main character
  //-----------------------------------
  static int[]                    m_MCStateParams           = new int[7];
  static int                      m_MCCurrentState          = -1;

  private static cActor           m_ActiveInteractionObj;
  private static int              m_ActiveInteractionType   = 7;

  private static int              m_StateInitialVx;

  private static int              m_nCurrentJumpingStep;                 // Index of the current step in m_usedJumpVelocitiesY
  private static int[]            m_usedJumpVelocitiesY;                 // Speed values of this jump
  private static boolean          m_jumpKeepMaxVelocityX;                // Use m_MCStateParams[2] as horizontal speed
  private static boolean          m_jumpKeepMaxVelocityY;                // Use m_MCStateParams[4] as vertical speed factor

  private static int              m_nTransitionAnimID;
  private static int              m_nTransitionNextState;

  private static int              m_nCurrentAnimInPunchSequence;
  private static int              s_nLastPunchAnim          = -1;
  // -----------------------------------
  // End MC
  // -----------------------------------

  private static cActor           s_targetAnim;
  private static int              s_targetAngle;
  private static int              s_targetDirection;                     // 0: angle decreasing, 2: angle increasing

  public int                      m_phyAttrib;

  int                             m_nCurrentAnim            = -1;
  private int                     m_nCurrentAnimTime;                    // Current Anim Time
  private cActor                  m_effectActor;

  private static boolean          s_spawnFlying             = false;

  // ----------------------------------------------
  // USER's life/death
  // ----------------------------------------------

  /**
   * Respawns the main character after losing a life.
   */
  public final void MCReSpawn()
  {
    SetCollisionBox(0, 0);

    m_Timer = 0;

    Spawn();

    // Property 3 is reset from property 8, and one life is taken with no lower bound here.
    cGame.SetPlayerProperty(3, cGame.GetPlayerProperty(8), false);
    cGame.SetPlayerProperty(5, GetRemainingLives() - 1, false);

    // Control is unlocked before the state switch so the new state starts with input enabled.
    UnlockControl(Integer.MAX_VALUE);
    if (s_spawnFlying)
    {
      SwitchMCState(34);
    }
    else
    {
      SwitchMCState(0);
    }
  }

  public static int GetRemainingLives()
  {
    return cGame.GetPlayerProperty(5);
  }

  private void RemoveAttachedActorsAndInteractions()
  {
    // Remove eventual user interaction
    if (HasActiveInteraction())
    {
      switch (m_ActiveInteractionType)
      {
      case 3:
        EndInteraction();
        break;

      default:
        break;
      }
    }

    if (m_AttachedActor != null)
    {
      if (m_AttachedActor.m_actorType == 112)
      {
        // Actor type 112 is thrown in the facing direction and also ends the interaction; other
        // actors are released by flag and state 27.
        m_AttachedActor.Throw(0, m_isFlippedX ? -1 : 1, 0, 0);
        m_AttachedActor = null;
        EndInteraction();
      }
      else
      {
        // Standard release
        m_AttachedActor.m_ActorFlags |= 0x20000;
        m_AttachedActor.m_State = 27;
        m_AttachedActor = null;
      }
    }

    UnlockControl(Integer.MAX_VALUE);

    // Reset the animation of the current state if needed
    if (m_MCCurrentState == 1)
    {
      SetAnim(GetWalkAnim(0));
    }
    else
    if (m_MCCurrentState == 0)
    {
      SetAnim(GetIdleAnim());
    }
  }

  // ----------------------------------------------
  // Trip
  // ----------------------------------------------
  private static boolean   s_tripped = false;

  private int GetTripAnim(boolean back)
  {
    if (m_ActiveInteractionType == 3)
    {
      // True when the trip goes toward the side the actor faces. Interaction type 3 selects the
      // 72/74 pair.
      if ((back && m_isFlippedX) || (!back && !m_isFlippedX))
      {
        return 72;
      }
      else
      {
        return 74;
      }
    }
    else
    {
      if ((back && m_isFlippedX) || (!back && !m_isFlippedX))
      {
        return 71;
      }
      else
      {
        return 73;
      }
    }
  }

  // ----------------------------------------------
  // Tile status test
  // ----------------------------------------------
  private static boolean TestTile(int x_center, int y_center, int flags)
  {
    // Tiles are 24 units square and layer 1 holds the block id. Division truncates toward zero, so
    // x from -23 to -1 maps to column 0.
    int id_block = cGame.GetTilesetP(x_center / 24, y_center / 24, 1);
    // flags is a bit set indexed by block id. Java masks an int shift count to 5 bits, so only ids
    // 0..31 map to distinct bits.
    flags &= (1 << (id_block));
    if (flags != 0)
      return true;
    else
      return false;
  }

  private boolean TestLeftTile(int flags)
  {
    return TestTile(m_collisionRect[0], m_pY, flags);
  }

  private boolean TestCenterTile(int flags)
  {
    return TestTile(m_pX, m_pY, flags);
  }

  private boolean TestRightTile(int flags)
  {
    return TestTile(m_collisionRect[2], m_pY, flags);
  }

  private boolean IsNearEdge(int vxSign)
  {
    if ((m_ActorFlags & 0x10000000) != 0) return false;

    // Testing if we have a solid under the center of Cain
    if (TestCenterTile(504103103)) return false;

    boolean isMechOnLeftEdge = TestLeftTile(1590657535);
    boolean isMechOnRightEdge = TestRightTile(1590657535);

    if (isMechOnLeftEdge || isMechOnRightEdge)
    {
      // Testing for a precise direction
      if ((vxSign < 0 && !isMechOnLeftEdge) || (vxSign > 0 && !isMechOnRightEdge))
        return true;
    }
    return false;
  }

  // ----------------------------------------------
  // Jump
  // ----------------------------------------------
  private void UpdateJumpVelocityY(boolean useMaxVelocity)
  {
    int factor = (!useMaxVelocity && !m_jumpKeepMaxVelocityY) ? m_MCStateParams[3] : m_MCStateParams[4];
    int velocity = 0;
    if (m_nCurrentJumpingStep < m_usedJumpVelocitiesY.length)
    {
      velocity = m_usedJumpVelocitiesY[m_nCurrentJumpingStep];
    }
    // factor is 8-bit fixed point, so 256 keeps the table value. Velocity 1000 with factor 384
    // gives 1500, and steps past the table end give 0.
    m_mech[3] = (velocity * factor) >> 8;
  }

  private static boolean m_keepJumpXSpeed = false;
  private boolean m_jumpControlWasReleased;

  private void UpdateJumpVelocityX(boolean useMaxVelocity)
  {
    if (m_MCStateParams[1] == 3302 && m_MCStateParams[2] == 3302 && m_MCStateParams[0] != 0)
    {
      if (m_mech[3] < 0)
      {
        if (useMaxVelocity)
        {
          m_mech[0] = 0;
        }
      }
      else if (useMaxVelocity)
      {
        m_mech[0] = 0;
      }
      else
      {
        m_mech[0] = -(1152 * m_MCStateParams[0]);
      }

      int speed;
      if (!useMaxVelocity && !m_jumpKeepMaxVelocityX)
      {
        speed = m_MCStateParams[1];
      }
      else
      {
        speed = m_MCStateParams[2];
      }
      // With speed 3302 and initial speed 500, the sum 3802 is capped to 3456.
      int maxSpeed = cGame.ConstraintToRange(speed + m_StateInitialVx, -3456, 3456);
      if (m_MCStateParams[0] < 0)
      {
        // The speed magnitude is kept between 384 and maxSpeed in the jump direction.
        SetVelocityMinMaxX(-maxSpeed, -384);
      }
      else if (m_MCStateParams[0] > 0)
      {
        SetVelocityMinMaxX(384, maxSpeed);
      }
    }
    else
    {
      m_mech[2] = (!useMaxVelocity && !m_jumpKeepMaxVelocityX) ? m_MCStateParams[1] : m_MCStateParams[2];
      m_mech[2] += m_StateInitialVx;
      // m_MCStateParams[0] acts as the direction multiplier; 0 leaves no horizontal speed.
      m_mech[2] *= m_MCStateParams[0];
      m_mech[0] = 0;
    }
  }

  private boolean TestJumpMovement(int minSpeed, int maxSpeed, boolean unusedFlag)
  {
    // With both directions held, the current velocity decides. At velocity 0 left wins.
    boolean left = IsControl(9) && (!IsControl(18) || m_mech[2] <= 0);
    boolean right = IsControl(18) && (!IsControl(9) || m_mech[2] >= 0);
    if (left)
    {
      m_isFlippedX = true;
      // If the actor is already faster than maxSpeed, it returns false and leaves the limits
      // unchanged.
      if (m_mech[2] < -maxSpeed)
      {
        return false;
      }
      // A velocity still pointing the other way is kept as the bound, so turning decelerates
      // instead of snapping.
      SetVelocityMinMaxX(-maxSpeed, m_mech[2] > 0 ? m_mech[2] : -minSpeed);
    }
    else
    {
      if (!right)
      {
        return false;
      }
      m_isFlippedX = false;
      if (m_mech[2] > maxSpeed)
      {
        return false;
      }
      SetVelocityMinMaxX(m_mech[2] < 0 ? m_mech[2] : minSpeed, maxSpeed);
    }
    return true;
  }

  private static boolean s_attenuateJump = true;

  // ----------------------------------------------
  // States (phase: 0 on entering, 1 each frame, 2 on leaving)
  // ----------------------------------------------
  private void StartPunching()
  {
    s_nLastPunchAnim = -1;
    m_nCurrentAnimInPunchSequence = 0;
    if (m_ActiveInteractionObj != null && m_ActiveInteractionObj.m_actorType != 46
        && m_ActiveInteractionObj.m_instanceIntArray != null && m_ActiveInteractionObj.m_instanceIntArray[2] > 0
        && m_ActiveInteractionObj.m_instanceIntArray[2] < 3)
    {
      // An interaction object value of 1 or 2 starts the sequence at step 2 or 1.
      m_nCurrentAnimInPunchSequence = 3 - m_ActiveInteractionObj.m_instanceIntArray[2];
    }
    SwitchMCState(11);
  }

  private void State_Scaring(int phase)
  {
    if (phase == 1)
    {
      if (HasActiveInteraction() && m_nCurrentAnimTime == 3)
      {
        // The event is sent once, at anim time 3.
        m_ActiveInteractionObj.SendEvent(64);
        EndInteraction();
      }
      if (IsAnimEnded())
      {
        EndInteraction();
        SwitchMCState(0);
      }
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      if (m_actorType == 113)
      {
        StartAnim(cGame.GetSprite(12, 2), m_isFlippedX ? 44 : 43, m_pX, m_pY, 11, 8192);
      }
      // Clearing comes before StartInteraction, so the interaction started here is not the one
      // removed.
      RemoveAttachedActorsAndInteractions();
      StartInteraction();
      cGame.StartShakeScreen(10);
      SetMainCharacterCollisionBox(0);
    }
  }

  private void State_Aiming(int phase)
  {
    if (phase == 1)
    {
      if ((m_ActiveInteractionObj.m_actorType == 32 || m_ActiveInteractionObj.m_actorType == 33)
          && TestControlsHint(4))
      {
        StartEffect(cGame.GetSprite(14, 2), 63, 0, m_pX, m_pY - 120, 11, 5283840);
      }
      if (IsControl(128))
      {
        // The throw aims at the target position.
        m_ActiveInteractionObj.Throw(2, m_isFlippedX ? -1 : 1, s_targetAnim.m_pX, s_targetAnim.m_pY);
        StartTransition(30, 0);
        m_AttachedActor = null;
        EndInteraction();
        return;
      }
      if (!TestLookDirection() && IsControl(3075))
      {
        SwitchMCState(1);
        return;
      }
      // Sweep the target between -60 and 60 degrees
      if (s_targetDirection == 0)
      {
        s_targetAngle -= 5;
        // Steps of 5 from 0 land exactly on ±60, which the equality tests rely on.
        if (s_targetAngle == -60)
        {
          s_targetDirection = 2;
        }
      }
      else if (s_targetDirection == 2)
      {
        s_targetAngle += 5;
        if (s_targetAngle == 60)
        {
          s_targetDirection = 0;
        }
      }
      int dir = m_isFlippedX ? -1 : 1;
      // The target sits 100 units from the held object along the sweep angle and mirrors with
      // facing. At angle 0 it is 100 ahead.
      s_targetAnim.m_pX = m_ActiveInteractionObj.m_pX + dir * (100 * cGame.Cos(s_targetAngle) >> 14);
      s_targetAnim.m_pY = m_ActiveInteractionObj.m_pY + (100 * cGame.Sin(s_targetAngle) >> 14);
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      int dir = m_isFlippedX ? -1 : 1;
      s_targetAnim = StartAnim(cGame.GetSprite(12, 2), 46, m_ActiveInteractionObj.m_pX + dir * 100,
          m_ActiveInteractionObj.m_pY, 12);
      s_targetAngle = 0;
      s_targetDirection = 0;
      cGame.ClearKey();
      SetAnim(32);
    }
    else if (phase == 2 && s_targetAnim != null)
    {
      s_targetAnim.StopAnim();
      s_targetAnim = null;
    }
  }

  private void State_OpenChest(int phase)
  {
    if (phase == 1)
    {
      if (HasActiveInteraction() && m_nCurrentAnimTime == 3)
      {
        cActor chest = m_ActiveInteractionObj;
        if (s_animHelper != null)
        {
          s_animHelper.StopAnim();
          s_animHelper = null;
        }
        DeactivateControlsHint(1);
        chest.SetAnim(1);
        chest.m_State = 6;
        EndInteraction();
      }
      if (m_nCurrentAnim == 0 || m_nCurrentAnim == 27 || m_nCurrentAnim == 20)
      {
        if (IsAnimEnded())
        {
          cGame.StartChestRewardEffect();
          SetAnim(0);
        }
      }
      else if (m_nCurrentAnim == 60 && IsAnimEnded())
      {
        // m_AttachedActor must be set whenever anim 60 plays here.
        if (m_AttachedActor.m_updateType == 2)
        {
          m_AttachedActor.CheckGrab(false);
        }
        else if (m_AttachedActor.m_updateType == 39)
        {
          m_AttachedActor.GrabZoomPotion();
        }
        m_AttachedActor = null;
        EndInteraction();
        SwitchMCState(0);
      }
    }
    else if (phase == 0)
    {
      StopAllMovement();
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(0, 0);
      m_ActorFlags |= 0x4000000;
      if (m_ActiveInteractionObj != null)
      {
        StartAnim(cGame.GetSprite(12, 2), 34, m_ActiveInteractionObj.m_pX,
            m_ActiveInteractionObj.m_pY, 11, 8192).FlipX(m_isFlippedX);
      }
      cGame.PlaySound(11);
    }
    else if (phase == 2)
    {
      // This undoes the flag set on entering and ends the reward effect started earlier.
      m_ActorFlags &= ~0x4000000;
      cGame.EndChestRewardEffect();
    }
  }

  private static int m_slidingMinX = 0;
  private static int m_slidingMaxX = 0;

  private static boolean m_SlopeFlip;

  private static int m_slopeDashTimer = 0;

  private void SetSwimAnim()
  {
    int idx = m_effectActor!=null ? m_effectActor.m_nCurrentAnim : -1;
    if (m_mech[2] == 0 && m_mech[3] == 0)
    {
      if (idx != 13 && idx != 18)
      {
        StartEffect(17, 11, 0);
      }
    }
    else
    {
      if (idx != 13 && idx != 18)
      {
        StartEffect(18, 11, 0);
      }
    }
  }

  private static int nbMiss    = 0;
  private static int maxMiss   = 3;

  private int m_iQuickSandCounter;

  private void StartTransition(int animId, int nextState)
  {
    // State 19 reads these two values, so they are stored before switching.
    m_nTransitionAnimID = animId;
    m_nTransitionNextState = nextState;
    SwitchMCState(19);
  }

  private void AttenuateMovingSpeedWhenCameraMoving()
  {
    if (cGame.IsCameraAutoMoving())
    {
      int cameraSpeedX = cGame.s_cameraSpeedX;
      if (cameraSpeedX > 0)
      {
        // Camera speed is shifted into the 8-bit fixed point used by m_mech, raising only the
        // minimum velocity.
        SetVelocityMinMaxX(m_mech[6] + (cameraSpeedX << 8), m_mech[7]);
      }
    }
  }

  private void State_Tower(int phase)
  {
    if (phase == 1)
    {
      if (IsControl(1))
      {
        m_mech[3] = 512;
        m_isFlippedX = true;
      }
      else if (IsControl(2))
      {
        m_mech[3] = -512;
        m_isFlippedX = false;
      }
      else
      {
        m_mech[3] = 0;
      }
      SetAnim(m_mech[3] != 0 ? 2 : 0);
    }
    else if (phase == 0)
    {
      // All four movement values are cleared, so the tower starts from rest.
      m_mech[1] = 0;
      m_mech[0] = 0;
      m_mech[3] = 0;
      m_mech[2] = 0;
      SetVelocityMinMaxX(0, 0);
      SetVelocityMinMaxY(-512, 512);
      m_phyAttrib &= ~1;
      cGame.s_cameraViewXOffset = -31;
    }
  }

  // ----------------------------------------------
  // Balance
  // ----------------------------------------------
  private static cActor  m_balanceActor  = null;
  private static int     m_balancePos    = 0;
  private static int     m_balanceVel    = 0;
  private static boolean m_goToBalance   = false;
  private static int     m_balanceAngle  = 0;
  private static int     m_lastDash      = 0;
  private static int     m_balanceDelay  = 0;

  private void State_Balance(int phase)
  {
    // Every phase reads m_balanceActor here, including leaving, so it must be set before this
    // state is entered.
    long cos = cGame.Cos(m_balanceActor.m_angle);
    long sin = cGame.Sin(m_balanceActor.m_angle);
    int balanceX = m_balanceActor.m_pX;
    int balanceY = m_balanceActor.m_pY;
    int width = m_balanceActor.GetObjectParam(6);
    int height = m_balanceActor.GetObjectParam(7);
    int halfWidth = width / 2;
    int halfHeight = height / 2;
    if (phase == 1)
    {
      // Keep the actor on the plank at its current position
      MoveActorTo((balanceX << 8) + (cGame.Lerp((int) (-cos * halfWidth), (int) (cos * halfWidth), m_balancePos, -25600, 25600) >> 6)
          - (int) ((halfHeight << 8) * -sin >> 14),
          (balanceY << 8) + (cGame.Lerp((int) (-sin * halfWidth), (int) (sin * halfWidth), m_balancePos, -25600, 25600) >> 6)
          - (int) ((halfHeight << 8) * cos >> 14));
      // The tilt alone makes the actor drift; walking adds 1792 per frame and a dash adds 2688.
      m_balanceVel = m_balanceActor.m_angle * 51;
      if (IsControl(1))
      {
        m_isFlippedX = true;
        m_balanceVel -= 1792;
        SetAnim(2);
      }
      else if (IsControl(2))
      {
        m_isFlippedX = false;
        m_balanceVel += 1792;
        SetAnim(2);
      }
      else if (IsControl(128))
      {
        if (m_isFlippedX)
        {
          m_balanceVel -= 2688;
        }
        else
        {
          m_balanceVel += 2688;
        }
        SetAnim(5);
        m_lastDash = cGame.s_levelTick;
      }
      else
      {
        SetAnim(0);
      }

      m_balancePos += m_balanceVel;
      // m_balancePos spans -25600..25600 between the plank ends; leaving that range means a fall
      // instead of a jump.
      if (m_balancePos >= -25600 && m_balancePos <= 25600)
      {
        if (IsControl(8))
        {
          m_isFlippedX = true;
          // A jump within 2 ticks of a dash becomes a long jump.
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(-1);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, -1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
        else if (IsControl(16))
        {
          m_isFlippedX = false;
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(1);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, 1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
        else if (IsControl(4))
        {
          if (cGame.s_levelTick - m_lastDash > 2)
          {
            StartNormalJump(0);
            SwitchMCState(3);
          }
          else
          {
            StartLongJump(41, m_isFlippedX ? -1 : 1);
          }
          m_balanceActor.m_Timer2 = 2;
        }
      }
      else
      {
        // Fell off the end of the plank
        m_mech[3] = 3840;
        SwitchMCState(2);
        m_balanceActor.m_Timer2 = 2;
      }

      // m_balanceDelay starts at 4, so the tilt is frozen for the first 4 frames and only updates
      // from the fifth frame on.
      if (m_balanceDelay-- <= 0)
      {
        // The tilt grows in proportion to the offset. At the plank end it grows by 947 per frame
        // and reaches the 7680 limit in about 9 frames.
        m_balanceAngle = (int) (m_balanceAngle + m_balancePos * 947L / 25600L);
        if (m_balanceAngle < -7680)
        {
          m_balanceAngle = -7680;
        }
        else if (m_balanceAngle > 7680)
        {
          m_balanceAngle = 7680;
        }
      }
      // m_balanceAngle keeps 8 fractional bits, so the ±7680 limit is ±30 in plank angle units.
      m_balanceActor.m_angle = m_balanceAngle >> 8;
    }
    else if (phase == 0)
    {
      m_isSwimming = false;
      m_isQuickSanding = false;
      m_isLadder = false;
      m_isSkating = false;
      SetAnim(GetIdleAnim());
      StopAllMovement();
      m_phyAttrib &= ~1;
      // Projects the actor offset onto the plank axis and maps -halfWidth..halfWidth to
      // -25600..25600. With halfWidth 50, a point 25 along the axis gives 12800.
      m_balancePos = cGame.Lerp(-25600, 25600, (int) ((m_pX - balanceX) * cos + (m_pY - balanceY) * sin >> 14),
          -halfWidth, halfWidth);
      // Stored with 8 fractional bits so small per-frame increments accumulate.
      m_balanceAngle = m_balanceActor.m_angle << 8;
      m_balanceDelay = 4;
    }
  }

  // ----------------------------------------------
  // Barrel
  // ----------------------------------------------
  private static boolean m_goInBarrel       = false;
  private static cActor  m_barrel           = null;
  private static cActor  m_barrelToGo       = null;
  private static int     m_barrelFlyingStep = -1;
  private static boolean s_blurMainActor    = false;

  // Wraps an angle into [0, 360); the modulus argument is ignored
  private static int Mod(int value, int modulus)
  {
    if (value >= 0)
    {
      return value % 360;
    }
    // Negative values are wrapped by adding whole turns: -1 gives 359, -360 gives 0 and -361 gives
    // 359. Java division truncates toward zero, which is why (value + 1) is used.
    return value + 360 * (1 - (value + 1) / 360);
  }

  // Picks one of 8 rotated variants (4 anims apart) from the barrel angle
  private int GetRotatedBarrelAnim(int baseAnim)
  {
    // Adding 22 centres each 45-unit sector on its angle. Angles -22..22 use baseAnim, 23 uses
    // baseAnim+28, and 90 becomes 292 after wrapping, which selects sector 6, so baseAnim+24.
    return baseAnim + 4 * (Mod(-m_instanceIntArray[1] + 22, 360) / 45);
  }

  private void SetBarrelAnim(int anim, int nextAnim, boolean syncPosition)
  {
    SetAnim(GetRotatedBarrelAnim(anim), GetRotatedBarrelAnim(nextAnim), false);
  }
}
