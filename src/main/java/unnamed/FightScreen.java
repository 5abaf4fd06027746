/*
 * Runs one battle screen: loadResources is called with commands 1 to 5 in turn to create the
 * Battle, split its experience across party members, build the BattlerLayer and open the
 * BattleMenu, after which paint and update drive the fight each frame. Keys go first to an open
 * reward dialog, then to a sub-screen, then to the stat-growth hint, then to the battlers and, in
 * state 1, to the menu. After a win, setReward starts a sequence counted by rewardStep, with two
 * steps per party member: an experience message in a TaskPanel sub-screen, then an optional growth
 * hint. When those steps are done, a reward dialog opens if items or money were won, and the
 * screen then leaves through engine.leaveBattle. Static fields hold the skill and hero tables and
 * the queued enemy formation, so every instance shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen implements Commandable, EventHandler, KeyHandler, BattleContext {

    public GameState engine;
    public BattleMenu menu;
    /**
     * 0 paints the running battle and also advances it, 1 paints the menu and sends keys to it,
     * and 2 makes the next update hand control to ScreenManager.showScreen(1).
     */
    public int state = 1;
    public static int[] savedValues;
    public static final int[] pairOffsets = { 40, 126 };
    public static final int[] tripleOffsets = { 69, 104, 139 };
    public BattlerLayer battlerLayer;
    private static HeroData[] heroes;
    private static SpecialSkill[] skills;
    /**
     * Two parallel rows of equal length, with row 0 holding ids and row 1 holding slots.
     * addFormation appends a pair to both rows, and clearBattleData and reset drop the whole
     * table.
     */
    public static int[][] enemyFormation;
    public static String lastMessage;
    public Battle battle;
    private static Image jiangImage = GraphicsUtil.loadImage("/res/fight/jiang.png");
    private static Image backgroundImage;
    public boolean finished;
    private BattleReward reward;
    /**
     * Reward progress: even steps show one member's experience message, and odd steps show that
     * member's growth hint if there is one. The step reaching rewardSteps ends the experience
     * phase.
     */
    private int rewardStep = 0;
    private int rewardSteps;
    /**
     * The party member whose experience the next even reward step handles. It starts at members[0]
     * and moves on one member per even step.
     */
    private Role levelUpTarget;
    private boolean exiting;
    private boolean showingHint;
    public String[] hintLines;
    public boolean inSubScreen;
    public boolean waiting;
    public boolean paused;
    private static MapSprite floatSprite = new MapSprite(
            "/res/fight/miao.sprite", "/res/fight/miao.png");
    private Vector floatTexts = new Vector();
    private static Image[] numberImages = {
            GraphicsUtil.loadImage("/res/fight/num.png"),
            GraphicsUtil.loadImage("/res/fight/num1.png"),
            GraphicsUtil.loadImage("/res/fight/num2.png"),
            GraphicsUtil.loadImage("/res/fight/num3.png"),
            GraphicsUtil.loadImage("/res/fight/word.png") };
    // entries: { value, age, x or battler index, y or -1, format, image style }
    public Vector damageNumbers;
    /**
     * Age at which a damage entry is removed. Each frame draws an entry 5 pixels higher per frame
     * of age, so at the default of 6 it rises from 0 to 25 pixels before it goes.
     */
    public int damageLimit = 6;
    public TaskPanel subScreen;
    /**
     * Read by refresh once a sub-screen closes: 1 resumes the menu, 2 opens a screen or cancels
     * depending on GameState.levelCapUnlocked, and 3 leaves the battle. It is set back to 0
     * afterwards.
     */
    public int pendingAction;

    /**
     * The first call creates one-element rows. Later calls widen both rows through
     * GraphicsUtil.grow and write the new pair into the last index, so the two rows stay the same
     * length.
     */
    public static final void addFormation(int id, int slot) {
        if (enemyFormation == null) {
            enemyFormation = new int[][] { { id }, { slot }};
            return;
        }
        enemyFormation[0] = GraphicsUtil.grow(enemyFormation[0], 1);
        enemyFormation[1] = GraphicsUtil.grow(enemyFormation[1], 1);
        enemyFormation[0][enemyFormation[0].length - 1] = id;
        enemyFormation[1][enemyFormation[1].length - 1] = slot;
    }

    public static final void setMessage(String message) {
        lastMessage = message;
    }

    /**
     * This query and the two after it forward to the current Battle. They therefore need a battle
     * created by loadResources(1) and not yet dropped by reset.
     */
    public final Battler[] getBattlersAt(int row, int col) {
        return battle.getBattlersAt(row, col);
    }

    public final Battler[] getBattlersInRange(int party, int start, int length,
            int formation) {
        return battle.getBattlersInRange(party, start, length, formation);
    }

    public final Battler[] getBattlersOnSide(int side, int alive) {
        return battle.getBattlersOnSide(side, alive);
    }

    /**
     * ScreenManager stays not busy for the whole battle; reset makes it busy again.
     */
    public FightScreen(GameState engine) {
        ScreenManager.setBusy(false);
        this.engine = engine;
    }

    /**
     * A non-null skills table acts as the loaded flag, so only the first call loads the skills,
     * heroes and background. Because these are static, later FightScreen instances reuse them.
     */
    public static final void loadData() {
        if (skills != null) {
            return;
        }
        skills = SpecialSkill.loadAll();
        heroes = HeroDataLoader.loadAll();
        backgroundImage = GraphicsUtil.loadImage("/res/fight/data/1.png");
    }

    /**
     * Each command performs one loading step. The method returns true only for 6 and for unlisted
     * commands, and commands 0 and 4 do nothing.
     */
    public final boolean loadResources(int command) {
        int i;
        switch (command) {
        case 0:
            return false;
        case 1:
            // Clears the event id, scene id and held key state before the new Battle is built.
            GameState.setEventId(-1);
            GameState.setSceneId(-1);
            ScreenManager.keyHeld = 0;
            battle = new Battle(this);
            return false;
        case 2:
            // The experience split sits between the two prepare stages, so stage 2 sees the
            // per-member share. Integer division drops the remainder, so 100 experience with 3
            // members gives 33 each.
            battle.prepare((byte) 1);
            battle.experience = battle.experience / GameState.party.members.length;
            battle.prepare((byte) 2);
            return false;
        case 3:
            // Every battler is added to the new layer before the menu opens, because
            // drawBackground paints battlerLayer once it exists.
            Battler[] battlers = battle.battlers;
            battlerLayer = new BattlerLayer();
            for (i = 0; i < battlers.length; i++) {
                battlerLayer.add(battlers[i]);
            }
            startMenu(10, 0);
            ScreenManager.setBusy(false);
            return false;
        case 4:
            return false;
        case 5:
            battle.start();
            return false;
        case 6:
            return true;
        default:
            return true;
        }
    }

    /**
     * The menu is created on first use and reused afterwards. Every call returns the screen to the
     * menu state.
     */
    public final void startMenu(int action, int delay) {
        if (menu == null) {
            menu = new BattleMenu(this);
        }
        menu.open(action, delay);
        state = 1;
    }

    /**
     * Returns true only when the dialog or sub-screen reports that it handled the key, when the
     * hint is showing, or when the test skip fires. The first battler whose handleKey returns true
     * stops the loop, and the menu then gets nothing.
     */
    public final boolean onKeyPressed(int key) {
        int i;
        if (engine.dialogOpen) {
            return engine.dialogKey(key);
        }
        if (inSubScreen) {
            return subScreen.onKeyPressed(key);
        }
        // While the growth hint is showing, every key is swallowed, and only key 19 closes the
        // hint and moves the reward sequence to its next step.
        if (showingHint) {
            if (key == 19) {
                showingHint = false;
                rewardStep++;
            }
            return true;
        }
        if (GameState.testMode && key == 2) {
            battle.skip();
            return true;
        }
        for (i = 0; i < battle.battlers.length; i++) {
            if (battle.battlers[i].handleKey(key)) {
                return false;
            }
        }
        switch (state) {
        case 1:
            menu.handleKey(key);
            break;
        }
        return false;
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    /**
     * Each text row takes the font height plus 5, with one extra row for the title, and 10 more
     * pixels are added as padding. With a 12-pixel font and 3 hint lines the height is 17 * 4 + 10
     * = 78, so y = (208 - 78) >> 1 = 65, which centres the panel in 208 pixels.
     */
    private final void drawAttributeMenu(Graphics g) {
        int height,
        width,
        x,
        y;
        height = (g.getFont().getHeight() + 5) * (hintLines.length + 1) + 10;
        width = 88;
        x = 44;
        y = 208 - height >> 1;
        GameState.panelPainter.drawPanel(g, x, y, width, height);
        int i;
        g.setColor(16763904);
        // Text is measured with GraphicsUtil.font but spaced with the Graphics font, and each
        // string is centred in the 88-pixel-wide panel.
        g.drawString("\u5c5e\u6027\u4e0a\u5347", x + (width - GraphicsUtil.font.stringWidth("\u5c5e\u6027\u4e0a\u5347")) / 2,
                y + 5, 0);
        g.setColor(16777215);
        for (i = 0; i < hintLines.length; i++) {
            g.drawString(hintLines[i], x + (width - GraphicsUtil.font.stringWidth(hintLines[i])) / 2, y + 5
                    + (g.getFont().getHeight() + 5) * (i + 1), 0);
        }
    }

    /**
     * Starts the reward sequence at the first party member. With 3 members rewardSteps is 6. If no
     * experience was won, rewardStep jumps straight to rewardSteps, so update goes directly to the
     * item and money phase.
     */
    public final void setReward(BattleReward reward) {
        this.reward = reward;
        rewardStep = 0;
        finished = true;
        levelUpTarget = GameState.party.getHero(GameState.party.members[0]);
        rewardSteps = GameState.party.members.length * 2;
        if (this.reward.experience == 0) {
            rewardStep = rewardSteps;
        }
    }

    /**
     * The checks run in priority order: screen exit in state 2, then the sub-screen, then an open
     * dialog, then leaving the battle, then the hint, and finally the reward sequence.
     */
    public final void update() {
        int levelBefore;
        Item[] items;
        int i;
        if (state == 2) {
            ScreenManager.screenId = 2;
            ScreenManager.showScreen(1);
            return;
        }
        if (inSubScreen) {
            subScreen.update();
            return;
        }
        if (engine.dialogOpen) {
            return;
        }
        if (exiting) {
            battle.finish();
            engine.leaveBattle();
            return;
        }
        if (showingHint) {
            return;
        }
        if (finished) {
            if (rewardStep < rewardSteps) {
                // Even step: builds the current member's experience message and opens it as a
                // sub-screen. At rewardStep 0 the message also gets the opening victory line.
                if (rewardStep % 2 == 0) {
                    levelBefore = 0;
                    // A member at or above Role.promotionLevel gets no experience. The notice gets
                    // extra text only while promotionLevel and the member's level are both below
                    // 60 and the cap is not unlocked.
                    if (levelUpTarget.getLevel() >= Role.promotionLevel) {
                        String msg = (new StringBuffer()).append("\u63d0\u793a\uff1a")
                                .append(levelUpTarget.name).append("\u5df2\u7ecf")
                                .append("\u5230\u8fbe\u7b49\u7ea7\u6781\u9650\uff0c")
                                .append("\u672a\u80fd\u83b7\u5f97\u7ecf\u9a8c\u3002").toString();
                        hintLines = null;
                        if (Role.promotionLevel < 60 && levelUpTarget.getLevel() < 60
                                && !GameState.levelCapUnlocked) {
                            msg = (new StringBuffer()).append(msg)
                                    .append("\u5728\u5546\u57ce\u5185\u5f00\u901a\u7b49\u7ea7")
                                    .append("\u9650\u5236\u540e\u624d\u80fd\u7ee7\u7eed\u5347\u7ea7")
                                    .append("\u3002").toString();
                        }
                        if (rewardStep == 0) {
                            openSubScreen(new String[] { "\u6218\u6597\u80dc\u5229",
                                    msg });
                        } else {
                            openSubScreen(new String[] { msg });
                        }
                    } else {
                        // The level before addExp is kept so the gain can be measured. For
                        // example, level 9 before and 11 after gives a gain of 2.
                        levelBefore = levelUpTarget.getLevel();
                        String msg = "";
                        if (rewardStep == 0) {
                            msg = "\u6218\u6597\u80dc\u5229\n";
                        }
                        msg = (new StringBuffer())
                                .append(msg)
                                .append(levelUpTarget.name)
                                .append("\u83b7\u5f97\u7ecf\u9a8c:")
                                .append(String.valueOf(reward.experience))
                                .append(
                                        "\n")
                                .toString();
                        // When addExp returns true, a level line and any messageLog text are
                        // appended, and the log is then emptied so its text is not repeated.
                        if (levelUpTarget.addExp(reward.experience)) {
                            msg = (new StringBuffer())
                                    .append(msg)
                                    .append(levelUpTarget.name)
                                    .append("\u5347\u7ea7\u5230:")
                                    .append(String.valueOf(levelUpTarget
                                            .getLevel()))
                                    .append("\u7ea7\n")
                                    .toString();
                            if (levelUpTarget.messageLog != null) {
                                msg = (new StringBuffer())
                                        .append(msg)
                                        .append(levelUpTarget.messageLog)
                                        .toString();
                            }
                            levelUpTarget.messageLog = "";
                        }
                        int levelGain = levelUpTarget.getLevel() - levelBefore;
                        openSubScreen(ResUtil
                                .split(
                                        msg, "\n"));
                        // When levels were gained, the growth lines from Role.describeGrowth are
                        // kept for the following odd step. Otherwise null makes that step skip the
                        // hint.
                        if (levelGain > 0) {
                            hintLines = Role.describeGrowth(
                                    levelUpTarget, levelGain);
                        } else {
                            hintLines = null;
                        }
                    }
                    // Moves to the next member for the next even step. At rewardStep 2, for
                    // example, the index is 2 / 2 + 1 = 2. With 3 members (6 steps), the guard
                    // stops at step 4, so the index never passes the last member.
                    if (rewardStep + 2 < rewardSteps) {
                        levelUpTarget = GameState.party.getHero(GameState.party.members[(rewardStep / 2) + 1]);
                    }
                    // rewardStep is not advanced here. dispose advances it when the message
                    // sub-screen closes, because finished is true at that point.
                    return;
                }
                // Odd step: without growth lines the step passes at once. Otherwise the hint stays
                // until key 19 advances it.
                if (hintLines == null) {
                    rewardStep++;
                    return;
                }
                showingHint = true;
                return;
            }
            // All experience steps are done, so the reward items are copied from the Vector into
            // an array. The array stays null when no items were won.
            items = null;
            if (reward.items.size() > 0) {
                items = new Item[reward.items.size()];
                for (i = 0; i < items.length; i++) {
                    items[i] = ((Item) reward.items
                            .elementAt(i));
                }
            }
            // The dialog opens only when there are items or money. Otherwise the reward phase
            // ends, and the next update leaves the battle.
            if (items != null || reward.money > 0) {
                engine.rewardDialog.title = "\u83b7\u5f97\u5956\u52b1";
                engine.rewardDialog.open(items, reward.money, 0);
                engine.dialogOwner = this;
                engine.dialogOpen = true;
            } else {
                finished = false;
                exiting = true;
            }
        }
    }

    private final void drawRoundInfo(Graphics g) {
        int x,
        y,
        w,
        h;
        x = 0;
        y = 0;
        w = 0;
        // Draws a banner at x 20, width 106, one text line plus 4 pixels tall, with the current
        // round number drawn over it.
        h = GraphicsUtil.lineHeight + 4;
        GameState.panelPainter.drawBanner(g, 20, 0, 106, h);
        g.setColor(16763904);
        g.drawString((new StringBuffer()).append("\u56de\u5408\uff1a").append(battle.round)
            .toString(), 43, 2, 0);
    }

    /**
     * In state 0, battle.update runs inside paint, so battle logic advances only when the screen
     * is repainted. The overlays are drawn last, with the reward dialog on top.
     */
    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            drawBackground(g);
            battle.update();
            drawDamageNumbers(g);
            drawFloatTexts(g);
            break;

        case 1:
            drawBackground(g);
            drawMenu(g);
            break;
        }
        drawRoundInfo(g);
        if (inSubScreen) {
            subScreen.paint(g);
        } else if (showingHint) {
            drawAttributeMenu(g);
        }
        if (engine.dialogOpen) {
            engine.rewardDialog.draw(g);
        }
    }

    private final void drawMenu(Graphics g) {
        menu.paint(g);
    }

    private final void drawBackground(Graphics g) {
        // A background narrower than 176 pixels is tiled across the width. For example, a 50-pixel
        // image gives 176 / 50 + 1 = 4 copies, which cover 200 pixels.
        if (backgroundImage.getWidth() >= 176) {
            g.drawImage(backgroundImage, 0, 0, 0);
        } else {
            int c = (176 / backgroundImage.getWidth()) + 1;
            for (int i = 0; i < c; i++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), 0, 0);
            }
        }
        for (int i = 0; i < battle.battlers.length; i++) {
            // Markers 1 and 2 each draw a half-width slice of jiangImage, centred over the
            // battler's first sprite frame and raised by half the image height. They differ only
            // in passing 1 or 0 to drawClip.
            if (battle.battlers[i].marker == 1) {
                GraphicsUtil.drawClip(g, jiangImage, battle.battlers[i].x + battle.battlers[i].sprite.frameWidth(0, 0) / 2
                        - (jiangImage.getWidth() >> 2), battle.battlers[i].y - jiangImage.getHeight()
                        / 2, jiangImage.getWidth() >> 1, jiangImage.getHeight(), 1, 1);
            } else if (battle.battlers[i].marker == 2) {
                GraphicsUtil.drawClip(g, jiangImage, battle.battlers[i].x + battle.battlers[i].sprite.frameWidth(0, 0) / 2
                        - (jiangImage.getWidth() >> 2), battle.battlers[i].y - jiangImage.getHeight()
                        / 2, jiangImage.getWidth() >> 1, jiangImage.getHeight(), 0, 1);
            }
        }
        // battlerLayer stays null until loadResources(3) builds it.
        if (battlerLayer != null) {
            battlerLayer.paint(g);
        }
        // Effects are painted after the battler layer so that they appear above the battlers.
        for (int i = 0; i < battle.battlers.length; i++) {
            if (battle.battlers[i] != null && battle.battlers[i].effectVisible) {
                battle.battlers[i].effect.paint(g);
            }
        }
        // While the battle is paused in the menu state, a strip 55 pixels tall starting at y 153
        // is shaded.
        if (paused && state == 1) {
            GameState.panelPainter.drawShade(g, 0, 153, 176,
                    55);
        }
    }

   

    public final void addFloatText(int x, int y) {
        // Entry layout: x, y and the current animation frame, which starts at 0.
        floatTexts.addElement(new int[] { x, y, 0 });
    }

    /**
     * Each paint draws every entry at its own frame and then advances that frame. An entry is
     * removed once it reaches the sprite's last frame, and i-- keeps the loop from skipping the
     * element that shifts into the freed index.
     */
    private final void drawFloatTexts(Graphics g) {
        if (floatTexts.size() > 0) {
            for (int i = 0; i < floatTexts.size(); i++) {
                int data[] = (int[]) (int[]) floatTexts.elementAt(i);
                floatSprite.setPosition(data[0], data[1]);
                floatSprite.setFrame(data[2]);
                floatSprite.paint(g);
                if (((MapSprite) (floatSprite)).frame >= floatSprite.getFrameCount() - 1) {
                    floatTexts.removeElementAt(i--);
                } else {
                    data[2]++;
                }
            }
        }
    }

    

    /**
     * Entries appear one after another: the loop stops at the first entry whose predecessor is
     * younger than 3 frames. Three hits added together therefore start 3 frames apart. An expired
     * entry is removed and the list is drawn again from the start, and removing the last entry
     * sets the list to null.
     */
    private final void drawDamageNumbers(Graphics g) {
        if (damageNumbers == null) {
            return;
        }
        int format = 0;
        int iconX = 0;
        for (int j = 0; j < damageNumbers.size(); j++) {
            int temp[] = (int[]) (int[]) damageNumbers.elementAt(j);
            if (damageNumbers.size() > 1 && j != 0
                    && ((int[]) (int[]) damageNumbers.elementAt(j - 1))[1] < 3) {
                return;
            }
            if (temp[1] >= damageLimit) {
                if (damageNumbers.size() == 1) {
                    damageNumbers.removeAllElements();
                    damageNumbers = null;
                    return;
                }
                damageNumbers.removeElement(temp);
                drawDamageNumbers(g);
                return;
            }
            int x,
            y;
            // A y of -1 marks an entry that follows battler temp[2], drawn 20 pixels up and to the
            // left of its centre. Other entries stay at the x and y they were given.
            if (temp[3] == -1) {
                Battler target = battle.battlers[temp[2]];
                x = target.getCenterX();
                y = target.getCenterY();
                x -= 20;
                y -= 20;
            } else {
                x = temp[2];
                y = temp[3];
            }
            // Styles above 3 draw a third-width clip of numberImages[4], passing the value to
            // drawClip, and shift 20 pixels further left. Lower styles draw the value as digits
            // with numberImages[style].
            if (temp[5] > 3) {
                x -= 20;
                GraphicsUtil.drawClip(g, numberImages[4], x, y - temp[1] * 5,
                        numberImages[4].getWidth() / 3,
                        numberImages[4].getHeight(), temp[0], 1);
            } else {
                System.out.println((new StringBuffer()).append("tem[0]")
                        .append(temp[0]).toString());
                GraphicsUtil.drawNumber(g, numberImages[temp[5]], temp[0], x, y - temp[1]
                        * 5, 10);
            }
            temp[1]++;
        }
    }

    /**
     * Shifts x left by 5 pixels per character of the damage, raises y by 20 and clamps a negative
     * x to 5. Damage 123 at x 60 starts at x 45. Damage -7 at x 8 counts two characters, giving
     * -2, which is clamped to 5. Only the absolute value is stored.
     */
    public final void addDamageNumber(int damage, int x, int y, int format,
            int style) {
        long startTime = System.currentTimeMillis();
        if (damageNumbers == null) {
            damageNumbers = new Vector(1, 1);
        }
        int numberLength = Integer.toString(damage).length();
        x = x - numberLength * 5;
        y = y - 20;
        if (x < 0) {
            x = 5;
        }
        damageNumbers.addElement(new int[] { Math.abs(damage), 0, x, y, format,
                style });
    }

    public final void addDamageIcon(int damage, int battlerIndex, int style) {
        if (damageNumbers == null) {
            damageNumbers = new Vector(1, 1);
        }
        // A y of -1 makes drawDamageNumbers track the battler's centre instead of a fixed point.
        damageNumbers.addElement(new int[] { Math.abs(damage), 0, battlerIndex, -1, 0,
                style });
    }

    public final void clearBattleData() {
        enemyFormation = null;
        lastMessage = null;
    }

    /**
     * Needs a live battle, because battle.release is called without a null check. Setting
     * ScreenManager busy again pairs with the not-busy call in the constructor.
     */
    public final void reset() {
        enemyFormation = null;
        lastMessage = null;
        if (damageNumbers != null) {
            damageNumbers.removeAllElements();
        }
        damageNumbers = null;
        battle.release();
        battle = null;
        if (menu != null) {
            menu = null;
        }
        battlerLayer = null;
        System.gc();
        ScreenManager.setBusy(true);
    }

    /**
     * Only one sub-screen opens at a time; a second request is dropped, but ScreenManager is still
     * set not busy.
     */
    public final void openSubScreen(MessageData messageData) {
        if (subScreen == null) {
            subScreen = new TaskPanel();
            subScreen.start(messageData);
            subScreen.controller = this;
            inSubScreen = true;
        }
        ScreenManager.setBusy(false);
    }

    /**
     * Wraps the lines in a MessageData so that the single-sub-screen rule applies to them too.
     */
    public final void openSubScreen(String[] text) {
        MessageData summaryData;
        (summaryData = new MessageData()).lines = text;
        openSubScreen(summaryData);
    }

    /**
     * dispose runs first, and during the reward sequence it also advances rewardStep.
     */
    public final void refresh() {
        dispose();
        // The pending action runs after dispose, so the sub-screen is already closed when the menu
        // resumes or the battle ends.
        switch (pendingAction) {
        case 1:
            menu.resume();
            break;

        case 2:
            if (!GameState.levelCapUnlocked) {
                ScreenManager.open(this, 0, 0);
            } else {
                cancel();
            }
            break;

        case 3:
            battle.finish();
            engine.leaveBattle();
            break;
        }
        pendingAction = 0;
    }

    /**
     * Needs an open sub-screen, since subScreen.reset is called unconditionally. During the reward
     * phase this is what moves an even step forward after its message closes.
     */
    public final void dispose() {
        inSubScreen = false;
        subScreen.reset();
        subScreen = null;
        Runtime.getRuntime().gc();
        ScreenManager.setBusy(true);
        if (finished) {
            rewardStep++;
        }
    }

    /**
     * A linear search by id that returns null when nothing matches. It needs loadData to have run
     * first, or the table is null.
     */
    public static final SpecialSkill findSkillById(int id) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == id) {
                return skills[i];
            }
        }
        return null;
    }

    /**
     * Uses the same linear search as findSkillById, over the hero table loaded by loadData.
     */
    public static final HeroData findHeroById(int id) {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].id == id) {
                return heroes[i];
            }
        }
        return null;
    }

    public final void handleCommand(String text[], byte eventId) {
    }

    /**
     * Only opcode 0 acts: it marks every battler on side 1 ready, starts the next round and
     * returns to the menu state.
     */
    public final void grantReward(int opcode) {
        int i;
        switch (opcode) {
        case 0:
            Battler selected[] = battle.getSide(1);
            for (i = 0; i < selected.length; i++) {
                selected[i].setReady(true);
            }
            battle.nextRound();
            state = 1;
            break;
        }
    }

    public final void cancel() {
        // State 2 makes the next update switch screens, and the static formation and message are
        // cleared first.
        state = 2;
        clearBattleData();
    }

    public final void handlePointer(int eventId, int data) {
    }

    /**
     * During the reward phase, each call advances one step, or sets exiting once all steps are
     * done so the next update leaves the battle.
     */
    public final void tickReward() {
        if (finished) {
            if (rewardStep >= rewardSteps) {
                exiting = true;
                return;
            }
            rewardStep++;
        }
    }
    
}
