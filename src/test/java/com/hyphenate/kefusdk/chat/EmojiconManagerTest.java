/*
 * Tests that EmojiconManager.reflesh fetches tenant 77's packages and icons from the mock server,
 * keeps both replies verbatim in HDDBManager and downloads each icon's origin and thumbnail files.
 * It also checks that packages and icons are listed in orderSQ order and that the saved replies
 * are used when a fetch fails. Each test logs in and deletes the saved emoji info first, so
 * earlier tests leave no rows behind. The last test checks that failed refreshes end so that a new
 * one can start, and that equal orderSQ values keep their reply order.
 */
package com.hyphenate.kefusdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.CustomEmojIconEntity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.RecordedRequest;

public class EmojiconManagerTest extends KefuServerTest {
    /**
     * Cats comes first in the reply although dogs has the lower orderSQ, so the expected
     * dogs-then-cats order proves sorting.
     */
    private static final String PACKAGES = "{\"entities\":[{\"id\":2,\"packageName\":\"cats\",\"fileNum\":1,\"orderSQ\":2,\"creatorId\":\"a\"},"
            + "{\"id\":1,\"packageName\":\"dogs\",\"fileNum\":2,\"orderSQ\":1,\"creatorId\":\"a\"}]}";
    /**
     * Icon 12 precedes 11 in the reply; both belong to package 1 (dogs) and 21 to package 2
     * (cats), so dogs must list 11 before 12.
     */
    private static final String FILES = "{\"entities\":[" + icon(12, 1, 2) + "," + icon(11, 1, 1) + "," + icon(21, 2, 1) + "]}";

    private static String icon(int id, int packageId, int order) {
        return "{\"id\":" + id + ",\"packageId\":" + packageId + ",\"fileName\":\"e" + id + ".png\",\"orderSQ\":" + order
                + ",\"originUrl\":\"/v1/Tenant/77/MediaFiles/o" + id + "\",\"thumbnailUrl\":\"/v1/Tenant/77/MediaFiles/t" + id + "\"}";
    }

    @Test
    public void aRefreshKeepsDownloadsAndListsTheIconsAndAFailedOneFallsBackToTheDatabase() throws Exception {
        login();
        HDDBManager.getInstance().deleteEmojiconInfo(77);
        for (int id : new int[]{11, 12, 21}) {
            reply("/v1/Tenant/77/MediaFiles/o" + id, "origin " + id);
            reply("/v1/Tenant/77/MediaFiles/t" + id, "thumb " + id);
        }
        reply("/v1/emoj/tenants/77/packages", PACKAGES);
        reply("/v1/emoj/tenants/77/files", FILES);
        EmojiconManager emojis = EmojiconManager.getInstance();
        final AtomicInteger changes = new AtomicInteger();
        // The delegate counts change notifications; the test needs at least one after a refresh.
        EmojiconManager.EmojiconManagerDelegate delegate = changes::incrementAndGet;
        emojis.addDelegate(delegate);
        try {
            emojis.reflesh();
            // The files reply is kept verbatim, so string equality shows the refresh has saved it.
            waitUntil("the icons are kept", () -> FILES.equals(HDDBManager.getInstance().getEmojiconInfoIconsJson(77)));
            assertEquals(PACKAGES, HDDBManager.getInstance().getEmojiconInfoPackagesJson(77));
            assertTrue(changes.get() > 0);

            List<EmojiconManager.EmojiconPackage> packages = emojis.getEmojiPackagesList();
            assertEquals("dogs", packages.get(0).packageName);
            assertEquals("cats", packages.get(1).packageName);
            List<CustomEmojIconEntity> dogs = emojis.getEmojiconList(packages.get(0));
            assertEquals(2, dogs.size());
            String address = "http://127.0.0.1:" + server.getPort();
            assertEquals(address + "/v1/Tenant/77/MediaFiles/o11", dogs.get(0).getBigIconRemotePath());
            assertEquals(address + "/v1/Tenant/77/MediaFiles/t12", dogs.get(1).getIconRemotePath());
            // Reading the local files checks that the origin and the thumbnail were each
            // downloaded from their own path.
            assertEquals("origin 11", new String(Files.readAllBytes(new File(dogs.get(0).getBigIconPath()).toPath()), "UTF-8"));
            assertEquals("thumb 12", new String(Files.readAllBytes(new File(dogs.get(1).getIconPath()).toPath()), "UTF-8"));
            // The lookup takes the relative origin url exactly as the reply gives it.
            assertEquals(21, emojis.getEmojicon("/v1/Tenant/77/MediaFiles/o21").id);

            emojis.clear();
            assertTrue(emojis.getEmojiPackagesList().isEmpty());

            // With both fetches failing and the list cleared, the packages and icons can only come
            // back from the database rows saved above.
            reply("/v1/emoj/tenants/77/packages", 500, "{}");
            reply("/v1/emoj/tenants/77/files", 500, "{}");
            emojis.reflesh();
            waitUntil("the kept packages are back", () -> emojis.getEmojiPackagesList().size() == 2);
            // Index 1 is cats, the package with the single icon 21.
            waitUntil("the kept icons are back", () -> emojis.getEmojiconList(emojis.getEmojiPackagesList().get(1)).size() == 1);
        } finally {
            emojis.removeDelegate(delegate);
        }
    }

