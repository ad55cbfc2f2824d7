package com.hyphenate.kefusdk.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 坐席用户信息
 */
public class HDUser extends HDBaseUser implements Parcelable, Serializable {

    /**
     * Fixed serial version. Changing the serialized fields without bumping it lets old serialized
     * forms load with mismatched state.
     */
    private static final long serialVersionUID = 1L;

    public String password;
    public String lastUpdateDateTime;
    public int maxServiceSessionCount;
    public long agentNumber;//工号

    public String welcomeMessage;

    public String currentOnLineState;//在线状态
    public String instanceId;



    public HDUser() {
    }

    /**
     * Field order must match writeToParcel exactly: password, lastUpdateDateTime,
     * maxServiceSessionCount, agentNumber, welcomeMessage, currentOnLineState, instanceId. An
     * int/long mismatch shifts every later read.
     */
    protected HDUser(Parcel in) {
        super(in);
        password = in.readString();
        lastUpdateDateTime = in.readString();
        maxServiceSessionCount = in.readInt();
        agentNumber = in.readLong();
        welcomeMessage = in.readString();
        currentOnLineState = in.readString();
        instanceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(password);
        dest.writeString(lastUpdateDateTime);
        dest.writeInt(maxServiceSessionCount);
        dest.writeLong(agentNumber);
        dest.writeString(welcomeMessage);
        dest.writeString(currentOnLineState);
        dest.writeString(instanceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HDUser> CREATOR = new Creator<HDUser>() {
        @Override
        public HDUser createFromParcel(Parcel in) {
            return new HDUser(in);
        }

        @Override
        public HDUser[] newArray(int size) {
            return new HDUser[size];
        }
    };

    @Override
    public String toString() {
        // Returns the nickname from the base class, which may be null.
        return getNicename();
    }
}
