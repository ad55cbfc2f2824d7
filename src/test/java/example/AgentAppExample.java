package example;

import com.hyphenate.kefusdk.HDChatListener;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.manager.session.SessionManager;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.KefuServer;

/**
 * The agent app's part, run under Robolectric against the stand-in kefu server: log in, open the
 * ongoing visitor session, send two text messages, load the session's messages and stop it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentAppExample {

    /** Waits for a callback's value and fails on its error. */
    static class Wait<T> extends HDDataCallBack<T> {
        /**
         * The count of one is released by whichever callback runs first, and get() waits on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback's thread and read after await; countDown and await make these
         * writes visible to get().
         */
        private T value;
        private String error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void onError(int code, String errorMsg) {
            error = code + " " + errorMsg;
            done.countDown();
        }

        T get() throws InterruptedException {
            // Fails when nothing arrives within 10 seconds, which prints "failed: null", or when
            // onError ran, as in "failed: 401 x".
            if (!done.await(10, TimeUnit.SECONDS) || error != null) {
                throw new IllegalStateException("failed: " + error);
            }
            return value;
        }
    }

    @Test
    public void run() throws Exception {
        KefuServer server = new KefuServer();
        HDClient client = HDClient.getInstance();
        // The SDK is initialised with the Robolectric application before the address is set; the
        // server has already bound a free port in its constructor.
        client.init(RuntimeEnvironment.getApplication());
        client.setKefuServerAddress(server.getAddress());

        Wait<HDUser> login = new Wait<>();
        client.login("ann", "secret", false, login);
        // login is asynchronous, so get() blocks until the user arrives or fails.
        HDUser agent = login.get();
        System.out.println("logged in: " + agent.getNicename() + " (" + agent.getUserId() + ", tenant " + agent.getTenantId() + ")");

        Wait<List<HDSession>> sessions = new Wait<>();
        client.ongoingSessionManager().asyncGetSessions(sessions);
        // The first ongoing session is used; an empty list throws IndexOutOfBoundsException here.
        HDSession session = sessions.get().get(0);
        // The manager is bound to this session's chat group, service session id and visitor; the
        // listener is left empty because nothing here reacts to pushed messages.
        SessionManager manager = new SessionManager(session.getChatGroupId(), session.getServiceSessionId(), session.getUser(), new HDChatListener() {
            @Override
            public void onNewMessage() {
            }
        });
        System.out.println("opened session " + session.getServiceSessionId() + " with " + session.getUser().getNicename());

        for (String text : new String[]{"Hello, how can I help?", "Your order has shipped."}) {
            HDMessage message = HDMessage.createSendTextMessage(text);
            Wait<Object> sent = new Wait<>();
            // The callback is set before sendMessage so that its result cannot be missed, and
            // waiting for each send keeps the two messages in order.
            message.setMessageCallback(sent);
            manager.sendMessage(message);
            sent.get();
            System.out.println("sent (" + message.getStatus() + "): " + ((HDTextMessageBody) message.getBody()).getMessage());
        }

        Wait<List<HDMessage>> loaded = new Wait<>();
        manager.asyncGetSessionMessages(loaded);
        // Every body is cast to a text body, which holds only while the session contains text
        // messages alone; any other type throws ClassCastException.
        for (HDMessage message : loaded.get()) {
            System.out.println("loaded: " + ((HDTextMessageBody) message.getBody()).getMessage());
        }

        Wait<String> stopped = new Wait<>();
        manager.asyncStopSession(stopped);
        stopped.get();
        System.out.println("stopped session " + session.getServiceSessionId() + "; ongoing sessions left: "
                + client.ongoingSessionManager().getSessions().size());

        // The manager is cleared while the server is still running, and the server's port is
        // released last.
        manager.clear();
        server.stop();
    }
}
