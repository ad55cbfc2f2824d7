package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's client (the real one is the maker's own and is not served). It keeps
 * the signed-in IM user and hands messages given to {@link #receive} to the registered listeners,
 * so that the kefu SDK's own code can run; it opens no IM connection.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMOptions options = new EMOptions();
    private final List<MessageListener> listeners = new ArrayList<>();
    private String currentUser;

    /** Receives the IM messages that reach this client. */
    public interface MessageListener {
        /** A chat message with its text body. */
        void onMessageReceived(String body);

        /** A command message with its action. */
        void onCmdMessageReceived(String action);
    }

    public static EMClient getInstance() {
        return instance;
    }

    public EMOptions getOptions() {
        return options;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Only records the name, unlike the IM SDK's login, which connects asynchronously with a
     * password and a callback.
     */
    public void login(String username) {
        currentUser = username;
    }

    public void logout() {
        currentUser = null;
    }

    public synchronized void addMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Delivers one IM message: a command when cmd is true, else a chat message. */
    public void receive(String payload, boolean cmd) {
        List<MessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (MessageListener listener : copy) {
            if (cmd) {
                listener.onCmdMessageReceived(payload);
            } else {
                listener.onMessageReceived(payload);
            }
        }
    }
}
