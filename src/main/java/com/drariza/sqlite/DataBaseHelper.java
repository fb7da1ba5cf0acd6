package com.drariza.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens the local database and creates its tables on first use. The constructor does not open
 * the file, so a helper per call stays cheap.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "learningEnglish.db";
	private static final int DB_VERSION = 1;

	// tbl_Content is the same as in LocalDatabase.upgradeDatabase, which may run it again
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE if not exists tbl_Content(_ID INTEGER PRIMARY KEY, ctJsonString TEXT, ctLatestDate DATETIME, ctModuleCode VARCHAR, ctParentKey VARCHAR, ctJsonStringKey TEXT)",
		"CREATE TABLE if not exists tbl_Topic_FAV(_id INTEGER PRIMARY KEY AUTOINCREMENT, T_ID INTEGER, T_NAME TEXT, T_DESC TEXT, T_THUMB TEXT, T_DATE_ADDED TEXT)",
		"CREATE TABLE if not exists tbl_Topic_DOWNLOAD(_ID INTEGER PRIMARY KEY AUTOINCREMENT, T_ID INTEGER, T_NAME TEXT, T_DESC TEXT, T_IMAGE TEXT, T_THUMB TEXT, T_CONTENT TEXT, T_AUDIO_NAME TEXT, T_DATE_ADDED TEXT)",
		"CREATE TABLE if not exists tbl_Vocabulary_FAV(_id INTEGER PRIMARY KEY AUTOINCREMENT, V_ID INTEGER, V_NAME TEXT, V_DEFINE TEXT, V_DATE_ADDED TEXT, T_ID INTEGER, T_NAME TEXT)",
		"CREATE TABLE if not exists tbl_Vocabulary_DOWNLOAD(_ID INTEGER PRIMARY KEY AUTOINCREMENT, V_ID INTEGER, V_NAME TEXT, V_DEFINE TEXT, V_DATE_ADDED TEXT, T_ID INTEGER)"
	};

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates the database file and its tables if they are not there yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
