package unnamed;

public final class GoodsItem
extends GameObject {
    public GoodsItem() {
        this.kind = 3;
    }

    public final String getDisplayName() {
        return new StringBuffer().append(this.name).append(this.quantity > 0 ? new StringBuffer().append("X").append(this.quantity).toString() : "").toString();
    }

    public final GameObject copyAt(int quantity) {
        GoodsItem copy = new GoodsItem();
        copy.itemId = this.itemId;
        copy.iconId = this.iconId;
        copy.quantity = quantity;
        copy.name = this.name;
        copy.extra = this.extra;
        copy.power = this.power;
        copy.effectType = this.effectType;
        copy.price = this.price;
        copy.tint = 16777215;
        copy.weight = this.weight;
        return copy;
    }
}
