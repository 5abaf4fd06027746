package unnamed;

/** Purchase result callback of PurchaseDialog. */
public interface KeyHandler {
    /** paid */
    void grantReward(int id);

    /** not paid */
    void cancel();
}
