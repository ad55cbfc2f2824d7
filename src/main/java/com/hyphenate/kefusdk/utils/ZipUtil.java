/*
 * Zips a folder's files recursively, naming each entry by its path below that folder, and deletes
 * a folder tree depth-first.
 */
package com.hyphenate.kefusdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder, and deletes one with all it holds.
 */
public class ZipUtil {

    /**
     * Writes every file under srcFolder into zipPath, named by its path inside the folder.
     */
    public static void zipFolder(String srcFolder, String zipPath) throws IOException {
        File src = new File(srcFolder);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The empty prefix leaves the top folder's name out, so src/a/b.txt becomes entry
            // "a/b.txt"; folders get no entries of their own, so empty ones are lost.
            addToZip(src, "", out);
        }
    }

    private static void addToZip(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles is null for a path that is not a readable folder, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(file, prefix + file.getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // Only this last delete decides the result; a child that could not be deleted leaves the
        // folder non-empty, so the call returns false.
        return dir.delete();
    }
}
