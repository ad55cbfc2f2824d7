package com.hyphenate.kefusdk.utils;

import android.util.Log;

import com.hyphenate.kefusdk.chat.HDClient;

/**
 * SDK log: debug lines only while the client's debug mode is on, errors always.
 */
public class HDLog {

    public static void d(String tag, String msg) {
        // Checked on every call, so switching debug mode takes effect at once.
        if (HDClient.getInstance().isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
