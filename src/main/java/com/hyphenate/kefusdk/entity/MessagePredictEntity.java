/*
 * Plain holder of a predicted message's text, visitor id and timestamp.
 */
package com.hyphenate.kefusdk.entity;

/**
 * 说明：访客输入时的预测消息内容。
 */

public class MessagePredictEntity {
    public String content;
    public String visitor_user_id;
    public long timestamp;

}
