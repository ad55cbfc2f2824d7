/*
 * Keeps the SDK's process-wide state in one instance built when the class loads: the application
 * context, the server address, the logged-in agent and two managers. init must run before login,
 * because it sets up TokenPreference, which login then writes to; init also restores the last
 * agent and its cookies and registers the IM listener. Messages from that listener are parsed and
 * published through HDChatManager. login chains three asynchronous requests (the login itself, the
 * tenant options, the IM user), each started only from the previous one's success. The caller's
 * callback gets onSuccess only after the last step, and the onError paths of the two later steps
 * call clearCurrentUserInfo.
 */
package com.hyphenate.kefusdk.chat;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.HDNotifierEvent;
import com.hyphenate.kefusdk.biz.LoginUserBiz;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.option.OptionEntity;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.manager.main.AgentManager;
import com.hyphenate.kefusdk.manager.main.UserCustomInfoManager;
import com.hyphenate.kefusdk.manager.session.OngoingSessionManager;
import com.hyphenate.kefusdk.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Where an app starts the SDK: it holds the context, the kefu server address, the logged-in agent
 * and the managers, and hands the IM messages that reach the agent to the SDK's listeners.
 */
public class HDClient {
    /**
     * Built when the class loads, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final HDClient instance = new HDClient();

    private final Gson gson = new Gson();
    private final OngoingSessionManager ongoingSessionManager = new OngoingSessionManager();
    private final AgentManager agentManager = new AgentManager();
    /**
     * Null until init runs.
     */
    private Context context;
    /**
     * Null until setKefuServerAddress is called; nothing in this class sets a default.
     */
    private String kefuServerAddress;
    /**
     * Volatile because login writes it from a request callback while other threads may read it
     * through getCurrentUser; it is set before the options and IM steps finish, so it can be
     * non-null while a login is still under way.
     */
    private volatile HDUser currentUser;
    private volatile boolean debugMode;

    /**
     * A command's action goes to CmdManager; a chat message, or a command it does not know,
     * carries a kefu message.
     */
    private final EMClient.MessageListener imListener = new EMClient.MessageListener() {
        @Override
        public void onMessageReceived(String body) {
            publishMessage(body);
        }

        @Override
        public void onCmdMessageReceived(String action) {
            // Only a command that CmdManager reports as not handled is treated as a message body.
            if (!CmdManager.getInstance().onProcessCmd(action)) {
                publishMessage(action);
            }
        }
    };

    private HDClient() {
    }

    public static HDClient getInstance() {
        return instance;
    }

    /**
     * Starts the SDK with the app's context and restores the agent that was logged in last, with
     * its session cookie.
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
        // TokenPreference has to be initialised before the reads below and before any later login
        // writes to it.
        TokenPreference.getInstance().init(this.context);
        CmdManager.create();
        String loginUser = TokenPreference.getInstance().getLoginUser();
        // The saved raw login reply is turned back into the user; with nothing saved, the agent
        // starts logged out.
        currentUser = loginUser == null ? null : gson.fromJson(loginUser, HDUser.class);
        String cookies = TokenPreference.getInstance().getAllToken();
        // Cookies are put back into the HTTP client only when both a user and cookies were saved,
        // so a stale cookie without a user is not reused.
        if (currentUser != null && cookies != null) {
            OkHttpClientManager.getInstance().setCookies(cookies);
        }
        EMClient.getInstance().addMessageListener(imListener);
    }

    /**
     * Reads a kefu message out of an IM message and publishes it as a new message.
     */
    private void publishMessage(String json) {
        HDMessage message = JsonUtils.getMessageFromJson(json, true, false);
        // A null result means the body held no kefu message, and it is dropped without any event.
        if (message != null) {
            // TextUtils.isEmpty treats null and "" alike. For example, a message whose session
            // service id is "" counts as agent-to-agent chat, and one with a non-empty id counts
            // as a visitor session.
            message.setAgentChat(TextUtils.isEmpty(message.getSessionServiceId()));
            chatManager().publishEvent(HDNotifierEvent.Event.EventNewMessage, message);
        }
    }

    public void setKefuServerAddress(String kefuServerAddress) {
        this.kefuServerAddress = kefuServerAddress;
    }

    public String getKefuServerAddress() {
        return kefuServerAddress;
    }

