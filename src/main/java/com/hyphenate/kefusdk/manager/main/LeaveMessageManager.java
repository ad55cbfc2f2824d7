/*
 * Wraps the help-desk ticket ("leave message") requests of HelpDeskManager for the logged-in
 * agent. It lists tickets, counts them by status, reads and posts comments, uploads comment files,
 * and changes status and assignee. Most calls need the current user from HDClient and a project id
 * kept in the static mProjectId, which getProjectIds fills lazily. Many methods start that fetch
 * and report an error at once so the caller retries, while getTicketStatus and
 * getTicketCountsByStatusIds instead chain their request onto the fetch. A successful project
 * fetch also calls getTicketStatus, which caches the status list in ticketStatusResponse; the
 * count methods and the list query read its first three entries by position.
 */
package com.hyphenate.kefusdk.manager.main;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.entity.FileEntity;
import com.hyphenate.kefusdk.entity.option.LeaveMessageConfigEntity;
import com.hyphenate.kefusdk.entity.user.HDBaseUser;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.gsonmodel.ticket.CreateSourceResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.LeaveMessageResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.NewCommentBody;
import com.hyphenate.kefusdk.gsonmodel.ticket.TicketCommentsResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.TicketStatusResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.TicketsBatchBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves the whole app through getInstance, so the cached status list held on
 * the instance is shared by every caller, just like the static project id.
 */
public class LeaveMessageManager {
    private static final String TAG = LeaveMessageManager.class.getSimpleName();
    private static LeaveMessageManager instance = null;
    /**
     * Index constants for the status list: pending, solved and opened are 0, 1 and 2, the same
     * positions the count methods read from the cached entities, while -1 marks no status.
     */
    public static int noTicketStatusId = -1;
    public static int pendingTicketStatusId = 0;
    public static int solvedTicketStatusId = 1;
    public static int openedTicketStatusId = 2;
    /**
     * Any negative value means the project id is not known yet; every guard tests "< 0". It is
     * written only when getProjectIds succeeds, taking the first project's id, and nothing in this
     * class resets it.
     */
    private static long mProjectId = -1;

    /**
     * The method is synchronized so that two threads calling at the same moment cannot each see
     * null and build separate instances.
     */
    public static synchronized LeaveMessageManager getInstance() {
        if (instance == null) {
            instance = new LeaveMessageManager();
        }
        return instance;
    }

    /**
     * 批量移除工单的指定人
     *
     * @param selectedListIds
     * @param callBack
     */
    public void batDeleteTicketAssignee(List selectedListIds, final HDDataCallBack<String> callBack) {
        // The logged-in user is needed here because batTicketAssignee takes its tenant id from the
        // user it is given, and this method passes the login user.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        // Starts a project fetch with no callback and fails right away; nothing is queued, so the
        // caller must call again once the fetch has finished and mProjectId is set.
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        // A "delete_assign" batch carries an empty user id; Gson serialises the body into the JSON
        // string that batTicketAssignee sends.
        TicketsBatchBody ticketsBatchBody = new TicketsBatchBody();
        ticketsBatchBody.setType("delete_assign");
        ticketsBatchBody.setUserId("");
        ticketsBatchBody.setTicketIds(selectedListIds);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(ticketsBatchBody);
        batTicketAssignee(loginUser, jsonObject, callBack);
    }

    /**
     * 批量分配工单给User
     *
     * @param baseUser
     * @param selectedListIds
     * @param callBack
     */
    public void batAssignTicketAssignee(HDBaseUser baseUser, List selectedListIds, final HDDataCallBack<String> callBack) {
        // Unlike the delete variant there is no login check: the tenant comes from baseUser, so a
        // null baseUser cannot be passed.
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        TicketsBatchBody ticketsBatchBody = new TicketsBatchBody();
        // An "assign" batch names the target user's id together with the list of ticket ids.
        ticketsBatchBody.setType("assign");
        ticketsBatchBody.setUserId(baseUser.getUserId());
        ticketsBatchBody.setTicketIds(selectedListIds);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(ticketsBatchBody);
        // The target user, not the login user, is handed on, so the request uses the target's
        // tenant id.
        batTicketAssignee(baseUser, jsonObject, callBack);
    }

