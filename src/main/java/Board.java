/**
 * The rules and the position. Cells lie on a 25 x 13 grid and a move is the cell index y * 25 + x,
 * with 0 for a pass. Neighbouring columns are half a cell apart, so hex cells interleave and a square
 * cell is two columns wide. Player 1 moves first; the other side is -1.
 */
public final class Board {
    /**
     * The shape passed to the constructor; any value other than SQUARE builds the hex board.
     */
    public static final int HEX = 0;
    public static final int SQUARE = 1;
    private static final int WIDTH = 25;
    private static final int SIZE = WIDTH * 13;
    // Both lists go round the cell, so alternate entries point away from each other.
    private static final int[] HEX_DIRECTIONS = {2, -24, -26, -2, 24, 26};
    /**
     * Square neighbours run right, then round through up-right (-25 + 2), up, up-left, left,
     * down-left, down and down-right; a square cell spans two columns, so sideways steps are 2 and
     * vertical ones 25.
     */
    private static final int[] SQUARE_DIRECTIONS = {2, -23, -25, -27, -2, 23, 25, 27};
    /**
     * Positional weights set by computeValues and summed by evaluateStandard; off-board cells keep
     * 0.
     */
    private static final int CORNER_VALUE = 20;
    private static final int NEAR_CORNER_VALUE = -8;
    private static final int EDGE_VALUE = 4;
    private static final int INNER_VALUE = 1;
    /**
     * Points per move of difference between the two sides' legal move counts in evaluateAdvanced.
     */
    private static final int MOBILITY_WEIGHT = 4;

    public int currentPlayer;
    public int discCount;
    private int shape;
    private int[] directions;
    /**
     * Every on-board cell index in row-major order, so getLegalMoves lists moves in ascending
     * index.
     */
    private int[] cells;
    /**
     * 0x80 marks an on-board cell and 0 an off-board one; offBoardNeighbours and flipsAt test for
     * 0.
     */
    private int[] flags = new int[SIZE];
    private int[] values = new int[SIZE];
    /**
     * 1, -1 or 0 per index; off-board cells stay 0, which ends every walk along a direction.
     */
    private int[] discs = new int[SIZE];
    /**
     * Disc counts by playerIndex: [0] for player 1, [1] for -1.
     */
    private int[] counts = new int[2];
    // The history for undoMove: each ply's move (0 for a pass) and where its turned discs start in
    // flipStack.
    private int[] moveStack = new int[64];
    private int[] flipStart = new int[64];
    private int plies;
    /**
     * Indices turned by each move, pushed in play order and popped by undoMove; flips is the top.
     */
    private int[] flipStack = new int[SIZE * 2];
    private int flips;

