/**
 * Runs several enemy kinds through per-kind state machines. applySpec reads a six-value spec, sets
 * position, patrol origin, stats and a starting state. Each tick, update picks frameIndex from
 * small animation tables indexed by stateTick, sets drawX and drawY, and calls one behaviour
 * method for the kind: watch for kinds 0 and 10, timedFire for 1, wander for 2, updateVelocity for
 * 3. draw then queues the health bar, forces state 7 once health is gone, and picks the source
 * rectangle for the kind, copying its size into width and height for the next tick's centre and
 * edge tests. update and draw act only on kinds 0, 1, 2, 3 and 10, and every instance shares one
 * static game reference.
 */
public final class Enemy extends Actor
{
     /**
      * Shared by all instances, and set only by the first constructor call that finds it null.
      */
     static GameCanvas game;
    /**
     * Row index into the kind's rectangle table. update writes it and draw reads it, so each value
     * an animation table holds must be a valid row for that kind.
     */
    byte frameIndex;
    byte spare;
    boolean spareFlag;
    /**
     * Set on every draw while game.stage is 4. The first draw after the stage changes shows the
     * bar once more and then clears it.
     */
    boolean dirty;

    /**
     * moveSprite probes this far above the actor's feet.
     */
    public static final byte hitOffset = -5;

    /**
     * Twelve slots each, and every row starts null.
     */
    static byte frameDataA[][] = new byte[12][];
    static byte frameDataB[][] = new byte[12][];

    /**
     * Each row has the same four-value layout as sourceRectsSmall.
     */
    static short sourceRectsLarge[][] = { { 0, 0, 16, 45 }, { 16, 0, 16, 45 }, { 32, 0, 29, 45 }, { 0, 45, 19, 49 },
            { 19, 45, 14, 43 }, { 33, 45, 19, 15 }, { 35, 64, 13, 12 }, { 34, 80, 19, 10 }, };
    /**
     * Rows are {x, y, width, height}; draw copies the last two into width and height. Kinds 0 and
     * 10 use it, and their tables only produce frames 0 to 6, matching the seven rows.
     */
    static short sourceRectsSmall[][] = { { 0, 41, 16, 3 }, { 0, 27, 16, 8 }, { 16, 26, 16, 13 }, { 32, 26, 18, 21 },
            { 0, 0, 20, 26 }, { 20, 0, 21, 26 }, { 41, 0, 19, 26 }, };
    /**
     * tickFrame copies this into state without calling setState.
     */
    byte nextState = 0;
    /**
     * chase sends states 9 and 17 here after the wait, and 10 is the only value ever assigned.
     */
    byte stateAfterWait = 10;
    int waitTicks = 0;
    int moveStep = 3;
    /**
     * Counts tickFrame calls from 0 to 5 before it wraps.
     */
    byte stateTimer = 0;
    /**
     * Kind 1 table. update only produces frames 0 to 3.
     */
    byte[][] sprRects = { { 52, 0, 16, 28 }, { 68, 0, 16, 29 }, { 30, 0, 22, 36 }, { 0, 21, 30, 23 }, { 10, 0, 9, 12 },
            { 0, 0, 10, 12 }, { 0, 12, 11, 9 }, { 11, 12, 13, 9 }, };
    /**
     * Kind 2 table. The walk uses frames 1 and 2, the death frames 3 and 4.
     */
    byte[][] sprRectsB = { { 0, 0, 17, 17 }, { 0, 17, 27, 15 }, { 0, 32, 28, 16 }, { 27, 0, 17, 25 }, { 28, 25, 20, 30 }, };
    /**
     * Kind 3 table. update produces frames 0 to 4.
     */
    byte[][] sprRectsC = { { 0, 0, 44, 49 }, { 44, 0, 43, 38 }, { 0, 49, 34, 38 }, { 34, 72, 53, 38 }, { 44, 38, 38, 34 }, };

    /**
     * For kinds 0 and 10, draw subtracts frontOffset from posX when facing left and backOffset
     * otherwise. Both start at 0, so the sprite is not shifted.
     */
    int frontOffset = 0;
    int backOffset = 0;

    public Enemy(GameCanvas game)
    {
        // The field is static, so the game passed to later constructors is ignored.
        if ( this.game == null )
        {
            Enemy.game = game;
        }

    }

