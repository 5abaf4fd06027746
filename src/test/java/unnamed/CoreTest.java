package unnamed;

import static org.junit.Assert.*;

import com.MainMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class CoreTest {
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void keys(int... codes) {
        for (int c : codes) GameHarness.key(c);
    }

    @Test
    public void splashPromptSetsTheMusicFlag() throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        assertTrue(ScreenManager.current instanceof SplashScreen);
        GameHarness.frames(1);
        GameHarness.key(18);
        assertFalse(GameState.musicOn);
        assertNull(ScreenManager.current);
        assertTrue(ScreenManager.pending instanceof MenuScreen);
        ScreenManager.init();
        GameHarness.frames(1);
        GameHarness.key(17);
        assertTrue(GameState.musicOn);
        assertTrue(ScreenManager.pending instanceof MenuScreen);
        GameState.musicOn = false;
    }

    @Test
    public void loadingHandsOverToTheMenuAndStartsMusic() throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        GameHarness.frames(1);
        GameHarness.key(17);
        GameHarness.frames(4);
        assertNull(ScreenManager.current);
        assertTrue(GameHarness.load() instanceof MenuScreen);
        assertEquals(60, ScreenManager.frameDelay);
        assertNotNull(GameState.player);
        GameState.musicOn = false;
        GameState.stopMusic();
    }

    @Test
    public void helpPagesAndGoesBack() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        keys(14, 14, 19);
        assertEquals(4, m.screen);
        Object list = field(field(m, "menuList"), "list");
        GameHarness.key(14);
        assertEquals(1, field(list, "pageIndex"));
        GameHarness.key(13);
        assertEquals(0, field(list, "pageIndex"));
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void aboutShowsTheAboutTextAndGoesBack() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        keys(14, 14, 14, 19);
        assertEquals(3, m.screen);
        String[] lines = (String[]) field(field(field(m, "menuList"), "list"), "lines");
        assertEquals("—关于游戏—", lines[1]);
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void settingsToggleTheMusic() throws Exception {
        MenuScreen m = GameHarness.toMenu();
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
            MainMIDlet.midlet.pauseApp();
            MainMIDlet.midlet.startApp();
            assertFalse(Config.paused);
            assertNull(GameState.player); // music off stays off
            GameState.musicOn = true;
            GameState.playMusic(0);
            MainMIDlet.midlet.pauseApp();
            assertTrue(Config.paused);
            assertNull(GameState.player);
            MainMIDlet.midlet.startApp();
            assertFalse(Config.paused);
            assertNotNull(GameState.player);
        } finally {
            Config.paused = true;
            GameState.musicOn = false;
            GameState.stopMusic();
        }
    }

    @Test
    public void continueOpensTheSaveSlots() throws Exception {
        MenuScreen m = GameHarness.toMenu();
        keys(14, 19);
        assertEquals(6, m.screen);
        assertEquals(1, ((OptionPanel) field(m, "subMenu")).page);
        GameHarness.key(18);
        assertEquals(1, m.screen);
    }

    @Test
    public void newGameLoadsTheMap() throws Exception {
        GameHarness.toMenu();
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

    @Test
    public void rawKeysMapToGameKeys() {
        int[][] map = {{-1, 13}, {-2, 14}, {-3, 15}, {-4, 16}, {-5, 19}, {-6, 17}, {-7, 18},
                {Canvas.KEY_NUM2, 13}, {Canvas.KEY_NUM8, 14}, {Canvas.KEY_NUM4, 15}, {Canvas.KEY_NUM6, 16},
                {Canvas.KEY_NUM5, 19}, {Canvas.KEY_STAR, 11}, {Canvas.KEY_POUND, 12},
                {Canvas.KEY_NUM0, 1}, {Canvas.KEY_NUM1, 2}, {Canvas.KEY_NUM9, 10}, {-8, 0}};
        for (int i = 0; i < map.length; i++) {
            assertEquals("raw " + map[i][0], map[i][1], ScreenManager.mapKey(map[i][0]));
        }
    }

    @Test
    public void textHelpersKeepEmptyFieldsAndNeverReturnNull() {
        assertArrayEquals(new String[] {"a", "", "b", ""}, GraphicsUtil.split("a,,b,", ","));
        assertArrayEquals(new String[] {"x", "", "y"}, GraphicsUtil.split("x\r\n\r\ny", "\r\n"));
        assertEquals(0, GraphicsUtil.split(null, ",").length);
        assertArrayEquals(new String[] {""}, GraphicsUtil.wrapText(null, 50, GraphicsUtil.fontSize));
        assertArrayEquals(new String[] {"a", "", "b"}, GraphicsUtil.wrapText("a\r\n\nb", 50, GraphicsUtil.fontSize));
        String s = "挑战BOSS，将有更高的几率获得高品质装备";
        String[] rows = GraphicsUtil.wrapText(s, 40, GraphicsUtil.fontSize);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            assertTrue(rows[i], GraphicsUtil.font.stringWidth(rows[i]) <= 40);
            all.append(rows[i]);
        }
        assertTrue(rows.length > 1);
        assertEquals(s, all.toString());
    }
}
