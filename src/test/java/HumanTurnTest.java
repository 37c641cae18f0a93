/*
 * Tests of a human turn, driven by key presses through GameDriver in a game of one human against
 * one computer. The first test picks a prepared piece, checks a refused move, moves, turns and
 * zooms the cursor, and places the piece. It then checks the board, scores and run table, and
 * finally the painted colour after the computer's turn. The second test empties the rack into one
 * colour and checks that accepting the swap offer trades the remaining pieces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HumanTurnTest {

    private static final int PICK = -2147483646;
    private static final int PLACE = -2147483645;
    private static final int SCORING = -2147483637;

    @Test
    public void aHumanPicksTurnsZoomsAndPlacesAPieceThatScoresItsRuns() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        assertEquals(PICK, GameScreen.gameState);
        GameDriver.between(() -> {
            // Slot 0 holds a green (1, 1) piece; slots 1..5 hold pieces (0, i).
            GameScreen.grid[0][0] = new Cell(1, 1);
            for (int i = 1; i < 6; i++) {
                GameScreen.grid[0][i] = new Cell(0, i);
            }
            GameScreen.cursorIndex = 0;
        });
        GameDriver.pressAction(Canvas.RIGHT);
        assertEquals(1, GameScreen.cursorIndex);
        GameDriver.pressAction(Canvas.LEFT);
        GameDriver.fire();
        assertEquals(PLACE, GameScreen.gameState);
        assertEquals(1, GameScreen.selectedCell.first);

        // The centre touches no start symbol: refused in round 1.
        HexBoard board = GameScreen.gameModel;
        // Placing starts with the cursor on the centre cell.
        int centre = board.cellCount / 2;
        assertEquals(centre, board.indexOf(GameScreen.cursorX, GameScreen.cursorY));
        GameDriver.fire();
        assertTrue(GameText.invalidMoveText.startsWith((String) GameScreen.messageLines.elementAt(0)));
        // The centre cell stays empty (-1) and the turn stays in placing.
        assertEquals(-1, board.cellAt(centre));
        assertEquals(PLACE, GameScreen.gameState);

        // Both halves beside the green start symbol.
        GameDriver.aim(2);
        int cell = board.indexOf(GameScreen.cursorX, GameScreen.cursorY);
        int direction = GameScreen.orientation;
        int column = GameScreen.cursorX;
        // The cursor is stepped back one column, so the RIGHT press below should restore it.
        GameDriver.between(() -> GameScreen.cursorX--);
        GameDriver.pressAction(Canvas.RIGHT);
        assertEquals(column, GameScreen.cursorX);
        GameDriver.press('3');
        GameDriver.press('1');
        GameDriver.press(-6);
        // Together '3', '1' and -6 leave the orientation one step past the aimed direction. The
        // loop below then turns it back with '3'.
        assertEquals((direction + 1) % 6, GameScreen.orientation);
        while (GameScreen.orientation != direction) {
            GameDriver.press('3');
        }
        GameDriver.press('*');
        assertTrue(GameScreen.zoomed);
        // While zoomed, the view takes its tile size from the zoom images.
        assertEquals(GameScreen.zoomTileImages[0].getWidth(), GameScreen.boardView.tileWidth);
        GameDriver.press('*');
        assertFalse(GameScreen.zoomed);

        GameDriver.fire();
        assertEquals(SCORING, GameScreen.gameState);
        int partner = board.neighbor(cell, direction);
        assertEquals(1, board.cellAt(cell));
        assertEquals(1, board.cellAt(partner));
        assertEquals(2, GameScreen.scores[0][1]);
        // The placed piece leaves slot 0 empty until the rack refills.
        assertNull(GameScreen.grid[0][0]);
        // Each half runs one cell to the start symbol: row p is {cell, run in directions 0..5}.
        int symbol = board.walk(centre, 1, 5);
        for (int p = 0; p < 2; p++) {
            int half = p == 0 ? cell : partner;
            assertEquals(half, board.scores[p][0]);
            int total = 0;
            for (int d = 0; d < 6; d++) {
                total += board.scores[p][d + 1];
                assertEquals(board.neighbor(half, d) == symbol ? 1 : 0, board.scores[p][d + 1]);
            }
            assertEquals(1, total);
        }

        // The rack refills, the computer plays, and the next round comes back to the human.
        GameDriver.waitFor(() -> GameScreen.currentPlayer == 1);
        assertNotNull(GameScreen.grid[0][0]);
        GameDriver.waitFor(() -> GameScreen.gameState == 1);
        GameDriver.fire();
        int[] offset = {-1};
        // Samples offsetY every 200 ms until two samples match, which means the board has stopped
        // scrolling.
        GameDriver.waitFor(() -> {
            int now = GameScreen.boardView.offsetY;
            boolean still = now == offset[0];
            offset[0] = now;
            Thread.sleep(200);
            return still;
        });
        // The pixel at the middle of the placed cell's tile must show palette colour 1.
        int x = GameScreen.boardView.cellX(board.columnOf(cell), board.rowOf(cell)) + GameScreen.boardView.tileWidth / 2;
        int y = GameScreen.boardView.cellY(board.rowOf(cell)) + GameScreen.boardView.tileHeight / 2;
        assertEquals(GameScreen.colorPalette[1], GameDriver.pixel(x, y));
    }

    @Test
    public void aRackWithoutTheLowestColoursIsSwappedOnRequest() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        Cell[] green = new Cell[6];
        GameDriver.between(() -> {
            for (int i = 0; i < 6; i++) {
                GameScreen.grid[0][i] = green[i] = new Cell(1, 1);
            }
            GameScreen.cursorIndex = 0;
        });
        // Pile size before the swap.
        int stack = GameScreen.pieces.size();
        GameDriver.fire();
        GameDriver.aim(1);
        GameDriver.fire();
        // Green is no longer lowest and every piece left is green: the swap is offered.
        GameDriver.waitFor(() -> GameScreen.gameState == 4);
        GameDriver.press(-7);
        assertEquals(5, GameScreen.gameState);
        for (int i = 0; i < 6; i++) {
            assertNotNull(GameScreen.grid[0][i]);
            for (int j = 1; j < 6; j++) {
                assertFalse(GameScreen.grid[0][i] == green[j]);
                assertTrue(GameScreen.pieces.contains(green[j]));
            }
        }
        // Five green pieces go back and six new ones are drawn, so the pile ends one smaller.
        assertEquals(stack - 1, GameScreen.pieces.size());
        GameDriver.waitFor(() -> GameScreen.currentPlayer == 1);
    }
}
