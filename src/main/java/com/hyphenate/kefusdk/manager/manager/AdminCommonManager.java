/*
 * Provides admin statistics queries for the help-desk dashboard. Each public method checks that a
 * user is logged in and, where a screen entity is passed, that it has a current time range. It
 * then forwards the request to the HelpDeskManager singleton along with the tenant id and a query
 * string built by the private helpers at the bottom of the class. Results and errors reach the
 * caller only through the HDDataCallBack, and a validation failure returns before any request is
 * made. The class keeps no state apart from its own singleton instance.
 */
package com.hyphenate.kefusdk.manager.manager;

import android.support.annotation.NonNull;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.kefusdk.entity.option.VisitorsScreenEntity;
import com.hyphenate.kefusdk.entity.option.WorkloadScreenEntity;
import com.hyphenate.kefusdk.entity.option.WorkmanshipScreenEntity;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.util.TimeInfo;

/**
 * 管理员界面统计模块公共manager类
 */
public class AdminCommonManager {

  private final static String TAG = AdminCommonManager.class.getSimpleName();
  /**
   * Holds the single shared instance. It is created on the first getInstance call and returned
   * unchanged by every later call.
   */
  private volatile static AdminCommonManager instance = null;

  /**
   * The static synchronized modifier already locks AdminCommonManager.class, the same monitor the
   * inner block takes, so the inner lock is always re-entered at once. Only one thread at a time
   * can test and create the instance.
   */
  public static synchronized AdminCommonManager getInstance() {
    if (instance == null) {
      synchronized (AdminCommonManager.class) {
        if (instance == null) {
          instance = new AdminCommonManager();
        }
      }
    }
    return instance;
  }

  /**
   * 获取今日新增会话数
   * @param callback
   *         会话数量
   */
  public void getTodayNewServiceSessionCount(final HDDataCallBack<String> callback) {
   // Passes the call straight to HelpDeskManager with the callback unchanged. Unlike the trend and
   // filtered methods, no login check or tenant id is applied at this level.
   HelpDeskManager.getInstance().getTodayNewServiceSessionCount(callback);
  }

  /**
   * 获取当前会话数
   * @param callback
   *         当前会话数
   */
  public void getCurrentServiceSessionCount(final HDDataCallBack<String> callback) {
   HelpDeskManager.getInstance().getCurrentServiceSessionCount(callback);
  }

  /**
   * 获取在线坐席数
   * @param callback
   *         在线坐席数量
   */
  public void getCurrentOnlineAgentCount(final HDDataCallBack<String> callback) {
   HelpDeskManager.getInstance().getCurrentOnlineAgentCount(callback);
  }

  /**
   * 获取当天总消息数
   * @param callback
   *          当天总消息数
   */
  public void getTodayTotalMessageCount(final HDDataCallBack<String> callback) {
   HelpDeskManager.getInstance().getTodayTotalMessageCount(callback);
  }

  /**
   * 获取会话走势图
   * @param beginDateTime
   *          开始时间
   * @param endDateTime
   *          结束时间
   * @param callback
   *          会话走势
   */
  public void getSessionTrend(long beginDateTime,
      long endDateTime,
      String dateInterval,
      final HDDataCallBack<String> callback) {
    // The tenant id sent with the trend request comes from the logged-in user, so the user must be
    // read and checked before anything is forwarded.
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    // With no logged-in user, the error goes to the callback and nothing is forwarded. A null
    // callback means the call simply returns with no notice.
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
   // The begin and end times and dateInterval are forwarded as given. Their order and format are
   // not checked here.
   HelpDeskManager.getInstance().getSessionTrend(currentUser.getTenantId(), beginDateTime, endDateTime, dateInterval, callback);
  }

  /**
   * 获取消息走势图
   * @param beginDateTime
   *          开始时间
   * @param endDateTime
   *          结束时间
   * @param callback
   *          消息走势
   */
  public void getMessageTrend(long beginDateTime,
      long endDateTime,
      String dateInterval,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
   // Mirrors getSessionTrend: the same login check, and the same four values forwarded with the
   // tenant id, but to the message trend endpoint.
   HelpDeskManager.getInstance().getMessageTrend(currentUser.getTenantId(), beginDateTime, endDateTime, dateInterval, callback);
  }

