/*
 * Exercises the VisitorManager singleton against the mock server after a login; each test stubs a
 * path, calls one manager method with a Result callback, then checks the value or error and the
 * recorded request. Tenant 77 and agent "agent-1" also appear in paths the manager builds without
 * being given them, so they come from the logged-in session. Most tests end with a malformed or
 * failing reply to show how the error reaches the callback.
 */
package com.hyphenate.kefusdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hyphenate.kefusdk.KefuServerTest;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.kefusdk.entity.UserTag;
import com.hyphenate.kefusdk.entity.option.CustomersCenterScreenEntity;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerEntity;
import com.hyphenate.kefusdk.gsonmodel.customer.CustomerInfoResponse;
import com.hyphenate.kefusdk.gsonmodel.customer.UsersTagEntity;
import com.hyphenate.kefusdk.manager.main.VisitorManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

public class VisitorManagerTest extends KefuServerTest {
    /**
     * One shared instance, held across every test.
     */
    private final VisitorManager visitors = VisitorManager.getInstance();

    @Before
    public void logIn() throws Exception {
        login();
    }

    @Test
    public void aSessionIsCreatedForAVisitor() throws Exception {
        reply("/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/v1/CreateServiceSession", "{\"serviceSessionId\":\"s-5\",\"chatGroupId\":9,\"user\":{\"userId\":\"v1\"}}");
        Result<HDSession> created = new Result<>();
        visitors.getCreateSessionService("v1", created);
        assertEquals("s-5", created.get().getServiceSessionId());
        assertEquals("v1", created.get().getUser().getUserId());
        // A 500 reply reaches the callback as error 500.
        reply("/v1/Tenants/me/Agents/me/ServiceSessions/VisitorUsers/v1/CreateServiceSession", 500, "{}");
        Result<HDSession> failed = new Result<>();
        visitors.getCreateSessionService("v1", failed);
        assertEquals(500, failed.await().error);
    }

    @Test
    public void customerDetailsAreReadWithTheirQuotesRepairedAndWritten() throws Exception {
        // The stored value has HTML-escaped quotes, which the manager turns back into plain
        // quotes.
        reply("/v1/crm/tenants/77/visitors/v1/customer_detailinfo", "{\"status\":\"OK\",\"entity\":{\"customerId\":\"c1\","
                + "\"columnValues\":[{\"columnName\":\"note\",\"values\":[\"say &quot;hi&quot;\"]}]}}");
        Result<CustomerInfoResponse.EntityBean> detail = new Result<>();
        visitors.getCustomerDetailInfo(77, "v1", detail);
        assertEquals("c1", detail.get().getCustomerId());
        assertEquals("[say \"hi\"]", String.valueOf(detail.get().getColumnValues().get(0).getValues()));
        // An OK status with no entity still fails, with error -1.
        reply("/v1/crm/tenants/77/visitors/v1/customer_detailinfo", "{\"status\":\"OK\"}");
        Result<CustomerInfoResponse.EntityBean> none = new Result<>();
        visitors.getCustomerDetailInfo(77, "v1", none);
        assertEquals(-1, none.await().error);

        reply("/v1/crm/tenants/77/customers/c1", "{}");
        Result<String> put = new Result<>();
        // The customer's column is updated with a PUT on the customer's path, carrying the new
        // value.
        visitors.putCustomerDetailInfo(77, "c1", "note", "vip", put);
        put.get();
        RecordedRequest request = request("/v1/crm/tenants/77/customers/c1");
        assertEquals("PUT", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("vip"));
    }

