package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Paid;

public class PurchaseTest {
    private GameMap m;

    private static Object get(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    private static int state() throws Exception {
        return ((Byte) get(PaymentScreen.class, "state")).intValue();
    }

    /** Waits until the payment page leaves from (the sender and the promotion run on threads). */
    private static int awaitLeave(int from) throws Exception {
        for (int i = 0; i < 100 && state() == from; i++) {
            Thread.sleep(50);
        }
        return state();
    }

    private static void press(int key) {
        ScreenManager.press(key);
        ScreenManager.release(key);
    }

    /** Forgets today's promotion (so the daily offer, state 1, comes first) and what a purchase saved. */
    private static void clearStores() {
        for (String s : new String[] {"lotteryDate", "handselRecord", "progress", "save" + GameState.slot}) {
            try {
                RecordStore.deleteRecordStore(s);
            } catch (Exception e) {
            }
        }
    }

    @Before
    public void newGame() throws Exception {
        clearStores();
        toMenu();
        GameState.newItems();
        GameState.inGame = false;
        ScreenManager.setScreen(2);
        m = (GameMap) load();
    }

    @After
    public void clear() {
        clearStores();
        Paid.paid = false;
        PaymentScreen.access$0(null);
        if (counts != null) {
            GameState.counts = counts;
            GameState.owned = owned;
            GameState.spent = spent;
        }
    }

    private int[] counts;
    private int[] owned;
    private int spent;
    private int coins;

    private void snapshot() {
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
        assertEquals(1, state());
        press(18);
        press(18);
        assertEquals(8, state());
        press(17);
        press(18);
        assertSame(covered, ScreenManager.current);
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
        assertEquals(1, state());
        key(18);
        assertEquals(6, state());
        // no gate configuration (/ui/gate.bin absent): 确定 takes the failure page
        key(17);
        assertEquals(11, state());
        key(18);
        assertEquals(6, state());
        key(18);
        assertEquals(8, state());
        key(17);
        assertEquals(3, ((Integer) get(ScreenManager.purchase, "state")).intValue());
        assertEquals("购买失败", get(ScreenManager.purchase, "message"));
        key(18);
        assertSame(m, ScreenManager.current);
        assertEquals(41, menu.mode);
        assertNothingGranted();
    }

    @Test
    public void promotionPageShowsTheServerAnswerAndRetriesWhenItFails() throws Exception {
        ScreenManager.open(new ListMenu(), 6, 0);
        key(17);
        assertEquals(5, awaitLeave(3));
        com.sun.net.httpserver.HttpServer server = standin.PromoServer.start(8765);
        try {
            key(18);
            assertEquals(2, awaitLeave(3));
        } finally {
            server.stop(0);
        }
        assertEquals("今日优惠活动：买3送1。今天每购买3条计费点，即免费赠送1条计费点。",
                get(ScreenManager.purchase.dialog, "statusText"));
        key(17);
        assertEquals(6, state());
        press(18);
        press(17);
        press(18);
        assertSame(m, ScreenManager.current);
    }

    @Test
    public void defeatMoneyOfferAndStoryGateAreRefusedAlike() throws Exception {
        snapshot();
        // story gate of scene 41
        GameState.setSceneId(41);
        SwitchPoint gate = ((SwitchPoint[]) get(m, "points"))[0];
        Field f = SwitchPoint.class.getDeclaredField("requiredPlays");
        f.setAccessible(true);
        f.setInt(gate, 1);
        m.player.setPosition(300, 70);
        frames(1);
        GameState.setSceneId(-1);
        assertEquals(1, m.mapId);
        assertNotNull(get(m, "popup"));
        key(17);
        refuse(5, m);
        assertNull(get(m, "popup"));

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
        refuse(5, m);
        assertFalse(((Boolean) get(menu, "dialogOpen")).booleanValue());

        // battle defeat without the level cap unlocked (FightScreen.refresh, pendingAction 2)
        // (the defeat does not set pendingAction yet, and a battle cannot load yet: the fight is not made current)
        FightScreen fight = new FightScreen(ScreenManager.game);
        fight.openSubScreen(new String[] {"战斗失败"});
        fight.pendingAction = 2;
        GameState.levelCapUnlocked = false;
        fight.onKeyPressed(19);
        refuse(0, m);
        assertEquals(2, fight.state);
    }

    @Test
    public void paidSendGrantsTheFeatureAndARefusedOneNothing() throws Exception {
        final int[] granted = {-1};
        KeyHandler h = new KeyHandler() {
            public void grantReward(int id) {
                granted[0] = id;
            }

            public void cancel() {
            }
        };
        snapshot();
        PaymentScreen.access$0("precmd=X\r\nnumber=10658000\r\nmsg=资费1元\r\nprice=1");
        ScreenManager.open(h, 5, GameState.counts[5]);
        key(18);
        assertEquals(6, state());
        key(17);
        assertEquals(11, awaitLeave(7));
        assertNothingGranted();
        key(18);
        Paid.paid = true;
        key(17);
        assertEquals(9, awaitLeave(7));
        key(18);
        assertSame(m, ScreenManager.current);
        assertEquals(5, granted[0]);
        assertEquals(counts[5] + 1, GameState.counts[5]);
        assertEquals(owned[5] + 1, GameState.owned[5]);
        assertEquals(spent + Config.scale, GameState.spent);
        assertEquals(coins + 50000, GameState.bag.usedCount);
    }
}
