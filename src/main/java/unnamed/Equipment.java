package unnamed;

/** A counted material or gem (kind 2); slot 0 is bag tab 2, slot 1 bag tab 4. */
public final class Equipment extends Item {
    public Equipment() {
        kind = 2;
    }

    public Item withCount(int n) {
        return copyTo(new Equipment(), n);
    }
}
