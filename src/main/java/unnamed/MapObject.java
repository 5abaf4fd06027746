package unnamed;

import javax.microedition.lcdui.Graphics;

/** An object a TileMap holds and draws. */
public interface MapObject {
    MapSprite asSprite();

    void updateVisibility(Camera camera);

    void render(Graphics g);

    boolean isActive();

    boolean isInView();

    int getPriority();

    /** draw group: 0 back, 1 sorted, 2/3 top */
    int getKind();
}
