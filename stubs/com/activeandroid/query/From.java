/*
 * Stand-in for ActiveAndroid (com.activeandroid), written for this project: the body of a Select or
 * Delete. Arguments are bound as strings; rows come back in Id order unless orderBy is given.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String[] mArgs = new String[0];
	private String mOrderBy = "Id";

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			mArgs[i] = String.valueOf(args[i]);
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public <T extends Model> List<T> execute() {
		return run(null);
	}

	public <T extends Model> T executeSingle() {
		List<T> rows = run("1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> run(String limit) {
		SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
		String table = Model.tableName(mType);
		List<T> rows = new ArrayList<T>();
		if (mDelete) {
			db.delete(table, mWhere, mArgs);
			// A delete gives an empty list in this stub, while ActiveAndroid's execute returns
			// null for a Delete.
			return rows;
		}
		Cursor cursor = db.query(table, null, mWhere, mArgs, null, null, mOrderBy, limit);
		try {
			while (cursor.moveToNext()) {
				rows.add((T) Model.load(mType, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
