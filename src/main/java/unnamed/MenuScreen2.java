/*
 * Runs the in-game menu as one state machine: the int field mode picks both the screen that paint
 * draws and the handler that keyPressed calls, and enterMode switches screens by resetting shared
 * state and building that screen's list view, dialog box or item grid. Within a screen the flags
 * inPanelMode, inChoice, inFusion and inDetail choose which part has focus, while subCursor,
 * partyIndex and choice hold cursor positions whose meaning depends on the mode. Popups go through
 * showPopupText and showDialog, which open a TaskPanel with this screen as its controller. While
 * the popup is open every key goes to it. refresh then acts on the chosen option for the current
 * mode, and dispose cancels the popup. Both restore the widgets that showPopupText hid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all menu state in one instance. Screens share the same widget fields, so entering a new
 * mode replaces or drops what the previous mode built.
 */
public final class MenuScreen2 implements EventHandler {
	private GameState game;
	/**
	 * These fields hold the same sprite and image objects that the GameMap statics refer to when
	 * the instance is created.
	 */
	private MapSprite frameSprite = GameMap.frameSprite;

	private MapSprite iconSprite = GameMap.iconSprite;

	/**
	 * Created lazily by updateCursorEffect and shared by every instance, because the field is
	 * static.
	 */
	private static AnimatedSprite cursorEffect;

	/**
	 * Static and reassigned by each constructor from GameMap.selectAnimation. It marks the
	 * selected equipment slot, the selected fusion slot and skill list entries.
	 */
	private static AnimatedSprite selectEffect;

	private Image[] numberImages = GameMap.numberImages;

	private Image[] uiImages = GameMap.uiImages;
	private Image[] buttonImages = GameMap.buttonImages;

	/**
	 * A null argument hides the help text. Any other string is shown by paint through
	 * drawScrollText, and the item-info scroll offset is reset to 0.
	 */
	private void showMessage(String s) {
		this.message = s;
		if (this.message == null) {
			this.hasMessage = false;
		} else {
			this.hasMessage = true;
			this.message = s;
			this.messageScroll = 0;
		}
	}

	/**
	 * True while left and right keys pick a party member through handlePointKey.
	 */
	public boolean inPanelMode;

	/**
	 * True while focus is on a screen's sub-cursor, such as item tabs, stat rows, equipment slots,
	 * quest tabs or fusion types.
	 */
	public boolean inChoice;

	/**
	 * True while the cursor moves over the three fusion slots instead of the two fusion type
	 * buttons.
	 */
	public boolean inFusion;

	/**
	 * True while the buy or sell quantity panel is open over the list in shop modes.
	 */
	public boolean inDetail;

	/**
	 * sceneActive starts true, so the first enterMode call drops any list view left from earlier.
	 * The selection animation is started once here with a 100 frame delay.
	 */
	public MenuScreen2(GameMap host) {
		this.sceneActive = true;

		this.game = host.game;
		this.host = host;
		this.dataTable = GameState.bag;
		selectEffect = GameMap.selectAnimation;
		selectEffect.frameDelay = 100;
		selectEffect.start();
	}

	/**
	 * Builds a preview text for using a consumable on one role. The item is cast to Consumable
	 * without a check. Target 0 reads the role's current values, while target 1 only prints the
	 * item's own percentages.
	 */
	public static final String describeUse(Role role, Item item) {
		Consumable consumable;
		if ((consumable = (Consumable) item).sceneType == 1) {
			return "只能在战斗场景中使用！";
		}
		switch (consumable.target) {
		case 0:
			switch (consumable.effect) {
			case 0:
				if (role.getCurrentHp() >= role.getMaxHp()) {
					return "血已满，不能使用！";
				}
				// The amount shown is the smaller of the heal and the missing HP. With max 500,
				// current 300, percent 20 and flatBonus 50, the heal is 500*20/100+50=150 and 200
				// are missing, so 150 is shown. At current 450 only 50 are missing, so 50 is
				// shown.
				return "使用后加血："
						+ (role.getMaxHp() - role.getCurrentHp() > role.getMaxHp() * consumable.percent / 100 + consumable.flatBonus
								? role.getMaxHp() * consumable.percent / 100 + consumable.flatBonus
								: role.getMaxHp() - role.getCurrentHp());
			case 1:
				if (role.getCurrentMp() >= role.getMaxMp()) {
					return "灵力已满，不能使用！";
				}
				return "使用后加灵力："
						+ (role.getMaxMp() - role.getCurrentMp() > role.getMaxMp() * consumable.percent / 100 + consumable.flatBonus
								? role.getMaxMp() * consumable.percent / 100 + consumable.flatBonus
								: role.getMaxMp() - role.getCurrentMp());
			case 3:
				// For effect 3 the text depends only on flatBonus. Values 1 and 2 have texts, and
				// any other value reports that the item can't be used.
				switch (consumable.flatBonus) {
				case 1:
					return "使用后：增加1点金丹修为";
				case 2:
					return "使用后：增加2点属性值";
				default:
					return "不能使用！";
				}
			case 5:
				return "使用后，属性重置！";
			case 12:
				return "使用后加" + consumable.percent + "点属性值！";
			case 16: {
				// Effect 16 caps HP and MP separately with the same percent and flatBonus, using
				// integer division as in the single-stat cases.
				int hp = role.getMaxHp() - role.getCurrentHp() > role.getMaxHp() * consumable.percent / 100 + consumable.flatBonus
						? role.getMaxHp() * consumable.percent / 100 + consumable.flatBonus
						: role.getMaxHp() - role.getCurrentHp();
				int mp = role.getMaxMp() - role.getCurrentMp() > role.getMaxMp() * consumable.percent / 100 + consumable.flatBonus
						? role.getMaxMp() * consumable.percent / 100 + consumable.flatBonus
						: role.getMaxMp() - role.getCurrentMp();
				return "使用后加血：" + hp + " 加灵力：" + mp;
			}
			default:
				return "不能使用！";
			}
		case 1:
			switch (consumable.effect) {
			case 0:
				return "使用后，全体可增加 " + consumable.percent + "%的生命值";
			case 16:
				// For a group target the flatBonus field is printed as the MP percentage, not as a
				// flat amount.
				return "使用后，全体可增加 " + consumable.percent + "%的生命值， " + consumable.flatBonus + "%的灵力值";
			default:
				return "不能使用！";
			}
		default:
			break;
		}
		return "不能使用！";
	}

	private final void returnToMap() {
		GameState.setPanel(0);
		GameState.setLayer(1);
	}

	/**
	 * Mode 0 is the main menu, so this returns there and hides the help text. List views and
	 * dialog boxes are left as they are.
	 */
	private final void clearSelection() {
		this.mode = 0;
		this.hasMessage = false;
	}

	/**
	 * The mode to return to after an item pick (33 or 13 for fusion), or a marker of the menu that
	 * opened a screen (21 or 42). -1 means none.
	 */
	public int selectedIndex = -1;

	/**
	 * Index into menuItems. It wraps at both ends in handleMainKey.
	 */
	private int menuCursor = 0;

	/**
	 * Rows are stacked with a pitch of 2 plus the height of frame 30. The cursor row uses frame 31
	 * and button strip 2 and is raised by 2 px. Each button strip holds 9 frames, so its clip
	 * height is height/9. With a frame height of 20, row 3 starts at 10+3*22=76.
	 */
	private final void drawMainMenu(Graphics g) {
		for (int i = 0; i < menuItems.length; i++)
			if (i == menuCursor) {
				GraphicsUtil.drawFrame(g, this.frameSprite, 0, 10 + i
						* (2 + this.frameSprite.frameHeight(30, 0)) - 2, 31);
				GraphicsUtil.drawClip(g, this.buttonImages[2], 0
						+ (this.frameSprite.frameWidth(31, 0) - this.buttonImages[2]
								.getWidth()) / 2, 10
						+ i * (2 + this.frameSprite.frameHeight(30, 0)) - 2
						+ (this.frameSprite.frameHeight(31, 0) - this.buttonImages[2]
								.getHeight() / 9 >> 1), this.buttonImages[2]
						.getWidth(), this.buttonImages[2].getHeight() / 9,
						menuItems[i], 0);
			} else {
				GraphicsUtil.drawFrame(g, this.frameSprite, 0, 10 + i
						* (2 + this.frameSprite.frameHeight(30, 0)), 30);
				GraphicsUtil.drawClip(g, this.buttonImages[1], 0
						+ (this.frameSprite.frameWidth(30, 0) - this.buttonImages[1]
								.getWidth()) / 2, 10 + i
						* (2 + this.frameSprite.frameHeight(30, 0))
						+ (this.frameSprite.frameHeight(30, 0) - this.buttonImages[1]
								.getHeight() / 9 >> 1), this.buttonImages[1]
						.getWidth(), this.buttonImages[1].getHeight() / 9,
						menuItems[i], 0);
			}
	}

	/**
	 * Each value is both the frame drawn from the button strip and the key that handleMainKey maps
	 * to a mode.
	 */
	public static int[] menuItems = { 0, 1, 2, 3, 4, 5, 6 };

	/**
	 * Key 13 moves the cursor back and key 14 moves it forward, wrapping at both ends. Keys 17 and
	 * 19 open the chosen entry, and key 18 closes the menu.
	 */
	private final void handleMainKey(int keyCode) {
		switch (keyCode) {
		case 13:
			this.menuCursor--;
			if (this.menuCursor < 0) {
				this.menuCursor = menuItems.length - 1;
				return;
			}
			break;
		case 14:
			this.menuCursor++;
			if (this.menuCursor >= menuItems.length) {
				this.menuCursor = 0;
				return;
			}
			break;
		case 17:
		case 19:
			// Entry to mode: 0→3 point allocation, 1→1 items, 2→4 equipment, 3→14 skills, 4→13
			// fusion, 5→5 quests, 6→15 settings. Each opens through selectMode, which also resets
			// partyIndex.
			switch (menuItems[this.menuCursor]) {
			case 0:
				selectMode(3);
				break;
			case 1:
				selectMode(1);
				break;
			case 2:
				selectMode(4);
				break;

			case 3:
				selectMode(14);
				break;
			case 5:
				selectMode(5);
				break;
			case 4:
				selectMode(13);
				break;
			case 6:
				selectMode(15);
			}
			return;
		case 18:
			returnToGame();
			break;
		}
	}

	/**
	 * Quantity chosen in the buy or sell panel. It is reset to 0 whenever the panel opens or
	 * closes.
	 */
	private int countSelected;

	/**
	 * Reset by every keyPressed and counted up by handleLongKey. Key repeat starts once it reaches
	 * 20.
	 */
	public long idleTicks;

	/**
	 * Meaning depends on mode: item tab or stat row 0–4, equipment slot 0–4, quest tab 0–1, fusion
	 * type 0–1, or the dialog's tab when handleDialogItem runs.
	 */
	private int subCursor;

	/**
	 * Member ids from GameState.party. partyIndex indexes this array. In the settings screen,
	 * partyIndex is reused as the row cursor 0–4.
	 */
	public int[] partyIndexes;

	private int partyIndex;

	public int mode;

	private ItemBag dataTable;
	private GameMap host;
	/**
	 * Cleared while a popup is shown so that item details are not drawn under it.
	 */
	public boolean drawInfo = true;

	/**
	 * Fusion slot 0–2, or the quest list index saved before opening a mission's rewards so the
	 * list can be restored on return.
	 */
	private int choice;

	public Role currentRole;

	/**
	 * Tick counter kept between paints for drawArrows.
	 */
	private int arrowFrame;

	/**
	 * Offsets of the five equipment slots from the detail panel's inner origin. The index is also
	 * the slot passed to getEquipment.
	 */
	public static int[][] slotPositions = { { 55, 2 }, { 58, 30 },
			{ 2, 35 }, { 55, 55 }, { 4, 65 } };

	/**
	 * One aura sprite per class index, up to four, loaded on demand by updateAura.
	 */
	private MapSprite[] auraSprites = null;

	/**
	 * Settings rows in display order. Each value is both the frame drawn and the action in
	 * handleConfigKey. Value 0 is drawn as the music on or off frame.
	 */
	public int[] trainMenu = { 2, 3, 0, 4, 5 };

	/**
	 * While true, enterMode discards the current list view before building the next screen.
	 */
	private boolean sceneActive;

	private boolean hasMessage;

	/**
	 * Set after a successful task exchange so that closing the success popup leaves the menu.
	 */
	private boolean needsExit;

	public Mission questReward;

	/**
	 * Paged text of the mission's lines shown in mode 48.
	 */
	private PagedListView panel;

	/**
	 * Height of the mission text panel. drawReward and openAllItems also use it to place the
	 * reward area below.
	 */
	public int infoTop;

	/**
	 * Exchange definition shown in mode 49: what is needed, what is given, and the optional boss
	 * or map choice.
	 */
	private StageConfig taskInfo;

