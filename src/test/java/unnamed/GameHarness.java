package unnamed;

import org.microemu.app.Headless;

/** Starts com.MainMIDlet once in MicroEmulator (headless) and steps the game by hand. */
public final class GameHarness {
    private static boolean started;

    public static synchronized void boot() throws Exception {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "game.jad", "com.MainMIDlet"});
            for (int i = 0; ScreenManager.instance == null && i < 200; i++) {
                Thread.sleep(50);
            }
            started = true;
        }
        // the loop thread stays idle: tests step frames themselves
        Config.paused = true;
    }

    /** Runs n frames. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ScreenManager.tick();
        }
    }

    /** Presses and releases a game key, then runs one frame. */
    public static void key(int code) {
        ScreenManager.press(code);
        ScreenManager.release(code);
        ScreenManager.tick();
    }

    /** Runs frames until the loading screen has handed over to its next screen. */
    public static Commandable load() {
        for (int i = 0; i < 100 && (ScreenManager.current == null || ScreenManager.pending != null); i++) {
            ScreenManager.tick();
        }
        return ScreenManager.current;
    }

    /** Boots, then goes from the splash to the main menu with music off. */
    public static MenuScreen toMenu() throws Exception {
        boot();
        ScreenManager.init();
        frames(1);
        key(18);
        return (MenuScreen) load();
    }
}
