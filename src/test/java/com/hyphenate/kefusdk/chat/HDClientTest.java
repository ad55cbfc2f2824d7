package com.hyphenate.kefusdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hyphenate.chat.EMClient;
import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.user.HDUser;

import org.junit.Test;

public class HDClientTest extends KefuServerTest {

    @Test
    public void loginSetsTheUserOpensItsDatabaseSavesTheOptionsAndSignsInTheImUser() throws Exception {
        HDUser user = login();
        assertEquals("agent-1", user.getUserId());
        assertEquals(77, user.getTenantId());
        assertEquals(user, HDClient.getInstance().getCurrentUser());
        assertEquals("http://crm.test/frame", HDDBManager.getInstance().getOptionEntity("iframe_base_url").getOptionValue());
        assertEquals("im-agent-1", EMClient.getInstance().getCurrentUser());
        assertEquals("{\"password\":\"secret\",\"fromMobile\":\"true\",\"username\":\"ann\",\"status\":\"Online\"}", request("/login").getBody().readUtf8());
    }

    @Test
    public void loginWithAWrongPasswordReportsTheErrorAndLeavesNoUser() throws Exception {
        HDClient.getInstance().clearCurrentUserInfo();
        reply("/login", 401, "{\"errorCode\":\"KEFU_003\"}");
        Result<HDUser> result = new Result<>();
        HDClient.getInstance().login("ann", "wrong", false, result);
        assertEquals(-101, result.await().error);
        assertNull(HDClient.getInstance().getCurrentUser());
    }
}
