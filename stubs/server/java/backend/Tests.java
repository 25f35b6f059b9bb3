/*
 * Stand-in for the backend's test endpoints: the test JSON (service 118) of the seeded tests under
 * data/tests, the media zip each test names, the upload of recorded answers, SubmitTestJson (it
 * scores the submitted answers against the test's own) and the score card (service 120) computed
 * from what was submitted. It also answers the site's root, which ReachabilityTask asks.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        server.on("test_json", this::testJson);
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
        Map<String, String> answers = new LinkedHashMap<>();
        JSONArray questions = sent.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            answers.put(questions.getJSONObject(i).optString("qid"), questions.getJSONObject(i).optString("useranswer", "u"));
        }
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
                String given = answers.getOrDefault(question.getString("question_id"), "u");
                int state = 0;
                total++;
                totalMarks += section.getDouble("correct");
                if (!given.isEmpty() && !given.equals("u")) {
                    attempted++;
                    if (key.isEmpty()) {
                        state = 0; // marked by a teacher later
                    } else if (given.equalsIgnoreCase(key)) {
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
        attempt.put("result", new JSONObject().put("test_name", test.getString("test_name"))
                .put("test_add", sent.optString("starttime")).put("ttaken_id", call.field("ttakenid"))
                .put("correct", String.valueOf(correct)).put("wrong", String.valueOf(wrong))
                .put("total_attempted", attempted).put("total_questions", total)
                .put("total_marks", totalMarks).put("marks", marks)
                .put("score", "<b>" + plain(marks) + "</b> / " + plain(totalMarks))
                .put("percentage", new BigDecimal(100 * marks / totalMarks).setScale(2, RoundingMode.HALF_UP).doubleValue())
                .put("show_percentage", 1).put("course_date", "").put("resume", resume));
        return BackendServer.ok("Your test has been submitted");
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
        return new JSONObject().put("success", 1).put("Score_Card", attempt.getJSONObject("result"));
    }
}
