/*
 * Small working replacement for the ORM library, over SQLite. A class is stored in the table its
 * @Table names, one column per field (its @Column name, else the field name; @Ignore and static
 * fields left out); the field named "id" is the autoincrement row key. Values always go in as
 * parameters.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String KEY = "id";
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(DataBaseConfig config) {
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public long insert(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        long id = db.insert(tableName(entity.getClass()), null, values(entity));
        if (id != -1) {
            try {
                Field key = keyField(entity.getClass());
                if (key.getType() == long.class || key.getType() == Long.class) {
                    key.set(entity, id);
                } else {
                    key.set(entity, (int) id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        log("insert " + id);
        return id;
    }

    public int update(Object entity) {
        int rows = table(entity.getClass()).update(tableName(entity.getClass()), values(entity),
                KEY + "=?", new String[]{keyValue(entity)});
        log("update " + rows);
        return rows;
    }

    public int delete(Object entity) {
        int rows = table(entity.getClass()).delete(tableName(entity.getClass()), KEY + "=?",
                new String[]{keyValue(entity)});
        log("delete " + rows);
        return rows;
    }

    public int delete(Class<?> type) {
        int rows = table(type).delete(tableName(type), null, null);
        log("delete all " + rows);
        return rows;
    }

    /** Every row, in insertion order. */
    public <T> ArrayList<T> query(Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = table(type).query(tableName(type), null, null, null, null, null, KEY + " ASC");
        try {
            List<Field> fields = fields(type);
            while (cursor.moveToNext()) {
                T entity = newInstance(type);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = tableName(type);
        // An existing table is used as it stands here, so a field added to the class later gets no
        // column, unlike the library, which adds the missing columns to a table it finds.
        if (createdTables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (" + KEY + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(type)) {
                if (!isKey(field)) {
                    sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getSimpleName();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static boolean isKey(Field field) {
        return KEY.equals(columnName(field));
    }

    private static Field keyField(Class<?> type) {
        for (Field field : fields(type)) {
            if (isKey(field)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no id field");
    }

    private static String keyValue(Object entity) {
        try {
            return String.valueOf(keyField(entity.getClass()).get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                if (isKey(field)) {
                    continue;
                }
                Object value = field.get(entity);
                String column = columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }

    /** The no-argument constructor, else the first one, given default values. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        Constructor<?> chosen = constructors[0];
        for (Constructor<?> c : constructors) {
            if (c.getParameterTypes().length == 0) {
                chosen = c;
                break;
            }
        }
        Class<?>[] params = chosen.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] == boolean.class) args[i] = false;
            else if (params[i] == char.class) args[i] = '\0';
            else if (params[i].isPrimitive()) args[i] = read0(params[i]);
        }
        chosen.setAccessible(true);
        return (T) chosen.newInstance(args);
    }

    private static Object read0(Class<?> primitive) {
        if (primitive == long.class) return 0L;
        if (primitive == float.class) return 0f;
        if (primitive == double.class) return 0d;
        if (primitive == byte.class) return (byte) 0;
        if (primitive == short.class) return (short) 0;
        return 0;
    }

    private void log(String msg) {
        if (debugged) Log.d("LiteOrm", msg);
    }
}
