/*
 * Exercises the HelpDeskManager singleton against a mock HTTP server. Each test registers a canned
 * reply for a path and calls a manager method with a Result callback. It waits on that callback,
 * then reads the recorded request to check its method, body or headers. Together the tests cover
 * how each verb carries its body, a multipart upload and a file download, the login cookie and its
 * renewal, and how 401 and 500 statuses reach the callback.
 */
package com.hyphenate.kefusdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hyphenate.kefusdk.KefuServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class HelpDeskManagerTest extends KefuServerTest {
    private final HelpDeskManager manager = HelpDeskManager.getInstance();

    @Test
    public void getPostPutAndDeleteReachTheirPathsWithTheirBodies() throws Exception {
        reply("/v1/Tenant/VisitorUsers/v1", "{\"nicename\":\"Vic\"}");
        Result<String> get = new Result<>();
        manager.getUserDetails("v1", get);
        assertEquals("{\"nicename\":\"Vic\"}", get.get());
        assertEquals("GET", request("/v1/Tenant/VisitorUsers/v1").getMethod());

        reply("/v1/tenants/77/visitors", "{\"entity\":{\"userId\":\"v2\"}}");
        Result<String> post = new Result<>();
        manager.postVisitors(77, "{\"nickname\":\"Vic\"}", post);
        assertEquals("{\"entity\":{\"userId\":\"v2\"}}", post.get());
        RecordedRequest postRequest = request("/v1/tenants/77/visitors");
        assertEquals("POST", postRequest.getMethod());
        assertEquals("{\"nickname\":\"Vic\"}", postRequest.getBody().readUtf8());

        // No new reply is registered here: the PUT goes to the same path as the earlier GET, and
        // the reply set up at the top of the test answers it.
        Result<String> put = new Result<>();
        // The map is sent as a JSON object, so the single entry phone=123 becomes the body
        // {"phone":"123"}.
        manager.putUserDetails("v1", Collections.<String, Object>singletonMap("phone", "123"), put);
        // Waiting on the callback first means the PUT has reached the server before its recorded
        // request is read.
        put.get();
        RecordedRequest putRequest = request("/v1/Tenant/VisitorUsers/v1");
        assertEquals("PUT", putRequest.getMethod());
        assertEquals("{\"phone\":\"123\"}", putRequest.getBody().readUtf8());

        // An empty reply body is enough for the delete callback to complete.
        reply("/v1/Tenant/me/Agents/me/UserWaitQueues/q9", "");
        Result<String> delete = new Result<>();
        manager.deleteWaitUser("q9", delete);
        delete.get();
        assertEquals("DELETE", request("/v1/Tenant/me/Agents/me/UserWaitQueues/q9").getMethod());
    }

    @Test
    public void anUploadArrivesAsAFilePartAndADownloadWritesTheBytes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("ticket note");
        }
        reply("/v1/Tenant/me/MediaFiles", "{\"url\":\"/files/note.txt\",\"fileName\":\"note.txt\"}");
        Result<String> upload = new Result<>();
        manager.sendTicketCommentFile(file.getPath(), upload);
        assertEquals("{\"url\":\"/files/note.txt\",\"fileName\":\"note.txt\"}", upload.get());
        String body = request("/v1/Tenant/me/MediaFiles").getBody().readUtf8();
        // The upload must be a multipart part named file whose filename is the last segment of the
        // path and whose content is the text written above; the full body is the assertion
        // message, so a failure shows what was sent.
        assertTrue(body, body.contains("name=\"file\"; filename=\"note.txt\"") && body.contains("ticket note"));

        reply("/files/note.txt", "downloaded bytes");
        // The down subdirectory is never created by the test, so the download must create the
        // parent directory before writing.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down/note.txt");
        Result<String> download = new Result<>();
        // The source is a server-relative path, "/files/note.txt", which is answered by the reply
        // registered just above it.
        manager.downloadFile(target.getPath(), "/files/note.txt", download);
        download.get();
        assertEquals("downloaded bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void afterLoginRequestsCarryTheCookieAndReloginRenewsIt() throws Exception {
        replyLoginWithCookie("SESSION=first");
        login();
        reply("/v1/Admin/UserTags", "{}");
        Result<String> tags = new Result<>();
        manager.getUserTags(tags);
        tags.get();
        // Only the name=value pair from Set-Cookie is sent back; the "; Path=/" attribute is
        // dropped.
        assertEquals("SESSION=first", request("/v1/Admin/UserTags").getHeader("Cookie"));

        replyLoginWithCookie("SESSION=second");
        // Passing true makes the manager log in again, which sends the form recorded below.
        manager.getCookieContent(true);
        RecordedRequest relogin = request("/login");
        assertEquals("username=ann&password=secret&fromMobile=true", relogin.getBody().readUtf8());
        Result<String> again = new Result<>();
        manager.getUserTags(again);
        again.get();
        // The cookie from the second login replaces the first one on later requests.
        assertEquals("SESSION=second", request("/v1/Admin/UserTags").getHeader("Cookie"));
    }

    private void replyLoginWithCookie(String cookie) {
        reply("/login", new MockResponse().setBody(LOGIN_REPLY).addHeader("Set-Cookie", cookie + "; Path=/"));
    }

    @Test
    public void a401IsAnAuthenticationFailureAndA500AnError() throws Exception {
        reply("/v1/Admin/UserTags", 401, "");
        Result<String> unauthorized = new Result<>();
        manager.getUserTags(unauthorized);
        // A 401 reply sets the authenticationFailed flag.
        assertTrue(unauthorized.await().authenticationFailed);

        reply("/v1/Admin/UserTags", 500, "{\"errorCode\":\"KEFU_999\"}");
        Result<String> failed = new Result<>();
        manager.getUserTags(failed);
        // A 500 reply passes its status code as the error and its raw body as errorMsg.
        assertEquals(500, failed.await().error);
        assertEquals("{\"errorCode\":\"KEFU_999\"}", failed.errorMsg);
    }
}
