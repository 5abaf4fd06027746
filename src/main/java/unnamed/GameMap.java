package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The map screen: tiles, hero, NPCs, enemies and switch points; host of the in-game menu. */
public class GameMap implements Commandable, EventHandler {
    // shared UI sheets and images (loaded on first touch of the class)
    public static MapSprite frameSprite;
    public static MapSprite iconSprite;
    public static Image[] numberImages = new Image[4];
    public static Image[] uiImages = new Image[20];
    public static Image[] buttonImages = new Image[9];
    public static AnimatedSprite selectAnimation;
    // camera left/top in world pixels
    public static int cameraX;
    public static int cameraY;
    // destination of the pending map switch
    public static int nextMap;
    public static int nextX;
    public static int nextY;
    public static int nextDir;
    public static boolean retreat;
    // map jump of an NPC task (StageConfig); mode 1: the next load puts the hero at the map's entry
    public static String mapFile;
    public static int mapGroup;
    public static int mode;
    public static int stageId;
    private static final String[] TITLES = {"装备", "属性", "背包", "设置", "任务", "技能", "注魂", "附魔",
            "交换", "挑战", "传送", "读取", "保存", "帮助"};

    static {
        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = GraphicsUtil.loadImage("/res/ui/" + i + ".png");
        }
        for (int i = 0; i < numberImages.length; i++) {
            numberImages[i] = GraphicsUtil.loadImage("/res/ui/num" + i + ".png");
        }
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = GraphicsUtil.loadImage("/res/ui/b" + i + ".png");
        }
        frameSprite = new MapSprite("/res/ui/frame.sprite", "/res/ui/frame.png");
        iconSprite = new MapSprite(GraphicsUtil.loadImage("/res/ui/icon.png"), 16, 16);
        selectAnimation = new AnimatedSprite(uiImages[13], 3, 0, -1);
    }

    public GameState game;
    public TileMap tiles;
    public Hero player;
    public int mapId;
    /** encounter flags of the map: flags[i] = 1 once enemy i is caught */
    public static int[] flags = new int[16];
    private JianNpc jian;
    private NpcSprite controlled;
    private SwitchPoint[] points;
    private Enemy[] enemies;
    private Hero[] npcs;
    /** per NPC: id, x, y, dir, face, offer (0 talk, 1 exchange, 2 shop), offer argument */
    private int[][] npcData;
    private String[][] npcLines;
    private MenuScreen2 menu;
    private TaskPanel popup;
    /** what confirming the popup does: 0 close, 1 end of an NPC's lines, 2 accept its task */
    private int popupAction;
    private int talking = -1;
    private Mission task;
    private boolean inputEnabled = true;
    private int holdTicks;

    public GameMap(GameState game) {
        this.game = game;
    }

    public boolean loadResources(int step) {
        if (step == 1) {
            if (!GameState.inGame) {
                // a new game starts at the entry of map 1
                GameState.inGame = true;
                nextMap = 1;
                mode = 1;
                flags = new int[16];
            }
            NpcSprite.initFaceCache();
            player = new Hero(this, "/res/npc/hero.sprite", "/res/npc/hero.png");
            loadScene();
        }
        return true;
    }

    /** Loads map nextMap with its switch points, enemies and NPCs; the hero stands at (nextX, nextY). */
    public void loadScene() {
        if (tiles != null) {
            tiles.release();
        }
        jian = null;
        retreat = false;
        mapId = nextMap;
        if (mode == 1) {
            MapResource res = MapResource.load(mapId);
            nextX = res.x;
            nextY = res.y;
            nextDir = 0;
            mode = 0;
        }
        tiles = TileMap.load(mapId);
        points = SwitchPoint.loadAll(this, mapId);
        enemies = Enemy.loadAll(this, mapId);
        for (int i = 0; points != null && i < points.length; i++) {
            tiles.addObject(points[i]);
        }
        for (int i = 0; enemies != null && i < enemies.length; i++) {
            tiles.addObject(enemies[i]);
        }
        loadNpcs();
        player.visible = true;
        player.setPosition(nextX, nextY);
        player.face(nextDir);
        player.setState((byte) 4);
        player.setEnabled(true);
        tiles.addObject(player);
        controlled = player;
        tiles.setViewTarget(player);
        refreshFlags();
    }

    /** /res/data/npc/<map>.txt: count, n<i>=id,x,y,dir,face,offer,arg and s<i>=its lines. */
    private void loadNpcs() {
        npcs = null;
        ConfigFile in = ConfigFile.load("/res/data/npc/" + mapId + ".txt");
        if (in == null) {
            return;
        }
        npcs = new Hero[in.getInt("count")];
        npcData = new int[npcs.length][];
        npcLines = new String[npcs.length][];
        for (int i = 0; i < npcs.length; i++) {
            npcData[i] = in.getInts("n" + i);
            npcLines[i] = in.getStrings("s" + i);
            npcs[i] = new Hero(this, "/res/npc/npc.sprite", "/res/npc/npc.png");
            npcs[i].setPosition(npcData[i][1], npcData[i][2]);
            npcs[i].face(npcData[i][3]);
            tiles.addObject(npcs[i]);
        }
    }

    public int getWidth() {
        return tiles.pixelWidth;
    }

    public int getHeight() {
        return tiles.pixelHeight;
    }

    /** Whether s stands on a blocked tile or on another sprite that blocks. */
    public boolean isBlocked(NpcSprite s) {
        if (tiles.collidesWith(s)) {
            return true;
        }
        for (int i = 0; npcs != null && i < npcs.length; i++) {
            if (npcs[i] != s && npcs[i].collidable && GraphicsUtil.intersects(s.getLeft(0), s.getTop(0), s.getSpanX(0), s.getSpanY(0),
                    npcs[i].getLeft(0), npcs[i].getTop(0), npcs[i].getSpanX(0), npcs[i].getSpanY(0))) {
                return true;
            }
        }
        return false;
    }

    /** Runs after each step of the walker: the game resumes from here (save, battle). */
    public void trigger() {
        nextMap = mapId;
        nextX = controlled.x;
        nextY = controlled.y;
        nextDir = controlled.dir;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void update() {
        int key = ScreenManager.keyHeld;
        if (menu != null) {
            if (key != 0) {
                menu.handleLongKey(key);
            }
            return;
        }
        if (popup != null) {
            popup.update();
            return;
        }
        if (inputEnabled && key >= 13 && key <= 16 && ++holdTicks > 2) {
            holdTicks = 0;
            controlled.onKeyPressed(key);
        }
        controlled.update();
        tiles.updateCamera();
        for (int i = 0; enemies != null && i < enemies.length && popup == null; i++) {
            enemies[i].updateAi();
        }
        for (int i = 0; jian == null && points != null && i < points.length; i++) {
            if (points[i].onTouch(player)) {
                return;
            }
        }
    }

    public void paint(Graphics g) {
        tiles.render(g);
        GraphicsUtil.resetClip(g);
        if (menu != null) {
            menu.paint(g);
            return;
        }
        g.setColor(0xffffff);
        g.setFont(GraphicsUtil.font);
        g.drawString("菜单", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("商城", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
        if (popup != null) {
            popup.paint(g);
        }
    }

    public boolean onKeyPressed(int key) {
        holdTicks = 0;
        if (menu != null) {
            return menu.keyPressed(key);
        }
        if (!inputEnabled) {
            return false;
        }
        if (popup != null) {
            return popup.onKeyPressed(key);
        }
        switch (key) {
            case 17:
                openMenu(0, 0);
                return true;
            case 18:
                openMenu(21, 0);
                return true;
            case 11:
                toggleSword();
                return true;
            case 19:
                for (int i = 0; jian == null && points != null && i < points.length; i++) {
                    if (points[i].handleKey(19, player)) {
                        return true;
                    }
                }
                talk();
                return true;
        }
        return controlled.onKeyPressed(key);
    }

    public boolean onKeyReleased(int key) {
        if (menu != null || popup != null) {
            return false;
        }
        return controlled.onKeyPressed(-2);
    }

    /** Leaving the screen: the next GameMap resumes from nextMap/nextX/nextY. */
    public void reset() {
        if (tiles != null) {
            tiles.release();
        }
        tiles = null;
        menu = null;
        popup = null;
    }

    /** '*': mount the flying sword (御剑) at the hero, or land the hero where the sword is. */
    private void toggleSword() {
        if (jian == null) {
            jian = new JianNpc(this, player);
            player.visible = false;
            tiles.addObject(jian);
            controlled = jian;
            retreat = true;
        } else {
            jian.returnToLeader();
            tiles.removeObject(jian);
            jian = null;
            player.visible = true;
            controlled = player;
            retreat = false;
        }
        tiles.setViewTarget(controlled);
        trigger();
    }

    /** Fire: the NPC in front of the hero turns to him, shows its bubble and says its lines. */
    private void talk() {
        int d = player.dir;
        int fx = player.getLeft(0) + (d == 2 ? -16 : d == 3 ? 16 : 0);
        int fy = player.getTop(0) + (d == 0 ? 16 : d == 1 ? -16 : 0);
        for (int i = 0; npcs != null && i < npcs.length; i++) {
            Hero n = npcs[i];
            if (GraphicsUtil.intersects(fx, fy, player.getSpanX(0), player.getSpanY(0), n.getLeft(0), n.getTop(0), n.getSpanX(0), n.getSpanY(0))) {
                talking = i;
                n.face(d ^ 1);
                n.setFace(true, npcData[i][4]);
                showMessage(npcLines[i], (byte) 1);
                popupAction = 1;
                return;
            }
        }
    }

    /** After its lines the NPC offers its task (accept, then hand in), an exchange or a shop. */
    private void offer(int who) {
        int[] d = npcData[who];
        npcs[who].setState((byte) 4);
        task = GameState.quests.findByNpc(d[0]);
        if (task != null) {
            if (!GameState.quests.isActive(task.id)) {
                showMessage(new String[]{"接受任务", "离开"}, (byte) 2);
                popupAction = 2;
            } else if (GameState.quests.complete(task.id)) {
                showMessage(new String[]{"完成任务：" + task.name});
            } else {
                showMessage(new String[]{"任务未完成：" + task.name});
            }
        } else if (d[5] == 1) {
            openMenu(49, d[6]);
        } else if (d[5] == 2) {
            openMenu(d[6], 0);
        }
    }

    /** Opens the in-game menu at mode (0 main menu, 21 shop, 49 NPC exchange, 6-11 NPC shop). */
    private void openMenu(int mode, int arg) {
        ScreenManager.keyHeld = 0;
        menu = new MenuScreen2(this);
        menu.enterMode(mode, arg, 0);
    }

    public void closeMenu() {
        menu = null;
        ScreenManager.keyHeld = 0;
    }

    public void showMessage(String[] lines) {
        showMessage(lines, (byte) 7);
    }

    public void showMessage(String[] lines, byte style) {
        MessageData data = new MessageData();
        data.lines = lines;
        data.style = style;
        showMessage(data);
    }

    public void showMessage(MessageData data) {
        ScreenManager.keyHeld = 0;
        popup = new TaskPanel();
        popup.start(data);
        popup.controller = this;
        popupAction = 0;
    }

    /** Sets the answer codes of the yes/no popup shown (TaskPanel style 6). */
    public void openShop(int[] answers) {
        popup.setAnswers(answers);
    }

    /** popup confirmed */
    public void refresh() {
        int action = popupAction;
        int selected = popup.selected;
        int who = talking;
        talking = -1;
        dispose();
        if (action == 1) {
            offer(who);
        } else if (action == 2 && selected == 0) {
            GameState.quests.accept(task.id);
            showMessage(new String[]{"接受任务：" + task.name});
        }
    }

    /** popup cancelled or closed */
    public void dispose() {
        popup = null;
        retreat = jian != null;
        if (talking >= 0) {
            npcs[talking].setState((byte) 4);
            talking = -1;
        }
    }

    public void handlePointer(int x, int y) {
        dispose();
    }

    public void handleCommand(String[] lines, byte style) {
        showMessage(lines, style);
    }

    /** Hides the enemies caught on this map. */
    public void refreshFlags() {
        for (int i = 0; enemies != null && i < enemies.length; i++) {
            if (flags[enemies[i].index] == 1) {
                enemies[i].setVisible(false);
            }
        }
    }

    /** An enemy's loot is in the bag: say what it was; the others back off meanwhile. */
    public void retreatDone() {
        StringBuffer sb = new StringBuffer("获得：");
        for (int i = 0; i < Constants.granted.size(); i++) {
            sb.append(i > 0 ? "、" : "").append(Constants.granted.elementAt(i));
        }
        Constants.granted.removeAllElements();
        showMessage(new String[]{sb.toString()});
        retreat = true;
    }

    /** NPC task of kind 1: the boss fight starts through the loading screen. */
    public void openBossStage() {
        closeMenu();
        ScreenManager.showScreen(3);
    }

    /** NPC task of kind 2: jump to map stageId at its entry. */
    public void openMapStage() {
        closeMenu();
        nextMap = stageId;
        loadScene();
    }

    public static void drawPlainBackground(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x1c2c48);
        g.fillRect(x, y, w, h);
        g.setColor(0xc8a050);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    public static void drawBackground(Graphics g, int x, int y, int w, int h, int page) {
        drawPlainBackground(g, x, y, w, h);
        g.setColor(0xffffff);
        g.setFont(GraphicsUtil.font);
        g.drawString(TITLES[page], x + w / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
    }
}
