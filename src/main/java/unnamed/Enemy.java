/*
 * Runs a map enemy through a small state machine: it waits at its spawn, chases the hero once
 * close, and on contact sets its map flag, grants loot and refreshes flags. When the map signals a
 * retreat it walks home instead. updateAi runs one step per call and also advances animation
 * through tick. updateVisibility must run before render, since render and isActive read the inView
 * it sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends MapSprite implements MapObject {
	/**
	 * 0 idle, 1 chasing, 2 defeated, 3 returning home; changed only in updateAi.
	 */
	private int state;
	private GameMap game;
	private Vector2 steering;
	private int spawnX;

	// home x
	private int spawnY;
	// home y

	private int speed;

	/**
	 * Slot in game.flags that is set to 1 when the hero touches this enemy.
	 */
	public int index;
	private int[] commonDrops;
	private int[] rareDrops;

	/**
	 * Guards dropLoot so loot is granted once, although state 2 calls it on every update.
	 */
	private boolean dropped;
	public int moveCounter = 0;

	private boolean inView = true;

	public Enemy(GameMap g, int x, int y, int flagIndex, int[] common,
			int[] rare, Image sheet, int frameWidth, int frameHeight) {
		super(sheet, frameWidth, frameHeight);
		dropped = false;
		game = g;
		steering = new Vector2();
		setPosition(x, y);
		speed = 3;
		spawnX = x;

		spawnY = y;
		index = flagIndex;
		commonDrops = common;
		rareDrops = rare;
		// Collision covers only the lower half of the frame.
		setCollisionBox(0, frameHeight >> 1, frameWidth, frameHeight >> 1);
	}

	public final void tick() {
		// Post-increment compares the old value, so old values 0 and 1 pass and the third call
		// advances the animation and resets.
		if (moveCounter++ > 1) {
			moveCounter = 0;
			super.tick();
		}
	}

	public final void updateAi() {
		tick();

		switch (state) {
		case 0:
			if (game.player.visible) {
				int dx = game.player.getLeft(0)
						- getLeft(0);
				int dy = game.player.getTop(0) - getTop(0);

				// Compares the manhattan distance between the two top-left corners with 50; both
				// the hero and this enemy must be visible.
				if (Vector2.manhattan(Math.abs(dx), Math.abs(dy)) <= 50) {
					if (visible) {
						state = 1;
						return;
					}

				}

			}
			break;
		case 1:
			steering.setTarget(game.player.getLeft(0), game.player.getTop(0));
			steering.setOrigin(getLeft(0), getTop(0));
			steering.setLimit(speed, speed);
			// The steering from this enemy to the hero is limited by speed (3) before its
			// components become the move.
			steering.clamp(steering.magnitude());
			moveBy(steering.getX(), steering.getY());

			if (game.player.canTouch(this)) {
				game.flags[index] = 1;
				state = 2;
				dropLoot();
				game.refreshFlags();
			}
			if (GameMap.retreat) {
				state = 3;
				return;
			}
			break;
		case 2:
			dropLoot();
			game.refreshFlags();
			return;

		case 3:
			// Within 10 of home the enemy snaps onto its spawn and goes idle, so it can start
			// chasing again.
			if (Vector2.manhattan(spawnX - x, spawnY
					- y) <= 10) {
				setPosition(spawnX, spawnY);
				state = 0;
				return;
			}

			steering.setTarget(spawnX, spawnY);
			steering.setOrigin(x, y);

			steering.setLimit(speed + 2, speed + 2);

			steering.clamp(steering.magnitude());

			moveBy(steering.getX(), steering.getY());

			if (game.player.canTouch(this)) {
				// Caught while returning: the loot comes on the next update through state 2.
				game.flags[index] = 1;
				state = 2;
			}
		}

	}

	public final void dropLoot() {
		if (dropped)
			return;
		dropped = true;
		int count = 0;
		int rareCount = 0;

		// A solo party always gets one common item and no rare ones; larger parties get 1 to 3
		// items, one of them rare when chance(30) succeeds, or two on chance(1).
		if (GameState.party.members.length < 2) {
			if (GraphicsUtil.chance(10))
				count = 1;
			else
				count = 1;
		} else {
			count = GraphicsUtil.randomInt(1, 3);
		}

		if (!GraphicsUtil.chance(30) || GameState.party.members.length < 2) {
			rareCount = 0;
		} else {
			if (GraphicsUtil.chance(1))
				rareCount = 2;
			else
				rareCount = 1;
			for (int i = 0; i < rareCount; ++i) {
				Constants.grantItem(
						rareDrops[GraphicsUtil.randomIndex(rareDrops.length)], 0);
			}
		}

		// Rare items count toward the total: count 2 with rareCount 1 grants one common item.
		for (int i = 0; i < count - rareCount; ++i) {
			Constants.grantItem(
					commonDrops[GraphicsUtil.randomInt(0, commonDrops.length - 1)], 0);
		}
		game.retreatDone();
	}

	public static final Enemy[] loadAll(GameMap g, int map) {
		Enemy[] enemies = null;
		ConfigFile in = null;
		try {
			in = ConfigFile.load((new StringBuffer()).append("/res/emeny/")
					.append(map).append(".txt").toString());
			int count = 0;
			int[] fields = null;
			// A zero count yields null, as does any NullPointerException while loading.
			if ((count = in.getInt("count")) == 0) {
				return null;
			}

			enemies = new Enemy[count];
			int[] common = in.getInts("id");
			int[] rare = in.getInts("l");
			Image sheet = GraphicsUtil.loadImage("/res/map/eff/effect2.png");
			for (int i = 0; i < enemies.length; ++i) {
				// Each key e0, e1, ... holds x, y and the flag index; a frame is a quarter of the
				// sheet width.
				fields = in.getInts((new StringBuffer()).append("e").append(i)
						.toString());
				enemies[i] = new Enemy(g, fields[0], fields[1],
						fields[2], common, rare, sheet, sheet.getWidth() >> 2,
						sheet.getHeight());
			}

		} catch (NullPointerException e) {
			return null;
		}

		return enemies;
	}

	public final void render(Graphics g) {
		if (!visible) {
			return;
		}

		if (!inView) {
			return;
		}

		super.drawBase(g);
	}

	public final void updateVisibility(Camera viewport) {
		if (!visible) {
			inView = false;
		} else {
			int left = x;
			int top = y;
			int width = getWidth();
			int height = getHeight();
			inView = GraphicsUtil.intersects(viewport.bounds, left, top, width, height);
		}
	}

	public final MapSprite asSprite() {
		return this;

	}

	public final int getKind() {
		return 1;

	}

	public final int getPriority() {
		return 0;
	}

	public final boolean isActive() {
		return inView;
	}

	public final boolean isInView() {
		return inView;
	}
}
