package talvovio.view.listener;

/**
 * 滑动状态监听
 */
public interface ExpandListener {

    /**
     * 完全关闭
     */
    int STATE_SHUT = 0;

    /**
     * 自由滑动
     */
    int STATE_FREE = 1;

    /**
     * 完全打开
     */
    int STATE_EXPAND = 2;

    /**
     * 状态改变<br/>
     */
    void onStateChange(int state, int lastState);

    /**
     * 滑动中
     */
    void onExpand(int x);
}
