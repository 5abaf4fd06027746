package unnamed;

/** /res/data/prize.txt: <id>=money,type,exp and <id>i= the items as kind,id,count triples. */
public final class PrizeTable {
    private ConfigFile file = ConfigFile.load("/res/data/prize.txt");

    private int field(int id, int k) {
        int[] v = file.getInts(String.valueOf(id));
        return v == null ? 0 : v[k];
    }

    public int getMoney(int id) {
        return field(id, 0);
    }

    public int getType(int id) {
        return field(id, 1);
    }

    public int getExp(int id) {
        return field(id, 2);
    }

    /** Copies of the prize items, or null. */
    public Item[] getItems(int id) {
        int[] v = file.getInts(id + "i");
        return v == null ? null : ItemBag.buildItems(v);
    }
}
