/*
 * Sends a visitor-link request for whoever is logged in, reading the tenant and user ids from the
 * current user.
 */
package com.hyphenate.kefusdk.manager.main;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.entity.user.HDUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in agent's own requests.
 */
public class AgentManager {

    /**
     * Links a visitor to the logged-in agent.
     */
    public void postAgentLinks(String visitorUserId, HDDataCallBack<String> callBack) {
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        // Without a logged-in user nothing is sent; the error reaches the callback only if one was
        // given.
        if (currentUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        JSONObject body = new JSONObject();
        // A null visitorUserId makes put drop the key, so the body is then an empty object.
        try {
            body.put("visitorUserId", visitorUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HelpDeskManager.getInstance().postCrmLinks(currentUser.getTenantId(), currentUser.getUserId(), body.toString(), callBack);
    }
}
