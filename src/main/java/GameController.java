/**
 * The game's flow: the title, the menu and play. GameView calls update once a frame and ends the
 * program once isRunning is false.
 */
public final class GameController {
    /**
     * Screen states; PLAY and GAME_OVER both run updatePlay, which tells them apart.
     */
    private static final int TITLE = 0;
    private static final int MENU = 1;
    private static final int PLAY = 2;
    private static final int GAME_OVER = 3;

    /**
     * Key codes for KeyInput.isTriggered; select and the first soft key both act as select, the
     * second soft key and clear as back.
     */
    private static final int KEY_SELECT = 16;
    private static final int KEY_CLEAR = 17;
    private static final int KEY_SOFT1 = 18;
    private static final int KEY_SOFT2 = 19;
    /**
     * Direction key bits, set as the KeyInput repeatMask in start.
     */
    private static final int DIRECTION_KEYS = 0xF000;

    /**
     * In the same ticks as update's delta: the title fade before the menu, and the pause that
     * shows a pass before it is played.
     */
    private static final int FADE_TICKS = 1000;
    private static final int PASS_TICKS = 1000;
    // The delay between the discs that one move turns, so that they turn one after another.
    private static final int FLIP_DELAY = 100;

    /**
     * Rows that act instead of holding a setting; rows 1 to 5 hold the levels, board, number mode
     * and screen mode.
     */
    private static final int ROW_START = 0;
    private static final int ROW_EXIT = 6;
    private static final String[] MENU_LABELS = {"START", "BLACK", "WHITE", "BOARD", "NUMBER", "SCREEN", "EXIT"};
    private static final String[] BOARD_NAMES = {"HEX", "SQUARE"};
    private static final String[] NUMBER_NAMES = {"OFF", "FLIPS", "VALUE"};
    /**
     * Bytes saved and read back: black level, white level, board shape, draw mode, screen mode.
     */
    private static final int SETTINGS_LENGTH = 5;

    private BoardLayout layout;
    private Renderer renderer;
    private KeyInput keyState;
    private boolean running = true;
    private int state;
    /**
     * Sum of deltas since the last setScreen reset it to 0; fadeStart, waitUntil and moveTick are
     * on this clock.
     */
    private int ticks;
    /**
     * Negative until select starts the title fade.
     */
    private int fadeStart = -1;

    /**
     * Index 0 for black and 1 for white, as Board.playerIndex maps them; each steps through 0 to
     * 7.
     */
    private int[] levels = new int[2];
    private int boardShape = Board.HEX;

    /**
     * Labels in column 2, values in column 10, the '>' cursor in column 0.
     */
    private CharGrid menuGrid = new CharGrid(17, MENU_LABELS.length);
    private Task[] menuTasks = new Task[MENU_LABELS.length];
    private int menuRow;

    private Board board;
    private Player[] players = new Player[2];
    private CharGrid panelGrid;
    private PanelLayout panelLayout;
    private CharGrid resultGrid = new CharGrid(11, 2);
    private int cursorX;
    private int cursorY;
    private boolean passing;
    /**
     * updatePlay takes no turn before ticks reaches this, leaving time for a pass message or the
     * turning discs.
     */
    private int waitUntil;
    private int moveTick;
    /**
     * The placed disc and the discs it turned, with each one's start delay after moveTick.
     */
    private int[] fadeCells = new int[128];
    private int[] fadeDelays = new int[128];
    private int fadeCount;

    public GameController(BoardLayout layout, Renderer renderer, KeyInput keyState) {
        this.layout = layout;
        this.renderer = renderer;
        this.keyState = keyState;
        panelGrid = new CharGrid(layout.columns, layout.rows);
        panelLayout = PanelLayout.createForSlot(layout, layout.columns, layout.rows, 2, 0, true);
        for (int i = 0; i < menuTasks.length; i++)
            menuTasks[i] = new MenuTask(i);
    }

    public final void start() {
        keyState.useAltKeyMasks();
        keyState.repeatMask = DIRECTION_KEYS;
        byte[] data = Rev2.loadData();
        // Settings apply only if exactly five bytes come back; otherwise the defaults stay.
        if (data.length == SETTINGS_LENGTH) {
            levels[0] = data[0];
            levels[1] = data[1];
            boardShape = data[2];
            renderer.drawMode = data[3];
            renderer.screenMode = data[4];
        }
        setScreen(TITLE);
    }

