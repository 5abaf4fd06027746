package unnamed;

import java.util.Vector;

/** Loot handed out on the map. */
public final class Constants {
    /** names of the items granted since the last message */
    public static Vector granted = new Vector();

    /** Puts one item (id, kind) into the bag. */
    public static void grantItem(int itemId, int kind) {
        if (GameState.bag.addItemById(itemId, kind, 1)) {
            granted.addElement(ItemBag.getItem(kind, itemId).name);
        }
    }
}
