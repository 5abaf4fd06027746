package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
            // the loop thread ends: tests step frames themselves
            ScreenManager.running = false;
            Thread.sleep(300);
            started = true;
        }
        Config.paused = true;
    }

    private static Graphics screen;

    /** One frame as the loop thread runs it: update, then paint. */
    public static void frame() {
        ScreenManager.tick();
        if (screen == null) {
            screen = Image.createImage(176, 208).getGraphics();
        }
        ScreenManager.instance.paint(screen);
    }

    /** Runs n frames. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases a game key, then runs one frame. */
    public static void key(int code) {
        ScreenManager.press(code);
        ScreenManager.release(code);
        frame();
    }

    /** Runs frames until the loading screen has handed over to its next screen. */
    public static Commandable load() {
        for (int i = 0; i < 100 && (ScreenManager.current == null || ScreenManager.pending != null); i++) {
            frame();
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
