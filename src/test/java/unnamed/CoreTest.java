/*
 * Checks the MIDlet's outer flow through GameHarness: the splash music prompt, each main-menu row
 * and its page, pausing and resuming with music, starting a new game, exiting, text wrapping and
 * the mapping from raw keys to game keys. Tests start with toMenu or boot with ScreenManager.init,
 * then press game keys and read fields, some by reflection. Music, the paused flag and the running
 * flag are static, so tests that change them put them back before they end.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.keys;

import com.MainMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class CoreTest {
    @Test
    public void splashPromptNoLeavesMusicOff() throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        assertTrue(ScreenManager.current instanceof SplashScreen);
        GameHarness.frames(1);
        // Music is switched on first, so the check shows that answering 18 turns it off.
        GameState.musicOn = true;
        GameHarness.key(18);
        assertFalse(GameState.musicOn);
        // The menu is only pending; a later load hands over to it.
        assertTrue(ScreenManager.pending instanceof MenuScreen);
    }

    @Test
    public void promptYesLoadsTheMenuAndStartsMusic() throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        GameHarness.frames(1);
        GameHarness.key(17);
        assertTrue(GameState.musicOn);
        GameHarness.frames(4);
        // While loading, current is null and pending holds the next screen.
        assertNull(ScreenManager.current);
        assertTrue(GameHarness.load() instanceof MenuScreen);
        assertNotNull(GameState.player);
        // Music is turned off again so later tests in this JVM start silent.
        GameState.musicOn = false;
        GameState.stopMusic();
    }

    @Test
    public void helpPagesAndGoesBack() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        // Two presses of 14 move down to the third row, and 19 opens it as screen 4.
        keys(14, 14, 19);
        assertEquals(4, m.screen);
        Object list = get(get(m, "menuList"), "list");
        GameHarness.key(14);
        // Within the help list, 14 turns to the next page and 13 goes back.
        assertEquals(1, get(list, "pageIndex"));
        GameHarness.key(13);
        assertEquals(0, get(list, "pageIndex"));
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void aboutShowsTheAboutTextAndGoesBack() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        // The fourth row opens screen 3, whose list lines hold the about text.
        keys(14, 14, 14, 19);
        assertEquals(3, m.screen);
        String[] lines = (String[]) get(get(get(m, "menuList"), "list"), "lines");
        assertEquals("—关于游戏—", lines[1]);
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void settingsToggleTheMusic() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        // The fifth row is settings (screen 5); each 19 toggles music, and GameState.player exists
        // only while music is on.
        keys(14, 14, 14, 14, 19);
        assertEquals(5, m.screen);
        GameHarness.key(19);
        assertTrue(GameState.musicOn);
        assertNotNull(GameState.player);
        GameHarness.key(19);
        assertFalse(GameState.musicOn);
        assertNull(GameState.player);
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void pauseAndResumeStopAndRestartLoopAndMusic() throws Exception {
        GameHarness.toMenu();
        try {
            Config.paused = false;
            // With music off, pausing and resuming flips the paused flag and creates no player.
            MainMIDlet.midlet.pauseApp();
            MainMIDlet.midlet.startApp();
            assertFalse(Config.paused);
            assertNull(GameState.player); // music off stays off
            GameState.musicOn = true;
            GameState.playMusic(0);
            // With music on, pausing drops the player and resuming creates it again.
            MainMIDlet.midlet.pauseApp();
            assertTrue(Config.paused);
            assertNull(GameState.player);
            MainMIDlet.midlet.startApp();
            assertFalse(Config.paused);
            assertNotNull(GameState.player);
        } finally {
            // Puts back the paused flag that boot sets, with music off for later tests.
            Config.paused = true;
            GameState.musicOn = false;
            GameState.stopMusic();
        }
    }

    @Test
    public void continueOpensTheSaveSlots() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        // The second row opens screen 6 with the subMenu on page 1.
        keys(14, 19);
        assertEquals(6, m.screen);
        assertEquals(1, ((OptionPanel) get(m, "subMenu")).page);
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void newGameLoadsTheMap() throws Exception {
        GameHarness.toMenu();
        // On the first row, 19 starts a new game and loads the map.
        GameHarness.key(19);
        assertNull(ScreenManager.current);
        assertTrue(ScreenManager.pending instanceof GameMap);
        assertTrue(GameHarness.load() instanceof GameMap);
    }

    @Test
    public void exitEndsTheLoopAndTheMidlet() throws Exception {
        GameHarness.toMenu();
        MIDletContext ctx = MIDletBridge.getMIDletContext(MainMIDlet.midlet);
        try {
            // Key 15 then 19 exits, which stops the loop flag and unregisters the MIDlet's
            // context.
            keys(15, 19);
            assertFalse(ScreenManager.running);
            assertNull(MIDletBridge.getMIDletContext(MainMIDlet.midlet));
        } finally {
            // later tests share this JVM: the harness steps frames itself, so a live MIDlet is enough
            ScreenManager.running = true;
            MIDletBridge.registerMIDletContext(ctx);
            MIDletBridge.setCurrentMIDlet(MainMIDlet.midlet);
        }
    }

    /**
     * The timeout fails the test instead of hanging if wrapping never moves past a glyph.
     */
    @Test(timeout = 10000)
    public void aGlyphWiderThanTheLineStandsOnItsOwnLine() throws Exception {
        GameHarness.boot();
        // At width 1 no glyph fits, so each one is put on its own line.
        assertArrayEquals(new String[] {"购", "买"}, ResUtil.wrapText("购买", 1));
    }

    @Test
    public void rawKeysMapToGameKeys() {
        // Pairs of raw key code and expected game key; -8 has no mapping and gives 0.
        int[][] map = {{-1, 13}, {-2, 14}, {-3, 15}, {-4, 16}, {-5, 19}, {-6, 17}, {-7, 18},
                {Canvas.KEY_STAR, 11}, {Canvas.KEY_POUND, 12}, {Canvas.KEY_NUM9, 10}, {-8, 0}};
        for (int i = 0; i < map.length; i++) {
            assertEquals("raw " + map[i][0], map[i][1], ScreenManager.mapKey(map[i][0]));
        }
    }
}
