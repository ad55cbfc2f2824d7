/*
 * Builds the HTTP calls an agent client makes to its server. Each method turns its arguments into
 * a path, a query or a body and hands it to OkHttpClientManager, which reports the result to an
 * HDDataCallBack. getRealRequestUrl first makes each path absolute against HDClient's server
 * address, and String.format then fills in the ids. Most methods finish in one of the
 * setHttp*DataCallBack helpers, which pick GET, POST, PUT or DELETE. Media sends work in two
 * stages: upload the local file, then, inside the upload's success callback, make a blocking post
 * of a message that points at the upload and set the HDMessage status to SUCCESS or FAIL. Video
 * sends also upload a thumbnail and join the two uploads through ThumbnailUpload's latch.
 */
package com.hyphenate.kefusdk.chat;

import android.text.TextUtils;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.manager.HttpRequestManager;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDNormalFileMessageBody;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVideoMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVoiceMessageBody;
import com.hyphenate.kefusdk.utils.HDLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state of its own beyond the shared instance. Request methods return at once and
 * deliver results later through the callback. getLoginResult blocks instead, and so do the message
 * posts made inside upload callbacks.
 */
class EMRequestManager {

    /**
     * Log tag, the class's simple name, used by each HDLog call below.
     */
    private static final String TAG = EMRequestManager.class.getSimpleName();
    /**
     * volatile, so a thread that reads it outside the lock in getInstance sees a fully built
     * instance once another thread has published it.
     */
    private volatile static EMRequestManager requestManager = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private EMRequestManager(){
    }

    /**
     * Double-checked lazy creation. The check outside the lock keeps later calls free of locking.
     * The second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static EMRequestManager getInstance() {
        if (requestManager == null) {
            // The monitor is the HelpDeskManager class object, so this creation contends with any
            // other code that synchronizes on that class.
            synchronized (HelpDeskManager.class) {
                if (requestManager == null) {
                    requestManager = new EMRequestManager();
                }
            }
        }
        return requestManager;
    }

    /**
     * Makes a path absolute before callers format ids into it, so placeholders such as %s or %1$s
     * pass through untouched. With server address S, "/login" and "login" both give S + "/login",
     * because a slash is added when missing. A value that starts with "http" comes back unchanged.
     * A null argument throws NullPointerException at startsWith.
     */
    private String getRealRequestUrl(String absoluteUrl){
        // Matches any value whose first four letters are http, which covers both http and https
        // URLs. Such values skip the server address entirely.
        if (absoluteUrl.startsWith("http")){
            return absoluteUrl;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(HDClient.getInstance().getKefuServerAddress());
        // At most one slash is added. A path that already starts with "/" is appended as it is,
        // and a server address that ends in "/" is not trimmed.
        if (!absoluteUrl.startsWith("/")) {
            stringBuilder.append("/");
        }
        stringBuilder.append(absoluteUrl);
        return stringBuilder.toString();
    }

    /**
     * Login the HDClient
     * @param username
     * @param password
     */
    public void login(String username, String password, boolean isHiddenLogin, final HDDataCallBack<String> callback) {
        // callback is called here without a null check, so it must be non-null. A null or empty
        // username or password fails at once and no request is made.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            callback.onError(HDErrorCode.GENERAL_ERROR, "username or password is null ");
            return;
        }
        // The body carries the credentials, fromMobile and a presence status. postLoginAsync
        // receives the map itself and decides how it is encoded.
        Map<String, Object> postBody = new HashMap<>();
        postBody.put("username", username);
        postBody.put("password", password);
        postBody.put("fromMobile", "true");
        // isHiddenLogin picks the starting presence: true sends "Hidden", false sends "Online".
        if (isHiddenLogin){
            postBody.put("status", "Hidden");
        }else{
            postBody.put("status", "Online");
        }
        // The login path is resolved like any other, so it goes to the same server as the other
        // calls in this class.
        OkHttpClientManager.getInstance().postLoginAsync(getRealRequestUrl("/login"), postBody, callback);
    }



    /**
     * params is the whole query string and is placed after '?' as given, so it must already be
     * encoded. For example, params "page=1&size=10" makes the path end in
     * ServiceSessionHistorys?page=1&size=10.
     */
    protected void getHistorySession(String params, HDDataCallBack<String> callBack){
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenant/me/ServiceSessionHistorys?%s"),params),null, callBack);
    }

    protected void getAgentsRequest(HDDataCallBack<String> callback){
        // Fixed to the first page of 15 agents; this overload offers no paging arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/Agents/me/Agents?page=1&per_page=15"),null,callback);
    }

    protected void getAgentsRequest(long tenants,HDDataCallBack<String> callback){
        // The long tenant id goes through %s, so 42 yields /v1/tenants/42/agents.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%s/agents"),tenants),null,callback);
    }

    protected void getConversationsRequest(HDDataCallBack<String> callback){
        // Plain GET with no arguments; the agent is taken as "me" in the path.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/Agents/me/Visitors"),null,callback);
    }

    protected void getTenantsAgentMe(HDDataCallBack<String> callback){
        // GET counterpart of putTenantsAgentMe on the same path.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/Tenants/me/Agents/me"),null,callback);
    }

    /**
     * A null map is replaced by an empty one, which makes the PUT body the JSON text {}. Otherwise
     * the map's entries become the JSON object that is sent.
     */
    protected void putTenantsAgentMe(Map<String, Object> postBody, HDDataCallBack<String> callback){
        if (postBody == null){
            postBody = new HashMap<String, Object>();
        }
        String jsonString = new JSONObject(postBody).toString();
        // Logs the whole body at debug level before the request goes out.
        HDLog.d(TAG, "putTenant jsonString:"+jsonString);
        setHttpPutDataCallBack(getRealRequestUrl("/v1/Tenants/me/Agents/me"), new JSONObject(postBody).toString(), callback);
    }

    protected void getCreateSessionService(String userId, HDDataCallBack<String> callback){
        // Sent as a GET. The visitor user id fills the single %1$s slot of the
        // CreateServiceSession path.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/%1$s/CreateServiceSession"), userId),null,callback);
    }

    protected void deleteWaitUser(String userWaitQueueId,HDDataCallBack<String> callback){
        // A DELETE with no body; the wait-queue entry id is the last path segment.
        setHttpDeleteDataCallBack(String.format(getRealRequestUrl("/v1/Tenant/me/Agents/me/UserWaitQueues/%s"), userWaitQueueId), callback);
    }
    /**
     * 　获取历史记录
     * @param tenantId
     * @param serviceSessionId
     * @param params
     */
    protected void getCurrentSessionMsgs(long tenantId, String  serviceSessionId,String params,HDDataCallBack<String> callback){
        // Three positional slots: tenantId, serviceSessionId, then params as the raw query. For
        // example, 3, "s1" and "page=0" give /tenants/3/servicesessions/s1/messages?page=0. This
        // path has no /v1 prefix.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/servicesessions/%2$s/messages?%3$s"), tenantId, serviceSessionId, params),null, callback);
    }

    /**
     * 获取群聊历史记录
     */
    protected void getCurrentChatGroupMsgs(long chatGroupId,int size,long fromSeqId, long startSessionTimestamp, HDDataCallBack<String> callback){
        // The URL order differs from the parameter order: fromSeqId fills %2$d and size fills
        // %3$d. For chatGroupId 7, size 20, fromSeqId 100 and startSessionTimestamp 1500, the
        // query is fromSeqId=100&size=20&_=1500. Both %d slots take integer types, and the
        // timestamp goes through %s.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenant/me/ChatGroup/%1$s/Messages?fromSeqId=%2$d&size=%3$d&_=%4$s"), chatGroupId, fromSeqId, size, startSessionTimestamp), null, callback);
    }


    protected void getAgentUnReadMessages(String remoteUserId,String param,HDDataCallBack<String> callback){
        // param is appended raw after '?', so it must be a ready query string; an empty param
        // leaves a bare '?'.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Agents/me/RemoteAgentUsers/%1$s/Messages?%2$s"), remoteUserId, param),null, callback);
    }

    protected void getAgentRemoteMessages(String agentUserId,String remoteAgentUserId,String param,HDDataCallBack<String> callback){
        // Agent-to-agent message list: agentUserId, then remoteAgentUserId, then param as the raw
        // query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages?%3$s"), agentUserId, remoteAgentUserId, param), null, callback);
    }
    /**
     * Posts the one-key map {createMicroTimestamp: value} through the map-based POST helper with
     * no extra headers.
     */
    protected void asyncSetAgentMsgMarkTag(String userId,long createMicroTimestamp,HDDataCallBack<String> callback){
        Map<String, Object> msgBody = new HashMap<String, Object>();
        msgBody.put("createMicroTimestamp", createMicroTimestamp);
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/Agents/me/RemoteAgentUser/%1$s/MarkReadTagNew"), userId), null, msgBody, callback);
    }

    /**
     * Both ids travel in the POST body, not in the path; the path is the fixed Scheduler/Transfer
     * endpoint.
     */
    protected void transferSession(String serviceSessionId,String remoteAgentUserId,HDDataCallBack<String> callback){
        Map<String, Object> postBody = new HashMap<String, Object>();
        postBody.put("serviceSessionId", serviceSessionId);
        postBody.put("remoteAgentUserId", remoteAgentUserId);
        setHttpPostDataCallBack(getRealRequestUrl("/v1/Tenants/me/Agents/me/Scheduler/Transfer"),null,postBody,callback);
    }