    public Board(int shape) {
        this.shape = shape;
        directions = (shape == SQUARE) ? SQUARE_DIRECTIONS : HEX_DIRECTIONS;
        int[] found = new int[SIZE];
        int n = 0;
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int dx = Math.abs(x - 12);
                int dy = Math.abs(y - 6);
                // Hex cells sit where x + y is even in a hexagon of 91 cells centred on (12, 6);
                // square cells take the odd columns 5 to 19 and rows 2 to 9, 8 by 8. Either way
                // every on-board cell's neighbours lie inside the 25 x 13 array, e.g. hex x runs 2
                // to 22, so x ± 2 stays within 0 to 24.
                boolean on = (shape == SQUARE)
                        ? (x % 2 == 1 && x >= 5 && x <= 19 && y >= 2 && y <= 9)
                        : ((x + y) % 2 == 0 && dy <= 5 && dx + dy <= 10);
                if (on) {
                    flags[y * WIDTH + x] = 0x80;
                    found[n++] = y * WIDTH + x;
                }
            }
        }
        cells = new int[n];
        System.arraycopy(found, 0, cells, 0, n);
        // Needs flags and cells filled first, since values come from counting off-board
        // neighbours.
        computeValues();
        currentPlayer = 1;
        if (shape == SQUARE) {
            // Square opening: black on (11, 5) and (13, 6), white on (13, 5) and (11, 6), so each
            // colour holds one diagonal.
            put(5 * WIDTH + 11, 1);
            put(6 * WIDTH + 13, 1);
            put(5 * WIDTH + 13, -1);
            put(6 * WIDTH + 11, -1);
        } else {
            // Even direction indices get black and odd ones white, so each disc faces one of the
            // other colour across the empty centre, e.g. black (14, 6) and white (10, 6).
            for (int i = 0; i < directions.length; i++)
                put(6 * WIDTH + 12 + directions[i], (i % 2 == 0) ? 1 : -1);
        }
    }

    private void put(int cell, int player) {
        discs[cell] = player;
        // makeMove also uses this for the placed disc, so counts and discCount grow by one there
        // as well.
        counts[playerIndex(player)]++;
        discCount++;
    }

    // A corner has at least half of its directions leading off the board.
    private void computeValues() {
        for (int i = 0; i < cells.length; i++) {
            int off = offBoardNeighbours(cells[i]);
            // Example: square corner (5, 2) has 5 of 8 neighbours off the board, 10 >= 8, so 20;
            // its neighbour (7, 2) has 3 off and gets 4 here. Hex corner (2, 6) has 3 of 6 off.
            values[cells[i]] = (off * 2 >= directions.length) ? CORNER_VALUE
                    : (off > 0) ? EDGE_VALUE : INNER_VALUE;
        }
        // Runs once all corners are known; only CORNER_VALUE is tested, so a cell marked -8 never
        // spreads the mark, e.g. square (7, 2) ends as -8.
        for (int i = 0; i < cells.length; i++) {
            int c = cells[i];
            if (values[c] == CORNER_VALUE) continue;
            for (int j = 0; j < directions.length; j++)
                if (values[c + directions[j]] == CORNER_VALUE)
                    values[c] = NEAR_CORNER_VALUE;
        }
    }

    private int offBoardNeighbours(int cell) {
        int off = 0;
        for (int j = 0; j < directions.length; j++)
            if (flags[cell + directions[j]] == 0)
                off++;
        return off;
    }

    public static int playerIndex(int player) {
        return (player == 1) ? 0 : 1;
    }

    public final int getCellFlags(int x, int y) {
        return flags[y * WIDTH + x];
    }

    public final int[] getDirections() {
        return directions;
    }

    public final int getCellCount() {
        return cells.length;
    }

    public final int getDisc(int x, int y) {
        return discs[y * WIDTH + x];
    }

    public final int getDiscCount(int player) {
        return counts[playerIndex(player)];
    }

    public final int countFlips(int x, int y, int player) {
        return flipsAt(y * WIDTH + x, player);
    }

    // Off-board cells hold no disc, so every walk stops at the board's edge.
    private int flipsAt(int cell, int player) {
        // An off-board or taken cell turns nothing and so is never a legal move.
        if (flags[cell] == 0 || discs[cell] != 0)
            return 0;
        int total = 0;
        for (int i = 0; i < directions.length; i++) {
            int d = directions[i];
            int p = cell + d;
            int n = 0;
            // The opponent's run counts only if the player's own disc closes it, not an empty or
            // off-board cell. Example: hex (12, 4) for black passes white (13, 5), meets black
            // (14, 6) and scores 1.
            while (discs[p] == -player) {
                p += d;
                n++;
            }
            if (discs[p] == player)
                total += n;
        }
        return total;
    }

    public final boolean isHighlighted(int x, int y) {
        return flipsAt(y * WIDTH + x, currentPlayer) > 0;
    }

    public final int[] getLegalMoves() {
        int[] found = new int[cells.length];
        int n = 0;
        for (int i = 0; i < cells.length; i++)
            if (flipsAt(cells[i], currentPlayer) > 0)
                found[n++] = cells[i];
        int[] moves = new int[n];
        System.arraycopy(found, 0, moves, 0, n);
        return moves;
    }

    private boolean hasMove(int player) {
        for (int i = 0; i < cells.length; i++)
            if (flipsAt(cells[i], player) > 0)
                return true;
        return false;
    }

    private int countMoves(int player) {
        int n = 0;
        for (int i = 0; i < cells.length; i++)
            if (flipsAt(cells[i], player) > 0)
                n++;
        return n;
    }

    public final boolean mustPass() {
        // True only when the side to move is stuck but the other is not; when both are stuck
        // isGameOver holds instead.
        return !hasMove(currentPlayer) && hasMove(-currentPlayer);
    }

    public final boolean isGameOver() {
        return !hasMove(currentPlayer) && !hasMove(-currentPlayer);
    }

    public final void makeMove(int move) {
        int player = currentPlayer;
        pushPly(move);
        // Keeps room for SIZE more entries, more than any one move can turn, so the loop below
        // cannot overrun.
        if (flipStack.length < flips + SIZE)
            flipStack = grow(flipStack, (flips + SIZE) * 2);
        int start = flips;
        for (int i = 0; i < directions.length; i++) {
            int d = directions[i];
            int p = move + d;
            while (discs[p] == -player)
                p += d;
            if (discs[p] != player)
                continue;
            // Turns the run up to, not including, the closing disc p and records each cell for
            // undoMove; a run of length 0 turns nothing.
            for (int q = move + d; q != p; q += d) {
                discs[q] = player;
                flipStack[flips++] = q;
            }
        }
        int turned = flips - start;
        // Example: hex opening (12, 4) turns 1, so black goes 3 + 1 + 1 = 5 and white 3 - 1 = 2.
        put(move, player);
        counts[playerIndex(player)] += turned;
        counts[playerIndex(-player)] -= turned;
        currentPlayer = -player;
    }

    public final void pass() {
        pushPly(0);
        currentPlayer = -currentPlayer;
    }

    public final void undoMove() {
        // Must mirror makeMove and pass in reverse order; negating currentPlayer first makes it
        // the mover of the ply taken back.
        plies--;
        currentPlayer = -currentPlayer;
        int move = moveStack[plies];
        if (move == 0)
            return;
        int start = flipStart[plies];
        int turned = flips - start;
        // Turned discs go back to -currentPlayer, the side they were taken from, and the top of
        // flipStack falls to where this move began.
        for (int i = start; i < flips; i++)
            discs[flipStack[i]] = -currentPlayer;
        flips = start;
        discs[move] = 0;
        discCount--;
        // The mover loses the placed disc and every turned one; the other side regains the turned
        // ones.
        counts[playerIndex(currentPlayer)] -= turned + 1;
        counts[playerIndex(-currentPlayer)] += turned;
    }

    private void pushPly(int move) {
        if (plies == moveStack.length) {
            // Both arrays double together, so each ply index stays valid in both.
            moveStack = grow(moveStack, plies * 2);
            flipStart = grow(flipStart, plies * 2);
        }
        moveStack[plies] = move;
        flipStart[plies] = flips;
        plies++;
    }

    private static int[] grow(int[] a, int length) {
        int[] b = new int[length];
        // Copies all of a, so length must be at least a.length.
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * The copy starts with no history, so undoMove takes back only what is played on it.
     */
    public final Board copy() {
        // The constructor rebuilds grid, directions and values and lays the opening discs; the
        // copies below then overwrite discs and counts.
        Board b = new Board(shape);
        System.arraycopy(discs, 0, b.discs, 0, SIZE);
        System.arraycopy(counts, 0, b.counts, 0, 2);
        b.discCount = discCount;
        b.currentPlayer = currentPlayer;
        return b;
    }

    public final int getMoveValue(int move) {
        // Positional weight of a cell index: 20, 4, 1 or -8 on the board, 0 off it.
        return values[move];
    }

    public final int getCellNumber(int x, int y) {
        return values[y * WIDTH + x];
    }

    public final int getMoveCost(int move, int player) {
        return flipsAt(move, player);
    }

    public final int evaluateBasic() {
        // Disc margin from the side to move, e.g. black 5 and white 2 with black to move gives 3.
        return getDiscCount(currentPlayer) - getDiscCount(-currentPlayer);
    }

    public final int evaluateStandard() {
        int sum = 0;
        for (int i = 0; i < cells.length; i++)
            sum += values[cells[i]] * discs[cells[i]];
        // The sum scores black as positive; multiplying by currentPlayer gives the mover's view.
        // Example: a black corner and a white disc beside a corner give 20 + 8 = 28, so -28 with
        // white to move.
        return sum * currentPlayer;
    }

    public final int evaluateAdvanced() {
        return evaluateStandard()
                + MOBILITY_WEIGHT * (countMoves(currentPlayer) - countMoves(-currentPlayer));
    }
}
