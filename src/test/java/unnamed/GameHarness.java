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

    /** Presses each game key in turn, one frame after each. */
    public static void keys(int... codes) {
        for (int c : codes) {
            key(c);
        }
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

    /** Main menu, then 新游戏: the map screen of a new game. */
    public static GameMap newGame() throws Exception {
        toMenu();
        key(19);
        return (GameMap) load();
    }

    /** The party member at place i. */
    public static Role member(int i) {
        return GameState.party.getHero(GameState.party.members[i]);
    }

    /** Deletes the named record stores that exist. */
    public static void dropStores(String... names) {
        for (String s : names) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(s);
            } catch (Exception e) {
            }
        }
    }

    /** Field name of o (a static field when o is a Class), read by reflection. */
    public static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /** The lines a TaskPanel popup shows. */
    public static String[] lines(Object panel) throws Exception {
        return ((MessageData) get(panel, "data")).lines;
    }

    /** The page of the purchase dialog's PaymentScreen. */
    public static int payState() throws Exception {
        return ((Byte) get(PaymentScreen.class, "state")).intValue();
    }

    /** Waits while the payment page is still from (the SMS send and the promotion answer on threads). */
    public static int awaitPay(int from) throws Exception {
        for (int i = 0; i < 100 && payState() == from; i++) {
            Thread.sleep(50);
        }
        return payState();
    }
}
