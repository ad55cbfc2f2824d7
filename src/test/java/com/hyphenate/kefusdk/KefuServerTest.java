/*
 * Gives each test a fresh MockWebServer whose dispatcher answers from a path-keyed map filled by
 * reply, and points HDClient at it. Helpers log in, take recorded requests by path prefix, and
 * wait on conditions or callbacks, each within five seconds. A test sets its replies first, then
 * triggers the SDK, then inspects what the server recorded.
 */
package com.hyphenate.kefusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.user.HDUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Base of the tests that run the SDK against a kefu server on localhost: replies are set by path
 * (without the query), anything else gets 404, and the agent logs in through HDClient.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KefuServerTest {
    /**
     * Tenant 77 here is the tenant that login's options path and the tests' URLs use.
     */
    protected static final String LOGIN_REPLY = "{\"userId\":\"agent-1\",\"tenantId\":77,\"nicename\":\"Ann\",\"roles\":\"admin,agent\",\"avatar\":\"/a.png\"}";

    protected MockWebServer server;
    /**
     * A concurrent map, since the dispatcher reads it on the server's thread while the test thread
     * writes it.
     */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath drops the query, so /login?x=1 matches the "/login" key.
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HDClient.getInstance().init(RuntimeEnvironment.getApplication());
        HDClient.getInstance().setKefuServerAddress("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * A later reply for the same path replaces the earlier one.
     */
    protected void reply(String path, int code, String body) {
        reply(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    protected void reply(String path, MockResponse response) {
        replies.put(path, response);
    }

    protected void reply(String path, String body) {
        reply(path, 200, body);
    }

    /** Logs agent-1 of tenant 77 in. */
    protected HDUser login() throws Exception {
        // putIfAbsent keeps a /login reply the test set first, such as one carrying a cookie
        // header or naming another agent.
        replies.putIfAbsent("/login", new MockResponse().setBody(LOGIN_REPLY));
        reply("/tenants/77/options", "{\"entities\":[{\"optionId\":\"o1\",\"tenantId\":77,\"optionName\":\"IframeBaseUrl\",\"optionValue\":\"http://crm.test/frame\"},"
                + "{\"optionId\":\"o2\",\"tenantId\":77,\"optionName\":\"IframeTabTitle\",\"optionValue\":\"CRM\"}]}");
        reply("/v1/tenantapp/imUser", "{\"userName\":\"im-agent-1\"}");
        Result<HDUser> result = new Result<>();
        // result.get waits for the callback and fails after five seconds or on an error.
        HDClient.getInstance().login("ann", "secret", false, result);
        return result.get();
    }

    /** The next request whose path starts with pathPrefix within five seconds; the others are passed over. */
    protected RecordedRequest request(String pathPrefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // takeRequest returns null once its timeout passes, and Math.max keeps the wait at
            // least one millisecond; skipped requests are consumed, so a later call cannot see
            // them.
            RecordedRequest request = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (request == null) {
                fail("no request to " + pathPrefix);
            }
            if (request.getPath().startsWith(pathPrefix)) {
                return request;
            }
        }
    }

    /** Waits until the condition holds, at most five seconds. */
    protected static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            // Polls every 20 ms; an exception from the condition ends the test at once.
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** A callback whose outcome a test waits for. */
    public static class Result<T> extends HDDataCallBack<T> {
        /**
         * The count of one lets the first of success, error or authentication failure release
         * await; onProgress never counts down.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile T value;
        public volatile int error;
        public volatile String errorMsg;
        public volatile boolean authenticationFailed;
        public volatile int progress;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void onError(int error, String errorMsg) {
            this.error = error;
            this.errorMsg = errorMsg;
            done.countDown();
        }

        @Override
        public void onAuthenticationException() {
            authenticationFailed = true;
            done.countDown();
        }

        @Override
        public void onProgress(int progress) {
            this.progress = progress;
        }

        /** The value of a success; fails on an error. */
        public T get() throws InterruptedException {
            await();
            // A success leaves error at 0 and the flag false, so only a reported error or an
            // authentication failure fails here.
            assertEquals("error: " + errorMsg, 0, error);
            assertTrue("authentication failed", !authenticationFailed);
            return value;
        }

        /** Waits for any outcome. */
        public Result<T> await() throws InterruptedException {
            // A callback that never comes fails here after five seconds rather than blocking the
            // test.
            assertTrue("no callback", done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }
}
