/*
 * Covers the New game path: the tutorial question, which is asked while settingsCorrupt is set;
 * cycling player types; entering a name with multi-tap keys on screen 10; and starting the game
 * from the setup screen (9). settingsCorrupt is true when nothing is stored yet, and either answer
 * to the question clears it, so New game then goes straight to screen 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SetupTest {

    @Test
    public void theFirstNewGameOffersTheTutorial() throws Exception {
        GameDriver.start();
        // Nothing is stored yet: New game asks first.
        assertTrue(GameScreen.settingsCorrupt);
        GameDriver.openMenuItem(0);
        assertEquals(8, GameScreen.screenState);
        // Declining with -7 goes to setup (9), and the next New game does not ask again.
        GameDriver.press(-7);
        assertEquals(9, GameScreen.screenState);
        GameDriver.openMenuItem(0);
        assertEquals(9, GameScreen.screenState);

        GameDriver.between(() -> GameScreen.settingsCorrupt = true);
        GameDriver.openMenuItem(0);
        assertEquals(8, GameScreen.screenState);
        // Accepting with -6 starts the tutorial game (13) at step 0.
        GameDriver.press(-6);
        assertEquals(13, GameScreen.screenState);
        assertTrue(GameScreen.tutorialMode);
        assertEquals(0, GameScreen.tutorialStep);
    }

    @Test
    public void playerTypesCycleAndAHumanTypesANameThenTheGameStarts() throws Exception {
        GameDriver.start();
        GameDriver.between(() -> {
            GameScreen.settingsCorrupt = false;
            // Giving seat 1 type 2 fixes the start of the cycle: RIGHT steps 3, 4, then wraps to
            // 0, 1, 2, and LEFT steps back to 1.
            GameScreen.playerTypes[1] = 2;
        });
        GameDriver.openMenuItem(0);
        for (int i = 0; i < 3; i++) {
            GameDriver.pressAction(Canvas.DOWN);
        }
        int[] cycle = {3, 4, 0, 1, 2};
        for (int type : cycle) {
            GameDriver.pressAction(Canvas.RIGHT);
            assertEquals(type, GameScreen.playerTypes[1]);
        }
        GameDriver.pressAction(Canvas.LEFT);
        assertEquals(1, GameScreen.playerTypes[1]);

        // With seat 1 at type 1, fire opens name entry (10); the loop deletes the stored name with
        // -7 until the text is empty.
        GameDriver.fire();
        assertEquals(10, GameScreen.screenState);
        while (ListMenu.getText().length() > 0) {
            GameDriver.press(-7);
        }
        for (char key : "22666-22".toCharArray()) {
            if (key == '-') {
                // The 1100 ms pause lets the pending multi-tap letter commit on its timeout before
                // the next key press.
                Thread.sleep(1100);
            } else {
                GameDriver.press(key);
            }
        }
        assertEquals("bob", ListMenu.getText());
        GameDriver.press(-6);
        assertEquals(9, GameScreen.screenState);
        assertEquals("bob", GameScreen.playerNames[1]);

        // Player 1 stays human.
        GameDriver.pressAction(Canvas.UP);
        GameDriver.pressAction(Canvas.RIGHT);
        // Seat 0's row refuses RIGHT: a message is shown and its type stays 1.
        assertNotNull(GameScreen.messageLines);
        assertEquals(1, GameScreen.playerTypes[0]);

        GameDriver.pressAction(Canvas.UP);
        GameDriver.fire();
        // The row above the players opens screen 18, and -7 returns to setup.
        assertEquals(18, GameScreen.screenState);
        GameDriver.press(-7);
        assertEquals(9, GameScreen.screenState);
        // Back on the row of the player last edited.
        for (int i = 0; i < 3; i++) {
            GameDriver.pressAction(Canvas.UP);
        }
        // Three UP presses from seat 1's row reach the start row; the started game then shows the
        // typed name.
        GameDriver.fire();
        assertEquals(13, GameScreen.screenState);
        assertEquals("bob", GameScreen.displayNames[1]);
    }
}
