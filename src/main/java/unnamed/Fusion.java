package unnamed;

/**
 * Enchant (附魔) and soul infusion (注魂) of a worn piece (PropItem) with a card (GoodsItem).
 * Enchant gives the piece the set prefix of card id % 4 (kept in param2 and setId); soul infusion
 * raises its soul level param4 by one. Every attempt costs cost gold.
 */
public final class Fusion {
    public static int cost = 500;
    /** Success chance in percent; soul infusion loses 10 per soul level the piece has. */
    public static int rate = 80;

    private static boolean valid(Item base, Item gem) {
        return base instanceof PropItem && gem != null && gem.kind == 3;
    }

    public static Item previewSoul(Item base, Item gem) {
        if (!valid(base, gem))
            return null;
        PropItem p = (PropItem) base;
        return p.withParams(p.param1, p.param2, p.param3, p.param4 + 1);
    }

    public static Item previewEnchant(Item base, Item gem) {
        if (!valid(base, gem) || ((PropItem) base).setId == gem.id % 4)
            return null;
        PropItem p = (PropItem) base;
        p = p.withParams(p.param1, gem.id % 4, p.param3, p.param4);
        p.setId = (byte) p.param2;
        return p;
    }

    public static boolean canAfford(ItemBag bag) {
        return bag.usedCount >= cost;
    }

    /**
     * Pays cost; on success puts result in the bag. On failure the card is lost and, for a soul
     * infusion (mode 1), the base's soul level drops to 0; the caller gives the base back.
     */
    public static boolean fuse(PropItem result, ItemBag bag, int mode, PropItem base, GoodsItem gem) {
        bag.addUsedCount(-cost);
        if (GraphicsUtil.chance(mode == 1 ? rate - 10 * base.param4 : rate)) {
            bag.addItem(result, 1);
            return true;
        }
        if (mode == 1)
            base.param4 = 0;
        return false;
    }
}
