/*
 * Holds the server endpoint paths as string constants, each a template meant for String.format.
 * Positional specifiers such as %1$s fix which argument lands where, while plain %s is filled in
 * call order. Every path starts with '/' and carries no scheme or host. Templates ending in '?%s'
 * or '?%1$s' take a ready-built query string as their last argument. Some constants share one
 * identical path and differ only in name, because the request method is not recorded here.
 */
package com.hyphenate.kefusdk.chat;

/**
 * Package-private with no state or methods, so only classes in this package read these constants.
 */
class HDUrl {

    //聊天
    public static final String POST_LOGIN_URL = "/login";

    /**
     * Formatting with ("a1", "v2", "s3") gives
     * "/v1/Agents/a1/Visitors/v2/ServiceSessions/s3/Messages".
     */
    public static final String SEND_MESSAGE_URL = "/v1/Agents/%1$s/Visitors/%2$s/ServiceSessions/%3$s/Messages";

    /**
     * Contains no specifier, so it can be used as-is without String.format.
     */
    public static final String GET_CURRENT_SESSION_URL ="/v1/Agents/me/Visitors";

    /**
     * Formatting ("v1", 42) gives "/v1/Agents/me/Visitors/v1/MarkReadTag?lastSeqId=42"; %2$s
     * accepts the number because it is rendered as text.
     */
    public static final String POST_SESSION_MSG_MARKREADTAG_URL = "/v1/Agents/me/Visitors/%1$s/MarkReadTag?lastSeqId=%2$s";

    /**
     * Page 1 and page size 15 are fixed in the literal, so no argument can change them.
     */
    public static final String GET_AGENTS_URL = "/v1/Agents/me/Agents?page=1&per_page=15";

    /**
     * Takes a single argument, the tenant id.
     */
    public static final String GET_MANAGER_AGENTS_URL = "/v1/tenants/%s/agents";

    /**
     * The '?' is already in the template, so the second argument must be the query without a
     * leading '?', or the result contains "??".
     */
    public static final String USER_WAIT_QUEUES_URL = "/v1/tenants/%1$s/queues?%2$s";
    /**
     * The annotation makes every use of the constant below compile with a deprecation warning.
     */
    @Deprecated
    public static final String USER_WAIT_QUEUES_SEARCH_URL = "/v1/Tenant/me/Agents/me/UserWaitQueues/search?%s";
    /**
     * Has no version prefix, unlike most paths here.
     */
    public static final String SD_USER_WAIT_URL = "/waitings?%s";

    /**
     * Arguments are tenant, service session and query string, in that order.
     */
    public static final String GET_SESSION_MESSAGES = "/tenants/%1$s/servicesessions/%2$s/messages?%3$s";

    public static final String GET_AGENT_MESSAGES_NEW = "/v1/Agents/me/RemoteAgentUsers/%1$s/Messages?%2$s";

    /**
     * Arguments are agent id, remote agent id and query string.
     */
    public static final String GET_AGENT_REMOTE_MESSAGES = "/v1/agents/%1$s/remote-agents/%2$s/messages?%3$s";

    public static final String POST_AGENTMSGS_MARKREADTAGNEW = "/v1/Agents/me/RemoteAgentUser/%1$s/MarkReadTagNew";

    public static final String UPLOAD_FILE_URL = "/v1/Tenant/me/MediaFiles";

    public static final String DELETE_WAIT_USER_URL = "/v1/Tenant/me/Agents/me/UserWaitQueues/%s";

    /**
     * Same path as GET_AGENT_REMOTE_MESSAGES but without the query part.
     */
    public static final String POST_AGENT_MESSAGE_URL = "/v1/agents/%1$s/remote-agents/%2$s/messages";

    /**
     * Identical to PUT_USERDETAILS; only the constant name differs.
     */
    public static final String GET_USERDETAILS = "/v1/Tenant/VisitorUsers/%s";

    public static final String PUT_USERDETAILS = "/v1/Tenant/VisitorUsers/%s";

