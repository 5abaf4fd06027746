package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵动画类
 * 支持两种帧序模式：
 *   1. 顺序播放 [0, frameCount)
 *   2. frameMap 序列播放
 * 帧率由 frameDelay 控制
 */
public final class AnimatedSprite extends Sprite
{
    // 帧图片条带（水平排列的若干帧）
    private Image sheet;
    // 当前显示的帧索引
    public int frameIndex;
    // 水平方向帧数
    private int frameColumns;
    // 垂直方向帧数
    private int frameRows;
    // 每帧停留时长，单位 ms
    public int frameDelay;
    // 水平序列游标
    private int columnStep;
    // 垂直序列游标
    private int rowStep;
    // 上次切帧的时间戳
    private long lastFrameTime;
    // 循环方式：-1 = 无限循环，其他值播放到末尾后停止；非 0 时构造即激活
    private int repeatCount;
    // 可选帧索引序列，若不为 null 则按此序列播放而非顺序播放
    private int[] frameMap;
    // 是否正在播放
    private boolean active;
    // 是否需要更新帧
    private boolean running;
    // 是否同时绘制左右两个镜像帧
    private boolean wide;

    /**
     * 构造函数
     * @param sheet          帧图片条带
     * @param frameColumns   水平帧数（0 表示整张图宽）
     * @param frameRows      垂直帧数（0 表示整张图高）
     * @param repeatCount    循环方式
     */
    public AnimatedSprite(Image sheet, int frameColumns, int frameRows, int repeatCount)
    {
        if (sheet != null)
        {
            this.sheet = sheet;
            if (frameColumns != 0)
            {
                // Frames split the sheet evenly. For example, a 96 px sheet with 4 columns gives
                // 24 px frames, and any remainder is ignored.
                this.width = sheet.getWidth() / frameColumns;
            }
            else
            {
                this.width = sheet.getWidth();
            }
            if (frameRows != 0)
            {
                // 帧高 = 图片总高 / 垂直帧数
                this.height = sheet.getHeight() / frameRows;
            }
            else
            {
                // 帧高 = 图片高度
                this.height = sheet.getHeight();
            }
            this.repeatCount = repeatCount;
            // A repeatCount of 0 leaves the sprite inactive until start().
            if (this.repeatCount != 0)
            {
                this.active = true;
            }
            this.frameColumns = frameColumns;
            this.frameRows = frameRows;
        }
    }

    public AnimatedSprite()
    {
    }

    /**
 * 推进一帧（由 paint 内部调用）
 * 逻辑：
 *   1. 时间未超过 frameDelay 则跳过
 *   2. 若有 frameMap 则按遍历序列取帧
 *   3. 否则按顺序推进游标
 *   4. 当游标到达序列末尾：repeatCount == -1 → 无限循环；否则停止播放
 */
private final void advanceFrame()
{
    // 上一次切帧已距离现在超过 frameDelay 毫秒，才执行切帧
    if (System.currentTimeMillis() - this.lastFrameTime > this.frameDelay)
    {
        // 记录本次切帧的时间戳
        this.lastFrameTime = System.currentTimeMillis();
        // 若配置了 frameMap，则按序列取帧
        if (this.frameMap != null)
        {
            // 水平方向遍历：当前列游标仍落在序列范围内，则取对应 frameMap 索引
            if (this.frameColumns != 0 && this.columnStep < this.frameMap.length)
            {
                // frameMap holds frame indexes, and the column cursor walks through them in order.
                this.frameIndex = this.frameMap[this.columnStep];
                this.columnStep++; // 下一帧取 frameMap 中下一个值
            }
            // 垂直方向遍历：行游标仍落在序列范围内
            if (this.frameRows != 0 && this.rowStep < this.frameMap.length)
            {
                this.rowStep++;
            }
            // 行游标到达序列末尾时决定是否停止动画
            if (this.rowStep == this.frameMap.length)
            {
                // Without looping, whichever cursor reaches frameMap.length stops playback. Only
                // the column cursor also resets the frame to 0.
                if (this.repeatCount == -1) // -1 = 无限循环，重置行游标
                {
                    this.rowStep = 0;
                }
                else
                {
                    this.running = false; // 停止播放
                    this.active = false;
                    this.rowStep = 0; // 重置行游标
                }
            }
            // 列游标到达序列末尾时决定是否停止动画
            if (this.columnStep == this.frameMap.length)
            {
                if (this.repeatCount == -1) // -1 = 无限循环，重置列游标
                {
                    this.columnStep = 0;
                }
                else
                {
                    this.running = false; // 停止播放
                    this.active = false;
                    this.frameIndex = 0; // 停止后回到第 0 帧
                    this.columnStep = 0; // 重置列游标
                }
            }
        }
        else
        {
            // 无 frameMap → 按原始帧条顺序逐帧推进
            advanceIndex();
        }
    }
}

