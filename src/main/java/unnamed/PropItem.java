package unnamed;

/**
 * Wearable gear (kind 1). The bag keeps each piece as a record {id, param1..param4}
 * (level, quality, durability, enhancement); a shop variant has param2 -1.
 */
public final class PropItem extends Item {
    public int param1, param2, param3, param4;
    public int levelReq;
    /** > 0 only that job (Role.roleId), < 0 every job but -jobReq, 0 anyone. */
    public int jobReq;
    public int attack, defense, magicAttack, magicDefense, hp, mp, crit, dodge, rawDodge;
    /** Set 0..3, -1 none; five worn pieces of one set give its effects. */
    public byte setId = -1;
    public boolean available;
    public String[] descriptions;
    public int[] colors;
    /** Per set: rows {effect id, value}. */
    public static int[][][] setEffects;

    public PropItem() {
        kind = 1;
    }

    public static int[][] getSetEffects(int setIndex) {
        return setEffects[setIndex];
    }

    public static PropItem create(int id, int p1, int p2, int p3, int p4) {
        return ((PropItem) ItemBag.getItem(1, id)).withParams(p1, p2, p3, p4);
    }

    public PropItem withParams(int p1, int p2, int p3, int p4) {
        PropItem p = new PropItem();
        copyTo(p, count);
        p.levelReq = levelReq;
        p.jobReq = jobReq;
        p.attack = attack;
        p.defense = defense;
        p.magicAttack = magicAttack;
        p.magicDefense = magicDefense;
        p.hp = hp;
        p.mp = mp;
        p.crit = crit;
        p.dodge = dodge;
        p.rawDodge = rawDodge;
        p.setId = setId;
        p.available = available;
        p.descriptions = descriptions;
        p.colors = colors;
        p.param1 = p1;
        p.param2 = p2;
        p.param3 = p3;
        p.param4 = p4;
        return p;
    }

    public Item withCount(int n) {
        PropItem p = withParams(param1, param2, param3, param4);
        p.count = n;
        return p;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getName() {
        return name;
    }
}
