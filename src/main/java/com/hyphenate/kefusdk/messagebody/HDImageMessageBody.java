/*
 * Image message body that adds a thumbnail URL, a pixel width and height, and a download status to
 * the file body. A remote or thumbnail URL that does not start with "http" is treated as relative
 * and gets the HDClient server address put in front of it when read. getThumbnailUrl falls back on
 * getRemoteUrl when no thumbnail URL is set. writeToParcel and the private Parcel constructor must
 * keep the same field order.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.utils.HDLog;
import com.hyphenate.kefusdk.utils.MessageUtils;

import java.io.File;

public class HDImageMessageBody extends HDFileMessageBody {
    private String thumbnailUrl;
    private int width;
    private int height;


    public HDImageMessageBody(String fileName, String remoteUrl, String thumbnailUrl) {
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public HDImageMessageBody() {
    }

    public HDImageMessageBody(File imageFile) {
        localPath = imageFile.getAbsolutePath();
        fileName = imageFile.getName();
        HDLog.d("imagemsg", "create image message body for:" + imageFile.getAbsolutePath());
    }

    /**
     * If both thumbnailUrl and remoteUrl are null, the derived value becomes
     * "null?thumbnail=true", which is then treated as relative. The derived or prefixed value is
     * not stored, so a remote URL set later still counts.
     */
    public String getThumbnailUrl() {
        String url = thumbnailUrl;
        if (url == null) {
            // This goes through getRemoteUrl, which writes its prefixed value back into remoteUrl,
            // so reading the thumbnail also changes the stored remote URL. Example: with remoteUrl
            // "/files/a", the result is the server address + "/files/a?thumbnail=true". It is
            // prefixed only once if the server address starts with "http".
            url = getRemoteUrl() + "?thumbnail=true";
        }
        //相对地址时拼接服务器地址
        if (!url.startsWith("http")) {
            url = HDClient.getInstance().getKefuServerAddress() + url;
        }
        return url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString() {
        // The text comes from MessageUtils.getJSONMsg with its flag set to true, not from the
        // fields listed here.
        return MessageUtils.getJSONMsg(this, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is four strings (fileName, localPath, remoteUrl, thumbnailUrl) followed by
        // width and height as ints. The private Parcel constructor reads them in this exact order,
        // so any change must be made in both places. downloadStatus is not written, so a copy
        // rebuilt from a parcel starts as DOWNLOADING again.
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<HDImageMessageBody> CREATOR = new Creator<HDImageMessageBody>() {
        @Override
        public HDImageMessageBody createFromParcel(Parcel source) {
            return new HDImageMessageBody(source);
        }

        @Override
        public HDImageMessageBody[] newArray(int size) {
            return new HDImageMessageBody[size];
        }
    };

    private HDImageMessageBody(Parcel in) {
        fileName = in.readString();
        localPath = in.readString();
        remoteUrl = in.readString();
        thumbnailUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * get image local full path
     *
     * @return image local full path
     */
    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String getRemoteUrl() {
        // A relative URL is replaced in the field itself, so later calls and writeToParcel see the
        // prefixed form. A null URL is returned unchanged.
        if (remoteUrl != null && !remoteUrl.startsWith("http")) {
            remoteUrl = HDClient.getInstance().getKefuServerAddress() + remoteUrl;
        }
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }


    /**
     * Every body starts as DOWNLOADING, even one built from a local file for sending, until
     * setDownloadStatus changes it.
     */
    private DownloadStatus downloadStatus = DownloadStatus.DOWNLOADING;


    /**
     * set download status
     *
     * @param downloadStatus
     */
    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }


    /**
     * get image file download status
     *
     * @return image file download status
     */
    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }


    /**
     * Image file download status
     *
     */
    public enum DownloadStatus {
        /**
         * download in progress
         */
        DOWNLOADING,
        /**
         * download complete
         */
        SUCCESS,
        /**
         * download failed
         */
        FAIL,
        /**
         * pending download
         */
        PENDING
    }
}
