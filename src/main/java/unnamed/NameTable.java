package unnamed;

/** Names of the battle units by id (/res/fight/hero.txt): 1-3 the party roles, the rest monsters. */
public final class NameTable {
    public static String[] names;

    static {
        HeroData[] all = HeroDataLoader.loadAll();
        int max = 0;
        for (int i = 0; i < all.length; i++) max = Math.max(max, all[i].id);
        names = new String[max + 1];
        for (int i = 0; i < all.length; i++) names[all[i].id] = all[i].name;
    }
}