    /**
     * Unlike transferSession, the session and the target agent go into the path and only queueId
     * goes into the body. A null queueId is still put into the map.
     */
    protected void managerTransferSession(long tenantId,String serviceSessionId,String remoteAgentUserId,String queueId,HDDataCallBack<String> callback){
        Map<String, Object> postBody = new HashMap<String, Object>();
        postBody.put("queueId", queueId);
        String strUrl=String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessions/%2$s/agents/%3$s/transfer"),tenantId,serviceSessionId,remoteAgentUserId);
        setHttpPostDataCallBack(strUrl,null,postBody,callback);
    }
    /**
     * lastSeqId goes into the query: user "v1" with 55 gives
     * .../Visitors/v1/MarkReadTag?lastSeqId=55. The POST is sent with neither headers nor a body
     * map.
     */
    protected void setVisitorMsgMarkReadTag(String userId,long lastSeqId,HDDataCallBack<String> callback){
        String remoteUrl = String.format(getRealRequestUrl("/v1/Agents/me/Visitors/%1$s/MarkReadTag?lastSeqId=%2$s"), userId, lastSeqId);
        HDLog.d(TAG, "setVisitorMsgMarkReadTag-url:"+remoteUrl);
        setHttpPostDataCallBack(remoteUrl, null, null, callback);
    }
    /**
     * Accepts either a server path or a full URL, both resolved by getRealRequestUrl. A null or
     * empty remoteUrl is reported through callback, which must then be non-null. localPath is
     * handed unchanged to downloadAsync.
     */
    protected void downloadFile(String localPath, String remoteUrl,HDDataCallBack<String> callback){
        if (remoteUrl != null && remoteUrl.length() > 0) {
            HDLog.d(TAG, "remoteUrl:"+remoteUrl+",localPath:"+localPath);
            OkHttpClientManager.getInstance().downloadAsync(getRealRequestUrl(remoteUrl), localPath, callback);
        } else {
            callback.onError(HDErrorCode.GENERAL_ERROR, "invalid remoteUrl");
        }
    }

    /**
     * The thumbnail upload of a video send. It keeps the thumbnail's remote path (the server
     * address joined to the returned "url"; a JSON error is only printed and the path stays null),
     * or that the upload failed, and counts done down once the upload has ended either way, so the
     * video callback reads both after done.await(). A failure reports through the send's callback;
     * the video upload already under way then posts no message.
     */
    private static class ThumbnailUpload extends HDDataCallBack<String> {
        /**
         * The callback of the send; it may be null, and then a failure is only recorded in failed.
         */
        private final HDDataCallBack<String> callback;
        /**
         * Starts at one. Whichever of onSuccess, onError or onAuthenticationException runs first
         * releases every thread waiting on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written before countDown and read by the video callback only after await returns. The
         * latch's happens-before edge makes the write visible to that read.
         */
        private String remotePath;
        /**
         * Set to true on both failure paths. A success leaves it false even when the response JSON
         * could not be parsed.
         */
        private boolean failed;

        ThumbnailUpload(HDDataCallBack<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObj = new JSONObject(value);
                // The returned "url" is joined directly after the server address, with no slash
                // added, unlike in getRealRequestUrl. For example, address S and url "/a/b" give S
                // + "/a/b".
                remotePath = HDClient.getInstance().getKefuServerAddress() +jsonObj.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try so that a parse failure still releases the waiting video
            // callback.
            done.countDown();
        }

        @Override
        public void onError(int error, String errorMsg) {
            // failed is set before countDown, so the waiter, which reads it after await, sees
            // true.
            failed = true;
            done.countDown();
            // The caller hears the thumbnail error here. The video callback then only marks the
            // message FAIL, so this error is not reported a second time from that side.
            if (callback != null) {
                callback.onError(error, errorMsg);
            }
        }

        @Override
        public void onAuthenticationException() {
            // Authentication trouble also counts as a failure. It is passed to the caller's own
            // onAuthenticationException rather than turned into an error code.
            failed = true;
            done.countDown();
            if (callback != null) {
                callback.onAuthenticationException();
            }
        }
    }

    /**
     * Agent-to-agent video send in three steps: upload the thumbnail, upload the video, then post
     * a message pointing at both. It fails with -1 and stops if the thumbnail file is missing or
     * its upload cannot start. The video upload starts right after the thumbnail upload is queued;
     * the message is posted once the thumbnail upload has ended, and not at all when it failed.
     */
    protected void sendAgentVideoMessageHttp(final String currentUserId, final HDMessage msg, final HDDataCallBack<String> callback) {
        // The cast needs an HDVideoMessageBody. Any other body type throws ClassCastException
        // here, before any upload starts.
        final HDVideoMessageBody videoMessageBody = (HDVideoMessageBody) msg.getBody();
        File thumb = null;
        final String thumbLocalPath = videoMessageBody.getThumbLocalPath();
        // Created before the upload is queued. The same object serves as the thumbnail upload's
        // callback and as the latch the video callback waits on.
        final ThumbnailUpload thumbUpload = new ThumbnailUpload(callback);
        if(thumbLocalPath != null) {
            thumb = new File(thumbLocalPath);
        }
        // A null path and a missing file are handled alike: the send ends before the video upload
        // starts, and the message status is left unchanged.
        if (thumb != null && thumb.exists()) {
            try {
                // Asynchronous: it returns once the upload is queued, so the video upload below
                // starts without waiting for the thumbnail to finish.
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), thumbUpload, thumb, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
                // Returning here means no video upload was started, so the caller receives just
                // this error.
                return ;
            }
        } else {
            if (callback != null) {
                callback.onError(HDErrorCode.GENERAL_ERROR, "thumb doesn't exist");
            }
            return ;
        }