    /**
     * Identical to MANAGE_HISTORY_SESSION.
     */
    public static final String HISTORY_SESSION_URL = "/v1/Tenant/me/ServiceSessionHistorys?%s";

    public static final String GET_CUSTOMERTAG = "/v1/crm/tenants/%1$s/visitors/%2$s/tags";

    public static final String POST_STOPSESSION = "/v1/Agents/me/Visitors/%1$s/ServiceSessions/%2$s/Stop";

    public static final String POST_MANAGER_STOPSESSION = "/v1/tenants/%1$s/servicesessions/%2$s/stop";


    public static final String PUT_USER_TAG ="/v1/Tenant/VisitorUsers/%1$s/VisitorUserTags/%2$s";

    public static final String GET_CREATE_SERVICE_SESSION ="/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/%1$s/CreateServiceSession";

    public static final String POST_TRANSFER_SESSION = "/v1/Tenants/me/Agents/me/Scheduler/Transfer";

    public static final String POST_MANAGER_TRANSFER_SESSION ="/v1/tenants/%1$s/servicesessions/%2$s/agents/%3$s/transfer";

    /**
     * %2$d and %3$d need integral arguments such as Integer or Long, and a String there throws
     * IllegalFormatConversionException. Formatting ("g", 5, 20, "t") gives
     * "/v1/Tenant/me/ChatGroup/g/Messages?fromSeqId=5&size=20&_=t".
     */
    public static final String GET_CHAT_GROUP_MESSAGE = "/v1/Tenant/me/ChatGroup/%1$s/Messages?fromSeqId=%2$d&size=%3$d&_=%4$s";

    /**
     * Identical to PUT_TENANTS_AGENT_ME.
     */
    public static final String GET_TENANTS_AGENT_ME = "/v1/Tenants/me/Agents/me";

    public static final String PUT_TENANTS_AGENT_ME = "/v1/Tenants/me/Agents/me";

    public static final String PUT_AGENT_ME = "/v1/Agents/%s";

    //坐席切换状态
    public static final String PUT_AGENT_STATE = "/v1/tenants/%1$s/agents/%2$s/state?agentState=%3$s";


    /**
     * The fromMobile=true flag is fixed in the literal, and no arguments are taken.
     */
    public static final String GET_LOGOUT = "/v2/logout?fromMobile=true";

    // sent out eval invitation
    public static final String POST_EVAL_INVITE_URL = "/tenants/%s/serviceSessions/%s/inviteEnquiry";

    // get status of the eval invitation
    public static final String GET_EVAL_STATUS_URL = "/tenants/%s/serviceSessions/%s/enquiryStatus";

    //技能组列表
    public static final String GET_SKILLGROUP_URL = "/v1/AgentQueue";
    // 具有该技能组的在线坐席列表
    public static final String GET_AGENT_SKILLGROUP_URL = "/v1/tenants/%1$s/agents/%2$s/skillgroups";
    // 该企业所有技能组
    public static final String GET_ALL_AGENT_SKILLGROUP_URL = "/v1/tenants/%1$s/skillgroups";
    //技能组转移
    public static final String PUT_TRANSFER_SKILLGROUP_URL = "/v1/ServiceSession/%s/AgentQueue/%s";

    /**
     * Arguments are tenant, service session and queue id.
     */
    public static final String POST_MANAGER_TRANSFER_SKILLGROUP_URL = "/v1/tenants/%1$s/servicesessions/%2$s/agentqueues/%3$s";

    //渠道获取账号设置
    public static final String GET_TENANT_OPTIONS_URL = "/tenants/%s/options";

    public static final String GET_TENANT_URL = "/tenants/%s";

    /**
     * The 0 is part of the literal, so only the tenant id varies.
     */
    public static final String GET_CATEGORY_TREE_URL = "/v1/Tenants/%s/ServiceSessionSummaries/0/tree";

    public static final String SESSION_SUMMARY_URL = "/v1/Tenants/%1$s/ServiceSessions/%2$s/ServiceSessionSummaryResults";

    /**
     * Uses the same tenant and session argument order as SESSION_SUMMARY_URL.
     */
    public static final String SESSION_COMMENT_URL = "/tenants/%1$s/serviceSessions/%2$s/comment";

