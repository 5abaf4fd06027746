/*
 * Shows a reward screen in two modes: a list of rewards (mode 0) and one reward's detail text
 * (mode 1). Both paint and onKeyPressed branch on mode, and keys 17 or 19 move from list to detail
 * through openDetail, which builds detailLines before drawDetail reads them. Unlock and claim
 * states live in the shared static GameState.rewardStates, which loadResources raises from
 * GameState.spent. claimReward saves the new state and then opens a TaskPanel popup through
 * handleCommand and openPopup. While that popup is open it takes every key and is painted over the
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RewardPanel implements Commandable, EventHandler {
    private GameState game;
    /**
     * 0 shows the reward list and 1 shows the detail text for the reward at cursor.
     */
    private int mode = 0;
    private String[] rewardNames;
    private String[] detailLines;
    private int[] lineColors;
    /**
     * Index into rewardNames; the up and down keys wrap it at both ends.
     */
    private int cursor;
    private Image selectorImage;
    private TaskPanel popup;
    private boolean popupOpen;
   /**
    * Value returned by MenuScreen2.drawArrows, fed back on the next frame so the selector
    * animation carries on.
    */
   public int listScroll;
   public int spentScroll;
       /**
        * textScroll, textExtent and visibleHeight are written by drawDetail during paint and read
        * by onKeyPressed, so mode 1 scrolling uses the sizes from the last frame drawn.
        */
       public int textScroll;
     public int textExtent = 0;
       public int visibleHeight;
   public int animTick;
   public Image arrowImage;

    public RewardPanel(GameState game) {
        this.game = game;
        // Unlock states are worked out once here from the spending total at the time the panel is
        // built.
        loadResources(0);
    }

    /**
     * Every 4 yuan of GameState.spent unlocks one more reward. For example, spent 5 gives 5/4 = 1
     * and unlocks only the first, and spent 9 gives 2 and unlocks both. Only states at 0 are
     * raised to 1, so a claimed reward (2) is never reset. States are 0 not earned, 1 earned but
     * unclaimed, and 2 claimed.
     */
    public final boolean loadResources(int kind) {
        rewardNames = new String[]{"4元奖励", "8元奖励"};
        selectorImage = GameMap.uiImages[0];

        // every 4 yuan spent unlocks the next reward
        for (int i = 0; i < GameState.spent / 4 && i < rewardNames.length; ++i) {
            if (GameState.rewardStates[i] == 0) {
                GameState.rewardStates[i] = 1;
            }
        }

        return true;
    }

    public final void claimReward(int index) {
        // Uses the same 100-based gift key that openDetail reads with giftLines.
        GameState.saveGift(100 + index, 1);
        
ScreenManager.refresh();
        // Marking the reward 2 and saving it blocks a second claim, because onKeyPressed only
        // calls this method at state 1.
        GameState.rewardStates[index] = 2;
        GameState.saveProgress();
        // The state was just set to 2, so this takes the case 2 branch and the status line shows
        // as claimed.
        switch (GameState.rewardStates[index]) {
            case 0:
                detailLines[detailLines.length - 1] = "(未获得)";
                break;
            case 2:
                detailLines[detailLines.length - 1] = "(已领取)";
                break;
        }
        
        Object ref = null;
        String[] messages;
        // The second reward adds one more message line to the popup.
        if (index == 1) {
            messages = new String[]{"该奖励领取成功，谢谢支持！已保存到第一个记录存储！",
                    "额外获得御剑功能！"};
        } else {
            messages = new String[]{"该奖励领取成功，谢谢支持！已保存到第一个记录存储！"};
        }
        // The pending flag is set before the popup opens; style 7 is passed on to the MessageData.
        GameState.messagePending = true;
        handleCommand(messages, (byte) 7);
       
    }

    public final void openDetail(int index) {
        String[] rewards;
        // With no gift lines it returns early and leaves detailLines and lineColors as they were.
        if ((rewards = GameState.giftLines(index + 100)) == null) {
            return;
        }

        // For the second reward the gift lines are copied into an array one entry longer, and the
        // extra feature line is added at the end.
        if (index == 1) {
            String[] extended = new String[rewards.length + 1];
            int pad = 0;

            for (pad = 0; pad < rewards.length; ++pad) {
                extended[pad] = rewards[pad];
            }

            extended[pad] = "额外开通御剑飞行功能";
            rewards = extended;
        }

        // Two extra slots hold the header at index 0 and the status at the end. For example, 3
        // gift lines give 5 entries: gifts at 1 to 3, header at 0 and status at 4.
        detailLines = new String[rewards.length + 2];
        lineColors = new int[rewards.length + 2];

        for (int i = 0; i < rewards.length; ++i) {
            detailLines[i + 1] = rewards[i];
            lineColors[i + 1] = GraphicsUtil.defaultColor;
        }

        // The header and status lines are white (0xFFFFFF); the gift lines use
        // GraphicsUtil.defaultColor.
        lineColors[lineColors.length - 1] = lineColors[0] = 16777215;
        // This claim prompt stays only for state 1; the switch below overwrites it for states 0
        // and 2.
        detailLines[detailLines.length - 1] = "按确定键领取";
        switch (index) {
            case 0:
                detailLines[0] = "为了感谢您对本游戏的支持，特对您推行大赠送，消费达4元，奖励：";
                break;
            case 1:
                detailLines[0] = "为了感谢您对本游戏的支持，特对您推行大赠送，消费达8元，奖励：";
                break;
        }
        switch (GameState.rewardStates[index]) {
            case 0:
                detailLines[detailLines.length - 1] = "(未获得)";
                break;
            case 2:
                detailLines[detailLines.length - 1] = "(已领取)";
                break;
        }
        
    }

    private final String rewardLabel(int index) {
        String s = rewardNames[index];
        // Any state other than 0, 1 or 2 leaves the plain name.
        switch (GameState.rewardStates[index]) {
            case 0:
                s = s + "(未获得)";
                break;
            case 1:
                s = s + "(未领取)";
                break;
            case 2:
                s = s + "(已领取)";
                break;
        }
        return s;
    }

    public final void drawList(Graphics graphics, int top, int spacing) {
        for(int  row = 0; row < rewardNames.length; ++row) {
            String s = rewardLabel(row);
            // Subtraction binds before the shift, so this centers the text on the 176-wide screen:
            // a 60-pixel label gives (176 - 60) >> 1 = 58.
            int left = 176 - graphics.getFont().stringWidth(s) >> 1;
            if (row == cursor) {
                graphics.setColor(16763904);
                // Arrows sit 20 pixels left and 10 right of the label and are centered vertically
                // on the row. Each row is placed at top + (spacing + font height) * row.
                listScroll = MenuScreen2.drawArrows(graphics, left - 20, left + graphics.getFont().stringWidth(s) + 10,
                         top + (spacing + graphics.getFont().getHeight()) * row
                        + (graphics.getFont().getHeight() - selectorImage.getHeight()) / 2, selectorImage,
                         listScroll);
            } else {
                graphics.setColor(16777215);
            }

            graphics.drawString(s, left,  top + (spacing + graphics.getFont().getHeight()) * row, 0);
        }

    }

    private final void drawDetail(Graphics graphics, String[] lines, int[] colors) {
        // Area left for the text under the title and above the buttons: with a 16-pixel font, 178
        // - 32 - 20 = 126.
        visibleHeight = 178 - 2 * graphics.getFont().getHeight() - 20;
        int top = 20 + graphics.getFont().getHeight();
        textExtent = GraphicsUtil.drawWrapped(graphics, lines,  10, top, 156, visibleHeight,
                colors, textScroll);
        // A positive extent turns on the arrows and the key scrolling; otherwise the scroll
        // position goes back to 0.
        if (textExtent > 0) {
            if (arrowImage == null) {
                arrowImage = GameMap.uiImages[9];
            }

            // A down arrow is drawn only while text remains below the window. It alternates
            // between cells 2 and 3 of a quarter-width strip, switching every five ticks.
            if (textScroll + visibleHeight < textExtent) {
                GraphicsUtil.drawClip(graphics, arrowImage, 78, top + visibleHeight + 5,
                        arrowImage.getWidth() >> 2, arrowImage.getHeight(), animTick % 10 < 5 ? 2 : 3, 1);
            }

            // An up arrow is drawn only when one scroll step back would not go below 0.
            if (textScroll - GraphicsUtil.scrollStep >= 0) {
                GraphicsUtil.drawClip(graphics, arrowImage, 98, top + visibleHeight + 5,
                        arrowImage.getWidth() >> 2, arrowImage.getHeight(), animTick % 10 < 5 ? 0 : 1, 1);
            }

            ++animTick;
        } else {
            textScroll = 0;
        }

    }

    public final boolean onKeyPressed(int key) {
        // The open popup takes every key, and returning false keeps this panel in place.
        if (popupOpen) {
            popup.onKeyPressed(key);
            return false;
        }

        switch (mode) {
            case 0:
                switch (key) {
                    case 13:
                        --cursor;
                        if (cursor < 0) {
                            cursor = rewardNames.length - 1;
                        }
                        break;
                    case 14:
                        ++cursor;
                        if (cursor > rewardNames.length - 1) {
                            cursor = 0;
                        }
                        break;
                    // Keys 17 and 19 both open the detail view and rebuild its lines for the
                    // current cursor.
                    case 17:
                    case 19:
                        mode = 1;
                        openDetail(cursor);
                        break;
                    case 18:
                        // The only path that returns true to the caller.
                        return true;
                }
                break;
            case 1:
                switch (key) {
                    case 13:
                        // Uses the same tests as the arrows in drawDetail, so the text scrolls
                        // only when an arrow is shown.
                        if (textExtent > 0 && textScroll - GraphicsUtil.scrollStep >= 0) {
                            textScroll -= GraphicsUtil.scrollStep;
                        }
                        break;
                    case 14:
                        if (textExtent > 0 && textScroll + visibleHeight < textExtent) {
                            textScroll += GraphicsUtil.scrollStep;
                        }
                        break;
                    case 17:
                        // Claiming is allowed only at state 1, which is earned but not yet
                        // claimed.
                        if (GameState.rewardStates[cursor] == 1) {
                            claimReward(cursor);
                        }
                        break;
                    case 18:
                        mode = 0;
                }
        }

        return false;
    }

    public final boolean onKeyReleased(int key) {
        return true;
    }

    public final void update() {
        if (popupOpen && popup != null) {
            popup.update();
        }

    }

    public final void paint(Graphics graphics) {
        // The frame is drawn first and the popup last, so the popup stays on top.
        GameState.panelPainter.drawFramed(graphics, 0, 0, 176, 208);
        switch (mode) {
            case 0:
                graphics.setColor(16777215);
                graphics.drawString("奖励", 176 - graphics.getFont().stringWidth("奖励") >> 1, 5, 0);
                drawList(graphics, graphics.getFont().getHeight() + 10, 10);
                // The returned offset is kept and passed back each frame so the spending line
                // keeps scrolling.
                spentScroll = GraphicsUtil.drawScrollText(graphics, 176 - 4 * GraphicsUtil.charWidth - 20,
                        2 * GraphicsUtil.charWidth + 10,
                        198 - graphics.getFont().getHeight(),
                        "当前消费" + GameState.spent + "元。", GraphicsUtil.textColor, spentScroll, false);
                drawButtons(true, true, graphics);
                break;
            case 1:
                String s = rewardLabel(cursor);
                graphics.setColor(16777215);
                graphics.drawString(s, 176 - graphics.getFont().stringWidth(s) >> 1, 10, 0);
                drawDetail(graphics, detailLines, lineColors);
                // The confirm label is shown only while the reward can be claimed.
                drawButtons(GameState.rewardStates[cursor] == 1, true, graphics);
                break;
        }

        if (popupOpen && popup != null) {
            popup.paint(graphics);
        }

    }

    private final void drawButtons(boolean showOk, boolean showBack, Graphics graphics) {
        if (showOk) {
            graphics.setColor(16777215);
            // Both labels sit 5 pixels above the bottom of the 208-pixel screen, at the left and
            // right corners.
            graphics.drawString("确定", 10, 208 - graphics.getFont().getHeight() - 5, 0);
        }

        if (showBack) {
            graphics.setColor(16777215);
            graphics.drawString("返回", 176 - graphics.getFont().stringWidth("返回") - 10,
                    208 - graphics.getFont().getHeight() - 5, 0);
        }

    }

    public final void reset() {
    }

    public final void refresh() {
        // Refreshing the panel closes any open popup.
        dispose();
    }

    public final void handlePointer(int width, int height) {
    }

    public final void dispose() {
        if (popup != null) {
            popup.reset();
        }

        // Clearing the flag stops key routing, updates and painting for the popup; the popup
        // object itself is kept.
        popupOpen = false;
    }

    public final void openPopup(MessageData data) {
        // Each call builds a new TaskPanel and sets this panel as its controller.
        popup = new TaskPanel();
        popup.start(data);
        popup.controller = this;
        popupOpen = true;
    }

    public final void handleCommand(String[] lines, byte style) {
        MessageData message;
        (message = new MessageData()).lines = lines;
        message.style = style;
        openPopup(message);
    }
}
