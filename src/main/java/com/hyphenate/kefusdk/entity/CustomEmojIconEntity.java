/*
 * Plain holder for four path strings, set and read through bean accessors with no checks, defaults
 * or derived values.
 */
package com.hyphenate.kefusdk.entity;

/**
 * One custom emoji icon: the local and remote paths of its original image and its thumbnail.
 */
public class CustomEmojIconEntity {
    /**
     * Each path stays null until its setter runs; nothing here keeps the local and remote pairs in
     * step.
     */
    private String bigIconPath;
    private String iconPath;
    /**
     * Remote counterparts of the two local paths above.
     */
    private String bigIconRemotePath;
    private String iconRemotePath;

    public String getBigIconPath() {
        return bigIconPath;
    }

    public void setBigIconPath(String bigIconPath) {
        this.bigIconPath = bigIconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getBigIconRemotePath() {
        return bigIconRemotePath;
    }

    public void setBigIconRemotePath(String bigIconRemotePath) {
        this.bigIconRemotePath = bigIconRemotePath;
    }

    public String getIconRemotePath() {
        return iconRemotePath;
    }

    public void setIconRemotePath(String iconRemotePath) {
        this.iconRemotePath = iconRemotePath;
    }
}
