/*
 * Lists the save slots and lets the player save into one or load from one. show fills the slot
 * labels from GameState and must run before handleKey or paint, which both read the slot array;
 * dispose clears it again. handleKey moves a wrapping cursor, saves or loads the chosen slot, and
 * reports each result through tell. tell passes the text to the owner's command handler when there
 * is an owner, or else keeps it as a message that paint draws over the list until the next key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Save-slot panel: page 0 saves into a slot, any other page loads one. */
public final class OptionPanel {
    public int page;
    private GameState game;
    private EventHandler owner;
    private int x, y, width, height;
    private int cursor;
    private String[] slots;
    private String message;

    public OptionPanel(GameState game, int x, int y, int w, int h) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public OptionPanel(GameState game, EventHandler owner, int x, int y, int w, int h) {
        this(game, x, y, w, h);
        this.owner = owner;
    }

    public final void show(int page) {
        this.page = page;
        this.cursor = 0;
        this.message = null;
        // There is one label per slot, and slotInfo takes slot numbers counted from 1, so index i
        // is slot i+1; a null label marks an empty slot.
        this.slots = new String[GameState.SLOT_COUNT];
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = GameState.slotInfo(i + 1);
        }
    }

    /** Returns 1 when the panel is finished (back, or a slot was loaded). */
    public final int handleKey(int key) {
        // While a message is shown, any key only dismisses it.
        if (this.message != null) {
            this.message = null;
            return 0;
        }
        switch (key) {
            case 13 :
            case 15 :
                // Keys 13 and 15 are up and left in ScreenManager.mapKey, and 14 and 16 are down
                // and right; cycleIndex keeps the cursor within the slot count.
                this.cursor = GraphicsUtil.cycleIndex(this.cursor, this.slots.length, 0);
                break;
            case 14 :
            case 16 :
                this.cursor = GraphicsUtil.cycleIndex(this.cursor, this.slots.length, 1);
                break;
            // 17 is the left soft key and 19 is fire; 18, the right soft key, closes the panel.
            case 17 :
            case 19 :
                if (this.page == 0) {
                    this.tell(GameState.saveGame(this.cursor + 1) ? "保存成功" : "保存失败");
                    // show rebuilds the labels so the saved slot's new info appears, and it puts
                    // the cursor back on the first slot.
                    this.show(0);
                } else if (this.slots[this.cursor] == null) {
                    this.tell("该存档为空，不能读取");
                } else if (this.game.loadGame(this.cursor + 1)) {
                    // A successful load returns 1 so the caller can close the panel; after a
                    // failed load the panel stays open.
                    return 1;
                } else {
                    this.tell("读取失败");
                }
                break;
            case 18 :
                return 1;
        }
        return 0;
    }

    /**
     * With an owner, the text goes out as a one-page command with code 1; otherwise it is kept for
     * paint to draw.
     */
    private void tell(String text) {
        if (this.owner != null) {
            this.owner.handleCommand(new String[]{text}, (byte) 1);
        } else {
            this.message = text;
        }
    }

    public final void paint(Graphics g) {
        int lh = GraphicsUtil.lineHeight;
        // rows between the title line and the 确定/返回 footer of MenuScreen
        int top = this.y + lh + 6;
        // For example, a height of 200 with lineHeight 14 leaves 200 - 40 = 160 px, which gives 40
        // px per row with four slots.
        int rowH = (this.height - 2 * (lh + 6)) / this.slots.length;
        g.setFont(GraphicsUtil.font);
        // The title is drawn only when the panel has no owner.
        if (this.owner == null) {
            g.setColor(0xffffff);
            g.drawString(this.page == 0 ? "保存进度" : "读取进度", this.x + this.width / 2, this.y + 4,
                    Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < this.slots.length; i++) {
            int ry = top + rowH * i;
            // Each frame is 6 px shorter than its row, which leaves a gap between the boxes.
            GameState.panelPainter.drawFramed(g, this.x + 8, ry, this.width - 16, rowH - 6);
            GraphicsUtil.drawText(g, "存档" + (i + 1) + " " + (this.slots[i] == null ? "空" : this.slots[i]),
                    this.x + 14, ry + 4, this.width - 28, rowH - 8,
                    i == this.cursor ? GraphicsUtil.highlightColor : GraphicsUtil.defaultColor, 0, 0);
        }
        if (this.message != null) {
            int w = GraphicsUtil.font.stringWidth(this.message) + 16;
            // The message box is centred on the fixed point (88, 104) and is two lines tall, with
            // the text starting half a line below its top.
            GameState.panelPainter.drawFramed(g, 88 - w / 2, 104 - lh, w, lh * 2);
            g.setColor(0xffffff);
            g.drawString(this.message, 88, 104 - lh / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void dispose() {
        this.slots = null;
        this.message = null;
    }
}
