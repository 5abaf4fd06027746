/*
 * Loads ScreenManager.pending one step at a time while drawing a progress bar and a random tip.
 * update runs one load step per frame, then waits extra frames, switches screens through
 * ScreenManager.nextScreen and resets. loadStep and loadTotal are static, so paintProgress and
 * update share the same counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Commandable{
	private int tipIndex;
	public static int loadStep=-1;
	public static int loadTotal;
	private boolean loading;
	
	public LoadingScreen(){
		loadStep=0;
		tipIndex=GraphicsUtil.randomInt(0,loadingTips.length-1);
	}
	/**
	 * Clears all screens and the current one, zeroes loadStep and asks for garbage collection.
	 * Returns true.
	 */
	public final boolean loadResources( int step)
	    {
	        ScreenManager.clearAll();

	        if (ScreenManager.current != null)
	        {
	            ScreenManager.current.reset();
	        }

	        ScreenManager.current = null;
	        LoadingScreen.loadStep = 0;
	        System.gc();

	        return true;
	    }
	
	public final void setLoadTotal( int total)
    {
        LoadingScreen.loadTotal = total;
        // frameDelay drops to 20 while loading; update sets it back to 60 once the load is done.
        ScreenManager.frameDelay = 20;
    }
	
	/**
	 * Trace with total 10: the first frame only moves loadStep from 0 to 1. The next frames load
	 * steps 1 to 9. After step 9, loadStep reaches 10 and loading turns off, and that frame bumps
	 * loadStep to 11. The next frame bumps it to 12 and then switches screens, so steps 0 and 10
	 * are never loaded.
	 */
	public final void update()
    {
        if (LoadingScreen.loadStep == 0)
        {
            LoadingScreen.loadStep = 1;
            this.setLoadTotal(10);
            this.loading = true;
            return;
        }

        if (this.loading) ScreenManager.pending.loadResources(LoadingScreen.loadStep);
        LoadingScreen.loadStep += 1;
        if (LoadingScreen.loadStep >= LoadingScreen.loadTotal)
        {
            this.loading = false;
        }

        if (!this.loading)
        {
            // one extra frame before switching to the loaded screen
            if (LoadingScreen.loadStep < LoadingScreen.loadTotal + 1)
            {
            	LoadingScreen.loadStep += 1;

                return;
            }

            ScreenManager.frameDelay = 60;
            ScreenManager.nextScreen();
            reset();
        }
    }
	
	 private void paintProgress( Graphics g)
	    {
	        g.setColor(605727);
	        g.fillRect(0, 178, 176, 3);

	        if (LoadingScreen.loadTotal > 0)
	        {
	            // Scales loadStep to the 176-pixel width, so step 5 of 10 gives 88. The clamp is
	            // needed because loadStep passes loadTotal during the closing frames. The
	            // loadTotal > 0 guard avoids dividing by zero after reset.
	            int filled = LoadingScreen.loadStep * 176 / LoadingScreen.loadTotal;

	            if (filled > 176)
	            {
	                filled = 176;
	            }

	            g.setColor(12713937);
	            g.fillRect(0, 178, filled, 3);
	        }
	        g.setColor(12713937);
	        g.drawString("player01 BT", (176 - g.getFont().stringWidth("记载中...")) >> 1, 158, 0);
	    }
	
	public final void paint( Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        this.paintProgress(g);
        System.currentTimeMillis();
        GraphicsUtil.drawText(g, loadingTips[tipIndex], 10, 10, 166, 208, 0xffffff, 1, 0);
        System.currentTimeMillis();
    }
	
	
	public final void reset()
    {
        // Picks a new tip for the next load and zeroes the shared counters, which hides the bar
        // until setLoadTotal runs again.
        tipIndex = GraphicsUtil.randomIndex(loadingTips.length);
        this.loading = false;
        LoadingScreen.loadStep = 0;
        LoadingScreen.loadTotal = 0;
    }
	static String[] loadingTips = {"挑战BOSS，将有更高的几率获得高品质装备",
																"装备的属性可以通过“注魂”、“附魔”来提升", 
		                                                        "挑战之前请先存档。", 
		                                                        "每个BOSS都有自己的弱点",
		                                                        "合理运用技能是取胜的关键",
		                                                        "每个BOSS会掉落不同的装备",
		                                                        "挑战BOSS需要不同的物品，注意收集"
		                                                        };
	 public final boolean onKeyPressed( int status)
	    {
	        return false;
	    }

	    public final boolean onKeyReleased( int status)
	    {
	        return false;
	    }
}
