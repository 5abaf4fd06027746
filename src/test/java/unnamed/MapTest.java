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
        frames(1);
    }

    private String popupText() throws Exception {
        return GameHarness.lines(get(m, "popup"))[0];
    }

    private int menuMode() throws Exception {
        return ((MenuScreen2) get(m, "menu")).mode;
    }

    private void stand(int x, int y, int dir) {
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
        stand(180, 236, 0);
        key(19);
        assertEquals("未获得任务：除妖 不能进入", popupText());
        assertEquals(1, m.mapId);
        assertEquals(220, p.y);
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
        key(11);
        JianNpc j = (JianNpc) get(m, "controlled");
        assertFalse(p.visible);
        for (int i = 0; i < 3; i++) {
            key(16);
        }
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
        key(19);
        frames(8);
        keys(19, 19, 19);
        assertTrue(GameState.quests.isActive(1));
    }

    @Test
    public void softKeysOpenTheMenuAndTheShop() throws Exception {
        newGame();
        key(17);
        assertEquals(0, menuMode());
        key(18);
        assertNull(get(m, "menu"));
        key(18);
        assertEquals(21, menuMode());
        key(18);
        assertNull(get(m, "menu"));
    }

    @Test
    public void npcsOpenTheirShopAndExchange() throws Exception {
        newGame();
        stand(240, 112, 1);
        key(19);
        frames(8);
        key(19);
        assertEquals(7, menuMode());
        newGame();
        p.setPosition(300, 70);
        frames(2);
        stand(128, 166, 1);
        key(19);
        frames(8);
        key(19);
        assertEquals(49, menuMode());
    }
}
