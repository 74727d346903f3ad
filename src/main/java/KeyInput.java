/**
 * Turns key events into per-frame press, repeat and direction signals. pressKey and releaseKey set
 * bits in heldKeys and pressedKeys through keyMasks as events arrive, and update, called once a
 * frame, derives triggeredKeys and auto-repeats from them. Directions are read after update from
 * the bits triggered or repeated that frame and cached until the next update. Timers are kept per
 * bit, not per key.
 */
public final class KeyInput {
    /**
     * Bits that auto-repeat while held; zero by default, so nothing repeats until it is set.
     */
    public int repeatMask = 0;
    private int firstRepeatDelay = 300;
    private int repeatDelay = 100;
    private int heldKeys;
    private int pressedKeys;
    private int prevHeldKeys;
    public int triggeredKeys;
    private int repeatFired;
    private int primaryDirCache;
    private int secondaryDirCache;
    private long lastTickTime;
    private int[] keyMasks = new int[22];
    private int[] keyTimers = new int[22];

    public KeyInput() {
        reset();
        initKeyMasks();
    }

    public final void reset() {
        heldKeys = 0;
        pressedKeys = 0;
        prevHeldKeys = 0;
        triggeredKeys = 0;
        repeatFired = 0;
        for (int i = 0; i < keyTimers.length; i++)
            keyTimers[i] = 0;
        primaryDirCache = -1;
        secondaryDirCache = -1;
        lastTickTime = System.currentTimeMillis();
    }

    public final void setKeyMask(int keyIndex, int mask) {
        if (keyIndex < 0 || 22 <= keyIndex) return;
        keyMasks[keyIndex] = mask;
    }

    public final void initKeyMasks() {
        for (int i = 0; i < 22; i++)
            keyMasks[i] = 1 << i;
    }

    // Maps the numeric keys 1-9 onto direction bits (including diagonals)
    public final void useAltKeyMasks() {
        // Key 1's mask 12288 is 4096|8192, the bits of indexes 12 and 13 that mapKey gives UP and
        // LEFT, so secondary direction reads 3; key 5 gets index 16's bit, the FIRE one.
        keyMasks[1] = 12288;
        keyMasks[2] = 4096;
        keyMasks[3] = 20480;
        keyMasks[4] = 8192;
        keyMasks[5] = 65536;
        keyMasks[6] = 16384;
        keyMasks[7] = 40960;
        keyMasks[8] = 32768;
        keyMasks[9] = 49152;
    }

    public final boolean isTriggered(int keyIndex) {
        return (triggeredKeys & 1 << keyIndex) != 0;
    }

    private int combinedKeys() {
        return repeatFired | triggeredKeys;
    }

    public final int getPrimaryDirection() {
        if (primaryDirCache < 0) {
            // Only straight directions: each group joins a cursor bit with a digit key's default
            // bit (8208 is LEFT's bit plus key 4's). Opposite bits cancel, so UP+LEFT+RIGHT reads
            // 2, while two perpendicular bits give -1.
            int k = combinedKeys();
            int dirBits = 0;
            if ((k & 8208) != 0) dirBits = 8192;
            if ((k & 16448) != 0) dirBits |= 0x4000;
            if ((k & 4100) != 0) dirBits |= 0x1000;
            if ((k & 33024) != 0) dirBits |= 0x8000;
            int dir;
            switch (dirBits) {
                case 4096:
                case 28672:
                    dir = 2;
                    break;
                case 32768:
                case 57344:
                    dir = 6;
                    break;
                case 8192:
                case 45056:
                    dir = 4;
                    break;
                case 16384:
                case 53248:
                    dir = 0;
                    break;
                default:
                    dir = -1;
                    break;
            }
            primaryDirCache = dir;
        }
        return primaryDirCache;
    }

