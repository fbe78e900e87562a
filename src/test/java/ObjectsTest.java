/*
 * Checks the stage objects kept in arrays on GameCanvas.camera. Each test plays a stage with its
 * enemies cleared, places the player next to one object, paints frames, and reads that object's
 * row and the player's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level objects: moving platforms, torches, bouncers and blades. */
public class ObjectsTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    /** Plays the stage without its enemies, whose random drift would meet the player. */
    static void playAlone(int stage) {
        GameHarness.play(stage);
        // With enemies null, the frames run without any enemy touching the player.
        GameHarness.game.enemies = null;
    }

    @Test
    public void aMovingPlatformCarriesThePlayer() {
        playAlone(0);
        short[] platform = GameCanvas.camera.movingPlatforms[1];
        // The player is placed 30 pixels above the platform row's first two values. Ten frames
        // must carry it at least 25 pixels right at an unchanged height.
        Player p = GameHarness.place(platform[0], platform[1] - 30, false);
        int x = p.posX;
        GameHarness.frames(10);
        assertTrue(p.posX >= x + 25);
        assertEquals(platform[1] - 30, p.posY);
    }

    @Test
    public void aTorchFiresOnItsPeriod() {
        playAlone(0);
        GameHarness.place(430, 266, false);
        short[] torch = GameCanvas.camera.torches[0];
        // Element 3 of the torch row is set to 0 first. From that value the torch's shots must
        // appear at frames 60 and 90 of the loop.
        torch[3] = 0;
        StringBuffer fired = new StringBuffer();
        for (int frame = 1; frame <= 90; frame++) {
            Vector shots = GameCanvas.enemyShots;
            GameHarness.frame();
            for (int i = 0; i < shots.size(); i++) {
                int[] shot = (int[]) shots.elementAt(i);
                // A torch shot is recognised by its spawn point, 11 pixels right of and 13 pixels
                // above the torch.
                if (shot[0] == torch[0] + 11 && shot[1] == torch[1] - 13) {
                    fired.append(frame).append(' ');
                }
            }
        }
        assertEquals("60 90 ", fired.toString());
    }

    @Test
    public void anOpenBouncerSlowsThePlayerUntilItWalksOff() {
        playAlone(0);
        short[] bouncer = GameCanvas.camera.bouncers[0];
        Player p = GameHarness.place(bouncer[0], bouncer[1] - 3, false);
        p.setState((byte) 51);
        // Paints until the bouncer's element 3 reaches 2, for at most 70 frames. One more frame
        // applies the slowdown to the player.
        for (int i = 0; i < 70 && bouncer[3] != 2; i++) {
            GameHarness.frame();
        }
        GameHarness.frame();
        assertEquals(1, Player.moveSpeed);
        assertEquals(2, Player.stepSpeed);
        GameHarness.screen.keyPressed(54);
        int x = p.posX;
        GameHarness.frame();
        // While slowed, held key 6 moves the player 1 pixel per frame. After thirty more frames it
        // has left the bouncer, and the speeds are back to 6 and 10.
        assertEquals(x + 1, p.posX);
        GameHarness.frames(30);
        GameHarness.screen.keyReleased(54);
        assertEquals(6, Player.moveSpeed);
        assertEquals(10, Player.stepSpeed);
    }

    @Test
    public void aMovingBladeHurts() {
        playAlone(2);
        short[] blade = GameCanvas.camera.blades[0];
        Player p = GameHarness.place(blade[0] - 4, 794, false);
        for (int i = 0; i < 70 && p.health == 700; i++) {
            GameHarness.frame();
        }
        // One blade hit costs 5 of the 700 health and leaves element 3 of the blade row at 1.
        assertEquals(695, p.health);
        assertEquals(1, blade[3]);
    }
}
