/*
 * Checks that state 9 freezes the game. GameScreen.frameTicks stays the same while paused and
 * gains one on the first frame after resuming. hideNotify enters state 9, and showNotify paints
 * one frame without leaving it. openMenu reaches each item of the in-game menu from state 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pausing, leaving and coming back to the screen, and the in-game menu. */
public class PauseTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void leftSoftKeyPausesAndResumes() {
        GameHarness.play(0);
        GameHarness.press(-6);
        assertEquals(9, GameScreen.gstate);
        int ticks = GameScreen.frameTicks;
        GameHarness.frames(5);
        // Five paused frames must leave frameTicks unchanged.
        assertEquals(ticks, GameScreen.frameTicks);
        GameHarness.press(-6);
        GameHarness.frame();
        assertEquals(7, GameScreen.gstate);
        assertEquals(ticks + 1, GameScreen.frameTicks);
    }

    @Test
    public void hidingPausesAndShowingDrawsOneFrameThenPausesAgain() {
        GameHarness.play(0);
        GameHarness.screen.hideNotify();
        assertEquals(9, GameScreen.gstate);
        int ticks = GameScreen.frameTicks;
        GameHarness.screen.showNotify();
        // serviceRepaints runs the pending paint at once. That paint advances frameTicks by one
        // while the state stays 9.
        GameHarness.screen.serviceRepaints();
        assertEquals(9, GameScreen.gstate);
        assertEquals(ticks + 1, GameScreen.frameTicks);
    }

    static void openMenu(int item) {
        GameHarness.play(0);
        GameHarness.press(-7);
        assertEquals(3, GameScreen.gstate);
        GameHarness.frame();
        // Each press of key 6 moves down one item, and then key 5 selects.
        for (int i = 0; i < item; i++) {
            GameHarness.press(54);
        }
        GameHarness.press(53);
    }

    @Test
    public void inGameMenuResumesOpensHelpGoesToTheMenuOrExits() {
        openMenu(0);
        assertEquals(7, GameScreen.gstate);
        openMenu(1);
        assertEquals(5, GameScreen.gstate);
        GameHarness.frame();
        // Help opened from the game returns to state 3 on code -6, not to the main menu.
        GameHarness.press(-6);
        assertEquals(3, GameScreen.gstate);
        openMenu(2);
        assertEquals(2, GameScreen.gstate);
        openMenu(3);
        assertEquals(21, GameScreen.gstate);
    }
}