    public final boolean isRunning() {
        return running;
    }

    public final void update(int delta) {
        ticks += delta;
        switch (state) {
            case TITLE:
                updateTitle();
                break;
            case MENU:
                updateMenu();
                break;
            default:
                updatePlay();
                break;
        }
    }

    private void setScreen(int screen) {
        state = screen;
        // Restarting the clock at 0 makes each screen's timings count from when it was shown.
        ticks = 0;
        renderer.clearScreen();
        switch (screen) {
            case TITLE:
                renderer.setCommandLabel(0, "SELECT");
                renderer.setCommandLabel(1, " ");
                break;
            case MENU:
                renderer.setCommandLabel(0, "SELECT");
                renderer.setCommandLabel(1, "EXIT");
                break;
            case PLAY:
                renderer.setCommandLabel(0, "SELECT");
                renderer.setCommandLabel(1, "MENU");
                break;
            default:
                renderer.setCommandLabel(0, "MENU");
                renderer.setCommandLabel(1, "MENU");
                break;
        }
    }

    private boolean isSelect() {
        return keyState.isTriggered(KEY_SELECT) || keyState.isTriggered(KEY_SOFT1);
    }

    private boolean isBack() {
        return keyState.isTriggered(KEY_SOFT2) || keyState.isTriggered(KEY_CLEAR);
    }

    private void updateTitle() {
        if (fadeStart < 0 && isSelect())
            fadeStart = ticks;
        renderer.drawTitle(ticks);
        if (fadeStart >= 0) {
            renderer.drawFade(ticks - fadeStart);
            // Example: select at tick 300 opens the menu on the first frame at or after tick 1300.
            if (ticks - fadeStart >= FADE_TICKS)
                showMenu();
        }
    }

    private void showMenu() {
        writeMenu();
        setScreen(MENU);
    }

    private void updateMenu() {
        int dir = keyState.getPrimaryDirection();
        // Direction 2 is up and 6 down, both wrapping: up from START gives (0 + 7 - 1) % 7 = 6,
        // EXIT. Right (0) and left (4) step the row's value by +1 and -1.
        if (dir == 2)
            menuRow = (menuRow + menuTasks.length - 1) % menuTasks.length;
        else if (dir == 6)
            menuRow = (menuRow + 1) % menuTasks.length;
        else if (dir == 0 || dir == 4)
            menuTasks[menuRow].execute(dir == 0 ? 1 : -1);
        if (isSelect())
            menuTasks[menuRow].execute();
        else if (keyState.isTriggered(KEY_SOFT2))
            exit();
        // Starting a game switches to PLAY and clears the screen, so the menu must not be drawn
        // over it.
        if (state != MENU)
            return;
        renderer.drawBackground();
        // Clearing column 0 removes the cursor left on the previous row.
        menuGrid.clearColumn(0);
        menuGrid.setCell('>', 0, menuRow);
        renderer.drawPanel(menuGrid, 3, 0, true);
    }

    private void writeMenu() {
        menuGrid.clear();
        for (int i = 0; i < MENU_LABELS.length; i++)
            menuGrid.writeString(MENU_LABELS[i], 2, i);
        menuGrid.writeString(Player.levelName(levels[0]), 10, 1);
        menuGrid.writeString(Player.levelName(levels[1]), 10, 2);
        menuGrid.writeString(BOARD_NAMES[boardShape], 10, 3);
        menuGrid.writeString(NUMBER_NAMES[renderer.drawMode], 10, 4);
        // screenMode is stored from 0 but shown from 1.
        menuGrid.writeString(String.valueOf(renderer.screenMode + 1), 10, 5);
    }

    private static int step(int value, int delta, int count) {
        // Adding count keeps the sum non-negative when delta is -1, so step(0, -1, 8) wraps to 7.
        return (value + delta + count) % count;
    }

    private void changeSetting(int row, int delta) {
        // START and EXIT fall to default and return, so stepping them neither rewrites the menu
        // nor saves.
        switch (row) {
            case 1:
            case 2:
                levels[row - 1] = step(levels[row - 1], delta, 8);
                break;
            case 3:
                boardShape = step(boardShape, delta, 2);
                break;
            case 4:
                renderer.drawMode = step(renderer.drawMode, delta, 3);
                break;
            case 5:
                renderer.screenMode = step(renderer.screenMode, delta, 3);
                break;
            default:
                return;
        }
        writeMenu();
        // Each change is stored at once, so the stored settings always match the menu.
        saveSettings();
    }

