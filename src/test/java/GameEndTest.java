/*
 * End-of-game and highscore tests, run inside the emulated game through GameDriver. Two tests set
 * scores just short of the limit, place a scoring piece, and follow the game through the name
 * entry and result screens into the stored tables. The other two drive ListMenu directly. One
 * checks that tables switch with left and right and survive a reload. The other checks the ranking
 * rules on a three-entry table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameEndTest {

    /**
     * Same value as the game's over state that the other tests wait for.
     */
    private static final int OVER = -2147483636;

    /**
     * Clears the old name with -7 and types each character as its key code. Then -6 confirms the
     * name.
     */
    private static void typeName(String keys) throws Exception {
        while (ListMenu.getText().length() > 0) {
            GameDriver.press(-7);
        }
        for (char key : keys.toCharArray()) {
            GameDriver.press(key);
        }
        GameDriver.press(-6);
    }

    @Test
    public void theGameEndsWhenAPlayerHasEveryColourAtTheLimitAndTheWinnerEntersTheTable() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        // Colour 5 is one short; a colour-5 piece brings it to 18, as the stored result below
        // shows.
        GameDriver.between(() -> GameScreen.scores[0] = new byte[] {18, 18, 18, 18, 18, 17});
        GameDriver.placeScoringPiece(5);
        GameDriver.waitFor(() -> GameScreen.gameState == OVER);
        GameDriver.fire();
        assertEquals(20, GameScreen.screenState);
        // One press of '2' writes "a".
        typeName("2");
        assertEquals(14, GameScreen.screenState);
        assertEquals(0, GameScreen.rankOrder[0]);
        // Table 1 holds the two-player results.
        assertEquals("a", ListMenu.names[1][0]);
        assertArrayEquals(new byte[] {18, 18, 18, 18, 18, 18}, ListMenu.scores[1][0]);
        GameDriver.fire();
        assertEquals(15, GameScreen.screenState);
        assertEquals("1. a", GameScreen.displayNames[0]);
        GameDriver.fire();
        assertEquals(5, GameScreen.screenState);
    }

    @Test
    public void aSoloGamePlaysToThirtySixWithOnePieceAndEndsWithTheResultChart() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 0, 0, 0);
        // A solo game opens straight on the picking state, with a one-piece rack and a limit of
        // 36.
        assertEquals(-2147483646, GameScreen.gameState);
        assertEquals(1, GameScreen.columns);
        assertEquals(36, GameScreen.limit);
        GameDriver.between(() -> GameScreen.scores[0] = new byte[] {36, 36, 36, 36, 30, 36});
        GameDriver.placeScoringPiece(4);
        // Colour 4 gains but ends below 36, so the game goes on into round 2.
        assertTrue(GameScreen.scores[0][4] > 30);
        GameDriver.waitFor(() -> GameScreen.gameState == -2147483646);
        assertEquals(2, GameScreen.round);
        GameDriver.between(() -> GameScreen.scores[0][4] = 35);
        GameDriver.placeScoringPiece(4);
        GameDriver.waitFor(() -> GameScreen.gameState == OVER);
        GameDriver.fire();
        // One press of '7' writes "p".
        typeName("7");
        assertEquals(16, GameScreen.screenState);
        GameDriver.fire();
        assertEquals(12, GameScreen.screenState);
        assertEquals(0, GameScreen.highscoreTable);
        assertEquals("p", ListMenu.names[0][0]);
        // Scores are kept lowest first, so 36 in entry 0 means every colour reached 36.
        assertEquals(36, ListMenu.scores[0][0][0]);
    }

    @Test
    public void highscoreTablesSwitchWithLeftAndRightAndAreKept() throws Exception {
        GameDriver.start();
        GameDriver.between(() -> {
            ListMenu.init(4, 5);
            // With three players the highscore menu opens on table 2.
            GameScreen.playerCount = 3;
        });
        assertEquals(1, ListMenu.insert(2, "x", new byte[] {1, 1, 1, 1, 1, 1}) + 1);
        GameDriver.openMenuItem(5);
        assertEquals(12, GameScreen.screenState);
        assertEquals(2, GameScreen.highscoreTable);
        GameDriver.pressAction(Canvas.RIGHT);
        assertEquals(3, GameScreen.highscoreTable);
        GameDriver.pressAction(Canvas.RIGHT);
        // Right from table 3 wraps to 0, and two lefts go 0, 3, 2.
        assertEquals(0, GameScreen.highscoreTable);
        GameDriver.pressAction(Canvas.LEFT);
        GameDriver.pressAction(Canvas.LEFT);
        assertEquals(2, GameScreen.highscoreTable);
        GameDriver.press(-6);
        assertEquals(19, GameScreen.screenState);
        GameDriver.press(-7);
        assertEquals(12, GameScreen.screenState);
        // As the next start-up reads them:
        GameDriver.between(() -> {
            // init clears the tables in memory, so the names read back come from the stored
            // record.
            ListMenu.init(4, 5);
            ListMenu.load();
        });
        assertEquals("x", ListMenu.names[2][0]);
        assertEquals("---", ListMenu.names[2][1]);
    }

    @Test
    public void aResultTakesTheFirstEntryItBeatsGoesBelowTiesAndMayNotMakeAFullTable() throws Exception {
        GameDriver.start();
        GameDriver.between(() -> ListMenu.init(4, 3));
        byte[] five = {5, 5, 5, 5, 5, 5};
        // "a" fills the empty table. "b" beats it and takes entry 0, which leaves b, a.
        assertEquals(0, ListMenu.insert(0, "a", five));
        assertEquals(0, ListMenu.insert(0, "b", new byte[] {6, 6, 6, 6, 6, 6}));
        // "c" ties "a" and goes below it. A further 5s result ties "c" with no entry left below,
        // so it gets -1.
        assertEquals(2, ListMenu.insert(0, "c", five.clone()));
        assertEquals(-1, ListMenu.getRank(0, new byte[] {5, 5, 5, 5, 5, 5}));
        // "d" takes entry 1 and pushes "a" down; "c" falls off the end.
        assertEquals(1, ListMenu.insert(0, "d", new byte[] {5, 5, 5, 5, 5, 6}));
        assertEquals("b", ListMenu.names[0][0]);
        assertEquals("d", ListMenu.names[0][1]);
        assertEquals("a", ListMenu.names[0][2]);
    }
}
