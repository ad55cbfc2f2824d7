/*
 * Wraps HelpDeskManager requests about visitors and customers: creating sessions, reading and
 * updating visitor details and tags, creating a visitor, paging the agent's customer list, and
 * reading stored options. Most methods forward a request with an inner callback that turns the raw
 * response string into an entity (through Gson, org.json or JsonUtils) and relays success or error
 * to the caller's callback, checking it for null first. Several methods need a logged-in user from
 * HDClient and fail at once with GENERAL_ERROR "please login first" without one. The option
 * getters read the local database synchronously through HDDBManager.
 */
package com.hyphenate.kefusdk.manager.main;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.kefusdk.entity.UserTag;
import com.hyphenate.kefusdk.entity.option.CustomersCenterScreenEntity;
import com.hyphenate.kefusdk.entity.option.OptionEntity;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerEntity;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerInfoResponse;
import com.hyphenate.kefusdk.gsonmodel.customer.UsersTagEntity;
import com.hyphenate.kefusdk.utils.HDLog;
import com.hyphenate.kefusdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客管理
 **/
public class VisitorManager {

	/**
	 * Log tag passed to HDLog.
	 */
	private static final String TAG = "VisitorManager";

	/**
	 * Lazily created shared instance; volatile so a thread that sees a non-null value also sees a
	 * fully constructed object.
	 */
	private static volatile VisitorManager instance = null;

