/*
 * Covers the in-game screens: the round and scores overviews, the pause menu's entries, and how
 * nextTurn moves the seat, the round and the state. Each test starts a game with
 * GameDriver.startGame and four player-type arguments; as the charts show, a 0 leaves that seat
 * empty. The tests read GameScreen's static fields, and any direct change or call to them runs
 * inside GameDriver.between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseAndScoresTest {

    /**
     * The gameState that a turn waits in between pause-menu visits, and after a bonus nextTurn.
     */
    private static final int PICK = -2147483646;

    // Each active player's chart shows its colour markers: the red one at score 0 is 4 pixels high.
    private static void assertChartsShown(boolean... active) throws Exception {
        // Waits for barStep to reach 0 and then sleeps 300 ms, so a repaint has happened before
        // any pixel is sampled.
        GameDriver.waitFor(() -> GameScreen.barStep == 0);
        Thread.sleep(300);
        int width = GameScreen.scoreboardImage.getWidth();
        // Two scoreboard images share the 176-pixel width with three equal gaps. For example,
        // width 50 gives left = (176 - 100) / 3 = 25, so the columns start at x 25 and 176 - 50 -
        // 25 = 101.
        int left = (176 - 2 * width) / 3;
        for (int player = 0; player < 4; player++) {
            // Even players sit in the left column and odd players in the right; players 0 and 1
            // are sampled over rows 0-103 and players 2 and 3 over rows 104-207, two pixels inside
            // the column's edge.
            int x = (player % 2 == 0 ? left : 176 - width - left) + 2;
            int red = 0;
            for (int y = player < 2 ? 0 : 104; y < (player < 2 ? 104 : 208); y++) {
                red += GameDriver.pixel(x, y) == GameScreen.colorPalette[0] ? 1 : 0;
            }
            // Only a column in which exactly 4 pixels match palette colour 0 counts as an active
            // player's chart; an empty seat must have none.
            assertEquals(active[player] ? 4 : 0, red);
        }
    }

    @Test
    public void theRoundOverviewAndTheScoresOverviewShowAChartForEachPlayer() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 2, 0);
        assertEquals(1, GameScreen.gameState);
        assertEquals(1, GameScreen.round);
        assertChartsShown(true, true, true, false);
        GameDriver.fire();
        // Fire leaves the round overview; '#' then opens the scores overview (state 9), and DOWN
        // returns from it to PICK.
        GameDriver.press('#');
        assertEquals(9, GameScreen.gameState);
        assertChartsShown(true, true, true, false);
        GameDriver.pressAction(Canvas.DOWN);
        assertEquals(PICK, GameScreen.gameState);
        // nextTurn runs on the game thread, and the game then shows the round overview (state 1)
        // for round 2.
        GameDriver.between(GameScreen::nextTurn);
        GameDriver.waitFor(() -> GameScreen.gameState == 1);
        assertEquals(2, GameScreen.round);
    }

    @Test
    public void thePauseMenuOpensScoresSaveManualSettingsGoesBackOrToTheMainMenu() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        // The four pause items open states 9, 15, 16 and 14. From those that return to the pause
        // menu (13), a second -7 is needed to get back to PICK.
        int[] states = {9, 15, 16, 14};
        for (int item = 0; item < states.length; item++) {
            GameDriver.press(-7);
            assertEquals(13, GameScreen.gameState);
            for (int i = 0; i < item; i++) {
                GameDriver.pressAction(Canvas.DOWN);
            }
            GameDriver.fire();
            assertEquals(states[item], GameScreen.gameState);
            GameDriver.press(-7);
            if (GameScreen.gameState == 13) {
                GameDriver.press(-7);
            }
            assertEquals(PICK, GameScreen.gameState);
        }
        // The fifth pause item, four DOWN presses down, leaves the game for the main menu, screen
        // 5.
        GameDriver.press(-7);
        for (int i = 0; i < 4; i++) {
            GameDriver.pressAction(Canvas.DOWN);
        }
        GameDriver.fire();
        assertEquals(5, GameScreen.screenState);
    }

    @Test
    public void nextTurnSkipsEmptySeatsStartsRoundsAndKeepsTheBonusPlayer() throws Exception {
        GameDriver.start();
        // Seats 0 and 2 are filled and seats 1 and 3 are empty. So nextTurn from player 0 skips to
        // player 2, and from player 2 it wraps to player 0, starting round 5 in state 1.
        GameDriver.startGame(1, 0, 3, 0);
        GameDriver.between(() -> {
            GameScreen.currentPlayer = 0;
            GameScreen.round = 4;
            GameScreen.bonusTurn = false;
            GameScreen.nextTurn();
            assertEquals(2, GameScreen.currentPlayer);
            assertEquals(-2147483642, GameScreen.gameState);
            GameScreen.nextTurn();
            assertEquals(0, GameScreen.currentPlayer);
            assertEquals(5, GameScreen.round);
            assertEquals(1, GameScreen.gameState);
            // With bonusTurn set, the same player moves again in the same round, in state PICK,
            // with a message shown.
            GameScreen.bonusTurn = true;
            GameScreen.nextTurn();
            assertEquals(0, GameScreen.currentPlayer);
            assertEquals(5, GameScreen.round);
            assertEquals(PICK, GameScreen.gameState);
            assertNotNull(GameScreen.messageLines);
            // Alone, every turn but a bonus turn is a round.
            GameScreen.playerCount = 1;
            GameScreen.nextTurn();
            assertEquals(6, GameScreen.round);
            assertEquals(PICK, GameScreen.gameState);
            // Restores the seat count of this game so that later turns see both players.
            GameScreen.playerCount = 2;
        });
    }
}
