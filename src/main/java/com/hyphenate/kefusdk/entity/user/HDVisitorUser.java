/*
 * Visitor type that adds no fields, so it parcels exactly as HDBaseUser does.
 */
package com.hyphenate.kefusdk.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A visitor: the other side of a session.
 */
public class HDVisitorUser extends HDBaseUser implements Parcelable {

    public HDVisitorUser() {
    }

    protected HDVisitorUser(Parcel in) {
        super(in);
    }

    /**
     * Hides the parent's CREATOR so a parceled visitor is rebuilt as HDVisitorUser rather than as
     * a plain HDBaseUser.
     */
    public static final Creator<HDVisitorUser> CREATOR = new Creator<HDVisitorUser>() {
        @Override
        public HDVisitorUser createFromParcel(Parcel in) {
            return new HDVisitorUser(in);
        }

        @Override
        public HDVisitorUser[] newArray(int size) {
            return new HDVisitorUser[size];
        }
    };
}