    /**
     * Contains no specifier.
     */
    public static final String GET_IM_USER = "/v1/tenantapp/imUser";

    //排队预约
    public static final String POST_PRE_SCHEDULE = "/Tenants/%1$s/Agents/%2$s/PreSchedule/Ack?answer=%3$s";

    public static final String GET_INIT_DATA = "/home/initdata";
    /**
     * %d needs an integral tenant id, for example (123, "x") gives "/tenants/123/options/x".
     * Passing a String as the first argument throws IllegalFormatConversionException.
     */
    public static final String OPTION_OPTIONNAME = "/tenants/%d/options/%s";
    /**
     * The two plain %s are filled in order: user id, then query string.
     */
    public static final String USERS_ACTIVITIES = "/users/%s/activities?%s";

    /**
     * Same argument order as USERS_ACTIVITIES, under the /v2 prefix.
     */
    public static final String PUT_USERS_ACTIVITIES = "/v2/users/%s/activities?%s";
    public static final String TECH_CHANNEL = "/channels";

    // 常用语
    public final static String ALL_PHRASE_URL = "/v1/organs/easemob/tenants/%s/commonphrases?systemOnly=false&buildChildren=true&buildCount=true";
    /**
     * COMMON_PHRASE_ITEM_URL is this path plus the phrase id as a second argument.
     */
    public final static String COMMON_PHRASE_URL = "/v1/organs/easemob/tenants/%s/commonphrases";
    public final static String COMMON_PHRASE_ITEM_URL = "/v1/organs/easemob/tenants/%1$s/commonphrases/%2$s";

    // 首页统计接口集
    public final static String MANAGE_CURRENT_SERVICE_SESSION_COUNT = "/daas/internal/session/today/processing";
    /**
     * The statistics paths without a specifier take no arguments and are used verbatim.
     */
    public final static String MANAGE_TO_DAY_NEW_SERVICE_SESSION_COUNT = "/daas/internal/session/today/total";
    public final static String MANAGE_CURRENT_ONLINE_AGENT_COUNT = "/daas/internal/agent/online";
    public final static String MANAGE_TODAY_TOTAL_MESSAGE_COUNT = "/daas/internal/message/today/total";
    public final static String MANAGE_CURRENT_DAY_SERVICE_SESSION_COUNT_GROUP_BY_AGENT = "/daas/internal/agent/kpi/session/today";
    /**
     * Arguments are begin time, end time, interval and tenant id. String.format does no URL
     * encoding, so the values are inserted exactly as given.
     */
    public final static String MANAGE_SESSION_TREND = "/daas/internal/session/trend?beginDateTime=%1$s&endDateTime=%2$s&dateInterval=%3$s&tenantId=%4$s";
    /**
     * Same four arguments, in the same order, as MANAGE_SESSION_TREND.
     */
    public final static String MANAGE_MESSAGE_TREND = "/daas/internal/message/trend?beginDateTime=%1$s&endDateTime=%2$s&dateInterval=%3$s&tenantId=%4$s";

    // 实时会话
    public final static String MANAGE_CURRENT_SESSION = "/v1/tenants/%1$s/servicesessioncurrents?%2$s";
    /**
     * Page and size are placed as given, after the tenant and session arguments.
     */
    public final static String MANAGE_CURRENT_SESSION_MSGS = "/tenants/%1$s/servicesessions/%2$s/messages?page=%3$s&size=%4$s";
    /**
     * Same path as HISTORY_SESSION_URL.
     */
    public final static String MANAGE_HISTORY_SESSION = "/v1/Tenant/me/ServiceSessionHistorys?%s";

    // 工作统计
    public final static String MANAGE_SESSION_WORKLOAD = "/daas/internal/session/wl/total?%1$s"; //企业-工作量
    public final static String MANAGE_WORKLOAD_AGENT = "/daas/internal/agent/kpi/wl?%1$s";  //企业-工作量-坐席

