// Stand-in for cloudant-sync's Android SQLite module (com.cloudant.sync.internal.sqlite.android), which the registry
// does not serve: core's SQLDatabase over the platform's android.database.sqlite.
package com.cloudant.sync.internal.sqlite.android;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.internal.android.ContentValues;
import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.sqlite.SQLDatabase;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;

public class AndroidSQLite extends SQLDatabase {
    private final SQLiteDatabase database;

    protected AndroidSQLite(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (creating it) the database in this file; with no file, an in-memory one. */
    public static AndroidSQLite open(File file) {
        return new AndroidSQLite(file == null ? SQLiteDatabase.create(null)
                : SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    private static android.content.ContentValues convert(ContentValues values) {
        android.content.ContentValues converted = new android.content.ContentValues();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                converted.putNull(key);
            } else if (value instanceof String) {
                converted.put(key, (String) value);
            } else if (value instanceof Byte) {
                converted.put(key, (Byte) value);
            } else if (value instanceof Short) {
                converted.put(key, (Short) value);
            } else if (value instanceof Integer) {
                converted.put(key, (Integer) value);
            } else if (value instanceof Long) {
                converted.put(key, (Long) value);
            } else if (value instanceof Float) {
                converted.put(key, (Float) value);
            } else if (value instanceof Double) {
                converted.put(key, (Double) value);
            } else if (value instanceof Boolean) {
                converted.put(key, (Boolean) value);
            } else {
                converted.put(key, (byte[]) value);
            }
        }
        return converted;
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            database.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void compactDatabase() {
        database.execSQL("VACUUM");
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, convert(values), whereClause, whereArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) throws SQLException {
        try {
            return new AndroidSQLiteCursor(database.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return database.insert(table, null, convert(values));
    }

    @Override
    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, null, convert(values), conflictAlgorithm);
    }
}
