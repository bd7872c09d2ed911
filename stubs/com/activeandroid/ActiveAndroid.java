/*
 * Stand-in for ActiveAndroid (com.activeandroid), written for this project. One SQLite file; each model's
 * table is created (and missing columns added) the first time the model class is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class ActiveAndroid {

	private static volatile SQLiteOpenHelper sHelper;
	private static final Set<String> sTables = new HashSet<String>();

	public static void initialize(Context context) {
		// Name and version are fixed here; ActiveAndroid reads them from the manifest's AA_DB_NAME
		// and AA_DB_VERSION meta-data.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Readers on other threads are not blocked by a long transaction.
		helper.setWriteAheadLoggingEnabled(true);
		synchronized (sTables) {
			sTables.clear();
			sHelper = helper;
		}
	}

	// Transactions belong to the calling thread, as SQLiteDatabase's do.
	public static void beginTransaction() {
		database().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database().setTransactionSuccessful();
	}

	public static void endTransaction() {
		database().endTransaction();
	}

	private static SQLiteDatabase database() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
		}
		return sHelper.getWritableDatabase();
	}

	/** The database, with the table of the given model made ready. */
	public static SQLiteDatabase getDatabase(Class<? extends Model> type) {
		SQLiteDatabase db = database();
		String table = Model.tableName(type);
		synchronized (sTables) {
			if (sTables.contains(table)) {
				return db;
			}
		}
		// No Java lock is held here, so a thread waiting on another's transaction cannot deadlock.
		boolean outer = db.inTransaction();
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT)");
			Set<String> existing = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(1).toLowerCase(Locale.US));
			}
			cursor.close();
			for (Field field : Model.columns(type)) {
				String name = Model.columnName(field);
				if (!existing.contains(name.toLowerCase(Locale.US))) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name + " " + sqlType(field.getType()));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Inside a caller's transaction the table could still be rolled back, so check again next time.
		if (!outer) {
			synchronized (sTables) {
				sTables.add(table);
			}
		}
		return db;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		// Strings.
		return "TEXT";
	}
}
