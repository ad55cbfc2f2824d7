package com.hyphenate.kefusdk.utils;

import com.hyphenate.kefusdk.chat.HDClient;

import java.io.File;

/**
 * Folders of the SDK's cached files, under the app's files folder.
 */
public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(HDClient.getInstance().getContext().getFilesDir(), "image");
        // Created on each call, so callers can write into it even after the folder was removed.
        dir.mkdirs();
        return dir;
    }
}
