package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The canvas: game loop, key mapping, screen switcher; also opens the purchase dialog. */
public final class ScreenManager extends Canvas implements Runnable {
    public static ScreenManager instance;
    public static GameState game;
    public static LoadingScreen loading;
    /** The running screen; null while the loading screen runs. */
    public static Commandable current;
    /** The screen being loaded. */
    public static Commandable pending;
    public static int frameDelay = 60;
    /** Argument for the next screen (1 = new game). */
    public static int screenId;
    public static boolean busy = true;
    public static boolean paused;
    public static boolean dirty;
    /** Game code of the key held down, 0 if none. */
    public static int keyHeld;
    static boolean running;
    private static final Object lock = new Object();

    public ScreenManager() {
        setFullScreenMode(true);
        instance = this;
        init();
        new Thread(this).start();
    }

    /** Creates the game and shows the splash screen (the loop thread is not needed to step it). */
    public static void init() {
        game = new GameState();
        loading = new LoadingScreen();
        pending = null;
        current = new SplashScreen();
        running = true;
    }

    public void run() {
        while (running) {
            long t = System.currentTimeMillis();
            if (!Config.paused) {
                tick();
                repaint();
                serviceRepaints();
            }
            long d = frameDelay - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(d > 0 ? d : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of game logic. */
    public static void tick() {
        synchronized (lock) {
            if (current != null) current.update();
            else if (pending != null) loading.update();
        }
    }

    protected void paint(Graphics g) {
        synchronized (lock) {
            GraphicsUtil.resetClip(g);
            if (current != null) current.paint(g);
            else loading.paint(g);
            dirty = false;
        }
    }

    /** Game key code of a raw key code (0 = none). */
    public static int mapKey(int raw) {
        switch (raw) {
            case -6: case -21: case 21: return 17;
            case -7: case -22: case 22: return 18;
            case -1: case Canvas.KEY_NUM2: return 13;
            case -2: case Canvas.KEY_NUM8: return 14;
            case -3: case Canvas.KEY_NUM4: return 15;
            case -4: case Canvas.KEY_NUM6: return 16;
            case -5: case Canvas.KEY_NUM5: return 19;
            case Canvas.KEY_STAR: return 11;
            case Canvas.KEY_POUND: return 12;
        }
        if (raw >= Canvas.KEY_NUM0 && raw <= Canvas.KEY_NUM9) return raw - Canvas.KEY_NUM0 + 1;
        if (instance != null) {
            try {
                switch (instance.getGameAction(raw)) {
                    case UP: return 13;
                    case DOWN: return 14;
                    case LEFT: return 15;
                    case RIGHT: return 16;
                    case FIRE: return 19;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        return 0;
    }

    /** Passes a game key code to the current screen. */
    public static void press(int key) {
        if (key == 0) return;
        synchronized (lock) {
            keyHeld = key;
            if (current != null) current.onKeyPressed(key);
        }
    }

    public static void release(int key) {
        if (key == 0) return;
        synchronized (lock) {
            keyHeld = 0;
            if (current != null) current.onKeyReleased(key);
        }
    }

    protected void keyPressed(int keyCode) {
        press(mapKey(keyCode));
    }

    protected void keyReleased(int keyCode) {
        release(mapKey(keyCode));
    }

    /** Switches to screen id (1 main menu, 2 map, 3 battle) through the loading screen. */
    public static void showScreen(int id) {
        switch (id) {
            case 1:
                pending = new MenuScreen(game);
                break;
            case 2:
                pending = new GameMap(game);
                break;
            case 3:
                pending = new FightScreen(game);
                break;
            default:
                return;
        }
        loading.loadResources(0);
    }

    public static void clearAll() {
        keyHeld = 0;
        paused = false;
        busy = true;
    }

    public static void nextScreen() {
        current = pending;
        pending = null;
    }

    public static void pause() {
        Config.paused = true;
        GameState.stopMusic();
    }

    public static void resume() {
        Config.paused = false;
        if (GameState.musicOn) GameState.playMusic();
        refresh();
    }

    /** Leaves the game. */
    public static void exitGame() {
        running = false;
        GameState.stopMusic();
        if (MainMIDlet.midlet != null) MainMIDlet.midlet.destroyApp(true);
    }

    public static void setBusy(boolean on) {
        busy = on;
    }

    public static void setPaused(boolean on) {
        paused = on;
    }

    public static void setDirty(boolean on) {
        dirty = on;
    }

    public static void refresh() {
        dirty = true;
        if (instance != null) instance.repaint();
    }

    /** The purchase dialog, and the screen it covers while open. */
    public static PurchaseDialog purchase;
    private static Commandable covered;

    /** Opens the purchase dialog for note.txt item id; handler hears paid (grantReward) or not (cancel). */
    public static void open(KeyHandler handler, int id, int count) {
        if (purchase == null) purchase = new PurchaseDialog(game);
        purchase.callback = handler;
        purchase.begin(id, count);
        covered = current;
        current = purchase;
    }

    /** Gives the covered screen back when the purchase dialog closes. */
    public static void closeStore() {
        if (current == purchase) current = covered;
        covered = null;
    }
}