    public final int getSecondaryDirection() {
        if (secondaryDirCache < 0) {
            int k = combinedKeys();
            int dirBits = 0;
            // Digits 1, 3, 7 and 9 feed two groups each, and perpendicular pairs become diagonals:
            // UP with RIGHT (20480) gives 1, DOWN with LEFT (40960) gives 5; none or all four give
            // -1.
            if ((k & 8338) != 0) dirBits = 8192;
            if ((k & 16968) != 0) dirBits |= 0x4000;
            if ((k & 4110) != 0) dirBits |= 0x1000;
            if ((k & 33664) != 0) dirBits |= 0x8000;
            int dir;
            switch (dirBits) {
                case 0:
                case 61440:
                default:
                    dir = -1;
                    break;
                case 4096:
                case 28672:
                    dir = 2;
                    break;
                case 32768:
                case 57344:
                    dir = 6;
                    break;
                case 8192:
                case 45056:
                    dir = 4;
                    break;
                case 40960:
                    dir = 5;
                    break;
                case 16384:
                case 53248:
                    dir = 0;
                    break;
                case 20480:
                    dir = 1;
                    break;
                case 12288:
                    dir = 3;
                    break;
                case 49152:
                    dir = 7;
                    break;
            }
            secondaryDirCache = dir;
        }
        return secondaryDirCache;
    }

    /**
     * Directions run 0 to 7 anticlockwise from right with y growing down: 0 is (1,0), 2 is (0,-1),
     * 5 is (-1,1); -1 gives (0,0).
     */
    public static int getDeltaX(int dir) {
        int dx = (dir == 1 || dir == 0 || dir == 7 ? 1 : 0);
        dx += (dir == 3 || dir == 4 || dir == 5 ? -1 : 0);
        return dx;
    }

    public static int getDeltaY(int dir) {
        int dy = (dir == 3 || dir == 2 || dir == 1 ? -1 : 0);
        dy += (dir == 5 || dir == 6 || dir == 7 ? 1 : 0);
        return dy;
    }

    public final void pressKey(int keyIndex) {
        if (keyIndex < 0 || 22 <= keyIndex) return;
        int mask = keyMasks[keyIndex];
        // Each bit of the key's mask has its timer. A fresh press waits the longer first delay before
        // repeating; a press that comes while the bit is still held waits only the shorter delay.
        for (int i = 0; i < 22; i++)
            if ((mask & 1 << i) != 0)
                keyTimers[i] = (heldKeys & 1 << i) == 0 ? firstRepeatDelay : repeatDelay;
        heldKeys |= mask;
        // pressedKeys keeps the press until update, so a key pressed and released between two
        // updates still triggers once.
        pressedKeys |= mask;
    }

    public final void releaseKey(int keyIndex) {
        if (keyIndex < 0 || 22 <= keyIndex) return;
        int mask = keyMasks[keyIndex];
        // Bits shared with another key's mask are cleared too, even while that key is down.
        heldKeys &= ~mask;
    }

    public final void update() {
        long now = System.currentTimeMillis();
        int dt = (int) (now - lastTickTime);
        lastTickTime = now;
        // & binds tighter than |, so this is pressedKeys plus bits that went down since the last
        // update.
        triggeredKeys = pressedKeys | (heldKeys ^ prevHeldKeys) & heldKeys;
        prevHeldKeys = heldKeys;
        pressedKeys = 0;
        repeatFired = 0;
        for (int i = 0; i < 22; i++) {
            int mask = 1 << i;
            if ((repeatMask & mask) != 0)
                if ((heldKeys & mask) != 0) {
                    keyTimers[i] -= dt;
                    if (keyTimers[i] <= 0) {
                        repeatFired |= mask;
                        // prevHeldKeys now equals heldKeys, so a held bit reloads with
                        // repeatDelay: on 50 ms frames a repeating key fires after 300 ms, then
                        // every 100 ms.
                        keyTimers[i] = (prevHeldKeys & mask) == 0 ? firstRepeatDelay : repeatDelay;
                    }
                } else {
                    keyTimers[i] = 0;
                }
        }
        primaryDirCache = -1;
        secondaryDirCache = -1;
    }
}
