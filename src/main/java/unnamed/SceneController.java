/*
 * Wraps a SceneRunner created for a context's startIndex, with audio turned off, and forwards
 * paint, keys and updates to it. While the runner is in state 1, tick only refreshes the game and
 * re-requests a redraw once Session is no longer busy; in any other state the runner updates. end
 * feeds each item from queryItems(0) through the runner before finishing it and setting state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneController
{

    public SceneRunner scene;
    public Game game;

    public SceneController(Game g, Context ctx)
    {
        this.game = g;
        if (Game.quickLoad)
        {
            g.flush();
        }
        g.audio.setEnabled(false);
        this.scene = new SceneRunner(g, ctx.startIndex);
        // Starting in state 2 means the first tick calls update rather than taking the waiting
        // branch used for state 1.
        this.scene.state = 2;
        Session.configure(false, true);
        Session.needsRedraw = true;
    }

    public final void end()
    {
        String[] items;
        if ((items = this.scene.controller.queryItems(0)) != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                this.scene.controller.addItem(items[i]);
                // Each item is added and its pending result processed before the next one is
                // added.
                this.scene.process(this.scene.controller.pending);
            }
        }
        this.scene.finish();
        this.scene.state = 0;
    }

    public final void tick()
    {
        if (this.scene.state == 1)
        {
            this.game.refresh();
            if (!Session.busy)
            {
                Session.needsRedraw = true;
                Session.configure(false, true);
            }
            return;
        }
        this.scene.update();
    }

    public final void dispose()
    {
        this.scene.end();
        this.scene = null;
    }

    public final void paint(Graphics g)
    {
        this.scene.paint(g);
    }

    public final void handleKey(int keyState)
    {
        this.scene.handleKey(keyState);
    }
}
