/*
 * Plays one scoring turn and saves into the first slot from the pause menu. It then returns to the
 * main menu, loads that slot and checks that play goes on where it stopped. cells() and racks()
 * snapshot GameScreen's board and racks into comparable values, so they are called only while a
 * game is loaded. The test ends by checking that the slot labels are kept in the settings record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveLoadTest {

    private static byte[] cells() {
        byte[] cells = new byte[GameScreen.gameModel.cellCount];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = GameScreen.gameModel.cellAt(i);
        }
        return cells;
    }

    private static String racks() {
        StringBuffer racks = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < GameScreen.columns; j++) {
                Cell piece = GameScreen.grid[i][j];
                // Each piece is written as "first/second" and each empty place as "-", so one
                // string equality compares all four rack rows.
                racks.append(piece == null ? "-" : piece.first + "/" + piece.second).append(' ');
            }
        }
        return racks.toString();
    }

    @Test
    public void thePauseMenuSavesALabelledSlotAndLoadGameGoesOnWherePlayStopped() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        GameDriver.placeScoringPiece(3);
        // After the scoring placement, the test waits for state 1, the round overview, before
        // pausing.
        GameDriver.waitFor(() -> GameScreen.gameState == 1);
        GameDriver.fire();
        GameDriver.press(-7);
        GameDriver.pressAction(Canvas.DOWN);
        GameDriver.fire();
        assertEquals(15, GameScreen.gameState);
        GameDriver.fire();
        assertNotNull(GameScreen.messageLines);
        assertTrue(GameScreen.savedNames[0], GameScreen.savedNames[0].startsWith("Player"));
        // The label starts with "Player" and ends with saveRoundPrefix + "2)", the round in which
        // the game was saved.
        assertTrue(GameScreen.savedNames[0], GameScreen.savedNames[0].endsWith(GameText.saveRoundPrefix + "2)"));
        byte[] cells = cells();
        String racks = racks();
        byte[][] scores = GameScreen.scores.clone();

        GameDriver.press(-7);
        for (int i = 0; i < 4; i++) {
            GameDriver.pressAction(Canvas.DOWN);
        }
        GameDriver.fire();
        assertEquals(5, GameScreen.screenState);
        // Going back to the main menu drops gameModel, so the later equal snapshots show that the
        // load rebuilt the game.
        assertNull(GameScreen.gameModel);

        GameDriver.openMenuItem(1);
        GameDriver.pressAction(Canvas.DOWN);
        GameDriver.fire();
        // The second slot is empty, so choosing it shows the start of loadFailedText and stays on
        // the Load game screen (11).
        assertTrue(GameText.loadFailedText.startsWith((String) GameScreen.messageLines.elementAt(0)));
        assertEquals(11, GameScreen.screenState);
        GameDriver.pressAction(Canvas.UP);
        GameDriver.fire();
        assertEquals(13, GameScreen.screenState);
        // The loaded game resumes in the piece-picking state with no message, in round 2 with
        // player 0 to move.
        assertEquals(-2147483646, GameScreen.gameState);
        assertNull(GameScreen.messageLines);
        assertEquals(2, GameScreen.round);
        assertEquals(0, GameScreen.currentPlayer);
        assertArrayEquals(cells, cells());
        assertEquals(racks, racks());
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(scores[i], GameScreen.scores[i]);
        }

        // The slot labels come back with the settings at the next start.
        String label = GameScreen.savedNames[0];
        GameDriver.between(() -> {
            GameScreen.saveSettings();
            // Clearing the label between the save and the load shows that loadSettings reads it
            // back from the record; the unused slot comes back as emptySlot.
            GameScreen.savedNames[0] = null;
            GameScreen.loadSettings();
        });
        assertEquals(label, GameScreen.savedNames[0]);
        assertEquals(GameText.emptySlot, GameScreen.savedNames[1]);
    }
}
