package unnamed;

import javax.microedition.lcdui.Graphics;

/** A walker on the map: the player's hero, or an NPC standing there. */
public final class Hero extends NpcSprite {

    public Hero(GameMap map, String sprite, String image) {
        super(map, sprite, image);
    }

    public final boolean loadResources(int step) {
        return true;
    }

    /** 13-16 face and step that way; -2 (key released) stands still. */
    public final boolean onKeyPressed(int key) {
        if (!active) {
            return false;
        }
        int d = key == 13 ? 1 : key == 14 ? 0 : key == 15 ? 2 : key == 16 ? 3 : -1;
        if (key == -2) {
            setState((byte) 4);
        }
        if (d < 0) {
            return false;
        }
        if (currentAnim != d || state != 5) {
            setDirection(d);
            playAnim(d);
            setState((byte) 5);
        }
        turn(d);
        return true;
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    /** One step (12 times GameState.speed) in direction d; after a step the map's events run. */
    public final void turn(int d) {
        moveStep = 12 * GameState.speed;
        if (!tryMoveSide(d)) {
            map.trigger();
        }
    }

    /** Faces direction d without moving. */
    public final void face(int d) {
        setDirection(d);
        playAnim(d);
    }

    public final void onStep() {
    }

    public final boolean isBlocked() {
        return map.isBlocked(this);
    }

    public final boolean isActive() {
        return visible;
    }

    public final void paintBody(Graphics g) {
    }

    /** Whether box 0 overlaps box 0 of obj. */
    public final boolean canTouch(MapSprite obj) {
        return GraphicsUtil.intersects(getLeft(0), getTop(0), getSpanX(0), getSpanY(0),
                obj.getLeft(0), obj.getTop(0), obj.getSpanX(0), obj.getSpanY(0));
    }
}
