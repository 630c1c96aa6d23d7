/*
 * Keeps a single pending key index that press sets and that isPressed consumes or release clears;
 * a newer press overwrites one not yet checked.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class KeyInput {
    private static int mappedKey;

    static {
        Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
    }

    static {
        mappedKey = -1;
    }

    /**
     * Maps a key code to an internal key index and stores it.
     */
    public static void press(int keyCode) {
        // The absolute value folds negative codes onto positive ones, so -3 and 3 both map to
        // index 2.
        int keyNum = Math.abs(keyCode);
        mappedKey = -1;
        switch (keyNum) {
            case 1: mappedKey = 0; break;
            case 2: mappedKey = 1; break;
            case 3: mappedKey = 2; break;
            case 4: mappedKey = 3; break;
            case 5: mappedKey = 4; break;
        }
        if (mappedKey < 0) {
            switch (keyNum) {
                case 7: mappedKey = 10; break;
                case 6: mappedKey = 9; break;
                case 42: mappedKey = 22; break;
                case 35: mappedKey = 21; break;
            }
            if (mappedKey < 0) {
                // Codes 0x30 to 0x39 map to 11 to 20, e.g. 0x35 gives 16; any other unmatched code
                // leaves -1.
                if (keyNum >= 0x30 && keyNum <= 0x39) {
                    mappedKey = keyNum - 0x30 + 11;
                } else {
                    mappedKey = -1;
                }
            }
        }
    }

    /**
     * Returns whether the stored key index matches the given one,
     * clearing it when it does.
     */
    public static final boolean isPressed(int keyIndex, boolean flag) {
        // A match clears the slot, so a second check for the same key returns false until the next
        // press.
        boolean result = mappedKey == keyIndex;
        if (result) {
            mappedKey = -1;
        }
        return result;
    }

    public static void release() {
        mappedKey = -1;
    }
}