	/**
	 * Item grid used by mode 48 for prizes and by mode 49 for needs and rewards.
	 */
	private ItemGrid rewardBox;

	private RewardPanel helpView;

	public Image starImage;

	public Image moonImage;

	private String message;

	/**
	 * Scroll state of the help text, returned by drawScrollText and passed back on the next paint.
	 */
	private int messageTimer;

	/**
	 * Scroll offset of the item info box. keyPressed resets it so each new selection starts at the
	 * top.
	 */
	private int messageScroll;

	/**
	 * Set once a fusion preview exists. fuseItems clears it after any fusion attempt.
	 */
	public boolean fusionReady;

	private ItemGridView listView;

	/**
	 * Single ListMenu reused by the quest list, skills, task choices and the menus of modes 21, 41
	 * and 42.
	 */
	private ListMenu dialogBox;

	public boolean exitPending;

	private HelpPanel progressView;

	/**
	 * Mode 3 routing: party selection first, then stat rows.
	 */
	private void handleAction(int keyCode) {
		if (this.inPanelMode)
			handlePointKey(keyCode);
		else if (this.inChoice) {
			handleAllocationKey(keyCode);
		}
	}

	private final void leaveMainScreen() {
		this.sceneActive = false;
	}

	/**
	 * Draws the mission text panel and, below it, a reward frame from y=20+infoTop to 25 px above
	 * the bottom. With infoTop 69 that frame starts at 89 and is 208-89-25=94 high.
	 */
	private final void drawReward(Graphics g) {
		GameMap.drawPlainBackground(g, 0, 0, 176, 208);
		GameState.panelPainter.drawFramed(g, this.panel.posX - 5, this.panel.posY - 5,
				this.panel.width + 10, this.panel.height + 10);
		this.panel.paint(g);
		int y = 20 + this.infoTop;
		GameState.panelPainter.drawFramed(g, this.panel.posX - 5, y, this.panel.width + 10,
				208 - (y - 0) - 25);
		y += 2;
		g.setColor(15989080);
		g.drawString("任务奖励", 20, y, 0);
		y += 2 + GraphicsUtil.lineHeight;
		// With no prize grid, no money and no experience, only the "no reward" text is drawn.
		if ((this.rewardBox == null) && (this.questReward.prizeMoney <= 0)
				&& (this.questReward.exp <= 0)) {
			g.setColor(16777215);
			g.drawString("无奖励", 20, y, 0);
			return;
		}
		// When prize items exist, the money and experience rows move below the grid's section 2,
		// leaving a 5 px gap.
		if (this.rewardBox != null)
			y = this.rewardBox.originY + this.rewardBox.getSectionBottom(2) + 5;
		// Money and experience rows are 16 px high, with digits centred vertically. Frame 59 is
		// the same icon used by drawCostLine.
		if (this.questReward.prizeMoney > 0) {
			GraphicsUtil.drawFrame(g, this.iconSprite, 25, y, 59);
			GraphicsUtil.drawNumber(g, this.numberImages[0], this.questReward.prizeMoney, 41, y
					+ (16 - this.numberImages[0].getHeight()) / 2, 11);
			y += 16;
		}
		if (this.questReward.exp > 0) {
			GraphicsUtil.drawFrame(g, this.iconSprite, 25, y, 60);
			GraphicsUtil.drawNumber(g, this.numberImages[0], this.questReward.exp, 41, y
					+ (16 - this.numberImages[0].getHeight()) / 2, 11);
		}
		if (this.rewardBox != null)
			this.rewardBox.paint(g);
	}

	/**
	 * A -2 from the grid or the text panel returns to the quest list. Passing subCursor and choice
	 * to enterMode lets openQuestList reopen the same tab and selection. The grid is checked
	 * first, so its -2 wins.
	 */
	private final void handleRewardKey(int keyCode) {
		if ((this.rewardBox != null) && (this.rewardBox.keyPressed(keyCode) == -2)) {
			enterMode(5, this.subCursor, this.choice);
			this.inPanelMode = false;
			this.inChoice = true;
			return;
		}
		if ((this.panel != null) && (this.panel.handleKey(keyCode) == -2)) {
			enterMode(5, this.subCursor, this.choice);
			this.inPanelMode = false;
			this.inChoice = true;
			return;
		}
	}

	/**
	 * Builds the mission's text and looks up prize items by prizeId. The prize grid is created,
	 * and the panel switched to 4, only when that lookup returns items.
	 */
	private final void openAllItems(int id) {
		this.rewardBox = null;
		this.questReward = GameState.quests.getMission(id);
		this.questReward.buildText(GameState.quests, this.dataTable);
		this.infoTop = 69;
		this.panel = new PagedListView();
		this.panel.setBounds(15, 12, 146, this.infoTop);
		this.panel.setLines(this.questReward.taskLines);
		Item[] items = GameState.itemDb
				.getItems(this.questReward.prizeId);
		System.out.println("aaaaaaaaaaaa");
		if ((items != null) && (items.length > 0)) {
			System.out.println("vvvvvvv");
			// The grid starts one text line below the text panel: 10+infoTop+5+lineHeight.
			this.rewardBox = new ItemGrid(GameMap.frameSprite,
					GameMap.iconSprite, 5, 10 + this.infoTop + 5
							+ GraphicsUtil.lineHeight, 176, 208);
			this.rewardBox.shopItems = items;
			this.rewardBox.addSection(20, 5, 0, 2);
			GameState.setPanel(4);
			return;

		}
	}

	/**
	 * Commits points only when some were spent since the snapshot. The snapshot is cleared and
	 * saved again as the new baseline. Once no free points remain, focus goes back to party
	 * selection.
	 */
	private final void allocatePoint() {
		if (this.currentRole.snapshotSpent > 0) {
			this.currentRole.clearSnapshot();
			showPopupText(new String[] { "加点成功!" }, (byte) 1);
			this.currentRole.saveSnapshot();
			if (this.currentRole.getFreePoints() <= 0) {
				this.inPanelMode = true;
				this.inChoice = false;
			}
		}
	}

	/**
	 * Pointer input is ignored by this screen.
	 */
	public void handlePointer(int x, int y) {
	}

	/**
	 * Draws the two quest tabs from the two-frame strip of button image 7. The cursor effect marks
	 * the current tab.
	 */
	private final void drawQuestList(Graphics g) {
		updateCursorEffect();
		GameMap.drawBackground(g, 0, 0, 176, 208, 4);
		this.dialogBox.paintMenu(g);
		int y = this.dialogBox.posY + 5;
		int imgWidth = this.buttonImages[7].getWidth();
		int imgHeight = this.buttonImages[7].getHeight() / 2;

		for (int i = 0; i < 2; i++) {
			GraphicsUtil.drawFrame(g, this.frameSprite, 10, y,
					9);
			GraphicsUtil.drawClip(
					g,
					this.buttonImages[7],
					10
							+ (this.frameSprite.frameWidth(9, 0) - imgWidth)
							/ 2,
					y
							+ (this.frameSprite.frameHeight(9, 0) - imgHeight)
							/ 2, imgWidth, imgHeight, i, 0);
			if (this.subCursor == i)
				cursorEffect.paintAt(g, 10, y);
			y += 1 + this.frameSprite.frameHeight(9, 0);
		}
	}

	/**
	 * Five tab buttons are drawn to the left of the list, one per bag tab. Each row starts at
	 * listView.posY+5 plus i times one more than the height of frame 9.
	 */
	private final void drawItemScreen(Graphics g) {
		updateCursorEffect();

		GameMap.drawBackground(g, 0, 0, 176, 208, 2);
		drawRoleHeader(g, 10, 10);
		int y = 0;

		int imgWidth = this.buttonImages[5].getWidth();
		int imgHeight = this.buttonImages[5].getHeight() / 5;

		for (int i = 0; i < 5; i++) {
			y = this.listView.posY + 5
					+ i * (1 + this.frameSprite.frameHeight(9, 0));
			GraphicsUtil.drawFrame(g, this.frameSprite, 10, y,
					9);
			GraphicsUtil.drawClip(
					g,
					this.buttonImages[5],
					10
							+ (this.frameSprite.frameWidth(9, 0) - imgWidth)
							/ 2,
					y
							+ (this.frameSprite.frameHeight(9, 0) - imgHeight)
							/ 2, imgWidth, imgHeight, i, 0);
			if (this.subCursor == i)
				cursorEffect.paintAt(g, 10, y);
		}
		this.listView.paint(g);
	}

	/**
	 * The cursor effect is created on first use. Each paint starts or stops it, so it animates
	 * only while the tabs have focus.
	 */
	private final void updateCursorEffect() {
		if (cursorEffect == null) {
			cursorEffect = new AnimatedSprite(GameMap.uiImages[13], 3, 0, -1);
			cursorEffect.frameDelay = 100;
		}
		if (this.inChoice)
			cursorEffect.start();
		else
			cursorEffect.stop();
	}

	/**
	 * Lays out the exchange grid. With an area height of 168, needs take 168/10*4=64 px plus 10
	 * and one text line. The rewards section starts just below that. The remaining height goes to
	 * the boss or map list.
	 */
	private final void initTask(int questId) {
		this.taskInfo = StageConfig.load(questId);
		this.rewardBox = new ItemGrid(GameMap.frameSprite,
				GameMap.iconSprite, 10, 15, 176 - 20, 208 - 40);
		this.rewardBox.bagItems = this.taskInfo.needs;
		this.rewardBox.shopItems = this.taskInfo.rewards;
		this.rewardBox.addSection(5, GraphicsUtil.lineHeight + 5 + 5, 0, 0);
		int quLength = this.rewardBox.areaHeight / 10 * 4 + 10
				+ GraphicsUtil.lineHeight;
		int questLength = this.rewardBox.areaHeight - quLength;
		this.rewardBox.addSection(5, quLength + 5, 0, 2);
		// quLength becomes a screen y coordinate by adding the grid origin, so the list below is
		// placed in absolute coordinates.
		quLength += this.rewardBox.originY;

		// The grid is checked against the bag before the list is built. allAffordable then decides
		// the list colour here and whether key 19 exchanges in handleTaskKey.
		this.rewardBox.check(this.dataTable);
		this.dialogBox = null;
		// Type 1 lists boss names and type 2 lists map titles. Any other type leaves dialogBox
		// null, so the exchange uses choice 0.
		switch (this.taskInfo.type) {
		case 1:
			this.dialogBox = new ListMenu();
			this.dialogBox.setHeaderEnabled(false);
			this.dialogBox.setBounds(this.rewardBox.originX, quLength, this.rewardBox.areaWidth,
					questLength);
			String[][] items = new String[this.taskInfo.bossIds.length][1];
			for (int i = 0; i < items.length; i++)
				items[i][0] = NameTable.names[this.taskInfo.bossIds[i]];
			this.dialogBox.setTexts(items, this.mode);
			if (!this.rewardBox.allAffordable)
				this.dialogBox.color = 13434624;
			break;
		case 2:
			this.dialogBox = new ListMenu();
			this.dialogBox.setHeaderEnabled(false);
			this.dialogBox.setBounds(this.rewardBox.originX, quLength, this.rewardBox.areaWidth,
					questLength);
			items = new String[this.taskInfo.mapIds.length][1];
			for (int i = 0; i < items.length; i++) {
				items[i][0] = MapResource.load(
						this.taskInfo.mapIds[i]).title;
			}
			this.dialogBox.setTexts(items, this.mode);
			if (!this.rewardBox.allAffordable)
				this.dialogBox.color = 13434624;
		}
		GameState.setPanel(4);
	}

	/**
	 * The background index is the task type plus 8. The needs frame uses areaHeight*4/10 here,
	 * which rounds once: for 168 it gives 67, while initTask's layout uses 64.
	 */
	private final void drawTask(Graphics g) {
		GameMap.drawBackground(g, 0, 0, 176, 208,
				this.taskInfo.type + 8);
		GameState.panelPainter.drawFramed(g, this.rewardBox.originX,
				this.rewardBox.originY, this.rewardBox.areaWidth,
				this.rewardBox.areaHeight * 4 / 10);

		g.setColor(16711680);
		g.drawString("需要物品", this.rewardBox.originX + 5,
				this.rewardBox.originY + 5, 0);
		int menuX = 0;
		int menuY = 0;
		// The second frame's heading sits one text line above the choice list when one exists, and
		// otherwise above the grid's reward section.
		if (this.dialogBox != null) {
			this.dialogBox.frameVisible = false;
			menuX = this.dialogBox.posX + 5;
			menuY = this.dialogBox.posY - 5
					- GraphicsUtil.lineHeight;
		} else {
			menuX = this.rewardBox.originX + 5;
			menuY = this.rewardBox.getShopTop() - 5
					- GraphicsUtil.lineHeight;
		}

		GameState.panelPainter.drawFramed(g, this.rewardBox.originX,
				menuY,
				this.rewardBox.areaWidth,
				this.rewardBox.areaHeight
						- (menuY - this.rewardBox.originY) - 5);
		if (this.dialogBox != null)
			this.dialogBox.paintMenu(g);
		g.setColor(16711680);

		if (this.taskInfo.type == 0)
			g.drawString("给与物品", menuX, menuY + 5, 0);
		else if (this.taskInfo.type == 1)
			g.drawString("挑战Boss", menuX, menuY + 5, 0);
		else if (this.taskInfo.type == 2) {
			g.drawString("跳转地图", menuX, menuY + 5, 0);
		}

		this.rewardBox.paint(g);
	}