        File video = null;
        final String videoLocalPath = videoMessageBody.getLocalPath();
        if(videoLocalPath != null) {
            video = new File(videoLocalPath);
        }
        // Reached only after the thumbnail upload has been queued. If the video is missing, that
        // upload keeps running and still reports any failure of its own.
        if (video != null && video.exists()) {
            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            // Blocks the thread that delivers this callback until the thumbnail
                            // upload has ended. An interrupt throws InterruptedException, which
                            // the catch below turns into FAIL plus an error.
                            thumbUpload.done.await();
                            // No callback call here, because ThumbnailUpload has already passed
                            // the failure to the caller.
                            if (thumbUpload.failed) {
                                msg.setStatus(HDMessage.Status.FAIL);
                                return;
                            }
                            // The upload response must contain "fileName" and "uuid". A missing
                            // key throws JSONException, and the send fails through the catch.
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("type", "video");
                            // The message url is rebuilt from the recipient's tenant id and the
                            // media id rather than read from the upload response. For example,
                            // tenant 42 and uuid "m1" give S + "/v1/Tenant/42/MediaFiles/m1".
                            String videoRemotePath = getRealRequestUrl("/v1/Tenant/" + msg.getToUser().getTenantId() + "/MediaFiles/" + mediaId);
                            postBody.put("url", videoRemotePath);
                            postBody.put("mediaId", mediaId);
                            postBody.put("filename", fileName);
                            // The length comes from the message body as the caller set it, not
                            // from the file on disk.
                            postBody.put("file_length", videoMessageBody.getFileLenth());
                            postBody.put("thumb", thumbUpload.remotePath);
                            if(msg.getExtJson() != null) {
                                postBody.put("ext", msg.getExtJson());
                            }
                            // currentUserId and the recipient's user id fill the two slots of the
                            // agent-to-agent message path.
                            String reqUrl = String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages"), currentUserId, msg.getToUser().getUserId());
                            // A blocking request made on the callback's thread. The map goes to
                            // the Map overload of post, whereas the visitor-session sends
                            // serialize a JSONObject and use the String overload.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postBody);
                            int code = response.code();
                            // Closed right after reading the code, because the body is not needed;
                            // on 200 the caller gets onSuccess(null).
                            response.close();
                            // Only status 200 counts as success; any other code, 201 included,
                            // marks the message FAIL.
                            if (code == 200) {
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback != null) {
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:" + code);
                                }
                            }
                        } catch (Exception e) {
                            // Catches JSON errors, an interrupted wait and a failing blocking post
                            // alike. Each one ends as FAIL with the exception message.
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(HDErrorCode.GENERAL_ERROR, "Exception:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // A failed video upload reports straight to the caller and leaves the
                        // message status unchanged. A thumbnail failure, if one also happens, is
                        // reported separately by ThumbnailUpload.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, video, "file");
            } catch (IOException e) {
                // Thrown when the video upload cannot start. The thumbnail upload queued earlier
                // is not cancelled.
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(HDErrorCode.GENERAL_ERROR, "video doesn't exist");
            }
        }
    }
    /**
     * Agent-to-agent file send: upload the local file, then post a "file" message whose url is the
     * upload's own "url" value rather than a rebuilt media path.
     */
    protected void sendAgentFileMessageHttp(final String currentUserId, final HDMessage msg, final HDDataCallBack<String> callback){
        File attachment = null;
        final HDNormalFileMessageBody fileBody = (HDNormalFileMessageBody) msg.getBody();
        final String filePath = fileBody.getLocalPath();
        if(filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            // Read only for the debug log below.
            final long fileLength =  attachment.length();
            HDLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);

            try {
                // Queued asynchronously. The message post happens later inside onSuccess, on
                // whichever thread delivers that callback.
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");

                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("mediaId", mediaId);
                            // The same upload uuid is sent under both "mediaId" and "uuid".
                            postBody.put("uuid", mediaId);
                            postBody.put("url", url);
                            postBody.put("type", "file");
                            postBody.put("filename", fileName);
                            String reqUrl = String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages"), currentUserId, msg.getToUser().getUserId());
                            // A blocking call made inside the asynchronous callback; the map goes
                            // to the Map overload of post.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postBody);
                            int code = response.code();
                            // Closed before branching, since only the status code is used. On 200
                            // the caller gets onSuccess(null), not the response text.
                            response.close();
                            if (code == 200){
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(null);
                                }
                            }else{
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including a missing key in the upload JSON, marks the
                            // message FAIL and reports GENERAL_ERROR.
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "Exception:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // postAsync can throw while preparing the upload. No callback will follow from it,
                // so the error is reported here.
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }

    /**
     * Agent-to-agent voice send: the same upload-then-post flow as the file send, with type
     * "audio" and the voice length added.
     */
    protected void sendAgentAudioMessageHttp(final String currentUserId, final HDMessage msg, final HDDataCallBack<String> callback){
        File attachment = null;
        final HDVoiceMessageBody voiceMessageBody = (HDVoiceMessageBody) msg.getBody();
        final String filePath = voiceMessageBody.getLocalPath();
        if(filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            // Used only in the log line.
            final long fileLength =  attachment.length();
            // 语音时长
            final int audioLength = voiceMessageBody.getVoiceLength();
            HDLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);

            // Upload first; the message that points at the upload is posted only from onSuccess.
            try {
                // audioLength was captured before the upload, so the message carries the value
                // read when the send began.
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            // The upload's own "url" is forwarded unchanged into the message.
                            String url = jsonObj.getString("url");

                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("mediaId", mediaId);
                            postBody.put("uuid", mediaId);
                            postBody.put("url", url);
                            postBody.put("type", "audio");
                            postBody.put("filename", fileName);
                            // The voice length as returned by getVoiceLength, sent as a number
                            // under "audioLength".
                            postBody.put("audioLength", audioLength);
                            String reqUrl = String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages"), currentUserId, msg.getToUser().getUserId());
                            // A blocking post from the callback thread with the Map overload; the
                            // response is closed before its code is checked.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postBody);
                            int code = response.code();
                            response.close();
                            if (code == 200){
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(null);
                                }
                            }else{
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "Exception:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // Reported here because the upload never started.
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }

    /**
     * Agent-to-agent image send. Width and height are read from the body before the upload, so the
     * message carries the values the caller set.
     */
    protected void sendAgentImageMessageHttp(final String currentUserId, final HDMessage msg, final HDDataCallBack<String> callback){
        File attachment = null;
        final HDImageMessageBody imgBody = (HDImageMessageBody) msg.getBody();
        final String filePath = imgBody.getLocalPath();
        final int width = imgBody.getWidth();
        final int height = imgBody.getHeight();
        if(filePath != null) {
            attachment = new File(filePath);
        }
        // A null path or an absent file ends the send with a single error, and no upload is made.
        if (attachment != null && attachment.exists()) {
            long fileLength =  attachment.length();
            HDLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);

            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");

                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("filename", fileName);
                            postBody.put("type", "img");
                            // The uploaded image's "url" is sent as "thumb"; images get no
                            // separate "url" key.
                            postBody.put("thumb", url);
                            postBody.put("mediaId", mediaId);
                            postBody.put("imageWidth", width);
                            postBody.put("imageHeight", height);
                            String reqUrl = String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages"), currentUserId, msg.getToUser().getUserId());
                            // A blocking post from the callback with the Map overload; the
                            // response is closed before the status check.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postBody);
                            int code = response.code();
                            response.close();
                            if (code == 200){
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(null);
                                }
                            }else{
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail,statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            // This error text starts with "error:", where the agent file and voice
                            // sends use "Exception:".
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "error:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, "IOException error:" + e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }
    /**
     * 对外提供发送视频的方法
     * @param msg
     * @param callback
     */
    protected void sendVideoMessageHttp(final HDMessage msg, final HDDataCallBack<String> callback) {
        // Visitor-session video send. It uses the same thumbnail latch and two uploads as
        // sendAgentVideoMessageHttp, but posts to the session endpoint of the recipient and
        // service session, and serializes the body to a JSON string first.
        final HDVideoMessageBody videoMessageBody = (HDVideoMessageBody) msg.getBody();
        File thumb = null;
        final String thumbLocalPath = videoMessageBody.getThumbLocalPath();
        // One ThumbnailUpload per send; its latch joins the thumbnail result to the video
        // callback.
        final ThumbnailUpload thumbUpload = new ThumbnailUpload(callback);
        if(thumbLocalPath != null) {
            thumb = new File(thumbLocalPath);
        }
        if (thumb != null && thumb.exists()) {
            try {
                // Queued without waiting, so both uploads can be in flight at once.
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), thumbUpload, thumb, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
                return ;
            }
        } else {
            if (callback != null) {
                callback.onError(HDErrorCode.GENERAL_ERROR, "thumb doesn't exist");
            }
            // A missing thumbnail stops the send before the video upload, and the message status
            // is left as it was.
            return ;
        }

        File video = null;
        final String videoLocalPath = videoMessageBody.getLocalPath();
        if(videoLocalPath != null) {
            video = new File(videoLocalPath);
        }
        if (video != null && video.exists()) {
            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            // Waits for the thumbnail's outcome before building the message,
                            // blocking the thread that delivers the video result.
                            thumbUpload.done.await();
                            if (thumbUpload.failed) {
                                msg.setStatus(HDMessage.Status.FAIL);
                                // The caller already received the thumbnail failure from
                                // ThumbnailUpload, so only the status is set.
                                return;
                            }
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("type", "video");
                            // Built the same way as in the agent video send, from the recipient's
                            // tenant id and the upload uuid.
                            String videoRemotePath = getRealRequestUrl("/v1/Tenant/" + msg.getToUser().getTenantId() + "/MediaFiles/" + mediaId);
                            postBody.put("url", videoRemotePath);
                            postBody.put("mediaId", mediaId);
                            postBody.put("filename", fileName);
                            postBody.put("file_length", videoMessageBody.getFileLenth());
                            postBody.put("thumb", thumbUpload.remotePath);
                            //扩展字段
                            if(msg.getExtJson() != null) {
                                // ext is added only when present; otherwise the body has no "ext"
                                // key at all.
                                postBody.put("ext", msg.getExtJson());
                            }
                            // The agent slot is the literal "me". The recipient's user id and
                            // msg.getSessionServiceId() fill the rest, for example
                            // Agents/me/Visitors/v1/ServiceSessions/s1/Messages.
                            String reqUrl = String.format(getRealRequestUrl("/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages"),
                                    "me", msg.getToUser().getUserId() , msg.getSessionServiceId());
                            // Serialized here so that the String overload of post sends JSON text.
                            JSONObject postJsonBody = new JSONObject(postBody);
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postJsonBody.toString());
                            int code = response.code();
                            // Closed straight away, so this video path returns onSuccess(null).
                            // The file, voice and image session sends return the response text
                            // instead.
                            response.close();
                            if (code == 200) {
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback != null) {
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:" + code);
                                }
                            }
                        } catch (Exception e) {
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(HDErrorCode.GENERAL_ERROR, "Exception:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // Video upload failures bypass the latch and leave the message status as
                        // it was.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, video, "file");
            } catch (IOException e) {
                // The video upload could not start. The thumbnail upload queued above keeps
                // running and reports on its own.
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(HDErrorCode.GENERAL_ERROR, "video doesn't exist");
            }
        }
    }

    /**
     * 发送文件
     * @param msg
     * @param callback
     */
    protected void sendFileMessageHttp(final HDMessage msg, final HDDataCallBack<String> callback){
        // Visitor-session file send: upload the file, then post a "file" message carrying a
        // rebuilt media url and the size recorded on the body.
        File attachment = null;
        final HDNormalFileMessageBody fileBody = (HDNormalFileMessageBody) msg.getBody();
        final String filePath = fileBody.getLocalPath();
        if(filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            // Logged only; the message uses fileBody.getFileSize() instead.
            final long fileLength =  attachment.length();
            HDLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);

            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");

                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("filename", fileName);
                            postBody.put("type", "file");
                            // The key here is camelCase "fileLength", while the audio and video
                            // sends use "file_length".
                            postBody.put("fileLength", fileBody.getFileSize());
                            postBody.put("secret", "");
                            // Rebuilt from the recipient's tenant id and the upload uuid; this
                            // method does not read the upload's own url.
                            String url = getRealRequestUrl("/v1/Tenant/" + msg.getToUser().getTenantId() + "/MediaFiles/" + mediaId);
                            postBody.put("url", url);
                            postBody.put("mediaId", mediaId);
                            //扩展字段
                            if(msg.getExtJson() != null) {
                                // Added only when the message has ext.
                                postBody.put("ext", msg.getExtJson());
                            }
                            String reqUrl = String.format(getRealRequestUrl("/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages"),
                                    "me", msg.getToUser().getUserId() , msg.getSessionServiceId());
                            JSONObject postJsonBody = new JSONObject(postBody);
                            // A blocking post of the JSON text from inside the upload callback.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postJsonBody.toString());
                            int code = response.code();
                            if (code == 200){
                                // On 200 the body text is read and handed to onSuccess. OkHttp's
                                // string() reads the body fully and closes it, so this branch
                                // needs no separate close.
                                String responseStr = response.body().string();
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(responseStr);
                                }
                            }else{
                                // Only the failure branch closes explicitly, because its body is
                                // never read.
                                response.close();
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "error:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }

    /**
     * 发送语音消息
     * @param msg
     * @param callback
     */
    protected void sendAudioMessageHttp(final HDMessage msg, final HDDataCallBack<String> callback){
        // Visitor-session voice send. The attachment's length on disk goes under "file_length",
        // together with the voice length.
        File attachment = null;
        HDVoiceMessageBody voiceMessageBody = (HDVoiceMessageBody) msg.getBody();
        final String localPath = voiceMessageBody.getLocalPath();
        if(localPath != null) {
            attachment = new File(localPath);
        }
        if (attachment != null && attachment.exists()) {
            // Captured before the upload and used in the message body, unlike the session file
            // send, which uses the body's recorded size.
            final long fileLength =  attachment.length();
            //时长
            final int audioLength = voiceMessageBody.getVoiceLength();
            HDLog.d(TAG, "start to send file:" + localPath + " size:" + fileLength);

            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send file:" + value);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("filename", fileName);
                            // The length in bytes of the local file, measured when the send
                            // started.
                            postBody.put("file_length", fileLength );
                            postBody.put("secret", "");
                            // For example, tenant 42 and uuid "a7" give S +
                            // "/v1/Tenant/42/MediaFiles/a7".
                            String url = getRealRequestUrl("/v1/Tenant/" + msg.getToUser().getTenantId() + "/MediaFiles/" +  mediaId);
                            postBody.put("url", url);
                            postBody.put("mediaId", mediaId);
                            postBody.put("type", "audio");
                            postBody.put("audioLength", audioLength);
                            //扩展字段
                            if(msg.getExtJson() != null) {
                                postBody.put("ext", msg.getExtJson());
                            }
                            // The session message path with the literal agent segment "me".
                            String reqUrl = String.format(getRealRequestUrl("/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages"),
                                    "me", msg.getToUser().getUserId(), msg.getSessionServiceId() );
                            JSONObject postJsonBody = new JSONObject(postBody);
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postJsonBody.toString());
                            int code = response.code();
                            if (code == 200){
                                // string() reads the body and releases the response, and the text
                                // goes to the caller.
                                String responseStr = response.body().string();
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(responseStr);
                                }
                            }else{
                                // Closed explicitly because the body of a failed post is not read.
                                response.close();
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail, statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "error:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }

    /***
     * 发送图片消息、直接传文件
     * @param msg
     * @param callback
     */
    protected void sendImageMessageHttp(final HDMessage msg, final HDDataCallBack<String> callback){
        // Visitor-session image send: upload the image, then post an "img" message whose "thumb"
        // is the upload's url, together with the width and height from the body.
        File attachment = null;
        final HDImageMessageBody imgBody = (HDImageMessageBody) msg.getBody();
        final String filePath = imgBody.getLocalPath();
        //图片的宽高
        final int width = imgBody.getWidth();
        final int height = imgBody.getHeight();
        if(filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            // Only for logging.
            long fileLength =  attachment.length();
            HDLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);

            try {
                OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback !=null){
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        HDLog.d(TAG, "send img file:" + value);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");

                            Map<String, Object> postBody = new HashMap<String, Object>();
                            postBody.put("filename", fileName);
                            postBody.put("type", "img");
                            // The upload url is used as the thumbnail reference, and no "url" key
                            // is sent.
                            postBody.put("thumb", url);
                            postBody.put("mediaId", mediaId);
                            postBody.put("imageWidth", width);
                            postBody.put("imageHeight", height);
                            //扩展字段
                            if(msg.getExtJson() != null) {
                                postBody.put("ext", msg.getExtJson());
                            }
                            // The recipient's user id and the service session id come from msg;
                            // the agent segment is fixed to "me".
                            String reqUrl = String.format(getRealRequestUrl( "/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages"),
                                    "me" ,msg.getToUser().getUserId(), msg.getSessionServiceId() );
                            JSONObject postJsonBody = new JSONObject(postBody);
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, postJsonBody.toString());
                            int code = response.code();
                            if (code == 200){
                                // Returns the server's response text to the caller on 200;
                                // string() also closes the response.
                                String responseStr = response.body().string();
                                msg.setStatus(HDMessage.Status.SUCCESS);
                                if (callback !=null){
                                    callback.onSuccess(responseStr);
                                }
                            }else{
                                response.close();
                                msg.setStatus(HDMessage.Status.FAIL);
                                if (callback !=null){
                                    callback.onError(HDErrorCode.GENERAL_ERROR, "send msg fail,statusCode:"+code);
                                }
                            }
                        } catch (Exception e) {
                            msg.setStatus(HDMessage.Status.FAIL);
                            e.printStackTrace();
                            if (callback !=null){
                                callback.onError(HDErrorCode.GENERAL_ERROR, "error:"+e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                e.printStackTrace();
                HDLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }
        } else {
            if (callback !=null){
                callback.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
        }
    }

    //打标签
    protected void putUserTagRequestTrue(String visitorUserId, long userTagId, HDDataCallBack<String> callback) {
        // The tag id appears both in the path and in the body. For example, visitor "v1" with tag
        // 8 gives VisitorUserTags/8 and the body {visitorUserId: v1, checked: true, userTagId: 8}.
        String strurl = String.format(getRealRequestUrl("/v1/Tenant/VisitorUsers/%1$s/VisitorUserTags/%2$s"), visitorUserId , userTagId);
        Map<String, Object> putBody = new HashMap<>();
        putBody.put("visitorUserId", visitorUserId);
        putBody.put("checked", true);
        putBody.put("userTagId", userTagId);
        // A PUT with JSON text; putUserTagRequestFalse sends the same request with checked set to
        // false.
        setHttpPutDataCallBack(strurl, new JSONObject(putBody).toString(), callback);
    }

    //取消打标签
    protected void putUserTagRequestFalse(String visitorUserId, long userTagId, HDDataCallBack<String> callback) {

        // Same URL and body shape as putUserTagRequestTrue; only "checked" differs.
        String strurl = String.format(getRealRequestUrl("/v1/Tenant/VisitorUsers/%1$s/VisitorUserTags/%2$s"), visitorUserId , userTagId);
        Map<String, Object> putBody = new HashMap<>();
        putBody.put("visitorUserId", visitorUserId);
        putBody.put("checked", false);
        putBody.put("userTagId", userTagId);
        setHttpPutDataCallBack(strurl, new JSONObject(putBody).toString(), callback);

    }
    /**
     * 结束会话
     * @param userId
     * @param visitorId
     * @param callback
     */
    protected void postStopSessionRequest(String userId, String visitorId, HDDataCallBack<String> callback) {
        // userId fills the Visitors slot and visitorId fills the ServiceSessions slot, in that
        // order. The body is the empty string that the String-body helper puts in place of null.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/Agents/me/Visitors/%1$s/ServiceSessions/%2$s/Stop"), userId ,visitorId), null, callback);
    }

    /**
     * 结束会话
     * @param serviceSessions
     * @param callback
     */
    protected void postManagerStopSessionRequest(long tenants,String serviceSessions, HDDataCallBack<String> callback){
        // tenants and serviceSessions fill the path. The only body is the empty string the helper
        // substitutes for null.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessions/%2$s/stop"), tenants, serviceSessions), null, callback);
    }

    /**
     * 获取客户信息
     * @param visitorId
     * @param callback
     */
    protected void getUserDetailsRequest(String visitorId, HDDataCallBack<String> callback) {
        // visitorId is the only path segment after VisitorUsers.
        String strurl = String.format(getRealRequestUrl("/v1/Tenant/VisitorUsers/%s"), visitorId);
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 提交客户信息表单
     * @param visitorId
     * @param msgBody
     * @param callback
     */
    protected void putUserDetailsRequest(String visitorId, Map<String, Object> msgBody, HDDataCallBack<String> callback) {
        String strurl = String.format(getRealRequestUrl("/v1/Tenant/VisitorUsers/%s"), visitorId);
        // msgBody must be a map; its entries become the PUT JSON on the same path the GET reads.
        setHttpPutDataCallBack(strurl, new JSONObject(msgBody).toString(), callback);
    }

    /**
     * 获取标签请求
     * @param tenantId
     * @param userid
     * @param callback
     */
    protected void getUserTagRequest(long tenantId, String userid, HDDataCallBack<String> callback) {
        // CRM tag list for one visitor of one tenant: tenantId, then userid.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/visitors/%2$s/tags"), tenantId, userid), null, callback);
    }


    /**
     * 发送客服文本消息
     * @param currentUserId
     * @param message
     * @param callback
     */
    protected void sendAgentTextMessageHttp(final String currentUserId, final HDMessage message, final HDDataCallBack<String> callback){
        // Agent-to-agent text: currentUserId and the recipient's user id fill the path.
        String reqUrl = String.format(getRealRequestUrl("/v1/agents/%1$s/remote-agents/%2$s/messages"), currentUserId, message.getToUser().getUserId());
        HDLog.d(TAG, "sendAgentTextMessageHttp:"+reqUrl);
        Map<String, Object> postBody = new HashMap<String, Object>();
        // The cast needs an HDTextMessageBody. The text goes under "msg", with type "txt".
        postBody.put("msg", ((HDTextMessageBody)message.getBody()).getMessage());
        postBody.put("type", "txt");
        // Uses the map-based POST. Unlike sendTxtMessageHttp, no "ext" is added, and the message
        // status is not set here.
        setHttpPostDataCallBack(reqUrl, null, postBody,callback);
    }

    /**
     * 发送文本消息
     * @param message
     * @param callback
     */
    protected void sendTxtMessageHttp(final HDMessage message, final HDDataCallBack<String> callback){
        // The agent slot is fixed to "me"; the visitor and the session come from the message.
        String reqUrl = String.format(getRealRequestUrl("/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages"),
                "me", message.getToUser().getUserId(), message.getSessionServiceId());
        Map<String, Object> postBody = new HashMap<String, Object>();
        postBody.put("msg", ((HDTextMessageBody)message.getBody()).getMessage());
        postBody.put("type", "txt");
        //扩展字段
        if(message.getExtJson() != null) {
            // ext is included only when the message has one.
            postBody.put("ext", message.getExtJson());
        }
        JSONObject postJson = new JSONObject(postBody);
        // Sent as JSON text through the String-body POST. The message status is left to whoever
        // handles the callback.
        setHttpPostDataCallBack(reqUrl, postJson.toString(), callback);
    }

    /**
     * 改变登录用户状态
     * @param userId
     * @param maxUserCount
     * @param status
     * @param callback
     */
    public void putAgentMe(String userId, int maxUserCount, String status, final HDDataCallBack<String> callback){
        // All three values go in the body, and userId also forms the path. For example, "u1", 5
        // and "Online" give a PUT to /v1/Agents/u1 whose body has maxServiceUserNumber 5.
        HashMap<String, Object> msgBody = new HashMap<String, Object>();
        msgBody.put("userId", userId);
        msgBody.put("maxServiceUserNumber", maxUserCount);
        msgBody.put("status", status);
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v1/Agents/%s"), userId), new JSONObject(msgBody).toString(), callback);
    }

    /**
     * 切换登录用户状态
     * @param tenantId
     * @param userId
     * @param status
     * @param callback
     */
    public void putAgentStatus(String tenantId, String userId, String status, final HDDataCallBack<String> callback){
        // The state is sent twice: in the JSON body and as the agentState query value. In the
        // query, status is inserted unencoded.
        JSONObject object = new JSONObject();
        try {
            object.put("agentState", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/agents/%2$s/state?agentState=%3$s"), tenantId, userId, status), object.toString(), callback);
    }

    /**
     * logout
     */
    public void asyncLogout(final HDDataCallBack<String> callback) {
        // Logout is a GET carrying fromMobile=true in the query, on the /v2 path.
        setHttpGetDataCallBack(getRealRequestUrl("/v2/logout?fromMobile=true"),null, callback);
    }

    /**
     * 发送满意度评价邀请
     * @param tenant
     * @param serviceSessionId
     * @param callback
     */
    public void asyncSendEvalInvite(long tenant, String serviceSessionId, HDDataCallBack<String> callback) {
        // No body. tenant and serviceSessionId fill the two %s slots in order; this path has no
        // /v1 prefix.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/tenants/%s/serviceSessions/%s/inviteEnquiry"), tenant, serviceSessionId),  null, callback);
    }

    /**
     * 获取满意度评价邀请状态
     * @param tenant
     * @param serviceSessionId
     * @param callback
     */
    public void asyncGetEvalStatus(long tenant, String serviceSessionId, HDDataCallBack<String> callback) {
        // Reads the status from the same tenant and session pair that asyncSendEvalInvite posts
        // to.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%s/serviceSessions/%s/enquiryStatus"), tenant, serviceSessionId),  null, callback);
    }

    /**
     * 获取技能组
     */
    public void asyncGetSkillGroups(HDDataCallBack<String> callback) {
        // Needs no ids; the path alone selects the queue list.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/AgentQueue"),null, callback);
    }

    /**
     * 客服端获取所有技能组
     * @param tenantId
     * @param callback
     */
    public void asyncGetAllSkillGroups(String tenantId, HDDataCallBack<String> callback) {
        // tenantId is a String here and is inserted as given.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/skillgroups"), tenantId),null, callback);
    }

    /**
     * 客服端获取客服所属的技能组
     * @param tenantId
     * @param userId
     * @param callback
     */
    public void asyncGetAgentSkillGroups(String tenantId, String userId, HDDataCallBack<String> callback) {
        // tenantId, then userId, both inserted as given.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/agents/%2$s/skillgroups"), tenantId, userId),null, callback);
    }

    /**
     * 转接技能组
     */
    public void asyncPutTransferSkillGroup(String sessionServiceId, long queueId, HDDataCallBack<String> callback) {
        // A PUT with no body. The session id and the queue id fill the path, with queueId printed
        // by %s, for example 12.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v1/ServiceSession/%s/AgentQueue/%s"), sessionServiceId, queueId), null,callback);
    }

    /**
     * 管理员转接技能组
     */
    public void postManagerTransferSkillGroup(long tenants,String sessionServiceId, long queueId, HDDataCallBack<String> callback){
        // The manager variant uses POST with the tenant in the path, where
        // asyncPutTransferSkillGroup uses PUT without it.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessions/%2$s/agentqueues/%3$s"), tenants, sessionServiceId, queueId), null,callback);
    }

    /**
     * 获取租户里面的配置项
     * @param tenantId
     * @param callback
     */
    public void asyncGetTenantOptions(long tenantId, HDDataCallBack<String> callback) {
        // This path has no version prefix.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%s/options"), tenantId),null,callback);
    }

    /**
     * 获取服务汇总单树数据
     * @param tenantId
     * @param callback
     */
    public void asyncGetCategoryTree(long tenantId, HDDataCallBack<String> callback) {
        // The literal 0 in the path belongs to the endpoint; it is not an argument.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenants/%s/ServiceSessionSummaries/0/tree"), tenantId), null,callback);
    }

    /**
     * 获取服务汇总结果
     * @param tenantId
     * @param sServiceId
     * @param callback
     */
    public void asyncGetSessionSummary(long tenantId, String sServiceId, HDDataCallBack<String> callback) {
        // GET on the path that asyncPostSessionSummary posts to.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenants/%1$s/ServiceSessions/%2$s/ServiceSessionSummaryResults"), tenantId, sServiceId), null, callback);
    }
    /**
     * 提交服务汇总结果
     * @param tenantId
     * @param sServiceId
     * @param jsonBody
     * @param callback
     */
    public void asyncPostSessionSummary(long tenantId, String sServiceId,  String jsonBody, HDDataCallBack<String> callback) {
        // jsonBody is sent as given; null becomes an empty body.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/Tenants/%1$s/ServiceSessions/%2$s/ServiceSessionSummaryResults"), tenantId, sServiceId), jsonBody, callback);
    }

    /**
     * 获取会话备注
     * @param tenantId
     * @param sServiceId
     * @param callback
     */
    public void asyncGetSessionComment(long tenantId, String sServiceId, HDDataCallBack<String> callback){
        // The GET, POST and PUT of the session comment share one path,
        // /tenants/{tenantId}/serviceSessions/{sServiceId}/comment.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/serviceSessions/%2$s/comment"), tenantId, sServiceId), null, callback);
    }

    /**
     * post会话备注
     * @param tenantId
     * @param sServiceId
     * @param jsonBody
     * @param callback
     */
    public void asyncPostSessionComment(long tenantId, String sServiceId, String jsonBody, HDDataCallBack<String> callback){
        // POST to the shared comment path; a null jsonBody becomes an empty body.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/serviceSessions/%2$s/comment"), tenantId, sServiceId), jsonBody, callback);
    }

    /**
     * put会话备注
     * @param tenantId
     * @param sServiceId
     * @param jsonBody
     * @param callback
     */
    public void asyncPutSessionComment(long tenantId, String sServiceId, String jsonBody, HDDataCallBack<String> callback){
        // PUT to the same path as the comment GET and POST.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/serviceSessions/%2$s/comment"), tenantId, sServiceId), jsonBody, callback);
    }

    /**
     * 获取im用户
     * @param callback
     */
    protected void asyncGetImUser(HDDataCallBack<String> callback) {
        // Fixed path with no arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/tenantapp/imUser"), null, callback);
    }

    /**
     * 应答预调度
     * @param tenantId
     * @param userId
     * @param acceptOrNot
     * @param postBody
     * @param callback
     */
    protected void preSchedule(long tenantId, String userId, String acceptOrNot, String postBody, HDDataCallBack<String> callback) {
        // acceptOrNot is inserted unencoded as the answer query value, and postBody is sent as the
        // JSON text.
        String reqUrl = String.format(getRealRequestUrl("/Tenants/%1$s/Agents/%2$s/PreSchedule/Ack?answer=%3$s"), tenantId, userId, acceptOrNot);
        setHttpPostDataCallBack(reqUrl, postBody, callback);
    }

    /**
     * 获取初始化数据
     * @param callBack
     */
    protected void getInitData(HDDataCallBack<String> callBack) {
        // Fixed path with no arguments or query.
        setHttpGetDataCallBack(getRealRequestUrl("/home/initdata"), null, callBack);
    }

    /**
     * 获取欢迎语开关
     * @param tenant
     * @param userId
     * @param callBack
     */
    protected void getGreetingMsgAgentEnable(long tenant, String userId, HDDataCallBack<String> callBack) {

        // The option name is built by concatenation: tenant 5 with user "u1" gives
        // /tenants/5/options/GreetingMsgAgentEnable_u1. The %d slot takes the long tenant.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%d/options/%s"), tenant, "GreetingMsgAgentEnable_" + userId), null, callBack);
    }

    /**
     * 获取欢迎语
     * @param tenant
     * @param userId
     * @param callBack
     */
    protected void getGreetingMsgAgentContent(long tenant, String userId, HDDataCallBack<String> callBack) {
        // Same option path as the enable flag, but with the GreetingMsgAgentContent_ prefix.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%d/options/%s"), tenant, "GreetingMsgAgentContent_" + userId), null, callBack);
    }

    /**
     * put 欢迎语开关
     * @param tenant
     * @param userId
     * @param jsonBody
     * @param callBack
     */
    protected void putGreetingMsgAgentEnable(long tenant, String userId, String jsonBody, HDDataCallBack<String> callBack) {
        // PUT to the option path that getGreetingMsgAgentEnable reads.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%d/options/%s"), tenant, "GreetingMsgAgentEnable_" + userId), jsonBody, callBack);
    }

    /**
     * put 欢迎语
     * @param tenant
     * @param userId
     * @param jsonBody
     * @param callBack
     */
    protected void putGreetingMsgAgentContent(long tenant, String userId, String jsonBody, HDDataCallBack<String> callBack) {

        // PUT to the option path that getGreetingMsgAgentContent reads.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%d/options/%s"), tenant, "GreetingMsgAgentContent_" + userId), jsonBody, callBack);
    }

    /**
     * Marks activities as read with a PUT. A null or empty list leaves "activity_ids" out, so the
     * body is then just {"status":"read"}.
     */
    protected void putFeedinfoRead(String userId, List<String> activityIds , HDDataCallBack<String> callBack){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("status", "read");
            if (activityIds != null && activityIds.size() > 0){
                jsonObject.put("activity_ids", new JSONArray(activityIds));
            }
        }catch (Exception e){

        }

        // The second slot is filled with an empty string, so the URL ends in "activities?" with no
        // query values.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v2/users/%s/activities?%s"), userId, ""), jsonObject.toString(), callBack);
    }

    /**
     * v2 消息
     * @param userId
     * @param queryParams
     * @param callBack
     */
    protected void getUsersActivities(String userId, String queryParams, HDDataCallBack<String> callBack) {

        // No /v2 prefix here, unlike putFeedinfoRead; queryParams is inserted raw.
        String remoteUrl = String.format(getRealRequestUrl("/users/%s/activities?%s"), userId, queryParams);
        setHttpGetDataCallBack(remoteUrl, null, callBack);
    }

    /**
     * 获取渠道
     * @param callBack
     */
    protected void getTechChannels(HDDataCallBack<String> callBack) {
        // Fixed path with no version prefix.
        setHttpGetDataCallBack(getRealRequestUrl("/channels"), null, callBack);
    }

    /**
     * 获取排队用户
     * @param tenantId
     * @param params
     * @param callBack
     */
    protected void getUserWaitQueues(String tenantId, String params, HDDataCallBack<String> callBack) {
        // tenantId, then a raw query string.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/queues?%2$s"), tenantId ,params), null, callBack);
    }


    @Deprecated
    protected void getUserWaitQueuesSearch(String params, HDDataCallBack<String> callback) {
        // A plain GET with the raw query after search?.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenant/me/Agents/me/UserWaitQueues/search?%s"), params), null, callback);
    }


    protected void getSDUserWait(String params, HDDataCallBack<String> callBack) {
        // No version prefix; params is inserted raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/waitings?%s"), params),
                null, callBack);
    }


    protected void getAllPhrase(long tenantId,boolean isBuildChildren,HDDataCallBack<String> callBack){
        // tenantId fills the only slot; the query flags are written into the URL itself.
        String strUrl = String.format(getRealRequestUrl("/v1/organs/easemob/tenants/%s/commonphrases?systemOnly=false&buildChildren=true&buildCount=true"), tenantId);
        setHttpGetDataCallBack(strUrl,null,callBack);
    }

    protected void addCommonPhrase(long tenantId,String jsonBody,HDDataCallBack<String> callBack){
        // Creates a phrase by POSTing the caller's JSON text.
        String strUrl = String.format(getRealRequestUrl("/v1/organs/easemob/tenants/%s/commonphrases"), tenantId);
        setHttpPostDataCallBack(strUrl,jsonBody,callBack);
    }

    protected void updateCommonPhrase(long tenantId,long phraseId,String jsonBody,HDDataCallBack<String> callBack){
        // PUT of jsonBody to the phrase, identified by tenant and phrase id.
        String strUrl = String.format(getRealRequestUrl("/v1/organs/easemob/tenants/%1$s/commonphrases/%2$s"),tenantId,phraseId);
        setHttpPutDataCallBack(strUrl,jsonBody,callBack);
    }

    protected void deleteCommonPhrase(long tenantId,long phraseId,HDDataCallBack<String> callBack){
        // DELETE of the phrase at the same path that the update uses.
        String strUrl = String.format(getRealRequestUrl("/v1/organs/easemob/tenants/%1$s/commonphrases/%2$s"),tenantId,phraseId);
        setHttpDeleteDataCallBack(strUrl,callBack);
    }

    /**
     * Synchronous login that blocks the caller; do not call it on the main thread. Returns null
     * for empty credentials or any failure, and otherwise the UTF-8 response text. The form values
     * are URL encoded.
     */
    protected String getLoginResult(String username, String password){
        // Empty or null credentials give null without any network call.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            return null;
        }
        StringBuilder params = new StringBuilder();
        try {
            // Values are URL-encoded as UTF-8, so a space in a username becomes '+' and '&'
            // becomes %26, which keeps the form fields apart.
            params.append("username").append("=").append(URLEncoder.encode(username, "utf-8")).append("&")
                    .append("password").append("=").append(URLEncoder.encode(password, "utf-8")).append("&")
                    .append("fromMobile").append("=").append("true");
            // Blocks until HttpRequestManager returns the response bytes.
            byte[] datas = HttpRequestManager.sendPostRequestByForm(getRealRequestUrl("/login"),
                    params.toString());
            // Decoded as UTF-8. Any exception, from encoding or from the request, falls to the
            // catch and yields null.
            return new String(datas, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @note 获取当前正在通话的会话数
     *
     * @param callBack
     */
    protected void getCurrentServiceSessionCount(HDDataCallBack<String> callBack){
        // Fixed path with no tenant id or query parameters.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/session/today/processing"), null, callBack);
    }


    /**
    *
    * @note 获取今日进线会话数
    *
    * @param callBack
    */
    protected void getTodayNewServiceSessionCount(HDDataCallBack<String> callBack){
        // Fixed path with no tenant id or query parameters.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/session/today/total"), null, callBack);
    }


    /**
     *
     * @note 获取当前登录的客服数量
     *
     * @param callBack
     */
    protected void getCurrentOnlineAgentCount(HDDataCallBack<String> callBack){
        // Fixed path with no arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/agent/online"), null, callBack);
    }

    /**
     *
     * @note 获取今日总会话消息数
     *
     * @param callBack
     */
    protected void getTodayTotalMessageCount(HDDataCallBack<String> callBack){
        // Fixed path with no arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/message/today/total"), null, callBack);
    }

    /**
     *
     * @note 获取今日会话数, 按客服分组
     *
     * @param callBack
     */
    protected void getCurrentDayServiceSessionCountGroupByAgent(HDDataCallBack<String> callBack){
        // Fixed path with no arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/agent/kpi/session/today"), null, callBack);
    }


    /**
     * 按总数，按时间粒度，返回会话序列
     *
     * @param tenantId
     * @param beginDateTime Long 是 开始时间
     * @param endDateTime Long 是 结束时间
     * @param dateInterval String 是 日期间隔
     * @param callBack
     */
    protected void getSessionTrend(long tenantId, long beginDateTime, long endDateTime,
                                   String dateInterval, HDDataCallBack<String> callBack){
        // Slot order differs from the parameter order, with tenantId last. For example, tenantId
        // 9, begin 1000, end 2000 and interval "day" give
        // trend?beginDateTime=1000&endDateTime=2000&dateInterval=day&tenantId=9.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/trend?beginDateTime=%1$s&endDateTime=%2$s&dateInterval=%3$s&tenantId=%4$s"),
                beginDateTime, endDateTime, dateInterval, tenantId), null, callBack);
    }

    /**
     * 按总数，按时间粒度，返回消息序列
     *
     * @param tenantId
     * @param beginDateTime Long 是 开始时间
     * @param endDateTime Long 是 结束时间
     * @param dateInterval String 是 日期间隔
     * @param callBack
     */
    protected void getMessageTrend(long tenantId, long beginDateTime, long endDateTime,
                                   String dateInterval, HDDataCallBack<String> callBack){
        // Same slot order as getSessionTrend, against the message trend path.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/message/trend?beginDateTime=%1$s&endDateTime=%2$s&dateInterval=%3$s&tenantId=%4$s"),
                beginDateTime, endDateTime, dateInterval, tenantId), null, callBack);
    }

    protected void getManageCurrentSession(long tenantId, String params, HDDataCallBack<String> callBack){
        // tenantId in the path and a raw query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessioncurrents?%2$s"), tenantId, params), null, callBack);
    }

    protected void getManageCurrentSessionMsgs(long tenantId, String serviceSessionId, int page, int size, HDDataCallBack<String> callBack){
        // page and size go through %s: page 0 with size 20 gives messages?page=0&size=20.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/servicesessions/%2$s/messages?page=%3$s&size=%4$s"),
                tenantId, serviceSessionId, page, size), null, callBack);
    }

    protected void getManageHistorySession(String params, HDDataCallBack<String> callBack){
        // Same path as getHistorySession.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenant/me/ServiceSessionHistorys?%s"), params), null, callBack);
    }

    protected void getStatisticsWorkload(long tenantId, String params,HDDataCallBack<String> callBack){
        // params is inserted raw after '?', so callers supply an encoded query such as
        // beginDateTime=1000&endDateTime=2000; an empty value leaves a bare '?'.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/wl/total?%1$s"), params), null, callBack);
    }

    protected void getStatisticsWorkloadAgent(long tenantId, String params, HDDataCallBack<String> callBack){
        // Agent-level workload path; the query rule is the same as for the workload total.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/agent/kpi/wl?%1$s"), params), null, callBack);
    }

    protected void getStatisticsWorkQualityTotal(long tenantId, String params, HDDataCallBack<String> callBack){
        // Session-level quality total; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/wq/total?%1$s"), params), null, callBack);
    }

    protected void getStatisticWorkQualityAgent(long tenantId, String params, HDDataCallBack<String> callBack){
        // Agent-level quality path; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/agent/kpi/wq?%1$s"), params), null, callBack);
    }

    protected void getWorkloadTrendTotal(long tenantId, String params, HDDataCallBack<String> callBack){
        // Workload trend total; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/trend/total?%1$s"), params), null, callBack);
    }

    protected void getWorkloadSessionTag(long tenantId, String params, HDDataCallBack<String> callBack){
        // Distribution of sessions by tag; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/session/tag?%1$s"), params), null, callBack);
    }

    protected void getWorkloadDistMessageCount(long tenantId, String params, HDDataCallBack<String> callBack){
        // Distribution by message count; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/message/count?%1$s"), params), null, callBack);
    }

    protected void getWorkloadDistSessionTime(long tenantId, String params, HDDataCallBack<String> callBack){
        // Distribution by session time; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/session/time?%1$s"), params), null, callBack);
    }

    protected void getWorkmanDistVisitorMark(long tenantId, String params, HDDataCallBack<String> callBack){
        // Visitor mark distribution; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/vm?%1$s"), params), null, callBack);
    }

    protected void getWorkmanDistEffective(long tenantId, String params, HDDataCallBack<String> callBack){
        // Effective-session distribution; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/effective?%1$s"), params), null, callBack);
    }

    protected void getWorkmanDistFirstResTime(long tenantId, String params, HDDataCallBack<String> callBack){
        // First-response distribution; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/response/first?%1$s"), params), null, callBack);
    }

    protected void getWorkmanDistAvgResTime(long tenantId, String params, HDDataCallBack<String> callBack){
        // Average-response distribution; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/session/dist/response/avg?%1$s"), params), null, callBack);
    }

    protected void getManageVisitorTotal(long tenantId, String params, HDDataCallBack<String> callBack){
        // Visitor total; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/visitor/total?%1$s"), params), null, callBack);
    }

    protected void getManageVisitorTrend(long tenantId, String params, HDDataCallBack<String> callBack){
        // Visitor trend; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/visitor/trend?%1$s"), params), null, callBack);
    }

    protected void getManageVisitorCount(long tenantId, String params, HDDataCallBack<String> callBack){
        // Visitor count; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/daas/internal/visitor/count?%1$s"), params), null, callBack);
    }


    protected void getTickets(long tenantId, long projectId,String params,HDDataCallBack<String> callBack){
        // tenantId, projectId, then a raw query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets?%3$s"), tenantId, projectId, params), null, callBack);
    }

    protected void getProjectIds(String tenantId, String params, HDDataCallBack<String> callBack){
        // tenantId is a String here; params is appended raw.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects?%2$s"), tenantId, params), null, callBack);
    }


    protected void putTicketTask(long tenantId, long projectId, long ticketId, String userId, String params,
                                 String jsonBody,HDDataCallBack<String> callBack){
        // Five slots: tenant, project, ticket, assignee user id, then the raw query. jsonBody goes
        // as the PUT body.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/%3$s/assign/%4$s?%5$s"), tenantId, projectId, ticketId, userId, params), jsonBody, callBack);
    }


    protected void deleteTicketAssignee(long tenantId, long projectId, long ticketId, String assigneeId, String params,
                                        HDDataCallBack<String> callBack){
        // A DELETE with the assignee id in the path and a raw query.
        setHttpDeleteDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/%3$s/assignee/%4$s?%5$s"), tenantId, projectId, ticketId, assigneeId, params), callBack);
    }

    protected void batTicketAssignee(long tenantId, long projectId, String jsonBody,HDDataCallBack<String> callBack){
        // Batch action: a PUT of jsonBody to the tickets/action path.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/action"), tenantId, projectId), jsonBody, callBack);
    }

    protected void putTicketStatus(long tenantId, long projectId, long ticketId, String params,
                                   String jsonBody,HDDataCallBack<String> callBack){
        // A PUT of jsonBody to the ticket itself, with a raw query.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/%3$s?%4$s"), tenantId, projectId, ticketId, params), jsonBody, callBack);
    }

    protected void getTicketStatus(long tenantId, long projectId, String params,HDDataCallBack<String> callBack){
        // Status list of one project, with a raw query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/status?%3$s"), tenantId, projectId, params), null, callBack);
    }

    protected void getTicketComments(long tenantId, long projectId, long ticketId, HDDataCallBack<String> callBack){
        // Fetches up to 1000 comments from page 0 in one request.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/%3$s/comments?size=1000&page=0"), tenantId, projectId, ticketId), null, callBack);
    }

    protected void sendTicketComment(long tenantId, long projectId, long ticketId, String jsonBody, HDDataCallBack<String> callBack){
        // A POST of jsonBody to the ticket's comments.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/%3$s/comments"),
                tenantId, projectId, ticketId), jsonBody, callBack);
    }

    protected void getTicketCountsByStatusIds(final long tenantId, final long projectId, final String statusIds,
                                      String agentUserId, final HDDataCallBack<String> callBack){
        // statusIds and agentUserId are inserted into the query unencoded.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/tickets/count?statusIds=%3$s&agentUserId=%4$s"), tenantId, projectId, statusIds, agentUserId), null, callBack);
    }


    protected void getUnassignedTicketCounts(long tenantId, long projectId, HDDataCallBack<String> callBack){
        // This path starts with /v1/tickets, unlike the other ticket paths here.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tickets/tenants/%1$s/projects/%2$s/tickets/unassignee/count"), tenantId, projectId), null, callBack);
    }

    /**
     * Uploads a local file and returns the raw upload response text to callBack; no message is
     * posted.
     */
    protected void sendCommentFile(String filePath,final HDDataCallBack<String> callBack){
        // filePath must be non-null, because new File(null) throws NullPointerException before the
        // existence check.
        File attachment = new File(filePath);
        if (!attachment.exists()){
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "file doesn't exist");
            }
            return;
        }

        try {
            // Wraps callBack so that each outcome is forwarded only when callBack is non-null.
            // onProgress is not overridden, so callBack gets no progress from here.
            OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"), new HDDataCallBack<String>() {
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

                @Override
                public void onAuthenticationException() {
                    if (callBack != null) {
                        callBack.onAuthenticationException();
                    }
                }
            }, attachment, "file");
        } catch (Exception e) {
            e.printStackTrace();
            // The concatenation hands HDLog a string even when the exception message is null.
            HDLog.e(TAG, ""+e.getMessage());
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
            }
        }
    }

    protected void postSendSmsVerifyCode(Map<String,Object> postBody, HDDataCallBack<String> callBack) {
        // Posts the given map through the map-based helper with no headers.
        setHttpPostDataCallBack(getRealRequestUrl("/sendSmsVerifyCode"),null,postBody,callBack);
    }

    protected void postImgVerifyCode(HDDataCallBack<String> callBack) {
        // POST with neither headers nor a body map.
        setHttpPostDataCallBack(getRealRequestUrl("/imgVerifyCode"), null, null, callBack);
    }

    protected void postRegister(Map<String,Object> postBody, HDDataCallBack<String> callBack) {
        // Posts the given map through the map-based helper.
        setHttpPostDataCallBack(getRealRequestUrl("/register"),null,postBody,callBack);
    }

    protected void forgotPwd(Map<String, Object> postBody, HDDataCallBack<String> callBack) {
        // Posts the given map through the map-based helper.
        setHttpPostDataCallBack(getRealRequestUrl("/forgotPassword"),null,postBody,callBack);
    }

    protected void recoveryPassword(Map<String, Object> postBody, HDDataCallBack<String> callBack) {
        // Posts the given map through the map-based helper.
        setHttpPostDataCallBack(getRealRequestUrl("/recoveryPassword"),null,postBody,callBack);
    }

    protected void transferWaitAccessAgent(String tenantId, String userWaitQueueId, String agentUserId, HDDataCallBack<String> callBack) {
        // JSONObject.put with a null value removes the key, so the body carries only agentUserId,
        // for example {"agentUserId":"a1"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentUserId",agentUserId);
            jsonObject.put("queueId",null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // agentUserId appears both in the path and in the body.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/queues/unused/waitings/%2$s/assign/agents/%3$s"),tenantId,userWaitQueueId,agentUserId),jsonObject.toString(),callBack);
    }

    protected void transferWaitAccessQueues(String tenantId, String userWaitQueueId,String queueId, HDDataCallBack<String> callBack) {
        // POST with no body map; the wait entry and the target queue fill the path.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/queues/unused/waitings/%2$s/assign/queues/%3$s"),tenantId,userWaitQueueId,queueId),null,null,callBack);
    }

    protected void waitAbort(String tenantId, String userWaitQueueId, HDDataCallBack<String> callBack) {
        // Tenant and wait entry fill the path, and no body map is sent.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/queues/unused/waitings/%2$s/abort"),tenantId,userWaitQueueId),null,null,callBack);
    }

    protected void getCustomerDetailInfo(String tenantId, String visitorId, HDDataCallBack<String> callBack){
        // tenantId then visitorId, both Strings inserted as given.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/visitors/%2$s/customer_detailinfo"), tenantId, visitorId), null, callBack);
    }

    protected void putCustomerDetailInfo(String tenantId, String customerId, String jsonBody, HDDataCallBack<String> callBack) {
        // PUT of jsonBody to the customer record.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/customers/%2$s"), tenantId, customerId), jsonBody, callBack);
    }
    protected void putRecallMessage(String tenantId, String serviceSessionId,String messageId,final HDDataCallBack<String> callBack){
        // Recall is a PUT with an empty body, identified by the tenant, session and message ids in
        // the path.
        setHttpPutDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessions/%2$s/messages/%3$s/recall"), tenantId, serviceSessionId, messageId), null, callBack);
    }


    protected void getOtherAgents(HDDataCallBack<String> callBack){
        // Requests up to 3000 agents from page 0 in one call.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/Admin/Agents?page=0&size=3000"),null,callBack);
    }

    protected void getNoticeTabUnreadCount(long tenantId, String agentUserId, final HDDataCallBack<String> callBack) {
        // The type parameter repeats with the values all, agent and system in a single GET.
        String strUrl = String.format(getRealRequestUrl("/v1/tenants/%1$s/agents/%2$s/feed/info?type=all&type=agent&type=system"), tenantId, agentUserId);
        setHttpGetDataCallBack(strUrl, null, callBack);
    }

    protected void postVisitors(long tenantId, String jsonBody, final HDDataCallBack<String> callBack){
        // POST of jsonBody to the tenant's visitors.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%s/visitors"), tenantId), jsonBody, callBack);
    }

    protected void postCrmLinks(long tenantId, String userId, String jsonBody, final HDDataCallBack<String> callBack) {
        // POST of jsonBody to the agent's CRM links.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/agents/%2$s/links"), tenantId, userId), jsonBody, callBack);
    }

    protected void postUploadAgentAvatar(String filePath , final HDDataCallBack<String> callBack){
        // Checked before new File, which would throw on a null path.
        if (filePath == null){
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "filePath is null");
            }
            return;
        }

        File file = new File(filePath);
        // A missing file is reported with its own message, and no request is made.
        if (!file.exists()){
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, "file is not exists");
            }
            return;
        }

        try {
            // callBack is passed straight through, so it receives the upload's result, progress
            // and errors as postAsync reports them.
            OkHttpClientManager.getInstance().postAsync(getRealRequestUrl("/v1/Tenant/me/MediaFiles"),callBack, file, "file");
        } catch (IOException e) {
            // A start failure is reported as GENERAL_ERROR.
            HDLog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
            }
        }
    }

    /**
     * Every getAsync call in this class goes through here. headers may be null, and the callers
     * here pass null.
     */
    protected void setHttpGetDataCallBack(String paramUrl,  Map<String, String> headers, HDDataCallBack<String> callback) {
        OkHttpClientManager.getInstance().getAsync(paramUrl, headers, callback);
    }

    /**
     * Map-body POST. Both headers and map may be null, as several callers pass.
     */
    protected void setHttpPostDataCallBack(String paramUrl, Map<String, String> headers, Map<String, Object> map, HDDataCallBack<String> callBack) {
        OkHttpClientManager.getInstance().postAsync(paramUrl, headers, map, callBack);
    }

    /**
     * String-body POST. A null jsonBody becomes "", so postAsync always gets a non-null string,
     * and headers are always null here.
     */
    protected void setHttpPostDataCallBack(String paramUrl, String jsonBody, HDDataCallBack<String> callBack) {

        if (jsonBody == null){
            jsonBody = "";
        }
        OkHttpClientManager.getInstance().postAsync(paramUrl, null, jsonBody, callBack);
    }

    protected void setHttpDeleteDataCallBack(String paramUrl, HDDataCallBack<String> callBack) {
        // DELETE with no headers.
        OkHttpClientManager.getInstance().deleteAsync(paramUrl, null, callBack);
    }

    /**
     * PUT with a non-null body: a null jsonBody becomes "", and headers are always null.
     */
    protected void setHttpPutDataCallBack(String paramUrl, String jsonBody, HDDataCallBack<String> callBack) {
        if (jsonBody == null){
            jsonBody = "";
        }
        OkHttpClientManager.getInstance().putAsync(paramUrl, null, jsonBody, callBack);
    }

    // ============================================ monitor =======================================

    /**
     *
     * @note 获取客服状态分布
     *
     * @param callBack
     */
    protected void getMonitorAgentStatus(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/agent/status/dist"), null, callBack);
    }

    /**
     *
     * @note 获取客服负载分布
     *
     * @param callBack
     */
    protected void getMonitorAgentLoad(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/agent/load"), null, callBack);
    }

    /**
     *
     * @note 获取当前等待人数
     *
     * @param callBack
     */
    protected void getMonitorWaitCount(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/wait/count"), null, callBack);
    }


    /**
     *
     * @note 获取今日访客总数
     *
     * @param callBack
     */
    protected void getMonitorVisitorTotal(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/visitor/total"), null, callBack);
    }

    /**
     *
     * @note 获取今日接待数量
     *
     * @param callBack
     */
    protected void getMonitorSessionTotal(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/session/total"), null, callBack);
    }


    /**
     *
     * @note 获取今日客户标记
     *
     * @param callBack
     */
    protected void getMonitorQualityTotal(long tenantId, HDDataCallBack<String> callBack){
        // Fixed path with no query.
        setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/quality/total"), null, callBack);
    }

    /**
     *
     * @note 获取 进线数
     *
     * @param callBack
     */
    protected void getMonitorListSessionStart(long tenantId, boolean isGroup, HDDataCallBack<String> callBack){
        // isGroup picks objectType=O_GROUP and otherwise O_AGENT; top=true is sent in both cases.
        if(isGroup){
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/session/start?top=true&objectType=O_GROUP"), null, callBack);
        }else{
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/session/start?top=true&objectType=O_AGENT"), null, callBack);
        }
    }


    /**
     *
     * @note 获取 客服首次响应平均时长
     * @note 客服接入后，给访客发出第一条消息所用时间
     *
     * @param callBack
     */
    protected void getMonitorListFirstResponse(long tenantId, boolean isGroup, HDDataCallBack<String> callBack){
        // Same group-or-agent choice as getMonitorListSessionStart, on the first-response list.
        if(isGroup){
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/first/response?top=true&objectType=O_GROUP"), null, callBack);
        }else{
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/first/response?top=true&objectType=O_AGENT"), null, callBack);
        }
    }

    /**
     *
     * @note 获取 客户标记
     *
     * @param callBack
     */
    protected void getMonitorVisitorMark(long tenantId, boolean isGroup, HDDataCallBack<String> callBack){
        // Same group-or-agent choice, on the visitor-mark list.
        if(isGroup){
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/visitor/mark?top=true&objectType=O_GROUP"), null, callBack);
        }else{
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/visitor/mark?top=true&objectType=O_AGENT"), null, callBack);
        }
    }


    /**
     *
     * @note 获取 响应时长
     *
     * @param callBack
     */
    protected void getMonitorListResponseTime(long tenantId, boolean isGroup, HDDataCallBack<String> callBack){
        // Same group-or-agent choice, on the response-time list.
        if(isGroup){
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/response/time?top=true&objectType=O_GROUP"), null, callBack);
        }else{
            setHttpGetDataCallBack(getRealRequestUrl("/daas/internal/monitor/list/response/time?top=true&objectType=O_AGENT"), null, callBack);
        }
    }


    /**
     * urlStr is used as given, without getRealRequestUrl, so callers must supply a full URL.
     */
    protected void asyncFormUpload(String urlStr, OkHttpClientManager.Param[] params, File[] files,
                                   String[] fileKeys, HDDataCallBack<String> callBack){
        try {
            // Once started, results go to callBack; an IOException at start is reported below as
            // GENERAL_ERROR.
            OkHttpClientManager.getInstance().postAsync(urlStr,callBack,files, fileKeys, params);
        } catch (IOException e) {
            e.printStackTrace();
            HDLog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
            }
        }
    }

    public void getExpireInfo(long tenantId, HDDataCallBack<String> callBack) {
        // tenantId fills the only slot.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/expire_info"), tenantId), null, callBack);
    }

    public void getSessionExtraInfo(long tenantId, String sessionId, HDDataCallBack<String> callBack) {
        // The doubled percent signs survive String.format as %2C, the URL encoding of a comma. The
        // names query therefore reaches the server as
        // ip,region,userAgent,referer,equipment,system,version,carrierOperator.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/tenants/%1$s/servicesessions/%2$s/attributes?names=ip%%2Cregion%%2CuserAgent%%2Creferer%%2Cequipment%%2Csystem%%2Cversion%%2CcarrierOperator"), tenantId, sessionId), null, callBack);
    }

    public void getAgentCustomersInfo(long tenantId, String agentUserId, String params, HDDataCallBack<String> callBack) {
        // tenantId, agentUserId, then a raw query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/agents/%2$s/customers?%3$s"), tenantId, agentUserId, params), null, callBack);
    }
    public void postAgentCustomersInfo( String jsonBody, HDDataCallBack<String> callBack) {
        // String.format with no arguments returns the resolved path unchanged, as long as it holds
        // no '%'.
        setHttpPostDataCallBack(String.format(getRealRequestUrl("/customers/_search")), jsonBody, callBack);
    }


    public void getUserTags( HDDataCallBack<String> callBack) {
        // Asks for up to 10000 tags on page 1.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/Admin/UserTags?page=1&per_page=10000"), null, callBack);
    }

    public void getEmojPackages(long tenantId, HDDataCallBack<String> callBack) {
        // tenantId fills the only slot.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/emoj/tenants/%1$s/packages"), tenantId), null, callBack);
    }

    public void getEmojFiles(long tenantId, HDDataCallBack<String> callBack) {
        // tenantId fills the only slot.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/emoj/tenants/%1$s/files"), tenantId), null, callBack);
    }

    public void getEmojPackagesFiles(long tenantId, String packageId, HDDataCallBack<String> callBack) {
        // tenantId, then packageId.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/emoj/tenants/%1$s/packages/%2$s/files"), tenantId, packageId), null, callBack);
    }


    public void getLeaveMsgCreateSource(HDDataCallBack<String> callBack,long tenantId,long projectId) {
        // The callback comes first in this signature, before tenantId and projectId.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%1$s/projects/%2$s/create_sources"), tenantId,  projectId), null, callBack);
    }


    public void getManageAlarms(String params, HDDataCallBack<String> callBack) {
        // params is appended raw after '?'.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/monitor/alarms?%1$s"), params), null, callBack);
    }

    public void getSessionHistory(String sessionId, HDDataCallBack<String> callBack) {
        // No version prefix; sessionId is the last segment.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/sessionhistorys/%1$s"), sessionId), null, callBack);
    }

    public void getMonitorAgentQueues( HDDataCallBack<String> callBack) {
        // Fixed path with no arguments.
        setHttpGetDataCallBack(getRealRequestUrl("/v1/monitor/agentqueues"), null, callBack);
    }

    public void getMonitorAgentUsersByQueueId(String queueId, HDDataCallBack<String> callBack) {
        // queueId goes into the query unencoded.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/monitor/agentusers?queueId=%1$s"), queueId), null, callBack);
    }


    public void getMessagePredict(String session,HDDataCallBack<String> callBack){
        // The session id fills the only slot.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/webimplugin/servicesessions/%1$s/messagePredict"),session),null,callBack);
    }

    public void getCrmColumnDefinitionChildren(long tenantId,String columnDifinitionId,String cascadeColumnNodeId,HDDataCallBack<String> callBack){
        // Tenant, column definition id and cascade node id fill the path; systemOnly=false is
        // fixed.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/columndefinitions/%2$s/cascadecolumns/%3$s/children?systemOnly=false"),tenantId,columnDifinitionId,cascadeColumnNodeId),null,callBack);
    }

    public void getCrmColumnDefinitions(long tenantId,String columnDifinitionId,String cascadeColumnNodeIds,HDDataCallBack<String> callBack){
        // cascadeColumnNodeIds is inserted raw into the query.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/crm/tenants/%1$s/columndefinitions/%2$s/cascadecolumns?cascadeColumnNodeIds=%3$s"),tenantId,columnDifinitionId,cascadeColumnNodeIds),null,callBack);
    }

    public void asyncGetTenantInfo(long tenantId, HDDataCallBack<String> callBack) {
        // tenantId fills the only slot; this path has no version prefix.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/tenants/%s"), tenantId), null, callBack);
    }

    public void asyncGetCustomInfoParam(String visitorId, HDDataCallBack<String> callBack){
        // visitorId goes into the query unencoded.
        setHttpGetDataCallBack(String.format(getRealRequestUrl("/v1/Tenants/me/Agents/me/customInfoParam?visitorId=%s"), visitorId), null, callBack);
    }
}
