/*
 * An Item of kind 3 whose display name appends "X" and the count when the count is positive, and
 * which can be copied with a different quantity.
 */
package unnamed;

public final class GoodsItem
extends Item {
    public GoodsItem() {
        this.kind = 3;
    }

    public final String getName() {
        return new StringBuffer().append(this.name).append(this.count > 0 ? new StringBuffer().append("X").append(this.count).toString() : "").toString();
    }

    /**
     * Copies the shown fields into a fresh GoodsItem with the given count. tint is set to 16777215
     * instead of being copied.
     */
    public final Item withCount(int quantity) {
        GoodsItem copy = new GoodsItem();
        copy.id = this.id;
        copy.iconId = this.iconId;
        copy.count = quantity;
        copy.name = this.name;
        copy.description = this.description;
        copy.extra = this.extra;
        copy.power = this.power;
        copy.effectType = this.effectType;
        copy.price = this.price;
        copy.tint = 16777215;
        copy.weight = this.weight;
        return copy;
    }
}
