// Stand-in for cloudant-sync's Java SE SQLite module (com.cloudant.sync.internal.sqlite.sqlite4java.SQLiteWrapper),
// which the registry does not serve. Core loads this class name when java.runtime.name is not Android's, as under
// Robolectric, where the platform's android.database.sqlite is at hand: so it is the Android module's database.
package com.cloudant.sync.internal.sqlite.sqlite4java;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.internal.sqlite.android.AndroidSQLite;

import java.io.File;

public class SQLiteWrapper extends AndroidSQLite {
    private SQLiteWrapper(SQLiteDatabase database) {
        super(database);
    }

    public static SQLiteWrapper open(File file) {
        return new SQLiteWrapper(file == null ? SQLiteDatabase.create(null)
                : SQLiteDatabase.openOrCreateDatabase(file, null));
    }
}