    /**
     * Draws a 40-pixel bar, filled in proportion to health over maxHealth. For example, health 15
     * and maxHealth 30 gives a 20-pixel fill. maxHealth must not be 0.
     */
    public static final void drawHealthBar(Actor actor)
    {
        int COLOR_RED = 0xff0000;
        int COLOR_YELLOW = 0xffff00;
        // Both boxes share an origin 200 pixels below scrollY. The first is always 40 pixels wide,
        // and only the second depends on health.
        SpriteRenderer.enqueueFilledBox(
                (byte) 1,
                LevelMap.scrollX,
                LevelMap.scrollY + 200,
                40,
                5,
                true,
                36,
                COLOR_RED,
                60);

        // The multiplication happens before the integer division, so the fill rounds down. For
        // example, 7 of 30 gives 280 / 30 = 9 pixels.
        SpriteRenderer.enqueueFilledBox(
                (byte) 1,
                LevelMap.scrollX, LevelMap.scrollY + 200, 40 * actor.health / actor.maxHealth, 5,
                true,
                36,
                COLOR_YELLOW,
                61);
    }

    /**
     * spec is {x, y, kind, facing (0 = right), patrol width, starting value}. The spawn point is
     * kept in homeX and homeY as the patrol origin.
     */
    public void applySpec(short spec[])
    {
        this.posX = spec[0];
        this.posY = spec[1];
        this.kind = (byte) spec[2];
        if ( spec[3] == 0 )
        {
            this.facingLeft = false;
        } else
        {
            this.facingLeft = true;
        }
        this.patrolWidth = spec[4];
        this.maxHealth = spec[5];
        // 21 is the default. Kinds 0 to 3, 5, 10 and 11 replace it through setState below, which
        // also zeroes stateTick, and kind 4 keeps 21.
        this.state = 21;
        this.homeX = (short) this.posX;
        this.homeY = (short) this.posY;

        // A fresh enemy does not redraw its bar outside stage 4 until dirty is set again.
        this.dirty = false;

        // health starts equal to maxHealth, so a fresh enemy shows a full bar.
        this.health = this.maxHealth;
        // Kinds not listed keep whatever speed and attack they already had.
        switch(this.kind){
            case 0:
            case 10:
                setState((byte) 36);
                this.speed = 3;
                this.attack = 50;
                break;
            case 1:
            case 11:
                setState((byte) 9);
                this.speed = 4;
                this.attack = 50;
                break;
            case 2:
                setState((byte) 21);
                this.speed = 2;
                this.attack = 50;
                break;
            case 3:
                setState((byte) 9);
                this.speed = 5;
                this.attack = 50;
                break;
            case 4:
                this.speed = 2;
                this.attack = 50;
                break;
            case 5:
                this.speed = 5;
                this.attack = 50;
                setState((byte) 10);
                break;
        }
    }

    /**
     * Every state change restarts the per-state tick counter stateTick.
     */
    public void setState(byte newState)
    {
        // The animation tables in update are indexed by stateTick, so a stale count carried into a
        // new state could read past the end of its table.
        this.stateTick = 0;
        this.state = newState;
        // For kinds 1 and 3, entering state 7 spawns an effect at the enemy's position. draw no
        // longer shows those kinds in that state.
        if ( this.state == 7 )
        {
            switch ( this.kind )
            {
            case 1:
            case 3:

                game.addEffect(this.posX, this.posY, 8, 0);
                break;
            }
        }
    }

