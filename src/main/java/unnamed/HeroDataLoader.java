/*
 * Builds battle unit definitions from one config file, in entry order 0..count-1. The skill and
 * drop keys use each unit's id from field 0, not its entry index, so the file's keys must match
 * those ids.
 */
package unnamed;

/** Reads /res/fight/hero.txt: count, then "i" = id,name,image,frames,level,5 stats,exp,money; "<id>s" skills, "<id>d" drops. */
public final class HeroDataLoader {
    public static final HeroData[] loadAll() {
        ConfigFile file = ConfigFile.load("/res/fight/hero.txt");
        HeroData[] all = new HeroData[file.getInt("count")];
        for (int i = 0; i < all.length; i++) {
            String[] f = file.getStrings(Integer.toString(i));
            HeroData d = new HeroData();
            d.id = Integer.parseInt(f[0]);
            d.name = f[1];
            d.image = f[2];
            d.frames = Integer.parseInt(f[3]);
            d.level = Integer.parseInt(f[4]);
            d.stats = new int[5];
            for (int j = 0; j < 5; j++) {
                d.stats[j] = Integer.parseInt(f[5 + j]);
            }
            // Fields 10 and 11 follow the five stats in fields 5..9.
            d.exp = Integer.parseInt(f[10]);
            d.money = Integer.parseInt(f[11]);
            d.skills = file.getInts(d.id + "s");
            d.drops = file.getInts(d.id + "d");
            all[i] = d;
        }
        return all;
    }
}
