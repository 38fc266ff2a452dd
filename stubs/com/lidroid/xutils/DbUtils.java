// Replaces xUtils 2 (com.lidroid.xutils), which no registry here serves: a small ORM over android.database.sqlite.
// One table per entity class, made on first use; its columns are the simple fields (String, primitives and
// their boxes, inherited ones too; static/transient skipped); the field "id" (int/long) holds the row id.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final List<Class<?>> SIMPLE = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, short.class, Short.class, byte.class, Byte.class, float.class, Float.class,
            double.class, Double.class, boolean.class, Boolean.class);
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        // A changed version is only stored here, whereas xUtils 2 calls its upgrade listener or,
        // when none is set, drops the existing tables.
        if (db.getVersion() != config.dbVersion) db.setVersion(config.dbVersion);
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null || !utils.db.isOpen()) INSTANCES.put(path, utils = new DbUtils(config));
        return utils;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, "", null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        WhereBuilder w = selector.getWhere();
        return (List<T>) query(selector.getEntityType(), selector.tail(), w == null ? null : w.argArray());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        try {
            long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity));
            Field id = idField(entity.getClass());
            // The new row id is written back into the entity; xUtils 2 save leaves the entity
            // alone and only its saveBindingId sets the id.
            if (id != null) id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void update(Object entity, String... columns) throws DbException {
        update(entity, WhereBuilder.b("id", "=", idOf(entity)), columns);
    }

    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        try {
            ContentValues values = values(entity);
            if (columns != null && columns.length > 0) values.keySet().retainAll(Arrays.asList(columns));
            db.update(table(entity.getClass()), values, where.toString(), where.argArray());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            db.delete(table(entity.getClass()), "id = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(table(entityType), null, null);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * table(type) creates the table on first use, so a class never saved gives an empty list here,
     * whereas xUtils 2 findAll returns null while the table does not exist.
     */
    private <T> List<T> query(Class<T> type, String tail, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + table(type) + tail, args);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    Object v;
                    if (t == String.class) v = c.getString(i);
                    else if (t == int.class || t == Integer.class) v = c.getInt(i);
                    else if (t == long.class || t == Long.class) v = c.getLong(i);
                    else if (t == short.class || t == Short.class) v = c.getShort(i);
                    else if (t == byte.class || t == Byte.class) v = (byte) c.getInt(i);
                    else if (t == float.class || t == Float.class) v = c.getFloat(i);
                    else if (t == double.class || t == Double.class) v = c.getDouble(i);
                    else v = c.getInt(i) != 0;
                    f.set(entity, v);
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /** Quoted table name of the class; the table is made on first use. */
    private synchronized String table(Class<?> type) {
        String name = "\"" + type.getName().replace('.', '_') + "\"";
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(type)) {
                Class<?> t = f.getType();
                if (f.getName().equals("id")) continue;
                sql.append(", \"").append(f.getName()).append("\" ").append(t == String.class ? "TEXT"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER");
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static synchronized List<Field> fields(Class<?> type) {
        List<Field> list = FIELDS.get(type);
        if (list != null) return list;
        list = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !SIMPLE.contains(f.getType())
                        || !names.add(f.getName())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        FIELDS.put(type, list);
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type))
            if (f.getName().equals("id") && f.getType() != String.class) return f;
        return null;
    }

    private static Object idOf(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            if (id == null) throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
            return id.get(entity);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Every column but the id, with the entity's values. */
    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (f.getName().equals("id")) continue;
            Object v = f.get(entity);
            if (v == null) values.putNull(f.getName());
            else if (v instanceof String) values.put(f.getName(), (String) v);
            else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v);
            else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
            else values.put(f.getName(), ((Number) v).longValue());
        }
        return values;
    }

    private static DbException wrap(Exception e) {
        return e instanceof DbException ? (DbException) e : new DbException(e);
    }
}
