/*
 * Stand-in for ActiveAndroid (com.activeandroid), written for this project: a row of the model's table,
 * its @Column fields read and written by reflection. Id is the table's "Id" column.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	private Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** Inserts the row, or replaces it when it already has an Id; the Id is set on return. */
	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				String name = columnName(field);
				Object value = field.get(this);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Model) {
					values.put(name, ((Model) value).getId());
				} else if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else if (value instanceof Boolean) {
					// Booleans become 1 / 0, as in ActiveAndroid.
					values.put(name, (Boolean) value ? 1 : 0);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (mId != null) {
			values.put("Id", mId);
		}
		// This stub's save returns nothing, while ActiveAndroid's save returns the row's Id as a
		// Long.
		mId = ActiveAndroid.getDatabase(getClass()).replaceOrThrow(tableName(getClass()), null, values);
	}

	public void delete() {
		ActiveAndroid.getDatabase(getClass()).delete(tableName(getClass()), "Id = ?", new String[] { String.valueOf(mId) });
	}

	public static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** Builds a model from the cursor's current row; a Model field is loaded by its stored Id. */
	@SuppressWarnings("unchecked")
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.getDeclaredConstructor().newInstance();
			((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : columns(type)) {
				int i = cursor.getColumnIndex(columnName(field));
				Class<?> t = field.getType();
				if (i < 0 || cursor.isNull(i)) {
					if (i >= 0 && !t.isPrimitive()) {
						field.set(model, null);
					}
					continue;
				}
				Object value;
				if (t == boolean.class || t == Boolean.class) {
					value = cursor.getInt(i) != 0;
				} else if (t == int.class || t == Integer.class) {
					value = cursor.getInt(i);
				} else if (t == long.class || t == Long.class) {
					value = cursor.getLong(i);
				} else if (t == double.class || t == Double.class) {
					value = cursor.getDouble(i);
				} else if (t == float.class || t == Float.class) {
					value = cursor.getFloat(i);
				} else if (Model.class.isAssignableFrom(t)) {
					// This stub builds a new instance on each load and queries each referenced
					// model again, while ActiveAndroid keeps loaded models in a cache keyed by
					// table and Id.
					value = new Select().from((Class<? extends Model>) t).where("Id = ?", cursor.getLong(i)).executeSingle();
				} else {
					value = cursor.getString(i);
				}
				field.set(model, value);
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
