package unnamed;

public interface MessageListener {
    /**
     * 消息处理
     *
     * @param returnCode 返回状态
     * @param msg        返回的消息
     */

    public void onMessage(int returnCode, String msg);
}
