/*
 * Runs the game on a MIDP GameCanvas: the constructor builds the layout, Renderer, KeyInput and
 * GameController, and run drives a fixed-step loop. Each frame updates KeyInput, advances
 * GameController by frameDelay milliseconds and flushes the Renderer, then yields until the
 * frame's deadline. Key events and soft-key commands are turned into KeyInput indexes, which is
 * all the controller reads. When the controller stops running, the loop ends and the MIDlet is
 * destroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameView
        extends GameCanvas
        implements Runnable, CommandListener {
    private BoardLayout layout;
    private Renderer renderer;
    private KeyInput keyState;
    private GameController game;
    /**
     * Frame length in milliseconds, also passed as the step to GameController.update whatever time
     * the frame really took.
     */
    private int frameDelay = 50;

    public GameView() {
        super(false);
        layout = new BoardLayout(getWidth(), getHeight(), 11, 11);
        renderer = new Renderer(layout, this, getGraphics());
        keyState = new KeyInput();
        game = new GameController(layout, renderer, keyState);
        setCommandListener(this);
        renderer.refreshCommands();
    }

    public final void run() {
        game.start();
        do {
            // The deadline is set before the work, so work time counts toward the frame; a frame
            // that overruns still yields once before the next one.
            long deadline = System.currentTimeMillis() + frameDelay;
            keyState.update();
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
            // Closes the application through the MIDlet held in Rev2.instance.
            Rev2.instance.destroyApp(false);
            Rev2.instance.notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        keyState.pressKey(mapKey(keyCode));
    }

    public final void keyReleased(int keyCode) {
        keyState.releaseKey(mapKey(keyCode));
    }

    public final void commandAction(Command c, Displayable disp) {
        // Commands become key taps: press and release in one call still trigger, because pressKey
        // keeps the press until KeyInput.update reads it. Priority 0 taps index 18, priority 1
        // taps index 19.
        if (c.getPriority() == 0) {
            keyState.pressKey(18);
            keyState.releaseKey(18);
        } else if (c.getPriority() == 1) {
            keyState.pressKey(19);
            keyState.releaseKey(19);
        }
    }

    /**
     * Digits keep their value, pound and star give 10 and 11, and other codes go through
     * getGameAction: UP, LEFT, RIGHT, DOWN and FIRE give 12 to 16, GAME_C and GAME_D give 20 and
     * 21. Unknown codes give -1, which pressKey and releaseKey ignore.
     */
    private int mapKey(int keyCode) {
        int key;
        switch (keyCode) {
            case 11:
            case -8:
            case 0:
                key = 17;
                break;
            case KEY_NUM0:
                key = 0;
                break;
            case KEY_NUM1:
                key = 1;
                break;
            case KEY_NUM2:
                key = 2;
                break;
            case KEY_NUM3:
                key = 3;
                break;
            case KEY_NUM4:
                key = 4;
                break;
            case KEY_NUM5:
                key = 5;
                break;
            case KEY_NUM6:
                key = 6;
                break;
            case KEY_NUM7:
                key = 7;
                break;
            case KEY_NUM8:
                key = 8;
                break;
            case KEY_NUM9:
                key = 9;
                break;
            case KEY_POUND:
                key = 10;
                break;
            case KEY_STAR:
                key = 11;
                break;
            default:
                switch (key = getGameAction(keyCode)) {
                    case FIRE:
                        key = 16;
                        break;
                    case DOWN:
                        key = 15;
                        break;
                    case RIGHT:
                        key = 14;
                        break;
                    case LEFT:
                        key = 13;
                        break;
                    case UP:
                        key = 12;
                        break;
                    case GAME_D:
                        key = 21;
                        break;
                    case GAME_C:
                        key = 20;
                        break;
                    default:
                        key = -1;
                        break;
                }
                break;
        }
        return key;
    }
}
