/*
 * Shows help text inside a PagedListView placed at the bounds given to the constructor. loadText
 * builds an array of lines, either a fixed built-in set or the lines of GraphicsUtil.aboutText. It
 * hands them to the list, which wraps them to its width and splits them into pages. paint and
 * onKey pass straight through to that list. After dispose the list reference is gone, so paint,
 * onKey or loadText would throw NullPointerException.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 帮助面板 - 显示游戏帮助文字
 * 提供滚动长内容的翻页能力
 */
public final class HelpPanel
{
    // 分页列表视图，用于显示文字并支持滚动条
    private PagedListView list;

    public HelpPanel(int x, int y, int w, int h)
    {
        this.list = new PagedListView();
        // Bounds must be set before setLines runs, because setLines divides the height by the row
        // height and takes margins off the width; a height smaller than one text row makes
        // rowsPerPage 0 and the later page-count division throws ArithmeticException.
        this.list.setBounds(x, y, w, h);
    }

    /**
     * 加载帮助内容
     * @param style 1=使用内置的章节列表，其他=将 GraphicsUtil.aboutText 按行拆分
     */
    public final void loadText(int style)
    {
        String[] content;
        // Style 1 shows the fixed sections below. Any other value shows GraphicsUtil.aboutText.
        switch (style)
        {
            // These strings are fixed; each entry may wrap into several rows once the list lays it
            // out by width.
            case 1:
                // 内置帮助：按章节编写
                content = new String[]{
                    "-\u80cc\u666f\u4ecb\u7ecd-", 
                    " \u540e\u4e16\u5c0f\u5b50\u9646\u7fbd\u67ab\uff0c\u5728\u770b\u6d41\u661f\u96e8\u7684\u591c\u665a\u9634\u5dee\u9633\u9519\u7a7f\u8d8a\u5230\u53e4\u4ee3\u3002", 
                    " \u5728\u4f17\u597d\u53cb\u5e2e\u52a9\u4e0b\u8f85\u5468\uff0c\u706d\u5546\uff0c\u4ece\u65e0\u540d\u5c0f\u8f88\u5230\u529b\u633d\u72c2\u6f9c\uff0c\u5de6\u53f3\u5929\u4e0b\u5927\u52bf\u3002", 
                    "\u4e00\u6b65\u6b65\u5c06\u5931\u63a7\u65f6\u5c40\u5bfc\u5411\u5386\u53f2\u7684\u6700\u7ec8\u8f68\u8ff9\uff0c\u4e0e\u4f20\u8bf4\u4e2d\u7684\u4eba\u7269\u51b3\u4e00\u6b7b\u6218", 
                    "\u6ca1\u6709\u5bb6\u4ec7\u56fd\u6068\u7684\u5386\u53f2\uff0c\u539f\u6765\u4e5f\u53ef\u4ee5\u8fd9\u4e48\u7cbe\u5f69\u2026", 
                    "-\u57fa\u672c\u64cd\u4f5c\u4e4b\u7ae0-", 
                    "\u201c2\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u3001\u201c8\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70\u3002", 
                    "\u201c\u786e\u5b9a\u952e\u201d\u6216\u201c5\u201d\u952e\u89e6\u53d1\u5bf9\u8bdd\uff0c\u6253\u5f00\u5b9d\u7bb1\uff0c\u7ee7\u7eed\u5bf9\u8bdd\u7b49\u3002", 
                    " \u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u6253\u5f00\u5546\u57ce\u3002", 
                    "\u6309\u201c*\u201d\u952e\u5728\u4efb\u4f55\u5730\u56fe\u90fd\u80fd\u201c\u5fa1\u5251\u98de\u884c\u201d\u3002", 
                    "-\u5957\u88c5\u4ecb\u7ecd-", 
                    "\u901a\u8fc7\u9644\u9b54\u529f\u80fd\u5c06\u6bcf\u4e00\u6837\u88c5\u5907\u9644\u4e0a\u76f8\u540c\u7684\u524d\u7f00\uff0c\u5373\u53ef\u5408\u6210\u4e00\u5957\u3002", 
                    "\u9b54\u5957\u88c5\uff1a\u6bcf\u56de\u5408\u56de\u590d\u9b54\u6cd5\u503c\uff0c\u653b\u51fb\u65f6\u6709\u4e00\u5b9a\u6982\u7387\u5e26\u4e0a\u7535\u51fb\u6548\u679c\uff0c\u66b4\u51fb\u589e\u52a0\u3002", 
                    "\u548c\u5957\u88c5\uff1a\u6bcf\u56de\u5408\u56de\u8840\uff0c\u653b\u51fb\u65f6\u6709\u4e00\u5b9a\u6982\u7387\u5e26\u4e0a\u7981\u9b54\u6548\u679c\uff0c\u901f\u5ea6\u63d0\u5347\u3002", 
                    "\u91d1\u5957\u88c5\uff1a\u7269\u7406\u548c\u9b54\u6cd5\u9632\u5fa1\u589e\u52a0\uff0c\u62e5\u6709\u53cd\u5f39BUFF\uff0c\u6bcf\u56de\u5408\u4f1a\u53cd\u5f39\u654c\u4eba\u4e00\u5b9a\u4f24\u5bb3\u3002", 
                    "\u72c2\u5957\u88c5\uff1a\u6bcf\u56de\u5408\u5438\u8840\uff0c\u66b4\u51fb\u589e\u52a0\uff0c\u653b\u51fb\u65f6\u6709\u4e00\u5b9a\u6982\u7387\u51fb\u6655\u654c\u4eba\u3002", 
                    "-\u72b6\u6001(BUFF)\u4ecb\u7ecd-", 
                    "\u707c\u70ed\uff1a\u706b\u7684\u56fe\u6807", 
                    "\u7729\u6655\uff1a\u9ec4\u8272\u65cb\u8f6c\u7684\u56fe\u6807", 
                    "\u6bd2\uff1a\u7d2b\u8272\u5e26\u4e00\u9053\u5149\u7684\u56fe\u6807", 
                    "\u81f4\u76f2\uff1a\u773c\u775b\u753b\u628a\u53c9\u7684\u56fe\u6807", 
                    "\u52a0\u653b\uff1a\u53cc\u5200\u7684\u56fe\u6807", 
                    "\u7981\u9b54\uff1a\u7eff\u8272\u5706\u5708\u7684\u56fe\u6807", 
                    "\u53cd\u5f39\uff1a\u4e00\u628a\u5c0f\u5200\u7684\u56fe\u6807 "
                };
                break;
            default:
                // 将 GraphicsUtil.aboutText 按行拆分，首行留空
                String[] raw = GraphicsUtil.split(GraphicsUtil.aboutText, "\r\n");
                // The array is one longer than the split result: an aboutText split into 3 pieces
                // gives content of length 4.
                content = new String[raw.length + 1];
                // 第一个元素留空
                content[0] = "";
                // Copying shifts each piece down one slot, so content[1] = raw[0] through
                // content[3] = raw[2] in that example, and the text starts one blank row below the
                // top.
                for (int i = 1; i < content.length; i++)
                {
                    content[i] = raw[i - 1];
                }
                break;
        }
        // setLines resets selection and page to the start and recomputes paging, so calling
        // loadText again replaces any earlier content.
        this.list.setLines(content);
    }

    public final void paint(Graphics g)
    {
        this.list.paint(g);
    }

    public final void dispose()
    {
        this.list = null;
        // System.gc is only a request; the list and its lines become reclaimable once nothing else
        // refers to them.
        System.gc();
    }

    public final int onKey(int key)
    {
        // Returns handleKey's result unchanged: -2 for cancel with no detail view open, 0 for key
        // 19, -1 otherwise.
        return this.list.handleKey(key);
    }
}
