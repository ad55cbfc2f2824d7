/*
 * Covers the ticket workflow of LeaveMessageManager: loading the project and its statuses, listing
 * tickets with a filter, counting them, and assigning and unassigning them. It also covers reading
 * and sending comments with an uploaded attachment, changing a ticket's status, and listing create
 * sources. Before each test the agent logs in, and the manager caches project 5 and the three
 * statuses 11, 12 and 13. Later paths are built under that project, and status ids are chosen by
 * position in that cached list. Queries identify the logged-in agent as agent-1 of tenant 77 with
 * roles admin,agent. Empty or malformed replies are expected to end in error -1.
 */
package com.hyphenate.kefusdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.FileEntity;
import com.hyphenate.kefusdk.entity.option.LeaveMessageConfigEntity;
import com.hyphenate.kefusdk.entity.user.HDBaseUser;
import com.hyphenate.kefusdk.gsonmodel.ticket.CreateSourceResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.LeaveMessageResponse;
import com.hyphenate.kefusdk.gsonmodel.ticket.TicketCommentsResponse;
import com.hyphenate.kefusdk.manager.main.LeaveMessageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

public class LeaveMessageManagerTest extends KefuServerTest {
    /**
     * Path prefix for project 5 of tenant 77, the project that setup loads.
     */
    private static final String PROJECT = "/tenants/77/projects/5";
    private final LeaveMessageManager tickets = LeaveMessageManager.getInstance();
    /**
     * Ticket 21, whose id and assignee agent-2 form the assign and unassign paths below.
     */
    private final LeaveMessageResponse.EntitiesBean ticket =
            new Gson().fromJson("{\"id\":21,\"assignee\":{\"id\":\"agent-2\"}}", LeaveMessageResponse.EntitiesBean.class);
    /**
     * The agent that tickets are assigned to; it is parsed in setup.
     */
    private HDBaseUser otherAgent;

    @Before
    public void loginAndLoadTheProject() throws Exception {
        login();
        reply("/tenants/77/projects", "{\"entities\":[{\"id\":5}]}");
        // The statuses live under project 5, the id the first call returns, so project loading
        // runs before the status call.
        reply(PROJECT + "/status", "{\"numberOfElements\":3,\"entities\":[{\"id\":11},{\"id\":12},{\"id\":13,\"name\":\"open\"}]}");
        Result<Long> project = new Result<>();
        tickets.getProjectIds(project);
        assertEquals(5L, (long) project.get());
        Result<String> status = new Result<>();
        tickets.getTicketStatus(status);
        status.get();
        otherAgent = new Gson().fromJson("{\"userId\":\"agent-2\",\"tenantId\":77,\"roles\":\"agent\"}", HDBaseUser.class);
    }

    @Test
    public void projectAndStatusesAreLoadedAndCached() throws Exception {
        // The trailing question mark picks out the project listing request together with its
        // query, not the status request made under project 5.
        RecordedRequest projects = request("/tenants/77/projects?");
        assertEquals("tenantId=77&userId=agent-1&userRoles=admin,agent", projects.getRequestUrl().query());
        // All three statuses are cached, in the order the server listed them.
        assertEquals(3, tickets.getTicketstatusResponseEntityBean().size());
        assertEquals("open", tickets.getTicketstatusResponseEntityBean().get(2).getName());

        reply("/tenants/77/projects", "{\"entities\":[]}");
        Result<Long> none = new Result<>();
        tickets.getProjectIds(none);
        // A reply with no projects comes back as error -1.
        assertEquals(-1, none.await().error);
    }

