/*
 * Plays a timed sequence of splash images centred on a 176x208 white screen, then replaces it with
 * a sound prompt. The constructor loads images and per-frame delays from Config. Each update call
 * advances frameIndex once the current delay has passed. paint draws either the current frame or
 * the prompt. Keys only take effect once the prompt is up, where they set GameState.musicOn and
 * show screen 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * splashScreen
 */
public final class SplashScreen implements Commandable
{
    private Image[] images = null;

    private short[] frameDelays;

    private boolean showPrompt;

    /**
     * Starts at -1, which paint and update read as frame 0, so image 0 stays up for two delay
     * periods before frame 1.
     */
    private int frameIndex = -1;

    private long lastFrameTime;

    public SplashScreen()
    {
        loadResources(0);
    }

    public final void paint(Graphics g)
    {
        if (!showPrompt)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
            if (images != null && images[frameIndex < 0 ? 0 : frameIndex] != null)
            {
                // Centres the frame with a halving shift; a 100-pixel-wide image lands at x = (176
                // - 100) >> 1 = 38.
                g.drawImage(images[frameIndex < 0 ? 0 : frameIndex],
                        (176 - images[frameIndex < 0 ? 0
                                : frameIndex].getWidth()) >> 1,
                        (208 - images[frameIndex < 0 ? 0
                                : frameIndex].getHeight()) >> 1, 0);
            }
        }
        else
        // 提示是否启动声音
        {
            g.setColor(0x012c3e);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0xffffff);
            g.setFont(GraphicsUtil.font);
            g.drawString("是否开启声音", (176 - g.getFont()
                    .stringWidth("是否开启声音")) >> 1, 104, 0);
            // The two choices sit 5 pixels above the bottom edge, at the left and right corners,
            // to match the keys tested in onKeyPressed.
            g.drawString("是", 15, 208 - g.getFont().getHeight()
                    - 5, 0);
            g.drawString("否", 176 - g.getFont().stringWidth("是")
                    - 15, 208 - g.getFont().getHeight() - 5, 0);
        }
    }

    /**
     * Dropping both arrays makes the next update switch straight to the prompt.
     */
    public final void reset()
    {
        if (images != null)
        {
            images = null;
        }
        if (frameDelays != null)
        {
            frameDelays = null;
        }
    }

    // 加载资源
    public final boolean loadResources(int loadingType)
    {
        // When paths or delays are missing, or the first path is blank, images stays null and
        // update goes straight to the prompt.
        if (Config.imagePaths != null && !Config.imagePaths[0].trim().equals("")
                && Config.frameDelays != null)
        {
            images = new Image[Config.imagePaths.length];
            frameDelays = new short[Config.frameDelays.length];
            for (int i = 0; i < images.length; i++)
            {
                images[i] = GraphicsUtil.loadImage(Config.imagePaths[i]);
                frameDelays[i] = Config.frameDelays[i];
            }
        }
        // Starts the clock so the first frame's delay counts from load time.
        lastFrameTime = System.currentTimeMillis();
        System.gc();
        return true;
    }

    /**
     * Only key codes 17 and 18 act, and only while the prompt shows; every call returns true.
     */
    public final boolean onKeyPressed(int keyCode)
    {
        // 设置是否开启声音
        if (showPrompt)
        {
            // 确定
            if (keyCode == 17)
            {
                ScreenManager.showScreen(1);
                GameState.musicOn = true;
            }
            else if (keyCode == 18)
            {
                ScreenManager.showScreen(1);
                GameState.musicOn = false;
            }
        }

        return true;
    }

    public final boolean onKeyReleased(int keyCode)
    {
        return true;
    }

    public final void update()
    {

        if (images == null)
        {
            System.out.print("logo == null");
            showPrompt = true;
            return;
        }

        if (frameIndex >= images.length)
        {
            showPrompt = true;
            return;
        }

        // 显示完毕
        if (frameIndex >= images.length)
        {
            showPrompt = true;
            return;
        }

        // Elapsed time must strictly exceed the delay; with a 1500 ms delay, the frame changes on
        // the first tick after 1500 ms.
        if (System.currentTimeMillis() - lastFrameTime > frameDelays[frameIndex < 0 ? 0
                : frameIndex])
        {
            lastFrameTime = System.currentTimeMillis();
            ++frameIndex;

            if (frameIndex >= images.length)
                showPrompt = true;
        }
    }

}
