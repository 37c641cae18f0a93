/*
 * Checks the board geometry and rules of HexBoard, and the static scoring, ranking and rack
 * helpers of GameScreen, without running the MIDlet. Each test gets a fresh two-player board from
 * the field initialisers. GameScreen's fields are static, so a test sets every field the method
 * under test reads before calling it. Cells are indices: neighbor and walk step from a cell in one
 * of six directions, 0 to 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

// The rules that the turns rest on, on a board of two players (its open cells within distance 5).
public class RulesTest {

    private final HexBoard board = new HexBoard(7, (byte) -1);
    /**
     * cellCount / 2 is used as the centre cell; the first test checks that it holds -1.
     */
    private final int centre = board.cellCount / 2;

    /**
     * The start symbol of colour c lies 5 steps out from the centre in direction c, so colours and
     * directions share the numbers 0 to 5.
     */
    private int symbol(int colour) {
        return board.walk(centre, colour, 5);
    }

    @Test
    public void theBoardHasSixStartSymbolsInsideARingAndARimThatOnlyMorePlayersUse() {
        // A size of 7 gives a grid dimension of 2 * 7 + 1 = 15.
        assertEquals(15, board.dimension);
        for (int colour = 0; colour < 6; colour++) {
            assertEquals(colour, board.cellAt(symbol(colour)));
        }
        assertEquals(-1, board.cellAt(centre));
        // Six steps out is a ring cell holding -2, and seven steps out is a rim cell holding -3.
        int ring = board.walk(centre, 2, 6);
        int rim = board.walk(centre, 2, 7);
        assertEquals(-2, board.cellAt(ring));
        assertEquals(-3, board.cellAt(rim));
        assertFalse(board.isMarked(board.columnOf(ring), board.rowOf(ring)));
        // The marker argument decides which border cells count as marked. The -1 board leaves the
        // ring unmarked, while the -3 board marks the rim cell but not the cell one column beyond
        // it.
        HexBoard fourPlayers = new HexBoard(7, (byte) -3);
        assertTrue(fourPlayers.isMarked(board.columnOf(rim), board.rowOf(rim)));
        assertFalse(fourPlayers.isMarked(board.columnOf(rim) + 1, board.rowOf(rim)));
        assertEquals(1, board.cellDistance(board.neighbor(centre, 3), centre));
    }

    @Test
    public void inTheFirstRoundAPieceMustTouchAStartSymbolThatNoPieceTouches() {
        // This cell touches the colour 1 start symbol, so a pair there in orientation 0 qualifies
        // for the first round, while the centre touches no symbol.
        int cell = board.neighbor(symbol(1), 4);
        assertTrue(board.fitsBesideFreeStart(cell, 0));
        assertFalse(board.fitsBesideFreeStart(centre, 0));
        // canLink checks a cell and an orientation; the centre pair fits, but once placePair fills
        // the cell, that cell no longer links.
        assertTrue(board.canLink(centre, 0));
        board.placePair(cell, (byte) 1, (byte) 1, 0);
        assertFalse(board.canLink(cell, 3));
        // Once a piece touches symbol 1, another piece beside that symbol fails, while symbol 2
        // still qualifies; clearPair makes the first cell qualify again.
        assertFalse(board.fitsBesideFreeStart(board.neighbor(symbol(1), 3), 4));
        assertTrue(board.fitsBesideFreeStart(board.neighbor(symbol(2), 4), 5));
        board.clearPair(cell, 0);
        assertTrue(board.fitsBesideFreeStart(cell, 0));
    }

    @Test
    public void aHalfScoresTheRunsOfItsColourInEveryDirectionButItsPartners() {
        // Two green cells right of the centre, then a red one: the run stops at red.
        board.setCell(board.neighbor(centre, 2), (byte) 1);
        board.setCell(board.walk(centre, 2, 2), (byte) 1);
        board.setCell(board.walk(centre, 2, 3), (byte) 1);
        board.setCell(board.walk(centre, 5, 1), (byte) 0);
        board.setCell(board.walk(centre, 0, 1), (byte) 1);
        // countRun counts the consecutive cells of the colour going out from the cell, not
        // counting the cell itself: 3 in direction 2, and 0 in direction 5, whose first cell holds
        // colour 0.
        assertEquals(3, board.countRun(centre, (byte) 1, 2));
        assertEquals(0, board.countRun(centre, (byte) 1, 5));
        // Excluding direction 3, the partner half's side, the sum is 1 (direction 0) + 3
        // (direction 2) = 4. scores[1] records the cell, then the run in each direction.
        assertEquals(4, board.scoreCell(centre, (byte) 1, 3, 1));
        assertArrayEquals(new int[] {centre, 1, 0, 3, 0, 0, 0}, board.scores[1]);
        // Excluding direction 0 instead leaves only the run of 3; slot -1 leaves the recorded
        // scores unchanged.
        assertEquals(3, board.scoreCell(centre, (byte) 1, 0, -1));
        assertArrayEquals(new int[] {centre, 1, 0, 3, 0, 0, 0}, board.scores[1]);
    }

    @Test
    public void noPieceFitsOnceNoTwoOpenCellsTouchAndTheBoardSavesAndLoads() throws Exception {
        // On a fresh board some pair still fits. Filling every open cell but the centre with i % 6
        // leaves no two touching open cells.
        assertFalse(board.noPairFits());
        for (int i = 0; i < board.cellCount; i++) {
            if (board.isOpenCell(i) && i != centre) {
                board.setCell(i, (byte) (i % 6));
            }
        }
        assertTrue(board.noPairFits());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A save and load round trip must reproduce every cell, and with them the no-fit result.
        board.save(new DataOutputStream(bytes));
        HexBoard loaded = new HexBoard(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        for (int i = 0; i < board.cellCount; i++) {
            assertEquals(board.cellAt(i), loaded.cellAt(i));
        }
        assertTrue(loaded.noPairFits());
    }

    @Test
    public void resultsRankByTheWeakestColourFirstThenTheNext() {
        byte[] even = {9, 9, 4, 9, 9, 9};
        byte[] spiky = {18, 3, 18, 18, 18, 18};
        byte[] evenBetter = {9, 10, 9, 4, 9, 9};
        // Scores compare by lowest colour first: even's 4 beats spiky's 3. Against evenBetter the
        // sorted lists 4,9,9,9,9,9 and 4,9,9,9,9,10 first differ at the highest entry, so even is
        // lower; the same values in another order tie.
        assertEquals(1, GameScreen.compareScores(even, spiky));
        assertEquals(-1, GameScreen.compareScores(even, evenBetter));
        assertEquals(0, GameScreen.compareScores(even, new byte[] {4, 9, 9, 9, 9, 9}));
        GameScreen.scores = new byte[][] {spiky, evenBetter, new byte[6], even};
        GameScreen.sortRanking();
        // Best first: evenBetter (1), even (3), spiky (0), then the all-zero row (2).
        assertArrayEquals(new int[] {1, 3, 0, 2}, GameScreen.rankOrder);
    }

    @Test
    public void aPlacementScoresBothHalvesUpToTheLimitAndCrossingItGivesABonusTurn() {
        // scorePlacement reads the board, the current player, the limit of 18 and a six-column
        // rack; grid[0][3] holds a piece so that player 0's rack is not empty.
        GameScreen.gameModel = board;
        GameScreen.scores = new byte[4][6];
        GameScreen.currentPlayer = 0;
        GameScreen.limit = 18;
        GameScreen.columns = 6;
        GameScreen.grid = new Cell[4][6];
        GameScreen.grid[0][3] = new Cell(2, 2);
        GameScreen.bonusTurn = false;
        int cell = board.neighbor(symbol(1), 4);
        GameScreen.cursorX = board.columnOf(cell);
        GameScreen.cursorY = board.rowOf(cell);
        GameScreen.orientation = 0;
        GameScreen.selectedCell = new Cell(1, 1);
        board.placePair(cell, (byte) 1, (byte) 1, 0);
        // The green pair just placed beside its symbol previews at 2, and scorePlacement adds
        // those 2 to player 0's colour 1.
        assertEquals(2, GameScreen.previewScore());
        GameScreen.scorePlacement();
        assertEquals(2, GameScreen.scores[0][1]);
        assertFalse(GameScreen.bonusTurn);

        // From 17, adding 2 stops at the limit of 18, and reaching the limit sets bonusTurn.
        GameScreen.scores[0][1] = 17;
        GameScreen.scorePlacement();
        assertEquals(18, GameScreen.scores[0][1]);
        assertTrue(GameScreen.bonusTurn);

        // No bonus with an empty rack.
        GameScreen.bonusTurn = false;
        GameScreen.scores[0][1] = 17;
        // With grid[0][3] cleared, player 0's rack holds no piece, so reaching the limit gives no
        // bonus turn.
        GameScreen.grid[0][3] = null;
        GameScreen.scorePlacement();
        assertFalse(GameScreen.bonusTurn);
    }

    @Test
    public void aRackMaySwapOnlyWhenNoPieceShowsALowestColour() {
        GameScreen.currentPlayer = 0;
        GameScreen.columns = 2;
        GameScreen.scores = new byte[4][6];
        GameScreen.scores[0] = new byte[] {5, 2, 5, 2, 5, 5};
        // lowestColors lists the colours at the player's minimum score (2, at colours 1 and 3) and
        // fills the rest of the six places with -4.
        assertArrayEquals(new byte[] {1, 3, -4, -4, -4, -4}, GameScreen.lowestColors(0));
        GameScreen.grid = new Cell[4][2];
        // An empty rack may swap. Pieces (0,2) and (4,5) show neither colour 1 nor 3, so swapping
        // is allowed; (4,3) shows colour 3, which blocks it.
        assertTrue(GameScreen.canSwapRack());
        GameScreen.grid[0][0] = new Cell(0, 2);
        GameScreen.grid[0][1] = new Cell(4, 5);
        assertTrue(GameScreen.canSwapRack());
        GameScreen.grid[0][1] = new Cell(4, 3);
        assertFalse(GameScreen.canSwapRack());
    }
}
