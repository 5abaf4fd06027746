/*
 * Static helpers for a fixed 176x208 MIDP screen: frame-strip blitting, bitmap digits, wrapped and
 * scrolling text, tiled gauges, an item popup, and small random, array and string utilities. Every
 * text routine shares the static font and its derived metrics: wrapText measures rows with font,
 * and the drawers step rows by lineHeight. Each helper that narrows the clip saves the caller's
 * clip first and restores it before returning. The Random instance and the tip cursor are static,
 * so all callers share them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Static drawing and text helpers. */
public final class GraphicsUtil {
    /**
     * The metric fields below are computed once at class load, in declaration order, from this
     * font. Assigning a new font later does not update fontHeight, lineHeight, charWidth,
     * scrollStep or listRowHeight.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Passed to wrapText as its size argument, but wrapText measures with font and ignores size.
     */
    public static int fontSize = Font.SIZE_SMALL;
    public static int fontHeight = font.getHeight();
    /**
     * Row pitch of every text drawer; a 12 px font gives 14.
     */
    public static int lineHeight = fontHeight + 2;
    /** Width of one CJK character. */
    public static int charWidth = font.stringWidth("\u554a");
    public static int highlightColor = 0xffcc00;
    public static int markedColor = 0x00ff00;
    public static int defaultColor = 0xffffff;
    public static int textColor = 0xffff00;
    /**
     * Like listRowHeight below, this copies lineHeight once at load.
     */
    public static int scrollStep = lineHeight;
    public static int margin = 4;
    public static int listRowHeight = lineHeight + 4;
    private static final Random random = new Random();
    /**
     * Starts at 0, and nextTip increments before it reads, so the first tip returned is index 1
     * when there are several tips.
     */
    private static int tipIndex;