	/**
	 * A -2 from the grid closes the menu, but the method continues, so the same key also reaches
	 * the list and the key 19 check.
	 */
	private final void handleTaskKey(int keyCode) {
		if ((this.rewardBox != null) && (this.rewardBox.keyPressed(keyCode) == -2))
			returnToGame();
		if (this.dialogBox != null) {
			this.dialogBox.handleKey(keyCode);
		}
		// Key 19 exchanges only if every needed item is held, and passes the list's selected index
		// as the choice. needsExit makes the success popup's closing leave the menu.
		if (keyCode == 19)
			if (this.rewardBox.allAffordable) {
				this.taskInfo.apply(this.dataTable, this.host,
						this.dialogBox == null ? 0 : this.dialogBox.selectedIndex);

				showPopupText(new String[] { "交换成功" }, (byte) 1);
				this.needsExit = true;
			} else {
				showPopupText(new String[] { "需要的物品不足" }, (byte) 1);
			}
	}

	private final void drawSkillScreen(Graphics g) {
		GameMap.drawBackground(g, 0, 0, 176, 208, 5);
		drawRoleHeader(g, 10, 10);
		this.dialogBox.paintMenu(g);
	}

	private final void drawAllocationScreen(Graphics g) {
		GameMap.drawBackground(g, 0, 0, 176, 208, 1);
		drawRoleHeader(g, 10, 10);
		drawStats(g, 10, 80);
	}

	/**
	 * Called with (10, 80). The panel height is 208-80-20-5=103. The left panel is 88 px wide with
	 * equipment slots, and the right panel is 68 px wide with derived stats.
	 */
	private final void drawRoleDetail(Graphics g, int xx, int xy) {
		GameMap.drawBackground(g, 0, 0, 176, 208, 0);
		drawRoleHeader(g, 10, 10);
		int menuWidth = 88;
		int menuHeight = 208 - (xy - 0) - 20 - 5;

		GameState.panelPainter.drawFramed(g, xx, xy, menuWidth, menuHeight);
		GameState.panelPainter.drawFramed(g, xx + menuWidth, xy, 68, menuHeight);

		int xxx = xy + 5;
		int xxy = xx + 5;
		int xxw = 78;
		int xxh = menuHeight - 10;

		// Frame 12 is the portrait background for a role with a class, and frame 13 is used when
		// classIndex is negative. Both are centred in the 78 px inner area.
		GraphicsUtil.drawFrame(g, this.frameSprite, xxy + (xxw - this.frameSprite.frameWidth(13, 0)) / 2, xxx
				+ (xxh - this.frameSprite.frameHeight(13, 0)) / 2, this.currentRole.classIndex >= 0 ? 12
				: 13);

		// The aura is painted and then advanced one tick on every paint, so its speed follows the
		// paint rate.
		if ((this.currentRole.classIndex >= 0)
				&& (this.auraSprites[this.currentRole.classIndex] != null)) {
			this.auraSprites[this.currentRole.classIndex].setPosition(xxy + (xxw - this.frameSprite.frameWidth(13, 0)) / 2, xxx
					+ (xxh - this.frameSprite.frameHeight(13, 0)) / 2);
			this.auraSprites[this.currentRole.classIndex].paint(g);
			this.auraSprites[this.currentRole.classIndex].tick();
		}
		if (this.currentRole.classIndex >= 0) {
			// The class badge is one quarter-width frame of button image 8, chosen by classIndex.
			GraphicsUtil.drawClip(
					g,
					this.buttonImages[8],
					xxy + 8,
					xy + 10,
					this.buttonImages[8].getWidth() >> 2,
					this.buttonImages[8].getHeight(),
					this.currentRole.classIndex, 1);
		}
		for (int i = 0; i < slotPositions.length; i++) {
			GraphicsUtil.drawFrame(g, this.frameSprite, xxy + slotPositions[i][0],
					xxx + slotPositions[i][1], 8);
			if (this.currentRole.getEquipment(i) != null) {
				GraphicsUtil.drawFrame(g, this.iconSprite, xxy
						+ slotPositions[i][0] + 2, xxx
						+ slotPositions[i][1] + 2,
						((PropItem) this.currentRole
								.getEquipment(i)).iconId);
			}
		}
		if ((this.inChoice)) {
			// The selected slot is marked only while slots have focus.
			selectEffect.paintAt(g, xxy + slotPositions[this.subCursor][0], xxx
					+ slotPositions[this.subCursor][1]);
		}

		xx += menuWidth + 5;
		xy += 5;
		int imgHeight = this.buttonImages[6].getHeight() / 12;
		// Rows 5 to 11 of the 12-frame stat label strip are drawn one above another, with the
		// value drawn to the right of each label.
		for (int i = 5; i < 12; i++) {
			GraphicsUtil.drawClip(g, this.buttonImages[6], xx, xy,
					this.buttonImages[6].getWidth(), imgHeight, i, 0);
			int value = 0;
			switch (i) {
			case 5:
				value = this.currentRole.getAttack();
				break;
			case 6:
				value = this.currentRole.getDefense();
				break;
			case 7:
				value = this.currentRole.getMagicAttack();
				break;
			case 8:
				value = this.currentRole.getMagicDefense();
				break;
			case 9:
				value = this.currentRole.getRawDodge();
				break;
			case 10:
				value = this.currentRole.getDodge();
				break;
			case 11:
				value = this.currentRole.getCrit();
				break;
			}
			GraphicsUtil.drawNumber(g, this.numberImages[2], value, xx
					+ this.buttonImages[6].getWidth() + 1, xy
					+ (imgHeight - this.numberImages[2].getHeight()) / 2, 11);
			xy += imgHeight + 1;
		}
		// Item details are drawn only while the slot cursor is active, no popup is open and the
		// slot holds an item. The returned scroll offset is kept for the next paint.
		if ((this.inChoice) && (this.drawInfo)
				&& (this.currentRole.getEquipment(this.subCursor) != null)) {
			this.messageScroll = GraphicsUtil.drawItemInfo(g, null,
					this.currentRole.getEquipment(this.subCursor),
					this.iconSprite, 10, xxx - 3 + slotPositions[this.subCursor][1],
					156, this.messageScroll);
		}
	}

	/**
	 * Mode 20 list of equipment for one slot. tryApplyProp is called with false, and its results
	 * give: 0 only the required job can equip, 1 level too low, 2 return to the slot cursor, 3
	 * this job can't equip.
	 */
	private final void handleEquipItem(int keyCode) {
		if (this.listView != null) {
			int index;
			if ((index = this.listView.keyPressed(keyCode)) >= 0) {
				PropItem item = (PropItem) this.listView
						.getSelected();
				switch (this.dataTable.tryApplyProp(item, this.currentRole,
						false)) {
				case 0:
					showPopupText(new String[] { "只有"
							+ NameTable.names[Math.abs(item.jobReq)]
							+ "能装备！" }, (byte) 1);
					return;
				case 1:
					showPopupText(new String[] { "等级不够，不能装备！" }, (byte) 1);
					return;
				case 2:
					enterMode(4, 0, 100);
					break;
				case 3:
					showPopupText(new String[] { NameTable.names[Math.abs(item.jobReq)] + "不能装备!" }, (byte) 1);
					return;
				default:
					break;
				}
			} else
				switch (keyCode) {
				case 18:
					enterMode(4, 0, 100);
				}
		}
	}

	/**
	 * Five framed rows, 105 px wide and 30 px apart, start at y 25. The settings strip has six
	 * frames, and offsetY centres a frame in each 20 px row.
	 */
	private final void drawSettings(Graphics g) {
		GameMap.drawBackground(g, 0, 0, 176, 208, 3);
		int offsetY = (20 - this.buttonImages[3].getHeight() / 6) / 2;
		for (int i = 0; i < this.trainMenu.length; i++) {
			GameState.panelPainter.drawFramed(g, 35, 25 + 30 * i, 105, 20);
			// entry 0 shows the music on or off frame
			GraphicsUtil.drawClip(g, this.buttonImages[3], 35 + (105 - this.buttonImages[3].getWidth()) / 2,
					25 + 30 * i + offsetY, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight() / 6,
					this.trainMenu[i] == 0 ? GameState.musicOn ? 0 : 1 : this.trainMenu[i], 0);
		}
		// The cursor is the right half of uiImages[8], placed on the row given by partyIndex.
		GraphicsUtil.drawClip(g, this.uiImages[8], 45, 25 + 30 * this.partyIndex
				+ (20 - this.uiImages[8].getHeight()) / 2, this.uiImages[8].getWidth() >> 1,
				this.uiImages[8].getHeight(), 1, 1);
	}

	/**
	 * In party selection, result 2 moves focus into the skill list, and result 1 reloads the list
	 * for the newly chosen role.
	 */
	private final void handleSkillKey(int keyCode) {
		int stat;
		if (this.inPanelMode) {
			if ((stat = handlePointKey(keyCode)) == 2) {
				this.dialogBox.showDetail = true;
				this.dialogBox.setFocused(true);
			} else if (stat == 1) {
				this.dialogBox.filter = this.currentRole;
				this.dialogBox.setItems(Skill.loadSkills(this.currentRole), this.mode,
						this.iconSprite, selectEffect);
				this.dialogBox.setFocused(false);
			}
		} else if (this.inChoice) {
			// Upgrading needs the skill to be learned, at least one skill point and a next level
			// (nextId>0). If addSkillProgress returns true the list is rebuilt, and the old
			// selection and scroll offset are put back.
			if ((stat = this.dialogBox.handleKey(keyCode)) == -2) {
				this.inPanelMode = true;
				this.dialogBox.showDetail = false;
				this.dialogBox.setFocused(false);
				this.inChoice = false;
			} else if (stat >= 0)
				if (!this.currentRole.hasSkill(this.dialogBox.getSelectedItem().id)) {
					showPopupText(new String[] { "该技能尚未学会" }, (byte) 1);
				} else if (this.currentRole.getSkillPoints() > 0) {
					if (((Skill) this.dialogBox.getSelectedItem()).nextId > 0) {
						if (this.currentRole.addSkillProgress((Skill) this.dialogBox.getSelectedItem(), 1)) {
							showPopupText(new String[] { "加点成功 技能已升级" }, (byte) 1);
							int index = this.dialogBox.selectedIndex;
							int subIndex = this.dialogBox.scrollOffset;
							this.dialogBox.setItems(Skill.loadSkills(this.currentRole), this.mode,
									this.iconSprite, selectEffect);
							this.dialogBox.setSelection(index, subIndex);
						} else {
							showPopupText(new String[] { "加点成功" },(byte) 1);
						}
					} else {
						showPopupText(new String[] { "已到顶级" }, (byte) 1);
					}
				} else
					showPopupText(new String[] { "技能点不够" }, (byte) 1);
		}
	}

	private final void removePoint() {
		if (this.inChoice)
			this.currentRole.investStat(subCursor, -1);
	}

	/**
	 * Five rows wrap both ways. From row 0, key 13 first sets 5, so (5-1)%5 gives 4.
	 */
	public void handleConfigKey(int keyCode) {
		switch (keyCode) {
		case 13:
			if (this.partyIndex == 0)
				this.partyIndex = 5;
			this.partyIndex = ((this.partyIndex - 1) % 5);
			break;
		case 14:
			this.partyIndex = ((this.partyIndex + 1) % 5);
			break;
		case 15:
			break;
		case 16:
			break;
		// Values 0 and 1 toggle music. Values 2 and 3 open the option panel with state 1 or 0,
		// which toIndex turns into page 0 or -1. Value 4 opens the help text in mode 17, and value
		// 5 exits the game.
		case 19:
			switch (this.trainMenu[this.partyIndex]) {
			case 0:
			case 1:
				GameState.musicOn = !GameState.musicOn;
				if (GameState.musicOn)
					GameState.playMusic();
				else
					GameState.stopMusic();
				break;
			case 2:
				enterMode(16, 1, 0);
				break;

			case 3:
				enterMode(16, 0, 0);
				break;

			case 4:
				selectMode(17);
				break;
			case 5:
				ScreenManager.exitGame();
			}
			break;

		// Key 18 returns to the main menu. Falling into the empty default has no effect.
		case 18:
			clearSelection();
		default:
		}
	}

