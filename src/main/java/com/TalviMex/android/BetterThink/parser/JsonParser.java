/*
 * Turns each section of the profile reply into a list of model objects, one per element and in
 * array order. Each section arrives as its own JSON array text. Every method throws JSONException
 * when the text is not an array. All but parseCourses also throw on any missing key, so one bad
 * element fails the whole list.
 */
package com.TalviMex.android.BetterThink.parser;

import com.TalviMex.android.BetterThink.model.Attendance;
import com.TalviMex.android.BetterThink.model.Course;
import com.TalviMex.android.BetterThink.model.Fee;
import com.TalviMex.android.BetterThink.model.LeaveRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the sections of the student profile reply (student_profile). */
public class JsonParser {

    /** [{course_name, end_date, batch_name}] */
    public static List<Course> parseCourses(String json) throws JSONException {
        List<Course> courses = new ArrayList<>();
        // An empty array "[]" yields an empty list.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // optString returns "" for a missing key, so a course with no end date still parses.
            courses.add(new Course(item.optString("course_name"), item.optString("end_date"), item.optString("batch_name")));
        }
        return courses;
    }

    /** [{date, amount, status}] */
    public static List<Fee> parseFees(String json) throws JSONException {
        List<Fee> fees = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // getString throws on a missing key and turns a number into its text, so an amount of
            // 500 becomes "500".
            fees.add(new Fee(item.getString("date"), item.getString("amount"), item.getString("status")));
        }
        return fees;
    }

    /** [{batch_id, batch_name, percentage}] */
    public static List<Attendance> parseAttendance(String json) throws JSONException {
        List<Attendance> attendances = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Attendance attendance = new Attendance();
            attendance.setBatchPos(item.getString("batch_id"));
            attendance.setBatchName(item.getString("batch_name"));
            attendance.setPercentage(item.getString("percentage"));
            attendances.add(attendance);
        }
        return attendances;
    }

    /** [{batch_name, date, year, month, status, status_val}] */
    public static List<LeaveRecord> parseLeaveRecords(String json) throws JSONException {
        List<LeaveRecord> records = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            LeaveRecord record = new LeaveRecord();
            record.setBatchName(item.getString("batch_name"));
            record.setDate(item.getString("date"));
            record.setYear(item.getString("year"));
            record.setMonth(item.getString("month"));
            record.setStatus(item.getString("status"));
            // getInt also accepts a numeric string such as "2", but throws on non-numeric text or
            // a missing key.
            record.setStatusVal(item.getInt("status_val"));
            records.add(record);
        }
        return records;
    }
}
