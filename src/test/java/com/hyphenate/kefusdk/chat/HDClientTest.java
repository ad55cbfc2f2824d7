/*
 * Drives HDClient through the mock kefu server and the IM client. It covers login and its failure
 * paths, the session cookie kept across a restart, and the switch to another agent after an exit
 * command. It also covers IM messages and commands reaching listeners, and the ongoing-session
 * list. IM input is injected with EMClient.receive: true with command strings such as
 * easemob_exit, false with message JSON.
 */
package com.hyphenate.kefusdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.user.HDUser;

import com.hyphenate.kefusdk.HDEventListener;
import com.hyphenate.kefusdk.HDNotifierEvent;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.manager.main.UserCustomInfoManager;
import com.hyphenate.kefusdk.manager.session.OngoingSessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HDClientTest extends KefuServerTest {
    /**
     * Only msgId and body, the two keys JsonUtils.getMessage requires, with a txt body "hi".
     */
    private static final String LAST = "{\"msgId\":\"m1\",\"body\":{\"type\":\"txt\",\"msg\":\"hi\"}}";

    @Test
    public void loginSetsTheUserOpensItsDatabaseSavesTheOptionsAndSignsInTheImUser() throws Exception {
        HDUser user = login();
        assertEquals("agent-1", user.getUserId());
        assertEquals(77, user.getTenantId());
        assertEquals(user, HDClient.getInstance().getCurrentUser());
        // The options reply's IframeBaseUrl entity is stored and read back by its name.
        assertEquals("http://crm.test/frame", HDDBManager.getInstance().getOptionEntity("IframeBaseUrl").getOptionValue());
        assertEquals("im-agent-1", EMClient.getInstance().getCurrentUser());
        // Expects a JSON body with fromMobile as the string "true" and status Online; the password
        // must then not appear among the stored token preferences.
        assertEquals("{\"password\":\"secret\",\"fromMobile\":\"true\",\"username\":\"ann\",\"status\":\"Online\"}", request("/login").getBody().readUtf8());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("tokeninfo", Context.MODE_PRIVATE).getAll().containsValue("secret"));
    }

    @Test
    public void loginWithAWrongPasswordReportsTheErrorAndLeavesNoUser() throws Exception {
        // Clears any agent a previous test logged in, so the null check below means this login
        // left none.
        HDClient.getInstance().clearCurrentUserInfo();
        reply("/login", 401, "{\"errorCode\":\"KEFU_003\"}");
        Result<HDUser> result = new Result<>();
        HDClient.getInstance().login("ann", "wrong", false, result);
        // A 401 with errorCode KEFU_003 is expected to reach the callback as error -101.
        assertEquals(-101, result.await().error);
        assertNull(HDClient.getInstance().getCurrentUser());
    }

    @Test
    public void aLoginWhoseOptionsOrImUserStepFailsLeavesNobodySignedInAndNothingSaved() throws Exception {
        HDClient.getInstance().clearCurrentUserInfo();
        reply("/login", LOGIN_REPLY);
        reply("/tenants/77/options", 500, "{}");
        Result<HDUser> noOptions = new Result<>();
        HDClient.getInstance().login("ann", "secret", false, noOptions);
        assertEquals(500, noOptions.await().error);
        assertNull(HDClient.getInstance().getCurrentUser());
        // Running init again reloads whatever was stored, so a null user here shows the failed
        // login saved nothing.
        HDClient.getInstance().init(RuntimeEnvironment.getApplication());
        assertNull(HDClient.getInstance().getCurrentUser());

        // Options now succeed with an empty list, so only the IM user step fails.
        reply("/tenants/77/options", "{\"entities\":[]}");
        reply("/v1/tenantapp/imUser", 500, "{}");
        Result<HDUser> noImUser = new Result<>();
        HDClient.getInstance().login("ann", "secret", false, noImUser);
        assertEquals(500, noImUser.await().error);
        assertNull(HDClient.getInstance().getCurrentUser());
        assertNull(TokenPreference.getInstance().getLoginUser());
        assertNull(TokenPreference.getInstance().getUserName());
    }

    @Test
    public void theSessionCookieIsSavedAndGivenBackWhenInitRestoresTheAgent() throws Exception {
        // A login reply that sets a SESSION cookie; login keeps it through putIfAbsent.
        reply("/login", new MockResponse().setBody(LOGIN_REPLY).addHeader("Set-Cookie", "SESSION=kept; Path=/"));
        login();
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // as in a new process
        // With the in-memory cookies gone, only init can restore the cookie that the next request
        // must carry.
        HDClient.getInstance().init(RuntimeEnvironment.getApplication());
        HelpDeskManager.getInstance().getTodayNewServiceSessionCount(new Result<String>());
        assertEquals("SESSION=kept", request("/daas/internal/session/today/total").getHeader("Cookie"));
    }

    @Test
    public void afterALogoutTheNextAgentGetsItsOwnOptionsAndCategoryFlag() throws Exception {
        login();
        // Sets the category flag for agent-1 so the next agent can be checked to start without it.
        UserCustomInfoManager.getInstance().updateCategoryIsUpdate(true);
        // The exit command ends agent-1's login before agent-9 of tenant 88 logs in.
        EMClient.getInstance().receive("easemob_exit", true);
        reply("/login", "{\"userId\":\"agent-9\",\"tenantId\":88}");
        reply("/tenants/88/options", "{\"entities\":[]}");
        reply("/v1/tenantapp/imUser", "{\"userName\":\"im-agent-9\"}");
        Result<HDUser> other = new Result<>();
        HDClient.getInstance().login("bo", "secret", false, other);
        other.get();
        // Tenant 88's options are empty, so agent-1's IframeBaseUrl must be gone.
        assertNull(HDDBManager.getInstance().getOptionEntity("IframeBaseUrl"));
        assertFalse(UserCustomInfoManager.getInstance().getCategoryIsUpdated());
    }

    @Test
    public void anImChatMessageReachesAListenerAsANewMessage() throws Exception {
        login();
        // A capacity of 4 is ample for the single event each test expects; add throws if the queue
        // fills.
        final BlockingQueue<HDNotifierEvent> events = new ArrayBlockingQueue<>(4);
        HDEventListener listener = new HDEventListener() {
            @Override
            public void onEvent(HDNotifierEvent event) {
                events.add(event);
            }
        };
        HDClient.getInstance().chatManager().addEventListener(listener);
        try {
            // A message from a visitor with a sessionServiceId, expected to arrive as
            // EventNewMessage and not as agent chat.
            EMClient.getInstance().receive("{\"msgId\":\"m7\",\"sessionServiceId\":\"s-1\",\"fromUser\":{\"userId\":\"visitor-1\"},"
                    + "\"body\":{\"type\":\"txt\",\"msg\":\"hi\"}}", false);
            HDNotifierEvent event = events.poll(5, TimeUnit.SECONDS);
            assertEquals(HDNotifierEvent.Event.EventNewMessage, event.getEvent());
            HDMessage message = (HDMessage) event.getData();
            assertEquals("m7", message.getMsgId());
            assertFalse(message.isAgentChat());
        } finally {
            HDClient.getInstance().chatManager().removeEventListener(listener);
        }
    }

    @Test
    public void anImAgentMessageWithANullSessionReachesAListenerAsAgentChat() throws Exception {
        login();
        final BlockingQueue<HDNotifierEvent> events = new ArrayBlockingQueue<>(4);
        HDEventListener listener = events::add;
        HDClient.getInstance().chatManager().addEventListener(listener);
        try {
            // A JSON null sessionServiceId, read as null rather than the text "null", is expected
            // to mark the message as agent-to-agent chat.
            EMClient.getInstance().receive("{\"msgId\":\"m8\",\"sessionServiceId\":null,\"fromUser\":{\"userId\":\"agent-2\"},"
                    + "\"body\":{\"type\":\"txt\",\"msg\":\"hi\"}}", false);
            HDMessage message = (HDMessage) events.poll(5, TimeUnit.SECONDS).getData();
            assertTrue(message.isAgentChat());
            assertNull(message.getSessionServiceId());
        } finally {
            HDClient.getInstance().chatManager().removeEventListener(listener);
        }
    }

    @Test
    public void aListenerThatRemovesItselfOnAnEventLeavesTheOthersThatEvent() throws Exception {
        login();
        final BlockingQueue<HDNotifierEvent> events = new ArrayBlockingQueue<>(4);
        final HDChatManager chat = HDClient.getInstance().chatManager();
        HDEventListener other = events::add;
        HDEventListener once = new HDEventListener() {
            @Override
            public void onEvent(HDNotifierEvent event) {
                // Removing itself while the event is being delivered must not stop delivery to the
                // other listener.
                chat.removeEventListener(this);
            }
        };
        chat.addEventListener(other);
        chat.addEventListener(once); // the one added last is called first
        try {
            EMClient.getInstance().receive("{\"msgId\":\"m9\",\"sessionServiceId\":\"s-1\",\"fromUser\":{\"userId\":\"visitor-1\"},\"body\":{\"type\":\"txt\",\"msg\":\"hi\"}}", false);
            assertEquals("m9", ((HDMessage) events.poll(5, TimeUnit.SECONDS).getData()).getMsgId());
        } finally {
            // Removing once again, after it has removed itself, is expected to do no harm.
            chat.removeEventListener(other);
            chat.removeEventListener(once);
        }
    }

    @Test
    public void imCommandsSwitchTheLogReloginAndExit() throws Exception {
        login();
        // Starts with debug off so the start command's effect shows; HDLog.d prints only while
        // debug is on.
        HDClient.getInstance().setDebugMode(false);
        EMClient.getInstance().receive("easemob_startlog", true);
        assertTrue(HDClient.getInstance().isDebugMode());
        EMClient.getInstance().receive("easemob_stoplog", true);
        assertFalse(HDClient.getInstance().isDebugMode());

        EMClient.getInstance().receive("easemob_relogin", true);
        request("/login"); // the login above
        // The relogin is expected to send the saved username and password again, this time
        // form-encoded.
        assertEquals("username=ann&password=secret&fromMobile=true", request("/login").getBody().readUtf8());

        EMClient.getInstance().receive("easemob_exit", true);
        assertNull(HDClient.getInstance().getCurrentUser());
        assertNull(TokenPreference.getInstance().getLoginUser());
    }

    @Test
    public void ongoingSessionsLoadAndMarkReadUpdateAndRemoveChangeThem() throws Exception {
        login();
        // Two sessions, s-1 with two unread messages and s-2 with none, both ending in LAST.
        reply("/v1/Agents/me/Visitors", "{\"entities\":[{\"serviceSessionId\":\"s-1\",\"unReadMessageCount\":2,\"hasUnReadMessage\":true,"
                + "\"user\":{\"userId\":\"v1\"},\"lastChatMessage\":" + LAST + "},{\"serviceSessionId\":\"s-2\",\"user\":{\"userId\":\"v2\"},"
                + "\"lastChatMessage\":" + LAST + "}]}");
        OngoingSessionManager sessions = HDClient.getInstance().ongoingSessionManager();
        Result<List<HDSession>> loaded = new Result<>();
        sessions.asyncGetSessions(loaded);
        assertEquals(2, loaded.get().size());

        // Marking s-1 read zeroes its count and flag in the list the manager holds.
        sessions.markedSessionReaded("s-1");
        HDSession first = sessions.getSessions().get(0);
        assertEquals(0, first.getUnReadMessageCount());
        assertFalse(first.hasUnReadMessage());

        HDMessage last = HDMessage.createSendTextMessage("bye");
        // Update replaces the last message and rewrites lastMsgBody through
        // MessageUtils.getJSONMsg.
        sessions.update("s-1", last);
        assertEquals(last, sessions.getSessions().get(0).getLastChatMessage());
        assertEquals("{\"type\":\"txt\",\"msg\":\"bye\"}", sessions.getSessions().get(0).getLastMsgBody());

        sessions.remove("s-1");
        assertEquals("s-2", sessions.getSessions().get(0).getServiceSessionId());
        assertEquals(1, sessions.getSessions().size());
    }
}
