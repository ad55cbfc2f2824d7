/*
 * One conversation entry in an agent's list: session id, user, last message, group data and unread
 * state.
 */
package com.hyphenate.kefusdk.entity.agent;

import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.user.HDBaseUser;

public class AgentUser {
    public String serviceSessionId;
    public HDBaseUser user;
    public HDMessage lastChatMessage;
    public long chatGroupId;//会话id
    public String createDateTime;//chatgroup创建时间
    public boolean hasUnReadMessage ;        //有新消息
    public int unReadMessageCount = 0;  //未读消息数
}
