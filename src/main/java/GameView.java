import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game canvas and frame loop. It turns device keys and soft commands into logical KeyInput
 * indices.
 */
public final class GameView
        extends GameCanvas
        implements Runnable, CommandListener {
    private BoardLayout board;
    private Renderer renderer;
    private KeyInput keyState;
    private GameController game;
    private int frameDelay = 50;

    public GameView() {
        super(false);
        board = new BoardLayout(getWidth(), getHeight(), 11, 11);
        renderer = new Renderer(board, this, getGraphics());
        keyState = new KeyInput();
        game = new GameController(board, renderer, keyState);
        setCommandListener(this);
        renderer.refreshCommands();
    }

    public final void run() {
        game.start();
        do {
            // The frame deadline is fixed before the work is done, so a slow frame is not padded
            // further.
            long deadline = System.currentTimeMillis() + frameDelay;
            keyState.update();
            // It passes the nominal frame delay, not the measured elapsed time.
            game.update(frameDelay);
            renderer.flush();
            do {
                try {
                    Thread.yield();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (System.currentTimeMillis() < deadline);
        } while (game.isRunning());
        try {
            // Leaving the loop ends the application.
            Rev2.instance.destroyApp(false);
            Rev2.instance.notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int i) {
        keyState.pressKey(mapKey(i));
    }

    public final void keyReleased(int i) {
        keyState.releaseKey(mapKey(i));
    }

    public final void commandAction(Command c, Displayable disp) {
        // The command priority picks the logical key. A press immediately followed by a release
        // still triggers, because pressedKeys latches the press.
        if (c.getPriority() == 0) {
            keyState.pressKey(18);
            keyState.releaseKey(18);
        } else if (c.getPriority() == 1) {
            keyState.pressKey(19);
            keyState.releaseKey(19);
        }
    }

    /**
     * Returns a logical key 0-21, or -1 for keys with no mapping. The digit, '#' and '*' key codes
     * map directly; everything else falls back to game actions.
     */
    private int mapKey(int i) {
        int j;
        switch (i) {
            case 11:
            case -8:
            case 0:
                j = 17;
                break;
            case 48:
                j = 0;
                break;
            case 49:
                j = 1;
                break;
            case 50:
                j = 2;
                break;
            case 51:
                j = 3;
                break;
            case 52:
                j = 4;
                break;
            case 53:
                j = 5;
                break;
            case 54:
                j = 6;
                break;
            case 55:
                j = 7;
                break;
            case 56:
                j = 8;
                break;
            case 57:
                j = 9;
                break;
            case 35:
                j = 10;
                break;
            case 42:
                j = 11;
                break;
            default:
                switch (j = getGameAction(i)) {
                    case 8:
                        j = 16;
                        break;
                    case 6:
                        j = 15;
                        break;
                    case 5:
                        j = 14;
                        break;
                    case 2:
                        j = 13;
                        break;
                    case 1:
                        j = 12;
                        break;
                    case 12:
                        j = 21;
                        break;
                    case 11:
                        j = 20;
                        break;
                    default:
                        j = -1;
                        break;
                }
                break;
        }
        return j;
    }
}
