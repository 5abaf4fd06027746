/*
 * Drives the purchase dialog with key presses on a fresh game and compares a snapshot of counts,
 * owned, spent and coins to show that a refused or failed purchase grants nothing and a paid one
 * grants its feature. Stores are dropped before each test so the dialog opens at state 1, and
 * dropped again afterwards. A send succeeds only while the test sets Paid.paid, which the SMS
 * connection reads at each send. The promotion test answers the daily request from a local HTTP
 * server on port 8765.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Paid;

public class PurchaseTest {
    private GameMap m;

    private static void press(int key) {
        ScreenManager.press(key);
        ScreenManager.release(key);
    }

    /** Forgets today's promotion (so the daily offer, state 1, comes first) and what a purchase saved. */
    private static void clearStores() {
        dropStores("lotteryDate", "handselRecord", "progress", "save" + GameState.slot);
    }

    @Before
    public void newGame() throws Exception {
        clearStores();
        m = GameHarness.newGame();
    }

    @After
    public void clear() {
        clearStores();
        // Paid.paid is static, so if it were left true every later test's send would succeed.
        Paid.paid = false;
        GameState.boostOn = false;
        GameState.damage = GameState.speed = 1;
        // Clears the payment configuration that the paid tests install, so later tests take the
        // no-configuration failure path again.
        PaymentScreen.access$0(null);
        // JUnit makes a new instance for each test, so counts is null unless this test called
        // snapshot, and then there is nothing to restore.
        if (counts != null) {
            GameState.counts = counts;
            GameState.owned = owned;
            GameState.spent = spent;
        }
    }

    /**
     * Set by snapshot and compared by assertNothingGranted.
     */
    private int[] counts;
    private int[] owned;
    private int spent;
    private int coins;

    private void snapshot() {
        // Cloned so that grants written into the live arrays leave the copy unchanged.
        counts = (int[]) GameState.counts.clone();
        owned = (int[]) GameState.owned.clone();
        spent = GameState.spent;
        coins = GameState.bag.usedCount;
    }

    private void assertNothingGranted() {
        assertArrayEquals(counts, GameState.counts);
        assertArrayEquals(owned, GameState.owned);
        assertEquals(spent, GameState.spent);
        assertEquals(coins, GameState.bag.usedCount);
    }

    /** Dialog for id opened over covered at the daily offer: 弃权, 返回, 退出, 返回 refuses it and gives covered back. */
    private void refuse(int id, Commandable covered) throws Exception {
        assertSame(ScreenManager.purchase, ScreenManager.current);
        assertEquals(new Integer(id), get(ScreenManager.purchase, "noteIndex"));
        // From state 1, two presses of 18 reach state 8, and 17 then 18 close the dialog.
        assertEquals(1, payState());
        press(18);
        press(18);
        assertEquals(8, payState());
        press(17);
        press(18);
        assertSame(covered, ScreenManager.current);
        // Needs snapshot to have run first, or the expected values are null.
        assertNothingGranted();
    }

    @Test
    public void shopFeatureIsRefusedWhenTheSendFails() throws Exception {
        snapshot();
        key(18);
        key(17);
        MenuScreen2 menu = (MenuScreen2) get(m, "menu");
        assertEquals(41, menu.mode);
        key(17);
        assertSame(ScreenManager.purchase, ScreenManager.current);
        assertEquals(1, payState());
        key(18);
        assertEquals(6, payState());
        // no gate configuration (/ui/gate.bin absent): 确定 takes the failure page
        key(17);
        // Without a configuration the send fails and the dialog goes to state 11, and 18 returns
        // to state 6.
        assertEquals(11, payState());
        key(18);
        assertEquals(6, payState());
        key(18);
        assertEquals(8, payState());
        key(17);
        // From state 8, key 17 ends the purchase in dialog state 3 with the failure message.
        assertEquals(3, ((Integer) get(ScreenManager.purchase, "state")).intValue());
        assertEquals("购买失败", get(ScreenManager.purchase, "message"));
        key(18);
        assertSame(m, ScreenManager.current);
        // Closing returns to the map with the shop menu still in mode 41.
        assertEquals(41, menu.mode);
        assertNothingGranted();
    }

    @Test
    public void promotionPageShowsTheServerAnswerAndRetriesWhenItFails() throws Exception {
        ScreenManager.open(new ListMenu(), 6, 0);
        key(17);
        // No server is listening yet, so the request fails and the dialog settles in state 5.
        assertEquals(5, awaitPay(3));
        // Started only after the first failure, so state 2 can come only from the retry.
        com.sun.net.httpserver.HttpServer server = standin.PromoServer.start(8765);
        try {
            key(18);
            assertEquals(2, awaitPay(3));
        } finally {
            // Stopped in finally so port 8765 is freed even when an assertion fails.
            server.stop(0);
        }
        // Matches the text line of PromoServer.REPLY.
        assertEquals("今日优惠活动：买3送1。今天每购买3条计费点，即免费赠送1条计费点。",
                get(ScreenManager.purchase.dialog, "statusText"));
        key(17);
        assertEquals(6, payState());
        press(18);
        press(17);
        press(18);
        assertSame(m, ScreenManager.current);
    }

    /** The battle defeat's offer: BattleTest.defeatOffersTheRevivePurchaseRefusedUnlessPaid. */
    @Test
    public void moneyOfferInAShopIsRefused() throws Exception {
        snapshot();
        // "金钱不够 是否便捷购买金钱" in an NPC's shop
        GameState.bag.usedCount = 0;
        m.player.setPosition(240, 112);
        m.player.face(1);
        frames(1);
        key(19);
        frames(8);
        key(19);
        MenuScreen2 menu = (MenuScreen2) get(m, "menu");
        assertEquals(7, menu.mode);
        key(19);
        key(16);
        key(17);
        assertTrue(((Boolean) get(menu, "dialogOpen")).booleanValue());
        key(17);
        // Offer 5 is refused and the dialog hands control back to the map.
        refuse(5, m);
        assertFalse(((Boolean) get(menu, "dialogOpen")).booleanValue());
    }

    @Test
    public void paidSendGrantsTheFeatureAndARefusedOneNothing() throws Exception {
        snapshot();
        // Payment configuration with price=1.
        PaymentScreen.access$0("precmd=X\r\nnumber=10658000\r\nmsg=资费1元\r\nprice=1");
        keys(18, 17, 17);
        assertEquals(new Integer(5), get(ScreenManager.purchase, "noteIndex"));
        key(18);
        assertEquals(6, payState());
        key(17);
        // Paid is still false, so the send fails and state 11 is reached without any grant.
        assertEquals(11, awaitPay(7));
        assertNothingGranted();
        key(18);
        Paid.paid = true;
        key(17);
        // Sent again with Paid set, this time reaching state 9.
        assertEquals(9, awaitPay(7));
        key(18);
        assertSame(m, ScreenManager.current);
        // One paid purchase of id 5 adds one count, one owned item, Config.scale to spent and
        // 50000 coins.
        assertEquals(counts[5] + 1, GameState.counts[5]);
        assertEquals(owned[5] + 1, GameState.owned[5]);
        assertEquals(spent + Config.scale, GameState.spent);
        assertEquals(coins + 50000, GameState.bag.usedCount);
    }

    @Test
    public void paidExperienceDamageAndSpeedTakeEffect() throws Exception {
        // Measures one step before any boost, for the speed check below.
        int step = m.player.x;
        key(16);
        step = m.player.x - step;
        PaymentScreen.access$0("precmd=X\r\nnumber=10658000\r\nmsg=资费1元\r\nprice=1");
        Paid.paid = true;
        keys(18, 17, 14);
        // Buys ids 6, 8 and 9 and skips 7; key 14 still moves the selection on each pass, so 7 is
        // passed over.
        for (int id = 6; id <= 9; id++) {
            if (id != 7) {
                key(17);
                assertEquals(new Integer(id), get(ScreenManager.purchase, "noteIndex"));
                key(18);
                key(17);
                assertEquals(9, awaitPay(7));
                key(18);
            }
            key(14);
        }
        keys(18, 18);
        int x = m.player.x;
        key(16);
        assertEquals("神行: the hero's step doubles", 2 * step, m.player.x - x);

        // Cleared so that loading the fight takes its formation from boss1.txt.
        FightScreen.enemyFormation = null;
        Dialog.show("/res/boss1.txt");
        ScreenManager.showScreen(3);
        FightScreen f = (FightScreen) load();
        int exp = 0;
        for (int i = 0; i < FightScreen.enemyFormation[0].length; i++) {
            exp += FightScreen.findHeroById(FightScreen.enemyFormation[0][i]).exp;
        }
        // Integer division, for example enemies worth 300 experience give 2*300/3 = 200.
        assertEquals("双倍经验", 2 * exp / 3, f.battle.experience);
        while (f.inSubScreen) {
            key(19);
        }
        Battler foe = f.battle.getSide(2)[0];
        // Dodge -100 so the foe does not dodge the party's hits.
        foe.role.dodgeBonus = -100;
        int least = 1000;
        for (int i = 0; i < 3; i++) {
            Role r = member(i);
            // Crit cancelled so a hit is not multiplied by a critical.
            r.critBonus = -r.getCrit();
            // least is the smallest plain hit, at least 1, for example attack 30 against defense
            // 12 gives 18.
            least = Math.min(least, Math.max(1, r.getAttack() - foe.role.getDefense()));
            keys(19, 19);
        }
        int hp = foe.role.getCurrentHp();
        // Waits at most 200 frames for the first change in HP.
        for (int i = 0; i < 200 && foe.role.getCurrentHp() == hp; i++) {
            frames(1);
        }
        assertTrue("神兵: a hit of the party doubles", hp - foe.role.getCurrentHp() >= 2 * least);
    }
}
