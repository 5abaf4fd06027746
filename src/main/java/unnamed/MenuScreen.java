/*
 * Title menu and its sub-pages, chosen by the screen field: 1 is the main menu, 3 and 4 are
 * HelpPanel text pages, 5 is the music setting and 6 is an OptionPanel. Keys are routed by page.
 * On the main menu, navigate moves selectedIndex and key 19 calls activateItem, which starts play,
 * opens a page, or exits. Sub-pages go back through returnToMenu. Images and panels are made in
 * loadResources step 8, so painting and key handling on most pages rely on that step having run.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Commandable {
    private OptionPanel subMenu;
    private GameState game;
    private int selectedIndex;
    /**
     * Serves both as the number of frames in wordImage and as the limit of selectedIndex (0 to
     * frameCount-3). With 8, items 0 to 5 can be selected.
     */
    private int frameCount = 8;
    private Image background;
    private Image titleImage;
    private Image wordImage;
    private Image footerImage;
    private int musicOption;
    private String[][] optionTexts;
    private HelpPanel menuList;
    private boolean showBanner = true;
    public int screen = 1;

    public MenuScreen(GameState game) {
        this.game = game;
    }

    public final void update() {
        switch (this.screen) {
            case -1 :
                return;
            case 1 :
                return;
            case 2 :
                return;
            case 6 :
                return;
            default :
        }
    }

    public final void paint(Graphics g) {
        GraphicsUtil.clearScreen(g, 0);
        switch (this.screen) {
            case -2 :
                this.paintBackdrop(g);
                if (this.showBanner) {
                    g.drawImage(this.footerImage, 76, 275, 0);
                    return;
                }
            case -1 :
                return;
            case 1 :
                this.paintMainMenu(g);
                return;
            case 4 :
                this.paintBackdrop(g);
                this.paintFooter(g);
                this.menuList.paint(g);
            case 3 :
                this.paintBackdrop(g);
                this.paintFooter(g);
                this.menuList.paint(g);
                return;
            case 5 :
                this.paintSettings(g);
                return;
            case 6 :
                this.paintBackdrop(g);
                this.paintFooter(g);
                if (this.subMenu != null) {
                    this.subMenu.paint(g);
                }
            default :
        }
    }

    public final void paintMainMenu(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        // The shift binds more loosely than the minus, so this is (208 - height) / 2, which
        // centres the background vertically. The same applies to the title's x position.
        int top = 208 - this.background.getHeight() >> 1;
        g.drawImage(this.background, 0, top, 0);
        GraphicsUtil.drawRegion(g, this.background, 0, 0,
                this.background.getWidth(), this.background.getHeight(), 2, 0
                        + this.background.getWidth(), top, 0);
        g.drawImage(this.titleImage,
                176 - this.titleImage.getWidth() >> 1, 10, 0);
        // Shows the frame of the word strip that matches selectedIndex. Each frame is the image
        // width divided by frameCount.
        GraphicsUtil.drawClip(g, this.wordImage, 126, 128,
                this.wordImage.getWidth() / this.frameCount,
                this.wordImage.getHeight(), this.selectedIndex, 1);
    }

    private void paintBackdrop(Graphics g) {
        GameState.panelPainter.drawTile(g, 0, 0, 176, 208);
    }

    public final boolean onKeyPressed(int key) {
        switch (this.screen) {
            // Any key moves page -2 on to -1.
            case -2 :
                this.screen = -1;
                break;
            case 1 :
                this.navigate(key);
                break;
            case 3 :
                if (this.menuList.onKey(key) == -2) {
                    this.returnToMenu();
                }
                break;
            case 4 :
                if (this.menuList.onKey(key) == -2) {
                    this.returnToMenu();
                }
                break;
            case 5 :
                // Keys 18 and 17 both leave the settings page. Every other key goes to
                // toggleMusic, which only acts on 19.
                if (key == 18) {
                    this.returnToMenu();
                    break;
                }

                if (key == 17) {
                    this.returnToMenu();
                    break;
                }

                this.toggleMusic(key);
                break;
            case 6 :
                // A result of 1 from the option panel ends the page.
                if (this.subMenu.handleKey(key) == 1) {
                    this.returnToMenu();
                }
                break;
            default :
        }

        return false;
    }

    private void returnToMenu() {
        this.screen = 1;
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    /**
     * Keys 13 and 15 step back and keys 14 and 16 step forward, wrapping within 0..frameCount-3.
     * With frameCount 8, going back from 0 gives 5 and going forward from 5 gives 0. frameCount
     * itself changes only while it is 6 or 7.
     */
    private void navigate(int key) {
        switch (key) {
            case 13 :
            case 15 :
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.frameCount - 3;
                }

                if (this.frameCount != 7 && this.frameCount != 6) {
                    return;
                }

                this.frameCount = 5;
                return;
            case 14 :
            case 16 :
                ++this.selectedIndex;
                if (this.selectedIndex > this.frameCount - 3) {
                    this.selectedIndex = 0;
                }

                if (this.frameCount != 7 && this.frameCount != 6) {
                    return;
                }

                this.frameCount = 0;
                return;
            case 19 :
                this.activateItem(this.selectedIndex);
            default :
        }
    }

    private void activateItem(int index) {
        switch (index) {
            case 0 :
                // Starts play: it clears inGame, sets screenId to 1 and shows screen 2. It leaves
                // this menu on its main page for when play returns here.
                GameState.inGame = false;
                ScreenManager.screenId = 1;
                ScreenManager.showScreen(2);
                this.screen = 1;
                return;
            case 1 :
                this.subMenu.show(1);
                this.screen = 6;
                return;
            case 2 :
                this.screen = 4;
                this.menuList.loadText(1);
                return;
            case 3 :
                this.screen = 3;
                this.menuList.loadText(0);
                return;
            case 4 :
                this.screen = 5;
                // musicOption indexes the settings text pair, with 0 for on and 1 for off.
                this.musicOption = GameState.musicOn ? 0 : 1;
                return;
            case 5 :
                ScreenManager.exitGame();
                return;
            case 6:
                try {
                    MainMIDlet.midlet.platformRequest(MainMIDlet.qqaddr);
                    ScreenManager.exitGame();
                } catch (ConnectionNotFoundException e) {}
            default :
        }
    }

    /**
     * Runs once per loader step. Steps 0, 7 and 9 do nothing. Step 8 loads the images, builds both
     * panels and starts music 0, then falls into the step-7 return. Every other step runs
     * GameState.runAction(step - 1), and step 1 calls beginGame(0) first. The method always
     * returns false.
     */
    public final boolean loadResources(int step) {
        switch (step) {
            case 9 :
            case 0 :
                return false;
            case 8 :
                this.background = GraphicsUtil
                        .loadImage("/res/menu/menu.png");
                this.wordImage = GraphicsUtil
                        .loadImage("/res/menu/word.png");
                this.titleImage = GraphicsUtil
                        .loadImage("/res/menu/menu1.png");
                this.subMenu = new OptionPanel(this.game, 0, 0, 176, 208);
                this.menuList = new HelpPanel(5, 10, 166, 168);
                GameState.playMusic(0);
            case 7 :
                return false;
            default :
                if (step == 1) {
                    this.game.beginGame(0);
                }

                GameState.runAction(step - 1);
                return false;
        }
    }

    public final void reset() {
    }

    public final void paintFooter(Graphics g) {
        // Each footer box is two characters wide plus 10 pixels of padding and one text line plus
        // 4 tall, set against a bottom corner.
        int unit = GraphicsUtil.charWidth;
        int height = GraphicsUtil.lineHeight + 4;
        GameState.panelPainter.drawFramed(g, 176 - (unit << 1) - 10, 208 - height,
                (unit << 1) + 10, height);
        g.setColor(0xffffff);
        g.drawString("返回", 176 - (unit << 1) - 5, 208 - height + 2, 0);
        // The left confirm box is drawn only on the settings page and the option page.
        if (this.screen == 6 || this.screen == 5) {
            GameState.panelPainter.drawFramed(g, 0, 208 - height, (unit << 1) + 10,
                    height);
            g.setColor(0xffffff);
            g.drawString("确定", 5, 208 - height + 2, 0);
        }

    }

    private void paintSettings(Graphics g) {
        // The label table is built on first paint and then reused.
        if (this.optionTexts == null) {
            this.optionTexts = new String[][]{{"音乐：开", "音乐：关"}};
        }

        this.paintBackdrop(g);

        int charWidth = GraphicsUtil.charWidth;
        int boxHeight = GraphicsUtil.lineHeight + 20;
        GameState.panelPainter.drawFramed(g, 44, 84, 88, boxHeight);
        this.paintFooter(g);
        g.drawString("游戏设置", 88 - 2 * charWidth, 10, 0);
        // Centres the chosen label on x = 88, half the screen width, by subtracting half its font
        // width.
        int textX = 88 - GraphicsUtil.font
                .stringWidth(this.optionTexts[0][this.musicOption]) / 2;
        // The colour is saved and restored so that the white text does not change the colour used
        // by later drawing.
        int oldColor = g.getColor();
        g.setColor(-1);
        g.drawString(this.optionTexts[0][this.musicOption], textX, 94, 0);
        g.setColor(oldColor);
    }

    private void toggleMusic(int key) {
        switch (key) {
            case 19 :
                // Flips the global flag, starts or stops the music to match, then refreshes
                // musicOption so the shown label agrees.
                GameState.musicOn = !GameState.musicOn;
                if (GameState.musicOn) {
                    GameState.playMusic();
                } else {
                    GameState.stopMusic();
                }

                this.musicOption = GameState.musicOn ? 0 : 1;
            default :
        }
    }
}
