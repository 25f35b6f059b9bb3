/*
 * Stand-in for the backend's test catalogue: the missed tests (combine_data type 1; for the home
 * tabs also type 0, the upcoming tests, and type 2, the history of scored attempts and challenges
 * played), the IELTS writing tests (ielts_test_tab_details type 1), their reports
 * (type 3), report pages (ielts_report.php) and score cards (scorecard of a marked writing attempt:
 * its band; other attempts' are Tests'), the writing tasks (test_lists), the sample writings
 * and their PDFs, the course pages (details.php), a pack's topics by section (cat_details), the tests
 * of a topic (topic_tests; status 2 where the diagnostic sheet showed the last attempt) and the
 * contest's winners (top_winners). Seeded from
 * stubs/server/data/catalogue: the catalogue of tests, each student's test schedule, writing tests
 * taken and challenges played, the topics, sample writings, course pages and the contest; what a
 * student has submitted (Tests' attempts) changes the replies.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalogue {
    /** Rows per page of the paged lists. */
    static final int PAGE = 8;
    static final int SAMPLES_PAGE = 3;
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final BackendServer server;
    private final JSONObject tests = new JSONObject();
    private final JSONObject schedule;
    private final JSONArray topics;
    private final JSONObject writing;
    private final JSONArray samples;
    private final JSONObject courses;
    private final JSONObject contest;
    private final JSONObject challenges;

    public static void register(BackendServer server) throws Exception {
        new Catalogue(server);
    }

    private Catalogue(BackendServer server) throws Exception {
        this.server = server;
        JSONArray list = new JSONArray(BackendServer.read("catalogue/tests.json"));
        for (int i = 0; i < list.length(); i++) {
            tests.put(list.getJSONObject(i).getString("test_id"), list.getJSONObject(i));
        }
        schedule = new JSONObject(BackendServer.read("catalogue/schedule.json"));
        topics = new JSONArray(BackendServer.read("catalogue/topics.json"));
        writing = new JSONObject(BackendServer.read("catalogue/writing.json"));
        samples = new JSONArray(BackendServer.read("catalogue/sample_writings.json"));
        courses = new JSONObject(BackendServer.read("catalogue/courses.json"));
        contest = new JSONObject(BackendServer.read("catalogue/winners.json"));
        challenges = new JSONObject(BackendServer.read("catalogue/challenges.json"));
        server.on("combine_data", this::combineData);
        server.on("ielts_test_tab_details", this::ieltsTests);
        server.on("test_lists", this::writingTasks);
        server.on("sample_writings", this::sampleWritings);
        server.on("details.php", this::coursePage);
        server.on("topic_tests", this::topicTests);
        server.on("cat_details", this::packTopics);
        server.on("ielts_report.php", this::reportPage);
        server.on("top_winners", this::winners);
        BackendServer.Endpoint testCards = server.endpoint("scorecard");
        server.on("scorecard", call -> {
            JSONObject card = writingScoreCard(call);
            return card != null ? card : testCards.reply(call);
        });
    }

    private static int page(BackendServer.Call call) {
        try {
            return Math.max(1, Integer.parseInt(call.field("current_page")));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** One page of rows, with its number and the number of pages. */
    private static JSONObject paged(List<JSONObject> rows, int page, int size, String key) throws Exception {
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            shown.put(rows.get(i));
        }
        return ok("").put("current_page", page).put("total_pages", pages).put(key, shown);
    }

    /** The submitted attempts of a student at a test, oldest first. */
    private List<JSONObject> results(String betaId, String testId) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (server.tests) {
            for (Map.Entry<String, JSONObject> attempt : server.tests.attempts.entrySet()) {
                JSONObject a = attempt.getValue();
                if (a.optString("user_id").equals(betaId) && a.optString("test_id").equals(testId) && a.has("result")) {
                    found.add(a.optJSONObject("result"));
                }
            }
        }
        return found;
    }

    private static String plain(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    // combine_data: the upcoming tests (type 0), the missed ones (type 1) and the history (type 2)
    private Object combineData(BackendServer.Call call) throws Exception {
        String student = call.field("user_id");
        if (server.account(student) == null) {
            return failure("Please sign in again");
        }
        if ("0".equals(call.field("type"))) {
            return upcoming(student);
        }
        if ("2".equals(call.field("type"))) {
            return history(student, page(call));
        }
        if (!"1".equals(call.field("type"))) {
            return failure("This list is not available");
        }
        // A scheduled test whose day has passed and that the student has not submitted
        List<JSONObject> missed = new ArrayList<>();
        JSONArray planned = schedule.optJSONArray(student);
        for (int i = 0; planned != null && i < planned.length(); i++) {
            JSONObject slot = planned.getJSONObject(i);
            LocalDate day = LocalDate.parse(slot.getString("date"));
            JSONObject test = tests.getJSONObject(slot.getString("test_id"));
            if (day.isBefore(LocalDate.now()) && results(student, test.getString("test_id")).isEmpty()) {
                missed.add(new JSONObject().put("test_name", test.getString("test_name")).put("testid", test.getString("test_id"))
                        .put("max_score", test.getString("max_score")).put("total_time", test.getString("total_time"))
                        .put("score", "").put("tot_correct", "0").put("tot_ques", test.getString("questions"))
                        .put("tot_attempt", "0").put("ttakenid", "").put("added_date", day.format(SHOWN))
                        .put("day", day.toString()).put("status", 0).put("handle", 1).put("is_header", 0)
                        .put("analysis_link", "").put("link", "").put("category_id", test.getString("category_id"))
                        .put("cat_name", test.getString("cat_name")).put("test_type", "test"));
            }
        }
        if (missed.isEmpty()) {
            return failure("You have not missed any test");
        }
        missed.sort(Comparator.comparing((JSONObject row) -> row.optString("day")).reversed());
        missed.forEach(row -> row.remove("day"));
        return paged(missed, page(call), PAGE, "test_history");
    }

    /** A row of the test lists for a catalogue test. */
    private JSONObject testRow(JSONObject test, LocalDate day) throws Exception {
        return new JSONObject().put("test_name", test.getString("test_name")).put("testid", test.getString("test_id"))
                .put("max_score", test.getString("max_score")).put("total_time", test.getString("total_time"))
                .put("tot_ques", test.getString("questions")).put("added_date", day.format(SHOWN)).put("handle", 1)
                .put("is_header", 0).put("enable_back_button", 1).put("analysis_link", "").put("link", "")
                .put("category_id", test.getString("category_id")).put("cat_name", test.getString("cat_name"))
                .put("test_type", "test");
    }

    /** The scheduled tests of today or later that the student has not submitted, soonest first. */
    private Object upcoming(String student) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray planned = schedule.optJSONArray(student);
        for (int i = 0; planned != null && i < planned.length(); i++) {
            LocalDate day = LocalDate.parse(planned.getJSONObject(i).getString("date"));
            JSONObject test = tests.getJSONObject(planned.getJSONObject(i).getString("test_id"));
            if (!day.isBefore(LocalDate.now()) && results(student, test.getString("test_id")).isEmpty()) {
                rows.add(testRow(test, day).put("score", "").put("tot_correct", "0").put("tot_attempt", "0")
                        .put("ttakenid", "").put("status", 0));
            }
        }
        if (rows.isEmpty()) {
            return failure("No tests are coming up");
        }
        return ok("").put("test_history", new JSONArray(rows));
    }

    /** The student's scored attempts, newest first. */
    private Object history(String student, int page) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (server.tests) {
            for (Map.Entry<String, JSONObject> entry : server.tests.attempts.entrySet()) {
                JSONObject attempt = entry.getValue();
                JSONObject test = tests.optJSONObject(attempt.optString("test_id"));
                if (!attempt.optString("user_id").equals(student) || !attempt.has("result") || test == null) {
                    continue;
                }
                JSONObject result = attempt.getJSONObject("result");
                rows.add(0, testRow(test, LocalDate.parse(result.getString("test_add").substring(0, 10)))
                        .put("score", plain(result.getDouble("marks")) + " / " + plain(result.getDouble("total_marks")))
                        .put("tot_correct", result.getString("correct")).put("tot_attempt", String.valueOf(result.getInt("total_attempted")))
                        .put("ttakenid", entry.getKey()).put("status", attempt.optBoolean("diagnostic") ? 2 : 1));
            }
        }
        JSONArray played = challenges.optJSONArray(student);
        for (int i = played == null ? -1 : played.length() - 1; i >= 0; i--) {
            JSONObject challenge = played.getJSONObject(i);
            rows.add(new JSONObject().put("test_name", challenge.getString("name")).put("testid", "").put("ttakenid", "")
                    .put("score", challenge.getString("score")).put("added_date", LocalDate.parse(challenge.getString("date")).format(SHOWN))
                    .put("status", 1).put("handle", 1).put("is_header", 1).put("analysis_link", "").put("test_type", "challenge")
                    .put("link", server.url() + "/mobile/challenge_zone.php?result=" + challenge.getString("id")));
        }
        if (rows.isEmpty()) {
            return failure("You have not taken a test yet");
        }
        return paged(rows, page, PAGE, "test_history");
    }

    /** The writing tests with what the student has done with each (its attempt and status). */
    private List<JSONObject> writingTests(String student) throws Exception {
        JSONObject taken = writing.getJSONObject("taken").optJSONObject(student);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = writing.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject test = all.getJSONObject(i);
            JSONObject mine = taken == null ? null : taken.optJSONObject(test.getString("test_id"));
            JSONObject row = new JSONObject().put("test_id", test.getString("test_id")).put("test_name", test.getString("test_name"))
                    .put("product_id", test.getString("product_id")).put("test_code", test.getString("test_code"))
                    .put("ttaken_id", mine == null ? "" : mine.getString("ttaken_id"))
                    .put("test_status", writingStatus(server, student, test.getString("test_id"), mine));
            LocalDate day = LocalDate.parse(test.getString("date"));
            rows.add(row.put("Schedule_day", String.valueOf(day.getDayOfMonth()))
                    .put("Schedule_month", day.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH)));
        }
        return rows;
    }

    /** A writing test's status: "Checked" once a teacher has marked it, "Submitted" while it has submitted sheets (test_status), else "". */
    static String writingStatus(BackendServer server, String student, String testId, JSONObject mine) throws Exception {
        BackendServer.Call sheets = new BackendServer.Call();
        sheets.fields.put("user_id", student);
        sheets.fields.put("test_id", testId);
        return mine != null && mine.has("band") ? "Checked"
                : ((JSONObject) server.endpoint("test_status").reply(sheets)).optInt("success") == 1 ? "Submitted" : "";
    }

    private Object ieltsTests(BackendServer.Call call) throws Exception {
        if (server.account(call.field("user_id")) == null) {
            return failure("Please sign in again").put("error", 1);
        }
        if ("3".equals(call.field("type"))) {
            return reports(call.field("user_id"), page(call));
        }
        if (!"1".equals(call.field("type"))) {
            return failure("This list is not available");
        }
        return paged(writingTests(call.field("user_id")), page(call), PAGE, "details");
    }

    /** The reports of the student's writing tests that a teacher has marked, each with its page. */
    private Object reports(String student, int page) throws Exception {
        JSONObject taken = writing.getJSONObject("taken").optJSONObject(student);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = writing.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject test = all.getJSONObject(i);
            JSONObject mine = taken == null ? null : taken.optJSONObject(test.getString("test_id"));
            if (mine != null && mine.has("band")) {
                rows.add(new JSONObject().put("test_id", test.getInt("test_id")).put("test_name", test.getString("test_name"))
                        .put("test_lock", "0").put("lot_id", 0).put("upload_status", "Checked")
                        .put("ttaken_id", mine.getString("ttaken_id")).put("product_id", test.getInt("product_id"))
                        .put("test_status", "Checked").put("test_code", test.getInt("test_code"))
                        .put("score", "Band " + mine.getString("band")).put("max_score", "9").put("tot_ques", "1").put("total_time", "60")
                        .put("pdf_link", "").put("sheet_html", server.url() + "/ielts_report.php?ttaken_id=" + mine.getString("ttaken_id")));
            }
        }
        return rows.isEmpty() ? failure("No reports yet: your writing tests are still being marked") : paged(rows, page, PAGE, "details");
    }

    /** The report page of a marked writing test: its band and the teacher's remarks. */
    private Object reportPage(BackendServer.Call call) throws Exception {
        JSONObject takenByStudent = writing.getJSONObject("taken");
        for (String student : (Iterable<String>) takenByStudent::keys) {
            for (String testId : (Iterable<String>) takenByStudent.getJSONObject(student)::keys) {
                JSONObject mine = takenByStudent.getJSONObject(student).getJSONObject(testId);
                if (mine.getString("ttaken_id").equals(call.field("ttaken_id")) && mine.has("band")) {
                    return "<html><body><h1>Band " + mine.getString("band") + "</h1><p>" + mine.getString("remarks")
                            + "</p><script>ANDROID_FUNCTION.STOPLOADING();</script></body></html>";
                }
            }
        }
        return "<html><body><p>This report is not ready yet.</p><script>ANDROID_FUNCTION.STOPLOADING();</script></body></html>";
    }

    /** The score card of a student's writing attempt that a teacher has marked: its band of 9; else null. */
    private JSONObject writingScoreCard(BackendServer.Call call) throws Exception {
        JSONObject taken = writing.getJSONObject("taken").optJSONObject(String.valueOf(call.field("userid")));
        JSONObject mine = taken == null ? null : taken.optJSONObject(String.valueOf(call.field("testid")));
        if (mine == null || !mine.has("band") || !mine.getString("ttaken_id").equals(call.field("test_taken_id"))) {
            return null;
        }
        JSONArray all = writing.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("test_id").equals(call.field("testid"))) {
                return ok("").put("Score_Card", new JSONObject().put("test_name", all.getJSONObject(i).getString("test_name"))
                        .put("score", "Band " + mine.getString("band")).put("percentage", Double.parseDouble(mine.getString("band")) * 100 / 9)
                        .put("show_percentage", 0).put("total_questions", 1).put("total_attempted", 1).put("correct", "-").put("wrong", "-"));
            }
        }
        return null;
    }

    /** A pack's topics (by its exam level), one section after another. */
    private Object packTopics(BackendServer.Call call) throws Exception {
        Map<String, JSONArray> sections = new LinkedHashMap<>();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (topic.getString("exam_level_id").equals(call.field("exam_level_id"))) {
                sections.computeIfAbsent(topic.getString("section"), k -> new JSONArray()).put(new JSONObject()
                        .put("topic_id", topic.getString("topic_id")).put("topic_name", topic.getString("topic_name"))
                        .put("tests", String.valueOf(topic.getJSONArray("tests").length()))
                        .put("exam_level_id", topic.getString("exam_level_id")).put("videos", 0));
            }
        }
        JSONArray details = new JSONArray();
        for (Map.Entry<String, JSONArray> section : sections.entrySet()) {
            details.put(new JSONObject().put("name", section.getKey()).put("detail", section.getValue()));
        }
        return details.length() == 0 ? failure("No topics in this pack yet") : ok("").put("details", details);
    }

    private Object writingTasks(BackendServer.Call call) throws Exception {
        if (server.account(call.field("user_id")) == null) {
            return failure("Please sign in again");
        }
        return paged(writingTests(call.field("user_id")), page(call), PAGE, "details");
    }

    // SampleWriting pages through all of them; SampleWritingNew asks for one type at once (type 0: all types)
    private Object sampleWritings(BackendServer.Call call) throws Exception {
        if (server.account(call.field("user_id")) == null) {
            return failure("Please sign in again");
        }
        boolean byType = call.field("current_page") == null;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < samples.length(); i++) {
            JSONObject sample = samples.getJSONObject(i);
            String link = server.url() + "/files/" + sample.getString("file");
            if (!byType) {
                rows.add(new JSONObject().put("id", sample.getInt("id")).put("pdf_name", sample.getString("name"))
                        .put("pdf_description", sample.getString("description")).put("pdf_link", link));
            } else if ("0".equals(call.field("type")) || sample.getString("type").equals(call.field("type"))) {
                rows.add(new JSONObject().put("name", sample.getString("name"))
                        .put("description", sample.getString("description")).put("link", link));
            }
        }
        if (byType) {
            return rows.isEmpty() ? failure("No sample writings yet") : ok("").put("details", new JSONArray(rows));
        }
        int page = page(call);
        JSONObject reply = paged(rows, page, SAMPLES_PAGE, "details");
        return page > reply.getInt("total_pages") ? failure("No more sample writings") : reply;
    }

    private Object coursePage(BackendServer.Call call) throws Exception {
        JSONObject course = courses.optJSONObject(String.valueOf(call.field("type")));
        if (course == null) {
            return "<html><body><h1>Course not found</h1></body></html>";
        }
        return "<html><head><title>" + course.getString("title") + "</title></head><body><h1>" + course.getString("title")
                + "</h1><p>" + course.getString("about") + "</p></body></html>";
    }

    private Object topicTests(BackendServer.Call call) throws Exception {
        String student = call.field("user_id");
        if (server.account(student) == null) {
            return failure("Please sign in again");
        }
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (!topic.getString("topic_id").equals(call.field("topic_id"))) {
                continue;
            }
            JSONArray rows = new JSONArray();
            JSONArray listed = topic.getJSONArray("tests");
            for (int j = 0; j < listed.length(); j++) {
                JSONObject test = tests.getJSONObject(listed.getJSONObject(j).getString("test_id"));
                List<JSONObject> done = results(student, test.getString("test_id"));
                JSONObject last = done.isEmpty() ? null : done.get(done.size() - 1);
                JSONObject row = new JSONObject().put("test_id", test.getString("test_id")).put("test_name", test.getString("test_name"))
                        .put("questions", test.getString("questions")).put("attempts", String.valueOf(done.size()))
                        .put("score", last == null ? "-" : plain(last.getDouble("marks")) + "/" + plain(last.getDouble("total_marks")))
                        .put("ttaken_id", last == null ? "" : last.getString("ttaken_id"))
                        .put("status", last != null && server.tests.attempts.get(last.getString("ttaken_id")).optBoolean("diagnostic") ? 2 : 1)
                        .put("ismock", test.getInt("ismock")).put("lang", test.getInt("lang"))
                        .put("category_id", test.getString("category_id")).put("cat_name", test.getString("cat_name"))
                        .put("video_link", "");
                if (listed.getJSONObject(j).optBoolean("closed")) {
                    row.put("finished", "1");
                }
                rows.put(row);
            }
            return ok("").put("details", rows);
        }
        return failure("No tests in this topic yet");
    }

    /** The contest's entrants, best marks first: the seeded ones and the students' submitted attempts at its test. */
    static List<JSONObject> ranked(BackendServer server, JSONObject contest) throws Exception {
        List<JSONObject> entrants = new ArrayList<>();
        JSONArray seeded = contest.getJSONArray("entrants");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject entrant = seeded.getJSONObject(i);
            entrants.add(new JSONObject().put("name", entrant.getString("name"))
                    .put("image", server.url() + "/files/" + entrant.getString("image")).put("marks", entrant.getDouble("marks")));
        }
        synchronized (server.tests) {
            for (JSONObject attempt : server.tests.attempts.values()) {
                JSONObject account = server.account(attempt.optString("user_id"));
                if (account != null && attempt.has("result") && attempt.optString("test_id").equals(contest.getString("contest_test_id"))) {
                    entrants.add(new JSONObject().put("name", account.getString("name"))
                            .put("image", server.url() + "/files/student.png").put("marks", attempt.getJSONObject("result").getDouble("marks")));
                }
            }
        }
        entrants.sort(Comparator.comparingDouble((JSONObject e) -> e.optDouble("marks")).reversed());
        return entrants;
    }

    /** The contest's best marks, the students' submitted attempts at its test among them, each with its prize. */
    private Object winners(BackendServer.Call call) throws Exception {
        if (server.account(call.field("user_id")) == null) {
            return failure("Please sign in again");
        }
        List<JSONObject> entrants = ranked(server, contest);
        JSONArray prizes = contest.getJSONArray("prizes");
        JSONArray winners = new JSONArray();
        for (int i = 0; i < Math.min(prizes.length(), entrants.size()); i++) {
            winners.put(entrants.get(i).put("prize_money", prizes.getString(i)));
        }
        return ok("").put("currency_symbol", contest.getString("currency_symbol")).put("winners", winners);
    }
}