    // moves the actor sideways, turning it around at walls and at the ends of its patrol range
    public static void moveSprite(Actor actor, int mvx, int mvy)
    {

        // The probe sits at the leading edge: posX + mvx when moving left, posX + mvx + width when
        // moving right, at the feet. If that point reports free, the actor only turns and does not
        // move on this call.
        if ( game.camera.isFreeAt(actor.posX + mvx
                + (mvx < 0 ? 0 : actor.width), actor.posY) )
        {
            actor.facingLeft = !actor.facingLeft;
            return;
        } else
        {
            // The second probe is at the same x, hitOffset pixels higher. The actor steps only
            // when this point reports blocked; otherwise it turns in place.
            if ( game.camera.isBlockedAt(actor.posX + mvx
                    + (mvx < 0 ? 0 : actor.width), actor.posY + hitOffset) )
            {
                actor.posX += mvx;
            } else
            {
                actor.facingLeft = !actor.facingLeft;
            }
            // This clamps the centre to [homeX, homeX + patrolWidth]. Crossing an end pushes
            // the actor back by one step and faces it inward.
            if ( actor.facingLeft )
            {
                // Example: homeX 100, width 16 and posX 91 give a centre of 99, so the actor moves
                // back right by speed, not by mvx.
                if ( actor.posX + actor.width / 2 < actor.homeX )
                {
                    actor.posX += actor.speed;
                    actor.facingLeft = false;
                }
            } else
            {
                if ( actor.posX + actor.width / 2 > actor.homeX + actor.patrolWidth )
                {
                    actor.posX -= actor.speed;
                    actor.facingLeft = true;
                }
            }
            return;
        }
    }

    /**
     * This reads the target's drawn position from drawX and drawY, not from posX and posY.
     */
    public void chase(Actor actor, Actor target)
    {
        // This checks this enemy's health, not the actor argument's. The two are the same object
        // when update passes this.
        if ( health <= 0 )
        {
            return;
        }
        // Both values are horizontal centres. For example, posX 80 with width 16 gives 88.
        int ax = actor.posX + actor.width / 2;
        int tx = target.drawX + target.width / 2;

        // waitTicks counts calls, not states. States 9 and 17 leave after 30 calls for
        // stateAfterWait.
        waitTicks++;
        switch ( actor.state )
        {

        case 9:
        case 17:
            if ( waitTicks >= 30 )
            {
                waitTicks = 0;
                setState(this.stateAfterWait);
            }

            break;

        case 21:
        {
            // The target counts as seen only within 10 pixels of the actor's y and closer than 120
            // pixels in centre x. Otherwise the actor patrols.
            if ( target.drawY < actor.posY - 10
                    || target.drawY > actor.posY + 10
                    || Math.abs(ax - tx) >= 120 )
            {

                if ( actor.facingLeft )
                {
                    // At a patrol end, the actor turns and leaves the switch without moving on
                    // this call.
                    if ( ax < homeX )
                    {
                        actor.facingLeft = false;
                        break;
                    }
                    // This moves by speed here, and moveSprite may add another speed, so a patrol
                    // tick can cover 2 * speed.
                    actor.posX -= actor.speed;
                    moveSprite(this, -actor.speed, 0);
                } else
                {
                    if ( ax > homeX + patrolWidth )
                    {
                        actor.facingLeft = true;
                        break;
                    }
                    actor.posX += actor.speed;
                    moveSprite(this, actor.speed, 0);
                }
            } else
            {
                // When the target is seen, the actor faces it and waits in state 9. For example,
                // ax 100 and tx 160 are 60 apart, so stateAfterWait is not set here.
                if ( Math.abs(ax - tx) < 60 )
                {
                    stateAfterWait = 10;
                }
                if ( ax > tx )
                {
                    actor.facingLeft = true;
                } else
                {
                    actor.facingLeft = false;
                }
                setState((byte) 9);
            }
        }
        }

    }

    public void watch(Actor actor, Actor target, int timeOut)
    {
        // The timeOut argument is not read in this method.
        if ( health <= 0 )
        {
            return;
        }
        int ax = actor.posX + actor.width / 2;
        int tx = target.posX + target.width / 2;

        waitTicks++;
        switch ( actor.state )
        {
        case 9:

            // waitTicks is zeroed only here, so calls made in other states count toward the 30.
            if ( waitTicks >= 30 )
            {
                waitTicks = 0;
                setState((byte) 10);
            }
            break;
        case 17:
        {
            // For kinds 0 and 10, update increments stateTick in state 17 before calling watch.
            // The facing turn therefore happens on the fourth tick, one tick before update ends
            // state 17.
            if ( this.stateTick == 4 )
            {
                if ( ax > tx )
                {
                    actor.facingLeft = true;
                } else
                {
                    actor.facingLeft = false;
                }
            }
        }
            break;
        }

    }

