/*
 * Text message body holding one string, parceled as that single string.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;

public class HDTextMessageBody extends HDMessageBody {
    private String message;

    /**
     * A null message is kept and parcels as a null string.
     */
    public HDTextMessageBody(String message) {
        this.message = message;
    }

    /**
     * Private: parcels come back only through CREATOR, which expects exactly one string, as
     * writeToParcel writes it.
     */
    private HDTextMessageBody(Parcel in) {
        message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Creator<HDTextMessageBody> CREATOR = new Creator<HDTextMessageBody>() {
        @Override
        public HDTextMessageBody createFromParcel(Parcel in) {
            return new HDTextMessageBody(in);
        }

        @Override
        public HDTextMessageBody[] newArray(int size) {
            return new HDTextMessageBody[size];
        }
    };
}
