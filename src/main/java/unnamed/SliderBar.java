/*
 * A vertical slider drawn from three images shared by every instance, taken from GameMap.uiImages
 * on first construction: a tiled track, a cap drawn in halves at both ends, and a thumb.
 * setPosition must run first to compute the geometry. setProgress needs a non-zero maxValue, and
 * drawBar draws only while visible is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SliderBar
extends Panel {
    private int trackLength;
    private int fillHeight;
    private int tileCount;
    private static Image thumbImage;
    private static Image trackImage;
    private static Image capImage;
    private int drawX;
    private int centerY;
    public int maxValue;

    public SliderBar() {
        // The static images are fetched only once, when capImage is still null. The panel width
        // then comes from the cap image.
        if (capImage == null) {
            SliderBar.capImage = GameMap.uiImages[10];
            SliderBar.thumbImage = GameMap.uiImages[11];
            SliderBar.trackImage = GameMap.uiImages[12];
        }
        this.width = capImage.getWidth();
    }

    public final void setPosition(int posX, int posY, int length) {
        this.posX = posX;
        this.posY = posY;
        // trackLength is the given length minus one cap height. tileCount is derived from it so
        // the track tiles cover the whole track.
        this.trackLength = length - capImage.getHeight();
        this.drawX = posX - (SliderBar.trackImage.getWidth() - SliderBar.thumbImage.getWidth() >> 1) - SliderBar.thumbImage.getWidth() - SliderBar.capImage.getWidth() / 2;
        this.centerY = posY + SliderBar.capImage.getHeight() / 2;
        this.tileCount = GraphicsUtil.divCeil(this.trackLength, trackImage.getHeight()) + 1;
    }

    public final void setProgress(int progressRatio) {
        // Maps progress to thumb travel as (progress*100/maxValue)*(trackLength-thumbHeight)/100.
        // Example: progress 3, maxValue 10, trackLength 90, thumb height 10 gives 30*80/100 = 24.
        // A maxValue of 0 throws ArithmeticException.
        this.fillHeight = progressRatio * 100 / this.maxValue * (this.trackLength - thumbImage.getHeight()) / 100;
        // A positive progress that rounds down to 0 is raised to 1, so the thumb still moves off
        // the start.
        if (this.fillHeight <= 0 && progressRatio > 0) {
            this.fillHeight = 1;
        }
    }

    private final void drawTrack(Graphics graphics, int offset) {
        // The clip limits the track tiles to the track area so the last tile cannot overrun. It is
        // reset afterwards so the caps and thumb are not clipped.
        graphics.setClip(this.posX - trackImage.getWidth() - capImage.getWidth() / 2, this.centerY, trackImage.getWidth(), this.trackLength);
        int i = 0;
        while (i < this.tileCount) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(SliderBar.trackImage, this.posX - trackImage.getWidth() - capImage.getWidth() / 2, this.centerY + trackImage.getHeight() * i++, 20);
        }
        GraphicsUtil.resetClip(graphics);
        // The cap image is drawn twice, each with half its height: once just above centerY and
        // once at the end of the track.
        GraphicsUtil.drawClip(graphics, SliderBar.capImage, this.posX - SliderBar.capImage.getWidth(), this.centerY - SliderBar.capImage.getHeight() / 2, SliderBar.capImage.getWidth(), SliderBar.capImage.getHeight() >> 1, 0, 0);
        GraphicsUtil.drawClip(graphics, SliderBar.capImage, this.posX - SliderBar.capImage.getWidth(), this.centerY + this.trackLength, SliderBar.capImage.getWidth(), SliderBar.capImage.getHeight() >> 1, 1, 0);
        graphics.drawImage(SliderBar.thumbImage, this.drawX, this.centerY + this.fillHeight, 20);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void drawBar(Graphics graphics) {
        if (this.visible) {
            this.drawTrack(graphics, 0);
        }
    }
}
