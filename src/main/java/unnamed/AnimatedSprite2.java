/*
 * Draws frames cut from one horizontal strip image, shifted by the GameMap camera offset, and
 * steps its animation on a timer each time it draws. updateVisibility stores whether the drawn
 * rectangle meets the camera bounds, and render draws only while that flag and visible are both
 * true. repeatMode picks the layout: one frame, a frame plus a transformed copy beside or below
 * it, or a transformed frame alone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite2 implements MapObject
{
	public Image image;
	private byte frameIndex;
	/**
	 * setFrameCount never lets this be 0, because the width math divides by it.
	 */
	private byte frameCount = 1;
	public boolean visible = true;
	/**
	 * 0 draws one frame, 1 adds a copy to the right, 2 adds one below, and 3 and 4 draw only a
	 * transformed frame; other values draw nothing.
	 */
	public byte repeatMode;
	public int posX;
	public int posY;
	public int kind = 1;
	private short frameDelay;
	private boolean inView;
	private long lastFrameTime;

	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}

	public final int getDrawWidth()
	{
		int i;
		// One frame wide, doubled in mode 1: a 96-pixel image with 3 frames gives 32, or 64 in
		// mode 1.
		int i1 = i = image.getWidth() / frameCount;
		if (repeatMode == 1)
		{
			i1 = i + i;
		}
		return i1;
	}

	public final int getDrawHeight()
	{
		int i;
		int j = i = image.getHeight();
		if (repeatMode == 2)
		{
			j = i + i;
		}
		return j;
	}

	public final int getKind()
	{
		return kind;
	}

	public final void setFrameCount(byte count)
	{
		if (count == 0)
		{
			frameCount = 1;
			return;
		}
		frameCount = count;
	}

	private void advanceFrame()
	{
		// The timestamp resets only when the frame steps, so with frameDelay 100 and a render
		// every 40 ms the frame changes on the third render, at 120 ms.
		if (System.currentTimeMillis() - lastFrameTime > frameDelay)
		{
			lastFrameTime = System.currentTimeMillis();
			frameIndex++;
			if (frameIndex >= frameCount)
			{
				frameIndex = 0;
			}
		}
	}

	public final void render(Graphics graphics)
	{
		// inView changes only in updateVisibility, so that must run before render or the sprite stays
		// hidden.
		if (!visible || !inView)
		{
			return;
		}
		int i = image.getWidth() / frameCount;
		if (repeatMode == 0)
		{
			GraphicsUtil.drawClip(graphics, image, posX - GameMap.cameraX, posY - GameMap.cameraY,
					i, image.getHeight(), frameIndex, 1);
		}
		else if (repeatMode == 1)
		{
			// second copy mirrored to the right
			GraphicsUtil.drawClip(graphics, image, posX - GameMap.cameraX, posY - GameMap.cameraY,
					i, image.getHeight(), frameIndex, 1);
			GraphicsUtil.drawFrameTransformed(graphics, image, posX - GameMap.cameraX + i, posY - GameMap.cameraY,
					i, image.getHeight(), 2, frameIndex, 0);
		}
		else if (repeatMode == 2)
		{
			// second copy mirrored below
			GraphicsUtil.drawClip(graphics, image, posX - GameMap.cameraX, posY - GameMap.cameraY,
					i, image.getHeight(), frameIndex, 1);
			GraphicsUtil.drawFrameTransformed(graphics, image, posX - GameMap.cameraX, posY
					- GameMap.cameraY + image.getHeight(), i, image.getHeight(), 1, frameIndex, 0);
		}
		// No mode value matches both chains, so at most one branch draws.
		if (repeatMode == 3)
		{
			GraphicsUtil.drawFrameTransformed(graphics, image, posX - GameMap.cameraX, posY - GameMap.cameraY,
					i, image.getHeight(), 2, frameIndex, 0);
		}
		else if (repeatMode == 4)
		{
			GraphicsUtil.drawFrameTransformed(graphics, image, posX - GameMap.cameraX, posY - GameMap.cameraY,
					i, image.getHeight(), 1, frameIndex, 0);
		}
		// This runs after the early return, so hidden or off-screen sprites keep their frame.
		advanceFrame();
	}

	public final boolean isActive()
	{
		return visible;
	}

	public final int getPriority()
	{
		// Bottom edge in map coordinates: posY 50 with a 20-pixel image gives 70, or 90 in mode 2.
		return posY + (repeatMode == 2 ? 2 * image.getHeight()
				: image.getHeight());
	}

	public final boolean isInView()
	{
		return inView;
	}

	public final void updateVisibility(Camera view)
	{
		if (!visible)
		{
			inView = false;
			return;
		}
		int i = posX;
		int j = posY;
		int k = getDrawWidth();
		int l = getDrawHeight();
		inView = GraphicsUtil.intersects(view.bounds, i, j, k, l);
	}

	public final MapSprite asSprite()
	{
		return null;
	}
}
