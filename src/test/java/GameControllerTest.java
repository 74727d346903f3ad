/*
 * Runs the whole program headless in this JVM and plays it through key codes and soft commands,
 * reading and setting GameController's private fields by reflection to see the screen, board,
 * players and settings. launch starts the MIDlet and waits for the title; each test then walks the
 * menu with key presses, each followed by a short sleep so frames can pass, and waits for state
 * changes by polling. After each test running is cleared and the test waits until the MIDlet has
 * ended, so the next launch starts fresh.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, in this JVM, and drives it with key codes
 * and soft commands as a user would.
 */
public class GameControllerTest {
    private GameView view;
    private Object game;

    private void launch(String... options) {
        // Cleared so the wait below sees this launch's MIDlet, not the last one.
        Rev2.instance = null;
        String[] args = new String[options.length + 3];
        args[0] = "--appclassloader";
        args[1] = "system";
        // Options go between the class loader flag and the MIDlet class name, which comes last.
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = "Rev2";
        Headless.main(args);
        waitFor("the MIDlet starts", () -> Rev2.instance != null
                && Display.getDisplay(Rev2.instance).getCurrent() instanceof GameView);
        view = (GameView) Display.getDisplay(Rev2.instance).getCurrent();
        game = get(view, "game");
        // The title has been drawn once start() has applied the settings.
        waitFor("the title shows", () -> (Integer) get(game, "ticks") > 0);
    }

    @After
    public void endGame() {
        // A launch that failed before reaching the controller leaves nothing to end.
        if (game == null)
            return;
        set(game, "running", false);
        // Clearing running ends the MIDlet through GameView without the save that exit does; the
        // wait lets it finish before the next launch.
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != Rev2.instance);
    }

    private static Object get(Object target, String name) {
        try {
            // Looks only at fields declared by the target's own class; reflective failures become
            // AssertionError and fail the test.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 5 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting until " + what);
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void waitForScreen(String screen) {
        // Reads the constant's value by name, e.g. PLAY is 2, then waits for state to match it.
        int wanted = (Integer) get(game, screen);
        waitFor("the screen is " + screen, () -> (Integer) get(game, "state") == wanted);
    }

    /** Presses and releases the key of a game action, then lets a few frames pass. */
    private void press(int gameAction) {
        int code = view.getKeyCode(gameAction);
        view.keyPressed(code);
        view.keyReleased(code);
        // Leaves time for the frames that notice the key.
        sleep(160);
    }

    private void softKey(int priority) {
        // Priority 0 comes as an OK command and 1 as CANCEL: here 0 selects and 1 goes back.
        view.commandAction(new Command(" ", priority == 0 ? Command.OK : Command.CANCEL, priority), view);
        sleep(160);
    }

    private void openMenu() {
        press(Canvas.FIRE);
        waitForScreen("MENU");
    }

    private Board board() {
        return (Board) get(game, "board");
    }

    @Test
    public void humanPlaysAgainstTheComputerWithTheKeys() {
        launch();
        openMenu();
        // Rows 1 and 2 are BLACK and WHITE; right on WHITE steps it from 0 to 1, while black stays
        // at 0 and is played with the keys.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        assertArrayEquals(new int[]{0, 1}, (int[]) get(game, "levels"));
        press(Canvas.UP);
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitForScreen("PLAY");
        Board board = board();
        assertEquals(6, board.discCount);

        // The cursor starts on the first legal move, (12, 4); down goes to (11, 5), a taken cell.
        press(Canvas.DOWN);
        assertEquals(11, get(game, "cursorX"));
        assertEquals(5, get(game, "cursorY"));
        // The cell is taken, so select plays nothing and black is still to move.
        press(Canvas.FIRE);
        sleep(200);
        assertEquals(6, board.discCount);
        assertEquals(1, board.currentPlayer);

        // Up from (11, 5) moves toward the middle column, back to (12, 4), which turns (13, 5).
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitFor("the human's move", () -> board.discCount == 7);
        assertEquals(1, board.getDisc(12, 4));
        assertEquals(5, board.getDiscCount(1));
        assertEquals(2, board.getDiscCount(-1));
        // White answers after the animation: it had 2, gains its disc and turns at least one, so
        // at least 4.
        waitFor("the computer's answer", () -> board.discCount == 8 && board.currentPlayer == 1);
        assertTrue(board.getDiscCount(-1) >= 4);
        assertEquals(8, board.getDiscCount(1) + board.getDiscCount(-1));
    }

    @Test
    public void backLeavesTheGameAndStopsAThinkingComputer() {
        launch();
        openMenu();
        for (int row = 1; row <= 2; row++) {
            press(Canvas.DOWN);
            // Left wraps each level from 0 to 7, so two computers play.
            press(Canvas.LEFT);
        }
        assertArrayEquals(new int[]{7, 7}, (int[]) get(game, "levels"));
        press(Canvas.UP);
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitForScreen("PLAY");
        Player[] players = (Player[]) get(game, "players");
        Thread[] worker = new Thread[1];
        // The one-element array carries the thread out of the lambda.
        waitFor("a computer thinks", () -> (worker[0] = (Thread) get(players[0], "worker")) != null
                || (worker[0] = (Thread) get(players[1], "worker")) != null);
        // Back stops the players and returns to the menu.
        softKey(1);
        waitForScreen("MENU");
        assertFalse(worker[0].isAlive());
    }

    @Test
    public void settingsAreKeptAndExitEndsTheMidlet() {
        // Removes MicroEmulator's stored files under the home directory so the file record store
        // starts empty.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        launch("--rms", "file");
        openMenu();
        // Four steps down reach NUMBER; right on it, then on SCREEN below, each saves at once.
        for (int row = 1; row <= 4; row++)
            press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        assertArrayEquals(new byte[]{0, 0, 0, 2, 1}, Rev2.loadData());
        // Row 6 is EXIT; soft key 0 selects it, which saves and ends the program.
        press(Canvas.DOWN);
        softKey(0);
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != Rev2.instance);
        assertFalse((Boolean) get(game, "running"));

        Rev2 first = Rev2.instance;
        // A second launch on the same store must read the saved modes back.
        launch("--rms", "file");
        assertNotSame(first, Rev2.instance);
        Renderer renderer = (Renderer) get(game, "renderer");
        assertEquals(2, renderer.drawMode);
        assertEquals(1, renderer.screenMode);
    }

    private static void deleteTree(File file) {
        // Children go first, since File.delete does not remove a directory that still has entries;
        // listFiles is null for a plain or missing file.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