    /**
 * 推进一帧（内部辅助方法，advanceFrame 无 frameMap 时调用）
 * 支持两种帧序模式：
 *   1. 水平条带：遍历 [0, frameColumns) 列—— frameIndex = columnStep （无 frameRows 时）
 *   2. frameRows > 0 时：columnStep 计数到 frameRows，frameIndex 取 rowStep
 */
private final void advanceIndex()
{
    // With rows set, ticks are counted up to frameRows while frameIndex is taken from rowStep,
    // which this method does not advance.
    if (this.frameRows != 0)   // 有垂直帧数
    {
        // 游标尚未到达垂直帧数
        if (this.columnStep < this.frameRows)
        {
            this.columnStep++;
            // 行游标仍在水平帧数范围内 → 当前帧索引 = 行游标
            if (this.rowStep < this.frameColumns)
            {
                this.frameIndex = this.rowStep;
            }
        }
        // 游标到达末尾
        if (this.columnStep == this.frameRows)
        {
            if (this.repeatCount == -1)
            {
                this.columnStep = 0;  // 无限循环：重置游标
            }
            else
            {
                this.running = false;  // 停止动画
                this.active = false;
                this.columnStep = 0;  // 重置游标
            }
        }
    }
    else  // 无垂直帧数 → 水平条带序列模式
    {
        // 当前列游标仍在帧数范围内 → 当前帧索引 = 当前列
        if (this.columnStep < this.frameColumns)
        {
            // A plain strip plays 0..frameColumns-1. For example, 4 columns gives 0,1,2,3, then
            // either loops or stops on frame 0.
            this.frameIndex = this.columnStep;
            this.columnStep++;
        }
        // 列游标到达末尾
        if (this.columnStep == this.frameColumns)
        {
            if (this.repeatCount == -1)
            {
                this.columnStep = 0;  // 无限循环：重置列游标
            }
            else
            {
                this.running = false;  // 停止动画
                this.active = false;
                this.frameIndex = 0;  // 回到第 0 帧
                this.columnStep = 0;  // 重置列游标
            }
        }
    }
}

public final void setPosition(int targetX, int targetY)
{
    this.x = targetX;
    this.y = targetY;
}
    /**
 * 绘制当前帧到画布的 (x, y)
 * 若 wide=true，同时在右侧绘制水平镜像帧
 */
private final void drawFrame(Graphics graphics)
{
    // Frames are cut from the top edge of the sheet, so the strip is laid out horizontally. Anchor
    // 20 is TOP|LEFT, and transform 0 draws unflipped.
    graphics.drawRegion(this.sheet, this.frameIndex * this.width, 0, this.width, this.height, 0, this.x, this.y, 20);
    if (this.wide)
    {
        // Transform 2 is a horizontal mirror, drawn one frame width to the right so the pair sits
        // side by side.
        graphics.drawRegion(this.sheet, this.frameIndex * this.width, 0, this.width, this.height, 2, this.x + this.width, this.y, 20);
    }
}

/**
 * 绘制整个动画。
 * 可见且有图片时，若 running 与 active 均为真则推进帧，然后绘制到 (x, y)。
 */
public final void paint(Graphics graphics)
{
    if (this.visible && this.sheet != null)
    {
        // Frames advance only while both flags are true. Reaching the end clears both, so start()
        // is needed to play again.
        if (this.running && this.active)
        {
            advanceFrame();
        }
        drawFrame(graphics);
    }
}

public final void paintAt(Graphics graphics, int screenX, int screenY)
{
    // The new position is kept after drawing.
    setPosition(screenX, screenY);
    if (this.visible && this.sheet != null)
    {
        if (this.running && this.active)
        {
            advanceFrame();
        }
        drawFrame(graphics);
    }
}

/**
 * 开始播放动画
 */
public final void start()
{
    // The cursors and last frame time are not reset, so playback resumes from the current frame.
    this.running = true;
    this.active = true;
    this.visible = true;
}

/**
 * 停止播放动画
 */
public final void stop()
{
    this.running = false;
    this.active = false;
}

public final void setActive(boolean on)
{
    if (on) start(); else stop();
}
}
