/*
 * Parses the kefu server's JSON replies into HDMessage, HDSession, tag, map and id objects with
 * org.json. Nested user objects and key-value replies go to one shared Gson, and each message body
 * goes to MessageUtils.getMsgFromJson. Every message passes through getMessage, whether it arrives
 * alone, in an "entities" list or as a session's last message. getMessage also marks the message
 * as sent or received by comparing its sender with HDClient's current user. JSON errors end in
 * null or an empty list rather than an exception, so callers must check the result.
 */
package com.hyphenate.kefusdk.utils;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.UserTag;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.entity.user.HDUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the server's replies into the SDK's entities. A message is a JSON object named after the
 * HDMessage fields, its "body" in the form MessageUtils reads and its users in the HDMessageUser
 * form; a list reply holds its items under "entities".
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final Gson gson = new Gson();

    /**
     * Null when the text is not a JSON object or lacks the msgId or body that getMessage requires.
     */
    public static HDMessage getMessageFromJson(String json, boolean isServerMsg, boolean isAgentChat) {
        try {
            return getMessage(new JSONObject(json), isServerMsg, isAgentChat);
        } catch (JSONException e) {
            HDLog.e(TAG, "getMessageFromJson:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads a list reply as server messages that are not agent-to-agent chat.
     */
    public static List<HDMessage> getMessagesFromJson(String json) {
        return getMsgAndSessionsFromJson(json, true, false);
    }

    /**
     * A missing "entities" array, or any single entity without msgId or body, makes the whole call
     * return an empty list rather than a partial one.
     */
    public static List<HDMessage> getMsgAndSessionsFromJson(String json, boolean isServerMsg, boolean isAgentChat) {
        try {
            return getMessages(new JSONObject(json).getJSONArray("entities"), isServerMsg, isAgentChat);
        } catch (JSONException e) {
            HDLog.e(TAG, "getMsgAndSessionsFromJson:" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Agent-to-agent messages with the reply's createMicroTimestamp; null for a malformed reply.
     */
    public static Pair<Long, List<HDMessage>> getAgentMsgsFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optLong gives 0 when the reply has no createMicroTimestamp.
            return new Pair<>(jsonObject.optLong("createMicroTimestamp"),
                    getMessages(jsonObject.getJSONArray("entities"), true, true));
        } catch (JSONException e) {
            HDLog.e(TAG, "getAgentMsgsFromJson:" + e.getMessage());
            return null;
        }
    }

    private static List<HDMessage> getMessages(JSONArray array, boolean isServerMsg, boolean isAgentChat) throws JSONException {
        List<HDMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(getMessage(array.getJSONObject(i), isServerMsg, isAgentChat));
        }
        return messages;
    }

    /**
     * Only msgId and body are required; the other numeric fields default to 0 and the string
     * fields to null.
     */
    private static HDMessage getMessage(JSONObject json, boolean isServerMsg, boolean isAgentChat) throws JSONException {
        HDMessage message = new HDMessage();
        message.setMsgId(json.getString("msgId"));
        message.setTenantId(json.optLong("tenantId"));
        message.setChatGroupId(json.optLong("chatGroupId"));
        message.setChatGroupSeqId(json.optLong("chatGroupSeqId"));
        message.setSessionServiceId(optString(json, "sessionServiceId"));
        message.setSessionServiceSeqId(json.optLong("sessionServiceSeqId"));
        message.setMessageType(optString(json, "messageType"));
        message.setContentType(optString(json, "contentType"));
        message.setCreateDateTime(json.optLong("createDateTime"));
        message.setCreateMicroTimestamp(json.optLong("createMicroTimestamp"));
        // Falls back to createDateTime, so a message without "timestamp" still carries its
        // creation time.
        message.setTimestamp(json.optLong("timestamp", message.getCreateDateTime()));
        message.setFromUser(getUser(json.optJSONObject("fromUser")));
        message.setToUser(getUser(json.optJSONObject("toUser")));
        // The body is read twice: MessageUtils builds the typed body, and its "type" alone chooses
        // the HDMessage.Type, so a type MessageUtils does not know gives a null body yet Type TXT.
        JSONObject body = json.getJSONObject("body");
        message.setBody(MessageUtils.getMsgFromJson(body.toString()));
        // optString yields an empty string for a missing type, which falls through to TXT.
        message.setType(getType(body.optString("type")));
        message.setExtJson(json.optJSONObject("ext"));
        message.setServerMsg(isServerMsg);
        message.setAgentChat(isAgentChat);
        message.setStatus(HDMessage.Status.SUCCESS);
        // Direction is SEND only when a user is logged in, the message has a fromUser and their
        // userIds match; with nobody logged in, every message is RECEIVE.
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        boolean fromSelf = currentUser != null && message.getFromUser() != null
                && currentUser.getUserId().equals(message.getFromUser().getUserId());
        message.setDirect(fromSelf ? HDMessage.Direct.SEND : HDMessage.Direct.RECEIVE);
        return message;
    }

    /**
     * The string under key, null where it is missing or a JSON null.
     */
    private static String optString(JSONObject json, String key) {
        // isNull is true for a missing key too; a number or boolean comes back as its text, e.g. 5
        // as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    private static HDMessageUser getUser(JSONObject json) {
        // Gson fills HDMessageUser by field name; a null object, as optJSONObject gives for a
        // missing or non-object key, stays null.
        return json == null ? null : gson.fromJson(json.toString(), HDMessageUser.class);
    }

    /**
     * Anything not listed, including an empty string, becomes TXT.
     */
    private static HDMessage.Type getType(String bodyType) {
        switch (bodyType) {
            case "img":
                return HDMessage.Type.IMAGE;
            case "video":
                return HDMessage.Type.VIDEO;
            case "audio":
                return HDMessage.Type.VOICE;
            case "file":
                return HDMessage.Type.FILE;
            case "cmd":
                return HDMessage.Type.CMD;
            default:
                return HDMessage.Type.TXT;
        }
    }

    /**
     * A session object named after the HDSession fields, with its "user" and its
     * "lastChatMessage"; null for a malformed reply.
     */
    public static HDSession getSessionEntityByCallback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            HDSession session = new HDSession();
            // serviceSessionId is the only required key; without it, the whole session is null.
            session.setServiceSessionId(jsonObject.getString("serviceSessionId"));
            session.setChatGroupId(jsonObject.optLong("chatGroupId"));
            session.setCreateDateTime(jsonObject.optLong("createDateTime"));
            session.setUnReadMessageCount(jsonObject.optInt("unReadMessageCount"));
            session.setHasUnReadMessage(jsonObject.optBoolean("hasUnReadMessage"));
            session.setOriginType(optString(jsonObject, "originType"));
            session.setUser(getUser(jsonObject.optJSONObject("user")));
            // The nice name is copied from the user object, so it is null when there is no user.
            session.setNiceName(session.getUser() == null ? null : session.getUser().getNicename());
            JSONObject lastMessage = jsonObject.optJSONObject("lastChatMessage");
            if (lastMessage != null) {
                // The last message is read as a server message that is not agent chat, then
                // written back without local paths, e.g. a txt body "hi" gives
                // {"type":"txt","msg":"hi"}; an unknown body type gives "{}".
                session.setLastChatMessage(getMessage(lastMessage, true, false));
                session.setLastMsgBody(MessageUtils.getJSONMsg(session.getLastChatMessage().getBody(), false));
            }
            return session;
        } catch (JSONException e) {
            HDLog.e(TAG, "getSessionEntityByCallback:" + e.getMessage());
            return null;
        }
    }

    /**
     * A JSON object as a map; null for a malformed reply.
     */
    public static Map<String, Object> getMapFromJson(String json) {
        try {
            // Gson reads every JSON number into a Double here, so {"n":3} gives 3.0; the anonymous
            // TypeToken subclass keeps the Map type available at run time.
            return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            HDLog.e(TAG, "getMapFromJson:" + e.getMessage());
            return null;
        }
    }

    /**
     * The visitor's tags from {"entities":[{"tagId","tagName","checked"}]}; empty when malformed.
     */
    public static List<UserTag> getUserTags(String json) {
        List<UserTag> tags = new ArrayList<>();
        try {
            // The catch sits outside the loop, so tags read before a bad entity are kept: three
            // entities with the second one not an object give one tag.
            JSONArray array = new JSONObject(json).getJSONArray("entities");
            for (int i = 0; i < array.length(); i++) {
                tags.add(gson.fromJson(array.getJSONObject(i).toString(), UserTag.class));
            }
        } catch (JSONException e) {
            HDLog.e(TAG, "getUserTags:" + e.getMessage());
        }
        return tags;
    }

    /**
     * The category ids of a session summary, a JSON array such as [3,5]; empty when malformed.
     */
    public static List<Long> getCategoryTreeIds(String json) {
        List<Long> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getLong accepts numbers and numeric strings; [3,"x",5] gives [3], since the loop
                // stops at the first value it cannot read.
                ids.add(array.getLong(i));
            }
        } catch (JSONException e) {
            HDLog.e(TAG, "getCategoryTreeIds:" + e.getMessage());
        }
        return ids;
    }

    /**
     * The "comment" of a session's evaluation; null when there is none.
     */
    public static String getSessionComment(String json) {
        try {
            // optString turns a missing comment into an empty string, which is reported as null
            // just like a malformed reply, and neither case is logged.
            String comment = new JSONObject(json).optString("comment");
            return TextUtils.isEmpty(comment) ? null : comment;
        } catch (JSONException e) {
            return null;
        }
    }
}
