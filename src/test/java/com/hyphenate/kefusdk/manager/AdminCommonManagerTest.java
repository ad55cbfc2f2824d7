/*
 * Verifies that each statistics call of AdminCommonManager requests its own path with the expected
 * query and passes the reply body back unchanged. The check helper runs one call twice against the
 * same path: first with a success reply, then with a 500 reply that must come back as error 500.
 * Every call is adapted to the one-argument Job shape, so a single helper covers calls that take
 * no arguments, time ranges, screen objects or paging. A login runs before each test, and the
 * trend queries carry its tenant, 77. A null screen must end in error -1.
 */
package com.hyphenate.kefusdk.manager;

import static org.junit.Assert.assertEquals;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.kefusdk.entity.option.VisitorsScreenEntity;
import com.hyphenate.kefusdk.entity.option.WorkloadScreenEntity;
import com.hyphenate.kefusdk.entity.option.WorkmanshipScreenEntity;
import com.hyphenate.kefusdk.manager.manager.AdminCommonManager;

import org.junit.Before;
import org.junit.Test;

public class AdminCommonManagerTest extends KefuServerTest {
    private final AdminCommonManager admin = AdminCommonManager.getInstance();

    /**
     * Job lets method references and lambdas with different parameters share one shape that only
     * takes the callback.
     */
    private interface Job {
        void run(HDDataCallBack<String> callback);
    }

    @Before
    public void logIn() throws Exception {
        login();
    }

    /** Runs the job against a reply at path and checks the query it sent and that it hands the reply back. */
    private void check(String path, String query, Job job) throws Exception {
        reply(path, "{\"count\":4}");
        Result<String> result = new Result<>();
        job.run(result);
        // The path is the assertion message, so a failure names the endpoint.
        assertEquals(path, "{\"count\":4}", result.get());
        // A null expectation means no query string was sent, since OkHttp returns null for the
        // encoded query of a URL without one.
        assertEquals(path, query, request(path).getRequestUrl().encodedQuery());
        // Re-registering the same path with a 500 reply then checks that the same call reports
        // status 500 as its error.
        reply(path, 500, "{}");
        Result<String> failed = new Result<>();
        job.run(failed);
        assertEquals(path, 500, failed.await().error);
    }

    @Test
    public void todayCountsAndTrendsAreAskedForAndHandedBack() throws Exception {
        // The today counts take no arguments and send no query at all.
        check("/daas/internal/session/today/total", null, admin::getTodayNewServiceSessionCount);
        check("/daas/internal/session/today/processing", null, admin::getCurrentServiceSessionCount);
        check("/daas/internal/agent/online", null, admin::getCurrentOnlineAgentCount);
        check("/daas/internal/message/today/total", null, admin::getTodayTotalMessageCount);
        check("/daas/internal/agent/kpi/session/today", null, admin::getCurrentDayServiceSessionCountGroupByAgent);
        // The trend calls send the begin time, end time and interval they are given, followed by
        // the tenant id 77 of the logged-in agent.
        check("/daas/internal/session/trend", "beginDateTime=1&endDateTime=2&dateInterval=1d&tenantId=77", cb -> admin.getSessionTrend(1, 2, "1d", cb));
        check("/daas/internal/message/trend", "beginDateTime=1&endDateTime=2&dateInterval=1h&tenantId=77", cb -> admin.getMessageTrend(1, 2, "1h", cb));
    }