  /**
   * 获取当天接待会话数走势图（从早到现在）
   * @param callback
   *          接待会话数走势
   */
  public void getCurrentDayServiceSessionCountGroupByAgent(final HDDataCallBack<String> callback) {
   // Like the other unfiltered counters, this takes no time range or tenant id at this level and
   // only delegates.
   HelpDeskManager.getInstance().getCurrentDayServiceSessionCountGroupByAgent(callback);
  }

  /**
   * 获取工作量统计响应
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getStatisticsWorkload(WorkloadScreenEntity workloadScreenEntity,
                                    final HDDataCallBack<String> callback) {
    // The login check comes first, so a missing user is reported as "Not login!" even when the
    // screen entity is also missing.
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    // The time info must be non-null because getWorkloadRequestParams reads its start and end time
    // without checking. Without this guard, the helper would throw a NullPointerException instead
    // of calling onError.
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // The tenant id is passed separately, while the filters are encoded into one "key=value&..."
   // string by getWorkloadRequestParams.
   HelpDeskManager.getInstance().getStatisticsWorkload(currentUser.getTenantId(), getWorkloadRequestParams(workloadScreenEntity), callback);
  }

  /**
   * 获取工作量-总计走势
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkloadTrendTotal(WorkloadScreenEntity workloadScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Uses the same workload query string as getStatisticsWorkload, so any filter change in the
   // helper affects all the workload endpoints at once.
   HelpDeskManager.getInstance().getWorkloadTrendTotal(currentUser.getTenantId(), getWorkloadRequestParams(workloadScreenEntity), callback);

  }

  /**
   * 工作量-总计-会话标签（分类统计响应）
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkloadSessionTag(WorkloadScreenEntity workloadScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and query string as the other workload calls; only the HelpDeskManager
   // endpoint differs.
   HelpDeskManager.getInstance().getWorkloadSessionTag(currentUser.getTenantId(), getWorkloadRequestParams(workloadScreenEntity), callback);

  }

  /**
   * 工作量-消息分布
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkloadDistMessageCount(WorkloadScreenEntity workloadScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and query string as the other workload calls, sent to the
   // message-distribution endpoint.
   HelpDeskManager.getInstance().getWorkloadDistMessageCount(currentUser.getTenantId(), getWorkloadRequestParams(workloadScreenEntity), callback);

  }

  /**
   * 获取工作量-会话时间分布
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkloadDistSessionTime(WorkloadScreenEntity workloadScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and query string as the other workload calls, sent to the session-time
   // distribution endpoint.
   HelpDeskManager.getInstance().getWorkloadDistSessionTime(currentUser.getTenantId(), getWorkloadRequestParams(workloadScreenEntity), callback);
  }

  /**
   * 获取工作量坐席统计
   * @param workloadScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getStatisticsWorkloadAgent(WorkloadScreenEntity workloadScreenEntity, int page,
      int per_page_size, final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workloadScreenEntity == null || workloadScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Paged variant: page and per_page_size are placed at the front of the workload query string.
   // Neither value is range-checked here.
   HelpDeskManager.getInstance().getStatisticsWorkloadAgent(currentUser.getTenantId(),
        getWorkloadAgentRequestString(workloadScreenEntity, page,per_page_size), callback);

  }

  /**
   * 获取工作质量-总计
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getStatisticsWorkQualityTotal(WorkmanshipScreenEntity workmanshipScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    // Workmanship entities get the same two-step check. The time info is required because
    // getWorkmanshipRequestParams reads it directly.
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // The workmanship query string has no channelId, unlike the workload one.
   HelpDeskManager.getInstance().getStatisticsWorkQualityTotal(currentUser.getTenantId(), getWorkmanshipRequestParams(workmanshipScreenEntity), callback);

  }


  /**
   * 获取访客评价分布
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkmanDistVisitorMark(WorkmanshipScreenEntity workmanshipScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and workmanship query string, sent to the visitor-rating distribution
   // endpoint.
   HelpDeskManager.getInstance().getWorkmanDistVisitorMark(currentUser.getTenantId(), getWorkmanshipRequestParams(workmanshipScreenEntity), callback);
  }

  /**
   * 获取接待效率
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkmanDistEffective(WorkmanshipScreenEntity workmanshipScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and workmanship query string, sent to the reception-efficiency endpoint.
   HelpDeskManager.getInstance().getWorkmanDistEffective(currentUser.getTenantId(), getWorkmanshipRequestParams(workmanshipScreenEntity), callback);

  }

  /**
   * 接待分配 - 首次响应时间
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkmanDistFirstResTime(WorkmanshipScreenEntity workmanshipScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and workmanship query string, sent to the first-response-time endpoint.
   HelpDeskManager.getInstance().getWorkmanDistFirstResTime(currentUser.getTenantId(), getWorkmanshipRequestParams(workmanshipScreenEntity), callback);

  }

  /**
   * 接待分配 - 平均响应时间
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getWorkmanDistAvgResTime(WorkmanshipScreenEntity workmanshipScreenEntity,
      final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and workmanship query string, sent to the average-response-time endpoint.
   HelpDeskManager.getInstance().getWorkmanDistAvgResTime(currentUser.getTenantId(), getWorkmanshipRequestParams(workmanshipScreenEntity), callback);

  }

  /**
   * 获取工作质量坐席统计
   * @param workmanshipScreenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getStatisticWorkQualityAgent(WorkmanshipScreenEntity workmanshipScreenEntity,
      int pageNomber, int pageSize, final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (workmanshipScreenEntity == null || workmanshipScreenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // pageNomber and pageSize become the page and pageSize keys at the front of the workmanship
   // query string.
   HelpDeskManager.getInstance().getStatisticWorkQualityAgent(currentUser.getTenantId(),
        getWorkmanshipAgentRequestString(workmanshipScreenEntity, pageNomber, pageSize), callback);

  }

  /**
   * 获取访客统计-总计
   * @param screenEntity
   *            请求参数
   * @param callback
   *            响应（返回string）
   */
  public void getManageVisitorTotal(VisitorsScreenEntity screenEntity, final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    // The visitor helpers also read the channel string, but only the time info is checked here.
    // The channel string is appended as returned.
    if (screenEntity == null || screenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Visitor queries use only the time range and queryType, with no agent or tag filters.
   HelpDeskManager.getInstance().getManageVisitorTotal(currentUser.getTenantId(), getVisitorsRequestString(screenEntity), callback);
  }

  /**
   * 获取访客统计走势图
   * @param screenEntity
   *            请求数据
   * @param callback
   *            响应
   */
  public void getManageVisitorTrend(VisitorsScreenEntity screenEntity, final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (screenEntity == null || screenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Same validation and visitor query string as getManageVisitorTotal, sent to the trend
   // endpoint.
   HelpDeskManager.getInstance().getManageVisitorTrend(currentUser.getTenantId(), getVisitorsRequestString(screenEntity), callback);
  }

  /**
   * 访客统计- 坐席统计
   * @param screenEntity
   *            请求参数
   * @param callback
   *            响应
   */
  public void getManageVisitorCount(VisitorsScreenEntity screenEntity, int pageNumber,
      int pageSize, final HDDataCallBack<String> callback) {
    HDUser currentUser = HDClient.getInstance().getCurrentUser();
    if (currentUser == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "Not login!");
      }
      return;
    }
    if (screenEntity == null || screenEntity.getCurrentTimeInfo() == null) {
      if (callback != null) {
        callback.onError(HDErrorCode.GENERAL_ERROR, "screen entity value is wrong");
      }
      return;
    }
   // Paged form of the visitor query, with page and pageSize placed before the time range.
   HelpDeskManager.getInstance().getManageVisitorCount(currentUser.getTenantId(),
        getVisitorsAgentRequestString(screenEntity, pageNumber, pageSize),callback);

  }

