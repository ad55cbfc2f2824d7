/*
 * Converts message bodies between the SDK's HDMessageBody classes and the server's body JSON
 * through one table, FORMATS, which pairs each server type with a body class and each server key
 * with a body field. Reading renames server keys to field names and lets Gson fill the class.
 * Writing serializes the body with Gson and renames the fields back, so one row serves both
 * directions. The ext helpers turn text into a JSONObject and back, giving null for empty or
 * malformed text.
 */
package com.hyphenate.kefusdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.messagebody.HDCmdMessageBody;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDMessageBody;
import com.hyphenate.kefusdk.messagebody.HDNormalFileMessageBody;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVideoMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts message bodies to and from the JSON the server uses for them, e.g.
 * {"type":"txt","msg":"hi"} or {"type":"file","filename":"a.txt","url":"...","fileLength":3}.
 */
public class MessageUtils {

    /**
     * For each server type: the body class, then pairs of server key and body field. The local
     * paths are not the server's, so they are written only on request.
     */
    private static final Object[][] FORMATS = {
            {"txt", HDTextMessageBody.class, "msg", "message"},
            {"img", HDImageMessageBody.class, "filename", "fileName", "url", "remoteUrl", "thumb", "thumbnailUrl",
                    "imageWidth", "width", "imageHeight", "height", "localPath", "localPath"},
            {"audio", HDVoiceMessageBody.class, "filename", "fileName", "url", "remoteUrl", "audioLength", "voiceLength",
                    "localPath", "localPath"},
            {"video", HDVideoMessageBody.class, "filename", "fileName", "url", "remoteUrl", "thumb", "thumbRemoteUrl",
                    "file_length", "fileLenth", "length", "duation", "localPath", "localPath", "thumbLocalPath", "thumbLocalPath"},
            {"file", HDNormalFileMessageBody.class, "filename", "fileName", "url", "remoteUrl", "fileLength", "fileSize",
                    "localPath", "localPath"},
            {"cmd", HDCmdMessageBody.class, "action", "action"},
    };

    private static final Gson gson = new Gson();

    /**
     * Reads a body back from its JSON; null for an unknown type or malformed JSON.
     */
    public static HDMessageBody getMsgFromJson(String bodyJson) {
        try {
            JsonObject json = JsonParser.parseString(bodyJson).getAsJsonObject();
            // A body without "type" makes get return null and getAsString throw, and a non-object
            // fails getAsJsonObject; both land in the catch and give null.
            String type = json.get("type").getAsString();
            for (Object[] format : FORMATS) {
                if (format[0].equals(type)) {
                    JsonObject fields = new JsonObject();
                    // Pairs start at index 2, after the type and class; e.g.
                    // {"type":"file","filename":"a.txt","fileLength":3} gives
                    // {"fileName":"a.txt","fileSize":3} for HDNormalFileMessageBody. Missing or
                    // null keys are skipped, keys outside the row are dropped, and a localPath
                    // present in the JSON is read back too.
                    for (int i = 2; i < format.length; i += 2) {
                        JsonElement value = json.get((String) format[i]);
                        if (value != null && !value.isJsonNull()) {
                            fields.add((String) format[i + 1], value);
                        }
                    }
                    return (HDMessageBody) gson.fromJson(fields, (Class<?>) format[1]);
                }
            }
        } catch (RuntimeException e) {
            HDLog.e("MessageUtils", "getMsgFromJson:" + e.getMessage());
        }
        return null;
    }

    /**
     * Writes a body as the server's JSON, with its local paths too when withLocalPath is set.
     */
    public static String getJSONMsg(HDMessageBody body, boolean withLocalPath) {
        JsonObject json = new JsonObject();
        if (body == null) {
            // A null body gives "{}", with no type.
            return json.toString();
        }
        // Gson leaves out null fields by default, so fields.has skips them and an unset remoteUrl
        // writes no "url" key.
        JsonObject fields = gson.toJsonTree(body).getAsJsonObject();
        for (Object[] format : FORMATS) {
            // The class must match exactly, so a subclass of a listed body matches no row and
            // gives "{}".
            if (format[1] == body.getClass()) {
                json.addProperty("type", (String) format[0]);
                for (int i = 2; i < format.length; i += 2) {
                    String field = (String) format[i + 1];
                    // endsWith catches thumbLocalPath but not the lower-case localPath, hence the
                    // second check; a txt body "bye" writes {"type":"txt","msg":"bye"}.
                    if (fields.has(field) && (withLocalPath || !field.endsWith("LocalPath") && !field.equals("localPath"))) {
                        json.add((String) format[i], fields.get(field));
                    }
                }
            }
        }
        return json.toString();
    }

    public static JSONObject getExtJsonFromString(String ext) {
        // Null or empty text and text that is not a JSON object all give null.
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            return new JSONObject(ext);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getStringFromExtJson(JSONObject ext) {
        return ext == null ? null : ext.toString();
    }

    /**
     * True for a satisfaction-survey invitation: its ext carries weichat.ctrlType "inviteEnquiry".
     */
    public static boolean isEnquiryMessage(HDMessage msg) {
        // Each step tolerates null, so a missing message, ext or weichat object gives false.
        JSONObject ext = msg == null ? null : msg.getExtJson();
        JSONObject weichat = ext == null ? null : ext.optJSONObject("weichat");
        return weichat != null && "inviteEnquiry".equals(weichat.optString("ctrlType"));
    }
}
