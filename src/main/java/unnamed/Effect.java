package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A skill effect: a sprite played through script steps. Step k plays animation anim (the k-th equal
 * share of the sprite's frames), once or looping, until one of its commands ends it: op 1
 * "f==fLast" (last frame shown), op 2 "mto X,Y" (arrived at X,Y); op 9 "act" marks the hit.
 */
public final class Effect {
    private MapSprite tex;
    private Vector steps = new Vector();
    private Vector commands = new Vector();
    private int step;
    private int pos;
    private boolean hit;
    private boolean finished;
    public int x;
    public int y;

    public Effect(MapSprite tex) {
        this.tex = tex;
    }

    public final void addFrame(int anim, int loops, int z) {
        steps.addElement(new int[] { anim, loops, z });
    }

    public final void addCommand(String cmd, int step, int op) {
        commands.addElement(new Object[] { cmd, new int[] { step, op } });
    }

    /** Centres the effect on (cx, cy). */
    public final void placeAt(int cx, int cy) {
        x = cx - getWidth() / 2;
        y = cy - (tex == null ? 0 : tex.frameHeight(0, 0)) / 2;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getWidth() {
        return tex == null ? 0 : tex.frameWidth(0, 0);
    }

    private final int animLength() {
        int anims = 1;
        for (int i = 0; i < steps.size(); i++) {
            anims = Math.max(anims, ((int[]) steps.elementAt(i))[0] + 1);
        }
        return tex == null ? 1 : Math.max(1, tex.getFrameCount() / anims);
    }

    /** True once per "act": the moment the battle applies the hit. */
    public final boolean takeHit() {
        boolean h = hit;
        hit = false;
        return h;
    }

    public final boolean isFinished() {
        return finished;
    }

    /** Advances one frame of the script. */
    public final void update() {
        if (step >= steps.size()) {
            finished = true;
        }
        if (finished) {
            return;
        }
        int n = animLength();
        boolean end = false;
        for (int i = 0; i < commands.size(); i++) {
            Object[] c = (Object[]) commands.elementAt(i);
            int[] at = (int[]) c[1];
            if (at[0] != step) {
                continue;
            }
            String cmd = (String) c[0];
            switch (at[1]) {
            case 9:
                if (pos == n / 2) {
                    hit = true;
                }
                break;
            case 2:
                String[] xy = GraphicsUtil.split(cmd.substring(4), ",");
                int tx = Integer.parseInt(xy[0]);
                int ty = Integer.parseInt(xy[1]);
                x += Math.max(-12, Math.min(12, tx - x));
                y += Math.max(-12, Math.min(12, ty - y));
                end |= x == tx && y == ty;
                break;
            case 1:
                end |= pos == n - 1;
                break;
            }
        }
        if (end) {
            step++;
            pos = 0;
            finished = step >= steps.size();
        } else if (++pos >= n) {
            pos = ((int[]) steps.elementAt(step))[1] == -1 ? 0 : n - 1;
        }
    }

    public final void paint(Graphics g) {
        if (tex == null || finished) {
            return;
        }
        tex.setFrame(((int[]) steps.elementAt(step))[0] * animLength() + pos);
        tex.setPosition(x, y);
        tex.paint(g);
    }
}