    private void saveSettings() {
        // The same byte order that start reads back.
        Rev2.saveData(new byte[]{(byte) levels[0], (byte) levels[1], (byte) boardShape,
                (byte) renderer.drawMode, (byte) renderer.screenMode});
    }

    private void exit() {
        saveSettings();
        running = false;
    }

    private void startGame() {
        saveSettings();
        // A fresh Board and fresh players each game, chosen by the current levels.
        board = new Board(boardShape);
        players[0] = Player.create(levels[0]);
        players[1] = Player.create(levels[1]);
        // An opening position always has legal moves; the first in row-major order takes the
        // cursor, e.g. hex index 112 gives (12, 4).
        int first = board.getLegalMoves()[0];
        cursorX = first % 25;
        cursorY = first / 25;
        passing = false;
        waitUntil = 0;
        fadeCount = 0;
        setScreen(PLAY);
    }

    private void stopPlayers() {
        // Ends a computer player's search when leaving play, so no thinking goes on behind the
        // menu.
        players[0].stop();
        players[1].stop();
    }

    private void updatePlay() {
        // Back leaves in either play state; select leaves only after the game, since during play
        // it places the human's disc.
        if (isBack() || (state == GAME_OVER && isSelect())) {
            stopPlayers();
            showMenu();
            return;
        }
        // Turns wait for the pass pause or the last disc's animation to end.
        if (state == PLAY && ticks >= waitUntil)
            takeTurn();
        drawPlay();
    }

    private void takeTurn() {
        // A pass chosen on an earlier turn is played only now, after PASS_TICKS have shown it.
        if (passing) {
            passing = false;
            board.pass();
        }
        if (board.isGameOver()) {
            setScreen(GAME_OVER);
            return;
        }
        Player player = players[Board.playerIndex(board.currentPlayer)];
        int move;
        // Cell index 0 is off every board, so 0 can stand for a pass; -1 from humanMove or a
        // still-thinking computer means no move yet, and the turn is tried again next frame.
        if (board.mustPass())
            move = 0;
        else if (player.isHuman())
            move = humanMove();
        else
            move = player.chooseMove(board);
        if (move == 0) {
            passing = true;
            waitUntil = ticks + PASS_TICKS;
        } else if (move > 0) {
            playMove(move);
        }
    }

    private int humanMove() {
        int dir = keyState.getSecondaryDirection();
        if (dir >= 0) {
            int dx = KeyInput.getDeltaX(dir);
            int y = cursorY + KeyInput.getDeltaY(dir);
            int x;
            // On the square board, and for sideways hex steps, neighbouring cells are two columns
            // apart; a diagonal hex step moves one column because rows are offset by half a cell.
            if (board.getDirections().length == 8 || y == cursorY)
                x = cursorX + 2 * dx;
            else if (dx != 0)
                x = cursorX + dx;
            else
                // A straight step up or down on the hex board goes to the neighbour nearer the
                // middle column.
                x = (cursorX < 12) ? cursorX + 1 : cursorX - 1;
            // The cursor moves only onto a board cell; a step off the edge leaves it where it was.
            if ((board.getCellFlags(x, y) & 0x80) != 0) {
                cursorX = x;
                cursorY = y;
            }
        }
        // Select on a cell that turns nothing, such as a taken one, plays nothing and returns -1.
        if (isSelect() && board.countFlips(cursorX, cursorY, board.currentPlayer) > 0)
            return cursorY * 25 + cursorX;
        return -1;
    }

