package com.TalviMex.android.BetterThink.parser;

import com.TalviMex.android.BetterThink.model.Batch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the student's batches from a student_batch reply: {success, batch: [{id, name}]}. */
public class BatchParser {

    /** The batches, or an empty list when the reply holds none or cannot be read. */
    public static List<Batch> parse(String reply) {
        List<Batch> batches = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(reply).getJSONArray("batch");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                batches.add(new Batch(item.getString("id"), item.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batches;
    }
}
