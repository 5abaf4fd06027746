/*
 * Lays out the panel's rectangle either as wrapped plain text or as selectable item rows with an
 * animated cursor. setLines or setEntries must run after the bounds are known and before paint.
 * Both derive rowHeight, rowsPerPage, totalHeight, textWidth and the page count from those bounds,
 * and both configure the SliderBar. paint draws the current page for the active mode. handleKey
 * moves the selection or page, keeps the slider in step, and reports cancel or key 19 to the
 * caller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 分页列表视图 - 统一处理：
 * 1. 纯文本内容（长段落，支持滚动条翻页）
 * 2. 物品/装备/技能等带图标、带选择的列表
 */
public final class PagedListView extends Panel
{
    // 当前高亮选中的索引
    private int selected;
    // 总项目数（含 金币/钻石 等特殊项）
    private int itemCount;
    // 每页行数
    private int rowsPerPage;
    // 行高：字体高 + padding
    private int rowHeight;
    // 列表区域总高度（= rowsPerPage * rowHeight）
    public int totalHeight;
    // 文本绘制区域宽度
    private int textWidth;
    // 当前页码（从 0 开始）
    private int pageIndex;
    // 总页数
    private int pageCount;
    // 行内边距（每行底部多出的像素，画行边框用）
    private int itemPadding;
    // 列表条目左侧的子弹点纹理
    private MapSprite bulletImage;
    // 条目图标纹理（装备/技能/物品图标）
    private MapSprite iconImage;
    // 右侧滚动条
    private SliderBar scrollBar;
    // 纯文本模式下的文字行数组
    private String[] lines;
    // 显示模式：0=纯文本模式，1=物品列表模式（带子弹/图标）
    private int mode;
    // 金币/钻石 数量图标
    private Image markerImage;
    // 动画光标（物品选中时的转圈）
    private AnimatedSprite cursorAnimation;
    // 金币持有量（>0 时在第一行显示）
    public int goldAmount;
    // 钻石持有量（>0 时在金币行之后显示）
    public int gemAmount;
    // 技能/装备条目数组（填充 gold/gem 行后才是这里的条目）
    public Item[] entries;
    // 是否正在查看详情面板
    public boolean detailOpen;
    // 详情面板 Y 坐标缓存
    public int detailY;

    public PagedListView()
    {
        // The slider is created here so that its width can be read when either setup method
        // computes textWidth.
        this.scrollBar = new SliderBar();
    }

    /**
     * 初始化「物品列表」模式。
     * @param entries    真正的装备/技能数据
     * @param goldCount  > 0 时在首项显示金币数量
     * @param gemCount   > 0 时在金币行之后显示钻石数量
     * @param bullet     行首子弹纹理
     * @param icons      条目图标纹理
     */
    public final void setEntries(Item[] entries, int goldCount, int gemCount, MapSprite bullet, MapSprite icons)
    {
        // mode 1 switches paint and handleKey to item rows; setLines never assigns mode, so it
        // stays 0 unless this method has run.
        this.mode = 1;
        this.selected = 0;
        this.itemPadding = 4;
        this.goldAmount = goldCount;
        this.gemAmount = gemCount;
        this.bulletImage = bullet;
        this.iconImage = icons;
        this.entries = entries;
        // itemCount is one row for gold if positive, one for gems if positive, plus every entry:
        // gold 50, gems 0 and 5 entries give 6.
        this.itemCount = 0;
        if (goldCount > 0)
        {
            this.itemCount++;
        }
        if (gemCount > 0)
        {
            this.itemCount++;
        }
        if (entries != null)
        {
            this.itemCount += entries.length;
        }
        // 行高 = 子弹帧高 + 4px 间距 + itemPadding
        this.rowHeight = 4 + this.bulletImage.frameHeight(8, 0) + this.itemPadding;
        this.rowsPerPage = this.height / this.rowHeight;
        this.totalHeight = this.rowsPerPage * this.rowHeight;
        // 可用文本宽度，留出滚动条和边距
        this.textWidth = this.width - 4 - this.scrollBar.width;
        this.pageIndex = 0;
        // Rounds up: 6 items over 4 rows give 6/4 + 1 = 2 pages; 8 items give 3, reduced to 2
        // because 8 % 4 == 0; no items give 0 pages. A rowsPerPage of 0 throws ArithmeticException
        // here.
        this.pageCount = this.itemCount / this.rowsPerPage + 1;
        if (this.itemCount % this.rowsPerPage == 0)
        {
            this.pageCount--;
        }
        if (this.pageCount > 1)
        {
            // The slider sits 2 pixels inside the right edge and its length is totalHeight minus
            // half of itemPadding, 2 pixels with the padding of 4.
            this.scrollBar.setPosition(this.posX + this.width - 2, this.posY, this.totalHeight - this.itemPadding / 2);
            this.scrollBar.maxValue = this.pageCount;
            this.scrollBar.setProgress(this.pageIndex);
            this.scrollBar.setVisible(true);
        }
        else
        {
            this.scrollBar.setVisible(false);
            // With no slider the text area takes back the slider's width plus 2 pixels.
            this.textWidth += this.scrollBar.width + 2;
        }
        // The cursor is the GameMap.selectAnimation object itself, so the 100 ms delay and the
        // start call also affect any other holder of that reference.
        this.cursorAnimation = GameMap.selectAnimation;
        this.cursorAnimation.frameDelay = 100;
        this.cursorAnimation.start();
        this.markerImage = GameMap.numberImages[2];
    }

