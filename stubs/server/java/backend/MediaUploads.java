/*
 * Stand-in for the backend's book solutions, audio sections and answer-sheet uploads:
 * question_detail (a book solution's question, its video and audio), enable_solution (opens the
 * book solution once a student has played an audio test's sections), the multipart sheet upload
 * (images_file.php?action=multiple_images: the first sheet opens a lot, the others join it),
 * active_sheets (submits a lot) and test_status (the sheets of a test's submitted lots, and its band
 * once a teacher has marked it). Seeded from stubs/server/data/media (solutions, audio tests, lots
 * begun or submitted) and the marked writing tests of catalogue/writing.json; media links point at
 * the files this server serves.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaUploads {
    /** A lot of answer sheets of one student for one test. */
    private static class Lot {
        final int id;
        final String userId;
        final String testId;
        final TreeMap<Integer, Integer> sheetBytes = new TreeMap<>();
        String teacherId = "";
        boolean submitted;

        Lot(int id, String userId, String testId) {
            this.id = id;
            this.userId = userId;
            this.testId = testId;
        }
    }

    private final BackendServer server;
    private final JSONObject solutions;
    private final JSONObject audioTests;
    /** Each student's writing attempts by test, a marked one with its band. */
    private final JSONObject writingTaken;
    private final List<Lot> lots = new ArrayList<>();
    private int nextLot = 9001;

    public static void register(BackendServer server) throws Exception {
        new MediaUploads(server);
    }

    private MediaUploads(BackendServer server) throws Exception {
        this.server = server;
        solutions = new JSONObject(BackendServer.read("media/solutions.json"));
        audioTests = new JSONObject(BackendServer.read("media/audio.json"));
        writingTaken = new JSONObject(BackendServer.read("catalogue/writing.json")).getJSONObject("taken");
        JSONArray seeded = new JSONArray(BackendServer.read("media/lots.json"));
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject known = seeded.getJSONObject(i);
            Lot lot = new Lot(known.getInt("lot_id"), known.getString("user_id"), known.getString("test_id"));
            lot.teacherId = known.getString("teacher_id");
            lot.submitted = known.getBoolean("submitted");
            for (String sheet : known.getJSONObject("sheets").keySet()) {
                lot.sheetBytes.put(Integer.parseInt(sheet), known.getJSONObject("sheets").getInt(sheet));
            }
            lots.add(lot);
            nextLot = Math.max(nextLot, lot.id + 1);
        }
        server.on("question_detail", this::questionDetail);
        server.on("enable_solution", this::enableSolution);
        server.on("active_sheets", this::submitLot);
        server.on("test_status", this::testStatus);
        BackendServer.Endpoint photos = server.endpoint("images_file.php");
        server.on("images_file.php", call -> "multiple_images".equals(call.field("action")) ? sheet(call) : photos.reply(call));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String file(String name) {
        return server.url() + "/files/" + name;
    }

    private Object questionDetail(BackendServer.Call call) throws Exception {
        JSONObject test = solutions.optJSONObject(String.valueOf(call.field("test_id")));
        JSONObject question = test == null ? null : test.getJSONObject("questions").optJSONObject(String.valueOf(call.field("question_id")));
        if (question == null) {
            return failure("No explanation for this question yet");
        }
        JSONObject data = new JSONObject().put("test_name", test.getString("test_name"))
                .put("html", question.getString("html").replace("FILES/", server.url() + "/files/"));
        if (question.has("video")) {
            data.put("video_link", file(question.getString("video")));
        }
        if (question.has("audio")) {
            data.put("audio_link", file(question.getString("audio"))).put("player", 1);
        }
        return ok("").put("data", data);
    }

    private Object enableSolution(BackendServer.Call call) throws Exception {
        JSONObject test = audioTests.optJSONObject(String.valueOf(call.field("testid")));
        if (test == null || server.account(String.valueOf(call.field("beta_id"))) == null) {
            return failure("No audio sections of this test for this student");
        }
        return ok("You have listened to every section. The book solution of " + test.getString("test_name") + " is now open.");
    }

    private Lot lot(String lotId, String userId, String testId) {
        for (Lot lot : lots) {
            if (String.valueOf(lot.id).equals(lotId) && lot.userId.equals(userId) && lot.testId.equals(testId)) {
                return lot;
            }
        }
        return null;
    }

    /** One answer sheet: "" or "0" as the lot opens a new lot, any other lot id must be the student's for this test. */
    private Object sheet(BackendServer.Call call) throws Exception {
        String userId = call.field("user_id");
        String testId = call.field("test_id");
        String sheetNo = String.valueOf(call.field("sheet_no"));
        byte[] photo = call.files.get("photo");
        if (server.account(String.valueOf(userId)) == null || blank(testId) || !sheetNo.matches("[1-9]\\d*")
                || photo == null || photo.length == 0) {
            return failure("A student, a test, a sheet number and the sheet's photo are needed");
        }
        String lotId = call.field("paper_lot_id");
        Lot lot;
        if (blank(lotId) || "0".equals(lotId)) {
            lot = new Lot(nextLot++, userId, testId);
            lots.add(lot);
        } else {
            lot = lot(lotId, userId, testId);
            if (lot == null || lot.submitted) {
                return failure("Lot " + lotId + " is not open for this test");
            }
        }
        lot.teacherId = String.valueOf(call.field("teacher_id"));
        lot.sheetBytes.put(Integer.parseInt(sheetNo), photo.length);
        return ok("Sheet " + sheetNo + " received").put("paper_lot_id", String.valueOf(lot.id));
    }

    private Object submitLot(BackendServer.Call call) throws Exception {
        Lot lot = lot(call.field("paper_lot_id"), call.field("user_id"), call.field("test_id"));
        if (lot == null || lot.sheetBytes.isEmpty()) {
            return failure("No sheets were uploaded in this lot");
        }
        lot.submitted = true;
        return ok("Your " + lot.sheetBytes.size() + " answer sheets were sent for checking");
    }

    private Object testStatus(BackendServer.Call call) throws Exception {
        int sheets = 0;
        Lot last = null;
        for (Lot lot : lots) {
            if (lot.submitted && lot.userId.equals(call.field("user_id")) && lot.testId.equals(call.field("test_id"))) {
                sheets += lot.sheetBytes.size();
                last = lot;
            }
        }
        if (last == null) {
            return failure("No answer sheets of this test have been submitted");
        }
        JSONObject mine = writingTaken.optJSONObject(call.field("user_id"));
        mine = mine == null ? null : mine.optJSONObject(call.field("test_id"));
        if (mine != null && mine.has("band")) {
            return ok("").put("title", "Checked").put("message", "Lot " + last.id + " was checked by teacher " + last.teacherId
                    + ": Band " + mine.getString("band")).put("uplaod_sheets", String.valueOf(sheets));
        }
        return ok("").put("title", "Submitted for checking")
                .put("message", "Lot " + last.id + " is with teacher " + last.teacherId)
                .put("uplaod_sheets", String.valueOf(sheets));
    }
}
