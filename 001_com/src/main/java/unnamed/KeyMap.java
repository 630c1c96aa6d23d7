package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * 键盘操作
 * 
 * 
 */
public final class KeyMap {
    private static int pressedKey = -1;
    static {
        Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
        new Hashtable();

    }

    /**设置键值*/
    public static void setKeyCode(int keyCode) {
        // Codes are taken as absolute values, so negative and positive codes of the same key map
        // alike.
        int j = Math.abs(keyCode);
        // Codes 1 to 5 become 0 to 4; 6 and 7 become 9 and 10; 35 and 42 become 21 and 22; digits
        // 48 to 57 become 11 to 20; anything else -1.
        KeyMap.pressedKey = ((j == 1) ? 0 : (j == 2) ? 1 : (j == 3) ? 2
                : (j == 4) ? 3 : (j == 5) ? 4 : -1);
        //考虑数字键和*、#键
        if (KeyMap.pressedKey < 0)
            KeyMap.pressedKey = ((j == 6) ? 9 : (j == 7) ? 10
                    : (j == 35) ? 21 : (j == 42) ? 22
                    : (j < 48 || j > 57) ? -1 : 11 + (j - 48));
    }

    /**查询是否为指定的键盘事件，匹配时清除该事件*/

    public static final boolean consumeKey(int key, boolean clear) {
        // A match always clears the key, whatever clear says, so each press is seen once.
        boolean p = KeyMap.pressedKey == key;
        if (p)
            KeyMap.pressedKey = -1;
        return p;
    }
}