    /**
     * 初始化「纯文本」模式。传入若干行，内部按 textWidth 自动折行后分页呈现。
     */
    public final void setLines(String[] texts)
    {
        this.selected = 0;
        this.itemPadding = 0;
        // Text rows use the font line height with no padding, so rows sit flush against each
        // other.
        this.rowHeight = GraphicsUtil.lineHeight + this.itemPadding;
        this.rowsPerPage = this.height / this.rowHeight;
        this.totalHeight = this.rowsPerPage * this.rowHeight;
        // 可用文本宽度 = 总宽 - 10px 边距 - 滚动条
        this.textWidth = this.width - 10 - this.scrollBar.width;
        this.itemCount = 0;
        // 逐行折叠后收集到 Vector
        Vector collected = new Vector();
        // One source string can wrap into several rows, so itemCount ends up as the wrapped row
        // count, not texts.length; a null texts array throws NullPointerException.
        for (int i = 0; i < texts.length; i++)
        {
            String[] wrapped = GraphicsUtil.wrapText(texts[i], this.textWidth, GraphicsUtil.fontSize);
            for (int j = 0; j < wrapped.length; j++)
            {
                System.out.println(new StringBuffer().append("ssssssssss").append(wrapped[j]).toString());
                collected.addElement(wrapped[j]);
            }
        }
        this.lines = new String[collected.size()];
        collected.copyInto(this.lines);
        this.itemCount = this.lines.length;
        this.pageIndex = 0;
        // Same rounding-up page count as in setEntries, here over wrapped rows.
        this.pageCount = this.itemCount / this.rowsPerPage + 1;
        if (this.itemCount % this.rowsPerPage == 0)
        {
            this.pageCount--;
        }
        if (this.pageCount > 1)
        {
            this.scrollBar.setPosition(this.posX + this.width - 5, this.posY, this.totalHeight);
            // 文字模式下滚动条页数比总页数少 1
            this.scrollBar.maxValue = this.pageCount - 1;
            this.scrollBar.setProgress(this.pageIndex);
            this.scrollBar.setVisible(true);
        }
        else
        {
            this.scrollBar.setVisible(false);
            // With one page or fewer, totalHeight shrinks to the rows actually present: 3 rows of
            // 14 pixels give 42, which getTotalHeight then reports.
            this.totalHeight = this.itemCount * this.rowHeight;
        }
    }

