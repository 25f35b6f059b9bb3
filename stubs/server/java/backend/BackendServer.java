/*
 * Stand-in for the app's backend: a small HTTP server on a free loopback port.
 * It routes on the URL path (and on `api`/`action` of api_init.php), never on the host,
 * keeps its state in memory (seeded from the files under stubs/server/data), answers
 * each endpoint from that state and the request, and sends back in its `token` reply
 * header the token of the account the request is for (the one a sign-in reply names,
 * else the session's), as the server that issues tokens would; a request for no account
 * gets back the token it carried.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    /** One request as the server received it. */
    public static class Call {
        public String path;
        public String token;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String field(String name) {
            return fields.get(name);
        }

        /** A field the app encoded with EDProcess.encVal (Base64). */
        public String decoded(String name) {
            return new String(Base64.getDecoder().decode(fields.get(name)), StandardCharsets.UTF_8);
        }
    }

    /** Answers one endpoint: a JSON object or array, a String, or the bytes of a file. */
    public interface Endpoint {
        Object reply(Call call) throws Exception;
    }

    public static final Path DATA = Paths.get("stubs/server/data");

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    /** Error and crash reports received, in order. */
    public final List<Call> reports = Collections.synchronizedList(new ArrayList<>());
    /** The students' accounts, seeded from accounts.json. */
    public final JSONArray accounts;
    /** The tests, their attempts and results. */
    public final Tests tests;
    /** Sign-in, sign-up, the mobile check and the password reset, with the codes sent. */
    public final Accounts signIn;

    private BackendServer() throws Exception {
        accounts = new JSONArray(read("accounts.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        on("crash_report", call -> {
            reports.add(call);
            return ok("Report received");
        });
        on("files", call -> Files.readAllBytes(DATA.resolve(call.path.substring(1))));
        Centres.register(this);
        tests = new Tests(this);
        StudentServices.register(this);
        signIn = new Accounts(this);
        Catalogue.register(this);
        MediaUploads.register(this);
        Home.register(this);
        Hub.register(this);
    }

    /** Starts a new server with its state seeded from the data files. */
    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The calls received by one endpoint, in order. */
    public List<Call> calls(String endpoint) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (endpoint.equals(route(call))) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Registers an endpoint by its last path segment, or by its api/action name for api_init.php. */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint registered under a name, or null (to answer some of its calls and pass the others on). */
    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    /** The text of a data file under stubs/server/data. */
    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /** The account whose beta id, user id or user name is given, or null. */
    public JSONObject account(String id) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optString("beta_id").equals(id) || account.optString("user_id").equals(id)
                    || account.optString("user_name").equalsIgnoreCase(id)) {
                return account;
            }
        }
        return null;
    }

    public static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("success", 1).put("message", message);
    }

    public static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", 0).put("message", message);
    }

    private static String route(Call call) {
        if (call.path.startsWith("/files/")) {
            return "files";
        }
        if (call.path.endsWith("api_init.php")) {
            String api = call.fields.containsKey("api") ? call.fields.get("api") : call.fields.get("action");
            return api == null ? "api_init.php" : api;
        }
        return call.path.substring(call.path.lastIndexOf('/') + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.path = exchange.getRequestURI().getPath();
        call.token = exchange.getRequestHeaders().getFirst("token");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, call.fields);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.fields);
        }
        int status = 200;
        byte[] reply;
        Object answer = null;
        Endpoint endpoint = endpoints.get(route(call));
        try {
            if (endpoint == null) {
                status = 404;
                reply = failure("No endpoint for " + call.path).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                answer = endpoint.reply(call);
                reply = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        // Listed once answered, so a test that sees a call sees what it changed too
        calls.add(call);
        if (call.token != null) {
            exchange.getResponseHeaders().add("token", replyToken(call, answer));
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The token of the account signed into, else of the session's account (the app's beta id fields), else the request's own. */
    private String replyToken(Call call, Object answer) {
        JSONObject reply = answer instanceof JSONObject && ((JSONObject) answer).optInt("success") == 1 ? (JSONObject) answer : new JSONObject();
        JSONObject account = null;
        for (String id : new String[] {reply.optString("beta_id"), call.field("beta_idd"), call.field("beta_id")}) {
            account = account != null || id == null || id.isEmpty() ? account : account(id);
        }
        return account == null ? call.token
                : Base64.getEncoder().encodeToString(account.optString("beta_id").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            if (headerValue(headers, "filename") != null) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
