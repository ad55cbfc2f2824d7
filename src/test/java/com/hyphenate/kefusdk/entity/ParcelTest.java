/*
 * Sends the SDK's entity types through an Android Parcel under Robolectric and checks that their
 * fields survive. The roundTrip helper writes a value and rewinds the parcel, then reads the value
 * back with the class loader of its runtime class. The single test covers the logged-in user, one
 * message of each body type, a session with a nested last message, and a history session with a
 * summary list.
 */
package com.hyphenate.kefusdk.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.utils.MessageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class ParcelTest extends KefuServerTest {

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        // Without rewinding to the start, the read would begin after the written data.
        parcel.setDataPosition(0);
        // The class loader of the value's own class is used to resolve its Parcelable creator.
        return (T) parcel.readParcelable(value.getClass().getClassLoader());
    }

    @Test
    public void messagesOfEachTypeSessionsAndUsersComeBackFromAParcel() throws Exception {
        HDUser user = login();
        HDUser userBack = roundTrip(user);
        assertEquals("agent-1", userBack.getUserId());
        assertEquals(77, userBack.getTenantId());
        assertEquals("admin,agent", userBack.getRoles());

        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.bin").getPath();
        // One empty file serves as the media path for every message type below.
        new File(path).createNewFile();
        HDMessage[] messages = {HDMessage.createSendTextMessage("hi"), HDMessage.createSendImageMessage(path),
                HDMessage.createSendVoiceMessage(path, 3), HDMessage.createVideoSendMessage(path, path, 4),
                HDMessage.createSendFileMessage(path)};
        for (HDMessage message : messages) {
            HDMessage back = roundTrip(message);
            assertEquals(message.getType(), back.getType());
            assertEquals(message.getMsgId(), back.getMsgId());
            // Each message takes tenant 77 from the logged-in agent, and that tenant must survive
            // the parcel.
            assertEquals(77, back.getFromUser().getTenantId());
            if (message.getType() != HDMessage.Type.VIDEO) { // the video body parcels its paths only
                // Bodies are compared through their JSON form, because the two body objects are
                // distinct instances.
                assertEquals(MessageUtils.getJSONMsg(message.getBody(), true), MessageUtils.getJSONMsg(back.getBody(), true));
            }
        }

        HDSession session = new HDSession();
        HDMessageUser visitor = new HDMessageUser();
        visitor.userId = "visitor-1";
        session.setUser(visitor);
        session.setServiceSessionId("s-1");
        session.setLastChatMessage(messages[0]);
        session.setUnReadMessageCount(2);
        HDSession sessionBack = roundTrip(session);
        assertEquals("s-1", sessionBack.getServiceSessionId());
        assertEquals("visitor-1", sessionBack.getUser().getUserId());
        // The last chat message is parcelled inside the session and comes back with its id.
        assertEquals(messages[0].getMsgId(), sessionBack.getLastChatMessage().getMsgId());
        assertEquals(2, sessionBack.getUnReadMessageCount());

        HistorySessionEntity history = new HistorySessionEntity();
        history.serviceSessionId = "s-2";
        // Two default Summary objects are enough to check that the list keeps its length.
        history.summarys = Arrays.asList(new Summary(), new Summary());
        history.orginType = "app";
        HistorySessionEntity historyBack = roundTrip(history);
        assertEquals(2, historyBack.summarys.size());
        assertEquals("app", historyBack.orginType);
    }
}
