public final class cActor {
    private static short[] s_aoeRect = new short[4];
    public int m_pX;
    public int m_pY;
    public short[] m_collisionRect = new short[4];
    public short[] m_detectionRect;
    public int[] m_mech;
    public int m_ActorFlags;
    public boolean m_isFlippedX;
    public int m_actorType;
    public int m_updateType;
    private int m_CurrentDestWayPointId;
    public int[] m_instanceIntArray = null;
    private cActor[] m_instanceActorArray = null;
    public int m_State;
    public int m_Timer = 0;
    private static cActor m_ActiveInteractionObj;
    public int m_phyAttrib;
    private static cActor m_lastCollidedActor;
    private static cActor m_lastCollidedPhysicalActor;

    int m_nCurrentAnim = -1;
    cSprite _sprite;
    private static int[] m_lastGetWayPoint = new int[5];

    private void UpdateProjectile() {
        // Global event 16 overrides every state: the projectile swaps sprite, plays animation 7
        // and dies.
        if (TestGlobalEvent(16)) {
            _sprite = cGame.GetSprite(12, 2);
            StartPlayAnimAndDie(7);
            return;
        }
        if (m_actorType != 11) {
            UpdateDetectionRect(GetExtraParam(2), GetExtraParam(3), GetExtraParam(0), GetExtraParam(1));
        }
        // m_Timer counts down on every update, even before state 0 sets it. Types 14, 36 and 50
        // time out once it goes below zero, e.g. 40 frames after launch for type 14.
        m_Timer--;

        switch (m_State) {
            case 0:
                // Type 38 does not get these two physics flags.
                if (m_actorType != 38) {
                    m_phyAttrib |= 0x1000000;
                    m_phyAttrib |= 2;
                }

                // Limits are 0x6400 = 25600 = 100 << 8, the same 8-bit fixed point used for
                // MoveActor offsets, e.g. 55 << 8 = 14080.
                SetVelocityMinMaxX(-0x6400, 0x6400);
                SetVelocityMinMaxY(-0x6400, 0x6400);

                if (m_updateType == 14) {
                    // The signs here and below depend on which side of the player the projectile
                    // starts.
                    m_mech[2] = (m_pX < cGame.s_player.m_pX ? 5 << 8 : -(5 << 8));
                    m_mech[3] = 25;
                    m_mech[0] = (m_pX < cGame.s_player.m_pX ? 1 << 8 : -(1 << 8));
                    m_mech[1] = 25;

                    // Moves the spawn point 55 units toward the player and 25 up, in 8-bit fixed
                    // point.
                    if (m_pX < cGame.s_player.m_pX) {
                        MoveActor(55 << 8, -25 << 8);
                    } else {
                        MoveActor(-55 << 8, -25 << 8);
                    }

                    SetExtraParam(4, 0);
                    m_Timer = 40;
                    m_State = 6;
                    return;
                } else if (m_updateType == 26) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 16) {
                    if (m_actorType == 94) {
                        m_mech[3] = 5 * 256 + 128;
                    } else {
                        m_mech[3] = 7 * 256 + 128;
                    }

                    m_mech[1] = 89;
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 34) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 35) {
                    m_mech[2] = 0;
                    m_mech[3] = 6 * 256;
                    m_mech[1] = 89;
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 59) {
                    SetExtraParam(4, 0);
                    m_State = 6;
                    return;
                } else if (m_updateType == 15) {
                    m_mech[2] = 0;
                    m_mech[3] = 10 * 256;

                    if (m_isFlippedX != (cGame.s_player.m_pX > m_pX)) {
                        m_mech[2] = -m_mech[2];
                    }

                    m_mech[0] = 0;
                    m_mech[1] = 256;
                    SetExtraParam(4, 0);
                    int bottomY = GetFloorYStartingAtThisPoint(m_pX, m_pY, 8);
                    AttachProjectileShadow(m_pX, bottomY, 20);
                    m_State = 6;
                    return;
                } else if (m_updateType == 36) {
                    m_mech[2] = (m_pX < cGame.s_player.m_pX ? 12 << 8 : -(12 << 8));
                    m_mech[3] = -256;
                    m_mech[0] = (m_pX < cGame.s_player.m_pX ? 76 : -76);
                    m_mech[1] = 128;
                    MoveActor((m_pX < cGame.s_player.m_pX ? 70 * 256 : -70 * 256), -38 * 256);
                    SetExtraParam(4, 0);
                    m_Timer = 56;
                    m_State = 6;
                    return;
                } else if (m_updateType == 50) {
                    m_mech[2] = (m_isFlippedX ? 12 << 8 : -(12 << 8));
                    m_mech[3] = -256;
                    m_mech[0] = (m_isFlippedX ? 76 : -76);
                    m_mech[1] = 128;
                    MoveActor((m_isFlippedX ? 46 * 256 : -46 * 256), -30 * 256);
                    SetExtraParam(4, 0);
                    m_Timer = 56;
                    m_State = 6;
                    return;
                } else if (m_updateType == 53) {
                    m_mech[3] = 10 * 256;
                    m_State = 6;
                    return;
                }