    public final static String MANAGE_WORKQUANLITY_TOTAL = "/daas/internal/session/wq/total?%1$s";//企业-工作质量
    public final static String MANAGE_WORKQUALITY_AGENT = "/daas/internal/agent/kpi/wq?%1$s";//企业-工作质量-坐席

    public final static String MANAGE_WORKLOAD_TREND_TOTAL = "/daas/internal/session/trend/total?%1$s";//工作量-会话趋势
    public final static String MANAGE_WORKLOAD_SESSION_TAG = "/daas/internal/session/dist/session/tag?%1$s";//工作量-会话标签分布
    /**
     * Filled like the other single-query templates; only the path segment differs.
     */
    public final static String MANAGE_WORKLOAD_DIST_MESSAGECOUNT = "/daas/internal/session/dist/message/count?%1$s";//工作量-会话消息重数分布
    public final static String MANAGE_WORKLOAD_DIST_SESSIONTIME = "/daas/internal/session/dist/session/time?%1$s";//工作量-会话时长分布
    public final static String MANAGE_WORKMAN_DIST_VISITORMARK = "/daas/internal/session/dist/vm?%1$s";//工作质量-访客平均评价分析
    public final static String MANAGE_WORKMAN_DIST_EFFECTIVE = "/daas/internal/session/dist/effective?%1$s";//工作质量-有效会话率
    public final static String MANAGE_WORKMAN_DIST_FIRSTRESTIME = "/daas/internal/session/dist/response/first?%1$s";//工作质量-首次响应时长分析
    public final static String MANAGE_WORKMAN_DIST_AVGRESTIME = "/daas/internal/session/dist/response/avg?%1$s";//工作质量-平均响应时长

    /**
     * The visitor templates follow the same single-query-string pattern.
     */
    public final static String MANAGE_VISITOR_TOTAL = "/daas/internal/visitor/total?%1$s";//访客统计-访客量
    public final static String MANAGE_VISITOR_TREND = "/daas/internal/visitor/trend?%1$s";//访客统计-访客趋势
    public final static String MANAGE_VISITOR_COUNT = "/daas/internal/visitor/count?%1$s";//访客统计-每日实时访客量

    // for ticket api
    public final static String TICKETS_URL = "/tenants/%1$s/projects/%2$s/tickets?%3$s";
    /**
     * Arguments are tenant, project, ticket, assignee and query string, in that order.
     */
    public final static String PUT_TICKET_ASSIGNEE = "/tenants/%1$s/projects/%2$s/tickets/%3$s/assign/%4$s?%5$s";
    public static final String GET_PROJECT_ID_URL = "/tenants/%1$s/projects?%2$s";
    /**
     * Takes the same five arguments as PUT_TICKET_ASSIGNEE, with "assignee" in place of "assign".
     */
    public final static String DEL_TICKET_ASSIGNEE = "/tenants/%1$s/projects/%2$s/tickets/%3$s/assignee/%4$s?%5$s";
    public final static String GET_TICKET_STATUS = "/tenants/%1$s/projects/%2$s/status?%3$s";
    public final static String PUT_TICKET_STATUS = "/tenants/%1$s/projects/%2$s/tickets/%3$s?%4$s";
    /**
     * Size 1000 and page 0 are fixed, so at most 1000 comments come back in one request.
     */
    public static final String GET_TICKET_COMMENTS = "/tenants/%1$s/projects/%2$s/tickets/%3$s/comments?size=1000&page=0";
    public static final String TICKET_COMMENT_SEND = "/tenants/%1$s/projects/%2$s/tickets/%3$s/comments";
    /**
     * The status ids go in as a single argument, so several ids must already be joined into one
     * string.
     */
    public static final String TICKET_GET_TICKET_COUNTS_BY_STATUSID = "/tenants/%1$s/projects/%2$s/tickets/count?statusIds=%3$s&agentUserId=%4$s";
    /**
     * Uses a "/v1/tickets" prefix, unlike the other ticket paths.
     */
    public static final String TICKET_GET_UNASSIGNED_TICKET_COUNTS="/v1/tickets/tenants/%1$s/projects/%2$s/tickets/unassignee/count";
    /**
     * Has no query part.
     */
    public final static String TICKET_ASSIGNEE_BATCH = "/tenants/%1$s/projects/%2$s/tickets/action";

