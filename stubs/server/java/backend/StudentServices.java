/*
 * Stand-in for the backend's student services: profile and profile photo, username,
 * attendance, leave, schedule and its ratings, faculty and centre feedback (with photos), message
 * to the CEO, contact us (its course filters are Centres'), certificate, change and forgot
 * password. The students' records are seeded from stubs/server/data/student (keyed by beta id;
 * requests may name a student by beta id or user id) and change with what is posted; the
 * feedback (with its photos), the messages to the CEO, the enquiries and the photo waiting for
 * approval are kept with the account.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentServices {
    private static final String[] LEAVE_STATES = {"Pending", "Approved", "Rejected"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final BackendServer server;
    private final JSONObject students;
    /** The centre feedbacks with photos, by image_row less one. */
    private final List<JSONObject> feedbackRows = new ArrayList<>();

    public static void register(BackendServer server) throws Exception {
        new StudentServices(server);
    }

    private StudentServices(BackendServer server) throws Exception {
        this.server = server;
        students = new JSONObject(BackendServer.read("student/students.json"));
        server.on("student_profile", call -> profile(student(call.field("beta_id")), server.account(call.field("beta_id"))));
        server.on("photo_change_request", this::photoChange);
        server.on("username_change_request", this::usernameChange);
        server.on("attendance_details", call -> withStudent(call.field("beta_id"), s -> ok("").put("batch", s.getJSONArray("batches"))));
        server.on("student_batch", call -> withStudent(call.field("user_id"), this::batches));
        server.on("apply_leave", this::applyLeave);
        server.on("leave_record", call -> withStudent(call.field("user_id"), this::leaveRecords));
        server.on("schedule", call -> withStudent(call.field("user_id"), this::schedule));
        server.on("schedule_feedback", this::rateSession);
        server.on("student_faculty", this::faculty);
        server.on("feedback", this::rateFaculty);
        server.on("feedbacks", this::feedback);
        server.on("images_file.php", this::feedbackPhoto);
        server.on("messageCEO", this::messageCeo);
        server.on("contactus", this::contactUs);
        server.on("bt_certificate", this::certificate);
        server.on("change_password", this::changePassword);
        server.on("forgot_password", this::forgotPassword);
        server.on("35.mp3", call -> Files.readAllBytes(BackendServer.DATA.resolve("files/quiz_question.wav")));
    }

    private interface StudentReply {
        JSONObject reply(JSONObject student) throws Exception;
    }

    /** The records of the student named by a beta id or user id, or null. */
    private JSONObject student(String id) {
        JSONObject account = server.account(id == null ? "" : id);
        return account == null ? null : students.optJSONObject(account.optString("beta_id"));
    }

    private JSONObject withStudent(String id, StudentReply reply) throws Exception {
        JSONObject student = student(id);
        return student == null ? failure("No student found").put("error", 1) : reply.reply(student);
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private JSONObject profile(JSONObject s, JSONObject account) throws Exception {
        if (s == null) {
            return failure("No profile found for this account");
        }
        JSONArray attendance = new JSONArray();
        for (JSONObject batch : each(s.getJSONArray("batches"))) {
            JSONArray days = batch.getJSONArray("attendance");
            int present = 0;
            for (JSONObject day : each(days)) {
                present += "Present".equals(day.getString("status")) ? 1 : 0;
            }
            attendance.put(new JSONObject().put("batch_id", batch.getString("id")).put("batch_name", batch.getString("name"))
                    .put("percentage", String.valueOf(days.length() == 0 ? 0 : Math.round(100f * present / days.length()))));
        }
        JSONArray leaves = new JSONArray();
        for (JSONObject leave : each(s.getJSONArray("leaves"))) {
            LocalDate from = LocalDate.parse(leave.getString("fromdate"));
            LocalDate to = LocalDate.parse(leave.getString("todate"));
            leaves.put(new JSONObject().put("batch_name", batchNames(s, leave)).put("status", LEAVE_STATES[leave.getInt("status_val")])
                    .put("status_val", leave.getInt("status_val")).put("month", month(from)).put("year", String.valueOf(from.getYear()))
                    .put("date", from.getDayOfMonth() + " " + month(from) + " to " + to.getDayOfMonth() + " " + month(to)));
        }
        return ok("").put("pic_status", s.getInt("pic_status")).put("pic_change", 1).put("username_change", account.optInt("username_change"))
                .put("profile_pic", server.url() + "/files/" + s.getString("photo")).put("course", s.getJSONArray("course"))
                .put("fee", s.getJSONArray("fee")).put("attendance", attendance).put("leave_records", leaves);
    }

    private static String month(LocalDate date) {
        return date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    private JSONObject batch(JSONObject s, String id) throws Exception {
        for (JSONObject item : each(s.getJSONArray("batches"))) {
            if (item.getString("id").equals(id.trim())) {
                return item;
            }
        }
        return null;
    }

    private String batchNames(JSONObject s, JSONObject leave) throws Exception {
        StringBuilder names = new StringBuilder();
        for (String id : leave.getString("batch_id").split(",")) {
            names.append(names.length() == 0 ? "" : ", ").append(batch(s, id).getString("name"));
        }
        return names.toString();
    }

    private Object photoChange(BackendServer.Call call) throws Exception {
        JSONObject s = student(call.field("beta_id"));
        byte[] photo = call.files.get("photo");
        if (s == null || photo == null || photo.length == 0) {
            return failure("Please choose a photo");
        }
        s.put("pic_status", 0);
        server.account(call.field("beta_id")).put("photo_for_approval", Base64.getEncoder().encodeToString(photo));
        return new JSONObject().put("success", "1").put("message", "Your new photo has been sent for approval");
    }

    private Object usernameChange(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(call.field("beta_id"));
        String name = call.field("username");
        if (account == null || blank(name) || name.length() < 4 || name.length() > 20) {
            return failure("A username has 4 to 20 characters");
        }
        JSONObject owner = server.account(name);
        if (owner != null && owner != account) {
            return failure("The username " + name + " is taken");
        }
        account.put("user_name", name).put("username_change", 0);
        return ok("Your username is now " + name);
    }

    private JSONObject batches(JSONObject s) throws Exception {
        JSONArray batches = new JSONArray();
        for (JSONObject item : each(s.getJSONArray("batches"))) {
            batches.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name")));
        }
        return ok("").put("batch", batches);
    }

    private Object applyLeave(BackendServer.Call call) throws Exception {
        JSONObject s = student(call.field("user_id"));
        if (s == null || blank(call.field("batch_id"))) {
            return failure("Please select batch");
        }
        for (String id : call.field("batch_id").split(",")) {
            if (batch(s, id) == null) {
                return failure("You are not in batch " + id.trim());
            }
        }
        LocalDate from = LocalDate.parse(call.field("from_date"));
        if (LocalDate.parse(call.field("to_date")).isBefore(from) || blank(call.field("reason"))) {
            return failure("Please give a reason and an end date on or after the start");
        }
        s.getJSONArray("leaves").put(new JSONObject().put("fromdate", call.field("from_date")).put("todate", call.field("to_date"))
                .put("batch_id", call.field("batch_id")).put("reason", call.field("reason")).put("status_val", 0));
        return ok("Your leave from " + from.format(DAY) + " has been sent for approval");
    }

    private JSONObject leaveRecords(JSONObject s) throws Exception {
        JSONArray details = new JSONArray();
        for (JSONObject leave : each(s.getJSONArray("leaves"))) {
            LocalDate from = LocalDate.parse(leave.getString("fromdate"));
            details.put(new JSONObject().put("fromdate", from.format(DAY)).put("todate", LocalDate.parse(leave.getString("todate")).format(DAY))
                    .put("status", LEAVE_STATES[leave.getInt("status_val")]).put("status_val", leave.getInt("status_val"))
                    .put("reason", leave.getString("reason")).put("batch_name", batchNames(s, leave)).put("month", month(from)));
        }
        return details.length() == 0 ? failure("No leave record found") : ok("").put("details", details);
    }

    private JSONObject schedule(JSONObject s) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject session : each(s.getJSONArray("schedule"))) {
            JSONObject batch = batch(s, session.getString("batch_id"));
            String facultyName = "";
            for (JSONObject faculty : each(batch.getJSONArray("faculty"))) {
                if (faculty.getString("id").equals(session.getString("faculty_id"))) {
                    facultyName = faculty.getString("name");
                }
            }
            LocalDate day = LocalDate.parse(session.getString("date"));
            int state = day.isAfter(LocalDate.now()) ? 2 : session.optBoolean("rated") ? 0 : 1;
            rows.put(new JSONObject(session.toString()).put("session_date", day.format(DAY)).put("rating_alert", state)
                    .put("batch_name", batch.getString("name")).put("faculty_name", facultyName));
        }
        return ok("").put("schedule", rows);
    }

    private Object rateSession(BackendServer.Call call) throws Exception {
        JSONObject s = student(call.field("user_id"));
        for (JSONObject session : each(s == null ? new JSONArray() : s.getJSONArray("schedule"))) {
            if (session.getString("topic_id").equals(call.field("topic_id")) && session.getString("batch_id").equals(call.field("batch_id"))) {
                if (Float.parseFloat(call.field("rating")) < 1 || blank(call.field("message"))) {
                    return failure("Please give a rating and a review");
                }
                session.put("rated", true);
                return ok("Thanks for rating \"" + session.getString("Topic") + "\"");
            }
        }
        return failure("No such session");
    }

    private Object faculty(BackendServer.Call call) throws Exception {
        JSONObject s = student(call.field("user_id"));
        JSONObject batch = s == null ? null : batch(s, call.field("batch_id"));
        return batch == null ? failure("No faculty found for this batch") : ok("").put("faculty", batch.getJSONArray("faculty"));
    }

    private Object rateFaculty(BackendServer.Call call) throws Exception {
        JSONObject s = student(call.field("user_id"));
        for (JSONObject batch : each(s == null ? new JSONArray() : s.getJSONArray("batches"))) {
            for (JSONObject faculty : each(batch.getJSONArray("faculty"))) {
                if (faculty.getString("id").equals(call.field("faculty_id"))) {
                    float rating = Float.parseFloat(call.field("rating"));
                    if (rating < 1 || (rating <= 3 && blank(call.field("comment")))) {
                        return failure("Please rate and, for three stars or fewer, tell us why");
                    }
                    faculty.put("rating", rating);
                    return ok("Thanks for rating " + faculty.getString("name"));
                }
            }
        }
        return failure("No such faculty");
    }

    /**
     * One photo of a centre feedback a request: the first opens a feedback row, kept with the
     * student's account as a feedback without photos is, the next ones join it.
     */
    private Object feedbackPhoto(BackendServer.Call call) throws Exception {
        if (!"rating_center".equals(call.field("action"))) {
            return failure("Unknown action " + call.field("action"));
        }
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        byte[] photo = call.files.get("photo");
        if (account == null || photo == null || photo.length == 0 || blank(call.field("message"))) {
            return failure("A photo and a message are needed");
        }
        if ("0".equals(call.field("image_row"))) {
            feedbackRows.add(new JSONObject().put("title", call.field("title")).put("message", call.field("message")));
            account.append("feedback", feedbackRows.get(feedbackRows.size() - 1));
        }
        int row = "0".equals(call.field("image_row")) ? feedbackRows.size() : Integer.parseInt(call.field("image_row"));
        feedbackRows.get(row - 1).append("photos", Base64.getEncoder().encodeToString(photo));
        return ok("Photo received").put("image_row", row);
    }

    /** A feedback (a title and a message), kept with the student's account. */
    private Object feedback(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        if (account == null || blank(call.field("message"))) {
            return failure("Please enter your message");
        }
        account.append("feedback", new JSONObject().put("title", call.field("title")).put("message", call.field("message")));
        return ok("Thanks. Your feedback" + (blank(call.field("title")) ? "" : " on " + call.field("title")) + " has been received");
    }

    /** A message to the CEO, kept with the student's account. */
    private Object messageCeo(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        if (account == null || blank(call.field("subject")) || blank(call.field("message"))) {
            return failure("Please enter the subject and the message");
        }
        account.append("messages_to_ceo", new JSONObject().put("subject", call.field("subject")).put("message", call.field("message")));
        return ok("Your message \"" + call.field("subject") + "\" has been sent to the CEO");
    }

    /** An enquiry, kept with the student's account. */
    private Object contactUs(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        String number = String.valueOf(call.field("contact_number"));
        if (account == null || !number.matches("\\d{10}") || blank(call.field("course")) || blank(call.field("contact_name"))) {
            return failure("Please give your name, a 10-digit number and a course");
        }
        account.append("enquiries", new JSONObject(new JSONObject(call.fields),
                new String[] {"contact_name", "contact_number", "email", "city", "course", "message"}));
        return ok("Thanks " + call.field("contact_name") + ", our counsellor will call you on " + number + ".");
    }

    private Object certificate(BackendServer.Call call) throws Exception {
        if ("1".equals(call.field("sample"))) {
            return ok("").put("image", server.url() + "/files/certificate_sample.png");
        }
        JSONObject s = student(call.field("user_id"));
        if (s == null || !s.has("certificate")) {
            return failure("Your certificate has not been issued yet");
        }
        return ok("").put("image", server.url() + "/files/" + s.getString("certificate"));
    }

    /** The change of ChangePassword (portal_app); the reset after an OTP shares the name. */
    private Object changePassword(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        if (!call.path.contains("portal_app") || account == null) {
            return failure("No such account");
        }
        if (!account.getString("password").equals(call.field("password"))) {
            return failure("Your current password is not correct");
        }
        if (blank(call.field("new_password"))) {
            return failure("Please enter a new password");
        }
        account.put("password", call.field("new_password"));
        return ok("Your password has been changed");
    }

    /** The older reset by user name (learning_app); the OTP reset shares the name. */
    private Object forgotPassword(BackendServer.Call call) throws Exception {
        JSONObject account = blank(call.field("user_name")) ? null : server.account(call.field("user_name").trim());
        if (!call.path.contains("learning_app") || account == null) {
            return failure("No account found for " + call.field("user_name"));
        }
        return ok("We have sent a link to reset your password to " + account.getString("email"));
    }
}