	/**
	 * On the tabs, keys 13 and 14 switch between two quest lists and reload the list at once.
	 * Confirming enters the list only if it has content, and key 18 goes back to the main menu.
	 */
	private void handleQuestKey(int keyCode) {
		if (this.inChoice) {
			switch (keyCode) {
			case 13:
				this.subCursor -= 1;
				if (this.subCursor < 0)
					this.subCursor = 1;
				this.dialogBox
						.setItems(GameState.quests.getTasks(this.subCursor),
								this.mode, null, null);
				this.dialogBox.setFocused(false);
				break;
			case 14:
				this.subCursor += 1;
				if (this.subCursor > 1) {
					this.subCursor = 0;
				}
				this.dialogBox
						.setItems(GameState.quests.getTasks(this.subCursor),
								this.mode, null, null);
				this.dialogBox.setFocused(false);
				break;
			case 17:
			case 19:
				if (!this.dialogBox.hasContent) {
					showPopupText(new String[] { "没有接受的任务" }, (byte) 1);
					return;
				}

				this.dialogBox.setFocused(true);
				this.inChoice = false;
				break;
			case 18:
				this.inChoice = false;
				this.subCursor = 0;
				clearSelection();
			}
		} else {
			// In the list, -2 returns focus to the tabs. Choosing a mission saves its index in
			// choice and opens its reward view in mode 48 by mission id.
			int tp;
			if ((tp = this.dialogBox.handleKey(keyCode)) == -2) {
				this.inChoice = true;
				this.dialogBox.setFocused(false);
			} else if (tp >= 0) {
				this.choice = this.dialogBox.selectedIndex;

				enterMode(48, this.dialogBox.getSelectedItem().id, 0);
			}
		}
	}

	/**
	 * Three focus levels: party member, bag tab and item list. Changing member reloads tab 0.
	 * Switching tabs reloads the list. Keys 17 and 19 enter the list only if it has a selected
	 * item.
	 */
	private void handleItemKey(int keyCode) {
		int tp;
		if (this.inPanelMode) {
			if (handlePointKey(keyCode) == 1)
				openItemList(0);
		} else if (this.inChoice) {
			switch (keyCode) {
			case 13:
				this.subCursor -= 1;
				if (this.subCursor < 0)
					this.subCursor = 4;
				openItemList(this.subCursor);
				break;
			case 14:
				this.subCursor += 1;
				if (this.subCursor > 4)
					this.subCursor = 0;
				openItemList(this.subCursor);
				break;
			case 17:
				if (this.listView.getSelected() == null) {
					showPopupText(new String[] { "没有物品" }, (byte) 1);
					return;
				}
				this.inChoice = false;
				this.listView.setFocused(true);
				break;
			case 19:
				if (this.listView.getSelected() == null) {
					showPopupText(new String[] { "没有物品" }, (byte) 1);
					return;
				}
				this.inChoice = false;
				this.listView.setFocused(true);
				break;
			case 18:
				this.inChoice = false;
				this.subCursor = 0;
				openItemList(this.subCursor);
				this.inPanelMode = true;
			}
		} else if ((tp = this.listView.keyPressed(keyCode)) == -2) {
			this.listView.setFocused(false);
			this.inChoice = true;
		} else if (tp >= 0) {
			switch (this.listView.getSelected().kind) {
			case 0:
				showPopupText(new String[] { "使用", "取消", "丢弃" }, (byte) 2);
				break;
			case 1:
				showPopupText(new String[] { "取消", "丢弃" }, (byte) 2);
				break;
			case 3:
				showPopupText(new String[] { "取消", "丢弃" }, (byte) 2);
				break;
			default:
				showPopupText(new String[] { "取消", "丢弃" }, (byte) 2);
			}
		}
	}

	/**
	 * Modes 24 and 31 pick a fusion input. Both back and a pick return to the fusion mode stored
	 * in selectedIndex with choice 100, which puts focus back on the slots.
	 */
	private final void handleSelectKey(int keyCode) {
		int index;
		if ((index = this.listView.keyPressed(keyCode)) == -2) {
			enterMode(this.selectedIndex, 0, 100);
		} else if (index >= 0) {
			// Slot type 0 (mode 33) asks for the enchant preview, and any other mode asks for the
			// soul preview.
			setFusionSlot(
					this.choice,
					(Item) this.listView.getSelected(),
					this.selectedIndex == 33 ? 0
							: 1);

			enterMode(this.selectedIndex, 0, 100);
		}
	}

	/**
	 * Background 7 is used for mode 33 and 6 for mode 13. Input slots sit at x 71 and 118 and the
	 * result slot at x 94, y 75. Each slot has a label from the three-frame moon strip.
	 */
	private final void drawFusion(Graphics g) {
		updateCursorEffect();
		GameMap.drawBackground(g, 0, 0, 176, 208, this.mode == 33 ? 7 : 6);

		int imgWidth = this.moonImage.getWidth();
		int imgHeight = this.moonImage.getHeight() / 3;
		GameState.panelPainter.drawFramed(g, 44, 15, 121, 168);

		int cursorX = 0;
		int cursorY = 0;
		for (int i = 0; i < 2; i++) {
			GraphicsUtil.drawFrame(g, this.frameSprite, 71 + 47 * i, 25, 8);
			if (this.fusionSlots[i] != null) {
				GraphicsUtil.drawFrame(g, this.iconSprite, 71 + 47 * i + 2, 27,
						this.fusionSlots[i].iconId);
			}
			GraphicsUtil.drawClip(g, this.moonImage, 71 + 47 * i
					+ (20 - imgWidth) / 2, 50,
					imgWidth, imgHeight, i, 0);
			if (i == this.choice) {
				cursorX = 71 + 47 * i;
				cursorY = 25;
			}
		}

		GraphicsUtil.drawFrame(g, this.frameSprite, 94, 75, 8);
		if (this.fusionSlots[2] != null) {
			GraphicsUtil.drawFrame(g, this.iconSprite, 96, 77, this.fusionSlots[2].iconId);
			if (this.fusionReady)
				GameState.panelPainter.drawHighlight(g, 96, 77, this.iconSprite.getWidth(),
						this.iconSprite.getHeight());
		}

		GraphicsUtil.drawClip(g, this.moonImage, 94 + (20 - imgWidth) / 2, 100, imgWidth,
				imgHeight, 2, 0);

		if (2 == this.choice) {
			cursorX = 94;
			cursorY = 75;
		}

		// The cost panel shows Fusion.cost, then bag.usedCount with the same icon. Both values are
		// drawn through drawCostLine.
		GameState.panelPainter.drawPanel(g, 60, 127, 88, 40, 0, null);

		g.setColor(16763904);
		g.drawString("需:", 65, 127 + (20 - GraphicsUtil.lineHeight) / 2, 0);
		drawCostLine(g, 65 + g.getFont().stringWidth("需:") + 5, 129, Fusion.cost, this.iconSprite,
				this.numberImages[0]);
		g.setColor(16763904);
		g.drawString("共:", 65, 147 + (20 - GraphicsUtil.lineHeight) / 2, 0);
		drawCostLine(g, 65 + g.getFont().stringWidth("需:") + 5, 149, this.dataTable.usedCount, this.iconSprite,
				this.numberImages[2]);

		int starWidth = this.starImage.getWidth();
		int starHeight = this.starImage.getHeight() >> 1;
		int y = 20;
		// The loop runs from 1 down to 0, so type 1 (mode 13) is drawn on top and type 0 (mode 33)
		// below it. subCursor marks the current type.
		for (int i = 1; i >= 0; i--) {
			GraphicsUtil.drawFrame(g, this.frameSprite, 10, y, 9);
			GraphicsUtil.drawClip(
					g,
					this.starImage,
					10
							+ (frameSprite
									.frameWidth(9, 0) - starWidth)
							/ 2,
					y
							+ (frameSprite
									.frameHeight(9, 0) - starHeight)
							/ 2, starWidth, starHeight, i, 0);
			if (subCursor == i)
				cursorEffect.paintAt(g, 10, y);
			y += 1 + frameSprite.frameHeight(9, 0);
		}
		
		// cursorX and cursorY stay 0 when choice matches no slot, so the marker and item details
		// are skipped.
		if (this.inFusion && (cursorX > 0) && (cursorY > 0)) {
			selectEffect.paintAt(g, cursorX, cursorY);
			if ((this.drawInfo) && (this.fusionSlots[this.choice] != null))
				this.messageScroll = GraphicsUtil.drawItemInfo(g, null,
						this.fusionSlots[this.choice], this.iconSprite, 45,
						cursorY, 121, this.messageScroll);
		}
	}

	/**
	 * Slots 0 and 1 hold inputs taken out of the bag. Slot 2 holds the preview or fused result and
	 * never comes from the bag.
	 */
	private Item[] fusionSlots;

	public void releaseResources() {
		if (this.dialogBox != null) {
			this.dialogBox.clearData();
			this.dialogBox = null;
		}
		this.hasMessage = false;
		this.message = null;
	}

	/**
	 * Decides whether the quantity may grow. When flag is false it always may. When flag is true
	 * the quantity must stay below the held count, with one exception for kind 1 at 0. With count
	 * 3 it can reach 3: steps from 0, 1 and 2 are allowed.
	 */
	public static final boolean canUseSlot(boolean flag, int quantity,
			Item classes) {
		if (flag) {
			if (quantity < classes.count) {
				return true;
			}
			if ((classes.kind == 1)
					&& (quantity == 0))
				return true;
			return false;
		}
		return true;
	}

	/**
	 * type true sells and false buys. cont is true for held keys, which then only change the
	 * quantity, because confirm and back return early.
	 */
	private final void handleTradeKey(int keyCode, boolean type, boolean cont) {
		switch (keyCode) {
		case 15:
			if (this.countSelected > 0)
				this.countSelected -= 1;
			break;
		case 16:
			if (canUseSlot(type, this.countSelected, (Item) this.listView
					.getSelected()))
				this.countSelected += 1;
			break;
		case 17:
		case 19:
			if (cont) {

				return;
			}
			// Nothing happens on confirm with quantity 0, and the panel stays open.
			if (this.countSelected > 0) {
				if (type) {
					if (ActionHelper.sellItem(
							(Item) this.listView.getSelected(),
							this.countSelected, this.dataTable, 0) == 0) {
						// selectMode rebuilds the list from the bag, so the count and name are
						// captured first and the count is put back for the message.
						int count = this.countSelected;
						String name = ((Item) this.listView
								.getSelected()).name;
						selectMode(this.mode);
						this.countSelected = count;
						showPopupText(new String[] { "成功卖出 " + name + "X"
								+ this.countSelected }, (byte) 1);
					} else {
						showPopupText(new String[] { "操作失败" }, (byte) 1);
					}
				} else {
					byte result = ActionHelper.buyItem(
							(Item) this.listView.getSelected(),
							this.countSelected, this.dataTable, 0, 100);

					// Buy results: 0 bought, 2 not enough money (with a quick-buy offer in a style
					// 6 popup unless autoBuy is set), 1 bag full.
					if (result == 0)
						showPopupText(
								new String[] { "成功购买 "
										+ ((Item) this.listView
												.getSelected()).name + "X"
										+ this.countSelected },
								(byte) 1);
					else if (result == 2) {
						if (GameState.autoBuy) {
							showPopupText(new String[] { "金钱不够" },
									(byte) 1);
						} else {
							showPopupText(new String[] { "金钱不够 是否便捷购买金钱" }, (byte) 6);
							// setAnswers goes to the TaskPanel that showPopupText has just
							// created.
							this.dialog.setAnswers(new int[]{0});
						}
					} else if (result == 1) {
						showPopupText(new String[] { "操作失败 背包已满" },
								(byte) 1);
					}
				}
				this.inDetail = false;
				this.countSelected = 0;
			}
			break;

		case 18:
			if (cont)
				return;
			this.inDetail = false;
			this.countSelected = 0;
			this.listView.visible = true;
		}
	}

	/**
	 * Turns a 1-based id into a 0-based frame or page. roleId 1 gives frame 0, and state 0 gives
	 * -1.
	 */
	public static final int toIndex(int mode) {
		return mode - 1;
	}

	/**
	 * Any positive result closes the option panel and returns to settings. enterMode keeps
	 * partyIndex, so the settings cursor stays on the same row.
	 */
	public void handlePopupKey(int keyCode) {
		if ((popupList != null) && (popupList.handleKey(keyCode) > 0)) {
			popupList.dispose();
			enterMode(15, this.partyIndex, 0);
		}
	}

