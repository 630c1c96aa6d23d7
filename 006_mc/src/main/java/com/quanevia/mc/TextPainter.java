package com.quanevia.mc;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文字处理类
 */

final class TextPainter {

	public TextPainter() {
	}

	// 文字、坐标、宽、高、文字色、字体
	public static void drawWrapped(Graphics g, String text, int tx, int ty, int framew, int frameh, int color, Font font) {
		g.setFont(font);
		g.setColor(color);
		
		Vector v = wrapText(text, g.getFont(), framew, " ,?!");
		// lineCount is shared by all callers and holds the line count of the latest call only.
		lineCount = v.size();

		int lineheight = g.getFont().getHeight();

		for (int i = 0; i < v.size(); ++i) {
			// Lines are centred on tx and spaced one font height apart.
			g.drawString((String) (v.elementAt(i)), tx, ty + lineheight
					* i, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// 换行顺序
	private static Vector wrapText(String s, Font font, int allowedwidth, String wordBreakCharacters) {
		// thissize: 上一行的长度，作为下一行的起始估计
		int thissize = 1, lastsize = 0;

		Vector strings = new Vector();
		try {
			while (!s.equals("")) {
				int carage = s.indexOf("\n");
				// An embedded newline is used only if the text before it fits the width.
				if (carage > 0) {
					if (font.stringWidth(s.substring(0, carage)) > allowedwidth) {
						carage = -1;
					}
				}
				if (carage == -1) {
					int size;
					if (thissize > s.length()) {
						size = s.length();
					} else {
						size = thissize;
						int step = font.stringWidth(s.substring(0, size)) > allowedwidth ? -1 : 1;
						if (size < s.length()) {
							// Steps size up or down until it is the longest prefix that fits, or
							// until it reaches the end of the text.
							while ((font.stringWidth(s.substring(0, size)) > allowedwidth
									|| font.stringWidth(s.substring(0, size + 1)) <= allowedwidth)
									&& (size += step) != s.length()) {
							}
						}
					}

					if (!wordBreakCharacters.equals("")) {
						int oldsize = size;
						if (size < s.length()) {
							// Backs off to the last break character. If there is none, the
							// width-fit size is kept.
							do {
								if (wordBreakCharacters.indexOf(s.substring(
										size - 1, size)) != -1) {
									break;
								}
								if (--size != 0)
									continue;
								size = oldsize;
								break;
							} while (true);
						}
					}
					carage = size;
				}
				thissize = carage;
				strings.addElement(s.substring(0, carage));
				if (carage == s.length()) {
					s = "";
				} else {
					s = s.substring(carage);
					// Drops a leading newline so the next line does not start with it.
					if (s.substring(0, 1).equals("\n")) {
						s = s.substring(1);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("getSubsection:" + e);
		}
		return strings;
	}

	public static int lineCount = 0;
}
