/*
 * Runs one message or choice box from a MessageData. start copies the line count and style into
 * count and mode. For type 1 data, update advances lines on a timer. For type 2 data, onKeyPressed
 * moves the selection, confirms it or steps through lines. paint draws the box chosen by mode, and
 * when the lines run out or a choice is made the panel calls refresh, dispose or handlePointer on
 * controller. reset clears the per-message state, and start must run before update, paint or key
 * handling because they all read data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskPanel implements Commandable, KeyHandler
{
	/**
	 * Current message; null after reset.
	 */
	private MessageData data;
	/**
	 * Line of data.lines now shown; advanceStep moves it forward.
	 */
	private int index;
	/**
	 * Highlighted row in the list styles; also indexes data.answers when a choice is confirmed.
	 */
	public int selected;
	/**
	 * Time in milliseconds of the last timed advance, compared against data.interval in update.
	 */
	private long lastTick;
	public int count;
	public int mode;
	public EventHandler controller;
	/**
	 * start sets this only for modes 2 and 4 and never clears it; only reset does.
	 */
	private boolean selectable;
	/**
	 * Sub-steps of the current line: advanceStep walks stepIndex up to stepCount - 1 before it
	 * moves index on.
	 */
	private int stepCount;
	private int stepIndex;

	/**
	 * Replaces the codes that modes 4 and 6 look up by the selected row.
	 */
	public final void setAnswers(int[] answers)
	{
		this.data.answers = answers;
	}

	public final void start(MessageData data)
	{
		this.data = data;
		this.count = data.lines.length;
		this.mode = data.style;
		switch (this.mode)
		{
			case 2:
				this.selectable = true;
				break;

			case 4:
				this.selectable = true;
				break;
		}

		// Starting the clock here makes the first timed advance wait one full interval.
		this.lastTick = System.currentTimeMillis();
	}

	public final boolean loadResources(int key)
	{
		return false;
	}

	/**
	 * Only type 2 messages take keys, and they take every key by returning true; other types
	 * return false so the key goes elsewhere.
	 */
	public final boolean onKeyPressed(int key)
	{
		if (this.data.type == 2)
		{
			switch (key)
			{
				default:
					break;

				case 13:
					if (this.selectable)
					{
						// Keys 13 and 14 cycle selected through count rows, passing direction 0
						// and 1 respectively, and only in the selectable modes.
						this.selected = GraphicsUtil.cycleIndex(this.selected, this.count, 0);
					}

					break;

				case 14:
					if (this.selectable)
					{
						this.selected = GraphicsUtil.cycleIndex(this.selected, this.count, 1);
					}

					break;

				case 17:
					switch (this.mode)
					{
						default:
							break;

						case 6:
							// In mode 6 the selected row is mapped through data.answers to an
							// action: codes 0, 1, 3, 4 and 5 open a screen, code 2 refreshes the
							// controller, and any other code does nothing.
							switch (this.data.answers[this.selected])
							{
								default:
									break;

								case 0:
									ScreenManager.open(this, 5, GameState.counts[5]);
									break;

								case 1:
									ScreenManager.open(this, 7, GameState.counts[7]);
									break;

								case 2:
									this.controller.refresh();
									break;

								case 3:
									ScreenManager.open(this, 11, GameState.counts[11]);
									break;

								case 4:
									ScreenManager.open(this, 6, GameState.counts[9]);
									break;

								case 5:
									ScreenManager.open(this, 2, GameState.counts[0]);

							}

					}
					break;

				case 18:
					switch (this.mode)
					{
						default:
							break;

						case 2:
							this.controller.dispose();
							break;

						case 4:
							this.controller.dispose();
							break;

						case 6:
							new StringBuffer().append("end index:").append(this.selected).toString();
							this.controller.dispose();

					}
					break;

				case 19:
					switch (this.mode)
					{
						default:
							break;

						case 1:
						case 5:
						case 7:
							// Modes 1, 5 and 7 advance one line per press and refresh the
							// controller once the last line is passed.
							if (this.advanceStep())
							{
								this.controller.refresh();
							}

							break;

						case 2:
							this.controller.refresh();
							break;

						case 4:
							// Mode 4 passes the selected row's answer code to the controller.
							this.controller.handlePointer(this.data.answers[this.selected], 0);

					}

			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns true only when index moves past the last line; with count 3, a call at index 2 sets
	 * index 3 and returns true.
	 */
	private final boolean advanceStep()
	{
		if (this.stepCount > 1 && this.stepIndex + 1 < this.stepCount)
		{
			this.stepIndex++;
			return false;
		}
		else
		{
			// Step counters are cleared before the move so the next line starts from its first
			// step.
			this.stepCount = 0;
			this.stepIndex = this.stepCount;
			this.index++;
			if (this.index >= this.count)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public final boolean onKeyReleased(int key)
	{
		return false;
	}

	public final void update()
	{
		// Only type 1 messages advance by time. Each update clears paused and busy, and once
		// interval milliseconds have passed it shows the next line. After the last line it
		// refreshes the controller and sets both flags.
		if (this.data.type == 1)
		{
			ScreenManager.setPaused(false);
			ScreenManager.setBusy(false);
			if (System.currentTimeMillis() - this.lastTick > this.data.interval)
			{
				this.lastTick = System.currentTimeMillis();
				if (this.advanceStep())
				{
					this.controller.refresh();
					ScreenManager.setPaused(true);
					ScreenManager.setBusy(true);
				}
			}
		}
	}

	public final void paint(Graphics graphics)
	{
		// Modes 2 and 4 draw a list, 1 a bubble, 5 a full framed page, 6 a yes/no box and 7 an OK
		// prompt; any other mode draws nothing.
		switch (this.mode)
		{
			default:
				break;

			case 1:
				this.drawSpeech(graphics);
				return;

			case 2:
				this.drawList(graphics);
				return;

			case 4:
				this.drawSelectTask(graphics);
				break;

			case 5:
				GameState.panelPainter.drawFramed(graphics, 0, 0, 176, 208);
				GraphicsUtil.drawText(graphics, this.data.lines[this.index], 10, 30, 156, 158, 16777215, 1, 0);
				return;

			case 6:
				this.drawYesNo(graphics);
				return;

			case 7:
				this.drawPressOk(graphics);
		}

	}

	private final void drawSpeech(Graphics graphics)
	{
		GameState.panelPainter.drawBubble(graphics, this.data.lines[this.index], 88, 104, 145, 16777215);
	}

	private final void drawYesNo(Graphics graphics)
	{
		String text = this.data.lines[this.index];
		int maxLines = 0;
		// Line count is the text width divided by 135, rounded up: a width of 300 gives 3 lines,
		// and a width of 270 gives 3 and then drops back to 2.
		maxLines = GraphicsUtil.textWidth(text) / 135 + 1;
		if (GraphicsUtil.textWidth(text) % 135 == 0)
		{
			maxLines--;
		}

		// one extra line is reserved for the yes/no labels
		int boxHeight = (maxLines + 1) * GraphicsUtil.lineHeight + 6 + GraphicsUtil.margin + 5;
		// Centres the box vertically on y = 104.
		int boxY = 104 - (boxHeight >> 1);
		// A single line is centred in the 145-wide box that starts at x 16; longer text starts at
		// x 21.
		int textX = maxLines == 1 ? 16 + (145 - GraphicsUtil.textWidth(text) >> 1) : 21;
		int textY = boxY + 3;
		GameState.panelPainter.drawFramed(graphics, 16, boxY, 145, boxHeight);
		GraphicsUtil.drawText(graphics, text, textX, textY, 135, boxHeight, 16777215, 1, 0);
		graphics.setColor(16777215);
		graphics.drawString("是", 36, textY + boxHeight - GraphicsUtil.margin - 5, 0);
		graphics.drawString("否", 141 - GraphicsUtil.charWidth, textY + boxHeight - GraphicsUtil.margin - 5, 0);
	}

	private final void drawPressOk(Graphics graphics)
	{
		String text = this.data.lines[this.index];
		int maxLines = 0;
		maxLines = GraphicsUtil.textWidth(text) / 135 + 1;
		if (GraphicsUtil.textWidth(text) % 135 == 0)
		{
			maxLines--;
		}

		// Height covers only the text lines, with no extra line as in drawYesNo.
		int boxHeight = maxLines * GraphicsUtil.lineHeight + 6 + GraphicsUtil.margin + 5;
		int boxY = 104 - (boxHeight >> 1);
		int textX = maxLines == 1 ? 16 + (145 - GraphicsUtil.textWidth(text) >> 1) : 21;
		int textY = boxY + 3;
		GameState.panelPainter.drawFramed(graphics, 16, boxY, 145, boxHeight);
		GraphicsUtil.drawText(graphics, text, textX, textY, 135, boxHeight, 16777215, 1, 0);
		graphics.setColor(GraphicsUtil.highlightColor);
		// The prompt is centred in the box using the current font's width for it.
		graphics.drawString("按确定键继续", 16 + (145 - graphics.getFont().stringWidth("按确定键继续")) / 2, textY + boxHeight - GraphicsUtil.margin - 5, 0);
	}

	private final void drawList(Graphics graphics)
	{
		GameState.panelPainter.drawMenu(graphics, null, this.data.lines, 88, 104, 98, GraphicsUtil.listRowHeight, this.selected);
	}

	private final void drawSelectTask(Graphics graphics)
	{
		GameState.panelPainter.drawMenu(graphics, "选择任务 ", this.data.lines, 88, 104, 98, GraphicsUtil.listRowHeight, this.selected);
	}

	/**
	 * Leaves mode and count as they are; start sets them again.
	 */
	public final void reset()
	{
		this.data = (MessageData)null;
		this.index = 0;
		this.stepIndex = 0;
		this.stepCount = 0;
		this.selectable = false;
		this.selected = 0;
	}

	/**
	 * Closes through the controller, and actions 1 to 3 also increment GameState.pickCount.
	 */
	public final void grantReward(int action)
	{
		this.controller.dispose();
		if (action == 1 || action == 2 || action == 3)
		{
			GameState.pickCount++;
		}

	}

	public final void cancel()
	{
		this.controller.dispose();
	}
}
