package unnamed;

import javax.microedition.lcdui.Image;

/** Skill effect sprites: /res/fight/eff/<name>.sprite over /res/fight/eff/<file>.png; null without the image. */
public final class ImageLoader {
    public static final MapSprite load(String name, String file) {
        Image img = GraphicsUtil.loadImage("/res/fight/eff/" + file + ".png");
        return img == null ? null : new MapSprite("/res/fight/eff/" + name + ".sprite", img);
    }
}
