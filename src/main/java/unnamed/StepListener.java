package unnamed;

/**
 * 步骤回调接口
 */
public interface StepListener {
    /**
     * 中间过程触发点
     *
     * @param step 具体业务中触发的步骤
     */
    public void onEvent(int step);

    /**
     * 完成后回调
     */
    public void onFinish();
}
