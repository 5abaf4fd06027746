/*
 * Lays out and draws two sections of item slots, bag items the hero must hold and shop items on
 * offer, with one cursor moving through both as a single list. addSection must build positions for
 * each non-null section before paint runs. check must compare the bag section with an ItemBag
 * before paint shows info for a bag slot. keyPressed moves the selection and toggles focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGrid {
	/**
	 * Index into the combined list, bag first: with 3 bag items, index 4 is shopItems[1].
	 */
	private int selected;
	private MapSprite owner;
	// MapSprite owner for rendering item
	private MapSprite frame;
	private AnimatedSprite cursor;

	// cursor sprite
	public Item[] bagItems;

	// bag items
	private boolean[] bagOwned;
	public Item[] shopItems;

	// shop items
	private int[][] bagPositions;
	private int[][] shopPositions;

	// positions
	private int scrollOffset;
	/**
	 * True only when check found every bag item in sufficient number; it picks the shop status
	 * line.
	 */
	public boolean allAffordable = false;
	public int originX;
	public int originY;
	public int areaWidth;
	public int areaHeight;
	private boolean focused;
	private boolean confirmable;
	private int itemWidth;

	// item width from the icon sheet
	private int itemHeight;

	// item height from the icon sheet
	private static Image slotImage = GameMap.numberImages[0];
	private static int columnGap = 10;
	private static int rowGap = 5;

	public ItemGrid(MapSprite frame, MapSprite spriteSheet, int originX,
			int originY, int areaWidth, int areaHeight) {
		this.areaWidth = areaWidth;
		this.originX = originX;
		this.originY = originY;
		this.areaHeight = areaHeight;
		this.frame = frame;
		this.owner = spriteSheet;
		itemWidth = spriteSheet.getWidth();
		itemHeight = spriteSheet.getHeight();
		// This is GameMap's animation object, so the delay and start set here reach every holder
		// of it.
		cursor = GameMap.selectAnimation;
		cursor.frameDelay = 100;
		cursor.start();
	}

	public final int keyPressed(int keyCode) {
		int totalItems;
		switch (keyCode) {
		case 15:
			if (!focused) {
				return -1;
			}
			// Wraps over the combined count: with 5 slots, moving up from 0 lands on 4.
			totalItems = (bagItems != null ? bagItems.length : 0)
					+ (shopItems != null ? shopItems.length : 0);
			--selected;
			if (selected < 0) {
				selected = (totalItems - 1);
			}
			break;
		case 16:
			if (!focused) {
				return -1;
			}
			totalItems = (bagItems != null ? bagItems.length : 0)
					+ (shopItems != null ? shopItems.length : 0);
			++selected;
			if (selected > totalItems - 1) {
				selected = 0;
			}
			break;
		case 17:
			focused = true;
			confirmable = true;
			break;
		case 18:
			// Leaves focus and returns 0 when focused, otherwise -2, distinct from the -1 that
			// arrow keys give while unfocused.
			if (confirmable) {
				focused = false;
				confirmable = false;
				return 0;
			}
			return -2;
		}
		return 0;
	}

	public final void paint(Graphics g) {
		int index = 0;
		int cursorY = -1;

		if (bagItems != null) {
			for (int i = 0; i < bagItems.length; ++i) {
				GraphicsUtil.drawFrame(g, frame, bagPositions[i][0], bagPositions[i][1],
						8);
				if (bagItems[i] != null) {
					owner.setPosition(bagPositions[i][0] + 2, bagPositions[i][1] + 2);
					owner.setFrame(bagItems[i].iconId);
					owner.paint(g);
					// Right-aligns the count: with itemWidth 20, glyph width 77/11 = 7 and count
					// 12, x is slot x + 2 + 20 - 14 - 3 = slot x + 5.
					GraphicsUtil.drawNumber(g, slotImage, bagItems[i].count,
							bagPositions[i][0] + 2 + itemWidth
									- slotImage.getWidth()
									/ 11
									* Integer.toString(bagItems[i].count)
											.length() - 3, bagPositions[i][1]
									+ 2 + itemHeight - 7, 11);
					// bagOwned stays null until check runs, so nothing is shaded before that.
					if (bagOwned != null && !bagOwned[i]) {
						GameState.panelPainter.drawShade(g, bagPositions[i][0] + 2,
								bagPositions[i][1] + 2, itemWidth, itemHeight);
					}
				}
				if (index == selected) {
					if (focused) {
						cursor.paintAt(g, bagPositions[i][0], bagPositions[i][1]);
					}
					// cursorY stays -1 unless a slot matches selected, which suppresses the info
					// panel.
					cursorY = bagPositions[i][1];
				}
				++index;
			}
		}

		if (shopItems != null) {
			for (int i = 0; i < shopItems.length; ++i) {
				GraphicsUtil.drawFrame(g, frame, shopPositions[i][0], shopPositions[i][1], 8);
				if (shopItems[i] != null) {
					owner.setPosition(shopPositions[i][0] + 2, shopPositions[i][1] + 2);
					owner.setFrame(shopItems[i].iconId);
					owner.paint(g);
					GraphicsUtil.drawNumber(g, slotImage, shopItems[i].count,
							shopPositions[i][0] + 2 + itemWidth
									- slotImage.getWidth()
									/ 11
									* Integer.toString(shopItems[i].count)
											.length() - 3, shopPositions[i][1]
									+ 2 + itemHeight - 7, 11);
				}
				if (index == selected) {
					if (focused) {
						cursor.paintAt(g, shopPositions[i][0], shopPositions[i][1]);
					}
					cursorY = shopPositions[i][1];
				}
				++index;
			}
		}

		if (confirmable && cursorY >= 0) {
			Item selectedItem = (bagItems == null) ? shopItems[selected]
					: ((selected <= bagItems.length - 1) ? bagItems[selected]
							: shopItems[selected - bagItems.length]);
			if (selectedItem == null) return;
			if (bagItems == null) {
				scrollOffset = GraphicsUtil.drawItemInfo(g, null, selectedItem, owner,
						originX, cursorY, areaWidth, scrollOffset);
			} else {
				String[] messageLines = null;
				int[] colors = null;

				if (selectedItem.kind == 1) {
					PropItem propItem = (PropItem) selectedItem;
					messageLines = new String[propItem.descriptions.length + 1];
					for (int j = 1; j < messageLines.length; ++j) {
						messageLines[j] = propItem.descriptions[j - 1];
					}
					colors = new int[propItem.colors.length + 1];
					for (int j = 1; j < colors.length; ++j) {
						colors[j] = propItem.colors[j - 1];
					}
					colors[0] = 0xff0000;
				} else {
					messageLines = new String[] { "", selectedItem.name };
					colors = new int[] { 0xff0000, 0xffffff };
				}

				// The red status switches to the highlight colour when the bag holds enough of
				// this item or, for shop slots, when every bag item is held.
				if (bagItems != null && selected < bagItems.length) {
					if (!bagOwned[selected]) {
						messageLines[0] = "背包中无足够的此种物品！";
					} else {
						messageLines[0] = "背包中有足够的此种物品！";
						colors[0] = GraphicsUtil.highlightColor;
					}
				} else {
					if (allAffordable) {
						messageLines[0] = "可以获得，按中键获得！";
						colors[0] = GraphicsUtil.highlightColor;
					} else {
						messageLines[0] = "不可获得";
					}
				}

				scrollOffset = GraphicsUtil.drawItemInfo(g, selectedItem, owner, originX,
						cursorY, areaWidth, messageLines, colors, scrollOffset);
			}
		}
	}

	public final void check(ItemBag bag) {
		allAffordable = true;
		// Needs bagItems non-null with no null entries; an empty bag section leaves allAffordable
		// true.
		bagOwned = new boolean[bagItems.length];
		for (int i = 0; i < bagOwned.length; ++i) {
			if (bagItems[i].kind == 1) {
				bagOwned[i] = bag.countMatching((PropItem) bagItems[i]) >= bagItems[i].count;
			} else {
				bagOwned[i] = bag.getCount(bagItems[i].kind, bagItems[i].id) >= bagItems[i].count;
			}
			if (!bagOwned[i]) {
				allAffordable = false;
			}
		}
	}

	public final void addSection(int hPadding, int vPadding, int orientPadding,
			int which) {
		// Section 2 is the shop; any other value means the bag.
		Item[] items = (which == 2) ? shopItems : bagItems;
		if (items == null) {
			return;
		}
		int[][] positions = new int[items.length][2];
		for (int i = 0; i < positions.length; ++i) {
			int col;
			int row = col = 0;
			if (orientPadding == 0) {
				// Only orientation 0 places slots: areaWidth 160, hPadding 10 and itemWidth 20
				// give 140/30 = 4 columns, so item 5 sits in column 1, row 1.
				int columns = (areaWidth - 2 * hPadding) / (itemWidth + columnGap);
				positions[i][0] = originX + hPadding + i % columns
						* (itemWidth + columnGap);
				positions[i][1] = originY + vPadding + i / columns
						* (itemHeight + rowGap);
			}
		}
		if (which == 2) {
			shopPositions = positions;
		} else {
			bagPositions = positions;
		}
	}

	public final int getSectionBottom(int which) {
		// Lowest slot top plus itemHeight, relative to originY; the shop falls back to bag
		// positions, and with none it is 0.
		int[][] positions = which == 2 ? shopPositions : bagPositions;
		int maxY = 0;
		if (which == 2 && positions == null) {
			positions = bagPositions;
		}
		if (positions != null) {
			for (int i = 0; i < positions.length; ++i) {
				if (positions[i][1] > maxY) {
					maxY = positions[i][1];
				}
			}
			maxY += itemHeight;
			maxY -= originY;
		}
		return maxY;
	}

	public final int getShopTop() {
		// Top of the first shop slot, or -1 when shop positions were never built.
		if (shopPositions != null) {
			return shopPositions[0][1];
		}
		return -1;
	}

	public final void setFocused(boolean value) {
		// Confirmation turns on only if key 17 already focused the grid; focus itself is
		// unchanged.
		confirmable = value;
		if (!focused) {
			confirmable = false;
		}
	}
}
