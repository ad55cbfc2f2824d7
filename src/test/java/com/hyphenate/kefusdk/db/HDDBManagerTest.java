/*
 * Checks that HDDBManager stores and reloads messages, category trees, user info, quick-reply
 * phrases and emoji info. A login runs before each test, and reloaded messages are expected to
 * name the logged-in agent (agent-1, tenant 77) as their sender. Messages come from the HDMessage
 * factory methods and are placed in a chat group by inGroup. They are saved in one batch and then
 * loaded back by group, with their order decided by their timestamps.
 */
package com.hyphenate.kefusdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDPhrase;
import com.hyphenate.kefusdk.entity.UserCustomInfoEntity;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDNormalFileMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVideoMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVoiceMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

public class HDDBManagerTest extends KefuServerTest {
    private HDDBManager db;

    @Before
    public void loginAndOpen() throws Exception {
        // The login has to come first, because saved messages take their sender fields from the
        // logged-in agent.
        login();
        db = HDDBManager.getInstance();
    }

    /**
     * Each file holds the four characters "data", which is why the reloaded file body reports a
     * size of 4.
     */
    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("data");
        }
        return file.getPath();
    }

    /**
     * Every message gets the same visitor recipient and session; the group id selects which load
     * returns it, and the timestamp orders it within that load.
     */
    private static HDMessage inGroup(HDMessage message, long group, long timestamp) {
        HDMessageUser visitor = new HDMessageUser();
        visitor.userId = "visitor-1";
        message.setToUser(visitor);
        message.setSessionServiceId("s-1");
        message.setChatGroupId(group);
        message.setTimestamp(timestamp);
        return message;
    }

    @Test
    public void messagesOfEveryBodyTypeComeBackFromTheDatabase() throws Exception {
        HDMessage text = inGroup(HDMessage.createSendTextMessage("hello"), 501, 1000);
        text.setExtJson(new JSONObject("{\"weichat\":{\"queueName\":\"q\"}}"));
        HDMessage image = inGroup(HDMessage.createSendImageMessage(file("a.png")), 501, 1001);
        ((HDImageMessageBody) image.getBody()).setRemoteUrl("http://files.test/a.png");
        HDMessage voice = inGroup(HDMessage.createSendVoiceMessage(file("a.amr"), 7), 501, 1002);
        HDMessage video = inGroup(HDMessage.createVideoSendMessage(file("a.mp4"), file("t.png"), 9), 501, 1003);
        HDMessage normal = inGroup(HDMessage.createSendFileMessage(file("a.txt")), 501, 1004);
        // The five messages are written in one call, each with its own body type.
        db.saveMessageEntity(Arrays.asList(text, image, voice, video, normal));

        // The limit of 10 is above the five saved messages, so all of them come back, newest
        // first: timestamp 1004 (file) is at index 0 and timestamp 1000 (text) is at index 4.
        List<HDMessage> loaded = db.loadAllMessageByGroup(501, 10);
        assertEquals(5, loaded.size());
        assertEquals(HDMessage.Type.FILE, loaded.get(0).getType());
        assertEquals(4, ((HDNormalFileMessageBody) loaded.get(0).getBody()).getFileSize());
        assertEquals(HDMessage.Type.VIDEO, loaded.get(1).getType());
        // The 9 is the duration passed to the video factory; the voice length of 7 checked below
        // comes from its factory in the same way.
        assertEquals(9, ((HDVideoMessageBody) loaded.get(1).getBody()).getDuation());
        assertTrue(((HDVideoMessageBody) loaded.get(1).getBody()).getThumbLocalPath().endsWith("t.png"));
        assertEquals(HDMessage.Type.VOICE, loaded.get(2).getType());
        assertEquals(7, ((HDVoiceMessageBody) loaded.get(2).getBody()).getVoiceLength());
        assertEquals(HDMessage.Type.IMAGE, loaded.get(3).getType());
        assertEquals("http://files.test/a.png", ((HDImageMessageBody) loaded.get(3).getBody()).getRemoteUrl());
        assertTrue(((HDImageMessageBody) loaded.get(3).getBody()).getLocalPath().endsWith("a.png"));
        HDMessage loadedText = loaded.get(4);
        assertEquals(HDMessage.Type.TXT, loadedText.getType());
        assertEquals(text.getMsgId(), loadedText.getMsgId());
        // The extension JSON is restored as a nested object, not just as a flat string.
        assertEquals("q", loadedText.getExtJson().getJSONObject("weichat").getString("queueName"));
        assertEquals("agent-1", loadedText.getFromUser().getUserId());
        assertEquals(77, loadedText.getFromUser().getTenantId());
        assertEquals("visitor-1", loadedText.getToUser().getUserId());
        assertEquals(HDMessage.Direct.SEND, loadedText.direct());
    }

    @Test
    public void enquiryMessagesAreLeftOutOfALoad() throws Exception {
        HDMessage enquiry = inGroup(HDMessage.createSendTextMessage("rate us"), 502, 1000);
        // The weichat.ctrlType value inviteEnquiry marks this message as an enquiry invitation.
        enquiry.setExtJson(new JSONObject("{\"weichat\":{\"ctrlType\":\"inviteEnquiry\"}}"));
        HDMessage text = inGroup(HDMessage.createSendTextMessage("hi"), 502, 1001);
        db.saveMessageEntity(Arrays.asList(enquiry, text));
        List<HDMessage> loaded = db.loadAllMessageByGroup(502, 10);
        // Only "hi" comes back: the enquiry message is saved but left out of the load.
        assertEquals(1, loaded.size());
        assertEquals(text.getMsgId(), loaded.get(0).getMsgId());
    }

    @Test
    public void categoryTreeUserInfoPhrasesAndEmojiInfoComeBack() {
        HDCategorySummary root = new HDCategorySummary();
        root.id = 31;
        root.name = "Billing";
        root.hasChildren = true;
        HDCategorySummary leaf = new HDCategorySummary();
        leaf.id = 32;
        leaf.parentId = 31;
        leaf.name = "Refund";
        leaf.rootName = "Billing";
        db.saveCategoryTree(Arrays.asList(root, leaf));
        // The ids are given as one comma-separated string; the second result, 32, is the leaf
        // named Refund.
        assertEquals("Refund", db.getCategoryTreeById("31, 32").get(1).name);
        // Of the two nodes saved so far, only the one without hasChildren counts as a leaf.
        assertEquals(1, db.loadAllLeafNode().size());
        HDCategorySummary child = new HDCategorySummary();
        child.id = 34;
        HDCategorySummary other = new HDCategorySummary();
        other.id = 33;
        other.subCategorys = Arrays.asList(child);
        // The single-node overload also stores the nested child 34, and it keeps the nodes already
        // saved, so 31, 32, 33 and 34 all come back.
        db.saveCategoryTree(other); // beside the stored tree
        assertEquals(4, db.getCategoryTreeById("31, 32, 33, 34").size());

        UserCustomInfoEntity info = new UserCustomInfoEntity();
        info.id = "agent-1";
        info.categoryIsUpdated = true;
        db.saveUserInfo(info);
        assertTrue(db.getUserInfo("agent-1").categoryIsUpdated);
        // A flag left unset is read back as false.
        assertFalse(db.getUserInfo("agent-1").categoryIsHidden);

        HDPhrase phrase = new HDPhrase();
        phrase.id = 41;
        phrase.phrase = "Hello, how can I help?";
        phrase.leaf = true;
        HDPhrase brand = new HDPhrase();
        brand.id = 42;
        brand.phrase = "Our brand is new";
        brand.leaf = true;
        // Clearing first means the list read below holds exactly the two phrases saved next.
        db.deleteAllPhrase();
        db.saveAllPhraseEntity(Arrays.asList(phrase, brand));
        assertEquals(Arrays.asList("Hello, how can I help?", "Our brand is new"), db.getAllPhrase());
        // The key matches on phrase text, so "brand" finds only the second phrase.
        assertEquals(1, db.getAllPhraseByKey("brand").size());

        // The icons and packages JSON are stored as raw strings keyed by tenant 77.
        db.addEmojiconInfo(77, "[icons]", "[packages]");
        assertEquals("[icons]", db.getEmojiconInfoIconsJson(77));
        assertEquals("[packages]", db.getEmojiconInfoPackagesJson(77));
    }
}
