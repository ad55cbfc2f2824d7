/*
 * Manages one conversation with a visitor. It keeps the in-memory message list and merges messages
 * from the SDK event bus, the local database and remote paging calls into it. It also sends and
 * resends messages and wraps session-scoped server calls: tags, comments, transfer, evaluation and
 * stopping the session. When a chat listener is given, the constructor registers an event listener
 * and starts a background poller that fetches the visitor's typing prediction every second, and
 * clear() removes both. msgList and tempCopyList are shared across callback threads: merges add to
 * msgList and then sort, and each sort rebuilds tempCopyList as the set of known message ids used
 * to drop duplicates.
 */
package com.hyphenate.kefusdk.manager.session;

import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.kefusdk.HDChatListener;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.HDEventListener;
import com.hyphenate.kefusdk.HDNotifierEvent;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDPhrase;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.MessagePredictEntity;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.entity.user.HDVisitorUser;
import com.hyphenate.kefusdk.gsonmodel.session.SessionExtraInfo;
import com.hyphenate.kefusdk.manager.main.UserCustomInfoManager;
import com.hyphenate.kefusdk.messagebody.HDFileMessageBody;
import com.hyphenate.kefusdk.utils.CategoryTreeUtils;
import com.hyphenate.kefusdk.utils.HDLog;
import com.hyphenate.kefusdk.utils.ISO8601Utils;
import com.hyphenate.kefusdk.utils.JsonUtils;
import com.hyphenate.kefusdk.utils.MessageUtils;
import com.hyphenate.kefusdk.utils.PhraseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个会话管理器
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * Read marker for agent-chat messages: the fetch methods set it to the last sorted message's
     * create micro timestamp, setAgentMessageReadedMarkTag posts it, and clear() resets it to 0.
     */
    private long createMicroTimestamp;

    /**
     * Cached pool used only by bindChat, so that starting the prediction poller happens off the
     * constructor's thread.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Copy of the "weichat" ext object from the last qualifying message in sort order, with the
     * recall keys removed; addExtWeichatToMessage attaches it to every outgoing message. It stays
     * null until a session-mode message carrying "weichat" has been sorted.
     */
    private JSONObject mMsgExtWeichat;

    /**
     * 消息列表
     */
    private final List<HDMessage> msgList = Collections.synchronizedList(new ArrayList<HDMessage>());

    /**
     * 检验是否收到重复的消息
     */
    private final List<String> tempCopyList = Collections.synchronizedList(new ArrayList<String>());

    //用户信息
    private HDVisitorUser visitorUser;
    //会话id
    private String sessionId;

    /**
     * Static, so it is shared by all instances: the last constructor to run sets it, and clear()
     * on any instance sets it to null.
     */
    static String staticSessionId;
    /**
     * 会话组id
     */
    private long chatGroupId;

    /**
     * 事件监听器
     */
    private HDEventListener eventListener;
    /**
     * 会话标签列表
     */
    private List<HDCategorySummary> tagList;

    //每次请求消息数
    private final int asyncSize = 10;
    /**
     * Raw tag JSON last passed to setCategorySummaryValue, returned unchanged by
     * getCategoryTreeValue; it is stored even when null.
     */
    private volatile String categorySummaryValue;
    /**
     * Single-thread scheduler that runs the prediction poll. It is replaced in bindChat and shut
     * down in unBindChat, both while holding visitorInputLock.
     */
    private ScheduledExecutorService visitorInputThread;
    /**
     * Set by clear() under visitorInputLock, so a bindChat task that runs after it starts no poller.
     */
    private boolean chatUnbound = false;
    /**
     * True once a parsed tag id list has more than one id, or exactly one id that is not 0; an
     * empty list leaves the previous value.
     */
    private boolean mCategoryIsSet = false;

    /**
     * 是否是人工聊天会话
     */
    public boolean isAgentChat() {
        // True when sessionId is null or empty. Such a manager works in the agent-chat mode:
        // outgoing messages are flagged as agent chat, the event listener accepts only messages
        // from this visitor, and no prediction is requested.
        return TextUtils.isEmpty(sessionId);
    }

    /**
     * Guards chatUnbound and visitorInputThread, so a queued bindChat task and unBindChat cannot
     * interleave and leave a poller running after clear().
     */
    private final Object visitorInputLock = new Object();

    /**
     * The typing-prediction placeholder currently held in msgList, if any. It is removed before
     * the next prediction, or before the next real session message, is added.
     */
    private HDMessage lastPredictMessage = null;
    /**
     * Content of the last prediction handled. The poller ignores results with identical content,
     * so the list only changes when the visitor's input text changes.
     */
    private String lastPredictContent = null;


    /**
     * Stores the identifiers and starts a tag-tree download when UserCustomInfoManager reports it
     * is not updated. Only when chatListener is non-null does it build the event listener, start
     * the prediction poller and register for new-message and closed events. Without a listener, no
     * bus events are handled and no poller runs, though clear() still works.
     */
    public SessionManager(long chatGroupId, String sessionId, HDVisitorUser visitorUser, final HDChatListener chatListener) {
        this.chatGroupId = chatGroupId;
        this.sessionId = sessionId;
        staticSessionId = sessionId;
        this.visitorUser = visitorUser;
        if (!UserCustomInfoManager.getInstance().getCategoryIsUpdated()) {
            HDClient.getInstance().chatManager().asyncGetCategoryTree();
        }
        checkCategoryAndDownload();
        if (chatListener != null) {
            eventListener = new HDEventListener() {
                @Override
                public void onEvent(HDNotifierEvent event) {
                    Object data = event.getData();
                    switch (event.getEvent()) {
                        case EventNewMessage:
                            if (data instanceof HDMessage) {
                                HDMessage entity = (HDMessage) data;
                                // Session-mode branch: accepts non-agent-chat messages whose
                                // session service id equals this manager's sessionId.
                                if (!entity.isAgentChat() && entity.getSessionServiceId().equals(sessionId)) {
                                    // Messages that MessageUtils.isEnquiryMessage flags only
                                    // trigger onEnquiryChanged; they are never added to msgList or
                                    // recorded as seen.
                                    if (MessageUtils.isEnquiryMessage(entity)) {
                                        if (chatListener != null) {
                                            chatListener.onEnquiryChanged();
                                        }
                                        return;
                                    }

                                    // Duplicate check under the tempCopyList lock; a message with
                                    // a null id always passes. Example: an event with id "m1"
                                    // delivered twice adds "m1" the first time, and the second
                                    // delivery returns here without a second onNewMessage.
                                    synchronized (tempCopyList) {
                                        if (entity.getMsgId() != null && tempCopyList.contains(entity.getMsgId())) {
                                            HDLog.d(TAG, "entity.msgId:" + entity.getMsgId() + " was contained");
                                            return;
                                        } else {
                                            if (entity.getMsgId() != null) {
                                                tempCopyList.add(entity.getMsgId());
                                            }

                                        }
                                    }
                                    synchronized (msgList) {
                                        // The prediction placeholder is dropped before the real
                                        // message goes in, so the typing bubble disappears when
                                        // the visitor's actual message arrives. The sort that
                                        // follows also rebuilds tempCopyList from msgList.
                                        if (lastPredictMessage != null && msgList.contains(lastPredictMessage)) {
                                            msgList.remove(lastPredictMessage);
                                        }
                                        msgList.add(entity);
                                        sortMessageListByTimestamp(msgList);
                                    }

                                    //标记消息已读
                                    setMessageReadedMarkTag(null);
                                    /**
                                     * 调用刷新当前界面
                                     */
                                    if (chatListener != null) {
                                        chatListener.onNewMessage();
                                    }
                                } else if (entity.isAgentChat() && (entity.getFromUser() != null) && visitorUser != null && entity.getFromUser().getUserId().equals(visitorUser.getUserId())) {
                                    synchronized (tempCopyList) {
                                        if (entity.getMsgId() != null && tempCopyList.contains(entity.getMsgId())) {
                                            HDLog.d(TAG, "entity.msgId:" + entity.getMsgId() + " was contained");
                                            return;
                                        } else {
                                            if (entity.getMsgId() != null) {
                                                tempCopyList.add(entity.getMsgId());
                                            }
                                        }
                                    }
                                    synchronized (msgList) {
                                        msgList.add(entity);
                                        sortMessageListByTimestamp(msgList);
                                    }
                                    //标记消息已读
                                    setAgentMessageReadedMarkTag(null);
                                    /**
                                     * 调用刷新当前界面
                                     */
                                    if (chatListener != null) {
                                        chatListener.onNewMessage();
                                    }
                                }
                            }
                            break;
                        case EventSessionClosed:
                            if (data != null) {
                                // The event data carries the id of the closed session; onClosed
                                // fires only for this manager's session.
                                String sServiceId = (String) data;
                                if (sServiceId.equals(sessionId) && chatListener != null) {
                                    chatListener.onClosed();
                                }
                            }
                            break;
                        case EventSessionClosedByAdmin:
                            if (data != null && data instanceof List) {
                                List<JSONObject> jsonList = (List<JSONObject>) data;
                                if (!jsonList.isEmpty()) {
                                    for (JSONObject jsonObject : jsonList) {
                                        try {
                                            String strBody = jsonObject.getString("body");
                                            // The session id is the text before the first ':' in
                                            // the body, so "abc:..." yields "abc". A body without
                                            // a colon makes indexOf return -1, and substring
                                            // throws; the catch below logs it and the loop moves
                                            // on to the next entry.
                                            String sSessionId = strBody.substring(0, strBody.indexOf(":"));
                                            if (sSessionId.equals(sessionId)) {
                                                if (chatListener != null) {
                                                    chatListener.onClosedByAdmin();
                                                }
                                                // Leaves the loop after the first match, so
                                                // onClosedByAdmin fires at most once per event.
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            HDLog.e(TAG, "ServiceSessionClosedByAdmin error:" + e.getMessage());
                                        }
                                    }
                                }
                            }
                            break;

                        // This event is not among those registered with chatManager; the poller in
                        // bindChat calls the listener with it directly. Non-message data clears
                        // lastPredictMessage, and onNewPredictMessage receives true exactly when
                        // the prediction was cleared.
                        case EventMessagePredict:
                            if (lastPredictMessage != null && msgList.contains(lastPredictMessage)) {
                                msgList.remove(lastPredictMessage);
                            }
                            if (data != null && data instanceof HDMessage) {
                                HDMessage entity = (HDMessage) data;
                                lastPredictMessage = entity;
                                synchronized (msgList) {
                                    msgList.add(entity);
                                    sortMessageListByTimestamp(msgList);
                                }
                            } else { lastPredictMessage = null; }
                            if (chatListener != null) {
                                chatListener.onNewPredictMessage((lastPredictMessage == null));
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            bindChat();

            HDClient.getInstance().chatManager().addEventListener(eventListener, new HDNotifierEvent.Event[]{
                    HDNotifierEvent.Event.EventNewMessage,
                    HDNotifierEvent.Event.EventSessionClosed, HDNotifierEvent.Event.EventSessionClosedByAdmin});
        }
    }

    /**
     * Takes the session service seq id of the last sorted message, or 0 when the list is empty. It
     * marks the session read in the ongoing-session manager, then posts that seq id to the server.
     * The callback is optional and only relays the server result.
     */
    public void setMessageReadedMarkTag(final HDDataCallBack<String> callBack) {
        long lastSeqId = 0;
        if (msgList != null) {
            // Size check and get are done under the list lock, so another thread cannot shrink the
            // list between them.
            synchronized (msgList) {
                if (msgList.size() > 0) {
                    lastSeqId = msgList.get(msgList.size() - 1).getSessionServiceSeqId();
                }
            }
        }
        // The local read mark is applied before, and regardless of, the server result.
        setCurrentSessionUnreadMarkTag();
        HelpDeskManager.getInstance().setSessionMsgMarkReadTag(
                visitorUser.getUserId(), lastSeqId, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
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
                });
    }

    private void setCurrentSessionUnreadMarkTag() {
        HDClient.getInstance().ongoingSessionManager().markedSessionReaded(sessionId);
    }


    /**
     * Loads up to asyncSize (10) messages of chatGroupId from the database and keeps only those
     * whose ids are not yet known. asyncLoadRemoteMsg calls it after saving server results, so the
     * list is built from the database rather than from the response.
     */
    private void loadMessagesFromDB() {
        List<HDMessage> msgs = HDDBManager.getInstance().loadAllMessageByGroup(chatGroupId, asyncSize);
        for (HDMessage message : msgs) {
            if (!tempCopyList.contains(message.getMsgId())) {
                tempCopyList.add(message.getMsgId());
                msgList.add(message);
            }
        }
        synchronized (msgList) {
            // The sort rebuilds tempCopyList and captures the weichat ext from the merged list.
            sortMessageListByTimestamp(msgList);
        }
    }

    /**
     * Needs a logged-in user. Phrases cached in the database are returned directly. When none are
     * cached, all phrases are fetched from the server and the cache is replaced, then read back,
     * so both paths hand the callback the list in the form getAllPhrase returns.
     */
    public void asyncGetPhraseValues(final HDDataCallBack<List<String>> callBack) {
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        if (currentUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        List<String> list = HDDBManager.getInstance().getAllPhrase();
        if (list == null || list.isEmpty()) {
            HelpDeskManager.getInstance().getAllPhrase(currentUser.getTenantId(), true, new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    if (TextUtils.isEmpty(value)) {
                        if (callBack != null) {
                            callBack.onError(HDErrorCode.GENERAL_ERROR, "entity is null");
                        }
                        return;
                    }
                    HDLog.d(TAG, "getAllPhrase-value:" + value);
                    List<HDPhrase> list = PhraseUtils.getInstance().getAllEntities(value);
                    // The old rows are deleted before saving, so phrases removed on the server do
                    // not stay in the cache.
                    HDDBManager.getInstance().deleteAllPhrase();
                    HDDBManager.getInstance().saveAllPhraseEntity(list);
                    List<String> phrases = HDDBManager.getInstance().getAllPhrase();
                    if (callBack != null) {
                        callBack.onSuccess(phrases);
                    }
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(error, errorMsg);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onSuccess(list);
            }
        }
    }

    /**
     * 按时间排序消息列表
     */
    private void sortMessageListByTimestamp(List<HDMessage> mList) {
        // Relies on HDMessage's natural ordering; callers hold the msgList lock around this call.
        // The loop also refreshes mMsgExtWeichat from qualifying messages.
        Collections.sort(mList);
        // tempCopyList is rebuilt from scratch, so afterwards it holds exactly the ids present in
        // msgList. An id whose message was removed, such as a prediction placeholder, no longer
        // counts as seen.
        tempCopyList.clear();
        for (HDMessage tempEntity : mList) {
            tempCopyList.add(tempEntity.getMsgId());
            //获取消息扩展属性
            if (!TextUtils.isEmpty(sessionId) && !tempEntity.isAgentChat() && tempEntity.getExtJson() != null && tempEntity.getExtJson().has("weichat")) {
                try {
                    JSONObject extWeichat = tempEntity.getExtJson().getJSONObject("weichat");
                    // Rebuilding from toString gives a separate object, so the key removals below
                    // do not change the message's own ext.
                    mMsgExtWeichat = new JSONObject(extWeichat.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mMsgExtWeichat != null) {
                    // The recall keys are stripped so that outgoing messages do not inherit a
                    // recalled state copied from an earlier message.
                    if (mMsgExtWeichat.has("recall_flag")) {
                        mMsgExtWeichat.remove("recall_flag");
                    }
                    if (mMsgExtWeichat.has("recall_msg_id")) {
                        mMsgExtWeichat.remove("recall_msg_id");
                    }
                }
            }
        }
    }

    /**
     * 获取全部消息列表
     */
    public List<HDMessage> getAllMessages() {
        // Returns the live synchronized list, not a copy. Under Collections.synchronizedList
        // rules, a caller that iterates it must synchronize on the list.
        return msgList;
    }

    /**
     * 从数据库拉取更多的消息
     */
    private List<HDMessage> loadMoreMessagesFromDB() {
        // With an empty list there is no anchor message, so an empty list is returned and the
        // database is not queried.
        if (msgList.isEmpty()) {
            return new ArrayList<>();
        }
        // Asks for up to asyncSize messages of the group relative to the first message after
        // sorting. They are added without an id check, and the sort that follows rebuilds the
        // seen-id set.
        List<HDMessage> msgs = HDDBManager.getInstance().loadMoreDBMsgByChatGroup(chatGroupId, msgList.get(0), asyncSize);
        msgList.addAll(msgs);
        synchronized (msgList) {
            sortMessageListByTimestamp(msgList);
        }
        // Returns only the newly loaded batch, not the whole list.
        return msgs;
    }

    /**
     * 发送消息
     */
    public void sendMessage(HDMessage message) {
        // A null message is ignored. A message without an id gets a random UUID, so deduplication
        // and the later database update by id have a key.
        if (message == null) {
            return;
        }
        if (message.getMsgId() == null) {
            message.setMsgId(UUID.randomUUID().toString());
        }
        // Every outgoing message is addressed to this visitor and stamped with this manager's
        // session id, chat group and mode.
        message.setToUser((HDMessageUser) visitorUser);
        message.setSessionServiceId(sessionId);
        message.setChatGroupId(chatGroupId);
        message.setAgentChat(isAgentChat());
        //消息扩展
        addExtWeichatToMessage(message);
        // The message is appended at the end without sorting.
        msgList.add(message);
        // Records the id so that a later copy carrying the same id, from the event bus or a fetch,
        // is treated as a duplicate.
        if (!tempCopyList.contains(message.getMsgId())) {
            tempCopyList.add(message.getMsgId());
        }
        sendMessageInBackground(message);
    }

    /**
     * Marks the message in progress and hands it to HelpDeskManager. On success the status is
     * saved to the database, and a non-null response is parsed and merged into this same object,
     * so the instance already in msgList shows the server's data. On error the FAIL status is
     * saved. Progress values are stored on the message, and every outcome is forwarded to the
     * message's own callback when it has one.
     */
    public void sendMessageInBackground(final HDMessage message) {
        message.setStatus(HDMessage.Status.INPROGRESS);
        HelpDeskManager.getInstance().sendMessage(message, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                message.setStatus(HDMessage.Status.SUCCESS);
                updateMessageStatus(message);
                if (value != null) {
                    HDMessage msgEntty = JsonUtils.getMessageFromJson(value, false, message.isAgentChat());
                    // updateMessageEntity replaces the whole body, so the sender's local file path
                    // is copied onto the server's body first for image, voice and file messages.
                    if (message.getType() == HDMessage.Type.IMAGE || message.getType() == HDMessage.Type.VOICE || message.getType() == HDMessage.Type.FILE) {
                        ((HDFileMessageBody) msgEntty.getBody()).setLocalPath(((HDFileMessageBody) message.getBody()).getLocalPath());
                    }
                    // The update is made in place, so references held by msgList and the UI stay
                    // valid.
                    updateMessageEntity(message, msgEntty);
                    // Passes the server's version of the message to the ongoing-session manager
                    // under this session id.
                    onRefreshCurrentSessionFragment(msgEntty);
                }
                if (message.getMessageCallback() != null) {
                    message.getMessageCallback().onSuccess(null);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                HDLog.e(TAG, "sendMessage failed! error code = " + error + " ,errorMsg = " + errorMsg);
                message.setStatus(HDMessage.Status.FAIL);
                updateMessageStatus(message);
                if (message.getMessageCallback() != null) {
                    message.getMessageCallback().onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                HDLog.e(TAG, "sendMessage failed! onAuthenticationException ");
                message.setStatus(HDMessage.Status.FAIL);
                // Only the in-memory status changes here; updateMessageStatus is not called on
                // this path.
                if (message.getMessageCallback() != null) {
                    message.getMessageCallback().onAuthenticationException();
                }
            }

            @Override
            public void onProgress(int progress) {
                message.setProgress(progress);
                if (message.getMessageCallback() != null) {
                    message.getMessageCallback().onProgress(progress);
                }
            }
        });
    }

    private void updateMessageStatus(HDMessage msgEntty) {
        HDDBManager.getInstance().updateMessageStatus(msgEntty);
    }

    /**
     * 根据新消息的实体覆盖老的实体
     */
    private void updateMessageEntity(HDMessage oldMsgEntity, HDMessage newMsgEntity) {
        // The old id is read before setMsgId overwrites it, because the database row is found by
        // that old id. tempCopyList keeps the old id until the next sort rebuilds it.
        String oldMsgId = oldMsgEntity.getMsgId();
        oldMsgEntity.setMsgId(newMsgEntity.getMsgId());
        oldMsgEntity.setMessageType(newMsgEntity.getMessageType());
        oldMsgEntity.setToUser(newMsgEntity.getToUser());
        oldMsgEntity.setBody(newMsgEntity.getBody());
        oldMsgEntity.setExtJson(newMsgEntity.getExtJson());
        oldMsgEntity.setChatGroupId(newMsgEntity.getChatGroupId());
        oldMsgEntity.setChatGroupSeqId(newMsgEntity.getChatGroupSeqId());
        oldMsgEntity.setCreateDateTime(newMsgEntity.getCreateDateTime());
        oldMsgEntity.setSessionServiceId(newMsgEntity.getSessionServiceId());
        oldMsgEntity.setSessionServiceSeqId(newMsgEntity.getSessionServiceSeqId());
        oldMsgEntity.setTimestamp(newMsgEntity.getTimestamp());
        oldMsgEntity.setTenantId(newMsgEntity.getTenantId());
        oldMsgEntity.setContentType(newMsgEntity.getContentType());
        oldMsgEntity.setStatus(newMsgEntity.getStatus());
        HDDBManager.getInstance().updateMessageEntity(oldMsgId, oldMsgEntity);
    }

    /**
     * 调用刷新
     */
    private void onRefreshCurrentSessionFragment(HDMessage mEntity) {
        HDClient.getInstance().ongoingSessionManager().update(sessionId, mEntity);
    }

    /**
     * 销毁
     */
    public void clear() {
        // Empties both lists, resets the read markers, unregisters the listener, stops the poller
        // and clears the static session id.
        if (msgList != null) {
            msgList.clear();
        }
        if (tempCopyList != null) {
            tempCopyList.clear();
        }
        lastSeqId = 0;
        createMicroTimestamp = 0;
        if (eventListener != null) {
            HDClient.getInstance().chatManager().removeEventListener(eventListener);
        }
        // Sets chatUnbound under the lock, so a bindChat task that has not yet run returns without
        // starting a poller; the flag is never set back, so this manager cannot rebind.
        unBindChat();
        staticSessionId = null;
    }


    /**
     * 添加扩展字段weichat到消息扩展属性
     */
    private void addExtWeichatToMessage(HDMessage message) {
        // Does nothing until a weichat object has been captured. Otherwise it creates the ext when
        // absent and puts mMsgExtWeichat under "weichat", replacing any existing entry. The same
        // JSONObject instance is stored on every message sent.
        if (mMsgExtWeichat != null) {
            if (message.getExtJson() == null) {
                message.setExtJson(new JSONObject());
            }
            try {
                message.getExtJson().put("weichat", mMsgExtWeichat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Page index for asyncGetSessionMessages. It starts at 0, advances after each successful
     * fetch, and is not reset by clear().
     */
    private volatile int page = 0;

    /**
     * 请求当前会话消息记录
     *
     * @param callBack 成功或失败的回调
     */
    public void asyncGetSessionMessages(HDDataCallBack<List<HDMessage>> callBack) {
        // Built before the login check. The first call requests "page=0&size=10", the next after a
        // success "page=1&size=10".
        String params = String.format(Locale.getDefault(), "page=%d&size=%d", page, asyncSize);
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        if (currentUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        HelpDeskManager.getInstance().getCurrentSessionMsgs(currentUser.getTenantId(), sessionId, params, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                List<HDMessage> msgs = JsonUtils.getMessagesFromJson(value);
                // The page is appended and sorted, but the callback receives only this page's
                // parsed messages.
                msgList.addAll(msgs);
                // The page advances only on success, so a failed request is retried at the same
                // page.
                page++;
                synchronized (msgList) {
                    sortMessageListByTimestamp(msgList);
                }
                if (callBack != null) {
                    callBack.onSuccess(msgs);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * 远程获取当前会话的消息
     */
    public void asyncLoadRemoteMsg(final HDDataCallBack<List<HDMessage>> callBack) {
        // Requests asyncSize messages of the chat group with seq id and timestamp both 0, then
        // saves any parsed messages to the database.
        long fromSeqId = 0;
        long timestamp = 0;
        HelpDeskManager.getInstance().getCurrentChatGroupMsgs(chatGroupId, asyncSize,
                fromSeqId, timestamp, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "asyncLoadRemoteMsg - serviceId:" + sessionId + ";value:" + value);
                        List<HDMessage> msgs = null;
                        if (!TextUtils.isEmpty(value)) {
                            msgs = JsonUtils.getMsgAndSessionsFromJson(value, true, false);
                            if (msgs != null && msgs.size() > 0) {
                                //存储这些数据到数据库
                                HDDBManager.getInstance().saveMessageEntity(msgs);
                            }
                        }
                        // The database load runs even for an empty response, so previously saved
                        // messages still fill the list. The callback then receives the parsed
                        // server list, or null when the response was empty.
                        loadMessagesFromDB();
                        setMessageReadedMarkTag(null);
                        if (callBack != null) {
                            callBack.onSuccess(msgs);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }
                });
    }

    private void asyncLoadMoreRemoteMsg(final HDDataCallBack<List<HDMessage>> callBack) {
        long fromSeqId = 0;
        long timestamp = 0;
        if (!msgList.isEmpty()) {
            // The position is taken from the oldest loaded message. For example, an oldest
            // sequence id of 100 gives fromSeqId 99, which is sent below along with that
            // message's timestamp minus 1.
            fromSeqId = msgList.get(0).getChatGroupSeqId() - 1;
            timestamp = msgList.get(0).getTimestamp();
        }
        // A zero position means nothing to page from: either the list is empty, or the oldest
        // message has chat group seq id 1 (1 - 1 = 0). The callback then gets an empty list and no
        // request is sent.
        if (fromSeqId == 0) {
            if (callBack != null) {
                callBack.onSuccess(new ArrayList<HDMessage>());
            }
            return;
        }

        HelpDeskManager.getInstance().getCurrentChatGroupMsgs(chatGroupId, asyncSize,
                fromSeqId, timestamp - 1, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "asyncLoadRemoteMsg - serviceId:" + sessionId + ";value:" + value);
                        List<HDMessage> msgs = null;
                        if (!TextUtils.isEmpty(value)) {
                            msgs = JsonUtils.getMsgAndSessionsFromJson(value, true, false);
                            if (msgs != null && msgs.size() > 0) {
                                //存储这些数据到数据库
                                HDDBManager.getInstance().saveMessageEntity(msgs);
                            }
                        }
                        // Unlike asyncLoadRemoteMsg, the callback receives the batch read back
                        // from the database rather than the parsed server list.
                        List<HDMessage> localMsgs = loadMoreMessagesFromDB();
                        setMessageReadedMarkTag(null);
                        if (callBack != null) {
                            callBack.onSuccess(localMsgs);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }

                });
    }

    public void asyncLoadMoreMsg(final HDDataCallBack<List<HDMessage>> callBack) {
        // Paging older messages always goes to the server first; the database read happens inside
        // its success callback.
        asyncLoadMoreRemoteMsg(callBack);
    }

    /**
     * 上传空的会话标签
     */
    public void asyncPostEmptySessionSummary(final HDDataCallBack<String> callBack) {
        // Without a logged-in user it returns without invoking the callback. Otherwise it posts
        // the fixed value "[0]" rather than categorySummaryValue.
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        HelpDeskManager.getInstance().asyncPostSessionSummary(currentUser.getTenantId(), sessionId, "[0]", new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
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
        });
    }

    /**
     * 结束会话
     */
    public void asyncStopSession(final HDDataCallBack<String> callBack) {
        // Only a successful stop removes the session from the ongoing-session manager, and that
        // happens before the callback runs; a failure leaves that list untouched.
        HelpDeskManager.getInstance().postStopSession(visitorUser.getUserId(), sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                //从进行中的会话中移除
                HDClient.getInstance().ongoingSessionManager().remove(sessionId);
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
        });
    }

    private long lastSeqId;

    /**
     * 异步拉取客服发送给访客的未读消息列表
     */
    public void asyncGetAgentUnReadMessages(final HDDataCallBack<List<HDMessage>> callBack) {
        // The query always carries zeros for both values. On success, messages with unseen ids are
        // merged and sorted. createMicroTimestamp is then set from the last sorted message and
        // posted as the agent read mark. callBack is required on the success path and receives the
        // full server list, including duplicates that were not merged.
        String params = "lastSeqId=" + 0 + "&createMicroTimestamp=" + 0;
        HelpDeskManager.getInstance().getAgentUnReadMessages(visitorUser.getUserId(), params, new HDDataCallBack<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String value) {
                HDLog.d(TAG, "syncGetAgentUnReadMessages-value:" + value);
                Pair<Long, List<HDMessage>> pair_result = JsonUtils.getAgentMsgsFromJson(value);
                if (pair_result != null && pair_result.second != null) {
                    // The server's value is only temporary: it is logged and then replaced by the
                    // last message's value below. Example: if the last sorted message has
                    // createMicroTimestamp 1500, 1500 is posted whatever the response held, and 0
                    // is posted if the list is empty.
                    createMicroTimestamp = pair_result.first;
                    List<HDMessage> msgs = pair_result.second;
                    List<HDMessage> tempResultList = new ArrayList<>();
                    synchronized (tempCopyList) {
                        for (HDMessage item : msgs) {
                            if (!tempCopyList.contains(item.getMsgId())) {
                                tempResultList.add(item);
                                tempCopyList.add(item.getMsgId());
                            }
                        }
                    }
                    try {
                        msgList.addAll(tempResultList);
                        synchronized (msgList) {
                            sortMessageListByTimestamp(msgList);
                        }
                        long lastCreateMicroTimestamp = 0;
                        if (msgList.size() > 0) {
                            lastCreateMicroTimestamp = msgList.get(msgList.size() - 1).getCreateMicroTimestamp();
                        }
                        HDLog.d(TAG, "marktag-innerLastSeqId:" + createMicroTimestamp + "  lastCreateMicroTimestamp:" + lastCreateMicroTimestamp);
                        createMicroTimestamp = lastCreateMicroTimestamp;
                        //标记消息已读
                        setAgentMessageReadedMarkTag(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.onSuccess(pair_result.second);
                } else {
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "get agent message failed.");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * 拉取当前会话的人工消息
     */
    @SuppressWarnings("unchecked")
    public void asyncGetAgentRemoteMessages(final HDDataCallBack<List<HDMessage>> callBack) {
        // Needs a logged-in user. It pages agent messages upward from the earliest message held,
        // or from the current time when the list is empty, asking for asyncSize messages. The
        // response is merged and the read mark posted exactly as in asyncGetAgentUnReadMessages,
        // and callBack is likewise required on the success path.
        HDUser currentUser = HDClient.getInstance().getCurrentUser();
        if (currentUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        //往前推一毫秒

        if (msgList != null && !msgList.isEmpty()) {
            // Example: a first message created at 1000 ms gives a beginDateTime of 999 ms in ISO
            // 8601, so the request starts just before that message. The full query reads
            // "beginDateTime=...&size=10&direction=up".
            sb.append("beginDateTime=").append(ISO8601Utils.format(new Date(msgList.get(0).getCreateDateTime() - 1), true)).append("&");
        } else {
            sb.append("beginDateTime=").append(ISO8601Utils.format(new Date(), true)).append("&");
        }

        sb.append("size=").append(asyncSize).append("&");
        sb.append("direction=up");
        HelpDeskManager.getInstance().getAgentRemoteMessages(currentUser.getUserId(), visitorUser.getUserId(), sb.toString(), new HDDataCallBack<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String value) {
                HDLog.d(TAG, "getAgentRemoteMessages-value:" + value);
                Pair<Long, List<HDMessage>> pair_result = JsonUtils.getAgentMsgsFromJson(value);
                if (pair_result != null && pair_result.second != null) {
                    createMicroTimestamp = pair_result.first;
                    List<HDMessage> msgs = pair_result.second;
                    List<HDMessage> tempResultList = new ArrayList<>();
                    synchronized (tempCopyList) {
                        for (HDMessage item : msgs) {
                            if (!tempCopyList.contains(item.getMsgId())) {
                                tempResultList.add(item);
                                tempCopyList.add(item.getMsgId());
                            }
                        }
                    }
                    try {
                        msgList.addAll(tempResultList);
                        synchronized (msgList) {
                            sortMessageListByTimestamp(msgList);
                        }
                        long lastCreateMicroTimestamp = 0;
                        if (msgList.size() > 0) {
                            lastCreateMicroTimestamp = msgList.get(msgList.size() - 1).getCreateMicroTimestamp();
                        }
                        HDLog.d(TAG, "marktag-innerLastSeqId:" + createMicroTimestamp + "  lastCreateMicroTimestamp:" + lastCreateMicroTimestamp);
                        createMicroTimestamp = lastCreateMicroTimestamp;
                        //标记消息已读
                        setAgentMessageReadedMarkTag(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.onSuccess(pair_result.second);
                } else {
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "get agent message failed.");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * 异步撤回消息
     */
    public void asyncRecallMessage(final HDMessage message, final HDDataCallBack<HDMessage> callBack) {
        // Asks the server to recall the message by tenant, session and message id. Only on success
        // does it set recall_flag to 1 inside the message's "weichat" ext, creating the ext and
        // the "weichat" object when they are missing. It then saves the ext to the database and
        // returns the same message object.
        HelpDeskManager.getInstance().putRecallMessage(String.valueOf(message.getTenantId()), message.getSessionServiceId(),
                message.getMsgId(), new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        //更新数据库
                        JSONObject extJson = message.getExtJson();
                        if (extJson == null) {
                            extJson = new JSONObject();
                        }
                        JSONObject weichatJson = null;
                        if (extJson.has("weichat")) {
                            try {
                                weichatJson = extJson.getJSONObject("weichat");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            weichatJson = new JSONObject();
                        }
                        try {
                            weichatJson.put("recall_flag", 1);
                            extJson.put("weichat", weichatJson);
                            message.setExtJson(extJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HDDBManager.getInstance().updateMessageExt(message);
                        if (callBack != null) {
                            callBack.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }
                });

    }

    /**
     * 标记当前会话中的人工消息已读
     */
    private void setAgentMessageReadedMarkTag(final HDDataCallBack<String> callBack) {
        // Posts the current createMicroTimestamp as the visitor's agent-message read mark, so it
        // must run after that field is updated. The event-bus branch calls it without updating the
        // field, so it resends the value left by the last fetch. Errors are logged and passed to
        // the optional callback.
        HelpDeskManager.getInstance().asyncSetAgentMsgMarkTag(visitorUser.getUserId(),
                createMicroTimestamp, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        if (callBack != null) {
                            callBack.onSuccess(value);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        HDLog.e(TAG, "set agent msg mark tag error:" + errorMsg);
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }
                });
    }


    /**
     * 重新发送消息
     */
    public void resendMessage(int resendPos) {
        // resendPos is an index into msgList; any out-of-range value is ignored.
        if (resendPos < 0 || resendPos >= msgList.size()) {
            return;
        }
        HDMessage message = msgList.get(resendPos);
        // Status and both timestamps are reset to the current time. The message keeps its id, so
        // sendMessage does not add it to tempCopyList a second time.
        message.setStatus(HDMessage.Status.CREATE);
        long currentTime = System.currentTimeMillis();
        message.setTimestamp(currentTime);
        message.setCreateDateTime(currentTime);
        // Removed first because sendMessage appends it again. Example: resendPos 3 in a
        // five-message list moves the message to index 4, the end.
        msgList.remove(resendPos);
        sendMessage(message);
    }

    public void asyncCreateSession(final HDDataCallBack<HDSession> callBack) {
        // Parses the response into a session entity and passes it to the optional callback; errors
        // are forwarded unchanged.
        HelpDeskManager.getInstance().getCreateSessionService(visitorUser.getUserId(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                HDLog.d(TAG, "getCreateSessionService->" + value);
                HDSession sessionEntty = JsonUtils.getSessionEntityByCallback(value);
                if (callBack != null) {
                    callBack.onSuccess(sessionEntty);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    public boolean categoryIsSet() {
        return mCategoryIsSet;
    }

    /**
     * Needs a logged-in user and a non-null sessionId; an empty id is not rejected here. An empty
     * response is reported as an error. Otherwise the tag ids are parsed, mCategoryIsSet is
     * updated, the matching tag entities are looked up in the database, and the result is stored
     * in tagList and returned.
     */
    public void getCategorySummarys(final HDDataCallBack<List<HDCategorySummary>> callBack) {
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        if (sessionId == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "sessionId is null");
            }
            return;
        }
        HelpDeskManager.getInstance().asyncGetSessionSummary(loginUser.getTenantId(), sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                if (TextUtils.isEmpty(value)) {
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "value is empty");
                    }
                    return;
                }

                List<Long> tempIds = JsonUtils.getCategoryTreeIds(value);

                //判断会话标签是否设置过
                if (tempIds.size() > 1) {
                    mCategoryIsSet = true;
                } else if (tempIds.size() == 1) {
                    mCategoryIsSet = tempIds.get(0) != 0;
                }

                // List.toString with the brackets stripped gives the id string for the database
                // lookup, so [12, 34] becomes "12, 34".
                String ids = tempIds.toString().replace("[", "").replace("]", "");
                HDLog.d(TAG, "asyncGetSessionSummary ids:" + ids);
                tagList = HDDBManager.getInstance().getCategoryTreeById(ids);
                if (callBack != null) {
                    callBack.onSuccess(tagList);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    public String getCategoryTreeValue() {
        return categorySummaryValue;
    }

    public List<HDCategorySummary> setCategorySummaryValue(String categoryTreeValue) {
        // The raw string is stored even when it is null.
        categorySummaryValue = categoryTreeValue;
        // A null value returns a new empty list and leaves both tagList and mCategoryIsSet
        // unchanged. Otherwise the ids are parsed and looked up as in getCategorySummarys.
        if (categoryTreeValue != null) {
            List<Long> ids = JsonUtils.getCategoryTreeIds(categoryTreeValue);
            //判断会话标签是否设置过
            if (ids.size() > 1) {
                mCategoryIsSet = true;
            } else if (ids.size() == 1) {
                mCategoryIsSet = ids.get(0) != 0;
            }
            String strIds = ids.toString().replace("[", "").replace("]", "");
            HDLog.d(TAG, "setCategorySummaryValue ids:" + strIds);
            tagList = HDDBManager.getInstance().getCategoryTreeById(strIds);
            return tagList;
        }
        return new ArrayList<>();
    }

    /**
     * 服务端获取当前会话在服务评价时的评分可能有或没有，有可能为评分标签也可能为评价内容
     */
    public void getCommentsFromServer(final HDDataCallBack<String> callBack) {
        // Needs a logged-in user. An empty response succeeds with null rather than failing.
        // Otherwise the parsed comment is passed on trimmed, or null when none was found.
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        HelpDeskManager.getInstance().asyncGetSessionComment(loginUser.getTenantId(), sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                if (!TextUtils.isEmpty(value)) {
                    String commentString = JsonUtils.getSessionComment(value);
                    if (callBack != null) {
                        callBack.onSuccess((commentString != null) ? commentString.trim() : null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * Reads the "userId" and "queueId" extras from the Intent. A non-empty userId takes precedence
     * and transfers the session to that user; otherwise a queueId above 0 transfers it to that
     * queue. With neither, nothing happens and the callback is never invoked. callBack must be
     * non-null.
     */
    public void transfer(Intent data, final HDDataCallBack callBack) {
        String userId = data.getStringExtra("userId");
        long queueId = data.getLongExtra("queueId", 0);
        if (!TextUtils.isEmpty(userId)) {
            HelpDeskManager.getInstance().transferSession(sessionId, userId, new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    callBack.onSuccess(value);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    callBack.onError(error, errorMsg);
                }
            });
        } else if (queueId > 0) {
            HelpDeskManager.getInstance().asyncPutTransferSkillGroup(sessionId, queueId, new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    callBack.onSuccess(value);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    callBack.onError(error, errorMsg);
                }
            });
        }
    }

    /**
     * Needs a logged-in user and a non-null callBack. The response is parsed with Gson, and one
     * labeled line is built for each entry named "ip", "region" or "userAgent", in response order;
     * other names are skipped. A null entity list yields an empty string. Parse failures and other
     * exceptions are reported as GENERAL_ERROR with the exception message.
     */
    public void getSessionExtraInfo(final HDDataCallBack<String> callBack) {
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }
            return;
        }
        HelpDeskManager.getInstance().getSessionExtraInfo(loginUser.getTenantId(), sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    Gson gson = new Gson();
                    SessionExtraInfo extraInfo = gson.fromJson(value, SessionExtraInfo.class);
                    StringBuilder sb = new StringBuilder();
                    if (extraInfo.getEntity() != null) {
                        for (SessionExtraInfo.EntityBean bean : extraInfo.getEntity()) {
                            switch (bean.getName()) {
                                case "ip":
                                    sb.append("IP:              ").append(bean.getValue()).append("\n");
                                    break;
                                case "region":
                                    sb.append("地区:         ").append(bean.getValue()).append("\n");
                                    break;
                                case "userAgent":
                                    sb.append("软件环境: ").append(bean.getValue()).append("\n");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    callBack.onSuccess(sb.toString());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    callBack.onError(HDErrorCode.GENERAL_ERROR, "JsonSyntaxException: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(HDErrorCode.GENERAL_ERROR, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                callBack.onError(error, errorMsg);
            }
        });
    }

    public void asyncSendEvalInvite(long tenantId, final HDDataCallBack<String> callBack) {
        // Relays the server result to callBack, which must be non-null.
        HelpDeskManager.getInstance().asyncSendEvalInvite(tenantId, sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                callBack.onSuccess(value);
            }

            @Override
            public void onError(int error, String errorMsg) {
                callBack.onError(error, errorMsg);
            }

            @Override
            public void onAuthenticationException() {
                callBack.onAuthenticationException();
            }
        });

    }

    /**
     * 会话标签树未更新时从服务端下载并保存
     */
    public void checkCategoryAndDownload() {
        // Runs only while UserCustomInfoManager reports the tag tree as not updated and a user is
        // logged in; the flag is checked again after reading the tenant id. The downloaded tree is
        // parsed and saved through CategoryTreeUtils. Errors are only logged, and authentication
        // exceptions are ignored.
        if (!UserCustomInfoManager.getInstance().getCategoryIsUpdated()) {
            HDUser loginUser = HDClient.getInstance().getCurrentUser();
            if (loginUser == null) {
                return;
            }
            final long tenantId = loginUser.getTenantId();
            if (!UserCustomInfoManager.getInstance().getCategoryIsUpdated()) {
                HelpDeskManager.getInstance().asyncGetCategoryTree(tenantId, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "getCategoryTree-value:" + value);
                        List<HDCategorySummary> list = CategoryTreeUtils.getInstance().getAllEntities(value);
                        CategoryTreeUtils.getInstance().saveCategoryTree(list);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        HDLog.e(TAG, "checkCategoryAndDownload error:" + errorMsg);
                    }

                    @Override
                    public void onAuthenticationException() {

                    }
                });
            }
        }
    }

    public void getEvalStatus(long tenantId, final HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().asyncGetEvalStatus(tenantId, sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                HDLog.d(TAG, "getEvalStatus:" + value);
                // With no callback the response is only logged.
                if (callBack == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(value);
                    JSONArray jsonArr = jsonObj.getJSONArray("data");
                    // The first element of the "data" array is passed on as a string, so
                    // {"data":["x"]} gives "x". An empty array, or a JSON error, falls through to
                    // the error callback below.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        String isSendEvalState = jsonArr.getString(0);
                        callBack.onSuccess(isSendEvalState);
                        return;
                    }
                } catch (JSONException e) {
                    HDLog.e(TAG, "getEvalStatus:" + e.getMessage());
                    e.printStackTrace();
                }
                callBack.onError(HDErrorCode.GENERAL_ERROR, "callback value is wrong");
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

    private void getMessagePredict(final HDDataCallBack<MessagePredictEntity> callBack) {
        // In agent-chat mode there is no session to query; it logs and returns without invoking
        // the callback.
        if (TextUtils.isEmpty(sessionId)) {
            HDLog.e(TAG, "getMessagePredict sessionID is empty!");
            return;
        }
        HelpDeskManager.getInstance().getMessagePredict(sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    MessagePredictEntity messagePredictEntity = new MessagePredictEntity();
                    JSONObject entity = new JSONObject(value).getJSONObject("entity");
                    // A missing visitor_user_id or content throws JSONException and is reported as
                    // an error.
                    messagePredictEntity.visitor_user_id = entity.getString("visitor_user_id");
                    messagePredictEntity.content = entity.getString("content");
                    // 服务端时间可能不存在
                    try {
                        // The timestamp is optional: "12345" gives 12345, while a missing or
                        // non-numeric value gives 0.
                        messagePredictEntity.timestamp = Long.valueOf(entity.getString("timestamp"));
                    } catch (Exception ignore) {
                        messagePredictEntity.timestamp = 0;
                    }
                    if (callBack != null) {
                        callBack.onSuccess(messagePredictEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "getMessagePredict response value is wrong!");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    private void bindChat() {
        // The setup runs on executorService under visitorInputLock. Any existing poller is shut
        // down before a new single-thread scheduler is created, so at most one poller runs per
        // manager. Polling starts 1000 ms after setup and repeats every 1000 ms.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (visitorInputLock) {
                    if (chatUnbound) {
                        return;
                    }
                    shutdownVisitorInputThread();
                    visitorInputThread = Executors.newScheduledThreadPool(1);
                    visitorInputThread.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            getMessagePredict(new HDDataCallBack<MessagePredictEntity>() {
                                @Override
                                public void onSuccess(MessagePredictEntity value) {
                                    // Unchanged content is ignored. Example sequence: "he", "hel",
                                    // "hel" (ignored), "" (clears the placeholder), "" (ignored).
                                    if (value == null || value.content.equals(lastPredictContent)) {
                                        return;
                                    }
                                    // Recorded before dispatch, so an empty result clears the
                                    // placeholder once and is then suppressed until the content
                                    // changes.
                                    lastPredictContent = value.content;
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so that text is treated the same as empty content.
                                    if (TextUtils.isEmpty(value.content) || value.content.equals("null")) {
                                        HDNotifierEvent event = new HDNotifierEvent();
                                        event.setEventData(null);
                                        event.setEvent(HDNotifierEvent.Event.EventMessagePredict);
                                        // The listener is called directly on the poller thread.
                                        // eventListener is non-null here because bindChat is only
                                        // called from the constructor after the listener is
                                        // assigned.
                                        eventListener.onEvent(event);
                                    } else {
                                        // The placeholder text is the fixed prefix followed by the
                                        // visitor's current input, and it uses the server
                                        // timestamp, or 0, for sorting.
                                        HDMessage message = HDMessage.createPredictMessage("[输入中...]\n" + value.content,value.timestamp);
                                        HDNotifierEvent event = new HDNotifierEvent();
                                        event.setEventData(message);
                                        event.setEvent(HDNotifierEvent.Event.EventMessagePredict);
                                        eventListener.onEvent(event);
                                    }
                                }

                                // Poll errors are ignored; the next tick simply tries again.
                                @Override
                                public void onError(int error, String errorMsg) {

                                }
                            });
                        }
                    }, 1000, 1000, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    private void unBindChat() {
        // The flag and the shutdown share the lock with the bindChat task, so whichever runs
        // second sees the other's result.
        synchronized (visitorInputLock) {
            chatUnbound = true;
            shutdownVisitorInputThread();
        }
    }

    private void shutdownVisitorInputThread() {
        // shutdownNow interrupts a running tick and cancels future ones; a null or already
        // shut-down scheduler is left alone.
        if (visitorInputThread != null && !visitorInputThread.isShutdown()) {
            visitorInputThread.shutdownNow();
        }
    }

    public void accessWaitUser(String sessionId, final HDDataCallBack<String> callBack) {
        // Uses the sessionId argument, not this manager's session, and relays the deleteWaitUser
        // result to the optional callback.
        HelpDeskManager.getInstance().deleteWaitUser(sessionId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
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
        });
    }
}
