package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The task manager (GameState.quests). State per task id: 0 not accepted, 1 accepted, 2 goals
 * met, 3 handed in. A task is in list 0 (type 0) or list 1 (other types).
 */
public final class KillTracker {
    private Hashtable states = new Hashtable();
    /** "taskId:monsterId" -> kills counted for that task. */
    private Hashtable kills = new Hashtable();
    private Hashtable missions = new Hashtable();
    /** Ids of the tasks in hand, in order of acceptance. */
    private Vector accepted = new Vector();
    private Mission[] all;

    private int state(int id) {
        Integer v = (Integer) states.get(new Integer(id));
        return v == null ? 0 : v.intValue();
    }

    private void setState(int id, int s) {
        states.put(new Integer(id), new Integer(s));
    }

    public Mission getMission(int id) {
        Mission m = (Mission) missions.get(new Integer(id));
        if (m == null) missions.put(new Integer(id), m = Mission.loadTask(id));
        return m;
    }

    public String getTaskName(int id) {
        return getMission(id).name;
    }

    public boolean isActive(int id) {
        return state(id) >= 1;
    }

    public boolean isDone(int id) {
        return state(id) >= 2;
    }

    /** Not accepted (yet). */
    public boolean isLocked(int id) {
        return state(id) == 0;
    }

    public void markDone(int id) {
        if (state(id) == 1) setState(id, 2);
    }

    /** The tasks in hand (accepted, not handed in) of list 0 or 1, or null. */
    public Mission[] getTasks(int list) {
        Vector v = new Vector();
        for (int i = 0; i < accepted.size(); i++) {
            Mission m = getMission(((Integer) accepted.elementAt(i)).intValue());
            if ((m.type == 0 ? 0 : 1) == list) v.addElement(m);
        }
        if (v.size() == 0) return null;
        Mission[] r = new Mission[v.size()];
        v.copyInto(r);
        return r;
    }

    public int getKillCount(int taskId, int monsterId) {
        Integer v = (Integer) kills.get(taskId + ":" + monsterId);
        return v == null ? 0 : v.intValue();
    }

    /** Counts a defeated monster for every task in hand that asks for it. */
    public void addKill(int monsterId) {
        for (int i = 0; i < accepted.size(); i++) {
            Mission m = getMission(((Integer) accepted.elementAt(i)).intValue());
            for (int k = 0; m.needKills != null && k + 1 < m.needKills.length; k += 2) {
                int n = getKillCount(m.id, monsterId);
                if (m.needKills[k] == monsterId && n < m.needKills[k + 1])
                    kills.put(m.id + ":" + monsterId, new Integer(n + 1));
            }
            if (goalsMet(m)) markDone(m.id);
        }
    }

    private boolean goalsMet(Mission m) {
        ItemBag bag = GameState.bag;
        for (int k = 0; m.needKills != null && k + 1 < m.needKills.length; k += 2)
            if (getKillCount(m.id, m.needKills[k]) < m.needKills[k + 1]) return false;
        for (int k = 0; m.needGoods != null && k < m.needGoods.length; k++)
            if (bag.getCount(m.needGoods[k][0], m.needGoods[k][1]) < m.needGoods[k][2]) return false;
        for (int k = 0; m.needEquipment != null && k < m.needEquipment.length; k++) {
            int[] r = m.needEquipment[k];
            if (bag.countRecords(r[1], r[0], r[2], r[3]) < r[4]) return false;
        }
        return true;
    }

    /** Every task of /res/data/mission (task1, task2, ... up to the first missing file). */
    private Mission[] all() {
        if (all == null) {
            Vector v = new Vector();
            for (int id = 1; ConfigFile.load("/res/data/mission/task" + id + ".txt") != null; id++)
                v.addElement(getMission(id));
            all = new Mission[v.size()];
            v.copyInto(all);
        }
        return all;
    }

    /**
     * The task npcId offers: the first not handed in whose prerequisite tasks (ncm) are handed
     * in; null when none.
     */
    public Mission findByNpc(int npcId) {
        Mission[] a = all();
        next:
        for (int i = 0; i < a.length; i++) {
            if (a[i].type == 0 || a[i].npcId != npcId || state(a[i].id) == 3) continue;
            for (int k = 0; a[i].ncmList != null && k < a[i].ncmList.length; k++)
                if (state(a[i].ncmList[k]) != 3) continue next;
            return a[i];
        }
        return null;
    }

    public void accept(int id) {
        if (state(id) != 0) return;
        setState(id, 1);
        accepted.addElement(new Integer(id));
        if (goalsMet(getMission(id))) markDone(id);
    }

    /**
     * Hands in task id when its goals are met: the needed items leave the bag, the prize money,
     * exp (every member) and items are given. False when the goals are not met.
     */
    public boolean complete(int id) {
        Mission m = getMission(id);
        if (state(id) != 1 && state(id) != 2 || !goalsMet(m)) return false;
        ItemBag bag = GameState.bag;
        for (int k = 0; m.needGoods != null && k < m.needGoods.length; k++)
            bag.removeItem(ItemBag.getItem(m.needGoods[k][0], m.needGoods[k][1]), m.needGoods[k][2]);
        for (int k = 0; m.needEquipment != null && k < m.needEquipment.length; k++) {
            int[] r = m.needEquipment[k];
            for (int n = 0; n < r[4]; n++) bag.removeRecord(r[0], r[1], r[2], r[3]);
        }
        setState(id, 3);
        accepted.removeElement(new Integer(id));
        bag.addUsedCount(m.prizeMoney);
        for (int i = 0; i < GameState.party.members.length; i++)
            GameState.party.getHero(GameState.party.members[i]).addExp(m.exp);
        Item[] prize = GameState.itemDb.getItems(m.prizeId);
        for (int i = 0; prize != null && i < prize.length; i++) bag.addItem(prize[i], prize[i].count);
        return true;
    }

    /** Writes the task states, kill counts and tasks in hand. */
    public void save(DataOutputStream ds) throws IOException {
        ds.writeInt(states.size());
        for (Enumeration e = states.keys(); e.hasMoreElements();) {
            Integer id = (Integer) e.nextElement();
            ds.writeInt(id.intValue());
            ds.writeInt(((Integer) states.get(id)).intValue());
        }
        ds.writeInt(kills.size());
        for (Enumeration e = kills.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            ds.writeUTF(key);
            ds.writeInt(((Integer) kills.get(key)).intValue());
        }
        ds.writeInt(accepted.size());
        for (int i = 0; i < accepted.size(); i++) ds.writeInt(((Integer) accepted.elementAt(i)).intValue());
    }

    public void load(DataInputStream ds) throws IOException {
        states.clear();
        kills.clear();
        accepted.removeAllElements();
        for (int n = ds.readInt(); n > 0; n--) setState(ds.readInt(), ds.readInt());
        for (int n = ds.readInt(); n > 0; n--) kills.put(ds.readUTF(), new Integer(ds.readInt()));
        for (int n = ds.readInt(); n > 0; n--) accepted.addElement(new Integer(ds.readInt()));
    }
}