    //注册相关
    public static final String POST_SEND_SMSVERIFYCODE = "/sendSmsVerifyCode";
    /**
     * The registration paths take no arguments and have no version prefix.
     */
    public static final String POST_IMG_VERIFYCODE = "/imgVerifyCode";
    public static final String POST_REGISTER = "/register";
    public static final String POST_FORGOT = "/forgotPassword";
    public static final String POST_RECOVERY_PWD = "/recoveryPassword";

    /**
     * Arguments are tenant, waiting entry and agent id.
     */
    public static final String POST_TRANSFER_WAIT_ACCESS_AGENT = "/v1/tenants/%1$s/queues/unused/waitings/%2$s/assign/agents/%3$s";//指定坐席接入
    /**
     * Same as POST_TRANSFER_WAIT_ACCESS_AGENT, except the third argument is a queue id.
     */
    public static final String POST_TRANSFER_WAIT_ACCESS_QUEUES = "/v1/tenants/%1$s/queues/unused/waitings/%2$s/assign/queues/%3$s";//指定技能组接入
    /**
     * Takes tenant and waiting entry only.
     */
    public static final String POST_WAIT_ABORT = "/v1/tenants/%1$s/queues/unused/waitings/%2$s/abort";//排队移除


    public static final String GET_CUSTOMER_DETAILINFO = "/v1/crm/tenants/%1$s/visitors/%2$s/customer_detailinfo";
    /**
     * The second argument is a customer id, whereas GET_CUSTOMER_DETAILINFO takes a visitor id.
     */
    public static final String PUT_CUSTOMER_DETAILINFO = "/v1/crm/tenants/%1$s/customers/%2$s";

    //撤回消息
    public static final String PUT_RECALL_MESSAGE = "/v1/tenants/%1$s/servicesessions/%2$s/messages/%3$s/recall";

    //坐席获取所有坐席
    public static final String GET_OTHER_AGENTS = "/v1/Admin/Agents?page=0&size=3000";

    //监控相关接口
    public final static String GET_MONITOR_AGENT_STATUS = "/daas/internal/monitor/agent/status/dist";
    /**
     * The monitor paths in this group take no arguments.
     */
    public final static String GET_MONITOR_AGENT_LOAD = "/daas/internal/monitor/agent/load";
    public final static String GET_MONITOR_WAIT_COUNT = "/daas/internal/monitor/wait/count";
    public final static String GET_MONITOR_SESSION_TOTAL = "/daas/internal/monitor/session/total";
    public final static String GET_MONITOR_VISITOR_TOTAL = "/daas/internal/monitor/visitor/total";
    public final static String GET_MONITOR_QUALITY_TOTAL = "/daas/internal/monitor/quality/total";

    /**
     * The paths in this list come in pairs that differ only in the fixed objectType value, O_AGENT
     * or O_GROUP; top=true is fixed in every one of them.
     */
    public final static String GET_MONITOR_LIST_SESSION_START_AGENT = "/daas/internal/monitor/list/session/start?top=true&objectType=O_AGENT";
    public final static String GET_MONITOR_LIST_SESSION_START_GROUP = "/daas/internal/monitor/list/session/start?top=true&objectType=O_GROUP";
    public final static String GET_MONITOR_LIST_FIRST_RESPONSE_AGENT = "/daas/internal/monitor/list/first/response?top=true&objectType=O_AGENT";
    public final static String GET_MONITOR_LIST_FIRST_RESPONSE_GROUP = "/daas/internal/monitor/list/first/response?top=true&objectType=O_GROUP";
    public final static String GET_MONITOR_LIST_VISITOR_MARK_AGENT = "/daas/internal/monitor/list/visitor/mark?top=true&objectType=O_AGENT";
    public final static String GET_MONITOR_LIST_VISITOR_MARK_GROUP = "/daas/internal/monitor/list/visitor/mark?top=true&objectType=O_GROUP";
    public final static String GET_MONITOR_LIST_RESPONSE_TIME_AGENT = "/daas/internal/monitor/list/response/time?top=true&objectType=O_AGENT";
    public final static String GET_MONITOR_LIST_RESPONSE_TIME_GROUP = "/daas/internal/monitor/list/response/time?top=true&objectType=O_GROUP";

