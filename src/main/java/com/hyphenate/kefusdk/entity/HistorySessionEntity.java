/*
 * Carries one past service session, with its agent, channel, visitor and summary data, and
 * converts it to and from an Android Parcel. writeToParcel writes the fields in one fixed order,
 * and the Parcel constructor reads them back in that same order with matching types, so the two
 * lists have to change together. Adding, removing or reordering a field on only one side shifts
 * every later read and garbles the rebuilt object. CREATOR is how Android rebuilds instances: it
 * hands each Parcel to the protected constructor.
 */
package com.hyphenate.kefusdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.entity.user.HDVisitorUser;

import java.util.List;

public class HistorySessionEntity implements Parcelable {
    public String  serviceSessionId;
    public long    tenantId;
    public long    techChannelId;
    public long    queueId;
    public String  state;
    public long    chatGroupId;
    public int     messageSeqId;
    public String  agentUserId;
    public String  agentUserNiceName;
    public int     agentUserType;
    public String  createDatetime;
    public String  startDateTime;
    public String  agentLastMessageDate;
    public String  stopDateTime;
    public String  techChannelType;
    public String  enquirySummary;
    public String  enquiryDetail;
    public String  techChannelName;
    public String  comment;
    public HDVisitorUser visitorUser;
    public List<Summary>  summarys;
    public String  messageDetail;
    public String  recordFileUrl;
    public String  summarysDetail;
    public String  orginType;


    public HistorySessionEntity() {
    }

    /**
     * Each read takes the next value in the Parcel, so this order must match writeToParcel
     * exactly, type for type.
     */
    protected HistorySessionEntity(Parcel in) {
        serviceSessionId = in.readString();
        tenantId = in.readLong();
        techChannelId = in.readLong();
        queueId = in.readLong();
        state = in.readString();
        chatGroupId = in.readLong();
        messageSeqId = in.readInt();
        agentUserId = in.readString();
        agentUserNiceName = in.readString();
        agentUserType = in.readInt();
        createDatetime = in.readString();
        startDateTime = in.readString();
        agentLastMessageDate = in.readString();
        stopDateTime = in.readString();
        techChannelType = in.readString();
        enquirySummary = in.readString();
        enquiryDetail = in.readString();
        techChannelName = in.readString();
        comment = in.readString();
        // The visitor is rebuilt with HDVisitorUser's class loader, and a null written by
        // writeParcelable reads back as null.
        visitorUser = in.readParcelable(HDVisitorUser.class.getClassLoader());
        // readArrayList pairs with writeList, and a null list written there reads back as null,
        // not as an empty list.
        summarys = in.readArrayList(Summary.class.getClassLoader());
        messageDetail = in.readString();
        recordFileUrl = in.readString();
        summarysDetail = in.readString();
        orginType = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceSessionId);
        dest.writeLong(tenantId);
        dest.writeLong(techChannelId);
        dest.writeLong(queueId);
        dest.writeString(state);
        dest.writeLong(chatGroupId);
        dest.writeInt(messageSeqId);
        dest.writeString(agentUserId);
        dest.writeString(agentUserNiceName);
        dest.writeInt(agentUserType);
        dest.writeString(createDatetime);
        dest.writeString(startDateTime);
        dest.writeString(agentLastMessageDate);
        dest.writeString(stopDateTime);
        dest.writeString(techChannelType);
        dest.writeString(enquirySummary);
        dest.writeString(enquiryDetail);
        dest.writeString(techChannelName);
        dest.writeString(comment);
        // flags are passed through, so the visitor writes itself with the same Parcelable write
        // flags.
        dest.writeParcelable(visitorUser, flags);
        dest.writeList(summarys);
        dest.writeString(messageDetail);
        dest.writeString(recordFileUrl);
        dest.writeString(summarysDetail);
        dest.writeString(orginType);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it has to stay public
     * static final.
     */
    public static final Creator<HistorySessionEntity> CREATOR = new Creator<HistorySessionEntity>() {
        @Override
        public HistorySessionEntity createFromParcel(Parcel in) {
            return new HistorySessionEntity(in);
        }

        @Override
        public HistorySessionEntity[] newArray(int size) {
            // Array slots start as null.
            return new HistorySessionEntity[size];
        }
    };
}
