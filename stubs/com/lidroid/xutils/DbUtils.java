// Stands in for xUtils 2 DbUtils: stores plain entity objects in SQLite, one table per class.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * An entity is a class with a no-argument constructor and an int or long field "id" (or "_id"),
 * the autoincrement primary key, written back on save. Its other non-static, non-transient fields
 * of type String, boolean, int, long, short, byte, float, double (or their boxes) are columns;
 * fields of other types are not stored. The table, named after the class with '.' replaced by
 * '_', is created on first use.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xutils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	private static class Table {
		String name;
		List<Field> cols = new ArrayList<Field>();
		Field id;
	}

	private final SQLiteOpenHelper helper;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private DbUtils(final DaoConfig config) {
		helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			/** The listener must not call back into this DbUtils: the database is still opening. */
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener, nothing happens on a version change here, whereas xUtils 2
				// drops all tables of the old database in that case.
				if (config.dbUpgradeListener != null)
					config.dbUpgradeListener.onUpgrade(DbUtils.this, oldVersion, newVersion);
			}
		};
	}

	/**
	 * Each call opens a new DbUtils with its own helper and table cache, while xUtils 2 hands back
	 * one shared instance per database name.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	/** Inserts entity as a new row and sets its id. */
	public synchronized void save(Object entity) throws DbException {
		// In xUtils 2 a plain save leaves the entity's id as it was, and only saveBindingId and
		// saveOrUpdate write the new id back; this stub's save always writes it back.
		write(entity, false);
	}

	/** Replaces the row with entity's id, or inserts entity like save when its id is 0. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		write(entity, true);
	}

	/** Deletes the row with entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		try {
			Table t = table(entity.getClass());
			helper.getWritableDatabase().delete(t.name, "\"" + t.id.getName() + "\"=?",
					new String[] { String.valueOf(t.id.get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			helper.getWritableDatabase().delete(table(entityType).name, null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The first matching row, or null. */
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** All matching rows; an empty list when none match. */
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		// A table that does not exist yet is created here, so the result is an empty list; xUtils
		// 2 returns null from findAll in that case.
		return query(selector, "");
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(Selector.from(entityType), "");
	}

	private void write(Object entity, boolean replace) throws DbException {
		try {
			Table t = table(entity.getClass());
			Number id = (Number) t.id.get(entity);
			replace &= id != null && id.longValue() != 0;
			ContentValues cv = new ContentValues();
			for (Field f : t.cols) {
				if (f == t.id && !replace)
					continue;
				String key = "\"" + f.getName() + "\"";
				Object v = f.get(entity);
				if (v == null)
					cv.putNull(key);
				else if (v instanceof String)
					cv.put(key, (String) v);
				else if (v instanceof Boolean)
					cv.put(key, (Boolean) v ? 1 : 0);
				else if (v instanceof Float || v instanceof Double)
					cv.put(key, ((Number) v).doubleValue());
				else
					cv.put(key, ((Number) v).longValue());
			}
			SQLiteDatabase db = helper.getWritableDatabase();
			long row = replace ? db.replaceOrThrow(t.name, null, cv) : db.insertOrThrow(t.name, null, cv);
			Class<?> type = t.id.getType();
			t.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) row : (Object) row);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		List<T> list = new ArrayList<T>();
		Cursor cur = null;
		try {
			Class<?> type = selector.getEntityType();
			Table t = table(type);
			cur = helper.getWritableDatabase().rawQuery("SELECT * FROM " + t.name + selector.getClauses() + limit,
					selector.getArgs());
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cur.moveToNext()) {
				Object o = ctor.newInstance();
				for (Field f : t.cols) {
					int i = cur.getColumnIndex(f.getName());
					Class<?> c = f.getType();
					if (i < 0 || cur.isNull(i) && c.isPrimitive())
						continue;
					if (cur.isNull(i))
						f.set(o, null);
					else if (c == String.class)
						f.set(o, cur.getString(i));
					else if (c == boolean.class || c == Boolean.class)
						f.set(o, cur.getLong(i) != 0);
					else if (c == int.class || c == Integer.class)
						f.set(o, cur.getInt(i));
					else if (c == long.class || c == Long.class)
						f.set(o, cur.getLong(i));
					else if (c == short.class || c == Short.class)
						f.set(o, cur.getShort(i));
					else if (c == byte.class || c == Byte.class)
						f.set(o, (byte) cur.getInt(i));
					else if (c == float.class || c == Float.class)
						f.set(o, cur.getFloat(i));
					else
						f.set(o, cur.getDouble(i));
				}
				list.add((T) o);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/** The entity's table, created on first use. */
	private Table table(Class<?> type) {
		Table t = tables.get(type);
		if (t != null)
			return t;
		t = new Table();
		t.name = "\"" + type.getName().replace('.', '_') + "\"";
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String sqlType = sqlType(f.getType());
				if (sqlType == null || f.isSynthetic() || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
					continue;
				f.setAccessible(true);
				t.cols.add(f);
				Class<?> ft = f.getType();
				if (t.id == null && (f.getName().equals("id") || f.getName().equals("_id"))
						&& (ft == int.class || ft == Integer.class || ft == long.class || ft == Long.class)) {
					t.id = f;
					sqlType += " PRIMARY KEY AUTOINCREMENT";
				}
				sql.append('"').append(f.getName()).append("\" ").append(sqlType).append(',');
			}
		}
		if (t.id == null)
			throw new IllegalArgumentException(type.getName() + " has no int or long id field");
		sql.setCharAt(sql.length() - 1, ')');
		helper.getWritableDatabase().execSQL(sql.toString());
		tables.put(type, t);
		return t;
	}

	private static String sqlType(Class<?> c) {
		if (c == String.class)
			return "TEXT";
		if (c == float.class || c == Float.class || c == double.class || c == Double.class)
			return "REAL";
		if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == boolean.class
				|| c == Boolean.class || c == short.class || c == Short.class || c == byte.class || c == Byte.class)
			return "INTEGER";
		return null;
	}
}
