/*
 * Runs an item purchase through a PaymentScreen and applies the result. begin reads the item's row
 * from note.txt, starts the payment at scale*100, enters state 2 and pauses ScreenManager. In
 * state 2, keys are remapped and forwarded to the payment screen. onMessage receives the outcome:
 * success calls buyItem at once, while failure shows a message in state 3 until the limitB key
 * calls buyItem. buyItem records the purchase, grants the reward, saves, and finish unpauses and
 * closes the store.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;

public final class PurchaseDialog implements Commandable, MessageListener {
    private int state;
    private GameState game;
    private String title;
    private int noteIndex;
    private String message;
    public int progress = 0;
    public int goal = 0;
    public KeyHandler callback;
    private boolean succeeded;
    public static boolean busy;
    public int scale;
    public PaymentScreen dialog;

    public PurchaseDialog(GameState game) {
        this.game = game;
        this.dialog = new PaymentScreen(MainMIDlet.midlet);
        this.dialog.setSize(176, 208);
    }

    /**
     * spent is the sum of all per-item counts times Config.scale. Example: counts 2 and 1 with
     * scale 2 give 6.
     */
    public static final void recomputeTotal() {
        int sum = 0;

        for (int i = 0; i < GameState.counts.length; ++i) {
            sum += GameState.counts[i];
        }

        GameState.spent = sum * Config.scale;
    }

    /**
     * Items 0 and 5 always report locked, and item 10 uses its own flag. Any other item counts as
     * unlocked once owned[itemId] reaches 1.
     */
    public static final boolean isUnlocked(int itemId) {
        switch (itemId) {
            case 0 :
            case 5 :
                return false;
            case 10 :
                return GameState.extraUnlocked;
            default :
                return GameState.owned[itemId] >= 1;
        }
    }

    /**
     * Item 0 and ids outside 5–11 have no effect here. Items 8 and 9 double the stored value on
     * each purchase, so buying twice multiplies it by four.
     */
    private void applyReward(int itemId) {
        switch (itemId) {
            case 0 :
                return;
            case 5 :
                GameState.bag.addUsedCount(50000);
                return;
            case 6 :
                GameState.boostOn = true;
                return;
            case 7 :
                Role.promotionLevel = 60;
                return;
            case 8 :
                GameState.damage *= 2;
                return;
            case 9 :
                GameState.speed *= 2;
                return;
            case 10 :
                GameState.extraUnlocked = true;
                return;
            case 11 :
                GameState.gold += 5;
                return;
        }
    }

    private void buyItem(int itemId) {
        // succeeded is false when this is reached from state 3, so pressing limitB after a failure
        // cancels through the callback.
        if (this.succeeded) {
            ++GameState.counts[itemId];
            recomputeTotal();
            ++this.progress;
            // begin sets goal to 1 and progress to 0, so every successful payment reaches the goal
            // and grants the reward.
            if (this.progress >= this.goal) {
                ++GameState.owned[itemId];
                this.callback.grantReward(itemId);
                this.applyReward(itemId);
                if (itemId != 0) {
                    this.game.setPanel(0);
                    GraphicsUtil.nextTip();
                    String[] strings;
                    (strings = Strings.getStrings())[0] = GraphicsUtil.nextTip();
                    Strings.setStrings(strings);
                }
            }

            GameState.saveProgress();
        } else {
            this.callback.cancel();
        }

        this.finish();
        ScreenManager.setDirty(true);
    }

    public final boolean loadResources(int step) {
        return true;
    }

    public final boolean onKeyPressed(int key) {
        int mapped = key;
        // Translates key codes before forwarding them. Keys 17 and 18 map through Limits, and any
        // other code passes through unchanged.
        switch (key) {
            case 13 :
                mapped = 1;
                break;
            case 14 :
                mapped = 6;
                break;
            case 15 :
                mapped = 2;
                break;
            case 16 :
                mapped = 5;
                break;
            case 17 :
                mapped = Limits.limitA;
                break;
            case 18 :
                mapped = Limits.limitB;
                break;
            case 19 :
                mapped = 8;
        }

        if (this.state == 2) {
            this.dialog.onKeyPressed(mapped);
        } else if (this.state == 3 && mapped == Limits.limitB) {
            this.buyItem(this.noteIndex);
        }

        return true;
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    public final void update() {
    }

    public final void begin(int noteIndex, int startProgress) {
        this.noteIndex = noteIndex;
        ConfigFile notes;
        String[] fields = (notes = ConfigFile.load("/res/data/note.txt"))
                .getStrings(String.valueOf(noteIndex));
        this.goal = 1;
        this.scale = Config.scale;
        this.title = fields[1];
        Integer.parseInt(fields[4]);
        Runtime.getRuntime().gc();
        busy = true;
        this.dialog.startPurchase(this.scale * 100, fields[2], this.title, this);
        // Any number mod 1 is 0, so progress always starts again at 0.
        this.progress = startProgress % this.goal;
        this.state = 2;
        ScreenManager.setPaused(true);
    }

    private void finish() {
        ScreenManager.setPaused(false);
        this.reset();
        ScreenManager.refresh();
        ScreenManager.closeStore();
        busy = true;
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 2 :
                this.dialog.paint(g);
                return;
            case 3 :
                GameState.panelPainter.drawTile(g, 0, 0, 176, 208);
                g.setColor(16777215);
                g.drawString(this.message, 2, 2, 20);
                g.drawString("返回", 174, 206, 40);
                return;
            default :
        }
    }

    public final void reset() {
        this.state = 0;
        busy = false;
    }

    /**
     * Result 0 means success and buys at once. Results 1 and 2 set a failure text, and any other
     * value keeps the previous message. Every non-zero result enters state 3, where paint shows
     * that message.
     */
    public final void onMessage(int result, String info) {
        this.succeeded = false;
        if (result == 0) {
            this.message = "购买成功";
            this.succeeded = true;
            this.buyItem(this.noteIndex);
        } else {
            if (result == 1) {
                this.message = "购买失败";
            } else if (result == 2) {
                this.message = "短信权限受限购买失败";
            }

            this.state = 3;
        }
    }
}
