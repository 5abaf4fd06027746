/*
 * Keeps a player's inventory: counts for consumables, equipment and cards live in the static
 * template tables loaded at construction, while prop items are stored per slot as five-int records
 * (id plus four params) in records. addItem and removeItem route by kind either to adjustCounts or
 * to the record vectors, and increases trigger checkTasks, which completes tasks whose item or
 * prop requirements are now met. Listing methods rebuild Item copies from those counts or records,
 * and load and save stream the record blocks, the count blocks and usedCount in a fixed order.
 * Because the tables are static, constructing another ItemBag reloads and replaces them for every
 * instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Inventory container — holds items grouped by kind and slot. */
public final class ItemBag {
    /**
     * Six slots, each either null or a Vector of int[5] {id, param1, param2, param3, param4}; a
     * slot with nothing in it is usually null rather than an empty Vector, so readers check for
     * null first.
     */
    private   Vector[] records;                       // raw storage: [slot] → Vector of int[]
    public static int[]  slotCounts = new int[4];
    /**
     * For kinds 0, 2 and 3 the count field of these shared template entries is the bag's quantity,
     * so every ItemBag sees and changes the same numbers.
     */
    public static PropItem[] propItems;
    public static Consumable[] consumables;
    public static StateType[] stateTypes;
    public static Equipment[] equipItems;
    public static GoodsItem[] cards;
    /**
     * Running total raised only by addUsedCount; save writes it as the last int and load reads it
     * back.
     */
    public int usedCount;
    public GameState gameContext;

    public static final GoodsItem[] getCards() { return cards; }

    /**
     * Both constructors reload the tables; the rest of the class reads the static
     * GameState.party and GameState.quests, not the stored gameContext.
     */
    public ItemBag() { initTables(); }
    public ItemBag(GameState gc) { gameContext = gc; initTables(); }

    private final void initTables() {
        stateTypes = DataLoader.loadStateTypes();
        equipItems = DataLoader.loadEquipItems();
        consumables = DataLoader.loadConsumables();
        cards = DataLoader.loadCards();
        propItems = DataLoader.loadPropItems();
        records = new Vector[6];
    }

    /** Add item(s) to bag. Checks capacity limits. Returns false if full. */
    public final boolean addItem(Item it, int qty) {
        // isFull returns true only for props once the record total plus qty reaches the limit, so
        // a true result means the add is refused and false comes back; other kinds always pass.
        if (isFull(it, qty)) return false;
        switch (it.kind) {
            case 0: adjustCounts(consumables, it.id, qty);   break;
            case 1: {
                // Props ignore qty: each call stores exactly one record, holding the five values
                // of the PropItem at this moment.
                int[] rec = new int[]{ ((PropItem)it).id, ((PropItem)it).param1, ((PropItem)it).param2, ((PropItem)it).param3, ((PropItem)it).param4 };
                // The slot vector is created on the first prop added to that slot.
                if (records[((PropItem)it).slot] == null) { records[((PropItem)it).slot] = new Vector(1, 1); records[((PropItem)it).slot].addElement(rec); }
                else records[((PropItem)it).slot].addElement(rec);
                // Props re-check tasks on every add, while counted kinds do it inside
                // adjustCounts, and only for a positive delta.
                checkTasks();                                 break;
            }
            case 2: adjustCounts(equipItems, it.id, qty);    break;
            case 3: adjustCounts(getCards(), it.id, qty); break;
        }
        return true;
    }

    public final boolean addItemById(int id, int kind, int qty) {
        return addItem(getItem(kind, id), qty);
    }

    public final boolean addItemByAttrs(int id, int p1, int p2, int p3, int p4) {
        // All-zero params mean the plain template from propItems; any nonzero param builds a
        // variant through PropItem.create.
        if (p1 == 0 && p2 == 0 && p3 == 0 && p4 == 0)
            return addItem(getItem(1, id), 1);
        else
            return addItem(PropItem.create(id, p1, p2, p3, p4), 1);
    }

