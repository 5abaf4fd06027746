package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames. A .sprite file (big-endian) holds: short frameCount, then per frame ten shorts
 * srcX, srcY, w, h, drawX, drawY, boxX, boxY, boxW, boxH (draw and box offsets from the position);
 * then short sequenceCount and per sequence a short length and that many frame indices.
 */
public class MapSprite {
    public int x;
    public int y;
    public boolean visible = true;
    public boolean active;
    public boolean collidable;
    public int dir;
    public int frame;
    private Image image;
    private short[][] frames;
    private short[][] sequences;
    private short[] sequence;
    private int step;
    private boolean moving;
    private int flip;

    public MapSprite(String spritePath, String imagePath) {
        this(spritePath, GraphicsUtil.loadImage(imagePath));
    }

    public MapSprite(String spritePath, Image image) {
        this.image = image;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spritePath));
            frames = new short[in.readShort()][10];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 10; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            sequences = new short[in.readShort()][];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new short[in.readShort()];
                for (int j = 0; j < sequences[i].length; j++) {
                    sequences[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Frames are the w x h cells of the image, row by row. */
    public MapSprite(Image image, int w, int h) {
        this.image = image;
        int cols = image.getWidth() / w;
        frames = new short[cols * (image.getHeight() / h)][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new short[]{(short) (i % cols * w), (short) (i / cols * h), (short) w, (short) h, 0, 0, 0, 0, (short) w, (short) h};
        }
        sequences = new short[0][];
    }

    /** Shares the frames and image; keeps its own position and frame. */
    public MapSprite(MapSprite src) {
        image = src.image;
        frames = src.frames;
        sequences = src.sequences;
    }

    public void setFrame(int f) {
        frame = f;
        sequence = null;
    }

    public void setSequence(int n) {
        sequence = sequences[n];
        step = 0;
        frame = sequence[0];
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** Advances the current sequence while moving. */
    public void prepare() {
        if (moving && sequence != null) {
            step = (step + 1) % sequence.length;
            frame = sequence[step];
        }
    }

    public int getFrameCount() {
        return frames.length;
    }

    public void setFlip(int transform) {
        flip = transform;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        active = enabled;
    }

    public void setDirection(int dir) {
        this.dir = dir;
    }

    /** Sets box 0 of every frame, relative to the position. */
    public void setCollisionBox(int bx, int by, int bw, int bh) {
        for (int i = 0; i < frames.length; i++) {
            frames[i][6] = (short) bx;
            frames[i][7] = (short) by;
            frames[i][8] = (short) bw;
            frames[i][9] = (short) bh;
        }
    }

    /** Shows the next frame, wrapping. */
    public void tick() {
        frame = (frame + 1) % frames.length;
    }

    public int frameWidth(int f, int part) {
        return frames[f][2];
    }

    public int frameHeight(int f, int part) {
        return frames[f][3];
    }

    public int baseWidth() {
        return frames[frame][2];
    }

    public int baseHeight() {
        return frames[frame][3];
    }

    public int getWidth() {
        return baseWidth();
    }

    public int getHeight() {
        return baseHeight();
    }

    /** world left/top of the drawn frame */
    public int boundsX() {
        return x + frames[frame][4];
    }

    public int boundsY() {
        return y + frames[frame][5];
    }

    public int screenX() {
        return boundsX() - GameMap.cameraX;
    }

    public int screenY() {
        return boundsY() - GameMap.cameraY;
    }

    public int screenWidth() {
        return baseWidth();
    }

    public int screenHeight() {
        return baseHeight();
    }

    /** world rectangle of the collision box of the current frame (one box per frame) */
    public int getLeft(int box) {
        return x + frames[frame][6];
    }

    public int getTop(int box) {
        return y + frames[frame][7];
    }

    public int getSpanX(int box) {
        return frames[frame][8];
    }

    public int getSpanY(int box) {
        return frames[frame][9];
    }

    /** Draws frame f with its top-left at (px, py). */
    public void drawFrame(Graphics g, int f, int px, int py) {
        short[] fr = frames[f];
        g.drawRegion(image, fr[0], fr[1], fr[2], fr[3], flip, px, py, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the current frame at its screen position (x, y are screen coordinates). */
    public void paint(Graphics g) {
        if (visible) {
            drawFrame(g, frame, boundsX(), boundsY());
        }
    }

    /** Draws the current frame at its world position minus the camera. */
    public void drawBase(Graphics g) {
        if (visible) {
            drawFrame(g, frame, screenX(), screenY());
        }
    }
}
