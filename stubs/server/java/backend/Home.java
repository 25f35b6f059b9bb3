/*
 * Stand-in for the lists of the home screen's tabs (issue 9; the history and upcoming lists are
 * Catalogue's combine_data): the dashboard's skills (mySkils: a percentage per subject of the
 * student's scheduled tests, from the results of what they submitted; a student with no schedule
 * is offered the diagnostic test instead), the test packs of the student's account type
 * (category) and the resources (resources: a PDF, a page or another tab), seeded from
 * stubs/server/data/home and the catalogue's tests and schedule.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home {
    private final BackendServer server;
    private final JSONObject tests = new JSONObject();
    private final JSONObject schedule;
    private final JSONArray packs;
    private final JSONArray resources;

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
        server.on("mySkils", this::skills);
        server.on("category", this::packs);
        server.on("resources", this::resources);
    }

    private Object skills(BackendServer.Call call) throws Exception {
        String student = call.field("beta_id");
        if (server.account(student) == null) {
            return failure("Please sign in again");
        }
        JSONArray planned = schedule.optJSONArray(student);
        if (planned == null || planned.length() == 0) {
            JSONObject test = tests.getJSONObject("101");
            return new JSONObject().put("success", 2).put("message", "Take the diagnostic test to find out where you stand")
                    .put("lang", test.getInt("lang")).put("isMock", test.getInt("ismock")).put("category_id", test.getInt("category_id"))
                    .put("test_id", test.getString("test_id")).put("category_name", test.getString("cat_name"));
        }
        // Each subject of the schedule, with the percentages of its submitted tests
        Map<String, List<Double>> subjects = new LinkedHashMap<>();
        for (int i = 0; i < planned.length(); i++) {
            String testId = planned.getJSONObject(i).getString("test_id");
            List<Double> scores = subjects.computeIfAbsent(tests.getJSONObject(testId).getString("cat_name"), k -> new ArrayList<>());
            synchronized (server.tests) {
                for (JSONObject attempt : server.tests.attempts.values()) {
                    if (attempt.optString("user_id").equals(student) && attempt.optString("test_id").equals(testId) && attempt.has("result")) {
                        scores.add(attempt.getJSONObject("result").getDouble("percentage"));
                    }
                }
            }
        }
        JSONObject skills = new JSONObject();
        for (Map.Entry<String, List<Double>> subject : subjects.entrySet()) {
            double sum = 0;
            for (double score : subject.getValue()) {
                sum += Math.max(0, score);
            }
            skills.put(subject.getKey(), new JSONObject().put("heading", subject.getKey()).put("percentage",
                    subject.getValue().isEmpty() ? "" : String.valueOf(Math.round(sum / subject.getValue().size()))));
        }
        return ok("").put("skillArr", skills);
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