    /**
     * Returns the first record whose five fields all equal the key's, or -1; the key's slot vector
     * must already exist, since its size() is read without a null check.
     */
    public final int findRecordIndex(PropItem key) {
        for (int k = 0; k < records[key.slot].size(); k++) {
            int[] r;
            if ((r = (int[])records[key.slot].elementAt(k))[0] == key.id && r[1] == key.param1 && r[2] == key.param2 && r[3] == key.param3 && r[4] == key.param4)
                return k;
        }
        return -1;
    }

    public final boolean removeItem(Item it, int qty) {
        if (it == null) return false;
        // Counted kinds with no stock are rejected up front; props skip this check because their
        // quantity comes from records, not count.
        if (it.count <= 0 && it.kind != 1) return false;
        switch (it.kind) {
            case 0: adjustCounts(consumables, it.id, -qty);   return true;
            case 1: {
                if (records[((PropItem)it).slot] != null) {
                    // A slot holding one record is set back to null without comparing fields;
                    // otherwise the first exact match is removed, and nothing happens when none
                    // matches.
                    if ((records[((PropItem)it).slot]).size() == 1) { records[((PropItem)it).slot] = null; }
                    else { int k; if ((k = findRecordIndex((PropItem)it)) >= 0) (records[((PropItem)it).slot]).removeElementAt(k); }
                }
                return true;
            }
            case 2: adjustCounts(equipItems, it.id, -qty); return true;
            case 3: adjustCounts(getCards(), it.id, -qty); return true;
        }
        // Reached only for a kind outside 0 to 3.
        return false;
    }

    public final boolean removeItemById(int id, int kind, int qty) {
        return removeItem(getItem(kind, id), qty);
    }

    /**
     * Every entry with a matching id is adjusted, with no floor at zero: count 3 with delta -5
     * becomes -2.
     */
    private final void adjustCounts(Item[] arr, int id, int delta) {
        for (int k = 0; k < arr.length; k++) {
            if (arr[k].id == id) {
                new StringBuffer().append("aaa:").append(arr[k].count).toString();
                arr[k].count = arr[k].count + delta;
                new StringBuffer().append("bbb:").append(arr[k].count).toString();
                // Runs once per matching entry, so duplicate ids re-check tasks more than once.
                if (delta > 0) checkTasks();
            }
        }
    }

    /**
     * Matches id, param2 and param3 only, so records that differ in param1 or param4 are counted
     * together; checkTasks uses this to test prop requirements.
     */
    public final int countRecords(int id, int slot, int p3, int p4) {
        Vector list;
        if ((list = records[slot]) == null) return 0;
        int n = 0;
        for (int idx = 0; idx < list.size(); idx++) {
            int[] r;
            if ((r = (int[])list.elementAt(idx))[0] == id && r[2] == p3 && r[3] == p4) ++n;
        }
        return n;
    }

    /**
     * Unlike countRecords, all five fields must match.
     */
    public final int countMatching(PropItem key) {
        Vector list;
        if ((list = records[key.slot]) == null) return 0;
        int n = 0;
        for (int idx = 0; idx < list.size(); idx++) {
            int[] r;
            if ((r = (int[])list.elementAt(idx))[0] == key.id && r[1] == key.param1 && r[2] == key.param2 && r[3] == key.param3 && r[4] == key.param4) ++n;
        }
        return n;
    }

    /**
     * Removes only the first match; when that empties the Vector it stays empty rather than being
     * set to null, which countRecords and toProps both handle.
     */
    public final boolean removeRecord(int slot, int id, int p3, int p4) {
        Vector list;
        if ((list = records[slot]) == null) return false;
        for (int idx = 0; idx < list.size(); idx++) {
            int[] r;
            if ((r = (int[])list.elementAt(idx))[0] == id && r[2] == p3 && r[3] == p4) {
                list.removeElementAt(idx);
                return true;
            }
        }
        return false;
    }

    public final void addUsedCount(int n) { usedCount += n; }


