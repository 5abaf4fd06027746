package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The canvas: game loop, key mapping, screen switcher; also opens the purchase dialog. */
public final class ScreenManager extends Canvas implements Runnable {
    // @@core

    // @@payment (openStore / dispatch / open)

    // @@more
}
