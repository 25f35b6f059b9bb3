/*
 * Wraps one SQLiteDatabase opened through DatabaseHelper and provides generic row helpers plus
 * table-specific reads and writes for tests, answer sheets, audio records, section timing, cache
 * entries and subjective tests. getInstance builds the shared instance and calls openDatabase on
 * it, and the query methods need that open connection. Higher-level methods reuse the generic
 * ones: setCacheData and deleteAudioRecords call countRows, which also stores its result in the
 * static rowCount, and getAudioRecords, getCacheData and getTempSheets go through rawQuery. Sheet
 * lists round-trip as Gson JSON between saveTempSheets and getTempSheets. Many methods catch
 * exceptions and log them through CommonUtil instead of propagating them.
 */
package com.TalviMex.android.BetterThink.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.TalviMex.android.BetterThink.model.AudioRecord;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one connection per object; getInstance keeps the first one it creates in the static
 * instance field, and later calls ignore their Context argument.
 */
public class DatabaseManager {

    // Last row count computed by countRows
    public static int rowCount;
    /**
     * Assigned only after openDatabase returns, so if opening throws, this stays null and a later
     * getInstance call tries again.
     */
    public static DatabaseManager instance;

    /**
     * Null until openDatabase runs; the query methods dereference it directly, while isOpen
     * reports false in that state because the exception is caught.
     */
    private SQLiteDatabase database;
    private final Context context;
    private final DatabaseHelper dbHelper;

    public DatabaseManager(Context context) {
        this.context = context;
        // Database file bt.db at schema version 17; passing a higher version here is what makes
        // the helper run its upgrade logic on existing installs.
        this.dbHelper = new DatabaseHelper(this.context, "bt.db", null, 17);
    }

    // Lazily creates the shared instance and opens its database
    public static DatabaseManager getInstance(Context context) {
        // An IllegalStateException from construction or opening is swallowed and instance is left
        // as it was, which is null on a first call, so callers must handle a null return.
        try {
            if (instance == null) {
                DatabaseManager manager = new DatabaseManager(context);
                manager.openDatabase();
                instance = manager;
            }
        } catch (IllegalStateException e) {
        }
        return instance;
    }