	/**
	 * Returns a message for the caller to show, and removes one unit only on the branches that
	 * report success; the item must be a Consumable, since it is cast without a check.
	 */
	public final String useItem(Role user, Item it) {
		if (it == null)
			return "使用发生错误";
		Consumable cons = (Consumable) it;
		// Items with sceneType 1 are refused here, with the message they get on this path.
		if (cons.sceneType == 1)
			return "只能在战斗场景";
		// target 0 acts on the user alone; target 1 acts on the whole party.
		switch (cons.target) {
			case 0:
				switch (cons.effect) {
					case 0:
						if (user.getCurrentHp() < user.getMaxHp()) {
							// Heal is maxHp*percent/100 + flatBonus using integer division: maxHp
							// 250, percent 30, flatBonus 20 gives 7500/100 + 20 = 95.
							user.changeHp(user.getMaxHp() * cons.percent / 100 + cons.flatBonus);
							removeItem(it, 1);
							return "使用成功";
						}
						return "血已满，使用失败";
					case 1:
						if (user.getCurrentMp() < user.getMaxMp()) {
							user.changeMp(user.getMaxMp() * cons.percent / 100 + cons.flatBonus);
							removeItem(it, 1);
							return "使用成功";
						}
						return "灵力已满，使用失败";
					// Effect 16 restores both pools, reading flatBonus as the MP percentage rather
					// than a flat amount; it is allowed when either pool is below its maximum.
					case 16:
						if (user.getCurrentMp() < user.getMaxMp() || user.getCurrentHp() < user.getMaxHp()) {
							user.changeHp(user.getMaxHp() * cons.percent / 100);
							user.changeMp(user.getMaxMp() * cons.flatBonus / 100);
							removeItem(it, 1);
							return "使用成功";
						}
						return "不能使用！";
					case 5:
						// Effects 5 and 12 always succeed and consume the item; 12 grants
						// cons.percent attribute points.
						Role.resetRole(user);
						removeItem(it, 1);
						return "使用成功，属性值已重置！";
					case 12:
						user.addExtraPoints(cons.percent);
						removeItem(it, 1);
						return "使用成功，加" + cons.percent + "点属性值！";
				}
				return "不能使用！";
			case 1:
				// members holds ids, and each is resolved through party.getHero.
				int[] members0 = GameState.party.members;
				boolean hasTarget = false;
				switch (cons.effect) {

					case 0:
						for (int k = 0; k < members0.length; k++)
							if (GameState.party.getHero(members0[k]).getCurrentHp() !=
									GameState.party.getHero(members0[k]).getMaxHp())
								hasTarget = true;
						// Amounts come from the user's maximum HP, not each member's, and members
						// at 0 HP are skipped: user maxHp 400 with percent 25 heals every living
						// member by 100.
						if (hasTarget) {
							for (int k = 0; k < members0.length; k++)
								if (GameState.party.getHero(members0[k]).getCurrentHp() > 0)
									GameState.party.getHero(members0[k]).changeHp(user.getMaxHp() * cons.percent / 100);
							removeItem(it, 1);
							return "使用成功";
						}
						return "不能使用";
					// This party branch has no HP > 0 check, so members at 0 HP are healed too.
					case 16:
						for (int k = 0; k < members0.length; k++) {
							if (GameState.party.getHero(members0[k]).getCurrentHp() !=
									GameState.party.getHero(members0[k]).getMaxHp()
									|| GameState.party.getHero(members0[k]).getCurrentMp() !=
									GameState.party.getHero(members0[k]).getMaxMp())
								hasTarget = true;
						}
						if (hasTarget) {
							for (int k = 0; k < members0.length; k++) {
								GameState.party.getHero(members0[k]).changeHp(user.getMaxHp() * cons.percent / 100);
								GameState.party.getHero(members0[k]).changeMp(user.getMaxMp() * cons.flatBonus / 100);
							}
							removeItem(it, 1);
							return "使用成功";
						}
						return "不能使用";
				}

				return "不能使用！";
		}
		return "不能使用！";
	}

    /**
     * When either array is null the other is returned as-is, without a copy; otherwise a's items
     * come first, then b's.
     */
    public static final Item[] concat(Item[] a, Item[] b) {
        if (b == null) return a;
        if (a == null) return b;
        Item[] c = new Item[a.length + b.length];
        for (int i = 0; i < c.length; i++)
            c[i] = i >= a.length ? b[i - a.length] : a[i];
        return c;
    }

