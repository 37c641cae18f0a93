/*
 * Plays the whole tutorial by reacting to each gameState until tutorialMode ends, trying one wrong
 * piece at step 2 and one low placement at step 4 to check that those steps repeat. It then checks
 * that the manual pages wrap within 172 pixels and scroll. It also checks the routes into the
 * manual and other help screens from the main menu, the setup screen and Highscores. The loop
 * polls GameScreen statics set by the game thread and sleeps 10 ms on any state it does not
 * handle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TutorialManualTest {

    private static final int PICK = -2147483646;
    private static final int PLACE = -2147483645;

    private static boolean greenPair() {
        // Tells whether the rack piece under cursorIndex in player 0's row has both halves in
        // colour 1.
        Cell piece = GameScreen.grid[0][GameScreen.cursorIndex];
        return piece.first == 1 && piece.second == 1;
    }

    @Test
    public void theTutorialChecksEachOfItsTwentyStepsAndHandsOverToTheGame() throws Exception {
        GameDriver.start();
        GameDriver.openMenuItem(2);
        int step = 0;
        boolean wrongPieceTried = false;
        boolean badPlacementTried = false;
        while (GameScreen.tutorialMode) {
            int state = GameScreen.gameState;
            if (state == 0) {
                // On a text page (state 0), the step may only stay the same or advance by one
                // since the last page; the page is scrolled to the bottom before fire.
                assertTrue(GameScreen.tutorialStep == step || GameScreen.tutorialStep == step + 1);
                step = GameScreen.tutorialStep;
                while (!ScrollMenu.isAtBottom()) {
                    GameDriver.pressAction(Canvas.DOWN);
                }
                GameDriver.fire();
            } else if (state == 1 || state == -2147483638) {
                GameDriver.fire();
            } else if (state == 4) {
                GameDriver.press(-6);
            } else if (state == PICK && step == 2) {
                // Step 2 asks for the green pair and repeats for any other piece.
                while (greenPair() != wrongPieceTried) {
                    GameDriver.pressAction(Canvas.RIGHT);
                }
                GameDriver.fire();
                assertEquals(wrongPieceTried ? 3 : 2, GameScreen.tutorialStep);
                wrongPieceTried = true;
            } else if (state == PICK) {
                GameDriver.fire();
            } else if (state == PLACE && step == 4) {
                // Step 4 asks for a placement worth 2 points and repeats for less.
                GameDriver.aim(badPlacementTried ? 2 : 0);
                assertEquals(badPlacementTried, GameScreen.previewScore() >= 2);
                GameDriver.fire();
                assertEquals(badPlacementTried ? 5 : 4, GameScreen.tutorialStep);
                badPlacementTried = true;
            } else if (state == PLACE) {
                GameDriver.aim(0);
                GameDriver.fire();
            } else {
                Thread.sleep(10);
            }
        }
        // The tutorial ends after step 19 and hands over in the piece-picking state.
        assertEquals(19, step);
        assertEquals(PICK, GameScreen.gameState);
        assertTrue(wrongPieceTried && badPlacementTried);
    }

    @Test
    public void theManualRulesAndInfoPagesAreWrappedToTheScreenAndPageWithUpAndDown() throws Exception {
        GameDriver.start();
        TextFont font = new TextFont(64, 0, 0, 0);
        for (String page : new String[] {GameScreen.manualPage1, GameScreen.manualPage2, GameScreen.manualPage3}) {
            // Wrapping each page at 172 pixels must give more than 10 lines, none of them wider
            // than 172.
            Vector lines = font.wrap(page, 172);
            assertTrue(lines.size() > 10);
            for (int i = 0; i < lines.size(); i++) {
                assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 172);
            }
        }
        GameDriver.openMenuItem(3);
        assertEquals(17, GameScreen.screenState);
        assertTrue(ScrollMenu.isAtTop());
        assertFalse(ScrollMenu.isAtBottom());
        // One DOWN leaves the top of the manual (17) and UP returns to it; -7 goes back to the
        // menu.
        GameDriver.pressAction(Canvas.DOWN);
        assertFalse(ScrollMenu.isAtTop());
        GameDriver.pressAction(Canvas.UP);
        assertTrue(ScrollMenu.isAtTop());
        GameDriver.press(-7);
        assertEquals(5, GameScreen.screenState);

        GameDriver.between(() -> GameScreen.settingsCorrupt = false);
        GameDriver.openMenuItem(0);
        // On setup, the second row opens screen 18, and -7 returns to setup.
        GameDriver.pressAction(Canvas.DOWN);
        GameDriver.fire();
        assertEquals(18, GameScreen.screenState);
        GameDriver.press(-7);
        assertEquals(9, GameScreen.screenState);

        GameDriver.openMenuItem(5);
        // From Highscores (12), -6 opens screen 19, and -7 returns to 12.
        GameDriver.press(-6);
        assertEquals(19, GameScreen.screenState);
        GameDriver.press(-7);
        assertEquals(12, GameScreen.screenState);
    }
}