    @Test
    public void ticketsAreListedWithTheFilterAsTheirQuery() throws Exception {
        reply(PROJECT + "/tickets", "{\"entities\":[{\"id\":21},{\"id\":22,\"status\":{\"id\":12},\"creator\":{\"name\":\"Vic\"}}]}");
        LeaveMessageConfigEntity filter = new LeaveMessageConfigEntity();
        filter.customMode = true;
        // The filter's indexes become concrete values in the query checked below: status index 1
        // becomes statusId=12, agent index 1 becomes assigned=1 with agentIds=agent-1, and origin
        // index 2 becomes originType=app.
        filter.statusIdIndex = 1;
        filter.selectedAgentIndex = 1;
        filter.originTypeIndex = 2;
        filter.currentTimeInfo.setStartTime(100);
        filter.currentTimeInfo.setEndTime(200);
        filter.createSourceId = 3;
        Result<LeaveMessageResponse> list = new Result<>();
        tickets.getTicketsList(1, filter, list);
        assertEquals("Vic", list.get().getEntities().get(1).getCreator().getName());
        // Page 1 is sent with size 20; an empty ticketId and visitorName are still sent, and the
        // comma in the sort value is encoded as %2C.
        assertEquals("tenantId=77&userId=agent-1&userRoles=admin,agent&page=1&size=20&ticketId=&sort=createdAt%2Cdesc&assigned=1"
                        + "&agentIds=agent-1&statusId=12&visitorName=&originType=app&startTime=100&endTime=200&createSourceId=3",
                request(PROJECT + "/tickets?").getRequestUrl().encodedQuery());

        reply(PROJECT + "/tickets", "");
        Result<LeaveMessageResponse> empty = new Result<>();
        tickets.getTicketsList(0, new LeaveMessageConfigEntity(), empty);
        // An empty reply body gives error -1, with the default filter on page 0.
        assertEquals(-1, empty.await().error);
    }

    @Test
    public void countsAskForTheirStatuses() throws Exception {
        reply(PROJECT + "/tickets/count", "7");
        reply("/v1/tickets/tenants/77/projects/5/tickets/unassignee/count", "2");
        // The expected statusIds for each call: pending uses the first cached status (11), solved
        // the second (12) and open the third (13), all current tickets use every status, and the
        // last call passes "12,13" as given.
        String[] expected = {"11", "12", "13", "11,12,13", "12,13"};
        for (int i = 0; i < expected.length; i++) {
            Result<String> count = new Result<>();
            switch (i) {
                case 0: tickets.getPendingTicketsCount(count); break;
                case 1: tickets.getSolvedTicketsCount(count); break;
                case 2: tickets.getOpenTicketsCount(count); break;
                case 3: tickets.getAllCurrentAgentTicketsCount(count); break;
                default: tickets.getTicketCountsByStatusIds("12,13", count); break;
            }
            assertEquals("7", count.get());
            // All five calls share one count path, and each adds the logged-in agent as
            // agentUserId.
            assertEquals("statusIds=" + expected[i] + "&agentUserId=agent-1", request(PROJECT + "/tickets/count").getRequestUrl().query());
        }
        Result<String> unassigned = new Result<>();
        tickets.getUnassignedTicketCounts(unassigned);
        // The unassigned count uses its own path outside the project prefix.
        assertEquals("2", unassigned.get());
    }

    @Test
    public void agentsAreListedAndTicketsAssignedAndUnassigned() throws Exception {
        reply("/v1/Admin/Agents", "{\"content\":[{\"userId\":\"agent-2\",\"nicename\":\"Bo\"},{\"userId\":\"agent-3\"}]}");
        Result<List<HDBaseUser>> agents = new Result<>();
        tickets.getOtherAgents(agents);
        assertEquals("Bo", agents.get().get(0).getNicename());
        reply("/v1/Admin/Agents", "{}");
        Result<List<HDBaseUser>> noAgents = new Result<>();
        tickets.getOtherAgents(noAgents);
        // A reply without a content list gives error -1.
        assertEquals(-1, noAgents.await().error);

        reply(PROJECT + "/tickets/21/assign/agent-2", "{\"id\":21,\"assignee\":{\"id\":\"agent-2\"}}");
        Result<LeaveMessageResponse.EntitiesBean> assigned = new Result<>();
        tickets.putTicketTask(otherAgent, ticket, assigned);
        assertEquals("agent-2", assigned.get().getAssignee().getId());
        // The assignment query names the target agent (agent-2, roles agent), not the logged-in
        // one.
        assertEquals("userId=agent-2&tenantId=77&userRoles=agent", request(PROJECT + "/tickets/21/assign/agent-2").getRequestUrl().query());

        reply(PROJECT + "/tickets/21/assignee/agent-2", "{\"id\":21}");
        Result<LeaveMessageResponse.EntitiesBean> unassigned = new Result<>();
        tickets.deleteTicketAssignee(ticket, unassigned);
        assertEquals(21, unassigned.get().getId());
        // Unassigning sends a DELETE to a path built from the ticket's current assignee id,
        // agent-2.
        assertEquals("DELETE", request(PROJECT + "/tickets/21/assignee/agent-2").getMethod());

        reply(PROJECT + "/tickets/action", "{}");
        Result<String> batchAssigned = new Result<>();
        tickets.batAssignTicketAssignee(otherAgent, Arrays.asList(21L, 22L), batchAssigned);
        batchAssigned.get();
        // A batch assignment posts an action of type assign with the target's userId and the
        // ticket ids.
        assertEquals("{\"type\":\"assign\",\"userId\":\"agent-2\",\"ticketIds\":[21,22]}", request(PROJECT + "/tickets/action").getBody().readUtf8());
        Result<String> batchDeleted = new Result<>();
        tickets.batDeleteTicketAssignee(Collections.singletonList(21L), batchDeleted);
        batchDeleted.get();
        // A batch removal posts type delete_assign with an empty userId.
        assertEquals("{\"type\":\"delete_assign\",\"userId\":\"\",\"ticketIds\":[21]}", request(PROJECT + "/tickets/action").getBody().readUtf8());
    }

