/*
 * Reveals text one character per render call inside a fixed area. setText must run first: it
 * splits the text into lines at line breaks and where the width would pass the area, storing each
 * line's start and end offsets. render moves the visible count forward and the current line with
 * it. When the shown lines no longer fit the area height, it scrolls by moving firstLine. reset
 * clears all of this for reuse.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TypewriterText {
	private Font font;

	public String text;

	private short[] lineEnds;

	private short[] lineStarts;

	private int currentLine;

	private int firstLine;

	private int lineHeight;

	private int posX;

	private int posY;

	private int maxWidth;

	private int areaHeight;

	private int visibleChars;

	private int totalChars;

	public final void reset() {
		this.lineEnds = null;
		this.lineStarts = null;
		this.text = null;
		this.font = null;
		this.currentLine = 0;
		this.firstLine = 0;
		this.lineHeight = 0;
		this.posX = 0;
		this.posY = 0;
		this.maxWidth = 0;
		this.areaHeight = 0;
		this.visibleChars = 0;
		this.totalChars = 0;
	}

	public final void setText(String text, Font font, int x, int y, int width, int height) {
		this.text = text;
		this.font = font;
		this.posX = x;
		this.posY = y;
		this.maxWidth = width;
		this.areaHeight = height;
		this.totalChars = text.length();
		this.lineHeight = GraphicsUtil.lineHeight;

		int charsPerLine = maxWidth / GraphicsUtil.charWidth;
		int estimatedLines;
		int unused = 0;

		estimatedLines = totalChars / charsPerLine;
		// Sized at least totalChars + 1, so the arrays hold enough entries even if every character
		// starts a new line.
		lineStarts = new short[Math.max(estimatedLines * 3 / 2 + 10, totalChars + 1)];
		this.lineEnds = new short[Math.max(estimatedLines * 3 / 2 + 10, totalChars + 1)];
		this.lineStarts[0] = 0;
		int lineIndex = 0;

		// Break at line feeds and wherever the line would get wider than the area
		for (short pos = 0; pos < this.totalChars; pos++) {
			char current;
			if ((current = this.text.charAt(pos)) != '\r' && current != '\n') {
				// Each character adds 5 px of spacing to the font width. Line ends are exclusive
				// substring ends, so the character at pos - 1 opens the next line instead of
				// closing this one.
				if (font.substringWidth(this.text, this.lineStarts[lineIndex], pos - this.lineStarts[lineIndex]) + (pos - this.lineStarts[lineIndex]) * 5 > maxWidth) {
					lineEnds[lineIndex++] = (short) (pos - 1);
					lineStarts[lineIndex] = (short) (pos - 1);
				}
			} else {
				// The line ends at the break character, and the next line starts after it, so line
				// breaks are never drawn.
				lineEnds[lineIndex++] = pos;
				lineStarts[lineIndex] = (short) (pos + 1);
			}
		}
		// The last line always ends at the text length.
		lineEnds[lineIndex] = (short) this.totalChars;
	}

	public final void render(Graphics graphics, int color) {
		// Exactly one more character per call, capped at the text length.
		this.visibleChars++;
		if (this.visibleChars >= this.totalChars) {
			this.visibleChars = this.totalChars;
		}
		// Moves at most one line per call. With a line height of 16 and an area height of 48, a
		// fourth line gives 16 * 4 = 64 > 48, so firstLine goes to 1.
		if (this.visibleChars > lineEnds[this.currentLine]) {
			this.currentLine++;
			if (lineHeight * (this.currentLine - this.firstLine + 1) > this.areaHeight) {
				this.firstLine++;
			}
		}
		graphics.setColor(color);
		graphics.setFont(this.font);
		for (int line = this.firstLine; line <= this.currentLine; line++) {
			// Each line is cut at the visible count, so the current line is drawn only partly
			// while earlier lines are drawn in full.
			GraphicsUtil.drawText(graphics, this.text.substring(this.lineStarts[line], this.lineEnds[line] < this.visibleChars ? this.lineEnds[line] : this.visibleChars),
					this.posX, this.posY + lineHeight * (line - this.firstLine), this.maxWidth, this.areaHeight, 0, 1, 0);
		}
	}
}