    /**
     * Returns the number of rows changed; updateRecords below behaves the same way.
     */
    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return this.database.update(table, values, whereClause, whereArgs);
    }

    /**
     * An exception is printed and reported as 0, while an insert that fails without throwing
     * returns -1 from SQLiteDatabase.insert, so callers can see either value on failure.
     */
    public long insertRow(String table, ContentValues contentValues) {
        try {
            return this.database.insert(table, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String query, String[] args) {
        return this.database.rawQuery(query, args);
    }

    /**
     * Non-distinct query with no selection arguments, grouping or limit, so the selection text
     * must carry any values itself.
     */
    public Cursor queryTable(String table, String[] projection, String selection, String sortOrder) {
        return this.database.query(false, table, projection, selection, null, null, null, sortOrder, null);
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert if the row could not be stored.
     */
    public Long insertTestSheet(SheetData sheetData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("test_id", sheetData.getTestId());
        contentValues.put("user_id", sheetData.getUserId());
        contentValues.put("lot_id", sheetData.getLotId());
        contentValues.put("sheet_no", sheetData.getSheetNo());
        contentValues.put("upload_status", sheetData.getUploadStatus());
        contentValues.put("imagepath", sheetData.getImagePath());
        return Long.valueOf(this.database.insert("tests_sheet", null, contentValues));
    }

    /**
     * Rows are ordered by id, so this returns the column from the lowest-id match, or null when
     * nothing matches; the finally block closes the cursor on both paths.
     */
    public String getFirstValue(String table, String column, String selection) {
        Cursor cursor = this.database.query(false, table, new String[]{column}, selection, null, null, null, "id", null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns matching rows in ascending id order, and sec_no is bound as its decimal text, e.g. 2
     * becomes "2". A query or column error is logged and the list built so far is returned, which
     * may be empty or partial.
     */
    public List<AudioRecord> getAudioRecords(int sec_no, String test_id, String user_id) {
        List<AudioRecord> arrayList = new ArrayList<>();
        try {
            String whereClause = " WHERE section_no = ? AND test_id = ? AND user_id = ?";
            Cursor dbCursor = rawQuery("select * from audio_table" + whereClause + " order by id ASC",
                    new String[]{String.valueOf(sec_no), test_id, user_id});
            if (dbCursor.moveToFirst()) {
                do {
                    AudioRecord audioRecord = new AudioRecord();
                    audioRecord.setId(dbCursor.getInt(dbCursor.getColumnIndex("id")));
                    audioRecord.setType(dbCursor.getInt(dbCursor.getColumnIndex("type")));
                    audioRecord.setTestId(dbCursor.getString(dbCursor.getColumnIndex("test_id")));
                    audioRecord.setUserId(dbCursor.getString(dbCursor.getColumnIndex("user_id")));
                    audioRecord.setSectionNo(dbCursor.getInt(dbCursor.getColumnIndex("section_no")));
                    audioRecord.setInstructions(dbCursor.getString(dbCursor.getColumnIndex("instructions")));
                    audioRecord.setVideoLink(dbCursor.getString(dbCursor.getColumnIndex("video_link")));
                    audioRecord.setAudioLink(dbCursor.getString(dbCursor.getColumnIndex("audio_link")));
                    audioRecord.setQuestionId(dbCursor.getString(dbCursor.getColumnIndex("question_id")));
                    audioRecord.setQuesNo(dbCursor.getInt(dbCursor.getColumnIndex("ques_no")));
                    audioRecord.setPartNo(dbCursor.getInt(dbCursor.getColumnIndex("part_no")));
                    audioRecord.setPlayed(dbCursor.getInt(dbCursor.getColumnIndex("played")));
                    arrayList.add(audioRecord);
                } while (dbCursor.moveToNext());
            }
            dbCursor.close();
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        // Logged whatever the outcome, e.g. "0 list size" when no rows matched or the query failed
        // at once.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", arrayList.size() + " list size");
        return arrayList;
    }

    /**
     * The id is placed directly into the where clause text, so it must be a plain numeric id
     * string such as 42.
     */
    public void deleteNotification(String id) {
        this.database.delete("Notifications", "id=" + id, null);
    }

    /**
     * The two counts only feed the log line; the rows in audio_table are deleted before the rows
     * in audio_section_table, both keyed by test and user.
     */
    public void deleteAudioRecords(String test_id, String user_id) {
        // Each countRows call also overwrites the static rowCount.
        int countRows = countRows("audio_section_table", "test_id = '" + test_id + "' AND user_id = '" + user_id + "'");
        int countRows2 = countRows("audio_table", "test_id = '" + test_id + "' AND user_id = '" + user_id + "'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "count_main=" + countRows + " count_detail=" + countRows2);
        deleteRows("audio_table", "test_id = ? AND user_id = ?", new String[]{test_id, user_id});
        deleteRows("audio_section_table", "test_id = ? AND user_id = ?", new String[]{test_id, user_id});
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "deleted table entries");
    }

    /**
     * Errors are logged and not rethrown, so callers cannot tell whether any timing row was
     * removed.
     */
    public void deleteSectionTiming(String test_id, String user_id, int sec_no) {
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", "deleteFirstRow call sec_no=" + sec_no);
            this.database.execSQL("delete from sectional_timing where test_id = ? AND user_id = ? AND section_no = ?",
                    new Object[]{test_id, user_id, String.valueOf(sec_no)});
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", Log.getStackTraceString(e));
        }
    }

    /**
     * The insert result is discarded, so a failed insert that does not throw goes unnoticed by
     * callers.
     */
    public void insertTestDetail(String user_id, String test_id, int section_no, String ques_type, String question_id, String answer_given, String correct, int result, int time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user_id);
        contentValues.put("test_id", test_id);
        contentValues.put("section_no", Integer.valueOf(section_no));
        contentValues.put("ques_type", ques_type);
        contentValues.put("question_id", question_id);
        contentValues.put("answer_given", answer_given);
        contentValues.put("correct", correct);
        contentValues.put("result", Integer.valueOf(result));
        contentValues.put("time", Integer.valueOf(time));
        this.database.insert("test_details", null, contentValues);
    }

    /**
     * The same values go to both tests_sheet and subjective_test, so each key in contentValues
     * must be a column in both tables; if the first update throws, the second is skipped.
     */
    public void updateTestSheets(String test_id, String user_id, ContentValues contentValues) {
        // The order is user_id then test_id, to match the placeholders in the where clause.
        String[] whereArgs = {user_id, test_id};
        try {
            this.database.update("tests_sheet", contentValues, "user_id=? and test_id=?", whereArgs);
            this.database.update("subjective_test", contentValues, "user_id=? and test_id=?", whereArgs);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Adds one stored test definition without deleting earlier rows for the same test and user
     * first, unlike saveTempSheets; time is stored as text while time_to_resume_test is stored as
     * a long.
     */
    public void insertTestJson(String user_id, String main_cat_id, String test_id, String json_string, int is_mock, int language, String test_name, int total_questions, String time, long time_to_resume_test, int test_started, int came_from_upcoming, int enable_back_button) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("test_id", test_id);
            contentValues.put("user_id", user_id);
            contentValues.put("main_cat_id", main_cat_id);
            contentValues.put("Jsonstring", json_string);
            contentValues.put("isMock", Integer.valueOf(is_mock));
            contentValues.put("language", Integer.valueOf(language));
            contentValues.put("test_name", test_name);
            contentValues.put("totalquestions", Integer.valueOf(total_questions));
            contentValues.put("time", time);
            contentValues.put("time_to_resume_test", Long.valueOf(time_to_resume_test));
            contentValues.put("test_started", Integer.valueOf(test_started));
            contentValues.put("came_from_upcoming", Integer.valueOf(came_from_upcoming));
            contentValues.put("enable_back_button", Integer.valueOf(enable_back_button));
            this.database.insert("test_json", null, contentValues);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Replaces the saved sheet list for a test and user by serialising it to one JSON string,
     * deleting the old row, then inserting the new one. If the insert fails after the delete, no
     * row is left and getTempSheets returns null.
     */
    public void saveTempSheets(String testId, String userId, ArrayList<SheetData> sheetDatas) {
        Gson gson = new Gson();
        List<SheetData> arrayList = new ArrayList<>();
        // Copies the elements into a fresh list before serialising; an empty input is stored as
        // [].
        Iterator<SheetData> it = sheetDatas.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        String json = gson.toJson(arrayList);
        ContentValues contentValues = new ContentValues();
        contentValues.put("test_id", testId);
        contentValues.put("user_id", userId);
        contentValues.put("data", json);
        try {
            this.database.delete("subjective_test_temp_sheets", "test_id=? and user_id=?", new String[]{testId, userId});
            this.database.insert("subjective_test_temp_sheets", null, contentValues);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    public void deleteRows(String table, String whereClause, String[] whereArgs) {
        this.database.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns false while database is still null, because the resulting exception is caught.
     */
    public boolean isOpen() {
        try {
            return this.database.isOpen();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null rather than an empty array when no rows match; otherwise it holds one entry per
     * row in orderBy order, with null for SQL NULL values.
     */
    public String[] queryStrings(boolean distinct, String table, String column, String selection, String orderBy) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.query(distinct, table, new String[]{column}, selection, null, null, null, orderBy, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            do {
                arrayList.add(cursor.getString(cursor.getColumnIndex(column)));
            } while (cursor.moveToNext());
            // The array is sized to the cursor's row count, which equals the list size, so toArray
            // fills it in place.
            return (String[]) arrayList.toArray(new String[cursor.getCount()]);
        } finally {
            cursor.close();
        }
    }

    public int updateRecords(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return this.database.update(table, contentValues, whereClause, whereArgs);
    }

    /**
     * Returns the newest live entry of the given type. It keeps rows whose cache_date is later
     * than the current date-time text and orders them by id descending, so the first row is the
     * latest write. It returns an empty string when none match, and the comparison is textual, so
     * both date strings must sort the same way.
     */
    public String getCacheData(String type) {
        String requestType = type;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "inside cache_type=" + requestType);
        String sql = "select * from cache_table where cache_type = ? AND cache_date > ?  order by id DESC";
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "sql=" + sql);
        Cursor cursor = rawQuery(sql, new String[]{requestType, CommonUtil.getCurrentDateTime()});
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "else close");
            return "";
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "checkNotifications", "cursor=" + cursor.getCount());
        cursor.moveToFirst();
        // These concatenated fields are built only for the log line below; the returned value is
        // read again afterwards.
        String withId = "\n id=" + cursor.getInt(cursor.getColumnIndex("id"));
        String withDate = withId + "\n date=" + cursor.getString(cursor.getColumnIndex("cache_date"));
        String withExpiry = withDate + "\n expiry=" + cursor.getInt(cursor.getColumnIndex("cache_expiry"));
        String withType = withExpiry + "\n type=" + cursor.getString(cursor.getColumnIndex("cache_type"));
        String cursorValues = withType + "\n data=" + cursor.getString(cursor.getColumnIndex("cache_data")) + "\n";
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "cursor val=" + cursorValues);
        String cacheData = cursor.getString(cursor.getColumnIndex("cache_data"));
        cursor.close();
        return cacheData;
    }

    /**
     * Falls back to getReadableDatabase when getWritableDatabase throws; an exception from the
     * fallback propagates to the caller.
     */
    public void openDatabase() throws SQLiteException {
        try {
            this.database = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            this.database = this.dbHelper.getReadableDatabase();
        }
    }

    /**
     * cache_date stores what CommonUtil.getDateAfterDays returns for cache_expiry, and
     * getCacheData treats the entry as live while that value is later than the current date-time.
     */
    public void setCacheData(int cache_expiry, String cache_type, String cache_data) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCacheData", "inside cache_type=" + cache_type);
        int countRows = countRows("cache_table", "cache_type = '" + cache_type + "'");
        ContentValues contentValues = new ContentValues();
        contentValues.put("cache_date", CommonUtil.getDateAfterDays(cache_expiry));
        contentValues.put("cache_expiry", Integer.valueOf(cache_expiry));
        contentValues.put("cache_type", cache_type);
        contentValues.put("cache_data", cache_data);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCacheData", "count=" + countRows);
        // With no row for the type yet, a new one is inserted; otherwise every row with that type
        // is overwritten with the new date, expiry and data.
        if (countRows <= 0) {
            insertRow("cache_table", contentValues);
        } else {
            updateRecords("cache_table", contentValues, "cache_type = ?", new String[]{cache_type});
        }
    }

    /**
     * Removes every sheet row for the pair, whatever its upload status; errors are logged.
     */
    public void deleteSubmittedSheets(String test_id, String user_id) {
        String[] whereArgs = {user_id, test_id};
        try {
            this.database.delete("tests_sheet", "user_id=? and test_id=?", whereArgs);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Any insert error is discarded without logging, and existing rows for the pair are left in
     * place.
     */
    public void insertTtakenRecord(String user_id, String test_id, String ttaken_id) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("test_id", test_id);
            contentValues.put("user_id", user_id);
            contentValues.put("ttaken_id", ttaken_id);
            this.database.insert("ttaken_table", null, contentValues);
        } catch (Exception e) {
        }
    }

    /**
     * test_id and user_id are written into the clause unquoted, so they must be numeric text;
     * returns true when at least one row changed.
     */
    public boolean updateLotId(SheetData sheetData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lot_id", sheetData.getLotId());
        return this.database.update("tests_sheet", contentValues, "test_id=" + sheetData.getTestId() + " and user_id=" + sheetData.getUserId(), null) > 0;
    }

    /**
     * Same flow as queryStrings but reads integers; returns null when no row matches.
     */
    public Integer[] queryInts(boolean distinct, String table, String column, String selection, String orderBy) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.query(distinct, table, new String[]{column}, selection, null, null, null, orderBy, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            do {
                arrayList.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(column))));
            } while (cursor.moveToNext());
            return (Integer[]) arrayList.toArray(new Integer[cursor.getCount()]);
        } finally {
            cursor.close();
        }
    }

    /**
     * Clears both the subjective test row and its saved temp sheets; if the first delete throws,
     * the temp sheets remain.
     */
    public void deleteSubjectiveTest(String test_id, String user_id) {
        String[] whereArgs = {user_id, test_id};
        try {
            this.database.delete("subjective_test", "user_id=? and test_id=?", whereArgs);
            this.database.delete("subjective_test_temp_sheets", "user_id=? and test_id=?", whereArgs);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Targets the single sheet given by test, user and sheet number, which are written unquoted
     * into the clause; returns true if a row changed.
     */
    public boolean updateUploadStatus(SheetData sheetData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("upload_status", sheetData.getUploadStatus());
        return this.database.update("tests_sheet", contentValues, "test_id=" + sheetData.getTestId() + " and user_id=" + sheetData.getUserId() + " and sheet_no=" + sheetData.getSheetNo(), null) > 0;
    }

    /**
     * count(*) yields one row, so the loop reads it once; only rows whose upload_status is the
     * text '1' count as uploaded.
     */
    public boolean hasUploadedSheet(String test_id, String user_id, String sheet_no) {
        boolean uploaded = false;
        int count = 0;
        Cursor cursor = this.database.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=? and upload_status='1'", new String[]{test_id, user_id, sheet_no});
        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        if (count > 0) {
            uploaded = true;
        }
        cursor.close();
        return uploaded;
    }

    /**
     * Counts by fetching all columns of the matching rows and reading the cursor size; a null
     * selection counts the whole table. The result is stored in the static rowCount before being
     * returned, so every caller shares that field.
     */
    public int countRows(String table, String selection) {
        Cursor cursor = this.database.query(false, table, null, selection, null, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                rowCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        cursor.close();
        return rowCount;
    }

    /**
     * If several rows match, the loop keeps the lot_id of the last row in cursor order; returns an
     * empty string when none match or on error.
     */
    public String getSubjectiveLotId(String test_id, String user_id) {
        String lotId = "";
        try {
            Cursor cursor = this.database.rawQuery("select lot_id from subjective_test where user_id=? and test_id=?", new String[]{user_id, test_id});
            if (cursor.moveToFirst()) {
                do {
                    lotId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        return lotId;
    }

    /**
     * Reads only the first matching row; no match or an error yields an empty string.
     */
    public String getTtakenId(String test_id, String user_id) {
        String ttakenId = "";
        try {
            Cursor cursor = this.database.rawQuery("select ttaken_id from ttaken_table where user_id=? and test_id=?", new String[]{user_id, test_id});
            if (cursor.moveToFirst()) {
                ttakenId = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return ttakenId;
    }

    /**
     * Reads back what saveTempSheets stored; if several rows match, the last one read wins.
     * Returns null when no row matches, when the stored text is empty or fails to parse, or when
     * data is NULL, which raises an exception that the catch block handles.
     */
    public List<SheetData> getTempSheets(String test_id, String user_id) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds SheetData objects rather
        // than maps.
        Type type = new TypeToken<List<SheetData>>() {
        }.getType();
        try {
            Cursor cursor = rawQuery("select data from subjective_test_temp_sheets where user_id = ? and test_id = ?", new String[]{user_id, test_id});
            String data = "";
            if (cursor.moveToFirst()) {
                do {
                    data = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!data.isEmpty()) {
                return (List) gson.fromJson(data, type);
            }
            return null;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Adds up the per-section time_to_resume_test values for the test and user, e.g. 300 and 450
     * give 750; the aggregate query returns one row whether or not any timing rows match.
     */
    public long getTotalRemainingTime(String test_id, String user_id) {
        Cursor cursor = this.database.rawQuery("SELECT SUM(time_to_resume_test) as Total FROM sectional_timing where test_id = ? AND user_id = ?", new String[]{test_id, user_id});
        try {
            long total = 0;
            if (cursor.moveToFirst()) {
                long sum = cursor.getLong(cursor.getColumnIndex("Total"));
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getTotalRemainingTime", "total=" + sum);
                total = sum;
            }
            return total;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when at least one subjective_test row exists for the pair; query errors are logged and
     * reported as false.
     */
    public boolean hasSubjectiveTest(String test_id, String user_id) {
        int count = 0;
        try {
            Cursor cursor = this.database.rawQuery("select count(*) from subjective_test where user_id=? and test_id=?", new String[]{user_id, test_id});
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            boolean exists = true;
            if (count <= 0) {
                exists = false;
            }
            cursor.close();
            return exists;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
            return false;
        }
    }
}