    @Test
    public void commentsAreReadAndSentWithAnUploadedFileAndTheStatusChanged() throws Exception {
        reply(PROJECT + "/tickets/21/comments", "{\"entities\":[{},{\"id\":8,\"content\":\"done\"}]}");
        Result<List<TicketCommentsResponse.EntitiesBean>> comments = new Result<>();
        tickets.getTicketComments(ticket, comments);
        assertEquals("done", comments.get().get(1).getContent());
        reply(PROJECT + "/tickets/21/comments", "");
        Result<List<TicketCommentsResponse.EntitiesBean>> none = new Result<>();
        tickets.getTicketComments(ticket, none);
        // An empty comments reply gives error -1.
        assertEquals(-1, none.await().error);

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("png");
        }
        reply("/v1/Tenant/me/MediaFiles", "{\"contentLength\":3,\"url\":\"/files/shot\",\"fileName\":\"shot.png\"}");
        Result<FileEntity> uploaded = new Result<>();
        tickets.sendTicketCommentFile(file.getPath(), uploaded);
        FileEntity attachment = uploaded.get();
        // The remote URL is the server-relative url from the reply, prefixed with the mock
        // server's base address.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/shot", attachment.remoteUrl);
        attachment.type = "image";
        reply(PROJECT + "/tickets/21/comments", "{}");
        Result<String> sent = new Result<>();
        tickets.sendComment("see attached", Collections.singletonList(attachment), ticket, sent);
        sent.get();
        RecordedRequest comment = request(PROJECT + "/tickets/21/comments");
        // The earlier comment reads were GETs on the same path, so recorded requests are skipped
        // until the POST is found.
        while (!comment.getMethod().equals("POST")) {
            comment = request(PROJECT + "/tickets/21/comments");
        }
        JSONObject body = new JSONObject(comment.getBody().readUtf8());
        assertEquals("see attached", body.getString("content"));
        // The comment's creator name, Ann, comes from the logged-in agent.
        assertEquals("Ann", body.getJSONObject("creator").getString("name"));
        assertEquals(attachment.remoteUrl, body.getJSONArray("attachments").getJSONObject(0).getString("url"));
        reply("/v1/Tenant/me/MediaFiles", "{\"url\":\"/files/shot\"}");
        Result<FileEntity> badUpload = new Result<>();
        tickets.sendTicketCommentFile(file.getPath(), badUpload);
        // An upload reply that carries only a url, with no contentLength or fileName, gives error
        // -1.
        assertEquals(-1, badUpload.await().error);

        reply(PROJECT + "/tickets/21", "{\"id\":21}");
        Result<LeaveMessageResponse.EntitiesBean> changed = new Result<>();
        tickets.putTicketStatus(ticket, tickets.getTicketstatusResponseEntityBean().get(1), changed);
        changed.get();
        // The second cached status, id 12, is sent as the only field of the update body.
        assertEquals("{\"status_id\":12}", request(PROJECT + "/tickets/21?").getBody().readUtf8());
    }

    @Test
    public void createSourcesAreListed() throws Exception {
        reply(PROJECT + "/create_sources", "{\"entities\":[{},{},{\"id\":3,\"name\":\"app\"}]}");
        Result<List<CreateSourceResponse.EntitiesBean>> sources = new Result<>();
        // The method name is used as it stands.
        tickets.getgetLeaveMsgCreateSource(sources);
        assertEquals(3, sources.get().get(2).getId());
        reply(PROJECT + "/create_sources", "{\"entities\":3}");
        Result<List<CreateSourceResponse.EntitiesBean>> bad = new Result<>();
        tickets.getgetLeaveMsgCreateSource(bad);
        // A reply whose entities value is not a list gives error -1.
        assertEquals(-1, bad.await().error);
    }
}
