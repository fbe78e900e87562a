/*
 * Runs the game loop: the first startApp creates the GameScreen, keeps the MIDlet in instance for
 * quitApp, and starts a thread that repaints the screen every delay milliseconds while running
 * stays true.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the GameScreen and repaints it every delay milliseconds while the MIDlet runs.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    static int delay = 100;
    static GameMIDlet instance;
    GameScreen screen;
    boolean running;

    protected void startApp() {
        if (screen == null) {
            instance = this;
            screen = new GameScreen();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            screen.repaint();
            // Waits until the requested paint has finished, so each pass of the loop draws at most
            // one frame.
            screen.serviceRepaints();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
