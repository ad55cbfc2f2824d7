/*
 * Carries one notification to an HDEventListener as a pair: an Event kind and an untyped payload.
 * Both are set through setters after construction, with no validation or synchronization. A
 * receiver should switch on getEvent first and then cast getData to whatever type the sender
 * stored for that kind.
 */
package com.hyphenate.kefusdk;

/**
 * 客服sdk 事件消息
 */
public class HDNotifierEvent {

    /**
     * Stays null until setEventData is called, and its runtime type depends on the sender and is
     * not checked here.
     */
    private Object eventData = null;
    /**
     * Default kind, so an instance never given setEvent reports itself as a new message.
     */
    private Event event = Event.EventNewMessage;

    /**
     * Event
     */
    public enum Event {
        /**
         * 新会话
         */
        EventNewSession,
        /**
         * 新消息
         */
        EventNewMessage,
        /**
         * 最近会话用户变化
         */
        EventAgentUserChange,
        /**
         * 当前用户被删除
         */
        EventCurrentUserDelete,
        /**
         * 排队列表变化
         */
        EventVisitorWaitListChange,
        /**
         * 角色变化成管理员
         */
        EventRoleChangeToAdmin,
        /**
         * 角色变化为客服
         */
        EventRoleChangeToAgent,
        /**
         * 服务开启, 开始请求
         */
        EventActivityCreate,
        /**
         * 评论状态变化
         */
        EventEnquiryChange,
        /**
         * 常用语列表
         */
        EventShortcutMessageChange,
        /**
         * 会话关闭
         */
        EventSessionClosed,
        /**
         * 转接请求
         */
        EventTransferSchedule,
        /**
         * 转接请求超时
         */
        EventTransferScheduleTimeout,
        /**
         * 转接请求被拒绝
         */
        EventTransferScheduleDeny,
        /**
         * 转接请求被接受
         */
        EventTransferScheduleAccept,
        /**
         * 最大堆积会话数改变
         */
        EventMaxSessionsChanged,
        /**
         * 属性变化
         */
        EventAttributesChange,
        /**
         * 管理员关闭
         */
        EventSessionClosedByAdmin,
        /**
         * 会话被转接
         */
        EventSessionTransfered,
        /**
         * 开关配置
         */
        EventOptionChange,
        /**
         * 监控警告
         */
        EventMonitorAlarm,
        /**
         * 预测消息
         */
        EventMessagePredict,
        /**
         * 工单变化
         */
        EventTicketChange
    }

    /**
     * set event
     * @param aEvent Event
     */
    public void setEvent(Event aEvent) {
        // Null is accepted and would make getEvent return null instead of the default.
        this.event = aEvent;
    }

    /**
     * get event
     * @return
     */
    public Event getEvent() {
        return this.event;
    }

    /**
     * set object
     * @param aData
     */
    public void setEventData(Object aData) {
        this.eventData = aData;
    }

    /**
     * Get Data
     * @return
     */
    public Object getData() {
        // Returns the stored object uncast, so the caller must know the type expected for the
        // current event.
        return this.eventData;
    }
}
