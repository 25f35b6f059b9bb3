/*
 * Stand-in for the backend's accounts: sign-in with a password (api_init.php
 * student/login) or through Facebook, Twitter or Google (student/social_login, which finds the
 * account by its social id or e-mail, else opens one), sign-up (student/signup), the mobile check
 * by a code the server sends (send_code, verify_resend_code) or by phone sign-in
 * (mobile_verify_fcm), the reset of a forgotten password by mobile or e-mail (forgot_password,
 * verify_resend_code, mobile_verify_fcm and change_password of module_forgot_password), the city
 * (set_google_city; the city search is Centres'), the exam category (save_student_category) and
 * sign-out (logout). Everything works on the server's accounts (accounts.json): a changed password
 * is the one sign-in then accepts. The codes the server sends are kept per phone number or e-mail
 * address in sentCodes, as the student's phone or mailbox would show the last one.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {
    /** The last code sent to each phone number (digits only) or e-mail address. */
    public final Map<String, String> sentCodes = new LinkedHashMap<>();
    /** Sign-outs received: the user ids. */
    public final List<String> signedOut = new ArrayList<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private final BackendServer server;
    private final JSONArray cities;
    private final JSONArray centres;
    private final JSONObject contest;
    /** Beta ids whose owner proved a code in the current password reset. */
    private final Set<String> resetAllowed = new HashSet<>();

    public Accounts(BackendServer server) throws Exception {
        this.server = server;
        cities = new JSONArray(BackendServer.read("centres/cities.json"));
        centres = new JSONArray(BackendServer.read("centres/centres.json"));
        contest = new JSONObject(BackendServer.read("catalogue/winners.json"));
        server.on("student", this::student);
        server.on("send_code", this::sendCode);
        server.on("verify_resend_code", this::verifyCode);
        server.on("mobile_verify_fcm", this::verifyByPhone);
        server.on("set_google_city", this::setCity);
        server.on("save_student_category", this::saveCategory);
        server.on("logout", call -> {
            signedOut.add(call.field("user_id"));
            return ok("You are signed out");
        });
        // One last segment, two screens each: the portal's change and the learning app's
        // forgot password stay with StudentServices; the reset after a code is here
        BackendServer.Endpoint change = server.endpoint("change_password");
        server.on("change_password", call -> isReset(call) ? resetPassword(call) : change.reply(call));
        BackendServer.Endpoint forgot = server.endpoint("forgot_password");
        server.on("forgot_password", call -> isReset(call) ? forgotPassword(call) : forgot.reply(call));
    }

    private static boolean isReset(BackendServer.Call call) {
        return call.path.contains("module_forgot_password");
    }

    private Object student(BackendServer.Call call) throws Exception {
        switch (String.valueOf(call.field("action"))) {
            case "login":
                return login(call);
            case "social_login":
                return socialLogin(call);
            case "signup":
                return signUp(call);
            default:
                return failure("Unknown action " + call.field("action"));
        }
    }

    private Object login(BackendServer.Call call) throws Exception {
        JSONObject account = byNameOrEmail(call.field("username"));
        if (account == null || !account.getString("password").equals(call.field("password"))) {
            return failure("Invalid username or password");
        }
        return signedIn(account);
    }

    private Object socialLogin(BackendServer.Call call) throws Exception {
        String type = call.field("social_type");
        String id = call.field("social_id");
        if (blank(type) || blank(id)) {
            return failure("Sign-in was not completed");
        }
        JSONObject account = null;
        for (JSONObject a : each(server.accounts)) {
            if (id.equals(a.optJSONObject("social") == null ? null : a.getJSONObject("social").optString(type, null))) {
                account = a;
            }
        }
        if (account == null && !blank(call.field("email"))) {
            account = byNameOrEmail(call.field("email"));
        }
        if (account == null) {
            account = newAccount(call.field("name"), blank(call.field("email")) ? type + "." + id : call.field("email"),
                    "", "");
            account.put("password", "s" + Math.abs(RANDOM.nextLong() % 100000000L));
            // The provider has checked the person; the mobile number is asked for at home
            account.put("mobile_verification", 1);
        }
        if (account.optJSONObject("social") == null) {
            account.put("social", new JSONObject());
        }
        account.getJSONObject("social").put(type, id);
        return signedIn(account).put("user_name", account.getString("user_name")).put("password", account.getString("password"));
    }

    private Object signUp(BackendServer.Call call) throws Exception {
        String email = call.field("email");
        if (blank(call.field("name")) || blank(email) || blank(call.field("password")) || blank(call.field("mobile"))) {
            return failure("Please fill in every field");
        }
        if (byNameOrEmail(email) != null) {
            return failure("An account with " + email + " already exists");
        }
        JSONObject account = newAccount(call.field("name"), email, call.field("mobile"), call.field("password"));
        return ok("Your account has been created")
                .put("user_id", account.getString("user_id"))
                .put("beta_id", account.getString("beta_id"))
                .put("account_type", account.getInt("account_type"))
                .put("user_type", account.getString("user_type"))
                .put("student_type", 0)
                .put("city_show", account.getInt("city_show"))
                .put("show_category", account.getInt("show_category"))
                .put("mobile_verification", account.getInt("mobile_verification"))
                .put("no_center_text", "No centre near you yet?")
                .put("no_center_link", server.url() + "/files/student.png")
                .put("no_center_button", "Find out more")
                .put("center_list", new JSONArray());
    }

    /** The login reply: the account and its centre; while the contest has winners, their promotion (2) with the leader's photo. */
    private JSONObject signedIn(JSONObject account) throws Exception {
        List<JSONObject> winners = Catalogue.ranked(server, contest);
        JSONArray centreList = new JSONArray();
        JSONObject centre = centre(account.optString("center_id"));
        if (centre != null) {
            JSONArray images = centre.getJSONArray("images");
            centreList.put(new JSONObject().put("id", centre.getString("id")).put("name", centre.getString("name"))
                    .put("address", centre.getString("address")).put("rating", centre.getString("rating"))
                    .put("image", images.length() == 0 ? "" : server.url() + "/files/" + images.getString(0)));
        }
        String image = account.optString("image");
        return ok("Welcome " + account.getString("name"))
                .put("user_id", account.getString("user_id"))
                .put("beta_id", account.getString("beta_id"))
                .put("c_name", account.getString("name"))
                .put("mobileno", account.optString("mobile"))
                .put("image", image.isEmpty() ? "" : server.url() + "/files/" + image)
                .put("account_type", account.getInt("account_type"))
                .put("user_type", account.optString("user_type"))
                .put("student_type", account.getInt("account_type"))
                .put("city_show", account.optInt("city_show", 1))
                .put("username_change", account.optInt("username_change"))
                .put("show_category", account.optInt("show_category"))
                .put("mobile_verification", account.optInt("mobile_verification", 1))
                .put("show_msg_ceo", account.getInt("account_type"))
                .put("show_promotional", winners.isEmpty() ? 0 : 2)
                .put("promotion_image", winners.isEmpty() ? "" : winners.get(0).getString("image"))
                .put("center_id", centre == null ? "" : centre.getString("id"))
                .put("center_name", centre == null ? "" : centre.getString("name"))
                .put("center_number", centre == null ? "" : centre.getString("mobileno"))
                .put("batch_id", account.optString("batch_id"))
                .put("no_center_text", "No centre near you yet?")
                .put("no_center_link", server.url() + "/files/student.png")
                .put("no_center_button", "Find out more")
                .put("center_list", centreList);
    }

    /** 144: a new four-digit code to the phone (the mobile check, or a resend during a reset). */
    private Object sendCode(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("user_id")));
        String phone = digits(call.field("phone"));
        if (account == null || phone.length() < 5) {
            return failure("Please enter a valid mobile number");
        }
        if (!isReset(call)) {
            account.put("mobile", phone);
        }
        sentCodes.put(phone, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
        return ok("A code has been sent to " + phone);
    }

    /** 145: the code sent to the phone (mobile check) or to the phone or e-mail (reset). */
    private Object verifyCode(BackendServer.Call call) throws Exception {
        String contact = isReset(call) ? contact(call.field("username")) : digits(call.field("phone"));
        String sent = sentCodes.get(contact);
        if (sent == null || !sent.equals(call.field("code"))) {
            // The reset screen shows its messages as HTML, the mobile check as plain text
            return failure(isReset(call) ? "<b>Invalid code.</b> Please check the code we sent you."
                    : "Invalid code. Please check the code we sent you.");
        }
        sentCodes.remove(contact);
        return isReset(call) ? linkedAccounts(contact) : verified(server.account(call.field("user_id")), contact, null);
    }

    /**
     * 168: the phone number was proved by phone sign-in (the Firebase uid of that number). The
     * reset (OTPVerification) names its contact; the mobile check (MobileVerificationNew) does not.
     */
    private Object verifyByPhone(BackendServer.Call call) throws Exception {
        String phone = digits(call.field("mobile"));
        if (!("phone-" + digits(call.field("isd_code")) + phone).equals(call.field("uid"))) {
            return failure("The phone number could not be verified");
        }
        return call.fields.containsKey("username") ? linkedAccounts(phone)
                : verified(server.account(call.field("user_id")), phone, call.field("isd_code"));
    }

    private JSONObject verified(JSONObject account, String phone, String isdCode) throws Exception {
        if (account == null) {
            return failure("No such account");
        }
        account.put("mobile", phone).put("mobile_verification", 1);
        if (!blank(isdCode)) {
            account.put("country_code", isdCode);
        }
        return ok("Your mobile number has been verified");
    }

    /** 169: the accounts of a mobile number or e-mail address; for +91 and e-mail a code is sent. */
    private Object forgotPassword(BackendServer.Call call) throws Exception {
        String contact = contact(call.field("username"));
        List<JSONObject> found = accountsOf(contact);
        if (found.isEmpty()) {
            return failure("No account is registered with " + call.field("username"));
        }
        resetAllowed.clear();
        String isd = String.valueOf(call.field("isd_code"));
        boolean email = contact.contains("@");
        if (email || isd.isEmpty() || isd.equals("+91")) {
            sentCodes.put(contact, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
        }
        return ok(email ? "A code has been sent to your e-mail" : "A code has been sent to your mobile")
                .put("user_id", Integer.parseInt(found.get(0).getString("user_id")));
    }

    /** The reply of a proved reset: the accounts of the contact, which may now be reset. */
    private JSONObject linkedAccounts(String contact) throws Exception {
        List<JSONObject> found = accountsOf(contact);
        if (found.isEmpty()) {
            return failure("No account is registered with " + contact);
        }
        JSONArray logos = new JSONArray();
        JSONArray details = new JSONArray();
        for (JSONObject account : found) {
            String logo = server.url() + "/files/" + (account.has("center_id") ? "centre_front.png" : "student.png");
            logos.put(new JSONObject().put("image", logo));
            details.put(new JSONObject().put("username", account.getString("user_name")).put("name", account.getString("name"))
                    .put("logo", logo).put("beta_id", account.getString("beta_id")).put("paid", account.getInt("account_type")));
            resetAllowed.add(account.getString("beta_id"));
        }
        return ok("").put("logos", logos).put("details", details);
    }

    /** 167: the new password of a proved account; a free account's reset covers all of the contact's free accounts. */
    private Object resetPassword(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("beta_id")));
        String password = call.field("password");
        if (account == null || !resetAllowed.contains(account.getString("beta_id"))) {
            return failure("<b>Please verify the code first.</b>");
        }
        if (blank(password) || password.length() < 6) {
            return failure("A password has at least 6 characters");
        }
        List<JSONObject> changed = new ArrayList<>();
        changed.add(account);
        if (account.getInt("account_type") == 0) {
            for (JSONObject other : each(server.accounts)) {
                if (other != account && other.getInt("account_type") == 0 && resetAllowed.contains(other.getString("beta_id"))) {
                    changed.add(other);
                }
            }
        }
        for (JSONObject a : changed) {
            a.put("password", password);
        }
        resetAllowed.clear();
        return ok("<b>Your password has been changed.</b> Please sign in with the new password.");
    }

    /** 171: the student's city, one of the city search's. */
    private Object setCity(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("beta_id")));
        JSONObject city = null;
        for (JSONObject c : each(cities)) {
            if (c.getString("cid").equals(call.field("city_id"))) {
                city = c;
            }
        }
        if (account == null || city == null) {
            return failure("Please choose a city from the list");
        }
        account.put("city", city.getString("city")).put("city_show", 1);
        return ok("Your city is now " + city.getString("city"));
    }

    /** 163: the exam the student prepares for. */
    private Object saveCategory(BackendServer.Call call) throws Exception {
        JSONObject account = server.account(String.valueOf(call.field("beta_id")));
        String category = call.field("cat_id");
        if (account == null || !List.of("55", "56", "58", "59", "93").contains(category)) {
            return failure("Please choose a course");
        }
        account.put("category", category).put("show_category", 0);
        return ok("Your course has been saved");
    }

    private JSONObject newAccount(String name, String email, String mobile, String password) throws Exception {
        int next = server.accounts.length() + 1;
        JSONObject account = new JSONObject()
                .put("beta_id", String.valueOf(5000 + next * 7))
                .put("user_id", String.valueOf(3000 + next * 7))
                .put("user_name", email).put("password", password).put("name", name).put("email", email)
                .put("country_code", "").put("mobile", digits(mobile))
                .put("account_type", "0").put("user_type", "0")
                .put("mobile_verification", 0).put("city_show", 0).put("show_category", 1);
        server.accounts.put(account);
        return account;
    }

    private JSONObject byNameOrEmail(String name) {
        if (blank(name)) {
            return null;
        }
        for (JSONObject a : each(server.accounts)) {
            if (a.optString("user_name").equalsIgnoreCase(name.trim()) || a.optString("email").equalsIgnoreCase(name.trim())) {
                return a;
            }
        }
        return null;
    }

    private List<JSONObject> accountsOf(String contact) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : each(server.accounts)) {
            if (contact.contains("@") ? a.optString("email").equalsIgnoreCase(contact) : digits(a.optString("mobile")).equals(contact)) {
                found.add(a);
            }
        }
        return found;
    }

    private JSONObject centre(String id) {
        for (JSONObject c : each(centres)) {
            if (c.optString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** An e-mail address as typed (lower case), or a phone number as its digits. */
    private static String contact(String value) {
        String v = value == null ? "" : value.trim();
        return v.contains("@") ? v.toLowerCase(Locale.ROOT) : digits(v);
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }
}
