/*
 * Drives the MIDlet's screens with key presses on the shared harness. setState forces a starting
 * state, and one painted frame lets that state settle. The asserts then read GameScreen's static
 * gstate and gcount, and the menu tests read gcount as the highlighted item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the splash and the main menu's four items. */
public class MidletTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    static void toMenu() {
        GameScreen.setState((byte) 2);
        GameHarness.frame();
    }

    @Test
    public void startsOnTheSplashAndReachesTheMainMenu() {
        assertSame(GameHarness.screen, Display.getDisplay(GameHarness.midlet).getCurrent());
        assertTrue(GameHarness.startFrames >= 2);
        GameScreen.setState((byte) -2);
        // Nineteen frames keep state -2, and the twentieth moves to state 2, so the splash lasts
        // twenty frames.
        GameHarness.frames(19);
        assertEquals(-2, GameScreen.gstate);
        GameHarness.frame();
        assertEquals(2, GameScreen.gstate);
    }

    @Test
    public void menuMovesOverFourItemsAndWraps() {
        toMenu();
        // Key 4 (code 52) on the first item wraps to item 3. Code -4 then wraps forward to item 0,
        // so the menu has four items.
        GameHarness.press(52);
        assertEquals(3, GameScreen.gcount);
        GameHarness.press(-4);
        assertEquals(0, GameScreen.gcount);
        GameHarness.press(54);
        GameHarness.press(54);
        GameHarness.press(-3);
        assertEquals(1, GameScreen.gcount);
    }

    @Test
    public void helpAndAboutReturnToTheMenu() {
        toMenu();
        GameHarness.press(54);
        // Key 5 (code 53) on item 1 opens state 5.
        GameHarness.press(53);
        assertEquals(5, GameScreen.gstate);
        GameHarness.frame();
        GameHarness.press(54);
        GameHarness.frame();
        assertEquals(0, GameScreen.gcount);
        GameHarness.press(-7);
        assertEquals(2, GameScreen.gstate);

        toMenu();
        GameHarness.press(54);
        GameHarness.press(54);
        // On item 2, code -5 selects and leads to state 6.
        GameHarness.press(-5);
        assertEquals(6, GameScreen.gstate);
        GameHarness.frame();
        GameHarness.press(-6);
        assertEquals(2, GameScreen.gstate);
    }

    @Test
    public void thanksScreenEndsTheMidlet() {
        toMenu();
        GameHarness.press(52);
        GameHarness.press(53);
        assertEquals(21, GameScreen.gstate);
        // The MIDlet is still current after thirty frames of state 21. The thirty-first frame
        // destroys it, and afterwards the emulator holds no context for it.
        GameHarness.frames(30);
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        GameHarness.frame();
        assertNull(MIDletBridge.getMIDletContext(GameHarness.midlet));
    }
}
