/*
 * Keeps battlers ordered by y, top first, and paints the living ones in that order, so lower units
 * are drawn over higher ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Draws the living battlers, upper ones first. */
public final class BattlerLayer {
    private Vector battlers = new Vector();

    public final void add(Battler b) {
        int i = 0;
        // The new unit goes after every unit with y less than or equal to its own, so equal y keep
        // the order they were added.
        while (i < battlers.size() && ((Battler) battlers.elementAt(i)).y <= b.y) {
            i++;
        }
        battlers.insertElementAt(b, i);
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < battlers.size(); i++) {
            Battler b = (Battler) battlers.elementAt(i);
            if (b.isAlive()) {
                // Frame 1 is the hurt pose, used only while hurt is positive and the sprite has a
                // second frame.
                b.sprite.setFrame(b.hurt > 0 && b.sprite.getFrameCount() > 1 ? 1 : 0);
                b.sprite.setPosition(b.x, b.y);
                b.sprite.paint(g);
            }
        }
    }
}
