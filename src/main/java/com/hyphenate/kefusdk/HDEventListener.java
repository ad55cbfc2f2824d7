package com.hyphenate.kefusdk;

/**
 * Receives every SDK event as one HDNotifierEvent, so listeners switch on its Event value.
 */
public interface HDEventListener {

    /**
     * 收到客服sdk相关消息
     * @param event 消息
     */
    void onEvent(HDNotifierEvent event);
}
