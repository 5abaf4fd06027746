/*
 * Plays the map screen of a new game through GameHarness: walking and the camera, portals and
 * areas, a gate that needs a task, enemies that chase and drop loot, flying the sword, talking to
 * NPCs, their shops and exchanges, and a full route to the boss. Tests place the player with
 * setPosition and face, step frames, press game keys and read private map fields by reflection.
 * Each test begins with newGame, because the map, bag and quests are shared static state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.frames;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.key;
import static unnamed.GameHarness.keys;

import org.junit.Test;

public class MapTest {
    private GameMap m;
    private Hero p;

    private void newGame() throws Exception {
        m = GameHarness.newGame();
        p = m.player;
        // One frame after loading lets the map settle before the test moves the player.
        frames(1);
    }

    private String popupText() throws Exception {
        // First line of the map's open popup, read through its private field.
        return GameHarness.lines(get(m, "popup"))[0];
    }

    private int menuMode() throws Exception {
        return ((MenuScreen2) get(m, "menu")).mode;
    }

    private void stand(int x, int y, int dir) {
        // Placing and facing are followed by one frame so the map reacts to the new spot.
        p.setPosition(x, y);
        p.face(dir);
        frames(1);
    }

    @Test
    public void walkStopsAtTheWallAndTheCameraFollows() throws Exception {
        newGame();
        assertEquals(1, m.mapId);
        assertEquals(48, p.x);
        assertEquals(64, p.y);
        // Ten presses of 16 move the player from x 48 to the wall at x 120, and the camera scrolls
        // to 32.
        for (int i = 0; i < 10; i++) {
            key(16);
        }
        assertEquals(120, p.x);
        assertEquals(32, GameMap.cameraX);
    }

    @Test
    public void portalAndAreaLoadTheOtherMapAtTheirDestination() throws Exception {
        newGame();
        p.setPosition(300, 70);
        // Two frames on a portal spot move the player to the other map: from (300, 70) to (64,
        // 80), and from the area at (356, 150) to (40, 200).
        frames(2);
        assertEquals(2, m.mapId);
        assertEquals(64, p.x);
        assertEquals(80, p.y);
        newGame();
        p.setPosition(356, 150);
        frames(2);
        assertEquals(2, m.mapId);
        assertEquals(40, p.x);
        assertEquals(200, p.y);
    }

    @Test
    public void gateRefusesUntilItsTaskIsTaken() throws Exception {
        newGame();
        // At the gate, facing 0, 19 gives the refusal popup and the player ends 16 pixels back at
        // y 220.
        stand(180, 236, 0);
        key(19);
        assertEquals("未获得任务：除妖 不能进入", popupText());
        assertEquals(1, m.mapId);
        assertEquals(220, p.y);
        // This press closes the popup; once task 1 is accepted the gate leads to map 2 at (200,
        // 160).
        key(19);
        GameState.quests.accept(1);
        stand(180, 236, 0);
        key(19);
        assertEquals(2, m.mapId);
        assertEquals(200, p.x);
        assertEquals(160, p.y);
    }

    @Test
    public void enemyChasesIsCaughtAndDropsLoot() throws Exception {
        newGame();
        ItemBag bag = GameState.bag;
        int before = bag.getItems(0) == null ? 0 : bag.getItems(0).length;
        // Standing near the enemy, 30 frames let it reach the player; its flag becomes 1, it is
        // hidden and its loot goes into the bag.
        p.setPosition(100, 160);
        frames(30);
        Enemy e = ((Enemy[]) get(m, "enemies"))[0];
        assertEquals(1, GameMap.flags[e.index]);
        assertFalse(e.visible);
        assertTrue(bag.getItems(0).length > before);
        assertTrue(popupText().startsWith("获得："));
    }

    @Test
    public void starFliesTheSwordOverTheWallAndLands() throws Exception {
        newGame();
        for (int i = 0; i < 10; i++) {
            key(16);
        }
        // The star key hands control to the sword and hides the player; pressing it again lands
        // the player where the sword is.
        key(11);
        JianNpc j = (JianNpc) get(m, "controlled");
        assertFalse(p.visible);
        for (int i = 0; i < 3; i++) {
            key(16);
        }
        // Three presses of 16 take the sword past x 140, beyond the wall that stopped the player
        // at 120.
        assertTrue(j.x > 140);
        key(11);
        assertSame(p, get(m, "controlled"));
        assertTrue(p.visible);
        assertEquals(j.x, p.x);
        assertEquals(j.y, p.y);
    }

    @Test
    public void talkingToTheNpcGivesItsTask() throws Exception {
        newGame();
        stand(200, 112, 1);
        // 19 starts the talk, 8 frames open it, and three presses of 19 go through the lines and
        // accept task 1.
        key(19);
        frames(8);
        keys(19, 19, 19);
        assertTrue(GameState.quests.isActive(1));
        // a face past the last falls back to face 0
        p.setFace(false, 8);
    }

    @Test
    public void softKeysOpenTheMenuAndTheShop() throws Exception {
        newGame();
        // On the map, 17 opens the menu in mode 0 and 18 closes it; 18 on the bare map opens mode
        // 21, and 18 closes that too.
        key(17);
        assertEquals(0, menuMode());
        key(18);
        assertNull(get(m, "menu"));
        key(18);
        assertEquals(21, menuMode());
        key(18);
        assertNull(get(m, "menu"));
    }

    /** Talks to the NPC above (x, y) through its lines: its offer is open after. */
    private void talk(int x, int y, int lines) {
        stand(x, y, 1);
        key(19);
        frames(8);
        for (int i = 0; i < lines; i++) {
            key(19);
        }
    }

    /** The README's route: loot, the hunter's 妖丹, both tasks, selling and buying, the guide, the boss. */
    @Test
    public void aNewGameReachesTheBossThroughTheNpcs() throws Exception {
        newGame();
        ItemBag bag = GameState.bag;
        talk(200, 112, 2);
        keys(19, 19);
        // the enemy drops 止血草 (now and then 还魂丹 alone); it is back after a portal trip
        p.setPosition(100, 160);
        frames(30);
        key(19);
        // Up to 20 tries; each trip through the portal and back resets the enemy so it can drop
        // again.
        for (int i = 0; i < 20 && bag.getCount(0, 0) == 0; i++) {
            p.setPosition(300, 70);
            frames(2);
            p.setPosition(210, 40);
            frames(2);
            p.setPosition(100, 160);
            frames(30);
            key(19);
        }
        p.setPosition(300, 70);
        frames(2);
        // The hunter on map 2 trades for 3 of item (2, 4).
        talk(128, 166, 1);
        keys(19, 19);
        assertEquals(3, bag.getCount(2, 4));
        p.setPosition(210, 40);
        frames(2);
        talk(200, 112, 2);
        assertEquals("完成任务：除妖", popupText());
        key(19);
        int money = bag.usedCount;
        // The NPC at (280, 112) opens mode 6; selling the first item adds a tenth of its price, so
        // a price of 150 adds 15.
        talk(280, 112, 1);
        assertEquals(6, menuMode());
        money += bag.getItems(0)[0].price / 10;
        keys(19, 16, 19, 19, 18);
        assertEquals(money, bag.usedCount);
        // The NPC at (200, 192) opens mode 11; the buys cost 60 in all.
        talk(200, 192, 1);
        assertEquals(11, menuMode());
        keys(16, 19, 16, 19, 19, 18);
        assertEquals(money - 60, bag.usedCount);
        talk(200, 112, 2);
        keys(19, 19);
        talk(200, 112, 2);
        assertEquals("完成任务：护村", popupText());
        assertEquals(1, bag.getCount(2, 14));
        key(19);
        int drugs = bag.getCount(0, 1);
        // The guide takes one item (0, 1) and moves the player to map 2 at x 64.
        talk(240, 192, 2);
        keys(14, 19);
        assertEquals(2, m.mapId);
        assertEquals(64, p.x);
        assertEquals(drugs - 1, bag.getCount(0, 1));
        talk(64, 166, 1);
        // Taking the boss exchange uses up item (2, 14) and loads the fight.
        key(19);
        assertTrue(GameHarness.load() instanceof FightScreen);
        assertEquals(0, bag.getCount(2, 14));
    }

    @Test
    public void npcsOpenTheirShopAndExchange() throws Exception {
        newGame();
        // The NPC at (240, 112) opens mode 7, and the hunter on map 2 opens mode 49.
        talk(240, 112, 1);
        assertEquals(7, menuMode());
        newGame();
        p.setPosition(300, 70);
        frames(2);
        talk(128, 166, 1);
        assertEquals(49, menuMode());
    }
}
