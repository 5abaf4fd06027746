/*
 * Modal panel that shows a centred framed box with a title, a list of items and a footer prompt.
 * The caller must run open before draw or handleKey, because open creates the list. The items are
 * added to the bag only in release, which then returns to the screen that open stored. close drops
 * the list and restores the music that open replaced.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Panel {
	/**
	 * -2 means open switched no music, so close leaves the current music playing.
	 */
	public int savedMusic = -2;

	private Item[] items;

	private ListMenu itemList;

	private int previousScreen;

	private int posX2;

	private int posY2;

	private int width2;

	private int height2;

	public String title;

	public final void draw(Graphics graphics) {
		GameState.panelPainter.drawFramed(graphics, this.posX2, this.posY2, this.width2, this.height2);
		// Footer baseline: one font line plus a 5 px margin above the bottom edge of the box.
		int y = this.posY2 + this.height2 - GraphicsUtil.fontHeight - 5;
		graphics.setColor(4625719);
		// Subtraction binds tighter than >> 1, so the text's x is the box left plus half of the
		// spare width.
		graphics.drawString("按中键继续", this.posX2 + (this.width2 - GraphicsUtil.font.stringWidth("按中键领取") >> 1), y, 0);
		graphics.setColor(8707311);
		graphics.drawString(this.title, this.posX2 + (this.width2 - GraphicsUtil.font.stringWidth(this.title) >> 1), this.posY2 + 5, 0);
		this.itemList.paintMenu(graphics);
	}

	public final int handleKey(int key) {
		return this.itemList.handleKey(key);
	}

	public final void release() {
		if (this.items != null) {
			for (int index = 0; index < this.items.length; index++) {
				// Each item is added with its own count field, so the caller's counts decide how
				// much is granted.
				GameState.bag.addItem(this.items[index], this.items[index].count);
			}
		}
		ScreenManager.game.returnTo(this.previousScreen);
	}

	public final void open(Item[] items, int fromScreen, int menuMode) {
		this.items = items;
		this.previousScreen = fromScreen;
		ScreenManager.setBusy(false);
		this.width2 = 160;
		this.height2 = 200;
		// (176 - 160) >> 1 = 8 and (208 - 200) >> 1 = 4, which centres the 160x200 box in a
		// 176x208 area.
		this.posX2 = 176 - this.width2 >> 1;
		this.posY2 = 208 - this.height2 >> 1;
		this.itemList = new ListMenu();
		// The list starts below the title row and leaves two font lines plus 20 px for the title
		// and footer.
		this.itemList.setBounds(this.posX2 + 5, this.posY2 + 10 + GraphicsUtil.fontHeight, this.width2 - 10, this.height2 - 2 * GraphicsUtil.fontHeight - 20);
		this.itemList.setItems(items, menuMode, GameMap.iconSprite, GameMap.selectAnimation);
		if (items != null) {
			// The current track is saved only when there are items, so an empty dialog never
			// changes the music.
			this.savedMusic = GameState.currentMusic;
			GameState.playMusic(4);
		}
	}

	public final void close() {
		this.itemList = null;
		if (this.savedMusic != -2) {
			GameState.playMusic(this.savedMusic);
		}
		// Reverses the setBusy(false) call made by open.
		ScreenManager.setBusy(true);
	}
}
