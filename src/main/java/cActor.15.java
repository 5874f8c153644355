public final class cActor
{
  public int m_RangeResult = 3;
  public int m_pX,m_pY;
  public short[] m_collisionRect = new short[4];
  private int m_angle;
  public int []m_mech;
  public int m_ActorFlags;
  public boolean m_isFlippedX;
  public int m_uniqueID;
  private short[] m_extraParams;
  public int [] m_instanceIntArray = null;
  public int m_State;
  private int m_Timer2 = 0;
  static int[] m_MCStateParams = new int[7];
  static int m_MCCurrentState = -1;


  public int m_phyAttrib;

  private static int m_phyResult;

  int m_nCurrentAnim = -1;
  private int m_nCurrentAnimTime;
  int m_nCurrentAFrame;
  cSprite _sprite;
  static int s_playerOnScreenX;
  static int s_playerOnScreenY;

  private void UpdateTriggerZone()
  {
    int dataParam;
    boolean trigger = false;
    int reqKey;
    m_ActorFlags &= ~0x80;

    // test against the player's center point
    int PlayerCenterX = cGame.s_player.m_pX;
    // m_pY is the bottom of the player, so half the collision height up gives the center.
    int PlayerCenterY = (cGame.s_player.m_pY-(cGame.s_player.GetCollisionHeight() >> 1));
    boolean playerOnTrigger = IsContaining(m_collisionRect, PlayerCenterX, PlayerCenterY);

    // State 6 waits for the cinematic started here to end, then resets it and goes back to state
    // 2.
    if (m_State == 6) {
      if (cGame.IsCinematicActive())
      {
        return;
      }
      cGame.ResetCinematic(GetExtraParam(3));

      m_State = 2;
      return;
    }
    dataParam = GetExtraParam(2);
    trigger  = false;
    if (playerOnTrigger)
    {
      // 99999 means no key is required.
      reqKey = 99999;
      switch(dataParam)
      {
        // cutscene trigger
        case 0:
          trigger = true;
          break;
        case 1:
          reqKey = 327712;
          break;
        case 2:
          if(m_MCCurrentState == 0 || m_MCCurrentState == 6 )
            reqKey = 16388;
          break;
        case 3:
          trigger = TestGlobalEvent(1);
          break;
        case 4:
          // handled when the player leaves the zone
          break;
        case 5:
          // triggers when the player enters the zone
          trigger = !m_isFlippedX;
          break;
        case 6:
          trigger = (m_MCCurrentState == 5);
          break;
        case 7:
          trigger = (m_MCCurrentState == 10);
          break;
        case 8:
          // from last dropped object on this spot
          if(cGame.m_lastDroppedObjectX != -1)
          {
            trigger =IsContaining(m_collisionRect, cGame.m_lastDroppedObjectX,  cGame.m_lastDroppedObjectY );
            // Reset whether or not it hit, so a drop is tested by only the first such zone updated
            // afterwards.
            cGame.m_lastDroppedObjectX = -1;
            cGame.m_lastDroppedObjectY = -1;
          }
          break;
        case 9:
          // from last picked object on this spot
          if(cGame.m_lastPickedObjectX != -1)
          {
            trigger = IsContaining(m_collisionRect, cGame.m_lastPickedObjectX, cGame.m_lastPickedObjectY);
            cGame.m_lastPickedObjectX = -1;
            cGame.m_lastPickedObjectY = -1;
          }
          break;
        case 10:
          if (cGame.s_player.m_nCurrentAnim == 25
              ||cGame.s_player.m_nCurrentAnim == 26
              ||cGame.s_player.m_nCurrentAnim == 27
                  )
          {
            trigger = true;
          }

          break;
      }

      // check required key
      if (reqKey !=99999)
      {
        cGame.GetAnimOrFrameRect(cGame.s_player._sprite,cGame.s_player.m_nCurrentAnim,cGame.s_player.m_nCurrentAFrame);
        // A press inside the area over the player's sprite is turned into key 50.
        if(cGame.pointerPressIn(s_playerOnScreenX + cGame.m_SpriteRect[0]  ,
            43,
            s_playerOnScreenX + cGame.m_SpriteRect[0]+cGame.m_SpriteRect[2],
            s_playerOnScreenY + cGame.m_SpriteRect[1]
            )) cGame.s_game.keyPressed(50);
        if (cGame.IsKeyPressed(reqKey))
        {
          trigger = true;
          cGame.ClearKey();
        }
      }
    }
    else if (dataParam == 4)
    {
      trigger = m_isFlippedX;
    }

    // m_isFlippedX holds whether the player was inside the zone on the previous update. It must be
    // stored after the switch: case 5 fires only on entry (inside now, outside before) and case 4
    // only on exit (outside now, inside before).
    m_isFlippedX = playerOnTrigger;

    short sTutEnabled;
    if (trigger)
    {
      // Tutorial-only triggers are dropped when tutorials are off. The entry edge is still
      // consumed.
      if(((sTutEnabled = GetExtraParam(5)) == 1) && cGame.s_optionsIsTutorialEnabled == false)
      {
        return;
      }

      if (IsDead())
      {
        return;
      }

      // A trigger that arrives while another cinematic runs is dropped, not queued.
      if (cGame.IsCinematicActive()) return;

      cGame.StartCinematic(GetExtraParam(3));

      m_State = 6;

      int nStartupTime;

      // Param 4 times 16, rounded to the nearest thousand, gives the de-spawn delay in ticks; 1000
      // gives (16000+500)/1000 = 16, and 31 or less gives 0. A negative param takes the branch
      // below, which resets the permanent flags and de-spawns with -1.
      if ((nStartupTime = (((sTutEnabled = GetExtraParam(4)) << 4) + 500) / 1000) > 0)
      {
        // de-spawn the cinematic trigger
        DeSpawn(nStartupTime);
      }
      else if (sTutEnabled < 0)
      {
        cGame.ResetActorFlagsPermanent(m_uniqueID, 160);
        DeSpawn(-1);
      }
    }
  }

  private void UpdateSwingingBall() {
    int i ,cosVal,sinVal;
    long pX, pY, newPX, newPY;
    int width,height;
    short l = (short) m_extraParams[0];
    short amplitude = (short) m_extraParams[1];
    short increment = (short) m_extraParams[2];
    int offset= (short) m_extraParams[3];

    // Each of the l+1 links takes three ints: x, y, and the angle at that link. l must be at least
    // 1, since the step below divides by l.
    if (m_instanceIntArray == null || m_instanceIntArray.length < (l + 1) * 3)
      m_instanceIntArray = new int[(l + 1) * 3];

    int objPX =  amplitude * cGame.Sin(m_angle);
    int posY =  cGame.Lerp(0,objPX,offset,100,0);

    int step = (objPX - posY) / l;
    int sStep = cGame.SinFixed(step);
    int cStep = cGame.CosFixed(step);

    // 64-bit intermediates keep the fixed-point products from overflowing
    long xFixed,yFixed,cy = (1 * 2560) << 6 ;
    xFixed = 0;
    yFixed = 0;
    for (i = 0; i < l + 1 ; ++i) {
      m_instanceIntArray[i * 3] = (int) xFixed;
      m_instanceIntArray[i * 3 + 1] = (int) yFixed;
      m_instanceIntArray[i * 3 + 2] = cGame.Lerp(posY , objPX , i, 0, l) >> 14;
      newPX = (xFixed * cStep - (yFixed + cy) * sStep) >> 14;
      newPY = ((yFixed + cy) * cStep + xFixed * sStep) >> 14;
      xFixed = newPX;
      yFixed = newPY;
    }

    cosVal = cGame.CosFixed(posY);
    sinVal = cGame.SinFixed(posY);

    for (i = 0; i < l + 1; ++i) {
      pX = m_instanceIntArray[i*3];
      pY =  m_instanceIntArray[i*3+1];
      newPX = (pX * cosVal - pY * sinVal) >> 14;
      newPY = (pY * cosVal + pX * sinVal) >> 14;
      // The product was already shifted by 14 above, so this second shift turns fixed point into
      // whole units relative to m_pX/m_pY.
      m_instanceIntArray[i*3] = (int) (newPX >> 14);
      m_instanceIntArray[i*3+1] = (int) (newPY >> 14);
    }
    // Java % keeps the sign, so a negative increment gives negative angles.
    m_angle = (m_angle + increment) % 360;
    cGame.GetAnimOrFrameRect(_sprite, 0, 0);
    int cosRet = cGame.Cos((int)m_instanceIntArray[l * 3+2]);
    int sinRet = cGame.Sin((int)m_instanceIntArray[l*3 + 2]);
    width = cGame.m_SpriteRect[0] + cGame.m_SpriteRect[2] / 2;
    height = cGame.m_SpriteRect[1] + cGame.m_SpriteRect[3] / 2;
    m_collisionRect[0] = (short)(m_pX + m_instanceIntArray[l*3] + (width*cosRet - height * sinRet >> 14) - cGame.m_SpriteRect[2] / 2);
    m_collisionRect[1] = (short)(m_pY + m_instanceIntArray[l*3 + 1] + (width*sinRet + height * cosRet >> 14) - cGame.m_SpriteRect[2] / 2);
    m_collisionRect[2] = (short)(m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short)(m_collisionRect[1] + cGame.m_SpriteRect[2]);
    if (IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect)) {
      cGame.s_player.Hurt(this, 1, false);
    }
  }

  private void UpdateRotatingFlame() {
    int i;
    long refPx = 0;
    long refPy = 0;
    long cosVal,sinVal,newPX,newPY;
    short raduis = (short) m_extraParams[0];
    short degree = (short) m_extraParams[1];
    short nbFlames = (short) m_extraParams[2];
    short ignoreFlames = (short)m_extraParams[3];
    m_angle = (cGame.s_levelTick * degree) % 360;

    if (m_instanceIntArray == null || m_instanceIntArray.length < nbFlames * 2)
      m_instanceIntArray = new int[nbFlames * 2];

    // Flames sit in nbFlames of nbFlames+ignoreFlames evenly spaced slots, leaving a gap. For
    // example, 4 flames and 2 ignored gives 60 degrees per slot. The sum must not be zero.
    int offset = 360 / (nbFlames + ignoreFlames);
    refPx = raduis * cGame.Cos(m_angle);
    refPy = raduis * cGame.Sin(m_angle);
    cosVal = cGame.Cos(offset);
    sinVal = cGame.Sin(offset);

    for (i = 0; i < nbFlames; ++i) {
      m_instanceIntArray[i * 2] = (int) (refPx >> 14);
      m_instanceIntArray[i * 2 + 1] = (int) (refPy >> 14);
      newPX = (refPx * cosVal - refPy * sinVal) >> 14;
      newPY = (refPy * cosVal + refPx * sinVal) >> 14;
      refPx = newPX;
      refPy = newPY;
    }

    int w = GetObjectParam(6);
    int h = GetObjectParam(7);
    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    for (i = 0; i < nbFlames; ++i) {
      m_collisionRect[0] = (short) (m_pX + m_instanceIntArray[i * 2] - (w >> 1));
      m_collisionRect[1] = (short) (m_pY + m_instanceIntArray[1 + i * 2] - h);
      m_collisionRect[2] = (short) (m_collisionRect[0] + w);
      m_collisionRect[3] = (short) (m_collisionRect[1] + h);
      if (IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect)) {
        cGame.PlaySound(27);
        cGame.s_player.Hurt(this, 1, false);
        // Stop at the first flame that hits, so the player is hurt at most once per update.
        return;
      }
    }


  }

  private void UpdateWallSpikes() {
    boolean active;
    short nbDeadFrames = m_extraParams[0];
    short nbAliveFrames = m_extraParams[1];
    short timeDesynchro = m_extraParams[2];

    // The starting animation is cached once because SetAnim overwrites m_nCurrentAnim.
    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    // active is true for the first nbDeadFrames ticks of each cycle. With 30 and 20 and no shift,
    // ticks 0-29 show the base animation and ticks 30-49 show base+1. The two counts must not sum
    // to zero.
    active = ((cGame.s_levelTick + timeDesynchro) % (nbDeadFrames + nbAliveFrames)) < nbDeadFrames;
    SetAnim(active? m_instanceIntArray[0] : m_instanceIntArray[0] +1);
    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    m_collisionRect[0] = (short)(m_pX + cGame.m_SpriteRect[0]);
    m_collisionRect[1] = (short) (m_pY + cGame.m_SpriteRect[1]);
    m_collisionRect[2] = (short) (m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short) (m_collisionRect[1] + cGame.m_SpriteRect[3]);
    boolean canHurt = true;
    // Animation 21 does no damage during its first 8 time units.
    if (m_nCurrentAnim ==21)
    {
      if (m_nCurrentAnimTime < 8)
      {
        canHurt = false;
      }
    }

    if ( canHurt &&  active  && IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect) )
    {
      cGame.s_player.Hurt(this, 1, false);
    }

    return;
  }

  private void UpdateGhost() {
    boolean erect;
    int framesNeeded;

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    int nAnimNormal = m_instanceIntArray[0];
    int nAnimfirstPart = nAnimNormal + 1;
    int nAnimInitiation = nAnimfirstPart + 1;
    int nAnimSecondPart = nAnimInitiation + 1;

    framesNeeded = _sprite.GetAnimTime(nAnimSecondPart);
    int duration = _sprite.GetAnimTime(nAnimfirstPart);

    // The cycle length comes out as activeFrames + param 0. For example, param 0 of 100 with anim
    // times 20 and 10 leaves 70 for the normal phase.
    int count3 = m_extraParams[0] - duration - framesNeeded;

    short activeFrames = m_extraParams[1];
    short shiftFrames = m_extraParams[2];

    int objTotalFrames = (cGame.s_levelTick + shiftFrames) %
        (activeFrames + framesNeeded + count3 + duration);


    erect = objTotalFrames < activeFrames;
    if (objTotalFrames < activeFrames){
      SetAnimAndAdvance(nAnimInitiation,objTotalFrames);
    }
    else if (objTotalFrames < (activeFrames + framesNeeded)) {
      SetAnimAndAdvance(nAnimSecondPart,objTotalFrames - activeFrames);
    }
    else if (objTotalFrames < (activeFrames + framesNeeded + count3)) {
      SetAnimAndAdvance(nAnimNormal,objTotalFrames - activeFrames - framesNeeded);
    }
    else
    {
      SetAnimAndAdvance(nAnimfirstPart,objTotalFrames - activeFrames - framesNeeded - count3);
    }

    cGame.GetAnimOrFrameRect(_sprite, m_nCurrentAnim, m_nCurrentAFrame);

    m_collisionRect[0] = (short)(m_pX + cGame.m_SpriteRect[0]);
    m_collisionRect[1] = (short) (m_pY + cGame.m_SpriteRect[1]);
    m_collisionRect[2] = (short) (m_collisionRect[0] + cGame.m_SpriteRect[2]);
    m_collisionRect[3] = (short) (m_collisionRect[1] + cGame.m_SpriteRect[3]);
    // The ghost hurts in every phase except the first activeFrames ticks.
    if (!erect && IsRectCrossing(cGame.s_player.m_collisionRect , m_collisionRect) ) {
      cGame.s_player.Hurt(this, 2, false);
    }
    return;
  }

  private void UpdateCeilingSpike()
  {
    int nAnimBase, nAnimFall, nAnimReady, nAnimFalling,  nTimeWait, nTimeRespawn;

    nTimeWait = (short)m_extraParams[4];
    nTimeRespawn = (short)m_extraParams[5];

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    nAnimBase = m_instanceIntArray[0];
    nAnimFall  = nAnimBase + 2;
    nAnimReady = nAnimBase + 1;
    nAnimFalling  = nAnimBase + 3;

    switch(m_State)
    {
      case 0:
      {
        // The trigger box is fixed once from params 2,3 (offset) and 0,1 (size).
        m_collisionRect[0] = (short)(m_pX + m_extraParams[2]);
        m_collisionRect[1] = (short)(m_pY + m_extraParams[3]);
        m_collisionRect[2] = (short)(m_collisionRect[0] + m_extraParams[0]);
        m_collisionRect[3] = (short)(m_collisionRect[1] + m_extraParams[1]);

        m_State = 2;
      }
      break;

      case 2:
      {
        SetAnim(nAnimBase);

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect) )
        {
          m_State = 23;
          m_Timer2 = nTimeWait;
          return;
        }
      }
      break;

      case 23:{
        SetAnim(nAnimReady);


        // The post-decrement means the spike drops on the (nTimeWait+1)th update in this state.
        if(m_Timer2-- == 0)
        {
          cActor pproj = CreateDefaultActorOfType(126,m_pX,m_pY);
          pproj.SetAnim(nAnimFalling);
          pproj.GrabCollisionBoxInfoFromSprite();
          // start wait to fall again
          m_State = 9;
          m_Timer2 = nTimeRespawn;

          return;
        }
      }
      break;

      case 9:{
        SetAnim(nAnimFall);

        if (m_Timer2-- <= 0)
        {
          // After the respawn wait, the spike stays here until m_RangeResult is non-zero.
          if ( m_RangeResult == 0) return;
          m_State = 2;
        }
      }
      break;
    }
  }

  private void UpdateCeilingSpikeProjectile()  {

    boolean bCol ;

    if(m_instanceIntArray == null)
    {
      m_instanceIntArray = new int[1];
      m_instanceIntArray[0] = m_nCurrentAnim;
    }

    if (TestGlobalEvent(16))
    {
      StartPlayAnimAndDie(m_nCurrentAnim  + 1);
      return;
    }

    switch(m_State)
    {
      case 0:
      {
        m_phyAttrib |= 0x1000000;

        m_phyAttrib |= 2;
        SetVelocityMinMaxX(-100 << 8, 100 << 8);
        SetVelocityMinMaxY(-100 << 8, 100 << 8);

        switch (m_nCurrentAnim)
        {
          case 9:
            // drop down
            m_mech[2] = 0;
            // 4352 is 17 << 8, in the same scale as the ±100 << 8 velocity limits. Any animation
            // other than 9, 14 or 19 leaves the velocity unchanged.
            m_mech[3] = 4352;
            break;

          case 14:
            // move to the right
            m_mech[2] = 4352;
            m_mech[3] = 0;
            break;

          case 19:
            // move to the left
            m_mech[2] = -4352;
            m_mech[3] = 0;
            break;
        }

        m_mech[0] = m_mech[1]= 0;
        m_State = 9;
      }
      break;

      case 9:
      {
        bCol = IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect);

        if( bCol || ((m_phyResult & 0x100000) != 0 )|| ((m_phyResult & 4) != 0  ))
        {
          StopAllMovement();
          StartPlayAnimAndDie(m_nCurrentAnim+1);
          if (bCol)
          {
            cGame.s_player.Hurt(this, 1, false);
          }
          if ( cGame.s_boss !=  null && m_instanceIntArray !=  null)
            if( m_instanceIntArray[6] == 1&& cGame.s_boss.m_instanceIntArray[10] < 3)
            {
              cGame.s_boss.m_instanceIntArray[10]++;
              CreateDefaultActorOfType(8,m_pX,m_pY);
            }
        }
      }
      break;
    }
  }

  static int m_zoomTimer = -1;

  private void UpdateZoomPotion() {
    int objX;
    int anim = 0;
    int dataParam = m_extraParams[2];

    switch (m_State) {
      case 0: {
        m_State = 2;
      }
      break;

      case 2 :

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect))
          GrabZoomPotion();
        break;

      case 19:
        objX = 0;

        // The distance is shifted by 8 into velocity units. Near the target, the velocity equals
        // the remaining distance, so the potion lands exactly. The speed is capped at 1536 (6 <<
        // 8).
        if (m_pX > cGame.s_player.m_pX) {
          objX = m_pX - cGame.s_player.m_pX;
          objX = objX << 8;
          m_mech[2] = -Math.min(1536, objX);
        } else {
          objX = cGame.s_player.m_pX - m_pX;
          objX = objX << 8;
          m_mech[2] = Math.min(1536, objX);
        }

        boolean bXReached;
        boolean bYReached ;
        // The target point is 85 units above the player's m_pY.
        objX = cGame.s_player.m_pY - 85;

        if (m_pY > objX) {
          anim = m_pY - objX;
          anim = anim << 8;
          m_mech[3] = -Math.min(1536, anim);
        } else {
          anim = objX - m_pY;
          anim = anim << 8;
          m_mech[3] = Math.min(1536, anim);
        }

        if (bXReached = m_mech[2] == 0)
          if (bYReached = m_mech[3] == 0) {
            StopAllMovement();

            cGame.s_player.m_AttachedActor = this;
            cGame.s_player.SetAnim(60);
            m_State = 2;
          }
        break;

      case 23:
        if(m_Timer2 > 0)
        {
          // This is m_Timer2 / 16 rounded up; 17 ticks shows 2.
          m_zoomTimer = (((m_Timer2 * 1000 / 16) + 999 ) / 1000);
        }
        else
        {
          m_zoomTimer = 0;
        }

        SetAnim(1);
        m_Timer2--;

        // The saved zoom is restored when the countdown hits zero. A dataParam of -1 makes the
        // potion single-use.
        if (m_Timer2 == 0) {
          cGame.ZoomActor(cGame.s_player, (int)m_instanceIntArray[0], 10);

          if (dataParam == -1) cGame.RemoveActor(this);
        }

        // Below zero, the timer runs as a re-arm delay of round(dataParam × 16 / 1000) ticks. 2000
        // gives 32 ticks before returning to state 2.
        if (dataParam == -1 || m_Timer2 !=  -(((dataParam << 4) + 500) / 1000))
          return;

        SetAnim(0);
        m_State = 2;
        return;
    }
  }

  private void GrabZoomPotion() {
    short zoomPlayer = (short) (m_extraParams[0]);
    // This converts param 1 to ticks the same way, rounded to nearest; 3000 gives 48.
    int ghostTime = m_extraParams[1] << 4;
    ghostTime = (ghostTime + 500) / 1000;
    m_State = 23;
    m_Timer2 = ghostTime;
    // remember the player's zoom to restore it when the effect ends
    m_instanceIntArray = new int[1];

    m_instanceIntArray[0] = cGame.s_player.m_zoom;

    for (int i = 0; i < 2; i++) {
      if (cGame.s_loadedMainActors[i] != null)
        cGame.ZoomActor(cGame.s_loadedMainActors[i], zoomPlayer, 10);
    }
  }

  private void UpdateSwitchPotion() {
    int objX;
    int dataParam = (short) m_extraParams[0];

    switch (m_State) {
      case 0:
        m_State = 2;
        break;

      case 2:

        if (IsRectCrossing(m_collisionRect,cGame.s_player.m_collisionRect)) {
          m_MCStateParams[0] = 0;
          cGame.s_player.SwitchMCState(28);

          if (dataParam == -1) {
            cGame.RemoveActor(this);
            return;
          }

          m_Timer2 = 0;
          m_State = 23;
        }

        break;

      case 19:
        objX = 0;

        if (m_pX > cGame.s_player.m_pX) {
          objX = m_pX - cGame.s_player.m_pX;
          objX = objX << 8;
          m_mech[2] = -Math.min(1536, objX);
        } else {
          objX = cGame.s_player.m_pX - m_pX;
          objX = objX << 8;
          m_mech[2] = Math.min(1536, objX);
        }

        boolean bXReached;
        boolean bYReached;
        objX = cGame.s_player.m_pY - 85;

        if (m_pY > objX) {
          int y = m_pY - objX;
          y = y << 8;
          m_mech[3] =  -Math.min(1536, y);
        } else {
          int y = objX - m_pY;
          y = y << 8;
          m_mech[3] = Math.min(1536, y);
        }

        if (bXReached = m_mech[2] == 0)
          if (bYReached = m_mech[3] == 0) {
            StopAllMovement();

            cGame.s_player.m_AttachedActor = this;
            cGame.s_player.SetAnim(60);
            m_State = 2;
          }
        break;

      case 23:
        SetAnim(1);
        // The timer counts up from 0. The potion re-arms once it reaches round(dataParam × 16 /
        // 1000).
        m_Timer2++;

        if (dataParam != -1 && m_Timer2 ==  (((dataParam << 4) + 500) / 1000)) {
          SetAnim(0);
          m_State = 2;
          return;
        }

        break;
    }
  }

  private static int[] m_rectUniqueIDMap = new int[128 >> 1];
}
