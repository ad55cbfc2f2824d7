/*
 * Wraps the help-desk REST calls about visitors in one shared instance. Most public methods pass
 * their arguments to HelpDeskManager with an anonymous HDDataCallBack<String>, turn the raw
 * response string into a typed result (a session, a map, tag lists or Gson entities), and relay
 * errors to the caller's callback, skipping calls when that callback is null. Calls that need the
 * tenant id read the logged-in user from HDClient first and report "please login first" without
 * sending anything when there is none. createVisitor chains two requests: it creates the visitor,
 * then links the new user id to the current agent through the agent manager. The class holds no
 * state besides the singleton, so the methods can be called in any order.
 */
package com.hyphenate.kefusdk.chat;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerEntity;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.kefusdk.gsonmodel.customer.UsersTagEntity;
import com.hyphenate.kefusdk.entity.option.CustomersCenterScreenEntity;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.entity.UserTag;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerInfoResponse;
import com.hyphenate.kefusdk.utils.HDLog;
import com.hyphenate.kefusdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorManager {
    /**
     * Log tag, used when getAgentCustomersInfo finds no logged-in user.
     */
    private final static String TAG = "VisitorManager";


    //单例实现
    private volatile static VisitorManager instance = null;
    /**
     * The method is synchronized on the class and also re-checks inside its own synchronized
     * block. The first call creates the single instance and every later call returns that same
     * object. It is package-private, so callers reach the manager only through code in this
     * package.
     */
    static synchronized VisitorManager getInstance() {
        if (instance == null) {
            synchronized (VisitorManager.class) {
                if (instance == null)
                    instance = new VisitorManager();
            }
        }
        return instance;
    }

/***************************************************REST API********************************************************/
/*************************************************会话相关******************************************/

    /**
     * 为访客创建会话
     * @param visitorId 访客 id
     * @param callBack
     */
    public void getCreateSessionService(String visitorId,
                                        final HDDataCallBack<HDSession> callBack) {
        // The session is built from the response by JsonUtils.getSessionEntityByCallback and
        // handed on as it comes back, with no null check here.
        HelpDeskManager.getInstance().getCreateSessionService(visitorId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                HDSession hdSession = JsonUtils.getSessionEntityByCallback(value);
                if (callBack != null) {
                    callBack.onSuccess(hdSession);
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
     * 获取访客详细信息（自定义等信息）
     * @param callBack 回调
     */
    public void getCustomerDetailInfo(long tenantId, String userId,
                                      final HDDataCallBack<CustomerInfoResponse.EntityBean> callBack) {

        // The tenant id is passed as a decimal string, for example 12345L becomes "12345".
        HelpDeskManager.getInstance().getCustomerDetailInfo(String.valueOf(tenantId), userId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // A null or empty body is reported as GENERAL_ERROR rather than as success with no
                // data.
                if(TextUtils.isEmpty(value)){
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR , "getCustomerDetailInfo value is null");
                    }

                    return;
                }
                Gson gson = new Gson();
                CustomerInfoResponse  entity = gson.fromJson(value, CustomerInfoResponse.class);
                // The response wrapper is discarded and only its inner entity reaches the caller,
                // so a missing wrapper or missing entity is treated as an error.
                if (entity == null || entity.getEntity() == null){
                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR , "getCustomerDetailInfo response == null || response.getEntity() == null");
                    }

                    return;
                }

                if (callBack != null) {
                    callBack.onSuccess(entity.getEntity());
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
     *修改用户属性
     * @param  customerId
     * @param   columnName
     * @param   updateValue
     *
     */
    public void putCustomerDetailInfo(long tenantId, String customerId, String columnName,
                                      Object updateValue, final HDDataCallBack<String> callBack) {

        // The request body nests the new value in a one-element array under the column name. For
        // example, columnName "phone" with value "123" gives {"properties":{"phone":["123"]}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject properties = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(updateValue);
        try {
            properties.put(columnName, jsonArray);
            jsonObject.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();

            // If the body cannot be built, the failure is reported as GENERAL_ERROR and no request
            // is sent.
            callBack.onError(HDErrorCode.GENERAL_ERROR, "JSONException ");

            return;
        }

        String updateStr = jsonObject.toString();

        HelpDeskManager.getInstance().putCustomerDetailInfo(String.valueOf(tenantId), customerId, updateStr, new HDDataCallBack<String>() {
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
     * 下载聊天附件，如图片、语音等
     * @param callBack 回调方法
     */
    public void downloadFile(String localPath, String fileId,
                             final HDDataCallBack<String> callBack) {
        // This is a pure pass-through: the success string and the error code come back from
        // HelpDeskManager unchanged.
        HelpDeskManager.getInstance().downloadFile(localPath, fileId, new HDDataCallBack<String>() {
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
/*************************************************VisitorUserDetail******************************************/
    /**
     * 获取 visitorUser 详情
     * @param callBack 回调
     */
    public void getUserDetails(String userId, final HDDataCallBack<Map<String, Object>> callBack) {
        HelpDeskManager.getInstance().getUserDetails(userId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                if (callBack != null) {
                    // The JSON body is converted to a key/value map by JsonUtils.getMapFromJson
                    // before it is delivered.
                    callBack.onSuccess(JsonUtils.getMapFromJson(value));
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
     * 更新 visitorUser 扩展字段
     * @param properties 扩展字段 map
     * @callBack callBack 回调方法
     */
    public void putUserDetails(String userId, Map<String, Object> properties,
                               final HDDataCallBack<String> callBack) {
        // The properties map goes to HelpDeskManager as given, and the raw response string is
        // returned.
        HelpDeskManager.getInstance().putUserDetails(userId, properties, new HDDataCallBack<String>() {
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
     * 获取 userId 的标签属性（展示等操作）
     * @param userId
     * @callBack callBack 回调方法
     */
    public void getUserTag(String userId, final HDDataCallBack<List<UserTag>> callBack) {
        // The tag lookup is scoped by the logged-in user's tenant id, so the method fails early
        // when nobody is logged in.
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if(loginUser == null){
            if( callBack != null){
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }

            return;
        }
        HelpDeskManager.getInstance().getUserTag(loginUser.getTenantId(), userId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                if (callBack != null) {
                    // JsonUtils.getUserTags turns the response into UserTag objects.
                    callBack.onSuccess(JsonUtils.getUserTags(value));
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
     * Fire-and-forget overload: it passes a null callback, which the four-argument version checks
     * before each call, so the result is dropped.
     */
    public void setTag(boolean trueOrFalse, String userId, UserTag userTag) {
        setTag(trueOrFalse, userId, userTag, null);
    }

    /**
     * 设置访客标签
     * @param trueOrFalse 是设置为 true 还是关闭成 false
     * @param userId
     * @param userTag 标签内容（后台配置的）
     * @callBack callBack 回调方法
     */
    public void setTag(boolean trueOrFalse, String userId, UserTag userTag, final HDDataCallBack<String> callBack) {
        // true sends putUserTagTrue and false sends putUserTagFalse. Both use only userTag.tagId,
        // so userTag must be non-null.
        if (trueOrFalse) {
            HelpDeskManager.getInstance().putUserTagTrue(userId, userTag.tagId, new HDDataCallBack<String>() {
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
        } else {
            HelpDeskManager.getInstance().putUserTagFalse(userId, userTag.tagId, new HDDataCallBack<String>() {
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

    /**
     * 开发者创建访客，并关联到当前客服
     * @param techChannel 渠道信息
     * @callBack callBack 回调方法
     */
    public void createVisitor(String visitorUserId, String nickName,
                               TechChannel techChannel, final HDDataCallBack<String> callBack)
    {
        // The tenant id for the new visitor comes from the logged-in user, which is also the agent
        // the visitor is later linked to.
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if(loginUser == null){
            if( callBack != null){
                callBack.onError(HDErrorCode.GENERAL_ERROR,  "please login first");
            }

            return;
        }

        // The body has the shape {"tenantId":..., "nickname":...,
        // "channel_users":[{"channel_type":..., "channel_id":..., "im_id": visitorUserId}]}, with
        // exactly one channel entry. techChannel must be non-null.
        JSONObject params = new JSONObject();

        try {
            params.put("tenantId", loginUser.getTenantId());
            params.put("nickname", nickName);

            JSONArray channel_users_array = new JSONArray();

            JSONObject channel_users_json = new JSONObject();
            channel_users_json.put("channel_type", techChannel.techChannelType);
            channel_users_json.put("channel_id", techChannel.techChannelId);

            channel_users_json.put("im_id", visitorUserId);

            channel_users_array.put(channel_users_json);

            params.put("channel_users", channel_users_array);
        } catch (JSONException e) {
            // A JSONException here is only printed, and the request below is still sent with
            // whatever fields were added before it.
            e.printStackTrace();
        }


        HelpDeskManager.getInstance().postVisitors(loginUser.getTenantId(), params.toString(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    // The response must hold entity.userId. That id, not visitorUserId, is the one
                    // linked to the agent.
                    JSONObject jsonObject = new JSONObject(value);
                    JSONObject entity = jsonObject.getJSONObject("entity");
                    String userId = entity.getString("userId");

                    // The caller's callback is handed straight to postAgentLinks, so the link
                    // request's outcome is the final result the caller sees, not the creation
                    // response.
                    HDClient.getInstance().agentManager().postAgentLinks(userId, callBack);
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callBack != null) {
                        callBack.onError(HDErrorCode.GENERAL_ERROR, "data analyse error");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            // Authentication failures from the creation request are relayed separately from
            // ordinary errors.
            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }
    /**
     * 获取客服的访客列表
     */
    public void getAgentCustomersInfo(int page, CustomersCenterScreenEntity customersCenterScreenEntity,
                                      final HDDataCallBack<List<CustomerEntity.EntitiesBean>> callBack){
        // The tenant id and user id of the logged-in agent scope the list, so a missing user is
        // logged and reported before any request.
        HDUser user = HDClient.getInstance().getCurrentUser();
        if(user == null){
            HDLog.e(TAG, "user is null");
            if( callBack != null){
                callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            }

            return;
        }

        // The filter and paging arguments are flattened into a query string by getRequestString,
        // which reads customersCenterScreenEntity and its timeRange, so both must be non-null.
        HelpDeskManager.getInstance().getAgentCustomersInfo(user.getTenantId(), user.getUserId(),
                getRequestString(page, customersCenterScreenEntity), new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        Gson gson = new Gson();
                        CustomerEntity customerEntity  = gson.fromJson(value, CustomerEntity.class);
                        if(callBack != null){
                            // A missing entities list is an error, but an empty list is delivered
                            // as a normal success.
                            if( customerEntity == null || customerEntity.getEntities() == null){
                                callBack.onError(HDErrorCode.GENERAL_ERROR, "CustomerEntity error");
                            }else{
                                callBack.onSuccess(customerEntity.getEntities());
                            }

                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if(callBack != null){
                            callBack.onError(error, errorMsg);
                        }
                    }

                    // Authentication failures are passed on as their own callback rather than
                    // folded into onError.
                    @Override
                    public void onAuthenticationException() {
                        if(callBack != null){
                            callBack.onAuthenticationException();
                        }
                    }
                });
    }

    /**
     * Fetches the tenant's tag definitions without checking for a logged-in user first.
     */
    public void getUserTags(final HDDataCallBack<List<UsersTagEntity.ItemsBean>> callBack) {
        HelpDeskManager.getInstance().getUserTags(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // An empty body is treated as having no tags, so the caller gets an empty list
                // instead of an error.
                if(TextUtils.isEmpty(value)){
                    if(callBack != null){
                        callBack.onSuccess(new ArrayList<UsersTagEntity.ItemsBean>());
                    }


                    return;
                }

                Gson gson = new Gson();
                UsersTagEntity usersTagEntity  = gson.fromJson(value, UsersTagEntity.class);
                // A null entity, null items or zero items all produce a fresh empty ArrayList, so
                // on success the caller never receives null.
                if(usersTagEntity == null || usersTagEntity.getItems() == null || usersTagEntity.getItems().size() <= 0){
                    if(callBack != null){
                        callBack.onSuccess(new ArrayList<UsersTagEntity.ItemsBean>());
                    }
                }else{
                    if (callBack != null) {
                        callBack.onSuccess(usersTagEntity.getItems());
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            // Authentication failures are relayed unchanged.
            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    /**
     * Builds the query string for the agent's visitor list. Only page, PER_PAGE_COUNT, userTagIds,
     * visitorName, beginDate, endDate and userName come from the arguments; the category and
     * sub-category are always "-1" and the other filters are always empty. The visitor and user
     * names are URL encoded. A null field is appended as the text "null". For example, page 2 with PER_PAGE_COUNT 20 starts
     * "page=2&size=20&userTagIds=...".
     */
    private  String getRequestString(int page, CustomersCenterScreenEntity customersCenterScreenEntity){
        StringBuilder sb = new StringBuilder();
        // userTagIds and both dates are appended as they are, without URL encoding; only the two
        // name fields pass through Uri.encode.
        sb.append("page=").append(page).
                append("&size=").append(customersCenterScreenEntity.PER_PAGE_COUNT).
                append("&userTagIds=").append(customersCenterScreenEntity.userTagIds).
                append("&categoryId=").append("-1").append("&subCategoryId=").
                append("-1").
                append("&visitorName=").append(Uri.encode(customersCenterScreenEntity.visitorName)).
                append("&visitorUserId=").append("").append("&summaryIds=").append("").append("&enquirySummary=").append("").append("&beginDate=").append(customersCenterScreenEntity.timeRange.getStartTime()).append("&endDate=").
                append(customersCenterScreenEntity.timeRange.getEndTime())
                .append("&originType=").append("").append("&username=").append(Uri.encode(customersCenterScreenEntity.userName));


        return sb.toString();
    }

}
