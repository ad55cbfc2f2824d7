package com.hyphenate.chat;

/**
 * Stand-in for the IM SDK's options: only the app key that names the IM core log folder.
 */
public class EMOptions {
    private String appKey = "";

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
