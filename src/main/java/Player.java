/**
 * Runs one player-controlled actor as a numbered state machine. handleInput maps key codes to
 * state changes, update advances the current state by one tick (picking a frame, moving, spawning
 * shots), and draw queues the chosen frame at targetX/targetY. setStage must run before play to
 * place the actor and reset health and state, and setState zeroes stateTick so each state's frame
 * arrays index from 0. Movement goes through moveWithCollision or moveAndSnap; both size the box
 * with applyFrame, then query game.camera and snap posX/posY to tile edges. Most flags are static,
 * so every Player instance shares them.
 */
public final class Player extends Actor {


    /**
     * Static and assigned by each constructor call, so the most recently built Player decides
     * which canvas and camera every instance uses.
     */
    public static GameCanvas game;

    /**
     * Picks the shot type in states 10 and 52. setStage sets it to 0 for stages 0–3, but stage 4
     * keeps whatever value it already had.
     */
    byte variant;

    short spriteIndex;
    static byte frameIndex;
    public static final byte baseStep;
    public static boolean facingLeft;
    /**
     * Horizontal pixels per tick used by the walking states 21 and 53 (6, set in the static
     * block).
     */
    public static byte moveSpeed;
    /**
     * Vertical pixels per tick for the rising and descending states 5 and 6 (10, set in the static
     * block).
     */
    public static byte stepSpeed;
    public static boolean onGround;
    public static boolean hasTarget;
    public static boolean dead;
    public static boolean cleared;
    public static boolean hit;
    public static byte lastState;
    public static byte prevState;
    public static byte nextState;
    /**
     * Not read by any firing code: takeHit sets it to 12 and update lowers it by one each tick.
     * While it is non-zero, takeHit ignores damage and state 9 blinks the sprite.
     */
    byte fireCooldown;
    byte waitTimer;
    /**
     * frontOffset and backOffset inset the two floor probes from the box edges. Which inset goes
     * to which edge swaps with facingLeft.
     */
    byte frontOffset;
    byte backOffset;
    boolean reachedEnd;

    static boolean transitioning;



    /**
     * Index into frameBounds, chosen by update each tick and read by applyFrame and draw.
     */
    byte frameId;
    byte[] frameSequence;
    /**
     * One row per frame, indexed by frameId. applyFrame takes entries 2 and 3 as the collision
     * width and height.
     */
    static short[][] frameBounds;

    /**
     * sideReach and dropReach are set per frame by applyFrame. draw subtracts sideReach from
     * targetX when facing left and dropReach otherwise, shifting the sprite against the collision
     * box.
     */
    static byte sideReach;
    static byte dropReach;

    // Integrity keys: each method returns early unless its key matches the checksum table entry.
    static public int gateKeyA = 60010;
    static public int gateKeyB = 16192;

    /**
     * Only the fields set here get values; position, health and state stay unset until setStage
     * runs.
     */
    public Player(GameCanvas gameCanvas) {
        variant=0;
        spriteIndex=4;
        frontOffset=4;
        backOffset=4;
        flag=false;
        Player.game = gameCanvas;
    }

    byte jumpCount;

    /**
     * Resets the actor for a stage: state 9, attack 10, shot and hit timers cleared. Stages 0–4
     * set spawn position and maxHealth; any other value keeps the previous posX, posY and
     * maxHealth.
     */
    public void setStage(int stage) {
        if (gateKeyA != Checksum.expected[0x12]) return;
        setState((byte) 9);
        attack = 10;
        reachedEnd = false;
        jumpCount = 0;
        fireCooldown = 0;
        spriteIndex = 4;

        switch (stage) {
            case 0:
                variant = 0;
                posX = -10;
                posY = 266;
                maxHealth = 600;
                break;
            case 1:
                variant = 0;
                posX = -10;
                posY = 1418;
                maxHealth = 700;
                break;
            case 2:
                variant = 0;
                posX = -10;
                posY = 794;
                maxHealth = 700;
                break;
            case 3:
                variant = 0;
                posX = -10;
                posY = 194;
                maxHealth = 500;
                break;
            // Stage 4 has no variant assignment, unlike the other four cases.
            case 4:
                posX = -10;
                posY = 218;
                maxHealth = 300;
                break;
        }

        // The 12-pixel shift applies after the switch, so every stage spawns 12 below its table
        // value; stage 0 gives posY 266 + 12 = 278, which also becomes startY.
        posY = (short) (posY + 12);
        startY = posY;
        // health starts equal to maxHealth. Once takeHit() drives it to 0 or below, update() forces
        // state 7.
        health = maxHealth;
        facingLeft = false;
        transitioning = false;
    }

