package unnamed;

/**
 * Enchant (附魔) and soul infusion (注魂) of a worn piece (PropItem) with a card (GoodsItem).
 * An enchant card (subKind 1) turns the piece into the piece of set card id % 4 for the same slot
 * (the set prefix); a soul card (subKind 2) raises its soul level param4 by one. Every attempt
 * costs cost.
 */
public final class Fusion {
    public static int cost = 500;
    /** Success chance in percent; soul infusion loses 10 per soul level the piece has. */
    public static int rate = 80;

    private static boolean valid(Item base, Item gem, int subKind) {
        return base instanceof PropItem && gem != null && gem.kind == 3 && ItemBag.getItem(3, gem.id).subKind == subKind;
    }

    public static Item previewSoul(Item base, Item gem) {
        if (!valid(base, gem, 2))
            return null;
        PropItem p = (PropItem) base;
        return p.withParams(p.param1, p.param2, p.param3, p.param4 + 1);
    }

    public static Item previewEnchant(Item base, Item gem) {
        if (!valid(base, gem, 1))
            return null;
        PropItem p = (PropItem) base;
        for (int i = 0; i < ItemBag.propItems.length; i++) {
            PropItem t = ItemBag.propItems[i];
            if (t.setId == gem.id % 4 && t.slot == p.slot && t.id != p.id)
                return t.withParams(p.param1, p.param2, p.param3, p.param4);
        }
        return null;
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
