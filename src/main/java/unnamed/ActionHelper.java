/*
 * Prices buying and selling of items against an ItemBag whose usedCount acts as the spendable
 * balance. buyItem checks capacity, computes the cost through calcValue and multiply, debits the
 * balance and adds the items. sellItem credits a reduced value and removes the items, but only for
 * some effect types.
 */
package unnamed;

public final class ActionHelper {
    private ActionHelper() {
    }

    /**
     * Returns 0 on success, 1 when the bag cannot take the items and 2 when usedCount is below the
     * cost. The bag is left untouched on 1 or 2.
     */
    public static final byte buyItem(Item item, int count, ItemBag bag, int attackType, int battleLevel) {
        if (bag.isFull(item, count)) {
            return 1;
        }
        // Example: price 50, attackType 1, battleLevel 100, count 3 gives 50*200/100*(100/100) =
        // 100 each, 300 in total. battleLevel is divided by 100 with integer division, so any
        // battleLevel below 100 makes the cost 0.
        int cost = ActionHelper.multiply(ActionHelper.calcValue(item.price, false, attackType, battleLevel), count);
        if (bag.usedCount >= cost) {
            bag.addUsedCount(-cost);
            // Kind 1 items are added one call at a time with count 0, so each becomes its own
            // entry. Every other kind is added in one call with the full count.
            switch (item.kind) {
                case 1: {
                    int i = 0;
                    while (i < count) {
                        bag.addItem(item, 0);
                        ++i;
                    }
                    break;
                }
                default: {
                    bag.addItem(item, count);
                }
            }
            return 0;
        }
        return 2;
    }

    /**
     * Only effect types 0, 1, 4 and 5 can be sold, returning 0. Any other type returns 1 without
     * touching the bag. The credit uses the forFurnace branch, where battleLevel plays no part.
     */
    public static final byte sellItem(Item item, int count, ItemBag bag, int attackType) {
        switch (item.effectType) {
            case 4: 
            case 5: 
            case 0: 
            case 1: {
                bag.addUsedCount(ActionHelper.multiply(ActionHelper.calcValue(item.price, true, attackType, 100), count));
                bag.removeItem(item, count);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Any attackType other than 0 or 1 yields 0. With forFurnace, type 0 returns 10% of power and
     * type 1 returns 100%.
     */
    public static final int calcValue(int power, boolean forFurnace, int attackType, int battleLevel) {
        switch (attackType) {
            case 0: {
                if (forFurnace) {
                    return power * 10 / 100;
                }
                return power * 100 / 100 * (battleLevel / 100);
            }
            case 1: {
                if (forFurnace) {
                    return power * 100 / 100;
                }
                return power * 200 / 100 * (battleLevel / 100);
            }
        }
        return 0;
    }

    public static final int multiply(int a, int b) {
        return a * b;
    }
}
