package com.TalviMex.android.BetterThink.parser;

import com.TalviMex.android.BetterThink.model.AttendanceRecord;
import com.TalviMex.android.BetterThink.model.BatchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the attendance details reply (attendance_details). */
public class JsonParser2 {

    /** [{id, name, attendance: [...]}]; each batch keeps its attendance array as text. */
    public static List<BatchItem> parseBatches(String json) throws JSONException {
        List<BatchItem> batches = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            batches.add(new BatchItem(item.getString("id"), item.getString("name"), item.getJSONArray("attendance").toString()));
        }
        return batches;
    }

    /** [{date, status}], after a heading row that the list draws in bold. */
    public static List<AttendanceRecord> parseAttendance(String json) throws JSONException {
        List<AttendanceRecord> records = new ArrayList<>();
        records.add(new AttendanceRecord("Date", "Status"));
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            records.add(new AttendanceRecord(item.getString("date"), item.getString("status")));
        }
        return records;
    }
}