    //坐席获取消息概况
    public static final String GET_NOTICE_UNREAD_COUNT = "/v1/tenants/%1$s/agents/%2$s/feed/info?type=all&type=agent&type=system";

    /**
     * Takes only the tenant id.
     */
    public static final String POST_VISITORS = "/v1/tenants/%s/visitors";
    public static final String POST_CRM_LINKS = "/v1/crm/tenants/%1$s/agents/%2$s/links";
    /**
     * Arguments are filled positionally, even though only one is used.
     */
    public static final String GET_EXPIRE_INFO = "/v1/tenants/%1$s/expire_info";

    /**
     * Identical path to UPLOAD_FILE_URL.
     */
    public static final String POST_UPLOAD_AGENT_AVATAR = "/v1/Tenant/me/MediaFiles";

    // 会话的访客附加信息（ip、地区、userAgent 等）
    public static final String GET_SESSION_EXTRA_INFO = "/v1/tenants/%1$s/servicesessions/%2$s/attributes?names=ip%%2Cregion%%2CuserAgent%%2Creferer%%2Cequipment%%2Csystem%%2Cversion%%2CcarrierOperator";

    //获取坐席绑定的客户列表
    public static final String GET_AGENT_CUSTOMERS_INFO = "/v1/crm/tenants/%1$s/agents/%2$s/customers?%3$s";
    //获取客服的标签
    public static final String GET_USER_TAGS = "/v1/Admin/UserTags?page=1&per_page=10000";
    //客户搜索
    public final static String POST_AGENT_CUSTOMERS_INFO = "/customers/_search";

    //表情包
    public final static String GET_EMOJ_PACKAGES = "/v1/emoj/tenants/%1$s/packages";
    /**
     * Takes only the tenant id, like GET_EMOJ_PACKAGES.
     */
    public final static String GET_EMOJ_FILES = "/v1/emoj/tenants/%1$s/files";
    /**
     * Arguments are tenant id, then package id.
     */
    public final static String GET_EMOJ_PACKAGES_FILES = "/v1/emoj/tenants/%1$s/packages/%2$s/files";

    //获取留言创建渠道
    public static final String GET_LEAVE_MSG_CREATE_SOURCE = "/tenants/%1$s/projects/%2$s/create_sources";

    //监控-告警
    public static final String GET_MANAGE_ALARMS = "/v1/monitor/alarms?%1$s";
    /**
     * Takes a single argument and has no version prefix.
     */
    public static final String GET_MANAGE_SESSION_HISTORYS = "/sessionhistorys/%1$s";

    //监控-技能组
    public static final String GET_MONITOR_AGENTQUEUES = "/v1/monitor/agentqueues";

    //监控-技能组下的坐席
    public static final String GET_MONITOR_AGENTUSERS_BY_QUEUEID = "/v1/monitor/agentusers?queueId=%1$s";

    //获取预测消息
    public static final String GET_MESSAGE_PREDICT = "/v1/webimplugin/servicesessions/%1$s/messagePredict";

    //获取列定义下的级联列定义列表
    public static final String GET_COLUMNDEFINITIONS = "/v1/crm/tenants/%1$s/columndefinitions/%2$s/cascadecolumns?cascadeColumnNodeIds=%3$s";

    //获取树形多级联动
    public final static String GET_COLUMNDEFINITIONS_CHILDREN = "/v1/crm/tenants/%1$s/columndefinitions/%2$s/cascadecolumns/%3$s/children?systemOnly=false";

    //获取自定义字段
    public static final String GET_CUSTOM_INFO_PARAM = "/v1/Tenants/me/Agents/me/customInfoParam?visitorId=%s";
}
