/*
 * Stand-in for the backend's test endpoints: the test JSON (service 118) of the seeded tests under
 * data/tests, the media zip each test names, the upload of recorded answers, SubmitTestJson (it
 * scores the submitted answers against the test's own) and the score card (service 120) computed
 * from what was submitted. It also answers the site's root, which ReachabilityTask asks.
 * For the analysis of a scored attempt: reports of errors in questions (176), marking a wrong
 * written answer correct (166: the result is scored again with it counted correct), and the
 * toppers of a test (data/tests/toppers/<test_id>.json) beside the student's band (138).
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tests {
    private static final Path TESTS = BackendServer.DATA.resolve("tests");

    private final BackendServer server;
    /** The seeded tests by id, as stored (the correct answers in Base64). */
    public final Map<String, JSONObject> tests = new LinkedHashMap<>();
    /** Attempts by test_taken_id: test_id, user_id, and once submitted, the scored result. */
    public final Map<String, JSONObject> attempts = new LinkedHashMap<>();
    /** The toppers of the tests that have them, by test id: suggested_mentor and comparison. */
    public final Map<String, JSONObject> toppers = new LinkedHashMap<>();
    /** The reports of errors in questions, in order: test_id, ques_id, comment, beta_id, ttakenid. */
    public final List<JSONObject> errorReports = new ArrayList<>();
    /** The question types whose answer is written (a student may mark such an answer correct). */
    private static final Set<String> WRITTEN = Set.of("3", "76");
    /** The names of the recorded answers uploaded, by test_taken_id. */
    public final Map<String, List<String>> recordings = new LinkedHashMap<>();
    /** While true, SubmitTestJson fails with a server error (an error page, not JSON). */
    public boolean submissionsDown;
    /** While true, the site's root does not answer (ReachabilityTask sees the site unreachable). */
    public boolean siteDown;

    public Tests(BackendServer server) throws Exception {
        this.server = server;
        try (Stream<Path> files = Files.list(TESTS)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json")) {
                    String id = name.substring(0, name.length() - 5);
                    tests.put(id, new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
                    if (Files.isDirectory(media(id))) {
                        server.on("media_" + id + ".zip", call -> zip(media(id)));
                    }
                }
            }
        }
        try (Stream<Path> files = Files.list(TESTS.resolve("toppers"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                toppers.put(name.substring(0, name.length() - 5), new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            }
        }
        server.on("test_json", this::testJson);
        server.on("mark_error_ques", this::reportError);
        server.on("markUrCorrect", this::markCorrect);
        server.on("topper_scorecard", this::topperScoreCard);
        server.on("pte_recordings.php", this::recordings);
        server.on("SubmitTestJson", this::submit);
        server.on("scorecard", this::scoreCard);
        server.on("", call -> {
            if (siteDown) {
                throw new IOException("The site is down");
            }
            return "BetterThink";
        });
    }

    private static Path media(String testId) {
        return TESTS.resolve("media_" + testId);
    }

    /** The attempt of a user at a test that is not submitted yet, or a new one. */
    private String openAttempt(String testId, String userId) throws Exception {
        for (Map.Entry<String, JSONObject> attempt : attempts.entrySet()) {
            JSONObject a = attempt.getValue();
            if (a.getString("test_id").equals(testId) && a.getString("user_id").equals(userId) && !a.has("result")) {
                return attempt.getKey();
            }
        }
        String id = String.valueOf(70001 + attempts.size());
        attempts.put(id, new JSONObject().put("test_id", testId).put("user_id", userId));
        return id;
    }

    private synchronized Object testJson(BackendServer.Call call) throws Exception {
        JSONObject test = tests.get(call.field("test_id"));
        if (test == null || server.account(call.field("user_id")) == null) {
            return BackendServer.failure("No such test");
        }
        JSONObject reply = new JSONObject(test.toString());
        reply.put("test_taken_id", openAttempt(call.field("test_id"), call.field("user_id")));
        reply.put("test_images_link", Files.isDirectory(media(call.field("test_id")))
                ? server.url() + "/onlinetest/media_" + call.field("test_id") + ".zip" : "");
        return reply;
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private synchronized Object recordings(BackendServer.Call call) throws Exception {
        byte[] upload = call.files.get("zip_file");
        JSONObject attempt = attempts.get(call.field("ttaken_id"));
        if (upload == null || attempt == null || !attempt.getString("user_id").equals(call.field("user_id"))) {
            return BackendServer.failure("No recordings received");
        }
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        if (names.isEmpty()) {
            return BackendServer.failure("The recordings could not be read");
        }
        recordings.put(call.field("ttaken_id"), names);
        return BackendServer.ok("Recordings received");
    }

    /** Scores the submitted answers against the test's answers and keeps the result with the attempt. */
    private synchronized Object submit(BackendServer.Call call) throws Exception {
        if (submissionsDown) {
            throw new IOException("Service unavailable");
        }
        JSONObject attempt = attempts.get(call.field("ttakenid"));
        if (attempt == null || !attempt.getString("user_id").equals(call.field("uid"))) {
            return BackendServer.failure("This attempt of the test is not known");
        }
        JSONObject sent;
        try {
            // the app URL-encodes the JSON before the form encodes it again
            sent = new JSONObject(URLDecoder.decode(call.field("json"), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return BackendServer.failure("The answers could not be read");
        }
        JSONObject answers = new JSONObject();
        JSONArray questions = sent.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            answers.put(questions.getJSONObject(i).optString("qid"), questions.getJSONObject(i).optString("useranswer", "u"));
        }
        // when the attempt began, as the app sends it (else now)
        String start = sent.optString("starttime");
        attempt.put("answers", answers).put("marked_correct", new JSONObject())
                .put("starttime", start.isEmpty() ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : start);
        attempt.put("result", score(attempt, call.field("ttakenid")));
        return BackendServer.ok("Your test has been submitted");
    }

    /** Scores the kept answers of an attempt against the test's answers; an answer the student marked correct counts as correct. */
    private JSONObject score(JSONObject attempt, String ttakenId) throws Exception {
        JSONObject answers = attempt.getJSONObject("answers");
        JSONObject markedCorrect = attempt.getJSONObject("marked_correct");
        JSONObject test = tests.get(attempt.getString("test_id"));
        int correct = 0, wrong = 0, attempted = 0, total = 0;
        double marks = 0, totalMarks = 0;
        JSONObject resume = new JSONObject();
        JSONArray sections = test.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONObject section = sections.getJSONObject(s);
            JSONArray sectionQuestions = section.getJSONArray("question_array");
            for (int q = 0; q < sectionQuestions.length(); q++) {
                JSONObject question = sectionQuestions.getJSONObject(q);
                String key = new String(Base64.getDecoder().decode(question.getString("answer")), StandardCharsets.UTF_8);
                String given = answers.optString(question.getString("question_id"), "u");
                int state = 0;
                total++;
                totalMarks += section.getDouble("correct");
                if (!given.isEmpty() && !given.equals("u")) {
                    attempted++;
                    if (key.isEmpty()) {
                        state = 0; // marked by a teacher later
                    } else if (given.equalsIgnoreCase(key) || markedCorrect.has(question.getString("question_id"))) {
                        state = 1;
                        correct++;
                        marks += section.getDouble("correct");
                    } else {
                        state = 2;
                        wrong++;
                        marks -= section.getDouble("incorrect");
                    }
                }
                resume.put(question.getString("question_id"), new JSONObject()
                        .put("answer", given).put("answered", String.valueOf(state)).put("correct_ans", key));
            }
        }
        return new JSONObject().put("test_name", test.getString("test_name"))
                .put("test_add", attempt.optString("starttime")).put("ttaken_id", ttakenId)
                .put("correct", String.valueOf(correct)).put("wrong", String.valueOf(wrong))
                .put("total_attempted", attempted).put("total_questions", total)
                .put("total_marks", totalMarks).put("marks", marks)
                .put("score", "<b>" + plain(marks) + "</b> / " + plain(totalMarks))
                .put("percentage", new BigDecimal(100 * marks / totalMarks).setScale(2, RoundingMode.HALF_UP).doubleValue())
                .put("show_percentage", 1).put("course_date", "").put("resume", resume)
                .put("c_test", test.optInt("c_test")).put("toppers", toppers.containsKey(attempt.getString("test_id")) ? 1 : 0);
    }

    private static String plain(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private synchronized Object scoreCard(BackendServer.Call call) throws Exception {
        JSONObject attempt = attempts.get(call.field("test_taken_id"));
        if (attempt == null || !attempt.has("result") || !attempt.getString("test_id").equals(call.field("testid"))
                || !attempt.getString("user_id").equals(call.field("userid"))) {
            return BackendServer.failure("The score card is not ready yet");
        }
        if ("2".equals(call.field("diagnostic"))) {
            attempt.put("diagnostic", true);  // the app showed it as a diagnostic attempt (DiagnosticResultSheet)
        }
        return new JSONObject().put("success", 1).put("Score_Card", attempt.getJSONObject("result"));
    }

    /** The questions of a test, in order. */
    private List<JSONObject> questions(String testId) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONObject test = tests.get(testId);
        JSONArray sections = test == null ? new JSONArray() : test.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray questions = sections.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < questions.length(); q++) {
                all.add(questions.getJSONObject(q));
            }
        }
        return all;
    }

    /** The number of a question in its test (from 1), or 0. */
    private int number(String testId, String questionId) throws Exception {
        List<JSONObject> all = questions(testId);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getString("question_id").equals(questionId)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Keeps a student's report of an error in a question of a test. */
    private synchronized Object reportError(BackendServer.Call call) throws Exception {
        String testId = String.valueOf(call.field("test_id"));
        int number = number(testId, String.valueOf(call.field("ques_id")));
        String comment = String.valueOf(call.field("comment")).trim();
        if (number == 0 || server.account(call.field("beta_id")) == null) {
            return BackendServer.failure("This question is not known");
        }
        if (comment.length() < 10) {
            return BackendServer.failure("Please tell us more about the error");
        }
        errorReports.add(new JSONObject().put("test_id", testId).put("ques_id", call.field("ques_id")).put("comment", comment)
                .put("beta_id", call.field("beta_id")).put("ttakenid", call.field("ttakenid")).put("category", call.field("whichCategory")));
        return BackendServer.ok("Thank you. Your report on question " + number + " of " + tests.get(testId).getString("test_name") + " has been sent");
    }

    /** Counts a wrong written answer of a scored attempt as correct, and scores the attempt again. */
    private synchronized Object markCorrect(BackendServer.Call call) throws Exception {
        JSONObject attempt = attempts.get(call.field("ttaken_id"));
        if (attempt == null || !attempt.has("result") || !attempt.getString("user_id").equals(call.field("user_id"))) {
            return BackendServer.failure("This attempt of the test is not known");
        }
        String questionId = String.valueOf(call.field("question_id"));
        int number = number(attempt.getString("test_id"), questionId);
        JSONObject state = attempt.getJSONObject("result").getJSONObject("resume").optJSONObject(questionId);
        if (number == 0 || state == null || !"2".equals(state.getString("answered"))
                || !WRITTEN.contains(questions(attempt.getString("test_id")).get(number - 1).getString("ques_type"))) {
            return BackendServer.failure("Only a wrong written answer can be marked correct");
        }
        attempt.getJSONObject("marked_correct").put(questionId, true);
        attempt.put("result", score(attempt, call.field("ttaken_id")));
        return BackendServer.ok("Your answer to question " + number + " now counts as correct");
    }

    /** The toppers of a test beside the band of the student's latest scored attempt at it. */
    private synchronized Object topperScoreCard(BackendServer.Call call) throws Exception {
        JSONObject toppersOfTest = toppers.get(String.valueOf(call.field("test_id")));
        JSONObject account = server.account(call.field("user_id"));
        if (toppersOfTest == null || account == null) {
            return BackendServer.failure("This test has no toppers yet");
        }
        JSONObject latest = null;
        for (JSONObject attempt : attempts.values()) {
            if (attempt.has("result") && attempt.getString("test_id").equals(call.field("test_id"))
                    && attempt.getString("user_id").equals(account.getString("beta_id"))) {
                latest = attempt.getJSONObject("result");
            }
        }
        if (latest == null) {
            return BackendServer.failure("Take this test to compare yourself with its toppers");
        }
        // a band of 0 to 9 in half steps, from the percentage
        double band = Math.round(Math.max(0, latest.getDouble("percentage")) * 18 / 100) / 2.0;
        return new JSONObject().put("success", 1).put("suggested_mentor", toppersOfTest.getString("suggested_mentor"))
                .put("your_band", plain(band)).put("comparison", toppersOfTest.getJSONArray("comparison"));
    }
}
