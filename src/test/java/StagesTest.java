/*
 * Checks stage loading and the moves between stages. Tests play a stage, set player, enemy or map
 * fields directly to create the situation, then paint until a target state and assert it. dieHere
 * sets health to 10 and lands a 15-point hit, which must reach state 20 within 100 frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The five stages: loading, exits, death and continue, kills and the boss, timed parts. */
public class StagesTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    static void die() {
        GameHarness.play(0);
        dieHere();
    }

    static void dieHere() {
        GameHarness.game.player.health = 10;
        GameHarness.hitPlayer();
        GameHarness.until(20, 100);
        assertEquals(20, GameScreen.gstate);
    }

    @Test
    public void everyStageLoadsWithThePlayerOnGround() {
        GameCanvas game = GameHarness.game;
        for (int stage = 0; stage < 5; stage++) {
            game.stage = (byte) stage;
            // startLevel alone, without the intro, must fill tileData with one entry per map cell.
            game.startLevel();
            assertNotNull(GameCanvas.camera.tileData);
            assertEquals(LevelMap.mapSize[0] * LevelMap.mapSize[1], GameCanvas.camera.tileData.length);
            Player p = game.player;
            // Forty updates let the player fall and settle. One more update must leave it in state
            // 9 at the same height, with a solid tile just below its feet.
            for (int i = 0; i < 40; i++) {
                p.update();
            }
            int y = p.posY;
            p.update();
            assertEquals(9, p.state);
            assertEquals(y, p.posY);
            assertFalse("stage " + stage, GameCanvas.camera.isFreeAt(p.posX + 4, p.posY + 5));
        }
    }

    @Test
    public void exitLeadsToTheNextStagesIntro() {
        GameHarness.play(0);
        GameHarness.place(1890, 242, false);
        GameHarness.screen.keyPressed(54);
        // Walking right from x 1890 must reach state 15 within 10 frames, and by then the stage is
        // already 1.
        GameHarness.until(15, 10);
        GameHarness.screen.keyReleased(54);
        assertEquals(1, GameHarness.game.stage);
        GameHarness.until(1, 40);
        assertEquals(1, GameScreen.gstate);
    }

    @Test
    public void keyOneSkipsToTheNextStage() {
        GameHarness.play(2);
        // Key 1 (code 49) ends stage 2 early, and the intro of stage 3 follows within 40 frames.
        GameHarness.press(49);
        GameHarness.until(1, 40);
        assertEquals(1, GameScreen.gstate);
        assertEquals(3, GameHarness.game.stage);
    }

    @Test
    public void continueYesReplaysTheStageAtFullHealth() {
        die();
        // Key 5 answers the continue prompt with yes. In the next test, key 8 and then key 5 picks
        // no.
        GameHarness.press(53);
        GameHarness.until(10, 200);
        assertEquals(0, GameHarness.game.stage);
        assertEquals(600, GameHarness.game.player.health);
    }

    @Test
    public void continueNoGoesToTheMainMenu() {
        die();
        GameHarness.press(56);
        GameHarness.press(53);
        assertEquals(2, GameScreen.gstate);
    }

    @Test
    public void deathUnderALowCeilingStillEnds() {
        GameHarness.play(0);
        Player p = GameHarness.game.player;
        // Finds the tile row 7 pixels above the top of the player's box.
        int row = (p.posY - 7 - p.height) / LevelMap.tileHeight;
        for (int column = 0; column < 6; column++) {
            // tileData is stored column by column, with mapSize[1] entries per column, so this
            // clears that row in the first six columns.
            GameCanvas.camera.tileData[column * LevelMap.mapSize[1] + row] = 0;
        }
        dieHere();
    }

    @Test
    public void playerShotsKillAnEnemy() {
        GameHarness.play(0);
        Enemy enemy = GameHarness.game.enemies[0];
        // Fires up to ten volleys, each from 45 pixels left of the enemy with seven frames to
        // land, until its health is gone. The enemy must then be in state 7.
        for (int i = 0; i < 10 && enemy.health > 0; i++) {
            GameHarness.place(enemy.posX - 45, 266, false);
            GameHarness.press(53);
            GameHarness.frames(7);
        }
        assertEquals(7, enemy.state);
    }

    @Test
    public void aKindTenEnemyIsDrawnLikeKindZero() {
        GameHarness.play(0);
        Enemy enemy = new Enemy(GameHarness.game);
        // An enemy built from this six-value spec must queue exactly one draw, of image 11.
        enemy.applySpec(new short[] {100, 264, 10, 1, 250, 20});
        SpriteRenderer.historyCount = 0;
        enemy.draw();
        assertTrue(enemy.width > 0 && enemy.height > 0);
        assertEquals(1, SpriteRenderer.historyCount);
        assertEquals(11, SpriteRenderer.imageIndex[SpriteRenderer.queueHistory[0]]);
        SpriteRenderer.historyCount = 0;
    }

    @Test
    public void killingTheBossCompletesTheGame() {
        GameHarness.play(4);
        Enemy boss = GameHarness.game.enemies[0];
        boss.health = 10;
        for (int i = 0; i < 100 && boss.health > 0; i++) {
            // Faces the boss before each volley and leaves eight frames for the shots to land, up
            // to 100 times.
            Player.facingLeft = boss.posX < GameHarness.game.player.posX;
            GameHarness.press(53);
            GameHarness.frames(8);
        }
        GameHarness.until(18, 100);
        assertEquals(18, GameScreen.gstate);
        GameHarness.until(2, 40);
        assertEquals(2, GameScreen.gstate);
    }

    @Test
    public void stageTwoHazardsRunThroughAllTheirStates() {
        GameHarness.play(2);
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 70; i++) {
            GameHarness.frame();
            // Element 3 of the first hazard indexes seen, so it stays within 0 to 3. All four
            // values must appear in 70 frames with play still in state 7.
            seen[GameCanvas.camera.hazards[0][3]] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
        assertEquals(7, GameScreen.gstate);
    }

    @Test
    public void stageThreeCountsDownFromThreeMinutesThenDrains() {
        GameCanvas game = GameHarness.game;
        game.stage = 3;
        game.startLevel();
        SpriteRenderer.historyCount = 0;
        // Right after startLevel on stage 3, drawTimer must queue text that joins to 3:00.
        game.drawTimer();
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < SpriteRenderer.historyCount; i++) {
            shown.append(SpriteRenderer.queueText[SpriteRenderer.queueHistory[i]]);
        }
        SpriteRenderer.historyCount = 0;
        assertEquals("3:00", shown.toString());

        GameHarness.play(3);
        // With playTime set to 0, five frames must cost exactly 5 health, one per frame.
        game.playTime = 0;
        int health = game.player.health;
        GameHarness.frames(5);
        assertEquals(health - 5, game.player.health);
    }
}
