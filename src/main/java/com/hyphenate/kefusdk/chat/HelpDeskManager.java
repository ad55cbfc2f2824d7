/*
 * Gives the app one instance, built when the class loads, whose methods mostly forward their
 * arguments unchanged and in the same order to one EMRequestManager request, passing the caller's
 * callback straight through. Only three methods do more. getCookieContent reads saved credentials,
 * getImUser wraps the callback to pull one field out of the reply, and sendMessage runs an
 * EMSendMessageRunnable on a pool owned by this class. Besides the instance, that pool is the only
 * state the class keeps, and no method here checks or converts its arguments.
 */
package com.hyphenate.kefusdk.chat;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.entity.HDMessage;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's public entry to the kefu server's requests: each method hands its request to
 * EMRequestManager, and the callback gets the raw reply body.
 */
public class HelpDeskManager {
    private static final HelpDeskManager instance = new HelpDeskManager();
    /**
     * A cached pool starts a new thread when no idle one is free and reuses idle threads
     * otherwise. Sends are therefore not queued one after another, and two messages sent close
     * together may go out in either order.
     */
    private final ExecutorService sendThread = Executors.newCachedThreadPool();

    private HelpDeskManager() {
    }

    public static HelpDeskManager getInstance() {
        return instance;
    }

    /**
     * Signs in again with the credentials of this process's last login, blocking, so that later
     * requests carry the new session cookie. Returns the login reply, or null when it failed or
     * no password is known.
     */
    public String getCookieContent(boolean relogin) {
        // The name and password are the ones HDClient.login saved, read at call time, so the
        // latest successful login's credentials are used.
        TokenPreference preference = TokenPreference.getInstance();
        return EMRequestManager.getInstance().getLoginResult(preference.getUserName(), preference.getPassword());
    }