    /**
     * Reads {kind, id, count} triples; leftover ints are dropped, so a length-7 array yields 2
     * items.
     */
    public static final Item[] buildItems(int[] arr) {
        Item[] result = new Item[arr.length / 3];
        for (int k = 0; k < result.length; k++) {
            result[k] = getItem(arr[k * 3], arr[k * 3 + 1]);
            result[k] = result[k].withCount(arr[k * 3 + 2]);
        }
        return result;
    }

    /**
     * Reads {id, p1, p2, p3, count} quintuples into prop variants with param4 forced to 0.
     */
    public static final Item[] buildProps(int[] arr) {
        Item[] result = new Item[arr.length / 5];
        for (int k = 0; k < result.length; k++) {
            Item proto = getItem(1, arr[k * 5 + 0]);
            Item modified = ((PropItem)proto).withParams(arr[k * 5 + 1], arr[k * 5 + 2], arr[k * 5 + 3], 0);
            modified.count = arr[k * 5 + 4];
            result[k] = modified;
        }
        return result;
    }

    /** @return 0=job restrict, 1=level insufficient, 2=equipped OK, 3=job excluded */
    private final int applyProp(PropItem it, int recIdx, int slot, Role player, boolean testMode) {
        if (!testMode && it.levelReq > player.getLevel()) return 1;
        if (it.jobReq > 0 && it.jobReq != player.roleId) return 0;
        if (it.jobReq < 0 && -it.jobReq == player.roleId) return 3;

        PropItem oldProp = null;
        // Slot-5 props are not swapped into a player slot and stay in the bag; they are only added
        // to the player.
        if (it.slot != 5)
            oldProp = player.equip(it, slot);

        if (oldProp == null) {
            player.addGearEffects(it);
            // For props, removeItem ignores qty, so 0 still removes the record.
            if (it.slot != 5) removeItem(it, 0);
        } else {
            player.removeGearEffects(oldProp);
            player.addGearEffects(it);
            // The previously worn prop returns to the bag; recIdx becomes addItem's qty, which for
            // props only feeds the capacity check.
            if (it.slot != 5) { removeItem(it, 0); addItem(oldProp, recIdx); }
        }
        return 2;
    }

    public final int tryApplyProp(PropItem it, Role player, boolean testMode) {
        // The record index comes from findRecordIndex, so records[it.slot] must be non-null here.
        return applyProp(it, findRecordIndex(it), it.slot, player, testMode);
    }

    /**
     * Takes whatever is in the player's slot, removes it from the player and stores it back in the
     * bag; the result is false only for an empty slot.
     */
    public final boolean takeOffProp(int slot, Role player) {
        PropItem taken = null;
        taken = player.equip(null, slot);
        if (taken == null) return false;
        player.removeGearEffects(taken);
        addItem(taken, 0);
        return true;
    }

    /**
     * Each record is matched to its template by id; slot-5 templates are returned as the shared
     * entry itself, other slots as withParams variants, records with an unknown id are dropped,
     * and null comes back when nothing maps.
     */
    private final PropItem[] toProps(Vector src) {
        Vector out = new Vector(5, 2);
        if (src == null) return null;
        for (int i = 0; i < src.size(); i++) {
            int[] r;
            r = (int[])src.elementAt(i);
            for (int k = 0; k < propItems.length; k++) {
                if (r[0] == propItems[k].id) {
                    if (propItems[k].slot == 5)
                        out.addElement(propItems[k]);
                    else
                        out.addElement(((PropItem)propItems[k]).withParams(r[1], r[2], r[3], r[4]));
                    break;
                }
            }
        }
        if (out.size() == 0) return null;
        PropItem[] arr = new PropItem[out.size()];
        for (int i = 0; i < out.size(); i++)
            arr[i] = (PropItem)out.elementAt(i);
        return arr;
    }

    public final PropItem[] getPropsAt(int slot) { return toProps(records[slot]); }