    /**
     * Logs the agent in: the reply becomes the current user, whose database opens; then the
     * tenant options replace the saved ones and the IM user signs in, and the callback gets the
     * user. A step that fails logs the agent out again.
     */
    public void login(final String username, final String password, boolean isHiddenLogin, final HDDataCallBack<HDUser> callback) {
        EMRequestManager.getInstance().login(username, password, isHiddenLogin, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                HDUser user;
                try {
                    // Gson returns null for empty input, and a malformed reply throws; both cases
                    // end in the null check below.
                    user = gson.fromJson(value, HDUser.class);
                } catch (JsonParseException e) {
                    user = null;
                }
                // A reply without a user id is rejected before anything is saved, so the previous
                // login state stays as it was.
                if (user == null || user.getUserId() == null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, "login reply is wrong");
                    return;
                }
                currentUser = user;
                // The name and password are saved so that HelpDeskManager.getCookieContent can
                // sign in again with them later.
                TokenPreference.getInstance().saveUsernameAndPwd(username, password);
                // The raw reply is saved as is; init parses it back into the user on the next
                // start.
                TokenPreference.getInstance().saveLoginUser(value);
                // The session cookie that the login reply set is copied out of the HTTP client, so
                // that init can put it back after a restart.
                TokenPreference.getInstance().saveAllToken(OkHttpClientManager.getInstance().getCookies());
                // The user's database must be opened here, before getTenantOptions saves option
                // entities into it.
                HDDBManager.initDB(user.getUserId());
                getTenantOptions(user, callback);
            }

            @Override
            public void onError(int error, String errorMsg) {
                callback.onError(error, errorMsg);
            }

            @Override
            public void onAuthenticationException() {
                callback.onError(HDErrorCode.USER_AUTHENTICATION_FAILED, "authentication failed");
            }
        });
    }

    private void getTenantOptions(final HDUser user, final HDDataCallBack<HDUser> callback) {
        EMRequestManager.getInstance().asyncGetTenantOptions(user.getTenantId(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    // Expects a reply shaped like {"entities":[...]}; a missing field or a
                    // non-JSON body throws, and the catch below handles it.
                    String entities = new JSONObject(value).getJSONArray("entities").toString();
                    // Clearing first means the saved options are replaced rather than merged. If
                    // parsing fails after the clear, the store stays empty and the agent is logged
                    // out.
                    HDDBManager.getInstance().clearOptions();
                    HDDBManager.getInstance().saveOptionEntities(Arrays.asList(gson.fromJson(entities, OptionEntity[].class)));
                } catch (Exception e) {
                    clearCurrentUserInfo();
                    callback.onError(HDErrorCode.GENERAL_ERROR, "options value is wrong");
                    return;
                }
                // The IM step starts only after the options have been stored.
                loginImUser(user, callback);
            }

            @Override
            public void onError(int error, String errorMsg) {
                clearCurrentUserInfo();
                callback.onError(error, errorMsg);
            }
        });
    }

    private void loginImUser(final HDUser user, final HDDataCallBack<HDUser> callback) {
        new LoginUserBiz().asynGetAndRetriveIMUserFromRemote(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // An empty IM user name fails the whole login, even though the kefu login and the
                // options have already succeeded.
                if (TextUtils.isEmpty(value)) {
                    clearCurrentUserInfo();
                    callback.onError(HDErrorCode.USER_ACCOUNT_NOT_FOUND, "no im user");
                    return;
                }
                // The IM login is started before the caller hears of success; its outcome is not
                // waited for here.
                EMClient.getInstance().login(value);
                callback.onSuccess(user);
            }

            @Override
            public void onError(int error, String errorMsg) {
                clearCurrentUserInfo();
                callback.onError(error, errorMsg);
            }
        });
    }

    public HDUser getCurrentUser() {
        return currentUser;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Logs the agent out here: drops the current user and what was saved for it.
     */
    public void clearCurrentUserInfo() {
        // Clears the custom user info first, then the in-memory user, then everything
        // TokenPreference holds (credentials, saved reply and cookies), and signs the IM client
        // out last.
        UserCustomInfoManager.getInstance().clear();
        currentUser = null;
        TokenPreference.getInstance().removeAll();
        EMClient.getInstance().logout();
    }

    public HDChatManager chatManager() {
        return HDChatManager.getInstance();
    }

    public OngoingSessionManager ongoingSessionManager() {
        return ongoingSessionManager;
    }

    public AgentManager agentManager() {
        return agentManager;
    }
}