                // Any update type not handled above parks in state 2 and falls through into case
                // 2, which returns, so such a projectile does nothing until another path changes
                // its state.
                m_State = 2;
            case 2:
                return;
            case 1:
                // m_instanceActorArray[0] is the owner. Its m_instanceIntArray[6] counts
                // projectiles still alive, and the owner gets event 524288 only when the last one
                // is removed.
                if (m_instanceActorArray != null) {
                    if (m_instanceActorArray[0] != null && m_instanceActorArray[0].m_instanceIntArray != null && m_instanceActorArray[0].m_instanceIntArray.length > 6) {
                        if (--m_instanceActorArray[0].m_instanceIntArray[6] == 0) {
                            m_instanceActorArray[0].SendEvent(524288);
                        }
                    }
                }

                cGame.RemoveActor(this);
                break;
            case 5:
                m_mech[0] = 1 * 256 * 4;
                m_mech[1] = -2 * 256 * 4;
                SetVelocityMinMaxX(0, 3 * 256 * 4);
                SetVelocityMinMaxY(-6 * 256 * 4, 0);
                return;
            case 6:
                if (m_updateType == 14) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                    } else {
                        // Event 0x0800 knocks the projectile back the way the player faces and
                        // sets mode 2, so it can now hit its owner instead of the player.
                        if (ConsumeEvent(0x0800)) {
                            if (m_isFlippedX) {
                                MoveActor(-60 * 256, 0);
                            } else {
                                MoveActor(60 * 256, 0);
                            }

                            m_mech[2] = (cGame.s_player.m_isFlippedX ? -(10 << 8) : 10 << 8);
                            m_mech[3] = 25;
                            m_mech[0] = (cGame.s_player.m_isFlippedX ? -(6 << 8) / 4 : (6 << 8) / 4);
                            m_mech[1] = 25;
                            m_instanceIntArray[0] = 2;
                        }

                        // m_instanceIntArray[0] is the type 14 mode: 0 in flight, 1 touching the
                        // player, 2 knocked back. Damage is held until the player's rect stops
                        // crossing or the projectile lands.
                        if (m_instanceIntArray[0] == 0 && !IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            m_instanceIntArray[0] = 1;
                        }

                        if (m_instanceIntArray[0] == 1 && !IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            m_State = 1;
                            ApplyBombDamage(this, 1);
                            SetExtraParam(4, 1);
                            StopAllMovement();
                            return;
                        }

                        // Mode 2 reads m_instanceActorArray[0] without a null check, so a type 14
                        // projectile that can be knocked back needs an owner set.
                        if (m_instanceIntArray[0] == 2 && IsRectCrossing(m_instanceActorArray[0].m_collisionRect, m_collisionRect)) {
                            m_instanceActorArray[0].performAction(53, 53, -1);
                            StopAllMovement();
                            m_State = 1;
                            return;
                        }

                        if (HasLanded()) {
                            if (m_instanceIntArray[0] == 1) {
                                ApplyBombDamage(this, 1);
                                SetExtraParam(4, 1);
                            }

                            StopAllMovement();
                            m_State = 1;
                        }
                    }

                    // A projectile still in flight is offered as punchable unless it already is
                    // the active interaction object.
                    if (m_State == 6) {
                        if (m_ActiveInteractionObj != this) {
                            TestToSendShrekPunchableEvent();
                        }
                    }
                } else if (m_updateType == 26) {
                    boolean bExit = false;

                    // With an owner, the projectile leaves once it is more than 120 units past the
                    // camera on the side away from the owner. Without one, it waits to land.
                    if (m_instanceActorArray[0] != null) {
                        if (m_instanceActorArray[0].m_pX > cGame.s_player.m_pX) {
                            bExit = ((m_pX - cGame.s_cameraX) < -120);
                        } else {
                            bExit = ((m_pX - cGame.s_cameraX) > 120);
                        }

                        if (bExit) {
                            m_State = 1;
                            return;
                        }
                    } else if (HasLanded()) {
                        StopAllMovement();
                        m_State = 11;
                    }

                    // A hit in flight moves to state 11 with ExtraParam 4 already at 1, so the
                    // landing blast skips its own damage.
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 11;
                        cGame.s_player.Hurt(this, 1, false);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }
                } else if (m_updateType == 16) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    if (HasLanded()) {
                        cGame.PlaySound(27);
                        StopAllMovement();
                        m_State = 11;
                        EndEffect();
                        return;
                    }
                } else if (m_updateType == 34 || m_updateType == 35) {
                    boolean bExit = false;
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    // Type 34 leaves once it is more than 240 units past the camera in the
                    // direction set by the sign of m_mech[2]. Type 35 ends when it lands instead.
                    if (m_updateType == 34) {
                        if (m_mech[2] < 0) {
                            bExit = ((m_pX - cGame.s_cameraX) < -240);
                        } else {
                            bExit = ((m_pX - cGame.s_cameraX) > 240);
                        }

                        if (bExit) {
                            m_State = 1;
                            return;
                        }
                    } else if (HasLanded()) {
                        EndEffect();
                        StopAllMovement();
                        m_State = 11;
                        return;
                    }
                } else if (m_updateType == 59) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        return;
                    }

                    boolean bExit = false;
                    if (m_mech[2] < 0) {
                        bExit = ((m_pX - cGame.s_cameraX) < -240);
                    } else {
                        bExit = ((m_pX - cGame.s_cameraX) > 240);
                    }

                    if (bExit) {
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 15) {
                    if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        cGame.s_player.Hurt(this, 1, false);
                        EndInteraction();
                        return;
                    }

                    if (HasLanded()) {
                        EndEffect();
                        StopAllMovement();
                        m_State = 11;
                        return;
                    }
                } else if (m_updateType == 36) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                        return;
                    }

                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        ApplyBombDamage(this, 1);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }

                    if (HasLanded()) {
                        StopAllMovement();
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 50) {
                    if (m_Timer < 0) {
                        m_State = 1;
                        StopAllMovement();
                        return;
                    }

                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                        m_State = 1;
                        ApplyBombDamage(this, 1);
                        SetExtraParam(4, 1);
                        StopAllMovement();
                        return;
                    }

                    if (HasLanded()) {
                        StopAllMovement();
                        m_State = 1;
                        return;
                    }
                } else if (m_updateType == 53) {
                    if (HasLanded()) {
                        StopAllMovement();
                        StartPlayAnimAndDie(0);
                        return;
                    }
                } else {
                    if (HasLanded()) {
                        // Whether the blast lands on the player depends on m_lastCollidedActor, a
                        // static shared by every actor, so it must be read on the frame the
                        // collision is recorded.
                        StartProjectileExplosion((m_lastCollidedActor == cGame.s_player));
                        return;
                    }
                }

                break;
            case 11:
                // These types damage once per projectile: ExtraParam 4 is set to 1 after a hit,
                // and the in-flight hit paths set it too, so the landing blast cannot hit a second
                // time.
                if (m_updateType == 16 || m_updateType == 26 || m_updateType == 35 || m_updateType == 15) {
                    if (!IsMCImmuneToDamage() && IsRectCrossing(cGame.s_player.m_collisionRect, m_detectionRect) && GetExtraParam(4) == 0 && m_nCurrentAnim != 26) {
                        if (m_updateType != 15) {
                            ApplyBombDamage(this, 1);
                        } else {
                            cGame.s_player.Hurt(this, 1, false);
                        }

                        SetExtraParam(4, 1);
                    }

                    // Landing plays a type-specific animation on the first frame in state 11: 38
                    // for 16, 3 for 15, 42 for 26, 25 otherwise. 25 and 38 chain into 26, which
                    // removes the actor when it ends, while 3 and 42 remove it directly.
                    if (m_nCurrentAnim != 25 && m_nCurrentAnim != 38 && m_nCurrentAnim != 3 && m_nCurrentAnim != 42) {
                        if (m_nCurrentAnim == 26) {
                            if (IsAnimEnded()) {
                                cGame.RemoveActor(this);
                            }
                        } else if (m_updateType == 16) {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(38);
                        } else if (m_updateType == 15) {
                            SetAnim(3);
                        } else if (m_updateType == 26) {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(42);
                        } else {
                            _sprite = cGame.GetSprite(12, 2);
                            SetAnim(25);
                        }
                    } else {
                        if (IsAnimEnded()) {
                            if (m_nCurrentAnim != 42 && m_nCurrentAnim != 3) {
                                SetAnim(26);
                            } else {
                                cGame.RemoveActor(this);
                            }

                            // Spawns one type 8 actor when slot 6 is 1, at most while the boss
                            // counter in slot 10 is below 3. With 3 already counted, nothing more
                            // spawns.
                            if ((m_updateType == 16 || m_updateType == 26 || m_updateType == 35) && (m_instanceIntArray[6] == 1) && cGame.s_boss.m_instanceIntArray[10] < 3) {
                                cGame.s_boss.m_instanceIntArray[10]++;
                                CreateDefaultActorOfType(8, m_pX, m_pY);
                            }
                        }
                    }
                } else {
                    StopAllMovement();

                    // Animation 2 is set by StartProjectileExplosion for a landing not on the
                    // player. Only other animations hurt by contact, and they do so on every frame
                    // the rects cross.
                    boolean bDamaged = (m_nCurrentAnim == 2);
                    if (!bDamaged) {
                        CopyRectTo(m_collisionRect, s_aoeRect);

                        if (IsRectCrossing(cGame.s_player.m_collisionRect, m_collisionRect)) {
                            cGame.s_player.Hurt(5 * 1024, 0, 1, false);
                        }
                    }

                    if (IsAnimEnded()) {
                        m_State = 1;
                    }
                }

                // Bit 4 of m_phyAttrib is cleared on every frame the projectile spends in state
                // 11.
                m_phyAttrib = m_phyAttrib & ~4;
                break;
        }
    }

    /**
     * Ends a generic projectile. A landing animation (anim 1) on the player goes straight to state
     * 1 for removal. Otherwise it plays animation 2. An airborne projectile switches to the
     * explosion sprite and animation 8.
     */
    private void StartProjectileExplosion(boolean bExplodeOnPlayer) {
        EndEffect();

        boolean bIsLand = (m_nCurrentAnim == 1);
        m_State = 11;

        if (bIsLand) {
            if (bExplodeOnPlayer) {
                m_State = 1;
            } else {
                SetAnim(2);
            }

            // Tells whatever physical actor was last hit that a projectile struck it.
            if (m_lastCollidedPhysicalActor != null) {
                m_lastCollidedPhysicalActor.SendEvent(0x00010000);
            }
        } else {
            _sprite = cGame.GetSprite(12, 2);
            SetAnim(8);
        }

        if (bExplodeOnPlayer) {
            cGame.s_player.Hurt(this, 1, true);
        }

        // Clears actor flag 0x800 once the projectile has exploded.
        m_ActorFlags = m_ActorFlags & ~0x800;
    }

    /**
     * Registers this projectile as an interactive object only while it crosses the player's
     * detection rect. A null detection rect never matches.
     */
    private void TestToSendShrekPunchableEvent() {
        if (cGame.s_player.m_detectionRect != null && IsRectCrossing(m_collisionRect, cGame.s_player.m_detectionRect)) {
            AddInteractiveObject(this, 1);
        }
    }

    /**
     * Follows the waypoint chain from the id in ExtraParam 0 and stores each point from index
     * offset on, then writes the count to index 9. The chain must end on an id that converts to
     * -1, and offset plus count must stay below 9 or the count overwrites a point.
     */
    private void getCurvePoints(int offset, int newDirection) {
        int wpIndex = ConvertUniqueIdToWaypointID(GetExtraParam(0));

        SafeSetCurrentDestWayPoint(wpIndex);

        int count = 0;
        int nextwj;

        do {
            // GetWayPoint fills the shared static m_lastGetWayPoint, so it is read right after the
            // call, before anything else can refill it.
            GetWayPoint(m_CurrentDestWayPointId);

            // x in the high 16 bits, y in the low 16 bits
            m_instanceIntArray[offset + count] = (m_lastGetWayPoint[0] << 16) + m_lastGetWayPoint[1];

            // Packing adds rather than ORs, so y must be in 0..65535. For example x = 100, y = 50
            // gives 100 * 65536 + 50 = 6553650.
            count++;

            nextwj = ConvertUniqueIdToWaypointID(m_lastGetWayPoint[2]);

            if (nextwj != -1) {
                SafeSetCurrentDestWayPoint(nextwj);
            }
        } while (nextwj != -1);

        // Slot 9 holds the number of points stored.
        m_instanceIntArray[9] = count;
    }
}
