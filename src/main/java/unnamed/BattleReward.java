package unnamed;

import java.util.Vector;

/** Spoils of a won battle: experience per member, money and dropped items. */
public final class BattleReward {
    public int experience;
    public int money;
    public Vector items = new Vector();
}