    public final void paint(Graphics g)
    {
        // 绘制滚动条
        this.scrollBar.drawBar(g);
        // In text mode selected holds the index of the first visible line rather than a
        // highlighted row, and handleKey moves it a page at a time.
        switch (this.mode)
        {
            case 0:
                // 纯文本模式：逐行绘制
                for (int i = this.selected; i < this.rowsPerPage + this.selected && i < this.lines.length; i++)
                {
                    // Each line is placed by its distance from selected, so the first visible line
                    // is drawn at posY and later ones follow at rowHeight steps.
                    GraphicsUtil.drawText(g, this.lines[i], this.posX, this.posY + (i - this.selected) * this.rowHeight, this.textWidth + 20, this.totalHeight, 16777215, 1, 0);
                }
                return;

            case 1:
                // 物品列表模式
                int goldOffset = 0;  // 因为 gold/gem 行占去前面的索引，技能数组下标要减去这个偏移

                // 统计 gold/gem 占用的行数，用于修正技能数组索引
                if (this.goldAmount > 0)
                {
                    goldOffset++;
                }
                if (this.gemAmount > 0)
                {
                    goldOffset++;
                }

                // 逐行绘制面板背景和行首子弹
                for (int row = 0; row < this.rowsPerPage; row++)
                {
                    // Backgrounds and bullets are drawn for all rowsPerPage rows even when the
                    // page holds fewer items, so the framed area keeps a fixed size.
                    GameState.panelPainter.drawPanel(g, this.posX, this.posY + row * this.rowHeight, this.textWidth, this.rowHeight - this.itemPadding, 1377542, null);
                    GraphicsUtil.drawFrame(g, this.bulletImage, this.posX + 2, this.posY + 2 + row * this.rowHeight, 8);
                }
                // 逐个绘制图标和描述文字
                for (int entryIdx = 0; entryIdx < this.itemCount; entryIdx++)
                {
                    // Only indices on the current page are drawn: with 4 rows per page and
                    // pageIndex 1, items 4 to 7 land in rows 0 to 3 through entryIdx %
                    // rowsPerPage.
                    if (entryIdx >= this.rowsPerPage * this.pageIndex && entryIdx < this.rowsPerPage * (this.pageIndex + 1))
                    {
                        if (entryIdx == 0 && this.goldAmount > 0)
                        {
                            // 金币行：金色图标 + 数量数字
                            GraphicsUtil.drawFrame(g, this.iconImage, this.posX + 2 + 2, this.posY + 2 + 2 + entryIdx % this.rowsPerPage * this.rowHeight, 59);
                            GraphicsUtil.drawNumber(g, this.markerImage, this.goldAmount, this.posX + 2 + 2 + 20, this.posY + entryIdx % this.rowsPerPage * this.rowHeight + (this.rowHeight - this.markerImage.getHeight()) / 2 - 1, 11);
                        }
                        else if (entryIdx == goldOffset - 1 && this.gemAmount > 0)
                        {
                            // 钻石行：钻石图标 + 数量数字
                            GraphicsUtil.drawFrame(g, this.iconImage, this.posX + 2 + 2, this.posY + 2 + 2 + entryIdx % this.rowsPerPage * this.rowHeight, 60);
                            // goldOffset - 1 is the gem row's index: 1 when a gold row comes
                            // first, 0 when there is none.
                            GraphicsUtil.drawNumber(g, this.markerImage, this.gemAmount, this.posX + 2 + 2 + 20, this.posY + entryIdx % this.rowsPerPage * this.rowHeight + (this.rowHeight - this.markerImage.getHeight()) / 2 - 1, 11);
                        }
                        else if (this.entries != null)
                        {
                            // 技能/装备行：图标 + 名称
                            GraphicsUtil.drawFrame(g, this.iconImage, this.posX + 2 + 2, this.posY + 2 + 2 + entryIdx % this.rowsPerPage * this.rowHeight, this.entries[entryIdx - goldOffset].iconId);
                            // entryIdx - goldOffset maps list rows onto the entries array; with
                            // gold and gems both shown, row 2 reads entries[0].
                            g.setColor(this.entries[entryIdx - goldOffset].tint);
                            g.drawString(this.entries[entryIdx - goldOffset].getName(), this.posX + 2 + 2 + 20, this.posY + entryIdx % this.rowsPerPage * this.rowHeight + (this.rowHeight - GraphicsUtil.lineHeight) / 2 - 1, 0);
                        }
                    }
                }
                // 绘制待选择的动画转圈
                int cursorY = this.posY + 2 + this.selected % this.rowsPerPage * this.rowHeight;
                // paintAt moves the shared cursor to the selected row's slot on the page and
                // advances its frames while it is playing.
                this.cursorAnimation.paintAt(g, this.posX + 2, cursorY);
                if (this.detailOpen && cursorY >= 0 && this.selected - goldOffset >= 0)
                {
                    // A negative selected - goldOffset means a gold or gem row, which gets no
                    // detail box. drawItemInfo's return value is kept in detailY and passed back
                    // in on the next paint.
                    this.detailY = GraphicsUtil.drawItemInfo(g, null, this.entries[this.selected - goldOffset], this.iconImage, this.posX, cursorY, this.width, this.detailY);
                }
                return;
        }
    }

