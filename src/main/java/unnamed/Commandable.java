/*
 * The methods a screen must provide: stepwise loading, update, paint, key press and release, and
 * reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A screen the ScreenManager runs. */
public interface Commandable {
    boolean loadResources(int step);

    void update();

    void paint(Graphics g);

    boolean onKeyPressed(int key);

    boolean onKeyReleased(int key);

    void reset();
}