    /**
     * Hands on the IM user name of the "userName" field of the reply, empty when it has none.
     */
    public void getImUser(final HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetImUser(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // Starts empty so that an unreadable reply still reaches the caller through
                // onSuccess, never through onError.
                String userName = "";
                try {
                    // optString gives "" when the reply has no "userName" field, which
                    // HDClient.loginImUser then treats as having no IM user.
                    userName = new JSONObject(value).optString("userName");
                } catch (Exception e) {
                    // an unreadable reply counts as one without a user
                }
                callback.onSuccess(userName);
            }

            @Override
            public void onError(int error, String errorMsg) {
                callback.onError(error, errorMsg);
            }

            @Override
            public void onAuthenticationException() {
                // The authentication failure is passed on unchanged, whereas HDClient.login's
                // first step turns the same event into onError with USER_AUTHENTICATION_FAILED.
                callback.onAuthenticationException();
            }
        });
    }

    /**
     * Sends the message on a background thread.
     */
    public void sendMessage(HDMessage message, HDDataCallBack<String> callback) {
        // Each call builds a new runnable and returns before anything is sent; the outcome arrives
        // only through the callback given to that runnable, on a pool thread rather than the
        // caller's.
        sendThread.execute(new EMSendMessageRunnable(message, callback));
    }

    public void downloadFile(String localPath, String remoteUrl, HDDataCallBack<String> callback) {
        // The local path comes first and the remote URL second, in the same order EMRequestManager
        // takes them.
        EMRequestManager.getInstance().downloadFile(localPath, remoteUrl, callback);
    }

    public void getCreateSessionService(String visitorUserId, HDDataCallBack<String> callback) {
        // Only the visitor's user id is sent; every other detail of the session service is left to
        // EMRequestManager.
        EMRequestManager.getInstance().getCreateSessionService(visitorUserId, callback);
    }

    /**
     * The tenant id is a long here, while putRecallMessage, getCustomerDetailInfo and
     * getProjectIds take it as a String; callers pass whichever form the method asks for.
     */
    public void getCurrentSessionMsgs(long tenantId, String sessionId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentSessionMsgs(tenantId, sessionId, params, callback);
    }

    /**
     * Size, starting sequence id and timestamp go out unchecked, so a zero or negative size
     * reaches EMRequestManager as is.
     */
    public void getCurrentChatGroupMsgs(long chatGroupId, int size, long fromSeqId, long timestamp, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentChatGroupMsgs(chatGroupId, size, fromSeqId, timestamp, callback);
    }

    /**
     * params is one prebuilt string, passed on untouched.
     */
    public void getAgentUnReadMessages(String remoteUserId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getAgentUnReadMessages(remoteUserId, params, callback);
    }

    public void getAgentRemoteMessages(String agentUserId, String remoteAgentUserId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getAgentRemoteMessages(agentUserId, remoteAgentUserId, params, callback);
    }

    /**
     * The target method is setVisitorMsgMarkReadTag, so the read mark is set on the visitor's
     * messages up to lastSeqId.
     */
    public void setSessionMsgMarkReadTag(String visitorUserId, long lastSeqId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().setVisitorMsgMarkReadTag(visitorUserId, lastSeqId, callback);
    }

    /**
     * The micro-second timestamp is passed without any unit conversion.
     */
    public void asyncSetAgentMsgMarkTag(String userId, long createMicroTimestamp, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncSetAgentMsgMarkTag(userId, createMicroTimestamp, callback);
    }

    /**
     * All three ids are Strings, including the tenant id.
     */
    public void putRecallMessage(String tenantId, String sessionId, String msgId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putRecallMessage(tenantId, sessionId, msgId, callback);
    }

    /**
     * The target is postStopSessionRequest, which receives both the visitor and the session id.
     */
    public void postStopSession(String visitorUserId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().postStopSessionRequest(visitorUserId, sessionId, callback);
    }

    /**
     * The session is handed to one agent by user id; asyncPutTransferSkillGroup below hands it to
     * a queue instead.
     */
    public void transferSession(String sessionId, String agentUserId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().transferSession(sessionId, agentUserId, callback);
    }

    /**
     * queueId is the numeric id of the skill group the session moves to.
     */
    public void asyncPutTransferSkillGroup(String sessionId, long queueId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncPutTransferSkillGroup(sessionId, queueId, callback);
    }

    /**
     * Takes the wait-queue entry's id, not a visitor's user id.
     */
    public void deleteWaitUser(String userWaitQueueId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().deleteWaitUser(userWaitQueueId, callback);
    }

    public void getMessagePredict(String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getMessagePredict(sessionId, callback);
    }

    public void getSessionExtraInfo(long tenantId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getSessionExtraInfo(tenantId, sessionId, callback);
    }

    /**
     * Sends an evaluation invite; asyncGetEvalStatus below reads the outcome for the same tenant
     * and session pair.
     */
    public void asyncSendEvalInvite(long tenantId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncSendEvalInvite(tenantId, sessionId, callback);
    }

    public void asyncGetEvalStatus(long tenantId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetEvalStatus(tenantId, sessionId, callback);
    }

    public void asyncGetSessionComment(long tenantId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetSessionComment(tenantId, sessionId, callback);
    }

    public void asyncGetCategoryTree(long tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetCategoryTree(tenantId, callback);
    }

    public void asyncGetSessionSummary(long tenantId, String sessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetSessionSummary(tenantId, sessionId, callback);
    }

    /**
     * jsonBody is an already-serialised string; this class neither builds nor checks it, and the
     * same holds for every jsonBody parameter below.
     */
    public void asyncPostSessionSummary(long tenantId, String sessionId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncPostSessionSummary(tenantId, sessionId, jsonBody, callback);
    }

    /**
     * buildChildren is forwarded as given; whether the reply nests child phrases depends on
     * EMRequestManager.
     */
    public void getAllPhrase(long tenantId, boolean buildChildren, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getAllPhrase(tenantId, buildChildren, callback);
    }

    public void getCustomerDetailInfo(String tenantId, String visitorId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCustomerDetailInfo(tenantId, visitorId, callback);
    }

    public void putCustomerDetailInfo(String tenantId, String customerId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putCustomerDetailInfo(tenantId, customerId, jsonBody, callback);
    }

    /**
     * The target is getUserDetailsRequest.
     */
    public void getUserDetails(String visitorId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getUserDetailsRequest(visitorId, callback);
    }

    /**
     * The caller's map reference itself is handed on, so changing it after the call may change
     * what is sent.
     */
    public void putUserDetails(String visitorId, Map<String, Object> properties, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putUserDetailsRequest(visitorId, properties, callback);
    }

    public void getUserTag(long tenantId, String visitorUserId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getUserTagRequest(tenantId, visitorUserId, callback);
    }

    /**
     * putUserTagTrue and putUserTagFalse take the same arguments and differ only in whether they
     * call putUserTagRequestTrue or putUserTagRequestFalse.
     */
    public void putUserTagTrue(String visitorUserId, long userTagId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putUserTagRequestTrue(visitorUserId, userTagId, callback);
    }

    public void putUserTagFalse(String visitorUserId, long userTagId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putUserTagRequestFalse(visitorUserId, userTagId, callback);
    }

    public void postVisitors(long tenantId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().postVisitors(tenantId, jsonBody, callback);
    }

    public void getAgentCustomersInfo(long tenantId, String agentUserId, String query, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getAgentCustomersInfo(tenantId, agentUserId, query, callback);
    }

    public void postAgentCustomersInfo(String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().postAgentCustomersInfo(jsonBody, callback);
    }

    /**
     * Takes no tenant or visitor, so its scope is not set by this method.
     */
    public void getUserTags(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getUserTags(callback);
    }

    /**
     * Takes a single nodeId, whereas getCrmColumnDefinitions below takes several in one nodeIds
     * string.
     */
    public void getCrmColumnDefinitionChildren(long tenantId, String id, String nodeId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCrmColumnDefinitionChildren(tenantId, id, nodeId, callback);
    }

    public void getCrmColumnDefinitions(long tenantId, String id, String nodeIds, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCrmColumnDefinitions(tenantId, id, nodeIds, callback);
    }

    public void asyncGetCustomInfoParam(String visitorId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetCustomInfoParam(visitorId, callback);
    }

    public void getEmojPackages(long tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getEmojPackages(tenantId, callback);
    }

    public void getEmojFiles(long tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getEmojFiles(tenantId, callback);
    }

    public void getProjectIds(String tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getProjectIds(tenantId, params, callback);
    }

    /**
     * The ticket methods from here on take tenant and project ids as longs; only getProjectIds
     * above takes its tenant id as a String.
     */
    public void getTicketStatus(long tenantId, long projectId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTicketStatus(tenantId, projectId, params, callback);
    }

    public void getTickets(long tenantId, long projectId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTickets(tenantId, projectId, params, callback);
    }

    /**
     * statusIds is one string holding several status ids, so no list is built here.
     */
    public void getTicketCountsByStatusIds(long tenantId, long projectId, String statusIds, String agentUserId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTicketCountsByStatusIds(tenantId, projectId, statusIds, agentUserId, callback);
    }

    public void getUnassignedTicketCounts(long tenantId, long projectId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getUnassignedTicketCounts(tenantId, projectId, callback);
    }

    /**
     * assigneeId names the assignee taken off the ticket; params goes with it as a prebuilt
     * string.
     */
    public void deleteTicketAssignee(long tenantId, long projectId, long ticketId, String assigneeId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().deleteTicketAssignee(tenantId, projectId, ticketId, assigneeId, params, callback);
    }

    public void batTicketAssignee(long tenantId, long projectId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().batTicketAssignee(tenantId, projectId, jsonBody, callback);
    }

    public void getTicketComments(long tenantId, long projectId, long ticketId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTicketComments(tenantId, projectId, ticketId, callback);
    }

    public void putTicketStatus(long tenantId, long projectId, long ticketId, String params, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putTicketStatus(tenantId, projectId, ticketId, params, jsonBody, callback);
    }

    public void putTicketTask(long tenantId, long projectId, long ticketId, String userId, String params, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putTicketTask(tenantId, projectId, ticketId, userId, params, jsonBody, callback);
    }

    public void sendTicketComment(long tenantId, long projectId, long ticketId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().sendTicketComment(tenantId, projectId, ticketId, jsonBody, callback);
    }

    /**
     * The target is sendCommentFile. The path is not checked for an existing file here, so a bad
     * path fails only inside the request code.
     */
    public void sendTicketCommentFile(String filePath, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().sendCommentFile(filePath, callback);
    }

    public void getOtherAgents(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getOtherAgents(callback);
    }

    /**
     * The callback comes before the ids here, unlike every other method, and is forwarded in that
     * same order.
     */
    public void getLeaveMsgCreateSource(HDDataCallBack<String> callback, long tenantId, long projectId) {
        EMRequestManager.getInstance().getLeaveMsgCreateSource(callback, tenantId, projectId);
    }

    /**
     * These five count requests take only a callback, so no tenant, agent or time range is given
     * by this class.
     */
    public void getTodayNewServiceSessionCount(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTodayNewServiceSessionCount(callback);
    }

    public void getCurrentServiceSessionCount(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentServiceSessionCount(callback);
    }

    public void getCurrentOnlineAgentCount(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentOnlineAgentCount(callback);
    }

    public void getTodayTotalMessageCount(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getTodayTotalMessageCount(callback);
    }

    public void getCurrentDayServiceSessionCountGroupByAgent(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentDayServiceSessionCountGroupByAgent(callback);
    }

    /**
     * begin, end and dateInterval go out unchanged, with no check that begin comes before end;
     * getMessageTrend below follows the same rule.
     */
    public void getSessionTrend(long tenantId, long begin, long end, String dateInterval, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getSessionTrend(tenantId, begin, end, dateInterval, callback);
    }

    public void getMessageTrend(long tenantId, long begin, long end, String dateInterval, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getMessageTrend(tenantId, begin, end, dateInterval, callback);
    }

    /**
     * The statistics methods from here to getManageVisitorCount all take a tenant id and one
     * prebuilt params string, which this class does not read.
     */
    public void getStatisticsWorkload(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getStatisticsWorkload(tenantId, params, callback);
    }

    public void getStatisticsWorkloadAgent(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getStatisticsWorkloadAgent(tenantId, params, callback);
    }

    public void getWorkloadTrendTotal(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkloadTrendTotal(tenantId, params, callback);
    }

    public void getWorkloadSessionTag(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkloadSessionTag(tenantId, params, callback);
    }

    public void getWorkloadDistMessageCount(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkloadDistMessageCount(tenantId, params, callback);
    }

    public void getWorkloadDistSessionTime(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkloadDistSessionTime(tenantId, params, callback);
    }

    public void getStatisticsWorkQualityTotal(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getStatisticsWorkQualityTotal(tenantId, params, callback);
    }

    public void getStatisticWorkQualityAgent(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getStatisticWorkQualityAgent(tenantId, params, callback);
    }

    public void getWorkmanDistVisitorMark(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkmanDistVisitorMark(tenantId, params, callback);
    }

    public void getWorkmanDistEffective(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkmanDistEffective(tenantId, params, callback);
    }

    public void getWorkmanDistFirstResTime(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkmanDistFirstResTime(tenantId, params, callback);
    }

    public void getWorkmanDistAvgResTime(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getWorkmanDistAvgResTime(tenantId, params, callback);
    }

    public void getManageVisitorTotal(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getManageVisitorTotal(tenantId, params, callback);
    }

    public void getManageVisitorTrend(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getManageVisitorTrend(tenantId, params, callback);
    }

    public void getManageVisitorCount(long tenantId, String params, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getManageVisitorCount(tenantId, params, callback);
    }

    /**
     * The target is getConversationsRequest, which takes only the callback.
     */
    public void getConversations(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getConversationsRequest(callback);
    }

    /**
     * userId and jsonBody are sent together for the tenant; the body is passed as given.
     */
    public void postCrmLinks(long tenantId, String userId, String jsonBody, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().postCrmLinks(tenantId, userId, jsonBody, callback);
    }
}
