/**
 * Finds a computer move on a background thread that chooseMove starts and then polls. A call with
 * no search running copies the board and runs run on a new worker, and chooseMove returns -1 while
 * the search goes on. A later call returns the move left in searchResult. run chooses an
 * evaluator, depth and move order from level and the number of empty cells, then does an
 * alpha-beta negamax on the copy, publishing bestMove and progress as it goes. stop sets
 * stopRequested and waits for the worker, and run clears board, strategy and worker when it ends.
 */
public final class ComputerPlayer extends Player implements Runnable {
    private Evaluator strategy = null;
    private Board board;
    /**
     * Move from the last finished search, or -1 (0 before any search), handed out once by
     * chooseMove and only while positive.
     */
    private int searchResult;
    private volatile int progress;
    /**
     * Set by stop and checked between root moves and at every search node; run resets it when it
     * ends.
     */
    private volatile boolean stopRequested;
    private Thread worker;

    public ComputerPlayer(int level) {
        this.level = level;
        this.bestMove = -1;
    }

    public final int chooseMove(Board board) {
        if (board.mustPass()) {
            this.bestMove = -1;
            return 0;
        }
        int[] moves = board.getLegalMoves();
        if (moves.length == 1) {
            this.bestMove = moves[0];
            return moves[0];
        }
        // The waiting result is returned without checking that it belongs to this board, so
        // callers must keep polling with the same position until a move comes back; resetting it
        // to -1 lets the next call start a fresh search.
        if (this.searchResult > 0) {
            int m = this.searchResult;
            this.searchResult = -1;
            return m;
        }
        // A null board with no result waiting means no search is running. Joining the old thread
        // before starting the next one keeps two searches from sharing the fields.
        if (this.board == null && this.searchResult <= 0) {
            this.board = board.copy();
            this.bestMove = -1;
            // stop leaves the flag set when no worker was running, so it is cleared here before
            // the new search reads it.
            this.stopRequested = false;
            Thread old = this.worker;
            if (old != null)
                try {
                    old.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            this.worker = new Thread(this);
            this.worker.start();
        }
        return -1;
    }

    /**
     * After the join, run has ended and reset its fields, so a new chooseMove can start cleanly.
     */
    public final void stop() {
        this.stopRequested = true;
        Thread running = this.worker;
        if (running != null)
            try {
                running.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void run() {
        int sortMode;
        int searchDepth;
        this.searchResult = -1;
        this.progress = 0;
        int[] moves = this.board.getLegalMoves();
        // Empty cells (getCellCount() minus discCount) choose between a shallow midgame search and
        // a deeper late one: level 5 with 20 empties uses evaluator 3, noise 16, depth 3 and
        // sorted moves, while with 8 empties it uses evaluator 1, noise 8, depth 8 and legal-move
        // order. Levels 1 to 3 always search one ply with noise 32.
        switch (this.level) {
            case 1:
                this.strategy = Evaluator.create(1, 32);
                searchDepth = 1;
                sortMode = 0;
                break;
            case 2:
                this.strategy = Evaluator.create(2, 32);
                searchDepth = 1;
                sortMode = 0;
                break;
            case 3:
                this.strategy = Evaluator.create(3, 32);
                searchDepth = 1;
                sortMode = 0;
                break;
            case 4:
                if (this.board.getCellCount() - this.board.discCount > 6) {
                    this.strategy = Evaluator.create(3, 24);
                    searchDepth = 2;
                    sortMode = 0;
                    break;
                }
                this.strategy = Evaluator.create(1, 16);
                searchDepth = 6;
                sortMode = 0;
                break;
            case 5:
                if (this.board.getCellCount() - this.board.discCount > 8) {
                    this.strategy = Evaluator.create(3, 16);
                    searchDepth = 3;
                    sortMode = 1;
                    break;
                }
                this.strategy = Evaluator.create(1, 8);
                searchDepth = 8;
                sortMode = 0;
                break;
            case 6:
                if (this.board.getCellCount() - this.board.discCount > 10) {
                    // Noise 8 applies only while fewer than 10 discs are down; after that the
                    // evaluator has no noise.
                    this.strategy = Evaluator.create(3, (this.board.discCount < 10) ? 8 : 0);
                    searchDepth = 4;
                    sortMode = 1;
                    break;
                }
                this.strategy = Evaluator.create(1, 0);
                searchDepth = 10;
                sortMode = 0;
                break;
            case 7:
                if (this.board.getCellCount() - this.board.discCount > 12) {
                    this.strategy = Evaluator.create(3, (this.board.discCount < 10) ? 8 : 0);
                    searchDepth = 5;
                    sortMode = 1;
                    break;
                }
                this.strategy = Evaluator.create(1, 0);
                searchDepth = 12;
                sortMode = 0;
                break;
            default:
                searchDepth = 1;
                sortMode = 0;
                break;
        }
        int[] order = new int[moves.length];
        int[] values = new int[moves.length];
        int[] moveOrder = (sortMode == 0) ? moves : order;
        if (sortMode != 0) {
            int i;
            // Heuristic score weighs move value 16 to 1 against the move's cost for the side to
            // move.
            for (i = 0; i < moves.length; i++)
                values[i] = this.board.getMoveValue(moves[i]) * 16 - this.board.getMoveCost(moves[i], this.board.currentPlayer);
            // Selection sort of the moves by descending heuristic value
            for (i = 0; i < moves.length; i++) {
                int bestIdx = -1;
                int bestVal = Integer.MIN_VALUE;
                for (int j = 0; j < moves.length; j++) {
                    // Strict > keeps the earliest of equal scores; the taken entry is then set to
                    // MIN_VALUE so later passes skip it.
                    if (values[j] > bestVal) {
                        bestIdx = j;
                        bestVal = values[j];
                    }
                }
                moveOrder[i] = moves[bestIdx];
                values[bestIdx] = Integer.MIN_VALUE;
            }
        }
        // The window starts at -Integer.MAX_VALUE, not MIN_VALUE, because negating MIN_VALUE
        // overflows to itself and would break -hi and -lo.
        int lo = -Integer.MAX_VALUE;
        int hi = Integer.MAX_VALUE;
        int best = moveOrder[0];
        this.bestMove = best;
        for (int i = 0; i < moveOrder.length; i++) {
            // Progress counts the move about to be searched: with 4 moves it reads 25, 50, 75 and
            // 100 as each starts.
            this.progress = (i + 1) * 100 / moveOrder.length;
            this.board.makeMove(moveOrder[i]);
            // lo, the best score so far, goes negated into the child's beta so later moves are cut
            // once they cannot beat it; only a strictly higher score replaces best, so ties keep
            // the earlier move.
            int val = -search(this.board, searchDepth - 1, -hi, -lo);
            this.board.undoMove();
            if (val > lo) {
                lo = val;
                best = moveOrder[i];
                this.bestMove = best;
            }
            if (this.stopRequested) break;
        }
        // An interrupted search leaves no searchResult, so chooseMove will start a new search.
        if (!this.stopRequested)
            this.searchResult = best;
        this.stopRequested = false;
        this.bestMove = -1;
        this.strategy = null;
        this.board = null;
        this.worker = null;
    }

    // Negamax search with alpha-beta pruning
    private int search(Board board, int maxDepth, int alpha, int beta) {
        // A stop request unwinds the whole tree at once; run then stores no searchResult.
        if (this.stopRequested)
            return -Integer.MAX_VALUE;
        // Scores are negated at each ply, so evaluate must score the board for the side to move.
        if (maxDepth == 0 || board.isGameOver())
            return this.strategy.evaluate(board);
        int[] moves = board.getLegalMoves();
        // With no legal move and the game not over, the side passes; the pass costs no depth, so
        // the opponent is searched at the same maxDepth, and undoMove takes the pass back.
        if (moves.length == 0) {
            board.pass();
            int val = -search(board, maxDepth, -beta, -alpha);
            board.undoMove();
            return val;
        }
        for (int i = 0; i < moves.length; i++) {
            board.makeMove(moves[i]);
            int val = -search(board, maxDepth - 1, -beta, -alpha);
            board.undoMove();
            // At or above beta the rest of the moves are skipped and that score returned;
            // otherwise alpha rises and is the node's value.
            if (val >= beta)
                return val;
            if (val > alpha)
                alpha = val;
        }
        return alpha;
    }
}