    public void timedFire(Actor actor, Actor target, int timeOut)
    {
        if ( health <= 0 )
        {
            return;
        }
        int ax = actor.posX + actor.width / 2;
        int tx = target.posX + target.width / 2;

        // timeOut - 1 is the divisor, so timeOut must be above 1. With timeOut 40 the state
        // changes on frames 78, 117, 156 and so on, because 39 itself is not above 39. All kind-1
        // enemies share frameCount, so they fire on the same frames.
        if ( game.frameCount > timeOut - 1 )
        {
            if ( game.frameCount % (timeOut - 1) == 0 )
            {
                setState((byte) 10);
                if ( ax > tx )
                {
                    actor.facingLeft = true;
                } else
                {
                    actor.facingLeft = false;
                }
            }
        }

    }

    public void respawnSide(Actor actor)
    {

        // The actor is placed behind the player: 65 pixels to the left when the player faces
        // right, or 70 to the right otherwise. It faces the player's side, and this sets this
        // object's facing even when actor is another object.
        if ( !game.player.facingLeft )
        {
            facingLeft = false;
            actor.posX = (short) (game.player.posX - 65);

            // Example: scrollX 0 and player posX 60 give -5, which is below 10, so the actor moves
            // to 210 and faces left. The view is treated as 240 pixels wide.
            if ( actor.posX < game.camera.scrollX + 10 )
            {
                actor.posX = (short) (game.camera.scrollX + 240 - 30);
                facingLeft = true;

            }
        } else
        {
            facingLeft = true;
            actor.posX = (short) (game.player.posX + 70);

            if ( actor.posX > game.camera.scrollX + 240 - 30 )
            {
                actor.posX = (short) (game.camera.scrollX + 30);
                facingLeft = false;
            }
        }
    }

    public void wander(Actor actor, Actor target)
    {
        if ( actor.health <= 0 )
        {
            return;
        }
        // This is kind 2's walk. At a patrol end it turns, resets frameIndex and enters state 23.
        // update spends one tick in 23 and then returns to 21, and the vertical drift is skipped
        // on the turning call.
        if ( actor.facingLeft )
        {
            if ( actor.posX + actor.width / 2 < actor.homeX )
            {
                actor.facingLeft = false;

                frameIndex = 0;
                setState((byte) 23);
                return;
            }
            actor.posX -= actor.speed;
        } else
        {
            if ( actor.posX + actor.width / 2 > homeX + actor.patrolWidth )
            {
                actor.facingLeft = true;

                frameIndex = 0;
                setState((byte) 23);
                return;
            }
            actor.posX += actor.speed;
        }

        // (nextInt() >>> 1) is never negative, so % 4 gives 0..3. Vertical drift stays within
        // about homeY - 10 .. homeY + 40 of the spawn y.
        if ( this.posY < homeY - 10 )
        {
            this.posY += (game.random.nextInt() >>> 1) % 4;
        } else
        {
            if ( this.posY > homeY + 40 )
            {
                this.posY -= (game.random.nextInt() >>> 1) % 4;

            } else
            {
                // Each operand makes its own nextInt call. Unary minus binds before %, so the
                // negative branch computes (-n) % 4, which gives -3 to 0 because Java's remainder
                // takes the dividend's sign.
                this.posY +=
                        (game.random.nextInt() >>> 1) % 2 == 1 ? (game.random.nextInt() >>> 1) % 4
                                : -(game.random.nextInt() >>> 1) % 4;
            }

        }

    }

    public void updateVelocity(Actor actor, Actor target)
    {
        // Kind 3 runs a loop. In 21 it descends 4 a tick until within 20 pixels above the target,
        // then enters 11 facing the target. In 11 it moves across until it leaves the 240-pixel
        // view, then turns and enters 17. Its 10 ticks in 17 raise it by 6 each. It then spends 15
        // ticks in 9, shoots during 10, and returns to 21.
        switch ( state )
        {
        case 10:
            // update has already incremented stateTick for state 10, so this turn happens on the
            // first tick, before the shot on the fourth.
            if ( this.stateTick == 1 )
            {
                if ( actor.posX < target.posX )
                {
                    this.facingLeft = false;
                } else
                {
                    this.facingLeft = true;
                }
            }
            break;
        case 11:
        {
            if ( this.facingLeft )
            {
                this.posX -= actor.speed;
            } else
            {
                this.posX += actor.speed;
            }
            // It is off screen when its centre is left of scrollX or its left edge is past scrollX
            // + 240.
            if ( this.posX + this.width / 2 < game.camera.scrollX
                    || this.posX > game.camera.scrollX + 240 )
            {
                this.facingLeft = !this.facingLeft;
                setState((byte) 17);
            }
        }
            break;
        case 17:
        {
            actor.posY -= 6;
        }
            break;
        case 21:
        {
            if ( actor.posY < target.posY - 20 )
            {
                actor.posY += 4;
            } else
            {
                setState((byte) 11);
                if ( actor.posX < target.posX )
                {
                    this.facingLeft = false;
                } else
                {
                    this.facingLeft = true;
                }
            }
        }
            break;
        }
    }

