/*
 * Draws the game's boxes and menus on a Graphics in fixed colours. The shape methods each fill and
 * outline a rectangle. drawBubble and drawMenu size a framed box around their text, centre it on a
 * point and then write the lines, and drawMenu marks the selected row with drawPanel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The UI skin: backdrops, framed boxes, panels, bubbles and menus drawn in the game's colours. */
public final class UiSkin {
    /**
     * BACK fills backdrops and framed boxes, BORDER outlines them, and ROW fills the default row
     * panel, which includes the selected menu row.
     */
    private static final int BACK = 0x1c2c48, BORDER = 0xc8a050, ROW = 0x2c4068;

    /** Full backdrop. */
    public void drawTile(Graphics g, int x, int y, int w, int h) {
        g.setColor(BACK);
        g.fillRect(x, y, w, h);
        g.setColor(0x24365a);
        // Lines drawn every 8 px, starting at the top edge, give the backdrop its stripes.
        for (int i = y; i < y + h; i += 8) g.drawLine(x, i, x + w - 1, i);
    }

    /** Framed box: dark fill, double gold border. */
    public void drawFramed(Graphics g, int x, int y, int w, int h) {
        g.setColor(BACK);
        g.fillRect(x, y, w, h);
        g.setColor(BORDER);
        // Given w-1 and h-1, drawRect covers exactly w by h pixels, so the outline stays inside
        // the box. The inner border is inset 2 px on each side and is skipped for boxes 6 px or
        // smaller on either side.
        g.drawRect(x, y, w - 1, h - 1);
        if (w > 6 && h > 6) g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /** Row panel: lighter fill, single border. */
    public void drawPanel(Graphics g, int x, int y, int w, int h) {
        drawPanel(g, x, y, w, h, ROW, null);
    }

    public void drawPanel(Graphics g, int x, int y, int w, int h, int color, String title) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(BORDER);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void drawHighlight(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffff00);
        // The rectangle sits one pixel outside the area on every side.
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    /** Darkens the area (half-transparent black). */
    public void drawShade(Graphics g, int x, int y, int w, int h) {
        // Empty or negative areas return early, because createRGBImage needs a positive width and
        // height.
        if (w <= 0 || h <= 0) return;
        int[] rgb = new int[w * h];
        // Black at alpha 0x80 halves the brightness of whatever lies beneath, and a new image is
        // built on every call.
        for (int i = 0; i < rgb.length; i++) rgb[i] = 0x80000000;
        g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawBanner(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x582818);
        g.fillRect(x, y, w, h);
        g.setColor(BORDER);
        // Only the bottom edge gets a border line.
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }

    public void drawSeparator(Graphics g, int x, int y, int w, int h) {
        g.setColor(BORDER);
        g.fillRect(x, y, w, h);
    }

    /** Speech bubble centred on (cx, cy), text wrapped to w. */
    public void drawBubble(Graphics g, String text, int cx, int cy, int w, int color) {
        // Text wraps 10 px narrower than the box, which leaves 5 px of padding on each side.
        String[] lines = GraphicsUtil.wrapText(text, w - 10, GraphicsUtil.fontSize);
        // For example, three lines at lineHeight 14 give a box 52 px tall, so its top is at cy -
        // 26.
        int h = lines.length * GraphicsUtil.lineHeight + 10;
        int x = cx - w / 2, y = cy - h / 2;
        drawFramed(g, x, y, w, h);
        g.setFont(GraphicsUtil.font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x + 5, y + 5 + i * GraphicsUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    /** Menu box centred on (cx, cy) with an optional title; row selected is highlighted. */
    public void drawMenu(Graphics g, String title, String[] items, int cx, int cy, int w, int rowHeight, int selected) {
        int top = title == null ? 0 : rowHeight;
        // For example, a title, three items and rowHeight 20 give h = 20 + 60 + 8 = 88.
        int h = top + items.length * rowHeight + 8;
        int x = cx - w / 2, y = cy - h / 2;
        drawFramed(g, x, y, w, h);
        g.setFont(GraphicsUtil.font);
        if (title != null) {
            g.setColor(0xffcc00);
            g.drawString(title, cx, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < items.length; i++) {
            int ry = y + 4 + top + i * rowHeight;
            if (i == selected) drawPanel(g, x + 4, ry, w - 8, rowHeight);
            g.setColor(0xffffff);
            // Each item is centred vertically in its row by half of the spare height; a row of 20
            // with font height 14 gives a 3 px offset.
            g.drawString(items[i], cx, ry + (rowHeight - GraphicsUtil.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
