/*
 * Holds one conversation entry: user, unread count and flag, service session and group ids, last
 * message text and object, display name, origin type, creation time, skill channel data and a
 * nested CustomerInfo. Sessions travel as Parcelables, written and read in one fixed order that
 * includes the nested user, the last HDMessage and the CustomerInfo. compareTo sorts sessions
 * newest first by the time of their last message, and uses the creation time when there is no last
 * message.
 */
package com.hyphenate.kefusdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.entity.user.HDMessageUser;

/**
 * 会话
 */
public class HDSession implements Parcelable,Comparable {

    //会话用户
    private HDMessageUser user;

    //未读消息数
    private int unReadMessageCount;

    //是否有未读消息
    private boolean hasUnReadMessage;

    //服务会话id
    private String serviceSessionId;

    //群聊id
    private long chatGroupId;

    //最后发送的消息体
    private String lastMsgBody;

    //会话显示名称
    private String niceName;

    //会话来源类型
    private String originType;

    //创建时间
    private long createDateTime;

    //客户信息
    private CustomerInfo customerInfo = new CustomerInfo();

    //最后时间的消息
    private HDMessage lastChatMessage;

    //转接前分组名称
    private String transferedFrom;

    //排队背景颜色标识
    private boolean backgroundColorFlag;

    //技能通道类型
    private String techChannelType;
    //技能通道Id
    private String techChannelId;
    //技能通道名称
    private String techChannelName;

