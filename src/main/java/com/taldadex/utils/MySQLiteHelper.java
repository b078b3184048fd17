/*
 * Defines the schema of callmanager.db, a single table blacklistednumber, and creates it the first
 * time the database is opened. SQLiteOpenHelper calls onCreate when the database does not exist
 * yet and calls onUpgrade when DATABASE_VERSION is higher than the stored version. An upgrade
 * drops the table and rebuilds it, so every stored row is lost.
 */
package com.taldadex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_COMMENTS = "blacklistednumber";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "_number";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TYPE = "type";
	private static final String DATABASE_NAME = "callmanager.db";
	/**
	 * Raising this value triggers onUpgrade, which erases all stored data.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * _number is NOT NULL, so an insert without a number fails, while name and type may be null.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COMMENTS + "( " + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_NUMBER
			+ " text not null," + COLUMN_NAME + "  text," + COLUMN_TYPE
			+ "  text" + ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		android.util.Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
		onCreate(db);
	}

}
