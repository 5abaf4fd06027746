/*
 * Moves the hero to another map through an exit point once its entry conditions hold. Kind 0 is an
 * animated marker and kind 1 an unseen area, both entered on contact; kind 2 is a labelled area
 * entered with key 19 while touching it. canEnter runs the checks in a fixed order. On the first
 * failure it shows a message and pushes the hero back. On success, applyDestination writes the
 * target into GameMap's static next fields before the scene loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwitchPoint extends MapSprite implements MapObject {
	public int mapX;
	public int mapY;
	public int destMap;
	public int destDir;
	public int destX;
	public int destY;
	/**
	 * Condition lists; null when unset, which makes their check pass. loadState fills them.
	 */
	public int[] blockingMissions;
	public int[] requiredMissions;
	public int[] blockedScenes;
	public int[][] requiredGoods;
	public int[][] requiredEquipment;
	public int[] requiredStates;
	public int[] requiredGrade;
	private String blockReason;
	private int kind;

	private int idleFrames = 0;
	private GameMap game;
	private static Image frameImage;
	private static Image wordsImage;
	private static Image wordsAltImage;
	private int frameIndex = -1;
	public boolean touched;
	private boolean shouldRender = true;
	/**
	 * Read from the byGame key and compared with GameState.pickCount in canEnter.
	 */
	private int requiredPlays;

	public final void loadState(int stateId) {
		if (GameState.testMode) {
			return;
		}
		ConfigFile stateInput = ConfigFile
				.load((new StringBuffer()).append("/res/data/switchPoint/state")
						.append(stateId).append(".txt").toString());
		if (stateInput == null) {
			return;
		}

		String[] stateLines;

		if ((stateLines = GraphicsUtil
				.split(stateInput.text.toString(), "\r\n")) != null) {
			// Each line's prefix chooses which key to read, so a key is parsed only if some line
			// starts with its name.
			for (int i = 0; i < stateLines.length; i++) {
				if (stateLines[i].startsWith("completeMission"))
					blockingMissions = stateInput.getInts("completeMission");
				else if (stateLines[i].startsWith("getMission"))
					requiredMissions = stateInput.getInts("getMission");
				else if (stateLines[i].startsWith("film"))
					blockedScenes = stateInput.getInts("film");
				else if (stateLines[i].startsWith("goods"))
					requiredGoods = GraphicsUtil.toIntArrays(stateInput
							.readLines("goods"));
				else if (stateLines[i].startsWith("equipment"))
					requiredEquipment = GraphicsUtil.toIntArrays(stateInput
							.readLines("equipment"));
				else if (stateLines[i].startsWith("grade"))
					requiredGrade = stateInput.getInts("grade");
				else if (stateLines[i].startsWith("byGame"))
					requiredPlays = stateInput.getInt("byGame");

			}

		}
	}

	/**
	 * Called from onTouch, so the animation advances with each contact check.
	 */
	public final void tick() {
		if (kind == 0) {
			idleFrames++;
			if (idleFrames > 0) {
				idleFrames = 0;
				super.tick();
			}
		} else {
			super.tick();
		}
	}

	public SwitchPoint(GameMap g, Image sheet, int type, int x, int y, int map,
			int destX, int destY, int direction, int stateId) {
		// Kind 0 uses 34 by 32 frames; other kinds treat the whole blank area image as one frame.
		super(sheet, type == 0 ? 34 : sheet.getWidth(), type == 0 ? 32 : sheet.getHeight());
		game = g;
		mapX = x;
		mapY = y;
		destMap = map;
		this.destX = destX;
		this.destY = destY;
		destDir = direction;
		setPosition(x, y);
		kind = type;
		setVisible(true);

		// loadAll passes -1 when no state id is given, so no conditions load.
		if (stateId > 0) {
			loadState(stateId);
		}

	}

	private final void drawFrame(Graphics g, int cameraX, int cameraY) {
		Image wordsSource;
		if (frameIndex < 0) {
			return;
		}

		// Only kind 2 with a frame index draws here. It draws the frame twice, 20 apart, then row
		// frameIndex of a 15-row words strip, centred and shifted 10 right; contact swaps in
		// words.png. A 40 by 20 frame and 30 by 150 strip place it 15 right, 5 down.
		if (kind == 2) {
			wordsSource = wordsAltImage;
			if (touched) {
				wordsSource = wordsImage;
			}
			g.setClip(0, 0, 176, 208);
			g.drawImage(frameImage, mapX - cameraX, mapY - cameraY, 0);
			g.drawImage(frameImage, mapX + 20 - cameraX, mapY - cameraY, 0);
			GraphicsUtil.drawClip(g, wordsSource, mapX - cameraX
					+ (frameImage.getWidth() - wordsImage.getWidth())
					/ 2 + 10, mapY - cameraY
					+ (frameImage.getHeight() - wordsImage.getHeight() / 15)
					/ 2, wordsImage.getWidth(), wordsImage.getHeight() / 15,
					frameIndex, 0);
		}

	}

	public final boolean handleKey(int keyCode, Hero player) {
		// Returns true even when entry is refused, so the key is consumed.
		if (keyCode == 19 && kind == 2
				&& player.canTouch(this)) {
			if (canEnter(player)) {
				ScreenManager.keyHeld = 0;
				applyDestination(player);
				game.loadScene();
			}

			return true;
		}
		return false;
	}

	public final boolean onTouch(Hero player) {
		tick();

		if (player.canTouch(this)) {
			// Kind 2 only records contact for its label; other kinds enter at once, clearing every
			// map flag, including those defeated enemies set.
			if (kind == 2) {
				touched = true;
			} else {
				if (canEnter(player)) {
					ScreenManager.keyHeld = 0;
					applyDestination(player);
					for (int i = 0; i < game.flags.length; i++) {
						game.flags[i] = 0;
					}
					game.loadScene();
					return true;
				} else {
					return false;
				}

			}
		} else {
			touched = false;
		}
		return false;
	}

	private final boolean checkBlockingMissions() {
		if (blockingMissions == null) {
			return true;
		}

		// Fails on a listed mission that is active but not done, naming it in blockReason.
		for (int i = 0; i < blockingMissions.length; ++i)
			if (GameState.quests.isActive(blockingMissions[i])
					&& !GameState.quests.isDone(blockingMissions[i])) {
				blockReason = (new StringBuffer()).append("未完成任务：")
						.append(GameState.quests.getMission(blockingMissions[i]).name).toString();

				return false;
			}

		return true;
	}

	private final boolean checkRequiredMissions() {
		if (requiredMissions == null) {
			return true;
		}

		for (int i = 0; i < requiredMissions.length; ++i) {
			// Fails on the first listed mission not yet active.
			if (!GameState.quests.isActive(requiredMissions[i])) {
				blockReason = (new StringBuffer()).append("未获得任务：")
						.append(GameState.quests.getMission(requiredMissions[i]).name).toString();
				return false;
			}
		}

		return true;
	}

	private final boolean checkBlockedScenes() {
		if (blockedScenes == null) {
			return true;
		}

		if (GameState.sceneId < 0) {
			return true;
		}

		for (int i = 0; i < blockedScenes.length; i++)
			if (GameState.sceneId == blockedScenes[i]) {
				return false;
			}

		return true;
	}

	private final boolean checkRequiredGrade() {
		if (requiredGrade == null) {
			return true;
		}

		// The lead party member must reach every listed level; the message shows only the first.
		for (int i = 0; i < requiredGrade.length; i++)
			if (GameState.party.getHero(GameState.party.members[0]).getLevel() < requiredGrade[i]) {
				return false;
			}

		return true;
	}

	private final boolean checkRequiredStates() {
		if (requiredStates == null) {
			return true;
		}

		// Pairs of state id and value: [3, 1, 7, 0] needs state 3 at 1 and state 7 at 0; an odd
		// trailing entry is ignored.
		for (int i = 0; i < requiredStates.length >> 1; i++) {
			IntValue state = GameState.findState(requiredStates[i * 2]);
			if (state.value != requiredStates[(i * 2) + 1]) {
				return false;
			}
		}

		return true;
	}

	private final boolean checkRequiredGoods() {
		if (requiredGoods == null) {
			return true;
		}

		ItemBag bag = GameState.bag;
		for (int i = 0; i < requiredGoods.length; i++) {
			if (bag.getCount(requiredGoods[i][0], requiredGoods[i][1]) < requiredGoods[i][2]) {
				return false;
			}
		}

		return true;
	}

	private final boolean checkRequiredEquipment() {
		if (requiredEquipment == null) {
			return true;
		}

		ItemBag bag = GameState.bag;
		for (int i = 0; i < requiredEquipment.length; i++) {
			// Columns 0 to 3 go to countRecords; column 6 is the minimum count.
			if (bag.countRecords(requiredEquipment[i][0], requiredEquipment[i][1], requiredEquipment[i][2], requiredEquipment[i][3]) < requiredEquipment[i][6]) {
				return false;
			}
		}

		return true;
	}

	private final void applyDestination(Hero player) {
		// Only statics are written; the scene changes when the caller runs game.loadScene.
		GameMap.nextX = destX;
		GameMap.nextY = destY;
		GameMap.nextDir = destDir;
		GameMap.nextMap = destMap;
	}

	private final boolean canEnter(Hero player) {
		// Order decides which message shows: grade, required missions, blocking missions, scenes,
		// equipment, goods, states; each mission check sets blockReason just before failing.
		if (!checkRequiredGrade()) {
			game.showMessage(new String[] { (new StringBuffer()).append("等级未达到").append(requiredGrade[0]).append(" 不能进入").toString() });
			repelPlayer(player);
			return false;
		} else if (!checkRequiredMissions()) {
			game.showMessage(new String[] { (new StringBuffer()).append(blockReason).append(" 不能进入").toString() });
			repelPlayer(player);
			return false;
		} else if (!checkBlockingMissions()) {
			game.showMessage(new String[] { (new StringBuffer()).append(blockReason).append(" 不能进入").toString() });
			repelPlayer(player);
			return false;
		} else if (!checkBlockedScenes()) {
			game.showMessage(new String[] { "暂时不能进入" });
			repelPlayer(player);
			return false;
		} else if (!checkRequiredEquipment()) {
			game.showMessage(new String[] { "不能进入" });
			repelPlayer(player);
			return false;
		} else if (!checkRequiredGoods()) {
			game.showMessage(new String[] { "不能进入" });
			repelPlayer(player);
			return false;
		} else if (!checkRequiredStates()) {
			game.showMessage(new String[] { "不能进入!" });
			repelPlayer(player);
			return false;
		} else if (!GameState.extraUnlocked
				&& GameState.pickCount < requiredPlays && 41 == GameState.sceneId) {
			repelPlayer(player);
			game.showMessage(
					new String[] { "访烟究竟遇到了什么危险？邓忠有什么不为人知的秘密？神秘白衣人究竟是正是邪？到底谁才是幕后黑手？您只需支付两元，就可以开通后续剧情，揭开惊天秘密。（注：剧情收费仅此一处，重新游戏无需重复购买）。" },
					(byte) 6);
			game.openShop(new int[] { 5 });
			return false;

		} else {
			return true;
		}
	}

	public static final SwitchPoint[] loadAll(GameMap g, int mapId) {
		try {
			SwitchPoint[] switchPoints;
			ConfigFile in = ConfigFile
					.load((new StringBuffer()).append("/res/data/switchPoint/")
							.append(mapId).append(".txt").toString());
			int[] fields = null;
			Image switchPointImage = null;
			switchPoints = new SwitchPoint[in.getInt("count")];

			for (int i = 0; i < switchPoints.length; ++i) {
				// Keys are indexes. Fields: kind, x, y, target map, target x and y, direction.
				// Kinds 1 and 2 add width and height at 7 and 8, kind 2 a label frame at 9; the
				// state id comes last. Other kinds leave null entries.
				if ((fields = in.getInts((new StringBuffer()).append("")
						.append(i).toString()))[0] == 0) {
					if (switchPointImage == null) {
						switchPointImage = GraphicsUtil
								.loadImage("/res/map/misc/point.png");
					}
					switchPoints[i] = new SwitchPoint(g, switchPointImage,
							fields[0], fields[1], fields[2], fields[3],
							fields[4], fields[5], fields[6],
							fields.length > 7 ? fields[7] : -1);
				} else if (fields[0] == 1) {
					Image areaImage = Image
							.createImage(fields[7], fields[8]);
					switchPoints[i] = new SwitchPoint(g, areaImage, fields[0],
							fields[1], fields[2], fields[3], fields[4],
							fields[5], fields[6], fields.length > 9 ? fields[9]
									: -1);
				} else if (fields[0] == 2) {
					Image areaImage = Image
							.createImage(fields[7], fields[8]);
					switchPoints[i] = new SwitchPoint(g, areaImage, fields[0],
							fields[1], fields[2], fields[3], fields[4],
							fields[5], fields[6], fields.length > 10 ? fields[10]
									: -1);
					switchPoints[i].frameIndex = fields[9];
					if (frameImage == null) {
						frameImage = GraphicsUtil.loadImage("/res/map/frame.png");
						wordsImage = GraphicsUtil.loadImage("/res/map/words.png");
						wordsAltImage = GraphicsUtil.loadImage("/res/map/words1.png");

					}
				}
			}

			in.close();

			return switchPoints;
		} catch (Exception e) {
			return null;
		}
	}

	private final void repelPlayer(Hero player) {
		// Pushes the hero 16 pixels on an axis chosen by dir and sets state 4; other dir values do
		// nothing.
		switch (player.dir) {
		case 0:
			player.moveBy(0, -16);
			player.setState((byte) 4);
			break;
		case 1:
			player.moveBy(0, 16);
			player.setState((byte) 4);
			break;
		case 2:
			player.moveBy(16, 0);
			player.setState((byte) 4);
			break;
		case 3:
			player.moveBy(-16, 0);
			player.setState((byte) 4);
			break;
		}

	}

	public final void render(Graphics g) {

		if (!visible) {
			return;
		}

		if (!shouldRender) {
			return;
		}

		// Kind 0 draws its sprite; kind 1 draws nothing, and kind 2 only its label.
		if (kind == 0) {
			super.drawBase(g);
		}

		drawFrame(g, GameMap.cameraX, GameMap.cameraY);

	}

	/**
	 * Must run before render, which skips drawing when the bounds miss the viewport.
	 */
	public final void updateVisibility(Camera viewport) {
		if (!visible) {
			shouldRender = false;
		} else {
			int left = x;
			int top = y;
			int width = getWidth();
			int height = getHeight();
			shouldRender = GraphicsUtil.intersects(viewport.bounds, left, top, width, height);
		}
	}

	public final MapSprite asSprite() {
		return this;

	}

	public final int getKind() {
		return 0;
	}

	public final int getPriority() {
		// Bottom edge of the sprite.
		return y + getHeight();

	}

	public final boolean isActive() {
		return shouldRender;
	}

	public final boolean isInView() {
		return shouldRender;
	}
}
