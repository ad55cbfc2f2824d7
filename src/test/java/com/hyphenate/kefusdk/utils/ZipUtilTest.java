/*
 * Fills a folder in a JUnit temporary directory with two log files, one of them nested, then
 * copies it, zips the copy and reads every zip entry back as name and text. It then deletes the
 * copy and checks that the original file is still intact.
 */
package com.hyphenate.kefusdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first, so that nested paths such as core/b.log can be written.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void aCopiedAndZippedFolderUnzipsToItsFilesAndIsDeleted() throws Exception {
        File log = temp.newFolder("log");
        write(new File(log, "a.log"), "first");
        write(new File(log, "core/b.log"), "second");
        File copy = new File(temp.getRoot(), "copy");
        CopyDirectoryUtil.copyDirectory(log.getPath(), copy.getPath());
        // A source folder that does not exist must not throw, and must add nothing, because the
        // entries are later compared exactly.
        CopyDirectoryUtil.copyDirectory(new File(temp.getRoot(), "missing").getPath(), copy.getPath());

        File zip = new File(temp.getRoot(), "log.zip");
        ZipUtil.zipFolder(copy.getPath(), zip.getPath());
        Map<String, String> entries = new HashMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes(), "UTF-8"));
            }
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("a.log", "first");
        expected.put("core/b.log", "second");
        // Map equality allows no extra entries, so names must be relative to the zipped folder,
        // with no copy/ prefix and no separate directory entries.
        assertEquals(expected, entries);

        ZipUtil.deleteDirectory(copy);
        assertFalse(copy.exists());
        // After the copy is deleted, the original still reads first, so copying must not have
        // moved or linked the files.
        assertEquals("first", new String(Files.readAllBytes(new File(log, "a.log").toPath()), "UTF-8"));
    }
}