    /**
     * 处理按键。
     * @return 0 = 按键 19；-1 = 继续；-2 = 用户按了取消
     */
    public final int handleKey(int keyCode)
    {
        // Only codes 13, 14, 17, 18 and 19 are handled; any other code changes nothing and returns
        // -1.
        switch (keyCode)
        {
            case 13: // UP
                if (this.mode == 1)
                {
                    // 物品模式：选中上一条，同时调整页码
                    if (this.selected > 0)
                    {
                        this.selected--;
                    }
                    // In item mode the page follows the selection: moving from index 4 to 3 with 4
                    // rows per page goes back to page 0.
                    this.pageIndex = this.selected / this.rowsPerPage;
                    if (this.scrollBar.isVisible())
                    {
                        this.scrollBar.setProgress(this.pageIndex);
                    }
                }
                else if (this.pageIndex > 0)
                {
                    // 文字模式：上一页
                    this.pageIndex--;
                    // In text mode selected and pageIndex move together, keeping selected equal to
                    // pageIndex * rowsPerPage.
                    this.selected -= this.rowsPerPage;
                    if (this.scrollBar.isVisible())
                    {
                        this.scrollBar.setProgress(this.pageIndex);
                    }
                }
                else
                {
                    if (this.scrollBar.isVisible())
                    {
                        this.scrollBar.setProgress(this.pageIndex);
                    }
                }
                break;

            case 14: // DOWN
                if (this.mode == 1)
                {
                    // Selection stops at itemCount - 1; with an empty list it stays at 0.
                    if (this.selected < this.itemCount - 1)
                    {
                        this.selected++;
                    }
                    this.pageIndex = this.selected / this.rowsPerPage;
                    if (this.scrollBar.isVisible())
                    {
                        this.scrollBar.setProgress(this.pageIndex);
                    }
                }
                else if (this.pageIndex < this.pageCount - 1)
                {
                    // pageIndex never goes past pageCount - 1, so repeated presses keep the last
                    // page shown.
                    this.pageIndex++;
                    this.selected += this.rowsPerPage;
                    if (this.scrollBar.isVisible())
                    {
                        this.scrollBar.setProgress(this.pageIndex);
                    }
                }
                else if (this.scrollBar.isVisible())
                {
                    this.scrollBar.setProgress(this.pageIndex);
                }
                break;

            case 17: // 打开详情
                // The detail view opens only when there are real entries; a list holding only gold
                // and gem rows never opens it.
                if (this.entries == null || this.entries.length == 0 || this.detailOpen)
                {
                    break;
                }
                this.detailOpen = true;
                break;

            case 18: // CANCEL
                if (this.detailOpen)
                {
                    this.detailOpen = false;
                }
                else
                {
                    // Cancel first closes an open detail view and returns -1; only a cancel with
                    // no detail open returns -2.
                    return -2;
                }
                break;

            case 19:
                return 0;
        }
        return -1;
    }

    public final int getTotalHeight()
    {
        // This is rowsPerPage * rowHeight, except in text mode with a single page, where it is the
        // height of the rows present.
        return this.totalHeight;
    }
}
