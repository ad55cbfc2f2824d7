/*
 * Video message body that adds thumbnail paths, a secret, a duration, a length and a thumbnail
 * download status to the file body. The thumbnail remote URL is read as "" when unset, and is
 * prefixed with the HDClient server address when it is relative. The parcel holds only five
 * strings: the file name, local path, remote URL and the two thumbnail fields.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.kefusdk.chat.HDClient;

public class HDVideoMessageBody extends HDFileMessageBody implements Parcelable {
    /** the thumbnail image file local path */
    protected String thumbLocalPath = null;
    /** the thumbnail image file online url */
    protected String thumbRemoteUrl = null;
    /** the video file secret key*/
    protected String fileSecret = null;

    /**
     * duation, fileLenth, fileSecret and downloadStatus are set only through setters. They are not
     * parcelled, so a copy built from a Parcel has 0 or null for them.
     */
    protected int duation;
    protected long fileLenth;
    /**
     * This holds the thumbnail's download status, not the video's, and stays null until
     * setThumbnailDownloadStatus is called.
     */
    protected EMFileMessageBody.EMDownloadStatus downloadStatus;


    public HDVideoMessageBody() {

    }


    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    public void setThumbLocalPath(String thumbLocalPath) {
        this.thumbLocalPath = thumbLocalPath;
    }

    public String getThumbRemoteUrl() {
        // A null URL yields "" instead of null. A relative URL is prefixed and stored back, so
        // later calls and writeToParcel use the prefixed form.
        if (thumbRemoteUrl == null)
            return "";
        if (!thumbRemoteUrl.startsWith("http")) {
            thumbRemoteUrl = HDClient.getInstance().getKefuServerAddress() + thumbRemoteUrl;
        }
        return thumbRemoteUrl;
    }

    public void setThumbRemoteUrl(String thumbRemoteUrl) {
        this.thumbRemoteUrl = thumbRemoteUrl;
    }

    public void setFileSecret(String fileSecret){
        this.fileSecret = fileSecret;
    }

    public String getFileSecret(){
        return this.fileSecret;
    }

    public void setDuation(int duation) {
        this.duation = duation;
    }

    public int getDuation() {
        return duation;
    }

    public void setFileLenth(long fileLenth) {
        this.fileLenth = fileLenth;
    }

    public long getFileLenth() {
        return fileLenth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of five strings must match the private Parcel constructor exactly. Adding a
        // field means writing and reading it in the same position.
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeString(thumbLocalPath);
        dest.writeString(thumbRemoteUrl);
    }

    public static final Creator<HDVideoMessageBody> CREATOR = new Creator<HDVideoMessageBody>() {
        @Override
        public HDVideoMessageBody createFromParcel(Parcel in) {
            return new HDVideoMessageBody(in);
        }

        @Override
        public HDVideoMessageBody[] newArray(int size) {
            return new HDVideoMessageBody[size];
        }
    };


    private HDVideoMessageBody(Parcel in) {
        fileName = in.readString();
        localPath = in.readString();
        remoteUrl = in.readString();
        thumbLocalPath = in.readString();
        thumbRemoteUrl = in.readString();
    }



    /**
     * set thumbnail download status
     * @param downloadStatus
     */
    public void setThumbnailDownloadStatus(EMFileMessageBody.EMDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * get thumbnail download status
     * @return thumbnail download status
     */
    public EMFileMessageBody.EMDownloadStatus getThumbnailDownloadStatus() {
        return downloadStatus;
    }
}