    public void tickFrame()
    {
        // On every sixth call, state becomes nextState. stateTick is not zeroed, unlike with
        // setState.
        stateTimer++;
        if ( stateTimer > 5 )
        {
            stateTimer = 0;
            this.state = this.nextState;
        }
    }

    public void update()
    {

        byte[] frames = null;
        byte[] xOffsets = null;
        byte[] yOffsets = null;

        switch ( kind )
        {
        case 10:
        case 0:
        {
            switch ( state )
            {
            case 7:
            {
                // Death animation over 8 ticks. Afterwards health is reset to 30 and the enemy
                // waits 90 ticks in state 35 before reappearing through state 36.
                byte[] deathAnim = { 4, 4, 3, 3, 2, 2, 1, 1 };
                // stateTick is read before the increment, so it covers indexes 0 to 7, and state
                // 35 begins right after the last frame.
                this.frameIndex = deathAnim[this.stateTick];

                if ( ++this.stateTick == deathAnim.length )
                {
                    setState((byte) 35);
                    health = 30;
                }
            }
                break;
            case 17:
            {
                // State 17 lasts five ticks for these kinds.
                if ( ++this.stateTick == 5 )
                {
                    setState((byte) 21);
                }
            }
                break;
            case 21:
            {
                // stateTick wraps at 10, which is not a multiple of 3. The cycle is therefore
                // 4,5,6,4,5,6,4,5,6,4, and frame 4 shows twice across the wrap.
                byte[] walkAnim = { 4, 5, 6, };
                this.frameIndex = walkAnim[stateTick % 3];

                if ( ++this.stateTick == 10 )
                {
                    this.stateTick = 0;
                }
                // The step is a fixed 2 pixels whatever speed is, but the push back at a patrol
                // end in moveSprite uses speed.
                moveSprite(this, this.facingLeft ? -2 : 2, 0);
            }
                break;
            case 35:
            {
                this.frameIndex = 0;
                // The enemy shows frame 0 for 90 ticks while waiting.
                if ( ++this.stateTick == 90 )
                {
                    setState((byte) 36);
                }
            }
                break;
            case 36:
            {
                byte[] riseAnim = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
                // Each frame 0 to 4 shows for two ticks, and then the enemy walks in state 21.
                this.frameIndex = riseAnim[stateTick];
                if ( this.facingLeft )
                {
                    xOffsets = new byte[] { 0, 0, 0, 0, -1, 0, -2, 0, -2, 0 };

                } else
                {
                    xOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 2, 0, -2, 0 };
                }
                if ( ++this.stateTick == riseAnim.length )
                {
                    setState((byte) 21);
                }
            }
                break;
            }
            // This runs after the state switch on every tick, so states 9 and 17 are timed there.
            watch(this, game.player, 50);

            // drawX and drawY carry the drawn position that chase reads.
            this.drawX = this.posX;
            this.drawY = this.posY;

            break;
        }
        case 1:
        {
            switch ( state )
            {
            case 9:
            {
                byte[] idleAnim = { 0, 0, 0, 1, 1, 1 };
                // The idle animation cycles over six ticks, three on frame 0 and three on frame 1.
                this.frameIndex = idleAnim[this.stateTick];

                if ( ++this.stateTick == idleAnim.length )
                {
                    this.stateTick = 0;
                }

                this.drawX = this.posX;
                this.drawY = this.posY;
                break;
            }
            case 10:
            {
                byte[] shotAnim = { 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                byte[] xLeft = { 0, 0, 0, 0, -12, -12, -12, -12, -12, -12 };
                byte[] xRight = { 0, 0, 0, 0, 5, 5, 5, 5, 5, 5 };
                byte[] xOffset = this.facingLeft ? xLeft : xRight;

                // Five -7 steps followed by five +7 steps sum to zero, so posY is back where it
                // started when the 10-tick shot ends.
                byte[] hop = { -7, -7, -7, -7, -7, 7, 7, 7, 7, 7 };
                this.posY += hop[this.stateTick];
                this.drawX = this.posX + xOffset[this.stateTick];
                this.drawY = this.posY;
                this.frameIndex = shotAnim[this.stateTick];
                if ( this.stateTick == 3 )
                {
                    // The fifth argument is the horizontal gap divided by 15, held between 2 and
                    // 5. For example, a gap of 45 gives 3, a gap of 120 gives 8 and so 5, and a
                    // gap of 10 gives 0 and so 2.
                    game.addShot(
                            this.facingLeft ? this.posX : this.posX + 10,
                            this.posY - 20 - 5,
                            12,
                            this.facingLeft,
                            Math.min(5, Math.max(2, Math.abs(this.posX - game.player.posX) / 15)),
                            -6,
                            10,
                            10,
                            0,
                            game.enemyShots);

                }

                if ( ++this.stateTick == shotAnim.length )
                {
                    setState((byte) 9);
                }
            }
            }
            // This runs after the switch, so a firing frame can restart state 10 partway through a
            // shot.
            timedFire(this, game.player, 40);
            break;
        }
        case 2:
        {
            switch ( state )
            {
            case 7:
            {
                // After four ticks the enemy stays in 19, which draw does not turn back into 7.
                byte[] deathAnim = { 3, 3, 4, 4 };
                this.frameIndex = deathAnim[this.stateTick];

                if ( ++this.stateTick == deathAnim.length )
                {
                    setState((byte) 19);
                }
            }
                break;
            case 21:
            {
                byte[] atkAnim = { 1, 2, };
                // Because of the pre-increment, the first tick in 21 shows frame 2, and after that
                // the frames alternate.
                this.frameIndex = atkAnim[++this.stateTick % atkAnim.length];
            }
                break;
            case 23:
            {
                // State 23 lasts a single tick, and then the walk animation resumes.
                this.frameIndex = 1;
                setState((byte) 21);
            }
                break;
            }
            wander(this, game.player);
            break;
        }
        case 3:
        {
            switch ( state )
            {
            case 9:
            {
                byte[] idleAnim = { 0, 1, 2 };
                byte[] yOffset = { 0, -2, -4 };
                byte[] xLeft = { 0, -5, -5 };
                byte[] xRight = { 0, 4, 14 };
                byte[] xOffset = this.facingLeft ? xLeft : xRight;

                // While in state 9, the frame and its offsets cycle every three ticks, and after
                // 15 ticks the enemy shoots through state 10.
                this.frameIndex = idleAnim[this.stateTick % idleAnim.length];
                this.drawY = this.posY + yOffset[this.stateTick % idleAnim.length];
                this.drawX = this.posX + xOffset[this.stateTick % idleAnim.length];

                if ( ++this.stateTick == 15 )
                {
                    setState((byte) 10);
                }
            }
                break;
            case 10:
            {
                byte[] shotAnim = { 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 1, 2, 0,
                        1, 2 };
                // The shot spawns on the fourth tick, 4 pixels to the left or 37 to the right of
                // posX.
                if ( this.stateTick == 3 )
                {
                    game.addShot(
                            this.facingLeft ? this.posX - 4 : this.posX + 37,
                            this.posY - 21,
                            8,
                            !this.facingLeft,
                            4,
                            3,
                            10,
                            10,
                            0,
                            game.enemyShots);

                }
                this.frameIndex = shotAnim[this.stateTick];
                // State 10 has 21 entries, so it lasts 21 ticks before the enemy returns to 21.
                if ( ++this.stateTick == shotAnim.length )
                {
                    setState((byte) 21);
                }
                this.drawY = this.posY;
                this.drawX = this.posX;
            }
                break;
            case 17:
            {
                byte[] idleAnim = { 0, 1, 2 };

                this.frameIndex = idleAnim[this.stateTick % 3];
                if ( ++this.stateTick == 10 )
                {
                    setState((byte) 9);
                }
                this.drawY = this.posY;
                this.drawX = this.posX;
            }
                break;
            case 11:
            {
                // The enemy holds frame 4 for the whole horizontal run.
                this.frameIndex = 4;

                this.drawY = this.posY;
                this.drawX = this.posX;
            }
                break;
            case 21:
            {
                byte[] idleAnim = { 0, 1, 2, };
                byte[] yOffset = { 0, -2, -4 };
                byte[] xLeft = { 0, -5, -5 };
                byte[] xRight = { 0, 4, 14 };
                byte[] xOffset = this.facingLeft ? xLeft : xRight;

                // update never leaves 21; updateVelocity ends it once the enemy is low enough.
                this.frameIndex = idleAnim[++this.stateTick % idleAnim.length];
                this.drawY = this.posY + yOffset[this.stateTick % idleAnim.length];
                this.drawX = this.posX + xOffset[this.stateTick % idleAnim.length];
            }
                break;
            }
            updateVelocity(this, game.player);
            break;
        }

        }

    }

