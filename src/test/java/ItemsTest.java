/*
 * Checks item pickups and crate bursting on stage 0. Each test loads the stage through
 * GameHarness.play, places items or the player, paints frames, and then reads the item list and
 * the player's fields.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Crates, the health potion and the shot upgrade. */
public class ItemsTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    static void touchItem(int type) {
        Player p = GameHarness.game.player;
        // Drops the item just inside the standing player's box, so the next frame's collisions
        // pick it up.
        GameCanvas.addItem(p.posX + 2, p.posY - 2, 7, 9, 0, type);
        GameHarness.frame();
    }

    @Test
    public void aShotBurstsTheFirstCrateIntoItems() {
        GameHarness.play(0);
        assertEquals(1, GameCanvas.items.size());
        int[] crate = (int[]) GameCanvas.items.elementAt(0);
        GameHarness.place(crate[0] + 21, crate[1] + 2, true);
        GameHarness.press(53);
        GameHarness.frames(3);
        assertEquals(3, GameCanvas.items.size());
        // Element 5 of an item array is the last addItem argument, the type. The burst must leave
        // types 4, 1 and 3 in that order.
        assertEquals(4, ((int[]) GameCanvas.items.elementAt(0))[5]);
        assertEquals(1, ((int[]) GameCanvas.items.elementAt(1))[5]);
        assertEquals(3, ((int[]) GameCanvas.items.elementAt(2))[5]);
    }

    @Test
    public void potionHealsAThirdCappedAtTheMaximum() {
        GameHarness.play(0);
        Player p = GameHarness.game.player;
        p.health = 300;
        touchItem(2);
        // From 300 health, one potion adds 200. A second potion from 500 is held at 600.
        assertEquals(500, p.health);
        touchItem(2);
        assertEquals(600, p.health);
        assertEquals(1, GameCanvas.items.size());
    }

    @Test
    public void upgradeSwitchesTheShotsAndDoublesTheDamage() {
        GameHarness.play(0);
        Player p = GameHarness.game.player;
        touchItem(4);
        assertEquals(1, p.variant);
        Enemy enemy = GameHarness.game.enemies[0];
        GameHarness.place(enemy.posX - 45, 266, false);
        GameHarness.press(53);
        GameHarness.frames(2);
        assertEquals(6, ((int[]) GameHarness.game.playerShots.elementAt(0))[2]);
        // Paints until the enemy's health first leaves 20, for at most 8 frames, so the shot has
        // time to travel.
        for (int i = 0; i < 8 && enemy.health == 20; i++) {
            GameHarness.frame();
        }
        assertEquals(0, enemy.health);
    }
}