    public static Image loadImage(String path) {
        try {
            // Any failure, such as a missing resource or bad image data, returns null; the drawing
            // helpers ignore a null image.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        // Fills the whole fixed 176x208 screen, not the current clip or canvas size.
        g.fillRect(0, 0, 176, 208);
    }

    public static void resetClip(Graphics g) {
        // Sets the full screen as the clip, discarding any clip set before.
        g.setClip(0, 0, 176, 208);
    }

    /** Frame of a strip: orient 1 = frames side by side, 0 = stacked. */
    public static void drawClip(Graphics g, Image img, int x, int y, int fw, int fh, int frame, int orient) {
        // A zero frame size would divide by zero in the row and column counts below.
        if (img == null || fw <= 0 || fh <= 0) return;
        int sx, sy;
        if (orient == 0) {
            // Column-major: frames run down a column, then on to the next column. With rows=3 and
            // 16x16 frames, frame 5 gives sx=16, sy=32.
            int rows = Math.max(1, img.getHeight() / fh);
            sx = frame / rows * fw;
            sy = frame % rows * fh;
        } else {
            // Row-major: with cols=4, frame 5 gives sx=fw, sy=fh.
            int cols = Math.max(1, img.getWidth() / fw);
            sx = frame % cols * fw;
            sy = frame / cols * fh;
        }
        // A frame past the strip's end is skipped, so drawRegion is never asked to read outside
        // the image.
        if (sx + fw > img.getWidth() || sy + fh > img.getHeight()) return;
        g.drawRegion(img, sx, sy, fw, fh, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawFrameTransformed(Graphics g, Image img, int x, int y, int fw, int fh, int transform, int frame, int anchor) {
        if (img == null || fw <= 0 || fh <= 0) return;
        // Always row-major. Anchor 0 is mapped to TOP|LEFT.
        int cols = Math.max(1, img.getWidth() / fw);
        int sx = frame % cols * fw, sy = frame / cols * fh;
        if (frame < 0 || sy + fh > img.getHeight()) return;
        g.drawRegion(img, sx, sy, fw, fh, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
        if (img == null) return;
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** Draws value with a strip of equal glyphs (0-9, glyph 10 = '/'); returns the x after the last glyph. */
    public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int glyphs) {
        return drawDigits(g, digits, String.valueOf(value), x, y, glyphs);
    }

    /**
     * Glyph width is the strip width divided by glyphs, so a 110 px strip of 11 glyphs gives 10
     * px. A character outside 0..glyphs-1, such as '-', is skipped without advancing x.
     */
    private static int drawDigits(Graphics g, Image digits, String s, int x, int y, int glyphs) {
        if (digits == null) return x;
        int gw = digits.getWidth() / glyphs;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = c == '/' ? 10 : c - '0';
            if (d < 0 || d >= glyphs) continue;
            drawClip(g, digits, x, y, gw, digits.getHeight(), d, 1);
            x += gw;
        }
        return x;
    }

    /** Wrapped text in color from (x,y), rows lineHeight apart, not below y+h; returns the text height. */
    public static int drawText(Graphics g, String s, int x, int y, int w, int h, int color, int wrap, int scroll) {
        // wrap 0 only splits at '\n', with no width wrapping, so a '\r' stays in its row. Any
        // other value wraps to w.
        String[] lines = wrap == 0 ? split(s, "\n") : wrapText(s, w, fontSize);
        g.setColor(color);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            // Rows scrolled above y are not drawn, and the loop stops at the first row whose
            // bottom passes y+h. With y=50, scroll=14 and lineHeight 14, row 0 sits at 36 and is
            // skipped; row 1 is drawn at 50.
            int ly = y - scroll + i * lineHeight;
            if (ly + fontHeight > y + h) break;
            if (ly >= y) g.drawString(lines[i], x, ly, Graphics.TOP | Graphics.LEFT);
        }
        // Full content height, independent of scroll and h, so callers can bound their scroll.
        return lines.length * lineHeight;
    }

    /** Wrapped text in a clipped box shifted up by scroll; returns the scroll that shows its end. */
    public static int drawTextBox(Graphics g, String s, int x, int y, int w, int h, int color, int scroll) {
        String[] lines = wrapText(s, w, fontSize);
        // clipRect intersects with the current clip, so the caller's clip is saved here and
        // restored after drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setColor(color);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y - scroll + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
        // Zero or negative when the text fits. For example, 5 rows of 14 px in h=42 give 28.
        return lines.length * lineHeight - h;
    }

    /** Lines wrapped to w, each in its colour, shifted up by scroll and clipped; returns the text height. */
    public static int drawWrapped(Graphics g, String[] lines, int x, int y, int w, int h, int[] colors, int scroll) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setFont(font);
        // ty runs across all lines, so each source line's wrapped rows continue below the previous
        // line's rows.
        int ty = 0;
        for (int i = 0; lines != null && i < lines.length; i++) {
            String[] rows = wrapText(lines[i], w, fontSize);
            // A missing colors array or entry falls back to defaultColor.
            g.setColor(colors != null && i < colors.length ? colors[i] : defaultColor);
            for (int j = 0; j < rows.length; j++, ty += lineHeight)
                g.drawString(rows[j], x, y - scroll + ty, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
        return ty;
    }

    /** Marquee: s clipped to [x,x+w) shifted left by state; returns the next state. */
    public static int drawScrollText(Graphics g, int w, int x, int y, String s, int color, int state, boolean loop) {
        int tw = font.stringWidth(s);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, fontHeight);
        g.setColor(color);
        g.setFont(font);
        // Text that fits within w is drawn unshifted, whatever state holds.
        g.drawString(s, x - (tw <= w ? 0 : state), y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
        if (tw <= w) return 0;
        // The marquee advances 2 px per call.
        state += 2;
        // In loop mode, once the text has left the box entirely (state > tw), the restart at -w
        // makes it enter from the right edge. With tw=100 and w=60 the states run 0, 2, …, 100,
        // then -60.
        if (loop) return state > tw ? -w : state;
        // Without looping, the marquee jumps back to 0 once the text's end has reached the right
        // edge of the box.
        return state > tw - w ? 0 : state;
    }

    public static boolean intersects(int[] rect, int x, int y, int w, int h) {
        // rect holds {x, y, w, h}.
        return intersects(rect[0], rect[1], rect[2], rect[3], x, y, w, h);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only share an edge do not overlap, and a
        // zero-size box never overlaps anything.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static int divCeil(int a, int b) {
        // Rounds up for positive b and non-negative a; divCeil(10, 4) gives 3.
        return (a + b - 1) / b;
    }

    /** Uniform in [lo, hi], both inclusive. */
    public static int randomInt(int lo, int hi) {
        // When hi <= lo the result is lo. randomInt(1, 6) adds randomIndex(6) to 1, giving 1..6.
        return hi <= lo ? lo : lo + randomIndex(hi - lo + 1);
    }

    public static int randomIndex(int n) {
        // >>>1 clears the sign bit, so the remainder is never negative. n <= 0 yields 0.
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    public static boolean chance(int percent) {
        // percent 0 is never true, and 100 or more is always true.
        return randomIndex(100) < percent;
    }

    /** dir 0: previous, 1: next, wrapping within count. */
    public static int cycleIndex(int i, int count, int dir) {
        // From index 0, dir 0 wraps to count-1. Any dir other than 0 steps forward, wrapping from
        // count-1 to 0.
        if (dir == 0) return i <= 0 ? count - 1 : i - 1;
        return i >= count - 1 ? 0 : i + 1;
    }

    public static int[] grow(int[] a, int extra) {
        // A null array is treated as empty; the added slots are zero.
        int n = a == null ? 0 : a.length;
        int[] b = new int[n + extra];
        if (n > 0) System.arraycopy(a, 0, b, 0, n);
        return b;
    }

    public static int textWidth(String s) {
        return font.stringWidth(s);
    }

    /** Splits on a literal separator, keeping empty fields; never null. */
    public static String[] split(String s, String sep) {
        // A null input gives an empty array; otherwise the result has at least one element. "a,,b"
        // gives {"a", "", "b"}. sep must not be empty, since an empty sep would never move start
        // forward.
        if (s == null) return new String[0];
        Vector v = new Vector();
        int start = 0, i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            v.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        v.addElement(s.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Wraps to pixel width w with font, also at '\n'; never null. */
    public static String[] wrapText(String s, int w, int size) {
        Vector v = new Vector();
        // A null input is treated as "", which yields one empty row.
        if (s == null) s = "";
        int start = 0, width = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r') {
                v.addElement(s.substring(start, i));
                // A "\r\n" pair counts as one break.
                if (c == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n') i++;
                start = i + 1;
                width = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // The i > start test keeps at least one character per row, so a character wider than w
            // gets its own row.
            if (width + cw > w && i > start) {
                v.addElement(s.substring(start, i));
                start = i;
                width = 0;
            }
            width += cw;
        }
        // The last row is always added, so text ending in a newline gets a trailing empty row.
        v.addElement(s.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Each row a comma-separated int list. */
    public static int[][] toIntArrays(String[] rows) {
        if (rows == null) return null;
        int[][] out = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric field, for
            // example one left by a trailing comma.
            String[] f = split(rows[i].trim(), ",");
            out[i] = new int[f.length];
            for (int j = 0; j < f.length; j++) out[i][j] = Integer.parseInt(f[j].trim());
        }
        return out;
    }

    public static InputStream toInputStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    public static DataInputStream toDataStream(InputStream in) {
        return new DataInputStream(in);
    }

    /** Frame frameId of a sprite sheet with its top-left at (x, y). */
    public static void drawFrame(Graphics g, MapSprite s, int x, int y, int frameId) {
        // A null sheet or a negative frameId draws nothing.
        if (s != null && frameId >= 0) s.drawFrame(g, frameId, x, y);
    }

    /** Gauge width px wide: back frames bgL/bgM/bgR, fill cur/max of frames fillL/fillM/fillR (-1 = no cap), then "cur/max". */
    public static void drawBar(Graphics g, int x, int y, int width, int fillL, int fillM, int fillR,
            int bgL, int bgM, int bgR, MapSprite s, Image digits, int max, int cur) {
        // The background spans the full width; the fill is then drawn over it, clipped to its
        // share.
        drawGauge(g, s, x, y, width, bgL, bgM, bgR);
        // cur is capped at max. With width 60, cur 30 and max 120, fill is 15 px. A zero or
        // negative fill draws nothing.
        int fill = max <= 0 ? 0 : width * (cur < max ? cur : max) / max;
        if (fill > 0) {
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            // The clip height is taken from bgM's frame, so the fill frames are assumed to be no
            // taller.
            g.clipRect(x, y, fill, s.frameHeight(bgM, 0));
            drawGauge(g, s, x, y, width, fillL, fillM, fillR);
            g.setClip(cx, cy, cw, ch);
        }
        if (digits == null) return;
        String v = cur + "/" + max;
        // The strip holds 11 glyphs (0-9 and '/'). The text is centred in the bar both ways.
        int tw = v.length() * (digits.getWidth() / 11);
        drawDigits(g, digits, v, x + (width - tw) / 2, y + (s.frameHeight(bgM, 0) - digits.getHeight()) / 2, 11);
    }

    private static void drawGauge(Graphics g, MapSprite s, int x, int y, int width, int l, int m, int r) {
        // A cap index of -1 counts as zero width.
        int lw = l < 0 ? 0 : s.frameWidth(l, 0), rw = r < 0 ? 0 : s.frameWidth(r, 0), mw = s.frameWidth(m, 0);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // The middle frame is tiled under a clip so the last tile is cut at the right cap. The mw
        // > 0 test stops a zero-width frame from looping forever.
        g.clipRect(x + lw, y, width - lw - rw, s.frameHeight(m, 0));
        for (int i = x + lw; i < x + width - rw && mw > 0; i += mw) s.drawFrame(g, m, i, y);
        g.setClip(cx, cy, cw, ch);
        // The caps are drawn after the clip is restored, over the ends of the tiled middle.
        if (l >= 0) s.drawFrame(g, l, x, y);
        if (r >= 0) s.drawFrame(g, r, x + width - rw, y);
    }

    /** Info popup of item near cursor row y: icon, name and lines in colours, scrolling by itself; returns the next scroll state. */
    public static int drawItemInfo(Graphics g, Item item, MapSprite icons, int x, int y, int w, String[] lines, int[] colors, int scroll) {
        Vector rows = new Vector(), rowColors = new Vector();
        for (int i = 0; lines != null && i < lines.length; i++) {
            // Rows are wrapped at w-10 for 5 px padding on each side, and each row keeps its
            // source line's colour.
            String[] r = wrapText(lines[i], w - 10, fontSize);
            for (int j = 0; j < r.length; j++) {
                rows.addElement(r[j]);
                rowColors.addElement(new Integer(colors != null && i < colors.length ? colors[i] : defaultColor));
            }
        }
        // The header is as tall as the icon frame, but never shorter than one text row.
        int head = icons == null ? lineHeight : Math.max(lineHeight, icons.frameHeight(item.iconId, 0));
        // At most 4 body rows are shown; the rest are reached by scrolling.
        int shown = Math.min(rows.size(), 4);
        int h = 10 + head + shown * lineHeight;
        // The popup sits 20 px below y unless it would pass the 208 px bottom; then it sits above
        // y, clamped to the top.
        int by = y + 20 + h > 208 ? y - h : y + 20;
        if (by < 0) by = 0;
        GameState.panelPainter.drawFramed(g, x, by, w, h);
        int tx = x + 5;
        if (icons != null) {
            icons.drawFrame(g, item.iconId, tx, by + 5);
            tx += icons.frameWidth(item.iconId, 0) + 4;
        }
        g.setFont(font);
        g.setColor(item.tint);
        g.drawString(item.getName(), tx, by + 5 + (head - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        int hidden = rows.size() - shown;
        // scroll counts calls: the first row stays put for the first 30 calls, then moves down one
        // row per 15 calls. With 2 rows hidden, scroll 0-29 shows row 0 first, 30-44 row 1, and
        // from 45 row 2.
        int first = hidden <= 0 ? 0 : Math.min(hidden, Math.max(0, scroll / 15 - 1));
        for (int i = 0; i < shown; i++) {
            g.setColor(((Integer) rowColors.elementAt(first + i)).intValue());
            g.drawString((String) rows.elementAt(first + i), x + 5, by + 5 + head + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (hidden <= 0) return 0;
        // Returns to 0 once scroll/15 passes hidden+1, which holds the end in view for a while.
        // With nothing hidden it always returns 0.
        return scroll / 15 > hidden + 1 ? 0 : scroll + 1;
    }

    /** The same popup with the item's description and, for a consumable and a role, what using it does. */
    public static int drawItemInfo(Graphics g, Role owner, Item item, MapSprite icons, int x, int y, int w, int scroll) {
        // Only a kind 0 item with an owner gets the second line, which the colour array draws in
        // red.
        String[] lines = owner != null && item.kind == 0
                ? new String[] {item.description, MenuScreen2.describeUse(owner, item)}
                : new String[] {item.description};
        return drawItemInfo(g, item, icons, x, y, w, lines, new int[] {0xffffff, 0xff0000}, scroll);
    }

    /** The next loading tip, in turn. */
    public static String nextTip() {
        // Cycles through the tips and wraps after the last.
        tipIndex = (tipIndex + 1) % LoadingScreen.loadingTips.length;
        return LoadingScreen.loadingTips[tipIndex];
    }

    /** The about text (menu item 关于), lines separated by "\r\n". */
    public static String aboutText = "—关于游戏—\r\n类型：角色扮演\r\n版本：1.0\r\n屏幕：176x208\r\n操作方法请看“帮助”。";
}
