package unnamed;

/**
 * Base of every item, skill and quest. kind: 0 Consumable, 1 PropItem (gear), 2 Equipment,
 * 3 GoodsItem. For a bag template count is the quantity held; for a list copy the quantity shown.
 */
public abstract class Item {
    public int id;
    public int kind;
    public int count;
    public String name;
    public String description = "";
    public int iconId;
    /** PropItem: wear slot 0..5; Equipment: list 0 or 1. */
    public int slot;
    /** 0 map only, 1 battle only, 2 battle and map. */
    public int sceneType;
    /** Shop lists keep 0..3. */
    public int subKind;
    public int price;
    public int power;
    public int extra;
    /** Sellable when 0, 1, 4 or 5. */
    public int effectType;
    public int weight;
    public int tint = 0xFFFFFF;

    /** A new copy of this entry with count n; the template stays as it is. */
    public abstract Item withCount(int n);

    public String getName() {
        return count > 0 ? name + "X" + count : name;
    }

    public boolean isUsedUp() {
        return count <= 0;
    }

    /** Copies the fields of Item into copy and returns it. */
    protected final Item copyTo(Item copy, int n) {
        copy.id = id;
        copy.kind = kind;
        copy.count = n;
        copy.name = name;
        copy.description = description;
        copy.iconId = iconId;
        copy.slot = slot;
        copy.sceneType = sceneType;
        copy.subKind = subKind;
        copy.price = price;
        copy.power = power;
        copy.extra = extra;
        copy.effectType = effectType;
        copy.weight = weight;
        copy.tint = tint;
        return copy;
    }
}
