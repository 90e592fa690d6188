// Replacement of xUtils 2 DbUtils: entity storage on android.database.sqlite, one table per class, one column per field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * Table: the entity's full class name with '.' replaced by '_'. Columns: the entity's non-static,
 * non-transient fields of simple type (String, numbers, boolean, char), named after the field;
 * booleans are stored as 0/1. The field "id" is the primary key.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final String path;
    private SQLiteDatabase database;
    /** Tables whose columns have been checked against the entity class by this instance. */
    private final Set<String> checkedTables = new HashSet<>();

    private DbUtils(String path) {
        this.path = path;
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(context, dbDir, dbName, 1, null);
    }

    public static synchronized DbUtils create(Context context, String dbDir, String dbName,
            int dbVersion, DbUpgradeListener listener) {
        File dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = new File(dir, dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null) {
            db = new DbUtils(path);
            INSTANCES.put(path, db);
        }
        db.open(dbVersion, listener);
        return db;
    }

    private synchronized void open(int version, DbUpgradeListener listener) {
        // An already open database is reopened from scratch when its file has been deleted, a
        // check xUtils 2 does not make on its cached instances.
        if (database != null && database.isOpen()) {
            if (new File(path).exists()) {
                return;
            }
            database.close(); // the file was removed under us: start afresh
        }
        checkedTables.clear();
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        int old = database.getVersion();
        if (old != version) {
            // When the stored version is older and no listener is given, the tables are kept as
            // they are here, unlike xUtils 2, which drops all tables in that case before setting
            // the new version.
            if (old != 0 && listener != null) {
                listener.onUpgrade(this, old, version);
            }
            database.setVersion(version);
        }
    }

    // ---- operations the app calls ----

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            Class<?> type = entity.getClass();
            List<Field> fields = columns(type);
            createOrCompleteTable(type, fields);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> args = new ArrayList<>();
            for (Field f : fields) {
                Object v = toSqlValue(f.get(entity));
                if (v == null && f.getName().equals("id")) {
                    continue; // let SQLite assign the key
                }
                if (names.length() > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(WhereBuilder.quote(f.getName()));
                marks.append('?');
                args.add(v);
            }
            // INSERT OR REPLACE keyed on id stands in for xUtils 2's choice between update and
            // insert; SQLite replaces a row with the same id whole, so columns not listed fall
            // back to their defaults.
            String sql = "INSERT OR REPLACE INTO " + WhereBuilder.quote(tableName(type))
                    + " (" + names + ") VALUES (" + marks + ")";
            database.execSQL(sql, args.toArray());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Field id = idField(entity.getClass());
        try {
            deleteById(entity.getClass(), id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        idField(entityType);
        if (idValue == null) {
            throw new DbException("id value is null: " + entityType.getName());
        }
        try {
            if (!tableExists(entityType)) {
                return;
            }
            WhereBuilder wb = WhereBuilder.b("id", "=", idValue);
            database.execSQL("DELETE FROM " + WhereBuilder.quote(tableName(entityType))
                    + " WHERE " + wb.getSql(), wb.getArgs().toArray());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        idField(entityType);
        if (idValue == null) {
            return null;
        }
        List<T> found = query(Selector.from(entityType).where("id", "=", idValue), entityType);
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    /** Null when the entity's table does not exist. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, (Class<T>) selector.getEntityType());
    }

    // ---- helpers ----

    private <T> List<T> query(Selector selector, Class<T> type) throws DbException {
        Cursor cursor = null;
        try {
            if (!tableExists(type)) {
                return null;
            }
            String sql = "SELECT * FROM " + WhereBuilder.quote(tableName(type)) + selector.getClauses();
            cursor = database.rawQuery(sql, selector.getArgs());
            List<Field> fields = columns(type);
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                T entity = newInstance(type);
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0) {
                        setField(entity, f, cursor, index);
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {tableName(type)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** Creates the table, or adds the columns of fields it lacks. */
    private void createOrCompleteTable(Class<?> type, List<Field> fields) {
        String table = tableName(type);
        if (checkedTables.contains(table)) {
            return;
        }
        if (!tableExists(type)) {
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(WhereBuilder.quote(table)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(WhereBuilder.quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f.getName().equals("id")) {
                    sb.append(" PRIMARY KEY");
                }
            }
            sb.append(')');
            database.execSQL(sb.toString());
        } else {
            Set<String> existing = new HashSet<>();
            Cursor c = database.rawQuery("PRAGMA table_info(" + WhereBuilder.quote(table) + ")", null);
            try {
                int nameIndex = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(nameIndex));
                }
            } finally {
                c.close();
            }
            // Adding a column for each new field goes beyond xUtils 2, which only creates a
            // missing table and leaves the columns of an existing one unchanged.
            for (Field f : fields) {
                if (!existing.contains(f.getName())) {
                    database.execSQL("ALTER TABLE " + WhereBuilder.quote(table) + " ADD COLUMN "
                            + WhereBuilder.quote(f.getName()) + " " + sqlType(f.getType()));
                }
            }
        }
        checkedTables.add(table);
    }

    private static boolean isSimple(Class<?> t) {
        return t == String.class || t.isPrimitive() || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class || t == Float.class || t == Double.class
                || t == Boolean.class || t == Character.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The column fields of a class and its superclasses, "id" first. */
    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Annotations such as @Id, @Column and @Transient are not read here, unlike xUtils 2:
        // every simple field up the class chain becomes a column, and only a field named id serves
        // as the key.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || !isSimple(f.getType()) || !seen.add(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equals("id")) {
                    result.add(0, f);
                } else {
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        throw new DbException("no field named id in " + type.getName());
    }

    private static Object toSqlValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static void setField(Object entity, Field f, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == boolean.class || t == Boolean.class) {
            String s = c.getString(i);
            f.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s != null && !s.isEmpty()) {
                f.set(entity, s.charAt(0));
            }
        }
    }
}
