/*
 * A scrollable menu panel that lists either Item entries (setItems) or rows of a String[][]
 * (setTexts), keeps a selected row and a scroll window, and paints rows, a cursor, a scroll bar
 * and a text area below the list. setItems or setTexts must run before painting or key handling:
 * they set state, which picks paintItems or paintTexts, work out how many rows fit, and build the
 * SliderBar. handleKey moves the selection, keeps the window around it and refreshes endText for
 * the lower area. paintHeader and paintDescription share textScroll and pauseTicks to scroll long
 * text across successive paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends Panel
		implements KeyHandler
{
	private SliderBar scrollBar;

	/**
	 * Absolute index into items or texts, not relative to the scroll window.
	 */
	public int selectedIndex;

	public boolean hasContent;

	public boolean showDetail = true;

	private Item[] items;

	public int[] iconIds;

	private int itemCount;

	/**
	 * Rows that fit above the text area, e.g. height 150, headerSpace 34, rowHeight 26, gap 3
	 * gives 116 / 29 = 4.
	 */
	private int visibleRows;

	/**
	 * visibleRows capped at itemCount by updateScrollBar; the row loops draw this many.
	 */
	private int drawnRows;

	public int scrollOffset;

	private int itemX;

	private int itemY;

	private int mode;

	private int rowHeight;

	private int textWidth;

	/**
	 * Pixels reserved under the rows for the text area; 0 makes paintHeader return at once.
	 */
	private int headerSpace;

	private int gap;

	/**
	 * Scroll position of the selected row's over-wide name, returned by drawScrollText on each
	 * paint.
	 */
	private int textClip;

	private int textScroll;

	private String endText;

	private AnimatedSprite cursor;

	private boolean headerEnabled;

	private String[][] texts;

	private MapSprite iconSet;

	public Role filter;

	public int selectY;

	public boolean focused;

	public int pauseTicks;

	public int color;

	/**
	 * Filled only in mode 14; a false entry shades that row and makes confirming it return -1.
	 */
	private boolean[] enabledFlags;

	/**
	 * 0 paints no rows, 1 uses paintItems, 2 uses paintTexts.
	 */
	private byte state;

	public boolean frameVisible;

	private GameMap owner;

	public final void clearData()
	{
		scrollBar = null;
		items = null;
		mode = 0;
		textScroll = 0;
		texts = (String[][]) null;
		endText = null;
	}

	public ListMenu(GameMap g)
	{
		frameVisible = true;
		gap = 3;
		color = 0xffffff;
		mode = 0;
		textScroll = 0;
		textClip = 0;
		headerEnabled = true;
		pauseTicks = 0;
		selectY = 0;
		setFocused(false);
		owner = g;
		// Two font lines plus 10 pixels, e.g. a 12-pixel font gives 34.
		headerSpace = 2 * GraphicsUtil.fontHeight + 10;
	}

	public ListMenu()
	{
		frameVisible = true;
		gap = 3;
		color = 0xffffff;
		mode = 0;
		textScroll = 0;
		textClip = 0;
		headerEnabled = true;
		pauseTicks = 0;
		selectY = 0;
		setFocused(false);
		headerSpace = 2 * GraphicsUtil.fontHeight + 10;
	}

	private void showPopup(String[] s, byte opCode)
	{
		MessageData message = new MessageData();
		message.lines = s;
		message.action = opCode;
		message.style = 2;
		// Needs owner, which only the GameMap constructor sets.
		owner.showMessage(message);
	}

	public final void setTexts(String[][] arr, int arrayType)
	{
		setFocused(true);
		texts = arr;
		rowHeight = GraphicsUtil.fontHeight;
		mode = arrayType;
		// These compare against the old itemCount: a shorter array steps selection and window back
		// one, e.g. 5 rows with index 4 selected and 4 new rows gives index 3.
		selectedIndex = itemCount > arr.length ? selectedIndex - 1 : selectedIndex;
		scrollOffset = itemCount > arr.length ? scrollOffset - 1 : scrollOffset;
		itemX = posX + 10;
		itemY = posY + gap;
		cursor = new AnimatedSprite(
				GameMap.uiImages[8], 2, 0, 0);
		cursor.frameIndex = 1;
		itemCount = arr.length;
		// refreshText reads column 1 of the selected row, so each row needs at least two strings.
		refreshText();
		scrollBar = new SliderBar();

		drawnRows = visibleRows = (height
				- headerSpace) / (rowHeight + gap);

		// Must follow the drawnRows assignment, since it caps drawnRows and sizes the bar from it.
		updateScrollBar();
		state = 2;
	}

	public final void refreshText()
	{
		if (!headerEnabled)
		{
			return;
		}
		endText = texts[selectedIndex][1];
		textScroll = 0;
		textClip = 0;
	}

	private int useItem()
	{
		// Opens a screen for the row's id with its stored count and returns -1, so the caller sees
		// no selection.
		ScreenManager.open(this, iconIds[selectedIndex],
				GameState.counts[iconIds[selectedIndex]]);
		return -1;
	}

	private boolean hasBeenOpened()
	{
		if (PurchaseDialog.isUnlocked(iconIds[selectedIndex]))
		{
			showPopup(new String[]
			{
				"\u60a8\u5df2\u7ecf\u5f00\u542f\u8fc7\u6b64\u529f\u80fd\uff0c\u8c22\u8c22\u652f\u6301\uff01"
			}, (byte) 7);
			return true;
		}
		return false;
	}

	public final void grantReward(int y)
	{
		refreshText();
	}

	public final void setItems(Item[] entries, int menuMode, MapSprite tex, AnimatedSprite spr)
	{
		mode = menuMode;
		iconSet = tex;
		enabledFlags = null;
		// Mode 5 builds its own cursor, paints through paintTexts and reserves no text area.
		if (menuMode == 5)
		{
			cursor = new AnimatedSprite(
					GameMap.uiImages[8], 2, 0, 0);
			cursor.frameIndex = 1;
			state = 2;
			headerSpace = 0;
			layoutItems(entries);
			return;
		}
		if (menuMode == 14)
		{
			headerSpace = 0;
			enabledFlags = new boolean[entries == null ? 0 : entries.length];
			for (int i = 0; i < enabledFlags.length; i++)
			{
				// With no filter every row is enabled; otherwise a row is enabled only if filter
				// has that skill.
				enabledFlags[i] = filter == null ? true : filter.hasSkill(entries[i].id);
			}
		}
		// Every other mode calls start() on spr, so it must not be null.
		cursor = spr;
		cursor.start();
		state = 1;
		layoutItems(entries);
	}

	private final void layoutItems(Item[] entries)
	{
		items = null;
		items = entries;
		rowHeight = 26;
		textWidth = width - 10;
		drawnRows = visibleRows = (height
				- headerSpace) / (rowHeight + gap);
		// With no entries only the empty-list message is chosen by mode; selection, counts and
		// scroll bar keep their old values.
		if (items == null)
		{
			hasContent = false;
			switch (mode)
			{
			case 0:
			default:
				endText = "\u80cc\u5305\u6ca1\u6709\u7269\u54c1\uff01";
				break;

			case 14:
				endText = "\u6ca1\u6709\u5b66\u4f1a\u7684\u6280\u80fd\uff01";
				break;

			case 101:
				endText = "\u6ca1\u6709\u5b66\u4f1a\u7684\u6280\u80fd\uff01";
				break;

			case 5:
				endText = "\u6ca1\u6709\u63a5\u4efb\u52a1\uff01";
				break;
			}
		}
		else
		{
			setFocused(true);
			hasContent = true;
			itemCount = entries.length;
			selectedIndex = 0;
			scrollOffset = 0;
			itemX = posX + 5 + 5;
			itemY = posY + gap;
			scrollBar = new SliderBar();
			updateScrollBar();
			updateTextDisplay();
		}
	}

	public final void paintMenu(Graphics graphics)
	{
		if (frameVisible)
		{
			GameState.panelPainter.drawPanel(graphics, posX, posY, width, height);
		}
		if (visible)
		{
			switch (state)
			{
			case 0:
			default:
				break;

			case 1:
				paintItems(graphics);
				break;

			case 2:
				paintTexts(graphics);
				break;
			}
			if (hasContent && scrollBar != null)
			{
				scrollBar.drawBar(graphics);
			}
			// Drawn after the rows so the text area and item info sit on top.
			paintHeader(graphics);
			paintDescription(graphics);
		}
	}

	public final void updateTextDisplay()
	{
		if (items != null)
		{
			endText = items[selectedIndex].description;
		}
		if (items != null)
		{
			// In mode 101 the Skill's own describe() text replaces the plain description.
			if (mode == 101)
			{
				endText = ((Skill) items[selectedIndex]).describe();
			}
		}
		textScroll = 0;
		textClip = 0;
	}

	public final int handleKey(int key)
	{
		if (!focused)
		{
			return -1;
		}
		if (items == null && texts == null)
		{
			return -1;
		}
		switch (key)
		{
		case 13:
			// Key 13: the window moves up one row when the selection is at its top; if the new
			// selection is the last row, the window jumps to the end, e.g. 10 items and 4 drawn
			// rows give offset 6.
			if (scrollOffset != 0)
			{
				if (selectedIndex <= scrollOffset)
				{
					scrollOffset += -1;
				}
			}
			selectedIndex = GraphicsUtil.cycleIndex(selectedIndex, itemCount, 0);
			if (selectedIndex == itemCount - 1)
			{
				scrollOffset = itemCount - drawnRows;
			}
			if (scrollBar != null && scrollBar.isVisible())
			{
				scrollBar.setProgress(selectedIndex);
			}
			if (texts != null)
			{
				refreshText();
			}
			else
			{
				updateTextDisplay();
			}
			break;

		case 14:
			// Key 14: the window moves down when the selection is on its bottom row, e.g. offset 2
			// with 4 drawn rows shifts at index 5; landing on index 0 resets the offset.
			if (scrollOffset != itemCount - 1)
			{
				if (selectedIndex >= (drawnRows - 1) + scrollOffset)
				{
					scrollOffset++;
				}
			}
			selectedIndex = GraphicsUtil.cycleIndex(selectedIndex, itemCount, 1);
			if (selectedIndex == 0)
			{
				scrollOffset = 0;
			}
			if (scrollBar != null && scrollBar.isVisible())
			{
				scrollBar.setProgress(selectedIndex);
			}
			if (texts != null)
			{
				refreshText();
			}
			else
			{
				updateTextDisplay();
			}
			break;

		case 18:
			// Key 18 returns -2, which callers can tell apart from the -1 of no action.
			return -2;

		case 17:
		case 19:
			// In mode 41 a locked id opens its screen and returns -1; an unlocked id shows the
			// popup and then falls through to the checks below.
			if (mode == 41 && !hasBeenOpened())
			{
				return useItem();
			}
			else if (enabledFlags != null && !enabledFlags[selectedIndex])
			{
				return -1;
			}
			return selectedIndex;

		case 15:
		case 16:
			return -1;
		}
		return -1;
	}

	private void updateScrollBar()
	{
		if (itemCount < drawnRows)
		{
			drawnRows = itemCount;
		}
		int x = posX + width - 5;
		int y = posY + gap;
		// When rows overflow, the bar spans the drawn rows minus the trailing gap, e.g. 4 × 29 - 3
		// = 113, and text width shrinks 10 more pixels to make room.
		if (itemCount > drawnRows)
		{
			scrollBar.setPosition(x, y, drawnRows * (rowHeight + gap) - gap);
			scrollBar.maxValue = itemCount - 1;
			scrollBar.setProgress(selectedIndex);
			scrollBar.setVisible(true);
			textWidth = width - 20;
		}
		else
		{
			scrollBar.setVisible(false);
			textWidth = width - 10;
		}
	}

	private void paintTexts(Graphics graphics)
	{
		int i;
		if (items == null && texts == null)
		{
			graphics.setColor(0xffffff);
			graphics.drawString(endText, posX + 15, posY + 10, 20);
			return;
		}
		i = itemX + (cursor != null ? cursor.getWidth() : 0) + 5;
		// Centers the font inside each row.
		int i1 = itemY
				+ (rowHeight - GraphicsUtil.fontHeight) / 2;
		if (items != null)
		{
			// Backgrounds cover all visibleRows even when fewer items exist.
			for (int j = 0; j < visibleRows; j++)
			{
				GameState.panelPainter.drawPanel(graphics, posX + 5, itemY + j
						* (rowHeight + gap), width - 10, rowHeight);
			}
		}
		if (focused)
		{
			cursor.setPosition(itemX, itemY
					+ (selectedIndex - scrollOffset)
					* (rowHeight + gap)
					+ (rowHeight - cursor.getHeight())
							/ 2);
			cursor.paint(graphics);
		}
		for (int k = 0; k < drawnRows; k++)
		{
			if (selectedIndex == k + scrollOffset && focused)
			{
				graphics.setColor(0xffcc00);
			}
			else
			{
				graphics.setColor(color);
			}
			// An unlocked id overrides the color even for the selected row.
			if (iconIds != null && PurchaseDialog.isUnlocked(iconIds[k + scrollOffset]))
			{
				graphics.setColor(GraphicsUtil.markedColor);
			}
			String s = null;
			if (texts != null)
			{
				s = texts[k + scrollOffset][0];
			}
			else
			{
				s = items[k + scrollOffset].getName();
			}
			drawLine(graphics, i, i1
					+ k * (rowHeight + gap),
					width - (i - posX) - 10, s,
					selectedIndex == k + scrollOffset && focused);
		}
	}

	private void drawLine(Graphics graphics, int x, int y, int lineWidth,
			String text, boolean scroll)
	{
		// Text that fits is drawn plainly; the selected row scrolls and keeps its position in
		// textClip; other rows are clipped.
		if (lineWidth >= graphics.getFont().stringWidth(text))
		{
			graphics.drawString(text, x, y, 0);
			return;
		}
		if (scroll)
		{
			textClip = GraphicsUtil.drawScrollText(graphics, lineWidth, x, y, text, graphics.getColor(),
					textClip, true);
		}
		else
		{
			graphics.setClip(x, y, lineWidth, graphics.getFont().getHeight());
			graphics.drawString(text, x, y, 0);
			// The clip goes back to the full 176x208 screen.
			graphics.setClip(0, 0, 176, 208);
		}
	}

	private void paintItems(Graphics graphics)
	{
		GameState.panelPainter.drawPanel(graphics, posX, posY, width, getHeight());
		if (items == null)
		{
			graphics.setColor(0xffffff);
			graphics.drawString(endText, posX + 15, posY + 10, 20);
			return;
		}
		for (int j = 0; j < visibleRows; j++)
		{
			GameState.panelPainter.drawPanel(graphics, posX + 5, itemY + j
					* (rowHeight + gap), textWidth, rowHeight);
		}
		for (int i = 0; i < drawnRows; i++)
		{
			// Frame 8 of frameSprite is drawn 2 pixels up and left of each icon as its border.
			GraphicsUtil.drawFrame(graphics, GameMap.frameSprite, itemX - 2, itemY
					+ i * (rowHeight + gap)
					+ (rowHeight - iconSet.getHeight())
							/ 2 - 2, 8);
			GraphicsUtil.drawFrame(graphics, iconSet, itemX, itemY
					+ i * (rowHeight + gap)
					+ (rowHeight - iconSet.getHeight())
							/ 2, items[i + scrollOffset].iconId);
			if (enabledFlags != null && !enabledFlags[i + scrollOffset])
			{
				GameState.panelPainter.drawShade(graphics, itemX, itemY + i
						* (rowHeight + gap)
						+ (rowHeight - iconSet.getHeight())
								/ 2, iconSet.getWidth(), iconSet.getHeight());
			}
			if (selectedIndex == i + scrollOffset && focused)
			{
				graphics.setColor(0xffcc00);
			}
			else
			{
				// Rows that are not selected use each item's own tint.
				graphics.setColor(items[i + scrollOffset].tint);
			}
			drawLine(graphics, itemX + 20, itemY
					+ i * (rowHeight + gap)
					+ (rowHeight - GraphicsUtil.fontHeight)
							/ 2, width - 20 - 10,
					items[i + scrollOffset].getName(),
					selectedIndex == i + scrollOffset && focused);
		}

		if (cursor != null && focused)
		{
			int y = itemY + (selectedIndex - scrollOffset) * (rowHeight + gap) + (rowHeight - iconSet.getHeight()) / 2 - 2;
			cursor.setPosition(itemX - 2, y);
			cursor.paint(graphics);
			// paintDescription places the info box at selectY, and paintMenu runs this first, so
			// the value comes from the same paint.
			selectY = y;
		}
	}

	private void paintDescription(Graphics graphics)
	{
		if (!showDetail)
		{
			return;
		}
		if (items != null)
		{
			if (getSelectedItem() != null)
			{
				// Mode 1 items of kind 0 show the description in white and the use text in red.
				if (mode == 1 && getSelectedItem().kind == 0)
				{
					textScroll = GraphicsUtil.drawItemInfo(graphics, getSelectedItem(), iconSet, posX,
							selectY, width, (new String[]
							{
									getSelectedItem().description,
									MenuScreen2.describeUse(filter, getSelectedItem())
							}), (new int[]
							{
									0xffffff, 0xff0000
							}), textScroll);
				}
				else if (mode == 101)
				{
					Skill i1 = (Skill) getSelectedItem();
					textScroll = GraphicsUtil.drawItemInfo(graphics, i1, iconSet, posX,
							selectY, width, i1.descLines, i1.lineColors, textScroll);
				}
				else if (mode == 14)
				{
					Skill i1 = (Skill) getSelectedItem();
					textScroll = GraphicsUtil.drawItemInfo(graphics, i1, iconSet, posX,
							selectY, width, i1.descLines, i1.lineColors, textScroll);
				}
				else if (filter != null && iconSet != null)
				{
					textScroll = GraphicsUtil.drawItemInfo(graphics, filter,
							getSelectedItem(), iconSet, posX, selectY, width, textScroll);
				}
			}
		}
		else
		{
			return;
		}
	}

	private void paintHeader(Graphics graphics)
	{
		if (headerSpace <= 0)
		{
			return;
		}

		if (headerEnabled)
		{
			// Recomputed from the rows on each paint, e.g. height 150 with 4 rows of 29 leaves 150
			// - 126 = 24.
			headerSpace = height
					- (visibleRows * (rowHeight + gap) + 10);
			int oldY = posY + (height - headerSpace);
			GameState.panelPainter.drawSeparator(graphics, posX + 5, oldY, width - 10, 1);
			oldY += 5;
			int k = headerSpace;
			int l = k - 10;
			int i = 0;
			// scrolls the text upward line by line, pausing before the first step
			if ((i = GraphicsUtil.drawTextBox(graphics, endText, 10 + posX, oldY, width - 20, l, 0xffffff,
					textScroll)) > 0)
			{
				// A positive result starts scrolling after 10 idle paints; textScroll then rises
				// by one per paint and, on reaching the result, jumps to -l, e.g. l 14 and result
				// 5 run 1..5, then -14 up to 0, where the pause starts again.
				if (textScroll != 0 || pauseTicks >= 10)
				{
					pauseTicks = 0;
					textScroll++;
					if (textScroll >= i)
					{
						textScroll = -l;
					}
				}
				else
				{
					pauseTicks++;
				}
			}
			else
			{
				// A result of 0 or less keeps the text at the top.
				textScroll = 0;
			}
		}
	}

	public void cancel()
	{
	}

	public void setSelection(int selection, int scrollPos)
	{
		selectedIndex = selection;
		scrollOffset = scrollPos;
		if (items != null && selectedIndex < items.length)
		{
			updateTextDisplay();
			return;
		}
		// No items or an index past the end falls back to the first row and window.
		selectedIndex = 0;
		scrollOffset = 0;
		updateTextDisplay();
	}

	public void setHeaderEnabled(boolean enabled)
	{
		headerEnabled = enabled;
		// Zeroing headerSpace stops paintHeader; the rows fit computed by the next setItems or
		// setTexts uses it.
		headerSpace = 0;
	}

	public Item getSelectedItem()
	{
		// Indexes items without checks, so items must be set and selectedIndex in range.
		return items[selectedIndex];
	}

	public void setFocused(boolean focused)
	{
		this.focused = focused;
		// cursor is null until setItems or setTexts supplies one.
		if (cursor != null)
		{
			cursor.setActive(focused);
		}
	}

}
