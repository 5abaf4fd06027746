/*
 * Presses keys through the in-game menu that a new game's map opens with 17, and checks each row's
 * page mode, the bag's use, discard and paging, spending attribute points with key repeat,
 * equipping gear, raising skills, the soul and enchant fusion with its money and success rate, the
 * task list and the settings. The menu and its popup are private fields, read by reflection after
 * each key, so a test sees the state after the frame that key ran. Static values changed on the
 * way, such as Fusion.rate and the running flag, are put back in finally blocks.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.keys;
import static unnamed.GameHarness.member;

import com.MainMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/** The in-game menu (MenuScreen2) opened from the map with key 17. */
public class MenuTest {
    /**
     * Kept so menu() can read the map's current menu, which becomes null once closed.
     */
    private GameMap map;

    /** New game on the map, then the map's key 17 opens the menu. */
    private MenuScreen2 open() throws Exception {
        map = GameHarness.newGame();
        keys(17);
        return menu();
    }

    private MenuScreen2 menu() throws Exception {
        return (MenuScreen2) get(map, "menu");
    }

    /** First line of the open popup, or null. */
    private static String popup(MenuScreen2 m) throws Exception {
        Object d = get(m, "dialog");
        // null means no popup is open.
        return d == null ? null : GameHarness.lines(d)[0];
    }

    @Test
    public void mainMenuRowsOpenTheirPagesAndBackReturns() throws Exception {
        MenuScreen2 m = open();
        // Row modes from top to bottom; for each row, 14 moves down (except before the first), 19
        // opens it and 18 goes back to mode 0.
        int[] modes = {3, 1, 4, 14, 13, 5, 15};
        for (int i = 0; i < modes.length; i++) {
            if (i > 0) {
                keys(14);
            }
            keys(19);
            assertEquals(modes[i], m.mode);
            keys(18);
            assertEquals(0, m.mode);
        }
        // The loop ends on the last row, so 14 wraps to the first (mode 3); 13 from the first
        // wraps to the last (mode 15).
        keys(14, 19);
        assertEquals("down from the last row wraps to the first", 3, m.mode);
        keys(18, 13, 19);
        assertEquals("up from the first row wraps to the last", 15, m.mode);
        // The first 18 leaves the page and the second closes the menu.
        keys(18, 18);
        assertNull(menu());
    }

    @Test
    public void itemsAreUsedAndDiscarded() throws Exception {
        MenuScreen2 m = open();
        Role r = member(0);
        Item herb = ItemBag.getItem(0, 0);
        GameState.bag.addItem(herb, 3);
        r.changeHp(-40);
        int hp = r.getCurrentHp();
        // Key 14 then 19 opens the bag (mode 1), and three more presses of 19 open the item's
        // popup.
        keys(14, 19, 19, 19, 19);
        assertEquals(1, m.mode);
        assertEquals("使用", popup(m));
        keys(19);
        assertTrue(popup(m).startsWith("使用成功"));
        // The herb heals 40 and its count falls from 3 to 2.
        assertEquals(hp + 40, r.getCurrentHp());
        assertEquals(2, herb.count);
        // Discarding takes one more, leaving 1.
        keys(19, 19, 14, 14, 19);
        assertEquals("丢弃成功！", popup(m));
        assertEquals(1, herb.count);
        // 18 closes the popup, and a later 19 opens it again.
        keys(19, 19, 18);
        assertNull("back cancels the popup", popup(m));
        keys(19);
        assertEquals("the menu answers keys again", "使用", popup(m));
    }

    @Test
    public void theBagGridTurnsItsPagesWithTheCursor() throws Exception {
        MenuScreen2 m = open();
        GameState.bag.addItem(ItemBag.getItem(0, 0), 3);
        for (int i = 0; i < 20; i++) {
            // Twenty pieces of gear (1, 0) fill more than one grid page.
            GameState.bag.addItem(ItemBag.getItem(1, 0), 1);
        }
        // On a page with nothing above, 13 keeps the cursor at index 0.
        keys(14, 19, 19, 19, 13);
        ItemGridView grid = (ItemGridView) get(m, "listView");
        assertEquals("up on the only page stays on the top row", 0, get(grid, "selectedIndex"));
        // Four presses of 14 from index 0 give 4, 8, 12 and 16, which fits rows four wide; 13 from
        // 16 goes back to 12 on the page before.
        keys(18, 14, 19, 14, 14, 14, 14);
        SliderBar pager = (SliderBar) get(ItemGridView.class, "pager");
        assertEquals(16, get(grid, "selectedIndex"));
        assertFalse("no later page to show", pager.isVisible());
        keys(13);
        assertEquals("up goes to the bottom row of the page before", 12, get(grid, "selectedIndex"));
        assertTrue(pager.isVisible());
    }

