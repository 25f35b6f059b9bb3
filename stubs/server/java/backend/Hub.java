/*
 * Stand-in for the backend's code hub, auto-login links, centre ratings and in-app pages:
 * testid_barcode (the parts of a book's test code: its book solution, test, audio sections and
 * writing sheets, each open or not for the student from what they have done, or the video a code
 * names), userLoginLink (a signed-in link to a page, from the beta id, user name, password and page
 * the app encodes with EDProcess.encVal), the centre rating of feedbacks (service 130; the other
 * feedbacks are StudentServices') and the pages the web screens load, each of which tells the app
 * it has loaded (ANDROID_FUNCTION.STOPLOADING()) and offers to close (BACKBUTTONPRESS()).
 * Seeded from stubs/server/data/hub (codes, opened book solutions, pages), the catalogue's tests
 * and writing tests and the centres; what the student submits changes the replies.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.net.URI;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hub {
    private final BackendServer server;
    private final JSONObject codes;
    private final JSONObject pages;
    private final JSONObject tests = new JSONObject();
    private final JSONObject writing;
    private final JSONObject centres = new JSONObject();
    /** "beta id/audio test id" of the book solutions the student has opened by listening to the audio. */
    private final Set<String> opened = new HashSet<>();
    /** The signed-in page sessions userLoginLink opened: session → beta id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** The students' ratings of their centres: centre id → (beta id → stars). */
    public final Map<String, Map<String, Integer>> centreRatings = new HashMap<>();

    public static void register(BackendServer server) throws Exception {
        new Hub(server);
    }

    private Hub(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = new JSONObject(BackendServer.read("hub/hub.json"));
        codes = seed.getJSONObject("codes");
        pages = seed.getJSONObject("pages");
        for (int i = 0; i < seed.getJSONArray("solutions_opened").length(); i++) {
            opened.add(seed.getJSONArray("solutions_opened").getString(i));
        }
        JSONArray list = new JSONArray(BackendServer.read("catalogue/tests.json"));
        for (int i = 0; i < list.length(); i++) {
            tests.put(list.getJSONObject(i).getString("test_id"), list.getJSONObject(i));
        }
        writing = new JSONObject(BackendServer.read("catalogue/writing.json"));
        JSONArray centreList = new JSONArray(BackendServer.read("centres/centres.json"));
        for (int i = 0; i < centreList.length(); i++) {
            centres.put(centreList.getJSONObject(i).getString("id"), centreList.getJSONObject(i));
        }
        server.on("testid_barcode", this::code);
        server.on("userLoginLink", this::loginLink);
        for (String page : pages.keySet()) {
            server.on(page, call -> page(page, call));
        }
        BackendServer.Endpoint feedbacks = server.endpoint("feedbacks");
        server.on("feedbacks", call -> "1".equals(call.field("type")) && call.fields.containsKey("rating") ? rateCentre(call) : feedbacks.reply(call));
        // What the student does elsewhere opens parts of the hub
        BackendServer.Endpoint enable = server.endpoint("enable_solution");
        server.on("enable_solution", call -> remember(enable.reply(call), opened, call.field("beta_id") + "/" + call.field("testid")));
    }

    private static Object remember(Object reply, Set<String> done, String key) {
        if (reply instanceof JSONObject && ((JSONObject) reply).optInt("success") == 1) {
            synchronized (done) {
                done.add(key);
            }
        }
        return reply;
    }

    private String file(String name) {
        return server.url() + "/files/" + name;
    }

    private static JSONObject part(int type, String name, boolean open, String disabled) throws Exception {
        return new JSONObject().put("type", type).put("type_name", name).put("success", open ? 1 : 0).put("disabled_message", disabled);
    }

    /** 165: the parts of a test code for the student. */
    private Object code(BackendServer.Call call) throws Exception {
        String student = call.field("beta_id");
        if (server.account(String.valueOf(student)) == null) {
            return failure("Please sign in again");
        }
        JSONObject code = codes.optJSONObject(String.valueOf(call.field("testid")).trim().toUpperCase(Locale.ENGLISH));
        if (code == null) {
            return failure("No test found for the code " + call.field("testid"));
        }
        JSONObject reply = ok("").put("test_name", code.getString("test_name"));
        if (code.has("video")) {
            return reply.put("video_link", file(code.getString("video"))).put("type", new JSONArray());
        }
        return reply.put("type", new JSONArray().put(solution(code, student)).put(test(code, student))
                .put(audio(code)).put(writingSheets(code, student)));
    }

    private JSONObject solution(JSONObject code, String student) throws Exception {
        JSONObject book = code.has("solution") ? new JSONObject(BackendServer.read("media/solutions.json")).optJSONObject(code.getString("solution")) : null;
        if (book == null) {
            return part(0, "Book solution", false, "This book has no solutions yet");
        }
        // A book with an audio test opens its solution once the student has listened to every section
        boolean open;
        synchronized (opened) {
            open = !code.has("audio") || opened.contains(student + "/" + code.getString("audio"));
        }
        JSONObject part = part(0, "Book solution", open, "Listen to every audio section to open the book solution")
                .put("test_id", code.getString("solution"));
        for (String key : new String[]{"test_name", "num_ques", "maxscore", "total_time", "qids"}) {
            part.put(key, book.getString(key));
        }
        return part;
    }

    private JSONObject test(JSONObject code, String student) throws Exception {
        if (code.has("web_test")) {
            JSONObject page = pages.getJSONObject(code.getString("web_test"));
            return part(1, "Take test", true, "").put("c_test", "0").put("handle", 0).put("s_name", page.getString("title"))
                    .put("analysis_link", server.url() + "/mobile/" + code.getString("web_test") + "?beta_id=" + student).put("is_header", 0);
        }
        JSONObject test = code.has("test") ? tests.optJSONObject(code.getString("test")) : null;
        if (test == null) {
            return part(1, "Take test", false, "This book has no test");
        }
        // The latest scored attempt of the student at the test, whose score card the card opens
        String taken = "0";
        synchronized (server.tests) {
            for (Map.Entry<String, JSONObject> attempt : server.tests.attempts.entrySet()) {
                JSONObject a = attempt.getValue();
                if (a.optString("user_id").equals(student) && a.optString("test_id").equals(test.getString("test_id")) && a.has("result")) {
                    taken = attempt.getKey();
                }
            }
        }
        return part(1, "Take test", true, "").put("c_test", code.optBoolean("open_test") ? "1" : "0").put("handle", 1)
                .put("ttakenid", taken).put("testid", test.getString("test_id")).put("category_id", test.getString("category_id"))
                .put("cat_name", test.getString("cat_name")).put("isMock", String.valueOf(test.getInt("ismock")))
                .put("s_name", test.getString("test_name")).put("analysis_link", "").put("is_header", 0);
    }

    private JSONObject audio(JSONObject code) throws Exception {
        JSONObject audio = code.has("audio") ? new JSONObject(BackendServer.read("media/audio.json")).optJSONObject(code.getString("audio")) : null;
        return audio == null ? part(2, "Audio", false, "This book has no audio") : audio;
    }

    private JSONObject writingSheets(JSONObject code, String student) throws Exception {
        JSONObject test = null;
        JSONArray all = writing.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("test_id").equals(code.optString("writing"))) {
                test = all.getJSONObject(i);
            }
        }
        if (test == null) {
            return part(3, "Writing sheets", false, "This book has no writing task");
        }
        JSONObject taken = writing.getJSONObject("taken").optJSONObject(student);
        JSONObject mine = taken == null ? null : taken.optJSONObject(test.getString("test_id"));
        String status = Catalogue.writingStatus(server, student, test.getString("test_id"), mine);
        // 0: the sheets can be uploaded, 1: they are with the teacher, 2: checked, the score card is ready
        int check = "Checked".equals(status) ? 2 : "Submitted".equals(status) ? 1 : 0;
        LocalDate day = LocalDate.parse(test.getString("date"));
        return part(3, "Writing sheets", true, "").put("chk_status", check).put("lot_id", 0)
                .put("sheet_message", "Your sheets of " + test.getString("test_name") + " are with the teacher")
                .put("test_id", test.getString("test_id")).put("test_name", test.getString("test_name"))
                .put("product_id", test.getString("product_id")).put("ttaken_id", mine == null ? "" : mine.getString("ttaken_id"))
                .put("test_code", test.getString("test_code")).put("test_status", status)
                .put("Schedule_day", String.valueOf(day.getDayOfMonth()))
                .put("Schedule_month", day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                .put("category_id", test.getString("product_id")).put("handle", 1);
    }

    /** 177: a signed-in link to the page l for the student b with user name u and password p. */
    private Object loginLink(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(call.decoded("b"));
        if (account == null || !account.getString("user_name").equalsIgnoreCase(call.decoded("u"))
                || !account.getString("password").equals(call.decoded("p"))) {
            return failure("Please sign in again to open this page");
        }
        String path = URI.create(call.decoded("l").trim()).getPath();
        String page = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        if (!pages.has(page)) {
            return failure("This page is not available");
        }
        String session;
        synchronized (sessions) {
            session = "s" + (sessions.size() + 1) + account.getString("beta_id");
            sessions.put(session, account.getString("beta_id"));
        }
        return ok("").put("link", server.url() + path + "?session=" + session).put("is_header", 0);
    }

    /** A page: for the student its session or beta id names, with their scored tests where the page shows them. */
    private Object page(String name, BackendServer.Call call) throws Exception {
        JSONObject page = pages.getJSONObject(name);
        String student;
        synchronized (sessions) {
            student = call.fields.containsKey("session") ? sessions.get(call.field("session")) : call.field("beta_id");
        }
        JSONObject account = student == null ? null : server.account(student);
        StringBuilder html = new StringBuilder("<html><head><title>").append(page.getString("title")).append("</title></head><body><h1>")
                .append(page.getString("title")).append("</h1><p>").append(page.getString("text")).append("</p>");
        if (account == null) {
            html.append("<p>Sign in to take part.</p>");
        } else {
            html.append("<p>Signed in as ").append(account.getString("name")).append("</p>");
            if (page.optBoolean("scores")) {
                html.append("<ul>");
                synchronized (server.tests) {
                    for (JSONObject attempt : server.tests.attempts.values()) {
                        if (attempt.optString("user_id").equals(account.getString("beta_id")) && attempt.has("result")) {
                            JSONObject result = attempt.getJSONObject("result");
                            html.append("<li>").append(result.getString("test_name")).append(": ").append(result.get("percentage")).append("%</li>");
                        }
                    }
                }
                html.append("</ul>");
            }
        }
        return html.append("<button onclick=\"ANDROID_FUNCTION.BACKBUTTONPRESS()\">Close</button>")
                .append("<script>if (window.ANDROID_FUNCTION) ANDROID_FUNCTION.STOPLOADING();</script></body></html>").toString();
    }

    /** 130: a student's rating of their centre (1 to 5 stars; 3 or fewer need a message). */
    private Object rateCentre(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        JSONObject centre = centres.optJSONObject(String.valueOf(call.field("center_id")));
        if (account == null) {
            return failure("Please sign in again");
        }
        if (centre == null) {
            return failure("You are not enrolled at a centre");
        }
        int stars;
        try {
            stars = Math.round(Float.parseFloat(call.field("rating")));
        } catch (RuntimeException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) {
            return failure("Please rate " + centre.getString("name") + " from 1 to 5 stars");
        }
        String message = call.field("message");
        if (stars <= 3 && (message == null || message.trim().isEmpty())) {
            return failure("Please tell us what " + centre.getString("name") + " can do better");
        }
        Integer before;
        synchronized (centreRatings) {
            before = centreRatings.computeIfAbsent(centre.getString("id"), id -> new HashMap<>()).put(account.getString("beta_id"), stars);
        }
        return ok(before == null ? "Thanks for rating " + centre.getString("name") + " " + stars + " stars"
                : "Your rating of " + centre.getString("name") + " is now " + stars + " stars (was " + before + ")");
    }
}
