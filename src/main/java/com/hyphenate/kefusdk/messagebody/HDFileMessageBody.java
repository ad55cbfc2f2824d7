package com.hyphenate.kefusdk.messagebody;

/**
 * Base of the bodies that carry a file: its name, its local path and its server URL.
 */
public abstract class HDFileMessageBody extends HDMessageBody {
    /**
     * Subclasses set these directly in their constructors and parcel readers; fileName has no
     * accessor here.
     */
    protected String fileName;
    protected String localPath;
    protected String remoteUrl;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
