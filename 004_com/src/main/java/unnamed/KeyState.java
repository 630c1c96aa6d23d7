/*
 * Turns a raw key code into a single pending key slot. setKey() overwrites the slot, hasKey()
 * tests it, and consumeKey() clears it only when it matches. A later key press replaces an earlier
 * key that was never consumed.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

final public class KeyState {

	private static int pendingKey = -1;

	private static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	private static final Hashtable fame = new Hashtable();

	public static void setKey(int code) {
		// The absolute value is used, so -3 and 3 both map to pending key 2.
		int k = Math.abs(code);
		switch (k) {
			case 1:
				pendingKey = 0;
				break;
			case 2:
				pendingKey = 1;
				break;
			case 3:
				pendingKey = 2;
				break;
			case 4:
				pendingKey = 3;
				break;
			case 5:
				pendingKey = 4;
				break;
			default:
				pendingKey = -1;
				break;
		}

		// Only reached when codes 1 to 5 did not match. For example, code 6 maps to 9, '#' to 21,
		// '*' to 22, and the digit character '3' to 11 + 3 = 14. Any other code clears the slot to
		// -1.
		if (pendingKey < 0) {
			switch (k) {
				case 6:
					pendingKey = 9;
					break;
				case 7:
					pendingKey = 10;
					break;
				case '#':
					pendingKey = 21;
					break;
				case '*':
					pendingKey = 22;
					break;
				default:
					if (k >= '0' && k <= '9') {
						pendingKey = 11 + (k - '0');
					} else {
						pendingKey = -1;
					}
			}
		}
	}

	public static final boolean hasKey() {
		return pendingKey >= 0;
	}

	/**
	 * Returns true and clears the slot only when the pending key equals code. A mismatch leaves
	 * the pending key in place for a later check.
	 */
	public static final boolean consumeKey(int code, boolean isKeycode) {
		boolean match = (pendingKey == code);
		if (match) {
			pendingKey = -1;
		}
		return match;
	}
}
