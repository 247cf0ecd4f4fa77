package com.quararia.travel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.bean.NoPublishedSubjectBean;
import com.quararia.travel.bean.UserBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The local database: users, and diaries and forum threads not yet sent. A table's columns are the
 * String fields of its bean, all TEXT. Every helper opens its own connection, which the caller
 * closes through database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, "travel.db", null, 1);
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tables = { DbTables.USER, DbTables.NO_PUBLISHED_DIARY, DbTables.NO_PUBLISHED_SUBJECT };
		for (String table : tables) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
			for (Field field : columns(beanClass(table))) {
				sql.append(field.getName()).append(" TEXT");
				// A user saved again replaces the row with the same u_id.
				if (field.getName().equals(DbColumns.U_ID)) {
					sql.append(" UNIQUE");
				}
				sql.append(", ");
			}
			sql.setLength(sql.length() - 2);
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The first matching row as a bean, or null.
	 */
	public Object query(String table, String where) {
		ArrayList list = query(table, where, null);
		return list == null ? null : list.get(0);
	}

	/**
	 * The matching rows as beans, or null when there are none.
	 */
	public ArrayList query(String table, String where, String[] args) {
		ArrayList list = new ArrayList();
		Cursor cursor = database.query(table, null, where, args, null, null, null);
		try {
			Class beanClass = beanClass(table);
			while (cursor.moveToNext()) {
				Object bean = beanClass.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					beanClass.getField(cursor.getColumnName(i)).set(bean, cursor.getString(i));
				}
				list.add(bean);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * Inserts the bean's fields as a row; for users, a row with the same u_id is replaced.
	 */
	public void insert(String table, Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(bean.getClass())) {
				values.put(field.getName(), (String) field.get(bean));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(String table, String[] columns, String[] values, String where) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		database.update(table, contentValues, where, null);
	}

	public void delete(String table, String where, String[] args) {
		database.delete(table, where, args);
	}

	private static Class beanClass(String table) {
		if (table.equals(DbTables.USER)) {
			return UserBean.class;
		}
		if (table.equals(DbTables.NO_PUBLISHED_DIARY)) {
			return NoPublishedDiaryBean.class;
		}
		return NoPublishedSubjectBean.class;
	}

	private static ArrayList<Field> columns(Class beanClass) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field field : beanClass.getFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}
}
