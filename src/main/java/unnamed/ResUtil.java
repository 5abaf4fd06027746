/*
 * Static helpers for loading bundled resources, reading "key=value" config text, splitting and
 * font-based wrapping of strings, and drawing outlined text. readResource is the base loader.
 * readTextResource subtracts a repeating key from non-.txt files. loadImageBytes reads .png/.jpg
 * files directly and sends .gf files through readEncryptedResource, which adds imageKey to every
 * tenth byte and prepends pngHeader. Config lookups pass getConfigValue's result to parseInt or
 * parseBool, and the static initializer fills the keys and header and caches the font height.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResUtil {
    /**
     * readResource calls getResourceAsStream on lock.getClass(), which is Object's class, so names
     * are given as absolute paths starting with "/".
     */
    public static Object lock = new Object();
    /**
     * System face, plain style, small size in MIDP constants. wrapText measures line widths with
     * this font.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    /**
     * Set once in the static initializer from font.getHeight().
     */
    public static short fontHeight;
    private static final byte[] imageKey;
    public static final byte[] key;
    private static final byte[] pngHeader;

    /**
     * Each call allocates a new array one longer and copies into it. A null array yields a
     * one-element array.
     */
    public static final byte[] appendByte(byte[] array, int value) {
        if (array == null) {
            byte[] newArray = new byte[1];
            newArray[0] = (byte)value;
            return newArray;
        }
        byte[] newArray = new byte[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, array.length);
        newArray[newArray.length - 1] = (byte)value;
        return newArray;
    }

    public static final String[] appendString(String[] array, String value) {
        if (array == null) {
            String[] newArray = new String[1];
            newArray[0] = value;
            return newArray;
        }
        String[] newArray = new String[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, array.length);
        newArray[newArray.length - 1] = value;
        return newArray;
    }

    /**
     * Draws the text four times in color2, shifted one pixel up, down, left and right, then once
     * in color1 at the exact point, which gives a one-pixel outline.
     */
    public static final void drawOutlinedString(Graphics graphics, String text, int x, int y, int color1, int color2, int flags) {
        graphics.setColor(color2);
        graphics.drawString(text, x, y - 1, flags);
        graphics.drawString(text, x, y + 1, flags);
        graphics.drawString(text, x - 1, y, flags);
        graphics.drawString(text, x + 1, y, flags);
        graphics.setColor(color1);
        graphics.drawString(text, x, y, flags);
    }

    /**
     * True only when the value parses to exactly 1. A missing key gives false.
     */
    public static final boolean isConfigTrue(String configText, String key) {
        return ResUtil.parseBool(ResUtil.getConfigValue(configText, key));
    }

    /**
     * Returns null for a null or empty name or a missing resource. I/O errors are printed rather
     * than thrown.
     */
    public static final byte[] readResource(String resourceName) {
        if (resourceName == null || resourceName.equals("")) {
            return null;
        }
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            int size;
            inputStream = lock.getClass().getResourceAsStream(resourceName);
            if (inputStream == null) {
                return null;
            }
            // available() is only an estimate. When it reports 0, the stream is drained in
            // 4096-byte chunks into a ByteArrayOutputStream instead.
            if ((size = inputStream.available()) > 0) {
                buffer = new byte[size];
                new DataInputStream(inputStream).readFully(buffer);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n = 0;
                while ((n = inputStream.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                buffer = bos.toByteArray();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    private static final byte[] readEncryptedResource(String resourceName) {
        byte index;
        int i;
        byte[] buffer = ResUtil.readResource(resourceName);
        if (buffer == null) {
            return null;
        }
        // Only .gf names are decoded. Bytes 0, 10, 20 and so on each get the next imageKey entry
        // added, and the key index wraps to 0 after its last entry, so byte 30 uses imageKey[3].
        // All other bytes stay as stored.
        if (resourceName.toLowerCase().endsWith(".gf")) {
            index = 0;
            i = 0;
            while (i < buffer.length) {
                byte[] byArray = buffer;
                int n = byArray[i];
                byArray[i] = (byte)(n + imageKey[index]);
                if (index < imageKey.length - 1) {
                    ++index;
                    i += 10;
                    continue;
                }
                index = (byte)0;
                i += 10;
            }
        }
        // the stored data lacks the first 16 bytes of the PNG file, which are put back here
        byte[] result = new byte[buffer.length + 16];
        // The stored bytes are copied to start right after the 16 header bytes.
        System.arraycopy(pngHeader, 0, result, 0, pngHeader.length);
        System.arraycopy(buffer, 0, result, 16, buffer.length);
        return result;
    }

    /**
     * Adds a leading slash so the name is absolute for getResourceAsStream. Returns null when no
     * bytes come back.
     */
    public static final Image loadImage(String path) {
        if (path == null || path.equals("")) {
            return null;
        }
        if (!path.startsWith("/")) {
            path = new StringBuffer("/").append(path).toString();
        }
        byte[] image = ResUtil.loadImageBytes(path);
        if (image == null) {
            return null;
        }
        return Image.createImage(image, 0, image.length);
    }

    public static final byte[] loadImageBytes(String path) {
        if (path == null || path.equals("")) {
            return null;
        }
        String fullPath = null;
        fullPath = path.startsWith("/") ? path : new StringBuffer("/").append(path).toString();
        try {
            // The extension check ignores case. Any extension other than .png, .jpg or .gf returns
            // null.
            if (fullPath.toLowerCase().endsWith(".png") || fullPath.toLowerCase().endsWith(".jpg")) {
                return ResUtil.readResource(fullPath);
            }
            if (fullPath.toLowerCase().endsWith(".gf")) {
                return ResUtil.readEncryptedResource(fullPath);
            }
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }

    public static final int getConfigInt(String configText, String key) {
        return ResUtil.parseInt(ResUtil.getConfigValue(configText, key));
    }

    /**
     * Lines are split on "\r\n" only, and the first line starting with "key=" wins. Example:
     * "hp=10\r\nmp=5" with key "mp" gives "5". With bare "\n" endings the text stays one line, so
     * a match returns everything after "key=" to the end.
     */
    public static final String getConfigValue(String configText, String key) {
        if (configText == null || key == null || configText.equals("") || key.equals("")) {
            return null;
        }
        String[] lines = ResUtil.split(configText, "\r\n");
        int i = 0;
        while (lines != null && i < lines.length) {
            if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(new StringBuffer(String.valueOf(key)).append("=").toString())) {
                return lines[i].substring(new StringBuffer(String.valueOf(key)).append("=").toString().length());
            }
            ++i;
        }
        return null;
    }

    /**
     * A null startMarker means starting at 0 and a null endMarker means reading to the end.
     * Example: ("a[b]c", "[", "]") gives "b". Returns null if a given marker is not found.
     */
    public static final String extractBetween(String sourceText, String startMarker, String endMarker) {
        if (sourceText == null || sourceText.equals("")) {
            return null;
        }
        int startIndex = -1;
        int endIndex = -1;
        startIndex = startMarker != null ? sourceText.indexOf(startMarker) : 0;
        if (startIndex > -1) {
            if (endMarker == null) {
                return startMarker != null ? sourceText.substring(startIndex + startMarker.length()) : sourceText;
            }
            endIndex = sourceText.indexOf(endMarker, startIndex);
            if (endIndex > -1) {
                return startMarker != null ? sourceText.substring(startIndex + startMarker.length(), endIndex) : sourceText.substring(0, endIndex);
            }
        }
        return null;
    }

    /**
     * Non-.txt files are decoded in place by subtracting the key bytes from every byte in turn.
     * The result is then read as UTF-8, and text stays null on any failure.
     */
    public static final String readTextResource(String resourceName) {
        if (resourceName == null || resourceName.equals("")) {
            return null;
        }
        String text = null;
        byte[] data = ResUtil.readResource(resourceName);
        if (data != null) {
            if (!resourceName.toLowerCase().endsWith(".txt")) {
                short keyIndex = 0;
                int i = 0;
                while (i < data.length) {
                    byte[] byArray = data;
                    int n = i++;
                    // The key index cycles, so byte i uses key[i % key.length]. Example: with a
                    // 3-byte key, byte 4 uses key[1].
                    byArray[n] = (byte)(byArray[n] - key[keyIndex]);
                    if (keyIndex < key.length - 1) {
                        ++keyIndex;
                        continue;
                    }
                    keyIndex = 0;
                }
            }
            try {
                text = new String(data, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Empty pieces are dropped, so "a,,b," split on "," gives {"a","b"}. When no piece remains the
     * result is null, not an empty array.
     */
    public static final String[] split(String value, String separator) {
        if (value == null || separator == null) {
            return null;
        }
        String[] result = null;
        Vector<String> parts = new Vector<String>();
        int start = 0;
        int index = 0;
        while (start < value.length()) {
            index = value.indexOf(separator, start);
            if (index != -1) {
                if (!value.substring(start, index).equals("")) {
                    parts.addElement(value.substring(start, index));
                }
                start = index + separator.length();
                continue;
            }
            if (!value.substring(start).equals("")) {
                parts.addElement(value.substring(start));
            }
            break;
        }
        if (parts.size() > 0) {
            result = new String[parts.size()];
            parts.copyInto(result);
        }
        return result;
    }

    /**
     * Each piece from split is wrapped to maxWidth, and all resulting lines are collected in
     * order. Returns null when none result.
     */
    public static final String[] splitAndFilter(String value, String separator, int maxWidth) {
        String[] result = null;
        String[] parts = ResUtil.split(value, separator);
        Vector<String> filtered = new Vector<String>();
        int i = 0;
        while (parts != null && i < parts.length) {
            String[] wrapped = ResUtil.wrapText(parts[i], maxWidth);
            int j = 0;
            while (wrapped != null && j < wrapped.length) {
                filtered.addElement(wrapped[j]);
                ++j;
            }
            ++i;
        }
        if (filtered.size() > 0) {
            result = new String[filtered.size()];
            filtered.copyInto(result);
        }
        return result;
    }

    /**
     * Greedy per-character wrapping. Characters are appended until the font width exceeds
     * maxWidth; then the last one is removed, the line is stored and i steps back so that
     * character starts the next line. Because of the buffer.length() > 1 check, a single character
     * wider than maxWidth still forms its own line. A non-positive maxWidth gives null, and null
     * or empty text gives one empty line.
     */
    public static final String[] wrapText(String text, int maxWidth) {
        if (maxWidth <= 0) {
            return null;
        }
        if (text == null || text.equals("")) {
            return new String[]{""};
        }
        String[] lines = null;
        StringBuffer buffer = new StringBuffer("");
        int i = 0;
        while (i < text.length()) {
            buffer.append(text.charAt(i));
            if (font.stringWidth(buffer.toString()) > maxWidth && buffer.length() > 1) {
                buffer.deleteCharAt(buffer.length() - 1);
                if (lines == null) {
                    lines = new String[1];
                } else {
                    String[] newLines = new String[lines.length + 1];
                    System.arraycopy(lines, 0, newLines, 0, lines.length);
                    lines = newLines;
                }
                lines[lines.length - 1] = buffer.toString();
                buffer.delete(0, buffer.length());
                // Cancels the ++i below so the removed character is read again at the start of the
                // new line.
                --i;
            }
            ++i;
        }
        if (buffer.length() > 0) {
            if (lines == null) {
                lines = new String[1];
            } else {
                String[] newLines = new String[lines.length + 1];
                System.arraycopy(lines, 0, newLines, 0, lines.length);
                lines = newLines;
            }
            lines[lines.length - 1] = buffer.toString();
        }
        return lines;
    }

    public static final boolean parseBool(String value) {
        int flag;
        if (value == null || value.equals("")) {
            return false;
        }
        // Only the value 1 counts as true, so "0x1" is true as well.
        return (flag = ResUtil.parseInt(value)) == 1;
    }

    /**
     * A "0x" or "0X" prefix selects base 16. Any parse failure is printed and yields 0, the same
     * as null or empty input.
     */
    public static final int parseInt(String value) {
        if (value == null || value.equals("")) {
            return 0;
        }
        int result = 0;
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                result = Integer.parseInt(value.substring(2), 16);
            } else {
                result = Integer.parseInt(value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static {
        ResUtil.font.stringWidth("\u5b32");
        fontHeight = (short)ResUtil.font.getHeight();
        // resource keys (placeholder values)
        imageKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        key = new byte[1];
        key[0] = 0;
        // Entries 8 to 10 are never assigned and stay 0 from array creation.
        pngHeader = new byte[16];
        ResUtil.pngHeader[0] = -119;
        ResUtil.pngHeader[1] = 80;
        ResUtil.pngHeader[2] = 78;
        ResUtil.pngHeader[3] = 71;
        ResUtil.pngHeader[4] = 13;
        ResUtil.pngHeader[5] = 10;
        ResUtil.pngHeader[6] = 26;
        ResUtil.pngHeader[7] = 10;
        ResUtil.pngHeader[11] = 13;
        ResUtil.pngHeader[12] = 73;
        ResUtil.pngHeader[13] = 72;
        ResUtil.pngHeader[14] = 68;
        ResUtil.pngHeader[15] = 82;
    }
}