	/**
	 * The list view is created once and then only refilled. Its owner is updated on every call so
	 * it matches the current role.
	 */
	private final void openItemList(int tab) {
		this.subCursor = tab;
		if (this.listView == null) {
			this.listView = new ItemGridView(this.mode);
			this.listView.setBounds(45, 80, 121, 103);
			this.listView.setItems(this.dataTable.getItems(tab));
		} else {
			this.listView.setItems(this.dataTable.getItems(tab));
		}
		this.listView.setFocused(false);
		this.listView.owner = this.currentRole;
	}

	/**
	 * Saves the role's current values as the baseline that allocation can be reverted to or
	 * compared with.
	 */
	private final void refreshRole() {
		this.currentRole.saveSnapshot();
		ScreenManager.setBusy(true);
	}

	/**
	 * Keys 13 and 14 move between the five stat rows only while free points remain. Keys 15 and 16
	 * remove or add a point, and confirm commits. Key 18 reverts uncommitted points with
	 * restoreSnapshot, saves a fresh baseline and returns to party selection.
	 */
	private final int handleAllocationKey(int keyCode) {
		switch (keyCode) {
		case 13:
			if (this.currentRole.getFreePoints() <= 0)
				return 0;
			subCursor -= 1;
			if (subCursor < 0)
				this.subCursor = 4;
			return 1;
		case 14:
			if (this.currentRole.getFreePoints() <= 0)
				return 0;
			this.subCursor += 1;
			if (this.subCursor > 4)
				this.subCursor = 0;
			return 1;
		case 15:
			removePoint();
			return 2;
		case 16:
			addPoint();
			return 2;
		case 17:
		case 19:
			allocatePoint();
			return 3;
		case 18:
			this.inPanelMode = true;
			this.subCursor = 0;
			this.inChoice = false;
			this.currentRole.restoreSnapshot();
			refreshRole();
		}
		return 0;
	}

	/**
	 * On the type buttons, keys 13 and 14 switch between enchant (subCursor 0, mode 33) and soul
	 * (subCursor 1, mode 13) by changing mode directly. Confirm moves focus to slot 0, and key 18
	 * goes back to the main menu.
	 */
	public void handleFusionMenu(int keyCode) {
		if (this.inChoice) {
			switch (keyCode) {
			case 13:
				this.subCursor -= 1;
				if (this.subCursor < 0)
					this.subCursor = 1;
				this.mode = (this.subCursor == 0 ? 33 : 13);
				break;
			case 14:
				this.subCursor += 1;
				if (this.subCursor > 1)
					this.subCursor = 0;
				this.mode = (this.subCursor == 0 ? 33 : 13);
				break;
			case 17:
			case 19:
				this.inChoice = false;
				this.inFusion = true;
				this.choice = 0;
				break;
			case 18:
				this.inChoice = false;
				clearSelection();
			}
		} else if (this.inFusion) {
			switch (keyCode) {
			// Keys 15 and 16 cycle the slot cursor over 0, 1 and 2. Key 17 fuses, passing 0 for
			// mode 33 and 1 otherwise.
			case 15:
				this.choice -= 1;
				if (this.choice < 0)
					this.choice = 2;
				break;
			case 16:
				this.choice += 1;
				if (this.choice > 2)
					this.choice = 0;
				break;
			case 17:
				fuseItems(this.mode == 33 ? 0 : 1);
				break;
			case 18:
				// Backing out returns only the two input items to the bag. The last slot is
				// cleared without being added back.
				for (int i = 0; i < this.fusionSlots.length; i++)
					if (this.fusionSlots[i] != null) {
						if (i != this.fusionSlots.length - 1) {
							this.dataTable.addItem(this.fusionSlots[i],
									1);
						}
						this.fusionSlots[i] = null;
					}
				this.inChoice = true;
				this.inFusion = false;
				break;
			// Key 19 on an input slot remembers the fusion mode and opens a picker: slot 0 opens
			// mode 31 (bag tab 1) and slot 1 opens mode 24 (bag tab 3). The result slot ignores
			// it.
			case 19:
				if (this.choice == 2)
					return;
				this.selectedIndex = this.mode;
				if (this.choice == 0) {
					enterMode(31, 0, 0);
				} else {
					enterMode(24, 0, 0);
				}

				this.hasMessage = false;
				this.message = null;
			}
		}
	}

	/**
	 * For an input slot, an item already there goes back to the bag and one unit of the new item
	 * is removed. The preview in slot 2 is recomputed on every call, and fusionReady is only ever
	 * set true here.
	 */
	private final void setFusionSlot(int index, Item item, int slotType) {
		if (this.fusionSlots == null)
			this.fusionSlots = new Item[3];
		if (item != null) {
			this.choice = index;

			if ((index != 2) && (this.fusionSlots[this.choice] != null)) {
				this.dataTable.addItem(this.fusionSlots[this.choice], 1);
			}

			this.fusionSlots[index] = item;
			if (index != 2) {
				this.dataTable.removeItem(item, 1);
			}
		}

		if (slotType == 1) {
			this.fusionSlots[2] = Fusion.previewSoul(this.fusionSlots[0],
					this.fusionSlots[1]);
		} else {
			this.fusionSlots[2] = Fusion.previewEnchant(this.fusionSlots[0],
					this.fusionSlots[1]);
		}

		if (this.fusionSlots[2] != null)
			this.fusionReady = true;
	}

	/**
	 * Money is checked before the slots, so an empty setup without funds reports the money error.
	 * Mode 0 is named enchant and mode 1 soul in the messages.
	 */
	private final void fuseItems(int mode) {
		if (this.fusionSlots != null) {
			String modeName = "附魔";
			if (mode == 1)
				modeName = "注魂";
			if (!Fusion.canAfford(this.dataTable)) {
				showPopupText(new String[] { "余额不足！" }, (byte) 1);
				return;
			}
			if ((this.fusionSlots[2] == null)
					|| (this.fusionSlots[0] == null)
					|| (this.fusionSlots[1] == null)) {
				showPopupText(new String[] { "不能" + modeName + "!" }, (byte) 1);
				return;
			}
			if (Fusion.fuse((PropItem) this.fusionSlots[2],
					this.dataTable, mode,
					(PropItem) this.fusionSlots[0],
					(GoodsItem) this.fusionSlots[1])) {
				showPopupText(new String[] { "" + modeName + "成功!" + "失去金钱"
						+ Fusion.cost }, (byte) 1);
				// On success the inputs are cleared, and the cursor moves to the result, which
				// stays in slot 2.
				this.fusionReady = false;
				this.choice = 2;
				// the fused result stays in the last slot
				for (int i = 0; i < this.fusionSlots.length - 1; i++)
					this.fusionSlots[i] = null;
			} else {
				// On failure the equipment in slot 0 goes back to the bag, and the material in
				// slot 1, already removed from the bag, is lost. Soul fusion adds a fourth line to
				// the message.
				String[] result = null;
				if (mode == 0) {
					result = new String[] { modeName + "失败!",
							"失去金钱" + Fusion.cost,
							"失去" + this.fusionSlots[1].name + "X1" };
				} else {
					result = new String[] { modeName + "失败!",
							"失去金钱" + Fusion.cost,
							"失去" + this.fusionSlots[1].name + "X1",
							"装备注魂为零" };
				}

				this.dataTable.addItem(this.fusionSlots[0], 1);
				showPopupText(result, (byte) 1);
				for (int i = 0; i < this.fusionSlots.length; i++)
					this.fusionSlots[i] = null;
				this.fusionReady = false;
				this.choice = 0;
			}
		}
	}

	/**
	 * partyIndex is reset so party screens start on the first member and settings start on the top
	 * row.
	 */
	public void selectMode(int mode) {
		this.partyIndex = 0;
		enterMode(mode, 0, 0);
	}

	private final void addPoint() {
		if (this.inChoice)
			this.currentRole.investStat(this.subCursor, 1);
	}

	/**
	 * Resets the index if the party has shrunk below it, then shows that member with party
	 * selection focused.
	 */
	private final void loadParty() {
		this.partyIndexes = GameState.party.members;
		if (this.partyIndex >= this.partyIndexes.length) {
			this.partyIndex = 0;
		}
		this.currentRole = GameState.party
				.getHero(this.partyIndexes[this.partyIndex]);
		this.inPanelMode = true;
	}

	/**
	 * Returns 1 when the role changed, 2 when focus moved into the screen and 0 otherwise. In mode
	 * 3 a new baseline snapshot is taken for the newly chosen role, and confirming needs free
	 * points.
	 */
	public int handlePointKey(int keyCode) {
		switch (keyCode) {
		case 15:
			this.partyIndex -= 1;
			if (this.partyIndex < 0)
				this.partyIndex = (this.partyIndexes.length - 1);
			this.currentRole = GameState.party
					.getHero(this.partyIndexes[this.partyIndex]);
			if (this.mode == 3)
				refreshRole();
			this.subCursor = 0;
			return 1;
		case 16:
			this.partyIndex += 1;
			if (this.partyIndex >= this.partyIndexes.length)
				this.partyIndex = 0;
			this.currentRole = GameState.party
					.getHero(this.partyIndexes[this.partyIndex]);
			this.subCursor = 0;
			if (this.mode == 3)
				refreshRole();
			return 1;
		// Key 18 goes back to the main menu.
		case 18:
			this.inPanelMode = false;
			clearSelection();
			break;
		case 17:
		case 19:
			if ((this.mode == 3) && (this.currentRole.getFreePoints() <= 0)) {
				showPopupText(new String[] { "抱歉，没有可分配的点" }, (byte) 1);
				return 0;
			}
			this.inPanelMode = false;
			this.inChoice = true;
			this.subCursor = 0;
			return 2;
		}
		return 0;
	}

	/**
	 * Moves over the five equipment slots. Confirm offers an unequip option only when the slot
	 * holds an item. handleUnequipDialog reads option 0 as equip and 2 as unequip.
	 */
	private final int handleDialogKey(int keyCode) {
		switch (keyCode) {
		case 13:
			this.subCursor -= 1;
			if (this.subCursor < 0)
				this.subCursor = 4;
			return 1;
		case 14:
			this.subCursor += 1;
			if (this.subCursor >= 5)
				this.subCursor = 0;
			return 1;
		case 17:
		case 19:
			if (this.currentRole.equipment[this.subCursor] != null)
				showPopupText(new String[] { "装备", "取消", "卸载" }, (byte) 2);
			else {
				showPopupText(new String[] { "装备", "取消" }, (byte) 2);
			}
			return 2;
		case 18:
			this.inPanelMode = true;
			this.inChoice = false;
			this.subCursor = 0;
			return 1;
		}
		return 0;
	}

	/**
	 * A new focused list view covering most of the screen is created on every call.
	 */
	private void openItemSelect(int mode, Item[] items) {
		this.listView = new ItemGridView(this.mode);
		this.listView.setBounds(10, 10, 156, 168);
		this.listView.setItems(items);
		this.listView.setFocused(true);
	}

	/**
	 * Lists the bag's equipment for the slot given as state by handleUnequipDialog.
	 */
	private final void openItemSelectFor(int index) {
		openItemSelect(this.mode, this.dataTable.getPropsAt(index));
		this.listView.owner = this.currentRole;
	}
	private OptionPanel popupList;

	/**
	 * Background 12 is used for page 0 and 11 for other pages.
	 */
	private final void drawPopup(Graphics g) {
		if (this.popupList != null) {
			GameMap.drawBackground(g, 0, 0, 176, 208, this.popupList.page == 0? 12
					: 11);
			this.popupList.paint(g);
		}
	}

	/**
	 * Runs after enterMode's own panel and layer settings, so -1 and -1 replace them for the help
	 * screen.
	 */
	private void openHelp() {
		helpView = new RewardPanel(this.game);
		GameState.setPanel(-1);
		GameState.setLayer(-1);
	}

	private final void drawHelp(Graphics g) {
		this.helpView.paint(g);
	}

	private boolean handleHelpKey(int keyCode) {
		return helpView.onKeyPressed(keyCode);
	}

	/**
	 * Mode 21 menu of title and description pairs. keyPressed opens the notes (mode 41) for entry
	 * 0 and help (mode 46) for entry 1.
	 */
	private final void openStatsDialog() {
		this.dialogBox = new ListMenu(this.host);
		this.dialogBox.setBounds(10, 10, 156, 173);
		String[][] dt = { { "超值服务",
				"游戏难度太大，享受超值服务带来的特殊快感吧" },
				{ "领取奖励",
						"为了感谢您对本游戏的大力支持，发送短信金额满一定值元即免费赠送优惠大礼包一份。" } };
		this.dialogBox.setTexts(dt, 21);
	}