    @Test
    public void aFileIsDownloadedToItsLocalPath() throws Exception {
        // The download URL is relative, and the body is written to the given local path; a path
        // the server lacks gives error 404.
        reply("/files/card.png", "png bytes");
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        Result<String> downloaded = new Result<>();
        visitors.downloadFile(target.getPath(), "/files/card.png", downloaded);
        downloaded.get();
        assertEquals("png bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        Result<String> missing = new Result<>();
        visitors.downloadFile(target.getPath(), "/files/none.png", missing);
        assertEquals(404, missing.await().error);
    }

    @Test
    public void userDetailsAndTagsAreReadAndSet() throws Exception {
        reply("/v1/Tenant/VisitorUsers/v1", "{\"nicename\":\"Vic\",\"phone\":\"123\"}");
        Result<Map<String, Object>> details = new Result<>();
        visitors.getUserDetails("v1", details);
        assertEquals("Vic", details.get().get("nicename"));
        Result<String> put = new Result<>();
        // Only the changed fields go in the PUT body, as a JSON object.
        visitors.putUserDetails("v1", Collections.<String, Object>singletonMap("phone", "456"), put);
        put.get();
        request("/v1/Tenant/VisitorUsers/v1"); // the GET above
        assertEquals("{\"phone\":\"456\"}", request("/v1/Tenant/VisitorUsers/v1").getBody().readUtf8());

        reply("/v1/crm/tenants/77/visitors/v1/tags", "{\"entities\":[{\"tagId\":3,\"tagName\":\"vip\",\"checked\":true}]}");
        Result<List<UserTag>> tags = new Result<>();
        visitors.getUserTag("v1", tags);
        UserTag tag = tags.get().get(0);
        assertEquals("vip", tag.tagName);

        reply("/v1/Tenant/VisitorUsers/v1/VisitorUserTags/3", "{}");
        Result<String> unset = new Result<>();
        // Both calls use the tag's id in the path; the posted checked flag follows the boolean
        // passed in, not the tag's own state.
        visitors.setTag(false, "v1", tag, unset);
        unset.get();
        assertEquals(false, new JSONObject(request("/v1/Tenant/VisitorUsers/v1/VisitorUserTags/3").getBody().readUtf8()).getBoolean("checked"));
        Result<String> set = new Result<>();
        visitors.setTag(true, "v1", tag, set);
        set.get();
        assertEquals(true, new JSONObject(request("/v1/Tenant/VisitorUsers/v1/VisitorUserTags/3").getBody().readUtf8()).getBoolean("checked"));
    }

    @Test
    public void aCreatedVisitorIsLinkedToTheAgent() throws Exception {
        reply("/v1/tenants/77/visitors", "{\"entity\":{\"userId\":\"v9\"}}");
        reply("/v1/crm/tenants/77/agents/agent-1/links", "{\"status\":\"OK\"}");
        TechChannel channel = new TechChannel();
        channel.techChannelType = "app";
        channel.techChannelId = 4;
        Result<String> created = new Result<>();
        // Creating a visitor posts the IM id, then links the returned user id v9 to the agent; the
        // callback receives the link response text.
        visitors.createVisitor("im-v9", "Vera", channel, created);
        assertEquals("{\"status\":\"OK\"}", created.get());
        assertTrue(request("/v1/tenants/77/visitors").getBody().readUtf8().contains("\"im_id\":\"im-v9\""));
        assertEquals("{\"visitorUserId\":\"v9\"}", request("/v1/crm/tenants/77/agents/agent-1/links").getBody().readUtf8());

        // An entity with no userId makes creation fail with -1.
        reply("/v1/tenants/77/visitors", "{\"entity\":{}}");
        Result<String> failed = new Result<>();
        visitors.createVisitor("im-v9", "Vera", channel, failed);
        assertEquals(-1, failed.await().error);
    }

    @Test
    public void customersAreFilteredAndTagsAndColumnsListed() throws Exception {
        // The empty first entity stays in the list, so the named customer sits at index 1.
        reply("/customers/_search", "{\"entities\":[{},{\"customerId\":\"c2\",\"nickname\":\"Vic\",\"username\":\"vic\",\"customerTags\":[4]}]}");
        CustomersCenterScreenEntity filter = new CustomersCenterScreenEntity();
        filter.visitorName = "Vic";
        filter.timeRange.setStartTime(1000);
        filter.timeRange.setEndTime(2000);
        Result<List<CustomerEntity.EntitiesBean>> customers = new Result<>();
        // The page passed in is sent as-is, the visitor name becomes a nickname condition, and the
        // time range is sent as "start,end".
        visitors.getAgentCustomersInfo(2, filter, customers);
        assertEquals("c2", customers.get().get(1).getCustomerId());
        JSONObject body = new JSONObject(request("/customers/_search").getBody().readUtf8());
        assertEquals(2, body.getInt("page"));
        assertEquals("nickname", body.getJSONArray("conditions").getJSONObject(0).getString("field_name"));
        assertEquals("1000,2000", body.getJSONArray("conditions").getJSONObject(1).getString("value"));
        // An empty search reply gives -1, whereas an empty tag-list reply further down gives an
        // empty list.
        reply("/customers/_search", "");
        Result<List<CustomerEntity.EntitiesBean>> none = new Result<>();
        visitors.getAgentCustomersInfo(0, new CustomersCenterScreenEntity(), none);
        assertEquals(-1, none.await().error);

        reply("/v1/Admin/UserTags", "{\"items\":[{},{},{\"tagId\":4,\"tagName\":\"vip\"}]}");
        Result<List<UsersTagEntity.ItemsBean>> tags = new Result<>();
        visitors.getUserTags(tags);
        assertEquals("vip", tags.get().get(2).getTagName());
        reply("/v1/Admin/UserTags", "");
        Result<List<UsersTagEntity.ItemsBean>> noTags = new Result<>();
        visitors.getUserTags(noTags);
        assertTrue(noTags.get().isEmpty());

        reply("/v1/crm/tenants/77/columndefinitions/cd1/cascadecolumns", "[1]");
        Result<String> columns = new Result<>();
        // The node ids are passed through verbatim as one comma-separated query value.
        visitors.getCrmColumnDefinitions(77, "cd1", "n1,n2", columns);
        assertEquals("[1]", columns.get());
        assertEquals("cascadeColumnNodeIds=n1,n2", request("/v1/crm/tenants/77/columndefinitions/cd1/cascadecolumns").getRequestUrl().query());
        reply("/v1/crm/tenants/77/columndefinitions/cd1/cascadecolumns/n1/children", "[2]");
        Result<String> children = new Result<>();
        visitors.getCrmColumnDefinitionChildren(77, "cd1", "n1", children);
        assertEquals("[2]", children.get());
        reply("/v1/Tenants/me/Agents/me/customInfoParam", "{\"a\":1}");
        Result<String> param = new Result<>();
        visitors.asyncGetCustomInfoParam("v1", param);
        assertEquals("{\"a\":1}", param.get());
        assertEquals("visitorId=v1", request("/v1/Tenants/me/Agents/me/customInfoParam").getRequestUrl().query());
    }

    @Test
    public void theOptionsSavedAtLoginAreRead() {
        // These option values are read from what the login stored, with no request; an unknown
        // option name gives null.
        assertEquals("http://crm.test/frame", visitors.getIFrameBaseUrl());
        assertEquals("CRM", visitors.getIFrameTabTitle());
        assertEquals("o1", visitors.getOptionEntity("IframeBaseUrl").getOptionId());
        assertNull(visitors.getOptionEntity("missing"));
    }
}