    /**
     * Queues a sourceRectsSmall frame with the same arguments that draw uses for kinds 0 and 10,
     * but with no offset.
     */
    private void drawFrame(
            int posX,
            int posY,
            int frame,
            boolean dir)
    {
        SpriteRenderer.enqueueImageShorts(
                11,
                posX,
                posY,
                sourceRectsSmall[frame],
                36,
                dir ? (byte) 0 : (byte) 1,
                30);
    }

    public void draw()
    {
        // At stage 4 the bar is queued on every draw.
        if ( game.stage == 4 )
        {
            dirty = true;
            drawHealthBar(this);
        } else
        {
            if ( dirty )
            {
                drawHealthBar(this);
                dirty = false;
            }
        }

        // States 7 and 19 are left alone so that a death in progress is not restarted. Kinds 0 and
        // 10 leave 7 with health reset to 30, so they are not sent back into it.
        if ( this.health <= 0 && this.state != 7 && this.state != 19 )
        {
            this.setState((byte) 7);
        }
        switch(kind){
            case 10:
            case 0: {
                // width and height follow the current frame, so the centre and edge tests on the
                // next tick use the size just drawn.
                short[] rect = sourceRectsSmall[frameIndex];
                width = rect[2];
                height = rect[3];
                SpriteRenderer.enqueueImageShorts(
                        11,
                        this.posX + (facingLeft ? -frontOffset : -backOffset),
                    this.posY, sourceRectsSmall[frameIndex],
                        36,
                    facingLeft ? (byte) 0 : (byte) 1,
                        30);
            }
                break;
            case 1: {

                // Kinds 1 and 3 have no case 7 in update, and timedFire returns at zero health, so
                // once dead they stay in 7 and are not drawn.
                if ( this.state == 7 )
                {
                    return;
                }
                byte[] rect = sprRects[frameIndex];
                width = rect[2];
                height = rect[3];

                // Kinds 1 and 3 are drawn at drawX and drawY, the offset position set in
                // update.
                SpriteRenderer.enqueueImageBytes(
                        12,
                        this.drawX,
                        this.drawY,
                        this.sprRects[this.frameIndex],
                        36,
                    facingLeft ? (byte) 0 : (byte) 1,
                        20);
            }
                break;
            case 2: {
                byte[] rect = sprRectsB[frameIndex];
                width = rect[2];
                height = rect[3];

                SpriteRenderer.enqueueImageBytes(
                        13,
                        this.posX,
                        this.posY,
                        this.sprRectsB[this.frameIndex],
                        36,
                    facingLeft ? (byte) 0 : (byte) 1,
                        20);
            }
                break;
            case 3: {

                if ( this.state == 7 )
                {
                    return;
                }
                byte[] rect = sprRectsC[frameIndex];
                width = rect[2];
                height = rect[3];

                SpriteRenderer.enqueueImageBytes(
                        7,
                        this.drawX,
                        this.drawY,
                        this.sprRectsC[this.frameIndex],
                        36,
                    facingLeft ? (byte) 0 : (byte) 1,
                        20);
            }
                break;
        }
    }
}