	/**
	 * Mode 42 menu. keyPressed maps its four entries to the buy lists of modes 43, 44, 7 and 45.
	 */
	private final void openBuyList() {
		this.dialogBox = new ListMenu(this.host);
		this.dialogBox.setBounds(10, 10, 156, 173);
		String[][] dt = {
				{ "购买神秘装备",
						"（便捷,购买之后，请自行存档，以免丢失。）购买神秘装备" },
				{ "购买锻造材料",
						"（便捷,购买之后，请自行存档，以免丢失。）购买锻造材料" },
				{ "购买绝世药品",
						"（便捷,购买之后，请自行存档，以免丢失。）购买珍贵药品" },
				{ "购买任务道具",
						"（便捷,购买之后，请自行存档，以免丢失。）购买任务道具" } };
		this.dialogBox.setTexts(dt, 42);
	}

	/**
	 * Reads six entries keyed "5" to "10" from the note file. Each entry gives a title and a body,
	 * and the same ids are reused as the list's icon ids.
	 */
	private final void openNote() {
		ConfigFile noteFile = ConfigFile.load("/res/data/note.txt");
		int[] articles = { 5, 6, 7, 8, 9, 10 };
		String[][] items = new String[articles.length][2];
		for (int i = 0; i < items.length; i++) {
			String[] tStr = noteFile.getStrings(articles[i] + "");
			items[i][0] = tStr[0];
			items[i][1] = tStr[1];
		}
		this.dialogBox = new ListMenu(this.host);
		this.dialogBox.setBounds(10, 10, 156, 173);
		this.dialogBox.setTexts(items, 41);
		this.dialogBox.iconIds = articles;
	}

	private final void openSuperServiceInfo() {
		openItemSelect(this.mode, this.dataTable.getItems(3));
	}

	private final void openSkillFusionList() {
		openItemSelect(this.mode, this.dataTable.getItems(1));
	}

	/**
	 * Fills the picker for shop modes. Modes 66 and 67 show fixed catalogue items with a count of
	 * 0 instead of bag contents. A mode not listed here leaves items null.
	 */
	private final void openListForMode() {
		Item[] items = null;
		switch (this.mode) {
		case 6:
			items = this.dataTable.getItems(0);
			break;
		case 7:
			items = this.dataTable.getItemsOfType(0);
			break;
		case 8:
			items = this.dataTable.getItemsForSlots(new int[] { 2 });
			break;
		case 9:
			items = this.dataTable.getPropsByKind(new int[] { 2 });
			break;
		case 66:
			items = new Item[] { ItemBag.consumables[11].withCount(0) };
			break;
		case 67:
			items = new Item[] { ItemBag.equipItems[12].withCount(0),
					ItemBag.equipItems[11].withCount(0),
					ItemBag.equipItems[10].withCount(0),
					ItemBag.equipItems[6].withCount(0),
					ItemBag.cards[0].withCount(0),
					ItemBag.cards[1].withCount(0),
					ItemBag.cards[2].withCount(0),
					ItemBag.cards[3].withCount(0),
					ItemBag.cards[4].withCount(0) };
			break;
		case 10:
			items = this.dataTable.getItemsForSlots(new int[] { 0, 1, 3, 4 });
			break;
		case 11:
			items = this.dataTable.getPropsByKind(new int[] { 0, 1, 3, 4 });
			break;
		case 44:
			items = this.dataTable.getItemsOfType(3);
			break;
		case 45:
			items = this.dataTable.getItemsOfType(2);
			break;
		case 43:
			items = this.dataTable.getDefaultProps();
		}
		openItemSelect(this.mode, items);
	}

	/**
	 * Unpauses the screen manager while the screen is rebuilt and pauses it again at the end. Help
	 * text, the previous list view, panel and layer are reset before the mode's builder runs, so a
	 * builder may override them (48 and 49 set panel 4, and 46 sets -1).
	 */
	public void enterMode(int mode, int state, int choice) {
		ScreenManager.setPaused(false);
		this.mode = mode;
		this.hasMessage = false;
		this.message = null;
		if ((this.sceneActive) && (this.listView != null)) {
			this.listView.clearItems();
			this.listView = null;
		}
		GameState.setPanel(0);
		GameState.setLayer(1);
		this.sceneActive = true;
		this.drawInfo = true;
		// state and choice mean different things per mode: item tab for 1, a choice of 100 resumes
		// slot focus for 4, 13 and 33, page for 16, tab and selected index for 5, id for 48 and
		// 49, and slot for 20.
		switch (mode) {
		case 0:
			returnToMap();
			break;
		case 1:
			loadParty();
			openItemList(choice);
			break;
		
		case 3:
			loadParty();
			refreshRole();
			showMessage("左右选择人物，确定或中键选择进入加点。按返回键返回主菜单；上下选择加点的项，左右进行加点操作（按住不动快速加点），只有按中键或确认键才确定进行加点。按返回键选择人物。");
			break;
		case 16:
			this.popupList = new OptionPanel(this.game, this,
					15,
					15, 146, 168);
			this.popupList.show(toIndex(state));
			break;

		case 43:
		case 44:
		case 45:
			this.countSelected = 0;
			this.inDetail = false;
			openListForMode();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 66:
		case 67:
			this.countSelected = 0;
			this.inDetail = false;
			openListForMode();
			break;

		case 4:
			loadParty();
			updateAura();
			if (choice == 100) {
				this.inChoice = true;
				this.inPanelMode = false;
			}
			break;
		case 17:
			this.progressView = new HelpPanel(10, 15, 156, 168);
			this.progressView.loadText(1);
			break;
		case 21:
			openStatsDialog();
			break;
		case 14:
			loadParty();
			openSkills();
			break;
		case 13:
			if (choice == 100) {
				this.inFusion = true;
				this.inChoice = false;
			} else {
				openFusion(1);
			}
			showMessage("左右键选择注魂的位置，中键确定进入物品界面选择物品。当两个格子都放满物品时，按确定键进行注魂。");
			break;
		case 33:

			showMessage("左右键选择附魔的位置，中键确定进入物品界面选择附魔物品。当两个格子都放满同样物品时，按确定键进行附魔。");

			if (choice == 100) {
				this.inFusion = true;
				this.inChoice = false;
			} else {
				openFusion(0);
			}
			break;
		case 20:
			openItemSelectFor(state);
			break;
		case 46:
			openHelp();
			break;

		case 41:
			openNote();
			break;
		case 5:
			openQuestList(state, choice);
			break;
		case 48:
			openAllItems(state);
			break;
		case 49:
			initTask(state);
			break;
		case 42:
			openBuyList();
			break;
		case 24:
			openSuperServiceInfo();
			break;
		case 31:
			openSkillFusionList();
		}
		ScreenManager.setPaused(true);
	}

	/**
	 * The star and moon images load on first use. Focus starts on the type buttons with subCursor
	 * equal to the type. Existing slots are kept, so their items stay placed across visits.
	 */
	private void openFusion(int mode) {
		if (this.starImage == null) {
			this.starImage = GameMap.uiImages[14];
			this.moonImage = GameMap.uiImages[15];
		}
		this.inPanelMode = false;
		this.inFusion = false;
		this.inChoice = true;
		this.subCursor = mode;
		this.choice = 0;
		if (this.fusionSlots == null)
			this.fusionSlots = new Item[3];
	}

	/**
	 * mode is the tab. For a tab other than 0 the list is filled from the current subCursor before
	 * subCursor is set. Returning from rewards passes subCursor itself, so both match.
	 */
	private void openQuestList(int mode, int equipIndex) {
		this.dialogBox = new ListMenu();
		this.dialogBox.setBounds(44, 15, 121, 163);
		if (mode == 0)
			this.dialogBox.setItems(GameState.quests
					.getTasks(0), this.mode, null, null);
		else {
			this.dialogBox.setItems(GameState.quests
					.getTasks(this.subCursor), this.mode, null, null);
		}
		this.dialogBox.selectedIndex = equipIndex;
		this.subCursor = mode;

		this.inPanelMode = false;
		this.inChoice = true;
		this.dialogBox.setFocused(false);
	}

	/**
	 * Starts with party selection focused and skill details hidden until handleSkillKey moves
	 * focus into the list.
	 */
	private void openSkills() {
		this.dialogBox = new ListMenu();
		this.dialogBox.setBounds(10, 80, 156, 103);
		this.dialogBox.filter = this.currentRole;
		this.dialogBox.setItems(Skill.loadSkills(this.currentRole), this.mode,
				this.iconSprite, selectEffect);
		this.dialogBox.showDetail = false;
		this.dialogBox.setFocused(false);
		this.inChoice = false;
		this.inPanelMode = true;
	}

	/**
	 * Any open dialog is closed first, so at most one TaskPanel exists. Busy is turned off while
	 * it is open, and closeDialog turns it back on.
	 */
	public void showDialog(MessageData data) {
		closeDialog();
		this.dialog = new TaskPanel();
		this.dialog.start(data);
		this.dialog.controller = this;
		this.dialogOpen = true;
		ScreenManager.setBusy(false);
	}

	public void handleCommand(String[] lines, byte style) {
		showPopupText(lines, style);
	}

	/** Cancel: closes the popup and reactivates what showPopupText deactivated, as refresh does. */
	public void dispose() {
		this.drawInfo = true;
		if (this.dialogBox != null)
			this.dialogBox.showDetail = true;
		if (this.rewardBox != null)
			this.rewardBox.setFocused(true);
		if (this.listView != null)
			this.listView.visible = true;
		closeDialog();
	}

	/**
	 * Called from showDialog, dispose, refresh and onDialogClosed. Busy is restored even when no
	 * dialog was open.
	 */
	public void closeDialog() {
		if (this.dialog != null) {
			this.dialog.reset();
			this.dialog = null;
		}
		this.dialogOpen = false;
		ScreenManager.setBusy(true);
	}

	private boolean dialogOpen;

	private TaskPanel dialog;

	/**
	 * needsExit takes priority over exitPending. It is not cleared here.
	 */
	private void onDialogClosed() {
		closeDialog();
		if (this.needsExit) {
			returnToGame();
			return;
		}

		if (this.exitPending)
			leaveMainScreen();
	}

