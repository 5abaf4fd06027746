/*
 * Drives FightScreen battles through GameHarness, pressing game keys and stepping frames by hand,
 * and checks rounds, damage numbers, mana costs, victory rewards, defeat with the revive purchase,
 * items and fleeing. A battle starts either from a boss script (boss) or through the NPC exchange
 * on the second map of a new game (fromMap). skipText drains the popups the fight shows and
 * returns their text, and play steps frames until a round's actions finish. All checks read the
 * shared static game state, which each entry helper sets up again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.member;
import static unnamed.GameHarness.payState;

import org.junit.Test;

public class BattleTest {

    /** A boss battle from its script, past the intro. */
    private static FightScreen boss(int n) throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        GameState.newItems();
        // Static fields live on across tests in one JVM, so the formation an earlier fight left is
        // cleared before the boss script runs.
        FightScreen.enemyFormation = null;
        // The script path is built from n: boss(1) shows "/res/boss1.txt".
        Dialog.show("/res/boss" + n + ".txt");
        ScreenManager.showScreen(3);
        // load steps frames until the loading screen hands over, so the cast sees the fight screen
        // itself.
        FightScreen f = (FightScreen) GameHarness.load();
        // Draining the intro popups leaves the fight at command input for the test's first key.
        skipText(f);
        return f;
    }

    /**
     * Gathers every line of each popup in turn as newline-ended text; with no popup open it
     * returns "", and one popup of one line gives that line followed by "\n".
     */
    private static String skipText(FightScreen f) throws Exception {
        StringBuffer sb = new StringBuffer();
        while (f.inSubScreen) {
            String[] lines = GameHarness.lines(f.subScreen);
            for (int i = 0; i < lines.length; i++) {
                sb.append(lines[i]).append('\n');
            }
            // A popup can need more than one press of 19 before it closes.
            while (f.inSubScreen) {
                GameHarness.key(19);
            }
            // One frame lets the fight open its next popup, which the outer loop then reads.
            GameHarness.frames(1);
        }
        return sb.toString();
    }

    /** Steps frames until the round's actions have played. */
    private static void play(FightScreen f) {
        // The bound of 500 frames stops a stuck round; the loop also stops as soon as state leaves
        // 0, a popup opens or the fight has finished.
        for (int i = 0; i < 500 && f.state == 0 && !f.inSubScreen && !f.finished; i++) {
            GameHarness.frames(1);
        }
    }

    /**
     * Where the player stood before the exchange, so the victory test can check the return to the
     * same map and spot.
     */
    private static int mapX, mapY, mapId;

    /** New game, then the boss exchange of stage 3 that the NPC on map 2 offers. */
    private static FightScreen fromMap() throws Exception {
        GameMap map = GameHarness.newGame();
        // Stepping onto this spot for two frames takes the portal to the second map, as MapTest
        // shows.
        map.player.setPosition(300, 70);
        GameHarness.frames(2);
        // The player stands below the NPC and faces it, in the same way MapTest's talk helper
        // places the player.
        map.player.setPosition(64, 160);
        GameHarness.key(14);
        map.player.face(1);
        GameHarness.frames(1);
        mapX = map.player.x;
        mapY = map.player.y;
        mapId = map.mapId;
        // The exchange needs this item; the first test checks afterwards that getCount(2, 14) is
        // back to 0.
        GameState.bag.addItemById(14, 2, 1);
        // talk through the NPC's lines, then take the exchange
        for (int i = 0; i < 10 && ScreenManager.pending == null; i++) {
            GameHarness.key(19);
            GameHarness.frames(8);
        }
        return (FightScreen) GameHarness.load();
    }

    @Test
    public void battleFromTheMapRunsRoundsWithTheMenu() throws Exception {
        FightScreen f = fromMap();
        // The exchange took the needed item.
        assertEquals(0, GameState.bag.getCount(2, 14));
        assertEquals(3, f.battle.getSide(2).length);
        skipText(f);
        assertEquals(1, f.battle.round);
        // Two presses of 19 per command, three times over, enter the whole round's commands.
        for (int i = 0; i < 3; i++) {
            GameHarness.key(19);
            GameHarness.key(19);
        }
        // Entering commands alone plays nothing; state only moves once play steps frames.
        assertEquals(0, f.state);
        play(f);
        // After the round the fight is back at input in state 1 with the round count at 2.
        assertEquals(1, f.state);
        assertEquals(2, f.battle.round);
    }

    @Test
    public void attackLowersTheEnemysHpAndShowsTheNumber() throws Exception {
        FightScreen f = boss(1);
        Battler foe = f.battle.getSide(2)[0];
        int hp = foe.role.getCurrentHp();
        for (int i = 0; i < 3; i++) {
            GameHarness.key(19);
            GameHarness.key(19);
        }
        boolean shown = false;
        // Waits at most 200 frames for the first hit to land.
        for (int i = 0; i < 200 && foe.role.getCurrentHp() == hp; i++) {
            GameHarness.frames(1);
        }
        assertTrue(foe.role.getCurrentHp() < hp);
        // Each damage entry is an int[]: n[0] is the amount, n[2] the battler's index and n[3] is
        // -1 here; a fall from 100 HP to 88 must show an entry with n[0] of 12.
        for (int i = 0; f.damageNumbers != null && i < f.damageNumbers.size(); i++) {
            int[] n = (int[]) f.damageNumbers.elementAt(i);
            shown |= n[2] == foe.index && n[3] == -1 && n[0] == hp - foe.role.getCurrentHp();
        }
        assertTrue(shown);
    }

    @Test
    public void skillCostsManaAndIsRefusedWithoutIt() throws Exception {
        FightScreen f = boss(1);
        Role r = member(0);
        Skill s = r.skills[0];
        int mp = r.getCurrentMp();
        // Changing MP by minus its current value leaves exactly 0 MP.
        r.changeMp(-mp);
        // Key 16 then two presses of 19 choose the first member's skill; with no MP the fight
        // shows a one-line refusal popup.
        GameHarness.key(16);
        GameHarness.key(19);
        GameHarness.key(19);
        assertEquals("\u7075\u529b\u4e0d\u8db3\n", skipText(f));
        // Once MP is restored the same two presses go through, and the other two members then
        // enter their commands.
        r.changeMp(mp);
        GameHarness.key(19);
        GameHarness.key(19);
        for (int i = 0; i < 2; i++) {
            GameHarness.key(19);
            GameHarness.key(19);
        }
        assertEquals(0, f.state);
        play(f);
        assertEquals(2, f.battle.round);
        // The cast costs exactly the skill's manaCost: 30 MP and a cost of 8 leave 22.
        assertEquals(mp - s.manaCost, r.getCurrentMp());
    }

    @Test
    public void victoryGivesExperienceMoneyAndItemsThenReturnsToTheMap() throws Exception {
        FightScreen f = fromMap();
        skipText(f);
        // The bag's usedCount holds the money, as the buy and sell checks in ItemsTest show.
        int money = GameState.bag.usedCount;
        // Key 2 is pressed with testMode set and the victory path follows; finally clears the flag
        // so later tests never see it set.
        GameState.testMode = true;
        try {
            GameHarness.key(2);
        } finally {
            GameState.testMode = false;
        }
        StringBuffer text = new StringBuffer();
        String hint = null;
        // Each pass of at most 50 gathers popup text and the first hint line and presses 19 to
        // move on, until the engine's dialog opens.
        for (int i = 0; i < 50 && !f.engine.dialogOpen; i++) {
            GameHarness.frames(1);
            text.append(skipText(f));
            if (f.hintLines != null && hint == null) {
                hint = f.hintLines[0];
            }
            if (!f.engine.dialogOpen) {
                GameHarness.key(19);
            }
        }
        assertTrue(f.engine.dialogOpen);
        // No blank popup line may appear among the reward messages.
        assertEquals(-1, text.toString().indexOf("\n\n"));
        assertTrue(text.toString().indexOf("\u5347\u7ea7\u5230") >= 0);
        assertTrue(text.toString().indexOf("\u606d\u559c\u5b66\u4f1a\u6280\u80fd") >= 0);
        assertEquals("\u4f53\u8d28+27", hint);
        // Closing the dialog lets load run back to the map the fight came from.
        GameHarness.key(19);
        assertFalse(f.engine.dialogOpen);
        GameMap map = (GameMap) GameHarness.load();
        assertEquals(mapId, map.mapId);
        assertEquals(mapX, map.player.x);
        assertEquals(mapY, map.player.y);
        // The reward is 600 money, one item (0, 1), one item (3, 4) and level 10 for the first
        // member.
        assertEquals(money + 600, GameState.bag.usedCount);
        assertEquals(1, GameState.bag.getCount(0, 1));
        assertEquals(1, GameState.bag.getCount(3, 4));
        assertEquals(10, member(0).getLevel());
    }

    /** Presses key on the purchase dialog and waits while the SMS send (page 7) runs. */
    private static int pay(int key) throws Exception {
        GameHarness.key(key);
        return GameHarness.awaitPay(7);
    }

    @Test
    public void defeatOffersTheRevivePurchaseRefusedUnlessPaid() throws Exception {
        FightScreen f = boss(1);
        for (int i = 0; i < 3; i++) {
            // With every member at 1 HP the foes win the fight.
            member(i).setHp(1);
        }
        // Up to 3000 steps: at input with no popup it presses 19 to enter commands, otherwise it
        // steps a frame, until pendingAction becomes 2.
        for (int i = 0; i < 3000 && f.pendingAction != 2; i++) {
            if (f.state == 1 && !f.inSubScreen) {
                GameHarness.key(19);
            } else {
                GameHarness.frames(1);
            }
        }
        // Remembered so the refused purchase can be shown to change nothing.
        int owned = GameState.owned[0];
        assertEquals("\u6218\u6597\u5931\u8d25\n", skipText(f));
        assertSame(ScreenManager.purchase, ScreenManager.current);
        // When the purchase opens on page 1, key 18 moves it on to page 6.
        if (payState() == 1) {
            pay(18);
        }
        assertEquals(6, payState());
        // Pages move 6 to 11 on 17, back to 6 on 18, then to 8 on 18; Paid.paid is false by
        // default, so the SMS answer is refused.
        assertEquals(11, pay(17));
        assertEquals(6, pay(18));
        assertEquals(8, pay(18));
        pay(17);
        assertSame(ScreenManager.purchase, ScreenManager.current);
        GameHarness.key(18);
        // No revive was granted: owned is unchanged, every member stays at 0 HP and the game goes
        // back to the main menu.
        assertEquals(owned, GameState.owned[0]);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, member(i).getCurrentHp());
        }
        assertTrue(GameHarness.load() instanceof MenuScreen);
    }

    @Test
    public void itemsAndFleeFromTheMenu() throws Exception {
        FightScreen f = boss(1);
        int money = GameState.bag.usedCount;
        // Two presses of 16 reach the item command; with an empty bag 19 gives a one-line popup.
        GameHarness.key(16);
        GameHarness.key(16);
        GameHarness.key(19);
        assertEquals("\u6ca1\u6709\u7269\u54c1\n", skipText(f));
        // Two of item (0, 0) give the command something to use.
        GameState.bag.addItemById(0, 0, 2);
        // Three presses of 19 choose and use the item, then two presses per member fill the other
        // two commands.
        for (int i = 0; i < 3; i++) {
            GameHarness.key(19);
        }
        for (int i = 0; i < 2; i++) {
            GameHarness.key(19);
            GameHarness.key(19);
        }
        play(f);
        assertEquals(2, f.battle.round);
        // One of the two items was used up in the round.
        assertEquals(1, GameState.bag.getCount(0, 0));
        // Key 15 then 19 flees; the game goes back to the map and the money is unchanged.
        GameHarness.key(15);
        GameHarness.key(19);
        assertEquals("\u9003\u8dd1\u6210\u529f\n", skipText(f));
        assertTrue(GameHarness.load() instanceof GameMap);
        assertEquals(money, GameState.bag.usedCount);
    }
}
