package unnamed;

/** What the battle engine calls back on its screen (FightScreen). */
public interface BattleContext {
    void startMenu(int action, int delay);

    void setReward(BattleReward reward);

    void addFloatText(int x, int y);

    void addDamageNumber(int damage, int x, int y, int format, int style);

    void addDamageIcon(int damage, int battlerIndex, int style);

    void openSubScreen(String[] text);
}
