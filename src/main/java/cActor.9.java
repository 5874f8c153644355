public final class cActor {
    public int m_pX;
    public int m_pY;
    public short[] m_collisionRect = new short[4];
    public short[] m_detectionRect;
    public int m_zoom;
    public int[] m_mech;
    public int m_ActorFlags;
    public boolean m_isFlippedX;
    public int[] m_instanceIntArray = null;
    private cActor[] m_instanceActorArray = null;
    public int m_State;
    private int m_NextState;
    public int m_Timer = 0;
    static int m_MCCurrentState = -1;
    public int m_phyAttrib;
    int m_nCurrentAnim = -1;
    int m_nCurrentAFrame;
    cSprite _sprite;
    /**
     * Static, so the count is shared across bosses and reset at each stun or idle start.
     */
    private static int s_currentCurrentStunnedHPLost;

    private void UpdateBossWitch() {
        UpdateDetectionRect(
            this.GetExtraParam(3),
            this.GetExtraParam(4),
            this.GetExtraParam(1),
            this.GetExtraParam(2)
        );
        // The detection rect is updated before this early return, so it stays current during state
        // 30 and cinematics.
        if (this.m_State == 30 || cGame.IsCinematicActive()) {
            return;
        }
        switch (this.m_State) {
            case 0:
                cGame.s_boss = this;
                this.m_ActorFlags |= 131072;
                this.m_phyAttrib = 16777222;
                this.BossWitchStartNormalSequence();
                this.m_Timer = this.GetBossWitchDifficultyParam(88);
                return;
            case 1:
                if (this.IsAnimEnded()) {
                    this.EndBossFight();
                }

                return;
            case 2: {
                boolean isBlocking = false;
                this.TestToSendShrekPunchableEvent();
                this.ForceEnemyToFaceShrek();
                --this.m_Timer;
                if (this.m_Timer == 0) {
                    // Starts the attack sequence at entry 0. m_instanceIntArray[11] chooses the
                    // spell: 1 fires a wrist shot, anything else drops three bullets.
                    this.m_instanceIntArray[12] = 0;
                    this.m_instanceIntArray[11] = cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()][0];
                    this.BossWitchCastSpell();
                    this.m_instanceIntArray[9] = 3 + cGame.Random(3);
                    isBlocking = true;
                } else if (IsRectCrossing(
                    this.m_detectionRect,
                    cGame.s_player.m_collisionRect
                )) {
                    this.CheckForTouchEvents();
                    if (this.ConsumeEvent(8)) {
                        this.BossCharmingBounceBackShrek(0);
                        isBlocking = true;
                    } else {
                        // Net rule for the next three branches: Shrek is bounced back unless
                        // m_MCCurrentState is 7 and his collision rect does not overlap the
                        // witch's horizontally. A consumed event 8 always bounces.
                        boolean isShrekInPlayerState = IsDamagingStuff() || m_MCCurrentState == 7;
                        if (!isShrekInPlayerState) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        } else if (m_MCCurrentState != 7) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        } else if (cGame.s_player.m_collisionRect[2] >= this.m_collisionRect[0] && cGame.s_player.m_collisionRect[0] <= this.m_collisionRect[2]) {
                            this.BossCharmingBounceBackShrek(0);
                            isBlocking = true;
                        }
                    }
                }

                if (isBlocking) {
                    return;
                }
                break;
            }
            case 3: {
                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.StopAllMovement();
                    if (this.m_NextState == 2) {
                        this.BossWitchStartNormalSequence();
                    }
                }

                return;
            }
            case 4:
                if (IsRectCrossing(
                    this.m_detectionRect,
                    cGame.s_player.m_collisionRect
                )) {
                    this.BossCharmingBounceBackShrek(0);
                }

                --this.m_Timer;
                if (this.m_Timer < 0) {
                    // Casts repeat while m_instanceIntArray[9] is positive. After that,
                    // m_instanceIntArray[12] moves to the next sequence entry. Running past the
                    // end starts the rise in state 12.
                    if (this.m_instanceIntArray[9] > 0) {
                        this.BossWitchCastSpell();
                    } else {
                        ++this.m_instanceIntArray[12];
                        if (this.m_instanceIntArray[12] >= cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()].length) {
                            this.SetAnim(5);
                            this.m_State = 12;
                        } else {
                            this.m_instanceIntArray[11] = cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()][this.m_instanceIntArray[12]];
                            this.m_instanceIntArray[9] = 3 + cGame.Random(3);
                        }
                    }
                }
            // Case 4 falls through to the shared break on purpose.
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            default:
                break;
            case 9:
                if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(1);
                    this.BossWitchMoveToInitialPosition();
                } else if (HasLanded()) {
                    this.StopAllMovement();
                    this.SetAnim(8);
                    this.BossStartBeingStunned();
                    this.StartEffect(11, 11, 0);
                    // The stun lasts 128 updates unless the HP-lost cap below ends it early.
                    this.m_Timer = 128;
                    this.m_State = 21;
                }

                return;
            case 12:
                if (this.m_nCurrentAnim == 5) {
                    if (this.IsAnimEnded()) {
                        // Clears bit value 4; state 23 sets it again before the drop.
                        this.m_phyAttrib &= -5;
                        this.EndEffect();
                        // Operator precedence makes this (m_pX ± 120) << 8, since + binds tighter
                        // than <<. Targets are kept in 1/256-pixel units; e.g. m_pX 100 facing +X
                        // gives 220 << 8 = 56320.
                        this.m_instanceIntArray[0] = this.m_pX + (this.m_isFlippedX ? 120 : -120) << 8;
                        this.m_instanceIntArray[1] = this.m_pY - 300 << 8;
                        this.SetVelocityMinMaxX(-10000, 10000);
                        this.SetVelocityMinMaxY(-10000, 10000);
                        // The gap from m_mech[4]/m_mech[5] to the target is split into 37 equal
                        // per-update velocities. Integer division truncates, so the stop checks
                        // below finish the approach.
                        this.m_mech[2] = (this.m_instanceIntArray[0] - this.m_mech[4]) / 37;
                        this.m_mech[3] = (this.m_instanceIntArray[1] - this.m_mech[5]) / 37;
                        s_witchFromY = this.m_pY;
                        // One pass while HP is above half of GetBossTotalHP(), two at half or
                        // below; e.g. total 12 and HP 6 gives 2.
                        this.m_instanceIntArray[9] = 1 + (this.m_instanceIntArray[2] > this.GetBossTotalHP() >> 1 ? 0 : 1);
                        this.SetAnim(6);
                        this.m_State = 12;
                        cGame.PlaySound(31);
                    }

                    return;
                }

                // m_zoom follows m_pY between s_witchFromY and the target Y. The target is stored
                // shifted by 8, so it is shifted back. It is reset to 100 on arrival.
                this.m_zoom = cGame.Lerp(100, 10, this.m_pY, s_witchFromY, this.m_instanceIntArray[1] >> 8);
                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.m_zoom = 100;
                    this.StopAllMovement();
                    this.m_State = 23;
                    this.m_Timer = 8;
                }

                return;
            case 20:
                if (IsRectCrossing(this.m_detectionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                if (this.IsLastFrame()) {
                    cGame.PlaySound(27);
                    --this.m_instanceIntArray[9];
                    // m_isFlippedX means facing +X, so offsets and velocities take +1 when
                    // flipped.
                    int kFlipScale = this.m_isFlippedX ? 1 : -1;
                    if (this.m_instanceIntArray[11] == 1) {
                        cActor uWrist;
                        if (this.m_nCurrentAnim == 1) {
                            uWrist = CreateDefaultActorOfType(105, this.m_pX + kFlipScale * 45, this.m_pY - 55);
                        } else {
                            uWrist = CreateDefaultActorOfType(105, this.m_pX + kFlipScale * 45, this.m_pY - 24);
                        }

                        uWrist.m_instanceActorArray[0] = this;
                        uWrist.m_ActorFlags |= 131072;
                        uWrist.SetVelocityMinMaxX(-25600, 25600);
                        // Base speed 3264 is reduced by the difficulty-scaled 1632. At 100% that
                        // gives 1632, signed by facing.
                        uWrist.m_mech[2] = kFlipScale * (3264 - this.GetBossWitchDifficultyParam(1632));
                        uWrist.m_isFlippedX = this.m_isFlippedX;
                    } else {
                        int kAreaMinX = cGame.s_cameraX - 120 + 15;
                        int kAreaMaxX = cGame.s_cameraX + 120 - 15;
                        // s_levelDifficulty is 1-based for this table.
                        boolean applyCupidPotion = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1];
                        int potionIndex = cGame.Random(3);
                        // The area is 210 px wide, so kStep is 105. Each gap is 70 plus
                        // cGame.Random(kStep - 70), which keeps the three drops at least 70 px
                        // apart.
                        int kStep = (kAreaMaxX - kAreaMinX) / 2;
                        int[] kXPositions = new int[3];
                        kXPositions[0] = 0;

                        for (int i = 1; i < 3; ++i) {
                            kXPositions[i] = kXPositions[i - 1] + 70 + cGame.Random(kStep - 70);
                        }

                        // The start is offset so the whole spread, kXPositions[2] wide, begins
                        // inside the area.
                        int kStartX = kAreaMinX + cGame.Random(kAreaMaxX - kAreaMinX - kXPositions[2]);

                        for (int i = 0; i < 3; ++i) {
                            cActor uBullet = CreateDefaultActorOfType(105, kXPositions[i] + kStartX, this.m_pY - 200 - cGame.Random(50));
                            uBullet.m_ActorFlags |= 131072;
                            uBullet.SetVelocityMinMaxY(-25600, 25600);
                            uBullet.m_mech[3] = 2016;
                            uBullet.SetAnim(10);
                            // At most one of the three drops carries the potion flag, and only
                            // when the roll above succeeded.
                            uBullet.m_instanceIntArray[6] = applyCupidPotion && i == potionIndex ? 1 : 0;
                            StartProjectileAlert(
                                kXPositions[i] + kStartX,
                                0,
                                32,
                                false
                            );
                        }

                        // A rain cast uses up every remaining cast of this sequence entry at once.
                        this.m_instanceIntArray[9] = 0;
                    }
                }

                if (this.IsAnimEnded()) {
                    this.m_State = 4;
                    this.SetAnim(0);
                    this.m_Timer = this.GetBossWitchDifficultyParam(32);
                    // After an entry's last cast, 48 extra updates are added. Anim 14 plays only
                    // if another entry follows.
                    if (this.m_instanceIntArray[9] == 0) {
                        this.m_Timer += 48;
                        if (this.m_instanceIntArray[12] + 1 < cGame.s_bossWitchAttackSequence[this.GetBossDifficultyIndex()].length) {
                            this.SetAnim(14);
                        }
                    }
                }

                return;
            case 21:
                if (this.m_nCurrentAnim == 8 && this.IsAnimEnded()) {
                    this.SetAnim(9);
                }

                // s_currentCurrentStunnedHPLost is static, so every boss shares it. Once it
                // exceeds 3, no more damage is taken and the timer is zeroed when anim 9 plays.
                if (s_currentCurrentStunnedHPLost <= 3) {
                    if (this.BossReceiveDamage(9, 11, 12, 12)) {
                        return;
                    }
                } else if (this.m_nCurrentAnim == 9) {
                    this.m_Timer = 0;
                }

                if (this.m_Timer > 0) {
                    this.TestToSendShrekPunchableEvent();
                }

                --this.m_Timer;
                if (this.m_Timer <= 0 && this.m_nCurrentAnim == 9) {
                    this.BossWitchMoveToInitialPosition();
                    this.EndEffect();
                }

                return;
            case 23:
                --this.m_Timer;
                if (this.m_Timer == 0) {
                    this.m_phyAttrib |= 4;
                    // Repositions above the player's X at the current height, then sets up the
                    // fall. The alert marks that X.
                    this.MoveActorTo(cGame.s_player.m_pX << 8, this.m_pY << 8);
                    this.m_mech[2] = 0;
                    this.m_mech[3] = 576;
                    this.m_mech[0] = 0;
                    this.m_mech[1] = 192;
                    this.SetVelocityMinMaxX(-10000, 10000);
                    this.SetVelocityMinMaxY(-10000, 10000);
                    StartProjectileAlert(this.m_pX, 0, 32, false);
                    this.SetAnim(7);
                    this.m_State = 9;
                }
        }

    }

    private void BossWitchStartNormalSequence() {
        this.m_phyAttrib |= 4;
        this.ConsumeEvent(65536);
        this.StopAllMovement();
        // Resets the shared stun HP counter for the next stun window.
        s_currentCurrentStunnedHPLost = 0;
        this.m_State = 2;
        this.SetAnim(14);
    }

    private void BossWitchMoveToInitialPosition() {
        // Picks the screen edge away from the player, 24 px inside the 120 px camera half-width. A
        // player left of the witch sends her to the right edge.
        int dstx = cGame.s_player.m_pX < this.m_pX ? cGame.s_cameraX + 120 - 24 : cGame.s_cameraX - 120 + 24;
        int dsty = this.GetFloorYStartingAtThisPoint(this.m_pX, this.m_pY, 8);
        this.m_instanceIntArray[0] = dstx << 8;
        this.m_instanceIntArray[1] = dsty << 8;
        int dx2 = Math.abs(dstx - this.m_pX);
        // Aims for about 8 px per update; e.g. 100 px gives 12 steps. Clamped to 1 so a
        // destination within 8 px does not divide by zero.
        int steps = dx2 / 8;
        if (steps == 0) {
            steps = 1;
        }

        this.SetVelocityMinMaxX(-10000, 10000);
        this.SetVelocityMinMaxY(-10000, 10000);
        this.m_mech[2] = (this.m_instanceIntArray[0] - this.m_mech[4]) / steps;
        this.m_mech[3] = (this.m_instanceIntArray[1] - this.m_mech[5]) / steps;
        // Facing is kept when there is no horizontal move. Elsewhere a flipped actor faces +X.
        this.m_isFlippedX = this.m_pX != dstx ? this.m_pX < dstx : this.m_isFlippedX;
        this.m_Timer = this.GetBossWitchDifficultyParam(32);
        this.SetAnim(6);
        this.m_State = 3;
        this.m_NextState = 2;
    }

    private void BossWitchCastSpell() {
        this.m_State = 20;
        if (this.m_instanceIntArray[11] == 1) {
            this.SetAnim(1 + cGame.Random(2));
        } else {
            this.SetAnim(17);
        }

    }

    private int GetBossDifficultyIndex() {
        // Remaining HP in m_instanceIntArray[2] maps to a tier of 4: HP 1–4 gives 0, 5–8 gives 1.
        // The result is clamped to the table, so 0 or large HP still index safely.
        int index = (this.m_instanceIntArray[2] - 1) / 4;
        index = cGame.ConstraintToRange(index, 0, cGame.s_bossDifficultyPercent.length - 1);
        return index;
    }

    private int GetBossWitchDifficultyParam(int value) {
        // Scales a base value by the tier percentage with truncation; e.g. 150% of 32 is 48.
        return cGame.s_bossDifficultyPercent[this.GetBossDifficultyIndex()] * value / 100;
    }

    private void UpdateHorseman() {
        if (this.m_State == 30 || cGame.IsCinematicActive()) {
            return;
        }
        // The timer drops once per update before any state runs, so a state that sets it is
        // already one lower on its next update.
        --this.m_Timer;
        switch (this.m_State) {
            case 0:
                this.m_ActorFlags |= 131072;
                this.StopAllMovement();
                this.SetVelocityMinMaxX(-10000, 10000);
                this.SetVelocityMinMaxY(-10000, 10000);
                cGame.s_boss = this;
                this.m_phyAttrib = 16777222;
                this.getCurvePoints(11, 9);
                this.m_instanceIntArray[26] = 0;
                this.m_Timer = 64;
                this.m_State = 42;
                this.m_phyAttrib |= 64;
                return;
            case 1:
                if (this.IsAnimEnded()) {
                    this.EndBossFight();
                }

                return;
            case 2:
                this.ForceEnemyToFaceShrek();
                this.TestToSendShrekPunchableEvent();
                if (s_currentCurrentStunnedHPLost <= 3) {
                    if (this.BossReceiveDamage(8, 2, 3, 3)) {
                        EndInteraction();
                        return;
                    }
                } else {
                    this.m_Timer = 0;
                }

                // Zeroing the timer above makes the horseman hide on the same update the HP cap is
                // reached.
                if (this.m_Timer == 0) {
                    this.HideHorseman();
                }
                break;
            case 3:
                this.ForceEnemyToFaceShrek();
                // No bounce while sinking to hide, since m_NextState is 42.
                if (this.m_NextState != 42 && IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                boolean stopX = this.StopWhenReachingThisPosX(this.m_instanceIntArray[0], false);
                boolean stopY = this.StopWhenReachingThisPosY(this.m_instanceIntArray[1], false);
                if (stopX && stopY) {
                    this.StopAllMovement();
                    if (this.m_NextState == 42) {
                        this.m_Timer = 32;
                        this.m_State = 42;
                        return;
                    } else {
                        // Stage counts HP lost in steps of 4; e.g. total 12 and HP 7 gives stage
                        // 1.
                        int stage = (this.GetBossTotalHP() - this.m_instanceIntArray[2]) / 4;
                        if (stage == 0) {
                            this.GoToIdle();
                            this.m_Timer = 80;
                        } else if (stage == 1) {
                            this.SetAnim(4);
                            this.m_State = 20;
                        } else {
                            ++this.m_instanceIntArray[26];
                            this.SetAnim(4 + cGame.Random(2));
                            this.m_State = 20;
                        }

                        if (this.m_State == 20) {
                            // The actor named by extra param 5 must exist; its result is used
                            // without a null check.
                            cActor linkedActor = cGame.GetActorByUID(this.GetExtraParam(5));
                            linkedActor.SetAnim(1);
                            linkedActor.StopAllMovement();
                            linkedActor.m_State = 43;
                        }
                    }
                }
            // Case 3 falls through to the shared break on purpose.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            default:
                break;
            case 20:
                if (IsRectCrossing(this.m_collisionRect, cGame.s_player.m_collisionRect)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                // Projectiles spawn 3 frames before the animation's last frame.
                if (this.m_nCurrentAFrame == this._sprite.GetAFrames(this.m_nCurrentAnim) - 3) {
                    if (this.m_nCurrentAnim == 4) {
                        int kFlipScale = this.m_isFlippedX ? 1 : -1;
                        cActor uAx = CreateDefaultActorOfType(123, this.m_pX + kFlipScale * 25, this.m_pY - 33);
                        uAx.m_ActorFlags |= 131072;
                        uAx.SetVelocityMinMaxX(-25600, 25600);
                        // kFlipScale << 11 gives ±2048.
                        uAx.m_mech[2] = kFlipScale << 11;
                    } else if (this.m_nCurrentAnim == 5) {
                        // This area is 190 px wide, so kStep is 95 and each random gap part is
                        // cGame.Random(25).
                        int kAreaMinX = cGame.s_cameraX - 120 + 25;
                        int kAreaMaxX = cGame.s_cameraX + 120 - 25;
                        boolean applyCupidPotion = cGame.Random(100) < cGame.s_cupidPotionProbability[cGame.s_levelDifficulty - 1];
                        int potionIndex = cGame.Random(3);
                        int kStep = (kAreaMaxX - kAreaMinX) / 2;
                        int[] kXPositions = new int[3];
                        kXPositions[0] = 0;

                        for (int i = 1; i < 3; ++i) {
                            kXPositions[i] = kXPositions[i - 1] + 70 + cGame.Random(kStep - 70);
                        }

                        int kStartX = kAreaMinX + cGame.Random(kAreaMaxX - kAreaMinX - kXPositions[2]);

                        for (int i = 0; i < 3; ++i) {
                            cActor uFruit = CreateDefaultActorOfType(131, kXPositions[i] + kStartX, this.m_pY - 200 - cGame.Random(50));
                            uFruit.m_ActorFlags |= 131072;
                            uFruit.m_instanceIntArray[6] = applyCupidPotion && i == potionIndex ? 1 : 0;
                            StartProjectileAlert(
                                kXPositions[i] + kStartX,
                                0,
                                32,
                                false
                            );
                        }
                    }
                }

                if (this.IsAnimEnded()) {
                    int stage = (this.GetBossTotalHP() - this.m_instanceIntArray[2]) / 4;
                    if (stage == 1) {
                        this.GoToIdle();
                        this.m_Timer = 64;
                    } else if (stage == 2) {
                        // In stage 2, after m_instanceIntArray[26] reaches 3 emergences, the
                        // horseman rests in idle for 48 updates. Otherwise it hides again at once.
                        if (this.m_instanceIntArray[26] == 3) {
                            this.m_instanceIntArray[26] = 0;
                            this.GoToIdle();
                            this.m_Timer = 48;
                        } else {
                            this.HideHorseman();
                        }
                    }

                    // State 2 means idle was entered above. The linked actor, if idle too, is sent
                    // back to state 42.
                    if (this.m_State == 2) {
                        cActor linkedActor = cGame.GetActorByUID(this.GetExtraParam(5));
                        if (linkedActor.m_State == 2) {
                            linkedActor.m_Timer = 32;
                            linkedActor.m_State = 42;
                        }
                    }
                }
                break;
            case 42:
                if (this.m_Timer > 0) {
                    return;
                }

                if (this.m_Timer == 0) {
                    this.StopAllMovement();
                    // m_instanceIntArray[9] is the count of packed points stored from index 11, as
                    // filled by getCurvePoints(11, 9) in state 0. A count of zero is not valid
                    // input for Random here.
                    int index = cGame.Random(this.m_instanceIntArray[9]);
                    // Curve points are packed as (x << 16) | y
                    int x = this.m_instanceIntArray[index + 11] >> 16;
                    int y = this.m_instanceIntArray[index + 11] & 0xffff;

                    // Steps the index, wrapping at both ends, until the point is at least 60 px
                    // from the player's X. y is refreshed in the loop header and x in the body, so
                    // they stay paired. At least one stored point must be 60 px or more from the
                    // player, or this never exits.
                    for (; Math.abs(x - cGame.s_player.m_pX) < 60; y = this.m_instanceIntArray[index + 11] & 0xffff) {
                        if (x < cGame.s_player.m_pX) {
                            ++index;
                            if (index >= this.m_instanceIntArray[9]) {
                                index = 0;
                            }
                        } else {
                            --index;
                            if (index < 0) {
                                index = this.m_instanceIntArray[9] - 1;
                            }
                        }

                        x = this.m_instanceIntArray[index + 11] >> 16;
                    }

                    // Starts 120 px below the chosen point and rises to it with velocity -2560.
                    // HideHorseman does the reverse.
                    this.MoveActorTo(x << 8, y + 120 << 8);
                    this.m_instanceIntArray[0] = x << 8;
                    this.m_instanceIntArray[1] = y << 8;
                    this.m_mech[3] = -2560;
                    this.SetAnim(1);
                    this.m_State = 3;
                    this.m_NextState = 2;
                }
        }

    }

    private void HideHorseman() {
        this.StopAllMovement();
        this.m_instanceIntArray[0] = this.m_pX << 8;
        // Sinks 120 px from the current spot, mirroring the rise in state 42.
        this.m_instanceIntArray[1] = this.m_pY + 120 << 8;
        this.m_mech[3] = 2560;
        this.SetAnim(1);
        this.m_State = 3;
        this.m_NextState = 42;
    }

    private void GoToIdle() {
        // Resets the shared stun HP counter before each idle window.
        s_currentCurrentStunnedHPLost = 0;
        this.BossStartBeingStunned();
        this.SetAnim(8);
        this.m_State = 2;
    }

    private void UpdateCat() {
        UpdateDetectionRect(
            this.GetExtraParam(2),
            this.GetExtraParam(3),
            this.GetExtraParam(0),
            this.GetExtraParam(1)
        );
        --this.m_Timer;
        switch (this.m_State) {
            case 0:
                // Waits until the partner actor in slot 0 is assigned.
                if (this.m_instanceActorArray == null || this.m_instanceActorArray[0] == null) {
                    this.m_ActorFlags = this.m_ActorFlags;
                    return;
                }

                this.m_phyAttrib = 16777219;
                // Drops 35 px to the side of the partner facing the camera, 150 px above it.
                int kOffset = cGame.s_cameraX >= this.m_instanceActorArray[0].m_pX ? 1 : -1;
                this.MoveActorTo(this.m_instanceActorArray[0].m_pX + kOffset * 35 << 8, this.m_instanceActorArray[0].m_pY - 150 << 8);
                this.m_isFlippedX = this.m_pX > this.m_instanceActorArray[0].m_pX;
                this.StopAllMovement();
                this.SetAnim(78, 79, false);
                // Only one of these tutorials starts per entry, tutorial 1 taking precedence.
                if (TestTutorial(1)) {
                    DeactivateTutorial(1);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(8);
                } else if (TestTutorial(4)) {
                    DeactivateTutorial(4);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(10);
                }

                this.m_State = 9;
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            default:
                break;
            case 4:
                if (this.m_Timer < 0) {
                    this.SetAnim(80);
                    if (this.m_instanceActorArray[1] != null) {
                        this.m_instanceActorArray[1].StopAnim();
                    }

                    this.m_State = 12;
                }
                break;
            case 12:
                if (this.IsAnimEnded()) {
                    // -161 is ~160, which clears bit values 32 and 128.
                    this.m_ActorFlags &= -161;
                    this.m_State = 1;
                }
                break;
            case 9:
                // Waits out cinematics and the fall before landing logic.
                if (cGame.IsCinematicActive() || !HasLanded()) {
                    return;
                }

                this.StopAllMovement();
                this.m_instanceActorArray[0].m_isFlippedX = this.m_pX > this.m_instanceActorArray[0].m_pX;
                if (TestTutorial(2)) {
                    DeactivateTutorial(2);
                    this.m_instanceActorArray[0].StartInGameTutorialCinematic(9);
                }

                if (this.IsTouchingActor(cGame.s_player)) {
                    this.BossCharmingBounceBackShrek(0);
                }

                this.m_phyAttrib = 16777223;
                this.m_State = 6;
                SendGlobalEvent(32);
                this.m_instanceActorArray[0].SendEvent(65536);
        }
    }

    private static void ApplyBombDamage(cActor a_actor, int extra) {
        ApplyDamage(1, 53);
        cGame.PlaySound(28);
        // Pushes the player away from a_actor's side.
        int direction = cGame.s_player.m_pX < a_actor.m_pX ? -1 : 1;
        cGame.s_player.StartBouncing(direction, 9, 2048, 4096, 128, 512);
    }

    /**
     * Shared by all witch actors; it is set when the rise in state 12 begins.
     */
    private static int s_witchFromY = 0;
}
