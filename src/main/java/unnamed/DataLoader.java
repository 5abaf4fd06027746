/*
 * Reads the item and skill data files into new template arrays, one object per numbered row, each
 * time a loader is called. rows turns a file into string rows, n parses one integer column, and
 * head fills the leading columns every item type shares before each item loader reads its own
 * columns. loadPropItems also extends each piece's description with its level and stat lines, and
 * rebuilds the static PropItem.setEffects table as a side effect.
 */
package unnamed;

/**
 * Builds fresh template tables from /res/data/item/*.txt and /res/data/skill.txt. Each file has
 * count=n and rows "0".."n-1"; an item row starts id,name,icon,subKind,price,effectType and ends
 * with the description.
 */
public final class DataLoader {
    /**
     * Row i is read from key String.valueOf(i), so table order follows the row numbers, and a
     * count of 0 gives an empty table.
     */
    private static String[][] rows(String path) {
        ConfigFile f = ConfigFile.load(path);
        String[][] r = new String[f.getInt("count")][];
        for (int i = 0; i < r.length; i++) r[i] = f.getStrings(String.valueOf(i));
        return r;
    }

    /**
     * Trims first so " 12" reads as 12; text that is not a number makes Integer.parseInt throw
     * NumberFormatException, which aborts the whole load.
     */
    private static int n(String[] row, int i) {
        return Integer.parseInt(row[i].trim());
    }

    private static void head(Item it, String[] row) {
        it.id = n(row, 0);
        it.name = row[1];
        it.iconId = n(row, 2);
        it.subKind = n(row, 3);
        it.price = n(row, 4);
        it.effectType = n(row, 5);
        // The description is the last column whatever the row length, so each type's own columns
        // sit between index 6 and the end.
        it.description = row[row.length - 1];
    }

    public static StateType[] loadStateTypes() {
        String[][] r = rows("/res/data/item/state.txt");
        StateType[] t = new StateType[r.length];
        for (int i = 0; i < r.length; i++) {
            t[i] = new StateType();
            t[i].id = n(r[i], 0);
            t[i].name = r[i][1];
        }
        return t;
    }

    /** Row: head, sceneType, target, effect, percent, flatBonus, description. */
    public static Consumable[] loadConsumables() {
        String[][] r = rows("/res/data/item/consumable.txt");
        Consumable[] t = new Consumable[r.length];
        for (int i = 0; i < r.length; i++) {
            Consumable c = t[i] = new Consumable();
            head(c, r[i]);
            c.sceneType = n(r[i], 6);
            c.target = n(r[i], 7);
            c.effect = n(r[i], 8);
            c.percent = n(r[i], 9);
            c.flatBonus = n(r[i], 10);
        }
        return t;
    }

    /** Row: head, slot, description. */
    public static Equipment[] loadEquipItems() {
        String[][] r = rows("/res/data/item/equip.txt");
        Equipment[] t = new Equipment[r.length];
        for (int i = 0; i < r.length; i++) {
            head(t[i] = new Equipment(), r[i]);
            t[i].slot = n(r[i], 6);
        }
        return t;
    }

    public static GoodsItem[] loadCards() {
        String[][] r = rows("/res/data/item/card.txt");
        GoodsItem[] t = new GoodsItem[r.length];
        for (int i = 0; i < r.length; i++) head(t[i] = new GoodsItem(), r[i]);
        return t;
    }

    /**
     * Row: head, slot, levelReq, jobReq, setId, available (0/1), attack, defense, magicAttack,
     * magicDefense, hp, mp, crit, dodge, rawDodge, description. Keys set0..set3: the set effects as
     * effect id, value pairs.
     */
    public static PropItem[] loadPropItems() {
        // Opened here for the set0..set3 keys; rows opens the same file again for the numbered
        // rows.
        ConfigFile f = ConfigFile.load("/res/data/item/prop.txt");
        String[][] r = rows("/res/data/item/prop.txt");
        PropItem[] t = new PropItem[r.length];
        String[] stat = {"攻击", "防御", "法攻", "法防", "HP", "MP", "暴击", "闪避", "命中"};
        for (int i = 0; i < r.length; i++) {
            PropItem p = t[i] = new PropItem();
            head(p, r[i]);
            p.slot = n(r[i], 6);
            p.levelReq = n(r[i], 7);
            p.jobReq = n(r[i], 8);
            p.setId = (byte) n(r[i], 9);
            p.available = n(r[i], 10) != 0;
            int[] v = new int[9];
            // Columns 11..19 hold, in order, attack, defense, magicAttack, magicDefense, hp, mp,
            // crit, dodge and rawDodge, matching the labels in stat.
            for (int k = 0; k < v.length; k++) v[k] = n(r[i], 11 + k);
            p.attack = v[0];
            p.defense = v[1];
            p.magicAttack = v[2];
            p.magicDefense = v[3];
            p.hp = v[4];
            p.mp = v[5];
            p.crit = v[6];
            p.dodge = v[7];
            p.rawDodge = v[8];
            StringBuffer sb = new StringBuffer(p.description);
            if (p.levelReq > 0) sb.append("\n需要等级:").append(p.levelReq);
            // One line per nonzero stat goes after the file text and level line; attack 5 and hp
            // 20 add "\n攻击+5\nHP+20".
            for (int k = 0; k < v.length; k++) if (v[k] != 0) sb.append('\n').append(stat[k]).append('+').append(v[k]);
            p.description = sb.toString();
            p.descriptions = GraphicsUtil.split(p.description, "\n");
            p.colors = new int[p.descriptions.length];
            // One white colour per description line, so colors always has as many entries as
            // descriptions.
            for (int k = 0; k < p.colors.length; k++) p.colors[k] = 0xFFFFFF;
        }
        // Replaces the static table shared by all PropItems; a set key that is absent leaves its
        // entry null.
        PropItem.setEffects = new int[4][][];
        for (int s = 0; s < 4; s++) {
            int[] e = f.getInts("set" + s);
            if (e == null) continue;
            PropItem.setEffects[s] = new int[e.length / 2][];
            // Flat pairs become rows, so set1=3,10,5,20 gives {{3,10},{5,20}}; an odd trailing
            // value is dropped by the division by 2.
            for (int k = 0; k < e.length / 2; k++) PropItem.setEffects[s][k] = new int[] {e[k * 2], e[k * 2 + 1]};
        }
        return t;
    }

    /**
     * Row: id, name, icon, type, range, level, nextId, manaCost, baseValue, upgradeCost, power,
     * tier, slotIndex, extra, description.
     */
    public static Skill[] loadSkills() {
        String[][] r = rows("/res/data/skill.txt");
        Skill[] t = new Skill[r.length];
        for (int i = 0; i < r.length; i++) {
            Skill s = t[i] = new Skill();
            s.id = n(r[i], 0);
            s.name = r[i][1];
            s.iconId = n(r[i], 2);
            s.type = n(r[i], 3);
            s.range = n(r[i], 4);
            s.level = n(r[i], 5);
            s.nextId = n(r[i], 6);
            s.manaCost = n(r[i], 7);
            s.baseValue = n(r[i], 8);
            s.upgradeCost = n(r[i], 9);
            s.power = n(r[i], 10);
            s.tier = n(r[i], 11);
            s.slotIndex = n(r[i], 12);
            s.extra = n(r[i], 13);
            // Unlike items, a skill's description sits at fixed column 14, so any columns after it
            // are ignored.
            s.description = r[i][14];
        }
        return t;
    }
}
