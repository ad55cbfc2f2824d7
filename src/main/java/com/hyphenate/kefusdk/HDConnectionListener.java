package com.hyphenate.kefusdk;

/**
 * Callbacks for the state of the connection to the SDK server and for authentication failures.
 */
public interface HDConnectionListener {
    /**
     * 连接到SDK服务器
     */
    void onConnected();

    /**
     * 和sdk 服务器连接断开
     */
    void onDisconnected();

    /**
     * 身份验证失败, sdk无法正常使用
     *
     * @param errorCode
     */
    void onAuthenticationFailed(int errorCode);
}
