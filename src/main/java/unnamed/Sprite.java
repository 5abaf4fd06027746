package unnamed;

/** Base of AnimatedSprite: position, frame size and visibility on screen. */
public abstract class Sprite {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
