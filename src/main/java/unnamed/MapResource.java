/*
 * Turns one numbered entry of the map table into a five-field record and reads the binary map file
 * that entry names. load splits the entry on commas and parses the last three fields as integers;
 * getData then copies /res/map/<name> into memory one byte at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** One row of the map table /res/data/map.txt: id=file,title,group,entryX,entryY. */
public final class MapResource {
    public String name;
    public String title;
    public int group;
    public int x;
    public int y;

    public static MapResource load(int id) {
        String[] f = GraphicsUtil.split(ConfigFile.load("/res/data/map.txt").getString(String.valueOf(id)), ",");
        MapResource r = new MapResource();
        r.name = f[0];
        r.title = f[1];
        // A non-numeric field makes Integer.parseInt throw NumberFormatException out of load.
        r.group = Integer.parseInt(f[2]);
        r.x = Integer.parseInt(f[3]);
        r.y = Integer.parseInt(f[4]);
        return r;
    }

    /** The bytes of the binary map file /res/map/<name>. */
    public byte[] getData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = getClass().getResourceAsStream("/res/map/" + name);
            int b;
            while ((b = in.read()) >= 0) {
                out.write(b);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
