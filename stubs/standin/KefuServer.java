package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the kefu server, which cannot be had here: it listens on 127.0.0.1 at a free port
 * and answers only the requests the example leads the SDK to make: login (the agent built from
 * the username, with a session cookie that every later request must carry), the IM user, the
 * tenant options, the ongoing sessions (one visitor session), a sent message (stored and echoed
 * in the form the SDK reads), the session's stored messages, mark-read, the category tree, the
 * message predict poll and stop session. Anything else gets 404.
 */
public class KefuServer {
    private static final String SESSION = "session-1";
    private static final String VISITOR = "visitor-1";
    private static final String COOKIE = "SESSION=" + UUID.randomUUID();

    private final HttpServer server;
    private final List<JSONObject> messages = new ArrayList<>();
    private JSONObject agent;
    private boolean stopped;

    public KefuServer() throws IOException {
        try {
            messages.add(message(new JSONObject().put("userId", VISITOR).put("userType", "Visitor"),
                    new JSONObject().put("userType", "Agent"), new JSONObject().put("type", "txt").put("msg", "Where is my order?"), null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give HDClient.setKefuServerAddress. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (path.equals("/login")) {
                String username = new JSONObject(body).getString("username");
                synchronized (this) {
                    agent = new JSONObject().put("userId", username + "-id").put("tenantId", 1)
                            .put("nicename", username).put("roles", "agent");
                    reply = agent.toString();
                }
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "; Path=/");
            } else if (cookie == null || !cookie.contains(COOKIE)) {
                code = 401;
                reply = "{\"errorCode\":\"KEFU_003\"}";
            } else {
                reply = answer(exchange.getRequestMethod(), path, body);
                if (reply == null) {
                    code = 404;
                    reply = "{}";
                }
            }
        } catch (JSONException e) {
            code = 400;
            reply = "{\"errorDescription\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String method, String path, String body) throws JSONException {
        Matcher send = Pattern.compile("/v1/Agents/me/Visitors/([^/]+)/ServiceSessions/([^/]+)/Messages").matcher(path);
        if (path.equals("/v1/tenantapp/imUser")) {
            return new JSONObject().put("userName", "im-" + agent.getString("userId")).toString();
        } else if (path.matches("/tenants/\\d+/options") || path.matches("/v1/Tenants/\\d+/ServiceSessionSummaries/0/tree")) {
            return "{\"entities\":[]}";
        } else if (path.equals("/v1/Agents/me/Visitors")) {
            JSONArray sessions = new JSONArray();
            if (!stopped) {
                sessions.put(new JSONObject().put("serviceSessionId", SESSION).put("chatGroupId", 1)
                        .put("createDateTime", System.currentTimeMillis())
                        .put("user", new JSONObject().put("userId", VISITOR).put("nicename", "Visitor").put("userType", "Visitor"))
                        .put("lastChatMessage", messages.get(messages.size() - 1)));
            }
            return new JSONObject().put("entities", sessions).toString();
        } else if (method.equals("POST") && send.matches() && send.group(2).equals(SESSION)) {
            JSONObject posted = new JSONObject(body);
            Object ext = posted.remove("ext");
            JSONObject message = message(new JSONObject().put("userId", agent.getString("userId")).put("userType", "Agent"),
                    new JSONObject().put("userId", send.group(1)).put("userType", "Visitor"), posted, ext);
            messages.add(message);
            return message.toString();
        } else if (path.matches("/tenants/\\d+/servicesessions/" + SESSION + "/messages")) {
            return new JSONObject().put("entities", new JSONArray(messages)).toString();
        } else if (path.matches("/v1/Agents/me/Visitors/" + VISITOR + "/MarkReadTag")) {
            return "{}";
        } else if (path.equals("/v1/webimplugin/servicesessions/" + SESSION + "/messagePredict")) {
            return new JSONObject().put("entity", new JSONObject().put("visitor_user_id", VISITOR).put("content", "")).toString();
        } else if (method.equals("POST") && path.equals("/v1/Agents/me/Visitors/" + VISITOR + "/ServiceSessions/" + SESSION + "/Stop")) {
            stopped = true;
            return "{\"status\":\"OK\"}";
        }
        return null;
    }

    /** A stored message of the session, in the form the SDK reads. */
    private JSONObject message(JSONObject from, JSONObject to, JSONObject body, Object ext) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject().put("msgId", UUID.randomUUID().toString()).put("tenantId", 1).put("chatGroupId", 1)
                .put("chatGroupSeqId", messages.size() + 1).put("sessionServiceId", SESSION)
                .put("sessionServiceSeqId", messages.size() + 1).put("messageType", "ChatMessage")
                .put("createDateTime", now).put("timestamp", now).put("fromUser", from).put("toUser", to)
                .put("body", body).putOpt("ext", ext);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toString("UTF-8");
    }
}
