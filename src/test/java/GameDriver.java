/*
 * Every change of GameScreen's static state goes through between, which holds the screen's
 * monitor. waitFor polls a condition every 5 ms and fails after 30 seconds. launch boots the
 * emulator with an in-memory record store and keeps the current screen. start, toScreen,
 * openMenuItem and startGame build on press and between to reach a given screen. aim and
 * placeScoringPiece then search the board for a scoring place and play it.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game in MicroEmulator's headless mode (one game a test class: surefire forks a JVM for
 * each) and drives GameScreen as the MIDlet does: a key press, then the frames that its loop paints.
 */
public final class GameDriver {

    public static GameScreen screen;

    // Starts the MIDlet and waits for the sound question.
    public static void launch() throws Exception {
        // "--rms memory" keeps records in memory, so each JVM starts with nothing stored.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Ingenious"});
        waitFor(() -> Ingenious.instance != null && GameScreen.screenState == 1);
        screen = (GameScreen) Display.getDisplay(Ingenious.instance).getCurrent();
    }

    // Starts the MIDlet with sound on and goes on to the main menu.
    public static void start() throws Exception {
        // Only the first call in a JVM launches. Later calls only return to the main menu (screen
        // 5).
        if (screen == null) {
            launch();
            // -6 answers the sound question; then '5' is pressed on screen 4 to go on.
            press(-6);
            waitFor(() -> GameScreen.screenState == 4);
            press('5');
        }
        toScreen(5);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // The message names both states, showing where the game stopped.
                throw new AssertionError("timed out in screen " + GameScreen.screenState + ", state " + GameScreen.gameState);
            }
            Thread.sleep(5);
        }
    }

    // A key press as the device sends it; returns once a frame has taken it.
    public static void press(int keyCode) throws Exception {
        between(() -> screen.keyPressed(keyCode));
        waitFor(() -> !GameScreen.keyDown);
    }

    public static void pressAction(int gameAction) throws Exception {
        // Canvas.getKeyCode maps the game action to this device's key code.
        press(screen.getKeyCode(gameAction));
    }

    public static void fire() throws Exception {
        pressAction(Canvas.FIRE);
    }

    // Runs a change of the game's state between two frames.
    public static void between(Runnable change) {
        synchronized (screen) {
            change.run();
        }
    }

    public static void toScreen(int state) throws Exception {
        between(() -> GameScreen.setScreen(state));
        waitFor(() -> GameScreen.messageLines == null);
    }

    // Opens the main menu item at this position, counted from the top.
    public static void openMenuItem(int position) throws Exception {
        toScreen(5);
        for (int i = 0; i < position; i++) {
            pressAction(Canvas.DOWN);
        }
        fire();
    }

    // Starts a game of these player types from the setup screen.
    public static void startGame(int... types) throws Exception {
        toScreen(5);
        between(() -> {
            // Exactly four types are copied, so callers pass at least four values; an unused seat
            // is 0.
            GameScreen.settingsCorrupt = false;
            System.arraycopy(types, 0, GameScreen.playerTypes, 0, 4);
        });
        // Menu item 0 leads to screen 9, whose fire starts the game on screen 13.
        openMenuItem(0);
        waitFor(() -> GameScreen.screenState == 9);
        fire();
        waitFor(() -> GameScreen.screenState == 13);
    }

    // Plays a piece of two halves of this colour where it scores.
    public static void placeScoringPiece(int colour) throws Exception {
        between(() -> {
            // Slot 0 of player 0's rack becomes a single-colour piece, and cursorIndex 0 lets the
            // first fire pick it.
            GameScreen.grid[0][0] = new Cell(colour, colour);
            GameScreen.cursorIndex = 0;
        });
        fire();
        aim(1);
        fire();
    }

    // Aims the pair under the cursor at the first place where it fits and scores at least minScore.
    public static void aim(int minScore) {
        // A one-element array lets the lambda report the result, since a lambda only reads
        // effectively final locals.
        boolean[] found = {false};
        between(() -> {
            HexBoard board = GameScreen.gameModel;
            // Cells are tried in index order with all six directions, stopping at the first valid
            // one that scores enough. When nothing fits, the cursor is left at the last try before
            // the error is thrown.
            for (int cell = 0; cell < board.cellCount && !found[0]; cell++) {
                for (int d = 0; d < 6 && !found[0]; d++) {
                    GameScreen.cursorX = board.columnOf(cell);
                    GameScreen.cursorY = board.rowOf(cell);
                    GameScreen.orientation = d;
                    found[0] = GameScreen.isValidMove(cell, d) && GameScreen.previewScore() >= minScore;
                }
            }
        });
        if (!found[0]) {
            throw new AssertionError("no piece fits");
        }
    }

    // The colour of a pixel of the frame painted last.
    public static int pixel(int x, int y) throws Exception {
        // Reflection reads Common's private emulatorContext to reach the display image.
        Field field = Common.class.getDeclaredField("emulatorContext");
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext) field.get(MIDletBridge.getMicroEmulator());
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        int[] rgb = new int[1];
        // Holding the screen keeps the image from being read during a paint.
        synchronized (screen) {
            image.getRGB(rgb, 0, 1, x, y, 1, 1);
        }
        // Masking drops the alpha byte, leaving 0xRRGGBB to compare with colorPalette.
        return rgb[0] & 0xFFFFFF;
    }
}
