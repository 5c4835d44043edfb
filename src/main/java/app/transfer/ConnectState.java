package app.transfer;

/** 连接状态 */
public enum ConnectState {
    /**
     * UiUpdateTask sets only OK or FAIL after a send.
     */
    NONE,        // 未连接
    CONNECTING,  // 连接中
    OK,          // 已连接
    FAIL         // 连接失败
}
