package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    private static void key(int code, int times) {
        for (int i = 0; i < times; i++) {
            GameHarness.key(code);
        }
    }

    /** Restart: a fresh ScreenManager, splash and main menu; the menu's load starts a new game in memory. */
    private static MenuScreen restart() throws Exception {
        MenuScreen menu = GameHarness.toMenu();
        GameMap.nextX = GameMap.nextY = 0;
        return menu;
    }

    /** 继续游戏 -> slot 1. */
    private static GameMap continueSlot1() throws Exception {
        restart();
        key(14, 1);
        key(19, 1);
        key(19, 1);
        return (GameMap) GameHarness.load();
    }

    @Before
    @After
    public void clean() throws Exception {
        String[] names = {"save1", "save2", "save3", "progress"};
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
        GameState.rewardStates = new int[2];
        GameState.counts = new int[12];
        PurchaseDialog.recomputeTotal();
        GameState.slot = 1;
    }

    @Test
    public void savedGameComesBackAfterRestart() throws Exception {
        GameHarness.toMenu();
        GameHarness.key(19);
        GameMap map = (GameMap) GameHarness.load();
        GameState.bag.usedCount = 1234;
        GameState.bag.addItemById(1, 0, 7);
        GameState.party.getHero(1).changeLevel(3);
        GameState.quests.accept(1);
        int entryX = map.player.x;
        key(16, 12);
        int x = map.player.x, y = map.player.y, level = GameState.party.getHero(1).getLevel();
        assertNotEquals(entryX, x);
        assertNull(GameState.slotInfo(1));
        key(17, 1);
        key(14, 6);
        key(19, 1);
        key(19, 1);
        key(19, 1);
        assertNotNull(GameState.slotInfo(1));
        key(19, 1);
        key(18, 2);

        GameMap loaded = continueSlot1();
        assertArrayEquals(new int[] {1, 2, 3}, GameState.party.members);
        assertEquals(level, GameState.party.getHero(1).getLevel());
        assertEquals(7, GameState.bag.getCount(0, 1));
        assertEquals(1234, GameState.bag.usedCount);
        assertEquals(1, GameMap.nextMap);
        assertEquals(1, loaded.mapId);
        assertEquals(x, loaded.player.x);
        assertEquals(y, loaded.player.y);
        assertTrue(GameState.quests.isActive(1));
    }

    @Test
    public void emptySlotIsRefused() throws Exception {
        restart();
        key(14, 1);
        key(19, 1);
        OptionPanel panel = (OptionPanel) field(ScreenManager.current, "subMenu");
        key(14, 1);
        assertEquals(0, panel.handleKey(19));
        assertNotNull(field(panel, "message"));
        assertNull(ScreenManager.pending);
        assertNull(GameState.slotInfo(2));
    }

    @Test
    public void claimedRewardStaysClaimed() throws Exception {
        GameHarness.toMenu();
        GameHarness.key(19);
        GameHarness.load();
        GameState.counts[0] = 4;
        PurchaseDialog.recomputeTotal();
        assertTrue(GameState.spent >= 4);
        int before = GameState.bag.getCount(0, 1);
        RewardPanel panel = new RewardPanel(ScreenManager.game);
        assertEquals(1, GameState.rewardStates[0]);
        panel.onKeyPressed(17);
        panel.onKeyPressed(17);
        assertEquals(2, GameState.rewardStates[0]);
        assertEquals(before + 5, GameState.bag.getCount(0, 1));

        GameState.rewardStates = new int[2];
        java.lang.reflect.Method m = GameState.class.getDeclaredMethod("loadProgress");
        m.setAccessible(true);
        m.invoke(null);
        assertEquals(2, GameState.rewardStates[0]);
        new RewardPanel(ScreenManager.game).onKeyPressed(17);
        assertEquals(2, GameState.rewardStates[0]);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
