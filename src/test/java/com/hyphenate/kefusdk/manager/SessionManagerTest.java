/*
 * Exercises SessionManager against a mock HTTP server: each test logs in and opens a manager for
 * session "s-1" with visitor "v1" and a fresh chat group id. Each test then stubs the server's
 * reply for a path and drives an async call whose callback is a Result. It checks both the value
 * the callback received and the recorded request: its path, query, method or body. The shared
 * listener counts new-message and closing callbacks and keeps the last predict flag, so event
 * tests can wait on them. The saved and stored helpers round-trip messages through HDDBManager so
 * that status changes can be read back, and the manager is cleared after every test.
 */
package com.hyphenate.kefusdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hyphenate.kefusdk.HDChatListener;
import com.hyphenate.kefusdk.HDNotifierEvent;
import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.manager.session.SessionManager;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class SessionManagerTest extends KefuServerTest {
    /**
     * Endpoint that the opened session "s-1" posts visitor messages to; tests stub it before a
     * send and read the posted body back from it.
     */
    private static final String SEND_PATH = "/v1/Agents/me/Visitors/v1/ServiceSessions/s-1/Messages";
    /**
     * Static, so the counter keeps rising across test instances and each test gets its own group
     * id (1001, 1002, ...) for the messages it saves and queries.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * Written by the listener from whichever thread delivers the event, so atomics are used and
     * the test reads them through waitUntil.
     */
    private final AtomicInteger newMessages = new AtomicInteger();
    private final AtomicInteger closed = new AtomicInteger();
    private final AtomicInteger closedByAdmin = new AtomicInteger();
    /**
     * Stays null until the first predict callback, so the tests compare with Boolean.FALSE or
     * Boolean.TRUE to tell "no callback yet" apart from either flag.
     */
    private volatile Boolean predictCleared;
    private SessionManager session;
    private long group;

    private final HDChatListener listener = new HDChatListener() {
        @Override
        public void onNewMessage() {
            newMessages.incrementAndGet();
        }

        @Override
        public void onClosed() {
            closed.incrementAndGet();
        }

        @Override
        public void onClosedByAdmin() {
            closedByAdmin.incrementAndGet();
        }

        @Override
        public void onNewPredictMessage(boolean isNull) {
            predictCleared = isNull;
        }
    };

    /**
     * The category tree stubbed here is what categoriesCommentsAndEvaluationsAreReadAndSent later
     * waits to find saved; the group must be set before open, which passes it to the manager.
     */
    @Before
    public void openSession() throws Exception {
        login();
        reply("/v1/Tenants/77/ServiceSessionSummaries/0/tree", "{\"entities\":[{\"id\":31,\"name\":\"Billing\",\"subCategorys\":[{\"id\":32,\"name\":\"Refund\"}]}]}");
        group = 1000 + ids.incrementAndGet();
        session = open("s-1", null);
    }

    /**
     * A null sessionId opens an agent-to-agent chat, whose sends go to the remote-agents path
     * rather than SEND_PATH; a null listener falls back to the shared counting listener.
     */
    private SessionManager open(String sessionId, HDChatListener chatListener) {
        HDMessageUser visitor = new HDMessageUser();
        visitor.userId = "v1";
        return new SessionManager(group, sessionId, visitor, chatListener == null ? listener : chatListener);
    }

    @After
    public void clearSession() {
        session.clear();
    }

    /** A server message of this session's group, as JsonUtils reads it. */
    private String message(String id, long seq, String body) {
        // The one seq value fills both sequence ids and offsets both timestamps; for example, seq
        // 2 gives createMicroTimestamp 5002, the value the mark-read body is later expected to
        // carry.
        return "{\"msgId\":\"" + id + "\",\"sessionServiceId\":\"s-1\",\"chatGroupId\":" + group + ",\"chatGroupSeqId\":" + seq
                + ",\"sessionServiceSeqId\":" + seq + ",\"createDateTime\":" + (1000 + seq) + ",\"createMicroTimestamp\":" + (5000 + seq)
                + ",\"fromUser\":{\"userId\":\"v1\"},\"toUser\":{\"userId\":\"agent-1\"},\"body\":" + body + "}";
    }

    private String text(String id, long seq) {
        // The text equals the id, so messages stay distinguishable when the test lists their ids.
        return message(id, seq, "{\"type\":\"txt\",\"msg\":\"" + id + "\"}");
    }

    /**
     * Ten known bytes are written so that the upload tests can find them inside the multipart
     * body.
     */
    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("0123456789");
        }
        return file.getPath();
    }

    /**
     * Uses await rather than get, so a failed send still returns and the caller reads the message
     * status itself.
     */
    private HDMessage send(HDMessage message) throws Exception {
        Result<Object> sent = new Result<>();
        message.setMessageCallback(sent);
        session.sendMessage(message);
        sent.await();
        return message;
    }

    /** The message as the app keeps it before sending. */
    private HDMessage saved(HDMessage message) {
        // Setting the recipient and this test's group makes saveMessageEntity file the message
        // where stored() looks for it.
        HDMessageUser visitor = new HDMessageUser();
        visitor.userId = "v1";
        message.setToUser(visitor);
        message.setChatGroupId(group);
        HDDBManager.getInstance().saveMessageEntity(message);
        return message;
    }

    /**
     * Scans at most 50 messages of the group and returns null when none matches; after a
     * successful send the id to look up is the one the server returned.
     */
    private HDMessage stored(String msgId) {
        for (HDMessage message : HDDBManager.getInstance().loadAllMessageByGroup(group, 50)) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void aTextMessageIsSentToTheSessionOrToTheAgentAndItsStatusStored() throws Exception {
        reply(SEND_PATH, text("server-1", 1));
        HDMessage message = saved(HDMessage.createSendTextMessage("hello"));
        assertEquals(HDMessage.Status.SUCCESS, send(message).getStatus());
        assertEquals("server-1", message.getMsgId());
        // Only msg and type are posted, so the local id and users stay out of the body.
        assertEquals("{\"msg\":\"hello\",\"type\":\"txt\"}", request(SEND_PATH).getBody().readUtf8());
        assertEquals(HDMessage.Status.SUCCESS, stored("server-1").getStatus());

        // A 500 reply makes the send end in FAIL, both on the message and in the database.
        reply(SEND_PATH, 500, "{}");
        HDMessage failed = saved(HDMessage.createSendTextMessage("again"));
        assertEquals(HDMessage.Status.FAIL, send(failed).getStatus());
        assertEquals(HDMessage.Status.FAIL, stored(failed.getMsgId()).getStatus());

        reply(SEND_PATH, text("server-2", 2));
        // resendMessage takes a position in the manager's list, so the test relies on the failed
        // message still being there; no callback is passed, so the status is polled instead.
        session.resendMessage(session.getAllMessages().indexOf(failed));
        waitUntil("the resent message succeeds", () -> failed.getStatus() == HDMessage.Status.SUCCESS);

        // Reopening with a null session id switches to agent chat, and the message is not saved
        // first, so no group entry is needed.
        session.clear();
        session = open(null, null);
        reply("/v1/agents/agent-1/remote-agents/v1/messages", text("agent-msg", 3));
        HDMessage agentMessage = send(HDMessage.createSendTextMessage("to agent"));
        assertEquals(HDMessage.Status.SUCCESS, agentMessage.getStatus());
        assertTrue(agentMessage.isAgentChat());
        assertEquals("{\"msg\":\"to agent\",\"type\":\"txt\"}", request("/v1/agents/agent-1/remote-agents/v1/messages").getBody().readUtf8());
    }

    @Test
    public void filesAreUploadedThenSentWithProgress() throws Exception {
        reply("/v1/Tenant/me/MediaFiles", "{\"fileName\":\"f\",\"uuid\":\"u1\",\"url\":\"/files/u1\"}");
        // The video factory takes both the video and a thumbnail, which makes two uploads for that
        // message.
        HDMessage[] messages = {HDMessage.createSendImageMessage(file("a.png")), HDMessage.createSendVoiceMessage(file("a.amr"), 6),
                HDMessage.createSendFileMessage(file("a.txt")), HDMessage.createVideoSendMessage(file("a.mp4"), file("t.png"), 8)};
        String[] types = {"img", "audio", "file", "video"};
        for (int i = 0; i < messages.length; i++) {
            reply(SEND_PATH, message("file-" + i, 10 + i, "{\"type\":\"" + types[i] + "\",\"url\":\"/files/u1\"}"));
            Result<Object> sent = new Result<>();
            messages[i].setMessageCallback(sent);
            session.sendMessage(messages[i]);
            // get blocks until the send callback finishes; by then the callback must have reported
            // progress 100.
            sent.get();
            assertEquals(100, sent.progress);
            assertEquals(HDMessage.Status.SUCCESS, messages[i].getStatus());
            assertTrue(request("/v1/Tenant/me/MediaFiles").getBody().readUtf8().contains("0123456789"));
            // Only index 3, the video, makes a second upload, which is drained here so that
            // SEND_PATH is read next.
            if (i == 3) {
                request("/v1/Tenant/me/MediaFiles"); // the video itself, after its thumbnail
            }
            assertEquals(types[i], new JSONObject(request(SEND_PATH).getBody().readUtf8()).getString("type"));
        }
    }

    @Test
    public void aVideoIsPostedWithItsThumbnailWhenTheThumbnailUploadEndsLast() throws Exception {
        // A custom dispatcher answers the thumbnail upload 300 ms late, while the video upload
        // answers at once with no url, so the send must wait for both uploads before posting.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/v1/Tenant/me/MediaFiles")) {
                    // The body is cloned so that reading it here leaves the recorded request body
                    // unread.
                    return request.getBody().clone().readUtf8().contains("filename=\"late.png\"")
                            ? new MockResponse().setBody("{\"url\":\"/files/late\"}").setHeadersDelay(300, TimeUnit.MILLISECONDS)
                            : new MockResponse().setBody("{\"fileName\":\"v\",\"uuid\":\"u2\"}");
                }
                return path.equals(SEND_PATH) ? new MockResponse().setBody(message("video", 20, "{\"type\":\"video\"}"))
                        : new MockResponse().setResponseCode(404);
            }
        });
        HDMessage video = send(HDMessage.createVideoSendMessage(file("b.mp4"), file("late.png"), 8));
        assertEquals(HDMessage.Status.SUCCESS, video.getStatus());
        // The thumb is sent as an absolute URL built from the server's base and the relative url
        // of the late upload.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/late", new JSONObject(request(SEND_PATH).getBody().readUtf8()).getString("thumb"));
    }

    @Test
    public void sessionMessagesPageOnAndGroupMessagesAreKeptAndReadBackWithoutEnquiries() throws Exception {
        reply("/tenants/77/servicesessions/s-1/messages", "{\"entities\":[" + text("p1", 1) + "," + text("p2", 2) + "]}");
        Result<List<HDMessage>> first = new Result<>();
        session.asyncGetSessionMessages(first);
        assertEquals(2, first.get().size());
        // The first call asks for page 0 with 10 per page, and the next call asks for page 1, so
        // the manager counts pages across calls.
        assertEquals("page=0&size=10", request("/tenants/77/servicesessions/s-1/messages").getRequestUrl().query());
        Result<List<HDMessage>> second = new Result<>();
        session.asyncGetSessionMessages(second);
        second.get();
        assertEquals("page=1&size=10", request("/tenants/77/servicesessions/s-1/messages").getRequestUrl().query());

        session.clear();
        // A fresh manager is opened so the group-message tests start with an empty list.
        session = open("s-1", null);
        // Adds an ext marking the message as an enquiry invitation, placed just before the body.
        String enquiry = message("e1", 13, "{\"type\":\"txt\",\"msg\":\"rate\"}").replace("\"body\"", "\"ext\":{\"weichat\":{\"ctrlType\":\"inviteEnquiry\"}},\"body\"");
        reply("/v1/Tenant/me/ChatGroup/" + group + "/Messages", "{\"entities\":[" + text("g12", 12) + "," + enquiry + "," + text("g14", 14) + "]}");
        Result<List<HDMessage>> remote = new Result<>();
        session.asyncLoadRemoteMsg(remote);
        // The callback receives all three messages, but the kept list drops the enquiry.
        assertEquals(3, remote.get().size());
        assertEquals(Arrays.asList("g12", "g14"), ids(session.getAllMessages()));

        reply("/v1/Tenant/me/ChatGroup/" + group + "/Messages", "{\"entities\":[" + text("g10", 10) + "," + text("g11", 11) + "]}");
        Result<List<HDMessage>> more = new Result<>();
        session.asyncLoadMoreMsg(more);
        // The callback lists the older page with the newest first, while the kept list stays in
        // ascending order with the older messages in front.
        assertEquals(Arrays.asList("g11", "g10"), ids(more.get()));
        assertEquals(Arrays.asList("g10", "g11", "g12", "g14"), ids(session.getAllMessages()));
        // Drains the request of the first remote load, so the next request read is the load-more
        // one.
        request("/v1/Tenant/me/ChatGroup/" + group + "/Messages");
        assertEquals("fromSeqId=11&size=10&_=1011", request("/v1/Tenant/me/ChatGroup/" + group + "/Messages").getRequestUrl().query());

        reply("/v1/Tenant/me/ChatGroup/" + group + "/Messages", 500, "{}");
        Result<List<HDMessage>> failed = new Result<>();
        session.asyncLoadMoreMsg(failed);
        // A failed load reports the HTTP status through the callback's error.
        assertEquals(500, failed.await().error);
    }

    private static List<String> ids(List<HDMessage> messages) {
        List<String> ids = new java.util.ArrayList<>();
        for (HDMessage message : messages) {
            ids.add(message.getMsgId());
        }
        return ids;
    }

    @Test
    public void agentMessagesLoadAndAreMarkedRead() throws Exception {
        // Unread agent messages are loaded, then marked read with the micro timestamp of the
        // newest one: a2 has seq 2, giving 5002.
        reply("/v1/Agents/me/RemoteAgentUsers/v1/Messages", "{\"createMicroTimestamp\":1,\"entities\":[" + text("a1", 1) + "," + text("a2", 2) + "]}");
        reply("/v1/Agents/me/RemoteAgentUser/v1/MarkReadTagNew", "{}");
        Result<List<HDMessage>> unread = new Result<>();
        session.asyncGetAgentUnReadMessages(unread);
        assertEquals(2, unread.get().size());
        assertEquals("{\"createMicroTimestamp\":5002}", request("/v1/Agents/me/RemoteAgentUser/v1/MarkReadTagNew").getBody().readUtf8());

        reply("/v1/agents/agent-1/remote-agents/v1/messages", "{\"createMicroTimestamp\":1,\"entities\":[" + text("a0", 0) + "]}");
        Result<List<HDMessage>> remote = new Result<>();
        session.asyncGetAgentRemoteMessages(remote);
        assertEquals("a0", remote.get().get(0).getMsgId());
        // The begin time goes in the query as a UTC ISO-8601 instant, with a page size and an
        // upward direction.
        assertEquals("beginDateTime=1970-01-01T00:00:01.000Z&size=10&direction=up",
                request("/v1/agents/agent-1/remote-agents/v1/messages").getRequestUrl().query());

        // A JSON array where an object is expected makes the call fail with error -1.
        reply("/v1/agents/agent-1/remote-agents/v1/messages", "[]");
        Result<List<HDMessage>> bad = new Result<>();
        session.asyncGetAgentRemoteMessages(bad);
        assertEquals(-1, bad.await().error);
    }

    @Test
    public void markingReadClearsTheOngoingSession() throws Exception {
        // The ongoing list is loaded first, with 3 unread messages, so the mark-read call has a
        // session entry to reset.
        reply("/v1/Agents/me/Visitors", "{\"entities\":[{\"serviceSessionId\":\"s-1\",\"unReadMessageCount\":3,\"user\":{\"userId\":\"v1\"},"
                + "\"lastChatMessage\":" + text("l1", 1) + "}]}");
        Result<List<HDSession>> sessions = new Result<>();
        HDClient.getInstance().ongoingSessionManager().asyncGetSessions(sessions);
        sessions.get();
        reply("/v1/Agents/me/Visitors/v1/MarkReadTag", "{}");
        Result<String> marked = new Result<>();
        session.setMessageReadedMarkTag(marked);
        marked.get();
        // The mark-read request carries lastSeqId=0, and afterwards the shared ongoing list shows
        // 0 unread.
        assertEquals("lastSeqId=0", request("/v1/Agents/me/Visitors/v1/MarkReadTag").getRequestUrl().query());
        assertEquals(0, HDClient.getInstance().ongoingSessionManager().getSessions().get(0).getUnReadMessageCount());
    }

    /**
     * Calls the chat manager's publishEvent through reflection to feed events to the session as if
     * they came from the server.
     */
    private void publish(HDNotifierEvent.Event event, Object data) {
        ReflectionHelpers.callInstanceMethod(HDClient.getInstance().chatManager(), "publishEvent",
                ReflectionHelpers.ClassParameter.from(HDNotifierEvent.Event.class, event),
                ReflectionHelpers.ClassParameter.from(Object.class, data));
    }

    @Test
    public void newMessagesLandOnceAndClosingsAndPreviewsReachTheListener() throws Exception {
        reply("/v1/Agents/me/Visitors/v1/MarkReadTag", "{}");
        HDMessage incoming = com.hyphenate.kefusdk.utils.JsonUtils.getMessageFromJson(text("n1", 1), true, false);
        // The same message is published twice; after an extra 200 ms wait it has still landed only
        // once, so duplicates are dropped.
        publish(HDNotifierEvent.Event.EventNewMessage, incoming);
        publish(HDNotifierEvent.Event.EventNewMessage, incoming);
        waitUntil("the new message lands", () -> newMessages.get() == 1);
        Thread.sleep(200);
        assertEquals(1, newMessages.get());
        assertEquals(1, session.getAllMessages().size());

        // A close for another session id is ignored; only "s-1" counts, and an admin close names
        // the session at the front of its body text.
        publish(HDNotifierEvent.Event.EventSessionClosed, "other");
        publish(HDNotifierEvent.Event.EventSessionClosed, "s-1");
        publish(HDNotifierEvent.Event.EventSessionClosedByAdmin, Collections.singletonList(new JSONObject("{\"body\":\"s-1:closed\"}")));
        waitUntil("the closings arrive", () -> closed.get() == 1 && closedByAdmin.get() == 1);

        // A non-empty prediction reports false and shows its content as a text message in the
        // list; an empty content reports true and leaves only the one real message.
        reply("/v1/webimplugin/servicesessions/s-1/messagePredict", "{\"entity\":{\"visitor_user_id\":\"v1\",\"content\":\"where is\",\"timestamp\":\"5\"}}");
        waitUntil("the preview shows", () -> Boolean.FALSE.equals(predictCleared));
        assertTrue(((HDTextMessageBody) session.getAllMessages().get(0).getBody()).getMessage().endsWith("where is"));
        reply("/v1/webimplugin/servicesessions/s-1/messagePredict", "{\"entity\":{\"visitor_user_id\":\"v1\",\"content\":\"\"}}");
        waitUntil("the preview clears", () -> Boolean.TRUE.equals(predictCleared));
        assertEquals(1, session.getAllMessages().size());
    }

    @Test
    public void stopCreateAndTransferReachTheServer() throws Exception {
        reply("/v1/Agents/me/Visitors", "{\"entities\":[{\"serviceSessionId\":\"s-1\",\"user\":{\"userId\":\"v1\"},\"lastChatMessage\":" + text("l1", 1) + "}]}");
        Result<List<HDSession>> sessions = new Result<>();
        HDClient.getInstance().ongoingSessionManager().asyncGetSessions(sessions);
        sessions.get();
        reply("/v1/Agents/me/Visitors/v1/ServiceSessions/s-1/Stop", "{}");
        Result<String> stopped = new Result<>();
        // Stopping the session removes it from the shared ongoing list.
        session.asyncStopSession(stopped);
        stopped.get();
        assertTrue(HDClient.getInstance().ongoingSessionManager().getSessions().isEmpty());

        reply("/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/v1/CreateServiceSession", "{\"serviceSessionId\":\"s-9\",\"user\":{\"userId\":\"v1\"}}");
        Result<HDSession> created = new Result<>();
        session.asyncCreateSession(created);
        assertEquals("s-9", created.get().getServiceSessionId());
        // A body that is not JSON gives a null session through get, not an error.
        reply("/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/v1/CreateServiceSession", "oops");
        Result<HDSession> notCreated = new Result<>();
        session.asyncCreateSession(notCreated);
        assertNull(notCreated.get());

        reply("/v1/Tenants/me/Agents/me/Scheduler/Transfer", "{}");
        Result<Object> toAgent = new Result<>();
        // A userId extra transfers the session to an agent, and the posted body pairs the session
        // id with the remote agent's id.
        session.transfer(new Intent().putExtra("userId", "agent-2"), toAgent);
        toAgent.get();
        // Both sides are parsed and printed again so that spacing differences in the body do not
        // matter.
        assertEquals(new JSONObject("{\"serviceSessionId\":\"s-1\",\"remoteAgentUserId\":\"agent-2\"}").toString(),
                new JSONObject(request("/v1/Tenants/me/Agents/me/Scheduler/Transfer").getBody().readUtf8()).toString());
        reply("/v1/ServiceSession/s-1/AgentQueue/12", "{}");
        Result<Object> toGroup = new Result<>();
        // A long queueId extra transfers to a queue instead, with a PUT on that queue's path.
        session.transfer(new Intent().putExtra("queueId", 12L), toGroup);
        toGroup.get();
        assertEquals("PUT", request("/v1/ServiceSession/s-1/AgentQueue/12").getMethod());
    }

    @Test
    public void aRecalledMessageKeepsItsFlag() throws Exception {
        // A tenantId is added to the message so the recall URL can name tenant 77.
        HDMessage message = com.hyphenate.kefusdk.utils.JsonUtils.getMessageFromJson(text("r1", 1).replace("\"msgId\"", "\"tenantId\":77,\"msgId\""), true, false);
        HDDBManager.getInstance().saveMessageEntity(message);
        reply("/v1/tenants/77/servicesessions/s-1/messages/r1/recall", "{}");
        Result<HDMessage> recalled = new Result<>();
        session.asyncRecallMessage(message, recalled);
        recalled.get();
        // After a successful recall, the stored copy has recall_flag 1 under the weichat ext.
        assertEquals(1, stored("r1").getExtJson().getJSONObject("weichat").getInt("recall_flag"));

        reply("/v1/tenants/77/servicesessions/s-1/messages/r1/recall", 500, "{}");
        Result<HDMessage> failed = new Result<>();
        session.asyncRecallMessage(message, failed);
        assertEquals(500, failed.await().error);
    }

    @Test
    public void categoriesCommentsAndEvaluationsAreReadAndSent() throws Exception {
        // The summary lookup resolves ids against the saved tree, so the test waits for the tree
        // stubbed in openSession.
        waitUntil("the category tree is saved", () -> HDDBManager.getInstance().getCategoryTreeById(32) != null);
        reply("/v1/Tenants/77/ServiceSessions/s-1/ServiceSessionSummaryResults", "[32]");
        Result<List<HDCategorySummary>> summaries = new Result<>();
        session.getCategorySummarys(summaries);
        assertEquals("Refund", summaries.get().get(0).name);
        assertEquals("Billing", summaries.get().get(0).rootName);
        assertTrue(session.categoryIsSet());
        // Id 0 matches no category, so setting "[0]" yields no summaries and marks the category as
        // unset.
        assertEquals(0, session.setCategorySummaryValue("[0]").size());
        assertFalse(session.categoryIsSet());
        reply("/v1/Tenants/77/ServiceSessions/s-1/ServiceSessionSummaryResults", "");
        Result<List<HDCategorySummary>> empty = new Result<>();
        session.getCategorySummarys(empty);
        assertEquals(-1, empty.await().error);

        Result<String> emptySummary = new Result<>();
        session.asyncPostEmptySessionSummary(emptySummary);
        emptySummary.get();
        RecordedRequest posted = request("/v1/Tenants/77/ServiceSessions/s-1/ServiceSessionSummaryResults");
        // Skips the earlier GET requests on the same path until the POST of the empty summary
        // turns up.
        while (!"POST".equals(posted.getMethod())) {
            posted = request("/v1/Tenants/77/ServiceSessions/s-1/ServiceSessionSummaryResults");
        }
        assertEquals("[0]", posted.getBody().readUtf8());

        reply("/tenants/77/serviceSessions/s-1/comment", "{\"comment\":\" fast help \"}");
        Result<String> comment = new Result<>();
        session.getCommentsFromServer(comment);
        // The stored comment comes back trimmed.
        assertEquals("fast help", comment.get());

        reply("/tenants/77/serviceSessions/s-1/inviteEnquiry", "{}");
        Result<String> invite = new Result<>();
        session.asyncSendEvalInvite(77, invite);
        invite.get();
        reply("/tenants/77/serviceSessions/s-1/enquiryStatus", "{\"data\":[\"invited\"]}");
        Result<String> status = new Result<>();
        session.getEvalStatus(77, status);
        // The status is the first element of data; an empty data array gives error -1.
        assertEquals("invited", status.get());
        reply("/tenants/77/serviceSessions/s-1/enquiryStatus", "{\"data\":[]}");
        Result<String> noStatus = new Result<>();
        session.getEvalStatus(77, noStatus);
        assertEquals(-1, noStatus.await().error);
    }

    @Test
    public void extraInfoPhrasesAndWaitingVisitorsAreServed() throws Exception {
        // Only ip and region are printed, each under its own padded label; an attribute without a
        // name makes the call fail with -1.
        reply("/v1/tenants/77/servicesessions/s-1/attributes", "{\"entity\":[{\"name\":\"ip\",\"value\":\"1.2.3.4\"},{\"name\":\"system\",\"value\":\"x\"},{\"name\":\"region\",\"value\":\"north\"}]}");
        Result<String> extra = new Result<>();
        session.getSessionExtraInfo(extra);
        assertEquals("IP:              1.2.3.4\n地区:         north\n", extra.get());
        reply("/v1/tenants/77/servicesessions/s-1/attributes", "{\"entity\":[{\"value\":\"x\"}]}");
        Result<String> badExtra = new Result<>();
        session.getSessionExtraInfo(badExtra);
        assertEquals(-1, badExtra.await().error);

        // The phrases are deleted first so the first lookup has to go to the server.
        HDDBManager.getInstance().deleteAllPhrase();
        reply("/v1/organs/easemob/tenants/77/commonphrases", "{\"entities\":[{\"id\":51,\"phrase\":\"Greetings\",\"children\":[{\"id\":52,\"phrase\":\"Hello\",\"leaf\":true}]}]}");
        Result<List<String>> phrases = new Result<>();
        session.asyncGetPhraseValues(phrases);
        // Only leaf phrases are returned, and the second lookup is answered from the database, so
        // the server sees a single request.
        assertEquals(Arrays.asList("Hello"), phrases.get());
        Result<List<String>> cached = new Result<>();
        session.asyncGetPhraseValues(cached);
        assertEquals(Arrays.asList("Hello"), cached.get());
        assertEquals(1, countRequests("/v1/organs/easemob/tenants/77/commonphrases"));

        reply("/v1/Tenant/me/Agents/me/UserWaitQueues/w1", "{}");
        Result<String> accessed = new Result<>();
        session.accessWaitUser("w1", accessed);
        accessed.get();
        // Accessing a waiting visitor removes them from the wait queue with a DELETE.
        assertEquals("DELETE", request("/v1/Tenant/me/Agents/me/UserWaitQueues/w1").getMethod());
    }

    /**
     * Drains every recorded request, waiting up to 200 ms for each, and counts those whose path
     * starts with the prefix; the drained requests are no longer available to request().
     */
    private int countRequests(String pathPrefix) throws InterruptedException {
        int count = 0;
        RecordedRequest request;
        while ((request = server.takeRequest(200, java.util.concurrent.TimeUnit.MILLISECONDS)) != null) {
            if (request.getPath().startsWith(pathPrefix)) {
                count++;
            }
        }
        return count;
    }
}
