/*
 * Places one frame of a sprite sheet at a map position so that a TileMap can sort and draw it. The
 * sprite may be shared, so every method that reads the sprite first calls apply to load this
 * object's own position and frame into it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A map decoration drawn with a sprite shared by all objects of the same sheet. */
public final class PlaceableObject implements MapObject {
    public int kind;
    public MapSprite sprite;
    public int variant;
    private int x;
    private int y;
    private boolean inView;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private void apply() {
        sprite.setPosition(x, y);
        sprite.setFrame(variant);
    }

    public MapSprite asSprite() {
        apply();
        return sprite;
    }

    public void updateVisibility(Camera camera) {
        apply();
        // inView is cached here, and render draws only when the last visibility pass set it.
        inView = GraphicsUtil.intersects(camera.bounds, sprite.boundsX(), sprite.boundsY(), sprite.baseWidth(), sprite.baseHeight());
    }

    public void render(Graphics g) {
        if (inView) {
            apply();
            sprite.drawBase(g);
        }
    }

    public boolean isActive() {
        return true;
    }

    public boolean isInView() {
        return inView;
    }

    public int getPriority() {
        apply();
        // Priority is the world y of the bottom of collision box 0; for example, y 100 with a box
        // offset of 20 and a box height of 12 gives 132.
        return sprite.getTop(0) + sprite.getSpanY(0);
    }

    public int getKind() {
        return kind;
    }
}
