/*
 * Voice body that takes its name and local path from a File and parcels its four fields in a fixed
 * order.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;

import java.io.File;

public class HDVoiceMessageBody extends HDFileMessageBody {
    private int voiceLength;

    /**
     * voiceFile must be non-null; remoteUrl stays null until setRemoteUrl runs, and voiceLength is
     * kept as given without checks.
     */
    public HDVoiceMessageBody(File voiceFile, int voiceLength) {
        localPath = voiceFile.getAbsolutePath();
        fileName = voiceFile.getName();
        this.voiceLength = voiceLength;
    }

    /**
     * Private, so only CREATOR builds a body from a parcel.
     */
    private HDVoiceMessageBody(Parcel in) {
        fileName = in.readString();
        localPath = in.readString();
        remoteUrl = in.readString();
        voiceLength = in.readInt();
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: fileName, localPath, remoteUrl, then
        // voiceLength.
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeInt(voiceLength);
    }

    public static final Creator<HDVoiceMessageBody> CREATOR = new Creator<HDVoiceMessageBody>() {
        @Override
        public HDVoiceMessageBody createFromParcel(Parcel in) {
            return new HDVoiceMessageBody(in);
        }

        @Override
        public HDVoiceMessageBody[] newArray(int size) {
            return new HDVoiceMessageBody[size];
        }
    };
}
