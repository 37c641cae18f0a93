/*
 * JUnit tests of the computer players, run inside the emulated game through GameDriver. The first
 * plays one human against three computer levels and checks each computer turn as it reaches
 * scoring: the placed pair matches its piece, touches a start symbol in round 1, and its colour
 * scores add up to the board's total. The second calls chooseMove directly on a fresh board with a
 * prepared rack. The third checks Candidate's three scores on fixed deltas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerTest {

    @Test
    public void eachComputerLevelPlacesALegalPieceScoresItAndPassesTheTurn() throws Exception {
        GameDriver.start();
        GameDriver.startGame(1, 2, 3, 4);
        GameDriver.fire();
        // nextTurn is called directly, so player 0 places nothing and player 1 moves first.
        GameDriver.between(GameScreen::nextTurn);
        for (int player = 1; player < 4; player++) {
            int computer = player;
            // -2147483637 is the state HumanTurnTest names SCORING. The checks run inside between,
            // so no frame changes the board while they read it.
            GameDriver.waitFor(() -> GameScreen.currentPlayer == computer && GameScreen.gameState == -2147483637);
            GameDriver.between(() -> {
                HexBoard board = GameScreen.gameModel;
                int cell = board.indexOf(GameScreen.cursorX, GameScreen.cursorY);
                int partner = board.neighbor(cell, GameScreen.orientation);
                assertEquals(GameScreen.selectedCell.first, board.cellAt(cell));
                assertEquals(GameScreen.selectedCell.second, board.cellAt(partner));
                // Round 1: the pair touches a start symbol.
                boolean touches = false;
                for (int colour = 0; colour < 6; colour++) {
                    // Each colour's start symbol is taken as board.walk(centre, colour, 5), as
                    // HumanTurnTest also does.
                    int symbol = board.walk(board.cellCount / 2, colour, 5);
                    touches |= board.cellDistance(cell, symbol) == 1 || board.cellDistance(partner, symbol) == 1;
                }
                assertTrue(touches);
                int total = 0;
                for (int colour = 0; colour < 6; colour++) {
                    total += GameScreen.scores[computer][colour];
                }
                assertEquals(board.totalScore(), total);
            });
        }
        // After the three computer turns the game is back at player 0, in round 2 and state 1.
        GameDriver.waitFor(() -> GameScreen.gameState == 1);
        assertEquals(2, GameScreen.round);
        assertEquals(0, GameScreen.currentPlayer);
    }

    @Test
    public void theMiddleLevelTakesTheMoveThatScoresMostOnItsWeakColours() throws Exception {
        GameDriver.start();
        GameDriver.between(() -> {
            // A dimension-7 board with no pieces placed, zero scores, and a rack for player 1
            // holding (3, 4) in slot 0 and (1, 1) in slot 1.
            HexBoard board = new HexBoard(7, (byte) -1);
            GameScreen.round = 1;
            GameScreen.scores = new byte[4][6];
            GameScreen.columns = 2;
            GameScreen.grid = new Cell[4][2];
            GameScreen.grid[1][0] = new Cell(3, 4);
            GameScreen.grid[1][1] = new Cell(1, 1);
            Candidate move = new ComputerPlayer(1, 1).chooseMove(board);
            // The (1, 1) piece is chosen; it gains 2 on colour 1, one point from each half.
            assertEquals(1, move.slot);
            assertEquals(2, move.deltas[1]);
            assertEquals(2, move.score());
            assertTrue(board.fitsBesideFreeStart(move.cell, move.direction));
            assertEquals(1, board.scoreCell(move.cell, (byte) 1, move.direction, -1));
            // An empty rack leaves no candidate: no move, not an exception.
            GameScreen.grid[1] = new Cell[2];
            assertNull(new ComputerPlayer(1, 1).chooseMove(board));
            assertNull(new ComputerPlayer(1, 2).chooseMove(board));
        });
    }

    @Test
    public void candidatesRankOnTheirBaseColourFirstThenOnTheWeightedSum() {
        Candidate even = new Candidate(0, 0, 0, (byte) 1, (byte) 2, new byte[] {0, 3, 1, 0, 0, 0});
        Candidate baseHeavy = new Candidate(0, 0, 0, (byte) 1, (byte) 1, new byte[] {0, 4, 0, 0, 0, 0});
        Candidate baseEqual = new Candidate(0, 0, 0, (byte) 1, (byte) 1, new byte[] {0, 3, 0, 0, 0, 0});
        int[] weights = {20, 1, 12, 1, 1, 1};
        assertEquals(4, even.score());
        assertEquals(1, even.score(new byte[] {2, 5, -4, -4, -4, -4}));
        // 3 * 1 + 1 * 12 = 15, while baseHeavy weighs only 4 * 1 = 4.
        assertEquals(15, even.score(weights, -4));
        assertTrue(baseHeavy.score(weights, -4) < even.score(weights, -4));
        // With base colour 1, baseHeavy gives 4004 against 3015. Below, even's 3015 still beats
        // baseEqual's 3003 on the weighted sum.
        assertTrue(baseHeavy.score(weights, 1) > even.score(weights, 1));
        assertTrue(even.score(weights, 1) > baseEqual.score(weights, 1));
    }
}
