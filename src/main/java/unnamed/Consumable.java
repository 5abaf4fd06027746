package unnamed;

/** A usable item (kind 0); ItemBag.useItem applies it. */
public final class Consumable extends Item {
    /** 0 the user, 1 the whole party. */
    public int target;
    /** 0 heal HP, 1 heal MP, 3 金丹/attribute, 5 reset attributes, 12 add attribute points, 16 HP and MP. */
    public int effect;
    public int percent;
    public int flatBonus;

    public Consumable() {
        kind = 0;
    }

    public Item withCount(int n) {
        Consumable c = new Consumable();
        copyTo(c, n);
        c.target = target;
        c.effect = effect;
        c.percent = percent;
        c.flatBonus = flatBonus;
        return c;
    }
}
