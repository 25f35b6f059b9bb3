/*
 * Creates and versions the app's local SQLite database, bt.db, whose tables hold test attempts and
 * answers, resume state, written-answer sheets, notifications, a cache and audio entries.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when the stored
 * version is lower than the fixed version 17. onUpgrade drops each table by name and then reruns
 * onCreate. So the drop list and the create statements must name the same tables, and any version
 * bump wipes all stored rows.
 */
package com.TalviMex.android.BetterThink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	Context context;
	
	/**
	 * The name, path and version arguments are not used: the file is always bt.db with the default
	 * cursor factory and schema version 17, so a schema change needs the literal 17 raised here.
	 */
	public DatabaseHelper(Context context, String name, String path, int version) {
		super(context, "bt.db", null, 17);
		this.context=context;
	}

	/**
	 * Runs the first time the database is opened with no schema, and again from onUpgrade after
	 * the tables are dropped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws, the remaining statements are skipped and the exception goes no
		// further, so opening still succeeds with only the tables created before it.
		try {
			// SQLite keeps declared types only as affinities: TEXT(1) and INTEGER(5) do not limit
			// length, and DATETIME and LONG get numeric affinity, so these columns do not reject
			// values of other types or sizes.
			String[] createTabQuery={"CREATE TABLE IF NOT EXISTS test_info " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, " +
					"testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, " +
					"totalquestions INTEGER, totalscore INTEGER, attempted INTEGER, " +
					"correct INTEGER, score INTEGER, stamptime DATETIME, " +
					"test_type INTEGER(5) DEFAULT 1, rating TEXT, " +
					"comment TEXT, ttaken_id TEXT, language TEXT" +
					", DTflag TEXT(1) DEFAULT 'N'" +
					", test_attempted TEXT(1) DEFAULT 'N'" +
					")",
					
					"CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, " +
					"question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER" +
					", DTflag TEXT(1) DEFAULT 'N'" +
					");",
					
					"CREATE TABLE IF NOT EXISTS resume_test (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, test_id TEXT, question_id TEXT, answer_given TEXT, language TEXT, " +
					"time INTEGER, time_left INTEGER, section_no INTEGER, is_marked INTEGER, " +
					"test_clicked_as_finished TEXT)",
					
					"CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, ttaken_id TEXT, test_id TEXT) ",
					
					"CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, test_id TEXT, test_name TEXT, test_type INTEGER," +
					" file_name TEXT, position INTEGER)",
					
					"CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, test_name TEXT, main_cat_id TEXT, time TEXT," +
					" totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, " +
					"came_from_upcoming INTEGER, enable_back_button INTEGER, time_to_resume_test LONG, Jsonstring TEXT) ",
					
					"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
					
					"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
					
					//written answer
					"CREATE TABLE IF NOT EXISTS tests_sheet (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, lot_id TEXT, sheet_no TEXT, upload_status TEXT, imagepath TEXT) ",
					
					//notifications table
					"CREATE TABLE IF NOT EXISTS Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" notification_received_id TEXT, title TEXT, message TEXT, date DATETIME, url TEXT, " +
					"extra_params TEXT, type INTEGER )",
					
					//subjective test table
					"CREATE TABLE IF NOT EXISTS subjective_test (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, lot_id TEXT,proceeded TEXT) ",
					
					//subjective test temp sheet table
					"CREATE TABLE IF NOT EXISTS subjective_test_temp_sheets (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, data TEXT) ",
					
					//table to check which notifications occurred for which test
					"CREATE TABLE IF NOT EXISTS notify_occur (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, main_cat_id TEXT, ttaken_id TEXT) ",
					
					//table to check which all questions are visited in a test and not visited
					"CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,main_cat_id TEXT ) ",
					
					//table to store the sectional timing of the tests
					"CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ",
					
					//table to store a cache data
					"CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cache_date DATETIME, cache_expiry INTEGER, cache_type TEXT, cache_data TEXT )",
					
					//table to store the audio entries of tests
					"CREATE TABLE IF NOT EXISTS audio_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER," +
					" part_no INTEGER, test_id TEXT, user_id TEXT, section_no INTEGER, instructions TEXT, " +
					"video_link TEXT, audio_link TEXT, question_id TEXT, ques_no INTEGER, played INTEGER )",
					
					//table for audio to be played for the section
					"CREATE TABLE IF NOT EXISTS audio_section_table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"test_id TEXT, user_id TEXT, section_no INTEGER, video_link TEXT, audio_link TEXT, " +
					"played INTEGER )",
					
			};
			// Statements run in array order; since none references another table, the order only
			// decides which tables exist if one fails.
			for ( int l=0; l<createTabQuery.length; l++) {
				db.execSQL(createTabQuery[l]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Discards all data rather than migrating it: oldVersion and newVersion are not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Must list every table created in onCreate; a table missing here would keep its old
		// schema, because its CREATE TABLE IF NOT EXISTS would then do nothing.
		String[] tables={"test_info", "test_details", "resume_test", "ttaken_table", "test_list",
				"test_json", "resume_question", "tests_sheet", "Notifications", "subjective_test",
				"subjective_test_temp_sheets", "notify_occur", "question_not_visited",
				"sectional_timing", "cache_table", "audio_table", "audio_section_table"};
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Recreates all tables empty with the current definitions.
		onCreate(db);
	}

}