	/**
	 * Being static synchronized, the method already holds the VisitorManager.class monitor, the
	 * same one the inner block takes, so only one instance is ever created through this method.
	 */
	public static synchronized VisitorManager getInstance() {
		if (instance == null) {
			synchronized (VisitorManager.class) {
				if (instance == null) {
					instance = new VisitorManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Public, so callers can also build separate instances; the class holds no instance fields, so
	 * those copies behave the same as the shared one.
	 */
	public VisitorManager() {

	}

	/**
	 * 创建会话
	 */
	public void getCreateSessionService(String imUserName, final HDDataCallBack<HDSession> callBack) {
		HelpDeskManager.getInstance().getCreateSessionService(imUserName, new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				// The parsed session is passed on as returned, with no null check here.
				HDSession hdSession = JsonUtils.getSessionEntityByCallback(value);
				if(callBack != null) {
					callBack.onSuccess(hdSession);
				}
			}

			@Override
			public void onError(int error, String errorMsg) {
				if(callBack != null) {
					callBack.onError(error, errorMsg);
				}
			}
		});
	}

	/**
	 * 获取访客详情 (客服username)
	 *
	 * @param tenantId
	 * @param visitorId
	 * @param callBack
	 */
	public void getCustomerDetailInfo(long tenantId, String visitorId, final HDDataCallBack<CustomerInfoResponse.EntityBean> callBack) {
		// The numeric tenant id is sent as its decimal string.
		HelpDeskManager.getInstance().getCustomerDetailInfo(String.valueOf(tenantId), visitorId, new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				HDLog.d(TAG, "getCustomerDetailInfo:" + value);

				// An empty body counts as a failure, not as a success with no data.
				if (TextUtils.isEmpty(value)) {

					if (callBack != null) {
						callBack.onError(HDErrorCode.GENERAL_ERROR, "getCustomerDetailInfo value is null");
					}
					return;
				}


				Gson gson = new Gson();

				CustomerInfoResponse response = null;
				// The response embeds HTML-escaped quotes; replacing each "&quot;" with an escaped
				// quote (\") keeps them inside JSON string values so Gson can parse the body, e.g.
				// a value "a&quot;b" becomes "a\"b".
				String modifyJson = value.replace("&quot;", "\\\"");
				response = gson.fromJson(modifyJson, CustomerInfoResponse.class);

				// Success needs both the wrapper and its entity; a body that parses but lacks
				// "entity" is reported as GENERAL_ERROR.
				if (response != null && response.getEntity() != null) {
					if (callBack != null) {
						callBack.onSuccess(response.getEntity());
					}
					return;
				} else {
					if (callBack != null) {
						callBack.onError(HDErrorCode.GENERAL_ERROR, "getCustomerDetailInfo response == null || response.getEntity() == null");
					}
					return;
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
	 * @param tenantId
	 * @param customerId    the id of customer
	 * @param columnName    the name of colume
	 * @param updateValue
	 * @param callBack      回调函数
	 */
	public void putCustomerDetailInfo(long tenantId, String customerId, String columnName, Object updateValue, final HDDataCallBack<String> callBack) {


		// Builds {"properties":{columnName:[updateValue]}}, so the single value is always wrapped
		// in an array, e.g. column "phone" with "123" gives {"properties":{"phone":["123"]}}.
		JSONObject jsonBody = new JSONObject();
		JSONObject jsonProperties = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(updateValue);
		try {
			jsonProperties.put(columnName, jsonArray);
			jsonBody.put("properties", jsonProperties);
		} catch (JSONException e) {
			e.printStackTrace();
			// When the body cannot be built, onError is called and no request is sent.
			callBack.onError(HDErrorCode.GENERAL_ERROR, "JSONException ");
			return;
		}

		String body = jsonBody.toString();

		HelpDeskManager.getInstance().putCustomerDetailInfo(String.valueOf(tenantId), customerId, body,
				new HDDataCallBack<String>() {
					@Override
					public void onSuccess(final String value) {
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
	 * 下载文件，异步下载
	 *
	 * @param localPath 本地路径
	 * @param remoteUrl 下载地址
	 * @param callBack
	 */
	public void downloadFile(String localPath, String remoteUrl, final HDDataCallBack<String> callBack) {
		// The caller's callback goes straight to HelpDeskManager, so any null handling is up to
		// that method.
		HelpDeskManager.getInstance().downloadFile(localPath, remoteUrl, callBack);
	}

	/**
	 * 获取访客详情（访客username）
	 *
	 * @param visitorUserName
	 * @param callBack
	 */
	public void getUserDetails(String visitorUserName, final HDDataCallBack<Map<String, Object>> callBack) {
		HelpDeskManager.getInstance().getUserDetails(visitorUserName, new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				if (callBack != null) {
					// The raw JSON is turned into a key-value map by JsonUtils before it reaches
					// the caller.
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
	 * PUT 修改游客信息
	 *
	 * @param visitorUserName
	 * @param userInfo
	 * @param callBack
	 */
	public void putUserDetails(String visitorUserName, Map<String, Object> userInfo, final HDDataCallBack<String> callBack) {
		HelpDeskManager.getInstance().putUserDetails(visitorUserName, userInfo, callBack);
	}

	/**
	 * 获取访客标签列表
	 *
	 * @param visitorUserName
	 * @param callBack
	 */
	public void getUserTag(String visitorUserName, final HDDataCallBack<List<UserTag>> callBack) {
		// The tenant id for the tag request comes from the logged-in user, so nothing is sent
		// before login.
		HDUser currentUser = HDClient.getInstance().getCurrentUser();
		if (currentUser == null) {
			if (callBack != null) {
				callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
			}
			return;
		}
		HelpDeskManager.getInstance().getUserTag(currentUser.getTenantId(), visitorUserName, new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				if (callBack != null) {
					// JsonUtils.getUserTags parses the raw response into UserTag objects.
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
	 * PUT 为访客设置标签
	 *
	 * @param visitorUserName
	 * @param isSelected
	 * @param tag
	 */
	public void setTag(boolean isSelected, String visitorUserName, UserTag tag) {
		// Passes a null callback, so the outcome of the request is not reported to anyone.
		setTag(isSelected, visitorUserName, tag, null);
	}

	/**
	 * PUT 为访客设置标签
	 *
	 * @param visitorUserName
	 * @param isSelected
	 * @param tag
	 */
	public void setTag(boolean isSelected, String visitorUserName, UserTag tag, HDDataCallBack<String> callBack) {
		// true sends tag.tagId to putUserTagTrue, false to putUserTagFalse; tag must be non-null
		// because its tagId is read in both branches.
		if (isSelected) {
			HelpDeskManager.getInstance().putUserTagTrue(visitorUserName, tag.tagId, callBack);
		} else {
			HelpDeskManager.getInstance().putUserTagFalse(visitorUserName, tag.tagId, callBack);
		}
	}

	/**
	 * 在客服端创建访客并且分配给 当前登陆的客服账号
	 *
	 * @param visitorIMaccount
	 * @param visitorNickName
	 * @param techChannel
	 * @param callBack
	 */
	public void createVisitor(final String visitorIMaccount, final String visitorNickName, final TechChannel techChannel, final HDDataCallBack<String> callBack) {
		HDUser currentUser = HDClient.getInstance().getCurrentUser();
		if (currentUser == null) {
			if (callBack != null) {
				callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
			}
			return;
		}

		// Body shape:
		// {"tenantId":..,"nickname":..,"channel_users":[{"channel_type":..,"channel_id":..,"im_id":..}]},
		// with exactly one channel user; techChannel must be non-null.
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("tenantId", currentUser.getTenantId());
			postJson.put("nickname", visitorNickName);
			JSONArray jsonArray = new JSONArray();
			JSONObject item_channel_users = new JSONObject();
			item_channel_users.put("channel_type", techChannel.techChannelType);
			item_channel_users.put("channel_id", techChannel.techChannelId);
			item_channel_users.put("im_id", visitorIMaccount);
			jsonArray.put(item_channel_users);
			postJson.put("channel_users", jsonArray);
		} catch (JSONException e) {
			// A JSONException is only logged, and the body built so far is still posted.
			e.printStackTrace();
		}

		// Two requests in sequence: this one creates the visitor, then its success handler links
		// the new visitor to the agent, so the caller's onSuccess comes from the second request.
		HelpDeskManager.getInstance().postVisitors(currentUser.getTenantId(), postJson.toString(), new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				try {
					JSONObject jsb = new JSONObject(value);
					JSONObject entityJsb = jsb.getJSONObject("entity");
					// getJSONObject and getString throw when "entity" or "userId" is missing,
					// which lands in the catch below.
					final String visitUserId = entityJsb.getString("userId");
					// The caller's callback is handed on unchanged, so postAgentLinks decides what
					// the caller finally receives.
					HDClient.getInstance().agentManager().postAgentLinks(visitUserId, callBack);
				} catch (Exception e) {
					// Any exception in parsing or in starting the link request is reported as
					// GENERAL_ERROR "data analyse error".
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

			// Authentication failures are relayed separately from ordinary errors.
			@Override
			public void onAuthenticationException() {
				if (callBack != null) {
					callBack.onAuthenticationException();
				}
			}
		});
	}




	/**
	 * 获取客服中所有的访客
	 *
	 * @param page
	 * @param callBack
	 */
	public void getAgentCustomersInfo(int page, CustomersCenterScreenEntity custeomersCenterScreenEntity, final HDDataCallBack<List<CustomerEntity.EntitiesBean>> callBack) {
		// The user is only checked here; the request body below carries no tenant or user fields.
		HDUser user = HDClient.getInstance().getCurrentUser();
		if (null == user) {
			HDLog.e(TAG, "user is null");
			if (callBack != null) {
				callBack.onError(HDErrorCode.GENERAL_ERROR, "please login first");
			}
			return;
		}

		// The paging and filter JSON comes from getRequestString.
		HelpDeskManager.getInstance().postAgentCustomersInfo(getRequestString(page, custeomersCenterScreenEntity), new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				Gson gson = new Gson();
				CustomerEntity customerEntity = gson.fromJson(value, CustomerEntity.class);
				if (callBack != null) {
					// A missing wrapper or a missing entity list is reported as GENERAL_ERROR
					// rather than as an empty success.
					if (customerEntity != null && customerEntity.getEntities() != null) {
						callBack.onSuccess(customerEntity.getEntities());
					} else {
						callBack.onError(HDErrorCode.GENERAL_ERROR, "CustomerEntity error");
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
	 * 获取 此用户下能用的标签
	 *
	 * @param callBack
	 */
	public void getUserTags(final HDDataCallBack<List<UsersTagEntity.ItemsBean>> callBack) {
		HelpDeskManager.getInstance().getUserTags(new HDDataCallBack<String>() {
			@Override
			public void onSuccess(String value) {
				// An empty response is treated as "no tags" and yields an empty list, not an
				// error.
				if (TextUtils.isEmpty(value)) {
					if (callBack != null) {

						callBack.onSuccess(new ArrayList<UsersTagEntity.ItemsBean>());
					}
					return;
				}
				Gson gson = new Gson();
				UsersTagEntity usersTagEntity = gson.fromJson(value, UsersTagEntity.class);
				// A missing or empty items list also ends in an empty list, so onError here means
				// only that the request itself failed.
				if (usersTagEntity != null && usersTagEntity.getItems() != null && usersTagEntity.getItems().size() > 0) {

					if (callBack != null) {
						callBack.onSuccess(usersTagEntity.getItems());
					}
				} else {
					if (callBack != null) {
						callBack.onSuccess(new ArrayList<UsersTagEntity.ItemsBean>());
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
	 * 获取请求访客信息的string
	 *
	 * @param page
	 * @param customersCenterScreenEntity
	 * @return
	 */
	private String getRequestString(int page, CustomersCenterScreenEntity customersCenterScreenEntity) {
		// Adds one condition per filter that is set and skips the rest, e.g. visitorName "Tom" and
		// a time range from 100 to 200 give
		// [{"field_name":"nickname","value":"Tom","operation":"CONTAIN"},{"field_name":"lastSessionCreateDateTime","value":"100,200","operation":"RANGE"}];
		// the filter entity itself must be non-null.
		JSONObject jsonPostBody = new JSONObject();
		JSONArray conditionsArray = new JSONArray();
		try {
			if (!TextUtils.isEmpty(customersCenterScreenEntity.visitorName)) {
				JSONObject fseJsonObject = new JSONObject();
				fseJsonObject.put("field_name", "nickname");
				fseJsonObject.put("value", customersCenterScreenEntity.visitorName);
				fseJsonObject.put("operation", "CONTAIN");
				conditionsArray.put(fseJsonObject);
			}

			if (!TextUtils.isEmpty(customersCenterScreenEntity.userName)) {
				JSONObject userNameFseJsonObject = new JSONObject();
				userNameFseJsonObject.put("field_name", "username");
				userNameFseJsonObject.put("value", customersCenterScreenEntity.userName);
				userNameFseJsonObject.put("operation", "CONTAIN");
				conditionsArray.put(userNameFseJsonObject);
			}

			// The tag ids are sent as one string, and CONTAIN_ANY asks for customers carrying any
			// of them.
			if (!TextUtils.isEmpty(customersCenterScreenEntity.userTagIds)) {
				JSONObject tagIdsFseJsonObject = new JSONObject();
				tagIdsFseJsonObject.put("field_name", "customerTags");
				tagIdsFseJsonObject.put("value", customersCenterScreenEntity.userTagIds);
				tagIdsFseJsonObject.put("operation", "CONTAIN_ANY");
				conditionsArray.put(tagIdsFseJsonObject);
			}

			if (customersCenterScreenEntity.timeRange != null) {
				JSONObject timeRangeFseJsonObject = new JSONObject();
				timeRangeFseJsonObject.put("field_name", "lastSessionCreateDateTime");
				// Start and end are joined with a comma into a single "start,end" value.
				timeRangeFseJsonObject.put("value", customersCenterScreenEntity.timeRange.getStartTime() + "," + customersCenterScreenEntity.timeRange.getEndTime());
				timeRangeFseJsonObject.put("operation", "RANGE");
				conditionsArray.put(timeRangeFseJsonObject);
			}


			// page is passed as given; the page size comes from the filter entity's
			// PER_PAGE_COUNT, while the totals are sent as 0 and agent_query is always true.
			jsonPostBody.put("page", page);
			jsonPostBody.put("size", customersCenterScreenEntity.PER_PAGE_COUNT);
			jsonPostBody.put("total_entries", 0);
			jsonPostBody.put("total_pages", 0);
			jsonPostBody.put("agent_query", true);
			jsonPostBody.put("conditions", conditionsArray);

		} catch (JSONException e) {
			// On JSONException the body built so far is still returned.
			e.printStackTrace();
		}
		return jsonPostBody.toString();
	}


	public void getCrmColumnDefinitionChildren(long tenantId, String columnDefinitionIdParent,
			String columnDefinitionId, HDDataCallBack<String> callBack) {

		// Straight pass-through; the caller receives the raw response string.
		HelpDeskManager.getInstance().getCrmColumnDefinitionChildren(tenantId, columnDefinitionIdParent,
				columnDefinitionId, callBack);
	}


	public void getCrmColumnDefinitions(long tenantId, String entityType, String entityId, HDDataCallBack<String> callBack) {
		// Straight pass-through; the raw response string goes to the caller.
		HelpDeskManager.getInstance().getCrmColumnDefinitions(tenantId, entityType, entityId, callBack);
	}

	/**
	 * 根据key 获取服务器保存参数值
	 *
	 * @param optionName
	 * @return
	 */
	public OptionEntity getOptionEntity(String optionName) {
		// Synchronous read of a locally stored option by name, with no network call.
		return HDDBManager.getInstance().getOptionEntity(optionName);
	}

	public String getIFrameBaseUrl() {
		OptionEntity optionEntity = getOptionEntity("IframeBaseUrl");
		// Returns null when no "IframeBaseUrl" option is stored.
		return optionEntity == null ? null : optionEntity.getOptionValue();
	}

	public String getIFrameTabTitle() {
		OptionEntity optionEntity = getOptionEntity("IframeTabTitle");
		// Returns null when no "IframeTabTitle" option is stored.
		return optionEntity == null ? null : optionEntity.getOptionValue();
	}

	public void asyncGetCustomInfoParam(String entityId, HDDataCallBack<String> callBack) {
		// Forwards the entity id and callback unchanged; the raw string result goes to the caller.
		HelpDeskManager.getInstance().asyncGetCustomInfoParam(entityId, callBack);
	}
}
