/**
 * Base for the two kinds of player: create gives HumanPlayer for level 0, ComputerPlayer for 1 to
 * 7 and null otherwise. chooseMove, stop and getProgress form the move protocol, and level also
 * indexes levelNames for toString, so it must stay within 0 to 7.
 */
public abstract class Player {
    public int level;
    public int bestMove;

    public static Player create(int level) {
        switch (level) {
            case 0:
                return new HumanPlayer(level);
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return new ComputerPlayer(level);
        }
        return null;
    }

    public abstract int chooseMove(Board board);

    public abstract void stop();

    public abstract int getProgress();

    public final boolean isHuman() {
        return (this.level == 0);
    }

    private static final String[] levelNames = new String[]{"HUMAN", "LV0-CPU", "LV1-CPU", "LV2-CPU", "LV3-CPU", "LV4-CPU", "LV5-CPU", "LV6-CPU"};

    public final String toString() {
        return levelName(this.level);
    }

    public static String levelName(int level) {
        return levelNames[level];
    }
}
