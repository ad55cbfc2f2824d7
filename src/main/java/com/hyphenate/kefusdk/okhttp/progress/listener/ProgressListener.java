/*
 * Callback reporting transferred bytes, total length and completion flag.
 */
package com.hyphenate.kefusdk.okhttp.progress.listener;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
