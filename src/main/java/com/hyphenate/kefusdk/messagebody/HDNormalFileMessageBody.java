/*
 * Message body for an ordinary file. It holds the name, local path and remote URL from the file
 * base, plus a byte size. The File constructor fills the local fields and the size. The
 * package-private constructor sets only the name and remote URL, and leaves the size at 0.
 * Parcelling writes three strings and a long, and the private Parcel constructor reads them in the
 * same order.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class HDNormalFileMessageBody extends HDFileMessageBody {
    public HDNormalFileMessageBody(File file) {
        localPath = file.getAbsolutePath();
        fileName = file.getName();
        // File.length() returns 0 when the file does not exist, so a missing file still gives a
        // body, with size 0.
        fileSize = file.length();
    }

    HDNormalFileMessageBody(String fileName, String remoteUrl) {
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
    }


    long fileSize;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the private Parcel constructor below. A mismatch would put
        // strings into the wrong fields and misread the size.
        dest.writeString(this.fileName);
        dest.writeString(this.localPath);
        dest.writeString(this.remoteUrl);
        dest.writeLong(this.fileSize);
    }

    public static final Creator<HDNormalFileMessageBody> CREATOR = new Creator<HDNormalFileMessageBody>() {
        @Override
        public HDNormalFileMessageBody createFromParcel(Parcel in) {
            return new HDNormalFileMessageBody(in);
        }

        @Override
        public HDNormalFileMessageBody[] newArray(int size) {
            return new HDNormalFileMessageBody[size];
        }
    };

    private HDNormalFileMessageBody(Parcel in) {
        fileName = in.readString();
        localPath = in.readString();
        remoteUrl = in.readString();
        fileSize = in.readLong();
    }


    public HDNormalFileMessageBody() {
    }

    @Override
    public String toString() {
        return "normal file:" + fileName + ",localPath:" + localPath + ",remoteUrl:" + remoteUrl + ",file size:" + fileSize;
    }


    /**
     * the size of send file
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * filesize should be set before send
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