  /**
   * Builds the workload filter string. For a start of 100, an end of 200, channel 5, agent "a1"
   * and tags "t1", the result is
   * "beginDateTime=100&endDateTime=200&channelId=5&agentId=a1&sessionTag=t1". Callers must ensure
   * that the entity and its time info are non-null.
   */
  @NonNull
  private String getWorkloadRequestParams(WorkloadScreenEntity workloadScreenEntity) {
    TimeInfo timeInfo = workloadScreenEntity.getCurrentTimeInfo();
    StringBuilder builder = new StringBuilder();
    builder.append("beginDateTime=").append(timeInfo.getStartTime()).append("&");
    builder.append("endDateTime=").append(timeInfo.getEndTime()).append("&");
    TechChannel techChannel = workloadScreenEntity.getCurrentTechChannel();
    // A channel filter is written only when one is selected; otherwise the key is omitted
    // entirely.
    if (techChannel != null) {
      builder.append("channelId=").append(techChannel.techChannelId).append("&");
    }
    String agentUserId = workloadScreenEntity.getAgentUserId();
    // agentId is omitted when the entity has no agent user id, which leaves the query unfiltered
    // by agent.
    if (agentUserId != null) {
      builder.append("agentId=").append(agentUserId).append("&");
    }
    String ids = workloadScreenEntity.getCurrentTagIds();
    // sessionTag is always written and always last, which is why it has no trailing '&'. The tag
    // id string is appended exactly as the entity returns it.
    builder.append("sessionTag=").append(ids);
    return builder.toString();
  }