    @Test
    public void attributePointsAreSpentAndAHeldKeyRepeats() throws Exception {
        MenuScreen2 m = open();
        Role r = member(0);
        // Stat 1's base value, checked again after points are dropped and after they are kept.
        int base = r.stats[1][0];
        // With no free points the page only shows a refusal popup.
        r.setFreePoints(0);
        keys(19, 19);
        assertEquals("抱歉，没有可分配的点", popup(m));
        keys(19, 18);
        r.setFreePoints(5);
        // Two pending points from 16 are dropped by 18: the stat and the 5 free points are
        // unchanged.
        keys(19, 19, 16, 16, 18);
        assertEquals("back drops the pending points", base, r.stats[1][0]);
        assertEquals(5, r.getFreePoints());
        keys(19, 16);
        // The keys(19, 16) before this spent one point; holding 16 for 19 frames adds one repeat,
        // making 2, and 10 more frames reach the limit of 5 free points.
        ScreenManager.press(16);
        GameHarness.frames(19);
        assertEquals(2, r.snapshotSpent);
        GameHarness.frames(10);
        ScreenManager.release(16);
        assertEquals("holding right repeats up to the free points", 5, r.snapshotSpent);
        // 19 keeps the points: the stat rises by 5 and no free points are left.
        keys(19);
        assertEquals(base + 5, r.stats[1][0]);
        assertEquals(0, r.getFreePoints());
    }

    @Test
    public void gearIsEquippedAndUnequipped() throws Exception {
        MenuScreen2 m = open();
        Role r = member(0);
        GameState.bag.addItem(ItemBag.getItem(1, 0), 1);
        GameState.bag.addItem(ItemBag.getItem(1, 5), 1);
        int attack = r.getAttack();
        // The third row, then four presses of 19, reach the equip list in mode 20.
        keys(14, 14, 19, 19, 19, 19);
        assertEquals(20, m.mode);
        // The second piece (1, 5) is refused for level; after 19, 15 and 19 the first piece goes
        // on and the page is back in mode 4.
        keys(16, 19);
        assertEquals("等级不够，不能装备！", popup(m));
        keys(19, 15, 19);
        assertEquals(4, m.mode);
        assertEquals(0, r.equipment[0].id);
        assertTrue(r.getAttack() > attack);
        // Equipping takes the piece out of the bag and unequipping puts it back, so page 0 goes
        // from 1 to 2.
        assertEquals(1, GameState.bag.getPropsAt(0).length);
        keys(19, 14, 14, 19);
        assertEquals("卸载成功", popup(m));
        assertNull(r.equipment[0]);
        assertEquals(attack, r.getAttack());
        assertEquals(2, GameState.bag.getPropsAt(0).length);
    }

    @Test
    public void aSkillIsUpgradedWithSkillPoints() throws Exception {
        MenuScreen2 m = open();
        Role r = member(0);
        r.addSkillPoints(3);
        int points = r.getSkillPoints();
        // The fourth row opens skills (mode 14); each upgrade costs one point.
        keys(14, 14, 14, 19);
        assertEquals(14, m.mode);
        keys(19, 19);
        assertEquals("加点成功", popup(m));
        assertEquals(points - 1, r.getSkillPoints());
        // Emptying the pool makes the next upgrade fail with a popup.
        r.addSkillPoints(-r.getSkillPoints());
        keys(19, 19);
        assertEquals("技能点不够", popup(m));
        r.addSkillPoints(1);
        // Moving to a skill not yet learned opens no popup and keeps the point.
        keys(19, 14, 19);
        assertNull("a skill not learned is not picked", popup(m));
        assertEquals(1, r.getSkillPoints());
    }