    // The turned discs are the cells along each direction that held the other side's disc before
    // the move and hold the mover's after it.
    private void playMove(int move) {
        int mover = board.currentPlayer;
        // Snapshot before the move, for telling turned discs from runs the move left alone.
        int[] before = new int[13 * 25];
        for (int i = 0; i < before.length; i++)
            before[i] = board.getDisc(i % 25, i / 25);
        board.makeMove(move);
        int[] dirs = board.getDirections();
        fadeCells[0] = move;
        fadeDelays[0] = 0;
        fadeCount = 1;
        int last = 0;
        for (int i = 0; i < dirs.length; i++) {
            // k is the distance from the placed disc, so discs start turning 100 ticks apart going
            // outward. A white run ending at an empty cell matches before[c] but stays white after
            // the move, so the walk stops there.
            for (int c = move + dirs[i], k = 1; before[c] == -mover; c += dirs[i], k++) {
                if (board.getDisc(c % 25, c / 25) != mover)
                    break;
                fadeCells[fadeCount] = c;
                fadeDelays[fadeCount++] = k * FLIP_DELAY;
                last = Math.max(last, k * FLIP_DELAY);
            }
        }
        moveTick = ticks;
        // The next turn waits until the farthest disc has started and its fade has run, e.g. discs
        // 1 and 2 away give 200 plus fadeDuration.
        waitUntil = ticks + last + renderer.fadeDuration;
    }

    private void drawPlay() {
        renderer.drawBackground();
        renderer.drawBoard(board);
        // Each fading cell is drawn again under its fade; the elapsed time passed is negative
        // until its delay has run.
        for (int i = 0; i < fadeCount; i++) {
            int x = fadeCells[i] % 25;
            int y = fadeCells[i] / 25;
            renderer.drawCell(board, x, y);
            renderer.drawFadingCell(board, x, y, ticks - moveTick - fadeDelays[i]);
        }
        Player player = players[Board.playerIndex(board.currentPlayer)];
        // The next disc's place shows only while a turn is awaited: the human's cursor, or the
        // computer's bestMove when it is non-negative.
        if (state == PLAY && !passing && ticks >= waitUntil) {
            if (player.isHuman())
                renderer.drawGhostCell(board, cursorX, cursorY);
            else if (player.bestMove >= 0)
                renderer.drawGhostCell(board, player.bestMove % 25, player.bestMove / 25);
        }
        writePanel(player);
        renderer.drawPanelBody(panelGrid, panelLayout);
        if (state == GAME_OVER) {
            resultGrid.clear();
            resultGrid.writeAligned(result(), 5, 0, 1);
            // Black's count comes first, then white's.
            resultGrid.writeAligned(new StringBuffer().append(board.getDiscCount(1)).append(" - ")
                    .append(board.getDiscCount(-1)).toString(), 5, 1, 1);
            renderer.drawPanel(resultGrid, 1, 0, true);
        }
    }

    private String result() {
        int diff = board.getDiscCount(1) - board.getDiscCount(-1);
        // Judged from black's side: more black discs is a black win.
        return (diff > 0) ? "BLACK WINS" : (diff < 0) ? "WHITE WINS" : "DRAW";
    }

    private void writePanel(Player player) {
        CharGrid grid = panelGrid;
        int mid = grid.getWidth() / 2;
        int rows = grid.getHeight();
        grid.clear();
        grid.writeAligned(String.valueOf(board.getDiscCount(1)), mid - 6, 0, 8);
        grid.writeString(String.valueOf(board.getDiscCount(-1)), mid + 6, 0);
        // The arrow goes to mid - 8 for black and mid + 8 for white, pointing at the side to move.
        if (state == PLAY)
            grid.writeString((board.currentPlayer == 1) ? ">" : "<", mid - 8 * board.currentPlayer, 0);
        // Names need three rows and the status line two, so smaller panels leave them out.
        if (rows >= 3) {
            grid.writeAligned(players[0].toString(), mid - 1, 1, 8);
            grid.writeString(players[1].toString(), mid + 1, 1);
        }
        String status = "";
        // Result after the game, PASS during a pass pause, then the computer's progress once its
        // turn is due.
        if (state == GAME_OVER)
            status = result();
        else if (passing)
            status = "PASS";
        else if (!player.isHuman() && ticks >= waitUntil)
            status = new StringBuffer("THINKING ").append(player.getProgress()).append('%').toString();
        if (rows >= 2)
            grid.writeAligned(status, mid, rows - 1, 1);
    }

    /**
     * One row of the menu: select starts, ends or steps the row; left and right step its value.
     */
    private final class MenuTask extends Task {
        private final int row;

        MenuTask(int row) {
            this.row = row;
        }

        public final void execute() {
            if (row == ROW_START)
                startGame();
            else if (row == ROW_EXIT)
                exit();
            else
                changeSetting(row, 1);
        }

        /**
         * Left and right send +1 or -1; on START and EXIT changeSetting ignores them.
         */
        public final void execute(int value) {
            changeSetting(row, value);
        }
    }
}
