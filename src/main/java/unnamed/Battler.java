package unnamed;

import javax.microedition.lcdui.Image;

/** One unit in a battle: a Role (a party member's own, or built for a monster) with its sprite and place. */
public final class Battler {
    public Role role;
    /** 1 party, 2 enemies */
    public int side;
    public int slot;
    public int index;
    public int x;
    public int y;
    public MapSprite sprite;
    /** 0 none, 1 acting, 2 targeted */
    public int marker;
    public Effect effect;
    public boolean effectVisible;
    /** 1 faces right, 2 left */
    public int facing;
    public boolean ready;
    /** frames left of the hurt pose */
    public int hurt;

    public Battler(Role role, HeroData data, int side, int slot, int count) {
        this.role = role;
        this.side = side;
        this.slot = slot;
        facing = side == 1 ? 2 : 1;
        Image img = GraphicsUtil.loadImage("/res/fight/hero/" + data.image + ".png");
        sprite = new MapSprite(img, img.getWidth() / data.frames, img.getHeight());
        // pairOffsets: x centre of the enemy (left) and party (right) side; tripleOffsets: y centre
        // of the three slots, the middle one for a single unit.
        x = FightScreen.pairOffsets[2 - side] - sprite.frameWidth(0, 0) / 2;
        y = FightScreen.tripleOffsets[count == 1 ? 1 : slot] - sprite.frameHeight(0, 0) / 2;
        ready = isAlive();
    }

    public final boolean isAlive() {
        return role.getCurrentHp() > 0;
    }

    /** A unit whose effect is playing swallows the keys. */
    public final boolean handleKey(int key) {
        return effectVisible;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getTop() {
        return y;
    }

    public final int getCenterX() {
        return x + sprite.frameWidth(0, 0) / 2;
    }

    public final int getCenterY() {
        return y + sprite.frameHeight(0, 0) / 2;
    }

    /** Lets the unit act next round; a fallen unit is revived with full HP and MP. */
    public final void setReady(boolean ready) {
        if (ready && !isAlive()) {
            role.restoreHpMp();
        }
        this.ready = ready;
    }
}
