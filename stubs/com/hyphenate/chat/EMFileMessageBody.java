package com.hyphenate.chat;

/**
 * Stand-in for the IM SDK's file message body: only its download status type, which the kefu
 * video body uses for its thumbnail.
 */
public abstract class EMFileMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }
}
