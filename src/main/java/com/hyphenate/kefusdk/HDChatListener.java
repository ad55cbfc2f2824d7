package com.hyphenate.kefusdk;

/**
 * chat 回调
 */
public abstract class HDChatListener {
    /**
     * 新消息
     */
    public abstract void onNewMessage();

    /**
     * 评论状态改变
     */
    public void onEnquiryChanged(){};

    /**
     * 当前chat 被关闭
     */
    public void onClosed() {
    }

    /**
     * 当前会话被管理员关闭
     */
    public void onClosedByAdmin() {
    }

    /**
     * 预测消息
     */
    public void onNewPredictMessage(boolean isNull) {
    }
}
