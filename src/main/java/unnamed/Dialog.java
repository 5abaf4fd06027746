package unnamed;

/** Boss script read before a boss battle: its intro text ("text") and the units it queues ("fight" = id,slot pairs). */
public final class Dialog {
    public static final void show(String path) {
        FightScreen.loadData();
        ConfigFile file = ConfigFile.load(path);
        FightScreen.setMessage(file.getString("text"));
        int[] units = file.getInts("fight");
        for (int i = 0; i + 1 < units.length; i += 2) {
            FightScreen.addFormation(units[i], units[i + 1]);
        }
    }
}
