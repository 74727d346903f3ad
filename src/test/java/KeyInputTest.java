/*
 * Checks that a held key reports its direction at once, then reports nothing until a first delay
 * passes, then repeats.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyInputTest {
    @Test
    public void aHeldDigitKeyWaitsTheFirstDelayBeforeRepeating() throws InterruptedException {
        // Set up as GameController does: digits press direction bits, which repeat.
        KeyInput keys = new KeyInput();
        keys.useAltKeyMasks();
        keys.repeatMask = 0xF000;
        keys.pressKey(2);
        keys.update();
        assertEquals(2, keys.getPrimaryDirection());
        // At 150 ms the delay has not yet passed, so the direction reads -1.
        Thread.sleep(150);
        keys.update();
        assertEquals(-1, keys.getPrimaryDirection());
        // By 350 ms in total the delay has passed and the held key repeats.
        Thread.sleep(200);
        keys.update();
        assertEquals(2, keys.getPrimaryDirection());
    }
}