    /**
     * Results reach the caller through acc: copies of entries with a positive count whose slot
     * equals onlyKind.
     */
    private final Item[] collectItems(Vector acc, Item[] src, int onlyKind) {
        for (int i = 0; i < src.length; i++) {
            if (src[i].count > 0 && src[i].slot == onlyKind) acc.addElement(src[i].withCount(src[i].count));
        }
        return null;
    }

    private final void collectAll(Vector acc, Item[] src) {
        for (int i = 0; i < src.length; i++) {
            if (src[i].count > 0) acc.addElement(src[i].withCount(src[i].count));
        }
    }

    /**
     * Keeps only held consumables whose sceneType is 1 or 2; null when there are none.
     */
    public final Consumable[] getConsumables() {
        Item[] all;
        if ((all = listItems(0)) == null) return null;
        Vector tmp = new Vector(5, 1);
        Consumable[] c;
        for (int idx = 0; idx < all.length; idx++) {
            if (all[idx].sceneType == 1 || all[idx].sceneType == 2) tmp.addElement(all[idx]);
        }
        if (tmp.size() <= 0) return null;
        c = new Consumable[tmp.size()];
        for (int k = 0; k < c.length; k++) c[k] = (Consumable)tmp.elementAt(k);
        return c;
    }

    /**
     * Kind 0 gives consumables, 1 props rebuilt from records, 2 equipment with slot 0, 3 cards, 4
     * equipment with slot 1; other kinds and empty results give null.
     */
    private final Item[] listItems(int kind) {
        Vector acc = new Vector(5, 2);
        switch (kind) {
            case 0: collectAll(acc, consumables); break;
            case 1: return collectProps();
            case 2: collectItems(acc, equipItems, 0);      break;
            case 3: collectAll(acc, getCards());  break;
            case 4: collectItems(acc, equipItems, 1);      break;
        }
        if (acc.size() == 0) return null;
        Item[] result = new Item[acc.size()];
        for (int idx = 0; idx < result.length; idx++) result[idx] = (Item)acc.elementAt(idx);
        return result;
    }
    public final Item[] getItems(int kind) { return listItems(kind); }

	private static final Item findById(Item[] arr, int id) {
		for (int i = 0; i < arr.length; i++)
			if (arr[i].id == id)
				return arr[i];
		return null;
	}

	/**
	 * Returns the shared table entry itself, so writing to it changes the bag's stored count; null
	 * for an unknown kind or id.
	 */
	public static final Item getItem(int kind, int id) {
		switch (kind) {
			case 0:
				return findById(consumables, id);
			case 1:
				return findById(propItems, id);
			case 2:
				return findById(equipItems, id);
			case 3:
				return findById(getCards(), id);
			default:
				return null;
		}
	}

    /** Remove item if used up. */
    public final boolean removeIfDepleted(Item it, int qty) {
        if (it.isUsedUp()) { removeItem(it, qty); return true; }
        return false;
    }

    /**
     * Searches only held items, so an item with count 0 gives null.
     */
    public final Item getItemById(int kind, int id) {
        Item[] all;
        if ((all = listItems(kind)) == null) return null;
        for (int idx = 0; idx < all.length; idx++) { if (all[idx].id == id) return all[idx]; }
        return null;
    }

    /**
     * Only slots 0 to 4 are read, in slot order; records in the sixth slot are never listed here.
     */
    private final PropItem[] collectProps() {
        PropItem[][] slots = new PropItem[5][];
        int total = 0;
        int idx;
        for (idx = 0; idx < slots.length; idx++) {
            slots[idx] = toProps(records[idx]);
            if (slots[idx] != null) total += slots[idx].length;
        }
        if (total == 0) return null;
        PropItem[] merged = new PropItem[total];
        int pos = 0;
        for (idx = 0; idx < slots.length; idx++) {
            if (slots[idx] != null) {
                for (int k = 0; k < slots[idx].length; k++) merged[pos + k] = slots[idx][k];
                pos += slots[idx].length;
            }
        }
        return merged;
    }

