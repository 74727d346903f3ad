/*
 * Checks Board against fixed openings, seeded random games and the computer players: opening
 * counts and moves, that each move turns exactly what countFlips reports, passing and game end,
 * undo after many plies, the sign of each evaluation, cell values, and whole computer games. Fixed
 * seeds make every random game repeat. Helpers snapshot the whole position, play random legal
 * moves and poll a computer player, whose chooseMove returns -1 until it has decided.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

public class BoardTest {

    /**
     * The same index Board uses, y * 25 + x.
     */
    private static int cell(int x, int y) {
        return y * 25 + x;
    }

    private static int[] snapshot(Board board) {
        // Every disc plus the side to move and discCount, 327 entries, so one array comparison
        // covers the whole position.
        int[] s = new int[25 * 13 + 2];
        for (int i = 0; i < 25 * 13; i++)
            s[i] = board.getDisc(i % 25, i / 25);
        s[25 * 13] = board.currentPlayer;
        s[25 * 13 + 1] = board.discCount;
        return s;
    }

    private static boolean contains(int[] moves, int move) {
        for (int m : moves)
            if (m == move)
                return true;
        return false;
    }

    /** Plays random legal moves, passing when it must, until the game is over or a limit. */
    private static void playRandomly(Board board, Random random, int plies) {
        for (int i = 0; i < plies && !board.isGameOver(); i++) {
            int[] moves = board.getLegalMoves();
            // In an unfinished game, no moves means the other side has one, so a pass is legal.
            if (moves.length == 0)
                board.pass();
            else
                board.makeMove(moves[random.nextInt(moves.length)]);
        }
    }

    private static int pollMove(Player player, Board board) throws InterruptedException {
        int move;
        // Allows about 6000 polls 5 ms apart, some 30 seconds, before failing.
        for (int i = 0; (move = player.chooseMove(board)) == -1; i++) {
            if (i > 6000)
                fail("the computer did not move");
            Thread.sleep(5);
        }
        return move;
    }

    @Test
    public void openingMovesTurnTheClosedDiscsOnBothBoards() {
        Board hex = new Board(Board.HEX);
        // 91 hex cells and six opening discs round the empty centre; (12, 4) turns white (13, 5),
        // closed by black (14, 6), so black 3 + 1 + 1 = 5 and white 2.
        assertEquals(91, hex.getCellCount());
        assertEquals(6, hex.discCount);
        assertEquals(0, hex.getDisc(12, 6));
        assertEquals(6, hex.getLegalMoves().length);
        assertEquals(1, hex.countFlips(12, 4, 1));
        hex.makeMove(cell(12, 4));
        assertEquals(1, hex.getDisc(13, 5));
        assertEquals(-1, hex.currentPlayer);
        assertEquals(7, hex.discCount);
        assertEquals(5, hex.getDiscCount(1));
        assertEquals(2, hex.getDiscCount(-1));

        Board square = new Board(Board.SQUARE);
        // 64 square cells, 8 by 8, with eight directions; (15, 5) turns white (13, 5) against
        // black (11, 5), so black 4 and white 1.
        assertEquals(64, square.getCellCount());
        assertEquals(8, square.getDirections().length);
        int[] expected = {cell(13, 4), cell(9, 6), cell(15, 5), cell(11, 7)};
        assertEquals(4, square.getLegalMoves().length);
        for (int m : expected)
            assertTrue(contains(square.getLegalMoves(), m));
        square.makeMove(cell(15, 5));
        assertEquals(1, square.getDisc(13, 5));
        assertEquals(4, square.getDiscCount(1));
        assertEquals(1, square.getDiscCount(-1));
    }

    @Test
    public void everyMoveTurnsExactlyTheDiscsItCounts() {
        // Seed 7 makes both games repeat; each move is checked against countFlips and getMoveCost
        // before it and the counts after it.
        Random random = new Random(7);
        for (int shape = Board.HEX; shape <= Board.SQUARE; shape++) {
            Board board = new Board(shape);
            while (!board.isGameOver()) {
                int[] moves = board.getLegalMoves();
                if (moves.length == 0) {
                    board.pass();
                    continue;
                }
                int move = moves[random.nextInt(moves.length)];
                int mover = board.currentPlayer;
                int flips = board.countFlips(move % 25, move / 25, mover);
                int own = board.getDiscCount(mover);
                int other = board.getDiscCount(-mover);
                assertTrue(flips > 0);
                assertEquals(flips, board.getMoveCost(move, mover));
                board.makeMove(move);
                // The mover gains the placed disc as well as the turned ones.
                assertEquals(own + flips + 1, board.getDiscCount(mover));
                assertEquals(other - flips, board.getDiscCount(-mover));
                assertEquals(board.discCount, board.getDiscCount(1) + board.getDiscCount(-1));
            }
        }
    }

    @Test
    public void aCellThatTurnsNothingIsNotAMove() {
        Board board = new Board(Board.SQUARE);
        // taken, off the board, far from any disc, and beside discs but closing none
        int[][] cells = {{11, 5}, {0, 0}, {5, 2}, {9, 5}};
        for (int[] c : cells) {
            assertEquals(0, board.countFlips(c[0], c[1], 1));
            assertFalse(board.isHighlighted(c[0], c[1]));
            assertFalse(contains(board.getLegalMoves(), cell(c[0], c[1])));
        }
        // (0, 0) is outside both boards, so its on-board bit is clear.
        assertEquals(0, board.getCellFlags(0, 0) & 0x80);
        // A cell that does close a run is highlighted, as a control.
        assertTrue(board.isHighlighted(15, 5));
    }

    @Test
    public void aSideWithNoMovePassesAndTheGameEndsWhenNeitherHasOne() throws InterruptedException {
        boolean passed = false;
        // Tries up to 50 seeds until a hex game reaches a forced pass.
        for (int seed = 0; seed < 50 && !passed; seed++) {
            Random random = new Random(seed);
            Board board = new Board(Board.HEX);
            while (!board.isGameOver()) {
                if (board.mustPass()) {
                    assertEquals(0, board.getLegalMoves().length);
                    // A level 3 computer answers 0, a pass, when its side must pass.
                    assertEquals(0, pollMove(Player.create(3), board));
                    int side = board.currentPlayer;
                    board.pass();
                    assertEquals(-side, board.currentPlayer);
                    assertTrue(board.getLegalMoves().length > 0);
                    passed = true;
                } else {
                    playRandomly(board, random, 1);
                }
            }
            // At game over neither side has a move, so mustPass is false and a pass leaves no
            // moves either.
            assertFalse(board.mustPass());
            assertEquals(0, board.getLegalMoves().length);
            board.pass();
            assertEquals(0, board.getLegalMoves().length);
        }
        assertTrue("no game reached a pass", passed);
    }

    @Test
    public void undoRestoresTheBoardAfterADeepSearchSequence() {
        // One Random serves both shapes, so the square game depends on the hex game's draws;
        // twenty plies set up a midgame, then up to 14 more are taken back in reverse.
        Random random = new Random(3);
        for (int shape = Board.HEX; shape <= Board.SQUARE; shape++) {
            Board board = new Board(shape);
            playRandomly(board, random, 20);
            int[] before = snapshot(board);
            int plies = 0;
            while (plies < 14 && !board.isGameOver()) {
                int[] moves = board.getLegalMoves();
                if (moves.length == 0)
                    board.pass();
                else
                    board.makeMove(moves[random.nextInt(moves.length)]);
                plies++;
            }
            for (int i = 0; i < plies; i++)
                board.undoMove();
            assertArrayEquals(before, snapshot(board));
            // Playing on a copy must leave the original as it was.
            Board copy = board.copy();
            copy.makeMove(copy.getLegalMoves()[0]);
            assertArrayEquals(before, snapshot(board));
        }
    }

    @Test
    public void evaluationsAreForTheSideToMove() {
        Board board = new Board(Board.SQUARE);
        playRandomly(board, new Random(11), 15);
        int basic = board.evaluateBasic();
        int standard = board.evaluateStandard();
        int advanced = board.evaluateAdvanced();
        // Nonzero values are needed, since negating 0 would prove nothing.
        assertTrue(basic != 0 && standard != 0);
        // pass changes only the side to move, so each evaluation flips sign.
        board.pass();
        assertEquals(-basic, board.evaluateBasic());
        assertEquals(-standard, board.evaluateStandard());
        assertEquals(-advanced, board.evaluateAdvanced());
    }

    @Test
    public void cornersAreWorthMostAndTheirNeighboursLeast() {
        Board square = new Board(Board.SQUARE);
        // (5, 2) is a square corner; (7, 2) and (7, 3) touch it, and edge (9, 2) outranks inner
        // (11, 5). Hex corner (2, 6) gets the same value and its neighbour (3, 5) goes negative.
        int corner = square.getCellNumber(5, 2);
        assertEquals(corner, square.getMoveValue(cell(5, 2)));
        assertTrue(square.getCellNumber(7, 2) < 0);
        assertTrue(square.getCellNumber(7, 3) < 0);
        assertTrue(square.getCellNumber(9, 2) > square.getCellNumber(11, 5));
        assertTrue(corner > square.getCellNumber(9, 2) && corner < 100);
        Board hex = new Board(Board.HEX);
        assertEquals(corner, hex.getCellNumber(2, 6));
        assertTrue(hex.getCellNumber(3, 5) < 0);
    }

    @Test
    public void computerPicksALegalMoveAtLowAndHighLevels() throws InterruptedException {
        Board board = new Board(Board.HEX);
        playRandomly(board, new Random(5), 10);
        // Levels 1 and 7, stepping by 6.
        for (int level = 1; level <= 7; level += 6) {
            int move = pollMove(Player.create(level), board);
            assertTrue(contains(board.getLegalMoves(), move));
        }
    }

    @Test
    public void computerAgainstComputerPlaysToTheEndOnBothBoards() throws InterruptedException {
        for (int shape = Board.HEX; shape <= Board.SQUARE; shape++) {
            Board board = new Board(shape);
            // Level 7 plays black against level 4; a returned 0 is played as a pass.
            Player[] players = {Player.create(7), Player.create(4)};
            while (!board.isGameOver()) {
                int move = pollMove(players[Board.playerIndex(board.currentPlayer)], board);
                if (move == 0)
                    board.pass();
                else
                    board.makeMove(move);
            }
            assertEquals(board.discCount, board.getDiscCount(1) + board.getDiscCount(-1));
            // A finished game has filled more than half the board.
            assertTrue(board.discCount > board.getCellCount() / 2);
        }
    }
}
