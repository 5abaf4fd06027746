package unnamed;

public final class ActionHelper {
    private ActionHelper() {
    }

    public static final byte useSkill(GameObject skill, int count, Bag bag, int attackType, int battleLevel) {
        if (bag.isBlocked(skill, count)) {
            return 1;
        }
        int cost = ActionHelper.multiply(ActionHelper.calcValue(skill.power, false, attackType, battleLevel), count);
        if (bag.coins >= cost) {
            bag.addCoins(-cost);
            switch (skill.kind) {
                case 1: {
                    int i = 0;
                    while (i < count) {
                        bag.remove(skill, 0);
                        ++i;
                    }
                    break;
                }
                default: {
                    bag.remove(skill, count);
                }
            }
            return 0;
        }
        return 2;
    }

    public static final byte applyItemEffect(GameObject item, int count, Bag bag, int attackType) {
        switch (item.effectType) {
            case 4: 
            case 5: 
            case 0: 
            case 1: {
                bag.addCoins(ActionHelper.multiply(ActionHelper.calcValue(item.power, true, attackType, 100), count));
                bag.add(item, count);
                return 0;
            }
        }
        return 1;
    }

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
