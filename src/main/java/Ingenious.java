/*
 * Starts the game once and runs it on one thread. startApp builds the GameScreen, makes it current
 * and starts run. run repaints, waits for that paint to finish, then sleeps the rest of an 80 ms
 * frame. Settings are saved both when the loop ends on exitRequested and when the platform
 * destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the GameScreen and runs its frames, about 12 a second. Each frame is one
 * paint of the screen in GameScreen.screenState.
 */
public final class Ingenious extends MIDlet implements Runnable {

    public static Ingenious instance = null;
    // Set by the exit question; the frame loop then saves the settings and ends the MIDlet.
    public static boolean exitRequested = false;
    private GameScreen screen = null;

    protected final void startApp() {
        // A later startApp, after a pause, keeps the running screen and frame thread rather than
        // starting a second one.
        if (screen != null) {
            return;
        }
        instance = this;
        screen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(screen);
        new Thread(this).start();
    }

    public final void run() {
        while (!exitRequested) {
            long frameStart = System.currentTimeMillis();
            screen.repaint();
            screen.serviceRepaints();
            long wait = 80 - (System.currentTimeMillis() - frameStart);
            try {
                // A frame that took 30 ms sleeps 50; one that took 80 ms or more still sleeps 1
                // ms, which yields to other threads.
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException ignored) {
            }
        }
        GameScreen.saveSettings();
        notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        GameScreen.saveSettings();
    }
}
