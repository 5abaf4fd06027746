/*
 * Plays a timed sequence of logo images centered on a 240x320 screen, then shows a sound prompt.
 * loadResources copies image paths and per-frame delays from Config. update advances frameIndex
 * whenever the current frame's delay has passed, and paint draws either that frame or the prompt
 * depending on showPrompt. In the prompt, keys 17 and 18 set music on or off and open screen 1.
 * With no configured images, update goes straight to the prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Commandable {
    private Image[] images = null; // 存储图片对象的数组  
    private short[] frameDelays; // 存储每帧延迟的数组  
    /**
     * Every read clamps -1 to 0, so image 0 is timed twice: with delays {500, 300}, image 0 shows
     * for about 1000 ms and image 1 for about 300 ms.
     */
    private int frameIndex = -1; // 当前帧的索引  
    private long lastFrameTime; // 上一次帧切换的时间戳  
    private boolean showPrompt; // 是否显示提示信息  

    public LogoScreen() {
        loadResources(0);
    }

    @Override
    public final void paint(Graphics g) {
        if (!showPrompt) { 
            g.setColor(0xFFFFFF); 
            g.fillRect(0, 0, 240, 320); // 填充白色背景  

            // 根据当前帧索引绘制图片  
            if (images != null && images[frameIndex < 0 ? 0 : frameIndex] != null) {
                // Subtraction binds tighter than the shift, so a 100-pixel-wide image gets x =
                // (240 - 100) >> 1 = 70.
                g.drawImage(images[frameIndex < 0 ? 0 : frameIndex], 240 - images[frameIndex < 0 ? 0 : frameIndex].getWidth() >> 1, 320 - images[frameIndex < 0 ? 0 : frameIndex].getHeight() >> 1, 0);
            }
        } else {
            g.setColor(0x012C3E);
            g.fillRect(0, 0, 240, 320); // 填充蓝色背景  
            g.setColor(0xFFFFFF); 
            g.setFont(GraphicsUtil.font); 
            g.drawString("是否开启声音", 240 - g.getFont().stringWidth("是否开启声音") >> 1, 160, 0);
            g.drawString("是", 15, 320 - g.getFont().getHeight() - 5, 0); 
            g.drawString("否", 240 - g.getFont().stringWidth("是") - 15, 320 - g.getFont().getHeight() - 5, 0);
        }
    }

    @Override
    public final void reset() { 
        // After reset, update sees images as null and shows the prompt.
        if (images != null) {
            images = null;
        }
        if (frameDelays != null) {
            frameDelays = null;
        }
    }

    @Override
    public final boolean loadResources(int step) { 
        // 如果 Config 类中的数据不为空，则加载相应的图片数据  
        if (Config.imagePaths != null && !Config.imagePaths[0].trim().equals("") && Config.frameDelays != null) {
            images = new Image[Config.imagePaths.length]; 
            frameDelays = new short[Config.frameDelays.length]; 

            for (int idx = 0; idx < images.length; ++idx) {
                images[idx] = GraphicsUtil.loadImage(Config.imagePaths[idx]); 
                frameDelays[idx] = Config.frameDelays[idx]; 
            }
        }
         
        // Loading runs in the constructor, so timing of the first frame starts at construction.
        lastFrameTime = System.currentTimeMillis(); 
        System.gc(); 
        // The step is ignored, and a single call finishes loading.
        return true;  
    }

    @Override
    public final boolean onKeyPressed(int key) {
        // 如果当前需要显示提示信息，则处理按键事件  
        if (showPrompt) {
            // Before the prompt appears, and for any other key, nothing happens, but the key is
            // still reported as handled.
            if (key == 17) {
                ScreenManager.showScreen(1);
                GameState.musicOn = true;
            } else if (key == 18) {
                ScreenManager.showScreen(1);
                GameState.musicOn = false; 
            } 
        } 

        return true;  
    }

    public final boolean onKeyReleased(int key) {
        return true;
    }

    @Override
    public final void update() {
        // 如果没有加载到任何图片，则直接显示提示信息  
        if (images == null) {
            System.out.print("logo == null");
            showPrompt = true; 
            return;
        } 

        // 如果当前帧索引已经达到图片数量，则显示提示信息  
        if (frameIndex >= images.length) {
            showPrompt = true; 
            return;  
        } 

        // 如果当前帧索引已经达到图片数量，则显示提示信息  
        if (frameIndex >= images.length) {
            showPrompt = true; 
            return;  
        } 

        // 如果当前时间距离上一帧切换的时间已经超过了当前帧对应的延迟时间，则切换到下一帧  
        if (System.currentTimeMillis() - lastFrameTime > frameDelays[frameIndex < 0 ? 0 : frameIndex]) {
            lastFrameTime = System.currentTimeMillis(); // 更新上一次帧切换的时间戳  
            ++frameIndex; 
            // 如果切换后的帧索引超过了图片数量，则显示提示信息  
            if (frameIndex >= images.length) {
                // The next update then returns early at the earlier index check.
                showPrompt = true; 
            }
        }
    }
}