    @Test
    public void workloadFiguresAskWithTheirScreenQuery() throws Exception {
        WorkloadScreenEntity screen = new WorkloadScreenEntity();
        screen.setCurrentTimeInfo(10, 20);
        TechChannel channel = new TechChannel();
        channel.techChannelId = 6;
        screen.setCurrentTechChannel(channel);
        screen.setAgentUserId("agent-2");
        // The screen turns into parameters in a fixed order: times 10 and 20, channel 6, agent-2,
        // and sessionTag=all, since no tag ids were set.
        String query = "beginDateTime=10&endDateTime=20&channelId=6&agentId=agent-2&sessionTag=all";
        check("/daas/internal/session/wl/total", query, cb -> admin.getStatisticsWorkload(screen, cb));
        check("/daas/internal/session/trend/total", query, cb -> admin.getWorkloadTrendTotal(screen, cb));
        check("/daas/internal/session/dist/session/tag", query, cb -> admin.getWorkloadSessionTag(screen, cb));
        check("/daas/internal/session/dist/message/count", query, cb -> admin.getWorkloadDistMessageCount(screen, cb));
        check("/daas/internal/session/dist/session/time", query, cb -> admin.getWorkloadDistSessionTime(screen, cb));
        // The paged form puts page=2 and pageSize=15 ahead of the screen's own parameters.
        check("/daas/internal/agent/kpi/wl", "page=2&pageSize=15&" + query, cb -> admin.getStatisticsWorkloadAgent(screen, 2, 15, cb));

        Result<String> noScreen = new Result<>();
        admin.getStatisticsWorkload(null, noScreen);
        // A null screen comes back as error -1.
        assertEquals(-1, noScreen.await().error);
    }

    @Test
    public void workQualityFiguresAskWithTheirScreenQuery() throws Exception {
        WorkmanshipScreenEntity screen = new WorkmanshipScreenEntity();
        screen.setCurrentTimeInfo(10, 20);
        screen.setCurrentTagIds("3,4");
        // With tag ids set, the comma-separated list becomes the sessionTag value, and no channel
        // or agent parameters appear.
        String query = "beginDateTime=10&endDateTime=20&sessionTag=3,4";
        check("/daas/internal/session/wq/total", query, cb -> admin.getStatisticsWorkQualityTotal(screen, cb));
        check("/daas/internal/session/dist/vm", query, cb -> admin.getWorkmanDistVisitorMark(screen, cb));
        check("/daas/internal/session/dist/effective", query, cb -> admin.getWorkmanDistEffective(screen, cb));
        check("/daas/internal/session/dist/response/first", query, cb -> admin.getWorkmanDistFirstResTime(screen, cb));
        check("/daas/internal/session/dist/response/avg", query, cb -> admin.getWorkmanDistAvgResTime(screen, cb));
        check("/daas/internal/agent/kpi/wq", "page=1&pageSize=10&" + query, cb -> admin.getStatisticWorkQualityAgent(screen, 1, 10, cb));

        Result<String> noScreen = new Result<>();
        admin.getWorkmanDistEffective(null, noScreen);
        assertEquals(-1, noScreen.await().error);
    }

    @Test
    public void visitorFiguresAskWithTheirScreenQuery() throws Exception {
        VisitorsScreenEntity screen = new VisitorsScreenEntity();
        screen.setCurrentTimeInfo(10, 20);
        // queryType=V_ORIGINTYPE is sent even though the test never sets it on the screen.
        String query = "beginDateTime=10&endDateTime=20&queryType=V_ORIGINTYPE";
        check("/daas/internal/visitor/total", query, cb -> admin.getManageVisitorTotal(screen, cb));
        check("/daas/internal/visitor/trend", query, cb -> admin.getManageVisitorTrend(screen, cb));
        check("/daas/internal/visitor/count", "page=3&pageSize=5&" + query, cb -> admin.getManageVisitorCount(screen, 3, 5, cb));

        Result<String> noScreen = new Result<>();
        // A null screen gives -1 here too; page 0 shows that the page number plays no part in that
        // error.
        admin.getManageVisitorCount(null, 0, 5, noScreen);
        assertEquals(-1, noScreen.await().error);
        Result<String> noTrendScreen = new Result<>();
        admin.getManageVisitorTrend(null, noTrendScreen);
        assertEquals(-1, noTrendScreen.await().error);
    }
}
