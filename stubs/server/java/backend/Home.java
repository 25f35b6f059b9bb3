/*
 * Stand-in for the lists of the home screen's tabs (the history and upcoming lists are Catalogue's
 * combine_data): the dashboard (mySkils: the four skills its rings show, each the percentage of the
 * student's submitted tests of that subject, or of the bands of the writing tests a teacher has marked, or N/A; a student with no scheduled or submitted test
 * is offered the diagnostic test instead; the tests recommended next, those of the schedule first;
 * the contest's leaders), the test packs of the student's account type (category) and the
 * resources (resources: a PDF, a page or another tab), seeded from stubs/server/data/home, the
 * catalogue's tests, schedule and contest.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home {
    private final BackendServer server;
    private final JSONObject tests = new JSONObject();
    private final JSONObject schedule;
    private final JSONArray packs;
    private final JSONArray resources;
    private final JSONObject contest;
    /** The four subjects the dashboard's skill rings show. */
    private final JSONArray shownSkills;
    /** The IELTS writing tests: their subject and the students' attempts, a marked one with its band of 9. */
    private final JSONObject writing;

    public static void register(BackendServer server) throws Exception {
        new Home(server);
    }

    private Home(BackendServer server) throws Exception {
        this.server = server;
        JSONArray list = new JSONArray(BackendServer.read("catalogue/tests.json"));
        for (int i = 0; i < list.length(); i++) {
            tests.put(list.getJSONObject(i).getString("test_id"), list.getJSONObject(i));
        }
        schedule = new JSONObject(BackendServer.read("catalogue/schedule.json"));
        packs = new JSONArray(BackendServer.read("home/packs.json"));
        resources = new JSONArray(BackendServer.read("home/resources.json"));
        contest = new JSONObject(BackendServer.read("catalogue/winners.json"));
        shownSkills = new JSONArray(BackendServer.read("home/skills.json"));
        writing = new JSONObject(BackendServer.read("catalogue/writing.json"));
        server.on("mySkils", this::skills);
        server.on("category", this::packs);
        server.on("resources", this::resources);
    }

    private Object skills(BackendServer.Call call) throws Exception {
        String student = call.field("beta_id");
        if (server.account(student) == null) {
            return failure("Please sign in again");
        }
        // Each subject of the schedule, of the tests submitted and of the writing tests marked, with the percentages of the latter two
        Map<String, List<Double>> subjects = new LinkedHashMap<>();
        JSONArray planned = schedule.optJSONArray(student);
        for (int i = 0; planned != null && i < planned.length(); i++) {
            subjects.computeIfAbsent(tests.getJSONObject(planned.getJSONObject(i).getString("test_id")).getString("cat_name"), k -> new ArrayList<>());
        }
        synchronized (server.tests) {
            for (JSONObject attempt : server.tests.attempts.values()) {
                JSONObject test = tests.optJSONObject(attempt.optString("test_id"));
                if (attempt.optString("user_id").equals(student) && attempt.has("result") && test != null) {
                    subjects.computeIfAbsent(test.getString("cat_name"), k -> new ArrayList<>())
                            .add(attempt.getJSONObject("result").getDouble("percentage"));
                }
            }
        }
        JSONObject marked = writing.getJSONObject("taken").optJSONObject(student);
        for (String testId : marked == null ? new ArrayList<String>() : marked.keySet()) {
            if (marked.getJSONObject(testId).has("band")) {
                subjects.computeIfAbsent(writing.getString("subject"), k -> new ArrayList<>())
                        .add(Double.parseDouble(marked.getJSONObject(testId).getString("band")) * 100 / 9);
            }
        }
        JSONObject reply;
        if (subjects.isEmpty()) {
            JSONObject test = diagnostic();
            reply = new JSONObject().put("success", 2).put("message", "Take the diagnostic test to find out where you stand")
                    .put("lang", test.getInt("lang")).put("isMock", test.getInt("ismock")).put("category_id", test.getInt("category_id"))
                    .put("test_id", test.getString("test_id")).put("category_name", test.getString("cat_name"));
        } else {
            JSONObject skills = new JSONObject();
            for (int i = 0; i < shownSkills.length(); i++) {
                String subject = shownSkills.getString(i);
                List<Double> scores = subjects.getOrDefault(subject, new ArrayList<>());
                double sum = 0;
                for (double score : scores) {
                    sum += Math.max(0, score);
                }
                skills.put(subject, new JSONObject().put("heading", subject).put("percentage",
                        scores.isEmpty() ? "" : String.valueOf(Math.round(sum / scores.size()))));
            }
            reply = ok("").put("skillArr", skills);
        }
        return reply.put("recommendations", recommendations(student, subjects.keySet())).put("top_scorers", leaders());
    }

    private JSONObject diagnostic() throws Exception {
        for (String id : (Iterable<String>) tests::keys) {
            if (tests.getJSONObject(id).optInt("diagnostic") == 1) {
                return tests.getJSONObject(id);
            }
        }
        throw new IllegalStateException("no diagnostic test in catalogue/tests.json");
    }

    /** Whether the student has submitted the test. */
    private boolean submitted(String student, String testId) {
        synchronized (server.tests) {
            for (JSONObject attempt : server.tests.attempts.values()) {
                if (attempt.optString("user_id").equals(student) && attempt.optString("test_id").equals(testId) && attempt.has("result")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tests the server can send that the student has not submitted: those of their schedule by
     * date (missed or coming), then the others of their subjects.
     */
    private JSONArray recommendations(String student, Set<String> subjects) throws Exception {
        Map<String, LocalDate> chosen = new LinkedHashMap<>();
        JSONArray planned = schedule.optJSONArray(student);
        List<JSONObject> slots = new ArrayList<>();
        for (int i = 0; planned != null && i < planned.length(); i++) {
            slots.add(planned.getJSONObject(i));
        }
        slots.sort(Comparator.comparing(slot -> slot.optString("date")));
        for (JSONObject slot : slots) {
            chosen.putIfAbsent(slot.getString("test_id"), LocalDate.parse(slot.getString("date")));
        }
        for (String id : (Iterable<String>) tests::keys) {
            if (subjects.contains(tests.getJSONObject(id).getString("cat_name"))) {
                chosen.putIfAbsent(id, null);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, LocalDate> entry : chosen.entrySet()) {
            JSONObject test = tests.getJSONObject(entry.getKey());
            if (submitted(student, entry.getKey())) {
                continue;
            }
            LocalDate day = entry.getValue();
            String text = day == null ? "Practice test" : (day.isBefore(LocalDate.now()) ? "Missed on " : "Scheduled for ")
                    + day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
            LocalDate shown = day == null ? LocalDate.now() : day;
            rows.put(new JSONObject().put("testid", test.getString("test_id")).put("test_name", test.getString("test_name"))
                    .put("date", String.valueOf(shown.getDayOfMonth()))
                    .put("month", shown.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                    .put("text", text).put("status", 0).put("category_id", test.getString("category_id"))
                    .put("cat_name", test.getString("cat_name")).put("ismock", test.getInt("ismock")).put("is_header", 0)
                    .put("analysis_link", "").put("lang", test.getInt("lang")).put("handle", 1));
        }
        return rows;
    }

    /** The contest's three best marks, the students' submitted attempts at its test among them. */
    private JSONArray leaders() throws Exception {
        List<JSONObject> entrants = Catalogue.ranked(server, contest);
        JSONArray top = new JSONArray();
        for (int i = 0; i < Math.min(3, entrants.size()); i++) {
            JSONObject e = entrants.get(i);
            top.put(new JSONObject().put("name", e.getString("name")).put("image", e.getString("image"))
                    .put("score", new BigDecimal(String.valueOf(e.getDouble("marks"))).stripTrailingZeros().toPlainString()));
        }
        return top;
    }

    private Object packs(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(call.field("cms_id"));
        if (account == null) {
            return failure("Please sign in again");
        }
        JSONArray mine = new JSONArray();
        for (JSONObject pack : forType(packs, account)) {
            mine.put(new JSONObject().put("id", pack.getString("id")).put("name", pack.getString("name")));
        }
        return mine.length() == 0 ? failure("No test packs yet") : ok("").put("details", mine);
    }

    private Object resources(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(call.field("beta_id"));
        if (account == null) {
            return failure("Please sign in again").put("error", 1);
        }
        JSONArray mine = new JSONArray();
        for (JSONObject resource : forType(resources, account)) {
            int type = resource.getInt("screen_type");
            String link = type == 1 ? server.url() + "/files/" + resource.getString("file")
                    : type == 2 ? server.url() + "/" + resource.getString("page") : String.valueOf(resource.getInt("tab"));
            mine.put(new JSONObject().put("status", 1).put("screen_type", type).put("name", resource.getString("name"))
                    .put("description", resource.getString("description")).put("link", link).put("is_header", 0));
        }
        return mine.length() == 0 ? failure("No resources yet") : ok("").put("resources", mine);
    }

    /** The entries offered to the account's type (free 0, paid 1). */
    private static List<JSONObject> forType(JSONArray entries, JSONObject account) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONArray types = entries.getJSONObject(i).getJSONArray("account_types");
            for (int t = 0; t < types.length(); t++) {
                if (types.getInt(t) == account.getInt("account_type")) {
                    found.add(entries.getJSONObject(i));
                }
            }
        }
        return found;
    }
}
