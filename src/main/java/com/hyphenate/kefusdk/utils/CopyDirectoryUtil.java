/*
 * Copies a folder tree depth first, creating target folders as it goes.
 */
package com.hyphenate.kefusdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a folder with all it holds; a missing source folder is nothing to copy.
 */
public class CopyDirectoryUtil {

    public static void copyDirectory(String src, String dest) throws IOException {
        File[] files = new File(src).listFiles();
        // listFiles returns null for a missing path, a plain file or a read error, and in all
        // three cases nothing is copied.
        if (files == null) {
            return;
        }
        new File(dest).mkdirs();
        for (File file : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file.getPath(), target.getPath());
            } else {
                // Existing files at the target are overwritten; any copy error aborts the rest.
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
