/*
 * Checks the opening story and a stage's intro. The story is reached by selecting the main menu's
 * first item. The intro passes through states 14, 16 and 10 before play in state 7, and its dialog
 * is paged with key 5 until dialogClosing is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The opening story, a stage's intro and its dialog. */
public class StoryTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    static void toStory() {
        GameScreen.setState((byte) 2);
        GameHarness.frame();
        GameHarness.press(53);
        assertEquals(22, GameScreen.gstate);
    }

    @Test
    public void storyGoesToTheFirstIntroOnAKeyOrAtItsEnd() {
        toStory();
        GameHarness.frames(5);
        // A key press during the story, here key 2, goes straight to stage 0's intro.
        GameHarness.press(50);
        assertEquals(1, GameScreen.gstate);
        assertEquals(0, GameHarness.game.stage);

        toStory();
        // Left alone, the story must end by itself after more than 300 and fewer than 1000 frames.
        int n = GameHarness.until(1, 1000);
        assertTrue(n > 300 && n < 1000);
    }

    @Test
    public void introLoadsTheStageWalksInAndOpensItsDialog() {
        GameHarness.game.stage = 0;
        GameScreen.setState((byte) 1);
        GameHarness.until(14, 10);
        assertEquals(14, GameScreen.gstate);
        assertEquals(80, LevelMap.mapSize[0]);
        // In state 14 the stage is loaded, 80 columns wide, with the player starting at x -10.
        assertEquals(-10, GameHarness.game.player.posX);
        GameHarness.until(16, 40);
        GameHarness.until(10, 40);
        assertEquals(10, GameScreen.gstate);
        assertTrue(GameHarness.game.player.posX > 30);
        assertEquals(0, GameHarness.screen.storyIndex);

        GameHarness.frames(5);
        int pages = 0;
        while (!GameHarness.screen.dialogClosing && pages < 10) {
            assertEquals(pages, GameHarness.screen.textPage);
            GameHarness.press(53);
            pages++;
        }
        // The page count is the first dialog entry's length divided by seven and rounded up. For
        // example, a length of 15 gives (15 + 6) / 7 = 3.
        assertEquals((GameHarness.screen.dialogLines[0].length() + 6) / 7, pages);
        GameHarness.frames(5);
        assertEquals(7, GameScreen.gstate);
    }

    @Test
    public void firstFrameOfAStageShowsThePlayer() {
        for (int stage = 0; stage < 5; stage++) {
            GameHarness.game.stage = (byte) stage;
            GameScreen.setState((byte) 1);
            GameHarness.until(16, 40);
            GameHarness.frame();
            Player p = GameHarness.game.player;
            // On the first frame of each stage, the player's box from posY - height to posY must
            // lie within the 320-pixel-high view.
            assertTrue("stage " + stage, p.posY - p.height >= LevelMap.scrollY && p.posY <= LevelMap.scrollY + 320);
        }
    }
}
