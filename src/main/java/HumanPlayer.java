/**
 * A Player whose chooseMove always returns -1, with nothing to stop and no progress.
 */
public final class HumanPlayer extends Player {
    public HumanPlayer(int level) {
        this.level = level;
        this.bestMove = -1;
    }

    public final int chooseMove(Board board) {
        return -1;
    }

    public final void stop() {
    }

    public final int getProgress() {
        return 0;
    }
}
