/*
 * Tests the bag, role and quest rules directly, without screens: using consumables, discarding and
 * equipping gear, set bonuses, stat and skill points, resetting points, buying and selling,
 * filling the bag, completing tasks and stage exchanges. Before each test the harness is booted
 * and GameState.newItems gives a fresh bag and party, so the tests share no items. ItemBag, Role,
 * ActionHelper, KillTracker and StageConfig are called in the order the game would use them, and
 * the returned messages, codes and counts are checked.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ItemsTest {
    private ItemBag bag;
    private Role r1, r2;

    @Before
    public void newGame() throws Exception {
        GameHarness.boot();
        GameState.newItems();
        bag = GameState.bag;
        // Heroes 1 and 2 of the party; the equip test shows gear that suits hero 1's job but not
        // hero 2's.
        r1 = GameState.party.getHero(1);
        r2 = GameState.party.getHero(2);
    }

    @Test
    public void consumableRefusedWhenFullAndPartyAndMpItems() {
        // A new hero is at full HP, so the heal is refused and all 3 items stay.
        bag.addItem(ItemBag.getItem(0, 0), 3);
        assertEquals("血已满，使用失败", bag.useItem(r1, bag.getItemById(0, 0)));
        assertEquals(3, bag.getCount(0, 0));
        bag.addItem(ItemBag.getItem(0, 3), 1);
        // After losing 50 MP, item (0, 3) gives back exactly 40.
        r1.changeMp(-50);
        int mp = r1.getCurrentMp();
        assertEquals("使用成功", bag.useItem(r1, bag.getItemById(0, 3)));
        assertEquals(mp + 40, r1.getCurrentMp());
        // party item: every member healed
        bag.addItem(ItemBag.getItem(0, 6), 1);
        // Both members lose 60 HP, so the heal must raise each of them.
        r2.changeHp(-60);
        Role r3 = GameState.party.getHero(3);
        r3.changeHp(-60);
        int hp2 = r2.getCurrentHp(), hp3 = r3.getCurrentHp();
        assertEquals("使用成功", bag.useItem(r1, bag.getItemById(0, 6)));
        assertTrue(r2.getCurrentHp() > hp2 && r3.getCurrentHp() > hp3);
        assertEquals(0, bag.getCount(0, 6));
    }

    @Test
    public void discardTakesTheChosenGear() {
        bag.addItemByAttrs(0, 0, -1, 0, 0);
        bag.addItemByAttrs(5, 0, -1, 0, 0);
        // Removing the second piece on page 0 leaves only the gear with id 0.
        bag.removeItem(bag.getPropsAt(0)[1], 1);
        PropItem[] left = bag.getPropsAt(0);
        assertEquals(1, left.length);
        assertEquals(0, left[0].id);
    }

    @Test
    public void equipRefusesWrongJobAndLevel() {
        bag.addItemByAttrs(0, 0, -1, 0, 0);
        // Return codes seen here: 0 for gear 0 on hero 2, 1 for gear 15 on hero 1, 3 for gear 6 on
        // hero 2 after its level change, and 2 where a piece goes on.
        assertEquals(0, bag.tryApplyProp(bag.getPropsAt(0)[0], r2, false));
        bag.addItemByAttrs(15, 0, -1, 0, 0);
        assertEquals(1, bag.tryApplyProp(bag.getPropsAt(0)[1], r1, false));
        bag.addItemByAttrs(6, 0, -1, 0, 0);
        r2.changeLevel(4);
        assertEquals(3, bag.tryApplyProp(bag.getPropsAt(1)[0], r2, false));
        // Nothing refused left the bag: page 0 still holds both pieces and the slots stay empty.
        assertEquals(2, bag.getPropsAt(0).length);
        assertNull(r1.getEquipment(0));
        assertNull(r2.getEquipment(1));
    }

    @Test
    public void fivePiecesOfASetGiveItsEffects() {
        // Gear ids 50 to 54 land on pages 0 to 4 (id minus 50), and each one goes onto hero 1.
        for (int id = 50; id <= 54; id++) {
            bag.addItemByAttrs(id, 0, -1, 0, 0);
            assertEquals(2, bag.tryApplyProp(bag.getPropsAt(id - 50)[0], r1, false));
        }
        assertEquals(0, r1.classIndex);
        assertEquals(2, r1.passiveSkills.size());
        // Taking off slot 4 breaks the set: classIndex goes back to -1 and both passives are gone.
        bag.takeOffProp(4, r1);
        assertEquals(-1, r1.classIndex);
        assertEquals(0, r1.passiveSkills.size());
        assertFalse("an empty slot has nothing to take off", bag.takeOffProp(4, r1));
    }

    @Test
    public void pointsBelowTheSnapshotRefusedAndAFullSkillMovesUpItsChain() {
        // The snapshot is the floor for stats, so investing -1 changes neither free points nor
        // constitution.
        r1.saveSnapshot();
        int free = r1.getFreePoints(), con = r1.getConstitution();
        r1.investStat(0, -1);
        assertEquals(free, r1.getFreePoints());
        assertEquals(con, r1.getConstitution());

        // Sets the pool to exactly 3 points, whatever it held: a pool of 5 gets -2.
        r1.addSkillPoints(3 - r1.getSkillPoints());
        // Two single points are not yet enough; the third completes the chain and moves it to
        // skill 101.
        assertFalse(r1.addSkillProgress(r1.findSkillChain(1), 1));
        assertFalse(r1.addSkillProgress(r1.findSkillChain(1), 1));
        assertTrue(r1.addSkillProgress(r1.findSkillChain(1), 1));
        assertEquals(101, r1.findSkillChain(1).id);
        assertEquals(0, r1.getSkillPoints());

        // points past the upgrade go on to the next level and are paid once
        r1.addSkillPoints(7);
        // 7 points take chain 1 from 101 up to 201 with 1 point left on it, and the pool falls
        // from 7 to 0.
        assertTrue(r1.addSkillProgress(r1.findSkillChain(1), 7));
        assertEquals(201, r1.findSkillChain(1).id);
        assertEquals(1, r1.findSkillChain(1).points);
        assertEquals(0, r1.getSkillPoints());
    }

    @Test
    public void resetGivesBackTheLevelsAndGrantedPoints() {
        bag.addItem(ItemBag.getItem(0, 9), 1);
        bag.addItem(ItemBag.getItem(0, 8), 1);
        // The level change comes before item (0, 9), which grants 2 points.
        r1.changeLevel(2);
        assertEquals("使用成功，加2点属性值！", bag.useItem(r1, bag.getItemById(0, 9)));
        r1.saveSnapshot();
        // Four points invested after the snapshot come back when item (0, 8) resets them.
        r1.investStat(0, 4);
        int free = r1.getFreePoints();
        assertEquals("使用成功，属性值已重置！", bag.useItem(r1, bag.getItemById(0, 8)));
        assertEquals(free + 4, r1.getFreePoints());
    }

    @Test
    public void buyAndSell() {
        Item drug = ItemBag.getItem(0, 1);
        // Money 1000 pays 150 for one (0, 1), leaving 850; selling it back returns 15, giving 865.
        bag.usedCount = 1000;
        assertEquals(0, ActionHelper.buyItem(drug, 1, bag, 0, 100));
        assertEquals(850, bag.usedCount);
        assertEquals(1, bag.getCount(0, 1));
        assertEquals(0, ActionHelper.sellItem(bag.getItemById(0, 1), 1, bag, 0));
        assertEquals(865, bag.usedCount);
        assertEquals(0, bag.getCount(0, 1));
    }

    @Test
    public void buyRefusedWithoutMoneyOrRoom() {
        Item drug = ItemBag.getItem(0, 1);
        bag.usedCount = 100;
        // With 100 money the buy returns 2 and changes neither the money nor the bag.
        assertEquals(2, ActionHelper.buyItem(drug, 1, bag, 0, 100));
        assertEquals(100, bag.usedCount);
        assertEquals(0, bag.getCount(0, 1));
        int n = 0;
        while (bag.addItemByAttrs(0, 0, -1, 0, 0)) n++;
        assertEquals(1269, n);
        bag.usedCount = 100000;
        // With a full bag even 100000 money gets return code 1 and keeps its value.
        assertEquals(1, ActionHelper.buyItem(bag.getDefaultProps()[0], 1, bag, 0, 100));
        assertEquals(100000, bag.usedCount);
    }

    @Test
    public void taskCompletesWhenItsItemsAreInTheBag() {
        KillTracker q = GameState.quests;
        // NPC 1 offers task 1, which counts as done once 3 of item (2, 4) are in the bag.
        assertEquals(1, q.findByNpc(1).id);
        q.accept(1);
        assertFalse(q.isDone(1));
        assertFalse(q.complete(1));
        bag.addItem(ItemBag.getItem(2, 4), 3);
        assertTrue(q.isDone(1));
        int money = bag.usedCount;
        // Completing it pays 500, takes the three items, gives 2 of (0, 1) and moves NPC 1 on to
        // task 2; a second complete of task 1 fails.
        assertTrue(q.complete(1));
        assertEquals(money + 500, bag.usedCount);
        assertEquals(0, bag.getCount(2, 4));
        assertEquals(2, bag.getCount(0, 1));
        assertEquals(2, q.findByNpc(1).id);
        assertFalse(q.complete(1));
    }

    @Test
    public void exchangeTakesTheNeedsAndGivesThePrize() {
        bag.addItem(ItemBag.getItem(2, 4), 2);
        bag.addItem(ItemBag.getItem(2, 5), 2);
        // Stage 1's exchange takes both pairs of items and gives one (0, 1) plus gear with id 5 on
        // page 0.
        assertTrue(StageConfig.load(1).apply(bag, null, 0));
        assertEquals(0, bag.getCount(2, 4));
        assertEquals(0, bag.getCount(2, 5));
        assertEquals(1, bag.getCount(0, 1));
        assertEquals(5, bag.getPropsAt(0)[0].id);
    }
}
