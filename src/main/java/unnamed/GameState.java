package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/** The game: party, bag, tasks, music flag and player, UI skin painter, purchase counters, save. */
public class GameState {
    /** A game is in progress. */
    public static boolean inGame;
    /** The one music flag (set by the start prompt and both settings screens). */
    public static boolean musicOn;
    /** Track now playing or to resume. */
    public static int currentMusic;
    public static Player player;
    /** The UI skin painter. */
    public static UiSkin panelPainter = new UiSkin();

    /** Starts a fresh game (mode 0 = new game). */
    public void beginGame(int mode) {
        inGame = false;
        newItems();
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
        if (!musicOn) return;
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

    /** story scene (film) running on the map, -1 none; map event that started a battle, -1 none */
    public static int sceneId = -1;
    public static int eventId = -1;
    private static Hashtable storyStates = new Hashtable();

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

    /** Soft-key label ids of the in-game menu page (left, right) for the host; -1 none. */
    public static int panelId, layerId = 1;
    /** true: a purchase short of money only says so, without the buy-coins offer. */
    public static boolean autoBuy;
    public static int stepCount;
    /** Purchases 1 to 3 granted through a TaskPanel offer; a story gate compares it with its byGame. */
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

    /** Purchases per note.txt id (0..11), and how often each was granted. */
    public static int[] counts = new int[12];
    public static int[] owned = new int[12];
    /** What the purchases grant (PurchaseDialog.applyReward): ids 6, 8, 9 (multipliers), 10, 11. */
    public static boolean boostOn;
    public static int damage = 1;
    public static int speed = 1;
    public static boolean extraUnlocked;
    public static int gold;

    /** Save slots 1..SLOT_COUNT (RecordStore "save<n>", one record); slot = the one saved or loaded last. */
    public static final int SLOT_COUNT = 3;
    public static int slot = 1;

    // purchases and spending rewards hold for every game ("重新游戏无需重复购买"): read once at start-up
    static {
        loadProgress();
    }

    /** What slot n holds (leader, level, map), or null when it is empty. */
    public static String slotInfo(int n) {
        byte[] data = readRecord("save" + n);
        try {
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the game (map place and enemies caught there, story, party, tasks and kills, bag with money) into slot n. */
    public static boolean saveGame(int n) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Role lead = party.getHero(party.members[0]);
            out.writeUTF(lead.name + " 等级" + lead.getLevel() + "\n" + MapResource.load(GameMap.nextMap).title);
            out.writeInt(GameMap.nextMap);
            out.writeInt(GameMap.nextX);
            out.writeInt(GameMap.nextY);
            out.writeInt(GameMap.nextDir);
            Serializer.writeIntArrayBlock(out, GameMap.flags);
            out.writeInt(storyStates.size());
            for (Enumeration e = storyStates.keys(); e.hasMoreElements();) {
                Integer id = (Integer) e.nextElement();
                out.writeInt(id.intValue());
                out.writeInt(((IntValue) storyStates.get(id)).value);
            }
            Serializer.writeIntArrayBlock(out, party.members);
            for (int i = 0; i < party.members.length; i++) {
                Role.write(out, party.getHero(party.members[i]));
            }
            quests.save(out);
            ItemBag.save(out, bag);
        } catch (IOException e) {
            return false;
        }
        slot = n;
        return writeRecord("save" + n, bytes.toByteArray());
    }

    /** Loads slot n and starts the map screen at the saved place; false when the slot is empty. */
    public boolean loadGame(int n) {
        byte[] data = readRecord("save" + n);
        if (data == null) {
            return false;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            in.readUTF();
            GameMap.nextMap = in.readInt();
            GameMap.nextX = in.readInt();
            GameMap.nextY = in.readInt();
            GameMap.nextDir = in.readInt();
            GameMap.flags = Serializer.readIntArrayBlock(in);
            GameMap.mode = 0;
            storyStates.clear();
            for (int k = in.readInt(); k > 0; k--) {
                storyStates.put(new Integer(in.readInt()), new IntValue(in.readInt()));
            }
            newItems();
            party = new Party(Serializer.readIntArrayBlock(in));
            for (int i = 0; i < party.members.length; i++) {
                Role.read(in, party.getHero(party.members[i]));
            }
            quests.load(in);
            ItemBag.load(in, bag);
        } catch (IOException e) {
            return false;
        }
        slot = n;
        inGame = true;
        ScreenManager.showScreen(2);
        return true;
    }

    /** Saves the purchase counters, what they granted and the reward states; the game in progress too. */
    public static void saveProgress() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer.writeIntArrayBlock(out, counts);
        Serializer.writeIntArrayBlock(out, owned);
        Serializer.writeIntArrayBlock(out, rewardStates);
        try {
            out.writeBoolean(boostOn);
            out.writeInt(damage);
            out.writeInt(speed);
            out.writeBoolean(extraUnlocked);
            out.writeInt(gold);
            out.writeInt(pickCount);
            out.writeBoolean(levelCapUnlocked);
            out.writeByte(Role.promotionLevel);
        } catch (IOException e) {
        }
        writeRecord("progress", bytes.toByteArray());
        // coins bought (purchase 5) live in the bag
        saveGame(slot);
    }

    private static void loadProgress() {
        byte[] data = readRecord("progress");
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        counts = Serializer.readIntArrayBlock(in);
        owned = Serializer.readIntArrayBlock(in);
        rewardStates = Serializer.readIntArrayBlock(in);
        try {
            boostOn = in.readBoolean();
            damage = in.readInt();
            speed = in.readInt();
            extraUnlocked = in.readBoolean();
            gold = in.readInt();
            pickCount = in.readInt();
            levelCapUnlocked = in.readBoolean();
            Role.promotionLevel = in.readByte();
        } catch (IOException e) {
        }
        PurchaseDialog.recomputeTotal();
    }

    /** Lines of gift package id (its prize-table items), or null. */
    public static String[] giftLines(int id) {
        Item[] items = itemDb.getItems(id);
        if (items == null) {
            return null;
        }
        String[] lines = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            lines[i] = items[i].name + "X" + items[i].count;
        }
        return lines;
    }

    /** Puts gift package id into the bag and saves the game into slot n. */
    public static void saveGift(int id, int n) {
        Item[] items = itemDb.getItems(id);
        for (int i = 0; items != null && i < items.length; i++) {
            bag.addItem(items[i], items[i].count);
        }
        saveGame(n);
    }

    private static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces store name by one holding data as record 1. */
    private static boolean writeRecord(String name, byte[] data) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
