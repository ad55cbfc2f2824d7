/*
 * Feeds hand-written JSON strings to the SDK's parsers in JsonUtils, PhraseUtils,
 * CategoryTreeUtils and ISO8601Utils, and asserts the fields they read back. The TEXT and IMAGE
 * fixtures are shared: they appear in entity lists, in an agent-message reply and as a session's
 * last message. Each group also passes empty, malformed or wrongly shaped input, and expects an
 * empty list or null rather than an exception. The tree tests expect nested entries to be
 * flattened depth first: a parent, then its children, then the next root.
 */
package com.hyphenate.kefusdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDPhrase;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.UserTag;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JsonUtilsTest extends KefuServerTest {
    /**
     * A visitor-to-agent text reply that carries session and chat-group fields and an ext object
     * whose weichat.queueName the test reads back.
     */
    static final String TEXT = "{\"msgId\":\"m1\",\"sessionServiceId\":\"s-1\",\"chatGroupId\":5,\"chatGroupSeqId\":1,\"createDateTime\":1000,"
            + "\"fromUser\":{\"userId\":\"visitor-1\",\"userType\":\"Visitor\"},\"toUser\":{\"userId\":\"agent-1\"},"
            + "\"body\":{\"type\":\"txt\",\"msg\":\"hi\"},\"ext\":{\"weichat\":{\"queueName\":\"q\"}}}";
    /**
     * An image reply sent by agent-1 with no toUser or session fields, so parsing must cope with
     * those keys being absent; imageWidth 4 becomes the body's width.
     */
    static final String IMAGE = "{\"msgId\":\"m2\",\"createDateTime\":2000,\"fromUser\":{\"userId\":\"agent-1\"},"
            + "\"body\":{\"type\":\"img\",\"filename\":\"a.png\",\"url\":\"http://f.test/a.png\",\"imageWidth\":4}}";

    @Test
    public void messageRepliesAreRead() throws Exception {
        login();
        // Entity order is kept, so index 0 is TEXT and index 1 is IMAGE.
        List<HDMessage> messages = JsonUtils.getMessagesFromJson("{\"entities\":[" + TEXT + "," + IMAGE + "]}");
        assertEquals(2, messages.size());
        HDMessage text = messages.get(0);
        assertEquals("m1", text.getMsgId());
        assertEquals("hi", ((HDTextMessageBody) text.getBody()).getMessage());
        assertEquals(HDMessage.Type.TXT, text.getType());
        // A reply from visitor-1 is expected as RECEIVE, while the one from agent-1 below is
        // expected as SEND.
        assertEquals(HDMessage.Direct.RECEIVE, text.direct());
        assertEquals("Visitor", text.getFromUser().getUserType());
        assertEquals("q", text.getExtJson().getJSONObject("weichat").getString("queueName"));
        HDMessage image = messages.get(1);
        assertEquals(HDMessage.Type.IMAGE, image.getType());
        assertEquals(HDMessage.Direct.SEND, image.direct());
        assertEquals(4, ((HDImageMessageBody) image.getBody()).getWidth());

        // The reply's top-level createMicroTimestamp, 99, comes back as first, and the parsed list
        // as second, with each message flagged as agent chat.
        Pair<Long, List<HDMessage>> agentMessages = JsonUtils.getAgentMsgsFromJson("{\"createMicroTimestamp\":99,\"entities\":[" + TEXT + "," + IMAGE + "]}");
        assertEquals(99L, (long) agentMessages.first);
        assertTrue(agentMessages.second.get(0).isAgentChat());

        // An empty string or an entities value that is not an array gives an empty list; text that
        // is not JSON gives a null Pair; a body without a type gives no message.
        assertTrue(JsonUtils.getMessagesFromJson("").isEmpty());
        assertTrue(JsonUtils.getMsgAndSessionsFromJson("{\"entities\":7}", true, false).isEmpty());
        assertNull(JsonUtils.getAgentMsgsFromJson("not json"));
        assertNull(JsonUtils.getMessageFromJson("{\"body\":{}}", false, false));
    }

    @Test
    public void sessionTagMapIdAndCommentRepliesAreRead() {
        HDSession session = JsonUtils.getSessionEntityByCallback("{\"serviceSessionId\":\"s-1\",\"chatGroupId\":5,"
                + "\"user\":{\"userId\":\"visitor-1\",\"nicename\":\"Vic\"},\"lastChatMessage\":" + TEXT + "}");
        assertEquals("s-1", session.getServiceSessionId());
        assertEquals("Vic", session.getNiceName());
        assertEquals("m1", session.getLastChatMessage().getMsgId());
        // An empty object gives null rather than a session with unset fields.
        assertNull(JsonUtils.getSessionEntityByCallback("{}"));

        List<UserTag> tags = JsonUtils.getUserTags("{\"entities\":[{\"tagId\":1,\"tagName\":\"vip\",\"checked\":true},{\"tagId\":2,\"tagName\":\"new\"}]}");
        assertEquals(2, tags.size());
        assertTrue(tags.get(0).checked);
        assertEquals("new", tags.get(1).tagName);
        // A bare array has no entities key, so no tags are read.
        assertTrue(JsonUtils.getUserTags("[]").isEmpty());

        assertEquals("Vic", JsonUtils.getMapFromJson("{\"nicename\":\"Vic\",\"age\":3}").get("nicename"));
        // Malformed JSON gives null rather than an empty map.
        assertNull(JsonUtils.getMapFromJson("{nicename"));

        // A bare array of numbers is read as Long ids in their order, and an empty string as an
        // empty list.
        assertEquals(Arrays.asList(3L, 5L), JsonUtils.getCategoryTreeIds("[3,5]"));
        assertTrue(JsonUtils.getCategoryTreeIds("").isEmpty());

        assertEquals("good", JsonUtils.getSessionComment("{\"comment\":\"good\"}"));
        // An empty comment string counts as no comment and comes back as null.
        assertNull(JsonUtils.getSessionComment("{\"comment\":\"\"}"));
    }

    @Test
    public void phraseAndCategoryTreesAreFlattened() {
        // Greetings holds one child, Hello, and Bye is a second root, so the flat list is
        // Greetings (hasChildren), Hello, Bye.
        List<HDPhrase> phrases = PhraseUtils.getInstance().getAllEntities("{\"entities\":[{\"id\":1,\"phrase\":\"Greetings\","
                + "\"children\":[{\"id\":2,\"parentId\":1,\"phrase\":\"Hello\",\"leaf\":true}]},{\"id\":3,\"phrase\":\"Bye\",\"leaf\":true}]}");
        assertEquals(3, phrases.size());
        assertTrue(phrases.get(0).hasChildren);
        assertEquals("Hello", phrases.get(1).phrase);
        assertTrue(PhraseUtils.getInstance().getAllEntities("{}").isEmpty());

        // Children sit under the key subCategorys; Refund lands at index 1 and takes parentId 1
        // and rootName Billing from its root.
        List<HDCategorySummary> categories = CategoryTreeUtils.getInstance().getAllEntities("{\"entities\":[{\"id\":1,\"name\":\"Billing\","
                + "\"subCategorys\":[{\"id\":2,\"name\":\"Refund\"}]},{\"id\":3,\"name\":\"Other\"}]}");
        assertEquals(3, categories.size());
        assertEquals(1, categories.get(1).parentId);
        assertEquals("Billing", categories.get(1).rootName);
        assertTrue(categories.get(0).hasChildren);
        // Text that is not JSON gives an empty list, not an exception.
        assertTrue(CategoryTreeUtils.getInstance().getAllEntities("oops").isEmpty());

        // 1002 ms after the epoch is 1 s and 2 ms, written in UTC with the milliseconds shown when
        // the second argument is true.
        assertEquals("1970-01-01T00:00:01.002Z", ISO8601Utils.format(new Date(1002), true));
    }
}
