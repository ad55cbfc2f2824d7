/*
 * User fields that travel as an Android Parcel or through Java serialization, with the parcel
 * written and read in one shared field order.
 */
package com.hyphenate.kefusdk.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The fields every user has: agent, visitor or message sender. The JSON names are the field names.
 */
public class HDBaseUser implements Parcelable, Serializable {

    /**
     * Fixed so that streams written before a compatible change to the class still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String userId;
    /**
     * No setter: besides parceling and serialization, only this package or a subclass can set it.
     */
    protected long tenantId;
    public String nicename;
    public String avatar;
    public String roles;

    public HDBaseUser() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HDBaseUser(Parcel in) {
        userId = in.readString();
        tenantId = in.readLong();
        nicename = in.readString();
        avatar = in.readString();
        roles = in.readString();
    }

    /**
     * Must match the parcel constructor's order field for field; a field added on one side only
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeLong(tenantId);
        dest.writeString(nicename);
        dest.writeString(avatar);
        dest.writeString(roles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds an HDBaseUser, so a subclass needs its own CREATOR to come back as its own
     * type.
     */
    public static final Creator<HDBaseUser> CREATOR = new Creator<HDBaseUser>() {
        @Override
        public HDBaseUser createFromParcel(Parcel in) {
            return new HDBaseUser(in);
        }

        @Override
        public HDBaseUser[] newArray(int size) {
            return new HDBaseUser[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getNicename() {
        return nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRoles() {
        return roles;
    }
}
