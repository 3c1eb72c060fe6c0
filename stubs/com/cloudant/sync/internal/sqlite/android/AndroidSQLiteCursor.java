// Stand-in for cloudant-sync's Android SQLite module: core's Cursor over the platform's cursor (the column type
// numbers are the same on both sides).
package com.cloudant.sync.internal.sqlite.android;

import com.cloudant.sync.internal.sqlite.Cursor;

public class AndroidSQLiteCursor implements Cursor {
    private final android.database.Cursor cursor;

    AndroidSQLiteCursor(android.database.Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public int columnType(int index) {
        return cursor.getType(index);
    }

    @Override
    public String columnName(int index) {
        return cursor.getColumnName(index);
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public String getString(int index) {
        return cursor.getString(index);
    }

    @Override
    public int getInt(int index) {
        return cursor.getInt(index);
    }

    @Override
    public long getLong(int index) {
        return cursor.getLong(index);
    }

    @Override
    public float getFloat(int index) {
        return cursor.getFloat(index);
    }

    @Override
    public byte[] getBlob(int index) {
        return cursor.getBlob(index);
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public int getColumnIndex(String name) {
        return cursor.getColumnIndex(name);
    }

    @Override
    public int getColumnIndexOrThrow(String name) throws IllegalArgumentException {
        return cursor.getColumnIndexOrThrow(name);
    }
}
