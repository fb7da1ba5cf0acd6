/*
 * Runs single SQLite operations, and each method opens its own connection through DataBaseHelper
 * and closes it before returning. Insert, update and delete catch any exception and only log it,
 * so callers get no signal of failure. The two query methods let exceptions reach the caller and
 * return a cursor already moved to its first row. Conditions are raw WHERE text with no bound
 * arguments, except in deleteData, which binds its varargs.
 */
package com.drariza.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * java Class for database layer is responsible for all database activities
 */
public class DAL {

	public void insertData(Context c, String sTableName, ContentValues values) {
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(c);
			SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
			// A failed insert returns -1 rather than throwing, and that result is dropped here.
			mDB.insert(sTableName, null, values);
			mDB.close();
		} catch (Exception e) {
			Log.e("EP-SQL", "insertData: Un-able insert data to" + sTableName);
		}
	}

	public void updateData(Context c, String sTableName, ContentValues values,
			String sCondition) {
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(c);
			SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
			mDB.update(sTableName, values, sCondition, null);
			mDB.close();
		} catch (Exception e) {
			Log.e("EP-SQL", "updateData: Un-able update data to " + sTableName);
		}
	}

	public Cursor getData(Context c, String sTableName, String[] aFields,
			String sCondition, String sOrderBy) {
		DataBaseHelper mDBHelper = new DataBaseHelper(c);
		SQLiteDatabase mDB = mDBHelper.getReadableDatabase();
		Cursor mCursor = mDB.query(sTableName, aFields, sCondition, null,
				null, null, sOrderBy);
		if (mCursor != null) {
			// Moving to the first row runs the query and fills the cursor before the database is
			// closed below; an empty result leaves the cursor with no current row.
			mCursor.moveToFirst();
		}
		mDB.close();
		return mCursor;
	}

	public Cursor getDistinctData(Context c, String sTableName,
			String[] aFields, String sCondition, String sOrderBy) {
		DataBaseHelper mDBHelper = new DataBaseHelper(c);
		SQLiteDatabase mDB = mDBHelper.getReadableDatabase();
		// Distinct query capped at 9999 rows, with no grouping or having clause.
		Cursor mCursor = mDB.query(true, sTableName, aFields, sCondition,
				null, null, null, sOrderBy, "9999");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		mDB.close();
		return mCursor;
	}

	public void deleteData(Context c, String sTableName, String sCondition, String... aArgs) {
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(c);
			SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
			// Each ? in sCondition is bound to the matching aArgs element; a null sCondition
			// deletes every row in the table.
			mDB.delete(sTableName, sCondition, aArgs);
			mDB.close();
		} catch (Exception e) {
			Log.e("EP-SQL", e.toString());
			Log.d("EP-SQL", "deleteData: Un-able delete data");
		}
	}

	public Integer checkExistingData(Context c, String sTableName,
			String sColumnName, String sCondition) {
		// Stays 0 when anything throws, so a failure reads the same as finding no matching rows.
		Integer iResult = 0;
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(c);
			SQLiteDatabase mDB = mDBHelper.getReadableDatabase();
			String[] sField = new String[] { sColumnName };
			Cursor mCursor = mDB.query(sTableName, sField, sCondition,
					null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			mCursor.close();
			mDB.close();

			iResult = mCursor.getCount();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}
}
