/*
 * Checks saving and loading through the menus. A game saved to slot 1 comes back after a restart
 * with its party, levels, items, coins, map position, quests and caught enemy; an empty slot is
 * refused; and a spending reward claimed once stays claimed after progress is reloaded. clean runs
 * both before and after each test, so no test sees another test's saves or rewards.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.keys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    /** Restart: a fresh ScreenManager, splash and main menu, then 继续游戏. */
    private static OptionPanel restartAndContinue() throws Exception {
        MenuScreen menu = GameHarness.toMenu();
        // Resets GameMap's static position and flags, so the values checked later come from the
        // save and not from the running game.
        GameMap.nextX = GameMap.nextY = 0;
        GameMap.flags = new int[16];
        keys(14, 19);
        return (OptionPanel) get(menu, "subMenu");
    }

    @Before
    @After
    public void clean() throws Exception {
        GameHarness.dropStores("save1", "save2", "save3", "progress");
        GameState.rewardStates = new int[2];
        GameState.counts = new int[12];
        // Recomputed after counts are zeroed, so the total matches the empty counts.
        PurchaseDialog.recomputeTotal();
        GameState.slot = 1;
    }

    /** Also the 设置 -> 保存 row of the in-game menu. */
    @Test
    public void savedGameComesBackAfterRestart() throws Exception {
        GameMap map = GameHarness.newGame();
        ItemBag bag = GameState.bag;
        bag.usedCount = 1234;
        bag.addItemById(1, 0, 7);
        bag.addItem(ItemBag.getItem(3, 2), 1);
        bag.addItemByAttrs(5, 0, -1, 0, 0);
        GameState.party.getHero(1).changeLevel(3);
        GameState.quests.accept(1);
        map.player.setPosition(100, 160);
        GameHarness.frames(30);
        Enemy enemy = ((Enemy[]) get(map, "enemies"))[0];
        // 30 frames in, the first enemy has been caught and is no longer visible.
        assertFalse(enemy.visible);
        GameHarness.key(19);
        int entryX = map.player.x;
        for (int i = 0; i < 12; i++) {
            GameHarness.key(16);
        }
        int x = map.player.x, y = map.player.y, level = GameState.party.getHero(1).getLevel();
        int potions = bag.getCount(0, 1);
        // The twelve steps must have moved the hero, or a wrong position could still pass.
        assertNotEquals(entryX, x);
        // The slot is empty until the menu keys below save into it.
        assertNull(GameState.slotInfo(1));
        keys(17, 13, 19, 19, 19);
        assertNotNull(GameState.slotInfo(1));
        keys(19, 18, 18);

        restartAndContinue();
        GameHarness.key(19);
        GameMap loaded = (GameMap) GameHarness.load();
        assertArrayEquals(new int[] {1, 2, 3}, GameState.party.members);
        assertEquals(level, GameState.party.getHero(1).getLevel());
        assertEquals(potions, GameState.bag.getCount(0, 1));
        assertEquals(1, GameState.bag.getCount(3, 2));
        assertEquals(5, GameState.bag.getPropsAt(0)[0].id);
        assertEquals(1234, GameState.bag.usedCount);
        assertEquals(1, loaded.mapId);
        assertEquals(x, loaded.player.x);
        assertEquals(y, loaded.player.y);
        assertTrue(GameState.quests.isActive(1));
        assertFalse("the enemy caught stays caught", ((Enemy[]) get(loaded, "enemies"))[0].visible);
    }

    @Test
    public void emptySlotIsRefused() throws Exception {
        OptionPanel panel = restartAndContinue();
        GameHarness.key(14);
        // handleKey on the empty slot returns 0 and sets a message, and no screen is queued.
        assertEquals(0, panel.handleKey(19));
        assertNotNull(get(panel, "message"));
        assertNull(ScreenManager.pending);
        assertNull(GameState.slotInfo(2));
    }

    /** 超值服务 -> 领取奖励: claimed once, and still claimed after the start-up reload. */
    @Test
    public void aSpendingRewardIsClaimedOnceAndStaysClaimed() throws Exception {
        GameMap map = GameHarness.newGame();
        // spent = 8 makes both rewards claimable, as the states {1, 1} show.
        GameState.spent = 8;
        keys(18, 14, 19);
        assertEquals(46, ((MenuScreen2) get(map, "menu")).mode);
        assertArrayEquals(new int[] {1, 1}, GameState.rewardStates);
        int count = GameState.bag.getCount(0, 1);
        keys(19, 17);
        assertEquals(2, GameState.rewardStates[0]);
        // Claiming moves state 0 to 2 and adds five of item (0, 1).
        assertEquals(count + 5, GameState.bag.getCount(0, 1));

        GameState.rewardStates = new int[2];
        // loadProgress is private, so it is called by reflection to redo the start-up reload from
        // the store.
        java.lang.reflect.Method m = GameState.class.getDeclaredMethod("loadProgress");
        m.setAccessible(true);
        m.invoke(null);
        assertEquals(2, GameState.rewardStates[0]);
        keys(19, 17);
        // A second claim after the reload leaves both the state and the item count unchanged.
        assertEquals(2, GameState.rewardStates[0]);
        assertEquals(count + 5, GameState.bag.getCount(0, 1));
    }
}
