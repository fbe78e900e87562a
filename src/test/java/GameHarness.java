import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, stops its repaint thread once that
 * has drawn two frames, and then lets the tests step frames and keys themselves.
 */
final class GameHarness {

    static GameMIDlet midlet;
    static GameScreen screen;
    static GameCanvas game;
    static Graphics g;
    /** Splash frames that the MIDlet's own thread drew before the tests took over. */
    static int startFrames;

    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        for (int i = 0; i < 6000 && (GameMIDlet.instance == null || GameScreen.gcount < 2); i++) {
            Thread.sleep(5);
        }
        midlet = GameMIDlet.instance;
        midlet.running = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("GameMIDlet") && e.getMethodName().equals("run")) {
                    t.join();
                }
            }
        }
        startFrames = GameScreen.gcount;
        screen = GameScreen.instance;
        game = screen.game;
        g = Image.createImage(240, 320).getGraphics();
    }

    /** One frame as the MIDlet's thread draws it. */
    static void frame() {
        screen.paint(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Paints until the screen reaches the state, at most limit frames; returns the frames used. */
    static int until(int state, int limit) {
        int n = 0;
        while (GameScreen.gstate != state && n < limit) {
            frame();
            n++;
        }
        return n;
    }

    static void press(int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    /** Puts the player, standing, at x, y with the view around it. */
    static Player place(int x, int y, boolean left) {
        Player p = game.player;
        p.posX = x;
        p.posY = y;
        Player.facingLeft = left;
        p.setState((byte) 9);
        LevelMap.setScroll(Math.max(0, Math.min(x - 100, LevelMap.mapSize[0] * 24 - 240)),
                Math.max(0, Math.min(y - 200, LevelMap.mapSize[1] * 24 - 320)));
        return p;
    }

    /** Puts a still torch shot on the player, which the next frame's collisions turn into a hit. */
    static void hitPlayer() {
        Player p = game.player;
        GameCanvas.addShot(p.posX + 4, p.posY - 10, 19, true, 0, 0, 4, 4, 0, GameCanvas.enemyShots);
    }

    /** Loads a stage as its intro does and enters play with the player standing at its start. */
    static void play(int stage) {
        game.stage = (byte) stage;
        GameScreen.setState((byte) 1);
        until(10, 200);
        GameScreen.setState((byte) 7);
    }
}