    /**
     * Leaves fields at their defaults, except customerInfo, which already holds an empty
     * CustomerInfo from its initializer, so getCustomerInfo is not null on a new session.
     */
    public HDSession() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The two booleans come straight
     * after the unread count and before serviceSessionId, so this is not the order in which the
     * fields are declared.
     */
    protected HDSession(Parcel in) {
        user = in.readParcelable(HDMessageUser.class.getClassLoader());
        unReadMessageCount = in.readInt();
        // Each boolean is one byte, and any non-zero value means true.
        hasUnReadMessage = in.readByte() != 0;
        backgroundColorFlag = in.readByte() != 0;
        serviceSessionId = in.readString();
        lastMsgBody = in.readString();
        niceName = in.readString();
        chatGroupId = in.readLong();
        // The last message is rebuilt through HDMessage's own parcel code, so any change to
        // HDMessage's parcel layout affects this read as well.
        lastChatMessage = in.readParcelable(HDMessage.class.getClassLoader());
        originType = in.readString();
        createDateTime = in.readLong();
        techChannelType = in.readString();
        techChannelId = in.readString();
        techChannelName = in.readString();
        // Read last. The value replaces the initializer's instance with whatever was written,
        // which is null if null was written.
        customerInfo = in.readParcelable(CustomerInfo.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild single sessions and session arrays from parcels.
     */
    public static final Creator<HDSession> CREATOR = new Creator<HDSession>() {
        @Override
        public HDSession createFromParcel(Parcel in) {
            return new HDSession(in);
        }

        @Override
        public HDSession[] newArray(int size) {
            return new HDSession[size];
        }
    };

    public long getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * This flag is kept separately from unReadMessageCount, and neither setter updates the other.
     */
    public boolean hasUnReadMessage() {
        return hasUnReadMessage;
    }

    public void setHasUnReadMessage(boolean hasUnReadMessage) {
        this.hasUnReadMessage = hasUnReadMessage;
    }

    public String getTransferedFrom() {
        return transferedFrom;
    }

    public void setTransferedFrom(String transferedFrom) {
        this.transferedFrom = transferedFrom;
    }

    public boolean isBackgroundColorFlag() {
        return backgroundColorFlag;
    }

    public void setBackgroundColorFlag(boolean backgroundColorFlag) {
        this.backgroundColorFlag = backgroundColorFlag;
    }

    public HDMessage getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(HDMessage lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public String getLastMsgBody() {
        return lastMsgBody;
    }

    public void setLastMsgBody(String lastMsgBody) {
        this.lastMsgBody = lastMsgBody;
    }

    public String getNiceName() {
        return niceName;
    }

    public void setNiceName(String niceName) {
        this.niceName = niceName;
    }

    public String getOriginType() {
        return originType;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
    }

    public String getServiceSessionId() {
        return serviceSessionId;
    }

    public void setServiceSessionId(String serviceSessionId) {
        this.serviceSessionId = serviceSessionId;
    }

    public String getTechChannelId() {
        return techChannelId;
    }

    public void setTechChannelId(String techChannelId) {
        this.techChannelId = techChannelId;
    }

    public String getTechChannelName() {
        return techChannelName;
    }

    public void setTechChannelName(String techChannelName) {
        this.techChannelName = techChannelName;
    }

    public String getTechChannelType() {
        return techChannelType;
    }

    public void setTechChannelType(String techChannelType) {
        this.techChannelType = techChannelType;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    /**
     * Customer identity carried by a session: an id plus true and nice names, parceled as three
     * strings in that order.
     */
    public static class CustomerInfo implements Parcelable {
        public String customerId;
        public String customerTrueName;
        public String customerNiceName;

        /**
         * No-argument constructor, used for the session's default customerInfo instance.
         */
        public CustomerInfo(){}

        /**
         * Takes the three values in the same order as the parcel layout: id, true name, nice name.
         */
        public CustomerInfo(String customerId, String customerTrueName, String customerNiceName) {
            this.customerId = customerId;
            this.customerTrueName = customerTrueName;
            this.customerNiceName = customerNiceName;
        }

        /**
         * Reads the three strings in the order writeToParcel writes them, so the two methods must
         * change together.
         */
        protected CustomerInfo(Parcel in) {
            customerId = in.readString();
            customerTrueName = in.readString();
            customerNiceName = in.readString();
        }

        public static final Creator<CustomerInfo> CREATOR = new Creator<CustomerInfo>() {
            @Override
            public CustomerInfo createFromParcel(Parcel in) {
                return new CustomerInfo(in);
            }

            @Override
            public CustomerInfo[] newArray(int size) {
                return new CustomerInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(customerId);
            dest.writeString(customerTrueName);
            dest.writeString(customerNiceName);
        }
    }

    public HDMessageUser getUser() {
        return user;
    }

    public void setUser(HDMessageUser user) {
        this.user = user;
    }


    /**
     * Returns the shared instance itself, so changing its public fields changes the session.
     */
    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    /**
     * Sorts newest first. Each side's key is its last message's timestamp, or its createDateTime
     * when it has no last message. With a key of 100 here and 200 on the other session, the result
     * is 1, which places this session after the other. Non-sessions compare as equal.
     */
    @Override
    public int compareTo(Object o) {
        if (! (o instanceof  HDSession)) {
            return 0;
        }
        HDSession s2 = (HDSession)o;
        long s1TimestampValue = 0L;
        long s2TimestampValue = 0L;
        if (lastChatMessage != null) {
            s1TimestampValue = lastChatMessage.getTimestamp();
        }else {
            s1TimestampValue = createDateTime;
        }
        if (s2.lastChatMessage != null) {
            s2TimestampValue = s2.lastChatMessage.getTimestamp();
        }else {
            s2TimestampValue = s2.createDateTime;
        }
        // Equal keys give 0, so a stable sort keeps tied sessions in their input order.
        if (s2TimestampValue == s1TimestampValue) {
            return 0;
        } else if (s2TimestampValue > s1TimestampValue) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. The nested user, last message
     * and customer info are written by their own writeToParcel and receive the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(unReadMessageCount);
        dest.writeByte((byte) (hasUnReadMessage?1:0));
        dest.writeByte((byte) (backgroundColorFlag?1:0));
        dest.writeString(serviceSessionId);
        dest.writeString(lastMsgBody);
        dest.writeString(niceName);
        dest.writeLong(chatGroupId);
        // lastChatMessage may be null: writeParcelable records the null, and the reader gets null
        // back.
        dest.writeParcelable(lastChatMessage, flags);
        dest.writeString(originType);
        dest.writeLong(createDateTime);
        dest.writeString(techChannelType);
        dest.writeString(techChannelId);
        dest.writeString(techChannelName);
        dest.writeParcelable(customerInfo, flags);
    }
}
