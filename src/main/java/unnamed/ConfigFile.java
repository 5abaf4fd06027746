package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A UTF-8 text resource of key=value lines. List items are separated by ',' and rows (readLines)
 * by ';'. A list that is absent is written as (or read back as) "false".
 */
public final class ConfigFile {
    public static final String ITEM_SEP = ",";
    public static final String ROW_SEP = ";";

    /** The whole text (or the section given to open). */
    public String text;

    /** The resource at path, or null when it is missing. */
    public static ConfigFile load(String path) {
        try {
            InputStream in = ConfigFile.class.getResourceAsStream(path);
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            String s = new String(out.toByteArray(), "UTF-8");
            ConfigFile f = new ConfigFile();
            f.text = s;
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /** Like load, keeping only the lines between the lines startTag and endTag. */
    public static ConfigFile open(String path, String startTag, String endTag) {
        ConfigFile f = load(path);
        if (f == null) return null;
        String[] lines = GraphicsUtil.split(f.text, "\n");
        StringBuffer sb = new StringBuffer();
        boolean in = false;
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i].trim();
            if (in && l.equals(endTag)) break;
            if (in) sb.append(l).append('\n');
            if (l.equals(startTag)) in = true;
        }
        f.text = sb.toString();
        return f;
    }

    /** The raw value of key, or "false" when absent. */
    public String getString(String key) {
        String[] lines = GraphicsUtil.split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i].trim();
            if (l.startsWith(key) && l.length() > key.length() && l.charAt(key.length()) == '=')
                return l.substring(key.length() + 1).trim();
        }
        return "false";
    }

    /** 0 when absent. */
    public int getInt(String key) {
        String v = getString(key);
        return v.equals("false") ? 0 : Integer.parseInt(v);
    }

    /** The list items of key, or null when the list is absent. */
    public String[] getStrings(String key) {
        String v = getString(key);
        return v.equals("false") ? null : GraphicsUtil.split(v, ITEM_SEP);
    }

    public int[] getInts(String key) {
        String[] s = getStrings(key);
        if (s == null) return null;
        int[] r = new int[s.length];
        for (int i = 0; i < s.length; i++) r[i] = Integer.parseInt(s[i].trim());
        return r;
    }

    /** The rows of key (each a list of items), or null when absent. */
    public String[] readLines(String key) {
        String v = getString(key);
        return v.equals("false") ? null : GraphicsUtil.split(v, ROW_SEP);
    }

    /** Drops the text. */
    public void close() {
        text = null;
    }
}