    @Test
    public void anIconsFetchThatFailsIsAskedAgainAndFallsBackToTheSavedIcons() throws Exception {
        login();
        HDDBManager.getInstance().deleteEmojiconInfo(77);
        // Saves FILES and PACKAGES as a previous refresh would, then lets only the files fetch
        // fail.
        HDDBManager.getInstance().addEmojiconInfo(77, FILES, PACKAGES);
        reply("/v1/emoj/tenants/77/packages", PACKAGES);
        reply("/v1/emoj/tenants/77/files", 500, "{}");
        EmojiconManager emojis = EmojiconManager.getInstance();
        emojis.clear();
        emojis.reflesh();
        waitUntil("the saved icons are back", () -> emojis.getEmojiPackagesList().size() == 2
                && emojis.getEmojiconList(emojis.getEmojiPackagesList().get(0)).size() == 2);

        reply("/v1/emoj/tenants/77/files", "[]"); // twice a reply that does not read
        emojis.clear();
        // Each poll that does not yet see both packages starts another reflesh, so the condition
        // holds once some refresh has restored the saved icons.
        waitUntil("the saved icons are back again", () -> {
            if (emojis.getEmojiPackagesList().size() == 2 && emojis.getEmojiconList(emojis.getEmojiPackagesList().get(0)).size() == 2) {
                return true;
            }
            emojis.reflesh();
            return false;
        });
    }

    /** Refreshes until a refresh asks for the packages, as one does only once the last has ended. */
    private void refreshUntilThePackagesAreAsked() throws Exception {
        waitUntil("a refresh asks for the packages", () -> {
            EmojiconManager.getInstance().reflesh();
            // Requests other than the packages one, such as files or downloads, are taken and
            // dropped here.
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            return request != null && request.getPath().startsWith("/v1/emoj/tenants/77/packages");
        });
    }

    @Test
    public void aRefreshThatGetsNothingEndsSoTheNextOneRunsAndAnyOrderSQSorts() throws Exception {
        login();
        HDDBManager.getInstance().deleteEmojiconInfo(77);
        reply("/v1/emoj/tenants/77/packages", 500, "{}");
        // A second successful call shows that the earlier refresh, whose packages fetch got a 500,
        // ended instead of holding back later ones.
        refreshUntilThePackagesAreAsked();
        refreshUntilThePackagesAreAsked();

        // orderSQ 3, 0, 3 for ids 1, 2, 3: the expected order 2, 1, 3 puts the 0 first and keeps
        // the two 3s in reply order.
        reply("/v1/emoj/tenants/77/packages", "{\"entities\":[" + pack(1, 3) + "," + pack(2, 0) + "," + pack(3, 3) + "]}");
        reply("/v1/emoj/tenants/77/files", 500, "{}");
        refreshUntilThePackagesAreAsked();
        refreshUntilThePackagesAreAsked();
        request("/v1/emoj/tenants/77/files");
        request("/v1/emoj/tenants/77/files"); // the packages of this last refresh are read by now

        // Listing runs on another thread with a five-second limit, so a call that does not return
        // fails the test rather than stopping the run.
        FutureTask<List<EmojiconManager.EmojiconPackage>> sort = new FutureTask<>(EmojiconManager.getInstance()::getEmojiPackagesList);
        new Thread(sort).start();
        List<EmojiconManager.EmojiconPackage> packages = sort.get(5, TimeUnit.SECONDS);
        assertEquals(3, packages.size());
        assertEquals(2, packages.get(0).id);
        assertEquals(1, packages.get(1).id);
        assertEquals(3, packages.get(2).id);
    }

    private static String pack(int id, int order) {
        return "{\"id\":" + id + ",\"packageName\":\"p" + id + "\",\"fileNum\":0,\"orderSQ\":" + order + ",\"creatorId\":\"a\"}";
    }
}
