/*
 * Checks movement, shots, damage and the health bar on stage 0 by pressing keys, painting frames,
 * and reading Player, GameCanvas and SpriteRenderer fields. shotLife fires once and counts frames
 * until the shot list is empty. healthBarWidth renders one frame and finds the health bar's width
 * in the renderer's history of queued draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Moving, shooting, being hit and the health bar. */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    static Player player() {
        return GameHarness.game.player;
    }

    @Test
    public void holdingSixWalksRightAndReleasingStops() {
        GameHarness.play(0);
        int x = player().posX;
        GameHarness.screen.keyPressed(54);
        GameHarness.frames(5);
        // Five frames with key 6 held move the player 30 pixels, 6 per frame, and releasing the
        // key stops it standing in state 9.
        assertEquals(x + 30, player().posX);
        GameHarness.screen.keyReleased(54);
        x = player().posX;
        GameHarness.frames(3);
        assertEquals(x, player().posX);
        assertEquals(9, player().state);
    }

    @Test
    public void twoJumpsTwoAgainHoversAndEightDrops() {
        GameHarness.play(0);
        int ground = player().posY;
        GameHarness.press(50);
        GameHarness.frames(3);
        // A second press of key 2, three frames into the jump, holds the player at a fixed height
        // more than 20 pixels above the ground. Key 8 then drops it back.
        GameHarness.press(50);
        GameHarness.frame();
        int hover = player().posY;
        assertTrue(hover < ground - 20);
        GameHarness.frames(10);
        assertEquals(hover, player().posY);
        GameHarness.press(56);
        GameHarness.frames(10);
        assertEquals(ground, player().posY);
        assertEquals(9, player().state);
    }

    static int shotLife() {
        Vector shots = GameHarness.game.playerShots;
        GameHarness.press(53);
        // The shot appears in playerShots only after two frames.
        GameHarness.frames(2);
        assertEquals(1, shots.size());
        int x = ((int[]) shots.elementAt(0))[0];
        int n = 0;
        // Counts frames until the shot is gone, at most 40, and checks that every step moves it
        // further right.
        while (shots.size() > 0 && n < 40) {
            GameHarness.frame();
            n++;
            if (shots.size() > 0) {
                assertTrue(((int[]) shots.elementAt(0))[0] > x);
            }
        }
        return n;
    }

    @Test
    public void aShotFliesAndIsGoneAfterItsLastStepOrAtAWall() {
        GameHarness.play(0);
        assertEquals(15, shotLife());
        GameHarness.place(645, 266, false);
        GameCanvas.effects.removeAllElements();
        // Placed at x 645 facing right, the shot lasts only 2 frames and leaves an effect whose
        // element 3 is 6.
        assertEquals(2, shotLife());
        assertEquals(6, ((int[]) GameCanvas.effects.elementAt(0))[3]);
    }

    @Test
    public void aHitLowersHealthAndBlinks() {
        GameHarness.play(0);
        Player p = player();
        GameHarness.hitPlayer();
        GameHarness.frame();
        // The torch shot from hitPlayer costs 15 of the 600 health.
        assertEquals(585, p.health);
        int hidden = 0;
        int shown = 0;
        for (int i = 0; i < 12; i++) {
            GameHarness.frame();
            // The blink sets targetX to -100 on hidden frames and to posX on shown ones. Each kind
            // must occur more than twice in twelve frames.
            if (p.targetX == -100) {
                hidden++;
            } else if (p.targetX == p.posX) {
                shown++;
            }
        }
        assertTrue(hidden > 2 && shown > 2);
    }

    @Test
    public void shotsCollideWithTheirOwnWidthAndHeight() {
        GameHarness.play(0);
        GameHarness.frame();
        GameCanvas game = GameHarness.game;
        GameCanvas.enemyShots.removeAllElements();
        Enemy enemy = game.enemies[0];
        int health = enemy.health;
        GameCanvas.addShot(enemy.posX - 12, enemy.posY, 3, false, 0, 0, 24, 10, 0, game.playerShots);
        game.updateCollisions();
        assertTrue(enemy.health < health);

        Player p = player();
        // The left edge lies dropReach or sideReach from posX, depending on facing. A 4-wide shot
        // placed 3 pixels left of that edge must still hit, so the shot's own width counts in the
        // overlap.
        int left = p.posX - (Player.facingLeft ? Player.dropReach : Player.sideReach);
        GameCanvas.addShot(left - 3, p.posY - 10, 19, true, 0, 0, 4, 4, 0, GameCanvas.enemyShots);
        health = p.health;
        game.updateCollisions();
        assertEquals(health - 15, p.health);

        game.enemies = null;
        int[] crate = (int[]) GameCanvas.items.elementAt(0);
        // Scrolls the view so the crate is 100 pixels from its left side before the shot is
        // checked against it.
        LevelMap.setScroll(crate[0] - 100, LevelMap.scrollY);
        GameCanvas.addShot(crate[0] - 12, crate[1] - 5, 3, false, 0, 0, 24, 10, 0, game.playerShots);
        game.updateCollisions();
        assertEquals(3, GameCanvas.items.size());
    }

    @Test
    public void aMirroredImageIsKeptApartFromThePlainOne() {
        javax.microedition.lcdui.Image plain = SpriteRenderer.getImage(34);
        // The mirrored image must be a separate object, and getImage must keep returning the same
        // plain image.
        assertNotSame(plain, SpriteRenderer.getTransformedImage(34, SpriteRenderer.KIND_1));
        assertSame(plain, SpriteRenderer.getImage(34));
    }

    static int healthBarWidth() {
        SpriteRenderer.historyCount = 0;
        GameHarness.game.render(GameHarness.g, true);
        int width = -1;
        for (int i = 0; i < SpriteRenderer.historyCount; i++) {
            int slot = SpriteRenderer.queueHistory[i];
            // The health bar is the queued draw of image 24 with source y 25, and its source width
            // follows health.
            if (SpriteRenderer.imageIndex[slot] == 24 && SpriteRenderer.srcY[slot] == 25) {
                width = SpriteRenderer.srcWidth[slot];
            }
        }
        SpriteRenderer.historyCount = 0;
        return width;
    }

    @Test
    public void healthBarFollowsHealth() {
        GameHarness.play(0);
        // Width is 55 at full health. At 300 health it is 27, which matches 55 * 300 / 600 = 27.5
        // cut to an integer.
        assertEquals(55, healthBarWidth());
        player().health = 300;
        assertEquals(27, healthBarWidth());
    }
}
