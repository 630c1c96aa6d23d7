/*
 * Breaks a string into lines no wider than 180 px and draws them centered at x 120, one font
 * height apart, starting from y. drawWrapped sets the font and a fixed color, calls wrapText,
 * stores the line count in lineCount, then draws each line. wrapText cuts at a newline when the
 * text before it fits. Otherwise it searches for the longest prefix that fits, starting from the
 * previous cut, then backs up to the last break character.
 */
package com.quanevia.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextWrapper {
	public static int lineCount = 0; // number of wrapped lines after last call

	public TextWrapper() {
	}

	public static void drawWrapped(Graphics g, String text, int x, int y,
			int width, int textColor, int align, Font font) {
		g.setFont(font);
		g.setColor(2884355);
		Vector lines = wrapText(text, g.getFont(), 180, " ,?!"); // 180px wrap width
		TextWrapper.lineCount = lines.size();

		for (int line = 0; line < lines.size(); ++line) {
			g.drawString((String) lines.elementAt(line), 120, y + g.getFont()
					.getHeight() * line, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private static Vector wrapText(String text, Font font, int maxWidth,
			String breakChars) {
		Vector lines = new Vector();
		String rest = text;
		int lastCut = 1;

		try {
			while (!rest.equals("")) {
				int cut = rest.indexOf("\n");
				// A leading newline (cut 0) skips the search and yields an empty line.
				if (cut > 0 && font.stringWidth(rest.substring(0, cut)) > maxWidth) {
					cut = -1;
				}

				search: {
					if (cut == -1) {
						if (font.stringWidth(rest) <= maxWidth) {
							cut = rest.length();
						} else {
							// The search starts at the previous line's length and steps down while
							// too wide, or up while one more character still fits; e.g. if 30
							// characters fit and lastCut is 25, it walks up to 30.
							cut = lastCut < rest.length() ? lastCut : rest.length() - 1;
							int step = font.stringWidth(rest.substring(0, cut)) > maxWidth ? -1 : 1;
							if (cut < rest.length()) {
								// move until the prefix fits and one more character would not
								while ((font.stringWidth(rest.substring(0, cut)) > maxWidth
										|| font.stringWidth(rest.substring(0, cut + 1)) <= maxWidth)
										&& (cut += step) != rest.length()) {
								}
							}
						}

						if (!breakChars.equals("")) {
							int widest = cut;
							if (cut < rest.length()) {
								do {
									// Backs up to just after the last space, comma, question mark
									// or exclamation mark; if there is none, the width cut stands.
									if (breakChars.indexOf(rest.substring(cut - 1, cut)) != -1) {
										break search;
									}
								} while (--cut != 0);
								cut = widest; // restore if never found
							}
						}
					}
				}

				lastCut = cut;
				lines.addElement(rest.substring(0, cut));
				if (cut == rest.length()) {
					rest = "";
					continue;
				}
				rest = rest.substring(cut);
				// A newline at the cut is dropped, so the next line does not start with it.
				if (rest.substring(0, 1).equals("\n")) {
					rest = rest.substring(1);
				}
			}

			return lines;
		} catch (Exception e) {
			System.out.println("getSubsection:" + e);
			return lines;
		}
	}
}
