/*
 * Runs one level of a scrolling action game. startLevel rebuilds the map, player, enemies, items
 * and shot lists for the current stage. updateAndDraw then moves enemies, shots, platforms, player
 * and camera and checks the stage exit. render translates the Graphics by the scroll offset,
 * queues the map, player, HUD, enemies, shots, items and stars, and finally resolves collisions.
 * Shots, items and effects are plain int arrays kept in Vectors, with a fixed meaning for each
 * slot. Every method first compares one checkSeed field with Checksum.values and does nothing, or
 * returns 0 or false, when they differ.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A single shared object: the constructor stores itself in instance. Static methods such as
 * addItem, addEffect and drawItems reach the level state through the static fields.
 */
public final class GameCanvas {
    static GameScreen screen;
    /**
     * Built for a 240x320 view. Its static scrollX and scrollY are the world position of the
     * view's top-left corner, and most culling and HUD placement below is measured from them.
     */
    static LevelMap camera;
    static Player player;
    /**
     * Filled by loadEnemies, one Enemy per table row. It stays null when the stage has no enemy
     * table, which is why the update and draw loops test it first.
     */
    Enemy[] enemies;
    /**
     * Holds the raw six-short rows only while loadEnemies runs; it is cleared once the Enemy
     * objects exist.
     */
    short[][] enemyData;
    /**
     * Static, and created fresh by startLevel, so it is null until the first level starts.
     * moveShots may append boss fragments to it.
     */
    static Vector enemyShots;
    static Vector items;
    Vector playerShots;
    /**
     * Selects the map, enemy table and stage objects. checkStageTransition moves it from 0 through
     * 4, onKey can raise it, and updateBossDefeat sets it to 5.
     */
    byte stage = 0;
    byte phase = 0;
    /**
     * Countdown shown by drawTimer, where ten units make one displayed second. Stage 3 sets it to
     * 1800, which displays as 3:00.
     */
    short playTime = 0;
    /**
     * While true, render moves and draws the stars and empties enemyShots every frame. drawStars
     * clears it once the warp is over.
     */
    static boolean warpActive;
    /**
     * The warpCounter value that separates two phases: below it, stars respawn; above it, the warp
     * may end.
     */
    byte warpLimit = 60;
    byte stageStep = 5;
    /**
     * Counts frames after enemies[0] enters state 7 on stage 4. The scripted ending triggers when
     * it reaches 33.
     */
    int bossTimer = 0;
    byte pad;
    /**
     * Row 0 is the source rectangle for the HUD frame. Row 1 describes the same 55x4 region that
     * drawHealthBar uses for the bar.
     */
    byte[][] hudLayout = {{0,0,94,25},{0,25,55,4}};
    /**
     * Set by startLevel to the player's health at that moment. The health bar width and the heal
     * amount are both fractions of it.
     */
    short maxHealth = 100;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_SHOT_A = 5;
    public static final byte KIND_SHOT_B = 1;
    public static final byte KIND_SHOT_C = 3;
    public static final byte KIND_SHOT_D = 2;
    public static final byte KIND_SHOT_E = 4;
    public static final byte KIND_ZERO = 0;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    public static final byte KIND_NINE = 9;
    public static final byte KIND_SEVEN = 7;
    public static final byte KIND_EIGHT = 8;
    public static final byte KIND_THIRTEEN = 13;
    /**
     * Animated one-shot sprites as {x, y, step, type, direction}. startLevel empties the list,
     * addEffect appends to it, and drawEffects advances entries and removes finished ones.
     */
    public static Vector effects = new Vector();
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final byte MODE_FOUR = 4;
    public static final byte MODE_FIVE = 5;
    public static final byte MODE_SIX = 6;
    /**
     * Only element 0 is read, by getWeaponLevel.
     */
    int[] hudIndices = {0,2,5,8,9};
    int[] counters = new int[5];
    /**
     * Despite the name, each row holds one star's [x, y] world position.
     */
    public static int[][] starX;
    /**
     * Each row holds [horizontal speed, 0]. updateStars grows the speed while the star is in view.
     */
    public static int[][] starSpeed;
    /**
     * Both star arrays are sized by this value, and every star loop runs up to it, so changing it
     * after initStars would index past the arrays.
     */
    public static byte starCount = 20;
    /**
     * Used twice: as the lower bound of a random speed and as a constant added to every star move.
     */
    public static byte starMinSpeed = 4;
    static Random random = new Random();
    /**
     * Incremented once per render call.
     */
    static int frameCount = 0;
    static GameCanvas instance;
    /**
     * The star code uses these two dimensions. Other methods compare against the literals 240 and
     * 320.
     */
    int screenHeight = 320;
    int screenWidth = 240;
    /**
     * drawStars increments it each frame, and updateStars respawns stars only while it is below
     * warpLimit. Starting at 100, it is above warpLimit until some other value is stored.
     */
    short warpCounter = 100;
    // Integrity values; each method only runs when its value matches Checksum.values
    public static int checkSeed8 = 11671;
    public static int checkSeed9 = 18985;
    public static int checkSeed10 = 11730;
    public static int checkSeed11 = 36353;
    public static int checkSeed12 = 24332;
    public static int checkSeed13 = 57502;

    /**
     * Publishes instance before building LevelMap and Player, which both receive this. screen
     * takes whatever GameScreen.instance holds at this moment.
     */
    public GameCanvas() {
        instance = this;
        screen = GameScreen.instance;
        camera = new LevelMap(240, 320, this);
        player = new Player(this);
    }

    /**
     * Resets all per-level state for the current stage. It must run before any update or render
     * call, because it creates the shot and item Vectors that those methods iterate.
     */
    public void startLevel() {
        if (checkSeed11 != Checksum.values[11]) {
            return;
        }
        // Lists from the previous level are dropped, so shots, items and effects never carry over
        // into a new stage.
        effects.removeAllElements();
        SpriteRenderer.clearAllImages();
        enemyShots = new Vector();
        playerShots = new Vector();
        items = new Vector();
        // The map loads first. The player's stage, the enemies and the stage objects follow.
        // loadStageObjects needs the items Vector created just above, because addItem appends to
        // it.
        camera.loadMap(stage);
        player.setStage(stage);
        loadEnemies(stage);
        loadStageObjects();
        // Captures the player's health at level start. The health bar and pickups measure health
        // against maxHealth.
        maxHealth = player.health;
        // Phase restarts at 0 for every level.
        phase = 0;
    }

