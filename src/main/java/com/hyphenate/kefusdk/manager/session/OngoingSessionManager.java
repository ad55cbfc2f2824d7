/*
 * Keeps an in-memory cache of ongoing sessions that asyncGetSessions fills from the server and
 * also writes to the local database. The other methods look sessions up by service session id and
 * edit or drop them in this cache only, never in the database. Every read of the cache happens
 * under its lock, and getSessions hands out copies of the list that still share the session
 * objects.
 */
package com.hyphenate.kefusdk.manager.session;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.utils.JsonUtils;
import com.hyphenate.kefusdk.utils.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The logged-in agent's ongoing sessions, with their unread state and last message.
 */
public class OngoingSessionManager {
    /**
     * Synchronized wrapper; iteration and clear-then-add still need an explicit lock on the list
     * itself.
     */
    private final List<HDSession> sessions = Collections.synchronizedList(new ArrayList<HDSession>());

    /**
     * Loads the ongoing sessions, {"entities":[session...]}, from the server and keeps them.
     */
    public void asyncGetSessions(final HDDataCallBack<List<HDSession>> callBack) {
        HelpDeskManager.getInstance().getConversations(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                List<HDSession> list = new ArrayList<>();
                try {
                    JSONArray entities = new JSONObject(value).getJSONArray("entities");
                    for (int i = 0; i < entities.length(); i++) {
                        list.add(JsonUtils.getSessionEntityByCallback(entities.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    // Any parse error fails the whole load, leaving the cache and database
                    // untouched.
                    callBack.onError(HDErrorCode.GENERAL_ERROR, "sessions value is wrong");
                    return;
                }
                // Clear and refill under one lock so getSessions never sees a half-filled list.
                synchronized (sessions) {
                    sessions.clear();
                    sessions.addAll(list);
                }
                HDDBManager.getInstance().saveSessionEntitys(list);
                // callBack is used without a null check here and below, so callers must pass one.
                callBack.onSuccess(getSessions());
            }

            @Override
            public void onError(int error, String errorMsg) {
                callBack.onError(error, errorMsg);
            }

            @Override
            public void onAuthenticationException() {
                callBack.onAuthenticationException();
            }
        });
    }

    public List<HDSession> getSessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    private HDSession find(String serviceSessionId) {
        synchronized (sessions) {
            for (HDSession session : sessions) {
                // Each cached session must have a non-null service session id, or this comparison
                // throws.
                if (session.getServiceSessionId().equals(serviceSessionId)) {
                    return session;
                }
            }
        }
        return null;
    }

    public void markedSessionReaded(String serviceSessionId) {
        HDSession session = find(serviceSessionId);
        if (session != null) {
            // Changes the shared object, so copies returned earlier by getSessions see it too.
            session.setHasUnReadMessage(false);
            session.setUnReadMessageCount(0);
        }
    }

    /**
     * lastMessage must be non-null, since its body is read.
     */
    public void update(String serviceSessionId, HDMessage lastMessage) {
        HDSession session = find(serviceSessionId);
        if (session != null) {
            session.setLastChatMessage(lastMessage);
            session.setLastMsgBody(MessageUtils.getJSONMsg(lastMessage.getBody(), false));
        }
    }

    public void remove(String serviceSessionId) {
        HDSession session = find(serviceSessionId);
        if (session != null) {
            sessions.remove(session);
        }
    }
}
