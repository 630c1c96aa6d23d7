/*
 * A single-slot key buffer: setKeyCode turns a raw key code into a small game key number, and
 * consumeKey tests that number and clears it on a match.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * 键盘操作
 * 
 * 
 */
public final class KeyMap {
    /**
     * -1 means no key is pending; each new key replaces the previous one unread.
     */
    private static int pressedKey = -1;
    static {
        Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
        new Hashtable();

    }

    /**设置键值*/
    public static void setKeyCode(int keyCode) {
        // Taking the absolute value lets negative device codes map like positive ones, so -3 gives
        // 2. Codes 1–5 map to 0–4, 6 to 9, 7 to 10, '#' to 21, '*' to 22, and '0'–'9' to 11–20
        // ('5' is 53, which gives 16); anything else gives -1.
        int code = Math.abs(keyCode);
        KeyMap.pressedKey = ((code == 1) ? 0 : (code == 2) ? 1 : (code == 3) ? 2
                : (code == 4) ? 3 : (code == 5) ? 4 : -1);
        //考虑数字键和*、#键
        if (KeyMap.pressedKey < 0)
            KeyMap.pressedKey = ((code == 6) ? 9 : (code == 7) ? 10
                    : (code == Canvas.KEY_POUND) ? 21 : (code == Canvas.KEY_STAR) ? 22
                    : (code < Canvas.KEY_NUM0 || code > Canvas.KEY_NUM9) ? -1 : 11 + (code - Canvas.KEY_NUM0));
    }

    /**查询是否为指定的键盘事件，匹配时清除该事件*/

    public static final boolean consumeKey(int key, boolean clear) {
        // A match clears the slot, so one key press satisfies only one query.
        boolean matched = KeyMap.pressedKey == key;
        if (matched)
            KeyMap.pressedKey = -1;
        return matched;
    }
}