    /**
     * Forwards a state step to the player.
     */
    public void updatePlayer() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        player.advanceState();
    }

    /**
     * Key 49 skips ahead one stage by setting gstate to 15, as a level exit does, but without
     * incrementing stageStep. The same key is then still passed on to player.handleInput.
     */
    public void onKey(int key) {
        if (checkSeed8 != Checksum.values[8]) {
            return;
        }
        switch(key) {
            case 49:
                stage++;
                GameScreen.gstate = 15;
            break;
        }
        player.handleInput(key);
    }

    /**
     * Builds the enemy array for one stage from a hard-coded table. Each six-short row is handed
     * unchanged to Enemy.applySpec, which decides its meaning. Stage 4 has a single row, the enemy
     * that updateBossDefeat watches as enemies[0].
     */
    public void loadEnemies(int stageIndex) {
        if (checkSeed9 != Checksum.values[9]) {
            return;
        }
        // Clearing both arrays first means an unknown stage leaves enemies null rather than
        // keeping the last stage's enemies.
        enemies = null;
        enemyData = null;
        switch(stageIndex) {
            case 0:
                // Images are requested from SpriteRenderer before the enemies are created; the
                // return values are not kept.
                SpriteRenderer.getImage(11);
                SpriteRenderer.getImage(12);
                SpriteRenderer.getImage(13);
                enemyData = (new short[][] {
                    {
                        245, 264, 0, 1, 250, 20
                    }, {
                        1131, 216, 0, 1, 250, 20
                    }, {
                        1396, 241, 0, 1, 250, 20
                    }, {
                        1526, 241, 0, 1, 250, 20
                    }, {
                        370, 266, 0, 1, 250, 20
                    }, {
                        728, 241, 0, 1, 250, 20
                    }, {
                        1347, 194, 1, 1, 250, 20
                    }, {
                        1563, 193, 1, 1, 250, 20
                    }, {
                        1077, 96, 1, 1, 250, 20
                    }, {
                        1738, 170, 1, 1, 250, 20
                    }, {
                        538, 144, 2, 1, 50, 20
                    }, {
                        1462, 223, 2, 1, 62, 20
                    }, {
                        1333, 74, 2, 1, 50, 20
                    }, {
                        1557, 92, 2, 1, 65, 20
                    }, {
                        1189, 56, 2, 1, 69, 20
                    }, {
                        347, 116, 2, 1, 67, 20
                    }, {
                        757, 179, 2, 1, 71, 20
                    }
                });
                break;
            case 1:
                SpriteRenderer.getImage(11);
                SpriteRenderer.getImage(12);
                SpriteRenderer.getImage(13);
                enemyData = (new short[][] {
                    {
                        224, 1392, 0, 1, 250, 20
                    }, {
                        332, 1392, 0, 1, 250, 20
                    }, {
                        132, 1345, 1, 1, 250, 20
                    }, {
                        369, 1392, 1, 1, 250, 20
                    }, {
                        205, 1274, 2, 1, 50, 20
                    }, {
                        331, 1142, 2, 1, 50, 20
                    }, {
                        26, 465, 2, 1, 50, 20
                    }, {
                        208, 226, 2, 1, 50, 20
                    }, {
                        337, 753, 2, 1, 50, 20
                    }, {
                        240, 592, 2, 1, 50, 20
                    }, {
                        359, 492, 2, 1, 50, 20
                    }, {
                        170, 335, 2, 1, 50, 20
                    }, {
                        153, 886, 2, 1, 50, 20
                    }
                });
                break;
            case 2:
                SpriteRenderer.getImage(11);
                SpriteRenderer.getImage(13);
                enemyData = (new short[][] {
                    {
                        227, 792, 0, 1, 250, 20
                    }, {
                        348, 792, 0, 1, 250, 20
                    }, {
                        500, 792, 0, 1, 250, 20
                    }, {
                        739, 792, 0, 1, 250, 20
                    }, {
                        1224, 792, 0, 1, 250, 20
                    }, {
                        1449, 792, 0, 1, 250, 20
                    }, {
                        505, 732, 2, 1, 50, 20
                    }, {
                        628, 738, 2, 1, 50, 20
                    }, {
                        757, 697, 2, 1, 50, 20
                    }, {
                        868, 741, 2, 1, 50, 20
                    }, {
                        1188, 710, 2, 1, 50, 20
                    }, {
                        1324, 675, 2, 1, 50, 20
                    }, {
                        1430, 681, 2, 1, 50, 20
                    }, {
                        1659, 722, 2, 1, 50, 20
                    }, {
                        1524, 675, 2, 1, 50, 20
                    }
                });
                break;
            case 3:
                SpriteRenderer.getImage(13);
                enemyData = (new short[][] {
                    {
                        324, 166, 2, 1, 50, 10
                    }, {
                        453, 224, 2, 1, 50, 10
                    }, {
                        487, 324, 2, 1, 50, 10
                    }, {
                        341, 352, 2, 1, 50, 10
                    }, {
                        438, 447, 2, 1, 50, 10
                    }, {
                        368, 576, 2, 1, 50, 10
                    }, {
                        498, 704, 2, 1, 50, 10
                    }, {
                        396, 704, 2, 1, 50, 10
                    }, {
                        477, 836, 2, 1, 50, 10
                    }, {
                        480, 961, 2, 1, 50, 10
                    }, {
                        383, 950, 2, 1, 50, 10
                    }, {
                        343, 1089, 2, 1, 50, 10
                    }, {
                        379, 1210, 2, 1, 50, 10
                    }, {
                        465, 1179, 2, 1, 50, 10
                    }, {
                        354, 1328, 2, 1, 50, 10
                    }, {
                        500, 1309, 2, 1, 50, 10
                    }
                });
                break;
            // One row. updateBossDefeat depends on this enemy being enemies[0].
            case 4:
                SpriteRenderer.getImage(7);
                enemyData = (new short[][] {
                    {
                        200, 70, 3, 1, 450, 200
                    }
                });
                break;
            // A stage above 4 leaves enemyData null, so the failure message prints and enemies
            // stays null.
            default:
                break;
        }
        // Entries are created in table order, so enemies[i] corresponds to row i of the table.
        if (enemyData != null) {
            enemies = new Enemy[enemyData.length];
            for (int i = 0; i < enemyData.length; i++) {
                enemies[i] = new Enemy(this);
                enemies[i].applySpec(enemyData[i]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
        // Only the Enemy objects remain after loading.
        enemyData = null;
    }

    /**
     * Calls update on every enemy in array order. Unlike drawEnemies, it does not skip null
     * entries.
     */
    public void updateEnemies() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].update();
            }
        }
    }

    /**
     * Enemies in state 19 are updated but not drawn.
     */
    public void drawEnemies(Graphics g) {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if ((enemies[i] != null) && (enemies[i].state != 19)) {
                    enemies[i].draw();
                }
            }
        }
    }

    /**
     * Draws one frame in world coordinates, then applies hit detection. HUD items add the scroll
     * offset back to their coordinates, so they stay fixed on screen despite the translation.
     * Collisions run after drawPlayerShots, so they use the shot sizes it just stored in shot[6]
     * and shot[7].
     */
    public void render(Graphics g, boolean showPlayer) {
        if (checkSeed8 != Checksum.values[8]) {
            return;
        }
        frameCount++;
        // Every later draw call in this frame is offset by minus the scroll. A world point at
        // scrollX + 10 therefore lands at screen x 10.
        g.translate(-LevelMap.scrollX, -LevelMap.scrollY);
        camera.paint(g);
        if (showPlayer) {
            player.draw();
        }
        drawHealthBar(g, LevelMap.scrollX, LevelMap.scrollY);
        drawEnemies(g);
        drawEnemyShots();
        drawPlayerShots();
        drawItems(g);
        // During a warp, updateStars runs before drawStars, so warpCounter is checked against
        // positions moved this frame. Enemy shots are discarded every frame until the warp ends.
        if (warpActive) {
            updateStars();
            drawStars();
            enemyShots.removeAllElements();
        }
        updateCollisions();
    }

    /**
     * Runs only while gstate is 7. On stages 0 to 3 the player leaves once posX passes 20 px short
     * of the map's right edge. For example, 60 tiles of 32 px give an edge at 1920, so the exit
     * fires when posX exceeds 1900.
     */
    public void checkStageTransition() {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
        if (GameScreen.gstate == 7) {
            switch(stage) {
                case 0:
                    // Each exit sets gstate 15, moves to the next stage and increments stageStep.
                    // The new stage is not built here.
                    if (player.posX > ((short)(LevelMap.mapSize[0] * LevelMap.tileWidth) - 20)) {
                        GameScreen.gstate = 15;
                        stage = 1;
                        stageStep++;
                    }
                    return;
                case 1:
                    // Stage 1 also requires the view to be scrolled within 26 px of the map top.
                    if (player.posX > ((short)(LevelMap.mapSize[0] * LevelMap.tileWidth) - 20) && LevelMap.scrollY <= 26) {
                        GameScreen.gstate = 15;
                        stage = 2;
                        stageStep++;
                    }
                    return;
                case 2:
                    if (player.posX > ((short)(LevelMap.mapSize[0] * LevelMap.tileWidth) - 20)) {
                        GameScreen.gstate = 15;
                        stage = 3;
                        stageStep++;
                    }
                    return;
                case 3:
                    if (player.posX > ((short)(LevelMap.mapSize[0] * LevelMap.tileWidth) - 20)) {
                        GameScreen.gstate = 15;
                        stage = 4;
                        stageStep++;
                    }
                    return;
                // Stage 4 has no edge exit. updateBossDefeat is polled every frame in state 7
                // instead.
                case 4:
                    updateBossDefeat();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Plays the boss ending on stage 4 once enemies[0] reaches state 7. While bossTimer runs from
     * 1 to 29, three explosion effects are added every frame. Frames 30 to 32 add nothing. At
     * exactly 33, gstate becomes 19 and stage becomes 5.
     */
    public void updateBossDefeat() {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
        if (enemies[0].state == 7) {
            bossTimer++;
            if (bossTimer < 30) {
                // The remainder of a count divided by 3 is at most 2, so this test passes for
                // every bossTimer value reaching it.
                if (bossTimer % 3 < 3) {
                    for (int i = 0; i < 3; i++) {
                        // The unsigned shift makes the random value non-negative. Each effect
                        // therefore lands 0 to 49 px right of the boss x and 0 to 69 px above its
                        // y.
                        addEffect(enemies[0].posX + (random.nextInt() >>> 1) % 50, enemies[0].posY - (random.nextInt() >>> 1) % 70, 0x0d, 1);
                    }
                    return;
                }
            } else if (bossTimer == 33) {
                GameScreen.gstate = 19;
                stage = 5;
            }
        }
    }

    /**
     * Advances the world by one step without drawing anything. The camera follows after the player
     * moves, and the stage exit is tested last, so it sees the new posX and scroll.
     */
    public void updateAndDraw() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        updateEnemies();
        moveShots(enemyShots);
        moveShots(playerShots);
        camera.updateMovingPlatforms();
        player.update();
        camera.followCamera(player, player.posX, player.posY, player.facingLeft);
        checkStageTransition();
    }

    /**
     * Resets gcount, switches gstate to 10 and records which story to show. The story number is
     * truncated to a byte.
     */
    public void startDialog(int story) {
        if (checkSeed12 != Checksum.values[12]) {
            return;
        }
        GameScreen.gcount = 0;
        GameScreen.gstate = 10;
        screen.storyIndex = (byte)story;
    }

    /**
     * Only the guard check; nothing else happens.
     */
    public void tickIdle() {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
    }

    /**
     * Walks enemyShots backwards, so removing a hit shot never skips the next one. The player box
     * is widened by dropReach when facing left and by sideReach otherwise, shifted left by the
     * same amount, and trimmed 2 px in height. The shot box starts 3 px below the shot's y.
     */
    private void handleEnemyShots() {
        if (checkSeed9 != Checksum.values[9]) {
            return;
        }
        for (int i = enemyShots.size() - 1; i >= 0; i--) {
            int[] shot = (int[])enemyShots.elementAt(i);
            if (SpriteRenderer.rectsOverlap(player.posX - (player.facingLeft ? Player.dropReach : Player.sideReach), player.posY, player.width + (player.facingLeft ? Player.dropReach : Player.sideReach), player.height - 2, shot[0], shot[1] + 3, shot[6], shot[7])) {
                // Every shot type takes the default branch: player.takeHit(15), then the shot is
                // removed.
                switch(shot[2]) {
                    default:
                        player.takeHit(15);
                        enemyShots.removeElementAt(i);
                        break;
                }
            }
        }
    }

    /**
     * Tests every player shot against each enemy that has health left and is not in state 35.
     * Afterwards it applies contact damage from that enemy.
     */
    private void handlePlayerShots() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        if (enemies != null) {
            int len = enemies.length;
            for (int i = 0; i < len; i++) {
                if ((enemies[i].health > 0) && 
                    (enemies[i].state != 35) &&
                    (enemies[i].health > 0)) {
                    // The size is re-read on each pass and j is stepped back after a removal, so
                    // no shot is skipped. A shot removed here is gone before handleItems runs.
                    for (int j = 0; j < playerShots.size(); j++) {
                        int[] shot = (int[])playerShots.elementAt(j);
                        if (SpriteRenderer.rectsOverlap(shot[0], shot[1], shot[6], shot[7], enemies[i].posX, enemies[i].posY, enemies[i].width, enemies[i].height)) {
                            enemies[i].dirty = true;
                            // Damage per overlapping shot is player.attack * (variant + 1), so the
                            // variant-1 upgrade from item type 4 doubles it. For example, attack 5
                            // with variant 1 takes 10 health.
                            enemies[i].health = (short)(enemies[i].health - (player.attack * (player.variant + 1)));
                            // Enemies in kind 1 or 2 lose health but keep their state. State
                            // 11 also keeps its state. Otherwise a surviving enemy goes to 17, and
                            // a killed one goes to 7, the state updateBossDefeat and
                            // isPlayerTouchingEnemy watch.
                            switch(enemies[i].kind) {
                                case 1:
                                case 2:
                                    break;

                                default:
                                    if (enemies[i].state != 11) {
                                        if (enemies[i].health > 0) {
                                            enemies[i].setState((byte)17);
                                        } else {
                                            enemies[i].setState((byte)7);
                                        }
                                    }
                                    break;
                            }
                            // Each hit shows a type-6 effect at the shot position, then the shot
                            // is consumed.
                            addEffect(shot[0], shot[1], 6, 0);
                            playerShots.removeElementAt(j);
                            j--;
                        }
                    }
                    // Contact damage uses the player box without the widening used for shots and
                    // items, and an enemy box 5 px narrower. Damage applies only in states 10, 11,
                    // 21 and 9, on every frame the boxes overlap.
                    if (SpriteRenderer.rectsOverlap(player.posX - (player.facingLeft ? Player.dropReach : Player.sideReach), player.posY, player.width, player.height, enemies[i].posX, enemies[i].posY, enemies[i].width - 5, enemies[i].height) && (
                            (enemies[i].state == 10) ||
                            (enemies[i].state == 11) ||
                            (enemies[i].state == 21) ||
                            (enemies[i].state == 9))) {
                        player.takeHit(enemies[i].attack);
                    }
                }
            }
        }
    }

    /**
     * Player shots resolve first. A shot spent on an enemy therefore cannot also burst a crate in
     * handleItems the same frame.
     */
    public void updateCollisions() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        handlePlayerShots();
        handleEnemyShots();
        handleItems();
    }

    /**
     * Handles items whose top-left point lies inside the 240x320 view. Items are scanned from the
     * end of the list backwards. The first item the player overlaps ends the method, so at most
     * one item is picked up per frame. Overlapping a crate or debris returns without removing it,
     * and any items earlier in the list wait until the next frame.
     */
    public void handleItems() {
        if (checkSeed8 != Checksum.values[8]) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            int[] item = (int[])items.elementAt(i);
            if ((item[0] >= LevelMap.scrollX) && (item[0] <= LevelMap.scrollX + 240) && (item[1] >= LevelMap.scrollY) && (item[1] <= LevelMap.scrollY + 320)) {
                if (SpriteRenderer.rectsOverlap(player.posX - (player.facingLeft ? Player.dropReach : Player.sideReach), player.posY, player.width + (player.facingLeft ? Player.dropReach : Player.sideReach), player.height - 2, item[0], item[1], item[2], item[3])) {
                    switch(item[5]) {
                        case 2:
                            // Heals a third of maxHealth, capped at the maximum. With maxHealth
                            // 100 the threshold is 66 and the boost 33: health 60 becomes 93, and
                            // health 66 becomes 100.
                            if (player.health < maxHealth * 2 / 3) {
                                player.health += maxHealth / 3;
                            } else {
                                player.health = maxHealth;
                            }
                            items.removeElementAt(i);
                            return;
                        case 4:
                            // Only a variant of 0 is upgraded. A second pickup is consumed without
                            // effect.
                            if (player.variant == 0) {
                                player.variant = 1;
                            }
                            items.removeElementAt(i);
                            return;
                    }
                    return;
                }
                // A burst crate is gone, so no later shot may burst it again.
                crateShots:
                for (int j = 0; j < playerShots.size(); j++) {
                    int[] shot = (int[])playerShots.elementAt(j);
                    if (SpriteRenderer.rectsOverlap(shot[0], shot[1], shot[6], shot[7], item[0], item[1], item[2], item[3])) {
                        // A crate of type 0 releases a heal item (type 2), while a crate of type 5
                        // releases an upgrade (type 4). Both also release two debris pieces of
                        // types 1 and 3. New items go to the end of the list while i counts down,
                        // so this pass does not examine them.
                        switch(item[5]) {
                            case 0:
                                addItem(item[0] + 2, item[1], 7, 9, 0, 2);
                                addItem(item[0] + 6, item[1], 7, 9, 0, 1);
                                addItem(item[0], item[1], 7, 9, 0, 3);
                                playerShots.removeElementAt(j);
                                j--;
                                items.removeElementAt(i);
                            break crateShots;
                            case 5:
                                addItem(item[0] + 2, item[1], 7, 9, 0, 4);
                                addItem(item[0] + 6, item[1], 7, 9, 0, 1);
                                addItem(item[0], item[1], 7, 9, 0, 3);
                                playerShots.removeElementAt(j);
                                j--;
                                items.removeElementAt(i);
                            break crateShots;
                        }
                    }
                }
            }
        }
    }

    private void drawHealthBar(Graphics g, int camX, int camY) {
        if (checkSeed12 != Checksum.values[12]) {
            return;
        }
        // The HUD frame is drawn at the scroll origin, which under the translation in render is
        // the screen's top-left corner.
        SpriteRenderer.enqueueImageBytes(24, camX, camY, hudLayout[0], 20, (byte)0, 100);
        // The bar is up to 55 px wide, scaled by health / maxHealth. For example, 50 of 100
        // gives 27 px. Its source matches hudLayout[1].
        SpriteRenderer.enqueueImageRegion(24, camX + 36, camY + 9, 0, 25, player.health * 55 / maxHealth, 4, SpriteRenderer.ANCHOR_TOP_LEFT, (byte)0, 103);
    }

    /**
     * Places this stage's crates. It also sets playTime, for stage 3 only. It relies on startLevel
     * having just created the items Vector.
     */
    public void loadStageObjects() {
        if (checkSeed9 != Checksum.values[9]) {
            return;
        }
        switch(stage) {
            case 0:
                addItem(1154, 216, 16, 17, 0, 5);
            break;
            case 1:
                addItem(420, 1391, 16, 17, 0, 5);
            break;
            case 2:
                addItem(1860, 794, 16, 17, 0, 0);
                addItem(50, 700, 16, 17, 0, 5);
            break;
            case 3:
                addItem(526, 152, 16, 17, 0, 5);
                addItem(320, 770, 16, 17, 0, 0);
                playTime = 1800;
            break;
            case 4:
                addItem(300, 140, 16, 17, 0, 5);
            break;
        }
    }

    /**
     * Draws every item from its type, and also moves the debris pieces. Types 1 and 3 rise 5 px
     * per call for steps 1 to 4 while drifting 2 px sideways, then drop 6 px per call while
     * drifting 3 px. For example, a type-1 piece at (100,200) is at (108,180) after four calls and
     * at (111,186) after the fifth. The drift is rightward for type 1 and leftward for type 3.
     * Because the motion lives in the draw call, it follows the render rate.
     */
    public static void drawItems(Graphics g) {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
        // An unknown type draws nothing.
        for (int i = items.size() - 1; i >= 0; i--) {
            int[] item = (int[])items.elementAt(i);
            switch(item[5]) {
                case 0:
                case 5:
                    SpriteRenderer.enqueueImageRegion(25, item[0], item[1], 0, 3, 9, 12, 36, (byte)0, 25);
                break;
                case 2:
                    SpriteRenderer.enqueueImageRegion(25, item[0], item[1], 9, 6, 7, 9, 36, (byte)0, 25);
                break;
                case 1:
                    item[4]++;
                    if (item[4] < 5) {
                        item[0] += 2;
                        item[1]  -= 5;
                    } else {
                        item[0] += 3;
                        item[1] += 6;
                    }
                    SpriteRenderer.enqueueImageRegion(25, item[0], item[1], 9, 0, 6, 6, 36, (byte)0, 25);
                break;
                case 3:
                    item[4]++;
                    if (item[4] < 5) {
                        item[0] -= 2;
                        item[1]  -= 5;
                    } else {
                        item[0] -= 3;
                        item[1] += 6;
                    }
                    SpriteRenderer.enqueueImageRegion(25, item[0], item[1], 9, 0, 6, 6, 36, (byte)0, 25);
                break;
                case 4:
                    SpriteRenderer.enqueueImage(26, item[0], item[1], 36, (byte)0, 25);
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Item layout: {x, y, width, height, step, type}. handleItems uses the width and height for
     * overlap, and drawItems uses step as the debris timer.
     */
    public static void addItem(int x, int y, int width, int height, int step, int type) {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
        int[] item = new int[6];
        item[0] = x;
        item[1] = y;
        item[2] = width;
        item[3] = height;
        item[4] = step;
        item[5] = type;
        items.addElement(item);
    }

    /**
     * Draws each effect at its current step, then advances the step. frames lists source
     * rectangles, and pattern maps each step to a frame. yOffsets, together with xLeft or xRight,
     * shift the sprite at each step. An effect is removed when its step reaches the pattern
     * length, so a type-2 effect lasts four calls and a type-0 effect one call.
     */
    public void drawEffects(Graphics g) {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            int[] effect = (int[])effects.elementAt(i);
            int spriteName = -1;
            byte[] pattern = null;
            short[][] frames = null;
            byte[] yOffsets = null;
            byte[] xLeft = null;
            byte[] xRight = null;
            switch(effect[3]) {
                case 0:
                    frames = (new short[][] {
                        {
                            5, 18, 7, 10
                        }
                    });
                    pattern = (new byte[] {
                        0
                    });
                    yOffsets = (new byte[] {
                        0, 0, 0
                    });
                    xLeft = (new byte[] {
                        0, 0, 0
                    });
                    xRight = (new byte[] {
                        0, 0, 0
                    });
                    spriteName = 33;
                    break;

                case 5:
                    frames = (new short[][] {
                        {
                            0, 0, 8, 9
                        }, {
                            0, 9, 6, 12
                        }
                    });
                    pattern = (new byte[] {
                        0, 1
                    });
                    yOffsets = (new byte[] {
                        0, 2
                    });
                    xLeft = (new byte[] {
                        0, 0
                    });
                    xRight = (new byte[] {
                        0, 0
                    });
                    spriteName = 33;
                    break;

                case 7:
                    // Returning here ends the whole loop. Effects after a type-7 entry are not
                    // drawn in that call, and the type-7 entry stays in the list.
                    return;

                case 2:
                    frames = (new short[][] {
                        {
                            0, 0, 12, 8
                        }, {
                            12, 0, 12, 17
                        }, {
                            24, 0, 14, 19
                        }, {
                            38, 0, 11, 15
                        }
                    });
                    pattern = (new byte[] {
                        0, 1, 2, 3
                    });
                    yOffsets = (new byte[] {
                        0, 0, -3, -6
                    });
                    xLeft = (new byte[] {
                        0, -9, -2, -5
                    });
                    xRight = (new byte[] {
                        0, 2, 2, 9
                    });
                    spriteName = 5;
                    break;

                case 6:
                    frames = (new short[][] {
                        {
                            0, 0, 11, 14
                        }, {
                            12, 0, 9, 15
                        }, {
                            22, 0, 7, 15
                        }
                    });
                    pattern = (new byte[] {
                        0, 1, 2
                    });
                    xLeft = (new byte[] {
                        0, 0, 0
                    });
                    xRight = (new byte[] {
                        0, 0, 0
                    });
                    yOffsets = (new byte[] {
                        0, 0, 0
                    });
                    spriteName = 17;
                    break;

                case 13:
                    frames = (new short[][] {
                        {
                            0, 0, 18, 22
                        }, {
                            18, 0, 22, 24
                        }, {
                            40, 0, 24, 24
                        }
                    });
                    pattern = (new byte[] {
                        0, 1, 2
                    });
                    xLeft = (new byte[] {
                        0, 0, 0
                    });
                    xRight = (new byte[] {
                        0, 0, 0
                    });
                    yOffsets = (new byte[] {
                        0, 0, 0
                    });
                    spriteName = 6;
                    break;

                case 8:
                    frames = (new short[][] {
                        {
                            0, 0, 34, 33
                        }, {
                            35, 0, 34, 34
                        }, {
                            69, 2, 20, 24
                        }
                    });
                    pattern = (new byte[] {
                        0, 1, 2
                    });
                    xLeft = (new byte[] {
                        0, 0, 7
                    });
                    xRight = (new byte[] {
                        0, 0, 7
                    });
                    yOffsets = (new byte[] {
                        0, -2, -10
                    });
                    spriteName = 14;
                    break;

                case 9:
                    // A single-frame sprite that is removed right after its first draw.
                    SpriteRenderer.enqueueImageRegion(36, effect[0], effect[1], 0, 44, 23, 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, effect[4] != 0 ? (byte)1 : (byte)0, 50);
                    effect[2]++;
                    if (effect[2] == 1) {
                        effects.removeElementAt(i);
                        // The index steps back so that the element shifted into slot i is not
                        // skipped.
                        i--;
                    }
                    continue;
            }
            // A non-zero direction selects the xRight offsets and draws the sprite mirrored. A
            // direction of 0 uses xLeft and draws it unmirrored.
            SpriteRenderer.enqueueImageShorts(spriteName, effect[0] + (effect[4] != 0 ? xRight[effect[2]] : xLeft[effect[2]]), effect[1] + yOffsets[effect[2]], frames[pattern[effect[2]]], SpriteRenderer.ANCHOR_BOTTOM_LEFT, effect[4] != 0 ? (byte)1 : (byte)0, 50);
            effect[2]++;
            if (effect[2] == pattern.length) {
                effects.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * New effects start at step 0, which is the first entry of their pattern.
     */
    public static void addEffect(int x, int y, int type, int direction) {
        if (checkSeed10 != Checksum.values[10]) {
            return;
        }
        effects.addElement(new int[] {
            x, y, 0, type, direction
        });
    }

    /**
     * Shot layout: {x, y, type, sign, dx, dy, width, height, frame}. The sign is -1 when flip is
     * set. moveShots multiplies dx by it, so a flipped shot with dx 5 moves 5 px left per step.
     * The draw methods mirror the sprite whenever the sign is not 1.
     */
    public static void addShot(int x, int y, int type, boolean flip, int deltaX, int deltaY, int width, int height, int frame, Vector targetList) {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        int[] shot = new int[9];
        shot[0] = x;
        shot[1] = y;
        shot[2] = type;
        shot[3] = flip ? -1 : 1;
        shot[4] = deltaX;
        shot[5] = deltaY;
        shot[6] = width;
        shot[7] = height;
        shot[8] = frame;
        targetList.addElement(shot);
    }

    /**
     * Draws player shots by type. Types 1 and 5 also store the current frame's width and height in
     * shot[6] and shot[7], so later collision checks use the drawn size. This method does not
     * advance shot[8].
     */
    public void drawPlayerShots() {
        if (checkSeed12 != Checksum.values[12]) {
            return;
        }
        byte[][] frames = null;
        byte[] xOff = null;
        byte[] yOff = null;
        int current = 0;
        int total = playerShots.size();
        for (int i = 0; i < total; i++) {
            int[] shot = (int[])playerShots.elementAt(i);
            switch(shot[2]) {
                case 1:
                    frames = (new byte[][] {
                        {
                            0, 0, 13, 14
                        }, {
                            13, 0, 10, 19
                        }
                    });
                    shot[6] = frames[shot[8] % 2][2];
                    shot[7] = frames[shot[8] % 2][3];
                    SpriteRenderer.enqueueImageBytes(34, shot[0], shot[1], frames[shot[8] % 2], 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;

                case 2:
                    SpriteRenderer.enqueueImageRegion(34, shot[0], shot[1], 0, 14, 6, 5, 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;

                case 3:
                    SpriteRenderer.enqueueImageRegion(35, shot[0], shot[1], 8, 6, 24, 10, 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;

                case 4:
                    frames = (new byte[][] {
                        {
                            0, 6, 8, 13
                        }, {
                            2, 0, 28, 6
                        }
                    });
                    SpriteRenderer.enqueueImageBytes(35, shot[0], shot[1], frames[shot[8] % 2], 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;

                // The entries of xOff act as row indices into frames, so frame counter parity
                // picks row 0 or row 1. yOff adds 0 or 1 px of vertical shift.
                case 0:
                    xOff = (new byte[] {
                        0, 1
                    });
                    yOff = (new byte[] {
                        0, 1
                    });
                    frames = (new byte[][] {
                        {
                            8, 0, 17, 8
                        }, {
                            6, 9, 19, 9
                        }
                    });
                    current = shot[8] % 2;
                    SpriteRenderer.enqueueImageBytes(33, shot[0], shot[1] + yOff[current], frames[xOff[current]], 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;

                case 5:
                    frames = (new byte[][] {
                        {
                            1, 23, 12, 6
                        }, {
                            0, 29, 16, 10
                        }, {
                            0, 0, 16, 23
                        }, {
                            16, 5, 20, 37
                        }
                    });
                    // Counter 0 shows frame 0 and counter 1 shows frame 1. After that the shot
                    // alternates between frames 2 and 3; counter 4, for example, gives 2 + 0 =
                    // frame 2.
                    switch(shot[8]) {
                        case 0:
                            current = 0;
                            break;
                        case 1:
                            current = 1;
                            break;
                        default:
                            current = 2 + (shot[8] % 2);
                            break;
                    }
                    shot[6] = frames[current][2];
                    shot[7] = frames[current][3];
                    SpriteRenderer.enqueueImageBytes(36, shot[0], shot[1], frames[current], 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;
                case 6:
                    SpriteRenderer.enqueueImageRegion(36, shot[0], shot[1], 4, 39, 6, 5, 36, shot[3] != 1 ? (byte)1 : (byte)0, 20);
                    break;
            }
        }
    }

    /**
     * Returns hudIndices[0], which is 0 unless changed, and also 0 when the guard fails.
     */
    public int getWeaponLevel() {
        if (checkSeed13 != Checksum.values[13]) {
            return 0;
        }
        return hudIndices[0];
    }

    /**
     * Draws each enemy shot by type and then increments its frame counter once per call. moveShots
     * reads that counter, so a type-8 shot splits after its first draw, and type 12 reverses its
     * vertical motion after five draws.
     */
    public void drawEnemyShots() {
        if (checkSeed12 != Checksum.values[12]) {
            return;
        }
        byte[][] frames = null;
        for (int i = 0; i < enemyShots.size(); i++) {
            int[] shot = (int[])enemyShots.elementAt(i);
            switch(shot[2]) {
                case 19:
                    SpriteRenderer.enqueueImage(19, shot[0], shot[1], 36, (byte)0, 50);
                    break;
                case 8:
                    frames = (new byte[][] {
                        {
                            0, 58, 12, 12
                        }, {
                            0, 0, 37, 27
                        }, {
                            0, 27, 30, 37
                        }, {
                            0, 64, 43, 14
                        }
                    });
                    // Types 8 and 12 use the shot type itself as the image number.
                    SpriteRenderer.enqueueImageBytes(shot[2], shot[0], shot[1], frames[0], 36, shot[3] != 1 ? (byte)1 : (byte)0, 50);
                    break;
                case 12:
                    frames = (new byte[][] {
                        {
                            10, 0, 9, 12
                        }, {
                            0, 0, 10, 12
                        }, {
                            0, 12, 11, 9
                        }, {
                            11, 12, 13, 9
                        }
                    });
                    SpriteRenderer.enqueueImageBytes(shot[2], shot[0], shot[1], frames[shot[8] % 4], 36, shot[3] != 1 ? (byte)1 : (byte)0, 50);
                    break;
                case 38:
                    // For this type the mirror flag is inverted: the sprite is mirrored when the
                    // sign is 1.
                    SpriteRenderer.enqueueImageRegion(38, shot[0], shot[1], 0, 7, 15, 7, 36, shot[3] != 1 ? (byte)0 : (byte)1, 50);
                    break;
                case 50:
                    SpriteRenderer.enqueueImageRegion(8, shot[0], shot[1], 0, 0, 44, 21, 36, shot[3] != 1 ? (byte)1 : (byte)0, 50);
                    break;
                case 51:
                    SpriteRenderer.enqueueImageRegion(8, shot[0], shot[1], 0, 21, 30, 37, 36, shot[3] != 1 ? (byte)1 : (byte)0, 50);
                    break;
                case 52:
                    SpriteRenderer.enqueueImageRegion(8, shot[0], shot[1], 30, 21, 15, 46, 36, shot[3] != 1 ? (byte)1 : (byte)0, 50);
                    break;
            }
            shot[8]++;
        }
    }

    /**
     * Moves every shot in the given list one step. Shots more than 20 px outside the 240x320 view
     * are dropped first; with scrollX 100, x must stay between 80 and 360. The list is walked
     * backwards, so removals are safe, and shots that addShot appends to the same list are not
     * visited in this pass.
     */
    public void moveShots(Vector shots) {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[])shots.elementAt(i);
            if ((shot[0] > LevelMap.scrollX + 240 + 20) || (shot[0] < LevelMap.scrollX - 20) || (shot[1] > LevelMap.scrollY + 320 + 20) || (shot[1] < LevelMap.scrollY - 20)) {
                shots.removeElementAt(i);
                continue;
            }
            switch(shot[2]) {
                case 0:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    // A type-0 shot dies, leaving a type-6 effect 5 px to its left, as soon as
                    // camera.isBlockedAt returns false at its new position.
                    if (!camera.isBlockedAt(shot[0], shot[1])) {
                        addEffect(shot[0] - 5, shot[1], 6, 0);
                        shots.removeElementAt(i);
                    }
                    break;
                case 1:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    shot[8]++;
                    // Type 1 lasts at most 12 steps, and it is also dropped when isBlockedAt
                    // returns false 10 px above it.
                    if (shot[8] == 12) {
                        shots.removeElementAt(i);
                        break;
                    }
                    if (!camera.isBlockedAt(shot[0], shot[1] - 10)) {
                        shots.removeElementAt(i);
                        break;
                    }
                    break;
                case 2:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    shot[8]++;
                    // On its third step, a type-2 shot is replaced by a type-1 shot moving 5 px
                    // per step with a 10x10 box. The replacement always goes into playerShots,
                    // whichever list is being moved.
                    if (shot[8] == 3) {
                        addShot(shot[0], shot[1], 1, shot[3] == -1, 5, 0, 10, 10, 0, playerShots);
                        shots.removeElementAt(i);
                        break;
                    }
                    if (!camera.isBlockedAt(shot[0], shot[1])) {
                        addEffect(shot[0] - 5, shot[1], 6, 0);
                        shots.removeElementAt(i);
                        break;
                    }
                    break;
                case 4:
                    shot[1] += shot[5];
                    shot[8]++;
                    // Type 4 moves only vertically and is removed on its second step.
                    if (shot[8] == 2) {
                        shots.removeElementAt(i);
                    }
                    break;
                case 5:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    shot[8]++;
                    if (shot[8] == 12) {
                        shots.removeElementAt(i);
                        break;
                    }
                    if (!camera.isBlockedAt(shot[0], shot[1] - 10)) {
                        addEffect(shot[0] - 5, shot[1], 9, 0);
                        shots.removeElementAt(i);
                        break;
                    }
                    break;
                case 6:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    shot[8]++;
                    // Works like type 2, but it turns into a type-5 shot moving 8 px per step, and
                    // it leaves a type-9 effect when it stops.
                    if (shot[8] == 3) {
                        addShot(shot[0], shot[1], 5, shot[3] == -1, 8, 0, 10, 10, 0, playerShots);
                        shots.removeElementAt(i);
                        break;
                    }
                    if (!camera.isBlockedAt(shot[0], shot[1])) {
                        addEffect(shot[0] - 5, shot[1], 9, 0);
                        shots.removeElementAt(i);
                        break;
                    }
                    break;
                case 8:
                    // Once drawEnemyShots has counted one frame, a type-8 shot splits into types
                    // 50, 51 and 52 in enemyShots. They sit 44, 30 and 15 px to the right when the
                    // sign is not 1, otherwise to the left, and 21, 37 and 46 px lower. Each piece
                    // gets its own speed and box.
                    if (shot[8] == 1) {
                        addShot(shot[3] != 1 ? shot[0] + 44 : shot[0] - 44, shot[1] + 21, 50, shot[3] == -1, -6, 3, 44, 21, 0, enemyShots);
                        addShot(shot[3] != 1 ? shot[0] + 30 : shot[0] - 30, shot[1] + 37, 51, shot[3] == -1, -5, 4, 30, 37, 0, enemyShots);
                        addShot(shot[3] != 1 ? shot[0] + 15 : shot[0] - 15, shot[1] + 46, 52, shot[3] == -1, -2, 6, 15, 46, 0, enemyShots);
                        shots.removeElementAt(i);
                    }
                    break;
                case 12:
                    shot[0] += shot[4] * shot[3];
                    // Counter values below 5 move the shot by +dy and later values by -dy, which
                    // reverses its vertical direction.
                    if (shot[8] < 5) {
                        shot[1] += shot[5];
                    } else {
                        shot[1] -= shot[5];
                    }
                    break;
                case 50:
                case 51:
                case 52:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    break;
                default:
                    shot[0] += shot[4] * shot[3];
                    shot[1] += shot[5];
                    break;
            }
        }

    }

    /**
     * Scatters starCount stars up to one screen width left of the view. Their y values run from 30
     * px below the view top to the bottom, and their speeds are 4 to 9 (0..5 plus starMinSpeed).
     */
    public void initStars() {
        if (checkSeed8 != Checksum.values[8]) {
            return;
        }
        starX = new int[starCount][2];
        starSpeed = new int[starCount][2];
        for (int i = 0; i < starCount; i++) {
            starX[i][0] = (short)(LevelMap.scrollX - Math.abs(random.nextInt()) % screenWidth);
            starX[i][1] = (short)((LevelMap.scrollY + 30) + Math.abs(random.nextInt()) % (screenHeight - 30));
            starSpeed[i][0] = (byte)(Math.abs(random.nextInt()) % 6 + starMinSpeed);
            starSpeed[i][1] = 0;
        }

    }

    /**
     * A star already right of scrollX gains 2 speed per call and moves by speed plus starMinSpeed.
     * For example, speed 5 becomes 7 and the star moves 11 px. Stars past the right edge respawn
     * left of the view only while warpCounter is below warpLimit, with speed 4 to 7 and a y range
     * that starts at the view top.
     */
    public void updateStars() {
        if (checkSeed13 != Checksum.values[13]) {
            return;
        }
        for (int i = 0; i < starCount; i++) {
            if (starX[i][0] > LevelMap.scrollX) {
                starSpeed[i][0] += 2;
            }
            starX[i][0] += starSpeed[i][0] + starMinSpeed;
            if ((warpCounter < warpLimit) && (starX[i][0] > LevelMap.scrollX + screenWidth)) {
                starX[i][0] = (short)(LevelMap.scrollX - Math.abs(random.nextInt()) % screenWidth);
                starX[i][1] = (short)(LevelMap.scrollY + Math.abs(random.nextInt()) % (screenHeight - 30));
                starSpeed[i][0] = (byte)(Math.abs(random.nextInt()) % 4 + starMinSpeed);
                starSpeed[i][1] = 0;
            }
        }

    }

    /**
     * Queues every star, then counts one warp frame. Once warpCounter exceeds warpLimit, the warp
     * ends only if every star is at or past the view's right edge. The loop breaks at the first
     * star still short of the edge, so reaching the last index means all stars have passed.
     */
    public void drawStars() {
        if (checkSeed9 != Checksum.values[9]) {
            return;
        }
        for (int i = 0; i < starCount; i++) {
            SpriteRenderer.enqueueImageRegion(33, starX[i][0], starX[i][1], 0, 0, 55, 18, 20, (byte)0, 30);
        }

        warpCounter++;
        if (warpCounter > warpLimit) {
            for (int i = 0; i < starCount; i++) {
                if (starX[i][0] < screenWidth + LevelMap.scrollX) {
                    break;
                }
                if (i == starCount - 1) {
                    warpActive = false;
                }
            }

        }
    }

    /**
     * A rough proximity test on positions, not boxes: any enemy not in state 7 within 45 px
     * horizontally and 10 px vertically counts as touching.
     */
    public boolean isPlayerTouchingEnemy() {
        if (checkSeed11 != Checksum.values[11]) {
            return false;
        }
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i].state != 7) && (Math.abs(player.posX - enemies[i].posX) < 45) && (Math.abs(player.posY - enemies[i].posY) < 10)) {
                return true;
            }
        }

        return false;
    }

    public void drawTimer() {
        if (checkSeed9 != Checksum.values[9]) {
            return;
        }
        // Minutes are playTime / 600, and seconds are playTime / 10 modulo 60. For example, 725
        // displays as 1:12, and 1800 as 3:00.
        SpriteRenderer.enqueueText((byte)4, playTime / 10 / 60 + "", LevelMap.scrollX + 95, LevelMap.scrollY + 10, 20, 0xcd0000, 50);
        SpriteRenderer.enqueueText((byte)4, ":", LevelMap.scrollX + 105, LevelMap.scrollY + 10, 20, 0xcd0000, 50);
        // Seconds below 10 are padded with a separate "0" glyph, and the digit moves to x + 119.
        if (playTime / 10 % 60 < 10) {
            SpriteRenderer.enqueueText((byte)4, "0", LevelMap.scrollX + 110, LevelMap.scrollY + 10, 20, 0xcd0000, 50);
            SpriteRenderer.enqueueText((byte)4, playTime / 10 % 60 + "", LevelMap.scrollX + 119, LevelMap.scrollY + 10, 20, 0xcd0000, 50);
        } else {
            SpriteRenderer.enqueueText((byte)4, playTime / 10 % 60 + "", LevelMap.scrollX + 110, LevelMap.scrollY + 10, 20, 0xcd0000, 50);
        }
        // The timer drops by one unit per call, so the displayed seconds follow the call rate.
        if (playTime > 0) {
            playTime--;
        } else {
            // Once time runs out, the player's health drops by one per call.
            player.health--;
        }
    }

}
