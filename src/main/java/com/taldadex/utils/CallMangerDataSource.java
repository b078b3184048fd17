/*
 * Gives row access to the blacklistednumber table through MySQLiteHelper. open() must be called
 * before the other methods, since they all use the database field it sets. Adding a contact
 * inserts a row of type "BL" and reads it back by its new id. Listing returns every row whatever
 * its type, and deleting removes one row by id.
 */
package com.taldadex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CallMangerDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToContactBean reads id, number and name by position 0 to 2, and type at
	 * 3 is never read.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_NUMBER, MySQLiteHelper.COLUMN_NAME,
			MySQLiteHelper.COLUMN_TYPE };

	public CallMangerDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public ContactBean addBLContact(ContactBean contact) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_NUMBER, contact.getNumber());
		values.put(MySQLiteHelper.COLUMN_NAME, contact.getName());
		values.put(MySQLiteHelper.COLUMN_TYPE, "BL");
		// insertId is the _id of the new row, used to re-read the stored values so the returned
		// bean carries the assigned id.
		long insertId = database.insert(MySQLiteHelper.TABLE_COMMENTS, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
				allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		ContactBean newComment = cursorToContactBean(cursor);
		cursor.close();
		return newComment;
	}

	/**
	 * Only the id is used; number and name of the bean are ignored.
	 */
	public void deleteBLContact(ContactBean comment) {
		long id = comment.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_COMMENTS, MySQLiteHelper.COLUMN_ID
				+ " = " + id, null);
	}

	public ArrayList<ContactBean> getAllBLContacts() {
		ArrayList<ContactBean> comments = new ArrayList<ContactBean>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
				allColumns, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ContactBean comment = cursorToContactBean(cursor);
			comments.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}

	/**
	 * Reads columns by position, so it depends on the order of allColumns.
	 */
	private ContactBean cursorToContactBean(Cursor cursor) {
		ContactBean comment = new ContactBean();
		comment.setId(cursor.getLong(0));
		comment.setNumber(cursor.getString(1));
		comment.setName(cursor.getString(2));
		return comment;
	}

}