    /**
     * Same merge as collectProps but over the given slot indices; mergeItems with null b returns
     * merged itself.
     */
    public final Item[] getItemsForSlots(int[] slots) {
        PropItem[][] groups = new PropItem[slots.length][];
        int total = 0;
        int idx;
        for (idx = 0; idx < groups.length; idx++) {
            groups[idx] = toProps(records[slots[idx]]);
            if (groups[idx] != null) total += groups[idx].length;
        }
        if (total == 0) return null;
        PropItem[] merged = new PropItem[total];
        int pos = 0;
        for (idx = 0; idx < groups.length; idx++) {
            if (groups[idx] != null) {
                for (int k = 0; k < groups[idx].length; k++) merged[pos + k] = groups[idx][k];
                pos += groups[idx].length;
            }
        }
        return mergeItems(merged, null);
    }

    public final Item[] getPropsByKind(int[] kinds) {
        Vector acc = new Vector(5, 2);
        int i;
        for (i = 0; i < propItems.length; i++) {
            for (int k = 0; k < kinds.length; k++) {
                // The break stops a template matching several kinds from being added twice; each
                // result is a variant with param2 set to -1.
                if (propItems[i].slot == kinds[k] && propItems[i].isAvailable()) {
                    acc.addElement(propItems[i].withParams(0, -1, 0, 0));
                    break;
                }
            }
        }
        if (acc.size() == 0) return null;
        PropItem[] arr = new PropItem[acc.size()];
        for (i = 0; i < acc.size(); i++) arr[i] = (PropItem)acc.elementAt(i);
        return arr;
    }

    private final Item[] mergeItems(Item[] a, Item[] b) {
        Item[] c; int i;
        if (a == null && b == null) return null;
        if (a == null) return b;
        if (b == null) return a;
        c = new Item[a.length + b.length];
        for (i = 0; i < c.length; i++) {
            if (i <= a.length - 1)
                c[i] = a[i];
            else
                c[i] = b[i - a.length];
        }
        return c;
    }

    public final Item[] getItemsOfType(int type) {
        switch (type) {
            case 0: return filterUsable(consumables);
            case 1: return filterUsable(propItems);
            case 2: return filterUsable(equipItems);
            case 3: return filterUsable(getCards());
        }
        return null;
    }

    /** Fixed selection of prop templates. */
    public final PropItem[] getDefaultProps() {
        // Uses fixed template positions up to 65, so propItems must hold at least 66 entries or
        // this throws.
        PropItem[] result = new PropItem[22];
        result[0]  = ((PropItem)propItems[7] ).withParams(0, -1, 0, 0);
        result[1]  = ((PropItem)propItems[8] ).withParams(0, -1, 0, 0);
        result[2]  = ((PropItem)propItems[9] ).withParams(0, -1, 0, 0);
        result[3]  = ((PropItem)propItems[10]).withParams(0, -1, 0, 0);
        result[4]  = ((PropItem)propItems[19]).withParams(0, -1, 0, 0);
        result[5]  = ((PropItem)propItems[20]).withParams(0, -1, 0, 0);
        result[6]  = ((PropItem)propItems[21]).withParams(0, -1, 0, 0);
        result[7]  = ((PropItem)propItems[22]).withParams(0, -1, 0, 0);
        result[8]  = ((PropItem)propItems[39]).withParams(0, -1, 0, 0);
        result[9]  = ((PropItem)propItems[40]).withParams(0, -1, 0, 0);
        result[10] = ((PropItem)propItems[41]).withParams(0, -1, 0, 0);
        result[11] = ((PropItem)propItems[42]).withParams(0, -1, 0, 0);
        result[12] = ((PropItem)propItems[52]).withParams(0, -1, 0, 0);
        result[13] = ((PropItem)propItems[53]).withParams(0, -1, 0, 0);
        result[14] = ((PropItem)propItems[54]).withParams(0, -1, 0, 0);
        result[15] = ((PropItem)propItems[43]).withParams(0, -1, 0, 0);
        result[16] = ((PropItem)propItems[62]).withParams(0, -1, 0, 0);
        result[17] = ((PropItem)propItems[63]).withParams(0, -1, 0, 0);
        result[18] = ((PropItem)propItems[30]).withParams(0, -1, 0, 0);
        result[19] = ((PropItem)propItems[31]).withParams(0, -1, 0, 0);
        result[20] = ((PropItem)propItems[65]).withParams(0, -1, 0, 0);
        result[21] = ((PropItem)propItems[64]).withParams(0, -1, 0, 0);
        return result;
    }