    /**
     * Runs right after a downward move has landed the actor. If the state is one of the airborne
     * or vertical states (15, 6, 30, 29, 55, 54), it switches to state 27. State 27 plays one
     * frame and then returns to state 9.
     */
    private void checkHazards() {
        if (gateKeyB != Checksum.expected[0x13]) return;
        if (state == 15 || state == 6 || state == 30 || state == 29
                || state == 55 || state == 54) {
            setState((byte) 27);
        }
    }

    /**
     * Moves the actor and resolves collisions in a fixed order: horizontal wall pushback, then
     * vertical movement, then the horizontal step itself. It calls applyFrame first, so width and
     * height match the frame chosen this tick. The order matters because each later check reads
     * the posX written by the earlier ones.
     */
    public void moveWithCollision(int dx, int dy) {
        if (gateKeyB != Checksum.expected[0x13]) return;
        applyFrame(frameId);

        if (dx != 0) {
            // If the camera reports monsters in the way, posX snaps to camera.platformX and the
            // left-side wall test is skipped; the right-side test below still runs.
            if (!game.camera.isClearOfMonsters()) {
                posX = (short) game.camera.platformX;
            } else if (game.camera.isBlockedAt(posX, posY - 5)) {
                // posX is left alone only when isBlockedAt returns true for both the foot and the
                // head probe. Otherwise the left edge moves to the next tile boundary.
                if (game.camera.isBlockedAt(posX, (posY - height) + 2)) {
                } else {
                    // Integer division truncates toward zero. For example, if tileWidth were 16
                    // and posX 37: 37/16 = 2, giving 2*16 + 16 = 48. The spawn value -10 gives
                    // -10/16 = 0, so the actor lands at 16.
                    posX = (short) (LevelMap.tileWidth + (posX / LevelMap.tileWidth) * LevelMap.tileWidth);
                }
            } else {
                posX = (short) (LevelMap.tileWidth + (posX / LevelMap.tileWidth) * LevelMap.tileWidth);
            }
            if (game.camera.isBlockedAt(posX + width, posY - 5)) {
                if (game.camera.isBlockedAt(posX + width, (posY - height) + 2)) {
                } else {
                    // Aligns the right edge to a tile boundary. For example, with width 15,
                    // tileWidth 16 and posX 40: (55/16)*16 - 15 = 48 - 15 = 33.
                    posX = (short) ((((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth) - width);
                }
            } else {
                posX = (short) ((((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth) - width);
            }
        }

        // Downward checks run in order: monster landing, moving platform, left foot probe, right
        // foot probe, and only then free fall. The first match wins, and each landing calls
        // checkHazards.
        if (dy > 0) {
            if (game.camera.checkMonsterHit()) {
                posY = (short) game.camera.platformY;
                checkHazards();
            } else if (game.camera.checkPlatformBelow(posX + game.camera.platformDx, posY + game.camera.platformDy)) {
                posX = (short) (posX + game.camera.platformDx);
                posY = (short) game.camera.platformY;
                checkHazards();
            } else if (!game.camera.isFreeAt(posX + (facingLeft ? frontOffset : backOffset), posY + dy)) {
                // Lands 2 pixels below the tile boundary. For example, with tileHeight 16, posY 30
                // and dy 10: (40/16)*16 + 2 = 34.
                posY = (short) ((((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight) + 2);
                checkHazards();
            } else if (!game.camera.isFreeAt((posX + width) - (facingLeft ? backOffset : frontOffset), posY + dy)) {
                posY = (short) ((((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight) + 2);
                checkHazards();
            } else {
                posY = (short) (posY + dy);
                // With nothing underneath, any state outside this list starts falling as state 15.
                // States 7 and 19 are left alone so the collapse sequence is not interrupted.
                if (state != 15 && state != 6 && state != 29 && state != 30 && state != 7 && state != 19) {
                    setState((byte) 15);
                }
            }
        } else if (dy < 0) {
            // The head probe sits at the top centre. When it fails, the position is left unchanged
            // and the actor starts falling, except in states 7 and 19, as above.
            if (!game.camera.isPassable(posX + (width / 2), (posY + dy) - height)) {
                if (state != 7 && state != 19) setState((byte) 15);
            } else {
                posY = (short) (posY + dy);
            }
        }

        if (dx != 0) {
            // The probe column is the leading edge after the step. Facing right with width 15 and
            // dx 6 gives edge 21; facing left it is just dx.
            int edge = dx + (facingLeft ? 0 : width);

            // A hazard at foot or head height pushes the actor back to a tile edge and forces
            // state 34.
            if (game.camera.isHazardAt(posX + edge, posY - 3) || game.camera.isHazardAt(posX + edge, (posY - height) + 3)) {
                if (facingLeft) {
                    posX = (short) (((posX / LevelMap.tileWidth) * LevelMap.tileWidth) + LevelMap.tileWidth);
                } else {
                    posX = (short) ((((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth) - width);
                }
                setState((byte) 34);
            }
            if (game.camera.isBlockedAt(posX + edge, posY - 5)) {
                if (game.camera.isBlockedAt(posX + edge, posY - height)) {
                    posX = (short) (posX + dx);
                    onGround = true;
                    // Camera scrolling follows the step only outside states 10, 13, 9, 29 and 28,
                    // so shooting or vertical states do not drag the view.
                    if (state != 10 && state != 13 && state != 9 && state != 29 && state != 28) {
                        game.camera.scrollX += dx;
                    }
                } else {
                    // A failed head-height probe snaps to the tile edge in the direction of travel
                    // instead of stepping, and clears onGround.
                    onGround = false;
                    if (facingLeft) {
                        posX = (short) ((((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth) + LevelMap.tileWidth);
                    } else {
                        posX = (short) ((((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth) - width);
                    }
                }
            } else {
                onGround = false;
                if (facingLeft) {
                    posX = (short) ((((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth) + LevelMap.tileWidth);
                } else {
                    posX = (short) ((((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth) - width);
                }
            }
        }

        // In game state 7, posX is clamped to the map. With mapSize[0] = 20 the range is 0 to
        // 20*24 - 8 = 472.
        if (GameScreen.gstate == 7) {
            posX = (short) Math.max(0, posX);
            posX = (short) Math.min(posX, LevelMap.mapSize[0] * 24 - 8);
        }
    }

    /**
     * Movement variant used by the hover-related states 34, 51, 53, 54 and 55. Side contact with a
     * hazard, a monster or a platform side is checked first and forces state 34; then the
     * horizontal step runs. Downward moves test tiles before platforms, and a blocked upward move
     * leaves the state unchanged.
     */
    public void moveAndSnap(int dx, int dy) {
        if (gateKeyA != Checksum.expected[0x12]) return;

        applyFrame(frameId);

        // dx blocking
        int edge = dx + (facingLeft ? 0 : width);
        if (game.camera.isHazardAt(posX + edge, posY - 5) || game.camera.isHazardAt(posX + edge, posY - 15)) {
            // Facing right, this subtracts a fixed 8 rather than width, unlike the other snaps in
            // this class.
            posX = (short) (facingLeft ? (posX / LevelMap.tileWidth) * LevelMap.tileWidth : ((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth - 8);
            setState((byte) 34);
        } else if (game.camera.checkMonsterContact()) {
            posX = (short) game.camera.platformX;
            setState((byte) 34);
        } else if (game.camera.checkPlatformSide(posX + game.camera.platformDx, posY + game.camera.platformDy)) {
            posX = (short) (posX + game.camera.platformDx);
            posY = (short) (posY + game.camera.platformDy);
            // When the actor is already in state 34 it keeps the platform-shifted posX; otherwise
            // posX jumps to camera.platformX before entering state 34.
            if (state != 34) {
                posX = (short) game.camera.platformX;
            }
            setState((byte) 34);
        }
        if (!game.camera.isBlockedAt(posX + edge, posY - 5)) {
            onGround = false;
            posX = (short) (facingLeft ? (((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth) : (((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth - width));
        } else if (!game.camera.isBlockedAt(posX + edge, posY - height)) {
            onGround = false;
            posX = (short) (facingLeft ? (((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth) : (((posX + edge) / LevelMap.tileWidth) * LevelMap.tileWidth - width));
        } else {
            posX = (short) (posX + dx);
            onGround = true;
            if (state != 10 && state != 13 && state != 9 && state != 29 && state != 28) {
                game.camera.scrollX += dx;
            }
        }

        if (dy > 0) {
            if (!game.camera.isFreeAt(posX + (facingLeft ? frontOffset : backOffset), posY + dy)) {
                posY = (short) ((((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight) + 2);
                checkHazards();
            } else if (!game.camera.isFreeAt((posX + width) - (facingLeft ? backOffset : frontOffset), posY + dy)) {
                posY = (short) ((((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight) + 2);
                checkHazards();
            } else if (game.camera.checkPlatformBelow(posX + game.camera.platformDx, posY + game.camera.platformDy)) {
                posX = (short) (posX + game.camera.platformDx);
                posY = (short) game.camera.platformY;
                checkHazards();
            } else {
                posY = (short) (posY + dy);
            }
        } else if (dy < 0) {
            // A blocked head simply cancels the rise; unlike moveWithCollision, no fall state is
            // forced.
            if (game.camera.isPassable(posX + (width / 2), posY + dy - height)) {
                posY = (short) (posY + dy);
            }
        }

        if (GameScreen.gstate == 7) {
            // The left clamp here is 2 rather than 0; the right bound matches moveWithCollision.
            posX = (short) Math.max(2, posX);
            posX = (short) Math.min(posX, LevelMap.mapSize[0] * 24 - 8);
        }
    }

    /**
     * Uses targetX/targetY from the latest update, so update must run before draw in each frame.
     * applyFrame is rerun so the reach offsets match frameId.
     */
    public void draw() {

        if (gateKeyA != Checksum.expected[0x12]) return;

        applyFrame(frameId);
        drawFrame(targetX + (facingLeft ? -sideReach : -dropReach), targetY, frameId, facingLeft);
    }

    /**
     * Advances the state machine one tick. Each case sets frameId (often from a per-state sequence
     * indexed by stateTick), moves the actor, and sets targetX/targetY for draw. Cases that reach
     * the end of their sequence either loop stateTick to 0 or call setState.
     */
    public void update() {

        if (gateKeyA != Checksum.expected[0x12]) return;


        byte[] yOffsets;

        // Cleared every tick, so a state that never assigns the targets (such as 19) draws at 0,0.
        // States 21 and 15 add posX with +=, which amounts to plain assignment after this reset.
        targetX = targetY = 0;
        if (fireCooldown > 0)
            fireCooldown--;
        // Any state except 7 and 19 with health at 0 or below moves to state 7. It also sets
        // transitioning, which blocks input until setStage clears it.
        if (state != 7 && state != 19 && health <= 0) {
            transitioning = true;
            health = 0;
            setState((byte) 7);
        }
        switch (state) {
            // Idle: applies gravity of 5 each tick and loops two frames three ticks apiece.
            case 9:
                moveWithCollision(0, 5);
                targetX = posX;
                targetY = posY;
                // Blinks after a hit by moving the draw point off screen on even cooldown values.
                // After takeHit sets 12, the values 10, 8, 6, 4 and 2 hide the sprite.
                if (fireCooldown > 0 && fireCooldown % 2 == 0) {
                    targetX = -100;
                    targetY = -100;
                }
                // A new array is built on every tick; the six entries match the six stateTick
                // values before it wraps.
                frameSequence = new byte[]{0, 0, 0, 1, 1, 1};
                frameId = frameSequence[stateTick];
                stateTick++;
                if (stateTick == frameSequence.length)
                    stateTick = 0;
                onGround = true;
                break;

            // Shooting: the draw point shifts -5 or +2 depending on facing, and after six ticks
            // the state returns to 9.
            case 10:
                frameSequence = new byte[]{2, 3, 2, 3, 2, 3};
                frameId = frameSequence[stateTick];
                byte[] xOffsets;
                if (facingLeft)
                    xOffsets = new byte[]{-5, -5, -5, -5, -5, -5};
                else
                    xOffsets = new byte[]{2, 2, 2, 2, 2, 2};
                targetX = posX + xOffsets[stateTick];
                targetY = posY;
                onGround = false;
                // The shot spawns only on tick 1, so each pass through state 10 fires exactly
                // once. variant 0 uses shot type 2, any other variant type 6.
                if (stateTick == 1) {
                    if (variant == 0)
                        GameCanvas.addShot(facingLeft ? posX - 5 : posX + 20, posY - 17, 2, facingLeft, 4, 5, 5, 5, 0, game.playerShots);
                    else
                        GameCanvas.addShot(facingLeft ? posX - 5 : posX + 20, posY - 17, 6, facingLeft, 4, 5, 5, 5, 0, game.playerShots);
                }
                stateTick++;
                if (stateTick == frameSequence.length)
                    setState((byte) 9);
                break;

            // Rises stepSpeed (10) per tick for six ticks, up to 60 pixels, then falls as state
            // 15. A blocked head switches to 15 earlier, inside moveWithCollision.
            case 5:
                frameId = 21;
                moveWithCollision(0, -stepSpeed);
                targetX = posX;
                targetY = posY;
                if (++stateTick >= 6)
                    setState((byte) 15);
                break;

            case 6:
                frameId = 11;
                moveWithCollision(0, stepSpeed);
                targetX = posX;
                targetY = posY;
                // On the sixth tick the state changes to 15 and one more descent step runs in the
                // same tick.
                if (++stateTick >= 6) {
                    setState((byte) 15);
                    moveWithCollision(0, stepSpeed);
                }
                break;

            // Six ticks of 15 pixels up (90 in total), then one 15-pixel drop as the state changes
            // to 15.
            case 28:
                frameId = 21;
                if (stateTick < 6)
                    moveWithCollision(0, -15);
                else {
                    moveWithCollision(0, 15);
                    setState((byte) 15);
                }
                targetX = posX;
                targetY = posY;
                stateTick++;
                break;

            // Changes posY directly, with no collision checks. Ticks 1–2 rise 15 each, ticks 3–6
            // drop 15 each, for a net 30 pixels down; tick 7 switches to state 15.
            case 29:
                frameId = 11;
                targetX = posX;
                targetY = posY;
                stateTick++;
                if (stateTick < 3)
                    posY -= 15;
                else if (stateTick < 7)
                    posY += 15;
                else
                    setState((byte) 15);
                break;
            // Holds in place with moveAndSnap(0, 0); only the up or down keys in handleInput leave
            // this state.
            case 34:
                frameId = 4;
                moveAndSnap(0, 0);
                targetX = posX;
                targetY = posY;
                onGround = true;
                break;

            case 52:
                frameSequence = new byte[]{19, 20, 19, 20, 19, 20};
                frameId = frameSequence[stateTick];
                targetX = posX;
                targetY = posY;
                onGround = false;
                // On tick 1, variant 0 spawns an effect and one shot, while other variants spawn
                // two shots with different types and offsets. After six ticks the state becomes
                // 51.
                if (stateTick == 1) {
                    if (variant == 0) {
                        GameCanvas.addEffect(facingLeft ? posX - 3 : posX + 18, posY - 16, 5, facingLeft ? 1 : 0);
                        GameCanvas.addShot(facingLeft ? posX - 5 : posX + 20, posY - 16, 0, facingLeft, 10, 0, 5, 5, 0, game.playerShots);
                    } else {
                        GameCanvas.addShot(facingLeft ? posX - 15 : posX + 20, posY - 14, 4, facingLeft, 0, -4, 0, 5, 0, game.playerShots);
                        GameCanvas.addShot(facingLeft ? posX - 15 : posX + 30, posY - 16, 3, facingLeft, 15, 0, 24, 10, 0, game.playerShots);
                    }
                }
                if (++stateTick == frameSequence.length)
                    setState((byte) 51);
                break;

            // Single-frame landing pose: it returns to state 9 on the next tick, and applyFrame
            // runs again so the box matches frame 19.
            case 27:
                frameSequence = new byte[]{19};
                frameId = frameSequence[stateTick];
                targetX = posX;
                targetY = posY;
                if (++stateTick >= frameSequence.length)
                    setState((byte) 9);
                applyFrame(frameId);
                break;

            // Terminal state: it hands control to GameScreen state 15 and sets the delay to 100
            // each tick while it remains.
            case 19:
                GameScreen.setState((byte) 15);
                GameMIDlet.delay = 100;
                break;

            // Walking loops frames 5–10 with gravity 5 and keeps going until advanceState returns
            // it to 9.
            case 21:
                frameSequence = new byte[]{5, 6, 7, 8, 9, 10};
                frameId = frameSequence[stateTick];
                if (facingLeft)
                    moveWithCollision(-moveSpeed, 5);
                else
                    moveWithCollision(moveSpeed, 5);
                targetX += posX;
                targetY += posY;
                if (++stateTick >= frameSequence.length)
                    stateTick = 0;
                break;

            // Moves horizontally through moveAndSnap; yOffsets only bob the drawn sprite, not
            // posY.
            case 53:
                frameSequence = new byte[]{14, 15, 16, 17, 18};
                frameId = frameSequence[stateTick];
                yOffsets = new byte[]{0, 1, -3, -2, -5};
                if (facingLeft)
                    moveAndSnap(-moveSpeed, 0);
                else
                    moveAndSnap(moveSpeed, 0);
                targetX = posX;
                targetY = posY + yOffsets[stateTick];
                stateTick++;
                if (stateTick >= frameSequence.length)
                    stateTick = 0;
                break;

            case 54:
                frameSequence = new byte[]{14, 15, 16, 17, 18};
                frameId = frameSequence[stateTick];
                yOffsets = new byte[]{0, 1, -3, -2, -5};
                // The vertical step is -5 + offset, giving -5, -4, -8, -7, -10 over a cycle, 34
                // pixels up in total. Both branches pass the same value.
                if (facingLeft)
                    moveAndSnap(0, -5 + yOffsets[stateTick]);
                else
                    moveAndSnap(0, -5 + yOffsets[stateTick]);
                targetX = posX;
                targetY = posY;
                stateTick++;
                if (stateTick >= frameSequence.length)
                    stateTick = 0;
                break;

            case 55:
                frameSequence = new byte[]{14, 15, 16, 17, 18};
                frameId = frameSequence[stateTick];
                yOffsets = new byte[]{0, 1, -3, -2, -5};
                // The mirror of state 54: 5 - offset gives 5, 4, 8, 7, 10, which is 34 pixels down
                // per cycle.
                if (facingLeft)
                    moveAndSnap(0, 5 - yOffsets[stateTick]);
                else
                    moveAndSnap(0, 5 - yOffsets[stateTick]);
                targetX = posX;
                targetY = posY;
                stateTick++;
                if (stateTick >= frameSequence.length)
                    stateTick = 0;
                break;

            // Hit reaction: it pushes 1 pixel per tick against the facing direction with gravity 5
            // for three ticks, then returns to 9. It also clears GameCanvas.warpActive.
            case 17:
                GameCanvas.warpActive = false;
                frameId = 22;
                if (facingLeft)
                    moveWithCollision(1, 5);
                else
                    moveWithCollision(-1, 5);
                targetX = posX;
                targetY = posY;
                stateTick++;
                if (stateTick >= 3)
                    setState((byte) 9);
                break;

            // Collapse sequence of nine ticks. Ticks 0–2 move 7 up, ticks 3–5 move 7 down (net
            // vertical 0), and the first six ticks move 10 pixels per tick opposite the facing
            // direction. It then enters state 19.
            case 7:
                frameSequence = new byte[]{
                        22, 22, 22, 23, 23, 23, 24, 25, 26};
                yOffsets = new byte[]{
                        -7, -7, -7, 7, 7, 7, 0, 0, 0};
                // This reuses the xOffsets variable declared in case 10; Java gives all switch
                // cases one shared scope.
                xOffsets = new byte[]{
                        10, 10, 10, 10, 10, 10, 0, 0, 0};
                if (facingLeft)
                    moveWithCollision(xOffsets[stateTick], yOffsets[stateTick]);
                else
                    moveWithCollision(-xOffsets[stateTick], yOffsets[stateTick]);
                frameId = frameSequence[stateTick];
                stateTick++;
                if (stateTick >= frameSequence.length)
                    setState((byte) 19);
                targetX = posX;
                targetY = posY;
                GameMIDlet.delay = 300;
                break;

            // Hover: the actor stays put while the drawn y bobs by 0–3. moveAndSnap(0, 0) still
            // runs the side contact checks that can force state 34.
            case 51:
                onGround = false;
                byte[] hoverOffsets = new byte[]{0, 0, 3, 3, 1, 1};
                targetX = posX;
                targetY = posY + hoverOffsets[stateTick];
                moveAndSnap(0, 0);
                frameSequence = new byte[]{11, 11, 12, 12, 13, 13};
                frameId = frameSequence[stateTick];
                stateTick++;
                if (stateTick == frameSequence.length) {
                    stateTick = 0;
                }
                break;
            // Falls 10 pixels per tick until a landing in moveWithCollision calls checkHazards,
            // which moves state 15 on to 27.
            case 15:
                frameId = 19;
                targetX += posX;
                targetY += posY;
                moveWithCollision(0, 10);
                break;
        }
    }

    /**
     * Ignored while transitioning is set. Each action accepts two key codes, and every action only
     * acts from specific current states.
     */
    public void handleInput(int key) {
        if (gateKeyB != Checksum.expected[0x13]) return;

        if (transitioning) return;
        switch (key) {
            case -5:
            case 53:
                // A platform below takes priority: the actor is placed on it and enters state 52
                // whatever the current state was.
                if (game.camera.checkPlatformBelow(posX + game.camera.platformDx, posY + game.camera.platformDy)) {
                    posX = (short) (posX + game.camera.platformDx);
                    posY = (short) game.camera.platformY;
                    setState((byte) 52);
                } else if (state == 9)
                    setState((byte) 10);
                else if (state == 51)
                    setState((byte) 52);
                break;
            case -4:
            case 54: // '6'
                if (state == 9) {
                    facingLeft = false;
                    setState((byte) 21);
                }
                else if (state == 51){
                    facingLeft = false;
                    setState((byte) 53);
                }
                break;
            case -3:
            case 52: // '4'
            if (state == 9) {
                facingLeft = true;
                setState((byte) 21);
            }
            else if (state == 51){
                facingLeft = true;
                setState((byte) 53);
            }
            break;
            // Leaves hover (51) or state 34 by falling as state 15.
            case -2:
            case 56: // '8'
                if (state ==  51)
                    setState((byte)15);
                else if (state ==  34)
                    setState((byte)15);
                break;
            case -1:
            case 50: // '2'
                // From 9 or 34 this starts a rise (5). Pressing again while rising or falling (5
                // or 15) enters hover (51).
                if (state == 9)
                    setState((byte) 5);
                else if (state == 34)
                    setState((byte) 5);
                else
                if (state == 15 || state == 5)
                    setState((byte) 51);
                break;
        }
    }


    /**
     * Returns a moving state to its resting state: walking 21 goes to 9, and 53, 54 and 55 go to
     * hover 51. Other states are left unchanged.
     */
    public void advanceState() {

        if (gateKeyA != Checksum.expected[0x12]) return;

        if (state == 21)
            setState((byte) 9);
        else if (state == 53)
            setState((byte) 51);
        else if (state == 55)
            setState((byte) 51);
        else if (state == 54)
            setState((byte) 51);
    }




    /**
     * Queues the frame's row from frameBounds to SpriteRenderer, with flipH passed as 1 or 0 for
     * mirroring.
     */
    private void drawFrame(int x, int y, int frameIdx, boolean flipH) {

        if (gateKeyA != Checksum.expected[0x12]) return;

        SpriteRenderer.enqueueImageShorts(
                32,
                x,
                y,
                frameBounds[frameIdx],
                36,
                (byte) (flipH ? 1 : 0),
                30);
    }


    /**
     * Sizes the collision box from the frameId field, not from the frame argument. Listed frames
     * override width to 15 or 18 and set the reach offsets; other frames keep the table width and
     * zero reach. For frame 12 the table width 37 becomes 15, with dropReach 17 and sideReach 5.
     */
    public void applyFrame(int frame) {

        if (gateKeyB != Checksum.expected[0x13]) return;

        sideReach = 0;
        dropReach = 0;
        padding = 0;
        width = frameBounds[frameId][2];
        height = frameBounds[frameId][3];
        switch (frameId) {
            case 11:
                width = 15;
                dropReach = 8;
                sideReach = 2;
                break;

            case 12:
                width = 15;
                dropReach = 17;
                sideReach = 5;
                break;

            case 13:
                width = 15;
                dropReach = 9;
                sideReach = 10;
                break;

            case 2:
                width = 15;
                dropReach = 3;
                sideReach = 4;
                break;

            case 3:
                width = 15;
                dropReach = 3;
                sideReach = 4;
                break;

            case 14:
                width = 15;
                dropReach = 9;
                sideReach = 13;
                break;

            case 15:
                width = 15;
                dropReach = 11;
                sideReach = 13;
                break;

            case 16:
                width = 15;
                dropReach = 13;
                sideReach = 13;
                break;

            case 17:
                width = 15;
                dropReach = 2;
                sideReach = 8;
                break;

            case 18:
                width = 15;
                dropReach = 3;
                sideReach = 8;
                break;

            case 19:
                width = 18;
                dropReach = 7;
                sideReach = 1;
                break;

            case 20: // '\024'
                width = 18;
                dropReach = 12;
                sideReach = 4;
                break;
        }
        // Height is forced to 32 for every frame, so the table height read above never survives.
        height = 32;
    }


    public void setState(byte newState) {

        // When the key does not match, this returns without changing state or stateTick, so
        // every transition requested elsewhere silently does not happen.
        if (gateKeyA != Checksum.expected[0x12]) return;

        // stateTick restarts at 0 even when newState equals the current state, so each state's
        // frame sequence always begins from its first entry.
        stateTick = 0;
        state = newState;
    }

    /**
     * Ignored in states 19 and 7 and while fireCooldown is non-zero. A hit therefore grants 12
     * update ticks of immunity, since update lowers the cooldown by one per tick.
     */
    public void takeHit(int damage) {

        if (gateKeyB != Checksum.expected[0x13]) return;

        if (state == 19 || state == 7) return;
        if (fireCooldown != 0) return;
        setState((byte) 17);
        // Each call lowers health; for example, 600 - 100 = 500. Once it reaches 0, update() enters
        // state 7.
        health -= damage;
        fireCooldown = 12;
        // The hit effect spawns near the box centre: 5 pixels left of the horizontal middle and
        // halfway up from the feet.
        GameCanvas.addEffect(posX + width / 2 - 5, posY - height / 2, 2, facingLeft ? 1 : 0);
    }



    static {
        // Runs once per class load; baseStep, being final, gets its only assignment here.
        baseStep = 2;

        moveSpeed = 6;
        stepSpeed = 10;
        onGround = false;
        hasTarget = false;
        dead = false;
        cleared = false;
        hit = false;
        transitioning = false;


        // Twenty-seven rows, indexes 0–26. Index 26, the last frame in state 7's sequence, is the
        // highest frameId update uses.
        frameBounds = new short[][]{
                {
                        0, 0, 21, 34
                }, {
                21, 0, 21, 34
        }, {
                42, 4, 22, 30
        }, {
                64, 4, 22, 30
        }, {
                86, 0, 27, 32
        }, {
                0, 34, 17, 34
        }, {
                17, 34, 23, 35
        }, {
                40, 34, 29, 33
        }, {
                69, 34, 22, 34
        }, {
                91, 34, 19, 34
        }, {
                110, 34, 19, 34
        }, {
                0, 69, 24, 31
        }, {
                25, 69, 37, 32
        }, {
                62, 69, 34, 33
        }, {
                0, 100, 37, 35
        }, {
                37, 102, 39, 49
        }, {

                76, 102, 41, 27
        }, {
                76, 129, 25, 28
        }, {
                129, 28, 26, 30
        }, {
                113, 0, 26, 28
        }, {
                102, 134, 34, 27
        }, {
                117, 95, 33, 39
        }, {
                96, 69, 30, 25
        }, {
                0, 135, 31, 26
        }, {
                130, 58, 24, 21
        }, {
                127, 79, 26, 16
        }, {
                38, 152, 27, 8
        }
        };
        sideReach = 0;
        dropReach = 0;
    }
    /**
     * Set by setStage to the spawn height after the 12-pixel shift.
     */
    int startY;
    boolean flag;
    int padding;
    /**
     * targetX and targetY are the draw position, rebuilt on every update from posX/posY plus
     * per-state offsets. They are 0 in states that never set them, and -100 while blinking.
     */
    public int targetX;
    public int targetY;
}