  @NonNull
  private String getWorkloadAgentRequestString(WorkloadScreenEntity workloadScreenEntity,
      int nextPage, int per_page_size) {
    StringBuilder builder = new StringBuilder();
    // With nextPage 2 and per_page_size 10, the prefix is "page=2&pageSize=10&", followed directly
    // by the full workload filter string.
    builder.append("page=").append(nextPage)
        .append("&pageSize=").append(per_page_size)
        .append("&");
    builder.append(getWorkloadRequestParams(workloadScreenEntity));
    return builder.toString();
  }

  @NonNull
  private String getWorkmanshipRequestParams(WorkmanshipScreenEntity workmanshipScreenEntity) {
    // Same layout as the workload builder but with no channelId step. The result is
    // "beginDateTime=...&endDateTime=...[&agentId=...]&sessionTag=...".
    TimeInfo timeInfo = workmanshipScreenEntity.getCurrentTimeInfo();
    StringBuilder builder = new StringBuilder();
    builder.append("beginDateTime=").append(timeInfo.getStartTime()).append("&");
    builder.append("endDateTime=").append(timeInfo.getEndTime()).append("&");
    String agentUserId = workmanshipScreenEntity.getAgentUserId();
    if (agentUserId != null) {
      builder.append("agentId=").append(agentUserId).append("&");
    }
    String ids = workmanshipScreenEntity.getCurrentTagIds();
    builder.append("sessionTag=").append(ids);
    return builder.toString();
  }

  @NonNull
  private String getWorkmanshipAgentRequestString(WorkmanshipScreenEntity workmanshipScreenEntity,
      int nextPage, int per_page_count) {
    // The page prefix ends with '&' so that appending the base string from
    // getWorkmanshipRequestParams yields a well-formed joined query.
    StringBuilder builder = new StringBuilder();
    builder.append("page=").append(nextPage)
        .append("&pageSize=").append(per_page_count)
        .append("&");
    builder.append(getWorkmanshipRequestParams(workmanshipScreenEntity));
    return builder.toString();
  }

  @NonNull
  private String getVisitorsRequestString(VisitorsScreenEntity screenEntity) {
    TimeInfo timeInfo = screenEntity.getCurrentTimeInfo();
    // queryType is always appended, and it is the final key, so this string also ends without '&'.
    String queryType = screenEntity.getCurrentChannelString();
    StringBuilder builder = new StringBuilder();
    builder.append("beginDateTime=").append(timeInfo.getStartTime()).append("&");
    builder.append("endDateTime=").append(timeInfo.getEndTime()).append("&");
    builder.append("queryType=").append(queryType);
    return builder.toString();
  }

  @NonNull
  private String getVisitorsAgentRequestString(VisitorsScreenEntity screenEntity, int nextPage,
      int per_page_count) {
    StringBuilder builder = new StringBuilder();
    // For page 1 and size 20, the prefix is "page=1&pageSize=20&", followed by
    // "beginDateTime=...&endDateTime=...&queryType=...".
    builder.append("page=").append(nextPage)
        .append("&pageSize=").append(per_page_count)
        .append("&");
    builder.append(getVisitorsRequestString(screenEntity));
    return builder.toString();
  }
}
