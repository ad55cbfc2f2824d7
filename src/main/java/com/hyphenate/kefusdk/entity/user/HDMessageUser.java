package com.hyphenate.kefusdk.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.chat.HDClient;

/**
 * 在消息中展示的访客信息(聊天中)
 */
public class HDMessageUser extends HDVisitorUser implements Parcelable {

    private String userType;

    public HDMessageUser() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them: the superclass fields
     * first, then tenantId, then userType. Any change to one side must be mirrored on the other.
     */
    protected HDMessageUser(Parcel in) {
        super(in);
        tenantId = in.readLong();
        userType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first so the protected Parcel constructor can call super(in)
        // before reading this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(tenantId);
        dest.writeString(userType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HDMessageUser> CREATOR = new Creator<HDMessageUser>() {
        @Override
        public HDMessageUser createFromParcel(Parcel in) {
            return new HDMessageUser(in);
        }

        @Override
        public HDMessageUser[] newArray(int size) {
            return new HDMessageUser[size];
        }
    };

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 是否为当前用户
     */
    public boolean isSelf() {
        // False when no current user is set or this user has no id. If the current user's own id
        // is null, the equals call throws.
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        if (currentUser != null && getUserId() != null) {
            if (currentUser.getUserId().equals(getUserId())) {
                return true;
            }
        }
        return false;
    }
}
