package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The game: party, bag, tasks, music flag and player, UI skin painter, purchase counters, save. */
public class GameState {
    /** A game is in progress. */
    public static boolean inGame;
    /** The one music flag (set by the start prompt and both settings screens). */
    public static boolean musicOn;
    /** Track now playing or to resume; -1 none. */
    public static int currentMusic;
    public static Player player;
    /** The UI skin painter, under the names the screens use. */
    public static UiSkin panelImage = new UiSkin();
    public static UiSkin frames = panelImage;
    public static UiSkin panelPainter = panelImage;
    public static UiSkin dialogBox = panelImage;
    public static UiSkin backdrop = panelImage;
    public static UiSkin frame = panelImage;

    /** Starts a fresh game (mode 0 = new game). */
    public void beginGame(int mode) {
        inGame = false;
        newItems();
        GameMap.nextMap = 0;
        GameMap.mode = 1;
        for (int i = 0; i < GameMap.flags.length; i++) GameMap.flags[i] = 0;
    }

    /** One stage of the staged data loading (0: skill table); unknown stages do nothing. */
    public static void runAction(int stage) {
        switch (stage) {
            case 0:
                if (ItemBag.skills == null) ItemBag.skills = DataLoader.loadSkills();
                return;
            default:
        }
    }

    /** Adds qty of item to the bag (items of a closed reward dialog). */
    public void addItem(Item item, int qty) {
        bag.addItem(item, qty);
    }

    /** Back to the owner of the reward dialog. */
    public void returnTo(int screen) {
        dialogOpen = false;
    }

    /** Plays track id (looping) when music is on. */
    public static void playMusic(int id) {
        currentMusic = id;
        playMusic();
    }

    /** (Re)starts the current track when music is on. */
    public static void playMusic() {
        stopMusic();
        if (!musicOn || currentMusic < 0) return;
        try {
            InputStream in = GameState.class.getResourceAsStream("/res/music/" + currentMusic + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }
    // @@core (ScreenManager/start-up/music/skin painter)

    /** The party, the bag (items and money), the tasks and the prize table of the game. */
    public static Party party;
    public static ItemBag bag;
    public static KillTracker quests;
    public static PrizeTable itemDb;
    /** Level cap 60 from the start (Role.promotionLevel). */
    public static boolean extendedMode;

    /** A new game's items: the three roles, an empty bag and no tasks. */
    public static void newItems() {
        itemDb = new PrizeTable();
        quests = new KillTracker();
        bag = new ItemBag();
        party = new Party(new int[] {1, 2, 3});
    }

    public static ItemBag getDataTable() {
        return bag;
    }

    public static ItemBag getWallet() {
        return bag;
    }
    // @@items (party, bag, tasks, prize table, item db)

    /** story scene (film) running on the map, -1 none; map event that started a battle, -1 none */
    public static int sceneId = -1;
    public static int eventId = -1;
    /** the paid story is unlocked; story progress compared with a gate's byGame */
    public static boolean storyPurchased;
    public static int gameProgress;
    private static java.util.Hashtable storyStates = new java.util.Hashtable();

    public static void setSceneId(int id) {
        sceneId = id;
    }

    public static void setEventId(int id) {
        eventId = id;
    }

    /** Story variable id (0 until set). */
    public static IntValue findState(int id) {
        IntValue v = (IntValue) storyStates.get(new Integer(id));
        if (v == null) {
            storyStates.put(new Integer(id), v = new IntValue(0));
        }
        return v;
    }
    // @@map

    /** Test builds: key 1 wins a battle at once. */
    public static boolean testMode;
    /** The level cap 60 is bought (purchase 7). */
    public static boolean levelCapUnlocked;
    /** "获得奖励" dialog of a won battle; while open it takes its owner's keys. */
    public MessageDialog rewardDialog = new MessageDialog();
    public FightScreen dialogOwner;
    public boolean dialogOpen;

    /** Fire closes the reward dialog (its items go into the bag) and the owner goes on. */
    public boolean dialogKey(int key) {
        if (key != 19) {
            rewardDialog.handleKey(key);
            return true;
        }
        rewardDialog.release();
        rewardDialog.close();
        dialogOpen = false;
        dialogOwner.tickReward();
        return true;
    }

    /** Back to the map where the battle began (GameMap resumes at nextMap, nextX, nextY). */
    public void leaveBattle() {
        ScreenManager.showScreen(2);
    }
    // @@battle

    /** Soft-key label ids of the in-game menu page (left, right) for the host; -1 none. */
    public static int panelId, layerId = 1;
    /** true: a purchase short of money only says so, without the buy-coins offer. */
    public static boolean autoBuy;
    public static int stepCount;
    /** Purchases 1 to 3 granted through a TaskPanel offer. */
    public static int pickCount;
    /** Spending in yuan; every 4 unlocks the next reward of RewardPanel. */
    public static int spent;
    /** Per spending reward: 0 not earned, 1 earned, 2 claimed. */
    public static int[] rewardStates = new int[2];
    /** Raised when a spending reward is claimed. */
    public static boolean messagePending;

    public static void setPanel(int id) {
        panelId = id;
    }

    public static void setLayer(int id) {
        layerId = id;
    }

    public static void refreshUi() {
        ScreenManager.refresh();
    }
    // @@menu

    /** Purchases per note.txt id (0..11), and how often each was granted. */
    public static int[] counts = new int[12];
    public static int[] owned = new int[12];
    /** What the purchases grant (PurchaseDialog.applyReward): ids 6, 8, 9 (multipliers), 10, 11. */
    public static boolean boostOn;
    public static int damage = 1;
    public static int speed = 1;
    public static boolean extraUnlocked;
    public static int gold;
    // @@payment (purchase counters and effects)

    // @@save
}