    /** Copies (count 0) of the items whose subKind is 0 to 3. */
    private final Item[] filterUsable(Item[] src) {
        Vector tmp = new Vector(6, 1);
        for (int idx = 0; idx < src.length; idx++) {
            switch (src[idx].subKind) {
                case 0:
                case 1:
                case 2:
                case 3: tmp.addElement(src[idx].withCount(0));
            }
        }
        if (tmp.size() == 0) return null;
        Item[] arr = new Item[tmp.size()];
        for (int idx = 0; idx < arr.length; idx++) arr[idx] = (Item)tmp.elementAt(idx);
        return arr;
    }

    /** Find state type by id. */
    public static final StateType findStateType(int id) {
        for (int idx = 0; idx < stateTypes.length; idx++)
            if (stateTypes[idx].id == id) return stateTypes[idx];
        return null;
    }

    /** The skill templates, read on first use. */
    public static Skill[] skills;

    /** The shared skill template of id, or null. */
    public static final Skill getSkill(int id) {
        if (skills == null) skills = DataLoader.loadSkills();
        for (int idx = 0; idx < skills.length; idx++)
            if (skills[idx].id == id) return skills[idx];
        return null;
    }

    /** A fresh copy of skill id with no points. */
    public static final Skill loadSkill(int id) {
        return getSkill(id).cloneAt(0);
    }

    /** Clear all items and counts. */
    public final void resetAll() {
        // Clears every record and zeroes the counts in all four tables; usedCount is left as it
        // was.
        records = null; records = new Vector[6];
        slotCounts = new int[4];
        resetCounts(cards);    resetCounts(propItems);
        resetCounts(consumables); resetCounts(equipItems);
    }

    private static final void resetCounts(Item[] arr) { for (int idx = 0; idx < arr.length; idx++) arr[idx].count = 0; }

    /**
     * Returns true to mean the add must be refused; addItem returns false in that case.
     */
    public final boolean isFull(Item it, int qty) {
        switch (it.kind) {
            case 0:
            case 2:
            case 3: return false;
            case 1: {
                int total = 0;
                for (int idx = 0; idx < records.length; idx++)
                    if (records[idx] != null) total += (records[idx]).size();
                // With 1265 stored records, qty 5 gives 1270 and returns true, so the add is
                // refused; with 1264 records it is allowed.
                if (total + qty < 1270) return false;
                return true;
            }
            default: return false;
        }
    }

    /**
     * The rows are the stored int[] records themselves, not copies.
     */
    private static final int[][] toIntArrays(Vector src) {
        if (src == null) return null;
        int[][] out = new int[src.size()][];
        for (int i = 0; i < src.size(); i++) out[i] = (int[])src.elementAt(i);
        return out;
    }
    private static final Vector toVector(int[][] src) {
        if (src == null) return null;
        Vector out = new Vector(5, 1);
        for (int i = 0; i < src.length; i++) out.addElement(src[i]);
        return out;
    }

