/*
 * Entry point that reads the GameCenterUrl property, puts a new ScreenManager on the display and
 * stores itself in a static field. It forwards pause and resume to ScreenManager, using
 * Config.paused as the guard.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.ScreenManager;

public class MainMIDlet extends MIDlet {
    public static String qqaddr;
    public ScreenManager game; //主游戏类
    public static MainMIDlet midlet; // midlet实例
    public static String[] url;
    public static Display display;
    
    public MainMIDlet() {
        super();
        //获取qqaddr地址
        qqaddr = getAppProperty("GameCenterUrl");
        game = new ScreenManager();
        
        display = Display.getDisplay(this);
        // The screen is shown before midlet is assigned, so code run from the ScreenManager
        // constructor sees MainMIDlet.midlet as null on first launch.
        display.setCurrent(game);
        
        //将实例赋值给全局变量方便调用
        midlet = this;
    }
    
    //关闭游戏
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    //应用被暂停或恢复时触发
    public final void pauseApp() {
        // The flag check keeps repeated pauseApp or startApp calls from pausing or resuming twice.
        if (!Config.paused) {
            ScreenManager.pause();
        }
    }

    public final void startApp() {
        if (Config.paused) {
            ScreenManager.resume();
        }
    }
}
