/*
 * Runs at most one automatic move each time autoMove is called. It tries the primary context from
 * Globals first, then the secondary one. A context qualifies only when all seven GameController
 * checks pass. The handler then applies it through menu and calls go(3, -1, -1). For a qualifying
 * secondary context whose slot is above Session.speedLevel, it opens a confirmation through
 * Navigator instead, unless Session.confirmDisabled is set.
 */
package unnamed;

/**
 * 角色自动行动处理器
 * 按优先级检查两个候选角色，满足条件时触发行动
 */
public final class AutoMoveHandler implements Updatable
{

    public GameController menu;
    private boolean disabled;

    /**
     * 检查指定 Context 是否满足自动行动条件
     */
    private final boolean isMovable(Context ctx)
    {
        // The && chain short-circuits, so checks after the first false one are never called; menu
        // must be assigned before use or this throws NullPointerException.
        return this.menu.hasRoom(ctx) && this.menu.isIdle(ctx) && this.menu.isReady(ctx) 
            && this.menu.isClear(ctx) && this.menu.isFree(ctx) 
            && this.menu.isEnabled(ctx) && this.menu.isAllowed(ctx);
    }

    /**
     * 尝试执行一次自动行动
     *   1. 优先处理主选中的角色
     *   2. 其次处理次选的角色（可能弹出确认对话框）
     * 两者都不符合条件时静默返回
     */
    public final void autoMove()
    {
        if (this.disabled)
        {
            return;
        }
        // 1. 优先检查主选中角色
        if (Globals.primaryContext != null && isMovable(Globals.primaryContext))
        {
            this.menu.apply(Globals.primaryContext);
            this.menu.go(3, -1, -1);
            return;
        }
        // 2. 次选角色
        if (Globals.secondaryContext != null && isMovable(Globals.secondaryContext))
        {
            // 次选角色的 slot 超过当前 speedLevel 且未禁用确认对话框 → 弹出确认
            if (!Session.confirmDisabled && Globals.secondaryContext.slot > Session.speedLevel)
            {
                Navigator.showConfirm(this, Globals.secondaryContext.slot, Session.confirmTexts[Globals.secondaryContext.slot]);
            }
            else
            {
                this.menu.apply(Globals.secondaryContext);
                this.menu.go(3, -1, -1);
            }
        }
    }

    public final void setSpeedLevel(int level)
    {
        // The byte cast keeps only the low 8 bits, so a level of 200 is stored as -56.
        Session.speedLevel = (byte) level;
    }

    public final void disable()
    {
        // Nothing here clears the flag again, so after this call autoMove returns at once every
        // time.
        this.disabled = true;
    }
}