    /**
     * 批量操作工单指定人
     *
     * @param user
     * @param jsonObject
     * @param callBack
     */
    private void batTicketAssignee(HDBaseUser user, String jsonObject, final HDDataCallBack<String> callBack) {
        // Both public callers check the project id before calling; this repeated guard lets the
        // private method stand on its own if it is called from elsewhere.
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        // The caller's callback is forwarded unchanged, so whatever string HelpDeskManager
        // produces reaches the caller without parsing.
        HelpDeskManager.getInstance().batTicketAssignee(user.getTenantId(), mProjectId, jsonObject, callBack);
    }

    /**
     * 获取其他客服人员
     *
     * @param callBack
     */
    public void getOtherAgents(final HDDataCallBack<List<HDBaseUser>> callBack) {
        // Needs neither a logged-in user nor a project id; it only reshapes the agent list that
        // HelpDeskManager returns.
        HelpDeskManager.getInstance().getOtherAgents(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    Gson gson = new Gson();
                    // The reply must be an object with a "content" array, or a JSONException is
                    // thrown and reported; each element is re-serialised and mapped to HDBaseUser
                    // by Gson. For example, two elements give a list of two users, and an empty
                    // array gives an empty list through onSuccess.
                    JSONObject jsonObject = new JSONObject(value);
                    JSONArray jContents = jsonObject.getJSONArray("content");
                    List<HDBaseUser> userList = new ArrayList<>();
                    for (int i = 0; i < jContents.length(); i++) {
                        HDBaseUser bUser = gson.fromJson(jContents.getJSONObject(i).toString(), HDBaseUser.class);
                        userList.add(bUser);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(userList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "JSONException " + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    /**
     * 获取projectId
     *
     * @param callBack
     */
    public void getProjectIds(final HDDataCallBack<Long> callBack) {
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        // The project query carries the tenant id, the user id and the fixed roles "admin,agent";
        // the tenant id is also passed separately as a string.
        HelpDeskManager.getInstance().getProjectIds(String.valueOf(loginUser.getTenantId()), "tenantId=" + loginUser.getTenantId() + "&userId=" + loginUser.getUserId() + "&userRoles=admin,agent", new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    // An empty "entities" array is reported as an error, and mProjectId stays
                    // unknown.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        if (callBack != null) {
                            callBack.onError(HDErrorCode.GENERAL_ERROR, "ProjectId transfer error");
                        }
                        return;
                    }
                    // Only the first project is used; any further entries are ignored.
                    JSONObject jsonProject = jsonArray.getJSONObject(0);
                    // The id must be stored before getTicketStatus runs, so that getTicketStatus
                    // takes its direct branch instead of calling getProjectIds again.
                    mProjectId = jsonProject.getLong("id");
                    getTicketStatus(null);
                    if (callBack != null) {
                        callBack.onSuccess(jsonProject.getLong("id"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "ProjectId transfer error");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    /**
     * Starts the project fetch without a callback; the result is visible only through later calls
     * that read mProjectId.
     */
    public void getProjectIds() {
        getProjectIds(null);
    }

    /**
     * Cache of the last status list fetched; every successful getTicketStatus overwrites it. The
     * counts, getStatusId and getTicketstatusResponseEntityBean read it, and Gson leaves it null
     * when a reply body is empty.
     */
    private TicketStatusResponse ticketStatusResponse = null;

    /**
     * 获取ticketstatus,所有状态
     *
     * @param callBack
     */
    public void getTicketStatus(final HDDataCallBack<String> callBack) {
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        // When the project id is unknown, the status request is chained onto the project fetch. A
        // successful fetch also runs getTicketStatus(null) by itself, so on this path the list is
        // requested twice and both replies write the same field.
        if (mProjectId < 0) {
            getProjectIds(new HDDataCallBack<Long>() {
                @Override
                public void onSuccess(Long value) {
                    HelpDeskManager.getInstance().getTicketStatus(loginUser.getTenantId(), mProjectId, "tenantId=" + loginUser.getTenantId() + "&userId=" + loginUser.getUserId() + "&userRoles=admin,agent", new HDDataCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            Gson gson = new Gson();
                            // The cache is replaced before the callback runs, which is what lets
                            // the count methods read it inside their own onSuccess.
                            ticketStatusResponse = gson.fromJson(value, TicketStatusResponse.class);
                            if (callBack != null) {
                                // The caller gets the raw JSON string; the parsed form is
                                // available only through the cache.
                                callBack.onSuccess(value);
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            if (callBack != null) {
                                callBack.onError(error, errorMsg);
                            }
                        }

                        @Override
                        public void onAuthenticationException() {
                            if (callBack != null) {
                                callBack.onAuthenticationException();
                            }
                        }
                    });
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        } else {
            // Same handling as the chained branch, but sent at once because the project id is
            // already known.
            HelpDeskManager.getInstance().getTicketStatus(loginUser.getTenantId(), mProjectId, "tenantId=" + loginUser.getTenantId() + "&userId=" + loginUser.getUserId() + "&userRoles=admin,agent", new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    Gson gson = new Gson();
                    ticketStatusResponse = gson.fromJson(value, TicketStatusResponse.class);
                    if (callBack != null) {
                        callBack.onSuccess(value);
                    }
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }

                @Override
                public void onAuthenticationException() {
                    if (callBack != null) {
                        callBack.onAuthenticationException();
                    }
                }
            });
        }
    }

    /**
     * 获取工单列表
     *
     * @param page
     * @param configEntity
     * @param callBack
     */
    public void getTicketsList(int page, LeaveMessageConfigEntity configEntity, final HDDataCallBack<LeaveMessageResponse> callBack) {
        // Fails when no user is logged in, because the query needs its tenant, id and roles.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        // Fails fast like the other list calls; only the background project fetch is started.
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        // The query depends on the cached status list through getStatusId; while that list is
        // missing, the statusId parameter is sent empty.
        HelpDeskManager.getInstance().getTickets(loginUser.getTenantId(), mProjectId, getRequestString(page, loginUser, configEntity), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // An empty reply is turned into an error rather than passing a null response to
                // the caller.
                if (TextUtils.isEmpty(value)) {
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "getTickets get value is null");
                    }
                    return;
                }
                Gson gson = new Gson();
                LeaveMessageResponse response = gson.fromJson(value, LeaveMessageResponse.class);
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }


    /**
     * The agentUsers argument is ignored; the agent filter comes from configEntity.getAgentIds()
     * in getRequestString.
     */
    @Deprecated
    public void getTicketsList(int page, LeaveMessageConfigEntity configEntity, List<HDBaseUser> agentUsers, final HDDataCallBack<LeaveMessageResponse> callBack) {
        getTicketsList(page, configEntity, callBack);
    }

    /**
     * 获得待处理的总数
     */
    public void getPendingTicketsCount(final HDDataCallBack<String> callBack) {
        // The cached list is used only when it holds at least three entries; otherwise the list is
        // fetched first and checked again in the callback. For example, with status ids 11, 12 and
        // 13 the pending count asks for "11".
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null && ticketStatusResponse.getEntities().size() >= 3) {
            String pendingTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(0).getId());
            getTicketCountsByStatusIds(pendingTicketsId, callBack);
        } else {
            getTicketStatus(new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    // This reads the field that getTicketStatus just assigned, once it is known
                    // to hold three statuses.
                    if (!checkTicketStatuses(callBack)) {
                        return;
                    }
                    // Entry 0 is taken as pending, matching pendingTicketStatusId.
                    String pendingTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(0).getId());
                    getTicketCountsByStatusIds(pendingTicketsId, callBack);

                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 获得已解决的总数
     */
    public void getSolvedTicketsCount(final HDDataCallBack<String> callBack) {
        // Reads entry 1 as solved; with ids 11, 12 and 13 it asks for "12". It uses the same
        // cache-or-fetch pattern as the pending count.
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null && ticketStatusResponse.getEntities().size() >= 3) {
            String solvedTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(1).getId());
            getTicketCountsByStatusIds(solvedTicketsId, callBack);
        } else {
            getTicketStatus(new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    if (!checkTicketStatuses(callBack)) {
                        return;
                    }
                    // The index is read only after checkTicketStatuses has confirmed at least
                    // three entries, so get(1) cannot go out of range.
                    String solvedTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(1).getId());
                    getTicketCountsByStatusIds(solvedTicketsId, callBack);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 获得问题待跟进总数
     */
    public void getOpenTicketsCount(final HDDataCallBack<String> callBack) {
        // Reads entry 2 as open; with ids 11, 12 and 13 it asks for "13".
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null && ticketStatusResponse.getEntities().size() >= 3) {
            String openTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(2).getId());
            getTicketCountsByStatusIds(openTicketsId, callBack);
        } else {
            getTicketStatus(new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    if (!checkTicketStatuses(callBack)) {
                        return;
                    }
                    // Like the other counts, this fetches once only; a second short reply ends in
                    // the error from checkTicketStatuses rather than another request.
                    String openTicketsId = String.valueOf(ticketStatusResponse.getEntities().get(2).getId());
                    getTicketCountsByStatusIds(openTicketsId, callBack);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Counts tickets across the first three statuses at once by joining their ids with commas.
     * With ids 11, 12 and 13 the request carries "11,12,13"; statuses after the third are not
     * included.
     */
    public void getAllCurrentAgentTicketsCount(final HDDataCallBack<String> callBack) {
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null && ticketStatusResponse.getEntities().size() >= 3) {
            String statusIds = ticketStatusResponse.getEntities().get(0).getId() + "," + ticketStatusResponse.getEntities().get(1).getId() + "," + ticketStatusResponse.getEntities().get(2).getId();
            getTicketCountsByStatusIds(statusIds, callBack);
        } else {
            getTicketStatus(new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    if (!checkTicketStatuses(callBack)) {
                        return;
                    }
                    // The joined string is built from the freshly written cache, only after
                    // checkTicketStatuses has passed.
                    String statusIds = ticketStatusResponse.getEntities().get(0).getId() + "," + ticketStatusResponse.getEntities().get(1).getId() + "," + ticketStatusResponse.getEntities().get(2).getId();
                    getTicketCountsByStatusIds(statusIds, callBack);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Whether the fetched statuses hold the three that the counts read; when not, callBack gets
     * error -1.
     */
    private boolean checkTicketStatuses(HDDataCallBack<String> callBack) {
        // The same three-entry test guards the cached branch of each count method, so both
        // branches accept exactly the same lists.
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null && ticketStatusResponse.getEntities().size() >= 3) {
            return true;
        }
        if (callBack != null) {
            callBack.onError(HDErrorCode.GENERAL_ERROR, "ticket status value is wrong");
        }
        return false;
    }

    /**
     * 根据ticketstatusIds获取个数
     *
     * @param statusIds
     * @param callBack
     */
    public void getTicketCountsByStatusIds(final String statusIds, final HDDataCallBack<String> callBack) {
        // statusIds is passed through as given, either one id or a comma-joined list, together
        // with the current user's id.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        // Unlike most methods, this one chains onto the project fetch and sends the count request
        // when the fetch succeeds, so the caller does not need to retry.
        if (mProjectId < 0) {
            getProjectIds(new HDDataCallBack<Long>() {
                @Override
                public void onSuccess(Long value) {
                    // mProjectId is read here rather than value; getProjectIds has already stored
                    // it, so both hold the same id.
                    HelpDeskManager.getInstance().getTicketCountsByStatusIds(loginUser.getTenantId(), mProjectId, statusIds, loginUser.getUserId(), callBack);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        } else {
            HelpDeskManager.getInstance().getTicketCountsByStatusIds(loginUser.getTenantId(), mProjectId, statusIds, loginUser.getUserId(), callBack);

        }
    }

    /**
     * 获取未指定个数
     *
     * @param callBack
     */
    public void getUnassignedTicketCounts(final HDDataCallBack<String> callBack) {
        // Fails fast when the project id is unknown; the callback is handed straight to
        // HelpDeskManager, so the reply reaches the caller unparsed.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }

        HelpDeskManager.getInstance().getUnassignedTicketCounts(loginUser.getTenantId(), mProjectId, callBack);
    }

    /**
     * 移除工单的指定人
     *
     * @param ticketEntity
     * @param callBack
     */
    public void deleteTicketAssignee(LeaveMessageResponse.EntitiesBean ticketEntity, final HDDataCallBack<LeaveMessageResponse.EntitiesBean> callBack) {
        // The ticket must carry an assignee, because its id is read to name the assignee being
        // removed.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The query repeats the login user's id and tenant with the fixed roles "admin,agent".
        stringBuilder.append("userId=").append(loginUser.getUserId())
                .append("&tenantId=").append(loginUser.getTenantId())
                .append("&userRoles=admin,agent");
        HelpDeskManager.getInstance().deleteTicketAssignee(loginUser.getTenantId(), mProjectId, ticketEntity.getId(), ticketEntity.getAssignee().getId(), stringBuilder.toString(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // The reply is parsed as the updated ticket and returned, so callers can replace
                // their copy of the ticket.
                Gson gson = new Gson();
                LeaveMessageResponse.EntitiesBean ticketEntity = gson.fromJson(value, LeaveMessageResponse.EntitiesBean.class);
                if (callBack != null) {
                    callBack.onSuccess(ticketEntity);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    /**
     * 获取工单的comment信息
     *
     * @param ticketEntity
     * @param callBack
     */
    public void getTicketComments(LeaveMessageResponse.EntitiesBean ticketEntity, final HDDataCallBack<List<TicketCommentsResponse.EntitiesBean>> callBack) {
        // Reads comments for one ticket by its id within the current project.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        HelpDeskManager.getInstance().getTicketComments(loginUser.getTenantId(),
                mProjectId, ticketEntity.getId(),
                new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // An empty reply is an error, but a reply whose entities are missing still
                        // succeeds.
                        if (TextUtils.isEmpty(value)) {
                            if (callBack != null) {
                                callBack.onError(HDErrorCode.GENERAL_ERROR, "getTicketComments value is null");
                            }
                            return;
                        }
                        Gson gson = new Gson();
                        TicketCommentsResponse response = gson.fromJson(value, TicketCommentsResponse.class);
                        if (callBack != null) {
                            // When the reply has no entity list, an empty list is delivered
                            // instead, so onSuccess never receives null here.
                            if (response != null && response.getEntities() != null) {
                                callBack.onSuccess(response.getEntities());
                            } else {
                                callBack.onSuccess(new ArrayList<TicketCommentsResponse.EntitiesBean>());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                        if (callBack != null) {
                            callBack.onAuthenticationException();
                        }
                    }
                });
    }

    /**
     * 修改工单状态
     *
     * @param ticketEntity
     * @param entitiesBean
     * @param callBack
     */
    public void putTicketStatus(LeaveMessageResponse.EntitiesBean ticketEntity, TicketStatusResponse.EntitiesBean entitiesBean, final HDDataCallBack<LeaveMessageResponse.EntitiesBean> callBack) {
        // Changes a ticket to the status given by entitiesBean; the status should come from the
        // cached status list.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("userId=").append(loginUser.getUserId())
                .append("&tenantId=").append(loginUser.getTenantId())
                .append("&userRoles=admin,agent");
        // The body is a single-field JSON object, for example {"status_id":12}, sent alongside the
        // standard user query.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("status_id", entitiesBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HelpDeskManager.getInstance().putTicketStatus(loginUser.getTenantId(), mProjectId, ticketEntity.getId(), stringBuilder.toString(), jsonBody.toString(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                Gson gson = new Gson();
                // The reply is read as the updated ticket, in the same way as the other
                // ticket-changing calls.
                LeaveMessageResponse.EntitiesBean ticketEntity = gson.fromJson(value, LeaveMessageResponse.EntitiesBean.class);
                if (callBack != null) {
                    callBack.onSuccess(ticketEntity);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    //分配工单到客服
    public void putTicketTask(HDBaseUser baseUser, LeaveMessageResponse.EntitiesBean ticketEntity, final HDDataCallBack<LeaveMessageResponse.EntitiesBean> callBack) {
        // There is no login check: the tenant, user id and roles all come from baseUser, the agent
        // receiving the ticket.
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Roles are taken from baseUser rather than the fixed "admin,agent" used by other queries.
        stringBuilder.append("userId=").append(baseUser.getUserId())
                .append("&tenantId=").append(baseUser.getTenantId())
                .append("&userRoles=").append(baseUser.getRoles());
        HelpDeskManager.getInstance().putTicketTask(baseUser.getTenantId(), mProjectId, ticketEntity.getId(),
                baseUser.getUserId(),
                stringBuilder.toString(), null, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        Gson gson = new Gson();
                        LeaveMessageResponse.EntitiesBean ticketEntity = gson.fromJson(value, LeaveMessageResponse.EntitiesBean.class);
                        if (callBack != null) {
                            callBack.onSuccess(ticketEntity);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                        if (callBack != null) {
                            callBack.onAuthenticationException();
                        }
                    }
                });
    }

    /**
     * 发送comment，包括attachments
     *
     * @param content
     * @param fileList
     * @param ticketEntity
     * @param callBack
     */
    public void sendComment(String content, List<FileEntity> fileList, LeaveMessageResponse.EntitiesBean ticketEntity, final HDDataCallBack<String> callBack) {
        // The comment is authored by the login user as an AGENT, with avatar, name and user id
        // taken from that user.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        NewCommentBody newCommentBody = new NewCommentBody();
        newCommentBody.setContent(content);
        NewCommentBody.CreatorBean creatorBean = new NewCommentBody.CreatorBean();
        creatorBean.setAvatar(loginUser.getAvatar());
        creatorBean.setName(loginUser.getNicename());
        creatorBean.setUsername(loginUser.getUserId());
        creatorBean.setType("AGENT");
        newCommentBody.setCreator(creatorBean);
        // Attachments are built from each FileEntity's remoteUrl, so files should first be
        // uploaded through sendTicketCommentFile, whose result carries that URL. The file list
        // must not be null.
        newCommentBody.setAttachments(getAttachements(fileList));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(newCommentBody);

        // The callback goes straight to HelpDeskManager, so the caller receives the raw reply.
        HelpDeskManager.getInstance().sendTicketComment(loginUser.getTenantId(), mProjectId, ticketEntity.getId(),
                jsonObject, callBack);

    }

    /**
     * Copies type, name and remote URL from each file into a new attachment bean, keeping their
     * order; an empty file list gives no attachments.
     */
    private List<NewCommentBody.AttachmentsBean> getAttachements(List<FileEntity> fileEntities) {
        List<NewCommentBody.AttachmentsBean> beanList = new ArrayList<>();
        for (FileEntity fileEntity : fileEntities) {
            NewCommentBody.AttachmentsBean bean = new NewCommentBody.AttachmentsBean();
            bean.setType(fileEntity.type);
            bean.setName(fileEntity.name);
            bean.setUrl(fileEntity.remoteUrl);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * 发送留言附件
     *
     * @param filePath
     * @param callBack
     */
    public void sendTicketCommentFile(final String filePath, final HDDataCallBack<FileEntity> callBack) {
        // An empty or null path is rejected before any upload. This step needs neither a login
        // check nor a project id.
        if (TextUtils.isEmpty(filePath)) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "filePath is null");
            }
            return;
        }
        HelpDeskManager.getInstance().sendTicketCommentFile(filePath, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    // The upload reply must hold contentLength, url and fileName; if any is
                    // missing, the catch turns it into an error.
                    JSONObject jsonObject = new JSONObject(value);
                    long contentLength = jsonObject.getLong("contentLength");
                    String url = jsonObject.getString("url");
                    String fileName = jsonObject.getString("fileName");
                    // The returned url is joined directly to the server address with no separator
                    // added, so it is expected to begin with its own path separator.
                    String remoteUrl = HDClient.getInstance().getKefuServerAddress() + url;//网络url
                    FileEntity fileEntity = new FileEntity();
                    fileEntity.contentLength = contentLength;
                    fileEntity.remoteUrl = remoteUrl;
                    // The local path is kept together with the remote URL, so the caller can show
                    // the file without downloading it again.
                    fileEntity.localPath = filePath;
                    fileEntity.name = fileName;
                    if (callBack != null) {
                        callBack.onSuccess(fileEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "JSON exception" + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    /**
     * Returns the cached statuses when present. Otherwise it starts a background fetch and returns
     * an empty list now, so a caller has to ask again after the fetch completes.
     */
    public List<TicketStatusResponse.EntitiesBean> getTicketstatusResponseEntityBean() {
        if (ticketStatusResponse != null && ticketStatusResponse.getEntities() != null) {
            return ticketStatusResponse.getEntities();
        }
        getTicketStatus(null);
        return new ArrayList<>();
    }

    /**
     * 根据索引获取状态id
     *
     * @param statusIdIndex
     * @param customMode
     * @param selectedStatusIndex
     * @return
     */
    private String getStatusId(int statusIdIndex, boolean customMode, int selectedStatusIndex) {
        // Maps a filter index to a status id using the cached list, checked through
        // getNumberOfElements. Indexes 0 to 2 pick that entry directly; any other index, only in
        // custom mode, uses selectedStatusIndex 1 to 3 for entries 0 to 2. For example, index 3
        // with custom mode and selection 2 gives entry 1's id; without custom mode it gives "".
        if (ticketStatusResponse != null && ticketStatusResponse.getNumberOfElements() >= 3) {
            switch (statusIdIndex) {
                case 0:
                case 1:
                case 2:
                    return String.valueOf(ticketStatusResponse.getEntities().get(statusIdIndex).getId());
                default:
                    if (customMode) {
                        switch (selectedStatusIndex) {
                            case 1:
                            case 2:
                            case 3:
                                return String.valueOf(ticketStatusResponse.getEntities().get(selectedStatusIndex - 1).getId());
                        }
                    }
                    break;
            }
        }
        return "";
    }


    @NonNull
    private String getRequestString(int pageNumber, HDUser loginUser, LeaveMessageConfigEntity configEntity) {
        String agentIds = configEntity.getAgentIds();
        String requestString = "tenantId=" + loginUser.getTenantId() +
                "&userId=" + loginUser.getUserId() +
                "&userRoles=" + loginUser.getRoles() +
                "&page=" + pageNumber +
                "&size=" + configEntity.PER_PAGE_WAIT_COUNT +
                "&ticketId=&sort=createdAt%2Cdesc" +
                "&assigned=" + configEntity.assigned +
                "&agentIds=" + agentIds +
                "&statusId=" + LeaveMessageManager.getInstance().getStatusId(configEntity.statusIdIndex, configEntity.customMode, configEntity.selectedStatusIndex) +
                "&visitorName=" + Uri.encode(configEntity.visitorName);
        // Extra filters are added only in custom mode: origin 1, 2 and 3 map to webim, app and
        // weibo; 0 and -1 add an empty originType; any other value adds nothing.
        if (configEntity.customMode) {
            switch (configEntity.originTypeIndex) {
                case 1:
                    requestString = requestString + "&originType=webim";
                    break;
                case 2:
                    requestString = requestString + "&originType=app";
                    break;
                case 3:
                    requestString = requestString + "&originType=weibo";
                    break;
                case 0:
                case -1:
                    requestString = requestString + "&originType=";
                    break;
            }
            if (configEntity.currentTimeInfo != null) {
                // A time range is added only when both ends are non-zero, so a range left half set
                // is dropped entirely.
                if (configEntity.currentTimeInfo.getStartTime() != 0 && configEntity.currentTimeInfo.getEndTime() != 0) {
                    requestString = requestString + "&startTime=" + configEntity.currentTimeInfo.getStartTime() + "&endTime=" + configEntity.currentTimeInfo.getEndTime();
                }
            }
            // The source filter is added only for a positive id, so zero or negative means no
            // source filter.
            if (configEntity.createSourceId > 0) {
                requestString = requestString + "&createSourceId=" + configEntity.createSourceId;
            }
        }
        return requestString;
    }

    /**
     * 获取留言来源
     *
     * @param callBack
     */
    public void getgetLeaveMsgCreateSource(final HDDataCallBack<List<CreateSourceResponse.EntitiesBean>> callBack) {
        // Both a login and a known project id are required, even though they are passed after the
        // callback in the HelpDeskManager call.
        final HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (mProjectId < 0) {
            getProjectIds(null);
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "projectId is null please call it again");
            }
            return;
        }
        HelpDeskManager.getInstance().getLeaveMsgCreateSource(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                Gson gson = new Gson();
                try {
                    // Only JSON syntax errors are caught here. An empty body gives a null response,
                    // which is an error too.
                    CreateSourceResponse response = gson.fromJson(value, CreateSourceResponse.class);
                    // A null parse result is reported as an error, so onSuccess is reached only
                    // with a parsed response.
                    if (response == null) {
                        if (callBack != null) {
                            callBack.onError(HDErrorCode.GENERAL_ERROR, "create source value is null");
                        }
                        return;
                    }
                    if (callBack != null) {
                        callBack.onSuccess(response.getEntities());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "JsonSyntaxException:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        }, loginUser.getTenantId(), mProjectId);
    }
}
