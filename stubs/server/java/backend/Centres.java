/*
 * Stand-in for the backend's centre finder: the centre list near a point (centerListing), city
 * suggestions (citySearch.php), course filters (filter), map pins (mapPin), a centre's details,
 * enquiry, facilities, reviews and testimonials (centreInformation, by action; the reviews also as
 * center_reviews), its courses and fees (centre_courses) and the branch enquiry (enquiryform). State is seeded from
 * stubs/server/data/centres/ and what is posted.
 */
package backend;

import static backend.BackendServer.failure;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Centres {
    /** Centres farther than this from the searched point are not found. */
    static final double RADIUS_KM = 40;
    static final int PAGE_SIZE = 3;
    static final int REVIEW_PAGE_SIZE = 5;
    /** The nine facilities in the order the app draws their icons. */
    static final List<String> FACILITIES = Arrays.asList("ac", "smart", "cpu", "cctv", "pick", "late", "single", "practice", "wifi");
    static final List<String> FACILITY_NAMES = Arrays.asList("AC Classrooms", "Smart Class", "Computer Lab", "CCTV", "Pick-up",
            "Late Hours", "Single Sessions", "Practice Tests", "Wi-Fi");

    private final BackendServer server;
    final List<JSONObject> centres = new ArrayList<>();
    final JSONArray cities;
    final JSONArray filters;
    /** Enquiries received, in order. */
    public final List<JSONObject> enquiries = Collections.synchronizedList(new ArrayList<>());

    public static void register(BackendServer server) throws Exception {
        new Centres(server);
    }

    private Centres(BackendServer server) throws Exception {
        this.server = server;
        JSONArray seeded = new JSONArray(BackendServer.read("centres/centres.json"));
        for (int i = 0; i < seeded.length(); i++) {
            centres.add(seeded.getJSONObject(i));
        }
        cities = new JSONArray(BackendServer.read("centres/cities.json"));
        filters = new JSONArray(BackendServer.read("centres/filters.json"));
        server.on("centerListing", this::list);
        server.on("citySearch.php", this::citySearch);
        server.on("filter", call -> ok("").put("Filters", filters));
        server.on("mapPin", this::pins);
        server.on("centreInformation", this::information);
        server.on("centre_courses", this::courses);
        server.on("enquiryform", this::branchEnquiry);
        server.on("center_reviews", this::reviews);
    }

    private Object list(BackendServer.Call call) throws Exception {
        double lat = Double.parseDouble(call.field("lat"));
        double lng = Double.parseDouble(call.field("lng"));
        if (lat == 0 && lng == 0) {
            return failure("Please enter location to find nearest centres");
        }
        List<JSONObject> found = near(lat, lng, call.field("course_id"));
        String sort = call.field("sort");
        if ("nearest".equals(sort)) {
            found.sort(Comparator.comparingDouble(c -> c.optDouble("distance")));
        } else if ("rating".equals(sort)) {
            found.sort(Comparator.comparingDouble((JSONObject c) -> Double.parseDouble(c.optString("rating"))).reversed());
        } else {
            found.sort(Comparator.comparingInt((JSONObject c) -> -c.optInt("is_premium")).thenComparingDouble(c -> c.optDouble("distance")));
        }
        if (found.isEmpty()) {
            return failure("No centres found near this location");
        }
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.min(Math.max(1, Integer.parseInt(call.field("current_page"))), pages);
        JSONArray rows = new JSONArray();
        for (JSONObject centre : found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE))) {
            rows.put(new JSONObject()
                    .put("name", centre.getString("name"))
                    .put("address", centre.getString("address"))
                    .put("city", centre.getString("city"))
                    .put("centerID", centre.getString("id"))
                    .put("client_id", centre.getString("client_id"))
                    .put("distance", String.format(Locale.US, "%.1f", centre.getDouble("distance")))
                    .put("poweredBy", centre.getString("poweredBy"))
                    .put("rating", centre.getString("rating"))
                    .put("centreImage", image(centre))
                    .put("lat", centre.getDouble("lat"))
                    .put("longitude", centre.getDouble("lng"))
                    .put("shareLink", "https://portal.example/centres/" + centre.getString("id"))
                    .put("shareText", centre.getString("name") + ", " + centre.getString("address"))
                    .put("is_premium", centre.getInt("is_premium"))
                    .put("is_terminated", centre.getInt("is_terminated"))
                    .put("display_text", centre.getString("display_text")));
        }
        return ok("").put("totalPages", pages).put("currentPage", page).put("centres", rows);
    }

    /** The centres within the radius of a point that teach one of the given courses (any when none), each with its distance. */
    private List<JSONObject> near(double lat, double lng, String courseIds) throws Exception {
        List<String> wanted = new ArrayList<>();
        if (courseIds != null && !courseIds.isEmpty() && !courseIds.equals("null")) {
            wanted.addAll(Arrays.asList(courseIds.split(",")));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject centre : centres) {
            double distance = distanceKm(lat, lng, centre.getDouble("lat"), centre.getDouble("lng"));
            boolean teaches = wanted.isEmpty();
            for (String id : wanted) {
                teaches |= centre.getJSONObject("fees").has(id);
            }
            if (distance <= RADIUS_KM && teaches) {
                found.add(new JSONObject(centre.toString()).put("distance", distance));
            }
        }
        return found;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String image(JSONObject centre) throws Exception {
        JSONArray images = centre.getJSONArray("images");
        return images.length() == 0 ? "" : server.url() + "/files/" + images.getString(0);
    }

    private Object citySearch(BackendServer.Call call) throws Exception {
        String phrase = call.field("phrase").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).startsWith(phrase)) {
                found.put(cities.getJSONObject(i));
            }
        }
        return found;
    }

    private Object pins(BackendServer.Call call) throws Exception {
        List<JSONObject> found = near(Double.parseDouble(call.field("lat")), Double.parseDouble(call.field("lng")), call.field("course_id"));
        if (found.isEmpty()) {
            return failure("No centres in this area");
        }
        JSONArray pins = new JSONArray();
        for (JSONObject centre : found) {
            pins.put(new JSONObject()
                    .put("name", centre.getString("name"))
                    .put("centerID", centre.getString("id"))
                    .put("client_id", centre.getString("client_id"))
                    .put("lat", centre.getDouble("lat"))
                    .put("lng", centre.getDouble("lng"))
                    .put("address", centre.getString("address"))
                    .put("mapPin", centre.getString("mapPin")));
        }
        return ok("").put("centres", pins);
    }

    JSONObject centre(String id) {
        for (JSONObject centre : centres) {
            if (centre.optString("id").equals(id)) {
                return centre;
            }
        }
        return null;
    }

    private Object information(BackendServer.Call call) throws Exception {
        JSONObject centre = centre(call.field("centre_id"));
        if (centre == null) {
            return failure("Centre not found");
        }
        switch (call.field("action")) {
            case "centre_information":
                return details(centre);
            case "enquiry_submit":
                return enquiry(centre, call);
            case "facilities":
                return facilities(centre);
            case "review":
                return page(centre.getJSONArray("reviews"), call, "review", "total_pages", "No reviews yet");
            case "testimonials":
                if (!centre.getString("type").equals(call.field("type"))) {
                    return failure("No testimonials for this centre");
                }
                return page(centre.getJSONArray("testimonials"), call, "testimonial", "total_page", "No testimonials yet");
            default:
                return failure("Unknown action");
        }
    }

    private Object details(JSONObject centre) throws Exception {
        JSONArray images = new JSONArray();
        for (int i = 0; i < centre.getJSONArray("images").length(); i++) {
            images.put(server.url() + "/files/" + centre.getJSONArray("images").getString(i));
        }
        JSONObject info = new JSONObject();
        for (String key : new String[]{"name", "type", "address", "mobileno", "rating", "week_days", "is_premium",
                "opening_time", "closing_time", "mapPin", "lat", "lng"}) {
            info.put(key, centre.get(key));
        }
        info.put("Images", images)
                .put("courses", centre.getJSONObject("fees").length() > 0 ? 1 : 0)
                .put("facilities", centre.getJSONArray("facilities").length() > 0 ? 1 : 0)
                .put("reviews", centre.getJSONArray("reviews").length() > 0 ? 1 : 0)
                .put("testimonials", centre.getJSONArray("testimonials").length() > 0 ? 1 : 0);
        return ok("").put("centres", info);
    }

    private Object enquiry(JSONObject centre, BackendServer.Call call) throws Exception {
        if (call.field("name").trim().isEmpty()) {
            return failure("Please enter your name");
        }
        JSONObject enquiry = new JSONObject().put("centre_id", centre.getString("id"));
        for (String key : new String[]{"name", "phone", "email", "comment"}) {
            enquiry.put(key, call.field(key));
        }
        enquiries.add(enquiry);
        return ok("Thank you, " + call.field("name") + ". " + centre.getString("name") + " will contact you soon.");
    }

    private Object facilities(JSONObject centre) throws Exception {
        JSONArray available = centre.getJSONArray("facilities");
        JSONArray all = new JSONArray();
        for (int i = 0; i < FACILITIES.size(); i++) {
            boolean has = false;
            for (int j = 0; j < available.length(); j++) {
                has |= available.getString(j).equals(FACILITIES.get(i));
            }
            all.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", FACILITY_NAMES.get(i))
                    .put("image", FACILITIES.get(i)).put("available", has ? "1" : "0"));
        }
        return ok("").put("facilities", all);
    }

    /** All of a centre's reviews, as CenterReviews reads them. */
    private Object reviews(BackendServer.Call call) throws Exception {
        JSONObject centre = centre(call.field("center_id"));
        JSONArray list = new JSONArray();
        for (int i = 0; centre != null && i < centre.getJSONArray("reviews").length(); i++) {
            JSONObject review = centre.getJSONArray("reviews").getJSONObject(i);
            list.put(new JSONObject().put("name", review.getString("name")).put("rating", review.getString("rating"))
                    .put("image", server.url() + "/files/" + review.getString("user_image"))
                    .put("date", review.getString("posted_on")).put("review", review.getString("comment")));
        }
        return list.length() == 0 ? failure("No reviews yet for this centre") : ok("").put("reviews", list);
    }

    /** One page of a centre's reviews or testimonials; the two lists spell their page count differently. */
    private Object page(JSONArray items, BackendServer.Call call, String key, String totalKey, String none) throws Exception {
        if (items.length() == 0) {
            return failure(none);
        }
        int pages = (items.length() + REVIEW_PAGE_SIZE - 1) / REVIEW_PAGE_SIZE;
        int page = Math.min(Math.max(1, Integer.parseInt(call.field("current_page"))), pages);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * REVIEW_PAGE_SIZE; i < Math.min(items.length(), page * REVIEW_PAGE_SIZE); i++) {
            JSONObject row = new JSONObject(items.getJSONObject(i).toString());
            String image = row.has("user_image") ? "user_image" : "image";
            row.put(image, server.url() + "/files/" + row.getString(image));
            rows.put(row);
        }
        return ok("").put(totalKey, pages).put("current_page", page).put(key, rows);
    }

    private Object courses(BackendServer.Call call) throws Exception {
        JSONObject centre = centre(call.field("centre_id"));
        if (centre == null) {
            return failure("Centre not found");
        }
        JSONObject fees = centre.getJSONObject("fees");
        JSONArray groups = new JSONArray();
        for (int i = 0; i < filters.length(); i++) {
            String heading = filters.getJSONObject(i).getString("filterHeading");
            JSONArray courses = filters.getJSONObject(i).getJSONArray("filters");
            JSONArray taught = new JSONArray();
            for (int j = 0; j < courses.length(); j++) {
                String id = courses.getJSONObject(j).getString("filterID");
                if (fees.has(id)) {
                    taught.put(new JSONObject().put("name", courses.getJSONObject(j).getString("filterName")).put("fees", fees.getString(id)));
                }
            }
            if (taught.length() > 0) {
                groups.put(new JSONObject().put("coursesName", heading).put(heading, taught));
            }
        }
        if (groups.length() == 0) {
            return failure("No courses listed for this centre");
        }
        return ok("").put("courses", groups);
    }

    private Object branchEnquiry(BackendServer.Call call) throws Exception {
        JSONObject centre = centre(call.field("branch_id"));
        if (centre == null) {
            return failure("Unknown branch");
        }
        JSONObject enquiry = new JSONObject().put("centre_id", centre.getString("id")).put("user_id", call.field("user_id"));
        for (String key : new String[]{"name", "email", "subject", "message"}) {
            enquiry.put(key, call.field(key));
        }
        enquiries.add(enquiry);
        return ok("Thank you, " + call.field("name") + ". " + centre.getString("name") + " will call you soon.");
    }
}