	/**
	 * Returns true when refresh should close the dialog and false when a result popup was opened.
	 * That popup replaced this.dialog, so closing it would hide the message. On every tab except
	 * 0, option 0 just closes.
	 */
	private final boolean handleDialogItem() {
		if ((this.dialog.selected == 0) && (this.subCursor != 0))
			return true;
		switch (this.subCursor) {
		case 0:
			switch (this.dialog.selected) {
			case 0:
				String msg;
				if ((msg = this.dataTable.useItem(this.currentRole,
						(Item) this.listView.getSelected())) == null) {
					showPopupText(new String[] { "使用失败！" }, (byte) 1);
				} else {
					showPopupText(new String[] { msg }, (byte) 1);
					// The list is refilled only when the use message begins with the success text,
					// so failure messages leave it unchanged.
					if (msg.startsWith("使用成功"))
						this.listView.updateItems(this.dataTable.getItems(0));
				}
				return false;
			case 1:
				return true;
			case 2:
				if (this.dataTable.removeItem(
						(Item) this.listView.getSelected(), 1)) {
					showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
					this.listView.updateItems(this.dataTable.getItems(0));
				} else {
					showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
				}
				return false;
			default:
				return true;
			}
		// Tab 1 treats option 1 as discard in both the three-option and two-option popups. Any
		// other option closes.
		case 1:
			if (this.dialog.count == 3) {
				switch (this.dialog.selected) {
				case 1:
					if (this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1)) {
						showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
						this.listView.updateItems(this.dataTable.getItems(1));
					} else {
						showPopupText(new String[] { "丢弃失败！" }, (byte) 1);
					}
					return false;
				default:
					return true;
				}
			}
			if (this.dialog.count == 2) {
				switch (this.dialog.selected) {
				case 0:
					return true;
				case 1:
					if (this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1)) {
						showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
						this.listView.updateItems(this.dataTable.getItems(1));
					} else {
						showPopupText(new String[] { "丢弃失败！" }, (byte) 1);
					}
					return false;
				}
			}
			break;
		case 3:
			if (this.dialog.count == 3) {
				switch (this.dialog.selected) {
				case 1:
					// outside the fusion screens this option discards instead
					if ((this.selectedIndex != 33) && (this.selectedIndex != 13))
						break;
					// partyIndex is used as the fusion slot index here, and the replaced item goes
					// back to the bag before one unit of the new one is removed.
					if (this.fusionSlots[this.partyIndex] != null) {
						this.dataTable.addItem(this.fusionSlots[this.partyIndex],
								1);
					}
					this.fusionSlots[this.partyIndex] = ((Item) this.listView
							.getSelected());
					this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1);
					return true;
				case 2:
					break;
				default:
					return true;
				}
				if (this.dataTable.removeItem(
						(Item) this.listView.getSelected(), 1)) {
					showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
					this.listView.updateItems(this.dataTable.getItems(3));
				} else {
					showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
				}
				return false;
			}
			if (this.dialog.count == 2) {
				switch (this.dialog.selected) {
				case 1:
					if (this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1)) {
						showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
						this.listView.updateItems(this.dataTable.getItems(3));
					} else {
						showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
					}
					return false;
				}
			}
			break;
		default:
			// Every tab not handled above, refreshed from its own tab, treats option 1 as discard
			// and any other option as close.
			switch (this.dialog.selected) {
			case 1:
				if (this.dataTable.removeItem(
						(Item) this.listView.getSelected(), 1)) {
					showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
					this.listView.updateItems(this.dataTable.getItems(this.subCursor));
				} else {
					showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
				}
				return false;
			default:
				return true;
			}
		}
		return true;
	}

	/**
	 * Acts only when dialog.mode is 2. Option 0 opens the item list for the current slot, and
	 * option 2 removes the slot's equipment.
	 */
	private final boolean handleUnequipDialog() {
		if (this.dialog.mode == 2) {
			switch (this.dialog.selected) {
			case 0:
				enterMode(20, this.subCursor, 0);
				this.messageScroll = 0;
				break;
			case 1:
				break;
			case 2:
				if (this.dataTable.takeOffProp(this.subCursor,
						this.currentRole)) {
					showPopupText(new String[] { "卸载成功" }, (byte) 1);
				} else {
					showPopupText(new String[] { "卸载失败" }, (byte) 1);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Acts only when dialog.mode is 6. On result 2 it returns to the equipment slots, decrements
	 * GameState.stepCount and refreshes the screen manager. It always asks refresh to close the
	 * dialog.
	 */
	private final boolean handleEquipDialog() {
		if (this.dialog.mode == 6) {
			switch (this.dataTable.tryApplyProp(
					(PropItem) this.listView.getSelected(),
					this.currentRole, true)) {
			case 0:
				showPopupText(new String[] { "不能装备！" }, (byte) 1);

				break;
			case 1:
				showPopupText(new String[] { "等级不够,不能装备！" }, (byte) 1);
				break;
			case 2:
				enterMode(4, 0, 100);
				GameState.stepCount--;
				ScreenManager.refresh();
			}
			return true;
		}
		return true;
	}

	/**
	 * Re-enables the widgets hidden by showPopupText. A dialog in mode 1 is a plain message, so
	 * closing it only runs the exit checks. Otherwise the mode decides how the chosen option is
	 * handled.
	 */
	public void refresh() {
		this.drawInfo = true;
		boolean closeDialog = true;
		if (this.dialogBox != null)
			this.dialogBox.showDetail = true;
		if (this.rewardBox != null) {
			this.rewardBox.setFocused(true);
		}
		if (this.listView != null)
			this.listView.visible = true;
		if(this.dialog.mode == 1){
			onDialogClosed();
			return;
		}
		switch (this.mode) {
		case 1:
			closeDialog = handleDialogItem();
			break;
		case 4:
			closeDialog = handleUnequipDialog();
			break;
		case 20:
			closeDialog = handleEquipDialog();
			break;
		// In mode 24, option 0 of a three-option popup places the item in the current fusion slot
		// only when the picker was opened from fusion. Discarding returns to the item screen on
		// the same tab.
		case 24:
			if (this.dialog.count == 3) {
				if ((this.selectedIndex != 33)
						&& (this.selectedIndex != 13))
					break;
				switch (this.dialog.selected) {
				case 0:
					setFusionSlot(this.choice,
							(Item) this.listView.getSelected(),
							this.selectedIndex == 33 ? 0 : 1);
					closeDialog();
					return;
				case 1:
					if (this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1)) {
						showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
						enterMode(1, this.subCursor, 0);
						return;
					}
					showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
					return;
				}
				break;
			}
			if (this.dialog.count == 2) {
				switch (this.dialog.selected) {
				case 0:
					if (this.dataTable.removeItem(
							(Item) this.listView.getSelected(), 1)) {
						showPopupText(new String[] { "丢弃成功！" }, (byte) 1);
						enterMode(1, this.subCursor, 0);
						return;
					}
					showPopupText(new String[] { "不能丢弃！" }, (byte) 1);
					return;
				}
			}
			break;
		}
		if (closeDialog)
			closeDialog();
	}

	/**
	 * Every press resets the long-press counter. An open dialog takes every key, and the item info
	 * scroll restarts from the top.
	 */
	public boolean keyPressed(int action) {
		this.idleTicks = 0L;
		if (this.dialogOpen) {
			this.dialog.onKeyPressed(action);
			return true;
		}

		this.messageScroll = 0;
		switch (mode) {
		case 0:
			handleMainKey(action);
			break;
		case 1:
			handleItemKey(action);
			return false;
		case 3:
			handleAction(action);
			return true;
		case 4:
			if (this.inPanelMode) {
				if (handlePointKey(action) > 0)
					updateAura();
				return false;
			}
			if (this.inChoice)
				handleDialogKey(action);
			return false;
		case 5:
			handleQuestKey(action);
			return false;
		// Modes 6, 8 and 10 sell and the other shop modes buy. Picking opens the quantity panel
		// and hides the list, and -2 leaves the menu.
		case 6:
		case 8:
		case 10:
			if (!this.inDetail) {
				int index;
				if ((index = this.listView.keyPressed(action)) >= 0) {
					this.inDetail = true;
					this.countSelected = 0;
					this.listView.visible = false;
				} else if (index == -2) {
					returnToGame();
				}
			} else {
				handleTradeKey(action, true, false);
			}
			return false;
		case 7:
		case 9:
		case 11:
		case 43:
		case 44:
		case 45:
		case 66:
		case 67:
			if (!this.inDetail) {
				int index;
				if ((index = this.listView.keyPressed(action)) >= 0) {
					this.inDetail = true;
					this.countSelected = 0;
					this.listView.visible = false;
				} else if (index == -2) {
					if (this.selectedIndex == 42) {
						selectMode(42);
						this.selectedIndex = -1;
					} else {
						returnToGame();
					}
				}
				return true;
			}
			handleTradeKey(action, false, false);
			return false;
		case 13:
		case 33:
			handleFusionMenu(action);
			return false;
		case 14:
			handleSkillKey(action);
			return true;
		case 15:
			handleConfigKey(action);
			return true;
		case 16:
			handlePopupKey(action);
			return false;
		case 17:
			if (this.progressView != null && this.progressView.onKey(action) == -2) {
				enterMode(15, this.partyIndex, 0);
				this.progressView.dispose();
				this.progressView = null;
			}
			break;
		case 20:
			handleEquipItem(action);
			break;
		// Key 18 closes the menu before the list sees it. selectedIndex 21 marks the origin for
		// the screens opened from here.
		case 21: {
			if (action == 18) {
				returnToGame();
				return true;
			}
			int picked = this.dialogBox.handleKey(action);
			this.selectedIndex = 21;
			switch (picked) {
			case 0:
				selectMode(41);
				break;
			case 1:
				selectMode(46);
			}
			break;
		}
		case 24:
		case 31:
			handleSelectKey(action);
			return false;
		case 41:
			if (action == 18) {
				selectMode(21);
				return true;
			}
			this.dialogBox.handleKey(action);
			break;
		case 42:
			if (action == 18) {
				selectMode(21);
				return true;
			}
			// Each purchase entry stores 42 in selectedIndex so backing out of the list returns to
			// this menu.
			switch (this.dialogBox.handleKey(action)) {
			case 0:
				this.selectedIndex = 42;
				selectMode(43);
				break;
			case 1:
				this.selectedIndex = 42;
				selectMode(44);
				break;
			case 2:
				this.selectedIndex = 42;
				selectMode(7);
				break;
			case 3:
				this.selectedIndex = 42;
				selectMode(45);
				break;
			}
			break;
		case 46:
			if (handleHelpKey(action))
				selectMode(21);
			break;
		case 48:
			handleRewardKey(action);
			break;
		case 49:
			handleTaskKey(action);
		}
		return false;
	}

	/**
	 * The mode's screen is drawn first, then the help text and finally any open dialog, so popups
	 * appear above everything.
	 */
	public void paint(Graphics g) {
		switch (this.mode) {
		case 0:
			drawMainMenu(g);
			break;
		case 1:
			drawItemScreen(g);
			break;
		case 3:
			drawAllocationScreen(g);
			break;
		case 4:
			drawRoleDetail(g, 10, 80);
			break;
		case 5:
			drawQuestList(g);
			break;
		case 6:
		case 8:
		case 10:
			this.listView.paint(g);
			if (this.inDetail)
				drawItemPurchase(g, this.countSelected, true, (Item) this.listView.getSelected());
			break;
		case 7:
		case 9:
		case 11:
		case 43:
		case 44:
		case 45:
		case 66:
		case 67:
			this.listView.paint(g);
			if (this.inDetail)
				drawItemPurchase(g, this.countSelected, false, (Item) this.listView.getSelected());
			break;
		case 13:
		case 33:
			drawFusion(g);
			break;
		case 14:
			drawSkillScreen(g);
			break;
		case 15:
			drawSettings(g);
			break;
		case 16:
			drawPopup(g);
			break;
		case 17:
			GameMap.drawBackground(g, 0, 0, 176, 208, 13);
			this.progressView.paint(g);
			break;
		case 20:
		case 24:
		case 31:
			this.listView.paint(g);
			break;
		case 21:
		case 41:
		case 42:
			GameMap.drawPlainBackground(g, 0, 0, 176, 208);
			this.dialogBox.paintMenu(g);
			break;
		case 46:
			drawHelp(g);
			break;
		case 48:
			drawReward(g);
			break;
		case 49:
			drawTask(g);
			break;
		}
		if (this.hasMessage)
			this.messageTimer = GraphicsUtil.drawScrollText(g, 76, 50, 206 - GraphicsUtil.lineHeight,
					this.message, 16777215, this.messageTimer, false);
		if (this.dialogOpen)
			this.dialog.paint(g);
	}

	/**
	 * Popups are modal: the reward box, dialog box and list view are made inactive here and
	 * reactivated in refresh or dispose.
	 */
	public void showPopupText(String[] items, byte type) {
		MessageData msg = new MessageData();
		msg.lines = items;
		msg.style = type;
		// The new TaskPanel replaces any open one. A handler that calls this from refresh must
		// therefore return false, or refresh's final closeDialog would remove the new popup.
		showDialog(msg);
		this.drawInfo = false;
		if (this.rewardBox != null)
			this.rewardBox.setFocused(false);
		if (this.dialogBox != null)
			this.dialogBox.showDetail = false;
		if (this.listView != null)
			this.listView.visible = false;
	}

	/**
	 * idleTicks counts repeat calls since the last press, and the first 19 are ignored. After
	 * that, held keys adjust stat points in mode 3 and quantities or list scrolling in shop modes.
	 * Other modes repeat into the list view when one exists.
	 */
	public boolean handleLongKey(int keyCode) {
		this.idleTicks += 1L;
		if (this.idleTicks < 20L)
			return false;
		switch (this.mode) {
		case 3:
			if (this.inChoice) {
				switch (keyCode) {
				case 15:
					removePoint();
					return true;
				case 16:
					addPoint();
					return true;
				}
			}
			break;
		case 43:
		case 44:
		case 45:
		case 66:
		case 67:
			if (this.inDetail)
				handleTradeKey(keyCode, false, true);
			else
				this.listView.keyPressed(keyCode);

			return false;
		case 6:
		case 8:
		case 10:
			if (this.inDetail)
				handleTradeKey(keyCode, true, true);
			else
				this.listView.keyPressed(keyCode);
			return false;
		case 7:
		case 9:
		case 11:
			if (this.inDetail)
				handleTradeKey(keyCode, false, true);
			else
				this.listView.keyPressed(keyCode);
			return false;
		}
		if (this.listView != null) {
			this.listView.keyPressed(keyCode);
			return true;
		}
		return false;
	}

	/**
	 * classIndex selects one of four aura sprites, each loaded with uiImages[16+classIndex]. A
	 * negative index loads nothing. subCursor values above 5 are reset to 0.
	 */
	private void updateAura() {
		if (this.auraSprites == null)
			this.auraSprites = new MapSprite[4];
		if ((this.currentRole.classIndex >= 0)
				&& (this.auraSprites[this.currentRole.classIndex] == null)) {
			this.auraSprites[this.currentRole.classIndex] = new MapSprite("/res/ui/guang.sprite", GameMap.uiImages[16
							+ this.currentRole.classIndex]);
		}
		if (this.subCursor > 5)
			this.subCursor = 0;
	}

	/**
	 * Left column: five base stats read from stats[i+1][0]. On the active row, a left arrow
	 * appears when points were added since the snapshot, and a right arrow when free points
	 * remain. The frames are 68 and 88 px wide and 208-y-25 px high.
	 */
	private void drawStats(Graphics g, int x, int y) {
		int ww = 68;
		int hh = 208 - (y - 0) - 20 - 5;
		y += 5;
		x += 5;
		GameState.panelPainter.drawFramed(g, x - 5, y - 5, ww, hh);
		GameState.panelPainter.drawFramed(g, ww + x - 5, y - 5, 88, hh);
		int imgHeight = this.buttonImages[6].getHeight() / 12;
		for (int i = 0; i < 5; i++) {
			GraphicsUtil.drawClip(g, this.buttonImages[6], x, y,
					this.buttonImages[6].getWidth(), imgHeight, i, 0);
			int value = this.currentRole.stats[(i + 1)][0];

			int edge = GraphicsUtil.drawNumber(g, this.numberImages[2],
					value, x + this.buttonImages[6].getWidth() + 10 + 1, y
							+ (imgHeight - this.numberImages[2].getHeight()) / 2, 11);
			if ((this.subCursor == i) && (this.inChoice)) {
				if (this.currentRole.getStatDelta(i) > 0)
					GraphicsUtil.drawClip(g, this.uiImages[7], x
							+ this.buttonImages[6].getWidth() + 5, y
							+ (imgHeight - this.uiImages[7].getHeight()) / 2, this.uiImages[7].getWidth() >> 1,
							this.uiImages[7].getHeight(), 0, 1);
				if (this.currentRole.getFreePoints() > 0)
					GraphicsUtil.drawClip(g, this.uiImages[7], edge + 2, y
							+ (imgHeight - this.uiImages[7].getHeight()) / 2, this.uiImages[7].getWidth() >> 1,
							this.uiImages[7].getHeight(), 1, 1);
			}
			y += imgHeight + 5;
		}
		x += ww;
		// Rewinds y by the five left rows so the right column starts at the same height.
		y -= 5 * (imgHeight + 5);
		for (int i = 5; i < 12; i++) {
			GraphicsUtil.drawClip(g, this.buttonImages[6], x, y,
					this.buttonImages[6].getWidth(), imgHeight, i, 0);
			int extra = 0;
			int attr = 0;
			switch (i) {
			case 5:
				attr = this.currentRole.getAttack();
				extra = this.currentRole.getSnapshotAttack();
				break;
			case 6:
				attr = this.currentRole.getDefense();
				extra = this.currentRole.getSnapshotDefense();
				break;
			case 7:
				attr = this.currentRole.getMagicAttack();
				extra = this.currentRole.getSnapshotMagicAttack();
				break;
			case 8:
				attr = this.currentRole.getMagicDefense();
				extra = this.currentRole.getSnapshotMagicDefense();
				break;
			case 9:
				attr = this.currentRole.getRawDodge();
				extra = this.currentRole.getSnapshotRawDodge();
				break;
			case 10:
				attr = this.currentRole.getDodge();
				extra = this.currentRole.getSnapshotDodge();
				break;
			case 11:
				attr = this.currentRole.getCrit();
				extra = this.currentRole.getSnapshotCrit();
			}
			// Shows the snapshot value. If the current value is higher, frame 10 of the 11-frame
			// numberImages[3] strip and the difference follow. With a snapshot attack of 40 and a
			// current attack of 46, it draws 40, that frame and 6.
			int edge = GraphicsUtil.drawNumber(g, this.numberImages[2], extra, x
					+ this.buttonImages[6].getWidth() + 3, y
					+ (imgHeight - this.numberImages[2].getHeight()) / 2, 11);
			if (attr - extra > 0) {
				GraphicsUtil.drawClip(
						g,
						this.numberImages[3],
						edge + 1,
						y
								+ (imgHeight - this.numberImages[3].getHeight())
								/ 2,
						this.numberImages[3].getWidth() / 11,
						this.numberImages[3].getHeight(), 10, 1);
				GraphicsUtil.drawNumber(g, this.numberImages[3], attr - extra,
						edge + 1 + this.numberImages[3].getWidth()
								/ 11 - 1, y
								+ (imgHeight - this.numberImages[3].getHeight())
								/ 2, 11);
			}
			y += imgHeight + 1;
		}
	}

	/**
	 * Draws the portrait and the role's name image, both chosen by toIndex(roleId), then HP, MP
	 * and experience bars. The strip below shows the level, then free points in mode 3, skill
	 * points in mode 14, and otherwise usedCount through drawCostLine.
	 */
	private final void drawRoleHeader(Graphics g, int x, int y) {
		int left = x;
		y++;
		int top = y;
		GraphicsUtil.drawFrame(g, this.frameSprite, left, top, 7);
		GraphicsUtil.drawClip(g, this.uiImages[1],
				left + (this.frameSprite.frameWidth(7, 0) - this.uiImages[1].getWidth() / 3) / 2, top + 2,
				this.uiImages[1].getWidth() / 3, this.uiImages[1].getHeight(), toIndex(this.currentRole.roleId), 1);
		GraphicsUtil.drawClip(g, this.uiImages[5],
				left + (this.frameSprite.frameWidth(7, 0) - this.uiImages[5].getWidth()) / 2,
				top + 4 + this.uiImages[1].getHeight(), this.uiImages[5].getWidth(),
				this.uiImages[5].getHeight() / 3, toIndex(this.currentRole.roleId), 0);
		// The side arrows only appear while a party member is being chosen, and their tick is kept
		// in arrowFrame.
		if (this.inPanelMode) {
			this.arrowFrame = drawArrows(g, left, left + this.frameSprite.frameWidth(7, 0) - 3,
					top + 7 + (this.uiImages[1].getHeight() - this.uiImages[0].getHeight()) / 2,
					this.uiImages[0], this.arrowFrame);
		}
		top += 5;
		int barX = left + (this.frameSprite.frameWidth(7, 0) + 5);
		GraphicsUtil.drawClip(g, this.uiImages[2], barX, top, this.uiImages[2].getWidth(),
				this.uiImages[2].getHeight() >> 1, 0, 0);
		GraphicsUtil.drawBar(g, barX + this.uiImages[2].getWidth() + 2, top - 1, 83, 17, 18, 19, 14, 15, 16,
				this.frameSprite, this.numberImages[0], this.currentRole.getMaxHp(), this.currentRole.getCurrentHp());
		top += this.frameSprite.frameHeight(14, 0) + 3;
		GraphicsUtil.drawClip(g, this.uiImages[2], barX, top, this.uiImages[2].getWidth(),
				this.uiImages[2].getHeight() >> 1, 1, 0);
		GraphicsUtil.drawBar(g, barX + this.uiImages[2].getWidth() + 2, top - 1, 83, 23, 24, 25, 20, 21, 22,
				this.frameSprite, this.numberImages[0], this.currentRole.getMaxMp(), this.currentRole.getCurrentMp());
		top += this.frameSprite.frameHeight(21, 0) + 3;
		g.drawImage(this.uiImages[6], barX, top, 0);
		GraphicsUtil.drawBar(g, barX + (2 + this.uiImages[6].getWidth()), top, 83, -1, 29, -1, 26, 27, 28,
				this.frameSprite, this.numberImages[0], this.currentRole.getExpToNext(), this.currentRole.getExp());
		int infoY = y + this.frameSprite.frameHeight(7, 0) + 2;
		GameState.panelPainter.drawFramed(g, 10, infoY, 156, 16);
		x += 5;
		g.drawImage(this.uiImages[3], x, infoY + (16 - this.uiImages[3].getHeight()) / 2, 0);
		int infoX = GraphicsUtil.drawNumber(g, this.numberImages[0], this.currentRole.getLevel(),
				x + this.uiImages[3].getWidth(), infoY + (16 - this.numberImages[0].getHeight()) / 2 + 1, 11) + 5;
		infoX += 10;
		switch (this.mode) {
		case 3:
			g.drawImage(this.uiImages[4], infoX, infoY + (16 - this.uiImages[4].getHeight()) / 2, 0);
			GraphicsUtil.drawNumber(g, this.numberImages[2], this.currentRole.getFreePoints(),
					infoX + this.uiImages[4].getWidth() + 5, infoY + (16 - this.numberImages[2].getHeight()) / 2, 11);
			return;
		case 14:
			g.drawImage(this.uiImages[4], infoX, infoY + (16 - this.uiImages[4].getHeight()) / 2, 0);
			GraphicsUtil.drawNumber(g, this.numberImages[2], this.currentRole.getSkillPoints(),
					infoX + this.uiImages[4].getWidth() + 5, infoY + (16 - this.numberImages[2].getHeight()) / 2, 11);
			return;
		default:
			drawCostLine(g, infoX, infoY - 1, this.dataTable.usedCount, this.iconSprite, this.numberImages[2]);
			return;
		}
	}

	// draws a pair of left/right arrows that move outwards every half cycle of 12 ticks
	public static final int drawArrows(Graphics g, int leftX, int rightX, int y, Image image, int tick) {
		// The caller stores the returned tick. Ticks 1 to 5 draw the arrows at the given x, and
		// ticks 6 to 11 draw them 3 px further out on each side.
		tick++;
		if (tick % 12 < 6) {
			GraphicsUtil.drawClip(g, image, leftX, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
			GraphicsUtil.drawClip(g, image, rightX, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
		} else {
			GraphicsUtil.drawClip(g, image, leftX - 3, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
			GraphicsUtil.drawClip(g, image, rightX + 3, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
		}
		return tick;
	}

	/**
	 * Draws icon frame 59 and the amount 15 px to its right, centred in 16 px. Callers use the
	 * returned value as the x where the next element starts.
	 */
	public static final int drawCostLine(Graphics g, int x, int y, int amount, MapSprite sprite, Image digits) {
		GraphicsUtil.drawFrame(g, sprite, x, y, 59);
		return GraphicsUtil.drawNumber(g, digits, amount, x + 15, y + (16 - digits.getHeight()) / 2, 11);
	}

	/**
	 * With a line height of 12 the panel is 6*14+10=94 px high. Its top is (208-94-20)>>1=47,
	 * because the shift binds after the subtractions. type true means selling, and prices come
	 * from calcValue.
	 */
	public static final void drawItemPurchase(Graphics g, int quantity,
			boolean type, Item classes) {
		int backHeight = 6 * (2 + GraphicsUtil.lineHeight) + 10;
		int backWidth = 120;
		int x = 28;
		int y = 208 - backHeight - 20 >> 1;
		int price = classes.price;

		GameState.panelPainter.drawFramed(g, x, y, backWidth, backHeight);

		y += 10;
		g.setColor(16777215);
		g.drawString("单价:  " + ActionHelper.calcValue(price, type, 0, 100), x + 10, y, 0);
		y += 2 + GraphicsUtil.lineHeight;

		g.drawString("数量:  ", x + 10, y, 0);
		int countX = x + 10 + GraphicsUtil.font.stringWidth("数量:  ");
		// The decrease arrow appears only above 0, and the increase arrow only while canUseSlot
		// allows another step.
		if (quantity > 0) {
			GraphicsUtil.drawClip(g, GameMap.uiImages[8], countX, y
					+ (GraphicsUtil.lineHeight - GameMap.uiImages[8].getHeight())
					/ 2, GameMap.uiImages[8].getWidth() / 2,
					GameMap.uiImages[8].getHeight(), 0, 1);
			countX += GameMap.uiImages[8].getWidth() / 2 + 5;
		}
		g.drawString(quantity + "", countX, y, 0);
		if (canUseSlot(type, quantity, classes))
			GraphicsUtil.drawClip(
					g,
					GameMap.uiImages[8],
					countX
							+ GraphicsUtil.font.stringWidth("" + quantity) + 5,
					y
							+ (GraphicsUtil.lineHeight - GameMap.uiImages[8]
									.getHeight()) / 2,
					GameMap.uiImages[8].getWidth() / 2,
					GameMap.uiImages[8].getHeight(), 1, 1);
		y += 2 + GraphicsUtil.lineHeight;
		g.drawString(
				"总价:  "
						+ ActionHelper.multiply(ActionHelper.calcValue(price, type, 0, 100), quantity), x + 10, y,
				0);
		y += 2 + GraphicsUtil.lineHeight;
		drawCostLine(g, x + 10, y,
				GameState.bag.usedCount, GameMap.iconSprite, GameMap.numberImages[2]);
		y += 2 + GraphicsUtil.lineHeight;
		// The shortage warning is shown only when buying and the bag's usedCount is below the
		// total price.
		if (!type && GameState.bag.usedCount < ActionHelper.multiply(ActionHelper.calcValue(price, type, 0, 100), quantity)) {
			g.setColor(16711680);
			g.drawString("余额不足！",
					x + 10
							+ (backWidth - g.getFont().stringWidth("余额不足！")) / 2,
					y, 0);
		}
		y += 2 + GraphicsUtil.lineHeight;
		g.setColor(16777215);
		g.drawString("确定", x + 5, y, 0);
		g.drawString("返回", x + backWidth - GraphicsUtil.font.stringWidth("取消") - 5, y,
				0);
	}

	/**
	 * Leaving the menu is left entirely to the host map.
	 */
	public void returnToGame() {
		this.host.closeMenu();
	}
}
