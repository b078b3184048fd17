/*
 * Fake content provider for Robolectric tests. register installs it under an authority, add stores
 * rows as column maps keyed by URI path, and query returns the matching rows in a MatrixCursor
 * shaped by the caller's projection. Paths are matched exactly without their leading slash, so a
 * query URI must end in the same path the test added. Insert, update, delete and getType do
 * nothing.
 */
package com.taldadex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Another app's content provider (contacts, calendar) playing the host: serves the rows a test puts under a path. */
public class TestProvider extends ContentProvider {
	/**
	 * Rows per path in insertion order; adding the same path twice keeps both rows.
	 */
	private final Map<String, List<Map<String, Object>>> rows = new HashMap<String, List<Map<String, Object>>>();

	public static TestProvider register(String authority) {
		return Robolectric.setupContentProvider(TestProvider.class, authority);
	}

	/** Adds a row under a path such as "phone_lookup/+15550100"; keysAndValues alternate column and value. */
	public TestProvider add(String path, Object... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		// An odd-length keysAndValues array makes the last key read past the end and throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		if (!rows.containsKey(path))
			rows.put(path, new ArrayList<Map<String, Object>>());
		rows.get(path).add(row);
		// Returns itself so that add calls chain.
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// substring(1) drops the leading slash, so a path /phone_lookup/+15550100 is found under
		// phone_lookup/+15550100.
		List<Map<String, Object>> found = rows.get(uri.getPath().substring(1));
		if (found == null)
			return cursor;
		// Values are compared as text through String.valueOf, so a stored "5" matches a selection
		// argument "5".
		for (Map<String, Object> row : found) {
			// the callers' selections have the form "column=?"
			if (selection != null && !String.valueOf(row.get(selection.replace("=?", "").trim())).equals(args[0]))
				continue;
			Object[] values = new Object[projection.length];
			// A projected column absent from the row becomes a null cell.
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