    /**
     * Reads six record blocks, then four entry blocks, then usedCount, mirroring the order save
     * writes; the stream must be positioned at the start of this layout.
     */
    public static final void load(DataInputStream ds, ItemBag bag) {
        // A null block leaves that slot null, matching the empty-slot convention.
        for (int k = 0; k < bag.records.length; k++) bag.records[k] = toVector(Serializer.readIntArray2Block(ds));
        Serializer.readEntryBlock(ds, 0, bag);
        Serializer.readEntryBlock(ds, 3, bag);
        Serializer.readEntryBlock(ds, 2, bag);
        Serializer.readEntryBlock(ds, 2, bag);
        // On IOException the trace is printed and usedCount keeps its previous value.
        try { bag.usedCount = ds.readInt(); } catch (IOException e) { e.printStackTrace(); }
    }
    public static final void save(DataOutputStream ds, ItemBag bag) {
        try {
            for (int k = 0; k < bag.records.length; k++) Serializer.writeIntArray2Block(ds, toIntArrays(bag.records[k]));
            Serializer.writeItemsBlock(ds, bag.getItems(0));
            Serializer.writeItemsBlock(ds, bag.getItems(3));
            Serializer.writeItemsBlock(ds, bag.getItems(2));
            Serializer.writeItemsBlock(ds, bag.getItems(4));
            ds.writeInt(bag.usedCount);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Kind 2 lists only slot-0 equipment, so a miss is retried as kind 4 (slot-1 equipment); items
     * not held at all count as 0.
     */
    public final int getCount(int kind, int id) {
        Item it = getItemById(kind, id);
        if (it == null) {
            if (kind == 2) {
                if ((it = getItemById(4, id)) == null) return 0;
                return it.count;
            }
            return 0;
        }
        return it.count;
    }

    /** Re-check task lists 0 and 1 after inventory changes. */
    public final void checkTasks() {
        Mission[] tasks;
        int k;
        if ((tasks = GameState.quests.getTasks(0)) != null) {
            for (k = 0; k < tasks.length; k++) {
                if (!GameState.quests.isDone(tasks[k].id) && !GameState.quests.isLocked(tasks[k].id) && tasks[k].needGoods != null) {
                    int need = 0;
                    // The loop stops at the first row short of its count, so reaching the length
                    // means all rows are met; an empty needGoods array counts as met at once.
                    for (need = 0; need < tasks[k].needGoods.length && getCount(tasks[k].needGoods[need][0], tasks[k].needGoods[need][1]) >= tasks[k].needGoods[need][2]; need++) ;
                    if (need >= tasks[k].needGoods.length) GameState.quests.markDone(tasks[k].id);
                }
            }
        }
        if ((tasks = GameState.quests.getTasks(1)) != null) {
            for (k = 0; k < tasks.length; k++) {
                new StringBuffer().append("task").append(tasks[k].type).append(GameState.quests.getTaskName(tasks[k].id)).toString();
                if (GameState.quests.isLocked(tasks[k].id) || GameState.quests.isDone(tasks[k].id)) continue;
                // index of the first unmet requirement, or the list length when all are met; -1 when there is no list
                int itemFail = -1;
                if (tasks[k].needGoods != null) {
                    for (itemFail = 0; itemFail < tasks[k].needGoods.length; itemFail++) {
                        if (getCount(tasks[k].needGoods[itemFail][0], tasks[k].needGoods[itemFail][1]) < tasks[k].needGoods[itemFail][2]) {
                            new StringBuffer().append("vvvvv").append(k).toString();
                            break;
                        }
                    }
                }
                // Same scan over needEquipment rows {slot, id, param2, param3, count}, counted through
                // countRecords.
                int propFail = -1;
                if (tasks[k].needEquipment != null) {
                    for (propFail = 0; propFail < tasks[k].needEquipment.length && countRecords(tasks[k].needEquipment[propFail][1], tasks[k].needEquipment[propFail][0], tasks[k].needEquipment[propFail][2], tasks[k].needEquipment[propFail][3]) >= tasks[k].needEquipment[propFail][4]; propFail++) ;
                }
                // A task finishes only if it has at least one requirement list and every list
                // present is met: needGoods with both rows met gives itemFail 2, and with
                // needEquipment null (propFail -1) the second clause holds; one short item row stops
                // at 0 and nothing matches.
                if ((itemFail != -1 || propFail != -1)
                        && (itemFail == -1 && tasks[k].needEquipment != null && propFail >= tasks[k].needEquipment.length
                        || propFail == -1 && tasks[k].needGoods != null && itemFail >= tasks[k].needGoods.length
                        || tasks[k].needGoods != null && tasks[k].needEquipment != null
                        && propFail >= tasks[k].needEquipment.length && itemFail >= tasks[k].needGoods.length)) {
                    GameState.quests.markDone(tasks[k].id);
                }
            }
        }
    }

}