    @Test
    public void soulAndEnchantFuseAPieceWithACard() throws Exception {
        MenuScreen2 m = open();
        ItemBag bag = GameState.bag;
        // Saved and put back in finally; at 100 the soul step succeeds here, and at 0 it fails.
        int rate = Fusion.rate;
        try {
            Fusion.rate = 100;
            bag.addItem(ItemBag.getItem(1, 0), 1);
            bag.addItem(ItemBag.getItem(3, 0), 1);
            bag.addItem(ItemBag.getItem(3, 4), 2);
            // Money 1000 covers two steps of 500 each.
            bag.usedCount = 1000;
            keys(14, 14, 14, 14, 19);
            assertEquals(13, m.mode);
            // The slots are filled, then 18 backs out and everything returns: (3, 4) still has 2
            // and the gear is still in the bag.
            keys(19, 19, 19, 16, 19, 16, 19, 18);
            assertEquals("backing out returns the slots to the bag", 2, ItemBag.getItem(3, 4).count);
            assertEquals(1, bag.getPropsAt(0).length);
            // The same steps confirmed with 17 raise param4 to 1 and cost 500.
            keys(19, 19, 19, 16, 19, 16, 19, 17);
            assertEquals(1, bag.getPropsAt(0)[0].param4);
            assertEquals(500, bag.usedCount);
            // The next row down is enchant (mode 33); it renames the piece, sets setId to 0 and
            // spends the last 500.
            keys(19, 18, 14);
            assertEquals(33, m.mode);
            keys(19, 19, 19, 16, 19, 19, 17);
            PropItem p = bag.getPropsAt(0)[0];
            assertEquals("青龙剑", p.name);
            assertEquals(0, p.setId);
            assertEquals(0, bag.usedCount);
            // With 0 money a further confirm gives the funds popup.
            keys(19, 17);
            assertEquals("余额不足！", popup(m));
            bag.usedCount = 500;
            Fusion.rate = 0;
            // Back in the soul page (mode 13) at rate 0, the step still costs 500 and uses up the
            // card, but leaves the piece unchanged.
            keys(19, 18, 13, 19, 19, 19, 16, 19, 19, 17);
            assertEquals(13, m.mode);
            assertTrue(popup(m).startsWith("注魂失败"));
            assertEquals(0, bag.usedCount);
            assertEquals("青龙剑", bag.getPropsAt(0)[0].name);
            assertEquals(0, bag.getPropsAt(0)[0].param4);
            assertNull("the card is gone", bag.getItems(3));
        } finally {
            Fusion.rate = rate;
        }
    }

    @Test
    public void acceptedTasksAreListedWithTheirReward() throws Exception {
        MenuScreen2 m = open();
        // Task 1 is accepted before the sixth row (mode 5) is opened.
        GameState.quests.accept(1);
        keys(14, 14, 14, 14, 14, 19);
        assertEquals(5, m.mode);
        keys(19);
        assertEquals("没有接受的任务", popup(m));
        // The next entry lists task 1 in mode 48, and its reward shows 500 money; 18 goes back to
        // mode 5.
        keys(19, 14, 19, 19);
        assertEquals(48, m.mode);
        assertEquals(1, m.questReward.id);
        assertEquals(500, m.questReward.prizeMoney);
        keys(18);
        assertEquals(5, m.mode);
    }

    @Test
    public void settingsToggleMusicShowHelpAndQuit() throws Exception {
        MenuScreen2 m = open();
        boolean music = GameState.musicOn;
        // 13 wraps from the top row to settings (mode 15); each 19 on its third row toggles music,
        // and the fourth row opens help (mode 17).
        keys(13, 19);
        assertEquals(15, m.mode);
        keys(14, 14, 19);
        assertEquals(!music, GameState.musicOn);
        keys(19);
        assertEquals(music, GameState.musicOn);
        keys(14, 19);
        assertEquals(17, m.mode);
        keys(18);
        assertEquals(15, m.mode);
        MIDletContext ctx = MIDletBridge.getMIDletContext(MainMIDlet.midlet);
        try {
            // 13 then 19 stops the loop flag; finally restores it and the MIDlet context, as
            // CoreTest's exit test does, so later tests can run.
            keys(13, 19);
            assertFalse("the last row quits", ScreenManager.running);
        } finally {
            ScreenManager.running = true;
            MIDletBridge.registerMIDletContext(ctx);
            MIDletBridge.setCurrentMIDlet(MainMIDlet.midlet);
        }
    }
}
